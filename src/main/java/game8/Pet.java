package game8;

/**
 * A companion unit (pet, boat) that follows its owner, plus the statics of the side-scroll scene
 * (mode 5: spawn point, lanes, layers) and the combat target marker.
 */
public class Pet extends Unit {
	public static int sceneX;
	public static int sceneY;
	public static int scenePhase;
	public static Unit combatTarget;

	public Pet(int id, int x, int y, int z, byte direction) {
		// id is narrowed to a short while ownerId keeps the full int, so an id above 32767 differs
		// between the two. All four position pairs start at the given point.
		this.id = (short) id;
		this.ownerId = id;
		this.x = this.posX = this.homeX = this.spawnX = x;
		this.y = this.posY = this.homeY = this.spawnY = y;
		this.direction = direction;
		this.visible = true;
	}

	/** Draws the side-scroll scene layers. */
	public static void paintScene(GfxContext g) {
		// Layers are painted A to E, so a later layer covers an earlier one.
		paintLayer(g, layerA);
		paintLayer(g, layerB);
		paintLayer(g, layerC);
		paintLayer(g, layerD);
		paintLayer(g, layerE);
	}

	private static void paintLayer(GfxContext g, ObjectList layer) {
		// A null layer is skipped, and entries that are not Units are not drawn.
		if (layer == null) {
			return;
		}
		for (int i = 0; i < layer.size(); i++) {
			Object o = layer.get(i);
			if (o instanceof Unit) {
				((Unit) o).paint(g);
			}
		}
	}

	public static void updateScene() {
		// Only counts up; nothing here resets or bounds scenePhase.
		scenePhase++;
	}

	public boolean ready;
	public int emblem;
	public int reach;
	public static ObjectList layerA = new ObjectList();
	public static ObjectList layerB = new ObjectList();
	public static ObjectList layerC = new ObjectList();
	public static ObjectList layerD = new ObjectList();
	public static ObjectList layerE = new ObjectList();
	public static boolean isRight;
	public static int limitY;
	public static int spacing;
	public static void onHide() { }
	public static void setMode(byte a0) { }
	public void drawFront(GfxContext g) { }
	public void drawMiddle(GfxContext g) { }
	public void renderHud(GfxContext g) { }
	public void step() { }
	public void updateAi() { }
	public short[] route;
	public void emitTrail(int x, int y, int a2, byte direction, int a4) { }
	public void follow(int x, int y, int a2, byte direction) { }
	public void setAnimation(int frames, int spriteSet) { }
	public void setParts(short[] a0, byte a1) { }
	public void attach(HashTable a0, int a1) { }
	public void moveBy(int dx, int dy) { }
	public void place(int x, int y) { }
}
