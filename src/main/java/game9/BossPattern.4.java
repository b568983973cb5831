/*
 * Renders one frame of a boss effect by switching on the inherited effectType. Depending on the
 * type it draws frames or tiles from the inherited sprite sheets, particle lists, coloured lines
 * or screen fills. Nearly every case is timed by the inherited frame counter and frameRate, with
 * duration marking where openings end and closings begin. The particles list holds Particle,
 * Projectile or Beam objects depending on type, and frameSequence, grid, heights and colors are
 * lookup tables that drawing only reads, so they have to be filled for the matching type first.
 * drawSpecial and drawOverlay handle types 63 and 147, drawOffset paints a separate set of types
 * shifted by a caller-supplied offset, and types 121, 140 and 167 overwrite phase while drawing.
 */
package game9;

/**
 * Visual effect whose drawing depends on its effect type.
 */
public final class BossPattern extends Actor2 {

    /**
     * Per-effect variant selector. It picks a sprite row or tile block (66, 87, 108, 110, 112,
     * 123, 151, 160, 161), caps the last animation frame (27), chooses among layouts (40, 54, 126,
     * 127) or gates extra particle drawing (6, 25, 27, 60). It is a byte, so it stays within -128
     * to 127.
     */
    private byte varA = 0;
    /**
     * Main list of sub-objects. Its element class depends on the type: Particle for most types,
     * Projectile for 7, 96 and 126, and Beam for 30, 85, 144 and 145. Inside draw, a cast that
     * does not match ends in the catch block rather than reaching the caller.
     */
    private ObjectList particles = new ObjectList();
    /**
     * Second particle list, read only by type 54, which draws it with subSprite at half-speed
     * animation and only while subSprite is present.
     */
    private ObjectList additionalParticles = new ObjectList();
    /**
     * Extra offset whose role depends on the type: it is added to the animation frame in types 13
     * and 23, passed as the flip argument in type 20, and in type 161 it moves the end of the
     * opening phase earlier.
     */
    private int varB = 0;
    /**
     * Row of grid that type 161 reads during its second phase.
     */
    private int tick = 0;
    /**
     * Number of ticks type 161 spends stepping along its grid row after the opening phase ends.
     */
    private int height;
    /**
     * Actor whose centre positions the particles of types 69, 70, 83, 101 and 130 and the sprite
     * of type 131. Types 101, 130 and 131 draw nothing while it is null.
     */
    private Actor anchor;
    /**
     * When false, type 22 keeps drawing its particles but drops its main animation.
     */
    private boolean active = true;
    /**
     * Per-tick lookup table, indexed by frame or, in type 119, by particle seed. For most types it
     * holds sprite indices, and for type 121 it holds colours. Types 139 and 152 treat a negative
     * entry as a tick with nothing drawn.
     */
    private int[] frameSequence;
    /**
     * Two-level tile table: type 136 layers every tile in grid[frame] at one spot, and type 161
     * walks grid[tick] one column per tick.
     */
    private int[][] grid;
    private long timestamp;
    /**
     * Vertical lift per tick for type 127, subtracted from y. Ticks past the end of the array draw
     * at y itself.
     */
    private int[] heights;
    /**
     * Colour table. Beams use colors[i / 2], so each consecutive pair of beams shares a colour.
     * Types 154 and 155 cycle through the table with frame modulo its length.
     */
    private int[] colors;

