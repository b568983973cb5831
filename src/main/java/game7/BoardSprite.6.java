/*
 * Runs short-lived visual effects for one sprite. The setup methods choose sprite sheets, speeds
 * and a stage length (stageEnd), and the update methods then advance the sprite once per call by
 * counting it against age. Most of those update methods move the sprite by speedX and speedY, age
 * a private particle list, and call markDone once age reaches stageEnd and the particles have
 * drained. The charge, spark, storm, beam and finale paths spawn follow-up effects through
 * GameScreen2.createBullet at the impact point. The burst path keeps relaunching line particles
 * until GameState3.time passes startTime plus timeLimit.
 */
package game7;

public final class BoardSprite extends Actor2 {
    /**
     * Selects sheets, trail shapes and the bullet types spawned; the methods below test it against
     * 0, 1, 2, 3, 5, 11 and 12.
     */
    private byte variant = 0;
    /**
     * Holds Particle objects in most paths but LineParticle objects after launchBurst; the reload
     * methods cast every entry to LineParticle, so one effect must not mix the two kinds.
     */
    private ObjectList particles = new ObjectList();
    /**
     * Ring points from spawnRings that fell on cell type 0 or 2; they age here separately from
     * particles and fire bullet 63 when they expire.
     */
    private ObjectList hits = new ObjectList();
    /**
     * Null is handled by the update methods that test it, but setupTarget and spawnSwarm
     * dereference it directly, so it must be set before either runs.
     */
    private Actor target;
    /**
     * Cleared by deactivate for typeId 22; updateDecay then stops emitting and finishes once its
     * particles are gone.
     */
    private boolean active = true;
    private int[][] grid;
    /**
     * Compared with GameState3.time in the reload methods; the burst ends once the elapsed time
     * reaches timeLimit.
     */
    private long startTime;
    private int timeLimit;
    /**
     * Number of line pairs per launch; a value of 0 makes launchBurst add nothing.
     */
    private int burst = 0;
    /**
     * Rows are picked by colorIndex, and launchBurst reads columns 0 to 2 of the chosen row.
     */
    private static int[][] colorTable;
    private int[] colors;
    private int colorIndex;
    /**
     * Passed to launchBurst as the low end of the random line length, with bonus as the high end.
     */
    private int burstCount;
    private int bonus;

    /**
     * Steps the sprite and its particles, then spawns the next wave from waveSizes while age is
     * below stageEnd.
     */
    private void updateVolley() {
        this.posX += this.speedX;
        this.posY += this.speedY;
        // At ages 2, 4 and 6 the x position snaps back to 24 times spacing left of originX, so the
        // sweep restarts three times; with spacing 1 it lands 24 pixels left of the origin.
        if (this.age == 2 || this.age == 4 || this.age == 6) {
            this.posX = this.originX - this.spacing * 24;
        }
        // The test runs before the add, so speedX can end up above 20 by as much as twice spacing;
        // with spacing 3 and speedX 20 it becomes 26.
        if (this.age >= 7 && this.speedX <= 20) {
            this.speedX += this.spacing << 1;
        }
        // Stepping back the index after a removal keeps the element that shifts into slot i from
        // being skipped.
        for (int i = 0; i < this.particles.size(); i++) {
            Particle particle = (Particle) this.particles.get(i);
            particle.step();
            if (this.pattern == 0 && particle.age == 2) {
                particle.frame = 0;
            }
            if (particle.age >= particle.lifetime) {
                this.particles.remove(particle);
                i--;
            }
        }
        // waveSizes is indexed by age, so it needs at least stageEnd entries.
        if (this.age < this.stageEnd) {
            if (this.pattern == 1) {
                // a vertical row of particles, the middle ones living longer
                for (int i = 0; i <= this.waveSizes[this.age]; i++) {
                    Particle particle = new Particle();
                    particle.x = this.posX;
                    // The column is centred on posY with 20 pixels between rows; a wave size of 2
                    // places three particles at posY-20, posY and posY+20.
                    particle.y = this.posY - this.waveSizes[this.age] * 10 + i * 20;
                    // Wave size 2 gives lifetimes 2,4,2; size 3 gives 2,4,4,2; size 4 gives
                    // 2,4,6,4,2; sizes 0 and 1 give 2.
                    if (this.waveSizes[this.age] >= 2) {
                        if (this.waveSizes[this.age] == 2) {
                            if (i == 1) {
                                particle.lifetime = 4;
                            } else {
                                particle.lifetime = 2;
                            }
                        } else if (this.waveSizes[this.age] == 3) {
                            if (i != 1 && i != 2) {
                                particle.lifetime = 2;
                            } else {
                                particle.lifetime = 4;
                            }
                        } else if (i == 2) {
                            particle.lifetime = 6;
                        } else if (i == 1 || i == 3) {
                            particle.lifetime = 4;
                        } else {
                            particle.lifetime = 2;
                        }
                    } else {
                        particle.lifetime = 2;
                    }
                    this.particles.add(particle);
                }
            } else if (this.waveSizes[this.age] == 2) {
                Particle particle = new Particle();
                particle.x = this.posX;
                particle.y = this.posY;
                particle.frame = 1;
                particle.lifetime = 4;
                this.particles.add(particle);
            }
        }
        if (this.age >= this.stageEnd && this.particles.size() == 0) {
            markDone();
        }
    }

