/*
 * Sets up the many attack and effect patterns of one actor: each setup method picks sprite frame
 * sets (sprite, sprite2, sprite3), a count and often a drawMode, then usually seeds the particles
 * list with Particle entries jittered around x and y with per-particle dx, dy, kind, group and
 * limit. The branch taken inside a method depends on the mode field and sometimes on typeId,
 * facing, Game.isHardMode, target or owner. A few methods aim through launch or launchAt, move the
 * actor itself, or switch its position to a scaled-by-100 form. The static colorPalette is shared
 * by all instances and cleared only through clears().
 */
package game6;

public final class AttackPattern extends Actor4 {
	/**
	 * Selects the branch inside most setup methods; addTripleShot can overwrite it with 0 in hard
	 * mode.
	 */
	private byte mode = 0;
	/**
	 * Every setup method that spawns particles appends to this list; none of the methods here
	 * empty it, so each call adds to whatever entries are already present. addHomingShot also
	 * stores a Bullet here.
	 */
	private ObjectList particles = new ObjectList();
	private int frameOffset = 0; // x offset in sprite
	private int attackTimer = 0;
	/**
	 * May be null; aimShot, addHomingShot, followTarget2 and prepareWave each check it before
	 * reading its position.
	 */
	private Actor target;
	/**
	 * Per-tick frame index table, filled by initOffsets and addSnake; its length sets count in
	 * initOffsets and the particle limit in addSnake.
	 */
	private int[] frames;
	private int[][] cellGrid;
	private long startTime;
	/**
	 * Filled by prepareWave with one entry per tick of count.
	 */
	private int[] colCounts;
	/**
	 * Holds how many particles initParticles created, 20 normally or 10 in hard mode.
	 */
	private int burstCount = 0;
	private int waveIndex;
	/**
	 * Static, so one palette is shared by every instance until clears() drops it.
	 */
	private static int[][] colorPalette;
	private int extraTimer;
	private int stepTimer;
	private int holdTimer;
    
	/**
	 * Builds a spray of particles whose size, number and lifetime depend on typeId; typeIds other
	 * than 107, 110 and 115 keep the first sprite and counts drawn here.
	 */
	private void addVolley() {
        count = MathUtil.nextInRange(24, 40);
        sprite = new SpriteFrames(139, 10, 10);
        int z = MathUtil.nextInRange(4, 8);
        // This draw is the count kept unless typeId 107 or 115 replaces it below.
        count = MathUtil.nextInRange(34, 60);
        	if (typeId == 107) {
	            this.sprite = new SpriteFrames(162, 10, 20);
	            z = MathUtil.nextInRange(3, 5);
	            count = MathUtil.nextInRange(10, 16);
        	}
        	else if (typeId == 110) {
	            this.sprite = new SpriteFrames(227, 10, 10, 4);
	            this.sprite2 = new SpriteFrames(226, 13, 11, 3);
	            count = MathUtil.nextInRange(34, 60);
        	}
        	else if (typeId == 115) {
	            z = MathUtil.nextInRange(10, 14);
	            sprite = new SpriteFrames(262, 20, 15);
	            sprite2 = new SpriteFrames(261, 61, 33);
	            count = MathUtil.nextInRange(104, 130);
        	}
        	
        // The sprite must already be chosen before this loop, because each particle's kind is
        // drawn from sprite.frameCount.
        for (int i = 0; i < z; ++i) {
            Particle p1;
            (p1 = new Particle()).x = this.x + MathUtil.nextNonZero(5);
            p1.y = this.y + MathUtil.nextNonZero(7);
            p1.kind = MathUtil.nextInt(this.sprite.frameCount);
            p1.size = MathUtil.nextInRange(12, 16);
            p1.group = MathUtil.nextInt(2);
            // Subtracting 6 shifts the horizontal speed of the default spray toward negative x;
            // typeId 107 overwrites dx below without this shift.
            p1.dx = MathUtil.nextSignedInRange(2, 5) - 6;
            p1.dy = MathUtil.nextInt(5);
            // By default every particle lives as long as the volley count; typeId 115 replaces
            // this with a per-particle lifetime.
            p1.limit = count;
        	if (typeId == 110) {
        		p1.kind = MathUtil.nextInt(4);
        		p1.limit = count;
            }
        	else if (typeId == 115) {
                p1.y -= 15;
                // For typeId 115 only the first particle gets kind 3, the rest draw a kind from
                // nextInt(3), so one distinct particle leads the group.
                if (i == 0) {
                  p1.kind = 3;
                }
        		else {
        			p1.kind = MathUtil.nextInt(3);
        		}
                p1.size = MathUtil.nextInRange(8, 12);
                // Lifetime is tied to the particle's size, for example size 10 plus a draw of 80
                // gives a limit of 90.
                p1.limit = p1.size + MathUtil.nextInRange(70, 100);
                p1.dy = 1 + MathUtil.nextInt(5);
                resetFlag = -1;

        	}
        	else if (typeId == 107) {
	            p1.group = MathUtil.nextInt(2);
	            p1.dx = MathUtil.nextSignedInRange(2, 5);
	            p1.dy = MathUtil.nextInRange(2, 5);
        	}
            // Even indices negate dy, so the spray splits into particles moving both ways
            // vertically; with z = 4, particles 0 and 2 are flipped.
            if (i % 2 == 0) {
                p1.dy = -p1.dy;
            }
            particles.add(p1);
        }
	}

