/*
 * Drives a map actor: tile collision with sliding and unsticking, idle wandering that queues
 * MonsterAi actions against nearby players, and a four-state sequence tied to the owner's Spawn
 * boat. setState picks the state and its home point. updateState then walks, hops and finishes
 * that state tick by tick while counting stateTimer, and checkTimeout ends a state that runs past
 * 120 ticks outside game mode 4. Boats are matched to this actor in GameScreen.boats by equal
 * ownerId. States 1 and 3 end by taking such a boat as minion; states 2 and 4 start with a new
 * Spawn minion and later hand it to the screen.
 */
package game10;

public class Monster2 extends Actor2 {

   public int moveCount = 0;
   private int wanderTimer = 0;
   private int spawnIndex = 0;
   public int rewardCount = 0;
   public int selectedIndex;
   public int selectedSlot;
   public ObjectList allPlayerInfo = new ObjectList("MainPlayer.vecAllInfo");
   public ObjectList partyPlayerInfo = new ObjectList("MainPlayer.vecAllInfoParty");
   /**
    * Counts updateState calls since setState; checkTimeout reads it.
    */
   private int stateTimer;
   /**
    * Filled by initStatics and cleared by reset.
    */
   public static short[][][] spawnTable;


   /**
    * Runs only in state 0, so the boat sequences are never blocked or unstuck by the tile map.
    */
   public final void updateMovement(boolean flag) {
      if(this.state != 0) {
         return;
      }
      int tile;
      // Tile 1 at the next position blocks the move; the actor then tries to slide around it
      // instead of just stopping.
      if((tile = GameState2.tileMap.tileAt(this.x + this.dx, this.y + this.dy)) == 1) {
         Actor2 self = this;
         int index = GameState2.tileMap.indexAt(this.x + this.dx, this.y + this.dy);
         if(this.dy != 0) {
            // Moving vertically: slide left only if the column (index % columns) is above 0 and
            // both the tile diagonally ahead and the tile beside the current spot are 0 or 2;
            // otherwise try the same on the right, and failing both clear dy.
            if(index % GameState2.tileMap.columns > 0 && (GameState2.tileMap.tileAt(this.x + this.dx - Config.tileSize, this.y + this.dy) == 0 || GameState2.tileMap.tileAt(this.x + this.dx - Config.tileSize, this.y + this.dy) == 2) && (GameState2.tileMap.tileAt(this.x + this.dx - Config.tileSize, this.y) == 0 || GameState2.tileMap.tileAt(this.x + this.dx - Config.tileSize, this.y) == 2)) {
               self.dx = -self.speed;
               self.direction = 0;
               self.dy = 0;
            } else if(index % GameState2.tileMap.columns < GameState2.tileMap.columns - 1 && (GameState2.tileMap.tileAt(this.x + this.dx + Config.tileSize, this.y + this.dy) == 0 || GameState2.tileMap.tileAt(this.x + this.dx + Config.tileSize, this.y + this.dy) == 2) && (GameState2.tileMap.tileAt(this.x + this.dx + Config.tileSize, this.y) == 0 || GameState2.tileMap.tileAt(this.x + this.dx + Config.tileSize, this.y) == 2)) {
               self.dx = self.speed;
               self.direction = 2;
               self.dy = 0;
            } else {
               self.dy = 0;
            }
         } else if(self.dx != 0) {
            // Moving horizontally: try turning up, then down, under the same two-tile test; dx is
            // cleared in every case, so a failed test leaves the actor stopped.
            if((GameState2.tileMap.tileAt(self.x + self.dx, self.y + self.dy - Config.tileSize) == 0 || GameState2.tileMap.tileAt(self.x + self.dx, self.y + self.dy - Config.tileSize) == 2) && (GameState2.tileMap.tileAt(self.x, self.y + self.dy - Config.tileSize) == 0 || GameState2.tileMap.tileAt(self.x, self.y + self.dy - Config.tileSize) == 2)) {
               self.dy = -self.speed;
               self.direction = 1;
            } else if((GameState2.tileMap.tileAt(self.x + self.dx, self.y + self.dy + Config.tileSize) == 0 || GameState2.tileMap.tileAt(self.x + self.dx, self.y + self.dy + Config.tileSize) == 2) && (GameState2.tileMap.tileAt(self.x, self.y + self.dy + Config.tileSize) == 0 || GameState2.tileMap.tileAt(self.x, self.y + self.dy + Config.tileSize) == 2)) {
               self.dy = self.speed;
               self.direction = 3;
            }

            self.dx = 0;
         }

         // A fully blocked actor drops to action state 0 unless it is in action state 4.
         if(self.dx == 0 && self.dy == 0 && self.actionState != 4) {
            self.actionState = 0;
         }
      } else if(Config.gameMode == 4) {
         Actor2 self = this;
         Actor2 actor = this;
         // Game mode 4 skips the tile block and instead checks minions; only a minion owned by
         // this actor moves with it.
         if(self.minion != null && self.ownerId == self.minion.ownerId) {
            self.minion.moveBy(self.dx, self.dy);

            for(int i = 0; i < GameScreen.players.size(); ++i) {
               Actor2 other;
               if((other = (Actor2)GameScreen.players.get(i)) != self && other.minion != null && other.ownerId == other.minion.ownerId && Actor2.isNearby(other.x, other.y, 50, 50)) {
                  other.minion.moveBy(0, 0);
                  // Stops only when the minions overlap and this actor is moving toward the other,
                  // e.g. dx > 0 with self.x < other.x means closing in from the left; moving away
                  // is allowed, so an overlapping pair can separate.
                  if(GameMath.rectsOverlap(self.minion, other.minion) && (self.dx > 0 && self.x < other.x || self.dx < 0 && self.x > other.x || self.dy > 0 && self.y <= other.y || self.dy < 0 && self.y > other.y)) {
                     if(actor.actionState != 4) {
                        actor.actionState = 0;
                     }

                     actor.dx = 0;
                     actor.dy = 0;
                     // One blocking neighbour is enough to stop.
                     break;
                  }
               }
            }
         }
      }

      // When stopped on a tile that is not walkable, the actor is pushed to the nearest tile that is
      // 0 or 2.
      if(this.dx == 0 && this.dy == 0 && !Config.isWalkable(tile = GameState2.tileMap.tileAt(this.x, this.y))) {
         int radius = 24;
         // Coordinates are multiplied by 1000 here and divided by 1000 when probing, so the cos
         // and sin products times the radius are added at that scale.
         int originX = this.x * 1000;
         int originY = this.y * 1000;
         int angle = 0;
         boolean placed;

         // Probe in widening rings around the current spot until a free tile is found.
         do {
            placed = false;
            int probeX = originX + GameMath.cos(angle) * radius;
            int probeY = originY + GameMath.sin(angle) * radius;
            int probeTile;
            // Negative probes are skipped; the first probe on tile 0 or 2 moves the actor there
            // and stops it.
            if(probeX >= 0 && probeY >= 0 && ((probeTile = GameState2.tileMap.tileAt(probeX / 1000, probeY / 1000)) == 0 || probeTile == 2)) {
               this.x = probeX / 1000;
               this.y = probeY / 1000;
               this.stopMoving();
               placed = true;
            }

            // Angles 0, 44, ..., 352 give nine probes per ring; after 352 the angle wraps to 0 and
            // the radius grows by 24, giving rings of 24, 48, 72 and so on. The loop ends only
            // when a probe finds such a tile.
            angle += 44;
            if(angle >= 360) {
               angle = 0;
               radius += 24;
            }
         } while(!placed);
      }

   }

