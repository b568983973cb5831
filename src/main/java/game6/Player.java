/*
 * Drives the locally controlled character in a networked game client. Each frame, update() applies
 * immobilizing effects, walks the tile path, reports the position to the server when it has
 * changed enough, and runs the automatic potion, skill, buff and pickup logic. It then advances
 * the auto-travel phase machine and ends with the superclass update. handleInput turns held
 * direction keys into motion and turns pressed keys into slot use or menu openings.
 * autoSelectTarget, nextTarget and findNearestMonster write the shared GameScreen.target, which
 * castSkill, useSlot and the automatic fighting read. Most state is static: cinitclone fills it at
 * class load and clears() zeroes and nulls it, so the lists are null until cinitclone runs again.
 */
package game6;

import java.util.Enumeration;

public final class Player extends Monster2 {
   /**
    * Counts calls to findNearestMonster in a row that found no monster; a successful search sets
    * it back to 0.
    */
   private int findWait = 0;
   /**
    * Race lane the racer is heading for, 0 to 3; updateRace moves toward it whenever it differs
    * from faceY.
    */
   public int faceX = 2;
   /**
    * Race lane the racer currently occupies; the resting height is RaceScene.laneTop - 48 + faceY
    * * 24.
    */
   public int faceY = 2;
   /**
    * Frames left in the current lane change; when it reaches 0, vertical motion stops and y snaps
    * onto the lane.
    */
   private int moveTick = 0;
   /**
    * Frames after a lane change during which no random lane change is started; set to 50 at each
    * change.
    */
   private int aiTick = 0;
   /**
    * Frames spent in guardState 2; above 100 the race moves on to its drive-off state even if
    * obstacles remain.
    */
   public int aiCounter = 0;
   /**
    * Selects the race behaviour in updateRace: 0 and 2 dodge obstacles ahead, 1 stops and backs
    * away from the first obstacle in its lane.
    */
   public int moveState = 0;
   /**
    * Movement mode for updateMounted and updateMountedMove; mode 2 adds gravity to dy and
    * suppresses dust.
    */
   public int targetType = 0;
   /**
    * Cached kind 1 restore item chosen by findPotion; it is reused until its amount runs out or
    * moveCounter reaches 500.
    */
   public Item targetItem;
   /**
    * Cached kind 2 restore item chosen by findPotion, refreshed under the same rules as targetItem
    * but timed by attackCounter.
    */
   public Item nearestMob;
   /**
    * Frames since targetItem was last chosen; reset to 0 whenever findPotion is asked again.
    */
   private int moveCounter = 0;
   /**
    * Frames since nearestMob was last chosen; reset to 0 whenever findPotion is asked again.
    */
   private int attackCounter = 0;
   /**
    * In the tutorial, false lets a new random waypoint be picked on any frame; once a waypoint is
    * chosen it is true, and picks happen only every 75 ticks.
    */
   public boolean targetItemKeep = false;
   /**
    * Rising stamp handed to direction keys as they go down, so a later press gets a larger number;
    * reset to 0 when no direction is held.
    */
   private int pickWaitCounter = 0;
   /**
    * Press stamp for each direction key (0 left, 1 up, 2 right, 3 down), or -1 while that key is
    * up.
    */
   private int[] aiPriority = new int[] { -1, -1, -1, -1 };
   /**
    * Rotating start offset for the scan in autoSelectTarget, so that targets at equal priority and
    * distance are not always taken from the head of the list.
    */
   private int collectedMonsterId = 0;
   /**
    * Time of the last automatic skill use; automatic fighting waits at least 1000 ms after it.
    */
   private long lastMobUpdate = 0L;
   /**
    * Target of the last cast of a kind 1 or kind 4 skill; the auto-mode leash is checked only
    * while this differs from GameScreen.target.
    */
   private Actor currentActorTarget = null;
   /**
    * Passes of the automatic fighting block spent returning to the anchor; above 200 the return is
    * abandoned.
    */
   private int chaseCount = 0;

   static {
      // Runs once when the class loads, so the static defaults set by cinitclone exist before any
      // Player is built.
      Static.regClass(22);
      cinitclone();
   }

   /**
    * Sets the static player state to its starting values and creates fresh empty lists; clears()
    * is its counterpart and sets most of the same fields to zero or null.
    */
   public static void cinitclone() {
      ready = true;
      paused = false;
      moveMode = 0;
      attackMode = 0;
      lastAttack = 0;
      defaultMoveMode = 1;
      stunTimer = 0;
      targetIndex = -1;
      // Range used by target selection and by automatic pickup; findNearestMonster searches 3/2 of
      // it, which is 210 with this value.
      attackRange2 = 140;
      maxTargets = 10;
      lootCount = 0;
      inventory = new ObjectList("Player.vecInventory");
      chest = new ObjectList("Player.vecChest");
      clanInventory = new ObjectList("Player.vecInvenClan");
      maxLevelAttributes = new ObjectList("Player.vecMaxLevelAttri");
      partyMemberIds = new short[5];
      equipSlots = new byte[4];
      equipLevels = new byte[4];
      statusEffects = new HashTable();
      questSlots = new SkillInfo[5];
      skillList = new ObjectList("Player.vecListSkill");
      questList = new ObjectList("Player.vecQuest");
      ghostInput = new ObjectList("Player.vecGhostInput");
      uniformList = new ObjectList("Player.vecUniform");
      selectedTab = 0;
      maxTabs = 10;
      chatLog = "";
      chatText = "";
      chatFlag = false;
      partyLeaderId = 0;
      partyState = -1;
      currentTarget = null;
      activeSkills = new ItemDefinition[2];
      selectedUnit = 0;
      maxUnits = 40;
      unitRange = 10;
      lastUnitIndex = -1;
      lastActionIndex = -1;
      hpRegen = 0;
      mpRegen = 0;
      spRegen = 0;
      buffTimer = 0;
      debuffTimer = 0;
      itemCooldown = 0;
      partyList = new ObjectList("Player.vecParty");
      friendList = new ObjectList("Player.vecFriendList");
      eventList = new ObjectList("Player.vecEvent");
      // First row lists seven values; the second row is seven zeros.
      moveTable = new int[][] { new int[] { 0, 2, 3, 4, 10, 11, 14 }, new int[7] };
      nameTable = new String[] { "", "", "", "", "", "" };
      canMove = true;
      canAttack = true;
      pathBlocked = false;
      // Leash radius for automatic fighting, measured from the anchor targetX, targetY; update
      // widens it by 100 and 200 depending on the target's health.
      pathRange = 200;
      expBonus = 0;
      expPenalty = 0;
      dropBonus = 0;
      // Frames to wait between automatic revive requests while dead with stunTimer set.
      respawnTimer = 100;
      levelPenalty = 0;
      pet = null;
      int[] slotWeights = new int[] { 0, 0, 1, 1, 2, 2, 2, 2, 1, 1 };
      forceTurn = false;
      guardState = 0;
      gotoFlag = false;
      chaseLevel = 0;
      lastDistance = 0;
      combatPhase = 0;
      phaseTicks = 0;
   }

   /**
    * Starts the player centred on the screen at 100 HP and MP. It builds two skill bars of six
    * empty slots each. quickSlots holds six null entries until buildQuickSlots fills it, and
    * useQuickSlot returns early on a null entry.
    */
   public Player() {
      sprWidth = 52;
      colX = 26;
      setDirection(7, 7);
      x = GameCanvas.width / 2;
      y = GameCanvas.height / 2;
      hp = 100;
      mp = 100;
      maxHp = 100;
      maxMp = 100;
      killCount = 0;
      deathCount = 0;
      state = 0;
      skillBars = new GridSlot[2][];
      quickSlots = new GridSlot[6];

      for(int bar = 0; bar < skillBars.length; ++bar) {
         skillBars[bar] = new GridSlot[6];

         for(int slot = 0; slot < skillBars[bar].length; ++slot) {
            skillBars[bar][slot] = new GridSlot();
         }
      }

      bodyParts = new short[] {(short)4, (short)5, (short)6, (short)7};
      super.auras = new int[2];
      actionType = 0;
   }

   /**
    * Draws nothing in screen mode 1. In state 4 it draws either the explode image with an HP bar
    * or, when dying, a bobbing ghost; in every other state it draws the full model. The name and
    * info line is hidden while paused or when infoMode is 1.
    */
   public final void paint(PaintContext ctx) {
      if (GameScreen.mode != 1) {
         if (state == 4) {
            if (!dying) {
               ctx.drawImage(Actor.explodeImg, drawX + 1, drawY, 3);
               paintHpBar(ctx, drawX, drawY - drawHeight);
            } else {
               if (Config.mapKind != 4) {
                  paintShadow(ctx, x);
               }

               // The ghost frame is frame / 5 modulo the frame count. For example, frame 23 with 4
               // frames gives 4 % 4 = 0, the first row; the drawn height varies by bobOffset / 10.
               ctx.drawRegion(BaseScreen.ghostSprite.image, 0, frame / 5 % BaseScreen.ghostSprite.frames * BaseScreen.ghostSprite.frameHeight, BaseScreen.ghostSprite.frameWidth, BaseScreen.ghostSprite.frameHeight - 2 + bobOffset / 10, 0, x - 4, y - elevation, 36);
            }
         } else {
            paintModel(ctx, 0);
         }

         if (!paused && GameScreen.infoMode != 1) {
            paintInfo(ctx, (byte)0, 0);
         }

         if (GameScreen.debug) {
            Fonts.small.drawString(ctx, String.valueOf(this.x) + " - " + this.y, this.x, this.y + 5, 2);
         }
      }

   }

   /**
    * Layers are drawn back to front: aura, pet back and middle (or a shadow when not riding),
    * body, weapon, followers, HP bar, pet front, head and chat. Changing the order changes what
    * overlaps what.
    */
   public final void paintCharacter(PaintContext ctx) {
      paintAura(ctx, 0);
      int drawTop = y - elevation;
      if (pet != null) {
         pet.paintBack(ctx);
         // When riding at ground level the body is raised by bobOffset / 10, so it bobs with the
         // mount instead of using elevation.
         if (elevation == 0) {
            drawTop = y - bobOffset / 10;
         }

         pet.paintMiddle(ctx);
      } else if (!hidden) {
         paintShadow(ctx, x - offsetX);
      }

      if (!hidden) {
         paintBody(ctx, x - offsetX, drawTop);
         paintWeapon(ctx);
         // Every other actor in GameScreen.actors takes the player's facing and is drawn offset
         // right by slot * 7. slot starts at the list size and drops by one per follower; with
         // three actors and the player at index 0, the others sit at +21 and +14.
         int slot = GameScreen.actors.size();

         for(int i = GameScreen.actors.size() - 1; i >= 0; --i) {
            Actor follower;
            if ((follower = (Actor)GameScreen.actors.get(i)) != this) {
               follower.facing = facing;
               follower.paintFollower(ctx, x - offsetX + slot * 7, drawTop);
               --slot;
            }
         }

         paintHpBar(ctx, x - offsetX, drawTop);
      }

      if (pet != null) {
         pet.paintFront(ctx);
      }

      if (!hidden) {
         paintHead(ctx, x - offsetX, drawTop);
         paintChat(ctx);
      }

   }

