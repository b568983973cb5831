/*
 * Draws one burst-style visual effect per call, with effectType choosing the drawing routine and
 * the frame counter, frameDelay and duration deciding which sprite frames or cells are shown and
 * when each layer appears or stops. Most routines layer up to four sprites: a main sprite at the
 * effect's own position, an opening flash at originX/originY, and per-particle sprites taken from
 * the particles and extraParticles lists. The particle lists hold Particle, Spark or LineParticle
 * objects depending on the effect type, and draw only reads them. mode and variant select rows,
 * cells or branches, and a few cases overwrite variant while drawing. drawWithOffset handles a
 * separate set of types that are drawn shifted by a caller-supplied screen offset.
 */
package game11;

/**
 * Holds per-effect drawing state. Each drawing call picks its behaviour from effectType, so any
 * field here may be meaningless for a given type.
 */
public final class BurstEffect extends Actor {
    /**
     * Sub-variant selector whose meaning depends on effectType. Depending on the type it is a row
     * index (multiplied by columns, by 3 or shifted left by 2), a cap on a frame index, or a
     * branch switch such as mode == 2 adding a particle layer.
     */
    private byte mode = 0;
    /**
     * Main particle list. The element class depends on the effect: Particle, Spark or
     * LineParticle. A mismatched cast throws ClassCastException, which the catch in draw absorbs,
     * so that effect draws nothing.
     */
    private ObjectList particles = new ObjectList();
    /**
     * Second particle layer, read only by type 54 and only when a secondary sprite is present.
     */
    private ObjectList extraParticles = new ObjectList();
    /**
     * Added to the animation frame index in types 13 and 23, passed as the transform in type 20,
     * and subtracted from the frame-20 phase start in type 161.
     */
    private int frameOffset = 0;
    /**
     * Selects which row of frameGroups type 161 plays during its second phase.
     */
    private int groupIndex = 0;
    /**
     * Number of frames that type 161's second phase lasts. It must not exceed the length of
     * frameGroups[groupIndex].
     */
    private int groupLength;
    /**
     * Creature the effect follows. Types 69, 70 and 83 read it without a null check, while types
     * 101, 130 and 131 skip drawing when it is null.
     */
    private Creature target;
    /**
     * Lets type 22 hide its main sprite while its particles keep drawing.
     */
    private boolean showMain = true;
    /**
     * Per-frame lookup table indexed by the frame counter or by particle age. Depending on the
     * type, entries are frame numbers, cell numbers or colours (type 121). A negative entry means
     * draw nothing in types 139 and 152.
     */
    private int[] animationFrames;
    /**
     * Lists of cells per frame. Type 136 draws every cell in frameGroups[frame] at once, and type
     * 161 steps through one row over time.
     */
    private int[][] frameGroups;
    private long startTime;
    /**
     * Per-frame upward lift for type 127. Frames past its length get no lift.
     */
    private int[] yOffsets;
    /**
     * Colour table. Line-drawing types give each pair of lines one entry, and types 154 and 155
     * cycle through it by frame.
     */
    private int[] colors;

