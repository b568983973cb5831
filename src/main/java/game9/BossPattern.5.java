/*
 * Advances one tick of a short-lived effect actor whose behaviour is picked by patternId. Each
 * call first raises elapsed. The switch then moves the actor by its velocity, spawns and ages
 * entries in the particles list, and fires follow-up effects through GameScreen and Hud. Most
 * cases end once elapsed reaches endTick; others also wait for the list to empty, or check
 * GameState3.clock against startTime. Position, velocity, rate, facing and owner live in the
 * superclass; the particle list, target, variant and timing fields are kept here. step must be
 * called once per frame, because many cases act only on exact elapsed values.
 */
package game9;

public final class BossPattern extends Actor2 {

  /**
   * Extra delay in ticks, read only by case 161, where it moves the spark burst to tick 20 +
   * height - jitter.
   */
  private int height;

  private int[][]        grid;
  private static int[][] cachedGrid;
  /**
   * Ticks taken off case 161's timing: it shortens the random zigzag phase (elapsed < 20 - jitter)
   * and brings the spark burst earlier. With 0, the zigzag runs while elapsed < 20.
   */
  private int                jitter      = 0;
  /**
   * Per-instance list that holds Particle or Projectile entries, depending on the pattern. Cases
   * 7, 96 and 126 cast every entry to Projectile, so those patterns must only ever hold
   * projectiles. Many cases end only when this list is empty after endTick.
   */
  private Vector particles = new Vector();

  /**
   * Read by case 88, indexed by elapsed, and by case 119, which uses its length as each new
   * particle's lifetime.
   */
  private int[]  frameSequence;

  /**
   * Frame list for case 166. Each tick that case copies frames[counter] into frame while counter
   * is below frames.length - 1.
   */
  private int[]  frames;
  /**
   * Cursor into frames, advanced once per tick by case 166 and reset to 0 when that pattern ends.
   */
  private int    counter;
  /**
   * Clock reading that cases 96, 130, 131, 150, 152 and 156 subtract from GameState3.clock to
   * decide when to finish.
   */
  private long   startTime;
  /**
   * Limit for that clock difference. Case 96 compares the raw difference; cases 130, 131, 150 and
   * 152 divide it by 1000 first; case 156 divides it by 100.
   */
  private int    duration;

  /**
   * Actor that several patterns follow, teleport or damage, and many cases skip that work when it
   * is null. Cases 28 and 56 do not move it while its state is 4, case 96 ends on that state, and
   * case 106 switches it from 4 to 2.
   */
  private Actor target;

  /**
   * Sub-mode read only by some cases. In case 75/78, 1 suppresses sparks and 0 forces exactly one
   * per tick. In case 73/74, values 0 to 4 pick which coordinates slide. In case 127, the units
   * digit and the tens part choose the outcome.
   */
  private byte variant = 0;

