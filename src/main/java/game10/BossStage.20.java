package game10;

public final class BossStage extends Actor3 {
    private int[][] positions;
    private int effectStartX;
    private int[][] impactOffsets;
    private int[][] targetOffsets;
    /**
     * Array and list fields are read without null checks, so every draw and update method assumes
     * the setup for the active skill has filled them.
     */
    private Animation[] animations;
    private Actor2 target;
    private ObjectList projectiles;
    private ObjectList effects;
    private short[] frameSequence;
    private int effectAnchorX;
    private int effectAnchorY;
    private int[] parameters;
    private int phase;

    // Caster blinks around the target and strikes it several times.
    private void updateComboAttack() {
        // Runs only while frame is below duration and state 3 is not set; otherwise the caster is
        // hidden unless state 1 is set, and the stage finishes.
        if (frame < duration && !checkState(3)) {
            // The caster is hidden on frames 0 to 5, from 25 on, and on any frame whose last digit
            // is 2 to 9, so between 6 and 24 it shows only on frames ending in 0 or 1 (10, 11, 20,
            // 21).
            if (frame % 10 <= 9 && frame % 10 > 1 || frame <= 5 || frame >= 25) {
                caster.visible = false;
            } else {
                caster.visible = true;
            }
            // Frames 1, 10 and 20 re-place the caster 30 units behind the target on the side it
            // faces: facing 2 gives direction 1, so caster.x becomes target.x - 30.
            if (frame == 1 || frame == 10 || frame == 20) {
                prepareCaster();
                direction = -1;
                if (facing == 2) {
                    direction = 1;
                }
                caster.facing = facing;
                caster.x = target.x - direction * 30;
                caster.y = target.y;
            }
            // Strikes land on frames 2, 7, 12, 17 and 22, so five hits in all, each calling
            // applyHit once.
            if (frame < 24 && (frame % 10 == 2 || frame % 10 == 7)) {
                // Effect 108 appears on every strike for skill 187, and otherwise only on frames
                // 2, 12 and 22.
                if (frame % 10 == 2 || super.skillId == 187) {
                    Screen.addEffect((short) 108, 7, target.x - direction * 5, target.y - target.height / 2 + Engine.nextRandom(10), facing, owner);
                }
                triggerImpact(5, 5, 10, true);
                // The y value (caster.height / 3 << 1) is two thirds of the height: a height of 60
                // gives 40, so the effect sits at caster.y - altitude - 40 + 10.
                Screen.addEffect((short) 36, 0, caster.x + direction * 25, caster.y - caster.altitude - (caster.height / 3 << 1) + 10, facing, owner);
                int hitVariant = 0;
                if (super.skillId == 187) {
                    hitVariant = 4;
                }
                Screen.addEffect((short) 25, hitVariant, target.x - direction * 5, target.y - target.height / 2 + Engine.nextRandom(10), facing, owner);
                if (super.skillId == 187) {
                    Screen.addEffect((short) 119, 2, caster.x + direction * 25, caster.y - caster.height / 2 + 2, (byte) caster.facing, owner);
                }
                applyHit(0, target);
            }
            // Frame 22 makes the caster visible and puts it back at the stage origin, the same
            // frame as the last strike. The blink test hides it again from frame 23 on.
            if (frame == 22) {
                caster.visible = true;
                prepareCaster();
                direction = -1;
                if (facing == 2) {
                    direction = 1;
                }
                caster.facing = facing;
                caster.x = super.x;
                caster.y = super.y;
            }
            return;
        }
        if (!checkState(1)) {
            caster.visible = false;
        }
        finish();
    }

