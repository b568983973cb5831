/*
 * Holds one labelled, capped value whose type picks its label source: type 1 reads an item display
 * name through ItemData2, type 2 an entry of the static labelNames, which PotionQuest.loadNames
 * can replace.
 */
package game.ui;

public final class LabelEntry {

    public byte type;
    public short itemId;
    public short maxValue;
    public short value;
    public String label;
    public static String[] labelNames;

    static {
        Static.regClass(33);
        cinitclone();
    }

    public static void cinitclone() {
        labelNames = new String[]{
            "aa", "bb", "cc", "dd", "ee", "ff", "gg", "hh", "jj"
        };
    }

    public LabelEntry(byte type) {
        label = "";
        this.type = type;
    }

    public final void setValues(short itemId, short maxValue, short value) {
        this.itemId = itemId;
        this.maxValue = maxValue;
        this.value = value;
        // value is capped at maxValue, so 9 with a maximum of 5 is stored as 5.
        if (this.value > this.maxValue) {
            this.value = this.maxValue;
        }
        if (type == 1) {
            label = ItemData2.lookup(itemId).displayName;
        } else if (type == 2) {
            label = labelNames[itemId];
        }
    }

    public final void refreshLabel() {
        // Only type 1 labels are re-read; type 2 keeps its text.
        if (type == 1) {
            label = ItemData2.lookup(itemId).displayName;
        }
    }

    public static void clears() {
        labelNames = null;
    }
}
