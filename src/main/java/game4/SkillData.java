/*
 * Holds a skill's cost and tier, a position and depth that setPosition sets together, and three
 * frame arrays that start empty rather than null.
 */
package game4;

public final class SkillData {
    public short cost;
    public byte tier;
    public int posX;
    public int posY;
    public int depth;
    public int[] frameTimes;
    public int[] frameIds;
    public int[] frameFlags;

    public SkillData(short cost, byte tier) {
        frameTimes = new int[0];
        frameIds = new int[0];
        frameFlags = new int[0];
        this.cost = cost;
        this.tier = tier;
    }

    public void setPosition(int posX, int posY, int depth) {
        this.posX = posX;
        this.posY = posY;
        this.depth = depth;
    }
}
