/*
 * Plays an animated effect whose frame data and image are requested through NetSender and kept in
 * the static cache, keyed by the effect id as a decimal string. Each constructor calls
 * ensureLoaded: the first miss stores an empty CacheEntry and sends the request, parseCache later
 * fills that entry, and the next isReady call parses it with loadData into clips, frame groups and
 * a frame sequence. nextFrame moves step through sequence according to mode and sets frameIndex.
 * draw and drawOverlay render the front or back parts of the current group at a given position,
 * drawFrame and drawOverlayFrame at the stored offsets, all from the cached image.
 */
package game11;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public final class SkillEffect {
	/**
	 * Seconds mode 3 waits before restarting its sequence; 0 or less restarts at once.
	 */
	private byte loopDelay;
	public static FrameCache cache;
	public short effectId;
	public boolean finished;
	public byte layer;
	private ObjectList frameGroups;
	private TileInfo[] clips;
	private byte[][] rawBlocks;
	private byte[] sequence;
	/**
	 * Smallest absolute part y over all frames, used by the style 62 shift in draw and
	 * drawOverlay.
	 */
	private int minTime;
	private boolean loaded;
	/**
	 * 1 for duration 0, 3 for duration -1, 2 for any other duration, which ends at endTime.
	 */
	private byte mode;
	private byte step;
	private byte frameIndex;
	private int offsetX;
	private int offsetY;
	private long endTime;
	private long lastLoopTime;
	private byte[] offsets;

	public SkillEffect(short effectId, int duration, byte layer, byte loopDelay) {
		frameGroups = new ObjectList();
		rawBlocks = new byte[4][];
		offsets = new byte[4];
		this.effectId = 0;
		mode = 0;
		minTime = 0;
		this.effectId = effectId;
		this.layer = layer;
		this.loopDelay = loopDelay;
		// A positive duration sets a deadline that many milliseconds ahead.
		if (duration == -1) {
			mode = 3;
		} else if (duration == 0) {
			mode = 1;
		} else {
			mode = 2;
			endTime = System.currentTimeMillis() + duration;
		}

		ensureLoaded();
	}

	public SkillEffect(short effectId, int duration) {
		frameGroups = new ObjectList();
		rawBlocks = new byte[4][];
		offsets = new byte[4];
		this.effectId = 0;
		mode = 0;
		minTime = 0;
		this.effectId = effectId;
		if (duration == -1) {
			mode = 3;
		} else if (duration == 0) {
			mode = 1;
		} else {
			mode = 2;
			endTime = System.currentTimeMillis() + duration;
		}

		ensureLoaded();
	}

	/**
	 * This constructor always uses mode 1; drawFrame and drawOverlayFrame place its parts relative
	 * to offsetX and offsetY.
	 */
	public SkillEffect(short effectId, int offsetX, int offsetY) {
		frameGroups = new ObjectList();
		rawBlocks = new byte[4][];
		offsets = new byte[4];
		this.effectId = 0;
		mode = 0;
		minTime = 0;
		this.effectId = effectId;
		this.offsetX = offsetX;
		this.offsetY = offsetY;
		mode = 1;
		ensureLoaded();
	}

	/**
	 * Parses the frame blob: a byte clip count with five unsigned bytes per clip; a short group
	 * count, each group a byte part count and per part two shorts and a byte for FramePart plus
	 * flip and layer bytes; then the sequence, one skipped byte, three byte-length blocks and
	 * three offset bytes. Any Exception ends parsing and keeps what was read so far.
	 */
	private void loadData(byte[] data) {
		if(data == null) {
			return;
		}
		DataInputStream stream = null;
		try {
			// Clears earlier groups so a repeated load does not append frames twice.
			frameGroups.clear();
			clips = null;
			stream = new DataInputStream(new ByteArrayInputStream(data));
			int clipCount = stream.readByte();
			clips = new TileInfo[clipCount];
			int index;
			for(index = 0; index < clipCount; ++index) {
				clips[index] = new TileInfo(stream.readUnsignedByte(), stream.readUnsignedByte(), stream.readUnsignedByte(), stream.readUnsignedByte(), stream.readUnsignedByte());
			}

			int minOffset = 10000;
			int groupCount = stream.readShort();
			index = 0;
			while(index < groupCount) {
				int partCount = stream.readByte();
				ObjectList front = new ObjectList();
				ObjectList back = new ObjectList();
				int partIndex;
				for(partIndex = 0; partIndex < partCount; ++partIndex) {
					FramePart part = new FramePart(stream.readShort(), stream.readShort(), stream.readByte());
					part.flip = stream.readByte();
					part.layer = stream.readByte();
					// Layer 0 parts go to the front list, any other layer to the back.
					if(part.layer == 0) {
						front.add(part);
					}
					else {
						back.add(part);
					}

					// Tracks the smallest |y|; it starts at 10000, which stays when no part
					// exists.
					if(MathUtil.abs(part.y) >= minOffset) {
						continue;
					}

					minOffset = MathUtil.abs(part.y);
				}

				frameGroups.add(new FrameGroup(front, back));
				++index;
			}

			minTime = minOffset;
			// Sequence length is unsigned (0 to 255); each entry is read as a short and narrowed
			// to a byte frame index.
			int length = ((short)stream.readUnsignedByte());
			sequence = new byte[length];
			for(index = 0; index < length; ++index) {
				sequence[index] = ((byte)stream.readShort());
			}

			// One byte is read and discarded here.
			stream.readByte();
			length = stream.readByte();
			rawBlocks[0] = new byte[length];
			for(index = 0; index < length; ++index) {
				rawBlocks[0][index] = stream.readByte();
			}

			length = stream.readByte();
			rawBlocks[1] = new byte[length];
			for(index = 0; index < length; ++index) {
				rawBlocks[1][index] = stream.readByte();
			}

			// The third block goes to slot 3; slot 2 stays null.
			length = stream.readByte();
			rawBlocks[3] = new byte[length];
			for(index = 0; index < length; ++index) {
				rawBlocks[3][index] = stream.readByte();
			}

			// loaded is set before the offset bytes, so a blob that ends here still counts as
			// loaded.
			loaded = true;
			try {
				offsets[0] = ((byte)(rawBlocks[0].length - 7));
				offsets[1] = ((byte)(rawBlocks[1].length - 7));
				offsets[2] = ((byte)(rawBlocks[3].length - 7));
				offsets[3] = ((byte)(rawBlocks[3].length - 7));
			}
			catch(Exception e) {
			}

			// The offset bytes replace the values derived above, and slot 3 copies slot 2.
			offsets[0] = stream.readByte();
			offsets[1] = stream.readByte();
			offsets[2] = stream.readByte();
			offsets[3] = offsets[2];
		}
		catch(Exception e) {
		}
		catch(Throwable e) {
			try {
				stream.close();
			}
			catch(Exception closeError) {
			}

			throw e;
		}

		try {
			stream.close();
			return;
		}
		catch(Exception e) {
		}
	}

	/**
	 * Requests data only on the first miss, so later calls just wait for parseCache to fill the
	 * entry; once data is present it refreshes timestamp to clock / 1000 and parses, and loaded
	 * becomes true even if loadData stopped early.
	 */
	private void ensureLoaded() {
		CacheEntry entry = (CacheEntry) cache.get(new StringBuffer(String.valueOf(effectId)).toString());
		if(entry == null) {
			entry = new CacheEntry();
			cache.put(new StringBuffer(String.valueOf(effectId)).toString(), entry);
			NetSender.instance().requestEffect(((byte)0), effectId);
		}

		if(entry != null) {
			if(entry.data != null) {
				entry.timestamp = GameState.clock / 1000;
				this.loadData(entry.data);
				loaded = true;
			}
		}
	}

	/**
	 * Returns false on any call that starts unloaded, even when this call finishes loading, so
	 * drawing starts on the next call.
	 */
	private boolean isReady() {
		if(!loaded) {
			ensureLoaded();
			return false;
		}

		return loaded;
	}

	public final void draw(Painter painter, int x, int y, int style) {
		int shiftY = 0;
		if(!isReady()) {
			return;
		}

		// In mode 3, frameIndex -1 means the loop is waiting, and the effect is hidden.
		if(mode == 3 && frameIndex == -1) {
			return;
		}

		// A frameIndex past the parsed groups draws nothing.
		if(frameIndex >= frameGroups.size()) {
			return;
		}

		FrameGroup group = (FrameGroup) frameGroups.get(frameIndex);
		try {
			ObjectList parts = group.frontFrames;
			int index;
			for(index = 0; index < parts.size(); ++index) {
				FramePart part = (FramePart) parts.get(index);
				TileInfo clip = clips[part.clipIndex];
				// Each part's sprite fetch also refreshes the entry's timestamp.
				ImageLoader sprite = currentSprite();
				if(sprite == null) {
					continue;
				}

				if(sprite.image == null) {
					continue;
				}

				int partX = part.x;
				int width = clip.srcWidth;
				int height = clip.srcHeight;
				int srcX = clip.srcX;
				int srcY = clip.srcY;
				// Clamps the source region to the image: an origin beyond an edge resets to 0, and
				// width or height is cut to fit; e.g. image width 100, srcX 90, width 20 gives
				// width 10.
				if(srcX > ImageLoader.imageWidth(sprite.image)) {
					srcX = 0;
				}

				if(srcY > ImageLoader.imageHeight(sprite.image)) {
					srcY = 0;
				}

				if(srcX + width > ImageLoader.imageWidth(sprite.image)) {
					width = ImageLoader.imageWidth(sprite.image) - srcX;
				}

				if(srcY + height > ImageLoader.imageHeight(sprite.image)) {
					height = ImageLoader.imageHeight(sprite.image) - srcY;
				}

				// Style 62 lifts all parts by 8 when minTime is at least 50; e.g. parts at y -60
				// and -52 give minTime 52.
				if(style == 62) {
					if(minTime >= 50) {
						shiftY = -8;
					}
				}

				// flip 1 maps to transform 2, any other value to 0.
				int transform = part.flip == 1 ? 2 : 0;
				painter.drawRegion(sprite, srcX, srcY, width, height, transform, x + partX, shiftY + (y + part.y), 0);
			}

			return;
		}
		catch(Exception e) {
			e.printStackTrace();
			new StringBuffer(" loi tai e  ").append(effectId).toString();
			return;
		}
	}

	/**
	 * Same as draw without the style shift, placing parts relative to offsetX and offsetY.
	 */
	public final void drawFrame(Painter painter) {
		if(!isReady()) {
			return;
		}

		if(mode == 3 && frameIndex == -1) {
			return;
		}

		if(frameIndex >= frameGroups.size()) {
			return;
		}

		FrameGroup group = (FrameGroup) frameGroups.get(frameIndex);
		try {
			ObjectList parts = group.frontFrames;
			int index;
			for(index = 0; index < parts.size(); ++index) {
				FramePart part = (FramePart) parts.get(index);
				TileInfo clip = clips[part.clipIndex];
				ImageLoader sprite = currentSprite();
				if(sprite == null) {
					continue;
				}

				if(sprite.image == null) {
					continue;
				}

				int partX = part.x;
				int width = clip.srcWidth;
				int height = clip.srcHeight;
				int srcX = clip.srcX;
				int srcY = clip.srcY;
				if(srcX > ImageLoader.imageWidth(sprite.image)) {
					srcX = 0;
				}

				if(srcY > ImageLoader.imageHeight(sprite.image)) {
					srcY = 0;
				}

				if(srcX + width > ImageLoader.imageWidth(sprite.image)) {
					width = ImageLoader.imageWidth(sprite.image) - srcX;
				}

				if(srcY + height > ImageLoader.imageHeight(sprite.image)) {
					height = ImageLoader.imageHeight(sprite.image) - srcY;
				}

				int transform = part.flip == 1 ? 2 : 0;
				painter.drawRegion(sprite, srcX, srcY, width, height, transform, offsetX + partX, offsetY + part.y, 0);
			}

			return;
		}
		catch(Exception e) {
			e.printStackTrace();
			new StringBuffer(" loi tai e  ").append(effectId).toString();
			return;
		}
	}

	/**
	 * Back-list counterpart of draw; exceptions are dropped without printing.
	 */
	public final void drawOverlay(Painter painter, int x, int y, int style) {
		int shiftY = 0;
		if(!isReady()) {
			return;
		}

		if(mode == 3 && frameIndex == -1) {
			return;
		}

		if(frameIndex >= frameGroups.size()) {
			return;
		}

		FrameGroup group = (FrameGroup) frameGroups.get(frameIndex);
		try {
			ObjectList parts = group.backFrames;
			int index;
			for(index = 0; index < parts.size(); ++index) {
				FramePart part = (FramePart) parts.get(index);
				TileInfo clip = clips[part.clipIndex];
				ImageLoader sprite = currentSprite();
				if(sprite == null) {
					continue;
				}

				if(sprite.image == null) {
					continue;
				}

				int partX = part.x;
				int width = clip.srcWidth;
				int height = clip.srcHeight;
				int srcX = clip.srcX;
				int srcY = clip.srcY;
				if(srcX > ImageLoader.imageWidth(sprite.image)) {
					srcX = 0;
				}

				if(srcY > ImageLoader.imageHeight(sprite.image)) {
					srcY = 0;
				}

				if(srcX + width > ImageLoader.imageWidth(sprite.image)) {
					width = ImageLoader.imageWidth(sprite.image) - srcX;
				}

				if(srcY + height > ImageLoader.imageHeight(sprite.image)) {
					height = ImageLoader.imageHeight(sprite.image) - srcY;
				}

				if(style == 62) {
					if(minTime >= 50) {
						shiftY = -8;
					}
				}

				int transform = part.flip == 1 ? 2 : 0;
				painter.drawRegion(sprite, srcX, srcY, width, height, transform, x + partX, shiftY + (y + part.y), 0);
			}

			return;
		}
		catch(Exception e) {
			return;
		}
	}

	/**
	 * Back-list counterpart of drawFrame, at the stored offsets.
	 */
	public final void drawOverlayFrame(Painter painter) {
		if(!isReady()) {
			return;
		}

		if(mode == 3 && frameIndex == -1) {
			return;
		}

		if(frameIndex >= frameGroups.size()) {
			return;
		}

		FrameGroup group = (FrameGroup) frameGroups.get(frameIndex);
		try {
			ObjectList parts = group.backFrames;
			int index;
			for(index = 0; index < parts.size(); ++index) {
				FramePart part = (FramePart) parts.get(index);
				TileInfo clip = clips[part.clipIndex];
				ImageLoader sprite = currentSprite();
				if(sprite == null) {
					continue;
				}

				if(sprite.image == null) {
					continue;
				}

				int partX = part.x;
				int width = clip.srcWidth;
				int height = clip.srcHeight;
				int srcX = clip.srcX;
				int srcY = clip.srcY;
				if(srcX > ImageLoader.imageWidth(sprite.image)) {
					srcX = 0;
				}

				if(srcY > ImageLoader.imageHeight(sprite.image)) {
					srcY = 0;
				}

				if(srcX + width > ImageLoader.imageWidth(sprite.image)) {
					width = ImageLoader.imageWidth(sprite.image) - srcX;
				}

				if(srcY + height > ImageLoader.imageHeight(sprite.image)) {
					height = ImageLoader.imageHeight(sprite.image) - srcY;
				}

				int transform = part.flip == 1 ? 2 : 0;
				painter.drawRegion(sprite, srcX, srcY, width, height, transform, offsetX + partX, offsetY + part.y, 0);
			}

			return;
		}
		catch(Exception e) {
			return;
		}
	}

	/**
	 * Relies on ensureLoaded having put the entry; the image lives in its owner field and may
	 * still be null.
	 */
	private ImageLoader currentSprite() {
		ImageLoader sprite = null;
		CacheEntry entry = (CacheEntry) cache.get(new StringBuffer(String.valueOf(effectId)).toString());
		entry.timestamp = GameState.clock / 1000;
		sprite = entry.owner;
		return sprite;
	}

	/**
	 * Reads a short id, a short frame-data length, that many frame bytes, then the rest as image
	 * bytes. Only an entry already in the cache is filled, while the raw blob is saved under a
	 * fixed prefix plus the id either way. Returns null when no entry exists for the id or parsing
	 * throws.
	 */
	public static CacheEntry parseCache(byte[] data) {
		CacheEntry entry = null;
		try {
			ByteArrayInputStream input = new ByteArrayInputStream(data);
			DataInputStream stream = new DataInputStream(input);
			short id = stream.readShort();
			short length = stream.readShort();
			byte[] frameData = new byte[length];
			stream.read(frameData);
			byte[] imageData = new byte[stream.available()];
			stream.read(imageData);
			entry = (CacheEntry) cache.get(new StringBuffer(String.valueOf(id)).toString());
			if(entry != null) {
				entry.data = frameData;
				entry.owner = ImageLoader.decode(imageData);
				entry.timestamp = GameState.clock / 1000;
			}

			try {
				MathUtil.saveData(new StringBuffer("DataSkillEff").append(id).toString(), data);
			}
			catch(Exception e) {
				e.printStackTrace();
			}
		}
		catch(Exception e) {
		}

		return entry;
	}

	public final void nextFrame() {
		if(!isReady()) {
			return;
		}

		if(frameGroups.size() <= 0) {
			return;
		}

		try {
			switch(mode) {
				case 0:
					++step;
					if(step > sequence.length) {
						finished = true;
						step = 0;
					}

					frameIndex = sequence[step];
					return;
				// Mode 1 sets finished each time step wraps to 0, and playback carries on.
				case 1:
					++step;
					if(step > sequence.length) {
						step = 0;
						finished = true;
					}

					frameIndex = sequence[step];
					return;
				// Mode 2 keeps looping and sets finished once the current time passes endTime.
				case 2:
					++step;
					if(step > sequence.length) {
						step = 0;
					}

					if(endTime - System.currentTimeMillis() < 0) {
						finished = true;
					}

					frameIndex = sequence[step];
					return;
				case 3:
					++step;
					if(step > sequence.length) {
						// loop again only after the delay has passed
						if(loopDelay > 0) {
							// lastLoopTime starts at 0, so the first wrap restarts at once; later
							// wraps wait loopDelay * 1000 ms, e.g. loopDelay 2 waits 2000 ms.
							if(System.currentTimeMillis() - lastLoopTime > loopDelay * 1000) {
								lastLoopTime = System.currentTimeMillis();
								step = 0;
							}
						}
						else {
							step = 0;
						}
					}

					if(step < sequence.length) {
						frameIndex = sequence[step];
						return;
					}

					// While step is past the end, frameIndex -1 makes the draw methods return
					// early.
					frameIndex = -1;
					return;
				default:
					break;
			}

			return;
		}
		catch(Exception e) {
		}
	}

	/**
	 * Until cinitclone runs again, the cache lookups in ensureLoaded and currentSprite have no
	 * cache to use.
	 */
	public static void clears() {
		cache = null;
	}

	/**
	 * Replaces the shared cache with an empty one, dropping all entries.
	 */
	public static void cinitclone() {
		cache = new FrameCache();
		new FrameCache();
	}

	static {
		// Class load registers id 91 and creates the cache.
		Static.regClass(91);
		SkillEffect.cinitclone();
	}
}