    /**
     * Removes particles once their age reaches 3, and for variants 2 and 3 emits one on even ages
     * before stageEnd, jittered by 15 horizontally and 20 vertically.
     */
    private void ageParticles() {
        for (int i = 0; i < this.particles.size(); i++) {
            Particle particle = (Particle) this.particles.get(i);
            particle.age++;
            if (particle.age >= 3) {
                this.particles.remove(particle);
                i--;
            }
        }
        if (this.age >= this.stageEnd) {
            if (this.particles.size() == 0) {
                markDone();
            }
        } else if ((this.variant == 2 || this.variant == 3) && this.age % 2 == 0) {
            Particle particle2 = new Particle((this.posX + MathUtil.jitter(15)), (this.posY + MathUtil.jitter(20)));
            this.particles.add(particle2);
        }
    }

    /**
     * Flies from the start position toward the target and, on the frame age equals stageEnd,
     * attaches the target and spawns the impact bullets at targetX and targetY.
     */
    private void updateCharge() {
        if (this.age == this.stageEnd) {
            attachTarget(1, this.target);
            // Variant 1 uses bullet type 25 and the other variants type 8; both are followed by
            // type 93 with argument 2.
            if (this.variant == 1) {
                GameScreen2.createBullet((short) 25, 0, this.targetX, this.targetY, this.direction, this.scene);
            } else {
                GameScreen2.createBullet((short) 8, 0, this.targetX, this.targetY, this.direction, this.scene);
            }
            GameScreen2.createBullet((short) 93, 2, this.targetX, this.targetY, this.direction, this.scene);
        }
        if (this.age >= this.stageEnd) {
            if (this.particles.size() == 0) {
                markDone();
            }
        } else if (this.age >= 1) {
            if (this.variant == 1) {
                Particle particle = new Particle(this.posX, this.posY);
                this.particles.add(particle);
            }
            this.posX += this.speedX;
            this.posY += this.speedY;
        }
        if (this.age == 1) {
            // Aims at the target's middle height (y minus half of height), while targetX keeps
            // whatever it already held.
            if (this.target != null) {
                this.targetY = this.target.y - (this.target.height / 2);
            }
            int dx = this.targetX - this.posX;
            int dy = this.targetY - this.posY;
            this.radius = 14;
            launchTo(dx, dy, null);
            // This runs once, at age 1, so the flight lasts two frames past the configured
            // stageEnd.
            this.stageEnd += 2;
        }
        // Trail particles are removed at age 4.
        for (int i = 0; i < this.particles.size(); i++) {
            Particle particle2 = (Particle) this.particles.get(i);
            particle2.age++;
            if (particle2.age >= 4) {
                this.particles.remove(particle2);
                i--;
            }
        }
    }

    /**
     * On even ages before stageEnd, emits one particle within 20 pixels of the sprite; typeId 138
     * also gets a random frame from randomInt(2).
     */
    private void updateSpread() {
        if (this.age < this.stageEnd && this.age % 2 == 0) {
            Particle particle = new Particle();
            particle.x = this.posX + MathUtil.jitter(20);
            particle.y = this.posY + MathUtil.jitter(20);
            if (this.typeId == 138) {
                particle.frame = MathUtil.randomInt(2);
            }
            this.particles.add(particle);
        }
        // This test is strict, so the earliest finish is one frame past stageEnd, unlike the >=
        // checks elsewhere.
        if (this.age > this.stageEnd && this.particles.size() == 0) {
            markDone();
        }
        for (int i = 0; i < this.particles.size(); i++) {
            Particle particle2 = (Particle) this.particles.get(i);
            particle2.age++;
            // Spread particles last 6 frames.
            if (particle2.age >= 6) {
                this.particles.remove(particle2);
                i--;
            }
        }
    }

