/*
 * Runs one step of a timed visual effect whose behaviour is picked by kind. Each call to update()
 * first increments age, then branches on kind. A branch may move the effect by vx, speed and
 * gravity, follow a target actor, or spawn and age child Particle or Bullet objects in the shared
 * particles list. It may also queue follow-up effects through GameScreen.addEffect or
 * Hud.addEffect. Most branches call finish() once age reaches endTime, but some first wait for
 * their particles to drain. Others end when a wall-clock interval measured from lastTick or
 * startTime runs out.
 */
package game5;

public final class Boss extends Actor2 {

	/**
	 * Per-tick values: kind 88 reads the entry at the current age, so age must stay below its
	 * length, and kind 119 gives each new particle a life equal to its length.
	 */
	private int pattern[];
	/**
	 * Sub-mode inside a kind, for example the direction of motion in kinds 73/74, the follow-up
	 * effect in kind 39, the ring size in kind 113, and the label or spawn choice in kind 127.
	 */
	private byte variant = 0;
	/**
	 * Holds Particle objects for most kinds but Bullet objects for kinds 7, 96 and 126; the cast
	 * in each branch must match what that kind adds.
	 */
	private ObjectList particles = new ObjectList();
	/**
	 * Used only by kind 161, where it shortens the opening flicker phase and moves the burst tick
	 * earlier by the same amount.
	 */
	private int jitter = 0;
	/**
	 * Start of a wall-clock interval compared with Game.now; kind 96 compares the raw difference
	 * with duration, kinds 130, 131, 150 and 152 divide it by 1000 first, and kind 156 divides it
	 * by 100.
	 */
	private long lastTick;
	private int duration;
	private static int palette2[][];
	/**
	 * Used only by kind 161 to delay its particle burst past tick 20.
	 */
	private int level;
	/**
	 * Actor this effect follows or acts on; most branches check it for null before reading its
	 * position.
	 */
	private Actor target;
	private int frameTable[][];
	/**
	 * Frame numbers that kind 166 steps through, one per call, using frameIndex as the cursor.
	 */
	private int frameSequence[];
	private int frameIndex;

