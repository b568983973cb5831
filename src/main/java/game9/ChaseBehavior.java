/*
 * Steers an actor toward a target named by the first entry of a skill path, then carries out the
 * command once the actor is in position. The constructor resolves the target. In mode 0 it also
 * ends the behavior at once when the actor or target is missing or dead, or the path is empty.
 * After that, step or prepareMove is called repeatedly: each either moves the actor toward a spot
 * beside the target or calls moveOrAttack. moveOrAttack hands the command and path to the actor
 * and, for the hero, reports the action over the network. The finished flag tells the caller the
 * behavior is done, while attempts and blocked carry progress from one call to the next.
 */
package game9;

public final class ChaseBehavior {
    public Actor target;
    public ObjectList path;
    public Command params;
    /**
     * Set when the behavior has nothing left to do; every branch of moveOrAttack sets it, as do
     * the constructor and step when the actor or target is missing.
     */
    public boolean finished = false;
    private Actor actor;
    /**
     * Set by step when the hero's computed route is longer than 16; from then on step skips
     * probing and finishes on its next call.
     */
    private boolean blocked = false;
    /**
     * In step, this counts probing rounds, and from 2 onward step attacks from wherever the actor
     * stands; prepareMove uses it as a flag, 0 before it orders a move and 1 after.
     */
    private int attempts = 0;

    public ChaseBehavior(Actor actor, ObjectList path, Command params) {
        this.actor = actor;
        this.path = path;
        this.params = params;
        // The path's first entry, when there is one, names the target; a null or empty path leaves
        // the target null for the check below.
        if (this.path != null && this.path.size() > 0) {
            SkillData first = (SkillData) this.path.get(0);
            this.target = Actor.lookup((int) first.skillId, first.skillLevel);
        }
        // Only mode 0 checks the actor and target here; other modes return with finished still
        // false and end later through moveOrAttack.
        if (params.mode != 0) {
            return;
        }

        // The actor and target must both exist and be alive and the path must be non-empty;
        // otherwise the behavior ends immediately.
        if (this.actor != null && !this.actor.isDead() && (this.path != null && this.path.size() != 0 || params.mode == 3) && this.target != null && !this.target.isDead()) {
            // Non-hero actors get the command applied at once and pathState reset to -1; the hero
            // is left alone here and handled in step.
            if (this.actor != GameScreen.hero) {
                this.params.apply();
                actor.pathState = -1;
            }

        } else {
            this.finished = true;
        }
    }

