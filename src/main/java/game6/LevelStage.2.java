/*
 * Sets up the individual attack and movement states of an actor built on Actor4. Each private
 * routine picks sprite frames, sets timers such as stateTimer and duration, and places y relative
 * to hero. Some routines also spawn effects through GameScreen.spawnEffect or fire shots with
 * launchShot or fireTowards. The routines expect hero to be set beforehand, and where they use
 * them, target, skillList, projectiles and particles as well.
 */
package game6;

public final class LevelStage extends Actor4 {

	/**
	 * Chooses one of four right angles at random, clears all speed, and stores the angle's cosine
	 * and sine parts.
	 */
	private void randomizeAngle() {
		switch (MathUtil.nextInt(4)) {
		case 0: angle = 90;
			break;
		case 1: angle = 270;
			break;
		case 2: angle = 180;
			break;
		case 3: angle = 0;
			break;
		default:
			break;
		}
		scale = 4096;
		speedX = speedY = speedZ = 0;
		// The shift by 10 divides by 1024, so these hold cos and sin of angle multiplied by
		// scale/1024.
		armorBonus = scale * MathUtil.cos(angle) >> 10;
		attackCooldown = scale * MathUtil.sin(angle) >> 10;
	}

	private void fireAtTargets() {
		spriteFrames = new SpriteFrames(100, 15, 20);
		// y is raised before the loop, so every bullet starts from this raised point; hero type 58
		// raises it further, by 80.
		y = hero.y - 55;
		if (hero.typeId == 58) {
			spriteFrames = new SpriteFrames(366, 15, 20);
			y = hero.y - 80;
		}
		duration = 20;
		SkillInfo skill;
		for (int idx = 0; idx < skillList.size(); idx++) {
			if ((skill = (SkillInfo) skillList.get(idx)) != null) {
				// A skill whose actor cannot be found is skipped, so fewer bullets than skills may
				// be fired.
				Actor actor = Actor.find((int) skill.id, skill.level);
				if (actor != null) {
					Bullet bullet = new Bullet(x, y);
					// Aims at the vertical middle of the target, its y minus half its height.
					launchShot(actor.x - x, actor.y - actor.height / 2 - y, bullet, x, y, actor.x, actor.y - actor.height / 2);
					bullet.direction = 0;
					// Direction 2 marks a target to the right of the shooter; otherwise direction
					// stays 0.
					if (actor.x > x) {
						bullet.direction = 2;
					}
					projectiles.add(bullet);
				}
			}
		}
	}

	private void setupAttackSprites() {
		spriteFrames = new SpriteFrames(356, 40, 80);
		altFrames = new SpriteFrames(183, 20, 54);
		targetY = target.y;
		stateTimer = 22;
	}

	private void setupHurtSprites() {
		stateTimer = 20;
		y = hero.y;
		spriteFrames = new SpriteFrames(200, 54, 70, 40, 52);
		hero.flagged = true;
		if (typeId == 235) {
			duration = 120;
			altFrames = new SpriteFrames(118, 62, 64);
		}
	}

	private void setupSpawnAttack() {
		spriteFrames = new SpriteFrames(183, 20, 54);
		altFrames = new SpriteFrames(330, 46, 49);
		offsets2 = new int[][] { { -5, -15 }, { 5, 15 }, { 15, -5 }, { -15, 5 }, { -10, -10 }, { 10, 10 } };
		y = hero.y;
		stateTimer = 18;
		duration = 24;
		if (typeId == 301) {
			// The anchor sits 30 units ahead in the facing direction, and dx is that same 30 *
			// facing.
			anchorX = x + 30 * facing;
			auxFrames = new SpriteFrames(416, 4);
			int dx = anchorX - x;
			// The two shots start at three-quarters and at half of hero's height above y.
			particles.add(launchShot(dx, 0, new Bullet(), x, y - (hero.height / 4) * 3, targetX, targetY));
			particles.add(launchShot(dx, 0, new Bullet(), x, y - (hero.height / 2), targetX, targetY));
		}
	}

