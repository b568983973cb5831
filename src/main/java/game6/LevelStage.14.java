/*
 * Per-frame update routines for one running skill, each driven by the inherited frame counter and
 * duration and ending by calling finish(). They move bullets or particles held in effects and
 * sideEffects, spawn visuals through GameScreen.spawnEffect, and call hitTarget or applyModifier
 * on target. Several routines also change the caster directly: velocity, position, attackPose or
 * shakeOffset. The bullet routines finish only when frame has reached duration and their list is
 * empty, so shots still in flight land after the nominal end. Lists are walked by index, with k--
 * after a remove so the element that shifts into slot k is not skipped.
 */
package game6;

/**
 * Holds the state shared by the update routines: the target, the shot origin posX/posY, the bullet
 * and particle lists, and the caster's home position that the dodging routines return to.
 */
public final class LevelStage extends Actor4
{
	// Posición actual dentro de la lista de objetivos
	private int targetIndex;

	// Posición a la que vuelve el lanzador
	private int homeX;
	/**
	 * homeX/homeY are only read here, at frame 17 or 15 of the dodging routines, to undo the
	 * sideways jump made at frame 7.
	 */
	private int homeY;

	// Desplazamientos de los disparos en ráfaga
	private int[][] shotOffsets;

	private SpriteFrames[] spriteFrames;

	// Objetivo del ataque
	private Actor target;

	/**
	 * Holds Bullet objects in the shot routines and Particle objects in updateFlameAttack; each
	 * routine casts its entries to the type it creates, so the list must not mix the two.
	 */
	private ObjectList effects;
	/**
	 * Particles for updateLightBurst and for skill 212 in updateChargedBurst, whose finish waits
	 * for this list to empty; updateLaserVolley advances bullets from it for skill 301.
	 */
	private ObjectList sideEffects;

	private short[] shortTable;

	private int extraState;

	/**
	 * Ends the skill once frame reaches duration; before that, on frames 5, 10, 15 and so on while
	 * isUnavailable(2) is false, strikes the target and scatters effects around it.
	 */
	private void updateRepeatedHits()
	{
		if(this.frame >= this.duration)
		{
			finish();
			
			return;
		}
		
		// Un golpe cada cinco frames
		if(this.frame > 4 
			&& (this.frame % 5 == 0) 
			&& !isUnavailable(2))
		{
			// Skill 16 passes 0 to hitTarget and skill 51 passes 1; any other skill gets only the
			// effect-93 spawn below, with no hit.
			if(this.skillId == 16)
			{
				hitTarget(0,this.target);
				// x is jittered by nextNonZero(15) and y is raised by nextInRange(0, height/4*3);
				// dividing first means a height of 40 gives a bound of 30, and a height of 42 also
				// gives 30.
				GameScreen.spawnEffect((short)3,0,this.target.x+MathUtil.nextNonZero(15),this.target.y-MathUtil.nextInRange(0,this.target.height/4*3),this.facing,this.effectOwner);
			}
				
			else if(this.skillId == 51)
			{
				hitTarget(1,this.target);
				GameScreen.spawnEffect((short)1,0,this.target.x+MathUtil.nextNonZero(15),this.target.y-MathUtil.nextInRange(0,this.target.height/4*3),this.facing,this.effectOwner);
			}

			GameScreen.spawnEffect((short)93,1,this.target.x+MathUtil.nextNonZero(15),this.target.y-MathUtil.nextInRange(0,this.target.height/4*3),this.facing,this.effectOwner);
		}
	}
	
	/**
	 * While frame < duration, pushes the caster by stepX/stepY on each frame; on the first frame
	 * after that, it stops the caster, lands one hit ahead of it and finishes. If isUnavailable(1)
	 * is true, both guarded blocks are skipped and the method finishes on that frame without a
	 * hit.
	 */
	private void updateDashAttack()
	{
		// Avance del lanzador mientras dura el ataque
		if(this.frame < this.duration && !isUnavailable(1))
		{
			this.caster.velocityX = this.stepX;
			this.caster.velocityY = this.stepY;
			
			// Se detiene ante un obstáculo
			if(Config.isBlocked(Game.tileMap.tileAt(this.caster.x+this.caster.velocityX,this.caster.y+this.caster.velocityY)))
			{
				this.caster.velocityX = 0;
				this.caster.velocityY = 0;
			}
			
			return;
		}
		
		if(!isUnavailable(1))
		{
			//Detener el movimiento lateral
			this.caster.velocityX = 0;
			this.caster.velocityY = 0;
			this.caster.attackPose = false;
			
			// The animation is reset only when one exists.
			if(this.caster.animation != null)
				this.caster.animation.setState((byte)0);
		}
		
		// Hit effects sit 30 px ahead of the caster: -30 when facing is 0, +30 otherwise.
		int xDisplacement = 30;
		
		if(this.facing == 0)
			xDisplacement = -30;
		
		if(!isUnavailable(1))
		{
			// Skill 29 uses hitTarget argument 2 and effect 26 near the feet (y-5); any other
			// skill uses argument 1 and effect 19 at mid height.
			if(this.skillId == 29)
			{
				hitTarget(2, this.target);
				GameScreen.spawnEffect((short)26,0,this.caster.x+xDisplacement,this.caster.y-5,this.facing,this.effectOwner);
			}
			
			else
			{
				GameScreen.spawnEffect((short)19,0,this.caster.x+xDisplacement,this.caster.y-this.caster.height/2,this.facing,this.effectOwner);
				hitTarget(1, this.target);
			}
				
			GameScreen.spawnEffect((short)93,0,this.caster.x+xDisplacement,this.caster.y-this.caster.height/2,this.facing,this.effectOwner);
		}
		
		finish();
	}
	