    // Target is lifted into the air, struck there and slammed back down.
    private void updateLaunchAttack() {
        // The whole lift runs inside this frame window. Ending early through state 3 skips the
        // cleanup below, which also checks state 3.
        if (frame < duration && !checkState(3)) {
            if (frame == 10) {
                caster.x = target.x - direction * 30;
                caster.y = target.y;
            }
            if (frame == 12 || frame == 17) {
                if (super.skillId == 177) {
                    Screen.addEffect((short) 19, 0, caster.x + direction * 25, caster.y - caster.altitude - (caster.height / 3 << 1) + 10, facing, owner);
                    Screen.addEffect((short) 108, 1, caster.x + direction * 25, caster.y - caster.altitude - (caster.height / 3 << 1) + 10, facing, owner);
                } else {
                    Screen.addEffect((short) 36, 0, caster.x + direction * 25, caster.y - caster.altitude - (caster.height / 3 << 1) + 10, facing, owner);
                }
                Screen.addEffect((short) 25, 0, target.x - direction * 5, target.y - target.height / 2 + Engine.nextRandom(10), facing, owner);
            }
            if (frame == 20) {
                // Frame 20 starts the rise at velocity 35. The velocity then drops by 5 each frame
                // to 0, so liftHeight grows by 35, 30, 25 and so on over frames 20 to 27.
                velocity = 35;
                caster.visible = true;
            }
            if (frame >= 20 && frame <= 27) {
                // target.altitude takes liftHeight before the increment, so the target trails the
                // computed height by one frame.
                target.altitude = liftHeight;
                liftHeight += velocity;
                if (velocity > 0) {
                    velocity -= 5;
                }
                applyHit(-1, target);
            }
            if (frame == 25) {
                caster.visible = false;
            }
            // On frame 23 the caster jumps to altitude 105 beside the target, and effect 30 runs
            // with a length of 400.
            if (frame == 23) {
                caster.altitude = 105;
                prepareCaster();
                direction = -1;
                if (facing == 2) {
                    direction = 1;
                }
                caster.facing = facing;
                caster.x = target.x - direction * 30;
                Screen.addEffect((short) 30, 0, caster.x - direction * 5, caster.y - caster.height / 2 - caster.altitude, 400, facing, owner);
            }
            // Frames 23 to 40 hold the caster at 105. From 27 on the target is also pinned at 105,
            // overriding the rise above.
            if (frame >= 23 && frame <= 40) {
                caster.altitude = 105;
                // On frame 27 both the rise block and this block run. This one runs later, so 105
                // wins.
                if (frame >= 27) {
                    target.altitude = 105;
                }
                applyHit(-1, target);
            }
            // Frame 40 is the slam: the impact triggers, and the fall starts from height 120 at
            // velocity 10.
            if (frame == 40) {
                triggerImpact(5, 5, 10, true);
                if (super.skillId == 177) {
                    Screen.addEffect((short) 19, 0, caster.x + direction * 25, caster.y - caster.altitude - (caster.height / 3 << 1) + 10, facing, owner);
                    Screen.addEffect((short) 108, 1, caster.x + direction * 25, caster.y - caster.altitude - (caster.height / 3 << 1) + 10, facing, owner);
                } else {
                    Screen.addEffect((short) 36, 0, caster.x + direction * 25, caster.y - caster.altitude - (caster.height / 3 << 1) + 10, facing, owner);
                    Screen.addEffect((short) 35, 0, target.x - direction * 5, target.y - target.altitude - target.height / 2, facing, owner);
                }
                velocity = 10;
                liftHeight = 120;
            }
            // During the fall, height drops by 10, 15, 20, 25, 30 and 35 over frames 41 to 46, a
            // total of 135. The clamp keeps the altitude at 0 or above.
            if (frame >= 41 && frame <= 46) {
                liftHeight -= velocity;
                target.altitude = liftHeight;
                velocity += 5;
                if (target.altitude < 0) {
                    target.altitude = 0;
                }
                // Knockback is kept up every fall frame and only cleared after frame 47, or in the
                // cleanup when the stage ends.
                target.knockbackX = direction * 15;
                caster.refresh();
            }
            if (frame > 47) {
                target.knockbackX = 0;
            }
            return;
        }
        if (!checkState(3)) {
            caster.visible = false;
            target.knockbackX = 0;
        }
        finish();
    }

