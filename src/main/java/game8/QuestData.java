package game8;

import java.io.DataInputStream;

/**
 * Stand-in: no copy has this class. Holds the monster data block (record "dataMon", data
 * request 15, data block type 1). Nothing in the client reads its fields, so the block is kept
 * as raw bytes. Format: any bytes.
 */
public final class QuestData {
	public static byte[] data;

	public static void load(DataInputStream in, boolean fromServer) {
		read(in);
	}

	public static void read(DataInputStream in) {
		try {
			data = new byte[in.available()];
			in.readFully(data);
		} catch (Exception e) {
			data = null;
		}
	}
}
