/*
 * A Unit that moves around a tile map and runs scripted companion sequences. When partyMode is 0,
 * updateMovement() steers the unit around blocked tiles and pushes it off any tile that is not
 * walkable, and updateAi() picks waypoints or queues a MonsterAi. setState() starts one of four
 * partyMode scripts, and updateState() advances it once per call. Modes 1 and 3 walk to the Pet in
 * GameScreen2.boats that has the same ownerId, jump to it and hide it. Modes 2 and 4 create a new
 * Pet, walk and jump, then return home. The scripts share phase, waitTicks, stateTimer and
 * companion, and checkTimeout() ends a script once stateTimer passes 120.
 */
package game8;

public class PartyActor extends Unit {
	/**
	 * Filled by cinitclone() and set to null by clears(), so cinitclone() must run again before it
	 * is read.
	 */
	public static short[][][] spawnPoints;
	public int moveCount = 0;
	/**
	 * Counts updateAi() calls that pick no waypoint. It is reset only once it passes 80 while
	 * spawnItems is non-null.
	 */
	private int pathTimer;
	/**
	 * Cycles through spawnItems one entry per queued MonsterAi and wraps back to 0 after the last
	 * one.
	 */
	private int rallyIndex;
	public int chaseCount = 0;
	public int retreatCount;
	public int flashCount;
	public ObjectList allInfo = new ObjectList("MainPlayer.vecAllInfo");
	public ObjectList partyInfo = new ObjectList("MainPlayer.vecAllInfoParty");
	/**
	 * Incremented at the end of every updateState() call, cleared by setState(), and compared with
	 * 120 in checkTimeout().
	 */
	private int stateTimer;
	/**
	 * Added to GameState.tick so that actors with different offsets reach the 75-tick waypoint
	 * check on different ticks.
	 */
	public int phaseOffset;
	public short[] spawnItems;
	/**
	 * Set to 4 when mode 2 or mode 4 starts.
	 */
	public int depth;

	static {
		Static.regClass(101);
		cinitclone();
	}

	public static void cinitclone() {
		spawnPoints = new short[][][] { { { 4, 11 }, { 16, 10 }, { 24, 10 } }, { { 9, 9 }, { 16, 7 }, { 23, 8 } },
				{ { 11, 9 }, { 20, 8 }, { 16, 7 } }, { { 7, 9 }, { 15, 13 }, { 24, 10 } },
				{ { 11, 11 }, { 16, 9 }, { 21, 12 } }, { { 10, 11 }, { 17, 10 }, { 23, 12 } } };
	}

