package game10;

public final class BossStage extends Actor3
{
	private int spawnIndex;
	private int savedX;
	private int savedY;
	private int[][] orbitOffsets;
	private SpriteSheet[] sprites;
	private Actor2 target;
	private ObjectList projectiles;
	private ObjectList effects;
	private short[] offsets;
	private int phaseTimer;

	/** Hits the target every fifth tick once the skill has warmed up. */
	private void updateTargetStrike() {
		if (tick >= duration) {
			resolveHits();
			return;
		}
		// The first strike lands on tick 5 and then every fifth tick until the duration ends.
		if (tick > 4 && tick % 5 == 0 && !checkTargetsInactive(2)) {
			if (super.kind == 16) {
				addSprite(0, target);
				// The height is divided by 4 before multiplying by 3, so integer rounding happens
				// first. A height of 10 gives a range of 0 to 6.
				EffectManager.spawn((short) 3, 0, target.x + RandomUtil.spread(15), target.y - RandomUtil.range(0, target.height / 4 * 3), dir, owner);
			} else if (super.kind == 51) {
				addSprite(1, target);
				EffectManager.spawn((short) 1, 0, target.x + RandomUtil.spread(15), target.y - RandomUtil.range(0, target.height / 4 * 3), dir, owner);
			}
			EffectManager.spawn((short) 93, 1, target.x + RandomUtil.spread(15), target.y - RandomUtil.range(0, target.height / 4 * 3), dir, owner);
		}
	}

	/** Moves the caster each tick and strikes once the dash ends. */
	private void updateCasterDash() {
		if (tick < duration && !checkTargetsInactive(1)) {
			caster.velX = stepX;
			caster.velY = stepY;
			// stop in front of blocked tiles
			if (Terrain.isBlocked(World.map.tileAt(caster.x + caster.velX, caster.y + caster.velY))) {
				caster.velX = 0;
				caster.velY = 0;
			}
			// The strike code below runs only after the dash ends or the caster target goes
			// inactive.
			return;
		}
		if (!checkTargetsInactive(1)) {
			caster.velX = 0;
			caster.velY = 0;
			caster.busy = false;
			if (caster.sprite != null) {
				caster.sprite.setAction((byte) 0);
			}
		}
		int offsetX = 30;
		// Dir 0 puts the effect 30 to the left of the caster, and any other dir puts it 30 to the
		// right.
		if (dir == 0) {
			offsetX = -30;
		}
		if (!checkTargetsInactive(1)) {
			if (super.kind == 29) {
				addSprite(2, target);
				EffectManager.spawn((short) 26, 0, caster.x + offsetX, caster.y - 5, dir, owner);
			} else {
				EffectManager.spawn((short) 19, 0, caster.x + offsetX, caster.y - caster.height / 2, dir, owner);
				addSprite(1, target);
			}
			EffectManager.spawn((short) 93, 0, caster.x + offsetX, caster.y - caster.height / 2, dir, owner);
		}
		resolveHits();
	}

	private void updateBulletVolley() {
		if (tick >= duration && projectiles.size() == 0) {
			resolveHits();
		}
		for (int i = 0; i < projectiles.size(); i++) {
			Bullet bullet;
			(bullet = (Bullet) projectiles.get(i)).update();
			if (bullet.step >= bullet.steps) {
				if (bullet.type == 0) {
					EffectManager.spawn((short) 1, 0, super.aimX + RandomUtil.spread(20), aimY + RandomUtil.spread(20), dir, owner);
					EffectManager.spawn((short) 35, 0, super.aimX, aimY, dir, owner);
				} else if (bullet.type == 1) {
					EffectManager.spawn((short) 1, 0, super.aimX + RandomUtil.spread(20), aimY + RandomUtil.spread(20), dir, owner);
					EffectManager.spawn((short) 35, 0, super.aimX, aimY, dir, owner);
				}
				// Removing an item shifts the later ones down by one. Stepping i back makes the
				// next pass read the item that moved into this slot, so none is skipped.
				projectiles.remove(bullet);
				i--;
			}
		}
		// The whole volley is a single bullet fired on tick 3 from the origin toward the aim
		// point.
		if (tick == 3) {
			Bullet bullet;
			(bullet = createBullet(super.aimX - super.originX, aimY - super.originY, new Bullet())).type = 1;
			EffectManager.spawn((short) 1, 0, super.originX, super.originY, dir, owner);
			projectiles.add(bullet);
		}
	}

