package game10;

/**
 * Per-step behaviours of a boss skill; each update method is called once per step and ends by
 * calling resolveHits once its own end condition holds.
 */
public final class BossStage extends SkillEffect {
	private int phaseTimer;
	private int burstCount;
	private int spawnIndex;
	private int anchorX;
	private short[] offsets;
	private SpriteSheet[] sprites;
	
	/** Particles left behind by projectiles and hits */
	private ObjectList effects;

	private ObjectList projectiles;
	private Actor2 target;

	private void updateShooting()
	{
		if (step == 4)
			setRandomOffset(5, 5, 10, true);
		if (step >= 6 && step <= endStep)
		{
			if (!checkTargetsInactive(1) && GameMath.nextRandom(2) == 0)
			{
				state.pose = GameMath.nextNonZeroRandom(2);
				frame = state.pose;
			}
			if (step % 3 == 0)
			{
				if (spawnIndex < entries.size())
				{
					// spawnIndex advances even when the entry is null or its actor is gone, so
					// every entry is consumed exactly once and the stream moves on.
					SkillEntry entry = (SkillEntry) entries.get(spawnIndex++);
					Actor2 target;
				
					if (entry != null && (target = Actor2.find((int) entry.targetId, entry.targetType)) != null)
					{
						int dx = target.x - super.posX;
						int dy = target.y - state.height / 2 - super.posY;
						Bullet bullet = new Bullet();
						
						// временный разброс по высоте
						int savedY = super.posY;
						super.posY += GameMath.nextNonZeroRandom(15);
						bullet = aimBullet(dx, dy, bullet);
						super.posY = savedY;
						bullet.kind = 1;
						bullet.extraTicks = 0;
						// Skills 220 and 293 keep each arrow alive 5 ticks past its hit, so its
						// trail goes on a little longer.
						if (super.skillId == 220 || super.skillId == 293)
							bullet.extraTicks = 5;
						bullet.variant = spawnIndex % 2;
						projectiles.add(bullet);
					}
				} 
				else
				if (!GameState.suppressExtraShots)
				{
					// Extra shots still advance spawnIndex, so bullet.variant keeps alternating 0
					// and 1 after the real entries run out.
					spawnIndex++;
					// Extra shots aim at a fixed spot about 140 units ahead, scaled by scale, with
					// up to 20 of random spread, and a random height of up to 80.
					int x = scale * 140 + GameMath.nextNonZeroRandom(20);
					int h = GameMath.nextNonZeroRandom(80);
					Bullet bullet = new Bullet();
					
					int savedY = super.posY;
					super.posY += GameMath.nextNonZeroRandom(15);
					bullet = aimBullet(x, h, bullet);
					super.posY = savedY;
					bullet.kind = 0;
					if (super.skillId == 220 || super.skillId == 293)
						bullet.extraTicks = 5;
					bullet.variant = spawnIndex % 2;
					projectiles.add(bullet);
				}
			}
		}
		
		/* Concluding */
		if (step >= endStep && effects.size() == 0)
		{
			if (!checkTargetsInactive(1))
				state.pose = 0;
			resolveHits();
		}
		
		/* Общее */
		for (int i = 0; i < effects.size(); i++)
		{
			Particle particle = (Particle) effects.get(i);
			
			particle.age++;
			if (particle.age >= particleSpec.lifetime)
			{
				// Removing inside an index loop shifts later items down one; i-- makes the next
				// pass read the item that moved into slot i.
				effects.remove(particle);
				i--; // заступ назад
			}
		}
		
		for (int i = 0; i < projectiles.size(); i++)
		{
			// Пролет стрелы
			Bullet bullet = (Bullet) projectiles.get(i);
			
			bullet.advance();
			Particle particle = new Particle(bullet.x, bullet.y);
			particle.frame = bullet.variant;
			effects.add(particle);
			
			// The impact effect fires once, on the exact tick the arrow lands, and only for arrows
			// aimed at a real target (kind 1).
			if (bullet.tick == bullet.duration && bullet.kind == 1)
			{
				Screen.addShot((short) 35, 0, bullet.x, bullet.y, direction, layer);
				int sfx = 7;
				if (super.skillId == 293)
					sfx = 0;
				Screen.addShot((short) 108, sfx, bullet.x, bullet.y, direction, layer);
			}
			
			// Убить стрелу
			if (bullet.tick >= bullet.duration + bullet.extraTicks)
			{
				projectiles.remove(bullet);
				i--;
			}
		}
	}
	// end updateShooting
	