   /**
    * Clears velocity and sets the destination to the current spot; action states 2 and 4 are kept
    * so a chase or that state survives the stop.
    */
   public void stopMoving() {
      this.dy = 0;
      this.dx = 0;
      this.destX = this.x;
      this.destY = this.y;
      if(this.actionState != 2 && this.actionState != 4) {
         this.actionState = 0;
      }

   }

   /**
    * Action state 2 marks the chase; stopMoving keeps it and wander will not pick a wander point
    * during it.
    */
   public final void startChase(ActionRequest request, ObjectList targets) {
      this.sequence = new FrameSequence(request, this, targets);
      this.refresh();
      this.actionState = 2;
   }

   /**
    * Ends the current AI's move before appending the new one, so queued actions run one after
    * another.
    */
   public void queueSpawn(ActionRequest request, ObjectList targets) {
      if(this.ai != null) {
         this.ai.finishMove();
      }

      this.aiQueue.add(new MonsterAi(this, targets, request));
   }

   public void wander() {
      // Once per 75 frames, shifted by tickOffset, with a 1 in 3 chance from nextRandom(3), heads
      // for a random wander point; skipped while chasing or with no AI.
      if((GameState2.frameCounter + this.tickOffset) % 75 == 0 && GameMath.nextRandom(3) == 0 && this.actionState != 2 && this.ai != null) {
         int point = GameMath.nextRandom(wanderPoints.length);
         this.destX = wanderPoints[point][0];
         this.destY = wanderPoints[point][1];
      } else {
         ++this.wanderTimer;
         // On the 81st tick with no wander move, halts and targets the first player in attackRange
         // whose actorType is 1; it queues one action and returns.
         if(this.wanderTimer > 80 && spawnKinds != null) {
            this.wanderTimer = 0;
            this.destX = this.x;
            this.destY = this.y;
            ObjectList targets = new ObjectList();

            for(int i = 0; i < GameScreen.players.size(); ++i) {
               Actor2 player = (Actor2)GameScreen.players.get(i);
               if(Actor2.distanceBetween(this.x, this.y, player.x, player.y) < Player.attackRange && player.actorType == 1) {
                  SkillEntry entry;
                  (entry = new SkillEntry(player.ownerId, player.actorType)).setRange(player.rangeX / 10, player.rangeY - player.rangeX / 10, 0);
                  targets.add(entry);
                  this.queueSpawn(new ActionRequest((short)-1, spawnKinds[this.spawnIndex]), targets);
                  // Cycles through spawnKinds: with three kinds the indexes go 0, 1, 2, 0.
                  ++this.spawnIndex;
                  if(this.spawnIndex >= spawnKinds.length) {
                     this.spawnIndex = 0;
                  }

                  return;
               }
            }

         }
      }
   }