    /**
     * Called once per tick. Non-zero modes act immediately. In mode 0, the actor attacks when it
     * is inside range, the angle passes isAxisAligned and it has no active route, or when two
     * probing rounds have passed; otherwise it searches for a free point beside the target and
     * walks there.
     */
    public final void step() {
        if (this.params.mode != 0) {
            this.moveOrAttack();
        } else if (this.target != null && !this.blocked) {
            int distance = Actor.distanceBetween(this.actor.x, this.actor.y, this.target.x, this.target.y);
            int angle = MathUtil.atan2(this.actor.x - this.target.x, this.actor.y - this.target.y);
            if (MathUtil.abs(distance) < this.params.range && isAxisAligned(angle) && ((Actor) this.actor).route == null || this.attempts >= 2) {
                this.moveOrAttack();
            } else {
                int tries = 0;
                ++this.attempts;
                int angleOffset = 0;
                // The probe radius starts at 64 but is capped at range - 8 so the chosen point
                // stays inside attack range; for example, range 50 gives radius 42.
                int radius = 64;
                if (64 > this.params.range - 8) {
                    radius = this.params.range - 8;
                }

                // The first probes use the actor's own side of the target: angle 180 when the
                // actor is to the left, otherwise 360.
                int baseAngle = 360;
                if (this.actor.x < this.target.x) {
                    baseAngle = 180;
                }

                int destX;
                int destY;
                int tile;
                // probe points around the target until one is not on a blocked tile
                do {
                    // The division by 1000 shows cos and sin are scaled by 1000; at angle 180 and
                    // radius 64 the point lies 64 units left of the target.
                    destX = this.target.x + MathUtil.cos(MathUtil.normalizeAngle(baseAngle + angleOffset)) * radius / 1000;
                    destY = this.target.y + MathUtil.sin(MathUtil.normalizeAngle(baseAngle + angleOffset)) * radius / 1000;
                    tile = GameState.tileMap.tileAt(destX, destY);
                    // Offsets alternate sides and grow in steps of 7, so the six probes of a round
                    // use offsets 0, +7, -14, +21, -28 and +35.
                    if (tries % 2 == 0) {
                        angleOffset = (tries % 6 + 1) * 7;
                    } else {
                        angleOffset = -(tries % 6 + 1) * 7;
                    }

                    ++tries;
                    // After six probes the search switches to the other side of the target, with
                    // radius 40 (still capped at range - 8) and the offset reset to 0.
                    if (tries == 6) {
                        radius = 40;
                        if (40 > this.params.range - 8) {
                            radius = this.params.range - 8;
                        }

                        baseAngle = baseAngle == 180 ? 360 : 180;
                        angleOffset = 0;
                    }

                    // Past 12 probes the search stops even if the tile is blocked: the point is
                    // taken at angle 0 from the target at the current radius, and the actor's
                    // route is dropped.
                    if (tries > 12) {
                        destX = this.target.x + MathUtil.cos(MathUtil.normalizeAngle(0)) * radius / 1000;
                        destY = this.target.y + MathUtil.sin(MathUtil.normalizeAngle(0)) * radius / 1000;
                        ((Actor) this.actor).route = null;
                        break;
                    }

                    // Every second probe widens the radius by half a tile while it stays below
                    // range - 8 minus half a tile.
                    if (tries % 2 == 0 && radius < this.params.range - 8 - Constants.tileSize / 2) {
                        radius += Constants.tileSize / 2;
                    }
                } while (tile == -1 || tile == 1);

                // For the hero, the walk state is reset and the tile map is asked for a route
                // between the destination tile and the hero's tile, with a limit argument of 16.
                // attackCount becomes 1 only if the hero already had a route.
                if (this.actor == GameScreen.hero) {
                    this.target.action = 10;
                    GameScreen.hero.level = 0;
                    GameScreen.hero.experience = 0;
                    GameScreen.hero.targetX = GameScreen.hero.x;
                    GameScreen.hero.targetY = GameScreen.hero.y;
                    GameScreen.hero.attackCount = 0;
                    if (((Actor) GameScreen.hero).route != null) {
                        GameScreen.hero.attackCount = 1;
                    }

                    ((Actor) GameScreen.hero).route = GameState.tileMap.findPath(destX / Constants.tileSize, destY / Constants.tileSize, GameScreen.hero.x / Constants.tileSize, GameScreen.hero.y / Constants.tileSize, 16, GameScreen.hero);
                    // A route longer than 16 is discarded; blocked then makes the next step call
                    // finish the behavior.
                    if (((Actor) GameScreen.hero).route != null && ((Actor) GameScreen.hero).route.length > 16) {
                        this.blocked = true;
                        ((Actor) GameScreen.hero).route = null;
                    } else {
                        // With no route, the hero aims straight at the point. If the point is less
                        // than twice its reach away (reach << 1), the hero snaps there and acts at
                        // once; otherwise it is marked stuck.
                        if (((Actor) GameScreen.hero).route == null) {
                            GameScreen.hero.targetX = destX;
                            GameScreen.hero.targetY = destY;
                            if (Actor.distanceBetween(GameScreen.hero.x, GameScreen.hero.y, GameScreen.hero.targetX, GameScreen.hero.targetY) < GameScreen.hero.reach << 1) {
                                GameScreen.hero.x = destX;
                                GameScreen.hero.y = destY;
                                this.moveOrAttack();
                            } else {
                                GameScreen.hero.stuck = true;
                            }
                        }

                        // animState 2 when the point lies to the right of the hero, 0 otherwise.
                        if (destX > GameScreen.hero.x) {
                            GameScreen.hero.animState = 2;
                        } else {
                            GameScreen.hero.animState = 0;
                        }

                    }
                } else {
                    // Other actors only receive the point as their movement target.
                    this.actor.targetX = destX;
                    this.actor.targetY = destY;
                }
            }
        } else {
            this.finished = true;
        }
    }

    /**
     * True when the normalized angle lies within 45 degrees of 0/360 or of 180; for example, 200
     * and 30 pass, while 90 and 270 fail.
     */
    private static boolean isAxisAligned(int angle) {
        return MathUtil.normalizeAngle(angle) <= 225 && MathUtil.normalizeAngle(angle) >= 135 || MathUtil.normalizeAngle(angle) >= 315 || MathUtil.normalizeAngle(angle) <= 45;
    }

