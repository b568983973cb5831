/*
 * A multi-mode visual effect actor: each private update routine advances one effect style by one
 * step. Most routines move the emitter by vx and vy, spawn particles into a shared list, age or
 * update them, and remove those past a limit. Several strike the target with hitTarget and add
 * screen effects with GameScreen.addEffect at endStep. The step and endStep counters coordinate
 * this, and most routines call finish only once step has reached endStep and the particle list has
 * drained. The init and spawn helpers set sprites, speeds and particles, and launchVolley refills
 * the list with paired Quad rays for the sweep modes.
 */
package game5;

public final class Boss extends Actor2
{
    /**
     * Sub-mode selector read by most routines; the values tested are 0, 1, 2, 3, 5, 11 and 12, and
     * each routine gives them its own meaning.
     */
    private byte variant=0;
    /**
     * Holds Particle objects in most modes and Quad objects in the sweep modes, so the casts in
     * each routine depend on which spawner filled it.
     */
    private ObjectList particles=new ObjectList();
    /**
     * Ring points whose tile code is 0 or 2. They are aged separately from particles and removed
     * at age 8, so they outlive the ring itself.
     */
    private ObjectList hits=new ObjectList();
    /**
     * May be null in some modes: the charge, launch, strike, wave and follow routines check it,
     * but initPhase and spawnDebris read it directly, so those two need it set first.
     */
    private Actor target;
    /**
     * Cleared only by cancel for monsterId 22. updateEntrance then stops spawning and homing and
     * waits for its particles to drain.
     */
    private boolean active=true;

    /**
     * Start time for the sweep modes: the time since it, read from GameState3.clock, is compared
     * against duration to decide whether to launch another volley.
     */
    private long lastTick;
    private int duration;
    /**
     * Passed as the ray-pair count to launchVolley, so it sets how many pairs each sweep volley
     * spawns.
     */
    private int attackCount=0;

    private int[][] grid;
    /**
     * Shared colour table indexed first by kind and then by 0 to 2; launchVolley reads only those
     * three columns.
     */
    private static int[][] palette2;
    /**
     * One colour per ray pair, reallocated on every volley with length equal to that volley's
     * count.
     */
    private int[] palette;

    private int kind;

    /**
     * spawnX and burstLeft are passed to launchVolley as the range for each ray's length beyond
     * its inner gap.
     */
    private int spawnX;
    private int burstLeft;


    /**
     * Moves the emitter, then updates and culls its particles, and spawns a new burst while step
     * is below endStep. burstCounts is indexed by step, so it needs at least endStep entries.
     */
    private void advanceAndSpawn()
    {
        x+=vx;
        y+=vy;

        // On steps 2, 4 and 6 x snaps back to a point size*24 left of originX, giving a stuttering
        // advance before the run-up.
        if(step==2||step==4||step==6)
        {
            x=originX-size*24;
        }

        if(step>=7&&vx<=20)
        {
            // From step 7 vx grows by 2*size per step while it is at most 20. The last add can
            // overshoot 20: with vx 20 and size 3 it becomes 26.
            vx+=size<<1;
        }

        for(int i=0;i<particles.size();i++)
        {
            Particle p;
            (p=(Particle)particles.get(i)).update();

            if(burstType==0&&p.age==2) p.state=0;

            if(p.age>=p.life)
            {
                particles.remove(p);
                // Stepping i back keeps the loop on the element that shifted into the removed
                // slot; every culling loop below does the same.
                i--;
            }
        }

        if(step<endStep)
        {
            if(burstType==1)
            {
                // Spawns burstCounts[step]+1 particles centred on y, 20 apart. For a count of 2
                // the offsets are -20, 0 and 20, and only the middle one gets life 4.
                for(int i=0;i<=burstCounts[step];i++)
                {
                    final Particle part=new Particle();
                    part.x=x;
                    part.y=y-burstCounts[step]*10+i*20;

                    if(burstCounts[step]>=2)
                    {
                        if(burstCounts[step]==2)
                        {
                            if(i==1) part.life=4;
                            else part.life=2;
                        }
                        else if(burstCounts[step]==3)
                        {
                            // With a count of 3 the four offsets are -30, -10, 10 and 30. The two
                            // inner ones (i 1 and 2) live 4 and the outer ones 2.
                            if(i==1||i==2)
                            {
                                part.life=4;
                            }
                            else part.life=2;
                        }
                        else
                        {
                            // For counts of 4 or more, i 2 lives 6, its neighbours 4 and the rest
                            // 2. At a count of 4 the offsets run from -40 to 40, so i 2 sits at
                            // the centre.
                            if(i==2) part.life=6;
                            else if(i==1||i==3) part.life=4;
                            else part.life=2;
                        }
                    }
                    else
                    {
                        part.life=2;
                    }

                    particles.add(part);
                }
            }
            else if(burstCounts[step]==2)
            {
                // Bursts other than type 1 add a single state-1 particle only on steps whose count
                // is exactly 2.
                final Particle part=new Particle();
                part.x=x;
                part.y=y;
                part.state=1;
                part.life=4;
                particles.add(part);
            }
        }

        if(step>=endStep)
        {
            if(particles.size()==0)
            {
                finish();
            }
        }
    }


