/*
 * Drives one skill use by an actor: it moves into position relative to the actor named by the
 * first path entry, then fires the skill. The constructor resolves that other actor and may mark
 * the action done at once. step plans a standing point and, for the local player, a tile path,
 * while wander picks a simpler destination. finish keeps close actors apart, spends mana and sends
 * the skill to the server for the local player unless GameConfig.mode is 3, calls useSkill and
 * sets done. attempts limits how many planning passes run before finish is forced.
 */
package game6;

public final class MoveAi {

    /**
     * Planning passes made so far; step forces finish once it reaches 2, and wander finishes once
     * it is 1.
     */
    private int attempts;
    public Actor other;
    /**
     * Set when the local player's path to the standing point runs over 16 steps; the next step
     * then marks the action done.
     */
    private boolean blocked;
    public ObjectList path;
    private Actor target;
    /**
     * targetMode chooses the flow: 0 moves relative to the other actor, 2 walks to targetX and
     * targetY, and 3 fires in finish without any spacing or sending. range bounds the standing
     * distance.
     */
    public Owner config;

    public MoveAi(Actor target, ObjectList p, Owner c) {
        attempts = 0;
        blocked = false;
        other = null;
        path = null;
        this.target = null;
        done = false;
        this.target = target;
        path = p;
        config = c;
        // Reads path element 0 only when path holds an entry; otherwise other stays null.
        if ((path != null) && (path.size() > 0)) {
            TargetRef logicCfg= (TargetRef) path.get(0);
            other = Actor.find((int) logicCfg.kind, logicCfg.id);
        }
        // For targetMode 0 the action is done at once when the target is missing or dead, the path
        // is empty, or the other actor is missing or dead.
        if (config.targetMode != 0) {
            return;
        } else if ((target == null) || target.isDead()
                || ((path == null) || (path.size() == 0)) && (config.targetMode != 3) || ((other == null) || other.isDead())) {
            done = true;
            return;
        }
        // Only actors other than the local player get config.activate() and a cleared targetIndex
        // here.
        if (target != (Actor) GameScreen.gameData) {
            config.activate();
            target.targetIndex = -1;
        }
    }

