/*
 * BurstEffect is an Actor whose five constructors share one setup pattern: build a 15-step group
 * sequence, reset angle and the inherited timer, copy position, id, mode, variant and owner into
 * fields, set state to 1, then call configureState. The timed and targeted constructors also stamp
 * startTime from GameState.currentTime and store a duration. The targeted constructor first
 * resolves an Enemy and stops early if none exists. A static block registers class number 87 and
 * fills a cache shared by all instances.
 */
package game11;

public final class BurstEffect extends Actor {
   private byte mode = 0;
   private ObjectList particles = new ObjectList();
   private ObjectList pending = new ObjectList();
   private int attackTimer = 0;
   private int counter = 0;
   private int extraCount;
   private Enemy target;
   private boolean active = true;
   private int[] animationFrames;
   private int[][] frameGroups;
   private long startTime;
   private int duration;
   private int[] heights;
   private int burstCount = 0;
   private int[] sequence;
   private int cursor;
   private static int[][] cache;
   private int[] colors;
   private int angle;
   private int count;
   private int duration2;

   static {
      Static.regClass(87);
      // cinitclone is public, so calling it again swaps in a fresh cache array that every instance
      // then sees.
      cinitclone();
   }

   public static void cinitclone() {
      // Three rows of three ints.
      cache = new int[][]{{-466912, -479160, -1}, {-9732096, -4133256, -1}, {-14369793, -4790017, -1}};
   }

   /**
    * Timed form: the only untargeted constructor that records duration and startTime.
    */
   public BurstEffect(short id, byte mode, int x, int y, int duration, byte variant, Enemy owner) {
      // 15 steps, three per group: 0,0,0,1,1,1,...,4,4,4
      int[] steps = new int[15];
      // Indices 0 to 2 are never assigned and keep Java's default of 0, which forms the first
      // group.
      steps[3] = 1;
      steps[4] = 1;
      steps[5] = 1;
      steps[6] = 2;
      steps[7] = 2;
      steps[8] = 2;
      steps[9] = 3;
      steps[10] = 3;
      steps[11] = 3;
      steps[12] = 4;
      steps[13] = 4;
      steps[14] = 4;
      this.sequence = steps;
      this.angle = 0;
      // The inherited timer is cleared before any other state is copied in.
      super.timer = 0;
      this.id = id;
      this.mode = mode;
      this.x = x;
      this.y = y;
      this.variant = variant;
      this.duration = duration;
      this.startTime = GameState.currentTime;
      this.owner = owner;
      this.state = 1;
      // configureState is called last, after position, ids, owner and state are all assigned.
      this.configureState();
   }

   /**
    * Untimed form: duration and startTime keep their defaults of 0.
    */
   public BurstEffect(short id, byte mode, int x, int y, byte variant, Enemy owner) {
      int[] steps = new int[15];
      steps[3] = 1;
      steps[4] = 1;
      steps[5] = 1;
      steps[6] = 2;
      steps[7] = 2;
      steps[8] = 2;
      steps[9] = 3;
      steps[10] = 3;
      steps[11] = 3;
      steps[12] = 4;
      steps[13] = 4;
      steps[14] = 4;
      this.sequence = steps;
      this.angle = 0;
      super.timer = 0;
      this.id = id;
      this.mode = mode;
      this.x = x;
      this.y = y;
      this.variant = variant;
      this.owner = owner;
      this.state = 1;
      this.configureState();
   }

   public BurstEffect(short spriteId, byte effectMode, int x, int y, byte effectVariant) {
      int[] steps = new int[15];
      steps[3] = 1;
      steps[4] = 1;
      steps[5] = 1;
      steps[6] = 2;
      steps[7] = 2;
      steps[8] = 2;
      steps[9] = 3;
      steps[10] = 3;
      steps[11] = 3;
      steps[12] = 4;
      steps[13] = 4;
      steps[14] = 4;
      this.sequence = steps;
      this.angle = 0;
      super.timer = 0;
      // Fixed values are used here: id 169, mode 0 and variant 0. Only x and y come from the
      // arguments.
      this.id = 169;
      this.mode = 0;
      this.x = x;
      this.y = y;
      this.variant = 0;
      this.state = 1;
      this.configureState();
   }

   public BurstEffect(short id, byte mode, int x, int y, int targetX, int targetY, byte variant, Enemy owner) {
      int[] steps = new int[15];
      steps[3] = 1;
      steps[4] = 1;
      steps[5] = 1;
      steps[6] = 2;
      steps[7] = 2;
      steps[8] = 2;
      steps[9] = 3;
      steps[10] = 3;
      steps[11] = 3;
      steps[12] = 4;
      steps[13] = 4;
      steps[14] = 4;
      this.sequence = steps;
      this.angle = 0;
      super.timer = 0;
      this.id = id;
      this.mode = mode;
      this.x = x;
      this.y = y;
      // An explicit aim point is stored directly, with no Enemy lookup.
      this.targetX = targetX;
      this.targetY = targetY;
      this.variant = variant;
      this.owner = owner;
      this.state = 1;
      this.configureState();
   }

   public BurstEffect(short id, byte mode, int x, int y, short targetId, byte targetGroup, byte variant, Enemy owner, int duration) {
      int[] steps = new int[15];
      steps[3] = 1;
      steps[4] = 1;
      steps[5] = 1;
      steps[6] = 2;
      steps[7] = 2;
      steps[8] = 2;
      steps[9] = 3;
      steps[10] = 3;
      steps[11] = 3;
      steps[12] = 4;
      steps[13] = 4;
      steps[14] = 4;
      this.sequence = steps;
      this.angle = 0;
      super.timer = 0;
      this.id = id;
      this.mode = mode;
      this.x = x;
      this.y = y;
      this.variant = variant;
      this.owner = owner;
      // The short id is widened to int for the lookup.
      this.target = Enemy.find((int) targetId, targetGroup);
      if (this.target == null) {
         // With no enemy found, the effect is marked finished and returns before state is set to 1
         // or configureState runs, so it is never configured.
         this.markFinished();
         return;
      }
      this.duration = duration;
      this.startTime = GameState.currentTime;
      // The aim point is taken from the enemy's center before aimAtTarget runs, so aiming uses the
      // current position.
      this.targetX = this.target.centerX;
      this.targetY = this.target.centerY;
      this.aimAtTarget();
      this.state = 1;
      this.configureState();
   }
}
