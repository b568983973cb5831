/*
 * Represents a reward or item line either as fixed text or as an item index with an amount;
 * describe turns the latter into the name and formatted value taken from the static Item table.
 */
package game3;

/**
 * dai dien cho item
 *
 */
public final class ItemLabel {


    public String text = "";


    public int index;
    public int amount;

    public byte quality;

    public byte level = -1;

    public static byte LEVEL_LOW;
    public static byte LEVEL_MID;
    public static byte LEVEL_HIGH;
    public static byte LEVEL_MAX;
    public static byte LEVEL_TOP;

    public ItemLabel(int index, int amount, String text, byte quality, byte level) {
        this.text = text;
        // The text form always stores index -1, whatever index is passed, so describe returns the
        // text unchanged.
        this.index = -1;
        this.amount = amount;

        this.quality = quality;
        this.level = level;
    }

    public ItemLabel(int index, int amount, byte quality, byte level) {
        this.index = index;
        this.amount = amount;
        this.quality = quality;
        this.level = level;
    }

    public final String describe() {
        String s;

        if (index < 0) {
            s = text;
        } else {
            s = Item.items[index].name + " ";
            // Appends the amount, formatted with the item's unit, after the name and a space.
            s += Item.formatValue(amount, Item.items[index].unit);
        }

        return s;
    }

    public static void clears() {
        LEVEL_LOW = 0;
        LEVEL_MID = 0;
        LEVEL_HIGH = 0;
        LEVEL_MAX = 0;
        LEVEL_TOP = 0;
    }

    static {
        Static.regClass(92);
        cinitclone();
    }

    /**
     * Sets the five level markers; clears sets them all back to 0.
     */
    public static void cinitclone() {
        LEVEL_LOW = -100;
        LEVEL_MID = -99;
        LEVEL_HIGH = -98;
        LEVEL_MAX = 100;
        LEVEL_TOP = 101;
    }
}