   /**
    * Advances the boat state chosen by setState by one tick: phase 0 walks to home and hops, phase
    * 1 leaves or returns. State 0 does nothing here except count stateTimer.
    */
   public final void updateState() {
      if(this.state == 1) {
         Monster2 self = this;
         if(this.phase == 0) {
            if(self.actionState == 5) {
               if(self.frameIndex < 2) {
                  // Hop arc: frames 0 and 1 lift the sprite 5 and 10 pixels, frames 2 and 3 hold
                  // 12, frames 4 and 5 drop to 7 and 2, and at frame 6 it is reset to 0.
                  self.drawOffsetY = (self.frameIndex + 1) * 5;
               } else if(self.frameIndex != 2 && self.frameIndex != 3) {
                  if(self.frameIndex > 3) {
                     self.drawOffsetY = 12 - (self.frameIndex - 3) * 5;
                  }
               } else {
                  self.drawOffsetY = 12;
               }

               // At frame 6 the actor lands exactly on home and takes the first boat with its
               // ownerId as minion, hiding that boat; with no boat it finishes at once.
               if(self.frameIndex == 6) {
                  self.x = self.homeX;
                  self.y = self.homeY;
                  self.destX = self.x;
                  self.destY = self.y;
                  self.drawOffsetY = 0;
                  self.actionState = 0;
                  self.dx = 0;
                  self.dy = 0;
                  self.phase = 1;
                  self.setAnimation(3, 3);

                  for(int i = 0; i < GameScreen.boats.size(); ++i) {
                     Spawn boat;
                     if((boat = (Spawn)GameScreen.boats.get(i)).ownerId == self.ownerId) {
                        boat.active = false;
                        self.minion = boat;
                        break;
                     }
                  }

                  if(self.minion == null) {
                     self.markFinished();
                  }
               }

               self.facing = 2;
               self.direction = 2;
            } else {
               ++self.phaseTimer;
               // Starts the hop within 48 pixels of home or after 40 walking ticks, setting dx and
               // dy to a sixth of the gap, e.g. 60 pixels away gives 10; phaseTimer restarts so
               // phase 1 counts from 0.
               if(self.target == null && (Actor2.distanceBetween(self.x, self.y, self.homeX, self.homeY) <= 48 || self.phaseTimer > 40)) {
                  self.dx = (self.homeX - self.x) / 6;
                  self.dy = (self.homeY - self.y) / 6;
                  self.frameIndex = 0;
                  self.actionState = 5;
                  self.facing = 2;
                  self.direction = 2;
                  self.phaseTimer = 0;
               }
            }
         } else if(this.phase == 1) {
            // Phase 1: after 20 ticks heads 120 pixels right of where it stands, and after 50
            // ticks finishes.
            ++self.phaseTimer;
            if(self.phaseTimer == 20) {
               self.setTarget(self.x + 120, self.y);
            }

            if(self.phaseTimer == 50) {
               self.markFinished();
            }
         }
      } else if(this.state == 2) {
         // State 2 hops off the boat: the hop ends at frame 5 rather than 6, then the actor walks
         // back to the position saved in setState.
         Monster2 self = this;
         if(this.phase == 0) {
            if(self.actionState == 5) {
               if(self.frameIndex == 5) {
                  self.drawOffsetY = 0;
                  self.actionState = 0;
                  self.dx = 0;
                  self.dy = 0;
                  self.phase = 1;
                  self.setAnimation(7, 7);
                  self.setTarget(self.prevX, self.prevY);
               } else if(self.frameIndex < 2) {
                  self.drawOffsetY = (self.frameIndex + 1) * 5;
               } else if(self.frameIndex != 2 && self.frameIndex != 3) {
                  if(self.frameIndex > 3) {
                     self.drawOffsetY = 12 - (self.frameIndex - 3) * 5;
                  }
               } else {
                  self.drawOffsetY = 12;
               }
            } else if(self.target == null) {
               ++self.phaseTimer;
               // With no target, starts a downward hop (dy 6) within 72 pixels of home or after 10
               // ticks, handing the minion to the screen as a sprite.
               if(Actor2.distanceBetween(self.x, self.y, self.homeX, self.homeY) <= 72 || self.phaseTimer >= 10) {
                  self.dx = 0;
                  self.dy = 6;
                  self.frameIndex = 0;
                  self.actionState = 5;
                  self.facing = 2;
                  self.direction = 2;
                  if(self.minion != null) {
                     GameScreen.addSprite(self.minion, true);
                     self.minion = null;
                  }
               }
            }
         } else if(this.phase == 1 && self.target == null && Actor2.distanceBetween(self.x, self.y, self.prevX, self.prevY) <= 48) {
            self.state = 0;
         }
      } else if(this.state == 3) {
         // Same flow as state 1 with a 72 pixel reach; from frame 4 on the offset is recomputed
         // only while it is above 3, so frames 4 to 6 give 7, 2, 2 before the reset to 0.
         Monster2 self = this;
         if(this.phase == 0) {
            if(self.actionState == 5) {
               if(self.frameIndex < 2) {
                  self.drawOffsetY = (self.frameIndex + 1) * 5;
               } else if(self.frameIndex != 2 && self.frameIndex != 3) {
                  if(self.drawOffsetY > 3) {
                     self.drawOffsetY = 12 - (self.frameIndex - 3) * 5;
                  }
               } else {
                  self.drawOffsetY = 12;
               }

               if(self.frameIndex == 6) {
                  self.x = self.homeX;
                  self.y = self.homeY;
                  self.drawOffsetY = 0;
                  self.actionState = 0;
                  self.dx = 0;
                  self.dy = 0;
                  self.phase = 1;
                  self.setAnimation(3, 3);

                  for(int i = 0; i < GameScreen.boats.size(); ++i) {
                     Spawn boat;
                     if((boat = (Spawn)GameScreen.boats.get(i)).ownerId == self.ownerId) {
                        boat.active = false;
                        self.minion = boat;
                        break;
                     }
                  }

                  if(self.minion == null) {
                     self.markFinished();
                  }
               }

               self.facing = 2;
               self.direction = 2;
            } else {
               ++self.phaseTimer;
               if(self.target == null && (Actor2.distanceBetween(self.x, self.y, self.homeX, self.homeY) <= 72 || self.phaseTimer > 40)) {
                  self.dx = (self.homeX - self.x) / 6;
                  self.dy = (self.homeY - self.y) / 6;
                  self.frameIndex = 0;
                  self.actionState = 5;
                  self.facing = 2;
                  self.direction = 2;
                  self.phaseTimer = 0;
               }
            }
         } else if(this.phase == 1) {
            ++self.phaseTimer;
            if(self.phaseTimer == 20) {
               self.setTarget(self.x + 120, self.y);
            }

            if(self.phaseTimer == 50) {
               self.markFinished();
            }
         }
      } else if(this.state == 4) {
         // Like state 2, but the hop starts only within 48 pixels of home, with no tick limit, and
         // goes upward (dy -12).
         Monster2 self = this;
         if(this.phase == 0) {
            if(self.actionState == 5) {
               if(self.frameIndex < 2) {
                  self.drawOffsetY = (self.frameIndex + 1) * 5;
               } else if(self.frameIndex != 2 && self.frameIndex != 3) {
                  if(self.drawOffsetY > 3) {
                     self.drawOffsetY = 12 - (self.frameIndex - 3) * 5;
                  }
               } else {
                  self.drawOffsetY = 12;
               }

               if(self.frameIndex == 5) {
                  self.drawOffsetY = 0;
                  self.actionState = 0;
                  self.dx = 0;
                  self.dy = 0;
                  self.phase = 1;
                  self.setAnimation(7, 7);
                  self.setTarget(self.prevX, self.prevY);
               }
            } else if(self.target == null && Actor2.distanceBetween(self.x, self.y, self.homeX, self.homeY) <= 48) {
               self.dx = 0;
               self.dy = -12;
               self.frameIndex = 0;
               self.actionState = 5;
               self.facing = 2;
               self.direction = 2;
               if(self.minion != null) {
                  GameScreen.addSprite(self.minion, true);
                  self.minion = null;
               }
            }
         } else if(this.phase == 1 && self.target == null && Actor2.distanceBetween(self.x, self.y, self.prevX, self.prevY) <= 48) {
            self.state = 0;
         }
      }

      // Counted in every state, including 0, so checkTimeout sees time since the last setState.
      ++this.stateTimer;
   }