	/** Caster vanishes, reappears beside the target and returns to its saved spot while firing. */
	private void updateTeleportVolley() {
		if (tick >= duration && projectiles.size() == 0 || checkTargetsInactive(1)) {
			resolveHits();
		}
		for (int i = 0; i < projectiles.size(); i++) {
			Bullet bullet;
			(bullet = (Bullet) projectiles.get(i)).update();
			if (bullet.step >= bullet.steps) {
				setRandomOffset(5, 5, 10, true);
				if (bullet.type == 0) {
					EffectManager.spawn((short) 1, 0, bullet.x + RandomUtil.spread(20), bullet.y + RandomUtil.spread(20), dir, owner);
					EffectManager.spawn((short) 35, 0, bullet.x, bullet.y, dir, owner);
				} else if (bullet.type == 1) {
					EffectManager.spawn((short) 1, 0, bullet.x + RandomUtil.spread(20), bullet.y + RandomUtil.spread(20), dir, owner);
					EffectManager.spawn((short) 35, 0, bullet.x, bullet.y, dir, owner);
				}
				projectiles.remove(bullet);
				i--;
			}
		}
		// The caster is busy from tick 5 to 9 and again from 15 to 19, which covers the
		// vanish-and-reappear and the return.
		if (tick == 5 || tick == 15) {
			caster.busy = true;
		}
		if (tick == 7) {
			// The caster reappears 10 behind its facing and 20 or 40 lower. The origin is
			// recomputed so later shots leave from the new spot: 6 above mid-height and 30 ahead
			// of the facing.
			caster.x -= facingSign * 10;
			caster.y += RandomUtil.pick(1, 2) * 20;
			super.originY = caster.y - caster.height / 2;
			super.originX = caster.x;
			super.originY -= 6;
			if (dir == 0) {
				super.originX -= 30;
			} else {
				super.originX += 30;
			}
		}
		if (tick == 9 || tick == 19) {
			caster.busy = false;
		}
		if (tick == 17) {
			// The caster is put back at the position saved before the skill, and the origin is
			// rebuilt for the shots fired on tick 20.
			caster.x = savedX;
			caster.y = savedY;
			super.originY = caster.y - caster.height / 2;
			super.originX = caster.x;
			super.originY -= 6;
			if (dir == 0) {
				super.originX -= 30;
			} else {
				super.originX += 30;
			}
		}
		if ((tick == 3 || tick == 10 || tick == 13 || tick == 20 || tick == 13) && !checkTargetsInactive(3)) {
			int offsetX = 30;
			if (dir == 0) {
				offsetX = -30;
			}
			Bullet bullet;
			(bullet = createBullet(target.x - (caster.x + offsetX), target.y - target.height / 2 - (caster.y - caster.height / 2), new Bullet(), caster.x + offsetX,
					caster.y - caster.height / 2, target.x, target.y - target.height / 2)).type = 1;
			EffectManager.spawn((short) 1, 0, super.originX, super.originY, dir, owner);
			projectiles.add(bullet);
		}
	}

