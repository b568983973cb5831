package game8;

public final class BlockTransition extends Actor2
{
    /* mode */
    private byte			 		 	  mode		 			= 0;
	/* parts */
	private ObjectList				 	  parts		 			= new ObjectList();
	private ObjectList				 	  shows		 			= new ObjectList();
	/* target */
	private Unit	 				 	  target;
	/* cleared by interrupt() for skill 22 */
	private boolean					 	  active			 	= true;
	private int[][]					 	  dataTable;
	/* tick at which the repeated shard bursts started */
	private long 						  startTime;
	/* how long the shard bursts keep repeating */
	private int 						  duration;
	/* shards per burst */
	private int 						  pieceCount			= 0;
	private static int[][] 				  colorTable;
	private int[] 						  pieceColors;
	private int 						  colorIndex;
	private int               			  minDistance;
	private int 						  maxDistance;


	private void updateBeam()
	{
		this.originY = this.originY + this.velocityX;
		positionY = positionY + this.velocityY;
		// On frames 2, 4 and 6 the beam snaps back to centerX minus 24 per level.
		if(super.frame == 2 || super.frame == 4 || super.frame == 6)
		{
			this.originY = centerX - level * 24;
		}	
		// From frame 7 the horizontal step grows by level*2 per frame, while it is still 20 or
		// less.
		if(super.frame >= 7)
		{
			if(velocityX <= 20) velocityX += level << 1;
		}	
		for(int index = 0; index < parts.size(); index++)
		{
		   	Particle p;
		   	(p = (Particle)parts.get(index)).update();
		   	if(style == 0 && p.age == 2)
		   	{
		   		p.frame = 0;
		   	}
			// Removing shifts later items down, so index is stepped back to avoid skipping the
			// next particle. The same applies to every removal loop in this class.
			if(p.age >= p.lifetime)
			{
				parts.remove(p);
				index--;
			}
		}	
		if(super.frame < endFrame)
		{
			if(style == 1)
			{
				// columnPattern[frame] + 1 particles are stacked 20 apart and centred on
				// positionY. The middle ones live longer, so the column shrinks from its ends.
				for(int index = 0; index <= columnPattern[super.frame]; index++)
				{
					Particle p;
					(p = new Particle()).x = this.originY;
					p.y = positionY - columnPattern[super.frame] * 10 + index * 20;
					if(columnPattern[super.frame] >= 2)
					{
						if(columnPattern[super.frame] == 2)
						{
							if(index == 1)
							{
								p.lifetime = 4;
							}
							else
							{
								p.lifetime = 2;
							}	
						}	
						else if(columnPattern[super.frame] == 3)
						{
							if(index == 1 || index == 2)
							{
								p.lifetime = 4;
							}	
							else
							{
								p.lifetime = 2;
							}
						}
						else if(index == 2)
						{
							p.lifetime = 6;
						}	
						else if(index == 1 || index == 3)
						{
							p.lifetime = 4;
						}	
						else
						{
							p.lifetime = 2;
						}	
					}	
					else
					{
						p.lifetime = 2;
					}	
					parts.add(p);
				}	
			}
			else if(columnPattern[super.frame] == 2)
			{
				Particle p;
				(p = new Particle()).x = this.originY;
				p.y = positionY;
				p.frame = 1;
				p.lifetime = 4;
				parts.add(p);
			}	
		}
		if(super.frame >= endFrame && parts.size() == 0)
		{
			finish();
		}	
	}

	private void updateTrail()
	{
		for(int index = 0; index < parts.size(); index++)
		{
			Particle p;
			(p = (Particle)parts.get(index)).age++;
			if(p.age >= 3)
			{
				parts.remove(p);
				index--;
			}	
		}	
		if(super.frame >= endFrame)
		{
			if(parts.size() == 0)
			{
				finish();
			}	
		}
		else if(mode == 2 || mode == 3)
		{
			// Trail particles are only added for modes 2 and 3, on even frames.
			if(super.frame % 2 == 0)
			{
				Particle p = new Particle(this.originY + MathUtils.randomOffset(15), positionY + MathUtils.randomOffset(20));
				parts.add(p);
			}	
		}	
	}