	/**
	 * Fires one bullet at frame 3 from posX/posY towards destX/destY, advances it each frame and
	 * spawns the impact at destX/destY when it arrives.
	 */
	private void updateSingleShot()
	{
		// The test runs before the bullets advance, so the skill ends on the frame after the last
		// bullet is removed.
		if(this.frame >= this.duration && this.effects.size() == 0)
			finish();
	
		for (int k=0;k<this.effects.size();k++)
		{
			Bullet bullet = (Bullet)this.effects.get(k);
			bullet.update();
		
			// A bullet has arrived when step reaches totalSteps; the impact is drawn at
			// destX/destY, not at the bullet's own position.
			if(bullet.step >= bullet.totalSteps) {
				if(bullet.kind == 0)
				{
					GameScreen.spawnEffect((short)1,0,this.destX+MathUtil.nextNonZero(20),this.destY+MathUtil.nextNonZero(20),this.facing,this.effectOwner);
					GameScreen.spawnEffect((short)35,0,this.destX,this.destY,this.facing,this.effectOwner);
				}
					
				else if(bullet.kind == 1)
				{
					GameScreen.spawnEffect((short)1,0,this.destX+MathUtil.nextNonZero(20),this.destY+MathUtil.nextNonZero(20),this.facing,this.effectOwner);
					GameScreen.spawnEffect((short)35,0,this.destX,this.destY,this.facing,this.effectOwner);
				}
				
				this.effects.remove(bullet);
				k--;
			}
		}
		
		if(this.frame == 3)
		{
			// aimBullet takes the vector from the origin to the destination; kind is then set to
			// 1, so bullets made here take the kind-1 branch above.
			Bullet bullet = aimBullet(this.destX- this.posX,this.destY- this.posY,new Bullet());
			bullet.kind = 1;
	
			GameScreen.spawnEffect((short)1,0,this.posX,this.posY,this.facing,this.effectOwner);
			this.effects.add(bullet);
		}			
	}
	
	/**
	 * Fires at frames 3, 10, 13 and 20 while the caster jumps aside at frame 7 and returns home at
	 * frame 17, and sets and clears attackPose around each firing window.
	 */
	private void updateDodgingShots()
	{
		// && binds tighter than ||, so this reads (frame >= duration and no bullets) or
		// isUnavailable(1); the second case ends the skill even with bullets still in flight.
		if(this.frame >= this.duration && this.effects.size() == 0 || isUnavailable(1))
			finish();
	
		for (int k=0;k<this.effects.size();k++)
		{
			Bullet bullet = (Bullet)this.effects.get(k);
			bullet.update();
	
			if(bullet.step >= bullet.totalSteps)
			{	
				// Each arrival shakes the screen and places its impact at the bullet's own
				// targetX/targetY, so shots fired from different spots land where each was aimed.
				shakeScreen(5, 5, 10, true);
		
				if(bullet.kind == 0)
				{
					GameScreen.spawnEffect((short)1,0,bullet.targetX+MathUtil.nextNonZero(20),bullet.targetY+MathUtil.nextNonZero(20),this.facing,this.effectOwner);
					GameScreen.spawnEffect((short)35,0,bullet.targetX,bullet.targetY,this.facing,this.effectOwner);
				}
						
				else if(bullet.kind == 1)
				{
					GameScreen.spawnEffect((short)1,0,bullet.targetX+MathUtil.nextNonZero(20),bullet.targetY+MathUtil.nextNonZero(20),this.facing,this.effectOwner);
					GameScreen.spawnEffect((short)35,0,bullet.targetX,bullet.targetY,this.facing,this.effectOwner);
				}
					
				this.effects.remove(bullet);
				k--;
			}
		}

		if(this.frame == 5
			|| this.frame == 15)
			this.caster.attackPose = true;

		// Salto lateral del lanzador; el origen del disparo lo sigue
		if(this.frame == 7)
		{
			// The caster moves 10 px against direction and by a random signed multiple of 20
			// vertically.
			this.caster.x -= this.direction*10;
			this.caster.y += MathUtil.nextSignedInRange(1,2)*20;
			// posX/posY are rebuilt from the new caster position so the muzzle flash follows the
			// jump: with y 100 and height 40, posY = 100 - 20 - 6 = 74, and posX is 30 px ahead in
			// the facing direction.
			this.posY = this.caster.y-this.caster.height/2;
			this.posX = this.caster.x;
			this.posY -= 6;
			
			if(this.facing == 0)
				this.posX -= 30;
			
			else
				this.posX += 30;
		}

		if(this.frame == 9
				|| this.frame == 19)
			this.caster.attackPose = false;

		// Vuelta a la posición inicial
		if(this.frame == 17)
		{
			// Restores the saved home position and recomputes the muzzle the same way as at frame
			// 7.
			this.caster.x = this.homeX;
			this.caster.y = this.homeY;
			this.posY = this.caster.y-this.caster.height/2;
			this.posX = this.caster.x;
			this.posY -= 6;

			if(this.facing == 0)
				this.posX -= 30;
			
			else
				this.posX += 30;
		}

		
		//Generar el disparo
		if(this.frame == 3
				|| this.frame == 10
				|| this.frame == 13
				|| this.frame == 20
				|| this.frame == 13)
		{
			// Returning here skips nothing else, because this block is the last in the method.
			if(isUnavailable(3)) return;
			
			int xDisplacement = 30;
			
			if(this.facing == 0)
				xDisplacement = -30;
			
			// The bullet runs from 30 px ahead of the caster at mid height to the target's mid
			// height; the method receives both the delta and the two endpoints.
			Bullet bullet = aimBulletBetween(this.target.x- (this.caster.x+xDisplacement),
					this.target.y-this.target.height/2 - (this.caster.y-this.caster.height/2),
					new Bullet(),
					this.caster.x+xDisplacement,
					this.caster.y-this.caster.height/2,
					this.target.x,
					this.target.y-this.target.height/2);
			
			bullet.kind = 1;
			
			GameScreen.spawnEffect((short)1,0,this.posX,this.posY,this.facing,this.effectOwner);
			this.effects.add(bullet);
		}
	}
	