    // Three strikes on frames 7, 10 and 13.
    private void updateTripleStrike() {
        if (frame < duration && !checkState(3)) {
            // The caster is placed once on frame 1 and does not follow the target after that.
            if (frame == 1) {
                caster.x = target.x - direction * 30;
                caster.y = target.y;
            }
            if (frame == 7 || frame == 10 || frame == 13) {
                applyHit(0, target);
                int effectVariant = 1;
                // Variant 1 is used only for skill 218 on frames 7 and 13; the frame-10 strike and
                // all other skills use variant 0.
                if (super.skillId != 218 || frame == 10) {
                    effectVariant = 0;
                }
                Screen.addEffect((short) 36, effectVariant, caster.x + direction * 25, caster.y - caster.altitude - (caster.height / 3 << 1) + 10, facing, owner);
                int hitVariant = 0;
                if (super.skillId == 186) {
                    hitVariant = 4;
                }
                Screen.addEffect((short) 25, hitVariant, target.x - direction * 5, target.y - target.height / 2 + Engine.nextRandom(10), facing, owner);
                // Frame 10 is the middle strike and adds the extra effects for each skill.
                if (frame == 10) {
                    Screen.addEffect((short) 108, 7, caster.x + direction * 25, caster.y - caster.altitude - (caster.height / 3 << 1) + 10, facing, owner);
                    if (super.skillId == 186) {
                        Screen.addEffect((short) 119, 1, caster.x + direction * 25, caster.y - caster.height / 2 + 2, facing, owner);
                    }
                    if (super.skillId == 218) {
                        Screen.addEffect((short) 119, 4, caster.x + direction * 20, caster.y - caster.height / 2 + 2, facing, owner);
                    }
                }
            }
            return;
        }
        if (!checkState(3)) {
            caster.visible = false;
            target.knockbackX = 0;
        }
        finish();
    }

    private void drawCasterBursts(GraphicsContext graphics) {
        if (frame >= 15 && frame <= 20) {
            // Frames 15 to 20 give sprite frames 1 to 3, since (frame - 11) / 3 turns 15 into 1
            // and 20 into 3. Frames 25 to 30 give frames 0 to 1, drawn 10 units lower.
            mainSprite.draw((frame - 11) / 3, caster.x + effectAnchorX, caster.y + effectAnchorY, facing, 3, graphics);
            return;
        }
        if (frame >= 25 && frame <= 30) {
            mainSprite.draw((frame - 25) / 3, caster.x + effectAnchorX, caster.y + effectAnchorY + 10, facing, 3, graphics);
        }
    }

    private void drawImpact(GraphicsContext graphics) {
        if (frame > 10 && frame < 18) {
            int drawX = super.x + impactOffsets[1][0];
            int drawY = super.y + impactOffsets[1][1];
            int spriteFrame = 1;
            // Frames 11 and 12 use impact offset 0 and sprite 0. Frames 13 to 17 use offset 1 and
            // sprite 1.
            if (frame < 13) {
                drawX = super.x + impactOffsets[0][0];
                drawY = super.y + impactOffsets[0][1];
                spriteFrame = 0;
            }
            mainSprite.draw(spriteFrame, drawX, drawY, facing, 3, graphics);
        }
    }

    private void drawSlideWithParticles(GraphicsContext graphics) {
        if (frame < duration) {
            int drawX = effectStartX;
            // Sprite frames 0 and 1 run for frames up to 3, then hold at 2 until frame 16. After
            // 16 they count down as 22 - frame, so frame 20 gives 2.
            int spriteFrame = frame / 2;
            if (frame > 16) {
                spriteFrame = 22 - frame;
                if (frame > 20) {
                    // The slide steps forward by stepDistance on frames 19 and 20 and by twice
                    // that from frame 21. Frames 10 to 12 also show a single step.
                    drawX = effectStartX + (stepDistance << 1);
                } else if (frame > 18) {
                    drawX = effectStartX + stepDistance;
                }
            } else if (frame >= 4) {
                spriteFrame = 2;
            }
            // This variant never shows sprite frame 2 and uses frame 3 in its place. That covers
            // the hold between frames 4 and 16 and frame 20 on the way back.
            if (spriteFrame == 2) {
                spriteFrame = 3;
            }
            if (frame >= 10 && frame <= 12) {
                drawX = effectStartX + stepDistance;
            }
            mainSprite.draw(spriteFrame, drawX, super.y, facing, 3, graphics);
        }
        for (int i = 0; i < projectiles.size(); i++) {
            Particle particle = (Particle) projectiles.get(i);
            secondSprite.draw(0, particle.x, particle.y, facing, 3, graphics);
        }
        for (int i = 0; i < effects.size(); i++) {
            Particle particle = (Particle) effects.get(i);
            thirdSprite.draw(particle.tick % thirdSprite.frameCount, particle.x, particle.y, facing, 3, graphics);
        }
    }

