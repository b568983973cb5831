/*
 * Drives a non-player unit on the tile map. updateMovement slides it around blocked tiles and
 * pulls it back onto a free tile. updateWander either picks a wander point or queues an attack
 * command against a nearby team-1 player. startEvent and updateEvent run a four-type boarding and
 * landing sequence tied to the entries in World.boats. Intent is expressed through velX, velY,
 * gotoX and gotoY, while actionState marks jumps (5), commands (2) and a state 4 that the resets
 * leave alone. startEvent must set up an event before updateEvent runs it each tick, and
 * checkTimeout ends an event that runs too long; while eventType is non-zero, updateMovement does
 * nothing.
 */
package unnamed;

public class Unit extends Actor {

    public int state = 0;

    /**
     * Counts updateWander calls outside the wander branch; once it passes 80, a player scan runs.
     */
    private int scanTimer;

    /**
     * Round-robin position in spawnIds for the next queued command.
     */
    private int spawnIndex;

    public int subState = 0;

    public int attackTarget;

    public int plType;

    public ObjectList allInfo = new ObjectList("MainPlayer.vecAllInfo");

    public ObjectList partyInfo = new ObjectList("MainPlayer.vecAllInfoParty");

    /**
     * Counts updateEvent calls since the last startEvent; checkTimeout acts once it passes 120.
     */
    private int eventTimer;

    /**
     * Six groups of three short pairs, rebuilt by cinitclone and set to null by clears.
     */
    public static short[][][] table;

    static {
        Static.regClass(101);
        cinitclone();
    }

    public static void cinitclone() {

        table = new short[][][] {

                {
                        { 4, 11 },
                        { 16, 10 },
                        { 24, 10 },
                },

                {
                        { 9, 9 },
                        { 16, 7 },
                        { 23, 8 },
                },

                {
                        { 11, 9 },
                        { 20, 8 },
                        { 16, 7 },
                },

                {
                        { 7, 9 },
                        { 15, 13 },
                        { 24, 10 },
                },

                {
                        { 11, 11 },
                        { 16, 9 },
                        { 21, 12 },
                },

                {
                        { 10, 11 },
                        { 17, 10 },
                        { 23, 12 },
                },

        };

    }