   /**
    * Resets the phase, timers, target and home before setting up the chosen state; states outside
    * 1 to 4 only get that reset.
    */
   public final void setState(byte newState, int targetX, int targetY) {
      this.state = newState;
      this.phaseTimer = 0;
      this.target = null;
      this.phase = 0;
      this.homeY = 0;
      this.homeX = 0;
      this.stateTimer = 0;
      if(this.state == 1) {
         for(int i = 0; i < GameScreen.boats.size(); ++i) {
            Spawn boat;
            if((boat = (Spawn)GameScreen.boats.get(i)).ownerId == this.ownerId) {
               // Home is the boat position shifted by spread against its direction, e.g. boat.x
               // 300, spread 20, direction 2 gives homeX 280; any other direction gives 320.
               this.homeX = boat.x - (boat.direction == 2?boat.spread:-boat.spread);
               this.homeY = boat.y;
               break;
            }
         }

         // A home of 0 on either axis counts as no boat found: the actor finishes and returns to
         // state 0.
         if(this.homeX != 0 && this.homeY != 0) {
            this.setTargetOffset();
            return;
         }

         this.markFinished();
         this.state = 0;
         return;
      } else if(this.state == 2) {
         this.homeX = targetX;
         this.homeY = targetY;
         // Saves the current spot for the walk back in phase 1, then jumps 80 pixels left of the
         // target and builds a new minion there with this actor's weapon.
         this.prevX = this.x;
         this.prevY = this.y;
         this.y = this.homeY;
         this.x = this.homeX - 80;
         this.minion = new Spawn(this.ownerId, this.x, this.y, 0, (byte)this.facing);
         this.minion.init(this.weapon, this.weaponInfo);
         this.setTargetToDestination();

         for(int i = 0; i < GameScreen.boats.size(); ++i) {
            Spawn boat;
            if((boat = (Spawn)GameScreen.boats.get(i)).ownerId == this.ownerId) {
               // Removal is followed by break, so only the first matching boat leaves the list.
               GameScreen.boats.remove(boat);
               break;
            }
         }

         this.setAnimation(3, 3);
         this.attackMode = 4;
         return;
      } else if(this.state == 3) {
         for(int i = 0; i < GameScreen.boats.size(); ++i) {
            Spawn boat;
            if((boat = (Spawn)GameScreen.boats.get(i)).ownerId == this.ownerId) {
               this.homeX = boat.x - (boat.direction == 2?boat.spread:-boat.spread);
               this.homeY = boat.y;
               break;
            }
         }

         if(this.homeX != 0 && this.homeY != 0) {
            this.setTargetOffset();
            return;
         }

         this.markFinished();
         this.state = 0;
         return;
      } else if(this.state == 4) {
         this.homeX = targetX;
         this.homeY = targetY;
         this.prevX = this.x;
         this.prevY = this.y;
         this.y = this.homeY;
         this.x = this.homeX - 80;
         this.setTargetToDestination();
         this.minion = new Spawn(this.ownerId, this.x, this.y, 0, (byte)this.facing);
         this.minion.init(this.weapon, this.weaponInfo);

         for(int i = 0; i < GameScreen.boats.size(); ++i) {
            Spawn boat;
            if((boat = (Spawn)GameScreen.boats.get(i)).ownerId == this.ownerId) {
               GameScreen.boats.remove(boat);
               break;
            }
         }

         this.setAnimation(3, 3);
         this.attackMode = 4;
         return;
      }

   }

