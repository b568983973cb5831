/*
 * Configures a short visual effect attached to a target actor, with each private method setting
 * the inherited sprites, timer, position, speed and step fields for a different effect style.
 * reset converts the target to type 2 under a new AiBrain and spawns effect 163 at the target.
 * buildPatterns picks a random row of on/off steps and sizes the timer to it. spawnParticles and
 * spawnCircle fill the actors list with Particle2 instances. initCounters sets up a horizontal
 * sweep whose frame sequence depends on mode.
 */
package game4;

public final class ActorEffect extends Actor2 {

    /**
     * A mode of 1 makes initCounters load the second sprite and use the kind 1 frame sequence.
     */
    private byte mode = 0;

    /**
     * Receives the Particle2 instances built by spawnParticles and spawnCircle.
     */
    private ObjectList actors = new ObjectList();

    private int delay = 0;

    // index of the pattern row chosen from grid
    private int attackTimer = 0;

    private int frameCount;

    private Actor target;

    private int[][] grid;

    private long startTime;

    private int[] palette;

    private void reset() {
        World.startSpecialEffects();
        target.typeId = 2;
        target.brain = new AiBrain(new ItemInstance((short) 9999, (short) 265), target, null);
        // When the target is World.game itself, GameState.active is also cleared.
        if(target == World.game) { GameState.active = false; }
        mainSprite = new Sprite(396, 20, 20);
        secondSprite = new Sprite(393, 110, 110);
        thirdSprite = new Sprite(394, 126, 41);

        iconSprite = new Sprite(395, 69, 32);
        baseSprite = GameState3.sharedSprite;

        timer = 190;
        // startX and startY keep the original point, with startY 24 below it, before the position
        // is shifted 30 left and 60 up.
        startX = posX;
        startY = posY + 24;
        posX -= 30;
        posY -= 60;
        super.phase = -2;
        speed = 0;

        World.spawnEffect((short) 163, 0, target.posX, target.posY, target.facing, target.group, (byte) 0, target);
    }

    private void buildPatterns() {
        mainSprite = new Sprite(388, 8, 7, 4);
        secondSprite = new Sprite(389, 11, 11, 2);
        kind = MathUtil.nextInt(2);

        int[][] pat = new int[4][];
        pat[0] = new int[]{1,1,1,1, 0,1,0,1, 1,1,1,1, 0,1,0,1};// row 0 (16 entries)
        pat[1] = new int[]{1,1,1,1, 0,1,0,1};// row 1 (8 entries)
        pat[2] = new int[]{1,1,1,0, 1,0,1,1, 1,0,1,0, 1};// row 2 (13 entries)
        pat[3] = new int[]{1,1,1,0, 1,0,1,1, 1,0,1,0, 1,1,1,0, 1,0,1,1, 1,0,1,0, 1}; // row 3 (25 entries)
        grid = pat;

        posX = target.posX + MathUtil.nextNonZero(10);
        posY = target.posY - target.width / 2 - MathUtil.nextInt(10);

        super.phase = -2;

        speed = MathUtil.nextNonZero(3);
        delay = -3 + MathUtil.nextInt(6);
        attackTimer = MathUtil.nextInt(grid.length);
        // frameCount and timer follow the chosen row: row 3 has 25 entries, so frameCount is 25
        // and timer is 25 + 25 = 50.
        frameCount = grid[attackTimer].length;

        timer = 25 + grid[attackTimer].length;
        if(MathUtil.nextInt(5) == 0) { stepDir = -1; }
    }

    private void spawnParticles() {
        mainSprite = new Sprite(388, 8, 7, 4);

        for (int i = 0; i < 4; i++) {
            var p = new Particle2();
            p.posX = target.posX + MathUtil.nextNonZero(5);
            // The four particles sit 10 apart vertically near the top of the target, and all shift
            // by 0 to 12 depending on tickCount modulo 5.
            p.posY = (target.posY - target.width + 3) + i *10 + MathUtil.nextNonZero(3) + (GameState3.tickCount % 5) *3;
            p.velX = -(2 + MathUtil.nextInt(2));
            p.angle = 0;
            // Particles drift left by default, but for team 0 they move right and use angle 2.
            if(target.teamId == 0) {
                p.velX = 2 + MathUtil.nextInt(2);
                p.angle = 2;
            }
            // Each particle starts four velocity steps ahead, so a velX of 3 moves it 12 along x.
            p.posX += (p.velX <<2);

            if(MathUtil.nextInt(4) == 0) {
                p.frame = MathUtil.nextInt(4);
            } else {
                p.frame = 2 + MathUtil.nextInt(2);
            }
            p.expiry = -1;
            actors.add(p);
        }

        timer = 17;
        if(MathUtil.nextInt(5) != 0) { stepDir = -1; }
    }

    private void spawnCircle() {
        palette = new int[]{-1436848, -2322885, -462555, -12913881, -14176781, -15437743, -3595841};

        radius = 40;
        timer = 20;
        stepDir = -1;
        int rot = 270;

        // five points spaced 72 degrees apart on a circle around the effect
        for (int i = 0; i < 5; i++, rot += 72) {
            var p = new Particle2();
            p.angle = rot;
            // The cos and sin values are divided by 1000 after multiplying by radius, which places
            // each point 40 units from the effect's position.
            p.posX = MathUtil.cos(MathUtil.normalizeAngle(p.angle)) *radius /1000 + posX;
            p.posY = MathUtil.sin(MathUtil.normalizeAngle(p.angle)) *radius /1000 + posY;
            actors.add(p);
        }

        if(typeCode == 155) {
            mainSprite = new Sprite(220, 9, 9, 4);
        }
    }

    private void initCounters() {
        direction = 1;
        if(flipMode == 2) {
            direction = -1;
        }
        mainSprite = new Sprite(274, 23, 74, 3);
        kind = 0;

        // For example, with direction -1 and posX 100, the sweep starts at 124 and moves 12 to the
        // left each step.
        speed = direction *12;
        startX = posX;
        posX = startX - direction *24;

        timer = 20;
        if(mode == 1) {
            secondSprite = new Sprite(273, 24, 24, 4);
            kind = 1;
        }

        // With kind 0 the sequence settles on frame 2, while kind 1 advances through frames 3 and
        // 4.
        if(kind == 0) {
            frameSteps = new int[]{1,0, 1,0, 1,0, 0, 1,1, 2,2,2,2,2,2,2,2,2,2,2,2,2,2};
        } else {
            frameSteps = new int[]{1,0, 1,0, 1,0, 0, 1,2, 2,3, 3,4, 4,4, 4,4, 4,4, 4};
        }
    }
}