    public final void updateMovement(final boolean forced) {

        // Steering is suspended for the whole of a boarding or landing event.
        if (this.eventType != 0) {

            return;

        }

        final Unit self = this;

        int tile;

        // Tile 1 at the next position blocks the move; throughout this method, tiles 0 and 2 count
        // as open.
        if ((tile = Game.tileMap.getTile(this.posX + this.velX, this.posY + this.velY)) == 1) {

            final int index = Game.tileMap.getIndex(self.posX + self.velX, self.posY + self.velY);

            // A vertical move first tries a sidestep left, then right. A side is taken only when
            // the tile beside the target and the tile beside the current row are both open, and
            // the column checks keep the sidestep from wrapping to the far edge of the map. If
            // neither side is open, only the vertical speed is dropped.
            if (self.velY != 0) {

                if (index % Game.tileMap.width > 0 && // not in the leftmost column

                        (Game.tileMap.getTile(self.posX + self.velX - Config.tileSize, self.posY + self.velY) == 0 || Game.tileMap.getTile(self.posX + self.velX - Config.tileSize, self.posY + self.velY) == 2)

                        && (Game.tileMap.getTile(self.posX + self.velX - Config.tileSize, self.posY) == 0 || Game.tileMap.getTile(self.posX + self.velX - Config.tileSize, self.posY) == 2)

                ) {

                    self.velX = -self.speed;

                    self.facing = 0;

                    self.velY = 0;

                } else if (index % Game.tileMap.width < Game.tileMap.width - 1 && // not in the rightmost column

                        (Game.tileMap.getTile(self.posX + self.velX + Config.tileSize, self.posY + self.velY) == 0 || Game.tileMap.getTile(self.posX + self.velX + Config.tileSize, self.posY + self.velY) == 2)

                        && (Game.tileMap.getTile(self.posX + self.velX + Config.tileSize, self.posY) == 0 || Game.tileMap.getTile(self.posX + self.velX + Config.tileSize, self.posY) == 2)

                ) {

                    self.velX = self.speed;

                    self.facing = 2;

                    self.velY = 0;

                } else {

                    self.velY = 0;

                }

            } else if (self.velX != 0) {

                // A horizontal move tries up (facing 1), then down (facing 3). The horizontal
                // speed is zeroed either way, so a unit with no open side simply stops.
                if ((Game.tileMap.getTile(self.posX + self.velX, self.posY + self.velY - Config.tileSize) == 0 || Game.tileMap.getTile(self.posX + self.velX, self.posY + self.velY - Config.tileSize) == 2)

                        && (Game.tileMap.getTile(self.posX, self.posY + self.velY - Config.tileSize) == 0 || Game.tileMap.getTile(self.posX, self.posY + self.velY - Config.tileSize) == 2)

                ) {

                    self.velY = -self.speed;

                    self.facing = 1;

                } else if ((Game.tileMap.getTile(self.posX + self.velX, self.posY + self.velY + Config.tileSize) == 0 || Game.tileMap.getTile(self.posX + self.velX, self.posY + self.velY + Config.tileSize) == 2)

                        && (Game.tileMap.getTile(self.posX, self.posY + self.velY + Config.tileSize) == 0 || Game.tileMap.getTile(self.posX, self.posY + self.velY + Config.tileSize) == 2)

                ) {

                    self.velY = self.speed;

                    self.facing = 3;

                }

                self.velX = 0;

            }

            // A unit left with no velocity returns to action state 0, unless it is in state 4.
            if (self.velX == 0 && self.velY == 0 && self.actionState != 4) {

                self.actionState = 0;

            }

        } else if (Config.gameMode == 4) {

            final Unit unit = this;

            // In game mode 4, a unit whose carried object has its own id moves that object by its
            // velocity. It then stops if the object overlaps another visible player's own carried
            // object while the unit is moving toward that player.
            if (self.carried != null && self.id == self.carried.id) {

                self.carried.moveBy(self.velX, self.velY);

                for (int j = 0; j < World.players.size(); j++) {

                    final Actor other = (Actor) World.players.get(j);

                    if (other != self && other.carried != null && other.id == other.carried.id && Unit.inView(other.posX, other.posY, 50, 50)) {

                        // moveBy(0, 0) refreshes the other object at its current position before
                        // the overlap test.
                        other.carried.moveBy(0, 0);

                        // Moving away is allowed. For example, with velX > 0 the stop applies only
                        // when this unit lies left of the other, so units pushed together can
                        // separate.
                        if (MathUtil.rectsOverlap(self.carried, other.carried) && (self.velX > 0 && self.posX < other.posX || self.velX < 0 && self.posX > other.posX || self.velY > 0 && self.posY <= other.posY || self.velY < 0 && self.posY > other.posY)) {

                            if (unit.actionState != 4) {
                                unit.actionState = 0;
                            }

                            unit.velY = unit.velX = 0;

                            break;

                        }

                    }

                }

            }

        }

        // search on growing circles around the unit for a free tile (0 or 2) and move there
        if (this.velX == 0 && this.velY == 0 && !Config.isWalkable(tile = Game.tileMap.getTile(this.posX, this.posY))) {

            // Rings start at radius 24 and grow by 24. Positions are multiplied by 1000 and
            // divided back before each tile lookup.
            int radius = 24;

            final int startX = this.posX * 1000;

            final int startY = this.posY * 1000;

            int angle = 0;

            for (boolean found = false; found == false;) {

                final int x = startX + MathUtil.cos(angle) * radius;

                final int y = startY + MathUtil.sin(angle) * radius;

                if (x >= 0 && y >= 0 && ((tile = Game.tileMap.getTile(x / 1000, y / 1000)) == 0 || tile == 2)) {

                    this.posX = x / 1000;

                    this.posY = y / 1000;

                    this.resetMotion();

                    found = true;

                }

                // Steps of 44 degrees give nine samples per ring (0 through 352) before the angle
                // wraps and the radius grows. The loop ends only when an open tile at non-negative
                // coordinates is found.
                angle += 44;

                if (angle >= 360) {

                    angle = 0;

                    radius += 24;

                }

            }

        }

    }

