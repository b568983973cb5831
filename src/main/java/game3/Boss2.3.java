/*
 * Configures a boss-related effect actor in one of several ways, with each private method filling
 * the inherited sprite, position, speed and lifetime fields for its own variant. setUp, setPattern
 * and spawn read the target actor's position and height, so target must be set before they are
 * called. spawn and initPalette add Particle objects to the particles list, setPattern picks a row
 * of table, and setDirection fills levels.
 */
package game3;

public final class Boss2 extends Actor3 {

    private byte mode = 0;
    private ObjectList particles = new ObjectList();
    private Actor2 target;
    /**
     * Rows of 0s and 1s with lengths 16, 8, 13 and 25, filled by setPattern; timer holds the index
     * of the chosen row.
     */
    private int[][] table;
    private int delay = 0;
    private int timer = 0;
    private int count;
    private long startTime;
    private int[] palette;
    private void setUp() {
        GameWorldScreen.spawnPoints();
        Packet scene = new Packet((short)9999, (short)265);
        target.stance = 2;
        target.sequencer = new SequencePlayer(scene, target, null);
        // Input is switched off only when the target is the hero, so other targets leave player
        // control alone.
        if (target == GameWorldScreen.hero) {
            Player.inputEnabled = false;
        }
        mainSprite = new AnimatedSprite(396, 20, 20);
        subSprite = new AnimatedSprite(393, 110, 110);
        glowSprite = new AnimatedSprite(394, 126, 41);
        shadowSprite = new AnimatedSprite(395, 69, 32);
        savedPhase = Game.phase;
        lifetime = 190;
        // homeX and homeY are taken before x and y move, so home keeps the original spot; with y
        // at 100, homeY becomes 124 while y drops to 40.
        homeX = x;
        homeY = y + 24;
        x -= 30;
        y -= 60;
        super.state = -2;
        speedX = 0;
        GameWorldScreen.spawnEffect(
            (short)163, 0,
            target.posX, target.posY, ((Actor2)target).dirX, ((Actor2)target).dirY,
            (byte)0, target
        );
    }
    private void setPattern() {
        mainSprite = new AnimatedSprite(388, 8, 7, 4);
        subSprite = new AnimatedSprite(389, 11, 11, 2);
        variant = MathUtil.randomBelow(2);
        table = new int[][]{
            { 1 , 1 , 1 , 1 , 0 , 1 , 0 , 1 , 1 , 1 , 1 , 1 , 0 , 1 , 0 , 1 },
            { 1 , 1 , 1 , 1 , 0 , 1 , 0 , 1 },
            { 1 , 1 , 1 , 0 , 1 , 0 , 1 , 1 , 1 , 0 , 1 , 0 , 1 },
            { 1 , 1 , 1 , 0 , 1 , 0 , 1 , 1 , 1 , 0 , 1 , 0 , 1 , 1 , 1 , 0 , 1 , 0 , 1 , 1 , 1 , 0 , 1 , 0 , 1 }
        };
        x = target.posX + MathUtil.randomNonZero(10);
        y = target.posY - target.height / 2 - MathUtil.randomBelow(10);
        super.state = -2;
        speedX = MathUtil.randomNonZero(3);
        delay = -3 + MathUtil.randomBelow(6);
        // count and lifetime follow the length of the randomly chosen row; picking the 8-entry row
        // gives count 8 and lifetime 33.
        timer = MathUtil.randomBelow(table.length);
        count = table[timer].length;
        lifetime = 25 + table[timer].length;
        if (MathUtil.randomBelow(5) == 0) {
            idleFlag = -1;
        }
    }
    private void spawn() {
        mainSprite = new AnimatedSprite(388, 8, 7, 4);
        for (int i = 0; i < 4; i++) {
            Particle p = new Particle();
            p.y = target.posX + MathUtil.randomNonZero(5);
            // Each of the four particles is offset by i * 10, and the frame counter term adds 0,
            // 3, 6, 9 or 12 depending on the frame.
            p.x = target.posY - target.height + 3 + i * 10 + MathUtil.randomNonZero(3) + Game.frameCounter % 5 * 3;
            p.dx = -(2 + MathUtil.randomBelow(2));
            p.angle = 0;
            // Particles get a negative dx unless the target's team is 0, which makes dx positive
            // and sets angle to 2.
            if (target.team == 0) {
                p.dx = 2 + MathUtil.randomBelow(2);
                p.angle = 2;
            }
            // Shifting dx left by 2 moves the start point four units per unit of dx, so a dx of -3
            // moves it by -12.
            p.y += p.dx << 2;
            // When the first draw is 0 the type comes from randomBelow(4); otherwise it is 2 plus
            // randomBelow(2).
            if (MathUtil.randomBelow(4) == 0) {
                p.type = MathUtil.randomBelow(4);
            } else {
                p.type = 2 + MathUtil.randomBelow(2);
            }
            p.phase = -1;
            particles.add(p);
        }
        lifetime = 17;
        if (MathUtil.randomBelow(5) != 0) {
            idleFlag = -1;
        }
    }
    private void initPalette() {
        palette = new int[]{
            -1436848, -2322885, -462555, -12913881, -14176781, -15437743, -3595841
        };
        radius = 40;
        lifetime = 20;
        idleFlag = -1;
        Particle p;
        // Five particles spaced 72 degrees apart on a circle around this effect
        int angle = 270;
        for (int i = 0; i < 5; i++) {
            p = new Particle();
            p.angle = angle;
            // Multiplying by radius before dividing by 1000 keeps the integer product from
            // truncating to zero.
            p.y = MathUtil.sin(MathUtil.normalizeAngle(p.angle)) * radius / 1000 + x;
            p.x = MathUtil.cos(MathUtil.normalizeAngle(p.angle)) * radius / 1000 + y;
            particles.add(p);
            angle += 72;
        }
        if (stage == 155) {
            mainSprite = new AnimatedSprite(220, 9, 9, 4);
        }
    }
    private void setDirection() {
        direction = 1;
        if (facing == 2) {
            direction = -1;
        }
        mainSprite = new AnimatedSprite(274, 23, 74, 3);
        variant = 0;
        // With direction 1 and x at 100, homeX becomes 100, x starts at 76 and speedX is 12;
        // facing 2 mirrors all three.
        speedX = direction * 12;
        homeX = x;
        x = homeX - direction * 24;
        lifetime = 20;
        if (mode == 1) {
            subSprite = new AnimatedSprite(273, 24, 24, 4);
            variant = 1;
        }
        int[] heights;
        // variant is 1 only when mode is 1. Its heights array has 20 entries and climbs to 4,
        // while the variant 0 array has 23 entries and levels off at 2.
        if (variant == 0) {
            heights = new int[]{ 1 , 0 , 1 , 0 , 1 , 0 , 0 , 1 , 1 , 2 , 2 , 2 , 2 , 2 , 2 , 2 , 2 , 2 , 2 , 2 , 2 , 2 , 2 };
        } else {
            heights = new int[]{ 1 , 0 , 1 , 0 , 1 , 0 , 0 , 1 , 2 , 2 , 3 , 3 , 4 , 4 , 4 , 4 , 4 , 4 , 4 , 4 };
        }
        levels = heights;
    }
}