	public final void updateMovement(boolean forced) {
		// Scripted modes set positions themselves, so wall sliding and unsticking are skipped
		// while partyMode is non-zero.
		if (this.partyMode != 0)
			return;
		int tile;
		// Tile 1 at the next position blocks the move. Throughout this method, only tiles 0 and 2
		// count as walkable.
		if ((tile = GameState.map.tileAt(this.x + this.dx, this.y + this.dy)) == 1) {
			int index;
			Unit unit = this;
			index = GameState.map.indexAt(unit.x + unit.dx, unit.y + unit.dy);
			// A blocked vertical move becomes a horizontal slide. Left is tried first: the unit
			// must not be in map column 0 (index % width), and the tiles one tileSize to the left
			// must be walkable on both the target row and the current row. Right is tried next,
			// with the same checks against the last column. If neither works, the vertical motion
			// is simply dropped.
			if (unit.dy != 0) {
				if (index % GameState.map.width > 0
						&& (GameState.map.tileAt(unit.x + unit.dx - Settings.tileSize, unit.y + unit.dy) == 0
								|| GameState.map.tileAt(unit.x + unit.dx - Settings.tileSize, unit.y + unit.dy) == 2)
						&& (GameState.map.tileAt(unit.x + unit.dx - Settings.tileSize, unit.y) == 0
								|| GameState.map.tileAt(unit.x + unit.dx - Settings.tileSize, unit.y) == 2)) {
					unit.dx = -unit.speed;
					unit.direction = 0;
					unit.dy = 0;
				} else if (index % GameState.map.width < GameState.map.width - 1
						&& (GameState.map.tileAt(unit.x + unit.dx + Settings.tileSize, unit.y + unit.dy) == 0
								|| GameState.map.tileAt(unit.x + unit.dx + Settings.tileSize, unit.y + unit.dy) == 2)
						&& (GameState.map.tileAt(unit.x + unit.dx + Settings.tileSize, unit.y) == 0
								|| GameState.map.tileAt(unit.x + unit.dx + Settings.tileSize, unit.y) == 2)) {
					unit.dx = unit.speed;
					unit.direction = 2;
					unit.dy = 0;
				} else {
					unit.dy = 0;
				}
			} else if (unit.dx != 0) {
				// A blocked horizontal move turns vertical. The unit goes up when the tiles above
				// are walkable at both the target x and the current x. Otherwise it goes down when
				// the tiles below pass the same test. dx is cleared in every case.
				if ((GameState.map.tileAt(unit.x + unit.dx, unit.y + unit.dy - Settings.tileSize) != 0
						&& GameState.map.tileAt(unit.x + unit.dx, unit.y + unit.dy - Settings.tileSize) != 2)
						|| (GameState.map.tileAt(unit.x, unit.y + unit.dy - Settings.tileSize) != 0
								&& GameState.map.tileAt(unit.x, unit.y + unit.dy - Settings.tileSize) != 2)) {

					if ((GameState.map.tileAt(unit.x + unit.dx, unit.y + unit.dy + Settings.tileSize) == 0
							|| GameState.map.tileAt(unit.x + unit.dx, unit.y + unit.dy + Settings.tileSize) == 2)
							&& (GameState.map.tileAt(unit.x, unit.y + unit.dy + Settings.tileSize) == 0
									|| GameState.map.tileAt(unit.x, unit.y + unit.dy + Settings.tileSize) == 2)) {
						unit.dy = unit.speed;
						unit.direction = 3;
					}
				} else {
					unit.dy = -unit.speed;
					unit.direction = 1;
				}

				unit.dx = 0;
			}
			// If no slide was found the unit stops, and it drops to state 0 unless it is in state
			// 4.
			if (unit.dx == 0 && unit.dy == 0 && unit.state != 4) {
				unit.state = 0;
			}
		} else if (Settings.sceneType == 4) {
			Unit unit;
			Unit actor = (unit = this);
			if (unit.companion != null && unit.ownerId == unit.companion.ownerId) {
				unit.companion.moveBy(unit.dx, unit.dy);
				for (int i = 0; i < GameScreen2.players.size(); i++) {
					Unit other;
					if ((other = (Unit) GameScreen2.players.get(i)) != unit && (other.companion != null
							&& other.ownerId == other.companion.ownerId
							&& Unit.inArea(other.x, other.y, 50, 50))) {
						other.companion.moveBy(0, 0);
						if (MathUtils.rectsOverlap(unit.companion, other.companion)
								&& ((unit.dx > 0 && unit.x < other.x)
										|| (unit.dx < 0 && unit.x > other.x)
										|| (unit.dy > 0 && unit.y <= other.y)
										|| (unit.dy < 0 && unit.y > other.y))) {
							if (actor.state != 4) {
								actor.state = 0;
							}
							actor.dx = 0;
							actor.dy = 0;
							break;
						}
					}
				}
			}
		}
		int here;
		// standing on a blocked tile: search outward in widening circles for a free spot
		if (this.dx == 0 && this.dy == 0 && (here = GameState.map.tileAt(this.x, this.y)) != 0 && here != 2) {
			int step = 24;
			int px = this.x * 1000;
			int py = this.y * 1000;
			int angle = 0;
			int unused = 0;
			int moved;
			do {
				moved = 0;
				int nx = px + MathUtils.cos(angle) * step;
				int ny = py + MathUtils.sin(angle) * step;
				int nextTile;
				if (nx >= 0 && ny >= 0 && ((nextTile = GameState.map.tileAt(nx / 1000, ny / 1000)) == 0
						|| nextTile == 2)) {
					this.x = nx / 1000;
					this.y = ny / 1000;
					this.resetMotion();
					moved = 1;
				}
				angle += 44;
				if (angle >= 360) {
					angle = 0;
					step += 24;
				}
			} while (moved == 0);
		}
	}

