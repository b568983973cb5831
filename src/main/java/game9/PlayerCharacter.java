/*
 * Drives a map actor's movement, idle behaviour and scripted boat boarding and leaving.
 * updateMovement resolves the next step against map tiles and other vehicles, sliding around
 * blocked tiles and relocating the actor if it ends up on a solid one. wander gives idle actors
 * random destinations and periodic skills against nearby side-1 players. setActionMode starts one
 * of four boat sequences by setting a dock point and target. updateScene, called each tick, then
 * steps through the approach, jump and departure phases, and checkTimeout ends a sequence that
 * holds a vehicle for more than 120 ticks.
 */
package game9;

public class PlayerCharacter extends Actor {
    /**
     * Six groups of three coordinate pairs. cinitclone fills the table and clears sets it to null.
     */
    public static short[][][] spawnPoints;
    public int lastAction = 0;
    /**
     * Counts wander calls since the last attack check. The next check happens once it passes 80.
     */
    private int wanderTimer;
    /**
     * Index into skills for wander's next attack, wrapping to 0 after the last skill.
     */
    private int waypointIndex;
    public int attackCount = 0;
    public int level;
    public int experience;
    public ObjectList inventoryInfo = new ObjectList("MainPlayer.vecAllInfo");
    public ObjectList partyInventoryInfo = new ObjectList("MainPlayer.vecAllInfoParty");
    /**
     * Counts updateScene calls since setActionMode or the last timeout. checkTimeout acts once it
     * exceeds 120.
     */
    private int actionTimer;

    static {
        // Registers the class with Static under 101, then fills the static tables.
        Static.regClass(101);
        cinitclone();
    }

    public static void cinitclone() {
        spawnPoints = new short[][][]{{{4, 11}, {16, 10}, {24, 10}}, {{9, 9}, {16, 7}, {23, 8}}, {{11, 9}, {20, 8}, {16, 7}}, {{7, 9}, {15, 13}, {24, 10}}, {{11, 11}, {16, 9}, {21, 12}}, {{10, 11}, {17, 10}, {23, 12}}};
    }

