/*
 * Drives one queued action for an actor. It moves the owner into a usable position near its
 * target, then executes the action and, for the local player, reports it through Dispatcher. The
 * constructor resolves the target from the first SkillEntry and may mark the action done at once.
 * update and prepareMove each take one step: they either set done themselves or call finishMove,
 * which sets done on every path. Plain attacks (config.type 0) reposition around the target. Type
 * 2 in prepareMove walks to config's target point first; other types finish directly.
 */
package game10;

public final class MonsterAi {
    /**
     * The actor the action belongs to; if it is null, finishMove just marks the action done.
     */
    private Actor2 owner;
    /**
     * Resolved from the first SkillEntry in targetList; null when the list is null or empty.
     */
    public Actor2 target;
    public ObjectList targetList;
    public ActionRequest config;
    /**
     * Set when the action is complete or abandoned; every path through finishMove sets it.
     */
    public boolean done = false;
    /**
     * Set when the path to the chosen spot is longer than 16 steps; the next update then gives up.
     */
    private boolean blocked = false;
    /**
     * Counts repositioning tries. update stops searching at 2; prepareMove uses 1 to mark its
     * second step.
     */
    private int attempts = 0;

    public MonsterAi(Actor2 owner2, ObjectList list, ActionRequest config2) {
        owner = owner2;
        targetList = list;
        config = config2;
        // The first SkillEntry of targetList, when there is one, gives the skillId and skillLevel
        // used to look up the target; a null or empty list leaves the target null.
        if (targetList != null && targetList.size() > 0) {
            SkillEntry entry = (SkillEntry)targetList.get(0);
            target = Actor2.lookup((int)entry.skillId, entry.skillLevel); // player goc
        }

        // Only plain attacks get the checks below; other types keep done false.
        if (config.type != 0) { // ko phai danh thuong
            return;
        }
        // The action stays pending only when owner and target both report isAlive() as false and
        // targetList is not empty. config.type is 0 here, so the type 3 clause cannot hold. In
        // every other case the action is done at once.
        if (owner != null && 
            !owner.isAlive() &&
            ((targetList != null && targetList.size() != 0) || config.type == 3) &&
            target != null && 
            !target.isAlive()) {
        }else{
            done = true;
            return;
        }
        if (owner != GameScreen.world) {
            config.reset();
            owner2.pathIndex = -1;
        }
    }

