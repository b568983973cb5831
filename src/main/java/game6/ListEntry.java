/*
 * Holds one list row: an index, a clamped value and a display label chosen by mode. Mode 1 labels
 * come from Catalog, and mode 2 labels come from the static codes table, which Quest.readNames can
 * replace.
 */
package game6;

public final class ListEntry {
    public short index;
    public short maxIndex;
    public short value;
    public String label = "";
    public static String[] codes;

    public byte mode;

    static {
        Static.regClass(33);
        cinitclone();
    }

    public static void cinitclone() {
        codes = new String[]{
                    "aa",
                    "bb",
                    "cc",
                    "dd",
                    "ee",
                    "ff",
                    "gg",
                    "hh",
                    "jj"
                };
    }

    public ListEntry(byte type) {
        this.mode = type;
    }

    public final void setValues(short index, short value, short current) {
        this.index = index;
        this.maxIndex = value;
        this.value = current;

        // Only the upper bound is enforced: setValues(3, 5, 8) stores 5, while a negative value is
        // kept.
        if (this.value > this.maxIndex) {
            this.value = this.maxIndex;
        }

        if (this.mode == 1) {
            this.label = Catalog.findEntry(index).name;
            return;
        }

        if (this.mode == 2) {
            this.label = codes[index];
        }
    }

    public final void refreshLabel() {
        // Re-reads only mode 1 labels; mode 2 labels keep the codes entry set by setValues.
        if (this.mode == 1) {
            this.label = Catalog.findEntry(this.index).name;
        }
    }

    public static void clears() {
        codes = null;
    }
}
