/*
 * Drives one short-lived effect actor through per-frame update routines and setup helpers, chosen
 * by effect type, variant and mode. Most routines keep a list of particles that they age and prune
 * on each call. They emit new particles only while frame is below duration, and call finish once
 * frame has reached duration and the list is empty. Several routines deal a hit through applyHit
 * and spawn follow-up effects through Effects.spawn on the frame equal to duration. None of these
 * methods increments frame; they compare it with duration and, in the shot routines, reset it.
 */
package game10;

public final class BoardWidget extends Actor2
{
	/**
	 * Selects a sub-behaviour inside most routines, such as the sprite sheets, the trail particles
	 * or the follow-up effects; values tested include 0, 1, 2, 3, 5, 11 and 12.
	 */
	private byte	variant		= 0;
	/**
	 * The shot routines store LargeSprite objects here and cast them back, while the other
	 * routines store Particle, so one actor cannot run routines of both kinds on the same list.
	 */
	private ObjectList particles = new ObjectList();
	/**
	 * Holds markers from updateShots that landed on tile type 0 or 2; they are aged apart from
	 * particles and live to age 8 instead of 3.
	 */
	private ObjectList debris = new ObjectList();
	private Actor	target;
	/**
	 * Only stopFiring clears this, and only for typeId 22; updateWhirl then stops emitting and
	 * steering, and ends once its trail has gone.
	 */
	private boolean	active		= true;
	private int[][] grid;
	/**
	 * Together with level, this bounds the shot routines: they stop re-emitting once Game.time
	 * minus startTime reaches level.
	 */
	private long startTime;
	private int level;
	private int burstCount = 0;
	/**
	 * Rows are indexed by phase; emitSpread picks each colour from the row of the current phase.
	 */
	private static int[][] palettes;
	private int[] colors;
	private int phase;
	/**
	 * emitSpread receives angle as its minimum launch distance and baseAngle as its maximum, not
	 * as angles.
	 */
	private int angle;
	private int baseAngle;

    /**
     * The star columns take their size from bonusA indexed by frame, so bonusA needs at least
     * duration entries.
     */
    private final void spawnAndMove()
    {
        posX+=velX*1;
        posY+=velY*1;
        // Frames 2, 4 and 6 reset x to 24 steps left of originX, so horizontal drift before frame
        // 7 is undone.
        if(frame==2||frame==4||frame==6)
        {
        	posX=originX-(stepScale*24);
        }
        // From frame 7 on, velX grows by twice stepScale per frame until it exceeds 20.
        if(frame>=7)
        {
           if(velX<=20)
             velX+=(stepScale<<1);
        }
        for(int i=0;i<particles.size();i++)
        {
        	Particle star=(Particle)particles.get(i);
        	star.step();
        	if(mode==0&&star.age==2)
        	    star.frameIndex=0;
        	if(star.age>=star.lifetime)
        	{
        		particles.remove(star);
        		i--;
        	}
        }
        if(frame<duration)
        {
            if(mode==1)
            {
    		    // Emits bonusA[frame]+1 stars in a vertical column spaced 20 apart and centred on
    		    // posY; a value of 2 gives offsets of -20, 0 and +20.
    		    for(int i=0;i<=bonusA[frame];i++)
    		    {
    			    Particle star=new Particle();
                    star.x=this.posX;
                    star.y=posY-bonusA[frame]*10+i*20;
                    // Inner stars outlive the outer ones. A value of 2 gives lifetimes 2,4,2 and a
                    // value of 3 gives 2,4,4,2. A value of 4 gives 2,4,6,4,2, and larger values
                    // give 2 to every star past the fourth. Values below 2 give each star lifetime
                    // 2.
                    if(bonusA[frame]>=2)
                    {
                        if(bonusA[frame]==2)
                        {
                            if(i==1)
                              star.lifetime=4;
                            else
                              star.lifetime=2;
                        }else if(bonusA[frame]==3)
                        {
                            if(i==1||i==2)
                              star.lifetime=4;
                            else
                              star.lifetime=2;
                        }else
                        {
                            if(i==2)
                              star.lifetime=6;
                            else if(i==1||i==3)
                              star.lifetime=4;
                            else
                              star.lifetime=2;
                        }
                    }else
                     star.lifetime=2;
                    particles.add(star);
    		    }
            }else
            {
                // Outside mode 1, only a value of 2 emits: one star at the actor's position with
                // frame 1 and lifetime 4.
                if(bonusA[frame]==2)
    		    {
    			    Particle star=new Particle();
                    star.x=this.posX;
                    star.y=posY;
                    star.frameIndex=1;
                    star.lifetime=4;
                    particles.add(star);
    		    }
            }
        }
        // Waiting for the list to empty lets the last stars finish playing after emission has
        // stopped.
        if(frame>=duration&&particles.size()==0)
        {
           finish();
        }
    }
    
