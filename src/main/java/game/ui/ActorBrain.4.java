/*
 * Paints one visual effect per call by switching on the inherited effectType. For each type it
 * picks one or more sprite sheets (tiles, tilesAlt, difficulty, effects), a frame and a position.
 * Most frames come from the inherited timer, divided by frameDivisor and wrapped by the sheet's
 * count or columns, or looked up per tick in the pattern, grid, offsets or steps tables.
 * Multi-part effects walk the particles list, and in one case extras, casting each element to
 * Particle, Bullet or Beam by type, so whatever fills the lists must match the effectType.
 * drawEffect catches any exception so that one bad frame stops only that draw, while drawEffectAt
 * handles a few other types shifted by a caller-given center and has no such catch.
 */
package game.ui;

// Effect actor: draws the effect for its current type and frame.
public final class ActorBrain extends Actor2 {

    /**
     * Sub-variant selector read by many cases in different ways: as a sheet row (mode * columns),
     * as a block start through mode << 1 or mode << 2, as a frame cap in case 27, or as a branch
     * choice in cases 25, 40, 54 and 132. It is a byte, so cases 16 and 72 pass it through
     * MathUtil.abs before using it as a frame.
     */
    private byte mode;
    /** main particle list */
    private ObjectList particles;
    /** secondary particle list */
    private ObjectList extras;
    /**
     * Frame offset added to the timer-based frame in cases 13 and 23, passed as the flip argument
     * in case 20, and subtracted from the 20-tick threshold in case 161.
     */
    private int delay;
    /**
     * Row index into grid for the second phase of case 161.
     */
    private int energy;
    /**
     * Number of ticks case 161 spends stepping through grid[energy] before it stops drawing the
     * main cell.
     */
    private int frameCount;
    /**
     * Enemy whose centerX/centerY anchors cases 69, 70, 83, 101, 130 and 131; cases 101, 130 and
     * 131 check it for null, the others assume it is set.
     */
    private Enemy target;
    /**
     * Case 22 draws its main sprite only while this is true; the initializer sets it true.
     */
    private boolean active;
    /**
     * Per-tick table indexed by timer (or by particle phase in case 119). Most cases read its
     * entries as frame numbers, case 121 reads them as fill colors, and cases 139 and 152 treat a
     * negative entry as 'draw nothing'.
     */
    private int[] pattern;
    /**
     * Two-level table: in case 136 grid[timer] lists every cell stacked at one spot for that tick,
     * and in case 161 grid[energy] is the frame sequence for the second phase.
     */
    private int[][] grid;
    private long startTime;
    /**
     * Per-tick upward lift in pixels for case 127, applied only while timer is inside the array.
     */
    private int[] offsets;
    /**
     * Holds colors, not angles, in the code shown: beam cases pick angles[i / 2], and cases 154
     * and 155 pick angles[timer % angles.length].
     */
    private int[] angles;

    {
        mode = 0;
        // The instance initializer runs before any constructor body, so both lists exist and every
        // loop below can call size() without a null check.
        particles = new ObjectList();
        extras = new ObjectList();
        delay = 0;
        energy = 0;
        active = true;
    }

