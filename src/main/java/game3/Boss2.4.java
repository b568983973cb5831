/*
 * Draws one visual effect per call, with the integer effectType choosing what to draw and the
 * frame counter, positions and sprite sheets the object carries deciding which cells go where.
 * render handles most effect types through one large switch, renderShifted draws a few more types
 * at a caller-supplied offset, and renderFade and renderParticles hold two longer branches of
 * render. The private fields are written elsewhere but read here, so each effect type expects its
 * own fields set up first: the particles list filled with the right element class, frameSequence,
 * table, offsets or palette sized for the frames it will reach, and target or anchor present.
 * Several branches also write pose while drawing. render catches any exception and prints its
 * stack trace, so a missing sheet or out-of-range index skips that effect's drawing for the call
 * instead of escaping to the caller.
 */
package game3;

public final class Boss2 extends Actor3 {
    /**
     * Mode byte that several branches use to pick a row of cells or a drawing variant. Cases 87,
     * 108, 110, 112, 123, 128, 151 and 160 multiply it into the cell index, case 27 uses it as the
     * highest cell, and cases 6, 25, 40, 54 and 60 branch on particular values.
     */
    private byte mode = 0;
    /**
     * Children drawn by the particle-style effects. Depending on effectType its elements are
     * Particle, Bullet or LargeSprite, and each case casts to the class it expects, so a mismatch
     * throws ClassCastException and render's handler drops the rest of that draw.
     */
    private ObjectList particles = new ObjectList();
    /**
     * Second child list, read only by case 54, which draws its entries with the tiles sheet after
     * the main particles whenever tiles is set.
     */
    private ObjectList extras = new ObjectList();
    /**
     * Frame delay. Cases 13 and 23 add it to the animation cell, case 20 passes it in the flags
     * argument, and case 161 subtracts it from the 20-frame lead-in.
     */
    private int delay = 0;
    /**
     * Row of table that case 161 reads its cell indices from.
     */
    private int timer = 0;
    /**
     * Number of table cells that case 161 plays after its lead-in.
     */
    private int count;
    /**
     * Actor some effects are drawn relative to (cases 69, 70, 83, 101, 130, 131), using its x, y
     * and, in case 83, its height.
     */
    private Actor target;
    /**
     * While true, case 22 also draws the main sprite on top of its particles. Once false, only the
     * particles remain.
     */
    private boolean active = true;
    /**
     * Per-frame lookup indexed by frame or by a particle's tick. Most cases read it as cell
     * numbers, case 121 reads it as colors, and cases 139 and 152 treat a negative entry as a
     * frame that draws nothing.
     */
    private int[] frameSequence;
    /**
     * Two-level cell table. Case 136 uses the outer index as the frame and draws every inner cell
     * layered at one point, and case 161 reads row timer column by column.
     */
    private int[][] table;
    private long startTime;
    /**
     * Per-frame vertical lift for case 127. Entry frame is subtracted from y while frame is within
     * the array, and later frames draw at y unchanged.
     */
    private int[] offsets;
    /**
     * Colors for line-drawn effects. Cases 30, 85, 144 and 145 index it by segment pair, and cases
     * 154 and 155 cycle it with frame.
     */
    private int[] palette;

