/*
 * Advances every kind of short-lived visual effect by one step. update() raises the inherited age
 * counter, then switches on kind to run that kind's step inline or hand it to a helper, and calls
 * markFinished() once the kind's end condition holds. Many kinds own child particles or bolts in
 * the particles list and update, spawn and prune them each step; these kinds usually finish only
 * when age has reached lifetime and the list is empty. Some kinds follow or move a target actor.
 * Many spawn further effects or projectiles through GameScreen and Projectiles at fixed ages, so
 * all timing is counted in calls to update(). The timed kinds compare GameState.clock against
 * startTime and duration instead.
 */
package game;

// Short-lived visual effect; update() advances it one frame according to its kind.
public final class Effect extends Actor {
  /**
   * Most kinds read it as a small selector, such as 0 to 4 for kinds 73 and 74. Kind 127 reads it
   * as two digits: mode >= 10 picks the upgraded branch and a units digit above 3 picks the status
   * change, so mode 14 sets upgradedStatus and mode 12 spawns kind 128.
   */
  private byte mode = 0;                           // Variant of the current effect kind
  /**
   * Every kind shares this one list. Removal loops that step i back after removing an entry avoid
   * skipping the entry that slides into slot i.
   */
  private ObjectList particles = new ObjectList(); // Child particles or bolts owned by the effect
  /**
   * Example for kind 161 with stage 0 and extraCount 5: the effect wobbles while age is below 20,
   * damps its velocity afterwards, and bursts at age 25.
   */
  private int stage = 0;                           // Frames taken off the wobble phase (kind 161)
  private int extraCount;                          // Extra delay before the burst (kind 161)
  /**
   * Kinds 49, 70 and 162 read fields of this actor without a null check, so those kinds need it
   * set before they reach those steps.
   */
  private Enemy target;                            // Actor the effect follows or acts on
  /**
   * Kind 88 indexes it by the current age for as long as velY is still 0, so its length must cover
   * those ages. Kind 119 uses its length as each new particle's lifetime.
   */
  private int[] animationFrames;                   // Animation frame index table
  private int[][] frameGroups;
  private long startTime;                          // Clock value when a timed effect started
  /**
   * The unit depends on the kind. Kind 96 compares it with the raw clock difference. Kinds 130,
   * 131, 150 and 152 divide that difference by 1000 first, and kind 156 divides it by 100. So
   * duration 3 lasts 3000 clock units for kind 130 but 300 for kind 156.
   */
  private int duration;                            // Length of a timed effect
  private int[] frameSequence;                     // Frames walked through by kind 166
  private int sequenceCursor;                      // Position in frameSequence
  private static int[][] frameTables;

