/*
 * Draws one visual effect per paint call by switching on effectType and reading the animation
 * state kept in this class and its base class: frame, lastFrame, frameDivisor, posX/posY,
 * baseX/baseY, mirror, level and up to four image renderers. Many recipes compute a frame index as
 * frame / frameDivisor wrapped by the renderer's frameCount and draw one sprite at the effect's
 * position. Others walk the objects list and draw one sprite or line per element, casting each
 * element to Particle, Bullet or Streak according to the type. Some types keep coordinates in
 * hundredths or thousandths and divide them back to pixels while drawing. paint hands cases 63 and
 * 147 to paintAura and paintBorder, and paintAt draws types 95, 100, 144 and 145, which paint's
 * switch does not list, shifted by a caller-supplied offset.
 */
package game10;

// Paints the effects: the per-type drawing switch, the border and aura helpers, and a drawing routine with an offset.
public final class BoardWidget extends Actor3 {
    /**
     * Variant selector read by many cases. Case 6 draws its particle cloud only when it is 3,
     * cases 16 and 72 use its absolute value as a cell or frame, and cases such as 66, 87, 108,
     * 110, 112, 123, 151, 160 and 161 multiply or shift it to pick a row or block of cells.
     */
    private byte targetDots = 0;
    /**
     * Child elements of the effect. Each case casts the elements to the class it expects
     * (Particle, Bullet or Streak), so the list contents must match effectType; a mismatch throws
     * ClassCastException, which paint's catch absorbs.
     */
    private ObjectList objects = new ObjectList();
    /**
     * Second particle list. In this code it is drawn only by case 54, with tileRenderer, after the
     * main list.
     */
    private ObjectList reusePool = new ObjectList();
    /**
     * Frame offset added to frame / frameDivisor in cases 13 and 23, passed as the mirror argument
     * in case 20, and subtracted from the opening length in case 161.
     */
    private int counter = 0;
    /**
     * Row of frameLayers that case 161 plays in its second stage.
     */
    private int animFrame = 0;
    /**
     * Number of frames in case 161's second stage, after the opening of 20 - counter frames.
     */
    private int sequenceLength;
    /**
     * Actor some types follow. Cases 69, 70, 83, 101, 130 and 131 read its position; 101, 130 and
     * 131 draw nothing while it is null.
     */
    private Actor2 anchor;
    /**
     * Starts true; case 22 draws its main sprite only while it stays true, while its particles are
     * drawn either way.
     */
    private boolean active = true;
    /**
     * Step table indexed by frame (or by particle.seed in case 119). Most users treat entries as
     * frame or cell indices, cases 139 and 152 skip negative entries, and case 121 uses the
     * entries as colors instead.
     */
    private int[] frameSequence;
    /**
     * Per-frame lists of cells. Case 136 stacks every cell of frameLayers[frame] at one spot; case
     * 161 plays one row as a cell sequence.
     */
    private int[][] frameLayers;
    private long tick;
    /**
     * Per-frame vertical lift for case 127, subtracted from posY; frames past its length get no
     * lift.
     */
    private int[] cachedW;
    /**
     * Line colors. Streak cases pick cellColors[i / 2], so two consecutive streaks share a color
     * and streaks past twice its length get color 0; cases 154 and 155 cycle it by frame.
     */
    private int[] cellColors;

