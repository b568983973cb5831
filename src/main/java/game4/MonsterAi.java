/*
 * Carries one actor's action against a target across repeated calls. The constructor takes the
 * target from the first TargetRef in the step list. For kind-0 actions it sets done at once when
 * the owner or target is missing or dead, and otherwise starts the behavior for owners other than
 * the main player. update and wander move the owner to a spot beside the target and then call
 * moveOrAttack. That method adjusts melee spacing, reports the main player's action to the server
 * and performs it. attempts, blocked and done carry progress between calls.
 */
package game4;

public final class MonsterAi
{
    private Actor owner;
    public boolean done = false;
    /**
     * Once true, update stops searching for a spot and sets done instead.
     */
    private boolean blocked  = false;
    /**
     * In update this counts spot searches, and after two the action fires wherever the owner
     * stands; in wander the value 1 marks that the approach step was taken.
     */
    private int attempts  = 0;

    public Actor targetActor;
    public ActionSpec behavior;
    /**
     * Only the first element is read here, as a TargetRef; the whole list goes on to performAction
     * and the network calls.
     */
    public ObjectList pathSteps;

    public MonsterAi(Actor owner, ObjectList targets, ActionSpec cfg) {
        this.owner = owner;
        pathSteps = targets ;
        behavior = cfg ;

        // Resolve target
        if (pathSteps != null && pathSteps.size() > 0) {
            TargetRef tp = (TargetRef) pathSteps.get(0);
            targetActor = Actor.findActor((int) tp.actorType, tp.actorId);
        }

        // Other kinds skip the start checks, and update and wander hand them straight to
        // moveOrAttack.
        if (behavior.kind != 0) return;

        // Abort if any key condition is missing
        boolean cannotStart = owner == null
                || owner.isDead()
                || ((pathSteps == null || pathSteps.size() == 0) && behavior.kind != 3)
                || targetActor == null
                || targetActor.isDead();

        if (cannotStart) {
            done = true;
            return;
        }

        if (owner != GameScreen.mainPlayer) {
            this.behavior.start();
            owner.pendingAction = -1;
        }
    }

