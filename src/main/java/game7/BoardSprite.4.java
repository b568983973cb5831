/*
 * Draws one visual effect per frame. draw switches on the inherited effectType and, for that type,
 * either picks frames or cells from the inherited renderers (spriteRenderer, tileRenderer, timing,
 * auxRenderer) or walks the particles list and draws each entry at its own position. The frame or
 * cell comes from the inherited tick counter, usually together with duration and frameDivisor.
 * Per-effect data lives in this class's fields (variant, phase, the pattern and grid tables,
 * liftTable, colors, target) and in inherited members such as choice, flip, x and y. draw only
 * reads these, except in cases 121, 140 and 167, which write choice. drawOffset handles its own
 * set of types (95, 100, 144, 145), shifted by a caller-supplied offset, and two private helpers
 * hold the branches for types 63 and 147.
 */
package game7;

/**
 * Adds per-effect state on top of Actor2; position, renderers, tick, duration, choice and flip
 * come from the superclass and are read by the drawing methods below.
 */
public final class BoardSprite extends Actor2 {
    /**
     * Sub-style selector used by many cases. It picks renderer rows (variant * columns), caps
     * frames (case 27) and chooses branches (cases 25, 40, 54, 60, 132). Cases 16 and 72 pass it
     * through MathUtil.abs before using it as a frame.
     */
    private byte variant = 0;
    /**
     * Entries drawn by most multi-part effects. Depending on effectType they are cast to Particle,
     * Projectile or LineParticle, so the list must hold the type the current case expects, or the
     * cast throws into the catch at the end of draw.
     */
    private ObjectList particles = new ObjectList();
    /**
     * Second particle list, read only by effect 54, which draws it through tileRenderer after the
     * main particles.
     */
    private ObjectList extraParticles = new ObjectList();
    /**
     * Frame offset added to the tick-based frame in cases 13 and 23; case 20 passes it as the flip
     * argument, and case 161 subtracts it from the 20-tick threshold that ends that effect's first
     * stage.
     */
    private int phase = 0;
    /**
     * Selects which row of grid effect 161 steps through in its second stage.
     */
    private int patternIndex = 0;
    /**
     * Number of ticks effect 161 spends in its grid stage, which runs from tick 20 - phase up to,
     * but not including, 20 + extent - phase.
     */
    private int extent;
    /**
     * Creature the effect follows. Cases 69, 70, 83, 101, 130 and 131 draw at its posX and posY;
     * cases 101, 130 and 131 draw nothing when it is null.
     */
    private Creature target;
    /**
     * Starts true; effect 22 stops drawing its main sprite once this is false, while its particles
     * keep being drawn.
     */
    private boolean active = true;
    /**
     * Per-tick lookup table, indexed by tick (by particle age in case 119). Entries are frame or
     * cell numbers; cases 139 and 152 treat a negative entry as a blank tick, and case 121 passes
     * entries to setColor instead.
     */
    private int[] pattern;
    /**
     * Two-level table. Case 136 draws every cell listed in grid[tick] at one point; case 161 walks
     * the single row grid[patternIndex] as tick advances.
     */
    private int[][] grid;
    private long startTime;
    /**
     * Vertical lift for effect 127, subtracted from y while tick is inside the table; past its end
     * the sprite sits at y.
     */
    private int[] liftTable;
    /**
     * Colour values. The line effects (30, 85, 144, 145) use colors[i / 2], so lines i and i + 1
     * with the same i / 2 share a colour; effects 154 and 155 pick colors[tick % length].
     */
    private int[] colors;

