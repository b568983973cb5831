/*
 * Holds one label: either plain text, or an item template index with a value that describe formats
 * through MainItem. The constructor that takes text always sets index to -1, so describe returns
 * that text; the other constructor leaves text empty and uses the index. The kind constants get
 * fixed values from cinitclone, which the static block runs, and clears sets them all to 0.
 */
package game8;

public final class ItemLabel
{

    public String text;
    public int index;
    public int value;
    public byte kind;
    public byte priority;
    public static  byte KIND_LOW;
    public static  byte KIND_MID;
    public static  byte KIND_HIGH;
    public static  byte KIND_WIDE;
    public static  byte KIND_MAX;

    public ItemLabel(int newIndex, int newValue, String newText, byte newKind, byte newPriority)
    {
        text = "";
        priority = -1;
        text = newText;
        index = -1;
        value = newValue;
        kind = newKind;
        priority = newPriority;
    }

    public ItemLabel(int newIndex, int newValue, byte newKind, byte newPriority)
    {
        text = "";
        priority = -1;
        index = newIndex;
        value = newValue;
        kind = newKind;
        priority = newPriority;
    }

    public final String describe()
    {
        // The index must be a valid position in MainItem.templates, and the value is formatted
        // with that template's valueType.
        if(index < 0)
          return text;
        String s = MainItem.templates[index].name + " ";
        s = s + MainItem.formatValue(value, MainItem.templates[index].valueType);
        return s;
    }

    public static void clears()
    {
        KIND_LOW = 0;
        KIND_MID = 0;
        KIND_HIGH = 0;
        KIND_WIDE = 0;
        KIND_MAX = 0;
    }

    public static void cinitclone()
    {
        KIND_LOW = -100;
        KIND_MID = -99;
        KIND_HIGH = -98;
        KIND_WIDE = 100;
        KIND_MAX = 101;
    }

    static
    {
        Static.regClass(92);
        cinitclone();
    }
}
