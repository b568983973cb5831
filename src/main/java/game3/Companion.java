/*
 * Drives a map actor through free movement, idle behaviour and four scripted sequences that board
 * or leave an entry of GameWorldScreen.boats. setState picks a specialMode, fills in destination
 * and home points and resets the phase counters. updateState is then called each tick: it walks
 * the actor to the destination, plays a six-step jump with state 5 and a vertical offset arc, and
 * ends by taking or dropping a mount. While specialMode is non-zero, updateMovement does nothing,
 * and checkTimeout ends a mounted sequence after more than 120 ticks. In free mode, updateMovement
 * steers around blocked tiles, stops for overlapping mounts and moves the actor off solid tiles,
 * and updateIdle picks wander targets or casts skills on nearby players.
 */
package game3;

public class Companion extends Actor2
{
    /**
     * Six groups of three short pairs, rebuilt by cinitclone and released by clears.
     */
    public static short[][][] spawnOffsets;
    public int animCount;
    private int idleTicks;
    private int patrolIndex;
    public int moveTicks;
    public int speed;
    public int level;
    public ObjectList allInfoPacket;
    public ObjectList partyInfoPacket;
    /**
     * Counts updateState calls since setState, and since the last mount drop in checkTimeout. Only
     * checkTimeout reads it.
     */
    private int stateTicks;

    static {
        Static.regClass(101);
        cinitclone();
    }

    public static void cinitclone() {
        Companion.spawnOffsets = new short[][][] {
                { { 4, 11 }, { 16, 10 }, { 24, 10 } },
                { { 9, 9 }, { 16, 7 }, { 23, 8 } },
                { { 11, 9 }, { 20, 8 }, { 16, 7 } },
                { { 7, 9 }, { 15, 13 }, { 24, 10 } },
                { { 11, 11 }, { 16, 9 }, { 21, 12 } },
                { { 10, 11 }, { 17, 10 }, { 23, 12 } }
        };
    }

    public Companion() {
        this.animCount = 0;
        this.moveTicks = 0;
        this.allInfoPacket = new ObjectList("MainPlayer.vecAllInfo");
        this.partyInfoPacket = new ObjectList("MainPlayer.vecAllInfoParty");
    }

