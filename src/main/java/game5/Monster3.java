/*
 * Moves a grid-walking actor and runs its timed hop sequences. stepOnGrid sidesteps tiles coded 1
 * and pushes a stopped actor off a non-free tile. wander either picks a random wander point or,
 * after more than 80 counted calls, queues a move task toward a nearby player. setMode must run
 * before updateState for a given mode, because it sets targetX/targetY and prevX/prevY and zeroes
 * phase, phaseTicks and updateCount. Modes 1 and 3 hop onto a spot beside a same-team
 * World.vecBoat entry and attach it; modes 2 and 4 start beside a given point with a new Inventory
 * attached, hop off, release it and walk back. checkTimeout ends a mode once updateCount passes
 * 120.
 */
package game5;

public class Monster3 extends Actor {

    public int cooldownTicks = 0;
    /**
     * Counts wander calls that did not take a wander point; a player scan runs once it exceeds 80,
     * and the scan resets it to 0.
     */
    private int scanTicks;
    /**
     * Cyclic index into dropTable for the next queued task; it wraps to 0 at the table length.
     */
    private int phraseIndex;
    /**
     * Six groups of three number pairs, built by cinitclone and released by clears.
     */
    public static short[][][] pathTable;
    public int waitTicks = 0;
    public int level;
    public int rank;
    public ObjectList allInfoPacket = new ObjectList("MainPlayer.vecAllInfo");
    public ObjectList partyInfoPacket = new ObjectList("MainPlayer.vecAllInfoParty");
    /**
     * Calls to updateState since the last setMode or timeout reset; checkTimeout compares it with
     * 120.
     */
    private int updateCount;

