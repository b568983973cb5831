/*
 * Models an enemy on top of Catalog. The constructor sets spawn, home and target to the spawn
 * point, picks step size and range by scene type, and loads stats when the spawn data is loaded.
 * Each update first handles an entrance move, then cooldown, a pending victim, wandering or
 * returning home, then the shared effect, timer, animation and collision steps. assignBehavior
 * forces state 2, and teleportNearPlayer starts an entrance from off screen.
 */
package game7;

public final class Monster extends Catalog {
   public Monster(short type, int spawnX, int spawnY, SpawnData data) {
      super(type, spawnX, spawnY);
      this.sheet = GameState.monsterSheet;
      this.animSet = 1;
      this.animCount = 6;
      this.level = data.level;
      this.type = type;
      this.spawnX = spawnX;
      this.spawnY = spawnY;
      this.x = spawnX;
      this.y = spawnY;
      this.targetX = spawnX;
      this.targetY = spawnY;
      this.homeX = spawnX;
      this.homeY = spawnY;
      this.facing = 1;
      this.stunned = 0;
      this.pendingHits = 0;
      // Scene 4 uses steps 4 and 3 with range 100, scene 6 steps 3 and 3 with range 26, and all
      // others steps 5 and 5 with range 26.
      if(Config.sceneType == 4) {
         this.setStepSize(4, 3);
         this.range = 100;
      } else if(Config.sceneType == 6) {
         this.setStepSize(3, 3);
         this.range = 26;
      } else {
         this.setStepSize(5, 5);
         this.range = 26;
      }

      this.idleTime = 60;
      this.speed = MathUtil.randomRange(100, 150);
      this.maxHp = 80;
      this.respawnDelay = 3000;
      this.chaseTime = 30;
      this.attackCount = 0;
      // Only loadStats sets ready in this code; until then draw shows the placeholder image.
      if(data.loaded) {
         this.loadStats(data);
      }

      this.initFrames();
   }

   public final void draw(Painter painter) {
      if(!this.ready) {
         painter.drawImage(Draw.placeholderImage, this.x, this.y, 33);
      } else if(this.state == 4) {
         if(!this.hidden) {
            this.drawCorpse(painter, this.drawX - 1, this.drawY, this.dirIndex);
            this.drawEffect(painter, this.drawX, this.drawY - this.shadowY);
         }
      } else if(!this.hidden) {
         this.drawShadow(painter, 0);
         this.drawSprite(painter, this.dirIndex);
         this.drawOverlay(painter);
      }

   }

   public final void update() {
      this.beginUpdate();
      Monster self = this;
      // During an entrance the monster steps toward its target and, once the step is zero,
      // restores the 5 by 5 step and stops. The return below skips everything else in update while
      // moving.
      if(this.moving) {
         self.computeStep();
         self.x += self.dx;
         self.y += self.dy;
         if(self.dx == 0 && self.dy == 0) {
            self.setStepSize(5, 5);
            self.moving = false;
         }
      } else if(self.stepCount > 5) {
         self.setStepSize(5, 5);
      }

      if(self.moving) {
         return;
      }

      // Each cooldown tick freezes movement for one frame.
      if(this.cooldown > 0) {
         --this.cooldown;
         this.dx = 0;
         this.dy = 0;
      } else if(this.state != 4) {
         if(this.victim != null) {
            if(this.state != 2) {
               this.computeStep();
            }

            // A finished victim is dropped; otherwise it triggers once both axes are within
            // stepCount of the target, e.g. 3 and 4 px away with stepCount 5.
            if(this.victim.finished) {
               this.victim = null;
            } else if(MathUtil.abs(this.x - this.targetX) < this.stepCount && MathUtil.abs(this.y - this.targetY) < this.stepCount) {
               this.victim.trigger();
            }
         } else if(this.state != 2 && this.state != 3 && this.brain == null) {
            // With no target and the current target out of range (outside scene 6), it snaps to
            // that target and heads home.
            if(!this.pathing.hasTarget(this) && !this.pathing.isInRange(this.targetX, this.targetY, this.range, this.attackRange) && Config.sceneType != 6) {
               this.x = this.targetX;
               this.y = this.targetY;
               this.targetX = this.homeX;
               this.targetY = this.homeY;
               this.dx = 0;
               this.dy = 0;
               if(this.state != 4) {
                  this.state = 0;
               }
            } else {
               this.wander();
            }
         } else if(this.brain != null && this.state != 2) {
            this.state = 2;
         }

         if(this.state != 2 && this.state != 3) {
            // Terrain is taken from the tile at the next step position.
            this.setTerrain(GameState.map.getTile(this.x + this.dx, this.y + this.dy));
         }
      }

      this.updateEffects();
      this.updateTimers();
      super.update();
      this.updateAnimation();
      this.updateStatus();
      if(Config.sceneType != 6) {
         this.checkCollisions();
      }

      this.finishUpdate();
   }

