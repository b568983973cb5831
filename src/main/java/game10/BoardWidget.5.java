/*
 * Drives one visual or combat effect per instance. Each update() call adds one to age and then
 * runs the branch chosen by the inherited state code. Branches move the effect by its velocity,
 * pin it to a target fighter, tick a private list of Particle or Bullet objects, and spawn further
 * effects through GameScreen and Flags at fixed ages. Most branches end the effect with finish()
 * once age reaches duration, and those that own particles usually also wait until the list has
 * drained. A few instead compare GameState2.currentTime with startTime and level, or hand the
 * whole tick to a helper such as updateSpike() or updateSmoke().
 */
package game10;

/**
 * Each instance is a single timed effect whose behaviour is picked by state. update() is meant to
 * run once per game tick, because every timing rule below counts ticks through age rather than
 * elapsed time, except the branches that read GameState2.currentTime.
 */
public final class BoardWidget extends Actor3 {
  /**
   * Picks a variant within a state. In state 6, subtype 3 adds a trail of particles. In states 73
   * and 74 it chooses which coordinates slide. In state 39 it chooses between follow-up shot 40
   * and shot 175. In state 127 it selects a mark or an area shot.
   */
  private byte subtype = 0;
  /**
   * Holds Particle objects in most states, but Bullet objects in states 7, 96 and 126. Each branch
   * casts every element to the type it expects, so a state must only ever hold one kind or the
   * cast throws ClassCastException.
   */
  private ObjectList particles = new ObjectList();
  /**
   * Used only by state 161, where it shortens the wobbling phase (which lasts until age 20 -
   * counter) and moves the burst earlier by the same amount.
   */
  private int counter = 0;
  /**
   * Extra delay, in ticks, added to the burst age in state 161, which fires at 20 + extraCount -
   * counter.
   */
  private int extraCount;
  /**
   * Fighter that the effect follows or acts on. Many branches check it for null, but states 49, 70
   * and 162 read its fields directly, so those states need it set before the first update.
   */
  private Fighter target;
  /**
   * State 88 indexes it by age up to and including duration, so it needs at least duration + 1
   * entries. State 119 uses only its length, as a particle lifetime.
   */
  private int[] frameCodes;
  private int[][] frameGrid;
  /**
   * Reference time compared with GameState2.currentTime in states 96, 130, 131, 150, 152 and 156
   * to end the effect by elapsed time instead of by age.
   */
  private long startTime;
  /**
   * Time limit read together with startTime. Its unit depends on the state: state 96 compares the
   * raw currentTime difference, states 130, 131, 150 and 152 divide that difference by 1000, and
   * state 156 divides it by 100. For example, level 3 in state 130 ends once the difference
   * reaches 3000.
   */
  private int level;
  /**
   * Animation frame numbers that state 166 copies into animFrame one entry per tick.
   */
  private int[] sequence;
  /**
   * Position within sequence for state 166. It is advanced before being used as an index.
   */
  private int count;
  private static int[][] sharedFrames;

