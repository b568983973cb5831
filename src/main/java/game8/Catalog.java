package game8;

/** Monster sprite unit: animation controller over frame sequences, base of Monster2 and AnimatedSprite. */
public class Catalog extends Unit {
	public Catalog(short id, int x, int y) {
		this.id = id;
		// The current, drawn and home positions all start at the spawn point.
		this.x = this.posX = this.homeX = x;
		this.y = this.posY = this.homeY = y;
	}

	public Catalog() {
	}

	public boolean ready;
	public int attackCooldown;
	public int baseSpeed;
	public int frameOffset;
	public int templateId;
	public int velocityX;
	public int velocityY;
	public TileMap zone;
	/** The monster template with this id (unloaded until the dataMon table has it). */
	public static MonsterTemplate find(short id) {
		// The template may be one whose data has not loaded yet.
		return QuestData.find(id);
	}
	public void resetAi() { }
	public void setAnimation(int a0, int a1) { }
	public void updateSpeed() { }
	public Object pendingTarget;
	public boolean active;
	public static MonsterTemplate lookup(short id) {
		// This does the same as find.
		return QuestData.find(id);
	}
	public void drawFrame(GfxContext g, int a1) { }
	public void drawLabel(GfxContext g, int x, int y) { }
	public void drawShadow(GfxContext g, int a1, int a2, int a3) { }
	/** A hotkey pressed with this monster as the target: the player uses the skill in that slot on it. */
	public void attackWith(int slot) {
		GameScreen2.game.useSkillSlot(slot);
	}
	/** A map monster for PacketHandler.spawnEntity, which adds it to the map; monsters are unit type 1 (Unit.find). */
	public static Catalog spawn(short id, short x, short y, short templateId) {
		Monster2 monster = new Monster2(id, x, y, find(templateId));
		// The template id is stored apart from the Monster2 constructor, which only receives the
		// template.
		monster.templateId = templateId;
		// Without type 1, Unit.find would not treat this unit as a monster.
		monster.unitType = 1;
		return monster;
	}

	public short monsterId;
	public int prevX;
	public int prevY;
	public int burst;
	/** Box width and height checked with Unit.overlaps. */
	public int roamRadius;
	public int roamDistance;
	public int respawnDelay;
	public int moveDelay;
	public int chaseRange;
	public int respawnTime;
	public int hpBar;
	public int kills;
	public int pauseTimer;
	public int[] walkFrames;
	public int[] idleFrames;
	public int attackDamage;
	public int attackSpeed;
	public short[] monsterStats;
	public short[] drops;
	public byte[] attributes;

	public void setStats(short[] stats) {
		// The caller's array is kept, so later changes to it show here.
		monsterStats = stats;
	}

	public void setDrops(short[] drops) {
		this.drops = drops;
	}

	public void setAttributes(byte[] attributes) {
		this.attributes = attributes;
	}
}