    /**
     * Draws the current frame of this effect. Apart from level, which cases 121, 140 and 167
     * overwrite, paint writes none of this effect's fields, so the animation must be advanced
     * elsewhere.
     */
    public final void paint(Painter painter) {
        try {
            // An effectType without a case here draws nothing; several types share the same recipe
            // under one case label.
            switch (effectType) {
                // Generic looping sprite. Example: frame 7, frameDivisor 2, frameCount 3 gives 7 /
                // 2 = 3 and 3 % 3 = 0, so frame 0 is drawn; a zero frameDivisor or frameCount
                // throws ArithmeticException inside the try.
                case 0, 1, 8, 10, 12, 18, 24, 28, 34, 36, 41, 42, 77, 81, 89, 90, 114, 135, 143, 150, 171 -> {
                    spriteRenderer.drawFrame(frame / frameDivisor % spriteRenderer.frameCount, this.posX, this.posY, mirror, 3, painter);
                }
                case 2 -> {
                    // Frames 0 to 3 with divisor 2 show sprite frames 0, 0, 1, 1 five pixels above
                    // the position, while the tile uses frame itself as its index on every paint.
                    if (frame < 4) {
                        spriteRenderer.drawFrame(frame / 2, this.posX, this.posY - 5, 0, 3, painter);
                    }
                    tileRenderer.drawFrame(frame, this.posX, this.posY, 0, 33, painter);
                }
                case 3, 4, 5, 53, 71, 86, 118 -> {
                    // Same looping formula as the first group, kept under its own label.
                    spriteRenderer.drawFrame(frame / frameDivisor % spriteRenderer.frameCount, this.posX, this.posY, mirror, 3, painter);
                }
                case 6 -> {
                    // Positions for this type are stored in hundredths, hence the / 100 on every
                    // coordinate. The particle cloud is drawn with the difficulty image only when
                    // targetDots is 3.
                    if (targetDots == 3) {
                        for (int i = 0; i < objects.size(); i++) {
                            Particle particle = (Particle) objects.get(i);
                            // Cell index is row * columns + column. Example: row 2, columns 4,
                            // seed 9 gives 8 + 9 % 4 = 9, so each particle keeps a fixed column in
                            // the chosen row.
                            difficulty.drawCell(row * spriteRenderer.columns + particle.seed % spriteRenderer.columns, particle.x / 100, particle.y / 100, 0, 3, painter);
                        }
                    }
                    // The main sprite walks along the same row, its column advancing every
                    // frameDivisor frames.
                    spriteRenderer.drawCell(row * spriteRenderer.columns + frame / frameDivisor % spriteRenderer.columns, this.posX / 100, this.posY / 100, mirror, 3, painter);
                    // The tile overlay is optional and shows a random frame on each paint, drawn
                    // over the main sprite.
                    if (tileRenderer != null) {
                        tileRenderer.drawFrame(GameMath.nextRandom(tileRenderer.frameCount), this.posX / 100, this.posY / 100, mirror, 3, painter);
                    }
                }
                case 7 -> {
                    // Each bullet is drawn through paintEffect with its own type as the selector.
                    for (int i = 0; i < objects.size(); i++) {
                        Bullet bullet = (Bullet) objects.get(i);
                        paintEffect(painter, spriteRenderer, bullet.type, bullet.x, bullet.y);
                    }
                }
                case 9, 65, 68, 170 -> {
                    // Same looping formula, drawn with 33 instead of 3 as the fifth argument.
                    spriteRenderer.drawFrame(frame / frameDivisor % spriteRenderer.frameCount, this.posX, this.posY, mirror, 33, painter);
                }

                case 11 -> {
                    // Each particle carries its own renderer, and its seed serves as its animation
                    // counter.
                    for (int i = 0; i < objects.size(); i++) {
                        Particle particle = (Particle) objects.get(i);
                        particle.spriteRenderer.drawFrame(particle.seed / frameDivisor % particle.spriteRenderer.frameCount, particle.x, particle.y, 0, 3, painter);
                    }
                }
                case 13 -> {
                    // Particles are drawn before the main sprite, so the sprite ends up on top of
                    // them.
                    if (tileRenderer != null) {
                        for (int i = 0; i < objects.size(); i++) {
                            Particle particle = (Particle) objects.get(i);
                            tileRenderer.drawFrame(particle.seed % tileRenderer.frameCount, particle.x, particle.y, mirror, 3, painter);
                        }
                    }

                    // The main sprite stops after lastFrame while the particles keep drawing. The
                    // difficulty overlay steps one frame per tick, since it uses frame without the
                    // divisor.
                    if (frame <= lastFrame) {
                        spriteRenderer.drawFrame((frame / frameDivisor + counter) % spriteRenderer.frameCount, this.posX, this.posY, mirror, 3, painter);

                        if (difficulty != null) {
                            difficulty.drawFrame(frame % difficulty.frameCount, this.posX, this.posY, mirror, 3, painter);
                        }
                    }
                }
                case 14 -> {
                    // Visible for frames 0 to 3 only; with frameDivisor 2 that plays frames 0, 0,
                    // 1, 1.
                    if (frame < 4) {
                        spriteRenderer.drawFrame(frame / frameDivisor, this.posX, this.posY, 0, 33, painter);
                    }
                }
                case 20 -> {
                    // counter is passed in the mirror slot here, so it sets the orientation rather
                    // than offsetting the frame.
                    spriteRenderer.drawFrame(frame / frameDivisor % spriteRenderer.frameCount, this.posX, this.posY, counter, 3, painter);
                }
                case 16 -> {
                    // The absolute value keeps a negative targetDots from giving a negative column
                    // within the row.
                    spriteRenderer.drawCell(row * spriteRenderer.columns + GameMath.abs(targetDots), this.posX, this.posY, mirror, 3, painter);
                }
                case 17 -> {
                    // Frame index rises 0, 1, 2, holds 2 until lastFrame, then counts down one
                    // step every three frames. Example with lastFrame 10: frames 10 to 12 give 2,
                    // 13 to 15 give 1, and 16 to 18 give 0.
                    int i = frame;
                    if (frame >= lastFrame) {
                        i = 2 - ((frame - lastFrame) / 3);
                    } else if (i > 2) {
                        i = 2;
                    }
                    spriteRenderer.drawFrame(i, this.posX, this.posY, 0, 3, painter);
                }
                case 19 -> {
                    // The sprite plays for the first six frames and the tile starts at frame 2, so
                    // the two overlap for frames 2 to 5.
                    if (frame < 6) {
                        spriteRenderer.drawFrame(frame / frameDivisor % spriteRenderer.frameCount, this.posX, this.posY, mirror, 3, painter);
                    }
                    if (frame > 1) {
                        // Division binds before subtraction here: with frameDivisor 1 the index is
                        // frame - 2, with 2 it is frame - 1, and with 3 or more it is frame
                        // itself.
                        tileRenderer.drawFrame((frame - 2 / frameDivisor) % tileRenderer.frameCount, this.posX, this.posY, mirror, 3, painter);
                    }
                }
                case 21 -> {
                    // Particles use their own frame field directly as the frame index.
                    for (int i = 0; i < objects.size(); i++) {
                        Particle particle = (Particle) objects.get(i);
                        spriteRenderer.drawFrame(particle.frame, particle.x, particle.y, 0, 3, painter);
                    }
                    // The tile burst at the effect's position shows for the first six frames only.
                    if (frame < 6) {
                        tileRenderer.drawFrame(frame / frameDivisor % tileRenderer.frameCount, this.posX, this.posY, mirror, 3, painter);
                    }
                }
                case 22 -> {
                    // Particle tiles are drawn first, and the main sprite is drawn over them while
                    // active is true.
                    for (int i = 0; i < objects.size(); i++) {
                        Particle particle = (Particle) objects.get(i);
                        tileRenderer.drawFrame(particle.seed / frameDivisor % tileRenderer.frameCount, particle.x, particle.y, mirror, 3, painter);
                    }
                    if (active) {
                        spriteRenderer.drawFrame(frame / frameDivisor % spriteRenderer.frameCount, this.posX, this.posY, mirror, 3, painter);
                    }
                }
                case 23 -> {
                    // The first six frames draw the difficulty image at the origin point
                    // baseX/baseY rather than at the moving position; both this and the main
                    // sprite add counter to the frame.
                    if (frame < 6) {
                        Image image = difficulty;
                        int i = (frame / frameDivisor + counter) % difficulty.frameCount;
                        image.drawFrame(i, baseX, baseY, mirror, 3, painter);
                    }
                    if (frame <= lastFrame) {
                        spriteRenderer.drawFrame((frame / frameDivisor + counter) % spriteRenderer.frameCount, this.posX, this.posY, mirror, 3, painter);
                    }
                    for (int i = 0; i < objects.size(); i++) {
                        Particle particle = (Particle) objects.get(i);
                        tileRenderer.drawFrame(particle.seed / frameDivisor % tileRenderer.frameCount, particle.x, particle.y, mirror, 3, painter);
                    }
                }
                case 25 -> {
                    spriteRenderer.drawFrame(frame / frameDivisor % spriteRenderer.frameCount, this.posX, this.posY, mirror, 3, painter);
                    // targetDots 1, 2 and 3 add a four-frame tile flash at baseX with the current
                    // posY; only 2 also draws the particle cloud.
                    if (targetDots == 1 || targetDots == 2 || targetDots == 3) {
                        if (frame < 4) {
                            tileRenderer.drawFrame(frame % tileRenderer.frameCount, baseX, this.posY, mirror, 3, painter);
                        }
                        if (targetDots == 2) {
                            for (int i = 0; i < objects.size(); i++) {
                                Particle particle = (Particle) objects.get(i);
                                difficulty.drawFrame(particle.seed % difficulty.frameCount, particle.x, particle.y, mirror, 3, painter);
                            }
                        }
                    }
                }
                case 26 -> {
                    // Each step draws frameSequence[frame], and the next block redraws the
                    // previous step flipped.
                    if (frame < this.frameSequence.length) {
                        spriteRenderer.drawFrame(this.frameSequence[frame], this.posX, this.posY, mirror, 33, painter);
                    }
                    // The upper bound reaches one step past the table. Example with length 4:
                    // frame 4 draws only entry 3 in the flipped orientation, and frame 5 draws
                    // nothing.
                    if (frame > 0 && frame < this.frameSequence.length + 1) {
                        // The mirror value is swapped between 0 and 2, so the echo faces the other
                        // way from the current step.
                        spriteRenderer.drawFrame(this.frameSequence[frame - 1], this.posX, this.posY, mirror == 0 ? 2 : 0, 33, painter);
                    }
                }
                case 27 -> {
                    if (frame <= lastFrame) {
                        // frame / 2 is capped at targetDots. Example with targetDots 3: frames 0
                        // to 7 give 0, 0, 1, 1, 2, 2, 3, 3 and later frames stay at 3 until
                        // lastFrame.
                        int i = frame / 2;
                        if (i > targetDots) {
                            i = this.targetDots;
                        }
                        spriteRenderer.drawFrame(i, this.posX, this.posY, mirror, 3, painter);
                    }
                    // The particle cloud appears only for variant 2 and keeps drawing after
                    // lastFrame.
                    if (targetDots == 2) {
                        for (int i = 0; i < objects.size(); i++) {
                            Particle particle = (Particle) objects.get(i);
                            tileRenderer.drawFrame(particle.seed % tileRenderer.frameCount, particle.x, particle.y, mirror, 3, painter);
                        }
                    }
                }
                case 29 -> {
                    // A four-frame opening flash at the origin shows frames 0, 0, 1, 1; the tile
                    // holds frame 0 between frame 2 and lastFrame.
                    if (frame >= 0 && frame < 4) {
                        spriteRenderer.drawFrame(frame / 2, baseX, baseY, mirror, 3, painter);
                    }
                    if (frame < lastFrame && frame > 1) {
                        tileRenderer.drawFrame(0, this.posX, this.posY, mirror, 3, painter);
                    }
                    for (int i = 0; i < objects.size(); i++) {
                        Particle particle = (Particle) objects.get(i);
                        difficulty.drawFrame(particle.seed % difficulty.frameCount, particle.x, particle.y, mirror, 3, painter);
                    }
                }
                case 30 -> {
                    // Streak coordinates are in thousandths and divided down to pixels, and a null
                    // slot in the list is skipped.
                    for (int i = 0; i < objects.size(); i++) {
                        Streak lightning = (Streak) objects.get(i);
                        if (lightning != null) {
                            int i2 = 0;
                            if (i / 2 < cellColors.length) {
                                i2 = cellColors[i / 2];
                            }
                            painter.setColor(i2);
                            painter.drawLine(lightning.x / 1000, lightning.y / 1000, lightning.x2 / 1000, lightning.y2 / 1000);
                            // A doubled streak gets a second line one pixel to the right, giving a
                            // two-pixel-wide bolt.
                            if (lightning.doubled) {
                                painter.drawLine((lightning.x / 1000) + 1, lightning.y / 1000, (lightning.x2 / 1000) + 1, lightning.y2 / 1000);
                            }
                        }
                    }
                }
                case 31 -> {
                    for (int i = 0; i < objects.size(); i++) {
                        Particle particle = (Particle) objects.get(i);
                        // Layer 1 particles use the sprite sheet at half speed (seed / 2), layer 0
                        // particles use the tile sheet offset by their own frame, and particles on
                        // any other layer are not drawn.
                        if (particle.layer == 1) {
                            spriteRenderer.drawCell((particle.seed / 2) % spriteRenderer.frameCount, particle.x, particle.y, 0, 33, painter);
                        } else if (particle.layer == 0) {
                            tileRenderer.drawCell((particle.frame + (particle.seed / 2)) % tileRenderer.frameCount, particle.x, particle.y, 0, 3, painter);
                        }
                    }
                }
                case 32 -> {
                    for (int i = 0; i < objects.size(); i++) {
                        Particle particle = (Particle) objects.get(i);
                        // This check keeps the modulo from dividing by zero; when frameCount is 0
                        // no particle of either layer is drawn.
                        if (spriteRenderer.frameCount != 0) {
                            if (particle.layer == 1) {
                                // The sprite index is frameCount minus the cycling value, so the
                                // sheet plays in reverse as seed grows.
                                spriteRenderer.drawCell(spriteRenderer.frameCount - (particle.seed / 2) % spriteRenderer.frameCount, particle.x, particle.y, 0, 33, painter);
                            } else if (particle.layer == 0) {
                                tileRenderer.drawCell((particle.frame + (particle.seed / 2)) % tileRenderer.frameCount, particle.x, particle.y, 0, 3, painter);
                            }
                        }
                    }
                }
                case 35 -> {
                    spriteRenderer.drawFrame(frame / frameDivisor % spriteRenderer.frameCount, this.posX, this.posY, mirror, 3, painter);
                }
                case 37 -> {
                    // Particles come first, then a six-frame opening flash at the origin at half
                    // speed.
                    for (int i = 0; i < objects.size(); i++) {
                        Particle particle = (Particle) objects.get(i);
                        difficulty.drawFrame(particle.seed % difficulty.frameCount, particle.x, particle.y, mirror, 3, painter);
                    }
                    // Negative frames and frames from 6 on skip the flash.
                    if (frame < 0 || frame >= 6) {
                    } else {
                        spriteRenderer.drawFrame(frame / 2, baseX, baseY, mirror, 3, painter);
                    }
                    if (frame < lastFrame && frame > 1) {
                        // The tile plays 1, 1, 2 and then holds 2 from frame 2 until lastFrame.
                        int i = frame / 2;
                        if (i > 2) {
                            i = 2;
                        }
                        tileRenderer.drawFrame(i, this.posX, this.posY, mirror, 3, painter);
                    }
                }
                case 38 -> {
                    for (int i = 0; i < objects.size(); i++) {
                        Particle particle = (Particle) objects.get(i);
                        spriteRenderer.drawFrame(particle.seed % spriteRenderer.frameCount, particle.x, particle.y, mirror, 3, painter);
                    }
                }
                case 39 -> {
                    // Frames 0 to 2 play in order; after that the index is 2 plus
                    // GameMath.nextRandom(2), chosen anew on each paint.
                    int i = frame;
                    if (i > 2) {
                        i = 2 + GameMath.nextRandom(2);
                    }
                    spriteRenderer.drawFrame(i, this.posX, this.posY, mirror, 3, painter);
                }
                case 40 -> {
                    // The tile 12 pixels below and the dropping cells show on even frames only, so
                    // they blink while sprite frame 3 stays steady.
                    if (frame % 2 == 0) {
                        tileRenderer.drawFrame(0, this.posX, this.posY + 12, mirror, 3, painter);
                    }
                    spriteRenderer.drawFrame(3, this.posX, this.posY, mirror, 3, painter);
                    if (frame % 2 == 0) {
                        if (targetDots == 1 || targetDots == 2) {
                            // Dropping cells start 12 pixels below and move 14 pixels per frame
                            // (frame 4 puts them 68 pixels below posY). Variants 1 and 2 draw a
                            // pair 12 pixels left and right, variant 2 uses cell 1 for the right
                            // one, and other variants draw one centred cell.
                            difficulty.drawCell(0, this.posX - 12, this.posY + 12 + (frame * 14), mirror, 33, painter);
                            if (targetDots == 2) {
                                difficulty.drawCell(1, this.posX + 12, this.posY + 12 + (frame * 14), mirror, 33, painter);
                            } else {
                                difficulty.drawCell(0, this.posX + 12, this.posY + 12 + (frame * 14), mirror, 33, painter);
                            }
                        } else {
                            difficulty.drawCell(0, this.posX, this.posY + 12 + (frame * 14), mirror, 33, painter);
                        }
                    }
                }
                // These two types draw nothing in paint.
                case 164, 166 -> {
                }
                case 45 -> {
                    spriteRenderer.drawFrame(frame / frameDivisor % spriteRenderer.frameCount, this.posX, this.posY, mirror, 33, painter);
                }
                case 46, 159 -> {
                    // Before frame 6 the sprite shows on frames where frame % 3 is 0 or 1, which
                    // makes it blink; from frame 6 it shows every frame.
                    if (frame % 3 <= 1 || frame >= 6) {
                        spriteRenderer.drawFrame(0, this.posX, this.posY, mirror, 33, painter);
                    }
                    // Frames 2 to 7 give tile frames (frame - 2) / 3 = 0, 0, 0, 1, 1, 1, drawn
                    // five pixels lower.
                    if (frame >= 2 && frame <= 7) {
                        tileRenderer.drawFrame((frame - 2) / 3, this.posX, this.posY + 5, mirror, 33, painter);
                    }
                }
                case 47 -> {
                    for (int i = 0; i < objects.size(); i++) {
                        Particle particle = (Particle) objects.get(i);
                        spriteRenderer.drawFrame(particle.seed / frameDivisor % spriteRenderer.frameCount, particle.x, particle.y, 0, 3, painter);
                    }
                }
                case 48 -> {
                    // Ten-frame opening at half speed, frames 0 to 4.
                    if (frame < 10) {
                        spriteRenderer.drawFrame(frame / 2, this.posX, this.posY, mirror, 3, painter);
                    }
                    for (int i = 0; i < objects.size(); i++) {
                        Particle particle = (Particle) objects.get(i);
                        // Particles still in their first two frames use the tile sheet and later
                        // ones the difficulty sheet; both take their index modulo
                        // tileRenderer.frameCount.
                        if (particle.frame < 2) {
                            tileRenderer.drawFrame(particle.seed / 2 % tileRenderer.frameCount, particle.x, particle.y, 0, 3, painter);
                        } else {
                            difficulty.drawFrame(particle.seed / 2 % tileRenderer.frameCount, particle.x, particle.y, 0, 3, painter);
                        }
                    }
                }
                case 49 -> {
                    // level takes the place of a bullet's type as the selector for paintEffect.
                    paintEffect(painter, spriteRenderer, this.level, this.posX, this.posY);
                }
                case 50 -> {
                    // Same recipe as case 48.
                    if (frame < 10) {
                        spriteRenderer.drawFrame(frame / 2, this.posX, this.posY, mirror, 3, painter);
                    }
                    for (int i = 0; i < objects.size(); i++) {
                        Particle particle = (Particle) objects.get(i);
                        if (particle.frame < 2) {
                            tileRenderer.drawFrame(particle.seed / 2 % tileRenderer.frameCount, particle.x, particle.y, 0, 3, painter);
                        } else {
                            difficulty.drawFrame(particle.seed / 2 % tileRenderer.frameCount, particle.x, particle.y, 0, 3, painter);
                        }
                    }
                }
                case 51 -> {
                    // Until lastFrame, a random sprite frame chosen on each paint is drawn over
                    // the stepping tile, and only when spriteRenderer exists.
                    if (frame < lastFrame) {
                        tileRenderer.drawFrame(frame % tileRenderer.frameCount, this.posX, this.posY, mirror, 3, painter);
                        if (spriteRenderer != null) {
                            spriteRenderer.drawFrame(GameMath.nextRandom(spriteRenderer.frameCount), this.posX, this.posY, mirror, 3, painter);
                        }
                    }
                }
                case 52 -> {
                    spriteRenderer.drawFrame(frame / frameDivisor % spriteRenderer.frameCount, this.posX, this.posY, mirror, 33, painter);
                }

                case 54 -> {
                    for (int i = 0; i < objects.size(); i++) {
                        Particle particle = (Particle) objects.get(i);
                        // Variants 1, 3, 10, 11 and 12 draw frame 3 for every particle. 4 to 7 use
                        // row level, 8 alternates rows 2 and 3 by particle position in the list, 9
                        // alternates rows level and level + 1, and any other variant cycles frames
                        // by seed.
                        if (targetDots != 1 && targetDots != 3 && targetDots != 10 && targetDots != 11 && targetDots != 12) {
                            if (targetDots >= 4 && targetDots <= 7) {
                                spriteRenderer.drawCell(this.level * spriteRenderer.columns + particle.seed % spriteRenderer.columns, particle.x, particle.y, mirror, 3, painter);
                            } else if (targetDots == 8) {
                                // Example: columns 5, particle index 3 and seed 7 give (2 + 1) * 5
                                // + 7 % 5 = 17.
                                spriteRenderer.drawCell((2 + i % 2) * spriteRenderer.columns + particle.seed % spriteRenderer.columns, particle.x, particle.y, mirror, 3, painter);
                            } else if (targetDots == 9) {
                                spriteRenderer.drawCell((this.level + i % 2) * spriteRenderer.columns + particle.seed % spriteRenderer.columns, particle.x, particle.y, mirror, 3, painter);
                            } else {
                                spriteRenderer.drawFrame(particle.seed % spriteRenderer.frameCount, particle.x, particle.y, mirror, 3, painter);
                            }
                        } else {
                            spriteRenderer.drawFrame(3, particle.x, particle.y, mirror, 3, painter);
                        }
                    }
                    // The reuse pool is drawn after the main particles, at half seed speed and
                    // with 33 as the fifth argument.
                    if (tileRenderer != null) {
                        for (int i = 0; i < reusePool.size(); i++) {
                            Particle particle = (Particle) reusePool.get(i);
                            tileRenderer.drawFrame(particle.seed / 2 % tileRenderer.frameCount, particle.x, particle.y, mirror, 33, painter);
                        }
                    }
                }
                case 55 -> {
                    spriteRenderer.drawFrame(frame / frameDivisor % spriteRenderer.frameCount, this.posX, this.posY, mirror, 3, painter);
                }
                case 56 -> {
                    // For the first three frames baseFrame and sheetRow serve as the x and y
                    // coordinates. Frames 3, 4 and 5 then count down through 2, 1, 0 at posX/posY.
                    if (frame < 3) {
                        spriteRenderer.drawFrame(frame, baseFrame, this.sheetRow, mirror, 33, painter);
                    } else {
                        spriteRenderer.drawFrame(5 - frame, this.posX, this.posY, mirror, 33, painter);
                    }
                }
                case 57 -> {
                    spriteRenderer.drawFrame(frame / frameDivisor % spriteRenderer.frameCount, this.posX, this.posY, mirror, 3, painter);
                }
                case 58 -> {
                    spriteRenderer.drawFrame(frame / frameDivisor % spriteRenderer.frameCount, this.posX, this.posY, mirror, 33, painter);
                }
                case 59, 107 -> {
                    // Each particle's own frame field selects its image.
                    for (int i = 0; i < objects.size(); i++) {
                        Particle particle = (Particle) objects.get(i);
                        spriteRenderer.drawFrame(particle.frame, particle.x, particle.y, 0, 3, painter);
                    }
                }
                case 60 -> {
                    for (int i = 0; i < objects.size(); i++) {
                        Particle particle = (Particle) objects.get(i);
                        spriteRenderer.drawFrame(particle.frame, particle.x, particle.y, 0, 3, painter);
                    }
                    // Variant 2 runs the tile animation for as many frames as the tile sheet has;
                    // other variants stop it after six frames.
                    if (targetDots == 2) {
                        if (frame < tileRenderer.frameCount) {
                            tileRenderer.drawFrame(frame / frameDivisor % tileRenderer.frameCount, this.posX, this.posY, mirror, 3, painter);
                        }
                    } else if (frame < 6) {
                        tileRenderer.drawFrame(frame / frameDivisor % tileRenderer.frameCount, this.posX, this.posY, mirror, 3, painter);
                    }
                }
                case 61 -> {
                    spriteRenderer.drawFrame(frame / frameDivisor % spriteRenderer.frameCount, this.posX, this.posY, mirror, 3, painter);
                }
                case 62 -> {
                    for (int i = 0; i < objects.size(); i++) {
                        Particle particle = (Particle) objects.get(i);
                        int i2 = particle.frame;
                        // Over the last frames each particle is shown three frames further on.
                        // Example with lastFrame 20: from frame 17 on, particle.frame + 3 is
                        // drawn.
                        if (frame > lastFrame - 4) {
                            i2 += 3;
                        }
                        spriteRenderer.drawFrame(i2, particle.x, particle.y, mirror, 3, painter);
                    }
                }
                case 63 -> {
                    paintAura(painter);
                }
                case 64 -> {
                    // The same frame is drawn with mirror 0 and again with mirror 2, so the two
                    // copies form a symmetric pair.
                    spriteRenderer.drawFrame(frame / frameDivisor, this.posX, this.posY, 0, 3, painter);
                    spriteRenderer.drawFrame(frame / frameDivisor, this.posX, this.posY, 2, 3, painter);
                }
                case 66 -> {
                    // Same curve as paintAura, but targetDots picks the group of three cells.
                    // Example with lastFrame 20: frames 0 and 1 give 1, frames 2 to 16 give 0,
                    // frames 17 and 18 give 1, and frame 19 onward gives 2.
                    int i = 0;
                    if (frame < 2) {
                        i = 1;
                    } else if (frame > lastFrame - 4) {
                        i = 2 - ((lastFrame - frame) / 2);
                    }
                    spriteRenderer.drawCell((targetDots * 3) + i, this.posX, this.posY, mirror, 3, painter);
                }
                case 69, 70 -> {
                    for (int i = 0; i < objects.size(); i++) {
                        Particle particle = (Particle) objects.get(i);
                        // Particles hang off the anchor: x is the anchor's x and y is the anchor's
                        // y plus the particle's offset.
                        spriteRenderer.drawFrame(particle.frame, anchor.positionX, anchor.positionY + particle.y, mirror, 33, painter);
                    }
                }
                case 72 -> {
                    spriteRenderer.drawFrame(GameMath.abs(targetDots), this.posX, this.posY, mirror, 3, painter);
                }
                case 73 -> {
                    // A plain line from the position to the point (baseFrame, sheetRow); cases 73
                    // and 74 differ only in the color passed to setColor.
                    painter.setColor(0);
                    painter.drawLine(this.posX, this.posY, baseFrame, this.sheetRow);
                }
                case 74 -> {
                    painter.setColor(-1);
                    painter.drawLine(this.posX, this.posY, baseFrame, this.sheetRow);
                }
                case 75, 78 -> {
                    for (int i = 0; i < objects.size(); i++) {
                        Particle particle = (Particle) objects.get(i);
                        // Particles on frame 0 use the tile sheet and the rest the difficulty
                        // sheet.
                        if (particle.frame == 0) {
                            tileRenderer.drawFrame(particle.seed % tileRenderer.frameCount, particle.x, particle.y, 0, 3, painter);
                        } else {
                            difficulty.drawFrame(particle.seed % difficulty.frameCount, particle.x, particle.y, 0, 3, painter);
                        }
                    }
                    // The sprite alternates frames 0 and 1 every two frames and keeps going until
                    // ten frames past lastFrame.
                    if (frame < lastFrame + 10) {
                        spriteRenderer.drawFrame(frame / 2 % 2, this.posX, this.posY, 0, 3, painter);
                    }
                }
                case 76 -> {
                    for (int i = 0; i < objects.size(); i++) {
                        Particle particle = (Particle) objects.get(i);
                        // Frame 0 particles use the sprite sheet and the rest the tile sheet.
                        if (particle.frame == 0) {
                            spriteRenderer.drawFrame(particle.seed % spriteRenderer.frameCount, particle.x, particle.y, 0, 3, painter);
                        } else {
                            tileRenderer.drawFrame(particle.seed % tileRenderer.frameCount, particle.x, particle.y, 0, 3, painter);
                        }
                    }
                }
                case 79 -> {
                    // Through frame 6 the sprite is drawn on even frames only, so it flickers;
                    // from frame 7 it stays on. level selects the frame.
                    if (frame > 6 || frame % 2 == 0) {
                        spriteRenderer.drawFrame(this.level, this.posX, this.posY, 0, 3, painter);
                    }
                }
                case 80 -> {
                    spriteRenderer.drawFrame(frame / frameDivisor % spriteRenderer.frameCount, this.posX, this.posY, mirror, 3, painter);
                }
                case 82 -> {
                    // The tile runs three frames ahead of the sprite, which is drawn over it for
                    // the first four frames.
                    tileRenderer.drawFrame((frame / frameDivisor + 3) % tileRenderer.frameCount, this.posX, this.posY, mirror, 33, painter);
                    if (frame < 4) {
                        spriteRenderer.drawFrame(frame / frameDivisor % spriteRenderer.frameCount, this.posX, this.posY, mirror, 33, painter);
                    }
                }
                case 83 -> {
                    if (frame < 6) {
                        // The opening tile is placed at the anchor's vertical middle, its y minus
                        // half its height.
                        tileRenderer.drawFrame(frame, anchor.positionX, anchor.positionY - (anchor.height / 2), mirror, 3, painter);
                    }
                    for (int i = 0; i < objects.size(); i++) {
                        Particle particle = (Particle) objects.get(i);
                        spriteRenderer.drawFrame(particle.frame, anchor.positionX, anchor.positionY + particle.y, mirror, 33, painter);
                    }
                }
                case 84 -> {
                    for (int i = 0; i < objects.size(); i++) {
                        Particle particle = (Particle) objects.get(i);
                        // Each particle's layer value is passed as the mirror argument.
                        spriteRenderer.drawFrame(particle.frame, particle.x, particle.y, particle.layer, 3, painter);
                    }
                }
                case 85 -> {
                    for (int i = 0; i < objects.size(); i++) {
                        Streak lightning2 = (Streak) objects.get(i);
                        if (lightning2 != null) {
                            // A streak's stage picks how it is drawn: below 4 a sprite frame, 4 to
                            // 7 a tile frame, and from 8 a colored line as in case 30.
                            if (lightning2.stage < 4) {
                                spriteRenderer.drawFrame(lightning2.index % spriteRenderer.frameCount, lightning2.x / 1000, lightning2.y / 1000, 0, 3, painter);
                            } else if (lightning2.stage < 8) {
                                tileRenderer.drawFrame(lightning2.index % tileRenderer.frameCount, lightning2.x / 1000, lightning2.y / 1000, 0, 3, painter);
                            } else {
                                int i2 = 0;
                                if (i / 2 < cellColors.length) {
                                    i2 = cellColors[i / 2];
                                }
                                painter.setColor(i2);
                                painter.drawLine(lightning2.x / 1000, lightning2.y / 1000, lightning2.x2 / 1000, lightning2.y2 / 1000);
                                if (lightning2.doubled) {
                                    painter.drawLine((lightning2.x / 1000) + 1, lightning2.y / 1000, (lightning2.x2 / 1000) + 1, lightning2.y2 / 1000);
                                }
                            }
                        }
                    }
                }
                case 87 -> {
                    // Third cell of the targetDots group of three, with positions stored in
                    // hundredths.
                    spriteRenderer.drawFrame((targetDots * 3) + 2, this.posX / 100, this.posY / 100, mirror, 3, painter);
                }
                case 88 -> {
                    // Copies a strip straight from the sheet image: column frameSequence[frame] at
                    // frameWidth per column, full frame height, source row 0. Nothing is drawn
                    // while the image is missing or the table is used up.
                    if (frame < this.frameSequence.length && spriteRenderer.getImage() != null) {
                        painter.drawRegion(spriteRenderer.getImage(), this.frameSequence[frame] * spriteRenderer.frameWidth, 0, spriteRenderer.frameWidth, spriteRenderer.frameHeight, 0, this.posX, this.posY, 33);
                    }
                }
                case 91, 92 -> {
                    // Plays the step table once and draws nothing after its end.
                    if (frame < this.frameSequence.length) {
                        spriteRenderer.drawFrame(this.frameSequence[frame], this.posX, this.posY, mirror, 3, painter);
                    }
                }
                case 93 -> {
                    for (int i = 0; i < objects.size(); i++) {
                        Particle particle = (Particle) objects.get(i);
                        spriteRenderer.drawFrame(particle.frame, particle.x, particle.y, 0, 3, painter);
                    }
                }
                case 96 -> {
                    // All bullets share one animation phase, (frame / 3) % 3, instead of each
                    // keeping its own.
                    for (int bullet2 = 0; bullet2 < objects.size(); bullet2++) {
                        Bullet bullet = (Bullet) objects.get(bullet2);
                        spriteRenderer.drawFrame((frame / 3) % 3, bullet.x, bullet.y, 0, 3, painter);
                    }
                }
                case 97 -> {
                    // Odd frames draw the tile and even frames the sprite, so the two images
                    // alternate on every tick.
                    if (frame % 2 == 1) {
                        tileRenderer.drawFrame(0, this.posX, this.posY, mirror, 33, painter);
                    } else {
                        spriteRenderer.drawFrame(0, this.posX, this.posY, mirror, 33, painter);
                    }
                }
                case 98 -> {
                    // Twelve frames at third speed give cells 0 to 3. Particles cycle a fixed five
                    // frames by seed, whatever frameCount is.
                    if (frame < 12) {
                        spriteRenderer.drawCell(frame / 3, this.posX, this.posY, 0, 33, painter);
                    }
                    for (int i = 0; i < objects.size(); i++) {
                        Particle particle = (Particle) objects.get(i);
                        tileRenderer.drawFrame(particle.seed % 5, particle.x, particle.y, 0, 3, painter);
                    }
                }
                case 99 -> {
                    // Tile and sprite play together at half speed for frames 0 to 7.
                    if (frame < 8) {
                        tileRenderer.drawCell(frame / 2, this.posX, this.posY, 0, 33, painter);
                        spriteRenderer.drawFrame(frame / 2, this.posX, this.posY, 0, 33, painter);
                    }
                    for (int i = 0; i < objects.size(); i++) {
                        Particle particle = (Particle) objects.get(i);
                        difficulty.drawFrame(particle.seed % 5, particle.x, particle.y, 0, 3, painter);
                    }
                }
                case 101 -> {
                    for (int i = 0; i < objects.size(); i++) {
                        Particle particle = (Particle) objects.get(i);
                        // Particle positions are offsets from the anchor, and the seed is used
                        // directly as the frame index.
                        if (anchor != null) {
                            spriteRenderer.drawFrame(particle.seed, anchor.positionX + particle.x, anchor.positionY + particle.y, 0, 3, painter);
                        }
                    }
                }

                case 102 -> {
                    // Three phases. Frames 0 to 9 play the sprite at half speed, frames 10 to 25
                    // cycle tile frames 0, 1, 2, and from frame 26 on the tile alternates frames 3
                    // and 4 (frame 30 gives 3 + 15 % 2 = 4).
                    if (frame < 10) {
                        spriteRenderer.drawFrame((frame / 2) % spriteRenderer.frameCount, this.posX, this.posY, 0, 3, painter);
                    } else if (frame < 26) {
                        tileRenderer.drawFrame((frame / 2) % 3, this.posX, this.posY, 0, 3, painter);
                    } else {
                        tileRenderer.drawFrame(3 + (frame / 2) % 2, this.posX, this.posY, 0, 3, painter);
                    }
                }
                case 103 -> {
                    // Both ends are checked, so a negative frame draws nothing.
                    if (frame < this.frameSequence.length && frame >= 0) {
                        spriteRenderer.drawFrame(this.frameSequence[frame], this.posX, this.posY, mirror, 33, painter);
                    }
                }
                case 104 -> {
                    for (int i = 0; i < objects.size(); i++) {
                        Particle particle = (Particle) objects.get(i);
                        // x is shifted by Viewport.overlay.x while y is used unchanged.
                        spriteRenderer.drawFrame(particle.seed, Viewport.overlay.x + particle.x, particle.y, 0, 3, painter);
                    }
                }
                case 105 -> {
                    for (int i = 0; i < objects.size(); i++) {
                        Particle particle = (Particle) objects.get(i);
                        spriteRenderer.drawFrame(particle.frame, Viewport.overlay.x + particle.x, particle.y, 0, 3, painter);
                    }
                }
                case 106 -> {
                    spriteRenderer.drawFrame((frame / 2) % spriteRenderer.frameCount, this.posX, this.posY, 0, 33, painter);
                }
                case 108 -> {
                    for (int i = 0; i < objects.size(); i++) {
                        Particle particle = (Particle) objects.get(i);
                        if (particle.layer != 0) {
                            // Each targetDots value owns a block of four cells (targetDots << 2).
                            // Example: targetDots 2 and particle frame 1 give cell 9; a nonzero
                            // layer takes the tile sheet.
                            tileRenderer.drawCell(particle.frame + (targetDots << 2), particle.x, particle.y, 0, 3, painter);
                        } else {
                            spriteRenderer.drawCell(particle.frame + (targetDots << 2), particle.x, particle.y, 0, 3, painter);
                        }
                    }
                }
                case 109 -> {
                    // Same looping formula, with 0 as the fifth argument.
                    spriteRenderer.drawFrame(frame / frameDivisor % spriteRenderer.frameCount, this.posX, this.posY, mirror, 0, painter);
                }
                case 110 -> {
                    for (int i = 0; i < objects.size(); i++) {
                        Particle particle = (Particle) objects.get(i);
                        // Kind 1 particles use groups of three in the tile sheet, and others use
                        // groups of four in the sprite sheet.
                        if (particle.kind == 1) {
                            tileRenderer.drawCell((targetDots * 3) + particle.frame, particle.x, particle.y, 0, 3, painter);
                        } else {
                            spriteRenderer.drawCell((targetDots << 2) + particle.frame, particle.x, particle.y, 0, 3, painter);
                        }
                    }
                }
                case 111 -> {
                    // Five copies of frame 0 are stacked upward one frame height apart, starting
                    // five pixels below posY; each copy's mirror argument is a fresh random value
                    // shifted left by one bit.
                    for (int i = 0; i < 5; i++) {
                        spriteRenderer.drawFrame(0, this.posX, this.posY - (i * spriteRenderer.frameHeight) + 5, GameMath.nextRandom(2) << 1, 33, painter);
                    }
                    difficulty.drawFrame((frame / 2) % difficulty.frameCount, this.posX, this.posY + 9, 0, 33, painter);
                    for (int i = 0; i < objects.size(); i++) {
                        Particle particle = (Particle) objects.get(i);
                        // These particle positions are offsets from the effect's position.
                        tileRenderer.drawCell(particle.frame, this.posX + particle.x, this.posY + particle.y, mirror, 33, painter);
                    }
                }
                case 112 -> {
                    // Group of four per targetDots, with level as the cell within the group.
                    spriteRenderer.drawCell((targetDots << 2) + this.level, this.posX, this.posY, mirror, 3, painter);
                }
                case 113 -> {
                    // Walking the list backwards draws index 0 last, on top. Positions are in
                    // thousandths, particle.frame picks the row and seed / 3 the column.
                    for (int i = objects.size() - 1; i >= 0; i--) {
                        Particle particle = (Particle) objects.get(i);
                        tileRenderer.drawCell((particle.frame * tileRenderer.columns) + (particle.seed / 3) % tileRenderer.columns, particle.x / 1000, particle.y / 1000, 0, 33, painter);
                    }

                    // The sprite plays once at third speed and disappears once frame / 3 passes
                    // the last frame.
                    if (frame / 3 < spriteRenderer.frameCount) {
                        spriteRenderer.drawFrame(frame / 3, this.posX, this.posY, mirror, 33, painter);
                    }
                }
                case 115 -> {
                    // Tile frame 0 forms a fixed backdrop under the particles.
                    tileRenderer.drawFrame(0, this.posX, this.posY, 0, 33, painter);
                    for (int i = 0; i < objects.size(); i++) {
                        Particle particle = (Particle) objects.get(i);
                        spriteRenderer.drawFrame(particle.frame, particle.x, particle.y, 0, 3, painter);
                    }
                }
                case 116 -> {
                    for (int i = 0; i < objects.size(); i++) {
                        Particle particle = (Particle) objects.get(i);
                        spriteRenderer.drawFrame(particle.seed % spriteRenderer.frameCount, particle.x, particle.y, 0, 3, painter);
                    }
                }
                case 117 -> {
                    // Frame 0 shows throughout, except at frame lastFrame - 1, which draws frame
                    // 1; lastFrame itself gives lastFrame - frame = 0.
                    if (frame <= lastFrame - 2 || frame > lastFrame) {
                        spriteRenderer.drawFrame(0, this.posX, this.posY, 0, 3, painter);
                    } else {
                        spriteRenderer.drawFrame(lastFrame - frame, this.posX, this.posY, 0, 3, painter);
                    }
                }
                case 119 -> {
                    for (int i = 0; i < objects.size(); i++) {
                        Particle particle = (Particle) objects.get(i);
                        // A particle whose seed is past the end of the step table is not drawn.
                        if (particle.seed < this.frameSequence.length) {
                            spriteRenderer.drawCell(this.frameSequence[particle.seed], particle.x, particle.y, 0, 3, painter);
                        }
                    }
                }
                case 120 -> {
                    if (frame < 10) {
                        spriteRenderer.drawFrame(frame / 2, this.posX, this.posY, mirror, 3, painter);
                    }
                    for (int i = 0; i < objects.size(); i++) {
                        Particle particle = (Particle) objects.get(i);
                        // The row comes from the particle's column field and the column from its
                        // half-speed seed; particles past their first two frames move to the
                        // difficulty sheet.
                        if (particle.frame < 2) {
                            tileRenderer.drawCell((particle.column * tileRenderer.columns) + particle.seed / 2 % tileRenderer.columns, particle.x, particle.y, 0, 3, painter);
                        } else {
                            difficulty.drawCell((particle.column * difficulty.columns) + (particle.seed / 2 % difficulty.columns), particle.x, particle.y, 0, 3, painter);
                        }
                    }
                }
                case 121 -> {
                    // level becomes frame / 2, capped at the last table index; here frameSequence
                    // holds colors. Example with length 4: frames 0 and 1 give entry 0, frames 6
                    // onward give entry 3.
                    this.level = frame / 2;
                    if (this.level >= this.frameSequence.length) {
                        this.level = this.frameSequence.length - 1;
                    }
                    // After the first ten frames the full-screen fill happens on even frames only,
                    // so it flashes.
                    if (frame < 10 || frame % 2 == 0) {
                        painter.setColor(this.frameSequence[this.level]);
                        painter.fillRect(Viewport.overlay.x, Viewport.overlay.y, GameCanvas.screenWidth, GameCanvas.screenHeight);
                    }
                }
                case 122 -> {
                    // Cell index steps every frameDivisor frames without wrapping.
                    spriteRenderer.drawCell(frame / frameDivisor, this.posX, this.posY, mirror, 3, painter);
                }
                case 123 -> {
                    // Row targetDots, with the column stepping every frameDivisor frames.
                    spriteRenderer.drawCell((targetDots * spriteRenderer.columns) + (frame / frameDivisor), this.posX, this.posY, mirror, 3, painter);
                }
                case 124 -> {
                    // Step value 5 is drawn as two 30 by 21 regions from the sheet image, taken at
                    // source x 0 and 19 and placed 15 pixels left and right of the position; other
                    // values are drawn as a single cell.
                    if (this.frameSequence[frame] == 5) {
                        if (spriteRenderer.getImage() != null) {
                            painter.drawRegion(spriteRenderer.getImage(), 0, 0, 30, 21, 0, this.posX - 15, this.posY, 3);
                            painter.drawRegion(spriteRenderer.getImage(), 19, 0, 30, 21, 0, this.posX + 15, this.posY, 3);
                        }

                    } else {
                        spriteRenderer.drawCell(this.frameSequence[frame], this.posX, this.posY, 0, 3, painter);
                    }
                }
                case 125 -> {
                    int i = this.posX;
                    // During frames 0 to 2 and 11 to 13 the x position is shifted by
                    // GameMath.nextNonZeroRandom(3), which makes it shake.
                    if (frame < 3 || (frame > 10 && frame < 14)) {
                        i += GameMath.nextNonZeroRandom(3);
                    }
                    spriteRenderer.drawCell(this.frameSequence[frame], i, this.posY, 0, 33, painter);
                }
                case 126 -> {
                    // Two frames per targetDots value: the even one for modes 0 and 3 and the odd
                    // one otherwise. Example: targetDots 3 gives frame 6 or 7.
                    if (mode == 0 || mode == 3) {
                        spriteRenderer.drawFrame(targetDots << 1, this.posX / 100, this.posY / 100, mirror, 3, painter);
                    } else {
                        spriteRenderer.drawFrame((targetDots << 1) + 1, this.posX / 100, this.posY / 100, mirror, 3, painter);
                    }
                    // For level 1, (level / 2) % frameCount works out to tile frame 0.
                    if (this.level == 1) {
                        tileRenderer.drawFrame((this.level / 2) % tileRenderer.frameCount, baseX, this.baseY, mirror, 3, painter);
                    }
                    for (int ibullet = 0; ibullet < objects.size(); ibullet++) {
                        Bullet bullet = (Bullet) objects.get(ibullet);
                        // Type 0 bullets animate by their age at half speed, type 1 bullets show
                        // difficulty frame 0, and other types are not drawn.
                        if (bullet.type == 0) {
                            tileRenderer.drawFrame((bullet.age / 2) % tileRenderer.frameCount, bullet.x, bullet.y, mirror, 3, painter);
                        }
                        if (bullet.type == 1) {
                            difficulty.drawFrame(0, bullet.x, bullet.y, mirror, 3, painter);
                        }
                    }
                }
                case 127 -> {
                    int i = this.posY;
                    // The position is lifted by the per-frame offset while cachedW still has
                    // entries.
                    if (frame < this.cachedW.length) {
                        i -= this.cachedW[frame];
                    }
                    // When targetDots % 10 is above 3, the two cells of the level pair alternate
                    // every three frames; otherwise the first cell is held.
                    if (targetDots % 10 > 3) {
                        spriteRenderer.drawCell((this.level << 1) + ((frame / 3) % 2), this.posX, i, 0, 3, painter);
                    } else {
                        spriteRenderer.drawCell(this.level << 1, this.posX, i, 0, 3, painter);
                    }
                }
                case 128 -> {
                    // Even frame of the targetDots pair, with positions in hundredths.
                    spriteRenderer.drawFrame(targetDots << 1, this.posX / 100, this.posY / 100, mirror, 3, painter);
                }
                case 130 -> {
                    if (anchor != null) {
                        for (int i = 0; i < objects.size(); i++) {
                            Particle particle = (Particle) objects.get(i);
                            // Particle positions are offsets from the anchor; with no anchor
                            // nothing is drawn.
                            spriteRenderer.drawCell(particle.frame, anchor.positionX + particle.x, anchor.positionY + particle.y, 0, 33, painter);
                        }

                    }
                }
                case 131 -> {
                    if (anchor != null) {
                        // Cells start at 3 and advance every two frames, wrapped by the column
                        // count, four pixels below the anchor.
                        spriteRenderer.drawCell(3 + (frame / 2) % spriteRenderer.columns, anchor.positionX, anchor.positionY + 4, 0, 33, painter);
                    }
                }
                case 132 -> {
                    // Variant 1 picks a random column from GameMath.nextRandom(3) on each paint.
                    // Other variants count down: frame 0 gives column 3 and frame 3 gives column
                    // 0.
                    if (targetDots == 1) {
                        spriteRenderer.drawCell((targetDots * spriteRenderer.columns) + GameMath.nextRandom(3), this.posX, this.posY, 0, 3, painter);
                    } else {
                        spriteRenderer.drawCell((targetDots * spriteRenderer.columns) + (3 - frame), this.posX, this.posY, 0, 3, painter);
                    }
                }
                case 133 -> {
                    int i = 1;
                    // Frame 1 in the middle and frame 0 at both ends. Example with lastFrame 20:
                    // frames 0, 1 and 18 onward give 0.
                    if (frame < 2 || frame > lastFrame - 3) {
                        i = 0;
                    }
                    spriteRenderer.drawFrame(i, this.posX, this.posY, 0, 3, painter);
                }
                case 134 -> {
                    // Same ends as case 133; in the middle a random cell of the targetDots row is
                    // added at offset (-38, -40) with 0 as the fifth argument.
                    if (frame < 2 || frame > lastFrame - 3) {
                        spriteRenderer.drawFrame(0, this.posX, this.posY, 0, 3, painter);
                    } else {
                        spriteRenderer.drawFrame(1, this.posX, this.posY, 0, 3, painter);
                        tileRenderer.drawCell((targetDots * tileRenderer.columns) + GameMath.nextRandom(3), this.posX - 38, this.posY - 40, 0, 0, painter);
                    }
                }
                case 136 -> {
                    // Frames beyond the layer table draw nothing.
                    if (frame < this.frameLayers.length) {
                        for (int i = 0; i < this.frameLayers[frame].length; i++) {
                            spriteRenderer.drawCell(this.frameLayers[frame][i], this.posX, this.posY, 0, 3, painter);
                        }
                    }
                }
                case 137 -> {
                    for (int i = 0; i < objects.size(); i++) {
                        Particle particle = (Particle) objects.get(i);
                        // Particles animate at quarter speed.
                        spriteRenderer.drawFrame(particle.seed / 4 % spriteRenderer.frameCount, particle.x, particle.y, mirror, 33, painter);
                    }
                }
                case 138 -> {
                    for (int i = 0; i < objects.size(); i++) {
                        Particle particle = (Particle) objects.get(i);
                        // particle.frame picks a group of four cells and the seed an offset within
                        // it.
                        spriteRenderer.drawCell((particle.frame << 2) + particle.seed % spriteRenderer.frameCount, particle.x, particle.y, mirror, 3, painter);
                    }
                }
                case 139 -> {
                    // A negative step value leaves a blank frame.
                    if (this.frameSequence[frame] >= 0) {
                        spriteRenderer.drawCell(this.frameSequence[frame], this.posX, this.posY, 0, 33, painter);
                    }
                }

                case 140, 167 -> {
                    // The drawing starts at a random object and wraps around to the first one
                    int i = GameMath.nextRandom(2);
                    for (int i2 = 0; i2 < objects.size(); i2++) {
                        int i3 = i2 + i;
                        if (i3 >= objects.size()) {
                            i3 = 0;
                        }
                        Particle particle = (Particle) objects.get(i3);
                        // Frame 1 particles use the sprite sheet and the rest the tile sheet. In
                        // both branches level is random from 0 to 2 and is forced to 3 for the
                        // last frames (with lastFrame 20, frames 19 and later).
                        if (particle.frame == 1) {
                            if (frame > lastFrame - 2) {
                                this.level = 3;
                            } else {
                                this.level = GameMath.nextRandom(3);
                            }
                            // Type 167 changes level for frame 1 particles but does not draw them.
                            if (effectType == 140) {
                                spriteRenderer.drawCell(this.level, particle.x, particle.y, 0, 33, painter);
                            }
                        } else {
                            if (frame > lastFrame - 2) {
                                this.level = 3;
                            } else {
                                this.level = GameMath.nextRandom(3);
                            }
                            int i4 = 0;
                            int i5 = 0;
                            // For type 167 the tile cell is moved 10 pixels down and 10 pixels
                            // sideways, to the right for mirror 0 and to the left for mirror 2.
                            if (effectType == 167) {
                                if (mirror == 0) {
                                    i4 = 10;
                                } else if (mirror == 2) {
                                    i4 = -10;
                                }
                                i5 = 10;
                            }
                            tileRenderer.drawCell(this.level, particle.x + i4, particle.y + i5, 0, 33, painter);
                        }
                    }
                }
                case 141 -> {
                    // The step cycles through 0 to 3: steps 2 and 3 go through drawCell, steps 0
                    // and 1 through drawTile.
                    if ((frame / frameDivisor) % 4 > 1) {
                        spriteRenderer.drawCell((frame / frameDivisor) % 4, this.posX, this.posY, mirror, 33, painter);
                    } else {
                        spriteRenderer.drawTile((frame / frameDivisor) % 4, this.posX, this.posY, mirror, 33, painter);
                    }
                }
                case 142 -> {
                    if (frame < this.frameSequence.length && spriteRenderer.getImage() != null) {
                        // Step value 4 copies only the lower half of its strip. Example:
                        // frameHeight 21 gives source y 21 - 10 = 11 and height 10.
                        if (this.frameSequence[frame] == 4) {
                            painter.drawRegion(spriteRenderer.getImage(), this.frameSequence[frame] * spriteRenderer.frameWidth, spriteRenderer.frameHeight - spriteRenderer.frameHeight / 2, spriteRenderer.frameWidth, spriteRenderer.frameHeight / 2, 0, this.posX, this.posY, 33);
                        } else {
                            painter.drawRegion(spriteRenderer.getImage(), this.frameSequence[frame] * spriteRenderer.frameWidth, 0, spriteRenderer.frameWidth, spriteRenderer.frameHeight, 0, this.posX, this.posY, 33);
                        }
                    }
                }
                case 146 -> {
                    for (int i = 0; i < objects.size(); i++) {
                        Particle particle = (Particle) objects.get(i);
                        // Frames 3 to 5 chosen by seed, with positions in thousandths.
                        spriteRenderer.drawFrame(3 + particle.seed % 3, particle.x / 1000, particle.y / 1000, mirror, 3, painter);
                    }
                }

                case 147 -> {
                    paintBorder(painter);
                }
                case 148 -> {
                    // Cell 0 held still.
                    spriteRenderer.drawCell(0, this.posX, this.posY, 0, 3, painter);
                }
                case 149 -> {
                    // Same looping formula, but drawn as a cell.
                    spriteRenderer.drawCell(frame / frameDivisor % spriteRenderer.frameCount, this.posX, this.posY, mirror, 33, painter);
                }
                case 151 -> {
                    // Row targetDots, with the column wrapped by the column count.
                    spriteRenderer.drawCell((targetDots * spriteRenderer.columns) + (frame / frameDivisor % spriteRenderer.columns), this.posX, this.posY, mirror, 3, painter);
                }
                case 152 -> {
                    // The step table loops by frame modulo its length; negative entries leave a
                    // blank frame.
                    if (this.frameSequence[frame % this.frameSequence.length] >= 0) {
                        spriteRenderer.drawFrame(this.frameSequence[frame % this.frameSequence.length], this.posX, this.posY, mirror, 33, painter);
                    }
                }
                case 153 -> {
                    // level picks the sprite frame, and a random tile frame flickers four pixels
                    // above it.
                    spriteRenderer.drawFrame(this.level, this.posX, this.posY, 0, 33, painter);
                    tileRenderer.drawFrame(GameMath.nextRandom(4), this.posX, this.posY - 4, 0, 33, painter);
                    for (int i = 0; i < objects.size(); i++) {
                        Particle particle = (Particle) objects.get(i);
                        // Each particle is drawn on a given paint only when GameMath.nextRandom(2)
                        // returns 0; its cell is a random one of the four in its particle.frame
                        // group.
                        if (GameMath.nextRandom(2) == 0) {
                            difficulty.drawCell(GameMath.nextRandom(4) + (particle.frame << 2), particle.x, particle.y, mirror, 3, painter);
                        }
                    }
                }
                case 154 -> {
                    // The color steps through cellColors one entry per frame.
                    painter.setColor(this.cellColors[frame % this.cellColors.length]);
                    for (int i = 0; i < objects.size(); i++) {
                        Particle particle = (Particle) objects.get(i);
                        Particle particle2 = null;

                        // Each particle is joined to the next one and the last back to the first,
                        // so the lines form a closed outline. A single particle produces a
                        // zero-length line to itself.
                        if (i < objects.size() - 1) {
                            particle2 = (Particle) objects.get(i + 1);
                        } else {
                            particle2 = (Particle) objects.get(0);
                        }
                        painter.drawLine(particle.x, particle.y, particle2.x, particle2.y);
                    }
                }
                case 155 -> {
                    // The color is set each frame, but only cells are drawn here. Each cell is
                    // seed % 9 plus frame % frameCount.
                    painter.setColor(this.cellColors[frame % this.cellColors.length]);
                    for (int i = 0; i < objects.size(); i++) {
                        Particle particle = (Particle) objects.get(i);
                        spriteRenderer.drawCell(particle.seed % 9 + (frame % spriteRenderer.frameCount), particle.x, particle.y, 0, 3, painter);
                    }
                }
                case 156 -> {
                    // GameState2.phase selects the frame, and baseY is used as a vertical offset
                    // from posY.
                    spriteRenderer.drawFrame(GameState2.phase, this.posX, this.posY + baseY, mirror, 33, painter);
                }
                case 157 -> {
                    // Frames 0 to 9 cycle cells 0, 1, 2 every two frames. From frame 10 cells
                    // count up from 3 every two frames, so frame 14 gives cell 5.
                    if (frame >= 10) {
                        spriteRenderer.drawCell(3 + ((frame - 10) / 2), this.posX, this.posY, mirror, 33, painter);
                    } else {
                        spriteRenderer.drawCell((frame / 2) % 3, this.posX, this.posY, mirror, 33, painter);
                    }
                }
                case 158 -> {
                    if (frame < 35) {
                        // The tile stays fixed at baseX - spacing * 3 for the first 35 frames; the
                        // overlay, at baseX - spacing * 13, rises one pixel every eight frames
                        // until frame 30.
                        tileRenderer.drawFrame(0, baseX - spacing * 3, baseY + 12, mirror, 33, painter);
                    }
                    spriteRenderer.drawFrame((frame / 3) % spriteRenderer.frameCount, this.posX, this.posY + 5, mirror, 33, painter);
                    if (frame < 30) {
                        overlayRenderer.drawFrame(GameMath.nextRandom(4), baseX - spacing * 13, baseY + 6 - frame / 8, mirror, 3, painter);
                    }
                    // Particles flicker as in case 153.
                    for (int i = 0; i < objects.size(); i++) {
                        Particle particle = (Particle) objects.get(i);
                        if (GameMath.nextRandom(2) == 0) {
                            difficulty.drawCell(GameMath.nextRandom(4) + (particle.frame << 2), particle.x, particle.y, mirror, 3, painter);
                        }
                    }
                }
                case 160 -> {
                    for (int i = 0; i < objects.size(); i++) {
                        Particle particle = (Particle) objects.get(i);
                        // Hidden particles are skipped, and each particle's layer is passed as the
                        // mirror argument.
                        if (!particle.hidden) {
                            spriteRenderer.drawCell((targetDots * spriteRenderer.columns) + particle.frame, particle.x, particle.y, particle.layer, 3, painter);
                        }
                    }
                }
                case 161 -> {
                    // First the level cell shows for 20 - counter frames, then row animFrame of
                    // frameLayers plays for sequenceLength frames from its start. Example with
                    // counter 5 and sequenceLength 4: frames 0 to 14 show the level cell, frames
                    // 15 to 18 show layers 0 to 3, and then nothing.
                    if (frame < 20 - counter) {
                        spriteRenderer.drawCell((targetDots * spriteRenderer.columns) + this.level, this.posX, this.posY, 0, 3, painter);
                    } else if (frame < 20 + this.sequenceLength - counter) {
                        tileRenderer.drawCell((targetDots * tileRenderer.columns) + this.frameLayers[animFrame][frame - (20 - counter)], this.posX, this.posY, 0, 3, painter);
                    }
                    // Particles are drawn in every frame, with positions in hundredths.
                    for (int i = 0; i < objects.size(); i++) {
                        Particle particle = (Particle) objects.get(i);
                        spriteRenderer.drawCell((targetDots * spriteRenderer.columns) + particle.frame, particle.x / 100, particle.y / 100, 0, 3, painter);
                    }
                }
                case 162 -> {
                    // The sprite shows only between frames 116 and 164.
                    if (frame > 115 && frame < 165) {
                        spriteRenderer.drawFrame((frame / 3) % spriteRenderer.columns, this.posX / 100, this.posY / 100, mirror, 3, painter);
                    }
                    // The tile region grows 15 pixels in height per frame, from 30 at frame 20 to
                    // 90 at frame 24, and is held at 90 from frame 25.
                    if (frame >= 20 && frame < 25) {
                        if (tileRenderer.getImage() != null) {
                            painter.drawRegion(tileRenderer.getImage(), 0, 0, tileRenderer.frameWidth, 30 + ((frame - 20) * 15), 0, baseX, baseY, 33);
                        }
                    } else if (frame >= 25) {
                        painter.drawRegion(tileRenderer.getImage(), 0, 0, tileRenderer.frameWidth, 90, 0, baseX, baseY, 33);
                    }
                    difficulty.drawFrame((frame / 3) % difficulty.columns, baseX, baseY + 5, mirror, 33, painter);
                    // Until frame 60 the overlay jitters sideways by
                    // GameMath.nextNonZeroRandom(2).
                    if (frame < 60) {
                        overlayRenderer.drawFrame(0, this.posX + GameMath.nextNonZeroRandom(2), this.posY, mirror, 3, painter);
                    }
                }
                case 163 -> {
                    // Cycles by column count rather than frameCount, six pixels above the origin
                    // point.
                    spriteRenderer.drawFrame((frame / 3) % spriteRenderer.columns, baseX, baseY - 6, mirror, 33, painter);
                }
                case 165 -> {
                    // Drawn at the owner's vertical middle, its y minus half its height, with
                    // iconFrame as a fixed frame.
                    spriteRenderer.drawFrame(iconFrame, owner.positionX, owner.positionY - owner.height / 2, 0, 3, painter);
                }

                case 168 -> {
                    // Same recipe as case 120.
                    if (frame < 10) {
                        spriteRenderer.drawFrame(frame / 2, this.posX, this.posY, mirror, 3, painter);
                    }
                    for (int i = 0; i < objects.size(); i++) {
                        Particle particle = (Particle) objects.get(i);
                        if (particle.frame < 2) {
                            tileRenderer.drawCell((particle.column * tileRenderer.columns) + particle.seed / 2 % tileRenderer.columns, particle.x, particle.y, 0, 3, painter);
                        } else {
                            difficulty.drawCell((particle.column * difficulty.columns) + (particle.seed / 2 % difficulty.columns), particle.x, particle.y, 0, 3, painter);
                        }
                    }
                }
                case 169 -> {
                    // A ten-frame half-speed opening, after which nothing is drawn.
                    if (frame < 10) {
                        spriteRenderer.drawFrame(frame / 2, this.posX, this.posY, mirror, 3, painter);
                    }
                }

                case 172 -> {
                    // Cell steps every three frames without wrapping.
                    spriteRenderer.drawCell(frame / 3, this.posX, this.posY, 0, 33, painter);
                }
                case 173 -> {
                    // Frame steps every two frames without wrapping.
                    spriteRenderer.drawFrame(frame / 2, this.posX, this.posY, mirror, 3, painter);
                }
                case 174 -> {
                    // Follows the owner's position rather than the effect's own.
                    spriteRenderer.drawFrame((frame / 2) % spriteRenderer.frameCount, owner.positionX, owner.positionY, 0, 33, painter);
                }
                case 175 -> {
                    // The overlay sits 83 pixels below the position and the difficulty image at
                    // the position, each with a random mirror value on every paint; the tile and
                    // sprite then repeat case 40's blinking pair.
                    overlayRenderer.drawFrame((frame / 2) % overlayRenderer.frameCount, this.posX, this.posY + 73 + 10, GameMath.nextRandom(2) << 1, 33, painter);

                    difficulty.drawFrame(0, this.posX, this.posY, GameMath.nextRandom(2) << 1, 17, painter);

                    if (frame % 2 == 0) {
                        tileRenderer.drawFrame(0, this.posX, this.posY + 12, mirror, 3, painter);
                    }
                    spriteRenderer.drawFrame(3, this.posX, this.posY, mirror, 3, painter);
                }
                case 176 -> {
                    // frame is used directly as the frame index.
                    spriteRenderer.drawFrame(frame, this.posX, this.posY, mirror, 3, painter);
                }
            }
        } catch (Exception e) {
            new StringBuffer("loi End typeeff=").append(effectType).toString();
            // Any exception thrown while drawing ends this paint early: a list element of the
            // wrong class, an index past a table, or a zero divisor. Its stack trace is printed
            // and paint returns normally.
            e.printStackTrace();
        }
    }

