/*
 * Runs one of several timed attack and effect routines for a boss actor, chosen by the caller,
 * with mode picking a variant inside each. Each routine compares the inherited phase counter with
 * endTick: while phase is below it, the routine moves the actor by dx/dy and adds Particle or Beam
 * objects to particles. It then ages and prunes those objects, and when phase reaches endTick it
 * fires effects or waits for particles to drain before calling markDone. spawnRings also keeps a
 * second list, marks, for ring points on open tiles that trigger a delayed effect. spawnBurst
 * builds paired beams around originX/originY, and restartPattern or restartPatternAlt rebuilds
 * those bursts until duration ticks have passed since startTime.
 */
package game3;

public final class Boss2 extends Actor3
{
	private byte mode= 0;
	/**
	 * Holds Particle objects in most routines but Beam objects in spawnBurst and restartPattern.
	 * The casts in each routine assume the list holds only the type that routine itself adds.
	 */
	private ObjectList particles= new ObjectList();
	/**
	 * Ring points from spawnRings that fell on tile type 0 or 2. They age separately from
	 * particles and each raises effect 63 when it expires.
	 */
	private ObjectList marks= new ObjectList();
	/**
	 * Several routines check this for null, but configureMode and spawnSwarm read it directly, so
	 * it must be set before those are called.
	 */
	private Actor2 target;
	/**
	 * Cleared only by onDeactivate on level 22. updateSpinner then stops spawning and finishes
	 * once its particles are gone.
	 */
	private boolean active= true;
	private int[][] patternTable;
	/**
	 * startTime and duration together bound how long restartPattern keeps rebuilding bursts,
	 * measured in Game.ticks.
	 */
	private long startTime;
	private int duration;
	private int burstCount= 0;
	/**
	 * spawnBurst reads row index and columns 0 to 2, so that row must hold at least three entries.
	 */
	private static int[][] palette2;
	private int[] palette;
	private int index;
	/**
	 * count2 and mode2 are passed to spawnBurst as the lower and upper radius bounds.
	 */
	private int count2;
	private int mode2;


