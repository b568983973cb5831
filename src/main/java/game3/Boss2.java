/*
 * An actor type whose constructors set position, mode, kind and owning actor, then set state to 1
 * and call configureState. A static initializer registers the class with Static.regClass and fills
 * a shared colour table. One constructor ties the object to an existing Actor2 looked up by type
 * code and index, taking its size and a timed duration.
 */
package game3;

public final class Boss2 extends Actor3 {

   private byte mode = 0;
   private ObjectList particles = new ObjectList();
   private ObjectList extras = new ObjectList();
   private int timer = 0;
   private int delay = 0;
   private int frame;
   private Actor2 target;
   private boolean active = true;
   private int[] frameSequence;
   private int[][] coords;
   private long startTime;
   private int duration;
   private int[] palette;
   private int burstCount = 0;
   /**
    * Entry i holds i / 3 for i in 0..14, so index 7 gives 2.
    */
   private int[] sequence = {0, 0, 0, 1, 1, 1, 2, 2, 2, 3, 3, 3, 4, 4, 4};
   private int count;
   // ARGB colour triples
   private static int[][] table;
   private int[] offsets;
   private int index = 0;
   private int count2;
   private int tick;

   static {
      Static.regClass(87);
      // Runs at class load so table is filled before any instance exists; cinitclone is public, so
      // a later call rebuilds it.
      cinitclone();
   }

   public static void cinitclone() {
      table = new int[][]{{-466912, -479160, -1}, {-9732096, -4133256, -1}, {-14369793, -4790017, -1}};
   }

   public Boss2(short x, byte mode, int y, int z, int duration, byte kind, Actor2 actor) {
      super.phase = 0;
      this.x = x;
      this.mode = mode;
      this.y = y;
      this.z = z;
      this.kind = kind;
      this.duration = duration;
      // Only the duration constructors record startTime; the others leave duration and startTime
      // at 0.
      this.startTime = Game.clock;
      this.actor = actor;
      this.state = 1;
      configureState();
   }

   public Boss2(short x, byte mode, int y, int z, byte kind, Actor2 actor) {
      super.phase = 0;
      this.x = x;
      this.mode = mode;
      this.y = y;
      this.z = z;
      this.kind = kind;
      this.actor = actor;
      this.state = 1;
      configureState();
   }

   /**
    * seed, low and h are unused; x is fixed at 169, mode and kind at 0, and actor is never set.
    */
   public Boss2(short seed, byte low, int y, int z, byte h) {
      super.phase = 0;
      this.x = 169;
      this.mode = 0;
      this.y = y;
      this.z = z;
      this.kind = 0;
      this.state = 1;
      configureState();
   }

   public Boss2(short x, byte mode, int y, int z, int width, int height, byte kind, Actor2 actor) {
      super.phase = 0;
      this.x = x;
      this.mode = mode;
      this.y = y;
      this.z = z;
      this.width = width;
      this.height = height;
      this.kind = kind;
      this.actor = actor;
      this.state = 1;
      configureState();
   }

   public Boss2(short x, byte mode, int y, int z, short typeCode, byte typeIdx, byte kind, Actor2 actor, int duration) {
      super.phase = 0;
      this.x = x;
      this.mode = mode;
      this.y = y;
      this.z = z;
      this.kind = kind;
      this.actor = actor;
      this.target = Actor2.find(typeCode, typeIdx);
      // With no matching target the object is marked done and returns before state becomes 1 and
      // before configureState runs.
      if (target == null) {
         markDone();
         return;
      }
      this.duration = duration;
      this.startTime = Game.clock;
      // The target's size is copied before updateBounds so the bounds match the target.
      this.width = target.width;
      this.height = target.height;
      updateBounds();
      this.state = 1;
      configureState();
   }
}