    /**
     * Draws particles with cells counted from 6 on. For level 1 a random tile cell goes under each
     * particle, and only when tileRenderer and its image exist.
     */
    private void paintBorder(Painter painter) {
        if (level == 1) {
            for (int i = 0; i < objects.size(); i++) {
                Particle particle = (Particle) objects.get(i);
                if (tileRenderer != null && tileRenderer.image != null) {
                    tileRenderer.drawCell(GameMath.nextRandom(tileRenderer.columns), particle.x, particle.y, 0, 3, painter);
                }
                spriteRenderer.drawCell(6 + particle.frame, particle.x, particle.y, 0, 3, painter);
            }
        } else {
            for (int i = 0; i < objects.size(); i++) {
                Particle particle = (Particle) objects.get(i);
                spriteRenderer.drawCell(6 + particle.frame, particle.x, particle.y, 0, 3, painter);
            }
        }
        // Until lastFrame the main cell is 6 plus stepOffsets[frame], so stepOffsets needs an
        // entry for each frame below lastFrame.
        if (frame < lastFrame) {
            spriteRenderer.drawCell(6 + stepOffsets[frame], this.posX, posY, mirror, 3, painter);
        }
    }

    /**
     * Picks one of three cells in the group of the current level: 1 for the first two frames, 0 in
     * the middle, and rising back to 2 at the end.
     */
    private void paintAura(Painter painter) {

        int i = 0;
        if (frame < 2) {
            i = 1;
        } else if (frame > lastFrame - 4) {
            // Example with lastFrame 10: frames 7 and 8 give 2 - 1 = 1, and frame 9 onward gives
            // 2; frames 2 to 6 keep 0.
            i = 2 - (lastFrame - frame) / 2;
        }

        // level * 3 is the start of the group. Example: level 2 with index 1 draws cell 7.
        spriteRenderer.drawCell(level * 3 + i, this.posX, posY, mirror, 3, painter);
    }