    /**
     * Expands elliptical rings: 8 points at age 0, 12 at age 3, 24 at age 6 except for variant 12,
     * and 32 at age 10 for variant 11 only. The effect ends at stageEnd even if particles or hits
     * remain, though the rest of the method still runs on that call.
     */
    private void spawnRings() {
        if (this.age >= this.stageEnd) {
            markDone();
        }
        if (this.age == 0) {
            int angle = 0;
            for (int i = 0; i < 8; i++) {
                // Trig results are scaled by 45/1000 horizontally and 35/1000 vertically, so the
                // first ring is wider than tall; its points are 45 degrees apart.
                Particle particle = new Particle(this.posX + ((MathUtil.cos(angle) * 45) / 1000), this.posY + ((MathUtil.sin(angle) * 35) / 1000));
                this.particles.add(particle);
                angle += 45;
            }
        }
        // Counts points across a ring so bullet 110 fires on every second qualifying point; it
        // restarts at 0 on every call, and the rings come on different ages, so the count restarts
        // per ring.
        int angle2 = 0;
        if (this.age == 3) {
            int angle3 = 0;
            for (int i2 = 0; i2 < 12; i2++) {
                Particle particle2 = new Particle(this.posX + ((MathUtil.cos(angle3) * 75) / 1000), this.posY + ((MathUtil.sin(angle3) * 45) / 1000));
                this.particles.add(particle2);
                int m;
                // For variants 11 and 12, a point on cell type 0 or 2 is recorded in hits and
                // fires bullet 110 at once; in this ring every such point fires.
                if ((this.variant == 11 || this.variant == 12) && ((m = GameState3.tileMap.cellType(particle2.x, particle2.y)) == 0 || m == 2)) {
                    this.hits.add(particle2);
                    GameScreen2.createBullet((short) 110, 0, particle2.x, particle2.y, this.direction, this.scene);
                }
                angle3 += 30;
            }
        }
        if (this.age == 6 && this.variant != 12) {
            int angle4 = 0;
            // 24 points 15 degrees apart on an 85 by 55 ellipse; only variant 11 records hits
            // here.
            for (int i3 = 0; i3 < 24; i3++) {
                angle2++;
                Particle particle3 = new Particle(this.posX + ((MathUtil.cos(angle4) * 85) / 1000), this.posY + ((MathUtil.sin(angle4) * 55) / 1000));
                this.particles.add(particle3);
                int m2;
                if (this.variant == 11 && ((m2 = GameState3.tileMap.cellType(particle3.x, particle3.y)) == 0 || m2 == 2)) {
                    this.hits.add(particle3);
                    if (angle2 % 2 == 0) {
                        GameScreen2.createBullet((short) 110, 0, particle3.x, particle3.y, this.direction, this.scene);
                    }
                }
                angle4 += 15;
            }
        }
        if (this.age == 10 && this.variant == 11) {
            int angle5 = 0;
            // 32 steps of 11 degrees cover 352 degrees, so this ring does not close fully.
            for (int i4 = 0; i4 < 32; i4++) {
                angle2++;
                Particle particle4 = new Particle(this.posX + ((MathUtil.cos(angle5) * 115) / 1000), this.posY + ((MathUtil.sin(angle5) * 80) / 1000));
                this.particles.add(particle4);
                int m3;
                if (this.variant == 11 && ((m3 = GameState3.tileMap.cellType(particle4.x, particle4.y)) == 0 || m3 == 2)) {
                    this.hits.add(particle4);
                    if (angle2 % 2 == 0) {
                        GameScreen2.createBullet((short) 110, 0, particle4.x, particle4.y, this.direction, this.scene);
                    }
                }
                angle5 += 11;
            }
        }
        // Ring particles vanish after 3 frames, while hits last 8.
        for (int i5 = 0; i5 < this.particles.size(); i5++) {
            Particle particle5 = (Particle) this.particles.get(i5);
            particle5.age++;
            if (particle5.age >= 3) {
                this.particles.remove(particle5);
                i5--;
            }
        }
        // j counts hits expiring on this call, so bullet 63 fires at the first, third, fifth and
        // so on of them.
        int j = 0;
        for (int i6 = 0; i6 < this.hits.size(); i6++) {
            Particle particle6 = (Particle) this.hits.get(i6);
            particle6.age++;
            if (particle6.age >= 8) {
                if (j % 2 == 0) {
                    GameScreen2.createBullet((short) 63, 0, particle6.x, particle6.y, this.direction, this.scene);
                }
                j++;
                this.hits.remove(particle6);
                i6--;
            }
        }
    }

