/*
 * Steers an actor over the shared tile map and runs its timed enter and leave sequences.
 * updateMovement acts only in mode 0. It turns the actor aside when the next tile reads 1, and in
 * Format.mode 4 it makes the linked object follow the actor and stops on overlaps. It also pushes
 * the actor off a blocked tile by probing in widening rings. setState starts one of modes 1 to 4,
 * updateState advances that mode on each call through a frame-timed hop (state 5) and a subMode 1
 * follow-up, and checkTimeout abandons a mode that still holds linked after 120 ticks. idleWander
 * sometimes moves the target to a wander point; otherwise it queues a MonsterAi message at a
 * nearby live player, using the routes entries in turn.
 */
package game11;

public class AiPlayer extends Actor {
   public int stepCount = 0;
   public int turnCount = 0;
   public int spawnX;
   public int spawnY;
   public ObjectList allInfoList;
   public ObjectList partyInfoList;
   /**
    * Counts updateState calls since the last setState; checkTimeout compares it against 120 and
    * sets it back to 0 when it drops linked in modes 2 and 4.
    */
   private int stateTicks;
   /**
    * Counts idleWander calls that did not pick a wander point; once it passes 80 while routes is
    * set, it resets and a message may be sent.
    */
   private int waitTicks;
   /**
    * Position in routes for the next message; it wraps to 0 at routes.length.
    */
   private int rosterIndex;
   /**
    * Six groups of three coordinate pairs, built by cinitclone and set to null by clears.
    */
   public static short[][][] spawnTable;

   public AiPlayer() {
      this.allInfoList = new ObjectList("MainPlayer.vecAllInfo");
      this.partyInfoList = new ObjectList("MainPlayer.vecAllInfoParty");
   }