    /**
     * Draws the effect for the current tick. It does not change timer, so whatever advances timer
     * must run separately, and it writes variant only in cases 121, 140 and 167. Cases that return
     * have finished drawing; cases that break have found nothing more to draw for this tick.
     */
    public final void drawEffect(ScreenCanvas canvas) {
        // The whole switch runs inside a try, because many cases index pattern, grid, steps or a
        // sheet straight from timer without bounds checks.
        try {
            switch (effectType) {
                // The shared looping animation for all these types: frame = timer / frameDivisor %
                // tiles.count. For example, with timer 7, frameDivisor 2 and count 3, 7 / 2 = 3
                // and 3 % 3 = 0, so the loop restarts.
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
                    tiles.draw(timer / frameDivisor % tiles.count, x, y, flip, 3, canvas);
                    return;
                case 2:
                    // During the first four ticks a short lead-in plays 5 px above, at frames 0,
                    // 0, 1, 1 (timer / 2). tilesAlt then uses the raw timer as its frame with no
                    // wrap.
                    if (timer < 4) {
                        tiles.draw(timer / 2, x, y - 5, 0, 3, canvas);
                    }
                    tilesAlt.draw(timer, x, y, 0, 33, canvas);
                    return;
                case 6:
                    // positions are stored scaled by 100
                    if (mode == 3) {
                        for (int i = 0; i < particles.size(); i++) {
                            Particle p = (Particle) particles.get(i);
                            difficulty.drawCell(row * tiles.columns + p.phase % tiles.columns, p.x / 100, p.y / 100, 0,
                                    3, canvas);
                        }
                    }
                    tiles.drawCell(row * tiles.columns + timer / frameDivisor % tiles.columns, x / 100, y / 100, flip,
                            3, canvas);
                    // tilesAlt gets a random frame on every draw, so this overlay flickers instead
                    // of animating in order.
                    if (tilesAlt != null) {
                        tilesAlt.draw(MathUtil.randomBelow(tilesAlt.count), x / 100, y / 100, flip, 3, canvas);
                        return;
                    }
                    break;
                case 7:
                    // This type stores Bullet objects in particles, and each one is handed to
                    // drawLayer with its own kind as the layer choice.
                    for (int i = 0; i < particles.size(); i++) {
                        Bullet b = (Bullet) particles.get(i);
                        drawLayer(canvas, tiles, b.kind, b.x, b.y);
                    }
                    return;
                case 9:
                case 45:
                case 52:
                case 58:
                case 65:
                case 68:
                case 170:
                    // Same frame formula as the shared loop, but with 33 as the fifth draw
                    // argument instead of 3.
                    tiles.draw(timer / frameDivisor % tiles.count, x, y, flip, 33, canvas);
                    return;
                case 11:
                    for (int i = 0; i < particles.size(); i++) {
                        Particle p;
                        (p = (Particle) particles.get(i)).renderer.draw(p.phase / frameDivisor % p.renderer.count, p.x,
                                p.y, 0, 3, canvas);
                    }
                    return;
                case 13:
                    // Particles are drawn first so the main sprite covers them. The main frame is
                    // shifted by delay: with timer 4, frameDivisor 2, delay 1 and count 4, the
                    // frame is (2 + 1) % 4 = 3.
                    if (tilesAlt != null) {
                        for (int i = 0; i < particles.size(); i++) {
                            Particle p = (Particle) particles.get(i);
                            tilesAlt.draw(p.phase % tilesAlt.count, p.x, p.y, flip, 3, canvas);
                        }
                    }
                    if (timer <= duration) {
                        // Main sprite and difficulty overlay appear only while timer <= duration;
                        // after that only the trailing particles remain.
                        tiles.draw((timer / frameDivisor + delay) % tiles.count, x, y, flip, 3, canvas);
                        if (difficulty != null) {
                            difficulty.draw(timer % difficulty.count, x, y, flip, 3, canvas);
                            return;
                        }
                    }
                    break;
                case 14:
                    // One-shot burst shown only for timer 0 to 3 and never wrapped, so
                    // frameDivisor must keep timer / frameDivisor inside the sheet.
                    if (timer < 4) {
                        tiles.draw(timer / frameDivisor, x, y, 0, 33, canvas);
                        return;
                    }
                    break;
                case 16:
                    tiles.drawCell(row * tiles.columns + MathUtil.abs(mode), x, y, flip, 3, canvas);
                    return;
                case 17:
                    {
                        // Frames ramp 0, 1, 2 and then hold at 2 until duration, after which they
                        // step back down once every 3 ticks. With duration 10: timer 1 gives 1,
                        // timer 5 gives 2, timer 13 gives 2 - 3 / 3 = 1, and timer 16 gives 0.
                        int frame = timer;
                        if (timer >= duration) {
                            frame = 2 - (timer - duration) / 3;
                        } else if (frame > 2) {
                            frame = 2;
                        }
                        tiles.draw(frame, x, y, 0, 3, canvas);
                        return;
                    }
                case 19:
                    // The first sheet plays only during ticks 0 to 5; the second starts from tick
                    // 2 and keeps looping.
                    if (timer < 6) {
                        tiles.draw(timer / frameDivisor % tiles.count, x, y, flip, 3, canvas);
                    }
                    if (timer > 1) {
                        tilesAlt.draw((timer - 2 / frameDivisor) % tilesAlt.count, x, y, flip, 3, canvas);
                        return;
                    }
                    break;
                case 20:
                    // delay is passed in the flip slot here, so it picks the mirroring of this
                    // effect.
                    tiles.draw(timer / frameDivisor % tiles.count, x, y, delay, 3, canvas);
                    return;
                case 21:
                    // Particles draw fixed frames from spriteIndex; the tilesAlt flash plays only
                    // during the first six ticks.
                    for (int i = 0; i < particles.size(); i++) {
                        Particle p = (Particle) particles.get(i);
                        tiles.draw(p.spriteIndex, p.x, p.y, 0, 3, canvas);
                    }
                    if (timer < 6) {
                        tilesAlt.draw(timer / frameDivisor % tilesAlt.count, x, y, flip, 3, canvas);
                        return;
                    }
                    break;
                case 22:
                    for (int i = 0; i < particles.size(); i++) {
                        Particle p = (Particle) particles.get(i);
                        tilesAlt.draw(p.phase / frameDivisor % tilesAlt.count, p.x, p.y, flip, 3, canvas);
                    }
                    // The trailing particles keep drawing after active is cleared; only the main
                    // sprite stops.
                    if (active) {
                        tiles.draw(timer / frameDivisor % tiles.count, x, y, flip, 3, canvas);
                        return;
                    }
                    break;
                case 23:
                    // The first six ticks draw a flash at the anchor point rather than at x/y. The
                    // main sprite lasts until duration, and the particles are drawn on every tick.
                    if (timer < 6) {
                        difficulty.draw((timer / frameDivisor + delay) % difficulty.count, anchorX, anchorY, flip, 3,
                                canvas);
                    }
                    if (timer <= duration) {
                        tiles.draw((timer / frameDivisor + delay) % tiles.count, x, y, flip, 3, canvas);
                    }
                    for (int i = 0; i < particles.size(); i++) {
                        Particle p = (Particle) particles.get(i);
                        tilesAlt.draw(p.phase / frameDivisor % tilesAlt.count, p.x, p.y, flip, 3, canvas);
                    }
                    return;
                case 25:
                    // The base animation always draws; modes other than 1, 2 and 3 add nothing
                    // more.
                    tiles.draw(timer / frameDivisor % tiles.count, x, y, flip, 3, canvas);
                    if (mode != 1 && mode != 2 && mode != 3) {
                        break;
                    }
                    // Modes 1 to 3 add a short flash at anchorX on the main y line for four ticks;
                    // only mode 2 also draws particles from the difficulty sheet.
                    if (timer < 4) {
                        tilesAlt.draw(timer % tilesAlt.count, anchorX, y, flip, 3, canvas);
                    }
                    if (mode == 2) {
                        for (int i = 0; i < particles.size(); i++) {
                            Particle p = (Particle) particles.get(i);
                            difficulty.draw(p.phase % difficulty.count, p.x, p.y, flip, 3, canvas);
                        }
                        return;
                    }
                    break;
                case 26:
                    // Each tick shows pattern[timer] as is and also pattern[timer - 1] with flip
                    // mirrored (0 becomes 2, anything else becomes 0), so a mirrored copy trails
                    // one tick behind. With length 3, timer 3 shows only the mirrored pattern[2]
                    // and timer 4 shows nothing.
                    if (timer < pattern.length) {
                        tiles.draw(pattern[timer], x, y, flip, 33, canvas);
                    }
                    if (timer > 0 && timer < pattern.length + 1) {
                        tiles.draw(pattern[timer - 1], x, y, flip == 0 ? 2 : 0, 33, canvas);
                        return;
                    }
                    break;
                case 27:
                    if (timer <= duration) {
                        int frame;
                        // The frame advances every 2 ticks but is capped at mode: with mode 2,
                        // timer 7 gives 3, which is clamped to 2.
                        if ((frame = timer / 2) > mode) {
                            frame = mode;
                        }
                        tiles.draw(frame, x, y, flip, 3, canvas);
                    }
                    if (mode == 2) {
                        for (int i = 0; i < particles.size(); i++) {
                            Particle p = (Particle) particles.get(i);
                            tilesAlt.draw(p.phase % tilesAlt.count, p.x, p.y, flip, 3, canvas);
                        }
                        return;
                    }
                    break;
                case 29:
                    // Opening flash at the anchor for ticks 0 to 3 (frames 0, 0, 1, 1); the single
                    // tilesAlt frame shows from tick 2 until just before duration.
                    if (timer >= 0 && timer < 4) {
                        tiles.draw(timer / 2, anchorX, anchorY, flip, 3, canvas);
                    }
                    if (timer < duration && timer > 1) {
                        tilesAlt.draw(0, x, y, flip, 3, canvas);
                    }
                    for (int i = 0; i < particles.size(); i++) {
                        Particle p = (Particle) particles.get(i);
                        difficulty.draw(p.phase % difficulty.count, p.x, p.y, flip, 3, canvas);
                    }
                    return;
                case 30:
                    // beam coordinates are stored scaled by 1000
                    for (int i = 0; i < particles.size(); i++) {
                        Beam beam;
                        if ((beam = (Beam) particles.get(i)) != null) {
                            int color = 0;
                            // Beams are colored in pairs, so beams 0 and 1 share angles[0] and
                            // beams 2 and 3 share angles[1]. Any pair past the end of the array
                            // gets color 0.
                            if (i / 2 < angles.length) {
                                color = angles[i / 2];
                            }
                            canvas.setColor(color);
                            canvas.drawLine(beam.x / 1000, beam.y / 1000, beam.x2 / 1000, beam.y2 / 1000);
                            // A doubled beam draws a second line one pixel to the right, which
                            // makes it two pixels wide.
                            if (beam.doubled) {
                                canvas.drawLine(beam.x / 1000 + 1, beam.y / 1000, beam.x2 / 1000 + 1, beam.y2 / 1000);
                            }
                        }
                    }
                    return;
                case 31:
                    for (int i = 0; i < particles.size(); i++) {
                        Particle p;
                        // Orientation picks the sheet: 1 uses tiles at half speed, 0 uses tilesAlt
                        // offset by spriteIndex, and any other value is skipped.
                        if ((p = (Particle) particles.get(i)).orientation == 1) {
                            tiles.drawCell(p.phase / 2 % tiles.count, p.x, p.y, 0, 33, canvas);
                        } else if (p.orientation == 0) {
                            tilesAlt.drawCell((p.spriteIndex + p.phase / 2) % tilesAlt.count, p.x, p.y, 0, 3, canvas);
                        }
                    }
                    return;
                case 32:
                    for (int i = 0; i < particles.size(); i++) {
                        Particle p = (Particle) particles.get(i);
                        // The count check avoids taking a remainder by zero. Orientation-1 frames
                        // run backward: with count 4, phase 2 gives 4 - 1 = 3 and phase 6 gives 4
                        // - 3 = 1.
                        if (tiles.count != 0) {
                            if (p.orientation == 1) {
                                tiles.drawCell(tiles.count - p.phase / 2 % tiles.count, p.x, p.y, 0, 33, canvas);
                            } else if (p.orientation == 0) {
                                tilesAlt.drawCell((p.spriteIndex + p.phase / 2) % tilesAlt.count, p.x, p.y, 0, 3,
                                        canvas);
                            }
                        }
                    }
                    return;
                case 35:
                    tiles.draw(timer / frameDivisor % tiles.count, x, y, flip, 3, canvas);
                    return;
                case 37:
                    // Particles are drawn first here, so the opening anchor flash (ticks 0 to 5)
                    // and the main frames, capped at 2, cover them.
                    for (int i = 0; i < particles.size(); i++) {
                        Particle p = (Particle) particles.get(i);
                        difficulty.draw(p.phase % difficulty.count, p.x, p.y, flip, 3, canvas);
                    }
                    if (timer >= 0 && timer < 6) {
                        tiles.draw(timer / 2, anchorX, anchorY, flip, 3, canvas);
                    }
                    if (timer < duration && timer > 1) {
                        int frame;
                        if ((frame = timer / 2) > 2) {
                            frame = 2;
                        }
                        tilesAlt.draw(frame, x, y, flip, 3, canvas);
                        return;
                    }
                    break;
                case 38:
                    for (int i = 0; i < particles.size(); i++) {
                        Particle p = (Particle) particles.get(i);
                        tiles.draw(p.phase % tiles.count, p.x, p.y, flip, 3, canvas);
                    }
                    return;
                case 39:
                    {
                        int frame;
                        // Ticks 0 to 2 step through frames 0 to 2; after that the frame is picked
                        // at random from 2 and 3 on each draw, giving a flicker.
                        if ((frame = timer) > 2) {
                            frame = 2 + MathUtil.randomBelow(2);
                        }
                        tiles.draw(frame, x, y, flip, 3, canvas);
                        return;
                    }
                case 40:
                    // On even ticks only, tilesAlt is drawn 12 px below and the difficulty cells
                    // fall 14 px per tick from y + 12. At timer 4 they sit at y + 68.
                    if (timer % 2 == 0) {
                        tilesAlt.draw(0, x, y + 12, flip, 3, canvas);
                    }
                    tiles.draw(3, x, y, flip, 3, canvas);
                    if (timer % 2 == 0) {
                        // Modes 1 and 2 draw a pair of cells 12 px left and right of x instead of
                        // one centered cell; in mode 2 the right one uses cell 1 instead of 0.
                        if (mode != 1 && mode != 2) {
                            difficulty.drawCell(0, x, y + 12 + timer * 14, flip, 33, canvas);
                            return;
                        }
                        difficulty.drawCell(0, x - 12, y + 12 + timer * 14, flip, 33, canvas);
                        if (mode == 2) {
                            difficulty.drawCell(1, x + 12, y + 12 + timer * 14, flip, 33, canvas);
                            return;
                        }
                        difficulty.drawCell(0, x + 12, y + 12 + timer * 14, flip, 33, canvas);
                        return;
                    }
                    break;
                case 46:
                case 159:
                    // The base frame blinks (shown when timer % 3 is 0 or 1) until tick 6 and then
                    // stays. The overlay plays frame 0 for ticks 2 to 4 and frame 1 for ticks 5 to
                    // 7.
                    if (timer % 3 <= 1 || timer >= 6) {
                        tiles.draw(0, x, y, flip, 33, canvas);
                    }
                    if (timer >= 2 && timer <= 7) {
                        tilesAlt.draw((timer - 2) / 3, x, y + 5, flip, 33, canvas);
                        return;
                    }
                    break;
                case 47:
                    for (int i = 0; i < particles.size(); i++) {
                        Particle p = (Particle) particles.get(i);
                        tiles.draw(p.phase / frameDivisor % tiles.count, p.x, p.y, 0, 3, canvas);
                    }
                    return;
                case 48:
                case 50:
                    // An opening burst plays frames 0 to 4 over ten ticks; particles with
                    // spriteIndex 0 or 1 use tilesAlt, the rest use difficulty, all at half speed.
                    if (timer < 10) {
                        tiles.draw(timer / 2, x, y, flip, 3, canvas);
                    }
                    for (int i = 0; i < particles.size(); i++) {
                        Particle p;
                        if ((p = (Particle) particles.get(i)).spriteIndex < 2) {
                            tilesAlt.draw(p.phase / 2 % tilesAlt.count, p.x, p.y, 0, 3, canvas);
                        } else {
                            difficulty.draw(p.phase / 2 % tilesAlt.count, p.x, p.y, 0, 3, canvas);
                        }
                    }
                    return;
                case 49:
                    drawLayer(canvas, tiles, variant, x, y);
                    return;
                case 51:
                    // Both layers stop at duration; the tiles layer, when present, takes a random
                    // frame on each draw.
                    if (timer < duration) {
                        tilesAlt.draw(timer % tilesAlt.count, x, y, flip, 3, canvas);
                        if (tiles != null) {
                            tiles.draw(MathUtil.randomBelow(tiles.count), x, y, flip, 3, canvas);
                            return;
                        }
                    }
                    break;
                case 54:
                    for (int i = 0; i < particles.size(); i++) {
                        Particle p = (Particle) particles.get(i);
                        // Mode picks the frame scheme. Modes 1, 3, 10, 11 and 12 use fixed frame
                        // 3; modes 4 to 7 use row variant; mode 8 alternates rows 2 and 3 by list
                        // position; mode 9 alternates rows variant and variant + 1. For example,
                        // mode 8, i 5, 4 columns and phase 6 give (2 + 1) * 4 + 2 = 14.
                        if (mode != 1 && mode != 3 && mode != 10 && mode != 11 && mode != 12) {
                            if (mode >= 4 && mode <= 7) {
                                tiles.drawCell(variant * tiles.columns + p.phase % tiles.columns, p.x, p.y, flip, 3,
                                        canvas);
                            } else if (mode == 8) {
                                tiles.drawCell((2 + i % 2) * tiles.columns + p.phase % tiles.columns, p.x, p.y, flip,
                                        3, canvas);
                            } else if (mode == 9) {
                                tiles.drawCell((variant + i % 2) * tiles.columns + p.phase % tiles.columns, p.x, p.y,
                                        flip, 3, canvas);
                            } else {
                                tiles.draw(p.phase % tiles.count, p.x, p.y, flip, 3, canvas);
                            }
                        } else {
                            tiles.draw(3, p.x, p.y, flip, 3, canvas);
                        }
                    }
                    // This is the only case that reads the extras list, and it does so only when
                    // tilesAlt exists.
                    if (tilesAlt != null) {
                        for (int i = 0; i < extras.size(); i++) {
                            Particle p = (Particle) extras.get(i);
                            tilesAlt.draw(p.phase / 2 % tilesAlt.count, p.x, p.y, flip, 33, canvas);
                        }
                        return;
                    }
                    break;
                case 56:
                    // The first three ticks draw frames 0 to 2 at (width, height), which serves as
                    // a second position here; after that frames 5 - timer play at x/y, so timer 3,
                    // 4 and 5 give 2, 1 and 0.
                    if (timer < 3) {
                        tiles.draw(timer, width, height, flip, 33, canvas);
                        return;
                    }
                    tiles.draw(5 - timer, x, y, flip, 33, canvas);
                    return;
                case 59:
                case 107:
                    for (int i = 0; i < particles.size(); i++) {
                        Particle p = (Particle) particles.get(i);
                        tiles.draw(p.spriteIndex, p.x, p.y, 0, 3, canvas);
                    }
                    return;
                case 60:
                    for (int i = 0; i < particles.size(); i++) {
                        Particle p = (Particle) particles.get(i);
                        tiles.draw(p.spriteIndex, p.x, p.y, 0, 3, canvas);
                    }
                    // In mode 2 the tilesAlt overlay plays exactly once (timer < count); in other
                    // modes it is shown for six ticks.
                    if (mode == 2) {
                        if (timer < tilesAlt.count) {
                            tilesAlt.draw(timer / frameDivisor % tilesAlt.count, x, y, flip, 3, canvas);
                            return;
                        }
                        break;
                    }
                    if (timer < 6) {
                        tilesAlt.draw(timer / frameDivisor % tilesAlt.count, x, y, flip, 3, canvas);
                        return;
                    }
                    break;
                case 62:
                    for (int i = 0; i < particles.size(); i++) {
                        Particle p;
                        int frame = (p = (Particle) particles.get(i)).spriteIndex;
                        // During the last four ticks before duration every particle frame moves up
                        // by 3; with duration 20 this starts at timer 17.
                        if (timer > duration - 4) {
                            frame += 3;
                        }
                        tiles.draw(frame, p.x, p.y, flip, 3, canvas);
                    }
                    return;
                case 63:
                    drawPose(canvas);
                    return;
                case 64:
                    // The same frame is drawn with flip 0 and with flip 2, so a mirrored pair
                    // overlaps at one point.
                    tiles.draw(timer / frameDivisor, x, y, 0, 3, canvas);
                    tiles.draw(timer / frameDivisor, x, y, 2, 3, canvas);
                    return;
                case 66:
                    {
                        // Each mode owns three cells. Frame 1 is shown for the first two ticks and
                        // frame 0 in the middle; over the last four ticks the frame climbs back.
                        // With duration 20: timer 17 gives 2 - 3 / 2 = 1, and timer 19 gives 2.
                        int frame = 0;
                        if (timer < 2) {
                            frame = 1;
                        } else if (timer > duration - 4) {
                            frame = 2 - (duration - timer) / 2;
                        }
                        tiles.drawCell(mode * 3 + frame, x, y, flip, 3, canvas);
                        return;
                    }
                case 69:
                case 70:
                    // Sprites follow the target's center; a particle supplies only its frame and
                    // vertical offset, and its x is not read.
                    for (int i = 0; i < particles.size(); i++) {
                        Particle p = (Particle) particles.get(i);
                        tiles.draw(p.spriteIndex, target.centerX, target.centerY + p.y, flip, 33, canvas);
                    }
                    return;
                case 72:
                    tiles.draw(MathUtil.abs(mode), x, y, flip, 3, canvas);
                    return;
                case 73:
                    // A single line from (x, y) to (width, height), so width and height hold an
                    // end point here; case 74 is the same with color -1.
                    canvas.setColor(0);
                    canvas.drawLine(x, y, width, height);
                    return;
                case 74:
                    canvas.setColor(-1);
                    canvas.drawLine(x, y, width, height);
                    return;
                case 75:
                case 78:
                    // spriteIndex 0 picks tilesAlt and any other value picks difficulty; the main
                    // frame toggles 0/1 every 2 ticks and keeps going ten ticks past duration.
                    for (int i = 0; i < particles.size(); i++) {
                        Particle p;
                        if ((p = (Particle) particles.get(i)).spriteIndex == 0) {
                            tilesAlt.draw(p.phase % tilesAlt.count, p.x, p.y, 0, 3, canvas);
                        } else {
                            difficulty.draw(p.phase % difficulty.count, p.x, p.y, 0, 3, canvas);
                        }
                    }
                    if (timer < duration + 10) {
                        tiles.draw(timer / 2 % 2, x, y, 0, 3, canvas);
                        return;
                    }
                    break;
                case 76:
                    for (int i = 0; i < particles.size(); i++) {
                        Particle p;
                        if ((p = (Particle) particles.get(i)).spriteIndex == 0) {
                            tiles.draw(p.phase % tiles.count, p.x, p.y, 0, 3, canvas);
                        } else {
                            tilesAlt.draw(p.phase % tilesAlt.count, p.x, p.y, 0, 3, canvas);
                        }
                    }
                    return;
                case 79:
                    // blinks during the first frames
                    if (timer <= 6 && timer % 2 != 0) {
                        // Odd ticks 1, 3 and 5 draw nothing; from tick 7 on, the fixed frame
                        // variant draws on every tick.
                        break;
                    }
                    tiles.draw(variant, x, y, 0, 3, canvas);
                    return;
                case 82:
                    // tilesAlt starts three frames into its loop, and the tiles burst on top lasts
                    // only ticks 0 to 3.
                    tilesAlt.draw((timer / frameDivisor + 3) % tilesAlt.count, x, y, flip, 33, canvas);
                    if (timer < 4) {
                        tiles.draw(timer / frameDivisor % tiles.count, x, y, flip, 33, canvas);
                        return;
                    }
                    break;
                case 83:
                    // The tilesAlt flash is placed half the target's size above its center for
                    // ticks 0 to 5; the particles hang at vertical offsets from the center.
                    if (timer < 6) {
                        tilesAlt.draw(timer, target.centerX, target.centerY - target.size / 2, flip, 3, canvas);
                    }
                    for (int i = 0; i < particles.size(); i++) {
                        Particle p = (Particle) particles.get(i);
                        tiles.draw(p.spriteIndex, target.centerX, target.centerY + p.y, flip, 33, canvas);
                    }
                    return;
                case 84:
                    for (int i = 0; i < particles.size(); i++) {
                        Particle p = (Particle) particles.get(i);
                        // Each particle's orientation is passed in the flip slot, so particles can
                        // face different ways.
                        tiles.draw(p.spriteIndex, p.x, p.y, p.orientation, 3, canvas);
                    }
                    return;
                case 85:
                    for (int i = 0; i < particles.size(); i++) {
                        Beam beam;
                        if ((beam = (Beam) particles.get(i)) != null) {
                            // Beam kind picks how it is drawn: below 4 as a tiles sprite, 4 to 7
                            // as a tilesAlt sprite, and 8 or more as a colored line paired by
                            // index, as in case 30.
                            if (beam.kind < 4) {
                                tiles.draw(beam.frame % tiles.count, beam.x / 1000, beam.y / 1000, 0, 3, canvas);
                            } else if (beam.kind < 8) {
                                tilesAlt.draw(beam.frame % tilesAlt.count, beam.x / 1000, beam.y / 1000, 0, 3, canvas);
                            } else {
                                int color = 0;
                                if (i / 2 < angles.length) {
                                    color = angles[i / 2];
                                }
                                canvas.setColor(color);
                                canvas.drawLine(beam.x / 1000, beam.y / 1000, beam.x2 / 1000, beam.y2 / 1000);
                                if (beam.doubled) {
                                    canvas.drawLine(beam.x / 1000 + 1, beam.y / 1000, beam.x2 / 1000 + 1,
                                            beam.y2 / 1000);
                                }
                            }
                        }
                    }
                    return;
                case 87:
                    // Each mode has its frame at mode * 3 + 2, and the position is stored in
                    // hundredths.
                    tiles.draw(mode * 3 + 2, x / 100, y / 100, flip, 3, canvas);
                    return;
                case 88:
                    // The frame is cut straight from the sheet image: source x = pattern[timer] *
                    // frameWidth, so entry 2 with 16 px frames starts at x 32. The image must be
                    // loaded, and the pattern stops the effect once it is used up.
                    if (timer < pattern.length && tiles.getImage() != null) {
                        canvas.drawImageRegion(tiles.getImage(), pattern[timer] * tiles.frameWidth, 0,
                                tiles.frameWidth, tiles.frameHeight, 0, x, y, 33);
                        return;
                    }
                    break;
                case 91:
                case 92:
                    if (timer < pattern.length) {
                        tiles.draw(pattern[timer], x, y, flip, 3, canvas);
                        return;
                    }
                    break;
                case 93:
                    for (int i = 0; i < particles.size(); i++) {
                        Particle p = (Particle) particles.get(i);
                        tiles.draw(p.spriteIndex, p.x, p.y, 0, 3, canvas);
                    }
                    return;
                case 96:
                    for (int i = 0; i < particles.size(); i++) {
                        Bullet b = (Bullet) particles.get(i);
                        // Every bullet shows the same frame, cycling 0, 1, 2 once every 3 ticks,
                        // so all bullets animate together.
                        tiles.draw(timer / 3 % 3, b.x, b.y, 0, 3, canvas);
                    }
                    return;
                case 97:
                    // Odd ticks show frame 0 of tilesAlt and even ticks frame 0 of tiles, so the
                    // two sheets alternate.
                    if (timer % 2 == 1) {
                        tilesAlt.draw(0, x, y, flip, 33, canvas);
                        return;
                    }
                    tiles.draw(0, x, y, flip, 33, canvas);
                    return;
                case 98:
                    // The opening burst covers cells 0 to 3, one cell per 3 ticks, for twelve
                    // ticks; particle frames wrap at a fixed 5 rather than at the sheet's count.
                    if (timer < 12) {
                        tiles.drawCell(timer / 3, x, y, 0, 33, canvas);
                    }
                    for (int i = 0; i < particles.size(); i++) {
                        Particle p = (Particle) particles.get(i);
                        tilesAlt.draw(p.phase % 5, p.x, p.y, 0, 3, canvas);
                    }
                    return;
                case 99:
                    if (timer < 8) {
                        tilesAlt.drawCell(timer / 2, x, y, 0, 33, canvas);
                        tiles.draw(timer / 2, x, y, 0, 33, canvas);
                    }
                    for (int i = 0; i < particles.size(); i++) {
                        Particle p = (Particle) particles.get(i);
                        difficulty.draw(p.phase % 5, p.x, p.y, 0, 3, canvas);
                    }
                    return;
                case 101:
                    for (int i = 0; i < particles.size(); i++) {
                        Particle p = (Particle) particles.get(i);
                        // Particle x/y are offsets from the target's center, and the frame is the
                        // raw phase. With no target, nothing is drawn.
                        if (target != null) {
                            tiles.draw(p.phase, target.centerX + p.x, target.centerY + p.y, 0, 3, canvas);
                        }
                    }
                    return;
                case 102:
                    // Three stages. Ticks 0 to 9 play tiles at half speed; ticks 10 to 25 cycle
                    // tilesAlt frames 0 to 2; from tick 26 on, frames 3 and 4 alternate, so timer
                    // 26 gives 3 + 13 % 2 = 4.
                    if (timer < 10) {
                        tiles.draw(timer / 2 % tiles.count, x, y, 0, 3, canvas);
                        return;
                    }
                    if (timer < 26) {
                        tilesAlt.draw(timer / 2 % 3, x, y, 0, 3, canvas);
                        return;
                    }
                    tilesAlt.draw(3 + timer / 2 % 2, x, y, 0, 3, canvas);
                    return;
                case 103:
                    // Unlike cases 91 and 92, a negative timer is rejected too before indexing
                    // pattern.
                    if (timer < pattern.length && timer >= 0) {
                        tiles.draw(pattern[timer], x, y, flip, 33, canvas);
                        return;
                    }
                    break;
                case 104:
                    for (int i = 0; i < particles.size(); i++) {
                        Particle p = (Particle) particles.get(i);
                        // Particle x is taken relative to the main camera's x, while y stays
                        // absolute.
                        tiles.draw(p.phase, Camera.main.x + p.x, p.y, 0, 3, canvas);
                    }
                    return;
                case 105:
                    for (int i = 0; i < particles.size(); i++) {
                        Particle p = (Particle) particles.get(i);
                        tiles.draw(p.spriteIndex, Camera.main.x + p.x, p.y, 0, 3, canvas);
                    }
                    return;
                case 106:
                    tiles.draw(timer / 2 % tiles.count, x, y, 0, 33, canvas);
                    return;
                case 108:
                    for (int i = 0; i < particles.size(); i++) {
                        Particle p;
                        // Each mode owns a block of four cells (mode << 2): mode 2 with
                        // spriteIndex 1 gives cell 9. Orientation 0 draws from tiles, any other
                        // value from tilesAlt.
                        if ((p = (Particle) particles.get(i)).orientation != 0) {
                            tilesAlt.drawCell(p.spriteIndex + (mode << 2), p.x, p.y, 0, 3, canvas);
                        } else {
                            tiles.drawCell(p.spriteIndex + (mode << 2), p.x, p.y, 0, 3, canvas);
                        }
                    }
                    return;
                case 109:
                    tiles.draw(timer / frameDivisor % tiles.count, x, y, flip, 0, canvas);
                    return;
                case 110:
                    for (int i = 0; i < particles.size(); i++) {
                        Particle p;
                        // Particles of type 1 use blocks of three cells in tilesAlt; all others
                        // use blocks of four in tiles.
                        if ((p = (Particle) particles.get(i)).type == 1) {
                            tilesAlt.drawCell(mode * 3 + p.spriteIndex, p.x, p.y, 0, 3, canvas);
                        } else {
                            tiles.drawCell((mode << 2) + p.spriteIndex, p.x, p.y, 0, 3, canvas);
                        }
                    }
                    return;
                case 111:
                    // Five copies are stacked upward, each frameHeight higher than the last, each
                    // with a random flip of 0 or 2. With frameHeight 20 they sit at y + 5, y - 15,
                    // and so on up to y - 75.
                    for (int i = 0; i < 5; i++) {
                        tiles.draw(0, x, y - i * tiles.frameHeight + 5, MathUtil.randomBelow(2) << 1, 33, canvas);
                    }
                    difficulty.draw(timer / 2 % difficulty.count, x, y + 9, 0, 33, canvas);
                    for (int i = 0; i < particles.size(); i++) {
                        Particle p = (Particle) particles.get(i);
                        tilesAlt.drawCell(p.spriteIndex, x + p.x, y + p.y, flip, 33, canvas);
                    }
                    return;
                case 112:
                    tiles.drawCell((mode << 2) + variant, x, y, flip, 3, canvas);
                    return;
                case 113:
                    // The list is walked in reverse so that earlier particles are painted last and
                    // end up on top. Positions are in thousandths, and each particle stays in row
                    // spriteIndex, stepping every 3 ticks.
                    for (int i = particles.size() - 1; i >= 0; i--) {
                        Particle p = (Particle) particles.get(i);
                        tilesAlt.drawCell(p.spriteIndex * tilesAlt.columns + p.phase / 3 % tilesAlt.columns,
                                p.x / 1000, p.y / 1000, 0, 33, canvas);
                    }
                    // The main sprite plays once, one frame per 3 ticks, and disappears when timer
                    // / 3 reaches the frame count.
                    if (timer / 3 < tiles.count) {
                        tiles.draw(timer / 3, x, y, flip, 33, canvas);
                        return;
                    }
                    break;
                case 115:
                    tilesAlt.draw(0, x, y, 0, 33, canvas);
                    for (int i = 0; i < particles.size(); i++) {
                        Particle p = (Particle) particles.get(i);
                        tiles.draw(p.spriteIndex, p.x, p.y, 0, 3, canvas);
                    }
                    return;
                case 116:
                    for (int i = 0; i < particles.size(); i++) {
                        Particle p = (Particle) particles.get(i);
                        tiles.draw(p.phase % tiles.count, p.x, p.y, 0, 3, canvas);
                    }
                    return;
                case 117:
                    // Frame 0 is held except at timer duration - 1, which shows frame 1; timer
                    // duration shows 0 again.
                    if (timer > duration - 2 && timer <= duration) {
                        tiles.draw(duration - timer, x, y, 0, 3, canvas);
                        return;
                    }
                    tiles.draw(0, x, y, 0, 3, canvas);
                    return;
                case 119:
                    for (int i = 0; i < particles.size(); i++) {
                        Particle p;
                        // Each particle's phase indexes pattern, and a particle whose phase has
                        // run past the end is no longer drawn.
                        if ((p = (Particle) particles.get(i)).phase < pattern.length) {
                            tiles.drawCell(pattern[p.phase], p.x, p.y, 0, 3, canvas);
                        }
                    }
                    return;
                case 120:
                    if (timer < 10) {
                        tiles.draw(timer / 2, x, y, flip, 3, canvas);
                    }
                    for (int i = 0; i < particles.size(); i++) {
                        Particle p;
                        if ((p = (Particle) particles.get(i)).spriteIndex < 2) {
                            // Each particle animates along its own sheet row: row * columns +
                            // phase / 2 % columns. spriteIndex below 2 uses tilesAlt, otherwise
                            // difficulty.
                            tilesAlt.drawCell(p.row * tilesAlt.columns + p.phase / 2 % tilesAlt.columns, p.x, p.y, 0,
                                    3, canvas);
                        } else {
                            difficulty.drawCell(p.row * difficulty.columns + p.phase / 2 % difficulty.columns, p.x,
                                    p.y, 0, 3, canvas);
                        }
                    }
                    return;
                case 121:
                    // Pattern holds colors here; the index advances every 2 ticks and then holds
                    // at the last entry, so with length 4, timer 9 gives 4, clamped to 3.
                    variant = timer / 2;
                    if (variant >= pattern.length) {
                        variant = pattern.length - 1;
                    }
                    // From tick 10 on, odd ticks skip the fill, so the full-screen color flashes.
                    if (timer >= 10 && timer % 2 != 0) {
                        break;
                    }
                    canvas.setColor(pattern[variant]);
                    // The rectangle starts at the camera origin and matches the screen size,
                    // covering the visible view.
                    canvas.fillRect(Camera.main.x, Camera.main.y, GameView.screenWidth, GameView.screenHeight);
                    return;
                case 122:
                    tiles.drawCell(timer / frameDivisor, x, y, flip, 3, canvas);
                    return;
                case 123:
                    // The row comes from mode; the column is timer / frameDivisor without
                    // wrapping, so the effect must end before it leaves the row.
                    tiles.drawCell(mode * tiles.columns + timer / frameDivisor, x, y, flip, 3, canvas);
                    return;
                case 124:
                    // Pattern entry 5 is special: two 30 by 21 regions of the image, starting at
                    // source x 0 and x 19, are placed 15 px left and right of x. Other entries are
                    // single cells.
                    if (pattern[timer] == 5) {
                        if (tiles.getImage() != null) {
                            canvas.drawImageRegion(tiles.getImage(), 0, 0, 30, 21, 0, x - 15, y, 3);
                            canvas.drawImageRegion(tiles.getImage(), 19, 0, 30, 21, 0, x + 15, y, 3);
                            return;
                        }
                        break;
                    }
                    tiles.drawCell(pattern[timer], x, y, 0, 3, canvas);
                    return;
                case 125:
                    {
                        int drawX = x;
                        // A horizontal jitter from MathUtil.randomNonZero(3) is added on ticks 0
                        // to 2 and 11 to 13.
                        if (timer < 3 || timer > 10 && timer < 14) {
                            drawX += MathUtil.randomNonZero(3);
                        }
                        tiles.drawCell(pattern[timer], drawX, y, 0, 33, canvas);
                        return;
                    }
                case 126:
                    // subState 0 or 3 uses the even frame mode * 2, and other states use the odd
                    // frame next to it; the position is in hundredths.
                    if (subState != 0 && subState != 3) {
                        tiles.draw((mode << 1) + 1, x / 100, y / 100, flip, 3, canvas);
                    } else {
                        tiles.draw(mode << 1, x / 100, y / 100, flip, 3, canvas);
                    }
                    if (variant == 1) {
                        tilesAlt.draw(variant / 2 % tilesAlt.count, anchorX, anchorY, flip, 3, canvas);
                    }
                    for (int i = 0; i < particles.size(); i++) {
                        Bullet b;
                        // Bullet kind 0 animates through tilesAlt and kind 1 shows difficulty
                        // frame 0; bullets of any other kind draw nothing.
                        if ((b = (Bullet) particles.get(i)).kind == 0) {
                            tilesAlt.draw(b.phase / 2 % tilesAlt.count, b.x, b.y, flip, 3, canvas);
                        }
                        if (b.kind == 1) {
                            difficulty.draw(0, b.x, b.y, flip, 3, canvas);
                        }
                    }
                    return;
                case 127:
                    {
                        int drawY = y;
                        // For ticks covered by offsets, the sprite is lifted by that many pixels.
                        if (timer < offsets.length) {
                            drawY -= offsets[timer];
                        }
                        // When mode % 10 is above 3, the pair of cells variant * 2 and variant * 2
                        // + 1 alternate every 3 ticks; otherwise the first cell stays put. For
                        // variant 2 these are cells 4 and 5.
                        if (mode % 10 > 3) {
                            tiles.drawCell((variant << 1) + timer / 3 % 2, x, drawY, 0, 3, canvas);
                            return;
                        }
                        tiles.drawCell(variant << 1, x, drawY, 0, 3, canvas);
                        return;
                    }
                case 128:
                    tiles.draw(mode << 1, x / 100, y / 100, flip, 3, canvas);
                    return;
                case 130:
                    // Particles are placed relative to the target's center; with no target,
                    // nothing is drawn.
                    if (target != null) {
                        for (int i = 0; i < particles.size(); i++) {
                            Particle p = (Particle) particles.get(i);
                            tiles.drawCell(p.spriteIndex, target.centerX + p.x, target.centerY + p.y, 0, 33, canvas);
                        }
                        return;
                    }
                    break;
                case 131:
                    if (target != null) {
                        tiles.drawCell(3 + timer / 2 % tiles.columns, target.centerX, target.centerY + 4, 0, 33,
                                canvas);
                        return;
                    }
                    break;
                case 132:
                    // Mode 1 shows a random cell among the first three of its row; other modes
                    // count down 3, 2, 1, 0 as timer goes 0 to 3.
                    if (mode == 1) {
                        tiles.drawCell(mode * tiles.columns + MathUtil.randomBelow(3), x, y, 0, 3, canvas);
                        return;
                    }
                    tiles.drawCell(mode * tiles.columns + (3 - timer), x, y, 0, 3, canvas);
                    return;
                case 133:
                    {
                        // Frame 0 marks the first two ticks and every tick from duration - 2 on;
                        // frame 1 is shown in between.
                        int frame = 1;
                        if (timer < 2 || timer > duration - 3) {
                            frame = 0;
                        }
                        tiles.draw(frame, x, y, 0, 3, canvas);
                        return;
                    }
                case 134:
                    // In the middle ticks frame 1 is drawn together with a random cell from row
                    // mode of tilesAlt, offset by (-38, -40) and drawn with 0 as the fifth
                    // argument instead of 3.
                    if (timer >= 2 && timer <= duration - 3) {
                        tiles.draw(1, x, y, 0, 3, canvas);
                        tilesAlt.drawCell(mode * tilesAlt.columns + MathUtil.randomBelow(3), x - 38, y - 40, 0, 0,
                                canvas);
                        return;
                    }
                    tiles.draw(0, x, y, 0, 3, canvas);
                    return;
                case 136:
                    // grid[timer] lists several cells for one tick, all drawn at the same spot in
                    // order so that later ones cover earlier ones.
                    if (timer < grid.length) {
                        for (int i = 0; i < grid[timer].length; i++) {
                            tiles.drawCell(grid[timer][i], x, y, 0, 3, canvas);
                        }
                        return;
                    }
                    break;
                case 137:
                    for (int i = 0; i < particles.size(); i++) {
                        Particle p = (Particle) particles.get(i);
                        // Particles advance one frame every 4 ticks of their own phase.
                        tiles.draw(p.phase / 4 % tiles.count, p.x, p.y, flip, 33, canvas);
                    }
                    return;
                case 138:
                    for (int i = 0; i < particles.size(); i++) {
                        Particle p = (Particle) particles.get(i);
                        // Each spriteIndex owns four cells, and phase % 4 steps through them:
                        // spriteIndex 2 with phase 5 gives cell 9.
                        tiles.drawCell((p.spriteIndex << 2) + p.phase % 4, p.x, p.y, flip, 3, canvas);
                    }
                    return;
                case 139:
                    // A negative pattern entry leaves this tick blank.
                    if (pattern[timer] >= 0) {
                        tiles.drawCell(pattern[timer], x, y, 0, 33, canvas);
                        return;
                    }
                    break;
                case 140:
                case 167:
                    {
                        // start the pass at a random particle
                        int start = MathUtil.randomBelow(2);
                        for (int i = 0; i < particles.size(); i++) {
                            int index;
                            // When the shifted index runs past the end it becomes 0, so with start
                            // 1 the pass visits 1, 2, …, n - 1, 0.
                            if ((index = i + start) >= particles.size()) {
                                index = 0;
                            }
                            Particle p;
                            // Particles with spriteIndex 1 are drawn from tiles and only for type
                            // 140; all others use tilesAlt. The frame is random among 0 to 2 until
                            // timer exceeds duration - 2, and then fixed at 3.
                            if ((p = (Particle) particles.get(index)).spriteIndex == 1) {
                                if (timer > duration - 2) {
                                    variant = 3;
                                } else {
                                    variant = MathUtil.randomBelow(3);
                                }
                                if (effectType == 140) {
                                    tiles.drawCell(variant, p.x, p.y, 0, 33, canvas);
                                }
                            } else {
                                if (timer > duration - 2) {
                                    variant = 3;
                                } else {
                                    variant = MathUtil.randomBelow(3);
                                }
                                int offsetX = 0;
                                int offsetY = 0;
                                // Type 167 moves these cells 10 px down and 10 px sideways, right
                                // when flip is 0 and left when flip is 2.
                                if (effectType == 167) {
                                    if (flip == 0) {
                                        offsetX = 10;
                                    } else if (flip == 2) {
                                        offsetX = -10;
                                    }
                                    offsetY = 10;
                                }
                                tilesAlt.drawCell(variant, p.x + offsetX, p.y + offsetY, 0, 33, canvas);
                            }
                        }
                        return;
                    }
                case 141:
                    // Frames 2 and 3 are drawn through drawCell, and frames 0 and 1 through
                    // drawDirect.
                    if (timer / frameDivisor % 4 > 1) {
                        tiles.drawCell(timer / frameDivisor % 4, x, y, flip, 33, canvas);
                        return;
                    }
                    tiles.drawDirect(timer / frameDivisor % 4, x, y, flip, 33, canvas);
                    return;
                case 142:
                    if (timer < pattern.length && tiles.getImage() != null) {
                        // Entry 4 draws only the lower half of its frame: source y = frameHeight -
                        // frameHeight / 2. With frameHeight 21 that is y 11, with height 10.
                        if (pattern[timer] == 4) {
                            canvas.drawImageRegion(tiles.getImage(), pattern[timer] * tiles.frameWidth,
                                    tiles.frameHeight - tiles.frameHeight / 2, tiles.frameWidth,
                                    tiles.frameHeight / 2, 0, x, y, 33);
                            return;
                        }
                        canvas.drawImageRegion(tiles.getImage(), pattern[timer] * tiles.frameWidth, 0,
                                tiles.frameWidth, tiles.frameHeight, 0, x, y, 33);
                        return;
                    }
                    break;
                case 146:
                    for (int i = 0; i < particles.size(); i++) {
                        Particle p = (Particle) particles.get(i);
                        // Particles cycle frames 3 to 5 by phase, with positions stored in
                        // thousandths.
                        tiles.draw(3 + p.phase % 3, p.x / 1000, p.y / 1000, flip, 3, canvas);
                    }
                    return;
                case 147:
                    drawOverlay(canvas);
                    return;
                case 148:
                    tiles.drawCell(0, x, y, 0, 3, canvas);
                    return;
                case 149:
                    tiles.drawCell(timer / frameDivisor % tiles.count, x, y, flip, 33, canvas);
                    return;
                case 151:
                    tiles.drawCell(mode * tiles.columns + timer / frameDivisor % tiles.columns, x, y, flip, 3, canvas);
                    return;
                case 152:
                    // The index wraps with %, so the pattern loops for as long as the effect
                    // lives; negative entries leave a gap.
                    if (pattern[timer % pattern.length] >= 0) {
                        tiles.draw(pattern[timer % pattern.length], x, y, flip, 33, canvas);
                        return;
                    }
                    break;
                case 153:
                    // Each particle is drawn on only about half of the calls (randomBelow(2) ==
                    // 0), using a random cell from its own block of four (spriteIndex << 2), which
                    // makes it sparkle.
                    tiles.draw(variant, x, y, 0, 33, canvas);
                    tilesAlt.draw(MathUtil.randomBelow(4), x, y - 4, 0, 33, canvas);
                    for (int i = 0; i < particles.size(); i++) {
                        Particle p = (Particle) particles.get(i);
                        if (MathUtil.randomBelow(2) == 0) {
                            difficulty.drawCell(MathUtil.randomBelow(4) + (p.spriteIndex << 2), p.x, p.y, flip, 3,
                                    canvas);
                        }
                    }
                    return;
                case 154:
                    // connect each particle to the next one, closing the loop
                    canvas.setColor(angles[timer % angles.length]);
                    // The color steps through angles as timer advances. The last particle links
                    // back to the first; with a single particle the line is zero-length, and with
                    // none nothing is drawn.
                    for (int i = 0; i < particles.size(); i++) {
                        Particle p = (Particle) particles.get(i);
                        Object o = null;
                        Particle next;
                        if (i < particles.size() - 1) {
                            next = (Particle) particles.get(i + 1);
                        } else {
                            next = (Particle) particles.get(0);
                        }
                        canvas.drawLine(p.x, p.y, next.x, next.y);
                    }
                    return;
                case 155:
                    canvas.setColor(angles[timer % angles.length]);
                    for (int i = 0; i < particles.size(); i++) {
                        Particle p = (Particle) particles.get(i);
                        // The frame adds the particle's phase (wrapped at 9) to timer % count; the
                        // color set just above does not change what this sprite draw paints.
                        tiles.drawCell(p.phase % 9 + timer % tiles.count, p.x, p.y, 0, 3, canvas);
                    }
                    return;
                case 156:
                    // The frame comes from the global GameState.frameIndex rather than this
                    // effect's timer, and anchorY is added to y as an offset.
                    tiles.draw(GameState.frameIndex, x, y + anchorY, flip, 33, canvas);
                    return;
                case 157:
                    // The first ten ticks loop cells 0 to 2 at half speed; after that the sequence
                    // runs on from cell 3, one cell per 2 ticks, so timer 14 gives 5.
                    if (timer >= 10) {
                        tiles.drawCell(3 + (timer - 10) / 2, x, y, flip, 33, canvas);
                        return;
                    }
                    tiles.drawCell(timer / 2 % 3, x, y, flip, 33, canvas);
                    return;
                case 158:
                    // Horizontal offsets are multiplied by facing so that they mirror with
                    // direction. The effects sprite rises one pixel every 8 ticks until tick 30.
                    if (timer < 35) {
                        tilesAlt.draw(0, anchorX - facing * 3, anchorY + 12, flip, 33, canvas);
                    }
                    tiles.draw(timer / 3 % tiles.count, x, y + 5, flip, 33, canvas);
                    if (timer < 30) {
                        effects.draw(MathUtil.randomBelow(4), anchorX - facing * 13, anchorY + 6 - timer / 8, flip, 3,
                                canvas);
                    }
                    for (int i = 0; i < particles.size(); i++) {
                        Particle p = (Particle) particles.get(i);
                        if (MathUtil.randomBelow(2) == 0) {
                            difficulty.drawCell(MathUtil.randomBelow(4) + (p.spriteIndex << 2), p.x, p.y, flip, 3,
                                    canvas);
                        }
                    }
                    return;
                case 160:
                    for (int i = 0; i < particles.size(); i++) {
                        Particle p;
                        // Hidden particles are skipped; the others take their own orientation as
                        // the flip.
                        if (!(p = (Particle) particles.get(i)).hidden) {
                            tiles.drawCell(mode * tiles.columns + p.spriteIndex, p.x, p.y, p.orientation, 3, canvas);
                        }
                    }
                    return;
                case 161:
                    // Three phases measured from 20 - delay: before it, the static cell variant of
                    // row mode; then frameCount ticks stepping through grid[energy]; then nothing.
                    // With delay 5 and frameCount 4: ticks 0 to 14 are static, ticks 15 to 18 show
                    // grid[energy][0..3], and tick 19 on is blank.
                    if (timer < 20 - delay) {
                        tiles.drawCell(mode * tiles.columns + variant, x, y, 0, 3, canvas);
                    } else if (timer < 20 + frameCount - delay) {
                        tilesAlt.drawCell(mode * tilesAlt.columns + grid[energy][timer - (20 - delay)], x, y, 0, 3,
                                canvas);
                    }
                    for (int i = 0; i < particles.size(); i++) {
                        Particle p = (Particle) particles.get(i);
                        tiles.drawCell(mode * tiles.columns + p.spriteIndex, p.x / 100, p.y / 100, 0, 3, canvas);
                    }
                    return;
                case 162:
                    // Staged effect. tiles loops between ticks 116 and 164; the tilesAlt image
                    // region grows by 15 px per tick from 30 px at tick 20 to 90 px at tick 24 and
                    // stays at 90; the effects sprite jitters sideways until tick 60.
                    if (timer > 115 && timer < 165) {
                        tiles.draw(timer / 3 % tiles.columns, x / 100, y / 100, flip, 3, canvas);
                    }
                    if (timer >= 20 && timer < 25) {
                        if (tilesAlt.getImage() != null) {
                            canvas.drawImageRegion(tilesAlt.getImage(), 0, 0, tilesAlt.frameWidth,
                                    30 + (timer - 20) * 15, 0, anchorX, anchorY, 33);
                        }
                    } else if (timer >= 25) {
                        canvas.drawImageRegion(tilesAlt.getImage(), 0, 0, tilesAlt.frameWidth, 90, 0, anchorX, anchorY,
                                33);
                    }
                    difficulty.draw(timer / 3 % difficulty.columns, anchorX, anchorY + 5, flip, 33, canvas);
                    if (timer < 60) {
                        effects.draw(0, x + MathUtil.randomNonZero(2), y, flip, 3, canvas);
                        return;
                    }
                    break;
                case 163:
                    // Drawn 6 px above the anchor point, looping along the first row of the sheet
                    // every 3 ticks.
                    tiles.draw(timer / 3 % tiles.columns, anchorX, anchorY - 6, flip, 33, canvas);
                    return;
                case 164:
                    return;
                case 165:
                    // Drawn half the host's size above its center, using poseFrame rather than a
                    // timer-based frame.
                    tiles.draw(poseFrame, host.centerX, host.centerY - host.size / 2, 0, 3, canvas);
                    return;
                case 166:
                    return;
                case 168:
                    if (timer < 10) {
                        tiles.draw(timer / 2, x, y, flip, 3, canvas);
                    }
                    for (int i = 0; i < particles.size(); i++) {
                        Particle p;
                        if ((p = (Particle) particles.get(i)).spriteIndex < 2) {
                            tilesAlt.drawCell(p.row * tilesAlt.columns + p.phase / 2 % tilesAlt.columns, p.x, p.y, 0,
                                    3, canvas);
                        } else {
                            difficulty.drawCell(p.row * difficulty.columns + p.phase / 2 % difficulty.columns, p.x,
                                    p.y, 0, 3, canvas);
                        }
                    }
                    return;
                case 169:
                    if (timer < 10) {
                        tiles.draw(timer / 2, x, y, flip, 3, canvas);
                        return;
                    }
                    break;
                case 172:
                    tiles.drawCell(timer / 3, x, y, 0, 33, canvas);
                    return;
                case 173:
                    tiles.draw(timer / 2, x, y, flip, 3, canvas);
                    return;
                case 174:
                    // Follows the host's center rather than this actor's x/y.
                    tiles.draw(timer / 2 % tiles.count, host.centerX, host.centerY, 0, 33, canvas);
                    return;
                case 175:
                    // The effects sprite sits 83 px below y and difficulty uses 17 as the fifth
                    // argument; both take a random flip of 0 or 2 on each draw.
                    effects.draw(timer / 2 % effects.count, x, y + 73 + 10, MathUtil.randomBelow(2) << 1, 33, canvas);
                    difficulty.draw(0, x, y, MathUtil.randomBelow(2) << 1, 17, canvas);
                    if (timer % 2 == 0) {
                        tilesAlt.draw(0, x, y + 12, flip, 3, canvas);
                    }
                    tiles.draw(3, x, y, flip, 3, canvas);
                    return;
                case 176:
                    // Uses the raw timer as the frame with no wrap, so the effect must end before
                    // timer passes the last frame.
                    tiles.draw(timer, x, y, flip, 3, canvas);
                    return;
                default:
                    // Types without a case draw nothing.
                    return;
            }
        } catch (Exception e) {
            // Any exception thrown by a case, such as an out-of-range table index or a missing
            // sheet, ends this draw and is printed, and the caller carries on.
            new StringBuffer("loi End typeeff=").append(effectType).toString();
            e.printStackTrace();
        }
    }