   /**
    * Frame step for the player. Each step depends on state left by the earlier ones, for example
    * the path cleared by immobilization or death, so the order matters; super.update() runs last.
    */
   public final void update() {
      // Both direction arguments come from DropEffect.direction on every frame.
      setDirection(DropEffect.direction, DropEffect.direction);
      if (portalState != 0) {
         updatePortal();
      }

      updatePosition();
      // While immobilized (effect type 1 or 8, or a condition of kind 1), motion stops, walking
      // state 1 falls back to idle, and an unfinished task is cancelled. castFlash is set only
      // when no cast time was running, castTime is reset to 150, and the path is dropped. Under
      // effect type 1 the facing is also pinned to lockedDirection.
      if (isImmobilized()) {
         dx = 0;
         dy = 0;
         if (state == 1) {
            state = 0;
         }

         if (task != null) {
            if (task.finished) {
               task = null;
            } else {
               task.cancel();
               if (castTime <= 0) {
                  castFlash = 20;
               }

               castTime = 150;
            }
         }

         if (super.path != null) {
            super.path = null;
         }

         if (hasEffect((short)1)) {
            direction = lockedDirection;
         }
      }

      updateEffects();
      if (state != 2 && !sliding) {
         updateAnimation(true);
      }

      Player self = this;
      if (Config.mapKind == 3) {
         self.updateTutorial();
      }

      // At zero HP, MP is also zeroed. Until state 4 is reached, the pending target, task, path,
      // auto mode and effect icons are cleared every frame. deathTicks counts these frames, and at
      // 40 die(null) is called.
      if (self.hp <= 0) {
         self.hp = 0;
         self.mp = 0;
         if (self.state != 4) {
            if (self.pendingTarget != null) {
               self.pendingTarget = null;
            }

            if (self.task != null) {
               self.task.finished = true;
            }

            if (self.path != null) {
               self.path = null;
            }

            setAutoMode(false);
            ClientState.effectIcons.clear();
            self.updateSoftKeys();
            ++self.deathTicks;
            if (self.deathTicks >= 40L) {
               self.die((Actor)null);
            }
         }

         // While stunTimer is set, respawnTimer counts down from 100 and a revive request goes out
         // when it reaches 0, so one request is sent every 101 frames.
         if (stunTimer != 0) {
            if (respawnTimer <= 0) {
               Network.getInstance().requestRevive((byte)1);
               respawnTimer = 100;
            } else {
               --respawnTimer;
            }
         }
      }

      // A new path step is taken only when the player is within speed of destX, destY on both
      // axes. Once pathIndex passes the last entry, the path and step values are cleared.
      if (self.path != null) {
         Player walker = self;
         if (MathUtil.abs(walker.x - walker.destX) <= walker.speed && MathUtil.abs(walker.y - walker.destY) <= walker.speed) {
            if (walker.pathIndex > walker.path.length - 1) {
               walker.pathIndex = 0;
               walker.path = null;
               walker.pathStepX = 0;
               walker.pathStepY = 0;
            } else {
               // path steps pack the tile column in the high byte and the tile row in the low byte
               byte tileX = (byte)(walker.path[walker.pathIndex] >> 8);
               byte tileY = (byte)walker.path[walker.pathIndex];
               // The target is the centre of the tile; with a tile size of 24, tile column 5 gives
               // 5 * 24 + 12 = 132.
               walker.destX = tileX * Config.tileSize + Config.tileSize / 2;
               walker.destY = tileY * Config.tileSize + Config.tileSize / 2;
               ++walker.pathIndex;
            }
         }

         self.followPath();
      } else if (!ready) {
         ready = true;
         self.lastSentX = self.x;
         self.lastSentY = self.y;
      }

      int moved;
      // The position is reported when it is at least 50 from the last sent point, after more than
      // 20 idle frames, or when syncDelay has counted down to exactly 0. idleTicks and syncDelay
      // are then set to -1 so each of these triggers fires only once.
      if ((moved = Actor.distanceBetween(self.lastSentX, self.lastSentY, self.x, self.y)) >= 50 || self.idleTicks > 20 || self.syncDelay == 0) {
         self.lastSentX = self.x;
         self.lastSentY = self.y;
         if (self.idleTicks > 20) {
            self.idleTicks = -1;
         }

         if (self.syncDelay == 0) {
            self.syncDelay = -1;
         }

         // The send itself is skipped before ready, while immobilized, on map kind 3 and during a
         // portal, but the last-sent point is still updated.
         if (ready && !self.isImmobilized() && Config.mapKind != 3 && self.portalState == 0) {
            Network.getInstance().sendPosition((short)self.x, (short)self.y);
         }
      }

      // Party ids stored in pendingPartyIds are copied into a new partyMemberIds array of matching
      // length, and the pending array is released so the copy happens once.
      if (pendingPartyIds != null) {
         partyMemberIds = new short[pendingPartyIds.length];

         for(int i = 0; i < pendingPartyIds.length; ++i) {
            partyMemberIds[i] = pendingPartyIds[i];
         }

         pendingPartyIds = null;
      }

      // Every 20 ticks on map kind 4, when the player rides its own vehicle, other stationary
      // actors riding their own vehicle whose bounds overlap the player's are given new
      // destinations.
      if (Config.mapKind == 4 && self.vehicle != null && ((Actor)self.vehicle).id == self.id && GameState3.tick % 20 == 0) {
         Actor rider = self;
         self.vehicle.resetBounds(0, 0);

         for(int i = 0; i < GameScreen.actors.size(); ++i) {
            Actor other;
            if ((other = (Actor)GameScreen.actors.get(i)) != rider && other.vehicle != null && ((Actor)other.vehicle).id == other.id && other.dx == 0 && other.dy == 0) {
               other.vehicle.resetBounds(0, 0);
               if (MathUtil.overlaps(rider.vehicle, other.vehicle)) {
                  // An actor already 48 or more from its anchor on either axis is sent 24 to 48
                  // further on both axes. Up to four random tries look for an unblocked tile, and
                  // the last try is kept even if blocked. An actor nearer than that is sent back
                  // to its anchor. In both cases the anchor becomes its current position.
                  if (MathUtil.abs(other.anchorX - other.x) >= 48 || MathUtil.abs(other.anchorY - other.y) >= 48) {
                     int newX = 0;
                     int newY = 0;

                     for(int attempt = 0; attempt < 4; ++attempt) {
                        newX = other.x + MathUtil.randomBetween(24, 48);
                        newY = other.y + MathUtil.randomBetween(24, 48);
                        int tile;
                        if (!Config.isBlocked(tile = GameState3.map.tileAt(newX, newY))) {
                           break;
                        }
                     }

                     other.destX = newX;
                     other.destY = newY;
                     other.anchorX = other.x;
                     other.anchorY = other.y;
                  } else {
                     other.destX = other.anchorX;
                     other.destY = other.anchorY;
                     other.anchorX = other.x;
                     other.anchorY = other.y;
                  }
               }
            }
         }
      }

      autoSelectTarget(false);
      updateSoftKeys();
      Player bot = this;
      moveCounter++;
      bot.attackCounter++;
      // Automatic actions run only while alive, outside state 4 and not paused; otherwise auto
      // mode is switched off. Breaking out of this label skips the rest of them for the frame.
      autoActions: {
         if (bot.state != 4 && bot.hp > 0 && !paused) {
            if (canMove) {
               // Restore items are used on every frame the percentage is at or below the setting.
               // The cached item is searched again only when it is missing, empty, or 500 frames
               // old.
               if (bot.needsPotion((byte)1)) {
                  if (bot.targetItem == null || bot.targetItem.amount <= 0 || bot.moveCounter >= 500) {
                     bot.targetItem = findPotion((byte)1);
                     bot.moveCounter = 0;
                  }

                  if (bot.targetItem != null && bot.targetItem.amount > 0) {
                     bot.targetItem.use();
                  }
               }

               if (bot.needsPotion((byte)2)) {
                  if (bot.nearestMob == null || bot.nearestMob.amount <= 0 || bot.attackCounter >= 500) {
                     bot.nearestMob = findPotion((byte)2);
                     bot.attackCounter = 0;
                  }

                  if (bot.nearestMob != null && bot.nearestMob.amount > 0) {
                     bot.nearestMob.use();
                  }
               }
            }

            // Automatic fighting runs in moveMode 1 or higher outside state 2, and only when
            // ClientState.autoEnabled is set. moveMode 2 uses one fixed skill slot instead of
            // rotating through the bar.
            if (moveMode >= 1 && bot.state != 2 && ClientState.autoEnabled) {
               boolean fixedSlot = moveMode == 2;
               Player fighter = bot;
               autoSkill: {
                  // Gated to every fifth tick, at least 1000 ms after the last automatic cast, and
                  // only when no task is pending.
                  if (GameState3.tick % 5 == 0 && GameState3.now - fighter.lastMobUpdate > 1000L && fighter.task == null) {
                     Player walker = fighter;
                     // pathBlocked means the player is heading back to the anchor. It clears
                     // within two tiles of the anchor. Meanwhile, while idle without a path, a
                     // path of at most 80 steps to the anchor is requested, and a longer one is
                     // discarded.
                     if (pathBlocked) {
                        if (Actor.distanceBetween(walker.x, walker.y, targetX, targetY) <= Config.tileSize << 1) {
                           pathBlocked = false;
                        }

                        if (walker.path == null && walker.state == 0) {
                           GameScreen.player.destX = GameScreen.player.x;
                           GameScreen.player.destY = GameScreen.player.y;
                           walker.path = GameState3.map.findPath(targetX / Config.tileSize, targetY / Config.tileSize, walker.x / Config.tileSize, walker.y / Config.tileSize, 80, walker);
                           if (walker.path != null && walker.path.length > 80) {
                              walker.path = null;
                           }
                        }
                     } else if (walker.currentActorTarget == null || GameScreen.target == null || walker.currentActorTarget != GameScreen.target) {
                        // Leash check with pathRange 200. Beyond 400 from the anchor the player
                        // always returns. Beyond 300 it stays only while the target is at 10% HP
                        // or less and its combatState is nonzero. Beyond 200 it needs the target
                        // at or below 95% HP, for example 95 of 100, with combatState nonzero.
                        if ((lastDistance = Actor.distanceBetween(walker.x, walker.y, targetX, targetY)) <= pathRange + 200) {
                           if (lastDistance > pathRange + 100 && (GameScreen.target == null || GameScreen.target.hp > GameScreen.target.maxHp / 10 || GameScreen.target.combatState == 0)) {
                              pathBlocked = true;
                           } else if (lastDistance > pathRange && (GameScreen.target == null || GameScreen.target.hp > GameScreen.target.maxHp - GameScreen.target.maxHp / 20 || GameScreen.target.combatState == 0)) {
                              pathBlocked = true;
                           }
                        } else {
                           pathBlocked = true;
                        }
                     }

                     // When not returning, a player target (type 0) is kept if it is attackable;
                     // otherwise auto mode is switched off outright. Any other target that is
                     // missing, invulnerable, not a monster, dying or dead is replaced by the
                     // nearest monster. A fresh monster gets marker effect 24 and sets
                     // autoTargeted.
                     if (!pathBlocked) {
                        fighter.chaseCount = 0;
                        Actor target;
                        if ((target = GameScreen.target) != null && target.actorType == 0 && (fighter.currentActorTarget == null || fighter.currentActorTarget.actorType == 0)) {
                           if (!fighter.isAttackable(target)) {
                              moveMode = 0;
                              break autoSkill;
                           }
                        } else {
                           if (target == null || target.isInvulnerable() || target.actorType != 1 || target.dying || target.hp <= 0) {
                              fighter.findNearestMonster();
                              if (GameScreen.target != null) {
                                 if (GameScreen.target.actorType != 1) {
                                    break autoSkill;
                                 }

                                 GameScreen.addEffect((short)24, 0, GameScreen.target.x, GameScreen.target.y, GameScreen.target.id, GameScreen.target.actorType, (byte)0, (String)null);
                                 ClientState.autoTargeted = true;
                              }
                           }

                           Actor newTarget;
                           if ((newTarget = GameScreen.target) == null || newTarget.actorType != 1) {
                              break autoSkill;
                           }
                        }

                        // Slots are tried from chaseLevel onward, wrapping around. The first slot
                        // with a ready cooldown, a skill that is not kind 2, and enough MP after
                        // costWithPenalty is used through attackWith. With six slots and
                        // chaseLevel 4 the order is 4, 5, 0, 1, 2, 3, and a hit on slot 5 sets
                        // chaseLevel to 6, so the next pass starts at 0.
                        int slotCount = skillBars[0].length;

                        for(int i = 0; i < slotCount; ++i) {
                           int slot = (i + chaseLevel) % slotCount;
                           // In fixed mode only slot chaseLevel % 6 is tried once, and chaseLevel
                           // is then forced to 2, so every later pass uses slot 2.
                           if (fixedSlot) {
                              slot = chaseLevel % slotCount;
                              chaseLevel = 2;
                           }

                           GridSlot gridSlot;
                           Skill2 skill;
                           if ((gridSlot = skillBars[attackMode][slot]).skill != null && CounterEntry.get(gridSlot.skill.cooldownId).isReady() && (skill = Skill2.get(gridSlot.skill.skillId)).kind != 2 && skill != null && costWithPenalty(skill.manaCost) <= fighter.mp) {
                              GameScreen.target.attackWith(slot);
                              fighter.lastMobUpdate = GameState3.now;
                              if (!fixedSlot) {
                                 chaseLevel = slot + 1;
                              }
                              break;
                           }

                           if (fixedSlot) {
                              break;
                           }
                        }
                     } else {
                        // The counter rises only when the gated block runs, once per at least five
                        // ticks, so giving up takes more than 200 passes, at least 1000 ticks.
                        fighter.chaseCount++;
                        if (fighter.chaseCount > 200) {
                           pathBlocked = false;
                        }
                     }
                  }
               }

               // With lastAttack 1, every fifth tick (offset by one) the first buff list entry
               // flagged 1 that is known, affordable and ready is cast. Stopping at the first
               // successful castSkill casts at most one buff per pass.
               if (lastAttack == 1 && ResourceCache.buffList != null && GameState3.tick % 5 == 1) {
                  Player caster = bot;
                  Skill2 buff;

                  for(int i = 0; i < ResourceCache.buffList.length; ++i) {
                     if (ResourceCache.buffList[i][1] == 1 && (buff = Skill2.get(ResourceCache.buffList[i][0])) != null && costWithPenalty(buff.manaCost) <= caster.mp && CounterEntry.get(buff.cooldownId).isReady() && caster.castSkill(buff)) {
                        break;
                     }
                  }
               }
            }

            // Every 200 ticks the inventory size is checked against maxUnits. Once gotoFlag is
            // set, the check instead shows the inventory-full message and skips the rest of the
            // automatic actions for that frame.
            if (canAttack) {
               Actor picker = bot;
               if (GameState3.tick % 200 == 0) {
                  if (gotoFlag) {
                     ClientState.showMessage(Strings.inventoryFull, Fonts.red);
                     break autoActions;
                  }

                  int count;
                  if ((count = inventory.size()) >= maxUnits) {
                     gotoFlag = true;
                  }
               }

               // Only drops with no pickup request yet and no holder are considered, and each gets
               // at most one request because pickRequested is set after sending.
               for(int i = 0; i < GameScreen.actors.size(); ++i) {
                  Actor drop;
                  if ((drop = (Actor)GameScreen.actors.get(i)) != null && !drop.pickRequested && drop.holder == null) {
                     boolean wanted = false;
                     // Types 5 and 7 are always wanted. Type 4 subType 5 needs pickFilter[2] == 0.
                     // Other type 4 drops follow pickFilter[1]: 0 takes all, 2 only subType 4, 1
                     // only subType 6, 3 none. Type 3 is skipped once gotoFlag is set; otherwise
                     // pickFilter[0] 0 takes all, 3 none, and any other value takes subTypes above
                     // it (filter 1 takes subType 2, not 1).
                     if (drop.actorType != 5 && drop.actorType != 7) {
                        if (drop.actorType == 4 || drop.actorType == 3) {
                           boolean allowed;
                           if (drop.actorType == 4) {
                              if (drop.subType == 5) {
                                 allowed = Relations.pickFilter[2] == 0;
                              } else if (Relations.pickFilter[1] != 3) {
                                 if (Relations.pickFilter[1] == 0) {
                                    allowed = true;
                                 } else if (drop.subType == 4 && Relations.pickFilter[1] == 2) {
                                    allowed = true;
                                 } else {
                                    allowed = drop.subType == 6 && Relations.pickFilter[1] == 1;
                                 }
                              } else {
                                 allowed = false;
                              }
                           } else if (drop.actorType == 3 && !gotoFlag && Relations.pickFilter[0] != 3) {
                              if (Relations.pickFilter[0] == 0) {
                                 allowed = true;
                              } else {
                                 allowed = drop.subType > Relations.pickFilter[0];
                              }
                           } else {
                              allowed = false;
                           }

                           if (allowed) {
                              wanted = true;
                           }
                        }
                     } else {
                        wanted = true;
                     }

                     if (wanted && Actor.distanceBetween(picker.x, picker.y, drop.x, drop.y) < attackRange2) {
                        Network.getInstance().sendPickUp(drop.id, drop.actorType);
                        drop.pickRequested = true;
                     }
                  }
               }
            }
         } else {
            setAutoMode(false);
         }
      }

      // A slide moves the player without a path and ends once within speed of the destination.
      // Without a slide or a path, an unfinished task has start() called again each frame until it
      // reports finished.
      if (sliding) {
         this.move();
         super.path = null;
         if (MathUtil.abs(this.x - this.destX) < this.speed && MathUtil.abs(this.y - this.destY) < this.speed) {
            this.sliding = false;
         }
      } else if (super.path == null && task != null) {
         if (task.finished) {
            task = null;
         } else {
            task.start();
         }
      }

      // Each status cooldown loses the milliseconds elapsed since its lastTime, stopping once it
      // is at or below -150. For example, remaining 500 with lastTime 1000 and now 1300 becomes
      // 200.
      Enumeration keys = statusEffects.keys();

      while(keys.hasMoreElements()) {
         String key;
         CounterEntry cooldown;
         if ((cooldown = (CounterEntry)statusEffects.get(key = (String)keys.nextElement())).remaining > -150) {
            cooldown.remaining = (int)((long)cooldown.remaining - (GameState3.now - cooldown.lastTime));
            cooldown.lastTime = GameState3.now;
         }
      }

      // Becomes true after 61 frames and then stays so until clears() resets it.
      if (!initialized) {
         ++refreshTicks;
         if (refreshTicks > 60) {
            initialized = true;
            refreshTicks = 0;
         }
      }

      if (GameScreen.walkRequested && this.state != 2) {
         GameScreen.walkRequested = false;
      }

      // the shown experience counts down towards the real value in steps
      Actor me = this;
      if (experience > me.exp) {
         ClientState.expFlash = 60;
         ClientState.expBlink = 0;
         // The first frame over the real value only computes the step: a tenth of the gap, at
         // least 100. For example, shown 5000 over real 3000 drains 200 per frame for ten frames,
         // while a gap of 500 drains 100 per frame.
         if (drainCounter == 0L) {
            drainCounter = (experience - me.exp) / 10L;
            if (drainCounter < 100L) {
               drainCounter = 100L;
            }
         } else {
            experience -= drainCounter;
            if (experience <= me.exp) {
               experience = me.exp;
               drainCounter = 0L;
            }
         }
      } else {
         experience = me.exp;
         drainCounter = 0L;
      }

      // Auto-travel phases. Phase 0 ends at 4 in town or without an anchor, and otherwise moves to
      // 1. Phase 1 plans a path of up to 200 steps to targetX, targetY. Phase 2 waits for that
      // path to be used up, then enables auto mode, logs arrival and shows the dialog. Phase 5
      // checks every 200 frames. Phases 3, 4 and 6 do nothing here.
      if (combatPhase != 4 && combatPhase != 3 && combatPhase != 6) {
         Player walker = this;
         if (combatPhase == 0) {
            phaseTicks = 0;
            if (!GameState3.map.isTown()) {
               if (targetX != 0 && targetY != 0) {
                  combatPhase = 1;
               } else {
                  combatPhase = 4;
               }
            } else {
               combatPhase = 4;
            }
         } else if (combatPhase == 1) {
            GameScreen.player.destX = GameScreen.player.x;
            GameScreen.player.destY = GameScreen.player.y;
            walker.path = GameState3.map.findPath(targetX / Config.tileSize, targetY / Config.tileSize, walker.x / Config.tileSize, walker.y / Config.tileSize, 200, walker);
            combatPhase = 2;
         } else if (combatPhase == 2) {
            if (walker.path == null) {
               walker.findNearestMonster();
               // Enabling auto mode here sets targetX, targetY to the arrival point when the mode
               // changes, so the leash is measured from where travel ended.
               setAutoMode(true);
               combatPhase = 5;
               chatText = String.valueOf(chatText) + Strings.autoLogArrived + GameState3.timeString() + "\n";
               GameState3.dialog.show(Strings.autoLogTitle, "", chatText, (byte)1, false);
            }
         } else if (combatPhase == 5 && ++phaseTicks % 200 == 0) {
            // If auto mode has been switched off since, up to ten searches look for a monster and
            // auto mode is re-enabled; if it is still on, the phase machine ends at 4.
            if (moveMode != defaultMoveMode) {
               int tries = 0;

               do {
                  ++tries;
                  walker.findNearestMonster();
               } while(tries != 10 && (GameScreen.target == null || GameScreen.target.actorType != 1));

               setAutoMode(true);
               phaseTicks = 0;
            } else {
               combatPhase = 4;
            }
         }
      }

      super.update();
   }