   public final void updateMovement(boolean flag) {
      if(this.mode == 0) {
         // In this method tiles 0 and 2 count as passable, and tile 1 is the wall that makes the
         // actor turn aside.
         if(GameState.tileMap.tileAt(this.x + this.dx, this.y + this.dy) == 1) {
            Actor self = this;
            // The remainder of this index by columns is the target tile's column, which keeps the
            // left and right probes inside the map row.
            int tileIndex = GameState.tileMap.tileIndex(self.x + self.dx, self.y + self.dy);
            if(self.dy != 0) {
               // A left turn needs a column to the left and passable tiles one tileSize left of
               // both the target and the current row; with columns 20 and tileIndex 40, 40 % 20 is
               // 0, so left is skipped and right is tried next.
               if(tileIndex % GameState.tileMap.columns > 0 && (GameState.tileMap.tileAt(self.x + self.dx - Format.tileSize, self.y + self.dy) == 0 || GameState.tileMap.tileAt(self.x + self.dx - Format.tileSize, self.y + self.dy) == 2) && (GameState.tileMap.tileAt(self.x + self.dx - Format.tileSize, self.y) == 0 || GameState.tileMap.tileAt(self.x + self.dx - Format.tileSize, self.y) == 2)) {
                  self.dx = -self.speed;
                  self.facing = 0;
                  self.dy = 0;
               } else if(tileIndex % GameState.tileMap.columns < GameState.tileMap.columns - 1 && (GameState.tileMap.tileAt(self.x + self.dx + Format.tileSize, self.y + self.dy) == 0 || GameState.tileMap.tileAt(self.x + self.dx + Format.tileSize, self.y + self.dy) == 2) && (GameState.tileMap.tileAt(self.x + self.dx + Format.tileSize, self.y) == 0 || GameState.tileMap.tileAt(self.x + self.dx + Format.tileSize, self.y) == 2)) {
                  self.dx = self.speed;
                  self.facing = 2;
                  self.dy = 0;
               } else {
                  // With neither side open, only the vertical motion is cancelled and dx is left
                  // as it was.
                  self.dy = 0;
               }
            } else if(self.dx != 0) {
               // A horizontal mover tries up before down, using the same two-tile passability test
               // shifted one tileSize vertically.
               if((GameState.tileMap.tileAt(self.x + self.dx, self.y + self.dy - Format.tileSize) == 0 || GameState.tileMap.tileAt(self.x + self.dx, self.y + self.dy - Format.tileSize) == 2) && (GameState.tileMap.tileAt(self.x, self.y + self.dy - Format.tileSize) == 0 || GameState.tileMap.tileAt(self.x, self.y + self.dy - Format.tileSize) == 2)) {
                  self.dy = -self.speed;
                  self.facing = 1;
               } else if((GameState.tileMap.tileAt(self.x + self.dx, self.y + self.dy + Format.tileSize) == 0 || GameState.tileMap.tileAt(self.x + self.dx, self.y + self.dy + Format.tileSize) == 2) && (GameState.tileMap.tileAt(self.x, self.y + self.dy + Format.tileSize) == 0 || GameState.tileMap.tileAt(self.x, self.y + self.dy + Format.tileSize) == 2)) {
                  self.dy = self.speed;
                  self.facing = 3;
               }

               // Horizontal motion is dropped whether or not a vertical turn was found.
               self.dx = 0;
            }

            // With no velocity left the actor goes idle, but state 4 is kept.
            if(self.dx == 0 && self.dy == 0 && self.state != 4) {
               self.state = 0;
            }
         } else if(Format.mode == 4) {
            Actor mover = this;
            Actor stopped = this;
            // Applies only when the linked object carries the same ownerId as this actor.
            if(mover.linked != null && mover.ownerId == ((Actor)mover.linked).ownerId) {
               mover.linked.setVelocity(mover.dx, mover.dy);

               for(int i = 0; i < GameScreen.players.size(); ++i) {
                  Actor other;
                  // Linked objects of other players that belong to their own owner and lie within
                  // view are frozen before the overlap test.
                  if((other = (Actor)GameScreen.players.get(i)) != mover && other.linked != null && other.ownerId == ((Actor)other.linked).ownerId && Actor.isInView(other.x, other.y, 50, 50)) {
                     other.linked.setVelocity(0, 0);
                     // The actor stops only when the overlap lies in its direction of travel, for
                     // example moving right (dx > 0) into an object whose actor is further right.
                     // The first such hit ends the scan.
                     if(MathUtil.rectsOverlap(mover.linked, other.linked) && (mover.dx > 0 && mover.x < other.x || mover.dx < 0 && mover.x > other.x || mover.dy > 0 && mover.y <= other.y || mover.dy < 0 && mover.y > other.y)) {
                        if(stopped.state != 4) {
                           stopped.state = 0;
                        }

                        stopped.dx = 0;
                        stopped.dy = 0;
                        break;
                     }
                  }
               }
            }
         }

         int currentTile;
         // Runs after either branch, but only when the actor has no velocity and Format.isBlocked
         // reports the tile under it.
         if(this.dx == 0 && this.dy == 0 && Format.isBlocked(currentTile = GameState.tileMap.tileAt(this.x, this.y))) {
            // Standing on a blocked tile: probe outward in growing rings until a free tile is found.
            int radius = 24;
            // Positions are held in thousandths so that the sin and cos products with radius can
            // be added before dividing back by 1000.
            int baseX = this.x * 1000;
            int baseY = this.y * 1000;
            int angle = 0;
            boolean found;

            do {
               found = false;
               int probeX = baseX + MathUtil.sin(angle) * radius;
               int probeY = baseY + MathUtil.cos(angle) * radius;
               int tile;
               // Probes with a negative coordinate are skipped. The first probe that lands on tile
               // 0 or 2 becomes the new position, and resetMove clears the motion.
               if(probeX >= 0 && probeY >= 0 && ((tile = GameState.tileMap.tileAt(probeX / 1000, probeY / 1000)) == 0 || tile == 2)) {
                  this.x = probeX / 1000;
                  this.y = probeY / 1000;
                  this.resetMove();
                  found = true;
               }

               // The angle steps by 44, so one ring takes 9 probes (0 to 352) before the radius
               // grows by 24. The loop ends only once a free tile is found.
               angle += 44;
               if(angle >= 360) {
                  angle = 0;
                  radius += 24;
               }
            } while(!found);
         }

      }
   }

   /**
    * Clears velocity and pins the movement target to the current position; states 2 and 4 survive,
    * and any other state becomes 0.
    */
   public void resetMove() {
      this.dy = 0;
      this.dx = 0;
      this.targetX = this.x;
      this.targetY = this.y;
      if(this.state != 2 && this.state != 4) {
         this.state = 0;
      }
   }

