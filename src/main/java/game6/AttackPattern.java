package game6;

public final class AttackPattern extends Actor2
{
    private byte mode;
    private ObjectList particles;
    private ObjectList extras;
    private int frameOffset;
    private int attackTimer;
    private int extraTime;
    private Actor target;
    private boolean enabled;
    private int frames[];
    private int cellGrid[][];
    private long startTime;
    private int startLevel;
    private int colCounts[];
    private int burstCount;
    /**
     * Maps an index from 0 to 14 to that index divided by three, so each value covers three
     * consecutive indices; for example index 7 gives 2 and index 14 gives 4.
     */
    private int levelSpeed[] = {
        0, 0, 0, 1, 1, 1, 2, 2, 2, 3, 3, 3, 
        4, 4, 4
    };
    private int burstTimer;
    /**
     * Shared by every instance and filled by cinitclone as three rows of three color values.
     */
    private static int colorPalette[][];
    private int colors[];
    private int bulletTarget;
    private int startDelay;
    private int startSpeed;

    /**
     * Runs once when the class loads: passes 87 to Static.regClass, then builds the shared
     * palette.
     */
    static 
    {
        Static.regClass(87);
        cinitclone();
    }

    /**
     * Each call replaces colorPalette with a newly built array, so code still holding the previous
     * array keeps the old values.
     */
    public static void cinitclone()
    {
        colorPalette = (new int [][] {
            {
                -466912, -479160, -1
            }, {
                -9732096, -4133256, -1
            }, {
                -14369793, -4790017, -1
            }
        });
    }

    /**
     * Stores the spawn level and GameState3.currentTime as start values. configureState runs last,
     * so it sees every field set above, with state already 1.
     */
    public AttackPattern(short sprite, byte mode, int x, int y, int level, byte direction, Actor owner)
    {
        particles = new ObjectList();
        extras = new ObjectList();
        this.mode = 0;
        frameOffset = 0;
        attackTimer = 0;
        enabled = true;
        burstCount = 0;
        bulletTarget = 0;
        super.frame = 0;
        this.sprite = sprite;
        this.mode = mode;
        this.x = x;
        this.y = y;
        this.direction = direction;
        startLevel = level;
        startTime = GameState3.currentTime;
        this.owner = owner;
        state = 1;
        configureState();
    }

    /**
     * Does the same setup as the level constructor, but startLevel and startTime keep their
     * default of zero.
     */
    public AttackPattern(short sprite, byte mode, int x, int y, byte direction, Actor owner)
    {
        particles = new ObjectList();
        extras = new ObjectList();
        this.mode = 0;
        frameOffset = 0;
        attackTimer = 0;
        enabled = true;
        burstCount = 0;
        bulletTarget = 0;
        super.frame = 0;
        this.sprite = sprite;
        this.mode = mode;
        this.x = x;
        this.y = y;
        this.direction = direction;
        this.owner = owner;
        state = 1;
        configureState();
    }

    /**
     * Uses sprite 169, mode 0 and direction 0 whatever arguments are passed, and sets no owner.
     */
    public AttackPattern(short sprite, byte mode, int x, int y, byte direction)
    {
        particles = new ObjectList();
        extras = new ObjectList();
        this.mode = 0;
        frameOffset = 0;
        attackTimer = 0;
        enabled = true;
        burstCount = 0;
        bulletTarget = 0;
        super.frame = 0;
        this.sprite = 169;
        this.mode = 0;
        this.x = x;
        this.y = y;
        this.direction = 0;
        state = 1;
        configureState();
    }

    /**
     * Stores an explicit aim point in targetX and targetY before configureState runs; startLevel
     * and startTime stay zero.
     */
    public AttackPattern(short sprite, byte mode, int x, int y, 
            int targetX, int targetY, byte direction, Actor owner)
    {
        particles = new ObjectList();
        extras = new ObjectList();
        this.mode = 0;
        frameOffset = 0;
        attackTimer = 0;
        enabled = true;
        burstCount = 0;
        bulletTarget = 0;
        super.frame = 0;
        this.sprite = sprite;
        this.mode = mode;
        this.x = x;
        this.y = y;
        this.targetX = targetX;
        this.targetY = targetY;
        this.direction = direction;
        this.owner = owner;
        state = 1;
        configureState();
    }

    public AttackPattern(short sprite, byte mode, int x, int y, short targetId, 
            byte targetKind, byte direction, Actor owner, int level)
    {
        particles = new ObjectList();
        extras = new ObjectList();
        this.mode = 0;
        frameOffset = 0;
        attackTimer = 0;
        enabled = true;
        burstCount = 0;
        bulletTarget = 0;
        super.frame = 0;
        this.sprite = sprite;
        this.mode = mode;
        this.x = x;
        this.y = y;
        this.direction = direction;
        this.owner = owner;
        // Resolves the target by id and kind. When none is found, finish() is called and the
        // constructor returns before state is set to 1 or configureState runs.
        target = Actor.find((int)targetId, targetKind);
        if(target == null)
        {
            finish();
            return;
        }
        startLevel = level;
        startTime = GameState3.currentTime;
        // Copies the aim point from the target's centre before updateHeading and configureState
        // are called, so both run with it already set.
        this.targetX = target.centerX;
        this.targetY = target.centerY;
        updateHeading();
        state = 1;
        configureState();
    }

}