   public final void assignBehavior(Controller controller, ObjectList steps) {
      this.brain = new Behavior(controller, this, steps);
      this.stopMoving();
      this.state = 2;
   }

   public final void loadStats(SpawnData data) {
      this.nameColor = data.color;
      this.displayName = data.name;
      // A positive rank is appended to the name after the separator.
      if(this.rank > 0) {
         this.displayName = data.name + Strings.rankSeparator + this.rank;
      }

      this.maxHealth = data.hp;
      this.minAttack = data.minDamage;
      this.maxAttack = data.maxDamage;
      this.health = data.hp;
      this.defense = data.armor;
      this.attackRange = data.attackRange;
      this.loadSkills(data.skills);
      this.loadDrops(data.drops);
      this.loadEffects(data.effects);
      // these sprites face the other way by default
      if(this.spriteId != 778 && this.spriteId != 781 && this.spriteId != 784 && this.spriteId != 788 && this.spriteId != 791 && this.spriteId != 794) {
         this.dirIndex = 0;
      } else {
         this.dirIndex = 4;
      }

      this.ready = true;
   }

   public final void advanceAnimation() {
      // Past the last walk frame the monster returns to state 0 and the first idle frame.
      if(this.frameIndex > this.walkFrames.length - 1) {
         this.state = 0;
         this.frameIndex = 0;
         this.frame = this.idleFrames[this.frameIndex];
      } else {
         this.frame = this.walkFrames[this.frameIndex];
      }

   }

   public final void attackTarget() {
      if(this.victim != null) {
         this.applyHit(this.victim.target, this.victim.damage);
         this.victim.finished = true;
      }

   }

   public final void teleportNearPlayer() {
      this.moving = true;
      this.homeX = this.x;
      this.homeY = this.y;
      this.dx = 0;
      this.dy = 0;
      this.setStepSize(10, 10);
      int attempts = 0;

      boolean found;
      do {
         this.targetX = this.spawnX + MathUtil.randomSpread(48);
         this.targetY = this.spawnY + MathUtil.randomSpread(48);
         int tile;
         found = (tile = GameState.map.getTile(this.targetX, this.targetY)) != 1 && tile != -1;
         ++attempts;
         if(attempts > 15) {
            found = true;
            this.targetX = this.spawnX;
            this.targetY = this.spawnY;
         }
      } while(!found);

      // enter from just outside the visible screen
      if(MathUtil.randomInt(2) == 0) {
         this.x = GameScreen.instance.cameraX - 30;
      } else {
         this.x = GameScreen.instance.cameraX + GameCanvas.screenWidth + 30;
      }

      if(this.x < 0) {
         this.x = 0;
      }

      if(this.x > GameState.map.maxX) {
         this.x = GameState.map.maxX;
      }

      this.y = this.targetY;
      // An unreachable target cancels the entrance and places the monster there at once.
      if(!this.pathing.isInRange(this.targetX, this.targetY, this.range, this.attackRange)) {
         this.moving = false;
         this.setStepSize(5, 5);
         this.x = this.targetX;
         this.y = this.targetY;
      }

   }
}