   /**
    * Installs a FramePlayer as brain and calls beginAction before forcing state 2. resetMove keeps
    * state 2, and it blocks idleWander's wander pick.
    */
   public final void startRoute(Item item, ObjectList targets) {
      this.brain = new FramePlayer(item, this, targets);
      this.beginAction();
      this.state = 2;
   }

   /**
    * Stops any running linkedTask first, then queues a MonsterAi built from this actor, the
    * targets and the item.
    */
   public void sendMessage(Item item, ObjectList targets) {
      if(this.linkedTask != null) {
         this.linkedTask.stop();
      }

      this.queue.add(new MonsterAi(this, targets, item));
   }

   public void idleWander() {
      // A wander pick needs the seeded frame test, a one-in-three roll, a state other than 2 and a
      // non-null linkedTask. With seed 5 the frame test passes on frameCount 70, 145, 220 and so
      // on.
      if((GameState.frameCount + this.seed) % 75 == 0 && MathUtil.randomBelow(3) == 0 && this.state != 2 && this.linkedTask != null) {
         int pick = MathUtil.randomBelow(Actor.wanderPoints.length);
         this.targetX = Actor.wanderPoints[pick][0];
         this.targetY = Actor.wanderPoints[pick][1];
      } else {
         ++this.waitTicks;
         // After more than 80 calls without a wander pick, and with routes set, the actor stops in
         // place and scans for a live player within Player.sightRange.
         if(this.waitTicks > 80 && this.routes != null) {
            this.waitTicks = 0;
            this.targetX = this.x;
            this.targetY = this.y;
            ObjectList targets = new ObjectList();

            for(int i = 0; i < GameScreen.players.size(); ++i) {
               Actor other;
               // This actor itself is not excluded from the scan; alive == 1 is the liveness test.
               if(Actor.distanceBetween(this.x, this.y, (other = (Actor)GameScreen.players.get(i)).x, other.y) < Player.sightRange && other.alive == 1) {
                  // ItemStats gets a tenth of the target's power, plus maxPower minus that tenth;
                  // power 250 and maxPower 300 give 25 and 275.
                  ItemStats stats;
                  (stats = new ItemStats(other.ownerId, other.alive)).setStats(other.power / 10, other.maxPower - other.power / 10, 0);
                  targets.add(stats);
                  // The message uses item id -1 and the current routes entry. rosterIndex then
                  // advances and wraps, so three routes are used in the order 0, 1, 2, 0.
                  this.sendMessage(new Item((short)-1, this.routes[this.rosterIndex]), targets);
                  ++this.rosterIndex;
                  if(this.rosterIndex >= this.routes.length) {
                     this.rosterIndex = 0;
                  }
                  // Only the first matching player gets a message on each check.
                  break;
               }
            }
         }

      }
   }

