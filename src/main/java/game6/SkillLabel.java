/*
 * Holds one line of skill text: either a fixed label, or an item template index with a value
 * formatted through that template.
 */
package game6;

public final class SkillLabel {

    public String label;
    public int index;
    public int value;
    public byte kind;
    public byte rank;
    public static byte KIND_LOW = -100;
    public static byte KIND_MID = -99;
    public static byte KIND_HIGH = -98;
    public static byte KIND_TOP = 100;
    public static byte KIND_MAX = 101;

    /**
     * Index -1 makes describe return the label exactly as given.
     */
    public SkillLabel(int i, int v, String c, byte t, byte o) {
        label = "";
        rank = -1;
        label = c;
        index = -1;
        value = v;
        kind = t;
        rank = o;
    }

    /**
     * Refers to Item.itemTemplates[h]; the label stays empty.
     */
    public SkillLabel(int h, int v, byte t, byte o) {
        label = "";
        rank = -1;
        index = h;
        value = v;
        kind = t;
        rank = o;
    }

    /**
     * A non-negative index gives the template name, a space, then value formatted with that
     * template's format.
     */
    public final String describe() {
        if (index < 0) {
            return label;
        }
        String name = new StringBuffer().append(Item.itemTemplates[index].name).append(" ").toString();
        name = new StringBuffer().append(name).append(Item.formatValue(value, Item.itemTemplates[index].format)).toString();
        return name;
    }

    static {
        // Registers the class as number 92 and sets the kind constants; clears zeroes them and
        // cinitclone restores -100, -99, -98, 100 and 101.
        Static.regClass(92);
        cinitclone();

    }

    public static void clears() {
        KIND_LOW = 0;
        KIND_MID = 0;
        KIND_HIGH = 0;
        KIND_TOP = 0;
        KIND_MAX = 0;
    }

    public static void cinitclone() {
        KIND_LOW = -100;
        KIND_MID = -99;
        KIND_HIGH = -98;
        KIND_TOP = 100;
        KIND_MAX = 101;
    }
}
