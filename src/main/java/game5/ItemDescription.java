/*
 * Describes an item line either as fixed text or as an item name followed by a formatted amount;
 * static type codes are set at class load and zeroed by clears().
 */
package game5;

public final class ItemDescription {
    public String text = "";
    public byte type;
    public byte quality = -1;
    public int itemIndex;
    public int amount;

    static {
        Static.regClass(92);
        cinitclone();
    }

    public static void cinitclone() {
        typeLow = -100;
        typeMid = -99;
        typeHigh = -98;
        typeRare = 100;
        typeEpic = 101;
    }

    public static byte typeLow;
    public static byte typeMid;
    public static byte typeHigh;
    public static byte typeRare;
    public static byte typeEpic;

    /**
     * Text form: itemIndex is set to -1 whatever is passed, so describe() returns the text
     * unchanged.
     */
    public ItemDescription(int itemIndex, int amount, String text, byte type, byte quality) {
        this.text = text;
        this.itemIndex = -1;
        this.amount = amount;
        this.type = type;
        this.quality = quality;
    }

    public ItemDescription(int itemIndex, int amount, byte type, byte quality) {
        this.itemIndex = itemIndex;
        this.amount = amount;
        this.type = type;
        this.quality = quality;
    }

    /**
     * A negative itemIndex returns text as is, which stays empty for the second constructor;
     * otherwise the result is the name from Item.items, a space, then amount formatted by that
     * item's valueFormat.
     */
    public final String describe() {
        if (this.itemIndex < 0) {
            return this.text;
        }
        String prefix = new StringBuffer(String.valueOf(Item.items[this.itemIndex].name))
                .append(" ").toString();

        return new StringBuffer(String.valueOf(prefix))
                .append(Item.formatValue(this.amount,
                        Item.items[this.itemIndex].valueFormat)).toString();
    }

    public static void clears() {
        typeLow = (byte) 0;
        typeMid = (byte) 0;
        typeHigh = (byte) 0;
        typeRare = (byte) 0;
        typeEpic = (byte) 0;
    }
}