	private void updateTeleportVolleyAlt() {
		if (tick >= duration && projectiles.size() == 0 || checkTargetsInactive(1)) {
			resolveHits();
		}
		for (int i = 0; i < projectiles.size(); i++) {
			Bullet bullet;
			(bullet = (Bullet) projectiles.get(i)).update();
			if (bullet.step >= bullet.steps) {
				setRandomOffset(5, 5, 10, true);
				if (super.kind == 192) {
					EffectManager.spawn((short) 25, 4, bullet.x + RandomUtil.spread(20), bullet.y + RandomUtil.spread(20), dir, owner);
					EffectManager.spawn((short) 108, 7, bullet.x, bullet.y, dir, owner);
				} else {
					EffectManager.spawn((short) 1, 0, bullet.x + RandomUtil.spread(20), bullet.y + RandomUtil.spread(20), dir, owner);
					if (bullet.type == 2) {
						EffectManager.spawn((short) 108, 5, bullet.x, bullet.y, dir, owner);
					}
				}
				EffectManager.spawn((short) 35, 0, bullet.x, bullet.y, dir, owner);
				projectiles.remove(bullet);
				i--;
			}
		}
		if (tick == 5 || tick == 14) {
			caster.busy = true;
		}
		if (tick == 7) {
			caster.x -= facingSign * 10;
			caster.y += RandomUtil.pick(1, 2) * 20;
			super.originY = caster.y - caster.height / 2;
			super.originX = caster.x;
			super.originY -= 6;
			if (dir == 0) {
				super.originX -= 30;
			} else {
				super.originX += 30;
			}
		}
		// Here the return and the end of busy fall on the same tick, 15, so the caster is never
		// busy at its restored spot.
		if (tick == 15) {
			caster.x = savedX;
			caster.y = savedY;
			super.originY = caster.y - caster.height / 2;
			super.originX = caster.x;
			super.originY -= 6;
			if (dir == 0) {
				super.originX -= 30;
			} else {
				super.originX += 30;
			}
		}
		if (tick == 9 || tick == 15) {
			caster.busy = false;
		}
		if ((tick == 3 || tick == 10 || tick == 13) && !checkTargetsInactive(3)) {
			int offsetX = 30;
			if (dir == 0) {
				offsetX = -30;
			}
			Bullet bullet;
			(bullet = createBullet(target.x - (caster.x + offsetX), target.y - target.height / 2 - (caster.y - caster.height / 2), new Bullet(), caster.x + offsetX,
					caster.y - caster.height / 2, target.x, target.y - target.height / 2)).type = 1;
			// The second shot, on tick 10, is type 2. Its impact adds effect 108 variant 5 unless
			// kind is 192.
			if (tick == 10) {
				bullet.type = 2;
			}
			EffectManager.spawn((short) 1, 0, super.originX, super.originY, dir, owner);
			projectiles.add(bullet);
		}
	}

	/** Fires from the offsets around the caster on every second tick. */
	private void updateOrbitVolley() {
		if (tick >= duration && projectiles.size() == 0 || checkTargetsInactive(1)) {
			if (caster != null) {
				caster.busy = false;
			}
			resolveHits();
		}
		for (int i = 0; i < projectiles.size(); i++) {
			Bullet bullet;
			(bullet = (Bullet) projectiles.get(i)).update();
			if (bullet.step >= bullet.steps) {
				setRandomOffset(5, 5, 10, true);
				int variant = 4;
				if (bullet.type == 2) {
					variant = 3;
				}
				EffectManager.spawn((short) 25, variant, bullet.x + RandomUtil.spread(20), bullet.y + RandomUtil.spread(20), dir, owner);
				EffectManager.spawn((short) 108, 7, bullet.x, bullet.y, dir, owner);
				EffectManager.spawn((short) 35, 0, bullet.x, bullet.y, dir, owner);
				projectiles.remove(bullet);
				i--;
			}
		}
		// The caster stays busy from tick 2 through 14.
		if (tick == 2) {
			caster.busy = true;
		} else if (tick == 15) {
			caster.busy = false;
		}
		if (tick > 3 && tick % 2 == 0 && !checkTargetsInactive(3)) {
			int offsetX = 25;
			int slot;
			// Slot is (tick - 2) / 2, so tick 4 uses slot 1 and tick 6 uses slot 2, and slot 0 is
			// never fired. Once the slots run out the method returns here, so nothing later in
			// this call runs on that tick, including the kind 301 update.
			if ((slot = (tick - 2) / 2) >= orbitOffsets.length) {
				return;
			}
			if (dir == 0) {
				offsetX = -25;
			}
			Bullet bullet;
			(bullet = createBullet(caster.x + orbitOffsets[slot][0] - target.x + offsetX, caster.y - caster.height / 2 + orbitOffsets[slot][0] - (target.y - target.height / 2), new Bullet(),
					caster.x + orbitOffsets[slot][0] + offsetX, caster.y - caster.height / 2 + orbitOffsets[slot][0], target.x, target.y - target.height / 2)).type = 1;
			// The shots on ticks 8 and 14 are type 2, which changes the impact variant of effect
			// 25 from 4 to 3.
			if (tick == 8 || tick == 14) {
				bullet.type = 2;
			}
			EffectManager.spawn((short) 1, 0, caster.x + orbitOffsets[slot][0] + offsetX, caster.y - caster.height / 2 + orbitOffsets[slot][0] - 10, dir, owner);
			projectiles.add(bullet);
		}
		if (super.kind == 301) {
			for (int i = 0; i < effects.size(); i++) {
				// Effect i starts updating only after tick 4 * i, which staggers them. For
				// example, effect 2 first moves on tick 9.
				if (tick > i << 2) {
					Bullet bullet;
					(bullet = (Bullet) effects.get(i)).update();
				}
			}
			return;
		}
	}