   /**
    * Race frame for a player on a vehicle: applies dx and dy, starts lane changes, lets the
    * vehicle follow and throw dust, then runs obstacle logic for the current moveState. The early
    * returns skip updateBounds and updateDepth for that frame.
    */
   public final void updateRace() {
      if (vehicle != null) {
         y += dy;
         x += dx;
         if (aiTick > 0) {
            --aiTick;
         }

         // A lane change runs for 6 frames at 4 pixels, covering the 24-pixel lane spacing; moving
         // to a higher lane number means dy +4.
         if (faceX != faceY) {
            moveTick = 6;
            if (faceX > faceY) {
               dy = 4;
            } else {
               dy = -4;
            }

            faceY = faceX;
            aiTick = 50;
         }

         // A forced turn snaps y onto the current lane if no change is running, then aims at a
         // neighbouring lane: edge lanes 0 and 3 go inward, middle lanes pick up or down at
         // random.
         if (forceTurn) {
            if (moveTick == 0) {
               y = RaceScene.laneTop - 48 + faceY * 24;
            }

            if (faceX == 0) {
               faceX = 1;
            } else if (faceX == 3) {
               faceX = 2;
            } else if (MathUtil.random(2) == 0) {
               ++faceX;
            } else {
               --faceX;
            }

            forceTurn = false;
         }

         if (vehicle != null) {
            vehicle.moveTo(x, y, 0, (byte)facing);
         }

         if (dy != 0) {
            vehicle.animate();
         }

         if (moveTick > 0) {
            --moveTick;
            if (moveTick == 0) {
               dy = 0;
               y = RaceScene.laneTop - 48 + faceY * 24;
            }
         }

         if (GameState3.tick % 8 == 0) {
            vehicle.addDust(x, y, -1, (byte)facing, -3);
         }

         if (MathUtil.random(4) == 0) {
            vehicle.addDust(x, y, 0, (byte)(facing == 0 ? 2 : 0), -3);
         }

         if (GameState3.tick % 6 == 0) {
            vehicle.addDust(x, y, 2, (byte)facing, -3);
         }

         if (vehicle != null) {
            vehicle.update();
         }

         // Settled racers in moveState 0 switch to a neighbouring lane at random, with a chance of
         // 1 in 120 per frame, once aiTick has run out.
         if (aiTick <= 0 && MathUtil.random(120) == 0 && faceY == faceX && moveState == 0) {
            if (faceX == 0) {
               faceX = 1;
            } else if (faceX == 3) {
               faceX = 2;
            } else if (MathUtil.random(2) == 0) {
               ++faceX;
            } else {
               --faceX;
            }
         }

         // An obstacle in the target lane whose right edge lies 80 to 120 pixels past scrollX
         // forces a turn on the next frame.
         if (moveState == 0 || moveState == 2) {
            for(int i = 0; i < RaceScene.obstacles.size(); ++i) {
               Particle obstacle;
               if ((obstacle = (Particle)RaceScene.obstacles.get(i)).lane == faceX && obstacle.x + obstacle.width > RaceScene.scrollX + 80 && obstacle.x + obstacle.width < RaceScene.scrollX + 120) {
                  forceTurn = true;
                  return;
               }
            }

            // In guardState 2 the race ends when no obstacles remain or after 100 frames.
            // Scrolling stops and the player drives right at 5 until it is within 50 of the right
            // edge, where RaceScene.finish runs.
            if (guardState == 2) {
               ++aiCounter;
               if (RaceScene.obstacles.size() == 0 || aiCounter > 100) {
                  guardState = 12;
                  RaceScene.speed = 0;
                  GameScreen.player.dx = 5;
               }
            }

            if (guardState == 12 && this.x > GameCanvas.width - 50) {
               RaceScene.finish();
            }
         } else if (moveState == 1) {
            if (guardState == 0) {
               for(int i = 0; i < RaceScene.obstacles.size(); ++i) {
                  Particle obstacle;
                  if ((obstacle = (Particle)RaceScene.obstacles.get(i)).lane == faceX && obstacle.x + obstacle.width > RaceScene.scrollX + 50 && obstacle.x + obstacle.width < RaceScene.scrollX + 65) {
                     guardState = 1;
                     RaceScene.speed = 0;
                     GameScreen.player.dx = -3;
                     if (faceY < 2) {
                        GameScreen.player.dy = 1;
                        return;
                     }

                     GameScreen.player.dy = -1;
                     return;
                  }
               }
            } else if (guardState == 1 && this.x < 0) {
               Network.getInstance().sendRaceState((byte)1, (byte)0);
               guardState = 11;
            }
         }
      }

      updateBounds();
      updateDepth(depth);
   }

