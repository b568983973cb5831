/*
 * Holds a named array of attributes with a short x/y position.
 */
package game3;

public final class ItemGroup {

	public short x;

	public short y;

	public String name;

	public Attribute[] items;
	
	public ItemGroup(byte groupType, short x, short y, String name,
			Attribute[] items) {
		this.x = x;
		this.y = y;
		this.name = name;
		this.items = items;
	}

}
