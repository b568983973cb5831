/*
 * Prepares the starting state of a skill effect actor. Each private spawner chooses sprite grids,
 * a duration and motion values from `mode`, `skillId` or difficulty, then fills `particles` with
 * randomized particles around the actor's position. The spawners write to inherited fields such as
 * `sprite`, `secondSprite`, `thirdSprite`, `duration`, `variant`, `speed`, the velocities and
 * `posX`/`posY`. They also write this class's `particles`, `pattern`, `offsets` and `moonCount`.
 * Several read state that must already be set: `mode`, `skillId`, `facing`, `owner` and `target`.
 * Some spawners switch positions to hundredths or thousandths, so anything that later reads those
 * values must use the same scale.
 */
package game.ui;

public final class ActorBrain extends Actor2
{
  /**
   * Sub-variant selector read by most spawners; `spawnSwarm` can reset it to 0 on hard difficulty.
   */
  private byte mode = 0;
  /**
   * Collects every particle the spawners create; each spawner only appends and never clears
   * earlier entries.
   */
  private ObjectList particles = new ObjectList();
  private int tick = 0;
  private int step = 0;
  /**
   * Enemy that `followLeader`, `aimLeft`, `fireAtTarget` and `setupChain` read; a null value makes
   * the last three set `done` or skip their setup.
   */
  private Enemy target;
  /**
   * Per-step value table filled by `initHeights` or `spawnBlock`; its length sets `duration` or
   * particle life there.
   */
  private int[] pattern;
  private int[][] grid;
  private long skillCI;
  /**
   * Per-step values built by `setupChain`, one entry per step of `duration`.
   */
  private int[] offsets;
  /**
   * Holds the particle count chosen by `spawnFloaters`: 20 normally, 10 on hard.
   */
  private int moonCount = 0;
  private int countdown2;
  /**
   * Static, so one array is shared by all instances until `clears` resets it.
   */
  private static int[][] cache;
  private int countdown;
  private int delay;
  private int lives;
  
  private void spawnBossWaves()
  {
    duration = MathUtil.randomRange(24, 40);
    sprite = new SkillGrid(139, 10, 10);
    int j = MathUtil.randomRange(4, 8);
    duration = MathUtil.randomRange(34, 60);
    // Skills 107, 110 and 115 replace the default grid, count and duration; any other skill keeps
    // the defaults set above.
    if (skillId == 107)
    {
      sprite = new SkillGrid(162, 10, 20);
      j = MathUtil.randomRange(3, 5);
      duration = MathUtil.randomRange(10, 16);
    }
    else if (skillId == 110)
    {
      sprite = new SkillGrid(227, 10, 10, 4);
      secondSprite = new SkillGrid(226, 13, 11, 3);
      duration = MathUtil.randomRange(34, 60);
    }
    else if (skillId == 115)
    {
      j = MathUtil.randomRange(10, 14);
      sprite = new SkillGrid(262, 20, 15);
      secondSprite = new SkillGrid(261, 61, 33);
      duration = MathUtil.randomRange(104, 130);
    }
    for (int i = 0; i < j; i++)
    {
      Particle p = new Particle();
      p.x = (this.posX + MathUtil.randomSigned(5));
      p.y = (posY + MathUtil.randomSigned(7));
      p.frame = MathUtil.random(sprite.count);
      p.startDelay = MathUtil.randomRange(12, 16);
      p.kind = MathUtil.random(2);
      // Subtracting 6 from a signed 2..5 value keeps `dy` at or below -1 (for example, -5 gives
      // -11 and +5 gives -1), so every particle starts with a negative vertical speed.
      p.dy = (MathUtil.randomSignedRange(2, 5) - 6);
      p.dx = MathUtil.random(5);
      p.life = duration;
      if (skillId == 110)
      {
        p.frame = MathUtil.random(4);
        p.life = duration;
      }
      else if (skillId == 115)
      {
        p.y -= 15;
        if (i == 0) {
          p.frame = 3;
        } else {
          p.frame = MathUtil.random(3);
        }
        p.startDelay = MathUtil.randomRange(8, 12);
        p.life = (p.startDelay + MathUtil.randomRange(70, 100));
        p.dx = (1 + MathUtil.random(5));
        // `counter` is set to -1 on every pass, so with skill 115 it ends at -1 however many
        // particles are made.
        counter = -1;
      }
      else if (skillId == 107)
      {
        p.kind = MathUtil.random(2);
        p.dy = MathUtil.randomSignedRange(2, 5);
        p.dx = MathUtil.randomRange(2, 5);
      }
      // Negating `dx` on even indices sends particles 0, 2, 4… one way and odd ones the other, so
      // the burst spreads both ways.
      if (i % 2 == 0) {
        p.dx = (-p.dx);
      }
      particles.add(p);
    }
  }
  
