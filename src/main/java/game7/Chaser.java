/*
 * Moves an owner actor into striking position beside a target, then fires the action described by
 * its ActorData. The constructor takes the target from the first SkillData in path. update() or
 * idleMove() then either picks a stand-off point next to the target or calls applyMove().
 * applyMove() does the close-range shuffle, sends the session actor's network messages, calls
 * owner.activate and sets done. stepCount and blocked are shared by these methods, so all calls on
 * one instance make up a single chase.
 */
package game7;

public final class Chaser {
	public ActorData params;
	public ObjectList path;
	public boolean done = false;
	public Actor target;
	/**
	 * Set when the route found to the stand-off point is longer than 16 entries; the next update()
	 * then ends the chase without acting.
	 */
	private boolean blocked = false;
	private Actor owner;
	/**
	 * In update() it counts positioning attempts, and at 2 the action is forced; in idleMove() 0
	 * and 1 mark before and after the single repositioning.
	 */
	private int stepCount = 0;
	
	
	public Chaser(Actor owner, ObjectList path, ActorData params) {
		this.owner = owner;
		this.path = path;
		this.params = params;
		// The target is looked up from the first path entry's code and level; with a null or empty
		// path it stays null.
		if (this.path != null && this.path.size() > 0) {
			SkillData first = (SkillData) this.path.get(0);
			target = Actor.lookup((int) first.code, first.level);
		}
		if (params.mode != 0) {
			return;
		}
		if (this.owner == null || this.owner.isDead() || ((this.path == null || this.path.size() == 0) && params.mode != 3) || target == null
				|| target.isDead()) {
			done = true;
			return;
		}
		if (this.owner != GameScreen2.session) {
			params.reset();
			owner.waitTicks = -1;
		}
	}
	
	
	public final void update() {
		if (params.mode != 0) {
			applyMove();
			return;
		}
		if (target == null || blocked) {
			done = true;
			return;
		}
		int distance = Actor.distanceBetween(owner.posX, owner.posY, target.posX, target.posY);
		int direction = MathUtil.atan2(owner.posX - target.posX, owner.posY - target.posY);
		// && binds tighter than ||, so stepCount >= 2 alone triggers the action; the
		// close-and-aligned case also needs the owner to have no route in progress.
		if (MathUtil.abs(distance) < params.range && isFrontDirection(direction)
				&& ((Actor) owner).route == null || stepCount >= 2) {
			applyMove();
			return;
		}
		stepCount++;
		int attempt = 0;
		int angleStep = 0;
		// The probe radius starts at 64 but stays at least 8 inside range: with range 50 it
		// becomes 42.
		int radius = 64;
		if (radius > params.range - 8) {
			radius = params.range - 8;
		}
		// cos(360) is positive and cos(180) negative, so the first probe lies on the owner's side
		// of the target along X.
		int angle = 360;
		if (owner.posX < target.posX) {
			angle = 180;
		}
		int targetX = 0;
		int targetY = 0;
		int pathOk = 0;
		while (true) {
			// cos and sin are divided by 1000, so they are scaled by 1000: at angle 180 and radius
			// 64 the probe sits 64 below target.posX with Y unchanged.
			targetX = target.posX + (MathUtil.cos(MathUtil.normalizeAngle(angle + angleStep)) * radius) / 1000;
			targetY = target.posY + (MathUtil.sin(MathUtil.normalizeAngle(angle + angleStep)) * radius) / 1000;
			pathOk = GameState.terrain.tileAt(targetX, targetY);
			// The next probe's offset alternates sides and widens by 7 degrees: +7, -14, +21, -28,
			// +35, -42.
			if (attempt % 2 == 0) {
				angleStep = ((attempt % 6) + 1) * 7;
			} else {
				angleStep = -((attempt % 6) + 1) * 7;
			}
			attempt++;
			// After six probes the sweep restarts on the other side of the target with radius 40,
			// again capped at range - 8.
			if (attempt == 6) {
				radius = 40;
				if (radius > params.range - 8) {
					radius = params.range - 8;
				}
				angle = angle == 180 ? 360 : 180;
				angleStep = 0;
			}
			// After 13 probes the last candidate is dropped for the angle-0 point on the current
			// radius, and the owner's route is cleared.
			if (attempt > 12) {
				targetX = target.posX + (MathUtil.cos(MathUtil.normalizeAngle(0)) * radius) / 1000;
				targetY = target.posY + (MathUtil.sin(MathUtil.normalizeAngle(0)) * radius) / 1000;
				((Actor) owner).route = null;
				break;
			}
			// Every second probe pushes the radius out by half a tile while it stays half a tile
			// inside range - 8.
			if (attempt % 2 == 0 && radius < params.range - 8 - Config.tileSize / 2) {
				radius += Config.tileSize / 2;
			}
			if (pathOk != -1 && pathOk != 1) {
				break;
			}
		}
		// For the session actor, its walking state is reset and a path is searched from the chosen
		// point's tile to its own tile, with 16 as the limit argument.
		if (owner == GameScreen2.session) {
			target.animState = 10;
			GameScreen2.session.blockedCount = 0;
			GameScreen2.session.pathStep = 0;
			GameScreen2.session.targetX = GameScreen2.session.posX;
			GameScreen2.session.targetY = GameScreen2.session.posY;
			GameScreen2.session.hadRoute = 0;
			if (((Actor) GameScreen2.session).route != null) {
				GameScreen2.session.hadRoute = 1;
			}
			((Actor) GameScreen2.session).route = GameState.terrain.findPath(targetX / Config.tileSize, targetY / Config.tileSize, GameScreen2.session.posX
					/ Config.tileSize, GameScreen2.session.posY / Config.tileSize, 16, GameScreen2.session);
			// A route longer than 16 entries is discarded and marks the chase blocked, so the next
			// update() ends it.
			if (((Actor) GameScreen2.session).route != null && ((Actor) GameScreen2.session).route.length > 16) {
				blocked = true;
				((Actor) GameScreen2.session).route = null;
				return;
			}
			// Without a route the actor heads straight for the point: within twice its radius it
			// snaps there and acts at once, otherwise it is flagged stuck.
			if (((Actor) GameScreen2.session).route == null) {
				GameScreen2.session.targetX = targetX;
				GameScreen2.session.targetY = targetY;
				if (Actor.distanceBetween(GameScreen2.session.posX, GameScreen2.session.posY, GameScreen2.session.targetX, GameScreen2.session.targetY) < GameScreen2.session.radius << 1) {
					GameScreen2.session.posX = targetX;
					GameScreen2.session.posY = targetY;
					applyMove();
				} else {
					GameScreen2.session.stuck = true;
				}
			}
			if (targetX <= GameScreen2.session.posX) {
				GameScreen2.session.moveMode = 0;
			} else {
				GameScreen2.session.moveMode = 2;
			}
		} else {
			owner.targetX = targetX;
			owner.targetY = targetY;
		}
	}
	
	
	/**
	 * True when the normalized angle is within 45 degrees of 0/360 or of 180; for example 30, 170
	 * and 330 pass, while 90 and 260 fail.
	 */
	private static boolean isFrontDirection(int angle) {
	    int normalized = MathUtil.normalizeAngle(angle);
	    boolean inRange1 = normalized <= 225 && normalized >= 135;
	    boolean inRange2 = normalized >= 315 || normalized <= 45;
	    return inRange1 || inRange2;
	}
	
	
	public final void applyMove() {
		if (owner == null) {
			done = true;
			return;
		}
		int distance;
		// Mode 3 acts at once, with no repositioning and no network messages.
		if (params.mode == 3) {
			owner.activate(params, path);
			done = true;
			return;
		}
		// In mode 0, outside game mode 4, an owner within 32 of the target (48 for kind 5) has its
		// horizontal gap adjusted before acting.
		if (params.mode == 0 && Config.gameMode != 4 && target != null
				&& ((distance = Actor.distanceBetween(owner.posX, owner.posY, target.posX, target.posY)) <= 32 || (distance <= 48 && ((Actor) owner).kind == 5 ) ) ) {
            // One time in eight the owner jumps to the opposite side of the target, toggles facing
            // between 0 and 2 and spawns bullet type 56 at its new spot.
            byte random = (byte) MathUtil.nextIntBelow(8);
            if (random == 0) {
                if(((Actor) owner).kind == 5){
	    			if (owner.posX < target.posX) {
	    				owner.posX = target.posX + 48;
	    			} else {
	    				owner.posX = target.posX - 48;
	    			}
	    		}else{
	    			if (owner.posX < target.posX) {
	    				owner.posX = target.posX + 32;
	    			} else {
	    				owner.posX = target.posX - 32;
	    			}
	    		}
                owner.facing = owner.facing == 0 ? 2 : 0;
                GameScreen2.spawnBullet((short)56, (byte)0, owner.posX, owner.posY, ((Actor) owner).power, ((Actor) owner).level, (byte) owner.facing, (Actor) owner);
            } else {
            	// Otherwise sides are kept: kind 5 owners set themselves 48 from the target, while
            	// for other kinds the target is moved instead, e.g. an owner at 100 left of it
            	// puts the target at 132.
            	if(((Actor) owner).kind == 5){
	            	if (owner.posX < target.posX) {
	            		owner.posX = target.posX - 48;
	                } else {
	            		owner.posX = target.posX + 48;
	                }
            	}else{
            		if (owner.posX < target.posX) {
            			target.posX = owner.posX + 32;
            		} else {
            			target.posX = owner.posX - 32;
            		}
            	}
            } 
           
        }
		if (owner == GameScreen2.session && Config.gameMode != 3) {
			GameScreen2.session.setPhase(params.phase);
			Hero.setBuffTimer(params.buffId, params.buffTime, params.buffFlag, (byte) 1);
			if (params.mode != 0) {
				if (target != null) {
					Net.getInstance().sendHitAt(params.netId, ((Actor) target).level, path);
				}
			} else {
				if (target != null) {
					Net.getInstance().sendMove((short) GameScreen2.session.posX, (short) GameScreen2.session.posY);
					Net.getInstance().sendAttack(params.netId, ((Actor) target).level, path);
				}
				// When params.counts is 0, Hero.lastTarget is incremented and copied to
				// Images.comboCount, and the combo timer restarts.
				if (params.counts == 0) {
					Images.comboCount = ++Hero.lastTarget;
					Images.comboTimer = 0;
				}
			}
		}
		owner.activate(params, path);
		done = true;
	}
	
	
	public final void idleMove() {
		if (params.mode != 0) {
			// Mode 2 first sends the owner to params.targetX/Y. On the next call it acts, spawning
			// bullet 56 at that point first if the owner is still 24 or more away.
			if (params.mode == 2) {
				if (stepCount == 0) {
					stepCount = 1;
					owner.targetX = params.targetX;
					owner.targetY = params.targetY;
					return;
				}
				if (Actor.distanceBetween(owner.posX, owner.posY, params.targetX, params.targetY) < 24) {
					applyMove();
					return;
				}
				GameScreen2.spawnBullet((short) 56, (byte) 0, params.targetX, params.targetY,
						((Actor) owner).power, ((Actor) owner).level, (byte) owner.moveMode, (Actor) owner);
				applyMove();
				return;
			}
			applyMove();
			return;
		}
		if (target == null) {
			done = true;
			return;
		}
		// After the reposition, or while effects are pending, it acts and then stops the owner by
		// targeting its own position.
		if (stepCount == 1 || owner.pendingEffects.size() >= 1) {
			applyMove();
			owner.targetX = owner.posX;
			owner.targetY = owner.posY;
			return;
		}
		int distance = Actor.distanceBetween(owner.posX, owner.posY, target.posX, target.posY);
		int direction = MathUtil.atan2(owner.posX - target.posX, owner.posY - target.posY);
		if (MathUtil.abs(distance) < params.range && isFrontDirection(direction)) {
			applyMove();
			return;
		}
		// The stand-off point is range - 5 from the target on a random side: with range 40 it is
		// 35 units at angle 180 or 0 from it.
		stepCount = 1;
		int angle = 180;
		int angleStep = params.range - 5;
		if (MathUtil.nextIntBelow(2) == 0) {
			angle = 0;
		}
		int targetX = target.posX + (MathUtil.cos(MathUtil.normalizeAngle(angle)) * angleStep) / 1000;
		int targetY = target.posY + (MathUtil.sin(MathUtil.normalizeAngle(angle)) * angleStep) / 1000;
		owner.targetX = targetX;
		owner.targetY = targetY;
	}
}
