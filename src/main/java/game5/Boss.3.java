/*
 * Configures a boss effect actor through four private setup routines. setupLayout, initShapeGrid
 * and spawnParticles each place sprites, position, timer and motion relative to target, so target
 * must be set before they are called. spawnRing2 instead works around the actor's own x and y.
 * spawnParticles and spawnRing2 both append to the shared particles list and never clear it, so
 * repeated calls accumulate entries.
 */
package game5;

    public final class Boss extends Actor2 {

        private byte variant = 0;

        private ObjectList particles = new ObjectList();

        private int jitter = 0;

        /**
         * Despite its name, initShapeGrid uses this as the index of the chosen grid row, not as a
         * countdown.
         */
        private int frameTimer = 0;

        private int level;
        private Actor target;

        private int[][] grid;
        private long lastTick;
        private int[] palette;



        private void setupLayout() {
            World.spawnSnow();

            ItemInstance item = new ItemInstance((short) 9999, (short) 265);
            this.target.mode = 2;
            this.target.brain = new AiBrain(item, this.target, null);
            if (this.target == World.game) {
                GameState.locked = false;
            }


            this.bodySprite = new Sprite(396, 20, 20);
            this.shadowSprite = new Sprite(393, 110, 110);
            this.glowSprite = new Sprite(394, 126, 41);
            this.flashSprite = new Sprite(395, 69, 32);

            this.stateRef = GameState3.state;
            this.timer = 190;
            this.homeX = this.x;
            this.baseY = this.y + 24;
            this.x -= 30;
            this.y -= 60;
            this.stage = -2;
            this.speed = 0;
            World.addEffectEx((short) 163, 0, this.target.centerX, this.target.centerY, this.target.facing, this.target.layer, (byte) 0, this.target);
        }



        private void initShapeGrid() {

            this.bodySprite = new Sprite(388, 8, 7, 4);
            this.shadowSprite = new Sprite(389, 11, 11, 2);
            this.kind = MathUtil.randomBelow(2);
            this.grid = new int[][] {
                    {1, 1, 1, 1, 0, 1, 0, 1, 1, 1, 1, 1, 0, 1, 0, 1},
                    {1, 1, 1, 1, 0, 1, 0, 1},
                    {1, 1, 1, 0, 1, 0, 1, 1, 1, 0, 1, 0, 1},
                    {1, 1, 1, 0, 1, 0, 1, 1, 1, 0, 1, 0, 1, 1, 1, 0, 1, 0, 1, 1, 1, 0, 1, 0, 1}
            };

            this.x = this.target.centerX + MathUtil.randomNonZero(10);
            // The start point sits above the target's center by half its width plus a random
            // extra.
            this.y = this.target.centerY - this.target.width / 2 - MathUtil.randomBelow(10);
            this.stage = -2;
            this.speed = MathUtil.randomNonZero(3);
            this.jitter = -3 + MathUtil.randomBelow(6);
            // The row length drives level and timer; picking row 1 (8 entries) gives level 8 and
            // timer 33.
            this.frameTimer = MathUtil.randomBelow(this.grid.length);
            this.level = this.grid[this.frameTimer].length;
            this.timer = 25 + this.grid[this.frameTimer].length;
            if (MathUtil.randomBelow(5) == 0) {
                this.direction = -1;
            }
        }

        private void spawnParticles() {
            this.bodySprite = new Sprite(388, 8, 7, 4);

            for (int index = 0; index < 4; ++index) {
                Particle particle;
                (particle = new Particle()).x = this.target.centerX + MathUtil.randomNonZero(5);
                // The four particles stack 10 apart, and tickCount % 5 * 3 adds 0 to 12 by tick;
                // at tick 7 the extra shift is 6.
                particle.y = this.target.centerY - this.target.width + 3 + index * 10 + MathUtil.randomNonZero(3) + GameState3.tickCount % 5 * 3;
                particle.dx = -(2 + MathUtil.randomBelow(2));
                particle.angle = 0;
                // Side 0 flips travel to positive dx with angle 2; any other side keeps negative
                // dx and angle 0.
                if (this.target.side == 0) {
                    particle.dx = 2 + MathUtil.randomBelow(2);
                    particle.angle = 2;
                }

                // Shifting by 2 pre-advances x by four steps of dx, so dx -3 moves it 12 left.
                particle.x += particle.dx << 2;
                if (MathUtil.randomBelow(4) == 0) {
                    particle.kind = MathUtil.randomBelow(4);
                } else {
                    particle.kind = 2 + MathUtil.randomBelow(2);
                }


                particle.life = -1;
                this.particles.add(particle);
            }

            this.timer = 17;
            // Direction becomes -1 unless randomBelow(5) returns 0.
            if (MathUtil.randomBelow(5) != 0) {
                this.direction = -1;
            }
        }

        private void spawnRing2() {
            this.palette = new int[] {
                    -1436848, -2322885, -462555, -12913881, -14176781, -15437743, -3595841
            };
            this.radius = 40;
            this.timer = 20;
            this.direction = -1;
            // The angles run 270, 342, 414, 486 and 558. Only the trig calls see the normalized
            // value; particle.angle keeps the raw one.
            int angle = 270;

            // five particles spaced evenly around a circle
            for (int index = 0; index < 5; ++index) {
                Particle particle;
                (particle = new Particle()).angle = angle;
                // Each offset is the trig result times radius 40, divided by 1000, added to the
                // actor's own x or y.
                particle.x = MathUtil.cos(MathUtil.normalizeAngle(particle.angle)) * this.radius / 1000 + this.x;
                particle.y = MathUtil.sin(MathUtil.normalizeAngle(particle.angle)) * this.radius / 1000 + this.y;
                this.particles.add(particle);
                angle += 72;
            }

            if (this.mapId == 155) {
                this.bodySprite = new Sprite(220, 9, 9, 4);
            }
        }

        private void setupFrames() {
            // Phase 2 reverses dir. Speed and the start offset then follow it; with dir -1 and x
            // 100, homeX is 100, x becomes 124 and speed -12.
            this.dir = 1;
            if (this.phase == 2) {
                this.dir = -1;
            }


            this.bodySprite = new Sprite(274, 23, 74, 3);
            this.kind = 0;
            this.speed = this.dir * 12;
            this.homeX = this.x;
            this.x = this.homeX - this.dir * 24;
            this.timer = 20;
            if (this.variant == 1) {
                this.shadowSprite = new Sprite(273, 24, 24, 4);
                this.kind = 1;
            }

            // The frameLevels table follows kind. Kind 0 gets 23 entries ending in a run of 2s,
            // and kind 1 gets 20 entries rising to 4.
            if (this.kind == 0) {
                this.frameLevels =  new int[]{1, 0, 1, 0, 1, 0, 0, 1, 1, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2};
            } else {
                this.frameLevels =  new int[]{1, 0, 1, 0, 1, 0, 0, 1, 2, 2, 3, 3, 4, 4, 4, 4, 4, 4, 4, 4};
            }

        }
    }