    // Approaches a walkable spot within range of the target, then acts
    public final void update() {
        if (behavior.kind != 0) {
            moveOrAttack();
            return;
        }

        if (targetActor != null && !blocked) {
            // The angle is measured from the target to the owner, so isAngleClear tests whether
            // the owner stands beside the target rather than above or below it.
            int dist  = Actor.distanceBetween(owner.posX, owner.posY, targetActor.posX, targetActor.posY);
            int inAngle = MathUtil.atan2Angle(owner.posX - targetActor.posX, owner.posY - targetActor.posY);

            // Acts when the owner is in range, roughly level with the target and not on a path;
            // after two searches it acts anyway, so an unreachable spot cannot stall the action.
            if ((MathUtil.abs(dist) < behavior.range && isAngleClear(inAngle) && ((Actor) owner).path == null)
                    || attempts >= 2) {
                moveOrAttack();
                return;
            }

            attempts++;
            int i = 0, xa = 0, ya = 0, ang = 360, flag = 0;

            // The first spots stay inside the action range: for example, behavior.range 50 gives a
            // radius of 42 instead of 64.
            int range = 64;
            if (64 > this.behavior.range - 8) range = this.behavior.range - 8;

            // Determine side
            ang = owner.posX < targetActor.posX ? 180 : 360;

            // Angle 180 picks a spot left of the target when the owner is on its left, and 360
            // picks the right side, so the owner approaches from its own side.
            int walk;
            // Each pass tests one spot and prepares the next offset from ang: 0, +7, -14, +21,
            // -28, +35 degrees. At the sixth pass the radius resets to min(40, range - 8), the
            // side flips and the offsets restart, so twelve spots are tested, and cells reported
            // as -1 or 1 are rejected.
            do {
                xa = targetActor.posX + MathUtil.cos(MathUtil.normalizeAngle(flag + ang)) * range / 1000;
                ya = targetActor.posY + MathUtil.sin(MathUtil.normalizeAngle(flag + ang)) * range / 1000;
                walk = GameState.map.cellAt(xa, ya);

                if (i % 2 == 0) flag = (i % 6 + 1) * 7;
                else flag = -(i % 6 + 1) * 7;

                i++;
                if (i == 6) {
                    range = 40;
                    if (40 > this.behavior.range - 8) range = this.behavior.range - 8;
                    ang = ang == 180 ? 360 : 180;
                    flag = 0;
                }
                // After twelve rejected spots it falls back to angle 0, the target's right side,
                // and drops the owner's current path.
                if (i > 12) {
                    xa = targetActor.posX + MathUtil.cos(MathUtil.normalizeAngle(0)) * range / 1000;
                    ya = targetActor.posY + MathUtil.sin(MathUtil.normalizeAngle(0)) * range / 1000;
                    ((Actor) owner).path = null;
                    break;
                }
                // Widening only below this limit keeps the radius under behavior.range - 8 after
                // adding half a tile.
                if (i % 2 == 0 && range < this.behavior.range - 8 - Config.tileSize / 2) {
                    range += Config.tileSize / 2;
                }
            } while (walk == -1 || walk == 1);

            // The main player walks by path-finding after being reset to stand still; other actors
            // only get a move target.
            if (owner == GameScreen.mainPlayer) {
                targetActor.aggro = 10;
                GameScreen.mainPlayer.aimX = 0;
                GameScreen.mainPlayer.aimY = 0;
                GameScreen.mainPlayer.moveX = GameScreen.mainPlayer.posX;
                GameScreen.mainPlayer.moveY = GameScreen.mainPlayer.posY;
                GameScreen.mainPlayer.moveFlag = 0;

                if (((Actor) GameScreen.mainPlayer).path != null) {
                    GameScreen.mainPlayer.moveFlag = 1;
                }

                ((Actor) GameScreen.mainPlayer).path = GameState.map.findPath(
                        xa / Config.tileSize, ya / Config.tileSize,
                        GameScreen.mainPlayer.posX / Config.tileSize, GameScreen.mainPlayer.posY / Config.tileSize,
                        16, GameScreen.mainPlayer);

                // A path longer than 16 steps is discarded and blocked is set, so the next update
                // ends with done.
                if (((Actor) GameScreen.mainPlayer).path != null && ((Actor) GameScreen.mainPlayer).path.length > 16) {
                    blocked = true;
                    ((Actor) GameScreen.mainPlayer).path = null;
                } else {
                    // With no path, the player heads straight for the spot; within two radii it is
                    // placed there and acts at once, otherwise pathBlocked is raised.
                    if (((Actor) GameScreen.mainPlayer).path == null) {
                        GameScreen.mainPlayer.moveX = xa;
                        GameScreen.mainPlayer.moveY = ya;
                        if (Actor.distanceBetween(GameScreen.mainPlayer.posX, GameScreen.mainPlayer.posY,
                                GameScreen.mainPlayer.moveX, GameScreen.mainPlayer.moveY)
                                < GameScreen.mainPlayer.radius << 1) {
                            GameScreen.mainPlayer.posX = xa;
                            GameScreen.mainPlayer.posY = ya;
                            moveOrAttack();
                        } else {
                            GameScreen.mainPlayer.pathBlocked = true;
                        }
                    }
                    // moveState is 0 when the spot is at or left of the player and 2 when it is to
                    // the right.
                    if (xa <= GameScreen.mainPlayer.posX) GameScreen.mainPlayer.moveState = 0;
                    else                            GameScreen.mainPlayer.moveState = 2;
                }
            } else {
                owner.moveX = xa;
                owner.moveY = ya;
            }
            return;
        }

        done = true;
    }

    /**
     * True when the angle is within 45 degrees of horizontal on either side: 30 and 200 pass,
     * while 90 and 270 fail.
     */
    private static boolean isAngleClear(int angle) {
        boolean ok = false;
        if ((MathUtil.normalizeAngle(angle) <= 225 && MathUtil.normalizeAngle(angle) >= 135)
                || MathUtil.normalizeAngle(angle) >= 315
                || MathUtil.normalizeAngle(angle) <= 45) {
            ok = true;
        }
        return ok;
    }

