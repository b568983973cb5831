/*
 * Runs one action of an owner actor against a target built from the first AnimState in targets,
 * with the Packet context supplying the mode, range and state values. In mode 0, think or idle
 * moves the owner next to the target before attacking. Other modes attack at once, except that
 * idle in mode 2 first sends the owner to the context's target point. The paths that complete the
 * action end in attackTarget, which calls owner.perform, sends network messages when the owner is
 * the hero, and sets done.
 */
package game3;

public final class MobBehavior {

    private Actor2 owner;
    public Actor2 target;
    public ObjectList targets;
    public Packet context;
    public boolean done = false;
    private boolean pathBlocked = false;
    private int stepCount = 0;

    public MobBehavior(Actor2 owner, ObjectList targets, Packet context) {
        this.owner = owner;
        this.targets = targets;
        this.context = context;
        // targets is read only when it holds an entry; otherwise target stays null.
        if (this.targets != null && this.targets.size() > 0) {
            AnimState k = (AnimState) this.targets.get(0);
            // The target is built by Actor2.createActor from the first entry's typeId and level.
            this.target = Actor2.createActor((int) k.typeId, k.level);
        }
        // Only mode 0 is checked for a usable owner and target; other modes start regardless.
        if (context.mode != 0) {
            return;
        }
        // A missing or dead owner, an empty target list, or a missing or dead target marks the
        // behavior done before it starts.
        if (this.owner == null || this.owner.isDead() || (this.targets == null || this.targets.size() == 0) && context.mode != 3 || this.target == null || this.target.isDead()) {
            this.done = true;
            return;
        }
        // For any owner other than the hero, the packet is cleared and the owner's nextAction is
        // reset to -1.
        if (this.owner != GameWorldScreen.hero) {
            this.context.clear();
            owner.nextAction = -1;
        }
    }

