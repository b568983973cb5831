/*
 * Holds one line of status text. It is either fixed text, or an item definition's short name
 * followed by a formatted value, chosen by whether index is negative.
 */
package game10;

public final class StatusText {
    public String text = "";
    public int index;
    public int value;
    public byte kind;
    public byte subType = -1;

    public static byte kindNeg100;
    public static byte kindNeg99;
    public static byte kindNeg98;
    public static byte kindPos100;
    public static byte kindPos101;

    static {
        Static.regClass(92);
        cinitclone();
    }

    public static void cinitclone() {
        kindNeg100 = -100;
        kindNeg99 = -99;
        kindNeg98 = -98;
        kindPos100 = 100;
        kindPos101 = 101;
    }
    
    /**
     * index -1 makes describe return altText; itemIndex is ignored here.
     */
    public StatusText(int itemIndex, int val, String altText, byte kind, byte subType) {
        this.text = altText;
        this.index = -1;
        this.value = val;
        this.kind = kind;
        this.subType = subType;
    }

    /**
     * A negative itemIndex makes describe return the empty default text.
     */
    public StatusText(int itemIndex, int val, byte kind, byte subType) {
        this.index = itemIndex;
        this.value = val;
        this.kind = kind;
        this.subType = subType;
    }

    /**
     * Example: index 3 and value 10 give itemDefs[3].shortName, a space, then 10 formatted with
     * that definition's valueFormat.
     */
    public final String describe() {
        if (index < 0) {
            return text;
        }
        String result = Item.itemDefs[index].shortName + " ";
        result += Item.formatValue(value, Item.itemDefs[index].valueFormat);
        return result;
    }
    
    /**
     * Zeroes the kind constants; cinitclone restores them.
     */
    public static void clears(){
        kindNeg100 = kindNeg99 = kindNeg98 = kindPos100 = kindPos101 = 0;
    }
};
