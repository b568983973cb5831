/*
 * Builds the particles and sprite setup for many kinds of short-lived effect actors: each private
 * spawn or aim method picks sprite sheets and a size from the inherited kind, style or variant,
 * then appends randomized Particle entries to particles. The methods read shared actor state (x,
 * y, facing, owner, targetXY, style) and write sprite, subSprite, extraSprite, size, renderMode
 * and sometimes the position itself, so style, kind, owner and targetXY must be set before one of
 * them runs. No method here clears particles, so a second call appends to the first call's
 * entries. Several setups change units: spawnBigBurst and spawnMediumBurst scale the actor's
 * position by 100, and spawnCircle stores particle positions times 1000. The static cache1 is
 * shared by every instance and is reset only through clears().
 */
package game11;

public final class BurstEffect extends Actor {

  /**
   * Chooses the sprite branch in most spawn methods; spawnThirdWave may reset it to 0, and
   * setupChase reduces it with % 10 into variant.
   */
  private byte style = 0;

  /**
   * Every spawn method appends here; fireAtTarget also stores a Bullet in the same list.
   */
  private ObjectList particles = new ObjectList();

  private int fireTimer = 0;

  private int activeFrameIndex = 0;

  private Enemy targetXY;

  /**
   * Filled by setWaveOffsets and spawnShape with one entry per animation step; size or particle
   * life is set to its length.
   */
  private int[] animationFrames;

  private int[][] offsetTable;

  private long baseTime;

  /**
   * Built by setupChase as a rising then falling ramp, one entry per unit of size.
   */
  private int[] heights;

  private int burstCount = 0;

  private int burstTimer;

  /**
   * Static, so it is shared across all instances and survives until clears() sets it to null.
   */
  private static int[][] cache1;

  private int angle;

  private int lifeTimer;

  private int turnTimer;

  private void spawnFirstWave() {

    size = MathUtil.randomRange(24, 40);
    sprite= new SpriteSheet(139, 10, 10);

    // The default is 4 to 8 particles living size steps; kinds 107, 110 and 115 replace the
    // sheets, the count or the size before the loop uses them.
    int particlenum1 = MathUtil.randomRange(4, 8);
    size = MathUtil.randomRange(34, 60);
    
     if (kind == 107) {

      sprite= new SpriteSheet(162, 10, 20);
      particlenum1 = MathUtil.randomRange(3, 5);
      size = MathUtil.randomRange(10, 16);
    } else if (kind == 110) {

      sprite= new SpriteSheet(227, 10, 10, 4);
      subSprite= new SpriteSheet(226, 13, 11, 3);
      size = MathUtil.randomRange(34, 60);
    } else if (kind == 115) {
      particlenum1 = MathUtil.randomRange(10, 14);
      sprite= new SpriteSheet(262, 20, 15);
      subSprite= new SpriteSheet(261, 61, 33);
      size = MathUtil.randomRange(104, 130);

    }

    for (int i = 0; i < particlenum1; i++) {
      Particle p;
      (p = new Particle()).x = this.x + MathUtil.randomSigned(5);
      p.y = y + MathUtil.randomSigned(7);
      p.kind = MathUtil.randomBelow(sprite.frameCount);
      p.delay = MathUtil.randomRange(12, 16);
      p.group = MathUtil.randomBelow(2);
      // Subtracting 6 biases the default horizontal speed leftward; kind 107 recomputes vx below
      // without that offset.
      p.vx = MathUtil.randomSignedRange(2, 5) - 6;
      p.vy = MathUtil.randomBelow(5);

      p.life = size;

      if (kind == 110) {
        p.kind = MathUtil.randomBelow(4);
        p.life = size;
      } else if (kind == 115) {

        // Kind 115 starts particles 15 higher, gives index 0 kind 3 while the rest draw from 0 to
        // 2, and sets a life that begins after the delay, so delay 10 plus 80 gives 90.
        p.y -= 15;
        if (i == 0)
          p.kind = 3;
        else
          p.kind = MathUtil.randomBelow(3);

        p.delay = MathUtil.randomRange(8, 12);
        p.life = p.delay + MathUtil.randomRange(70, 100);
        p.vy = 1 + MathUtil.randomBelow(5);
        phase = -1;
      } else if (kind == 107) {

        p.group = MathUtil.randomBelow(2);
        p.vx = MathUtil.randomSignedRange(2, 5);
        p.vy = MathUtil.randomRange(2, 5);
      }
      // Flipping vy on even indices (0, 2, 4, …) sends about half the particles up and half down.
      if (i % 2 == 0)
        p.vy = -p.vy;

      particles.add(p);
    }
  }

