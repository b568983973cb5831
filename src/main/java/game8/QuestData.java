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
		// A null stream means no stored table and loads nothing.
		if (in == null) {
			return;
		}
		try {
			short count = in.readShort();
			for (int i = 0; i < count; i++) {
				// find reuses an existing template, so a row for a known id is written into that
				// same object, and anything holding it sees the new values.
				MonsterTemplate template = find(in.readShort());
				template.name = in.readUTF();
				template.speed = in.readShort();
				template.spriteId = in.readShort();
				template.hp = in.readInt();
				template.attackDamage = in.readShort();
				template.attackSpeed = in.readShort();
				template.exp = in.readInt();
				template.roamDistance = in.readShort();
				// Counts are signed bytes. A count above 127 reads as negative, the array creation
				// throws, and the catch ends the load.
				template.stats = new short[in.readByte()];
				for (int j = 0; j < template.stats.length; j++) {
					template.stats[j] = in.readShort();
				}
				template.drops = new short[in.readByte()];
				for (int j = 0; j < template.drops.length; j++) {
					template.drops[j] = in.readShort();
				}
				template.attributes = new byte[in.readByte()];
				// readFully reads exactly k bytes or throws at the end of the data.
				in.readFully(template.attributes);
				template.loaded = true;
			}
			if (fromServer) {
				ResourceLoader.saveVersion(Network.ID_MON = in.readShort(), "VerdataMon");
			}
			// On any error the stream is left open and no version is saved; rows already read
			// stay.
			in.close();
		} catch (Exception e) {
		}
	}

	public static void read(DataInputStream in) {
		load(in, false);
	}

	/** The template with this id; one not yet in the table is added unloaded. */
	public static MonsterTemplate find(short id) {
		// Never returns null: an id not yet known is added as an unloaded template, which load
		// later fills.
		Short key = new Short(id);
		MonsterTemplate template = (MonsterTemplate) templates.get(key);
		if (template == null) {
			template = new MonsterTemplate(id);
			templates.put(key, template);
		}
		return template;
	}
}
