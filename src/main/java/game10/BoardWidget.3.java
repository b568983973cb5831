/*
 * Sets up a board effect actor, with one private method per effect style: a storm start that hands
 * control of the target to a scripted frame sequence, a random blinking on/off pattern, a burst of
 * bubbles, a five-point ring and a sliding table. Each setup method overwrites the sprite sheets,
 * timer and position fields it uses, so whichever runs last decides the look. Every method except
 * spawnRing2 and buildTable reads target, so target must be set before them. Particles are only
 * ever appended to the particles list.
 */
package game10;

public final class BoardWidget extends Actor3
{
    private byte variant = 0;
    /**
     * spawnBubbles adds four particles and spawnRing2 adds five; nothing here clears the list, so
     * repeated setups accumulate.
     */
    private ObjectList particles = new ObjectList();
    private int counter = 0;
    private int patternIndex = 0;
    private int extraCount;
    private Actor2 target;
    /**
     * Jagged rows of 0/1 flags with lengths 16, 8, 13 and 25, filled in choosePattern;
     * patternIndex selects one row.
     */
    private int[][] patterns;
    private long startTime;
    private int[] colors;

    /**
     * prevX and baseY are taken from the unshifted position before posX and posY are moved by -30
     * and -60, so they keep the original anchor; reordering these lines would store the shifted
     * position instead.
     */
    private void initLevel()
    {
        GameScreen.startStorm();
        ActionRequest item = new ActionRequest((short) 9999, (short) 265);
        Actor2 t = this.target;
        t.mode = 2;
        t.brain = new FrameSequence(item, t, null);
        // Player.initialized is cleared only when the target is the world actor itself.
        if (this.target == GameScreen.world)
            Player.initialized = false;
        this.mainSprite = new SpriteSheet(396, 20, 20);
        this.auxSprite = new SpriteSheet(393, 110, 110);
        this.glowSprite = new SpriteSheet(394, 126, 41);
        this.shadowSprite = new SpriteSheet(395, 69, 32);
        this.stateRef = GameState2.current;
        this.timer = 190;
        this.prevX = this.posX;
        this.baseY = this.posY + 24;
        this.posX -= 30;
        this.posY -= 60;
        this.phase = -2;
        this.velX = 0;
        // The shot is placed at the target's origin and offsets and is tied to the target.
        GameScreen.addTimedShot((short) 163, 0, this.target.originX, this.target.originY, (((Actor2) this.target).offsetX), (((Actor2) this.target).offsetY), (byte) 0, this.target);
    }

    /**
     * Chooses one of four patterns at random, places the actor near the top of the target with a
     * random sideways jitter, and sizes the timer to the pattern.
     */
    private void choosePattern()
    {
        this.mainSprite = new SpriteSheet(388, 8, 7, 4);
        this.auxSprite = new SpriteSheet(389, 11, 11, 2);
        this.kind = GameMath.nextRandom(2);
        // Four on/off patterns; one of them is picked at random below.
        int[][] rows = new int[4][];
        int[] pattern0 = new int[16];
        pattern0[0] = 1;
        pattern0[1] = 1;
        pattern0[2] = 1;
        pattern0[3] = 1;
        pattern0[5] = 1;
        pattern0[7] = 1;
        pattern0[8] = 1;
        pattern0[9] = 1;
        pattern0[10] = 1;
        pattern0[11] = 1;
        pattern0[13] = 1;
        pattern0[15] = 1;
        rows[0] = pattern0;
        int[] pattern1 = new int[8];
        pattern1[0] = 1;
        pattern1[1] = 1;
        pattern1[2] = 1;
        pattern1[3] = 1;
        pattern1[5] = 1;
        pattern1[7] = 1;
        rows[1] = pattern1;
        int[] pattern2 = new int[13];
        pattern2[0] = 1;
        pattern2[1] = 1;
        pattern2[2] = 1;
        pattern2[4] = 1;
        pattern2[6] = 1;
        pattern2[7] = 1;
        pattern2[8] = 1;
        pattern2[10] = 1;
        pattern2[12] = 1;
        rows[2] = pattern2;
        int[] pattern3 = new int[25];
        pattern3[0] = 1;
        pattern3[1] = 1;
        pattern3[2] = 1;
        pattern3[4] = 1;
        pattern3[6] = 1;
        pattern3[7] = 1;
        pattern3[8] = 1;
        pattern3[10] = 1;
        pattern3[12] = 1;
        pattern3[13] = 1;
        pattern3[14] = 1;
        pattern3[16] = 1;
        pattern3[18] = 1;
        pattern3[19] = 1;
        pattern3[20] = 1;
        pattern3[22] = 1;
        pattern3[24] = 1;
        rows[3] = pattern3;
        this.patterns = rows;
        this.posX = this.target.originX + GameMath.nextNonZeroRandom(10);
        this.posY = this.target.originY - this.target.width / 2 - GameMath.nextRandom(10);
        this.phase = -2;
        this.velX = GameMath.nextNonZeroRandom(3);
        this.counter = -3 + GameMath.nextRandom(6);
        this.patternIndex = GameMath.nextRandom(this.patterns.length);
        // Both values follow the chosen row's length: pattern 3 has 25 entries, giving extraCount
        // 25 and timer 25 + 25 = 50.
        this.extraCount = this.patterns[this.patternIndex].length;
        this.timer = 25 + this.patterns[this.patternIndex].length;
        // The spin flag is set only in the one case where nextRandom(5) returns 0.
        if (GameMath.nextRandom(5) == 0)
            this.spin = -1;
    }