  private void spawnSecondWave() {

    size = MathUtil.randomRange(10, 14);

    int particlenum1 = MathUtil.randomRange(5, 9);
    // Style 1 gives fewer and shorter particles, style 2 swaps both sheets, and any other style
    // falls to the last branch.
    if (style == 1) {

      particlenum1 = MathUtil.randomRange(3, 7);
      size = MathUtil.randomRange(6, 10);
      subSprite= new SpriteSheet(79, 25, 25);
      sprite= new SpriteSheet(142, 10, 10);
    } else if (style == 2) {
      subSprite= new SpriteSheet(87, 35, 35, 28, 28);
      sprite= new SpriteSheet(214, 8, 8);
    } else {

      subSprite= new SpriteSheet(141, 50, 54, 36, 39);
      sprite= new SpriteSheet(142, 10, 10);
    }

    Particle p;
    for (int i = 0; i < particlenum1; i++) {
      (p = new Particle()).x = this.x + MathUtil.randomSigned(20);
      p.y = y + MathUtil.randomSigned(20);
      // The kind is drawn from the current sprite's frameCount, so it stays inside whichever sheet
      // the branch chose.
      p.kind = MathUtil.randomBelow(sprite.frameCount);
      p.group = MathUtil.randomBelow(2);
      p.vx = MathUtil.randomSignedRange(1, 4);
      p.vy = MathUtil.randomRange(1, 4);
      if (i % 2 == 0)
        p.vy = -p.vy;
      particles.add(p);
    }
  }

  private void spawnThirdWave() {
    sprite= new SpriteSheet(27, 24, 32);
    size = 10;
    // In low-end mode, styles 4 and above fall back to style 0, which keeps the default sheet set
    // on the line above.
    if (GameState3.isLowEndMode() && style>= 4) {
      style= 0;
    }

    // Styles 11 and 12 share the style 1 branch, and it is the only one that also sets subSprite
    // and a larger size.
    if (style == 1||style ==11||style ==12) { // fire bubbles
      sprite= new SpriteSheet(99, 32, 32);
      subSprite= new SpriteSheet(138, 62, 64, 47, 48);
      size = 14;

    } else if (style == 2) {
      sprite= new SpriteSheet(225, 24, 32);
    } else if (style == 3) {
      sprite= new SpriteSheet(85, 34, 34, 28, 28);
    } else if (style >= 4 && style <= 7) {
      // Styles 4 to 7 map to variants 0 to 3 on one four-argument sheet; style 9 uses the same
      // sheet with variant 2.
      variant= style- 4;
      sprite= new SpriteSheet(273, 24, 24, 4);
    } else if (style == 8) {
      sprite= new SpriteSheet(273, 24, 24, 4);
    } else if (style == 9) {
      sprite= new SpriteSheet(273, 24, 24, 4);
      variant= 2;
    } else if (style == 10) {
      sprite= new SpriteSheet(99, 32, 32);
    } else if (style == 13) {
      sprite= new SpriteSheet(104, 3);
    }

    Particle p;

    // Exactly three particles are placed within 15 of the actor; no velocity is set here.
    for (int i = 0; i < 3; i++) {
      p = new Particle(this.x + MathUtil.randomSigned(15), y + MathUtil.randomSigned(15));
      particles.add(p);
    }
  }

  private void spawnFourthWave() {
    sprite= new SpriteSheet(113, 25, 25);
    subSprite= new SpriteSheet(52, 5, 5);
    size = 16;
    renderMode = 2;

    for (int i = 0; i < 10; i++) {

      Particle p = (new Particle(this.x + MathUtil.randomSigned(3), y + MathUtil.randomSigned(3)));

      p.vy = MathUtil.randomSigned(5);
      // With a -5 offset, vx stays at or left of zero when randomSigned(5) stays within ±5, so the
      // spray drifts left.
      p.vx = -5 + MathUtil.randomSigned(5);

      p.shape = MathUtil.randomBelow(4);

      particles.add(p);
    }
  }