    /**
     * Steps the line particles, then at stageEnd either ends the burst if the time limit has
     * passed or starts a new round of 4 to 6 frames with a fresh launch. Passing radius as the
     * base speed, burstCount and bonus as the length range, and 0 as sprites leaves sway unset.
     */
    private void reloadBurst() {
        for (int i = 0; i < this.particles.size(); i++) {
            LineParticle particle = (LineParticle) this.particles.get(i);
            particle.step();
            // Every line is dropped when the round ends, so launchBurst starts from an empty list.
            if (this.age >= this.stageEnd) {
                this.particles.remove(particle);
                i--;
            }
        }
        if (this.age >= this.stageEnd) {
            if (GameState3.time - this.startTime >= this.timeLimit) {
                this.particles.clear();
                markDone();
                return;
            }
            this.stageEnd = MathUtil.randomBetween(4, 6);
            // Resetting age here is what keeps the round cycle going, since the time check above
            // is the only exit.
            this.age = 0;
            launchBurst(this.radius, this.burstCount, this.bonus, 0, this.burst);
        }
    }

    /**
     * Same round cycle as reloadBurst, but passes 10 as sprites, so each new line gets a random
     * sway from randomInt(10).
     */
    private void reloadBurstAlt() {
        for (int i = 0; i < this.particles.size(); i++) {
            LineParticle particle = (LineParticle) this.particles.get(i);
            particle.step();
            if (this.age >= this.stageEnd) {
                this.particles.remove(particle);
                i--;
            }
        }
        if (this.age >= this.stageEnd) {
            if (GameState3.time - this.startTime >= this.timeLimit) {
                this.particles.clear();
                markDone();
                return;
            }
            this.stageEnd = MathUtil.randomBetween(4, 6);
            this.age = 0;
            launchBurst(this.radius, this.burstCount, this.bonus, 10, this.burst);
        }
    }

    /**
     * Follows the charge flight (aim at age 1, stageEnd extended by 2, impact at stageEnd) but
     * trails for every variant and spawns only bullet 25 at impact.
     */
    private void updateSpark() {
        if (this.age == this.stageEnd) {
            attachTarget(1, this.target);
            GameScreen2.createBullet((short) 25, 0, this.targetX, this.targetY, this.direction, this.scene);
        }
        if (this.age >= this.stageEnd) {
            if (this.particles.size() == 0) {
                markDone();
            }
        } else if (this.age >= 1) {
            Particle particle = new Particle(this.posX, this.posY);
            this.particles.add(particle);
            this.posX += this.speedX;
            this.posY += this.speedY;
        }
        if (this.age == 1) {
            if (this.target != null) {
                this.targetY = this.target.y - (this.target.height / 2);
            }
            int dx = this.targetX - this.posX;
            int dy = this.targetY - this.posY;
            this.radius = 14;
            launchTo(dx, dy, null);
            this.stageEnd += 2;
        }
        for (int i = 0; i < this.particles.size(); i++) {
            Particle particle2 = (Particle) this.particles.get(i);
            particle2.age++;
            if (particle2.age >= 4) {
                this.particles.remove(particle2);
                i--;
            }
        }
    }

    /**
     * Flies from age 0 with a trail for variants 1 and up; at stageEnd, and only when a target
     * exists, it attaches the target and spawns bullet 25 at the target point and bullet 93 at the
     * sprite's own position.
     */
    private void updateStorm() {
        if (this.age == this.stageEnd && this.target != null) {
            attachTarget(1, this.target);
            // Variant 5 passes argument 4 to the first bullet and 3 to bullet 93; other variants
            // pass 0 to both.
            if (this.variant == 5) {
                GameScreen2.createBullet((short) 25, 4, this.targetX, this.targetY, this.direction, this.scene);
            } else {
                GameScreen2.createBullet((short) 25, 0, this.targetX, this.targetY, this.direction, this.scene);
            }
        }
        if (this.age >= this.stageEnd) {
            if (this.age == this.stageEnd && this.target != null) {
                int a = 0;
                if (this.variant == 5) {
                    a = 3;
                }
                GameScreen2.createBullet((short) 93, a, this.posX, this.posY, this.direction, this.scene);
            }
            if (this.particles.size() == 0) {
                markDone();
            }
        } else {
            if (this.variant >= 1) {
                Particle particle = new Particle(this.posX, this.posY);
                this.particles.add(particle);
            }
            this.posX += this.speedX;
            this.posY += this.speedY;
        }
        for (int i = 0; i < this.particles.size(); i++) {
            Particle particle2 = (Particle) this.particles.get(i);
            particle2.age++;
            // Storm trail particles last 3 frames.
            if (particle2.age >= 3) {
                this.particles.remove(particle2);
                i--;
            }
        }
    }