    /**
     * Scripted modes own the actor's movement, so free movement is skipped while specialMode is
     * non-zero.
     */
    public final void updateMovement(final boolean flag) {
        if (this.specialMode != 0) {
            return;
        }
        final int tile;
        // Tile value 1 blocks movement. Values 0 and 2 are walkable in every check below.
        if ((tile = Game.map.tileAt(super.x + super.dx, super.y + super.dy)) == 1) {
            // blocked ahead: try to slide sideways around the obstacle
            final int index = Game.map.tileIndex(super.x + super.dx, super.y + super.dy);
            final Actor2 self = this;
            // For vertical movement, the actor slides left and then right. A side is used only if
            // it is not at the map edge (the column taken from index % columns), and only if both
            // the diagonal tile ahead and the side tile on the current row are walkable. Movement
            // turns horizontal at moveSpeed, with direction 0 for left and 2 for right. If neither
            // side is free, only dy is cleared.
            if (self.dy != 0) {
                if (index % Game.map.columns > 0 && (Game.map.tileAt(self.x + self.dx - Config.tileSize, self.y + self.dy) == 0 || Game.map.tileAt(self.x + self.dx - Config.tileSize, self.y + self.dy) == 2) && (Game.map.tileAt(self.x + self.dx - Config.tileSize, self.y) == 0 || Game.map.tileAt(self.x + self.dx - Config.tileSize, self.y) == 2)) {
                    self.dx = -self.moveSpeed;
                    self.direction = 0;
                    self.dy = 0;
                }
                else if (index % Game.map.columns < Game.map.columns - 1 && (Game.map.tileAt(self.x + self.dx + Config.tileSize, self.y + self.dy) == 0 || Game.map.tileAt(self.x + self.dx + Config.tileSize, self.y + self.dy) == 2) && (Game.map.tileAt(self.x + self.dx + Config.tileSize, self.y) == 0 || Game.map.tileAt(self.x + self.dx + Config.tileSize, self.y) == 2)) {
                    self.dx = self.moveSpeed;
                    self.direction = 2;
                    self.dy = 0;
                }
                else {
                    self.dy = 0;
                }
            }
            else if (self.dx != 0) {
                if ((Game.map.tileAt(self.x + self.dx, self.y + self.dy - Config.tileSize) == 0 || Game.map.tileAt(self.x + self.dx, self.y + self.dy - Config.tileSize) == 2) && (Game.map.tileAt(self.x, self.y + self.dy - Config.tileSize) == 0 || Game.map.tileAt(self.x, self.y + self.dy - Config.tileSize) == 2)) {
                    self.dy = -self.moveSpeed;
                    self.direction = 1;
                }
                else if ((Game.map.tileAt(self.x + self.dx, self.y + self.dy + Config.tileSize) == 0 || Game.map.tileAt(self.x + self.dx, self.y + self.dy + Config.tileSize) == 2) && (Game.map.tileAt(self.x, self.y + self.dy + Config.tileSize) == 0 || Game.map.tileAt(self.x, self.y + self.dy + Config.tileSize) == 2)) {
                    self.dy = self.moveSpeed;
                    self.direction = 3;
                }
                self.dx = 0;
            }
            // A fully stopped actor falls back to state 0, except in state 4.
            if (self.dx == 0 && self.dy == 0 && self.state != 4) {
                self.state = 0;
            }
        }
        else if (Config.gameMode == 4) {
            // stop when the mount would run into another player's mount ahead
            final Actor2 self = this;
            final Actor2 selfRef = this;
            // Applies only to an actor riding its own mount, meaning the mount id equals the actor
            // id. The mount bounds are moved by the pending dx, dy so that the next position is
            // tested.
            if (self.mount != null && self.id == ((Actor2)self.mount).id) {
                self.mount.updateBounds(self.dx, self.dy);
                for (int i = 0; i < GameWorldScreen.players.size(); ++i) {
                    Actor2 other;
                    if ((other = (Actor2)GameWorldScreen.players.get(i)) != self && other.mount != null && other.id == ((Actor2)other.mount).id && Actor2.isInView(other.x, other.y, 50, 50)) {
                        other.mount.updateBounds(0, 0);
                        // The other mount is skipped unless the rectangles overlap and it lies in
                        // the direction of travel. For example, when moving right (dx > 0), only a
                        // mount with x greater than the actor's x blocks. The first blocking mount
                        // stops the actor and ends the scan.
                        if (!MathUtil.rectsOverlap(self.mount, other.mount) || (self.dx <= 0 || self.x >= other.x) && (self.dx >= 0 || self.x <= other.x) && (self.dy <= 0 || self.y > other.y) && (self.dy >= 0 || self.y <= other.y)) {
                            continue;
                        }
                        if (selfRef.state != 4) {
                            selfRef.state = 0;
                        }
                        selfRef.dx = 0;
                        selfRef.dy = 0;
                        break;
                    }
                }
            }
        }
        // Works in thousandths of a pixel: the base is scaled by 1000, the MathUtil.cos/sin
        // offsets times the radius are added, and the sum is divided back. Angles step by 44
        // degrees (0, 44, ..., 352, nine probes), then the radius grows by 24 and the angle
        // restarts at 0. Probes with a negative coordinate are skipped, and the loop repeats until
        // a tile of value 0 or 2 is found.
        if (super.dx == 0 && super.dy == 0 && Config.isSolidTile(Game.map.tileAt(super.x, super.y))) {
            // stuck inside a solid tile: step around widening circles until a walkable tile is found
            int radius = 24;
            final int baseX = super.x * 1000;
            final int baseY = super.y * 1000;
            int angle = 0;
            int found;
            do {
                found = 0;
                final int candidateX = baseX + MathUtil.cos(angle) * radius;
                final int candidateY = baseY + MathUtil.sin(angle) * radius;
                if (candidateX >= 0 && candidateY >= 0) {
                    final int candidateTile;
                    if ((candidateTile = Game.map.tileAt(candidateX / 1000, candidateY / 1000)) == 0 || candidateTile == 2) {
                        super.x = candidateX / 1000;
                        super.y = candidateY / 1000;
                        this.resetMove();
                        found = 1;
                    }
                }
                angle += 44;
                if (angle >= 360) {
                    angle = 0;
                    radius += 24;
                }
            } while (found == 0);
        }
    }

