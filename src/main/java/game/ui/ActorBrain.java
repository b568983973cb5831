/*
 * A game actor built on Actor2 whose constructors fill the inherited type, position, facing and
 * owner fields, set status to 1 and then call setupAction. A static block registers the class with
 * Static and fills the palettes table that all instances share. The constructor that takes a
 * target id looks up an Enemy first and calls finish instead of setting up when none is found.
 */
package game.ui;

public final class ActorBrain extends Actor2 {
  private byte subType = 0;
  private ObjectList particles = new ObjectList();
  private ObjectList trail = new ObjectList();
  private int tick = 0;
  private int stepCount = 0;
  private int spawnCount;
  private Enemy target;
  private boolean active = true;
  private int[] pattern;
  private int[][] grid;
  private long startTime;
  private int level;
  private int[] config;
  private int burstCount = 0;
  // animation frame for each of the 15 steps
  private int[] frames = {0, 0, 0, 1, 1, 1, 2, 2, 2, 3, 3, 3, 4, 4, 4};
  private int cooldown;
  private static int[][] palettes;
  private int[] offsets;
  private int animIndex = 0;
  private int xOffset;
  private int yOffset;

  static {
    Static.regClass(87);
    cinitclone();
  }

  public static void cinitclone() {
    // Reassigns the shared static table, so a later call replaces the palettes for every instance.
    palettes = new int[][]{{-466912, -479160, -1}, {-9732096, -4133256, -1}, {-14369793, -4790017, -1}};
  }

  public ActorBrain(short objectType, byte subType, int posX, int posY, int level, byte facing, Enemy owner) {
    super.phase = 0;
    this.objectType = objectType;
    this.subType = subType;
    this.posX = posX;
    this.posY = posY;
    this.facing = facing;
    this.level = level;
    // Only the constructors that take a level record startTime; the others leave it at 0.
    this.startTime = GameState.currentTime;
    this.owner = owner;
    this.status = 1;
    // Every constructor sets status to 1 before this call.
    setupAction();
  }

  public ActorBrain(short objectType, byte subType, int posX, int posY, byte facing, Enemy owner) {
    super.phase = 0;
    this.objectType = objectType;
    this.subType = subType;
    this.posX = posX;
    this.posY = posY;
    this.facing = facing;
    this.owner = owner;
    this.status = 1;
    setupAction();
  }

  /**
   * All three parameters objType, typeArg and facingArg are ignored: this always builds type 169
   * with subtype 0 and facing 0, and sets no owner.
   */
  public ActorBrain(short objType, byte typeArg, int posX, int posY, byte facingArg) {
    super.phase = 0;
    this.objectType = 169;
    this.subType = 0;
    this.posX = posX;
    this.posY = posY;
    this.facing = 0;
    this.status = 1;
    setupAction();
  }

  public ActorBrain(short objectType, byte subType, int posX, int posY, int destX, int destY, byte facing, Enemy owner) {
    super.phase = 0;
    this.objectType = objectType;
    this.subType = subType;
    this.posX = posX;
    this.posY = posY;
    this.destX = destX;
    this.destY = destY;
    this.facing = facing;
    this.owner = owner;
    this.status = 1;
    setupAction();
  }

  public ActorBrain(short objectType, byte subType, int posX, int posY, short targetId, byte targetKind, byte facing, Enemy owner, int level) {
    super.phase = 0;
    this.objectType = objectType;
    this.subType = subType;
    this.posX = posX;
    this.posY = posY;
    this.facing = facing;
    this.owner = owner;
    this.target = Enemy.find((int) targetId, targetKind);
    if (this.target == null) {
      // Returning here skips level, startTime, destination, status and setupAction, so a missing
      // target leaves the actor only partly set up.
      finish();
      return;
    }
    this.level = level;
    this.startTime = GameState.currentTime;
    // The destination is the target's anchor as it is now; later moves of the target are not
    // tracked here.
    this.destX = this.target.anchorX;
    this.destY = this.target.anchorY;
    updateBounds();
    this.status = 1;
    setupAction();
  }
}