    /**
     * Paints the current tick of the effect. Except where Util.random or Util.randomSpread add
     * jitter, the output depends only on frame, the fields and the particle lists. Types not
     * listed, as well as 164 and 166, draw nothing.
     */
    public final void draw(Painter paint) {
        try {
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
                // Generic looping animation: frame / frameRate advances one sprite frame every
                // frameRate ticks, and % count wraps it. For example, frame 7 with frameRate 2 and
                // count 3 gives 3 % 3 = 0, the first frame again.
                this.mainSprite.drawFrame(super.frame / this.frameRate % this.mainSprite.count,
                        this.x, this.y, this.flip, 3, paint);
                break;
            case 2:
                // Short flash for ticks 0 to 3: frame / 2 shows sprite frames 0, 0, 1, 1 five
                // pixels above the effect. Meanwhile the sub sprite plays one frame per tick with
                // no wrap.
                if (super.frame < 4) {
                    this.mainSprite.drawFrame(super.frame / 2, this.x, this.y - 5, 0, 3, paint);
                }
                this.subSprite.drawFrame(super.frame, this.x, this.y, 0, 33, paint);
                break;
            case 6:
                // Variant 3 adds a trail. Each particle takes a column from its seed within the
                // inherited row, and the row stride comes from mainSprite's column count.
                if (this.varA == 3) {
                    for (int i = 0; i < this.particles.size(); i++) {
                        Particle p = (Particle) this.particles.get(i);
                        // Positions for this type are stored at a hundred times pixel scale, and
                        // integer division by 100 turns them into pixels before drawing.
                        this.extraSprite.drawTile(super.row * this.mainSprite.columns + p.seed % this.mainSprite.columns,
                                p.x / 100, p.y / 100, 0, 3, paint);
                    }
                }
                // Tile index is row * columns plus the animated column. For example, row 2 in a
                // sheet of 4 columns at column 1 gives tile 9.
                this.mainSprite.drawTile(super.row * this.mainSprite.columns + super.frame / this.frameRate % this.mainSprite.columns,
                        this.x / 100, this.y / 100, this.flip, 3, paint);
                // The optional overlay shows a random frame on each call, so it flickers instead
                // of animating in order.
                if (this.subSprite != null) {
                    this.subSprite.drawFrame(Util.random(this.subSprite.count), this.x / 100, this.y / 100, this.flip, 3, paint);
                }
                break;
            case 7:
                // Each projectile is drawn through drawEffect, which takes the projectile's kind
                // as its selector, at the projectile's own position.
                for (int i = 0; i < this.particles.size(); i++) {
                    Projectile p = (Projectile) this.particles.get(i);
                    this.drawEffect(paint, this.mainSprite, p.kind, p.x, p.y);
                }
                break;
            case 9:
            case 45:
            case 52:
            case 58:
            case 65:
            case 68:
            case 170:
                // Same looping animation as the first group, but passed anchor argument 33 instead
                // of 3.
                this.mainSprite.drawFrame(super.frame / this.frameRate % this.mainSprite.count,
                        this.x, this.y, this.flip, 33, paint);
                break;
            case 11:
                for (int i = 0; i < this.particles.size(); i++) {
                    Particle p = (Particle) this.particles.get(i);
                    // Each particle carries its own renderer and uses its seed as a private frame
                    // counter, so particles animate independently of the effect's frame.
                    p.renderer.drawFrame(p.seed / this.frameRate % p.renderer.count, p.x, p.y, 0, 3, paint);
                }
                break;
            case 13:
                // Particles are drawn before the main animation, so the main sprite lands on top
                // of them.
                if (this.subSprite != null) {
                    for (int i = 0; i < this.particles.size(); i++) {
                        Particle p = (Particle) this.particles.get(i);
                        this.subSprite.drawFrame(p.seed % this.subSprite.count, p.x, p.y, this.flip, 3, paint);
                    }
                }
                // The main and extra sprites stop once frame passes duration, while particles keep
                // drawing. varB shifts the frame the main animation starts on.
                if (super.frame <= this.duration) {
                    this.mainSprite.drawFrame((super.frame / this.frameRate + this.varB) % this.mainSprite.count,
                            this.x, this.y, this.flip, 3, paint);
                    if (this.extraSprite != null) {
                        this.extraSprite.drawFrame(super.frame % this.extraSprite.count, this.x, this.y, this.flip, 3, paint);
                    }
                }
                break;
            case 14:
                // Only ticks 0 to 3 draw anything, with the frame index stepping by frameRate.
                if (super.frame < 4) {
                    this.mainSprite.drawFrame(super.frame / this.frameRate, this.x, this.y, 0, 33, paint);
                }
                break;
            case 16:
                // The column within the inherited row comes from Util.frameIndex(varA) rather than
                // from the tick.
                this.mainSprite.drawTile(super.row * this.mainSprite.columns + Util.frameIndex(this.varA),
                        this.x, this.y, this.flip, 3, paint);
                break;
            case 17: {
                // Open, hold, close: ticks 0 to 2 play in, and the animation then holds frame 2
                // until duration. After that, 2 - (frame - duration) / 3 steps back. For example,
                // with duration 10, tick 13 gives frame 1 and tick 16 gives frame 0.
                int frame = super.frame;
                if (super.frame >= this.duration) {
                    frame = 2 - (super.frame - this.duration) / 3;
                } else if (frame > 2) {
                    frame = 2;
                }
                this.mainSprite.drawFrame(frame, this.x, this.y, 0, 3, paint);
                break;
            }
            case 19:
                // The main animation plays only during the first six ticks. The sub animation
                // joins from tick 2 and keeps looping after that.
                if (super.frame < 6) {
                    this.mainSprite.drawFrame(super.frame / this.frameRate % this.mainSprite.count,
                            this.x, this.y, this.flip, 3, paint);
                }
                if (super.frame > 1) {
                    this.subSprite.drawFrame((super.frame - 2 / this.frameRate) % this.subSprite.count,
                            this.x, this.y, this.flip, 3, paint);
                }
                break;
            case 20:
                // Unlike the generic loop, varB is passed as the flip argument instead of flip.
                this.mainSprite.drawFrame(super.frame / this.frameRate % this.mainSprite.count, this.x, this.y, this.varB, 3, paint);
                break;
            case 21:
                // Particles show their fixed sprite index, and the sub animation is drawn over
                // them during the first six ticks.
                for (int i = 0; i < this.particles.size(); i++) {
                    Particle p = (Particle) this.particles.get(i);
                    this.mainSprite.drawFrame(p.sprite, p.x, p.y, 0, 3, paint);
                }
                if (super.frame < 6) {
                    this.subSprite.drawFrame(super.frame / this.frameRate % this.subSprite.count,
                            this.x, this.y, this.flip, 3, paint);
                }
                break;
            case 22:
                // Particles animate by their own seed, and the main animation is suppressed once
                // active is false.
                for (int i = 0; i < this.particles.size(); i++) {
                    Particle p = (Particle) this.particles.get(i);
                    this.subSprite.drawFrame(p.seed / this.frameRate % this.subSprite.count, p.x, p.y, this.flip, 3, paint);
                }
                if (this.active) {
                    this.mainSprite.drawFrame(super.frame / this.frameRate % this.mainSprite.count,
                            this.x, this.y, this.flip, 3, paint);
                }
                break;
            case 23:
                // For six ticks a burst plays at the anchor point, separate from the main sprite
                // at x, y. Particles are drawn last, on top of both.
                if (super.frame < 6) {
                    this.extraSprite.drawFrame((super.frame / this.frameRate + this.varB) % this.extraSprite.count,
                            this.anchorX, this.anchorY, this.flip, 3, paint);
                }
                if (super.frame <= this.duration) {
                    this.mainSprite.drawFrame((super.frame / this.frameRate + this.varB) % this.mainSprite.count,
                            this.x, this.y, this.flip, 3, paint);
                }
                for (int i = 0; i < this.particles.size(); i++) {
                    Particle p = (Particle) this.particles.get(i);
                    this.subSprite.drawFrame(p.seed / this.frameRate % this.subSprite.count, p.x, p.y, this.flip, 3, paint);
                }
                break;
            case 25:
                this.mainSprite.drawFrame(super.frame / this.frameRate % this.mainSprite.count,
                        this.x, this.y, this.flip, 3, paint);
                // Variants 1 to 3 add a four-tick burst at anchorX on the effect's own row, and
                // variant 2 also draws particles. Any other variant shows only the base loop.
                if (this.varA == 1 || this.varA == 2 || this.varA == 3) {
                    if (super.frame < 4) {
                        this.subSprite.drawFrame(super.frame % this.subSprite.count,
                                this.anchorX, this.y, this.flip, 3, paint);
                    }
                    if (this.varA == 2) {
                        for (int i = 0; i < this.particles.size(); i++) {
                            Particle p = (Particle) this.particles.get(i);
                            this.extraSprite.drawFrame(p.seed % this.extraSprite.count, p.x, p.y, this.flip, 3, paint);
                        }
                    }
                }
                break;
            case 26:
                // Plays frameSequence once, plus a ghost of the previous entry one tick behind
                // with the opposite flip argument (2 when flip is 0, otherwise 0). The bound of
                // length + 1 lets the ghost finish one tick after the main sequence ends.
                if (super.frame < this.frameSequence.length) {
                    this.mainSprite.drawFrame(this.frameSequence[super.frame], this.x, this.y, this.flip, 33, paint);
                }
                if (super.frame > 0 && super.frame < this.frameSequence.length + 1) {
                    this.mainSprite.drawFrame(this.frameSequence[super.frame - 1], this.x,
                            this.y, this.flip == 0 ? 2 : 0, 33, paint);
                }
                break;
            case 27:
                // frame / 2 climbs but is capped at varA, so varA doubles as the last frame index.
                // For example, with varA 2 the sprite reaches frame 2 at tick 4 and holds it until
                // duration.
                if (super.frame <= this.duration) {
                    int frame = super.frame / 2;
                    if (frame > this.varA) {
                        frame = this.varA;
                    }
                    this.mainSprite.drawFrame(frame, this.x, this.y, this.flip, 3, paint);
                }
                if (this.varA == 2) {
                    for (int i = 0; i < this.particles.size(); i++) {
                        Particle p = (Particle) this.particles.get(i);
                        this.subSprite.drawFrame(p.seed % this.subSprite.count, p.x, p.y, this.flip, 3, paint);
                    }
                }
                break;
            case 29:
                // Launch flash at the anchor for ticks 0 to 3 (frames 0, 0, 1, 1). Then a static
                // sub frame appears at x, y from tick 2 until one tick before duration. Particles
                // are drawn on every tick regardless.
                if (super.frame >= 0 && super.frame < 4) {
                    this.mainSprite.drawFrame(super.frame / 2, this.anchorX, this.anchorY, this.flip, 3, paint);
                }
                if (super.frame < this.duration && super.frame > 1) {
                    this.subSprite.drawFrame(0, this.x, this.y, this.flip, 3, paint);
                }
                for (int i = 0; i < this.particles.size(); i++) {
                    Particle p = (Particle) this.particles.get(i);
                    this.extraSprite.drawFrame(p.seed % this.extraSprite.count, p.x, p.y, this.flip, 3, paint);
                }
                break;
            case 30:
                // Beam end points are stored at a thousand times pixel scale. Null entries in the
                // list are skipped rather than failing.
                for (int i = 0; i < this.particles.size(); i++) {
                    Beam b = (Beam) this.particles.get(i);
                    if (b != null) {
                        int color = 0;
                        // Colours are shared per pair: beams 0 and 1 use colors[0], beams 2 and 3
                        // use colors[1], and any beam past the table falls back to colour 0.
                        if (i / 2 < this.colors.length) {
                            color = this.colors[i / 2];
                        }
                        paint.setColor(color);
                        paint.drawLine(b.x1 / 1000, b.y1 / 1000, b.x2 / 1000, b.y2 / 1000);
                        // Wide beams get a second line drawn one pixel to the right of the first.
                        if (b.wide) {
                            paint.drawLine(b.x1 / 1000 + 1, b.y1 / 1000, b.x2 / 1000 + 1, b.y2 / 1000);
                        }
                    }
                }
                break;
            case 31:
                // Particle kind selects the sheet. Kind 1 animates through mainSprite at half
                // speed, kind 0 through subSprite starting at its own sprite offset, and any other
                // kind is not drawn.
                for (int i = 0; i < this.particles.size(); i++) {
                    Particle p = (Particle) this.particles.get(i);
                    if (p.kind == 1) {
                        this.mainSprite.drawTile(p.seed / 2 % this.mainSprite.count, p.x, p.y, 0, 33, paint);
                    } else if (p.kind == 0) {
                        this.subSprite.drawTile((p.sprite + p.seed / 2) % this.subSprite.count, p.x, p.y, 0, 3, paint);
                    }
                }
                break;
            case 32:
                // Works like type 31, except that kind 1 counts down: count - seed / 2 % count
                // runs from count down to 1. The loop draws nothing while mainSprite has zero
                // frames, which also keeps the modulo from dividing by zero.
                for (int i = 0; i < this.particles.size(); i++) {
                    Particle p = (Particle) this.particles.get(i);
                    if (this.mainSprite.count != 0) {
                        if (p.kind == 1) {
                            this.mainSprite.drawTile(this.mainSprite.count - p.seed / 2 % this.mainSprite.count, p.x, p.y, 0, 33, paint);
                        } else if (p.kind == 0) {
                            this.subSprite.drawTile((p.sprite + p.seed / 2) % this.subSprite.count, p.x, p.y, 0, 3, paint);
                        }
                    }
                }
                break;
            case 35:
                this.mainSprite.drawFrame(super.frame / this.frameRate % this.mainSprite.count, this.x, this.y, this.flip, 3, paint);
                break;
            case 37:
                for (int i = 0; i < this.particles.size(); i++) {
                    Particle p = (Particle) this.particles.get(i);
                    this.extraSprite.drawFrame(p.seed % this.extraSprite.count, p.x, p.y, this.flip, 3, paint);
                }
                // Burst at the anchor for six ticks, with frames 0 to 2 each held two ticks.
                if (super.frame >= 0 && super.frame < 6) {
                    this.mainSprite.drawFrame(super.frame / 2, this.anchorX, this.anchorY, this.flip, 3, paint);
                }
                if (super.frame < this.duration && super.frame > 1) {
                    // The sub frame is frame / 2 capped at 2, so from tick 2 it shows 1, 1, 2, 2,
                    // ... and holds frame 2 until duration.
                    int b = super.frame / 2;
                    if (b > 2) {
                        b = 2;
                    }
                    this.subSprite.drawFrame(b, this.x, this.y, this.flip, 3, paint);
                }
                break;
            case 38:
                for (int i = 0; i < this.particles.size(); i++) {
                    Particle p = (Particle) this.particles.get(i);
                    this.mainSprite.drawFrame(p.seed % this.mainSprite.count, p.x, p.y, this.flip, 3, paint);
                }
                break;
            case 39: {
                // The first three ticks show frames 0 to 2 in order. After that each call draws
                // frame 2 plus Util.random(2), which gives a jittering hold.
                int b = super.frame;
                if (b > 2) {
                    b = 2 + Util.random(2);
                }
                this.mainSprite.drawFrame(b, this.x, this.y, this.flip, 3, paint);
                break;
            }
            case 40:
                // On even ticks only, the sub sprite sits 12 pixels below. The main body always
                // shows frame 3.
                if (super.frame % 2 == 0) {
                    this.subSprite.drawFrame(0, this.x, this.y + 12, this.flip, 3, paint);
                }
                this.mainSprite.drawFrame(3, this.x, this.y, this.flip, 3, paint);
                if (super.frame % 2 == 0) {
                    // On even ticks, drops sit 12 pixels below and 14 pixels further down per
                    // tick. Variants 1 and 2 draw two columns 12 pixels to either side, with
                    // variant 2 using tile 1 on the right. Any other variant draws a single column
                    // at x.
                    if (this.varA == 1 || this.varA == 2) {
                        this.extraSprite.drawTile(0, this.x - 12, this.y + 12 + super.frame * 14, this.flip, 33, paint);
                        if (this.varA == 2) {
                            this.extraSprite.drawTile(1, this.x + 12, this.y + 12 + super.frame * 14, this.flip, 33, paint);
                        } else {
                            this.extraSprite.drawTile(0, this.x + 12, this.y + 12 + super.frame * 14, this.flip, 33, paint);
                        }
                    } else {
                        this.extraSprite.drawTile(0, this.x, this.y + 12 + super.frame * 14, this.flip, 33, paint);
                    }
                }
                break;
            case 46:
            case 159:
                // Before tick 6 the main sprite hides when frame % 3 is 2, that is on ticks 2 and
                // 5, and from tick 6 it stays visible. The sub sprite plays over ticks 2 to 7 as
                // (frame - 2) / 3, showing frame 0 three times and then frame 1 three times, five
                // pixels lower.
                if ((super.frame % 3 <= 1) || super.frame >= 6) {
                    this.mainSprite.drawFrame(0, this.x, this.y, this.flip, 33, paint);
                }
                if (super.frame >= 2 && super.frame <= 7) {
                    this.subSprite.drawFrame((super.frame - 2) / 3, this.x, this.y + 5, this.flip, 33, paint);
                }
                break;
            case 47:
                for (int i = 0; i < this.particles.size(); i++) {
                    Particle p = (Particle) this.particles.get(i);
                    this.mainSprite.drawFrame(p.seed / this.frameRate % this.mainSprite.count, p.x, p.y, 0, 3, paint);
                }
                break;
            case 48:
            case 50:
                // Ten-tick opening through frames 0 to 4. Particles whose sprite is below 2 use
                // the sub sheet and the others the extra sheet, each animated at half speed from
                // its seed.
                if (super.frame < 10) {
                    this.mainSprite.drawFrame(super.frame / 2, this.x, this.y, this.flip, 3, paint);
                }
                for (int i = 0; i < this.particles.size(); i++) {
                    Particle p = (Particle) this.particles.get(i);
                    if (p.sprite < 2) {
                        this.subSprite.drawFrame(p.seed / 2 % this.subSprite.count, p.x, p.y, 0, 3, paint);
                    } else {
                        this.extraSprite.drawFrame(p.seed / 2 % this.subSprite.count, p.x, p.y, 0, 3, paint);
                    }
                }
                break;
            case 49:
                // The whole look comes from drawEffect, with phase as its selector.
                this.drawEffect(paint, this.mainSprite, this.phase, this.x, this.y);
                break;
            case 51:
                // Until duration the sub sprite cycles one frame per tick. When the main sprite is
                // present it overlays a random frame each call.
                if (super.frame < this.duration) {
                    this.subSprite.drawFrame(super.frame % this.subSprite.count, this.x, this.y, this.flip, 3, paint);
                    if (this.mainSprite != null) {
                        this.mainSprite.drawFrame(Util.random(this.mainSprite.count), this.x, this.y, this.flip, 3, paint);
                    }
                }
                break;
            case 54:
                for (int i = 0; i < this.particles.size(); i++) {
                    Particle p = (Particle) this.particles.get(i);
                    // varA selects the layout. Variants 1, 3, 10, 11 and 12 draw the fixed frame
                    // 3. Variants 4 to 7 use row phase, 8 alternates rows 2 and 3 by particle
                    // index, and 9 alternates rows phase and phase + 1. Any other value animates
                    // by seed across all frames.
                    if (this.varA == 1 || this.varA == 3 || this.varA == 10 || this.varA == 11 || this.varA == 12) {
                        this.mainSprite.drawFrame(3, p.x, p.y, this.flip, 3, paint);
                    } else if (this.varA >= 4 && this.varA <= 7) {
                        this.mainSprite.drawTile(this.phase * this.mainSprite.columns + p.seed % this.mainSprite.columns,
                                p.x, p.y, this.flip, 3, paint);
                    } else if (this.varA == 8) {
                        this.mainSprite.drawTile((2 + i % 2) * this.mainSprite.columns + p.seed % this.mainSprite.columns,
                                p.x, p.y, this.flip, 3, paint);
                    } else if (this.varA == 9) {
                        this.mainSprite.drawTile((this.phase + i % 2) * this.mainSprite.columns + p.seed % this.mainSprite.columns,
                                p.x, p.y, this.flip, 3, paint);
                    } else {
                        this.mainSprite.drawFrame(p.seed % this.mainSprite.count, p.x, p.y, this.flip, 3, paint);
                    }
                }
                if (this.subSprite != null) {
                    for (int i = 0; i < this.additionalParticles.size(); i++) {
                        Particle p = (Particle) this.additionalParticles.get(i);
                        this.subSprite.drawFrame(p.seed / 2 % this.subSprite.count, p.x, p.y, this.flip, 33, paint);
                    }
                }
                break;
            case 56:
                // Grows at the base point, then shrinks at x, y. Ticks 0 to 2 show frames 0 to 2
                // at baseX, baseY, and from tick 3 the index 5 - frame gives 2, 1, 0 over ticks 3
                // to 5.
                if (super.frame < 3) {
                    this.mainSprite.drawFrame(super.frame, this.baseX, this.baseY, this.flip, 33, paint);
                } else {
                    this.mainSprite.drawFrame(5 - super.frame, this.x, this.y, this.flip, 33, paint);
                }
                break;
            case 59:
            case 107:
                for (int i = 0; i < this.particles.size(); i++) {
                    Particle p = (Particle) this.particles.get(i);
                    // Each particle shows its own fixed sprite index and does not animate.
                    this.mainSprite.drawFrame(p.sprite, p.x, p.y, 0, 3, paint);
                }
                break;
            case 60:
                for (int i = 0; i < this.particles.size(); i++) {
                    Particle p = (Particle) this.particles.get(i);
                    this.mainSprite.drawFrame(p.sprite, p.x, p.y, 0, 3, paint);
                }
                // Variant 2 plays the sub animation for as many ticks as the sheet has frames.
                // Other variants stop it after six ticks.
                if (this.varA == 2) {
                    if (super.frame < this.subSprite.count) {
                        this.subSprite.drawFrame(super.frame / this.frameRate % this.subSprite.count, this.x, this.y, this.flip, 3, paint);
                    }
                } else if (super.frame < 6) {
                    this.subSprite.drawFrame(super.frame / this.frameRate % this.subSprite.count, this.x, this.y, this.flip, 3, paint);
                }
                break;
            case 62:
                for (int i = 0; i < this.particles.size(); i++) {
                    Particle p = (Particle) this.particles.get(i);
                    int sprite = p.sprite;
                    // Once frame exceeds duration - 4, every particle switches to the frame three
                    // ahead of its own. For example, with duration 20 the switch happens at tick
                    // 17.
                    if (super.frame > this.duration - 4) {
                        sprite += 3;
                    }
                    this.mainSprite.drawFrame(sprite, p.x, p.y, this.flip, 3, paint);
                }
                break;
            case 63:
                this.drawSpecial(paint);
                break;
            case 64:
                // The same frame is drawn twice at one position, with flip arguments 0 and 2.
                // frame / frameRate has no wrap, so the index keeps rising with the tick.
                this.mainSprite.drawFrame(super.frame / this.frameRate, this.x, this.y, 0, 3, paint);
                this.mainSprite.drawFrame(super.frame / this.frameRate, this.x, this.y, 2, 3, paint);
                break;
            case 66: {
                // Frame 1 for the first two ticks, 0 in the middle, and 2 - (duration - frame) / 2
                // near the end. With duration 20, ticks 17 to 20 give 1, 1, 2, 2. The tile is varA
                // * 3 + frame, so each variant owns three tiles.
                int frame = 0;
                if (super.frame < 2) {
                    frame = 1;
                } else if (super.frame > this.duration - 4) {
                    frame = 2 - (this.duration - super.frame) / 2;
                }
                this.mainSprite.drawTile(this.varA * 3 + frame, this.x, this.y, this.flip, 3, paint);
                break;
            }
            case 69:
            case 70:
                for (int i = 0; i < this.particles.size(); i++) {
                    Particle p = (Particle) this.particles.get(i);
                    // Particles are pinned to the anchor's horizontal centre and offset only
                    // vertically by p.y. p.x is not used.
                    this.mainSprite.drawFrame(p.sprite, this.anchor.centerX, this.anchor.centerY + p.y, this.flip, 33, paint);
                }
                break;
            case 72:
                this.mainSprite.drawFrame(Util.frameIndex(this.varA), this.x, this.y, this.flip, 3, paint);
                break;
            case 73:
                paint.setColor(0);
                // A line from x, y to baseX, baseY. Types 73 and 74 differ only in the colour
                // value passed to setColor.
                paint.drawLine(this.x, this.y, this.baseX, this.baseY);
                break;
            case 74:
                paint.setColor(-1);
                paint.drawLine(this.x, this.y, this.baseX, this.baseY);
                break;
            case 75:
            case 78:
                for (int i = 0; i < this.particles.size(); i++) {
                    Particle p = (Particle) this.particles.get(i);
                    // Particles with sprite 0 use the sub sheet and the others the extra sheet.
                    // The main sprite alternates frames 0 and 1 every two ticks and keeps going
                    // for ten ticks past duration.
                    if (p.sprite == 0) {
                        this.subSprite.drawFrame(p.seed % this.subSprite.count, p.x, p.y, 0, 3, paint);
                    } else {
                        this.extraSprite.drawFrame(p.seed % this.extraSprite.count, p.x, p.y, 0, 3, paint);
                    }
                }
                if (super.frame < this.duration + 10) {
                    this.mainSprite.drawFrame(super.frame / 2 % 2, this.x, this.y, 0, 3, paint);
                }
                break;
            case 76:
                for (int i = 0; i < this.particles.size(); i++) {
                    Particle p = (Particle) this.particles.get(i);
                    if (p.sprite == 0) {
                        this.mainSprite.drawFrame(p.seed % this.mainSprite.count, p.x, p.y, 0, 3, paint);
                    } else {
                        this.subSprite.drawFrame(p.seed % this.subSprite.count, p.x, p.y, 0, 3, paint);
                    }
                }
                break;
            case 79:
                // During the first seven ticks the frame appears only on even ticks, which makes
                // it blink, and after that it stays solid. The frame index is phase.
                if (super.frame > 6 || super.frame % 2 == 0) {
                    this.mainSprite.drawFrame(this.phase, this.x, this.y, 0, 3, paint);
                }
                break;
            case 82:
                // The sub animation starts three frames in, and the main animation overlays it for
                // the first four ticks.
                this.subSprite.drawFrame((super.frame / this.frameRate + 3) % this.subSprite.count,
                        this.x, this.y, this.flip, 33, paint);
                if (super.frame < 4) {
                    this.mainSprite.drawFrame(super.frame / this.frameRate % this.mainSprite.count,
                            this.x, this.y, this.flip, 33, paint);
                }
                break;
            case 83:
                if (super.frame < 6) {
                    // Opening burst above the anchor, at centreY minus half its size, for six
                    // ticks. Particles then hang from the anchor's centre as in type 69.
                    this.subSprite.drawFrame(super.frame, this.anchor.centerX, this.anchor.centerY - this.anchor.size / 2, this.flip, 3, paint);
                }
                for (int i = 0; i < this.particles.size(); i++) {
                    Particle p = (Particle) this.particles.get(i);
                    this.mainSprite.drawFrame(p.sprite, this.anchor.centerX, this.anchor.centerY + p.y, this.flip, 33, paint);
                }
                break;
            case 84:
                for (int i = 0; i < this.particles.size(); i++) {
                    Particle p = (Particle) this.particles.get(i);
                    // Each particle's kind is passed as its flip argument, so particles can differ
                    // in orientation.
                    this.mainSprite.drawFrame(p.sprite, p.x, p.y, p.kind, 3, paint);
                }
                break;
            case 85:
                for (int i = 0; i < this.particles.size(); i++) {
                    Beam b = (Beam) this.particles.get(i);
                    if (b != null) {
                        // The beam's group picks the form. Below 4 it is a mainSprite frame and 4
                        // to 7 a subSprite frame, both at the beam's start point with slot
                        // choosing the frame. From 8 up it is a coloured line as in type 30.
                        if (b.group < 4) {
                            this.mainSprite.drawFrame(b.slot % this.mainSprite.count, b.x1 / 1000, b.y1 / 1000, 0, 3, paint);
                        } else if (b.group < 8) {
                            this.subSprite.drawFrame(b.slot % this.subSprite.count, b.x1 / 1000, b.y1 / 1000, 0, 3, paint);
                        } else {
                            int color = 0;
                            if (i / 2 < this.colors.length) {
                                color = this.colors[i / 2];
                            }
                            paint.setColor(color);
                            paint.drawLine(b.x1 / 1000, b.y1 / 1000, b.x2 / 1000, b.y2 / 1000);
                            if (b.wide) {
                                paint.drawLine(b.x1 / 1000 + 1, b.y1 / 1000, b.x2 / 1000 + 1, b.y2 / 1000);
                            }
                        }
                    }
                }
                break;
            case 87:
                // Shows frame varA * 3 + 2, the third frame of the variant's group of three, at
                // the hundred-scaled position.
                this.mainSprite.drawFrame(this.varA * 3 + 2, this.x / 100, this.y / 100, this.flip, 3, paint);
                break;
            case 88:
                // Cuts one cell out of the sheet's bitmap directly: source x is
                // frameSequence[frame] * cellWidth on the top row. For example, entry 3 with
                // cellWidth 16 starts at x 48. Nothing is drawn once the sequence runs out or
                // while the bitmap is null.
                if (super.frame < this.frameSequence.length && this.mainSprite.getBitmap() != null) {
                    paint.drawRegion(this.mainSprite.getBitmap(),
                            this.frameSequence[super.frame] * this.mainSprite.cellWidth, 0,
                            this.mainSprite.cellWidth, this.mainSprite.cellHeight, 0, this.x, this.y, 33);
                }
                break;
            case 91:
            case 92:
                // Plays frameSequence once and draws nothing after its last entry.
                if (super.frame < this.frameSequence.length) {
                    this.mainSprite.drawFrame(this.frameSequence[super.frame], this.x, this.y, this.flip, 3, paint);
                }
                break;
            case 93:
                for (int i = 0; i < this.particles.size(); i++) {
                    Particle p = (Particle) this.particles.get(i);
                    this.mainSprite.drawFrame(p.sprite, p.x, p.y, 0, 3, paint);
                }
                break;
            case 96:
                for (int i = 0; i < this.particles.size(); i++) {
                    Projectile p = (Projectile) this.particles.get(i);
                    // All projectiles share one animation driven by the effect's frame, cycling
                    // frames 0 to 2 every three ticks, each at its own position.
                    this.mainSprite.drawFrame(super.frame / 3 % 3, p.x, p.y, 0, 3, paint);
                }
                break;
            case 97:
                // Alternates sheets each tick: odd ticks draw the sub sprite and even ticks the
                // main sprite.
                if (super.frame % 2 == 1) {
                    this.subSprite.drawFrame(0, this.x, this.y, this.flip, 33, paint);
                } else {
                    this.mainSprite.drawFrame(0, this.x, this.y, this.flip, 33, paint);
                }
                break;
            case 98:
                // Twelve-tick opening through tiles 0 to 3. Particles cycle through the first five
                // sub frames by seed.
                if (super.frame < 12) {
                    this.mainSprite.drawTile(super.frame / 3, this.x, this.y, 0, 33, paint);
                }
                for (int i = 0; i < this.particles.size(); i++) {
                    Particle p = (Particle) this.particles.get(i);
                    this.subSprite.drawFrame(p.seed % 5, p.x, p.y, 0, 3, paint);
                }
                break;
            case 99:
                // Eight-tick opening that layers a sub tile under the main frame, both at frame /
                // 2. Particles cycle through five extra frames by seed.
                if (super.frame < 8) {
                    this.subSprite.drawTile(super.frame / 2, this.x, this.y, 0, 33, paint);
                    this.mainSprite.drawFrame(super.frame / 2, this.x, this.y, 0, 33, paint);
                }
                for (int i = 0; i < this.particles.size(); i++) {
                    Particle p = (Particle) this.particles.get(i);
                    this.extraSprite.drawFrame(p.seed % 5, p.x, p.y, 0, 3, paint);
                }
                break;
            case 101:
                for (int i = 0; i < this.particles.size(); i++) {
                    Particle p = (Particle) this.particles.get(i);
                    // Particle offsets are relative to the anchor's centre, and the seed is used
                    // directly as the frame index with no wrap.
                    if (this.anchor != null) {
                        this.mainSprite.drawFrame(p.seed, this.anchor.centerX + p.x, this.anchor.centerY + p.y, 0, 3, paint);
                    }
                }
                break;
            case 102:
                // Ticks 0 to 9 run the main animation at half speed. Ticks 10 to 25 cycle sub
                // frames 0 to 2, two ticks each. From tick 26 on, frames 3 and 4 alternate every
                // two ticks.
                if (super.frame < 10) {
                    this.mainSprite.drawFrame(super.frame / 2 % this.mainSprite.count, this.x, this.y, 0, 3, paint);
                } else if (super.frame < 26) {
                    this.subSprite.drawFrame(super.frame / 2 % 3, this.x, this.y, 0, 3, paint);
                } else {
                    this.subSprite.drawFrame(3 + super.frame / 2 % 2, this.x, this.y, 0, 3, paint);
                }
                break;
            case 103:
                // Plays frameSequence once, and the check against a negative frame keeps ticks
                // before 0 from indexing the array.
                if (super.frame < this.frameSequence.length && super.frame >= 0) {
                    this.mainSprite.drawFrame(this.frameSequence[super.frame], this.x, this.y, this.flip, 33, paint);
                }
                break;
            case 104:
                for (int i = 0; i < this.particles.size(); i++) {
                    Particle p = (Particle) this.particles.get(i);
                    // The x position is p.x plus Camera.current.x, while y is p.y unchanged, and
                    // seed is the frame index. Type 105 differs only in using sprite as the index.
                    this.mainSprite.drawFrame(p.seed, Camera.current.x + p.x, p.y, 0, 3, paint);
                }
                break;
            case 105:
                for (int i = 0; i < this.particles.size(); i++) {
                    Particle p = (Particle) this.particles.get(i);
                    this.mainSprite.drawFrame(p.sprite, Camera.current.x + p.x, p.y, 0, 3, paint);
                }
                break;
            case 106:
                this.mainSprite.drawFrame(super.frame / 2 % this.mainSprite.count, this.x, this.y, 0, 33, paint);
                break;
            case 108:
                for (int i = 0; i < this.particles.size(); i++) {
                    Particle p = (Particle) this.particles.get(i);
                    // varA << 2 equals varA * 4, so each variant owns a block of four tiles.
                    // Particles whose kind is not 0 take theirs from the sub sheet.
                    if (p.kind != 0) {
                        this.subSprite.drawTile(p.sprite + (this.varA << 2), p.x, p.y, 0, 3, paint);
                    } else {
                        this.mainSprite.drawTile(p.sprite + (this.varA << 2), p.x, p.y, 0, 3, paint);
                    }
                }
                break;
            case 109:
                this.mainSprite.drawFrame(super.frame / this.frameRate % this.mainSprite.count, this.x, this.y, this.flip, 0, paint);
                break;
            case 110:
                for (int i = 0; i < this.particles.size(); i++) {
                    Particle p = (Particle) this.particles.get(i);
                    // Mode 1 uses sub tiles in blocks of three (varA * 3), and every other mode
                    // uses main tiles in blocks of four.
                    if (p.mode == 1) {
                        this.subSprite.drawTile(this.varA * 3 + p.sprite, p.x, p.y, 0, 3, paint);
                    } else {
                        this.mainSprite.drawTile((this.varA << 2) + p.sprite, p.x, p.y, 0, 3, paint);
                    }
                }
                break;
            case 111:
                // Five copies of main frame 0 are stacked upward one cell height apart, starting
                // five pixels below y, each with a random even flip argument. The extra sprite
                // animates nine pixels below, and particle offsets are relative to x, y.
                for (int i = 0; i < 5; i++) {
                    this.mainSprite.drawFrame(0, this.x, this.y - i * this.mainSprite.cellHeight + 5, Util.random(2) << 1, 33, paint);
                }
                this.extraSprite.drawFrame(super.frame / 2 % this.extraSprite.count, this.x, this.y + 9, 0, 33, paint);
                for (int i = 0; i < this.particles.size(); i++) {
                    Particle p = (Particle) this.particles.get(i);
                    this.subSprite.drawTile(p.sprite, this.x + p.x, this.y + p.y, this.flip, 33, paint);
                }
                break;
            case 112:
                this.mainSprite.drawTile((this.varA << 2) + this.phase, this.x, this.y, this.flip, 3, paint);
                break;
            case 113:
                // Iterates from last to first so that earlier particles are painted last, on top.
                // Positions are at thousand scale, sprite picks the row and seed / 3 picks the
                // column.
                for (int i = this.particles.size() - 1; i >= 0; i--) {
                    Particle p = (Particle) this.particles.get(i);
                    this.subSprite.drawTile(p.sprite * this.subSprite.columns + p.seed / 3 % this.subSprite.columns,
                            p.x / 1000, p.y / 1000, 0, 33, paint);
                }
                // The main animation plays once at a third of the tick rate and disappears when
                // frame / 3 reaches count.
                if (super.frame / 3 < this.mainSprite.count) {
                    this.mainSprite.drawFrame(super.frame / 3, this.x, this.y, this.flip, 33, paint);
                }
                break;
            case 115:
                this.subSprite.drawFrame(0, this.x, this.y, 0, 33, paint);
                for (int i = 0; i < this.particles.size(); i++) {
                    Particle p = (Particle) this.particles.get(i);
                    this.mainSprite.drawFrame(p.sprite, p.x, p.y, 0, 3, paint);
                }
                break;
            case 116:
                for (int i = 0; i < this.particles.size(); i++) {
                    Particle p = (Particle) this.particles.get(i);
                    this.mainSprite.drawFrame(p.seed % this.mainSprite.count, p.x, p.y, 0, 3, paint);
                }
                break;
            case 117:
                // The last two ticks up to duration show frames 1 and then 0. Every other tick,
                // before or after, shows frame 0.
                if (super.frame > this.duration - 2 && super.frame <= this.duration) {
                    this.mainSprite.drawFrame(this.duration - super.frame, this.x, this.y, 0, 3, paint);
                } else {
                    this.mainSprite.drawFrame(0, this.x, this.y, 0, 3, paint);
                }
                break;
            case 119:
                for (int i = 0; i < this.particles.size(); i++) {
                    Particle p = (Particle) this.particles.get(i);
                    // frameSequence maps each particle's seed to a tile. Seeds past the end of the
                    // table are skipped instead of indexing out of bounds.
                    if (p.seed < this.frameSequence.length) {
                        this.mainSprite.drawTile(this.frameSequence[p.seed], p.x, p.y, 0, 3, paint);
                    }
                }
                break;
            case 120:
                // Same timing as types 48 and 50, but drawn with tiles: a particle's offset
                // selects its row and seed / 2 its column, wrapped by that sheet's column count.
                if (super.frame < 10) {
                    this.mainSprite.drawFrame(super.frame / 2, this.x, this.y, this.flip, 3, paint);
                }
                for (int i = 0; i < this.particles.size(); i++) {
                    Particle p = (Particle) this.particles.get(i);
                    if (p.sprite < 2) {
                        this.subSprite.drawTile(p.offset * this.subSprite.columns + p.seed / 2 % this.subSprite.columns, p.x, p.y, 0, 3, paint);
                    } else {
                        this.extraSprite.drawTile(p.offset * this.extraSprite.columns + p.seed / 2 % this.extraSprite.columns, p.x, p.y, 0, 3, paint);
                    }
                }
                break;
            case 121:
                // Writes phase as frame / 2, clamped to the last entry, so the colour sequence
                // advances every two ticks and then holds its final colour. Here frameSequence
                // holds colours, not sprite indices.
                this.phase = super.frame / 2;
                if (this.phase >= this.frameSequence.length) {
                    this.phase = this.frameSequence.length - 1;
                }
                // The screen-sized fill, placed at the camera's position, is drawn on every tick
                // for ten ticks and then only on even ticks, which makes it flash.
                if (super.frame < 10 || super.frame % 2 == 0) {
                    paint.setColor(this.frameSequence[this.phase]);
                    paint.fillRect(Camera.current.x, Camera.current.y, Screen.screenWidth, Screen.screenHeight);
                }
                break;
            case 122:
                this.mainSprite.drawTile(super.frame / this.frameRate, this.x, this.y, this.flip, 3, paint);
                break;
            case 123:
                this.mainSprite.drawTile(this.varA * this.mainSprite.columns + super.frame / this.frameRate,
                        this.x, this.y, this.flip, 3, paint);
                break;
            case 124:
                // Entry 5 is assembled from the bitmap: a 30 by 21 region from source x 0 drawn 15
                // pixels left of x, and one from source x 19 drawn 15 pixels right. Any other
                // entry is drawn as an ordinary tile.
                if (this.frameSequence[super.frame] == 5) {
                    if (this.mainSprite.getBitmap() != null) {
                        paint.drawRegion(this.mainSprite.getBitmap(), 0, 0, 30, 21, 0, this.x - 15, this.y, 3);
                        paint.drawRegion(this.mainSprite.getBitmap(), 19, 0, 30, 21, 0, this.x + 15, this.y, 3);
                    }
                } else {
                    this.mainSprite.drawTile(this.frameSequence[super.frame], this.x, this.y, 0, 3, paint);
                }
                break;
            case 125: {
                int ex = this.x;
                // Horizontal shake by Util.randomSpread(3) during ticks 0 to 2 and 11 to 13. The
                // tile itself follows frameSequence.
                if (super.frame < 3 || (super.frame > 10 && super.frame < 14)) {
                    ex += Util.randomSpread(3);
                }
                this.mainSprite.drawTile(this.frameSequence[super.frame], ex, this.y, 0, 33, paint);
                break;
            }
            case 126:
                // Directions 0 and 3 use the even frame varA * 2, and the others use the odd frame
                // after it. The position is at hundred scale.
                if (this.direction == 0 || this.direction == 3) {
                    this.mainSprite.drawFrame(this.varA << 1, this.x / 100, this.y / 100, this.flip, 3, paint);
                } else {
                    this.mainSprite.drawFrame((this.varA << 1) + 1, this.x / 100, this.y / 100, this.flip, 3, paint);
                }
                // With phase 1, phase / 2 is 0, so the sub sprite shows its first frame at the
                // anchor point.
                if (this.phase == 1) {
                    this.subSprite.drawFrame(this.phase / 2 % this.subSprite.count, this.anchorX, this.anchorY, this.flip, 3, paint);
                }
                // Projectiles of kind 0 animate through the sub sheet from their age at half
                // speed, and kind 1 shows extra frame 0. Other kinds are skipped.
                for (int i = 0; i < this.particles.size(); i++) {
                    Projectile p = (Projectile) this.particles.get(i);
                    if (p.kind == 0) {
                        this.subSprite.drawFrame(p.age / 2 % this.subSprite.count, p.x, p.y, this.flip, 3, paint);
                    }
                    if (p.kind == 1) {
                        this.extraSprite.drawFrame(0, p.x, p.y, this.flip, 3, paint);
                    }
                }
                break;
            case 127: {
                int ey = this.y;
                // heights[frame] lifts the sprite, and once frame outruns the array the sprite
                // sits at y. When the last decimal digit of varA is above 3 (for example 14), the
                // sprite alternates every three ticks between tiles phase * 2 and phase * 2 + 1.
                // Otherwise it holds phase * 2.
                if (super.frame < this.heights.length) {
                    ey -= this.heights[super.frame];
                }
                if (this.varA % 10 > 3) {
                    this.mainSprite.drawTile((this.phase << 1) + super.frame / 3 % 2, this.x, ey, 0, 3, paint);
                } else {
                    this.mainSprite.drawTile(this.phase << 1, this.x, ey, 0, 3, paint);
                }
                break;
            }
            case 128:
                // Shows the even frame varA * 2 at the hundred-scaled position.
                this.mainSprite.drawFrame(this.varA << 1, this.x / 100, this.y / 100, this.flip, 3, paint);
                break;
            case 130:
                if (this.anchor != null) {
                    for (int i = 0; i < this.particles.size(); i++) {
                        Particle p = (Particle) this.particles.get(i);
                        // Particles are placed relative to the anchor's centre, each showing its
                        // fixed sprite tile.
                        this.mainSprite.drawTile(p.sprite, this.anchor.centerX + p.x, this.anchor.centerY + p.y, 0, 33, paint);
                    }
                }
                break;
            case 131:
                // Cycles through tiles 3 to 3 + columns - 1 at half speed, four pixels below the
                // anchor's centre.
                if (this.anchor != null) {
                    this.mainSprite.drawTile(3 + super.frame / 2 % this.mainSprite.columns,
                            this.anchor.centerX, this.anchor.centerY + 4, 0, 33, paint);
                }
                break;
            case 132:
                // Tiles come from row varA. Variant 1 picks a random one of its first three
                // columns on each call, and any other variant counts down from column 3 as frame
                // rises.
                if (this.varA == 1) {
                    this.mainSprite.drawTile(this.varA * this.mainSprite.columns + Util.random(3), this.x, this.y, 0, 3, paint);
                } else {
                    this.mainSprite.drawTile(this.varA * this.mainSprite.columns + (3 - super.frame), this.x, this.y, 0, 3, paint);
                }
                break;
            case 133:
                // Frame 0 for the first two ticks and for ticks after duration - 3, frame 1 in
                // between. With duration 10, ticks 2 to 7 show frame 1.
                this.mainSprite.drawFrame(super.frame < 2 || super.frame > this.duration - 3 ? 0 : 1,
                        this.x, this.y, 0, 3, paint);
                break;
            case 134:
                // During the same middle ticks as type 133, a random tile from row varA is added
                // 38 pixels left of and 40 pixels above the effect, drawn with anchor argument 0.
                if (super.frame >= 2 && super.frame <= this.duration - 3) {
                    this.mainSprite.drawFrame(1, this.x, this.y, 0, 3, paint);
                    this.subSprite.drawTile(this.varA * this.subSprite.columns + Util.random(3), this.x - 38, this.y - 40, 0, 0, paint);
                } else {
                    this.mainSprite.drawFrame(0, this.x, this.y, 0, 3, paint);
                }
                break;
            case 136:
                // Every tile listed in grid[frame] is layered at one position, so a single tick
                // can combine several tiles. Ticks beyond grid's length draw nothing.
                if (super.frame < this.grid.length) {
                    for (int i = 0; i < this.grid[super.frame].length; i++) {
                        this.mainSprite.drawTile(this.grid[super.frame][i], this.x, this.y, 0, 3, paint);
                    }
                }
                break;
            case 137:
                for (int i = 0; i < this.particles.size(); i++) {
                    Particle p = (Particle) this.particles.get(i);
                    // Particles animate by seed at a quarter speed.
                    this.mainSprite.drawFrame(p.seed / 4 % this.mainSprite.count, p.x, p.y, this.flip, 33, paint);
                }
                break;
            case 138:
                for (int i = 0; i < this.particles.size(); i++) {
                    Particle p = (Particle) this.particles.get(i);
                    // sprite << 2 starts a block of four tiles, and seed % count adds the
                    // animation step to it.
                    this.mainSprite.drawTile((p.sprite << 2) + p.seed % this.mainSprite.count, p.x, p.y, this.flip, 3, paint);
                }
                break;
            case 139:
                // Negative entries in frameSequence mark ticks where nothing is drawn.
                if (this.frameSequence[super.frame] >= 0) {
                    this.mainSprite.drawTile(this.frameSequence[super.frame], this.x, this.y, 0, 33, paint);
                }
                break;
            case 140:
            case 167: {
                // Util.random(2) shifts the starting index. Any index that runs past the end wraps
                // to 0 rather than continuing modulo, so with offset 1 the loop visits 1 to n-1
                // and then 0.
                int offset = Util.random(2);
                for (int i = 0; i < this.particles.size(); i++) {
                    int idx = i + offset;
                    if (idx >= this.particles.size()) {
                        idx = 0;
                    }
                    Particle p = (Particle) this.particles.get(idx);
                    if (p.sprite == 1) {
                        // phase becomes 3 once frame passes duration - 2 and Util.random(3)
                        // otherwise. Because phase is a field, it keeps whatever the last particle
                        // drawn set.
                        if (super.frame > this.duration - 2) {
                            this.phase = 3;
                        } else {
                            this.phase = Util.random(3);
                        }
                        // Type 140 draws particles whose sprite is 1 from the main sheet, and type
                        // 167 leaves them out.
                        if (this.effectType == 140) {
                            this.mainSprite.drawTile(this.phase, p.x, p.y, 0, 33, paint);
                        }
                    } else {
                        if (super.frame > this.duration - 2) {
                            this.phase = 3;
                        } else {
                            this.phase = Util.random(3);
                        }
                        int offX = 0;
                        int offY = 0;
                        // Type 167 moves sub tiles ten pixels down and ten pixels sideways: right
                        // when flip is 0, left when flip is 2, and not sideways for any other
                        // flip.
                        if (this.effectType == 167) {
                            if (this.flip == 0) {
                                offX = 10;
                            } else if (this.flip == 2) {
                                offX = -10;
                            }
                            offY = 10;
                        }
                        this.subSprite.drawTile(this.phase, p.x + offX, p.y + offY, 0, 33, paint);
                    }
                }
                break;
            }
            case 141:
                // Within each four-step cycle, steps 2 and 3 use drawTile and steps 0 and 1 use
                // drawTileVariant.
                if ((super.frame / this.frameRate) % 4 > 1) {
                    this.mainSprite.drawTile((super.frame / this.frameRate) % 4, this.x, this.y, this.flip, 33, paint);
                } else {
                    this.mainSprite.drawTileVariant((super.frame / this.frameRate) % 4, this.x, this.y, this.flip, 33, paint);
                }
                break;
            case 142:
                if (super.frame < this.frameSequence.length && this.mainSprite.getBitmap() != null) {
                    // Entry 4 draws only the lower half of its cell. Source y is cellHeight -
                    // cellHeight / 2, so an odd height keeps the bottom rows: with cellHeight 21
                    // it copies rows 11 to 20.
                    if (this.frameSequence[super.frame] == 4) {
                        paint.drawRegion(this.mainSprite.getBitmap(),
                                this.frameSequence[super.frame] * this.mainSprite.cellWidth,
                                this.mainSprite.cellHeight - this.mainSprite.cellHeight / 2,
                                this.mainSprite.cellWidth, this.mainSprite.cellHeight / 2, 0, this.x, this.y, 33);
                    } else {
                        paint.drawRegion(this.mainSprite.getBitmap(),
                                this.frameSequence[super.frame] * this.mainSprite.cellWidth, 0,
                                this.mainSprite.cellWidth, this.mainSprite.cellHeight, 0, this.x, this.y, 33);
                    }
                }
                break;
            case 146:
                for (int i = 0; i < this.particles.size(); i++) {
                    Particle p = (Particle) this.particles.get(i);
                    // Frames 3 to 5 are chosen by seed % 3. Positions are at thousand scale.
                    this.mainSprite.drawFrame(3 + p.seed % 3, p.x / 1000, p.y / 1000, this.flip, 3, paint);
                }
                break;
            case 147:
                // All drawing for this type is in drawOverlay.
                this.drawOverlay(paint);
                break;
            case 148:
                this.mainSprite.drawTile(0, this.x, this.y, 0, 3, paint);
                break;
            case 149:
                this.mainSprite.drawTile(super.frame / this.frameRate % this.mainSprite.count,
                        this.x, this.y, this.flip, 33, paint);
                break;
            case 151:
                // Animates across the columns of row varA, wrapping at the column count.
                this.mainSprite.drawTile(this.varA * this.mainSprite.columns + super.frame / this.frameRate % this.mainSprite.columns,
                        this.x, this.y, this.flip, 3, paint);
                break;
            case 152:
                // Loops the table by taking frame modulo its length. Negative entries draw
                // nothing.
                if (this.frameSequence[super.frame % this.frameSequence.length] >= 0) {
                    this.mainSprite.drawFrame(this.frameSequence[super.frame % this.frameSequence.length],
                            this.x, this.y, this.flip, 33, paint);
                }
                break;
            case 153:
                // Frame phase with a random sub frame four pixels above. Each particle is drawn
                // only when Util.random(2) returns 0, so particles flicker, and its tile is a
                // random step in the block of four at sprite * 4.
                this.mainSprite.drawFrame(this.phase, this.x, this.y, 0, 33, paint);
                this.subSprite.drawFrame(Util.random(4), this.x, this.y - 4, 0, 33, paint);
                for (int i = 0; i < this.particles.size(); i++) {
                    Particle p = (Particle) this.particles.get(i);
                    if (Util.random(2) == 0) {
                        this.extraSprite.drawTile(Util.random(4) + (p.sprite << 2), p.x, p.y, this.flip, 3, paint);
                    }
                }
                break;
            case 154:
                // The colour cycles through colors by frame. Each particle is joined to the next
                // and the last to the first, closing the outline, and a single particle gives a
                // zero-length line to itself.
                paint.setColor(this.colors[super.frame % this.colors.length]);
                for (int i = 0; i < this.particles.size(); i++) {
                    Particle p = (Particle) this.particles.get(i);
                    Particle next = null;
                    if (i < this.particles.size() - 1) {
                        next = (Particle) this.particles.get(i + 1);
                    } else {
                        next = (Particle) this.particles.get(0);
                    }
                    paint.drawLine(p.x, p.y, next.x, next.y);
                }
                break;
            case 155:
                paint.setColor(this.colors[super.frame % this.colors.length]);
                for (int i = 0; i < this.particles.size(); i++) {
                    Particle p = (Particle) this.particles.get(i);
                    // Tile index is seed % 9 plus frame % count, so each particle steps forward
                    // every tick from its own base.
                    this.mainSprite.drawTile(p.seed % 9 + super.frame % this.mainSprite.count, p.x, p.y, 0, 3, paint);
                }
                break;
            case 156:
                // The frame index is the global Timing.timer, not the effect's own counter.
                // anchorY is added to y as an offset.
                this.mainSprite.drawFrame(Timing.timer, this.x, this.y + this.anchorY, this.flip, 33, paint);
                break;
            case 157:
                // Ticks 0 to 9 cycle tiles 0 to 2, two ticks each. From tick 10 the tile is 3 +
                // (frame - 10) / 2: 3, 3, 4, 4, and so on, with no wrap.
                if (super.frame >= 10) {
                    this.mainSprite.drawTile(3 + (super.frame - 10) / 2, this.x, this.y, this.flip, 33, paint);
                } else {
                    this.mainSprite.drawTile(super.frame / 2 % 3, this.x, this.y, this.flip, 33, paint);
                }
                break;
            case 158:
                // For 35 ticks the sub sprite sits near the anchor, shifted by facing * 3. For 30
                // ticks the shadow renderer sits facing * 13 from the anchor and rises one pixel
                // every eight ticks. Particles flicker as in type 153.
                if (super.frame < 35) {
                    this.subSprite.drawFrame(0, this.anchorX - this.facing * 3, this.anchorY + 12, this.flip, 33, paint);
                }
                this.mainSprite.drawFrame(super.frame / 3 % this.mainSprite.count, this.x, this.y + 5, this.flip, 33, paint);
                if (super.frame < 30) {
                    this.shadowRenderer.drawFrame(Util.random(4), this.anchorX - this.facing * 13, this.anchorY + 6 - super.frame / 8, this.flip, 3, paint);
                }
                for (int i = 0; i < this.particles.size(); i++) {
                    Particle p = (Particle) this.particles.get(i);
                    if (Util.random(2) == 0) {
                        this.extraSprite.drawTile(Util.random(4) + (p.sprite << 2), p.x, p.y, this.flip, 3, paint);
                    }
                }
                break;
            case 160:
                for (int i = 0; i < this.particles.size(); i++) {
                    Particle p = (Particle) this.particles.get(i);
                    // Hidden particles are skipped. A particle's kind is passed as its flip
                    // argument, and varA picks the row.
                    if (!p.hidden) {
                        this.mainSprite.drawTile(this.varA * this.mainSprite.columns + p.sprite, p.x, p.y, p.kind, 3, paint);
                    }
                }
                break;
            case 161:
                // Two phases plus particles. For example, with varB 5 and height 8, ticks 0 to 14
                // show main tile phase in row varA, and ticks 15 to 22 show sub tiles from
                // grid[tick] columns 0 to 7. Particles are at hundred scale.
                if (super.frame < 20 - this.varB) {
                    this.mainSprite.drawTile(this.varA * this.mainSprite.columns + this.phase, this.x, this.y, 0, 3, paint);
                } else if (super.frame < 20 + this.height - this.varB) {
                    this.subSprite.drawTile(this.varA * this.subSprite.columns
                            + this.grid[this.tick][super.frame - (20 - this.varB)],
                            this.x, this.y, 0, 3, paint);
                }
                for (int i = 0; i < this.particles.size(); i++) {
                    Particle p = (Particle) this.particles.get(i);
                    this.mainSprite.drawTile(this.varA * this.mainSprite.columns + p.sprite, p.x / 100, p.y / 100, 0, 3, paint);
                }
                break;
            case 162:
                // Main frames appear only during ticks 116 to 164, at hundred scale. From tick 20
                // the sub bitmap is revealed by height: 30, 45, 60, 75, 90 over ticks 20 to 24,
                // and a fixed 90 from tick 25.
                if (super.frame > 115 && super.frame < 165) {
                    this.mainSprite.drawFrame(super.frame / 3 % this.mainSprite.columns, this.x / 100, this.y / 100, this.flip, 3, paint);
                }
                if (super.frame >= 20 && super.frame < 25) {
                    if (this.subSprite.getBitmap() != null) {
                        paint.drawRegion(this.subSprite.getBitmap(), 0, 0, this.subSprite.cellWidth, 30 + (super.frame - 20) * 15,
                                0, this.anchorX, this.anchorY, 33);
                    }
                } else if (super.frame >= 25) {
                    paint.drawRegion(this.subSprite.getBitmap(), 0, 0, this.subSprite.cellWidth, 90,
                            0, this.anchorX, this.anchorY, 33);
                }
                this.extraSprite.drawFrame(super.frame / 3 % this.extraSprite.columns, this.anchorX, this.anchorY + 5, this.flip, 33, paint);
                if (super.frame < 60) {
                    // Shadow at x, shaken horizontally by Util.randomSpread(2), for the first 60
                    // ticks.
                    this.shadowRenderer.drawFrame(0, this.x + Util.randomSpread(2), this.y, this.flip, 3, paint);
                }
                break;
            case 163:
                // Animates across mainSprite's columns at a third of the tick rate, six pixels
                // above the anchor point.
                this.mainSprite.drawFrame(super.frame / 3 % this.mainSprite.columns, this.anchorX, this.anchorY - 6, this.flip, 33, paint);
                break;
            case 164:
                break;
            case 165:
                // slot is the frame index, and the sprite is placed above the target's centre by
                // half the target's size.
                this.mainSprite.drawFrame(super.slot, this.target.centerX, this.target.centerY - this.target.size / 2, 0, 3, paint);
                break;
            case 166:
                break;
            case 168:
                if (super.frame < 10) {
                    this.mainSprite.drawFrame(super.frame / 2, this.x, this.y, this.flip, 3, paint);
                }
                for (int i = 0; i < this.particles.size(); i++) {
                    Particle p = (Particle) this.particles.get(i);
                    if (p.sprite < 2) {
                        this.subSprite.drawTile(p.offset * this.subSprite.columns + p.seed / 2 % this.subSprite.columns, p.x, p.y, 0, 3, paint);
                    } else {
                        this.extraSprite.drawTile(p.offset * this.extraSprite.columns + p.seed / 2 % this.extraSprite.columns, p.x, p.y, 0, 3, paint);
                    }
                }
                break;
            case 169:
                if (super.frame < 10) {
                    this.mainSprite.drawFrame(super.frame / 2, this.x, this.y, this.flip, 3, paint);
                }
                break;
            case 172:
                this.mainSprite.drawTile(super.frame / 3, this.x, this.y, 0, 33, paint);
                break;
            case 173:
                this.mainSprite.drawFrame(super.frame / 2, this.x, this.y, this.flip, 3, paint);
                break;
            case 174:
                // Follows the target's centre, animating at half speed.
                this.mainSprite.drawFrame(super.frame / 2 % this.mainSprite.count, this.target.centerX, this.target.centerY, 0, 33, paint);
                break;
            case 175:
                // The shadow renderer animates 83 pixels below y with a random even flip argument.
                // The extra sprite also gets a random even flip and anchor argument 17, the sub
                // sprite appears 12 pixels below on even ticks, and the body is main frame 3.
                this.shadowRenderer.drawFrame(super.frame / 2 % this.shadowRenderer.count, this.x, this.y + 73 + 10, Util.random(2) << 1, 33, paint);
                this.extraSprite.drawFrame(0, this.x, this.y, Util.random(2) << 1, 17, paint);
                if (super.frame % 2 == 0) {
                    this.subSprite.drawFrame(0, this.x, this.y + 12, this.flip, 3, paint);
                }
                this.mainSprite.drawFrame(3, this.x, this.y, this.flip, 3, paint);
                break;
            case 176:
                // Uses frame directly as the index, with no rate or wrap.
                this.mainSprite.drawFrame(super.frame, this.x, this.y, this.flip, 3, paint);
                break;
            default:
                break;
            }
        } catch (Exception e) {
            // Any exception raised while drawing, such as a particle of the wrong class or an
            // index past a table, is printed and not rethrown, so draw returns normally.
            new StringBuffer("loi End typeeff=").append(this.effectType).toString();
            e.printStackTrace();
        }
    }

    /**
     * Draws type 147: each particle shows main tile 6 + its sprite. In phase 1, when the sub sheet
     * has a bitmap, a random sub tile is painted under each particle first. Until duration the
     * effect itself shows tile 6 + delays[frame], so the inherited delays array is read at every
     * tick below duration.
     */
    private void drawOverlay(Painter paint) {
        if (this.phase == 1) {
            for (int i = 0; i < this.particles.size(); i++) {
                Particle p = (Particle) this.particles.get(i);
                if (this.subSprite != null && this.subSprite.bitmap != null) {
                    this.subSprite.drawTile(Util.random(this.subSprite.columns), p.x, p.y, 0, 3, paint);
                }
                this.mainSprite.drawTile(6 + p.sprite, p.x, p.y, 0, 3, paint);
            }
        } else {
            for (int i = 0; i < this.particles.size(); i++) {
                Particle p = (Particle) this.particles.get(i);
                this.mainSprite.drawTile(6 + p.sprite, p.x, p.y, 0, 3, paint);
            }
        }
        if (super.frame < this.duration) {
            this.mainSprite.drawTile(6 + this.delays[super.frame], this.x, this.y, this.flip, 3, paint);
        }
    }

    /**
     * Type 63 uses the same open, hold, close timing as type 66, but the three-tile group comes
     * from phase instead of varA. For example, phase 2 with duration 20 shows tile 7 at tick 0,
     * tile 6 in the middle and tile 8 at tick 20.
     */
    private void drawSpecial(Painter paint) {
        int frame = 0;
        if (super.frame < 2) {
            frame = 1;
        } else if (super.frame > this.duration - 4) {
            frame = 2 - (this.duration - super.frame) / 2;
        }
        this.mainSprite.drawTile(this.phase * 3 + frame, this.x, this.y, this.flip, 3, paint);
    }

    /** Draws the effect types that are painted shifted by the given offset. */
    public final void drawOffset(Painter paint, int offsetX, int offsetY) {
        // Unlike draw, this method has no exception handler, and every type other than 95, 100,
        // 144 and 145 draws nothing here.
        switch (this.effectType) {
        case 95:
            for (int i = 0; i < this.particles.size(); i++) {
                Particle p = (Particle) this.particles.get(i);
                // Each particle becomes a one-pixel-wide vertical bar whose height is the
                // particle's kind, shifted by the offset.
                paint.setColor(-1767416);
                paint.fillRect(p.x + offsetX, p.y + offsetY, 1, p.kind);
            }
            break;
        case 100:
            // Generic looping animation, moved by the offset.
            this.mainSprite.drawFrame(super.frame / this.frameRate % this.mainSprite.count,
                    this.x + offsetX, this.y + offsetY, this.flip, 3, paint);
            break;
        case 144:
        case 145:
            for (int i = 0; i < this.particles.size(); i++) {
                // Same paired-colour beam drawing as type 30. The offset is added after the
                // thousand-scale coordinates are divided down to pixels.
                Beam b = (Beam) this.particles.get(i);
                if (b != null) {
                    int color = 0;
                    if (i / 2 < this.colors.length) {
                        color = this.colors[i / 2];
                    }
                    paint.setColor(color);
                    paint.drawLine(offsetX + b.x1 / 1000, offsetY + b.y1 / 1000,
                            offsetX + b.x2 / 1000, offsetY + b.y2 / 1000);
                    if (b.wide) {
                        paint.drawLine(offsetX + b.x1 / 1000 + 1, offsetY + b.y1 / 1000,
                                offsetX + b.x2 / 1000 + 1, offsetY + b.y2 / 1000);
                    }
                }
            }
            break;
        default:
            break;
        }
    }
}