  /**
   * Age is raised before the switch, so every test below sees the new value: an effect whose age
   * was 0 meets age == 5 on its fifth call.
   */
  public final void update() {
    this.age++;
    // Nothing follows the switch, so break and return end update() alike. What differs between
    // cases is whether work still runs after markFinished() in the same step, as it does in kinds
    // 28, 69, 83, 96, 98, 99 and 156.
    switch (kind) {
      // Pure countdown kinds. Each ends on the first call where age reaches lifetime, so lifetime
      // 10 ends on the tenth call from age 0.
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
        if (this.age >= this.lifetime) {
          markFinished();
          return;
        }
        break;
      // Ballistic arc. Position moves by velocity each step and velY then grows by level. With
      // mode 3 the effect also lays a trail: each trail particle ages one step per call and is
      // dropped once its age reaches trailSprite.frameCount.
      case 6:
        if (mode == 3) {
          for (int i = 0; i < particles.size(); i++) {
            Particle p = (Particle) particles.get(i);
            p.age++;
            if (p.age >= trailSprite.frameCount) {
              particles.removeAt(i);
            }
          }
          // New trail points stop once age reaches lifetime so the list can empty, and none are
          // added while GameState.hidden is set.
          if (this.age < this.lifetime && this.age % 3 == 0 && !GameState.hidden) {
            Particle p = new Particle(this.x, this.y);
            particles.add(p);
          }
        }
        this.x += velX;
        this.y += this.velY;
        // Example: with velY -10 and level 2, y changes by -10, -8, -6 and so on until the motion
        // reverses and speeds up the other way.
        this.velY += level;
        // For mode 3, the end waits until the remaining trail particles have aged out, even after
        // lifetime has passed.
        if (this.age >= this.lifetime && (mode != 3 || particles.size() == 0)) {
          if (kind == 128) {
            GameScreen.spawnEffect((short) 92, 0, this.x / 100, this.y / 100, side, owner);
          }
          markFinished();
          return;
        }
        break;
      // Fires bolts at ages 10, 13, 16 and 19. Each bolt is aimed from the effect toward a point
      // 140 units to the side the caster faces (the negative side when direction is 0), as left by
      // adjustAim(). Each bolt that outlives its lifetime is removed and leaves a kind-1
      // projectile at its tip.
      case 7:
        for (int i = 0; i < particles.size(); i++) {
          Bolt bolt = (Bolt) particles.get(i);
          bolt.update();
          if (bolt.age >= bolt.lifetime) {
            particles.remove(bolt);
            Projectiles.spawn((short) 1, 0, bolt.tipX, bolt.tipY, side, owner);
            // Stepping i back after remove(bolt) makes the next pass check the bolt that slid into
            // slot i.
            i--;
          }
        }
        if (this.age == 10 || this.age == 13 || this.age == 16 || this.age == 19) {
          savedX = this.x + (caster.direction == 0 ? -140 : 140);
          this.savedY = this.y;
          adjustAim();
          // dx and dy are read after adjustAim(), so they use whatever aim point that call leaves
          // in savedX and savedY.
          int dx = savedX - this.x;
          int dy = this.savedY - this.y;
          int angle = MathUtil.angleTo(dx, dy);
          Bolt bolt = aimBolt(dx, dy, new Bolt());
          // The bolt's sprite frame comes from the angle toward the aim point, through
          // directionFrame().
          bolt.frame = directionFrame(angle);
          particles.add(bolt);
          Projectiles.spawn((short) 3, 0, this.x, this.y, side, owner);
        }
        // Ends only after the last bolt has expired, even when lifetime passed earlier.
        if (this.age >= this.lifetime && particles.size() == 0) {
          markFinished();
          return;
        }
        break;
      // Kinds handed wholly to helpers return at once, so their movement and finish logic sit
      // inside those helpers.
      case 11:
        updateLinkedEffect();
        return;
      case 13:
        updateChainEffect();
        return;
      case 14:
      case 18:
        // Straight vertical drift at constant velY until lifetime.
        this.y += this.velY;
        if (this.age >= this.lifetime) {
          markFinished();
          return;
        }
        break;
      // Launches three kind-16 projectiles, at ages 5, 10 and 15. The outer shots (variant 1) go
      // 20 units out and the middle shot (variant 2) goes 30 units out, mirrored to negative
      // offsets when side is 0. The outer shots also sit 10 units lower in y than the middle one.
      case 15:
        if (this.age == 5) {
          int offsetX = 20;
          if (side == 0) {
            offsetX = -20;
          }
          Projectiles.spawn((short) 16, 1, this.x + offsetX, owner.y - caster.height / 2 - 10 + 5, side, owner);
        }
        if (this.age == 10) {
          int offsetX = 30;
          if (side == 0) {
            offsetX = -30;
          }
          Projectiles.spawn((short) 16, 2, this.x + offsetX, caster.y - caster.height / 2 + 5, side, owner);
        }
        if (this.age == 15) {
          int offsetX = 20;
          if (side == 0) {
            offsetX = -20;
          }
          Projectiles.spawn((short) 16, 1, this.x + offsetX, caster.y - caster.height / 2 - 10 + 5, side, owner);
        }
        if (this.age >= this.lifetime) {
          markFinished();
          return;
        }
        break;
      case 16:
      case 72:
        // Horizontal-only drift at constant velX.
        this.x += velX;
        if (this.age >= this.lifetime) {
          markFinished();
          return;
        }
        break;
      case 17:
        // Lingers six steps past lifetime: lifetime 12 ends at age 18.
        if (this.age >= this.lifetime + 6) {
          markFinished();
          return;
        }
        break;
      case 21:
      case 105:
        fadeParticles();
        return;
      case 22:
        runIntroPhase();
        return;
      case 23:
        runGrowPhase();
        return;
      case 24:
        updateBeamEffect();
        return;
      case 25:
        playCue();
        return;
      case 27:
        updateBurstEffect();
        return;
      case 28:
        // Drifts by velY and drops a kind-50 effect at ages 3, 9 and 15 (age % 6 == 3 below 16).
        // markFinished() does not return here, so on the last step the spawn and the follow below
        // still run.
        this.y += this.velY;
        if (this.age >= this.lifetime) {
          markFinished();
        }
        if (this.age % 6 == 3 && this.age < 16) {
          GameScreen.spawnEffect((short) 50, 0, this.x + MathUtil.randomSpread(20), this.y, side, owner);
        }
        // While the target exists and its state is not 4, the effect is pinned to the target's x
        // at half its height above target.y. Otherwise it keeps only its own drift.
        if (target != null && target.state != 4) {
          this.x = target.x;
          this.y = target.y - target.height / 2;
          return;
        }
        break;
      case 29:
        runChargePhase();
        return;
      case 30:
      case 144:
      case 145:
        resetCycle();
        return;
      // At age 6 this kind adds one anchor particle, marked param 1, whose velY tracks the
      // effect's. At age 8 the effect's velY jumps to -25. At ages 2, 5 and 8 it scatters four
      // loose particles with random speeds, frames and lifetimes. It finishes once lifetime has
      // passed and every particle has expired.
      case 31:
        this.y += this.velY;
        if (this.age == 6) {
          Particle p = new Particle(this.x, this.y);
          p.velY = 0;
          p.param = 1;
          p.frame = 0;
          p.lifetime = 10;
          particles.add(p);
        }
        if (this.age == 8) {
          this.velY = -25;
        }
        for (int i = 0; i < particles.size(); i++) {
          Particle p = (Particle) particles.get(i);
          p.update();
          if (p.param == 1) {
            // The anchor's velY is copied after its own update() call, so the anchor moves with
            // the effect's speed from the next step on.
            p.velY = this.velY;
          }
          if (p.age >= p.lifetime) {
            particles.remove(p);
            i--;
          }
        }
        if (this.age < 10 && this.age % 3 == 2) {
          for (int i = 0; i < 4; i++) {
            Particle p = new Particle(this.x + MathUtil.randomSpread(20), this.y - MathUtil.random(30) + 10);
            p.velY = -2 - MathUtil.random(4);
            p.param = 0;
            p.frame = MathUtil.random(sprite.variantCount);
            p.lifetime = MathUtil.randomRange(12, 20);
            particles.add(p);
          }
        }
        // Particles still alive keep the effect running past lifetime.
        if (this.age >= this.lifetime && particles.size() == 0) {
          markFinished();
          return;
        }
        break;
      case 32:
        // Mirror of kind 31 with particles moving the other way. After age 5 the effect sits on
        // the target's position and velY is zeroed at age 5. Four particles spawn near y - 72 with
        // positive velY at ages 1, 2, 5, 8 and so on while age is below lifetime.
        if (target != null && this.age > 5) {
          this.x = target.x;
          this.y = target.y;
        }
        if (this.age < this.lifetime && (this.age % 3 == 2 || this.age < 3)) {
          for (int i = 0; i < 4; i++) {
            Particle p = new Particle(this.x + MathUtil.randomSpread(20), this.y + MathUtil.random(30) - 72);
            p.velY = 2 + MathUtil.random(4);
            p.param = 0;
            p.frame = MathUtil.random(sprite.variantCount);
            p.lifetime = MathUtil.randomRange(12, 20);
            particles.add(p);
          }
        }
        if (this.age == 5) {
          this.velY = 0;
        }
        this.y += this.velY;
        for (int i = 0; i < particles.size(); i++) {
          Particle p = (Particle) particles.get(i);
          p.update();
          if (p.param == 1) {
            p.velY = this.velY;
          }
          if (p.age >= p.lifetime) {
            particles.remove(p);
            i--;
          }
        }
        if (this.age >= this.lifetime && particles.size() == 0) {
          markFinished();
          return;
        }
        break;
      case 33:
        // Every fifth age, launches a kind-25 projectile 28 units ahead of the owner (-28 for side
        // 0). Its height is owner.offset plus twice height / 3, less 10. With integer division,
        // height 61 gives (61 / 3 << 1) = 40.
        if (this.age % 5 == 0) {
          int offsetX = 28;
          if (side == 0) {
            offsetX = -28;
          }
          int lift = 0;
          Projectiles.spawn((short) 25, 2, owner.x + offsetX, owner.y - owner.offset - (owner.height / 3 << 1) + 10, side, owner);
        }
        if (this.age >= this.lifetime) {
          markFinished();
          return;
        }
        break;
      case 35:
        if (this.age >= this.lifetime && particles.size() == 0) {
          markFinished();
          return;
        }
        break;
      case 36:
        // Moves only while age is at most lifetime and finishes on the following step, so the last
        // position is held for one step.
        if (this.age <= this.lifetime) {
          this.x += velX;
          this.y += this.velY;
        }
        if (this.age > this.lifetime) {
          markFinished();
          return;
        }
        break;
      case 37:
        updateRingEffect();
        return;
      case 38:
      case 138:
        emitTrail();
        return;
      case 39:
        // Hovers 20 units above the top of the target. Once age passes lifetime, it hands over to
        // a follow-up: kind 40 with the same mode, or kind 175 when mode is 3.
        if (target != null) {
          this.x = target.x;
          this.y = target.y - target.height - 20;
        }
        if (this.age > this.lifetime) {
          markFinished();
          if (target != null) {
            if (mode != 3) {
              // With a target, the follow-up is a linked effect carrying the target's rank and
              // extra, plus a kind-108 effect (variant 8) at the target's middle.
              GameScreen.spawnLinkedEffect((short) 40, mode, target.x, target.y - target.height - 20, target.rank, target.extra, mode, owner);
            } else {
              GameScreen.spawnLinkedEffect((short) 175, 0, target.x, target.y - target.height - 20, target.rank, target.extra, mode, owner);
            }
            GameScreen.spawnEffect((short) 108, 8, target.x, target.y - target.height / 2, (byte) 0, owner);
            return;
          }
          // Without a target, the follow-up appears at the effect's last position instead.
          if (mode != 3) {
            GameScreen.spawnEffect((short) 40, mode, this.x, this.y, side, owner);
            return;
          }
          GameScreen.spawnEffect((short) 175, 0, this.x, this.y, side, owner);
          return;
        }
        break;
      case 40: {
        // Tracks the target like kind 39, and at age 4 spawns a kind-38 effect at the target's
        // middle.
        if (target != null) {
          this.x = target.x;
          this.y = target.y - target.height - 20;
          if (this.age == 4) {
            GameScreen.spawnEffect((short) 38, 0, target.x, target.y - target.height / 2, side, owner);
          }
        }
        // Only splash when the ground below is open or passable
        int tile;
        // The assignment inside the condition keeps the probed tile, taken 85 units below the
        // effect, for the second test. Tile values 0 and 2 let the splash through. Any other
        // value, or GameState.hidden, suppresses it.
        if (this.age == 4 && !GameState.hidden && ((tile = GameState.tileMap.tileAt(this.x, this.y + 85)) == 0 || tile == 2)) {
          // Three splashes, at x - 10, x and x + 10, each 75 units below the effect.
          GameScreen.spawnEffect((short) 63, 0, this.x - 10, this.y + 75, side, owner);
          GameScreen.spawnEffect((short) 110, 0, this.x, this.y + 75, side, owner);
          GameScreen.spawnEffect((short) 63, 0, this.x + 10, this.y + 75, side, owner);
        }
        if (this.age > this.lifetime) {
          markFinished();
          return;
        }
        break;
      }
      case 41:
        // With mode 1, on the first step only, snaps to above the target and starts a linked
        // kind-39 effect there. By kind 39's own logic, that effect later hands over to kind 40 or
        // 175.
        if (mode == 1 && this.age == 1 && target != null) {
          this.x = target.x;
          this.y = target.y - target.height - 20;
          GameScreen.spawnLinkedEffect((short) 39, 0, target.x, target.y - target.height - 20, target.rank, target.extra, (byte) 0, owner);
        }
        if (this.age > this.lifetime) {
          markFinished();
          return;
        }
        break;
      case 44:
        // Same pattern as kind 33 but from the caster: a kind-35 projectile every fourth age, 25
        // units ahead.
        if (this.age % 4 == 0) {
          int offsetX = 25;
          if (side == 0) {
            offsetX = -25;
          }
          Projectiles.spawn((short) 35, 0, caster.x + offsetX, caster.y - caster.offset - (caster.height / 3 << 1) + 10, side, owner);
        }
        if (this.age >= this.lifetime) {
          markFinished();
          return;
        }
        break;
      case 47:
        for (int i = 0; i < particles.size(); i++) {
          Particle p = (Particle) particles.get(i);
          p.update();
          if (p.age >= p.lifetime) {
            particles.remove(p);
            i--;
          }
        }
        // Finishes as soon as the list is empty, whatever the age, so an effect with no particles
        // ends on its first update.
        if (particles.size() == 0) {
          markFinished();
          return;
        }
        break;
      case 48:
      case 50:
      case 120:
        // Particles gain 1 of velY after each update and are never pruned here. The end depends on
        // lifetime alone.
        for (int i = 0; i < particles.size(); i++) {
          Particle p = (Particle) particles.get(i);
          p.update();
          p.velY++;
        }
        if (this.age >= this.lifetime) {
          markFinished();
          return;
        }
        break;
      case 49:
        // At lifetime, places a kind-50 effect on the target's middle and calls hitTarget(2,
        // target) before finishing, so the target must be set by then.
        this.x += velX;
        this.y += this.velY;
        if (this.age >= this.lifetime) {
          GameScreen.spawnEffect((short) 50, 0, target.x, target.y - target.height / 2, side, owner);
          hitTarget(2, target);
          markFinished();
          return;
        }
        break;
      case 51:
        if (this.age >= this.lifetime) {
          markFinished();
          return;
        }
        break;
      case 54:
        updateSwirlEffect();
        return;
      case 55:
        if (target != null) {
          this.x = target.x;
          this.y = target.y;
        }
        if (this.age >= this.lifetime) {
          markFinished();
          return;
        }
        break;
      case 56:
        // At age 3, unless the target's state is 4, moves the target onto this effect. prevX and
        // prevY are set to the same point, so the target's current and previous positions agree.
        if (this.age == 3 && target != null && target.state != 4) {
          target.x = this.x;
          target.y = this.y;
          target.prevX = this.x;
          target.prevY = this.y;
        }
        if (this.age >= this.lifetime) {
          // At the end the target is hidden through visible = false, not removed.
          if (target != null) {
            target.visible = false;
          }
          markFinished();
          return;
        }
        break;
      case 59:
        updateFlameEffect();
        return;
      case 60:
      case 107:
        // Particles are updated but never pruned, and the end depends on lifetime alone.
        for (int i = 0; i < particles.size(); i++) {
          Particle p = (Particle) particles.get(i);
          p.update();
        }
        if (this.age >= this.lifetime) {
          markFinished();
          return;
        }
        break;
      case 62:
        // On odd ages up to lifetime - 20, drops a flare. The first flare, at age 1, uses frame 0,
        // a flare at exactly lifetime - 20 uses frame 2, and the rest use frame 1. With lifetime
        // 31, flares fall at ages 1, 3 and so on to 11, and the one at age 11 gets frame 2.
        if (this.age <= this.lifetime - 20 && this.age % 2 == 1) {
          Particle flare = new Particle(this.x, this.y);
          if (this.age == 1) {
            flare.frame = 0;
          } else if (this.age == this.lifetime - 20) {
            flare.frame = 2;
          } else {
            flare.frame = 1;
          }
          particles.add(flare);
        }
        this.x += velX;
        if (this.age >= this.lifetime) {
          markFinished();
          return;
        }
        break;
      case 69:
      case 83:
        // This end test uses startStamp and delayMs, not startTime and duration. The bounce below
        // still runs on the step that finishes.
        if (GameState.clock - startStamp >= delayMs) {
          markFinished();
        }
        // Bounce each particle between offsets 0 and -30
        for (int i = 0; i < particles.size(); i++) {
          Particle p = (Particle) particles.get(i);
          // A particle reverses only when it is moving toward a bound it has already reached, and
          // it moves after the test, so it can overshoot by less than one step: with velY -4 from
          // 0 it reaches -32 before turning back.
          if (p.velY > 0 && p.y >= 0 || p.velY < 0 && p.y <= -30) {
            p.velY = -p.velY;
          }
          p.y += p.velY;
        }
        return;
      case 70:
        for (int i = 0; i < particles.size(); i++) {
          Particle p = (Particle) particles.get(i);
          if (p.velY > 0 && p.y >= 0 || p.velY < 0 && p.y <= -30) {
            p.velY = -p.velY;
          }
          p.y += p.velY;
        }
        // At age 30 the target is moved to the saved point held in savedX and savedY.
        if (this.age == 30) {
          target.x = savedX;
          target.y = this.savedY;
        }
        if (this.age >= this.lifetime) {
          markFinished();
          return;
        }
        break;
      case 73:
      case 74:
        // Moves one coordinate from each of the pairs (x, y) and (savedX, savedY) by level, with
        // mode choosing which coordinates and which direction. Mode 3 adds level to x and savedY,
        // and mode 4 adds it to savedX and y. Any other mode value leaves all four unchanged.
        if (mode == 3) {
          this.x += level;
          this.savedY += level;
        } else if (mode == 0) {
          savedX -= level;
          this.y += level;
        } else if (mode == 1) {
          this.x -= level;
          this.savedY -= level;
        } else if (mode == 2) {
          savedX += level;
          this.y -= level;
        } else if (mode == 4) {
          savedX += level;
          this.y += level;
        }
        if (this.age >= this.lifetime) {
          markFinished();
          return;
        }
        break;
      case 75:
      case 78:
        // The effect starts moving only after age 10. Unless mode is 1, it spawns particles until
        // lifetime + 10: exactly one per step for mode 0, otherwise a count from randomRange(1,
        // 4).
        if (this.age > 10) {
          this.x += velX;
          this.y += this.velY;
        }
        if (mode != 1 && this.age < this.lifetime + 10) {
          int count = MathUtil.randomRange(1, 4);
          if (mode == 0) {
            count = 1;
          }
          for (int i = 0; i < count; i++) {
            Particle p = new Particle(this.x + MathUtil.randomSpread(4), this.y + MathUtil.randomSpread(4));
            p.frame = MathUtil.random(3);
            p.velY = -1 + MathUtil.random(3);
            p.velX = MathUtil.randomSpread(2);
            p.lifetime = 8 + MathUtil.random(4);
            particles.add(p);
          }
        }
        for (int i = 0; i < particles.size(); i++) {
          Particle p = (Particle) particles.get(i);
          p.update();
          // Particles fall by gaining 1 of velY after their update, and are pruned at their own
          // lifetime.
          p.velY++;
          if (p.age >= p.lifetime) {
            particles.remove(p);
            i--;
          }
        }
        if (this.age >= this.lifetime + 10 && particles.size() == 0) {
          markFinished();
          return;
        }
        break;
      case 76:
        for (int i = 0; i < particles.size(); i++) {
          Particle p = (Particle) particles.get(i);
          p.update();
          if (p.age >= p.lifetime) {
            particles.remove(p);
            i--;
          }
        }
        // Same rule as kind 47: the end follows from an empty list, not from age.
        if (particles.size() == 0) {
          markFinished();
          return;
        }
        break;
      case 79:
        this.y += this.velY;
        if (this.age >= this.lifetime) {
          markFinished();
          return;
        }
        break;
      case 84:
        for (int i = 0; i < particles.size(); i++) {
          Particle p = (Particle) particles.get(i);
          p.update();
          // Particles outlive their lifetime through a short fade. With lifetime 10, a particle
          // shows frame 2 at age 12 and frame 3 at age 14, and is removed at age 16.
          if (p.age > p.lifetime) {
            if (p.age - p.lifetime == 2) {
              p.frame = 2;
            }
            if (p.age - p.lifetime == 4) {
              p.frame = 3;
            }
            if (p.age - p.lifetime == 6) {
              particles.remove(p);
              i--;
            }
          }
        }
        if (particles.size() == 0 && this.age >= this.lifetime) {
          markFinished();
          return;
        }
        break;
      case 85:
        updateWaveEffect();
        return;
      case 87:
      case 128:
        // Same arc as kind 6 without a trail. Kind 128 hands its kind-92 follow-up the position
        // divided by 100, so x 12345 becomes 123.
        this.x += velX;
        this.y += this.velY;
        this.velY += level;
        if (this.age >= this.lifetime) {
          if (kind == 128) {
            GameScreen.spawnEffect((short) 92, 0, this.x / 100, this.y / 100, side, owner);
          }
          markFinished();
          return;
        }
        break;
      case 88:
        this.y += this.velY;
        // Holds in place until the animation table gives 4 at the current age, then moves by 3 per
        // step. Once velY is non-zero, the table is no longer read.
        if (this.velY == 0 && animationFrames[this.age] == 4) {
          this.velY = 3;
        }
        if (this.age >= this.lifetime) {
          markFinished();
          return;
        }
        break;
      case 93:
        for (int i = 0; i < particles.size(); i++) {
          Particle p = (Particle) particles.get(i);
          p.update();
          // Particles gain 1 of velY after each update. The effect ends once every particle has
          // expired.
          p.velY++;
          if (p.age >= p.lifetime) {
            particles.remove(p);
            i--;
          }
        }
        if (this.age > 0 && particles.size() == 0) {
          markFinished();
          return;
        }
        break;
      case 95:
        // Particles wrap back to their start height after rising 60
        for (int i = 0; i < particles.size(); i++) {
          Particle p = (Particle) particles.get(i);
          p.update();
          if (p.y < p.baseY - 60) {
            p.y = p.baseY;
          }
        }
        // This branch has no end test.
        return;
      case 96:
        for (int i = 0; i < particles.size(); i++) {
          Bolt bolt = (Bolt) particles.get(i);
          // Each bolt flies by its own velocity until its lifetime, then parks on the target's
          // middle with its velocity zeroed.
          bolt.age++;
          if (bolt.age < bolt.lifetime) {
            bolt.x += bolt.velX;
            bolt.y += bolt.velY;
          } else {
            if (target != null) {
              bolt.velX = 0;
              bolt.velY = 0;
              bolt.x = target.x;
              bolt.y = target.y - target.height / 2;
            }
            if (target == null || target.state == 4 || target.isRemoved()) {
              // clear() leaves the list empty, so the enclosing loop ends on its next size check.
              particles.clear();
              markFinished();
            }
          }
        }
        // On timeout, each remaining bolt bursts into three kind-4 effects at x - 20, x and x +
        // 20. The y offsets are -20, 0 and -20, because n % 2 gives 0, 1, 0.
        if (GameState.clock - startTime >= duration) {
          for (int i = 0; i < particles.size(); i++) {
            Bolt bolt = (Bolt) particles.get(i);
            for (int n = 0; n < 3; n++) {
              GameScreen.spawnEffect((short) 4, 0, bolt.x - 20 + n * 20, bolt.y - 20 + n % 2 * 20, side, owner);
            }
          }
          particles.clear();
          markFinished();
          return;
        }
        break;
      case 97:
        this.x += velX;
        this.y += this.velY;
        // The hit effect fires only when age exactly equals lifetime and a target exists. The
        // effect then lasts five more steps.
        if (this.age == this.lifetime && target != null) {
          GameScreen.spawnEffect((short) 35, 0, target.x, target.y - target.height / 2, side, owner);
        }
        if (this.age >= this.lifetime + 5) {
          markFinished();
          return;
        }
        break;
      case 98:
      case 99:
        // Every third age up to lifetime - 5, drops a spark that lives five of its own ages. With
        // lifetime 20, the last spark comes at age 15 and is removed at age 19, so the effect
        // finishes at age 20.
        if (this.age % 3 == 0 && this.age <= this.lifetime - 5) {
          Particle p = new Particle(this.x + MathUtil.randomSpread(30), this.y + MathUtil.randomSpread(10));
          particles.add(p);
        }
        // This test runs before the prune below, so the list must already be empty when the step
        // begins.
        if (this.age >= this.lifetime && particles.size() == 0) {
          markFinished();
        }
        for (int i = 0; i < particles.size(); i++) {
          Particle p = (Particle) particles.get(i);
          p.age++;
          if (p.age >= 5) {
            particles.remove(p);
            i--;
          }
        }
        return;
      case 101:
      case 104:
        // At ages 3 and 6, bursts a random number of particles, each moving with negative velY
        // from -5 to -7. A particle is pruned only once its age exceeds its lifetime.
        if (this.age == 3 || this.age == 6) {
          int count = MathUtil.randomRange(4, 7);
          for (int i = 0; i < count; i++) {
            Particle p = new Particle(this.x + MathUtil.randomSpread(20), this.y + MathUtil.randomSpread(10));
            p.lifetime = MathUtil.randomRange(8, 11);
            p.velY = -MathUtil.randomRange(5, 7);
            particles.add(p);
          }
        }
        for (int i = 0; i < particles.size(); i++) {
          Particle p = (Particle) particles.get(i);
          p.update();
          if (p.age > p.lifetime) {
            particles.remove(p);
            i--;
          }
        }
        if (particles.size() == 0 && this.age >= this.lifetime) {
          markFinished();
          return;
        }
        break;
      case 102:
        if (target != null) {
          // Sits 6 units to one side of the target, chosen by mode, and 14 units below the
          // target's mid-height.
          if (mode == 0) {
            this.x = target.x + 6;
          } else {
            this.x = target.x - 6;
          }
          this.y = target.y - target.height / 2 + 14;
        }
        if (this.age >= this.lifetime) {
          markFinished();
          return;
        }
        break;
      case 103:
        if (this.age == 15) {
          freeze = -1;
        }
        if (this.age >= this.lifetime) {
          markFinished();
          return;
        }
        break;
      case 106:
        // For as long as it lasts, any target in state 4 is put back to state 2 with timer 10,
        // checked every step.
        if (target != null && target.state == 4) {
          target.state = 2;
          target.timer = 10;
        }
        if (this.age >= this.lifetime) {
          markFinished();
          return;
        }
        break;
      case 108:
        for (int i = 0; i < particles.size(); i++) {
          Particle p = (Particle) particles.get(i);
          // velY grows only on even particle ages, so these particles speed up half as fast as
          // those in kind 48.
          if (p.age % 2 == 0) {
            p.velY++;
          }
          p.update();
        }
        if (this.age >= this.lifetime) {
          markFinished();
          return;
        }
        break;
      case 110:
      case 115:
        runBurstPhase();
        return;
      case 111:
        if (target != null) {
          this.x = target.x;
          this.y = target.y;
        }
        // The particles here are offsets from the effect: they spawn near 0,0 rather than at x, y,
        // rise fast, and are dropped above -210. Three more spawn on every odd age.
        for (int i = 0; i < particles.size(); i++) {
          Particle p = (Particle) particles.get(i);
          p.update();
          if (p.y < -210) {
            particles.removeAt(i);
            i--;
          }
        }
        if (this.age % 2 == 1) {
          for (int i = 0; i < 3; i++) {
            Particle p = new Particle(MathUtil.randomSpread(20), -5 + MathUtil.random(10));
            p.velY = -MathUtil.randomRange(12, 20);
            p.frame = MathUtil.random(sprite.variantCount);
            particles.add(p);
          }
        }
        if (this.age >= this.lifetime) {
          markFinished();
          return;
        }
        break;
      case 112:
        // pulse ramps over the last six steps. With lifetime 20, ages 14 to 20 give 0, 1, 1, 2, 2,
        // 3, 3.
        if (this.age >= this.lifetime - 6) {
          pulse = 3 - (this.lifetime - this.age) / 2;
        } else {
          pulse = 0;
        }
        if (this.age >= this.lifetime) {
          markFinished();
          return;
        }
        break;
      case 113:
        if (this.age == 1) {
          GameScreen.spawnEffect((short) 63, 3, this.x, this.y, side, owner);
        }
        // While age is below 8, adds a ring of count points spaced 360 / count apart from a random
        // start. The ring turns 5 per age and spreads by age * level across and by age * (level -
        // 4) down, with positions kept at 1000 times scale. Mode 1 uses 5 points with the first
        // one at frame 1, mode 2 uses 8 points with every other one at frame 1, and any other mode
        // uses 4 points.
        if (this.age < 8) {
          int base = 0;
          int count = 4;
          int highlighted = -1;
          if (mode == 1) {
            count = 5;
            highlighted = 0;
          } else if (mode == 2) {
            count = 8;
          }
          int spacing;
          int start = MathUtil.random(spacing = 360 / count);
          // Ring of fixed-point points spreading out each frame
          for (int n = 0; n < count; n++) {
            Particle p = new Particle();
            p.x = this.x * 1000 + MathUtil.cos(MathUtil.normalizeAngle(start + spacing * n) + this.age * 5) * this.age * level;
            p.y = this.y * 1000 + MathUtil.sin(MathUtil.normalizeAngle(start + spacing * n) + this.age * 5) * this.age * (level - 4);
            int elapsed = this.age;
            p.param = 0;
            p.style = 1;
            if (mode == 2) {
              if (n % 2 == 0) {
                p.frame = 1;
              }
            } else if (highlighted == n) {
              p.frame = 1;
            }
            particles.add(p);
          }
        }
        for (int i = 0; i < particles.size(); i++) {
          Particle p = (Particle) particles.get(i);
          p.age++;
          // On a particle's first step, its position is divided by 1000 to probe the tile there. A
          // tile other than 0 or 2 marks the particle removed. An open tile gets a kind-66 effect,
          // variant 0 for frame-1 points and 1 otherwise. When random(6) returns 0, a kind-110
          // effect is added as well.
          if (p.age == 1) {
            if (p.param == 0) {
              int tile;
              if ((tile = GameState.tileMap.tileAt(p.x / 1000, p.y / 1000)) != 0 && tile != 2) {
                p.removed = true;
              } else {
                GameScreen.spawnEffect((short) 66, p.frame == 1 ? 0 : 1, p.x / 1000, p.y / 1000, side, owner);
              }
            }
            if (MathUtil.random(6) == 0) {
              GameScreen.spawnEffect((short) 110, p.frame == 1 ? 0 : 1, p.x / 1000, p.y / 1000, side, owner);
            }
          }
          // A point lives three ages per sprite frame, so frameCount 4 gives 12 ages, unless it
          // was marked removed earlier.
          if (p.age / 3 >= sprite.frameCount || p.removed) {
            particles.remove(p);
            i--;
          }
        }
        if (this.age >= this.lifetime && particles.size() == 0) {
          markFinished();
          return;
        }
        break;
      case 114:
        this.x += velX;
        if (this.age >= this.lifetime) {
          markFinished();
          return;
        }
        break;
      case 116:
        for (int i = 0; i < particles.size(); i++) {
          Particle p = (Particle) particles.get(i);
          p.update();
          if (p.age >= p.lifetime) {
            particles.remove(p);
            i--;
          }
        }
        // Two emitters run while age is below lifetime. At ages 1, 6, 11 and so on, a particle
        // with lifetime 12 to 18 is added when random(2) returns 0. At ages 1, 5, 9 and so on, a
        // short-lived particle is always added.
        if (this.age % 5 == 1 && this.age < this.lifetime && MathUtil.random(2) == 0) {
          Particle p = new Particle();
          p.x = this.x + MathUtil.randomSpread(10);
          p.y = this.y + MathUtil.random(20);
          p.velX = MathUtil.randomSpread(3);
          p.velY = -MathUtil.randomRange(3, 7);
          p.lifetime = MathUtil.randomRange(12, 18);
          particles.add(p);
        }
        if (this.age % 4 == 1 && this.age < this.lifetime) {
          Particle p = new Particle();
          p.x = this.x + MathUtil.randomSpread(15);
          p.y = this.y + MathUtil.random(20);
          p.velX = MathUtil.randomSpread(3);
          p.velY = -MathUtil.randomRange(3, 7);
          p.lifetime = MathUtil.randomRange(4, 7);
          particles.add(p);
        }
        if (this.age >= this.lifetime && particles.size() == 0) {
          markFinished();
          return;
        }
        break;
      case 117:
        if (this.age >= this.lifetime) {
          markFinished();
          return;
        }
        break;
      case 119:
        for (int i = 0; i < particles.size(); i++) {
          Particle p = (Particle) particles.get(i);
          p.update();
          if (p.age >= p.lifetime) {
            particles.removeAt(i);
            i--;
          }
        }
        // Every third age, sends a particle sideways at 6 per step, leftward when side is 0.
        if (this.age % 3 == 0 && this.age < this.lifetime) {
          Particle p = new Particle();
          p.x = this.x;
          p.y = this.y;
          if (side == 0) {
            p.velX = -6;
          } else {
            p.velX = 6;
          }
          p.lifetime = animationFrames.length;
          particles.add(p);
        }
        if (this.age >= this.lifetime && particles.size() == 0) {
          markFinished();
          return;
        }
        break;
      case 126:
        for (int i = 0; i < particles.size(); i++) {
          Bolt bolt = (Bolt) particles.get(i);
          bolt.update();
          if (bolt.age >= bolt.lifetime) {
            particles.removeAt(i);
            i--;
          }
        }
        // The kind runs in phases, and the tests run in the order 2, 1, 0. A phase change
        // therefore takes effect on the next step. Phase 2 waits for the aimed bolt to expire,
        // then moves to phase 3 and adds a short rising bolt and two kind-108 effects 4 units
        // either side.
        if (phase == 2 && particles.size() == 0) {
          phase = 3;
          Bolt bolt = new Bolt();
          bolt.frame = 1;
          bolt.lifetime = 8;
          bolt.x = this.x / 100;
          bolt.y = this.y / 100;
          bolt.velY = -4;
          particles.add(bolt);
          GameScreen.spawnEffect((short) 108, 7, this.x / 100 - 4, this.y / 100, side, owner);
          GameScreen.spawnEffect((short) 108, 7, this.x / 100 + 4, this.y / 100, side, owner);
        }
        // Phase 1 counts pulse up to 8, then fires a bolt from the effect to 15 units above the
        // owner and sets owner.busy.
        if (phase == 1) {
          pulse++;
          if (pulse == 8) {
            phase = 2;
            aimX = owner.x;
            aimY = owner.y - 15;
            Bolt bolt = new Bolt();
            // x and y are divided by 100, so dx and dy compare them with aimX and aimY, which are
            // in whole units.
            int dx = this.x / 100 - aimX;
            int dy = this.y / 100 - aimY;
            bolt.frame = 0;
            aimBoltAt(dx, dy, bolt, aimX, aimY, this.x / 100, this.y / 100);
            particles.add(bolt);
            owner.busy = true;
          }
        }
        if (phase == 0) {
          // Phase 0 flies an arc like kind 87. When velY stops being negative, phase 0 stops the
          // effect, sets level to 6 and starts a timed kind-85 effect with 500 as its timing
          // argument.
          this.x += velX;
          this.y += this.velY;
          this.velY += level;
          // Stop at the top of the arc and start charging
          if (this.velY >= 0) {
            velX = 0;
            this.velY = 0;
            level = 6;
            phase = 1;
            GameScreen.spawnTimedEffect((short) 85, 0, this.x / 100, this.y / 100, 500, side, owner);
            pulse = 0;
          }
        }
        if (this.age >= this.lifetime) {
          markFinished();
          return;
        }
        break;
      case 127:
        // While age is below 4, holds the owner with timer 33 and sets owner.facing from side.
        if (this.age < 4) {
          owner.timer = 33;
          int targetX = target != null ? target.x : 0;
          int ownerX = owner.x;
          owner.facing = side;
        }
        this.x += velX;
        this.y += this.velY;
        if (this.age >= this.lifetime) {
          // At lifetime, a units digit of mode above 3 sets the target's status. Otherwise the
          // effect spawns kind 128 (mode >= 10) or kind 126, passing pulse as the variant and the
          // target as the new effect's owner.
          if (mode % 10 > 3) {
            if (target != null) {
              if (mode >= 10) {
                target.status = Strings.upgradedStatus;
              } else {
                target.status = Strings.baseStatus;
              }
            }
          } else if (mode >= 10) {
            GameScreen.spawnEffect((short) 128, pulse, this.x, this.y, (byte) 0, target);
          } else {
            GameScreen.spawnEffect((short) 126, pulse, this.x, this.y, (byte) 0, target);
          }
          markFinished();
          return;
        }
        break;
      case 130:
        for (int i = 0; i < particles.size(); i++) {
          Particle p = (Particle) particles.get(i);
          // These particles are offsets from the effect. They are moved by their own velocity and
          // dropped once y reaches -60. Five more spawn every tenth age with velY -4.
          p.x += p.velX;
          p.y += p.velY;
          if (p.y <= -60) {
            particles.removeAt(i);
            i--;
          }
        }
        if (this.age % 10 == 0) {
          for (int i = 0; i < 5; i++) {
            Particle p = new Particle();
            p.x = MathUtil.randomSpread(15);
            p.y = 10 - MathUtil.random(40);
            p.param = 1 + MathUtil.random(3);
            p.velY = -4;
            p.frame = MathUtil.random(12);
            particles.add(p);
          }
        }
        // break keeps the effect alive. Reaching markFinished() means either the time is up or
        // there is no target.
        if ((GameState.clock - startTime) / 1000L < duration && target != null) {
          break;
        }
        markFinished();
        return;
      case 131:
      case 152:
        if ((GameState.clock - startTime) / 1000L < duration && target != null) {
          break;
        }
        markFinished();
        return;
      case 132:
        this.x += velX;
        // With mode 1, velX drops by 2 after each move while it is at most 20, and side 2 cancels
        // that drop: velX 10 gives moves of 10, 8, 6 and so on.
        if (mode == 1 && velX <= 20) {
          velX -= 2;
          if (side == 2) {
            velX += 2;
          }
        }
        if (this.age >= this.lifetime) {
          markFinished();
          return;
        }
        break;
      case 135:
        this.x += velX;
        // Halving after each move with integer division: velX 16 gives moves of 16, 8, 4, 2, 1 and
        // then 0.
        velX /= 2;
        if (this.age >= this.lifetime) {
          markFinished();
          return;
        }
        break;
      case 137:
        for (int i = 0; i < particles.size(); i++) {
          Particle p = (Particle) particles.get(i);
          // Particles share the effect's velX and are pruned at their own lifetime.
          p.x += velX;
          p.age++;
          if (p.age >= p.lifetime) {
            particles.removeAt(i);
            i--;
          }
        }
        if (this.age >= this.lifetime) {
          markFinished();
          return;
        }
        break;
      case 140:
      case 167:
        for (int i = 0; i < particles.size(); i++) {
          Particle p = (Particle) particles.get(i);
          // When random(3) returns 0 for a particle, it jumps to a point within 3 units of the
          // effect.
          if (MathUtil.random(3) == 0) {
            p.x = this.x + MathUtil.randomSpread(3);
            p.y = this.y + MathUtil.randomSpread(3);
          }
        }
        if (this.age >= this.lifetime) {
          markFinished();
          return;
        }
        break;
      case 143:
        this.y += this.velY;
        // A negative velY moves toward 0 by 1 per step: -3 gives moves of 3, 2 and 1, then stops.
        if (this.velY < 0) {
          this.velY++;
        }
        if (this.age >= this.lifetime) {
          markFinished();
          return;
        }
        break;
      case 146:
        for (int i = 0; i < particles.size(); i++) {
          Particle p = (Particle) particles.get(i);
          p.update();
        }
        if (this.age >= this.lifetime) {
          markFinished();
          return;
        }
        break;
      case 147:
        updateBurnParticles();
        return;
      case 150:
        // Follows the top of the target. The end uses the same time test as kind 130.
        if (target != null) {
          this.x = target.x;
          this.y = target.y - target.height;
        }
        if ((GameState.clock - startTime) / 1000L < duration && target != null) {
          break;
        }
        markFinished();
        return;
      case 153:
        // Scripted by age: pulse becomes 1 at age 20 and 2 at age 40, then velY becomes -1 at age
        // 50 and -2 at age 60.
        if (this.age == 20) {
          pulse = 1;
        } else if (this.age == 40) {
          pulse = 2;
        } else if (this.age == 50) {
          this.velY = -1;
        } else if (this.age == 60) {
          this.velY = -2;
        }
        // Random horizontal jitter, more frequent once rising
        if (this.age >= 50) {
          if (MathUtil.random(6) == 0) {
            velX = MathUtil.randomBetween(1, 2);
          } else {
            velX = 0;
          }
        } else if (MathUtil.random(10) == 0) {
          velX = MathUtil.randomBetween(1, 2);
        } else {
          velX = 0;
        }
        for (int i = 0; i < particles.size(); i++) {
          Particle p = (Particle) particles.get(i);
          p.update();
          // Particles that leave the camera's horizontal view wrap by one screen width, so the
          // falling row stays on screen.
          if (p.x < Camera.current.viewX) {
            p.x += GameCanvas.screenWidth;
          } else if (p.x > Camera.current.viewX + GameCanvas.screenWidth) {
            p.x -= GameCanvas.screenWidth;
          }
          if (p.age >= p.lifetime) {
            particles.removeAt(i);
            i--;
          }
        }
        if (this.age >= 140 && this.age <= 180) {
          // From age 140 to 180, one candidate spawn point per 10 units of width: a width of 240
          // gives 23 columns, each spawning when random(4) returns 0. Lifetime screenHeight / 5 at
          // speed 5 covers about one screen height, so a height of 320 gives about 64 steps.
          for (int i = 0; i < GameCanvas.screenWidth / 10 - 1; i++) {
            if (MathUtil.random(4) == 0) {
              Particle p = new Particle(Camera.current.viewX + 5 + i * 10 + MathUtil.random(3), this.y);
              p.velY = 5;
              p.velX = MathUtil.randomSpread(2);
              p.lifetime = GameCanvas.screenHeight / 5 + MathUtil.randomSpread(10);
              p.frame = MathUtil.random(9);
              particles.add(p);
            }
          }
        }
        this.x += velX;
        this.y += this.velY;
        if (this.age >= this.lifetime && particles.size() == 0) {
          markFinished();
          return;
        }
        break;
      case 154:
      case 155:
        // Particles orbit the effect on a shrinking radius
        for (int i = 0; i < particles.size(); i++) {
          Particle p = (Particle) particles.get(i);
          // Each orbit product is divided by 1000 before it is added to the centre. param advances
          // 30 and level drops 2 per step, so after ten steps a particle has turned 300 and level
          // is 20 lower.
          p.x = MathUtil.cos(MathUtil.normalizeAngle(p.param)) * level / 1000 + this.x;
          p.y = MathUtil.sin(MathUtil.normalizeAngle(p.param)) * level / 1000 + this.y;
          p.param += 30;
        }
        level -= 2;
        if (this.age >= this.lifetime) {
          markFinished();
          return;
        }
        break;
      case 156:
        // This end test counts the clock in steps of 100 and also finishes with no target.
        // Position follows the target's top, while aimY collects velY and a negative velY moves
        // toward 0.
        if ((GameState.clock - startTime) / 100L >= duration || target == null) {
          markFinished();
        }
        if (target != null) {
          this.x = target.x;
          this.y = target.y - target.height;
        }
        aimY += this.velY;
        if (this.velY < 0) {
          this.velY++;
          return;
        }
        break;
      case 157:
        this.x += velX;
        if (this.age >= this.lifetime) {
          markFinished();
          return;
        }
        break;
      case 158:
        // Drops kind-108 effects dirX * 5 behind the effect every third age and at every age from
        // 30 on. From age 30, a second one goes dirX * 5 ahead.
        if (this.age % 3 == 0 || this.age >= 30) {
          GameScreen.spawnEffect((short) 108, (byte) MathUtil.randomRange(7, 9), this.x - dirX * 5, this.y + 5, (byte) 0, owner);
        }
        if (this.age >= 30) {
          GameScreen.spawnEffect((short) 108, (byte) MathUtil.randomRange(7, 9), this.x + dirX * 5, this.y - 5, (byte) 0, owner);
        }
        // From age 30 to 36, velY drops by 3 and velX moves against dirX by one unit per step.
        if (this.age >= 30 && this.age <= 36) {
          this.velY -= 3;
          velX -= dirX;
        }
        for (int i = 0; i < particles.size(); i++) {
          Particle p = (Particle) particles.get(i);
          p.update();
          if (p.x < Camera.current.viewX) {
            p.x += GameCanvas.screenWidth;
          } else if (p.x > Camera.current.viewX + GameCanvas.screenWidth) {
            p.x -= GameCanvas.screenWidth;
          }
          if (p.age >= p.lifetime) {
            particles.removeAt(i);
            i--;
          }
        }
        if (this.age == 50) {
          freeze = 0;
        }
        if (this.age >= 40 && this.age <= 48 && this.age % 2 == 0 && !GameState.hidden) {
          // (age - 40) / 2 walks 0 to 4, each step a fifth of the screen: a width of 240 puts
          // sparks at viewX + 20, 68, 116, 164 and 212. Side 2 mirrors them from the right edge.
          int sparkX = Camera.current.viewX + 20 + (this.age - 40) / 2 * (GameCanvas.screenWidth / 5);
          if (side == 2) {
            sparkX = Camera.current.viewX + GameCanvas.screenWidth - 20 - (this.age - 40) / 2 * (GameCanvas.screenWidth / 5);
          }
          GameScreen.spawnEffect((short) 120, 0, sparkX, Camera.current.viewY + 50, side, owner);
        }
        if (this.age >= 50 && this.age <= 54 && this.age % 2 == 0) {
          // The second wave steps by a third of the width: a width of 240 gives viewX + 40, 120
          // and 200, or 220, 140 and 60 for side 2.
          int sparkX = Camera.current.viewX + 40 + (this.age - 50) / 2 * (GameCanvas.screenWidth / 3);
          if (side == 2) {
            sparkX = Camera.current.viewX + GameCanvas.screenWidth - 20 - (this.age - 50) / 2 * (GameCanvas.screenWidth / 3);
          }
          GameScreen.spawnEffect((short) 120, 0, sparkX, Camera.current.viewY + 30, side, owner);
        }
        // From age 40 to 90, falling particles spawn like those of kind 153, but from 10 units
        // above the view's top.
        if (this.age >= 40 && this.age <= 90) {
          for (int i = 0; i < GameCanvas.screenWidth / 10 - 1; i++) {
            if (MathUtil.random(4) == 0) {
              Particle p = new Particle(Camera.current.viewX + 5 + i * 10 + MathUtil.random(3), Camera.current.viewY - 10);
              p.velY = 5;
              p.velX = MathUtil.randomSpread(2);
              p.lifetime = GameCanvas.screenHeight / 5 + MathUtil.randomSpread(10);
              p.frame = MathUtil.random(9);
              particles.add(p);
            }
          }
        }
        this.x += velX;
        this.y += this.velY;
        if (this.age >= this.lifetime && particles.size() == 0) {
          markFinished();
          return;
        }
        break;
      case 160:
        for (int i = 0; i < particles.size(); i++) {
          Particle p = (Particle) particles.get(i);
          p.x += p.velX;
          p.y += p.velY;
          // velY is set after the move, so the switch to 1 during ages 6 to 12 shows from the next
          // step. After age 10, the first and last particles are marked removed and the others get
          // frame 2 + random(2) each step.
          if (this.age >= 6 && this.age <= 12) {
            p.velY = 1;
          } else {
            p.velY = -1;
          }
          if (this.age > 10) {
            if (i != 0 && i != particles.size() - 1) {
              p.frame = 2 + MathUtil.random(2);
            } else {
              p.removed = true;
            }
          } else if (this.age > 14 && i == 1) {
            p.removed = true;
          }
        }
        if (this.age >= this.lifetime) {
          markFinished();
          return;
        }
        break;
      case 161:
        for (int i = 0; i < particles.size(); i++) {
          Particle p = (Particle) particles.get(i);
          p.update();
          if (p.age >= p.lifetime) {
            particles.removeAt(i);
            i--;
          }
        }
        // Wobbles by flipping velX when random(4) returns 0. Afterwards velX and a negative velY
        // move toward 0 by 1 per step.
        if (this.age < 20 - stage) {
          if (MathUtil.random(4) == 0) {
            velX = -velX;
          }
        } else {
          if (velX > 0) {
            velX--;
          }
          if (velX < 0) {
            velX++;
          }
          if (this.velY < 0) {
            this.velY++;
          }
        }
        // The burst uses positions and speeds at 100 times scale: each spark starts within 200 of
        // x * 100, y * 100, and 7 + random(3) sparks are made.
        if (this.age == 20 + extraCount - stage) {
          int count = 7 + MathUtil.random(3);
          for (int i = 0; i < count; i++) {
            Particle p = new Particle();
            p.x = this.x * 100 + MathUtil.randomSpread(200);
            p.y = this.y * 100 + MathUtil.randomSpread(200);
            p.velX = MathUtil.randomSpread(200);
            p.velY = MathUtil.randomSpread(200);
            p.frame = 2 + MathUtil.random(2);
            p.lifetime = 6 + MathUtil.random(3);
            particles.add(p);
          }
        }
        this.x += velX;
        this.y += this.velY;
        if (this.age >= this.lifetime && particles.size() == 0) {
          markFinished();
          return;
        }
        break;
      case 162:
        // velY stops at age 20. Three kind-10 effects mark ages 100, 105 and 110, with the target
        // as their owner.
        if (this.age == 20) {
          this.velY = 0;
        }
        if (this.age == 100 || this.age == 105 || this.age == 110) {
          GameScreen.spawnEffect((short) 10, 0, target.x, target.y - target.offset - target.height / 2, side, target);
        }
        if (this.age > 30 && this.age < 120) {
          // From age 31 to 119, target.offset grows as (age - 20) / 10, so it is 5 at age 70.
          target.offset = (this.age - 20) / 10;
        }
        this.y += this.velY;
        this.x += velX;
        // At age 114, the effect jumps to the target at 100 times scale and launches at 50 across,
        // -50 when target.facing is 0, with velY -15.
        if (this.age == 114) {
          this.x = target.x * 100;
          this.y = (target.y - target.offset - target.height / 2) * 100;
          velX = 50;
          if (target.facing == 0) {
            velX = -50;
          }
          this.velY = -15;
        }
        if (this.age >= this.lifetime) {
          // When the target is GameScreen.world, finishing reloads from GameState.saveSlot. stage
          // is set before load() and flag is cleared after it, so flag ends at 0 whatever load()
          // leaves. Sparks are reset either way.
          if (target == GameScreen.world) {
            Player.restartPending = true;
            GameState.sceneState.stage = 1;
            GameState.sceneState.load(GameState.saveSlot);
            GameState.sceneState.flag = 0;
            GameScreen.world.reset();
            GameState.refresh();
          }
          GameScreen.resetSparks();
          markFinished();
          return;
        }
        break;
      case 163:
        if (this.age >= this.lifetime) {
          markFinished();
          return;
        }
        break;
      case 164: {
        // frame cycles 0, 1, 2.
        this.frame++;
        if (this.frame > 2) {
          this.frame = 0;
        }
        boolean cleared = true;
        // A particle with age 0 is live and moves. Once the effect's lifetime is reached it
        // switches to age 1, and is removed when (age - 1) / 2 reaches 5, at age 11. The effect
        // finishes when a pass finds no particle with age 0 or above.
        for (int i = 0; i < particles.size(); i++) {
          Particle p = (Particle) particles.get(i);
          if (p.age == 0) {
            cleared = false;
            if (this.age >= this.lifetime) {
              p.age = 1;
            } else {
              p.x += p.velX;
              p.y += p.velY;
            }
          } else if (p.age > 0) {
            p.age++;
            if ((p.age - 1) / 2 >= 5) {
              p.age = -1;
              particles.remove(p);
            }
            cleared = false;
          }
        }
        if (cleared) {
          markFinished();
          return;
        }
        break;
      }
      case 165:
        // frame advances only on even GameState.frameCounter values and wraps 3 to 0. The effect
        // lives only while owner.action is 5.
        if (GameState.frameCounter % 2 == 0) {
          this.frame++;
        }
        if (this.frame > 3) {
          this.frame = 0;
        }
        if (owner.action != 5) {
          markFinished();
          return;
        }
        break;
      case 166:
        // The cursor advances before it is read. With length 5, cursors 1 to 3 show their frames
        // and 4 and 5 hold the last one. At 6 the cursor resets to 0, the effect finishes, and
        // that same call shows frameSequence[0].
        sequenceCursor++;
        if (sequenceCursor > frameSequence.length) {
          sequenceCursor = 0;
          markFinished();
        }
        if (sequenceCursor < frameSequence.length - 1) {
          this.frame = frameSequence[sequenceCursor];
          return;
        }
        break;
      case 168:
        for (int i = 0; i < particles.size(); i++) {
          Particle p = (Particle) particles.get(i);
          p.update();
          // Particles gain 1 of velY after each update, and the end depends on lifetime alone.
          p.velY++;
        }
        if (this.age >= this.lifetime) {
          markFinished();
          return;
        }
        break;
      case 175: {
        // Same as kind 40, but with a single kind-63 splash at the effect's own x in place of
        // three.
        if (target != null) {
          this.x = target.x;
          this.y = target.y - target.height - 20;
          if (this.age == 4) {
            GameScreen.spawnEffect((short) 38, 0, target.x, target.y - target.height / 2, side, owner);
          }
        }
        int tile;
        if (this.age == 4 && !GameState.hidden && ((tile = GameState.tileMap.tileAt(this.x, this.y + 85)) == 0 || tile == 2)) {
          GameScreen.spawnEffect((short) 63, 0, this.x, this.y + 75, side, owner);
          GameScreen.spawnEffect((short) 110, 0, this.x, this.y + 75, side, owner);
        }
        if (this.age > this.lifetime) {
          markFinished();
          return;
        }
        break;
      }
      default:
        // Any kind not listed just counts down to lifetime.
        if (this.age >= this.lifetime) {
          markFinished();
        }
        break;
    }
  }
}
