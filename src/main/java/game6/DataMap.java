/*
 * Holds two byte arrays, a type byte, flags, a name and an ObjectList, plus a static Codec that is
 * created when the class loads, dropped by clears() and recreated by cinitclone().
 */
package game6;

public final class DataMap {
	public byte[] data;
	public byte[] extraData;
	public ObjectList vecPointMap = new ObjectList("DataMap.vecPointMap");
	public byte typeId;
	public short flags;
	public String name;

	public static Codec codec;

	static {
		Static.regClass(84);
		cinitclone();
	}

	public static void cinitclone() { codec = new Codec(); }

	public final void setExtraData(byte[] param) {
		extraData = param;
	}

	public final void setData(byte[] param) {
		data = param;
	}

	public static void clears() {
		codec = null;
	}
}
