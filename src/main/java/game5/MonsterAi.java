/*
 * Walks an actor into range of a skill target and then uses the skill. The constructor reads the
 * target from the first waypoint; update() (with path-finding for GameScreen.gameState) or
 * startMove() is then called repeatedly to reach a free spot beside the target, and each ends in
 * finishMove(). finishMove() separates actors that stand too close, charges mana and cooldown and
 * sends the use over Network for GameScreen.gameState, calls useSkill and sets done. tryc, blocked
 * and done carry state across calls; castType other than 0 skips the search around the target.
 */
package game5;

public final class MonsterAi {
    private Actor actor;
    public Actor target;
    public ObjectList waypoints;
    public game5.GameWorld params;
    /**
     * Every exit of finishMove() sets this; it is also set when the AI gives up without using the
     * skill.
     */
    public boolean done = false;
    private boolean blocked = false;
    /**
     * Approach attempts: update() finishes anyway once it reaches 2, and startMove() treats 1 as
     * already sent.
     */
    private int tryc = 0;

    /**
     * The first waypoint, when present, names the target by kind and id. A null or empty list
     * leaves the target null and is handled by the checks below.
     */
    public MonsterAi(Actor actor, ObjectList waypoints, GameWorld params) {
        this.actor = actor;
        this.waypoints = waypoints;
        this.params = params;
        if ((this.waypoints != null) && (this.waypoints.size() > 0)) {
            ItemData first = (ItemData) this.waypoints.get(0);
            this.target = Actor.findActor((int) first.kind, first.id);
        }
        // Only castType 0 is checked for a missing or dead actor or target; other types keep done
        // false and go to finishMove() on update().
        if (params.castType != 0) {
            return;
        }
        if ((this.actor == null) || (this.actor.isDead()) || (((this.waypoints == null)
                || (this.waypoints.size() == 0)) && (params.castType != 3))
                || (this.target == null) || (this.target.isDead())) {
            this.done = true;
        } else {
            // Other actors are marked used here; GameScreen.gameState instead pays mana and
            // cooldown in finishMove().
            if (actor != GameScreen.gameState) {
                this.params.markUsed();
                this.actor.actionState = -1;
            }
        }
    }

