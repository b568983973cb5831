/*
 * Carries out one skill use by a unit against the target named by the first path entry. For type 0
 * skills, the constructor resolves the target and may mark the action finished at once. update and
 * chase each move the owner toward a spot near the target until it is in range or out of tries,
 * and then call attack. attack adjusts positions, spends costs, sends network messages for the
 * local player and hands the skill and path to the owner. finished tells when the action is over.
 */
package game8;

public final class MonsterAi
{

    /**
     * The unit using the skill; attack ends the action at once when it is null.
     */
    private Unit owner;
    public Unit target;
    /**
     * SkillData entries: the first one's code and level locate the target, and attack passes the
     * whole list on.
     */
    public ObjectList path;
    /**
     * The skill being used, whose type chooses the flow: 0 approaches the target, 2 moves to
     * targetX and targetY in chase, and 3 hands the path over at once in attack.
     */
    public ItemStack context;
    /**
     * Set once the action is over, by attack or when no valid target or owner remains.
     */
    public boolean finished;
    /**
     * Set when the local player's path to the chosen spot is longer than 16 steps; the next update
     * then finishes the action.
     */
    private boolean blocked;
    /**
     * In update it counts approach tries and forces an attack after 2; in chase it is a 0/1 flag
     * showing that the single move has been issued.
     */
    private int attempts;

    public MonsterAi(Unit unit, ObjectList targets, ItemStack skill)
    {
        finished = false;
        blocked = false;
        attempts = 0;
        owner = unit;
        path = targets;
        context = skill;
        // The first path entry, when there is one, names the target; a null or empty path leaves
        // the target null for the later size check.
        if(path != null && path.size() > 0)
        {
            SkillData first = (SkillData)path.get(0);
            target = Unit.findUnit(first.code, first.level);
        }
        // Only type 0 checks the owner and target here; other types return with finished still
        // false.
        if(context.type != 0)
          return;
        if(owner == null || owner.isDead() || (path == null || path.size() == 0) && context.type != 3 || target == null || target.isDead())
        {
            finished = true;
            return;
        }
        // For units other than the local player (GameScreen2.game), the skill is marked used
        // and the current target cleared as soon as the action is created.
        if(owner != GameScreen2.game)
        {
            context.markUsed();
            owner.targetId = -1;
        }
    }