	private void advanceShots() {
		x+= dx;
		y+= dy;
		// On phases 2, 4 and 6 this undoes the x move and pins the actor 24 tile widths left of
		// originX. For example, with tileWidth 8 that is originX minus 192.
		if (phase== 2 || phase == 4 || phase == 6) x= originX- tileWidth* 24;
		// dx is only tested before each add, so it can overshoot. With tileWidth 8 it gains 16 per
		// step, and dx 20 becomes 36.
		if (phase >= 7 && dx <= 20) dx+= tileWidth << 1;			// Rapid acceleration.
		
		for (int i= 0; i< particles.size(); i++) {
			Particle pt= (Particle) particles.get(i);
			pt.update();
			if (difficulty == 0 && pt.age == 2) pt.variant= 0;
			// Stepping i back after a removal makes the loop revisit the slot instead of skipping
			// the next shot.
			if (pt.age >= pt.life) {particles.remove(pt); i--;}
		}
		
		if (phase < endTick) {
			if (difficulty == 1) {
				// One column of shots per bullet count, the middle ones living longer
				for (int i= 0; i <= bulletCounts[phase]; i++) {
					Particle pt= new Particle();
					pt.x= x;
					pt.y= y- bulletCounts[phase]* 10+ i* 20;
					
					if (bulletCounts[phase] >= 2) {
						if (bulletCounts[phase] == 2) {
							if (i == 1) pt.life= 4;
							else pt.life= 2;
						} else if (bulletCounts[phase] == 3) {
							if (i == 1 || i == 2) pt.life= 4;
							else pt.life= 2;
						} else {
							if (i == 2) pt.life= 6;
							else if (i == 1 || i == 3) pt.life= 4;
							else pt.life= 2;
						}
					} else {
						pt.life= 2;
					}
					
					particles.add(pt);
				}
			} else {
				// On other difficulties, only a phase whose bullet count is exactly 2 spawns
				// anything: a single variant 1 shot at the actor.
				if (bulletCounts[phase] == 2) {
					Particle pt= new Particle();
					pt.x= x;
					pt.y= y;
					pt.variant= 1;
					pt.life= 4;
					particles.add(pt);
				}
			}
		}


		// Finishing waits for every shot to reach its life, so the routine can run past endTick.
		if (phase >= endTick && particles.size() == 0) {
			markDone();
			return;
		}
	}

	
	private void updateBullets() {
		for (int i= 0; i< particles.size(); i++) {
			Particle pt= (Particle) particles.get(i);
			pt.age++;
			if (pt.age >= 3) {
				particles.remove(pt);
				i--;
			}
		}
		
		if (phase >= endTick) {
			if (particles.size() == 0) {
				markDone();
				return;
			}
		}
		
		else if (mode == 2 || mode == 3) {
			if (phase % 2 == 0) {				
				Particle pt= new Particle(x+ MathUtil.randomNonZero(15), y+ MathUtil.randomNonZero(20));
				particles.add(pt);
			}
		}
	}

	
	private void fireVolley() {
		// At the final phase the actor attaches to target and plays its impact effects at
		// savedX/savedY, not at its own position.
		if (phase == endTick) {
			attach(1, target);
			if (mode == 1) SpriteBase.spawnEffect((short) 25, 0, savedX, savedY, facing, sourceId);
			else SpriteBase.spawnEffect((short) 8, 0, savedX, savedY, facing, sourceId);
			SpriteBase.spawnEffect((short) 93, 2, savedX, savedY, facing, sourceId);
		}
		

		if (phase >= endTick) {
			if (particles.size() == 0) markDone();
		}
		else if (phase >= 1) {
			if (mode == 1) {
				Particle pt= new Particle(x, y);

				particles.add(pt);
			}
			
			x+= dx;
			y+= dy;
		}			

        // Centre the angle on the target
        if (phase == 1) {
        	if (target != null) savedY= target.y- target.height/ 2;
        	
        	int ax= savedX- x;
        	int ay= savedY- y;
        	
        	timer= 14;
        	
        	aimAt(ax, ay, null);
        	
           	endTick+= 2;
        }
        
		for (int i= 0; i< particles.size(); i++) {
			Particle pt= (Particle) particles.get(i);
			pt.age++;
			if (pt.age >= 4) {
				particles.remove(pt);
				i--;
			}
		}
	}

	
	private void spawnScatter() {
		if (phase < endTick) {
			if (phase % 2 == 0) {
				Particle pt= new Particle();
				pt.x= x+ MathUtil.randomNonZero(20);
				pt.y= y+ MathUtil.randomNonZero(20);
				if (levelId == 138) pt.variant= MathUtil.randomBelow(2);
				
				particles.add(pt);
			}
		}
		// Uses a strict greater-than, so this routine finishes no earlier than one step after
		// endTick even when its list is already empty.
		if (phase > endTick && particles.size() == 0) {
			markDone();
			return;
		}
		for (int i= 0; i< particles.size(); i++) {
			Particle pt= (Particle) particles.get(i);
			pt.age++;
			if (pt.age >= 6) {
				particles.remove(pt);
				i--;
			}
		}
	}
	