	private void updateHomingShot()
	{
		// The hit and impact effects fire exactly once, on the frame that equals endFrame. Later
		// frames only wait for the trail to empty.
		if(super.frame == endFrame)
		{
		   	applyHit(1, target);
		   	if(mode == 1)
		   	{
		   		World.spawnEffect((short)25, 0, targetX, targetY, direction, layer);
		   	}	
		   	else
		   	{
		   		World.spawnEffect((short)8, 0, targetX, targetY, direction, layer);
		   	}	
		   	World.spawnEffect((short)93, 2, targetX, targetY, direction, layer);
		}	
		if(super.frame >= endFrame)
		{
			if(parts.size() == 0)
			{
				finish();
			}	
		}
		else if(super.frame >= 1)
		{
			if(mode == 1)
			{
				Particle p = new Particle(this.originY, positionY);
				parts.add(p);
			}	
			this.originY += velocityX;
			positionY += super.velocityY;
		}	
		// The aim is taken on frame 1, after this frame's move, from the target's current
		// mid-height. endFrame grows by 2 so the shot gets two extra frames to arrive.
		if(super.frame == 1)
		{
			if(target != null)
			{
				targetY = target.posY - target.height / 2;
			}	
			int distanceX = targetX - this.originY;
			int distanceY = targetY - positionY;
			speed = 14;
			aimAt(distanceX, distanceY, null);
			endFrame += 2;
		}	
		for(int index = 0; index < parts.size(); index++)
		{
		   	Particle p;
		   	(p = (Particle)parts.get(index)).age++;
		   	if(p.age >= 4)
		   	{
		  		parts.remove(p);
		  		index--;
		   	}	
		}	
	}

	private void updateScatter()
	{
		if(super.frame < endFrame)
		{
			if(super.frame % 2 == 0)
			{
				Particle p;
				(p = new Particle()).x = this.originY + MathUtils.randomOffset(20);
				p.y = positionY + MathUtils.randomOffset(20);
				if(skillId == 138)
				{
					p.frame = MathUtils.random(2);
				}	
				parts.add(p);
			}	
		}	
		// The effect ends one frame after endFrame at the earliest, and only once no particle is
		// left.
		if(super.frame > endFrame && parts.size() == 0)
		{
			finish();
		}	
		for(int index = 0; index < parts.size(); index++)
		{
			Particle p;
			(p = (Particle)parts.get(index)).age++;
			if(p.age >= 6)
			{
				parts.remove(p);
				index--;
			}	
		}	
	}
	
	private void updateShockwave()
	{
		if(super.frame >= endFrame)
		{
			finish();
		}	
		if(super.frame == 0)
		{
			int angle = 0;
			// The first ring has 8 points 45 degrees apart. Later rings use 12 at 30, 24 at 15 and
			// 32 at 11 degrees, growing outward. The x radius is wider than the y radius, so each
			// ring is flattened.
			for(int index = 0; index < 8; index++)
			{
				Particle p = new Particle(this.originY + MathUtils.cos(angle) * 45 / 1000, positionY + MathUtils.sin(angle) * 35 / 1000);
				parts.add(p);
				angle += 45;
			}	
		}
		int shotIndex = 0;
		if(super.frame == 3)
		{
			int angle = 0;
			for(int index = 0; index < 12; index++)
			{
				Particle p = new Particle(this.originY + MathUtils.cos(angle) * 75 / 1000, positionY + MathUtils.sin(angle) * 45 / 1000);
				parts.add(p);
				int mapValue;
				if(mode == 11 || mode == 12)
				{
					// Only points on tiles 0 or 2 are kept in shows and get a lingering effect.
					// Other tiles get the plain ring particle only.
					if((mapValue = GameState.map.getTile(p.x, p.y)) == 0 || mapValue == 2)
					{
						shows.add(p);
						World.spawnEffect((short)110, 0, p.x, p.y, direction, layer);
					}   
				}	
				angle += 30;                 
			}	
		}	
		if(super.frame == 6 && mode != 12)
		{
			int angle = 0;
			for(int index = 0; index < 24; index++)
			{
				shotIndex++;
				Particle p = new Particle(this.originY + MathUtils.cos(angle) * 85 / 1000, positionY + MathUtils.sin(angle) * 55 / 1000);
				parts.add(p);
				int mapValue;
				if(mode == 1)
				{
					if((mapValue = GameState.map.getTile(p.x, p.y)) == 0 || mapValue == 2)
					{
						shows.add(p);
						// Spawning effect 110 on every other point halves the effect count on the
						// dense rings.
						if(shotIndex % 2 == 0)
						{
							World.spawnEffect((short)110, 0, p.x, p.y, direction, layer);
						}	
					}   
				}	
				angle += 15;                 
			}	
		}	
		if(super.frame == 10 && mode == 11)
		{
			int angle = 0;
			for(int index = 0; index < 32; index++)
			{
				shotIndex++;
				Particle p = new Particle(this.originY + MathUtils.cos(angle) * 115 / 1000, positionY + MathUtils.sin(angle) * 80 / 1000);
				parts.add(p);
				int mapValue;
				if(mode == 11)
				{
					if((mapValue = GameState.map.getTile(p.x, p.y)) == 0 || mapValue == 2)
					{
						shows.add(p);
						if(shotIndex % 2 == 0)
						{
							World.spawnEffect((short)110, 0, p.x, p.y, direction, layer);
						}	
					}   
				}	
				angle += 11;                 
			}	
		}	
		for(int index = 0; index < parts.size(); index++)
		{
			Particle p;
			(p = (Particle)parts.get(index)).age++;
			if(p.age >= 3)
			{
				parts.remove(p);
				index--;
			}	
		}   
		int showIndex = 0;  
		for(int index = 0; index < shows.size(); index++)
		{
			Particle p;
			(p = (Particle)shows.get(index)).age++;
			// A shows point lingers 8 ticks. When it expires, effect 63 is spawned for every other
			// point expiring on that same tick.
			if(p.age >= 8)
			{
				if(showIndex % 2 == 0)
				{
					World.spawnEffect((short)63, 0, p.x, p.y, direction, layer);
				}	
				showIndex += 1;
				shows.remove(p);
				index--;
			}	
		}	
	}

