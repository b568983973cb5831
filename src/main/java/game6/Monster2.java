/*
 * Drives a map actor's movement and scripted behaviour. moveAndCollide adjusts its step against
 * the tile map and nearby players, and think picks wander targets or queues an attack on a nearby
 * player. setState and updateState run four boat sequences keyed by state and phase. setState must
 * run first, since it sets home, linkedItem and the starting position that updateState and
 * checkTimeout read. frameCounter counts updateState calls toward checkTimeout's limit.
 */
package game6;

public class Monster2 extends Actor {

    public int stepCount = 0;
    private int idleCounter;
    private int patrolIndex;
    public int retreatTicks = 0;
    public int sightRange;
    public int attackRange;
    public ObjectList allInfoPacket = new ObjectList("MainPlayer.vecAllInfo");
    public ObjectList partyInfoPacket = new ObjectList("MainPlayer.vecAllInfoParty");
    private int frameCounter;

    public static short[][][] spawnTable;

    /**
     * Runs only in state 0. A blocked next tile (type 1) becomes a slide along the wall, in
     * gameMode 4 linked items of nearby players can halt the move, and a stationary actor on an
     * unwalkable tile is moved to the first open tile found on a widening circle.
     */
    public final void moveAndCollide(boolean allowDiagonal) {
        if (state != 0)
            return;

        int nextTile;

        if ((nextTile = Game.tileMap.tileAt(x + dx, y + dy)) == 1) {
            Actor actor;
            // diag % columns is taken as the target tile's column: the left slide needs it above 0
            // and the right slide below columns - 1, which keeps the side test inside the map.
            int diag = Game.tileMap.indexAt((actor = this).x + ((Actor)actor).dx, ((Actor)actor).y + ((Actor)actor).dy);

            if (((Actor)actor).dy != 0) {
                // Vertical move into a wall: turn left if the tile left of the target and the tile
                // left of the current row are both type 0 or 2, else try right the same way, else
                // just drop the vertical step.
                if (diag % Game.tileMap.columns > 0 &&
                        (Game.tileMap.tileAt(((Actor)actor).x + ((Actor)actor).dx - Config.tileSize, ((Actor)actor).y + ((Actor)actor).dy) == 0 ||
                                Game.tileMap.tileAt(((Actor)actor).x + ((Actor)actor).dx - Config.tileSize, ((Actor)actor).y + ((Actor)actor).dy) == 2) &&
                        (Game.tileMap.tileAt(((Actor)actor).x + ((Actor)actor).dx - Config.tileSize, ((Actor)actor).y) == 0 ||
                                Game.tileMap.tileAt(((Actor)actor).x + ((Actor)actor).dx - Config.tileSize, ((Actor)actor).y) == 2
                )) {
                    ((Actor)actor).dx = -((Actor)actor).speed;
                    ((Actor)actor).facing = 0;
                    ((Actor)actor).dy = 0;
                } else if (diag % Game.tileMap.columns < Game.tileMap.columns - 1 &&
                        (Game.tileMap.tileAt(((Actor)actor).x + ((Actor)actor).dx + Config.tileSize, ((Actor)actor).y + ((Actor)actor).dy) == 0 ||
                                Game.tileMap.tileAt(((Actor)actor).x + ((Actor)actor).dx + Config.tileSize, ((Actor)actor).y + ((Actor)actor).dy) == 2) &&
                        (Game.tileMap.tileAt(((Actor)actor).x + ((Actor)actor).dx + Config.tileSize, ((Actor)actor).y) == 0 ||
                                Game.tileMap.tileAt(((Actor)actor).x + ((Actor)actor).dx + Config.tileSize, ((Actor)actor).y) == 2
                )) {
                    ((Actor)actor).dx = ((Actor)actor).speed;
                    ((Actor)actor).facing = 2;
                    ((Actor)actor).dy = 0;
                } else {
                    ((Actor)actor).dy = 0;
                }
            } else if (((Actor)actor).dx != 0) {
                // Horizontal move into a wall: try up, then down, with the same two-tile check one
                // tile above or below; dx is cleared in every case, so with neither side open the
                // actor stops.
                if ((Game.tileMap.tileAt(((Actor)actor).x + ((Actor)actor).dx, ((Actor)actor).y + ((Actor)actor).dy - Config.tileSize) == 0 ||
                        Game.tileMap.tileAt(((Actor)actor).x + ((Actor)actor).dx, ((Actor)actor).y + ((Actor)actor).dy - Config.tileSize) == 2) &&
                        (Game.tileMap.tileAt(((Actor)actor).x, ((Actor)actor).y + ((Actor)actor).dy - Config.tileSize) == 0 ||
                                Game.tileMap.tileAt(((Actor)actor).x, ((Actor)actor).y + ((Actor)actor).dy - Config.tileSize) == 2
                )) {
                    ((Actor)actor).dy = -((Actor)actor).speed;
                    ((Actor)actor).facing = 1;
                } else if ((Game.tileMap.tileAt(((Actor)actor).x + ((Actor)actor).dx, ((Actor)actor).y + ((Actor)actor).dy + Config.tileSize) == 0 ||
                        Game.tileMap.tileAt(((Actor)actor).x + ((Actor)actor).dx, ((Actor)actor).y + ((Actor)actor).dy + Config.tileSize) == 2) &&
                        (Game.tileMap.tileAt(((Actor)actor).x, ((Actor)actor).y + ((Actor)actor).dy + Config.tileSize) == 0 ||
                                Game.tileMap.tileAt(((Actor)actor).x, ((Actor)actor).y + ((Actor)actor).dy + Config.tileSize) == 2
                )) {
                    ((Actor)actor).dy = ((Actor)actor).speed;
                    ((Actor)actor).facing = 3;
                }
                ((Actor)actor).dx = 0;
            }


            if (((Actor)actor).dx == 0 && ((Actor)actor).dy == 0 && ((Actor)actor).moveState != 4) {
                ((Actor)actor).moveState = 0;
            }

        } else if (Config.gameMode == 4) {
            Actor actor;
            Actor me = this;

            // Only when the linked item has the same ownerId does the actor pass its step to that
            // item and test other players' items.
            if ((actor = this).linkedItem != null && ((Actor)actor).ownerId == ((Actor)((Actor)actor).linkedItem).ownerId) {
                actor.linkedItem.moveAndCollide(((Actor)actor).dx, ((Actor)actor).dy);

                for (int i = 0; i < GameScreen.playersList.size(); i++) {
                    Actor other;
                    if ((other = (Actor)GameScreen.playersList.get(i)) != actor && other.linkedItem != null && other.ownerId == ((Actor)other.linkedItem).ownerId &&
                            Actor.inRange(other.x, other.y, 50, 50)) {
                        // Each nearby item gets a zero-step update before MathUtil.collides
                        // compares it with this actor's item.
                        other.linkedItem.moveAndCollide(0, 0);

                        if (MathUtil.collides(actor.linkedItem, other.linkedItem))
                            if (actor.dx > 0 && actor.x < other.x || actor.dx < 0 && actor.x > other.x || actor.dy > 0 && actor.y <= other.y || actor.dy < 0  && actor.y > other.y) {
                                if (me.moveState != 4) {
                                    me.moveState = 0;
                                }
                                me.dx = 0;
                                me.dy = 0;
                                break;
                            }
                    }
                }
            }
        }

        int tile;

        if (dx == 0 && dy == 0) {
            // Runs only after the earlier steps left both velocities at zero, so a moving actor is
            // not relocated here.
            if (!Config.isWalkable(tile = Game.tileMap.tileAt(x, y))) {
                int radius = 24;
                // Positions are scaled by 1000 and divided back, so the trig products are added in
                // that scaled unit and rounding happens only when a tile is tested.
                int originX = x * 1000;
                int originY = y * 1000;
                int angle = 0;
                int i = 0;

                boolean foundPosition;
                do {
                    foundPosition = false;
                    int testX = originX + MathUtil.cos(angle) * radius;
                    int testY = originY + MathUtil.sin(angle) * radius;

                    // A candidate needs non-negative coordinates on a tile of type 0 or 2; the
                    // first one found becomes the position, and resetMotion clears any stale
                    // target.
                    if (testX >= 0 && testY >= 0 && ((tile = Game.tileMap.tileAt(testX / 1000, testY / 1000)) == 0 || tile == 2)) {
                        x = testX / 1000;
                        y = testY / 1000;
                        resetMotion();
                        foundPosition = true;
                    }

                    // Nine test angles per ring (0, 44, ..., 352), then the radius grows by 24:
                    // the second ring is tried at 48, the third at 72, and so on.
                    angle += 44;
                    if (angle >= 360) {
                        angle = 0;
                        radius += 24;
                    }
                } while (!foundPosition);

            }
        }
    }

