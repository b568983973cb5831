package game8;

public final class BlockTransition
extends Actor {
    private byte state = 0;
    private ObjectList particles = new ObjectList();
    private ObjectList sparks = new ObjectList();
    private int delay = 0;
    private int attackTimer = 0;
    private int extent;
    private Unit target;
    private boolean enabled = true;
    private int[] offsets;
    private int[][] trails;
    private long startTime;
    private int centerSize;
    private int[] colors;
    private int colorOffset = 0;
    /**
     * Maps an index to a step that rises by one every three entries, from 0 up to 4.
     */
    private int[] thresholds = {0, 0, 0, 1, 1, 1, 2, 2, 2, 3, 3, 3, 4, 4, 4};
    private int throbFrame;
    private static int[][] palette;
    private int[] shades;
    private int colorIndex = 0;
    private int baseAngle;
    private int anchorY;

    static {
        Static.regClass(87);
        BlockTransition.cinitclone();
    }

    public static void cinitclone() {
        // Rows of three ARGB colours; each row ends in opaque white.
        palette = new int[][]{{-466912, -479160, -1}, {-9732096, -4133256, -1}, {-14369793, -4790017, -1}};
    }

    public BlockTransition(short type, byte state, int x, int y, int height, byte magnitude, Unit unit) {
        super.phase = 0;
        super.typeId = type;
        this.state = state;
        super.x = x;
        super.y = y;
        super.exponent = magnitude;
        this.centerSize = height;
        // startTime is only recorded by constructors that take a height; the others leave it at 0.
        this.startTime = GameState.clock;
        this.owner = unit;
        // isAlive is set before applyState so the state setup sees a live actor.
        super.isAlive = 1;
        this.applyState();
    }

    public BlockTransition(short type, byte state, int x, int y, byte magnitude, Unit unit) {
        super.phase = 0;
        super.typeId = type;
        this.state = state;
        super.x = x;
        super.y = y;
        super.exponent = magnitude;
        this.owner = unit;
        super.isAlive = 1;
        this.applyState();
    }

    public BlockTransition(short type, byte state, int x, int y, byte magnitude) {
        super.phase = 0;
        // This overload ignores its type, state and magnitude arguments: it always builds type 169
        // in state 0 with exponent 0, and sets no owner.
        super.typeId = 169;
        this.state = 0;
        super.x = x;
        super.y = y;
        super.exponent = 0;
        super.isAlive = 1;
        this.applyState();
    }

    public BlockTransition(short type, byte state, int x, int y, int buddyIndex, int buddyKind, byte size, Unit unit) {
        super.phase = 0;
        super.typeId = type;
        this.state = state;
        super.x = x;
        super.y = y;
        super.spriteIndex = buddyIndex;
        super.spriteVariant = buddyKind;
        super.exponent = size;
        this.owner = unit;
        super.isAlive = 1;
        this.applyState();
    }

    public BlockTransition(short type, byte state, int x, int y, short size, byte wordness, byte magnitude, Unit unit, int height) {
        super.phase = 0;
        super.typeId = type;
        this.state = state;
        super.x = x;
        super.y = y;
        super.exponent = magnitude;
        this.owner = unit;
        this.target = Unit.find((int) size, wordness);
        // If the referenced unit no longer exists the transition ends at once and skips
        // applyState, so isAlive is never set to 1 here.
        if (this.target == null) {
            this.finish();
            return;
        }
        this.centerSize = height;
        this.startTime = GameState.clock;
        // The sprite is copied from the target before initSprite so the effect draws with the
        // target's appearance.
        super.spriteIndex = this.target.spriteIndex;
        super.spriteVariant = this.target.spriteVariant;
        this.initSprite();
        super.isAlive = 1;
        this.applyState();
    }

}