   /**
    * Post-race drive to the right at 3 pixels per frame. Every tenth tick, with a chance of 1 in
    * 4, vertical drift toggles between 0 and 1. Race state 2 is sent once, on reaching the right
    * edge in guardState 12.
    */
   public final void updateRaceEnd() {
      dx = 3;
      if (GameState3.tick % 10 == 0 && MathUtil.random(4) == 0) {
         if (dy == 0) {
            dy = 1;
         } else {
            dy = 0;
         }
      }

      y += dy;
      this.x += dx;
      if (vehicle != null) {
         vehicle.moveTo(this.x, y, 0, (byte)facing);
      }

      if (dy != 0) {
         vehicle.animate();
      }

      if (GameState3.tick % 8 == 0) {
         vehicle.addDust(this.x, y, -1, (byte)facing, -3);
      }

      if (MathUtil.random(4) == 0) {
         vehicle.addDust(this.x, y, 0, (byte)(facing == 0 ? 2 : 0), -3);
      }

      if (GameState3.tick % 6 == 0) {
         vehicle.addDust(this.x, y, 2, (byte)facing, -3);
      }

      if (vehicle != null) {
         vehicle.update();
      }

      updateBounds();
      updateDepth(depth);
      if (guardState == 12 && this.x > GameCanvas.width - 50) {
         Network.getInstance().sendRaceState((byte)2, (byte)0);
         guardState = 22;
      }

   }

   public final void updateMounted() {
      Friend leader;
      // Until the pet is ready, the party leader (the first partyList entry) is looked up among
      // the actors. ready is set true only on the pass that creates the pet and finds both body
      // parts and a clan. On later passes the existing pet gets its parts and emblem again, and
      // ready is written false.
      if (pet == null || !pet.ready) {
         for(int i = GameScreen.actors.size() - 1; i >= 0; --i) {
            Actor member = (Actor)GameScreen.actors.get(i);
            if (partyList.size() > 0 && (leader = (Friend)partyList.get(0)).memberId == member.id) {
               boolean complete = true;
               if (pet == null) {
                  pet = new Pet(member.id, member.x, member.y, 0, (byte)member.facing);
               } else {
                  complete = false;
               }

               if (member.bodyParts != null) {
                  pet.setParts(member.bodyParts, member.faction);
               } else {
                  complete = false;
               }

               if (member.clan != null) {
                  pet.emblem = member.clan.emblem;
               } else {
                  complete = false;
               }

               pet.ready = complete;
            }
         }
      }

      // The pet is placed on the player each frame and animates only while moving vertically; dust
      // is left out in mode 2.
      if (pet != null) {
         if (pet != null) {
            pet.moveTo(this.x, y, 0, (byte)facing);
         }

         if (dy != 0) {
            pet.animate();
         }

         if (targetType != 2) {
            if (GameState3.tick % 8 == 0) {
               pet.addDust(this.x, y, -1, (byte)facing, -3);
            }

            if (MathUtil.random(4) == 0) {
               pet.addDust(this.x, y, 0, (byte)(facing == 0 ? 2 : 0), -3);
            }

            if (GameState3.tick % 6 == 0) {
               pet.addDust(this.x, y, 2, (byte)facing, -3);
            }
         }

         pet.update();
      }

      // Modes 0, 1 and 3 call move() and then add dx and dy as well. Mode 2 only adds them and
      // raises dy by 1 per frame up to 10, giving a fall.
      if (targetType == 0) {
         this.move();
         y += dy;
         this.x += dx;
      } else if (targetType == 1) {
         this.move();
         y += dy;
         this.x += dx;
      } else if (targetType == 2) {
         y += dy;
         this.x += dx;
         if (dy < 10) {
            ++dy;
         }
      } else if (targetType == 3) {
         this.move();
         y += dy;
         this.x += dx;
      }

      // Unless an event locks the camera, it keeps the player centred horizontally and two thirds
      // down the screen; with a height of 320 that is 106 << 1 = 212 from the top.
      if (!EventScene.cameraLocked) {
         Screen2.camera.setPosition(GameScreen.player.x - GameCanvas.width / 2, GameScreen.player.y - (GameCanvas.height / 3 << 1));
      }

      updateBounds();
      updateHitEffects();
      updateFloatingTexts();
   }

   /**
    * Same pet setup and dust as updateMounted. falling selects between normal movement and gravity
    * in mode 2, and mode 3 accelerates dx by 1 per frame up to 4 without move(). The camera is not
    * moved here.
    */
   public final void updateMountedMove(byte falling) {
      Friend leader;
      if (pet == null || !pet.ready) {
         for(int i = GameScreen.actors.size() - 1; i >= 0; --i) {
            Actor member = (Actor)GameScreen.actors.get(i);
            if (partyList.size() > 0 && (leader = (Friend)partyList.get(0)).memberId == member.id) {
               boolean complete = true;
               if (pet == null) {
                  pet = new Pet(member.id, member.x, member.y, 0, (byte)member.facing);
               } else {
                  complete = false;
               }

               if (member.bodyParts != null) {
                  pet.setParts(member.bodyParts, member.faction);
               } else {
                  complete = false;
               }

               if (member.clan != null) {
                  pet.emblem = member.clan.emblem;
               } else {
                  complete = false;
               }

               pet.ready = complete;
            }
         }
      }

      if (pet != null) {
         if (pet != null) {
            pet.moveTo(this.x, y, 0, (byte)facing);
         }

         if (dy != 0) {
            pet.animate();
         }

         if (targetType != 2) {
            if (GameState3.tick % 8 == 0) {
               pet.addDust(this.x, y, -1, (byte)facing, -3);
            }

            if (MathUtil.random(4) == 0) {
               pet.addDust(this.x, y, 0, (byte)(facing == 0 ? 2 : 0), -3);
            }

            if (GameState3.tick % 6 == 0) {
               pet.addDust(this.x, y, 2, (byte)facing, -3);
            }
         }

         pet.update();
      }

      if (targetType == 0) {
         this.move();
         y += dy;
         this.x += dx;
      } else if (targetType == 1) {
         this.move();
         y += dy;
         this.x += dx;
      } else if (targetType == 2) {
         if (falling == 0) {
            this.move();
            y += dy;
            this.x += dx;
         } else {
            y += dy;
            this.x += dx;
            if (dy < 10) {
               ++dy;
            }
         }
      } else if (targetType == 3) {
         y += dy;
         this.x += dx;
         if (dx < 4) {
            ++dx;
         }
      }

      updateBounds();
      updateHitEffects();
      updateFloatingTexts();
   }

   /**
    * Kind 1 checks HP and kind 2 checks MP, as integer percentages against the settings; for
    * example 45 of 200 HP gives 22, which triggers at a setting of 25. maxHp or maxMp must be
    * nonzero because the percentage divides by it. Kind 1 is always false on two specific map ids.
    */
   private boolean needsPotion(byte kind) {
      if (kind == 1) {
         if (GameState3.map.mapId == 986 || GameState3.map.mapId == 985) {
            return false;
         }

         if (this.hp * 100 / this.maxHp <= Settings.autoHpPercent) {
            return true;
         }
      } else if (kind == 2 && this.mp * 100 / this.maxMp <= Settings.autoMpPercent) {
         return true;
      }

      return false;
   }

   /**
    * Picks from category 4 inventory items of the requested restore kind that still have an
    * amount. potionOrder 0 prefers the lowest value and 1 the highest; with any other setting the
    * first match is kept. Ties keep the earlier item, and null means none.
    */
   private static Item findPotion(byte kind) {
      Item best = null;

      for(int i = 0; i < inventory.size(); ++i) {
         Item item;
         if ((item = (Item)inventory.get(i)).category == 4 && kind == item.restoreKind && item.amount > 0 && (best == null || Settings.potionOrder == 0 && item.value < best.value || Settings.potionOrder == 1 && item.value > best.value)) {
            best = item;
         }
      }

      return best;
   }

   /**
    * Tutorial frame. It keeps the tutorial soft keys on screen and pings the server every 125
    * ticks. It also wanders between random waypoints, and enables auto mode whenever no path is
    * left.
    */
   public final void updateTutorial() {
      if (((BaseScreen)GameState3.mainScreen).leftKey != GameState3.mainScreen.tutorialLeftKey || GameState3.mainScreen.rightKey != GameState3.mainScreen.tutorialRightKey) {
         ((BaseScreen)GameState3.mainScreen).leftKey = GameState3.mainScreen.tutorialLeftKey;
         GameState3.mainScreen.rightKey = GameState3.mainScreen.tutorialRightKey;
         ((BaseScreen)GameState3.mainScreen).centerKey = null;
      }

      if (GameState3.tick % 125 == 0) {
         Network.getInstance().sendTutorialPing((byte)0);
      }

      // A new waypoint is chosen with a chance of 1 in 3, on every frame before the first pick and
      // afterwards every 75 ticks, but not in state 2.
      if ((GameState3.tick % 75 == 0 || !targetItemKeep) && MathUtil.random(3) == 0 && this.state != 2) {
         GameScreen.player.destX = GameScreen.player.x;
         GameScreen.player.destY = GameScreen.player.y;
         if (GameScreen.player.path != null) {
            GameScreen.player.pathIndex = 1;
         }

         // Up to ten random draws look for a waypoint index different from the current one; if all
         // ten match, the old index is kept.
         for(int i = 0; i < 10; ++i) {
            int pick;
            if ((pick = MathUtil.random(Actor.waypoints.length)) != selectedUnit) {
               selectedUnit = pick;
               break;
            }
         }

         super.path = GameState3.map.findPath(Actor.waypoints[selectedUnit][0], Actor.waypoints[selectedUnit][1], GameScreen.player.x / Config.tileSize, GameScreen.player.y / Config.tileSize, 200, this);
         moveMode = 0;
         targetItemKeep = true;
      }

      if (super.path == null) {
         setAutoMode(true);
      }

   }