    /**
     * Culls particles after three agings. After endStep it finishes once they are gone; before
     * that, variants 2 and 3 add one jittered particle every even step.
     */
    private void ageParticles()
    {
        for(int i=0;i<particles.size();i++)
        {
            final Particle nuevo=(Particle)particles.get(i);
            final Particle part=nuevo;
            part.age++;
            if(part.age>=3)
            {
                particles.remove(part);
                i--;
            }
        }

        if(step>=endStep)
        {
            if(particles.size()==0)
            {
                finish();
            }
        }
        else if(variant==2||variant==3)
        {
            if(step%2==0)
            {
                final Particle part=new Particle(x+GameMath.randomNonZero(15),y+GameMath.randomNonZero(20));
                particles.add(part);
            }
        }
    }


    /**
     * Projectile that travels from step 1, re-aims once at step 1 and strikes at endStep. Variant
     * 1 leaves a trail.
     */
    private void updateCharge()
    {
        if(step==endStep)
        {
            // The strike happens exactly once, when step equals endStep. Variant 1 uses effect 25
            // and the others effect 8, and all add effect 93 in state 2.
            hitTarget(1,target);


            if(variant==1)
            {
                GameScreen.addEffect((short)25,0,targetX,targetY,facing,owner);
            }
            else
            {
                GameScreen.addEffect((short)8,0,targetX,targetY,facing,owner);
            }

            GameScreen.addEffect((short)93,2,targetX,targetY,facing,owner);
        }

        if(step>=endStep)
        {
            if(particles.size()==0)
            {
                finish();
            }
        }
        else if(step>=1)
        {
            // The trail particle takes the position before this step's move, so it lags one step
            // behind the projectile.
            if(variant==1)
            {
                final Particle part=new Particle(x,y);
                particles.add(part);
            }

            x+=vx;
            y+=vy;
        }

        // The step-1 move above still uses the old velocity; aimAt then sets the new heading with
        // spread 14. It runs after targetY is refreshed to the target's middle, and endStep is
        // pushed back 2 steps.
        if(step==1)
        {
            if(target!=null)
            {
                targetY=target.posY-target.height/2;
            }
            final int dx=targetX-x;
            final int dy=targetY-y;

            spread=14;
            aimAt(dx,dy,null);
            endStep+=2;
        }

        // Particles are aged after the finish check, so finish sees the list as it stood after the
        // previous step's culling.
        for(int i=0;i<particles.size();i++)
        {
            final Particle nuevo=(Particle)particles.get(i);
            final Particle part=nuevo;
            part.age++;
            if(part.age>=4)
            {
                particles.remove(part);
                i--;
            }
        }
    }

    /**
     * Spawns a jittered particle every even step before endStep; for monsterId 138 it randomly
     * picks state 0 or 1.
     */
    private void updateSpread()
    {
        if(step<endStep)
        {
            if(step%2==0)
            {
                final Particle part;
                (part=new Particle()).x=x+GameMath.randomNonZero(20);
                part.y=y+GameMath.randomNonZero(20);
                if(monsterId==138)
                {
                    part.state=GameMath.randomBelow(2);
                }
                particles.add(part);
            }
        }

        // Uses a strict greater-than, so finishing can happen one step later than in the other
        // modes.
        if(step>endStep)
        {
            if(particles.size()==0)
            {
                finish();
            }
        }

        for(int i=0;i<particles.size();i++)
        {
            final Particle nuevo=(Particle)particles.get(i);
            final Particle part=nuevo;
            part.age++;

            // Particles here last six agings, the longest fixed lifetime among these routines.
            if(part.age>=6)
            {
                particles.remove(part);
                i--;
            }
        }
    }