    /**
     * Works only in mode 0 and mostly changes velocity, not position. Tile code 1 blocks movement,
     * and codes 0 and 2 count as walkable for sidesteps and relocation.
     */
    public final void stepOnGrid(boolean checkTeam) {

        if (this.mode != 0)
            return;

        int tile;
        // Probes the tile one step ahead; a 1 there triggers a sidestep instead of a move into it.
        if ((tile = GameState3.tileMap.tileAt(this.posX + this.velX, this.posY + this.velY)) == 1) {

            int index;
            index = GameState3.tileMap.indexAt(this.posX + this.velX, this.posY + this.velY);

            // When moving vertically, turn left if not in the first column and the left-hand tile
            // is walkable both one step ahead and at the current row. Otherwise try the right (not
            // in the last column), and otherwise just drop vertical motion.
            if (this.velY != 0) {

                if (index % GameState3.tileMap.columns > 0 && (GameState3.tileMap.tileAt(this.posX + this.velX - Config.tileSize, this.posY + this.velY) == 0 || GameState3.tileMap.tileAt(this.posX + this.velX - Config.tileSize, this.posY + this.velY) == 2) && (GameState3.tileMap.tileAt(this.posX + this.velX - Config.tileSize, this.posY) == 0 || GameState3.tileMap.tileAt(this.posX + this.velX - Config.tileSize, this.posY) == 2)) {
                    this.velX = -this.speed;
                    this.facing = 0;
                    this.velY = 0;
                } else if (index % GameState3.tileMap.columns < GameState3.tileMap.columns - 1 && (GameState3.tileMap.tileAt(this.posX + this.velX + Config.tileSize, this.posY + this.velY) == 0 || GameState3.tileMap.tileAt(this.posX + this.velX + Config.tileSize, this.posY + this.velY) == 2) && (GameState3.tileMap.tileAt(this.posX + this.velX + Config.tileSize, this.posY) == 0 || GameState3.tileMap.tileAt(this.posX + this.velX + Config.tileSize, this.posY) == 2)) {
                    this.velX = this.speed;
                    this.facing = 2;
                    this.velY = 0;
                } else {
                    this.velY = 0;
                }
            } else if (this.velX != 0) {

                // When moving horizontally, prefer turning up, then down; each needs walkable
                // tiles both at the next column and at the current one. velX is zeroed either way,
                // so with neither side free the actor stops.
                if ((GameState3.tileMap.tileAt(this.posX + this.velX, this.posY + this.velY - Config.tileSize) == 0 || GameState3.tileMap.tileAt(this.posX + this.velX, this.posY + this.velY - Config.tileSize) == 2) && (GameState3.tileMap.tileAt(this.posX, this.posY + this.velY - Config.tileSize) == 0 || GameState3.tileMap.tileAt(this.posX, this.posY + this.velY - Config.tileSize) == 2)) {
                    this.velY = -this.speed;
                    this.facing = 1;
                } else if ((GameState3.tileMap.tileAt(this.posX + this.velX, this.posY + this.velY + Config.tileSize) == 0 || GameState3.tileMap.tileAt(this.posX + this.velX, this.posY + this.velY + Config.tileSize) == 2) && (GameState3.tileMap.tileAt(this.posX, this.posY + this.velY + Config.tileSize) == 0 || GameState3.tileMap.tileAt(this.posX, this.posY + this.velY + Config.tileSize) == 2)) {
                    this.velY = this.speed;
                    this.facing = 3;
                }

                this.velX = 0;
            }

            // A blocked actor with no sidestep goes idle, except that state 4 is kept.
            if (this.velX == 0 && this.velY == 0 && this.state != 4)
                this.state = 0;

        } else if (Config.mode == 4) {

            // Reached only when the global Config.mode is 4 and the tile ahead is not 1. An
            // attachment of the actor's own team is carried along by the actor's velocity.
            if (this.attached != null && this.team == ((Actor) this.attached).team) {

                this.attached.move(this.velX, this.velY);

                // Scans other nearby players that carry a same-team attachment. At the first one
                // whose attachment overlaps this one while this actor moves toward that player on
                // either axis, this actor stops and the loop ends.
                for (int i = 0; i < World.vecPlayers.size(); i++) {

                    Actor monster;
                    if ((monster = (Actor) World.vecPlayers.get(i)) == this
                            || monster.attached == null
                            || monster.team != ((Actor) monster.attached).team
                            || !Actor.isNear(monster.posX, monster.posY, 50, 50))
                        continue;

                    monster.attached.move(0, 0);

                    // Example with overlapping attachments: velX 3 at posX 100 toward a player at
                    // 140 makes the first term false, so the actor stops. At posX 160 with velY 0,
                    // all four terms hold and that player is skipped.
                    if (!MathUtil.overlaps(this.attached, monster.attached)
                            || (this.velX <= 0 || this.posX >= monster.posX)
                             && (this.velX >= 0 || this.posX <= monster.posX)
                             && (this.velY <= 0 || this.posY > monster.posY)
                             && (this.velY >= 0 || this.posY <= monster.posY))
                        continue;

                    if (this.state != 4)
                        this.state = 0;

                    this.velX = 0;
                    this.velY = 0;
                    break;
                }
            }
        }

        int tileHere;
        // A stopped actor on a tile that is not free is pushed to the nearest passable tile.
        if (this.velX == 0 && this.velY == 0
                && !Config.isFree(tileHere = GameState3.tileMap.tileAt(this.posX, this.posY))) {

            // search outward in widening circles for the nearest free tile
            int radius = 24;
            // The centre is scaled by 1000 and each candidate is divided by 1000 again. The
            // MathUtil.cos and MathUtil.sin results times the radius are therefore added at that
            // scale.
            int cx = this.posX * 1000;
            int cy = this.posY * 1000;
            // The angle advances by 44 per try and wraps at 360, giving nine samples (0 to 352)
            // per ring before the radius grows by 24.
            int angle = 0;
            int spare = 0;
            int argb;

            do {
                argb = 0;
                int nx = cx + MathUtil.cos(angle) * radius;
                int ny = cy + MathUtil.sin(angle) * radius;
                int nextTile;
                // Candidates with a negative coordinate are skipped. The first one on tile 0 or 2
                // becomes the new position and ends the loop, so rings are searched outward and
                // each ring in angle order.
                if (nx >= 0 && ny >= 0
                        && ((nextTile = GameState3.tileMap.tileAt(nx / 1000, ny / 1000)) == 0
                         || nextTile == 2)) {

                    this.posX = nx / 1000;
                    this.posY = ny / 1000;
                    // resetMovement also snaps destX/destY to the new spot, so the actor does not
                    // head back toward its old destination.
                    this.resetMovement();
                    argb = 1;
                }
                if ((angle += 44) >= 360) {
                    angle = 0;
                    radius += 24;
                }

            } while (argb == 0);
        }
    }

    /**
     * Stops motion and makes the current position the destination; states 2 and 4 survive, and any
     * other state becomes 0.
     */
    public void resetMovement() {

        this.velY = 0;
        this.velX = 0;
        this.destX = this.posX;
        this.destY = this.posY;

        if (this.state != 2 && this.state != 4)
            this.state = 0;
    }

