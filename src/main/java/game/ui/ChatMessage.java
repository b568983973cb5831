/*
 * Holds one chat line that is either plain text or a label built from an item type and a numeric
 * value, and buildLabel picks between the two by templateIndex. The static kind constants are set
 * by cinitclone, which the static initializer calls, and are reset to zero by clears.
 */
package game.ui;

public final class ChatMessage {
    public String text = "";
    public byte kind;
    public byte tier = -1;
    public int templateIndex;
    public int value;
    public static byte KIND_LOW;
    public static byte KIND_MID;
    public static byte KIND_HIGH;
    public static byte KIND_TOP;
    public static byte KIND_MAX;

    static {
        Static.regClass(92);
        cinitclone();
    }

    public static void cinitclone() {
        KIND_LOW = -100;
        KIND_MID = -99;
        KIND_HIGH = -98;
        KIND_TOP = 100;
        KIND_MAX = 101;
    }

    /**
     * The templateIndex argument is not stored; the field is set to -1, so buildLabel returns text
     * for messages made this way.
     */
    public ChatMessage(int templateIndex, int value, String text, byte kind, byte tier) {
        this.text = text;
        this.templateIndex = -1;
        this.value = value;
        this.kind = kind;
        this.tier = tier;
    }

    public ChatMessage(int templateIndex, int value, byte kind, byte tier) {
        this.templateIndex = templateIndex;
        this.value = value;
        this.kind = kind;
        this.tier = tier;
    }

    public final String buildLabel() {
        String imt;
        String formatted;
        // A negative index marks a text message. For example, index 3 with value 500 gives item
        // type 3's altIds, then a space, then 500 formatted by that type's valueType.
        if (templateIndex < 0) {
            return text;
        }
        imt = new StringBuffer(String.valueOf(GameItem.itemTypes[templateIndex].altIds)).append(" ").toString();
        formatted = GameItem.formatNumber(value, GameItem.itemTypes[templateIndex].valueType);
        return new StringBuffer(String.valueOf(imt)).append(formatted).toString();
    }

    public static void clears() {
        KIND_LOW = 0;
        KIND_MID = 0;
        KIND_HIGH = 0;
        KIND_TOP = 0;
        KIND_MAX = 0;
    }
}