    private void drawSlide(GraphicsContext graphics) {
        if (frame < duration) {
            int drawX = super.x;
            int spriteFrame = frame / 2;
            if (frame > 16) {
                spriteFrame = 22 - frame;
                if (frame > 20) {
                    drawX = super.x + (stepDistance << 1);
                } else if (frame > 18) {
                    drawX = super.x + stepDistance;
                }
            } else if (frame >= 4) {
                spriteFrame = 2;
            }
            if (frame >= 10 && frame <= 12) {
                drawX = super.x + stepDistance;
            }
            mainSprite.draw(spriteFrame, drawX, super.y, facing, 3, graphics);
        }
        for (int i = 0; i < projectiles.size(); i++) {
            Particle particle = (Particle) projectiles.get(i);
            drawSprite(graphics, secondSprite, particle.frameOffset, particle.x, particle.y);
        }
    }

    // Draws a layered beam from the anchor point to each projectile.
    private void drawBeam(GraphicsContext graphics) {
        int offsetY = 0;
        // Extension is 0 before frame 28, 5 on frame 28 (with the bar raised by 6), and 10 after.
        // This lengthens the beam behind the anchor.
        int extension = 5;
        if (frame == 28) {
            offsetY = -6;
        } else if (frame > 28) {
            offsetY = 0;
            extension = 10;
        } else {
            extension = 0;
        }
        for (int i = 0; i < projectiles.size(); i++) {
            Particle particle = (Particle) projectiles.get(i);
            // Facing 2 draws the beam from the anchor rightward to the particle. Any other facing
            // draws it leftward, starting at anchor minus the distance.
            if (facing == 2) {
                // Three nested bars are drawn, 14, 12 and 8 high, each centred on effectAnchorY
                // and drawn over the last, giving a layered beam.
                graphics.setColor(-820712);
                graphics.fillRect(effectAnchorX - extension, effectAnchorY - 7, Engine.abs(particle.x - effectAnchorX) + extension, 14);
                graphics.setColor(-791797);
                graphics.fillRect(effectAnchorX - extension, effectAnchorY - 6, Engine.abs(particle.x - effectAnchorX) + extension, 12);
                graphics.setColor(-131587);
                graphics.fillRect(effectAnchorX - extension, effectAnchorY - 4, Engine.abs(particle.x - effectAnchorX) + extension, 8);
            } else {
                graphics.setColor(-820712);
                graphics.fillRect(effectAnchorX - Engine.abs(particle.x - effectAnchorX), effectAnchorY - 7, Engine.abs(particle.x - effectAnchorX) + extension, 14);
                graphics.setColor(-791797);
                graphics.fillRect(effectAnchorX - Engine.abs(particle.x - effectAnchorX), effectAnchorY - 6, Engine.abs(particle.x - effectAnchorX) + extension, 12);
                graphics.setColor(-131587);
                graphics.fillRect(effectAnchorX - Engine.abs(particle.x - effectAnchorX), effectAnchorY - 4, Engine.abs(particle.x - effectAnchorX) + extension, 8);
            }
            fourthSprite.draw(0, particle.x, particle.y, facing, 3, graphics);
        }
        if (frame > 8 && frame < 42) {
            if (facing == 2) {
                // For facing 2 the body sprite's offset flips so it shifts the other way.
                extension = -extension;
            }
            int spriteFrame = 0;
            if (frame < 16) {
                spriteFrame = 2;
            } else if (frame == 16 || frame == 17) {
                spriteFrame = 1;
            }
            secondSprite.draw(spriteFrame, super.x + extension, super.y + 38 + offsetY, facing, 33, graphics);
        }
        if (frame >= 18 && frame <= 20) {
            thirdSprite.draw(frame % thirdSprite.frameCount, effectAnchorX, effectAnchorY, facing, 3, graphics);
        }
        if (frame < 12) {
            // Frames 2 to 9 alternate between sprite frames 1 and 2 every two frames. Frames 0, 1,
            // 10 and 11 show frame 0.
            int spriteFrame = 1 + frame / 2 % 2;
            if (frame < 2 || frame > 9) {
                spriteFrame = 0;
            }
            mainSprite.draw(spriteFrame, super.x, super.y, facing, 17, graphics);
        }
        if (frame > 40) {
            int spriteFrame = 1 + frame / 2 % 2;
            if (frame > 46) {
                spriteFrame = 0;
            }
            mainSprite.draw(spriteFrame, super.x, super.y, facing, 17, graphics);
        }
    }

