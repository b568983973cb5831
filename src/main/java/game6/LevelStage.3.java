/*
 * Picks and paints one actor's visual effect for the current frame onto a PaintContext, chosen by
 * the inherited numeric state. render switches on that state. For the chosen state it combines the
 * inherited tick counter with the sprite sheets (lifeSprite, burstSprite, trailSprite,
 * sparkSprite, flash) and with the entries of mainEffects, subEffects and overlayEffects, each of
 * which carries its own position, age and frame. Many states share a body or hand off to helper
 * drawing methods. Several read the hero or target position, so those objects have to be set
 * before render runs. render assigns no field of its own; it only reads the lists and tables, so
 * their contents have to be advanced between calls.
 */
package game6;

/**
 * Holds the per-effect data that render reads: offset tables, layered sprites, a target, two
 * auxiliary coordinates and three effect lists. The fields tick, state, x, y, transform, hero and
 * the sprite sheets come from Actor4.
 */
public final class LevelStage extends Actor4 {
    /**
     * Read only by state 168, at row tick / 2 for ticks below 12, so rows 0 to 5 are used; column
     * 1 is the x offset, negated when mirrored, and column 2 is the y offset.
     */
    private int[][] swingOffsets;
    /**
     * Rows of x, y offsets from the actor for separate parts; state 5 reads rows 0 to 2 and
     * multiplies only x by unit, while state 120 reads rows 0 to 4 and adds them as stored.
     */
    private int[][] partOffsets;
    /**
     * States 224 and 301 read columns 0 and 1 as x and y offsets at row (tick - 2) / 2, so tick 6
     * uses row 2; states 245, 249, 251 and 252 read column 0 as a tile, column 1 as an x offset
     * before 20 is added, and column 2 as a height subtracted from y.
     */
    private int[][] orbitTable;
    /**
     * Number of ticks that the main frame stays visible in states 23, 57, 64, 66, 206 and 207;
     * drawing of it stops once tick reaches this value.
     */
    private int activeFrames;
    /**
     * Three sheets used only by state 140: index 2 for its fragments, index 1 for random drops
     * above the target, index 0 for the staged frame over the target.
     */
    private Sprite[] layerSprites;
    /**
     * Combatant whose x, y and height anchor states 59, 60, 140, 278, 279 and 291.
     */
    private Combatant target;
    /**
     * Primary effect list; each state casts its entries to Particle or Fragment, so the contents
     * have to match the state, or the cast fails and the catch ends the draw.
     */
    private ObjectList mainEffects;
    /**
     * Secondary list, also Particle or Fragment depending on state; whether it is drawn before or
     * after mainEffects decides which layer ends up on top.
     */
    private ObjectList subEffects;
    /**
     * Fragment list read only by states 10006, 10007, 10011 and 10024.
     */
    private ObjectList overlayEffects;
    private short[] shortTable;
    /**
     * Second anchor x, with a per-state meaning: a pixel x in states such as 30, 75, 122, 167, 219
     * and 268; the far end of the bands in 40; an offset from hero or actor x in 101 and 116; a
     * value in thousandths in 205 and 10012.
     */
    private int auxX;
    /**
     * Companion of auxX; in 169 and 10028 it lifts the beam, and in 171 it is the beam height.
     */
    private int auxY;
    private int[] intTable;
    /**
     * Position of the second copy drawn in state 303, shown with lifeSprite frame firstFrame.
     */
    private Fragment firstFragment;
    /**
     * Position of the third copy drawn in state 303, shown with lifeSprite frame secondFrame.
     */
    private Fragment secondFragment;
    private int firstFrame;
    private int secondFrame;