	/**
	 * Mode 1 gives a smaller burst with fewer particles, mode 2 keeps the default counts but swaps
	 * sprites, any other mode uses the default sprites.
	 */
	private void addScatterBurst() {
        count = MathUtil.nextInRange(10, 14);
        int q = MathUtil.nextInRange(5, 9);
        
        if (mode == 1) {
            q = MathUtil.nextInRange(3, 7);
            count = MathUtil.nextInRange(6, 10);
            this.sprite2 = new SpriteFrames(79, 25, 25);
            this.sprite = new SpriteFrames(142, 10, 10);
        }
        else if (mode == 2) {
            sprite2 = new SpriteFrames(87, 35, 35, 28, 28);
            this.sprite = new SpriteFrames(214, 8, 8);
        }
    	else {
            this.sprite2 = new SpriteFrames(141, 50, 54, 36, 39);
            this.sprite = new SpriteFrames(142, 10, 10);
        }
    	
        for (int i = 0; i < q; ++i) {
            Particle p1;
            (p1 = new Particle()).x = this.x + MathUtil.nextNonZero(20);
            p1.y = this.y + MathUtil.nextNonZero(20);
            // Kind depends on the sprite picked above, so the branch must run first.
            p1.kind = MathUtil.nextInt(this.sprite.frameCount);
            p1.group = MathUtil.nextInt(2);
            p1.dx = MathUtil.nextSignedInRange(1, 4);
            p1.dy = MathUtil.nextInRange(1, 4);
            if (i % 2 == 0) {
                p1.dy = -p1.dy;
            }
            particles.add(p1);
        }
	}

	/**
	 * Picks one sprite per mode and always adds exactly three jittered particles; count is 10
	 * except 14 for modes 1, 11 and 12.
	 */
	private void addTripleShot() {
        this.sprite = new SpriteFrames(27, 24, 32);
        this.count = 10;
        // In hard mode, modes 4 and above are reset to 0 on the field itself, so they fall through
        // to the default sprite and stay 0 for later calls.
        if (Game.isHardMode() && mode >= 4) {
            mode = 0;
        }
        if (mode == 1 || mode == 11 || mode == 12) {
            this.sprite = new SpriteFrames(99, 32, 32);
            this.sprite2 = new SpriteFrames(138, 62, 64, 47, 48);
            this.count = 14;
        }
        else if (mode == 2) {
        	this.sprite = new SpriteFrames(225, 24, 32);
        }
    	else if (mode == 3) {
            this.sprite = new SpriteFrames(85, 34, 34, 28, 28);
        }
        else if (mode >= 4 && mode <= 7) {
            // Modes 4 to 7 map onto variants 0 to 3, for example mode 6 gives variant 2.
            variant = mode - 4;
            this.sprite = new SpriteFrames(273, 24, 24, 4);
        }
        else if (mode == 8) {
            this.sprite = new SpriteFrames(273, 24, 24, 4);
        }
        else if (mode == 9) {
            // Mode 9 reuses the variant of mode 6 with the same sprite.
            variant = 2;
            this.sprite = new SpriteFrames(273, 24, 24, 4);
        }
        else if (mode == 10) {
        	this.sprite = new SpriteFrames(99, 32, 32);
        }
        else if (mode == 13) {
        	this.sprite = new SpriteFrames(104, 3);
        }
        for (int q = 0; q < 3; ++q) {
            Particle p1 = new Particle(this.x + MathUtil.nextNonZero(15), this.y + MathUtil.nextNonZero(15));
            particles.add(p1);
        }
	}

	/**
	 * Ten particles scattered near the actor with random frames; drawMode 2 is set as in the other
	 * 30-particle volleys.
	 */
	private void addSpiralRain() {
        this.sprite = new SpriteFrames(113, 25, 25);
        this.sprite2 = new SpriteFrames(52, 5, 5);
        this.count = 16;
        this.drawMode = 2;
        for (int i = 0; i < 10; ++i) {
            Particle p1;
            (p1 = new Particle(this.x + MathUtil.nextNonZero(3), this.y + MathUtil.nextNonZero(3))).dy = MathUtil.nextNonZero(5);
            p1.dx = -5 + MathUtil.nextNonZero(5);
            p1.frame = MathUtil.nextInt(4);
            this.particles.add(p1);
        }
	}