   /**
    * Ignored on map kind 3 and during portals. Movement, action-menu and quest keys need the
    * player unpaused, while slot, map, menu and chat keys are handled even when paused.
    */
   public final void handleInput() {
      if (Config.mapKind != 3 && portalState == 0) {
         if (!paused) {
            boolean moving = false;
            // Direction keys move the player only when idle or walking, ready, off any path and
            // alive; dx and dy are zeroed first, so releasing all keys stops the player.
            if (state != 4 && state != 2 && state != 3 && ready && super.path == null && hp > 0) {
               dx = 0;
               dy = 0;
               Player self = this;

               // remember the order in which direction keys were pressed; the latest one wins
               for(int key = 0; key < 4; ++key) {
                  if (GameState3.isKeyHeld(key)) {
                     if (self.aiPriority[key] == -1) {
                        self.aiPriority[key] = self.pickWaitCounter;
                        ++self.pickWaitCounter;
                     }
                  } else {
                     self.aiPriority[key] = -1;
                  }
               }

               // The held key with the highest press stamp wins. Holding right (stamp 0) and then
               // pressing up (stamp 1) moves up; releasing up returns to right.
               int latest = -1;
               int pressed = -1;

               for(int key = 0; key < self.aiPriority.length; ++key) {
                  if (self.aiPriority[key] > latest) {
                     latest = self.aiPriority[key];
                     pressed = key;
                  }
               }

               if (pressed > -1) {
                  Actor mover = self;
                  // Horizontal keys set direction 0 or 2. Vertical keys keep the direction and use
                  // verticalSpeed on map kind 4.
                  switch(pressed) {
                     case 0:
                        mover.state = 1;
                        mover.direction = 0;
                        mover.dx = -mover.speed;
                        mover.dy = 0;
                        break;
                     case 1:
                        mover.state = 1;
                        if (Config.mapKind == 4) {
                           mover.dy = -mover.verticalSpeed;
                        } else {
                           mover.dy = -mover.speed;
                        }

                        mover.dx = 0;
                        break;
                     case 2:
                        mover.state = 1;
                        mover.direction = 2;
                        mover.dx = mover.speed;
                        mover.dy = 0;
                        break;
                     case 3:
                        mover.state = 1;
                        if (Config.mapKind == 4) {
                           mover.dy = mover.verticalSpeed;
                        } else {
                           mover.dy = mover.speed;
                        }

                        mover.dx = 0;
                  }
               } else {
                  self.pickWaitCounter = 0;
               }

               // Idle frames are counted for the position sync, but not while idleTicks is latched
               // at -1 after a sync. Any movement resets the count and switches auto mode off.
               if (dx == 0 && dy == 0) {
                  if (idleTicks != -1) {
                     ++idleTicks;
                  }
               } else {
                  moving = true;
                  idleTicks = 0;
                  setAutoMode(false);
               }
            }

            if (moving) {
               task = null;
            }

            if (GameState3.wasKeyPressed(6) && GameScreen.target != null) {
               GameState3.clearKey(6);
               if (!GameState3.map.isTown()) {
                  GameScreen.actionMenu.open(2);
               }
            }

            if (GameState3.wasKeyPressed(8)) {
               GameState3.clearKey(8);
               GameState3.mainScreen.questKey.perform();
            }
         }

         // Only one slot key is handled per frame, checked in the order 1, 3, 5, 7, 9 for slots 0
         // to 4; useSlot clears the keys itself.
         if (GameState3.wasKeyPressed(1)) {
            this.useSlot(0);
         } else if (GameState3.wasKeyPressed(3)) {
            this.useSlot(1);
         } else if (GameState3.wasKeyPressed(5)) {
            this.useSlot(2);
         } else if (GameState3.wasKeyPressed(7)) {
            this.useSlot(3);
         } else if (GameState3.wasKeyPressed(9)) {
            this.useSlot(4);
         }

         if (GameState3.wasKeyPressed(10)) {
            GameState3.clearKey(10);
            GameState3.mainScreen.mapKey.perform();
         }

         // Keys 40 and 41 are read as held flags and released here, so each press opens the menu
         // or chat once; in touch mode keys 12 and 13 do the same.
         if (GameState3.keys[40] || GameState3.touchMode && GameState3.keys[12]) {
            GameState3.releaseKey(40);
            GameState3.releaseKey(12);
            GameState3.mainScreen.menuKey.perform();
         }

         if (GameState3.keys[41] || GameState3.touchMode && GameState3.keys[13]) {
            GameState3.releaseKey(41);
            GameState3.releaseKey(13);
            GameState3.mainScreen.chatKey.perform();
         }

         if (GameState3.wasKeyPressed(4)) {
            GameState3.clearKey(4);
            if (GameState3.touchMode) {
               ClientState.openChatInput();
            } else {
               this.openMenu((byte)4);
            }
         }

         // At most one menu key is handled per frame, and only when GameState3 allows a menu to
         // open.
         if (GameState3.canOpenMenu()) {
            if (GameState3.wasKeyPressed(11)) {
               GameState3.clearKey(11);
               this.openMenu((byte)11);
            } else if (GameState3.wasKeyPressed(12)) {
               GameState3.clearKey(12);
               this.openMenu((byte)12);
            } else if (GameState3.wasKeyPressed(13)) {
               GameState3.clearKey(13);
               this.openMenu((byte)13);
            } else if (GameState3.wasKeyPressed(14)) {
               GameState3.clearKey(14);
               this.openMenu((byte)14);
            } else if (GameState3.wasKeyPressed(16)) {
               GameState3.clearKey(16);
               this.openMenu((byte)16);
            } else if (GameState3.wasKeyPressed(15)) {
               GameState3.clearKey(15);
               GameState3.mainScreen.friendKey.perform();
            }
         }

      }
   }

   /**
    * Key codes map to tabs: 11 to 0, 16 to 1, 13 to 2, 14 to 3, 12 to 4, and 4 to 5 only when
    * there are six tabs. The tab is set only if the menu actually became the current screen.
    */
   private void openMenu(byte key) {
      Network.getInstance().sendOpenMenu();
      GameState3.overlay.hide((byte)0);
      GameState3.menuScreen.open(GameState3.mainScreen);
      this.resetInput();
      GameState3.clearKeys();
      if (GameState3.currentScreen == GameState3.menuScreen) {
         if (key == 11) {
            GameState3.menuScreen.tab = 0;
         } else if (key == 12) {
            GameState3.menuScreen.tab = 4;
         } else if (key == 13) {
            GameState3.menuScreen.tab = 2;
         } else if (key == 14) {
            GameState3.menuScreen.tab = 3;
         } else if (key == 16) {
            GameState3.menuScreen.tab = 1;
         } else if (key == 4 && GameState3.menuScreen.tabs.size() == 6) {
            GameState3.menuScreen.tab = 5;
         }

         GameState3.menuScreen.refresh();
         GameState3.menuScreen.list.resetScroll();
      }

   }

   public final void autoSelectTarget(boolean skipNpc) {
      // A monster target that is dead or dying is dropped, as is any target farther than
      // attackRange2 + 60 (200 with the default).
      if (GameScreen.target != null && (GameScreen.target.actorType == 1 && (GameScreen.target.state == 4 || GameScreen.target.dying) || Actor.distanceBetween(GameScreen.target.x, GameScreen.target.y, this.x, y) > attackRange2 + 60)) {
         GameScreen.target = null;
         ((BaseScreen)GameState3.mainScreen).centerKey = null;
         if (ClientState.autoTargeted) {
            ClientState.autoTargeted = false;
         }
      }

      // No new target is chosen in states 2 and 4.
      if (this.state == 2 || this.state == 4) {
         return;
      }

      if (GameScreen.target == null) {
         int count = GameScreen.actors.size();
         // The stored start index is clamped to the current list size and never goes below 0. For
         // an empty list the loop does not run.
         if (collectedMonsterId > count - 1) {
            collectedMonsterId = count - 1;
         }

         if (collectedMonsterId < 0) {
            collectedMonsterId = 0;
         }

         // Candidates within attackRange2 are ranked: NPC type 2 at 3, item types 3 and 4 at 2,
         // monsters at 1, players at 0 and others at -1. A higher rank wins at any distance; an
         // equal rank must be strictly closer. For example, an NPC at 130 beats a monster at 20.
         int bestDistance = 1000;
         int bestPriority = -1;
         Actor best = null;

         for(int i = 0; i < count; ++i) {
            Actor candidate;
            int distance;
            if ((distance = Actor.distanceBetween((candidate = (Actor)GameScreen.actors.get((i + collectedMonsterId) % count)).x, candidate.y, this.x, y)) <= attackRange2) {
               int priority;
               switch(candidate.actorType) {
               case 0:
                  priority = 0;
                  break;
               case 1:
                  priority = 1;
                  break;
               case 2:
                  priority = 3;
                  break;
               case 3:
               case 4:
                  priority = 2;
                  break;
               default:
                  priority = -1;
               }

               if (priority >= bestPriority && !isUntargetable(candidate) && (candidate.actorType != 2 || !skipNpc) && (distance < bestDistance || priority > bestPriority)) {
                  best = candidate;
                  bestDistance = distance;
                  // Stores the loop position i, not the list index (i + offset) % count, as the
                  // next scan's start offset.
                  collectedMonsterId = i;
                  bestPriority = priority;
               }
            }
         }

         if (best != null) {
            GameScreen.target = best;
            if (!GameState3.touchMode) {
               ((BaseScreen)GameState3.mainScreen).centerKey = GameScreen.target.getMenuCommand();
            }
         }
      }

   }

   /**
    * Excludes the player itself, dead or dying non-players, actors flagged untargetable, the
    * current target and type 10.
    */
   private static boolean isUntargetable(Actor actor) {
      if (actor == GameScreen.player || (actor.state == 4 || actor.dying) && actor.actorType != 0 || actor.untargetable || GameScreen.target != null && actor == GameScreen.target || actor.actorType == 10) {
         return true;
      } else {
         return false;
      }
   }

   /**
    * Cycles the target onward from the current one and switches auto mode off. With pkMode 0,
    * players from the current position onward come first, then non-players onward, then
    * non-players from the start up to the current position. In other modes every type takes part
    * in the second and third scans. Range is strictly below attackRange2.
    */
   public final void nextTarget() {
      this.setAutoMode(false);
      if (this.state == 2) {
         return;
      }

      int start = -1;
      if (GameScreen.target != null) {
         for(int i = 0; i < GameScreen.actors.size(); ++i) {
            Actor actor;
            if ((actor = (Actor)GameScreen.actors.get(i)) == GameScreen.target) {
               start = i;
               break;
            }
         }
      }

      Actor candidate;
      int i;
      if (pkMode == 0) {
         if (start >= 0) {
            for(i = start; i < GameScreen.actors.size(); ++i) {
               candidate = (Actor)GameScreen.actors.get(i);
               if (candidate.actorType == 0 && !isUntargetable(candidate) && Actor.distanceBetween(candidate.x, candidate.y, this.x, this.y) < attackRange2) {
                  GameScreen.target = candidate;
                  if (!GameState3.touchMode) {
                     ((BaseScreen)GameState3.mainScreen).centerKey = GameScreen.target.getMenuCommand();
                  }

                  return;
               }
            }
         } else {
            // Without a current target the onward scans are empty, and the wrap-around scan covers
            // the whole list.
            start = GameScreen.actors.size();
         }
      }

      if (start >= 0) {
         for(i = start; i < GameScreen.actors.size(); ++i) {
            candidate = (Actor)GameScreen.actors.get(i);
            if (!isUntargetable(candidate) && (pkMode != 0 || candidate.actorType != 0) && Actor.distanceBetween(candidate.x, candidate.y, this.x, y) < attackRange2) {
               GameScreen.target = candidate;
               if (!GameState3.touchMode) {
                  ((BaseScreen)GameState3.mainScreen).centerKey = GameScreen.target.getMenuCommand();
               }

               return;
            }
         }
      } else {
         start = GameScreen.actors.size();
      }

      for(i = 0; i < start; ++i) {
         candidate = (Actor)GameScreen.actors.get(i);
         if (!isUntargetable(candidate) && (pkMode != 0 || candidate.actorType != 0) && Actor.distanceBetween(candidate.x, candidate.y, this.x, y) < attackRange2) {
            GameScreen.target = candidate;
            if (!GameState3.touchMode) {
               ((BaseScreen)GameState3.mainScreen).centerKey = GameScreen.target.getMenuCommand();
            }

            return;
         }
      }

   }