  /**
   * Advances the effect by one tick. Every branch either returns or breaks out of the switch, and
   * nothing follows the switch, so the choice between return and break makes no difference to the
   * outcome.
   */
  public final void update() {
    // Incremented before the switch, so the first call already sees age 1. Checks such as age == 1
    // in states 41 and 113 fire on the very first tick, and no branch ever sees age 0.
    this.age++;
    switch (this.state) {
      // Plain timed states that neither move nor own particles. Each finishes on the call where
      // age first reaches duration: with duration 12 that is the twelfth update, and a duration of
      // 0 or less ends on the first update.
      case 0:
      case 1:
      case 2:
      case 3:
      case 4:
      case 5:
      case 8:
      case 9:
      case 10:
      case 12:
      case 19:
      case 20:
      case 26:
      case 34:
      case 42:
      case 45:
      case 46:
      case 52:
      case 53:
      case 57:
      case 58:
      case 61:
      case 63:
      case 64:
      case 65:
      case 66:
      case 68:
      case 71:
      case 77:
      case 80:
      case 81:
      case 82:
      case 86:
      case 89:
      case 90:
      case 91:
      case 92:
      case 100:
      case 109:
      case 118:
      case 121:
      case 122:
      case 123:
      case 124:
      case 125:
      case 133:
      case 134:
      case 136:
      case 139:
      case 141:
      case 148:
      case 149:
      case 151:
      case 159:
      case 170:
      case 171:
        if (this.age >= this.duration) {
          finish();
          return;
        }
        break;
      case 6:
        // Subtype 3 leaves a trail. Trail particles are aged here rather than through update() and
        // are dropped once they reach TrailDrawer.maxFrames.
        if (this.subtype == 3) {
          for (int i = 0; i < this.particles.size(); i++) {
            Particle p = (Particle) this.particles.get(i);
            p.age++;
            if (p.age >= TrailDrawer.maxFrames) {
              this.particles.removeAt(i);
            }
          }
          // A new trail point is laid at the current position on ages 3, 6, 9 and so on, only
          // while the effect is still within its duration and the game is not paused.
          if (this.age < this.duration && this.age % 3 == 0 && !GameState2.paused) {
            Particle p = new Particle(this.posX, this.posY);
            this.particles.add(p);
          }
        }
        // Ballistic step: position moves by the current velocity before accel is added, so a
        // change to velY shows up in the next tick's move.
        this.posX += this.velX;
        this.posY += this.velY;
        this.velY += this.accel;
        // With a trail, the effect outlives its duration until the last trail particle has aged
        // out, and it keeps moving during that time. Without a trail it ends exactly at duration.
        if (this.age >= this.duration && (this.subtype != 3 || this.particles.size() == 0)) {
          if (this.state == 128) {
            GameScreen.addAreaShot((short) 92, 0, this.posX / 100, this.posY / 100, this.side,
                this.owner);
          }
          finish();
          return;
        }
        break;
      case 7:
        // Each bullet advances itself. When its age reaches its lifetime it is removed and an
        // impact effect of type 1 is spawned at its hit point. Stepping i back keeps the loop on
        // the element that slid into the freed slot.
        for (int i = 0; i < this.particles.size(); i++) {
          Bullet bullet = (Bullet) this.particles.get(i);
          bullet.update();
          if (bullet.age >= bullet.lifetime) {
            this.particles.remove(bullet);
            Flags.spawnEffect((short) 1, 0, bullet.hitX, bullet.hitY, this.side, this.owner);
            i--;
          }
        }
        // Four bullets are fired, on ages 10, 13, 16 and 19, each with a muzzle effect of type 3
        // at the effect's position.
        if (this.age == 10 || this.age == 13 || this.age == 16 || this.age == 19) {
          // The aim point starts 140 pixels ahead horizontally: to the left when
          // GameState.direction is 0, otherwise to the right. adjustTarget() may then change
          // targetX and targetY before the delta is taken, so dx and dy are computed only
          // afterwards.
          this.targetX = this.posX + (GameState.direction == 0 ? -140 : 140);
          this.targetY = this.posY;
          adjustTarget();
          int dx = this.targetX - this.posX;
          int dy = this.targetY - this.posY;
          // The angle from the delta picks the bullet's sprite frame through angleToFrame(), while
          // aimBullet() sets the bullet up from the same dx and dy.
          int angle = GameMath.angleOf(dx, dy);
          Bullet bullet = aimBullet(dx, dy, new Bullet());
          bullet.frame = angleToFrame(angle);
          this.particles.add(bullet);
          Flags.spawnEffect((short) 3, 0, this.posX, this.posY, this.side, this.owner);
        }
        // Ends only once the duration has passed and every fired bullet has expired, so the last
        // impacts always get spawned.
        if (this.age >= this.duration && this.particles.size() == 0) {
          finish();
          return;
        }
        break;
      case 11:
        updateSpike();
        return;
      case 13:
        updateProjectile();
        return;
      case 14:
      case 18:
        // Vertical drift by velY each tick until the duration runs out.
        this.posY += this.velY;
        if (this.age >= this.duration) {
          finish();
          return;
        }
        break;
      case 15:
        // Spawns three type 16 sub-effects, at ages 5, 10 and 15. They are pushed sideways toward
        // the effect's side, with side 0 meaning negative x: for side 0 at age 10 the x is posX -
        // 30.
        if (this.age == 5) {
          int xDir = 20;
          if (this.side == 0) {
            xDir = -20;
          }
          // The middle age uses variant 2 and a 30-pixel offset, while ages 5 and 15 use variant 1
          // with 20 pixels and sit 10 pixels higher.
          Flags.spawnEffect((short) 16, 1, this.posX + xDir,
              this.owner.originY - GameState.height / 2 - 10 + 5, this.side, this.owner);
        }
        if (this.age == 10) {
          int xDir = 30;
          if (this.side == 0) {
            xDir = -30;
          }
          Flags.spawnEffect((short) 16, 2, this.posX + xDir,
              GameState.originY - GameState.height / 2 + 5, this.side, this.owner);
        }
        if (this.age == 15) {
          int xDir = 20;
          if (this.side == 0) {
            xDir = -20;
          }
          Flags.spawnEffect((short) 16, 1, this.posX + xDir,
              GameState.originY - GameState.height / 2 - 10 + 5, this.side, this.owner);
        }
        if (this.age >= this.duration) {
          finish();
          return;
        }
        break;
      case 16:
      case 72:
        // Horizontal slide by velX until the duration runs out.
        this.posX += this.velX;
        if (this.age >= this.duration) {
          finish();
          return;
        }
        break;
      case 17:
        // Lingers six ticks past its duration before finishing.
        if (this.age >= this.duration + 6) {
          finish();
          return;
        }
        break;
      case 21:
      case 105:
        updateFade();
        return;
      case 22:
        updateWhirl();
        return;
      case 23:
        updateRain();
        return;
      case 24:
        updateAim();
        return;
      case 25:
        ageDrops();
        return;
      case 27:
        updateBlast();
        return;
      case 28:
        // Falls by velY and drops type 50 area shots at ages 3, 9 and 15 (age % 6 == 3 and below
        // 16), each with a random horizontal jitter from GameMath.nextNonZeroRandom(20).
        this.posY += this.velY;
        if (this.age >= this.duration) {
          finish();
        }
        if (this.age % 6 == 3 && this.age < 16) {
          GameScreen.addAreaShot((short) 50, 0, this.posX + GameMath.nextNonZeroRandom(20),
              this.posY, this.side, this.owner);
        }
        // While a target exists and its actorState is not 4, the position is overwritten with the
        // target's mid-body point each tick. velY therefore only governs the motion once no such
        // target is present.
        if (this.target != null && this.target.actorState != 4) {
          this.posX = this.target.originX;
          this.posY = this.target.originY - this.target.height / 2;
          return;
        }
        break;
      case 29:
        updateBurst();
        return;
      case 30:
      case 144:
      case 145:
        updateDirectedShots();
        return;
      case 31:
        // Rises by velY. On age 6 it adds one kind 1 particle that lives 10 ticks, and on age 8 it
        // switches to a fast upward speed of -25.
        this.posY += this.velY;
        if (this.age == 6) {
          Particle p = new Particle(this.posX, this.posY);
          p.velY = 0;
          p.kind = 1;
          p.frame = 0;
          p.lifetime = 10;
          this.particles.add(p);
        }
        if (this.age == 8) {
          this.velY = -25;
        }
        for (int i = 0; i < this.particles.size(); i++) {
          Particle p = (Particle) this.particles.get(i);
          // The kind 1 particle's speed is copied from the effect after its own update, so the
          // copied speed takes effect on the next tick.
          p.update();
          // kind 1 follows the effect's own vertical speed
          if (p.kind == 1) {
            p.velY = this.velY;
          }
          if (p.age >= p.lifetime) {
            this.particles.remove(p);
            i--;
          }
        }
        // Bursts of four rising kind 0 particles on ages 2, 5 and 8 (age below 10 and age % 3 ==
        // 2). Each has a random sprite frame and a lifetime from nextRandomInRange(12, 20).
        if (this.age < 10 && this.age % 3 == 2) {
          for (int k = 0; k < 4; k++) {
            Particle p = new Particle(this.posX + GameMath.nextNonZeroRandom(20),
                this.posY - GameMath.nextRandom(30) + 10);
            p.velY = -2 - GameMath.nextRandom(4);
            p.kind = 0;
            p.frame = GameMath.nextRandom(TileDrawer.spriteCount);
            p.lifetime = GameMath.nextRandomInRange(12, 20);
            this.particles.add(p);
          }
        }
        // Ends only when the duration has passed and all sparks and the kind 1 particle have
        // expired.
        if (this.age >= this.duration && this.particles.size() == 0) {
          finish();
          return;
        }
        break;
      case 32:
        // Counterpart of state 31 that falls onto the target. From age 6 on it is pinned to the
        // target's origin, and the particles start about 72 pixels above it and move downward.
        if (this.target != null && this.age > 5) {
          this.posX = this.target.originX;
          this.posY = this.target.originY;
        }
        // Spawns a burst of four on ages 1 and 2, then on every age with age % 3 == 2 (5, 8, 11
        // and so on) while within the duration.
        if (this.age < this.duration && (this.age % 3 == 2 || this.age < 3)) {
          for (int k = 0; k < 4; k++) {
            Particle p = new Particle(this.posX + GameMath.nextNonZeroRandom(20),
                this.posY + GameMath.nextRandom(30) - 72);
            p.velY = 2 + GameMath.nextRandom(4);
            p.kind = 0;
            p.frame = GameMath.nextRandom(TileDrawer.spriteCount);
            p.lifetime = GameMath.nextRandomInRange(12, 20);
            this.particles.add(p);
          }
        }
        // Stops the effect's own vertical motion at age 5. From age 6 the target pinning takes
        // over anyway when a target exists.
        if (this.age == 5) {
          this.velY = 0;
        }
        this.posY += this.velY;
        for (int i = 0; i < this.particles.size(); i++) {
          Particle p = (Particle) this.particles.get(i);
          p.update();
          if (p.kind == 1) {
            p.velY = this.velY;
          }
          if (p.age >= p.lifetime) {
            this.particles.remove(p);
            i--;
          }
        }
        if (this.age >= this.duration && this.particles.size() == 0) {
          finish();
          return;
        }
        break;
      case 33:
        // Every fifth tick spawns a type 25 variant 2 effect beside the owner's upper body. The
        // height is originY - hoverOffset - 2 * (height / 3) + 10, so for height 60 and no hover
        // it sits 30 pixels above originY.
        if (this.age % 5 == 0) {
          int xDir = 28;
          if (this.side == 0) {
            xDir = -28;
          }
          int yDir = 0;
          Flags.spawnEffect((short) 25, 2, this.owner.originX + xDir,
              this.owner.originY - this.owner.hoverOffset - (this.owner.height / 3 << 1) + 10,
              this.side, this.owner);
        }
        if (this.age >= this.duration) {
          finish();
          return;
        }
        break;
      case 35:
        // This branch neither adds nor removes particles. It ends only once the duration has
        // passed and the list is empty.
        if (this.age >= this.duration && this.particles.size() == 0) {
          finish();
          return;
        }
        break;
      case 36:
        // Moves on every tick up to and including age == duration, then finishes on the following
        // tick, one tick later than most states.
        if (this.age <= this.duration) {
          this.posX += this.velX;
          this.posY += this.velY;
        }
        if (this.age > this.duration) {
          finish();
          return;
        }
        break;
      case 37:
        updateExplosion();
        return;
      case 38:
      case 138:
        updateSmoke();
        return;
      case 39:
        // Hovers 20 pixels above the target's head while a target exists.
        if (this.target != null) {
          this.posX = this.target.originX;
          this.posY = this.target.originY - this.target.height - 20;
        }
        // On expiry with a target, queues a timed shot on the target: type 40 carrying the
        // subtype, or type 175 when subtype is 3. It also adds area shot 108 variant 8 at the
        // target's middle with side 0. Without a target, the matching area shot is spawned at the
        // last position instead.
        if (this.age > this.duration) {
          finish();
          if (this.target != null) {
            if (this.subtype != 3) {
              GameScreen.addTimedShot((short) 40, this.subtype, this.target.originX,
                  this.target.originY - this.target.height - 20, this.target.kind,
                  this.target.subtype, this.subtype, this.owner);
            } else {
              GameScreen.addTimedShot((short) 175, 0, this.target.originX,
                  this.target.originY - this.target.height - 20, this.target.kind,
                  this.target.subtype, this.subtype, this.owner);
            }
            GameScreen.addAreaShot((short) 108, 8, this.target.originX,
                this.target.originY - this.target.height / 2, (byte) 0, this.owner);
            return;
          }
          if (this.subtype != 3) {
            GameScreen.addAreaShot((short) 40, this.subtype, this.posX, this.posY, this.side,
                this.owner);
            return;
          }
          GameScreen.addAreaShot((short) 175, 0, this.posX, this.posY, this.side, this.owner);
          return;
        }
        break;
      case 40: {
        // Follows 20 pixels above the target's head. On age 4 it strikes the target's middle with
        // area shot 38.
        if (this.target != null) {
          this.posX = this.target.originX;
          this.posY = this.target.originY - this.target.height - 20;
          if (this.age == 4) {
            GameScreen.addAreaShot((short) 38, 0, this.target.originX,
                this.target.originY - this.target.height / 2, this.side, this.owner);
          }
        }
        // Also on age 4, unless the game is paused, it probes the tile 85 pixels below the effect.
        // When that tile code is 0 or 2 it places two type 63 shots 10 pixels either side and one
        // type 110 shot at the centre, all 75 pixels down.
        if (this.age == 4 && !GameState2.paused) {
          int tile = GameState2.terrain.tileAt(this.posX, this.posY + 85);
          if (tile == 0 || tile == 2) {
            GameScreen.addAreaShot((short) 63, 0, this.posX - 10, this.posY + 75, this.side,
                this.owner);
            GameScreen.addAreaShot((short) 110, 0, this.posX, this.posY + 75, this.side,
                this.owner);
            GameScreen.addAreaShot((short) 63, 0, this.posX + 10, this.posY + 75, this.side,
                this.owner);
          }
        }
        if (this.age > this.duration) {
          finish();
          return;
        }
        break;
      }
      case 41:
        // For subtype 1 only, on the first tick it snaps above the target's head and queues timed
        // shot 39 there. Other subtypes just wait out their time, finishing one tick after
        // duration.
        if (this.subtype == 1 && this.age == 1 && this.target != null) {
          this.posX = this.target.originX;
          this.posY = this.target.originY - this.target.height - 20;
          GameScreen.addTimedShot((short) 39, 0, this.target.originX,
              this.target.originY - this.target.height - 20, this.target.kind,
              this.target.subtype, (byte) 0, this.owner);
        }
        if (this.age > this.duration) {
          finish();
          return;
        }
        break;
      case 44:
        // Like state 33 but anchored on GameState's coordinates instead of the owner. It spawns
        // type 35 every fourth tick, 25 pixels toward the effect's side.
        if (this.age % 4 == 0) {
          int xDir = 25;
          if (this.side == 0) {
            xDir = -25;
          }
          Flags.spawnEffect((short) 35, 0, GameState.originX + xDir,
              GameState.originY - GameState.hoverOffset - (GameState.height / 3 << 1) + 10,
              this.side, this.owner);
        }
        if (this.age >= this.duration) {
          finish();
          return;
        }
        break;
      case 47:
        // Ends as soon as every particle has reached its lifetime, regardless of duration. An
        // effect created with no particles finishes on its first update.
        for (int i = 0; i < this.particles.size(); i++) {
          Particle p = (Particle) this.particles.get(i);
          p.update();
          if (p.age >= p.lifetime) {
            this.particles.remove(p);
            i--;
          }
        }
        if (this.particles.size() == 0) {
          finish();
          return;
        }
        break;
      case 48:
      case 50:
      case 120:
        // Particles gain one unit of downward speed per tick after moving, so they fall faster and
        // faster. They are never removed here, and the effect ends purely by duration.
        for (int i = 0; i < this.particles.size(); i++) {
          Particle p = (Particle) this.particles.get(i);
          p.update();
          p.velY++;
        }
        if (this.age >= this.duration) {
          finish();
          return;
        }
        break;
      case 49:
        // Travels by its velocity. On arrival at duration it hits the target's middle with area
        // shot 50 and calls spawnAndMove(2, target), so a target is required for this state.
        this.posX += this.velX;
        this.posY += this.velY;
        if (this.age >= this.duration) {
          GameScreen.addAreaShot((short) 50, 0, this.target.originX,
              this.target.originY - this.target.height / 2, this.side, this.owner);
          spawnAndMove(2, this.target);
          finish();
          return;
        }
        break;
      case 51:
        if (this.age >= this.duration) {
          finish();
          return;
        }
        break;
      case 54:
        updateShots();
        return;
      case 55:
        // Stays glued to the target's origin for its whole duration when a target exists.
        if (this.target != null) {
          this.posX = this.target.originX;
          this.posY = this.target.originY;
        }
        if (this.age >= this.duration) {
          finish();
          return;
        }
        break;
      case 56:
        // On age 3, a target not in actorState 4 is moved to the effect's position. Both its
        // origin and its last position are written, so the two agree after the move.
        if (this.age == 3 && this.target != null && this.target.actorState != 4) {
          this.target.originX = this.posX;
          this.target.originY = this.posY;
          this.target.lastX = this.posX;
          this.target.lastY = this.posY;
        }
        if (this.age >= this.duration) {
          // Clears the target's hidden flag as the effect ends.
          if (this.target != null) {
            this.target.hidden = false;
          }
          finish();
          return;
        }
        break;
      case 59:
        updateHoming();
        return;
      case 60:
      case 107:
        // Particles are advanced but never culled, so the effect ends purely on duration.
        for (int i = 0; i < this.particles.size(); i++) {
          Particle p = (Particle) this.particles.get(i);
          p.update();
        }
        if (this.age >= this.duration) {
          finish();
          return;
        }
        break;
      case 62:
        // While sliding, drops a particle on every odd age up to duration - 20. The first gets
        // frame 0, the one on exactly duration - 20 gets frame 2, and the rest frame 1. With
        // duration 31, drops happen on ages 1, 3, ... 11, and age 11 gets frame 2. An even
        // duration - 20 never gets a frame 2 piece.
        if (this.age <= this.duration - 20 && this.age % 2 == 1) {
          Particle p = new Particle(this.posX, this.posY);
          if (this.age == 1) {
            p.frame = 0;
          } else if (this.age == this.duration - 20) {
            p.frame = 2;
          } else {
            p.frame = 1;
          }
          this.particles.add(p);
        }
        this.posX += this.velX;
        if (this.age >= this.duration) {
          finish();
          return;
        }
        break;
      case 69:
      case 83:
        // Ends on wall-clock time measured from waitStart against waitLimit rather than on age,
        // and bobs its particles on every tick including the finishing one.
        if (GameState2.currentTime - this.waitStart >= this.waitLimit) {
          finish();
        }
        // particles bob between 0 and -30
        for (int i = 0; i < this.particles.size(); i++) {
          Particle p = (Particle) this.particles.get(i);
          // A particle turns around once it is moving positive at or past 0, or moving negative at
          // or past -30, before stepping. For example velY 5 at posY -2 steps to 3, and on the
          // next tick it flips to -5 and returns to -2. A particle can therefore overshoot the
          // band by less than one step.
          if ((p.velY > 0 && p.posY >= 0) || (p.velY < 0 && p.posY <= -30)) {
            p.velY = -p.velY;
          }
          p.posY += p.velY;
        }
        return;
      case 70:
        // Same bobbing as states 69 and 83, but ended by duration. On age 30 the target is moved
        // to targetX and targetY, so this state needs a target.
        for (int i = 0; i < this.particles.size(); i++) {
          Particle p = (Particle) this.particles.get(i);
          if ((p.velY > 0 && p.posY >= 0) || (p.velY < 0 && p.posY <= -30)) {
            p.velY = -p.velY;
          }
          p.posY += p.velY;
        }
        if (this.age == 30) {
          this.target.originX = this.targetX;
          this.target.originY = this.targetY;
        }
        if (this.age >= this.duration) {
          finish();
          return;
        }
        break;
      case 73:
      case 74:
        // Each subtype slides one position coordinate and one target coordinate by accel per tick.
        // Subtype 3 raises posX and targetY, 0 lowers targetX and raises posY, 1 lowers posX and
        // targetY, 2 raises targetX and lowers posY, and 4 raises targetX and posY. Any other
        // subtype leaves both points still.
        if (this.subtype == 3) {
          this.posX += this.accel;
          this.targetY += this.accel;
        } else if (this.subtype == 0) {
          this.targetX -= this.accel;
          this.posY += this.accel;
        } else if (this.subtype == 1) {
          this.posX -= this.accel;
          this.targetY -= this.accel;
        } else if (this.subtype == 2) {
          this.targetX += this.accel;
          this.posY -= this.accel;
        } else if (this.subtype == 4) {
          this.targetX += this.accel;
          this.posY += this.accel;
        }
        if (this.age >= this.duration) {
          finish();
          return;
        }
        break;
      case 75:
      case 78:
        // Holds still for the first 10 ticks, then moves by its velocity.
        if (this.age > 10) {
          this.posX += this.velX;
          this.posY += this.velY;
        }
        // Subtype 1 emits nothing. Subtype 0 emits one particle per tick and other subtypes a
        // count from nextRandomInRange(1, 4), each jittered a few pixels with a short random
        // lifetime. Emission keeps going until ten ticks past duration.
        if (this.subtype != 1 && this.age < this.duration + 10) {
          int count = GameMath.nextRandomInRange(1, 4);
          if (this.subtype == 0) {
            count = 1;
          }
          int c = 0;
          while (c < count) {
            Particle p = new Particle(this.posX + GameMath.nextNonZeroRandom(4),
                this.posY + GameMath.nextNonZeroRandom(4));
            p.frame = GameMath.nextRandom(3);
            p.velY = -1 + GameMath.nextRandom(3);
            p.velX = GameMath.nextNonZeroRandom(2);
            p.lifetime = 8 + GameMath.nextRandom(4);
            this.particles.add(p);
            ++c;
          }
        }
        for (int i = 0; i < this.particles.size(); i++) {
          Particle p = (Particle) this.particles.get(i);
          p.update();
          p.velY++;
          if (p.age >= p.lifetime) {
            this.particles.remove(p);
            i--;
          }
        }
        // Ends ten ticks after the duration, and only once all falling particles are gone.
        if (this.age >= this.duration + 10 && this.particles.size() == 0) {
          finish();
          return;
        }
        break;
      case 76:
        // Same drain-then-finish rule as state 47: duration is ignored, and an empty list ends the
        // effect at once.
        for (int i = 0; i < this.particles.size(); i++) {
          Particle p = (Particle) this.particles.get(i);
          p.update();
          if (p.age >= p.lifetime) {
            this.particles.remove(p);
            i--;
          }
        }
        if (this.particles.size() == 0) {
          finish();
          return;
        }
        break;
      case 79:
        this.posY += this.velY;
        if (this.age >= this.duration) {
          finish();
          return;
        }
        break;
      case 84:
        // Particles outlive their lifetime through a short fade. With lifetime 10, the frame
        // becomes 2 when age reaches 12, becomes 3 at 14, and the particle is removed at 16.
        for (int i = 0; i < this.particles.size(); i++) {
          Particle p = (Particle) this.particles.get(i);
          p.update();
          if (p.age > p.lifetime) {
            if (p.age - p.lifetime == 2) {
              p.frame = 2;
            }
            if (p.age - p.lifetime == 4) {
              p.frame = 3;
            }
            if (p.age - p.lifetime == 6) {
              this.particles.remove(p);
              i--;
            }
          }
        }
        if (this.particles.size() == 0 && this.age >= this.duration) {
          finish();
          return;
        }
        break;
      case 85:
        updateRadialShots();
        return;
      case 87:
      case 128:
        // Ballistic arc with accel as gravity. In state 128 the position is kept in hundredths of
        // a pixel, so the impact shot 92 is placed at posX / 100: 12345 becomes 123.
        this.posX += this.velX;
        this.posY += this.velY;
        this.velY += this.accel;
        if (this.age >= this.duration) {
          if (this.state == 128) {
            GameScreen.addAreaShot((short) 92, 0, this.posX / 100, this.posY / 100, this.side,
                this.owner);
          }
          finish();
          return;
        }
        break;
      case 88:
        // While velY is still 0, the first age whose frameCodes entry is 4 starts a steady
        // downward drift of 3 per tick. Later code-4 entries change nothing.
        this.posY += this.velY;
        if (this.velY == 0 && this.frameCodes[this.age] == 4) {
          this.velY = 3;
        }
        if (this.age >= this.duration) {
          finish();
          return;
        }
        break;
      case 93:
        // Falling particles with gravity. The effect ends as soon as the list is empty,
        // independent of duration.
        for (int i = 0; i < this.particles.size(); i++) {
          Particle p = (Particle) this.particles.get(i);
          p.update();
          p.velY++;
          if (p.age >= p.lifetime) {
            this.particles.remove(p);
            i--;
          }
        }
        if (this.age > 0 && this.particles.size() == 0) {
          finish();
          return;
        }
        break;
      case 95:
        // Particles loop vertically: once one rises more than 60 pixels above its restY it jumps
        // back to restY. This branch never calls finish().
        for (int i = 0; i < this.particles.size(); i++) {
          Particle p = (Particle) this.particles.get(i);
          p.update();
          if (p.posY < p.restY - 60) {
            p.posY = p.restY;
          }
        }
        return;
      case 96:
        // Bullets travel by their step until their lifetime. After that they stop and sit on the
        // target's middle. If the target is absent, in actorState 4 or done, all bullets are
        // dropped and the effect ends.
        for (int i = 0; i < this.particles.size(); i++) {
          Bullet p = (Bullet) this.particles.get(i);
          p.age++;
          if (p.age < p.lifetime) {
            p.curX += p.stepX;
            p.curY += p.stepY;
          } else {
            if (this.target != null) {
              p.stepX = 0;
              p.stepY = 0;
              p.curX = this.target.originX;
              p.curY = this.target.originY - this.target.height / 2;
            }
            if (this.target == null || this.target.actorState == 4 || this.target.isDone()) {
              this.particles.clear();
              finish();
            }
          }
        }
        // Once level has elapsed since startTime, each remaining bullet bursts into three type 4
        // area shots at x offsets -20, 0 and +20. Since j % 2 * 20 gives 0, 20, 0, their y offsets
        // are -20, 0 and -20.
        if (GameState2.currentTime - this.startTime >= this.level) {
          for (int i = 0; i < this.particles.size(); i++) {
            Bullet p = (Bullet) this.particles.get(i);
            for (int j = 0; j < 3; j++) {
              GameScreen.addAreaShot((short) 4, 0, p.curX - 20 + j * 20,
                  p.curY - 20 + j % 2 * 20, this.side, this.owner);
            }
          }
          this.particles.clear();
          finish();
          return;
        }
        break;
      case 97:
        // Flies along its velocity, hits the target's middle with area shot 35 on exactly age ==
        // duration, then lingers five more ticks.
        this.posX += this.velX;
        this.posY += this.velY;
        if (this.age == this.duration && this.target != null) {
          GameScreen.addAreaShot((short) 35, 0, this.target.originX,
              this.target.originY - this.target.height / 2, this.side, this.owner);
        }
        if (this.age >= this.duration + 5) {
          finish();
          return;
        }
        break;
      case 98:
      case 99:
        // Every third tick up to five before the end, adds a jittered particle. Each particle is
        // aged here and removed after 5 ticks, so the list drains shortly after spawning stops.
        if (this.age % 3 == 0 && this.age <= this.duration - 5) {
          Particle p = new Particle(this.posX + GameMath.nextNonZeroRandom(30),
              this.posY + GameMath.nextNonZeroRandom(10));
          this.particles.add(p);
        }
        if (this.age >= this.duration && this.particles.size() == 0) {
          finish();
        }
        for (int i = 0; i < this.particles.size(); i++) {
          Particle p = (Particle) this.particles.get(i);
          p.age++;
          if (p.age >= 5) {
            this.particles.remove(p);
            i--;
          }
        }
        return;
      case 101:
      case 104:
        // Two bursts, on ages 3 and 6, each of nextRandomInRange(4, 7) particles rising at 5 to 7
        // per tick. They are removed only once age exceeds lifetime, one tick later than states
        // that use >=.
        if (this.age == 3 || this.age == 6) {
          int count = GameMath.nextRandomInRange(4, 7);
          int c = 0;
          while (c < count) {
            Particle p = new Particle(this.posX + GameMath.nextNonZeroRandom(20),
                this.posY + GameMath.nextNonZeroRandom(10));
            p.lifetime = GameMath.nextRandomInRange(8, 11);
            p.velY = -GameMath.nextRandomInRange(5, 7);
            this.particles.add(p);
            ++c;
          }
        }
        for (int i = 0; i < this.particles.size(); i++) {
          Particle p = (Particle) this.particles.get(i);
          p.update();
          if (p.age > p.lifetime) {
            this.particles.remove(p);
            i--;
          }
        }
        if (this.particles.size() == 0 && this.age >= this.duration) {
          finish();
          return;
        }
        break;
      case 102:
        // Pinned 6 pixels right of the target for subtype 0, or 6 left otherwise, and 14 pixels
        // below the target's mid-height.
        if (this.target != null) {
          if (this.subtype == 0) {
            this.posX = this.target.originX + 6;
          } else {
            this.posX = this.target.originX - 6;
          }
          this.posY = this.target.originY - this.target.height / 2 + 14;
        }
        if (this.age >= this.duration) {
          finish();
          return;
        }
        break;
      case 103:
        // Reverses the spin direction on age 15.
        if (this.age == 15) {
          this.spinDir = -1;
        }
        if (this.age >= this.duration) {
          finish();
          return;
        }
        break;
      case 106:
        // While alive, a target found in actorState 4 is switched to actorState 2 with a 10-tick
        // waitTimer, checked again every tick.
        if (this.target != null && this.target.actorState == 4) {
          this.target.actorState = 2;
          this.target.waitTimer = 10;
        }
        if (this.age >= this.duration) {
          finish();
          return;
        }
        break;
      case 108:
        // Gravity is applied only on even particle ages, so particles speed up by one unit every
        // two ticks, half the rate of states 48 and 50.
        for (int i = 0; i < this.particles.size(); i++) {
          Particle p = (Particle) this.particles.get(i);
          if (p.age % 2 == 0) {
            p.velY++;
          }
          p.update();
        }
        if (this.age >= this.duration) {
          finish();
          return;
        }
        break;
      case 110:
      case 115:
        spawnSparks();
        return;
      case 111:
        // Particles are kept relative to the effect, which follows the target's origin. They shoot
        // upward at 12 to 20 per tick and are culled once above -210.
        if (this.target != null) {
          this.posX = this.target.originX;
          this.posY = this.target.originY;
        }
        for (int i = 0; i < this.particles.size(); i++) {
          Particle p = (Particle) this.particles.get(i);
          p.update();
          if (p.posY < -210) {
            this.particles.removeAt(i);
            i--;
          }
        }
        // Three new particles on every odd age, starting near the origin with random frames.
        if (this.age % 2 == 1) {
          for (int k = 0; k < 3; k++) {
            Particle p = new Particle(GameMath.nextNonZeroRandom(20),
                -5 + GameMath.nextRandom(10));
            p.velY = -GameMath.nextRandomInRange(12, 20);
            p.frame = GameMath.nextRandom(TileDrawer.spriteCount);
            this.particles.add(p);
          }
        }
        if (this.age >= this.duration) {
          finish();
          return;
        }
        break;
      case 112:
        // phase ramps up over the last six ticks. With duration 20: age 14 gives 0, 15 and 16 give
        // 1, 17 and 18 give 2, and 20 gives 3. Before that it stays 0.
        if (this.age >= this.duration - 6) {
          this.phase = 3 - (this.duration - this.age) / 2;
        } else {
          this.phase = 0;
        }
        if (this.age >= this.duration) {
          finish();
          return;
        }
        break;
      case 113:
        if (this.age == 1) {
          GameScreen.addAreaShot((short) 63, 3, this.posX, this.posY, this.side, this.owner);
        }
        // On ages 1 to 7, emits a ring of spokes: 4 by default, 5 for subtype 1 with spoke 0
        // marked by frame 1, and 8 for subtype 2 with every even spoke marked. Spokes are 360 /
        // spokes apart, start at a random base angle and turn 5 per tick of age.
        if (this.age < 8) {
          int offset = 0;
          int spokes = 4;
          int arrow = -1;
          if (this.subtype == 1) {
            spokes = 5;
            arrow = 0;
          } else if (this.subtype == 2) {
            spokes = 8;
          }
          int angle = 360 / spokes;
          int base = GameMath.nextRandom(angle);
          for (int k = 0; k < spokes; k++) {
            // positions are kept in thousandths of a pixel
            Particle p = new Particle();
            // The ring radius grows with age times accel horizontally and age times (accel - 4)
            // vertically, so the ring is flatter than it is wide.
            p.posX = this.posX * 1000
                + GameMath.cos(GameMath.normalizeAngle(base + angle * k) + this.age * 5) * this.age
                    * this.accel;
            p.posY = this.posY * 1000
                + GameMath.sin(GameMath.normalizeAngle(base + angle * k) + this.age * 5) * this.age
                    * (this.accel - 4);
            int spawnAge = this.age;
            p.kind = 0;
            p.flagged = 1;
            if (this.subtype == 2) {
              if (k % 2 == 0) {
                p.frame = 1;
              }
            } else if (arrow == k) {
              p.frame = 1;
            }
            this.particles.add(p);
          }
        }
        // On its first tick each spoke probes the terrain at its pixel position. Tiles other than
        // 0 or 2 kill it. Otherwise it leaves area shot 66, variant 0 for marked spokes and 1 for
        // the rest, with a further random chance of shot 110.
        for (int i = 0; i < this.particles.size(); i++) {
          Particle p = (Particle) this.particles.get(i);
          p.age++;
          if (p.age == 1) {
            if (p.kind == 0) {
              int t = GameState2.terrain.tileAt(p.posX / 1000, p.posY / 1000);
              if (t != 0 && t != 2) {
                p.dead = true;
              } else {
                GameScreen.addAreaShot((short) 66, p.frame == 1 ? 0 : 1, p.posX / 1000,
                    p.posY / 1000, this.side, this.owner);
              }
            }
            if (GameMath.nextRandom(6) == 0) {
              GameScreen.addAreaShot((short) 110, p.frame == 1 ? 0 : 1, p.posX / 1000,
                  p.posY / 1000, this.side, this.owner);
            }
          }
          // Spokes are removed once age / 3 reaches TileDrawer.maxFrames, which is after 3 *
          // maxFrames ticks, or at once when marked dead.
          if (p.age / 3 >= TileDrawer.maxFrames || p.dead) {
            this.particles.remove(p);
            i--;
          }
        }
        if (this.age >= this.duration && this.particles.size() == 0) {
          finish();
          return;
        }
        break;
      case 114:
        this.posX += this.velX;
        if (this.age >= this.duration) {
          finish();
          return;
        }
        break;
      case 116:
        // Rising embers that drift sideways. Expired ones are removed before new ones are added.
        for (int i = 0; i < this.particles.size(); i++) {
          Particle p = (Particle) this.particles.get(i);
          p.update();
          if (p.age >= p.lifetime) {
            this.particles.remove(p);
            i--;
          }
        }
        // Two emitters run side by side: on ages 1, 6, 11 and so on, with a 50% chance, a
        // long-lived ember spread over 10 pixels; on ages 1, 5, 9 and so on, always a short-lived
        // one spread over 15 pixels.
        if (this.age % 5 == 1 && this.age < this.duration && GameMath.nextRandom(2) == 0) {
          Particle p = new Particle();
          p.posX = this.posX + GameMath.nextNonZeroRandom(10);
          p.posY = this.posY + GameMath.nextRandom(20);
          p.velX = GameMath.nextNonZeroRandom(3);
          p.velY = -GameMath.nextRandomInRange(3, 7);
          p.lifetime = GameMath.nextRandomInRange(12, 18);
          this.particles.add(p);
        }
        if (this.age % 4 == 1 && this.age < this.duration) {
          Particle p = new Particle();
          p.posX = this.posX + GameMath.nextNonZeroRandom(15);
          p.posY = this.posY + GameMath.nextRandom(20);
          p.velX = GameMath.nextNonZeroRandom(3);
          p.velY = -GameMath.nextRandomInRange(3, 7);
          p.lifetime = GameMath.nextRandomInRange(4, 7);
          this.particles.add(p);
        }
        if (this.age >= this.duration && this.particles.size() == 0) {
          finish();
          return;
        }
        break;
      case 117:
        if (this.age >= this.duration) {
          finish();
          return;
        }
        break;
      case 119:
        for (int i = 0; i < this.particles.size(); i++) {
          Particle p = (Particle) this.particles.get(i);
          p.update();
          if (p.age >= p.lifetime) {
            this.particles.removeAt(i);
            i--;
          }
        }
        // Every third tick fires a particle from the effect's position at 6 pixels per tick,
        // leftward for side 0. Its lifetime equals the number of frame codes, so it lives one tick
        // per code.
        if (this.age % 3 == 0 && this.age < this.duration) {
          Particle p = new Particle();
          p.posX = this.posX;
          p.posY = this.posY;
          if (this.side == 0) {
            p.velX = -6;
          } else {
            p.velX = 6;
          }
          p.lifetime = this.frameCodes.length;
          this.particles.add(p);
        }
        if (this.age >= this.duration && this.particles.size() == 0) {
          finish();
          return;
        }
        break;
      case 126:
        for (int i = 0; i < this.particles.size(); i++) {
          Bullet bullet = (Bullet) this.particles.get(i);
          bullet.update();
          if (bullet.age >= bullet.lifetime) {
            this.particles.removeAt(i);
            i--;
          }
        }
        // Staged launch in launchStage. Stage 2 waits for the launched bullet to expire, then
        // moves to stage 3 with a short rising bullet and two type 108 variant 7 shots 4 pixels
        // either side. Positions in this state are in hundredths, hence the divisions by 100.
        if (this.launchStage == 2 && this.particles.size() == 0) {
          this.launchStage = 3;
          Bullet bullet = new Bullet();
          bullet.frame = 1;
          bullet.lifetime = 8;
          bullet.curX = this.posX / 100;
          bullet.curY = this.posY / 100;
          bullet.stepY = -4;
          this.particles.add(bullet);
          GameScreen.addAreaShot((short) 108, 7, this.posX / 100 - 4, this.posY / 100, this.side,
              this.owner);
          GameScreen.addAreaShot((short) 108, 7, this.posX / 100 + 4, this.posY / 100, this.side,
              this.owner);
        }
        // Stage 1 counts phase up to 8 ticks. It then anchors at the owner, 15 pixels above its
        // origin, fires a bullet from that anchor toward the effect's position and flags the owner
        // as launched. Because the stage 2 check runs earlier in the tick, it cannot react to this
        // new bullet until the next tick.
        if (this.launchStage == 1) {
          this.phase++;
          if (this.phase == 8) {
            this.launchStage = 2;
            this.anchorX = this.owner.originX;
            this.anchorY = this.owner.originY - 15;
            Bullet bullet = new Bullet();
            int dx = this.posX / 100 - this.anchorX;
            int dy = this.posY / 100 - this.anchorY;
            bullet.frame = 0;
            launchBullet(dx, dy, bullet, this.anchorX, this.anchorY, this.posX / 100,
                this.posY / 100);
            this.particles.add(bullet);
            this.owner.launched = true;
          }
        }
        // Stage 0 rises ballistically until velY stops being negative, i.e. the apex. There it
        // halts, spawns sized shot 85 with size 500 and resets phase. Running this check last
        // keeps stage 1 from counting on the same tick.
        if (this.launchStage == 0) {
          this.posX += this.velX;
          this.posY += this.velY;
          this.velY += this.accel;
          if (this.velY >= 0) {
            this.velX = 0;
            this.velY = 0;
            this.accel = 6;
            this.launchStage = 1;
            GameScreen.addSizedShot((short) 85, 0, this.posX / 100, this.posY / 100, 500,
                this.side, this.owner);
            this.phase = 0;
          }
        }
        if (this.age >= this.duration) {
          finish();
          return;
        }
        break;
      case 127:
        // For the first three ticks it holds the owner with a 33-tick waitTimer and turns the
        // owner to face the effect's side.
        if (this.age < 4) {
          this.owner.waitTimer = 33;
          int targetOriginX = this.target != null ? this.target.originX : this.posX;
          int ownerOriginX = this.owner.originX;
          this.owner.facing = this.side;
        }
        this.posX += this.velX;
        this.posY += this.velY;
        // On arrival, subtype % 10 above 3 marks the target: the large mark when subtype is 10 or
        // more, the small one otherwise. Lower values spawn area shot 128 or 126 with the phase as
        // variant and the target passed in the owner slot. For example 14 gives the large mark,
        // and 12 gives shot 128.
        if (this.age >= this.duration) {
          if (this.subtype % 10 > 3) {
            if (this.target != null) {
              if (this.subtype >= 10) {
                this.target.mark = Sprites.markLarge;
              } else {
                this.target.mark = Sprites.markSmall;
              }
            }
          } else if (this.subtype >= 10) {
            GameScreen.addAreaShot((short) 128, this.phase, this.posX, this.posY, (byte) 0,
                this.target);
          } else {
            GameScreen.addAreaShot((short) 126, this.phase, this.posX, this.posY, (byte) 0,
                this.target);
          }
          finish();
          return;
        }
        break;
      case 130:
        // Particles are relative to the effect and rise 4 per tick, culled at -60. Five new ones
        // with kinds 1 to 3 appear every tenth tick.
        for (int i = 0; i < this.particles.size(); i++) {
          Particle p = (Particle) this.particles.get(i);
          p.posX += p.velX;
          p.posY += p.velY;
          if (p.posY <= -60) {
            this.particles.removeAt(i);
            i--;
          }
        }
        if (this.age % 10 == 0) {
          for (int k = 0; k < 5; k++) {
            Particle p = new Particle();
            p.posX = GameMath.nextNonZeroRandom(15);
            p.posY = 10 - GameMath.nextRandom(40);
            p.kind = 1 + GameMath.nextRandom(3);
            p.velY = -4;
            p.frame = GameMath.nextRandom(12);
            this.particles.add(p);
          }
        }
        // level is a limit in seconds
        if ((GameState2.currentTime - this.startTime) / 1000L < this.level
            && this.target != null) {
          break;
        }
        finish();
        return;
      case 131:
      case 152:
        // Lasts until level seconds have passed since startTime, or ends at once when there is no
        // target.
        if ((GameState2.currentTime - this.startTime) / 1000L < this.level
            && this.target != null) {
          break;
        }
        finish();
        return;
      case 132:
        // Subtype 1 adds 2 of leftward speed per tick while velX is at most 20. For side 2 the
        // second line cancels this, so the speed stays unchanged.
        this.posX += this.velX;
        if (this.subtype == 1 && this.velX <= 20) {
          this.velX -= 2;
          if (this.side == 2) {
            this.velX += 2;
          }
        }
        if (this.age >= this.duration) {
          finish();
          return;
        }
        break;
      case 135:
        this.posX += this.velX;
        // Speed halves after each move, with integer division truncating toward zero: velX 40
        // moves 40, 20, 10, 5, 2, 1 and then stops.
        this.velX /= 2;
        if (this.age >= this.duration) {
          finish();
          return;
        }
        break;
      case 137:
        // Particles are carried sideways by the effect's own velX and aged here, not by update().
        for (int i = 0; i < this.particles.size(); i++) {
          Particle p = (Particle) this.particles.get(i);
          p.posX += this.velX;
          p.age++;
          if (p.age >= p.lifetime) {
            this.particles.removeAt(i);
            i--;
          }
        }
        if (this.age >= this.duration) {
          finish();
          return;
        }
        break;
      case 140:
      case 167:
        // Each tick every particle has a one-in-three chance of jumping back onto the effect with
        // a small random jitter, which makes the cluster flicker in place.
        for (int i = 0; i < this.particles.size(); i++) {
          Particle p = (Particle) this.particles.get(i);
          if (GameMath.nextRandom(3) == 0) {
            p.posX = this.posX + GameMath.nextNonZeroRandom(3);
            p.posY = this.posY + GameMath.nextNonZeroRandom(3);
          }
        }
        if (this.age >= this.duration) {
          finish();
          return;
        }
        break;
      case 143:
        // Rises with a deceleration of one per tick until velY reaches 0. Starting at -5, it moves
        // 15 pixels in total.
        this.posY += this.velY;
        if (this.velY < 0) {
          this.velY++;
        }
        if (this.age >= this.duration) {
          finish();
          return;
        }
        break;
      case 146:
        for (int i = 0; i < this.particles.size(); i++) {
          Particle p = (Particle) this.particles.get(i);
          p.update();
        }
        if (this.age >= this.duration) {
          finish();
          return;
        }
        break;
      case 147:
        updateSpellCast();
        return;
      case 150:
        // Hovers at the target's head height and lasts level seconds, or ends once the target is
        // gone.
        if (this.target != null) {
          this.posX = this.target.originX;
          this.posY = this.target.originY - this.target.height;
        }
        if ((GameState2.currentTime - this.startTime) / 1000L < this.level
            && this.target != null) {
          break;
        }
        finish();
        return;
      case 153:
        // Scripted sequence: phase steps to 1 on age 20 and 2 on age 40, and the effect starts
        // rising at 1 per tick on age 50 and at 2 on age 60.
        if (this.age == 20) {
          this.phase = 1;
        } else if (this.age == 40) {
          this.phase = 2;
        } else if (this.age == 50) {
          this.velY = -1;
        } else if (this.age == 60) {
          this.velY = -2;
        }
        // Horizontal jitter for one tick at a time: before age 50 there is a one-in-ten chance per
        // tick of a sideways step from nextSignedRandomInRange(1, 2), and from age 50 a one-in-six
        // chance. Otherwise velX is 0.
        if (this.age >= 50) {
          if (GameMath.nextRandom(6) == 0) {
            this.velX = GameMath.nextSignedRandomInRange(1, 2);
          } else {
            this.velX = 0;
          }
        } else if (GameMath.nextRandom(10) == 0) {
          this.velX = GameMath.nextSignedRandomInRange(1, 2);
        } else {
          this.velX = 0;
        }
        for (int i = 0; i < this.particles.size(); i++) {
          Particle p = (Particle) this.particles.get(i);
          p.update();
          // wrap horizontally around the visible screen
          if (p.posX < RoomFrame.overlay.posX) {
            p.posX += GameCanvas.screenWidth;
          } else if (p.posX > RoomFrame.overlay.posX + GameCanvas.screenWidth) {
            p.posX -= GameCanvas.screenWidth;
          }
          if (p.age >= p.lifetime) {
            this.particles.removeAt(i);
            i--;
          }
        }
        // From age 140 to 180, drops a curtain of particles across the screen in 10-pixel columns,
        // each column with a one-in-four chance per tick. A 240-pixel screen gives 23 columns.
        if (this.age >= 140 && this.age <= 180) {
          for (int i = 0; i < GameCanvas.screenWidth / 10 - 1; i++) {
            if (GameMath.nextRandom(4) == 0) {
              Particle p = new Particle(
                  RoomFrame.overlay.posX + 5 + i * 10 + GameMath.nextRandom(3), this.posY);
              p.velY = 5;
              p.velX = GameMath.nextNonZeroRandom(2);
              // Lifetime of about screenHeight / 5 ticks at 5 pixels per tick lets each particle
              // fall roughly one screen height, give or take 10 ticks.
              p.lifetime = GameCanvas.screenHeight / 5 + GameMath.nextNonZeroRandom(10);
              p.frame = GameMath.nextRandom(9);
              this.particles.add(p);
            }
          }
        }
        this.posX += this.velX;
        this.posY += this.velY;
        if (this.age >= this.duration && this.particles.size() == 0) {
          finish();
          return;
        }
        break;
      case 154:
      case 155:
        for (int i = 0; i < this.particles.size(); i++) {
          Particle p = (Particle) this.particles.get(i);
          // Each particle's kind holds its angle, advanced 30 per tick, and its position is that
          // angle's cos and sin times accel / 1000 around the effect. Lowering accel by 2 each
          // tick draws the ring inward.
          p.posX = GameMath.cos(GameMath.normalizeAngle(p.kind)) * this.accel / 1000 + this.posX;
          p.posY = GameMath.sin(GameMath.normalizeAngle(p.kind)) * this.accel / 1000 + this.posY;
          p.kind += 30;
        }
        this.accel -= 2;
        if (this.age >= this.duration) {
          finish();
          return;
        }
        break;
      case 156:
        // Ends once level tenths (currentTime difference divided by 100) have passed or the target
        // is gone. The rest of the branch still runs on that tick.
        if ((GameState2.currentTime - this.startTime) / 100L >= this.level
            || this.target == null) {
          finish();
        }
        if (this.target != null) {
          this.posX = this.target.originX;
          this.posY = this.target.originY - this.target.height;
        }
        // anchorY drifts by velY, which eases back to 0 by one per tick, as in state 143.
        this.anchorY += this.velY;
        if (this.velY < 0) {
          this.velY++;
          return;
        }
        break;
      case 157:
        this.posX += this.velX;
        if (this.age >= this.duration) {
          finish();
          return;
        }
        break;
      case 158:
        // Trails type 108 sparks (variants 7 to 9) 5 pixels behind along dirSign every third tick,
        // and on every tick from age 30, when a second spark is also placed 5 pixels ahead.
        if (this.age % 3 == 0 || this.age >= 30) {
          GameScreen.addAreaShot((short) 108, (byte) GameMath.nextRandomInRange(7, 9),
              this.posX - this.dirSign * 5, this.posY + 5, (byte) 0, this.owner);
        }
        if (this.age >= 30) {
          GameScreen.addAreaShot((short) 108, (byte) GameMath.nextRandomInRange(7, 9),
              this.posX + this.dirSign * 5, this.posY - 5, (byte) 0, this.owner);
        }
        // From age 30 to 36 it accelerates upward by 3 and backward by dirSign per tick.
        if (this.age >= 30 && this.age <= 36) {
          this.velY -= 3;
          this.velX -= this.dirSign;
        }
        for (int i = 0; i < this.particles.size(); i++) {
          Particle p = (Particle) this.particles.get(i);
          p.update();
          if (p.posX < RoomFrame.overlay.posX) {
            p.posX += GameCanvas.screenWidth;
          } else if (p.posX > RoomFrame.overlay.posX + GameCanvas.screenWidth) {
            p.posX -= GameCanvas.screenWidth;
          }
          if (p.age >= p.lifetime) {
            this.particles.removeAt(i);
            i--;
          }
        }
        if (this.age == 50) {
          this.spinDir = 0;
        }
        // On ages 40, 42, 44, 46 and 48 (unless paused), places area shot 120 along a row 50
        // pixels into the view in fifth-of-width steps, mirrored for side 2. With width 240 and
        // side 0, age 44 gives overlay.posX + 20 + 2 * 48 = overlay.posX + 116.
        if (this.age >= 40 && this.age <= 48 && this.age % 2 == 0 && !GameState2.paused) {
          int x = RoomFrame.overlay.posX + 20 + (this.age - 40) / 2 * (GameCanvas.screenWidth / 5);
          if (this.side == 2) {
            x = RoomFrame.overlay.posX + GameCanvas.screenWidth - 20
                - (this.age - 40) / 2 * (GameCanvas.screenWidth / 5);
          }
          GameScreen.addAreaShot((short) 120, 0, x, RoomFrame.overlay.posY + 50, this.side,
              this.owner);
        }
        // On ages 50, 52 and 54, a second row of three shots 30 pixels into the view, in
        // third-of-width steps.
        if (this.age >= 50 && this.age <= 54 && this.age % 2 == 0) {
          int x = RoomFrame.overlay.posX + 40 + (this.age - 50) / 2 * (GameCanvas.screenWidth / 3);
          if (this.side == 2) {
            x = RoomFrame.overlay.posX + GameCanvas.screenWidth - 20
                - (this.age - 50) / 2 * (GameCanvas.screenWidth / 3);
          }
          GameScreen.addAreaShot((short) 120, 0, x, RoomFrame.overlay.posY + 30, this.side,
              this.owner);
        }
        // From age 40 to 90, the same column curtain as state 153, starting just above the top of
        // the view.
        if (this.age >= 40 && this.age <= 90) {
          for (int i = 0; i < GameCanvas.screenWidth / 10 - 1; i++) {
            if (GameMath.nextRandom(4) == 0) {
              Particle p = new Particle(
                  RoomFrame.overlay.posX + 5 + i * 10 + GameMath.nextRandom(3),
                  RoomFrame.overlay.posY - 10);
              p.velY = 5;
              p.velX = GameMath.nextNonZeroRandom(2);
              p.lifetime = GameCanvas.screenHeight / 5 + GameMath.nextNonZeroRandom(10);
              p.frame = GameMath.nextRandom(9);
              this.particles.add(p);
            }
          }
        }
        this.posX += this.velX;
        this.posY += this.velY;
        if (this.age >= this.duration && this.particles.size() == 0) {
          finish();
          return;
        }
        break;
      case 160:
        // Particles move by their own velocity. Their vertical speed is forced to +1 on ages 6 to
        // 12 and to -1 otherwise.
        for (int i = 0; i < this.particles.size(); i++) {
          Particle p = (Particle) this.particles.get(i);
          p.posX += p.velX;
          p.posY += p.velY;
          if (this.age >= 6 && this.age <= 12) {
            p.velY = 1;
          } else {
            p.velY = -1;
          }
          // After age 10, inner particles switch to random frames 2 or 3, while the first and last
          // in the list are marked dead.
          if (this.age > 10) {
            if (i != 0 && i != this.particles.size() - 1) {
              p.frame = 2 + GameMath.nextRandom(2);
            } else {
              p.dead = true;
            }
          } else if (this.age > 14 && i == 1) {
            p.dead = true;
          }
        }
        if (this.age >= this.duration) {
          finish();
          return;
        }
        break;
      case 161:
        for (int i = 0; i < this.particles.size(); i++) {
          Particle p = (Particle) this.particles.get(i);
          p.update();
          if (p.age >= p.lifetime) {
            this.particles.removeAt(i);
            i--;
          }
        }
        // Until age 20 - counter, velX flips sign on a one-in-four chance each tick. After that
        // velX and any upward velY are eased toward 0 by one per tick.
        if (this.age < 20 - this.counter) {
          if (GameMath.nextRandom(4) == 0) {
            this.velX = -this.velX;
          }
        } else {
          if (this.velX > 0) {
            this.velX--;
          }
          if (this.velX < 0) {
            this.velX++;
          }
          if (this.velY < 0) {
            this.velY++;
          }
        }
        // The burst fires at age 20 + extraCount - counter: counter 5 and extraCount 3 give age
        // 18. It creates 7 + nextRandom(3) particles whose positions and speeds are in hundredths,
        // placed at the effect's position times 100.
        if (this.age == 20 + this.extraCount - this.counter) {
          int count = 7 + GameMath.nextRandom(3);
          int c = 0;
          while (c < count) {
            Particle p = new Particle();
            p.posX = this.posX * 100 + GameMath.nextNonZeroRandom(200);
            p.posY = this.posY * 100 + GameMath.nextNonZeroRandom(200);
            p.velX = GameMath.nextNonZeroRandom(200);
            p.velY = GameMath.nextNonZeroRandom(200);
            p.frame = 2 + GameMath.nextRandom(2);
            p.lifetime = 6 + GameMath.nextRandom(3);
            this.particles.add(p);
            ++c;
          }
        }
        this.posX += this.velX;
        this.posY += this.velY;
        if (this.age >= this.duration && this.particles.size() == 0) {
          finish();
          return;
        }
        break;
      case 162:
        // Stops vertical motion at age 20. Area shots of type 10 hit the target's middle on ages
        // 100, 105 and 110, so this state needs a target.
        if (this.age == 20) {
          this.velY = 0;
        }
        if (this.age == 100 || this.age == 105 || this.age == 110) {
          GameScreen.addAreaShot((short) 10, 0, this.target.originX,
              this.target.originY - this.target.hoverOffset - this.target.height / 2, this.side,
              this.target);
        }
        // From age 31 to 119, lifts the target by setting hoverOffset to (age - 20) / 10, rising
        // from 1 to 9.
        if (this.age > 30 && this.age < 120) {
          this.target.hoverOffset = (this.age - 20) / 10;
        }
        this.posY += this.velY;
        this.posX += this.velX;
        // On age 114 it restarts from the target's centre with coordinates times 100, flying 50
        // per tick in the target's facing direction (negative for facing 0) and slightly upward.
        if (this.age == 114) {
          this.posX = this.target.originX * 100;
          this.posY = (this.target.originY - this.target.hoverOffset - this.target.height / 2) * 100;
          this.velX = 50;
          if (this.target.facing == 0) {
            this.velX = -50;
          }
          this.velY = -15;
        }
        if (this.age >= this.duration) {
          // When the target is the world fighter, ending this effect also starts the transition
          // into GameState2.nextMode and resets the scene. In every case all effects are cleared.
          if (this.target == GameScreen.world) {
            Player.initialized = true;
            GameState2.transition.stage = 1;
            GameState2.transition.start(GameState2.nextMode);
            GameState2.transition.progress = 0;
            GameScreen.world.stopAll();
            GameState2.resetScene();
          }
          GameScreen.clearEffects();
          finish();
          return;
        }
        break;
      case 163:
        if (this.age >= this.duration) {
          finish();
          return;
        }
        break;
      case 164: {
        // animFrame cycles through 0, 1 and 2.
        super.animFrame++;
        if (super.animFrame > 2) {
          super.animFrame = 0;
        }
        boolean b = true;
        // A particle with age 0 is in flight and moves by its velocity. At duration each one in
        // flight is set to age 1, and from then it counts up and is removed once (age - 1) / 2
        // reaches 5, which is at age 11. The effect ends only when no particle is in flight or
        // fading.
        for (int i = 0; i < this.particles.size(); i++) {
          Particle p = (Particle) this.particles.get(i);
          if (p.age == 0) {
            b = false;
            if (this.age >= this.duration) {
              p.age = 1;
            } else {
              p.posX += p.velX;
              p.posY += p.velY;
            }
          } else if (p.age > 0) {
            p.age++;
            if ((p.age - 1) / 2 >= 5) {
              p.age = -1;
              this.particles.remove(p);
            }
            b = false;
          }
        }
        if (b) {
          finish();
          return;
        }
        break;
      }
      case 165:
        // animFrame advances on every second game frame and wraps within 0 to 3. The effect lives
        // only as long as the owner's actionMode stays 5.
        if (GameState2.frameCount % 2 == 0) {
          super.animFrame++;
        }
        if (super.animFrame > 3) {
          super.animFrame = 0;
        }
        if (this.owner.actionMode != 5) {
          finish();
          return;
        }
        break;
      case 166:
        // Steps count once per tick and shows sequence[count] while count is below length - 1.
        // Once count passes the length, it resets to 0 and the effect finishes.
        this.count++;
        if (this.count > this.sequence.length) {
          this.count = 0;
          finish();
        }
        if (this.count < this.sequence.length - 1) {
          super.animFrame = this.sequence[this.count];
          return;
        }
        break;
      case 168:
        // Falling particles with gravity, ended purely by duration.
        for (int i = 0; i < this.particles.size(); i++) {
          Particle p = (Particle) this.particles.get(i);
          p.update();
          p.velY++;
        }
        if (this.age >= this.duration) {
          finish();
          return;
        }
        break;
      case 175: {
        // Same as state 40 except that suitable ground gets a single type 63 shot at the centre
        // instead of two flanking ones.
        if (this.target != null) {
          this.posX = this.target.originX;
          this.posY = this.target.originY - this.target.height - 20;
          if (this.age == 4) {
            GameScreen.addAreaShot((short) 38, 0, this.target.originX,
                this.target.originY - this.target.height / 2, this.side, this.owner);
          }
        }
        if (this.age == 4 && !GameState2.paused) {
          int tile = GameState2.terrain.tileAt(this.posX, this.posY + 85);
          if (tile == 0 || tile == 2) {
            GameScreen.addAreaShot((short) 63, 0, this.posX, this.posY + 75, this.side,
                this.owner);
            GameScreen.addAreaShot((short) 110, 0, this.posX, this.posY + 75, this.side,
                this.owner);
          }
        }
        if (this.age > this.duration) {
          finish();
          return;
        }
        break;
      }
      // Any state not listed behaves as a plain timed effect, finishing once age reaches duration.
      default:
        if (this.age >= this.duration) {
          finish();
        }
        break;
    }
  }
}