    /**
     * Flies until stageEnd, then hits the target's middle height with bullets 19 and 93, plus 108
     * for variant 2; with no target nothing is spawned.
     */
    private void updateBeam() {
        if (this.age == this.stageEnd) {
            attachTarget(1, this.target);
            if (this.target != null) {
                // age equals stageEnd here, so the argument is 0 only when stageEnd is 0, 1 or 2,
                // and 1 from 3 upward.
                GameScreen2.createBullet((short) 19, this.age / 3 == 0 ? 0 : 1, this.target.x, this.target.y - (this.target.height / 2), this.direction, this.scene);
                GameScreen2.createBullet((short) 93, 0, this.target.x, this.target.y - (this.target.height / 2), this.direction, this.scene);
                if (this.variant == 2) {
                    GameScreen2.createBullet((short) 108, 6, this.target.x, this.target.y - (this.target.height / 2), this.direction, this.scene);
                }
            }
        }
        if (this.age >= this.stageEnd) {
            if (this.particles.size() == 0) {
                markDone();
            }
        } else {
            // Variant 2 leaves a double trail 16 pixels above and below the path.
            if (this.variant == 2) {
                Particle particle = new Particle(this.posX, this.posY - 16);
                this.particles.add(particle);
                Particle particle2 = new Particle(this.posX, this.posY + 16);
                this.particles.add(particle2);
            }
            this.posX += this.speedX;
            this.posY += this.speedY;
        }
        for (int i = 0; i < this.particles.size(); i++) {
            Particle particle3 = (Particle) this.particles.get(i);
            particle3.age++;
            if (particle3.age >= 3) {
                this.particles.remove(particle3);
                i--;
            }
        }
    }

    /**
     * Pins the sprite to the target each frame: variant 0 at the target's middle height, variant 1
     * at 8 pixels above its top. Other variants keep posY.
     */
    private void followTarget() {
        if (this.target != null) {
            this.posX = this.target.x;
            if (this.variant == 0) {
                this.posY = this.target.y - (this.target.height / 2);
            } else if (this.variant == 1) {
                this.posY = this.target.y - this.target.height;
                this.posY -= 8;
            }
        }
        if (this.age >= this.stageEnd) {
            markDone();
        }
    }

    /**
     * Steps particles and advances their timers without removing any; the effect ends at stageEnd
     * whatever they hold.
     */
    private void ageSprites() {
        for (int i = 0; i < this.particles.size(); i++) {
            Particle particle = (Particle) this.particles.get(i);
            particle.step();
            particle.timer++;
        }
        if (this.age >= this.stageEnd) {
            markDone();
        }
    }

    /**
     * Particles move until age fadeStart while their timer advances; at fadeStart they stop and
     * reset the timer.
     */
    private void updateHoming() {
        if (this.age == 10) {
            this.lastFrame = -1;
        }
        for (int i = 0; i < this.particles.size(); i++) {
            Particle particle = (Particle) this.particles.get(i);
            particle.step();
            if (particle.age < particle.fadeStart) {
                particle.timer++;
            } else if (particle.age == particle.fadeStart) {
                particle.speed = 0;
                particle.timer = 0;
                int m = GameState3.tileMap.cellType(particle.x, particle.y);
                // A particle that stops on any cell type other than 0 or 2 gets age 100, which the
                // removal check below treats as expired.
                if (m != 0 && m != 2) {
                    particle.age = 100;
                }
            }
            if (particle.age >= 100 || particle.age >= particle.lifetime) {
                this.particles.remove(particle);
                i--;
            }
        }
        // Ends at stageEnd without waiting for the particles to finish.
        if (this.age >= this.stageEnd) {
            markDone();
        }
    }

    /**
     * Works like updateHoming, but a stopped particle may switch to state 1, which plays frames 0
     * to 2 at the end of its life.
     */
    private void updateSplash() {
        if (this.age == 10) {
            this.lastFrame = -1;
        }
        for (int i = 0; i < this.particles.size(); i++) {
            Particle particle = (Particle) this.particles.get(i);
            particle.step();
            if (particle.state == 1) {
                // The frame counts up to the lifetime: with lifetime 10, age 9 gives frame 1 and
                // age 10 gives frame 2, and that particle is removed on the same call.
                if (particle.age > particle.lifetime - 2) {
                    particle.frame = 2 - (particle.lifetime - particle.age);
                }
                if (particle.frame > 2 || particle.frame < 0) {
                    particle.frame = 2;
                }
            }
            if (particle.age < particle.fadeStart) {
                particle.timer++;
            } else if (particle.age == particle.fadeStart) {
                particle.speed = 0;
                particle.timer = 0;
                int m = GameState3.tileMap.cellType(particle.x, particle.y);
                if (m != 0 && m != 2) {
                    particle.age = 100;
                } else if (this.typeId != 115 && MathUtil.randomInt(2) == 0 && (particle.frame == 2 || particle.frame == 3)) {
                    particle.state = 1;
                    particle.frame = 0;
                }
            }
            if (particle.age >= 100 || particle.age >= particle.lifetime) {
                this.particles.remove(particle);
                i--;
            }
        }
        // Age 80 is a hard stop even if particles remain or stageEnd is larger.
        if ((this.age >= this.stageEnd && this.particles.size() == 0) || this.age >= 80) {
            markDone();
        }
    }