	/**
	 * Follows the same pattern as updateDodgingShots, with three shots at frames 3, 10 and 13, a
	 * return home at frame 15 and the frame-10 shot marked kind 2.
	 */
	private void updateDodgingHeavyShots()
	{
		if(this.frame >= this.duration && this.effects.size() == 0 || isUnavailable(1))
			finish();
	
		for (int k=0;k<this.effects.size();k++)
		{
			Bullet bullet = (Bullet)this.effects.get(k);
			bullet.update();
	
			if(bullet.step >= bullet.totalSteps)
			{	
				shakeScreen(5, 5, 10, true);
		
				// Skill 192 replaces the impact visuals whatever the kind; other skills add effect
				// 108 only for the kind-2 shot.
				if(this.skillId == 192)
				{
					GameScreen.spawnEffect((short)25,4,bullet.targetX+MathUtil.nextNonZero(20),bullet.targetY+MathUtil.nextNonZero(20),this.facing,this.effectOwner);
					GameScreen.spawnEffect((short)108,7,bullet.targetX,bullet.targetY,this.facing,this.effectOwner);
				}
						
				else
				{
					GameScreen.spawnEffect((short)1,0,bullet.targetX+MathUtil.nextNonZero(20),bullet.targetY+MathUtil.nextNonZero(20),this.facing,this.effectOwner);
					
					if(bullet.kind == 2)
						GameScreen.spawnEffect((short)108,5,bullet.targetX,bullet.targetY,this.facing,this.effectOwner);
				}
				
				GameScreen.spawnEffect((short)35,0,bullet.targetX,bullet.targetY,this.facing,this.effectOwner);
				this.effects.remove(bullet);
				k--;
			}
		}

		if(this.frame == 5
			|| this.frame == 14)
			this.caster.attackPose = true;

		// Salto lateral del lanzador; el origen del disparo lo sigue
		if(this.frame == 7)
		{
			this.caster.x -= this.direction*10;
			this.caster.y += MathUtil.nextSignedInRange(1,2)*20;
			this.posY = this.caster.y-this.caster.height/2;
			this.posX = this.caster.x;
			this.posY -= 6;
			
			if(this.facing == 0)
				this.posX -= 30;
			
			else
				this.posX += 30;
		}

		// Vuelta a la posición inicial
		if(this.frame == 15)
		{
			this.caster.x = this.homeX;
			this.caster.y = this.homeY;
			this.posY = this.caster.y-this.caster.height/2;
			this.posX = this.caster.x;
			this.posY -= 6;

			if(this.facing == 0)
				this.posX -= 30;
			
			else
				this.posX += 30;
		}

		// At frame 15 the caster is moved home and attackPose is cleared in the same update.
		if(this.frame == 9
				|| this.frame == 15)
			this.caster.attackPose = false;

		//Generar el disparo
		if(this.frame == 3
				|| this.frame == 10
				|| this.frame == 13)
		{
			if(isUnavailable(3)) return;
			
			int xDisplacement = 30;
			
			if(this.facing == 0)
				xDisplacement = -30;
			
			Bullet bullet = aimBulletBetween(this.target.x- (this.caster.x+xDisplacement),
					this.target.y-this.target.height/2 - (this.caster.y-this.caster.height/2),
					new Bullet(),
					this.caster.x+xDisplacement,
					this.caster.y-this.caster.height/2,
					this.target.x,
					this.target.y-this.target.height/2);
			
			bullet.kind = 1;
			
			if(this.frame == 10)
				bullet.kind = 2;
			
			GameScreen.spawnEffect((short)1,0,this.posX,this.posY,this.facing,this.effectOwner);
			this.effects.add(bullet);
		}
	}
	