    /**
     * Drops are removed at age 3. While frame is below duration, variants 2 and 3 add one jittered
     * drop on each even frame; other variants only drain the list.
     */
    private final void ageDrops()
    {
    	for(int i=0;i<particles.size();i++){
    		Particle drop=(Particle)particles.get(i);
    		drop.age++;
    		if(drop.age>=3){
    			particles.remove(drop);
    			i--;
    		}
    	}
    	if(frame>=duration){
    		if(particles.size()==0)
    		{
    			finish();
    		}
    	}
    	else if((variant==2||variant==3)&&frame%2==0)
    	{
    		Particle drop = new Particle(this.posX+MathUtil.randomOffset(15),this.posY+MathUtil.randomOffset(20));
    		particles.add(drop);
    	}
    }
	
	/**
	 * Flies a projectile to targetX, targetY and lands a hit there; the aim is set on frame 1, and
	 * movement runs from frame 1 to duration-1.
	 */
	private final void updateExplosion()
	{
		// On the landing frame the hit is applied and an impact spawned: effect 25 for variant 1
		// and 8 otherwise, then effect 93 in mode 2.
		if(frame==duration)
		{
			applyHit(1,target);
			if(variant==1)
		   	     Effects.spawn((short)25,0,targetX,targetY,direction,layer);
		    else
		   	     Effects.spawn((short)8,0,targetX,targetY,direction,layer);
		    Effects.spawn((short)93,2,targetX,targetY,direction,layer);
		}
        if(frame>=duration)
        {
        	if(particles.size()==0)
               finish();
        }else if(frame>=1)
        {
        	if(variant==1)
        	{
        		Particle bit = new Particle(this.posX,this.posY);
        		particles.add(bit);
        	}
        	this.posX+=velX*1;
            posY+=velY*1;
        }
        // On frame 1, targetY is retaken from the target's vertical middle when a target exists.
        // moveSpeed is then set to 14 before aimAt gets the remaining offset, and duration grows
        // by 2 to extend the flight.
        if(frame==1)
        {
           if(target!=null)
           {
        	   targetY=target.screenY-target.height/2;
           }
           int dx=targetX-this.posX;
           int dy=targetY-posY;
           moveSpeed=14;
           aimAt(dx,dy,null);
           duration+=2;
        }
        for(int i=0;i<particles.size();i++){
        	Particle bit=(Particle)particles.get(i);
    		bit.age++;
    		if(bit.age>=4){
    			particles.remove(bit);
    			i--;
    		}
    	}
	}
	
