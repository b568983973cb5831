/*
 * Sets up an effect actor in one of several shapes, each private method filling the sprite,
 * lifetime, position and motion fields inherited from Actor2. setUp hands the target to a new
 * AiBrain, and turns off player control when the target is World.game. randomizeShape,
 * spawnParticles and spawnRing2 place pieces around the target or the actor's own x and y, using
 * MathUtil random helpers and fixed-point trig. configureLayout picks a direction from facing and
 * writes a per-frame table. setUp, randomizeShape and spawnParticles dereference target, so it
 * must be set before they run.
 */
package game.ui;

/**
 * Effect actor; the methods below set up its sprites, timers and particles
 * for the different effect kinds.
 */
public final class ActorBrain extends Actor2 {
   /**
    * Read only by configureLayout, where 1 adds a second sprite and selects the shorter frame
    * table.
    */
   private byte mode = 0;
   /**
    * Filled by spawnParticles and spawnRing2; nothing here clears it, so repeated calls append.
    */
   private ObjectList particles = new ObjectList();
   private int delay = 0;
   /**
    * In randomizeShape this holds the index of the chosen grid row.
    */
   private int energy = 0;
    private int frameCount;
    private Enemy target;
    private int[][] grid;
    private long startTime;
    private int[] angles;

    private void setUp() {

        World.prepareScene();
        ItemInstance info = new ItemInstance((short)9999, (short)265);
        // The target's state and brain are replaced, so its previous AI stops driving it.
        target.state = 2;
        target.brain = new AiBrain(info, target, null);
        // Only the player's actor loses input control; other targets just get the new brain.
        if (target == World.game) {
            GameState.playerControl = false;
        }
        mainSprite = new Sprite(396, 20, 20);
        secondSprite = new Sprite(393, 110, 110);
        thirdSprite = new Sprite(394, 126, 41);
        fourthSprite = new Sprite(395, 69, 32);
        reference = GameState3.activeReference;
        lifetime = 190;
        originX = x;
        // The actor keeps its original x in originX and a base 24 below its y, then is shifted 30
        // left and 60 up for drawing.
        baseY = y + 24;
        x -= 30;
        y -= 60;
        super.layer = -2;
        velocityX = 0;
        World.spawnEffect((short)163, 0, target.posX, target.posY, ((Enemy)target).facingDir, ((Enemy)target).altitude, (byte)0, target);
    }

    private void randomizeShape() {
        mainSprite = new Sprite(388, 8, 7, 4);
        secondSprite = new Sprite(389, 11, 11, 2);

        variant = MathUtil.randomBelow(2);
        // Dot patterns; one row is picked at random below.
        grid = new int[][]{{1, 1, 1, 1, 0, 1, 0, 1, 1, 1, 1, 1, 0, 1, 0, 1},
                {1, 1, 1, 1, 0, 1, 0, 1},
                {1, 1, 1, 0, 1, 0, 1, 1, 1, 0, 1, 0, 1},
                {1, 1, 1, 0, 1, 0, 1, 1, 1, 0, 1, 0, 1, 1, 1, 0, 1, 0, 1, 1, 1, 0, 1, 0, 1}};

        x = target.posX + MathUtil.randomNonZero(10);
        // Starts at about the target's mid-height, raised by a random amount, with a small
        // non-zero horizontal jitter.
        y = target.posY - target.height / 2 - MathUtil.randomBelow(10);
        super.layer = -2;

        velocityX = MathUtil.randomNonZero(3);
        delay = -3 + MathUtil.randomBelow(6);
        energy = MathUtil.randomBelow(grid.length);
        // Lifetime follows the chosen row; the 8-entry row gives frameCount 8 and lifetime 33.
        frameCount = grid[energy].length;
        lifetime = 25 + grid[energy].length;
        // Repeat is switched on only when randomBelow(5) returns 0.
        if (MathUtil.randomBelow(5) == 0) {
            repeatMode = -1;
        }
    }

