/*
 * Item for a map object whose level holds its health; type 103 draws with variant 5, others with
 * 0, and level -1 draws as 0. Its menu offers drop when score and attackBonus are both 0,
 * otherwise move.
 */
package game4;

public final class MapObject extends Item
{
	private byte variant;

	public MapObject(short code, short health, String string, byte type) 
	{
		this.variant = 0;
		itemId = code;
		level = health;
		this.type = type;
		name = string;
		displayName = name;
		if (type == 103)
		{
			variant = 5;
		}
		else
		{
			variant = 0;
		}
	}

	public final void draw(ScreenGraphics g, int x, int y, int elem) 
	{
		durability = level;
		if (level == -1)
		{
			durability = 0;
		}
		Actor.drawItem(g, durability, variant, x, y, 2);
	}

	public final ObjectList getBaseItems(byte origin) {
		ObjectList buttons = new ObjectList();
		if (score == 0 && attackBonus == 0)
		{
			buttons.add(ActionMenu.dropButton);
		}
		else
		{
			buttons.add(ActionMenu.moveButton);
		}
			
		return buttons;
	}

}