  private void spawnSmallWaves()
  {
    duration = MathUtil.randomRange(10, 14);
    int j = MathUtil.randomRange(5, 9);
    // Mode 1 makes a smaller, shorter burst. Modes 1 and 2 and the default each set their own pair
    // of grids.
    if (mode == 1)
    {
      j = MathUtil.randomRange(3, 7);
      duration = MathUtil.randomRange(6, 10);
      secondSprite = new SkillGrid(79, 25, 25);
      sprite = new SkillGrid(142, 10, 10);
    }
    else if (mode == 2)
    {
      secondSprite = new SkillGrid(87, 35, 35, 28, 28);
      sprite = new SkillGrid(214, 8, 8);
    }
    else
    {
      secondSprite = new SkillGrid(141, 50, 54, 36, 39);
      sprite = new SkillGrid(142, 10, 10);
    }
    for (int i = 0; i < j; i++)
    {
      Particle p = new Particle();
      // Particles scatter within about 20 units of the actor on both axes, wider than the boss
      // waves' 5 and 7.
      p.x = (this.posX + MathUtil.randomSigned(20));
      p.y = (posY + MathUtil.randomSigned(20));
      p.frame = MathUtil.random(sprite.count);
      p.kind = MathUtil.random(2);
      p.dy = MathUtil.randomSignedRange(1, 4);
      p.dx = MathUtil.randomRange(1, 4);
      if (i % 2 == 0) {
        p.dx = (-p.dx);
      }
      particles.add(p);
    }
  }
  
  private void spawnSwarm()
  {
    sprite = new SkillGrid(27, 24, 32);
    duration = 10;
    // On hard difficulty a mode of 4 or more is reset to 0. Mode 0 matches no branch below, so the
    // default grid and duration of 10 stay.
    if ((GameState.isHard()) && (mode >= 4)) {
      mode = 0;
    }
    if ((mode == 1) || (mode == 11) || (mode == 12))
    {
      sprite = new SkillGrid(99, 32, 32);
      secondSprite = new SkillGrid(138, 62, 64, 47, 48);
      duration = 14;
    }
    else if (mode == 2)
    {
      sprite = new SkillGrid(225, 24, 32);
    }
    else if (mode == 3)
    {
      sprite = new SkillGrid(85, 34, 34, 28, 28);
    }
    else if ((mode >= 4) && (mode <= 7))
    {
      // Modes 4 to 7 map to variants 0 to 3, for example mode 6 gives variant 2. Mode 9 also
      // forces variant 2, and mode 8 leaves `variant` unchanged.
      variant = (mode - 4);
      sprite = new SkillGrid(273, 24, 24, 4);
    }
    else if (mode == 8)
    {
      sprite = new SkillGrid(273, 24, 24, 4);
    }
    else if (mode == 9)
    {
      variant = 2;
      sprite = new SkillGrid(273, 24, 24, 4);
    }
    else if (mode == 10)
    {
      sprite = new SkillGrid(99, 32, 32);
    }
    else if (mode == 13)
    {
      sprite = new SkillGrid(104, 3);
    }
    // Always three particles, each jittered within 15 units of the actor. Only the grid, duration
    // and variant change with mode.
    for (int i = 0; i < 3; i++)
    {
      Particle p = new Particle(this.posX + MathUtil.randomSigned(15), posY + MathUtil.randomSigned(15));
      
      particles.add(p);
    }
  }
  
  private void spawnRain()
  {
    sprite = new SkillGrid(113, 25, 25);
    secondSprite = new SkillGrid(52, 5, 5);
    duration = 16;
    // `spriteMode` 2 is also set by `spawnChasers`, `spawnFlyers` and `spawnDivers`, which share
    // this ten-to-thirty particle layout.
    spriteMode = 2;
    for (int i = 0; i < 10; i++)
    {
      Particle p = new Particle(this.posX + MathUtil.randomSigned(3), posY + MathUtil.randomSigned(3));
      
      p.dx = MathUtil.randomSigned(5);
      // Vertical speed is -5 plus a signed jitter of up to 5, biasing every particle toward
      // negative `dy`.
      p.dy = (-5 + MathUtil.randomSigned(5));
      p.phase = MathUtil.random(4);
      particles.add(p);
    }
  }
  