    /**
     * Draws the current frame of this effect to g. Each case reads frame, frameDiv, lifeFrames,
     * positions and the sprites, tiles, effects and overlays sheets in its own way. A case that
     * hits break or has no matching label draws nothing more, because nothing follows the switch.
     */
    public final void render(Graphics2 g) {
        // The whole dispatch is wrapped so that a null sheet, an empty frameCount used with %, an
        // out-of-range sequence index or a bad cast only skips this effect's drawing for the
        // current call.
        try {
            // Effect types without a label, such as 15 or 94, reach default and draw nothing here.
            // Some of them, such as 95 and 100, are handled by renderShifted instead.
            switch (this.effectType) {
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
                    // Plain looping animation shared by many types: the cell advances once every
                    // frameDiv frames and wraps at frameCount. For example, with frameDiv 2 and
                    // frameCount 4, frame 9 gives 9/2 = 4 and 4 % 4 = 0, back to the first cell.
                    this.sprites.paint(this.frame / this.frameDiv % this.sprites.frameCount, this.x, this.y, this.flags, 3, g);
                    return;
                case 2:
                    // For the first four frames a lead-in cell frame/2 (so 0 or 1) is drawn 5 px
                    // above the point. The tiles sheet is then drawn with the raw frame as its
                    // cell and a different anchor value.
                    if (this.frame < 4) {
                        this.sprites.paint(this.frame / 2, this.x, this.y - 5, 0, 3, g);
                    }

                    this.tiles.paint(this.frame, this.x, this.y, 0, 33, g);
                    return;
                case 6:
                    // In mode 3 the particles are drawn before the body so that the body sprite
                    // covers them. Positions are divided by 100 before drawing.
                    if (this.mode == 3) {
                        for (int i = 0; i < this.particles.size(); ++i) {
                            Particle particle = (Particle) this.particles.get(i);
                            // Row-then-column cell index: variant picks the row and tick the
                            // column within it. For example, with variant 2, 4 columns and tick 6,
                            // the cell is 2*4 + 6%4 = 10.
                            this.effects.paintCell(super.variant * this.sprites.columns + particle.tick % this.sprites.columns,
                                    particle.x / 100, particle.y / 100, 0, 3, g);
                        }
                    }

                    // The body uses the same row scheme as the particles, with frame/frameDiv as
                    // the column that wraps at columns.
                    this.sprites.paintCell(super.variant * this.sprites.columns + this.frame / this.frameDiv % this.sprites.columns,
                            this.x / 100, this.y / 100, this.flags, 3, g);
                    if (this.tiles != null) {
                        // A random tiles cell on every draw gives a flickering overlay. It is
                        // skipped when tiles is null, and then the case breaks out.
                        this.tiles.paint(GameState3.rand(this.tiles.frameCount), this.x / 100, this.y / 100, this.flags, 3, g);
                        return;
                    }
                    break;
                case 7:
                    for (int i = 0; i < this.particles.size(); ++i) {
                        Bullet bullet = (Bullet) this.particles.get(i);
                        // particles holds Bullet objects here. Each bullet is drawn by drawFrame
                        // with its own kind as the frame at its own coordinates.
                        drawFrame(g, this.sprites, bullet.kind, bullet.x, bullet.y);
                    }
                    return;
                case 9:
                case 45:
                case 52:
                case 58:
                case 65:
                case 68:
                case 170:
                    this.sprites.paint(this.frame / this.frameDiv % this.sprites.frameCount, this.x, this.y, this.flags, 33, g);
                    return;
                case 11:
                    for (int i = 0; i < this.particles.size(); ++i) {
                        Particle particle = (Particle) this.particles.get(i);
                        // Each particle carries its own sprite sheet, so the cell wraps at that
                        // particle's frameCount while the frameDiv pacing still comes from this
                        // effect.
                        particle.sprite.paint(particle.tick / this.frameDiv % particle.sprite.frameCount, particle.x, particle.y, 0, 3, g);
                    }
                    return;
                case 13:
                    // The particle trail is drawn only when a tiles sheet is set. Each particle's
                    // tick picks its cell.
                    if (this.tiles != null) {
                        for (int i = 0; i < this.particles.size(); ++i) {
                            Particle particle = (Particle) this.particles.get(i);
                            this.tiles.paint(particle.tick % this.tiles.frameCount, particle.x, particle.y, this.flags, 3, g);
                        }
                    }

                    // The body is shown up to and including lifeFrames, with delay shifting the
                    // starting cell. For example, frame 4, frameDiv 2, delay 1 and frameCount 3
                    // give (2+1)%3 = 0.
                    if (this.frame <= this.lifeFrames) {
                        this.sprites.paint((this.frame / this.frameDiv + this.delay)
                                % this.sprites.frameCount, this.x, this.y, this.flags, 3, g);
                        if (this.effects != null) {
                            // The effects overlay steps by the raw frame, not frame/frameDiv, so
                            // it animates faster than the body when frameDiv is above 1.
                            this.effects.paint(this.frame % this.effects.frameCount, this.x, this.y, this.flags, 3, g);
                            return;
                        }
                    }
                    break;
                case 14:
                    // Only the first four frames are drawn. After that the case breaks and shows
                    // nothing.
                    if (this.frame < 4) {
                        this.sprites.paint(this.frame / this.frameDiv, this.x, this.y, 0, 33, g);
                        return;
                    }
                    break;
                case 16:
                    // The column comes from GameState3.frameOf applied to mode, added to the
                    // variant row.
                    this.sprites.paintCell(super.variant * this.sprites.columns + GameState3.frameOf(this.mode),
                            this.x, this.y, this.flags, 3, g);
                    return;
                case 17: {
                    int frame = this.frame;
                    // Ramp up then down. Before lifeFrames the cell is frame capped at 2. From
                    // lifeFrames on it steps back one cell every 3 frames: with lifeFrames 10,
                    // frames 5 and 10 give 2, frame 13 gives 1 and frame 16 gives 0.
                    if (this.frame >= this.lifeFrames) {
                        frame = 2 - (this.frame - this.lifeFrames) / 3;
                    } else if (frame > 2) {
                        frame = 2;
                    }

                    this.sprites.paint(frame, this.x, this.y, 0, 3, g);
                    return;
                }
                case 19:
                    // The sprite flash covers only the first six frames, while the tiles layer
                    // starts from frame 2, so both overlap during frames 2 to 5.
                    if (this.frame < 6) {
                        this.sprites.paint(this.frame / this.frameDiv % this.sprites.frameCount, this.x, this.y, this.flags, 3, g);
                    }

                    if (this.frame > 1) {
                        this.tiles.paint((this.frame - 2 / this.frameDiv) % this.tiles.frameCount, this.x, this.y, this.flags, 3, g);
                        return;
                    }
                    break;
                case 20:
                    // delay is passed in the flags slot here instead of flags, so this type's
                    // drawing variant is set through delay.
                    this.sprites.paint(this.frame / this.frameDiv % this.sprites.frameCount, this.x, this.y, this.delay, 3, g);
                    return;
                case 21:
                    for (int i = 0; i < this.particles.size(); ++i) {
                        Particle particle = (Particle) this.particles.get(i);
                        // Each particle's kind is its fixed cell. The tiles burst plays only in
                        // the first six frames.
                        this.sprites.paint(particle.kind, particle.x, particle.y, 0, 3, g);
                    }

                    if (this.frame < 6) {
                        this.tiles.paint(this.frame / this.frameDiv % this.tiles.frameCount, this.x, this.y, this.flags, 3, g);
                        return;
                    }
                    break;
                case 22:
                    for (int i = 0; i < this.particles.size(); ++i) {
                        Particle particle = (Particle) this.particles.get(i);
                        // Particle trail first, then the body on top while active is true.
                        this.tiles.paint(particle.tick / this.frameDiv % this.tiles.frameCount, particle.x, particle.y, this.flags, 3, g);
                    }

                    if (this.active) {
                        this.sprites.paint(this.frame / this.frameDiv % this.sprites.frameCount, this.x, this.y, this.flags, 3, g);
                        return;
                    }
                    break;
                case 23:
                    if (this.frame < 6) {
                        // The effects layer is drawn at the launch point baseX, baseY for the
                        // first six frames, the body at the moving x, y through lifeFrames, and
                        // the particle trail after both.
                        this.effects.paint((this.frame / this.frameDiv + this.delay) % this.effects.frameCount,
                                this.baseX, this.baseY, this.flags, 3, g);
                    }

                    if (this.frame <= this.lifeFrames) {
                        this.sprites.paint((this.frame / this.frameDiv + this.delay) % this.sprites.frameCount,
                                this.x, this.y, this.flags, 3, g);
                    }

                    for (int i = 0; i < this.particles.size(); ++i) {
                        Particle particle = (Particle) this.particles.get(i);
                        this.tiles.paint(particle.tick / this.frameDiv % this.tiles.frameCount, particle.x, particle.y, this.flags, 3, g);
                    }
                    return;
                case 25:
                    this.sprites.paint(this.frame / this.frameDiv % this.sprites.frameCount, this.x, this.y, this.flags, 3, g);
                    // The body is always drawn. Only modes 1 to 3 add the tiles flash at baseX
                    // during the first four frames, and only mode 2 also draws the particles with
                    // effects.
                    if (this.mode != 1 && this.mode != 2 && this.mode != 3) {
                        break;
                    }

                    if (this.frame < 4) {
                        this.tiles.paint(this.frame % this.tiles.frameCount, this.baseX, this.y, this.flags, 3, g);
                    }

                    if (this.mode == 2) {
                        for (int i = 0; i < this.particles.size(); ++i) {
                            Particle particle = (Particle) this.particles.get(i);
                            this.effects.paint(particle.tick % this.effects.frameCount, particle.x, particle.y, this.flags, 3, g);
                        }
                        return;
                    }
                    break;
                case 26:
                    // The current sequence cell is drawn normally, and the previous frame's cell
                    // is drawn again with flags switched (0 becomes 2, anything else becomes 0).
                    // At frame == length only the previous cell remains, a one-frame tail.
                    if (this.frame < this.frameSequence.length) {
                        this.sprites.paint(this.frameSequence[this.frame], this.x, this.y, this.flags, 33, g);
                    }

                    if (this.frame > 0 && this.frame < this.frameSequence.length + 1) {
                        this.sprites.paint(this.frameSequence[this.frame - 1], this.x, this.y, this.flags == 0 ? 2 : 0, 33, g);
                        return;
                    }
                    break;
                case 27:
                    if (this.frame <= this.lifeFrames) {
                        int frame;
                        // The cell grows one step every 2 frames but never past mode. For example,
                        // mode 2 at frame 7 gives 7/2 = 3, capped to 2.
                        if ((frame = this.frame / 2) > this.mode) {
                            frame = this.mode;
                        }

                        this.sprites.paint(frame, this.x, this.y, this.flags, 3, g);
                    }

                    if (this.mode == 2) {
                        for (int i = 0; i < this.particles.size(); ++i) {
                            Particle particle = (Particle) this.particles.get(i);
                            this.tiles.paint(particle.tick % this.tiles.frameCount, particle.x, particle.y, this.flags, 3, g);
                        }
                        return;
                    }
                    break;
                case 29:
                    // A start flash at baseX, baseY plays cells 0 and 1 over frames 0 to 3. Tiles
                    // cell 0 shows at the moving point from frame 2 until just before lifeFrames.
                    if (this.frame >= 0 && this.frame < 4) {
                        this.sprites.paint(this.frame / 2, this.baseX, this.baseY, this.flags, 3, g);
                    }

                    if (this.frame < this.lifeFrames && this.frame > 1) {
                        this.tiles.paint(0, this.x, this.y, this.flags, 3, g);
                    }

                    for (int i = 0; i < this.particles.size(); ++i) {
                        Particle particle = (Particle) this.particles.get(i);
                        this.effects.paint(particle.tick % this.effects.frameCount, particle.x, particle.y, this.flags, 3, g);
                    }
                    return;
                case 30:
                    // segment coordinates are kept in thousandths of a pixel
                    for (int i = 0; i < this.particles.size(); ++i) {
                        // In this case particles holds LargeSprite line segments, and null entries
                        // are skipped.
                        LargeSprite segment;
                        if ((segment = (LargeSprite) this.particles.get(i)) != null) {
                            int colorIndex = 0;
                            // Each palette entry covers two consecutive segments. With a 3-entry
                            // palette, segments 0 and 1 use palette[0], segments 4 and 5 use
                            // palette[2], and segment 6 onward falls back to color 0.
                            if (i / 2 < this.palette.length) {
                                colorIndex = this.palette[i / 2];
                            }

                            g.setColor(colorIndex);
                            g.drawLine(segment.x / 1000, segment.y / 1000, segment.endX / 1000, segment.endY / 1000);
                            // A thick segment is drawn as a second parallel line one pixel to the
                            // right.
                            if (segment.thick) {
                                g.drawLine(segment.x / 1000 + 1, segment.y / 1000, segment.endX / 1000 + 1, segment.endY / 1000);
                            }
                        }
                    }
                    return;
                case 31:
                    for (int i = 0; i < this.particles.size(); ++i) {
                        Particle particle = (Particle) this.particles.get(i);
                        // style 1 particles use the sprites sheet and style 0 particles use tiles
                        // with kind as a cell offset. Any other style draws nothing. Both advance
                        // one cell every 2 ticks.
                        if (particle.style == 1) {
                            this.sprites.paintCell(particle.tick / 2 % this.sprites.frameCount, particle.x, particle.y, 0, 33, g);
                        } else if (particle.style == 0) {
                            this.tiles.paintCell((particle.kind + particle.tick / 2) % this.tiles.frameCount,
                                    particle.x, particle.y, 0, 3, g);
                        }
                    }
                    return;
                case 32:
                    for (int i = 0; i < this.particles.size(); ++i) {
                        Particle particle = (Particle) this.particles.get(i);
                        // The frameCount check keeps the % below from dividing by zero when the
                        // sheet has no frames. Style-1 particles run backwards: with frameCount 4,
                        // tick 2 gives 4-1 = 3 and tick 6 gives 4-3 = 1.
                        if (this.sprites.frameCount != 0) {
                            if (particle.style == 1) {
                                this.sprites.paintCell(this.sprites.frameCount - particle.tick / 2 % this.sprites.frameCount,
                                        particle.x, particle.y, 0, 33, g);
                            } else if (particle.style == 0) {
                                this.tiles.paintCell((particle.kind + particle.tick / 2) % this.tiles.frameCount,
                                        particle.x, particle.y, 0, 3, g);
                            }
                        }
                    }
                    return;
                case 35:
                    this.sprites.paint(this.frame / this.frameDiv % this.sprites.frameCount, this.x, this.y, this.flags, 3, g);
                    return;
                case 37:
                    // Particles first, then a start flash at the base point for frames 0 to 5
                    // (cells 0 to 2). After that, a tiles cell frame/2 capped at 2 is drawn at the
                    // moving point while frame is between 2 and lifeFrames.
                    for (int i = 0; i < this.particles.size(); ++i) {
                        Particle particle = (Particle) this.particles.get(i);
                        this.effects.paint(particle.tick % this.effects.frameCount, particle.x, particle.y, this.flags, 3, g);
                    }

                    if (this.frame >= 0 && this.frame < 6) {
                        this.sprites.paint(this.frame / 2, this.baseX, this.baseY, this.flags, 3, g);
                    }

                    if (this.frame < this.lifeFrames && this.frame > 1) {
                        int i;
                        if ((i = this.frame / 2) > 2) {
                            i = 2;
                        }

                        this.tiles.paint(i, this.x, this.y, this.flags, 3, g);
                        return;
                    }
                    break;
                case 38:
                    for (int i = 0; i < this.particles.size(); ++i) {
                        Particle particle = (Particle) this.particles.get(i);
                        this.sprites.paint(particle.tick % this.sprites.frameCount, particle.x, particle.y, this.flags, 3, g);
                    }
                    return;
                case 39: {
                    int frame;
                    // Frames 0 to 2 play in order. After that the cell flickers between 2 and 2 +
                    // rand(2) on each draw.
                    if ((frame = this.frame) > 2) {
                        frame = 2 + GameState3.rand(2);
                    }

                    this.sprites.paint(frame, this.x, this.y, this.flags, 3, g);
                    return;
                }
                case 40:
                    // On even frames only, a tiles cell is drawn 12 px below the fixed sprite cell
                    // 3, and an effects cell moves 14 px further down per frame. For example,
                    // frame 4 puts it at y + 12 + 56 = y + 68.
                    if (this.frame % 2 == 0) {
                        this.tiles.paint(0, this.x, this.y + 12, this.flags, 3, g);
                    }

                    this.sprites.paint(3, this.x, this.y, this.flags, 3, g);
                    if (this.frame % 2 == 0) {
                        // Modes 1 and 2 split the falling cell into a pair 12 px left and right of
                        // x, and mode 2 uses cell 1 for the right one. Other modes draw a single
                        // cell 0 at x.
                        if (this.mode != 1 && this.mode != 2) {
                            this.effects.paintCell(0, this.x, this.y + 12 + this.frame * 14, this.flags, 33, g);
                        } else {
                            this.effects.paintCell(0, this.x - 12, this.y + 12 + this.frame * 14, this.flags, 33, g);
                            if (this.mode == 2) {
                                this.effects.paintCell(1, this.x + 12, this.y + 12 + this.frame * 14, this.flags, 33, g);
                            } else {
                                this.effects.paintCell(0, this.x + 12, this.y + 12 + this.frame * 14, this.flags, 33, g);
                            }
                        }
                    }
                    return;
                case 46:
                case 159:
                    // The sprite blinks early: frames 2 and 5 are hidden, since frame%3 is 2, and
                    // from frame 6 on it stays visible. Tiles play frames 2 to 7, with cell
                    // (frame-2)/3 giving 0 for frames 2 to 4 and 1 for frames 5 to 7.
                    if (this.frame % 3 <= 1 || this.frame >= 6) {
                        this.sprites.paint(0, this.x, this.y, this.flags, 33, g);
                    }

                    if (this.frame >= 2 && this.frame <= 7) {
                        this.tiles.paint((this.frame - 2) / 3, this.x, this.y + 5, this.flags, 33, g);
                        return;
                    }
                    break;
                case 47:
                    for (int i = 0; i < this.particles.size(); ++i) {
                        Particle particle = (Particle) this.particles.get(i);
                        this.sprites.paint(particle.tick / this.frameDiv % this.sprites.frameCount, particle.x, particle.y, 0, 3, g);
                    }
                    return;
                case 48:
                case 50:
                    // The lead-in plays cells 0 to 4 over the first ten frames. Particles with
                    // kind below 2 use tiles, the rest use effects.
                    if (this.frame < 10) {
                        this.sprites.paint(this.frame / 2, this.x, this.y, this.flags, 3, g);
                    }

                    for (int i = 0; i < this.particles.size(); ++i) {
                        Particle particle = (Particle) this.particles.get(i);
                        if (particle.kind < 2) {
                            this.tiles.paint(particle.tick / 2 % this.tiles.frameCount, particle.x, particle.y, 0, 3, g);
                        } else {
                            this.effects.paint(particle.tick / 2 % this.tiles.frameCount, particle.x, particle.y, 0, 3, g);
                        }
                    }
                    return;
                case 49:
                    drawFrame(g, this.sprites, this.pose, this.x, this.y);
                    return;
                case 51:
                    // While frame < lifeFrames the tiles animation plays, and if a sprites sheet
                    // exists a random sprites cell is layered on top each draw.
                    if (this.frame < this.lifeFrames) {
                        this.tiles.paint(this.frame % this.tiles.frameCount, this.x, this.y, this.flags, 3, g);
                        if (this.sprites != null) {
                            this.sprites.paint(GameState3.rand(this.sprites.frameCount), this.x, this.y, this.flags, 3, g);
                            return;
                        }
                    }
                    break;
                case 54:
                    for (int i = 0; i < this.particles.size(); ++i) {
                        Particle particle = (Particle) this.particles.get(i);
                        // mode picks how each particle is drawn. Modes 1, 3, 10, 11 and 12 draw
                        // fixed cell 3. Modes 4 to 7 use row pose. Mode 8 alternates rows 2 and 3
                        // by particle index parity. Mode 9 alternates rows pose and pose+1. Every
                        // other mode loops the whole strip by tick.
                        if (this.mode != 1 && this.mode != 3 && this.mode != 10 && this.mode != 11 && this.mode != 12) {
                            if (this.mode >= 4 && this.mode <= 7) {
                                this.sprites.paintCell(this.pose * this.sprites.columns + particle.tick % this.sprites.columns,
                                        particle.x, particle.y, this.flags, 3, g);
                            } else if (this.mode == 8) {
                                this.sprites.paintCell((2 + i % 2) * this.sprites.columns + particle.tick % this.sprites.columns,
                                        particle.x, particle.y, this.flags, 3, g);
                            } else if (this.mode == 9) {
                                this.sprites.paintCell((this.pose + i % 2) * this.sprites.columns + particle.tick % this.sprites.columns,
                                        particle.x, particle.y, this.flags, 3, g);
                            } else {
                                this.sprites.paint(particle.tick % this.sprites.frameCount, particle.x, particle.y, this.flags, 3, g);
                            }
                        } else {
                            this.sprites.paint(3, particle.x, particle.y, this.flags, 3, g);
                        }
                    }

                    // The extras are drawn only when tiles is set, advancing one cell every 2
                    // ticks. A null tiles sheet breaks out without drawing them.
                    if (this.tiles != null) {
                        for (int i = 0; i < this.extras.size(); ++i) {
                            Particle particle = (Particle) this.extras.get(i);
                            this.tiles.paint(particle.tick / 2 % this.tiles.frameCount,
                                    particle.x, particle.y, this.flags, 33, g);
                        }
                        return;
                    }
                    break;
                case 56:
                    // For frames 0 to 2 the cell equals frame, drawn at targetX, targetY. From
                    // frame 3 on the sprite moves to x, y and counts down, with frame 3 giving
                    // cell 2 and frame 5 giving cell 0.
                    if (this.frame < 3) {
                        this.sprites.paint(this.frame, this.targetX, this.targetY, this.flags, 33, g);
                        return;
                    }

                    this.sprites.paint(5 - this.frame, this.x, this.y, this.flags, 33, g);
                    return;
                case 59:
                case 107:
                    for (int i = 0; i < this.particles.size(); ++i) {
                        Particle particle = (Particle) this.particles.get(i);
                        this.sprites.paint(particle.kind, particle.x, particle.y, 0, 3, g);
                    }
                    return;
                case 60:
                    for (int i = 0; i < this.particles.size(); ++i) {
                        Particle particle = (Particle) this.particles.get(i);
                        this.sprites.paint(particle.kind, particle.x, particle.y, 0, 3, g);
                    }

                    // Mode 2 plays the tiles once, for as many frames as the sheet has. Other
                    // modes show the tiles only during the first six frames.
                    if (this.mode == 2) {
                        if (this.frame < this.tiles.frameCount) {
                            this.tiles.paint(this.frame / this.frameDiv % this.tiles.frameCount,
                                    this.x, this.y, this.flags, 3, g);
                        }
                    } else if (this.frame < 6) {
                        this.tiles.paint(this.frame / this.frameDiv % this.tiles.frameCount, this.x, this.y, this.flags, 3, g);
                        return;
                    }
                    return;
                case 62:
                    for (int i = 0; i < this.particles.size(); ++i) {
                        Particle particle = (Particle) this.particles.get(i);
                        int bombType = particle.kind;
                        // During the last four frames, those above lifeFrames - 4, each particle's
                        // cell moves 3 further along. With lifeFrames 20, frames 17 to 20 use kind
                        // + 3.
                        if (this.frame > this.lifeFrames - 4) {
                            bombType += 3;
                        }
                        this.sprites.paint(bombType, particle.x, particle.y, this.flags, 3, g);
                    }
                    return;
                case 63:
                    // renderFade holds this case's frame logic, using pose as the row.
                    this.renderFade(g);
                    return;
                case 64:
                    // The same cell is drawn twice at one point, once with flags 0 and once with
                    // flags 2.
                    this.sprites.paint(this.frame / this.frameDiv, this.x, this.y, 0, 3, g);
                    this.sprites.paint(this.frame / this.frameDiv, this.x, this.y, 2, 3, g);
                    return;
                case 66: {
                    // Three-cell fade with mode as the row. With lifeFrames 10: frames 0 and 1 use
                    // cell 1, frames 2 to 6 use 0, frames 7 and 8 use 1 (since (10-7)/2 = 1), and
                    // frames 9 and 10 use 2.
                    int ind = 0;
                    if (this.frame < 2) {
                        ind = 1;
                    } else if (this.frame > this.lifeFrames - 4) {
                        ind = 2 - (this.lifeFrames - this.frame) / 2;
                    }

                    this.sprites.paintCell(this.mode * 3 + ind, this.x, this.y, this.flags, 3, g);
                    return;
                }
                case 69:
                case 70:
                    for (int i = 0; i < this.particles.size(); ++i) {
                        Particle particle = (Particle) this.particles.get(i);
                        // Each particle is placed on the target's x, with its own y added to the
                        // target's y, so the column follows the target as it moves.
                        this.sprites.paint(particle.kind, this.target.x, this.target.y + particle.y, this.flags, 33, g);
                    }
                    return;
                case 72:
                    this.sprites.paint(GameState3.frameOf(this.mode), this.x, this.y, this.flags, 3, g);
                    return;
                case 73:
                    // A line from this effect's point to targetX, targetY, drawn in color 0. Case
                    // 74 below draws the same line in color -1.
                    g.setColor(0);
                    g.drawLine(this.x, this.y, this.targetX, this.targetY);
                    return;
                case 74:
                    g.setColor(-1);
                    g.drawLine(this.x, this.y, this.targetX, this.targetY);
                    return;
                case 75:
                case 78:
                    for (int i = 0; i < this.particles.size(); ++i) {
                        Particle particle = (Particle) this.particles.get(i);
                        // kind 0 particles animate with tiles and others with effects. The sprite
                        // alternates cells 0 and 1 every two frames until lifeFrames + 10.
                        if (particle.kind == 0) {
                            this.tiles.paint(particle.tick % this.tiles.frameCount, particle.x, particle.y, 0, 3, g);
                        } else {
                            this.effects.paint(particle.tick % this.effects.frameCount, particle.x, particle.y, 0, 3, g);
                        }
                    }

                    if (this.frame < this.lifeFrames + 10) {
                        this.sprites.paint(this.frame / 2 % 2, this.x, this.y, 0, 3, g);
                        return;
                    }
                    break;
                case 76:
                    for (int i = 0; i < this.particles.size(); ++i) {
                        Particle particle = (Particle) this.particles.get(i);
                        if (particle.kind == 0) {
                            this.sprites.paint(particle.tick % this.sprites.frameCount, particle.x, particle.y, 0, 3, g);
                        } else {
                            this.tiles.paint(particle.tick % this.tiles.frameCount, particle.x, particle.y, 0, 3, g);
                        }
                    }
                    return;
                case 79:
                    // During the first seven frames odd frames are skipped, which blinks the pose
                    // cell. From frame 7 on it is drawn every frame.
                    if (this.frame <= 6 && this.frame % 2 != 0) {
                        break;
                    }

                    this.sprites.paint(this.pose, this.x, this.y, 0, 3, g);
                    return;
                case 82:
                    // The tiles layer runs three cells ahead of frame/frameDiv. The sprites cell
                    // is added on top only during the first four frames.
                    this.tiles.paint((this.frame / this.frameDiv + 3) % this.tiles.frameCount, this.x, this.y, this.flags, 33, g);
                    if (this.frame < 4) {
                        this.sprites.paint(this.frame / this.frameDiv % this.sprites.frameCount, this.x, this.y, this.flags, 33, g);
                        return;
                    }
                    break;
                case 83:
                    if (this.frame < 6) {
                        // The tiles cell is drawn at the target's mid-height for the first six
                        // frames. The particles are then placed like cases 69 and 70.
                        this.tiles.paint(this.frame, this.target.x, this.target.y - this.target.height / 2, this.flags, 3, g);
                    }

                    for (int i = 0; i < this.particles.size(); ++i) {
                        Particle particle = (Particle) this.particles.get(i);
                        this.sprites.paint(particle.kind, this.target.x, this.target.y + particle.y, this.flags, 33, g);
                    }
                    return;
                case 84:
                    for (int i = 0; i < this.particles.size(); ++i) {
                        Particle particle = (Particle) this.particles.get(i);
                        // Each particle's style is passed as its own flags value.
                        this.sprites.paint(particle.kind, particle.x, particle.y, particle.style, 3, g);
                    }
                    return;
                case 85:
                    for (int i = 0; i < this.particles.size(); ++i) {
                        LargeSprite segment;
                        if ((segment = (LargeSprite) this.particles.get(i)) != null) {
                            // phase picks how a segment looks: below 4 it is a sprites cell, 4 to
                            // 7 a tiles cell, and 8 or more a colored line drawn as in case 30.
                            // Coordinates are divided by 1000 in every branch.
                            if (segment.phase < 4) {
                                this.sprites.paint(segment.frame % this.sprites.frameCount, segment.x / 1000, segment.y / 1000, 0, 3, g);
                            } else if (segment.phase < 8) {
                                this.tiles.paint(segment.frame % this.tiles.frameCount, segment.x / 1000, segment.y / 1000, 0, 3, g);
                            } else {
                                int colorIndex = 0;
                                if (i / 2 < this.palette.length) {
                                    colorIndex = this.palette[i / 2];
                                }

                                g.setColor(colorIndex);
                                g.drawLine(segment.x / 1000, segment.y / 1000, segment.endX / 1000, segment.endY / 1000);
                                if (segment.thick) {
                                    g.drawLine(segment.x / 1000 + 1, segment.y / 1000, segment.endX / 1000 + 1, segment.endY / 1000);
                                }
                            }
                        }
                    }
                    return;
                case 87:
                    // Cell mode*3 + 2 at x and y divided by 100.
                    this.sprites.paint(this.mode * 3 + 2, this.x / 100, this.y / 100, this.flags, 3, g);
                    return;
                case 88:
                    // The frame's region is cut straight from the sheet image: source x is the
                    // sequence cell times frameWidth, taken from the top row. For example, cell 3
                    // with frameWidth 16 starts at x 48. Nothing is drawn when the image is null
                    // or the sequence has ended.
                    if (this.frame < this.frameSequence.length && this.sprites.getImage() != null) {
                        g.drawRegion(this.sprites.getImage(), this.frameSequence[this.frame] * this.sprites.frameWidth, 0,
                                this.sprites.frameWidth, this.sprites.frameHeight, 0, this.x, this.y, 33);
                        return;
                    }
                    break;
                case 91:
                case 92:
                    if (this.frame < this.frameSequence.length) {
                        this.sprites.paint(this.frameSequence[this.frame], this.x, this.y, this.flags, 3, g);
                        return;
                    }
                    break;
                case 93:
                    for (int i = 0; i < this.particles.size(); ++i) {
                        Particle particle = (Particle) this.particles.get(i);
                        this.sprites.paint(particle.kind, particle.x, particle.y, 0, 3, g);
                    }
                    return;
                case 96:
                    for (int i = 0; i < this.particles.size(); ++i) {
                        Bullet bullet = (Bullet) this.particles.get(i);
                        // Every bullet shows the same cell, cycling 0, 1, 2 with one step per 3
                        // frames.
                        this.sprites.paint(this.frame / 3 % 3, bullet.x, bullet.y, 0, 3, g);
                    }
                    return;
                case 97:
                    // Odd frames show tiles cell 0 and even frames sprites cell 0, alternating the
                    // two looks.
                    if (this.frame % 2 == 1) {
                        this.tiles.paint(0, this.x, this.y, this.flags, 33, g);
                        return;
                    }

                    this.sprites.paint(0, this.x, this.y, this.flags, 33, g);
                    return;
                case 98:
                    // The lead-in plays cells 0 to 3 over frames 0 to 11. Each particle loops over
                    // the first five tiles cells by tick.
                    if (this.frame < 12) {
                        this.sprites.paintCell(this.frame / 3, this.x, this.y, 0, 33, g);
                    }

                    for (int i = 0; i < this.particles.size(); ++i) {
                        Particle particle = (Particle) this.particles.get(i);
                        this.tiles.paint(particle.tick % 5, particle.x, particle.y, 0, 3, g);
                    }
                    return;
                case 99:
                    if (this.frame < 8) {
                        this.tiles.paintCell(this.frame / 2, this.x, this.y, 0, 33, g);
                        this.sprites.paint(this.frame / 2, this.x, this.y, 0, 33, g);
                    }

                    for (int i = 0; i < this.particles.size(); ++i) {
                        Particle particle = (Particle) this.particles.get(i);
                        this.effects.paint(particle.tick % 5, particle.x, particle.y, 0, 3, g);
                    }
                    return;
                case 101:
                    for (int i = 0; i < this.particles.size(); ++i) {
                        Particle particle = (Particle) this.particles.get(i);
                        // Particles are offsets from the target and are skipped while target is
                        // null. Each particle's tick is used directly as the cell.
                        if (this.target != null) {
                            this.sprites.paint(particle.tick, this.target.x + particle.x,
                                    this.target.y + particle.y, 0, 3, g);
                        }
                    }
                    return;
                case 102:
                    // Three phases. Frames 0 to 9 play sprites cells, frames 10 to 25 cycle tiles
                    // cells 0 to 2, and from frame 26 the tiles alternate cells 3 and 4. For
                    // example, frame 30 gives 3 + 15%2 = 4.
                    if (this.frame < 10) {
                        this.sprites.paint(this.frame / 2 % this.sprites.frameCount, this.x, this.y, 0, 3, g);
                        return;
                    }

                    if (this.frame < 26) {
                        this.tiles.paint(this.frame / 2 % 3, this.x, this.y, 0, 3, g);
                        return;
                    }

                    this.tiles.paint(3 + this.frame / 2 % 2, this.x, this.y, 0, 3, g);
                    return;
                case 103:
                    if (this.frame < this.frameSequence.length && this.frame >= 0) {
                        this.sprites.paint(this.frameSequence[this.frame], this.x, this.y, this.flags, 33, g);
                        return;
                    }
                    break;
                case 104:
                    for (int i = 0; i < this.particles.size(); ++i) {
                        Particle particle = (Particle) this.particles.get(i);
                        // Particle x is added to Screen2.camera.x while y is used as is, so these
                        // particles keep their horizontal place relative to the camera.
                        this.sprites.paint(particle.tick, Screen2.camera.x + particle.x, particle.y, 0, 3, g);
                    }
                    return;
                case 105:
                    for (int i = 0; i < this.particles.size(); ++i) {
                        Particle particle = (Particle) this.particles.get(i);
                        this.sprites.paint(particle.kind, Screen2.camera.x + particle.x, particle.y, 0, 3, g);
                    }
                    return;
                case 106:
                    this.sprites.paint(this.frame / 2 % this.sprites.frameCount, this.x, this.y, 0, 33, g);
                    return;
                case 108:
                    for (int i = 0; i < this.particles.size(); ++i) {
                        Particle particle = (Particle) this.particles.get(i);
                        if (particle.style != 0) {
                            // mode << 2 steps four cells per mode, and a nonzero style switches
                            // from sprites to tiles. For example, mode 2 with kind 1 gives cell 9.
                            this.tiles.paintCell(particle.kind + (this.mode << 2), particle.x, particle.y, 0, 3, g);
                        } else {
                            this.sprites.paintCell(particle.kind + (this.mode << 2), particle.x, particle.y, 0, 3, g);
                        }
                    }
                    return;
                case 109:
                    this.sprites.paint(this.frame / this.frameDiv % this.sprites.frameCount, this.x, this.y, this.flags, 0, g);
                    return;
                case 110:
                    for (int i = 0; i < this.particles.size(); ++i) {
                        Particle particle = (Particle) this.particles.get(i);
                        // Group 1 particles use three tiles cells per mode. All others use four
                        // sprites cells per mode.
                        if (particle.group == 1) {
                            this.tiles.paintCell(this.mode * 3 + particle.kind, particle.x, particle.y, 0, 3, g);
                        } else {
                            this.sprites.paintCell((this.mode << 2) + particle.kind, particle.x, particle.y, 0, 3, g);
                        }
                    }
                    return;
                case 111:
                    // Five copies of sprites cell 0 are stacked upward, each frameHeight higher,
                    // starting 5 px below y, and each gets a random 0-or-2-style flags value. The
                    // effects animation sits 9 px below, and particles are offsets from x, y.
                    for (int i = 0; i < 5; ++i) {
                        this.sprites.paint(0, this.x, this.y - i * this.sprites.frameHeight + 5, GameState3.rand(2) << 1, 33, g);
                    }

                    this.effects.paint(this.frame / 2 % this.effects.frameCount, this.x, this.y + 9, 0, 33, g);

                    for (int i = 0; i < this.particles.size(); ++i) {
                        Particle particle = (Particle) this.particles.get(i);
                        this.tiles.paintCell(particle.kind, this.x + particle.x, this.y + particle.y, this.flags, 33, g);
                    }
                    return;
                case 112:
                    this.sprites.paintCell((this.mode << 2) + this.pose, this.x, this.y, this.flags, 3, g);
                    return;
                case 113:
                    // Reverse order draws the first particles last, so they end up on top.
                    // Coordinates are divided by 1000, and the cell is row kind plus column
                    // (tick/3) % columns.
                    for (int i = this.particles.size() - 1; i >= 0; --i) {
                        Particle particle = (Particle) this.particles.get(i);
                        this.tiles.paintCell(particle.kind * this.tiles.columns + particle.tick / 3
                                % this.tiles.columns, particle.x / 1000, particle.y / 1000, 0, 33, g);
                    }

                    // The body plays one sprites cell every 3 frames until it runs past the
                    // sheet's frameCount, then the case breaks.
                    if (this.frame / 3 < this.sprites.frameCount) {
                        this.sprites.paint(this.frame / 3, this.x, this.y, this.flags, 33, g);
                        return;
                    }
                    break;
                case 115:
                    this.tiles.paint(0, this.x, this.y, 0, 33, g);

                    for (int i = 0; i < this.particles.size(); ++i) {
                        Particle particle = (Particle) this.particles.get(i);
                        this.sprites.paint(particle.kind, particle.x, particle.y, 0, 3, g);
                    }
                    return;
                case 116:
                    for (int i = 0; i < this.particles.size(); ++i) {
                        Particle particle = (Particle) this.particles.get(i);
                        this.sprites.paint(particle.tick % this.sprites.frameCount, particle.x, particle.y, 0, 3, g);
                    }
                    return;
                case 117:
                    // Only the last two frames change the cell: frame lifeFrames-1 gives cell 1
                    // and frame lifeFrames gives cell 0. All other frames use cell 0.
                    if (this.frame > this.lifeFrames - 2 && this.frame <= this.lifeFrames) {
                        this.sprites.paint(this.lifeFrames - this.frame, this.x, this.y, 0, 3, g);
                    } else {
                        this.sprites.paint(0, this.x, this.y, 0, 3, g);
                    }
                    return;
                case 119:
                    for (int i = 0; i < this.particles.size(); ++i) {
                        Particle particle = (Particle) this.particles.get(i);
                        // Each particle looks up its own tick in the sequence. A particle whose
                        // tick has reached the sequence length is not drawn.
                        if (particle.tick < this.frameSequence.length) {
                            this.sprites.paintCell(this.frameSequence[particle.tick], particle.x, particle.y, 0, 3, g);
                        }
                    }
                    return;
                case 120:
                    if (this.frame < 10) {
                        this.sprites.paint(this.frame / 2, this.x, this.y, this.flags, 3, g);
                    }

                    for (int i = 0; i < this.particles.size(); ++i) {
                        Particle particle = (Particle) this.particles.get(i);
                        // Each particle has its own row, and the column advances one step every 2
                        // ticks. Kind below 2 uses tiles, otherwise effects.
                        if (particle.kind < 2) {
                            this.tiles.paintCell(particle.row * this.tiles.columns + particle.tick / 2 % this.tiles.columns,
                                    particle.x, particle.y, 0, 3, g);
                        } else {
                            this.effects.paintCell(particle.row * this.effects.columns + particle.tick / 2 % this.effects.columns,
                                    particle.x, particle.y, 0, 3, g);
                        }
                    }
                    return;
                case 121:
                    // pose is written here, not only read. It becomes frame/2 clamped to the last
                    // sequence index, so the flash holds its final color once the sequence runs
                    // out.
                    this.pose = this.frame / 2;
                    if (this.pose >= this.frameSequence.length) {
                        this.pose = this.frameSequence.length - 1;
                    }

                    // From frame 10 on, odd frames skip the fill so the flash blinks. Earlier
                    // frames fill every time.
                    if (this.frame >= 10 && this.frame % 2 != 0) {
                        break;
                    }

                    // flash the whole view in the current color
                    g.setColor(this.frameSequence[this.pose]);
                    g.fillRect(Screen2.camera.x, Screen2.camera.y, Viewport.width, Viewport.height);
                    return;
                case 122:
                    this.sprites.paintCell(this.frame / this.frameDiv, this.x, this.y, this.flags, 3, g);
                    return;
                case 123:
                    this.sprites.paintCell(this.mode * this.sprites.columns + this.frame / this.frameDiv,
                            this.x, this.y, this.flags, 3, g);
                    return;
                case 124:
                    // A sequence entry of 5 is drawn as two 30 by 21 regions from the image,
                    // placed 15 px either side of x, instead of one cell. If that image is null,
                    // nothing is drawn.
                    if (this.frameSequence[this.frame] == 5) {
                        if (this.sprites.getImage() != null) {
                            g.drawRegion(this.sprites.getImage(), 0, 0, 30, 21, 0, this.x - 15, this.y, 3);
                            g.drawRegion(this.sprites.getImage(), 19, 0, 30, 21, 0, this.x + 15, this.y, 3);
                            return;
                        }
                        break;
                    }

                    this.sprites.paintCell(this.frameSequence[this.frame], this.x, this.y, 0, 3, g);
                    return;
                case 125: {
                    int x = this.x;
                    // During frames 0 to 2 and 11 to 13, x gets a horizontal shake from
                    // GameState3.rand3(3). The cell still comes from frameSequence[frame].
                    if (this.frame < 3 || this.frame > 10 && this.frame < 14) {
                        x += GameState3.rand3(3);
                    }

                    this.sprites.paintCell(this.frameSequence[this.frame], x, this.y, 0, 33, g);
                    return;
                }
                case 126:
                    // The cell pair comes from mode << 1. Stance values other than 0 and 3 pick
                    // the odd cell of the pair, and positions are divided by 100.
                    if (stance != 0 && stance != 3) {
                        this.sprites.paint((this.mode << 1) + 1, this.x / 100, this.y / 100, this.flags, 3, g);
                    } else {
                        this.sprites.paint(this.mode << 1, this.x / 100, this.y / 100, this.flags, 3, g);
                    }

                    if (this.pose == 1) {
                        // This branch runs only when pose is 1, so pose/2 % frameCount is always
                        // cell 0 here.
                        this.tiles.paint(this.pose / 2 % this.tiles.frameCount, this.baseX, this.baseY, this.flags, 3, g);
                    }

                    for (int i = 0; i < this.particles.size(); ++i) {
                        Bullet bullet;
                        // Bullets of kind 0 animate with tiles every 2 ticks, bullets of kind 1
                        // show effects cell 0, and other kinds draw nothing.
                        if ((bullet = (Bullet) this.particles.get(i)).kind == 0) {
                            this.tiles.paint(bullet.tick / 2 % this.tiles.frameCount, bullet.x, bullet.y, this.flags, 3, g);
                        }

                        if (bullet.kind == 1) {
                            this.effects.paint(0, bullet.x, bullet.y, this.flags, 3, g);
                        }
                    }
                    return;
                case 127: {
                    int y = this.y;
                    // The lift from offsets applies only while frame is inside the array.
                    if (this.frame < this.offsets.length) {
                        y -= this.offsets[this.frame];
                    }

                    // When mode % 10 is above 3, the pose pair animates, switching between its two
                    // cells every 3 frames (for example mode 14 gives 4). Otherwise the pair's
                    // first cell is held.
                    if (this.mode % 10 > 3) {
                        this.sprites.paintCell((this.pose << 1) + this.frame / 3 % 2, this.x, y, 0, 3, g);
                    } else {
                        this.sprites.paintCell(this.pose << 1, this.x, y, 0, 3, g);
                    }

                    return;
                }
                case 128:
                    this.sprites.paint(this.mode << 1, this.x / 100, this.y / 100, this.flags, 3, g);
                    return;
                case 130:
                    if (this.target != null) {
                        for (int i = 0; i < this.particles.size(); ++i) {
                            Particle particle = (Particle) this.particles.get(i);
                            this.sprites.paintCell(particle.kind, this.target.x + particle.x, this.target.y + particle.y, 0, 33, g);
                        }
                        return;
                    }
                    break;
                case 131:
                    if (this.target != null) {
                        // Only drawn while target is set. The cell is 3 plus a column that
                        // advances every 2 frames, placed 4 px below the target's point.
                        this.sprites.paintCell(3 + this.frame / 2 % this.sprites.columns, this.target.x, this.target.y + 4, 0, 33, g);
                        return;
                    }
                    break;
                case 132:
                    // Mode 1 picks a random column 0 to 2 on each draw. Other modes count down
                    // from column 3, so frame 1 gives mode*columns + 2.
                    if (this.mode == 1) {
                        this.sprites.paintCell(this.mode * this.sprites.columns + GameState3.rand(3), this.x, this.y, 0, 3, g);
                        return;
                    }

                    this.sprites.paintCell(this.mode * this.sprites.columns + (3 - this.frame), this.x, this.y, 0, 3, g);
                    return;
                case 133: {
                    // Cell 1 in the middle of the life and cell 0 at both ends. With lifeFrames
                    // 10, frames 0, 1 and 8 onward use cell 0.
                    int ind = 1;
                    if (this.frame < 2 || this.frame > this.lifeFrames - 3) {
                        ind = 0;
                    }

                    this.sprites.paint(ind, this.x, this.y, 0, 3, g);
                    return;
                }
                case 134:
                    // In the same middle window as case 133, a random tiles column from row mode
                    // is added, offset 38 px left and 40 px up, with anchor 0.
                    if (this.frame >= 2 && this.frame <= this.lifeFrames - 3) {
                        this.sprites.paint(1, this.x, this.y, 0, 3, g);
                        this.tiles.paintCell(this.mode * this.tiles.columns + GameState3.rand(3), this.x - 38, this.y - 40, 0, 0, g);
                        return;
                    }

                    this.sprites.paint(0, this.x, this.y, 0, 3, g);
                    return;
                case 136:
                    // Every cell listed for this frame is layered at the same point. Past the
                    // table's end the case breaks and draws nothing.
                    if (this.frame < this.table.length) {
                        for (int i = 0; i < this.table[this.frame].length; ++i) {
                            this.sprites.paintCell(this.table[this.frame][i], this.x, this.y, 0, 3, g);
                        }
                        return;
                    }
                    break;
                case 137:
                    for (int i = 0; i < this.particles.size(); ++i) {
                        Particle particle = (Particle) this.particles.get(i);
                        // Each particle advances one cell every 4 ticks.
                        this.sprites.paint(particle.tick / 4 % this.sprites.frameCount, particle.x, particle.y, this.flags, 33, g);
                    }
                    return;
                case 138:
                    for (int i = 0; i < this.particles.size(); ++i) {
                        Particle particle = (Particle) this.particles.get(i);
                        // Four cells per kind, with the tick picking within them. For example,
                        // kind 2 with tick 1 and frameCount 4 gives cell 9.
                        this.sprites.paintCell((particle.kind << 2) + particle.tick % this.sprites.frameCount,
                                particle.x, particle.y, this.flags, 3, g);
                    }
                    return;
                case 139:
                    // A negative sequence entry leaves that frame blank.
                    if (this.frameSequence[this.frame] >= 0) {
                        this.sprites.paintCell(this.frameSequence[this.frame], this.x, this.y, 0, 33, g);
                        return;
                    }
                    break;
                case 140:
                case 167: {
                    // j rotates the start of the drawing order. idx wraps to 0 instead of using %,
                    // so with 3 particles and j = 1 the order is 1, 2, 0, and every particle is
                    // still visited once.
                    int j = GameState3.rand(2);

                    for (int i = 0; i < this.particles.size(); ++i) {
                        int idx;
                        if ((idx = i + j) >= this.particles.size()) {
                            idx = 0;
                        }

                        Particle particle = (Particle) this.particles.get(idx);
                        if (particle.kind == 1) {
                            if (this.frame > this.lifeFrames - 2) {
                                // pose is rewritten for each particle: 3 in the last frames (frame
                                // > lifeFrames - 2), otherwise random from GameState3.rand(3).
                                this.pose = 3;
                            } else {
                                this.pose = GameState3.rand(3);
                            }

                            // Type 140 draws kind-1 particles from sprites, while type 167 skips
                            // them. Non-kind-1 particles use tiles in both types, and type 167
                            // shifts them 10 px down and 10 px sideways by flags (+10 for 0, -10
                            // for 2).
                            if (this.effectType == 140) {
                                this.sprites.paintCell(this.pose, particle.x, particle.y, 0, 33, g);
                            }
                        } else {
                            if (this.frame > this.lifeFrames - 2) {
                                this.pose = 3;
                            } else {
                                this.pose = GameState3.rand(3);
                            }

                            int ofsX = 0;
                            int ofsY = 0;
                            if (this.effectType == 167) {
                                if (this.flags == 0) {
                                    ofsX = 10;
                                } else if (this.flags == 2) {
                                    ofsX = -10;
                                }

                                ofsY = 10;
                            }

                            this.tiles.paintCell(this.pose, particle.x + ofsX, particle.y + ofsY, 0, 33, g);
                        }
                    }
                    return;
                }
                case 141:
                    // The cycle position frame/frameDiv % 4 chooses the call: positions 2 and 3 go
                    // through paintCell, positions 0 and 1 through paintVariant.
                    if (this.frame / this.frameDiv % 4 > 1) {
                        this.sprites.paintCell(this.frame / this.frameDiv % 4, this.x, this.y, this.flags, 33, g);
                        return;
                    }

                    this.sprites.paintVariant(this.frame / this.frameDiv % 4, this.x, this.y, this.flags, 33, g);
                    return;
                case 142:
                    if (this.frame < this.frameSequence.length && this.sprites.getImage() != null) {
                        // Sequence cell 4 draws only the lower half of its frame. The source y is
                        // frameHeight - frameHeight/2, so frameHeight 21 gives y 11 and height 10.
                        if (this.frameSequence[this.frame] == 4) {
                            g.drawRegion(this.sprites.getImage(), this.frameSequence[this.frame] * this.sprites.frameWidth,
                                    this.sprites.frameHeight - this.sprites.frameHeight / 2, this.sprites.frameWidth,
                                    this.sprites.frameHeight / 2, 0, this.x, this.y, 33);
                            return;
                        }

                        g.drawRegion(this.sprites.getImage(), this.frameSequence[this.frame] * this.sprites.frameWidth, 0,
                                this.sprites.frameWidth, this.sprites.frameHeight, 0, this.x, this.y, 33);
                        return;
                    }
                    break;
                case 146:
                    for (int i = 0; i < this.particles.size(); ++i) {
                        Particle particle = (Particle) this.particles.get(i);
                        // Particles cycle cells 3 to 5 by tick, with coordinates divided by 1000.
                        this.sprites.paint(3 + particle.tick % 3, particle.x / 1000, particle.y / 1000, this.flags, 3, g);
                    }
                    return;
                case 147:
                    this.renderParticles(g);
                    return;
                case 148:
                    this.sprites.paintCell(0, this.x, this.y, 0, 3, g);
                    return;
                case 149:
                    this.sprites.paintCell(this.frame / this.frameDiv % this.sprites.frameCount, this.x, this.y, this.flags, 33, g);
                    return;
                case 151:
                    this.sprites.paintCell(this.mode * this.sprites.columns + this.frame / this.frameDiv
                            % this.sprites.columns, this.x, this.y, this.flags, 3, g);
                    return;
                case 152:
                    // The sequence repeats by taking frame modulo its length. Negative entries
                    // leave the frame blank.
                    if (this.frameSequence[this.frame % this.frameSequence.length] >= 0) {
                        this.sprites.paint(this.frameSequence[this.frame % this.frameSequence.length],
                                this.x, this.y, this.flags, 33, g);
                        return;
                    }
                    break;
                case 153:
                    this.sprites.paint(this.pose, this.x, this.y, 0, 33, g);
                    // The pose cell is drawn with a random tiles cell 4 px above it. Each particle
                    // is then drawn only on about half the draws, with a random cell from its
                    // four-cell kind group, which gives a sparkle.
                    this.tiles.paint(GameState3.rand(4), this.x, this.y - 4, 0, 33, g);

                    for (int i = 0; i < this.particles.size(); ++i) {
                        Particle particle = (Particle) this.particles.get(i);
                        if (GameState3.rand(2) == 0) {
                            this.effects.paintCell(GameState3.rand(4) + (particle.kind << 2),
                                    particle.x, particle.y, this.flags, 3, g);
                        }
                    }
                    return;
                case 154:
                    // Draws a closed outline by linking each particle to the next and the last
                    // back to the first. The color cycles through palette by frame. An empty list
                    // draws nothing, and a single particle draws a line from its point to itself.
                    g.setColor(this.palette[this.frame % this.palette.length]);

                    for (int i = 0; i < this.particles.size(); ++i) {
                        Particle particle = (Particle) this.particles.get(i);
                        Particle nxt = null;
                        if (i < this.particles.size() - 1) {
                            nxt = (Particle) this.particles.get(i + 1);
                        } else {
                            nxt = (Particle) this.particles.get(0);
                        }

                        g.drawLine(particle.x, particle.y, nxt.x, nxt.y);
                    }
                    return;
                case 155:
                    g.setColor(this.palette[this.frame % this.palette.length]);

                    for (int i = 0; i < this.particles.size(); ++i) {
                        Particle particle = (Particle) this.particles.get(i);
                        // The cell is tick%9 offset by frame % frameCount.
                        this.sprites.paintCell(particle.tick % 9 + this.frame % this.sprites.frameCount,
                                particle.x, particle.y, 0, 3, g);
                    }
                    return;
                case 156:
                    // The cell is the global GameClock.tickCount, and baseY is used as a vertical
                    // offset added to y.
                    this.sprites.paint(GameClock.tickCount, this.x, this.y + this.baseY, this.flags, 33, g);
                    return;
                case 157:
                    // Frames 0 to 9 cycle cells 0 to 2 every two frames. From frame 10 the cell
                    // climbs 3, 3, 4, 4 and so on, one step per two frames.
                    if (this.frame >= 10) {
                        this.sprites.paintCell(3 + (this.frame - 10) / 2, this.x, this.y, this.flags, 33, g);
                    } else {
                        this.sprites.paintCell(this.frame / 2 % 3, this.x, this.y, this.flags, 33, g);
                    }
                    return;
                case 158:
                    // The tiles base is drawn at spacing*3 left of baseX until frame 35. The
                    // overlays cell sits at spacing*13 left of baseX and rises one pixel every 8
                    // frames during the first 30 frames.
                    if (this.frame < 25 + 10) {
                        this.tiles.paint(0, this.baseX - this.spacing * 3, this.baseY + 12, this.flags, 33, g);
                    }

                    this.sprites.paint(this.frame / 3 % this.sprites.frameCount, this.x, this.y + 5, this.flags, 33, g);
                    if (this.frame < 30) {
                        this.overlays.paint(GameState3.rand(4), this.baseX - this.spacing
                                * 13, this.baseY + 6 - this.frame / 8, this.flags, 3, g);
                    }

                    for (int i = 0; i < this.particles.size(); ++i) {
                        Particle particle = (Particle) this.particles.get(i);
                        if (GameState3.rand(2) == 0) {
                            this.effects.paintCell(GameState3.rand(4) + (particle.kind << 2),
                                    particle.x, particle.y, this.flags, 3, g);
                        }
                    }
                    return;
                case 160:
                    for (int i = 0; i < this.particles.size(); ++i) {
                        Particle particle = (Particle) this.particles.get(i);
                        // Hidden particles are skipped, and each visible particle passes its style
                        // as flags. The cell is kind within row mode.
                        if (!particle.hidden) {
                            this.sprites.paintCell(this.mode * this.sprites.columns + particle.kind, particle.x, particle.y, particle.style, 3, g);
                        }
                    }
                    return;
                case 161:
                    // Case 161 has a lead-in, then plays count cells from table row timer, then
                    // shows no body. With delay 5 and count 4, frames 0 to 14 show the pose cell
                    // and frames 15 to 18 show table[timer][0..3].
                    if (this.frame < 20 - this.delay) {
                        this.sprites.paintCell(this.mode * this.sprites.columns + this.pose, this.x, this.y, 0, 3, g);
                    } else if (this.frame < 20 + this.count - this.delay) {
                        this.tiles.paintCell(this.mode * this.tiles.columns + this.table[this.timer][this.frame - (20 - this.delay)], this.x, this.y, 0, 3, g);
                    }

                    for (int i = 0; i < this.particles.size(); ++i) {
                        Particle particle = (Particle) this.particles.get(i);
                        this.sprites.paintCell(this.mode * this.sprites.columns + particle.kind, particle.x / 100, particle.y / 100, 0, 3, g);
                    }
                    return;
                case 162:
                    // The sprites cell is shown only between frames 116 and 164, with positions
                    // divided by 100.
                    if (this.frame > 115 && this.frame < 165) {
                        this.sprites.paint(this.frame / 3 % this.sprites.columns, this.x / 100, this.y / 100, this.flags, 3, g);
                    }

                    // The tiles region grows 15 px per frame from height 30 at frame 20 to 90 at
                    // frame 24, then stays at 90 from frame 25 on.
                    if (this.frame >= 20 && this.frame < 25) {
                        if (this.tiles.getImage() != null) {
                            g.drawRegion(this.tiles.getImage(), 0, 0, this.tiles.frameWidth, 30 + (this.frame - 20) * 15, 0,
                                    this.baseX, this.baseY, 33);
                        }
                    } else if (this.frame >= 25) {
                        g.drawRegion(this.tiles.getImage(), 0, 0, this.tiles.frameWidth, 90, 0, this.baseX, this.baseY, 33);
                    }

                    this.effects.paint(this.frame / 3 % this.effects.columns, this.baseX, this.baseY + 5, this.flags, 33, g);
                    if (this.frame < 60) {
                        // For the first 60 frames an overlay is drawn at x shaken by
                        // GameState3.rand3(2).
                        this.overlays.paint(0, this.x + GameState3.rand3(2), this.y, this.flags, 3, g);
                        return;
                    }
                    break;
                case 163:
                    this.sprites.paint(this.frame / 3 % this.sprites.columns, this.baseX, this.baseY - 6, this.flags, 33, g);
                    return;
                case 164:
                    // Type 164 has nothing to draw here.
                    return;
                case 165:
                    // The row cell is drawn at the anchor actor's x, half its height above its y.
                    this.sprites.paint(super.row, this.anchor.x, this.anchor.y - this.anchor.height / 2, 0, 3, g);
                    return;
                case 166:
                    // Type 166 has nothing to draw here.
                    return;
                case 168:
                    if (this.frame < 10) {
                        this.sprites.paint(this.frame / 2, this.x, this.y, this.flags, 3, g);
                    }

                    for (int i = 0; i < this.particles.size(); ++i) {
                        Particle particle = (Particle) this.particles.get(i);
                        if (particle.kind < 2) {
                            this.tiles.paintCell(particle.row * this.tiles.columns + particle.tick / 2 % this.tiles.columns, particle.x, particle.y, 0, 3, g);
                        } else {
                            this.effects.paintCell(particle.row * this.effects.columns + particle.tick / 2 % this.effects.columns, particle.x, particle.y, 0, 3, g);
                        }
                    }
                    return;
                case 169:
                    if (this.frame < 10) {
                        this.sprites.paint(this.frame / 2, this.x, this.y, this.flags, 3, g);
                        return;
                    }
                    break;
                case 172:
                    this.sprites.paintCell(this.frame / 3, this.x, this.y, 0, 33, g);
                    return;
                case 173:
                    this.sprites.paint(this.frame / 2, this.x, this.y, this.flags, 3, g);
                    return;
                case 174:
                    this.sprites.paint(this.frame / 2 % this.sprites.frameCount, this.anchor.x, this.anchor.y, 0, 33, g);
                    return;
                case 175:
                    // The overlay animation is drawn 83 px below y, and the effects cell at x, y,
                    // each with a random 0-or-2-style flags value. Then come tiles on even frames
                    // and the fixed sprites cell 3, as in case 40.
                    this.overlays.paint(this.frame / 2 % this.overlays.frameCount, this.x, this.y + 73 + 10, GameState3.rand(2) << 1, 33, g);
                    this.effects.paint(0, this.x, this.y, GameState3.rand(2) << 1, 17, g);
                    if (this.frame % 2 == 0) {
                        this.tiles.paint(0, this.x, this.y + 12, this.flags, 3, g);
                    }

                    this.sprites.paint(3, this.x, this.y, this.flags, 3, g);
                    return;
                case 176:
                    this.sprites.paint(this.frame, this.x, this.y, this.flags, 3, g);
                    return;
                default:
                    return;
            }
        } catch (Exception e) {
            new StringBuffer("loi End typeeff=").append(this.effectType).toString();
            e.printStackTrace();
        }
    }

