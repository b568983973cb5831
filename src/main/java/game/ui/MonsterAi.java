/*
 * Carries out one queued skill order for a mover against the enemy named by the first waypoint
 * entry. The constructor resolves the target and sets done when the order cannot go ahead.
 * Repeated calls to step or planMove bring the mover within the order's range, and resolveAction
 * then applies the skill and sets done. For the local player (mover == GameScreen.gameState), step
 * plans a tile path, and resolveAction spends mana, starts the cooldown and sends the use through
 * Network2. Orders whose targetType is not 0 skip the range approach; in planMove, type 2 first
 * walks to the order's target point.
 */
package game.ui;

public final class MonsterAi {
    private Enemy mover;
    public Enemy target;
    public ObjectList waypoints;
    public Effect2 order;
    /**
     * Set when the order has been applied or abandoned.
     */
    public boolean done = false;
    private boolean blocked = false;
    /**
     * Counts repositioning rounds. step repositions at most twice before it acts, and planMove
     * treats 1 as "already moved once".
     */
    private int attempts = 0;

    public MonsterAi(Enemy mover, ObjectList waypoints, Effect2 order) {
        this.mover = mover;
        this.waypoints = waypoints;
        this.order = order;
        // Reads waypoints.get(0) only when the list has entries; otherwise target stays null.
        if (this.waypoints != null && this.waypoints.size() > 0) {
            ItemSlotData itemWork = (ItemSlotData) this.waypoints.get(0);
            target = Enemy.getEnemy((int) itemWork.skillId, itemWork.skillLevel);
        }
        if (order.targetType == 0) {
            // Abandons a targetType 0 order when the mover is missing or dead, or when no waypoint
            // names a target.
            if (this.mover == null || this.mover.isDead() || ((this.waypoints == null || this.waypoints.size() == 0) && order.targetType != 3)) {
                done = true;
            } else if (target == null || target.isDead()) {
                done = true;
            } else {
                // Only movers other than the local player have the order prepared and actionState
                // reset to -1 here.
                if (this.mover != GameScreen.gameState) {
                    this.order.prepare();
                    mover.actionState = -1;
                }
            }
        }
    }