  private void aimAtTarget() {
    sprite= new SpriteSheet(112, 20, 14);

    speed = 12;

    // These locals take the gap to the inherited targetX/targetY, and setDirection steers along
    // that line at speed 12.
    int dx = targetX- this.x;
    int dy = targetY- y;
    this.setDirection(dx, dy, null);
    // variant is the direction bucket of the angle, so the sprite frame matches the heading.
    variant= directionIndex(MathUtil.atan2(dx, dy));
  }

  private void spawnBurst() {

    // Style 1 uses a larger sheet; every other style uses sheet 108.
    if (style == 1) {
      sprite= new SpriteSheet(107, 50, 54, 38, 41);
    } else
      sprite= new SpriteSheet(108, 38, 38, 32, 32);

    subSprite= new SpriteSheet(110, 5, 5);
    extraSprite= new SpriteSheet(109, 9, 9);
    size = 30;
    renderMode = 2;
    final int nparticle = 30;
    for (int i = 0; i < nparticle; i++) {

      Particle p = new Particle(this.x + MathUtil.randomSigned(3), y + MathUtil.randomSigned(3));

      p.vy = MathUtil.randomSigned(5);
      p.vx = -5 + MathUtil.randomSigned(5);
      p.shape = MathUtil.randomBelow(4);
      // Variant 1 draws kinds over the subSprite frames; otherwise the range grows with style, so
      // style 0 gives kinds 0–1 and style 1 gives 0–2.
      if (variant == 1) {
        p.kind = MathUtil.randomBelow(subSprite.frameCount);
      } else
        p.kind = MathUtil.randomBelow(2 + style);
      particles.add(p);

    }

  }

  private void spawnRandomBurst() {

    // Style 1 forces variant 1, style 2 forces variant 0, and any other style picks either at
    // random.
    if (style == 1) {
      variant= 1;
    } else if (style == 2) {
      variant= 0;
    } else {
      variant= MathUtil.randomBelow(2);
    }

    if (variant == 0) {
      sprite= new SpriteSheet(108, 38, 38, 32, 32);

      subSprite= new SpriteSheet(110, 5, 5);
      extraSprite= new SpriteSheet(109, 9, 9);

    } else {
      sprite= new SpriteSheet(113, 25, 25);
      subSprite= new SpriteSheet(221, 5, 5, 4);
      extraSprite= new SpriteSheet(220, 9, 9, 4);
    }
    size = 30;
    renderMode = 2;
    final int nparticle = 30;
    for (int i = 0; i < nparticle; i++) {

      Particle p = new Particle(this.x + MathUtil.randomSigned(3), y + MathUtil.randomSigned(3));

      p.vy = MathUtil.randomSigned(6);
      p.vx = -7 + MathUtil.randomSigned(5);
      p.shape = MathUtil.randomBelow(4);
      // Only variant 1 staggers its particles with a start delay of 0 to 8.
      if (variant == 1)
        p.delay = MathUtil.randomBelow(9);
      p.kind = MathUtil.randomBelow(3);
      particles.add(p);

    }
  }

  private void spawnVariantBurst() {

    // A nonzero style becomes the variant directly; styles 3 and above take the final branch
    // because only 1 and 2 are tested.
    if (style != 0)
      variant= style;
    else
      variant= MathUtil.randomBelow(3);

    if (variant == 1) {
      sprite= new SpriteSheet(19, 5);

      subSprite= new SpriteSheet(110, 5, 5);
      extraSprite= new SpriteSheet(109, 9, 9);

    } else if (variant == 2) {

      sprite= new SpriteSheet(50, 3);

      subSprite= new SpriteSheet(109, 9, 9);
      extraSprite= new SpriteSheet(220, 9, 9, 4);

    } else {
      sprite= new SpriteSheet(113, 25, 25);
      subSprite= new SpriteSheet(221, 5, 5, 4);
      extraSprite= new SpriteSheet(51, 9, 9);
    }
    size = 30;
    renderMode = 2;
    final int nparticle = 30;
    for (int i = 0; i < nparticle; i++) {

      Particle p = new Particle(this.x + MathUtil.randomSigned(3), y + MathUtil.randomSigned(3));

      p.vy = MathUtil.randomSigned(6);
      p.vx = -7 + MathUtil.randomSigned(5);
      p.shape = MathUtil.randomBelow(4);
      if (variant == 1)
        p.delay = MathUtil.randomBelow(9);
      p.kind = MathUtil.randomBelow(3);
      particles.add(p);

    }
  }

