/*
 * A game actor configured entirely through overloaded constructors. Each constructor fills the
 * same fifteen-entry sequence, resets the tick, copies position and identity fields, marks the
 * actor active and finally calls applyActionState. The variants differ in what extra state they
 * record: a level with a start time, explicit half extents, or bounds taken from a linked actor
 * found by class and index. The palettes table is built once when the class loads, right after the
 * class number is registered.
 */
package game10;

public final class BoardWidget extends Actor2 {
    private byte flags = 0;

    private ObjectList particles = new ObjectList();
    private ObjectList debris = new ObjectList();

    private int counter = 0;
    private int stepCount = 0;
    private int extraCount;
    private Actor linked;
    private boolean enabled = true;
    private int[] frameCodes;
    private int[][] patterns;
    private long startTime;
    private int level;
    private int[] colors;
    private int burstCount = 0;
    private int[] sequence;
    private int beamIndex;

    // ARGB colour triples, one row per variant
    private static int[][] palettes;

    private int[] offsets;
    private int patternIndex;
    private int targetX;
    private int targetY;

    static {
        Static.regClass(87);
        cinitclone();
    }

    public static void cinitclone() {
        palettes = new int[][]{{-466912, -479160, -1}, {-9732096, -4133256, -1}, {-14369793, -4790017, -1}};
    }

    public BoardWidget(short kind, byte flags, int worldX, int worldY, int delay, byte subtype, Actor target) {
        // Lists the values 0 to 4, each repeated three times in a row, and is reset by every
        // constructor before any other field.
        this.sequence = new int[]{0, 0, 0, 1, 1, 1, 2, 2, 2, 3, 3, 3, 4, 4, 4};
        this.patternIndex = 0;
        super.tick = 0;
        this.kind = kind;
        this.flags = flags;
        this.worldX = worldX;
        this.worldY = worldY;
        this.subtype = subtype;
        // The delay argument is stored as level, and startTime captures GameState3.now at
        // construction.
        this.level = delay;
        this.startTime = GameState3.now;
        this.target = target;
        this.active = 1;
        this.applyActionState();
    }

    public BoardWidget(short kind, byte flags, int worldX, int worldY, byte subtype, Actor target) {
        this.sequence = new int[]{0, 0, 0, 1, 1, 1, 2, 2, 2, 3, 3, 3, 4, 4, 4};
        this.patternIndex = 0;
        super.tick = 0;
        this.kind = kind;
        this.flags = flags;
        this.worldX = worldX;
        this.worldY = worldY;
        this.subtype = subtype;
        this.target = target;
        this.active = 1;
        this.applyActionState();
    }

    public BoardWidget(short kind, byte flags, int worldX, int worldY, byte subtype) {
        this.sequence = new int[]{0, 0, 0, 1, 1, 1, 2, 2, 2, 3, 3, 3, 4, 4, 4};
        this.patternIndex = 0;
        super.tick = 0;
        // This overload ignores its kind, flags and subtype arguments, fixing kind to 169 and
        // flags and subtype to 0, and assigns no target.
        this.kind = 169;
        this.flags = 0;
        this.worldX = worldX;
        this.worldY = worldY;
        this.subtype = 0;
        this.active = 1;
        this.applyActionState();
    }

    public BoardWidget(short kind, byte flags, int worldX, int worldY, int halfW, int halfH, byte subtype, Actor target) {
        this.sequence = new int[]{0, 0, 0, 1, 1, 1, 2, 2, 2, 3, 3, 3, 4, 4, 4};
        this.patternIndex = 0;
        super.tick = 0;
        this.kind = kind;
        this.flags = flags;
        this.worldX = worldX;
        this.worldY = worldY;
        // Half extents are taken as given here rather than derived from another actor.
        this.halfW = halfW;
        this.halfH = halfH;
        this.subtype = subtype;
        this.target = target;
        this.active = 1;
        this.applyActionState();
    }

    public BoardWidget(short kind, byte flags, int worldX, int worldY, short linkClass, byte linkIndex, byte subtype, Actor target, int phaseTime) {
        this.sequence = new int[]{0, 0, 0, 1, 1, 1, 2, 2, 2, 3, 3, 3, 4, 4, 4};
        this.patternIndex = 0;
        super.tick = 0;
        this.kind = kind;
        this.flags = flags;
        this.worldX = worldX;
        this.worldY = worldY;
        this.subtype = subtype;
        this.target = target;
        // If no actor matches the class and index, finish() runs and the constructor returns
        // early, so active is never set and applyActionState is skipped.
        this.linked = Actor.find((int) linkClass, linkIndex);
        if (this.linked == null) {
            this.finish();
            return;
        }
        this.level = phaseTime;
        this.startTime = GameState3.now;
        // Half extents are copied from the linked actor's bounds before updateBounds runs, so the
        // bounds reflect that actor's size.
        this.halfW = this.linked.boundW;
        this.halfH = this.linked.boundH;
        this.updateBounds();
        this.active = 1;
        this.applyActionState();
    }
}