  private void aimAtTarget()
  {
    sprite = new SkillGrid(112, 20, 14);
    // `aimAt` receives the raw offset to (`targetX`, `targetY`), and `variant` becomes the
    // direction bucket of that same offset's angle, so the drawn facing matches the aim.
    speed = 12;
    int dx = targetX - posX;
    int dy = targetY - posY;
    aimAt(dx, dy, null);
    variant = toDirection(MathUtil.angleOf(dx, dy));
  }
  
  private void spawnChasers()
  {
    if (mode == 1) {
      sprite = new SkillGrid(107, 50, 54, 38, 41);
    } else {
      sprite = new SkillGrid(108, 38, 38, 32, 32);
    }
    secondSprite = new SkillGrid(110, 5, 5);
    thirdSprite = new SkillGrid(109, 9, 9);
    duration = 30;
    spriteMode = 2;
    for (int i = 0; i < 30; i++)
    {
      Particle p = new Particle(this.posX + MathUtil.randomSigned(3), posY + MathUtil.randomSigned(3));
      
      p.dx = MathUtil.randomSigned(5);
      p.dy = (-5 + MathUtil.randomSigned(5));
      p.phase = MathUtil.random(4);
      // With variant 1 the frame is drawn from `secondSprite`'s frame count; otherwise from 0 to
      // mode+1, so mode 1 gives frames 0..2.
      if (variant == 1) {
        p.frame = MathUtil.random(secondSprite.count);
      } else {
        p.frame = MathUtil.random(2 + mode);
      }
      particles.add(p);
    }
  }
  
  private void spawnFlyers()
  {
    // Modes 1 and 2 force variant 1 and variant 0; any other mode picks one of the two at random.
    if (mode == 1) {
      variant = 1;
    } else if (mode == 2) {
      variant = 0;
    } else {
      variant = MathUtil.random(2);
    }
    if (variant == 0)
    {
      sprite = new SkillGrid(108, 38, 38, 32, 32);
      secondSprite = new SkillGrid(110, 5, 5);
      thirdSprite = new SkillGrid(109, 9, 9);
    }
    else
    {
      sprite = new SkillGrid(113, 25, 25);
      secondSprite = new SkillGrid(221, 5, 5, 4);
      thirdSprite = new SkillGrid(220, 9, 9, 4);
    }
    duration = 30;
    spriteMode = 2;
    for (int i = 0; i < 30; i++)
    {
      Particle p = new Particle(this.posX + MathUtil.randomSigned(3), posY + MathUtil.randomSigned(3));
      
      p.dx = MathUtil.randomSigned(6);
      p.dy = (-7 + MathUtil.randomSigned(5));
      p.phase = MathUtil.random(4);
      // Only variant 1 staggers its particles with a start delay of up to 9 steps; variant 0
      // particles all start at once.
      if (variant == 1) {
        p.startDelay = MathUtil.random(9);
      }
      p.frame = MathUtil.random(3);
      particles.add(p);
    }
  }
  
  private void spawnDivers()
  {
    // A nonzero mode is used as the variant directly. Values other than 1 or 2 fall to the else
    // grids, the same as a random pick of 0.
    if (mode != 0) {
      variant = mode;
    } else {
      variant = MathUtil.random(3);
    }
    if (variant == 1)
    {
      sprite = new SkillGrid(19, 5);
      secondSprite = new SkillGrid(110, 5, 5);
      thirdSprite = new SkillGrid(109, 9, 9);
    }
    else if (variant == 2)
    {
      sprite = new SkillGrid(50, 3);
      secondSprite = new SkillGrid(109, 9, 9);
      thirdSprite = new SkillGrid(220, 9, 9, 4);
    }
    else
    {
      sprite = new SkillGrid(113, 25, 25);
      secondSprite = new SkillGrid(221, 5, 5, 4);
      thirdSprite = new SkillGrid(51, 9, 9);
    }
    duration = 30;
    spriteMode = 2;
    for (int i = 0; i < 30; i++)
    {
      Particle p = new Particle(this.posX + MathUtil.randomSigned(3), posY + MathUtil.randomSigned(3));
      
      p.dx = MathUtil.randomSigned(6);
      p.dy = (-7 + MathUtil.randomSigned(5));
      p.phase = MathUtil.random(4);
      if (variant == 1) {
        p.startDelay = MathUtil.random(9);
      }
      p.frame = MathUtil.random(3);
      particles.add(p);
    }
  }
  
