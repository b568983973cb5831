/*
 * Draws a stage's visual elements from the lists and sprites it holds; each private method handles
 * one effect. The methods share the entities and bullets lists, which some methods cast to Bullet
 * and others to Particle, and the inherited primarySprite and secondarySprite. Frame choice is
 * driven by inherited counters such as phase, mode, scale and tint. Drawing only reads state;
 * nothing here moves entities or advances phase.
 */
package game6;

public final class LevelStage extends Actor4 {
    private SpriteFrames[] spriteFrames;
    private Actor target;
    private ObjectList entities;
    private ObjectList bullets;
    private short[] frameIndices;
    private int anchorX;
    private int savedY;

    /**
     * Entities are drawn as Bullet objects at frame 0, then bullets are drawn as Particle objects
     * using their own counter as the frame index.
     */
    private void drawProjectiles(PaintContext g) {
        Bullet bullet;
        for (int i = 0; i < entities.size(); ++i) {
            bullet = (Bullet) entities.get(i);
            primarySprite.drawFrame(0, bullet.x, bullet.y, 0, 3, g);
        }

        Particle particle;
        for (int i = 0; i < bullets.size(); ++i) {
            particle = (Particle) bullets.get(i);
            primarySprite.drawFrame(particle.counter, particle.x, particle.y, 0, 3, g);
        }

    }

    private void drawItems(PaintContext g) {
        Particle particle;
        for (int i = 0; i < bullets.size(); ++i) {
            particle = (Particle) bullets.get(i);
            // Only particles with frame 0 in a stage of kind 244 use the secondary sprite; all
            // others use the primary one.
            if (particle.frame == 0 && super.kind == 244) {
                // Dividing by 3 holds each frame for three counter steps; with counter 7 and
                // frameCount 2 the cell is 7/3 = 2, and 2 % 2 = 0.
                secondarySprite.drawCell(particle.counter / 3 % secondarySprite.frameCount,
                        particle.x, particle.y, tint, 33, g);
            } else {
                primarySprite.drawCell(particle.counter / 3 % primarySprite.frameCount,
                        particle.x, particle.y, tint, 33, g);
            }
        }
    }

    private void drawHud(PaintContext g) {
        // Nothing is drawn before phase 21 or while the primary image is missing, because
        // getImage() is passed straight to drawRegion.
        if (phase > 20 && primarySprite.getImage() != null) {
            // the visible slice widens as the phase advances
            int divisor = 1;
            int width = 0;
            int pad = 0;
            int left;
            int bitmapWidth;
            // The source rectangle stays centred on the image as it widens. For a width of 90 at
            // phase 22 it is 30 wide starting at 45 - 15 = 30. At phase 25 it is 45 wide starting
            // at 45 - 22 = 23. From phase 27 the full image is drawn.
            if (phase < 24) {
                divisor = 3;
                bitmapWidth = primarySprite.width / 3;
                left = primarySprite.width / 2 - bitmapWidth / 2;
            } else if (phase < 27) {
                divisor = 2;
                bitmapWidth = primarySprite.width / 2;
                left = primarySprite.width / 2 - bitmapWidth / 2;
            } else {
                bitmapWidth = primarySprite.width;
                left = 0;
            }

            g.drawRegion(primarySprite.getImage(), left, 0, bitmapWidth, primarySprite.height, 0, BaseScreen2.currentScreen.offsetX + super.posX, BaseScreen2.currentScreen.offsetY + super.posY, 3);
            int offset;
            // The secondary image goes through the same third, half and full steps, reusing the
            // divisor chosen above.
            if (phase < 24) {
                width = secondarySprite.width / divisor;
                offset = secondarySprite.width / 2 - width / 2;
            } else if (phase < 27) {
                width = secondarySprite.width / divisor;
                offset = secondarySprite.width / 2 - width / 2;
            } else {
                width = secondarySprite.width;
                offset = 0;
            }

            // The secondary image is placed at anchorX and savedY rather than the actor's
            // position, shifted by the current screen offset like the primary image.
            g.drawRegion(secondarySprite.getImage(), offset, 0, width, secondarySprite.height, 0, BaseScreen2.currentScreen.offsetX + anchorX, BaseScreen2.currentScreen.offsetY + savedY, 3);
        }
    }

    private void drawEnemies(PaintContext g) {
        // The actor's own frame is shown only until phase passes limit; the entity particles are
        // drawn regardless.
        if (phase <= limit) {
            primarySprite.drawFrame(0, super.posX, super.posY, 0, 3, g);
        }

        for (int i = 0; i < entities.size(); ++i) {
            Particle particle = (Particle) entities.get(i);
            primarySprite.drawFrame(particle.counter, particle.x, particle.y, 0, 3, g);
        }

    }