    /**
     * Cancels any pending move by setting the target to the current position. States 2 and 4 are
     * kept; any other state becomes 0.
     */
    public void resetMove() {
        super.dy = 0;
        super.dx = 0;
        super.targetX = super.x;
        super.targetY = super.y;
        if (super.state != 2 && super.state != 4) {
            super.state = 0;
        }
    }

    /**
     * State 2 keeps updateIdle from choosing wander targets and is kept by resetMove.
     */
    public final void attachAi(final Packet packet, final ObjectList list) {
        super.sequencePlayer = new SequencePlayer(packet, this, list);
        this.beginSequence();
        super.state = 2;
    }

    /**
     * Cancels the running behaviour before queuing the new one, so a fresh action replaces
     * whatever is in progress.
     */
    public void scheduleAction(final Packet packet, final ObjectList list) {
        if (super.currentBehavior != null) {
            super.currentBehavior.cancel();
        }
        super.behaviorQueue.add(new MobBehavior(this, list, packet));
    }

    public void updateIdle() {
        // Every 75 frames, offset by tickOffset so that actors do not all fire on the same frame,
        // there is a chance when MathUtil.randomBelow(3) returns 0 to wander to a random entry of
        // Actor2.idlePoints. Wandering is blocked in state 2 or while a behaviour runs, and this
        // path returns without counting an idle tick.
        if ((Game.frameCount + super.tickOffset) % 75 == 0 && MathUtil.randomBelow(3) == 0 && super.state != 2 && super.currentBehavior == null) {
            final int index = MathUtil.randomBelow(Actor2.idlePoints.length);
            super.targetX = Actor2.idlePoints[index][0];
            super.targetY = Actor2.idlePoints[index][1];
            return;
        }
        ++this.idleTicks;
        // After more than 80 counted calls, the actor stops in place and casts its next skill at
        // the first player within Player.nearRange whose actorType is 1. If no player qualifies,
        // the counter still resets.
        if (this.idleTicks > 80 && super.skillIds != null) {
            this.idleTicks = 0;
            super.targetX = super.x;
            super.targetY = super.y;
            final ObjectList list = new ObjectList();
            for (int i = 0; i < GameWorldScreen.players.size(); ++i) {
                final Actor2 other;
                if (distance(super.x, super.y, (other = (Actor2)GameWorldScreen.players.get(i)).x, other.y) < Player.nearRange && other.actorType == 1) {
                    final AnimState anim;
                    (anim = new AnimState(other.id, other.actorType)).setValues(other.maxHealth / 10, other.health - other.maxHealth / 10, 0);
                    list.add(anim);
                    // Skills are used in rotation: patrolIndex picks the skill and wraps to 0
                    // after the last entry of skillIds.
                    this.scheduleAction(new Packet((short)(-1), super.skillIds[this.patrolIndex]), list);
                    ++this.patrolIndex;
                    if (this.patrolIndex >= super.skillIds.length) {
                        this.patrolIndex = 0;
                        return;
                    }
                    break;
                }
            }
        }
    }