    /**
     * Cancels movement by pinning the goal to the current position; command state 2 and state 4
     * are kept.
     */
    public void resetMotion() {

        this.velX = this.velY = 0;

        this.gotoX = this.posX;

        this.gotoY = this.posY;

        if (this.actionState != 2 && this.actionState != 4) {
            this.actionState = 0;
        }

    }

    public final void startCommand(final UnitInfo info, final ObjectList targets) {

        // The cursor is initialised before state 2 is set. State 2 stops updateWander from
        // choosing wander points and survives resetMotion.
        this.commandCursor = new CommandCursor(info, this, targets);

        this.initCommand();

        this.actionState = 2;

    }

    public void queueCommand(final UnitInfo info, final ObjectList targets) {

        if (this.commandQueue != null) {

            this.commandQueue.reset();

        }

        this.taskQueue.add(new MonsterAI(this, targets, info));

    }

    public void updateWander() {

        // A random wander point may be chosen on ticks where Game.tick + phaseOffset is a multiple
        // of 75 and randomBelow(3) is 0. This also needs a command queue and no active command.
        if ((Game.tick + this.phaseOffset) % 75 == 0 && MathUtil.randomBelow(3) == 0 && this.actionState != 2 && this.commandQueue != null) {

            final int point = MathUtil.randomBelow(Unit.wanderPoints.length);

            this.gotoX = Unit.wanderPoints[point][0];

            this.gotoY = Unit.wanderPoints[point][1];

        } else {

            this.scanTimer++;

            // Once scanTimer passes 80 and spawnIds is set, the unit stops in place and scans
            // players within LocalPlayer.attackRange.
            if (this.scanTimer > 80 && this.spawnIds != null) {

                this.scanTimer = 0;

                this.gotoX = this.posX;

                this.gotoY = this.posY;

                final ObjectList targets = new ObjectList();

                for (int i = 0; i < World.players.size(); i++) {

                    final Actor other = (Actor) World.players.get(i);

                    if (Unit.distanceBetween(this.posX, this.posY, other.posX, other.posY) < LocalPlayer.attackRange) {

                        // Only the first team-1 player in range is targeted. Its anchor gives the
                        // target point (anchorX / 10, anchorY - anchorX / 10), one command is
                        // queued with the current spawn id, and the method returns. With three
                        // spawn ids, successive scans use indices 0, 1, 2, 0.
                        if (other.team == 1) {

                            final PositionHolder holder = new PositionHolder(other.id, other.team);

                            holder.setPosition(other.anchorX / 10, other.anchorY - other.anchorX / 10, 0);

                            targets.add(holder);

                            this.queueCommand(new UnitInfo((short) -1, this.spawnIds[this.spawnIndex]), targets);

                            this.spawnIndex++;

                            if (this.spawnIndex >= this.spawnIds.length) {

                                this.spawnIndex = 0;

                            }

                            return;

                        }

                    }

                }

            }

        }

    }

