/*
 * Sets up a burst effect actor in one of several styles, placed relative to a target fighter. Each
 * private setup routine gives the actor its own sprites, lifetime, motion and shape data, and
 * several read the target's position and width, so target must be set before they run. resetState
 * also changes the target's state and brain. spawnParticles and initRing add entries to the shared
 * particle list.
 */
package game11;

public final class BurstEffect extends Actor2 {
    private byte mode = 0;
    private ObjectList particles = new ObjectList();
    private int attackTimer = 0;
    private int counter = 0;
    private int extraCount;
    private Fighter target;
    // on/off patterns, one row per shape
    private int[][] frameGroups;
    private long timestamp;
    private int[] colors;

    /**
     * The target must be non-null. It is moved to state 2 with a brain built from a fresh item,
     * global ticking stops when it is World.game, and entity 163 spawns with the target's position
     * and velocity.
     */
    private void resetState() {
        World.spawnSparks();
        ItemInstance itemInstance = new ItemInstance((short) 9999, (short) 265);
        target.state = 2;
        target.effectLayerB = new AiBrain(itemInstance, target, null);
        if (target == World.game) {
            GameState.ticking = false;
        }
        sprite = new Sprite(396, 20, 20);
        overlaySprite = new Sprite(393, 110, 110);
        bubbleSprite = new Sprite(394, 126, 41);
        iconSprite = new Sprite(395, 69, 32);
        stateRef = GameState3.defaultState;
        lifeTicks = 190;
        savedX = posX;
        // limitX is computed before posY is shifted, so it uses the original Y: posY 100 gives
        // limitX 124, then posY 40.
        limitX = posY + 24;
        posX -= 30;
        posY -= 60;
        speedY = -2;
        velocityX = 0;
        World.spawnEntity((short) 163, 0, target.posX, target.posY, target.vx, target.vy, (byte) 0, target);
    }

    private void initShapes() {
        sprite = new Sprite(388, 8, 7, 4);
        overlaySprite = new Sprite(389, 11, 11, 2);
        variant = MathUtil.randomBelow(2);
        frameGroups = new int[][]{
                {1, 1, 1, 1, 0, 1, 0, 1, 1, 1, 1, 1, 0, 1, 0, 1},
                {1, 1, 1, 1, 0, 1, 0, 1},
                {1, 1, 1, 0, 1, 0, 1, 1, 1, 0, 1, 0, 1},
                {1, 1, 1, 0, 1, 0, 1, 1, 1, 0, 1, 0, 1, 1, 1, 0, 1, 0, 1, 1, 1, 0, 1, 0, 1},
        };
        posX = target.posX + MathUtil.randomSigned(10);
        posY = target.posY - target.width / 2 - MathUtil.randomBelow(10);
        speedY = -2;
        velocityX = MathUtil.randomSigned(3);
        attackTimer = -3 + MathUtil.randomBelow(6);
        // A random row is chosen, and its length sets both extraCount and lifeTicks; the 8-entry
        // row gives lifeTicks 33.
        counter = MathUtil.randomBelow(frameGroups.length);
        extraCount = frameGroups[counter].length;
        lifeTicks = 25 + frameGroups[counter].length;
        if (MathUtil.randomBelow(5) == 0) {
            spinRate = -1;
        }
    }

    private void spawnParticles() {
        sprite = new Sprite(388, 8, 7, 4);
        for (int i = 0; i < 4; i++) {
            Particle p = new Particle();
            p.x = target.posX + MathUtil.randomSigned(5);
            // The four particles stack 10 apart from just below the target's top edge, with jitter
            // plus a frame-based offset of 0, 3, 6, 9 or 12 for nonnegative frameTick.
            p.y = target.posY - target.width + 3 + i * 10 + MathUtil.randomSigned(3) + GameState3.frameTick % 5 * 3;
            p.dx = -(2 + MathUtil.randomBelow(2));
            p.angle = 0;
            // Side 0 makes particles move with positive dx and angle 2; any other side keeps them
            // moving with negative dx.
            if (target.side == 0) {
                p.dx = 2 + MathUtil.randomBelow(2);
                p.angle = 2;
            }
            // x is pushed ahead by four steps of dx, so dx of -3 moves it 12 to the left.
            p.x += p.dx << 2;
            if (MathUtil.randomBelow(4) == 0) {
                p.frame = MathUtil.randomBelow(4);
            } else {
                p.frame = 2 + MathUtil.randomBelow(2);
            }
            p.life = -1;
            particles.add(p);
        }
        lifeTicks = 17;
        if (MathUtil.randomBelow(5) != 0) {
            spinRate = -1;
        }
    }

    private void initRing() {
        colors = new int[]{-1436848, -2322885, -462555, -12913881, -14176781, -15437743, -3595841};
        radius = 40;
        lifeTicks = 20;
        spinRate = -1;
        // five particles spaced 72 degrees apart, starting at 270
        int angle = 270;
        for (int n = 0; n < 5; n++) {
            Particle p = new Particle();
            p.angle = angle;
            // The product is divided after multiplying by radius, so the integer division happens
            // last.
            p.x = MathUtil.sin(MathUtil.normalizeAngle(p.angle)) * radius / 1000 + posX;
            p.y = MathUtil.cos(MathUtil.normalizeAngle(p.angle)) * radius / 1000 + posY;
            particles.add(p);
            angle += 72;
        }
        if (effectType == 155) {
            sprite = new Sprite(220, 9, 9, 4);
        }
    }

    private void initPattern() {
        dir = 1;
        if (facing == 2) {
            dir = -1;
        }

        sprite = new Sprite(274, 23, 74, 3);
        variant = 0;
        velocityX = dir * 12;
        savedX = posX;
        // The start is pulled back 24 against dir while velocity is 12 along it; with dir -1, posX
        // gains 24 and velocityX is -12.
        posX -= dir * 24;
        lifeTicks = 20;

        // Mode 1 adds an overlay and switches variant to 1, which selects the 20-entry shapes
        // array instead of the 23-entry one.
        if (mode == 1) {
            overlaySprite = new Sprite(273, 24, 24, 4);
            variant = 1;
        }

        if (variant == 0) {
            shapes = new int[]{
                    1, 0, 1, 0, 1,
                    0, 0, 1, 1, 2,
                    2, 2, 2, 2, 2,
                    2, 2, 2, 2, 2,
                    2, 2, 2
            };
        } else {
            shapes = new int[]{
                    1, 0, 1, 0, 1,
                    0, 0, 1, 2, 2,
                    3, 3, 4, 4, 4,
                    4, 4, 4, 4, 4,
            };
        }
    }

}