    public final void think() {
        if (this.context.mode != 0) {
            this.attackTarget();
            return;
        }
        if (this.target == null || this.pathBlocked) {
            this.done = true;
            return;
        }
        int dis = Actor2.distanceBetween(this.owner.posX, this.owner.posY, this.target.posX, this.target.posY);
        // gt is the angle of the offset from the target to the owner.
        int gt = MathUtil.atan2(this.owner.posX - this.target.posX, this.owner.posY - this.target.posY);
        // Attacks when the owner is in range, within the angle bands of isFacingAway and without a
        // pending path; after two approach rounds it attacks regardless.
        if (MathUtil.abs(dis) < this.context.range && MobBehavior.isFacingAway(gt) && ((Actor2) this.owner).path == null || this.stepCount >= 2) {
            this.attackTarget();
            return;
        }
        ++this.stepCount;
        int k = 0;
        int h = 0;
        // The starting ring radius is 64, capped at range minus 8, so a range of 50 gives 42.
        int radius = 64;
        if (radius > this.context.range - 8) {
            radius = this.context.range - 8;
        }
        // If the owner is left of the target the angle is 180, otherwise 360, so the search starts
        // on the owner's side.
        int angle = 360;
        if (this.owner.posX < this.target.posX) {
            angle = 180;
        }
        int tx = 0;
        int ty = 0;
        int terrain;
        // search around the target for a free standing spot
        do {
            tx = this.target.posX + MathUtil.cos(MathUtil.normalizeAngle(angle + h)) * radius / 1000;
            ty = this.target.posY + MathUtil.sin(MathUtil.normalizeAngle(angle + h)) * radius / 1000;
            terrain = Game.map.getTerrain(tx, ty);
            // Offsets fan out alternately, so the retries use +7, -14, +21, -28, +35 and -42
            // degrees from the base angle.
            h = k % 2 == 0 ? 7 * (k % 6 + 1) : -7 * (k % 6 + 1);
            // After six tries the ring shrinks to 40 (with the same cap) and the search moves to
            // the opposite side.
            if (++k == 6) {
                radius = 40;
                if (radius > this.context.range - 8) {
                    radius = this.context.range - 8;
                }
                angle = angle == 180 ? 360 : 180;
                h = 0;
            }
            // After thirteen tries it stops testing terrain, takes the spot at angle 0 and clears
            // the owner's path.
            if (k > 12) {
                tx = this.target.posX + MathUtil.cos(MathUtil.normalizeAngle(0)) * radius / 1000;
                ty = this.target.posY + MathUtil.sin(MathUtil.normalizeAngle(0)) * radius / 1000;
                ((Actor2) this.owner).path = null;
                break;
            }
            // Every second try widens the ring by half a tile while the radius stays below range
            // minus 8 minus half a tile.
            if (k % 2 == 0 && radius < this.context.range - 8 - Config.tileSize / 2) {
                radius += Config.tileSize / 2;
            }
        } while (terrain == -1 || terrain == 1);
        // For the hero, the target gets a cooldown of 10, the hero stops, and a path is sought
        // from the chosen spot back to the hero's own tile.
        if (this.owner == GameWorldScreen.hero) {
            this.target.cooldown = 10;
            GameWorldScreen.hero.stepX = 0;
            GameWorldScreen.hero.stepY = 0;
            GameWorldScreen.hero.moveTargetX = GameWorldScreen.hero.posX;
            GameWorldScreen.hero.moveTargetY = GameWorldScreen.hero.posY;
            GameWorldScreen.hero.pathFlag = 0;
            // pathFlag records whether the hero already had a path before this search.
            if (((Actor2) GameWorldScreen.hero).path != null) {
                GameWorldScreen.hero.pathFlag = 1;
            }
            ((Actor2) GameWorldScreen.hero).path = Game.map.findPath(tx / Config.tileSize, ty / Config.tileSize, GameWorldScreen.hero.posX / Config.tileSize, GameWorldScreen.hero.posY / Config.tileSize, 16, GameWorldScreen.hero);
            // A path longer than 16 steps is dropped and pathBlocked is set, so the next call to
            // think marks the behavior done.
            if (((Actor2) GameWorldScreen.hero).path != null && ((Actor2) GameWorldScreen.hero).path.length > 16) {
                this.pathBlocked = true;
                ((Actor2) GameWorldScreen.hero).path = null;
            } else {
                // With no path, the hero heads straight for the spot; within twice its radius it
                // snaps there and attacks, otherwise it waits for a path.
                if (((Actor2) GameWorldScreen.hero).path == null) {
                    GameWorldScreen.hero.moveTargetX = tx;
                    GameWorldScreen.hero.moveTargetY = ty;
                    if (Actor2.distanceBetween(GameWorldScreen.hero.posX, GameWorldScreen.hero.posY, GameWorldScreen.hero.moveTargetX, GameWorldScreen.hero.moveTargetY) < GameWorldScreen.hero.radius << 1) {
                        GameWorldScreen.hero.posX = tx;
                        GameWorldScreen.hero.posY = ty;
                        this.attackTarget();
                    } else {
                        GameWorldScreen.hero.waitingForPath = true;
                    }
                }
                // moveState is 2 when the spot lies to the right of the hero, otherwise 0.
                if (tx > GameWorldScreen.hero.posX) {
                    GameWorldScreen.hero.moveState = 2;
                } else {
                    GameWorldScreen.hero.moveState = 0;
                }
            }
        } else {
            // Other owners only get a move target.
            this.owner.moveTargetX = tx;
            this.owner.moveTargetY = ty;
        }
    }

    private static boolean isFacingAway(int gt) {
        // Returns true when the normalized angle lies in 135..225, is at least 315 or is at most
        // 45; for example, 170 and 20 pass while 90 does not.
        if (MathUtil.normalizeAngle(gt) <= 225 && MathUtil.normalizeAngle(gt) >= 135 || MathUtil.normalizeAngle(gt) >= 315 || MathUtil.normalizeAngle(gt) <= 45) {
            return true;
        }
        return false;
    }

