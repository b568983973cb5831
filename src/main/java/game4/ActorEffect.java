/*
 * Builds a short-lived visual effect actor. Each constructor records an animation id, a skill
 * code, a position, a render layer and usually a parent channel, sets status to 1 and then calls
 * initialize(). The one-argument-heavy constructor also looks up a target actor and aims the
 * effect at that actor's centre. All instances share one static colour table, built when the class
 * loads.
 */
package game4;

public final class ActorEffect extends Actor2
{
    private byte targetSkillCode = 0;
    private ObjectList actors = new ObjectList();
    private ObjectList extras = new ObjectList();
    private int timer = 0;
    private int phase = 0;
    private int alphaCounter;
    private Actor target;
    private boolean alive = true;
    private int[] primaryValues;
    private int[][] valueTable;
    private long startTime;
    private int stateValue;
    private int[] secondaryValues;
    private int stepIndex = 0;
    private int[] frameSequence;
    private int lifetime;
    /**
     * Three rows of three ints each, shared by every instance and replaced as a whole whenever
     * cinitclone runs.
     */
    private static int[][] colorGradients;
    private int[] extraValues;
    private int delay;
    private int particleIndex;
    private int particleCount;

    static
    {
        // The class registers itself before the shared colour table is built.
        Static.regClass(87);
        cinitclone();
    }

    public static void cinitclone()
    {
        colorGradients = new int[][]
                {
                        { -466912, -479160, -1},
                        { -9732096, -4133256, -1},
                        { -14369793, -4790017, -1},
                };
    }

    /**
     * Indexing frameSequence by step gives the frame shown at that step, so each frame is held for
     * three steps, for example step 7 gives frame 2.
     */
    public ActorEffect(short animation, byte skillCode, int posX, int posY, int value, byte layer, Actor parent)
    {
        // frame index for each of the 15 animation steps
        frameSequence = new int[]{0, 0, 0, 1, 1, 1, 2, 2, 2, 3, 3, 3, 4, 4, 4};
        delay = 0;
        frame = 0;
        this.animationId = animation;
        this.targetSkillCode = skillCode;
        this.posX = posX;
        this.posY = posY;
        this.renderLayer = layer;
        this.stateValue = value;
        // Only this constructor and the targeted one store startTime and stateValue, so effects
        // from the other constructors keep the field defaults.
        this.startTime = GameState.currentTime;
        this.channel = parent;
        this.status = 1;
        initialize();
    }

    public ActorEffect(short animation, byte skill, int X, int Y, byte layer, Actor parent)
    {
        frameSequence = new int[]{0, 0, 0, 1, 1, 1, 2, 2, 2, 3, 3, 3, 4, 4, 4};
        delay = 0;
        frame = 0;
        this.animationId = animation;
        this.targetSkillCode = skill;
        this.posX = X;
        this.posY = Y;
        this.renderLayer = layer;
        this.channel = parent;
        this.status = 1;
        initialize();
    }

    // Short form: always animation 169 with skill 0 on layer 0
    public ActorEffect(short animation, byte skill, int X, int Y, byte layer)
    {
        frameSequence = new int[]{0, 0, 0, 1, 1, 1, 2, 2, 2, 3, 3, 3, 4, 4, 4};
        delay = 0;
        frame = 0;
        // The animation, skill and layer arguments are ignored here, and channel is not assigned.
        this.animationId = 169;
        this.targetSkillCode = 0;
        this.posX = X;
        this.posY = Y;
        this.renderLayer = 0;
        this.status = 1;
        initialize();
    }

    public ActorEffect(short animation, byte skill, int X, int Y, int destX, int destY, byte layer, Actor parent)
    {
        frameSequence = new int[]{0, 0, 0, 1, 1, 1, 2, 2, 2, 3, 3, 3, 4, 4, 4};
        delay = 0;
        frame = 0;
        this.animationId = animation;
        this.targetSkillCode = skill;
        this.posX = X;
        this.posY = Y;
        // Only this constructor takes its destination from arguments. The targeted constructor
        // derives its destination from an actor instead.
        this.destX = destX;
        this.destY = destY;
        this.renderLayer = layer;
        this.channel = parent;
        this.status = 1;
        initialize();
    }

    public ActorEffect(short animation, byte skill, int X, int Y, short targetId, byte targetLevel, byte layer, Actor parent, int value)
    {
        frameSequence = new int[]{0, 0, 0, 1, 1, 1, 2, 2, 2, 3, 3, 3, 4, 4, 4};
        delay = 0;
        frame = 0;
        this.animationId = animation;
        this.targetSkillCode = skill;
        this.posX = X;
        this.posY = Y;
        this.renderLayer = layer;
        this.channel = parent;

        // Resolve the target actor; without one the effect ends at once
        this.target = Actor.findActor((int) targetId, targetLevel);
        // On this early return, stateValue, startTime, the destination, status and initialize()
        // are all skipped.
        if (this.target == null)
        {
            finish();
            return;
        }

        this.stateValue = value;
        this.startTime = GameState.currentTime;
        // The target's centre is copied once here, so later movement of the target does not change
        // this destination.
        this.destX = this.target.centerX;
        this.destY = this.target.centerY;
        setScreenPos();
        this.status = 1;
        initialize();
    }
}
