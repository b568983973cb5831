/*
 * Holds one display row: a type code, an index, a value clamped to a maximum, and a text label
 * found from the index. Type 1 takes its label from Catalog.lookup, type 2 from the shared names
 * table that Quest.readQuestNames replaces.
 */
package game4;

public final class DisplayEntry {
  public byte type;
  public short index;
  public short maxValue;
  public short value;
  public String text = "";
  public static String[] names;

  static {
    Static.regClass(33);
    cinitclone();
  }

  public static void cinitclone() {
    names = new String[]{"aa", "bb", "cc", "dd", "ee", "ff", "gg", "hh", "jj"};
  }

  public DisplayEntry(byte type) {
    this.type = type;
  }

  public final void set(short index, short maxValue, short value) {
    this.index = index;
    this.maxValue = maxValue;
    this.value = value;
    // Clamp to the maximum: set(3, 5, 9) stores value 5.
    if(this.value > this.maxValue) {
      this.value = this.maxValue;
    }

    if(this.type == 1) {
      this.text = Catalog.lookup(index).name;
    } else {
      if(this.type == 2) { 
        this.text = names[index];
      }

    }
  }

  public final void refreshText() {
    if(this.type == 1) {
      this.text = Catalog.lookup(this.index).name;
    }
  }

  public static void clears() {
    names = null;
  }
}