  /**
   * Only a sprite, variant and size are set; no particles are added.
   */
  private void spawnRandomVolley() {

    variant= MathUtil.randomBelow(3);

    if (variant == 0)
      sprite= new SpriteSheet(108, 5);
    else if (variant == 1) {
      sprite= new SpriteSheet(50, 3);
    } else {
      sprite= new SpriteSheet(113, 5);
    }

    size = 10;

  }

  private void spawnSideShots() {
    sprite= new SpriteSheet(78, 22, 28);

    // Both first shots share one vertical speed with opposite signs and opposite horizontal
    // directions, so they fly apart as a mirrored pair.
    int yvel = MathUtil.randomSignedRange(1, 4);
    Particle p = new Particle(x, y);
    p.vy = yvel;
    p.vx = -3;
    p.life = MathUtil.randomRange(7, 12);
    particles.add(p);
    p = new Particle(x, y);
    p.vy = -yvel;
    p.vx = 3;
    p.life = MathUtil.randomRange(7, 12);
    particles.add(p);
    // Style 1 adds the other two diagonals with slightly longer lives, giving four shots in total.
    if (style == 1) {
      p = new Particle(x, y);
      p.vy = -yvel;
      p.vx = -3;
      p.life = MathUtil.randomRange(10, 14);
      particles.add(p);
      p = new Particle(x, y);
      p.vy = yvel;
      p.vx = 3;
      p.life = MathUtil.randomRange(10, 14);
      particles.add(p);
    }
  }

  private void spawnSweep() {

    // In low-end mode the effect is finished at once, before any sprite or particle is set.
    if (GameState3.isLowEndMode()) {
      markFinished();
      return;
    }
    if (style == 3) {
      sprite= new SpriteSheet(109, 4);
    } else if (style == 2) {
      sprite= new SpriteSheet(110, 5, 5);

    } else if (style == 1) {
      sprite= new SpriteSheet(52, 5, 5);
    } else {
      sprite= new SpriteSheet(54, 5, 5);
    }

    int numberofEffects = MathUtil.randomRange(4, 7);
    for (int i = 0; i < numberofEffects; i++) {

      Particle p = new Particle(this.x + MathUtil.randomSigned(5), y + MathUtil.randomSigned(5));

      p.vy = MathUtil.randomSignedRange(1, 5);
      // vx is -7 plus 1 to 4, so every particle moves left at 3 to 6.
      p.vx = -7 + MathUtil.randomRange(1, 4);
      p.life = MathUtil.randomRange(10, 14);
      p.kind = MathUtil.randomBelow(sprite.frameCount);
      particles.add(p);

    }

  }

  private void spawnDiagonal() {

    size = 15;
    sprite= new SpriteSheet(66, 15, 55, 1);
    subSprite= new SpriteSheet(67, 3, 25, 1);

    // The actor is lifted 150 above its position, and the same speedY of 30 also becomes the
    // single particle's vx.
    this.y -= 150;
    super.speedY = 30;
    Particle p = new Particle(this.x, this.y);
    p.vx = super.speedY;
    p.group = 1;
    p.kind = 0;
    p.life = 10;
    particles.add(p);

  }

  private void spawnRain() {

    size = 15;
    sprite= new SpriteSheet(66, 15, 55, 1);
    subSprite= new SpriteSheet(67, 3, 25, 1);
    for (int i = 0; i < 10; i++) {

      // Particles start up to 20 to either side and between 10 below and about 19 above y.
      Particle p = new Particle(this.x + MathUtil.randomSigned(20), y - MathUtil.randomBelow(30) + 10);
      p.vx = -2 - MathUtil.randomBelow(4);
      p.group = 0;
      p.kind = MathUtil.randomBelow(subSprite.frameCount);
      p.life = MathUtil.randomRange(12, 20);
      particles.add(p);

    }
  }

