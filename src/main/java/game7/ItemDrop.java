/*
 * Plain holder for an item's code, value, name and slot array, all set by one constructor and left
 * public.
 */
package game7;

public final class ItemDrop
{
  public short code;
  public short value;
  public String name;
  public ItemSlot2[] slots;

  public ItemDrop(byte kind, short code, short value, String name, ItemSlot2[] slots) { this.code = code;
    this.value = value;
    this.name = name;
    this.slots = slots;
  }
}