  private void spawnCrawlers()
  {
    // Sets only a random grid and a short duration; no particles are added.
    variant = MathUtil.random(3);
    if (variant == 0) {
      sprite = new SkillGrid(108, 5);
    } else if (variant == 1) {
      sprite = new SkillGrid(50, 3);
    } else {
      sprite = new SkillGrid(113, 5);
    }
    duration = 10;
  }
  
  private void spawnTriple()
  {
    sprite = new SkillGrid(78, 22, 28);
    // A signed speed of 1 to 4 shared by both particles, mirrored so p and p2 fly in opposite
    // diagonal directions.
    int dx = MathUtil.randomSignedRange(1, 4);
    Particle p = new Particle(posX, posY);
    p.dx = dx;
    p.dy = -3;
    p.life = MathUtil.randomRange(7, 12);
    particles.add(p);
    Particle p2 = new Particle(posX, posY);
    p2.dx = (-dx);
    p2.dy = 3;
    p2.life = MathUtil.randomRange(7, 12);
    particles.add(p2);
    // Mode 1 adds the two remaining diagonals with a slightly longer life, making four particles
    // in an X.
    if (mode == 1)
    {
      Particle p3 = new Particle(posX, posY);
      p3.dx = (-dx);
      p3.dy = -3;
      p3.life = MathUtil.randomRange(10, 14);
      particles.add(p3);
      Particle p4 = new Particle(posX, posY);
      p4.dx = dx;
      p4.dy = 3;
      p4.life = MathUtil.randomRange(10, 14);
      particles.add(p4);
    }
  }
  
  private void spawnRunners()
  {
    // On hard difficulty the actor ends at once through `finish()` and no particles or grid are
    // set.
    if (GameState.isHard())
    {
      finish();
      return;
    }
    if (mode == 3) {
      sprite = new SkillGrid(109, 4);
    } else if (mode == 2) {
      sprite = new SkillGrid(110, 5, 5);
    } else if (mode == 1) {
      sprite = new SkillGrid(52, 5, 5);
    } else {
      sprite = new SkillGrid(54, 5, 5);
    }
    int cnt2 = MathUtil.randomRange(4, 7);
    for (int j = 0; j < cnt2; j++)
    {
      Particle part = new Particle(posX + MathUtil.randomSigned(5), posY + MathUtil.randomSigned(5));
      
      part.dx = MathUtil.randomSignedRange(1, 5);
      // `dy` is -7 plus 1 to 4, so it lies between -6 and -3 and every runner starts with negative
      // vertical speed.
      part.dy = (-7 + MathUtil.randomRange(1, 4));
      part.life = MathUtil.randomRange(10, 14);
      part.frame = MathUtil.random(sprite.count);
      particles.add(part);
    }
  }
  
  private void spawnDrop()
  {
    duration = 15;
    sprite = new SkillGrid(66, 15, 55, 1);
    secondSprite = new SkillGrid(67, 3, 25, 1);
    // The actor starts 150 units above its given point with a vertical speed of 30. The single
    // particle copies that speed so it moves with the actor.
    posY -= 150;
    super.velocityY = 30;
    Particle p = new Particle(posX, posY);
    p.dy = super.velocityY;
    p.kind = 1;
    p.frame = 0;
    p.life = 10;
    particles.add(p);
  }
  
  private void spawnHover()
  {
    duration = 15;
    sprite = new SkillGrid(66, 15, 55, 1);
    secondSprite = new SkillGrid(67, 3, 25, 1);
    for (int i = 0; i < 10; i++)
    {
      // Particles spawn from 20 below to 10 above the actor's `posY` (y minus 0..29, plus 10),
      // each with a `dy` of -2 to -5.
      Particle p = new Particle(this.posX + MathUtil.randomSigned(20), posY - MathUtil.random(30) + 10);
      
      p.dy = (-2 - MathUtil.random(4));
      p.kind = 0;
      p.frame = MathUtil.random(secondSprite.count);
      p.life = MathUtil.randomRange(12, 20);
      particles.add(p);
    }
  }
  