    private void drawEffectList(GraphicsContext graphics) {
        for (int i = 0; i < effects.size(); i++) {
            Projectile projectile;
            // An effect in its first three frames plays thirdSprite backward, going 2, 1, 0. After
            // that the caster's current pose is drawn at the effect's position.
            if ((projectile = (Projectile) effects.get(i)).frame < 3) {
                thirdSprite.draw(2 - projectile.frame, projectile.x, projectile.y, facing, 33, graphics);
            } else {
                caster.draw(graphics, projectile.x, projectile.y, caster.currentFrame, caster.facing, true);
            }
            int offsetX = -20;
            if (facing == 2) {
                offsetX = 20;
            }
            if (frame > 20) {
                mainSprite.draw(frame / frameDelay % mainSprite.frameCount, projectile.x + offsetX, projectile.y - caster.height / 2, facing, 3, graphics);
            }
        }
        if (frame > 20) {
            mainSprite.draw(frame / frameDelay % mainSprite.frameCount, super.x, super.y, facing, 3, graphics);
        }
    }

    private void drawStrikeSequence(GraphicsContext graphics) {
        if (caster != null) {
            if (frame == 1) {
                secondSprite.draw(0, super.x, super.y + caster.height / 2, facing, 33, graphics);
            }
            if (frame >= 9 && frame <= 11 || frame > 25 && frame < 33) {
                int offsetX = 16;
                if (facing == 0) {
                    offsetX = -16;
                }
                mainSprite.draw(2, caster.x + offsetX, caster.y - caster.height / 2 + 2, facing, 3, graphics);
            }
        }
        if (frame >= 12 && frame <= 15) {
            secondSprite.draw((frame - 12) / 2, super.x, super.y, facing, 3, graphics);
        }
        if (frame >= 17 && frame <= 20) {
            thirdSprite.draw((frame - 17) / 2, super.x, super.y, facing, 3, graphics);
        }
        for (int i = 0; i < projectiles.size(); i++) {
            Projectile projectile = (Projectile) projectiles.get(i);
            secondSprite.draw(projectile.frame / 2, projectile.x, projectile.y, facing, 33, graphics);
        }
    }

    private void drawQuickStrikeSequence(GraphicsContext graphics) {
        if (caster != null && (frame >= 2 && frame <= 3 || frame > 16 && frame < 22)) {
            int offsetX = 16;
            if (facing == 0) {
                offsetX = -16;
            }
            mainSprite.draw(2, caster.x + offsetX, caster.y - caster.height / 2 + 2 - caster.altitude, facing, 3, graphics);
        }
        if (frame >= 3 && frame <= 6) {
            // (frame - 12) / 2 is negative for frames 3 to 6, from -4 to -3. The same holds for
            // (frame - 17) / 2 on frames 8 to 11.
            secondSprite.draw((frame - 12) / 2, super.x, super.y, facing, 3, graphics);
        }
        if (frame >= 8 && frame <= 11) {
            thirdSprite.draw((frame - 17) / 2, super.x, super.y, facing, 3, graphics);
        }
        for (int i = 0; i < projectiles.size(); i++) {
            Projectile projectile = (Projectile) projectiles.get(i);
            secondSprite.draw(projectile.frame / 2, projectile.x, projectile.y, facing, 33, graphics);
        }
        if (super.skillId == 213 || super.skillId == 272) {
            for (int i = 0; i < effects.size(); i++) {
                Projectile projectile = (Projectile) effects.get(i);
                fourthSprite.draw(projectile.variant, projectile.x, projectile.y, facing, 33, graphics);
            }
            return;
        }
    }

