/*
 * A map decoration that plays a cached Animation at a tile position read from a ';'-separated
 * spec. On a cache miss, loadAnimation() caches an empty placeholder and asks Network for the
 * data. parseAnimation() later stores the decoded Animation under the same key. While the image is
 * missing, advanceFrame() re-reads the cache every 50 calls. advanceFrame() also applies loopMode
 * when the last frame is reached, and drawFrame() draws every entry of the current frame's
 * sequence.
 */
package game8;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public final class SpriteAnimator extends Renderable {
	private Animation animation;
	private int loopCount = 0;
	private boolean playing = true;
	private int loopMode;
	private int loopLimit;
	private long lastLoopTime;
	private int triggerA = -1;
	private int triggerB = -1;
	private int idleTicks;

	static {
		Static.regClass(100);
		cinitclone();
	}

	public static void cinitclone() {
	}

	/**
	 * The spec fields are, in order: tileId, variant, tile x, tile y, offsetX, offsetY, loopMode
	 * and loopLimit. For example, tile x 5 puts x at 5 * Settings.tileSize. Too few fields or a
	 * non-numeric field makes the parse throw.
	 */
	public SpriteAnimator(String spec) { // 스트링에서 값을 그대로 변수로 파싱하고 있음...
		this.type = 1;
		String[] parts = Fonts.split(spec, ";");
		this.tileId = Short.parseShort(parts[0]);
		this.variant = Short.parseShort(parts[1]);
		this.x = Integer.parseInt(parts[2]) * Settings.tileSize;
		this.y = Integer.parseInt(parts[3]) * Settings.tileSize;
		this.offsetX = Integer.parseInt(parts[4]);
		this.offsetY = Integer.parseInt(parts[5]);
		this.loopMode = Integer.parseInt(parts[6]);
		this.loopLimit = Integer.parseInt(parts[7]);
		this.width = 70;
		this.height = 70;
		this.lastY = this.y;
		this.animation = this.loadAnimation(this.variant);
		this.lastLoopTime = GameState.currentTime;
		this.playing = true;
	}

	public final void drawFrame(GfxContext g) {
		if (this.animation == null || this.animation.image == null || !this.playing)
			return;
		// frameIndexes maps the frame number to a sequence. Each sequence entry names a sprite
		// Tile by key and adds its own offset. Entries whose key has no Tile are skipped.
		short seq = this.animation.frameIndexes[this.frameIndex];
		int length = this.animation.sequences[seq].entries.length;
		for (int i = 0; i < length; i++) {
			Tile tile;
			if ((tile = (Tile) this.animation.sprites
					.get(new StringBuffer().append(this.animation.sequences[seq].entries[i].key).toString())) != null)
				g.drawRegion(this.animation.image, tile.minX, tile.minY, tile.maxX, tile.maxY, 0,
						this.x + this.offsetX + this.animation.sequences[seq].entries[i].offsetX,
						this.y + this.offsetY + this.animation.sequences[seq].entries[i].offsetY, 0);
		}
		return;
	}

	public final void advanceFrame() {
		if (this.animation == null || this.animation.image == null) {
			this.idleTicks++;
			if (this.idleTicks > 50) {
				this.idleTicks = 0;
				this.animation = this.loadAnimation(this.variant);
			}
			return;
		}
		// Only the last frame consults loopMode. Every earlier frame just advances.
		if (this.frameIndex >= this.animation.frameIndexes.length - 1) {
			switch (this.loopMode) {
			// Mode 0 hides the sprite after the cycle, and the loopLimit-th call at the last frame
			// restarts it. With loopLimit 3, two calls pass hidden and the third restarts at frame
			// 0.
			case 0:
				this.loopCount++;
				this.playing = false;
				if (this.loopCount >= this.loopLimit) {
					this.loopCount = 0;
					this.playing = true;
					this.frameIndex = 0;
				}
				break;
			case 1:
				this.frameIndex = 0;
				break;
			// Mode 2 hides the sprite, then checks only on ticks that are multiples of 5. It
			// restarts once more than loopLimit whole seconds of currentTime have passed since the
			// last restart.
			case 2:
				this.playing = false;
				if (GameState.tick % 5 == 0
						&& (GameState.currentTime - this.lastLoopTime) / 1000L > this.loopLimit) {
					this.lastLoopTime = GameState.currentTime;
					this.frameIndex = 0;
					this.playing = true;
				}
				break;
			case 3:
				break;
			// Mode 4 restarts with a 1-in-loopLimit chance per call. The trigger check is reached
			// only when triggerA has been set to 0 or more.
			case 4:
				if (MathUtils.randomBelow(this.loopLimit) == 0) {
					this.frameIndex = 0;
					if (this.triggerA >= 0 && MathUtils.randomBelow(this.triggerB) == 0 && this.triggerReady()) {
						break;
					}
				}
				break;
			}
		} else {
			this.frameIndex++;
		}
		return;
	}

	/**
	 * The cache key is the id in decimal. Caching the empty placeholder means later calls find it
	 * and send no second request.
	 */
	private Animation loadAnimation(short id) {
		Animation result;
		if ((result = (Animation) Animation.cache.get(new StringBuffer().append(id).toString())) == null) {
			Animation created = new Animation();
			Network.getInstance().requestAnimation(id);
			result = created;
			Animation.cache.put(new StringBuffer(String.valueOf(id)).toString(), result);
		}
		return result;
	}

	/**
	 * The layout is a short key, a short body length, that many body bytes, then all remaining
	 * bytes as a second block. The result replaces any placeholder cached under that key. If any
	 * exception occurs, null is returned.
	 */
	public static Animation parseAnimation(byte[] data, boolean cached) {
		Animation animation = null;
		try {
			DataInputStream header;
			short key = (header = new DataInputStream(new ByteArrayInputStream(data))).readShort();
			byte[] body = new byte[header.readShort()];
			header.read(body);
			DataInputStream bodyStream = new DataInputStream(new ByteArrayInputStream(body));
			byte[] rest = new byte[header.available()];
			header.read(rest);
			animation = new Animation(bodyStream, rest);
			Animation.cache.put(new StringBuffer(String.valueOf(key)).toString(), animation);
		} catch (Exception e) {
		}
		return animation;
	}

	public static void clears() {
	}
}