	/**
	 * Aims at targetX and targetY: the same delta vector goes to launch and to atan2, and the
	 * resulting angle becomes the variant through angleToDirection.
	 */
	private void aimAtTarget() {
        this.sprite = new SpriteFrames(112, 20, 14);
        this.speed = 12;
        int a = this.targetX - this.x;
        int c = this.targetY - y;
        launch(a, c, null);
        this.variant = angleToDirection(MathUtil.atan2(a, c));
	}

	/**
	 * Mode 1 picks the larger main sprite; the 30 particles share the sprite2 and sprite3 sets.
	 */
	private void addHomingVolley() {
        if (this.mode == 1) {
            this.sprite = new SpriteFrames(107, 50, 54, 38, 41);
        }
        else {
            this.sprite = new SpriteFrames(108, 38, 38, 32, 32);
        }
        this.sprite2 = new SpriteFrames(110, 5, 5);
        this.sprite3 = new SpriteFrames(109, 9, 9);
        this.count = 30;
        this.drawMode = 2;
        for (int i = 0; i < 30; ++i) {
            Particle p1;
            (p1 = new Particle(this.x + MathUtil.nextNonZero(3), this.y + MathUtil.nextNonZero(3))).dy = MathUtil.nextNonZero(5);
            p1.dx = -5 + MathUtil.nextNonZero(5);
            p1.frame = MathUtil.nextInt(4);
            // Variant is not set in this method, so the branch uses whatever value the actor
            // already holds.
            if (this.variant == 1) {
                p1.kind = MathUtil.nextInt(this.sprite2.frameCount);
            }
            else {
                // The kind range grows with mode, for example mode 0 draws from nextInt(2) and
                // mode 2 from nextInt(4).
                p1.kind = MathUtil.nextInt(2 + this.mode);
            }
            this.particles.add(p1);
        }
	}

	/**
	 * Mode 1 forces variant 1, mode 2 forces variant 0, any other mode picks one at random; the
	 * variant chooses the whole sprite set.
	 */
	private void addFanVolley() {
		if (this.mode == 1) {
			variant = 1;
		}
		else if (this.mode == 2) {
			variant = 0;
		}
		else {
			variant = MathUtil.nextInt(2);
		}
		if (variant == 0) {
			this.sprite = new SpriteFrames(108, 38, 38, 32, 32);
			this.sprite2 = new SpriteFrames(110, 5, 5);
			this.sprite3 = new SpriteFrames(109, 9, 9);
		}
		else {
			this.sprite = new SpriteFrames(113, 25, 25);
			this.sprite2 = new SpriteFrames(221, 5, 5, 4);
			this.sprite3 = new SpriteFrames(220, 9, 9, 4);
		}
        this.count = 30;
        this.drawMode = 2;
        for (int i = 0; i < 30; ++i) {
            Particle p1;
            (p1 = new Particle(this.x + MathUtil.nextNonZero(3), this.y + MathUtil.nextNonZero(3))).dy = MathUtil.nextNonZero(6);
            p1.dx = -7 + MathUtil.nextNonZero(5);
            p1.frame = MathUtil.nextInt(4);
            if (variant == 1) {
            	// Only variant 1 particles get a random size; others keep the size Particle starts
            	// with.
            	p1.size = MathUtil.nextInt(9);
            }
            p1.kind = MathUtil.nextInt(3);
            particles.add(p1);
        }
	}

	/**
	 * A nonzero mode is used directly as the variant, so modes other than 1 and 2 end up in the
	 * last sprite set, as does a random draw of 0.
	 */
	private void addMixedVolley() {
		if (this.mode != 0) {
			variant = this.mode;
		}
		else {
			variant = MathUtil.nextInt(3);
		}
		if (variant == 1) {
	        this.sprite = new SpriteFrames(19, 5);
			
			this.sprite2 = new SpriteFrames(110, 5, 5);
			this.sprite3 = new SpriteFrames(109, 9, 9);
			
		}
		else if (variant == 2) {
			this.sprite = new SpriteFrames(50, 3);
			
			this.sprite2 = new SpriteFrames(109, 9, 9);
			this.sprite3 = new SpriteFrames(220, 9, 9, 4);
		}
		else {
			this.sprite = new SpriteFrames(113, 25, 25);
			this.sprite2 = new SpriteFrames(221, 5, 5, 4);
			this.sprite3 = new SpriteFrames(51, 9, 9);
			
		}
        this.count = 30;
        this.drawMode = 2;
        for (int i = 0; i < 30; ++i) {
            Particle p1;
            (p1 = new Particle(this.x + MathUtil.nextNonZero(3), this.y + MathUtil.nextNonZero(3))).dy = MathUtil.nextNonZero(6);
            p1.dx = -7 + MathUtil.nextNonZero(5);
            p1.frame = MathUtil.nextInt(4);
            if (variant == 1) {
            	p1.size = MathUtil.nextInt(9);
            }
            p1.kind = MathUtil.nextInt(3);
            particles.add(p1);
        }
	}

