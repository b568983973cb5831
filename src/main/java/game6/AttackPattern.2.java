/*
 * Five private setup routines each configure the inherited sprite, lifetime, position and tag
 * fields for one kind of effect, mixing the target's geometry with random draws from MathUtil.
 * They share state on the instance: `particles` collects the pieces from spawnParticles and
 * spawnBurst, `shapes` with its index and length is set by buildShapes, and `stage` steers
 * configureDirection. initConversion, buildShapes and spawnParticles read `target`, so it must be
 * assigned before any of them runs.
 */
package game6;

/**
 * Effect actor whose setup routines build sprites, shape patterns and particles
 * around a target actor.
 */
public final class AttackPattern extends Actor4
{
    /**
     * configureDirection picks the second sprite and variant 1 only when this is 1.
     */
    private byte stage = 0;
    /**
     * Neither spawn routine clears this list, so calling both, or one twice, appends to the
     * earlier particles.
     */
    private ObjectList particles = new ObjectList();
    private int offset = 0;
    private int shapeIndex = 0;
    private int shapeLength;
    /**
     * Dereferenced without a null check by three of the setup routines.
     */
    private Actor target;
    private int[][] shapes;
    private long timestamp;
    private int[] colors;

    private void initConversion() {
        GameScreen.prepareScene();
        Owner owner = new Owner((short)9999, (short)265);
        // The target is moved to side 2 and driven by a script brain; control is disabled only
        // when the target is the player's own data.
        this.target.side = 2;
        this.target.brain = new ScriptPlayer(owner, this.target, null);
        if (this.target == GameScreen.gameData) {
            GameState.controlEnabled = false;
        }

        super.primarySprite = new SpriteFrames(396, 20, 20);
        super.secondarySprite = new SpriteFrames(393, 110, 110);
        super.spriteGlow = new SpriteFrames(394, 126, 41);
        super.spriteSpark = new SpriteFrames(395, 69, 32);
        super.mainSprite = Game.gameSprite;
        super.lifetime = 190;
        // Home is the starting point lowered by 24, and the actor then starts 30 left and 60 above
        // its start, offset from home.
        super.homeX = super.x;
        super.homeY = super.y + 24;
        super.x -= 30;
        super.y -= 60;
        super.stateCode = -2;
        super.dx = 0;
        GameScreen.spawnEffect((short)163, 0, this.target.centerX, this.target.centerY, this.target.facing, this.target.flags, (byte)0, this.target);
    }

    private void buildShapes() {
        super.primarySprite = new SpriteFrames(388, 8, 7, 4);
        super.secondarySprite = new SpriteFrames(389, 11, 11, 2);
        super.variant = MathUtil.nextInt(2);
        byte shapeCount = 4;
        this.shapes = new int[shapeCount][];
        this.shapes[0] = new int[]{1, 1, 1, 1, 0, 1, 0, 1, 1, 1, 1, 1, 0, 1, 0, 1};
        this.shapes[1] = new int[]{1, 1, 1, 1, 0, 1, 0, 1};
        this.shapes[2] = new int[]{1, 1, 1, 0, 1, 0, 1, 1, 1, 0, 1, 0, 1};
        this.shapes[3] = new int[]{1, 1, 1, 0, 1, 0, 1, 1, 1, 0, 1, 0, 1, 1, 1, 0, 1, 0, 1, 1, 1, 0, 1, 0, 1};
        // Horizontal jitter around the target centre; vertically the actor sits above the centre
        // by half the target's height plus a random amount.
        super.x = this.target.centerX + MathUtil.nextNonZero(10);
        super.y = this.target.centerY - this.target.height / 2 - MathUtil.nextInt(10);
        super.stateCode = -2;
        super.dx = MathUtil.nextNonZero(3);
        this.offset = -3 + MathUtil.nextInt(6);
        this.shapeIndex = MathUtil.nextInt(this.shapes.length);
        this.shapeLength = this.shapes[this.shapeIndex].length;
        // Lifetime grows with the chosen row, e.g. row 1 with 8 entries gives 33.
        super.lifetime = 25 + this.shapes[this.shapeIndex].length;
        if (MathUtil.nextInt(5) == 0) {
            super.effectTag = -1;
        }

    }

