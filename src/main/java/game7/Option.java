/*
 * Holds a value capped at a maximum, plus a display label chosen by kind. Kind 1 looks the name up
 * in Catalog by id, kind 2 indexes the static names table, and other kinds keep the empty label.
 * The names table is filled at class load, can be replaced by Quest.readNames, and is dropped by
 * clears.
 */
package game7;

public final class Option {

    public short value;
    public short max;
    public byte kind;
    public short id;
    public String label = "";
    public static String[] names;

    static {
        Static.regClass(33);
        cinitclone();
    }

    public static void cinitclone() {
        names = new String[]{
                "aa",
                "bb",
                "cc",
                "dd",
                "ee",
                "ff",
                "gg",
                "hh",
                "jj",
        };
    }

    public Option(byte kind) {
        this.kind = kind;
    }

    public final void setValues(short id, short max, short value) {
        this.id = id;
        this.max = max;
        this.value = value;
        // A value above max is clamped, so setValues(id, 5, 9) stores 5.
        if (this.value > this.max) this.value = this.max;
        if (this.kind == 1) {
            this.label = Catalog.findById(id).name;
        } else if (this.kind == 2) {
            // Needs names to be loaded and id to lie within its length.
            this.label = names[id];
        }
    }

    /**
     * Only kind 1 labels are looked up again; kind 2 labels keep the names entry read in
     * setValues.
     */
    public final void refreshLabel() {
        if (this.kind == 1) {
            this.label = Catalog.findById(id).name;
        }
    }

    public static void clears() {
        names = null;
    }

}