    public final void updateEvent() {

        Unit self;

        // Types 1 and 3 board the boat at the dock and sail off, while types 2 and 4 leave a boat
        // and walk back to the saved position. In each type, phase 0 is the approach and jump and
        // phase 1 is what follows.
        if (this.eventType == 1) {

            self = this;

            if (this.phase == 0) {

                if (self.actionState == 5) {

                    // During the jump (action state 5), offsetY follows an arc by frame: 5, 10,
                    // 12, 12, then 7 and 2 for frames 4 and 5.
                    if (self.frameIndex < 2) {

                        self.offsetY = (self.frameIndex + 1) * 5;

                    } else if (self.frameIndex == 2 || self.frameIndex == 3) {

                        self.offsetY = 12;

                    } else if (self.frameIndex > 3) {

                        self.offsetY = 12 - (self.frameIndex - 3) * 5;

                    }

                    // At frame 6 the unit lands on the dock, takes the boat entry with its own id
                    // as its carried object and deactivates that entry. If there is no such boat,
                    // the unit is removed.
                    if (self.frameIndex == 6) {

                        self.posX = self.dockX;

                        self.posY = self.dockY;

                        self.gotoX = self.posX;

                        self.gotoY = self.posY;

                        self.offsetY = 0;

                        self.actionState = 0;

                        self.velY = self.velX = 0;

                        this.phase = 1;

                        self.setAnim(3, 3);

                        for (int i = 0; i < World.boats.size(); i++) {

                            final EntryList boat = (EntryList) World.boats.get(i);

                            if (boat.id == self.id) {

                                boat.active = false;

                                self.carried = boat;

                                break;

                            }

                        }

                        if (self.carried == null) {

                            this.markRemoved();

                        }

                    }

                    self.moveType = 2;

                    self.facing = 2;

                } else {

                    self.phaseTimer++;

                    // With no target set, the jump starts within 48 pixels of the dock or after 41
                    // approach ticks. Velocity is a sixth of the remaining gap per axis, so a gap
                    // of 60 gives 10 and a gap of 59 gives 9.
                    if (self.target == null && (Unit.distanceBetween(self.posX, self.posY, self.dockX, self.dockY) <= 48 || self.phaseTimer > 40)) {

                        self.velX = (self.dockX - self.posX) / 6;

                        self.velY = (self.dockY - self.posY) / 6;

                        self.frameIndex = 0;

                        self.actionState = 5;

                        self.moveType = 2;

                        self.facing = 2;

                        self.phaseTimer = 0;

                    }

                }

            } else if (this.phase == 1) {

                self.phaseTimer++;

                // 20 ticks after landing the unit heads 120 pixels right, and at 50 ticks it is
                // removed.
                if (self.phaseTimer == 20) {

                    self.moveTo(self.posX + 120, self.posY);

                }

                if (self.phaseTimer == 50) {

                    this.markRemoved();

                }

            }

        } else if (this.eventType == 2) {

            self = this;

            if (this.phase == 0) {

                if (self.actionState == 5) {

                    // Frame 5 ends the jump before any arc offset is applied, and the unit walks
                    // back to where startEvent found it.
                    if (self.frameIndex == 5) {

                        self.offsetY = 0;

                        self.actionState = 0;

                        self.velY = self.velX = 0;

                        this.phase = 1;

                        self.setAnim(7, 7);

                        self.moveTo(self.prevX, self.prevY);

                    } else if (self.frameIndex < 2) {

                        self.offsetY = (self.frameIndex + 1) * 5;

                    } else if (self.frameIndex == 2 || self.frameIndex == 3) {

                        self.offsetY = 12;

                    } else if (self.frameIndex > 3) {

                        self.offsetY = 12 - (self.frameIndex - 3) * 5;

                    }

                } else if (self.target == null) {

                    self.phaseTimer++;

                    // Within 72 pixels of the dock, or after ten approach ticks, the unit jumps
                    // downward at speed 6 and hands its carried boat to World.addBoat.
                    if (Unit.distanceBetween(self.posX, self.posY, self.dockX, self.dockY) <= 72 || self.phaseTimer >= 10) {

                        self.velX = 0;

                        self.velY = 6;

                        self.frameIndex = 0;

                        self.actionState = 5;

                        self.moveType = 2;

                        self.facing = 2;

                        if (self.carried != null) {

                            World.addBoat(self.carried, true);

                            self.carried = null;

                        }

                    }

                }

            } else if (this.phase == 1) {

                // Once the unit is back within 48 pixels of the saved position with no target, the
                // event ends and updateMovement resumes steering.
                if (self.target == null && Unit.distanceBetween(self.posX, self.posY, self.prevX, self.prevY) <= 48) {

                    this.eventType = 0;

                }

            }

        } else if (this.eventType == 3) {

            self = this;

            if (this.phase == 0) {

                if (self.actionState == 5) {

                    if (self.frameIndex < 2) {

                        self.offsetY = (self.frameIndex + 1) * 5;

                    } else if (self.frameIndex == 2 || self.frameIndex == 3) {

                        self.offsetY = 12;

                    } else if (self.offsetY > 3) {

                        // Here the descent is gated on offsetY rather than frameIndex. Frames 4
                        // and 5 give 7 and 2, and frame 6 leaves 2 until the landing below resets
                        // it to 0.
                        self.offsetY = 12 - (self.frameIndex - 3) * 5;

                    }

                    if (self.frameIndex == 6) {

                        self.posX = self.dockX;

                        self.posY = self.dockY;

                        self.offsetY = 0;

                        self.actionState = 0;

                        self.velY = self.velX = 0;

                        this.phase = 1;

                        self.setAnim(3, 3);

                        for (int i = 0; i < World.boats.size(); i++) {

                            final EntryList boat = (EntryList) World.boats.get(i);

                            if (boat.id == self.id) {

                                boat.active = false;

                                self.carried = boat;

                                break;

                            }

                        }

                        if (self.carried == null) {

                            this.markRemoved();

                        }

                    }

                    self.moveType = 2;

                    self.facing = 2;

                } else {

                    self.phaseTimer++;

                    // Same as type 1, but the jump starts within 72 pixels of the dock.
                    if (self.target == null && (Unit.distanceBetween(self.posX, self.posY, self.dockX, self.dockY) <= 72 || self.phaseTimer > 40)) {

                        self.velX = (self.dockX - self.posX) / 6;

                        self.velY = (self.dockY - self.posY) / 6;

                        self.frameIndex = 0;

                        self.actionState = 5;

                        self.moveType = 2;

                        self.facing = 2;

                        self.phaseTimer = 0;

                    }

                }

            } else if (this.phase == 1) {

                self.phaseTimer++;

                if (self.phaseTimer == 20) {

                    self.moveTo(self.posX + 120, self.posY);

                }

                if (self.phaseTimer == 50) {

                    this.markRemoved();

                }

            }

        } else if (this.eventType == 4) {

            self = this;

            if (this.phase == 0) {

                if (self.actionState == 5) {

                    if (self.frameIndex < 2) {

                        self.offsetY = (self.frameIndex + 1) * 5;

                    } else if (self.frameIndex == 2 || self.frameIndex == 3) {

                        self.offsetY = 12;

                    } else if (self.offsetY > 3) {

                        self.offsetY = 12 - (self.frameIndex - 3) * 5;

                    }

                    // Unlike type 2, frame 5 here first gets its arc offset and is then reset to
                    // 0.
                    if (self.frameIndex == 5) {

                        self.offsetY = 0;

                        self.actionState = 0;

                        self.velY = self.velX = 0;

                        this.phase = 1;

                        self.setAnim(7, 7);

                        self.moveTo(self.prevX, self.prevY);

                    }

                } else if (self.target == null && Unit.distanceBetween(self.posX, self.posY, self.dockX, self.dockY) <= 48) {

                    // Type 4 has no approach timer; it waits until within 48 pixels of the dock,
                    // then jumps upward at speed 12.
                    self.velX = 0;

                    self.velY = -12;

                    self.frameIndex = 0;

                    self.actionState = 5;

                    self.moveType = 2;

                    self.facing = 2;

                    if (self.carried != null) {

                        World.addBoat(self.carried, true);

                        self.carried = null;

                    }

                }

            } else if (this.phase == 1) {

                if (self.target == null && Unit.distanceBetween(self.posX, self.posY, self.prevX, self.prevY) <= 48) {

                    this.eventType = 0;

                }

            }

        }

        // Counts every call, including calls with no event running.
        this.eventTimer++;

    }

