package game8;

/**
 * Per-frame behaviour for many effect kinds; update() advances tick once and then runs the branch
 * selected by kind.
 */
public final class BlockTransition extends Actor 
{

// fields
	private byte mode = 0;					// variant of the effect
	private ObjectList particles = new ObjectList();	// particles and bullets of the effect
	private int delay = 0;
	private int extent;
	private Unit target;					// unit the effect is attached to
	private int[] frames;
	private int[][] grid;
	private long startTime;
	private int duration;
	private int[] frames2;
	private int frameIndex;
	private static int[][] sharedGrid;

//** Modify x/y animation and spawn new objects
	public final void update()
	{		
		// update common properties
		tick++;

		// Branches that call a helper return at once; branches that break fall out of the switch
		// with nothing run after it.
		switch (kind)
		{
		//** default entities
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
			// default animation behaviour
			if (tick >= lifetime)
			{
				// finish() is followed by return so nothing else in the branch runs for an effect
				// that has ended.
				finish();
				return;
			}
			break;

		case 6:
			if (mode == 3)
			{
				// age the trail particles
				for (int i = 0; i < particles.size(); i++)
				{
					Particle part = (Particle)particles.get(i);
					part.age++;

					// removeAt(i) without i-- skips the next particle this frame; that particle is
					// aged on the next frame instead.
					if (part.age >= difficulty.maxAge)
					{
						particles.removeAt(i);
					}
				}

				// generate particles (skip if frozen)
				if (tick < lifetime && tick % 3 == 0 && !GameScreen.frozen)
				{
					Particle part = new Particle(x, y);
					particles.add(part);
				}
			}

			// move projectile
			x += speedX;
			y += speedY;
			speedY += speed;

			// remove from screen
			if (tick >= lifetime  &&  (mode != 3 || particles.size() == 0))
			{
				// Case 6 only ever runs with kind 6, so this test is never true here; the spawn at
				// end of life happens in the 87/128 branch.
				if (kind == 128)
				{
					GameScreen2.spawnEffect((short)92, 0, x / 100, y / 100, dir, owner);
				}

				finish();
				return;
			}
			break;

		case 7:
			// simulate bullets
			for (int i = 0; i < particles.size(); i++)
			{
				// After a removal, i-- brings the loop back to the element that moved into slot i,
				// so no bullet is skipped.
				Bullet shot = (Bullet)particles.get(i);
				shot.update();

				if (shot.age >= shot.life)
				{
					particles.remove(shot);
					Effects.spawnEffect((short)1, 0, shot.spawnX, shot.spawnY, dir, owner);
					i--;
				}
			}

			// spawn new bullet
			if (tick == 10 || tick == 13 || tick == 16 || tick == 19)
			{
				// The anchor sits 140 units in front of the hero: -140 when facing is 0, +140
				// otherwise.
				anchorX = x + (hero.facing == 0 ? -140 : 140);
				anchorY = y;
				resetAnchor();

				// calculate angle towards the anchor
				int dx = anchorX - x;
				int dy = anchorY - y;
				int angle = MathUtil.angleTo(dx, dy);

				// create projectile
				Bullet shot = initShot(dx, dy, new Bullet());
				shot.kind = directionOf(angle);
				particles.add(shot);

				// graphics effect
				Effects.spawnEffect((short)3, 0, x, y, dir, owner);
			}

			// The effect outlives its lifetime until every bullet has reached its life and spawned
			// its impact.
			if (tick >= lifetime  &&  particles.size() == 0)
			{
				finish();
				return;
			}
			break;

		case 11:
			updateBurst();
			return;

		case 13:
			updateAndSpawn();
			return;

		case 14:
		case 18:
			y += speedY;

			// remove animation
			if (tick >= lifetime)
			{
				finish();
				return;
			}
			break;

		case 15:
			if (tick == 5)
			{
				// offset of the icon from the center
				int offsetX = 20;
				if (dir == 0)  {  offsetX = -20;  }

				// Ticks 5, 10 and 15 place icons at offsets 20, 30 and 20 from x, mirrored when
				// dir is 0; the first icon uses owner.y, the other two hero.y.
				Effects.spawnEffect((short)16, 1, x + offsetX, owner.y - hero.yHeight / 2 - 10 + 5, dir, owner);
			}

			if (tick == 10)
			{
				int offsetX = 30;
				if (dir == 0)  {  offsetX = -30;  }

				Effects.spawnEffect((short)16, 2, x + offsetX, hero.y - hero.yHeight / 2 + 5, dir, owner);
			}

			if (tick == 15)
			{
				int offsetX = 20;
				if (dir == 0)  {  offsetX = -20;  }

				Effects.spawnEffect((short)16, 1, x + offsetX, hero.y - hero.yHeight / 2 - 10 + 5, dir, owner);
			}

			// remove animation
			if (tick >= lifetime)
			{
				finish();
				return;
			}
			break;

		case 16:
		case 72:
			x += speedX;

			// remove animation
			if (tick >= lifetime)
			{
				finish();
				return;
			}
			break;

		case 17:
			// remove animation a little later
			if (tick >= lifetime + 6)
			{
				finish();
				return;
			}
			break;

		case 21:
		case 105:
			updateFade();
			return;

		case 22:
			updateEntrance();
			return;

		case 23:
			updateSpinAttack();
			return;

		case 24:
			followTarget();
			return;

		case 25:
			updateEmitter();
			return;

		case 27:
			updateTargetLock();
			return;

		case 28:
			// movement
			y += speedY;

			// remove animation
			if (tick >= lifetime)
			{
				// There is no return after finish(), so on the last tick the spawn and
				// target-follow code still run.
				finish();
			}

			// additional effects
			if (tick % 6 == 3  &&  tick < 16)
			{
				GameScreen2.spawnEffect((short)50, 0, x + MathUtil.randomSigned(20), y, dir, owner);
			}

			// follow the target
			if (target != null  &&  target.state != 4)
			{
				x = target.x;
				y = target.y - target.yHeight / 2;
				return;
			}
			break;

		case 29:
			updateSweepAttack();
			return;

		case 30:
		case 144:
		case 145:
			updateReturnPhase();
			return;

		case 31:
			y += speedY;

			// create the main particle
			if (tick == 6)
			{
				Particle part = new Particle(x, y);
				part.vy = 0;
				part.phase = 1;
				part.kind = 0;
				part.life = 10;
				particles.add(part);
			}

			if (tick == 8)
			{
				// From tick 8 the effect rises at 25 per tick, and the main particle (phase 1)
				// follows because its vy copies speedY every frame.
				speedY = -25;
			}

			// simulate particles
			for (int i = 0; i < particles.size(); i++)
			{
				Particle part = (Particle)particles.get(i);
				part.update();

				// main particle moves with the effect
				if (part.phase == 1)
				{
					part.vy = speedY;
				}

				if (part.age >= part.life)
				{
					particles.remove(part);
					i--;
				}
			}

			// emit particles
			if (tick < 10  &&  tick % 3 == 2)
			{
				for (int i = 0; i < 4; i++)
				{
					Particle part = new Particle(x + MathUtil.randomSigned(20), y - MathUtil.random(30) + 10);
					part.vy = -2 - MathUtil.random(4);
					part.phase = 0;
					part.kind = MathUtil.random(tiles.variants);
					part.life = MathUtil.randomRange(12, 20);
					particles.add(part);
				}
			}

			// remove animation
			if (tick >= lifetime  &&  particles.size() == 0)
			{
				finish();
				return;
			}
			break;

		case 32:
			// move directly to the target
			if (target != null  &&  tick > 5)
			{
				x = target.x;
				y = target.y;
			}

			// emit particles
			if (tick < lifetime  &&  (tick % 3 == 2  ||  tick < 3))
			{
				for (int i = 0; i < 4; i++)
				{
					Particle part = new Particle(x + MathUtil.randomSigned(20), y + MathUtil.random(30) - 72);
					part.vy = 2 + MathUtil.random(4);
					part.phase = 0;
					part.kind = MathUtil.random(tiles.variants);
					part.life = MathUtil.randomRange(12, 20);
					particles.add(part);
				}
			}

			// stop for a moment
			if (tick == 5)
			{
				speedY = 0;
			}

			y += speedY;

			for (int i = 0; i < particles.size(); i++)
			{
				Particle part = (Particle)particles.get(i);
				part.update();

				if (part.phase == 1)
				{
					part.vy = speedY;
				}

				if (part.age >= part.life)
				{
					particles.remove(part);
					i--;
				}
			}

			// remove animation
			if (tick >= lifetime  &&  particles.size() == 0)
			{
				finish();
				return;
			}
			break;

		case 33:
			if (tick % 5 == 0)
			{
				int offsetX = 28;
				if (dir == 0)  {  offsetX = -28;  }
				int offsetY = 0;

				// offsetY is never used; the height is taken from the owner's yOffset and two
				// thirds of its yHeight.
				Effects.spawnEffect((short)25, 2, owner.x + offsetX, owner.y - owner.yOffset - ((owner.yHeight / 3) << 1) + 10, dir, owner);
			}

			// remove animation
			if (tick >= lifetime)
			{
				finish();
				return;
			}
			break;

		case 35:
			// remove animation
			if (tick >= lifetime  &&  particles.size() == 0)
			{
				finish();
				return;
			}
			break;

		case 36:
			// move until the lifetime ends
			if (tick <= lifetime)
			{
				x += speedX;
				y += speedY;
			}

			// remove animation
			if (tick > lifetime)
			{
				finish();
				return;
			}
			break;

		case 37:
			updateChargeAttack();
			return;

		case 38:
		case 138:
			updateWaveAttack();
			return;

		case 39:
			// keep itself above the target
			if (target != null)
			{
				x = target.x;
				y = target.y - target.yHeight - 20;
			}

			// remove animation
			if (tick > lifetime)
			{
				// After finish() the follow-up effect is still spawned: a toned one above the
				// target if there is one, or a plain one at the effect's own position otherwise.
				finish();

				if (target != null)
				{
					if (mode != 3)
					{
						GameScreen2.spawnTonedEffect((short)40, mode, target.x, target.y - target.yHeight - 20, target.dir, target.tone, mode, owner);
					}	
					else
					{
						GameScreen2.spawnTonedEffect((short)175, 0, target.x, target.y - target.yHeight - 20, target.dir, target.tone, mode, owner);
					}

					GameScreen2.spawnEffect((short)108, 8, target.x, target.y - target.yHeight / 2, (byte)0, owner);
					return;
				}

				if (mode != 3)
				{
					GameScreen2.spawnEffect((short)40, mode, x, y, dir, owner);
					return;
				}

				GameScreen2.spawnEffect((short)175, 0, x, y, dir, owner);
				return;
			}
			break;

		case 40:
		{
			// keep itself above the target
			if (target != null)
			{
				x = target.x;
				y = target.y - target.yHeight - 20;

				// initial effect
				if (tick == 4)
				{
					GameScreen2.spawnEffect((short)38, 0, target.x, target.y - target.yHeight / 2, dir, owner);
				}
			}

			// effects on the ground below, if it is free
			int tile;
			// Ground effects appear only when the tile 85 below is 0 or 2 and the game is not
			// frozen, and only on tick 4.
			if (tick == 4  &&  !GameScreen.frozen  &&  ((tile = GameScreen.collisionMap.tileAt(x, y + 85)) == 0 || tile == 2))
			{
				GameScreen2.spawnEffect((short)63, 0, x - 10, y + 75, dir, owner);
				GameScreen2.spawnEffect((short)110, 0, x, y + 75, dir, owner);
				GameScreen2.spawnEffect((short)63, 0, x + 10, y + 75, dir, owner);
			}

			// remove animation
			if (tick > lifetime)
			{
				finish();
				return;
			}
			break;
		}

		case 41:
			if (mode == 1  &&  tick == 1  &&  target != null)
			{
				x = target.x;
				y = target.y - target.yHeight - 20;

				GameScreen2.spawnTonedEffect((short)39, 0, target.x, target.y - target.yHeight - 20, target.dir, target.tone, (byte)0, owner);
			}

			// remove animation
			if (tick > lifetime)
			{
				finish();
				return;
			}
			break;

		case 44:
			if (tick % 4 == 0)
			{
				int offsetX = 25;
				if (dir == 0)  {  offsetX = -25;  }

				Effects.spawnEffect((short)35, 0, hero.x + offsetX, hero.y - hero.yOffset - ((hero.yHeight / 3) << 1) + 10, dir, owner);
			}

			// remove animation
			if (tick >= lifetime)
			{
				finish();
				return;
			}
			break;

		case 47:
			// simulate particles
			for (int i = 0; i < particles.size(); i++)
			{
				Particle part = (Particle)particles.get(i);
				part.update();

				if (part.age >= part.life)
				{
					particles.remove(part);
					i--;
				}
			}

			// remove animation
			if (particles.size() == 0)
			{
				finish();
				return;
			}
			break;

		case 48:
		case 50:
		case 120:
			// simulate particles with gravity
			for (int i = 0; i < particles.size(); i++)
			{
				Particle part = (Particle)particles.get(i);
				part.update();
				part.vy++;
			}

			// remove animation
			if (tick >= lifetime)
			{
				finish();
				return;
			}
			break;

		case 49:
			x += speedX;
			y += speedY;

			// hit the target at the end
			if (tick >= lifetime)
			{
				// target is used without a null test, so this kind needs a target for the whole of
				// its lifetime.
				GameScreen2.spawnEffect((short)50, 0, target.x, target.y - target.yHeight / 2, dir, owner);
				hitTarget(2, target);
				finish();
				return;
			}
			break;

		case 51:
			// remove animation
			if (tick >= lifetime)
			{
				finish();
				return;
			}
			break;

		case 54:
			updateRingAttack();
			return;

		case 55:
			// keep itself in same place as the target
			if (target != null)
			{
				x = target.x;
				y = target.y;
			}

			// remove animation
			if (tick >= lifetime)
			{
				finish();
				return;
			}
			break;

		case 56:
			// put the target into position of the effect
			if (tick == 3  &&  target != null  &&  target.state != 4)
			{
				target.x = x;
				target.y = y;
				target.homeX = x;
				target.homeY = y;
			}

			// remove animation
			if (tick >= lifetime)
			{
				// The target set busy elsewhere is released here; target must not be null by the
				// end.
				target.busy = false;

				finish();
				return;
			}
			break;

		case 59:
			updateAimedShots();
			return;

		case 60:
		case 107:
			// simulate particles
			for (int i = 0; i < particles.size(); i++)
			{
				Particle part = (Particle)particles.get(i);
				part.update();
			}

			// remove animation
			if (tick >= lifetime)
			{
				finish();
				return;
			}
			break;

		case 62:
			// leave a trail
			if (tick <= lifetime - 20  &&  tick % 2 == 1)
			{
				Particle part = new Particle(x, y);	

				if (tick == 1)  {  part.kind = 0;  }
				else if (tick == lifetime - 20)
				{
					part.kind = 2;
				}
				else
				{
					part.kind = 1;
				}

				particles.add(part);
			}

			x += speedX;

			// remove animation
			if (tick >= lifetime)
			{
				finish();
				return;
			}
			break;

		case 69:
		case 83:
			// This kind ends by wall time (waitMs since createdAt), not by tick; the particle bob
			// still runs on the frame finish() is called.
			if (GameScreen.now - createdAt >= waitMs)
			{
				finish();
			}

			for (int i = 0; i < particles.size(); i++)
			{
				Particle part = (Particle)particles.get(i);

				// reverse direction of movement if out of bounds
				if ((part.vy > 0  &&  part.y >= 0)  ||  (part.vy < 0  &&  part.y <= -30))
				{
					part.vy = -part.vy;
				}
				part.y += part.vy;
			}
			return;

		case 70:
			for (int i = 0; i < particles.size(); i++)
			{
				Particle part = (Particle)particles.get(i);

				// reverse direction of movement if out of bounds
				if ((part.vy > 0  &&  part.y >= 0)  ||  (part.vy < 0  &&  part.y <= -30))
				{
					part.vy = -part.vy;
				}
				part.y += part.vy;
			}

			// move the target to the anchor
			if (tick == 30)
			{
				// On tick 30 the target jumps to the anchor; target must not be null at that
				// point.
				target.x = anchorX;
				target.y = anchorY;
			}

			// remove animation
			if (tick >= lifetime)
			{
				finish();
				return;
			}
			break;

		case 73:
		case 74:
			// move the edges depending on mode
			if (mode == 3)
			{
				x += speed;
				anchorY += speed;
			}
			else if (mode == 0)
			{
				anchorX -= speed;
				y += speed;
			}
			else if (mode == 1)
			{
				x -= speed;
				anchorY -= speed;
			}
			else if (mode == 2)
			{
				anchorX += speed;
				y -= speed;
			}
			else if (mode == 4)
			{
				anchorX += speed;
				y += speed;
			}

			// remove animation
			if (tick >= lifetime)
			{
				finish();
				return;
			}
			break;

		case 75:
		case 78:
			// move after a delay
			if (tick > 10)
			{
				x += speedX;
				y += speedY;
			}

			// generate particles
			if (mode != 1  &&  tick < lifetime + 10)
			{
				int number = MathUtil.randomRange(1, 4);
				if (mode == 0)  {  number = 1;  }
				for (int i = 0; i < number; i++)
				{
					Particle part = new Particle(x + MathUtil.randomSigned(4), y + MathUtil.randomSigned(4));
					part.kind = MathUtil.random(3);
					part.vy = -1 + MathUtil.random(3);
					part.vx = MathUtil.randomSigned(2);
					part.life = 8 + MathUtil.random(4);
					particles.add(part);
				}
			}

			// simulate particles
			for (int i = 0; i < particles.size(); i++)
			{
				Particle part = (Particle)particles.get(i);
				part.update();
				part.vy++;

				if (part.age >= part.life)
				{
					particles.remove(part);
					i--;
				}
			}

			// remove animation
			if (tick >= lifetime + 10  &&  particles.size() == 0)
			{
				finish();
				return;
			}
			break;

		case 76:
			// simulate particles
			for (int i = 0; i < particles.size(); i++)
			{
				Particle part = (Particle)particles.get(i);
				part.update();

				if (part.age >= part.life)
				{
					particles.remove(part);
					i--;
				}
			}

			// remove animation
			if (particles.size() == 0)
			{
				finish();
				return;
			}
			break;

		case 79:
			y += speedY;

			// remove animation
			if (tick >= lifetime)
			{
				finish();
				return;
			}
			break;

		case 84:
			for (int i = 0; i < particles.size(); i++)
			{
				Particle part = (Particle)particles.get(i);
				part.update();

				// fading out after the end of life
				if (part.age > part.life)
				{
					// After life runs out a particle shows kind 2 two ticks later, kind 3 four
					// ticks later, and is removed six ticks later.
					if (part.age - part.life == 2)  {  part.kind = 2;  }
					if (part.age - part.life == 4)  {  part.kind = 3;  }

					if (part.age - part.life == 6)
					{
						particles.remove(part);
						i--;
					}
				}
			}

			// remove animation
			if (particles.size() == 0  &&  tick >= lifetime)
			{
				finish();
				return;
			}
			break;

		case 85:
			updateMissileAttack();
			return;

		case 87:
		case 128:
			x += speedX;
			y += speedY;
			speedY += speed;

			// remove animation
			if (tick >= lifetime)
			{
				if (kind == 128)
				{
					GameScreen2.spawnEffect((short)92, 0, x / 100, y / 100, dir, owner);
				}
				finish();
				return;
			}
			break;

		case 88:
			y += speedY;

			// start falling on the marked frame
			if (speedY == 0  &&  frames[tick] == 4)
			{
				speedY = 3;
			}

			// remove animation
			if (tick >= lifetime)
			{
				finish();
				return;
			}
			break;

		case 93:
			// simulate particles
			for (int i = 0; i < particles.size(); i++)
			{
				Particle part = (Particle)particles.get(i);
				part.update();
				part.vy++;

				if (part.age >= part.life)
				{
					particles.remove(part);
					i--;
				}
			}

			// remove animation
			if (tick > 0  &&  particles.size() == 0)
			{
				finish();
				return;
			}
			break;

		case 95:
			// loop particles back to their start
			for (int i = 0; i < particles.size(); i++)
			{
				Particle part = (Particle)particles.get(i);
				part.update();

				if (part.y < part.startY - 60)
				{
					part.y = part.startY;
				}
			}
			return;

		case 96:
			// simulate bullets
			for (int i = 0; i < particles.size(); i++)
			{
				Bullet shot = (Bullet)particles.get(i);
				shot.age++;

				if (shot.age < shot.life)
				{
					shot.x += shot.vx;
					shot.y += shot.vy;
				}
				else
				{
					// keep hovering at the target
					if (target != null)
					{
						shot.vx = 0;
						shot.vy = 0;
						shot.x = target.x;
						shot.y = target.y - target.yHeight / 2;
					}

					// Once its flight is over, a bullet with no target, or whose target is in
					// state 4 or invulnerable, ends the whole effect.
					if (target == null  ||  target.state == 4  ||  target.isInvulnerable())
					{
						particles.clear();
						finish();
					}
				}
			}

			// explode when the time is over
			if (GameScreen.now - startTime >= duration)
			{
				for (int i = 0; i < particles.size(); i++)
				{
					Bullet shot = (Bullet)particles.get(i);

					for (int j = 0; j < 3; j++)
					{
						// Each bullet spawns three blasts at x -20, 0 and +20; the middle one is
						// 20 lower, the others level with the bullet.
						GameScreen2.spawnEffect((short)4, 0, shot.x - 20 + j * 20, shot.y - 20 + (j % 2) * 20, dir, owner);
					}
				}

				particles.clear();
				finish();
				return;
			}
			break;

		case 97:
			x += speedX;
			y += speedY;

			// effect on the target on arrival
			if (tick == lifetime  &&  target != null)
			{
				GameScreen2.spawnEffect((short)35, 0, target.x, target.y - target.yHeight / 2, dir, owner);
			}

			// remove animation
			if (tick >= lifetime + 5)
			{
				finish();
				return;
			}
			break;

		case 98:
		case 99:
			// emit particles
			if (tick % 3 == 0  &&  tick <= lifetime - 5)
			{
				Particle part = new Particle(x + MathUtil.randomSigned(30), y + MathUtil.randomSigned(10));		
				particles.add(part);
			}

			// remove effect
			if (tick >= lifetime  &&  particles.size() == 0)
			{
				finish();
			}

			// age particles and remove them
			for (int i = 0; i < particles.size(); i++)
			{
				Particle part = (Particle)particles.get(i);
				part.age++;

				// Every particle lasts exactly five ticks, whatever its life field says.
				if (part.age >= 5)
				{
					particles.remove(part);
					i--;
				}
			}
			return;

		case 101:
		case 104:
			if (tick == 3  ||  tick == 6)
			{
				int quantity = MathUtil.randomRange(4, 7);
				for (int i = 0; i < quantity; i++)
				{
					Particle part = new Particle(x + MathUtil.randomSigned(20), y + MathUtil.randomSigned(10));
					part.life = MathUtil.randomRange(8, 11);
					part.vy = -MathUtil.randomRange(5, 7);
					particles.add(part);
				}
			}

			// simulate particles
			for (int i = 0; i < particles.size(); i++)
			{
				Particle part = (Particle)particles.get(i);
				part.update();

				// Removal uses > instead of >=, so a particle is simulated for one extra tick past
				// its life.
				if (part.age > part.life)
				{
					particles.remove(part);
					i--;
				}
			}

			// remove effect
			if (particles.size() == 0  &&  tick >= lifetime)
			{
				finish();
				return;
			}
			break;

		case 102:
			if (target != null)
			{
				if (mode == 0)  {  x = target.x + 6;  }
				else {  x = target.x - 6;  }
				y = target.y - target.yHeight / 2 + 14;
			}

			// remove animation
			if (tick >= lifetime)
			{
				finish();
				return;
			}
			break;

		case 103:
			if (tick == 15)
			{
				fx = -1;
			}

			// remove animation
			if (tick >= lifetime)
			{
				finish();
				return;
			}
			break;

		case 106:
			if (target != null  &&  target.state == 4)
			{
				target.state = 2;
				target.timer = 10;
			}

			// remove animation
			if (tick >= lifetime)
			{
				finish();
				return;
			}
			break;

		case 108:
			for (int i = 0; i < particles.size(); i++)
			{
				Particle part = (Particle)particles.get(i);

				// accelerate every second frame
				if (part.age % 2 == 0)
				{
					part.vy++;
				}

				part.update();
			}

			// remove animation
			if (tick >= lifetime)
			{
				finish();
				return;
			}
			break;

		case 110:
		case 115:
			updateHomingShots();
			return;

		case 111:
			// keep following the target
			if (target != null)
			{
				x = target.x;
				y = target.y;
			}
			
			// simulate particles
			for (int i = 0; i < particles.size(); i++)
			{
				Particle part = (Particle)particles.get(i);
				part.update();

				if (part.y < -210)
				{
					particles.removeAt(i);
					i--;
				}
			}

			// create new particles
			if (tick % 2 == 1)
			{
				for (int i = 0; i < 3; i++)
				{
					Particle part = new Particle(MathUtil.randomSigned(20), -5 + MathUtil.random(10));
					part.vy = -MathUtil.randomRange(12, 20);
					part.kind = MathUtil.random(tiles.variants);
					particles.add(part);
				}
			}

			// remove animation
			if (tick >= lifetime)
			{
				finish();
				return;
			}
			break;

		case 112:
			// count up in the last frames
			if (tick >= lifetime - 6)
			{
				// In the last six ticks counter steps 0,0,1,1,2,2,3 (for lifetime 20: tick 14 → 3
				// - 6/2 = 0, tick 20 → 3).
				counter = 3 - (lifetime - tick) / 2;
			}	
			else 
			{
				counter = 0;
			}

			// remove animation
			if (tick >= lifetime)
			{
				finish();
				return;
			}
			break;

		case 113:
			if (tick == 1)
			{
				GameScreen2.spawnEffect((short)63, 3, x, y, dir, owner);
			}

			// spawn beams
			if (tick < 8)
			{
				int offset = 0;
				int quantity = 4;
				int specialIndex = -1;

				if (mode == 1)
				{
					quantity = 5;
					specialIndex = 0;
				}
				else if (mode == 2)
				{
					quantity = 8;
				}

				// spawn beams in star pattern
				int angleStep = 360 / quantity;
				int angle = MathUtil.random(angleStep);
				for (int i = 0; i < quantity; i++)
				{
					Particle part = new Particle();
					// Beam positions are kept scaled by 1000, hence the / 1000 for map lookups and
					// spawns. The y radius uses speed - 4, which makes the star elliptical.
					part.x = (x * 1000) + MathUtil.cos(MathUtil.toAngleIndex(angle + angleStep * i) + tick * 5) * tick * speed;
					part.y = (y * 1000) + MathUtil.sin(MathUtil.toAngleIndex(angle + angleStep * i) + tick * 5) * tick * (speed - 4);
					int elapsed = tick;
					part.phase = 0;
					part.marked = 1;

					if (mode == 2)
					{
						if (i % 2 == 0)  {  part.kind = 1;  }
					}
					else if (specialIndex == i)
					{
						part.kind = 1;
					}

					particles.add(part);
				}
			}

			// simulate particles
			for (int i = 0; i < particles.size(); i++)
			{
				Particle part = (Particle)particles.get(i);
				part.age++;

				// check the map on the first tick of the particle's life
				if (part.age == 1)
				{
					if (part.phase == 0)
					{
						int tile;
						if ((tile = GameScreen.collisionMap.tileAt(part.x / 1000, part.y / 1000)) != 0  &&  tile != 2)
						{
							part.dead = true;
						}
						else
						{
							GameScreen2.spawnEffect((short)66, part.kind == 1 ? 0 : 1, part.x / 1000, part.y / 1000, dir, owner);
						}
					}

					if (MathUtil.random(6) == 0)
					{
						GameScreen2.spawnEffect((short)110, part.kind == 1 ? 0 : 1, part.x / 1000, part.y / 1000, dir, owner);
					}
				}

				// remove if it collided or lived too long
				if (part.age / 3 >= tiles.rows  ||  part.dead)
				{
					particles.remove(part);
					i--;
				}
			}

			// remove animation
			if (tick >= lifetime  &&  particles.size() == 0)
			{
				finish();
				return;
			}
			break;

		case 114:
			x += speedX;

			// remove animation
			if (tick >= lifetime)
			{
				finish();
				return;
			}
			break;

		case 116:
			// simulate particles
			for (int i = 0; i < particles.size(); i++)
			{
				Particle part = (Particle)particles.get(i);
				part.update();

				if (part.age >= part.life)
				{
					particles.remove(part);
					i--;
				}
			}

			// create long-living particles now and then
			if (tick % 5 == 1  &&  tick < lifetime  &&  MathUtil.random(2) == 0)
			{
				Particle part = new Particle();
				part.x = x + MathUtil.randomSigned(10);
				part.y = y + MathUtil.random(20);
				part.vx = MathUtil.randomSigned(3);
				part.vy = -MathUtil.randomRange(3, 7);
				part.life = MathUtil.randomRange(12, 18);
				particles.add(part);
			}

			// create short-living particles
			if (tick % 4 == 1  &&  tick < lifetime)
			{
				Particle part = new Particle();
				part.x = x + MathUtil.randomSigned(15);
				part.y = y + MathUtil.random(20);
				part.vx = MathUtil.randomSigned(3);
				part.vy = -MathUtil.randomRange(3, 7);
				part.life = MathUtil.randomRange(4, 7);
				particles.add(part);
			}

			// remove animation
			if (tick >= lifetime  &&  particles.size() == 0)
			{
				finish();
				return;
			}
			break;

		case 117:
			// remove animation
			if (tick >= lifetime)
			{
				finish();
				return;
			}
			break;

		case 119:
			// simulate particles
			for (int i = 0; i < particles.size(); i++)
			{
				Particle part = (Particle)particles.get(i);
				part.update();

				if (part.age >= part.life)
				{
					particles.removeAt(i);
					i--;
				}
			}

			// emit particles in the facing direction
			if (tick % 3 == 0  &&  tick < lifetime)
			{
				Particle part = new Particle();
				part.x = x;
				part.y = y;
				if (dir == 0)
				{
					part.vx = -6;
				}
				else
				{
					part.vx = 6;
				}
				// A particle lives as many ticks as the effect has frames.
				part.life = frames.length;
				particles.add(part);
			}

			// remove animation
			if (tick >= lifetime  &&  particles.size() == 0)
			{
				finish();
				return;
			}
			break;

		case 126:
			// simulate bullets
			for (int i = 0; i < particles.size(); i++)
			{
				Bullet shot = (Bullet)particles.get(i);
				shot.update();

				if (shot.age >= shot.life)
				{
					particles.removeAt(i);
					i--;
				}
			}

			// second shot after the first one is gone
			if (stage == 2  &&  particles.size() == 0)
			{
				stage = 3;
				Bullet shot = new Bullet();
				shot.kind = 1;
				shot.life = 8;
				// Position is kept scaled by 100 in this kind; bullets and spawns work in unscaled
				// units.
				shot.x = x / 100;
				shot.y = y / 100;
				shot.vy = -4;
				particles.add(shot);
				GameScreen2.spawnEffect((short)108, 7, x / 100 - 4, y / 100, dir, owner);
				GameScreen2.spawnEffect((short)108, 7, x / 100 + 4, y / 100, dir, owner);
			}

			// aim a shot at the owner after a short wait
			if (stage == 1)
			{
				counter++;
				if (counter == 8)
				{
					stage = 2;
					targetX = owner.x;
					targetY = owner.y - 15;
					Bullet shot = new Bullet();
					int dx = x / 100 - targetX;
					int dy = y / 100 - targetY;
					shot.kind = 0;
					aimShot(dx, dy, shot, targetX, targetY, x / 100, y / 100);
					particles.add(shot);
					owner.hasShot = true;
				}
			}

			// rise until the speed runs out
			if (stage == 0)
			{
				x += speedX;
				y += speedY;
				speedY += speed;
				// Once gravity cancels the upward speed the effect stops, and the wait stage
				// begins with a 500-unit timed effect.
				if (speedY >= 0)
				{
					speedX = 0;
					speedY = 0;
					speed = 6;
					stage = 1;
					GameScreen2.spawnTimedEffect((short)85, 0, x / 100, y / 100, 500, dir, owner);
					counter = 0;
				}
			}

			// remove animation
			if (tick >= lifetime)
			{
				finish();
				return;
			}
			break;

		case 127:
			if (tick < 4)
			{
				owner.timer = 33;
				int unitX = target.x;
				int ownerX = owner.x;
				owner.heading = dir;
			}

			x += speedX;
			y += speedY;

			// remove animation
			if (tick >= lifetime)
			{
				// mode % 10 picks the outcome: above 3 it labels the target; otherwise it spawns a
				// follow-up, kind 128 when mode >= 10 and 126 below.
				if (mode % 10 > 3)
				{
					if (target != null)
					{
						if (mode >= 10)
						{
							target.text = Strings.RACCOON_LABEL_A;
						}
						else
						{
							target.text = Strings.RACCOON_LABEL_B;
						}
					}	
				}
				else if (mode >= 10)
				{
					GameScreen2.spawnEffect((short)128, counter, x, y, (byte)0, target);
				}
				else
				{
					GameScreen2.spawnEffect((short)126, counter, x, y, (byte)0, target);
				}	

				finish();
				return;
			}
			break;

		case 130:
			// move particles up
			for (int i = 0; i < particles.size(); i++)
			{
				Particle part = (Particle)particles.get(i);
				part.x += part.vx;
				part.y += part.vy;

				if (part.y <= -60)
				{
					particles.removeAt(i);
					i--;
				}
			}

			// spawn wave of particles
			if (tick % 10 == 0)
			{
				for (int i = 0; i < 5; i++)
				{
					Particle part = new Particle();
					part.x = MathUtil.randomSigned(15);
					part.y = 10 - MathUtil.random(40);
					part.phase = 1 + MathUtil.random(3);
					part.vy = -4;
					part.kind = MathUtil.random(12);
					particles.add(part);
				}
			}

			// remove animation when the time is over
			if ((GameScreen.now - startTime) / 1000L < duration  &&  target != null)
			{
				break;
			}
			finish();
			return;

		case 131:
		case 152:
			// remove animation when the time is over
			if ((GameScreen.now - startTime) / 1000L < duration  &&  target != null)
			{
				break;
			}
			finish();
			return;

		case 132:
			x += speedX;

			// slow down
			if (mode == 1  &&  speedX <= 20)
			{
				speedX -= 2;
				if (dir == 2)  
				{
					speedX += 2;
				}
			}

			// remove animation
			if (tick >= lifetime)
			{
				finish();
				return;
			}
			break;

		case 135:
			x += speedX;
			speedX /= 2;

			// remove animation
			if (tick >= lifetime)
			{
				finish();
				return;
			}
			break;

		case 137:
			for (int i = 0; i < particles.size(); i++)
			{
				Particle part = (Particle)particles.get(i);
				part.x += speedX;
				part.age++;

				if (part.age >= part.life)
				{
					particles.removeAt(i);
					i--;
				}
			}

			// remove animation
			if (tick >= lifetime)
			{
				finish();
				return;
			}
			break;

		case 140:
		case 167:
			// slightly vibrate the particles
			for (int i = 0; i < particles.size(); i++)
			{
				Particle part = (Particle)particles.get(i);
				if (MathUtil.random(3) == 0)
				{
					part.x = x + MathUtil.randomSigned(3);
					part.y = y + MathUtil.randomSigned(3);
				}
			}

			// remove animation
			if (tick >= lifetime)
			{
				finish();
				return;
			}
			break;

		case 143:
			y += speedY;

			// slow down
			if (speedY < 0)
			{
				speedY++;
			}

			// remove animation
			if (tick >= lifetime)
			{
				finish();
				return;
			}
			break;

		case 146:
			// simulate particles
			for (int i = 0; i < particles.size(); i++)
			{
				Particle part = (Particle)particles.get(i);
				part.update();
			}

			// remove animation
			if (tick >= lifetime)
			{
				finish();
				return;
			}
			break;

		case 147:
			updateReturnPhaseAlt();
			return;

		case 150:
			// keep itself above the target
			if (target != null)
			{
				x = target.x;
				y = target.y - target.yHeight;
			}

			// remove animation when the time is over
			if ((GameScreen.now - startTime) / 1000L < duration  &&  target != null)
			{
				break;
			}
			finish();
			return;

		case 153:
			if (tick == 20)
			{
				counter = 1;
			}
			else if (tick == 40)
			{
				counter = 2;
			}
			else if (tick == 50)
			{
				speedY = -1;
			}
			else if (tick == 60)
			{
				speedY = -2;
			}

			// random shaking, stronger later
			if (tick >= 50)
			{
				if (MathUtil.random(6) == 0)
				{
					speedX = MathUtil.randomBetween(1, 2);
				}
				else
				{
					speedX = 0;
				}
			}
			else if (MathUtil.random(10) == 0)
			{
				speedX = MathUtil.randomBetween(1, 2);
			}
			else
			{
				speedX = 0;
			}

			// simulate particles
			for (int i = 0; i < particles.size(); i++)
			{
				Particle part = (Particle)particles.get(i);
				part.update();

				// wrap particles around the screen
				if (part.x < Camera.current.viewX)
				{	
					part.x += GameCanvas.canvasWidth;
				}
				else if (part.x > Camera.current.viewX + GameCanvas.canvasWidth)
				{
					part.x -= GameCanvas.canvasWidth;
				}

				if (part.age >= part.life)
				{
					particles.removeAt(i);
					i--;
				}
			}

			// generate particles along the screen width
			if (tick >= 140  &&  tick <= 180)
			{
				// Drop slots are 10 apart across the screen; each one gets a particle with a
				// 1-in-4 chance each tick.
				for (int i = 0; i < GameCanvas.canvasWidth / 10 - 1; i++)
				{
					if (MathUtil.random(4) == 0)
					{
						Particle part = new Particle(Camera.current.viewX + 5 + i * 10 + MathUtil.random(3), y);
						part.vy = 5;
						part.vx = MathUtil.randomSigned(2);
						part.life = GameCanvas.canvasHeight / 5 + MathUtil.randomSigned(10);
						part.kind = MathUtil.random(9);
						particles.add(part);
					}
				}
			}

			x += speedX;
			y += speedY;

			// remove animation
			if (tick >= lifetime  &&  particles.size() == 0)
			{
				finish();
				return;
			}
			break;

		case 154:
		case 155:
			// rotate the particles around the center
			for (int i = 0; i < particles.size(); i++)
			{
				Particle part = (Particle)particles.get(i);
				// Particles circle at radius speed / 1000 and turn 30 per tick; speed shrinks by 2
				// each tick, so the circle tightens.
				part.x = MathUtil.cos(MathUtil.toAngleIndex(part.phase)) * speed / 1000 + x;
				part.y = MathUtil.sin(MathUtil.toAngleIndex(part.phase)) * speed / 1000 + y;
				part.phase += 30;
			}

			// reduce radius of the vortex
			speed -= 2;

			// remove animation
			if (tick >= lifetime)
			{
				finish();
				return;
			}
			break;

		case 156:
			// Here duration is measured in tenths of a second (elapsed / 100).
			if ((GameScreen.now - startTime) / 100L >= duration  ||  target == null)
			{
				finish();
			}

			// keep itself above the target
			if (target != null)
			{
				x = target.x;
				y = target.y - target.yHeight;
			}

			targetY += speedY;

			// slow down
			if (speedY < 0)
			{
				speedY++;
				return;
			}
			break;

		case 157:
			x += speedX;

			// remove animation
			if (tick >= lifetime)
			{
				finish();
				return;
			}
			break;

		case 158:
			if (tick % 3 == 0  ||  tick >= 30)
			{
				GameScreen2.spawnEffect((short)108, (byte)MathUtil.randomRange(7, 9), x - spread * 5, y + 5, (byte)0, owner);
			}		

			if (tick >= 30)
			{
				GameScreen2.spawnEffect((short)108, (byte)MathUtil.randomRange(7, 9), x + spread * 5, y - 5, (byte)0, owner);
			}

			if (tick >= 30  &&  tick <= 36)
			{
				speedY -= 3;
				speedX -= spread;
			}

			// simulate particles
			for (int i = 0; i < particles.size(); i++)
			{
				Particle part = (Particle)particles.get(i);
				part.update();

				// wrap particles around the screen
				if (part.x < Camera.current.viewX)
				{	
					part.x += GameCanvas.canvasWidth;
				}
				else if (part.x > Camera.current.viewX + GameCanvas.canvasWidth)
				{
					part.x -= GameCanvas.canvasWidth;
				}

				if (part.age >= part.life)
				{
					particles.removeAt(i);
					i--;
				}
			}

			if (tick == 50)
			{
				fx = 0;
			}

			// first wave of beams
			if (tick >= 40  &&  tick <= 48  &&  tick % 2 == 0  &&  !GameScreen.frozen)
			{
				// Five beams 40–48 ticks go every second tick in fifths of the screen width, from
				// left, or mirrored from the right when dir is 2.
				int beamX = Camera.current.viewX + 20 + ((tick - 40) / 2) * (GameCanvas.canvasWidth / 5);
				if (dir == 2)  {  beamX = Camera.current.viewX + GameCanvas.canvasWidth - 20 - ((tick - 40) / 2) * (GameCanvas.canvasWidth / 5);  }
				GameScreen2.spawnEffect((short)120, 0, beamX, Camera.current.viewY + 50, dir, owner);
			}

			// second wave of beams
			if (tick >= 50  &&  tick <= 54  &&  tick % 2 == 0)
			{
				int beamX = Camera.current.viewX + 40 + ((tick - 50) / 2) * (GameCanvas.canvasWidth / 3);
				if (dir == 2)  {  beamX = Camera.current.viewX + GameCanvas.canvasWidth - 20 - ((tick - 50) / 2) * (GameCanvas.canvasWidth / 3);  }
				GameScreen2.spawnEffect((short)120, 0, beamX, Camera.current.viewY + 30, dir, owner);
			}
			
			// particles raining down from the top of the screen
			if (tick >= 40  &&  tick <= 90)
			{
				for (int i = 0; i < GameCanvas.canvasWidth / 10 - 1; i++)
				{
					if (MathUtil.random(4) == 0)
					{
						Particle part = new Particle(Camera.current.viewX + 5 + i * 10 + MathUtil.random(3), Camera.current.viewY - 10);
						part.vy = 5;
						part.vx = MathUtil.randomSigned(2);
						part.life = GameCanvas.canvasHeight / 5 + MathUtil.randomSigned(10);
						part.kind = MathUtil.random(9);
						particles.add(part);
					}
				}
			}

			x += speedX;
			y += speedY;

			// remove animation
			if (tick >= lifetime  &&  particles.size() == 0)
			{
				finish();
				return;
			}
			break;

		case 160:
			for (int i = 0; i < particles.size(); i++)
			{
				Particle part = (Particle)particles.get(i);
				part.x += part.vx;
				part.y += part.vy;

				// move down for a while, else up
				if (tick >= 6  &&  tick <= 12)
				{
					part.vy = 1;
				}
				else
				{
					part.vy = -1;
				}

				// After tick 10 the first and last particles are marked dead and the rest get kind
				// 2 or 3. The tick > 14 branch can never run, because any tick above 14 already
				// matched tick > 10.
				if (tick > 10)
				{
					if (i != 0  &&  i != particles.size() - 1)
					{
						part.kind = 2 + MathUtil.random(2);
					}	
					else
					{
						part.dead = true;
					}
				}
				else if (tick > 14  &&  i == 1)
				{
					part.dead = true;
				}
			}

			// remove animation
			if (tick >= lifetime)
			{
				finish();
				return;
			}
			break;

		case 161:
			// simulate particles
			for (int i = 0; i < particles.size(); i++)
			{
				Particle part = (Particle)particles.get(i);
				part.update();

				if (part.age >= part.life)
				{
					particles.removeAt(i);
					i--;
				}
			}

			// shake, then come to rest
			if (tick < 20 - delay)
			{
				if (MathUtil.random(4) == 0)
				{
					speedX = -speedX;
				}
			}
			else
			{
				if (speedX > 0)  {  speedX--;  }
				if (speedX < 0)  {  speedX++;  }
				if (speedY < 0)  {  speedY++;  }
			}

			// spawn particle burst
			if (tick == 20 + extent - delay)
			{
				int quantity = 7 + MathUtil.random(3);
				for (int i = 0; i < quantity; i++)
				{
					Particle part = new Particle();
					// Burst particles are placed in coordinates scaled by 100, unlike the effect's
					// own x/y.
					part.x = x * 100 + MathUtil.randomSigned(200);
					part.y = y * 100 + MathUtil.randomSigned(200);
					part.vx = MathUtil.randomSigned(200);
					part.vy = MathUtil.randomSigned(200);
					part.kind = 2 + MathUtil.random(2);
					part.life = 6 + MathUtil.random(3);
					particles.add(part);
				}
			}

			x += speedX;
			y += speedY;
			
			// remove animation
			if (tick >= lifetime  &&  particles.size() == 0)
			{
				finish();
				return;
			}
			break;

		case 162:
			if (tick == 20)
			{
				speedY = 0;
			}

			if (tick == 100  ||  tick == 105  ||  tick == 110)
			{
				GameScreen2.spawnEffect((short)10, 0, target.x, target.y - target.yOffset - target.yHeight / 2, dir, target);
			}

			if (tick > 30  &&  tick < 120)
			{
				// From tick 31 to 119 the target is lifted by (tick - 20) / 10: 1 at tick 31, 9 at
				// tick 119.
				target.yOffset = (tick - 20) / 10;
			}

			y += speedY;
			x += speedX;

			// bounce off the target
			if (tick == 114)
			{
				// Position switches to 100× scale here, when the effect bounces off the target.
				x = target.x * 100;
				y = (target.y - target.yOffset - target.yHeight / 2) * 100;

				speedX = 50;
				if (target.heading == 0)
				{
					speedX = -50;
				}
				speedY = -15;
			}

			// remove animation
			if (tick >= lifetime)
			{
				// the player's unit starts the game
				if (target == GameScreen2.ackInput)
				{
					GameFlow.started = true;
					GameScreen.session.stage = 1;
					GameScreen.session.load(GameScreen.viewState);
					GameScreen.session.count = 0;
					GameScreen2.ackInput.resetMotion();
					GameScreen.refresh();
				}

				GameScreen2.resetEffects();
				finish();
				return;
			}
			break;

		case 163:
			// remove animation
			if (tick >= lifetime)
			{
				finish();
				return;
			}
			break;

		case 164:
		{
			// next animation frame
			frame++;
			if (frame > 2)  {  frame = 0;  }

			int done = 1;
			for (int i = 0; i < particles.size(); i++)
			{
				Particle part = (Particle)particles.get(i);
				// age 0 marks a moving particle; once lifetime is reached it switches to a fading
				// phase that lasts about 10 ticks and then removes it. The effect ends when no
				// particle is left in either phase.
				if (part.age == 0)
				{
					done = 0;

					if (tick >= lifetime)  {  part.age = 1;  }
					else {  part.x += part.vx;  part.y += part.vy;  }
				}
				else if (part.age > 0)
				{
					part.age++;
					if ((part.age - 1) / 2 >= 5)
					{
						part.age = -1;
						particles.remove(part);
					}
					done = 0;
				}
			}

			// remove animation
			if (done != 0)
			{
				finish();
				return;
			}
			break;
		}

		case 165:
			// next animation frame
			if (GameScreen.frameCounter % 2 == 0)  {  frame++;  }
			if (frame > 3)
			{
				frame = 0;
			}

			// remove when the owner leaves the mode
			if (owner.mode != 5)
			{
				finish();
				return;
			}
			break;

		case 166:
			frameIndex++;
			// When frameIndex passes the length it resets to 0 and finish() is called, but the
			// frame-copy test right after still runs in that same frame.
			if (frameIndex > frames2.length)
			{
				frameIndex = 0;
				finish();
			}
			// The last entry of frames2 is never copied to frame.
			if (frameIndex < frames2.length - 1)
			{
				frame = frames2[frameIndex];
				return;
			}
			break;

		case 168:
			// simulate particles with gravity
			for (int i = 0; i < particles.size(); i++)
			{
				Particle part = (Particle)particles.get(i);
				part.update();
				part.vy++;
			}

			// remove animation
			if (tick >= lifetime)
			{
				finish();
				return;
			}
			break;

		case 175:
		{
			// keep itself above the target
			if (target != null)
			{
				x = target.x;
				y = target.y - target.yHeight - 20;

				// initial effect
				if (tick == 4)
				{
					GameScreen2.spawnEffect((short)38, 0, target.x, target.y - target.yHeight / 2, dir, owner);
				}
			}

			// effects on the ground below, if it is free
			int tile;
			if (tick == 4  &&  !GameScreen.frozen  &&  ((tile = GameScreen.collisionMap.tileAt(x, y + 85)) == 0 || tile == 2))
			{
				GameScreen2.spawnEffect((short)63, 0, x, y + 75, dir, owner);
				GameScreen2.spawnEffect((short)110, 0, x, y + 75, dir, owner);
			}

			// remove animation
			if (tick > lifetime)
			{
				finish();
				return;
			}
			break;
		}

		default:
			// default animation behaviour
			if (tick >= lifetime)
			{
				// There is no return after finish(); nothing follows in this branch anyway.
				finish();
			}
			break;
		}
	}
}
