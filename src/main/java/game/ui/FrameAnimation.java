/*
 * Plays a looping map animation defined by a semicolon-separated string. The constructor parses
 * position and loop settings and takes its FrameSet from a shared cache. If the cache has no
 * entry, loadBundle stores an empty placeholder and asks the network for the data; decodeBytes
 * later parses the reply and replaces that cache entry. update advances one frame per call and
 * applies the loop mode at the last frame, and render draws the parts of the current frame only
 * while playing. Until image data exists, update counts calls and re-reads the cache after more
 * than 50 of them.
 */
package game.ui;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public final class FrameAnimation extends MapObject {
	private FrameSet frames;
	private int loopCount = 0;
	private boolean playing = true;
	private int loopMode;
	/**
	 * Meaning depends on loopMode: the number of end-of-sequence updates before a restart in mode
	 * 0, seconds between restarts in mode 2, and the odds of a restart in mode 4.
	 */
	private int loopLimit;
	private long lastLoopTime;
	private int triggerX = -1;
	private int triggerY = -1;
	private int retryCounter;

	static {
		Static.regClass(100);
		cinitclone();
	}

	public static void cinitclone() {
	}

	public FrameAnimation(String definition) {
		this.kind = 1;

		String[] fields = Fonts.split(definition, ";");

		this.typeId = Short.parseShort(fields[0]);
		this.animId = Short.parseShort(fields[1]);
		// Fields 2 and 3 are tile coordinates, while the offsets in fields 4 and 5 stay in pixels.
		this.x = Integer.parseInt(fields[2]) * Collision.tileSize;
		this.y = Integer.parseInt(fields[3]) * Collision.tileSize;
		this.offsetX = Integer.parseInt(fields[4]);
		this.offsetY = Integer.parseInt(fields[5]);
		this.loopMode = Integer.parseInt(fields[6]);
		this.loopLimit = Integer.parseInt(fields[7]);
		this.width = 70;
		this.height = 70;
		this.sortY = this.y;
		this.frames = loadBundle(this.animId);
		this.lastLoopTime = GameState.currentTime;
		this.playing = true;
	}

	public final void render(ScreenCanvas g) {
		if ((this.frames == null) || (this.frames.image == null) || (!this.playing))
			return;
		// sequence maps the playback position to a frame definition, and each part of that
		// definition names a piece of the image.
		short frameIndex = this.frames.sequence[this.frame];
		int partCount = this.frames.frameDefs[frameIndex].parts.length;
		for (int k = 0; k < partCount; k++) {
			FrameInfo piece = (FrameInfo) this.frames.pieces.get(new StringBuffer().append(this.frames.frameDefs[frameIndex].parts[k].pieceId).toString());
			// Parts whose piece is not in the lookup are skipped.
			if (piece != null)
				g.drawImageRegion(this.frames.image, piece.width, piece.height, piece.offsetX, piece.offsetY,
						0, this.x + this.offsetX + this.frames.frameDefs[frameIndex].parts[k].dx,
						this.y + this.offsetY + this.frames.frameDefs[frameIndex].parts[k].dy, 0);
		}
	}

	public final void update() {
		if ((this.frames == null) || (this.frames.image == null))
			this.retryCounter += 1;
		else if (this.frame >= this.frames.sequence.length - 1) {
			switch (this.loopMode) {
			case 0:
				this.loopCount += 1;
				this.playing = false;
				// The animation stays hidden on the last frame. With loopLimit 3, the first two
				// end-of-sequence updates only count, and the third restarts from frame 0.
				if (this.loopCount < this.loopLimit)
					break;
				this.loopCount = 0;
				this.playing = true;
				this.frame = 0;
				break;
			case 1:
				this.frame = 0;
				break;
			case 2:
				this.playing = false;
				// Restarts only on a tick divisible by 5, and only once more than loopLimit whole
				// seconds have passed since the last restart.
				if ((GameState.tick % 5 != 0)
						|| ((GameState.currentTime - this.lastLoopTime) / 1000L <= this.loopLimit))
					return;
				this.lastLoopTime = GameState.currentTime;
				this.frame = 0;
				this.playing = true;
				break;
			case 3:
				break;
			case 4:
				if (MathUtil.randomBelow(this.loopLimit) != 0)
					break;
				this.frame = 0;
				if ((this.triggerX < 0)
						|| (MathUtil.randomBelow(this.triggerY) != 0)
						|| (!checkTrigger()))
					return;
				break;
			}
		}
		else {
			this.frame += 1;
			return;
		}

		// Ask for the frame data again while it has not arrived
		if (this.retryCounter > 50) {
			this.retryCounter = 0;
			this.frames = loadBundle(this.animId);
		}
	}

	private FrameSet loadBundle(short animationId) {
		FrameSet frameSet = (FrameSet) FrameSet.cache.get(new StringBuffer()
				.append(animationId).toString());
		if (frameSet == null) {
			frameSet = new FrameSet();
			Network2.getInstance().requestAnimation(animationId);
			FrameSet.cache.put(new StringBuffer().append(animationId).toString(), frameSet);
		}
		return frameSet;
	}

	public static FrameSet decodeBytes(byte[] data, boolean flag) {
		FrameSet frameSet = null;
		try {
			ByteArrayInputStream byteStream = new ByteArrayInputStream(
					data);

			DataInputStream in = new DataInputStream(
					byteStream);

			// Layout is a short id, then a short length, then that many bytes of frame
			// definitions; all remaining bytes are passed as the second FrameSet argument. Any
			// read failure returns null.
			short id = in.readShort();
			byte[] buffer = new byte[in
					.readShort()];
			in.read(buffer);
			byteStream = new ByteArrayInputStream(buffer);
			DataInputStream frameStream = new DataInputStream(
					byteStream);

			buffer = new byte[in.available()];

			in.read(buffer);
			frameSet = new FrameSet(frameStream, buffer);
			FrameSet.cache.put(new StringBuffer().append(id).toString(), frameSet);
		} catch (Exception e) {
		}
		return frameSet;
	}

	public static void clears() {
	}
}