    /**
     * Makes the current position the target and clears velocity; moveState 2 (set by setBehavior)
     * and 4 are kept, any other state becomes 0.
     */
    public void resetMotion() {
        dy = 0;
        dx = 0;
        targetX = x;
        targetY = y;
        if (moveState != 2 && moveState != 4) {
            moveState = 0;
        }
    }

    /**
     * moveState 2 is set after restart, and both think and resetMotion leave that state alone.
     */
    public final void setBehavior(Owner behavior, ObjectList entries) {
        scriptPlayer = new ScriptPlayer(behavior, this, entries);
        restart();
        moveState = 2;
    }

    /**
     * The current moveAi is finished first; the new MoveAi is then queued even when none was
     * running.
     */
    public void enqueueAction(Owner behavior, ObjectList entries) {
        if (moveAi != null)
            moveAi.finish();
        taskQueue.add(new MoveAi(this, entries, behavior));
    }

    public void think(){
        // On ticks where tickCount + phaseOffset is a multiple of 75 and MathUtil.nextInt(3)
        // returns 0, an actor not in moveState 2 that has a moveAi picks a random wander point;
        // every other call counts toward the idle scan.
        if ((Game.tickCount + phaseOffset) % 75 == 0 && MathUtil.nextInt(3) == 0 &&  moveState != 2 && moveAi != null) {
            int idx = MathUtil.nextInt(Actor.wanderPoints.length);
            targetX = Actor.wanderPoints[idx][0];
            targetY = Actor.wanderPoints[idx][1];
        } else {
            idleCounter++;
            // Past 80 counted calls, and only when itemIds is set, the actor halts and scans
            // players; idleCounter resets whether or not a target is found.
            if(idleCounter > 80 && itemIds != null ) {
                idleCounter = 0;
                targetX = x;
                targetY = y;

                ObjectList list  = new ObjectList();
                for(int i = 0; i < GameScreen.playersList.size(); ++i) {
                    Actor actor = (Actor) GameScreen.playersList.get(i);
                    int distance = Actor.distanceBetween(x, y, actor.x, actor.y);
                    // Only the first player within Player.attackRange2 with kindCode 1 is used;
                    // the method returns right after queuing, so the list holds one SkillInfo.
                    if(distance < Player.attackRange2&&actor.kindCode == 1) {
                        SkillInfo info = new SkillInfo(actor.ownerId, actor.kindCode);
                        info.setValues(actor.rangeW / 10, actor.rangeH - actor.rangeW / 10, 0);
                        list.add(info);
                        // itemIds is used in rotation: with three ids, successive attacks use
                        // indexes 0, 1, 2, 0.
                        enqueueAction(new Owner((short)-1, itemIds[patrolIndex]), list);
                        patrolIndex++;
                        if(patrolIndex >= itemIds.length) {
                            patrolIndex = 0;
                        }
                        return;
                    }
                }
            }
        }

    }