	private void updateFlyingCheck()
	{
		for (int i = 0; i < projectiles.size(); i++)
		{
			// Bullet i counts as fired from step 4 + 4*i on: bullet 0 starts moving at step 4,
			// bullet 1 at step 8, and so on.
			if (step <= 3 + (i << 2))
				continue; // снаряд еще не выпущен
			Bullet bullet;

			bullet = (Bullet) projectiles.get(i);
			bullet.advance();

			// Only the first bullet's landing spawns the impact effect; the others land unmarked.
			if (i == 0 & bullet.tick == bullet.duration) {
				Screen.addShot((short) 19, 0, bullet.targetX, bullet.targetY, direction, layer);
				Screen.addShot((short) 108, 8, bullet.targetX, bullet.targetY, direction, layer);
			}
			
			// Убить
			if (bullet.tick >= bullet.duration + 15) {
				projectiles.removeAt(i);
				i--;
			}
		}
		if (step >= endStep && projectiles.size() == 0) {
			Screen.addShot((short) 1, 0, super.homeX, homeY, direction, layer);
			resolveHits();
		}
	}
	// end updateFlyingCheck

	private void updateLineAttack() {
		// anchorX sits 30*scale in front of the caster, so dx always equals 30*scale.
		anchorX = super.posX + 30 * scale;
		int dx = anchorX - super.posX;

		// Произведение выстрелов
		if (step == 2) {
			// Two bullets leave at step 2, 8 units above and below the anchor, and a third at step
			// 4 from level with it.
			projectiles.add(aimBulletFrom(dx, -8, new Bullet(), anchorX, super.posY, super.homeX, homeY));
			projectiles.add(aimBulletFrom(dx, 8, new Bullet(), anchorX, super.posY, super.homeX, homeY));
		}
		if (step == 4)
			projectiles.add(aimBulletFrom(dx, 0, new Bullet(), anchorX, super.posY, super.homeX, homeY));

		for (int i = 0; i < projectiles.size(); i++) {
			Bullet bullet;

			bullet = (Bullet) projectiles.get(i);
			bullet.advance();

			if (i == 0 & bullet.tick == bullet.duration) {
				Screen.addShot((short) 123, 3, bullet.targetX, bullet.targetY, direction, layer);
				Screen.addShot((short) 108, 3, bullet.targetX, bullet.targetY, direction, layer);
			}

			// Убить
			if (bullet.tick >= bullet.duration + 25) {
				projectiles.removeAt(i);
				i--;
			}
		}
		if (step >= endStep && projectiles.size() == 0) {
			Screen.addShot((short) 1, 0, super.homeX, homeY, direction, layer);
			resolveHits();
		}
	}
	// end updateLineAttack