    /**
     * Takes one step of a plain attack. It finishes when the target is in range and direction and
     * the owner has no path, or after two tries. Otherwise it picks an unblocked spot around the
     * target and routes the owner there.
     */
    public final void update() {
        if (config.type != 0) { // ko phai dang danh thuong
            finishMove();
        } else {
            if ((target == null) || blocked) {
                done = true;
            } else {
                int distance = Actor2.distanceBetween(owner.x, owner.y, target.x, target.y);
                int angle = GameMath.atan2Angle(owner.x - target.x, owner.y - target.y);// player mình và player goc
                // attempts >= 2 forces the action through even when the target is still out of
                // range.
                if (((GameMath.abs(distance) < config.range) && isNearDirection(angle) && (((Actor2)owner).path == null)) || (attempts >= 2)) {
                    finishMove();
                } else {
                    attempts++;
                    // tilemap is the search radius, capped at range - 8; for example range 50
                    // gives 42. maxdender is the base angle: 360 when the owner is right of or
                    // level with the target, 180 when it is left, so the first candidate is on the
                    // owner's side.
                    int tilemap = 64;
                    int maxdender = 360;
                    int d1 = 0;
                    if (tilemap > (config.range - 8)) {
                        tilemap = config.range - 8;
                    }
                    if (owner.x < target.x) {
                        maxdender = 180;
                    }
                    int m1 = 0;
                    int x1;
                    int y1;
                    int tile;
                    // tìm vị trí đứng quanh mục tiêu không bị chặn
                    do {
                        x1 = target.x + (GameMath.cos(GameMath.normalizeAngle(maxdender + d1)) * tilemap / 1000);
                        y1 = target.y + (GameMath.sin(GameMath.normalizeAngle(maxdender + d1)) * tilemap / 1000);

                        // Tiles -1 and 1 reject the spot and keep the loop going.
                        tile = GameState2.map.tileAt(x1, y1);

                        // Candidates around the base angle use offsets 0, +7, -14, +21, -28 and
                        // +35. After six tries the radius resets to 40 (capped at range - 8) and
                        // the base angle switches to the other side. Every second try, the radius
                        // grows by half a tile while it is below range - 8 minus half a tile.
                        if ((m1 % 2) == 0) {
                            d1 = ((m1 % 6) + 1) * 7;
                        } else {
                            d1 = -((m1 % 6) + 1) * 7;
                        }
                        m1++;

                        if (m1 == 6) {
                            tilemap = 40;
                            if (tilemap > (config.range - 8)) {
                                tilemap = (config.range - 8);
                            }
                            maxdender = maxdender == 180 ? 360 : 180;
                            d1 = 0;
                        }
                        
                        // After 13 candidates the search gives up. It takes the point at angle 0
                        // without checking its tile and clears the owner's path.
                        if (m1 > 12) {
                            x1 = target.x + (GameMath.cos(GameMath.normalizeAngle(0)) * tilemap / 1000);
                            y1 = target.y + (GameMath.sin(GameMath.normalizeAngle(0)) * tilemap / 1000);
                            ((Actor2)owner).path = null;
                            break;
                        }
                        if ((m1 % 2) == 0 && tilemap < (config.range - 8 - Config.tileSize / 2)) {
                            tilemap += Config.tileSize / 2;
                        }
                    } while (tile == -1 || tile == 1);

                    // For the local player, findPath receives the spot's tile first and the
                    // player's tile second, with a limit of 16.
                    if (owner == GameScreen.world) {
                        target.delay = 10;
                        GameScreen.world.selectedIndex = 0;
                        GameScreen.world.selectedSlot = 0;
                        GameScreen.world.targetX = GameScreen.world.x;
                        GameScreen.world.targetY = GameScreen.world.y;
                        GameScreen.world.pathFlag = 0;
                        if (((Actor2)GameScreen.world).path != null) {
                            GameScreen.world.pathFlag = 1;
                        }
                        ((Actor2)GameScreen.world).path = GameState2.map.findPath(x1 / Config.tileSize, y1 / Config.tileSize, GameScreen.world.x / Config.tileSize, GameScreen.world.y / Config.tileSize, 16, GameScreen.world);
                        // A path longer than 16 steps marks the action blocked, so the next update
                        // ends it.
                        if (((Actor2)GameScreen.world).path != null && ((Actor2)GameScreen.world).path.length > 16) {
                            blocked = true;
                            ((Actor2)GameScreen.world).path = null;
                            return;
                        }
                        // Without a path, the player snaps to the spot and finishes if the spot is
                        // closer than twice reach; otherwise stuck is set.
                        if (((Actor2)GameScreen.world).path == null) {
                            GameScreen.world.targetX = x1;
                            GameScreen.world.targetY = y1;
                            if (Actor2.distanceBetween(GameScreen.world.x, GameScreen.world.y, GameScreen.world.targetX, GameScreen.world.targetY) < (GameScreen.world.reach << 1)) {
                                GameScreen.world.x = x1;
                                GameScreen.world.y = y1;
                                finishMove();
                            } else {
                                GameScreen.world.stuck = true;
                            }
                        }
                        if (x1 > GameScreen.world.x) {
                            GameScreen.world.mode = 2;
                        } else {
                            GameScreen.world.mode = 0;
                        }
                    } else {
                        // Other owners only receive the spot as their walk target.
                        owner.targetX = x1;
                        owner.targetY = y1;
                    }
                }
            }
        }
    }

    /**
     * Returns true for normalized angles in 0 to 45, 135 to 225, or 315 and above.
     */
    private static boolean isNearDirection(int direction) {
        if ((GameMath.normalizeAngle(direction) <= 225) && (GameMath.normalizeAngle(direction) >= 135) || (GameMath.normalizeAngle(direction) >= 315)

                || (GameMath.normalizeAngle(direction) <= 45)) {
            return true;
        }
        return false;
    }

