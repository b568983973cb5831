/*
 * Holds one skill's id and level, a start/end range with a base value set together through
 * setRange, and three int tables that start empty.
 */
package game10;

public final class SkillEntry {
    public short skillId;
    public byte skillLevel;
    public int rangeStart;
    public int rangeEnd;
    public int baseValue;

    public int[] levelTable = new int[0];
    public int[] costTable = new int[0];
    public int[] statTable = new int[0];

    public SkillEntry(short skillId, byte skillLevel) {
        this.skillId = skillId;
        this.skillLevel = skillLevel;
    }

    public final void setRange(int start, int end, int base) {
        this.rangeStart = start;
        this.rangeEnd = end;
        this.baseValue = base;
    }
}