    /**
     * Ends the behavior by executing the command. Mode 3 executes straight away. Otherwise a close
     * mode 0 target first triggers repositioning, the hero reports its action, and then the
     * command runs.
     */
    public final void moveOrAttack() {
        if (this.actor == null) {
            this.finished = true;
        } else {
            if (this.params.mode == 3) {
                this.actor.execute(this.params, this.path);
                this.finished = true;
                return;
            }

            int distance;
            // Repositioning applies in mode 0, outside game mode 4, when the target is at most 32
            // away, or at most 48 for moveType 5.
            if (this.params.mode == 0 && Constants.gameMode != 4 && this.target != null && ((distance = Actor.distanceBetween(this.actor.x, this.actor.y, this.target.x, this.target.y)) <= 32 || distance <= 48 && ((Actor) this.actor).moveType == 5)) {
                // One time in eight, the actor jumps to the far side of the target (48 away for
                // moveType 5, else 32), flips facing between 0 and 2, and spawns effect 56.
                if (MathUtil.randomBelow(8) == 0) {
                    if (((Actor) this.actor).moveType == 5) {
                        if (this.actor.x < this.target.x) {
                            this.actor.x = this.target.x + 48;
                        } else {
                            this.actor.x = this.target.x - 48;
                        }
                    } else if (this.actor.x < this.target.x) {
                        this.actor.x = this.target.x + 32;
                    } else {
                        this.actor.x = this.target.x - 32;
                    }

                    this.actor.facing = this.actor.facing == 0 ? 2 : 0;
                    GameScreen.spawnEffect((short) 56, 0, this.actor.x, this.actor.y, ((Actor) this.actor).size, ((Actor) this.actor).spriteId, (byte) this.actor.facing, this.actor);
                } else if (((Actor) this.actor).moveType == 5) {
                    if (this.actor.x < this.target.x) {
                        this.actor.x = this.target.x - 48;
                    } else {
                        this.actor.x = this.target.x + 48;
                    }
                } else if (this.actor.x < this.target.x) {
                    this.target.x = this.actor.x + 32;
                } else {
                    this.target.x = this.actor.x - 32;
                }
            }

            // The hero reports its action except in game mode 3. Non-zero modes send an attack;
            // mode 0 sends the hero's position before the move. With sendFlag 0 the shared send
            // sequence advances and lastAck is cleared.
            if (this.actor == GameScreen.hero && Constants.gameMode != 3) {
                GameScreen.hero.setTarget(this.params.targetRef);
                GameState2.sendAction(this.params.actionId, this.params.param1, this.params.param2, (byte) 1);
                if (this.params.mode != 0) {
                    if (this.target != null) {
                        Network.instance().sendAttack(this.params.targetId, ((Actor) this.target).spriteId, this.path);
                    }
                } else {
                    if (this.target != null) {
                        Network.instance().sendPosition((short) GameScreen.hero.x, (short) GameScreen.hero.y);
                        Network.instance().sendMove(this.params.targetId, ((Actor) this.target).spriteId, this.path);
                    }

                    if (this.params.sendFlag == 0) {
                        Player.sendSeq = ++GameState2.sendSeq;
                        Player.lastAck = 0;
                    }
                }
            }

            // Every path that gets this far executes the command once and then finishes.
            this.actor.execute(this.params, this.path);
            this.finished = true;
        }
    }

    /**
     * Another per-tick driver. Mode 2 walks to the command's own point on the first call and acts
     * on the next, spawning effect 56 there if the actor is still 24 or more away. Other non-zero
     * modes act at once, and mode 0 ends when there is no target.
     */
    public final void prepareMove() {
        if (this.params.mode != 0) {
            if (this.params.mode == 2) {
                if (this.attempts == 0) {
                    this.attempts = 1;
                    this.actor.targetX = this.params.targetX;
                    this.actor.targetY = this.params.targetY;
                } else {
                    if (Actor.distanceBetween(this.actor.x, this.actor.y, this.params.targetX, this.params.targetY) >= 24) {
                        GameScreen.spawnEffect((short) 56, 0, this.params.targetX, this.params.targetY, ((Actor) this.actor).size, ((Actor) this.actor).spriteId, (byte) this.actor.animState, this.actor);
                    }

                    this.moveOrAttack();
                }
            } else {
                this.moveOrAttack();
            }
        } else if (this.target == null) {
            this.finished = true;
        } else if (this.attempts == 1 || this.actor.pending.size() >= 1) {
            this.moveOrAttack();
            this.actor.targetX = this.actor.x;
            this.actor.targetY = this.actor.y;
        } else {
            int distance = Actor.distanceBetween(this.actor.x, this.actor.y, this.target.x, this.target.y);
            int angle = MathUtil.atan2(this.actor.x - this.target.x, this.actor.y - this.target.y);
            if (MathUtil.abs(distance) < this.params.range && isAxisAligned(angle)) {
                this.moveOrAttack();
            } else {
                // Marks the move as ordered so the next call acts instead of moving again.
                this.attempts = 1;
                // The side is random: 0 (right) or 180 (left) of the target, at radius range - 5
                // to stay in range. For example, a target at (100, 50) with range 40 and side 0
                // gives (135, 50).
                int sideAngle = 180;
                int radius = this.params.range - 5;
                if (MathUtil.randomBelow(2) == 0) {
                    sideAngle = 0;
                }

                int destX = this.target.x + MathUtil.cos(MathUtil.normalizeAngle(sideAngle)) * radius / 1000;
                int destY = this.target.y + MathUtil.sin(MathUtil.normalizeAngle(sideAngle)) * radius / 1000;
                this.actor.targetX = destX;
                this.actor.targetY = destY;
            }
        }
    }
}