    /**
     * Draws each particle from cell 6 + spriteIndex, adding a random tilesAlt cell under each
     * particle when variant is 1 and tilesAlt and its extra are present. While timer < duration it
     * also draws the main cell 6 + steps[timer], so steps must hold at least duration entries.
     */
    private void drawOverlay(ScreenCanvas canvas) {
        if (variant == 1) {
            for (int i = 0; i < particles.size(); i++) {
                Particle p = (Particle) particles.get(i);
                if (tilesAlt != null && tilesAlt.extra != null) {
                    tilesAlt.drawCell(MathUtil.randomBelow(tilesAlt.columns), p.x, p.y, 0, 3, canvas);
                }
                tiles.drawCell(6 + p.spriteIndex, p.x, p.y, 0, 3, canvas);
            }
        } else {
            for (int i = 0; i < particles.size(); i++) {
                Particle p = (Particle) particles.get(i);
                tiles.drawCell(6 + p.spriteIndex, p.x, p.y, 0, 3, canvas);
            }
        }
        if (timer < duration) {
            tiles.drawCell(6 + steps[timer], x, y, flip, 3, canvas);
        }
    }

    /**
     * Same frame curve as case 66, but the block of three cells is chosen by variant instead of
     * mode. With duration 20, timer 0 gives cell variant * 3 + 1, timer 10 gives variant * 3, and
     * timer 19 gives variant * 3 + 2.
     */
    private void drawPose(ScreenCanvas canvas) {
        int frame = 0;
        if (timer < 2) {
            frame = 1;
        } else if (timer > duration - 4) {
            frame = 2 - (duration - timer) / 2;
        }
        tiles.drawCell(variant * 3 + frame, x, y, flip, 3, canvas);
    }