	private void updateChannelStrike() {
		if (tick >= duration) {
			resolveHits();
		} else {
			if (tick == 5 && super.kind == 311) {
				EffectManager.spawn((short) 174, 0, target.x, target.y, dir, target);
			}
			if (tick > 4 && tick % 5 == 0 && target != null) {
				setRandomOffset(5, 5, 10, true);
				addSprite(1, target);
				int variant = 1;
				// For kinds 221 and 311, each random 0 from nextInt(2) swaps in the alternate
				// variant, so each choice is roughly even.
				if ((super.kind == 221 || super.kind == 311) && RandomUtil.nextInt(2) == 0) {
					variant = 3;
				}
				EffectManager.spawn((short) 38, variant, target.x + RandomUtil.spread(15), target.y - RandomUtil.range(0, target.height / 4 * 3), dir, owner);
				// Kinds other than 221 and 311 add the hit effect only on tick 10. Those two kinds
				// add it on every strike.
				if (tick == 10 || super.kind == 221 || super.kind == 311) {
					int hitVariant = 3;
					if ((super.kind == 221 || super.kind == 311) && RandomUtil.nextInt(2) == 0) {
						hitVariant = 8;
					}
					EffectManager.spawn((short) 108, hitVariant, target.x + RandomUtil.spread(15), target.y - RandomUtil.range(0, target.height / 4 * 3), dir, owner);
				}
			}
			// Kinds 189, 221 and 311 add a lighter hit every third tick from tick 6 on, on top of
			// the fifth-tick strikes.
			if ((super.kind == 189 || super.kind == 221 || super.kind == 311) && tick > 4 && tick % 3 == 0 && target != null) {
				int effectId = 38;
				if ((super.kind == 221 || super.kind == 311) && RandomUtil.nextInt(2) == 0) {
					effectId = 138;
				}
				EffectManager.spawn((short) effectId, 2, target.x + RandomUtil.spread(15), target.y - RandomUtil.range(0, target.height / 4 * 3), dir, owner);
			}
			if (caster != null && !World.lowEffects) {
				int particleX = super.originX - 20;
				if (dir == 0) {
					particleX = super.originX + 20;
				}
				int spreadY = 25;
				if (caster.height > 1) {
					spreadY = caster.height / 2;
				}
				// The particle appears beside the origin on the side away from the facing. Its
				// vertical spread is half the caster's height, or 25 when the height is 1 or less.
				Particle particle = new Particle(particleX + RandomUtil.spread(20), super.originY + RandomUtil.spread(spreadY));
				if ((super.kind == 221 || super.kind == 311) && RandomUtil.nextInt(2) == 0) {
					particle.variant = 1;
				}
				projectiles.add(particle);
			}
		}
		// particles live for four ticks
		for (int i = 0; i < projectiles.size(); i++) {
			Particle particle = (Particle) projectiles.get(i);
			particle.age++;
			if (particle.age >= 4) {
				projectiles.remove(particle);
				i--;
			}
		}
	}