    public final void updateMovement(boolean redraw) {
        // Only free movement is resolved here. During boat sequences (modes 1 to 4), updateScene
        // sets dx and dy itself.
        if(this.actionMode != 0) {
            return;
        }

        // Tile code 1 at the next position triggers sliding. In every check below, codes 0 and 2
        // count as passable.
        int tile = GameState.map.tileAt(this.x + this.dx, this.y + this.dy);
        int cell;
        if(tile == 1) {
            cell = GameState.map.tileIndex(this.x + this.dx, this.y + this.dy);
            // For a blocked vertical move, the actor tries to step sideways one tile, left first
            // and then right. Both the tile beside the next position and the tile beside the
            // current row must be passable, and the step must stay inside the map's columns. If
            // neither side works, only the vertical motion is cancelled.
            if(this.dy != 0) {
                if(cell % GameState.map.columns > 0 && (GameState.map.tileAt(this.x + this.dx - Constants.tileSize, this.y + this.dy) == 0 || GameState.map.tileAt(this.x + this.dx - Constants.tileSize, this.y + this.dy) == 2) && (GameState.map.tileAt(this.x + this.dx - Constants.tileSize, this.y) == 0 || GameState.map.tileAt(this.x + this.dx - Constants.tileSize, this.y) == 2)) {
                    this.dx = -this.speed;
                    this.direction = 0;
                    this.dy = 0;
                } else if(cell % GameState.map.columns < GameState.map.columns - 1 && (GameState.map.tileAt(this.x + this.dx + Constants.tileSize, this.y + this.dy) == 0 || GameState.map.tileAt(this.x + this.dx + Constants.tileSize, this.y + this.dy) == 2) && (GameState.map.tileAt(this.x + this.dx + Constants.tileSize, this.y) == 0 || GameState.map.tileAt(this.x + this.dx + Constants.tileSize, this.y) == 2)) {
                    this.dx = this.speed;
                    this.direction = 2;
                    this.dy = 0;
                } else {
                    this.dy = 0;
                }
            } else if(this.dx != 0) {
                // For a blocked horizontal move: if the row above is blocked at either the next or
                // the current x, the actor steps down when the row below is passable at both;
                // otherwise it steps up. Horizontal motion always stops, so a move with no
                // passable row leaves the actor still.
                if(GameState.map.tileAt(this.x + this.dx, this.y + this.dy - Constants.tileSize) != 0 && GameState.map.tileAt(this.x + this.dx, this.y + this.dy - Constants.tileSize) != 2 || GameState.map.tileAt(this.x, this.y + this.dy - Constants.tileSize) != 0 && GameState.map.tileAt(this.x, this.y + this.dy - Constants.tileSize) != 2) {
                    if((GameState.map.tileAt(this.x + this.dx, this.y + this.dy + Constants.tileSize) == 0 || GameState.map.tileAt(this.x + this.dx, this.y + this.dy + Constants.tileSize) == 2) && (GameState.map.tileAt(this.x, this.y + this.dy + Constants.tileSize) == 0 || GameState.map.tileAt(this.x, this.y + this.dy + Constants.tileSize) == 2)) {
                        this.dy = this.speed;
                        this.direction = 3;
                    }
                } else {
                    this.dy = -this.speed;
                    this.direction = 1;
                }

                this.dx = 0;
            }

            // A stop caused by sliding resets state to 0, unless state is 4.
            if(this.dx == 0 && this.dy == 0 && this.state != 4) {
                this.state = 0;
            }
        } else if(Constants.gameMode == 4) {
            // In game mode 4, an actor driving its own vehicle (vehicle id equal to its own) tests
            // the vehicle's bounds, shifted by the pending step, against every other on-screen
            // driver. Only an overlap in the direction of travel stops it, so an actor can still
            // move away from a vehicle it already touches.
            if(this.vehicle != null && this.id == ((Actor)this.vehicle).id) {
                this.vehicle.setBoundsOffset(this.dx, this.dy);

                for(int i = 0; i < GameScreen.playerList.size(); ++i) {
                    Actor other;
                    if((other = (Actor)GameScreen.playerList.get(i)) != this && other.vehicle != null && other.id == ((Actor)other.vehicle).id && Actor.isOnScreen(other.x, other.y, 50, 50)) {
                        // Other vehicles are tested at their unshifted bounds.
                        other.vehicle.setBoundsOffset(0, 0);
                        if(MathUtil.rectsOverlap(this.vehicle, other.vehicle) && (this.dx > 0 && this.x < other.x || this.dx < 0 && this.x > other.x || this.dy > 0 && this.y <= other.y || this.dy < 0 && this.y > other.y)) {
                            if(this.state != 4) {
                                this.state = 0;
                            }

                            this.dx = 0;
                            this.dy = 0;
                            break;
                        }
                    }
                }
            }
        }

        // stuck on a solid tile: search outward in growing circles for a free spot
        if(this.dx == 0 && this.dy == 0 && Constants.isSolid(cell = GameState.map.tileAt(this.x, this.y))) {
            // Positions are multiplied by 1000 so the products of MathUtil.cos and sin with the
            // radius can be added before dividing back to map units.
            int radius = 24;
            int originX = this.x * 1000;
            int originY = this.y * 1000;
            int angle = 0;
            int found = 0;

            do {
                found = 0;
                int probeX = originX + MathUtil.cos(angle) * radius;
                int probeY = originY + MathUtil.sin(angle) * radius;
                // Negative probes are skipped. The first probe on a passable tile becomes the new
                // position, and resetMove clears motion and target there.
                if(probeX >= 0 && probeY >= 0) {
                    tile = GameState.map.tileAt(probeX / 1000, probeY / 1000);
                    if(tile == 0 || tile == 2) {
                        this.x = probeX / 1000;
                        this.y = probeY / 1000;
                        this.resetMove();
                        found = 1;
                    }
                }

                // 44-degree steps give nine probes per ring (angles 0 to 352) before the radius
                // grows by 24. For example, the tenth probe is at angle 0 with radius 48.
                angle += 44;
                if(angle >= 360) {
                    angle = 0;
                    radius += 24;
                }
            } while(found == 0);
        }

    }