  // =========================================================
  // STEP — per-frame tick everything
  // =========================================================
  public final void step() {
    // Raised before the switch, so every test below sees the already-advanced count. A check for
    // elapsed == 5 fires on the fifth call after elapsed was 0.
    ++elapsed;
    // Each case is one effect pattern; markDone() ends it.
    switch (patternId) {

      // Moving spark emitter. It holds still for its first 10 ticks and sprays sparks every tick
      // until endTick + 10. It ends only once every spark has aged out, so sparks from the last
      // emitting tick still finish their arc.
      case 75:
      case 78:
        if (elapsed > 10) {
          x += vx;
          y += vy;
        }
        if (variant != 1) {
          if (elapsed < endTick + 10) {
            // Spark count for this tick, drawn by randomRange(1, 4). Variant 0 overrides it to a
            // single spark.
            int n = MathUtil.randomRange(1, 4);
            if (variant == 0) {
              n = 1;
            }
            for (int i = 0; i < n; ++i) {
              Particle p = new Particle(
                      x + MathUtil.randomNonZero(4),
                      y + MathUtil.randomNonZero(4));
              p.kind = MathUtil.randomBelow(3);
              // Starting vertical speed of -1 + randomBelow(3). The update loop below adds 1 every
              // tick, so each spark's vertical step grows by 1 per tick.
              p.vy = -1 + MathUtil.randomBelow(3);
              p.vx = MathUtil.randomNonZero(2);
              p.lifetime = 8 + MathUtil.randomBelow(4);
              particles.add(p);
            }
          }
        }
        // Moves each spark, adds one unit of gravity, and drops it once age reaches lifetime. The
        // --idx after remove keeps the scan on the entry that slid into the freed slot, so no
        // spark is skipped.
        for (int idx = 0; idx < particles.size(); ++idx) {
          Particle p = (Particle) particles.get(idx);
          p.update();
          ++p.vy;
          if (p.age >= p.lifetime) {
            particles.remove(p);
            --idx;
          }
        }
        // Needs both the 10-tick tail after endTick and an empty list. Sparks spawned on the last
        // emitting tick therefore keep the pattern alive until they expire.
        if (elapsed >= endTick + 10 && particles.size() == 0) {
          markDone();
        }
        break;
      
      // Plain timers: nothing moves and nothing is spawned. The pattern lasts until elapsed
      // reaches endTick.
      case 10:
      case 12:
      case 45:
      case 51:
      case 52:
      case 57:
      case 100:
      case 136:
        if (elapsed >= endTick) {
          markDone();
        }
        break;
      
      case 3:
      case 4:
      case 5:
      case 26:
      case 53:
      case 58:
      case 71:
        if (elapsed >= endTick) {
          markDone();
        }
        break;
      
      // Ballistic pattern: position advances by velocity and vy grows by rate each tick. With
      // variant 3 it also drops a puff every third tick until endTick, and only ends after endTick
      // once all puffs have expired.
      case 6:
        if (variant == 3) {
          for (int idx = 0; idx < particles.size(); ++idx) {
            Particle p = (Particle) particles.get(idx);
            p.age++;
            // Variant 3 puffs expire at the shared Config.lifeLimit rather than at a per-particle
            // lifetime.
            if (p.age >= Config.lifeLimit) {
              particles.removeAt(idx);
            }
          }
          if (elapsed < endTick) {
            if (elapsed % 3 == 0) {
              // No new puffs are added while the game is paused, but existing ones keep ageing
              // above.
              if (!GameState3.paused) {
                Particle p = new Particle(x, y);
                particles.add(p);
              }
            }
          }
        }
        x += vx;
        y += vy;
        // Gravity-like step. Example: vy -10 with rate 2 gives vertical moves of -10, -8, -6, -4,
        // -2, 0 over the first six ticks, and the drift turns downward after that.
        vy += rate;
        if (elapsed >= endTick) {
          if (variant == 3) {
            if (particles.size() == 0) {
              if (patternId == 128) {
                GameScreen.spawnEffect((short) 92, 0,
                        x / 100, y / 100,
                        facing, owner);
              }
              markDone();
            }
          } else {
            if (patternId == 128) {
              GameScreen.spawnEffect((short) 92, 0,
                      x / 100,
                      y / 100,
                      facing, owner);
            }
            markDone();
          }
        }
        break;
      
      // Volley. On ticks 10, 13, 16 and 19 it fires one projectile at a point 140 units to the
      // left when GameState2.side is 0, otherwise to the right. Once past endTick it waits until
      // every projectile has run its lifetime.
      case 7:
        for (int idx = 0; idx < particles.size(); ++idx) {
          Projectile proj =
                  (Projectile) particles.get(idx);
          proj.update();
          // An expired projectile is removed and leaves an effect at its hudX/hudY. The --idx
          // keeps the scan aligned after removal.
          if (proj.age >= proj.lifetime) {
            particles.remove(proj);
            Hud.showEffect((short) 1, 0,
                    proj.hudX, proj.hudY,
                    facing, owner);
            --idx;
          }
        }
        if (elapsed == 10 || elapsed == 13
                || elapsed == 16 || elapsed == 19) {
          targetX = x + (GameState2.side == 0
                  ? -140 : 140);
          targetY = y;
          // The deltas are taken after retarget() so that they use whatever aim point it leaves in
          // targetX/targetY.
          retarget();
          int dx = targetX - x;
          int dy = targetY - y;
          // The atan2 angle becomes the projectile's kind through angleToFrame, so the chosen
          // sprite frame follows the direction of the shot.
          int angle = MathUtil.atan2(dx, dy);
          Projectile proj =
                  setupProjectile(dx, dy, new Projectile());
          proj.kind = angleToFrame(angle);
          particles.add(proj);
          Hud.showEffect((short) 3, 0, x, y,
                  facing, owner);
        }
        if (elapsed >= endTick) {
          if (particles.size() == 0) {
            markDone();
          }
        }
        break;

      case 11:
        updateSpiral();
        break;

      case 13:
        updateFinalAttack();
        break;

      // Vertical drift only, for endTick ticks.
      case 14:
      case 18:
        y += vy;
        if (elapsed >= endTick) {
          markDone();
        }
        break;

      // Three fixed bursts on ticks 5, 10 and 15. They sit 20, 30 and 20 units to the right,
      // mirrored to the left when facing is 0.
      case 15:
        if (elapsed == 5) {
          int side = 20;
          if (facing == 0) {
            side = -20;
          }
          // Height example: with GameState2.height 40, the first and third bursts sit 25 above
          // their base y (-20 - 10 + 5) and the second sits 15 above it (-20 + 5).
          Hud.showEffect((short) 16, 1,
                  x + side,
                  owner.posY - GameState2.height
                          / 2 - 10 + 5,
                  facing, owner);
        }
        if (elapsed == 10) {
          int side = 30;
          if (facing == 0) {
            side = -30;
          }
          Hud.showEffect((short) 16, 2,
                  x + side,
                  GameState2.posY
                          - GameState2.height
                                  / 2 + 5,
                  facing, owner);
        }
        if (elapsed == 15) {
          int side = 20;
          if (facing == 0) {
            side = -20;
          }
          Hud.showEffect((short) 16, 1,
                  x + side,
                  GameState2.posY
                          - GameState2.height
                                  / 2 - 10 + 5,
                  facing, owner);
        }
        if (elapsed >= endTick) {
          markDone();
        }
        break;

      case 16:
      case 72:
        x += vx;
        if (elapsed >= endTick) {
          markDone();
        }
        break;

      case 17:
        // Lasts six ticks past endTick before ending.
        if (elapsed >= endTick + 6) {
          markDone();
        }
        break;

      case 21:
      case 105:
        ageBullets();
        break;

      case 22:
        updateRotation();
        break;

      case 23:
        updateSpread();
        break;

      case 24:
        followTarget();
        break;

      case 25:
        updateAimedBullets();
        break;

      case 27:
        updateTrail();
        break;

      // Rising effect tied to the target. It throws a sideways-scattered effect on ticks 3, 9 and
      // 15 (elapsed % 6 == 3 while below 16). While the target's state is not 4, it snaps to the
      // target's middle height, which overrides the vy step taken just above.
      case 28:
        y += vy;
        if (elapsed >= endTick) {
          markDone();
        }
        if (elapsed % 6 == 3
                && elapsed < 16) {
          GameScreen.spawnEffect((short) 50, 0,
                  x + MathUtil.randomNonZero(20),
                  y,
                  facing, owner);
        }
        if (target != null) {
          if (target.state != 4) {
            x = target.posX;
            y = target.posY
                    - target.height / 2;
          }
        }
        break;

      case 29:
        updateSweep();
        break;

      case 30:
      case 144:
      case 145:
        restartCycle();
        break;

      // Rising column. On tick 6 a carrier particle with phase 1 is added, and on tick 8 the
      // pattern starts climbing at vy -25. Every phase-1 particle copies that vy each tick, so it
      // climbs with the pattern. Loose debris, four particles at a time, is emitted on ticks 2, 5
      // and 8.
      case 31:
        y += vy;
        if (elapsed == 6) {
          Particle p = new Particle(x, y);
          p.vy = 0;
          p.phase = 1;
          p.kind = 0;
          p.lifetime = 10;
          particles.add(p);
        }
        if (elapsed == 8) {
          vy = -25;
        }
        for (int idx = 0; idx < particles.size();
             ++idx) {
          Particle p =
                  (Particle) particles.get(idx);
          p.update();
          // Phase distinguishes the carrier (1), which tracks the pattern's vy, from debris (0),
          // which keeps its own speed.
          if (p.phase == 1) {
            p.vy = vy;
          }
          if (p.age >= p.lifetime) {
            particles.remove(p);
            --idx;
          }
        }
        if (elapsed < 10) {
          if (elapsed % 3 == 2) {
            for (int i = 0; i < 4; ++i) {
              // Debris starts within 20 units sideways of x, and between y - 19 and y + 10
              // vertically if randomBelow(30) yields 0 to 29. It rises 2 to 5 per tick.
              Particle p = new Particle(
                      x + MathUtil.randomNonZero(20),
                      y - MathUtil.randomBelow(30)
                              + 10);
              p.vy = -2
                      - MathUtil.randomBelow(4);
              p.phase = 0;
              p.kind = MathUtil.randomBelow(
                      TileRenderer.spriteCount);
              p.lifetime = MathUtil.randomRange(
                      12, 20);
              particles.add(p);
            }
          }
        }
        if (elapsed >= endTick) {
          if (particles.size() == 0) {
            markDone();
          }
        }
        break;

      // Inward counterpart of case 31. Debris spawns about 43 to 72 units above y and falls at 2
      // to 5 per tick. It is emitted on ticks 1 and 2 and then every third tick (5, 8, ...) until
      // endTick. From tick 6 the pattern is pinned to the target's position.
      case 32:
        if (target != null) {
          if (elapsed > 5) {
            x = target.posX;
            y = target.posY;
          }
        }
        if (elapsed < endTick) {
          if (elapsed % 3 == 2
                  || elapsed < 3) {
            for (int i = 0; i < 4; ++i) {
              Particle p = new Particle(
                      x + MathUtil.randomNonZero(20),
                      y + MathUtil.randomBelow(30)
                              - 72);
              p.vy = 2
                      + MathUtil.randomBelow(4);
              p.phase = 0;
              p.kind = MathUtil.randomBelow(
                      TileRenderer.spriteCount);
              p.lifetime = MathUtil.randomRange(
                      12, 20);
              particles.add(p);
            }
          }
        }
        // vy is cleared on tick 5 before the move below. Its starting value therefore applies only
        // to the moves of ticks 1 to 4.
        if (elapsed == 5) {
          vy = 0;
        }
        y += vy;
        for (int idx = 0; idx < particles.size();
             ++idx) {
          Particle p =
                  (Particle) particles.get(idx);
          p.update();
          if (p.phase == 1) {
            p.vy = vy;
          }
          if (p.age >= p.lifetime) {
            particles.remove(p);
            --idx;
          }
        }
        if (elapsed >= endTick) {
          if (particles.size() == 0) {
            markDone();
          }
        }
        break;

      // Every fifth tick, an effect beside the owner, 28 units to the facing side. The height term
      // parses as (owner.height / 3) << 1. Example: height 60 places it at posY - bobOffset - 40 +
      // 10, that is 30 above the owner's posY less its bob.
      case 33:
        if (elapsed % 5 == 0) {
          int offsetX = 28;
          if (facing == 0) {
            offsetX = -28;
          }
          int faceDir = 0;
          Hud.showEffect((short) 25, 2,
                  owner.posX + offsetX,
                  owner.posY - owner.bobOffset
                          - (owner.height / 3 << 1) + 10,
                  facing, owner);
        }
        if (elapsed >= endTick) {
          markDone();
        }
        break;

      // Only waits for endTick and an empty list; this case never adds to the list itself.
      case 35:
        if (elapsed >= endTick) {
          if (particles.size() == 0) {
            markDone();
          }
        }
        break;

      // Moves for endTick ticks and ends one tick later, because the end test is strict.
      case 36:
        if (elapsed <= endTick) {
          x += vx;
          y += vy;
        }
        if (elapsed > endTick) {
          markDone();
        }
        break;

      case 37:
        updateWave();
        break;

      case 38:
      case 138:
        updateRandomBurst();
        break;

      // Hovers 20 units above the target's head. One tick after endTick it hands over to a
      // follow-up effect: id 40 with the same variant, or id 175 for variant 3. With a target,
      // that effect is attached to the target's graphics and a second effect is placed at its
      // middle; without one, the follow-up is spawned at the last position.
      case 39:
        if (target != null) {
          x = target.posX;
          y = target.posY - target.height - 20;
        }
        if (elapsed > endTick) {
          markDone();
          if (target != null) {
            if (variant != 3) {
              GameScreen.spawnAttachedEffect((short) 40, variant,
                      target.posX,
                      target.posY
                              - target.height - 20,
                      target.gfxId,
                      target.animId, variant,
                      owner);
            } else {
              GameScreen.spawnAttachedEffect((short) 175, 0,
                      target.posX,
                      target.posY
                              - target.height - 20,
                      target.gfxId,
                      target.animId, variant,
                      owner);
            }
            GameScreen.spawnEffect((short) 108, 8,
                    target.posX,
                    target.posY
                            - target.height / 2,
                    (byte) 0, owner);
          } else {
            if (variant != 3) {
              GameScreen.spawnEffect((short) 40, variant,
                      x, y, facing, owner);
            } else {
              GameScreen.spawnEffect((short) 175, 0,
                      x, y, facing, owner);
            }
          }
        }
        break;

      // Same hover as case 39. On tick 4 it places an effect at the target's middle. If the game
      // is not paused and the tile 85 units below is type 0 or 2, it also adds three ground
      // effects 75 units below, at x - 10, x and x + 10.
      case 40:
        if (target != null) {
          x = target.posX;
          y = target.posY - target.height - 20;
          if (elapsed == 4) {
            GameScreen.spawnEffect((short) 38, 0,
                    target.posX,
                    target.posY
                            - target.height / 2,
                    facing, owner);
          }
        }
        if (elapsed == 4) {
          if (!GameState3.paused) {
            int t = GameState3.tiles.tileAt(x,
                    y + 85);
            if (t == 0 || t == 2) {
              GameScreen.spawnEffect((short) 63, 0,
                      x - 10, y + 75,
                      facing, owner);
              GameScreen.spawnEffect((short) 110, 0,
                      x, y + 75,
                      facing, owner);
              GameScreen.spawnEffect((short) 63, 0,
                      x + 10, y + 75,
                      facing, owner);
            }
          }
        }
        if (elapsed > endTick) {
          markDone();
        }
        break;

      case 41:
        // Variant 1 snaps above the target on its first tick and attaches a follow-up effect
        // there. Other variants only wait until one tick past endTick.
        if (variant == 1
                && elapsed == 1) {
          if (target != null) {
            x = target.posX;
            y = target.posY
                    - target.height - 20;
            GameScreen.spawnAttachedEffect((short) 39, 0,
                    target.posX,
                    target.posY
                            - target.height - 20,
                    target.gfxId,
                    target.animId, (byte) 0,
                    owner);
          }
        }
        if (elapsed > endTick) {
          markDone();
        }
        break;

      case 44:
        // Like case 33, but every fourth tick, 25 units to the facing side, and positioned from
        // GameState2's position, bob and height rather than the owner's.
        if (elapsed % 4 == 0) {
          int offsetX = 25;
          if (facing == 0) {
            offsetX = -25;
          }
          Hud.showEffect((short) 35, 0,
                  GameState2.posX + offsetX,
                  GameState2.posY
                          - GameState2.bobOffset
                          - (GameState2.height / 3 << 1)
                          + 10,
                  facing, owner);
        }
        if (elapsed >= endTick) {
          markDone();
        }
        break;

      case 46:
        if (elapsed >= endTick) {
          markDone();
        }
        break;

      // Ends as soon as every particle has expired, with no endTick check. An empty list ends it
      // on the first tick.
      case 47:
        for (int idx = 0; idx < particles.size();
             ++idx) {
          Particle p =
                  (Particle) particles.get(idx);
          p.update();
          if (p.age >= p.lifetime) {
            particles.remove(p);
            --idx;
          }
        }
        if (particles.size() == 0) {
          markDone();
        }
        break;

      // Particles fall under one unit of gravity per tick but are never removed here. The pattern
      // ends purely on endTick.
      case 48:
      case 50:
      case 120:
        for (int idx = 0; idx < particles.size();
             ++idx) {
          Particle p =
                  (Particle) particles.get(idx);
          p.update();
          ++p.vy;
        }
        if (elapsed >= endTick) {
          markDone();
        }
        break;

      // Travelling strike: it moves for endTick ticks, then places an effect at the target's
      // middle and calls hitActor(2, target) before ending.
      case 49:
        x += vx;
        y += vy;
        if (elapsed >= endTick) {
          GameScreen.spawnEffect((short) 50, 0,
                  target.posX,
                  target.posY
                          - target.height / 2,
                  facing, owner);
          hitActor(2, target);
          markDone();
        }
        break;

      case 54:
        spawnRingBurst();
        break;

      case 55:
        if (target != null) {
          x = target.posX;
          y = target.posY;
        }
        if (elapsed >= endTick) {
          markDone();
        }
        break;

      case 56:
        // On tick 3 the target, unless its state is 4, is moved onto this pattern's position, and
        // that position also becomes its spawn point. When the pattern ends, the target's pending
        // flag is cleared.
        if (elapsed == 3) {
          if (target != null
                  && target.state != 4) {
            target.posX = x;
            target.posY = y;
            target.spawnX = x;
            target.spawnY = y;
          }
        }
        if (elapsed >= endTick) {
          if (target != null) {
            target.pending = false;
          }
          markDone();
        }
        break;

      case 59:
        updateAimTrack();
        break;

      case 60:
      case 107:
        for (int idx = 0; idx < particles.size(); ++idx) {
          Particle p =
                  (Particle) particles.get(idx);
          p.update();
        }
        if (elapsed >= endTick) {
          markDone();
        }
        break;

      // Drops a trail particle on every odd tick up to endTick - 20. The first (tick 1) gets kind
      // 0, the one on tick endTick - 20 gets kind 2 (only if that tick is odd), and the rest get
      // kind 1.
      case 62:
        if (elapsed <= endTick - 20
                && elapsed % 2 == 1) {
          Particle p = new Particle(x, y);
          if (elapsed == 1) {
            p.kind = 0;
          } else if (elapsed == endTick - 20) {
            p.kind = 2;
          } else {
            p.kind = 1;
          }
          particles.add(p);
        }
        x += vx;
        if (elapsed >= endTick) {
          markDone();
        }
        break;

      case 69:
      case 83:
        // Ends on GameState3.clock rather than on ticks, once timeoutMillis have passed since
        // startMillis. The particle bobbing below still runs on that final tick.
        if (GameState3.clock
                - startMillis >= timeoutMillis) {
          markDone();
        }
        for (int idx = 0; idx < particles.size();
             ++idx) {
          Particle p =
                  (Particle) particles.get(idx);
          // Each particle bobs between y -30 and 0: its velocity flips when it is at or beyond a
          // bound while still heading outward. Example: vy 4 from y -2 moves to 2, then flips to
          // -4 and returns to -2.
          if (((p.vy > 0
                  && p.y >= 0)
                  || (p.vy < 0
                          && p.y <= -30))) {
            p.vy = -p.vy;
          }
          p.y += p.vy;
        }
        break;

      case 70:
        for (int idx = 0; idx < particles.size();
             ++idx) {
          Particle p =
                  (Particle) particles.get(idx);
          if (((p.vy > 0
                  && p.y >= 0)
                  || (p.vy < 0
                          && p.y <= -30))) {
            p.vy = -p.vy;
          }
          p.y += p.vy;
        }
        // Same bobbing as case 69, plus a one-time teleport of the target to targetX/targetY on
        // tick 30.
        if (elapsed == 30) {
          target.posX = targetX;
          target.posY = targetY;
        }
        if (elapsed >= endTick) {
          markDone();
        }
        break;

      case 73:
      case 74:
        // Each variant slides one coordinate of (x, y) and one of (targetX, targetY) by rate per
        // tick. Example: variant 0 with rate 3 lowers targetX by 3 and adds 3 to y every tick.
        // Variants other than 0 to 4 move nothing.
        if (variant == 3) {
          x += rate;
          targetY += rate;
        } else {
          if (variant == 0) {
            targetX -= rate;
            y += rate;
          } else {
            if (variant == 1) {
              x -= rate;
              targetY -= rate;
            } else {
              if (variant == 2) {
                targetX += rate;
                y -= rate;
              } else {
                if (variant == 4) {
                  targetX += rate;
                  y += rate;
                }
              }
            }
          }
        }
        if (elapsed >= endTick) {
          markDone();
        }
        break;

      // Same end rule as case 47: it finishes as soon as the list is empty, regardless of endTick.
      case 76:
        for (int idx = 0; idx < particles.size();
             ++idx) {
          Particle p =
                  (Particle) particles.get(idx);
          p.update();
          if (p.age >= p.lifetime) {
            particles.remove(p);
            --idx;
          }
        }
        if (particles.size() == 0) {
          markDone();
        }
        break;

      case 79:
        y += vy;
        if (elapsed >= endTick) {
          markDone();
        }
        break;

      // After a particle passes its lifetime, it switches to kind 2 at age lifetime + 2 and kind 3
      // at lifetime + 4, and is removed at lifetime + 6. Example: lifetime 10 gives kind 2 at age
      // 12, kind 3 at 14 and removal at 16.
      case 84:
        for (int idx = 0; idx < particles.size();
             ++idx) {
          Particle p =
                  (Particle) particles.get(idx);
          p.update();
          if (p.age > p.lifetime) {
            if (p.age - p.lifetime == 2) {
              p.kind = 2;
            }
            if (p.age - p.lifetime == 4) {
              p.kind = 3;
            }
            if (p.age - p.lifetime == 6) {
              particles.remove(p);
              --idx;
            }
          }
        }
        if (particles.size() == 0) {
          if (elapsed >= endTick) {
            markDone();
          }
        }
        break;

      case 85:
        restartCycleLong();
        break;

      case 87:
      case 128:
        x += vx;
        y += vy;
        vy += rate;
        if (elapsed >= endTick) {
          if (patternId == 128) {
            GameScreen.spawnEffect((short) 92, 0,
                    x / 100, y / 100,
                    facing, owner);
          }
          markDone();
        }
        break;

      case 88:
        y += vy;
        // While vy is still 0, each tick reads frameSequence[elapsed]. The first entry equal to 4
        // starts a fall of 3 per tick, and the lookup stops after that.
        if (vy == 0) {
          if (frameSequence[elapsed] == 4) {
            vy = 3;
          }
        }
        if (elapsed >= endTick) {
          markDone();
        }
        break;

      case 93:
        for (int idx = 0; idx < particles.size();
             ++idx) {
          Particle p =
                  (Particle) particles.get(idx);
          p.update();
          ++p.vy;
          if (p.age >= p.lifetime) {
            particles.remove(p);
            --idx;
          }
        }
        if (elapsed > 0) {
          if (particles.size() == 0) {
            markDone();
          }
        }
        break;

      // Loops particles: one that climbs more than 60 units above its baseY jumps back to baseY.
      // This case never calls markDone.
      case 95:
        for (int idx = 0; idx < particles.size(); ++idx) {
          Particle p = (Particle) particles.get(idx);
          p.update();
          if (p.y < p.baseY - 60) {
            p.y = p.baseY;
          }
        }
        break;

      // Projectiles fly for their lifetime, then stop and sit on the target's middle. The pattern
      // ends early if the target is null, in state 4 or done. Once duration has passed, each
      // projectile bursts into three effects before the list is cleared.
      case 96:
        for (int idx = 0; idx < particles.size();
             ++idx) {
          Projectile proj =
                  (Projectile) particles.get(idx);
          proj.age++;
          if (proj.age < proj.lifetime) {
            proj.x += proj.vx;
            proj.y += proj.vy;
          } else {
            if (target != null) {
              proj.vx = 0;
              proj.vy = 0;
              proj.x = target.posX;
              proj.y = target.posY
                      - target.height / 2;
            }
            if (target == null || target.state == 4
                    || target.isDone()) {
              particles.clear();
              markDone();
            }
          }
        }
        if (GameState3.clock - startTime >= duration) {
          for (int m = 0; m < particles.size(); ++m) {
            Projectile proj =
                    (Projectile) particles
                            .get(m);
            // Three effects per projectile, at offsets (-20, -20), (0, 0) and (20, -20) from it.
            for (int k = 0; k < 3; ++k) {
              GameScreen.spawnEffect((short) 4, 0,
                      proj.x - 20 + k * 20,
                      proj.y - 20
                              + (k % 2) * 20,
                      facing, owner);
            }
          }
          particles.clear();
          markDone();
        }
        break;

      // The effect on the target fires exactly on tick endTick. The pattern keeps moving for five
      // more ticks before ending.
      case 97:
        x += vx;
        y += vy;
        if (elapsed == endTick) {
          if (target != null) {
            GameScreen.spawnEffect((short) 35, 0,
                    target.posX,
                    target.posY
                            - target.height / 2,
                    facing, owner);
          }
        }
        if (elapsed >= endTick + 5) {
          markDone();
        }
        break;

      case 98:
      case 99:
        // A flash particle every third tick up to endTick - 5, each dropped when its age reaches
        // 5. Example: a flash spawned on tick 15 ages to 1 that same tick and is dropped on tick
        // 19, so with endTick 20 the list is empty when the end test runs.
        if (elapsed % 3 == 0
                && elapsed <= endTick - 5) {
          Particle p = new Particle(
                  x + MathUtil.randomNonZero(30),
                  y + MathUtil.randomNonZero(10));
          particles.add(p);
        }
        if (elapsed >= endTick) {
          if (particles.size() == 0) {
            markDone();
          }
        }
        for (int idx = 0; idx < particles.size();
             ++idx) {
          Particle p =
                  (Particle) particles.get(idx);
          p.age++;
          if (p.age >= 5) {
            particles.remove(p);
            --idx;
          }
        }
        break;

      case 101:
      case 104:
        // Two bursts of randomRange(4, 7) upward particles, on ticks 3 and 6. A particle is
        // dropped only once its age exceeds its lifetime (strict >), one tick later than in most
        // cases.
        if (elapsed == 3 || elapsed == 6) {
          int n = MathUtil.randomRange(4, 7);
          for (int j = 0; j < n; ++j) {
            Particle p = new Particle(
                    x + MathUtil.randomNonZero(20),
                    y + MathUtil.randomNonZero(10));
            p.lifetime = MathUtil.randomRange(8, 11);
            p.vy = -MathUtil.randomRange(5, 7);
            particles.add(p);
          }
        }
        for (int idx = 0; idx < particles.size();
             ++idx) {
          Particle p =
                  (Particle) particles.get(idx);
          p.update();
          if (p.age > p.lifetime) {
            particles.remove(p);
            --idx;
          }
        }
        if (particles.size() == 0) {
          if (elapsed >= endTick) {
            markDone();
          }
        }
        break;

      // Sits 6 units right of the target for variant 0, otherwise 6 left, at the target's middle
      // height plus 14.
      case 102:
        if (target != null) {
          if (variant == 0) {
            x = target.posX + 6;
          } else {
            x = target.posX - 6;
          }
          y = target.posY
                  - target.height / 2 + 14;
        }
        if (elapsed >= endTick) {
          markDone();
        }
        break;

      case 103:
        // On tick 15 aimLock is set to -1; the pattern otherwise waits for endTick.
        if (elapsed == 15) {
          aimLock = -1;
        }
        if (elapsed >= endTick) {
          markDone();
        }
        break;

      case 106:
        // Every tick while running, a target in state 4 is forced to state 2 with a timer of 10.
        if (target != null) {
          if (target.state == 4) {
            target.state = 2;
            target.timer = 10;
          }
        }
        if (elapsed >= endTick) {
          markDone();
        }
        break;

      case 108:
        for (int idx = 0; idx < particles.size();
             ++idx) {
          Particle p =
                  (Particle) particles.get(idx);
          // Gravity is applied only on even ages, so particles gain fall speed half as fast as in
          // cases 48 or 168.
          if (p.age % 2 == 0) {
            p.vy++;
          }
          p.update();
        }
        if (elapsed >= endTick) {
          markDone();
        }
        break;

      case 110:
      case 115:
        updateHoming();
        break;

      // Follows the target's position. Particles are created near (0, 0) rather than at x, y, so
      // their coordinates act as offsets. Three are added every odd tick, each rising 12 to 20 per
      // tick, and they are removed once above -210.
      case 111:
        if (target != null) {
          x = target.posX;
          y = target.posY;
        }
        for (int idx = 0; idx < particles.size();
             ++idx) {
          Particle p =
                  (Particle) particles.get(idx);
          p.update();
          if (p.y < -210) {
            particles.removeAt(idx);
            --idx;
          }
        }
        if (elapsed % 2 == 1) {
          for (int i = 0; i < 3; ++i) {
            Particle p = new Particle(
                    MathUtil.randomNonZero(20),
                    -5
                            + MathUtil.randomBelow(10));
            p.vy = -MathUtil.randomRange(12, 20);
            p.kind = MathUtil.randomBelow(
                    TileRenderer.spriteCount);
            particles.add(p);
          }
        }
        if (elapsed >= endTick) {
          markDone();
        }
        break;

      case 112:
        // level ramps up over the last six ticks. Example: with endTick 20, ticks 14 to 20 give
        // level 0, 1, 1, 2, 2, 3, 3 (3 - (20 - elapsed) / 2).
        if (elapsed >= endTick - 6) {
          level = 3 - (endTick - elapsed) / 2;
        } else {
          level = 0;
        }
        if (elapsed >= endTick) {
          markDone();
        }
        break;

      // Expanding ring. On each of ticks 1 to 7 it adds n points spaced evenly around a random
      // start angle. Each point is pushed out by elapsed * rate horizontally and elapsed * (rate -
      // 4) vertically, so the ring is flatter than it is wide.
      case 113:
        if (elapsed == 1) {
          GameScreen.spawnEffect((short) 63, 3, x, y,
                  facing, owner);
        }
        if (elapsed < 8) {
          int n = 4;
          int skip = -1;
          // n is 4 by default, 5 for variant 1 and 8 for variant 2. skip names the index that
          // variant 1 marks as kind 1.
          if (variant == 1) {
            n = 5;
            skip = 0;
          } else {
            if (variant == 2) {
              n = 8;
            }
          }
          // Spacing between points. Example: n 5 gives step 72, and the random start below one
          // step rotates the whole ring; elapsed * 5 then turns each later ring 5 more.
          int step = 360 / n;
          int startAngle =
                  MathUtil.randomBelow(step);
          for (int a = 0; a < n; ++a) {
            Particle p = new Particle();
            int ang = MathUtil.normalizeAngle(
                            startAngle + step * a)
                    + elapsed * 5;
            // Coordinates are kept multiplied by 1000 and divided back by 1000 wherever they meet
            // tiles or effects.
            p.x = (x * 1000)
                    + (MathUtil.cos(ang)
                      * elapsed * rate);
            p.y = (y * 1000)
                    + (MathUtil.sin(ang)
                      * elapsed * (rate - 4));
            p.phase = 0;
            p.flag = 1;
            // Variant 2 marks every even-indexed point as kind 1, variant 1 marks only point 0,
            // and other variants keep skip at -1, so none are marked.
            if (variant == 2) {
              if (a % 2 == 0) {
                p.kind = 1;
              }
            } else {
              if (skip == a) {
                p.kind = 1;
              }
            }
            particles.add(p);
          }
        }
        for (int idx = 0; idx < particles.size();
             ++idx) {
          Particle p =
                  (Particle) particles.get(idx);
          p.age++;
          // On a point's first tick only: a tile of type 0 or 2 under it spawns an effect whose
          // variant depends on kind; otherwise the point is flagged dead and removed below. In
          // addition, one point in six (randomBelow(6) == 0) spawns another effect.
          if (p.age == 1) {
            if (p.phase == 0) {
              int t = GameState3.tiles.tileAt(
                      p.x / 1000,
                      p.y / 1000);
              if (t == 0 || t == 2) {
                GameScreen.spawnEffect((short) 66,
                        p.kind == 1
                                ? 0 : 1,
                        p.x / 1000,
                        p.y / 1000,
                        facing, owner);
              } else {
                p.dead = true;
              }
            }
            if (MathUtil.randomBelow(6) == 0) {
              GameScreen.spawnEffect((short) 110,
                      p.kind == 1
                              ? 0 : 1,
                      p.x / 1000,
                      p.y / 1000,
                      facing, owner);
            }
          }
          // Surviving points live while age / 3 stays below TileRenderer.ringSize, that is for 3 *
          // ringSize ticks.
          if (p.age / 3
                  >= TileRenderer.ringSize
                  || p.dead) {
            particles.remove(p);
            --idx;
          }
        }
        if (elapsed >= endTick) {
          if (particles.size() == 0) {
            markDone();
          }
        }
        break;

      case 114:
        x += vx;
        if (elapsed >= endTick) {
          markDone();
        }
        break;

      case 116:
        for (int idx = 0; idx < particles.size();
             ++idx) {
          Particle p =
                  (Particle) particles.get(idx);
          p.update();
          if (p.age >= p.lifetime) {
            particles.remove(p);
            --idx;
          }
        }
        // Two emitters that stop at endTick. Every fifth tick from tick 1 there is a coin-flip
        // chance of a long-lived particle (12 to 18 ticks). Every fourth tick from tick 1 a
        // short-lived one (4 to 7 ticks) is always added.
        if (elapsed % 5 == 1) {
          if (elapsed < endTick) {
            if (MathUtil.randomBelow(2) == 0) {
              Particle p = new Particle();
              p.x = x
                      + MathUtil.randomNonZero(10);
              p.y = y
                      + MathUtil.randomBelow(20);
              p.vx = MathUtil
                      .randomNonZero(3);
              p.vy = -MathUtil
                      .randomRange(3, 7);
              p.lifetime = MathUtil
                      .randomRange(12, 18);
              particles.add(p);
            }
          }
        }
        if (elapsed % 4 == 1) {
          if (elapsed < endTick) {
            Particle p = new Particle();
            p.x = x
                    + MathUtil.randomNonZero(15);
            p.y = y
                    + MathUtil.randomBelow(20);
            p.vx = MathUtil.randomNonZero(3);
            p.vy = -MathUtil.randomRange(3, 7);
            p.lifetime = MathUtil.randomRange(4, 7);
            particles.add(p);
          }
        }
        if (elapsed >= endTick) {
          if (particles.size() == 0) {
            markDone();
          }
        }
        break;

      case 119:
        for (int idx = 0;
             idx < particles.size();
             ++idx) {
          Particle p =
                  (Particle) particles.get(idx);
          p.update();
          if (p.age >= p.lifetime) {
            particles.removeAt(idx);
            --idx;
          }
        }
        // Every third tick a particle is launched at 6 per tick toward the facing side (negative
        // when facing is 0). It lives for as many ticks as frameSequence has entries.
        if (elapsed % 3 == 0) {
          if (elapsed < endTick) {
            Particle p = new Particle();
            p.x = x;
            p.y = y;
            if (facing == 0) {
              p.vx = -6;
            } else {
              p.vx = 6;
            }
            p.lifetime = frameSequence.length;
            particles.add(p);
          }
        }
        if (elapsed >= endTick) {
          if (particles.size() == 0) {
            markDone();
          }
        }
        break;

      // Staged sequence. Stage 0 flies ballistically in x100 coordinates until vy stops being
      // negative. Stage 1 counts level up to 8, then fires a projectile aimed at a point 15 above
      // the owner. Stage 2 waits for that projectile to expire, then launches a final one. The
      // blocks run in reverse stage order, so a stage entered on one tick first runs on the next.
      case 126:
        for (int idx = 0;
             idx < particles.size();
             ++idx) {
          Projectile proj =
                  (Projectile) particles.get(idx);
          proj.update();
          if (proj.age >= proj.lifetime) {
            particles.removeAt(idx);
            --idx;
          }
        }
        // x and y are stored times 100 in this pattern, so they are divided by 100 for projectiles
        // and effects.
        if (stage == 2) {
          if (particles.size() == 0) {
            stage = 3;
            Projectile p =
                    new Projectile();
            p.kind = 1;
            p.lifetime = 8;
            p.x = x / 100;
            p.y = y / 100;
            p.vy = -4;
            particles.add(p);
            GameScreen.spawnEffect((short) 108, 7,
                    x / 100 - 4,
                    y / 100,
                    facing, owner);
            GameScreen.spawnEffect((short) 108, 7,
                    x / 100 + 4,
                    y / 100,
                    facing, owner);
          }
        }
        if (stage == 1) {
          ++level;
          if (level == 8) {
            stage = 2;
            trackX = owner.posX;
            trackY = owner.posY - 15;
            Projectile p =
                    new Projectile();
            // Vector from the aim point to this pattern in whole units, passed to aimProjectile
            // together with both endpoints.
            int dx = x / 100 - trackX;
            int dy = y / 100 - trackY;
            p.kind = 0;
            aimProjectile(dx, dy, p,
                    trackX, trackY,
                    x / 100, y / 100);
            particles.add(p);
            owner.spawned = true;
          }
        }
        if (stage == 0) {
          x += vx;
          y += vy;
          vy += rate;
          // Apex: motion stops, rate becomes 6, a timed effect is spawned there, and level
          // restarts at 0 for stage 1's count.
          if (vy >= 0) {
            vx = 0;
            vy = 0;
            rate = 6;
            stage = 1;
            GameScreen.spawnTimedEffect((short) 85, 0,
                    x / 100, y / 100,
                    500, facing, owner);
            level = 0;
          }
        }
        if (elapsed >= endTick) {
          markDone();
        }
        break;

      // For ticks 1 to 3, the owner's timer is held at 33 and it is turned to this pattern's
      // facing. At endTick the variant decides the outcome. Example: variant 14 (units digit 4 >
      // 3) sets msgA on the target, variant 4 sets msgB, variant 12 spawns effect 128 and variant
      // 2 spawns effect 126, both at level.
      case 127:
        if (elapsed < 4) {
          owner.timer = 33;
          int targetPosX = target != null ? target.posX : 0;
          int ownerPosX = owner.posX;
          owner.facingDir = facing;
        }
        x += vx;
        y += vy;
        if (elapsed >= endTick) {
          if (variant % 10 > 3) {
            if (target != null) {
              if (variant >= 10) {
                target.label = Strings.msgA;
              } else {
                target.label = Strings.msgB;
              }
            }
          } else {
            if (variant >= 10) {
              GameScreen.spawnEffect((short) 128, level,
                      x, y, (byte) 0, target);
            } else {
              GameScreen.spawnEffect((short) 126, level,
                      x, y, (byte) 0, target);
            }
          }
          markDone();
        }
        break;

      case 130:
        for (int idx = 0; idx < particles.size();
             ++idx) {
          Particle p =
                  (Particle) particles.get(idx);
          p.x += p.vx;
          p.y += p.vy;
          // Particles move by their own velocity and are removed once at or above y -60.
          if (p.y <= -60) {
            particles.removeAt(idx);
            --idx;
          }
        }
        // Every tenth tick, five particles start near the origin offsets with a random phase of 1
        // to 3, rising 4 per tick.
        if (elapsed % 10 == 0) {
          for (int i = 0; i < 5; ++i) {
            Particle p = new Particle();
            p.x = MathUtil
                    .randomNonZero(15);
            p.y = 10
                    - MathUtil.randomBelow(40);
            p.phase = 1
                    + MathUtil.randomBelow(3);
            p.vy = -4;
            p.kind = MathUtil.randomBelow(12);
            particles.add(p);
          }
        }
        // Keeps running only while (clock - startTime) / 1000 is below duration and a target
        // exists. Otherwise control falls through to markDone.
        if ((GameState3.clock - startTime)
                / 1000L < duration) {
          if (target != null) {
            break;
          }
        }
        markDone();
        break;

      case 131:
      case 152:
        if ((GameState3.clock - startTime)
                / 1000L < duration) {
          if (target != null) {
            break;
          }
        }
        markDone();
        break;

      case 132:
        x += vx;
        // Variant 1 lowers vx by 2 per tick while vx is at most 20, but facing 2 adds the 2 back,
        // leaving vx unchanged.
        if (variant == 1) {
          if (vx <= 20) {
            vx -= 2;
            if (facing == 2) {
              vx += 2;
            }
          }
        }
        if (elapsed >= endTick) {
          markDone();
        }
        break;

      case 135:
        x += vx;
        // Halving after the move. Example: vx 40 moves 40, 20, 10, 5, 2, 1, then 0, because of
        // integer division.
        vx /= 2;
        if (elapsed >= endTick) {
          markDone();
        }
        break;

      case 137:
        for (int idx = 0; idx < particles.size();
             ++idx) {
          Particle p =
                  (Particle) particles.get(idx);
          // Particles here move by the pattern's vx, not their own velocity, and are removed once
          // age reaches lifetime.
          p.x += vx;
          ++p.age;
          if (p.age >= p.lifetime) {
            particles.removeAt(idx);
            --idx;
          }
        }
        if (elapsed >= endTick) {
          markDone();
        }
        break;

      case 140:
      case 167:
        for (int idx = 0; idx < particles.size();
             ++idx) {
          Particle p =
                  (Particle) particles.get(idx);
          // One tick in three, each particle is re-placed within a few units of the pattern, which
          // gives a jitter.
          if (MathUtil.randomBelow(3) == 0) {
            p.x = x + MathUtil
                    .randomNonZero(3);
            p.y = y + MathUtil
                    .randomNonZero(3);
          }
        }
        if (elapsed >= endTick) {
          markDone();
        }
        break;

      case 143:
        y += vy;
        // Upward kick that decays. Example: vy -3 gives moves of -3, -2, -1, then 0, after which
        // it stays still.
        if (vy < 0) {
          vy++;
        }
        if (elapsed >= endTick) {
          markDone();
        }
        break;

      case 146:
        for (int idx = 0; idx < particles.size();
             ++idx) {
          Particle p =
                  (Particle) particles.get(idx);
          p.update();
        }
        if (elapsed >= endTick) {
          markDone();
        }
        break;

      case 147:
        updateSpawning();
        break;

      case 150:
        // Like case 131, but it also sits at the top of the target (posY - height) while one
        // exists.
        if (target != null) {
          x = target.posX;
          y = target.posY - target.height;
        }
        if ((GameState3.clock - startTime)
                / 1000L < duration) {
          if (target != null) {
            break;
          }
        }
        markDone();
        break;

        case 153:
          // Scripted timeline: level 1 at tick 20, level 2 at tick 40, an upward drift of -1 from
          // tick 50 and -2 from tick 60.
          if (elapsed == 20) {
            level = 1;
          } else {
            if (elapsed == 40) {
              level = 2;
            } else {
              if (elapsed == 50) {
                vy = -1;
              } else {
                if (elapsed == 60) {
                  vy = -2;
                }
              }
            }
          }
          // Random horizontal twitches of randomSigned(1, 2): one tick in ten before tick 50, one
          // in six from then on. Otherwise vx is 0.
          if (elapsed >= 50) {
            if (MathUtil.randomBelow(6) == 0) {
              vx = MathUtil.randomSigned(1, 2);
            } else {
              vx = 0;
            }
          } else {
            if (MathUtil.randomBelow(10) == 0) {
              vx = MathUtil.randomSigned(1, 2);
            } else {
              vx = 0;
            }
          }
          for (int idx = 0; idx < particles.size(); ++idx) {
            Particle p = (Particle) particles.get(idx);
            p.update();
            // A particle that leaves the camera's horizontal span is moved by one screen width, so
            // the effect keeps covering the view.
            if (p.x < Screen2.camera.x) {
              p.x += GameCanvas.screenWidth;
            } else {
              if (p.x > Screen2.camera.x
                      + GameCanvas.screenWidth) {
                p.x -= GameCanvas.screenWidth;
              }
            }
            if (p.age >= p.lifetime) {
              particles.removeAt(idx);
              --idx;
            }
          }
          // From tick 140 to 180, one candidate particle every 10 units across the screen, each
          // with a one-in-four chance. They fall at 5 per tick and live about screenHeight / 5
          // ticks, so they travel roughly one screen height.
          if (elapsed >= 140 && elapsed <= 180) {
            for (int s = 0;
                 s < GameCanvas.screenWidth / 10 - 1;
                 ++s) {
              if (MathUtil.randomBelow(4) == 0) {
                Particle p = new Particle(
                        Screen2.camera.x + 5 + s * 10
                                + MathUtil.randomBelow(3),
                        y);
                p.vy = 5;
                p.vx = MathUtil.randomNonZero(2);
                p.lifetime = GameCanvas.screenHeight / 5
                        + MathUtil.randomNonZero(10);
                p.kind = MathUtil.randomBelow(9);
                particles.add(p);
              }
            }
          }
          x += vx;
          y += vy;
          if (elapsed >= endTick) {
            if (particles.size() == 0) {
              markDone();
            }
          }
          break;

      case 154:
      case 155:
        for (int idx = 0; idx < particles.size();
             ++idx) {
          Particle p =
                  (Particle) particles.get(idx);
          p.x = MathUtil.cos(
                          MathUtil.normalizeAngle(p.phase))
                  * rate / 1000 + x;
          p.y = MathUtil.sin(
                          MathUtil.normalizeAngle(p.phase))
                  * rate / 1000 + y;
          p.phase += 30;
        }
        rate -= 2;
        if (elapsed >= endTick) {
          markDone();
        }
        break;

      case 156:
        if ((GameState3.clock - startTime) / 100L
                >= duration || target == null) {
          markDone();
        }
        if (target != null) {
          x = target.posX;
          y = target.posY - target.height;
        }
        trackY += vy;
        if (vy < 0) {
          vy++;
        }
        break;

      case 157:
        x += vx;
        if (elapsed >= endTick) {
          markDone();
        }
        break;

      case 158:
        // Effects trail the pattern on every third tick before tick 30 and on every tick from 30,
        // with a second line of effects at the opposite offset from tick 30.
        if (elapsed % 3 == 0
                || elapsed >= 30) {
          GameScreen.spawnEffect((short) 108,
                  (byte) MathUtil.randomRange(7, 9),
                  x - spread * 5,
                  y + 5,
                  (byte) 0, owner);
        }
        if (elapsed >= 30) {
          GameScreen.spawnEffect((short) 108,
                  (byte) MathUtil.randomRange(7, 9),
                  x + spread * 5,
                  y - 5,
                  (byte) 0, owner);
        }
        // Ticks 30 to 36 add -3 to vy and -spread to vx each tick.
        if (elapsed >= 30) {
          if (elapsed <= 36) {
            vy -= 3;
            vx -= spread;
          }
        }
        for (int idx = 0; idx < particles.size();
             ++idx) {
          Particle p =
                  (Particle) particles.get(idx);
          p.update();
          if (p.x < Screen2.camera.x) {
            p.x += GameCanvas.screenWidth;
          } else {
            if (p.x > Screen2.camera.x
                    + GameCanvas.screenWidth) {
              p.x -= GameCanvas.screenWidth;
            }
          }
          if (p.age >= p.lifetime) {
            particles.removeAt(idx);
            --idx;
          }
        }
        if (elapsed == 50) {
          aimLock = 0;
        }
        // On ticks 40, 42, 44, 46 and 48, effects step across the screen by a fifth of its width,
        // from the left edge + 20, or from the right edge - 20 when facing is 2. Example: width
        // 240 places them at camera.x + 20, 68, 116, 164 and 212.
        if (elapsed >= 40 && elapsed <= 48) {
          if (elapsed % 2 == 0 && !GameState3.paused) {
            int bx = Screen2.camera.x + 20
                    + (elapsed - 40) / 2
                    * (GameCanvas.screenWidth / 5);
            if (facing == 2) {
              bx = Screen2.camera.x
                      + GameCanvas.screenWidth - 20
                      - (elapsed - 40) / 2
                      * (GameCanvas.screenWidth / 5);
            }
            GameScreen.spawnEffect((short) 120, 0, bx,
                    Screen2.camera.y + 50,
                    facing, owner);
          }
        }
        // On ticks 50, 52 and 54, the same again with steps of a third of the width, starting 40
        // in from the left edge.
        if (elapsed >= 50 && elapsed <= 54) {
          if (elapsed % 2 == 0) {
            int bx = Screen2.camera.x + 40
                    + (elapsed - 50) / 2
                    * (GameCanvas.screenWidth / 3);
            if (facing == 2) {
              bx = Screen2.camera.x
                      + GameCanvas.screenWidth - 20
                      - (elapsed - 50) / 2
                      * (GameCanvas.screenWidth / 3);
            }
            GameScreen.spawnEffect((short) 120, 0, bx,
                    Screen2.camera.y + 30, facing, owner);
          }
        }
        // Screen-wide particle rain from tick 40 to 90, built like case 153's but starting 10
        // above the camera top.
        if (elapsed >= 40 && elapsed <= 90) {
          for (int s = 0;
               s < GameCanvas.screenWidth / 10 - 1;
               ++s) {
            if (MathUtil.randomBelow(4) == 0) {
              Particle p = new Particle(
                      Screen2.camera.x + 5 + s * 10
                              + MathUtil.randomBelow(3),
                      Screen2.camera.y - 10);
              p.vy = 5;
              p.vx = MathUtil.randomNonZero(2);
              p.lifetime = GameCanvas.screenHeight / 5
                      + MathUtil.randomNonZero(10);
              p.kind = MathUtil.randomBelow(9);
              particles.add(p);
            }
          }
        }
        x += vx;
        y += vy;
        if (elapsed >= endTick) {
          if (particles.size() == 0) {
            markDone();
          }
        }
        break;

      case 160:
        for (int idx = 0; idx < particles.size();
             ++idx) {
          Particle p =
                  (Particle) particles.get(idx);
          p.x += p.vx;
          p.y += p.vy;
          // The velocity set here takes effect from the next tick: particles move down by 1 during
          // ticks 6 to 12 and up by 1 otherwise. After tick 10, the first and last entries are
          // flagged dead and the rest flicker between kinds 2 and 3.
          if (elapsed >= 6 && elapsed <= 12) {
            p.vy = 1;
          } else {
            p.vy = -1;
          }
          if (elapsed > 10) {
            if (idx == 0
                    || idx == particles.size() - 1) {
              p.dead = true;
            } else {
              p.kind = 2
                      + MathUtil.randomBelow(2);
            }
          } else {
            if (elapsed > 14) {
              if (idx == 1) {
                p.dead = true;
              }
            }
          }
        }
        if (elapsed >= endTick) {
          markDone();
        }
        break;

      case 161:
        for (int idx = 0; idx < particles.size();
             ++idx) {
          Particle p =
                  (Particle) particles.get(idx);
          p.update();
          if (p.age >= p.lifetime) {
            particles.removeAt(idx);
            --idx;
          }
        }
        // Before tick 20 - jitter, vx flips sign on a random one tick in four. After that, vx
        // decays toward 0 by 1 per tick, and vy only while negative.
        if (elapsed < 20 - jitter) {
          if (MathUtil.randomBelow(4) == 0) {
            vx = -vx;
          }
        } else {
          if (vx > 0) {
            vx--;
          }
          if (vx < 0) {
            vx++;
          }
          if (vy < 0) {
            vy++;
          }
        }
        // On tick 20 + height - jitter, 7 + randomBelow(3) sparks are created in x100 coordinates
        // around the pattern, with random speeds.
        if (elapsed == 20 + height - jitter) {
          int n = 7 + MathUtil.randomBelow(3);
          for (int q = 0; q < n; ++q) {
            Particle p = new Particle();
            p.x = (x * 100)
                    + MathUtil.randomNonZero(200);
            p.y = (y * 100)
                    + MathUtil.randomNonZero(200);
            p.vx = MathUtil.randomNonZero(200);
            p.vy = MathUtil.randomNonZero(200);
            p.kind = 2
                    + MathUtil.randomBelow(2);
            p.lifetime = 6
                    + MathUtil.randomBelow(3);
            particles.add(p);
          }
        }
        x += vx;
        y += vy;
        if (elapsed >= endTick) {
          if (particles.size() == 0) {
            markDone();
          }
        }
        break;

      case 162:
        // Scripted sequence on the target. Vertical motion stops at tick 20. From tick 31 to 119,
        // target.bobOffset is set to (elapsed - 20) / 10, rising from 1 to 9. Effects land on the
        // target at ticks 100, 105 and 110.
        if (elapsed == 20) {
          vy = 0;
        }
        if (elapsed == 100
                || elapsed == 105
                || elapsed == 110) {
          GameScreen.spawnEffect((short) 10, 0,
                  target.posX,
                  target.posY - target.bobOffset
                          - target.height / 2,
                  facing, target);
        }
        if (elapsed > 30) {
          if (elapsed < 120) {
            target.bobOffset
                    = (elapsed - 20) / 10;
          }
        }
        y += vy;
        x += vx;
        // On tick 114 the pattern relaunches from the target's middle in x100 coordinates. It
        // moves 50 per tick away on the side given by the target's facingDir (negative when 0),
        // with an upward vy of -15.
        if (elapsed == 114) {
          x = target.posX * 100;
          y = (target.posY - target.bobOffset
                  - target.height / 2) * 100;
          vx = 50;
          if (target.facingDir == 0) {
            vx = -50;
          }
          vy = -15;
        }
        // If the target is the hero, ending also flags the level as done and sets up the scene
        // transition and resets. This happens before global particles are reset and the pattern
        // ends.
        if (elapsed >= endTick) {
          if (target == GameScreen.hero) {
            GameState.levelDone = true;
            GameState3.transition.nextState = 1;
            GameState3.transition.setScene(
                    GameState3.nextScene);
            GameState3.transition.pending = 0;
            GameScreen.hero.resetMove();
            GameState3.reset();
          }
          GameScreen.resetParticles();
          markDone();
        }
        break;

      case 163:
        if (elapsed >= endTick) {
          markDone();
        }
        break;

      case 164: {
        // frame cycles 0, 1, 2.
        ++frame;
        if (frame > 2) {
          frame = 0;
        }
        // A particle with age 0 is still flying; at endTick it switches to age 1 and then counts
        // up, and is removed at age 11, when (age - 1) / 2 reaches 5. Negative ages are ignored,
        // so the pattern ends on the first tick where no particle has age 0 or more.
        boolean allDone = true;
        for (int idx = 0;
             idx < particles.size(); ++idx) {
          Particle p =
                  (Particle) particles.get(idx);
          if (p.age == 0) {
            allDone = false;
            if (elapsed >= endTick) {
              p.age = 1;
            } else {
              p.x += p.vx;
              p.y += p.vy;
            }
          } else {
            if (p.age > 0) {
              ++p.age;
              if ((p.age - 1) / 2 >= 5) {
                p.age = -1;
                particles.remove(p);
              }
              allDone = false;
            }
          }
        }
        if (allDone) {
          markDone();
        }
        break;
      }

      case 165:
        // frame advances every other GameState3 frame and wraps after 3. The pattern lasts only
        // while owner.mode is 5.
        if (GameState3.frameNo % 2 == 0) {
          ++frame;
        }
        if (frame > 3) {
          frame = 0;
        }
        if (owner.mode != 5) {
          markDone();
        }
        break;

      case 166:
        // counter steps once per tick; the pattern ends and counter resets to 0 once counter
        // exceeds frames.length.
        ++counter;
        if (counter > frames.length) {
          counter = 0;
          markDone();
        }
        if (counter < frames.length - 1) {
          frame = frames[counter];
        }
        break;

      case 168:
        // Particles fall under one unit of gravity per tick and are never removed; the pattern
        // ends purely on endTick.
        for (int idx = 0; idx < particles.size();
             ++idx) {
          Particle p =
                  (Particle) particles.get(idx);
          p.update();
          p.vy++;
        }
        if (elapsed >= endTick) {
          markDone();
        }
        break;

      case 175:
        // Same as case 40, except that the ground step adds one id-63 effect directly below
        // instead of two flanking ones.
        if (target != null) {
          x = target.posX;
          y = target.posY - target.height - 20;
          if (elapsed == 4) {
            GameScreen.spawnEffect((short) 38, 0,
                    target.posX,
                    target.posY - target.height / 2,
                    facing, owner);
          }
        }
        if (elapsed == 4) {
          if (!GameState3.paused) {
            int t = GameState3.tiles.tileAt(x,
                    y + 85);
            if (t == 0 || t == 2) {
              GameScreen.spawnEffect((short) 63, 0,
                      x, y + 75,
                      facing, owner);
              GameScreen.spawnEffect((short) 110, 0,
                      x, y + 75,
                      facing, owner);
            }
          }
        }
        if (elapsed > endTick) {
          markDone();
        }
        break;

      default:
        // Pattern ids not listed above fall back to a plain endTick timer.
        if (elapsed >= endTick) {
          markDone();
        }
        break;
    }
  }

}
