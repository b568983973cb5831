/*
 * Holds a display tag that is either fixed text or a GameItem type id with a value, which describe
 * turns into a string; kind classes the tag using static codes set in cinitclone and zeroed by
 * clears.
 */
package game11;

public final class TextTag {
	public String text;
	public byte kind;
	public static byte kindDebuff;
	public static byte kindWarn;
	public static byte kindNeutral;
	public static byte kindBuff;
	public static byte kindCrit;
	public int id;
	public int value;
	public byte flagValue;

	static {
		Static.regClass(92);
		TextTag.cinitclone();
	}

	public TextTag(int id, int value, String text, byte kind, byte flagValue) {
		// This constructor sets id to -1 whatever is passed, so describe returns text.
		this.text = "";
		this.flagValue = -1;
		this.text = text;
		this.id = -1;
		this.value = value;
		this.kind = kind;
		this.flagValue = flagValue;
	}

	public TextTag(int id, int value, byte kind, byte flagValue) {
		text = "";
		this.flagValue = -1;
		this.id = id;
		this.value = value;
		this.kind = kind;
		this.flagValue = flagValue;
	}

	public final String describe() {
		if(id < 0) {
			return text;
		}

		// Builds cells of typeTable[id], a space, then value formatted with that type's
		// valueFormat; id must index typeTable.
		String prefix = new StringBuffer(String.valueOf(GameItem.typeTable[id].cells)).append(" ").toString();
		String result = new StringBuffer(String.valueOf(prefix)).append(GameItem.formatValue(value, GameItem.typeTable[id].valueFormat)).toString();
		return result;
	}

	public static void cinitclone() {
		TextTag.kindDebuff = -100;
		TextTag.kindWarn = -99;
		TextTag.kindNeutral = -98;
		TextTag.kindBuff = 100;
		TextTag.kindCrit = 101;
	}

	public static void clears() {
		TextTag.kindDebuff = 0;
		TextTag.kindWarn = 0;
		TextTag.kindNeutral = 0;
		TextTag.kindBuff = 0;
		TextTag.kindCrit = 0;
	}
}