    /**
     * Emits three jittered particles per frame through stageEnd inclusive while moving, then
     * spawns bullet 1 at targetX and targetY on the stageEnd frame.
     */
    private void updateFinale() {
        if (this.age <= this.stageEnd) {
            for (int i = 0; i < 3; i++) {
                Particle particle = new Particle(this.posX + MathUtil.jitter(4), this.posY + MathUtil.jitter(4));
                // A random start age from randomInt(3) shortens some particles' 4-frame life so
                // the trail flickers.
                particle.age = MathUtil.randomInt(3);
                this.particles.add(particle);
            }
            this.posX += this.speedX;
            this.posY += this.speedY;
        }
        if (this.age == this.stageEnd) {
            GameScreen2.createBullet((short) 1, 0, this.targetX, this.targetY, this.direction, this.scene);
        }
        if (this.age >= this.stageEnd && this.particles.size() == 0) {
            markDone();
        }
        for (int i2 = 0; i2 < this.particles.size(); i2++) {
            Particle particle2 = (Particle) this.particles.get(i2);
            // Particles drift down 2 pixels per frame.
            particle2.y += 2;
            particle2.age++;
            if (particle2.age >= 4) {
                this.particles.remove(particle2);
                i2--;
            }
        }
    }

    /**
     * Adds one particle at age 2 with its own sheet chosen by variant + 1, and waits for it to
     * live out its lifetime of 6 frames.
     */
    private void updateOrbit() {
        for (int i = 0; i < this.particles.size(); i++) {
            Particle particle = (Particle) this.particles.get(i);
            particle.age++;
            if (particle.age >= particle.lifetime) {
                this.particles.remove(particle);
                i--;
            }
        }
        if (this.age == 2) {
            Particle particle2 = new Particle();
            particle2.x = this.posX;
            particle2.y = this.posY;
            particle2.lifetime = 6;
            particle2.sprite = new TileSheet(this.variant + 1, 55, 55);
            this.particles.add(particle2);
        }
        if (this.age >= this.stageEnd && this.particles.size() == 0) {
            markDone();
        }
    }

    /**
     * While active, emits falling particles on even ages, moves for frames 0 to 5 and stops at 5.
     * At age 10 it switches to a long steered phase toward the target. Once deactivated it
     * finishes as soon as the particles drain, spawning bullet 91 where it stands.
     */
    private void updateDecay() {
        if (this.active) {
            if (this.age % 2 == 0) {
                for (int i = 0; i < 3; i++) {
                    Particle particle = new Particle(this.posX + MathUtil.jitter(4), this.posY + MathUtil.jitter(4));
                    particle.age = MathUtil.randomInt(3);
                    this.particles.add(particle);
                }
            }
            if (this.age <= 5) {
                this.posX += this.speedX;
                this.posY += this.speedY;
            }
            if (this.age == 5) {
                this.speedX = 0;
                this.speedY = 0;
            }
            // Sets stageEnd to 60, but nothing in this method compares age with stageEnd, so while
            // active the effect runs until deactivate is called.
            if (this.age == 10) {
                this.stageEnd = 60;
                this.radius = 10000;
                this.renderMode = 2;
                Actor2 actor = this;
                this.angle = 0;
                // Direction 0 steers from 180 degrees and direction 2 from 0 degrees; any other
                // direction keeps the 0 set just above.
                switch (actor.direction) {
                    case 0:
                        actor.angle = 180;
                        break;
                    case 2:
                        actor.angle = 0;
                        break;
                }
                actor.magnitude = 4096;
                actor.speedX = 0;
                actor.speedY = 0;
                actor.spin = 0;
                // Shifting right by 10 divides the product of magnitude and the trig value by
                // 1024, rounding toward negative infinity.
                actor.vx = (actor.magnitude * MathUtil.cos(actor.angle)) >> 10;
                actor.vy = (actor.magnitude * MathUtil.sin(actor.angle)) >> 10;
            }
            if (this.age >= 10) {
                steerTowards(this.target, 0);
            }
        } else if (this.particles.size() == 0) {
            markDone();
            GameScreen2.createBullet((short) 91, 0, this.posX, this.posY, this.direction, this.scene);
        }
        for (int i2 = 0; i2 < this.particles.size(); i2++) {
            Particle particle2 = (Particle) this.particles.get(i2);
            particle2.y += 2;
            particle2.age++;
            // Decay particles last 6 frames and fall 2 pixels per frame.
            if (particle2.age >= 6) {
                this.particles.remove(particle2);
                i2--;
            }
        }
    }