   private void findNearestMonster() {
      // Searches 3/2 of attackRange2, which is 210 at the default. Only living type 1 actors not
      // marked for pickup count, and the strictly nearest wins. The current target is left as it
      // is when none is found.
      int nearest = attackRange2 * 3 / 2;
      Actor found = null;

      for(int i = 0; i < GameScreen.actors.size(); ++i) {
         Actor monster;
         int distance;
         if ((monster = (Actor)GameScreen.actors.get(i)) != null && monster.state != 4 && !monster.pickRequested && monster.actorType != 10 && monster.actorType == 1 && (distance = Actor.distanceBetween(this.x, y, monster.x, monster.y)) < nearest) {
            nearest = distance;
            found = monster;
         }
      }

      if (found != null) {
         GameScreen.target = found;
         findWait = 0;
      } else {
         ++findWait;
      }

   }

   public final void useSlot(int slot) {
      GameState3.clearKeys();
      // While paused, slot presses are queued as ghost input, keeping the last four (a fifth push
      // drops the oldest), and each key is sent to the server.
      if (paused) {
         Bullet input;
         (input = new Bullet()).key = slot;
         ghostInput.add(input);
         if (ghostInput.size() > 4) {
            ghostInput.removeAt(0);
         }

         Network.getInstance().sendGhostKey((byte)slot);
      } else if (this.state != 2 && this.state != 4 && this.hp > 0) {
         // An item in the slot is used first. Otherwise a self-cast support skill is cast outside
         // town if canCastSupport allows it. Otherwise the slot is used as an attack on the
         // current target, if there is one.
         GridSlot gridSlot;
         if ((gridSlot = skillBars[attackMode][slot]).item != null) {
            gridSlot.item.use();
         } else if (gridSlot.skill != null && gridSlot.skill.selfCast && !GameState3.map.isTown() && this.canCastSupport(gridSlot)) {
            this.castSlotSkill(gridSlot);
         } else {
            if (GameScreen.target != null) {
               GameScreen.target.attackWith(slot);
            }

         }
      }
   }

   /**
    * Touch quick slots cast only skills, outside town, and only when canCastSupport accepts them;
    * an empty entry does nothing.
    */
   public final void useQuickSlot(int index) {
      GameState3.clearKeys();
      if (this.state != 2 && this.state != 4 && this.hp > 0) {
         GridSlot gridSlot;
         if ((gridSlot = quickSlots[index]) == null) {
            return;
         }

         if (gridSlot.skill != null && !GameState3.map.isTown() && this.canCastSupport(gridSlot)) {
            this.castSlotSkill(gridSlot);
         }

      }
   }

   /**
    * Only support skills (kind 2) pass. Target kinds 1 and 2 always pass; kind 3 needs an
    * attackable current target, and a null target fails.
    */
   private boolean canCastSupport(GridSlot gridSlot) {
      Skill2 skill;
      if ((skill = Skill2.get(gridSlot.skill.skillId)).kind == 2) {
         if (skill.targetKind == 1 || skill.targetKind == 2) {
            return true;
         }

         if (skill.targetKind == 3) {
            return this.isAttackable(GameScreen.target);
         }
      }

      return false;
   }

   /**
    * Casts the first slot whose skill has a ready cooldown and enough MP after costWithPenalty;
    * castSkill may still refuse it, and no further slot is tried.
    */
   public final void useReadySkill() {
      if (this.state != 4 && this.hp > 0) {
         Skill2 skill;
         CounterEntry cooldown;
         for(int i = 0; i < skillBars[0].length; ++i) {
            // the third slot is tried first, then the first two, then the rest
            int slot = i;
            if (i == 0) {
               slot = 2;
            } else if (i <= 2) {
               slot = i - 1;
            }

            GridSlot gridSlot;
            if ((gridSlot = skillBars[attackMode][slot]).skill != null && (cooldown = CounterEntry.get((skill = Skill2.get(gridSlot.skill.skillId)).cooldownId)).isReady() && this.mp >= costWithPenalty(skill.manaCost)) {
               this.castSlotSkill(gridSlot);
               return;
            }
         }

      }
   }

   /**
    * The cooldown is checked before MP. A skill of the wrong kind for the map (kind 1 on map kind
    * 4, kind 4 elsewhere) shows a message and is not cast. Auto mode is turned on before
    * any check, even when the cast is then refused.
    */
   private boolean castSkill(Skill2 skill) {
      if (skill == null) {
         return false;
      } else {
         setAutoMode(true);
         CounterEntry cooldown;
         if (!(cooldown = CounterEntry.get(skill.cooldownId)).isReady()) {
            return false;
         } else {
            if (Config.mapKind == 4 && skill.kind == 1 || Config.mapKind != 4 && skill.kind == 4) {
               ClientState.showMessage(Strings.cannotUseHere, Fonts.red);
               return false;
            }

            if (this.mp < costWithPenalty(skill.manaCost)) {
               ClientState.showMessage(Strings.notEnoughMp, Fonts.red);
               return false;
            } else {
               // Effect types 1 or 5, or a condition of kind 1, block every cast.
               boolean blocked = false;
               Actor4 effect;
               Compressor condition;
               int i;
               for(i = 0; i < effects.size(); ++i) {
                  if ((effect = (DelayedAction)effects.get(i)).effectType == 1 || effect.effectType == 5) {
                     blocked = true;
                     break;
                  }
               }

               if (!blocked) {
                  for(i = 0; i < conditions.size(); ++i) {
                     if ((condition = (Compressor)conditions.get(i)) != null && condition.kind == 1) {
                        blocked = true;
                        break;
                     }
                  }
               }

               if (blocked) {
                  return false;
               } else {
                  new ObjectList();
                  ObjectList targets = new ObjectList();
                  // Offensive skills hit the target, plus same-type actors within 120 of it that
                  // this player may attack, up to skill.maxTargets in total. Without a target they
                  // are not cast. Support skills target the caster for
                  // target kinds 1 and 2, and add the current target for kind 3, or for kind 2
                  // when the target is a player.
                  if (skill.kind != 2) {
                     if (GameScreen.target == null) {
                        return false;
                     }

                     targets.add(new SpawnEntry(GameScreen.target.id, GameScreen.target.actorType));
                     byte groupType = GameScreen.target.actorType;

                     for(i = 0; i < GameScreen.actors.size() && targets.size() < skill.maxTargets; ++i) {
                        Actor other;
                        if ((other = (Actor)GameScreen.actors.get(i)).actorType == groupType && other != GameScreen.target && this.isAttackable(other) && Actor.distanceBetween(GameScreen.target.x, GameScreen.target.y, other.x, other.y) <= 120) {
                           targets.add(new SpawnEntry(other.id, groupType));
                        }
                     }
                  } else {
                     if (skill.targetKind == 1 || skill.targetKind == 2 || skill.targetKind == 2) {
                        targets.add(new SpawnEntry(this.id, this.actorType));
                     }

                     if (GameScreen.target != null && (skill.targetKind == 2 && GameScreen.target.actorType == 0 || skill.targetKind == 3)) {
                        targets.add(new SpawnEntry(GameScreen.target.id, GameScreen.target.actorType));
                     }
                  }

                  // On map kind 3 each target gets a fixed result of a tenth of its max HP. For
                  // example, maxHp 200 and hp 150 give 20 and 130.
                  if (Config.mapKind == 3) {
                     for(i = 0; i < targets.size(); ++i) {
                        SpawnEntry entry;
                        Actor victim;
                        if ((victim = Actor.find((int)(entry = (SpawnEntry)targets.get(i)).id, entry.type)) != null) {
                           entry.setValues(victim.maxHp / 10, victim.hp - victim.maxHp / 10, 0);
                        }
                     }
                  }

                  // The instance copies the skill's figures; support skills also carry effect 46.
                  ItemInstance instance;
                  if (skill == null) {
                     instance = null;
                  } else {
                     instance = new ItemInstance(skill.iconId, skill.id);
                     if (skill.kind == 2) {
                        instance.addEffect((byte)1, (short)46, (short)0);
                     }

                     instance.range = skill.range;
                     instance.damage = skill.damage;
                     instance.cooldownId = skill.cooldownId;
                     instance.manaCost = skill.manaCost;
                     instance.castTime = skill.castTime;
                     instance.duration = skill.duration;
                  }

                  if (instance != null && targets.size() != 0) {
                     // Kind 1 and kind 4 casts remember the target, which the leash check in
                     // update compares with GameScreen.target.
                     if (skill.kind == 1 || skill.kind == 4) {
                        currentActorTarget = GameScreen.target;
                     }

                     task = new MoveTask(this, targets, instance);
                     task.start();
                     // Under effect 8 the task is started and marked finished at once, so update
                     // drops it on the next frame without restarting it.
                     if (this.hasEffect((short)8)) {
                        task.finished = true;
                     }

                     return true;
                  } else {
                     return false;
                  }
               }
            }
         }
      }
   }

   /**
    * levelPenalty is in thousandths: cost 50 with penalty 200 gives 50 + 10000 / 1000 = 60, and
    * integer division truncates the surcharge.
    */
   private static int costWithPenalty(int cost) {
      return cost + cost * levelPenalty / 1000;
   }

   public final void castSlot(int slot) {
      this.castSlotSkill(skillBars[attackMode][slot]);
   }

   /**
    * An empty skill slot is ignored.
    */
   private void castSlotSkill(GridSlot gridSlot) {
      if (gridSlot.skill == null) {
         return;
      }

      this.castSkill(Skill2.get(gridSlot.skill.skillId));
   }

   /**
    * Soft keys change only on the main screen in mode 0, or in event mode 1. Each key is assigned
    * only when it differs, so BaseScreen.blink runs once, when the revive key first takes the
    * centre.
    */
   private void updateSoftKeys() {
      if (GameScreen.mode == 0) {
         if (GameState3.currentScreen == GameState3.mainScreen) {
            if (Config.mapKind == 3) {
               if (((BaseScreen)GameState3.mainScreen).leftKey != GameState3.mainScreen.tutorialLeftKey || GameState3.mainScreen.rightKey != GameState3.mainScreen.tutorialRightKey) {
                  ((BaseScreen)GameState3.mainScreen).leftKey = GameState3.mainScreen.tutorialLeftKey;
                  GameState3.mainScreen.rightKey = GameState3.mainScreen.tutorialRightKey;
                  ((BaseScreen)GameState3.mainScreen).centerKey = null;
               }
            } else if (state == 4) {
               // No revive key is offered on map kinds 1, 2, 10 and 11.
               boolean canRevive = Config.mapKind != 1 && Config.mapKind != 2 && Config.mapKind != 10 && Config.mapKind != 11;
               if (canRevive) {
                  if (!GameState3.touchMode) {
                     if (((BaseScreen)GameState3.mainScreen).leftKey != GameState3.mainScreen.reviveKey) {
                        ((BaseScreen)GameState3.mainScreen).leftKey = GameState3.mainScreen.reviveKey;
                     }
                  } else if (((BaseScreen)GameState3.mainScreen).centerKey != GameState3.mainScreen.reviveKey) {
                     ((BaseScreen)GameState3.mainScreen).centerKey = GameState3.mainScreen.reviveKey;
                     GameState3.mainScreen.reviveKey = BaseScreen.blink(GameState3.mainScreen.reviveKey, 0);
                  }
               }
            } else if (!GameState3.touchMode) {
               if (((BaseScreen)GameState3.mainScreen).leftKey != GameState3.mainScreen.menuKey) {
                  ((BaseScreen)GameState3.mainScreen).leftKey = GameState3.mainScreen.menuKey;
               }

               if (GameState3.mainScreen.rightKey != GameState3.mainScreen.chatKey) {
                  GameState3.mainScreen.rightKey = GameState3.mainScreen.chatKey;
               }
            } else if (((BaseScreen)GameState3.mainScreen).centerKey == GameState3.mainScreen.reviveKey || ((BaseScreen)GameState3.mainScreen).centerKey == GameState3.mainScreen.talkKey) {
               ((BaseScreen)GameState3.mainScreen).centerKey = null;
            }
         }
      } else if (GameScreen.mode == 1) {
         if (((BaseScreen)GameState3.mainScreen).leftKey != GameState3.mainScreen.eventLeftKey) {
            ((BaseScreen)GameState3.mainScreen).leftKey = GameState3.mainScreen.eventLeftKey;
         }

         if (GameState3.mainScreen.rightKey != GameState3.mainScreen.eventRightKey) {
            GameState3.mainScreen.rightKey = GameState3.mainScreen.eventRightKey;
         }

         if (((BaseScreen)GameState3.mainScreen).centerKey != null) {
            ((BaseScreen)GameState3.mainScreen).centerKey = null;
         }
      }

   }