	/**
	 * Chooses one of three sprites at random and sets count, without adding particles.
	 */
	private void pickAttackType() {
	    this.variant = MathUtil.nextInt(3);
	    if (variant == 0) {
			this.sprite = new SpriteFrames(108, 5);
	    }
	    else if (variant == 1) {
			this.sprite = new SpriteFrames(50, 3);
			
		}
		else {
			this.sprite = new SpriteFrames(113, 5);
		}
        this.count = 10;
	}

	private void addSideShots() {
		// two shots in opposite directions, two more in mode 1
        this.sprite = new SpriteFrames(78, 22, 28);
        // The same q is used with opposite signs below, so each pair moves mirrored around the
        // actor.
        int q = MathUtil.nextSignedInRange(1, 4);
        Particle p1;
        (p1 = new Particle(this.x, this.y)).dy = q;
        p1.dx = -3;
        p1.limit = MathUtil.nextInRange(7, 12);
        this.particles.add(p1);
        Particle p2;
        (p2 = new Particle(this.x, this.y)).dy = -q;
        p2.dx = 3;
        p2.limit = MathUtil.nextInRange(7, 12);
        this.particles.add(p2);
        // Mode 1 adds a second mirrored pair with the dy signs swapped and a longer lifetime of 10
        // to 14.
        if (this.mode == 1) {
            Particle p3;
            (p3 = new Particle(this.x, this.y)).dy = -q;
            p3.dx = -3;
            p3.limit = MathUtil.nextInRange(10, 14);
            particles.add(p3);
            Particle p4;
            (p4 = new Particle(this.x, this.y)).dy = q;
            p4.dx = 3;
            p4.limit = MathUtil.nextInRange(10, 14);
            particles.add(p4);
        }
	}

    /**
     * In hard mode the actor is finished at once and no particles are made.
     */
    private void addRandomBurst() {
    	if (Game.isHardMode()) {
    		this.finish();
    		return;
    	}
        if (this.mode == 3) {
    		this.sprite = new SpriteFrames(109, 4);
        }
    	else if (this.mode == 2) {
    		this.sprite = new SpriteFrames(110, 5, 5);
    	}
    	else if (this.mode == 1) {
    		this.sprite = new SpriteFrames(52, 5, 5);
    	}
    	else {
    		this.sprite = new SpriteFrames(54, 5, 5);
    	}
        int n = MathUtil.nextInRange(4, 7);
        for (int j = 0; j < n; ++j) {
            Particle p1;
            (p1 = new Particle(this.x + MathUtil.nextNonZero(5), this.y + MathUtil.nextNonZero(5))).dy = MathUtil.nextSignedInRange(1, 5);
            // A value drawn from 1 to 4 added to -7 gives a dx between -6 and -3, so every
            // particle drifts toward negative x.
            p1.dx = -7 + MathUtil.nextInRange(1, 4);
            p1.limit = MathUtil.nextInRange(10, 14);
            p1.kind = MathUtil.nextInt(this.sprite.frameCount);
            this.particles.add(p1);
        }
	}

	/**
	 * Moves the actor 150 up and sends one particle sideways with the actor's velocityY of 30 as
	 * its dx.
	 */
	private void addSideSweep() {
        this.count = 15;
    	this.sprite = new SpriteFrames(66, 15, 55, 1);
    	this.sprite2 = new SpriteFrames(67, 3, 25, 1);
        this.y -= 150;
    	this.velocityY = 30;
        Particle p1;
        (p1 = new Particle(this.x, this.y)).dx = this.velocityY;
        p1.group = 1;
        p1.kind = 0;
        p1.limit = 10;
        this.particles.add(p1);
	}

	private void addDropRain() {
        this.count = 15;
    	this.sprite = new SpriteFrames(66, 15, 55, 1);
    	this.sprite2 = new SpriteFrames(67, 3, 25, 1);
        for (int i = 0; i < 10; ++i) {
            Particle p1;
            (p1 = new Particle(this.x + MathUtil.nextNonZero(20), this.y - MathUtil.nextInt(30) + 10)).dx = -2 - MathUtil.nextInt(4);
            p1.group = 0;
            // Kind here comes from sprite2, not sprite.
            p1.kind = MathUtil.nextInt(this.sprite2.frameCount);
            p1.limit = MathUtil.nextInRange(12, 20);
            this.particles.add(p1);
        }
	}