	/**
	 * Sets attackPose from frame 2 to frame 15 and fires a shot on every even frame from 4 onward,
	 * one row of shotOffsets per shot; kind-2 shots on frames 8 and 14 get a different impact
	 * particle.
	 */
	private void updateLaserVolley()
	{
		// attackPose is cleared before finish so that the caster does not stay in the attack pose;
		// caster is null-checked here only.
		if(this.frame >= this.duration && this.effects.size() == 0
			|| isUnavailable(1))
		{
			if(this.caster != null)
				this.caster.attackPose = false;
			
			finish();
		}
	
		for (int k=0;k<this.effects.size();k++)
		{
			Bullet bullet = (Bullet)this.effects.get(k);
			bullet.update();
		
			if(bullet.step >= bullet.totalSteps)
			{
				shakeScreen(5, 5, 10, true);
				
				// The impact particle id is 4, or 3 for kind-2 bullets.
				int idParticle = 4;
			
				if(bullet.kind == 2)
					idParticle -= 1;
		
				GameScreen.spawnEffect((short)25,idParticle,bullet.targetX+MathUtil.nextNonZero(20),bullet.targetY+MathUtil.nextNonZero(20),this.facing,this.effectOwner);
				GameScreen.spawnEffect((short)108,7,bullet.targetX,bullet.targetY,this.facing,this.effectOwner);
				GameScreen.spawnEffect((short)35,0,bullet.targetX,bullet.targetY,this.facing,this.effectOwner);
				this.effects.remove(bullet);
				k--;
			}
		}

		if(this.frame == 2)
			this.caster.attackPose = true;
		
		else if(this.frame == 15)
			this.caster.attackPose = false;

		///////////////////////////////////
		//Disparo
		if(this.frame > 3
			&& this.frame % 2 == 0
			&& !isUnavailable(3))
		{ 
			int xDisplacement = 25;
			
			// The row index is (frame-2)/2, so frame 4 uses row 1 and frame 6 uses row 2; once the
			// index passes the table's end, this return also skips the skill-301 update below.
			int shot = (this.frame-2)/2;
			if(shot >= this.shotOffsets.length)
				return;
			
			if(this.facing == 0)
				xDisplacement = -25;
		
			// The muzzle is 25 px ahead of the caster plus the row's offset, and the flash is
			// drawn 10 px above the bullet's start.
			Bullet bullet = aimBulletBetween(this.target.x - (this.caster.x+this.shotOffsets[shot][0]+xDisplacement),
						this.target.y-this.target.height/2 - (this.caster.y-this.caster.height/2+this.shotOffsets[shot][0]),
						new Bullet(),
						this.caster.x+this.shotOffsets[shot][0]+xDisplacement,
						this.caster.y-this.caster.height/2+this.shotOffsets[shot][0],
						this.target.x,
						this.target.y-this.target.height/2);
			
			bullet.kind = 1;
			
			if(this.frame == 8 ||
				this.frame == 14)
				bullet.kind = 2;
			
			GameScreen.spawnEffect((short)1,0,this.caster.x+this.shotOffsets[shot][0]+xDisplacement,this.caster.y-this.caster.height/2+this.shotOffsets[shot][0]-10,this.facing,this.effectOwner);
			this.effects.add(bullet);
		}
		
		if(this.skillId == 301)
		{
			// k << 2 binds before >, so side bullet k starts advancing once frame exceeds 4k:
			// bullet 0 from frame 1, bullet 1 from frame 5, bullet 2 from frame 9.
			for (int k=0;k<this.sideEffects.size();k++) {
				if(this.frame > k << 2) {
					Bullet bullet = (Bullet)this.sideEffects.get(k);
					bullet.update();
				}
			}
			return;
		}
	}
	
