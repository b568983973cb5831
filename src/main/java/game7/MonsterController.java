/*
 * Drives one AI-controlled actor per call: move resolves the next step against the tile map,
 * pushes a carried object in game mode 4 and lifts a stopped actor out of solid tiles, while
 * wander picks roam targets or fires effects at nearby players. setState and updateState share
 * state, substate, homeX/homeY, prevX/prevY, waitTicks and carried, and together run states 1 to
 * 4: setState fixes a home point from the owner's boat in World.boats or from given coordinates,
 * then updateState moves the actor through an approach, a jump arc keyed on frame, and a settling
 * substate 1. checkTimeout reads actionTimer, which setState zeroes and updateState advances, to
 * abandon a carry that takes too long.
 */
package game7;

public class MonsterController
    extends Actor
{
    /**
     * Six groups of three short pairs, built by cinitclone when the class loads and set to null by
     * clears.
     */
    public static short[][][] spawnTable;
    public int stepCount = 0;
    /**
     * Counts wander calls that did not pick a roam point; firing resets it to 0 once it passes 80.
     */
    private int pathTimer;
    /**
     * Position in spawnIds for the next queued effect; it wraps to 0 after the last entry.
     */
    private int nextIndex;
    public int pauseTicks = 0;
    public int mode;
    public int timeout;
    public ObjectList allInfoList = new ObjectList("MainPlayer.vecAllInfo");
    public ObjectList partyInfoList = new ObjectList("MainPlayer.vecAllInfoParty");
    /**
     * Zeroed by setState, raised by one at the end of every updateState call, and compared against
     * 120 by checkTimeout.
     */
    private int actionTimer;

    /**
     * Acts only when state is 0; the tile at posX+velX, posY+velY picks between steering around an
     * obstacle (tile 1) and, in game mode 4, pushing the carried object, and a stationary actor on
     * a solid tile is then relocated.
     */
    public final void move(boolean forceAll)
    {
        if (state != 0)
            return;
        
        int tile;
        
        if ((tile = GameState.map.getTile(posX + velX, posY + velY)) == 1)
        {
            Actor monster = this;
            // Flattened map index of the destination; index % width is its column, which the left
            // and right checks use so a sidestep never leaves the map edge.
            int index = GameState.map.getIndex(monster.posX + monster.velX, monster.posY + monster.velY);
            
            if (monster.velY != 0)
            {
                // Blocked vertically: try to sidestep left, then right
                if (index % GameState.map.width > 0 && (
                        GameState.map.getTile(monster.posX + monster.velX - Config.tileSize, monster.posY + monster.velY) == 0 || GameState.map.getTile(
                        monster.posX + monster.velX - Config.tileSize, monster.posY + monster.velY) == 2) &&
                        (GameState.map.getTile(monster.posX + monster.velX - Config.tileSize, monster.posY) == 0 || GameState.map.getTile(
                        monster.posX + monster.velX - Config.tileSize, monster.posY) == 2))
                {
                    // A left sidestep needs both the diagonal cell and the cell beside the current
                    // position to be tile 0 or 2; vertical motion is dropped so the actor slides
                    // sideways.
                    monster.velX = -monster.speed;
                    monster.dir = 0;
                    monster.velY = 0;
                }
                else if (index % GameState.map.width < GameState.map.width - 1 && (
                        GameState.map.getTile(monster.posX + monster.velX + Config.tileSize, monster.posY + monster.velY) == 0 || GameState.map.getTile(
                        monster.posX + monster.velX + Config.tileSize, monster.posY + monster.velY) == 2) &&
                        (GameState.map.getTile(monster.posX + monster.velX + Config.tileSize, monster.posY) == 0 || GameState.map.getTile(
                        monster.posX + monster.velX + Config.tileSize, monster.posY) == 2))
                {
                    monster.velX = monster.speed;
                    monster.dir = 2;
                    monster.velY = 0;
                }
                else
                {
                    // Neither side is open, so vertical motion stops and the actor does not enter
                    // the blocking tile.
                    monster.velY = 0;
                }
            }
            else if (monster.velX != 0)
            {
                // Blocked horizontally: try to sidestep up, then down
                if (GameState.map.getTile(monster.posX + monster.velX, monster.posY + monster.velY - Config.tileSize) != 0 &&
                        GameState.map.getTile(monster.posX + monster.velX, monster.posY + monster.velY - Config.tileSize) != 2 ||
                        GameState.map.getTile(monster.posX, monster.posY + monster.velY - Config.tileSize) != 0 &&
                        GameState.map.getTile(monster.posX, monster.posY + monster.velY - Config.tileSize) != 2)
                {
                    if ((GameState.map.getTile(monster.posX + monster.velX, monster.posY + monster.velY + Config.tileSize) == 0 ||
                            GameState.map.getTile(monster.posX + monster.velX, monster.posY + monster.velY + Config.tileSize) == 2) &&
                            (GameState.map.getTile(monster.posX, monster.posY + monster.velY + Config.tileSize) == 0 ||
                            GameState.map.getTile(monster.posX, monster.posY + monster.velY + Config.tileSize) == 2))
                    {
                        monster.velY = monster.speed;
                        monster.dir = 3;
                    }
                }
                else
                {
                    monster.velY = -monster.speed;
                    monster.dir = 1;
                }
                
                // Horizontal speed is always cleared here; velY was 0 on entry, so if no vertical
                // sidestep was open the actor ends up standing still.
                monster.velX = 0;
            }
            
            // A stopped actor drops to pose 0, but pose 4 is kept as it is.
            if (monster.velX == 0 && monster.velY == 0 && monster.pose != 4)
                monster.pose = 0;
        }
        else if (Config.gameMode == 4)
        {
            Actor actor;
            Actor monster;
            
            // Pushing applies only when the carried object has the same ownerId as the actor; it
            // is shifted by the actor's own velocity.
            if ((actor = monster = this).carried != null && actor.ownerId == ((Actor)actor.carried).ownerId)
            {
                actor.carried.moveBy(actor.velX, actor.velY);
                
                for (int i = 0; i < World.players.size(); ++i)
                {
                    Actor a;
                    
                    // Checks every other player who carries their own object and passes the
                    // Actor.overlaps test with a 50 by 50 size.
                    if ((a = (Actor)World.players.get(i)) != actor)
                        if (a.carried != null && a.ownerId == ((Actor)a.carried).ownerId)
                            if (Actor.overlaps(a.posX, a.posY, 50, 50))
                            {
                                a.carried.moveBy(0, 0);
                                
                                if (MathUtil.rectsOverlap(actor.carried, a.carried))
                                    if ((actor.velX > 0 && actor.posX < a.posX || actor.velX < 0 && actor.posX > a.posX || actor.velY > 0 && actor.posY <= a.posY || actor.velY < 0 && actor.posY > a.posY))
                                    {
                                        if (monster.pose != 4)
                                            monster.pose = 0;
                                        
                                        monster.velX = 0;
                                        monster.velY = 0;
                                        // The first blocking player ends the search.
                                        break;
                                    }
                            }
                }
            }
        }
        
        int currentTile;
        
        // Runs only for an actor with no velocity whose current tile Config.isSolid reports as
        // solid.
        if (velX == 0 && velY == 0 && Config.isSolid(currentTile = GameState.map.getTile(posX, posY)))
        {
            // Stuck inside a solid tile: search outward in growing rings for a free spot
            int ring = 24;
            // The center is held in thousandths of a position unit and each probe is divided by
            // 1000 before the tile lookup, so ring times the cos/sin value is an offset in that
            // scale.
            int centerX = posX * 1000;
            int centerY = posY * 1000;
            int angle = 0;
            int tries = 0;
            boolean found;
            
            do
            {
                found = false;
                int probeX = centerX + MathUtil.cos(angle) * ring;
                int probeY = centerY + MathUtil.sin(angle) * ring;
                int probeTile;
                
                // Probes with a negative coordinate are skipped; a probe landing on tile 0 or 2 is
                // accepted.
                if (probeX >= 0 && probeY >= 0 && ((probeTile = GameState.map.getTile(probeX / 1000,
                                                                                      probeY / 1000)) == 0 ||
                        
                        probeTile == 2))
                {
                    posX = probeX / 1000;
                    posY = probeY / 1000;
                    // Clearing velocity and pinning the target to the new spot keeps the actor
                    // from heading straight back into the solid tile.
                    resetMovement();
                    found = true;
                }
                
                // Steps of 44 give the angles 0, 44, ..., 352, nine probes per ring; the next step
                // reaches 396, so the angle restarts and the radius grows by 24.
                angle += 44;
                
                if (angle >= 360)
                {
                    angle = 0;
                    ring += 24;
                }
            }
            while (!found);
        }
    }

    /**
     * Stops the actor in place with its target on its current position; poses 2 and 4 survive, any
     * other pose falls back to 0.
     */
    public void resetMovement()
    {
        velY = 0;
        velX = 0;
        targetX = posX;
        targetY = posY;
        
        if (pose != 2 && pose != 4)
            pose = 0;
    }

    /**
     * Binds a new AiBrain to this actor and the actor list, refreshes, then forces pose 2, which
     * wander checks to suppress random roaming.
     */
    public final void initAi(ActorData sd, ObjectList actors)
    {
        brain = new AiBrain(sd, this, actors);
        refresh();
        pose = 2;
    }

    /**
     * Runs the behavior hook first when one is set, then queues a Chaser built from this actor,
     * the targets and the data.
     */
    public void queueEffect(ActorData data, ObjectList targets)
    {
        if (behavior != null)
            behavior.run();
        
        effectQueue.add(new Chaser(this, targets, data));
    }

    public void wander()
    {
        // Roams only when (GameState.frame + seed) is a multiple of 75, a 1-in-3 roll passes, pose
        // is not 2 and behavior is set; with seed 5 that is frames 70, 145, 220 and so on.
        if ((GameState.frame + seed) % 75 == 0 && MathUtil.nextIntBelow(3) == 0 &&
                pose != 2 && behavior != null)
        {
            int index = MathUtil.nextIntBelow(Actor.wanderPoints.length);
            targetX = Actor.wanderPoints[index][0];
            targetY = Actor.wanderPoints[index][1];
        }
        else
        {
            // Every call that does not pick a roam point counts toward the next effect.
            ++pathTimer;
            
            // After more than 80 counted calls, and only with spawnIds set, the actor halts by
            // targeting its own position and looks for a player.
            if (pathTimer > 80 && spawnIds != null)
            {
                pathTimer = 0;
                targetX = posX;
                targetY = posY;
                ObjectList targets = new ObjectList();
                
                for (int j = 0; j < World.players.size(); ++j)
                {
                    Actor p;
                    
                    // The first player closer than Hero.viewRange whose faction is 1 is chosen.
                    if (Actor.distanceBetween(posX, posY, (p = (Actor)World.players.get(j)).posX,
                                              p.posY) < Hero.viewRange &&
                            
                            p.faction == 1)
                    {
                        SkillData sd;
                        (sd = new SkillData(p.ownerId, p.faction)).setPosition(p.hitW / 10,
                                p.hitH - p.hitW / 10,
                                0);
                        targets.add(sd);
                        // Each firing uses the next spawn id in turn, so with three ids the order
                        // is 0, 1, 2, 0.
                        queueEffect(new ActorData((short)-1, spawnIds[nextIndex]), targets);
                        ++nextIndex;
                        
                        if (nextIndex >= spawnIds.length)
                            nextIndex = 0;
                        
                        // Only one player is targeted per firing.
                        break;
                    }
                }
            }
        }
    }

    /**
     * States 1 and 3 approach home, jump to it, then in substate 1 shift the target and finish;
     * states 2 and 4 jump from the spot they were placed at, return to prevX/prevY and drop back
     * to state 0 on arrival.
     */
    public final void updateState()
    {
        if (state == 1)
        {
            MonsterController thiz;
            
            if ((thiz = this).substate != 0)
            {
                if (thiz.substate == 1)
                {
                    // In substate 1 waitTicks counts from 0 (reset when the jump began): at 20 the
                    // target moves 120 to the right, at 50 the actor finishes.
                    thiz.waitTicks++;
                    
                    if (thiz.waitTicks == 20)
                        thiz.setPosition(thiz.posX + 120, thiz.posY);
                    
                    if (thiz.waitTicks == 50)
                        thiz.markDone();
                }
                
            }
            else if (thiz.pose == 5)
            {
                // Jump arc: rise, hold, then fall
                if (thiz.frame < 2)
                    thiz.originY = (thiz.frame + 1) * 5;
                else if (!(thiz.frame == 2 || thiz.frame == 3))
                {
                    if (thiz.frame > 3)
                        thiz.originY = 12 - (thiz.frame - 3) * 5;
                }
                else
                {
                    thiz.originY = 12;
                }
                
                if (thiz.frame == 6)
                {
                    // Landing snaps the actor to home, stops it, enters substate 1 and switches to
                    // sprite 3.
                    thiz.posX = thiz.homeX;
                    thiz.posY = thiz.homeY;
                    thiz.targetX = thiz.posX;
                    thiz.targetY = thiz.posY;
                    thiz.originY = 0;
                    thiz.pose = 0;
                    thiz.velX = 0;
                    thiz.velY = 0;
                    thiz.substate = 1;
                    thiz.setSprite(3, 3);
                    
                    // The first boat owned by the same ownerId is hidden and taken as the carried
                    // object.
                    for (int i = 0; i < World.boats.size(); ++i)
                    {
                        Inventory b;
                        
                        if (((Actor)(b =
                                     (Inventory)World.boats.get(i))).ownerId == thiz.ownerId)
                        {
                            b.visible = false;
                            thiz.carried = b;
                            break;
                        }
                    }
                    
                    // With no boat to carry there is nothing left to do, so the actor is marked
                    // finished.
                    if (thiz.carried == null)
                        thiz.markDone();
                }
                
                // itemKind and dir are set again on every call made during the jump pose.
                thiz.itemKind = 2;
                thiz.dir = 2;
            }
            else
            {
                ++thiz.waitTicks;
                
                // The jump starts only with no target, once within 48 of home or after more than
                // 40 waiting calls.
                if (thiz.target == null && (Actor.distanceBetween(thiz.posX,
                        thiz.posY,
                        thiz.homeX,
                        thiz.homeY) <= 48 ||
                        
                        thiz.waitTicks > 40))
                {
                    // Each step covers a sixth of the remaining offset, e.g. 60 units away gives
                    // 10; integer division makes an offset under 6 give 0.
                    thiz.velX = (thiz.homeX - thiz.posX) / 6;
                    thiz.velY = (thiz.homeY - thiz.posY) / 6;
                    thiz.frame = 0;
                    thiz.pose = 5;
                    thiz.itemKind = 2;
                    thiz.dir = 2;
                    thiz.waitTicks = 0;
                }
            }
        }
        else if (state == 2)
        {
            MonsterController thiz;
            
            if ((thiz = this).substate != 0)
            {
                // Substate 1 ends the sequence when there is no target and the actor is within 48
                // of prevX/prevY.
                if (thiz.substate == 1)
                    if (thiz.target == null && Actor.distanceBetween(thiz.posX,
                            thiz.posY,
                            thiz.prevX,
                            thiz.prevY) <= 48)
                        thiz.state = 0;
            }
            else if (thiz.pose == 5)
            {
                // Frame 5 is tested before the height so the landing at frame 5 skips the arc; the
                // target is sent back to prevX/prevY and sprite 7 is used.
                if (thiz.frame == 5)
                {
                    thiz.originY = 0;
                    thiz.pose = 0;
                    thiz.velX = 0;
                    thiz.velY = 0;
                    thiz.substate = 1;
                    thiz.setSprite(7, 7);
                    thiz.setPosition(thiz.prevX, thiz.prevY);
                }
                else if (thiz.frame < 2)
                    thiz.originY = (thiz.frame + 1) * 5;
                else if (!(thiz.frame == 2 || thiz.frame == 3))
                {
                    if (thiz.frame > 3)
                        thiz.originY = 12 - (thiz.frame - 3) * 5;
                }
                else
                {
                    thiz.originY = 12;
                }
            }
            else if (thiz.target == null)
            {
                ++thiz.waitTicks;
                
                // Waits only while there is no target; within 72 of home or after 10 waiting calls
                // it jumps straight down with velY 6.
                if (Actor.distanceBetween(thiz.posX, thiz.posY, thiz.homeX, thiz.homeY) <=
                        72 ||
                        
                        thiz.waitTicks >= 10)
                {
                    thiz.velX = 0;
                    thiz.velY = 6;
                    thiz.frame = 0;
                    thiz.pose = 5;
                    thiz.itemKind = 2;
                    thiz.dir = 2;
                    
                    if (thiz.carried != null)
                    {
                        // The carried object is handed back to the world with addObject and
                        // released from the actor.
                        World.addObject(thiz.carried, true);
                        thiz.carried = null;
                    }
                }
            }
        }
        else if (state == 3)
        {
            MonsterController thiz;
            
            if ((thiz = this).substate != 0)
            {
                if (thiz.substate == 1)
                {
                    thiz.waitTicks++;
                    
                    if (thiz.waitTicks == 20)
                        thiz.setPosition(thiz.posX + 120, thiz.posY);
                    
                    if (thiz.waitTicks == 50)
                        thiz.markDone();
                }
                
            }
            else if (thiz.pose == 5)
            {
                if (thiz.frame < 2)
                    thiz.originY = (thiz.frame + 1) * 5;
                else if (!(thiz.frame == 2 || thiz.frame == 3))
                {
                    // Here the descent is gated on originY rather than frame: frame 4 gives 7,
                    // frame 5 gives 2, and at frame 6 originY stays 2 before the landing sets it
                    // to 0.
                    if (thiz.originY > 3)
                        thiz.originY = 12 - (thiz.frame - 3) * 5;
                }
                else
                {
                    thiz.originY = 12;
                }
                
                if (thiz.frame == 6)
                {
                    thiz.posX = thiz.homeX;
                    thiz.posY = thiz.homeY;
                    thiz.originY = 0;
                    thiz.pose = 0;
                    thiz.velX = 0;
                    thiz.velY = 0;
                    thiz.substate = 1;
                    thiz.setSprite(3, 3);
                    
                    for (int i = 0; i < World.boats.size(); ++i)
                    {
                        Inventory b;
                        
                        if (((Actor)(b =
                                     (Inventory)World.boats.get(i))).ownerId == thiz.ownerId)
                        {
                            b.visible = false;
                            thiz.carried = b;
                            break;
                        }
                    }
                    
                    if (thiz.carried == null)
                        thiz.markDone();
                }
                
                thiz.itemKind = 2;
                thiz.dir = 2;
            }
            else
            {
                ++thiz.waitTicks;
                
                // Same approach as state 1, but the jump starts within 72 of home instead of 48.
                if (thiz.target == null && (Actor.distanceBetween(thiz.posX,
                        thiz.posY,
                        thiz.homeX,
                        thiz.homeY) <= 72 ||
                        
                        thiz.waitTicks > 40))
                {
                    thiz.velX = (thiz.homeX - thiz.posX) / 6;
                    thiz.velY = (thiz.homeY - thiz.posY) / 6;
                    thiz.frame = 0;
                    thiz.pose = 5;
                    thiz.itemKind = 2;
                    thiz.dir = 2;
                    thiz.waitTicks = 0;
                }
            }
        }
        else if (state == 4)
        {
            MonsterController thiz;
            
            if ((thiz = this).substate != 0)
            {
                if (thiz.substate == 1)
                    if (thiz.target == null && Actor.distanceBetween(thiz.posX,
                            thiz.posY,
                            thiz.prevX,
                            thiz.prevY) <= 48)
                        thiz.state = 0;
            }
            else if (thiz.pose == 5)
            {
                if (thiz.frame < 2)
                    thiz.originY = (thiz.frame + 1) * 5;
                else if (!(thiz.frame == 2 || thiz.frame == 3))
                {
                    if (thiz.originY > 3)
                        thiz.originY = 12 - (thiz.frame - 3) * 5;
                }
                else
                {
                    thiz.originY = 12;
                }
                
                // Unlike state 2, the height is updated before the frame-5 landing check, which
                // then zeroes it.
                if (thiz.frame == 5)
                {
                    thiz.originY = 0;
                    thiz.pose = 0;
                    thiz.velX = 0;
                    thiz.velY = 0;
                    thiz.substate = 1;
                    thiz.setSprite(7, 7);
                    thiz.setPosition(thiz.prevX, thiz.prevY);
                }
            }
            else if (thiz.target == null)
                if (Actor.distanceBetween(thiz.posX, thiz.posY, thiz.homeX, thiz.homeY) <=
                        48)
                {
                    thiz.velX = 0;
                    thiz.velY = -12;
                    thiz.frame = 0;
                    thiz.pose = 5;
                    thiz.itemKind = 2;
                    thiz.dir = 2;
                    
                    if (thiz.carried != null)
                    {
                        World.addObject(thiz.carried, true);
                        thiz.carried = null;
                    }
                }
        }
        
        // Advanced in every state, including 0, so checkTimeout sees how many calls have passed
        // since setState.
        ++actionTimer;
    }

    /**
     * Resets the shared state fields first; any state other than 1 to 4 gets only these resets.
     */
    public final void setState(byte st, int destX, int destY)
    {
        state = st;
        waitTicks = 0;
        target = null;
        substate = 0;
        this.homeX = 0;
        this.homeY = 0;
        actionTimer = 0;
        
        if (state == 1)
        {
            for (int i = 0; i < World.boats.size(); ++i)
            {
                Inventory b;
                
                if (((Actor)(b =
                             (Inventory)World.boats.get(i))).ownerId ==
                        
                        ownerId)
                {
                    // Home lies on the boat's row, reach units behind it: a boat at x 200 with dir
                    // 2 and reach 30 gives 170, with any other dir 230.
                    this.homeX = b.posX -
                                 (b.dir == 2 ? b.reach : -b.reach);
                    
                    this.homeY = b.posY;
                    break;
                }
            }
            
            // homeX/homeY were zeroed above, so a zero on either axis means no boat was found, or
            // the point fell on 0; the actor then finishes and returns to state 0.
            if (this.homeX != 0 && this.homeY != 0)
                offsetTarget();
            else
            {
                markDone();
                state = 0;
            }
            
        }
        else if (state != 2)
        {
            if (state == 3)
            {
                for (int i = 0; i < World.boats.size(); ++i)
                {
                    Inventory b;
                    
                    if (((Actor)(b =
                                 (Inventory)World.boats.get(i))).ownerId ==
                            
                            ownerId)
                    {
                        this.homeX = b.posX -
                                     (b.dir == 2 ? b.reach : -b.reach);
                        
                        this.homeY = b.posY;
                        break;
                    }
                }
                
                if (this.homeX != 0 && this.homeY != 0)
                    offsetTarget();
                else
                {
                    markDone();
                    state = 0;
                }
                
            }
            else if (state == 4)
            {
                // The destination becomes home, the current spot is kept in prevX/prevY for the
                // return, and the actor is placed 80 units left of home with its target on home.
                this.homeX = destX;
                this.homeY = destY;
                prevX = posX;
                prevY = posY;
                posY = this.homeY;
                posX = this.homeX - 80;
                syncToStart();
                // A fresh Inventory for this owner is built as the carried object and the owner's
                // boat is taken out of World.boats.
                carried = new Inventory(ownerId, posX, posY, 0, (byte)itemKind);
                carried.setSheet(sheet, flags);
                
                for (int i = 0; i < World.boats.size(); ++i)
                {
                    Inventory b;
                    
                    if (((Actor)(b =
                                 (Inventory)World.boats.get(i))).ownerId ==
                            
                            ownerId)
                    {
                        World.boats.remove(b);
                        break;
                    }
                }
                
                setSprite(3, 3);
                stage = 4;
            }
            
        }
        else
        {
            this.homeX = destX;
            this.homeY = destY;
            prevX = posX;
            prevY = posY;
            posY = this.homeY;
            posX = this.homeX - 80;
            carried = new Inventory(ownerId, posX, posY, 0, (byte)itemKind);
            carried.setSheet(sheet, flags);
            syncToStart();
            
            for (int i = 0; i < World.boats.size(); ++i)
            {
                Inventory b;
                
                if (((Actor)(b =
                             (Inventory)World.boats.get(i))).ownerId ==
                        
                        ownerId)
                {
                    World.boats.remove(b);
                    break;
                }
            }
            
            setSprite(3, 3);
            stage = 4;
        }
    }

    /**
     * Applies only while carrying, outside game mode 4, after more than 120 updateState calls
     * since actionTimer was last zeroed; states 1 and 3 finish, states 2 and 4 switch to sprite 7
     * and release the carried object, and all end in state 0.
     */
    public final void checkTimeout()
    {
        if (carried != null)
            if (Config.gameMode != 4)
                if (actionTimer > 120)
                {
                    if (state == 1 || state == 3)
                    {
                        markDone();
                    }
                    else if (state == 2 || state == 4)
                    {
                        setSprite(7, 7);
                        carried = null;
                        actionTimer = 0;
                    }
                    
                    state = 0;
                }
    }

    public void syncToStart()
    {
        // Only the target moves to home; posX/posY stay as they are.
        targetX = homeX;
        targetY = homeY;
    }

    public void markDone()
    {
        finished = true;
    }

    /**
     * For home (170, 100), state 1 aims at (146, 88) and state 3 at (146, 112); other states leave
     * the target unchanged.
     */
    public void offsetTarget()
    {
        if (state == 1)
        {
            targetX = homeX - 24;
            targetY = homeY - 12;
        }
        else if (state == 3)
        {
            targetX = homeX - 24;
            targetY = homeY + 12;
        }
    }

    /**
     * Only the target changes; posX/posY are left as they are.
     */
    public void setPosition(int x, int y)
    {
        targetX = x;
        targetY = y;
    }

    public final MenuButton getAltTarget()
    {
        // Returns World.attackItem only while the map reports active, otherwise null.
        if (GameState.map.isActive())
            return World.attackItem;
        
        return null;
    }

    public static void clears()
    {
        spawnTable = null;
    }
    
    static
    {
        // Registers the class under 101 and builds spawnTable as soon as the class loads.
        Static.regClass(101);
        cinitclone();
    }

    public static void cinitclone()
    {
        spawnTable = new short[][][] {
        
            {
                {
                    4, 11
                }

                , {
                    16, 10
                }

                , {
                    24, 10
                }

            }

            , {
                {
                    9, 9
                }

                , {
                    16, 7
                }

                , {
                    23, 8
                }

            }

            , {
                {
                    11, 9
                }

                , {
                    20, 8
                }

                , {
                    16, 7
                }

            }

            , {
                {
                    7, 9
                }

                , {
                    15, 13
                }

                , {
                    24, 10
                }

            }

            , {
                {
                    11, 11
                }

                , {
                    16, 9
                }

                , {
                    21, 12
                }

            }

            , {
                {
                    10, 11
                }

                , {
                    17, 10
                }

                , {
                    23, 12
                }

            }

        };
    }
}