	/**
	 * While frame is below duration, a jittered puff is added on each even frame; type 138 also
	 * picks a random sprite frame for each puff.
	 */
	private final void updateSmoke()
	{
		if(frame<duration)
		{
			if(frame%2==0)
			{
				Particle puff=new Particle();
				puff.x=this.posX+MathUtil.randomOffset(20);
				puff.y=posY+MathUtil.randomOffset(20);
				if(typeId==138)
				   puff.frameIndex=MathUtil.random(2);
				particles.add(puff);
			}
		}
		// The comparison is strict, so finishing comes no earlier than the frame after duration,
		// and only once every puff has reached age 6.
		if(frame>duration)
		{
			if(particles.size()==0)
			   finish();
		}
		for(int i=0;i<particles.size();i++)
        {
        	Particle puff=(Particle)particles.get(i);
    		puff.age++;
    		if(puff.age>=6){
    			particles.remove(puff);
    			i--;
    		}
    	}
	}
	
	
	private final void updateShots()
	{
		// finish is called here, but the rest of the method still runs this call, so markers and
		// debris are aged once more.
		if(frame>=duration)
		{
			finish();
		}
		int angle=0;
		// Frame 0 places 8 markers 45 degrees apart on an ellipse with radii 45 and 35; each cos
		// or sin product is divided by 1000 before it is added.
		if(frame==0)
		{
			for(int i=0;i<8;i++)
			{
				Particle shot=new Particle(this.posX+((MathUtil.cos(angle)*45)/1000),
						    this.posY+((MathUtil.sin(angle)*35)/1000));
				particles.add(shot);
				angle+=45;
			}
		}
		int count=0;
		// Frame 3 places 12 markers 30 degrees apart on a 75 by 45 ellipse. Only variants 11 and
		// 12 read the tile, because otherwise types stays 0 and the type-2 test fails.
		if(frame==3)
		{
			int ang=0;
			for(int i=0;i<12;i++)
			{
				Particle shot=new Particle(this.posX+((MathUtil.cos(ang)*75)/1000),
					    this.posY+((MathUtil.sin(ang)*45)/1000));
				particles.add(shot);
				int types=0;
				if((variant==11||variant==12)&&(types=Game.map.tileAt(shot.x,shot.y))==0||types==2)
				{
					debris.add(shot);
					Effects.spawn((short)110,0,shot.x,shot.y,direction,layer);
				}
				ang+=30;
			}
		}
		// Frame 6, skipped for variant 12, places 24 markers 15 degrees apart on an 85 by 55
		// ellipse. For variant 1 a debris marker spawns effect 110 only when count is even, which
		// is every second marker.
		if(frame==6&&variant!=12)
		{
			int ang=0;
			for(int i=0;i<24;i++)
			{
				count++;
				Particle shot=new Particle(this.posX+((MathUtil.cos(ang)*85)/1000),
					    this.posY+((MathUtil.sin(ang)*55)/1000));
				particles.add(shot);
				int types=0;
				if(variant==1&&((types=Game.map.tileAt(shot.x,shot.y))==0||types==2))
				{
					debris.add(shot);
					if(count%2==0)
					   Effects.spawn((short)110,0,shot.x,shot.y,direction,layer);
				}
				ang+=15;
			}
		}
		// Frame 10 of variant 11 places 32 markers 11 degrees apart on a 115 by 80 ellipse,
		// covering 352 degrees.
		if(frame==10&&variant==11)
		{
			int ang=0;
			for(int i=0;i<32;i++)
			{
				count++;
				Particle shot=new Particle(this.posX+((MathUtil.cos(ang)*115)/1000),
					    this.posY+((MathUtil.sin(ang)*80)/1000));
				particles.add(shot);
				int types=0;
				if((variant==11)&&((types=Game.map.tileAt(shot.x,shot.y))==0||types==2))
				{
					debris.add(shot);
					if(count%2==0)
					   Effects.spawn((short)110,0,shot.x,shot.y,direction,layer);
				}
				ang+=11;
			}
		}
		for(int i=0;i<particles.size();i++)
        {
        	Particle trail=(Particle)particles.get(i);
    		trail.age++;
    		if(trail.age>=3){
    			particles.remove(trail);
    			i--;
    		}
    	}
		// count restarts, so effect 63 marks the first, third and later odd-numbered debris
		// markers removed in this call.
		count=0;
		for(int i=0;i<debris.size();i++)
        {
        	Particle trail=(Particle)debris.get(i);
    		trail.age++;
    		if(trail.age>=8){
    			if(count%2==0)
    			  Effects.spawn((short)63,0,trail.x,trail.y,direction,layer);
    			count++;
    			debris.remove(trail);
    			i--;
    		}
    	}
	}
	
