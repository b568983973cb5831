package game8;

/**
 * One row of the monster table (record "dataMon"), filled by QuestData.load. No copy kept this
 * class; game8's callers call it ChatLog, which is the chat log's name here. A template asked for
 * before the table arrives stays with loaded false and an empty name.
 */
public final class MonsterTemplate {
	public short id;
	public String name = "";
	public short speed;
	public short spriteId;
	public int hp;
	public short attackDamage;
	public short attackSpeed;
	public int exp;
	public short roamDistance;
	public short[] stats;
	public short[] drops;
	public byte[] attributes;
	/**
	 * Stays false until the table fills this row; stats, drops and attributes stay null until
	 * then.
	 */
	public boolean loaded;

	public MonsterTemplate(short id) {
		this.id = id;
	}
}