    public final void updateState() {
        if (this.specialMode == 1) {
            // Modes 1 and 3 walk to the point beside a boat, jump onto it, then leave and are
            // removed.
            final Companion self = this;
            if (self.phase == 0) {
                if (self.state == 5) {
                    // jump arc while boarding
                    if (self.frame < 2) {
                        // Jump arc by frame: 0 gives 5, 1 gives 10, 2 and 3 give 12, 4 gives 7, 5
                        // gives 2. Frame 6 resets the offset to 0 below.
                        self.offsetY = (self.frame + 1) * 5;
                    }
                    else if (self.frame == 2 || self.frame == 3) {
                        self.offsetY = 12;
                    }
                    else if (self.frame > 3) {
                        self.offsetY = 12 - (self.frame - 3) * 5;
                    }
                    if (self.frame == 6) {
                        // On the last jump frame the actor snaps to the destination and takes the
                        // matching boat as its mount, marking the boat as not free. Without a
                        // matching boat the actor is removed.
                        self.x = self.destX;
                        self.y = self.destY;
                        self.targetX = self.x;
                        self.targetY = self.y;
                        self.offsetY = 0;
                        self.state = 0;
                        self.dx = 0;
                        self.dy = 0;
                        self.phase = 1;
                        self.playAnimation(3, 3);
                        for (int i = 0; i < GameWorldScreen.boats.size(); ++i) {
                            final Bounds boat;
                            if ((boat = (Bounds)GameWorldScreen.boats.get(i)).id == self.id) {
                                boat.free = false;
                                self.mount = boat;
                                break;
                            }
                        }
                        if (self.mount == null) {
                            self.markRemove();
                        }
                    }
                    self.facing = 2;
                    self.direction = 2;
                }
                else {
                    ++self.phaseTicks;
                    // The jump starts when no moveTarget is set and the actor is within 48 px or
                    // more than 40 ticks have passed. Dividing the gap by 6 spreads it over the
                    // six jump frames, so a 60 px gap gives 10 px per frame.
                    if (self.moveTarget == null && (distance(self.x, self.y, self.destX, self.destY) <= 48 || self.phaseTicks > 40)) {
                        self.dx = (self.destX - self.x) / 6;
                        self.dy = (self.destY - self.y) / 6;
                        self.frame = 0;
                        self.state = 5;
                        self.facing = 2;
                        self.direction = 2;
                        self.phaseTicks = 0;
                    }
                }
            }
            else if (self.phase == 1) {
                // Twenty ticks after boarding the target moves 120 px right, and at tick 50 the
                // actor is removed.
                ++self.phaseTicks;
                if (self.phaseTicks == 20) {
                    self.setPosition(self.x + 120, self.y);
                }
                if (self.phaseTicks == 50) {
                    self.markRemove();
                }
            }
        }
        else if (this.specialMode == 2) {
            // Modes 2 and 4 jump off a mount, then walk back to the saved home point and return to
            // free mode.
            final Companion self = this;
            if (self.phase == 0) {
                if (self.state == 5) {
                    // Frame 5 ends the jump: the actor plays animation 7 and targets homeX, homeY.
                    if (self.frame == 5) {
                        self.offsetY = 0;
                        self.state = 0;
                        self.dx = 0;
                        self.dy = 0;
                        self.phase = 1;
                        self.playAnimation(7, 7);
                        self.setPosition(self.homeX, self.homeY);
                    }
                    else if (self.frame < 2) {
                        self.offsetY = (self.frame + 1) * 5;
                    }
                    else if (self.frame == 2 || self.frame == 3) {
                        self.offsetY = 12;
                    }
                    else if (self.frame > 3) {
                        self.offsetY = 12 - (self.frame - 3) * 5;
                    }
                }
                else if (self.moveTarget == null) {
                    ++self.phaseTicks;
                    // The jump starts within 72 px or after 10 waiting ticks, moving 6 px down per
                    // frame. The mount goes back into the sprite list before the actor's reference
                    // to it is cleared.
                    if (distance(self.x, self.y, self.destX, self.destY) <= 72 || self.phaseTicks >= 10) {
                        self.dx = 0;
                        self.dy = 6;
                        self.frame = 0;
                        self.state = 5;
                        self.facing = 2;
                        self.direction = 2;
                        if (self.mount != null) {
                            GameWorldScreen.addSprite(self.mount, true);
                            self.mount = null;
                        }
                    }
                }
            }
            else if (self.phase == 1 && self.moveTarget == null && distance(self.x, self.y, self.homeX, self.homeY) <= 48) {
                self.specialMode = 0;
            }
        }
        else if (this.specialMode == 3) {
            final Companion self = this;
            if (self.phase == 0) {
                if (self.state == 5) {
                    if (self.frame < 2) {
                        self.offsetY = (self.frame + 1) * 5;
                    }
                    else if (self.frame == 2 || self.frame == 3) {
                        self.offsetY = 12;
                    }
                    else if (self.offsetY > 3) {
                        self.offsetY = 12 - (self.frame - 3) * 5;
                    }
                    if (self.frame == 6) {
                        self.x = self.destX;
                        self.y = self.destY;
                        self.offsetY = 0;
                        self.state = 0;
                        self.dx = 0;
                        self.dy = 0;
                        self.phase = 1;
                        self.playAnimation(3, 3);
                        for (int j = 0; j < GameWorldScreen.boats.size(); ++j) {
                            final Bounds boat;
                            if ((boat = (Bounds)GameWorldScreen.boats.get(j)).id == self.id) {
                                boat.free = false;
                                self.mount = boat;
                                break;
                            }
                        }
                        if (self.mount == null) {
                            self.markRemove();
                        }
                    }
                    self.facing = 2;
                    self.direction = 2;
                }
                else {
                    ++self.phaseTicks;
                    // Same as mode 1, except the jump starts within 72 px instead of 48.
                    if (self.moveTarget == null && (distance(self.x, self.y, self.destX, self.destY) <= 72 || self.phaseTicks > 40)) {
                        self.dx = (self.destX - self.x) / 6;
                        self.dy = (self.destY - self.y) / 6;
                        self.frame = 0;
                        self.state = 5;
                        self.facing = 2;
                        self.direction = 2;
                        self.phaseTicks = 0;
                    }
                }
            }
            else if (self.phase == 1) {
                ++self.phaseTicks;
                if (self.phaseTicks == 20) {
                    self.setPosition(self.x + 120, self.y);
                }
                if (self.phaseTicks == 50) {
                    self.markRemove();
                }
            }
        }
        else if (this.specialMode == 4) {
            final Companion self = this;
            if (self.phase == 0) {
                if (self.state == 5) {
                    if (self.frame < 2) {
                        self.offsetY = (self.frame + 1) * 5;
                    }
                    else if (self.frame == 2 || self.frame == 3) {
                        self.offsetY = 12;
                    }
                    else if (self.offsetY > 3) {
                        self.offsetY = 12 - (self.frame - 3) * 5;
                    }
                    if (self.frame == 5) {
                        self.offsetY = 0;
                        self.state = 0;
                        self.dx = 0;
                        self.dy = 0;
                        self.phase = 1;
                        self.playAnimation(7, 7);
                        self.setPosition(self.homeX, self.homeY);
                    }
                }
                else if (self.moveTarget == null && distance(self.x, self.y, self.destX, self.destY) <= 48) {
                    self.dx = 0;
                    self.dy = -12;
                    self.frame = 0;
                    self.state = 5;
                    self.facing = 2;
                    self.direction = 2;
                    if (self.mount != null) {
                        GameWorldScreen.addSprite(self.mount, true);
                        self.mount = null;
                    }
                }
            }
            else if (self.phase == 1 && self.moveTarget == null && distance(self.x, self.y, self.homeX, self.homeY) <= 48) {
                self.specialMode = 0;
            }
        }
        // Counted on every call, including when no special mode is active.
        ++this.stateTicks;
    }