    public final void attackTarget() {
        if (this.owner == null) {
            this.done = true;
            return;
        }
        // Mode 3 performs the action at once and skips the spacing and network steps.
        if (this.context.mode == 3) {
            this.owner.perform(this.context, this.targets);
            this.done = true;
            return;
        }
        // In mode 0 outside gameMode 4, a target within 32 (or within 48 for aiMode 5 owners)
        // triggers spacing.
        if (this.context.mode == 0 && Config.gameMode != 4 && this.target != null) {
            int dis = Actor2.distanceBetween(this.owner.posX, this.owner.posY, this.target.posX, this.target.posY);
            if (dis <= 32 || dis <= 48 && ((Actor2) this.owner).aiMode == 5) {
                // One time in eight, the owner jumps to the far side of the target at the same
                // distance, turns around and spawns effect 56 at its new place.
                if (MathUtil.randomBelow(8) == 0) {
                    if (((Actor2) this.owner).aiMode == 5) {
                        if (this.owner.posX < this.target.posX) {
                            this.owner.posX = this.target.posX + 48;
                        } else {
                            this.owner.posX = this.target.posX - 48;
                        }
                    } else if (this.owner.posX < this.target.posX) {
                        this.owner.posX = this.target.posX + 32;
                    } else {
                        this.owner.posX = this.target.posX - 32;
                    }
                    Actor2 actor2 = this.owner;
                    actor2.facing = this.owner.facing == 0 ? 2 : 0;
                    GameWorldScreen.spawnEffect((short) 56, 0, this.owner.posX, this.owner.posY, ((Actor2) this.owner).damage, ((Actor2) this.owner).attackSkill, (byte) this.owner.facing, this.owner);
                } else if (((Actor2) this.owner).aiMode == 5) {
                    if (this.owner.posX < this.target.posX) {
                        this.owner.posX = this.target.posX - 48;
                    } else {
                        this.owner.posX = this.target.posX + 48;
                    }
                } else if (this.owner.posX < this.target.posX) {
                    this.target.posX = this.owner.posX + 32;
                } else {
                    this.target.posX = this.owner.posX - 32;
                }
            }
        }
        // Only the hero reports to the server, and not in gameMode 3.
        if (this.owner == GameWorldScreen.hero && Config.gameMode != 3) {
            GameWorldScreen.hero.setMoveStyle(this.context.moveStyle);
            Player.setState(this.context.kind, this.context.stateA, this.context.stateB, (byte) 1);
            // Non-zero modes send one action; mode 0 sends the hero's position first and then the
            // attack, both only when a target exists.
            if (this.context.mode != 0) {
                if (this.target != null) {
                    Network.getInstance().sendAction(this.context.targetId, this.target.attackSkill, this.targets);
                }
            } else {
                if (this.target != null) {
                    Network.getInstance().sendPosition((short) GameWorldScreen.hero.posX, (short) GameWorldScreen.hero.posY);
                    Network.getInstance().sendAttack(this.context.targetId, this.target.attackSkill, this.targets);
                }
                // With flag 0, the shared counter is advanced and copied into Art.counter, and
                // Art.resetCount is reset.
                if (this.context.flag == 0) {
                    Art.counter = ++Player.counter;
                    Art.resetCount = 0;
                }
            }
        }
        // Performs the action and ends the behavior.
        this.owner.perform(this.context, this.targets);
        this.done = true;
    }

    /**
     * Works as an alternative to think that repositions the owner at most once before attacking.
     */
    public final void idle() {
        if (this.context.mode != 0) {
            // Mode 2 first sends the owner to the context's target point and returns. On the next
            // call, if the owner is still 24 or more away, it spawns effect 56 at that point, then
            // attacks.
            if (this.context.mode == 2) {
                if (this.stepCount == 0) {
                    this.stepCount = 1;
                    this.owner.moveTargetX = this.context.targetX;
                    this.owner.moveTargetY = this.context.targetY;
                    return;
                }
                if (Actor2.distanceBetween(this.owner.posX, this.owner.posY, this.context.targetX, this.context.targetY) >= 24) {
                    GameWorldScreen.spawnEffect((short) 56, 0, this.context.targetX, this.context.targetY, ((Actor2) this.owner).damage, ((Actor2) this.owner).attackSkill, (byte) this.owner.moveState, this.owner);
                }
                this.attackTarget();
                return;
            }
            this.attackTarget();
            return;
        }
        if (this.target == null) {
            this.done = true;
            return;
        }
        // After the single reposition, or once the owner has waypoints, it attacks and stops the
        // owner moving.
        if (this.stepCount == 1 || this.owner.waypoints.size() >= 1) {
            this.attackTarget();
            this.owner.moveTargetX = this.owner.posX;
            this.owner.moveTargetY = this.owner.posY;
            return;
        }
        int dis = Actor2.distanceBetween(this.owner.posX, this.owner.posY, this.target.posX, this.target.posY);
        int gt = MathUtil.atan2(this.owner.posX - this.target.posX, this.owner.posY - this.target.posY);
        if (MathUtil.abs(dis) < this.context.range && MobBehavior.isFacingAway(gt)) {
            this.attackTarget();
            return;
        }
        // Picks one side at random, angle 0 or 180, at range minus 5 from the target, and marks
        // the reposition as used.
        this.stepCount = 1;
        int k = 180;
        int radius = this.context.range - 5;
        if (MathUtil.randomBelow(2) == 0) {
            k = 0;
        }
        int tx = this.target.posX + MathUtil.cos(MathUtil.normalizeAngle(k)) * radius / 1000;
        int ty = this.target.posY + MathUtil.sin(MathUtil.normalizeAngle(k)) * radius / 1000;
        this.owner.moveTargetX = tx;
        this.owner.moveTargetY = ty;
    }
}