    private void drawEffects(PaintContext g) {
        // Mode selects one of three four-piece layouts. Horizontal spread is multiplied by scale.
        // In mode 0 with scale 1, the x offsets are -4, +4, +8 and +12, and the y offsets work out
        // to +2, +4, +6 and +8.
        if (mode == 0) {
            primarySprite.drawCell(4, super.posX - (scale << 2),
                    super.posY + 14 - 4 - 8, tint, 33, g);
            primarySprite.drawCell(4, super.posX + (scale << 2),
                    super.posY + 14 - 2 - 8, tint, 33, g);
            primarySprite.drawCell(5, super.posX + (scale << 3),
                    super.posY + 14 - 8, tint, 33, g);
            primarySprite.drawCell(5, super.posX + scale * 12,
                    super.posY + 14 + 2 - 8, tint, 33, g);
        } else if (mode == 1) {
            primarySprite.drawCell(2, super.posX - scale * 5, super.posY - 6 - 24, tint, 33, g);
            primarySprite.drawCell(2, super.posX + scale * 5, super.posY - 3 - 16, tint, 33, g);
            primarySprite.drawCell(3, super.posX + scale * 15, super.posY + 2 - 10, tint, 33, g);
            primarySprite.drawCell(3, super.posX + scale * 25, super.posY + 13 - 10, tint, 33, g);
        } else if (mode == 2) {
            primarySprite.drawCell(0, super.posX - scale * 5, super.posY - 6 - 24, tint, 33, g);
            primarySprite.drawCell(0, super.posX + scale * 5, super.posY - 3 - 6 - 10, tint, 33, g);
            primarySprite.drawCell(0, super.posX + scale * 15, super.posY + 2 - 10, tint, 33, g);
            primarySprite.drawCell(0, super.posX + scale * 25, super.posY + 13 - 10, tint, 33, g);
        }

        // Over phases 10 to 13 the cell steps 2, 2, 3, 3, so each cell lasts two phases. It is
        // drawn near the player only while isAlive(1) is false.
        if (phase >= 10 && phase < 14 && !isAlive(1)) {
            secondarySprite.drawCell(2 + (phase - 10) / 2,
                    GameState2.playerX + scale * 20, GameState2.playerY - 50, tint, 3, g);
        }

    }

    private void drawForeground(PaintContext g) {
        Particle particle;
        // Iterating from the end draws earlier list entries last, so they appear on top.
        for (int i = entities.size() - 1; i >= 0; --i) {
            particle = (Particle) entities.get(i);
            primarySprite.drawFrame(particle.frame, particle.x, particle.y,
                    tint, 33, g);
        }
    }

    private void drawBullets(PaintContext g) {
        int variant = 0;
        // Variant 2 is used only when isAlive(1) is false and the player state is 2.
        if (!isAlive(1) && GameState2.playerState == 2) {
            variant = 2;
        }

        // For phases 0 to 5, phase / 2 gives frames 0, 0, 1, 1, 2, 2, wrapped by frameCount.
        if (phase < 6) {
            secondarySprite.drawCell(phase / 2 % secondarySprite.frameCount,
                    super.posX - 10 * scale, super.posY, variant, 3, g);
        }

        Bullet bullet;
        for (int i = entities.size() - 1; i >= 0; --i) {
            bullet = (Bullet) entities.get(i);
            primarySprite.drawFrame(bullet.tick / 2 % primarySprite.frameCount, bullet.x, bullet.y, tint, 3, g);
        }
    }

    private void drawPowerups(PaintContext g) {
        for (int i = 0; i < entities.size(); ++i) {
            Particle particle = (Particle) entities.get(i);
            // The frame cycles through 2, 3 and 4 as the counter advances.
            primarySprite.drawFrame(2 + particle.counter % 3, particle.x, particle.y, tint, 33, g);
        }

    }

    private void drawBanner(PaintContext g) {
        Particle particle;
        for (int i = 0; i < bullets.size(); ++i) {
            particle = (Particle) bullets.get(i);
            // Particle coordinates are divided by 10 before drawing.
            secondarySprite.drawFrame(particle.counter % secondarySprite.frameCount, particle.x / 10,
                    particle.y / 10, 0, 33, g);
        }

        // Phases 0 to 2 show frames 0 to 2. Phases 10 to 12 play the same frames in reverse, 2
        // down to 0.
        if (phase <= 2) {
            primarySprite.drawFrame(phase, super.posX, super.posY, 0, 33, g);
        }

        if (phase >= 10 && phase <= 12) {
            primarySprite.drawFrame(12 - phase, super.posX, super.posY, 0, 33, g);
        }

    }

    private void drawMessages(PaintContext g) {
        // Each of the three phase windows maps its two phases to the same frame arguments, -10 and
        // -9, drawn 10 pixels above the player.
        if (phase > 2 && phase < 5) {
            primarySprite.drawFrame(phase - 13, GameState2.playerX, GameState2.playerY - 10, tint, 33, g);
        } else if (phase > 12 && phase < 15) {
            primarySprite.drawFrame(phase - 23, GameState2.playerX, GameState2.playerY - 10, tint, 33, g);
        } else if (phase > 18 && phase < 21) {
            primarySprite.drawFrame(phase - 29, GameState2.playerX, GameState2.playerY - 10, tint, 33, g);
        }

    }
}