    public final void startEvent(final byte type, final int x, final int y) {

        this.eventType = type;

        // Phase, timers, target and dock are cleared so nothing carries over from an earlier
        // event.
        this.phaseTimer = 0;

        this.target = null;

        this.phase = 0;

        this.dockX = this.dockY = 0;

        this.eventTimer = 0;

        EntryList boat;

        if (this.eventType == 1) {

            for (int j = 0; j < World.boats.size(); j++) {

                boat = (EntryList) World.boats.get(j);

                if (boat.id == this.id) {

                    // The dock sits dockOffset pixels behind the boat's x position along its
                    // facing. posX 300 with offset 40 gives 260 when facing 2 and 340 otherwise.
                    this.dockX = boat.posX - (boat.facing == 2 ? boat.dockOffset : -boat.dockOffset);

                    this.dockY = boat.posY;

                    break;

                }

            }

            // A zero dock coordinate means no boat with this id was found, so a dock on column or
            // row 0 is handled the same way: the unit is removed and the event is dropped.
            if (this.dockX == 0 || this.dockY == 0) {

                this.markRemoved();

                this.eventType = 0;

            } else {

                this.placeDock();

            }

        } else if (this.eventType == 2) {

            this.dockX = x;

            this.dockY = y;

            // The start position is saved for the walk back in phase 1. The unit is then placed 80
            // pixels left of the dock, carrying a new boat of its own.
            this.prevX = this.posX;

            this.prevY = this.posY;

            this.posY = this.dockY;

            this.posX = this.dockX - 80;

            this.carried = new EntryList(this.id, this.posX, this.posY, 0, (byte) this.moveType);

            this.carried.attach(this.dockSprite, this.dockTemplate);

            this.aimAtDock();

            // The first listed boat with this unit's id is taken out of World.boats, and the loop
            // stops right after that removal.
            for (int j = 0; j < World.boats.size(); j++) {

                boat = (EntryList) World.boats.get(j);

                if (boat.id == this.id) {

                    World.boats.remove(boat);

                    break;

                }

            }

            this.setAnim(3, 3);

            this.spawnState = 4;

        } else if (this.eventType == 3) {

            for (int j = 0; j < World.boats.size(); j++) {

                boat = (EntryList) World.boats.get(j);

                if (boat.id == this.id) {

                    this.dockX = boat.posX - (boat.facing == 2 ? boat.dockOffset : -boat.dockOffset);

                    this.dockY = boat.posY;

                    break;

                }

            }

            if (this.dockX == 0 || this.dockY == 0) {

                this.markRemoved();

                this.eventType = 0;

            } else {

                this.placeDock();

            }

        } else if (this.eventType == 4) {

            this.dockX = x;

            this.dockY = y;

            this.prevX = this.posX;

            this.prevY = this.posY;

            this.posY = this.dockY;

            this.posX = this.dockX - 80;

            this.aimAtDock();

            this.carried = new EntryList(this.id, this.posX, this.posY, 0, (byte) this.moveType);

            this.carried.attach(this.dockSprite, this.dockTemplate);

            for (int j = 0; j < World.boats.size(); j++) {

                boat = (EntryList) World.boats.get(j);

                if (boat.id == this.id) {

                    World.boats.remove(boat);

                    break;

                }

            }

            this.setAnim(3, 3);

            this.spawnState = 4;

        }

    }