    // Performs the action; for the main player it is also sent to the server
    public final void moveOrAttack() {
        if (owner == null) {
            done = true;
            return;
        }

        // Kind 3 is performed at once, skipping the spacing and network steps below.
        if (behavior.kind == 3) {
            owner.performAction(behavior, pathSteps);
            done = true;
            return;
        }

        // When within 32 px, or 48 px for moveStyle 5, and nextInt(8) returns 0, the owner hops to
        // the target's far side, flips facing and spawns entity 56 there. Otherwise moveStyle 5
        // owners step back to 48 px, and other owners push the target 32 px past them. For
        // example, with the owner at x 100 and the target at x 120, a hop lands at 152, or the
        // target moves to 132.
        if (behavior.kind == 0 && Config.gameMode != 4 && targetActor != null) {
            int d = Actor.distanceBetween(owner.posX, owner.posY, targetActor.posX, targetActor.posY);
            if (d <= 32 || (d <= 48 && ((Actor) owner).moveStyle == 5)) {
                if (MathUtil.nextInt(8) == 0) {
                    if (((Actor) owner).moveStyle == 5) {
                        owner.posX = (owner.posX < targetActor.posX) ? targetActor.posX + 48 : targetActor.posX - 48;
                    } else {
                        owner.posX = (owner.posX < targetActor.posX) ? targetActor.posX + 32 : targetActor.posX - 32;
                    }
                    owner.facing = (owner.facing == 0) ? 2 : 0;
                    GameScreen.spawnEntity((short) 56, 0,
                            owner.posX, owner.posY,
                            ((Actor) owner).power,
                            ((Actor) owner).id,
                            (byte) owner.facing, owner);
                } else {
                    if (((Actor) owner).moveStyle == 5) {
                        owner.posX = (owner.posX < targetActor.posX) ? targetActor.posX - 48 : targetActor.posX + 48;
                    } else {
                        if (owner.posX < targetActor.posX) {
                            targetActor.posX = owner.posX + 32;
                        } else {
                            targetActor.posX = owner.posX - 32;
                        }
                    }
                }
            }
        }

        // Only the main player, outside game mode 3, applies the param, records the action for
        // AutoPlayer and reports it; kind 0 sends the player's position before the action.
        if (owner == GameScreen.mainPlayer && Config.gameMode != 3) {
            GameScreen.mainPlayer.applyAction(behavior.param);
            AutoPlayer.setState(behavior.action, behavior.sourceX, behavior.sourceY, (byte)1);
            if (behavior.kind != 0) {
                if (targetActor != null) {
                    Network.getInstance().sendTargetedAction(behavior.actionId, targetActor.id, pathSteps);
                }
            } else {
                if (targetActor != null) {
                    Network.getInstance().sendPosition((short) GameScreen.mainPlayer.posX, (short) GameScreen.mainPlayer.posY);
                    Network.getInstance().sendAction(behavior.actionId, targetActor.id, pathSteps);
                }
                if (behavior.flag == 0) {
                    ChatManager.sequence = ++AutoPlayer.sequence;
                    ChatManager.pending = 0;
                }
            }
        }

        owner.performAction(behavior, pathSteps);
        done = true;
    }

    // Moves to the action point or beside the target, then acts
    public final void wander() {
        if (behavior.kind != 0) {
            // Kind 2 takes two calls. The first only sets the move target to (behavior.x,
            // behavior.y). The next spawns entity 56 at that point if the owner is still 24 px or
            // more away, then acts.
            if (behavior.kind == 2) {
                if (attempts == 0) {
                    attempts = 1;
                    owner.moveX = behavior.x;
                    owner.moveY = behavior.y;
                    return;
                }
                if (Actor.distanceBetween(owner.posX, owner.posY, behavior.x, behavior.y) >= 24) {
                    GameScreen.spawnEntity((short) 56, 0,
                            behavior.x, behavior.y,
                            ((Actor) owner).power,
                            ((Actor) owner).id,
                            (byte) owner.moveState, owner);
                }
                moveOrAttack();
            } else {
                moveOrAttack();
            }
            return;
        }

        if (targetActor == null) {
            done = true;
            return;
        }

        // On the first call with an empty path queue, it acts if already in range and level with
        // the target. Otherwise it moves to range - 5 px on a randomly chosen left or right side.
        // Any later call, or one with queued steps, acts in place and cancels the move.
        if (attempts != 1 && owner.pathQueue.size() < 1) {
            int dist = Actor.distanceBetween(owner.posX, owner.posY, targetActor.posX, targetActor.posY);
            int inAngle = MathUtil.atan2Angle(owner.posX - targetActor.posX, owner.posY - targetActor.posY);
            if (MathUtil.abs(dist) < behavior.range && isAngleClear(inAngle)) {
                moveOrAttack();
                return;
            }

            attempts = 1;
            int ang = 180;
            int range = behavior.range - 5;
            int theta = MathUtil.nextInt(2);
            if (theta == 0) ang = 0;
            int xa = targetActor.posX + MathUtil.cos(MathUtil.normalizeAngle(ang)) * range / 1000;
            int ya = targetActor.posY + MathUtil.sin(MathUtil.normalizeAngle(ang)) * range / 1000;
            owner.moveX = xa;
            owner.moveY = ya;
        } else {
            moveOrAttack();
            owner.moveX = owner.posX;
            owner.moveY = owner.posY;
        }
    }
}