    // Draw the current object to the target graphics context.
    public final void draw(Painter painter) {
        // Each case returns right after drawing; a break leaves the switch and reaches the end of
        // the try in the same way, so break and return both end the frame. Any exception from a
        // case is caught below and its stack trace printed. That includes a null renderer, a wrong
        // cast, a tick past a table's end, or a zero frameCount or frameDivisor in a division.
        // Whatever was drawn before the exception stays, the rest of that effect is skipped, and
        // the caller sees a normal return.
        try {
            switch (effectType) {
                // Shared looping animation: frame = tick / frameDivisor % frameCount at x, y with
                // the current flip and last argument 3. For example, tick 7 with divisor 2 and 3
                // frames gives 7 / 2 = 3, and 3 % 3 = 0, so the loop restarts.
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
                    this.spriteRenderer.drawFrame(super.tick / this.frameDivisor % this.spriteRenderer.frameCount, this.x, this.y, this.flip, 3, painter);
                    return;
                // During ticks 0 to 3 the sprite shows frames 0, 0, 1, 1 (tick / 2), lifted 5 px
                // above y. The tile renderer uses tick itself as its frame, with last argument 33.
                case 2:
                    if (super.tick < 4) {
                        this.spriteRenderer.drawFrame(super.tick / 2, this.x, this.y - 5, 0, 3, painter);
                    }
                    this.tileRenderer.drawFrame(super.tick, this.x, this.y, 0, 33, painter);
                    return;
                // Positions for this effect are kept in hundredths of a pixel and divided by 100
                // before drawing. Cells are row * columns + a column taken modulo columns, so the
                // animation never leaves the inherited row.
                case 6:
                    // Variant 3 adds a trail of particles from the timing renderer, each animated
                    // by its own age within the same row.
                    if (this.variant == 3) {
                        for (int i = 0; i < this.particles.size(); i++) {
                            Particle particle = (Particle) this.particles.get(i);
                            this.timing.drawCell(super.row * this.spriteRenderer.columns + particle.age % this.spriteRenderer.columns, particle.x / 100, particle.y / 100, 0, 3, painter);
                        }
                    }
                    this.spriteRenderer.drawCell(super.row * this.spriteRenderer.columns + super.tick / this.frameDivisor % this.spriteRenderer.columns, this.x / 100, this.y / 100, this.flip, 3, painter);
                    if (this.tileRenderer != null) {
                        // The tile overlay takes its frame from MathUtil.nextIntBelow on every
                        // draw, so it can change from draw to draw; without a tile renderer the
                        // case just ends.
                        this.tileRenderer.drawFrame(MathUtil.nextIntBelow(this.tileRenderer.frameCount), this.x / 100, this.y / 100, this.flip, 3, painter);
                        return;
                    }
                    break;
                // Each projectile's type selects what drawAt draws at that projectile's own
                // position.
                case 7:
                    for (int i = 0; i < this.particles.size(); i++) {
                        Projectile projectile = (Projectile) this.particles.get(i);
                        this.drawAt(painter, this.spriteRenderer, projectile.type, projectile.x, projectile.y);
                    }
                    return;
                case 9:
                case 45:
                case 52:
                case 58:
                case 65:
                case 68:
                case 170:
                    this.spriteRenderer.drawFrame(super.tick / this.frameDivisor % this.spriteRenderer.frameCount, this.x, this.y, this.flip, 33, painter);
                    return;
                // Each particle carries its own sprite renderer and animates from its own age, so
                // particles of one effect may use different images and frame counts.
                case 11:
                    for (int i = 0; i < this.particles.size(); i++) {
                        Particle particle = (Particle) this.particles.get(i);
                        particle.sprite.drawFrame(particle.age / this.frameDivisor % particle.sprite.frameCount, particle.x, particle.y, 0, 3, painter);
                    }
                    return;
                // Particles animate by age through the tile renderer when one exists. The main
                // sprite, shifted by phase frames, and its timing overlay appear only while tick
                // <= duration. For example, phase 1 with divisor 1 at tick 2 gives frame 3 %
                // frameCount.
                case 13:
                    if (this.tileRenderer != null) {
                        for (int i = 0; i < this.particles.size(); i++) {
                            Particle particle = (Particle) this.particles.get(i);
                            this.tileRenderer.drawFrame(particle.age % this.tileRenderer.frameCount, particle.x, particle.y, this.flip, 3, painter);
                        }
                    }
                    if (super.tick <= this.duration) {
                        this.spriteRenderer.drawFrame((super.tick / this.frameDivisor + this.phase) % this.spriteRenderer.frameCount, this.x, this.y, this.flip, 3, painter);
                        if (this.timing != null) {
                            this.timing.drawFrame(super.tick % this.timing.frameCount, this.x, this.y, this.flip, 3, painter);
                            return;
                        }
                    }
                    break;
                // Visible only for ticks 0 to 3; later ticks draw nothing.
                case 14:
                    if (super.tick < 4) {
                        this.spriteRenderer.drawFrame(super.tick / this.frameDivisor, this.x, this.y, 0, 33, painter);
                        return;
                    }
                    break;
                // A static cell in the inherited row, with |variant| as the column.
                case 16:
                    this.spriteRenderer.drawCell(super.row * this.spriteRenderer.columns + MathUtil.abs(this.variant), this.x, this.y, this.flip, 3, painter);
                    return;
                // The frame follows tick and holds at 2; from duration on it counts down by one
                // every 3 ticks. With duration 10, ticks 10 to 12 give 2, ticks 13 to 15 give 1
                // and ticks 16 to 18 give 0.
                case 17: {
                    int frame = super.tick;
                    if (super.tick >= this.duration) {
                        frame = 2 - (super.tick - this.duration) / 3;
                    } else if (frame > 2) {
                        frame = 2;
                    }
                    this.spriteRenderer.drawFrame(frame, this.x, this.y, 0, 3, painter);
                    return;
                }
                // The sprite plays for ticks 0 to 5 and the tile animation from tick 2 on, so the
                // two overlap during ticks 2 to 5.
                case 19:
                    if (super.tick < 6) {
                        this.spriteRenderer.drawFrame(super.tick / this.frameDivisor % this.spriteRenderer.frameCount, this.x, this.y, this.flip, 3, painter);
                    }
                    if (super.tick > 1) {
                        this.tileRenderer.drawFrame((super.tick - 2 / this.frameDivisor) % this.tileRenderer.frameCount, this.x, this.y, this.flip, 3, painter);
                        return;
                    }
                    break;
                // Passes phase as the flip argument instead of flip.
                case 20:
                    this.spriteRenderer.drawFrame(super.tick / this.frameDivisor % this.spriteRenderer.frameCount, this.x, this.y, this.phase, 3, painter);
                    return;
                // Each particle keeps its own fixed frame; the tile burst at x, y plays only
                // during ticks 0 to 5.
                case 21:
                    for (int i = 0; i < this.particles.size(); i++) {
                        Particle particle = (Particle) this.particles.get(i);
                        this.spriteRenderer.drawFrame(particle.frame, particle.x, particle.y, 0, 3, painter);
                    }
                    if (super.tick < 6) {
                        this.tileRenderer.drawFrame(super.tick / this.frameDivisor % this.tileRenderer.frameCount, this.x, this.y, this.flip, 3, painter);
                        return;
                    }
                    break;
                // Particles animate by age on the tile renderer; the main sprite loop is drawn
                // only while active is true.
                case 22:
                    for (int i = 0; i < this.particles.size(); i++) {
                        Particle particle = (Particle) this.particles.get(i);
                        this.tileRenderer.drawFrame(particle.age / this.frameDivisor % this.tileRenderer.frameCount, particle.x, particle.y, this.flip, 3, painter);
                    }
                    if (this.active) {
                        this.spriteRenderer.drawFrame(super.tick / this.frameDivisor % this.spriteRenderer.frameCount, this.x, this.y, this.flip, 3, painter);
                        return;
                    }
                    break;
                // The timing renderer plays at screenX, screenY for ticks 0 to 5, and the main
                // sprite plays at x, y until duration; both add phase to the frame. Particles then
                // animate by age on the tile renderer.
                case 23:
                    if (super.tick < 6) {
                        this.timing.drawFrame((super.tick / this.frameDivisor + this.phase) % this.timing.frameCount, this.screenX, this.screenY, this.flip, 3, painter);
                    }
                    if (super.tick <= this.duration) {
                        this.spriteRenderer.drawFrame((super.tick / this.frameDivisor + this.phase) % this.spriteRenderer.frameCount, this.x, this.y, this.flip, 3, painter);
                    }
                    for (int i = 0; i < this.particles.size(); i++) {
                        Particle particle = (Particle) this.particles.get(i);
                        this.tileRenderer.drawFrame(particle.age / this.frameDivisor % this.tileRenderer.frameCount, particle.x, particle.y, this.flip, 3, painter);
                    }
                    return;
                // The base sprite loops for every variant. Variants 1 to 3 add a tile frame at
                // screenX and y for ticks 0 to 3, and only variant 2 also draws particles through
                // the timing renderer.
                case 25:
                    this.spriteRenderer.drawFrame(super.tick / this.frameDivisor % this.spriteRenderer.frameCount, this.x, this.y, this.flip, 3, painter);
                    if (this.variant != 1 && this.variant != 2 && this.variant != 3) {
                        break;
                    }
                    if (super.tick < 4) {
                        this.tileRenderer.drawFrame(super.tick % this.tileRenderer.frameCount, this.screenX, this.y, this.flip, 3, painter);
                    }
                    if (this.variant == 2) {
                        for (int i = 0; i < this.particles.size(); i++) {
                            Particle particle = (Particle) this.particles.get(i);
                            this.timing.drawFrame(particle.age % this.timing.frameCount, particle.x, particle.y, this.flip, 3, painter);
                        }
                        return;
                    }
                    break;
                // Draws pattern[tick], plus the previous entry pattern[tick - 1] with the flip
                // swapped between 0 and 2, so a mirrored copy trails one tick behind. At tick ==
                // pattern.length only that trailing copy is drawn.
                case 26:
                    if (super.tick < this.pattern.length) {
                        this.spriteRenderer.drawFrame(this.pattern[super.tick], this.x, this.y, this.flip, 33, painter);
                    }
                    if (super.tick > 0 && super.tick < this.pattern.length + 1) {
                        this.spriteRenderer.drawFrame(this.pattern[super.tick - 1], this.x, this.y, this.flip == 0 ? 2 : 0, 33, painter);
                        return;
                    }
                    break;
                // Until duration, the frame is tick / 2 capped at variant, so variant 2 shows 0,
                // 0, 1, 1, 2, 2, 2 and so on. Only variant 2 also draws particles.
                case 27:
                    if (super.tick <= this.duration) {
                        int frame = super.tick / 2;
                        if (frame > this.variant) {
                            frame = this.variant;
                        }
                        this.spriteRenderer.drawFrame(frame, this.x, this.y, this.flip, 3, painter);
                    }
                    if (this.variant == 2) {
                        for (int i = 0; i < this.particles.size(); i++) {
                            Particle particle = (Particle) this.particles.get(i);
                            this.tileRenderer.drawFrame(particle.age % this.tileRenderer.frameCount, particle.x, particle.y, this.flip, 3, painter);
                        }
                        return;
                    }
                    break;
                // Sprite frames 0 and 1 play at screenX, screenY during ticks 0 to 3. Tile frame 0
                // stays at x, y from tick 2 until duration. Particles loop the timing renderer by
                // age.
                case 29:
                    if (super.tick >= 0 && super.tick < 4) {
                        this.spriteRenderer.drawFrame(super.tick / 2, this.screenX, this.screenY, this.flip, 3, painter);
                    }
                    if (super.tick < this.duration && super.tick > 1) {
                        this.tileRenderer.drawFrame(0, this.x, this.y, this.flip, 3, painter);
                    }
                    for (int i = 0; i < this.particles.size(); i++) {
                        Particle particle = (Particle) this.particles.get(i);
                        this.timing.drawFrame(particle.age % this.timing.frameCount, particle.x, particle.y, this.flip, 3, painter);
                    }
                    return;
                // Line ends are stored in thousandths of a pixel and divided by 1000; null entries
                // are skipped. Lines past the colour table fall back to colour 0. A thick line
                // gets a second copy one pixel to the right.
                case 30:
                    for (int i = 0; i < this.particles.size(); i++) {
                        LineParticle line = (LineParticle) this.particles.get(i);
                        if (line != null) {
                            int color = 0;
                            if (i / 2 < this.colors.length) {
                                color = this.colors[i / 2];
                            }
                            painter.setColor(color);
                            painter.drawLine(line.x / 1000, line.y / 1000, line.endX / 1000, line.endY / 1000);
                            if (line.thick) {
                                painter.drawLine(line.x / 1000 + 1, line.y / 1000, line.endX / 1000 + 1, line.endY / 1000);
                            }
                        }
                    }
                    return;
                // Mode 1 particles step through sprite cells at age / 2. Mode 0 particles use tile
                // cells offset by their own start frame, so frame 2 at age 5 gives (2 + 2) %
                // frameCount. Particles with any other mode are not drawn.
                case 31:
                    for (int i = 0; i < this.particles.size(); i++) {
                        Particle particle = (Particle) this.particles.get(i);
                        if (particle.mode == 1) {
                            this.spriteRenderer.drawCell(particle.age / 2 % this.spriteRenderer.frameCount, particle.x, particle.y, 0, 33, painter);
                        } else if (particle.mode == 0) {
                            this.tileRenderer.drawCell((particle.frame + particle.age / 2) % this.tileRenderer.frameCount, particle.x, particle.y, 0, 3, painter);
                        }
                    }
                    return;
                // Like case 31, but mode 1 counts down from frameCount as age grows. The outer
                // frameCount check keeps the sprite modulo from dividing by zero.
                case 32:
                    for (int i = 0; i < this.particles.size(); i++) {
                        Particle particle = (Particle) this.particles.get(i);
                        if (this.spriteRenderer.frameCount != 0) {
                            if (particle.mode == 1) {
                                this.spriteRenderer.drawCell(this.spriteRenderer.frameCount - particle.age / 2 % this.spriteRenderer.frameCount, particle.x, particle.y, 0, 33, painter);
                            } else if (particle.mode == 0) {
                                this.tileRenderer.drawCell((particle.frame + particle.age / 2) % this.tileRenderer.frameCount, particle.x, particle.y, 0, 3, painter);
                            }
                        }
                    }
                    return;
                case 35:
                    this.spriteRenderer.drawFrame(super.tick / this.frameDivisor % this.spriteRenderer.frameCount, this.x, this.y, this.flip, 3, painter);
                    return;
                // Particles are drawn first. Then sprite frames tick / 2 play at screenX, screenY
                // during ticks 0 to 5, and tile frame tick / 2 capped at 2 appears at x, y from
                // tick 2 until duration.
                case 37:
                    for (int i = 0; i < this.particles.size(); i++) {
                        Particle particle = (Particle) this.particles.get(i);
                        this.timing.drawFrame(particle.age % this.timing.frameCount, particle.x, particle.y, this.flip, 3, painter);
                    }
                    if (super.tick >= 0 && super.tick < 6) {
                        this.spriteRenderer.drawFrame(super.tick / 2, this.screenX, this.screenY, this.flip, 3, painter);
                    }
                    if (super.tick < this.duration && super.tick > 1) {
                        int frame = super.tick / 2;
                        if (frame > 2) {
                            frame = 2;
                        }
                        this.tileRenderer.drawFrame(frame, this.x, this.y, this.flip, 3, painter);
                        return;
                    }
                    break;
                // Particles loop sprite frames by their own age with the effect's flip.
                case 38:
                    for (int i = 0; i < this.particles.size(); i++) {
                        Particle particle = (Particle) this.particles.get(i);
                        this.spriteRenderer.drawFrame(particle.age % this.spriteRenderer.frameCount, particle.x, particle.y, this.flip, 3, painter);
                    }
                    return;
                // Frames 0, 1, 2 follow tick; after that the frame is 2 plus
                // MathUtil.nextIntBelow(2), requested anew on every draw.
                case 39: {
                    int frame = super.tick;
                    if (frame > 2) {
                        frame = 2 + MathUtil.nextIntBelow(2);
                    }
                    this.spriteRenderer.drawFrame(frame, this.x, this.y, this.flip, 3, painter);
                    return;
                }
                // On even ticks a tile frame appears 12 px below y, and timing cells move down 14
                // px per tick from there (tick 4 draws at y + 68). Variants 1 and 2 draw a pair at
                // x - 12 and x + 12, and variant 2 uses cell 1 for the right one. Sprite frame 3
                // is drawn on every tick.
                case 40:
                    if (super.tick % 2 == 0) {
                        this.tileRenderer.drawFrame(0, this.x, this.y + 12, this.flip, 3, painter);
                    }
                    this.spriteRenderer.drawFrame(3, this.x, this.y, this.flip, 3, painter);
                    if (super.tick % 2 == 0) {
                        if (this.variant != 1 && this.variant != 2) {
                            this.timing.drawCell(0, this.x, this.y + 12 + super.tick * 14, this.flip, 33, painter);
                            return;
                        }
                        this.timing.drawCell(0, this.x - 12, this.y + 12 + super.tick * 14, this.flip, 33, painter);
                        if (this.variant == 2) {
                            this.timing.drawCell(1, this.x + 12, this.y + 12 + super.tick * 14, this.flip, 33, painter);
                            return;
                        }
                        this.timing.drawCell(0, this.x + 12, this.y + 12 + super.tick * 14, this.flip, 33, painter);
                        return;
                    }
                    break;
                // The sprite is skipped on ticks 2 and 5 (tick % 3 == 2 while tick is below 6), so
                // it blinks. Over ticks 2 to 7 the tile frames (tick - 2) / 3 run 0, 0, 0, 1, 1,
                // 1, drawn 5 px lower.
                case 46:
                case 159:
                    if (super.tick % 3 <= 1 || super.tick >= 6) {
                        this.spriteRenderer.drawFrame(0, this.x, this.y, this.flip, 33, painter);
                    }
                    if (super.tick >= 2 && super.tick <= 7) {
                        this.tileRenderer.drawFrame((super.tick - 2) / 3, this.x, this.y + 5, this.flip, 33, painter);
                        return;
                    }
                    break;
                // Particles animate by age / frameDivisor on the sprite renderer, unflipped.
                case 47:
                    for (int i = 0; i < this.particles.size(); i++) {
                        Particle particle = (Particle) this.particles.get(i);
                        this.spriteRenderer.drawFrame(particle.age / this.frameDivisor % this.spriteRenderer.frameCount, particle.x, particle.y, 0, 3, painter);
                    }
                    return;
                // An opening burst covers ticks 0 to 9 (frames 0 to 4). Particles with frame below
                // 2 use the tile renderer and the rest the timing renderer, both stepping at age /
                // 2.
                case 48:
                case 50:
                    if (super.tick < 10) {
                        this.spriteRenderer.drawFrame(super.tick / 2, this.x, this.y, this.flip, 3, painter);
                    }
                    for (int i = 0; i < this.particles.size(); i++) {
                        Particle particle = (Particle) this.particles.get(i);
                        if (particle.frame < 2) {
                            this.tileRenderer.drawFrame(particle.age / 2 % this.tileRenderer.frameCount, particle.x, particle.y, 0, 3, painter);
                        } else {
                            this.timing.drawFrame(particle.age / 2 % this.tileRenderer.frameCount, particle.x, particle.y, 0, 3, painter);
                        }
                    }
                    return;
                // choice selects what drawAt draws at x, y.
                case 49:
                    this.drawAt(painter, this.spriteRenderer, this.choice, this.x, this.y);
                    return;
                // Tile frames follow tick until duration. When a sprite renderer exists, a frame
                // from MathUtil.nextIntBelow is layered on top.
                case 51:
                    if (super.tick < this.duration) {
                        this.tileRenderer.drawFrame(super.tick % this.tileRenderer.frameCount, this.x, this.y, this.flip, 3, painter);
                        if (this.spriteRenderer != null) {
                            this.spriteRenderer.drawFrame(MathUtil.nextIntBelow(this.spriteRenderer.frameCount), this.x, this.y, this.flip, 3, painter);
                            return;
                        }
                    }
                    break;
                case 54:
                    for (int i = 0; i < this.particles.size(); i++) {
                        Particle particle = (Particle) this.particles.get(i);
                        // Variants 1, 3, 10, 11 and 12 draw every particle at fixed frame 3.
                        // Variants 4 to 7 animate inside row choice, and variant 8 alternates rows
                        // 2 and 3 by the particle's index parity. Variant 9 alternates rows choice
                        // and choice + 1, and any other variant loops frames by age.
                        if (this.variant != 1 && this.variant != 3 && this.variant != 10 && this.variant != 11 && this.variant != 12) {
                            if (this.variant >= 4 && this.variant <= 7) {
                                this.spriteRenderer.drawCell(this.choice * this.spriteRenderer.columns + particle.age % this.spriteRenderer.columns, particle.x, particle.y, this.flip, 3, painter);
                            } else if (this.variant == 8) {
                                this.spriteRenderer.drawCell((2 + i % 2) * this.spriteRenderer.columns + particle.age % this.spriteRenderer.columns, particle.x, particle.y, this.flip, 3, painter);
                            } else if (this.variant == 9) {
                                this.spriteRenderer.drawCell((this.choice + i % 2) * this.spriteRenderer.columns + particle.age % this.spriteRenderer.columns, particle.x, particle.y, this.flip, 3, painter);
                            } else {
                                this.spriteRenderer.drawFrame(particle.age % this.spriteRenderer.frameCount, particle.x, particle.y, this.flip, 3, painter);
                            }
                        } else {
                            this.spriteRenderer.drawFrame(3, particle.x, particle.y, this.flip, 3, painter);
                        }
                    }
                    // Only effect 54 reads extraParticles; they animate at age / 2 on the tile
                    // renderer and are skipped without one.
                    if (this.tileRenderer != null) {
                        for (int i = 0; i < this.extraParticles.size(); i++) {
                            Particle particle = (Particle) this.extraParticles.get(i);
                            this.tileRenderer.drawFrame(particle.age / 2 % this.tileRenderer.frameCount, particle.x, particle.y, this.flip, 33, painter);
                        }
                        return;
                    }
                    break;
                // Ticks 0 to 2 play frames 0 to 2 at endX, endY. From tick 3 the frames run back
                // down at x, y as 5 - tick: tick 3 gives 2, tick 4 gives 1 and tick 5 gives 0.
                case 56:
                    if (super.tick < 3) {
                        this.spriteRenderer.drawFrame(super.tick, this.endX, this.endY, this.flip, 33, painter);
                        return;
                    }
                    this.spriteRenderer.drawFrame(5 - super.tick, this.x, this.y, this.flip, 33, painter);
                    return;
                // Each particle shows its own stored frame.
                case 59:
                case 107:
                    for (int i = 0; i < this.particles.size(); i++) {
                        Particle particle = (Particle) this.particles.get(i);
                        this.spriteRenderer.drawFrame(particle.frame, particle.x, particle.y, 0, 3, painter);
                    }
                    return;
                // Variant 2 plays the tile burst until tick reaches the tile renderer's
                // frameCount; other variants play it for ticks 0 to 5.
                case 60:
                    for (int i = 0; i < this.particles.size(); i++) {
                        Particle particle = (Particle) this.particles.get(i);
                        this.spriteRenderer.drawFrame(particle.frame, particle.x, particle.y, 0, 3, painter);
                    }
                    if (this.variant == 2) {
                        if (super.tick < this.tileRenderer.frameCount) {
                            this.tileRenderer.drawFrame(super.tick / this.frameDivisor % this.tileRenderer.frameCount, this.x, this.y, this.flip, 3, painter);
                            return;
                        }
                        break;
                    }
                    if (super.tick < 6) {
                        this.tileRenderer.drawFrame(super.tick / this.frameDivisor % this.tileRenderer.frameCount, this.x, this.y, this.flip, 3, painter);
                        return;
                    }
                    break;
                // Once tick exceeds duration - 4 (tick 17 onward for duration 20), every particle
                // is drawn 3 frames past its stored frame.
                case 62:
                    for (int i = 0; i < this.particles.size(); i++) {
                        Particle particle = (Particle) this.particles.get(i);
                        int frame = particle.frame;
                        if (super.tick > this.duration - 4) {
                            frame += 3;
                        }
                        this.spriteRenderer.drawFrame(frame, particle.x, particle.y, this.flip, 3, painter);
                    }
                    return;
                case 63:
                    this.drawBurst(painter);
                    return;
                // The same frame is drawn twice, once with flip 0 and once with flip 2, making a
                // mirrored pair. It has no modulo, so the frame keeps growing with tick.
                case 64:
                    this.spriteRenderer.drawFrame(super.tick / this.frameDivisor, this.x, this.y, 0, 3, painter);
                    this.spriteRenderer.drawFrame(super.tick / this.frameDivisor, this.x, this.y, 2, 3, painter);
                    return;
                // Same frame timing as drawBurst, but the row of three cells is variant instead of
                // choice.
                case 66: {
                    int frame = 0;
                    if (super.tick < 2) {
                        frame = 1;
                    } else if (super.tick > this.duration - 4) {
                        frame = 2 - (this.duration - super.tick) / 2;
                    }
                    this.spriteRenderer.drawCell(this.variant * 3 + frame, this.x, this.y, this.flip, 3, painter);
                    return;
                }
                // Each particle is drawn at the target's posX, with only its own y added to
                // target.posY, so the whole column moves with the target.
                case 69:
                case 70:
                    for (int i = 0; i < this.particles.size(); i++) {
                        Particle particle = (Particle) this.particles.get(i);
                        this.spriteRenderer.drawFrame(particle.frame, this.target.posX, this.target.posY + particle.y, this.flip, 33, painter);
                    }
                    return;
                // |variant| is used directly as the frame.
                case 72:
                    this.spriteRenderer.drawFrame(MathUtil.abs(this.variant), this.x, this.y, this.flip, 3, painter);
                    return;
                // A single line from x, y to endX, endY; effect 73 uses colour value 0 and effect
                // 74 colour value -1.
                case 73:
                    painter.setColor(0);
                    painter.drawLine(this.x, this.y, this.endX, this.endY);
                    return;
                case 74:
                    painter.setColor(-1);
                    painter.drawLine(this.x, this.y, this.endX, this.endY);
                    return;
                // Particle frame 0 selects the tile renderer and any other frame the timing
                // renderer. The main sprite alternates frames 0 and 1 every two ticks until
                // duration + 10.
                case 75:
                case 78:
                    for (int i = 0; i < this.particles.size(); i++) {
                        Particle particle = (Particle) this.particles.get(i);
                        if (particle.frame == 0) {
                            this.tileRenderer.drawFrame(particle.age % this.tileRenderer.frameCount, particle.x, particle.y, 0, 3, painter);
                        } else {
                            this.timing.drawFrame(particle.age % this.timing.frameCount, particle.x, particle.y, 0, 3, painter);
                        }
                    }
                    if (super.tick < this.duration + 10) {
                        this.spriteRenderer.drawFrame(super.tick / 2 % 2, this.x, this.y, 0, 3, painter);
                        return;
                    }
                    break;
                // Particle frame 0 uses the sprite renderer and any other frame the tile renderer,
                // each looping by age.
                case 76:
                    for (int i = 0; i < this.particles.size(); i++) {
                        Particle particle = (Particle) this.particles.get(i);
                        if (particle.frame == 0) {
                            this.spriteRenderer.drawFrame(particle.age % this.spriteRenderer.frameCount, particle.x, particle.y, 0, 3, painter);
                        } else {
                            this.tileRenderer.drawFrame(particle.age % this.tileRenderer.frameCount, particle.x, particle.y, 0, 3, painter);
                        }
                    }
                    return;
                // On odd ticks up to 6 nothing is drawn, so frame choice blinks at ticks 1, 3 and
                // 5 and stays visible from tick 7.
                case 79:
                    if (super.tick <= 6 && super.tick % 2 != 0) {
                        break;
                    }
                    this.spriteRenderer.drawFrame(this.choice, this.x, this.y, 0, 3, painter);
                    return;
                // The tile loop runs 3 frames ahead of tick / frameDivisor; the sprite overlay
                // covers only ticks 0 to 3.
                case 82:
                    this.tileRenderer.drawFrame((super.tick / this.frameDivisor + 3) % this.tileRenderer.frameCount, this.x, this.y, this.flip, 33, painter);
                    if (super.tick < 4) {
                        this.spriteRenderer.drawFrame(super.tick / this.frameDivisor % this.spriteRenderer.frameCount, this.x, this.y, this.flip, 33, painter);
                        return;
                    }
                    break;
                // For ticks 0 to 5 the tile frame equals tick, drawn at the target's middle height
                // (posY - height / 2). Particles then follow the target as in effects 69 and 70.
                case 83:
                    if (super.tick < 6) {
                        this.tileRenderer.drawFrame(super.tick, this.target.posX, this.target.posY - this.target.height / 2, this.flip, 3, painter);
                    }
                    for (int i = 0; i < this.particles.size(); i++) {
                        Particle particle = (Particle) this.particles.get(i);
                        this.spriteRenderer.drawFrame(particle.frame, this.target.posX, this.target.posY + particle.y, this.flip, 33, painter);
                    }
                    return;
                // Each particle's mode is passed as its flip argument.
                case 84:
                    for (int i = 0; i < this.particles.size(); i++) {
                        Particle particle = (Particle) this.particles.get(i);
                        this.spriteRenderer.drawFrame(particle.frame, particle.x, particle.y, particle.mode, 3, painter);
                    }
                    return;
                // Each entry moves through stages: below 4 it is drawn as a sprite frame, from 4
                // to 7 as a tile frame, and from 8 on as a coloured line like case 30. Coordinates
                // are in thousandths in every stage.
                case 85:
                    for (int i = 0; i < this.particles.size(); i++) {
                        LineParticle line = (LineParticle) this.particles.get(i);
                        if (line != null) {
                            if (line.stage < 4) {
                                this.spriteRenderer.drawFrame(line.frame % this.spriteRenderer.frameCount, line.x / 1000, line.y / 1000, 0, 3, painter);
                            } else if (line.stage < 8) {
                                this.tileRenderer.drawFrame(line.frame % this.tileRenderer.frameCount, line.x / 1000, line.y / 1000, 0, 3, painter);
                            } else {
                                int color = 0;
                                if (i / 2 < this.colors.length) {
                                    color = this.colors[i / 2];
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
                // Frame variant * 3 + 2 at a hundredths-scaled position; for example, variant 1
                // gives frame 5.
                case 87:
                    this.spriteRenderer.drawFrame(this.variant * 3 + 2, this.x / 100, this.y / 100, this.flip, 3, painter);
                    return;
                // Cuts frame pattern[tick] straight from the sprite image: source x = frame *
                // frameWidth, top edge 0, one full frame. Nothing is drawn after the pattern ends
                // or when the image is null.
                case 88:
                    if (super.tick < this.pattern.length && this.spriteRenderer.getImage() != null) {
                        painter.drawRegion(this.spriteRenderer.getImage(), this.pattern[super.tick] * this.spriteRenderer.frameWidth, 0, this.spriteRenderer.frameWidth, this.spriteRenderer.frameHeight, 0, this.x, this.y, 33);
                        return;
                    }
                    break;
                // Plays the pattern table once, one entry per tick, then draws nothing.
                case 91:
                case 92:
                    if (super.tick < this.pattern.length) {
                        this.spriteRenderer.drawFrame(this.pattern[super.tick], this.x, this.y, this.flip, 3, painter);
                        return;
                    }
                    break;
                case 93:
                    for (int i = 0; i < this.particles.size(); i++) {
                        Particle particle = (Particle) this.particles.get(i);
                        this.spriteRenderer.drawFrame(particle.frame, particle.x, particle.y, 0, 3, painter);
                    }
                    return;
                // All projectiles share frame tick / 3 % 3, so they animate in step.
                case 96:
                    for (int i = 0; i < this.particles.size(); i++) {
                        Projectile projectile = (Projectile) this.particles.get(i);
                        this.spriteRenderer.drawFrame(super.tick / 3 % 3, projectile.x, projectile.y, 0, 3, painter);
                    }
                    return;
                // Odd ticks show the tile image and even ticks the sprite, switching every tick.
                case 97:
                    if (super.tick % 2 == 1) {
                        this.tileRenderer.drawFrame(0, this.x, this.y, this.flip, 33, painter);
                        return;
                    }
                    this.spriteRenderer.drawFrame(0, this.x, this.y, this.flip, 33, painter);
                    return;
                // Sprite cells 0 to 3 play over ticks 0 to 11, one cell per three ticks; particles
                // loop tile frames by age % 5.
                case 98:
                    if (super.tick < 12) {
                        this.spriteRenderer.drawCell(super.tick / 3, this.x, this.y, 0, 33, painter);
                    }
                    for (int i = 0; i < this.particles.size(); i++) {
                        Particle particle = (Particle) this.particles.get(i);
                        this.tileRenderer.drawFrame(particle.age % 5, particle.x, particle.y, 0, 3, painter);
                    }
                    return;
                // For ticks 0 to 7, tile cell and sprite frame tick / 2 are layered at x, y;
                // particles loop timing frames by age % 5.
                case 99:
                    if (super.tick < 8) {
                        this.tileRenderer.drawCell(super.tick / 2, this.x, this.y, 0, 33, painter);
                        this.spriteRenderer.drawFrame(super.tick / 2, this.x, this.y, 0, 33, painter);
                    }
                    for (int i = 0; i < this.particles.size(); i++) {
                        Particle particle = (Particle) this.particles.get(i);
                        this.timing.drawFrame(particle.age % 5, particle.x, particle.y, 0, 3, painter);
                    }
                    return;
                // Particle offsets are relative to the target, and its age is the frame; with a
                // null target no particle is drawn.
                case 101:
                    for (int i = 0; i < this.particles.size(); i++) {
                        Particle particle = (Particle) this.particles.get(i);
                        if (this.target != null) {
                            this.spriteRenderer.drawFrame(particle.age, this.target.posX + particle.x, this.target.posY + particle.y, 0, 3, painter);
                        }
                    }
                    return;
                // Three stages. Ticks 0 to 9 show sprite frames, ticks 10 to 25 show tile frames
                // tick / 2 % 3, and after that tile frames 3 and 4 alternate every two ticks; for
                // example, tick 26 gives 3 + 13 % 2 = 4.
                case 102:
                    if (super.tick < 10) {
                        this.spriteRenderer.drawFrame(super.tick / 2 % this.spriteRenderer.frameCount, this.x, this.y, 0, 3, painter);
                        return;
                    }
                    if (super.tick < 26) {
                        this.tileRenderer.drawFrame(super.tick / 2 % 3, this.x, this.y, 0, 3, painter);
                        return;
                    }
                    this.tileRenderer.drawFrame(3 + super.tick / 2 % 2, this.x, this.y, 0, 3, painter);
                    return;
                // Plays the pattern once, guarding both ends of the index.
                case 103:
                    if (super.tick < this.pattern.length && super.tick >= 0) {
                        this.spriteRenderer.drawFrame(this.pattern[super.tick], this.x, this.y, this.flip, 33, painter);
                        return;
                    }
                    break;
                // Particle x is measured from Camera.cachedScreen.x while y is used as is; effect
                // 104 uses age as the frame and effect 105 the stored frame.
                case 104:
                    for (int i = 0; i < this.particles.size(); i++) {
                        Particle particle = (Particle) this.particles.get(i);
                        this.spriteRenderer.drawFrame(particle.age, Camera.cachedScreen.x + particle.x, particle.y, 0, 3, painter);
                    }
                    return;
                case 105:
                    for (int i = 0; i < this.particles.size(); i++) {
                        Particle particle = (Particle) this.particles.get(i);
                        this.spriteRenderer.drawFrame(particle.frame, Camera.cachedScreen.x + particle.x, particle.y, 0, 3, painter);
                    }
                    return;
                // Loops frames at tick / 2 without frameDivisor, unflipped, with last argument 33.
                case 106:
                    this.spriteRenderer.drawFrame(super.tick / 2 % this.spriteRenderer.frameCount, this.x, this.y, 0, 33, painter);
                    return;
                // variant << 2 equals variant * 4, so each variant owns a block of four cells; a
                // non-zero mode picks the tile renderer.
                case 108:
                    for (int i = 0; i < this.particles.size(); i++) {
                        Particle particle = (Particle) this.particles.get(i);
                        if (particle.mode != 0) {
                            this.tileRenderer.drawCell(particle.frame + (this.variant << 2), particle.x, particle.y, 0, 3, painter);
                        } else {
                            this.spriteRenderer.drawCell(particle.frame + (this.variant << 2), particle.x, particle.y, 0, 3, painter);
                        }
                    }
                    return;
                // Same loop as the shared group at the top, but with last argument 0.
                case 109:
                    this.spriteRenderer.drawFrame(super.tick / this.frameDivisor % this.spriteRenderer.frameCount, this.x, this.y, this.flip, 0, painter);
                    return;
                // Layer 1 particles use tile cells in blocks of three per variant and the rest use
                // sprite cells in blocks of four. For example, variant 2 with frame 1 gives tile
                // cell 7 or sprite cell 9.
                case 110:
                    for (int i = 0; i < this.particles.size(); i++) {
                        Particle particle = (Particle) this.particles.get(i);
                        if (particle.layer == 1) {
                            this.tileRenderer.drawCell(this.variant * 3 + particle.frame, particle.x, particle.y, 0, 3, painter);
                        } else {
                            this.spriteRenderer.drawCell((this.variant << 2) + particle.frame, particle.x, particle.y, 0, 3, painter);
                        }
                    }
                    return;
                // Stacks five copies of frame 0 upward, one frameHeight apart, starting 5 px below
                // y. Each copy's flip is MathUtil.nextIntBelow(2) << 1, requested anew per copy.
                // The timing overlay plays 9 px below, and particle positions are offsets from x,
                // y.
                case 111:
                    for (int i = 0; i < 5; i++) {
                        this.spriteRenderer.drawFrame(0, this.x, this.y - i * this.spriteRenderer.frameHeight + 5, MathUtil.nextIntBelow(2) << 1, 33, painter);
                    }
                    this.timing.drawFrame(super.tick / 2 % this.timing.frameCount, this.x, this.y + 9, 0, 33, painter);
                    for (int i = 0; i < this.particles.size(); i++) {
                        Particle particle = (Particle) this.particles.get(i);
                        this.tileRenderer.drawCell(particle.frame, this.x + particle.x, this.y + particle.y, this.flip, 33, painter);
                    }
                    return;
                case 112:
                    this.spriteRenderer.drawCell((this.variant << 2) + this.choice, this.x, this.y, this.flip, 3, painter);
                    return;
                // The particles are walked from last to first, so earlier particles are drawn over
                // later ones. Positions are in thousandths, and each particle's frame chooses its
                // row. The sprite plays until tick / 3 reaches frameCount.
                case 113:
                    for (int i = this.particles.size() - 1; i >= 0; i--) {
                        Particle particle = (Particle) this.particles.get(i);
                        this.tileRenderer.drawCell(particle.frame * this.tileRenderer.columns + particle.age / 3 % this.tileRenderer.columns, particle.x / 1000, particle.y / 1000, 0, 33, painter);
                    }
                    if (super.tick / 3 < this.spriteRenderer.frameCount) {
                        this.spriteRenderer.drawFrame(super.tick / 3, this.x, this.y, this.flip, 33, painter);
                        return;
                    }
                    break;
                // Tile frame 0 is drawn as a base under the particles' fixed frames.
                case 115:
                    this.tileRenderer.drawFrame(0, this.x, this.y, 0, 33, painter);
                    for (int i = 0; i < this.particles.size(); i++) {
                        Particle particle = (Particle) this.particles.get(i);
                        this.spriteRenderer.drawFrame(particle.frame, particle.x, particle.y, 0, 3, painter);
                    }
                    return;
                // Particles loop sprite frames by age, unflipped.
                case 116:
                    for (int i = 0; i < this.particles.size(); i++) {
                        Particle particle = (Particle) this.particles.get(i);
                        this.spriteRenderer.drawFrame(particle.age % this.spriteRenderer.frameCount, particle.x, particle.y, 0, 3, painter);
                    }
                    return;
                // Frame 0 normally; on the two ticks duration - 1 and duration the frame is
                // duration - tick, so 1 and then 0.
                case 117:
                    if (super.tick > this.duration - 2 && super.tick <= this.duration) {
                        this.spriteRenderer.drawFrame(this.duration - super.tick, this.x, this.y, 0, 3, painter);
                        return;
                    }
                    this.spriteRenderer.drawFrame(0, this.x, this.y, 0, 3, painter);
                    return;
                // Each particle steps through the pattern by its own age and disappears once its
                // age reaches the pattern length.
                case 119:
                    for (int i = 0; i < this.particles.size(); i++) {
                        Particle particle = (Particle) this.particles.get(i);
                        if (particle.age < this.pattern.length) {
                            this.spriteRenderer.drawCell(this.pattern[particle.age], particle.x, particle.y, 0, 3, painter);
                        }
                    }
                    return;
                // A particle's row selects the renderer row and age / 2 steps across it; particles
                // with frame below 2 use the tile renderer and the rest timing.
                case 120:
                    if (super.tick < 10) {
                        this.spriteRenderer.drawFrame(super.tick / 2, this.x, this.y, this.flip, 3, painter);
                    }
                    for (int i = 0; i < this.particles.size(); i++) {
                        Particle particle = (Particle) this.particles.get(i);
                        if (particle.frame < 2) {
                            this.tileRenderer.drawCell(particle.row * this.tileRenderer.columns + particle.age / 2 % this.tileRenderer.columns, particle.x, particle.y, 0, 3, painter);
                        } else {
                            this.timing.drawCell(particle.row * this.timing.columns + particle.age / 2 % this.timing.columns, particle.x, particle.y, 0, 3, painter);
                        }
                    }
                    return;
                // choice becomes tick / 2, clamped to the last pattern index, and pattern[choice]
                // is the colour of a screen-sized rectangle at Camera.cachedScreen. From tick 10
                // on, odd ticks draw nothing, so the last colour blinks. choice is rewritten on
                // every call.
                case 121:
                    this.choice = super.tick / 2;
                    if (this.choice >= this.pattern.length) {
                        this.choice = this.pattern.length - 1;
                    }
                    if (super.tick >= 10 && super.tick % 2 != 0) {
                        break;
                    }
                    painter.setColor(this.pattern[this.choice]);
                    painter.fillRect(Camera.cachedScreen.x, Camera.cachedScreen.y, GameScreen.screenWidth, GameScreen.screenHeight);
                    return;
                // No wrap: the cell index grows with tick / frameDivisor.
                case 122:
                    this.spriteRenderer.drawCell(super.tick / this.frameDivisor, this.x, this.y, this.flip, 3, painter);
                    return;
                // Like 122, but stepping inside row variant.
                case 123:
                    this.spriteRenderer.drawCell(this.variant * this.spriteRenderer.columns + super.tick / this.frameDivisor, this.x, this.y, this.flip, 3, painter);
                    return;
                // A pattern value of 5 composes two 30 by 21 regions of the sprite image, taken at
                // source x 0 and 19 and placed at x - 15 and x + 15; other values draw that cell.
                // tick has to lie inside pattern, otherwise the index exception ends in the catch.
                case 124:
                    if (this.pattern[super.tick] == 5) {
                        if (this.spriteRenderer.getImage() != null) {
                            painter.drawRegion(this.spriteRenderer.getImage(), 0, 0, 30, 21, 0, this.x - 15, this.y, 3);
                            painter.drawRegion(this.spriteRenderer.getImage(), 19, 0, 30, 21, 0, this.x + 15, this.y, 3);
                            return;
                        }
                        break;
                    }
                    this.spriteRenderer.drawCell(this.pattern[super.tick], this.x, this.y, 0, 3, painter);
                    return;
                // x is shifted by MathUtil.randomOffset(3) only on ticks 0 to 2 and 11 to 13.
                case 125: {
                    int drawX = this.x;
                    if (super.tick < 3 || super.tick > 10 && super.tick < 14) {
                        drawX += MathUtil.randomOffset(3);
                    }
                    this.spriteRenderer.drawCell(this.pattern[super.tick], drawX, this.y, 0, 33, painter);
                    return;
                }
                // Positions are in hundredths. States 0 and 3 draw the even frame variant * 2, and
                // any other state draws the odd frame variant * 2 + 1. Projectiles of type 0
                // animate on the tile renderer by timer / 2, type 1 draw timing frame 0, and other
                // types are skipped.
                case 126:
                    if (this.state != 0 && this.state != 3) {
                        this.spriteRenderer.drawFrame((this.variant << 1) + 1, this.x / 100, this.y / 100, this.flip, 3, painter);
                    } else {
                        this.spriteRenderer.drawFrame(this.variant << 1, this.x / 100, this.y / 100, this.flip, 3, painter);
                    }
                    if (this.choice == 1) {
                        this.tileRenderer.drawFrame(this.choice / 2 % this.tileRenderer.frameCount, this.screenX, this.screenY, this.flip, 3, painter);
                    }
                    for (int i = 0; i < this.particles.size(); i++) {
                        Projectile projectile = (Projectile) this.particles.get(i);
                        if (projectile.type == 0) {
                            this.tileRenderer.drawFrame(projectile.timer / 2 % this.tileRenderer.frameCount, projectile.x, projectile.y, this.flip, 3, painter);
                        }
                        if (projectile.type == 1) {
                            this.timing.drawFrame(0, projectile.x, projectile.y, this.flip, 3, painter);
                        }
                    }
                    return;
                // liftTable[tick] is subtracted from y while tick is inside the table. When
                // variant % 10 exceeds 3 (for example 14 or 5), the cell alternates between choice
                // * 2 and choice * 2 + 1 every three ticks; otherwise it stays at choice * 2.
                case 127: {
                    int drawY = this.y;
                    if (super.tick < this.liftTable.length) {
                        drawY -= this.liftTable[super.tick];
                    }
                    if (this.variant % 10 > 3) {
                        this.spriteRenderer.drawCell((this.choice << 1) + super.tick / 3 % 2, this.x, drawY, 0, 3, painter);
                        return;
                    }
                    this.spriteRenderer.drawCell(this.choice << 1, this.x, drawY, 0, 3, painter);
                    return;
                }
                // Even frame variant * 2 at a hundredths-scaled position.
                case 128:
                    this.spriteRenderer.drawFrame(this.variant << 1, this.x / 100, this.y / 100, this.flip, 3, painter);
                    return;
                // Particle offsets are taken from the target's position; nothing is drawn when
                // target is null.
                case 130:
                    if (this.target != null) {
                        for (int i = 0; i < this.particles.size(); i++) {
                            Particle particle = (Particle) this.particles.get(i);
                            this.spriteRenderer.drawCell(particle.frame, this.target.posX + particle.x, this.target.posY + particle.y, 0, 33, painter);
                        }
                        return;
                    }
                    break;
                // Cells from 3 upward, advancing every two ticks, drawn 4 px below the target;
                // skipped when target is null.
                case 131:
                    if (this.target != null) {
                        this.spriteRenderer.drawCell(3 + super.tick / 2 % this.spriteRenderer.columns, this.target.posX, this.target.posY + 4, 0, 33, painter);
                        return;
                    }
                    break;
                // Variant 1 takes its column from MathUtil.nextIntBelow(3) on each draw. Other
                // variants count down from column 3 as tick rises (tick 1 gives column 2).
                case 132:
                    if (this.variant == 1) {
                        this.spriteRenderer.drawCell(this.variant * this.spriteRenderer.columns + MathUtil.nextIntBelow(3), this.x, this.y, 0, 3, painter);
                        return;
                    }
                    this.spriteRenderer.drawCell(this.variant * this.spriteRenderer.columns + (3 - super.tick), this.x, this.y, 0, 3, painter);
                    return;
                // Frame 0 for ticks 0 and 1 and from tick duration - 2 on (tick 8 onward for
                // duration 10); frame 1 in between.
                case 133: {
                    int frame = 1;
                    if (super.tick < 2 || super.tick > this.duration - 3) {
                        frame = 0;
                    }
                    this.spriteRenderer.drawFrame(frame, this.x, this.y, 0, 3, painter);
                    return;
                }
                // The reverse window of 133. From tick 2 to duration - 3 the sprite shows frame 1,
                // plus a tile cell from row variant drawn 38 px left and 40 px up with last
                // argument 0. Outside that window it shows frame 0.
                case 134:
                    if (super.tick >= 2 && super.tick <= this.duration - 3) {
                        this.spriteRenderer.drawFrame(1, this.x, this.y, 0, 3, painter);
                        this.tileRenderer.drawCell(this.variant * this.tileRenderer.columns + MathUtil.nextIntBelow(3), this.x - 38, this.y - 40, 0, 0, painter);
                        return;
                    }
                    this.spriteRenderer.drawFrame(0, this.x, this.y, 0, 3, painter);
                    return;
                // Every cell listed in grid[tick] is drawn at the same point, layering several
                // cells on one tick; nothing is drawn once tick passes the grid.
                case 136:
                    if (super.tick < this.grid.length) {
                        for (int i = 0; i < this.grid[super.tick].length; i++) {
                            this.spriteRenderer.drawCell(this.grid[super.tick][i], this.x, this.y, 0, 3, painter);
                        }
                        return;
                    }
                    break;
                case 137:
                    for (int i = 0; i < this.particles.size(); i++) {
                        Particle particle = (Particle) this.particles.get(i);
                        // Particles advance one frame every four ticks of their age.
                        this.spriteRenderer.drawFrame(particle.age / 4 % this.spriteRenderer.frameCount, particle.x, particle.y, this.flip, 33, painter);
                    }
                    return;
                // frame << 2 gives each particle a block of four cells, offset by its age.
                case 138:
                    for (int i = 0; i < this.particles.size(); i++) {
                        Particle particle = (Particle) this.particles.get(i);
                        this.spriteRenderer.drawCell((particle.frame << 2) + particle.age % this.spriteRenderer.frameCount, particle.x, particle.y, this.flip, 3, painter);
                    }
                    return;
                // A negative pattern entry leaves that tick blank.
                case 139:
                    if (this.pattern[super.tick] >= 0) {
                        this.spriteRenderer.drawCell(this.pattern[super.tick], this.x, this.y, 0, 33, painter);
                        return;
                    }
                    break;
                case 140:
                case 167: {
                    // start moves where the loop begins. With start 1 the order is 1, 2, ...,
                    // last, and then the index wraps to 0, so each particle is still drawn once
                    // but in a different order. An empty list draws nothing.
                    int start = MathUtil.nextIntBelow(2);
                    for (int i = 0; i < this.particles.size(); i++) {
                        int index = i + start;
                        if (index >= this.particles.size()) {
                            index = 0;
                        }
                        Particle particle = (Particle) this.particles.get(index);
                        // Frame 1 particles use the sprite renderer, drawn only for type 140, and
                        // the rest the tile renderer. In both, choice comes from
                        // MathUtil.nextIntBelow(3) until tick passes duration - 2, after which it
                        // is fixed at 3.
                        if (particle.frame == 1) {
                            if (super.tick > this.duration - 2) {
                                this.choice = 3;
                            } else {
                                this.choice = MathUtil.nextIntBelow(3);
                            }
                            if (effectType == 140) {
                                this.spriteRenderer.drawCell(this.choice, particle.x, particle.y, 0, 33, painter);
                            }
                        } else {
                            if (super.tick > this.duration - 2) {
                                this.choice = 3;
                            } else {
                                this.choice = MathUtil.nextIntBelow(3);
                            }
                            int shiftX = 0;
                            int shiftY = 0;
                            // Type 167 moves tile cells 10 px down, and 10 px right for flip 0 or
                            // left for flip 2; any other flip gets no horizontal shift.
                            if (effectType == 167) {
                                if (this.flip == 0) {
                                    shiftX = 10;
                                } else if (this.flip == 2) {
                                    shiftX = -10;
                                }
                                shiftY = 10;
                            }
                            this.tileRenderer.drawCell(this.choice, particle.x + shiftX, particle.y + shiftY, 0, 33, painter);
                        }
                    }
                    return;
                }
                // A four-step cycle from tick / frameDivisor % 4: steps 2 and 3 go through
                // drawCell, steps 0 and 1 through drawTile with the same index.
                case 141:
                    if (super.tick / this.frameDivisor % 4 > 1) {
                        this.spriteRenderer.drawCell(super.tick / this.frameDivisor % 4, this.x, this.y, this.flip, 33, painter);
                        return;
                    }
                    this.spriteRenderer.drawTile(super.tick / this.frameDivisor % 4, this.x, this.y, this.flip, 33, painter);
                    return;
                // A pattern value of 4 draws only the lower half of its frame: source y =
                // frameHeight - frameHeight / 2 and height frameHeight / 2, so frameHeight 21
                // gives y 11 and height 10. Other values draw the whole frame.
                case 142:
                    if (super.tick < this.pattern.length && this.spriteRenderer.getImage() != null) {
                        if (this.pattern[super.tick] == 4) {
                            painter.drawRegion(this.spriteRenderer.getImage(), this.pattern[super.tick] * this.spriteRenderer.frameWidth, this.spriteRenderer.frameHeight - this.spriteRenderer.frameHeight / 2, this.spriteRenderer.frameWidth, this.spriteRenderer.frameHeight / 2, 0, this.x, this.y,
                                    33);
                            return;
                        }
                        painter.drawRegion(this.spriteRenderer.getImage(), this.pattern[super.tick] * this.spriteRenderer.frameWidth, 0, this.spriteRenderer.frameWidth, this.spriteRenderer.frameHeight, 0, this.x, this.y, 33);
                        return;
                    }
                    break;
                // Positions are in thousandths, and frames 3 to 5 cycle by age.
                case 146:
                    for (int i = 0; i < this.particles.size(); i++) {
                        Particle particle = (Particle) this.particles.get(i);
                        this.spriteRenderer.drawFrame(3 + particle.age % 3, particle.x / 1000, particle.y / 1000, this.flip, 3, painter);
                    }
                    return;
                case 147:
                    this.drawParticles(painter);
                    return;
                case 148:
                    this.spriteRenderer.drawCell(0, this.x, this.y, 0, 3, painter);
                    return;
                case 149:
                    this.spriteRenderer.drawCell(super.tick / this.frameDivisor % this.spriteRenderer.frameCount, this.x, this.y, this.flip, 33, painter);
                    return;
                // Loops columns within row variant at tick / frameDivisor.
                case 151:
                    this.spriteRenderer.drawCell(this.variant * this.spriteRenderer.columns + super.tick / this.frameDivisor % this.spriteRenderer.columns, this.x, this.y, this.flip, 3, painter);
                    return;
                // The pattern repeats with tick % length; negative entries leave the tick blank.
                case 152:
                    if (this.pattern[super.tick % this.pattern.length] >= 0) {
                        this.spriteRenderer.drawFrame(this.pattern[super.tick % this.pattern.length], this.x, this.y, this.flip, 33, painter);
                        return;
                    }
                    break;
                // Each particle is drawn only when MathUtil.nextIntBelow(2) returns 0, checked
                // again on every draw. Its cell is another nextIntBelow(4) value plus frame * 4.
                case 153:
                    this.spriteRenderer.drawFrame(this.choice, this.x, this.y, 0, 33, painter);
                    this.tileRenderer.drawFrame(MathUtil.nextIntBelow(4), this.x, this.y - 4, 0, 33, painter);
                    for (int i = 0; i < this.particles.size(); i++) {
                        Particle particle = (Particle) this.particles.get(i);
                        if (MathUtil.nextIntBelow(2) == 0) {
                            this.timing.drawCell(MathUtil.nextIntBelow(4) + (particle.frame << 2), particle.x, particle.y, this.flip, 3, painter);
                        }
                    }
                    return;
                // Joins the particles into a closed outline, each to the next and the last back to
                // the first, in a colour picked by tick % colors.length.
                case 154:
                    painter.setColor(this.colors[super.tick % this.colors.length]);
                    for (int i = 0; i < this.particles.size(); i++) {
                        Particle particle = (Particle) this.particles.get(i);
                        Object o = null;
                        Particle next;
                        if (i < this.particles.size() - 1) {
                            next = (Particle) this.particles.get(i + 1);
                        } else {
                            next = (Particle) this.particles.get(0);
                        }
                        painter.drawLine(particle.x, particle.y, next.x, next.y);
                    }
                    return;
                // Each particle's cell is age % 9 plus tick % frameCount.
                case 155:
                    painter.setColor(this.colors[super.tick % this.colors.length]);
                    for (int i = 0; i < this.particles.size(); i++) {
                        Particle particle = (Particle) this.particles.get(i);
                        this.spriteRenderer.drawCell(particle.age % 9 + super.tick % this.spriteRenderer.frameCount, particle.x, particle.y, 0, 3, painter);
                    }
                    return;
                // Animation.globalFrame is read by every effect of this type, so they all show the
                // same frame; y is shifted by screenY.
                case 156:
                    this.spriteRenderer.drawFrame(Animation.globalFrame, this.x, this.y + this.screenY, this.flip, 33, painter);
                    return;
                // Ticks 0 to 9 loop cells 0 to 2 every two ticks. From tick 10 the cells advance
                // from 3; for example, tick 14 gives 3 + 4 / 2 = 5.
                case 157:
                    if (super.tick >= 10) {
                        this.spriteRenderer.drawCell(3 + (super.tick - 10) / 2, this.x, this.y, this.flip, 33, painter);
                        return;
                    }
                    this.spriteRenderer.drawCell(super.tick / 2 % 3, this.x, this.y, this.flip, 33, painter);
                    return;
                // The tile is drawn at screenX - 3 * spacing for ticks 0 to 34, and aux at screenX
                // - 13 * spacing for ticks 0 to 29, rising one pixel every 8 ticks. Particles are
                // drawn under the same per-draw check as effect 153.
                case 158:
                    if (super.tick < 35) {
                        this.tileRenderer.drawFrame(0, this.screenX - this.spacing * 3, this.screenY + 12, this.flip, 33, painter);
                    }
                    this.spriteRenderer.drawFrame(super.tick / 3 % this.spriteRenderer.frameCount, this.x, this.y + 5, this.flip, 33, painter);
                    if (super.tick < 30) {
                        this.auxRenderer.drawFrame(MathUtil.nextIntBelow(4), this.screenX - this.spacing * 13, this.screenY + 6 - super.tick / 8, this.flip, 3, painter);
                    }
                    for (int i = 0; i < this.particles.size(); i++) {
                        Particle particle = (Particle) this.particles.get(i);
                        if (MathUtil.nextIntBelow(2) == 0) {
                            this.timing.drawCell(MathUtil.nextIntBelow(4) + (particle.frame << 2), particle.x, particle.y, this.flip, 3, painter);
                        }
                    }
                    return;
                // Hidden particles are skipped; a particle's mode is its flip and its frame its
                // column in row variant.
                case 160:
                    for (int i = 0; i < this.particles.size(); i++) {
                        Particle particle = (Particle) this.particles.get(i);
                        if (!particle.hidden) {
                            this.spriteRenderer.drawCell(this.variant * this.spriteRenderer.columns + particle.frame, particle.x, particle.y, particle.mode, 3, painter);
                        }
                    }
                    return;
                // Three stages keyed to 20 - phase: first the choice cell, then for extent ticks
                // the cells of grid[patternIndex] in order, then particles only. For example,
                // phase 5 with extent 4 shows choice for ticks 0 to 14 and grid entries 0 to 3 for
                // ticks 15 to 18. Particle positions are in hundredths.
                case 161:
                    if (super.tick < 20 - this.phase) {
                        this.spriteRenderer.drawCell(this.variant * this.spriteRenderer.columns + this.choice, this.x, this.y, 0, 3, painter);
                    } else if (super.tick < 20 + this.extent - this.phase) {
                        this.tileRenderer.drawCell(this.variant * this.tileRenderer.columns + this.grid[this.patternIndex][super.tick - (20 - this.phase)], this.x, this.y, 0, 3, painter);
                    }
                    for (int i = 0; i < this.particles.size(); i++) {
                        Particle particle = (Particle) this.particles.get(i);
                        this.spriteRenderer.drawCell(this.variant * this.spriteRenderer.columns + particle.frame, particle.x / 100, particle.y / 100, 0, 3, painter);
                    }
                    return;
                // The sprite appears only for ticks 116 to 164. From tick 20 the tile image is
                // revealed top-down at 30 + (tick - 20) * 15 rows, giving 30, 45, 60, 75, 90 for
                // ticks 20 to 24, and stays at 90 rows from tick 25. The aux frame is shifted by
                // MathUtil.randomOffset(2) until tick 60.
                case 162:
                    if (super.tick > 115 && super.tick < 165) {
                        this.spriteRenderer.drawFrame(super.tick / 3 % this.spriteRenderer.columns, this.x / 100, this.y / 100, this.flip, 3, painter);
                    }
                    if (super.tick >= 20 && super.tick < 25) {
                        if (this.tileRenderer.getImage() != null) {
                            painter.drawRegion(this.tileRenderer.getImage(), 0, 0, this.tileRenderer.frameWidth, 30 + (super.tick - 20) * 15, 0, this.screenX, this.screenY, 33);
                        }
                    } else if (super.tick >= 25) {
                        painter.drawRegion(this.tileRenderer.getImage(), 0, 0, this.tileRenderer.frameWidth, 90, 0, this.screenX, this.screenY, 33);
                    }
                    this.timing.drawFrame(super.tick / 3 % this.timing.columns, this.screenX, this.screenY + 5, this.flip, 33, painter);
                    if (super.tick < 60) {
                        this.auxRenderer.drawFrame(0, this.x + MathUtil.randomOffset(2), this.y, this.flip, 3, painter);
                        return;
                    }
                    break;
                // Columns advance every three ticks at screenX, 6 px above screenY.
                case 163:
                    this.spriteRenderer.drawFrame(super.tick / 3 % this.spriteRenderer.columns, this.screenX, this.screenY - 6, this.flip, 33, painter);
                    return;
                // Effects 164 and 166 draw nothing.
                case 164:
                    return;
                // Draws the inherited currentFrame at the owner's middle height.
                case 165:
                    this.spriteRenderer.drawFrame(super.currentFrame, this.owner.posX, this.owner.posY - this.owner.height / 2, 0, 3, painter);
                    return;
                case 166:
                    return;
                // Same drawing as effect 120.
                case 168:
                    if (super.tick < 10) {
                        this.spriteRenderer.drawFrame(super.tick / 2, this.x, this.y, this.flip, 3, painter);
                    }
                    for (int i = 0; i < this.particles.size(); i++) {
                        Particle particle = (Particle) this.particles.get(i);
                        if (particle.frame < 2) {
                            this.tileRenderer.drawCell(particle.row * this.tileRenderer.columns + particle.age / 2 % this.tileRenderer.columns, particle.x, particle.y, 0, 3, painter);
                        } else {
                            this.timing.drawCell(particle.row * this.timing.columns + particle.age / 2 % this.timing.columns, particle.x, particle.y, 0, 3, painter);
                        }
                    }
                    return;
                // Frames 0 to 4 over ticks 0 to 9, then nothing.
                case 169:
                    if (super.tick < 10) {
                        this.spriteRenderer.drawFrame(super.tick / 2, this.x, this.y, this.flip, 3, painter);
                        return;
                    }
                    break;
                // No wrap: the cell grows one step every three ticks.
                case 172:
                    this.spriteRenderer.drawCell(super.tick / 3, this.x, this.y, 0, 33, painter);
                    return;
                case 173:
                    this.spriteRenderer.drawFrame(super.tick / 2, this.x, this.y, this.flip, 3, painter);
                    return;
                // Follows the owner's position, looping frames every two ticks.
                case 174:
                    this.spriteRenderer.drawFrame(super.tick / 2 % this.spriteRenderer.frameCount, this.owner.posX, this.owner.posY, 0, 33, painter);
                    return;
                // aux is drawn 83 px below y (73 + 10), and timing frame 0 with last argument 17;
                // both take their flip from MathUtil.nextIntBelow(2) << 1 per draw. The tile
                // beneath appears on even ticks only, and sprite frame 3 is drawn on every tick.
                case 175:
                    this.auxRenderer.drawFrame(super.tick / 2 % this.auxRenderer.frameCount, this.x, this.y + 73 + 10, MathUtil.nextIntBelow(2) << 1, 33, painter);
                    this.timing.drawFrame(0, this.x, this.y, MathUtil.nextIntBelow(2) << 1, 17, painter);
                    if (super.tick % 2 == 0) {
                        this.tileRenderer.drawFrame(0, this.x, this.y + 12, this.flip, 3, painter);
                    }
                    this.spriteRenderer.drawFrame(3, this.x, this.y, this.flip, 3, painter);
                    return;
                case 176:
                    this.spriteRenderer.drawFrame(super.tick, this.x, this.y, this.flip, 3, painter);
                    return;
                default:
                    return;
            }
        } catch (Exception e) {
            new StringBuffer("loi End typeeff=").append(effectType).toString();
            e.printStackTrace();
        }
    }

    // Draws every particle (with a random overlay frame when choice is 1), then the main frame picked from the offset table.
    private void drawParticles(Painter painter) {
        // Used by effect 147. Every cell is offset by 6, so particle.frame and offsetTable entries
        // count from cell 6; frame 2 draws cell 8. The extra tile cell for choice 1 is drawn only
        // when tileRenderer and its image are both non-null. offsetTable is read at tick while
        // tick < duration, so it needs at least duration entries.
        if (this.choice == 1) {
            for (int i = 0; i < this.particles.size(); i++) {
                Particle particle = (Particle) this.particles.get(i);
                if (this.tileRenderer != null && this.tileRenderer.image != null) {
                    this.tileRenderer.drawCell(MathUtil.nextIntBelow(this.tileRenderer.columns), particle.x, particle.y, 0, 3, painter);
                }
                this.spriteRenderer.drawCell(6 + particle.frame, particle.x, particle.y, 0, 3, painter);
            }
        } else {
            for (int i = 0; i < this.particles.size(); i++) {
                Particle particle = (Particle) this.particles.get(i);
                this.spriteRenderer.drawCell(6 + particle.frame, particle.x, particle.y, 0, 3, painter);
            }
        }
        if (super.tick < this.duration) {
            this.spriteRenderer.drawCell(6 + this.offsetTable[super.tick], this.x, this.y, this.flip, 3, painter);
        }
    }

    // Picks the opening, middle or closing frame of the current choice row.
    private void drawBurst(Painter painter) {
        // Used by effect 63. Ticks 0 and 1 use frame 1, the middle uses frame 0, and near the end
        // the frame is 2 - (duration - tick) / 2. With duration 12, ticks 9 and 10 give 1 and
        // ticks 11 and 12 give 2. choice picks a row of three cells, so choice 2 with frame 1
        // draws cell 7.
        int frame = 0;
        if (super.tick < 2) {
            frame = 1;
        } else if (super.tick > this.duration - 4) {
            frame = 2 - (this.duration - super.tick) / 2;
        }
        this.spriteRenderer.drawCell(this.choice * 3 + frame, this.x, this.y, this.flip, 3, painter);
    }

    // Draws the effects that are rendered shifted by the given offset.
    public final void drawOffset(Painter painter, int offsetX, int offsetY) {
        // The caller's offset is added to every coordinate, and types not listed here draw
        // nothing. There is no try block here, so an exception reaches the caller, unlike in draw.
        switch (effectType) {
            // Each particle becomes a bar 1 px wide whose height is particle.mode, filled with
            // colour value -1767416.
            case 95:
                for (int index = 0; index < this.particles.size(); index++) {
                    Particle particle = (Particle) this.particles.get(index);
                    painter.setColor(-1767416);
                    painter.fillRect(particle.x + offsetX, particle.y + offsetY, 1, particle.mode);
                }
                return;
            // The shared looping animation from draw, moved by the offset.
            case 100:
                this.spriteRenderer.drawFrame(super.tick / this.frameDivisor % this.spriteRenderer.frameCount, this.x + offsetX, this.y + offsetY, this.flip, 3, painter);
                return;
            // Same line drawing as case 30 in draw; coordinates are converted from thousandths to
            // pixels before the offset is added.
            case 144:
            case 145:
                for (int index = 0; index < this.particles.size(); index++) {
                    LineParticle line = (LineParticle) this.particles.get(index);
                    if (line != null) {
                        int color = 0;
                        if (index / 2 < this.colors.length) {
                            color = this.colors[index / 2];
                        }
                        painter.setColor(color);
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