	/**
	 * Advances every shot and removes them all once frame reaches duration. The routine then ends
	 * if Game.time minus startTime has reached level; otherwise it starts a new wave of 4 to 6
	 * frames through emitSpread.
	 */
	private final void updateDirectedShots()
	{
		for(int i=0;i<particles.size();i++)
        {
			LargeSprite shot=(LargeSprite)particles.get(i);
			shot.update();
    		if(frame>=duration)
    		{
    			particles.remove(shot);
    			i--;
    		}
    	}
		
		if(frame>=duration)
		{
			if((Game.time-startTime)>=level)
			{
				particles.clear();
				finish();
			}
			else
			{
				// frame is reset before emitSpread, so frame is not -1 there and no clear happens;
				// the loop above has already emptied the list.
				duration=MathUtil.randomBetween(4,6);
				frame=0;
				emitSpread(moveSpeed,angle,baseAngle,0,burstCount);
		    }
		}
	}
	
	/**
	 * Runs the same wave cycle as updateDirectedShots; its dms of 10 gives each new shot and
	 * mirror a tint from MathUtil.random(10).
	 */
	private final void updateRadialShots()
	{
		for(int i=0;i<particles.size();i++)
        {
			LargeSprite shot=(LargeSprite)particles.get(i);
			shot.update();
    		if(frame>=duration)
    		{
    			particles.remove(shot);
    			i--;
    		}
    	}
		
		if(frame>=duration)
		{
			if((Game.time-startTime)>=level)
			{
				particles.clear();
				 finish();
			}
			else
			{
				duration=MathUtil.randomBetween(4,6);
				frame=0;
				emitSpread(moveSpeed,angle,baseAngle,10,burstCount);
			}
		}
	}
	
	/**
	 * Works like updateExplosion, except that a trail bit is left on every moving frame and only
	 * effect 25 is spawned on landing.
	 */
	private final void updateBurst()
	{
		if(frame==duration)
		{
			applyHit(1,target);
			Effects.spawn((short)25,0,targetX,targetY,direction,layer);
		}
        if(frame>=duration)
        {
        	if(particles.size()==0)
               finish();
        }else if(frame>=1)
        {
        	Particle bit = new Particle(this.posX,this.posY);
        	particles.add(bit);
        	this.posX+=velX*1;
            posY+=velY*1;
        }
        if(frame==1)
        {
           if(target!=null)
           {
        	   targetY=target.screenY-target.height/2;
           }
           int dx=targetX-this.posX;
           int dy=targetY-posY;
           moveSpeed=14;
           aimAt(dx,dy,null);
           duration+=2;
        }
        for(int i=0;i<particles.size();i++){
        	Particle bit=(Particle)particles.get(i);
    		bit.age++;
    		if(bit.age>=4){
    			particles.remove(bit);
    			i--;
    		}
    	}
	}
	
	/**
	 * Flies on its current velocity without aiming; the hit lands at frame equal to duration only
	 * when a target is set.
	 */
	private final void updateSpinUp()
	{
		if(frame==duration&&target!=null)
		{
			applyHit(1,target);
			// Variant 5 uses mode 4 for the impact and mode 3 for effect 93; effect 93 goes to the
			// actor's own position, not to the target point.
			if(variant==5)
				Effects.spawn((short) 25, 4, targetX, targetY,
						direction, layer);
			else
				Effects.spawn((short) 25, 0, targetX, targetY,
						direction, layer);
		}
        if(frame>=duration)
        {
        	if(frame==duration&&target!=null)
        	{
        		int mode=0;
        		if(variant==5)
        			mode=3;
        		Effects.spawn((short)93,mode,this.posX,posY,direction,layer);
        	}
            if(particles.size()==0)
               finish();
        }else
        {
        	// Variants 1 and above leave a trail drop on each moving frame; variant 0 moves
        	// without one.
        	if(variant>=1)
        	{
        		Particle drop = new Particle(this.posX,this.posY);
        		particles.add(drop);
        	}
        	this.posX+=velX*1;
            posY+=velY*1;
        }
        for(int i=0;i<particles.size();i++){
        	Particle drop=(Particle)particles.get(i);
    		drop.age++;
    		if(drop.age>=3){
    			particles.remove(drop);
    			i--;
    		}
    	}
	}
	