	private void updateShards()
	{
		for(int index = 0; index < parts.size(); index++)
		{
			LargeSprite p;
			(p = (LargeSprite)parts.get(index)).update();
			// Every shard is dropped at the end of a burst, whatever its own state, before the
			// next burst is spawned.
			if(super.frame >= endFrame)
			{
				parts.remove(p);
				index--;
			}	
		}	
		if(super.frame >= endFrame)
		{
			// Bursts repeat until duration ticks have passed since startTime. Each repeat rewinds
			// frame to 0 and picks a new burst length of 4 to 6 frames.
			if(GameState.tick - startTime >= duration)
			{
				parts.clear();
				finish();
			}	
			else
		 	{
		    	endFrame = MathUtils.randomRange(4, 6);
		    	super.frame = 0;
		    	spawnShards(speed, minDistance, maxDistance, 0, pieceCount);
		 	}	
		}	
	}

	private void updateShardsShaded()
	{
		for(int index = 0; index < parts.size(); index++)
		{
			LargeSprite p;
			(p = (LargeSprite)parts.get(index)).update();
			if(super.frame >= endFrame)
			{
				parts.remove(p);
				index--;
			}	
		}	
		if(super.frame >= endFrame)
		{
			// Same cycle as updateShards, but the new shards get a random shade out of 10.
			if(GameState.tick - startTime >= duration)
			{
				parts.clear();
				finish();
			}	
			else
		 	{
				endFrame = MathUtils.randomRange(4, 6);
				super.frame = 0;
				spawnShards(speed, minDistance, maxDistance, 10, pieceCount);
		 	}	
		}	
	}

	private void updateBolt()
	{
		if(super.frame == endFrame)
		{
			applyHit(1, target);
			World.spawnEffect((short)25, 0, targetX, targetY, direction, layer);	
		}	
		if(super.frame >= endFrame)
		{
			if(parts.size() == 0)
			{			
				finish();
			}
		}   
		else if(super.frame >= 1)
		{
			Particle p = new Particle(this.originY, positionY);
			parts.add(p);
			this.originY += velocityX;
			positionY += super.velocityY;
		}	
		// Same aiming step as updateHomingShot: aim once at frame 1 at speed 14 and add two frames
		// of travel.
		if(super.frame == 1)
		{
			if(target != null)
			{
				targetY = target.posY - target.height / 2;
			}	
			int distanceX = targetX - this.originY;
			int distanceY = targetY - positionY;
			speed = 14;
			aimAt(distanceX, distanceY, null);
			endFrame += 2;
		}	
		for(int index = 0; index < parts.size(); index++)
		{
		   	Particle p;
		   	(p = (Particle)parts.get(index)).age++;
		   	if(p.age >= 4)
		   	{
		  		parts.remove(p);
		  		index--;
		   	}	
		}	
	}

