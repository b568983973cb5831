/*
 * Holds a slot's width, height, name and the item array passed in, each assigned as given.
 */
package unnamed;

public final class SkillSlot
{
    public short width;
    public short height;
    public ItemSlot2[] items;
    public String name;

    public SkillSlot(byte slotType, short w, short h, String name, ItemSlot2[] items) {
	this.width = w;
	this.height = h;
	this.name = name;
	this.items = items;
    }
}