	private void updateSpreadAttack()
	{
		anchorX = super.posX + 30 * scale;
		int dx = anchorX - super.posX;
		
		// Произведение выстрелов
		if (step == 2)
		{
			// Fan pattern: pairs at plus and minus 14 on step 2, plus and minus 8 on step 4, then
			// one centred shot on step 6.
			projectiles.add(aimBulletFrom(dx, -14, new Bullet(), anchorX, super.posY, super.homeX, homeY));
			projectiles.add(aimBulletFrom(dx, 14, new Bullet(), anchorX, super.posY, super.homeX, homeY));
		}
		if (step == 4)
		{
			projectiles.add(aimBulletFrom(dx, -8, new Bullet(), anchorX, super.posY, super.homeX, homeY));
			projectiles.add(aimBulletFrom(dx, 8, new Bullet(), anchorX, super.posY, super.homeX, homeY));
		}
		if (step == 6)
		{
			projectiles.add(aimBulletFrom(dx, 0, new Bullet(), anchorX, super.posY, super.homeX, homeY));
		}
		
		for (int i = 0; i < projectiles.size(); i++)
		{
			Bullet bullet;
			
			bullet = (Bullet) projectiles.get(i);
			bullet.advance();
			
			if (i == 0 & bullet.tick == bullet.duration)
			{
				Screen.addShot((short) 19, 0, bullet.targetX, bullet.targetY, direction, layer);
				Screen.addShot((short) 108, 7, bullet.targetX, bullet.targetY, direction, layer);
			}
			
			// Убить
			if (bullet.tick >= bullet.duration + 25)
			{
				projectiles.removeAt(i);
				i--;
			}
		}
		if (step >= endStep && projectiles.size() == 0)
		{
			Screen.addShot((short) 1, 0, super.homeX, homeY, direction, layer);
			resolveHits();
		}
	}
	// end updateSpreadAttack
	
	private void updateDrop2()
	{
		if (step == 5) {
			Screen.addShot((short) 19, 0, target.x, target.y - target.height / 2, direction, layer);
		}
		
		for (int i = 0; i < projectiles.size(); i++) {
			Particle particle = (Particle) projectiles.get(i);
			
			// Передвижение
			particle.x += particle.velX;
			particle.y += particle.velY;
	
			// A falling particle that reaches y 40 lands. Indices below burstCount respawn a
			// splash effect, and the rest are removed.
			if (particle.y >= 40) {
				if (i >= burstCount) {
					projectiles.removeAt(i); // убиваем падения
					i--; // заступ назад
				} else {
					setupParticle(particle);
					particle = new Particle();
					particle.x = GameMath.nextNonZeroRandom(40);
					particle.y = GameMath.nextNonZeroRandom(30);
					// Splashes use kind 5, except skill 279, which picks a random kind below 10.
					particle.kind = 5;
					if (super.skillId == 279)
						particle.kind = GameMath.nextRandom(10);
					particle.frame = 0;
					particle.frameCount = 3;
					effects.add(particle);
				}
			}
		}
		
		for (int i = 0; i < effects.size(); i++) {
			Particle particle = (Particle) effects.get(i);

			particle.frame++;
			// Splash effects die after frameCount frames, which is 3 for those made above.
			if (particle.frame >= particle.frameCount) {
				effects.removeAt(i);
				i--; // заступ назад
			}
		}
		
		if (step >= endStep)
			resolveHits();
	}
	// end updateDrop2
	
	private void updateCharge()
	{
		Bullet bullet;
		
		if (step > 2)
		{
			for (int i = 0; i < projectiles.size(); i++)
			{
				// Always reads index 0, so only the first bullet advances, once for every bullet
				// in the list.
				bullet = (Bullet) projectiles.get(0);
				bullet.advance();
				
				// The impact effect fires on step 4, whether or not the bullet has landed.
				if (step == 4)
				{
					Screen.addShot((short) 35, 0, bullet.targetX, bullet.targetY, direction, layer);
					Screen.addShot((short) 108, 5, bullet.targetX, bullet.targetY, direction, layer);
				}
			}
		}
		
		if (step >= endStep)
		{		
			Screen.addShot((short) 1, 0, super.homeX, homeY, direction, layer);
			resolveHits();
		}
	}