    /**
     * The destination is cleared first. The destX, destY arguments are used only by modes 2 and 4;
     * modes 1 and 3 take their point from the matching boat.
     */
    public final void setState(final byte mode, final int destX, final int destY) {
        this.specialMode = mode;
        this.phaseTicks = 0;
        this.moveTarget = null;
        this.phase = 0;
        this.destX = 0;
        this.destY = 0;
        this.stateTicks = 0;
        if (this.specialMode == 1) {
            for (int i = 0; i < GameWorldScreen.boats.size(); ++i) {
                final Bounds boat;
                if ((boat = (Bounds)GameWorldScreen.boats.get(i)).id == super.id) {
                    // The actor stands half a boat width behind the boat's facing. With boat x 400
                    // and halfWidth 30, direction 2 gives 370 and any other direction gives 430.
                    this.destX = boat.x - ((boat.direction == 2) ? boat.halfWidth : (-boat.halfWidth));
                    this.destY = boat.y;
                    break;
                }
            }
            // A zero coordinate is treated as no boat found: the actor is removed and the mode is
            // cleared.
            if (this.destX == 0 || this.destY == 0) {
                this.markRemove();
                this.specialMode = 0;
                return;
            }
            this.adjustTarget();
        }
        else if (this.specialMode == 2) {
            this.destX = destX;
            this.destY = destY;
            // The current position is saved as home, and the actor is placed 80 px left of the
            // destination on the same row with a new mount skinned like itself. Its own entry is
            // removed from the boats list, so modes 1 and 3 can no longer find it.
            this.homeX = super.x;
            this.homeY = super.y;
            super.y = this.destY;
            super.x = this.destX - 80;
            super.mount = new Bounds(super.id, super.x, super.y, 0, (byte)super.facing);
            super.mount.setSkin(super.skinId, super.skinColor);
            this.resetToTarget();
            for (int j = 0; j < GameWorldScreen.boats.size(); ++j) {
                final Bounds boat;
                if ((boat = (Bounds)GameWorldScreen.boats.get(j)).id == super.id) {
                    GameWorldScreen.boats.remove(boat);
                    break;
                }
            }
            this.playAnimation(3, 3);
            super.drawLayer = 4;
        }
        else if (this.specialMode == 3) {
            for (int k = 0; k < GameWorldScreen.boats.size(); ++k) {
                final Bounds boat;
                if ((boat = (Bounds)GameWorldScreen.boats.get(k)).id == super.id) {
                    this.destX = boat.x - ((boat.direction == 2) ? boat.halfWidth : (-boat.halfWidth));
                    this.destY = boat.y;
                    break;
                }
            }
            if (this.destX == 0 || this.destY == 0) {
                this.markRemove();
                this.specialMode = 0;
                return;
            }
            this.adjustTarget();
        }
        else if (this.specialMode == 4) {
            this.destX = destX;
            this.destY = destY;
            this.homeX = super.x;
            this.homeY = super.y;
            super.y = this.destY;
            super.x = this.destX - 80;
            this.resetToTarget();
            super.mount = new Bounds(super.id, super.x, super.y, 0, (byte)super.facing);
            super.mount.setSkin(super.skinId, super.skinColor);
            for (int l = 0; l < GameWorldScreen.boats.size(); ++l) {
                final Bounds boat;
                if ((boat = (Bounds)GameWorldScreen.boats.get(l)).id == super.id) {
                    GameWorldScreen.boats.remove(boat);
                    break;
                }
            }
            this.playAnimation(3, 3);
            super.drawLayer = 4;
        }
    }