    /**
     * Expanding ellipse rings at steps 0, 3, 6 and 10. Depending on variant, ring points are
     * tested against the tile map and matching ones go to hits for delayed impact effects.
     */
    private void updateRing()
    {
        // finish does not return, so the rest of this call still runs and culls particles on the
        // final step.
        if(step>=endStep)
        {
            finish();
        }

        if(step==0)
        {
            int deg=0;

            // Eight points every 45 degrees, scaled 45 horizontally and 35 vertically, so the ring
            // is wider than it is tall.
            for(int i=0;i<8;i++)
            {
                final int px=x+GameMath.cos(deg)*45/1000;
                final int py=y+GameMath.sin(deg)*35/1000;
                final Particle part=new Particle(px,py);
                particles.add(part);
                deg+=45;
            }
        }

        int deg=0;

        if(step==3)
        {
            int code;
            int count;
            deg=0;
            count=12;

            // Twelve points every 30 degrees on a 75 by 45 ellipse. Variants 11 and 12 check each
            // point's tile code, and codes 0 or 2 become hits with effect 110.
            for(int i=0;i<count;i++)
            {
                final int   px=x+GameMath.cos(deg)*75/1000;
                final int py=y+GameMath.sin(deg)*45/1000;

                final Particle part=new Particle(px,py);
                particles.add(part);


                if(variant==11||variant==12)
                {
                    code=GameState3.tileMap.codeAt(part.x,part.y);

                    if(code==0||code==2)
                    {
                        hits.add(part);
                        GameScreen.addEffect((short)110,0,part.x,part.y,facing,owner);
                    }
                }

                deg+=30;
            }
        }

        if(step==6&&variant!=12)
        {
            int code;
            deg=0;

            // Twenty-four points every 15 degrees on an 85 by 55 ellipse. rot counts points, not
            // hits, so effect 110 fires only for matching points at odd i (rot 2, 4 and so on).
            for(int i=0,rot=0;i<24;i++)
            {
                rot++;
                final int px=x+GameMath.cos(deg)*85/1000;
                final int py=y+GameMath.sin(deg)*55/1000;
                final Particle part=new Particle(px,py);
                particles.add(part);

                if(variant==1)
                {
                    code=GameState3.tileMap.codeAt(part.x,part.y);

                    if(code==0||code==2)
                    {
                        hits.add(part);
                        if(rot%2==0)
                        {
                            GameScreen.addEffect((short)110,0,part.x,part.y,facing,owner);
                        }
                    }
                }
                deg+=15;
            }
        }

        if(step==10&&variant==11)
        {
            deg=0;
            // Thirty-two points at 11-degree steps cover 0 to 341 degrees on a 115 by 80 ellipse,
            // so this ring is not quite closed.
            for(int i=0,rot=0;i<32;i++)
            {
                rot++;
                final int px=x+GameMath.cos(deg)*115/1000;
                final int py=y+GameMath.sin(deg)*80/1000;
                final Particle part=new Particle(px,py);
                particles.add(part);

                if(variant==11)
                {
                    int code;
                    code=GameState3.tileMap.codeAt(part.x,part.y);

                    if(code==0||code==2)
                    {
                        hits.add(part);
                        if(rot%2==0)
                        {
                            GameScreen.addEffect((short)110,0,part.x,part.y,facing,owner);
                        }
                    }
                }

                deg+=11;
            }
        }

        for(int i=0;i<particles.size();i++)
        {
            final Particle nuevo=(Particle)particles.get(i);
            final Particle part=nuevo;
            part.age++;
            if(part.age>=3)
            {
                particles.remove(part);
                i--;
            }
        }

        // rot counts removals in this call only, starting at 0. The first, third and later
        // odd-numbered expired hits each add effect 63.
        for(int i=0,rot=0;i<hits.size();i++)
        {
            final Particle nuevo=(Particle)hits.get(i);
            final Particle part=nuevo;
            part.age++;
            if(part.age>=8)
            {
                if(rot%2==0)
                {
                    GameScreen.addEffect((short)63,0,part.x,part.y,facing,owner);
                }
                rot++;
                hits.remove(part);
                i--;
            }
        }
    }