	/**
	 * Before duration, it hits on every fifth frame from frame 5, adds effects on every third
	 * frame for some skills and emits one particle per frame near posX; the particle-aging loop at
	 * the end runs on every call.
	 */
	private void updateFlameAttack()
	{
		if(this.frame >= this.duration)
			finish();
		
		else
		{
			if(this.frame == 5 && this.skillId == 311)
				GameScreen.spawnEffect((short)174,0,this.target.x,this.target.y,this.facing,this.target);
			
			if(this.frame > 4 && (this.frame % 5 == 0) && this.target != null)
			{
				shakeScreen(5, 5, 10, true);
				
				hitTarget(1, this.target);
				
				int idBlow = 1;
				
				// Skills 221 and 311 choose blow id 3 on a coin flip; all others use 1.
				if((this.skillId == 221
					|| this.skillId == 311)
					&& MathUtil.nextInt(2) == 0)
					idBlow = 3;
				
				GameScreen.spawnEffect((short)38,idBlow,this.target.x+MathUtil.nextNonZero(15),this.target.y-MathUtil.nextInRange(0,this.target.height/4*3),this.facing,this.effectOwner);
				
				// Other skills add effect 108 only on the frame-10 hit, while skills 221 and 311
				// add it on every hit.
				if(this.frame == 10 || this.skillId == 221 || this.skillId == 311)
				{
					int additionalId = 3;
					
					if((this.skillId == 221
						|| this.skillId == 311)
						&& MathUtil.nextInt(2) == 0)
						additionalId = 8;
					
					GameScreen.spawnEffect((short)108,additionalId,this.target.x+MathUtil.nextNonZero(15),this.target.y-MathUtil.nextInRange(0,this.target.height/4*3),this.facing,this.effectOwner);
				}
			}
		
			if(this.skillId == 189
				|| this.skillId == 221
				|| this.skillId == 311)
			{
				if(this.frame > 4
					&& (this.frame % 3 == 0)
					&& this.target != null)
				{
					int effectCode = 38;
							
					if((this.skillId == 221
						|| this.skillId == 311)
						&& MathUtil.nextInt(2) == 0)
						effectCode = 138;
					
					GameScreen.spawnEffect((short)effectCode,2,this.target.x+MathUtil.nextNonZero(15),this.target.y-MathUtil.nextInRange(0,this.target.height/4*3),this.facing,this.effectOwner);
				}
			}
			
			if(this.caster != null
				&& !Game.effectsDisabled)
			{
				// The anchor is posX-20, or posX+20 when facing is 0, which is the reverse of the
				// muzzle offsets used elsewhere.
				int anchor = this.posX-20;
					
				if(this.facing == 0)
					anchor = this.posX+20;
			
				int displacement = 25;
				
				// The vertical spread is half the caster's height, falling back to 25 when the
				// height is 0 or 1.
				if(this.caster.height > 1)
					displacement = this.caster.height/2;
						
				Particle particle = new Particle(anchor+MathUtil.nextNonZero(20),this.posY+MathUtil.nextNonZero(displacement));
			
				if((this.skillId == 221
					|| this.skillId == 311)
					&& MathUtil.nextInt(2) == 0)
					particle.variant = 1;
			
				this.effects.add(particle);
			}
		}
		
		// Las partículas duran cuatro frames
		for (int k=0;k<this.effects.size();k++) {
			// This loop casts each entry to Particle, so effects must hold only particles while
			// this routine runs.
			Particle particle = (Particle)this.effects.get(k);
			
			particle.age++;
			
			if(particle.age >= 4) {
				this.effects.remove(particle);
				k--;
			}
		}
	}

	/**
	 * From frame 4, it jitters the caster and this object by the same offset on a coin flip, and
	 * on even frames fires at the next entry of targetList until every entry has been used.
	 */
	private void updateMultiTargetShots()
	{
		if(this.frame >= 4)
		{
			if(this.caster != null
				&& MathUtil.nextInt(2) == 0)
			{
				this.caster.shakeOffset = MathUtil.nextNonZero(2);
				this.shakeOffset = this.caster.shakeOffset;
			}
			
			// Un disparo hacia el siguiente objetivo cada dos frames
			if(this.frame % 2 == 0
				&& this.targetIndex < this.targetList.size())
			{
				// targetIndex advances even when the entry is null or its actor is not found, so a
				// missing target just uses up one firing slot.
				SkillInfo entry = (SkillInfo)this.targetList.get(this.targetIndex);
				this.targetIndex++;
				
				if(entry != null)
				{
					Actor actor = Actor.find((int)entry.type,entry.id);
				
					if(actor != null)
					{
						Bullet bullet = aimBullet(actor.x - this.posX,
							actor.y-this.caster.height/2 - this.posY,
							new Bullet());
						
						bullet.kind = MathUtil.nextInt(6);
	
						this.effects.add(bullet);
					}
				}
			}
		}

		// shakeOffset is reset before finish so the caster is not left displaced.
		if(this.frame >= this.duration
				&& this.effects.size() == 0)
		{
			if(this.caster != null)
				this.caster.shakeOffset = 0;
			
			finish();
		}
		
		for (int k=0;k<this.effects.size();k++)
		{
			Bullet bullet = (Bullet)this.effects.get(k);
			bullet.update();
		
			if(bullet.step >= bullet.totalSteps)
			{
				// Impacts use the bullet's current x/y: skill 49 adds effect 1 and skill 50 adds
				// effect 35, and every skill adds effect 93 variant 2.
				if(this.skillId == 49)
					GameScreen.spawnEffect((short)1,0,bullet.x,bullet.y,this.facing,this.effectOwner);
				else if(this.skillId == 50)
					GameScreen.spawnEffect((short)35,0,bullet.x,bullet.y,this.facing,this.effectOwner);
					
				GameScreen.spawnEffect((short)93,2,bullet.x,bullet.y,this.facing,this.effectOwner);
				this.effects.remove(bullet);
				k--;
			}
		}
	}
	