   /**
    * Decision order: null, invulnerable or dead targets and anything in town are refused. Monsters
    * are refused only when protected and in the same pkMode as the player. NPCs are refused. For
    * other actors, faction rules come first, then negative karma refuses, then pkMode rules
    * decide.
    */
   public final boolean isAttackable(Actor other) {
      if (other != null && !other.isInvulnerable() && other.state != 4) {
         if (GameState3.map.isTown()) {
            return false;
         } else if (other.actorType == 1) {
            return other.hasPkProtection() && this.pkMode == other.pkMode ? false : true;
         } else if (other.actorType == 2) {
            return false;
         } else {
            // With a faction, own-faction actors whose master is this player are refused. Factions
            // 0 and 1 may attack faction 2, and faction 2 may attack any actor with a faction.
            if (this.faction != -1) {
               if (other.faction == this.faction && other.masterId == this.id) {
                  return false;
               }

               if ((this.faction == 0 || this.faction == 1) && other.faction == 2) {
                  return true;
               }

               if (this.faction == 2 && other.faction != -1) {
                  return true;
               }
            }

            // For example, pkMode 2 against pkMode 3 is allowed. pkMode 1 against pkMode 2 falls
            // through to the party check and is allowed only for listed party members.
            if (other.karma < 0) {
               return false;
            } else if (this.pkMode == 0) {
               return true;
            } else if (other.pkMode == 0) {
               return true;
            } else if (other.pkMode == 1) {
               return true;
            } else if (this.pkMode == 2 && other.pkMode >= 0) {
               return true;
            } else {
               if (this.pkMode == 3) {
                  Actor member = other;
                  // Same clan means both clans are present and their ids match; otherwise the
                  // clans count as different.
                  boolean sameClan = this.clan == null ? false : (member.clan == null ? false : (this.clan.id != member.clan.id ? false : true));
                  if (!sameClan && other.pkMode >= 0) {
                     return true;
                  }
               }

               // Modes 4 and above allow a different non-negative mode, unless the other actor's
               // pkState is 2 or 3.
               if (this.pkMode >= 4 && other.pkMode >= 0 && other.pkMode != this.pkMode && other.pkState != 2 && other.pkState != 3) {
                  return true;
               } else {
                  if (this.pkMode == 1) {
                     for(int i = 0; i < partyMemberIds.length; ++i) {
                        if (other.id == partyMemberIds[i]) {
                           return true;
                        }
                     }
                  }

                  return false;
               }
            }
         }
      } else {
         return false;
      }
   }

   public final void applySkillResult(ItemInstance instance, ObjectList targets) {
      // Sets syncDelay to 70 frames; updateFrame counts it down, and when it reaches 0 update
      // sends a position report.
      this.syncDelay = 70;
      if (GameScreen.controlMode == 2) {
         CraftPanel.show(false);
      }

      SpawnEntry entry;
      // The kill scan stops at the first entry that is not a monster, so only a leading run of
      // monster entries is checked for kill credit.
      for(int i = 0; i < targets.size() && (entry = (SpawnEntry)targets.get(i)).type == 1; ++i) {
         if (entry.hp <= 0) {
            try {
               Catalog monster;
               short monsterId;
               if ((monster = (Catalog)Actor.find((int)(monsterId = entry.id), (byte)1)) != null) {
                  // Among quests with status 1, the last one with an unfinished kill goal for this
                  // monster's template is credited. A matching quest of kind 1 ends the search at
                  // once and takes the credit. Exceptions here are swallowed, so a bad entry only
                  // loses the credit.
                  Quest found = null;
                  boolean exclusive = false;

                  // count the kill towards the first open hunting task
                  for(int q = 0; q < questList.size() && !exclusive; ++q) {
                     Quest quest;
                     if ((quest = (Quest)questList.get(q)).status == 1) {
                        for(int t = 0; t < quest.tasks.size(); ++t) {
                           ItemAttribute goal;
                           if ((goal = (ItemAttribute)quest.tasks.get(t)).kind == 1 && goal.targetId == monster.templateId && goal.count < goal.required) {
                              found = quest;
                              if (quest.kind == 1) {
                                 exclusive = true;
                              }
                              break;
                           }
                        }
                     }
                  }

                  // Only the first matching unfinished goal of the chosen quest rises by one.
                  if (found != null) {
                     for(int t = 0; t < found.tasks.size(); ++t) {
                        ItemAttribute goal;
                        if ((goal = (ItemAttribute)found.tasks.get(t)).kind == 1 && goal.targetId == monster.templateId && goal.count < goal.required) {
                           ++goal.count;
                           break;
                        }
                     }
                  }
               }
            } catch (Exception ignored) {
            }
         }
      }

      // The first idle task cast by this player with a matching effectType and index -1 receives
      // the targets and is activated. Whether one was claimed is passed on to Combat.apply.
      boolean unclaimed = true;
      int i = 0;

      while(i < GameScreen.tasks.size()) {
         Actor4 pending;
         if ((pending = (Actor4)GameScreen.tasks.get(i)).state != 0 || pending.active || pending.finished || pending.effectType != instance.effectType || pending.index != -1 || pending.caster == null || pending.caster != GameScreen.player) {
            ++i;
            continue;
         }

         pending.setTargets(targets);
         pending.waiting = false;
         pending.active = true;
         unclaimed = false;
         break;
      }

      Combat.apply(targets, this, unclaimed);
   }

   /**
    * A skill instance takes precedence over an item; with both null the slot is left unchanged.
    * The bar refresh is skipped on map kind 4.
    */
   public static void setSkillSlot(int slot, ItemInstance instance, Item item) {
      if (instance != null) {
         skillBars[attackMode][slot].setSkill(instance, instance.iconIndex);
      } else if (item != null) {
         skillBars[attackMode][slot].setItem(item);
      }

      if (Config.mapKind != 4) {
         ArrayUtil.refresh();
      }

   }

   /**
    * Touch mode only. The quick slots are cleared and refilled in skillList order with up to six
    * learned (level 0 or higher) support skills; unused entries stay null.
    */
   public static void buildQuickSlots() {
      if (GameState3.touchMode) {
         if (skillList != null) {
            if (quickSlots == null) {
               quickSlots = new GridSlot[6];
            }

            int i;
            for(i = 0; i < quickSlots.length; ++i) {
               quickSlots[i] = null;
            }

            int filled = 0;

            for(i = 0; i < skillList.size(); ++i) {
               Skill2 skill;
               if ((skill = (Skill2)skillList.get(i)).level >= 0 && skill.kind == 2) {
                  ItemInstance instance = new ItemInstance(skill.iconId, skill.id);
                  quickSlots[filled] = new GridSlot();
                  instance.cooldownId = skill.cooldownId;
                  quickSlots[filled].setSkill(instance, skill.iconIndex);
                  ++filled;
               }

               if (filled == 6) {
                  break;
               }
            }

         }
      }
   }

   public static void startCooldown(int cooldownId, int duration, boolean exact, byte kind) {
      CounterEntry cooldown = CounterEntry.get(cooldownId);
      // Unless exact, the player's effect 8 adds half the duration, and dropBonus then removes
      // thousandths of it. For example, 4000 becomes 6000, then 5400 with bonus 100.
      if (!exact) {
         if (GameScreen.player.hasEffect((short)8)) {
            duration += duration / 2;
         }

         duration -= duration * dropBonus / 1000;
      }

      // Every cooldown, exact ones included, lasts at least 1000 ms.
      if (duration < 1000) {
         duration = 1000;
      }

      cooldown.lastTime = GameState3.now;
      cooldown.remaining = duration;
      cooldown.total = duration;
      cooldown.kind = kind;
   }

   /**
    * MP is charged with the same level surcharge used by the affordability checks.
    */
   public final void consumeMp(int cost) {
      this.mp -= costWithPenalty(cost);
   }

   /**
    * Enabling records the current position as the leash anchor, but only when switching into the
    * default mode. Disabling only changes positive modes to 0.
    */
   public static void setAutoMode(boolean enabled) {
      if (enabled) {
         if (moveMode != defaultMoveMode) {
            moveMode = defaultMoveMode;
            targetX = GameScreen.player.x;
            targetY = GameScreen.player.y;
         }
      } else if (moveMode >= 1) {
         moveMode = 0;
      }

   }

   private boolean hasEffect(short effectType) {
      for(int i = 0; i < effects.size(); ++i) {
         Actor4 effect;
         if ((effect = (DelayedAction)effects.get(i)).effectType == effectType) {
            return true;
         }
      }

      return false;
   }

   /**
    * Effect types 1 and 8, or any condition of kind 1, immobilize; castSkill blocks on 1 and 5
    * instead.
    */
   private boolean isImmobilized() {
      for(int i = 0; i < effects.size(); ++i) {
         Actor4 effect;
         if ((effect = (DelayedAction)effects.get(i)).effectType == 1 || effect.effectType == 8) {
            return true;
         }
      }

      for(int i = 0; i < conditions.size(); ++i) {
         Compressor condition;
         if ((condition = (Compressor)conditions.get(i)) != null && condition.kind == 1) {
            return true;
         }
      }

      return false;
   }

   /**
    * Portal state 1 aims 24 pixels further down at the door, and state 3 aims 48 pixels further
    * up; each tries the left spot and then the right spot. Paths longer than 20 steps count as
    * failures, and the player is then placed on the left spot directly. destX and destY are reset
    * so the walk starts from here.
    */
   public final void walkToDoor() {
      destX = x;
      destY = y;
      int goalX;
      int goalY;
      if (portalState == 1) {
         goalX = doorX - 24;
         goalY = doorY + 24;
         super.path = GameState3.map.findPath(goalX / Config.tileSize, goalY / Config.tileSize, x / Config.tileSize, y / Config.tileSize, 20, this);
         if (super.path == null || super.path.length > 20) {
            goalX = doorX + 24;
            goalY = doorY + 24;
            super.path = GameState3.map.findPath(goalX / Config.tileSize, goalY / Config.tileSize, x / Config.tileSize, y / Config.tileSize, 20, this);
         }

         if (super.path == null || super.path.length > 20) {
            super.path = null;
            this.x = doorX - 24;
            y = doorY + 24;
         }
      } else if (portalState == 3) {
         goalX = doorX - 24;
         goalY = doorY - 48;
         super.path = GameState3.map.findPath(goalX / Config.tileSize, goalY / Config.tileSize, x / Config.tileSize, y / Config.tileSize, 20, this);
         if (super.path == null || super.path.length > 20) {
            goalX = doorX + 24;
            goalY = doorY - 48;
            super.path = GameState3.map.findPath(goalX / Config.tileSize, goalY / Config.tileSize, x / Config.tileSize, y / Config.tileSize, 20, this);
         }

         if (super.path == null || super.path.length > 20) {
            super.path = null;
            this.x = doorX - 24;
            y = doorY - 48;
         }
      }

   }