    /**
     * Makes the current position the target so movement stops. States 2 and 4 are kept; any other
     * state becomes 0.
     */
    public void resetMove() {
        this.dy = 0;
        this.dx = 0;
        this.targetX = this.x;
        this.targetY = this.y;
        if(this.state != 2 && this.state != 4) {
            this.state = 0;
        }

    }

    /**
     * The animator is created before prepareSkill runs. State 2 then marks the skill, and both
     * resetMove and wander leave that state alone.
     */
    public final void startSkill(Command command, ObjectList targets) {
        this.skillAnimator = new FrameAnimator(command, this, targets);
        this.prepareSkill();
        this.state = 2;
    }

    /**
     * Cancels the running task before queueing a ChaseBehavior for the command and targets.
     */
    public void playEffect(Command command, ObjectList targets) {
        if(this.currentTask != null) {
            this.currentTask.cancel();
        }

        this.behaviors.add(new ChaseBehavior(this, targets, command));
    }

    public void wander() {
        // Once every 75 frames, offset per actor by tickOffset, there is a one-in-three chance of
        // picking a random wanderPoints entry. This applies only to an actor that is not in state
        // 2 and has a current task. That path does not advance wanderTimer.
        if((GameState.frameCount + this.tickOffset) % 75 == 0 && MathUtil.randomBelow(3) == 0 && this.state != 2 && this.currentTask != null) {
            int pick = MathUtil.randomBelow(wanderPoints.length);
            this.targetX = wanderPoints[pick][0];
            this.targetY = wanderPoints[pick][1];
        } else {
            ++this.wanderTimer;
            // On the 81st counted call, an actor with skills stops where it is and looks for a
            // target. With no skills, the timer is never reset and keeps growing.
            if(this.wanderTimer <= 80 || this.skills == null) {
                return;
            }

            this.wanderTimer = 0;
            this.targetX = this.x;
            this.targetY = this.y;
            ObjectList targets = new ObjectList();

            for(int i = 0; i < GameScreen.playerList.size(); ++i) {
                Actor other;
                // Only the first player within interactRange on side 1 is targeted. If none
                // qualifies, the timer is still reset and the actor has only stopped.
                if(distanceBetween(this.x, this.y, (other = (Actor)GameScreen.playerList.get(i)).x, other.y) < Player.interactRange && other.side == 1) {
                    SkillData hit;
                    (hit = new SkillData(other.id, other.side)).setPosition(other.maxHp / 10, other.hp - other.maxHp / 10, 0);
                    targets.add(hit);
                    // Skills are used in rotation, so with three skills the index runs 0, 1, 2, 0.
                    this.playEffect(new Command((short)-1, this.skills[this.waypointIndex]), targets);
                    ++this.waypointIndex;
                    if(this.waypointIndex >= this.skills.length) {
                        this.waypointIndex = 0;
                    }
                    return;
                }
            }
        }

    }