	private void spawnRings() {
		// The step carries on after markDone. Since phase is now -1, no ring branch matches and
		// only the ageing below runs.
		if (phase >= endTick) markDone();
		
		if (phase == 0) {
	        int angle= 0;
	        // The eight points are 45 degrees apart and close a full circle on an ellipse 45 wide
	        // and 35 high. Later rings use 12×30 and 24×15, which also close at 360.
	        for (int i= 0; i < 8; i++) {
	        	Particle pt= new Particle(x+ (45* MathUtil.cos(angle)/1000), y+ (35* MathUtil.sin(angle)/1000));
	       		particles.add(pt);
	       		angle+= 45;
	        }
		}
		
		int count= 0;
		
		if (phase == 3) {
	        int angle= 0;
	        for (int i= 0; i < 12; i++) {
	        	Particle pt= new Particle(x+ (75* MathUtil.cos(angle)/1000), y+ (45* MathUtil.sin(angle)/1000));
	       		particles.add(pt);
	       		
	       		// Mark the points that land on open tiles
	       		int type;
				// tileMap.typeAt is only called in modes 11 and 12, because of short-circuit
				// evaluation. Every point that passes gets effect 110 at once.
				if ((mode == 11 || mode == 12)
						&& ((type= Game.tileMap.typeAt(pt.x, pt.y)) == 0
							|| type == 2)) {
					marks.add(pt);
					SpriteBase.spawnEffect((short) 110, 0, pt.x, pt.y, facing, sourceId);
				}
				
	        	angle+= 30;
	        }
		}
        
		if (phase == 6 && mode != 12) {
	        int angle= 0;
	        for (int i= 0; i < 24; i++) {
	        	// count includes every ring point, not only marked ones, so effect 110 shows on
	        	// marked points whose overall index is even.
	        	++count;
	        	Particle pt= new Particle(x+ (85* MathUtil.cos(angle)/1000), y+ (55* MathUtil.sin(angle)/1000));
	       		particles.add(pt);

	       		int type;
				if (mode == 1
						&& ((type= Game.tileMap.typeAt(pt.x, pt.y)) == 0
							|| type == 2)) {
					marks.add(pt);
					if (count % 2 == 0) SpriteBase.spawnEffect((short) 110, 0, pt.x, pt.y, facing, sourceId);
				}
				
	        	angle+= 15;
	        }
		}
		
		if (phase == 10 && mode == 11) {
	        int angle= 0;
	        // 32 steps of 11 degrees span 0 to 341, so this outer ring stops 19 degrees short of
	        // closing.
	        for (int i= 0; i < 32; i++) {
	        	++count;
	        	Particle pt= new Particle(x+ (115* MathUtil.cos(angle)/1000), y+ (80* MathUtil.sin(angle)/1000));
	       		particles.add(pt);

	       		int type;
				if (mode == 11
						&& ((type= Game.tileMap.typeAt(pt.x, pt.y)) == 0
							|| type == 2)) {
					marks.add(pt);
					if (count % 2 == 0) SpriteBase.spawnEffect((short) 110, 0, pt.x, pt.y, facing, sourceId);
				}
				
	        	angle+= 11;
	        }
		}

		for (int i= 0; i< particles.size(); i++) {
			Particle pt= (Particle) particles.get(i);
			pt.age++;
			if (pt.age >= 3) {
				particles.remove(pt);
				i--;
			}
		}
		
		// count is reused so that, within one step, every second mark reaching age 8 spawns effect
		// 63.
		count= 0;
		
		for (int i= 0; i< marks.size(); i++) {
			Particle mark= (Particle) marks.get(i);
			
    		mark.age++;

			if (mark.age >= 8) {
				if (count % 2 == 0) SpriteBase.spawnEffect((short) 63, 0, mark.x, mark.y, facing, sourceId);
				count++;
				marks.remove(mark);
				i--;
			}
		}
	}

	
	private void restartPattern() {
		// Each call moves every beam one step, and once phase reaches endTick it removes all of
		// them.
		for (int i= 0; i< particles.size(); i++) {
			Beam beam= (Beam) particles.get(i);
			beam.update();
			
			if (phase >= endTick) {
				particles.remove(beam);
				i--;
			}
		}

		if (phase >= endTick) {
			if (Game.ticks- startTime >= duration) {
				particles.clear();
				markDone();
				return;
			} else {
				// A burst that ends early is rebuilt with a fresh random length and phase 0. Here
				// timer serves as the spark base and burstCount as the number of beam pairs.
				endTick= MathUtil.randomBetween(4, 6);
				phase= 0;
				spawnBurst(timer, count2, mode2, 0, burstCount);
			}
		}
	}
	