  private void spawnZigzag() {

    sprite= new SpriteSheet(199, 30, 16);
    size = 10;

    for (int i = 0; i < 4; i++) {
      Particle p = new Particle();
      p.x = this.x + MathUtil.randomSigned(10);
      p.y = (y + MathUtil.randomSigned(5)) ;
      // odd and even particles drift in opposite directions
      p.vy = -2 + (i % 2 << 2) + MathUtil.randomSigned(2);
      p.vx = -1 + MathUtil.randomSigned(3);
      p.kind = MathUtil.randomBelow(2);
      p.life = MathUtil.randomRange(6, 10);

      particles.add(p);
    }
  }

  private void spawnHoming() {

    // flag keeps GameState3.mode at spawn time, and timer starts at 1000.
    flag = GameState3.mode;
    sprite= new SpriteSheet(179, 54, 25);
    subSprite= new SpriteSheet(121, 32, 32);

    timer = 1000;
    for (int i = 0; i < 3; i++) {
      Particle p = new Particle();
      // Only y and vx are set, so x stays as the Particle constructor leaves it; y is between 0
      // and 29 above.
      p.y = (-MathUtil.randomBelow(30));
      p.vx = (MathUtil.randomSignedRange(3, 8));
      p.kind = 3 + MathUtil.randomBelow(3);
      particles.add(p);
    }

  }

  private void spawnScatter2() {

    sprite= new SpriteSheet(51, 9, 9);
    subSprite= new SpriteSheet(52, 5, 5);

    // The 25 to 40 particles get signed speeds on both axes, scattering in all four quadrants.
    int numberofEffects = MathUtil.randomRange(25, 40);

    for (int i = 0; i < numberofEffects; i++) {
      Particle p;
      (p = new Particle(this.x + MathUtil.randomSigned(6), y + MathUtil.randomSigned(6))).life = MathUtil.randomRange(20, 30);
      p.vy = MathUtil.randomSignedRange(1, 6);
      p.vx = MathUtil.randomSignedRange(1, 6);
      p.kind = MathUtil.randomBelow(3);
      particles.add(p);
    }
  }

  private void spawnSpiral() {

    size = MathUtil.randomRange(12, 18);

    subSprite= new SpriteSheet(220, 9, 9, 4);
    sprite= new SpriteSheet(221, 5, 5, 4);

    int numberofEffects = MathUtil.randomRange(8, 12);
    Particle p;
    for (int i = 0; i < numberofEffects; i++) {
      (p = new Particle()).x = this.x + MathUtil.randomSigned(3);
      p.y = y + MathUtil.randomSigned(5);
      p.kind = MathUtil.randomBelow(4);
      p.group = MathUtil.randomBelow(3);
      // Subtracting 5 from a signed 1–4 value biases the spread to the left.
      p.vx = MathUtil.randomSignedRange(1, 4) - 5;
      p.vy = MathUtil.randomBelow(6);

      if (i % 2 == 0)
        p.vy = -p.vy;

      particles.add(p);
    }
  }

  private void spawnCenterRing() {
    // Position is fixed on screen rather than taken from the actor: style 0 sits 60 left of
    // centre, other styles 100 right; on a 240-wide screen that is x 60 or 220 at y 40.
    if (style == 0)
      x = GameCanvas.screenWidth / 2 - 60;
    else
      x = GameCanvas.screenWidth / 2 + 100;
    y = 40;
    size = MathUtil.randomRange(16, 22);

    sprite= new SpriteSheet(139, 10, 10);

    int particlenum1 = MathUtil.randomRange(5, 9);

    Particle p;
    for (int i = 0; i < particlenum1; i++) {
      (p = new Particle()).x = this.x + MathUtil.randomSigned(5);
      p.y = y + MathUtil.randomSigned(7);
      p.kind = MathUtil.randomBelow(sprite.frameCount);
      p.group = MathUtil.randomBelow(2);
      // All particles move left at 6 to 9.
      p.vx = -MathUtil.randomRange(6, 9);
      p.vy = MathUtil.randomRange(1, 4);

      if (i % 2 == 0)
        p.vy = -p.vy;
      particles.add(p);
    }
  }