	/**
	 * Setting destX and destY to the current position leaves no pending walk. States 2 and 4
	 * survive; any other state returns to 0.
	 */
	public void resetMotion() {
		this.dy = 0;
		this.dx = 0;
		this.destX = this.x;
		this.destY = this.y;
		if (this.state != 2 && this.state != 4)
			this.state = 0;
	}

	/**
	 * State 2 keeps updateAi() from picking a random waypoint while this Animator runs.
	 */
	public final void startPath(ItemStack item, ObjectList list) {
		this.animator = new Animator(item, this, list);
		this.startAnimator();
		this.state = 2;
	}

	public void sendMessage(ItemStack item, ObjectList list) {
		// Any running AI has attack() called on it before the new MonsterAi is queued in aiQueue.
		if (this.activeAi != null) {
			this.activeAi.attack();
		}
		this.aiQueue.add(new MonsterAi(this, list, item));
	}

	public void updateAi() {
		// A random waypoint is chosen only on ticks where tick plus phaseOffset is a multiple of
		// 75, a 1-in-3 roll succeeds, the state is not 2, and an AI is active. On every other
		// call, the else branch advances pathTimer.
		if ((GameState.tick + this.phaseOffset) % 75 == 0 && MathUtils.randomBelow(3) == 0
				&& this.state != 2 && this.activeAi != null) {
			int index = MathUtils.randomBelow(Unit.waypoints.length);
			this.destX = Unit.waypoints[index][0];
			this.destY = Unit.waypoints[index][1];
		} else {
			this.pathTimer++;
			if (this.pathTimer > 80) {
				if (this.spawnItems != null) {
					// Once pathTimer exceeds 80, the unit stops where it is (destination set to
					// its own position) and looks for the first player within Player.sightRange
					// whose unitType is 1. It queues at most one MonsterAi per pass, even if
					// several players qualify.
					this.pathTimer = 0;
					this.destX = this.x;
					this.destY = this.y;
					ObjectList list = new ObjectList();
					for (int i = 0; i < GameScreen2.players.size(); i++) {
						Unit unit;
						if (Unit.distanceBetween(this.x, this.y,
								(unit = (Unit) GameScreen2.players.get(i)).x, unit.y) < Player.sightRange
								&& unit.unitType == 1) {
							SkillData skill;
							(skill = new SkillData(unit.id, unit.unitType)).setRange(
									unit.rangeBase / 10,
									unit.rangeMax - unit.rangeBase / 10, 0);
							list.add(skill);
							sendMessage(new ItemStack((short) -1, this.spawnItems[this.rallyIndex]), list);
							this.rallyIndex++;
							if (this.rallyIndex >= this.spawnItems.length) {
								this.rallyIndex = 0;
							}
							return;
						}
					}
				}
			}
		}
	}