    /**
     * Draws case 147. Particle cells start at 6 + kind. When pose is 1, each particle also gets a
     * random tiles column drawn beneath it, but only if tiles and its source are set.
     */
    private void renderParticles(Graphics2 g) {
        if (this.pose == 1) {
            for (int i = 0; i < this.particles.size(); ++i) {
                Particle particle = (Particle) this.particles.get(i);
                if (this.tiles != null && this.tiles.source != null) {
                    this.tiles.paintCell(GameState3.rand(this.tiles.columns), particle.x, particle.y, 0, 3, g);
                }

                this.sprites.paintCell(6 + particle.kind, particle.x, particle.y, 0, 3, g);
            }
        } else {
            for (int i = 0; i < this.particles.size(); ++i) {
                Particle particle = (Particle) this.particles.get(i);
                this.sprites.paintCell(6 + particle.kind, particle.x, particle.y, 0, 3, g);
            }
        }

        // The body cell 6 plus the indices entry for this frame is drawn only while frame <
        // lifeFrames.
        if (this.frame < this.lifeFrames) {
            this.sprites.paintCell(6 + indices[this.frame], this.x, this.y, this.flags, 3, g);
        }
    }

    /**
     * Shared three-cell fade with pose as the row: cell 1 for frames 0 and 1, cell 0 in the
     * middle, then 1 and 2 over the last frames. With lifeFrames 10, frames 7 and 8 give 1 and
     * frames 9 and 10 give 2.
     */
    private void renderFade(Graphics2 g) {
        int ind = 0;
        if (this.frame < 2) {
            ind = 1;
        } else if (this.frame > this.lifeFrames - 4) {
            ind = 2 - (this.lifeFrames - this.frame) / 2;
        }

        this.sprites.paintCell(this.pose * 3 + ind, this.x, this.y, this.flags, 3, g);
    }