    /**
     * For typeId 22 the effect is not ended here; updateDecay ends it after its particles drain.
     * Any other typeId ends immediately.
     */
    public final void deactivate() {
        if (this.typeId == 22) {
            this.active = false;
        } else {
            markDone();
        }
    }

    /**
     * Setting age to -1 is read elsewhere: launchBurst clears particles when age is -1.
     */
    private void markDone() {
        this.done = true;
        this.age = -1;
    }

    /**
     * Places the sprite on the target with the same offsets as followTarget: variant 0 runs 6
     * frames at mid-height with render mode 1, variant 1 runs 8 frames above the head with render
     * mode 2. The target must be non-null.
     */
    private void setupTarget() {
        this.posX = this.target.x;
        if (this.variant == 0) {
            this.spriteSheet = new TileSheet(55, 32, 30);
            this.stageEnd = 6;
            this.renderMode = 1;
            this.posY = this.target.y - (this.target.height / 2);
        } else if (this.variant == 1) {
            this.spriteSheet = new TileSheet(56, 28, 15);
            this.stageEnd = 8;
            this.renderMode = 2;
            this.posY = this.target.y - this.target.height;
            this.posY -= 8;
        }
    }

    private void initCharge() {
        this.bigSheet = new TileSheet(50, 48, 48, 32, 32);
        this.renderMode = 2;
        this.spriteSheet = new TileSheet(0, 14, 14);
        this.tileSheet = new TileSheet(52, 5, 5);
        // The origin fixed here is what updateVolley snaps back to and what launchBurst measures
        // its lines from.
        this.originX = this.posX;
        this.originY = this.posY;
    }

    private void setupSprites() {
        switch (this.variant) {
            case 0:
                this.spriteSheet = new TileSheet(51, 9, 9);
                this.tileSheet = new TileSheet(52, 5, 5);
                break;
            case 1:
                this.spriteSheet = new TileSheet(53, 9, 9);
                this.tileSheet = new TileSheet(54, 5, 5);
                break;
        }
        // Horizontal speed is picked with randomBetween(2, 7) and negated when direction is 0;
        // vertical speed is negative, from randomBetween(6, 10).
        this.speedX = MathUtil.randomBetween(2, 7);
        if (this.direction == 0) {
            this.speedX = -this.speedX;
        }
        this.speedY = -MathUtil.randomBetween(6, 10);
        this.stageEnd = 30;
    }

    /**
     * When GameState3.isPaused() returns true the effect ends at once with no particles; otherwise
     * it scatters 3 to 7 particles around the sprite.
     */
    private void spawnScatter() {
        if (GameState3.isPaused()) {
            markDone();
            return;
        }
        this.renderMode = 2;
        this.spriteSheet = new TileSheet(48, 12, 11);
        this.tileSheet = new TileSheet(30, 38, 38);
        this.stageEnd = MathUtil.randomBetween(12, 16);
        int max = MathUtil.randomBetween(3, 7);
        for (int i = 0; i < max; i++) {
            Particle particle = new Particle();
            particle.x = this.posX + MathUtil.jitter(5);
            particle.y = this.posY + MathUtil.jitter(7);
            particle.frame = MathUtil.randomInt(this.spriteSheet.count);
            particle.flavor = MathUtil.randomInt(2);
            // A negative start timer, between -9 and -6, delays each particle's timer-driven
            // behaviour by a random amount.
            particle.timer = -MathUtil.randomBetween(6, 9);
            particle.speed = MathUtil.randomBetween(1, 4);
            // Particles at even indexes move one way and odd ones the other way.
            if (i % 2 == 0) {
                particle.speed = -particle.speed;
            }
            this.particles.add(particle);
        }
    }

    /**
     * Variant 1 adds 50 to both ends of each range, so its horizontal speed comes from 200 to 500
     * with a random sign and its vertical speed from -1100 to -750; the default is 150 to 400 and
     * -1000 to -700.
     */
    private void initSpeed() {
        int a = 0;
        if (this.variant == 1) {
            a = 50;
        }
        this.speedX = MathUtil.randomSigned(150 + a, 400 + (a << 1));
        this.speedY = -MathUtil.randomBetween(700 + a, 1000 + (a << 1));
    }

