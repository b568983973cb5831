/*
 * Sets up a boss attack pattern as an Actor2, which supplies the position, kind, direction and
 * owner fields. Loading the class registers it under id 87 and fills a shared 3x3 colour-like
 * table through cinitclone. Every constructor stores its arguments, sets status to 1 and calls
 * applyState() last. The duration variants also pair the duration with the current GameClock
 * reading. The targeted variant first copies the target's centre into destX/destY and calls
 * recalculate().
 */
package game9;

public final class BossPattern extends Actor2 {
    private int angle;
    private int angleMax;
    private int attackMode;
    private static int[][] cachedGrid;
    private int[] colors;
    private int counter;
    private int bulletType = 0;
    /**
     * Holds each value 0 to 4 three times, 15 entries, so index i gives i / 3; index 7 gives 2.
     */
    private int[] frames = {0, 0, 0, 1, 1, 1, 2, 2, 2, 3, 3, 3, 4, 4, 4};
    private byte variant = 0;
    private int[] heights;
    private long startTime;
    private int duration;
    private int[][] grid;
    private ObjectList particles = new ObjectList();
    private int elapsed = 0;
    private int height;
    private int jitter = 0;
    private int[] frameSequence;
    private Actor target;
    private ObjectList waves = new ObjectList();
    private boolean active = true;

    static {
        Static.regClass(87);
        // cinitclone is public, so a later call replaces cachedGrid with a fresh array; the static
        // block makes the first call at load time.
        cinitclone();
    }

    public static void cinitclone() {
        cachedGrid = new int[][]{{-466912, -479160, -1}, {-9732096, -4133256, -1}, {-14369793, -4790017, -1}};
    }

    public BossPattern(short patternType, byte attackId, int originX, int originY, byte direction, Actor owner) {
        this.attackMode = 0;
        this.timer = 0;
        this.kind = patternType;
        this.variant = attackId;
        this.x = originX;
        this.y = originY;
        this.direction = direction;
        this.owner = owner;
        this.status = 1;
        applyState();
    }

    public BossPattern(short patternType, byte listType, int originX, int originY, int duration, byte direction, Actor owner) {
        this.attackMode = 0;
        this.timer = 0;
        this.kind = patternType;
        this.variant = listType;
        this.x = originX;
        this.y = originY;
        this.direction = direction;
        this.duration = duration;
        // The start time is read when the object is built, so a duration counts from construction.
        this.startTime = GameClock.currentTime;
        this.owner = owner;
        this.status = 1;
        applyState();
    }

    /**
     * Only originX and originY are used here: kind is fixed at 169, variant and direction at 0,
     * and owner is left unset.
     */
    public BossPattern(short patternType, byte attackId, int originX, int originY, byte direction) {
        this.attackMode = 0;
        this.timer = 0;
        this.kind = 169;
        this.variant = 0;
        this.x = originX;
        this.y = originY;
        this.direction = 0;
        this.status = 1;
        applyState();
    }

    public BossPattern(short patternType, byte attackId, int originX, int originY, short targetId, byte targetOrigin, byte direction, Actor owner, int duration) {
        this.attackMode = 0;
        this.timer = 0;
        this.kind = patternType;
        this.variant = attackId;
        this.x = originX;
        this.y = originY;
        this.direction = direction;
        this.owner = owner;
        this.target = Actor.get_char((int) targetId, targetOrigin);
        // No such target: the pattern is dropped right away
        if (this.target == null) {
            destroy();
            return;
        }
        this.duration = duration;
        this.startTime = GameClock.currentTime;
        // The destination must be set before recalculate() runs, and it is a snapshot of the
        // target's centre at construction.
        this.destX = this.target.centerX;
        this.destY = this.target.centerY;
        recalculate();
        // This is reached only when the target exists, so a destroyed pattern never gets status 1
        // or applyState().
        this.status = 1;
        applyState();
    }

    public BossPattern(short patternType, byte listType, int originX, int originY, int rangeA, int rangeB, byte direction, Actor owner) {
        this.attackMode = 0;
        this.timer = 0;
        this.kind = patternType;
        this.variant = listType;
        this.x = originX;
        this.y = originY;
        // Here destX/destY come straight from the caller, with no target lookup.
        this.destX = rangeA;
        this.destY = rangeB;
        this.direction = direction;
        this.owner = owner;
        this.status = 1;
        applyState();
    }

}
