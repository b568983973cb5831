package game8;

/** Monster sprite unit: animation controller over frame sequences, base of Monster2 and AnimatedSprite. */
public class Catalog extends Unit {
	public Catalog(short templateId, int x, int y) {
		this.templateId = templateId;
		this.id = templateId;
		this.x = this.posX = this.homeX = x;
		this.y = this.posY = this.homeY = y;
	}

	public Catalog() {
	}

	public boolean ready;
	public int attackCooldown;
	public int baseSpeed;
	public String baseX;
	public int frameOffset;
	public String label;
	public int stuckCounter;
	public int templateId;
	public int velocityX;
	public int velocityY;
	public TileMap zone;
	public static int find(short a0) { return 0; }
	public void resetAi() { }
	public void setAnimation(int a0, int a1) { }
	public void updateSpeed() { }
	public Object pendingEffect;
	public Object pendingTarget;
	public boolean active;
	public static int lookup(short a0) { return 0; }
	public void drawFrame(GfxContext a0, int a1) { }
	public void drawLabel(GfxContext a0, int a1, int a2) { }
	public void drawShadow(GfxContext a0, int a1, int a2, int a3) { }
	public void releaseResources() { }
	public static int spawn(short a0, short a1, short a2, short a3) { return 0; }
}