    /**
     * Draws the effect types that need a caller-supplied shift, adding shiftX and shiftY to every
     * position. Only types 95, 100, 144 and 145 draw anything, and this method has no exception
     * handler around them.
     */
    public final void renderShifted(Graphics2 g, int shiftX, int shiftY) {
        switch (this.effectType) {
            case 95:
                for (int i = 0; i < this.particles.size(); ++i) {
                    Particle particle = (Particle) this.particles.get(i);
                    g.setColor(-1767416);
                    // Each particle becomes a one-pixel-wide vertical bar whose height is its
                    // style value.
                    g.fillRect(particle.x + shiftX, particle.y + shiftY, 1, particle.style);
                }
                return;
            case 100:
                // Same looping animation as render's common case, moved by the shift.
                this.sprites.paint(this.frame / this.frameDiv % this.sprites.frameCount, this.x + shiftX, this.y + shiftY, this.flags, 3, g);
                return;
            case 144:
            case 145:
                for (int i = 0; i < this.particles.size(); ++i) {
                    LargeSprite segment;
                    if ((segment = (LargeSprite) this.particles.get(i)) != null) {
                        int colorIndex = 0;
                        // Segments use the same pair-per-palette-entry coloring as render's case
                        // 30, with the shift added after the coordinates are divided by 1000.
                        if (i / 2 < this.palette.length) {
                            colorIndex = this.palette[i / 2];
                        }

                        g.setColor(colorIndex);
                        g.drawLine(shiftX + segment.x / 1000, shiftY + segment.y / 1000,
                                shiftX + segment.endX / 1000, shiftY + segment.endY / 1000);
                        if (segment.thick) {
                            g.drawLine(shiftX + segment.x / 1000 + 1, shiftY + segment.y / 1000,
                                    shiftX + segment.endX / 1000 + 1, shiftY + segment.endY / 1000);
                        }
                    }
                }
                break;
            default:
                break;
        }
    }
}