    /**
     * Dispatches on effectType. Each case either returns or breaks out of the switch, and both end
     * the call, because nothing follows the switch inside the try. Any exception thrown while
     * drawing is caught and its stack trace printed, so one failing effect does not end the
     * caller's frame.
     */
    public final void draw(Painter painter) {
        try {
            // Types listed together share one routine. Adding a new type means adding a case label
            // here, because unknown types fall to default and draw nothing.
            switch (effectType) {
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
                    // Loops the primary sprite: the frame counter divided by frameDelay gives the
                    // animation step, and the modulo wraps it. With frameDelay 2 and 5 frames,
                    // tick 13 shows frame 6 % 5 = 1.
                    primarySprite.draw(super.frame / frameDelay % primarySprite.frameCount, this.x, this.y, transform, 3, painter);
                    return;
                case 2:
                    // Short opening burst: ticks 0 to 3 show primary frames 0, 0, 1, 1, raised 5
                    // pixels. The secondary sprite is indexed by the raw tick with no wrap.
                    if (super.frame < 4) {
                        primarySprite.draw(super.frame / 2, this.x, this.y - 5, 0, 3, painter);
                    }
                    secondarySprite.draw(super.frame, this.x, this.y, 0, 33, painter);
                    return;
                case 6:
                    // Position and particle coordinates for this type are stored in hundredths of
                    // a pixel, so they are divided by 100 before drawing. For example, x = 12345
                    // draws at 123.
                    if (mode == 3) {
                        for (int i = 0; i < particles.size(); i++) {
                            Particle particle = (Particle) particles.get(i);
                            // Mode 3 adds a trail. The cell is row super.row of the sheet, and the
                            // column cycles with particle age using primarySprite's column count,
                            // even though the cell is drawn from tertiarySprite.
                            tertiarySprite.drawCell(super.row * primarySprite.columns + particle.age % primarySprite.columns, particle.x / 100, particle.y / 100, 0, 3, painter);
                        }
                    }
                    // The main sprite is drawn after the trail so it sits on top. The cell is row
                    // super.row and the column is tick/frameDelay wrapped to the row's width.
                    primarySprite.drawCell(super.row * primarySprite.columns + super.frame / frameDelay % primarySprite.columns, this.x / 100, this.y / 100, transform, 3, painter);
                    if (secondarySprite != null) {
                        // The secondary sprite is optional. When present it is drawn over the main
                        // sprite with a frame picked by MathUtil.randomInt on each call.
                        secondarySprite.draw(MathUtil.randomInt(secondarySprite.frameCount), this.x / 100, this.y / 100, transform, 3, painter);
                        return;
                    }
                    break;
                case 7:
                    for (int i = 0; i < particles.size(); i++) {
                        Spark spark = (Spark) particles.get(i);
                        // Each spark's kind is handed to drawSequence as its sequence selector,
                        // together with the spark's position.
                        drawSequence(painter, primarySprite, spark.kind, spark.x, spark.y);
                    }
                    return;
                case 9:
                case 45:
                case 52:
                case 58:
                case 65:
                case 68:
                case 170:
                    // Same looping formula as the first group, but drawn with anchor 33 instead of
                    // 3.
                    primarySprite.draw(super.frame / frameDelay % primarySprite.frameCount, this.x, this.y, transform, 33, painter);
                    return;
                case 11:
                    // each particle carries its own sprite
                    for (int i = 0; i < particles.size(); i++) {
                        Particle particle;
                        (particle = (Particle) particles.get(i)).sprite.draw(particle.age / frameDelay % particle.sprite.frameCount, particle.x, particle.y, 0, 3, painter);
                    }
                    return;
                case 13:
                    if (secondarySprite != null) {
                        // Particles are drawn first so the main sprite covers them. The particle
                        // layer is skipped entirely when there is no secondary sprite.
                        for (int i = 0; i < particles.size(); i++) {
                            Particle particle = (Particle) particles.get(i);
                            secondarySprite.draw(particle.age % secondarySprite.frameCount, particle.x, particle.y, transform, 3, painter);
                        }
                    }
                    // The main sprite stops after duration while particles keep drawing.
                    // frameOffset shifts the start frame: with frameDelay 2, offset 1 and 4
                    // frames, tick 6 shows (3 + 1) % 4 = 0.
                    if (super.frame <= duration) {
                        primarySprite.draw((super.frame / frameDelay + frameOffset) % primarySprite.frameCount, this.x, this.y, transform, 3, painter);
                        if (tertiarySprite != null) {
                            tertiarySprite.draw(super.frame % tertiarySprite.frameCount, this.x, this.y, transform, 3, painter);
                            return;
                        }
                    }
                    break;
                case 14:
                    // Only ticks 0 to 3 draw anything. The frame index tick/frameDelay is not
                    // wrapped, so the sprite needs enough frames for the chosen delay.
                    if (super.frame < 4) {
                        primarySprite.draw(super.frame / frameDelay, this.x, this.y, 0, 33, painter);
                        return;
                    }
                    break;
                case 16:
                    // Column chosen by MathUtil.randomUpTo(mode) within row super.row, so mode
                    // bounds the choice.
                    primarySprite.drawCell(super.row * primarySprite.columns + MathUtil.randomUpTo(mode), this.x, this.y, transform, 3, painter);
                    return;
                case 17:
                    {
                        // rises to frame 2, holds, then falls back after the duration
                        int frameNo = super.frame;
                        // With duration 10, ticks 0 to 9 show frames 0, 1, 2, 2, ... Tick 13 shows
                        // 2 - 3/3 = 1 and tick 16 shows 0.
                        if (super.frame >= duration) {
                            frameNo = 2 - (super.frame - duration) / 3;
                        } else if (frameNo > 2) {
                            frameNo = 2;
                        }
                        primarySprite.draw(frameNo, this.x, this.y, 0, 3, painter);
                        return;
                    }
                case 19:
                    // Primary plays for ticks 0 to 5. The secondary starts at tick 2, and
                    // subtracting 2 makes its first frame line up with that tick.
                    if (super.frame < 6) {
                        primarySprite.draw(super.frame / frameDelay % primarySprite.frameCount, this.x, this.y, transform, 3, painter);
                    }
                    if (super.frame > 1) {
                        secondarySprite.draw((super.frame - 2) / frameDelay % secondarySprite.frameCount, this.x, this.y, transform, 3, painter);
                        return;
                    }
                    break;
                case 20:
                    // frameOffset is passed in the transform slot here, not added to the frame.
                    primarySprite.draw(super.frame / frameDelay % primarySprite.frameCount, this.x, this.y, frameOffset, 3, painter);
                    return;
                case 21:
                    for (int i = 0; i < particles.size(); i++) {
                        Particle particle = (Particle) particles.get(i);
                        // Particles use their own fixed frame field, not their age. The secondary
                        // burst plays only during ticks 0 to 5.
                        primarySprite.draw(particle.frame, particle.x, particle.y, 0, 3, painter);
                    }
                    if (super.frame < 6) {
                        secondarySprite.draw(super.frame / frameDelay % secondarySprite.frameCount, this.x, this.y, transform, 3, painter);
                        return;
                    }
                    break;
                case 22:
                    for (int i = 0; i < particles.size(); i++) {
                        Particle particle = (Particle) particles.get(i);
                        secondarySprite.draw(particle.age / frameDelay % secondarySprite.frameCount, particle.x, particle.y, transform, 3, painter);
                    }
                    // showMain set false leaves only the particle layer.
                    if (this.showMain) {
                        primarySprite.draw(super.frame / frameDelay % primarySprite.frameCount, this.x, this.y, transform, 3, painter);
                        return;
                    }
                    break;
                case 23:
                    // The opening flash is drawn at originX/originY for ticks 0 to 5. The main
                    // sprite draws until duration, and the particles draw on top of both.
                    if (super.frame < 6) {
                        tertiarySprite.draw((super.frame / frameDelay + frameOffset) % tertiarySprite.frameCount, originX, originY, transform, 3, painter);
                    }
                    if (super.frame <= duration) {
                        primarySprite.draw((super.frame / frameDelay + frameOffset) % primarySprite.frameCount, this.x, this.y, transform, 3, painter);
                    }
                    for (int i = 0; i < particles.size(); i++) {
                        Particle particle = (Particle) particles.get(i);
                        secondarySprite.draw(particle.age / frameDelay % secondarySprite.frameCount, particle.x, particle.y, transform, 3, painter);
                    }
                    return;
                case 25:
                    primarySprite.draw(super.frame / frameDelay % primarySprite.frameCount, this.x, this.y, transform, 3, painter);
                    // The main loop draws for every mode. Only modes 1, 2 and 3 add the opening
                    // flash, and only mode 2 adds the particle layer.
                    if (mode != 1 && mode != 2 && mode != 3) {
                        break;
                    }
                    if (super.frame < 4) {
                        // The flash uses originX but the effect's own y, so it is lined up
                        // horizontally with the origin only.
                        secondarySprite.draw(super.frame % secondarySprite.frameCount, originX, this.y, transform, 3, painter);
                    }
                    if (mode == 2) {
                        for (int i = 0; i < particles.size(); i++) {
                            Particle particle = (Particle) particles.get(i);
                            tertiarySprite.draw(particle.age % tertiarySprite.frameCount, particle.x, particle.y, transform, 3, painter);
                        }
                        return;
                    }
                    break;
                case 26:
                    // current frame plus a mirrored copy of the previous one
                    if (super.frame < animationFrames.length) {
                        primarySprite.draw(animationFrames[super.frame], this.x, this.y, transform, 33, painter);
                    }
                    if (super.frame > 0 && super.frame < animationFrames.length + 1) {
                        // The transform flips between 0 and 2, so the trailing copy faces the
                        // other way from the current frame.
                        primarySprite.draw(animationFrames[super.frame - 1], this.x, this.y, transform == 0 ? 2 : 0, 33, painter);
                        return;
                    }
                    break;
                case 27:
                    if (super.frame <= duration) {
                        int i;
                        // The frame grows by one every two ticks but is capped at mode. With mode
                        // 3, ticks 0 to 7 show 0, 0, 1, 1, 2, 2, 3, 3 and later ticks stay on 3.
                        if ((i = super.frame / 2) > mode) {
                            i = mode;
                        }
                        primarySprite.draw(i, this.x, this.y, transform, 3, painter);
                    }
                    // Mode 2 adds a particle layer drawn over the capped main frame.
                    if (mode == 2) {
                        for (int i = 0; i < particles.size(); i++) {
                            Particle particle = (Particle) particles.get(i);
                            secondarySprite.draw(particle.age % secondarySprite.frameCount, particle.x, particle.y, transform, 3, painter);
                        }
                        return;
                    }
                    break;
                case 29:
                    // Opening at the origin for ticks 0 to 3, showing frames 0, 0, 1, 1. A single
                    // still frame then sits at x/y from tick 2 until duration - 1.
                    if (super.frame >= 0 && super.frame < 4) {
                        primarySprite.draw(super.frame / 2, originX, originY, transform, 3, painter);
                    }
                    if (super.frame < duration && super.frame > 1) {
                        secondarySprite.draw(0, this.x, this.y, transform, 3, painter);
                    }
                    for (int i = 0; i < particles.size(); i++) {
                        Particle particle = (Particle) particles.get(i);
                        tertiarySprite.draw(particle.age % tertiarySprite.frameCount, particle.x, particle.y, transform, 3, painter);
                    }
                    return;
                case 30:
                    for (int i = 0; i < particles.size(); i++) {
                        LineParticle line;
                        if ((line = (LineParticle) particles.get(i)) != null) {
                            int color = 0;
                            if (i / 2 < colors.length) {
                                color = colors[i / 2];
                            }
                            painter.setColor(color);
                            // Line endpoints are in thousandths of a pixel. A thick line is a
                            // second copy shifted one pixel right.
                            painter.drawLine(line.x / 1000, line.y / 1000, line.endX / 1000, line.endY / 1000);
                            if (line.thick) {
                                painter.drawLine(line.x / 1000 + 1, line.y / 1000, line.endX / 1000 + 1, line.endY / 1000);
                            }
                        }
                    }
                    return;
                case 31:
                    for (int i = 0; i < particles.size(); i++) {
                        Particle particle;
                        // Style 1 particles use the primary sheet and style 0 the secondary. Any
                        // other style is not drawn at all.
                        if ((particle = (Particle) particles.get(i)).style == 1) {
                            primarySprite.drawCell(particle.age / 2 % primarySprite.frameCount, particle.x, particle.y, 0, 33, painter);
                        } else if (particle.style == 0) {
                            // For style 0, the particle's frame field is a starting offset and
                            // age/2 advances from it, so particles sharing a sprite can be out of
                            // phase.
                            secondarySprite.drawCell((particle.frame + particle.age / 2) % secondarySprite.frameCount, particle.x, particle.y, 0, 3, painter);
                        }
                    }
                    return;
                case 32:
                    for (int i = 0; i < particles.size(); i++) {
                        Particle particle = (Particle) particles.get(i);
                        // A primary sprite with no frames skips every particle, including style 0
                        // ones drawn from the secondary. The modulo by frameCount would otherwise
                        // divide by zero.
                        if (primarySprite.frameCount != 0) {
                            if (particle.style == 1) {
                                // Counting down from the last frame makes the primary animation play
                                // backwards as the particle ages.
                                primarySprite.drawCell(primarySprite.frameCount - 1 - particle.age / 2 % primarySprite.frameCount, particle.x, particle.y, 0, 33, painter);
                            } else if (particle.style == 0) {
                                secondarySprite.drawCell((particle.frame + particle.age / 2) % secondarySprite.frameCount, particle.x, particle.y, 0, 3, painter);
                            }
                        }
                    }
                    return;
                case 35:
                    // Same output as the first shared group. It is kept as its own case label.
                    primarySprite.draw(super.frame / frameDelay % primarySprite.frameCount, this.x, this.y, transform, 3, painter);
                    return;
                case 37:
                    for (int i = 0; i < particles.size(); i++) {
                        Particle particle = (Particle) particles.get(i);
                        // Particles are drawn first, under the origin flash and the main sprite.
                        tertiarySprite.draw(particle.age % tertiarySprite.frameCount, particle.x, particle.y, transform, 3, painter);
                    }
                    if (super.frame >= 0 && super.frame < 6) {
                        primarySprite.draw(super.frame / 2, originX, originY, transform, 3, painter);
                    }
                    if (super.frame < duration && super.frame > 1) {
                        int i;
                        // The main frame grows every two ticks and is capped at 2. It draws only
                        // between tick 2 and duration - 1.
                        if ((i = super.frame / 2) > 2) {
                            i = 2;
                        }
                        secondarySprite.draw(i, this.x, this.y, transform, 3, painter);
                        return;
                    }
                    break;
                case 38:
                    for (int i = 0; i < particles.size(); i++) {
                        Particle particle = (Particle) particles.get(i);
                        // Animation step equals particle age with no delay divisor.
                        primarySprite.draw(particle.age % primarySprite.frameCount, particle.x, particle.y, transform, 3, painter);
                    }
                    return;
                case 39:
                    {
                        int frameNo;
                        // Ticks 0 to 2 play frames 0 to 2. After that the frame is 2 plus
                        // MathUtil.randomInt(2) on each call.
                        if ((frameNo = super.frame) > 2) {
                            frameNo = 2 + MathUtil.randomInt(2);
                        }
                        primarySprite.draw(frameNo, this.x, this.y, transform, 3, painter);
                        return;
                    }
                case 40:
                    // Even ticks only add the secondary sprite 12 pixels below, and primary frame
                    // 3 is drawn every tick between them.
                    if (super.frame % 2 == 0) {
                        secondarySprite.draw(0, this.x, this.y + 12, transform, 3, painter);
                    }
                    primarySprite.draw(3, this.x, this.y, transform, 3, painter);
                    if (super.frame % 2 == 0) {
                        if (mode != 1 && mode != 2) {
                            // The tertiary cell moves 14 pixels further down each tick. At tick 4
                            // it sits at y + 12 + 56 = y + 68. Modes other than 1 and 2 draw one
                            // centred column.
                            tertiarySprite.drawCell(0, this.x, this.y + 12 + super.frame * 14, transform, 33, painter);
                            return;
                        }
                        // Modes 1 and 2 draw two columns, 12 pixels left and right. Mode 2 uses
                        // cell 1 for the right-hand column, and mode 1 uses cell 0 for both.
                        tertiarySprite.drawCell(0, this.x - 12, this.y + 12 + super.frame * 14, transform, 33, painter);
                        if (mode == 2) {
                            tertiarySprite.drawCell(1, this.x + 12, this.y + 12 + super.frame * 14, transform, 33, painter);
                            return;
                        }
                        tertiarySprite.drawCell(0, this.x + 12, this.y + 12 + super.frame * 14, transform, 33, painter);
                        return;
                    }
                    break;
                case 46:
                case 159:
                    // The primary sprite shows when tick % 3 is 0 or 1, so it blinks off on ticks
                    // 2 and 5, then stays on from tick 6.
                    if (super.frame % 3 <= 1 || super.frame >= 6) {
                        primarySprite.draw(0, this.x, this.y, transform, 33, painter);
                    }
                    if (super.frame >= 2 && super.frame <= 7) {
                        // Secondary frames for ticks 2 to 7 are (tick - 2) / 3, giving 0, 0, 0, 1,
                        // 1, 1, drawn 5 pixels lower.
                        secondarySprite.draw((super.frame - 2) / 3, this.x, this.y + 5, transform, 33, painter);
                        return;
                    }
                    break;
                case 47:
                    for (int i = 0; i < particles.size(); i++) {
                        Particle particle = (Particle) particles.get(i);
                        primarySprite.draw(particle.age / frameDelay % primarySprite.frameCount, particle.x, particle.y, 0, 3, painter);
                    }
                    return;
                case 48:
                case 50:
                    // Primary opening for ticks 0 to 9, showing frames 0 to 4 at two ticks each.
                    if (super.frame < 10) {
                        primarySprite.draw(super.frame / 2, this.x, this.y, transform, 3, painter);
                    }
                    for (int i = 0; i < particles.size(); i++) {
                        Particle particle;
                        // A particle's frame field chooses its sprite: values below 2 use the
                        // secondary, and everything else uses the tertiary.
                        if ((particle = (Particle) particles.get(i)).frame < 2) {
                            secondarySprite.draw(particle.age / 2 % secondarySprite.frameCount, particle.x, particle.y, 0, 3, painter);
                        } else {
                            tertiarySprite.draw(particle.age / 2 % tertiarySprite.frameCount, particle.x, particle.y, 0, 3, painter);
                        }
                    }
                    return;
                case 49:
                    // variant is passed to drawSequence as its sequence selector, at the effect's
                    // own position.
                    drawSequence(painter, primarySprite, this.variant, this.x, this.y);
                    return;
                case 51:
                    // Drawing ends at duration. The primary overlay is optional and shows a frame
                    // picked by MathUtil.randomInt on each call.
                    if (super.frame < duration) {
                        secondarySprite.draw(super.frame % secondarySprite.frameCount, this.x, this.y, transform, 3, painter);
                        if (primarySprite != null) {
                            primarySprite.draw(MathUtil.randomInt(primarySprite.frameCount), this.x, this.y, transform, 3, painter);
                            return;
                        }
                    }
                    break;
                case 54:
                    for (int i = 0; i < particles.size(); i++) {
                        Particle particle = (Particle) particles.get(i);
                        // Modes 1, 3, 10, 11 and 12 draw still frame 3 for every particle. Modes 4
                        // to 7 use row variant, and mode 8 alternates rows 2 and 3 by particle
                        // index. Mode 9 alternates rows variant and variant + 1. Any other mode
                        // loops the whole sheet by age.
                        if (mode != 1 && mode != 3 && mode != 10 && mode != 11 && mode != 12) {
                            if (mode >= 4 && mode <= 7) {
                                primarySprite.drawCell(this.variant * primarySprite.columns + particle.age % primarySprite.columns, particle.x, particle.y, transform, 3, painter);
                            } else if (mode == 8) {
                                primarySprite.drawCell((2 + i % 2) * primarySprite.columns + particle.age % primarySprite.columns, particle.x, particle.y, transform, 3, painter);
                            } else if (mode == 9) {
                                primarySprite.drawCell((this.variant + i % 2) * primarySprite.columns + particle.age % primarySprite.columns, particle.x, particle.y, transform, 3, painter);
                            } else {
                                primarySprite.draw(particle.age % primarySprite.frameCount, particle.x, particle.y, transform, 3, painter);
                            }
                        } else {
                            primarySprite.draw(3, particle.x, particle.y, transform, 3, painter);
                        }
                    }
                    // The extra layer runs only when a secondary sprite exists, advancing one
                    // frame per two ticks of particle age.
                    if (secondarySprite != null) {
                        for (int i = 0; i < extraParticles.size(); i++) {
                            Particle particle = (Particle) extraParticles.get(i);
                            secondarySprite.draw(particle.age / 2 % secondarySprite.frameCount, particle.x, particle.y, transform, 33, painter);
                        }
                        return;
                    }
                    break;
                case 56:
                    // Ticks 0 to 2 draw at the target point with frames 0 to 2. From tick 3 it
                    // draws at x/y counting down: tick 3 shows 2, tick 4 shows 1 and tick 5 shows
                    // 0.
                    if (super.frame < 3) {
                        primarySprite.draw(super.frame, targetX, this.targetY, transform, 33, painter);
                        return;
                    }
                    primarySprite.draw(5 - super.frame, this.x, this.y, transform, 33, painter);
                    return;
                case 59:
                case 107:
                    for (int i = 0; i < particles.size(); i++) {
                        Particle particle = (Particle) particles.get(i);
                        // Each particle keeps its own fixed frame.
                        primarySprite.draw(particle.frame, particle.x, particle.y, 0, 3, painter);
                    }
                    return;
                case 60:
                    for (int i = 0; i < particles.size(); i++) {
                        Particle particle = (Particle) particles.get(i);
                        primarySprite.draw(particle.frame, particle.x, particle.y, 0, 3, painter);
                    }
                    // Mode 2 plays the secondary once through all its frames. Other modes stop it
                    // after tick 5.
                    if (mode == 2) {
                        if (super.frame < secondarySprite.frameCount) {
                            secondarySprite.draw(super.frame / frameDelay % secondarySprite.frameCount, this.x, this.y, transform, 3, painter);
                            return;
                        }
                        break;
                    }
                    if (super.frame < 6) {
                        secondarySprite.draw(super.frame / frameDelay % secondarySprite.frameCount, this.x, this.y, transform, 3, painter);
                        return;
                    }
                    break;
                case 62:
                    for (int i = 0; i < particles.size(); i++) {
                        Particle particle;
                        int frameNo = (particle = (Particle) particles.get(i)).frame;
                        // Over the last few ticks every particle frame shifts by 3. With duration
                        // 20, ticks 17 onward add 3, so frame 0 becomes frame 3.
                        if (super.frame > duration - 4) {
                            frameNo += 3;
                        }
                        primarySprite.draw(frameNo, particle.x, particle.y, transform, 3, painter);
                    }
                    return;
                case 63:
                    drawCycleFrame(painter);
                    return;
                case 64:
                    // Two copies of the same frame, one with transform 0 and one with transform 2,
                    // give a symmetric pair. The frame is not wrapped, so the effect must end
                    // before it runs past the sheet.
                    primarySprite.draw(super.frame / frameDelay, this.x, this.y, 0, 3, painter);
                    primarySprite.draw(super.frame / frameDelay, this.x, this.y, 2, 3, painter);
                    return;
                case 66:
                    {
                        int i = 0;
                        // Cell within a row of three: tick 0 to 1 gives 1, and the middle ticks
                        // give 0. Near the end it is 2 - (duration - tick) / 2. With duration 20,
                        // ticks 17 and 18 give 1, ticks 19 and 20 give 2, and ticks 2 to 16 give
                        // 0. mode picks the row.
                        if (super.frame < 2) {
                            i = 1;
                        } else if (super.frame > duration - 4) {
                            i = 2 - (duration - super.frame) / 2;
                        }
                        primarySprite.drawCell(mode * 3 + i, this.x, this.y, transform, 3, painter);
                        return;
                    }
                case 69:
                case 70:
                    for (int i = 0; i < particles.size(); i++) {
                        Particle particle = (Particle) particles.get(i);
                        // Particles follow the target and contribute only a vertical offset.
                        // target is dereferenced without a null check.
                        primarySprite.draw(particle.frame, target.posX, target.posY + particle.y, transform, 33, painter);
                    }
                    return;
                case 72:
                    // Frame picked by MathUtil.randomUpTo(mode) on every call.
                    primarySprite.draw(MathUtil.randomUpTo(mode), this.x, this.y, transform, 3, painter);
                    return;
                case 73:
                    // Plain line from the effect to the target point in colour 0. Type 74 is the
                    // same line in colour -1.
                    painter.setColor(0);
                    painter.drawLine(this.x, this.y, targetX, this.targetY);
                    return;
                case 74:
                    painter.setColor(-1);
                    painter.drawLine(this.x, this.y, targetX, this.targetY);
                    return;
                case 75:
                case 78:
                    for (int i = 0; i < particles.size(); i++) {
                        Particle particle;
                        // A particle whose frame field is 0 uses the secondary sprite, and any
                        // other value uses the tertiary.
                        if ((particle = (Particle) particles.get(i)).frame == 0) {
                            secondarySprite.draw(particle.age % secondarySprite.frameCount, particle.x, particle.y, 0, 3, painter);
                        } else {
                            tertiarySprite.draw(particle.age % tertiarySprite.frameCount, particle.x, particle.y, 0, 3, painter);
                        }
                    }
                    // The main sprite alternates frames 0 and 1 every two ticks and runs 10 ticks
                    // past duration.
                    if (super.frame < duration + 10) {
                        primarySprite.draw(super.frame / 2 % 2, this.x, this.y, 0, 3, painter);
                        return;
                    }
                    break;
                case 76:
                    for (int i = 0; i < particles.size(); i++) {
                        Particle particle;
                        // Like types 75 and 78, but the primary sprite is used for frame 0
                        // particles and there is no separate main sprite.
                        if ((particle = (Particle) particles.get(i)).frame == 0) {
                            primarySprite.draw(particle.age % primarySprite.frameCount, particle.x, particle.y, 0, 3, painter);
                        } else {
                            secondarySprite.draw(particle.age % secondarySprite.frameCount, particle.x, particle.y, 0, 3, painter);
                        }
                    }
                    return;
                case 79:
                    // blinks on odd frames during the first six frames
                    if (super.frame <= 6 && super.frame % 2 != 0) {
                        break;
                    }
                    // variant selects the still frame shown.
                    primarySprite.draw(this.variant, this.x, this.y, 0, 3, painter);
                    return;
                case 82:
                    // The secondary loop starts 3 frames ahead, and the primary overlay covers
                    // only ticks 0 to 3.
                    secondarySprite.draw((super.frame / frameDelay + 3) % secondarySprite.frameCount, this.x, this.y, transform, 33, painter);
                    if (super.frame < 4) {
                        primarySprite.draw(super.frame / frameDelay % primarySprite.frameCount, this.x, this.y, transform, 33, painter);
                        return;
                    }
                    break;
                case 83:
                    if (super.frame < 6) {
                        // For ticks 0 to 5 the secondary sprite is drawn at the target's vertical
                        // middle (posY minus half its height). Particles stay on the target's x
                        // with their own y offset.
                        secondarySprite.draw(super.frame, target.posX, target.posY - target.height / 2, transform, 3, painter);
                    }
                    for (int i = 0; i < particles.size(); i++) {
                        Particle particle = (Particle) particles.get(i);
                        primarySprite.draw(particle.frame, target.posX, target.posY + particle.y, transform, 33, painter);
                    }
                    return;
                case 84:
                    for (int i = 0; i < particles.size(); i++) {
                        Particle particle = (Particle) particles.get(i);
                        // Each particle's style field is used as its transform.
                        primarySprite.draw(particle.frame, particle.x, particle.y, particle.style, 3, painter);
                    }
                    return;
                case 85:
                    for (int i = 0; i < particles.size(); i++) {
                        LineParticle line;
                        if ((line = (LineParticle) particles.get(i)) != null) {
                            // The kind field chooses how each LineParticle is drawn: below 4 uses
                            // the primary sprite, 4 to 7 the secondary, and 8 or more a coloured
                            // line as in type 30. Coordinates are thousandths of a pixel.
                            if (line.kind < 4) {
                                primarySprite.draw(line.frame % primarySprite.frameCount, line.x / 1000, line.y / 1000, 0, 3, painter);
                            } else if (line.kind < 8) {
                                secondarySprite.draw(line.frame % secondarySprite.frameCount, line.x / 1000, line.y / 1000, 0, 3, painter);
                            } else {
                                int color = 0;
                                if (i / 2 < colors.length) {
                                    color = colors[i / 2];
                                }
                                painter.setColor(color);
                                painter.drawLine(line.x / 1000, line.y / 1000, line.endX / 1000, line.endY / 1000);
                                if (line.thick) {
                                    painter.drawLine(line.x / 1000 + 1, line.y / 1000, line.endX / 1000 + 1, line.endY / 1000);
                                }
                            }
                        }
                    }
                    return;
                case 87:
                    // Fixed frame mode * 3 + 2, so each mode owns a group of three frames and only
                    // the third is shown. Coordinates are in hundredths.
                    primarySprite.draw(mode * 3 + 2, this.x / 100, this.y / 100, transform, 3, painter);
                    return;
                case 88:
                    if (super.frame < animationFrames.length && primarySprite.getImage() != null) {
                        // Copies one frame-sized strip of the sprite image directly. The source x
                        // is the table entry times frameWidth: with frameWidth 16 and entry 3, the
                        // strip starts at x 48. Drawing stops once the tick passes the table.
                        painter.drawRegion(primarySprite.getImage(), animationFrames[super.frame] * primarySprite.frameWidth, 0, primarySprite.frameWidth, primarySprite.frameHeight, 0, this.x, this.y, 33);
                        return;
                    }
                    break;
                case 91:
                case 92:
                    // Frames follow animationFrames and stop at its end.
                    if (super.frame < animationFrames.length) {
                        primarySprite.draw(animationFrames[super.frame], this.x, this.y, transform, 3, painter);
                        return;
                    }
                    break;
                case 93:
                    for (int i = 0; i < particles.size(); i++) {
                        Particle particle = (Particle) particles.get(i);
                        primarySprite.draw(particle.frame, particle.x, particle.y, 0, 3, painter);
                    }
                    return;
                case 96:
                    for (int i = 0; i < particles.size(); i++) {
                        Spark spark = (Spark) particles.get(i);
                        // All sparks share one frame, which cycles through 0 to 2 every three
                        // ticks, regardless of spark age.
                        primarySprite.draw(super.frame / 3 % 3, spark.x, spark.y, 0, 3, painter);
                    }
                    return;
                case 97:
                    // Swaps sprites each tick: the secondary on odd ticks and the primary on even
                    // ticks, both frame 0.
                    if (super.frame % 2 == 1) {
                        secondarySprite.draw(0, this.x, this.y, transform, 33, painter);
                        return;
                    }
                    primarySprite.draw(0, this.x, this.y, transform, 33, painter);
                    return;
                case 98:
                    if (super.frame < 12) {
                        // Opening cells 0 to 3 over ticks 0 to 11. Particles cycle through a fixed
                        // five frames, not the sprite's own count.
                        primarySprite.drawCell(super.frame / 3, this.x, this.y, 0, 33, painter);
                    }
                    for (int i = 0; i < particles.size(); i++) {
                        Particle particle = (Particle) particles.get(i);
                        secondarySprite.draw(particle.age % 5, particle.x, particle.y, 0, 3, painter);
                    }
                    return;
                case 99:
                    if (super.frame < 8) {
                        // For ticks 0 to 7 the secondary cell and the primary frame advance
                        // together every two ticks.
                        secondarySprite.drawCell(super.frame / 2, this.x, this.y, 0, 33, painter);
                        primarySprite.draw(super.frame / 2, this.x, this.y, 0, 33, painter);
                    }
                    for (int i = 0; i < particles.size(); i++) {
                        Particle particle = (Particle) particles.get(i);
                        tertiarySprite.draw(particle.age % 5, particle.x, particle.y, 0, 3, painter);
                    }
                    return;
                case 101:
                    for (int i = 0; i < particles.size(); i++) {
                        Particle particle = (Particle) particles.get(i);
                        // Particle positions are relative to the target, and nothing is drawn
                        // while target is null.
                        if (target != null) {
                            primarySprite.draw(particle.age, target.posX + particle.x, target.posY + particle.y, 0, 3, painter);
                        }
                    }
                    return;
                case 102:
                    // Ticks 0 to 9 play the primary. Ticks 10 to 25 loop secondary frames 0 to 2.
                    // From tick 26 on it alternates frames 3 and 4 every two ticks.
                    if (super.frame < 10) {
                        primarySprite.draw(super.frame / 2 % primarySprite.frameCount, this.x, this.y, 0, 3, painter);
                        return;
                    }
                    if (super.frame < 26) {
                        secondarySprite.draw(super.frame / 2 % 3, this.x, this.y, 0, 3, painter);
                        return;
                    }
                    secondarySprite.draw(3 + super.frame / 2 % 2, this.x, this.y, 0, 3, painter);
                    return;
                case 103:
                    // The lower-bound check also skips negative ticks, which would otherwise index
                    // outside the table.
                    if (super.frame < animationFrames.length && super.frame >= 0) {
                        primarySprite.draw(animationFrames[super.frame], this.x, this.y, transform, 33, painter);
                        return;
                    }
                    break;
                case 104:
                    for (int i = 0; i < particles.size(); i++) {
                        Particle particle = (Particle) particles.get(i);
                        // x is offset from Camera.current.x while y is used as is, so the
                        // particles keep their horizontal place on screen as the camera scrolls.
                        primarySprite.draw(particle.age, Camera.current.x + particle.x, particle.y, 0, 3, painter);
                    }
                    return;
                case 105:
                    for (int i = 0; i < particles.size(); i++) {
                        Particle particle = (Particle) particles.get(i);
                        primarySprite.draw(particle.frame, Camera.current.x + particle.x, particle.y, 0, 3, painter);
                    }
                    return;
                case 106:
                    primarySprite.draw(super.frame / 2 % primarySprite.frameCount, this.x, this.y, 0, 33, painter);
                    return;
                case 108:
                    for (int i = 0; i < particles.size(); i++) {
                        Particle particle;
                        if ((particle = (Particle) particles.get(i)).style != 0) {
                            // mode << 2 selects a block of four cells. Particles with any non-zero
                            // style draw from the secondary sheet.
                            secondarySprite.drawCell(particle.frame + (mode << 2), particle.x, particle.y, 0, 3, painter);
                        } else {
                            primarySprite.drawCell(particle.frame + (mode << 2), particle.x, particle.y, 0, 3, painter);
                        }
                    }
                    return;
                case 109:
                    // Same loop as the first group but with anchor 0.
                    primarySprite.draw(super.frame / frameDelay % primarySprite.frameCount, this.x, this.y, transform, 0, painter);
                    return;
                case 110:
                    for (int i = 0; i < particles.size(); i++) {
                        Particle particle;
                        // Layer 1 particles use the secondary sheet in blocks of three cells (mode
                        // * 3). Others use the primary sheet in blocks of four (mode << 2).
                        if ((particle = (Particle) particles.get(i)).layer == 1) {
                            secondarySprite.drawCell(mode * 3 + particle.frame, particle.x, particle.y, 0, 3, painter);
                        } else {
                            primarySprite.drawCell((mode << 2) + particle.frame, particle.x, particle.y, 0, 3, painter);
                        }
                    }
                    return;
                case 111:
                    // stacked column of segments, each randomly mirrored
                    for (int i = 0; i < 5; i++) {
                        // Segment i sits i frame-heights higher. With frameHeight 10, the five
                        // copies are at y + 5, y - 5, y - 15, y - 25 and y - 35. The transform is
                        // MathUtil.randomInt(2) shifted left once, so an input of 1 becomes
                        // transform 2.
                        primarySprite.draw(0, this.x, this.y - i * primarySprite.frameHeight + 5, MathUtil.randomInt(2) << 1, 33, painter);
                    }
                    tertiarySprite.draw(super.frame / 2 % tertiarySprite.frameCount, this.x, this.y + 9, 0, 33, painter);
                    for (int i = 0; i < particles.size(); i++) {
                        Particle particle = (Particle) particles.get(i);
                        // Particle offsets are relative to the effect's position.
                        secondarySprite.drawCell(particle.frame, this.x + particle.x, this.y + particle.y, transform, 33, painter);
                    }
                    return;
                case 112:
                    primarySprite.drawCell((mode << 2) + this.variant, this.x, this.y, transform, 3, painter);
                    return;
                case 113:
                    // Iterating from the last particle down means particle 0 is drawn last and
                    // ends up on top.
                    for (int i = particles.size() - 1; i >= 0; i--) {
                        Particle particle = (Particle) particles.get(i);
                        // Row = particle frame and column = age/3 wrapped to the row width.
                        // Coordinates are in thousandths of a pixel.
                        secondarySprite.drawCell(particle.frame * secondarySprite.columns + particle.age / 3 % secondarySprite.columns, particle.x / 1000, particle.y / 1000, 0, 33, painter);
                    }
                    // The main sprite plays once, one frame per three ticks, and stops when tick /
                    // 3 reaches its frame count.
                    if (super.frame / 3 < primarySprite.frameCount) {
                        primarySprite.draw(super.frame / 3, this.x, this.y, transform, 33, painter);
                        return;
                    }
                    break;
                case 115:
                    // Secondary frame 0 is a fixed backdrop drawn under the particles.
                    secondarySprite.draw(0, this.x, this.y, 0, 33, painter);
                    for (int i = 0; i < particles.size(); i++) {
                        Particle particle = (Particle) particles.get(i);
                        primarySprite.draw(particle.frame, particle.x, particle.y, 0, 3, painter);
                    }
                    return;
                case 116:
                    for (int i = 0; i < particles.size(); i++) {
                        Particle particle = (Particle) particles.get(i);
                        primarySprite.draw(particle.age % primarySprite.frameCount, particle.x, particle.y, 0, 3, painter);
                    }
                    return;
                case 117:
                    // Shows frame 0 except on the last two ticks. With duration 20, tick 19 shows
                    // frame 1 and tick 20 shows frame 0 again.
                    if (super.frame > duration - 2 && super.frame <= duration) {
                        primarySprite.draw(duration - super.frame, this.x, this.y, 0, 3, painter);
                        return;
                    }
                    primarySprite.draw(0, this.x, this.y, 0, 3, painter);
                    return;
                case 119:
                    for (int i = 0; i < particles.size(); i++) {
                        Particle particle;
                        // Each particle steps through animationFrames by its own age and
                        // disappears once its age reaches the table length.
                        if ((particle = (Particle) particles.get(i)).age < animationFrames.length) {
                            primarySprite.drawCell(animationFrames[particle.age], particle.x, particle.y, 0, 3, painter);
                        }
                    }
                    return;
                case 120:
                    if (super.frame < 10) {
                        primarySprite.draw(super.frame / 2, this.x, this.y, transform, 3, painter);
                    }
                    for (int i = 0; i < particles.size(); i++) {
                        Particle particle;
                        if ((particle = (Particle) particles.get(i)).frame < 2) {
                            // Particles with frame below 2 use the secondary sheet, others the
                            // tertiary. Within that sheet, the particle's row field picks the row
                            // and age/2 cycles the column.
                            secondarySprite.drawCell(particle.row * secondarySprite.columns + particle.age / 2 % secondarySprite.columns, particle.x, particle.y, 0, 3, painter);
                        } else {
                            tertiarySprite.drawCell(particle.row * tertiarySprite.columns + particle.age / 2 % tertiarySprite.columns, particle.x, particle.y, 0, 3, painter);
                        }
                    }
                    return;
                case 121:
                    // full-screen colour flash, flickering after frame 10
                    this.variant = super.frame / 2;
                    if (this.variant >= animationFrames.length) {
                        this.variant = animationFrames.length - 1;
                    }
                    // From tick 10 on, odd ticks skip the fill, producing the flicker.
                    if (super.frame >= 10 && super.frame % 2 != 0) {
                        break;
                    }
                    painter.setColor(animationFrames[this.variant]);
                    // Covers a Display-sized rectangle starting at the camera position, in the
                    // colour taken from animationFrames.
                    painter.fillRect(Camera.current.x, Camera.current.y, Display.width, Display.height);
                    return;
                case 122:
                    primarySprite.drawCell(super.frame / frameDelay, this.x, this.y, transform, 3, painter);
                    return;
                case 123:
                    primarySprite.drawCell(mode * primarySprite.columns + super.frame / frameDelay, this.x, this.y, transform, 3, painter);
                    return;
                case 124:
                    // A table entry of 5 is drawn as two 30×21 pieces taken from the image at
                    // source x 0 and 19, placed 15 pixels left and right of x. Any other entry is
                    // a normal cell.
                    if (animationFrames[super.frame] == 5) {
                        if (primarySprite.getImage() != null) {
                            painter.drawRegion(primarySprite.getImage(), 0, 0, 30, 21, 0, this.x - 15, this.y, 3);
                            painter.drawRegion(primarySprite.getImage(), 19, 0, 30, 21, 0, this.x + 15, this.y, 3);
                            return;
                        }
                        break;
                    }
                    primarySprite.drawCell(animationFrames[super.frame], this.x, this.y, 0, 3, painter);
                    return;
                case 125:
                    {
                        int i = this.x;
                        // shakes sideways during the opening and a later window
                        if (super.frame < 3 || super.frame > 10 && super.frame < 14) {
                            // The offset comes from MathUtil.randomSigned(3) and applies on ticks
                            // 0 to 2 and 11 to 13.
                            i += MathUtil.randomSigned(3);
                        }
                        primarySprite.drawCell(animationFrames[super.frame], i, this.y, 0, 33, painter);
                        return;
                    }
                case 126:
                    // States 0 and 3 show frame mode * 2, and every other state shows mode * 2 +
                    // 1, so each mode owns a pair of frames. Coordinates are in hundredths.
                    if (state != 0 && state != 3) {
                        primarySprite.draw((mode << 1) + 1, this.x / 100, this.y / 100, transform, 3, painter);
                    } else {
                        primarySprite.draw(mode << 1, this.x / 100, this.y / 100, transform, 3, painter);
                    }
                    if (this.variant == 1) {
                        // When variant is 1, the secondary frame is 1 / 2 % count, which is always
                        // frame 0, drawn at the origin.
                        secondarySprite.draw(this.variant / 2 % secondarySprite.frameCount, originX, originY, transform, 3, painter);
                    }
                    for (int i = 0; i < particles.size(); i++) {
                        Spark spark;
                        // A spark of kind 0 animates with age on the secondary sheet, and kind 1
                        // shows a still tertiary frame. Other kinds are not drawn.
                        if ((spark = (Spark) particles.get(i)).kind == 0) {
                            secondarySprite.draw(spark.age / 2 % secondarySprite.frameCount, spark.x, spark.y, transform, 3, painter);
                        }
                        if (spark.kind == 1) {
                            tertiarySprite.draw(0, spark.x, spark.y, transform, 3, painter);
                        }
                    }
                    return;
                case 127:
                    {
                        int drawY = this.y;
                        // The lift is subtracted, so positive table values raise the sprite.
                        if (super.frame < yOffsets.length) {
                            drawY -= yOffsets[super.frame];
                        }
                        // When the last decimal digit of mode is above 3, two cells alternate
                        // every three ticks; mode 14 qualifies and mode 13 does not. Otherwise the
                        // even cell variant * 2 stays still.
                        if (mode % 10 > 3) {
                            primarySprite.drawCell((this.variant << 1) + super.frame / 3 % 2, this.x, drawY, 0, 3, painter);
                            return;
                        }
                        primarySprite.drawCell(this.variant << 1, this.x, drawY, 0, 3, painter);
                        return;
                    }
                case 128:
                    // Fixed frame mode * 2 at hundredths coordinates.
                    primarySprite.draw(mode << 1, this.x / 100, this.y / 100, transform, 3, painter);
                    return;
                case 130:
                    if (target != null) {
                        for (int i = 0; i < particles.size(); i++) {
                            Particle particle = (Particle) particles.get(i);
                            primarySprite.drawCell(particle.frame, target.posX + particle.x, target.posY + particle.y, 0, 33, painter);
                        }
                        return;
                    }
                    break;
                case 131:
                    if (target != null) {
                        // Cells from 3 upward cycle every two ticks with the column count as the
                        // wrap, 4 pixels below the target.
                        primarySprite.drawCell(3 + super.frame / 2 % primarySprite.columns, target.posX, target.posY + 4, 0, 33, painter);
                        return;
                    }
                    break;
                case 132:
                    // Mode 1 picks one of the first few cells of row 1 with MathUtil.randomInt(3).
                    // Other modes count down 3 - tick, so tick 0 shows column 3 and tick 3 shows
                    // column 0.
                    if (mode == 1) {
                        primarySprite.drawCell(mode * primarySprite.columns + MathUtil.randomInt(3), this.x, this.y, 0, 3, painter);
                        return;
                    }
                    primarySprite.drawCell(mode * primarySprite.columns + (3 - super.frame), this.x, this.y, 0, 3, painter);
                    return;
                case 133:
                    {
                        int i = 1;
                        // Frame 0 at both ends and frame 1 in the middle. With duration 10, ticks
                        // 0, 1, 8, 9 and 10 show 0, and ticks 2 to 7 show 1.
                        if (super.frame < 2 || super.frame > duration - 3) {
                            i = 0;
                        }
                        primarySprite.draw(i, this.x, this.y, 0, 3, painter);
                        return;
                    }
                case 134:
                    // Same window as type 133. In the middle window a secondary cell from row
                    // mode, picked with MathUtil.randomInt(3), is also drawn 38 pixels left and 40
                    // up, with anchor 0.
                    if (super.frame >= 2 && super.frame <= duration - 3) {
                        primarySprite.draw(1, this.x, this.y, 0, 3, painter);
                        secondarySprite.drawCell(mode * secondarySprite.columns + MathUtil.randomInt(3), this.x - 38, this.y - 40, 0, 0, painter);
                        return;
                    }
                    primarySprite.draw(0, this.x, this.y, 0, 3, painter);
                    return;
                case 136:
                    if (super.frame < frameGroups.length) {
                        // Draws every cell listed for this tick on top of each other at the same
                        // point.
                        for (int i = 0; i < frameGroups[super.frame].length; i++) {
                            primarySprite.drawCell(frameGroups[super.frame][i], this.x, this.y, 0, 3, painter);
                        }
                        return;
                    }
                    break;
                case 137:
                    for (int i = 0; i < particles.size(); i++) {
                        Particle particle = (Particle) particles.get(i);
                        // Animation steps every four ticks of particle age.
                        primarySprite.draw(particle.age / 4 % primarySprite.frameCount, particle.x, particle.y, transform, 33, painter);
                    }
                    return;
                case 138:
                    for (int i = 0; i < particles.size(); i++) {
                        Particle particle = (Particle) particles.get(i);
                        // The particle frame field picks a block of four cells, and age cycles
                        // within it.
                        primarySprite.drawCell((particle.frame << 2) + particle.age % 4, particle.x, particle.y, transform, 3, painter);
                    }
                    return;
                case 139:
                    // The table is indexed by the tick with no length check, so it must have an
                    // entry for every tick the effect lives. Negative entries draw nothing.
                    if (animationFrames[super.frame] >= 0) {
                        primarySprite.drawCell(animationFrames[super.frame], this.x, this.y, 0, 33, painter);
                        return;
                    }
                    break;
                case 140:
                case 167:
                    {
                        // start the pass at a random particle so overlap order varies
                        int start = MathUtil.randomInt(2);
                        for (int i = 0; i < particles.size(); i++) {
                            int index;
                            if ((index = i + start) >= particles.size()) {
                                index = 0;
                            }
                            Particle particle;
                            // Both branches overwrite variant: cell 3 on the last ticks (tick >
                            // duration - 2), otherwise MathUtil.randomInt(3). Frame 1 particles
                            // are drawn only by type 140.
                            if ((particle = (Particle) particles.get(index)).frame == 1) {
                                if (super.frame > duration - 2) {
                                    this.variant = 3;
                                } else {
                                    this.variant = MathUtil.randomInt(3);
                                }
                                if (effectType == 140) {
                                    primarySprite.drawCell(this.variant, particle.x, particle.y, 0, 33, painter);
                                }
                            } else {
                                if (super.frame > duration - 2) {
                                    this.variant = 3;
                                } else {
                                    this.variant = MathUtil.randomInt(3);
                                }
                                int dx = 0;
                                int dy = 0;
                                // Type 167 shifts the other particles 10 pixels down and 10 pixels
                                // sideways, right for transform 0 and left for transform 2.
                                if (effectType == 167) {
                                    if (transform == 0) {
                                        dx = 10;
                                    } else if (transform == 2) {
                                        dx = -10;
                                    }
                                    dy = 10;
                                }
                                secondarySprite.drawCell(this.variant, particle.x + dx, particle.y + dy, 0, 33, painter);
                            }
                        }
                        return;
                    }
                case 141:
                    // The step tick/frameDelay is wrapped to 4. Steps 2 and 3 use drawCell and
                    // steps 0 and 1 use drawAlternate.
                    if (super.frame / frameDelay % 4 > 1) {
                        primarySprite.drawCell(super.frame / frameDelay % 4, this.x, this.y, transform, 33, painter);
                        return;
                    }
                    primarySprite.drawAlternate(super.frame / frameDelay % 4, this.x, this.y, transform, 33, painter);
                    return;
                case 142:
                    if (super.frame < animationFrames.length && primarySprite.getImage() != null) {
                        // A table entry of 4 copies only the lower half of the frame: with
                        // frameHeight 21, the source y is 11 and the height is 10.
                        if (animationFrames[super.frame] == 4) {
                            painter.drawRegion(primarySprite.getImage(), animationFrames[super.frame] * primarySprite.frameWidth, primarySprite.frameHeight - primarySprite.frameHeight / 2, primarySprite.frameWidth, primarySprite.frameHeight / 2, 0, this.x, this.y, 33);
                            return;
                        }
                        painter.drawRegion(primarySprite.getImage(), animationFrames[super.frame] * primarySprite.frameWidth, 0, primarySprite.frameWidth, primarySprite.frameHeight, 0, this.x, this.y, 33);
                        return;
                    }
                    break;
                case 146:
                    for (int i = 0; i < particles.size(); i++) {
                        Particle particle = (Particle) particles.get(i);
                        // Cells 3 to 5 cycle with particle age. Coordinates are thousandths of a
                        // pixel.
                        primarySprite.draw(3 + particle.age % 3, particle.x / 1000, particle.y / 1000, transform, 3, painter);
                    }
                    return;
                case 147:
                    drawSwarm(painter);
                    return;
                case 148:
                    primarySprite.drawCell(0, this.x, this.y, 0, 3, painter);
                    return;
                case 149:
                    primarySprite.drawCell(super.frame / frameDelay % primarySprite.frameCount, this.x, this.y, transform, 33, painter);
                    return;
                case 151:
                    // Row mode, column tick/frameDelay wrapped to the row width.
                    primarySprite.drawCell(mode * primarySprite.columns + super.frame / frameDelay % primarySprite.columns, this.x, this.y, transform, 3, painter);
                    return;
                case 152:
                    // The tick wraps around the table, so the pattern repeats for as long as the
                    // effect lives. Negative entries give blank ticks.
                    if (animationFrames[super.frame % animationFrames.length] >= 0) {
                        primarySprite.draw(animationFrames[super.frame % animationFrames.length], this.x, this.y, transform, 33, painter);
                        return;
                    }
                    break;
                case 153:
                    primarySprite.draw(this.variant, this.x, this.y, 0, 33, painter);
                    // Secondary overlay 4 pixels up with a frame from MathUtil.randomInt(4). Each
                    // particle is drawn only when MathUtil.randomInt(2) returns 0, and its cell is
                    // picked within a block of four selected by its frame field.
                    secondarySprite.draw(MathUtil.randomInt(4), this.x, this.y - 4, 0, 33, painter);
                    for (int i = 0; i < particles.size(); i++) {
                        Particle particle = (Particle) particles.get(i);
                        if (MathUtil.randomInt(2) == 0) {
                            tertiarySprite.drawCell(MathUtil.randomInt(4) + (particle.frame << 2), particle.x, particle.y, transform, 3, painter);
                        }
                    }
                    return;
                case 154:
                    // closed polyline through all particles
                    painter.setColor(colors[super.frame % colors.length]);
                    for (int i = 0; i < particles.size(); i++) {
                        Particle particle = (Particle) particles.get(i);
                        Object o = null;
                        Particle next;
                        if (i < particles.size() - 1) {
                            next = (Particle) particles.get(i + 1);
                        } else {
                            next = (Particle) particles.get(0);
                        }
                        painter.drawLine(particle.x, particle.y, next.x, next.y);
                    }
                    return;
                case 155:
                    painter.setColor(colors[super.frame % colors.length]);
                    for (int i = 0; i < particles.size(); i++) {
                        Particle particle = (Particle) particles.get(i);
                        // The cell adds age % 9 to the tick wrapped to frameCount.
                        primarySprite.drawCell(particle.age % 9 + super.frame % primarySprite.frameCount, particle.x, particle.y, 0, 3, painter);
                    }
                    return;
                case 156:
                    // The frame comes from FrameClock.tick, and originY is added to y as an offset
                    // here, not used as a position.
                    primarySprite.draw(FrameClock.tick, this.x, this.y + originY, transform, 33, painter);
                    return;
                case 157:
                    // Ticks 0 to 9 cycle cells 0 to 2 every two ticks. From tick 10 the cells run
                    // 3, 3, 4, 4 and onwards without wrapping.
                    if (super.frame >= 10) {
                        primarySprite.drawCell(3 + (super.frame - 10) / 2, this.x, this.y, transform, 33, painter);
                        return;
                    }
                    primarySprite.drawCell(super.frame / 2 % 3, this.x, this.y, transform, 33, painter);
                    return;
                case 158:
                    if (super.frame < 35) {
                        // The backdrop and the side overlay are placed relative to the origin,
                        // shifted by facing times 3 and 13. The overlay drifts up one pixel every
                        // eight ticks and stops at tick 30, and the backdrop stops at tick 35.
                        secondarySprite.draw(0, originX - facing * 3, originY + 12, transform, 33, painter);
                    }
                    primarySprite.draw(super.frame / 3 % primarySprite.frameCount, this.x, this.y + 5, transform, 33, painter);
                    if (super.frame < 30) {
                        extraSprite.draw(MathUtil.randomInt(4), originX - facing * 13, originY + 6 - super.frame / 8, transform, 3, painter);
                    }
                    for (int i = 0; i < particles.size(); i++) {
                        Particle particle = (Particle) particles.get(i);
                        if (MathUtil.randomInt(2) == 0) {
                            tertiarySprite.drawCell(MathUtil.randomInt(4) + (particle.frame << 2), particle.x, particle.y, transform, 3, painter);
                        }
                    }
                    return;
                case 160:
                    for (int i = 0; i < particles.size(); i++) {
                        Particle particle;
                        // Hidden particles are skipped. style acts as the transform and mode picks
                        // the row.
                        if (!(particle = (Particle) particles.get(i)).hidden) {
                            primarySprite.drawCell(mode * primarySprite.columns + particle.frame, particle.x, particle.y, particle.style, 3, painter);
                        }
                    }
                    return;
                case 161:
                    // Three phases. Up to tick 20 - frameOffset the still cell variant is shown.
                    // Then for groupLength ticks the cells come from frameGroups[groupIndex].
                    // After that the main sprite is gone. With offset 5 and length 4, ticks 15 to
                    // 18 play entries 0 to 3.
                    if (super.frame < 20 - frameOffset) {
                        primarySprite.drawCell(mode * primarySprite.columns + this.variant, this.x, this.y, 0, 3, painter);
                    } else if (super.frame < 20 + groupLength - frameOffset) {
                        secondarySprite.drawCell(mode * secondarySprite.columns + frameGroups[groupIndex][super.frame - (20 - frameOffset)], this.x, this.y, 0, 3, painter);
                    }
                    for (int i = 0; i < particles.size(); i++) {
                        Particle particle = (Particle) particles.get(i);
                        // Particle coordinates here are hundredths of a pixel.
                        primarySprite.drawCell(mode * primarySprite.columns + particle.frame, particle.x / 100, particle.y / 100, 0, 3, painter);
                    }
                    return;
                case 162:
                    if (super.frame > 115 && super.frame < 165) {
                        // A looping frame at hundredths coordinates, shown only between ticks 116
                        // and 164.
                        primarySprite.draw(super.frame / 3 % primarySprite.columns, this.x / 100, this.y / 100, transform, 3, painter);
                    }
                    // the second image grows downwards from frame 20 to a height of 90
                    if (super.frame >= 20 && super.frame < 25) {
                        if (secondarySprite.getImage() != null) {
                            // Heights on ticks 20 to 24 are 30, 45, 60, 75 and 90.
                            painter.drawRegion(secondarySprite.getImage(), 0, 0, secondarySprite.frameWidth, 30 + (super.frame - 20) * 15, 0, originX, originY, 33);
                        }
                    } else if (super.frame >= 25) {
                        painter.drawRegion(secondarySprite.getImage(), 0, 0, secondarySprite.frameWidth, 90, 0, originX, originY, 33);
                    }
                    // The tertiary frame wraps by columns, not by frameCount.
                    tertiarySprite.draw(super.frame / 3 % tertiarySprite.columns, originX, originY + 5, transform, 33, painter);
                    if (super.frame < 60) {
                        // Until tick 60 an extra sprite jitters sideways by
                        // MathUtil.randomSigned(2).
                        extraSprite.draw(0, this.x + MathUtil.randomSigned(2), this.y, transform, 3, painter);
                        return;
                    }
                    break;
                case 163:
                    primarySprite.draw(super.frame / 3 % primarySprite.columns, originX, originY - 6, transform, 33, painter);
                    return;
                case 164:
                    return;
                case 165:
                    // Uses currentFrame, not the tick, and draws at the owner's vertical middle.
                    primarySprite.draw(super.currentFrame, owner.posX, owner.posY - owner.height / 2, 0, 3, painter);
                    return;
                case 166:
                    return;
                case 168:
                    if (super.frame < 10) {
                        primarySprite.draw(super.frame / 2, this.x, this.y, transform, 3, painter);
                    }
                    for (int i = 0; i < particles.size(); i++) {
                        Particle particle;
                        if ((particle = (Particle) particles.get(i)).frame < 2) {
                            secondarySprite.drawCell(particle.row * secondarySprite.columns + particle.age / 2 % secondarySprite.columns, particle.x, particle.y, 0, 3, painter);
                        } else {
                            tertiarySprite.drawCell(particle.row * tertiarySprite.columns + particle.age / 2 % tertiarySprite.columns, particle.x, particle.y, 0, 3, painter);
                        }
                    }
                    return;
                case 169:
                    if (super.frame < 10) {
                        primarySprite.draw(super.frame / 2, this.x, this.y, transform, 3, painter);
                        return;
                    }
                    break;
                case 172:
                    primarySprite.drawCell(super.frame / 3, this.x, this.y, 0, 33, painter);
                    return;
                case 173:
                    primarySprite.draw(super.frame / 2, this.x, this.y, transform, 3, painter);
                    return;
                case 174:
                    // Follows the owner's position, not the effect's own.
                    primarySprite.draw(super.frame / 2 % primarySprite.frameCount, owner.posX, owner.posY, 0, 33, painter);
                    return;
                case 175:
                    // The extra sprite is drawn 83 pixels below with a transform of 0 or 2 from
                    // MathUtil.randomInt(2), and the tertiary uses anchor 17.
                    extraSprite.draw(super.frame / 2 % extraSprite.frameCount, this.x, this.y + 73 + 10, MathUtil.randomInt(2) << 1, 33, painter);
                    tertiarySprite.draw(0, this.x, this.y, MathUtil.randomInt(2) << 1, 17, painter);
                    if (super.frame % 2 == 0) {
                        secondarySprite.draw(0, this.x, this.y + 12, transform, 3, painter);
                    }
                    primarySprite.draw(3, this.x, this.y, transform, 3, painter);
                    return;
                case 176:
                    // The frame is the raw tick, so the sprite needs a frame for every tick of the
                    // effect.
                    primarySprite.draw(super.frame, this.x, this.y, transform, 3, painter);
                    return;
                default:
                    return;
            }
        } catch (Exception e) {
            new StringBuffer("loi End typeeff=").append(effectType).toString();
            e.printStackTrace();
        }
    }