  private void spawnBurst2()
  {
    sprite = new SkillGrid(199, 30, 16);
    duration = 10;
    for (int p = 0; p < 4; p++)
    {
      Particle part = new Particle();
      part.x = (this.posX + MathUtil.randomSigned(10));
      part.y = (posY + MathUtil.randomSigned(5));
      
      // `p % 2 << 2` is (p % 2) shifted left by 2, giving 0 or 4. Even particles get `dx` -2 and
      // odd ones +2, each plus a jitter of up to 2, so the four split left and right.
      part.dx = (-2 + (p % 2 << 2) + MathUtil.randomSigned(2));
      part.dy = (-1 + MathUtil.randomSigned(3));
      
      part.frame = MathUtil.random(2);
      
      part.life = MathUtil.randomRange(6, 10);
      particles.add(part);
    }
  }
  
  private void spawnSpinners()
  {
    // The hit timer starts from the global difficulty value. `leftMargin` 1000 is set alongside
    // the three particles, whose x stays at its default.
    hitTimer = GameState.difficulty;
    sprite = new SkillGrid(179, 54, 25);
    secondSprite = new SkillGrid(121, 32, 32);
    leftMargin = 1000;
    for (int p = 0; p < 3; p++)
    {
      Particle part = new Particle();
      
      part.y = (-MathUtil.random(30));
      
      part.dy = MathUtil.randomSignedRange(3, 8);
      
      // Each particle shows a frame in the 3 to 5 range, never the lower frames.
      part.frame = (3 + MathUtil.random(3));
      
      particles.add(part);
    }
  }
  
  private void spawnDebris()
  {
    sprite = new SkillGrid(51, 9, 9);
    secondSprite = new SkillGrid(52, 5, 5);
    // Spawns 25 to 40 fragments flying in all four diagonal directions, each lasting 20 to 30
    // steps.
    int j = MathUtil.randomRange(25, 40);
    for (int i = 0; i < j; i++)
    {
      Particle p = new Particle(this.posX + MathUtil.randomSigned(6), posY + MathUtil.randomSigned(6));
      
      p.life = MathUtil.randomRange(20, 30);
      p.dx = MathUtil.randomSignedRange(1, 6);
      p.dy = MathUtil.randomSignedRange(1, 6);
      p.frame = MathUtil.random(3);
      particles.add(p);
    }
  }
  
  private void spawnSwoopers()
  {
    duration = MathUtil.randomRange(12, 18);
    secondSprite = new SkillGrid(220, 9, 9, 4);
    sprite = new SkillGrid(221, 5, 5, 4);
    int j = MathUtil.randomRange(8, 12);
    for (int i = 0; i < j; i++)
    {
      Particle p = new Particle();
      p.x = (this.posX + MathUtil.randomSigned(3));
      p.y = (posY + MathUtil.randomSigned(5));
      p.frame = MathUtil.random(4);
      p.kind = MathUtil.random(3);
      // A signed 1..4 value minus 5 gives a `dy` between -9 and -1, always negative.
      p.dy = (MathUtil.randomSignedRange(1, 4) - 5);
      p.dx = MathUtil.random(6);
      if (i % 2 == 0) {
        p.dx = (-p.dx);
      }
      particles.add(p);
    }
  }
  
  private void spawnHalfScreen()
  {
    // Mode 0 places the actor 60 left of screen centre and any other mode 100 right of it. With a
    // 480-wide screen that gives x = 180 or 340, always at y = 40.
    if (mode == 0) {
      this.posX = (GameView.screenWidth / 2 - 60);
    } else {
      this.posX = (GameView.screenWidth / 2 + 100);
    }
    posY = 40;
    
    duration = MathUtil.randomRange(16, 22);
    
    sprite = new SkillGrid(139, 10, 10);
    int j = MathUtil.randomRange(5, 9);
    for (int i = 0; i < j; i++)
    {
      Particle p = new Particle();
      p.x = (this.posX + MathUtil.randomSigned(5));
      p.y = (posY + MathUtil.randomSigned(7));
      p.frame = MathUtil.random(sprite.count);
      p.kind = MathUtil.random(2);
      // Every particle moves with a `dy` between -6 and -9. Alternate particles get a mirrored
      // `dx`, as in the other burst spawners.
      p.dy = (-MathUtil.randomRange(6, 9));
      p.dx = MathUtil.randomRange(1, 4);
      if (i % 2 == 0) {
        p.dx = (-p.dx);
      }
      particles.add(p);
    }
  }
  