	private void updateMorph()
	{
		if (step == 1)
			anchorX = super.posX;
		
		// anchorX is reset on step 15, before the step 20 reappearance, so the caster comes back
		// 40*scale in front of the target.
		if (step == 15)
			anchorX = target.x + 40 * scale;
		
		// The caster vanishes at step 6 and reappears at anchorX on step 20; facing is flipped to
		// match the new side.
		if (step == 6)
		{
			state.hidden = true;
			Screen.addShot((short) 80, 0, state.x, super.posY, direction, layer);
		}

		if (step == 20)
		{
			state.x = anchorX;
			toggleFacing();
			state.facing = direction;
			Screen.addShot((short) 80, 0, state.x, super.posY, direction, layer);
			state.hidden = false;
		}
		
		if (step == 23) {
			Screen.addShot((short) 123, 2, target.x, super.posY, direction, layer);
		}
		
		/* Concluding */
		if (step >= endStep)
			resolveHits();
	}
	// end updateMorph

	private void addSprite(int x, int h) {
		Particle particle;
		
		particle = new Particle();
		particle.x = x;
		particle.y = h;
		projectiles.add(particle);
	}

	/**
	 * Sprites are placed on steps 2, 6, 8, 12, 16 and 20. A vanish effect is shown at sprite
	 * (step-4)/4 on steps 4, 8, ..., 24, so each index is created before it is read.
	 */
	private void updateJumpSequence()
	{
		if (step >= 2 && step <= 20)
		{
			if (step == 2) addSprite(super.posX, super.posY);
			if (step == 6) addSprite(target.x + 90 * scale, super.posY - 60);
			if (step == 8) addSprite(target.x - 90 * scale, super.posY - 60);
			if (step == 12) addSprite(target.x + 90 * scale, super.posY + 60);
			if (step == 16) addSprite(target.x - 90 * scale, super.posY + 60);
			if (step == 20) addSprite(target.x + 40 * scale, super.posY);
		}

		if (step >= 4 && step <= 25)
		if ((step - 4) % 4 == 0)
		{
			// At step 24 this reads index 5, which was added on step 20; changing the add steps
			// can make this index run past the list.
			Particle particle = (Particle) projectiles.get((step - 4) / 4);
			
			state.hidden = true;
			Screen.addShot((short) 80, 0, particle.x, particle.y, direction, layer);
		}
		
		// The final reappearance lands 40*scale in front of the target, mirroring updateMorph.
		if (step == 25) {
			state.x = target.x + 40 * scale;
			toggleFacing();
			state.facing = direction;
			state.hidden = false;
			Screen.addShot((short) 80, 0, state.x, super.posY, direction, layer);
		}
		
		if (step == 23)
			Screen.addShot((short) 123, 2, target.x, super.posY, direction, layer);
		
		if (step >= endStep)
			resolveHits();
	}
	// end updateJumpSequence
	
	private void updateStrike() {
        // Strikes repeat every 4 steps, and only while the target has a positive height.
        if (target != null && target.height > 0)
            if (step % 4 == 0) {
                if (super.skillId == 14) {
                    strikeTarget(0, target);
                }

                if (!checkTargetsInactive(2)) {
                    Screen.addShot((short) 1, 0,
                            target.x + GameMath.nextNonZeroRandom(15),
                            target.y - GameMath.nextRandomInRange(0, target.height / 4 * 3),
                            direction, layer);
                    Screen.addShot((short) 93, 2,
                            target.x + GameMath.nextNonZeroRandom(15),
                            target.y - GameMath.nextRandomInRange(0, target.height / 4 * 3),
                            direction, layer);
                }

                // Skill 44 adds a second strike and a muzzle effect at the caster, offset 25 to
                // the side it faces.
                if (super.skillId == 44) {
                    strikeTarget(1, target);

                    if (!checkTargetsInactive(2)) {
                        Screen.addShot((short) 1, 0,
                                target.x + GameMath.nextNonZeroRandom(15),
                                target.y - GameMath.nextRandomInRange(0, target.height / 4 * 3),
                                direction, layer);
                    }

                    int cx = 25;
                    if (direction == 0) {
                        cx = -25;
                    }

                    if (!checkTargetsInactive(1))
                        Screen.addShot((short) 35, 0, state.x + cx,
                                state.y - state.lift - (state.height / 3 << 1) + 10,
                                direction, layer);
                }
            }
		
		/* Concluding */
		if (step >= endStep)
			resolveHits();
	}
	// end updateStrike