   /**
    * Modes 1 and 3 share a hop-then-leave pattern and modes 2 and 4 share a hop-then-return
    * pattern, but with different thresholds. Every call, in any mode, increments stateTicks.
    */
   public final void updateState() {
      if(this.mode == 1) {
         AiPlayer self = this;
         if(this.subMode == 0) {
            // State 5 is the hop. drawOffsetY follows frameIndex as 5, 10, 12, 12, then drops by 5
            // per frame, so frame 5 gives 2.
            if(self.state == 5) {
               if(self.frameIndex < 2) {
                  self.drawOffsetY = (self.frameIndex + 1) * 5;
               } else if(self.frameIndex == 2 || self.frameIndex == 3) {
                  self.drawOffsetY = 12;
               } else if(self.frameIndex > 3) {
                  self.drawOffsetY = 12 - (self.frameIndex - 3) * 5;
               }

               // At frame 6 the actor lands on home, clears its motion and enters subMode 1. It
               // takes the first boat in GameScreen.boats with its ownerId as linked and clears
               // that boat's boarded flag. If linked is still null afterwards, the actor is
               // removed.
               if(self.frameIndex == 6) {
                  self.x = self.homeX;
                  self.y = self.homeY;
                  self.targetX = self.x;
                  self.targetY = self.y;
                  self.drawOffsetY = 0;
                  self.state = 0;
                  self.dx = 0;
                  self.dy = 0;
                  self.subMode = 1;
                  self.setAnimation(3, 3);

                  for(int i = 0; i < GameScreen.boats.size(); ++i) {
                     Behavior boat;
                     if(((Actor)(boat = (Behavior)GameScreen.boats.get(i))).ownerId == self.ownerId) {
                        boat.boarded = false;
                        self.linked = boat;
                        break;
                     }
                  }

                  if(self.linked == null) {
                     self.markDead();
                  }
               }

               // moveType and facing are set again on every tick of the hop.
               self.moveType = 2;
               self.facing = 2;
            } else {
               // Before the hop, timer counts ticks. The hop starts once pending is null and the
               // actor is within 48 of home or past 40 ticks.
               ++self.timer;
               if(self.pending == null && (Actor.distanceBetween(self.x, self.y, self.homeX, self.homeY) <= 48 || self.timer > 40)) {
                  // Each tick covers a sixth of the remaining distance by integer division, so 60
                  // pixels away gives 10.
                  self.dx = (self.homeX - self.x) / 6;
                  self.dy = (self.homeY - self.y) / 6;
                  self.frameIndex = 0;
                  self.state = 5;
                  self.moveType = 2;
                  self.facing = 2;
                  self.timer = 0;
               }
            }
         } else if(this.subMode == 1) {
            // timer restarts from the 0 set when the hop began. At tick 20 the target moves 120 to
            // the right, and at tick 50 the actor is removed.
            ++this.timer;
            if(this.timer == 20) {
               this.setPosition(this.x + 120, this.y);
            }

            if(this.timer == 50) {
               this.markDead();
            }
         }
      } else if(this.mode == 2) {
         AiPlayer self = this;
         if(this.subMode == 0) {
            if(self.state == 5) {
               // The mode 2 hop ends at frame 5 with animation 7, and the target goes back to the
               // prevX/prevY saved by setState.
               if(self.frameIndex == 5) {
                  self.drawOffsetY = 0;
                  self.state = 0;
                  self.dx = 0;
                  self.dy = 0;
                  self.subMode = 1;
                  self.setAnimation(7, 7);
                  self.setPosition(self.prevX, self.prevY);
               } else if(self.frameIndex < 2) {
                  self.drawOffsetY = (self.frameIndex + 1) * 5;
               } else if(self.frameIndex == 2 || self.frameIndex == 3) {
                  self.drawOffsetY = 12;
               } else if(self.frameIndex > 3) {
                  self.drawOffsetY = 12 - (self.frameIndex - 3) * 5;
               }
            } else if(self.pending == null) {
               // With nothing pending, the hop starts after 10 ticks or within 72 of home. It
               // falls at dy 6 and hands linked to GameScreen.addObject before clearing it.
               ++self.timer;
               if(Actor.distanceBetween(self.x, self.y, self.homeX, self.homeY) <= 72 || self.timer >= 10) {
                  self.dx = 0;
                  self.dy = 6;
                  self.frameIndex = 0;
                  self.state = 5;
                  self.moveType = 2;
                  self.facing = 2;
                  if(self.linked != null) {
                     GameScreen.addObject(self.linked, true);
                     self.linked = null;
                  }
               }
            }
         } else if(this.subMode == 1 && this.pending == null && Actor.distanceBetween(this.x, this.y, this.prevX, this.prevY) <= 48) {
            // Back within 48 of prevX/prevY with nothing pending, mode returns to 0, so
            // updateMovement takes over again.
            this.mode = 0;
         }
      } else if(this.mode == 3) {
         AiPlayer self = this;
         if(this.subMode == 0) {
            // This works like mode 1, except the hop starts within 72 of home and landing does not
            // make home the target.
            if(self.state == 5) {
               if(self.frameIndex < 2) {
                  self.drawOffsetY = (self.frameIndex + 1) * 5;
               } else if(self.frameIndex == 2 || self.frameIndex == 3) {
                  self.drawOffsetY = 12;
               } else if(self.drawOffsetY > 3) {
                  self.drawOffsetY = 12 - (self.frameIndex - 3) * 5;
               }

               if(self.frameIndex == 6) {
                  self.x = self.homeX;
                  self.y = self.homeY;
                  self.drawOffsetY = 0;
                  self.state = 0;
                  self.dx = 0;
                  self.dy = 0;
                  self.subMode = 1;
                  self.setAnimation(3, 3);

                  for(int i = 0; i < GameScreen.boats.size(); ++i) {
                     Behavior boat;
                     if(((Actor)(boat = (Behavior)GameScreen.boats.get(i))).ownerId == self.ownerId) {
                        boat.boarded = false;
                        self.linked = boat;
                        break;
                     }
                  }

                  if(self.linked == null) {
                     self.markDead();
                  }
               }

               self.moveType = 2;
               self.facing = 2;
            } else {
               ++self.timer;
               if(self.pending == null && (Actor.distanceBetween(self.x, self.y, self.homeX, self.homeY) <= 72 || self.timer > 40)) {
                  self.dx = (self.homeX - self.x) / 6;
                  self.dy = (self.homeY - self.y) / 6;
                  self.frameIndex = 0;
                  self.state = 5;
                  self.moveType = 2;
                  self.facing = 2;
                  self.timer = 0;
               }
            }
         } else if(this.subMode == 1) {
            ++this.timer;
            if(this.timer == 20) {
               this.setPosition(this.x + 120, this.y);
            }

            if(this.timer == 50) {
               this.markDead();
            }
         }
      } else if(this.mode == 4) {
         AiPlayer self = this;
         if(this.subMode == 0) {
            if(self.state == 5) {
               if(self.frameIndex < 2) {
                  self.drawOffsetY = (self.frameIndex + 1) * 5;
               } else if(self.frameIndex == 2 || self.frameIndex == 3) {
                  self.drawOffsetY = 12;
               } else if(self.drawOffsetY > 3) {
                  self.drawOffsetY = 12 - (self.frameIndex - 3) * 5;
               }

               if(self.frameIndex == 5) {
                  self.drawOffsetY = 0;
                  self.state = 0;
                  self.dx = 0;
                  self.dy = 0;
                  self.subMode = 1;
                  self.setAnimation(7, 7);
                  self.setPosition(self.prevX, self.prevY);
               }
            } else if(self.pending == null && Actor.distanceBetween(self.x, self.y, self.homeX, self.homeY) <= 48) {
               // Mode 4 has no timer fallback: the upward hop at dy -12 starts only within 48 of
               // home with nothing pending.
               self.dx = 0;
               self.dy = -12;
               self.frameIndex = 0;
               self.state = 5;
               self.moveType = 2;
               self.facing = 2;
               if(self.linked != null) {
                  GameScreen.addObject(self.linked, true);
                  self.linked = null;
               }
            }
         } else if(this.subMode == 1 && this.pending == null && Actor.distanceBetween(this.x, this.y, this.prevX, this.prevY) <= 48) {
            this.mode = 0;
         }
      }

      // Counted in every mode, including 0, so checkTimeout sees how long the current mode has
      // run.
      ++this.stateTicks;
   }