	private void setupSlamAttack() {
		spriteFrames = new SpriteFrames(118, 62, 64);
		if (typeId == 244) {
			altFrames = new SpriteFrames(138, 62, 64);
		}
		stateTimer = 30;
		GameScreen.spawnEffect((short) 30, (byte) 0, x + 10, hero.y - hero.height / 2, 600, sourceActor, hitSentinel);
		GameScreen.spawnEffect((short) 30, (byte) 0, x - 10, hero.y - hero.height / 2, 600, sourceActor, hitSentinel);
		y = hero.y;
	}

	private void setupDashAttack() {
		spriteFrames = new SpriteFrames(310, 73, 59);
		altFrames = new SpriteFrames(311, 149, 179);
		GameScreen.spawnEffect((short) 30, (byte) 0, x + 10, hero.y - hero.height / 2, 400, sourceActor, hitSentinel);
		GameScreen.spawnEffect((short) 30, (byte) 0, x - 10, hero.y - hero.height / 2, 400, sourceActor, hitSentinel);
		stateTimer = 50;
		// When hero is GameScreen.gameData, this state lasts 70 ticks instead of 50.
		if (hero == GameScreen.gameData) {
			stateTimer = 70;
		}
	}

	private void setupStateTable() {
		spriteFrames = new SpriteFrames(274, 23, 74, 3);
		variant = 0;
		speedX = facing * 12;
		anchorX = x;
		// The effect is spawned at the starting x, before x is pulled back to 24 units behind the
		// anchor.
		GameScreen.spawnEffect((short) 30, (byte) 0, x + facing * 20, hero.y - hero.height / 2, 400, sourceActor, hitSentinel);
		x = anchorX - facing * 24;
		stateTimer = 20;
		if (hero.pending != null) {
			Projectile proj;
			for (int idx = 0; idx < hero.pending.size(); idx++) {
				// Only the first pending projectile with typeId 2040 matters; it switches to
				// variant 1 with its own frames and step table.
				if ((proj = (Projectile) hero.pending.get(idx)).typeId == 2040) {
					altFrames = new SpriteFrames(273, 24, 24, 4);
					variant = 1;
					break;
				}
			}
		}
		// per-frame step values; the second table is used for the alternate variant
		if (variant == 0) {
			stepTable = new int[] { 1, 0, 1, 0, 1, 0, 0, 1, 1, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2 };
		} else {
			stepTable = new int[] { 1, 0, 1, 0, 1, 0, 0, 1, 2, 2, 3, 3, 4, 4, 4, 4, 4, 4, 4, 4 };
		}
		if (typeId == 242) {
			// The chosen variant is passed on to the effect as its byte argument.
			GameScreen.spawnEffect((short) 147, (byte) variant, x + facing * 120, hero.y - hero.height / 2, 400, sourceActor, hitSentinel);
		}
	}

	private void startApproach() {
		spriteFrames = new SpriteFrames(100, 15, 20);
		duration = 20;
		y = hero.y - 55;
		fireTowards(targetX - x, targetY - y, null);
	}

	private void setupRecover() {
		spriteFrames = new SpriteFrames(118, 62, 64, 47, 48);
		targetY = target.y + 5;
		phase = 2;
		stateTimer = 8;
	}

	private void setupIdleWait() {
		duration = 16;
		spriteFrames = new SpriteFrames(213, 15, 15);
		fireTowards(targetX - x, targetY - y, null);
	}

	/**
	 * Six x/y offset pairs, filled in setupSpawnAttack.
	 */
	private int[][] offsets2;
	private SpriteFrames[] sprites;
	private Actor target;
	private ObjectList projectiles;
	private ObjectList particles;
	private short[] frameIndices;
	private int anchorX;
	private int armorBonus;
	private int attackCooldown;
	private int angle;
	private int[] angles;
}