	private void addZigzag() {
        this.sprite = new SpriteFrames(199, 30, 16);
        this.count = 10;
        for (int i = 0; i < 4; ++i) {
            Particle p1;
            (p1 = new Particle()).x = this.x + MathUtil.nextNonZero(10);
            p1.y = this.y + MathUtil.nextNonZero(5);
            // Because of the parentheses, (i % 2) << 2 is 0 or 4, so even particles start with dy
            // around -2 and odd ones around +2, giving the alternating zigzag.
            p1.dy = -2 + (i % 2 << 2) + MathUtil.nextNonZero(2);
            p1.dx = -1 + MathUtil.nextNonZero(3);
            p1.kind = MathUtil.nextInt(2);
            p1.limit = MathUtil.nextInRange(6, 10);
            this.particles.add(p1);
        }
	}

	/**
	 * Copies the game difficulty into phase and sets a long limit of 1000; the three particles
	 * start above y 0 with kinds 3 to 5.
	 */
	private void addSlowStream() {
		this.phase = Game.difficulty;
        this.sprite = new SpriteFrames(179, 54, 25);
        this.sprite2 = new SpriteFrames(121, 32, 32);
        this.limit = 1000;
        for (int i = 0; i < 3; ++i) {
            Particle p1;
            (p1 = new Particle()).y = -MathUtil.nextInt(30);
            p1.dx = MathUtil.nextSignedInRange(3, 8);
            p1.kind = 3 + MathUtil.nextInt(3);
            this.particles.add(p1);
        }
	}

	/**
	 * A dense burst of 25 to 40 particles moving in signed random directions; count is not changed
	 * here.
	 */
	private void addBurst() {
        this.sprite = new SpriteFrames(51, 9, 9);
        this.sprite2 = new SpriteFrames(52, 5, 5);
        int z = MathUtil.nextInRange(25, 40);
        for (int i = 0; i < z; ++i) {
            Particle p1;
            (p1 = new Particle(this.x + MathUtil.nextNonZero(6), this.y + MathUtil.nextNonZero(6))).limit = MathUtil.nextInRange(20, 30);
            p1.dy = MathUtil.nextSignedInRange(1, 6);
            p1.dx = MathUtil.nextSignedInRange(1, 6);
            p1.kind = MathUtil.nextInt(3);
            this.particles.add(p1);
        }
	}

	/**
	 * Particles get one of three groups and a dx shifted by -5, with every even index flipped
	 * vertically.
	 */
	private void addCrossfire() {
        this.count = MathUtil.nextInRange(12, 18);
        this.sprite2 = new SpriteFrames(220, 9, 9, 4);
        this.sprite = new SpriteFrames(221, 5, 5, 4);
        int z = MathUtil.nextInRange(8, 12);
        for (int i = 0; i < z; ++i) {
            Particle p1;
            (p1 = new Particle()).x = this.x + MathUtil.nextNonZero(3);
            p1.y = this.y + MathUtil.nextNonZero(5);
            p1.kind = MathUtil.nextInt(4);
            p1.group = MathUtil.nextInt(3);
            p1.dx = MathUtil.nextSignedInRange(1, 4) - 5;
            p1.dy = MathUtil.nextInt(6);
            if (i % 2 == 0) {
                p1.dy = -p1.dy;
            }
            this.particles.add(p1);
        }
	}

	/**
	 * Ignores the actor's incoming position: mode 0 places it 60 left of screen center, other
	 * modes 100 right of it, both at y 40; with a 240-wide screen x becomes 60 or 220.
	 */
	private void addCenterRain() {
        if (mode == 0) {
        	this.x = Screen.width / 2 - 60;
        } else {
        	this.x = Screen.width / 2 + 100;
        }
        this.y = 40;
        this.count = MathUtil.nextInRange(16, 22);
        this.sprite = new SpriteFrames(139, 10, 10);
        int z = MathUtil.nextInRange(5, 9);
        for (int i = 0; i < z; ++i) {
            Particle p1;
            (p1 = new Particle()).x = this.x + MathUtil.nextNonZero(5);
            p1.y = this.y + MathUtil.nextNonZero(7);
            p1.kind = MathUtil.nextInt(this.sprite.frameCount);
            p1.group = MathUtil.nextInt(2);
            // dx is the negated draw, so all particles move toward negative x.
            p1.dx = -MathUtil.nextInRange(6, 9);
            p1.dy = MathUtil.nextInRange(1, 4);
            if (i % 2 == 0) {
                p1.dy = -p1.dy;
            }
            this.particles.add(p1);
        }
	}

