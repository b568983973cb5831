package game10;

/**
 * A boss actor whose drawing changes with its numeric state. Each state shows its own mix of the
 * body sprite, projectiles, effects and children, using the sprite sheets inherited from Actor3.
 */
public final class BossStage extends Actor3
{
    /**
     * Per-frame attack data, indexed by frame / 2 in state 168. Columns 1 and 2 hold the x and y
     * offsets, so it needs at least six rows for frames 0 to 11.
     */
    private int[][] attackFrames;
    /**
     * Offset pairs {x, y}. States 5 and 120 add them to the actor position, and state 5 scales the
     * x value by cellSize.
     */
    private int[][] offsets2;
    /**
     * Offset rows. States 224 and 301 read {x, y} pairs indexed by (frame - 2) / 2. States 245,
     * 249, 251 and 252 read {cell, x, y} triples.
     */
    private int[][] offsets3;
    /**
     * Frame count for which states 23, 57, 64, 66, 206 and 207 keep drawing their lead sprite.
     */
    private int lastDelay;
    private SpriteSheet[] sprites;
    private Actor2 target;
    /**
     * Active projectiles. Each state draws every entry as either a Particle or a Bullet, so the
     * list must only hold the type that the current state casts to.
     */
    private ObjectList projectiles;
    /**
     * Secondary effect list. Like projectiles, its element type depends on the state: Particle in
     * most states, Bullet in 106, 281 and 301.
     */
    private ObjectList effects;
    /**
     * Child bullets, drawn only by states 10006, 10007, 10011 and 10024.
     */
    private ObjectList children;
    private short[] offsets;
    private int anchorX;
    private int anchorY;
    /**
     * Angles stored alongside the other attack data. Nothing in this drawing code reads them.
     */
    private int[] angles;
    /**
     * Extra body positions for state 303, which draws the form sprite three times: at the actor,
     * at leftHand using index as the form, and at pendingShot using burst as the form.
     */
    private Bullet leftHand;
    private Bullet pendingShot;
    private int index;
    private int burst;