  private void spawnTopRow() {

    // The same fixed screen positions as spawnCenterRing, with six particles spread 30 wide.
    if (style == 0)
      x = GameCanvas.screenWidth / 2 - 60;
    else
      x = GameCanvas.screenWidth / 2 + 100;
    y = 40;
    sprite= new SpriteSheet(204, 7, 7);
    size = 12;
    Particle p;
    for (int i = 0; i < 6; i++) {

      (p = new Particle(this.x + MathUtil.randomSigned(30), y + MathUtil.randomSigned(10))).life = MathUtil.randomRange(8, 11);

      p.vx = (-MathUtil.randomRange(5, 7));
      particles.add(p);

    }
  }

  private void setWaveOffsets() {

    sprite= new SpriteSheet(210, 63, 75, 44, 52);

    // Entries 0–1 and 17–19 keep the default 0, 2–4 and 15–16 hold 1, and 5–14 hold 2; size then
    // equals the table length of 20.
    animationFrames = new int[20];
    animationFrames[2] = 1;
    animationFrames[3] = 1;
    animationFrames[4] = 1;

    animationFrames[5] = 2;
    animationFrames[6] = 2;
    animationFrames[7] = 2;
    animationFrames[8] = 2;
    animationFrames[9] = 2;
    animationFrames[10] = 2;
    animationFrames[11] = 2;
    animationFrames[12] = 2;
    animationFrames[13] = 2;
    animationFrames[14] = 2;

    animationFrames[15] = 1;
    animationFrames[16] = 1;

    size = animationFrames.length;

  }

  private void followTarget2() {
    sprite= new SpriteSheet(207, 14, 14);
    subSprite= new SpriteSheet(78, 22, 28);
    size = 30;

    // Without a target the actor keeps its position; with one, style 0 sits 6 right of the
    // target's posX and others 6 left.
    if (targetXY != null) {
      if (style == 0)
        this.x = (targetXY.posX + 6);
      else
        this.x = (targetXY.posX - 6);

      // y is 14 below the target's vertical middle; for posY 200 and height 60 that is 184.
      y = (targetXY.posY - targetXY.height / 2 + 14);
    }

  }

  private void spawnLowRow() {

    sprite= new SpriteSheet(204, 7, 7);

    size = 12;

    Particle p;
    // Like spawnTopRow but with four particles around the actor's own position instead of a fixed
    // screen spot.
    for (int i = 0; i < 4; i++) {

      (p = new Particle(this.x + MathUtil.randomSigned(20), y + MathUtil.randomSigned(10))).life = MathUtil.randomRange(8, 11);

      p.vx = (-MathUtil.randomRange(5, 7));
      particles.add(p);

    }
  }

  private void aimTowardTarget() {

    // The shot moves at 18 whether or not a direction was set below.
    speed = 18;
    // Without a target the shot is not aimed.
    if (targetXY != null)
      setDirection(targetXY.posX - this.x, targetXY.posY - y, null);
    sprite= new SpriteSheet(10, 40, 47);
    subSprite= new SpriteSheet(183, 20, 54);

  }

  private void fireAtTarget() {
    if (targetXY != null) {
      // The shot starts 25 higher, and the vertical gap aims at the target's middle, adjusted by
      // its bobOffset.
      y -= 25;
      speed = 16;
      sprite= new SpriteSheet(188, 9, 16);

      Bullet bolt;
      particles.add(bolt = aimBullet(targetXY.posX - this.x, (targetXY.posY - targetXY.height / 2) - (y - targetXY.bobOffset), new Bullet(), this.x, y, targetXY.posX, targetXY.posY - targetXY.height / 2));

    } else
      done = true;
  }

  private void showFlash() {
    size = 8;
    // Kind 159 uses its own main sheet; both branches share the same subSprite.
    if (kind == 159) {
      sprite= new SpriteSheet(387, 24, 240);
      subSprite= new SpriteSheet(26, 40, 20);
    }

    else {
      sprite= new SpriteSheet(24, 15, 240);
      subSprite= new SpriteSheet(26, 40, 20);
    }
    // A second effect, 59, starts at the same spot with the same facing and owner.
    GameScreen.spawnEffect((short) 59, 0, x, y, facing, owner);
  }

