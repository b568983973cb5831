/*
 * Runs one action of an owner entity against a target. The constructor builds the target from the
 * first entry of targetList and finishes early when an owner or target is missing or dead. update
 * or wander then moves the owner into a striking position, and moveOrAttack applies config through
 * owner.applyItem and sets done. tries and blocked carry the approach state between update calls.
 * config.kind picks the flow: 0 approaches first, 3 applies even without targets, and 2 (in
 * wander) heads for the config's own destination; sending and HUD work happen only when the owner
 * is GameScreen.game.
 */
package game11;

public final class MonsterAi {
	private Enemy owner;
	public Enemy target;
	public ObjectList targetList;
	public ItemStack config;
	public boolean done;
	private boolean blocked;
	private int tries;

	public MonsterAi(Enemy owner, ObjectList targetList, ItemStack config) {
		done = false;
		blocked = false;
		tries = 0;
		this.owner = owner;
		this.targetList = targetList;
		this.config = config;
		// Reads element 0 only when the list has entries; otherwise the target stays null.
		if(this.targetList != null && this.targetList.size() > 0) {
			ItemStats first = (ItemStats) this.targetList.get(0);
			target = Enemy.createById(((int)first.code), first.level);
		}
		// Only kind 0 is validated here; other kinds keep done false and skip activation.
		if(this.config.kind != 0) {
			return;
		}

		// Kind is 0 at this point, so the kind != 3 test always holds and an empty targetList
		// alone finishes the action.
		if((this.owner == null || this.owner.isDead() || (this.targetList == null || this.targetList.size() == 0) && this.config.kind != 3 || target == null || target.isDead())) {
			done = true;
			return;
		}

		// Only non-player owners activate the config here and clear their last target id.
		if(this.owner != GameScreen.game) {
			this.config.activate();
			owner.lastTargetId = -1;
		}
	}