    /**
     * One castType 0 approach step: finish when close enough, or after two tries; otherwise search
     * for a free tile beside the target and send the actor there.
     */
    public final void update() {
        if (this.params.castType != 0) {
            finishMove();
            return;
        }
        if ((this.target != null) && (!this.blocked)) {
            int distance = Actor.distanceBetween(this.actor.x, this.actor.y, this.target.x,
                    this.target.y);
            int angle = GameMath.atan2(this.actor.x - this.target.x,
                    this.actor.y - this.target.y);
            // Precedence reads this as (in range and open angle and no path) or tryc >= 2, so the
            // third call finishes even out of range.
            if ((GameMath.abs(distance) < this.params.range)
                    && (isAngleOpen(angle)) && (((Actor) this.actor).path == null)
                    || (this.tryc >= 2)) {
                finishMove();
                return;
            }
            this.tryc += 1;
            int attempt = 0;
            int angleOffset = 0;
            // Radius starts at 64 but is capped at range - 8; with range 50 it starts at 42.
            int radius = 64;
            if (64 > this.params.range - 8) {
                radius = this.params.range - 8;
            }
            // Begin on the actor's side: an actor left of the target uses 180, whose cosine is
            // negative, so probes fall left of the target.
            int baseAngle = 360;
            if (this.actor.x < this.target.x) {
                baseAngle = 180;
            }
            int destY;
            int destX;
            int tile;
            // Probe points around the target until a walkable one is found
            do {
                destX = this.target.x
                        + GameMath.cos(GameMath.normalizeAngle(baseAngle + angleOffset)) * radius / 1000;
                destY = this.target.y
                        + GameMath.sin(GameMath.normalizeAngle(baseAngle + angleOffset)) * radius / 1000;
                tile = GameState3.tileMap.getTile(destX, destY);
                // Probes use offsets 0, +7, -14, +21, -28, +35 degrees; attempt 6 flips to the
                // other side with radius 40 and repeats the pattern.
                if (attempt % 2 == 0) {
                    angleOffset = (attempt % 6 + 1) * 7;
                } else {
                    angleOffset = -(attempt % 6 + 1) * 7;
                }
                attempt++;
                if (attempt == 6) {
                    radius = 40;
                    if (40 > this.params.range - 8) {
                        radius = this.params.range - 8;
                    }
                    if (baseAngle == 180) {
                        baseAngle = 360;
                    } else {
                        baseAngle = 180;
                    }
                    angleOffset = 0;
                }
                // After twelve rejected probes the search stops: the next point, at angle 0 and
                // the current radius, is used and the path cleared.
                if (attempt > 12) {
                    destX = this.target.x
                            + GameMath.cos(GameMath.normalizeAngle(0)) * radius / 1000;
                    destY = this.target.y
                            + GameMath.sin(GameMath.normalizeAngle(0)) * radius / 1000;
                    ((Actor) this.actor).path = null;
                    break;
                }
                // Every second probe widens by half a tile only while radius + tileSize/2 stays
                // below range - 8.
                if ((attempt % 2 == 0)
                        && (radius < this.params.range - 8 - Config.tileSize / 2)) {
                    radius += Config.tileSize / 2;
                }
            } while ((tile == -1) || (tile == 1));
            // Only GameScreen.gameState is path-found and walked here; other actors just get destX
            // and destY.
            if (this.actor == GameScreen.gameState) {
                this.target.markTimer = 10;
                int pathY = destY;
                int pathX = destX;
                MonsterAi self = this;
                GameScreen.gameState.moveStep = 0;
                GameScreen.gameState.moveTick = 0;
                GameScreen.gameState.destX = GameScreen.gameState.x;
                GameScreen.gameState.destY = GameScreen.gameState.y;
                GameScreen.gameState.pathState = 0;
                if (((Actor) GameScreen.gameState).path != null) {
                    GameScreen.gameState.pathState = 1;
                }
                ((Actor) GameScreen.gameState).path = GameState3.tileMap.findPath(pathX
                        / Config.tileSize, pathY / Config.tileSize, GameScreen.gameState.x
                        / Config.tileSize, GameScreen.gameState.y / Config.tileSize, 16,
                        GameScreen.gameState);
                // Paths over 16 steps are dropped and blocked is set, so the next update() ends
                // the AI without casting.
                if ((((Actor) GameScreen.gameState).path != null)
                        && (((Actor) GameScreen.gameState).path.length > 16)) {
                    self.blocked = true;
                    ((Actor) GameScreen.gameState).path = null;
                } else {
                    // No path means walking straight; a spot under twice speed away (speed 6:
                    // under 12) is reached at once and the skill finishes.
                    if (((Actor) GameScreen.gameState).path == null) {
                        GameScreen.gameState.destX = pathX;
                        GameScreen.gameState.destY = pathY;
                        if (Actor.distanceBetween(GameScreen.gameState.x,
                                GameScreen.gameState.y, GameScreen.gameState.destX,
                                GameScreen.gameState.destY) < GameScreen.gameState.speed << 1) {
                            GameScreen.gameState.x = pathX;
                            GameScreen.gameState.y = pathY;
                            self.finishMove();
                        } else {
                            GameScreen.gameState.moving = true;
                        }
                    }
                    if (pathX <= GameScreen.gameState.x) {
                        GameScreen.gameState.moveDirection = 0;
                    } else {
                        GameScreen.gameState.moveDirection = 2;
                    }
                }
            } else {
                this.actor.destX = destX;
                this.actor.destY = destY;
            }
        } else {
            // No target, or a refused path: end without using the skill.
            this.done = true;
        }
    }

    /**
     * Accepts normalised angles within 45 degrees of 0/360 or of 180; the sectors strictly between
     * 45 and 135 and between 225 and 315 are rejected.
     */
    private static boolean isAngleOpen(int angle) {
        if (((GameMath.normalizeAngle(angle) <= 225) && (GameMath.normalizeAngle(angle) >= 135)) || (GameMath.normalizeAngle(angle) >= 315)
                || (GameMath.normalizeAngle(angle) <= 45)) {
            return true;
        }
        return false;
    }