	private void restartPatternAlt() {
		for (int i= 0; i< particles.size(); i++) {
			Beam beam= (Beam) particles.get(i);
			beam.update();
			
			if (phase >= endTick) {
				particles.remove(beam);
				i--;
			}
		}

		if (phase >= endTick) {
			if (Game.ticks- startTime >= duration) {
				particles.clear();
				markDone();
				return;
			} else {
				endTick= MathUtil.randomBetween(4, 6);
				phase= 0;
				// The only difference from restartPattern is m equal to 10, which gives each beam
				// a random option value. With 0, option is left as it was.
				spawnBurst(timer, count2, mode2, 10, burstCount);
			}
		}
	}

	
	private void fireStream() {
		if (phase == endTick) {
			attach(1, target);
			SpriteBase.spawnEffect((short) 25, 0, savedX, savedY, facing, sourceId);
		}
		

		if (phase >= endTick) {
			if (particles.size() == 0) markDone();

		}
		else if (phase >= 1) {
			Particle pt= new Particle(x, y);

			particles.add(pt);
			
			x+= dx;
			y+= dy;
		}			

        // Centre the angle on the target
        if (phase == 1) {
        	// Same aiming step as fireVolley: endTick grows by two so the stream keeps moving
        	// after it turns.
        	if (target != null) savedY= target.y- target.height/ 2;
        	
        	int ax= savedX- x;
        	int ay= savedY- y;
        	
        	timer= 14;
        	
        	aimAt(ax, ay, null);
        	
           	endTick+= 2;
        }
        
		for (int i= 0; i< particles.size(); i++) {
			Particle pt= (Particle) particles.get(i);
			pt.age++;
			if (pt.age >= 4) {
				particles.remove(pt);
				i--;
			}
		}
	}

	
	private void fireBurst() {
		// Without a target, neither effect plays and the attach call is skipped, but the routine
		// still drains and finishes.
		if (phase == endTick) if (target != null) {
			attach(1, target);
			if (mode == 5) SpriteBase.spawnEffect((short) 25, 4, savedX, savedY, facing, sourceId);
			else SpriteBase.spawnEffect((short) 25, 0, savedX, savedY, facing, sourceId);
		}
		if (phase >= endTick) {
			if (phase == endTick) if (target != null) {
				int type= 0;
				if (mode == 5) {
					type= 3;
				}
				// Mode 5 uses effect variant 3 here, and variant 4 for effect 25 above. All other
				// modes use 0 for both.
				SpriteBase.spawnEffect((short) 93, type, x, y, facing, sourceId);
			}
			if (particles.size() == 0) markDone();
		}
		else {
			if (mode >= 1) {
				Particle pt= new Particle(x, y);
				
				particles.add(pt);
			}
			
			x+= dx;
			y+= dy;
		}

		for (int i= 0; i< particles.size(); i++) {
			Particle pt= (Particle) particles.get(i);
			pt.age++;
			if (pt.age >= 3) {
				particles.remove(pt);
				i--;
			}
		}
	}
	

	private void fireSideShots() {
		if (phase == endTick) {
			attach(1, target);
			if (target != null) {
				// Because this only runs when phase equals endTick, the variant is 0 when endTick
				// is below 3 and 1 otherwise.
				SpriteBase.spawnEffect((short) 19, (phase / 3 == 0) ? 0 : 1, target.x,  target.y- target.height/ 2, facing, sourceId);
				SpriteBase.spawnEffect((short) 93, 0, target.x,  target.y- target.height/ 2, facing, sourceId);
				if (mode == 2) SpriteBase.spawnEffect((short) 108, 6, target.x,  target.y- target.height/ 2, facing, sourceId);
			}
		}

		if (phase >= endTick) {
			if (particles.size() == 0) markDone();
		}
		else {
			if (mode == 2) {
				// Mode 2 leaves two parallel trails, 16 units above and below the path.
				Particle pt= new Particle(x, y- 16);
				particles.add(pt);
				Particle pt2= new Particle(x, y+ 16);
				particles.add(pt2);
			}
			
			x+= dx;
			y+= dy;
		}			

		for (int i= 0; i< particles.size(); i++) {
			Particle pt= (Particle) particles.get(i);
			pt.age++;
			if (pt.age >= 3) {
				particles.remove(pt);
				i--;
			}
		}
	}
	
	private void followTarget() {
		if (target != null) {
			x= target.x;
			// These are the same two placements that configureMode sets up for modes 0 and 1.
			if (mode == 0) y= target.y- target.height/ 2;
			else if (mode == 1) y= target.y- target.height- 8;
		}

		if (phase >= endTick) markDone();
	}

	
	private void ageShots() {
		for (int i= 0; i< particles.size(); i++) {
			Particle pt= (Particle) particles.get(i);
			pt.update();
			// Shots are never removed here. The routine finishes at endTick whatever remains.
			pt.speed++;
		}
		if (phase >= endTick) markDone();
	}