	private void updateFireRoll()
	{
		/* Начало */
		if (step == 4 || step == 10)
		{
			if (!checkTargetsInactive(1))
				Screen.addShotWithDelay((short) 30, 0, state.x, state.y - state.height / 2, 200, direction, layer);
		}	
			
		// Подъем при касте
		if (step >= 1 && step <= 4 && !checkTargetsInactive(1))
			state.lift = step * 14;
		if (step >= 5 && step <= 13 && !checkTargetsInactive(1))
			state.lift = 56;
		if (step >= 14 && step <= 17 && !checkTargetsInactive(1))
			state.lift = (17 - step) * 14;
		
		if (step == 5 || step == 11)
		{
			int cx = 20;
			if (direction == 0)
				cx = -20;
			if (!checkTargetsInactive(1))
			{
				Screen.addShot((short) 16, 0, super.posX, state.y - state.height / 2 - 10 - state.lift, direction, layer);
				Screen.addShot((short) 16, 1, super.posX + cx, state.y - state.height / 2 - 10 - state.lift, direction, layer);
			}
		}
		
		if (!checkTargetsInactive(3) && (step == 6 || step == 12))
		{
			setRandomOffset(5, 5, 10, true);

			int side = 0;
			// side is 2 when the target stands to the right of the caster, otherwise 0.
			if (state.x < target.x)
				side = 2;
				
			int cx = 18;
			if (direction == 0)
				cx = -18;
			
			Screen.addTimedBullet((short) 27, 2, state.x + cx, state.y - state.lift - state.height / 2, ((Actor2)target).id, ((Actor2)target).type,
                    (byte) side, layer);
		}
		
		/* Концовка */
		if (step >= endStep && projectiles.size() == 0)
		{
			// Lift is set back to 0 only when the caster is still active.
			if (!checkTargetsInactive(1))
				state.lift = 0;
			
			Screen.addShot((short) 1, 0, super.homeX, homeY, direction, layer);
			resolveHits();
		}
	}
	// end updateFireRoll

	private void updateThrow()
	{
		if (step == 1 && !checkTargetsInactive(1))
			Screen.addShotWithDelay((short) 30, 0, state.x, state.y - state.height / 2, 300, direction, layer);

		if (step == 11)
		{
			int cx = 20;
			if (direction == 0)
				cx = -20;
			if (!checkTargetsInactive(1))
			{
				Screen.addShot((short) 16, 0, super.posX, state.y - state.height / 2 - 10, direction, layer);
				Screen.addShot((short) 16, 1, super.posX + cx, state.y - state.height / 2 - 10, direction, layer);
			}
		}
		
		if (!checkTargetsInactive(3) && step == 12)
		{
			int side = 0;
			if (state.x < target.x)
				side = 2;
				
			int cx = 18;
			if (direction == 0)
				cx = -18;
				
			Screen.addTimedBullet((short) 27, 0, state.x + cx, state.y - state.lift - state.height / 2, ((Actor2)target).id, ((Actor2)target).type,
                    (byte) side, layer);
		}
		
		/* Концовка */
		if (step >= endStep && projectiles.size() == 0)
		{
			Screen.addShot((short) 1, 0, super.homeX, homeY, direction, layer);
			resolveHits();
		}
	}
	// end updateThrow
	
