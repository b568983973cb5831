/*
 * Drives a non-player actor's movement, idle behaviour and boat boarding on top of Enemy. wander
 * steers around blocked tiles, and when the actor stands still on a solid tile it moves the actor
 * to a nearby walkable spot. idleAction either picks a random wander point or casts the next skill
 * at a nearby actor. Boat handling is a state machine: setState chooses boatState and resets
 * boatPhase, boatTimer, the destination and stateTicks; updateStateMachine advances it once per
 * call; checkTimeout abandons it after more than 120 calls. Boarding states end with the actor
 * removed, while leaving states return boatState to 0 near the saved origin.
 */
package game.ui;

public class NpcActor extends Enemy {
   public ObjectList allInfoPacket = new ObjectList("MainPlayer.vecAllInfo");
   public ObjectList partyInfoPacket = new ObjectList("MainPlayer.vecAllInfoParty");
   /**
    * Counts updateStateMachine calls since the last setState; checkTimeout gives up once this
    * passes 120.
    */
   private int stateTicks;
   public int phase = 0;
   public int stamina;
   public int rank;
   public int hitCount = 0;
   /**
    * Idle calls since the last skill attempt; a cast is tried once this exceeds 80.
    */
   private int idleTicks;
   /**
    * Position in skillIds of the next skill to cast, wrapping to 0 after the last one.
    */
   private int rotationIndex = 0;
   public static short[][][] spawnTable;

   static {
      Static.regClass(101);
      cinitclone();
   }

   /**
    * Fills spawnTable with six groups of three short pairs; clears sets it back to null.
    */
   public static void cinitclone() {
      spawnTable = new short[][][]{{{4, 11}, {16, 10}, {24, 10}}, {{9, 9}, {16, 7}, {23, 8}}, {{11, 9}, {20, 8}, {16, 7}}, {{7, 9}, {15, 13}, {24, 10}}, {{11, 11}, {16, 9}, {21, 12}}, {{10, 11}, {17, 10}, {23, 12}}};
   }