	private void runDelayedShots() {
		if (phase == 10) spinDir= -1;
		
		for (int i= 0; i< particles.size(); i++) {
			Particle pt= (Particle) particles.get(i);
			
			pt.update();
			// A shot speeds up each step until age reaches maxAge and then stops dead. For
			// example, with maxAge 5 and life 20, it accelerates for five steps and then waits.
			if (pt.age < pt.maxAge) {
				pt.speed++;
			} else if (pt.age == pt.maxAge) {
				pt.accel= 0; pt.speed= 0;
				int type;
				// Shots that stop on a blocked tile are dropped
				if ((type= Game.tileMap.typeAt(pt.x, pt.y)) != 0 && type != 2) pt.age= 100;
			}
			if (pt.age >= 100 || pt.age >= pt.life) {particles.remove(pt); i--; }
		}
		
		if (phase >= endTick) markDone();
	}


	private void runHomingShots() {
		if (phase == 10) spinDir= -1;
		
		for (int i= 0; i< particles.size(); i++) {
			Particle pt= (Particle) particles.get(i);
			
			pt.update();
			
			if (pt.type == 1) {
				// In the last ages of a type 1 shot, the variant follows how close it is to life:
				// age life minus 1 gives variant 1. Any value left outside 0 to 2 is forced to 2.
				if (pt.age > pt.life- 2) pt.variant= 2- (pt.life- pt.age);
				if (pt.variant > 2 || pt.variant < 0) pt.variant= 2;
			}
			
			if (pt.age < pt.maxAge) {
				pt.speed++;
			} else if (pt.age == pt.maxAge) {
				pt.accel= 0; pt.speed= 0;
				int type;
				if ((type= Game.tileMap.typeAt(pt.x, pt.y)) != 0 && type != 2) pt.age= 100;
				else if (levelId != 115 && MathUtil.randomBelow(2) == 0 && (pt.variant == 2 || pt.variant == 3)) {
					pt.type= 1;
					pt.variant= 0;
				}
			}
			if (pt.age >= 100 || pt.age >= pt.life) { particles.remove(pt); i--; }
		}
		
		// Phase 80 is a hard cap that ends the routine even while shots remain.
		if ((phase >= endTick && particles.size() == 0)
				|| phase >= 80) markDone();
	}
	
	
	private void spawnSparkles() {
		// The test includes endTick, so sparkles are still added and the actor still moves on the
		// step that plays effect 1.
		if (phase <= endTick) {			
				for (int i= 0; i < 3; i++) {
					Particle pt= new Particle(x+ MathUtil.randomNonZero(4), y+ MathUtil.randomNonZero(4));
					// A random starting age staggers expiry, so the three sparkles from one step
					// do not all vanish together.
					pt.age= MathUtil.randomBelow(3);
					particles.add(pt);
				}

			x+= dx;
			y+= dy;
		}
		
		if (phase == endTick) SpriteBase.spawnEffect((short) 1, 0, savedX, savedY, facing, sourceId);
		
		if (phase >= endTick && particles.size() == 0) {
			markDone();
			return;
		}
		
		for (int i= 0; i< particles.size(); i++) {
			Particle pt= (Particle) particles.get(i);
			pt.y+= 2;
				pt.age++;
				if (pt.age >= 4) {
					particles.remove(pt);
					i--;
				}
		}
	}

	private void dropShots() {
		for (int i= 0; i< particles.size(); i++) {
			Particle pt= (Particle) particles.get(i);
				pt.age++;
				if (pt.age >= pt.life) {
					particles.remove(pt);
					i--;
				}
		}

		// Only phase 2 drops a shot. It carries its own sprite, chosen by mode, and lasts six
		// steps.
		if (phase == 2) {
			Particle pt= new Particle();
			pt.x= x;
			pt.y= y;
			pt.life= 6;
			pt.sprite= new AnimatedSprite(mode+ 1, 55, 55);
			particles.add(pt);
		}
		
		if (phase >= endTick && particles.size() == 0) markDone();
	}
	
