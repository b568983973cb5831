/*
 * Monster actor built from MonsterData. The constructor puts its spawn, home, current and target
 * positions at the spawn point and sets speed and wander range from Flags.mapType. Each update
 * first finishes any walk-in from respawn. It then applies, in order, stun, a pending order, an AI
 * brain or plain wandering with a return home, and terrain. Animation, effects, aggro and HUD
 * updates follow. Stats arrive through setConfig, either at construction if the data is already
 * loaded or later; until then paint shows only a placeholder.
 */
package game.ui;

public final class Monster2 extends ItemData2 {

	public Monster2(short id, int x, int y, MonsterData info) {
		super(id,x,y);
		zoneId = GameState.zoneId;
		posX = 1;
		posY = 6;
		spriteId = info.spriteId;
		typeId = id;
		this.spawnX = x;
		this.spawnY = y;
		curX = x;
		curY = y;
		targetX = x;
		targetY = y;
		homeX = x;
		homeY = y;
		facing = 1;
		actionFlag = 0;
		effectFlag = 0;
		if (Flags.mapType == 4) {
			setSpeed(4,3);
			wanderRange = 100;
		} else 	if (Flags.mapType == 6) {
			setSpeed(3,3);
			wanderRange = 26;
		} else {
			setSpeed(5,5);
			wanderRange = 26;
		}
		viewRange = 60;
		moveDelay = MathUtil.randomRange(100,150);
		chaseRange = 80;
		respawnDelay = 3000;
		attackDelay = 30;
		stateTimer = 0;
		if (info.loaded) {
			setConfig(info);
		}
		initAnimation();
	}

	public final void paint(ScreenCanvas g) {
		if (!configured) {
			g.drawImage(BasePacketHandler.placeholderImage,curX,curY,33);
			return;
		}
		// State 4 is the dying animation. In low detail nothing is drawn at all.
		if (state == 4) {
			if (!lowDetail) {
				drawDying(g,screenX - 1,screenY,bodyStyle);
				drawDyingEffect(g,screenX,screenY - bodyHeight);
				return;
			}
		} else {
			if (!lowDetail) {
				drawShadow(g,0);
				drawBody(g,bodyStyle);
				drawName(g);
			}
		}
	}

	public final void update() {
		tickTimers();
		// During walk-in the monster moves by its velocity until it stops, then drops back to
		// normal speed 5. Every later step of the update is skipped until the walk-in ends.
		if (walkingIn) {
			move();
			curX += velX;
			curY += velY;
			if (velX == 0 && velY == 0) {
				setSpeed(5,5);
				walkingIn = false;
			}
		} else if (speed > 5) {
			setSpeed(5,5);
		}
		if (walkingIn) {
			return;
		}
		if (stunTicks > 0) {
			stunTicks--;
			velX = 0;
			velY = 0;
		} else if (state != 4) {
			if (pendingOrder != null) {
				if (state != 2) {
					move();
				}
				if (pendingOrder.done) {
					pendingOrder = null;
				} else if (MathUtil.abs(curX - targetX) < speed && MathUtil.abs(curY - targetY) < speed) {
					pendingOrder.execute();
				}
			} else if (state != 2 && state != 3 && brain == null) {
				// When the zone does not track this monster and its target lies outside the wander
				// and aggro area, it snaps to the target, heads home and idles. Maps of type 6
				// never do this.
				if (!zone.tracks(this) && !zone.overlaps(targetX,targetY,wanderRange,aggroRange) && Flags.mapType != 6) {
					curX = targetX;
					curY = targetY;
					targetX = homeX;
					targetY = homeY;
					velX = 0;
					velY = 0;
					if (state != 4) {
						state = 0;
					}
				} else {
					wander();
				}
			} else if (brain != null && state != 2) {
				state = 2;
			}
			if (state != 2 && state != 3) {
				applyTerrain(GameState.currentMap.tileAt(curX + velX,curY + velY));
			}
		}
		updateFacing();
		updateFrame();
		super.update();
		updateEffects();
		updateBubble();
		if (Flags.mapType != 6) {
			checkAggro();
		}
		updateHud();
	}

	/**
	 * Hands control to a new AiBrain aimed at the target and region, dropping any current path.
	 */
	public final void setState(Actor2 target, ObjectList region) {
		brain = new AiBrain(target,this,region);
		clearPath();
		state = 2;
	}

	public final void advanceFrame() {
		// Once frameIndex runs past the last attack frame, the monster returns to idle state 0 on
		// idle frame 0.
		if (frameIndex > attackFrames.length - 1) {
			state = 0;
			frameIndex = 0;
			currentFrame = idleFrames[frameIndex];
		} else {
			currentFrame = attackFrames[frameIndex];
		}
	}

	/**
	 * Converts a pending order into brain control. Marking it done lets the next update drop the
	 * order.
	 */
	public final void releaseTarget() {
		if (pendingOrder != null) {
			setState(pendingOrder.target,pendingOrder.group);
			pendingOrder.done = true;
		}
	}

	/**
	 * Places the monster just off-screen, left or right at random, and walks it in at double speed
	 * to a random walkable point near its spawn. Tiles 1 and -1 are rejected. After 15 rejected
	 * tries the spawn point itself is used.
	 */
	public final void respawn() {
		int azimuth = 0;
		boolean valid = false;
		walkingIn = true;
		homeX = curX;
		homeY = curY;
		velX = 0;
		velY = 0;
		setSpeed(10,10);
		// pick a walkable spot near the spawn point, falling back to the spawn point itself
		do {
			targetX = spawnX + MathUtil.randomOffset(48);
			targetY = spawnY + MathUtil.randomOffset(48);
			int mask;
			valid = ((mask = GameState.currentMap.tileAt(targetX,targetY)) == 1 || mask == -1) == false;
			azimuth++;
			if (azimuth > 15) {
				valid = true;
				targetX = spawnX;
				targetY = spawnY;
			}
		} while (!valid);
		if (MathUtil.random(2) == 0) {
			curX = Screen2.instance.viewX - 30;
		} else {
			curX = Screen2.instance.viewX + GameView.screenWidth + 30;
		}
		// Clamps the entry point to the map's 0 to maxX range.
		if (curX < 0) {
			curX = 0;
		}
		if (curX > GameState.currentMap.maxX) {
			curX = GameState.currentMap.maxX;
		}
		curY = targetY;
		// If the target is outside the zone's wander and aggro area, the walk-in is skipped and
		// the monster appears at the target directly.
		if (zone.overlaps(targetX,targetY,wanderRange,aggroRange) == false) {
			walkingIn = false;
			setSpeed(5,5);
			curX = targetX;
			curY = targetY;
		}
	}

	public final void setConfig(MonsterData info) {
		level = info.level;
		displayName = info.name;
		// A positive index is appended to the name after the separator, which tells apart several
		// monsters of the same type. HP starts full.
		if (index > 0) {
			displayName = new StringBuffer(String.valueOf(info.name)).append(Strings.indexSeparator).append(index).toString();
		}
		maxHp = info.hp;
		attack = info.attack;
		defense = info.defense;
		hp = info.hp;
		exp = info.exp;
		aggroRange = info.aggroRange;
		setSkills(info.skills);
		setDrops(info.drops);
		setResistances(info.resistances);
		// These six graphic ids get body style 4; every other id uses style 0.
		if ((graphicId == 778 || graphicId == 781 ) || ( graphicId == 784 || graphicId == 788 ) || ( graphicId == 791 || graphicId == 794 )) {
			bodyStyle = 4;
		} else {
			bodyStyle = 0;
		}
		configured = true;
	}
}