    /**
     * Runs a sweep volley and, after each endStep, either finishes once duration has passed since
     * lastTick or starts a new volley. Every item in the list is cast to Quad.
     */
    private void updateSweep()
    {
        for(int i=0;i<particles.size();i++)
        {
            final Quad part;
            (part=(Quad)particles.get(i)).update();
            // Once endStep is reached, every quad is removed after its last update, so the list is
            // empty before the reset or finish.
            if(step>=endStep)
            {
                particles.remove(part);
                i--;
            }
        }
        if(step>=endStep)
        {
            final long elapsed=GameState3.clock-lastTick;

            if(elapsed>=duration)
            {
                particles.clear();
                finish();
                return;
            }
            else
            {
                // A new volley gets a fresh random endStep between 4 and 6 and restarts step at 0.
                // Padding 0 means each quad keeps its default starting frame.
                endStep=GameMath.randomInRange(4,6);
                step=0;
                launchVolley(spread,spawnX,burstLeft,0,attackCount);
            }
        }
    }


    /**
     * Same as updateSweep, except padding 10 gives each new quad a random starting frame below 10,
     * so the rays animate out of phase.
     */
    private void updateSweepAlt()
    {
        for(int i=0;i<particles.size();i++)
        {
            final Quad part;
            (part=(Quad)particles.get(i)).update();
            if(step>=endStep)
            {
                particles.remove(part);
                i--;
            }
        }
        if(step>=endStep)
        {
            final long elapsed=GameState3.clock-lastTick;

            if(elapsed>=duration)
            {
                particles.clear();
                finish();
                return;
            }
            else
            {
                endStep=GameMath.randomInRange(4,6);
                step=0;
                launchVolley(spread,spawnX,burstLeft,10,attackCount);
            }
        }
    }

    /**
     * Like updateCharge, but it always leaves a trail and adds only effect 25 on the hit.
     */
    private void updateLaunch()
    {
        if(step==endStep)
        {
            hitTarget(1,target);
            GameScreen.addEffect((short)25,0,targetX,targetY,facing,owner);
        }

        if(step>=endStep)
        {
            if(particles.size()==0)
            {
                finish();
            }
        }
        else if(step>=1)
        {
            final Particle part=new Particle(x,y);
            particles.add(part);

            x+=vx;
            y+=vy;
        }

        if(step==1)
        {
            if(target!=null)
            {
                targetY=target.posY-target.height/2;
            }
            final int dx=targetX-x;
            final int dy=targetY-y;

            spread=14;
            aimAt(dx,dy,null);
            endStep+=2;
        }

        for(int i=0;i<particles.size();i++)
        {
            final Particle nuevo=(Particle)particles.get(i);
            final Particle part=nuevo;
            part.age++;
            if(part.age>=4)
            {
                particles.remove(part);
                i--;
            }
        }
    }

    /**
     * Straight projectile that moves from step 0 without re-aiming. The hit and both effects at
     * endStep require a non-null target.
     */
    private void updateStrike()
    {
        if(step==endStep&&target!=null)
        {
            hitTarget(1,target);
            if(variant==5)
            {
                // Variant 5 uses state 4 here and state 3 for effect 93 below; the others use
                // state 0 for both.
                GameScreen.addEffect((short)25,4,targetX,targetY,facing,owner);
            }
            else
            {
                GameScreen.addEffect((short)25,0,targetX,targetY,facing,owner);
            }
        }

        if(step>=endStep)
        {
            if(step==endStep&&target!=null)
            {
                int state=0;
                if(variant==5)
                {
                    state=3;
                }
                // Unlike updateCharge, effect 93 is placed at the projectile's own position, not
                // at the target point.
                GameScreen.addEffect((short)93,state,x,y,facing,owner);
            }

            if(particles.size()==0)
            {
                finish();
            }
        }
        else
        {
            if(variant>=1)
            {
                final Particle part=new Particle(x,y);
                particles.add(part);
            }

            x+=vx;
            y+=vy;
        }

        for(int i=0;i<particles.size();i++)
        {
            final Particle nuevo=(Particle)particles.get(i);
            final Particle part=nuevo;
            part.age++;
            if(part.age>=3)
            {
                particles.remove(part);
                i--;
            }
        }
    }