    /**
     * Per-call driver for the sequences set up by setState. States 1 and 3 move the actor to its
     * owner's boat, hide it and link it, then leave. States 2 and 4 hop off and walk back to where
     * setState found the actor. Phase 0 waits and then runs a hop (moveState 5); phase 1 finishes.
     */
    public final void updateState() {
        if (state == 1) {
            if (phase == 0) {
                if (moveState == 5) {
                    if (frameStep < 2) {
                        // Bob height by step: steps 0 to 5 give 5, 10, 12, 12, 7 and 2, and at
                        // step 6 the landing block resets it to 0.
                        bobOffset = (frameStep + 1) * 5;
                    } else if (frameStep == 2 || frameStep == 3) {
                        bobOffset = 12;
                    } else if (frameStep > 3) {
                        bobOffset = 12 - (frameStep - 3) * 5;
                    }

                    if (frameStep == 6) {
                        // The landing snaps onto home and makes it the target as well, so no
                        // leftover target moves the actor on.
                        x = homeX;
                        y = homeY;
                        targetX = x;
                        targetY = y;
                        bobOffset = 0;
                        moveState = 0;
                        dx = 0;
                        dy = 0;
                        phase = 1;
                        setAnim(3, 3);
                        for (int i = 0; i < GameScreen.boatList.size(); i++) {
                            Inventory item;
                            // The first boat in boatList with this owner is hidden and linked; if
                            // there is none, the actor is marked for removal.
                            if (((Actor) (item = (Inventory) GameScreen.boatList.get(i))).ownerId == ownerId) {
                                item.visible = false;
                                linkedItem = item;
                                break;
                            }
                        }
                        if (linkedItem == null)
                            markForRemoval();
                    }
                    stance = 2;
                    facing = 2;
                } else {
                    waitTicks++;
                    // The hop starts once within 48 of home or after more than 40 waiting calls;
                    // dx and dy are a sixth of the remaining gap, e.g. 60 away gives 10 per step.
                    if (target == null && (Actor.distanceBetween(x, y, homeX, homeY) <= 48 || waitTicks > 40)) {
                        dx = (homeX - x) / 6;
                        dy = (homeY - y) / 6;
                        frameStep = 0;
                        moveState = 5;
                        stance = 2;
                        facing = 2;
                        waitTicks = 0;
                    }
                }
            } else if (phase == 1) {
                waitTicks++;
                // waitTicks was reset when the hop began and is not counted during it, so 20 calls
                // after landing the target moves 120 to the right, and at 50 the actor is removed.
                if (waitTicks == 20)
                    setPosition(x + 40 * 3, y);
                if (waitTicks == 50)
                    markForRemoval();
            }
        } else if (state == 2) {
            if (phase == 0) {
                if (moveState == 5) {
                    if (frameStep == 5) {
                        bobOffset = 0;
                        moveState = 0;
                        dx = 0;
                        dy = 0;
                        phase = 1;
                        setAnim(7, 7);
                        // After five hop steps the actor heads back to prevX/prevY, recorded by
                        // setState.
                        setPosition(prevX,prevY);
                    } else if (frameStep < 2) {
                        bobOffset = (frameStep + 1) * 5;
                    } else if (frameStep == 2 || frameStep == 3) {
                        bobOffset = 12;
                    } else if (frameStep > 3) {
                        bobOffset = 12 - (frameStep - 3) * 5;
                    }
                } else if (target == null) {
                    waitTicks++;
                    // Leaving starts when within 72 of home or after 10 waiting calls; the linked
                    // item is handed to GameScreen.addUnit before the hop.
                    if (Actor.distanceBetween(x, y, homeX, homeY) <= 72 || waitTicks >= 10) {
                        dx = 0;
                        dy = 6;
                        frameStep = 0;
                        moveState = 5;
                        stance = 2;
                        facing = 2;
                        if (linkedItem != null) {
                            GameScreen.addUnit(linkedItem, true);
                            linkedItem = null;
                        }
                    }
                }
            } else if (phase == 1 && target == null &&
                    Actor.distanceBetween(x, y, prevX, prevY) <= 48) {
                // Back within 48 of the recorded position with no target, the sequence ends in
                // state 0.
                state = 0;
            }
        } else if (state == 3) {
            if (phase == 0) {
                if (moveState == 5) {
                    if (frameStep < 2) {
                        bobOffset = (frameStep + 1) * 5;
                    } else if (frameStep == 2 || frameStep == 3) {
                        bobOffset = 12;
                    } else if (bobOffset > 3) {
                        bobOffset = 12 - (frameStep - 3) * 5;
                    }

                    if (frameStep == 6) {
                        x = homeX;
                        y = homeY;
                        bobOffset = 0;
                        moveState = 0;
                        dx = 0;
                        dy = 0;
                        phase = 1;
                        setAnim(3, 3);

                        for (int i = 0; i < GameScreen.boatList.size(); i++) {
                            Inventory item;
                            if (((Actor) (item = (Inventory) GameScreen.boatList.get(i))).ownerId == ownerId) {
                                item.visible = false;
                                linkedItem = item;
                                break;
                            }
                        }
                        if (linkedItem == null)
                            markForRemoval();
                    }
                    stance = 2;
                    facing = 2;
                } else {
                    waitTicks++;
                    if (target == null && (Actor.distanceBetween(x, y, homeX, homeY) <= 72 || waitTicks > 40)) {
                        dx = (homeX - x) / 6;
                        dy = (homeY - y) / 6;
                        frameStep = 0;
                        moveState = 5;
                        stance = 2;
                        facing = 2;
                        waitTicks = 0;
                    }
                }
            } else if (phase == 1) {
                waitTicks++;
                if (waitTicks == 20)
                    setPosition(x + 40 * 3, y);
                if (waitTicks == 50)
                    markForRemoval();
            }
        } else if (state == 4) {
            if (phase == 0) {
                if (moveState == 5) {
                    if (frameStep < 2) {
                        bobOffset = (frameStep + 1) * 5;
                    } else if (frameStep == 2 || frameStep == 3) {
                        bobOffset = 12;
                    } else if (bobOffset > 3) {
                        bobOffset = 12 - (frameStep - 3) * 5;
                    }
                    if (frameStep == 5) {
                        bobOffset = 0;
                        moveState = 0;
                        dx = 0;
                        dy = 0;
                        phase = 1;
                        setAnim(7, 7);
                        setPosition(prevX,prevY);
                    }
                } else if (target == null) {
                    // Unlike state 2 there is no wait timeout and the hop goes up (dy -12); only
                    // coming within 48 of home starts it.
                    if (Actor.distanceBetween(x, y, homeX, homeY) <= 48) {
                        dx = 0;
                        dy = -12;
                        frameStep = 0;
                        moveState = 5;
                        stance = 2;
                        facing = 2;
                        if (linkedItem != null) {
                            GameScreen.addUnit(linkedItem, true);
                            linkedItem = null;
                        }
                    }
                }
            } else if (phase == 1 && target == null &&
                    Actor.distanceBetween(x, y, prevX, prevY) <= 48) {
                state = 0;
            }
        }
        // Counted in every state, including 0, and reset only by setState and the state 2/4 branch
        // of checkTimeout.
        frameCounter++;
    }