    /**
     * Splits 180 degrees into count sectors and places one line in each, plus a partner near the
     * opposite direction. With count 4 the sector is 45 degrees, so pair 0 gets an angle in 5 to
     * 40 and pair 1 in 50 to 85.
     */
    private void launchBurst(int base, int minR, int maxR, int sprites, int count) {
        if (this.age == -1) {
            this.particles.clear();
        }
        this.colors = new int[count];
        // Widens an empty or reversed length range so randomBetween always gets a low end below
        // the high end; minR 5 and maxR 3 become 5 and 6.
        if (maxR <= minR) {
            maxR = minR + 1;
        }
        for (int i = 0; i < count; i++) {
            // When randomInt(2) returns 0, the colour is one of the row's first three entries;
            // otherwise it is entry 2.
            if (MathUtil.randomInt(2) == 0) {
                this.colors[i] = colorTable[this.colorIndex][MathUtil.randomInt(3)];
            } else {
                this.colors[i] = colorTable[this.colorIndex][2];
            }
        }
        // each step adds a pair of lines pointing roughly opposite ways
        for (int j = 0; j < count; j++) {
            LineParticle particle = new LineParticle();
            int a = 5 + ((180 / count) * j);
            int b = ((180 / count) + ((180 / count) * j)) - 5;
            // With count above 180, the integer sector is 0, so a is 5, b is -5 and is raised to
            // 6, and every pair lands near 5 degrees.
            if (b <= a) {
                b = a + 1;
            }
            int r2 = MathUtil.randomBetween(minR, maxR);
            int v = MathUtil.randomBetween(base, base + 3);
            int ang = MathUtil.randomBetween(a, b);
            // r is the gap left empty around the origin: 13 to 23 normally, 50 to 70 for count 8.
            int r = MathUtil.randomBetween(13, 23);
            if (count == 8) {
                r = MathUtil.randomBetween(50, 70);
            }
            // The gravity flag is true when randomInt(4) returns 0, and the partner line shares
            // it.
            boolean gravity = MathUtil.randomInt(4) == 0;
            int normAngle = MathUtil.normalizeAngle(ang % 360);
            // The line runs from r+r2 away from the origin in toward r away, with speed v along
            // the same angle.
            particle.setup(this.originX - (MathUtil.sin(normAngle) * (r2 + r)), this.originY - (MathUtil.cos(normAngle) * (r2 + r)), this.originX - (MathUtil.sin(normAngle) * r), this.originY - (MathUtil.cos(normAngle) * r), MathUtil.sin(normAngle) * v, MathUtil.cos(normAngle) * v, gravity);
            if (sprites > 1) {
                particle.sway = MathUtil.randomInt(sprites);
            }
            this.particles.add(particle);
            LineParticle particle2 = new LineParticle();
            // The partner's angle is the first angle plus 180, offset by a random signed amount of
            // 2 to 5 degrees, so the pair is almost but not exactly opposite.
            int ang2 = normAngle + (180 + MathUtil.randomSigned(2, 5));
            int normAngle2 = MathUtil.normalizeAngle(ang2 % 360);
            particle2.setup(this.originX - (MathUtil.sin(normAngle2) * (r2 + r)), this.originY - (MathUtil.cos(normAngle2) * (r2 + r)), this.originX - (MathUtil.sin(normAngle2) * r), this.originY - (MathUtil.cos(normAngle2) * r), MathUtil.sin(normAngle2) * v, MathUtil.cos(normAngle2) * v, gravity);
            if (sprites > 1) {
                particle2.sway = MathUtil.randomInt(sprites);
            }
            this.particles.add(particle2);
        }
    }

    /**
     * Spawns count particles with small negative y offsets (down to -29) and random signed timers.
     * It stores the sprite's own position in targetX and targetY before moving the sprite onto the
     * target, which must be non-null.
     */
    private void spawnSwarm(int count) {
        this.spriteSheet = new TileSheet(179, 54, 25);
        for (int i = 0; i < count; i++) {
            Particle particle = new Particle();
            particle.y = -MathUtil.randomInt(30);
            particle.timer = MathUtil.randomSigned(3, 8);
            particle.frame = 3 + MathUtil.randomInt(3);
            this.particles.add(particle);
        }
        this.targetX = this.posX;
        this.targetY = this.posY;
        this.posX = this.target.x;
        this.posY = this.target.y;
    }
}