	/** Shoots at each listed target in turn while shaking the caster. */
	private void updateMultiTargetVolley() {
		// From tick 4, one listed target is taken on each even tick. A target that can no longer
		// be found still uses up its turn.
		if (tick >= 4) {
			if (caster != null && RandomUtil.nextInt(2) == 0) {
				caster.shake = RandomUtil.spread(2);
				shakeOffset = caster.shake;
			}
			if (tick % 2 == 0 && spawnIndex < targetRefs.size()) {
				TargetRef ref = (TargetRef) targetRefs.get(spawnIndex);
				spawnIndex++;
				Actor2 found;
				// The bullet type is a random value from nextInt(6).
				if (ref != null && (found = Actor2.find((int) ref.type, ref.id)) != null) {
					Bullet bullet;
					(bullet = createBullet(found.x - super.originX, found.y - caster.height / 2 - super.originY, new Bullet())).type = RandomUtil.nextInt(6);
					projectiles.add(bullet);
				}
			}
		}
		// Shaking stops and hits resolve only after the last bullet lands, even if the duration
		// has already passed.
		if (tick >= duration && projectiles.size() == 0) {
			if (caster != null) {
				caster.shake = 0;
			}
			resolveHits();
		}
		for (int i = 0; i < projectiles.size(); i++) {
			Bullet bullet;
			(bullet = (Bullet) projectiles.get(i)).update();
			if (bullet.step >= bullet.steps) {
				if (super.kind == 49) {
					EffectManager.spawn((short) 1, 0, bullet.destX, bullet.destY, dir, owner);
				} else if (super.kind == 50) {
					EffectManager.spawn((short) 35, 0, bullet.destX, bullet.destY, dir, owner);
				}
				EffectManager.spawn((short) 93, 2, bullet.destX, bullet.destY, dir, owner);
				projectiles.remove(bullet);
				i--;
			}
		}
	}

	private void updateMeleeCombo() {
		if (target != null && target.height > 0 && tick % 5 == 0) {
			int variant = 0;
			if (super.kind == 33) {
				variant = 2;
				if (!checkTargetsInactive(2)) {
					EffectManager.spawn((short) 8, 0, target.x, target.y - target.height / 2, dir, owner);
				}
			}
			addSprite(variant, target);
			if (!checkTargetsInactive(1)) {
				int offsetX = 28;
				if (caster.facing == 0) {
					offsetX = -28;
				}
				if (super.kind == 176) {
					// The vertical offset is the caster's height divided by 3, then doubled by the
					// shift. A height of 30 gives 20. The facing shift of 3 moves the effect 8
					// units per facing sign.
					EffectManager.spawn((short) 114, 0, caster.x + offsetX - (facingSign << 3), caster.y - caster.z - (caster.height / 3 << 1) + 5,
							(byte) caster.facing, owner);
					EffectManager.spawn((short) 10, 0, target.x, target.y - target.z - target.height / 2, dir, owner);
				} else {
					EffectManager.spawn((short) 25, variant, caster.x + offsetX, caster.y - caster.z - (caster.height / 3 << 1) + 10, dir, owner);
					EffectManager.spawn((short) 93, 0, caster.x + offsetX, caster.y - caster.z - (caster.height / 3 << 1) + 10, dir, owner);
				}
			}
		}
		if (tick >= duration) {
			if (super.kind == 176 && !checkTargetsInactive(1)) {
				EffectManager.spawn((short) 10, 0, target.x, target.y - target.z - target.height / 2, dir, owner);
			}
			resolveHits();
		}
	}

	private void updateLightningCombo() {
		// Strikes land on ticks 0, 5, 10 and 15, then a charge effect starts on tick 20 and the
		// final hit comes on tick 32.
		if (tick < 20 && tick % 5 == 0) {
			int offsetX = 28;
			if (dir == 0) {
				offsetX = -28;
			}
			if (!checkTargetsInactive(2)) {
				Actor3.applyStatus(-6, target);
				// A target in phase 1 is set to status 3 unless its status is already 4.
				if (((Actor2) target).phase == 1 && target.status != 4) {
					target.status = 3;
				}
				EffectManager.spawn((short) 8, 0, target.x, target.y - caster.height / 2, dir, owner);
			}
			if (!checkTargetsInactive(1)) {
				EffectManager.spawn((short) 25, 2, caster.x + offsetX, caster.y - caster.z - (caster.height / 3 << 1) + 10, dir, owner);
			}
		}
		if (tick == 20) {
			int offsetX = -15;
			if (dir == 0) {
				offsetX = 15;
			}
			// The charge effect appears 15 behind the facing. It is passed a length of 450, versus
			// 150 in the charged combo.
			EffectManager.spawn((short) 171, 0, super.originX + offsetX, super.originY, 450, dir, owner);
		}
		if (tick == 32) {
			setRandomOffset(5, 5, 10, true);
			addSprite(2, target);
			int offsetX = 28;
			if (dir == 0) {
				offsetX = -28;
			}
			if (!checkTargetsInactive(2)) {
				EffectManager.spawn((short) 8, 0, target.x, target.y - caster.height / 2, dir, owner);
			}
			if (!checkTargetsInactive(1)) {
				EffectManager.spawn((short) 54, 2, caster.x + offsetX, caster.y - caster.z - (caster.height / 3 << 1) + 10, dir, owner);
			}
		}
		if (tick >= duration) {
			resolveHits();
		}
	}