    /**
     * Advances the active boat sequence by one tick. Phase 0 approaches the dock and jumps (state
     * 5), and phase 1 rides away or walks home. offsetY traces the jump arc by frame.
     */
    public final void updateScene() {
        if(this.actionMode == 1) {
            // Mode 1 jumps once the approach path has ended and the actor is within 48 of the
            // dock, or after more than 40 approach ticks. dx and dy are set to a sixth of the
            // remaining gap.
            if(this.actionPhase == 0) {
                if(this.state == 5) {
                    // The jump arc lifts by 5 and 10 on frames 0 and 1, holds 12 on frames 2 and
                    // 3, then drops 5 per frame: 7 at frame 4 and 2 at frame 5.
                    if(this.frame < 2) {
                        this.offsetY = (this.frame + 1) * 5;
                    } else if(this.frame != 2 && this.frame != 3) {
                        if(this.frame > 3) {
                            this.offsetY = 12 - (this.frame - 3) * 5;
                        }
                    } else {
                        this.offsetY = 12;
                    }

                    // Frame 6 snaps exactly onto the dock, since sixth-steps of the gap can fall
                    // short after integer division. It then hides the actor's own boat and takes
                    // it as the vehicle; with no boat found, the actor is removed.
                    if(this.frame == 6) {
                        this.x = this.dockX;
                        this.y = this.dockY;
                        this.targetX = this.x;
                        this.targetY = this.y;
                        this.offsetY = 0;
                        this.state = 0;
                        this.dx = 0;
                        this.dy = 0;
                        this.actionPhase = 1;
                        this.setAnimation(3, 3);

                        for(int i = 0; i < GameScreen.boatList.size(); ++i) {
                            Item boat;
                            if(((Actor)(boat = (Item)GameScreen.boatList.get(i))).id == this.id) {
                                boat.visible = false;
                                this.vehicle = boat;
                                break;
                            }
                        }

                        if(this.vehicle == null) {
                            this.markRemoved();
                        }
                    }

                    this.facing = 2;
                    this.direction = 2;
                } else {
                    // actionTicks counts approach ticks here and is reset when the jump starts, so
                    // phase 1 counts from landing.
                    ++this.actionTicks;
                    if(this.movePath == null && (distanceBetween(this.x, this.y, this.dockX, this.dockY) <= 48 || this.actionTicks > 40)) {
                        this.dx = (this.dockX - this.x) / 6;
                        this.dy = (this.dockY - this.y) / 6;
                        this.frame = 0;
                        this.state = 5;
                        this.facing = 2;
                        this.direction = 2;
                        this.actionTicks = 0;
                    }
                }
            } else if(this.actionPhase == 1) {
                ++this.actionTicks;
                // Twenty ticks after landing the target moves 120 to the right, and at 50 ticks
                // the actor is removed.
                if(this.actionTicks == 20) {
                    this.setPosition(this.x + 120, this.y);
                }

                if(this.actionTicks == 50) {
                    this.markRemoved();
                }
            }
        } else if(this.actionMode == 2) {
            // Mode 2 leaves a boat. Once the path ends and the actor is within 72 of the dock or
            // has waited 10 ticks, it drops 6 per frame and puts its vehicle back into the scene.
            if(this.actionPhase == 0) {
                if(this.state == 5) {
                    // Landing comes at frame 5 here, one frame sooner than boarding, and sends the
                    // actor toward the home point saved by setActionMode.
                    if(this.frame == 5) {
                        this.offsetY = 0;
                        this.state = 0;
                        this.dx = 0;
                        this.dy = 0;
                        this.actionPhase = 1;
                        this.setAnimation(7, 7);
                        this.setPosition(this.homeX, this.homeY);
                    } else if(this.frame < 2) {
                        this.offsetY = (this.frame + 1) * 5;
                    } else if(this.frame == 2 || this.frame == 3) {
                        this.offsetY = 12;
                    } else if(this.frame > 3) {
                        this.offsetY = 12 - (this.frame - 3) * 5;
                    }
                } else if(this.movePath == null) {
                    ++this.actionTicks;
                    if(distanceBetween(this.x, this.y, this.dockX, this.dockY) <= 72 || this.actionTicks >= 10) {
                        this.dx = 0;
                        this.dy = 6;
                        this.frame = 0;
                        this.state = 5;
                        this.facing = 2;
                        this.direction = 2;
                        if(this.vehicle != null) {
                            GameScreen.addObject(this.vehicle, true);
                            this.vehicle = null;
                        }
                    }
                }
            } else if(this.actionPhase == 1 && this.movePath == null && distanceBetween(this.x, this.y, this.homeX, this.homeY) <= 48) {
                // Reaching within 48 of home ends the sequence and hands movement back to
                // updateMovement.
                this.actionMode = 0;
            }
        } else if(this.actionMode == 3) {
            // Mode 3 repeats mode 1 with a 72 reach. The offsetY > 3 guard still yields 7 and 2 on
            // frames 4 and 5, so the arc matches mode 1.
            if(this.actionPhase == 0) {
                if(this.state == 5) {
                    if(this.frame < 2) {
                        this.offsetY = (this.frame + 1) * 5;
                    } else if(this.frame != 2 && this.frame != 3) {
                        if(this.offsetY > 3) {
                            this.offsetY = 12 - (this.frame - 3) * 5;
                        }
                    } else {
                        this.offsetY = 12;
                    }

                    if(this.frame == 6) {
                        this.x = this.dockX;
                        this.y = this.dockY;
                        this.offsetY = 0;
                        this.state = 0;
                        this.dx = 0;
                        this.dy = 0;
                        this.actionPhase = 1;
                        this.setAnimation(3, 3);

                        for(int i = 0; i < GameScreen.boatList.size(); ++i) {
                            Item boat;
                            if(((Actor)(boat = (Item)GameScreen.boatList.get(i))).id == this.id) {
                                boat.visible = false;
                                this.vehicle = boat;
                                break;
                            }
                        }

                        if(this.vehicle == null) {
                            this.markRemoved();
                        }
                    }

                    this.facing = 2;
                    this.direction = 2;
                } else {
                    ++this.actionTicks;
                    if(this.movePath == null && (distanceBetween(this.x, this.y, this.dockX, this.dockY) <= 72 || this.actionTicks > 40)) {
                        this.dx = (this.dockX - this.x) / 6;
                        this.dy = (this.dockY - this.y) / 6;
                        this.frame = 0;
                        this.state = 5;
                        this.facing = 2;
                        this.direction = 2;
                        this.actionTicks = 0;
                    }
                }
            } else if(this.actionPhase == 1) {
                ++this.actionTicks;
                if(this.actionTicks == 20) {
                    this.setPosition(this.x + 120, this.y);
                }

                if(this.actionTicks == 50) {
                    this.markRemoved();
                }
            }
        } else if(this.actionMode == 4) {
            // Mode 4 mirrors mode 2 but jumps upward at 12 per frame. It starts only once the
            // actor is within 48 of the dock and has no tick fallback.
            if(this.actionPhase == 0) {
                if(this.state == 5) {
                    if(this.frame < 2) {
                        this.offsetY = (this.frame + 1) * 5;
                    } else if(this.frame != 2 && this.frame != 3) {
                        if(this.offsetY > 3) {
                            this.offsetY = 12 - (this.frame - 3) * 5;
                        }
                    } else {
                        this.offsetY = 12;
                    }

                    if(this.frame == 5) {
                        this.offsetY = 0;
                        this.state = 0;
                        this.dx = 0;
                        this.dy = 0;
                        this.actionPhase = 1;
                        this.setAnimation(7, 7);
                        this.setPosition(this.homeX, this.homeY);
                    }
                } else if(this.movePath == null && distanceBetween(this.x, this.y, this.dockX, this.dockY) <= 48) {
                    this.dx = 0;
                    this.dy = -12;
                    this.frame = 0;
                    this.state = 5;
                    this.facing = 2;
                    this.direction = 2;
                    if(this.vehicle != null) {
                        GameScreen.addObject(this.vehicle, true);
                        this.vehicle = null;
                    }
                }
            } else if(this.actionPhase == 1 && this.movePath == null && distanceBetween(this.x, this.y, this.homeX, this.homeY) <= 48) {
                this.actionMode = 0;
            }
        }

        // Counted on every call, in any mode, for checkTimeout.
        ++this.actionTimer;
    }