    private void spawnParticles() {
        mainSprite = new Sprite(388, 8, 7, 4);
        for (int n = 0; n < 4; n++) {
            Particle p = new Particle();
            p.x = target.posX + MathUtil.randomNonZero(5);
            // Each of the four particles sits 10 pixels lower than the previous one, and the tick
            // term adds a further 0 to 12 so successive spawns differ.
            p.y = target.posY - target.height + 3 + n * 10 + MathUtil.randomNonZero(3) + (GameState3.tick % 5) * 3;
            p.vx = -(2 + MathUtil.randomBelow(2));
            p.phase = 0;
            // Orientation 0 reverses the drift to positive vx and uses phase 2.
            if (target.orientation == 0) {
                p.vx = 2 + MathUtil.randomBelow(2);
                p.phase = 2;
            }
            // The start is pushed four steps along the drift; vx of -3 moves x back by 12.
            p.x = p.x + (p.vx << 2);
            if (MathUtil.randomBelow(4) == 0) {
                p.frame = MathUtil.randomBelow(4);
            } else {
                p.frame = 2 + MathUtil.randomBelow(2);
            }
            p.life = -1;
            particles.add(p);
        }
        lifetime = 17;
        // Here repeat is set in every case except when randomBelow(5) returns 0, the opposite of
        // randomizeShape.
        if (MathUtil.randomBelow(5) != 0) {
            repeatMode = -1;
        }
    }

    private void spawnRing2() {
        angles = new int[]{-1436848, -2322885, -462555, -12913881, -14176781, -15437743, -3595841};
        radius = 40;
        lifetime = 20;
        repeatMode = -1;
        int angle = 270;

        // Five particles evenly spaced on a circle (fixed-point trig, scale 1000).
        for (int n = 0; n < 5; n++) {
            Particle p = new Particle();
            p.phase = angle;
            // Trig values are scaled by 1000, so a value of 1000 with radius 40 gives an offset of
            // 40 pixels.
            p.x = MathUtil.cos(MathUtil.normalizeAngle(p.phase)) * radius / 1000 + this.x;
            p.y = MathUtil.sin(MathUtil.normalizeAngle(p.phase)) * radius / 1000 + y;
            particles.add(p);
            // Steps of 72 degrees from 270 give five evenly spaced points.
            angle += 72;
        }
        if (kind == 155) {
            mainSprite = new Sprite(220, 9, 9, 4);
        }
    }

    private void configureLayout() {
        direction = 1;
        // Facing 2 flips the direction to -1; any other value keeps 1.
        if (facing == 2) {
            direction = -1;
        }
        mainSprite = new Sprite(274, 23, 74, 3);
        variant = 0;
        velocityX = direction * 12;
        originX = x;
        // Starts 24 pixels behind originX and moves 12 per step in the chosen direction.
        x = originX - direction * 24;
        lifetime = 20;
        if (mode == 1) {
            secondSprite = new Sprite(273, 24, 24, 4);
            variant = 1;
        }
        if (variant == 0) {
            // Entries not assigned stay 0, Java's array default, so frames 1, 3, 5 and 6 use value
            // 0.
            frameSequence = new int[23];
            frameSequence[0] = 1;
            frameSequence[2] = 1;
            frameSequence[4] = 1;
            frameSequence[7] = 1;
            frameSequence[8] = 1;
            frameSequence[9] = 2;
            frameSequence[10] = 2;
            frameSequence[11] = 2;
            frameSequence[12] = 2;
            frameSequence[13] = 2;
            frameSequence[14] = 2;
            frameSequence[15] = 2;
            frameSequence[16] = 2;
            frameSequence[17] = 2;
            frameSequence[18] = 2;
            frameSequence[19] = 2;
            frameSequence[20] = 2;
            frameSequence[21] = 2;
            frameSequence[22] = 2;
        } else {
            frameSequence = new int[20];
            frameSequence[0] = 1;
            frameSequence[2] = 1;
            frameSequence[4] = 1;
            frameSequence[7] = 1;
            frameSequence[8] = 2;
            frameSequence[9] = 2;
            frameSequence[10] = 3;
            frameSequence[11] = 3;
            frameSequence[12] = 4;
            frameSequence[13] = 4;
            frameSequence[14] = 4;
            frameSequence[15] = 4;
            frameSequence[16] = 4;
            frameSequence[17] = 4;
            frameSequence[18] = 4;
            frameSequence[19] = 4;
        }
    }
}