	private void updateBarrage2() {
		if (step == 7 && !checkTargetsInactive(1))
			Screen.addShotWithDelay((short) 30, 0, state.x, state.y - state.height, 250, direction, layer);

		if ((step == 4 || step == 16) && !checkTargetsInactive(1)) {
			int cx = 20;
			if (direction == 0)
				cx = -20;
			if (!checkTargetsInactive(1)) {
				Screen.addShot((short) 16, 0, super.posX, state.y - state.height / 2 - 10, direction, layer);
				Screen.addShot((short) 16, 1, super.posX + cx, state.y - state.height / 2 - 10, direction, layer);
			}
		}

		if (!checkTargetsInactive(3) && (step == 5 || step == 17)) {
			int side = 0;
			if (state.x < target.x)
				side = 2;

			int cx = 18;
			if (direction == 0)
				cx = -18;

			Screen.addTimedBullet((short) 27, 1, state.x + cx, state.y - state.lift - state.height / 2, ((Actor2) target).id, ((Actor2) target).type,
                    (byte) side, layer);
		}

		/* Концовка */
		if (step >= endStep && projectiles.size() == 0) {
			Screen.addShot((short) 1, 0, super.homeX, homeY, direction, layer);
			resolveHits();
		}
	}
	// end updateBarrage2

	private void updateBurst2()
	{
		/* Применение */
		if (step == 5)
		{
			// Each of the three hits at steps 5, 10 and 15 strikes the target once, with a muzzle
			// effect offset toward the side the caster faces.
			int cx = 20;
			if (direction == 0)
				cx = -20;
			
			// Создаем страйк
			strikeTarget(0, target);
			
			if (!checkTargetsInactive(2))
			{
				Screen.addShot((short) 10, 0, target.x, target.y - target.height / 2, direction, layer);
				Screen.addShot((short) 93, 0, target.x, target.y - target.height / 2, direction, layer);
			}
				
			if (!checkTargetsInactive(1))
				Screen.addShot((short) 16, 1, super.posX + cx, state.y - state.height / 2 - 10 + 5, direction, layer);
		}
		
		if (step == 10)
		{
			int cx = 30;
			if (direction == 0)
				cx = -30;
				
			// Создаем страйк
			strikeTarget(0, target);
			if (!checkTargetsInactive(2))
			{
				Screen.addShot((short) 10, 0, target.x, target.y - target.height / 2, direction, layer);
				Screen.addShot((short) 93, 0, target.x, target.y - target.height / 2, direction, layer);
			}
				
			if (!checkTargetsInactive(1))
				Screen.addShot((short) 16, 2, super.posX + cx, state.y - state.height / 2 + 5, direction, layer);
		}
		
		if (step == 15)
		{
			int cx = 20;
			if (direction == 0)
				cx = -20;
			
			// Создаем страйк
			strikeTarget(1, target);
			if (!checkTargetsInactive(2))
			{
				Screen.addShot((short) 19, 0, target.x, target.y - target.height / 2, direction, layer);
				Screen.addShot((short) 93, 0, target.x, target.y - target.height / 2, direction, layer);
			}
					
			if (!checkTargetsInactive(1))				
				Screen.addShot((short) 16, 1, super.posX + cx, state.y - state.height / 2 - 10 + 5, direction, layer);
		}
					
		/* Концовка */
		if (step >= endStep)
			resolveHits();
	}
	// end updateBurst2
	
	private void updateWalk()
	{
		/* Концовка */
		if (step >= endStep || checkTargetsInactive(1))
		{
			resolveHits();
			// Unfreezes the screen when the caster is the player-controlled actor.
			if (state == Screen.controlledActor)
				Screen.setFrozen(false);
		}
		
		/* Передвижение */
		if (step < 7)
		{
			if (direction == 0)
				state.velocityX = -state.speed * 3;
			else
				state.velocityX = state.speed * 3;
		} 
		else state.velocityX = 0;
		
		/* Применение */
		if (step == 7)
		{
			strikeTarget(1, target);
			
			int cx = 20;
			if (direction == 0)
				cx = -20;
							
			// Создаем страйк
			Screen.addShot((short) 1, 0, target.x + GameMath.nextNonZeroRandom(15), target.y - GameMath.nextRandomInRange(0, target.height / 4 * 3), direction,
                    layer);
				
			Screen.addShot((short) 93, 0, target.x + GameMath.nextNonZeroRandom(15), target.y - GameMath.nextRandomInRange(0, target.height / 4 * 3),
                    direction, layer);				
			Screen.addShot((short) 0, 0, state.x + cx, state.y - state.height / 2 + 2, direction, layer);
		}
	}	
	// end updateWalk
	