	/**
	 * Uses the same placement rule as addCenterRain, then adds six particles with a lifetime of 8
	 * to 11.
	 */
	private void addSparkle() {
        if (mode == 0) {
        	this.x = Screen.width / 2 - 60;
        } else {
        	this.x = Screen.width / 2 + 100;
        }
        this.y = 40;
        this.sprite = new SpriteFrames(204, 7, 7);
        this.count = 12;
        for (int i = 0; i < 6; ++i) {
            Particle p1;
            (p1 = new Particle(this.x + MathUtil.nextNonZero(30), this.y + MathUtil.nextNonZero(10))).limit = MathUtil.nextInRange(8, 11);
            p1.dx = -MathUtil.nextInRange(5, 7);
            this.particles.add(p1);
        }
	}

    /**
     * Sets count to the table length, 20 ticks, so the animation runs once through the frames
     * table.
     */
    private void initOffsets() {
		this.sprite = new SpriteFrames(210, 63, 75, 44, 52);
		// frame index per tick
        this.frames =  new int[] { 0, 0, 1, 1, 1, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 1, 1, 0, 0, 0 };
        this.count = this.frames.length;
	}

	/**
	 * With a target, the actor sits 6 right of it in mode 0 or 6 left otherwise; for posY 200 and
	 * sizeY 60, y becomes 200 - 30 + 14 = 184. Without a target the position is left as is.
	 */
	private void followTarget2() {
        this.sprite = new SpriteFrames(207, 14, 14);
        this.sprite2 = new SpriteFrames(78, 22, 28);
        this.count = 30;
        if (this.target != null) {
        	if (this.mode == 0) {
        		this.x = this.target.posX + 6;
            } else {
            	this.x = this.target.posX - 6;
            }
            this.y = this.target.posY - this.target.sizeY / 2 + 14;
        }
	}

	/**
	 * Same setup as addSparkle without repositioning the actor, with four particles and a narrower
	 * jitter.
	 */
	private void addSparseBurst() {
        this.sprite = new SpriteFrames(204, 7, 7);
        this.count = 12;
        for (int i = 0; i < 4; ++i) {
            Particle p1;
            (p1 = new Particle(this.x + MathUtil.nextNonZero(20), this.y + MathUtil.nextNonZero(10))).limit = MathUtil.nextInRange(8, 11);
            p1.dx = -MathUtil.nextInRange(5, 7);
            this.particles.add(p1);
        }
	}

	private void aimShot() {
        this.speed = 18;
        // Without a target the shot is not aimed.
        if (this.target != null)
            launch(this.target.posX - this.x, this.target.posY - this.y, null);
    	// The sprites are set whether or not the shot was aimed.
    	this.sprite = new SpriteFrames(10, 40, 47);
    	this.sprite2 = new SpriteFrames(183, 20, 54);
	}
	
	/**
	 * Raises the actor 25 and fires a Bullet at the middle height of the target, keeping the
	 * Bullet in particles; without a target the actor is marked finished.
	 */
	private void addHomingShot() {
        if ( this.target != null ) {
            y -= 25;
            this.speed = 16;
            this.sprite = new SpriteFrames(188, 9, 16);
            Bullet bb1;
            bb1 = new Bullet();
            // The vertical delta runs from the actor's y minus the target's bodyOffset to the
            // target's middle; for target posY 200, sizeY 60, actor y 200 and bodyOffset 10 it is
            // 200 - 30 - 190 = -20.
            Bullet bb =  launchAt(
        	target.posX - this.x, target.posY - target.sizeY / 2 - (this.y - target.bodyOffset), 
        	bb1, this.x, this.y, target.posX, target.posY - target.sizeY / 2 );
            particles.add(bb);
            return;
        }
        this.finished = true;
	}
	
	/**
	 * typeId 159 picks a different main sprite; both branches share sprite2, and an effect of id
	 * 59 is spawned at the actor with its facing and owner.
	 */
	private void showEffect() {
		this.count = 8;
		if (typeId == 159) {
			this.sprite = new SpriteFrames(387, 24, 240);
			this.sprite2 = new SpriteFrames(26, 40, 20);
		}
		else {
			this.sprite = new SpriteFrames(24, 15, 240);
			this.sprite2 = new SpriteFrames(26, 40, 20);
		}
		GameScreen.spawnEffect((short) 59, 0, x, y, facing, owner);
	}
	