	/**
	 * Lands its hit at frame equal to duration; the impact effects are placed at the target's
	 * vertical middle, read from the target rather than from targetX and targetY.
	 */
	private final void updateBlast()
	{
		if(frame==duration)
		{
			applyHit(1,target);
			if(target!=null)
			{
			  // This only runs when frame equals duration, so the mode is 0 only when duration is
			  // below 3; a duration of 6 gives 6/3 = 2 and mode 1.
			  Effects.spawn((short)19,((frame/3)==0?0:1),
					  target.screenX,target.screenY-target.height/2,direction,layer);
		      Effects.spawn((short) 93, 0, target.screenX,
		    		target.screenY-target.height/2,direction, layer);
			  if(variant==2)
		      Effects.spawn((short)108,6,target.screenX,
		    		  target.screenY-target.height/2,direction,layer);
			}
		}
        if(frame>=duration)
        {
        	if(particles.size()==0)
               finish();
        }else
        {
        	// Variant 2 leaves two bits per frame, at 16 below and 16 above the path's y.
        	if(variant==2)
        	{
        	    Particle bit = new Particle(this.posX,this.posY-16);
        	    particles.add(bit);
        	    bit = new Particle(this.posX,this.posY+16);
        	    particles.add(bit);
        	}
        	this.posX+=velX*1;
            posY+=velY*1;
        }
        for(int i=0;i<particles.size();i++){
        	Particle bit=(Particle)particles.get(i);
    		bit.age++;
    		if(bit.age>=3){
    			particles.remove(bit);
    			i--;
    		}
    	}
	}
	
	/**
	 * Pins the actor to the target on each frame, using the same y formulas as setupPhase for
	 * variants 0 and 1.
	 */
	private final void updateAim()
	{
		if(target!=null)
		{
			posX=target.screenX;
			if(variant==0)
			   posY=target.screenY-target.height/2;
			else if(variant==1)
			   posY=target.screenY-target.height-8;
		}
        if(frame>=duration)
            finish();
	}
	
	/**
	 * Particles move with dy growing by one per call and are never pruned, so the actor ends at
	 * duration whatever is left.
	 */
	private final void updateFade()
	{
		for(int i=0;i<particles.size();i++)
        {
        	Particle pulse=(Particle)particles.get(i);
    		pulse.step();
    		pulse.dy++;
        }
		if(frame>=duration)
			finish();
	}
	
	/**
	 * Darts fall with dy growing until settleAge and then stop; a dart that settles on a tile type
	 * other than 0 or 2 gets age 100, so it is removed in the same pass.
	 */
	private final void updateHoming()
	{
		if(frame==10)
		   marker=-1;
		for(int i=0;i<particles.size();i++)
        {
        	Particle dart=(Particle)particles.get(i);
        	dart.step();
        	if(dart.age<dart.settleAge)
        	{
        		dart.dy++;
        	}else if(dart.age==dart.settleAge)
        	{
        		dart.dx=0;
        		dart.dy=0;
        		int type=0;
        		if((type=Game.map.tileAt(dart.x,dart.y))!=0&&type!=2)
        			dart.age=100;
        	}
        	if(dart.age>=100||dart.age>=dart.lifetime){
    			particles.remove(dart);
    			i--;
    		}
        }
		if(frame>=duration)
			finish();
	}
	
	/**
	 * Adds a state-1 animation to the updateHoming fall and settle for some of the settled darts.
	 */
	private final void updateSeeking()
	{
		if(frame==10)
		   marker=-1;
		for(int i=0;i<particles.size();i++)
        {
        	Particle dart=(Particle)particles.get(i);
        	dart.step();
        	if(dart.state==1)
        	{
        		// In state 1 the frame counts up over the final ticks: with lifetime 10, age 9
        		// gives 2-(10-9) = 1 and age 10 gives 2; any result out of range is clamped to 2.
        		if(dart.age>(dart.lifetime-2))
        	    {
        		    dart.frameIndex=2-(dart.lifetime-dart.age);
        	    }
        		if(dart.frameIndex>2||dart.frameIndex<0)
        			dart.frameIndex=2;
        	}
        	if(dart.age<dart.settleAge)
        	{
        		dart.dy++;
        	}else if(dart.age==dart.settleAge)
        	{
        		dart.dx=0;
        		dart.dy=0;
        		int type=0;
        		if((type=Game.map.tileAt(dart.x,dart.y))!=0&&type!=2)
        			dart.age=100;
        		else if(typeId!=115&&
        				MathUtil.random(2)==0&&
        				    (dart.frameIndex==2||dart.frameIndex==3))
        		{
                    dart.state=1;
                    dart.frameIndex=0;
        		}
        	}
        	if(dart.age>=100||dart.age>=dart.lifetime){
    			particles.remove(dart);
    			i--;
    		}
        }
		// Ends once the darts are gone after duration, or at frame 80 whatever remains.
		if((frame>=duration&&particles.size()==0)||frame>=80)
			finish();
	}
	