    /**
     * Resets the per-sequence fields, then sets the sequence up: states 1 and 3 need the owner's
     * boat, states 2 and 4 start from spawnX/spawnY, and any other value only resets.
     */
    public final void setState(byte newState, int spawnX, int spawnY) {
        state = newState;
        waitTicks = 0;
        target = null;
        phase = 0;
        homeX = 0;
        homeY = 0;
        frameCounter = 0;
        if (state == 1) {
            for (int i = 0; i < GameScreen.boatList.size(); i++) {
                Inventory item;
                if (((Actor) (item = (Inventory) GameScreen.boatList.get(i))).ownerId == ownerId) {
                    // Home is the boat's x moved by halfWidth against its facing: a boat at x 300
                    // with halfWidth 40 gives 260 when facing is 2, else 340.
                    homeX = item.x - (item.facing == 2 ? item.halfWidth : -item.halfWidth);
                    homeY = item.y;
                    break;
                }
            }
            // A zero home coordinate is treated as no boat found, so a boat whose computed home
            // lies on x or y 0 also ends the sequence.
            if (homeX == 0 || homeY == 0) {
                markForRemoval();
                state = 0;
                return;
            }
            snapToSpot();
        } else if (state == 2) {
            homeX = spawnX;
            homeY = spawnY;
            // The starting position is kept in prevX/prevY for the walk back, and the actor jumps
            // to 80 left of home on the spawn row.
            prevX = x;
            prevY = y;
            y = homeY;
            x = homeX - 80;
            // A new Inventory at the jump position becomes linkedItem until updateState hands it
            // to GameScreen.addUnit.
            linkedItem = new Inventory(ownerId, x, y, 0, (byte) stance);
            linkedItem.attach(slotIndex, buff);
            moveToTarget();
            for (int i = 0; i < GameScreen.boatList.size(); i++) {
                Inventory item;
                if (((Actor) (item = (Inventory) GameScreen.boatList.get(i))).ownerId == ownerId) {
                    // The owner's old boat leaves boatList; the break right after remove keeps the
                    // loop from reading shifted indexes.
                    GameScreen.boatList.remove(item);
                    break;
                }
            }
            setAnim(3, 3);
            animSpeed = 4;
        } else if (state == 3) {
            for (int i = 0; i < GameScreen.boatList.size(); i++) {
                Inventory item;
                if (((Actor) (item = (Inventory) GameScreen.boatList.get(i))).ownerId == ownerId) {
                    homeX = item.x - (item.facing == 2 ? item.halfWidth : -item.halfWidth);
                    homeY = item.y;
                    break;
                }
            }
            if (homeX == 0 || homeY == 0) {
                markForRemoval();
                state = 0;
                return;
            }
            snapToSpot();
        } else if (state == 4) {
            homeX = spawnX;
            homeY = spawnY;
            prevX = x;
            prevY = y;
            y = homeY;
            x = homeX - 80;
            moveToTarget();
            linkedItem = new Inventory(ownerId, x, y, 0,(byte) stance);
            linkedItem.attach(slotIndex, buff);
            for (int i = 0; i < GameScreen.boatList.size(); i++) {
                Inventory item;
                if (((Actor) (item = (Inventory) GameScreen.boatList.get(i))).ownerId == ownerId) {
                    GameScreen.boatList.remove(item);
                    break;
                }
            }
            setAnim(3, 3);
            animSpeed = 4;
        }
    }