	private void updateChargedCombo() {
		if (tick == 4) {
			int offsetX = 28;
			if (dir == 0) {
				offsetX = -28;
			}
			if (!checkTargetsInactive(2)) {
				Actor3.applyStatus(-6, target);
				if (((Actor2) target).phase == 1 && target.status != 4) {
					target.status = 3;
				}
				EffectManager.spawn((short) 8, 0, target.x, target.y - caster.height / 2, dir, owner);
			}
			if (!checkTargetsInactive(1)) {
				EffectManager.spawn((short) 25, 2, caster.x + offsetX, caster.y - caster.z - (caster.height / 3 << 1) + 10, dir, owner);
			}
		}
		if (tick == 5) {
			int offsetX = -15;
			if (dir == 0) {
				offsetX = 15;
			}
			EffectManager.spawn((short) 30, 0, super.originX + offsetX, super.originY, 150, dir, owner);
		}
		// Each branch either breaks out, which skips the shared final spawn below, or sets
		// offsetX, effectId and variant for it.
		combo: {
			int offsetX;
			short effectId;
			int variant;
			if (super.kind != 83) {
				if (super.kind == 180) {
					if (tick != 13 && tick != 17) {
						break combo;
					}
					setRandomOffset(5, 5, 10, true);
					addSprite(2, target);
					int sideX = 28;
					if (dir == 0) {
						sideX = -28;
					}
					if (!checkTargetsInactive(2)) {
						EffectManager.spawn((short) 8, 0, target.x, target.y - caster.height / 2, dir, owner);
						EffectManager.spawn((short) 108, 0, target.x, target.y - caster.height / 2, dir, owner);
					}
					if (!checkTargetsInactive(1)) {
						EffectManager.spawn((short) 25, 2, caster.x + sideX, caster.y - caster.z - (caster.height / 3 << 1) + 10, dir, owner);
						// Kind 180 uses variant 7 on its first hit at tick 13 and variant 6 on its
						// second at tick 17.
						EffectManager.spawn((short) 54, tick == 13 ? 7 : 6, caster.x + sideX, caster.y - caster.z - (caster.height / 3 << 1) + 10, dir,
								owner);
					}
					break combo;
				}
				if (super.kind != 212) {
					break combo;
				}
				// Kind 212 keeps rising particles around the origin. Each lives for 10 to 14
				// ticks, and a new one is added every third tick unless low effects are on.
				for (int i = 0; i < effects.size(); i++) {
					Particle particle;
					(particle = (Particle) effects.get(i)).update();
					if (particle.age >= particle.lifetime) {
						effects.remove(particle);
						i--;
					}
				}
				if (tick < duration && tick % 3 == 0 && !World.lowEffects) {
					Particle particle;
					(particle = new Particle()).x = super.originX + RandomUtil.spread(15);
					particle.y = super.originY + 15 + RandomUtil.spread(5);
					particle.vx = RandomUtil.spread(2);
					particle.vy = -RandomUtil.range(1, 4);
					particle.lifetime = RandomUtil.range(10, 14);
					effects.add(particle);
				}
				if (tick != 13 && tick != 17) {
					break combo;
				}
				setRandomOffset(5, 5, 10, true);
				addSprite(2, target);
				offsetX = 28;
				if (dir == 0) {
					offsetX = -28;
				}
				if (!checkTargetsInactive(2)) {
					EffectManager.spawn((short) 8, 0, target.x, target.y - caster.height / 2, dir, owner);
					EffectManager.spawn((short) 108, 0, target.x, target.y - caster.height / 2, dir, owner);
				}
				if (checkTargetsInactive(1)) {
					break combo;
				}
				EffectManager.spawn((short) 25, 2, caster.x + offsetX, caster.y - caster.z - (caster.height / 3 << 1) + 10, dir, owner);
				effectId = 54;
				// The final spawn uses variant 7 on tick 13 and variant 9 on tick 17.
				variant = tick == 13 ? 7 : 9;
			} else {
				// Kind 83 has a single finishing hit on tick 15.
				if (tick != 15) {
					break combo;
				}
				setRandomOffset(5, 5, 10, true);
				addSprite(2, target);
				offsetX = 28;
				if (dir == 0) {
					offsetX = -28;
				}
				if (!checkTargetsInactive(2)) {
					EffectManager.spawn((short) 8, 0, target.x, target.y - caster.height / 2, dir, owner);
					EffectManager.spawn((short) 108, 0, target.x, target.y - caster.height / 2, dir, owner);
				}
				if (checkTargetsInactive(1)) {
					break combo;
				}
				EffectManager.spawn((short) 25, 2, caster.x + offsetX, caster.y - caster.z - (caster.height / 3 << 1) + 10, dir, owner);
				effectId = 54;
				variant = 0;
			}
			EffectManager.spawn(effectId, variant, caster.x + offsetX, caster.y - caster.z - (caster.height / 3 << 1) + 10, dir, owner);
		}
		// Kind 212 waits for its particles to fade before resolving. Other kinds resolve as soon
		// as the duration is reached.
		if (tick >= duration && (super.kind != 212 || effects.size() == 0)) {
			resolveHits();
		}
	}

