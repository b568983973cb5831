/*
 * Holds a label, an x/y offset and a part array; the constructor does not store its type argument.
 */
package game10;

public final class ItemEntry {
    public short offsetX;
    public short offsetY;
    public String label;
    public SkillEntry2[] parts;

    public ItemEntry(byte type, short x, short y, String label, SkillEntry2[] parts) {

        this.offsetX = x;
        this.offsetY = y;
        this.label = label;
        this.parts = parts;
    }
}
