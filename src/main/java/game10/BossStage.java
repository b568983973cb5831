package game10;

public final class BossStage
        extends Actor3 {

    {
        // Built and discarded; no field keeps this table.
        int[][][] poseOffsets = {
                {{4, -26, -23}, {1, -10, 20}},
                {{3, -15, -43}, {1, 5, -26}, {3, -28, -4}, {4, -28, 10}},
                {{0, -27, -90}, {3, -27, -76}, {4, -22, -58}, {2, -10, -30}, {1, 0, -14}},
                {{3, -44, -70}, {0, -44, -45}, {4, -36, -21}, {3, -24, 0}}
        };
    }

    private int attackFrames[][] = {
            {3, -15, -35}, {4, -25, -32}, {5, -25, -27}, {0, -30, -20}, {1, -30, -20}, {2, -30, -20}
    };
    private int skillLevel;
    private int spawnIndex = 0;
    private int cooldown;
    private int phaseTimer;
    private int[][] frameOffsets;
    private int[][] drawOffsets;
    private int animFrame = 0;
    private SpriteSheet[] sprites;
    private boolean active = false;
    private Actor2 target;
    private ObjectList effects = new ObjectList();
    private ObjectList hits = new ObjectList();
    private ObjectList entries = new ObjectList();

    {
        new ObjectList();
    }

    private short[] timings = {0, 50, 75, 100, 20, 110, 30};
    private int lastDelay;
    private int anchorX;
    private int anchorY;
    private int offsetX;
    private int offsetY;
    private int frameIndex;
    /**
     * Twelve directions in 30-degree steps, covering 0 to 330.
     */
    private int[] angles = {0, 30, 60, 90, 120, 150, 180, 210, 240, 270, 300, 330};
    private int frameInterval = 15;
    private int savedX;
    private int savedY;
    private int flashCount = 0;
    private int hitCount;
    private SkillHitbox hitbox;
    private SkillHitbox otherHitbox;
    private int stepTimer;
    private int stepCount;
    private int flashTimer = 0;

    public BossStage(SkillInfo info, Actor2 target, int startX, int startY, ObjectList entries) {

        this.spawnIndex = 0;
        this.tick = 0;

        // When the world screen is inactive, the constructor returns after resetting only
        // spawnIndex and tick. State, visibility and positions keep their defaults.
        if (!WorldScreen.active) {
            return;
        }

        this.startX = startX;
        this.startY = startY;
        this.entries = entries;
        this.effectId = info.effectId;

        // The first hitbox in the list sets the target point. With no entries, the target equals
        // the start point, so there is no distance to travel.
        if (this.entries != null && this.entries.size() > 0) {
            SkillHitbox primary = (SkillHitbox) this.entries.get(0);
            this.targetX = primary.x;
            this.targetY = primary.y;
        } else {
            this.targetX = startX;
            this.targetY = startY;
        }

        this.facingIndex = -1;
        this.target = target;

        this.lead = false;
        this.finished = false;
        this.skillTimer = -1;
        this.skillId = info.skillId;
        this.skillLevel = info.skillLevel;
        this.modifier = info.modifier;
        this.power = info.power;
        // In this constructor the caster and the target are the same actor.
        this.caster = target;
        this.visible = true;
        this.state = 1;
    }

    /**
     * All fields keep their initializer values; nothing is set up for play.
     */
    public BossStage() {
    }

    public BossStage(int skillId, int skillLevel, Actor2 caster, ObjectList skillEntries) {
        this.spawnIndex = 0;
        this.tick = 0;

        if (!WorldScreen.active) {
            return;
        }

        this.facingIndex = -1;
        this.target = null;

        this.skillLevel = skillLevel;
        this.lead = false;
        this.finished = false;

        // A null or empty entry list leaves the skill fields unset and state at its default.
        if (skillEntries != null && skillEntries.size() != 0) {
            this.skillEntries = skillEntries;
            this.skillTimer = -1;
            this.skillId = skillId;
            this.modifier = GameState2.StatsModifier;
            this.caster = caster;

            // Only the first entry picks the target, looked up by that entry's skillId and
            // skillLevel.
            SkillEntry entry = (SkillEntry) this.skillEntries.get(0);
            if (entry != null) {
                this.target = Actor2.find((int) entry.skillId, entry.skillLevel);
            }

            if (this.target != null && this.caster != null) {
                this.visible = false;
                // The effect is drawn only when the local player casts it and gameMode is not 3.
                // Casts by other actors stay hidden.
                if (this.caster == Game3.player && Config.gameMode != 3) {
                    this.visible = true;
                }
                this.state = 1;
                this.startX = this.caster.x;
                // The start point is the caster's vertical middle. For example, y 200 with height
                // 40 gives 160.
                this.startY = this.caster.y - this.caster.height / 2;
                this.targetX = this.target.x;
                this.targetY = this.target.y - this.target.height / 2;
                // A self-targeted cast stays at state 1 but never calls startCast or marks the
                // caster's effect ids.
                if (this.caster != this.target) {
                    startCast();
                    // This runs after startCast, so the caster receives whatever effectId holds at
                    // that point.
                    this.caster.activeEffect = this.effectId;
                    this.caster.lastEffect = this.effectId;
                }
            }
        }
    }

    /**
     * This works like the previous constructor, except the start point is passed in rather than
     * taken from the caster's centre.
     */
    public BossStage(int skillId, int skillLevel, Actor2 caster, ObjectList skillEntries, int startX, int startY) {
        this.spawnIndex = 0;
        this.tick = 0;

        if (!WorldScreen.active) {
            return;
        }

        this.facingIndex = -1;
        this.target = null;
        // skillLevel is always 0 here, whatever the caller's skill.
        this.skillLevel = 0;
        this.lead = false;
        this.finished = false;

        if (skillEntries.size() == 0) {
            return;
        }

        this.skillEntries = skillEntries;
        this.skillTimer = -1;
        this.skillId = skillId;
        this.modifier = GameState2.StatsModifier;
        this.caster = caster;

        SkillEntry entry = (SkillEntry) this.skillEntries.get(0);
        if (entry != null) {
            this.target = Actor2.find((int) entry.skillId, entry.skillLevel);
        }

        if (this.target != null && this.caster != null) {
            this.visible = false;
            if (this.caster == Game3.player && Config.gameMode != 3) {
                this.visible = true;
            }
            this.state = 1;
            this.startX = startX;
            this.startY = startY;
            this.targetX = this.target.x;
            this.targetY = this.target.y - this.target.height / 2;
            if (this.caster != this.target) {
                startCast();
                this.caster.activeEffect = this.effectId;
                this.caster.lastEffect = this.effectId;
            }
        }
    }
}
