/*
 * Holds a label record whose text comes from a catalog entry name when kind is 1, or from the
 * static tags table when kind is 2. setValues stores the numbers and fills the label, and
 * refreshLabel re-reads only catalog names.
 */
package game3;

public final class LabelEntry
{

  public short  index;
  public short  maxCount;
  public short  count;
  public byte   kind;
  public String label = "";
  public static String tags[];

  public LabelEntry(byte type)
  {
    kind = type;
  }

  public final void setValues(short index, short max, short count)
  {
    this.index = index;
    maxCount = max;
    this.count = count;
    // count is capped at maxCount, e.g. count 7 with max 5 stores 5.
    if(this.count > maxCount)
      this.count = maxCount;

    if(kind == 1)
      label = Catalog.getEntry(index).name;
    else if(kind == 2)
      label = tags[index];
  }

  public final void refreshLabel()
  {
    if(kind == 1)
      label = Catalog.getEntry(index).name;
  }

  public static void cinitclone()
  {
    tags = (new String[] {
          "aa",
          "bb",
          "cc",
          "dd",
          "ee",
          "ff",
          "gg",
          "hh",
          "jj"
        });
  }

  public static void clears()
  {
    tags = null;
  }

  static
  {
    Static.regClass(33);
    cinitclone();
  }
}