    /**
     * Projectile that strikes at endStep and places its impact effects at the target's vertical
     * middle. Variant 2 leaves a double trail and adds effect 108.
     */
    private void updateWave()
    {
        if(step==endStep)
        {
            hitTarget(1,target);

            if(target!=null)
            {
                // Evaluated at endStep, so the state depends only on endStep: 2 gives 0 and 5
                // gives 1.
                final int state=step/3==0?0:1;

                GameScreen.addEffect((short)19,state,target.posX,target.posY-target.height/2,facing,owner);
            }

            if(target!=null)
            {
                GameScreen.addEffect((short)93,0,target.posX,target.posY-target.height/2,facing,owner);
            }
            if(target!=null)
            {
                if(variant==2)
                {
                    GameScreen.addEffect((short)108,6,target.posX,target.posY-target.height/2,facing,owner);
                }
            }
        }

        if(step>=endStep)
        {
            if(particles.size()==0)
            {
                finish();
            }
        }
        else
        {
            if(variant==2)
            {
                // Two trail particles 16 above and 16 below the path give variant 2 a twin-line
                // look.
                Particle part=new Particle(x,y-16);
                particles.add(part);
                part=new Particle(x,y+16);
                particles.add(part);
            }

            x+=vx;
            y+=vy;
        }

        for(int i=0;i<particles.size();i++)
        {
            final Particle nuevo=(Particle)particles.get(i);
            final Particle part=nuevo;
            part.age++;
            if(part.age>=3)
            {
                particles.remove(part);
                i--;
            }
        }
    }

    /**
     * Keeps the effect on the target: at its middle for variant 0, or 8 above its top for variant
     * 1. It finishes at endStep regardless of particles.
     */
    private void followTarget()
    {
        if(target!=null)
        {
            x=target.posX;
            if(variant==0)
            {
                y=target.posY-target.height/2;
            }
            else if(variant==1)
            {
                y=target.posY-target.height-8;
            }
        }

        if(step>=endStep)
        {
            finish();
        }
    }

    /**
     * Moves particles with gravity (vy grows by one each step) and never removes them. It finishes
     * at endStep even if particles remain.
     */
    private void ageEffects()
    {
        for(int i=0;i<particles.size();i++)
        {
            final Particle part;
            (part=(Particle)particles.get(i)).update();
            part.vy++;
        }

        if(step>=endStep)
        {
            finish();
        }
    }

    /**
     * Falling debris: each particle accelerates down until its landAge, then stops and survives
     * only on tile code 0 or 2.
     */
    private void updateCollapse()
    {
        if(step==10)
        {
            // At step 10 resetTick is set to -1; updateHoming does the same.
            resetTick=-1;
        }

        for(int i=0;i<particles.size();i++)
        {
            final Particle part;
            (part=(Particle)particles.get(i)).update();

            if(part.age<part.landAge)
            {
                part.vy++;
            }
            else if(part.age==part.landAge)
            {
                part.vx=0;
                part.vy=0;
                final int code=GameState3.tileMap.codeAt(part.x,part.y);
                if(code!=0&&code!=2)
                {
                    // Age 100 marks the particle for removal by the check below in this same pass.
                    part.age=100;
                }
            }

            if(part.age>=100||part.age>=part.life)
            {
                particles.remove(part);
                i--;
            }
        }

        if(step>=endStep)
        {
            finish();
        }
    }

    /**
     * Falling particles like updateCollapse. Landed particles in states 2 or 3 may randomly switch
     * to flag 1 and then animate through states 0 to 2 near the end of their life.
     */
    private void updateHoming()
    {
        if(step==10)
        {
            resetTick=-1;
        }

        for(int i=0;i<particles.size();i++)
        {
            boolean rebound;
            final Particle part;
            (part=(Particle)particles.get(i)).update();

            if(part.flag==1)
            {
                if(part.age>part.life-2)
                {
                    // This applies only in the last two agings: age life-1 gives state 1 and age
                    // life gives 2. The clamp below keeps the result within 0 to 2.
                    part.state=2-(part.life-part.age);
                }
                if(part.state>2||part.state<0)
                {
                    part.state=2;
                }
            }

            if(part.age<part.landAge)
            {
                part.vy++;
            }
            else if(part.age==part.landAge)
            {
                part.vx=0;
                part.vy=0;

                final int code=GameState3.tileMap.codeAt(part.x,part.y);

                if(code!=0&&code!=2)
                {
                    part.age=100;
                }
                else if(monsterId!=115)
                {
                    // Each landed particle on a passable tile has a one-in-two chance to rebound,
                    // except for monsterId 115.
                    rebound=GameMath.randomBelow(2)==0;

                    if(rebound)
                    {
                        if(part.state==2||part.state==3)
                        {
                            part.flag=1;
                            part.state=0;
                        }
                    }
                }
            }

            if(part.age>=100||part.age>=part.life)
            {
                particles.remove(part);
                i--;
            }
        }

        // Step 80 is a hard cap that ends the effect even if particles remain or endStep is later.
        if((step>=endStep&&particles.size()==0)||step>=80)
        {
            finish();
        }
    }


