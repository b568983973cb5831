/*
 * Plays a skill effect animation whose definition and images are fetched per skillId through the
 * shared static cache. On first use loadEntry() stores an empty CacheEntry and requests the skill
 * from the server. parseEntry() later fills that entry with definition bytes and decoded images,
 * and ensureLoaded() keeps retrying until loadData() can parse the definition. advance() walks
 * sequence to pick the current frame under the play mode set by the constructor. The four draw
 * methods render that frame's front or back parts, either at a caller position or at the stored
 * offset.
 */
package game7;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public final class SkillEffect {

	/**
	 * Play mode: 1 plays once, 2 loops until deadline, 3 loops forever, optionally pausing
	 * loopSeconds between passes.
	 */
	private byte mode;
	/**
	 * Smallest absolute y of any part in the definition, or 10000 when there are none; drawFrame
	 * and drawOverlayFrame use it to lift the effect.
	 */
	private int sizeHint;
	private boolean loaded;
	private ObjectList layers = new ObjectList();
	private SpriteTable[] frames;
	/**
	 * Filled from the definition in slots 0, 1 and 3; slot 2 stays null in this class.
	 */
	private byte[][] segments = new byte[4][];
	private byte[] sequence;
	private byte[] offsets = new byte[4];
	private byte loopSeconds;
	/**
	 * Index into layers; in mode 3 a value of -1 means nothing is drawn during a loop pause.
	 */
	private byte frame;
	private byte step;
	private long loopStart;
	private long deadline;
	private int offsetX;
	private int offsetY;
	public short skillId = 0;
	public static Cache cache;
	public boolean finished;
	public byte variant;
	
	static {
		Static.regClass(91);
		cinitclone();
	}
	
	/**
	 * Creates the shared cache, which has to exist again after clears() before any effect loads,
	 * since loadEntry() reads cache directly.
	 */
	public static void cinitclone() {
		cache = new Cache();
		new Cache();
	}
	
	public SkillEffect(short skillId, int dwell) {
		mode = 0;
		sizeHint = 0;
		this.skillId = skillId;
		// dwell -1 loops forever, 0 plays once, and a positive value loops for that many
		// milliseconds from construction.
		if (dwell == -1) {
			mode = 3;
		} else if (dwell == 0) {
			mode = 1;
		} else {
			mode = 2;
			deadline = System.currentTimeMillis() + dwell;
		}
		loadEntry();
	}
	
	
	/**
	 * Same dwell rules as above, plus a tint kept in variant and the pause in seconds between
	 * mode-3 passes.
	 */
	public SkillEffect(short skillId, int dwell, byte tint, byte period) {
		mode = 0;
		sizeHint = 0;
		this.skillId = skillId;
		variant = tint;
		loopSeconds = period;
		if (dwell == -1) {
			mode = 3;
		} else if (dwell == 0) {
			mode = 1;
		} else {
			mode = 2;
			deadline = System.currentTimeMillis() + dwell;
		}
		loadEntry();
	}
	
	
	public static void clears() {
		cache = null;
	}
	
	
	/**
	 * Plays once at a fixed position, which draw() and drawOverlay() use instead of a caller
	 * position.
	 */
	public SkillEffect(short skillId, int positionX, int positionY) {
		mode = 0;
		sizeHint = 0;
		this.skillId = skillId;
		offsetX = positionX;
		offsetY = positionY;
		mode = 1;
		loadEntry();
	}
	
	
	/**
	 * Parses an effect definition: sprite rectangles, per-frame part lists split by layer, the
	 * play sequence, then trailing segment and offset bytes. A read error is swallowed and keeps
	 * whatever was parsed before it.
	 */
	private void loadData(byte[] data) {
		if (data == null) {
			return;
		}
		DataInputStream in = null;
		try {
			layers.clear();
			frames = null;
			in = new DataInputStream(new ByteArrayInputStream(data));
			// Each rectangle is five unsigned bytes: x, y, w, h and a texture number.
			byte numFrames = in.readByte();
			frames = new SpriteTable[numFrames];
			for (int i = 0; i < numFrames; i++) {
				int x = in.readUnsignedByte();
				int y = in.readUnsignedByte();
				int w = in.readUnsignedByte();
				int h = in.readUnsignedByte();
				int texture = in.readUnsignedByte();
				frames[i] = new SpriteTable(x, y, w, h, texture);
			}
			// x here tracks the smallest |y| over all parts; for example, parts at y -60 and -55
			// give sizeHint 55.
			int x = 10000;
			short animLen = in.readShort();
			for (int i = 0; i < animLen; i++) {
				byte len = in.readByte();
				ObjectList layer0 = new ObjectList();
				ObjectList layer1 = new ObjectList();
				for (int j = 0; j < len; j++) {
					// Each part is two shorts and a byte for the constructor, then flip and layer
					// bytes; layer 0 goes to front, any other value to back.
					FrameEntry e = new FrameEntry(in.readShort(), in.readShort(), in.readByte());
					e.flip = in.readByte();
					e.layer = in.readByte();
					if (e.layer == 0) {
						layer0.add(e);
					} else {
						layer1.add(e);
					}
					if (MathUtil.abs(e.y) < x) {
						x = MathUtil.abs(e.y);
					}
				}
				layers.add(new FrameLayers(layer0, layer1));
			}
			sizeHint = x;
			// The length is an unsigned byte, and each entry is read as a short and narrowed to a
			// byte.
			short seqLen = (short) in.readUnsignedByte();
			sequence = new byte[seqLen];
			for (int j = 0; j < seqLen; j++) {
				sequence[j] = (byte) in.readShort();
			}
			// this byte is not used
			in.readByte();
			// Three count-prefixed byte lists follow, stored in segments 0, 1 and 3.
			int partCount = in.readByte();
			segments[0] = new byte[partCount];
			for (int k = 0; k < partCount; k++) {
				segments[0][k] = in.readByte();
			}
			partCount = in.readByte();
			segments[1] = new byte[partCount];
			for (int k = 0; k < partCount; k++) {
				segments[1][k] = in.readByte();
			}
			partCount = in.readByte();
			segments[3] = new byte[partCount];
			for (int k = 0; k < partCount; k++) {
				segments[3][k] = in.readByte();
			}
			loaded = true;
			try {
				// These length-based values remain only where the trailing offset reads below
				// fail, since those reads overwrite them.
				offsets[0] = (byte) (segments[0].length - 7);
				offsets[1] = (byte) (segments[1].length - 7);
				offsets[2] = (byte) (segments[3].length - 7);
				offsets[3] = (byte) (segments[3].length - 7);
			} catch (Exception e) {
			}
			offsets[0] = in.readByte();
			offsets[1] = in.readByte();
			offsets[2] = in.readByte();
			offsets[3] = offsets[2];
		} catch (Exception e) {
		} finally {
			try {
				in.close();
			} catch (Exception e) {
			}
		}
	}
	
	
	/**
	 * On a cache miss it stores an empty placeholder and requests the skill; later calls find the
	 * placeholder, so the request goes out once. Once data arrives, the entry's timestamp is
	 * refreshed and the data parsed.
	 */
	private void loadEntry() {
		CacheEntry obj = (CacheEntry) cache.get(String.valueOf(skillId));
		if (obj == null) {
			obj = new CacheEntry();
			cache.put(String.valueOf(skillId), obj);
			Net.getInstance().requestSkill((byte) 0, skillId);
		}
		if (obj != null && obj.data != null) {
			obj.timestamp = GameState.time / 1000L;
			loadData(obj.data);
			loaded = true;
		}
	}
	
	
	/**
	 * The call that first succeeds in loading still returns false, so drawing and stepping begin
	 * on the following call.
	 */
	private boolean ensureLoaded() {
		if (loaded) {
			return true;
		}
		loadEntry();
		return false;
	}
	
	
	/**
	 * Draws the current frame's front parts at x, y plus each part's offset.
	 */
	public final void drawFrame(Painter g, int x, int y, int ySpace) {
		if (!ensureLoaded()) {
			return;
		}
		if (mode == 3 && frame == -1) {
			return;
		}
		if (frame < layers.size()) {
			FrameLayers layer = (FrameLayers) layers.get(frame);
			try {
				ObjectList parts = layer.front;
				for (int j = 0; j < parts.size(); j++) {
					FrameEntry part = (FrameEntry) parts.get(j);
					SpriteTable frame = frames[part.frameIndex];
					ImageLoader image = currentImageSet();
					if (image == null || image.image == null) {
						continue;
					}
					int xPos = part.x;
					int yPos = part.y;
					int width = frame.sizeW;
					int height = frame.sizeH;
					int srcX = frame.offsetX;
					int srcY = frame.offsetY;
					// Source rectangles are clamped to the image: an origin past the edge falls
					// back to 0 and the size is cut to fit, e.g. srcX 90 with width 20 on a
					// 100-wide image draws 10 columns.
					if (srcX > ImageLoader.widthOf(image.image)) {
						srcX = 0;
					}
					if (srcY > ImageLoader.heightOf(image.image)) {
						srcY = 0;
					}
					if (srcX + width > ImageLoader.widthOf(image.image)) {
						width = ImageLoader.widthOf(image.image) - srcX;
					}
					if (srcY + height > ImageLoader.heightOf(image.image)) {
						height = ImageLoader.heightOf(image.image) - srcY;
					}
					byte extraY = 0;
					// With ySpace 62, an effect whose parts all lie at least 50 from y 0 is drawn
					// 8 pixels higher.
					if (ySpace == 62 && sizeHint >= 50) {
						extraY = -8;
					}
					// flip 1 maps to transform 2 for drawRegion; any other flip value uses 0.
					g.drawRegion(image, srcX, srcY, width, height, part.flip == 1 ? 2 : 0, x + xPos, y + yPos
							+ extraY, 0);
				}
			} catch (Exception e) {
				e.printStackTrace();
				String str = " loi tai e  " + skillId;
			}
		}
	}
	
	
	/**
	 * Like drawFrame without the ySpace lift, placed at the offset stored by the position
	 * constructor.
	 */
	public final void draw(Painter g) {
		if (!ensureLoaded()) {
			return;
		}
		if (mode == 3 && frame == -1) {
			return;
		}
		if (frame < layers.size()) {
			FrameLayers layer = (FrameLayers) layers.get(frame);
			try {
				ObjectList parts = layer.front;
				for (int j = 0; j < parts.size(); j++) {
					FrameEntry part = (FrameEntry) parts.get(j);
					SpriteTable frame = frames[part.frameIndex];
					ImageLoader image = currentImageSet();
					if (image == null || image.image == null) {
						continue;
					}
					int xPos = part.x;
					int yPos = part.y;
					int width = frame.sizeW;
					int height = frame.sizeH;
					int srcX = frame.offsetX;
					int srcY = frame.offsetY;
					if (srcX > ImageLoader.widthOf(image.image)) {
						srcX = 0;
					}
					if (srcY > ImageLoader.heightOf(image.image)) {
						srcY = 0;
					}
					if (srcX + width > ImageLoader.widthOf(image.image)) {
						width = ImageLoader.widthOf(image.image) - srcX;
					}
					if (srcY + height > ImageLoader.heightOf(image.image)) {
						height = ImageLoader.heightOf(image.image) - srcY;
					}
					g.drawRegion(image, srcX, srcY, width, height, part.flip == 1 ? 2 : 0, offsetX + xPos,
							offsetY + yPos, 0);
				}
			} catch (Exception e) {
				e.printStackTrace();
				String str = " loi tai e  " + skillId;
			}
		}
	}
	
	
	/**
	 * Back-layer counterpart of drawFrame, with the same clamping and lift.
	 */
	public final void drawOverlayFrame(Painter g, int x, int y, int ySpace) {
		if (!ensureLoaded()) {
			return;
		}
		if (mode == 3 && frame == -1) {
			return;
		}
		if (frame < layers.size()) {
			FrameLayers layer = (FrameLayers) layers.get(frame);
			try {
				ObjectList parts = layer.back;
				for (int j = 0; j < parts.size(); j++) {
					FrameEntry part = (FrameEntry) parts.get(j);
					SpriteTable frame = frames[part.frameIndex];
					ImageLoader image = currentImageSet();
					if (image == null || image.image == null) {
						continue;
					}
					int xPos = part.x;
					int yPos = part.y;
					int width = frame.sizeW;
					int height = frame.sizeH;
					int srcX = frame.offsetX;
					int srcY = frame.offsetY;
					if (srcX > ImageLoader.widthOf(image.image)) {
						srcX = 0;
					}
					if (srcY > ImageLoader.heightOf(image.image)) {
						srcY = 0;
					}
					if (srcX + width > ImageLoader.widthOf(image.image)) {
						width = ImageLoader.widthOf(image.image) - srcX;
					}
					if (srcY + height > ImageLoader.heightOf(image.image)) {
						height = ImageLoader.heightOf(image.image) - srcY;
					}
					byte extraY = 0;
					if (ySpace == 62 && sizeHint >= 50) {
						extraY = -8;
					}
					g.drawRegion(image, srcX, srcY, width, height, part.flip == 1 ? 2 : 0, x + xPos, y + yPos
							+ extraY, 0);
				}
			} catch (Exception e) {
			}
		}
	}
	
	
	/**
	 * Back-layer counterpart of draw(), placed at the stored offset.
	 */
	public final void drawOverlay(Painter g) {
		if (!ensureLoaded()) {
			return;
		}
		if (mode == 3 && frame == -1) {
			return;
		}
		if (frame < layers.size()) {
			FrameLayers layer = (FrameLayers) layers.get(frame);
			try {
				ObjectList parts = layer.back;
				for (int j = 0; j < parts.size(); j++) {
					FrameEntry part = (FrameEntry) parts.get(j);
					SpriteTable frame = frames[part.frameIndex];
					ImageLoader image = currentImageSet();
					if (image == null || image.image == null) {
						continue;
					}
					int xPos = part.x;
					int yPos = part.y;
					int width = frame.sizeW;
					int height = frame.sizeH;
					int srcX = frame.offsetX;
					int srcY = frame.offsetY;
					if (srcX > ImageLoader.widthOf(image.image)) {
						srcX = 0;
					}
					if (srcY > ImageLoader.heightOf(image.image)) {
						srcY = 0;
					}
					if (srcX + width > ImageLoader.widthOf(image.image)) {
						width = ImageLoader.widthOf(image.image) - srcX;
					}
					if (srcY + height > ImageLoader.heightOf(image.image)) {
						height = ImageLoader.heightOf(image.image) - srcY;
					}
					g.drawRegion(image, srcX, srcY, width, height, part.flip == 1 ? 2 : 0, offsetX + xPos,
							offsetY + yPos, 0);
				}
			} catch (Exception e) {
			}
		}
	}
	
	
	/**
	 * Refreshes the entry's timestamp for every part drawn and returns null until parseEntry() has
	 * decoded images.
	 */
	private ImageLoader currentImageSet() {
		CacheEntry texture = null;
		ImageLoader img;
		texture = (CacheEntry) cache.get(String.valueOf(skillId));
		texture.timestamp = GameState.time / 1000L;
		if ((img = texture.images) == null) {
			return null;
		} else {
			return img;
		}
	}
	
	
	/**
	 * Reads the server response: short asset id, short length, that many bytes of effect
	 * definition, then the rest as encoded images. Only an entry already in the cache, such as
	 * loadEntry's placeholder, is filled; otherwise null is returned. Once reading succeeds, the
	 * whole packet is saved under "DataSkillEff" plus the id.
	 */
	public static CacheEntry parseEntry(byte[] data) {
		CacheEntry texture = null;
		try {
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
			short assetId = in.readShort();
			short imgLen = in.readShort();
			byte[] imgData = new byte[imgLen];
			in.read(imgData);
			byte[] dataDraw = new byte[in.available()];
			in.read(dataDraw);
			texture = (CacheEntry) cache.get(String.valueOf(assetId));
			if (texture != null) {
				CacheEntry temp = texture;
				temp.data = imgData;
				temp.images = ImageLoader.decode(dataDraw);
				texture.timestamp = GameState.time / 1000L;
			}
			try {
				MathUtil.saveData("DataSkillEff" + assetId, data);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
		}
		return texture;
	}
	
	
	/**
	 * Moves one step through sequence; any exception here is swallowed.
	 */
	public final void advance() {
		if (!ensureLoaded()) {
			return;
		}
		if (layers.size() <= 0) {
			return;
		}
		try {
			switch (mode) {
			// Modes 0 and 1 set finished when they pass the end and restart at step 0.
			case 0:
				step++;
				if (step > sequence.length) {
					finished = true;
					step = 0;
				}
				frame = sequence[step];
				break;
			case 1:
				step++;
				if (step > sequence.length) {
					step = 0;
					finished = true;
				}
				frame = sequence[step];
				break;
			// Mode 2 keeps wrapping but sets finished once the deadline has passed.
			case 2:
				step++;
				if (step > sequence.length) {
					step = 0;
				}
				if (deadline - System.currentTimeMillis() < 0L) {
					finished = true;
				}
				frame = sequence[step];
				break;
			case 3:
				step++;
				if (step > sequence.length) {
					// loopStart begins at 0, so the first wrap restarts at once; later wraps wait
					// loopSeconds from the previous restart, e.g. period 3 shows frame -1 until
					// 3000 ms have passed.
					if (loopSeconds > 0) {
						if (System.currentTimeMillis() - loopStart > loopSeconds * 1000) {
							loopStart = System.currentTimeMillis();
							step = 0;
						}
					} else {
						step = 0;
					}
				}
				if (step < sequence.length) {
					frame = sequence[step];
				} else {
					frame = -1;
				}
				break;
			}
		} catch (Exception e) {
		}
	}
}