  private void spawnBounce()
  {
    // Uses the same fixed screen positions as `spawnHalfScreen`, then six particles rise within 30
    // horizontally and 10 vertically of that point.
    if (mode == 0) {
      this.posX = (GameView.screenWidth / 2 - 60);
    } else {
      this.posX = (GameView.screenWidth / 2 + 100);
    }
    posY = 40;
    
    sprite = new SkillGrid(204, 7, 7);
    duration = 12;
    for (int i = 0; i < 6; i++)
    {
      Particle p = new Particle(this.posX + MathUtil.randomSigned(30), posY + MathUtil.randomSigned(10));
      
      p.life = MathUtil.randomRange(8, 11);
      p.dy = (-MathUtil.randomRange(5, 7));
      particles.add(p);
    }
  }
  
  private void initHeights()
  {
    sprite = new SkillGrid(210, 63, 75, 44, 52);
    // Twenty entries rising 0, 1, 2, holding at 2, then falling back to 0. `duration` follows the
    // array length, so editing the table changes the effect's length.
    pattern = new int[] { 0, 0, 1, 1, 1, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 1, 1, 0, 0, 0 };
    
    duration = pattern.length;
  }
  
  private void followLeader()
  {
    sprite = new SkillGrid(207, 14, 14);
    secondSprite = new SkillGrid(78, 22, 28);
    duration = 30;
    // Without a target the actor keeps its current position and only the grids and duration are
    // set.
    if (target != null)
    {
      // Mode 0 sits 6 right of the target and other modes 6 left. Vertically it sits 14 below the
      // target's mid-height, for example `worldY` 200 and height 60 give y = 184.
      if (mode == 0) {
        posX = (target.worldX + 6);
      } else {
        posX = (target.worldX - 6);
      }
      posY = (target.worldY - target.height / 2 + 14);
    }
  }
  
  private void spawnShots()
  {
    sprite = new SkillGrid(204, 7, 7);
    duration = 12;
    for (int i = 0; i < 4; i++)
    {
      Particle p = new Particle(this.posX + MathUtil.randomSigned(20), posY + MathUtil.randomSigned(10));
      
      p.life = MathUtil.randomRange(8, 11);
      p.dy = (-MathUtil.randomRange(5, 7));
      particles.add(p);
    }
  }
  
  private void aimLeft()
  {
    // A missing target marks the actor done before speed or sprites are assigned.
    if (target == null)
    {
      done = true;
      return;
    }
    speed = 18;
    aimAt(target.worldX - posX, target.worldY - posY, null);
    sprite = new SkillGrid(10, 40, 47);
    secondSprite = new SkillGrid(183, 20, 54);
  }
  
  private void fireAtTarget()
  {
    if (target != null)
    {
      // The launch point is raised by 25 before aiming, so the aim offsets use the raised `posY`.
      // The bullet that `spawnBullet` returns is added to `particles`.
      posY -= 25;
      speed = 16;
      sprite = new SkillGrid(188, 9, 16);
      Bullet bullet = new Bullet();
      Bullet b = spawnBullet(target.worldX - posX, target.worldY - target.height / 2 - (posY - target.floorY), bullet, posX, posY, target.worldX, target.worldY - target.height / 2);
      
      particles.add(b);
    }
    else
    {
      done = true;
    }
  }
  
  private void playFanfare()
  {
    duration = 8;
    // Skill 159 uses its own main grid; all skills share the same second grid. The extra world
    // effect 59 is placed at the actor's current position and facing.
    if (skillId == 159)
    {
      sprite = new SkillGrid(387, 24, 240);
      secondSprite = new SkillGrid(26, 40, 20);
    }
    else
    {
      sprite = new SkillGrid(24, 15, 240);
      secondSprite = new SkillGrid(26, 40, 20);
    }
    World.addEffect((short)59, 0, posX, posY, facing, owner);
  }
  