    /**
     * Moves while leaving a sparkle of three particles per step up to and including endStep. At
     * endStep it adds effect 1 at the target point.
     */
    private void updateSpawnBurst()
    {
        if(step<=endStep)
        {
            for(int i=0;i<3;i++)
            {
                final Particle part=new Particle(x+GameMath.randomNonZero(4),
                        y+GameMath.randomNonZero(4));
                // A random start age of 0 to 2 means each particle lasts between 2 and 4 agings,
                // so the trail fades unevenly.
                part.age=GameMath.randomBelow(3);
                particles.add(part);
            }

            x+=vx;
            y+=vy;
        }

        if(step==endStep)
        {
            GameScreen.addEffect((short)1,0,targetX,targetY,facing,owner);
        }

        if(step>=endStep)
        {
            if(particles.size()==0)
            {
                finish();
            }
        }

        for(int i=0;i<particles.size();i++)
        {
            final Particle nuevo=(Particle)particles.get(i);
            final Particle part=nuevo;
            // Particles sink 2 units per step while they age.
            part.y+=2;
            part.age++;
            if(part.age>=4)
            {
                particles.remove(part);
                i--;
            }
        }
    }


    /**
     * Ages particles against their own life, spawns a single six-step explosion image at step 2,
     * and finishes once endStep is reached and the list is empty.
     */
    private void updateBlast()
    {
        for(int i=0;i<particles.size();i++)
        {
            final Particle nuevo=(Particle)particles.get(i);
            final Particle part=nuevo;
            part.age++;
            if(part.age>=part.life)
            {
                particles.remove(part);
                i--;
            }
        }

        if(step==2)
        {
            final Particle part;

            (part=new Particle()).x=x;
            part.y=y;
            part.life=6;
            // The image index is variant+1, so each variant selects a different 55 by 55 sheet.
            part.image=new TiledImage(variant+1,55,55);

            particles.add(part);
        }

        if(step>=endStep)
        {
            if(particles.size()==0)
            {
                finish();
            }
        }
    }


    /**
     * Entrance sequence: it drifts until step 5, holds, and at step 10 switches to homing on the
     * target. cancel can end it through the active flag.
     */
    private void updateEntrance()
    {
        if(active)
        {
            if(step%2==0)
            {
                for(int i=0;i<3;i++)
                {
                    final Particle nuevo=new Particle(x+GameMath.randomNonZero(4),
                            y+GameMath.randomNonZero(4));
                    nuevo.age=GameMath.randomBelow(3);
                    particles.add(nuevo);
                }
            }

            // The move at step 5 still runs before the velocity is zeroed, so the emitter drifts
            // for six steps, 0 through 5.
            if(step<=5)
            {
                x+=vx;
                y+=vy;
            }
            if(step==5)
            {
                vx=0;
                vy=0;
            }

            if(step==10)
            {
                // Homing setup: endStep 60 and spread 10000. Facing 0 gives heading 180 and facing
                // 2 gives 0; any other facing keeps 0. cosX and sinY are the scale-4096 trig
                // values shifted right by 10.
                endStep=60;
                spread=10000;
                stageIndex=2;
                heading=0;
                switch(facing)
                {
                    case 0:
                        heading=180;
                        break;
                    case 2:
                        heading=0;
                        break;
                }
                scale=4096;
                vx=0;
                vy=0;
                frame=0;
                cosX=(scale*GameMath.cos(heading))>>10;
                sinY=(scale*GameMath.sin(heading))>>10;
            }

            if(step>=10)
            {
                homeOn(target,0);
            }

        }
        else
        {
            // When inactive, nothing spawns or moves. Effect 91 is added in the same call that
            // finishes, once the last particle has gone.
            if(particles.size()==0)
            {
                finish();
                GameScreen.addEffect((short)91,0,x,y,facing,owner);
            }
        }

        for(int i=0;i<particles.size();i++)
        {
            final Particle nuevo=(Particle)particles.get(i);
            final Particle part=nuevo;
            part.y+=2;
            part.age++;
            if(part.age>=6)
            {
                particles.remove(part);
                i--;
            }
        }
    }