  private void spawnPair() {
    sprite= new SpriteSheet(283, 22, 28);
    if (kind == 140) {
      subSprite= new SpriteSheet(78, 22, 28);
    } else {
      subSprite= new SpriteSheet(78, 22, 28, 5);
    }
    // The actor is jittered by up to 5 before its two particles, kinds 0 and 1, are placed around
    // it.
    this.x += MathUtil.randomSigned(5);
    y += MathUtil.randomSigned(5);

    Particle p = new Particle(this.x + MathUtil.randomSigned(3), y + MathUtil.randomSigned(3));
    p.kind = 0;
    particles.add(p);
    p = new Particle(this.x + MathUtil.randomSigned(3), y + MathUtil.randomSigned(3));
    p.kind = 1;
    particles.add(p);
    this.size = MathUtil.randomRange(8, 20);
  }

  private void spawnWall() {

    // dx points the wall's line effects right when facing is 2, otherwise left.
    dx = -10;
    if (facing == 2)
      dx = 10;

    if (style == 1)
      sprite= new SpriteSheet(423, 32, 60);
    else
      sprite= new SpriteSheet(322, 32, 60);

    renderMode = 1;
    size = 12;
    // Style 0 stacks three particles 15 apart from y-15 to y+15, stepping 6 per row against the
    // facing. Each row spawns line effect 62 from 10 behind the particle and 120 along dx, so
    // facing 2 at p.x 100 draws from 110 to 230.
    if (style == 0) {
      for (int i = 0; i < 3; i++) {
        Particle p = new Particle(this.x, (this.y) - 15 + i * 15);
        if (facing == 2)
          p.x -= (i * 6);
        else
          p.x += (i * 6);
        p.life = 12;
        particles.add(p);
        int adj = 0;
        if (facing == 2)
          adj = 10;
        else
          adj = -10;
        GameScreen.spawnLineEffect((short) 62, 0, p.x + adj, p.y - 17, p.x + adj + dx
            * 12, p.y - 17, facing, owner);
      }
    } else if (style == 1) {
      // Style 1 uses four rows 14 apart from y-21 to y+21; styles other than 0 and 1 add no
      // particles.
      for (int i = 0; i < 3 + 1; i++) {
        Particle p = new Particle(this.x, this.y - 21 + i * 14);
        if (facing == 2)
          p.x -= (i * 6);
        else
          p.x += (i * 6);
        p.life = 12;
        particles.add(p);
        int adj = 0;
        if (facing == 2)
          adj = 10;
        else
          adj = -10;
        GameScreen.spawnLineEffect((short) 62, 0, p.x + adj, p.y - 17, p.x + adj + dx
            * 12, p.y - 17, facing, owner);
      }
    }

  }

  private void spawnCluster() {

    sprite= new SpriteSheet(307, 4, 5, 6);

    int h = 20;
    if (GameState3.isLowEndMode())
      h = 10;

    // burstCount records the particle count, 20 or 10 in low-end mode.
    burstCount = h;
    Particle p;
    for (int j = 0; j < h; j++) {

      (p = new Particle()).x = (MathUtil.randomSigned(15));
      p.y = (10 - MathUtil.randomBelow(40));
      p.group = (1 + MathUtil.randomBelow(3));
      p.vx = (-4);
      p.kind = (MathUtil.randomBelow(12));
      particles.add(p);

    }
  }

  private void spawnBigBurst() {

    sprite= new SpriteSheet(302, 16, 16);
    subSprite= new SpriteSheet(192, 25, 25);
    extraSprite= new SpriteSheet(303, 49, 25);
    size = 40;
    // position is kept in hundredths from here on
    this.x *= 100;
    y *= 100;

    // In hundredths, a dx of 200 is two whole units sideways and a speedY of -650 is six and a
    // half units upward.
    this.dx = MathUtil.randomSignedRange(100, 300);
    super.speedY = -MathUtil.randomRange(600, 700);
    this.speed = 50;

  }

  private void spawnMediumBurst() {

    sprite= new SpriteSheet(302, 16, 16);
    size = MathUtil.randomRange(10, 16);
    // position is kept in hundredths from here on
    this.x *= 100;
    y *= 100;

    this.dx = MathUtil.randomSignedRange(200, 500);
    super.speedY = -MathUtil.randomRange(400, 600);
    this.speed = 50;

  }