    /**
     * Draws the few types whose positions are relative to a caller-given center (centerX,
     * centerY); any other type draws nothing. Unlike drawEffect there is no catch here, so
     * exceptions reach the caller.
     */
    public final void drawEffectAt(ScreenCanvas canvas, int centerX, int centerY) {
        switch (effectType) {
            case 95:
                // Each particle becomes a 1 px wide vertical bar whose height is its orientation
                // value, all in one fixed color.
                for (int i = 0; i < particles.size(); i++) {
                    Particle p = (Particle) particles.get(i);
                    canvas.setColor(-1767416);
                    canvas.fillRect(p.x + centerX, p.y + centerY, 1, p.orientation);
                }
                return;
            case 100:
                // The shared looping frame formula, with x/y taken as offsets from the given
                // center.
                tiles.draw(timer / frameDivisor % tiles.count, x + centerX, y + centerY, flip, 3, canvas);
                return;
            case 144:
            case 145:
                // The same paired beam coloring and optional one-pixel doubling as case 30, with
                // every endpoint shifted by the given center.
                for (int i = 0; i < particles.size(); i++) {
                    Beam beam;
                    if ((beam = (Beam) particles.get(i)) != null) {
                        int color = 0;
                        if (i / 2 < angles.length) {
                            color = angles[i / 2];
                        }
                        canvas.setColor(color);
                        canvas.drawLine(centerX + beam.x / 1000, centerY + beam.y / 1000, centerX + beam.x2 / 1000,
                                centerY + beam.y2 / 1000);
                        if (beam.doubled) {
                            canvas.drawLine(centerX + beam.x / 1000 + 1, centerY + beam.y / 1000,
                                    centerX + beam.x2 / 1000 + 1, centerY + beam.y2 / 1000);
                        }
                    }
                }
                break;
            default:
                break;
        }
    }
}
