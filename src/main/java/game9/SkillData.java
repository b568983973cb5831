/*
 * Holds a skill id and level, a position set by setPosition, and stat, cost and requirement arrays
 * that start empty rather than null.
 */
package game9;

public final class SkillData {
	public short skillId;
	public byte skillLevel;
	public int posX;
	public int posY;
	public int posZ;
	public int[] stats;
	public int[] costs;
	public int[] requirements;

	public SkillData(short id, byte lvl) {
		stats = new int[0];
		costs = new int[0];
		requirements = new int[0];
		skillId = id;
		skillLevel = lvl;
	}

	public final void setPosition(int x, int y, int z) {
		posX = x;
		posY = y;
		posZ = z;
	}
}