	private void updateSpinner() {
		if (active) {
			if (phase % 2 == 0) {
					for (int i= 0; i < 3; i++) {
						Particle pt= new Particle(x+ MathUtil.randomNonZero(4), y+ MathUtil.randomNonZero(4));
						pt.age= MathUtil.randomBelow(3);
						particles.add(pt);
					}
			}
			if (phase <= 5) {
				x+= dx;
				y+= dy;
			}
			// The actor drifts for phases 0 to 5 and then halts.
			if (phase == 5) {
				dx= dy= 0;
			}
			// At phase 10 the spinner resets to a long run of 60 steps. It points left for facing
			// 0 and right for facing 2, and any other facing keeps angle 0.
			if (phase == 10) {
				endTick= 60; timer= 10000; shotType= 2;
				// Turn to face the way the actor looks
				angle= 0;
				switch (facing) {
				case 0:
					angle= 180;
					break;
				case 2:
					angle= 0;
					break;
				default:
					break;
				}
				scale= 4096;
				dx= 0;
				dy= 0;
				rotation= 0;
				// With scale 4096, shifting right by 10 works out to about four times
				// MathUtil.cos(angle).
				dirX= scale* MathUtil.cos(angle) >> 10;
				dirY= scale* MathUtil.sin(angle) >> 10;
			}
			
			if (phase >= 10) attachAt(target, 0);
			
		} else if (particles.size() == 0) {
			markDone();
			SpriteBase.spawnEffect((short) 91, 0, x, y, facing, sourceId);
		}

		for (int i= 0; i< particles.size(); i++) {
			Particle pt= (Particle) particles.get(i);
			pt.y+= 2;
				pt.age++;
				if (pt.age >= 6) {
					particles.remove(pt);
					i--;
				}
		}
	}

	@Override
	public final void onDeactivate() {
		// On level 22, finishing is deferred: updateSpinner sees active cleared and drains its
		// particles first.
		if (levelId== 22) {
			active= false;
			return;
		}
		markDone();
	}
	
	private void markDone() {
		finished= true;
		// Every routine compares phase with endTick, and spawnBurst clears the list when phase is
		// -1, so -1 marks the finished state.
		phase= -1;
	}
	
	private void configureMode() {
		// Modes other than 0 and 1 only move x to the target and keep the current sprite and
		// endTick.
		x= target.x;
		if (mode == 0) {
			mainSprite= new AnimatedSprite(55, 32, 30);
			endTick= 6;
			shotType= 1;
			y= target.y- target.height/ 2;
		} else if (mode == 1) {
			mainSprite= new AnimatedSprite(56, 28, 15);
			endTick= 8;
			shotType= 2;
			y= target.y- target.height- 8;
		}
	}
	


	private void loadSprites() {
		bossSprite= new AnimatedSprite(50, 48, 48, 32, 32);
		shotType= 2;

		mainSprite= new AnimatedSprite(0, 14, 14);
		subSprite= new AnimatedSprite(52, 5, 5);
			
		// originX and originY anchor the x reset in advanceShots and the beam paths in spawnBurst.
		originX= x; originY= y;
	}
	
	private void initLaunch() {
		switch (mode) {
		case 0:
			mainSprite= new AnimatedSprite(51, 9, 9);
			subSprite= new AnimatedSprite(52, 5, 5);
			break;
		case 1:
			mainSprite= new AnimatedSprite(53, 9, 9);
			subSprite= new AnimatedSprite(54, 5, 5);
			break;
		default:
			break;
		}
		dx= MathUtil.randomBetween(2, 7);
		// Horizontal speed is 2 to 7, mirrored when facing is 0. dy is always upward, from -6 to
		// -10.
		if (facing == 0) dx= -dx;
		dy= -MathUtil.randomBetween(6, 10);
		endTick= 30;
	}
	
	private void spawnRandomShots() {
		// When the game is stopped, the routine finishes at once and spawns nothing.
		if (Game.isStopped()) {
			markDone();
			return;
		}
		
		shotType= 2;
		mainSprite= new AnimatedSprite(48, 12, 11);
		subSprite= new AnimatedSprite(30, 38, 38);
		
		endTick= MathUtil.randomBetween(120/ 10, 160/ 10);
		
		int count= MathUtil.randomBetween(30/ 10, 70/ 10);
		for (int i= 0; i < count; i++) {
			Particle pt= new Particle();
			pt.x= x+ MathUtil.randomNonZero(5);
			pt.y= y+ MathUtil.randomNonZero(7);
			pt.variant= MathUtil.randomBelow(mainSprite.frameCount);
			pt.phase= MathUtil.randomBelow(2);
			pt.speed= -MathUtil.randomBetween(6, 9);
			pt.accel= MathUtil.randomBetween(1, 4);
			// Even-numbered shots get a negative accel, so the spread splits into two groups.
			if (i % 2 == 0) pt.accel= -pt.accel;
			
			particles.add(pt);
		}
	}

	
	private void randomizeSpeed() {
		int pt= 0;
		if (mode == 1) pt= 50/ 1;
		// Mode 1 raises both bounds. dx comes from randomSigned(200, 500) and dy from -(750 to
		// 1100), instead of 150 to 400 and -(700 to 1000).
		dx= MathUtil.randomSigned(pt+ 150, 400+ (pt << 1));
		dy= -MathUtil.randomBetween(pt+ 700, 1000+ (pt << 1));
	}
	