    /**
     * Clears the previous sequence's ticks, path, phase, dock and timer before the per-mode setup.
     * A dock coordinate still at 0 afterwards means no boat matched.
     */
    public final void setActionMode(byte mode, int dockX, int dockY) {
        this.actionMode = mode;

        this.actionTicks = 0;
        this.movePath = null;
        this.actionPhase = 0;
        this.dockX = 0;
        this.dockY = 0;
        this.actionTimer = 0;
        
        Item boat;
        int i;
        if(this.actionMode == 1) {
            for(i = 0; i < GameScreen.boatList.size(); ++i) {
                if(((Actor)(boat = (Item)GameScreen.boatList.get(i))).id == this.id) {
                    // The dock sits dockOffset to the left of a boat in direction 2 and to the
                    // right otherwise. For example, boat x 300 with offset 40 gives 260 or 340.
                    this.dockX = boat.x - (boat.direction == 2 ? boat.dockOffset : -boat.dockOffset);
                    this.dockY = boat.y;
                    break;
                }
            }

            // If no boat has this id, or the dock falls on coordinate 0, the actor is removed and
            // the mode is cancelled.
            if(this.dockX == 0 || this.dockY == 0) {
                this.markRemoved();
                this.actionMode = 0;
                return;
            }

            this.adjustPosition();
        } else if(this.actionMode == 2) {
            this.dockX = dockX;
            this.dockY = dockY;
            // Saves the current spot as home, then places the actor 80 left of the dock on the
            // dock's row. It rides a new Item built from its id, facing, appearance and palette,
            // and heads for the dock.
            this.homeX = this.x;
            this.homeY = this.y;
            this.y = this.dockY;
            this.x = this.dockX - 80;
            this.vehicle = new Item(this.id, this.x, this.y, 0, (byte)this.facing);
            this.vehicle.setAppearance(this.appearance, this.palette);
            this.resetPosition();

            // The actor's own boat entry is taken out of boatList. updateScene adds the ridden
            // vehicle to the scene when the actor jumps off.
            for(i = 0; i < GameScreen.boatList.size(); ++i) {
                if(((Actor)(boat = (Item)GameScreen.boatList.get(i))).id == this.id) {
                    GameScreen.boatList.remove(boat);
                    break;
                }
            }

            this.setAnimation(3, 3);
            this.drawLayer = 4;
        } else if(this.actionMode == 3) {
            for(i = 0; i < GameScreen.boatList.size(); ++i) {
                if(((Actor)(boat = (Item)GameScreen.boatList.get(i))).id == this.id) {
                    this.dockX = boat.x - (boat.direction == 2 ? boat.dockOffset : -boat.dockOffset);
                    this.dockY = boat.y;
                    break;
                }
            }

            if(this.dockX == 0 || this.dockY == 0) {
                this.markRemoved();
                this.actionMode = 0;
                return;
            }

            this.adjustPosition();
        } else if(this.actionMode == 4) {
            this.dockX = dockX;
            this.dockY = dockY;
            this.homeX = this.x;
            this.homeY = this.y;
            this.y = this.dockY;
            this.x = this.dockX - 80;
            this.resetPosition();
            this.vehicle = new Item(this.id, this.x, this.y, 0, (byte)this.facing);
            this.vehicle.setAppearance(this.appearance, this.palette);

            for(i = 0; i < GameScreen.boatList.size(); ++i) {
                if(((Actor)(boat = (Item)GameScreen.boatList.get(i))).id == this.id) {
                    GameScreen.boatList.remove(boat);
                    break;
                }
            }

            this.setAnimation(3, 3);
            this.drawLayer = 4;
        }

    }