  private void setupChase() {
    sprite= new SpriteSheet(302, 16, 16);
    size = 40;
    speed = 8;

    // owner must be non-null; targetXY is turned to and aimed at only when there is one. The
    // start is 6 below the owner's vertical middle.
    y = owner.posY- owner.height / 2 + 6;
    // variant keeps the last decimal digit of style, so style 13 gives variant 3.
    variant= (style % 10);

    owner.animState= 33;
    if (targetXY != null) {
      // The actor and owner turn toward the target and shift 10 that way before aiming at a point
      // 10 above the target's posY.
      if (targetXY.posX < owner.posX) {
        facing = 0;
        owner.facing= 0;

        this.x -= 10;
      } else {
        facing = 2;
        owner.facing= 2;
        this.x += 10;
      }

      setDirection((targetXY.posX - this.x),
          ((targetXY.posY - 10) - y), null);
    }

    if (size <= 0) size = 1;
    // heights rise by 3 per step up to the middle, then fall back towards 0
    heights = new int[size];
    heights[0] = 3;
    int i;
    // With size 40 the middle is index 20: heights[20] is 63, and heights[39] falls back to 6, so
    // the floor of 0 is not reached at that size.
    int aa = size / 2;
    for (i = 1; i < heights.length; i++) {
      if (i <= aa) {
        heights[i] = (heights[i - 1] + 3);
      } else {
        int h = (heights[i - 1] - 3);
        if (h < 0)
          h = 0;
        heights[i] = h;
      }
    }

  }

  private void spawnShape() {
    sprite= new SpriteSheet(274, 22, 74, 3);

    // A single particle moves vertically: up at 6 for facing 0, otherwise down at 6; styles 3 and
    // 4 change that speed to 8 and 4.
    renderMode = 1;
    size = 7;
    Particle p = new Particle();
    p.x = x;
    p.y = y;
    if (facing == 0)
      p.vy = -6;
    else
      p.vy = 6;

    // The table gives one value per step, and its length sets the particle's life; each branch
    // leaves size equal to that length (5, 4 or 7).
    if (style == 1) {
      animationFrames = new int[5];
      animationFrames[0] = 3;
      animationFrames[1] = 4;
      animationFrames[2] = 4;
      animationFrames[3] = 4;
      animationFrames[4] = 3;
      size = 5;
    } else if (style == 2) {
      animationFrames = new int[4];
      animationFrames[0] = 3;
      animationFrames[1] = 4;
      animationFrames[2] = 4;
      animationFrames[3] = 3;
      size = 4;
    } else if (style == 3) {
      animationFrames = new int[7];
      animationFrames[1] = 4;
      animationFrames[2] = 2;
      animationFrames[3] = 6;
      animationFrames[4] = 2;
      animationFrames[5] = 4;
      if (facing == 0)
        p.vy = -8;
      else
        p.vy = 8;
    } else if (style == 4) {
      animationFrames = new int[7];
      animationFrames[0] = 3;
      animationFrames[1] = 10;
      animationFrames[2] = 5;
      animationFrames[3] = 11;
      animationFrames[4] = 5;
      animationFrames[5] = 10;
      animationFrames[6] = 3;
      if (facing == 0)
        p.vy = -4;
      else
        p.vy = 4;
    } else {
      animationFrames = new int[7];
      animationFrames[1] = 1;
      animationFrames[2] = 2;
      animationFrames[3] = 2;
      animationFrames[4] = 2;
      animationFrames[5] = 1;
    }
    p.life = animationFrames.length;
    particles.add(p);
  }

  private void spawnCircle() {
  
      size = 25;
      speed = 5;

      // 16 particles spread around a full turn, positions in thousandths
      for (int i = 0; i < 16; i++) {
        Particle p = new Particle();
        p.x = (x * 1000);
        p.y = (y * 1000);
        // Integer division truncates the 22.5 step, so i = 1 gives 22 and i = 3 gives 67; vy is
        // doubled, stretching the ring vertically.
        p.vy = 2 * MathUtil.sin((i * 225) / 10) * speed;
        p.vx = 1 * MathUtil.cos((i * 225) / 10) * speed;

        p.shape = 0;
        particles.add(p);
      }
  
  }

  /**
   * Sets the static cache1 to null for every instance at once.
   */
  public static void clears() {
    cache1 = null;
  }

}