	private void updateSmoke()
	{
		/* Концовка */
		if (step >= endStep || checkTargetsInactive(1))
		{
			resolveHits();
			if (state == Screen.controlledActor) {
				Screen.setFrozen(false);
			}
			// Returns at once, so no movement or strike follows the end.
			return;
		}

		/* Передвижение */
		if (step < 6) {
			if (direction == 0) {
				state.velocityX = -state.speed * 3;
			} else {
				state.velocityX = state.speed * 3;
			}
			// A smoke puff is left half a step behind the caster on odd steps while it dashes.
			if (step % 2 == 1) {
				Particle particle = new Particle(state.x - state.velocityX / 2, state.y);
				projectiles.add(particle);
			}
		} else state.velocityX = 0;
		
		// Обновление эффектов
		for (int i = 0; i < projectiles.size(); i++)
		{
			Particle particle = (Particle) projectiles.get(i);
			particle.age++;
			// Puffs last 6 ticks, since age/2 reaches 3 at age 6.
			if (particle.age / 2 >= 3) {
				projectiles.remove(particle);
				i--;
			}
		}

		/* Применение */
		if (step == 6)
		{
			strikeTarget(2, target);
			
			int cx = 20;
			if (direction == 0)
				cx = -20;
				
			// Создаем страйк
			Screen.addShot((short) 8, 0, target.x, target.y - state.height / 2, direction, layer);
				
			Screen.addShot((short) 0, 0, state.x + cx, state.y - state.height / 2 + 2, direction, layer);
		}
	}	
	// end updateSmoke
	
	private void updateSpawnShots()
	{		
		// While the caster is active, it stays 20 units from anchorX toward the side it faces.
		if (!checkTargetsInactive(1))
		{
			if (state.facing == 0)
				super.posX = anchorX - 20;
			else super.posX = anchorX + 20;
		}
		
		// Skills 55 and 31 start firing at step 6; others wait until step 10. Shots come every
		// third step.
		if (step > 5 && (super.skillId == 55 || super.skillId == 31 || step >= 10) && step % 3 == 0 && step <= endStep)
		{
			if (spawnIndex < entries.size())
			{
				SkillEntry entry = (SkillEntry) entries.get(spawnIndex++);
				Actor2 target;
				
				if (entry != null && (target = Actor2.find((int) entry.targetId, entry.targetType)) != null)
				{
					int cy = target.height / 2;
					// These skills aim above the target's head rather than at its middle.
					if (super.skillId == 56 || super.skillId == 191 || super.skillId == 223)
						cy = target.height + 20;
						
					Bullet bullet;
					bullet = aimBullet(target.x - super.posX, target.y - cy - super.posY, new Bullet());
					bullet.targetActor = target;
					projectiles.add(bullet);
				}
			}
			else if (super.skillId == 223 && !GameState.suppressExtraShots)
			{
				int cy = 0;
				Bullet bullet;
				
				bullet = aimBullet(GameMath.nextNonZeroRandom(100), -50 + GameMath.nextNonZeroRandom(60), new Bullet());
				projectiles.add(bullet);
			}
		}
			
		for (int i = 0; i < projectiles.size(); i++)
		{
			Bullet bullet = (Bullet) projectiles.get(i);
			int snd = 0;
			
			// оно выпущено?
			bullet.advance();
			// Only bullets that have landed go on; the rest are kept for later steps.
			if (bullet.tick < bullet.duration) continue;
				
			if (super.skillId == 31)
			{
				Screen.addShot((short) 38, 0, bullet.x, bullet.y, direction, layer);
			}
				
			if (super.skillId == 55)
			{
				Screen.addShot((short) 41, 0, bullet.x, bullet.y, direction, layer);
			}
				
			if (super.skillId == 56 || super.skillId == 191 || super.skillId == 191 || super.skillId == 223)
			{
				setRandomOffset(5, 5, 10, true);
				snd = 0;
				if (super.skillId == 191)
					snd = 1; else
				if (super.skillId == 223)
					snd = 2;
					
				// A bullet with no target actor spawns a plain effect; one with a target spawns a
				// timed bullet tied to that actor.
				if (bullet.targetActor == null)
					Screen.addShot((short) 39, snd, bullet.x, bullet.y, direction, layer);
				else  Screen.addTimedBullet((short) 39, snd, bullet.targetActor.x, bullet.targetActor.y - bullet.targetActor.height - 20,
                    ((Actor2)bullet.targetActor).id, ((Actor2)bullet.targetActor).type, (byte) 0, layer);
			}
				
			Screen.addShot((short) 93, 1, bullet.x, bullet.y, direction, layer);
				
			projectiles.remove(bullet);
			i--; // заступ назад
		}
		
		// Uses > endStep, so resolution comes at least one step after the last possible shot.
		if (step > endStep && projectiles.size() == 0)
			resolveHits();
	}
	