    /**
     * Plans one move toward a standing point beside the other actor. It finishes when the target
     * is in range, at a valid heading and without a path, or after two passes. Otherwise it probes
     * points around the other actor, then either builds a tile path for the local player or sets
     * destX and destY for any other actor.
     */
    public final void step() {
        if (config.targetMode != 0) {
            finish();
            return;
        }
        if ((other == null) || blocked) {
            done = true;
            return;
        }
        int dist = Actor.distanceBetween(target.x, target.y, other.x, other.y);
        int deg = MathUtil.atan2Degrees(target.x - other.x, target.y - other.y);
        // Precedence groups this as (in range and valid heading and no movePath) or attempts >= 2.
        if (((MathUtil.abs(dist) < config.range) && isHeadingValid(deg)) && ((Actor) target).movePath == null || (attempts >= 2)) {
            finish();
            return;
        }
        attempts++;
        int attCount = 0;
        // The radius is then capped at range - 8; e.g. range 50 gives 42.
        int rad = 64; //definite attach radius
        int lockto = 360; //direction for try first

        int tryadd = 0;
        if (rad > config.range - 8) {
            rad = config.range - 8;
        }
        // Probing starts on the target's side: 180 when the target is left of the other actor, 360
        // otherwise.
        if (target.x < other.x) {
            lockto = 180;
        }
        int x;
        int y;
        int a;
        // probe points around the other actor until one is not a blocked tile
        while (true) {
            x = other.x + (MathUtil.cos(MathUtil.normalizeAngle(lockto + tryadd)) * rad) / 1000;
            y = other.y + (MathUtil.sin(MathUtil.normalizeAngle(lockto + tryadd)) * rad) / 1000;
            a = Game.map.tileAt(x, y);
            // Offsets alternate sides and grow by 7 degrees, so the angles tried are lockto, +7,
            // -14, +21, -28, +35. After six probes the radius drops to 40 (capped at range - 8)
            // and the opposite side is tried the same way. Every second probe widens the radius by
            // half a tile while it stays below range - 8 minus half a tile.
            if (attCount % 2 == 0) {
                tryadd = ((attCount % 6) + 1) * 7;
            } else {
                tryadd = -((attCount % 6) + 1) * 7;
            }
            attCount++;
            if (attCount == 6) {
                rad = 40;
                if (rad > config.range - 8) {
                    rad = config.range - 8;
                }
                if (lockto == 180) {
                    lockto = 360;
                } else {
                    lockto = 180;
                }
                tryadd = 0;
            }
            // The thirteenth round stops probing, falls back to angle 0 at the current radius and
            // clears the target's path.
            if (attCount > 12) {
                x = other.x + (MathUtil.cos(MathUtil.normalizeAngle(0)) * rad) / 1000;
                y = other.y + (MathUtil.sin(MathUtil.normalizeAngle(0)) * rad) / 1000;
                ((Actor) target).movePath = null;
                break;
            }
            if (attCount % 2 == 0) {
                if (rad < (config.range - 8) - GameConfig.tileSize / 2) {
                    rad += GameConfig.tileSize / 2;
                }
            }
            // Tile values -1 and 1 count as unusable and keep the search going.
            if (!((a == -1) || (a == 1))) {
                break;
            }
        }
        // For the local player a tile path is computed and other.markTimer is set to 10.
        if (target == (Actor) GameScreen.gameData) {
            other.markTimer = 10;
            GameScreen.gameData.pathStep = 0;
            GameScreen.gameData.pathTick = 0;
            GameScreen.gameData.destX = GameScreen.gameData.x;
            GameScreen.gameData.destY = GameScreen.gameData.y;
            GameScreen.gameData.pathRetry = 0;
            if (((Actor) GameScreen.gameData).movePath != null) {
                GameScreen.gameData.pathRetry = 1;
            }
            ((Actor) GameScreen.gameData).movePath = Game.map.findPath(x / GameConfig.tileSize, y / GameConfig.tileSize, GameScreen.gameData.x / GameConfig.tileSize, GameScreen.gameData.y / GameConfig.tileSize, 16, GameScreen.gameData);
            // A path longer than 16 steps is dropped and blocked is set, so the next step ends the
            // action.
            if (((Actor) GameScreen.gameData).movePath != null && ((Actor) GameScreen.gameData).movePath.length > 16) {
                blocked = true;
                ((Actor) GameScreen.gameData).movePath = null;
                return;
            }
            // With no path, the player walks straight to the point, or snaps there and finishes
            // when it is closer than twice its move speed.
            if (((Actor) GameScreen.gameData).movePath == null) {
                GameScreen.gameData.destX = x;
                GameScreen.gameData.destY = y;
                
                if (Actor.distanceBetween(GameScreen.gameData.x, GameScreen.gameData.y, GameScreen.gameData.destX, GameScreen.gameData.destY) < (GameScreen.gameData.moveSpeed << 1)) {
                    GameScreen.gameData.x = x;
                    GameScreen.gameData.y = y;
                    finish();
                } else {
                    GameScreen.gameData.autoMoving = true;
                }
            }
           
            // Facing is 2 when the point lies right of the player and 0 otherwise.
            if (x > GameScreen.gameData.x) {
                GameScreen.gameData.facing = 2;
            } else {
                GameScreen.gameData.facing = 0;
            }
            
        } else {
            // Other actors only receive the destination point here.
            target.destX = x;
            target.destY = y;
        }
    }

    /**
     * For a normalized angle n, returns false only when 45 < n < 135 or 225 < n < 315 (0x2d, 0x87,
     * 0xe1, 0x13b), so headings within 45 degrees of horizontal pass; e.g. 30 and 180 pass, while
     * 90 fails.
     */
    private static boolean isHeadingValid(int v) {
        if (MathUtil.normalizeAngle(v) > 0xe1 || MathUtil.normalizeAngle(v) < 0x87) {
            if (MathUtil.normalizeAngle(v) < 0x13b && MathUtil.normalizeAngle(v) > 0x2d) {
                return false;
            } else {
                return true;
            }
        } else {
            return true;
        }
    }
    /**
     * Set true whenever the action ends, either in finish or by a check that cannot proceed.
     */
    public boolean done;