	/**
	 * Advances the effect by exactly one tick per call; tick-numbered events such as age == 5 fire
	 * once only if age is not changed elsewhere.
	 */
	public final void update() {
		// Incremented before branching, so every age test below sees the already advanced value.
		age++;
		switch (kind) {
			// These kinds have no motion or spawning of their own and only wait for endTime.
			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 8:
			case 9:
			case 10:
			case 12:
			case 19:
			case 20:
			case 26:
			case 34:
			case 42:
			case 45:
			case 46:
			case 52:
			case 53:
			case 57:
			case 58:
			case 61:
			case 63:
			case 64:
			case 65:
			case 66:
			case 68:
			case 71:
			case 77:
			case 80:
			case 81:
			case 82:
			case 86:
			case 89:
			case 90:
			case 91:
			case 92:
			case 100:
			case 109:
			case 118:
			case 121:
			case 122:
			case 123:
			case 124:
			case 125:
			case 133:
			case 134:
			case 136:
			case 139:
			case 141:
			case 148:
			case 149:
			case 151:
			case 159:
			case 170:
			case 171:
				if (age >= endTime) {
					finish();
				}
				break;

			case 6:
				// Variant 3 leaves a trail: each trail particle ages by one per tick and is
				// dropped once it reaches the trail sprite's frame limit, and a new one is added
				// every third tick while the effect is still running and the game is not paused.
				if (variant == 3) {
					for (int i = 0; i < particles.size(); i++) {
						Particle ptl = (Particle) particles.get(i);
						ptl.age++;
						if (ptl.age >= trailSprite.frameLimit) {
							particles.remove(i);
						}
					}
					if (age < endTime && age % 3 == 0 && !Game.paused) {
						Particle ptl = new Particle(x, y);
						particles.add(ptl);
					}
				}
				// Ballistic motion: gravity is added to the vertical speed after moving, so with
				// speed -10 and gravity 2 the effect rises by 10, then 8, then 6 and so on before
				// falling.
				x += vx;
				y += speed;
				speed += gravity;

				// With a trail, the effect outlives endTime until every trail particle has
				// expired, so the trail fades out instead of vanishing.
				if (age >= endTime && (variant != 3 || particles.size() == 0)) {
					if (kind == 128) {
						GameScreen.addEffect((short) 92, 0, x / 100, y / 100, facing, owner);
					}
					finish();
				}
				break;

			case 7:
				// Each bullet advances one step; an expired bullet is removed and marked with
				// effect 1 at its last position, and i-- keeps the index on the element that slid
				// into the removed slot.
				for (int i = 0; i < particles.size(); i++) {
					Bullet b = (Bullet) particles.get(i);
					b.advance();

					if (b.age >= b.life) {
						particles.remove(b);
						Hud.addEffect((short) 1, 0, b.x, b.y, facing, owner);
						i--;
					}
				}
				// Fires four bullets, on ticks 10, 13, 16 and 19, toward a pivot 140 units to the
				// left when the caster's direction is 0 and 140 units to the right otherwise.
				if (age == 10 || age == 13 || age == 16 || age == 19) {
					pivotX = x + (caster.direction == 0 ? (-140) : (140));
					pivotY = y;
					syncPosition();

					int kx = pivotX - x;
					int ky = pivotY - y;
					// The angle is taken from the offset between this effect and the pivot, so
					// each bullet leaves in the pivot's direction.
					int angle = GameMath.atan2(kx, ky);
					Bullet b = aimBullet(kx, ky, new Bullet());
					b.angle = toAngle(angle);
					particles.add(b);
					Hud.addEffect((short) 3, 0, x, y, facing, owner);
				}
				// The effect stays alive past endTime until the last bullet has expired and left
				// its hit effect.
				if (age >= endTime && particles.size() == 0) {
					finish();
				}
				break;

			case 11:
				updateBlast();
				break;

			case 13:
				updateSpread();
				break;

			case 14:
			case 18:
				y += speed;
				if (age >= endTime) {
					finish();
				}
				break;

			case 15:
				// Three effect-16 bursts at ticks 5, 10 and 15, placed 20, 30 and 20 units ahead
				// of x and mirrored to the left when facing is 0; the middle one uses variant 2
				// and the others variant 1.
				if (age == 5) {
					int kx = 20;
					if (facing == 0) {
						kx = -20;
					}
					Hud.addEffect((short) 16, 1, x + kx, owner.posY - caster.height / 2 - 10 + 5, facing, owner);
				}
				if (age == 10) {
					int kx = 30;
					if (facing == 0) {
						kx = -30;
					}
					Hud.addEffect((short) 16, 2, x + kx, caster.posY - caster.height / 2 + 5, facing, owner);
				}
				if (age == 15) {
					int kx = 20;
					if (facing == 0) {
						kx = -20;
					}
					Hud.addEffect((short) 16, 1, x + kx, caster.posY - caster.height / 2 - 10 + 5, facing, owner);
				}
				if (age >= endTime) {
					finish();
				}
				break;

			case 16:
			case 72:
				x += vx;
				if (age >= endTime) {
					finish();
				}
				break;

			case 17:
				// Kind 17 lingers six ticks beyond endTime.
				if (age >= (endTime + 6)) {
					finish();
				}
				break;

			case 21:
			case 105:
				updateStrike();
				break;

			case 22:
				updateLaunch();
				break;

			case 23:
				advanceAndSpawn();
				break;

			case 24:
				updateEntrance();
				break;

			case 25:
				followTarget();
				break;

			case 27:
				updateWave();
				break;

			case 28:
				y += speed;
				if (age >= endTime) {
					finish();
				}
				// The age%6 == 3 and age < 16 test fires only on ticks 3, 9 and 15, each time at a
				// random horizontal offset.
				if (age % 6 == 3 && age < 16) {
					GameScreen.addEffect((short) 50, 0, x + GameMath.randomNonZero(20), y, facing, owner);
				}
				// Re-snaps to the target's mid-height every tick while the target is present and
				// its state is not 4, so it moves with the target.
				if (target != null && target.state != 4) {
					x = target.posX;
					y = target.posY - target.height / 2;
				}
				break;

			case 29:
				updateHoming();
				break;

			case 30:
			case 144:
			case 145:
				updateSweep();
				break;

			case 31:
				y += speed;
				// One particle in mode 1 appears at tick 6; at tick 8 the effect's speed becomes
				// -25, and because mode-1 particles copy speed each tick, that particle rises with
				// the effect.
				if (age == 6) {
					Particle ptl = new Particle(x, y);
					ptl.speed = 0;
					ptl.mode = 1;
					ptl.kind = 0;
					ptl.life = 10;
					particles.add(ptl);
				}
				if (age == 8) {
					speed = -25;
				}
				for (int i = 0; i < particles.size(); i++) {
					Particle ptl = (Particle) particles.get(i);
					ptl.advance();

					// particles in mode 1 follow this effect's vertical speed
					if (ptl.mode == 1) {
						ptl.speed = speed;
					}

					if (ptl.age >= ptl.life) {
						particles.remove(ptl);
						i--;
					}
				}
				// On ticks 2, 5 and 8, four particles are scattered around the effect with small
				// upward speeds and random lives of 12 to 20 ticks.
				if (age < (10) && age % 3 == 2) {
					for (int i = 0; i < 4; i++) {
						Particle ptl = new Particle(x + GameMath.randomNonZero(20), y - GameMath.randomBelow(30) + 10);
						ptl.speed = -2 - GameMath.randomBelow(4);
						ptl.mode = 0;
						ptl.kind = GameMath.randomBelow(particleSprite.variantCount);
						ptl.life = GameMath.randomInRange(12, 20);
						particles.add(ptl);
					}
				}
				if (age >= endTime && particles.size() == 0) {
					finish();
				}
				break;

			case 32:
				// After tick 5 the effect is pinned to the target's feet; at tick 5 its own fall
				// also stops because speed is set to 0.
				if (target != null && age > 5) {
					x = target.posX;
					y = target.posY;
				}
				// Spawns on ticks 1 and 2 and then on every tick where age%3 == 2, placing
				// particles about 72 units above y and drifting downward.
				if (age < endTime && (age % 3 == 2 || age < 3)) {
					for (int i = 0; i < 4; i++) {
						Particle ptl = new Particle(x + GameMath.randomNonZero(20), y + GameMath.randomBelow(30) - 72);
						ptl.speed = 2 + GameMath.randomBelow(4);
						ptl.mode = 0;
						ptl.kind = GameMath.randomBelow(particleSprite.variantCount);
						ptl.life = GameMath.randomInRange(12, 20);
						particles.add(ptl);
					}
				}
				if (age == 5) {
					speed = 0;
				}
				y += speed;

				for (int i = 0; i < particles.size(); i++) {
					Particle ptl = (Particle) particles.get(i);
					ptl.advance();

					if (ptl.mode == 1) {
						ptl.speed = speed;
					}

					if (ptl.age >= ptl.life) {
						particles.remove(ptl);
						i--;
					}
				}
				if (age >= endTime && particles.size() == 0) {
					finish();
				}
				break;

			case 33:
				// Every fifth tick, effect 25 is placed 28 units ahead of the owner, mirrored when
				// facing is 0, at two thirds of the owner's height adjusted by its stage.
				if (age % 5 == 0) {
					int kx = 28;
					if (facing == 0) {
						kx = -28;
					}
					int ky = 0;
					Hud.addEffect((short) 25, 2, owner.posX + kx,
							owner.posY - owner.stage - owner.height / 3 * 2 + 10, facing, owner);
				}
				if (age >= endTime) {
					finish();
				}

				break;

			case 35:
				if (age >= endTime && particles.size() == 0) {
					finish();
				}
				break;

			case 36:
				// Kind 36 moves on every tick up to and including endTime and finishes one tick
				// later.
				if (age <= endTime) {
					x += vx;
					y += speed;
				}
				if (age > endTime) {
					finish();
				}
				break;

			case 37:
				ageParticles();
				break;

			case 38:
			case 138:
				updateRing();
				break;

			case 39:
				// Tracks a point 20 units above the target's head.
				if (target != null) {
					x = target.posX;
					y = target.posY - target.height - 20;
				}
				// On expiry, hands over to effect 40 with the same variant, or to effect 175 for
				// variant 3; with a target, the follow-up is placed on the target using its
				// direction code and tint, and effect 108 is also added at its mid-height.
				if (age > endTime) {
					finish();

					if (target == null) {
						if (variant != 3) {
							GameScreen.addEffect((short) 40, variant, x, y, facing, owner);
						} else {
							GameScreen.addEffect((short) 175, 0, x, y, facing, owner);
						}
					} else {
						if (variant != 3) {
							GameScreen.addEffect((short) 40, variant, target.posX, target.posY - target.height - 20, target.dirCode, target.tint, variant, owner);
						} else {
							GameScreen.addEffect((short) 175, 0, target.posX, target.posY - target.height - 20, target.dirCode, target.tint, variant, owner);
						}
						GameScreen.addEffect((short) 108, 8, target.posX, target.posY - target.height / 2, (byte) 0, owner);
					}
				}
				break;

			case 40:
				if (target != null) {
					x = target.posX;
					y = target.posY - target.height - 20;
					if (age == 4) {
						GameScreen.addEffect((short) 38, 0, target.posX, target.posY - target.height / 2, facing, owner);
					}
				}
				// At tick 4, unless paused, the tile 85 units below is checked; only tile values 0
				// or 2 produce the three effects near the ground.
				if (age == 4) {
					if (!Game.paused) {
						int t = Game.map.tileAt(x, y + 85);
						if (t == 0 || t == 2) {
							GameScreen.addEffect((short) 63, 0, x - 10, y + 75, facing, owner);
							GameScreen.addEffect((short) 110, 0, x, y + 75, facing, owner);
							GameScreen.addEffect((short) 63, 0, x + 10, y + 75, facing, owner);
						}
					}
				}
				if (age > endTime) {
					finish();
				}
				break;

			case 41:
				// Variant 1 snaps above the target on its first tick and starts a kind-39 effect
				// there.
				if (variant == 1) {
					if (age == 1 && target != null) {
						x = target.posX;
						y = target.posY - target.height - 20;
						GameScreen.addEffect((short) 39, 0, target.posX, target.posY - target.height - 20, target.dirCode, target.tint, (byte) 0, owner);
					}
				}
				if (age > endTime) {
					finish();
				}
				break;

			case 44:
				// Every fourth tick, effect 35 is placed 25 units ahead of the caster, mirrored
				// when facing is 0.
				if (age % 4 == 0) {
					int kx = 25;
					if (facing == 0) {
						kx = -25;
					}
					Hud.addEffect((short) 35, 0, caster.posX + kx,
							caster.posY - caster.stage - caster.height / 3 * 2 + 10, facing, owner);
				}
				if (age >= endTime) {
					finish();
				}
				break;

			case 47:
			case 76:
				// These kinds ignore endTime and finish as soon as the list is empty, which
				// includes the first update if no particles were ever added.
				for (int i = 0; i < particles.size(); i++) {
					Particle ptl = (Particle) particles.get(i);
					ptl.advance();

					if (ptl.age >= ptl.life) {
						particles.remove(ptl);
						i--;
					}
				}
				if (particles.size() == 0) {
					finish();
				}
				break;

			case 48:
			case 50:
			case 120:
			case 168:
				// Incrementing speed after each advance acts as a downward pull of one unit per
				// tick.
				for (int i = 0; i < particles.size(); i++) {
					Particle ptl = (Particle) particles.get(i);
					ptl.advance();
					ptl.speed++;
				}
				if (age >= endTime) {
					finish();
				}
				break;

			case 49:
				x += vx;
				y += speed;
				if (age >= endTime) {
					// Reaching endTime marks the target's middle with effect 50 and attaches to
					// the target with code 2 before finishing.
					GameScreen.addEffect((short) 50, 0, target.posX, target.posY - target.height / 2, facing, owner);
					attachTo(2, target);
					finish();
				}
				break;

			case 51:
			case 117:
			case 163:
				if (age >= endTime) {
					finish();
				}
				break;

			case 54:
				ageEffects();
				break;

			case 55:
				if (target != null) {
					x = target.posX;
					y = target.posY;
				}
				if (age >= endTime) {
					finish();
				}
				break;

			case 56:
				// At tick 3 a live target is moved to this effect and its home point is reset to
				// match.
				if (age == 3 && target != null && target.state != 4) {
					target.posX = x;
					target.posY = y;
					target.homeX = x;
					target.homeY = y;
				}
				if (age >= endTime) {
					// The target's held flag, if there is a target, is cleared before the effect
					// ends.
					if (target != null) {
						// The held flag is cleared before finish(), while the target reference is
						// still in use.
						target.held = false;
					}
					finish();
				}
				break;

			case 59:
				updateOrbit();
				break;

			case 60:
			case 107:
			case 146:
				for (int i = 0; i < particles.size(); i++) {
					Particle ptl = (Particle) particles.get(i);
					ptl.advance();
				}
				if (age >= endTime) {
					finish();
				}
				break;

			case 62:
				// Drops a particle on odd ticks up to endTime-20; the first has kind 0, the one at
				// exactly endTime-20 has kind 2, and the rest have kind 1. With endTime 31 that
				// gives tick 1 kind 0, ticks 3 to 9 kind 1 and tick 11 kind 2; with an even
				// endTime no kind-2 particle is made.
				if (age <= endTime - 20 && age % 2 == 1) {
					Particle ptl = new Particle(x, y);
					if (age == 1) {
						ptl.kind = 0;
					} else if (age == endTime - 20) {
						ptl.kind = 2;
					} else {
						ptl.kind = 1;
					}
					particles.add(ptl);
				}
				x += vx;
				if (age >= endTime) {
					finish();
				}
				break;

			case 69:
			case 83:
				// Lifetime here is wall-clock time since startTime, not ticks, and the particles
				// still move during the tick on which finish() is called.
				if (Game.now - startTime >= lifetime) {
					finish();
				}

				for (int i = 0; i < particles.size(); i++) {
					Particle ptl = (Particle) particles.get(i);
					// bounce between 0 and -30
					if (ptl.speed > 0 && ptl.y >= 0 || ptl.speed < 0 && ptl.y <= -30) {
						ptl.speed = -ptl.speed;
					}
					ptl.y += ptl.speed;
				}
				break;

			case 70:
				for (int i = 0; i < particles.size(); i++) {
					Particle ptl = (Particle) particles.get(i);
					// Same bounce between 0 and -30 as kinds 69/83.
					if (ptl.speed > 0 && ptl.y >= 0 || ptl.speed < 0 && ptl.y <= -30) {
						ptl.speed = -ptl.speed;
					}
					ptl.y += ptl.speed;
				}
				// At tick 30 the target is placed on the pivot point.
				if (age == 30) {
					target.posX = pivotX;
					target.posY = pivotY;
				}
				if (age >= endTime) {
					finish();
				}
				break;

			case 73:
			case 74:
				// Each variant moves one coordinate of the effect and the other coordinate of the
				// pivot by gravity per tick; variant 0, for example, shifts the pivot left while
				// the effect moves down.
				if (variant == 3) {
					x += gravity;
					pivotY += gravity;
				} else if (variant == 0) {
					pivotX -= gravity;
					y += gravity;
				} else if (variant == 1) {
					x -= gravity;
					pivotY -= gravity;
				} else if (variant == 2) {
					pivotX += gravity;
					y -= gravity;
				} else if (variant == 4) {
					pivotX += gravity;
					y += gravity;
				}
				if (age >= endTime) {
					finish();
				}
				break;

			case 75:
			case 78:
				// The effect holds still for its first ten ticks before drifting by vx and speed.
				if (age > 10) {
					x += vx;
					y += speed;
				}
				// Particles are emitted until ten ticks past endTime: variant 1 emits none,
				// variant 0 one per tick, and any other variant a random count from
				// randomInRange(1, 4).
				if (variant != 1 && age < (endTime + 10)) {
					int count = GameMath.randomInRange(1, 4);
					if (variant == 0) {
						count = 1;
					}
					for (int i = 0; i < count; i++) {
						Particle ptl = new Particle(x + GameMath.randomNonZero(4), y + GameMath.randomNonZero(4));
						ptl.kind = GameMath.randomBelow(3);
						ptl.speed = -1 + GameMath.randomBelow(3);
						ptl.dx = GameMath.randomNonZero(2);
						ptl.life = 8 + GameMath.randomBelow(4);
						particles.add(ptl);
					}
				}
				for (int i = 0; i < particles.size(); i++) {
					Particle ptl = (Particle) particles.get(i);
					ptl.advance();
					ptl.speed++;
					if (ptl.age >= ptl.life) {
						particles.remove(ptl);
						i--;
					}
				}
				// Finishing waits for both the extra ten ticks and the last particle to expire.
				if (age >= (endTime + 10) && particles.size() == 0) {
					finish();
				}
				break;

			case 79:
				y += speed;
				if (age >= endTime) {
					finish();
				}
				break;

			case 84:
				for (int i = 0; i < particles.size(); i++) {
					Particle ptl = (Particle) particles.get(i);
					ptl.advance();
					// after its life the particle fades through two more kinds before it is removed
					if (ptl.age > ptl.life) {
						// For a particle with life 10, the kind becomes 2 at age 12 and 3 at age
						// 14, and the particle is removed at age 16.
						if (ptl.age - ptl.life == 2) {
							ptl.kind = 2;
						}
						if (ptl.age - ptl.life == 4) {
							ptl.kind = 3;
						}
						if (ptl.age - ptl.life == 6) {
							particles.remove(ptl);
							i--;
						}
					}
				}
				if (particles.size() == 0 && age >= endTime) {
					finish();
				}
				break;

			case 85:
				updateSweepAlt();
				break;

			case 87:
			case 128:
				x += vx;
				y += speed;
				speed += gravity;

				if (age >= endTime) {
					if (kind == 128) {
						GameScreen.addEffect((short) 92, 0, x / 100, y / 100, facing, owner);
					}
					finish();
				}
				break;

			case 88:
				y += speed;
				// While stopped, the effect starts falling at speed 3 on the first tick whose
				// pattern entry is 4.
				if (speed == 0) {
					if (pattern[age] == 4) {
						speed = 3;
					}
				}
				if (age >= endTime) {
					finish();
				}
				break;

			case 93:
				for (int i = 0; i < particles.size(); i++) {
					Particle ptl = (Particle) particles.get(i);
					ptl.advance();
					ptl.speed++;

					if (ptl.age >= ptl.life) {
						particles.remove(ptl);
						i--;
					}
				}
				// Finishes on the first tick on which the list is empty.
				if (age > 0 && particles.size() == 0) {
					finish();
				}
				break;

			case 95:
				for (int i = 0; i < particles.size(); i++) {
					Particle ptl = (Particle) particles.get(i);
					ptl.advance();
					// Particles loop: any that climbs more than 60 above its baseY jumps back to
					// baseY. This branch has no finish() call.
					if (ptl.y < (ptl.baseY - 60)) {
						ptl.y = ptl.baseY;
					}
				}
				break;

			case 96:
				for (int i = 0; i < particles.size(); i++) {
					// Bullets fly for life ticks and then clamp to the target's middle; if the
					// target is gone, in state 4 or idle, the list is cleared and the effect ends.
					Bullet b = (Bullet) particles.get(i);
					b.age++;
					if (b.age < b.life) {
						b.drawX += b.vx;
						b.drawY += b.vy;
					} else {
						if (target != null) {
							b.vx = 0;
							b.vy = 0;
							b.drawX = target.posX;
							b.drawY = target.posY - target.height / 2;
						}
						if (target == null || target.state == 4 || target.isIdle()) {
							particles.clear();
							finish();
						}
					}
				}

				// When the time runs out, each bullet leaves three effect-4 bursts at offsets
				// (-20,-20), (0,0) and (20,-20), and the effect ends.
				if (Game.now - lastTick >= duration) {
					for (int i = 0; i < particles.size(); i++) {
						Bullet b = (Bullet) particles.get(i);
						for (int j = 0; j < 3; j++) {
							GameScreen.addEffect((short) 4, 0, b.drawX - 20 + j * 20, b.drawY - 20 + (j % 2) * 20, facing, owner);
						}
					}
					particles.clear();
					finish();

					return;
				}
				break;

			case 97:
				x += vx;
				y += speed;
				// The hit effect on the target fires only on the exact tick age equals endTime;
				// the effect itself finishes five ticks later.
				if (age == endTime && target != null) {
					GameScreen.addEffect((short) 35, 0, target.posX, target.posY - target.height / 2, facing, owner);
				}
				if (age >= (endTime + 5)) {
					finish();
				}
				break;

			case 98:
			case 99:
				// A particle appears every third tick until five ticks before endTime, and each
				// one lasts five ticks.
				if (age % 3 == 0 && age <= endTime - 5) {
					Particle ptl = new Particle(x + GameMath.randomNonZero(30), y + GameMath.randomNonZero(10));
					particles.add(ptl);
				}
				if (age >= endTime && particles.size() == 0) {
					finish();
				}
				for (int i = 0; i < particles.size(); i++) {
					Particle ptl = (Particle) particles.get(i);
					ptl.age++;
					if (ptl.age >= 5) {
						particles.remove(ptl);
						i--;
					}
				}
				break;

			case 101:
			case 104:
				// Bursts of four to seven rising particles on ticks 3 and 6; removal uses > life,
				// so these particles last one tick longer than their life value.
				if (age == 3 || age == 6) {
					int count = GameMath.randomInRange(4, 7);
					for (int i = 0; i < count; i++) {
						Particle ptl = new Particle(x + GameMath.randomNonZero(20), y + GameMath.randomNonZero(10));
						ptl.life = GameMath.randomInRange(8, 11);
						ptl.speed = -GameMath.randomInRange(5, 7);
						particles.add(ptl);
					}
				}
				for (int i = 0; i < particles.size(); i++) {
					Particle ptl = (Particle) particles.get(i);
					ptl.advance();
					if (ptl.age > ptl.life) {
						particles.remove(ptl);
						i--;
					}
				}
				if (particles.size() == 0 && age >= endTime) {
					finish();
				}

				break;

			case 102:
				if (target != null) {
					// The effect sits 6 units right of the target for variant 0, or 6 left
					// otherwise, and 14 units below its mid-height.
					if (variant == 0) {
						x = target.posX + 6;
					} else {
						x = target.posX - 6;
					}
					y = target.posY - target.height / 2 + 14;
				}
				if (age >= endTime) {
					finish();
				}
				break;

			case 103:
				if (age == 15) {
					// At tick 15 lockTimer is set to -1.
					lockTimer = -1;
				}
				if (age >= endTime) {
					finish();
				}

				break;

			case 106:
				// Every tick, a target in state 4 is put back to state 2 with a timer of 10.
				if (target != null && target.state == 4) {
					target.state = 2;
					target.timer = 10;
				}
				if (age >= endTime) {
					finish();
				}
				break;

			case 108:
				for (int i = 0; i < particles.size(); i++) {
					Particle ptl = (Particle) particles.get(i);
					// Speed grows only on even particle ages, so the pull is half as strong as in
					// kinds 48/50.
					if (ptl.age % 2 == 0) {
						ptl.speed++;
					}
					ptl.advance();
				}
				if (age >= endTime) {
					finish();
				}
				break;

			case 110:
			case 115:
				updateRain();
				break;

			case 111:
				if (target != null) {
					x = target.posX;
					y = target.posY;
				}
				for (int i = 0; i < particles.size(); i++) {
					Particle ptl = (Particle) particles.get(i);
					ptl.advance();
					// Particle coordinates here are offsets from the effect, spawned near 0 and
					// removed once they rise above -210.
					if (ptl.y < -210) {
						particles.remove(i);
						i--;
					}
				}
				if (age % 2 == 1) {
					for (int i = 0; i < 3; i++) {
						Particle ptl = new Particle(GameMath.randomNonZero(20), -5 + GameMath.randomBelow(10));
						ptl.speed = -GameMath.randomInRange(12, 20);
						ptl.kind = GameMath.randomBelow(particleSprite.variantCount);
						particles.add(ptl);
					}
				}
				if (age >= endTime) {
					finish();
				}
				break;

			case 112:
				// counts down to 3 over the last six ticks
				if (age >= endTime - 6) {
					// With endTime 20, the counter reads 0 at age 14, 1 at ages 15 and 16, 2 at
					// ages 17 and 18, and 3 from age 19 on.
					counter = 3 - (endTime - age) / 2;
				} else {
					counter = 0;
				}
				if (age >= endTime) {
					finish();
				}
				break;

			case 113:
				if (age == 1) {
					GameScreen.addEffect((short) 63, 3, x, y, facing, owner);
				}
				// For the first seven ticks a ring of particles is emitted: 4 by default, 5 for
				// variant 1 with the first one highlighted, and 8 for variant 2 with even-numbered
				// ones highlighted.
				if (age < 8) {
					int first = 0;
					int count = 4;
					int highlighted = -1;
					if (variant == 1) {
						count = 5;
						highlighted = 0;
					} else if (variant == 2) {
						count = 8;
					}
					// With 5 particles the step is 72 degrees; the ring starts at a random angle
					// below the step, turns 5 degrees per tick, and its radius grows with age
					// times gravity horizontally and age times (gravity - 4) vertically.
					int step = 360 / count;
					int start = GameMath.randomBelow(step);
					for (int n = 0; n < count; n++) {
						// positions are kept in thousandths
						Particle ptl = new Particle();
						ptl.x = x * 1000 + GameMath.sin(GameMath.normalizeAngle(start + step * n) + age * 5) * age * gravity;
						ptl.y = y * 1000 + GameMath.cos(GameMath.normalizeAngle(start + step * n) + age * 5) * age * (gravity - 4);
						int tick = age;
						ptl.mode = 0;
						ptl.layer = 1;
						if (variant == 2) {
							if (n % 2 == 0) {
								ptl.kind = 1;
							}
						} else if (highlighted == n) {
							ptl.kind = 1;
						}
						particles.add(ptl);
					}
				}
				for (int i = 0; i < particles.size(); i++) {
					Particle ptl = (Particle) particles.get(i);
					ptl.age++;
					// On a particle's first tick the tile under it is checked: tile values other
					// than 0 or 2 mark it done, and otherwise it leaves effect 66. Any particle
					// also has a one-in-six chance to add effect 110.
					if (ptl.age == 1) {
						if (ptl.mode == 0) {
							int t = Game.map.tileAt(ptl.x / 1000, ptl.y / 1000);
							if (t != 0 && t != 2) {
								ptl.done = true;
							} else {
								GameScreen.addEffect((short) 66, ptl.kind == 1 ? 0 : 1, ptl.x / 1000, ptl.y / 1000, facing, owner);
							}
						}
						if (GameMath.randomBelow(6) == 0) {
							GameScreen.addEffect((short) 110, ptl.kind == 1 ? 0 : 1, ptl.x / 1000, ptl.y / 1000, facing, owner);
						}
					}
					// Particles show each sprite frame for three ticks and are removed after the
					// last frame, or at once if marked done.
					if (ptl.age / 3 >= particleSprite.frameLimit || ptl.done) {
						particles.remove(ptl);
						i--;
					}
				}
				if (age >= endTime && particles.size() == 0) {
					finish();
				}
				break;

			case 114:
			case 157:
				x += vx;
				if (age >= endTime) {
					finish();
				}
				break;

			case 116:
				for (int i = 0; i < particles.size(); i++) {
					Particle ptl = (Particle) particles.get(i);
					ptl.advance();
					if (ptl.age >= ptl.life) {
						particles.remove(ptl);
						i--;
					}
				}
				// Every fifth tick there is a one-in-two chance of a long-lived particle; every
				// fourth tick a short-lived one is added without a chance roll.
				if (age % 5 == 1 && age < endTime) {
					if (GameMath.randomBelow(2) == 0) {
						Particle ptl = new Particle();
						ptl.x = x + GameMath.randomNonZero(10);
						ptl.y = y + GameMath.randomBelow(20);
						ptl.dx = GameMath.randomNonZero(3);
						ptl.speed = -GameMath.randomInRange(3, 7);
						ptl.life = GameMath.randomInRange(12, 18);
						particles.add(ptl);
					}
				}
				if (age % 4 == 1 && age < endTime) {
					Particle ptl = new Particle();
					ptl.x = x + GameMath.randomNonZero(15);
					ptl.y = y + GameMath.randomBelow(20);
					ptl.dx = GameMath.randomNonZero(3);
					ptl.speed = -GameMath.randomInRange(3, 7);
					ptl.life = GameMath.randomInRange(4, 7);
					particles.add(ptl);
				}
				if (age >= endTime && particles.size() == 0) {
					finish();
				}
				break;

			case 119:
				for (int i = 0; i < particles.size(); i++) {
					Particle ptl = (Particle) particles.get(i);
					ptl.advance();
					if (ptl.age >= ptl.life) {
						particles.remove(i);
						i--;
					}
				}
				if (age % 3 == 0 && age < endTime) {
					Particle ptl = new Particle();
					ptl.x = x;
					ptl.y = y;
					// Particles move 6 units per tick toward the facing side, left when facing is
					// 0.
					if (facing == 0) {
						ptl.dx = -6;
					} else {
						ptl.dx = 6;
					}
					ptl.life = pattern.length;
					particles.add(ptl);
				}
				if (age >= endTime && particles.size() == 0) {
					finish();
				}
				break;

			case 126:
				for (int i = 0; i < particles.size(); i++) {
					Bullet b = (Bullet) particles.get(i);
					b.advance();
					if (b.age >= b.life) {
						particles.remove(i);
						i--;
					}
				}
				// Phases run in the order 0 fly, 1 wait, 2 pull, 3 recoil. The checks go from
				// phase 2 down to phase 0, so a change made in one branch is acted on only in the
				// next call.
				if (phase == 2 && particles.size() == 0) {
					phase = 3;
					Bullet b = new Bullet();
					b.angle = 1;
					b.life = 8;
					// x and y are kept in hundredths here, so they are divided by 100 for screen
					// positions.
					b.drawX = x / 100;
					b.drawY = y / 100;
					b.vy = -4;
					particles.add(b);
					GameScreen.addEffect((short) 108, 7, x / 100 - 4, y / 100, facing, owner);
					GameScreen.addEffect((short) 108, 7, x / 100 + 4, y / 100, facing, owner);
				}
				if (phase == 1) {
					counter++;
					if (counter == 8) {
						phase = 2;
						// After eight waiting ticks, a bullet is launched from 15 units above the
						// owner toward this effect, and the owner is flagged as hooked.
						anchorX = owner.posX;
						anchorY = owner.posY - 15;
						Bullet b = new Bullet();
						int dx = x / 100 - anchorX;
						int dy = y / 100 - anchorY;
						b.angle = 0;
						launchBullet(dx, dy, b, anchorX, anchorY, x / 100, y / 100);
						particles.add(b);
						owner.hooked = true;
					}
				}
				if (phase == 0) {
					x += vx;
					y += speed;
					speed += gravity;
					// stop at the top of the arc
					if (speed >= 0) {
						vx = 0;
						speed = 0;
						gravity = 6;
						phase = 1;
						GameScreen.addEffect((short) 85, 0, x / 100, y / 100, 500, facing, owner);
						counter = 0;
					}
				}
				if (age >= endTime) {
					finish();
				}
				break;

			case 127:
				// For the first three ticks the owner's timer is held at 33 and its facing matches
				// this effect.
				if (age < 4) {
					owner.timer = 33;
					// distx is computed but not used.
					int distx = target != null ? target.posX - owner.posX : 0;
					owner.facing = facing;
				}
				x += vx;
				y += speed;
				if (age >= endTime) {
					// variant%10 selects the action and variant >= 10 the flavour: variant 14 sets
					// labelA on the target, and variant 2 spawns effect 126 carrying counter.
					if (variant % 10 > 3) {
						if (target != null) {
							if (variant >= 10) {
								target.label = Strings.labelA;
							} else {
								target.label = Strings.labelB;
							}
						}
					} else {
						if (variant >= 10) {
							GameScreen.addEffect((short) 128, counter, x, y, (byte) 0, target);
						} else {
							GameScreen.addEffect((short) 126, counter, x, y, (byte) 0, target);
						}
					}
					finish();
				}
				break;

			case 130:
				for (int i = 0; i < particles.size(); i++) {
					Particle ptl = (Particle) particles.get(i);
					ptl.x += ptl.dx;
					ptl.y += ptl.speed;
					if (ptl.y <= -60) {
						particles.remove(i);
						i--;
					}
				}
				// Every tenth tick five particles start near the effect's origin and rise at 4 per
				// tick until they pass -60.
				if (age % 10 == 0) {
					for (int i = 0; i < 5; i++) {
						Particle ptl = new Particle();
						ptl.x = GameMath.randomNonZero(15);
						ptl.y = 10 - GameMath.randomBelow(40);
						ptl.mode = 1 + GameMath.randomBelow(3);
						ptl.speed = -4;
						ptl.kind = GameMath.randomBelow(12);
						particles.add(ptl);
					}
				}
				// The effect keeps running only while the elapsed time divided by 1000 is below
				// duration and a target exists; the return skips the rest of the call.
				if ((Game.now - lastTick) / 1000L < duration && target != null) {

				} else {
					finish();
					return;
				}
				break;

			case 131:
			case 152:
				if ((Game.now - lastTick) / 1000L < duration && target != null) {

				} else {
					finish();
					return;
				}
				break;

			case 132:
				x += vx;
				// Variant 1 slows by 2 per tick while vx is at most 20, except when facing is 2,
				// where the +2 cancels it. For example, vx 10 gives 8, then 6, and so on.
				if (variant == 1) {
					if (vx <= 20) {
						vx = vx - 2;
						if (facing == 2) {
							vx = vx + 2;
						}
					}
				}
				if (age >= endTime) {
					finish();
				}
				break;

			case 135:
				x += vx;
				// Halving vx each tick makes a short slide: vx 16 moves the effect 16, 8, 4, 2 and
				// 1 units and then stops.
				vx /= 2;
				if (age >= endTime) {
					finish();
				}
				break;

			case 137:
				for (int i = 0; i < particles.size(); i++) {
					Particle ptl = (Particle) particles.get(i);
					// Particles drift with the effect's vx rather than their own speeds.
					ptl.x += vx;
					ptl.age++;
					if (ptl.age >= ptl.life) {
						particles.remove(i);
						i--;
					}
				}
				if (age >= endTime) {
					finish();
				}
				break;

			case 140:
			case 167:
				for (int i = 0; i < particles.size(); i++) {
					Particle ptl = (Particle) particles.get(i);
					// Each particle has a one-in-three chance per tick to jump to a random spot
					// within 3 units of the effect, which makes it flicker.
					if (GameMath.randomBelow(3) == 0) {
						ptl.x = x + GameMath.randomNonZero(3);
						ptl.y = y + GameMath.randomNonZero(3);
					}
				}
				if (age >= endTime) {
					finish();
				}
				break;

			case 143:
				y += speed;
				// Upward speed shrinks by one each tick until it reaches zero.
				if (speed < 0) {
					speed++;
				}
				if (age >= endTime) {
					finish();
				}
				break;

			case 147:
				updateFlash();
				break;

			case 150:
				if (target != null) {
					x = target.posX;
					y = target.posY - target.height;
				}
				// Follows the target's head and ends when the interval runs out or the target is
				// gone.
				if ((Game.now - lastTick) / 1000L < duration && target != null) {

				} else {
					finish();
					return;
				}
				break;

			case 153:
				// Scripted timeline: counter becomes 1 at tick 20 and 2 at tick 40, the effect
				// starts rising at tick 50 and speeds up at tick 60, and random sideways twitches
				// become more frequent after tick 50.
				if (age == 20) {
					counter = 1;
				} else if (age == 40) {
					counter = 2;
				} else if (age == 50) {
					speed = -1;
				} else if (age == 60) {
					speed = -2;
				}
				if (age >= 50) {
					if (GameMath.randomBelow(6) == 0) {
						vx = GameMath.randomSignedInRange(1, 2);
					} else {
						vx = 0;
					}
				} else {
					if (GameMath.randomBelow(10) == 0) {
						vx = GameMath.randomSignedInRange(1, 2);
					} else {
						vx = 0;
					}
				}
				for (int i = 0; i < particles.size(); i++) {
					Particle ptl = (Particle) particles.get(i);
					ptl.advance();

					// wrap around the visible screen horizontally
					if (ptl.x < NavigableScreen.cachedDialog.left) {
						ptl.x += GameCanvas.screenWidth;
					} else if (ptl.x > (NavigableScreen.cachedDialog.left + GameCanvas.screenWidth)) {
						ptl.x -= GameCanvas.screenWidth;
					}

					if (ptl.age >= ptl.life) {
						particles.remove(i);
						i--;
					}
				}

				if (age >= 140 && age <= 180) {
					// From tick 140 to 180 the screen is split into 10-unit columns, each with a
					// one-in-four chance per tick of a falling particle; a 240-wide screen gives
					// 23 columns.
					for (int i = 0; i < (GameCanvas.screenWidth / 10 - 1); i++) {
						if (GameMath.randomBelow(4) == 0) {
							Particle ptl = new Particle(NavigableScreen.cachedDialog.left + 5 + i * 10 + GameMath.randomBelow(3), y);
							ptl.speed = 5;
							ptl.dx = GameMath.randomNonZero(2);
							ptl.life = GameCanvas.screenHeight / 5 + GameMath.randomNonZero(10);
							ptl.kind = GameMath.randomBelow(9);
							particles.add(ptl);
						}
					}
				}

				x += vx;
				y += speed;
				if (age >= endTime && particles.size() == 0) {
					finish();
				}
				break;

			case 154:
			case 155:
				for (int i = 0; i < particles.size(); i++) {
					Particle ptl = (Particle) particles.get(i);
					// mode serves as each particle's angle and advances 30 degrees per tick; the
					// orbit radius scales with gravity, which shrinks by 2 per tick, so the
					// particles spiral inward.
					ptl.x = GameMath.sin(GameMath.normalizeAngle(ptl.mode)) * gravity / 1000 + x;
					ptl.y = GameMath.cos(GameMath.normalizeAngle(ptl.mode)) * gravity / 1000 + y;
					ptl.mode += 30;
				}
				gravity -= 2;

				if (age >= endTime) {
					finish();
				}
				break;

			case 156:
				// The interval is divided by 100 here; finish() is not followed by return, so the
				// effect still follows its target and updates anchorY on its last call.
				if ((Game.now - lastTick) / 100L < duration && target != null) {

				} else {
					finish();
				}
				if (target != null) {
					x = target.posX;
					y = target.posY - target.height;
				}

				anchorY += speed;
				if (speed < 0) {
					speed++;
				}
				break;

			case 158:
				// Effect 108 trails behind the effect every third tick, and on every tick from 30
				// on a second one is added on the opposite side.
				if (age % 3 == 0 || age >= 30) {
					GameScreen.addEffect((short) 108, (byte) GameMath.randomInRange(7, 9), x - shakeStep * 5, y + 5, (byte) 0, owner);
				}
				if (age >= 30) {
					GameScreen.addEffect((short) 108, (byte) GameMath.randomInRange(7, 9), x + shakeStep * 5, y - 5, (byte) 0, owner);
				}

				// From tick 30 to 36 the effect speeds up upward by 3 per tick and sideways by
				// shakeStep.
				if (age >= 30 && age <= 30 + 6) {
					speed -= 3;
					vx -= shakeStep;
				}

				for (int i = 0; i < particles.size(); i++) {
					Particle ptl = (Particle) particles.get(i);
					ptl.advance();

					if (ptl.x < NavigableScreen.cachedDialog.left) {
						ptl.x += GameCanvas.screenWidth;
					} else if (ptl.x > (NavigableScreen.cachedDialog.left + GameCanvas.screenWidth)) {
						ptl.x -= GameCanvas.screenWidth;
					}

					if (ptl.age >= ptl.life) {
						particles.remove(i);
						i--;
					}
				}

				if (age == 50) {
					lockTimer = 0;
				}

				if (age >= 40 && age <= 40 + 8 && age % 2 == 0 && !Game.paused) {
					int effectX;
					// The five markers move across the screen: with width 240 the step is 48, so
					// ticks 40 to 48 place them at left+20, 68, 116, 164 and 212; they are
					// mirrored from the right edge when facing is 2.
					effectX = NavigableScreen.cachedDialog.left + 20 + (age - 40) / 2 * (GameCanvas.screenWidth / 5);
					if (facing == 2) {
						effectX = NavigableScreen.cachedDialog.left + GameCanvas.screenWidth - 20 - (age - 40) / 2 * (GameCanvas.screenWidth / 5);
					}
					GameScreen.addEffect((short) 120, 0, effectX, NavigableScreen.cachedDialog.top + 50, facing, owner);
				}

				if (age >= 50 && age <= 50 + 4 && age % 2 == 0) {
					int effectX;
					effectX = NavigableScreen.cachedDialog.left + 40 + (age - 50) / 2 * (GameCanvas.screenWidth / 3);
					if (facing == 2) {
						effectX = NavigableScreen.cachedDialog.left + GameCanvas.screenWidth - 20 - (age - 50) / 2 * (GameCanvas.screenWidth / 3);
					}
					GameScreen.addEffect((short) 120, 0, effectX, NavigableScreen.cachedDialog.top + 30, facing, owner);
				}
				// From tick 40 to 90 particles fall from just above the visible top, using the
				// same column scheme as kind 153.
				if (age >= 40 && age <= 40 + 50) {
					for (int i = 0; i < (GameCanvas.screenWidth / 10 - 1); i++) {
						if (GameMath.randomBelow(4) == 0) {
							Particle ptl = new Particle(NavigableScreen.cachedDialog.left + 5 + i * 10 + GameMath.randomBelow(3), NavigableScreen.cachedDialog.top - 10);
							ptl.speed = 5;
							ptl.dx = GameMath.randomNonZero(2);
							ptl.life = GameCanvas.screenHeight / 5 + GameMath.randomNonZero(10);
							ptl.kind = GameMath.randomBelow(9);
							particles.add(ptl);
						}
					}
				}
				x += vx;
				y += speed;
				if (age >= endTime && particles.size() == 0) {
					finish();
				}
				break;

			case 160:
				for (int i = 0; i < particles.size(); i++) {
					Particle ptl = (Particle) particles.get(i);
					ptl.x += ptl.dx;
					ptl.y += ptl.speed;
					// Particles sink at 1 per tick from tick 6 to 12 and rise at 1 per tick
					// otherwise; the position step uses the speed from the previous tick.
					if (age >= 6 && age <= 12) {
						ptl.speed = 1;
					} else {
						ptl.speed = -1;
					}

					// After tick 10, inner particles switch to random kinds 2 or 3 and the two end
					// particles are marked done.
					if (age > 10) {
						if (i != 0 && i != particles.size() - 1) {
							ptl.kind = 2 + GameMath.randomBelow(2);
						} else {
							ptl.done = true;
						}
					} else if (age > 14 && i == 1) {
						ptl.done = true;
					}
				}

				if (age >= endTime) {
					finish();
				}
				break;

			case 161:
				for (int i = 0; i < particles.size(); i++) {
					Particle ptl = (Particle) particles.get(i);
					ptl.advance();
					if (ptl.age >= ptl.life) {
						particles.remove(i);
						i--;
					}
				}
				// Before tick 20 - jitter the effect twitches, with a one-in-four chance per tick
				// to reverse vx; after that both velocities decay by one per tick toward zero.
				if (age < (20 - jitter)) {
					if (GameMath.randomBelow(4) == 0) {
						vx = -vx;
					}
				} else {
					if (vx > 0) {
						vx--;
					}
					if (vx < 0) {
						vx++;
					}
					if (speed < 0) {
						speed++;
					}
				}
				// The burst uses hundredths for position and velocity, so particles start within
				// about 2 units of the effect.
				if (age == (20 + level - jitter)) {
					int count = 7 + GameMath.randomBelow(3);
					for (int i = 0; i < count; i++) {
						Particle ptl = new Particle();
						ptl.x = x * 100 + GameMath.randomNonZero(200);
						ptl.y = y * 100 + GameMath.randomNonZero(200);
						ptl.dx = GameMath.randomNonZero(200);
						ptl.speed = GameMath.randomNonZero(200);
						ptl.kind = 2 + GameMath.randomBelow(2);
						ptl.life = 6 + GameMath.randomBelow(3);
						particles.add(ptl);
					}
				}

				x += vx;
				y += speed;
				if (age >= endTime && particles.size() == 0) {
					finish();
				}
				break;

			case 162:
				if (age == 20) {
					speed = 0;
				}
				// Ticks 100, 105 and 110 add effect 10 at the target's mid-height adjusted by its
				// stage.
				if (age == 100 || age == 105 || age == 110) {
					GameScreen.addEffect((short) 10, 0, target.posX, target.posY - target.stage - target.height / 2, facing, target);
				}
				if (age > 30 && age < 120) {
					// The target's stage rises from 1 at tick 31 to 9 at tick 119.
					target.stage = (age - 20) / 10;
				}
				y += speed;
				x += vx;
				// At tick 114 the effect jumps to the target in hundredths and is flung forward at
				// ±50 along the target's facing, with upward speed 15.
				if (age == 114) {
					x = target.posX * 100;
					y = (target.posY - target.stage - target.height / 2) * 100;
					vx = 50;
					if (target.facing == 0) {
						vx = -50;
					}
					speed = -15;
				}
				if (age >= endTime) {
					// If the target is the player, the round ends: game-over is set, the flow
					// restarts on the next scene, and the game is reset before snow is cleared.
					if (target == GameScreen.player) {
						Player.gameOver = true;
						Game.flow.mode = 1;
						Game.flow.begin(Game.nextScene);
						Game.flow.step = 0;
						GameScreen.player.endRound();
						Game.reset();
					}
					GameScreen.clearSnow();
					finish();
				}

				break;

			case 164:
				// frame cycles 0, 1, 2.
				frame++;
				if (frame > 2) {
					frame = 0;
				}
				boolean allDone = true;
				for (int i = 0; i < particles.size(); i++) {
					Particle ptl = (Particle) particles.get(i);
					// Particle age encodes state: 0 means moving, a positive value means fading,
					// and -1 means removed. At endTime moving particles begin to fade, and a
					// fading particle is removed once its age reaches 11.
					if (ptl.age == 0) {
						allDone = false;
						if (age >= endTime) {
							ptl.age = 1;
						} else {
							ptl.x += ptl.dx;
							ptl.y += ptl.speed;
						}
					} else if (ptl.age > 0) {
						ptl.age++;
						if ((ptl.age - 1) / 2 >= 5) {
							ptl.age = -1;
							particles.remove(ptl);
						}
						allDone = false;
					}
				}
				// The effect finishes only when no particle is left moving or fading.
				if (allDone) {
					finish();
				}
				break;

			case 165:
				// frame advances on every second global frame and wraps after 3; the effect lasts
				// as long as the owner's mode is 5.
				if (Game.frameCount % 2 == 0) {
					frame++;
				}
				if (frame > 3) {
					frame = 0;
				}
				if (owner.mode != 5) {
					finish();
				}
				break;

			case 166:
				// Steps through frameSequence one entry per tick and finishes once the index
				// passes the end.
				frameIndex++;
				if (frameIndex > frameSequence.length) {
					frameIndex = 0;
					finish();
				}
				if (frameIndex < frameSequence.length - 1) {
					frame = frameSequence[frameIndex];
				}
				break;

			case 175:
				// Same as kind 40 except that only two ground effects are added at tick 4, both
				// centred under the effect.
				if (target != null) {
					x = target.posX;
					y = target.posY - target.height - 20;
					if (age == 4) {
						GameScreen.addEffect((short) 38, 0, target.posX, target.posY - target.height / 2, facing, owner);
					}
				}
				if (age == 4) {
					if (!Game.paused) {
						int t = Game.map.tileAt(x, y + 85);
						if (t == 0 || t == 2) {
							GameScreen.addEffect((short) 63, 0, x, y + 75, facing, owner);
							GameScreen.addEffect((short) 110, 0, x, y + 75, facing, owner);
						}
					}
				}
				if (age > endTime) {
					finish();
				}
				break;

			default:
				// Any kind not listed simply expires at endTime.
				if (age >= endTime) {
					finish();
				}
				break;
		}
	}

}