	/** Spawns pairs of beams around the origin, the second of each pair on roughly the opposite side. */
	private void spawnBurst(int x0, int r1, int r2, int m, int c) {
		if (phase == -1) particles.clear();
		
		int count= c;

		palette= new int[count];
		
    	// This guarantees the radius range holds at least two values even when the bounds are
    	// equal or reversed.
    	if (r2<= r1) r2= r1+ 1;
		
		for (int j= 0; j< count; j++) {
				// Each palette slot gets either a random one of the row's first three colours or
				// column 2, so column 2 comes up most often.
				if (MathUtil.randomBelow(2) == 0) {
					palette[j]= palette2[index][MathUtil.randomBelow(3)];
				} else {
					palette[j]= palette2[index][2];
				}
		}
				
		for (int i= 0; i< count; i++) {
        	Beam beam= new Beam();
        	// Each pair gets its own 180/count-degree sector, inset 5 degrees at both ends. With
        	// count 6, pair 0 spans 5 to 25 and pair 1 spans 35 to 55. When count is 0 the loop
        	// never runs, so the division is never reached.
        	int angle1= 5+ (180/ count)* i, angle2= (180/ count+ (180/ count)* i)- 5;

        	// If count exceeds 180, the sector width is 0, giving 5 and -5. This line then turns
        	// them into 5 and 6.
        	if (angle2<= angle1) angle2= angle1+ 1;
        	
        	int radius= MathUtil.randomBetween(r1, r2);
        	int spark= MathUtil.randomBetween(x0, x0+ 3);
        	
        	int angle= MathUtil.randomBetween(angle1, angle2);
        	int offset= MathUtil.randomBetween(13, 23);
        	
        	if (count== 8) offset= MathUtil.randomBetween(50, 70);
        	
        	boolean alt= (MathUtil.randomBelow(4) == 0);
        	
        	angle= MathUtil.normalizeAngle(angle% 360);
        	
            // The beam starts radius plus offset from the origin, ends offset from it, and moves
            // in steps scaled by spark.
            beam.setPath(originX- MathUtil.sin(angle)* (radius+ offset), originY- MathUtil.cos(angle)* (radius+ offset),
            		originX- MathUtil.sin(angle)* offset, originY- MathUtil.cos(angle)* offset,
            		MathUtil.sin(angle)* spark, MathUtil.cos(angle)* spark, alt);

			if (m > 1) beam.option= MathUtil.randomBelow(m);
			
            particles.add(beam);
	      
            Beam beam2= new Beam();
            
        	// The partner beam sits opposite, at 180 degrees plus or minus 2 to 5, and shares this
        	// pair's radius, offset, spark and alt.
        	angle= MathUtil.normalizeAngle((angle+ (180+ MathUtil.randomSigned(2, 5)))% 360);
            	
			beam2.setPath(originX- MathUtil.sin(angle)* (radius+ offset), originY- MathUtil.cos(angle)* (radius+ offset),
					originX- MathUtil.sin(angle)* offset, originY- MathUtil.cos(angle)* offset,
					MathUtil.sin(angle)* spark, MathUtil.cos(angle)* spark, alt);

			if (m > 1) beam2.option= MathUtil.randomBelow(m);

			particles.add(beam2);
        }
	}

	private void spawnSwarm(int count) {
		mainSprite= new AnimatedSprite(179, 54, 25);

		for (int i= 0; i < count; i++) {
			Particle pt= new Particle();
			// Swarm particles start at or above y zero by a random amount, each with a random
			// signed speed and variant 3 to 5.
			pt.y= -MathUtil.randomBelow(30);
			pt.speed= MathUtil.randomSigned(3, 8);
			pt.variant= 3+ MathUtil.randomBelow(3);

			particles.add(pt);
		}

		// The starting position is kept in savedX/savedY before the actor jumps onto the target.
		savedX= x; savedY= y;

		x= target.x; y= target.y;
	}
}