    // Draws the effect shifted by the given offset.
    public final void paintAt(Painter painter, int i, int i2) {
        // The offset (i, i2) is added to every drawn position. Types outside these cases draw
        // nothing here.
        switch (effectType) {
            case 95 -> {
                for (int i3 = 0; i3 < objects.size(); i3++) {
                    Particle particle = (Particle) objects.get(i3);
                    // Each particle is a bar one pixel wide whose height is its layer value,
                    // starting at its offset position.
                    painter.setColor(-1767416);
                    painter.fillRect(particle.x + i, particle.y + i2, 1, particle.layer);
                }
            }
            case 100 -> {
                // The looping formula from paint's first group, shifted by the offset.
                spriteRenderer.drawFrame((frame / frameDivisor) % spriteRenderer.frameCount, this.posX + i, posY + i2, mirror, 3, painter);
            }
            case 144, 145 -> {
                for (int i3 = 0; i3 < objects.size(); i3++) {
                    Streak lightning = (Streak) objects.get(i3);
                    if (lightning != null) {
                        int i4 = 0;
                        // Same streak drawing as paint's case 30, with both endpoints shifted by
                        // the offset and consecutive pairs sharing a color.
                        if (i3 / 2 < cellColors.length) {
                            i4 = cellColors[i3 / 2];
                        }
                        painter.setColor(i4);
                        painter.drawLine(i + (lightning.x / 1000), i2 + (lightning.y / 1000), i + (lightning.x2 / 1000), i2 + (lightning.y2 / 1000));
                        if (lightning.doubled) {
                            painter.drawLine(i + (lightning.x / 1000) + 1, i2 + (lightning.y / 1000), i + (lightning.x2 / 1000) + 1, i2 + (lightning.y2 / 1000));
                        }
                    }
                }
            }
        }
    }
}
