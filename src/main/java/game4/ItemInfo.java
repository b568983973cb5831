/*
 * Describes one item entry that is shown by name. The entry is either a fixed text label or an
 * index into Item.templates plus a value. getDisplayName builds the shown string from whichever
 * form it holds. The static block sets the five KIND constants, and clears() sets them back to
 * zero.
 */
package game4;

public final class ItemInfo
{
    public int index;

    public int value;

    public byte type;

    public String text = "";

    public byte subType = -1;

    public static byte KIND_ONE;

    public static byte KIND_TWO;

    public static byte KIND_THREE;

    public static byte KIND_FOUR;

    public static byte KIND_FIVE;

    static
    {
        Static.regClass(92);
        cinitclone();
    }

    public ItemInfo(int index, int value, String text, byte type, byte subType)
    {
        this.text = text;
        // Index -1 marks a text-only entry, so getDisplayName returns text and never reads
        // Item.templates.
        this.index = -1;
        this.value = value;
        this.type = type;
        this.subType = subType;
    }

    public ItemInfo(int i, int v, byte type, byte subType)
    {
        index = i;
        value = v;
        this.type = type;
        this.subType = subType;
    }

    public final String getDisplayName()
    {
        if (index < 0) return text ;
        String s = Item.templates[index].name + " ";
        s = s + Item.formatValue(value, Item.templates[index].valueType);
        return s;
    }

    public static void cinitclone()
    {
        KIND_ONE=-100;
        KIND_TWO=-99;
        KIND_THREE=-98;
        KIND_FOUR=100;
        KIND_FIVE=101;
    }

    public static void clears()
    {
        KIND_ONE=0;
        KIND_TWO=0;
        KIND_THREE=0;
        KIND_FOUR=0;
        KIND_FIVE=0;
    }
}