    public final void checkTimeout() {
        // Outside game mode 4, holding a vehicle for more than 120 ticks ends the sequence.
        // Boarding modes remove the actor, and leaving modes drop the vehicle and restore
        // animation 7.
        if(this.vehicle != null && Constants.gameMode != 4 && this.actionTimer > 120) {
            if(this.actionMode == 1 || this.actionMode == 3) {
                this.markRemoved();
            } else if(this.actionMode == 2 || this.actionMode == 4) {
                this.setAnimation(7, 7);
                this.vehicle = null;
                this.actionTimer = 0;
            }

            // Whatever the mode, actionMode returns to 0, so updateMovement resumes.
            this.actionMode = 0;
        }

    }

    /**
     * Aims the actor at the dock point.
     */
    public void resetPosition() {
        this.targetX = this.dockX;
        this.targetY = this.dockY;
    }

    public void markRemoved() {
        this.removed = true;
    }

    /**
     * Sets the boarding approach point 24 left of the dock: dockY minus 12 for mode 1, dockY plus
     * 12 for mode 3. Other modes leave the target unchanged.
     */
    public void adjustPosition() {
        if(this.actionMode == 1) {
            this.targetX = this.dockX - 24;
            this.targetY = this.dockY - 12;
        } else if(this.actionMode == 3) {
            this.targetX = this.dockX - 24;
            this.targetY = this.dockY + 12;
        }

    }

    public void setPosition(int targetX, int targetY) {
        this.targetX = targetX;
        this.targetY = targetY;
    }

    public final Widget getIcon() {
        // Shows the shared marker icon only on maps whose showsMarker is true; null means no icon.
        if(GameState.map.showsMarker()) {
            return GameScreen.markerIcon;
        }

        return null;
    }

    /**
     * After this, spawnPoints stays null until cinitclone runs again.
     */
    public static void clears() {
    	spawnPoints = null;
    }
}