	public final void update() {
		// Any kind other than 0 acts without approaching
		if(config.kind != 0) {
			moveOrAttack();
			return;
		}

		// No target, or the path was too long: give up
		if(target == null || blocked) {
			done = true;
			return;
		}

		// In range, facing the target and without a path, or after two tries: act now
		int distance = Enemy.distanceBetween(owner.x, owner.y, target.x, target.y);
		int angle = MathUtil.atan2(owner.x - target.x, owner.y - target.y);
		if(!((MathUtil.abs(distance) >= config.range || !MonsterAi.isForward(angle) || ((Enemy)owner).path != null) && tries < 2)) {
			moveOrAttack();
			return;
		}

		// Counts approach attempts: the first two updates reposition, and the third acts wherever
		// the owner stands.
		++tries;

		// Pick a strike position close to the target
		int startRadius = 64;
		// Radius is min(64, range - 8); e.g. range 50 gives 42, keeping the spot inside range.
		if(64 > config.range - 8) {
			startRadius = config.range - 8;
		}

		// Base angle is 180 when the owner is left of the target, 360 otherwise; the second half
		// of the search flips it.
		int baseAngle = 360;
		if(owner.x < target.x) {
			baseAngle = 180;
		}

		int angleOffset = 0;  // angle offset from base (spiral search)
		int spotX = 0;  // current candidate x
		int spotY = 0;  // current candidate y
		int attempt = 0;    // iteration counter
		int radius = startRadius;   // current radius
		while(true) {
			// sin and cos are multiplied by radius and divided by 1000, so the spot lies about
			// radius away from the target.
			spotX = target.x + MathUtil.sin(MathUtil.normalizeAngle(baseAngle + angleOffset)) * radius / 1000;
			spotY = target.y + MathUtil.cos(MathUtil.normalizeAngle(baseAngle + angleOffset)) * radius / 1000;
			// The tile is sampled before the offset changes, so a break keeps exactly this spot.
			int tile = GameState.map.getTileType(spotX, spotY);
			// Offsets alternate sides and grow by 7: attempts 0 to 5 give +7, -14, +21, -28, +35
			// and -42 degrees.
			if(attempt % 2 == 0) {
				angleOffset = (attempt % 6 + 1) * 7;
			}
			else {
				angleOffset = -(attempt % 6 + 1) * 7;
			}

			++attempt;
			if(attempt == 6) {
				// try closer radius on opposite side
				radius = 40;
				if(40 > config.range - 8) {
					radius = config.range - 8;
				}

				baseAngle = baseAngle == 180 ? 360 : 180;
				angleOffset = 0;
			}

			if(attempt > 12) {
				// search exhausted: use angle 0
				spotX = target.x + MathUtil.sin(MathUtil.normalizeAngle(0)) * radius / 1000;
				spotY = target.y + MathUtil.cos(MathUtil.normalizeAngle(0)) * radius / 1000;
				((Enemy)owner).path = null;
				break;
			}

			// widen radius every other attempt (up to just inside range)
			if(attempt % 2 == 0 && radius < config.range - 8 - Format.tileSize / 2) {
				radius += Format.tileSize / 2;
			}

			// Tile types -1 and 1 reject the spot; any other type accepts it.
			if(tile != -1 && tile != 1) break;
		}

		// The player owner plans its own route below; other owners only get destX and destY at the
		// end.
		if(owner == GameScreen.game) {
			target.aiState = 10;
			GameScreen.game.spawnX = 0;
			GameScreen.game.spawnY = 0;
			GameScreen.game.destX = GameScreen.game.x;
			GameScreen.game.destY = GameScreen.game.y;
			// pathFlag records whether a path existed before this replan.
			GameScreen.game.pathFlag = 0;
			if(((Enemy)GameScreen.game).path != null) {
				GameScreen.game.pathFlag = 1;
			}

			((Enemy)GameScreen.game).path = GameState.map.findPath(spotX / Format.tileSize, spotY / Format.tileSize, GameScreen.game.x / Format.tileSize, GameScreen.game.y / Format.tileSize, 16, GameScreen.game);
			// The route runs from the spot's tile to the player's tile with a limit of 16; a route
			// longer than 16 sets blocked, so the next update finishes with done.
			if(((Enemy)GameScreen.game).path != null && ((Enemy)GameScreen.game).path.length > 16) {
				blocked = true;  // path too long
				((Enemy)GameScreen.game).path = null;
				return;
			}

			// With no route, the player snaps to a spot closer than twice its reach and acts at
			// once; a farther spot marks it stuck.
			if(((Enemy)GameScreen.game).path == null) {
				GameScreen.game.destX = spotX;
				GameScreen.game.destY = spotY;
				distance = Enemy.distanceBetween(GameScreen.game.x, GameScreen.game.y, GameScreen.game.destX, GameScreen.game.destY);
				if(distance < GameScreen.game.reach << 1) {
					GameScreen.game.x = spotX;
					GameScreen.game.y = spotY;
					moveOrAttack();
				}
				else {
					GameScreen.game.stuck = true;
				}
			}

			// moveMode is 0 when the spot is at or left of the player, 2 when it is to the right.
			if(spotX <= GameScreen.game.x) {
				GameScreen.game.moveMode = 0;
				return;
			}

			GameScreen.game.moveMode = 2;
			return;
		}

		owner.destX = spotX;
		owner.destY = spotY;
	}

	/**
	 * True when the normalized angle lies within 45 degrees of 0/360 or of 180; e.g. 200 and 30
	 * pass, 90 and 260 do not.
	 */
	private static boolean isForward(int angle) {
		if(MathUtil.normalizeAngle(angle) <= 225 && MathUtil.normalizeAngle(angle) >= 135 || MathUtil.normalizeAngle(angle) >= 315 || MathUtil.normalizeAngle(angle) <= 45) {
			return true;
		}

		return false;
	}

