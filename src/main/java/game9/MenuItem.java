/*
 * Represents one menu entry, shown either as a fixed label or as the name and formatted value from
 * the Item2 info at its list index. The static initializer sets the KIND constants and clears
 * zeroes them.
 */
package game9;

public final class MenuItem {
    public static byte KIND_LOWEST;
    public static byte KIND_LOW;
    public static byte KIND_MID;
    public static byte KIND_HIGH;
    public static byte KIND_HIGHEST;
    public String label = "";
    public byte kind;
    public byte rank = -1;
    public int listIndex;
    public int itemId;

    /**
     * The first argument is ignored; listIndex -1 marks this as a label-only entry.
     */
    public MenuItem(int unused, int itemId, String label, byte kind, byte rank) {
        this.label = label;
        this.listIndex = -1;
        this.itemId = itemId;
        this.kind = kind;
        this.rank = rank;
    }

    public MenuItem(int listIndex, int itemId, byte kind, byte rank) {
        this.listIndex = listIndex;
        this.itemId = itemId;
        this.kind = kind;
        this.rank = rank;
    }

    public final String getDisplayName() {
        // A negative listIndex returns the label. Otherwise the text is the info's name, a space,
        // then itemId formatted by that info's valueType.
        if (this.listIndex < 0) {
            return this.label;
        } else {
            String prefix = String.valueOf(Item2.infos[this.listIndex].name) + " ";
            String value = Item2.formatValue(this.itemId, Item2.infos[this.listIndex].valueType);
            return String.valueOf(prefix) + value;
        }
    }

    public static void clears() {
        KIND_LOWEST = 0;
        KIND_LOW = 0;
        KIND_MID = 0;
        KIND_HIGH = 0;
        KIND_HIGHEST = 0;
    }

    static {
        Static.regClass(92);
        cinitclone();
    }

    /**
     * KIND values run from -100 up to 101, so entries can be ordered by kind.
     */
    public static void cinitclone() {
        KIND_LOWEST = -100;
        KIND_LOW = -99;
        KIND_MID = -98;
        KIND_HIGH = 100;
        KIND_HIGHEST = 101;
    }
}