    /**
     * Installs a new AiBrain over the item and list and clears state through resetState. It then
     * sets state 2, which resetMovement keeps and which stops wander from picking random points.
     */
    public final void initBehavior(ItemInstance itemInstance, ObjectList persistList) {
        this.brain = new AiBrain(itemInstance, this, persistList);
        this.resetState();
        this.state = 2;
    }

    /**
     * Stops any running brain first, then appends a MoveTask to taskQueue without removing earlier
     * tasks.
     */
    public void enqueue(ItemInstance itemInstance, ObjectList persistList) {
        if (this.activeBrain != null)
            this.activeBrain.stop();
        this.taskQueue.add(new MoveTask(this, persistList, itemInstance));
    }

    public void wander() {

        ObjectList   events;
        // Once every 75 ticks (shifted per actor by tickOffset), a 1 in 3 roll lets an actor that
        // is not in state 2 and has an active brain take a random wander point as its destination.
        // That call skips the scan counter entirely.
        if ((GameState3.tick + this.tickOffset) % 75 == 0
                && MathUtil.randomBelow(3) == 0
                && this.state != 2
                && this.activeBrain != null) {

            int index = MathUtil.randomBelow(Actor.wanderPoints.length);
            this.destX = Actor.wanderPoints[index][0];
            this.destY = Actor.wanderPoints[index][1];
            return;
        }

        this.scanTicks++;
        // The scan needs a dropTable and runs on the 81st counted call. It stops the actor in
        // place first, even if no player turns out to be in range.
        if (this.scanTicks > 80 && this.dropTable != null) {

            this.scanTicks = 0;
            this.destX = this.posX;
            this.destY = this.posY;
            events = new ObjectList();

            for (int i = 0; i < World.vecPlayers.size(); i++) {

                Actor player = (Actor) World.vecPlayers.get(i);

                // Only the first player within aggroRange whose entityKind is 1 is used.
                if (Actor.distanceBetween(this.posX, this.posY, player.posX, player.posY)
                        < GameState.aggroRange
                        && player.entityKind == 1) {

                    SpawnEntry entry = new SpawnEntry(player.team, player.entityKind);
                    // The position is drawX/10, drawY minus drawX/10, and 0; for example drawX 250
                    // and drawY 400 give (25, 375, 0).
                    entry.setPosition(player.drawX / 10, player.drawY - player.drawX / 10, 0);
                    events.add(entry);
                    // The task item gets id -1 and the next dropTable entry, with the one-entry
                    // events list as its persist list.
                    this.enqueue(new ItemInstance((short) -1, this.dropTable[this.phraseIndex]), events);
                    this.phraseIndex++;
                    if (this.phraseIndex >= this.dropTable.length)
                        this.phraseIndex = 0;
                    break;
                }
            }
        }
    }