	private void updateSparkCombo() {
		// Hits resolve only once the duration has passed and every particle has expired.
		if (tick >= duration && effects.size() == 0) {
			resolveHits();
		}
		if (tick == 1) {
			int offsetX = -15;
			if (dir == 0) {
				offsetX = 15;
			}
			EffectManager.spawn((short) 171, 0, super.originX + offsetX, super.originY, 450, dir, owner);
		}
		if (tick == 10) {
			setRandomOffset(5, 5, 10, true);
			addSprite(2, target);
			int offsetX = 28;
			if (dir == 0) {
				offsetX = -28;
			}
			if (!checkTargetsInactive(2)) {
				EffectManager.spawn((short) 8, 0, target.x, target.y - caster.height / 2, dir, owner);
				EffectManager.spawn((short) 108, 5, target.x, target.y - caster.height / 2, dir, owner);
			}
			if (!checkTargetsInactive(1)) {
				EffectManager.spawn((short) 54, 5, caster.x + offsetX, caster.y - caster.z - (caster.height / 3 << 1) + 10, dir, owner);
			}
			// This effect appears 20 ahead of the facing whether or not either target is still
			// active.
			EffectManager.spawn((short) 119, 3, caster.x + facingSign * 20, caster.y - caster.height / 2 + 2, dir, owner);
		}
		if (tick == 14) {
			int offsetX = 28;
			if (dir == 0) {
				offsetX = -28;
			}
			if (!checkTargetsInactive(1)) {
				EffectManager.spawn((short) 54, 6, caster.x + offsetX, caster.y - caster.z - (caster.height / 3 << 1) + 10, dir, owner);
			}
		}
		for (int i = 0; i < effects.size(); i++) {
			Particle particle;
			(particle = (Particle) effects.get(i)).update();
			if (particle.age >= particle.lifetime) {
				effects.remove(particle);
				i--;
			}
		}
		if (tick < duration && tick % 3 == 0 && !World.lowEffects) {
			Particle particle;
			(particle = new Particle()).x = super.originX + RandomUtil.spread(15);
			particle.y = super.originY + 15 + RandomUtil.spread(5);
			particle.vx = RandomUtil.spread(2);
			particle.vy = -RandomUtil.range(1, 4);
			particle.lifetime = RandomUtil.range(10, 14);
			effects.add(particle);
		}
	}
}