    /**
     * For targetType 0, each call either repositions or resolves. While the mover is out of range,
     * approaches from a closed direction or still has a path, it picks a free spot near the
     * target, for at most two rounds. After that it resolves no matter where the mover is.
     */
    public final void step() {
        if (order.targetType != 0) {
            resolveAction();
            return;
        }
        if (target == null || blocked) {
            done = true;
            return;
        }
        int range = Enemy.distance(mover.x, mover.y, target.x, target.y);
        int angleToTarget = MathUtil.atan2(mover.x - target.x, mover.y - target.y);
        // Example: with distance 100 and order.range 80, the first two calls reposition and the
        // third resolves.
        if ((MathUtil.abs(range) >= order.range || !isOpenDirection(angleToTarget) || ((Enemy) mover).path != null) && attempts < 2) {
            attempts++;
        } else {
            resolveAction();
            return;
        }
        int tries = 0;
        int angle = 0;
        // The probe radius starts at 64 but stays 8 inside the order range; for example, range 50
        // gives 42.
        int dist = 64;
        if (dist > order.range - 8) {
            dist = order.range - 8;
        }
        // MathUtil.cos and sin are scaled by 1000. Angle 180 places probes left of the target and
        // 360 places them right, so probing starts on the mover's side.
        int baseAngle = 360;
        if (mover.x < target.x) {
            baseAngle = 180;
        }
        int checkX;
        int checkY;
        int status;
        // Probe points around the target, alternating sides, until one is not blocked.
        do {
            checkX = target.x + (MathUtil.cos(MathUtil.normalizeAngle(baseAngle + angle)) * dist) / 1000;
            checkY = target.y + (MathUtil.sin(MathUtil.normalizeAngle(baseAngle + angle)) * dist) / 1000;
            status = GameState.map.tileAt(checkX, checkY);
            // Successive probe angles are 0, +7, -14, +21, -28 and +35 degrees. At the sixth try,
            // the side flips, the radius resets to 40 (capped as before) and the angle returns to
            // 0. After 12 tries the spot falls back to angle 0 and the mover's path is cleared.
            if (tries % 2 == 0) {
                angle = (tries % 6 + 1) * 7;
            } else {
                angle = -(tries % 6 + 1) * 7;
            }
            tries++;
            if (tries == 6) {
                dist = 40;
                if (dist > order.range - 8) {
                    dist = order.range - 8;
                }
                if (baseAngle == 180) {
                    baseAngle = 360;
                } else {
                    baseAngle = 180;
                }
                angle = 0;
            }
            if (tries > 12) {
                checkX = target.x + (MathUtil.cos(MathUtil.normalizeAngle(0)) * dist) / 1000;
                checkY = target.y + (MathUtil.sin(MathUtil.normalizeAngle(0)) * dist) / 1000;
                ((Enemy) mover).path = null;
                break;
            }
            // Every second probe, the radius grows by half a tile while it stays below range - 8 -
            // half a tile. The loop exits on any tile status other than -1 or 1.
            if (tries % 2 == 0 && dist < order.range - 8 - Collision.tileSize / 2) {
                dist += Collision.tileSize / 2;
            }
        } while (status == -1 || status == 1);
        // For the local player, the target is marked, path state is reset, and a path of at most
        // 16 steps is sought from the probe tile to the player's tile. pathFlag records whether a
        // path already existed.
        if (mover == GameScreen.gameState) {
            ((Enemy) target).targetedTimer = 10;
            GameScreen.gameState.pathIndex = 0;
            GameScreen.gameState.pathStep = 0;
            GameScreen.gameState.destX = GameScreen.gameState.x;
            GameScreen.gameState.destY = GameScreen.gameState.y;
            GameScreen.gameState.pathFlag = 0;
            if (((Enemy) GameScreen.gameState).path != null) {
                GameScreen.gameState.pathFlag = 1;
            }
            ((Enemy) GameScreen.gameState).path = GameState.map.findPath(checkX / Collision.tileSize, checkY / Collision.tileSize, GameScreen.gameState.x / Collision.tileSize, GameScreen.gameState.y / Collision.tileSize, 16, (Enemy) GameScreen.gameState);
            // With no path, the player walks straight, snapping onto the spot and resolving at
            // once when within twice its speed. A path longer than 16 sets blocked, so the next
            // step ends the order. Facing is 2 when the spot lies to the right, otherwise 0.
            if (((Enemy) GameScreen.gameState).path == null || ((Enemy) GameScreen.gameState).path.length <= 16) {
                if (((Enemy) GameScreen.gameState).path == null) {
                    GameScreen.gameState.destX = checkX;
                    GameScreen.gameState.destY = checkY;
                    if (Enemy.distance(GameScreen.gameState.x, GameScreen.gameState.y, GameScreen.gameState.destX, GameScreen.gameState.destY) < GameScreen.gameState.speed << 1) {
                        GameScreen.gameState.x = checkX;
                        GameScreen.gameState.y = checkY;
                        resolveAction();
                    } else {
                        GameScreen.gameState.moving = true;
                    }
                }
                if (checkX > GameScreen.gameState.x) {
                    GameScreen.gameState.direction = 2;
                    return;
                } else {
                    GameScreen.gameState.direction = 0;
                    return;
                }
            } else {
                blocked = true;
                ((Enemy) GameScreen.gameState).path = null;
            }
        } else {
            // Other movers only get the chosen spot as their destination.
            mover.destX = checkX;
            mover.destY = checkY;
        }
    }

    /**
     * Returns false only for normalized angles strictly between 45 and 135 or strictly between 225
     * and 315. For example, 90 and 270 give false, while 0, 135 and 180 give true.
     */
    private static boolean isOpenDirection(int angle) {
        if ((MathUtil.normalizeAngle(angle) > 225 || MathUtil.normalizeAngle(angle) < 135) && MathUtil.normalizeAngle(angle) < 315 && MathUtil.normalizeAngle(angle) > 45) {
            return false;
        }
        return true;
    }