    public final void checkTimeout() {

        // Acts only while carrying a boat outside game mode 4, and only once more than 120 event
        // updates have passed.
        if (this.carried != null && Config.gameMode != 4) {

            if (this.eventTimer > 120) {

                // Boarding types remove the unit, while landing types drop the boat and restart
                // the timer; whatever the type, the event is ended.
                if (this.eventType == 1 || this.eventType == 3) {

                    this.markRemoved();

                } else if (this.eventType == 2 || this.eventType == 4) {

                    this.setAnim(7, 7);

                    this.carried = null;

                    this.eventTimer = 0;

                }

                this.eventType = 0;

            }

        }

    }

    public void aimAtDock() {

        this.gotoX = this.dockX;

        this.gotoY = this.dockY;

    }

    public void markRemoved() {

        this.removed = true;

    }

    public void placeDock() {

        // The boarding approach targets a point 24 pixels left of the dock, 12 above it for type 1
        // and 12 below for type 3; other types keep their goal.
        if (this.eventType == 1) {

            this.gotoX = this.dockX - 24;

            this.gotoY = this.dockY - 12;

        } else if (this.eventType == 3) {

            this.gotoX = this.dockX - 24;

            this.gotoY = this.dockY + 12;

        }

    }

    public void moveTo(final int x, final int y) {

        this.gotoX = x;

        this.gotoY = y;

    }

    public final Button getMenuButton() {

        // Returns World.menuCurrent only once the tile map reports loaded, and null before that.
        if (Game.tileMap.isLoaded()) {

            return World.menuCurrent;

        }

        return null;

    }

    public static void clears() {
        // cinitclone rebuilds the table.
        Unit.table = null;
    }

}