   /**
    * Walks to the door tile within 20 steps, starting from the second path entry; if no such path
    * exists, the player is placed on the door.
    */
   public final void walkToDoorPoint() {
      destX = x;
      destY = y;
      int goalX = doorX;
      int goalY = doorY;
      super.path = GameState3.map.findPath(goalX / Config.tileSize, goalY / Config.tileSize, x / Config.tileSize, y / Config.tileSize, 20, this);
      GameScreen.player.pathIndex = 1;
      if (super.path == null || super.path.length > 20) {
         super.path = null;
         this.x = doorX;
         y = doorY;
      }

   }

   public final void toggleChatBox() {
      if (Options.chatInput) {
         GameState3.chatBox.openInput(GameState3.chatBox.posX, GameState3.chatBox.posY);
      } else {
         GameState3.chatBox.open(GameState3.chatBox.posX, GameState3.chatBox.posY);
      }

      chatTicks = 0;
   }

   /**
    * Path limit is 30 steps and no length check is applied; a null path leaves the player where it
    * is.
    */
   public final void walkTo(int goalX, int goalY) {
      destX = x;
      destY = y;
      super.path = GameState3.map.findPath(goalX / Config.tileSize, goalY / Config.tileSize, x / Config.tileSize, y / Config.tileSize, 30, this);
      GameScreen.player.pathIndex = 1;
   }

   /**
    * Sends every category 7 item, using source 1 for the inventory; the parameter is not read.
    * sendChestMaterials does the same with source 2.
    */
   public static void sendInventoryMaterials(byte unused) {
      for(int i = 0; i < inventory.size(); ++i) {
         Item item;
         if ((item = (Item)inventory.get(i)).category == 7) {
            Network.getInstance().sendItem((byte)1, item.itemId, item.category, item.amount);
         }
      }

   }

   public static void sendChestMaterials(byte unused) {
      for(int i = 0; i < chest.size(); ++i) {
         Item item;
         if ((item = (Item)chest.get(i)).category == 7) {
            Network.getInstance().sendItem((byte)2, item.itemId, item.category, item.amount);
         }
      }

   }

   /**
    * Sends category 4 items with ids from 44 to 79 inclusive, using source 1 for the inventory and
    * 2 for the chest.
    */
   public static void sendInventoryGems() {
      for(int i = 0; i < inventory.size(); ++i) {
         Item item;
         if ((item = (Item)inventory.get(i)).category == 4 && item.itemId >= 44 && item.itemId <= 79) {
            Network.getInstance().sendItem((byte)1, item.itemId, item.category, item.amount);
         }
      }

   }

   public static void sendChestGems() {
      for(int i = 0; i < chest.size(); ++i) {
         Item item;
         if ((item = (Item)chest.get(i)).category == 4 && item.itemId >= 44 && item.itemId <= 79) {
            Network.getInstance().sendItem((byte)2, item.itemId, item.category, item.amount);
         }
      }

   }

   /**
    * Clears the direction press stamps, so no key counts as held after a menu or screen change.
    */
   public final void resetInput() {
      aiPriority = new int[] { -1, -1, -1, -1 };
      super.resetInput();
   }

   /**
    * Besides counting down syncDelay, it wraps frame to 0 past the end of the sequence and holds
    * it at 0 while paused.
    */
   public final void updateFrame() {
      if (syncDelay > 0) {
         --syncDelay;
      }

      if (frame > frameSequence.length - 1) {
         frame = 0;
      }

      if (paused) {
         frame = 0;
      }

      currentFrame = frameSequence[frame];
   }

   /**
    * Outside a party expPenalty is zeroed. dropBonus is then the sum in thousandths that shortens
    * cooldowns in startCooldown; for example 50 + 30 gives 8% shorter.
    */
   public static void updateCooldownBonus() {
      if (partyList.size() == 0) {
         expPenalty = 0;
      }

      dropBonus = (short)(expPenalty + expBonus);
   }

   /**
    * Drops countdown by one for each full second. countdownTime advances by exactly 1000, so
    * lateness is not lost: a call 2500 ms late takes one step now and another on the next call.
    */
   public final void updateCountdown() {
      if (countdown > 0) {
         int elapsed;
         if ((elapsed = (int)(GameState3.now - super.countdownTime)) > 1000) {
            --countdown;
            super.countdownTime += 1000L;
         }
      }

   }

   /**
    * Cancels any task and then applies the effect to the player alone, as a one-target skill
    * instance with icon -1 carrying the current HP.
    */
   public final void applySelfEffect(byte effect, short value, short extra) {
      if (task != null) {
         task.cancel();
      }

      ObjectList targets = new ObjectList();
      SpawnEntry self;
      (self = new SpawnEntry(this.id, super.actorType)).setValues(0, this.hp, 0);
      targets.add(self);
      ItemInstance instance;
      (instance = new ItemInstance((short)-1, value)).addEffect(effect, value, extra);
      this.useSkill(instance, targets);
   }

   /**
    * A buff with the same buffId replaces the old one. Its icons are marked removed, and i is
    * stepped back so the entry that moved into the removed slot is still checked. The new buff's
    * icon gets an exact cooldown of the buff's duration, at least 1000 ms.
    */
   public final void addBuff(DropItem buff) {
      DropItem existing;
      for(int i = 0; i < buffs.size(); ++i) {
         if ((existing = (DropItem)buffs.get(i)).buffId == buff.buffId) {
            buffs.removeAt(i);
            short buffId = buff.buffId;

            for(int j = 0; j < ClientState.effectIcons.size(); ++j) {
               Item icon;
               if ((icon = (Item)ClientState.effectIcons.get(j)).category == 9 && icon.itemId == buffId) {
                  icon.removed = true;
               }
            }

            --i;
         }
      }

      buff.applyTo(this);
      buffs.add(buff);
      Item icon;
      ClientState.addEffectIcon(icon = new Projectile(buff.iconId, buff.buffId, 1000));
      startCooldown(icon.cooldownId, buff.duration, true, (byte)0);
   }

   /**
    * Sets the static state to zero, false or null, not to the cinitclone defaults. Until
    * cinitclone runs again, the lists and arrays are null.
    */
   public static void clears() {
      ready = false;
      paused = false;
      moveMode = 0;
      attackMode = 0;
      lastAttack = 0;
      defaultMoveMode = 0;
      stunTimer = 0;
      targetIndex = 0;
      attackRange2 = 0;
      scanCount = 0;
      maxTargets = 0;
      lootCount = 0;
      inventory = null;
      chest = null;
      clanInventory = null;
      maxLevelAttributes = null;
      partyMemberIds = null;
      pendingPartyIds = null;
      equipSlots = null;
      equipLevels = null;
      skillBars = null;
      quickSlots = null;
      statusEffects = null;
      questSlots = null;
      pendingQuestIds = null;
      skillList = null;
      questList = null;
      ghostInput = null;
      uniformList = null;
      selectedTab = 0;
      maxTabs = 0;
      hiddenFlag = 0;
      chatLog = null;
      chatText = null;
      chatFlag = false;
      partyLeaderId = 0;
      partyState = 0;
      currentTarget = null;
      activeSkills = null;
      selectedUnit = 0;
      maxUnits = 0;
      unitRange = 0;
      lastUnitIndex = 0;
      lastActionIndex = 0;
      hpRegen = 0;
      mpRegen = 0;
      spRegen = 0;
      buffTimer = 0;
      debuffTimer = 0;
      itemCooldown = 0;
      partyList = null;
      friendList = null;
      eventList = null;
      initialized = false;
      refreshTicks = 0;
      moveTable = null;
      nameTable = null;
      canMove = false;
      canAttack = false;
      targetX = 0;
      targetY = 0;
      pathBlocked = false;
      pathRange = 0;
      expBonus = 0;
      expPenalty = 0;
      dropBonus = 0;
      respawnTimer = 0;
      levelPenalty = 0;
      pet = null;
      forceTurn = false;
      guardState = 0;
      gotoFlag = false;
      chaseLevel = 0;
      lastDistance = 0;
      experience = 0L;
      drainCounter = 0L;
      combatPhase = 0;
      phaseTicks = 0;
   }

   public static boolean ready;
   public static boolean paused;
   /**
    * 0 means auto mode off; setAutoMode switches it to defaultMoveMode, and 2 selects fixed-slot
    * fighting.
    */
   public static byte moveMode;
   /**
    * Index of the skill bar in use; slot lookups read skillBars[attackMode].
    */
   public static byte attackMode;
   /**
    * Value 1 enables automatic buff casting in update.
    */
   public static byte lastAttack;
   public static byte defaultMoveMode;
   /**
    * Nonzero lets update request revives on a timer while dead.
    */
   public static byte stunTimer;
   public static byte targetIndex;
   public static int attackRange2;
   public static int scanCount;
   public static int maxTargets;
   public static int lootCount;
   public static ObjectList inventory;
   public static ObjectList chest;
   public static ObjectList clanInventory;
   public static ObjectList maxLevelAttributes;
   public static short[] partyMemberIds;
   public static short[] pendingPartyIds;
   public static byte[] equipSlots;
   public static byte[] equipLevels;
   /**
    * Indexed [bar][slot]; the constructor builds two bars of six slots each.
    */
   public static GridSlot[][] skillBars;
   public static GridSlot[] quickSlots;
   /**
    * String keys map to CounterEntry cooldowns, which update counts down by elapsed milliseconds.
    */
   public static HashTable statusEffects;
   public static SkillInfo[] questSlots;
   public static short[] pendingQuestIds;
   public static ObjectList skillList;
   public static ObjectList questList;
   /**
    * Holds at most four slot presses made while paused.
    */
   public static ObjectList ghostInput;
   public static ObjectList uniformList;
   public static byte selectedTab;
   public static byte maxTabs;
   public static byte hiddenFlag;
   public static String chatLog;
   public static String chatText;
   public static boolean chatFlag;
   public static short partyLeaderId;
   public static short partyState;
   public static Quest currentTarget;
   public static ItemDefinition[] activeSkills;
   public static int selectedUnit;
   public static int maxUnits;
   public static int unitRange;
   public static int lastUnitIndex;
   public static int lastActionIndex;
   public static short hpRegen;
   public static short mpRegen;
   public static short spRegen;
   public static short buffTimer;
   public static short debuffTimer;
   public static short itemCooldown;
   public static ObjectList partyList;
   public static ObjectList friendList;
   public static ObjectList eventList;
   private static boolean initialized;
   private static int refreshTicks;
   public static int[][] moveTable;
   public static String[] nameTable;
   public static boolean canMove;
   public static boolean canAttack;
   /**
    * Leash anchor for automatic fighting and auto-travel goal, in pixels; zero on either axis
    * means none in combatPhase 0.
    */
   public static int targetX;
   public static int targetY;
   /**
    * True while automatic fighting is walking back to the anchor.
    */
   private static boolean pathBlocked;
   private static int pathRange;
   public static short expBonus;
   public static short expPenalty;
   /**
    * Cooldown reduction in thousandths, recomputed by updateCooldownBonus.
    */
   private static short dropBonus;
   private static short respawnTimer;
   /**
    * MP surcharge in thousandths, applied by costWithPenalty.
    */
   public static short levelPenalty;
   public static Pet pet;
   public static boolean forceTurn;
   public static int guardState;
   /**
    * Set once the inventory holds maxUnits items; it stops type 3 pickups and makes the periodic
    * check show the full message.
    */
   public static boolean gotoFlag;
   /**
    * Next slot for rotating automatic casts, or the fixed slot source in moveMode 2.
    */
   public static int chaseLevel;
   private static int lastDistance;
   /**
    * Experience value shown on screen, which drains toward the real value in steps.
    */
   public static long experience;
   /**
    * Size of the current drain step, or 0 when no drain is running.
    */
   private static long drainCounter;
   /**
    * Auto-travel phase stepped by update; see the phase machine there.
    */
   public static byte combatPhase;
   private static int phaseTicks;
}