    // Draws the visual effect that belongs to the current state.
    public final void render(PaintContext c) {
        // Every case ends with return or break, and because nothing follows the switch, both
        // simply end the call. An exception from any draw, cast or array access jumps to the catch
        // and skips the remaining draws of that state for this frame.
        try {
            // Labels listed together share one body, and some bodies test super.state again to
            // vary details inside the group.
            switch (super.state) {
                // Draws a burst at each particle, advancing one frame every two ages and wrapping
                // at the frame count; for example, age 7 with 3 frames gives 7 / 2 % 3 = 0.
                case -1:
                    for (int i = 0; i < mainEffects.size(); i++) {
                        Particle particle = (Particle) mainEffects.get(i);
                        burstSprite.drawFrame(particle.age / 2 % burstSprite.frameCount, particle.x, particle.y, 0, 3, c);
                    }
                    return;
                // Plain looping animation where frame = tick / frameDelay wrapped by frameCount;
                // for example, tick 10 with delay 3 and 4 frames gives frame 3.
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
                    lifeSprite.drawFrame(tick / frameDelay % lifeSprite.frameCount, super.x, super.y, this.transform, 3, c);
                    return;
                // Same loop as the group above, plus bursts that advance one frame per particle
                // age rather than every two.
                case 1:
                case 37:
                    lifeSprite.drawFrame(tick / frameDelay % lifeSprite.frameCount, super.x, super.y, this.transform, 3, c);
                    for (int i = 0; i < mainEffects.size(); i++) {
                        Particle particle = (Particle) mainEffects.get(i);
                        burstSprite.drawFrame(particle.age % burstSprite.frameCount, particle.x, particle.y, this.transform, 3, c);
                    }
                    return;
                // Each particle's kind is used directly as its tile index.
                case 2:
                    for (int i = 0; i < mainEffects.size(); i++) {
                        Particle particle = (Particle) mainEffects.get(i);
                        lifeSprite.drawTile(particle.kind, particle.x, particle.y, 0, 33, c);
                    }
                    return;
                // Particle positions in this group are stored scaled by 1000 and divided back to
                // pixels when drawn.
                case 3:
                case 229:
                case 262:
                case 263:
                case 264:
                    for (int i = 0; i < mainEffects.size(); i++) {
                        Particle particle = (Particle) mainEffects.get(i);
                        // While more than three ages remain, the frame alternates between 0 and 1.
                        // In the last three ages, frame = columns - (lifetime - age); with 6
                        // columns and lifetime 10, ages 7, 8 and 9 give frames 3, 4 and 5, the
                        // sheet's last three.
                        if (particle.kind == 0) {
                            int frame;
                            if (particle.age < particle.lifetime - 3) {
                                frame = particle.age % 2;
                            } else {
                                frame = burstSprite.columns - (particle.lifetime - particle.age);
                            }
                            burstSprite.paintFrame(frame, particle.x / 1000, particle.y / 1000, 0, 3, c);
                        } else {
                            // Other kinds cycle three frames shifted by phase, so neighbouring
                            // particles run out of step, then finish with the same
                            // last-three-frames rule on lifeSprite.
                            int frame;
                            if (particle.age < particle.lifetime - 3) {
                                frame = (particle.age + particle.phase) % 3;
                            } else {
                                frame = lifeSprite.columns - (particle.lifetime - particle.age);
                            }
                            lifeSprite.paintFrame(frame, particle.x / 1000, particle.y / 1000, 0, 3, c);
                        }
                    }
                    // Sub particles here are in pixels: kind 0 draws bursts, kind 1 draws trails,
                    // and other kinds draw nothing.
                    for (int i = 0; i < subEffects.size(); i++) {
                        Particle particle = (Particle) subEffects.get(i);
                        if (particle.kind == 0) {
                            burstSprite.paintFrame(particle.age % burstSprite.columns, particle.x, particle.y, 0, 3, c);
                        } else if (particle.kind == 1) {
                            trailSprite.paintFrame(particle.age / 2 % 3, particle.x, particle.y, 0, 33, c);
                        }
                    }
                    // The spark window of ticks 13..23 returns early, so the lifeSprite shimmer
                    // below shows only on ticks 8..12 and 24..28.
                    if (tick >= 13 && tick <= 23) {
                        sparkSprite.paintFrame(tick / 2 % 3, super.x, super.y + 8, 0, 33, c);
                        return;
                    }
                    if (tick >= 8 && tick <= 28) {
                        lifeSprite.paintFrame(tick % 5, super.x, super.y + 3, 0, 33, c);
                        return;
                    }
                    break;
                // frameOrder maps each tick to a trail frame, and the range test keeps tick a
                // valid index into it.
                case 4:
                case 230:
                    if (tick >= 0 && tick < frameOrder.length) {
                        trailSprite.drawFrame(frameOrder[tick], super.x, super.y + 4, 0, 33, c);
                    }
                    for (int i = 0; i < subEffects.size(); i++) {
                        Particle particle = (Particle) subEffects.get(i);
                        sparkSprite.drawFrame(particle.age / 2 % sparkSprite.frameCount, particle.x, particle.y, 0, 3, c);
                    }
                    for (int i = 0; i < mainEffects.size(); i++) {
                        Particle particle = (Particle) mainEffects.get(i);
                        // A main particle stays hidden until its age reaches its phase, which
                        // gives each particle its own start delay.
                        if (particle.age >= particle.phase) {
                            if (particle.kind == 0) {
                                lifeSprite.drawFrame(0, particle.x, particle.y, 0, 3, c);
                            } else if (particle.kind == 1 && lifeSprite.getImage() != null) {
                                c.drawRegion(lifeSprite.getImage(), 0, 0, lifeSprite.frameWidth, lifeSprite.frameHeight - particle.orientation, 0, particle.x, particle.y, 33);
                            }
                        }
                    }
                    return;
                case 5:
                case 231:
                    for (int i = 0; i < subEffects.size(); i++) {
                        Particle particle = (Particle) subEffects.get(i);
                        sparkSprite.drawFrame(particle.age / 2 % sparkSprite.frameCount, particle.x, particle.y, 0, 3, c);
                    }
                    // Parts appear in sequence: part 0 for ticks 10..15, part 1 for 16..17, then a
                    // burst at part 2 for 18..26, whose frames (tick - 18) / 3 give 0, 1, 2.
                    if (tick >= 10 && tick <= 15) {
                        lifeSprite.drawFrame(0, super.x + partOffsets[0][0] * unit, super.y + partOffsets[0][1], this.transform, 3, c);
                    }
                    if (tick > 15 && tick <= 17) {
                        lifeSprite.drawFrame(1, super.x + partOffsets[1][0] * unit, super.y + partOffsets[1][1], this.transform, 3, c);
                    }
                    if (tick > 17 && tick <= 26) {
                        burstSprite.drawFrame((tick - 18) / 3, super.x + partOffsets[2][0] * unit, super.y + partOffsets[2][1], this.transform, 3, c);
                        return;
                    }
                    break;
                case 6:
                case 232:
                    if (tick >= 20 && tick <= 24) {
                        lifeSprite.drawFrame((tick - 30) / 2, super.x, super.y, this.transform, 3, c);
                    }
                    // Sub particles of kind 1 use spark frames 3..5 by age, and all others the
                    // wrapped trail sheet; each fragment advances one burst frame per two of its
                    // own frames.
                    for (int i = 0; i < subEffects.size(); i++) {
                        Particle particle = (Particle) subEffects.get(i);
                        if (particle.kind == 1) {
                            sparkSprite.drawFrame(3 + particle.age % 3, particle.x, particle.y, 0, 3, c);
                        } else {
                            trailSprite.drawFrame(particle.age % trailSprite.frameCount, particle.x, particle.y, 0, 3, c);
                        }
                    }
                    for (int i = 0; i < mainEffects.size(); i++) {
                        Fragment fragment = (Fragment) mainEffects.get(i);
                        burstSprite.drawFrame(fragment.frame / 2, fragment.x, fragment.y, this.transform, 3, c);
                    }
                    return;
                case 7:
                case 141:
                    // Each fragment draws its own lifeSprite frame through drawSpriteAt.
                    for (int i = 0; i < mainEffects.size(); i++) {
                        Fragment fragment = (Fragment) mainEffects.get(i);
                        drawSpriteAt(c, lifeSprite, fragment.frame, fragment.x, fragment.y);
                    }
                    return;
                case 9:
                case 53:
                case 163:
                    // For the first three ticks only the opening frames 0..2 are drawn, and the
                    // fragments are not shown yet.
                    if (tick < 3) {
                        lifeSprite.drawFrame(tick, super.x, super.y, this.transform, 3, c);
                        return;
                    }
                    for (int i = 0; i < mainEffects.size(); i++) {
                        Fragment fragment = (Fragment) mainEffects.get(i);
                        // Fragments use row lane of the burst sheet as tile lane * columns + tick
                        // % columns; for example, lane 2, 5 columns and tick 7 give 12. States 53
                        // and 163 add a random trail frame on top.
                        burstSprite.drawTile(lane * burstSprite.columns + fragment.tick % burstSprite.columns, fragment.x, fragment.y, 0, 3, c);
                        if (super.state != 9) {
                            trailSprite.drawFrame(MathUtil.nextInt(trailSprite.frameCount), fragment.x, fragment.y, 0, 3, c);
                        }
                    }
                    return;
                case 10:
                case 234:
                    // The pieces in this block read hero coordinates and are drawn only while
                    // isTargetGone(1) is false; the particles and fragments below are drawn either
                    // way.
                    if (!isTargetGone(1)) {
                        if (tick >= 7) {
                            lifeSprite.drawFrame((tick - 7) / 2, hero.x, hero.y, this.transform, 33, c);
                        }
                        if (tick >= 7 && tick <= 16) {
                            burstSprite.drawFrame((tick - 11) / 2 % burstSprite.frameCount, hero.x, hero.y - hero.gap + 5, this.transform, 33, c);
                        }
                        if (tick >= 24 && tick <= 29) {
                            burstSprite.drawFrame((2 - (tick - 34)) / 2 % burstSprite.frameCount, hero.x, hero.y - hero.gap + 5, this.transform, 33, c);
                        }
                    }
                    for (int i = 0; i < subEffects.size(); i++) {
                        Particle particle = (Particle) subEffects.get(i);
                        // Kind 1 sub particles use flash frames 3..5 by age; the others use the
                        // spark sheet.
                        if (particle.kind == 1) {
                            flash.drawFrame(3 + particle.age % 3, particle.x, particle.y, 0, 3, c);
                        } else {
                            sparkSprite.drawFrame(particle.age % sparkSprite.frameCount, particle.x, particle.y, 0, 3, c);
                        }
                    }
                    for (int i = 0; i < mainEffects.size(); i++) {
                        Fragment fragment = (Fragment) mainEffects.get(i);
                        trailSprite.drawFrame(fragment.tick / 2 % trailSprite.frameCount, fragment.x, fragment.y, this.transform, 3, c);
                    }
                    return;
                case 11:
                    // Between ticks 4 and 11 this draws a lane row trail tile and a random spark
                    // at originX, originY and a burst at the actor; the fragments are drawn on
                    // every tick.
                    if (tick > 3 && tick < 12) {
                        trailSprite.drawTile(lane * trailSprite.columns + tick % trailSprite.columns, originX, originY, this.transform, 3, c);
                        sparkSprite.drawFrame(MathUtil.nextInt(sparkSprite.frameCount), originX, originY, this.transform, 3, c);
                        burstSprite.drawFrame(tick % burstSprite.frameCount, super.x, super.y, 0, 33, c);
                    }
                    for (int i = 0; i < mainEffects.size(); i++) {
                        Fragment fragment = (Fragment) mainEffects.get(i);
                        lifeSprite.drawFrame(fragment.tick % lifeSprite.frameCount, fragment.x, fragment.y, 0, 33, c);
                    }
                    return;
                case 12:
                case 49:
                case 50:
                case 188:
                case 220:
                case 293:
                    // These states hand all drawing to drawBeams.
                    drawBeams(c);
                    return;
                case 13:
                case 258:
                    if (!isTargetGone(1)) {
                        // On the hero, life frames (tick - 7) / 2 show for ticks 7..12. The burst
                        // counts up for ticks 9..11, then counts back down 2, 1, 0 for ticks
                        // 18..20.
                        if (tick >= 7 && tick <= 12) {
                            lifeSprite.drawFrame((tick - 7) / 2, hero.x, hero.y, this.transform, 33, c);
                        }
                        if (tick >= 9 && tick <= 11) {
                            burstSprite.drawFrame((tick - 9) % burstSprite.frameCount, hero.x, hero.y - hero.gap + 5, this.transform, 33, c);
                        }
                        if (tick >= 18 && tick <= 20) {
                            burstSprite.drawFrame((2 - (tick - 18)) % burstSprite.frameCount, hero.x, hero.y - hero.gap + 5, this.transform, 33, c);
                        }
                    }
                    for (int i = 0; i < mainEffects.size(); i++) {
                        Fragment fragment = (Fragment) mainEffects.get(i);
                        // State 13 draws trail frame 0 for each fragment; state 258 instead draws
                        // the top 62 pixel rows of the trail image.
                        if (super.state == 13) {
                            trailSprite.drawFrame(0, fragment.x, fragment.y, this.transform, 3, c);
                        } else if (trailSprite.getImage() != null) {
                            c.drawRegion(trailSprite.getImage(), 0, 0, trailSprite.frameWidth, 62, 0, fragment.x, fragment.y, 33);
                        }
                    }
                    for (int i = 0; i < subEffects.size(); i++) {
                        Particle particle = (Particle) subEffects.get(i);
                        sparkSprite.drawFrame(particle.age % sparkSprite.frameCount, particle.x, particle.y, 0, 3, c);
                    }
                    return;
                case 16:
                case 51:
                    // Until limit, the burst plays lane row tiles, and when lifeSprite is set, a
                    // random tile from the same row is layered on top.
                    if (tick < limit) {
                        burstSprite.drawTile(lane * burstSprite.columns + tick % burstSprite.columns, super.x, super.y, this.transform, 3, c);
                        if (lifeSprite != null) {
                            lifeSprite.drawTile(lane * lifeSprite.columns + MathUtil.nextInt(lifeSprite.columns), super.x, super.y, this.transform, 3, c);
                            return;
                        }
                    }
                    break;
                case 18:
                    for (int i = 0; i < subEffects.size(); i++) {
                        Particle particle = (Particle) subEffects.get(i);
                        burstSprite.drawFrame(particle.age / 2 % burstSprite.frameCount, particle.x, particle.y, this.transform, 3, c);
                    }
                    for (int i = 0; i < mainEffects.size(); i++) {
                        Fragment fragment = (Fragment) mainEffects.get(i);
                        // Fragments are drawn with variant as their transform.
                        lifeSprite.drawFrame(0, fragment.x, fragment.y, this.variant, 3, c);
                    }
                    return;
                case 19:
                    // Shows lifeSprite on the hero for ticks 1..12, one frame per two ticks.
                    if (!isTargetGone(1) && tick >= 1 && tick <= 12) {
                        lifeSprite.drawFrame(tick / 2 % lifeSprite.frameCount, hero.x, hero.y, 0, 33, c);
                        return;
                    }
                    break;
                case 20:
                    // Frames (tick - 17) / 2 give 0..3 over ticks 17..24.
                    if (tick >= 17 && tick <= 24) {
                        lifeSprite.drawFrame((tick - 17) / 2, super.x, super.y, this.transform, 33, c);
                        return;
                    }
                    break;
                case 22:
                case 98:
                    // Burst frames over the hero for ticks 0..4, then lifeSprite for ticks 10..14,
                    // both raised by hero.gap.
                    if (!isTargetGone(1)) {
                        if (tick < 5) {
                            burstSprite.drawFrame(tick % burstSprite.frameCount, hero.x, hero.y - hero.gap, 0, 33, c);
                        }
                        if (tick >= 10 && tick <= 14) {
                            lifeSprite.drawFrame(tick % lifeSprite.frameCount, hero.x, hero.y - hero.gap, 0, 33, c);
                            return;
                        }
                    }
                    break;
                case 23:
                    // Holds frame 3 until tick reaches activeFrames.
                    if (tick < activeFrames) {
                        lifeSprite.drawFrame(3, super.x, super.y, 0, 3, c);
                        return;
                    }
                    break;
                case 25:
                case 235:
                    drawStorm(c);
                    return;
                case 26:
                case 236:
                    drawPowerupEffect(c);
                    return;
                case 27:
                    // Alternates every two ticks: ticks 0 and 1 of each four use lifeSprite and
                    // ticks 2 and 3 use burstSprite, both at frame variant.
                    if (tick % 4 < 2) {
                        drawSpriteAt(c, lifeSprite, this.variant, super.x, super.y);
                        return;
                    }
                    drawSpriteAt(c, burstSprite, this.variant, super.x, super.y);
                    return;
                case 28:
                    // Loops lifeSprite at half speed at the actor.
                    lifeSprite.drawFrame(tick / 2 % lifeSprite.frameCount, super.x, super.y, 0, 3, c);
                    return;
                case 29:
                    // Loops lifeSprite at full speed on the hero, 5 pixels lower.
                    lifeSprite.drawFrame(tick % lifeSprite.frameCount, hero.x, hero.y + 5, this.transform, 33, c);
                    return;
                case 30:
                    // Opening frames at the actor for three ticks, then burst frame 0 at the
                    // second point auxX, auxY.
                    if (tick < 3) {
                        lifeSprite.drawFrame(tick / frameDelay % lifeSprite.frameCount, super.x, super.y, this.transform, 3, c);
                        return;
                    }
                    burstSprite.drawFrame(0, auxX, auxY, this.transform, 3, c);
                    return;
                case 31:
                case 55:
                case 56:
                case 191:
                case 223:
                case 313:
                    // Until limit, this plays a lane row tile of the burst sheet with a trail
                    // frame on top when trailSprite is set; the fragments then draw their own life
                    // and trail frames.
                    if (tick < limit) {
                        burstSprite.drawTile(lane * burstSprite.columns + tick % burstSprite.columns, super.x, super.y, this.transform, 3, c);
                        if (trailSprite != null) {
                            trailSprite.drawFrame(tick % burstSprite.frameCount, super.x, super.y, this.transform, 3, c);
                        }
                    }
                    for (int i = 0; i < mainEffects.size(); i++) {
                        Fragment fragment = (Fragment) mainEffects.get(i);
                        lifeSprite.drawFrame(fragment.tick % lifeSprite.frameCount, fragment.x, fragment.y, this.transform, 3, c);
                        if (trailSprite != null) {
                            trailSprite.drawFrame(fragment.tick % trailSprite.frameCount, fragment.x, fragment.y, this.transform, 3, c);
                        }
                    }
                    return;
                case 32:
                    for (int i = 0; i < mainEffects.size(); i++) {
                        Particle particle = (Particle) mainEffects.get(i);
                        // Kind 0 particles hold frame 0, and other kinds animate the burst sheet
                        // at half speed.
                        if (particle.kind == 0) {
                            lifeSprite.drawFrame(0, particle.x, particle.y, this.transform, 33, c);
                        } else {
                            burstSprite.drawFrame(particle.age / 2 % burstSprite.frameCount, particle.x, particle.y, this.transform, 33, c);
                        }
                    }
                    return;
                case 34:
                    // Tick 0 anchors the burst at the actor, raised by half the hero height; tick
                    // 1 moves it onto the hero; both require hero to be non-null.
                    if (tick <= 1 && hero != null) {
                        if (tick == 0) {
                            burstSprite.drawFrame(tick, super.x, super.y + hero.height / 2, this.transform, 33, c);
                        } else {
                            burstSprite.drawFrame(tick, hero.x, hero.y, this.transform, 33, c);
                        }
                    }
                    // From tick 7, frame 2 sits 16 pixels to one side of the hero near mid height:
                    // -16 when transform is 0 and +16 otherwise.
                    if (tick >= 7 && hero != null) {
                        int offset = 16;
                        if (this.transform == 0) {
                            offset = -16;
                        }
                        lifeSprite.drawFrame(2, hero.x + offset, hero.y - hero.height / 2 + 2, this.transform, 3, c);
                        return;
                    }
                    break;
                case 35:
                    // Works like state 34, but the side frame starts at tick 5 and half-speed
                    // burst particles are added.
                    if (tick == 0 && hero != null) {
                        burstSprite.drawFrame(0, super.x, super.y + hero.height / 2, this.transform, 33, c);
                    }
                    if (tick >= 5 && hero != null) {
                        int offset = 16;
                        if (this.transform == 0) {
                            offset = -16;
                        }
                        lifeSprite.drawFrame(2, hero.x + offset, hero.y - hero.height / 2 + 2, this.transform, 3, c);
                    }
                    for (int i = 0; i < mainEffects.size(); i++) {
                        Particle particle = (Particle) mainEffects.get(i);
                        burstSprite.drawFrame(particle.age / 2, particle.x, particle.y, this.transform, 33, c);
                    }
                    return;
                case 39:
                    // Every fragment shows frame 2.
                    for (int i = 0; i < mainEffects.size(); i++) {
                        Fragment fragment = (Fragment) mainEffects.get(i);
                        lifeSprite.drawFrame(2, fragment.x, fragment.y, this.transform, 33, c);
                    }
                    return;
                case 40:
                    // Draws three nested horizontal bands centred on y, 6, 4 and 2 pixels high, so
                    // the thinnest one ends up on top; with transform 0 they span from x to auxX.
                    if (this.transform == 0) {
                        c.setColor(-820712);
                        c.fillRect(super.x, super.y - 3, auxX - super.x, 6);
                        c.setColor(-791797);
                        c.fillRect(super.x, super.y - 2, auxX - super.x, 4);
                        c.setColor(-1);
                        c.fillRect(super.x, super.y - 1, auxX - super.x, 2);
                        return;
                    }
                    // For the other facing, the bands run from auxX to x.
                    c.setColor(-820712);
                    c.fillRect(auxX, super.y - 3, super.x - auxX, 6);
                    c.setColor(-791797);
                    c.fillRect(auxX, super.y - 2, super.x - auxX, 4);
                    c.setColor(-1);
                    c.fillRect(auxX, super.y - 1, super.x - auxX, 2);
                    return;
                case 45:
                    // Each fragment uses its own transform with frame 1.
                    for (int i = 0; i < mainEffects.size(); i++) {
                        Fragment fragment = (Fragment) mainEffects.get(i);
                        lifeSprite.drawFrame(1, fragment.x, fragment.y, fragment.transform, 3, c);
                    }
                    return;
                case 52:
                case 189:
                case 221:
                case 311:
                    // Until limit, this draws a lane row burst tile plus lifeSprite tile 12 plus a
                    // random column; in states 221 and 311, about half of those picks move 4 tiles
                    // back.
                    if (tick < limit) {
                        burstSprite.drawTile(lane * burstSprite.columns + tick % burstSprite.columns, super.x, super.y, this.transform, 3, c);
                        int frame = 12 + MathUtil.nextInt(lifeSprite.columns);
                        if ((super.state == 221 || super.state == 311) && MathUtil.nextInt(2) == 0) {
                            frame -= 4;
                        }
                        lifeSprite.drawTile(frame, super.x, super.y, this.transform, 3, c);
                    }
                    for (int i = 0; i < mainEffects.size(); i++) {
                        Particle particle = (Particle) mainEffects.get(i);
                        // Particle tile = 12 - kind * 4 + age; for example, kind 1 at age 2 gives
                        // 10, so each kind's sequence starts 4 tiles earlier.
                        lifeSprite.drawTile(12 - (particle.kind << 2) + particle.age, particle.x, particle.y, this.transform, 3, c);
                    }
                    return;
                case 54:
                    for (int i = 0; i < mainEffects.size(); i++) {
                        Fragment fragment = (Fragment) mainEffects.get(i);
                        // Fragments with frame 0 show lifeSprite frame 0; the others cycle trail
                        // frames 0..2 every two fragment ticks.
                        if (fragment.frame == 0) {
                            lifeSprite.drawFrame(0, fragment.x, fragment.y, fragment.transform, 3, c);
                        } else {
                            trailSprite.drawFrame(fragment.tick / 2 % 3, fragment.x, fragment.y, fragment.transform, 3, c);
                        }
                    }
                    for (int i = 0; i < subEffects.size(); i++) {
                        Particle particle = (Particle) subEffects.get(i);
                        // Sub particles follow their target: kind 0 draws at its mid height, and
                        // kind 1 draws a burst 5 pixels lower; particles whose target is null or
                        // dead are skipped.
                        if (particle.target != null && !particle.target.isDead()) {
                            if (particle.kind == 0) {
                                lifeSprite.drawFrame(2, particle.target.x, particle.target.y - particle.target.height / 2, particle.orientation, 3, c);
                            } else if (particle.kind == 1) {
                                burstSprite.drawFrame(particle.age / 2 % burstSprite.frameCount, particle.target.x, particle.target.y - particle.target.height / 2 + 5, particle.orientation, 33, c);
                            }
                        }
                    }
                    return;
                case 57:
                case 64:
                case 66:
                    // Holds frame 0 until tick reaches activeFrames.
                    if (tick < activeFrames) {
                        lifeSprite.drawFrame(0, super.x, super.y, 0, 3, c);
                        return;
                    }
                    break;
                case 58:
                    lifeSprite.drawFrame(2, super.x, super.y, 0, 3, c);
                    return;
                case 59:
                    // On the target at mid height, frames 0, 0, 1, 1, 2, 2 show for ticks 0..5;
                    // after that, frame 3 blinks on two of every four ticks.
                    if (!isTargetGone(2)) {
                        if (tick < 6) {
                            lifeSprite.drawFrame(tick / 2, target.x, target.y - target.height / 2, 0, 3, c);
                            return;
                        }
                        if (tick % 4 < 2) {
                            lifeSprite.drawFrame(3, target.x, target.y - target.height / 2, 0, 3, c);
                            return;
                        }
                    }
                    break;
                case 60:
                    // Frames 4..6 show for ticks 0..8, three ticks each; after that, frame 7 shows
                    // on three of every four ticks.
                    if (!isTargetGone(2)) {
                        if (tick < 9) {
                            lifeSprite.drawFrame(4 + tick / 3, target.x, target.y - target.height / 2, 0, 3, c);
                            return;
                        }
                        if (tick % 4 < 3) {
                            lifeSprite.drawFrame(7, target.x, target.y - target.height / 2, 0, 3, c);
                            return;
                        }
                    }
                    break;
                case 62:
                    // This state places the loop at the sheet and sheetOffset fields rather than
                    // at x and y.
                    lifeSprite.drawFrame(tick / frameDelay % lifeSprite.frameCount, super.sheet, this.sheetOffset, 0, 33, c);
                    return;
                case 63:
                case 190:
                case 222:
                case 312:
                    // lifeSprite shows frames 0..2 (tick % 10) during ticks 10..12 and 20..22.
                    // States 222 and 312 also draw sub sparks, and every fragment gets a lane row
                    // tile and a random trail frame.
                    if (tick >= 20 && tick < 23 || tick >= 10 && tick < 13) {
                        lifeSprite.drawFrame(tick % 10, super.x, super.y, this.transform, 3, c);
                    }
                    if (super.state == 222 || super.state == 312) {
                        for (int i = 0; i < subEffects.size(); i++) {
                            Particle particle = (Particle) subEffects.get(i);
                            sparkSprite.drawFrame(particle.age / 2, particle.x, particle.y, 0, 3, c);
                        }
                    }
                    for (int i = 0; i < mainEffects.size(); i++) {
                        Fragment fragment = (Fragment) mainEffects.get(i);
                        burstSprite.drawTile(lane * burstSprite.columns + fragment.tick % burstSprite.columns, fragment.x, fragment.y, 0, 3, c);
                        trailSprite.drawFrame(MathUtil.nextInt(trailSprite.frameCount), fragment.x, fragment.y, 0, 3, c);
                    }
                    return;
                case 65:
                case 107:
                    // Frames 0, 0, 1, 1 over the first four ticks.
                    if (tick < 4) {
                        lifeSprite.drawFrame(tick / 2, super.x, super.y, this.transform, 33, c);
                        return;
                    }
                    break;
                case 67:
                case 68:
                case 69:
                case 194:
                case 226:
                    // Visible from tick 10 through limit, both ends included.
                    if (tick >= 10 && tick <= limit) {
                        drawSpriteAt(c, lifeSprite, this.variant, super.x, super.y);
                        return;
                    }
                    break;
                case 70:
                    // Opening frames for four ticks, then a looping burst.
                    if (tick < 4) {
                        lifeSprite.drawFrame(tick / 2, super.x, super.y, this.transform, 33, c);
                        return;
                    }
                    burstSprite.drawFrame(tick % burstSprite.frameCount, super.x, super.y, this.transform, 33, c);
                    return;
                case 72:
                case 92:
                    lifeSprite.drawFrame(3, super.x, super.y, this.transform, 3, c);
                    return;
                case 73:
                case 74:
                    // Frame 0 for the first two ticks only.
                    if (tick < 2) {
                        lifeSprite.drawFrame(0, super.x, super.y, this.transform, 3, c);
                        return;
                    }
                    break;
                case 75:
                    // A burst at the second point for two ticks, while lifeSprite holds frame
                    // variant at the actor.
                    if (tick < 2) {
                        burstSprite.drawFrame(0, auxX, auxY, this.transform, 3, c);
                    }
                    lifeSprite.drawFrame(this.variant, super.x, super.y, this.transform, 3, c);
                    return;
                case 77:
                    {
                        int px = super.x;
                        int py = super.y;
                        // Past tick 7, two frames are stacked, with the burst 15 pixels below the
                        // life frame.
                        if (tick > 7) {
                            lifeSprite.drawFrame(0, px, py, this.transform, 3, c);
                            py += 15;
                            burstSprite.drawFrame(0, px, py, this.transform, 3, c);
                            return;
                        }
                        break;
                    }
                case 82:
                case 144:
                    // Loops until tick passes limit.
                    if (tick <= limit) {
                        lifeSprite.drawFrame(tick / frameDelay % lifeSprite.frameCount, super.x, super.y, this.transform, 3, c);
                        return;
                    }
                    break;
                case 84:
                case 181:
                case 213:
                case 272:
                    drawShards(c);
                    return;
                case 85:
                case 182:
                case 214:
                case 273:
                    drawCloud(c);
                    return;
                case 86:
                case 157:
                case 183:
                case 215:
                    for (int i = 0; i < mainEffects.size(); i++) {
                        Fragment fragment = (Fragment) mainEffects.get(i);
                        // Each fragment is revealed from the bottom up: visible = tick * h / 3 + h
                        // / 3, capped at h, so with h 30 it shows 10, 20 and then 30 rows for
                        // fragment ticks 0, 1 and 2. The source y starts h - visible rows into the
                        // frame chosen by tick % frameCount.
                        int visible = fragment.tick * lifeSprite.frameHeight / 3 + lifeSprite.frameHeight / 3;
                        if (visible > lifeSprite.frameHeight) {
                            visible = lifeSprite.frameHeight;
                        }
                        if (lifeSprite.getImage() != null) {
                            c.drawRegion(lifeSprite.getImage(), 0, lifeSprite.frameHeight - visible + fragment.tick % lifeSprite.frameCount * lifeSprite.frameHeight, lifeSprite.frameWidth, visible, 0, fragment.x, fragment.y, 33);
                        }
                    }
                    return;
                case 87:
                case 184:
                case 216:
                    // Two-frame flashes on the hero, 10 pixels up, during ticks 13..14, 23..24,
                    // 29..30 and 35..36.
                    if (tick > 12 && tick < 15) {
                        lifeSprite.drawFrame(tick - 13, hero.x, hero.y - 10, this.transform, 33, c);
                        return;
                    }
                    if (tick > 22 && tick < 25) {
                        lifeSprite.drawFrame(tick - 23, hero.x, hero.y - 10, this.transform, 33, c);
                        return;
                    }
                    if (tick > 28 && tick < 31) {
                        lifeSprite.drawFrame(tick - 29, hero.x, hero.y - 10, this.transform, 33, c);
                        return;
                    }
                    if (tick > 34 && tick < 37) {
                        lifeSprite.drawFrame(tick - 35, hero.x, hero.y - 10, this.transform, 33, c);
                        return;
                    }
                    break;
                case 93:
                    // Frames 0..2 for ticks 3..5, the same frames reversed for ticks 9..11, and
                    // frames 0..1 for ticks 27..28.
                    if (tick > 2 && tick < 6) {
                        lifeSprite.drawFrame(tick - 3, hero.x, hero.y - 10, this.transform, 33, c);
                    }
                    if (tick > 8 && tick < 12) {
                        lifeSprite.drawFrame(11 - tick, hero.x, hero.y - 10, this.transform, 33, c);
                    }
                    if (tick > 26 && tick < 29) {
                        lifeSprite.drawFrame(tick - 27, hero.x, hero.y - 10, this.transform, 33, c);
                        return;
                    }
                    break;
                case 94:
                    // Frames 0, 0, 1, 1 for ticks 0..3, then the same run for ticks 4..7 with
                    // transform 0 swapped to 2 and any other transform drawn as 0.
                    if (tick <= 3) {
                        lifeSprite.drawFrame(tick / 2, super.x, super.y, this.transform, 33, c);
                    }
                    if (tick > 3 && tick <= 7) {
                        lifeSprite.drawFrame((tick - 4) / 2, super.x, super.y, this.transform == 0 ? 2 : 0, 33, c);
                        return;
                    }
                    break;
                case 95:
                    // Opening frames 0 and 1 for two ticks, 3 pixels lower; the fragments draw
                    // their stored frame.
                    if (tick < 2) {
                        lifeSprite.drawFrame(tick, super.x, super.y + 3, this.transform, 3, c);
                    }
                    for (int i = 0; i < mainEffects.size(); i++) {
                        Fragment fragment = (Fragment) mainEffects.get(i);
                        lifeSprite.drawFrame(fragment.frame, fragment.x, fragment.y, this.transform, 3, c);
                    }
                    return;
                case 96:
                    drawRising(c);
                    return;
                case 97:
                    if (tick < 4) {
                        trailSprite.drawFrame(tick, super.x, super.y, this.transform, 3, c);
                    }
                    for (int i = 0; i < mainEffects.size(); i++) {
                        Fragment fragment = (Fragment) mainEffects.get(i);
                        // A fragment's stored frame only picks the sheet (0 for lifeSprite,
                        // anything else for burstSprite); the frame drawn follows the shared tick.
                        if (fragment.frame == 0) {
                            lifeSprite.drawFrame(tick % lifeSprite.frameCount, fragment.x, fragment.y, this.transform, 3, c);
                        } else {
                            burstSprite.drawFrame(tick % burstSprite.frameCount, fragment.x, fragment.y, this.transform, 3, c);
                        }
                    }
                    return;
                case 99:
                    {
                        // For ticks 0..7, frame = tick % 4, and two copies are drawn 20 pixels
                        // apart, each rising 2 pixels per frame; the upper copy uses transform 3
                        // when transform is 2 and 1 otherwise.
                        int frame = tick % 4;
                        if (frame < 4 && tick < 8) {
                            lifeSprite.drawFrame(frame, super.x, super.y - (frame << 1) + 5, this.transform, 3, c);
                            int mirrored = 1;
                            if (this.transform == 2) {
                                mirrored = 3;
                            }
                            lifeSprite.drawFrame(frame, super.x, super.y - (frame << 1) - 15, mirrored, 3, c);
                            return;
                        }
                        break;
                    }
                case 100:
                    // Frame 0 on the hero for ticks 5..11.
                    if (tick >= 5 && tick <= 11) {
                        lifeSprite.drawFrame(0, hero.x, hero.y, this.transform, 33, c);
                        return;
                    }
                    break;
                case 101:
                    if (tick >= 6 && tick <= 15) {
                        // Works like state 99, but on the hero shifted by auxX for ticks 6..15;
                        // frame (tick - 2) % 4 makes tick 6 start at frame 0.
                        int frame = (tick - 2) % 4;
                        lifeSprite.drawFrame(frame, hero.x + auxX, hero.y - hero.height / 2 - (frame << 1) + 5, this.transform, 3, c);
                        int mirrored = 1;
                        if (this.transform == 2) {
                            mirrored = 3;
                        }
                        lifeSprite.drawFrame(frame, hero.x + auxX, hero.y - hero.height / 2 - (frame << 1) - 15, mirrored, 3, c);
                        return;
                    }
                    break;
                case 102:
                    // Trail frames 0..3 for four ticks. Fragments loop lifeSprite by their own
                    // tick, and sub particles loop bursts offset by kind.
                    if (tick < 4) {
                        trailSprite.drawFrame(tick, super.x, super.y, this.transform, 3, c);
                    }
                    for (int i = 0; i < mainEffects.size(); i++) {
                        Fragment fragment = (Fragment) mainEffects.get(i);
                        lifeSprite.drawFrame(fragment.tick % lifeSprite.frameCount, fragment.x, fragment.y, this.transform, 3, c);
                    }
                    for (int i = 0; i < subEffects.size(); i++) {
                        Particle particle = (Particle) subEffects.get(i);
                        burstSprite.drawFrame((particle.age + particle.kind) % burstSprite.frameCount, particle.x, particle.y, this.transform, 3, c);
                    }
                    return;
                case 103:
                    if (tick < 4) {
                        burstSprite.drawFrame(0, super.x, super.y, this.transform, 33, c);
                    }
                    for (int i = 0; i < mainEffects.size(); i++) {
                        Particle particle = (Particle) mainEffects.get(i);
                        byte trans = this.transform;
                        // Each particle's kind picks its life frame, and kind 2 is drawn with
                        // transform 5.
                        if (particle.kind == 2) {
                            trans = 5;
                        }
                        lifeSprite.drawFrame(particle.kind, particle.x, particle.y, trans, 3, c);
                    }
                    return;
                case 104:
                    // Bursts show on odd ticks below 8.
                    if (tick < 8 && tick % 2 == 1) {
                        burstSprite.drawFrame(0, super.x, super.y, this.transform, 33, c);
                    }
                    for (int i = 0; i < mainEffects.size(); i++) {
                        Particle particle = (Particle) mainEffects.get(i);
                        // Kind 4 draws a burst, kind 2 draws frame 2 with transform 5, kind 3
                        // draws frame 2 with the particle's orientation, and other kinds use their
                        // kind as the frame.
                        if (particle.kind == 4) {
                            burstSprite.drawFrame(0, particle.x, particle.y, this.transform, 33, c);
                        } else {
                            int trans = particle.orientation;
                            int frame = particle.kind;
                            if (particle.kind == 2) {
                                trans = 5;
                            } else if (particle.kind == 3) {
                                frame = 2;
                            }
                            lifeSprite.drawFrame(frame, particle.x, particle.y, trans, 3, c);
                        }
                    }
                    return;
                case 106:
                    // Main particles are drawn on every tick before 10, then only when tick % 4 is
                    // 2 or 3, so they blink; frames (tick / 2 + kind) % 3 keep them out of step.
                    if (tick < 10 || tick % 4 > 1) {
                        for (int i = 0; i < mainEffects.size(); i++) {
                            Particle particle = (Particle) mainEffects.get(i);
                            lifeSprite.drawFrame((tick / 2 + particle.kind) % 3, particle.x, particle.y, this.transform, 3, c);
                        }
                    }
                    for (int i = 0; i < subEffects.size(); i++) {
                        // Here the sub list holds Fragments: a life frame offset by
                        // fragment.frame, 4 pixels up, plus a burst 4 pixels down on even fragment
                        // ticks.
                        Fragment fragment = (Fragment) subEffects.get(i);
                        lifeSprite.drawFrame((tick + fragment.frame) % 3, fragment.x, fragment.y - 4, this.transform, 3, c);
                        if (fragment.tick % 2 == 0) {
                            burstSprite.drawFrame(0, fragment.x, fragment.y + 4, this.transform, 3, c);
                        }
                    }
                    return;
                case 108:
                    for (int i = 0; i < mainEffects.size(); i++) {
                        Particle particle = (Particle) mainEffects.get(i);
                        // orientation acts as the divisor that slows each particle's animation, so
                        // orientation 3 advances one frame per three ticks; an orientation of 0
                        // throws ArithmeticException, which the catch absorbs.
                        lifeSprite.drawFrame((particle.kind + tick / particle.orientation) % lifeSprite.frameCount, particle.x, particle.y, this.transform, 3, c);
                    }
                    return;
                case 109:
                    drawTail(c);
                    return;
                case 110:
                    drawBodyParts(c);
                    return;
                case 111:
                    drawWaveSprites(c);
                    return;
                case 112:
                case 270:
                    lifeSprite.drawFrame(tick / frameDelay % lifeSprite.frameCount, super.x, super.y, this.transform, 3, c);
                    return;
                case 113:
                case 150:
                    for (int i = 0; i < mainEffects.size(); i++) {
                        Fragment fragment = (Fragment) mainEffects.get(i);
                        // All fragments share the tick-driven frame.
                        lifeSprite.drawFrame(tick % lifeSprite.frameCount, fragment.x, fragment.y, this.transform, 3, c);
                    }
                    return;
                case 114:
                case 115:
                    for (int i = 0; i < mainEffects.size(); i++) {
                        Fragment fragment = (Fragment) mainEffects.get(i);
                        // Every fragment shows frame 4.
                        lifeSprite.drawFrame(4, fragment.x, fragment.y, this.transform, 3, c);
                    }
                    return;
                case 116:
                    // Two windows at x + auxX, ticks 11..16 and 26..31, each showing frame 0 and
                    // then frame 1 for three ticks apiece.
                    if (tick >= 11 && tick <= 16) {
                        lifeSprite.drawFrame((tick - 11) / 3, super.x + auxX, super.y, this.transform, 3, c);
                        return;
                    }
                    if (tick >= 26 && tick <= 31) {
                        lifeSprite.drawFrame((tick - 26) / 3, super.x + auxX, super.y, this.transform, 3, c);
                        return;
                    }
                    break;
                case 117:
                    drawRipples(c);
                    return;
                case 118:
                    // With more than one entry in pool, particles are drawn by their own age and
                    // orientation; otherwise a single half-speed frame sits at the actor.
                    if (pool.size() > 1) {
                        for (int i = 0; i < mainEffects.size(); i++) {
                            Particle particle = (Particle) mainEffects.get(i);
                            lifeSprite.drawFrame(particle.age / 2, particle.x, particle.y, particle.orientation, 3, c);
                        }
                        return;
                    }
                    lifeSprite.drawFrame(tick / 2, super.x, super.y, this.transform, 3, c);
                    return;
                case 119:
                    for (int i = 0; i < mainEffects.size(); i++) {
                        Fragment fragment = (Fragment) mainEffects.get(i);
                        // Each fragment stacks a life frame and a burst 30 pixels below it.
                        lifeSprite.drawFrame(0, fragment.x, fragment.y, fragment.transform, 3, c);
                        burstSprite.drawFrame(0, fragment.x, fragment.y + 30, fragment.transform, 3, c);
                        // On even ticks, a random trail frame is added 25 pixels to the left for
                        // transform 0 or to the right for transform 2; other transforms get no
                        // trail.
                        if (tick % 2 == 0) {
                            if (fragment.transform == 0) {
                                trailSprite.drawFrame(MathUtil.nextInt(2), fragment.x - 25, fragment.y, 0, 3, c);
                            } else if (fragment.transform == 2) {
                                trailSprite.drawFrame(MathUtil.nextInt(2), fragment.x + 25, fragment.y, 2, 3, c);
                            }
                        }
                    }
                    return;
                case 120:
                    // Ticks 0..9 show part 2, ticks 10..11 show parts 0 and 3, and ticks 12..13
                    // show parts 1 and 4; after that only the particles are drawn, each using its
                    // kind as the trail frame.
                    if (tick <= 9) {
                        burstSprite.drawFrame(0, super.x + partOffsets[2][0], super.y + partOffsets[2][1], this.transform, 3, c);
                    } else if (tick >= 10 && tick <= 11) {
                        lifeSprite.drawFrame(0, super.x + partOffsets[0][0], super.y + partOffsets[0][1], this.transform, 3, c);
                        burstSprite.drawFrame(1, super.x + partOffsets[3][0], super.y + partOffsets[3][1], this.transform, 3, c);
                    } else if (tick >= 12 && tick <= 13) {
                        lifeSprite.drawFrame(1, super.x + partOffsets[1][0], super.y + partOffsets[1][1], this.transform, 3, c);
                        burstSprite.drawFrame(2, super.x + partOffsets[4][0], super.y + partOffsets[4][1], this.transform, 3, c);
                    }
                    for (int i = 0; i < mainEffects.size(); i++) {
                        Particle particle = (Particle) mainEffects.get(i);
                        trailSprite.drawFrame(particle.kind, particle.x, particle.y, this.transform, 33, c);
                    }
                    return;
                case 121:
                    // Loops at half speed from tick 13 on.
                    if (tick >= 13) {
                        lifeSprite.drawFrame(tick / 2 % lifeSprite.frameCount, super.x, super.y, this.transform, 3, c);
                        return;
                    }
                    break;
                case 122:
                    // From tick 16, the loop runs plus a two-frame burst at auxX, auxY; the
                    // fragments loop trail frames.
                    if (tick >= 16) {
                        lifeSprite.drawFrame(tick / 2 % lifeSprite.frameCount, super.x, super.y, this.transform, 3, c);
                        burstSprite.drawFrame(tick / 2 % 2, auxX, auxY, this.transform, 0, c);
                    }
                    for (int i = 0; i < mainEffects.size(); i++) {
                        Fragment fragment = (Fragment) mainEffects.get(i);
                        trailSprite.drawFrame(fragment.tick % trailSprite.frameCount, fragment.x, fragment.y, this.transform, 33, c);
                    }
                    return;
                case 123:
                case 185:
                case 217:
                case 283:
                    // Flashes on the hero at ticks 9..11 and 24..26; the main sprite shows up to
                    // tick 11 and from tick 26 on, and is hidden for ticks 12..25.
                    if (tick >= 9 && tick <= 11 || tick >= 24 && tick <= 26) {
                        flash.drawFrame(0, hero.x, hero.y, this.transform, 33, c);
                    }
                    if (tick <= 11 || tick >= 26) {
                        // States 185, 217 and 283 draw the frame as a tile shifted by 5 * unit,
                        // and 217 and 283 use the tile two further on.
                        if (super.state != 185 && super.state != 217 && super.state != 283) {
                            lifeSprite.drawFrame(tick / 2 % lifeSprite.frameCount, super.x, super.y, this.transform, 3, c);
                        } else {
                            int frame = tick / 2 % lifeSprite.frameCount;
                            if (super.state == 217 || super.state == 283) {
                                frame += 2;
                            }
                            lifeSprite.drawTile(frame, super.x + unit * 5, super.y, this.transform, 3, c);
                        }
                        burstSprite.drawFrame(tick / 2 % 2, auxX, auxY, this.transform, 0, c);
                    }
                    // State 283 keeps Fragments in mainEffects and stops after drawing them; the
                    // other states in this group read the list as Particles.
                    if (super.state == 283) {
                        for (int i = 0; i < mainEffects.size(); i++) {
                            Fragment fragment = (Fragment) mainEffects.get(i);
                            trailSprite.drawFrame(fragment.tick % trailSprite.frameCount, fragment.x, fragment.y, this.transform, 33, c);
                        }
                        return;
                    }
                    for (int i = 0; i < mainEffects.size(); i++) {
                        Particle particle = (Particle) mainEffects.get(i);
                        // Each particle plays spark frames 0..2 over ages 0..5 and trail frames
                        // 0..2 over ages 3..8, so the trail starts three ages later.
                        if (particle.age >= 3 && (particle.age - 3) / 2 < 3) {
                            trailSprite.drawFrame((particle.age - 3) / 2, particle.x, particle.y, this.transform, 3, c);
                        }
                        if (particle.age / 2 < 3) {
                            sparkSprite.drawFrame(particle.age / 2, particle.x, particle.y, this.transform, 3, c);
                        }
                    }
                    return;
                case 124:
                case 186:
                case 218:
                    // Frame 0 on the hero for ticks 0..5.
                    if (tick >= 0 && tick <= 5) {
                        lifeSprite.drawFrame(0, hero.x, hero.y - hero.gap, this.transform, 33, c);
                        return;
                    }
                    break;
                case 125:
                case 162:
                case 187:
                    // Shown while hero.active holds.
                    if (hero.active) {
                        lifeSprite.drawFrame(0, hero.x, hero.y - hero.gap, this.transform, 33, c);
                        return;
                    }
                    break;
                case 126:
                case 159:
                case 192:
                    // Draws frame 2 at the actor once per main entry, then a burst on the hero
                    // while it is active.
                    for (int i = 0; i < mainEffects.size(); i++) {
                        lifeSprite.drawFrame(2, super.x, super.y, 0, 3, c);
                    }
                    if (hero.active) {
                        burstSprite.drawFrame(0, hero.x, hero.y - hero.gap, this.transform, 33, c);
                        return;
                    }
                    break;
                case 127:
                case 193:
                case 225:
                case 302:
                    // For state 302, ticks 3..14 add spark frames tick / 3, clamped to the last
                    // frame, at the first fragment with transform bit 2 flipped; this needs at
                    // least one Fragment in mainEffects.
                    if (super.state == 302 && tick > 2 && tick < 15) {
                        Fragment fragment = (Fragment) mainEffects.get(0);
                        sparkSprite.drawFrame(tick / 3 < sparkSprite.frameCount ? tick / 3 : sparkSprite.frameCount - 1, fragment.x, fragment.y, this.transform ^ 2, 3, c);
                    }
                    // Ticks 7..15 loop lifeSprite 40 * unit from the hero. From tick 15, a trail
                    // sits 50 pixels below the actor and the burst cycles through frameOrder every
                    // two ticks.
                    if (tick >= 7 && tick <= 15) {
                        lifeSprite.drawFrame(tick / 2 % lifeSprite.frameCount, hero.x + unit * 40, hero.y - hero.height / 2 - 10, this.transform, 3, c);
                    }
                    if (tick >= 15) {
                        trailSprite.drawFrame(0, super.x, super.y + 50, this.transform, 3, c);
                        burstSprite.drawFrame(frameOrder[tick / 2 % frameOrder.length], super.x, super.y, this.transform, 3, c);
                        return;
                    }
                    break;
                case 133:
                    for (int i = 0; i < mainEffects.size(); i++) {
                        Fragment fragment = (Fragment) mainEffects.get(i);
                        // Fragments jitter by nextSigned(3) on every draw. The bursts are placed
                        // 17 * unit ahead, with transform 0 when transform is 2 and transform 2
                        // otherwise.
                        lifeSprite.drawFrame((fragment.frame + fragment.tick / 2) % lifeSprite.frameCount, fragment.x + MathUtil.nextSigned(3), fragment.y + MathUtil.nextSigned(3), fragment.transform, 3, c);
                    }
                    if (tick >= 2 && tick <= 4) {
                        burstSprite.drawFrame(tick - 7, super.x + unit * 17, super.y, this.transform == 2 ? 0 : 2, 3, c);
                    }
                    if (tick >= 10 && tick <= 12) {
                        burstSprite.drawFrame(tick - 15, super.x + unit * 17, super.y, this.transform == 2 ? 0 : 2, 3, c);
                        return;
                    }
                    break;
                case 134:
                case 135:
                    if (sparkSprite != null) {
                        for (int i = 0; i < subEffects.size(); i++) {
                            Particle particle = (Particle) subEffects.get(i);
                            sparkSprite.drawFrame(1 + particle.age / 2, particle.x, particle.y, 0, 3, c);
                        }
                    }
                    for (int i = 0; i < mainEffects.size(); i++) {
                        Fragment fragment = (Fragment) mainEffects.get(i);
                        // Fragments of size 1 draw a trail tile and the others a life frame offset
                        // by their frame; both jitter by nextSigned(5).
                        if (fragment.size == 1) {
                            trailSprite.drawTile(fragment.frame % trailSprite.frameCount, fragment.x + MathUtil.nextSigned(5), fragment.y + MathUtil.nextSigned(5), fragment.transform, 3, c);
                        } else {
                            lifeSprite.drawFrame((fragment.frame + fragment.tick / 2) % lifeSprite.frameCount, fragment.x + MathUtil.nextSigned(5), fragment.y + MathUtil.nextSigned(5), fragment.transform, 3, c);
                        }
                    }
                    if (tick >= 2 && tick <= 4) {
                        burstSprite.drawFrame(tick - 7, super.x + unit * 17, super.y, this.transform == 2 ? 0 : 2, 3, c);
                    }
                    if (tick >= 5 && tick <= 7) {
                        burstSprite.drawFrame(tick - 15, super.x + unit * 17, super.y, this.transform == 2 ? 0 : 2, 3, c);
                    }
                    if (!isTargetGone(1) && tick >= 10 && tick <= 13) {
                        burstSprite.drawFrame(tick - 15, super.x + unit * 17, super.y - hero.gap, this.transform == 2 ? 0 : 2, 3, c);
                        return;
                    }
                    break;
                case 136:
                    // Bursts on ticks 4, 10 and 14, and lifeSprite on ticks 1, 3, 11 and 13.
                    if (tick == 4 || tick == 10 || tick == 14) {
                        burstSprite.drawFrame(0, hero.x, hero.y, this.transform, 33, c);
                    }
                    if (tick != 1 && tick != 3 && tick != 11 && tick != 13) {
                        break;
                    }
                    lifeSprite.drawFrame(0, hero.x, hero.y, 0, 33, c);
                    return;
                case 137:
                case 138:
                    // Bursts on ticks 2, 13 and 18, and lifeSprite on ticks 3, 12 and 19.
                    if (tick == 2 || tick == 13 || tick == 18) {
                        burstSprite.drawFrame(0, hero.x, hero.y, this.transform, 33, c);
                    }
                    if (tick != 3 && tick != 12 && tick != 19) {
                        break;
                    }
                    lifeSprite.drawFrame(0, hero.x, hero.y, 0, 33, c);
                    return;
                case 139:
                    // Works like state 11 with a wider window of ticks 3..15, and adds a random
                    // spark near each fragment at random horizontal and upward offsets.
                    if (tick > 2 && tick < 16) {
                        trailSprite.drawTile(lane * trailSprite.columns + tick % trailSprite.columns, originX, originY, this.transform, 3, c);
                        sparkSprite.drawFrame(MathUtil.nextInt(sparkSprite.frameCount), originX, originY, this.transform, 3, c);
                        burstSprite.drawFrame(tick % burstSprite.frameCount, super.x, super.y, 0, 33, c);
                    }
                    for (int i = 0; i < mainEffects.size(); i++) {
                        Fragment fragment = (Fragment) mainEffects.get(i);
                        lifeSprite.drawFrame(fragment.tick % lifeSprite.frameCount, fragment.x, fragment.y, 0, 33, c);
                        sparkSprite.drawFrame(MathUtil.nextInt(sparkSprite.frameCount), fragment.x + MathUtil.nextSigned(10), fragment.y - MathUtil.nextInt(10), 0, 33, c);
                    }
                    return;
                case 140:
                    // Lane row trail tiles and random sparks at the origin for ticks 3..17; the
                    // fragments draw from layerSprites[2].
                    if (tick > 2 && tick < 18) {
                        trailSprite.drawTile(lane * trailSprite.columns + tick % trailSprite.columns, originX, originY, this.transform, 3, c);
                        sparkSprite.drawFrame(MathUtil.nextInt(sparkSprite.frameCount), originX, originY, this.transform, 3, c);
                    }
                    for (int i = 0; i < mainEffects.size(); i++) {
                        Fragment fragment = (Fragment) mainEffects.get(i);
                        this.layerSprites[2].drawFrame(fragment.tick % this.layerSprites[2].frameCount, fragment.x, fragment.y, 0, 3, c);
                    }
                    // For ticks 32..36, when nextInt(4) is not 0, a random count from
                    // nextInRange(1, 5) of drops is drawn 70 pixels above the target, scattered
                    // around its x.
                    if (tick >= 32 && tick <= 36 && !isTargetGone(2) && MathUtil.nextInt(4) != 0) {
                        int count = MathUtil.nextInRange(1, 5);
                        for (int i = 0; i < count; i++) {
                            int dropX = MathUtil.nextSignedInRange(0, 25) + target.x;
                            this.layerSprites[1].drawFrame(MathUtil.nextInt(this.layerSprites[1].frameCount), dropX, target.y - 70, 0, 0, c);
                        }
                    }
                    // Above the target, frame 0 shows for ticks 20..23 and 36..38, frame 1 for
                    // 24..27, and frame 2 for 28..35.
                    if (tick >= 20 && tick <= 38) {
                        if (tick >= 24 && tick < 36) {
                            if (tick < 28) {
                                this.layerSprites[0].drawFrame(1, target.x, target.y - 60, 0, 33, c);
                                return;
                            }
                            if (tick < 36) {
                                this.layerSprites[0].drawFrame(2, target.x, target.y - 60, 0, 33, c);
                                return;
                            }
                            break;
                        }
                        this.layerSprites[0].drawFrame(0, target.x, target.y - 60, 0, 33, c);
                        return;
                    }
                    break;
                case 142:
                    for (int i = 0; i < mainEffects.size(); i++) {
                        Fragment fragment = (Fragment) mainEffects.get(i);
                        // Fragment positions are stored scaled by 10, and each frame advances with
                        // tick from the fragment's own start frame.
                        lifeSprite.drawFrame((fragment.frame + tick) % lifeSprite.frameCount, fragment.x / 10, fragment.y / 10, fragment.transform, 3, c);
                    }
                    return;
                case 147:
                    lifeSprite.drawFrame(5, super.x, super.y, this.transform, 3, c);
                    return;
                case 149:
                    {
                        int frame = tick;
                        // The frame follows tick up to 2 and then holds at 2.
                        if (frame > 2) {
                            frame = 2;
                        }
                        lifeSprite.drawFrame(frame, super.x, super.y, this.transform, 3, c);
                        return;
                    }
                case 151:
                case 152:
                case 153:
                    for (int i = 0; i < mainEffects.size(); i++) {
                        Fragment fragment = (Fragment) mainEffects.get(i);
                        // Each variant owns a row of three frames and alternates its first two
                        // every two ticks; for example, variant 1 shows frames 3 and 4.
                        lifeSprite.drawFrame(this.variant * 3 + tick / 2 % 2, fragment.x, fragment.y, this.transform, 3, c);
                    }
                    return;
                case 154:
                    lifeSprite.drawFrame(tick % lifeSprite.frameCount, super.x, super.y, this.transform, 3, c);
                    return;
                case 155:
                    // Looping life frames for ticks outside 2..5; during ticks 2..5, burst frames
                    // (tick + (tick > 3 ? 1 : 0)) % 2 give 0, 1, 1, 0 to fill the gap.
                    if (tick < 2 || tick > 5) {
                        lifeSprite.drawFrame(tick % lifeSprite.frameCount, super.x + originX, super.y, this.transform, 3, c);
                    }
                    if (tick < 6 && tick > 1) {
                        burstSprite.drawFrame((tick + (tick > 3 ? 1 : 0)) % 2, super.x + originX, super.y, 0, 3, c);
                        return;
                    }
                    break;
                case 158:
                case 177:
                    // Frame 0 on the hero for ticks 20..25.
                    if (tick >= 20 && tick <= 25) {
                        lifeSprite.drawFrame(0, hero.x, hero.y - hero.gap, this.transform, 33, c);
                        return;
                    }
                    break;
                case 160:
                    drawGauges(c);
                    return;
                case 161:
                    drawStatusBars(c);
                    return;
                case 164:
                case 227:
                    for (int i = 0; i < mainEffects.size(); i++) {
                        Particle particle = (Particle) mainEffects.get(i);
                        // A particle's orientation chooses the sheet (0 for lifeSprite, anything
                        // else for burstSprite), and its kind chooses the frame.
                        if (particle.orientation == 0) {
                            lifeSprite.drawFrame(particle.kind, particle.x, particle.y, this.transform, 3, c);
                        } else {
                            burstSprite.drawFrame(particle.kind, particle.x, particle.y, this.transform, 3, c);
                        }
                    }
                    return;
                case 165:
                case 166:
                    {
                        // frame = tick / 2 % 6 is drawn only when it is below 2, so frames 0 and 1
                        // show for the first four of every twelve ticks.
                        int frame = tick / 2 % 6;
                        if (frame < 2) {
                            lifeSprite.drawFrame(frame, super.x, super.y, this.transform, 33, c);
                            return;
                        }
                        break;
                    }
                case 167:
                    // Sub particles draw trail frames by kind, and main particles draw spark tiles
                    // that advance every three ages.
                    for (int i = 0; i < subEffects.size(); i++) {
                        Particle particle = (Particle) subEffects.get(i);
                        trailSprite.drawFrame(particle.kind, particle.x, particle.y, 0, 33, c);
                    }
                    for (int i = 0; i < mainEffects.size(); i++) {
                        Particle particle = (Particle) mainEffects.get(i);
                        sparkSprite.drawTile(particle.age / 3, particle.x, particle.y, 0, 33, c);
                    }
                    // Ticks 4 and 5 draw the flash cut to its full and then half frame height, by
                    // dividing by tick - 3.
                    if (tick >= 4 && tick <= 5) {
                        c.drawRegion(flash.getImage(), 0, 0, flash.frameWidth, flash.frameHeight / (tick - 3), 0, auxX, auxY, 33);
                    }
                    // After tick 4 the trail holds frame 3, then counts down limit - tick in the
                    // last ticks; with limit 20 that gives 3, 2, 1, 0 at ticks 17..20.
                    if (tick > 4) {
                        if (tick > limit - 4) {
                            trailSprite.drawFrame(limit - tick, auxX, auxY, 0, 33, c);
                        } else {
                            trailSprite.drawFrame(3, auxX, auxY, 0, 33, c);
                        }
                    }
                    // Opening bursts at auxX, auxY use frames 0..3 over ticks 0..7.
                    if (tick < 8) {
                        burstSprite.drawFrame(tick / 2, auxX, auxY, 0, 33, c);
                        return;
                    }
                    break;
                case 168:
                    if (tick < 12) {
                        // For ticks 0..11, row tick / 2 of swingOffsets places the tile; when the
                        // hero faces direction 2, the x offset is negated and the tile is drawn
                        // with transform 2.
                        int dx = swingOffsets[tick / 2][1];
                        int dy = swingOffsets[tick / 2][2];
                        int trans = 0;
                        if (!isTargetGone(1) && hero.facingDir == 2) {
                            trans = 2;
                            dx = -swingOffsets[tick / 2][1];
                        }
                        lifeSprite.drawTile(tick / 2 % lifeSprite.frameCount, super.x + dx, super.y + dy, trans, 3, c);
                        return;
                    }
                    break;
                case 169:
                case 237:
                    // A random flash frame on the hero near mid height through tick 20.
                    if (tick <= 20 && !isTargetGone(1)) {
                        flash.drawFrame(MathUtil.nextInt(flash.frameCount), hero.x, hero.y - hero.height / 2 + 3, 0, 3, c);
                    }
                    for (int i = 0; i < subEffects.size(); i++) {
                        // Layer order matters: odd-indexed sub particles are drawn before the beam
                        // and even-indexed ones after it, so the beam sits between the two halves.
                        if (i % 2 == 1) {
                            Particle particle = (Particle) subEffects.get(i);
                            // Sub positions are stored in tenths. Each draws a burst tile from row
                            // kind plus four tiles from the start of that row stacked 73 pixels
                            // apart upward, each randomly mirrored.
                            burstSprite.drawTile(particle.kind * burstSprite.columns + Game.elapsed / 2 % burstSprite.columns, particle.x / 10, particle.y / 10, 0, 3, c);
                            for (int j = 0; j < 4; j++) {
                                lifeSprite.drawTile(particle.kind * lifeSprite.columns, particle.x / 10, particle.y / 10 - j * 73, MathUtil.nextInt(2) == 0 ? 0 : 2, 33, c);
                            }
                        }
                    }
                    // From tick 17 a six-band beam is filled. The -4 terms add 4, so the bands
                    // start at x - 16, -14, -12, -10, -8 and -6 with widths 32, 28, 24, 20, 16 and
                    // 12, all centred on x.
                    if (tick > 16) {
                        // shift alternates between 0 and 2 with Game.elapsed. The inner three
                        // bands move right by shift and narrow by twice shift, so they stay
                        // centred while shrinking; the innermost goes from 12 to 8 wide.
                        int shift = Game.elapsed % 2 << 1;
                        // The base spark shows only when auxY is 0. auxY raises the whole
                        // 360-pixel-high beam, whose top sits at y - 350 - auxY.
                        if (auxY == 0) {
                            sparkSprite.drawTile(Game.elapsed / 3 % sparkSprite.frameCount, super.x, super.y + 7, 0, 3, c);
                        }
                        c.setColor(-16369695);
                        c.fillRect(super.x - 20 - -4, super.y - 350 - auxY, 32, 360);
                        c.setColor(-16745233);
                        c.fillRect(super.x - 18 - -4, super.y - 350 - auxY, 28, 360);
                        c.setColor(-5116164);
                        c.fillRect(super.x - 16 - -4, super.y - 350 - auxY, 24, 360);
                        c.setColor(-16745233);
                        c.fillRect(super.x - 14 - -4 + shift, super.y - 350 - auxY, 20 - (shift << 1), 360);
                        c.setColor(-5116164);
                        c.fillRect(super.x - 12 - -4 + shift, super.y - 350 - auxY, 16 - (shift << 1), 360);
                        c.setColor(-262402);
                        c.fillRect(super.x - 10 - -4 + shift, super.y - 350 - auxY, 12 - (shift << 1), 360);
                    }
                    // Main particles draw half-speed trail frames between the beam and the
                    // even-indexed sub particles.
                    for (int i = 0; i < mainEffects.size(); i++) {
                        Particle particle = (Particle) mainEffects.get(i);
                        trailSprite.drawFrame(particle.age / 2, particle.x, particle.y, 0, 3, c);
                    }
                    for (int i = 0; i < subEffects.size(); i++) {
                        if (i % 2 == 0) {
                            Particle particle = (Particle) subEffects.get(i);
                            burstSprite.drawTile(particle.kind * burstSprite.columns + Game.elapsed / 2 % burstSprite.columns, particle.x / 10, particle.y / 10, 0, 3, c);
                            for (int j = 0; j < 4; j++) {
                                lifeSprite.drawTile(particle.kind * lifeSprite.columns, particle.x / 10, particle.y / 10 - j * 73, MathUtil.nextInt(2) == 0 ? 0 : 2, 33, c);
                            }
                        }
                    }
                    return;
                case 170:
                case 238:
                    if (tick <= 20 && !isTargetGone(1)) {
                        flash.drawFrame(MathUtil.nextInt(flash.frameCount), hero.x, hero.y - hero.height / 2 + 3, 0, 3, c);
                    }
                    for (int i = 0; i < mainEffects.size(); i++) {
                        Fragment fragment = (Fragment) mainEffects.get(i);
                        int trans = 0;
                        // Only transform 2 is passed on; any other transform is drawn as 0.
                        if (this.transform == 2) {
                            trans = 2;
                        }
                        // Before startTick, a fragment draws tile column * columns + frame. From
                        // startTick, it draws the same cell cut to fragment.size rows for 8 ticks.
                        // In both phases, fragment ticks where tick % 5 is 2 are skipped, which
                        // gives a flicker.
                        if (fragment.tick >= fragment.startTick) {
                            if (lifeSprite.getImage() != null && fragment.tick % 5 != 2 && fragment.tick < fragment.startTick + 8) {
                                c.drawRegion(lifeSprite.getImage(), fragment.column * lifeSprite.frameWidth, fragment.frame * lifeSprite.frameHeight, lifeSprite.frameWidth, fragment.size, trans, fragment.x, fragment.y, 33);
                            }
                        } else if (fragment.tick % 5 != 2) {
                            lifeSprite.drawTile(fragment.column * lifeSprite.columns + fragment.frame, fragment.x, fragment.y, trans, 3, c);
                        }
                    }
                    // Sub particles are drawn like those of state 169, but from the spark and
                    // trail sheets.
                    for (int i = 0; i < subEffects.size(); i++) {
                        Particle particle = (Particle) subEffects.get(i);
                        sparkSprite.drawTile(particle.kind * sparkSprite.columns + Game.elapsed / 2 % sparkSprite.columns, particle.x / 10, particle.y / 10, 0, 3, c);
                        for (int j = 0; j < 4; j++) {
                            trailSprite.drawTile(particle.kind * trailSprite.columns, particle.x / 10, particle.y / 10 - j * 73, MathUtil.nextInt(2) == 0 ? 0 : 2, 33, c);
                        }
                    }
                    return;
                case 171:
                case 239:
                    // A spark on the hero for ticks below 20, except ticks 9..12.
                    if (tick < 20 && !isTargetGone(1) && (tick <= 8 || tick >= 13)) {
                        sparkSprite.drawFrame(tick / 2 % sparkSprite.frameCount, hero.x, hero.y + hero.gap, this.transform, 33, c);
                    }
                    // Main particles are split over two passes around the beam, each walking the
                    // list from the end. Kind 0 with phase 2 or more and kind 1 with phase 3 go
                    // behind the beam. Positions are in thousandths.
                    for (int i = mainEffects.size() - 1; i >= 0; i--) {
                        Particle particle = (Particle) mainEffects.get(i);
                        if (particle.kind == 0 && particle.phase >= 2) {
                            lifeSprite.drawFrame(particle.age / 2 % lifeSprite.frameCount, particle.x / 1000, particle.y / 1000, 0, 33, c);
                        } else if (particle.kind == 1 && particle.phase == 3) {
                            burstSprite.drawFrame(particle.age / 2 % burstSprite.frameCount, particle.x / 1000, particle.y / 1000, 0, 33, c);
                        }
                    }
                    // Between tick 7 and limit, a beam auxY pixels tall rises from y, built from
                    // the same six centred bands and shimmer shift as state 169.
                    if (tick > 6 && tick < limit) {
                        int shift = Game.elapsed % 2 << 1;
                        trailSprite.drawFrame(Game.elapsed / 3 % trailSprite.frameCount, super.x, super.y - 3, 0, 3, c);
                        c.setColor(-54784);
                        c.fillRect(super.x - 20 - -4, super.y - auxY, 32, auxY);
                        c.setColor(-31744);
                        c.fillRect(super.x - 18 - -4, super.y - auxY, 28, auxY);
                        c.setColor(-12032);
                        c.fillRect(super.x - 16 - -4, super.y - auxY, 24, auxY);
                        c.setColor(-31744);
                        c.fillRect(super.x - 14 - -4 + shift, super.y - auxY, 20 - (shift << 1), auxY);
                        c.setColor(-12032);
                        c.fillRect(super.x - 12 - -4 + shift, super.y - auxY, 16 - (shift << 1), auxY);
                        c.setColor(-131);
                        c.fillRect(super.x - 10 - -4 + shift, super.y - auxY, 12 - (shift << 1), auxY);
                    }
                    // The front pass takes the complement of the first pass, so each kind 0 or
                    // kind 1 particle is drawn exactly once.
                    for (int i = mainEffects.size() - 1; i >= 0; i--) {
                        Particle particle = (Particle) mainEffects.get(i);
                        if (particle.kind == 0 && particle.phase < 2) {
                            lifeSprite.drawFrame(particle.age / 2 % lifeSprite.frameCount, particle.x / 1000, particle.y / 1000, 0, 33, c);
                        } else if (particle.kind == 1 && particle.phase != 3) {
                            burstSprite.drawFrame(particle.age / 2 % burstSprite.frameCount, particle.x / 1000, particle.y / 1000, 0, 33, c);
                        }
                    }
                    return;
                case 172:
                case 240:
                    // Same tick window as state 171, drawn on lifeSprite only.
                    if (tick < 20 && !isTargetGone(1) && (tick <= 8 || tick >= 13)) {
                        lifeSprite.drawFrame(tick / 2 % lifeSprite.frameCount, hero.x, hero.y + hero.gap, this.transform, 33, c);
                        return;
                    }
                    break;
                case 173:
                    drawSwirl(c);
                    return;
                case 174:
                    // Frame 0 for ticks 4..5, then frame 1 until limit, 36 * unit from the hero,
                    // using the hero's flipMode.
                    if (tick >= 4 && tick <= limit && !isTargetGone(1)) {
                        int frame = 1;
                        if (tick < 6) {
                            frame = 0;
                        }
                        lifeSprite.drawFrame(frame, hero.x + unit * 36, hero.y - 25, hero.flipMode, 3, c);
                        return;
                    }
                    break;
                case 175:
                    drawForeground(c);
                    return;
                case 178:
                    drawEffects(c);
                    return;
                case 179:
                case 241:
                    // Brief frames 5 * unit ahead at ticks 1..2 and 24..25. Variant 1 uses the
                    // flash, burst, spark and trail mix; other variants draw burst tiles only.
                    if (tick >= 1 && tick <= 2 || tick >= 24 && tick <= 25) {
                        lifeSprite.drawFrame(0, super.x + unit * 5, super.y, this.transform, 3, c);
                    }
                    // Kind 0 sub particles are drawn before the main list, and kind 1 after it,
                    // only for variant 1.
                    for (int i = 0; i < subEffects.size(); i++) {
                        Particle particle = (Particle) subEffects.get(i);
                        if (particle.kind == 0) {
                            if (this.variant == 1) {
                                flash.drawTile(particle.age / 2 % flash.frameCount, particle.x, particle.y, particle.orientation, 3, c);
                            } else {
                                burstSprite.drawTile((particle.age + particle.kind) % burstSprite.frameCount, particle.x, particle.y, particle.orientation, 3, c);
                            }
                        }
                    }
                    for (int i = 0; i < mainEffects.size(); i++) {
                        Particle particle = (Particle) mainEffects.get(i);
                        if (this.variant == 1) {
                            burstSprite.drawFrame(particle.age % burstSprite.frameCount, particle.x, particle.y, particle.orientation, 3, c);
                            sparkSprite.drawFrame(0, particle.x, particle.y + 60, particle.orientation, 3, c);
                            // On even ages, a trail tile from row cellOffset is added 10 * unit
                            // ahead and 5 pixels down.
                            if (particle.age % 2 == 0) {
                                trailSprite.drawTile(cellOffset * trailSprite.columns + particle.age / 3 % trailSprite.columns, particle.x + unit * 10, particle.y + 5, particle.orientation, 3, c);
                            }
                        } else {
                            burstSprite.drawTile(particle.age % burstSprite.frameCount, particle.x, particle.y, particle.orientation, 3, c);
                        }
                    }
                    for (int i = 0; i < subEffects.size(); i++) {
                        Particle particle = (Particle) subEffects.get(i);
                        if (particle.kind == 1 && this.variant == 1) {
                            flash.drawTile(particle.age / 2 % flash.frameCount, particle.x, particle.y, particle.orientation, 3, c);
                        }
                    }
                    return;
                case 195:
                    // Positions are in tenths. Each particle stacks four life frames 73 pixels
                    // apart, starting 73 pixels above it, plus a burst 15 right and 4 down; each
                    // draw gets a random transform of 0 or 2.
                    for (int i = 0; i < mainEffects.size(); i++) {
                        Particle particle = (Particle) mainEffects.get(i);
                        for (int j = 0; j < 4; j++) {
                            lifeSprite.drawFrame(0, particle.x / 10, particle.y / 10 - 73 - j * 73, MathUtil.nextInt(2) << 1, 0, c);
                        }
                        burstSprite.drawFrame(particle.age / 2 % burstSprite.frameCount, particle.x / 10 + 15, particle.y / 10 + 4, MathUtil.nextInt(2) << 1, 33, c);
                    }
                    return;
                case 196:
                    for (int i = 0; i < mainEffects.size(); i++) {
                        Particle particle = (Particle) mainEffects.get(i);
                        lifeSprite.drawFrame(particle.age % lifeSprite.frameCount, particle.x, particle.y, this.transform, 3, c);
                    }
                    // Kind 0 sub particles loop trail frames; other kinds draw a mirrored pair of
                    // bursts 50 pixels up, one of them also 50 pixels to the left.
                    for (int i = 0; i < subEffects.size(); i++) {
                        Particle particle = (Particle) subEffects.get(i);
                        if (particle.kind == 0) {
                            trailSprite.drawFrame(particle.age % trailSprite.frameCount, particle.x, particle.y, this.transform, 3, c);
                        } else {
                            burstSprite.drawFrame(particle.age / 2 % burstSprite.frameCount, particle.x - 50, particle.y - 50, 0, 0, c);
                            burstSprite.drawFrame(particle.age / 2 % burstSprite.frameCount, particle.x, particle.y - 50, 2, 0, c);
                        }
                    }
                    return;
                case 197:
                    {
                        // Reveals lifeSprite horizontally with width = 30 + tick / 2 * 15, capped
                        // at 76, giving 30, 45, 60, 75 and 76 for ticks 0, 2, 4, 6 and 8. With
                        // transform 0 the region moves left by its width, so its right edge stays
                        // at x.
                        int width = 30 + tick / 2 * 15;
                        int shift = 0;
                        if (width > 76) {
                            width = 76;
                        }
                        if (this.transform == 0) {
                            shift = width;
                        }
                        if (lifeSprite.getImage() != null) {
                            c.drawRegion(lifeSprite.getImage(), 0, 0, width, 27, this.transform, super.x - shift, super.y - 13, 0);
                            return;
                        }
                        break;
                    }
                case 198:
                    // Opening frames 0 and 1 over ticks 0..7; the fragments draw their stored
                    // frame.
                    if (tick < 8) {
                        lifeSprite.drawFrame(tick / 4, super.x, super.y, this.transform, 3, c);
                    }
                    for (int i = 0; i < mainEffects.size(); i++) {
                        Fragment fragment = (Fragment) mainEffects.get(i);
                        lifeSprite.drawFrame(fragment.frame, fragment.x, fragment.y, 0, 3, c);
                    }
                    return;
                case 199:
                    // Frame 0 while isTargetGone(1) is false and the hero is active.
                    if (!isTargetGone(1) && hero.active) {
                        lifeSprite.drawFrame(0, super.x, super.y, this.transform, 33, c);
                        return;
                    }
                    break;
                case 200:
                    // For 20 ticks, a burst 4 * unit ahead bobs vertically: +2 on ticks 0 and 1
                    // and -1 on ticks 2 and 3 of every four.
                    if (tick < 20) {
                        burstSprite.drawFrame(tick / 2 % burstSprite.frameCount, super.x + 4 * unit, super.y - tick % 4 / 2 * 3 + 2, this.transform, 3, c);
                    }
                    for (int i = 0; i < mainEffects.size(); i++) {
                        Fragment fragment = (Fragment) mainEffects.get(i);
                        lifeSprite.drawFrame((fragment.frame + fragment.tick) % lifeSprite.frameCount, fragment.x, fragment.y, this.transform, 3, c);
                    }
                    return;
                case 202:
                    // Fragments alternate frames 0 and 1. Over the hero, frames 0..4 show for
                    // ticks 0..9 above its head, then frame 2 for ticks 10..11, 20 * unit to the
                    // side.
                    for (int i = 0; i < mainEffects.size(); i++) {
                        Fragment fragment = (Fragment) mainEffects.get(i);
                        lifeSprite.drawFrame(fragment.tick / 2 % 2, fragment.x, fragment.y, 0, 3, c);
                    }
                    if (!isTargetGone(1)) {
                        if (tick < 10) {
                            lifeSprite.drawFrame(tick / 2, super.x, hero.y - hero.height - 15, 0, 3, c);
                            return;
                        }
                        if (tick < 12) {
                            lifeSprite.drawFrame(2, super.x + unit * 20, hero.y - hero.height / 2 - 20, 0, 3, c);
                            return;
                        }
                    }
                    break;
                case 203:
                    if (!isTargetGone(1) && hero.active) {
                        lifeSprite.drawFrame(0, super.x, super.y, this.transform, 33, c);
                        return;
                    }
                    break;
                case 204:
                    // Each particle loops the burst and puts trail frame 0 60 pixels below it.
                    for (int i = 0; i < mainEffects.size(); i++) {
                        Particle particle = (Particle) mainEffects.get(i);
                        burstSprite.drawFrame(particle.age % burstSprite.frameCount, particle.x, particle.y, particle.orientation, 3, c);
                        trailSprite.drawFrame(0, particle.x, particle.y + 60, particle.orientation, 3, c);
                    }
                    return;
                case 205:
                    // From tick 11 through limit, frame 0 sits at x, y plus auxX, auxY read in
                    // thousandths; the particles use frames 1 + age / 3.
                    if (tick > 10 && tick <= limit) {
                        lifeSprite.drawFrame(0, super.x + auxX / 1000, super.y + auxY / 1000, 0, 3, c);
                    }
                    for (int i = 0; i < mainEffects.size(); i++) {
                        Particle particle = (Particle) mainEffects.get(i);
                        lifeSprite.drawFrame(1 + particle.age / 3, particle.x, particle.y, 0, 3, c);
                    }
                    return;
                case 206:
                    // Frame variant through drawSpriteAt until activeFrames, plus half-speed
                    // bursts per particle.
                    if (tick < activeFrames) {
                        drawSpriteAt(c, lifeSprite, this.variant, super.x, super.y);
                    }
                    for (int i = 0; i < mainEffects.size(); i++) {
                        Particle particle = (Particle) mainEffects.get(i);
                        burstSprite.drawFrame(particle.age / 2 % burstSprite.frameCount, particle.x, particle.y, 0, 3, c);
                    }
                    return;
                case 207:
                    if (tick < activeFrames) {
                        lifeSprite.drawFrame(3, super.x, super.y, 0, 3, c);
                    }
                    for (int i = 0; i < mainEffects.size(); i++) {
                        Particle particle = (Particle) mainEffects.get(i);
                        burstSprite.drawFrame(particle.age / 2 % burstSprite.frameCount, particle.x, particle.y, 0, 3, c);
                    }
                    return;
                case 208:
                    drawEnemies(c);
                    return;
                case 209:
                case 242:
                    // State 242 also draws a copy of the hero 120 * unit away, facing the other
                    // way, during its first 11 ticks.
                    if (super.state == 242 && hero != null && tick < 11) {
                        hero.draw(c, hero.x + unit * 120, hero.y, hero.currentFrame, hero.flipMode == 0 ? 2 : 0, true);
                    }
                    // Variant 1 adds a random burst tile under each particle when the burst sheet
                    // and its frameData are set; every particle then draws lifeSprite tile 6 +
                    // kind.
                    if (this.variant == 1) {
                        for (int i = 0; i < mainEffects.size(); i++) {
                            Particle particle = (Particle) mainEffects.get(i);
                            if (burstSprite != null && burstSprite.frameData != null) {
                                burstSprite.drawTile(MathUtil.nextInt(burstSprite.columns), particle.x, particle.y, 0, 3, c);
                            }
                            lifeSprite.drawTile(6 + particle.kind, particle.x, particle.y, 0, 3, c);
                        }
                    } else {
                        for (int i = 0; i < mainEffects.size(); i++) {
                            Particle particle = (Particle) mainEffects.get(i);
                            lifeSprite.drawTile(6 + particle.kind, particle.x, particle.y, 0, 3, c);
                        }
                    }
                    // Until limit, the actor draws tile 6 + frameOrder[tick], so frameOrder needs
                    // at least limit entries.
                    if (tick < limit) {
                        lifeSprite.drawTile(6 + frameOrder[tick], super.x, super.y, this.transform, 3, c);
                        return;
                    }
                    break;
                case 210:
                case 243:
                    drawHud(c);
                    return;
                case 211:
                case 244:
                    drawItems(c);
                    return;
                case 212:
                case 271:
                case 274:
                case 275:
                    // Sub particles loop lifeSprite by age.
                    for (int i = 0; i < subEffects.size(); i++) {
                        Particle particle = (Particle) subEffects.get(i);
                        lifeSprite.drawFrame(particle.age % lifeSprite.frameCount, particle.x, particle.y, 0, 3, c);
                    }
                    return;
                case 219:
                case 292:
                    // Bursts at the actor on tick 4 and at auxX, auxY on tick 24. frameOrder gives
                    // the life frame for each tick, and a negative entry leaves that tick blank.
                    if (tick == 4) {
                        burstSprite.drawFrame(0, super.x, super.y, this.transform, 3, c);
                    }
                    if (tick == 24) {
                        burstSprite.drawFrame(0, auxX, auxY, this.transform, 33, c);
                    }
                    if (frameOrder[tick] >= 0) {
                        lifeSprite.drawFrame(frameOrder[tick], super.x, super.y + 5, this.transform, 33, c);
                        return;
                    }
                    break;
                case 224:
                    // Life frame on ticks 1 and 15. While the hero is active, a burst circles the
                    // actor at orbitTable row (tick - 2) / 2, so tick 6 uses row 2.
                    if (tick == 1 || tick == 15) {
                        lifeSprite.drawFrame(0, super.x, super.y, 0, 33, c);
                    }
                    if (hero.active) {
                        burstSprite.drawFrame(tick / 2 % burstSprite.frameCount, super.x + orbitTable[(tick - 2) / 2][0], super.y + orbitTable[(tick - 2) / 2][1], this.transform, 33, c);
                        return;
                    }
                    break;
                case 228:
                case 259:
                case 260:
                case 261:
                    // Painted through paintFrame: sub particles by age, main particles by kind,
                    // and for ticks 4..12 a burst 20 * unit from the hero.
                    for (int i = 0; i < subEffects.size(); i++) {
                        Particle particle = (Particle) subEffects.get(i);
                        trailSprite.paintFrame(particle.age, particle.x, particle.y, 0, 3, c);
                    }
                    for (int i = 0; i < mainEffects.size(); i++) {
                        Particle particle = (Particle) mainEffects.get(i);
                        lifeSprite.paintFrame(particle.kind, particle.x, particle.y, 0, 33, c);
                    }
                    if (!isTargetGone(1) && tick >= 4 && tick <= 12) {
                        burstSprite.paintFrame(tick % burstSprite.columns, hero.x - unit * 20, hero.y - hero.gap - 15, hero.flipMode, 3, c);
                        return;
                    }
                    break;
                // Draws nothing.
                case 233:
                    return;
                case 245:
                case 251:
                    // For ticks 8..19, row tick - 8 of orbitTable gives the tile, x offset and
                    // height near the hero; the length test keeps the row in range.
                    if (!isTargetGone(1) && tick >= 8 && tick <= 19 && tick - 8 < orbitTable.length) {
                        lifeSprite.drawTile(orbitTable[tick - 8][0], hero.x + unit * (orbitTable[tick - 8][1] + 20),
                                hero.y - hero.height / 2 - orbitTable[tick - 8][2] - hero.gap, hero.flipMode, 3, c);
                    }
                    for (int i = 0; i < mainEffects.size(); i++) {
                        Particle particle = (Particle) mainEffects.get(i);
                        burstSprite.drawFrame(particle.age / 2 % burstSprite.frameCount, particle.x, particle.y, particle.orientation, 3, c);
                    }
                    return;
                case 246:
                case 253:
                    // Bursts for ticks 10 through limit - 4, except when tick % 3 is 2.
                    if (tick >= 10 && tick <= limit - 4 && tick % 3 != 2) {
                        burstSprite.drawFrame(tick / 2 % burstSprite.frameCount, super.x, super.y + 3, this.transform, 3, c);
                    }
                    for (int i = 0; i < mainEffects.size(); i++) {
                        Particle particle = (Particle) mainEffects.get(i);
                        // Kind 0 draws the full first frame; kind 1 draws the first row shortened
                        // by orientation pixels; kinds 2 and 3 draw rows 1 and 2, shortened the
                        // same way.
                        if (particle.kind == 0) {
                            lifeSprite.drawFrame(0, particle.x, particle.y, 0, 3, c);
                        } else if (particle.kind == 1) {
                            if (lifeSprite.getImage() != null) {
                                c.drawRegion(lifeSprite.getImage(), 0, 0, lifeSprite.frameWidth, lifeSprite.frameHeight - particle.orientation, 0, particle.x, particle.y, 33);
                            }
                        } else if ((particle.kind == 2 || particle.kind == 3) && lifeSprite.getImage() != null) {
                            c.drawRegion(lifeSprite.getImage(), 0, (particle.kind - 1) * lifeSprite.frameHeight, lifeSprite.frameWidth, lifeSprite.frameHeight - particle.orientation, 0, particle.x, particle.y, 33);
                        }
                    }
                    return;
                case 247:
                case 254:
                    // Ticks 5..7 reveal lifeSprite a quarter width at a time with frameWidth / 4 *
                    // (tick - 4); a width of 40 gives 10, 20 and 30.
                    if (tick >= 5 && tick <= 7) {
                        if (lifeSprite.getImage() != null) {
                            c.drawRegion(lifeSprite.getImage(), 0, 0, lifeSprite.frameWidth / 4 * (tick - 4), lifeSprite.frameHeight, this.transform, super.x, super.y, 3);
                        }
                        if (!isTargetGone(1)) {
                            trailSprite.drawFrame(0, super.x - unit * 10, hero.y - hero.height + 10, this.transform, 3, c);
                        }
                    }
                    // Ticks 7, 8, 14 and 15 draw a frame 14 * unit behind the actor, with the
                    // trail over the hero.
                    if (tick == 7 || tick == 8 || tick == 14 || tick == 15) {
                        lifeSprite.drawFrame(tick / 2 % lifeSprite.frameCount, super.x - unit * 14, super.y, this.transform, 3, c);
                        if (!isTargetGone(1)) {
                            trailSprite.drawFrame(0, super.x - unit * 10, hero.y - hero.height + 10, this.transform, 3, c);
                        }
                    }
                    // Fragment positions are stored in tenths; state 254 adds random sparks, each
                    // on a coin flip, at 5 * unit and 20 * unit ahead.
                    for (int i = 0; i < mainEffects.size(); i++) {
                        Fragment fragment = (Fragment) mainEffects.get(i);
                        if (super.state == 254 && MathUtil.nextInt(2) == 0) {
                            sparkSprite.drawFrame(MathUtil.nextInt(5), fragment.x / 10 + MathUtil.nextSigned(5) + unit * 5, fragment.y / 10 - 8, fragment.mirror, 3, c);
                        }
                        lifeSprite.drawFrame(fragment.tick / 2 % lifeSprite.frameCount, fragment.x / 10, fragment.y / 10, fragment.mirror, 3, c);
                        if (super.state == 254 && MathUtil.nextInt(2) == 0) {
                            sparkSprite.drawFrame(MathUtil.nextInt(5), fragment.x / 10 + MathUtil.nextSigned(5) + unit * 20, fragment.y / 10 - 8, fragment.mirror, 3, c);
                        }
                    }
                    for (int i = 0; i < subEffects.size(); i++) {
                        Particle particle = (Particle) subEffects.get(i);
                        // Sub particles with lifetime 5 draw sparks, and all others draw bursts.
                        if (particle.lifetime == 5) {
                            sparkSprite.drawFrame(particle.age % sparkSprite.frameCount, particle.x, particle.y, 0, 3, c);
                        } else {
                            burstSprite.drawFrame(particle.age % burstSprite.frameCount, particle.x, particle.y, 0, 3, c);
                        }
                    }
                    return;
                case 248:
                case 255:
                    if (!isTargetGone(1)) {
                        // On the hero, bursts show on ticks 5, 6, 10, 11 and 14, then half-speed
                        // life frames for ticks 15..19.
                        if (tick == 5 || tick == 6 || tick == 10 || tick == 11 || tick == 14) {
                            burstSprite.drawFrame(0, hero.x, hero.y - hero.gap, 0, 33, c);
                        }
                        if (tick >= 15 && tick <= 19) {
                            lifeSprite.drawFrame(tick / 2 % lifeSprite.frameCount, hero.x, hero.y - hero.gap, 0, 33, c);
                            return;
                        }
                    }
                    break;
                case 249:
                case 252:
                    // Trail frame on the hero at ticks 6, 8, 19 and 21.
                    if (!isTargetGone(1) && (tick == 6 || tick == 8 || tick == 19 || tick == 21)) {
                        trailSprite.drawFrame(0, hero.x, hero.y, 0, 33, c);
                    }
                    for (int i = 0; i < mainEffects.size(); i++) {
                        Particle particle = (Particle) mainEffects.get(i);
                        // Each particle walks orbitTable from row (age + kind) % length, so kind
                        // staggers the particles; the x offset is scaled by phase, and both draws
                        // are raised by lift.
                        int row = (particle.age + particle.kind) % orbitTable.length;
                        burstSprite.drawTile(particle.age % burstSprite.frameCount, particle.x, particle.y - particle.lift, particle.orientation, 3, c);
                        lifeSprite.drawTile(orbitTable[row][0], particle.x + particle.phase * (orbitTable[row][1] + 20), particle.y - orbitTable[row][2] - particle.lift, particle.orientation, 3, c);
                    }
                    return;
                case 250:
                    drawGlow(c);
                    return;
                case 266:
                    for (int i = 0; i < mainEffects.size(); i++) {
                        // Fragment i appears once tick exceeds 3 + 4 * i, so fragment 0 shows at
                        // tick 4 and fragment 1 at tick 8; only transform 2 is passed on.
                        if (tick > 3 + (i << 2)) {
                            Fragment fragment = (Fragment) mainEffects.get(i);
                            int trans = 0;
                            if (this.transform == 2) {
                                trans = 2;
                            }
                            lifeSprite.drawFrame(0, fragment.x, fragment.y, trans, 3, c);
                        }
                    }
                    return;
                case 267:
                    // After tick 2, every fragment shows frame 0, 5 pixels up.
                    if (tick > 2) {
                        for (int i = 0; i < mainEffects.size(); i++) {
                            Fragment fragment = (Fragment) mainEffects.get(i);
                            int trans = 0;
                            if (this.transform == 2) {
                                trans = 2;
                            }
                            lifeSprite.drawFrame(0, fragment.x, fragment.y - 5, trans, 3, c);
                        }
                        return;
                    }
                    break;
                case 268:
                    // Frame 0 at auxX for ticks 3..9 and 17..23.
                    if (tick >= 3 && tick <= 9 || tick >= 17 && tick <= 23) {
                        lifeSprite.drawFrame(0, auxX, super.y + 3, 0, 3, c);
                        return;
                    }
                    break;
                case 269:
                    for (int i = 0; i < mainEffects.size(); i++) {
                        Particle particle = (Particle) mainEffects.get(i);
                        lifeSprite.drawFrame(0, particle.x, particle.y, this.transform, 3, c);
                    }
                    return;
                case 276:
                case 277:
                    // Fragments loop from their own start frame using their own tick.
                    for (int i = 0; i < mainEffects.size(); i++) {
                        Fragment fragment = (Fragment) mainEffects.get(i);
                        lifeSprite.drawFrame((fragment.frame + fragment.tick) % lifeSprite.frameCount, fragment.x, fragment.y, this.transform, 3, c);
                    }
                    return;
                case 278:
                case 279:
                    // Offsets are relative to the target's x and the actor's y; life tiles use
                    // five tiles per orientation row and bursts use four.
                    for (int i = 0; i < mainEffects.size(); i++) {
                        Particle particle = (Particle) mainEffects.get(i);
                        lifeSprite.drawTile(particle.kind + particle.orientation * 5, target.x + particle.x, super.y + particle.y, 0, 3, c);
                    }
                    for (int i = 0; i < subEffects.size(); i++) {
                        Particle particle = (Particle) subEffects.get(i);
                        burstSprite.drawTile(particle.kind + (particle.orientation << 2), target.x + particle.x, super.y + particle.y, 0, 3, c);
                    }
                    return;
                case 281:
                    // Main fragments are revealed bottom-up as in state 86, and sub fragment i
                    // appears once tick exceeds 8 + 4 * i.
                    for (int i = 0; i < mainEffects.size(); i++) {
                        Fragment fragment = (Fragment) mainEffects.get(i);
                        int visible = fragment.tick * lifeSprite.frameHeight / 3 + lifeSprite.frameHeight / 3;
                        if (visible > lifeSprite.frameHeight) {
                            visible = lifeSprite.frameHeight;
                        }
                        if (lifeSprite.getImage() != null) {
                            c.drawRegion(lifeSprite.getImage(), 0, lifeSprite.frameHeight - visible + fragment.tick % lifeSprite.frameCount * lifeSprite.frameHeight, lifeSprite.frameWidth, visible, 0, fragment.x, fragment.y, 33);
                        }
                    }
                    for (int i = 0; i < subEffects.size(); i++) {
                        if (tick > 8 + (i << 2)) {
                            Fragment fragment = (Fragment) subEffects.get(i);
                            int trans = 0;
                            if (this.transform == 2) {
                                trans = 2;
                            }
                            trailSprite.drawFrame(tick % trailSprite.frameCount, fragment.x, fragment.y, trans, 3, c);
                        }
                    }
                    return;
                case 282:
                    // Same hero windows as state 87, but chained with else so the particles below
                    // are still drawn; the particle rules match state 104, drawn on burstSprite.
                    if (tick > 12 && tick < 15) {
                        lifeSprite.drawFrame(tick - 13, hero.x, hero.y - 10, this.transform, 33, c);
                    } else if (tick > 22 && tick < 25) {
                        lifeSprite.drawFrame(tick - 23, hero.x, hero.y - 10, this.transform, 33, c);
                    } else if (tick > 28 && tick < 31) {
                        lifeSprite.drawFrame(tick - 29, hero.x, hero.y - 10, this.transform, 33, c);
                    } else if (tick > 34 && tick < 37) {
                        lifeSprite.drawFrame(tick - 35, hero.x, hero.y - 10, this.transform, 33, c);
                    }
                    for (int i = 0; i < mainEffects.size(); i++) {
                        Particle particle = (Particle) mainEffects.get(i);
                        int trans = particle.orientation;
                        int frame = particle.kind;
                        if (particle.kind == 2) {
                            trans = 5;
                        } else if (particle.kind == 3) {
                            frame = 2;
                        }
                        burstSprite.drawFrame(frame, particle.x, particle.y, trans, 3, c);
                    }
                    return;
                case 291:
                    // A burst at auxX, auxY on tick 4; frameOrder frames are drawn 30 * unit from
                    // the target, and negative entries are skipped.
                    if (tick == 4) {
                        burstSprite.drawFrame(0, auxX, auxY, this.transform, 33, c);
                    }
                    if (frameOrder[tick] >= 0) {
                        lifeSprite.drawFrame(frameOrder[tick], target.x - unit * 30, target.y + 5, this.transform, 33, c);
                        return;
                    }
                    break;
                case 301:
                    // Works like state 224, plus sub fragments: fragment i shows after tick 4 * i,
                    // with transform 0 drawn as 2 and any other transform drawn as 0.
                    if (tick == 1 || tick == 15) {
                        lifeSprite.drawFrame(0, super.x, super.y, 0, 33, c);
                    }
                    if (hero.active) {
                        burstSprite.drawFrame(tick / 2 % burstSprite.frameCount, super.x + orbitTable[(tick - 2) / 2][0], super.y + orbitTable[(tick - 2) / 2][1], this.transform, 33, c);
                    }
                    for (int i = 0; i < subEffects.size(); i++) {
                        if (tick > i << 2) {
                            Fragment fragment = (Fragment) subEffects.get(i);
                            int trans = 0;
                            if (this.transform == 0) {
                                trans = 2;
                            }
                            trailSprite.drawFrame(tick % trailSprite.frameCount, fragment.x, fragment.y, trans, 3, c);
                        }
                    }
                    return;
                case 303:
                    // Three copies for ticks 10 through limit: frame variant at the actor, and the
                    // two stored frames at the two stored fragments, which have to be set.
                    if (tick >= 10 && tick <= limit) {
                        drawSpriteAt(c, lifeSprite, this.variant, super.x, super.y);
                        drawSpriteAt(c, lifeSprite, firstFrame, firstFragment.x, firstFragment.y);
                        drawSpriteAt(c, lifeSprite, secondFrame, secondFragment.x, secondFragment.y);
                        return;
                    }
                    break;
                // Draws nothing.
                case 401:
                    return;
                case 10001:
                    drawBullets(c);
                    return;
                case 10002:
                    // Life frames for six ticks at the actor, raised by hero.gap, then bursts on
                    // the hero for ticks 13..18.
                    if (tick < 6) {
                        lifeSprite.drawFrame(tick % lifeSprite.frameCount, super.x, super.y - hero.gap, this.transform, 33, c);
                    }
                    if (tick >= 13 && tick <= 18) {
                        burstSprite.drawFrame(tick % burstSprite.frameCount, hero.x, hero.y - hero.gap, this.transform, 33, c);
                        return;
                    }
                    break;
                case 10003:
                    drawAura(c);
                    return;
                case 10004:
                    // Bursts for four ticks; each particle loops lifeSprite at half speed.
                    if (tick < 4) {
                        burstSprite.drawFrame(tick / 2 % burstSprite.frameCount, super.x, super.y, this.transform, 3, c);
                    }
                    for (int i = 0; i < mainEffects.size(); i++) {
                        Particle particle = (Particle) mainEffects.get(i);
                        lifeSprite.drawFrame(particle.age / 2 % lifeSprite.frameCount, particle.x, particle.y, this.transform, 33, c);
                    }
                    return;
                case 10006:
                case 10011:
                    // Each overlay fragment draws its frame, switching to the next frame every
                    // three fragment ticks, four times with the transform and anchor pairs (0,
                    // 40), (2, 36), (1, 24) and (3, 0), then fills 3 by 3 pixels around its point.
                    for (int i = 0; i < overlayEffects.size(); i++) {
                        Fragment fragment = (Fragment) overlayEffects.get(i);
                        burstSprite.drawFrame(fragment.frame + fragment.tick / 3 % 2, fragment.x, fragment.y, 0, 40, c);
                        burstSprite.drawFrame(fragment.frame + fragment.tick / 3 % 2, fragment.x, fragment.y, 2, 36, c);
                        burstSprite.drawFrame(fragment.frame + fragment.tick / 3 % 2, fragment.x, fragment.y, 1, 24, c);
                        burstSprite.drawFrame(fragment.frame + fragment.tick / 3 % 2, fragment.x, fragment.y, 3, 0, c);
                        c.setColor(0);
                        c.fillRect(fragment.x - 1, fragment.y - 1, 3, 3);
                    }
                    return;
                case 10007:
                    // Overlay fragments stack life and burst frames at half speed.
                    for (int i = 0; i < overlayEffects.size(); i++) {
                        Fragment fragment = (Fragment) overlayEffects.get(i);
                        lifeSprite.drawFrame(fragment.tick / 2 % lifeSprite.frameCount, fragment.x, fragment.y, this.transform, 33, c);
                        burstSprite.drawFrame(fragment.tick / 2 % burstSprite.frameCount, fragment.x, fragment.y, this.transform, 3, c);
                    }
                    return;
                case 10008:
                    // Sub particles draw the frame given by their kind.
                    for (int i = 0; i < subEffects.size(); i++) {
                        Particle particle = (Particle) subEffects.get(i);
                        lifeSprite.drawFrame(particle.kind, particle.x, particle.y, this.transform, 3, c);
                    }
                    return;
                case 10010:
                case 10013:
                    // Driven by Game.elapsed instead of tick, so the loop stays in step with the
                    // global clock; it is placed at the hero's mid height.
                    lifeSprite.drawFrame(Game.elapsed / frameDelay % lifeSprite.frameCount, hero.x, hero.y - hero.height / 2, this.transform, 3, c);
                    return;
                case 10012:
                    // While tick is within limit, frame 1 is drawn at auxX read in thousandths and
                    // auxY in pixels; each particle draws from its own sprite.
                    if (tick <= limit) {
                        lifeSprite.drawFrame(1, auxX / 1000, auxY, this.transform, 3, c);
                    }
                    for (int i = 0; i < mainEffects.size(); i++) {
                        Particle particle = (Particle) mainEffects.get(i);
                        particle.sprite.drawFrame(particle.age / 2, particle.x, particle.y, this.transform, 3, c);
                    }
                    return;
                case 10015:
                    for (int i = 0; i < mainEffects.size(); i++) {
                        Particle particle = (Particle) mainEffects.get(i);
                        // Frames by kind at the hero's x and at hero.y plus each particle's y.
                        lifeSprite.drawFrame(particle.kind, hero.x, hero.y + particle.y, this.transform, 33, c);
                    }
                    return;
                case 10017:
                    // Global-clock loop placed a quarter of the hero's height up.
                    lifeSprite.drawFrame(Game.elapsed / frameDelay % lifeSprite.frameCount, hero.x, hero.y - hero.height / 4, this.transform, 3, c);
                    return;
                case 10018:
                    for (int i = 0; i < mainEffects.size(); i++) {
                        Particle particle = (Particle) mainEffects.get(i);
                        lifeSprite.drawFrame(particle.kind, particle.x, particle.y, this.transform, 33, c);
                    }
                    return;
                case 10020:
                case 10021:
                case 10022:
                case 10026:
                    lifeSprite.drawFrame(Game.elapsed / frameDelay % lifeSprite.frameCount, hero.x, hero.y - hero.height / 2, this.transform, 3, c);
                    return;
                case 10024:
                    // Global-clock loop on the hero, plus the four-copy overlay of state 10006
                    // without the centre fill.
                    lifeSprite.drawFrame(Game.elapsed / frameDelay % lifeSprite.frameCount, hero.x, hero.y - hero.height / 2, this.transform, 3, c);
                    for (int i = 0; i < overlayEffects.size(); i++) {
                        Fragment fragment = (Fragment) overlayEffects.get(i);
                        burstSprite.drawFrame(fragment.frame + fragment.tick / 3 % 2, fragment.x, fragment.y, 0, 40, c);
                        burstSprite.drawFrame(fragment.frame + fragment.tick / 3 % 2, fragment.x, fragment.y, 2, 36, c);
                        burstSprite.drawFrame(fragment.frame + fragment.tick / 3 % 2, fragment.x, fragment.y, 1, 24, c);
                        burstSprite.drawFrame(fragment.frame + fragment.tick / 3 % 2, fragment.x, fragment.y, 3, 0, c);
                    }
                    return;
                case 10025:
                    lifeSprite.drawFrame(tick / 2 % lifeSprite.frameCount, super.x, super.y, this.transform, 3, c);
                    return;
                case 10028:
                    // Same six-band beam as state 169 with its own colours and no particles.
                    if (tick > 16) {
                        int shift = Game.elapsed % 2 << 1;
                        if (auxY == 0) {
                            sparkSprite.drawTile(Game.elapsed / 3 % sparkSprite.frameCount, super.x, super.y + 7, 0, 3, c);
                        }
                        c.setColor(-15263716);
                        c.fillRect(super.x - 20 - -4, super.y - 350 - auxY, 32, 360);
                        c.setColor(-14868960);
                        c.fillRect(super.x - 18 - -4, super.y - 350 - auxY, 28, 360);
                        c.setColor(-9736336);
                        c.fillRect(super.x - 16 - -4, super.y - 350 - auxY, 24, 360);
                        c.setColor(-14276565);
                        c.fillRect(super.x - 14 - -4 + shift, super.y - 350 - auxY, 20 - (shift << 1), 360);
                        c.setColor(-7236459);
                        c.fillRect(super.x - 12 - -4 + shift, super.y - 350 - auxY, 16 - (shift << 1), 360);
                        c.setColor(-262402);
                        c.fillRect(super.x - 10 - -4 + shift, super.y - 350 - auxY, 12 - (shift << 1), 360);
                        return;
                    }
                    break;
                // Draws nothing.
                case 10030:
                    return;
                default:
                    return;
            }
        } catch (Exception e) {
            // drawing errors are ignored so one broken effect does not stop the frame
        }
    }
}
