/*
 * Tracks one quest goal: a target index, a progress count and its maximum, and a display name
 * taken from the item Catalog for source type 1 or from the shared lookupKeys table for type 2;
 * other types keep an empty name.
 */
package game8;

public final class QuestTarget
{

    public QuestTarget(byte type)
    {
        displayName = "";
        sourceType = type;
    }

    public final void setValues(short newIndex, short newMaxCount, short newCount)
    {
        index = newIndex;
        maxCount = newMaxCount;
        count = newCount;
        // Progress never exceeds the maximum: a count of 7 against 5 is stored as 5.
        if(count > maxCount)
            count = maxCount;
        if(sourceType == 1)
            displayName = Catalog.find(newIndex).name;
        else
        if(sourceType == 2)
            displayName = lookupKeys[newIndex];
    }

    public final void refreshName()
    {
        if(sourceType == 1)
            displayName = Catalog.find(index).name;
    }

    public static void cinitclone()
    {
        lookupKeys = new String[] {
            "aa", "bb", "cc", "dd", "ee", "ff", "gg", "hh", "jj"
        };
    }

    public static void clears()
    {
        lookupKeys = null;
    }

    public byte sourceType;
    public short index;
    public short maxCount;
    public short count;
    public String displayName;
    public static String lookupKeys[];

    static 
    {
        Static.regClass(33);
        cinitclone();
    }
}