	private void updateArrow()
	{
		// Without a target the arrow still flies and ends, but it deals no hit and spawns no
		// impact.
		if(super.frame == endFrame && target != null)
		{
			applyHit(1, target);
			if(mode == 5)
			{
				World.spawnEffect((short)25, 4, targetX, targetY, direction, layer);
			}	
			else
			{
				World.spawnEffect((short)25, 0, targetX, targetY, direction, layer);
			}	
		}	
		if(super.frame >= endFrame)
		{
			if(super.frame == endFrame && target != null)
			{
				int type = 0;
				if(mode == 5)
				{
					type = 3;
				}	
				World.spawnEffect((short)93, type, this.originY, positionY, direction, layer);
			}	
			if(parts.size() == 0)
			{
				finish();
			}	
		}   
		else
		{
			if(mode >= 1)
			{
				Particle p = new Particle(this.originY, positionY);
				parts.add(p);
			}	
			this.originY += velocityX;
			positionY += super.velocityY;
		}	
		for(int index = 0; index < parts.size(); index++)
		{
			Particle p;
			(p = (Particle)parts.get(index)).age++;
			if(p.age >= 3)
			{
				parts.remove(p);
				index--;
			}	
		}	
	}

	private void updateTwinShot()
	{
		if(super.frame == endFrame)
		{
			applyHit(1, target);
			if(target != null)
			{
				// frame equals endFrame here, so the variant is 0 only when endFrame is below 3.
				World.spawnEffect((short)19, super.frame / 3 == 0 ? 0 : 1, target.posX, target.posY - target.height / 2, direction, layer);
				World.spawnEffect((short)93, 0, target.posX, target.posY - target.height / 2, direction, layer);
			    if(mode == 2)
			    {
			    	World.spawnEffect((short)108, 6, target.posX, target.posY - target.height / 2, direction, layer);
			    }	
			}	
		}	
		if(super.frame >= endFrame)
		{
			if(parts.size() == 0)
			{
				finish();
			}	
		}   
		else
		{
			if(mode == 2)
			{
				Particle p;			
				p = new Particle(this.originY, positionY - 16);
				parts.add(p);		
				p = new Particle(this.originY, positionY + 16);
				parts.add(p);		
			}	
			this.originY += velocityX;
			positionY += super.velocityY;
		}	
		for(int index = 0; index < parts.size(); index++)
		{
		   	Particle p;
		   	(p = (Particle)parts.get(index)).age++;
		   	if(p.age >= 3)
		   	{
		  		parts.remove(p);
		  		index--;
		   	}	
		}	
	}

	private void followTarget()
	{
		if(target != null)
		{
			originY = target.posX;
			// Mode 0 centres on the target's middle. Mode 1 sits 8 pixels above its top.
			if(mode == 0)
			{
				positionY = target.posY - target.height / 2;
			}
			else if(mode == 1)
			{
				positionY = target.posY - target.height - 8;
			}	
		}	
		if(super.frame >= endFrame)
		{
			finish();
		}	
	}

	private void updateFloating()
	{
		for(int index = 0; index < parts.size(); index++)
		{
			Particle p;
			(p = (Particle)parts.get(index)).update();
			p.velocityY++;
		}	
		if(super.frame >= endFrame)
		{
			finish();
		}	
	}

	private void updateFalling()
	{
		// From frame 10 lockId is reset to -1.
		if(super.frame == 10)
		{
			lockId = -1;
		}	
		for(int index = 0; index < parts.size(); index++)
		{
			Particle p;
			(p = (Particle)parts.get(index)).update();
			if(p.age < p.landTime)
			{
				p.velocityY++;
			}	
			else if(p.age == p.landTime)
			{
				p.velocityX = 0;
				p.velocityY = 0;
				int mapValue;
				// On landing, a particle on any tile other than 0 or 2 is set to age 100, so the
				// removal check below drops it.
				if((mapValue = GameState.map.getTile(p.x, p.y)) != 0 && mapValue != 2)
				{
					p.age = 100;		
				}	
			}	
			if(p.age >= 100 || p.age >= p.lifetime)
			{
				parts.remove(p);
				index--;
			}	
		}	
		if(super.frame >= endFrame)
		{
			finish();
		}	
	}