   /**
    * Resets the per-mode fields and stateTicks. Modes 1 and 3 ignore destX/destY and take home
    * from this owner's boat. Modes 2 and 4 use destX/destY as home, start 80 to the left of it
    * with a new Behavior as linked, and remove this owner's boat.
    */
   public final void setState(byte newMode, int destX, int destY) {
      this.mode = newMode;
      this.timer = 0;
      this.pending = null;
      this.subMode = 0;
      this.homeX = 0;
      this.homeY = 0;
      this.stateTicks = 0;
      if(this.mode == 1) {
         for(int i = 0; i < GameScreen.boats.size(); ++i) {
            Behavior boat;
            if(((Actor)(boat = (Behavior)GameScreen.boats.get(i))).ownerId == this.ownerId) {
               // Home is offset by sideOffset against the boat's facing: facing 2 subtracts it and
               // any other facing adds it, so boat.x 300 with sideOffset 20 gives 280 or 320.
               this.homeX = boat.x - (boat.facing == 2?boat.sideOffset:-boat.sideOffset);
               this.homeY = boat.y;
               break;
            }
         }

         // A zero homeX or homeY, as left when no boat matched, removes the actor and falls back
         // to mode 0.
         if(this.homeX != 0 && this.homeY != 0) {
            this.placeRelative();
            return;
         }

         this.markDead();
         this.mode = 0;
      } else if(this.mode == 2) {
         this.homeX = destX;
         this.homeY = destY;
         // prevX/prevY keep the starting point that the actor returns to after its hop.
         this.prevX = this.x;
         this.prevY = this.y;
         this.y = this.homeY;
         // The actor is moved 80 to the left of the destination, at the same height.
         this.x = this.homeX - 80;
         // The new Behavior is placed at that spot with this owner and moveType, then configured
         // with route and ownerRef.
         this.linked = new Behavior(this.ownerId, this.x, this.y, 0, (byte)this.moveType);
         this.linked.configure(this.route, this.ownerRef);
         this.syncTarget();

         for(int i = 0; i < GameScreen.boats.size(); ++i) {
            Behavior boat;
            if(((Actor)(boat = (Behavior)GameScreen.boats.get(i))).ownerId == this.ownerId) {
               GameScreen.boats.remove(boat);
               break;
            }
         }

         this.setAnimation(3, 3);
         this.cooldown = 4;
      } else if(this.mode == 3) {
         for(int i = 0; i < GameScreen.boats.size(); ++i) {
            Behavior boat;
            if(((Actor)(boat = (Behavior)GameScreen.boats.get(i))).ownerId == this.ownerId) {
               this.homeX = boat.x - (boat.facing == 2?boat.sideOffset:-boat.sideOffset);
               this.homeY = boat.y;
               break;
            }
         }

         if(this.homeX != 0 && this.homeY != 0) {
            this.placeRelative();
            return;
         }

         this.markDead();
         this.mode = 0;
      } else if(this.mode == 4) {
         this.homeX = destX;
         this.homeY = destY;
         this.prevX = this.x;
         this.prevY = this.y;
         this.y = this.homeY;
         this.x = this.homeX - 80;
         this.syncTarget();
         this.linked = new Behavior(this.ownerId, this.x, this.y, 0, (byte)this.moveType);
         this.linked.configure(this.route, this.ownerRef);

         for(int i = 0; i < GameScreen.boats.size(); ++i) {
            Behavior boat;
            if(((Actor)(boat = (Behavior)GameScreen.boats.get(i))).ownerId == this.ownerId) {
               GameScreen.boats.remove(boat);
               break;
            }
         }

         this.setAnimation(3, 3);
         this.cooldown = 4;
      }

   }