    /**
     * After more than 120 updateState calls with an item still linked, outside gameMode 4, the
     * sequence is abandoned: states 1 and 3 remove the actor, states 2 and 4 switch to animation 7
     * and drop the item, and state becomes 0.
     */
    public final void checkTimeout() {
        if (linkedItem != null && Config.gameMode != 4 && frameCounter > 120) {
            if (state == 1 || state == 3)
                markForRemoval();
            else if (state == 2 || state == 4) {
                setAnim(7, 7);
                linkedItem = null;
                frameCounter = 0;
            }
            state = 0;
        }
    }

    public void moveToTarget(){
        targetX = this.homeX;
        targetY = this.homeY;
    }

    public void markForRemoval() {
        removeFlag = true;
    }

    /**
     * The approach target sits 24 left of home and 12 above it for state 1, or 12 below for state
     * 3; other states leave the target unchanged.
     */
    public void snapToSpot() {
        if (state == 1) {
            targetX = homeX - 24;
            targetY = homeY - 12;
        } else if (state == 3) {
            targetX = homeX - 24;
            targetY = homeY + 12;
        }
    }

    public void setPosition(int newX, int newY) {
        targetX = newX;
        targetY = newY;
    }

    public final ActionButton getCursorIcon() {
        return Game.tileMap.isReady() ? GameScreen.menuSelected : null;
    }

    static {
        Static.regClass(101);
        cinitclone();
    }

    public static void cinitclone() {
        // Six rows of three short pairs, rebuilt on each cinitclone and dropped by clears.
        spawnTable = new short[][][] {
                {{4, 11}, {16, 10}, {24, 10}},
                {{9, 9}, {16, 7}, {23, 8}},
                {{11, 9}, {20, 8}, {16, 7}},
                {{7, 9}, {15, 13}, {24, 10}},
                {{11, 11}, {16, 9}, {21, 12}},
                {{10, 11}, {17, 10}, {23, 12}}};
    }


    public static  void clears(){
        spawnTable = null;
    }

}