    // Draws the effects that belong to the current state.
    public final void drawState(Painter painter)
    {
        // The whole switch sits in a catch-all, so any failure while drawing silently skips the
        // rest of this frame's effects instead of stopping the render loop. Such failures include
        // a bad cast, an array index past a table's end, or a null drawer or target. Because of
        // this, a state that draws part of its effects and then throws shows only that part.
        try
        {
            // Many states share one branch with another state number. Inside a shared branch,
            // checks on super.state pick out the variations, so adding a case label to a group
            // also changes what those checks see.
            switch (super.state)
            {
                // State -1 draws only projectiles. The animation advances one cell every two ticks
                // and wraps on the tile drawer's frame count.
                case -1:
                    for (int i = 0; i < projectiles.size(); i++)
                    {
                        Particle particle = (Particle) projectiles.get(i);
                        tileDrawer.draw(particle.tick / 2 % tileDrawer.frameCount, particle.x, particle.y, 0, 3, painter);
                    }
                    return;
                // These states show only the looping body animation. frameDivisor slows it down,
                // for example frame 7 with a divisor of 2 and 3 frames gives cell 3 % 3 = 0.
                case 0:
                case 36:
                case 61:
                case 71:
                case 76:
                case 81:
                case 143:
                case 145:
                case 146:
                case 148:
                    spriteDrawer.draw(frame / frameDivisor % spriteDrawer.frameCount, super.x, super.y, this.flip, 3, painter);
                    return;
                // Body animation plus particles. The particles advance one cell per tick and use
                // the actor's flip, unlike state -1.
                case 1:
                case 37:
                    spriteDrawer.draw(frame / frameDivisor % spriteDrawer.frameCount, super.x, super.y, this.flip, 3, painter);
                    for (int i = 0; i < projectiles.size(); i++)
                    {
                        Particle particle = (Particle) projectiles.get(i);
                        tileDrawer.draw(particle.tick % tileDrawer.frameCount, particle.x, particle.y, this.flip, 3, painter);
                    }
                    return;
                // The particle kind selects the cell directly, so kind must be a valid cell index
                // of spriteDrawer.
                case 2:
                    for (int i = 0; i < projectiles.size(); i++)
                    {
                        Particle particle = (Particle) projectiles.get(i);
                        spriteDrawer.drawCell(particle.kind, particle.x, particle.y, 0, 33, painter);
                    }
                    return;
                // Particle coordinates in this group are fixed-point, stored at 1000 times the
                // pixel value, hence the divisions by 1000 below.
                case 3:
                case 229:
                case 262:
                case 263:
                case 264:
                    for (int i = 0; i < projectiles.size(); i++)
                    {
                        Particle particle;
                        // Kind 0 uses tileDrawer and any other kind uses spriteDrawer. Both run
                        // the same looping/closing split.
                        if ((particle = (Particle) projectiles.get(i)).kind == 0)
                        {
                            int offset = 0;
                            int frameIndex;
                            // While more than three ticks remain, the particle loops over its
                            // first cells. In the last three ticks it plays the final cells of the
                            // row. For example, with 6 columns, a duration of 20 and a tick of 18,
                            // the cell is 6 - 2 = 4. It reaches columns - 1 on the final tick.
                            if (particle.tick < particle.duration - 3)
                            {
                                frameIndex = particle.tick % 2;
                            }
                            else
                            {
                                frameIndex = tileDrawer.columns - (particle.duration - particle.tick);
                            }
                            tileDrawer.drawPlain(frameIndex, particle.x / 1000, particle.y / 1000, 0, 3, painter);
                        }
                        else
                        {
                            int offset = 0;
                            int frameIndex;
                            if (particle.tick < particle.duration - 3)
                            {
                                // facing offsets the three-cell loop, so neighbouring particles
                                // are not in step.
                                frameIndex = (particle.tick + particle.facing) % 3;
                            }
                            else
                            {
                                frameIndex = spriteDrawer.columns - (particle.duration - particle.tick);
                            }
                            spriteDrawer.drawPlain(frameIndex, particle.x / 1000, particle.y / 1000, 0, 3, painter);
                        }
                    }
                    // Effects of kind 0 and kind 1 are drawn. Any other kind is skipped.
                    for (int i = 0; i < effects.size(); i++)
                    {
                        Particle particle;
                        if ((particle = (Particle) effects.get(i)).kind == 0)
                        {
                            tileDrawer.drawPlain(particle.tick % tileDrawer.columns, particle.x, particle.y, 0, 3, painter);
                        }
                        else if (particle.kind == 1)
                        {
                            frameDrawer.drawPlain(particle.tick / 2 % 3, particle.x, particle.y, 0, 33, painter);
                        }
                    }
                    // The frame windows overlap. During frames 13 to 23 only the shadow overlay
                    // shows. During frames 8 to 12 and 24 to 28 the sprite overlay shows instead,
                    // because the first window returns early.
                    if (frame >= 13 && frame <= 23)
                    {
                        shadowDrawer.drawPlain(frame / 2 % 3, super.x, super.y + 8, 0, 33, painter);
                        return;
                    }
                    if (frame >= 8 && frame <= 28)
                    {
                        spriteDrawer.drawPlain(frame % 5, super.x, super.y + 3, 0, 33, painter);
                        return;
                    }
                    break;
                case 4:
                case 230:
                    // The bounds check keeps frames past the end of frameMap from indexing it. The
                    // effects below still draw on those frames.
                    if (frame >= 0 && frame < frameMap.length)
                    {
                        frameDrawer.draw(frameMap[frame], super.x, super.y + 4, 0, 33, painter);
                    }
                    for (int i = 0; i < effects.size(); i++)
                    {
                        Particle particle = (Particle) effects.get(i);
                        shadowDrawer.draw(particle.tick / 2 % shadowDrawer.frameCount, particle.x, particle.y, 0, 3, painter);
                    }
                    for (int i = 0; i < projectiles.size(); i++)
                    {
                        Particle particle;
                        // The facing field works here as a start delay: a particle stays hidden
                        // until its tick reaches it.
                        if ((particle = (Particle) projectiles.get(i)).tick >= particle.facing)
                        {
                            if (particle.kind == 0)
                            {
                                spriteDrawer.draw(0, particle.x, particle.y, 0, 3, painter);
                            }
                            else if (particle.kind == 1 && spriteDrawer.getImage() != null)
                            {
                                painter.drawRegion(spriteDrawer.getImage(), 0, 0, spriteDrawer.frameWidth, spriteDrawer.frameHeight - particle.palette, 0, particle.x, particle.y, 33);
                            }
                        }
                    }
                    return;
                case 5:
                case 231:
                    for (int i = 0; i < effects.size(); i++)
                    {
                        Particle particle = (Particle) effects.get(i);
                        shadowDrawer.draw(particle.tick / 2 % shadowDrawer.frameCount, particle.x, particle.y, 0, 3, painter);
                    }
                    // Three consecutive windows show a staged attack: cell 0 for frames 10 to 15,
                    // cell 1 for frames 16 and 17, then tile cells 0 to 2 over frames 18 to 26 at
                    // three frames per cell. For example, frame 24 gives (24 - 18) / 3 = 2.
                    if (frame >= 10 && frame <= 15)
                    {
                        spriteDrawer.draw(0, super.x + offsets2[0][0] * cellSize, super.y + offsets2[0][1], this.flip, 3, painter);
                    }
                    if (frame > 15 && frame <= 17)
                    {
                        spriteDrawer.draw(1, super.x + offsets2[1][0] * cellSize, super.y + offsets2[1][1], this.flip, 3, painter);
                    }
                    if (frame > 17 && frame <= 26)
                    {
                        tileDrawer.draw((frame - 18) / 3, super.x + offsets2[2][0] * cellSize, super.y + offsets2[2][1], this.flip, 3, painter);
                        return;
                    }
                    break;
                case 6:
                case 232:
                    if (frame >= 20 && frame <= 24)
                    {
                        spriteDrawer.draw((frame - 30) / 2, super.x, super.y, this.flip, 3, painter);
                    }
                    for (int i = 0; i < effects.size(); i++)
                    {
                        Particle particle;
                        // Kind 1 effects use shadow cells 3 to 5. Any other kind loops over the
                        // frame drawer.
                        if ((particle = (Particle) effects.get(i)).kind == 1)
                        {
                            shadowDrawer.draw(3 + particle.tick % 3, particle.x, particle.y, 0, 3, painter);
                        }
                        else
                        {
                            frameDrawer.draw(particle.tick % frameDrawer.frameCount, particle.x, particle.y, 0, 3, painter);
                        }
                    }
                    for (int i = 0; i < projectiles.size(); i++)
                    {
                        Bullet bullet = (Bullet) projectiles.get(i);
                        // phase / 2 advances the bullet's cell at half the phase rate.
                        tileDrawer.draw(bullet.phase / 2, bullet.x, bullet.y, this.flip, 3, painter);
                    }
                    return;
                case 7:
                case 141:
                    for (int i = 0; i < projectiles.size(); i++)
                    {
                        Bullet bullet = (Bullet) projectiles.get(i);
                        drawFormSprite(painter, spriteDrawer, bullet.phase, bullet.x, bullet.y);
                    }
                    return;
                case 9:
                case 53:
                case 163:
                    // The first three frames show the body wind-up by frame number. After that,
                    // only the projectiles are drawn.
                    if (frame < 3)
                    {
                        spriteDrawer.draw(frame, super.x, super.y, this.flip, 3, painter);
                        return;
                    }
                    for (int i = 0; i < projectiles.size(); i++)
                    {
                        Bullet bullet = (Bullet) projectiles.get(i);
                        // variant selects the row of tileDrawer, and age loops over its columns.
                        // For example, with variant 1, 4 columns and an age of 6, the cell is 4 +
                        // 2 = 6.
                        tileDrawer.drawCell(variant * tileDrawer.columns + bullet.age % tileDrawer.columns, bullet.x, bullet.y, 0, 3, painter);
                        // States 53 and 163 add a random flicker cell on each bullet, while state
                        // 9 does not.
                        if (super.state != 9)
                        {
                            frameDrawer.draw(GameMath.nextRandom(frameDrawer.frameCount), bullet.x, bullet.y, 0, 3, painter);
                        }
                    }
                    return;
                case 10:
                case 234:
                    // The target-bound overlays are drawn at gameState's position only while the
                    // target check passes. The effects and projectiles below are drawn either way.
                    if (!checkTargetsInactive(1))
                    {
                        if (frame >= 7)
                        {
                            spriteDrawer.draw((frame - 7) / 2, gameState.posX, gameState.posY, this.flip, 33, painter);
                        }
                        if (frame >= 7 && frame <= 16)
                        {
                            tileDrawer.draw((frame - 11) / 2 % tileDrawer.frameCount, gameState.posX, gameState.posY - gameState.gap + 5, this.flip, 33, painter);
                        }
                        if (frame >= 24 && frame <= 29)
                        {
                            tileDrawer.draw((2 - (frame - 34)) / 2 % tileDrawer.frameCount, gameState.posX, gameState.posY - gameState.gap + 5, this.flip, 33, painter);
                        }
                    }
                    for (int i = 0; i < effects.size(); i++)
                    {
                        Particle particle;
                        if ((particle = (Particle) effects.get(i)).kind == 1)
                        {
                            iconDrawer.draw(3 + particle.tick % 3, particle.x, particle.y, 0, 3, painter);
                        }
                        else
                        {
                            shadowDrawer.draw(particle.tick % shadowDrawer.frameCount, particle.x, particle.y, 0, 3, painter);
                        }
                    }
                    for (int i = 0; i < projectiles.size(); i++)
                    {
                        Bullet bullet = (Bullet) projectiles.get(i);
                        frameDrawer.draw(bullet.age / 2 % frameDrawer.frameCount, bullet.x, bullet.y, this.flip, 3, painter);
                    }
                    return;
                case 11:
                    if (frame > 3 && frame < 12)
                    {
                        // baseX and baseY anchor the effect away from the actor. A random shadow
                        // cell adds flicker on each frame of the window from 4 to 11.
                        frameDrawer.drawCell(variant * frameDrawer.columns + frame % frameDrawer.columns, baseX, baseY, this.flip, 3, painter);
                        shadowDrawer.draw(GameMath.nextRandom(shadowDrawer.frameCount), baseX, baseY, this.flip, 3, painter);
                        tileDrawer.draw(frame % tileDrawer.frameCount, super.x, super.y, 0, 33, painter);
                    }
                    for (int i = 0; i < projectiles.size(); i++)
                    {
                        Bullet bullet = (Bullet) projectiles.get(i);
                        spriteDrawer.draw(bullet.age % spriteDrawer.frameCount, bullet.x, bullet.y, 0, 33, painter);
                    }
                    return;
                case 12:
                case 49:
                case 50:
                case 188:
                case 220:
                case 293:
                    drawEffect12(painter);
                    return;
                case 13:
                case 258:
                    if (!checkTargetsInactive(1))
                    {
                        if (frame >= 7 && frame <= 12)
                        {
                            spriteDrawer.draw((frame - 7) / 2, gameState.posX, gameState.posY, this.flip, 33, painter);
                        }
                        if (frame >= 9 && frame <= 11)
                        {
                            tileDrawer.draw((frame - 9) % tileDrawer.frameCount, gameState.posX, gameState.posY - gameState.gap + 5, this.flip, 33, painter);
                        }
                        if (frame >= 18 && frame <= 20)
                        {
                            tileDrawer.draw((2 - (frame - 18)) % tileDrawer.frameCount, gameState.posX, gameState.posY - gameState.gap + 5, this.flip, 33, painter);
                        }
                    }
                    for (int i = 0; i < projectiles.size(); i++)
                    {
                        Bullet bullet = (Bullet) projectiles.get(i);
                        // State 13 draws a whole frame cell. State 258 crops the cell to a fixed
                        // height of 62 pixels.
                        if (super.state == 13)
                        {
                            frameDrawer.draw(0, bullet.x, bullet.y, this.flip, 3, painter);
                        }
                        else if (frameDrawer.getImage() != null)
                        {
                            painter.drawRegion(frameDrawer.getImage(), 0, 0, frameDrawer.frameWidth, 62, 0, bullet.x, bullet.y, 33);
                        }
                    }
                    for (int i = 0; i < effects.size(); i++)
                    {
                        Particle particle = (Particle) effects.get(i);
                        shadowDrawer.draw(particle.tick % shadowDrawer.frameCount, particle.x, particle.y, 0, 3, painter);
                    }
                    return;
                case 16:
                case 51:
                    // Drawn only until frameLimit is reached. The spriteDrawer null check makes
                    // the second layer optional for this group.
                    if (frame < frameLimit)
                    {
                        tileDrawer.drawCell(variant * tileDrawer.columns + frame % tileDrawer.columns, super.x, super.y, this.flip, 3, painter);
                        if (spriteDrawer != null)
                        {
                            spriteDrawer.drawCell(variant * spriteDrawer.columns + GameMath.nextRandom(spriteDrawer.columns), super.x, super.y, this.flip, 3, painter);
                            return;
                        }
                    }
                    break;
                case 18:
                    for (int i = 0; i < effects.size(); i++)
                    {
                        Particle particle = (Particle) effects.get(i);
                        tileDrawer.draw(particle.tick / 2 % tileDrawer.frameCount, particle.x, particle.y, this.flip, 3, painter);
                    }
                    for (int i = 0; i < projectiles.size(); i++)
                    {
                        Bullet bullet = (Bullet) projectiles.get(i);
                        // This state uses the actor's form as the transform, not its flip.
                        spriteDrawer.draw(0, bullet.x, bullet.y, this.form, 3, painter);
                    }
                    return;
                case 19:
                    // Shown at the target for frames 1 to 12, with a new cell every two frames.
                    if (!checkTargetsInactive(1) && frame >= 1 && frame <= 12)
                    {
                        spriteDrawer.draw(frame / 2 % spriteDrawer.frameCount, gameState.posX, gameState.posY, 0, 33, painter);
                        return;
                    }
                    break;
                case 20:
                    if (frame >= 17 && frame <= 24)
                    {
                        spriteDrawer.draw((frame - 17) / 2, super.x, super.y, this.flip, 33, painter);
                        return;
                    }
                    break;
                case 22:
                case 98:
                    if (!checkTargetsInactive(1))
                    {
                        // A short opening burst at the target during frames 0 to 4, then a second
                        // overlay during frames 10 to 14.
                        if (frame < 5)
                        {
                            tileDrawer.draw(frame % tileDrawer.frameCount, gameState.posX, gameState.posY - gameState.gap, 0, 33, painter);
                        }
                        if (frame >= 10 && frame <= 14)
                        {
                            spriteDrawer.draw(frame % spriteDrawer.frameCount, gameState.posX, gameState.posY - gameState.gap, 0, 33, painter);
                            return;
                        }
                    }
                    break;
                case 23:
                    if (frame < lastDelay)
                    {
                        spriteDrawer.draw(3, super.x, super.y, 0, 3, painter);
                        return;
                    }
                    break;
                case 25:
                case 235:
                    drawEffect25(painter);
                    return;
                case 26:
                case 236:
                    drawEffect26(painter);
                    return;
                case 27:
                    // Alternates between the two sheets every two frames: a frame value of 0 or 1
                    // modulo 4 uses spriteDrawer, and 2 or 3 uses tileDrawer.
                    if (frame % 4 < 2)
                    {
                        drawFormSprite(painter, spriteDrawer, this.form, super.x, super.y);
                        return;
                    }
                    drawFormSprite(painter, tileDrawer, this.form, super.x, super.y);
                    return;
                case 28:
                    spriteDrawer.draw(frame / 2 % spriteDrawer.frameCount, super.x, super.y, 0, 3, painter);
                    return;
                case 29:
                    spriteDrawer.draw(frame % spriteDrawer.frameCount, gameState.posX, gameState.posY + 5, this.flip, 33, painter);
                    return;
                case 30:
                    // The body shows during the first three frames. After that, only the tile at
                    // the stored anchor point is drawn.
                    if (frame < 3)
                    {
                        spriteDrawer.draw(frame / frameDivisor % spriteDrawer.frameCount, super.x, super.y, this.flip, 3, painter);
                        return;
                    }
                    tileDrawer.draw(0, anchorX, anchorY, this.flip, 3, painter);
                    return;
                case 31:
                case 55:
                case 56:
                case 191:
                case 223:
                case 313:
                    // Same shape as states 16 and 51, but the optional second layer comes from
                    // frameDrawer, and projectiles are drawn as well.
                    if (frame < frameLimit)
                    {
                        tileDrawer.drawCell(variant * tileDrawer.columns + frame % tileDrawer.columns, super.x, super.y, this.flip, 3, painter);
                        if (frameDrawer != null)
                        {
                            frameDrawer.draw(frame % tileDrawer.frameCount, super.x, super.y, this.flip, 3, painter);
                        }
                    }
                    for (int i = 0; i < projectiles.size(); i++)
                    {
                        Bullet bullet = (Bullet) projectiles.get(i);
                        spriteDrawer.draw(bullet.age % spriteDrawer.frameCount, bullet.x, bullet.y, this.flip, 3, painter);
                        if (frameDrawer != null)
                        {
                            frameDrawer.draw(bullet.age % frameDrawer.frameCount, bullet.x, bullet.y, this.flip, 3, painter);
                        }
                    }
                    return;
                case 32:
                    for (int i = 0; i < projectiles.size(); i++)
                    {
                        Particle particle;
                        // Kind 0 draws a still cell. Any other kind animates on the tile drawer.
                        if ((particle = (Particle) projectiles.get(i)).kind == 0)
                        {
                            spriteDrawer.draw(0, particle.x, particle.y, this.flip, 33, painter);
                        }
                        else
                        {
                            tileDrawer.draw(particle.tick / 2 % tileDrawer.frameCount, particle.x, particle.y, this.flip, 33, painter);
                        }
                    }
                    return;
                case 34:
                    // Frame 0 draws at the actor, half the gameState height lower. Frame 1 draws
                    // at the gameState position. Both need gameState to be present.
                    if (frame <= 1 && gameState != null)
                    {
                        if (frame == 0)
                        {
                            tileDrawer.draw(frame, super.x, super.y + gameState.height / 2, this.flip, 33, painter);
                        }
                        else
                        {
                            tileDrawer.draw(frame, gameState.posX, gameState.posY, this.flip, 33, painter);
                        }
                    }
                    if (frame >= 7 && gameState != null)
                    {
                        // The sprite sits 16 pixels to the side of the gameState position: to the
                        // left when flip is 0 and to the right otherwise.
                        int offsetX = 16;
                        if (this.flip == 0)
                        {
                            offsetX = -16;
                        }
                        spriteDrawer.draw(2, gameState.posX + offsetX, gameState.posY - gameState.height / 2 + 2, this.flip, 3, painter);
                        return;
                    }
                    break;
                case 35:
                    if (frame == 0 && gameState != null)
                    {
                        tileDrawer.draw(0, super.x, super.y + gameState.height / 2, this.flip, 33, painter);
                    }
                    if (frame >= 5 && gameState != null)
                    {
                        int offsetX = 16;
                        if (this.flip == 0)
                        {
                            offsetX = -16;
                        }
                        spriteDrawer.draw(2, gameState.posX + offsetX, gameState.posY - gameState.height / 2 + 2, this.flip, 3, painter);
                    }
                    for (int i = 0; i < projectiles.size(); i++)
                    {
                        Particle particle = (Particle) projectiles.get(i);
                        tileDrawer.draw(particle.tick / 2, particle.x, particle.y, this.flip, 33, painter);
                    }
                    return;
                case 39:
                    for (int i = 0; i < projectiles.size(); i++)
                    {
                        Bullet bullet = (Bullet) projectiles.get(i);
                        spriteDrawer.draw(2, bullet.x, bullet.y, this.flip, 33, painter);
                    }
                    return;
                case 40:
                    // A beam made of three stacked rectangles, 6, 4 and 2 pixels high and centred
                    // on super.y. Each one is drawn over the previous one in a new colour. With
                    // flip 0 the beam runs from the actor to anchorX.
                    if (this.flip == 0)
                    {
                        painter.setColor(-820712);
                        painter.fillRect(super.x, super.y - 3, anchorX - super.x, 6);
                        painter.setColor(-791797);
                        painter.fillRect(super.x, super.y - 2, anchorX - super.x, 4);
                        painter.setColor(-1);
                        painter.fillRect(super.x, super.y - 1, anchorX - super.x, 2);
                        return;
                    }
                    painter.setColor(-820712);
                    painter.fillRect(anchorX, super.y - 3, super.x, 6);
                    painter.setColor(-791797);
                    painter.fillRect(anchorX, super.y - 2, super.x, 4);
                    painter.setColor(-1);
                    painter.fillRect(anchorX, super.y - 1, super.x, 2);
                    return;
                case 45:
                    for (int i = 0; i < projectiles.size(); i++)
                    {
                        Bullet bullet = (Bullet) projectiles.get(i);
                        spriteDrawer.draw(1, bullet.x, bullet.y, bullet.dir, 3, painter);
                    }
                    return;
                case 52:
                case 189:
                case 221:
                case 311:
                    if (frame < frameLimit)
                    {
                        tileDrawer.drawCell(variant * tileDrawer.columns + frame % tileDrawer.columns, super.x, super.y, this.flip, 3, painter);
                        // A random cell from 12 onwards. States 221 and 311 move it down by 4 half
                        // the time, which mixes in cells from the previous row.
                        int cell = 12 + GameMath.nextRandom(spriteDrawer.columns);
                        if ((super.state == 221 || super.state == 311) && GameMath.nextRandom(2) == 0)
                        {
                            cell -= 4;
                        }
                        spriteDrawer.drawCell(cell, super.x, super.y, this.flip, 3, painter);
                    }
                    for (int i = 0; i < projectiles.size(); i++)
                    {
                        Particle particle = (Particle) projectiles.get(i);
                        // Each kind steps four cells back from cell 12, and tick then moves along
                        // within that block. For example, kind 1 at tick 2 gives cell 12 - 4 + 2 =
                        // 10.
                        spriteDrawer.drawCell(12 - (particle.kind << 2) + particle.tick, particle.x, particle.y, this.flip, 3, painter);
                    }
                    return;
                case 54:
                    for (int i = 0; i < projectiles.size(); i++)
                    {
                        Bullet bullet;
                        // Phase 0 bullets draw as still cells. Later phases use a three-cell loop
                        // that advances every two ticks.
                        if ((bullet = (Bullet) projectiles.get(i)).phase == 0)
                        {
                            spriteDrawer.draw(0, bullet.x, bullet.y, bullet.dir, 3, painter);
                        }
                        else
                        {
                            frameDrawer.draw(bullet.age / 2 % 3, bullet.x, bullet.y, bullet.dir, 3, painter);
                        }
                    }
                    for (int i = 0; i < effects.size(); i++)
                    {
                        Particle particle;
                        // Effects follow their owner's live position and disappear once the owner
                        // is dead or gone. palette is passed as the transform.
                        if ((particle = (Particle) effects.get(i)).owner != null && !particle.owner.isDead())
                        {
                            if (particle.kind == 0)
                            {
                                spriteDrawer.draw(2, particle.owner.posX, particle.owner.posY - particle.owner.height / 2, particle.palette, 3, painter);
                            }
                            else if (particle.kind == 1)
                            {
                                tileDrawer.draw(particle.tick / 2 % tileDrawer.frameCount, particle.owner.posX, particle.owner.posY - particle.owner.height / 2 + 5, particle.palette, 33, painter);
                            }
                        }
                    }
                    return;
                case 57:
                case 64:
                case 66:
                    if (frame < lastDelay)
                    {
                        spriteDrawer.draw(0, super.x, super.y, 0, 3, painter);
                        return;
                    }
                    break;
                case 58:
                    spriteDrawer.draw(2, super.x, super.y, 0, 3, painter);
                    return;
                case 59:
                    if (!checkTargetsInactive(2))
                    {
                        // The target marker opens over frames 0 to 5 using cells 0 to 2. After
                        // that, cell 3 blinks, shown two frames out of four.
                        if (frame < 6)
                        {
                            spriteDrawer.draw(frame / 2, target.posX, target.posY - target.height / 2, 0, 3, painter);
                            return;
                        }
                        if (frame % 4 < 2)
                        {
                            spriteDrawer.draw(3, target.posX, target.posY - target.height / 2, 0, 3, painter);
                            return;
                        }
                    }
                    break;
                case 60:
                    if (!checkTargetsInactive(2))
                    {
                        // Same pattern as state 59 but with a longer opening: cells 4 to 6 over
                        // frames 0 to 8. After that, cell 7 shows three frames out of four.
                        if (frame < 9)
                        {
                            spriteDrawer.draw(4 + frame / 3, target.posX, target.posY - target.height / 2, 0, 3, painter);
                            return;
                        }
                        if (frame % 4 < 3)
                        {
                            spriteDrawer.draw(7, target.posX, target.posY - target.height / 2, 0, 3, painter);
                            return;
                        }
                    }
                    break;
                case 62:
                    // Drawn at the alternate position altX/altY, not at the actor's x/y.
                    spriteDrawer.draw(frame / frameDivisor % spriteDrawer.frameCount, super.altX, this.altY, 0, 33, painter);
                    return;
                case 63:
                case 190:
                case 222:
                case 312:
                    // Two three-frame flashes, during frames 10 to 12 and frames 20 to 22. frame %
                    // 10 maps both onto cells 0 to 2.
                    if (frame >= 20 && frame < 23 || frame >= 10 && frame < 13)
                    {
                        spriteDrawer.draw(frame % 10, super.x, super.y, this.flip, 3, painter);
                    }
                    // Only states 222 and 312 draw the shadow effects in this group.
                    if (super.state == 222 || super.state == 312)
                    {
                        for (int i = 0; i < effects.size(); i++)
                        {
                            Particle particle = (Particle) effects.get(i);
                            shadowDrawer.draw(particle.tick / 2, particle.x, particle.y, 0, 3, painter);
                        }
                    }
                    for (int i = 0; i < projectiles.size(); i++)
                    {
                        Bullet bullet = (Bullet) projectiles.get(i);
                        tileDrawer.drawCell(variant * tileDrawer.columns + bullet.age % tileDrawer.columns, bullet.x, bullet.y, 0, 3, painter);
                        frameDrawer.draw(GameMath.nextRandom(frameDrawer.frameCount), bullet.x, bullet.y, 0, 3, painter);
                    }
                    return;
                case 65:
                case 107:
                    if (frame < 4)
                    {
                        spriteDrawer.draw(frame / 2, super.x, super.y, this.flip, 33, painter);
                        return;
                    }
                    break;
                case 67:
                case 68:
                case 69:
                case 194:
                case 226:
                    // The form sprite shows from frame 10 through frameLimit inclusive.
                    if (frame >= 10 && frame <= frameLimit)
                    {
                        drawFormSprite(painter, spriteDrawer, this.form, super.x, super.y);
                        return;
                    }
                    break;
                case 70:
                    // The first four frames show the wind-up on spriteDrawer, two frames per cell.
                    // After that, the tile drawer loops.
                    if (frame < 4)
                    {
                        spriteDrawer.draw(frame / 2, super.x, super.y, this.flip, 33, painter);
                        return;
                    }
                    tileDrawer.draw(frame % tileDrawer.frameCount, super.x, super.y, this.flip, 33, painter);
                    return;
                case 72:
                case 92:
                    spriteDrawer.draw(3, super.x, super.y, this.flip, 3, painter);
                    return;
                case 73:
                case 74:
                    if (frame < 2)
                    {
                        spriteDrawer.draw(0, super.x, super.y, this.flip, 3, painter);
                        return;
                    }
                    break;
                case 75:
                    // The anchor tile shows only during the first two frames. The form sprite
                    // shows on every frame.
                    if (frame < 2)
                    {
                        tileDrawer.draw(0, anchorX, anchorY, this.flip, 3, painter);
                    }
                    spriteDrawer.draw(this.form, super.x, super.y, this.flip, 3, painter);
                    return;
                case 77:
                {
                    int drawX = super.x;
                    int drawY = super.y;
                    // From frame 8 onwards, draws the body with a second tile 15 pixels below it.
                    if (frame > 7)
                    {
                        spriteDrawer.draw(0, drawX, drawY, this.flip, 3, painter);
                        drawY += 15;
                        tileDrawer.draw(0, drawX, drawY, this.flip, 3, painter);
                        return;
                    }
                    break;
                }
                case 82:
                case 144:
                    if (frame <= frameLimit)
                    {
                        spriteDrawer.draw(frame / frameDivisor % spriteDrawer.frameCount, super.x, super.y, this.flip, 3, painter);
                        return;
                    }
                    break;
                case 84:
                case 181:
                case 213:
                case 272:
                    drawEffect84(painter);
                    return;
                case 85:
                case 182:
                case 214:
                case 273:
                    drawEffect85(painter);
                    return;
                case 86:
                case 157:
                case 183:
                case 215:
                    for (int i = 0; i < projectiles.size(); i++)
                    {
                        Bullet bullet;
                        int visibleHeight;
                        // A bullet grows upward in thirds of the frame height: at age 0 one third
                        // shows, at age 1 two thirds, and from age 2 the full cell. For example,
                        // with a frame height of 30, age 1 shows 20 pixels, starting 10 pixels
                        // down the cell. The age-selected row of the sheet supplies the source y
                        // offset.
                        if ((visibleHeight = (bullet = (Bullet) projectiles.get(i)).age * spriteDrawer.frameHeight / 3 + spriteDrawer.frameHeight / 3) > spriteDrawer.frameHeight)
                        {
                            visibleHeight = spriteDrawer.frameHeight;
                        }
                        if (spriteDrawer.getImage() != null)
                        {
                            painter.drawRegion(spriteDrawer.getImage(), 0, spriteDrawer.frameHeight - visibleHeight + bullet.age % spriteDrawer.frameCount * spriteDrawer.frameHeight, spriteDrawer.frameWidth, visibleHeight, 0, bullet.x, bullet.y, 33);
                        }
                    }
                    return;
                case 87:
                case 184:
                case 216:
                    // Four separate two-frame flashes at the gameState position: frames 13–14,
                    // 23–24, 29–30 and 35–36. Each flash shows cells 0 and 1.
                    if (frame > 12 && frame < 15)
                    {
                        spriteDrawer.draw(frame - 13, gameState.posX, gameState.posY - 10, this.flip, 33, painter);
                        return;
                    }
                    if (frame > 22 && frame < 25)
                    {
                        spriteDrawer.draw(frame - 23, gameState.posX, gameState.posY - 10, this.flip, 33, painter);
                        return;
                    }
                    if (frame > 28 && frame < 31)
                    {
                        spriteDrawer.draw(frame - 29, gameState.posX, gameState.posY - 10, this.flip, 33, painter);
                        return;
                    }
                    if (frame > 34 && frame < 37)
                    {
                        spriteDrawer.draw(frame - 35, gameState.posX, gameState.posY - 10, this.flip, 33, painter);
                        return;
                    }
                    break;
                case 93:
                    if (frame > 2 && frame < 6)
                    {
                        spriteDrawer.draw(frame - 3, gameState.posX, gameState.posY - 10, this.flip, 33, painter);
                    }
                    // 11 - frame plays the flash backwards: frame 9 gives cell 2, down to frame 11
                    // giving cell 0.
                    if (frame > 8 && frame < 12)
                    {
                        spriteDrawer.draw(11 - frame, gameState.posX, gameState.posY - 10, this.flip, 33, painter);
                    }
                    if (frame > 26 && frame < 29)
                    {
                        spriteDrawer.draw(frame - 27, gameState.posX, gameState.posY - 10, this.flip, 33, painter);
                        return;
                    }
                    break;
                case 94:
                    if (frame <= 3)
                    {
                        spriteDrawer.draw(frame / 2, super.x, super.y, this.flip, 33, painter);
                    }
                    // The second half of the animation repeats cells 0 and 1, mirrored, by
                    // swapping flip between 0 and 2.
                    if (frame > 3 && frame <= 7)
                    {
                        spriteDrawer.draw((frame - 4) / 2, super.x, super.y, this.flip == 0 ? 2 : 0, 33, painter);
                        return;
                    }
                    break;
                case 95:
                    if (frame < 2)
                    {
                        spriteDrawer.draw(frame, super.x, super.y + 3, this.flip, 3, painter);
                    }
                    for (int i = 0; i < projectiles.size(); i++)
                    {
                        Bullet bullet = (Bullet) projectiles.get(i);
                        spriteDrawer.draw(bullet.phase, bullet.x, bullet.y, this.flip, 3, painter);
                    }
                    return;
                case 96:
                    drawEffect96(painter);
                    return;
                case 97:
                    if (frame < 4)
                    {
                        frameDrawer.draw(frame, super.x, super.y, this.flip, 3, painter);
                    }
                    for (int i = 0; i < projectiles.size(); i++)
                    {
                        Bullet bullet;
                        if ((bullet = (Bullet) projectiles.get(i)).phase == 0)
                        {
                            spriteDrawer.draw(frame % spriteDrawer.frameCount, bullet.x, bullet.y, this.flip, 3, painter);
                        }
                        else
                        {
                            tileDrawer.draw(frame % tileDrawer.frameCount, bullet.x, bullet.y, this.flip, 3, painter);
                        }
                    }
                    return;
                case 99:
                {
                    int step;
                    // step is always below 4. The frame < 8 test alone limits the effect to two
                    // rounds of four cells. Each cell is drawn twice, 20 pixels apart. The upper
                    // copy uses transform 1, or 3 when flip is 2.
                    if ((step = frame % 4) < 4 && frame < 8)
                    {
                        // Each step lifts the sprite by two pixels. For example, step 3 draws 6
                        // pixels higher than step 0.
                        spriteDrawer.draw(step, super.x, super.y - (step << 1) + 5, this.flip, 3, painter);
                        int mirrored = 1;
                        if (this.flip == 2)
                        {
                            mirrored = 3;
                        }
                        spriteDrawer.draw(step, super.x, super.y - (step << 1) - 15, mirrored, 3, painter);
                        return;
                    }
                    break;
                }
                case 100:
                    if (frame >= 5 && frame <= 11)
                    {
                        spriteDrawer.draw(0, gameState.posX, gameState.posY, this.flip, 33, painter);
                        return;
                    }
                    break;
                case 101:
                    if (frame >= 6 && frame <= 15)
                    {
                        // Same paired drawing as state 99, but placed relative to the gameState
                        // centre plus anchorX. Starting at frame 6, step runs 0 to 3 and then 0 to
                        // 3 again.
                        int step = (frame - 2) % 4;
                        spriteDrawer.draw(step, gameState.posX + anchorX, gameState.posY - gameState.height / 2 - (step << 1) + 5, this.flip, 3, painter);
                        int mirrored = 1;
                        if (this.flip == 2)
                        {
                            mirrored = 3;
                        }
                        spriteDrawer.draw(step, gameState.posX + anchorX, gameState.posY - gameState.height / 2 - (step << 1) - 15, mirrored, 3, painter);
                        return;
                    }
                    break;
                case 102:
                    if (frame < 4)
                    {
                        frameDrawer.draw(frame, super.x, super.y, this.flip, 3, painter);
                    }
                    for (int i = 0; i < projectiles.size(); i++)
                    {
                        Bullet bullet = (Bullet) projectiles.get(i);
                        spriteDrawer.draw(bullet.age % spriteDrawer.frameCount, bullet.x, bullet.y, this.flip, 3, painter);
                    }
                    for (int i = 0; i < effects.size(); i++)
                    {
                        Particle particle = (Particle) effects.get(i);
                        tileDrawer.draw((particle.tick + particle.kind) % tileDrawer.frameCount, particle.x, particle.y, this.flip, 3, painter);
                    }
                    return;
                case 103:
                    if (frame < 4)
                    {
                        tileDrawer.draw(0, super.x, super.y, this.flip, 33, painter);
                    }
                    for (int i = 0; i < projectiles.size(); i++)
                    {
                        Particle particle = (Particle) projectiles.get(i);
                        byte transform = this.flip;
                        // Kind 2 particles are always drawn with transform 5, whatever the actor's
                        // flip is.
                        if (particle.kind == 2)
                        {
                            transform = 5;
                        }
                        spriteDrawer.draw(particle.kind, particle.x, particle.y, transform, 3, painter);
                    }
                    return;
                case 104:
                    if (frame < 8 && frame % 2 == 1)
                    {
                        tileDrawer.draw(0, super.x, super.y, this.flip, 33, painter);
                    }
                    for (int i = 0; i < projectiles.size(); i++)
                    {
                        Particle particle;
                        // Kind 4 draws a tile cell. Otherwise kind 2 forces transform 5 and kind 3
                        // reuses cell 2. The particle's palette is used as the transform.
                        if ((particle = (Particle) projectiles.get(i)).kind == 4)
                        {
                            tileDrawer.draw(0, particle.x, particle.y, this.flip, 33, painter);
                        }
                        else
                        {
                            int palette = particle.palette;
                            int kind = particle.kind;
                            if (particle.kind == 2)
                            {
                                palette = 5;
                            }
                            else if (particle.kind == 3)
                            {
                                kind = 2;
                            }
                            spriteDrawer.draw(kind, particle.x, particle.y, palette, 3, painter);
                        }
                    }
                    return;
                case 106:
                    // Projectiles are always visible for the first 10 frames. After that, they
                    // blink, hidden when frame % 4 is 0 or 1.
                    if (frame < 10 || frame % 4 > 1)
                    {
                        for (int i = 0; i < projectiles.size(); i++)
                        {
                            Particle particle = (Particle) projectiles.get(i);
                            spriteDrawer.draw((frame / 2 + particle.kind) % 3, particle.x, particle.y, this.flip, 3, painter);
                        }
                    }
                    for (int i = 0; i < effects.size(); i++)
                    {
                        Bullet bullet = (Bullet) effects.get(i);
                        spriteDrawer.draw((frame + bullet.phase) % 3, bullet.x, bullet.y - 4, this.flip, 3, painter);
                        if (bullet.age % 2 == 0)
                        {
                            tileDrawer.draw(0, bullet.x, bullet.y + 4, this.flip, 3, painter);
                        }
                    }
                    return;
                case 108:
                    for (int i = 0; i < projectiles.size(); i++)
                    {
                        Particle particle = (Particle) projectiles.get(i);
                        // palette works as a per-particle speed divisor here, so it must not be 0.
                        // For example, a kind of 1, a frame of 9 and a palette of 3 give (1 + 3) %
                        // frameCount.
                        spriteDrawer.draw((particle.kind + frame / particle.palette) % spriteDrawer.frameCount, particle.x, particle.y, this.flip, 3, painter);
                    }
                    return;
                case 109:
                    drawEffect109(painter);
                    return;
                case 110:
                    drawEffect110(painter);
                    return;
                case 111:
                    drawEffect111(painter);
                    return;
                case 112:
                case 270:
                    spriteDrawer.draw(frame / frameDivisor % spriteDrawer.frameCount, super.x, super.y, this.flip, 3, painter);
                    return;
                case 113:
                case 150:
                    for (int i = 0; i < projectiles.size(); i++)
                    {
                        Bullet bullet = (Bullet) projectiles.get(i);
                        spriteDrawer.draw(frame % spriteDrawer.frameCount, bullet.x, bullet.y, this.flip, 3, painter);
                    }
                    return;
                case 114:
                case 115:
                    for (int i = 0; i < projectiles.size(); i++)
                    {
                        Bullet bullet = (Bullet) projectiles.get(i);
                        spriteDrawer.draw(4, bullet.x, bullet.y, this.flip, 3, painter);
                    }
                    return;
                case 116:
                    if (frame >= 11 && frame <= 16)
                    {
                        spriteDrawer.draw((frame - 11) / 3, super.x + anchorX, super.y, this.flip, 3, painter);
                        return;
                    }
                    if (frame >= 26 && frame <= 31)
                    {
                        spriteDrawer.draw((frame - 26) / 3, super.x + anchorX, super.y, this.flip, 3, painter);
                        return;
                    }
                    break;
                case 117:
                    drawEffect117(painter);
                    return;
                case 118:
                    // With more than one monster present, the projectiles are drawn instead of the
                    // body.
                    if (monsterList.size() > 1)
                    {
                        for (int i = 0; i < projectiles.size(); i++)
                        {
                            Particle particle = (Particle) projectiles.get(i);
                            spriteDrawer.draw(particle.tick / 2, particle.x, particle.y, particle.palette, 3, painter);
                        }
                        return;
                    }
                    spriteDrawer.draw(frame / 2, super.x, super.y, this.flip, 3, painter);
                    return;
                case 119:
                    for (int i = 0; i < projectiles.size(); i++)
                    {
                        Bullet bullet = (Bullet) projectiles.get(i);
                        spriteDrawer.draw(0, bullet.x, bullet.y, bullet.dir, 3, painter);
                        tileDrawer.draw(0, bullet.x, bullet.y + 30, bullet.dir, 3, painter);
                        // On even frames a random trail cell is drawn 25 pixels behind the bullet.
                        // Bullets whose dir is neither 0 nor 2 get no trail.
                        if (frame % 2 == 0)
                        {
                            if (bullet.dir == 0)
                            {
                                frameDrawer.draw(GameMath.nextRandom(2), bullet.x - 25, bullet.y, 0, 3, painter);
                            }
                            else if (bullet.dir == 2)
                            {
                                frameDrawer.draw(GameMath.nextRandom(2), bullet.x + 25, bullet.y, 2, 3, painter);
                            }
                        }
                    }
                    return;
                case 120:
                    if (frame <= 9)
                    {
                        // A three-step sequence. Up to frame 9 only the tile from offsets2 row 2
                        // shows. Frames 10–11 and 12–13 each pair a sprite with a tile, using rows
                        // 0/3 and then rows 1/4.
                        tileDrawer.draw(0, super.x + offsets2[2][0], super.y + offsets2[2][1], this.flip, 3, painter);
                    }
                    else if (frame >= 10 && frame <= 11)
                    {
                        spriteDrawer.draw(0, super.x + offsets2[0][0], super.y + offsets2[0][1], this.flip, 3, painter);
                        tileDrawer.draw(1, super.x + offsets2[3][0], super.y + offsets2[3][1], this.flip, 3, painter);
                    }
                    else if (frame >= 12 && frame <= 13)
                    {
                        spriteDrawer.draw(1, super.x + offsets2[1][0], super.y + offsets2[1][1], this.flip, 3, painter);
                        tileDrawer.draw(2, super.x + offsets2[4][0], super.y + offsets2[4][1], this.flip, 3, painter);
                    }
                    for (int i = 0; i < projectiles.size(); i++)
                    {
                        Particle particle = (Particle) projectiles.get(i);
                        frameDrawer.draw(particle.kind, particle.x, particle.y, this.flip, 33, painter);
                    }
                    return;
                case 121:
                    if (frame >= 13)
                    {
                        spriteDrawer.draw(frame / 2 % spriteDrawer.frameCount, super.x, super.y, this.flip, 3, painter);
                        return;
                    }
                    break;
                case 122:
                    if (frame >= 16)
                    {
                        spriteDrawer.draw(frame / 2 % spriteDrawer.frameCount, super.x, super.y, this.flip, 3, painter);
                        tileDrawer.draw(frame / 2 % 2, anchorX, anchorY, this.flip, 0, painter);
                    }
                    for (int i = 0; i < projectiles.size(); i++)
                    {
                        Bullet bullet = (Bullet) projectiles.get(i);
                        frameDrawer.draw(bullet.age % frameDrawer.frameCount, bullet.x, bullet.y, this.flip, 33, painter);
                    }
                    return;
                case 123:
                case 185:
                case 217:
                case 283:
                    // Two short target flashes, during frames 9–11 and 24–26. The body and anchor
                    // tile are hidden between frames 12 and 25.
                    if (frame >= 9 && frame <= 11 || frame >= 24 && frame <= 26)
                    {
                        iconDrawer.draw(0, gameState.posX, gameState.posY, this.flip, 33, painter);
                    }
                    if (frame <= 11 || frame >= 26)
                    {
                        // State 123 draws the body in place. States 185, 217 and 283 draw it five
                        // cells along the x axis, and states 217 and 283 also move two cells
                        // forward in the sheet.
                        if (super.state != 185 && super.state != 217 && super.state != 283)
                        {
                            spriteDrawer.draw(frame / 2 % spriteDrawer.frameCount, super.x, super.y, this.flip, 3, painter);
                        }
                        else
                        {
                            int cell = frame / 2 % spriteDrawer.frameCount;
                            if (super.state == 217 || super.state == 283)
                            {
                                cell += 2;
                            }
                            spriteDrawer.drawCell(cell, super.x + cellSize * 5, super.y, this.flip, 3, painter);
                        }
                        tileDrawer.draw(frame / 2 % 2, anchorX, anchorY, this.flip, 0, painter);
                    }
                    // State 283 draws projectiles as Bullets. The other states in the group treat
                    // them as Particles.
                    if (super.state == 283)
                    {
                        for (int i = 0; i < projectiles.size(); i++)
                        {
                            Bullet bullet = (Bullet) projectiles.get(i);
                            frameDrawer.draw(bullet.age % frameDrawer.frameCount, bullet.x, bullet.y, this.flip, 33, painter);
                        }
                        return;
                    }
                    for (int i = 0; i < projectiles.size(); i++)
                    {
                        Particle particle;
                        // Each particle plays a three-cell shadow over ticks 0 to 5, and a
                        // three-cell overlay delayed by three ticks over ticks 3 to 8.
                        if ((particle = (Particle) projectiles.get(i)).tick >= 3 && (particle.tick - 3) / 2 < 3)
                        {
                            frameDrawer.draw((particle.tick - 3) / 2, particle.x, particle.y, this.flip, 3, painter);
                        }
                        if (particle.tick / 2 < 3)
                        {
                            shadowDrawer.draw(particle.tick / 2, particle.x, particle.y, this.flip, 3, painter);
                        }
                    }
                    return;
                case 124:
                case 186:
                case 218:
                    if (frame >= 0 && frame <= 5)
                    {
                        spriteDrawer.draw(0, gameState.posX, gameState.posY - gameState.gap, this.flip, 33, painter);
                        return;
                    }
                    break;
                case 125:
                case 162:
                case 187:
                    if (gameState.visible)
                    {
                        spriteDrawer.draw(0, gameState.posX, gameState.posY - gameState.gap, this.flip, 33, painter);
                        return;
                    }
                    break;
                case 126:
                case 159:
                case 192:
                    for (int i = 0; i < projectiles.size(); i++)
                    {
                        spriteDrawer.draw(2, super.x, super.y, 0, 3, painter);
                    }
                    if (gameState.visible)
                    {
                        tileDrawer.draw(0, gameState.posX, gameState.posY - gameState.gap, this.flip, 33, painter);
                        return;
                    }
                    break;
                case 127:
                case 193:
                case 225:
                case 302:
                    // Only state 302 draws the shadow, using its first projectile. The cell
                    // advances every three frames and stops at the last cell. The flip ^ 2 mirrors
                    // it against the actor.
                    if (super.state == 302 && frame > 2 && frame < 15)
                    {
                        Bullet bullet = (Bullet) projectiles.get(0);
                        shadowDrawer.draw(frame / 3 < shadowDrawer.frameCount ? frame / 3 : shadowDrawer.frameCount - 1, bullet.x, bullet.y, this.flip ^ 2, 3, painter);
                    }
                    if (frame >= 7 && frame <= 15)
                    {
                        spriteDrawer.draw(frame / 2 % spriteDrawer.frameCount, gameState.posX + cellSize * 40, gameState.posY - gameState.height / 2 - 10, this.flip, 3, painter);
                    }
                    if (frame >= 15)
                    {
                        frameDrawer.draw(0, super.x, super.y + 50, this.flip, 3, painter);
                        // From frame 15, frameMap drives the tile cell with a new entry every two
                        // frames, wrapping on the map's length.
                        tileDrawer.draw(frameMap[frame / 2 % frameMap.length], super.x, super.y, this.flip, 3, painter);
                        return;
                    }
                    break;
                case 133:
                    for (int i = 0; i < projectiles.size(); i++)
                    {
                        Bullet bullet = (Bullet) projectiles.get(i);
                        spriteDrawer.draw((bullet.phase + bullet.age / 2) % spriteDrawer.frameCount, bullet.x + GameMath.randomJitter(3), bullet.y + GameMath.randomJitter(3), bullet.dir, 3, painter);
                    }
                    if (frame >= 2 && frame <= 4)
                    {
                        tileDrawer.draw(frame - 7, super.x + cellSize * 17, super.y, this.flip == 2 ? 0 : 2, 3, painter);
                    }
                    if (frame >= 10 && frame <= 12)
                    {
                        tileDrawer.draw(frame - 15, super.x + cellSize * 17, super.y, this.flip == 2 ? 0 : 2, 3, painter);
                        return;
                    }
                    break;
                case 134:
                case 135:
                    if (shadowDrawer != null)
                    {
                        for (int i = 0; i < effects.size(); i++)
                        {
                            Particle particle = (Particle) effects.get(i);
                            shadowDrawer.draw(1 + particle.tick / 2, particle.x, particle.y, 0, 3, painter);
                        }
                    }
                    for (int i = 0; i < projectiles.size(); i++)
                    {
                        Bullet bullet;
                        // Bullets with slice 1 draw a still frame-drawer cell. The rest animate on
                        // spriteDrawer. Both jitter by up to 5 pixels on each draw.
                        if ((bullet = (Bullet) projectiles.get(i)).slice == 1)
                        {
                            frameDrawer.drawCell(bullet.phase % frameDrawer.frameCount, bullet.x + GameMath.randomJitter(5), bullet.y + GameMath.randomJitter(5), bullet.dir, 3, painter);
                        }
                        else
                        {
                            spriteDrawer.draw((bullet.phase + bullet.age / 2) % spriteDrawer.frameCount, bullet.x + GameMath.randomJitter(5), bullet.y + GameMath.randomJitter(5), bullet.dir, 3, painter);
                        }
                    }
                    if (frame >= 2 && frame <= 4)
                    {
                        tileDrawer.draw(frame - 7, super.x + cellSize * 17, super.y, this.flip == 2 ? 0 : 2, 3, painter);
                    }
                    if (frame >= 5 && frame <= 7)
                    {
                        tileDrawer.draw(frame - 15, super.x + cellSize * 17, super.y, this.flip == 2 ? 0 : 2, 3, painter);
                    }
                    if (!checkTargetsInactive(1) && frame >= 10 && frame <= 13)
                    {
                        tileDrawer.draw(frame - 15, super.x + cellSize * 17, super.y - gameState.gap, this.flip == 2 ? 0 : 2, 3, painter);
                        return;
                    }
                    break;
                case 136:
                    // Single-frame target flashes: tiles on frames 4, 10 and 14, and the sprite on
                    // frames 1, 3, 11 and 13.
                    if (frame == 4 || frame == 10 || frame == 14)
                    {
                        tileDrawer.draw(0, gameState.posX, gameState.posY, this.flip, 33, painter);
                    }
                    if (frame != 1 && frame != 3 && frame != 11 && frame != 13)
                    {
                        break;
                    }
                    spriteDrawer.draw(0, gameState.posX, gameState.posY, 0, 33, painter);
                    return;
                case 137:
                case 138:
                    if (frame == 2 || frame == 13 || frame == 18)
                    {
                        tileDrawer.draw(0, gameState.posX, gameState.posY, this.flip, 33, painter);
                    }
                    if (frame != 3 && frame != 12 && frame != 19)
                    {
                        break;
                    }
                    spriteDrawer.draw(0, gameState.posX, gameState.posY, 0, 33, painter);
                    return;
                case 139:
                    if (frame > 2 && frame < 16)
                    {
                        frameDrawer.drawCell(variant * frameDrawer.columns + frame % frameDrawer.columns, baseX, baseY, this.flip, 3, painter);
                        shadowDrawer.draw(GameMath.nextRandom(shadowDrawer.frameCount), baseX, baseY, this.flip, 3, painter);
                        tileDrawer.draw(frame % tileDrawer.frameCount, super.x, super.y, 0, 33, painter);
                    }
                    for (int i = 0; i < projectiles.size(); i++)
                    {
                        Bullet bullet = (Bullet) projectiles.get(i);
                        spriteDrawer.draw(bullet.age % spriteDrawer.frameCount, bullet.x, bullet.y, 0, 33, painter);
                        shadowDrawer.draw(GameMath.nextRandom(shadowDrawer.frameCount), bullet.x + GameMath.randomJitter(10), bullet.y - GameMath.nextRandom(10), 0, 33, painter);
                    }
                    return;
                case 140:
                    if (frame > 2 && frame < 18)
                    {
                        frameDrawer.drawCell(variant * frameDrawer.columns + frame % frameDrawer.columns, baseX, baseY, this.flip, 3, painter);
                        shadowDrawer.draw(GameMath.nextRandom(shadowDrawer.frameCount), baseX, baseY, this.flip, 3, painter);
                    }
                    for (int i = 0; i < projectiles.size(); i++)
                    {
                        Bullet bullet = (Bullet) projectiles.get(i);
                        this.sprites[2].draw(bullet.age % this.sprites[2].frameCount, bullet.x, bullet.y, 0, 3, painter);
                    }
                    // During frames 32 to 36, three draws in four scatter one to five drops above
                    // the target.
                    if (frame >= 32 && frame <= 36 && !checkTargetsInactive(2) && GameMath.nextRandom(4) != 0)
                    {
                        int count = GameMath.randomInt(1, 5);
                        for (int i = 0; i < count; i++)
                        {
                            int dropX = GameMath.randomRange(0, 25) + target.posX;
                            this.sprites[1].draw(GameMath.nextRandom(this.sprites[1].frameCount), dropX, target.posY - 70, 0, 0, painter);
                        }
                    }
                    // Above the target: cell 0 during frames 20–23 and 36–38, cell 1 during frames
                    // 24–27, and cell 2 during frames 28–35.
                    if (frame >= 20 && frame <= 38)
                    {
                        if (frame >= 24 && frame < 36)
                        {
                            if (frame < 28)
                            {
                                this.sprites[0].draw(1, target.posX, target.posY - 60, 0, 33, painter);
                                return;
                            }
                            if (frame < 36)
                            {
                                this.sprites[0].draw(2, target.posX, target.posY - 60, 0, 33, painter);
                                return;
                            }
                            break;
                        }
                        this.sprites[0].draw(0, target.posX, target.posY - 60, 0, 33, painter);
                        return;
                    }
                    break;
                case 142:
                    for (int i = 0; i < projectiles.size(); i++)
                    {
                        Bullet bullet = (Bullet) projectiles.get(i);
                        // Bullet coordinates here are stored at ten times the pixel value.
                        spriteDrawer.draw((bullet.phase + frame) % spriteDrawer.frameCount, bullet.x / 10, bullet.y / 10, bullet.dir, 3, painter);
                    }
                    return;
                case 147:
                    spriteDrawer.draw(5, super.x, super.y, this.flip, 3, painter);
                    return;
                case 149:
                {
                    int clampedFrame;
                    // Plays cells 0 to 2 and then holds on cell 2.
                    if ((clampedFrame = frame) > 2)
                    {
                        clampedFrame = 2;
                    }
                    spriteDrawer.draw(clampedFrame, super.x, super.y, this.flip, 3, painter);
                    return;
                }
                case 151:
                case 152:
                case 153:
                    for (int i = 0; i < projectiles.size(); i++)
                    {
                        Bullet bullet = (Bullet) projectiles.get(i);
                        // Each form owns three cells, and the animation alternates between the
                        // first two every two frames. For example, form 2 gives cells 6 and 7.
                        spriteDrawer.draw(this.form * 3 + frame / 2 % 2, bullet.x, bullet.y, this.flip, 3, painter);
                    }
                    return;
                case 154:
                    spriteDrawer.draw(frame % spriteDrawer.frameCount, super.x, super.y, this.flip, 3, painter);
                    return;
                case 155:
                    if (frame < 2 || frame > 5)
                    {
                        spriteDrawer.draw(frame % spriteDrawer.frameCount, super.x + baseX, super.y, this.flip, 3, painter);
                    }
                    // During frames 2 to 5 the tile overlay replaces the body. It skips one step
                    // after frame 3, so frames 2 to 5 give cells 0, 1, 1, 0.
                    if (frame < 6 && frame > 1)
                    {
                        tileDrawer.draw((frame + (frame > 3 ? 1 : 0)) % 2, super.x + baseX, super.y, 0, 3, painter);
                        return;
                    }
                    break;
                case 158:
                case 177:
                    if (frame >= 20 && frame <= 25)
                    {
                        spriteDrawer.draw(0, gameState.posX, gameState.posY - gameState.gap, this.flip, 33, painter);
                        return;
                    }
                    break;
                case 160:
                    drawEffect160(painter);
                    return;
                case 161:
                    drawEffect161(painter);
                    return;
                case 164:
                case 227:
                    for (int i = 0; i < projectiles.size(); i++)
                    {
                        Particle particle;
                        // Palette 0 draws from spriteDrawer and any other value from tileDrawer.
                        // kind is used as the cell.
                        if ((particle = (Particle) projectiles.get(i)).palette == 0)
                        {
                            spriteDrawer.draw(particle.kind, particle.x, particle.y, this.flip, 3, painter);
                        }
                        else
                        {
                            tileDrawer.draw(particle.kind, particle.x, particle.y, this.flip, 3, painter);
                        }
                    }
                    return;
                case 165:
                case 166:
                {
                    int step;
                    // Shows cells 0 and 1 for four frames, then hides for eight, in a twelve-frame
                    // cycle.
                    if ((step = frame / 2 % 6) < 2)
                    {
                        spriteDrawer.draw(step, super.x, super.y, this.flip, 33, painter);
                        return;
                    }
                    break;
                }
                case 167:
                    for (int i = 0; i < effects.size(); i++)
                    {
                        Particle particle = (Particle) effects.get(i);
                        frameDrawer.draw(particle.kind, particle.x, particle.y, 0, 33, painter);
                    }
                    for (int i = 0; i < projectiles.size(); i++)
                    {
                        Particle particle = (Particle) projectiles.get(i);
                        shadowDrawer.drawCell(particle.tick / 3, particle.x, particle.y, 0, 33, painter);
                    }
                    if (frame >= 4 && frame <= 5)
                    {
                        // The icon is drawn over two frames: at frame 4 it shows full height, and
                        // at frame 5 half height.
                        painter.drawRegion(iconDrawer.getImage(), 0, 0, iconDrawer.frameWidth, iconDrawer.frameHeight / (frame - 3), 0, anchorX, anchorY, 33);
                    }
                    if (frame > 4)
                    {
                        // In the last four frames before frameLimit the cell counts down to 0. For
                        // example, with a limit of 20, frame 18 shows cell 2.
                        if (frame > frameLimit - 4)
                        {
                            frameDrawer.draw(frameLimit - frame, anchorX, anchorY, 0, 33, painter);
                        }
                        else
                        {
                            frameDrawer.draw(3, anchorX, anchorY, 0, 33, painter);
                        }
                    }
                    if (frame < 8)
                    {
                        tileDrawer.draw(frame / 2, anchorX, anchorY, 0, 33, painter);
                        return;
                    }
                    break;
                case 168:
                    if (frame < 12)
                    {
                        int offsetX = attackFrames[frame / 2][1];
                        int offsetY = attackFrames[frame / 2][2];
                        int transform = 0;
                        // When the target faces the other way, both the sprite and its x offset
                        // are mirrored.
                        if (!checkTargetsInactive(1) && gameState.mirrorMode == 2)
                        {
                            transform = 2;
                            offsetX = -attackFrames[frame / 2][1];
                        }
                        spriteDrawer.drawCell(frame / 2 % spriteDrawer.frameCount, super.x + offsetX, super.y + offsetY, transform, 3, painter);
                        return;
                    }
                    break;
                case 169:
                case 237:
                    if (frame <= 20 && !checkTargetsInactive(1))
                    {
                        iconDrawer.draw(GameMath.nextRandom(iconDrawer.frameCount), gameState.posX, gameState.posY - gameState.height / 2 + 3, 0, 3, painter);
                    }
                    for (int i = 0; i < effects.size(); i++)
                    {
                        // Odd-indexed effects are drawn before the beam and even-indexed ones
                        // after it, so the beam sits between the two halves. Each effect is a tile
                        // plus four sprite segments stacked 73 pixels apart, each randomly
                        // mirrored.
                        if (i % 2 == 1)
                        {
                            Particle particle = (Particle) effects.get(i);
                            tileDrawer.drawCell(particle.kind * tileDrawer.columns + Engine.tick / 2 % tileDrawer.columns, particle.x / 10, particle.y / 10, 0, 3, painter);
                            for (int segment = 0; segment < 4; segment++)
                            {
                                spriteDrawer.drawCell(particle.kind * spriteDrawer.columns, particle.x / 10, particle.y / 10 - segment * 73, GameMath.nextRandom(2) == 0 ? 0 : 2, 33, painter);
                            }
                        }
                    }
                    if (frame > 16)
                    {
                        // shimmer alternates between 0 and 2 each tick, which narrows and shifts
                        // the three inner rectangles.
                        int shimmer = Engine.tick % 2 << 1;
                        // With anchorY at 0 the beam touches the ground, so a base shadow is
                        // drawn. The beam is 360 pixels tall and rises by anchorY.
                        if (anchorY == 0)
                        {
                            shadowDrawer.drawCell(Engine.tick / 3 % shadowDrawer.frameCount, super.x, super.y + 7, 0, 3, painter);
                        }
                        painter.setColor(-16369695);
                        painter.fillRect(super.x - 20 - -4, super.y - 350 - anchorY, 32, 360);
                        painter.setColor(-16745233);
                        painter.fillRect(super.x - 18 - -4, super.y - 350 - anchorY, 28, 360);
                        painter.setColor(-5116164);
                        painter.fillRect(super.x - 16 - -4, super.y - 350 - anchorY, 24, 360);
                        painter.setColor(-16745233);
                        painter.fillRect(super.x - 14 - -4 + shimmer, super.y - 350 - anchorY, 20 - (shimmer << 1), 360);
                        painter.setColor(-5116164);
                        painter.fillRect(super.x - 12 - -4 + shimmer, super.y - 350 - anchorY, 16 - (shimmer << 1), 360);
                        painter.setColor(-262402);
                        painter.fillRect(super.x - 10 - -4 + shimmer, super.y - 350 - anchorY, 12 - (shimmer << 1), 360);
                    }
                    for (int i = 0; i < projectiles.size(); i++)
                    {
                        Particle particle = (Particle) projectiles.get(i);
                        frameDrawer.draw(particle.tick / 2, particle.x, particle.y, 0, 3, painter);
                    }
                    for (int i = 0; i < effects.size(); i++)
                    {
                        if (i % 2 == 0)
                        {
                            Particle particle = (Particle) effects.get(i);
                            tileDrawer.drawCell(particle.kind * tileDrawer.columns + Engine.tick / 2 % tileDrawer.columns, particle.x / 10, particle.y / 10, 0, 3, painter);
                            for (int segment = 0; segment < 4; segment++)
                            {
                                spriteDrawer.drawCell(particle.kind * spriteDrawer.columns, particle.x / 10, particle.y / 10 - segment * 73, GameMath.nextRandom(2) == 0 ? 0 : 2, 33, painter);
                            }
                        }
                    }
                    return;
                case 170:
                case 238:
                    if (frame <= 20 && !checkTargetsInactive(1))
                    {
                        iconDrawer.draw(GameMath.nextRandom(iconDrawer.frameCount), gameState.posX, gameState.posY - gameState.height / 2 + 3, 0, 3, painter);
                    }
                    for (int i = 0; i < projectiles.size(); i++)
                    {
                        Bullet bullet = (Bullet) projectiles.get(i);
                        int transform = 0;
                        if (this.flip == 2)
                        {
                            transform = 2;
                        }
                        // Once age reaches limit, the bullet is drawn cropped to slice pixels high
                        // for eight more ticks, then disappears. In both phases it skips ticks
                        // where age % 5 is 2, which makes it flicker.
                        if (bullet.age >= bullet.limit)
                        {
                            if (spriteDrawer.getImage() != null && bullet.age % 5 != 2 && bullet.age < bullet.limit + 8)
                            {
                                painter.drawRegion(spriteDrawer.getImage(), bullet.column * spriteDrawer.frameWidth, bullet.phase * spriteDrawer.frameHeight, spriteDrawer.frameWidth, bullet.slice, transform, bullet.x, bullet.y, 33);
                            }
                        }
                        else if (bullet.age % 5 != 2)
                        {
                            spriteDrawer.drawCell(bullet.column * spriteDrawer.columns + bullet.phase, bullet.x, bullet.y, transform, 3, painter);
                        }
                    }
                    for (int i = 0; i < effects.size(); i++)
                    {
                        Particle particle = (Particle) effects.get(i);
                        shadowDrawer.drawCell(particle.kind * shadowDrawer.columns + Engine.tick / 2 % shadowDrawer.columns, particle.x / 10, particle.y / 10, 0, 3, painter);
                        for (int segment = 0; segment < 4; segment++)
                        {
                            frameDrawer.drawCell(particle.kind * frameDrawer.columns, particle.x / 10, particle.y / 10 - segment * 73, GameMath.nextRandom(2) == 0 ? 0 : 2, 33, painter);
                        }
                    }
                    return;
                case 171:
                case 239:
                    // Frames 9 to 12 are left out of the overlay.
                    if (frame < 20 && !checkTargetsInactive(1) && (frame <= 8 || frame >= 13))
                    {
                        shadowDrawer.draw(frame / 2 % shadowDrawer.frameCount, gameState.posX, gameState.posY + gameState.gap, this.flip, 33, painter);
                    }
                    // Particles are split across two passes around the column. Kind 0 with facing
                    // of 2 or more, and kind 1 with facing 3, draw behind it. The rest draw in
                    // front. Both passes iterate in reverse, so earlier entries end up on top.
                    for (int i = projectiles.size() - 1; i >= 0; i--)
                    {
                        Particle particle;
                        if ((particle = (Particle) projectiles.get(i)).kind == 0 && particle.facing >= 2)
                        {
                            spriteDrawer.draw(particle.tick / 2 % spriteDrawer.frameCount, particle.x / 1000, particle.y / 1000, 0, 33, painter);
                        }
                        else if (particle.kind == 1 && particle.facing == 3)
                        {
                            tileDrawer.draw(particle.tick / 2 % tileDrawer.frameCount, particle.x / 1000, particle.y / 1000, 0, 33, painter);
                        }
                    }
                    if (frame > 6 && frame < frameLimit)
                    {
                        int shimmer = Engine.tick % 2 << 1;
                        frameDrawer.draw(Engine.tick / 3 % frameDrawer.frameCount, super.x, super.y - 3, 0, 3, painter);
                        painter.setColor(-54784);
                        // This column's height is anchorY, rising from super.y. An anchorY of 0
                        // gives zero-height rectangles.
                        painter.fillRect(super.x - 20 - -4, super.y - anchorY, 32, anchorY);
                        painter.setColor(-31744);
                        painter.fillRect(super.x - 18 - -4, super.y - anchorY, 28, anchorY);
                        painter.setColor(-12032);
                        painter.fillRect(super.x - 16 - -4, super.y - anchorY, 24, anchorY);
                        painter.setColor(-31744);
                        painter.fillRect(super.x - 14 - -4 + shimmer, super.y - anchorY, 20 - (shimmer << 1), anchorY);
                        painter.setColor(-12032);
                        painter.fillRect(super.x - 12 - -4 + shimmer, super.y - anchorY, 16 - (shimmer << 1), anchorY);
                        painter.setColor(-131);
                        painter.fillRect(super.x - 10 - -4 + shimmer, super.y - anchorY, 12 - (shimmer << 1), anchorY);
                    }
                    for (int i = projectiles.size() - 1; i >= 0; i--)
                    {
                        Particle particle;
                        if ((particle = (Particle) projectiles.get(i)).kind == 0 && particle.facing < 2)
                        {
                            spriteDrawer.draw(particle.tick / 2 % spriteDrawer.frameCount, particle.x / 1000, particle.y / 1000, 0, 33, painter);
                        }
                        else if (particle.kind == 1 && particle.facing != 3)
                        {
                            tileDrawer.draw(particle.tick / 2 % tileDrawer.frameCount, particle.x / 1000, particle.y / 1000, 0, 33, painter);
                        }
                    }
                    return;
                case 172:
                case 240:
                    if (frame < 20 && !checkTargetsInactive(1) && (frame <= 8 || frame >= 13))
                    {
                        spriteDrawer.draw(frame / 2 % spriteDrawer.frameCount, gameState.posX, gameState.posY + gameState.gap, this.flip, 33, painter);
                        return;
                    }
                    break;
                case 173:
                    drawEffect173(painter);
                    return;
                case 174:
                    if (frame >= 4 && frame <= frameLimit && !checkTargetsInactive(1))
                    {
                        int cell = 1;
                        // Cell 0 shows during frames 4 and 5, and cell 1 from frame 6 up to
                        // frameLimit.
                        if (frame < 6)
                        {
                            cell = 0;
                        }
                        spriteDrawer.draw(cell, gameState.posX + cellSize * 36, gameState.posY - 25, gameState.palette, 3, painter);
                        return;
                    }
                    break;
                case 175:
                    drawEffect175(painter);
                    return;
                case 178:
                    drawEffect178(painter);
                    return;
                case 179:
                case 241:
                    if (frame >= 1 && frame <= 2 || frame >= 24 && frame <= 25)
                    {
                        spriteDrawer.draw(0, super.x + cellSize * 5, super.y, this.flip, 3, painter);
                    }
                    for (int i = 0; i < effects.size(); i++)
                    {
                        Particle particle;
                        // The first effect pass draws only kind 0 effects. When form is 1, kind 1
                        // effects are drawn last, on top of the projectiles.
                        if ((particle = (Particle) effects.get(i)).kind == 0)
                        {
                            if (this.form == 1)
                            {
                                iconDrawer.drawCell(particle.tick / 2 % iconDrawer.frameCount, particle.x, particle.y, particle.palette, 3, painter);
                            }
                            else
                            {
                                tileDrawer.drawCell((particle.tick + particle.kind) % tileDrawer.frameCount, particle.x, particle.y, particle.palette, 3, painter);
                            }
                        }
                    }
                    for (int i = 0; i < projectiles.size(); i++)
                    {
                        Particle particle = (Particle) projectiles.get(i);
                        if (this.form == 1)
                        {
                            tileDrawer.draw(particle.tick % tileDrawer.frameCount, particle.x, particle.y, particle.palette, 3, painter);
                            shadowDrawer.draw(0, particle.x, particle.y + 60, particle.palette, 3, painter);
                            if (particle.tick % 2 == 0)
                            {
                                frameDrawer.drawCell(stride2 * frameDrawer.columns + particle.tick / 3 % frameDrawer.columns, particle.x + cellSize * 10, particle.y + 5, particle.palette, 3, painter);
                            }
                        }
                        else
                        {
                            tileDrawer.drawCell(particle.tick % tileDrawer.frameCount, particle.x, particle.y, particle.palette, 3, painter);
                        }
                    }
                    for (int i = 0; i < effects.size(); i++)
                    {
                        Particle particle;
                        if ((particle = (Particle) effects.get(i)).kind == 1 && this.form == 1)
                        {
                            iconDrawer.drawCell(particle.tick / 2 % iconDrawer.frameCount, particle.x, particle.y, particle.palette, 3, painter);
                        }
                    }
                    return;
                case 195:
                    for (int i = 0; i < projectiles.size(); i++)
                    {
                        Particle particle = (Particle) projectiles.get(i);
                        for (int segment = 0; segment < 4; segment++)
                        {
                            // Particle coordinates are at ten times the pixel value. Four segments
                            // stack upward from 73 pixels above the particle, each randomly
                            // mirrored.
                            spriteDrawer.draw(0, particle.x / 10, particle.y / 10 - 73 - segment * 73, GameMath.nextRandom(2) << 1, 0, painter);
                        }
                        tileDrawer.draw(particle.tick / 2 % tileDrawer.frameCount, particle.x / 10 + 15, particle.y / 10 + 4, GameMath.nextRandom(2) << 1, 33, painter);
                    }
                    return;
                case 196:
                    for (int i = 0; i < projectiles.size(); i++)
                    {
                        Particle particle = (Particle) projectiles.get(i);
                        spriteDrawer.draw(particle.tick % spriteDrawer.frameCount, particle.x, particle.y, this.flip, 3, painter);
                    }
                    for (int i = 0; i < effects.size(); i++)
                    {
                        Particle particle;
                        if ((particle = (Particle) effects.get(i)).kind == 0)
                        {
                            frameDrawer.draw(particle.tick % frameDrawer.frameCount, particle.x, particle.y, this.flip, 3, painter);
                        }
                        else
                        {
                            // Kind 1 effects draw a mirrored pair 50 pixels apart, both 50 pixels
                            // above the particle.
                            tileDrawer.draw(particle.tick / 2 % tileDrawer.frameCount, particle.x - 50, particle.y - 50, 0, 0, painter);
                            tileDrawer.draw(particle.tick / 2 % tileDrawer.frameCount, particle.x, particle.y - 50, 2, 0, painter);
                        }
                    }
                    return;
                case 197:
                {
                    // The width grows by 15 pixels every two frames from 30, capped at 76. For
                    // example, frame 4 gives 60 and frame 6 would give 75. With flip 0 the region
                    // is pushed left by its width.
                    int width = 30 + frame / 2 * 15;
                    int shiftX = 0;
                    if (width > 76)
                    {
                        width = 76;
                    }
                    if (this.flip == 0)
                    {
                        shiftX = width;
                    }
                    if (spriteDrawer.getImage() != null)
                    {
                        painter.drawRegion(spriteDrawer.getImage(), 0, 0, width, 27, this.flip, super.x - shiftX, super.y - 13, 0);
                        return;
                    }
                    break;
                }
                case 198:
                    if (frame < 8)
                    {
                        spriteDrawer.draw(frame / 4, super.x, super.y, this.flip, 3, painter);
                    }
                    for (int i = 0; i < projectiles.size(); i++)
                    {
                        Bullet bullet = (Bullet) projectiles.get(i);
                        spriteDrawer.draw(bullet.phase, bullet.x, bullet.y, 0, 3, painter);
                    }
                    return;
                case 199:
                    if (!checkTargetsInactive(1) && gameState.visible)
                    {
                        spriteDrawer.draw(0, super.x, super.y, this.flip, 33, painter);
                        return;
                    }
                    break;
                case 200:
                    if (frame < 20)
                    {
                        // The tile bobs by 3 pixels on a four-frame cycle: frames 0–1 sit 2 pixels
                        // lower and frames 2–3 sit 1 pixel higher.
                        tileDrawer.draw(frame / 2 % tileDrawer.frameCount, super.x + 4 * cellSize, super.y - frame % 4 / 2 * 3 + 2, this.flip, 3, painter);
                    }
                    for (int i = 0; i < projectiles.size(); i++)
                    {
                        Bullet bullet = (Bullet) projectiles.get(i);
                        spriteDrawer.draw((bullet.phase + bullet.age) % spriteDrawer.frameCount, bullet.x, bullet.y, this.flip, 3, painter);
                    }
                    return;
                case 202:
                    for (int i = 0; i < projectiles.size(); i++)
                    {
                        Bullet bullet = (Bullet) projectiles.get(i);
                        spriteDrawer.draw(bullet.age / 2 % 2, bullet.x, bullet.y, 0, 3, painter);
                    }
                    if (!checkTargetsInactive(1))
                    {
                        // Before frame 10 the cell follows frame / 2, drawn above the target's
                        // head. Frames 10 and 11 switch to cell 2 at a side offset.
                        if (frame < 10)
                        {
                            spriteDrawer.draw(frame / 2, super.x, gameState.posY - gameState.height - 15, 0, 3, painter);
                            return;
                        }
                        if (frame < 12)
                        {
                            spriteDrawer.draw(2, super.x + cellSize * 20, gameState.posY - gameState.height / 2 - 20, 0, 3, painter);
                            return;
                        }
                    }
                    break;
                case 203:
                    if (!checkTargetsInactive(1) && gameState.visible)
                    {
                        spriteDrawer.draw(0, super.x, super.y, this.flip, 33, painter);
                        return;
                    }
                    break;
                case 204:
                    for (int i = 0; i < projectiles.size(); i++)
                    {
                        Particle particle = (Particle) projectiles.get(i);
                        tileDrawer.draw(particle.tick % tileDrawer.frameCount, particle.x, particle.y, particle.palette, 3, painter);
                        frameDrawer.draw(0, particle.x, particle.y + 60, particle.palette, 3, painter);
                    }
                    return;
                case 205:
                    if (frame > 10 && frame <= frameLimit)
                    {
                        spriteDrawer.draw(0, super.x + anchorX / 1000, super.y + anchorY / 1000, 0, 3, painter);
                    }
                    for (int i = 0; i < projectiles.size(); i++)
                    {
                        Particle particle = (Particle) projectiles.get(i);
                        spriteDrawer.draw(1 + particle.tick / 3, particle.x, particle.y, 0, 3, painter);
                    }
                    return;
                case 206:
                    if (frame < lastDelay)
                    {
                        drawFormSprite(painter, spriteDrawer, this.form, super.x, super.y);
                    }
                    for (int i = 0; i < projectiles.size(); i++)
                    {
                        Particle particle = (Particle) projectiles.get(i);
                        tileDrawer.draw(particle.tick / 2 % tileDrawer.frameCount, particle.x, particle.y, 0, 3, painter);
                    }
                    return;
                case 207:
                    if (frame < lastDelay)
                    {
                        spriteDrawer.draw(3, super.x, super.y, 0, 3, painter);
                    }
                    for (int i = 0; i < projectiles.size(); i++)
                    {
                        Particle particle = (Particle) projectiles.get(i);
                        tileDrawer.draw(particle.tick / 2 % tileDrawer.frameCount, particle.x, particle.y, 0, 3, painter);
                    }
                    return;
                case 208:
                    drawEffect208(painter);
                    return;
                case 209:
                case 242:
                    // Only state 242, during its first 10 frames, draws a mirrored copy of
                    // gameState 120 cells along the x axis.
                    if (super.state == 242 && gameState != null && frame < 11)
                    {
                        gameState.drawAt(painter, gameState.posX + cellSize * 120, gameState.posY, gameState.currentFrame, gameState.palette == 0 ? 2 : 0, true);
                    }
                    if (this.form == 1)
                    {
                        for (int i = 0; i < projectiles.size(); i++)
                        {
                            Particle particle = (Particle) projectiles.get(i);
                            // Form 1 also scatters random tile cells under each particle, but only
                            // when the tile drawer has image data.
                            if (tileDrawer != null && tileDrawer.imageData != null)
                            {
                                tileDrawer.drawCell(GameMath.nextRandom(tileDrawer.columns), particle.x, particle.y, 0, 3, painter);
                            }
                            spriteDrawer.drawCell(6 + particle.kind, particle.x, particle.y, 0, 3, painter);
                        }
                    }
                    else
                    {
                        for (int i = 0; i < projectiles.size(); i++)
                        {
                            Particle particle = (Particle) projectiles.get(i);
                            spriteDrawer.drawCell(6 + particle.kind, particle.x, particle.y, 0, 3, painter);
                        }
                    }
                    if (frame < frameLimit)
                    {
                        spriteDrawer.drawCell(6 + frameMap[frame], super.x, super.y, this.flip, 3, painter);
                        return;
                    }
                    break;
                case 210:
                case 243:
                    drawEffect210(painter);
                    return;
                case 211:
                case 244:
                    drawEffect211(painter);
                    return;
                case 212:
                case 271:
                case 274:
                case 275:
                    for (int i = 0; i < effects.size(); i++)
                    {
                        Particle particle = (Particle) effects.get(i);
                        spriteDrawer.draw(particle.tick % spriteDrawer.frameCount, particle.x, particle.y, 0, 3, painter);
                    }
                    return;
                case 219:
                case 292:
                    if (frame == 4)
                    {
                        tileDrawer.draw(0, super.x, super.y, this.flip, 3, painter);
                    }
                    if (frame == 24)
                    {
                        tileDrawer.draw(0, anchorX, anchorY, this.flip, 33, painter);
                    }
                    // A negative frameMap entry hides the sprite for that frame. The frame must
                    // stay within the map's length.
                    if (frameMap[frame] >= 0)
                    {
                        spriteDrawer.draw(frameMap[frame], super.x, super.y + 5, this.flip, 33, painter);
                        return;
                    }
                    break;
                case 224:
                    if (frame == 1 || frame == 15)
                    {
                        spriteDrawer.draw(0, super.x, super.y, 0, 33, painter);
                    }
                    if (gameState.visible)
                    {
                        // This needs frame ≥ 2 and (frame - 2) / 2 inside offsets3 while gameState
                        // is visible.
                        tileDrawer.draw(frame / 2 % tileDrawer.frameCount, super.x + offsets3[(frame - 2) / 2][0], super.y + offsets3[(frame - 2) / 2][1], this.flip, 33, painter);
                        return;
                    }
                    break;
                case 228:
                case 259:
                case 260:
                case 261:
                    for (int i = 0; i < effects.size(); i++)
                    {
                        Particle particle = (Particle) effects.get(i);
                        frameDrawer.drawPlain(particle.tick, particle.x, particle.y, 0, 3, painter);
                    }
                    for (int i = 0; i < projectiles.size(); i++)
                    {
                        Particle particle = (Particle) projectiles.get(i);
                        spriteDrawer.drawPlain(particle.kind, particle.x, particle.y, 0, 33, painter);
                    }
                    if (!checkTargetsInactive(1) && frame >= 4 && frame <= 12)
                    {
                        tileDrawer.drawPlain(frame % tileDrawer.columns, gameState.posX - cellSize * 20, gameState.posY - gameState.gap - 15, gameState.palette, 3, painter);
                        return;
                    }
                    break;
                case 233:
                    return;
                case 245:
                case 251:
                    // The frame - 8 bound keeps the lookup inside offsets3 even if the table has
                    // fewer than 12 rows.
                    if (!checkTargetsInactive(1) && frame >= 8 && frame <= 19 && frame - 8 < offsets3.length)
                    {
                        spriteDrawer.drawCell(offsets3[frame - 8][0], gameState.posX + cellSize * (offsets3[frame - 8][1] + 20),
                                gameState.posY - gameState.height / 2 - offsets3[frame - 8][2] - gameState.gap, gameState.palette, 3, painter);
                    }
                    for (int i = 0; i < projectiles.size(); i++)
                    {
                        Particle particle = (Particle) projectiles.get(i);
                        tileDrawer.draw(particle.tick / 2 % tileDrawer.frameCount, particle.x, particle.y, particle.palette, 3, painter);
                    }
                    return;
                case 246:
                case 253:
                    if (frame >= 10 && frame <= frameLimit - 4 && frame % 3 != 2)
                    {
                        tileDrawer.draw(frame / 2 % tileDrawer.frameCount, super.x, super.y + 3, this.flip, 3, painter);
                    }
                    for (int i = 0; i < projectiles.size(); i++)
                    {
                        Particle particle;
                        if ((particle = (Particle) projectiles.get(i)).kind == 0)
                        {
                            spriteDrawer.draw(0, particle.x, particle.y, 0, 3, painter);
                        }
                        else if (particle.kind == 1)
                        {
                            if (spriteDrawer.getImage() != null)
                            {
                                painter.drawRegion(spriteDrawer.getImage(), 0, 0, spriteDrawer.frameWidth, spriteDrawer.frameHeight - particle.palette, 0, particle.x, particle.y, 33);
                            }
                        }
                        else if ((particle.kind == 2 || particle.kind == 3) && spriteDrawer.getImage() != null)
                        {
                            // Kinds 2 and 3 read from rows 1 and 2 of the sheet, cropped like kind
                            // 1.
                            painter.drawRegion(spriteDrawer.getImage(), 0, (particle.kind - 1) * spriteDrawer.frameHeight, spriteDrawer.frameWidth, spriteDrawer.frameHeight - particle.palette, 0, particle.x, particle.y, 33);
                        }
                    }
                    return;
                case 247:
                case 254:
                    if (frame >= 5 && frame <= 7)
                    {
                        if (spriteDrawer.getImage() != null)
                        {
                            // The region widens by a quarter of the frame each frame from 5 to 7,
                            // covering one to three quarters.
                            painter.drawRegion(spriteDrawer.getImage(), 0, 0, spriteDrawer.frameWidth / 4 * (frame - 4), spriteDrawer.frameHeight, this.flip, super.x, super.y, 3);
                        }
                        if (!checkTargetsInactive(1))
                        {
                            frameDrawer.draw(0, super.x - cellSize * 10, gameState.posY - gameState.height + 10, this.flip, 3, painter);
                        }
                    }
                    if (frame == 7 || frame == 8 || frame == 14 || frame == 15)
                    {
                        spriteDrawer.draw(frame / 2 % spriteDrawer.frameCount, super.x - cellSize * 14, super.y, this.flip, 3, painter);
                        if (!checkTargetsInactive(1))
                        {
                            frameDrawer.draw(0, super.x - cellSize * 10, gameState.posY - gameState.height + 10, this.flip, 3, painter);
                        }
                    }
                    for (int i = 0; i < projectiles.size(); i++)
                    {
                        Bullet bullet = (Bullet) projectiles.get(i);
                        // State 254 adds random sparks before and after each bullet. Bullet
                        // coordinates are at ten times the pixel value.
                        if (super.state == 254 && GameMath.nextRandom(2) == 0)
                        {
                            shadowDrawer.draw(GameMath.nextRandom(5), bullet.x / 10 + GameMath.randomJitter(5) + cellSize * 5, bullet.y / 10 - 8, bullet.flipMode, 3, painter);
                        }
                        spriteDrawer.draw(bullet.age / 2 % spriteDrawer.frameCount, bullet.x / 10, bullet.y / 10, bullet.flipMode, 3, painter);
                        if (super.state == 254 && GameMath.nextRandom(2) == 0)
                        {
                            shadowDrawer.draw(GameMath.nextRandom(5), bullet.x / 10 + GameMath.randomJitter(5) + cellSize * 20, bullet.y / 10 - 8, bullet.flipMode, 3, painter);
                        }
                    }
                    for (int i = 0; i < effects.size(); i++)
                    {
                        Particle particle;
                        // A duration of 5 marks the effects drawn with shadowDrawer.
                        if ((particle = (Particle) effects.get(i)).duration == 5)
                        {
                            shadowDrawer.draw(particle.tick % shadowDrawer.frameCount, particle.x, particle.y, 0, 3, painter);
                        }
                        else
                        {
                            tileDrawer.draw(particle.tick % tileDrawer.frameCount, particle.x, particle.y, 0, 3, painter);
                        }
                    }
                    return;
                case 248:
                case 255:
                    if (!checkTargetsInactive(1))
                    {
                        if (frame == 5 || frame == 6 || frame == 10 || frame == 11 || frame == 14)
                        {
                            tileDrawer.draw(0, gameState.posX, gameState.posY - gameState.gap, 0, 33, painter);
                        }
                        if (frame >= 15 && frame <= 19)
                        {
                            spriteDrawer.draw(frame / 2 % spriteDrawer.frameCount, gameState.posX, gameState.posY - gameState.gap, 0, 33, painter);
                            return;
                        }
                    }
                    break;
                case 249:
                case 252:
                    if (!checkTargetsInactive(1) && (frame == 6 || frame == 8 || frame == 19 || frame == 21))
                    {
                        frameDrawer.draw(0, gameState.posX, gameState.posY, 0, 33, painter);
                    }
                    for (int i = 0; i < projectiles.size(); i++)
                    {
                        Particle particle;
                        // Each particle walks through offsets3 rows, with kind offsetting where it
                        // starts. facing scales the x offset, so it acts as a direction sign.
                        int row = ((particle = (Particle) projectiles.get(i)).tick + particle.kind) % offsets3.length;
                        tileDrawer.drawCell(particle.tick % tileDrawer.frameCount, particle.x, particle.y - particle.lift, particle.palette, 3, painter);
                        spriteDrawer.drawCell(offsets3[row][0], particle.x + particle.facing * (offsets3[row][1] + 20), particle.y - offsets3[row][2] - particle.lift, particle.palette, 3, painter);
                    }
                    return;
                case 250:
                    drawEffect250(painter);
                    return;
                case 266:
                    for (int i = 0; i < projectiles.size(); i++)
                    {
                        // Bullets appear one at a time, four frames apart: bullet i shows once the
                        // frame passes 3 + 4i.
                        if (frame > 3 + (i << 2))
                        {
                            Bullet bullet = (Bullet) projectiles.get(i);
                            int transform = 0;
                            if (this.flip == 2)
                            {
                                transform = 2;
                            }
                            spriteDrawer.draw(0, bullet.x, bullet.y, transform, 3, painter);
                        }
                    }
                    return;
                case 267:
                    if (frame > 2)
                    {
                        for (int i = 0; i < projectiles.size(); i++)
                        {
                            Bullet bullet = (Bullet) projectiles.get(i);
                            int transform = 0;
                            if (this.flip == 2)
                            {
                                transform = 2;
                            }
                            spriteDrawer.draw(0, bullet.x, bullet.y - 5, transform, 3, painter);
                        }
                        return;
                    }
                    break;
                case 268:
                    if (frame >= 3 && frame <= 9 || frame >= 17 && frame <= 23)
                    {
                        spriteDrawer.draw(0, anchorX, super.y + 3, 0, 3, painter);
                        return;
                    }
                    break;
                case 269:
                    for (int i = 0; i < projectiles.size(); i++)
                    {
                        Particle particle = (Particle) projectiles.get(i);
                        spriteDrawer.draw(0, particle.x, particle.y, this.flip, 3, painter);
                    }
                    return;
                case 276:
                case 277:
                    for (int i = 0; i < projectiles.size(); i++)
                    {
                        Bullet bullet = (Bullet) projectiles.get(i);
                        spriteDrawer.draw((bullet.phase + bullet.age) % spriteDrawer.frameCount, bullet.x, bullet.y, this.flip, 3, painter);
                    }
                    return;
                case 278:
                case 279:
                    for (int i = 0; i < projectiles.size(); i++)
                    {
                        Particle particle = (Particle) projectiles.get(i);
                        // These positions are relative: x from the target and y from the actor.
                        // kind plus palette × 5 selects the cell.
                        spriteDrawer.drawCell(particle.kind + particle.palette * 5, target.posX + particle.x, super.y + particle.y, 0, 3, painter);
                    }
                    for (int i = 0; i < effects.size(); i++)
                    {
                        Particle particle = (Particle) effects.get(i);
                        tileDrawer.drawCell(particle.kind + (particle.palette << 2), target.posX + particle.x, super.y + particle.y, 0, 3, painter);
                    }
                    return;
                case 281:
                    for (int i = 0; i < projectiles.size(); i++)
                    {
                        Bullet bullet;
                        int visibleHeight;
                        if ((visibleHeight = (bullet = (Bullet) projectiles.get(i)).age * spriteDrawer.frameHeight / 3 + spriteDrawer.frameHeight / 3) > spriteDrawer.frameHeight)
                        {
                            visibleHeight = spriteDrawer.frameHeight;
                        }
                        if (spriteDrawer.getImage() != null)
                        {
                            painter.drawRegion(spriteDrawer.getImage(), 0, spriteDrawer.frameHeight - visibleHeight + bullet.age % spriteDrawer.frameCount * spriteDrawer.frameHeight, spriteDrawer.frameWidth, visibleHeight, 0, bullet.x, bullet.y, 33);
                        }
                    }
                    for (int i = 0; i < effects.size(); i++)
                    {
                        if (frame > 8 + (i << 2))
                        {
                            Bullet bullet = (Bullet) effects.get(i);
                            int transform = 0;
                            if (this.flip == 2)
                            {
                                transform = 2;
                            }
                            frameDrawer.draw(frame % frameDrawer.frameCount, bullet.x, bullet.y, transform, 3, painter);
                        }
                    }
                    return;
                case 282:
                    if (frame > 12 && frame < 15)
                    {
                        spriteDrawer.draw(frame - 13, gameState.posX, gameState.posY - 10, this.flip, 33, painter);
                    }
                    else if (frame > 22 && frame < 25)
                    {
                        spriteDrawer.draw(frame - 23, gameState.posX, gameState.posY - 10, this.flip, 33, painter);
                    }
                    else if (frame > 28 && frame < 31)
                    {
                        spriteDrawer.draw(frame - 29, gameState.posX, gameState.posY - 10, this.flip, 33, painter);
                    }
                    else if (frame > 34 && frame < 37)
                    {
                        spriteDrawer.draw(frame - 35, gameState.posX, gameState.posY - 10, this.flip, 33, painter);
                    }
                    for (int i = 0; i < projectiles.size(); i++)
                    {
                        Particle particle;
                        int palette = (particle = (Particle) projectiles.get(i)).palette;
                        int kind = particle.kind;
                        if (particle.kind == 2)
                        {
                            palette = 5;
                        }
                        else if (particle.kind == 3)
                        {
                            kind = 2;
                        }
                        tileDrawer.draw(kind, particle.x, particle.y, palette, 3, painter);
                    }
                    return;
                case 291:
                    if (frame == 4)
                    {
                        tileDrawer.draw(0, anchorX, anchorY, this.flip, 33, painter);
                    }
                    // As in state 219, a negative map entry hides the sprite, here positioned 30
                    // cells to the side of the target.
                    if (frameMap[frame] >= 0)
                    {
                        spriteDrawer.draw(frameMap[frame], target.posX - cellSize * 30, target.posY + 5, this.flip, 33, painter);
                        return;
                    }
                    break;
                case 301:
                    if (frame == 1 || frame == 15)
                    {
                        spriteDrawer.draw(0, super.x, super.y, 0, 33, painter);
                    }
                    if (gameState.visible)
                    {
                        tileDrawer.draw(frame / 2 % tileDrawer.frameCount, super.x + offsets3[(frame - 2) / 2][0], super.y + offsets3[(frame - 2) / 2][1], this.flip, 33, painter);
                    }
                    for (int i = 0; i < effects.size(); i++)
                    {
                        // Effect i becomes visible once the frame passes 4i, so they appear one by
                        // one.
                        if (frame > i << 2)
                        {
                            Bullet bullet = (Bullet) effects.get(i);
                            int transform = 0;
                            if (this.flip == 0)
                            {
                                transform = 2;
                            }
                            frameDrawer.draw(frame % frameDrawer.frameCount, bullet.x, bullet.y, transform, 3, painter);
                        }
                    }
                    return;
                case 303:
                    if (frame >= 10 && frame <= frameLimit)
                    {
                        drawFormSprite(painter, spriteDrawer, this.form, super.x, super.y);
                        // leftHand and pendingShot must be set while this state is active.
                        drawFormSprite(painter, spriteDrawer, index, leftHand.x, leftHand.y);
                        drawFormSprite(painter, spriteDrawer, burst, pendingShot.x, pendingShot.y);
                        return;
                    }
                    break;
                case 401:
                    return;
                case 10001:
                    drawEffect10001(painter);
                    return;
                case 10002:
                    if (frame < 6)
                    {
                        spriteDrawer.draw(frame % spriteDrawer.frameCount, super.x, super.y - gameState.gap, this.flip, 33, painter);
                    }
                    if (frame >= 13 && frame <= 18)
                    {
                        tileDrawer.draw(frame % tileDrawer.frameCount, gameState.posX, gameState.posY - gameState.gap, this.flip, 33, painter);
                        return;
                    }
                    break;
                case 10003:
                    drawEffect10003(painter);
                    return;
                case 10004:
                    if (frame < 4)
                    {
                        tileDrawer.draw(frame / 2 % tileDrawer.frameCount, super.x, super.y, this.flip, 3, painter);
                    }
                    for (int i = 0; i < projectiles.size(); i++)
                    {
                        Particle particle = (Particle) projectiles.get(i);
                        spriteDrawer.draw(particle.tick / 2 % spriteDrawer.frameCount, particle.x, particle.y, this.flip, 33, painter);
                    }
                    return;
                case 10006:
                case 10011:
                    for (int i = 0; i < children.size(); i++)
                    {
                        Bullet bullet = (Bullet) children.get(i);
                        // The same cell is drawn four times with transforms 0, 2, 1 and 3, a
                        // mirrored set, around a 3×3 marker at the bullet centre.
                        tileDrawer.draw(bullet.phase + bullet.age / 3 % 2, bullet.x, bullet.y, 0, 40, painter);
                        tileDrawer.draw(bullet.phase + bullet.age / 3 % 2, bullet.x, bullet.y, 2, 36, painter);
                        tileDrawer.draw(bullet.phase + bullet.age / 3 % 2, bullet.x, bullet.y, 1, 24, painter);
                        tileDrawer.draw(bullet.phase + bullet.age / 3 % 2, bullet.x, bullet.y, 3, 0, painter);
                        painter.setColor(0);
                        painter.fillRect(bullet.x - 1, bullet.y - 1, 3, 3);
                    }
                    return;
                case 10007:
                    for (int i = 0; i < children.size(); i++)
                    {
                        Bullet bullet = (Bullet) children.get(i);
                        spriteDrawer.draw(bullet.age / 2 % spriteDrawer.frameCount, bullet.x, bullet.y, this.flip, 33, painter);
                        tileDrawer.draw(bullet.age / 2 % tileDrawer.frameCount, bullet.x, bullet.y, this.flip, 3, painter);
                    }
                    return;
                case 10008:
                    for (int i = 0; i < effects.size(); i++)
                    {
                        Particle particle = (Particle) effects.get(i);
                        spriteDrawer.draw(particle.kind, particle.x, particle.y, this.flip, 3, painter);
                    }
                    return;
                case 10010:
                case 10013:
                    // These states animate from the global Engine tick instead of the actor's
                    // frame, so they keep moving even if the frame is reset.
                    spriteDrawer.draw(Engine.tick / frameDivisor % spriteDrawer.frameCount, gameState.posX, gameState.posY - gameState.height / 2, this.flip, 3, painter);
                    return;
                case 10012:
                    if (frame <= frameLimit)
                    {
                        // Only x is stored at 1000 times the pixel value here; anchorY is used as
                        // is.
                        spriteDrawer.draw(1, anchorX / 1000, anchorY, this.flip, 3, painter);
                    }
                    for (int i = 0; i < projectiles.size(); i++)
                    {
                        Particle particle;
                        (particle = (Particle) projectiles.get(i)).renderer.draw(particle.tick / 2, particle.x, particle.y, this.flip, 3, painter);
                    }
                    return;
                case 10015:
                    for (int i = 0; i < projectiles.size(); i++)
                    {
                        Particle particle = (Particle) projectiles.get(i);
                        spriteDrawer.draw(particle.kind, gameState.posX, gameState.posY + particle.y, this.flip, 33, painter);
                    }
                    return;
                case 10017:
                    spriteDrawer.draw(Engine.tick / frameDivisor % spriteDrawer.frameCount, gameState.posX, gameState.posY - gameState.height / 4, this.flip, 3, painter);
                    return;
                case 10018:
                    for (int i = 0; i < projectiles.size(); i++)
                    {
                        Particle particle = (Particle) projectiles.get(i);
                        spriteDrawer.draw(particle.kind, particle.x, particle.y, this.flip, 33, painter);
                    }
                    return;
                case 10020:
                case 10021:
                case 10022:
                case 10026:
                    spriteDrawer.draw(Engine.tick / frameDivisor % spriteDrawer.frameCount, gameState.posX, gameState.posY - gameState.height / 2, this.flip, 3, painter);
                    return;
                case 10024:
                    spriteDrawer.draw(Engine.tick / frameDivisor % spriteDrawer.frameCount, gameState.posX, gameState.posY - gameState.height / 2, this.flip, 3, painter);
                    for (int i = 0; i < children.size(); i++)
                    {
                        Bullet bullet = (Bullet) children.get(i);
                        tileDrawer.draw(bullet.phase + bullet.age / 3 % 2, bullet.x, bullet.y, 0, 40, painter);
                        tileDrawer.draw(bullet.phase + bullet.age / 3 % 2, bullet.x, bullet.y, 2, 36, painter);
                        tileDrawer.draw(bullet.phase + bullet.age / 3 % 2, bullet.x, bullet.y, 1, 24, painter);
                        tileDrawer.draw(bullet.phase + bullet.age / 3 % 2, bullet.x, bullet.y, 3, 0, painter);
                    }
                    return;
                case 10025:
                    spriteDrawer.draw(frame / 2 % spriteDrawer.frameCount, super.x, super.y, this.flip, 3, painter);
                    return;
                case 10028:
                    if (frame > 16)
                    {
                        int offset = 0;
                        // The same stacked column as state 169, in its own colours, with no side
                        // effects.
                        int shimmer = Engine.tick % 2 << 1;
                        if (anchorY == 0)
                        {
                            shadowDrawer.drawCell(Engine.tick / 3 % shadowDrawer.frameCount, super.x, super.y + 7, 0, 3, painter);
                        }
                        painter.setColor(-15263716);
                        painter.fillRect(super.x - 20 - -4, super.y - 350 - anchorY, 32, 360);
                        painter.setColor(-14868960);
                        painter.fillRect(super.x - 18 - -4, super.y - 350 - anchorY, 28, 360);
                        painter.setColor(-9736336);
                        painter.fillRect(super.x - 16 - -4, super.y - 350 - anchorY, 24, 360);
                        painter.setColor(-14276565);
                        painter.fillRect(super.x - 14 - -4 + shimmer, super.y - 350 - anchorY, 20 - (shimmer << 1), 360);
                        painter.setColor(-7236459);
                        painter.fillRect(super.x - 12 - -4 + shimmer, super.y - 350 - anchorY, 16 - (shimmer << 1), 360);
                        painter.setColor(-262402);
                        painter.fillRect(super.x - 10 - -4 + shimmer, super.y - 350 - anchorY, 12 - (shimmer << 1), 360);
                        return;
                    }
                    break;
                case 10030:
                    return;
                default:
                    return;
            }
        }
        catch (Exception e)
        {
        }
    }
}