    public final void checkTimeout() {
        // Applies only while mounted, outside gameMode 4, and after more than 120 ticks. Boarding
        // modes remove the actor; leaving modes drop the mount. Either way the mode is cleared.
        if (super.mount != null && Config.gameMode != 4 && this.stateTicks > 120) {
            if (this.specialMode == 1 || this.specialMode == 3) {
                this.markRemove();
            }
            else if (this.specialMode == 2 || this.specialMode == 4) {
                this.playAnimation(7, 7);
                super.mount = null;
                this.stateTicks = 0;
            }
            this.specialMode = 0;
        }
    }

    /**
     * Sets targetX/targetY to destX/destY; the actor's x and y are not changed here.
     */
    public void resetToTarget() {
        super.targetX = super.destX;
        super.targetY = super.destY;
    }

    public void markRemove() {
        super.removed = true;
    }

    /**
     * Offsets the walk target from the boat point: 24 px left, and 12 px up for mode 1 or 12 px
     * down for mode 3.
     */
    public void adjustTarget() {
        if (this.specialMode == 1) {
            super.targetX = super.destX - 24;
            super.targetY = super.destY - 12;
        }
        else if (this.specialMode == 3) {
            super.targetX = super.destX - 24;
            super.targetY = super.destY + 12;
        }
    }

    /**
     * Sets only targetX/targetY; x and y are unchanged here.
     */
    public void setPosition(final int targetX, final int targetY) {
        super.targetX = targetX;
        super.targetY = targetY;
    }

    /**
     * Returns the shared action button only once Game.map reports ready, and null before that.
     */
    public final ButtonWidget getTouchArea() {
        if (Game.map.isReady()) {
            return GameWorldScreen.actionButton;
        }
        return null;
    }

    public static void clears() {
        Companion.spawnOffsets = null;
    }
}