    /**
     * Swarm drawing for type 147. Every cell used here is offset by 6 into the primary sheet. When
     * variant is 1, each particle also gets a secondary cell picked with MathUtil.randomInt, drawn
     * underneath it, provided that sprite and its frames exist.
     */
    private void drawSwarm(Painter painter) {
        if (variant == 1) {
            for (int i = 0; i < particles.size(); i++) {
                Particle particle = (Particle) particles.get(i);
                if (secondarySprite != null && secondarySprite.frames != null) {
                    secondarySprite.drawCell(MathUtil.randomInt(secondarySprite.columns), particle.x, particle.y, 0, 3, painter);
                }
                primarySprite.drawCell(6 + particle.frame, particle.x, particle.y, 0, 3, painter);
            }
        } else {
            for (int i = 0; i < particles.size(); i++) {
                Particle particle = (Particle) particles.get(i);
                primarySprite.drawCell(6 + particle.frame, particle.x, particle.y, 0, 3, painter);
            }
        }
        // While the tick is below duration, the main cell comes from frameSequence indexed by the
        // tick, so frameSequence needs at least duration entries.
        if (super.frame < duration) {
            primarySprite.drawCell(6 + frameSequence[super.frame], this.x, y, transform, 3, painter);
        }
    }

    /**
     * Type 63 routine. It uses the same three-cell timing as type 66 (cell 1 on ticks 0 to 1, 0 in
     * the middle, rising to 2 over the last ticks), but the row comes from variant, not mode.
     */
    private void drawCycleFrame(Painter painter) {
        int i = 0;
        if (super.frame < 2) {
            i = 1;
        } else if (super.frame > duration - 4) {
            i = 2 - (duration - super.frame) / 2;
        }
        primarySprite.drawCell(variant * 3 + i, this.x, y, transform, 3, painter);
    }