    /**
     * Emits four particles stacked 10 units apart, starting 3 units below originY minus the
     * target's width.
     */
    private void spawnBubbles()
    {
        this.mainSprite = new SpriteSheet(388, 8, 7, 4);
        for (int i = 0; i < 4; ++i)
        {
            Particle particle = new Particle();
            particle.x = this.target.originX + GameMath.nextNonZeroRandom(5);
            // frameCount % 5 * 3 shifts the whole stack by frame; at frameCount 7 this adds 2 * 3
            // = 6.
            particle.y = this.target.originY - this.target.width + 3 + i * 10 + GameMath.nextNonZeroRandom(3) + GameState2.frameCount % 5 * 3;
            particle.dx = -(2 + GameMath.nextRandom(2));
            particle.angle = 0;
            // A target facing 0 sends particles right with angle 2; any other facing keeps the
            // leftward dx and angle 0.
            if (this.target.facing == 0)
            {
                particle.dx = 2 + GameMath.nextRandom(2);
                particle.angle = 2;
            }
            // Moves the start point four steps along the velocity, so dx = -3 starts the particle
            // 12 units to the left.
            particle.x += particle.dx << 2;
            if (GameMath.nextRandom(4) == 0)
            {
                particle.frames = GameMath.nextRandom(4);
            }
            else
            {
                particle.frames = 2 + GameMath.nextRandom(2);
            }
            particle.state = -1;
            this.particles.add(particle);
        }
        this.timer = 17;
        // This is the reverse of choosePattern: spin is set unless nextRandom(5) returns 0.
        if (GameMath.nextRandom(5) != 0)
            this.spin = -1;
    }

    private void spawnRing2()
    {
        // Seven int values kept in colors for this effect.
        int[] arr = new int[7];
        arr[0] = -1436848;
        arr[1] = -2322885;
        arr[2] = -462555;
        arr[3] = -12913881;
        arr[4] = -14176781;
        arr[5] = -15437743;
        arr[6] = -3595841;
        this.colors = arr;
        this.scale = 40;
        this.timer = 20;
        this.spin = -1;
        // Five particles spaced 72 degrees apart on a circle of radius scale around the position.
        int offset = 270;
        for (int i = 0; i < 5; ++i)
        {
            Particle particle = new Particle();
            particle.angle = offset;
            // Multiplying by scale before dividing by 1000 keeps the integer result from
            // truncating toward zero too early.
            particle.x = GameMath.cos(GameMath.normalizeAngle(particle.angle)) * this.scale / 1000 + this.posX;
            particle.y = GameMath.sin(GameMath.normalizeAngle(particle.angle)) * this.scale / 1000 + this.posY;
            this.particles.add(particle);
            offset += 72;
        }
        // mainSprite is replaced only at stage 155; otherwise it keeps its earlier sheet.
        if (this.stage == 155)
            this.mainSprite = new SpriteSheet(220, 9, 9, 4);
    }

    /**
     * dirSign is 1 unless side is 2. The actor starts 24 units behind prevX and moves at 12 per
     * step toward it: with side 2, dirSign is -1, velX is -12 and posX = prevX + 24.
     */
    private void buildTable()
    {
        this.dirSign = 1;
        if (this.side == 2)
            this.dirSign = -1;
        this.mainSprite = new SpriteSheet(274, 23, 74, 3);
        // kind is reset to 0 first, so every variant other than 1 gets the 23-entry table below.
        this.kind = 0;
        this.velX = this.dirSign * 12;
        this.prevX = this.posX;
        this.posX = this.prevX - this.dirSign * 24;
        this.timer = 20;
        if (this.variant == 1)
        {
            this.auxSprite = new SpriteSheet(273, 24, 24, 4);
            this.kind = 1;
        }
        if (this.kind == 0)
        {
            // Both tables share 1 at indices 0, 2, 4 and 7. The kind 0 table then holds 2 from
            // index 9 to 22, and the kind 1 table rises 2, 3, 4 from index 8 to 19.
            int[] table = new int[23];
            table[0] = 1;
            table[2] = 1;
            table[4] = 1;
            table[7] = 1;
            table[8] = 1;
            table[9] = 2;
            table[10] = 2;
            table[11] = 2;
            table[12] = 2;
            table[13] = 2;
            table[14] = 2;
            table[15] = 2;
            table[16] = 2;
            table[17] = 2;
            table[18] = 2;
            table[19] = 2;
            table[20] = 2;
            table[21] = 2;
            table[22] = 2;
            this.weights = table;
        }
        else
        {
            int[] table = new int[20];
            table[0] = 1;
            table[2] = 1;
            table[4] = 1;
            table[7] = 1;
            table[8] = 2;
            table[9] = 2;
            table[10] = 3;
            table[11] = 3;
            table[12] = 4;
            table[13] = 4;
            table[14] = 4;
            table[15] = 4;
            table[16] = 4;
            table[17] = 4;
            table[18] = 4;
            table[19] = 4;
            this.weights = table;
        }
    }
}