	// end updateSpawnShots
		
	private void updateOrbit()
	{
		if (!checkTargetsInactive(1))
		{
			if (state.facing == 0)
				super.posX = anchorX - 20;
			else super.posX = anchorX + 20;
		}
		
		if (step == 10) {
			int cy = state.height + 50;
			int cx = 0;
			Bullet bullet;
			bullet = aimBullet(0, -cy, new Bullet());
			projectiles.add(bullet);
		}
		if (step >= 10 && step <= 19) {
			int cy = state.height + 50;
			Bullet bullet;
			// Orbit points step 36 degrees at a time around a 100 by 30 ellipse above the caster;
			// the 1000 divisor shows sin and cos returning values scaled by 1000.
			int x = 100 * GameMath.cos((step - 10) * 360 / 10) / 1000;
			int h = -cy + 30 * GameMath.sin((step - 10) * 360 / 10) / 1000;
			bullet = aimBulletFrom(x, h, new Bullet(), super.posX, super.posY, x - super.posX, h
                    - super.posY);
			bullet.targetActor = state;
			projectiles.add(bullet);
		}

		for (int i = 0; i < projectiles.size(); i++) {
			Bullet bullet = (Bullet) projectiles.get(i);
			int snd = 0;

			// оно выпущено?
			bullet.advance();
			if (bullet.tick < bullet.duration)
				continue;

			setRandomOffset(5, 5, 10, true);
			snd = 2;
			// snd 2 marks orbit bullets tied to the caster, and 3 marks the untargeted one from
			// step 10.
			if (bullet.targetActor == null)
				snd = 3;
			Screen.addShot((short) 39, snd, bullet.x, bullet.y, direction, layer);

			Screen.addShot((short) 93, 1, bullet.x, bullet.y, direction, layer);

			projectiles.remove(bullet);
			i--; // заступ назад
		}

		// Once all orbit bullets have landed, every listed target still present gets the finishing
		// effects before hits resolve.
		if (step > endStep && projectiles.size() == 0) {
			for (int i = 0; i < entries.size(); i++) {
				SkillEntry entry = (SkillEntry) entries.get(i);
				Actor2 target;

				if (entry != null && (target = Actor2.find((int) entry.targetId, entry.targetType)) != null) {
					Screen.addShot((short) 42, 0, target.x, target.y - target.height / 2, direction, target);
					Screen.addShot((short) 41, 0, target.x, target.y - target.height / 2, direction, target);
					Screen.addShot((short) 8, 0, target.x, target.y - target.height / 2, direction, target);
					Screen.addShot((short) 108, 8, target.x, target.y - target.height / 2, direction, target);
				}
			}
			resolveHits();
		}
	}
	// end updateOrbit
}