	/**
	 * Finishes the action: spacing for close kind-0 targets, then player-only skill, status and
	 * network calls, then applyItem; every exit sets done, and a null owner skips applyItem.
	 */
	public final void moveOrAttack() {
		if(owner == null) {
			done = true;
			return;
		}

		if(config.kind == 3) {
			owner.applyItem(config, targetList);
			done = true;
			return;
		}

		// Game mode 4 disables the spacing step.
		if(config.kind == 0 && Format.gameMode != 4 && target != null) {
			int distance = Enemy.distanceBetween(owner.x, owner.y, target.x, target.y);
			// Type 5 reacts from up to 48 away, other types only from 32.
			if(distance <= 32 || distance <= 48 && ((Enemy)owner).type == 5) {
				// one time in eight: jump past the target and turn around
				if(MathUtil.randomBelow(8) == 0) {
					if(((Enemy)owner).type == 5) {
						// type 5 lands 48 px away
						if(owner.x < target.x) {
							owner.x = target.x + 48;
						}
						else {
							owner.x = target.x - 48;
						}
					}
					else {
						// others land 32 px away
						if(owner.x < target.x) {
							owner.x = target.x + 32;
						}
						else {
							owner.x = target.x - 32;
						}
					}

					owner.flip = owner.flip == 0 ? 2 : 0;
					GameScreen.spawnEntity(((short)56), 0, owner.x, owner.y, ((Enemy)owner).spriteId, ((Enemy)owner).faction, ((byte)owner.flip), ((Enemy)owner));
				}
				else {
					// otherwise type 5 stands off 48 px on its own side, others push the target to 32 px
					if(((Enemy)owner).type == 5) {
						if(owner.x < target.x) {
							owner.x = target.x - 48;
						}
						else {
							owner.x = target.x + 48;
						}
					}
					else {
						if(owner.x < target.x) {
							target.x = owner.x + 32;
						}
						else {
							target.x = owner.x - 32;
						}
					}
				}
			}
		}

		// Game mode 3 skips the player-only skill, status and network work, but applyItem below
		// still runs.
		if(owner == GameScreen.game && Format.gameMode != 3) {
			GameScreen.game.handleSkill(config.skill);
			Player.setStatusTimer(config.slot, config.power, config.element, ((byte)1));
			if(config.kind != 0) {
				if(target != null) {
					NetSender.instance().sendSkill(config.id, ((Enemy)target).faction, targetList);
				}
			}
			else {
				if(target != null) {
					// Coordinates go out before the attack, after the spacing above may have moved
					// the player.
					NetSender.instance().sendPosition(((short)GameScreen.game.x), ((short)GameScreen.game.y));
					NetSender.instance().sendAttack(config.id, ((Enemy)target).faction, targetList);
				}

				if(config.variant == 0) {
					// Pre-increments lastDamage, shows the new value and resets damageCount.
					CombatHud.damageShown = ++Player.lastDamage;
					CombatHud.damageCount = 0;
				}
			}
		}

		owner.applyItem(config, targetList);
		done = true;
	}

	/**
	 * Kind 0 makes at most one move to a random side of the target before acting, kind 2 walks to
	 * config's destination, and other kinds act at once.
	 */
	public final void wander() {
		if(config.kind != 0) {
			if(config.kind == 2) {
				// The first call only sets the destination; tries 1 marks it as sent.
				if(tries == 0) {
					tries = 1;
					owner.destX = config.destX;
					owner.destY = config.destY;
					return;
				}

				// If still 24 or more away, spawns entity 56 at the destination, as the jump in
				// moveOrAttack does, then acts anyway.
				if(Enemy.distanceBetween(owner.x, owner.y, config.destX, config.destY) >= 24) {
					GameScreen.spawnEntity(((short)56), 0, config.destX, config.destY, ((Enemy)owner).spriteId, ((Enemy)owner).faction, ((byte)owner.moveMode), ((Enemy)owner));
				}

				moveOrAttack();
				return;
			}

			moveOrAttack();
			return;
		}

		if(target == null) {
			done = true;
			return;
		}

		// Plans a move only while tries is not 1 and the owner has nothing pending; otherwise it
		// acts and pins the destination to the current position.
		if(tries != 1 && owner.pending.size() < 1) {
			int distance = Enemy.distanceBetween(owner.x, owner.y, target.x, target.y);
			int angle = MathUtil.atan2(owner.x - target.x, owner.y - target.y);
			if(MathUtil.abs(distance) < config.range && MonsterAi.isForward(angle)) {
				moveOrAttack();
				return;
			}

			tries = 1;
			// Side 0 or 180 is chosen with equal odds; radius range - 5 stays inside range, e.g.
			// range 40 gives 35.
			int side = 180;
			int radius = config.range - 5;
			if(MathUtil.randomBelow(2) == 0) {
				side = 0;
			}

			int spotX = target.x + MathUtil.sin(MathUtil.normalizeAngle(side)) * radius / 1000;
			int spotY = target.y + MathUtil.cos(MathUtil.normalizeAngle(side)) * radius / 1000;
			owner.destX = spotX;
			owner.destY = spotY;
			return;
		}

		moveOrAttack();
		owner.destX = owner.x;
		owner.destY = owner.y;
	}
}