    /**
     * Executes the action through owner.perform and marks it done. Before that, plain attacks
     * resolve overlap with the target, and the local player reports the action to the server.
     */
    public final void finishMove() {
        if (owner == null) {
            done = true;
            return;
        }
        // Type 3 performs at once, skipping overlap handling and all reporting.
        if (config.type == 3) { // dich chuyen
            owner.perform(config, targetList);
            done = true;
            return;
        } 
        // dang danh thuong
        int distance;
        if ((config.type == 0) && (Config.mode != 4)) {
            if ((target != null)) {
                distance = Actor2.distanceBetween(owner.x, owner.y, target.x, target.y);
                // Overlap means a distance within 32, or within 48 for moveType 5. One time in 8,
                // the owner jumps to the far side of the target, turns round and spawns shot 56.
                // Otherwise a moveType 5 owner backs off to 48 on its own side, and any other
                // owner pushes the target 32 away. Example with owner.x 100 and target.x 120: the
                // jump sets owner.x to 152, and the push sets target.x to 132.
                if ((distance <= 32) || ((distance <= 48) && (((Actor2)owner).moveType == 5))) {
                    if (GameMath.nextRandom(8) == 0) {
                        if (((Actor2)owner).moveType == 5) {
                            if (owner.x < target.x) {
                                owner.x = target.x + 48;
                            } else {
                                owner.x = target.x - 48;
                            }
                        } else if (owner.x < target.x) {
                            owner.x = target.x + 32;
                        } else {
                            owner.x = target.x - 32;
                        }
                        owner.facing = owner.facing == 0 ? 2 : 0;
                        GameScreen.addTimedShot((short)56, 0, owner.x, owner.y, ((Actor2)owner).attackPower, ((Actor2)owner).range, (byte)owner.facing, owner);
                    } else if (((Actor2)owner).moveType == 5) {
                        if (owner.x < target.x) {
                            owner.x = target.x - 48;
                        } else {
                            owner.x = target.x + 48;
                        }
                    } else if (owner.x < target.x) {
                        target.x = owner.x + 32;
                    } else {
                        target.x = owner.x - 32;
                    }
                }
            }
        }
        // Reporting happens only for the local player, and only when Config.mode is not 3.
        if (owner == GameScreen.world && Config.mode != 3) {
            GameScreen.world.process(config.tag);
            Player.applyAction(config.id, config.x, config.y, (byte)1);
            if (config.type != 0) { // dang danh skill
                if (target != null) {
                    Dispatcher.getInstance().sendActionTo(config.skillId, target.range, targetList);
                }
            } else // khong phai dang danh skill
            {
                if (target != null) {
                    Dispatcher.getInstance().sendPosition((short)(GameScreen.world.x), (short)(GameScreen.world.y));
                    // Plain attacks send the player's position before the action.
                    Dispatcher.getInstance().sendAction(config.skillId, target.range, targetList);
                }
                // A flag of 0 increments the shared sequence counter and restarts Images at frame
                // 0.
                if (config.flag == 0) {
                    Images.sequence = ++Player.sequence;
                    Images.frameIndex = 0;
                }
            }
        }
        owner.perform(config, targetList);
        done = true;
    }

    /**
     * Type 2 walks to config's target point on the first call and performs on the second. Other
     * non-plain types perform at once. A plain attack gets a single repositioning to a random side
     * of the target before performing.
     */
    public final void prepareMove() {
        if (config.type != 0) { // khong phai dang danh thuong
            if (config.type == 2) { // vi tri
                if (attempts == 0) {
                    attempts = 1;
                    owner.targetX = config.targetX;
                    owner.targetY = config.targetY;
                } else {
                    // If the owner is still 24 or more from the target point on the second call,
                    // shot 56 is spawned there before performing.
                    if (Actor2.distanceBetween(owner.x, owner.y, config.targetX, config.targetY) >= 24) {
                        GameScreen.addTimedShot((short)56, 0, config.targetX, config.targetY, owner.attackPower, owner.range, (byte)owner.mode, owner);
                    }
                    finishMove();
                }
            } else {
                finishMove();
            }
        } else {//dang danh thuong
            int distance;
            if (target == null) {
                done = true;
            } else {
                // On the second call, or when the owner already has pending entries, the action is
                // performed and the owner is stopped by targeting its own position.
                if ((attempts == 1) || (owner.pending.size() >= 1)) {
                    finishMove();
                    owner.targetX = owner.x;
                    owner.targetY = owner.y;
                } else {
                    distance = Actor2.distanceBetween(owner.x, owner.y, target.x, target.y);
                    int angle = GameMath.atan2Angle(owner.x - target.x, owner.y - target.y);
                    if ((GameMath.abs(distance) < config.range) && isNearDirection(angle)) {
                        finishMove();
                    } else {
                        attempts = 1;
                        // Picks the left (180) or right (0) side at random, at range - 5 from the
                        // target, so the owner ends up just inside range.
                        int baseAngle = 180;
                        int radius = config.range - 5;
                        if (GameMath.nextRandom(2) == 0) {
                            baseAngle = 0;
                        }
                        int destX = target.x + (GameMath.cos(GameMath.normalizeAngle(baseAngle)) * radius / 1000);
                        int destY = target.y + (GameMath.sin(GameMath.normalizeAngle(baseAngle)) * radius / 1000);
                        owner.targetX = destX;
                        owner.targetY = destY;
                    }
                }
            }
        }
    }
};
