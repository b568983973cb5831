package game8;

/**
 * An item with an info text and linked ids (PacketHandler.readSkillInfo, shop type 105).
 * No copy has this class.
 */
public final class SkillInfo extends MainItem {
	public short[] linked;

	/**
	 * The linked array is stored as passed, not copied, so later changes to the caller's array
	 * show in this item.
	 */
	public SkillInfo(byte category, short iconId, String title, String info, short[] linked) {
		super(category, iconId, (short) -1, title, (byte) 0);
		description = info;
		this.linked = linked;
	}
}