   /**
    * Outside Format.mode 4, a mode still holding linked after more than 120 ticks is abandoned.
    * Modes 1 and 3 remove the actor, modes 2 and 4 drop linked and switch to animation 7, and mode
    * becomes 0 in every case that passes the check.
    */
   public final void checkTimeout() {
      if(this.linked != null && Format.mode != 4 && this.stateTicks > 120) {
         if(this.mode == 1 || this.mode == 3) {
            this.markDead();
         } else if(this.mode == 2 || this.mode == 4) {
            this.setAnimation(7, 7);
            this.linked = null;
            this.stateTicks = 0;
         }

         this.mode = 0;
      }
   }

   public void syncTarget() {
      this.targetX = this.homeX;
      this.targetY = this.homeY;
   }

   /**
    * Only sets removed; nothing else is torn down here.
    */
   public void markDead() {
      this.removed = true;
   }

   /**
    * Aims the target 24 left of home and 12 less in y (mode 1) or 12 more in y (mode 3); other
    * modes leave the target unchanged.
    */
   public void placeRelative() {
      if(this.mode == 1) {
         this.targetX = this.homeX - 24;
         this.targetY = this.homeY - 12;
      } else if(this.mode == 3) {
         this.targetX = this.homeX - 24;
         this.targetY = this.homeY + 12;
      }

   }

   /**
    * Sets only the movement target; x and y are not changed here.
    */
   public void setPosition(int targetX, int targetY) {
      this.targetX = targetX;
      this.targetY = targetY;
   }

   /**
    * Returns GameScreen.menuTarget once the tile map reports ready, and null before that.
    */
   public final Button2 getCursor() {
      return GameState.tileMap.isReady()?GameScreen.menuTarget:null;
   }

   /**
    * Drops spawnTable; cinitclone builds it again.
    */
   public static void clears() {
      spawnTable = null;
   }

   public static void cinitclone() {
      spawnTable = new short[][][]{{{4, 11}, {16, 10}, {24, 10}}, {{9, 9}, {16, 7}, {23, 8}}, {{11, 9}, {20, 8}, {16, 7}}, {{7, 9}, {15, 13}, {24, 10}}, {{11, 11}, {16, 9}, {21, 12}}, {{10, 11}, {17, 10}, {23, 12}}};
   }

   static {
      // Registers under id 101 before spawnTable is built.
      Static.regClass(101);
      cinitclone();
   }
}