    /**
     * For monsterId 22 cancelling is soft: updateEntrance lets its particles drain before it
     * finishes. Every other monster finishes at once.
     */
    public final void cancel()
    {
        if(monsterId==22)
        {
            active=false;
            return;
        }
        else
        {
            finish();
            return;
        }
    }


    /**
     * Sets step to -1, the value launchVolley checks to clear the list before refilling it.
     */
    private void finish()
    {
        done=true;
        step=-1;
    }


    /**
     * Places the effect on the target and picks the sprite, endStep and stage for variant 0 or 1.
     * The target must be non-null, and other variants only get their x set.
     */
    private void initPhase()
    {
        x=target.posX;

        if(variant==0)
        {
            sprite=new TiledImage(55,32,30);
            endStep=6;
            stageIndex=1;
            y=target.posY-target.height/2;
        }
        else if(variant==1)
        {
            sprite=new TiledImage(56,28,15);
            endStep=8;
            stageIndex=2;
            y=target.posY-target.height-8;
        }
    }


    /**
     * Saves the current position as originX and originY; advanceAndSpawn snaps back to originX and
     * launchVolley centres its rays on both.
     */
    private void initSprites()
    {
        icon=new TiledImage(50,48,48,32,32);
        stageIndex=2;
        sprite=new TiledImage(0,14,14);
        tiles=new TiledImage(52,5,5);
        originX=x;
        originY=y;
    }

    /**
     * Launches the effect upward at a random speed: vx between 2 and 7 (negated when facing 0) and
     * vy between -6 and -10, over 30 steps. Sprites are set only for variants 0 and 1.
     */
    private void initMotion()
    {
        switch(variant)
        {
            case 0:
                sprite=new TiledImage(51,9,9);
                tiles=new TiledImage(52,5,5);
                break;
            case 1:
                sprite=new TiledImage(53,9,9);
                tiles=new TiledImage(54,5,5);
                break;
        }

        vx=GameMath.randomInRange(2,7);

        if(facing==0)
        {
            vx=-vx;
        }

        vy=-GameMath.randomInRange(6,10);

        endStep=30;
    }

    /**
     * Bursts 3 to 7 particles with upward speeds. The game-over check comes first, so no sprites
     * or particles are created after the game ends.
     */
    private void spawnMinions()
    {
        if (GameState3.isOver())
        {
            finish();
            return;
        }

        stageIndex=2;
        sprite=new TiledImage(48,12,11);
        tiles=new TiledImage(30,38,38);

        endStep=GameMath.randomInRange(12,16);


        final int count=GameMath.randomInRange(3,7);

        for(int i=0,rot=0;i<count;i++)
        {
            final Particle p=new Particle();
            p.x=x+GameMath.randomNonZero(5);
            p.y=y+GameMath.randomNonZero(7);
            // Each particle starts on a random frame of the sprite just assigned, so the sprite
            // must be set before this loop.
            p.state=GameMath.randomBelow(sprite.frameCount);
            p.shape=GameMath.randomBelow(2);
            p.vy=-GameMath.randomInRange(6,9);
            p.vx=GameMath.randomInRange(1,4);
            // rot starts at 0, so particles alternate left then right: the first, third and other
            // odd-numbered particles move left.
            if(rot%2==0) p.vx=-p.vx;
            rot++;
            particles.add(p);
        }
    }


    /**
     * Sets a random launch velocity; variant 1 adds 50 to each range. Variant 1 gets vx between
     * 200 and 500 in either direction and vy between -750 and -1100, while the other variants get
     * 150 to 400 and -700 to -1000.
     */
    private void initSpeed()
    {
        int bonus=0;
        if(variant==1)
        {
            bonus=50;
        }

        vx=GameMath.randomSignedInRange(bonus+150,400+(bonus<<1));
        vy=-GameMath.randomInRange(bonus+700,1000+(bonus<<1));
    }