    /**
     * For targetMode 3 it calls useSkill at once. Otherwise, in targetMode 0 outside
     * GameConfig.mode 4, close actors are spaced apart first. Then, for the local player outside
     * GameConfig.mode 3, mana is spent, the status is set and the skill is sent. Finally useSkill
     * runs and done is set.
     */
    public final void finish() {
        if (target == null) {
            done = true;
            return;
        }
        if (config.targetMode == 3) {
            target.useSkill(config, path);
            done = true;
            return;
        } else {
            if ((config.targetMode == 0) && (GameConfig.mode != 4) && (other != null)) {
                int v = Actor.distanceBetween(target.x, target.y, other.x, other.y);
                // Close means 32 pixels or less, or 48 for classType 5. One time in eight the
                // target jumps to the other actor's far side and turns around, showing effect 56.
                // Otherwise class 5 steps back to 48 pixels on its own side, and any other class
                // pushes the other actor to 32 pixels from the target on its current side.
                if (v <= 32 || v <= 48 && ((Actor) target).classType == 5) {
                    if (MathUtil.nextInt(8) == 0) {
                        if (((Actor) target).classType == 5) {
                            if (target.x < other.x) {
                                target.x = other.x + 48;
                            } else {
                                target.x = other.x - 48;
                            }
                        } else if (target.x < other.x) {
                            target.x = other.x + 32;
                        } else {
                            target.x = other.x - 32;
                        }
                        target.lookDirection = (target.lookDirection == 0) ? 2 : 0;
                        GameScreen.addEffect((short) 56, 0, target.x, target.y, ((Actor) target).actorType, ((Actor) target).actorId, (byte) target.lookDirection, target);
                    } else if (((Actor) target).classType == 5) {
                        if (target.x < other.x) {
                            target.x = other.x - 48;
                        } else {
                            target.x = other.x + 48;
                        }
                    } else if (target.x < other.x) {
                        other.x = target.x + 32;
                    } else {
                        other.x = target.x - 32;
                    }
                }
            }
            if (target == (Actor) GameScreen.gameData && GameConfig.mode != 3) {
                GameScreen.gameData.spendMana(config.manaCost);
                Player.setStatus(config.skillType, config.skillIndex, config.skillLevel, (byte) 1);
                // Here targetMode is neither 0 nor 3, since mode 3 returned above, so the skill
                // goes out as an area skill.
                if (config.targetMode != 0) {
                    if (other != null) {
                        Network.getInstance().sendAreaSkill(config.skillId, ((Actor) other).actorId, path);
                    }
                } else {
                    if (other != null) {
                        Network.getInstance().sendPosition((short) GameScreen.gameData.x, (short) GameScreen.gameData.y);
                        Network.getInstance().sendSkill(config.skillId, ((Actor) other).actorId, path);
                    }
                    // chainFlag 0 moves on to a new unit index and resets the wait counter.
                    if (config.chainFlag == 0) {
                        ClientState.unitIndex = ++Player.lastUnitIndex;
                        ClientState.waitTicks = 0;
                    }
                }
            }
            target.useSkill(config, path);
            done = true;
            return;
        }
    }

    /**
     * Simpler positioning than step. For targetMode 2, the first call sends the target toward
     * targetX and targetY; the second call shows effect 56 at that point if the target is still 24
     * or more pixels away, then finishes. Other nonzero modes finish at once.
     */
    public final void wander() {
        if (config.targetMode != 0) {
            if (config.targetMode == 2) {
                if (attempts == 0) {
                    attempts = 1;
                    target.destX = config.targetX;
                    target.destY = config.targetY;
                    return;
                }
                if (Actor.distanceBetween(target.x, target.y, config.targetX, config.targetY) >= 24) {
                    GameScreen.addEffect((short) 56, 0, config.targetX, config.targetY, ((Actor) target).actorType, ((Actor) target).actorId, (byte) target.facing, target);
                }
                finish();
                return;
            }
            finish();
            return;
        }
        if (other == null) {
            done = true;
            return;
        }
        // Once a destination has been set, or when the target has queued actions, the call
        // finishes and stops the target where it stands.
        if (attempts == 1 || target.actionQueue.size() >= 1) {
            finish();
            target.destX = target.x;
            target.destY = target.y;
            return;
        }
        {
             int dist = Actor.distanceBetween(target.x, target.y, other.x, other.y);
            int deg = MathUtil.atan2Degrees(target.x - other.x, target.y - other.y);
            if (!(MathUtil.abs(dist) < config.range && isHeadingValid(deg))) {
                attempts = 1;
                // When out of range or at a bad heading, a side is chosen at random (0 or 180
                // degrees) and the target heads to range - 5 from the other actor; e.g. range 60
                // places it 55 pixels away.
                int I = 180;
                int posInRoTO = config.range - 5;
                if (MathUtil.nextInt(2) == 0) {
                    I = 0;
                }
                int x = other.x + (MathUtil.cos(MathUtil.normalizeAngle(I)) * posInRoTO) / 1000;
                int y = other.y + (MathUtil.sin(MathUtil.normalizeAngle(I)) * posInRoTO) / 1000;
                target.destX = x;
                target.destY = y;
            } else {
                finish();
                return;
            }
        }
    }
}