  private void spawnPair()
  {
    sprite = new SkillGrid(283, 22, 28);
    // Skill 140 builds the second grid without the fourth argument; other skills pass 5.
    if (skillId == 140) {
      secondSprite = new SkillGrid(78, 22, 28);
    } else {
      secondSprite = new SkillGrid(78, 22, 28, 5);
    }
    // The actor itself is jittered first, then the two particles, frames 0 and 1, are jittered
    // again around the new point.
    posX += MathUtil.randomSigned(5);
    posY += MathUtil.randomSigned(5);
    Particle p = new Particle(posX + MathUtil.randomSigned(3), posY + MathUtil.randomSigned(3));
    p.frame = 0;
    particles.add(p);
    Particle p2 = new Particle(posX + MathUtil.randomSigned(3), posY + MathUtil.randomSigned(3));
    p2.frame = 1;
    particles.add(p2);
    duration = MathUtil.randomRange(8, 20);
  }
  
  private void spawnVolley()
  {
    // Facing 2 moves right at 10 per step and any other facing moves left at 10.
    velocityX = -10;
    if (facing == 2) {
      velocityX = 10;
    }
    if (mode == 1) {
      sprite = new SkillGrid(423, 32, 60);
    } else {
      sprite = new SkillGrid(322, 32, 60);
    }
    spriteMode = 1;
    duration = 12;
    if (mode == 0)
    {
      // Three particles stacked 15 apart (offsets -15, 0, 15), each stepped 6 further back against
      // the facing. Each one also starts a line effect 17 above it, 10 behind it, running 12 steps
      // of velocity (120 units) ahead.
      for (int j = 0; j < 3; j++)
      {
        Particle p = new Particle(this.posX, posY - 15 + j * 15);
        if (facing == 2) {
          p.x -= j * 6;
        } else {
          p.x += j * 6;
        }
        p.life = 12;
        particles.add(p);
        int effectX = p.x;
        if (facing == 2) {
          effectX += 10;
        } else {
          effectX -= 10;
        }
        World.addLineEffect((short)62, 0, effectX, p.y - 17, effectX + 12 * velocityX, p.y - 17, facing, owner);
      }
    }
    else if (mode == 1)
    {
      // Mode 1 stacks four particles 14 apart (offsets -21, -7, 7, 21) with the same stepping and
      // line effects. Other modes keep the grid and velocity but add no particles.
      for (int j = 0; j < 4; j++)
      {
        Particle p = new Particle(this.posX, posY - 21 + j * 14);
        if (facing == 2) {
          p.x -= j * 6;
        } else {
          p.x += j * 6;
        }
        p.life = 12;
        particles.add(p);
        int effectX = p.x;
        if (facing == 2) {
          effectX += 10;
        } else {
          effectX -= 10;
        }
        World.addLineEffect((short)62, 0, effectX, p.y - 17, effectX + 12 * velocityX, p.y - 17, facing, owner);
      }
    }
  }
  
  private void spawnFloaters()
  {
    sprite = new SkillGrid(307, 4, 5, 6);
    int j = 20;
    if (GameState.isHard()) {
      j = 10;
    }
    moonCount = j;
    for (int i = 0; i < j; i++)
    {
      Particle p = new Particle();
      // Particle x is an offset within 15 of zero and is not added to `posX`, unlike most spawners
      // here, so these coordinates are relative to the actor.
      p.x = MathUtil.randomSigned(15);
      p.y = (10 - MathUtil.random(40));
      p.kind = (1 + MathUtil.random(3));
      p.dy = -4;
      p.frame = MathUtil.random(12);
      particles.add(p);
    }
  }
  
  private void spawnMeteors()
  {
    sprite = new SkillGrid(302, 16, 16);
    secondSprite = new SkillGrid(192, 25, 25);
    thirdSprite = new SkillGrid(303, 49, 25);
    duration = 40;
    // position is kept in hundredths from here on
    posX *= 100;
    posY *= 100;
    // Velocities use the same hundredths scale, so 100 to 300 is one to three whole units. The
    // vertical speed of -600 to -700 is six to seven whole units.
    velocityX = MathUtil.randomSignedRange(100, 300);
    super.velocityY = (-MathUtil.randomRange(600, 700));
    speed = 50;
  }
  