	/**
	 * Each partyMode script runs in two phases. Phase 0 ends with a jump, which uses state 5 and
	 * frameIndex. Phase 1 moves the actor away or back home.
	 */
	public final void updateState() {
		if (this.partyMode == 1) {
			PartyActor self = this;
			if (this.phase == 0) {
				// The jump arc sets offsetY by frame: frames 0 to 5 give 5, 10, 12, 12, 7, 2.
				// Frame 6 would give -3, but the landing block below resets it to 0.
				if (self.state == 5) {
					if (self.frameIndex < 2) {
						self.offsetY = (self.frameIndex + 1) * 5;
					} else if (self.frameIndex == 2 || self.frameIndex == 3) {
						self.offsetY = 12;
					} else if (self.frameIndex > 3) {
						self.offsetY = 12 - (self.frameIndex - 3) * 5;
					}
					// On landing the actor snaps exactly to the target and takes the first Pet in
					// boats with its ownerId as a hidden companion. If there is none, the actor is
					// removed.
					if (self.frameIndex == 6) {
						self.x = self.targetX;
						self.y = self.targetY;
						self.destX = self.x;
						self.destY = self.y;
						self.offsetY = 0;
						self.state = 0;
						self.dx = 0;
						self.dy = 0;
						self.phase = 1;
						self.setRadius(3, 3);
						for (int i = 0; i < GameScreen2.boats.size(); i++) {
							Pet p;
							if ((p = (Pet) GameScreen2.boats.get(i))
									.ownerId == self.ownerId) {
								p.visible = false;
								self.companion = p;
								break;
							}
						}
						if (self.companion == null) {
							self.markRemoved();
						}
					}
					self.pose = 2;
					self.direction = 2;
				} else {
					self.waitTicks++;
					// When there is no target, the jump starts once the actor is within 48 of the
					// point or after 40 waiting calls. dx and dy are one sixth of the remaining
					// gap, so six frames cover it: a gap of 60 gives a step of 10. waitTicks is
					// reset here, so phase 1 counts from the landing.
					if (self.target == null)
						if (Unit.distanceBetween(self.x, self.y,
								self.targetX,
								self.targetY) <= 48
								|| self.waitTicks > 40) {
							self.dx = (self.targetX - self.x) / 6;
							self.dy = (self.targetY - self.y) / 6;
							self.frameIndex = 0;
							self.state = 5;
							self.pose = 2;
							self.direction = 2;
							self.waitTicks = 0;
						}
				}
			} else if (self.phase == 1) {
				// After landing, the actor walks 120 to the right at the 20th call and is removed
				// at the 50th.
				self.waitTicks++;
				if (self.waitTicks == 20) {
					self.setTarget(self.x + 120, self.y);
				}
				if (self.waitTicks == 50) {
					self.markRemoved();
				}
			}
		} else if (this.partyMode == 2) {
			PartyActor self = this;
			if (this.phase == 0) {
				if (self.state == 5) {
					// Mode 2 lands at frame 5 instead of 6, restores radius 7 and walks back to
					// the home point stored by setState().
					if (self.frameIndex == 5) {
						self.offsetY = 0;
						self.state = 0;
						self.dx = 0;
						self.dy = 0;
						self.phase = 1;
						self.setRadius(7, 7);
						self.setTarget(self.homeX, self.homeY);
					} else {
						if (self.frameIndex < 2) {
							self.offsetY = (self.frameIndex + 1) * 5;
						} else if (self.frameIndex == 2
								|| self.frameIndex == 3) {
							self.offsetY = 12;
						} else if (self.frameIndex > 3) {
							self.offsetY = 12 - (self.frameIndex - 3) * 5;
						}
					}
				} else if (self.target == null) {
					self.waitTicks++;
					// The jump starts when the actor is within 72 of the target or after 10
					// waiting calls. It always moves straight down by 6 per frame, and the
					// companion Pet is removed from the screen at that moment.
					if (!(Unit.distanceBetween(self.x, self.y,
							self.targetX,
							self.targetY) > 72 && self.waitTicks < 10)) {
						self.dx = 0;
						self.dy = 6;
						self.frameIndex = 0;
						self.state = 5;
						self.pose = 2;
						self.direction = 2;
						if (self.companion != null) {
							GameScreen2.removeObject(self.companion);
							self.companion = null;
						}
					}
				}
			} else if (self.phase == 1) {
				if (self.target == null) {
					// Returning to partyMode 0 hands control back to updateMovement() and ends the
					// script.
					if (Unit.distanceBetween(self.x, self.y,
							self.homeX, self.homeY) <= 48) {
						self.partyMode = 0;
					}
				}
			}
		} else if (this.partyMode == 3) {
			PartyActor self = this;
			// Mode 3 follows mode 1, but starts the jump within 72 of the target instead of 48.
			if (this.phase == 0) {
				if (self.state == 5) {
					if (self.frameIndex < 2) {
						self.offsetY = (self.frameIndex + 1) * 5;
					} else if (self.frameIndex == 2 || self.frameIndex == 3) {
						self.offsetY = 12;
					} else if (self.offsetY > 3) {
						self.offsetY = 12 - (self.frameIndex - 3) * 5;
					}
					if (self.frameIndex == 6) {
						self.x = self.targetX;
						self.y = self.targetY;
						self.offsetY = 0;
						self.state = 0;
						self.dx = 0;
						self.dy = 0;
						self.phase = 1;
						self.setRadius(3, 3);
						for (int i = 0; i < GameScreen2.boats.size(); i++) {
							Pet p;
							if ((p = (Pet) GameScreen2.boats.get(i))
									.ownerId == self.ownerId) {
								p.visible = false;
								self.companion = p;
								break;
							}
						}
						if (self.companion == null) {
							self.markRemoved();
						}
					}
					self.pose = 2;
					self.direction = 2;
				} else {
					self.waitTicks++;
					if (self.target == null)
						if (Unit.distanceBetween(self.x, self.y,
								self.targetX,
								self.targetY) <= 72
								|| self.waitTicks > 40) {
							self.dx = (self.targetX - self.x) / 6;
							self.dy = (self.targetY - self.y) / 6;
							self.frameIndex = 0;
							self.state = 5;
							self.pose = 2;
							self.direction = 2;
							self.waitTicks = 0;
						}
				}
			} else if (self.phase == 1) {
				self.waitTicks++;
				if (self.waitTicks == 20) {
					self.setTarget(self.x + 120, self.y);
				}
				if (self.waitTicks == 50) {
					self.markRemoved();
				}
			}
		} else if (this.partyMode == 4) {
			PartyActor self = this;
			// Mode 4 follows mode 2, but jumps upward by 12 per frame. It starts only within 48 of
			// the target, with no waiting-call fallback.
			if (this.phase == 0) {
				if (self.state == 5) {
					if (self.frameIndex < 2) {
						self.offsetY = (self.frameIndex + 1) * 5;
					} else if (self.frameIndex == 2 || self.frameIndex == 3) {
						self.offsetY = 12;
					} else if (self.offsetY > 3) {
						self.offsetY = 12 - (self.frameIndex - 3) * 5;
					}
					if (self.frameIndex == 5) {
						self.offsetY = 0;
						self.state = 0;
						self.dx = 0;
						self.dy = 0;
						self.phase = 1;
						self.setRadius(7, 7);
						self.setTarget(self.homeX, self.homeY);
					}
				} else if (self.target == null)
					if (Unit.distanceBetween(self.x, self.y,
							self.targetX,
							self.targetY) <= 48) {
						self.dx = 0;
						self.dy = -12;
						self.frameIndex = 0;
						self.state = 5;
						self.pose = 2;
						self.direction = 2;
						if (self.companion != null) {
							GameScreen2.removeObject(self.companion);
							self.companion = null;
						}
					}
			} else if (self.phase == 1) {
				if (self.target == null) {
					if (Unit.distanceBetween(self.x, self.y,
							self.homeX, self.homeY) <= 48) {
						self.partyMode = 0;
					}
				}
			}
		}
		// Incremented in every mode, including 0, so checkTimeout() measures calls since the last
		// setState() or timeout reset.
		this.stateTimer++;
	}