	private void updateFallingSplit()
	{
		if(super.frame == 10)
		{
			lockId = -1;
		}	
		for(int index = 0; index < parts.size(); index++)
		{
			Particle p;
			(p = (Particle)parts.get(index)).update();
			if(p.state == 1)
			{
				// During the last two ticks before lifetime the frame steps toward 2. At lifetime
				// - 1 that gives frame 1. Out-of-range values are clamped to 2.
				if(p.age > p.lifetime - 2)
				{
					p.frame = 2 - (p.lifetime - p.age);
				}	
				if(p.frame > 2 || p.frame < 0)
				{
					p.frame = 2;
				}	
			}	
			if(p.age < p.landTime)
			{
				p.velocityY++;
			}	
			else if(p.age == p.landTime)
			{
				p.velocityX = 0;
				p.velocityY = 0;
				int mapValue;
				if((mapValue = GameState.map.getTile(p.x, p.y)) != 0 && mapValue != 2)
				{
					p.age = 100;
				}	
				else
				{
					// Skill 115 never splits. For other skills, half of the landed particles
					// showing frame 2 or 3 switch to the split animation.
					if(skillId != 115 && MathUtils.random(2) == 0)
					{
						if(p.frame == 2 || p.frame == 3)
						{
							p.state = 1;			
							p.frame = 0;
						}	
					}	
				}	
			}	
			if(p.age >= 100 || p.age >= p.lifetime)
			{
				parts.remove(p);
				index--;
			}	
		}	
		// Frame 80 ends the effect even if particles remain.
		if(super.frame >= endFrame && parts.size() == 0 || super.frame >= 80)
		{
			finish();
		}	
	}

	private void updateFireball()
	{
		if(super.frame <= endFrame)
		{
			for(int index = 0; index < 3; index++)
			{
				Particle p;
				(p = new Particle(this.originY + MathUtils.randomOffset(4), positionY + MathUtils.randomOffset(4))).age = MathUtils.random(3);
				parts.add(p);
			}	
			this.originY += velocityX;
			positionY += super.velocityY;
		}	
		if(super.frame == endFrame)
		{
			World.spawnEffect((short)1, 0, targetX, targetY, direction, layer);
		}	
		if(super.frame >= endFrame && parts.size() == 0)
		{
			finish();
		}	
		for(int index = 0; index < parts.size(); index++)
		{
			Particle p = (Particle)parts.get(index);
			// The particles sink 2 pixels per tick while they live.
			p.y += 2;
			p.age++;
			if(p.age >= 4)
			{
				parts.remove(p);
				index--;
			}	
		}	
	}
	
	private void updateFlash()
	{	
		for(int index = 0; index < parts.size(); index++)
		{
			Particle p;
			(p = (Particle)parts.get(index)).age++;
			if(p.age >= p.lifetime)
			{
				parts.remove(p);
				index--;
			}	
		}	
		if(super.frame == 2)
		{
			Particle p;
			( p = new Particle()).x = this.originY;
			p.y = positionY;
			p.lifetime = 6;
			// The sheet index follows mode: mode 0 uses sheet 1.
			p.sprite = new SpriteSheet(mode + 1, 55, 55);
			parts.add(p);
		}	
		if(super.frame >= endFrame && parts.size() == 0)
		{
			finish();
		}	
	}
	
	private void updateCharge()
	{
		if(active)
		{
			if(super.frame % 2 == 0)
			{
				for(int index = 0; index < 3; index++)
				{
					Particle p;
					(p = new Particle(this.originY + MathUtils.randomOffset(4), positionY + MathUtils.randomOffset(4))).age = MathUtils.random(3);
					parts.add(p);
				}	
			}	
			// The charge drifts for its first 6 frames, then velocity is zeroed at frame 5 so it
			// hovers until frame 10.
			if(super.frame <= 5)
			{
				this.originY += velocityX;
				positionY += super.velocityY;	
			}	
			if(super.frame == 5)
			{
				velocityX = 0;
				super.velocityY = 0;
			}	
		 	// At frame 10 the charge turns into a homing shot with a fixed 4096 force. It faces
		 	// 180 for direction 0 and 0 for direction 2, and the 60-frame end gives it time to
		 	// reach the target.
		 	if(super.frame == 10)
		 	{
		 		endFrame = 60;
		 		speed = 10000;
		 		variant = 2;
	 			angle = 0;
	 			switch (direction)
	 			{
		 			case 0:angle = 180;break;
		 			case 2:angle = 0;break;
	 			}	
	 			magnitude = 4096;
	 			velocityX = 0;
	 			velocityY = 0;
	 			forceDecay = 0;
	 			forceX = magnitude * MathUtils.cos(angle) >> 10;
	 			forceY = magnitude * MathUtils.sin(angle) >> 10;
	 		}	
		 	if(super.frame >= 10)
		 	{
		 		homeIn(target, 0);
		 	}
        }   
		else
		{
			// finish() is only reached here after interrupt() has cleared active, and only once
			// every particle has aged out.
			if(parts.size() == 0)
			{
			 	finish();
			 	World.spawnEffect((short)91, 0, this.originY, positionY, direction, layer);
			}
        }   
		for(int index = 0; index < parts.size(); index++)
		{
			Particle p = (Particle)parts.get(index);
			p.y += 2;
			p.age ++;
			if(p.age >= 6)
			{
				parts.remove(p);
				index--;
			}	
		}	
	}