   /**
    * Needs more than 120 updateState ticks with a minion held: states 1 and 3 finish, states 2 and
    * 4 drop the minion and switch animation; every such case returns to state 0.
    */
   public final void checkTimeout() {
      if(this.minion != null && Config.gameMode != 4 && this.stateTimer > 120) {
         if(this.state == 1 || this.state == 3) {
            this.markFinished();
         } else if(this.state == 2 || this.state == 4) {
            this.setAnimation(7, 7);
            this.minion = null;
            this.stateTimer = 0;
         }

         this.state = 0;
      }
   }

   public void setTargetToDestination() {
      this.destX = this.homeX;
      this.destY = this.homeY;
   }

   public void markFinished() {
      this.finished = true;
   }

   /**
    * Stops just short of home: 24 left, and 12 above for state 1 or 12 below for state 3; other
    * states keep their destination.
    */
   public void setTargetOffset() {
      if(this.state == 1) {
         this.destX = this.homeX - 24;
         this.destY = this.homeY - 12;
      } else if(this.state == 3) {
         this.destX = this.homeX - 24;
         this.destY = this.homeY + 12;
      }

   }

   public void setTarget(int targetX, int targetY) {
      this.destX = targetX;
      this.destY = targetY;
   }

   public final MenuButton getOverlay() {
      // Gives GameScreen.spareMenu only once the tile map is ready, otherwise null.
      return GameState2.tileMap.isReady()?GameScreen.spareMenu:null;
   }

   public static void reset() {
      spawnTable = null;
   }

   static {
      Static.regClass(101);
      initStatics();
   }

   public static void initStatics() {
      // Six groups of three short pairs; rebuilt here after reset sets the table to null.
      spawnTable = new short[][][]{{{4, 11}, {16, 10}, {24, 10}}, {{9, 9}, {16, 7}, {23, 8}}, {{11, 9}, {20, 8}, {16, 7}}, {{7, 9}, {15, 13}, {24, 10}}, {{11, 11}, {16, 9}, {21, 12}}, {{10, 11}, {17, 10}, {23, 12}}};
   }
}