	/**
	 * Emits three drops per frame up to and including the duration frame. Random starting ages
	 * make them expire at different times, and each drop falls 2 per call until age 4.
	 */
	private final void updateRain()
	{
		if(frame<=duration)
		{
			for(int j=0;j<3;j++)
			{
				Particle drop = new Particle(this.posX+MathUtil.randomOffset(4),this.posY+MathUtil.randomOffset(4));
				drop.age=MathUtil.random(3);
				particles.add(drop);
			}
			posX+=velX*1;
			posY+=velY*1;
		}
		if(frame==duration)
		{
			Effects.spawn((short)1,0,targetX,targetY,direction,layer);
		}
		if(frame>=duration)
		{
			if(particles.size()==0)
			{
			   finish();
			}
		}
		for(int i=0;i<particles.size();i++){
        	Particle rain=(Particle)particles.get(i);
        	rain.y+=2*1;
    		rain.age++;
    		if(rain.age>=4){
    			particles.remove(rain);
    			i--;
    		}
    	}
	}
	
	/**
	 * Aging runs before creation, so the one ring made at frame 2, with lifetime 6 and sheet
	 * variant+1, is first aged on the next call.
	 */
	private final void spawnRing2()
	{
		for(int i=0;i<particles.size();i++)
        {
        	Particle rings=(Particle)particles.get(i);
    		rings.age++;
    		if(rings.age>=rings.lifetime){
    			particles.remove(rings);
    			i--;
    		}
        }
        if(frame==2)
        {
			Particle part = new Particle();
			part.x=this.posX;
			part.y=this.posY;
			part.lifetime=6;
			part.sprite=new SpriteSheet(variant+1,55,55);
			particles.add(part);
		}
		if(frame>=duration&&particles.size()==0)
		{
			finish();
		}
	}
	
	/**
	 * While active, it trails mist and moves until frame 5, stops there, and from frame 10 steers
	 * through track. It never compares frame with duration, so it ends only after active is
	 * cleared.
	 */
	private final void updateWhirl()
	{
		if(active)
		{
			if(frame%2==0)
			   for(int i=0;i<3;i++)
			   {
			   	 Particle mist = new Particle(this.posX+MathUtil.randomOffset(4),this.posY+MathUtil.randomOffset(4));
			   	 mist.age=MathUtil.random(3);
			   	 particles.add(mist);
			   }
			if(frame<=5)
			{
				this.posX+=velX*1;
				posY+=velY*1;
			}
			if(frame==5)
			{
                velX=0;
                velY=0;
			}
			if(frame==10)
			{
				duration=60;
				moveSpeed=10000;
				drawMode=2;
				heading=0;
				// Direction 0 sets heading 180 and direction 2 sets heading 0; any other direction
				// keeps heading 0.
				switch(direction)
				{
				    case 0: heading=180; break;
				    case 2: heading=0; break;
				}
                thrust=4096;
				velX=0;
		        velY=0;
		        spin=0;
                dirX=(thrust*MathUtil.cos(heading)>>10);
                dirY=(thrust*MathUtil.sin(heading)>>10);
			}
			if(frame>=10)
			{
				track(target,0);
			}
		}else
		{
		    // After active is cleared, the actor waits for the mist to drain and then ends with
		    // effect 91 at its last position.
		    if(particles.size()==0)
		    {
			    finish();
			    Effects.spawn((short)91,0,this.posX,this.posY,direction,layer);
			}
		}
		for(int i=0;i<particles.size();i++)
        {
        	Particle trail=(Particle)particles.get(i);
        	trail.y+=2*1;
    		trail.age++;
    		if(trail.age>=6){
    			particles.remove(trail);
    			i--;
    		}
    	}
	}
	