    /**
     * Advances the current mode by one tick. Each mode has phase 0 (approach the target, then a
     * frame-counted hop in state 5) and phase 1 (after the hop). Every call counts toward
     * updateCount.
     */
    public final void updateState() {

        Inventory   item;
        if (this.mode == 1) {

            if (this.phase == 0) {

                if (this.state == 5) {

                    // Hop arc by frame: frames 0 and 1 lift offsetY to 5 and 10, frames 2 and 3
                    // hold 12, and later frames fall by 5 each (frame 4 gives 7, frame 5 gives 2).
                    if (this.frameIndex < 2) {
                        this.offsetY = (this.frameIndex + 1) * 5;
                    } else if (this.frameIndex == 2 || this.frameIndex == 3) {
                        this.offsetY = 12;
                    } else if (this.frameIndex > 3) {
                        this.offsetY = 12 - (this.frameIndex - 3) * 5;
                    }

                    // On frame 6 the actor lands exactly on the target, stops and enters phase 1.
                    // It takes the first World.vecBoat entry of its team, hiding and attaching it,
                    // and is marked dead if none matches.
                    if (this.frameIndex == 6) {

                        this.posX = this.targetX;
                        this.posY = this.targetY;
                        this.destX = this.posX;
                        this.destY = this.posY;
                        this.offsetY = 0;
                        this.state = 0;
                        this.velX = 0;
                        this.velY = 0;
                        this.phase = 1;
                        this.setAnim(3, 3);

                        for (int i = 0; i < World.vecBoat.size(); i++) {

                            if (((Actor) (item = (Inventory) World.vecBoat.get(i))).team == this.team) {

                                item.visible = false;
                                this.attached = item;
                                break;
                            }
                        }

                        if (this.attached == null) {
                            this.markDead();
                        }

                    }

                    // Layer 2 and facing 2 are reapplied on every hop tick.
                    this.layer = 2;
                    this.facing = 2;
                } else {

                    // phaseTicks caps the approach: after 40 ticks the hop starts even if the
                    // actor is still more than 48 away.
                    this.phaseTicks++;

                    if (this.focus == null
                            && (Actor.distanceBetween(this.posX, this.posY, this.targetX, this.targetY) <= 48
                             || this.phaseTicks > 40)) {

                        // The velocity covers the gap in six frames, truncated; a gap of 62 gives
                        // 10 per frame. phaseTicks is zeroed here and does not advance during the
                        // hop, so phase 1 counts from 0.
                        this.velX = (this.targetX - this.posX) / 6;
                        this.velY = (this.targetY - this.posY) / 6;
                        this.frameIndex = 0;
                        this.state = 5;
                        this.layer = 2;
                        this.facing = 2;
                        this.phaseTicks = 0;
                    }
                }

            } else {
                if (this.phase == 1) {

                    // At tick 20 of phase 1 the destination moves 120 to the right, since
                    // setPosition only sets destX/destY. At tick 50 the actor is marked dead.
                    this.phaseTicks++;
                    if (this.phaseTicks == 20)
                        this.setPosition(this.posX + 120, this.posY);
                    if (this.phaseTicks == 50)
                        this.markDead();
                }
            }

        } else if (this.mode == 2) {

            if (this.phase == 0) {

                if (this.state == 5) {

                    // The mode 2 hop finishes on frame 5: phase 1 begins and the actor heads back
                    // to the prevX/prevY that setMode saved.
                    if (this.frameIndex == 5) {

                        this.offsetY = 0;
                        this.state = 0;
                        this.velX = 0;
                        this.velY = 0;
                        this.phase = 1;
                        this.setAnim(7, 7);
                        this.setPosition(this.prevX, this.prevY);
                    } else if (this.frameIndex < 2) {
                        this.offsetY = (this.frameIndex + 1) * 5;
                    } else if (this.frameIndex == 2 || this.frameIndex == 3) {
                        this.offsetY = 12;
                    } else if (this.frameIndex > 3) {
                        this.offsetY = 12 - (this.frameIndex - 3) * 5;
                    }

                } else if (this.focus == null) {

                    this.phaseTicks++;

                    // The hop starts within 72 of the target or after 10 ticks and moves straight
                    // down at 6 per frame. The carried attachment is handed to World.addSprite and
                    // then cleared.
                    if (Actor.distanceBetween(this.posX, this.posY, this.targetX, this.targetY) <= 72
                            || this.phaseTicks >= 10) {

                        this.velX = 0;
                        this.velY = 6;
                        this.frameIndex = 0;
                        this.state = 5;
                        this.layer = 2;
                        this.facing = 2;

                        if (this.attached != null) {
                            World.addSprite(this.attached, true);
                            this.attached = null;
                        }
                    }
                }

            } else if (this.phase == 1 && this.focus == null
                    && Actor.distanceBetween(this.posX, this.posY, this.prevX, this.prevY) <= 48) {

                // Once back within 48 of the saved position with no focus, the actor returns to
                // mode 0 and stepOnGrid works again.
                this.mode = 0;
            }

        } else if (this.mode == 3) {

            // Mode 3 follows the same approach, hop, attach and phase 1 timing as mode 1 but
            // starts the hop within 72. Its landing leaves destX/destY unchanged.
            if (this.phase == 0) {

                if (this.state == 5) {

                    if (this.frameIndex < 2) {
                        this.offsetY = (this.frameIndex + 1) * 5;
                    } else if (this.frameIndex == 2 || this.frameIndex == 3) {
                        this.offsetY = 12;
                    } else if (this.offsetY > 3) {
                        this.offsetY = 12 - (this.frameIndex - 3) * 5;
                    }

                    if (this.frameIndex == 6) {

                        this.posX = this.targetX;
                        this.posY = this.targetY;
                        this.offsetY = 0;
                        this.state = 0;
                        this.velX = 0;
                        this.velY = 0;
                        this.phase = 1;
                        this.setAnim(3, 3);

                        for (int i = 0; i < World.vecBoat.size(); i++) {

                            if (((Actor) (item = (Inventory) World.vecBoat.get(i))).team == this.team) {

                                item.visible = false;
                                this.attached = item;
                                break;
                            }
                        }

                        if (this.attached == null) {
                            this.markDead();
                        }

                    }

                    this.layer = 2;
                    this.facing = 2;
                } else {

                    this.phaseTicks++;

                    if (this.focus == null
                            && (Actor.distanceBetween(this.posX, this.posY, this.targetX, this.targetY) <= 72
                             || this.phaseTicks > 40)) {

                        this.velX = (this.targetX - this.posX) / 6;
                        this.velY = (this.targetY - this.posY) / 6;
                        this.frameIndex = 0;
                        this.state = 5;
                        this.layer = 2;
                        this.facing = 2;
                        this.phaseTicks = 0;
                    }
                }

            } else {
                if (this.phase == 1) {

                    this.phaseTicks++;
                    if (this.phaseTicks == 20)
                        this.setPosition(this.posX + 120, this.posY);
                    if (this.phaseTicks == 50)
                        this.markDead();
                }
            }

        } else if (this.mode == 4) {

            // Mode 4 starts its hop only within 48 of the target, with no tick limit, and moves up
            // at 12 per frame. It ends on frame 5 and returns to mode 0 the same way as mode 2.
            if (this.phase == 0) {

                if (this.state == 5) {

                    if (this.frameIndex < 2) {
                        this.offsetY = (this.frameIndex + 1) * 5;
                    } else if (this.frameIndex == 2 || this.frameIndex == 3) {
                        this.offsetY = 12;
                    } else if (this.offsetY > 3) {
                        this.offsetY = 12 - (this.frameIndex - 3) * 5;
                    }

                    if (this.frameIndex == 5) {

                        this.offsetY = 0;
                        this.state = 0;
                        this.velX = 0;
                        this.velY = 0;
                        this.phase = 1;
                        this.setAnim(7, 7);
                        this.setPosition(this.prevX, this.prevY);
                    }

                } else if (this.focus == null
                        && Actor.distanceBetween(this.posX, this.posY, this.targetX, this.targetY) <= 48) {

                    this.velX = 0;
                    this.velY = -12;
                    this.frameIndex = 0;
                    this.state = 5;
                    this.layer = 2;
                    this.facing = 2;

                    if (this.attached != null) {
                        World.addSprite(this.attached, true);
                        this.attached = null;
                    }
                }

            } else if (this.phase == 1 && this.focus == null
                    && Actor.distanceBetween(this.posX, this.posY, this.prevX, this.prevY) <= 48) {

                this.mode = 0;
            }
        }

        this.updateCount++;
    }