    /**
     * Draws the types that need a screen shift, adding offsetX/offsetY to every position. Other
     * types do nothing here, and draw's exception handling does not apply.
     */
    public final void drawWithOffset(Painter painter, int offsetX, int offsetY) {
        switch (effectType) {
            case 95:
                for (int i = 0; i < particles.size(); i++) {
                    Particle particle = (Particle) particles.get(i);
                    painter.setColor(-1767416);
                    // Each particle becomes a one-pixel-wide vertical bar whose height is its
                    // style field.
                    painter.fillRect(particle.x + offsetX, particle.y + offsetY, 1, particle.style);
                }
                return;
            case 100:
                primarySprite.draw(super.frame / frameDelay % primarySprite.frameCount, this.x + offsetX, y + offsetY, transform, 3, painter);
                return;
            case 144:
            case 145:
                for (int i = 0; i < particles.size(); i++) {
                    LineParticle line;
                    if ((line = (LineParticle) particles.get(i)) != null) {
                        int color = 0;
                        if (i / 2 < colors.length) {
                            color = colors[i / 2];
                        }
                        painter.setColor(color);
                        // Same pairing of colours as type 30. The offset is added after the
                        // thousandths division, so offsetX and offsetY are whole pixels.
                        painter.drawLine(offsetX + line.x / 1000, offsetY + line.y / 1000, offsetX + line.endX / 1000, offsetY + line.endY / 1000);
                        if (line.thick) {
                            painter.drawLine(offsetX + line.x / 1000 + 1, offsetY + line.y / 1000, offsetX + line.endX / 1000 + 1, offsetY + line.endY / 1000);
                        }
                    }
                }
                break;
            default:
                break;
        }
    }
}