	/**
	 * For typeId 22 this only clears active, so updateWhirl can drain its trail; any other type
	 * ends at once.
	 */
	public final void stopFiring()
	{
		if(typeId==22)
		   active=false;
		else
           finish();
	}
	
	/**
	 * Sets frame to -1, which emitSpread reads as a request to clear the list.
	 */
	private final void finish()
	{
		finished=true;
		frame=-1;
	}
	
	/**
	 * Needs a non-null target, because it reads the target's position directly; variants other
	 * than 0 and 1 only copy x.
	 */
	private final void setupPhase()
	{
		posX=target.screenX;
		if(variant==0)
		{
            spriteRenderer=new SpriteSheet(55,32,30);
		    duration=6;
		    drawMode=1;
		    posY=target.screenY-target.height/2;
		}
		else if(variant==1)
		{
            spriteRenderer=new SpriteSheet(56,28,15);
		    duration=8;
		    drawMode=2;
		    posY=target.screenY-target.height-8;
		}
	}
	
	/**
	 * Stores the current position as the origin that spawnAndMove resets to and emitSpread
	 * launches around, so the position must be set first.
	 */
	private final void initSprites()
	{
		backSprite=new SpriteSheet(50,48,48,32,32);
		drawMode=2;
		spriteRenderer=new SpriteSheet(0,14,14);
		effectSprite=new SpriteSheet(52,5,5);
		originX = posX;
		originY = posY;
	}
	
	/**
	 * Picks a sprite pair for variants 0 and 1, then a random launch velocity: velX is negated for
	 * direction 0 and velY is always negative.
	 */
	private final void initVariantMotion()
	{
		switch(variant)
		{
		    case 0: spriteRenderer=new SpriteSheet(51,9,9);
		    effectSprite=new SpriteSheet(52,5,5);
		    break;
		    case 1: spriteRenderer=new SpriteSheet(53,9,9);
		    effectSprite=new SpriteSheet(54,5,5);
		    break;
		}
		velX=MathUtil.randomBetween(2,7);
		if(direction==0)
	 	    velX=-velX;
		velY=-MathUtil.randomBetween(6,10);
		duration=30;
	}
	
	/**
	 * When Game.skipEffects returns true, the actor ends at once without sparks; otherwise sparks
	 * with even index get a negative dx, so the spray goes both ways.
	 */
	private final void spawnSparks()
	{
		if(Game.skipEffects())
		{
			finish();
			return;
		}
		drawMode=2;
		spriteRenderer=new SpriteSheet(48,12,11);
		effectSprite=new SpriteSheet(30,38,38);
		duration=MathUtil.randomBetween(12,16);
		int s=MathUtil.randomBetween(3,7);
		for(int j=0;j<s;j++)
		{
			Particle part = new Particle();
			part.x=this.posX+MathUtil.randomOffset(5);
			part.y=this.posY+MathUtil.randomOffset(7);
			part.frameIndex=MathUtil.random(spriteRenderer.frameCount);
			part.flip=MathUtil.random(2);
			part.dy=-MathUtil.randomBetween(6,9);
			part.dx=MathUtil.randomBetween(1,4);
			if(j%2==0)
				part.dx=-part.dx;
			particles.add(part);
		}
	}
	
	/**
	 * Variant 1 raises the low bounds by 50 and the high bounds by 100: velX 200 to 500 and velY
	 * -750 to -1100, against 150 to 400 and -700 to -1000.
	 */
	private final void randomizeVelocity()
	{
		int plus=0;
		if(variant==1)
			plus=50;
		velX=MathUtil.randomInRange(plus+150,400+(plus<<1));
		velY=-MathUtil.randomBetween(plus+700,1000+(plus<<1));
	}
	
