package game8;

import java.io.DataInputStream;

/**
 * Stand-in: no copy has this class. Holds the upgrade data block (record "dataUpgradeSave",
 * data request 12). Nothing in the client reads its fields, so the block is kept as raw bytes.
 * Format: any bytes.
 */
public final class UpgradeDataLoader {
	public static byte[] data;

	public static void load(DataInputStream in, boolean fromServer) {
		try {
			data = new byte[in.available()];
			in.readFully(data);
		} catch (Exception e) {
			data = null;
		}
	}
}