  private void spawnStorm()
  {
    sprite = new SkillGrid(302, 16, 16);
    duration = MathUtil.randomRange(10, 16);
    // position is kept in hundredths from here on
    posX *= 100;
    posY *= 100;
    // Wider, faster sideways spread than `spawnMeteors`: two to five whole units, with a shorter
    // random life.
    velocityX = MathUtil.randomSignedRange(200, 500);
    super.velocityY = (-MathUtil.randomRange(400, 600));
    speed = 50;
  }
  
  private void setupChain()
  {
    if (target == null)
    {
      done = true;
      return;
    }
    sprite = new SkillGrid(302, 16, 16);
    duration = 40;
    speed = 8;
    // The start height is the owner's mid-height plus 6. `variant` takes the last decimal digit of
    // mode, for example 23 gives 3.
    posY = (owner.worldY - owner.height / 2 + 6);
    variant = (mode % 10);
    owner.action = 33;
    // The owner turns toward the target, taking facing 0 or 2, and the start point moves 10 units
    // that way before aiming.
    if (target.worldX < owner.worldX)
    {
      facing = 0;
      owner.direction = 0;
      this.posX -= 10;
    }
    else
    {
      facing = 2;
      owner.direction = 2;
      this.posX += 10;
    }
    aimAt(target.worldX - this.posX, target.worldY - 10 - posY, null);
    
    // Keeps `offsets` at least one long so the write to index 0 cannot throw.
    if (duration <= 0) {
      duration = 1;
    }
    // offsets grow by 3 up to the middle, then shrink by 3 down to 0
    offsets = new int[duration];
    offsets[0] = 3;
    // With `duration` 40, `mid` is 20: values rise 3, 6, … to 63 at index 20, then fall by 3 to 6
    // at index 39.
    int mid = duration / 2;
    for (int i = 1; i < offsets.length; i++) {
      if (i <= mid)
      {
        offsets[i] = (offsets[(i - 1)] + 3);
      }
      else
      {
        int val = offsets[(i - 1)] - 3;
        if (val < 0) {
          val = 0;
        }
        offsets[i] = val;
      }
    }
  }
  
  private void spawnBlock()
  {
    sprite = new SkillGrid(274, 22, 74, 3);
    spriteMode = 1;
    duration = 7;
    Particle p = new Particle();
    p.x = posX;
    p.y = posY;
    if (facing == 0) {
      p.dx = -6;
    } else {
      p.dx = 6;
    }
    // Modes 1 and 2 shorten `duration` to their pattern length of 5 or 4. Other modes keep 7,
    // which matches their seven-entry patterns.
    if (mode == 1)
    {
      pattern = new int[] { 3, 4, 4, 4, 3 };
      duration = 5;
    }
    else if (mode == 2)
    {
      pattern = new int[] { 3, 4, 4, 3 };
      duration = 4;
    }
    else if (mode == 3)
    {
      pattern = new int[] { 0, 4, 2, 6, 2, 4, 0 };
      // Mode 3 moves faster, at 8, and mode 4 slower, at 4; both keep facing 0 as negative `dx`.
      if (facing == 0) {
        p.dx = -8;
      } else {
        p.dx = 8;
      }
    }
    else if (mode == 4)
    {
      pattern = new int[] { 3, 10, 5, 11, 5, 10, 3 };
      if (facing == 0) {
        p.dx = -4;
      } else {
        p.dx = 4;
      }
    }
    else
    {
      pattern = new int[] { 0, 1, 2, 2, 2, 1, 0 };
    }
    // The particle lives exactly one step per pattern entry.
    p.life = pattern.length;
    particles.add(p);
  }
  
  private void spawnRing()
  {
    duration = 25;
    speed = 5;
    for (int i = 0; i < 16; i++)
    {
      Particle p = new Particle();
      // particle position is kept in thousandths
      p.x = (this.posX * 1000);
      p.y = (posY * 1000);
      // The angle argument steps by 22.5 and is truncated by integer division: 0, 22, 45, 67, …
      // 337 for the 16 particles.
      int x = MathUtil.cos(i * 225 / 10);
      // `dx` is doubled relative to `dy`, so the ring spreads twice as far horizontally as
      // vertically.
      p.dx = (2 * x * speed);
      int y = MathUtil.sin(i * 225 / 10);
      p.dy = (1 * y * speed);
      p.phase = 0;
      particles.add(p);
    }
  }
  
  public static void clears()
  {
    // Drops the shared static array for every instance at once.
    cache = null;
  }
}