	/**
	 * On every fifth frame, frame 0 included, it hits a target whose height is positive; skill 33
	 * passes 2, both to hitTarget and as effect 25's variant, and other skills pass 0.
	 */
	private void updateMeleeCombo() {
		if(this.target != null 
		&& this.target.height > 0
		&& this.frame % 5 == 0)
		{
			int displacement = 0;
				
			if(this.skillId == 33)
			{
				displacement = 2;
				
				if(!isUnavailable(2)) 
					GameScreen.spawnEffect((short)8,0,this.target.x,this.target.y-this.target.height/2,this.facing,this.effectOwner);
			}
			
			hitTarget(displacement, this.target);
		
			if(!isUnavailable(1))
			{
				// The offset follows caster.facing. The effect height subtracts (height/3)<<1 from
				// the caster's y: a height of 30 or 32 both give 20.
				int ventilatorDisplacement = 28;
					
				if(this.caster.facing == 0) 
					ventilatorDisplacement = -28;
					
				if(this.skillId == 176)
				{
					// Skill 176 pulls the effect back by direction << 3, which is 8 px times
					// direction, and also marks the target with effect 10.
					GameScreen.spawnEffect((short)114,0,this.caster.x+ventilatorDisplacement - (this.direction << 3),this.caster.y-this.caster.elevation-(this.caster.height/3<<1)+5,(byte)this.caster.facing,this.effectOwner);
					
					GameScreen.spawnEffect((short)10,0,this.target.x,this.target.y-this.target.elevation-this.target.height/2,this.facing,this.effectOwner);
				}
				else {
					GameScreen.spawnEffect((short)25,displacement,this.caster.x+ventilatorDisplacement,this.caster.y-this.caster.elevation-(this.caster.height/3<<1)+10,this.facing,this.effectOwner);
					GameScreen.spawnEffect((short)93,0,this.caster.x+ventilatorDisplacement,this.caster.y-this.caster.elevation-(this.caster.height/3<<1)+10,this.facing,this.effectOwner);
				}
			}
		}
		
		if(this.frame >= this.duration) 
		{
			// Skill 176 ends with one more effect 10 on the target.
			if(this.skillId == 176
			&& this.target != null
			&& !isUnavailable(1))
				GameScreen.spawnEffect((short)10,0,this.target.x,this.target.y-this.target.elevation-this.target.height/2,this.facing,this.effectOwner);		
			
			finish();
		}
	}
	
	/**
	 * On frames 0, 5, 10 and 15 it applies applyModifier(-6) and moves a side-1 target to state 3
	 * unless its state is 4; frame 20 starts timed effect 171, and frame 32 lands the main hit.
	 */
	private void updateChargedStrike()
	{
		if(this.frame < 20)
		{
			if((this.frame % 5 == 0))
			{
				int ventilatorDisplacement = 28;
				
				if(this.facing == 0)
					ventilatorDisplacement = -28;
					
				if(!isUnavailable(2))
				{
					Actor4.applyModifier(-6, this.target);
					
					if(this.target.side == 1)
					{
						if(this.target.state != 4)
							this.target.state = 3;
					}
					
					GameScreen.spawnEffect((short)8,0,this.target.x,this.target.y-this.caster.height/2,this.facing,this.effectOwner);
				}
						
				if(!isUnavailable(1))
					GameScreen.spawnEffect((short)25,2,this.caster.x+ventilatorDisplacement,this.caster.y-this.caster.elevation-(this.caster.height/3<<1)+10,this.facing,this.effectOwner);
			}
		}
		
		if(this.frame == 20)
		{
			int gmDisplacement = -15;
			
			if(this.facing == 0)
				gmDisplacement = 15;
			
			// The timed effect is placed 15 px from posX: -15, or +15 when facing is 0.
			GameScreen.spawnTimedEffect((short)171,0,this.posX+gmDisplacement,this.posY,450,this.facing,this.effectOwner);	
		}
		
		else if(this.frame == 32)
		{
			shakeScreen(5, 5, 10, true);
			hitTarget(2, this.target);
			
			int ventilatorDisplacement = 28;
				
			if(this.facing == 0)
				ventilatorDisplacement = -28;
				
			if(!isUnavailable(2))
				GameScreen.spawnEffect((short)8,0,this.target.x,this.target.y-this.caster.height/2,this.facing,this.effectOwner);
					
			if(!isUnavailable(1))
				GameScreen.spawnEffect((short)54,2,this.caster.x+ventilatorDisplacement,this.caster.y-this.caster.elevation-(this.caster.height/3<<1)+10,this.facing,this.effectOwner);
		}
	
		// If duration is below 32, this test is met before frame 32 is reached.
		if(this.frame >= this.duration)
			finish();
	}