   public final void wander(boolean flag) {
      // Steering is skipped entirely while a boat state is active.
      if(this.boatState != 0) {
         return;
      } else {
         int value;
         // A tile value of 1 at the next position is treated as blocked, while 0 and 2 count as
         // walkable throughout this method.
         if((value = GameState.map.tileAt(this.x + this.dx, this.y + this.dy)) == 1) {
            Enemy self;
            int cell = GameState.map.tileIndex((self = this).x + self.dx, self.y + self.dy);
            // Moving vertically into a block: the actor sidesteps left if it is not in the first
            // column and both the tile beside the next position and the tile beside the current
            // position are walkable. Otherwise it tries right the same way, and failing that it
            // just drops the vertical motion.
            if(self.dy != 0) {
               if(cell % GameState.map.columns > 0 && (GameState.map.tileAt(self.x + self.dx - Collision.tileSize, self.y + self.dy) == 0 || GameState.map.tileAt(self.x + self.dx - Collision.tileSize, self.y + self.dy) == 2) && (GameState.map.tileAt(self.x + self.dx - Collision.tileSize, self.y) == 0 || GameState.map.tileAt(self.x + self.dx - Collision.tileSize, self.y) == 2)) {
                  self.dx = -self.speed;
                  self.direction = 0;
                  self.dy = 0;
               } else if(cell % GameState.map.columns < GameState.map.columns - 1 && (GameState.map.tileAt(self.x + self.dx + Collision.tileSize, self.y + self.dy) == 0 || GameState.map.tileAt(self.x + self.dx + Collision.tileSize, self.y + self.dy) == 2) && (GameState.map.tileAt(self.x + self.dx + Collision.tileSize, self.y) == 0 || GameState.map.tileAt(self.x + self.dx + Collision.tileSize, self.y) == 2)) {
                  self.dx = self.speed;
                  self.direction = 2;
                  self.dy = 0;
               } else {
                  self.dy = 0;
               }
            } else if(self.dx != 0) {
               // Moving horizontally into a block: the actor goes up when both tiles above the
               // next and current positions are walkable. Otherwise it goes down, but only if both
               // tiles below are walkable. Horizontal motion is dropped either way.
               if(GameState.map.tileAt(self.x + self.dx, self.y + self.dy - Collision.tileSize) != 0 && GameState.map.tileAt(self.x + self.dx, self.y + self.dy - Collision.tileSize) != 2 || GameState.map.tileAt(self.x, self.y + self.dy - Collision.tileSize) != 0 && GameState.map.tileAt(self.x, self.y + self.dy - Collision.tileSize) != 2) {
                  if((GameState.map.tileAt(self.x + self.dx, self.y + self.dy + Collision.tileSize) == 0 || GameState.map.tileAt(self.x + self.dx, self.y + self.dy + Collision.tileSize) == 2) && (GameState.map.tileAt(self.x, self.y + self.dy + Collision.tileSize) == 0 || GameState.map.tileAt(self.x, self.y + self.dy + Collision.tileSize) == 2)) {
                     self.dy = self.speed;
                     self.direction = 3;
                  }
               } else {
                  self.dy = -self.speed;
                  self.direction = 1;
               }

               self.dx = 0;
            }

            // Being blocked with nowhere to turn leaves the actor idle, unless its action is 4.
            if(self.dx == 0 && self.dy == 0 && self.action != 4) {
               self.action = 0;
            }
         } else if(Collision.mapMode == 4) {
            Enemy self = this;
            Enemy actor = this;
            if(self.boat != null && self.id == ((Enemy)self.boat).id) {
               self.boat.moveBy(self.dx, self.dy);

               for(int i = 0; i < GameScreen.players.size(); ++i) {
                  Enemy other;
                  if((other = (Enemy)GameScreen.players.get(i)) != self && other.boat != null && other.id == ((Enemy)other.boat).id && isOnScreen(other.x, other.y, 50, 50)) {
                     other.boat.moveBy(0, 0);
                     if(MathUtil.rectsOverlap(self.boat, other.boat) && (self.dx > 0 && self.x < other.x || self.dx < 0 && self.x > other.x || self.dy > 0 && self.y <= other.y || self.dy < 0 && self.y > other.y)) {
                        if(actor.action != 4) {
                           actor.action = 0;
                        }

                        actor.dx = 0;
                        actor.dy = 0;
                        break;
                     }
                  }
               }
            }
         }

         // Only when stationary on a solid tile: searches rings around the current position and
         // moves to the first walkable tile found.
         if(this.dx == 0 && this.dy == 0 && Collision.isSolid(value = GameState.map.tileAt(this.x, this.y))) {
            int radius = 24;
            int baseX = this.x * 1000;
            int baseY = this.y * 1000;
            int angle = 0;
            int tile = 0;

            // Spiral outward until a walkable tile is found
            boolean found;
            do {
               found = false;
               int probeX;
               int probeY;
               if((probeX = baseX + MathUtil.cos(angle) * radius) >= 0 && (probeY = baseY + MathUtil.sin(angle) * radius) >= 0 && ((tile = GameState.map.tileAt(probeX / 1000, probeY / 1000)) == 0 || tile == 2)) {
                  this.x = probeX / 1000;
                  this.y = probeY / 1000;
                  this.stopMovement();
                  found = true;
               }

               // Angles step by 44, so each ring tries nine probes from 0 to 352 before the radius
               // grows by 24. Probes with a negative coordinate are skipped.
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
    * Clears velocity and pins the target to the current position. Actions 2 and 4 are kept; any
    * other action becomes idle.
    */
   public void stopMovement() {
      this.dy = 0;
      this.dx = 0;
      this.targetX = this.x;
      this.targetY = this.y;
      if(this.action != 2 && this.action != 4) {
         this.action = 0;
      }
   }

   /**
    * Records the cast anchor, halts motion and switches the action to 2. Both idleAction and
    * stopMovement leave action 2 alone.
    */
   public final void attachPacket(Effect2 effect, ObjectList targets) {
      this.castAnchor = new Anchor2(effect, this, targets);
      this.resetMotion();
      this.action = 2;
   }

   /**
    * Stops any skill already running before queuing a MonsterAi for this effect and target list.
    */
   public void sendPacket(Effect2 effect, ObjectList targets) {
      if(this.activeSkill != null) {
         this.activeSkill.stop();
      }

      this.actionQueue.add(new MonsterAi(this, targets, effect));
   }

   public void idleAction() {
      // tickOffset spreads actors across the 75-tick cycle. On a hit there is a one-in-three
      // chance of a new random wander point, unless the action is 2 or a skill is active.
      if((GameState.tick + this.tickOffset) % 75 == 0 && MathUtil.randomBelow(3) == 0 && this.action != 2 && this.activeSkill == null) {
         int pick = MathUtil.randomBelow(wanderPoints.length);
         this.targetX = wanderPoints[pick][0];
         this.targetY = wanderPoints[pick][1];
      } else {
         ++this.idleTicks;
         // Otherwise the call counts toward a skill attempt. Once past 80, the counter resets and
         // the actor is halted in place, even if no one is in range.
         if(this.idleTicks > 80 && this.skillIds != null) {
            this.idleTicks = 0;
            this.targetX = this.x;
            this.targetY = this.y;
            ObjectList targets = new ObjectList();

            for(int i = 0; i < GameScreen.players.size(); ++i) {
               Enemy other;
               // Only the first category-1 actor within sight range is targeted, and the method
               // returns after that one cast.
               if(distance(this.x, this.y, (other = (Enemy)GameScreen.players.get(i)).x, other.y) < Player.sightRange && other.category == 1) {
                  ItemSlotData slot;
                  (slot = new ItemSlotData(other.id, other.category)).setPosition(other.maxHp / 10, other.hp - other.maxHp / 10, 0);
                  targets.add(slot);
                  this.sendPacket(new Effect2((short)-1, this.skillIds[this.rotationIndex]), targets);
                  ++this.rotationIndex;
                  if(this.rotationIndex >= this.skillIds.length) {
                     this.rotationIndex = 0;
                     return;
                  }

                  return;
               }
            }
         }
      }

   }

   // States 1 and 3 jump onto a boat, states 2 and 4 jump off it.
   public final void updateStateMachine() {
      NpcActor self;
      int i;
      Bounds candidate;
      if(this.boatState == 1) {
         self = this;
         if(this.boatPhase == 0) {
            // During the jump, offsetY traces a hop: frames 0 and 1 give 5 and 10, frames 2 and 3
            // give 12, and later frames drop by 5 per frame.
            if(self.action == 5) {
               if(self.frame < 2) {
                  self.offsetY = (self.frame + 1) * 5;
               } else if(self.frame != 2 && self.frame != 3) {
                  if(self.frame > 3) {
                     self.offsetY = 12 - (self.frame - 3) * 5;
                  }
               } else {
                  self.offsetY = 12;
               }

               // Frame 6 lands the jump: the actor snaps to the seat, enters phase 1 and claims
               // the boat whose id matches, marking it unavailable. With no such boat, the actor
               // is removed.
               if(self.frame == 6) {
                  self.x = self.destX;
                  self.y = self.destY;
                  self.targetX = self.x;
                  self.targetY = self.y;
                  self.offsetY = 0;
                  self.action = 0;
                  self.dx = 0;
                  self.dy = 0;
                  self.boatPhase = 1;
                  self.setAnimation(3, 3);

                  for(i = 0; i < GameScreen.boats.size(); ++i) {
                     if(((Enemy)(candidate = (Bounds)GameScreen.boats.get(i))).id == self.id) {
                        candidate.available = false;
                        self.boat = candidate;
                        break;
                     }
                  }

                  if(self.boat == null) {
                     self.markRemoved();
                  }
               }

               self.facing = 2;
               self.direction = 2;
            } else {
               ++self.boatTimer;
               // Before the jump, boatTimer counts calls. The jump starts once no move is pending
               // and the actor is within 48 of the seat or the timer passes 40. Velocity is a
               // sixth of the gap, so from 60 pixels away dx is 10.
               if(self.pendingMove == null && (distance(self.x, self.y, self.destX, self.destY) <= 48 || self.boatTimer > 40)) {
                  self.dx = (self.destX - self.x) / 6;
                  self.dy = (self.destY - self.y) / 6;
                  self.frame = 0;
                  self.action = 5;
                  self.facing = 2;
                  self.direction = 2;
                  self.boatTimer = 0;
               }
            }
         } else if(self.boatPhase == 1) {
            // boatTimer was zeroed when the jump started. So 20 calls after landing the target
            // moves 120 pixels right, and at 50 calls the actor is removed.
            ++self.boatTimer;
            if(self.boatTimer == 20) {
               self.teleport(self.x + 120, self.y);
            }

            if(self.boatTimer == 50) {
               self.markRemoved();
            }
         }
      } else if(this.boatState == 2) {
         self = this;
         if(this.boatPhase == 0) {
            if(self.action == 5) {
               // Frame 5 ends this jump, one frame earlier than boarding. Phase 1 then heads back
               // to the origin that setState saved.
               if(self.frame == 5) {
                  self.offsetY = 0;
                  self.action = 0;
                  self.dx = 0;
                  self.dy = 0;
                  self.boatPhase = 1;
                  self.setAnimation(7, 7);
                  self.teleport(self.originX, self.originY);
               } else if(self.frame < 2) {
                  self.offsetY = (self.frame + 1) * 5;
               } else if(self.frame != 2 && self.frame != 3) {
                  if(self.frame > 3) {
                     self.offsetY = 12 - (self.frame - 3) * 5;
                  }
               } else {
                  self.offsetY = 12;
               }
            } else if (self.pendingMove == null) {
          		self.boatTimer++;
        		// State 2 leaves once within 72 of the destination or after 10 counted calls. It
        		// jumps downward at 6 per step, passes its boat to GameScreen.releaseBoat and
        		// drops its reference to it.
        		if ((distance(self.x, self.y, self.destX, self.destY) <= 72) || (self.boatTimer >= 10)) {
        			self.dx = 0;
        			self.dy = 6;

        			self.frame = 0;
        			self.action = 5;
        			self.facing = 2;
        			self.direction = 2;

        			if (self.boat != null) {
        				GameScreen.releaseBoat(self.boat, true);

        				self.boat = null;
        			}
        		}
        	}
        } else if ((self.boatPhase == 1) && (self.pendingMove == null)) {
    		// Within 48 of the origin, the boat sequence is over and normal steering resumes.
    		if (distance(self.x, self.y, self.originX, self.originY) <= 48) {
    			self.boatState = 0;
    		}
    	}
     } else if(this.boatState == 3) {
         self = this;
         if(this.boatPhase == 0) {
            if(self.action == 5) {
               if(self.frame < 2) {
                  self.offsetY = (self.frame + 1) * 5;
               } else if(self.frame != 2 && self.frame != 3) {
                  // Unlike state 1, the fall here is gated on offsetY. Frames 4, 5 and 6 give 7, 2
                  // and 2, and landing then resets it to 0.
                  if(self.offsetY > 3) {
                     self.offsetY = 12 - (self.frame - 3) * 5;
                  }
               } else {
                  self.offsetY = 12;
               }

               // Same landing as state 1, except that the target is left where setAnchorOffset put
               // it.
               if(self.frame == 6) {
                  self.x = self.destX;
                  self.y = self.destY;
                  self.offsetY = 0;
                  self.action = 0;
                  self.dx = 0;
                  self.dy = 0;
                  self.boatPhase = 1;
                  self.setAnimation(3, 3);

                  for(i = 0; i < GameScreen.boats.size(); ++i) {
                     if(((Enemy)(candidate = (Bounds)GameScreen.boats.get(i))).id == self.id) {
                        candidate.available = false;
                        self.boat = candidate;
                        break;
                     }
                  }

                  if(self.boat == null) {
                     self.markRemoved();
                  }
               }

               self.facing = 2;
               self.direction = 2;
            } else {
               ++self.boatTimer;
               // State 3 uses a wider 72-pixel radius than state 1 before starting the jump.
               if(self.pendingMove == null && (distance(self.x, self.y, self.destX, self.destY) <= 72 || self.boatTimer > 40)) {
                  self.dx = (self.destX - self.x) / 6;
                  self.dy = (self.destY - self.y) / 6;
                  self.frame = 0;
                  self.action = 5;
                  self.facing = 2;
                  self.direction = 2;
                  self.boatTimer = 0;
               }
            }
         } else if(self.boatPhase == 1) {
            ++self.boatTimer;
            if(self.boatTimer == 20) {
               self.teleport(self.x + 120, self.y);
            }

            if(self.boatTimer == 50) {
               self.markRemoved();
            }
         }
      } else if(this.boatState == 4) {
      		 self = this;
      		if (self.boatPhase == 0) {
      			if (self.action == 5) {
      				if (self.frame < 2) {
      					self.offsetY = ((self.frame + 1) * 5);
      				} else if ((self.frame == 2) || (self.frame == 3)) {
      					self.offsetY = 12;
      				} else if (self.offsetY > 3) {
      					self.offsetY = (12 - (self.frame - 3) * 5);
      				}
      				if (self.frame == 5) {
      					self.offsetY = 0;
      					self.action = 0;
      					self.dx = 0;
      					self.dy = 0;
      					self.boatPhase = 1;
      					self.setAnimation(7, 7);
      					self.teleport(self.originX, self.originY);
   					}
                } else if (self.pendingMove == null) {
                	// State 4 has no timer fallback: it waits until within 48 of the destination,
                	// then jumps upward at 12 per step.
                	if (distance(self.x, self.y, self.destX, self.destY) <= 48) {
                		self.dx = 0;
                		self.dy = -12;

                		self.frame = 0;
                		self.action = 5;
                		self.facing = 2;
                		self.direction = 2;

                		if (self.boat != null) {
                			GameScreen.releaseBoat(self.boat, true);

                			self.boat = null;
                		}
                	}
                }
            } else if ((self.boatPhase == 1) && (self.pendingMove == null)) {
                if (distance(self.x, self.y, self.originX, self.originY) <= 48) {
                    self.boatState = 0;
                }
            }
        }
        // Counted in every state, including 0, for checkTimeout.
        this.stateTicks++;
   }

   public final void setState(byte newState, int toX, int toY) {
      // Every call clears the previous sequence. States other than 1 to 4 do nothing further.
      this.boatState = newState;
      this.boatTimer = 0;
      this.pendingMove = null;
      this.boatPhase = 0;
      this.destX = 0;
      this.destY = 0;
      this.stateTicks = 0;
      NpcActor self;
      int i;
      Bounds candidate;
      if(this.boatState == 1) {
         for(i = 0; i < GameScreen.boats.size(); ++i) {
            if(((Enemy)(candidate = (Bounds)GameScreen.boats.get(i))).id == this.id) {
               self = this;
               // Seat x is the boat's x minus seatOffset when the boat faces direction 2, and plus
               // seatOffset otherwise. A boat at 400 with offset 30 gives 370 or 430.
               i = candidate.direction == 2?candidate.seatOffset:-candidate.seatOffset;
               self.destX = candidate.x - i;
               this.destY = candidate.y;
               break;
            }
         }

         // A destination still at 0 means no boat with this id was found. The actor is then
         // removed and the state dropped.
         if(this.destX == 0 || this.destY == 0) {
            this.markRemoved();
            this.boatState = 0;
            return;
         }

         this.setAnchorOffset();
      } else if(this.boatState != 2 && this.boatState != 4) {
         if(this.boatState == 3) {
            for(i = 0; i < GameScreen.boats.size(); ++i) {
               if(((Enemy)(candidate = (Bounds)GameScreen.boats.get(i))).id == this.id) {
                  self = this;
                  i = candidate.direction == 2?candidate.seatOffset:-candidate.seatOffset;
                  self.destX = candidate.x - i;
                  this.destY = candidate.y;
                  break;
               }
            }

            if(this.destX == 0 || this.destY == 0) {
               this.markRemoved();
               this.boatState = 0;
               return;
            }

            this.setAnchorOffset();
         }
      } else {
         // For leaving, the actor is placed 80 pixels left of the destination on a new boat
         // carrying its id, and the target is set to the destination. The first listed boat with
         // the same id is taken out of GameScreen.boats.
         this.destX = toX;
         this.destY = toY;
         this.originX = this.x;
         this.originY = this.y;
         this.y = this.destY;
         this.x = this.destX - 80;
         this.boat = new Bounds(this.id, this.x, this.y, 0, (byte)this.facing);
         this.boat.setOwner(this.displayName, this.nameColor);
         this.syncTarget();

         for(i = 0; i < GameScreen.boats.size(); ++i) {
            if(((Enemy)(candidate = (Bounds)GameScreen.boats.get(i))).id == this.id) {
               GameScreen.boats.remove(candidate);
               break;
            }
         }

         this.setAnimation(3, 3);
         this.drawLayer = 4;
      }

   }

   public final void checkTimeout() {
      // Gives up only when a boat is attached, outside map mode 4, after more than 120 calls.
      // Boarding actors are removed; leaving actors drop the boat and play animation 7.
      if(this.boat != null && Collision.mapMode != 4 && this.stateTicks > 120) {
         if(this.boatState != 1 && this.boatState != 3) {
            if(this.boatState == 2 || this.boatState == 4) {
               this.setAnimation(7, 7);
               this.boat = null;
               this.stateTicks = 0;
            }
         } else {
            this.markRemoved();
         }

         this.boatState = 0;
      }
   }

   public void syncTarget() {
      this.targetX = this.destX;
      this.targetY = this.destY;
   }

   public void markRemoved() {
      this.removed = true;
   }

   public void setAnchorOffset() {
      // Aims 24 left of the seat, and 12 above it in state 1 or 12 below it in state 3. Other
      // states leave the target unchanged.
      if(this.boatState == 1) {
         this.targetX = this.destX - 24;
         this.targetY = this.destY - 12;
      } else if(this.boatState == 3) {
         this.targetX = this.destX - 24;
         this.targetY = this.destY + 12;
      }

   }

   /**
    * Sets only the target; x and y are left unchanged.
    */
   public void teleport(int newX, int newY) {
      this.targetX = newX;
      this.targetY = newY;
   }

   public final Button getOverlay() {
      // The shared overlay button is offered only when the current map has an overlay.
      return GameState.map.hasOverlay()?GameScreen.overlayButton:null;
   }

   public static void clears() {
      spawnTable = null;
   }
}