    private void drawProjectiles(GraphicsContext graphics) {
        if (frame >= 4 && frame < duration) {
            mainSprite.draw((frame - 4) / frameDelay % mainSprite.frameCount, super.x - stepDistance, super.y, facing, 3, graphics);
        }
        // Skills 49 and 50 draw only the particle pairs. Skills 220 and 293 use variant sprites
        // and fifthSprite. All other skills use the default effect drawing.
        if (super.skillId != 49 && super.skillId != 50) {
            if (super.skillId != 220 && super.skillId != 293) {
                if (frame > 1 && frame < duration - 1 && secondSprite != null) {
                    secondSprite.draw(frame / 2 % secondSprite.frameCount, effectAnchorX, effectAnchorY + 5, facing, 33, graphics);
                }
                for (int i = 0; i < effects.size(); i++) {
                    Projectile projectile;
                    if ((projectile = (Projectile) effects.get(i)).frame == 0) {
                        thirdSprite.draw(projectile.frame, projectile.x, projectile.y, facing, 3, graphics);
                    } else {
                        fourthSprite.draw(projectile.frame, projectile.x, projectile.y, facing, 3, graphics);
                    }
                }
                return;
            }
            if (frame > 1 && frame < duration - 1 && secondSprite != null) {
                secondSprite.draw(frame / 2 % secondSprite.frameCount, effectAnchorX, effectAnchorY + 5, facing, 33, graphics);
            }
            for (int i = 0; i < effects.size(); i++) {
                Projectile projectile;
                if ((projectile = (Projectile) effects.get(i)).frame == 0) {
                    thirdSprite.draw(projectile.variant, projectile.x + direction * 5, projectile.y + 4, facing, 3, graphics);
                } else if (projectile.variant == 0) {
                    fourthSprite.draw(projectile.frame, projectile.x, projectile.y, facing, 3, graphics);
                } else {
                    fifthSprite.draw(projectile.frame, projectile.x, projectile.y, facing, 3, graphics);
                }
            }
            return;
        }
        for (int i = 0; i < projectiles.size(); i++) {
            Particle particle = (Particle) projectiles.get(i);
            if (secondSprite != null) {
                secondSprite.draw(particle.tick % secondSprite.frameCount, particle.x, particle.y, facing, 3, graphics);
            }
            thirdSprite.draw((particle.tick + particle.frameOffset) % thirdSprite.frameCount, particle.x, particle.y, facing, 3, graphics);
        }
    }

    private void drawCasterAura(GraphicsContext graphics) {
        int frameCount = 2;
        // This method changes the frameDelay field itself: 4 by default, then 2 after frame 40, so
        // other uses of frameDelay see the new value.
        frameDelay = 4;
        if (frame > 40) {
            frameCount = mainSprite.frameCount;
            frameDelay = 2;
        }
        mainSprite.draw(frame / frameDelay % frameCount, caster.x, caster.y - caster.height / 2, facing, 3, graphics);
    }

    private void drawCasterAuraWithParticles(GraphicsContext graphics) {
        int frameCount = 3;
        if (frame > 20) {
            frameCount = mainSprite.frameCount;
        }
        mainSprite.draw(frame / 2 % frameCount, caster.x, caster.y, facing, 3, graphics);
        for (int i = 0; i < projectiles.size(); i++) {
            Projectile projectile = (Projectile) projectiles.get(i);
            // Each projectile is drawn four times with the orientations 0, 2, 1 and 3 and
            // different draw modes.
            secondSprite.draw(projectile.variant + projectile.frame / 3 % 2, projectile.x, projectile.y, 0, 40, graphics);
            secondSprite.draw(projectile.variant + projectile.frame / 3 % 2, projectile.x, projectile.y, 2, 36, graphics);
            secondSprite.draw(projectile.variant + projectile.frame / 3 % 2, projectile.x, projectile.y, 1, 24, graphics);
            secondSprite.draw(projectile.variant + projectile.frame / 3 % 2, projectile.x, projectile.y, 3, 0, graphics);
        }
    }

    // Replaces stored damage records with the matching ones from the given list.
    public final void updateDamage(ObjectList updates) {
        // Records are matched by targetId. Only the first matching update is applied, because of
        // the break, and null entries on either side are skipped.
        for (int i = 0; i < damageRecords.size(); i++) {
            DamageInfo record;
            if ((record = (DamageInfo) damageRecords.get(i)) != null) {
                for (int j = 0; j < updates.size(); j++) {
                    DamageInfo update;
                    if ((update = (DamageInfo) updates.get(j)) != null && record.targetId == update.targetId) {
                        if (Screen.debugDamage) {
                            // The debug line logs the old damage value before it is overwritten.
                            Game.chat.addMessage(Strings.debugSender, "+DAM: ", new StringBuffer().append(record.damage).toString(), (byte) 1, false);
                        }
                        record.damage = update.damage;
                        record.damageType = update.damageType;
                        // New arrays are sized from update.effectTypes. effectParams and
                        // effectValues are assumed to be at least that long.
                        record.effectTypes = new int[update.effectTypes.length];
                        record.effectParams = new int[update.effectTypes.length];
                        record.effectValues = new int[update.effectTypes.length];
                        for (int k = 0; k < record.effectTypes.length; k++) {
                            record.effectTypes[k] = update.effectTypes[k];
                            record.effectParams[k] = update.effectParams[k];
                            record.effectValues[k] = update.effectValues[k];
                        }
                        break;
                    }
                }
            }
        }
    }