	/**
	 * Frame 4 applies applyModifier(-6) and frame 5 starts timed effect 30; after that, skill 83
	 * strikes at frame 15, and skills 180 and 212 strike at frames 13 and 17.
	 */
	private void updateChargedBurst()
	{
		if(this.frame == 4)
		{
			int ventilatorDisplacement = 28;
				
			if(this.facing == 0)
				ventilatorDisplacement = -28;
					
			if(!isUnavailable(2))
			{
				Actor4.applyModifier(-6, this.target);
				
				if(this.target.side == 1)
				{
					if(this.target.state != 4)
						this.target.state = 3;
				}
						
				GameScreen.spawnEffect((short)8,0,this.target.x,this.target.y-this.caster.height/2,this.facing,this.effectOwner);
			}
				
			if(!isUnavailable(1))
				GameScreen.spawnEffect((short)25,2,this.caster.x+ventilatorDisplacement,this.caster.y-this.caster.elevation-(this.caster.height/3<<1)+10,this.facing,this.effectOwner);
		}
	
		if(this.frame == 5)
		{
			int gmDisplacement = -15;
			
			if(this.facing == 0)
				gmDisplacement = 15;
			
			GameScreen.spawnTimedEffect((short)30,0,this.posX+gmDisplacement,this.posY,150,this.facing,this.effectOwner);	
		}
	
		if(this.skillId == 83)
		{
			if(this.frame == 15)
			{
				shakeScreen(5, 5, 10, true);
				hitTarget(2, this.target);
			
				int ventilatorDisplacement = 28;
				
				if(this.facing == 0)
						ventilatorDisplacement = -28;
					
				if(!isUnavailable(2))
				{
					GameScreen.spawnEffect((short)8,0,this.target.x,this.target.y-this.caster.height/2,this.facing,this.effectOwner);
					GameScreen.spawnEffect((short)108,0,this.target.x,this.target.y-this.caster.height/2,this.facing,this.effectOwner);
				}
					
				if(!isUnavailable(1))
				{
					GameScreen.spawnEffect((short)25,2,this.caster.x+ventilatorDisplacement,this.caster.y-this.caster.elevation-(this.caster.height/3<<1)+10,this.facing,this.effectOwner);
					GameScreen.spawnEffect((short)54,0,this.caster.x+ventilatorDisplacement,this.caster.y-this.caster.elevation-(this.caster.height/3<<1)+10,this.facing,this.effectOwner);
				}
			}
		}
		
		else if(this.skillId == 180)
		{
			if(this.frame == 13 || this.frame == 17)
			{
				shakeScreen(5, 5, 10, true);
				hitTarget(2, this.target);
			
				int ventilatorDisplacement = 28;
				
				if(this.facing == 0)
						ventilatorDisplacement = -28;
					
				if(!isUnavailable(2))
				{
					GameScreen.spawnEffect((short)8,0,this.target.x,this.target.y-this.caster.height/2,this.facing,this.effectOwner);
					
					GameScreen.spawnEffect((short)108,0,this.target.x,this.target.y-this.caster.height/2,this.facing,this.effectOwner);
				}
					
				if(!isUnavailable(1))
				{
					GameScreen.spawnEffect((short)25,2,this.caster.x+ventilatorDisplacement,this.caster.y-this.caster.elevation-(this.caster.height/3<<1)+10,this.facing,this.effectOwner);
			
					// Effect 54 uses variant 7 for the first strike and 6 for the second.
					GameScreen.spawnEffect((short)54,this.frame == 13 ? 7 : 6,this.caster.x+ventilatorDisplacement,this.caster.y-this.caster.elevation-(this.caster.height/3<<1)+10,this.facing,this.effectOwner);
				}
			}
		}
		
		else if(this.skillId == 212)
		{
			//Actualizar partículas
			for (int k=0;k<this.sideEffects.size();k++)
			{
				Particle particle = (Particle)this.sideEffects.get(k);
				particle.update();
			
				// A particle is removed when its age reaches the lifetime chosen at creation with
				// nextInRange(10,14).
				if(particle.age >= particle.lifetime)
				{	
					this.sideEffects.remove(particle);
					k--;
				}
			}
			
			if(this.frame < this.duration
				&& this.frame % 3 == 0)
			{
				if(!Game.effectsDisabled)
				{
					Particle particle = new Particle();
					particle.x = this.posX+MathUtil.nextNonZero(15);
					particle.y = this.posY+15+MathUtil.nextNonZero(5);

					particle.velocityX = MathUtil.nextNonZero(2);
			
					particle.velocityY = (-MathUtil.nextInRange(1,4)); //ascensión

					particle.lifetime = MathUtil.nextInRange(10,14);

					this.sideEffects.add(particle);
				}
			}
			
			if(this.frame == 13 || this.frame == 17)
			{
				shakeScreen(5, 5, 10, true);
				
				hitTarget(2, this.target);
			
				int ventilatorDisplacement = 28;
				
				if(this.facing == 0)
					ventilatorDisplacement = -28;
					
				if(!isUnavailable(2))
				{
					GameScreen.spawnEffect((short)8,0,this.target.x,this.target.y-this.caster.height/2,this.facing,this.effectOwner);
					GameScreen.spawnEffect((short)108,0,this.target.x,this.target.y-this.caster.height/2,this.facing,this.effectOwner);
				}
					
				if(!isUnavailable(1))
				{
					GameScreen.spawnEffect((short)25,2,this.caster.x+ventilatorDisplacement,this.caster.y-this.caster.elevation-(this.caster.height/3<<1)+10,this.facing,this.effectOwner);			
			
					// Skill 212 uses variant 7 then 9, where skill 180 uses 7 then 6.
					GameScreen.spawnEffect((short)54,this.frame == 13 ? 7 : 9,this.caster.x+ventilatorDisplacement,this.caster.y-this.caster.elevation-(this.caster.height/3<<1)+10,this.facing,this.effectOwner);
				}
			}
		}
			
		// La habilidad 212 espera a que terminen sus partículas
		if(this.frame >= this.duration
			&& (this.skillId != 212
				|| this.sideEffects.size() == 0)
			)
			finish();
	}
	