    // Spawns count pairs of rays, each pair pointing in roughly opposite directions around the origin.
    private void launchVolley(int delay, int minAngle, int maxAngle, final int padding, int count)
    {

        // A finished effect has step -1, so its leftover particles are cleared before the new rays
        // are added.
        if(step==-1)
        {
            particles.clear();
        }

        palette=new int[count];

        // Widens an empty or reversed length range to a single unit, so randomInRange always gets
        // a valid range.
        if(maxAngle<=minAngle) maxAngle=minAngle+1;

        for(int c=0;c<count;c++)
        {
            if(GameMath.randomBelow(2)==0)
            {
                // Half the pairs take a random column of the kind's row and the rest take column
                // 2, so column 2 comes up about two times in three.
                palette[c]=palette2[kind][GameMath.randomBelow(3)];
            }
            else
            {
                palette[c]=palette2[kind][2];
            }
        }

        for(int c=0;c<count;c++)
        {
            final Quad quad=new Quad();

            // 180 degrees is split into count slices with 5 degrees trimmed from each edge. With
            // count 6 the slice is 30, so pair 0 aims between 5 and 25 and pair 1 between 35 and
            // 55.
            int a1=5+(180/count)*c;
            int a2=(180/count)+(180/count)*c-5;

            // For slices of 10 degrees or less the trim would invert the range, so a2 is forced
            // just above a1.
            if(a2<=a1) a2=a1+1;

            final int rad0=GameMath.randomInRange(minAngle,maxAngle);
            final int rad1=GameMath.randomInRange(delay,delay+3);
            final int rad=GameMath.randomInRange(a1,a2);
            int padding2=GameMath.randomInRange(13,23);

            // Volleys of exactly 8 pairs use a larger inner gap of 50 to 70 instead of 13 to 23.
            if(count==8)
            {
                padding2=GameMath.randomInRange(50,70);
            }

            boolean rand=GameMath.randomBelow(4)==0;

            final int radnorm=GameMath.normalizeAngle(rad%360);
            // Each ray runs from the outer radius, length plus gap, to the inner gap along the
            // same angle. Its per-step motion is the angle's sin and cos scaled by a random speed
            // from delay to delay+3.
            quad.setPath(originX-GameMath.sin(radnorm)*(rad0+padding2),
                    originY-GameMath.cos(radnorm)*(rad0+padding2),
                    originX-GameMath.sin(radnorm)*padding2,
                    originY-GameMath.cos(radnorm)*padding2,
                    GameMath.sin(radnorm)*rad1,
                    GameMath.cos(radnorm)*rad1,
                    rand);


            if(padding>1)
            {
                quad.frame=GameMath.randomBelow(padding);
            }
            particles.add(quad);


            final Quad quad2=new Quad();

            // The partner ray points 180 degrees away, plus or minus 2 to 5 degrees, so the two
            // are almost but not exactly opposite.
            int offset=180+GameMath.randomSignedInRange(2,5);

            int rad2=GameMath.normalizeAngle((radnorm+offset)%360);
            quad2.setPath(originX-GameMath.sin(rad2)*(rad0+padding2),
                    originY-GameMath.cos(rad2)*(rad0+padding2),
                    originX-GameMath.sin(rad2)*padding2,
                    originY-GameMath.cos(rad2)*padding2,
                    GameMath.sin(rad2)*rad1,
                    GameMath.cos(rad2)*rad1,
                    rand);
            if(padding>1)
            {
                quad2.frame=GameMath.randomBelow(padding);
            }
            particles.add(quad2);
        }
    }


    /**
     * Spawns count particles above the target in states 3 to 5. The emitter's current x and y are
     * saved as the target point before it moves onto the target, which must be non-null.
     */
    private void spawnDebris(int count)
    {
        sprite=new TiledImage(179,54,25);

        for(int i=0;i<count;i++)
        {
            final Particle part=new Particle();
            // Offsets are relative and negative: each particle starts up to 29 units above, with x
            // left at its default, and moves at a signed vertical speed of 3 to 8.
            part.y=-GameMath.randomBelow(30);
            part.vy=GameMath.randomSignedInRange(3,8);
            part.state=3+GameMath.randomBelow(3);
            particles.add(part);
        }

        targetX=x;
        targetY=y;

        x=target.posX;
        y=target.posY;
    }

}