    private void spawnParticles() {
        super.primarySprite = new SpriteFrames(388, 8, 7, 4);

        // Four particles; they move left unless the target's heading is 0
        byte count = 4;
        for (int index = 0; index < count; ++index) {
            Particle particle;
            (particle = new Particle()).x = this.target.centerX + MathUtil.nextNonZero(5);
            // Particles stack 10 apart from near the target's top: index 3 sits 30 below index 0,
            // plus jitter and a tick term of 0 to 12.
            particle.y = this.target.centerY - this.target.height + 3 + index * 10 + MathUtil.nextNonZero(3) + Game.tick % 5 * 3;
            particle.dx = -(2 + MathUtil.nextInt(2));
            particle.angle = 0;
            if (this.target.heading == 0) {
                particle.dx = 2 + MathUtil.nextInt(2);
                particle.angle = 2;
            }
            // Shifting dx left by 2 places the particle four steps along its path, e.g. dx of -3
            // moves it 12 left.
            particle.x += particle.dx << 2;
            if (MathUtil.nextInt(4) == 0) {
                particle.style = MathUtil.nextInt(4);
            } else {
                particle.style = 2 + MathUtil.nextInt(2);
            }
            particle.ttl = -1;
            this.particles.add(particle);
        }

        super.lifetime = 17;
        // Note the test is inverted relative to buildShapes: here the tag is set unless the draw
        // is 0.
        if (MathUtil.nextInt(5) != 0) {
            super.effectTag = -1;
        }

    }

    private void spawnBurst() {
        this.colors = new int[]{-1436848, -2322885, -462555, -12913881, -14176781, -15437743, -3595841};
        super.radius = 40;
        super.lifetime = 20;
        super.effectTag = -1;
        // Five points 72 degrees apart starting at 270 form a ring; dividing by 1000 scales the
        // trig result so each point lies about `radius` from the actor.
        int angle = 270;
        for (int index = 0; index < 5; ++index) {
            Particle particle = new Particle();
            particle.angle = angle;
            particle.x = MathUtil.cos(MathUtil.normalizeAngle(particle.angle)) * super.radius / 1000 + super.x;
            particle.y = MathUtil.sin(MathUtil.normalizeAngle(particle.angle)) * super.radius / 1000 + super.y;
            this.particles.add(particle);
            angle += 72;
        }

        if (super.typeId == 155) {
            super.primarySprite = new SpriteFrames(220, 9, 9, 4);
        }

    }

    private void configureDirection() {
        // Direction is -1 only for facing mode 2, otherwise 1.
        super.dir = 1;
        if (super.facingMode == 2) {
            super.dir = -1;
        }

        super.primarySprite = new SpriteFrames(274, 23, 74, 3);
        super.variant = 0;
        super.dx = super.dir * 12;
        super.homeX = super.x;
        // The actor starts 24 behind home against its direction, e.g. x 100 with dir 1 gives home
        // 100 and x 76.
        super.x = super.homeX - super.dir * 24;
        super.lifetime = 20;
        if (this.stage == 1) {
            super.secondarySprite = new SpriteFrames(273, 24, 24, 4);
            super.variant = 1;
        }

        // Variant is 0 unless stage is 1, so the stage decides which weights table is used.
        if (super.variant == 0) {
            super.weightsTable = new int[]{1, 0, 1, 0, 1, 0, 0, 1, 1, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2};
        } else {
            super.weightsTable = new int[]{1, 0, 1, 0, 1, 0, 0, 1, 2, 2, 3, 3, 4, 4, 4, 4, 4, 4, 4, 4};
        }

    }
}
