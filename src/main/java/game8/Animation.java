package game8;

import java.io.DataInputStream;

/**
 * A map object animation: sprite image, sprite rectangles by key, per-frame part lists and the
 * frame order. The body layout here is inferred (no copy keeps the reader): tile count, then key
 * and Tile bytes; sequence count, each a part count then key byte and x/y shorts; then frame
 * order count and frame bytes. The bytes after the body are the image.
 */
public class Animation {
	public static HashTable cache = new HashTable();
	public Bitmap image;
	public HashTable sprites = new HashTable();
	public FrameSequence[] sequences = new FrameSequence[0];
	public short[] frameIndexes = new short[0];

	public Animation() {
	}

	public Animation(DataInputStream in, byte[] imageData) throws java.io.IOException {
		int tiles = in.readUnsignedByte();
		for (int i = 0; i < tiles; i++) {
			int key = in.readUnsignedByte();
			// Keys are stored as decimal strings, so lookups must use String.valueOf of the key.
			sprites.put(String.valueOf(key), new Tile(in.readByte(), in.readByte(), in.readByte(), in.readByte(), in.readByte()));
		}
		sequences = new FrameSequence[in.readUnsignedByte()];
		for (int i = 0; i < sequences.length; i++) {
			FrameSequence seq = sequences[i] = new FrameSequence();
			seq.entries = new FramePart[in.readUnsignedByte()];
			for (int j = 0; j < seq.entries.length; j++) {
				// The key byte comes before the two shorts, though FramePart takes it last.
				byte key = in.readByte();
				seq.entries[j] = new FramePart(in.readShort(), in.readShort(), key);
			}
		}
		frameIndexes = new short[in.readUnsignedByte()];
		for (int i = 0; i < frameIndexes.length; i++) {
			// Frame numbers are read unsigned, 0 to 255.
			frameIndexes[i] = (short) in.readUnsignedByte();
		}
		// Without image bytes, or if they do not decode, image stays null.
		if (imageData != null && imageData.length > 0) {
			image = Bitmap.fromBytes(imageData);
		}
	}
}