    /**
     * Resets all per-mode progress and zeroes the target, so a target still at 0 afterwards means
     * no usable same-team World.vecBoat entry was found. tx and ty are read only by modes 2 and 4.
     */
    public final void setMode(byte m, int tx, int ty) {

        Inventory   item;
        this.mode = m;
        this.phaseTicks = 0;
        this.focus = null;
        this.phase = 0;
        this.targetX = 0;
        this.targetY = 0;
        this.updateCount = 0;

        if (this.mode == 1) {

            for (int i = 0; i < World.vecBoat.size(); i++) {

                if (((Actor) (item = (Inventory) World.vecBoat.get(i))).team == this.team) {

                    // The target sits reach pixels to the side of the entry: left of it when it
                    // faces 2, right otherwise. For example posX 300 and reach 40 give 260 when
                    // facing 2 and 340 otherwise.
                    this.targetX = item.posX - (item.facing == 2
                            ? item.reach
                            : -item.reach);
                    this.targetY = item.posY;
                    break;
                }
            }

            // A zero x or y, whether because no entry matched or because the entry lies at 0,
            // kills the actor and drops it back to mode 0.
            if (this.targetX == 0 || this.targetY == 0) {

                this.markDead();
                this.mode = 0;
            } else {
                this.setOffset();
            }

        } else if (this.mode == 2) {

            this.targetX = tx;
            this.targetY = ty;
            // The old position is saved before the actor is moved 80 left of the target, so phase
            // 1 can walk back to it.
            this.prevX = this.posX;
            this.prevY = this.posY;
            this.posY = this.targetY;
            this.posX = this.targetX - 80;
            // A fresh Inventory with the actor's sprite is attached, and the first same-team
            // World.vecBoat entry is removed below.
            this.attached = new Inventory(this.team, this.posX, this.posY, 0, (byte) this.layer);
            this.attached.setSprite(this.sprite, this.ownerId);
            // resetToHome makes the target the destination, so the actor walks the 80 pixels to
            // the right.
            this.resetToHome();

            for (int i = 0; i < World.vecBoat.size(); i++) {

                if (((Actor) (item = (Inventory) World.vecBoat.get(i))).team == this.team) {

                    World.vecBoat.remove(item);
                    break;
                }
            }

            this.setAnim(3, 3);
            this.renderMode = 4;

        } else if (this.mode == 3) {

            for (int i = 0; i < World.vecBoat.size(); i++) {

                if (((Actor) (item = (Inventory) World.vecBoat.get(i))).team == this.team) {

                    this.targetX = item.posX - (item.facing == 2
                            ? item.reach
                            : -item.reach);
                    this.targetY = item.posY;
                    break;
                }
            }

            if (this.targetX == 0 || this.targetY == 0) {

                this.markDead();
                this.mode = 0;
            } else {
                this.setOffset();
            }

        } else if (this.mode == 4) {

            this.targetX = tx;
            this.targetY = ty;
            this.prevX = this.posX;
            this.prevY = this.posY;
            this.posY = this.targetY;
            this.posX = this.targetX - 80;
            this.resetToHome();
            this.attached = new Inventory(this.team, this.posX, this.posY, 0, (byte) this.layer);
            this.attached.setSprite(this.sprite, this.ownerId);

            for (int i = 0; i < World.vecBoat.size(); i++) {

                if (((Actor) (item = (Inventory) World.vecBoat.get(i))).team == this.team) {

                    World.vecBoat.remove(item);
                    break;
                }
            }

            this.setAnim(3, 3);
            this.renderMode = 4;
        }
    }

