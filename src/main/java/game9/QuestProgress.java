/*
 * Holds one quest objective's progress: setValues stores the item id and values, caps the current
 * value at the maximum, and labels type 1 from the item registry and type 2 from the shared
 * lookupKeys table that Quest.loadNames fills.
 */
package game9;

public final class QuestProgress
{
	public byte			type;
	// 進度名稱
	public String	label	= "";
	// 進度項目ID
	public short		itemId;
	// 最大值
	public short		maxValue;
	// 目前進度值
	public short		currentValue;
	public static String[] lookupKeys;

	public QuestProgress(byte type)
	{
		this.type = type;
	}

	public final void setValues(short itemId, short maxValue, short currentValue)
	{
		this.itemId = itemId;
		this.maxValue = maxValue;
		this.currentValue = currentValue;
		// For example setValues(5, 10, 12) keeps 10.
		if (this.currentValue > this.maxValue)
		{
			this.currentValue = this.maxValue;
		}
		if (type == 1)
		{
			label = ItemRegistry.findItem(itemId).name;
		}
		else if (type == 2)
		{
			label = lookupKeys[itemId];
		}
	}

	/*
	 * 刷新標籤顯示文字
	 */
	public final void refreshLabel()
	{
		if (type == 1)
		{
			label = ItemRegistry.findItem(itemId).name;
		}
	}

	public static void clears()
	{
		lookupKeys = null;
	}

	static
	{
		Static.regClass(33);
		cinitclone();
	}

	public static void cinitclone()
	{
		lookupKeys = new String[]
		{ "aa", "bb", "cc", "dd", "ee", "ff", "gg", "hh", "jj" };
	}
}