	/**
	 * Frame 1 starts timed effect 171 and frame 10 lands the hit; frame 14 adds a closing effect,
	 * and rising particles spawn on every third frame until duration.
	 */
	private void updateLightBurst()
	{
		// The test runs before the particle loop, so the skill ends on the frame after the last
		// particle expires.
		if(this.frame >= this.duration
			&& this.sideEffects.size() == 0)
			finish();
		
		if(this.frame == 1)
		{
			int searchlightDisplacement = -15;
			
			if(this.facing == 0)
				searchlightDisplacement = 15;
			
			GameScreen.spawnTimedEffect((short)171,0,this.posX+searchlightDisplacement,this.posY,450,this.facing,this.effectOwner);
		}
		
		if(this.frame == 10)
		{
			shakeScreen(5, 5, 10, true);
			hitTarget(2, this.target);
			
			int displacement = 28;
				
			if(this.facing == 0)
				displacement = -28;

			if(!isUnavailable(2))
			{
				GameScreen.spawnEffect((short)8,0,this.target.x,this.target.y-this.caster.height/2,this.facing,this.effectOwner);
				GameScreen.spawnEffect((short)108,5,this.target.x,this.target.y-this.caster.height/2,this.facing,this.effectOwner);

			}
			
			if(!isUnavailable(1))
				GameScreen.spawnEffect((short)54,5,this.caster.x+displacement,this.caster.y-this.caster.elevation-(this.caster.height/3<<1)+10,this.facing,this.effectOwner);
				
			// Effect 119 is spawned 20 px along direction whatever isUnavailable returns.
			GameScreen.spawnEffect((short)119,3,this.caster.x+this.direction*20,this.caster.y-this.caster.height/2+2,this.facing,this.effectOwner);
		}
		
		if(this.frame == 14)
		{
			int displacement = 28;
			
			if(this.facing == 0)
				displacement = -28;
		
			if(!isUnavailable(1))
				GameScreen.spawnEffect((short)54,6,this.caster.x+displacement,this.caster.y-this.caster.elevation-(this.caster.height/3<<1)+10,this.facing,this.effectOwner);
		}
			
		//Actualización de partículas
		for (int k=0;k<this.sideEffects.size();k++)
		{
			Particle particle = (Particle)this.sideEffects.get(k);
			particle.update();
			
			if(particle.age >= particle.lifetime)
			{
				this.sideEffects.remove(particle);
				k--;
			}
		}
		
		// Spawning stops at duration, so after that point the list can only shrink towards the
		// finish condition.
		if(this.frame < this.duration
			&& this.frame % 3 == 0
			&& !Game.effectsDisabled)
		{
			Particle particle = new Particle();
			particle.x = this.posX+MathUtil.nextNonZero(15);
			particle.y = this.posY+15+MathUtil.nextNonZero(5);

			particle.velocityX = MathUtil.nextNonZero(2);
			particle.velocityY = (-MathUtil.nextInRange(1,4)); //ascensión

			particle.lifetime = MathUtil.nextInRange(10,14);

			this.sideEffects.add(particle);
		}
	}

}