	// emits mirrored pairs of shots spread over a half circle around the origin
	private final void emitSpread(int spd,
			                int scnt,int ecnt,
			                int dms,int shot)
	{
		// The list is cleared only in the finish state; otherwise new shots are added beside any
		// still alive.
		if(frame==-1)
		  particles.clear();
		int smax=shot;
		colors=new int[smax];
		// Raising ecnt to scnt+1 keeps the distance range from being empty.
		if(ecnt<=scnt) ecnt=scnt+1;
		for(int i=0;i<smax;i++)
		{
			// When MathUtil.random(2) returns 0, a random entry of the phase row is used;
			// otherwise the entry at index 2.
			if(MathUtil.random(2)==0)
			colors[i]=palettes[phase][MathUtil.random(3)];
			else
			colors[i]=palettes[phase][2];
		}
		for(int i=0;i<smax;i++)
		{
			LargeSprite dart = new LargeSprite();
            // Each pair gets its own 180/smax degree sector with 5 degrees left clear at each
            // edge: with 6 pairs, pair 0 uses 5 to 25 and pair 1 uses 35 to 55. Sectors of 10
            // degrees or less invert the range, so the end is forced one past the start.
            int angleStart=5+(180/smax)*i;
            int angleEnd=(180/smax)+(180/smax)*i-5;
            if(angleEnd<=angleStart)
            	angleEnd=angleStart+1;
            int dist=MathUtil.randomBetween(scnt,ecnt);
            int mspd=MathUtil.randomBetween(spd,spd+3);
            int angle=MathUtil.randomBetween(angleStart,angleEnd);
            int p=MathUtil.randomBetween(13,23);
            // Eight pairs use an inner offset of 50 to 70 instead of 13 to 23.
            if(shot==8)
		      p=MathUtil.randomBetween(50,70);
            boolean bright=false;
            if(MathUtil.random(4)==0)
            	bright=true;
            int smangle=MathUtil.normalizeAngle(angle%360);
            // Each shot starts dist+p from the origin and is launched toward a point p from the
            // origin on the same ray. Its velocity uses that ray's sine and cosine, so it points
            // from the outer point toward the inner one.
            int xs=originX-(MathUtil.sin(smangle)*(dist+p));
            int ys=originY-(MathUtil.cos(smangle)*(dist+p));
            int xd=originX-(MathUtil.sin(smangle)*(p));
            int yd=originY-(MathUtil.cos(smangle)*(p));
            dart.launch(xs,ys,xd,yd,
            		MathUtil.sin(smangle)*mspd,
            		MathUtil.cos(smangle)*mspd,
            		bright);
            if(dms>1)
              dart.tint=MathUtil.random(dms);
            particles.add(dart);
            LargeSprite mirror = new LargeSprite();
            // The mirror is turned 180 degrees plus a small random extra, putting it in the
            // opposite half circle with the same distance, speed and brightness.
            int startm=smangle+(180+MathUtil.randomInRange(2,5));
            int smanglem=MathUtil.normalizeAngle(startm%360);
            mirror.launch(originX-(MathUtil.sin(smanglem)*(dist+p)),
            		originY-(MathUtil.cos(smanglem)*(dist+p)),
            		originX-(MathUtil.sin(smanglem)*(p)),
            		originY-(MathUtil.cos(smanglem)*(p)),
            		MathUtil.sin(smanglem)*mspd,
            		MathUtil.cos(smanglem)*mspd,
            		bright);
            if(dms>1)
               mirror.tint=MathUtil.random(dms);
            particles.add(mirror);
		}
	}
	
	/**
	 * Needs a non-null target: the actor's current position becomes targetX, targetY, and the
	 * actor moves to the target's screen position. Shards start with y between 0 and -30 and a dy
	 * of 3 to 8.
	 */
	private final void spawnDebris(int count)
	{
		spriteRenderer=new SpriteSheet(179,54,25);
		for(int i=0;i<count;i++)
		{
			Particle shard = new Particle();
			shard.y=-MathUtil.random(30);
			shard.dy=MathUtil.randomInRange(3,8);
			shard.frameIndex=3+MathUtil.random(3);
			particles.add(shard);
		}
		targetX=this.posX;
		targetY=posY;
		this.posX=target.screenX;
		posY=target.screenY;
	}
}
