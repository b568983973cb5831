package game8;

import java.io.DataInputStream;
import java.util.Hashtable;

/**
 * The monster table (record "dataMon", data request 15, data block type 1): MonsterTemplate rows by
 * id. No copy kept its reader, so the layout below is the project's own (stubs/GameServer.java
 * writes the same).
 */
public final class QuestData {
	/** MonsterTemplate by Short id. */
	public static Hashtable templates = new Hashtable();

	/**
	 * Layout: short n; n x {short id, UTF name, short speed, short spriteId, int hp,
	 * short attackDamage, short attackSpeed, int exp, short roamDistance,
	 * byte k, k x short stats, byte k, k x short drops, byte k, k x byte attributes};
	 * then, only when fresh from the server, short version (saved as VerdataMon).
	 */
	public static void load(DataInputStream in, boolean fromServer) {
		if (in == null) {
			return;
		}
		try {
			short count = in.readShort();
			for (int i = 0; i < count; i++) {
				MonsterTemplate t = find(in.readShort());
				t.name = in.readUTF();
				t.speed = in.readShort();
				t.spriteId = in.readShort();
				t.hp = in.readInt();
				t.attackDamage = in.readShort();
				t.attackSpeed = in.readShort();
				t.exp = in.readInt();
				t.roamDistance = in.readShort();
				t.stats = new short[in.readByte()];
				for (int j = 0; j < t.stats.length; j++) {
					t.stats[j] = in.readShort();
				}
				t.drops = new short[in.readByte()];
				for (int j = 0; j < t.drops.length; j++) {
					t.drops[j] = in.readShort();
				}
				t.attributes = new byte[in.readByte()];
				in.readFully(t.attributes);
				t.loaded = true;
			}
			if (fromServer) {
				ResourceLoader.saveVersion(Network.ID_MON = in.readShort(), "VerdataMon");
			}
			in.close();
		} catch (Exception e) {
		}
	}

	public static void read(DataInputStream in) {
		load(in, false);
	}

	/** The template with this id; one not yet in the table is added unloaded. */
	public static MonsterTemplate find(short id) {
		Short key = new Short(id);
		MonsterTemplate t = (MonsterTemplate) templates.get(key);
		if (t == null) {
			t = new MonsterTemplate(id);
			templates.put(key, t);
		}
		return t;
	}
}