	/**
	 * typeId 140 uses sprite2 built without the extra fifth argument; the actor is jittered first
	 * so both particles, kinds 0 and 1, start around the new position.
	 */
	private void spawnPair() {
        this.sprite = new SpriteFrames(283, 22, 28);
        if (typeId == 140) {
	        this.sprite2 = new SpriteFrames(78, 22, 28);
        }
        else {
        this.sprite2 = new SpriteFrames(78, 22, 28, 5);
        }
        this.x += MathUtil.nextNonZero(5);
        this.y += MathUtil.nextNonZero(5);
        Particle p1;
        (p1 = new Particle(this.x + MathUtil.nextNonZero(3), this.y + MathUtil.nextNonZero(3))).kind = 0;
        particles.add(p1);
        Particle p2;
       (p2 = new Particle(this.x + MathUtil.nextNonZero(3), this.y + MathUtil.nextNonZero(3))).kind = 1;
        particles.add(p2);
        this.count = MathUtil.nextInRange(8, 20);        
	}

	private void addRowVolley() {
        // dirSign is +10 only when facing is 2, otherwise -10; it scales the length of each row's
        // effect line.
        this.dirSign = -10;
        if (this.facing == 2) {
            this.dirSign = 10;
        }
        // Only modes 0 and 1 add particles; other modes just set the sprite, drawMode and count.
        if (this.mode == 1) {
            this.sprite = new SpriteFrames(423, 32, 60);
        }
        else {
            this.sprite = new SpriteFrames(322, 32, 60);
        }
        this.drawMode = 1;
        this.count = 12;
        if (this.mode == 0) {
            for (int i = 0; i < 3; ++i) {
                Particle p1;
                (p1 = new Particle(this.x, this.y - 15 + i * 15)).limit = 12;
                if (this.facing == 2) {
                    p1.x -= i * 6;
                }
                else {
                    p1.x += i * 6;
                }
                this.particles.add(p1);
                int a2 = p1.x;
                if (this.facing == 2) {
                    a2 += 10;
                }
                    else {
                    a2 -= 10;
                }
                // For facing 2, x 100 and row 1, the particle sits at 94, the effect starts at 104
                // and ends at 104 + 120 = 224, 17 above the particle.
                GameScreen.spawnEffect((short) 62, 0, a2, p1.y - 17, a2 + 12 * this.dirSign, p1.y - 17, this.facing, owner);
            }
        }
        else if (this.mode == 1) {
            for (int i = 0; i < 4; ++i) {
                Particle p1;
                (p1 = new Particle(this.x, this.y - 21 + i * 14)).limit = 12;
                if (this.facing == 2) {
                    p1.x -= i * 6;
                }
                else {
                    p1.x += i * 6;
                }
                this.particles.add(p1);
                int a2 = p1.x;
                if (this.facing == 2) {
                    a2 += 10;
                }
                else {
                    a2 -= 10;
                }
                GameScreen.spawnEffect((short) 62, 0, a2, p1.y - 17, a2 + 12 * this.dirSign, p1.y - 17, this.facing, owner);
            }
        }
	}

	/**
	 * Unlike the other methods, particle x holds only the jitter, not the actor's x; y starts
	 * between 10 and about 30 below zero.
	 */
	private void initParticles() {
        this.sprite = new SpriteFrames(307, 4, 5, 6);
        int z = 20;
        if (Game.isHardMode()) { 
        	z = 10;
        }
        this.burstCount = z;
        for (int i = 0; i < z; ++i) {
            Particle p1;
            (p1 = new Particle()).x = MathUtil.nextNonZero(15);
            p1.y = 10 - MathUtil.nextInt(40);
            p1.group = 1 + MathUtil.nextInt(3);
            p1.dx = -4;
            p1.kind = MathUtil.nextInt(12);
            particles.add(p1);
        }
	}

	/**
	 * dirSign and velocityY are in the same scaled units as the position, so a velocityY of -650
	 * moves 6.5 unscaled units; calling this twice would scale the position twice.
	 */
	private void initChargeAttack() {
        this.sprite = new SpriteFrames(302, 16, 16);
        this.sprite2 = new SpriteFrames(192, 25, 25);
        this.sprite3 = new SpriteFrames(303, 49, 25);
        this.count = 40;
        // position is kept scaled by 100 from here on
        this.x *= 100;
        this.y *= 100;
        this.dirSign = MathUtil.nextSignedInRange(100, 300);
        this.velocityY = -MathUtil.nextInRange(600, 700);
        this.speed = 50;
	}

	/**
	 * Same scaling as initChargeAttack, with a shorter count of 10 to 16 and a wider dirSign range
	 * of 200 to 500.
	 */
	private void initDash() {
        this.sprite = new SpriteFrames(302, 16, 16);
        this.count = MathUtil.nextInRange(10, 16);
        // position is kept scaled by 100 from here on
        this.x *= 100;
        this.y *= 100;
        this.dirSign = MathUtil.nextSignedInRange(200, 500);
        this.velocityY = -MathUtil.nextInRange(400, 600);
        this.speed = 50;
	}