	public final void interrupt()
	{
		// Skill 22 does not stop at once. Clearing active lets updateCharge stop spawning and wait
		// for its particles to die out, then finish and spawn effect 91.
		if(skillId == 22)
		{
			active = false;
		}	
		else
		{
		 	finish();
		}	
	}

	private void finish()
	{
		// Frame -1 marks the effect as done. spawnShards reads it to decide whether to clear old
		// parts.
		finished = true;
		super.frame = -1;
	}	

	private void configureFromTarget()
	{
		// This reads target directly, so the target must be set before this is called.
		this.originY = target.posX;
		if(mode == 0)
		{
	    	sprite = new SpriteSheet(55, 32, 30);
	    	this.endFrame = 6;
		 	variant = 1;
		 	positionY = target.posY - target.height / 2;
		}
		else if(mode == 1)
		{
			sprite = new SpriteSheet(56, 28, 15);
	    	this.endFrame = 8;
		 	variant = 2;
		 	positionY = target.posY - target.height - 8;
		}	
	}

	private void initBoss()
	{
		haloSprite = new SpriteSheet(50, 48, 48, 32, 32);
		this.variant = 2;
		sprite = new SpriteSheet(0, 14, 14);
		shadowSprite = new SpriteSheet(52, 5, 5);
		centerX = originY;				
		centerY = positionY;
	}

	private void setupBossStats()
	{
		switch (mode)
		{
			case 0:
				sprite = new SpriteSheet(51, 9, 9);
				shadowSprite = new SpriteSheet(52, 5, 5);
				break;
			case 1:
				sprite = new SpriteSheet(53, 9, 9);
				shadowSprite = new SpriteSheet(54, 5, 5);
				break;
		}	
		velocityX = MathUtils.randomRange(2, 7);
		// Direction 0 sends the piece left. It always starts upward with a speed of 6 to 9.
		if(direction == 0)
		{
			velocityX = -velocityX;
		}	
		super.velocityY = -MathUtils.randomRange(6, 10);
		this.endFrame = 30;
	}

	private void spawnSwarm()
	{
		// When the game is crowded the swarm ends at once and spawns nothing.
		if(GameState.isCrowded())
		{
			finish();
			return;
		}	
		variant = 2;
		sprite = new SpriteSheet(48, 12, 11);
		shadowSprite = new SpriteSheet(30, 38, 38);
		this.endFrame = MathUtils.randomRange(12, 16);
		int count = MathUtils.randomRange(3, 7);
		for(int index = 0; index < count; index++)
		{
			Particle p;
			(p = new Particle()).x = this.originY + MathUtils.randomOffset(5);
			p.y = positionY + MathUtils.randomOffset(7);
			p.frame = MathUtils.random(sprite.frameCount);
			p.flip = MathUtils.random(2);
			p.velocityY = -MathUtils.randomRange(6, 9);
			p.velocityX = MathUtils.randomRange(1, 4);
			// Even-indexed particles move left and odd ones move right, so the swarm spreads both
			// ways.
			if(index % 2 == 0)
			{
				p.velocityX = -p.velocityX;
			}
			parts.add(p);
		}	
	}

	private void setRandomSpeed()
	{
		int offset = 0;
		if(mode == 1)
		{
			offset = 50;
		}	
		// Mode 1 shifts both ranges. The horizontal speed becomes 200 to 500 either way, and the
		// vertical becomes -750 to -1100.
		velocityX = MathUtils.randomSigned(150 + offset, 400 + (offset << 1));
		super.velocityY = -MathUtils.randomRange(700 + offset, 1000 + (offset << 1));
	}

