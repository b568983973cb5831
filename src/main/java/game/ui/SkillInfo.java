/*
 * Data holder for a grid column and row, a label and option entries; the kind argument is not
 * stored.
 */
package game.ui;

public final class SkillInfo
{

	public SkillInfo(byte kind, short column, short row, String label, InventoryEntry options[])
	{
		this.column = column;
		this.row = row;
		this.label = label;
		this.options = options;
	}

	public short column;
	public short row;
	public String label;
	public InventoryEntry options[];
}