	public final void setState(byte state, int targetX, int targetY) {
		// All script progress is cleared first. targetX and targetY start at 0, so modes 1 and 3
		// can tell that no owner Pet was found.
		this.partyMode = state;
		this.waitTicks = 0;
		this.target = null;
		this.phase = 0;
		this.targetX = 0;
		this.targetY = 0;
		this.stateTimer = 0;
		if (this.partyMode == 1) {
			for (int i = 0; i < GameScreen2.boats.size(); i++) {
				Pet p;
				if ((p = (Pet) GameScreen2.boats.get(i)).ownerId == this.ownerId) {
					// The target sits p.reach beside the Pet, on the left when its direction is 2
					// and on the right otherwise. For example, a Pet at x 300 with reach 20 and
					// direction 2 gives targetX 280.
					this.targetX = p.x - (p.direction == 2 ? p.reach : -p.reach);
					this.targetY = p.y;
					break;
				}
			}
			// A coordinate of exactly 0 is taken as no Pet found. In that case the actor is
			// removed and the mode reverts to 0.
			if (this.targetX == 0 || this.targetY == 0) {
				this.markRemoved();
				this.partyMode = 0;
			} else {
				this.setOffsetTarget();
			}
		} else if (this.partyMode == 2) {
			this.targetX = targetX;
			this.targetY = targetY;
			// The home point is saved before the actor is placed 80 to the left of the target on
			// the target's row. The new companion Pet is created at that placed position, and only
			// the first existing Pet with the same owner is removed from boats.
			this.homeX = this.x;
			this.homeY = this.y;
			this.y = this.targetY;
			this.x = this.targetX - 80;
			this.companion = new Pet(this.ownerId, this.x, this.y, 0, (byte) this.pose);
			this.companion.attach(this.equipment, this.pathTries);
			this.walkToTarget();
			for (int i = 0; i < GameScreen2.boats.size(); i++) {
				Pet p;
				if ((p = (Pet) GameScreen2.boats.get(i)).ownerId == this.ownerId) {
					GameScreen2.boats.remove(p);
					break;
				}
			}
			// Radius 3 holds while the script runs. It returns to 7 when the jump ends or when
			// checkTimeout() fires.
			this.setRadius(3, 3);
			this.depth = 4;
		} else if (this.partyMode == 3) {
			for (int i = 0; i < GameScreen2.boats.size(); i++) {
				Pet p;
				if ((p = (Pet) GameScreen2.boats.get(i)).ownerId == this.ownerId) {
					this.targetX = p.x - (p.direction == 2 ? p.reach : -p.reach);
					this.targetY = p.y;
					break;
				}
			}
			if (this.targetX == 0 || this.targetY == 0) {
				this.markRemoved();
				this.partyMode = 0;
			} else {
				this.setOffsetTarget();
			}
		} else if (this.partyMode == 4) {
			this.targetX = targetX;
			this.targetY = targetY;
			this.homeX = this.x;
			this.homeY = this.y;
			this.y = this.targetY;
			this.x = this.targetX - 80;
			this.walkToTarget();
			this.companion = new Pet(this.ownerId, this.x, this.y, 0, (byte) this.pose);
			this.companion.attach(this.equipment, this.pathTries);
			for (int i = 0; i < GameScreen2.boats.size(); i++) {
				Pet p;
				if ((p = (Pet) GameScreen2.boats.get(i)).ownerId == this.ownerId) {
					GameScreen2.boats.remove(p);
					break;
				}
			}
			this.setRadius(3, 3);
			this.depth = 4;
		}
	}

