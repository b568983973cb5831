/*
 * Holds a skill's code and level from construction, and its range and cost from setRange; the
 * three value arrays start empty rather than null.
 */
package game8;

public final class SkillData {
    public short code;
    public byte level;
    public int rangeMin;
    public int rangeMax;
    public int cost;
    public int[] values = new int[0];
    public int[] bonusValues = new int[0];
    public int[] extraValues = new int[0];

    public SkillData(short code, byte level) {
        this.code = code;
        this.level = level;
    }

    public final void setRange(int rangeMin, int rangeMax, int cost) {
        this.rangeMin = rangeMin;
        this.rangeMax = rangeMax;
        this.cost = cost;
    }
}