    /**
     * Runs one approach step for a type 0 skill; other types attack at once. It attacks when the
     * target is close enough and roughly level, or after two tries. Otherwise it searches for a
     * free spot near the target and sends the owner there.
     */
    public final void update()
    {
        if(context.type != 0)
        {
            attack();
            return;
        }
        if(target == null || blocked)
        {
            finished = true;
            return;
        }
        int distance = Unit.distanceBetween(owner.x, owner.y, target.x, target.y);
        int bearing = MathUtils.atan2(owner.x - target.x, owner.y - target.y);
        // By operator precedence this reads as: (in range and near direction and owner has no
        // path) or attempts has reached 2.
        if(MathUtils.abs(distance) < context.range && isNearDirection(bearing) && owner.path == null || attempts >= 2)
        {
            attack();
            return;
        }
        attempts++;
        int step = 0;
        // The starting radius is 64, capped at range minus 8; for example, range 50 gives 42.
        int radius = 64;
        if(radius > context.range - 8)
            radius = context.range - 8;
        int angleOffset = 0;
        int baseAngle = 360;
        // The search starts on the owner's side: with cos scaled by 1000, as the division implies,
        // angle 180 puts the spot left of a target whose left side the owner is on.
        if(owner.x < target.x)
            baseAngle = 180;
        int tile;
        int spotY;
        int spotX;
        // Try spots around the target, widening the angle and switching sides until a free tile is found
        do
        {
            spotX = target.x + (MathUtils.cos(MathUtils.normalizeAngle(baseAngle + angleOffset)) * radius) / 1000;
            spotY = target.y + (MathUtils.sin(MathUtils.normalizeAngle(baseAngle + angleOffset)) * radius) / 1000;
            // Tiles -1 and 1 count as blocked, and the loop repeats while the tried spot lands on
            // one.
            tile = GameState.map.tileAt(spotX, spotY);
            // Offsets alternate sides and grow by 7 degrees, so the first spots tried are at 0, 7,
            // -14, 21, -28 and 35. After the sixth, the radius resets to 40 (capped at range minus
            // 8), the side flips and the offsets start again from 0.
            if(step % 2 == 0)
                angleOffset = (step % 6 + 1) * 7;
            else
                angleOffset = -((step % 6 + 1) * 7);
            if(++step == 6)
            {
                radius = 40;
                if(radius > context.range - 8)
                    radius = context.range - 8;
                baseAngle = baseAngle != 180 ? 180 : 360;
                angleOffset = 0;
            }
            // After 12 tries without a free tile, it settles on angle 0 from the target and clears
            // the owner's path.
            if(step > 12)
            {
                spotX = target.x + (MathUtils.cos(MathUtils.normalizeAngle(0)) * radius) / 1000;
                spotY = target.y + (MathUtils.sin(MathUtils.normalizeAngle(0)) * radius) / 1000;
                owner.path = null;
                break;
            }
            // Widens the ring by half a tile on every second try, as long as it stays under range
            // minus 8 minus half a tile.
            if(step % 2 == 0 && radius < context.range - 8 - Settings.tileSize / 2)
                radius += Settings.tileSize / 2;
        }
        while(tile == -1 || tile == 1);
        if(owner == GameScreen2.game)
        {
            target.markTimer = 10;
            GameScreen2.game.pathStep = 0;
            GameScreen2.game.pathTick = 0;
            GameScreen2.game.destX = GameScreen2.game.x;
            GameScreen2.game.destY = GameScreen2.game.y;
            GameScreen2.game.repathFlag = 0;
            if(GameScreen2.game.path != null)
                GameScreen2.game.repathFlag = 1;
            // Searches a path in tile units from the chosen spot to the player's tile, with 16 as
            // the limit argument.
            GameScreen2.game.path = GameState.map.findPath(spotX / Settings.tileSize, spotY / Settings.tileSize, GameScreen2.game.x / Settings.tileSize, GameScreen2.game.y / Settings.tileSize, 16, GameScreen2.game);
            // A path longer than 16 steps is dropped and blocked is set, so the next update ends
            // the action.
            if(GameScreen2.game.path != null && GameScreen2.game.path.length > 16)
            {
                blocked = true;
                GameScreen2.game.path = null;
                return;
            }
            // With no path the player walks straight; within twice its speed (speed 4 gives 8) it
            // snaps to the spot and attacks at once.
            if(GameScreen2.game.path == null)
            {
                GameScreen2.game.destX = spotX;
                GameScreen2.game.destY = spotY;
                if(Unit.distanceBetween(GameScreen2.game.x, GameScreen2.game.y, GameScreen2.game.destX, GameScreen2.game.destY) < GameScreen2.game.speed << 1)
                {
                    GameScreen2.game.x = spotX;
                    GameScreen2.game.y = spotY;
                    attack();
                } else
                {
                    GameScreen2.game.moving = true;
                }
            }
            // The player faces direction 0 when the spot is at or left of it, and 2 otherwise.
            if(spotX <= GameScreen2.game.x)
                GameScreen2.game.direction = 0;
            else
                GameScreen2.game.direction = 2;
        } else
        {
            // Other units are only given the destination here.
            owner.destX = spotX;
            owner.destY = spotY;
        }
    }

    /**
     * True when the normalized angle lies within 45 degrees of 0 (or 360) or of 180, bounds
     * included: 200 passes and 90 fails.
     */
    private static boolean isNearDirection(int i)
    {
        if((MathUtils.normalizeAngle(i) <= 225 && MathUtils.normalizeAngle(i) >= 135) || MathUtils.normalizeAngle(i) >= 315 || MathUtils.normalizeAngle(i) <= 45)
            return true;
        return false;
    }

