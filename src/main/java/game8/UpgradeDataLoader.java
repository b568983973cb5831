package game8;

import java.io.DataInputStream;

/**
 * Stand-in: no copy has this class. Holds the upgrade data block (record "dataUpgradeSave",
 * data request 12). Nothing in the client reads its fields, so the block is kept as raw bytes.
 * Layout (the project's own; stubs/GameServer.java writes the same): short n, n bytes; then, only
 * when fresh from the server, short version (saved as VerdataUpgradeSave).
 */
public final class UpgradeDataLoader {
	/**
	 * Stays null until a block loads, and is reset to null when reading fails.
	 */
	public static byte[] data;

	public static void load(DataInputStream in, boolean fromServer) {
		if (in == null) {
			return;
		}
		try {
			// The length is a signed short, so a negative value throws here and the catch leaves
			// data null.
			byte[] block = new byte[in.readShort()];
			in.readFully(block);
			data = block;
			if (fromServer) {
				// The version follows the block, so it can only be read once the block is
				// consumed.
				ResourceLoader.saveVersion(Network.ID_UPGRADE = in.readShort(), "VerdataUpgradeSave");
			}
			in.close();
		} catch (Exception e) {
			data = null;
		}
	}
}