    /**
     * Acts only while something is attached, outside global Config.mode 4, and after more than 120
     * updateState calls. Modes 1 and 3 kill the actor; modes 2 and 4 drop the attachment without
     * adding it to the world and restart the count. Either way the mode returns to 0.
     */
    public final void checkTimeout() {

        if (this.attached != null && Config.mode != 4 && this.updateCount > 120) {

            if (this.mode == 1 || this.mode == 3) {

                this.markDead();

            } else if (this.mode == 2 || this.mode == 4) {

                this.setAnim(7, 7);
                this.attached = null;
                this.updateCount = 0;
            }

            this.mode = 0;
        }
    }

    /**
     * Makes the mode target the walking destination.
     */
    public void resetToHome() {
        this.destX = this.targetX;
        this.destY = this.targetY;
    }

    public void markDead() {
        this.dead = true;
    }

    /**
     * Approach point for modes 1 and 3: 24 left of the target, with y 12 less in mode 1 and 12
     * more in mode 3.
     */
    public void setOffset() {

        if (this.mode == 1) {
            this.destX = this.targetX - 24;
            this.destY = this.targetY - 12;
        } else if (this.mode == 3) {
            this.destX = this.targetX - 24;
            this.destY = this.targetY + 12;
        }
    }

    /**
     * Sets only the destination; it does not move the actor itself.
     */
    public void setPosition(int x, int y) {
        this.destX = x;
        this.destY = y;
    }

    /**
     * Returns World.menuItem only once the tile map reports ready, and null before that.
     */
    public final Button2 getOverlay() {
        if (GameState3.tileMap.isReady()) return World.menuItem;
        else                              return null;
    }

    public static void clears() {
        Monster3.pathTable = null;
    }

    static {
        // Registers the class under 101 at load and builds pathTable straight away.
        Static.regClass(101);
        cinitclone();
    }

    public static void cinitclone() {
        Monster3.pathTable = new short[][][]{

            {
                {4, 11}, {16, 10}, {24, 10}
            }, {
                {9, 9}, {16, 7}, {23, 8}
            }, {
                {11, 9}, {20, 8}, {16, 7}

            }, {
                {7, 9}, {15, 13}, {24, 10}
            }, {
                {11, 11}, {16, 9}, {21, 12}
            }, {
                {10, 11}, {17, 10}, {23, 12}
            }
        };
    }
}