    /**
     * Ends the action, and every path through it sets finished. Type 3 hands the skill and path to
     * the owner at once. For type 0 outside scene type 4 with the target within 32 (48 for class
     * 5), positions are adjusted first. For the local player outside scene type 3, MP and cooldown
     * are spent and the cast is sent.
     */
    public final void attack()
    {
        if(owner == null)
        {
            finished = true;
            return;
        }
        if(context.type == 3)
        {
            owner.startPath(context, path);
            finished = true;
            return;
        }
        if(context.type == 0 && Settings.sceneType != 4 && target != null)
        {
            int l;
            if((l = Unit.distanceBetween(owner.x, owner.y, target.x, target.y)) <= 32 || l <= 48 && owner.classType == 5)
            {
                // One time in 8, the owner jumps to the far side of the target, 32 away (48 for
                // class 5), turns around and spawns effect 56. Otherwise class 5 steps back to 48
                // on its own side, and other classes push the target to 32 beyond the owner.
                if(MathUtils.randomBelow(8) == 0)
                {
                    if(owner.classType == 5)
                    {
                        if(owner.x < target.x)
                            owner.x = target.x + 48;
                        else
                            owner.x = target.x - 48;
                    } else
                    if(owner.x < target.x)
                        owner.x = target.x + 32;
                    else
                        owner.x = target.x - 32;
                    owner.facing = (short)(owner.facing != 0 ? 0 : 2);
                    GameScreen2.spawnEffect((short)56, 0, owner.x, owner.y, owner.id, owner.unitType, (byte)owner.facing, owner);
                } else
                if(owner.classType == 5)
                {
                    if(owner.x < target.x)
                        owner.x = target.x - 48;
                    else
                        owner.x = target.x + 48;
                } else
                if(owner.x < target.x)
                    target.x = owner.x + 32;
                else
                    target.x = owner.x - 32;
            }
        }
        if(owner == GameScreen2.game && Settings.sceneType != 3)
        {
            GameScreen2.game.spendMp(context.mpCost);
            // Sets the cooldown buff on the player using the skill's cooldownId, duration and
            // altType.
            Player.setBuff(context.cooldownId, context.duration, context.altType, (byte)1);
            // Non-zero types send a cast; type 0 sends the player's position and then the attack.
            // Both sends happen only when there is a target.
            if(context.type != 0)
            {
                if(target != null)
                    Network.getInstance().sendSkillCast(context.id, target.id, path);
            } else
            {
                if(target != null)
                {
                    Network.getInstance().sendPosition((short)GameScreen2.game.x, (short)GameScreen2.game.y);
                    Network.getInstance().sendAttack(context.id, target.id, path);
                }
                // For type 0 skills without flag, a new action id is taken from Player.lastId and
                // the cursor tick is reset.
                if(!context.flag)
                {
                    Cursor.actionId = ++Player.lastId;
                    Cursor.actionTick = 0;
                }
            }
        }
        // The owner is handed the skill and path even when no message was sent.
        owner.startPath(context, path);
        finished = true;
    }

    /**
     * Runs the other step flow. Type 2 takes two calls: the first sends the owner to targetX and
     * targetY, and the second spawns effect 56 there if the owner is still 24 or more away, then
     * attacks. Other non-zero types attack at once. Type 0 attacks on its second call or when the
     * owner has queued actions, holding the owner in place. Otherwise it attacks when in range and
     * roughly level, or sends the owner to a spot near the target.
     */
    public final void chase()
    {
        if(context.type != 0)
        {
            if(context.type == 2)
            {
                if(attempts == 0)
                {
                    attempts = 1;
                    owner.destX = context.targetX;
                    owner.destY = context.targetY;
                    return;
                }
                if(Unit.distanceBetween(owner.x, owner.y, context.targetX, context.targetY) >= 24)
                    GameScreen2.spawnEffect((short)56, 0, context.targetX, context.targetY, owner.id, owner.unitType, (byte)owner.direction, owner);
                attack();
                return;
            }
            attack();
            return;
        }
        if(target == null)
        {
            finished = true;
            return;
        }
        if(attempts == 1 || owner.actionQueue.size() >= 1)
        {
            attack();
            owner.destX = owner.x;
            owner.destY = owner.y;
            return;
        }
        int distance = Unit.distanceBetween(owner.x, owner.y, target.x, target.y);
        int bearing = MathUtils.atan2(owner.x - target.x, owner.y - target.y);
        if(MathUtils.abs(distance) < context.range && isNearDirection(bearing))
        {
            attack();
            return;
        }
        attempts = 1;
        int sideAngle = 180;
        int radius = context.range - 5;
        // Half the time the spot is at angle 0, otherwise at 180, at range minus 5 from the
        // target; for example, range 40 places it 35 away.
        if(MathUtils.randomBelow(2) == 0)
            sideAngle = 0;
        int spotX = target.x + (MathUtils.cos(MathUtils.normalizeAngle(sideAngle)) * radius) / 1000;
        int spotY = target.y + (MathUtils.sin(MathUtils.normalizeAngle(sideAngle)) * radius) / 1000;
        owner.destX = spotX;
        owner.destY = spotY;
    }
}