    // Applies damage records to their targets; records whose target is gone are removed.
    public static void applyDamage(ObjectList records, Actor2 attacker, boolean showNumbers) {
        // Removing an entry shifts the later ones down, so i is decremented to avoid skipping the
        // next record.
        for (int i = 0; i < records.size(); i++) {
            DamageInfo info;
            Actor2 victim;
            if ((victim = Actor2.find((int) (info = (DamageInfo) records.get(i)).targetId, info.targetType)) == null) {
                records.remove(info);
                i--;
            } else if (victim.state != 4) {
                // HP only goes down here: a remainingHp above the current hp is ignored.
                if (info.remainingHp < victim.hp) {
                    victim.hp = info.remainingHp;
                }
                // Effects and deaths are applied only when showNumbers is set, so without it only
                // the hp change happens.
                if (showNumbers) {
                    boolean specialHit = applyEffects(info, victim, attacker, attacker);
                    int style = 15;
                    int shownDamage = info.damage;
                    if (attacker == Screen.player) {
                        style = 13;
                    }
                    // Team 1 attackers show the damage negated, with style 14. This overrides the
                    // player style 13 set above.
                    if (attacker.team == 1) {
                        style = 14;
                        shownDamage = -shownDamage;
                    }
                    if (attacker == Screen.player && Screen.debugDamage) {
                        Game.chat.addMessage(Strings.debugSender, "+DAM: ", new StringBuffer().append(info.damage).toString(), (byte) 1, false);
                    }
                    // Numbers from other actors are hidden when Game.ownDamageOnly is set, unless
                    // the player is the attacker or the victim.
                    if (attacker == Screen.player || victim == Screen.player || !Game.ownDamageOnly) {
                        // A zero-damage hit always uses style 17 and ignores specialHit.
                        if (info.damage == 0) {
                            Screen.showDamage(shownDamage, info.damageType, victim.x, victim.y - victim.height, (byte) 17);
                        } else {
                            if (specialHit) {
                                style = 16;
                            }
                            Screen.showDamage(shownDamage, info.damageType, victim.x, victim.y - victim.height, (byte) style);
                        }
                    }
                    // Death is checked even when the number is hidden by the filter above.
                    if (victim.hp <= 0) {
                        victim.die(attacker);
                    }
                }
            }
        }
    }

    // Applies the status effects of a record and spawns their visuals.
    private static boolean applyEffects(DamageInfo info, Actor2 victim, Actor2 attacker, Actor2 owner) {
        // Returns false, and applies nothing, if the record, victim or attacker is null.
        if (info != null && victim != null && attacker != null) {
            boolean specialHit = false;
            for (int i = 0; i < info.effectTypes.length; i++) {
                switch (info.effectTypes[i]) {
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                    case 9:
                    case 10:
                    case 15:
                    case 16:
                    case 17:
                        victim.applyEffect((short) info.effectTypes[i], (short) info.effectValues[i]);
                        break;
                    case 12:
                        Screen.showText(new StringBuffer(String.valueOf(info.damage)).append(Strings.damageTextSuffix).toString(), victim.x, victim.y - victim.height,
                                (byte) 11);
                        break;
                    case 1010:
                        // Effect 1010 with damage of 1 or less returns false at once, which skips
                        // every effect after it in the list.
                        if (info.damage <= 1) {
                            return false;
                        }
                        Screen.addEffect((short) 20, 0, victim.x, victim.y - victim.height / 2, (byte) victim.facing, owner);
                        specialHit = true;
                        break;
                    case 1013:
                        Screen.addEffect((short) 21, 0, victim.x, victim.y - victim.height / 2, (byte) victim.facing, owner);
                        break;
                    case 1014:
                        Screen.addEffect((short) 23, 0, victim.x, victim.y - victim.height / 2, attacker.x, attacker.y - attacker.height / 2, (byte) victim.facing, owner);
                        break;
                    case 1021:
                    case 1022:
                        // Types 1021 and 1022 share effect 22. 1021 gives variant 1 and 1022 gives
                        // variant 0, and the attacker's direction and team are passed on.
                        Screen.addEffect((short) 22, (byte) (info.effectTypes[i] == 1021 ? 1 : 0), victim.x, victim.y - victim.height / 2, attacker.direction, attacker.team,
                                (byte) attacker.facing, owner);
                        break;
                    default:
                        break;
                }
            }
            return specialHit;
        }
        return false;
    }
}