	/**
	 * Places the shot at the owner's upper body, turns owner and shot toward the target, aims at a
	 * point 10 above it and builds the colCounts table.
	 */
	private void prepareWave() {
        this.sprite = new SpriteFrames(302, 16, 16);
        this.count = 40;
        this.speed = 8;
    	// owner is dereferenced without a null check, so this attack requires it to be set; the
    	// target is turned to and aimed at only when there is one.
    	this.y = this.owner.posY - this.owner.sizeY / 2 + 6;
    	// Only the last decimal digit of mode is used, for example mode 13 gives variant 3.
    	this.variant = this.mode % 10;
    	this.owner.hitState = 33;
    	if (target != null) {
    		if (target.posX < owner.posX) {
    			this.facing = 0;
    			this.owner.side = 0;
    			// The shot is shifted 10 toward the side the target is on.
    			this.x -= 10;
    		} else {
    			this.facing = 2;
    			this.owner.side = 2;
    			this.x += 10;
    		}

    		this.launch(this.target.posX - this.x, this.target.posY - 10 - this.y, null);
    	}
    	// Keeps the table at least one long so the write to its first entry below always has a
    	// slot.
    	if (count <= 0) {
    		count = 1;
    	}
    	this.colCounts = new int[count];

    	// counts grow by 3 up to the middle, then shrink by 3 (not below 0)
    	this.colCounts[0] = 3;
    	// With count 40, n1 is 20, so entries rise from 3 to 63 at index 20, then fall by 3 to 6
    	// at index 39; with count 5 the table is 3, 6, 9, 6, 3.
    	final int n1 = count / 2;
    	for (int i = 1; i < this.colCounts.length; ++i) {
    		if (i <= n1) {
    			this.colCounts[i] = this.colCounts[i - 1] + 3;
    		}
    		else {
    			int nm = this.colCounts[i - 1] - 3;
    			if (nm < 0) {
    				nm = 0;
    			}
    			this.colCounts[i] = nm;
    		}
    	}
	}

	/**
	 * Facing 0 sends the single segment with negative dy, any other facing with positive dy; mode
	 * picks the frames table and modes 3 and 4 also change the speed.
	 */
	private void addSnake() {
        this.sprite = new SpriteFrames(274, 22, 74, 3);
        this.drawMode = 1;
        this.count = 7;
        Particle p1;
        (p1 = new Particle()).x = this.x;
        p1.y = this.y;
        if (this.facing == 0) {
            p1.dy = -6;
        }
        else {
        	p1.dy = 6;
        }
        if (this.mode == 1) {
            this.frames = new int[] { 3, 4, 4, 4, 3 };
            // Modes 1 and 2 shorten count to match their shorter frames tables; the other modes
            // keep count 7, equal to their seven-entry tables.
            this.count = 5;
        }
        else if (this.mode == 2) {
            this.frames = new int[] { 3, 4, 4, 3 };
            this.count = 4;
        }
        else if (this.mode == 3) {
        	this.frames = new int[] { 0, 4, 2, 6, 2, 4, 0 };
        	if (this.facing == 0) {
                p1.dy = -8;
            }
            else {
            	 p1.dy = 8;
            }

        }
        else if (this.mode == 4) {
        	this.frames = new int[] { 3, 10, 5, 11, 5, 10, 3 };
        	if (this.facing == 0) {
                p1.dy = -4;
            }
            else {
            	 p1.dy = 4;
            }
        }
        else {
            this.frames = new int[] { 0, 1, 2, 2, 2, 1, 0 };
        }
        // The particle lives exactly one pass through the chosen frames table.
        p1.limit = this.frames.length;
        this.particles.add(p1);
	}

	/**
	 * Sixteen particles start at the actor's position scaled by 1000 and move outward; dy gets
	 * twice the factor of dx.
	 */
	private void addRingOfBullets() {
        count = 25;
        speed = 5;

        // positions scaled by 1000, angle steps of 22.5
        for (int i = 0; i < 16; ++i) {
            Particle p1;
            p1 = new Particle();
            p1.x = this.x * 1000;
            p1.y = this.y * 1000;
            // Integer division gives angles 0, 22, 45, 67, 90 and so on up to 337, so steps
            // alternate between 22 and 23.
            p1.dy = 2 * MathUtil.cos(i * 225 / 10) * speed;
            p1.dx = 1 * MathUtil.sin(i * 225 / 10) * speed;
			p1.frame = 0;
			this.particles.add(p1);
		}
	}

	/**
	 * Drops the static palette shared by all instances.
	 */
	public static void clears() {
		colorPalette = null;
	}

}
