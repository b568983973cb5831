/*
 * Four private routines each set up one step of a boss attack: they rebuild sprites, place the
 * boss or its particles relative to the target actor, and reset the timer that paces the step.
 * setupSprites puts the target into a scripted frame animation and spawns an object at its
 * position. choosePattern and setupLayout pick integer tables that later steps read.
 * spawnParticles and spawnRing add particles to the shared particles list. None calls another, and
 * target must be non-null before any routine that reads it.
 */
package game9;

/**
 * Boss attack pattern controller with multiple attack phases.
 */
public final class BossPattern extends Actor2 {
    private Actor target;
    /**
     * Only setupLayout reads this; the value 1 swaps in a second shot sprite and selects layout 1.
     */
    private byte variant = 0;

    private ObjectList particles = new ObjectList();

    /**
     * Rows of 1s and 0s; choosePattern stores the chosen row index in elapsed and that row's
     * length in height.
     */
    private int[][] grid;
    private int[] colors;
    private int jitter = 0;

    private int elapsed = 0;
    private int height;
    private long startTime;

    private void setupSprites() {
		World.initParticles();

		Command cmd = new Command((short)9999, (short)265);

	    target.state = 2;
	    target.animator = new FrameAnimator(cmd, target, null);
	    if (target == World.hero) {
	    	Player.autoAim = false;
	    }

	    this.bodySprite = new Sprite(396, 20, 20);
	    this.shotSprite = new Sprite(393, 110, 110);
	    this.glowSprite = new Sprite(394, 126, 41);
	    this.shieldSprite=new Sprite(395, 69, 32);
	    this.frameSprite = GameState.frameSprite;
	    this.timer = 190;
	    // The position is recorded before the shift of 30 left and 60 up, and prevY sits 24 below
	    // the unshifted posY.
	    this.prevX = super.posX;
	    this.prevY = super.posY + 24;
	    super.posX -= 30;
	    super.posY -= 60;
	    super.phase = -2;
	    this.dx = 0;
	    World.spawnObject((short)163, 0, target.posX, target.posY, target.facing, target.slot, (byte)0, target);
    }

    private void choosePattern() {
		this.bodySprite = new Sprite(388, 8, 7, 4);
		this.shotSprite = new Sprite(389, 11, 11, 2);

		this.layout = MathUtil.randomBelow(2);

		grid = new int[][] { { 1,1,1,1, 0,1, 0,1,1,1,1,1, 0,1, 0,1 }, { 1,1,1,1, 0,1, 0,1 },
				{ 1,1,1, 0,1, 0,1,1,1, 0,1, 0,1 }, { 1,1,1, 0,1, 0,1,1,1, 0,1, 0,1,1,1, 0,1, 0,1,1,1, 0,1, 0,1 } };
		super.posX = this.target.posX + MathUtil.randomNonZero(10);
		super.posY = this.target.posY - this.target.width/2 - MathUtil.randomBelow(10);
		super.phase = -2;
		this.dx = MathUtil.randomNonZero(3);
		this.jitter = -3 + MathUtil.randomBelow(6);
		this.elapsed = MathUtil.randomBelow(grid.length);
		this.height = grid[elapsed].length;
		// The timer grows with the row length: row 1 has 8 entries, giving 33, and row 3 has 25,
		// giving 50.
		this.timer = 25 + height;
		if (MathUtil.randomBelow(5)==0) targetIndex = -1;
    }
    
    private void spawnParticles() {
		this.bodySprite = new Sprite(388, 8, 7, 4);
		for (int i = 0; i < 4; i++) {
		    Particle m = new Particle();
		    m.posX = this.target.posX + MathUtil.randomNonZero(5);
		    // The four particles are stacked 10 apart, and GameState.tick%5*3 shifts the whole
		    // column by 0 to 12.
		    m.posY = this.target.posY - this.target.width + 3 + i * 10 + MathUtil.randomNonZero(3) + GameState.tick%5*3;
		    m.dx = -(2 + MathUtil.randomBelow(2));
		    m.angle = 0;
		    if (this.target.side==0) {
		    	m.dx = (2 + MathUtil.randomBelow(2));
		    	m.angle = 2;
		    }
		    // This moves the start point four steps along the particle's travel, so a dx of 3
		    // starts it 12 ahead.
		    m.posX += m.dx<<2;
		    if (MathUtil.randomBelow(4)==0) m.frameIndex = MathUtil.randomBelow(4);
		    else m.frameIndex = 2+MathUtil.randomBelow(2);
		    m.steps = -1;
		    particles.add(m);
		}
		this.timer = 17;
		// This test is the reverse of the one in choosePattern: targetIndex is cleared unless
		// randomBelow(5) returns 0.
		if (MathUtil.randomBelow(5)!=0) targetIndex = -1;
    }
 
    private void spawnRing() {
    	colors = new int[] { -1436848, -2322885, -462555, -12913881, -14176781, -15437743, -3595841 };
		radius = 40;
		this.timer = 20;
		this.targetIndex = -1;
		// five particles spaced evenly on a circle, starting at 270 degrees
		for (int i = 0, ang=270; i < 5; i++, ang+=360/5) {
		    Particle m = new Particle();
		    m.angle = ang;
		    // The radius is multiplied in before dividing by 1000, so integer division truncates
		    // only the final offset.
		    m.posX = (radius*MathUtil.cos(MathUtil.normalizeAngle(m.angle))/1000 + this.posX);
		    m.posY = (radius*MathUtil.sin(MathUtil.normalizeAngle(m.angle))/1000 + this.posY);
		    particles.add(m);
		}
		if (this.kind == 155) this.bodySprite = new Sprite(220, 9, 9, 4);
    }

    private void setupLayout() {
		this.direction = 1;
		if (this.mode == 2) direction = -1;
		this.bodySprite = new Sprite(274, 23, 74, 3);
		this.layout = 0;
		// With mode 2 the direction is -1, so dx becomes -12 and the boss starts 24 to the right
		// of prevX.
		this.dx = 12 * direction;
		this.prevX = super.posX;
		this.posX = this.prevX - 24 * direction;
		this.timer = 20;
		if (this.variant == 1) {
		    this.shotSprite = new Sprite(273, 24, 24, 4);
		    this.layout = 1;
		}
		// Layout 0 uses a 23-cell table and layout 1 a 20-cell table.
		if (this.layout == 0) {
			cells = new int[] { 1,0,1,0,1,0,0,1,1,2,2,2,2,2,2,2,2,2,2,2,2,2,2 };
		} else {
				cells = new int[] { 1,0,1,0,1,0,0,1,2,2,3,3,4,4,4,4,4,4,4,4 };
		}
    }
}
