/*
 * A game actor subclass of Actor2. Each of its constructors fills the same fifteen-slot tier
 * table, resets elapsed and status, stores the identity, origin and owner fields, sets lifeState
 * to 1 and ends by calling initialize(). Some constructors also start a timer from GameClock.now,
 * set a position directly, or copy the position from another actor found by id. A static int
 * table, palette2, is built once when the class loads.
 */
package game5;

public final class Boss extends Actor2 {
    private byte variant = 0;
    private ObjectList primaryObjects = new ObjectList();
    private ObjectList secondaryObjects = new ObjectList();
    private int tickCount = 0;
    private int frameIndex = 0;
    private int stateValue;
    private Actor source;
    private boolean enabled = true;
    private int[] offsets;
    private int[][] frameTable;
    /**
     * Set from GameClock.now only by the constructors that also take a duration; in the others it
     * keeps its default of 0.
     */
    private long startTime;
    private int duration;
    private int[] pattern;
    private int hitCount = 0;
    private int[] tierTable;
    private int speed;
    private static int[][] palette2;
    private int[] palette;
    private int elapsed;
    private int anchorX;
    private int anchorY;

    static {
        // Registration runs before cinitclone, so palette2 is filled only after Static.regClass
        // returns.
        Static.regClass(87);
        cinitclone();
    }

    public static void cinitclone() {
        palette2 = new int[][]{{-466912, -479160, -1}, {-9732096, -4133256, -1}, {-14369793, -4790017, -1}};
    }

    public Boss(short kind, byte variant, int originX, int originY, int duration, byte side, Actor owner) {
        // tier of each of the 15 slots: three slots per tier
        int[] is = new int[15];
        is[3] = 1;
        is[4] = 1;
        is[5] = 1;
        is[6] = 2;
        is[7] = 2;
        is[8] = 2;
        is[9] = 3;
        is[10] = 3;
        is[11] = 3;
        is[12] = 4;
        is[13] = 4;
        is[14] = 4;
        tierTable = is;
        elapsed = 0;
        super.status = 0;
        this.kind = kind;
        this.variant = variant;
        this.originX = originX;
        this.originY = originY;
        this.side = side;
        this.duration = duration;
        // Stamping the start time with the duration lets elapsed time be measured against
        // GameClock.now later.
        startTime = GameClock.now;
        this.owner = owner;
        lifeState = 1;
        initialize();
    }

    public Boss(short kind, byte variant, int originX, int originY, byte side, Actor owner) {
        int[] is = new int[15];
        is[3] = 1;
        is[4] = 1;
        is[5] = 1;
        is[6] = 2;
        is[7] = 2;
        is[8] = 2;
        is[9] = 3;
        is[10] = 3;
        is[11] = 3;
        is[12] = 4;
        is[13] = 4;
        is[14] = 4;
        tierTable = is;
        elapsed = 0;
        super.status = 0;
        this.kind = kind;
        this.variant = variant;
        this.originX = originX;
        this.originY = originY;
        this.side = side;
        this.owner = owner;
        lifeState = 1;
        initialize();
    }

    /**
     * Only the origin comes from the arguments here; kind is fixed at 169 and variant and side at
     * 0. Owner, position and timer fields are left at their defaults.
     */
    public Boss(short kindId, byte variantId, int originX, int originY, byte sideId) {
        int[] is = new int[15];
        is[3] = 1;
        is[4] = 1;
        is[5] = 1;
        is[6] = 2;
        is[7] = 2;
        is[8] = 2;
        is[9] = 3;
        is[10] = 3;
        is[11] = 3;
        is[12] = 4;
        is[13] = 4;
        is[14] = 4;
        tierTable = is;
        elapsed = 0;
        super.status = 0;
        kind = 169;
        variant = 0;
        this.originX = originX;
        this.originY = originY;
        side = 0;
        lifeState = 1;
        initialize();
    }

    public Boss(short kind, byte variant, int originX, int originY, int posX, int posY, byte side, Actor owner) {
        int[] is = new int[15];
        is[3] = 1;
        is[4] = 1;
        is[5] = 1;
        is[6] = 2;
        is[7] = 2;
        is[8] = 2;
        is[9] = 3;
        is[10] = 3;
        is[11] = 3;
        is[12] = 4;
        is[13] = 4;
        is[14] = 4;
        tierTable = is;
        elapsed = 0;
        super.status = 0;
        this.kind = kind;
        this.variant = variant;
        this.originX = originX;
        this.originY = originY;
        // The position is set apart from the origin, while the other constructors leave posX and
        // posY untouched.
        this.posX = posX;
        this.posY = posY;
        this.side = side;
        this.owner = owner;
        lifeState = 1;
        initialize();
    }

    public Boss(short kind, byte variant, int originX, int originY, short sourceId, byte sourceSide, byte side, Actor owner, int duration) {
        int[] is = new int[15];
        is[3] = 1;
        is[4] = 1;
        is[5] = 1;
        is[6] = 2;
        is[7] = 2;
        is[8] = 2;
        is[9] = 3;
        is[10] = 3;
        is[11] = 3;
        is[12] = 4;
        is[13] = 4;
        is[14] = 4;
        tierTable = is;
        elapsed = 0;
        super.status = 0;
        this.kind = kind;
        this.variant = variant;
        this.originX = originX;
        this.originY = originY;
        this.side = side;
        this.owner = owner;
        // The source actor is looked up by id and side, and its position then becomes this actor's
        // starting point.
        source = Actor.find((int) sourceId, sourceSide);
        if (source == null) {
            // With no source there is no position to copy, so the object is destroyed and returned
            // from early. lifeState and initialize() are then skipped for it.
            destroy();
            return;
        }
        this.duration = duration;
        startTime = GameClock.now;
        this.posX = source.posX;
        posY = source.posY;
        // Bounds are recomputed after the position is copied, so they match the source's location
        // before initialize() runs.
        updateBounds();
        lifeState = 1;
        initialize();
    }
}