    /**
     * Type 3 orders call useSkill directly. Otherwise, close-range type 0 orders first adjust
     * spacing, then the local player pays costs and notifies the server, and finally useSkill runs
     * and done is set.
     */
    public final void resolveAction() {
        if (mover == null) {
            done = true;
            return;
        }
        if (order.targetType == 3) {
            mover.useSkill(order, waypoints);
            done = true;
            return;
        }
        if (order.targetType == 0 && Collision.gameMode != 4) {
            if (target != null) {
                int range = Enemy.distance(mover.x, mover.y, target.x, target.y);
                // Within 32 (or 48 for charClass 5), one time in eight the mover jumps to the far
                // side of the target at that gap, turns around and adds effect 56. Otherwise
                // charClass 5 steps back to 48 on its own side, and other classes push the target
                // to 32 away from the mover.
                if (range <= 32 || (range <= 48 && ((Enemy) mover).charClass == 5)) {
                    if (MathUtil.randomBelow(8) == 0) {
                        int dx = 32;
                        if (((Enemy) mover).charClass == 5) {
                            dx = 48;
                        }
                        if (mover.x < target.x) {
                            mover.x = target.x + dx;
                        } else {
                            mover.x = target.x - dx;
                        }
                        if (mover.facing == 0) {
                            mover.facing = 2;
                        } else {
                            mover.facing = 0;
                        }
                        GameScreen.addEffect((short) 56, 0, mover.x, mover.y, ((Enemy) mover).objectType, ((Enemy) mover).id, (byte) mover.facing, mover);
                    } else {
                        int dx2 = 32;
                        if (((Enemy) mover).charClass == 5) {
                            dx2 = 48;
                            if (mover.x < target.x) {
                                mover.x = target.x - dx2;
                            } else {
                                mover.x = target.x + dx2;
                            }
                        } else if (mover.x < target.x) {
                            target.x = mover.x + dx2;
                        } else {
                            target.x = mover.x - dx2;
                        }
                    }
                }
            }
        }
        // Skipped in gameMode 3. Non-zero order types send a skill use; type 0 sends the player's
        // position before the attack.
        if (mover == GameScreen.gameState && Collision.gameMode != 3) {
            GameScreen.gameState.spendMana(order.manaCost);
            Player.startCooldown(order.id, order.cooldown, order.castTime, (byte) 1);
            if (order.targetType != 0) {
                if (target != null) {
                    Network2.getInstance().sendSkillUse(order.templateId, ((Enemy) target).id, waypoints);
                }
            } else {
                if (target != null) {
                    Network2.getInstance().sendPosition((short) GameScreen.gameState.x, (short) GameScreen.gameState.y);
                    Network2.getInstance().sendAttack(order.templateId, ((Enemy) target).id, waypoints);
                }
                // Category 0 attacks raise Player.attackCounter, copy it into ChatBox.attackIndex
                // and reset attackTick.
                if (order.category == 0) {
                    ChatBox.attackIndex = ++Player.attackCounter;
                    ChatBox.attackTick = 0;
                }
            }
        }
        mover.useSkill(order, waypoints);
        done = true;
    }

    /**
     * Single-shot alternative to step. Type 2 sets the destination to the order's point on the
     * first call; on the next call it adds effect 56 there if the mover is still 24 or more away,
     * then resolves. For type 0, the mover resolves and stops if it has already moved once or has
     * queued actions, resolves at once when already in range from an open direction, and otherwise
     * heads to a spot range - 5 to the right or left of the target, chosen at random. For example,
     * range 80 gives 75 units.
     */
    public final void planMove() {
        if (order.targetType != 0) {
            if (order.targetType == 2) {
                if (attempts == 0) {
                    attempts = 1;
                    mover.destX = order.targetX;
                    mover.destY = order.targetY;
                    return;
                }
                if (Enemy.distance(mover.x, mover.y, order.targetX, order.targetY) >= 24) {
                    GameScreen.addEffect((short) 56, 0, order.targetX, order.targetY, ((Enemy) mover).objectType, ((Enemy) mover).id, (byte) mover.direction, mover);
                }
                resolveAction();
                return;
            }
            resolveAction();
        } else if (target == null) {
            done = true;
        } else if (attempts == 1 || mover.actionQueue.size() >= 1) {
            resolveAction();
            mover.destX = mover.x;
            mover.destY = mover.y;
        } else {
            int range = Enemy.distance(mover.x, mover.y, target.x, target.y);
            int angleToTarget = MathUtil.atan2(mover.x - target.x, mover.y - target.y);
            if (MathUtil.abs(range) < order.range && isOpenDirection(angleToTarget)) {
                resolveAction();
                return;
            }
            attempts = 1;
            int baseAngle = 180;
            int dist = order.range - 5;
            if (MathUtil.randomBelow(2) == 0) {
                baseAngle = 0;
            }
            int tx = target.x + (MathUtil.cos(MathUtil.normalizeAngle(baseAngle)) * dist) / 1000;
            int ty = target.y + (MathUtil.sin(MathUtil.normalizeAngle(baseAngle)) * dist) / 1000;
            mover.destX = tx;
            mover.destY = ty;
        }
    }
}
