/*
 * A saved uniform: the item ids in the main player's eight equipment slots under one slot key.
 * assignSlot records the current equipment and flags this set, useSlots asks the server to use
 * each recorded item still in the inventory, and resetSlots tags inventory and equipped items with
 * the set holding them.
 */
package game4;

public final class QuickSlots 
{
	public short[] itemIds;
	public byte slot;
	public byte needsRefresh;
	
	public QuickSlots()
	{
		slot = -1;
	}
	
	/**
	 * Empty slots are stored as -1, which useSlots skips. Clearing needsRefresh on every listed
	 * set first leaves this set the only flagged one, if it is in uniformList.
	 */
	public final void assignSlot(byte slotKey) 
	{
		slot = slotKey;
		itemIds = new short[8];
		for (int i = 0; i < itemIds.length; ++i)
		{
			Item slot;
			if ((slot = (Item)((Actor)GameScreen.mainPlayer).equipment.get(i + "")) != null)
				itemIds[i] = slot.itemId;
			else
				itemIds[i] = -1;
		}
		for (int i = 0; i < AutoPlayer.uniformList.size(); ++i)
		{
			QuickSlots other = (QuickSlots)AutoPlayer.uniformList.get(i);
			
			other.needsRefresh = 0;
		}
		needsRefresh = 1;
		Images.showMessage((Strings.uniformNames[slotKey] + Strings.assignedSuffix), Fonts.regular);
	}
	
	/**
	 * Needs assignSlot first, since only it fills itemIds and slot. Each id sends at most one
	 * command, for the first inventory item of type 3 with that id.
	 */
	public final void useSlots()
	{
		Item item;
		for (int i = 0; i < itemIds.length; ++i)
		{
			if (itemIds[i] >= 0)
			{
				boolean found = false;
				for (int k = 0; k < AutoPlayer.inventoryList.size() && !found; ++k)
				{
					item = (Item)AutoPlayer.inventoryList.get(k);
					if (item.type == 3 && item.itemId == itemIds[i])
					{
						Network.getInstance().sendItemCommand(itemIds[i], (byte) 3);
						found = true;
					}
				}
			}
		}
		needsRefresh = 1;
		Images.showMessage((Strings.uniformNames[slot] + Strings.equippedSuffix), Fonts.regular);
	}
	
	/**
	 * element becomes -1 for no match, the set's slot for one match, and 2 once a second match is
	 * found, even twice in one set. With force, every tag is cleared to -1 and no matching runs.
	 */
	public static void resetSlots(boolean force)
	{
		if (AutoPlayer.uniformList.size() == 0 && !force) return;
		
		for (int i = 0; i < AutoPlayer.inventoryList.size(); ++i)
		{
			Item item = (Item)AutoPlayer.inventoryList.get(i);
			item.element = -1;
			if (!force && item.type == 3)
			{
				for (int k = 0; k < AutoPlayer.uniformList.size(); ++k)
				{
					QuickSlots otherSlots = (QuickSlots)AutoPlayer.uniformList.get(k);
					for (int m = 0; m < otherSlots.itemIds.length; ++m)
					{
						if (item.itemId == otherSlots.itemIds[m])
						{
							if (item.element == -1)
							{
								item.element = otherSlots.slot;
							}
							else
							{
								item.element = 2;
							}
						}
					}
				}
			}
		}
		
		Item item;
		for (int i = 0; i < 8; ++i)
		{
			if (((item = (Item)((Actor)GameScreen.mainPlayer).equipment.get(i + "")) != null))
			{
				item.element = -1;
				if (!force && item.type == 3)
				{
					for (int k = 0; k < AutoPlayer.uniformList.size(); ++k)
					{
						QuickSlots otherSlots = (QuickSlots)AutoPlayer.uniformList.get(k);
						for (int m = 0; m < otherSlots.itemIds.length; ++m)
						{
							if (item.itemId == otherSlots.itemIds[m])
							{
								if (item.element == -1)
									item.element = otherSlots.slot;
								else
									item.element = 2;
							}
						}
					}
				}
			}
		}
	}
}