    /**
     * castType 3 uses the skill with no repositioning, charge or message. Otherwise a castType 0
     * actor too close to its target is separated, GameScreen.gameState is charged and reports the
     * use unless gameMode is 3, and useSkill runs last.
     */
    public final void finishMove() {
        if (this.actor == null) {
            this.done = true;
            return;
        }
        
        if (this.params.castType == 3) {
            this.actor.useSkill(this.params, this.waypoints);
            this.done = true;
            return;
        }
        if ((this.params.castType == 0) && (Config.gameMode != 4)
        && (this.target != null)) {
            int distance = Actor.distanceBetween(this.actor.x,
                    this.actor.y, this.target.x, this.target.y);
            // Too close is within 32, or 48 for classType 5. Example at equal y: actor x 100,
            // target x 120 gives 20; when randomBelow(8) is not 0 a non-5 actor pushes the target
            // to x 132.
            if ((distance <= 32)
            || ((distance <= 48) && (((Actor) this.actor).classType == 5))) {
                // On this roll the actor hops to the far side of the target, 48 or 32 away, turns
                // around and shows effect 56.
                if (GameMath.randomBelow(8) == 0) {
                    if (((Actor) this.actor).classType == 5) {
                        if (this.actor.x < this.target.x) {
                            this.actor.x = (this.target.x + 48);
                        } else {
                            this.actor.x = (this.target.x - 48);
                        }
                    } else {
                        if (this.actor.x < this.target.x) {
                            this.actor.x = (this.target.x + 32);
                        } else {
                            this.actor.x = (this.target.x - 32);
                        }
                    }
                    this.actor.facing = (this.actor.facing == 0 ? 2 : 0);
                    GameScreen.addEffectEx((short) 56, 0, this.actor.x,
                            this.actor.y, ((Actor) this.actor).typeId, ((Actor) this.actor).id,
                            (byte) this.actor.facing, (Actor) this.actor);
                } else if (((Actor) this.actor).classType == 5) {
                    if (this.actor.x < this.target.x) {
                        this.actor.x = (this.target.x - 48);
                    } else {
                        this.actor.x = (this.target.x + 48);
                    }
                } else if (this.actor.x < this.target.x) {
                    this.target.x = (this.actor.x + 32);
                } else {
                    this.target.x = (this.actor.x - 32);
                }
            }
        }
        if ((this.actor == GameScreen.gameState) && (Config.gameMode != 3)) {
            GameScreen.gameState.consumeMana(this.params.manaCost);
            Player.startCooldown(this.params.templateId, this.params.level, this.params.cooldown, (byte) 1);
            // Non-zero castTypes send one cast message; castType 0 sends the current position
            // before the use message.
            if (this.params.castType != 0) {
                if (this.target != null) {
                    Network.getInstance().sendCastSkill(this.params.skillId, ((Actor) this.target).id,
                            this.waypoints);
                }
            } else {
                if (this.target != null) {
                    Network.getInstance().sendPosition((short) GameScreen.gameState.x, (short) GameScreen.gameState.y);
                    Network.getInstance().sendUseSkill(this.params.skillId, ((Actor) this.target).id,
                            this.waypoints);
                }
                // subType 0 increments Player.skillCounter, copies it to Images and resets
                // Images.skillTimer.
                if (this.params.subType == 0) {
                    Images.skillCounter = (++Player.skillCounter);
                    Images.skillTimer = 0;
                }
            }
        }
        this.actor.useSkill(this.params, this.waypoints);
        this.done = true;
    }

    /**
     * Approach without path-finding, called repeatedly. castType 2 walks to params.targetX/targetY
     * and finishes on the next call; other non-zero types finish at once; castType 0 either
     * finishes in range or moves once beside the target and finishes on the following call.
     */
    public final void startMove() {
        if (this.params.castType != 0) {
            if (this.params.castType == 2) {
                if (this.tryc == 0) {
                    this.tryc = 1;
                    this.actor.destX = this.params.targetX;
                    this.actor.destY = this.params.targetY;
                } else {
                    // Still 24 or more from the target point: show effect 56 there before
                    // finishing.
                    if (Actor.distanceBetween(this.actor.x, this.actor.y,
                            this.params.targetX, this.params.targetY) >= 24) {
                        GameScreen.addEffectEx((short) 56, 0, this.params.targetX, this.params.targetY, ((Actor) this.actor).typeId, ((Actor) this.actor).id, (byte) this.actor.moveDirection, (Actor) this.actor);
                    }
                    finishMove();
                }
            } else {
                finishMove();
            }
        } else if (this.target == null) {
            this.done = true;
        } else if ((this.tryc == 1) || (this.actor.pendingActions.size() >= 1)) {
            finishMove();
            this.actor.destX = this.actor.x;
            this.actor.destY = this.actor.y;
        } else {
            int distance = Actor.distanceBetween(this.actor.x,
                    this.actor.y, this.target.x, this.target.y);
            if ((GameMath.abs(distance) < this.params.range)
                    && (isAngleOpen(GameMath.atan2(this.actor.x - this.target.x,
                            this.actor.y - this.target.y)))) {
                finishMove();
            } else {
                // Random side, 0 or 180, at range - 5: range 60 with 180 puts destX at target.x -
                // 55.
                this.tryc = 1;
                int angle = 180;
                int radius = this.params.range - 5;
                if (GameMath.randomBelow(2) == 0) {
                    angle = 0;
                }
                int destX = this.target.x
                        + GameMath.cos(GameMath.normalizeAngle(angle)) * radius / 1000;
                int destY = this.target.y
                        + GameMath.sin(GameMath.normalizeAngle(angle)) * radius / 1000;
                this.actor.destX = destX;
                this.actor.destY = destY;
            }
        }
    }
}
