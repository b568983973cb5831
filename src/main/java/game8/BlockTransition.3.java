package game8;

public final class BlockTransition extends Actor {
    private byte mode = (byte) 0;
    private ObjectList particles = new ObjectList();
    private int delay = 0;
    private int attackTimer = 0;
    private int ax;
    private Unit target;
    private int[][] grid;
    private long startTime;
    private int[] colors;

    private void setupIntro() {
        World.resetWorld();
        ItemStack lis = new ItemStack((short) 9999, (short) 265);
        target.team = 2;
        target.brain = new Animator(lis, target, null);
        if (target == World.game) {
            Session.active = false;
        }
        spriteRenderer = new SpriteSheet(396, 20, 20);
        tileRenderer = new SpriteSheet(393, 110, 110);
        difficulty = new SpriteSheet(394, 126, 41);
        glow = new SpriteSheet(395, 69, 32);
        phase = GameState.phase;
        duration = 190;
        savedX = x;
        labelY = y + 24;
        x -= 30;
        y -= 60;
        state = -2;
        speed = 0;
        World.spawnEffect((short) 163, 0, target.centerX, target.centerY, target.facing, target.mobility, (byte) 0, target);
    }

    private void setupShapes() {
        spriteRenderer = new SpriteSheet(388, 8, 7, 4);
        tileRenderer = new SpriteSheet(389, 11, 11, 2);
        variant = MathUtils.randomBelow(2);
        // Pattern rows differ in length; the row chosen below sets how long the effect runs, so a
        // new row also changes timing.
        grid = new int[][]{new int[]{1, 1, 1, 1, 0, 1, 0, 1, 1, 1, 1, 1, 0, 1, 0, 1}, new int[]{1, 1, 1, 1, 0, 1, 0, 1}, new int[]{1, 1, 1, 0, 1, 0, 1, 1, 1, 0, 1, 0, 1}, new int[]{1, 1, 1, 0, 1, 0, 1, 1, 1, 0, 1, 0, 1, 1, 1, 0, 1, 0, 1, 1, 1, 0, 1, 0, 1}};
        x = target.centerX + MathUtils.randomNonZero(10);
        y = (target.centerY - (target.halfWidth / 2)) - MathUtils.randomBelow(10);
        state = -2;
        speed = MathUtils.randomNonZero(3);
        delay = -3 + MathUtils.randomBelow(6);
        // attackTimer holds a row index into grid, always below grid.length, so the lookups on the
        // next lines stay in bounds.
        attackTimer = MathUtils.randomBelow(grid.length);
        ax = grid[attackTimer].length;
        // Lifetime is 25 frames plus the row length, e.g. a 16-entry row gives 41.
        duration = 25 + grid[attackTimer].length;
        if (MathUtils.randomBelow(5) == 0) {
            spin = -1;
        }
    }

    private void spawnParticles() {
        spriteRenderer = new SpriteSheet(388, 8, 7, 4);
        for (int i = 0; i < 4; i++) {
            Particle cPart = new Particle();
            cPart.x = target.centerX + MathUtils.randomNonZero(5);
            // Particles stack in 10-pixel steps down the target, and the frame count shifts each
            // batch by 0, 3, 6, 9 or 12 pixels.
            cPart.y = ((target.centerY - target.halfWidth) + 3) + (i * 10) + MathUtils.randomNonZero(3) + ((GameState.frame % 5) * 3);
            cPart.vx = -(2 + MathUtils.randomBelow(2));
            cPart.angle = 0;
            // The default is leftward motion; a target with sideFlag 0 gets rightward motion and
            // angle 2 instead.
            if (target.sideFlag == 0) {
                cPart.vx = 2 + MathUtils.randomBelow(2);
                cPart.angle = 2;
            }
            // Pre-advances each particle by four frames of its velocity, e.g. vx 3 moves it 12
            // pixels.
            cPart.x += cPart.vx << 2;
            if (MathUtils.randomBelow(4) == 0) {
                cPart.life = MathUtils.randomBelow(4);
            } else {
                cPart.life = 2 + MathUtils.randomBelow(2);
            }
            cPart.ttl = -1;
            this.particles.add(cPart);
        }
        duration = 17;
        if (MathUtils.randomBelow(5) != 0) {
            spin = -1;
        }
    }

    private void spawnRing() {
        colors = new int[]{-1436848, -2322885, -462555, -12913881, -14176781, -15437743, -3595841};
        radius = 40;
        duration = 20;
        spin = -1;
        int rad = 0;
        // Five points 72 degrees apart close the full circle, starting at 270.
        for (int i = 0; i < 5; i++) {
            Particle cPart = new Particle();
            cPart.angle = 270 + rad;
            // cos and sin are scaled by 1000, so dividing brings the offset back to pixels on a
            // radius of 40.
            cPart.x = this.x + (((MathUtils.cos(MathUtils.normalizeAngle(cPart.angle)) * radius) / 1000));
            cPart.y = y + (((MathUtils.sin(MathUtils.normalizeAngle(cPart.angle)) * radius) / 1000));
            this.particles.add(cPart);
            rad += 72;
        }
        if (kind == 155) {
            spriteRenderer = new SpriteSheet(220, 9, 9, 4);
        }
    }

    private void buildLayout() {
        dir = 1;
        if (side == 2) {
            dir = -1;
        }
        spriteRenderer = new SpriteSheet(274, 23, 74, 3);
        variant = 0;
        speed = dir * 12;
        savedX = x;
        // Starts 24 pixels behind savedX against the travel direction, so it sweeps in at 12 per
        // frame.
        x = savedX - (dir * 24);
        duration = 20;
        if (mode == (byte) 1) {
            tileRenderer = new SpriteSheet(273, 24, 24, 4);
            variant = 1;
        }
        // The chosen weights table depends on variant, which mode 1 sets to 1 just above.
        if (variant == 0) {
            this.weights = new int[]{1, 0, 1, 0, 1, 0, 0, 1, 1, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2};
        } else {
            this.weights = new int[]{1, 0, 1, 0, 1, 0, 0, 1, 2, 2, 3, 3, 4, 4, 4, 4, 4, 4, 4, 4};
        }
    }
}