	/* spawns count pairs of opposite shards around (centerX, centerY) */
	private void spawnShards(int baseSpeed, int minDistance, int maxDistance, int shadeRange, int count)
	{
		// finish() leaves frame at -1, so a call made after the effect has ended drops any shards
		// still listed before new ones are added.
		if(super.frame == -1)
		{
			parts.clear();
		}	
		int size = count;
		pieceColors = new int[size];
		// MathUtils.randomRange needs a non-empty range. If both distances are 20, the max becomes
		// 21 and every shard starts 20 to 21 out.
		if(maxDistance <= minDistance)
		{
			maxDistance = minDistance + 1;
		}	
		for(int index = 0; index < size; index++)
		{
			if(MathUtils.random(2) == 0)
			{
				pieceColors[index] = colorTable[colorIndex][MathUtils.random(3)];
			} 
			else
			{
				pieceColors[index] = colorTable[colorIndex][2];
			}	
		}	
		for(int index = 0; index < size; index++)
		{
			LargeSprite first = new LargeSprite();
			// The half circle is split into count equal sectors, with 5 degrees trimmed from each
			// side. With count 4 each sector is 45 wide, so index 1 draws its heading from 50 to
			// 85.
			int angle = 5 + 180 / size * index;
			int endAngle = 180 / size + 180 / size * index - 5;
			// Narrow sectors can trim to nothing. The end is then pushed one past the start so
			// randomRange still gets a valid span.
			if(endAngle <= angle)
			{
				endAngle = angle + 1;
			}	
			int startRadius = MathUtils.randomRange(minDistance, maxDistance);
		  	int speed = MathUtils.randomRange(baseSpeed, baseSpeed + 3);
		  	int rotationSpeed = MathUtils.randomRange(angle, endAngle);
		    int lifeTime = MathUtils.randomRange(13, 23);
		    // A burst of exactly 8 shards lives 50 to 70 ticks instead of 13 to 23.
		    if(count == 8)
		    {
		    	lifeTime = MathUtils.randomRange(50, 70);
			}          
			boolean bInverted = false;
			if(MathUtils.random(4) == 0)
			{
				bInverted = true;
			}	
			int heading = MathUtils.normalizeAngle(rotationSpeed % 360);
			// Each shard starts startRadius + lifeTime out from (centerX, centerY) and ends
			// lifeTime out, so it moves inward by startRadius along its heading.
			first.launch(centerX - MathUtils.sin(heading) * (startRadius + lifeTime), centerY - MathUtils.cos(heading) * (startRadius + lifeTime), centerX - MathUtils.sin(heading) * lifeTime, centerY - MathUtils.cos(heading) * lifeTime, MathUtils.sin(heading) * speed, MathUtils.cos(heading) * speed, bInverted);
			if(shadeRange > 1)
			{
				first.shade = MathUtils.random(shadeRange);
			}	
			parts.add(first);
			LargeSprite second = new LargeSprite();
			// The partner shard points the other way, off by 2 to 5 degrees either side of 180, so
			// each pair looks slightly uneven. It shares the first shard's speed, radius and
			// inversion.
			int oppositeHeading = MathUtils.normalizeAngle((heading + (180 + MathUtils.randomSigned(2, 5))) % 360);
			second.launch(centerX - MathUtils.sin(oppositeHeading) * (startRadius + lifeTime), centerY - MathUtils.cos(oppositeHeading) * (startRadius + lifeTime), centerX - MathUtils.sin(oppositeHeading) * lifeTime, centerY - MathUtils.cos(oppositeHeading) * lifeTime, MathUtils.sin(oppositeHeading) * speed, MathUtils.cos(oppositeHeading) * speed, bInverted);
			if(shadeRange > 1)
			{
				second.shade = MathUtils.random(shadeRange);
			}	
			parts.add(second);
		}	
	}

	private void spawnRain(int count)
	{
		sprite = new SpriteSheet(179, 54, 25);
		for(int index = 0; index < count; index++)
		{
			Particle p;
			(p = new Particle()).y = -MathUtils.random(30);
			p.velocityY = MathUtils.randomSigned(3, 8);
			p.frame = 3 + MathUtils.random(3);
			parts.add(p);
		}	
		// The old position is saved as the target point before the effect moves onto the target
		// unit.
		targetX = this.originY;
		targetY = positionY;
		this.originY = target.posX;
		positionY = target.posY;
	}	
}