	public final void checkTimeout() {
		// A timeout applies only while a companion is held, outside scene type 4, and after more
		// than 120 updateState() calls. Modes 1 and 3 remove the actor. Modes 2 and 4 keep the
		// actor but drop the companion. Every case returns to partyMode 0.
		if (this.companion != null && Settings.sceneType != 4 && this.stateTimer > 120) {
			if (this.partyMode == 1 || this.partyMode == 3) {
				this.markRemoved();
			} else if (this.partyMode == 2 || this.partyMode == 4) {
				this.setRadius(7, 7);
				this.companion = null;
				this.stateTimer = 0;
			}
			this.partyMode = 0;
		}
	}

	public void walkToTarget() {
		this.destX = this.targetX;
		this.destY = this.targetY;
	}

	public void markRemoved() {
		this.removed = true;
	}

	public void setOffsetTarget() {
		// Walks to a point 24 to the left of the target and 12 above it (mode 1) or 12 below it
		// (mode 3). The jump then covers the final gap. Other modes leave the destination
		// unchanged.
		if (this.partyMode == 1) {
			this.destX = this.targetX - 24;
			this.destY = this.targetY - 12;
		} else if (this.partyMode == 3) {
			this.destX = this.targetX - 24;
			this.destY = this.targetY + 12;
		}
	}

	public void setTarget(int destX, int destY) {
		this.destX = destX;
		this.destY = destY;
	}

	/**
	 * Returns null until GameState.map reports loaded, so callers must handle null.
	 */
	public final Button getMenuLabel() {
		if (GameState.map.isLoaded()) {
			return GameScreen2.menuBack;
		}
		return null;
	}

	public static void clears() {
		// Leaves spawnPoints null until cinitclone() runs again.
		spawnPoints = null;
	}
}
