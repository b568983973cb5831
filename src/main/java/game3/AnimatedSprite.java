/*
 * Cuts a sprite sheet into equal frames and draws one frame per call through Graphics2.drawRegion.
 * Each constructor fixes the frame size and the frame layout, then derives frameCount from the
 * sheet's pixel size. The layout is one vertical strip, one horizontal row, or several vertical
 * strips of columns frames each. Sheets given by id come from Animator.load, taken from the main
 * or the alternate sheet. While image is null, each draw method retries that load instead of
 * drawing.
 */
package game3;

public final class AnimatedSprite {
	public int frameWidth;
	public int frameHeight;
	/**
	 * Defaults to 1 and keeps that value when a constructor finds no bitmap; the draw methods
	 * ignore frames at or above it.
	 */
	public int frameCount = 1;
	/**
	 * Frames per vertical strip: frame f sits in strip f / columns at position f % columns within
	 * it.
	 */
	public int columns = 1;
	/**
	 * Number of whole strips skipped by drawOffsetFrame; only the byte-argument constructor sets
	 * it.
	 */
	private int rowOffset = 0;
	public ImageLoader image;
	private int imageId = -1;
	/**
	 * Makes loading use Animator.altSheet instead of mainSheet; set whenever Game.useAltFrames
	 * picks the alternate frame size.
	 */
	private boolean useAltSource = false;
	/**
	 * Set only by the (imageId, frameCount) constructor, so a deferred load derives frame width
	 * and height from frameCount rather than frameCount from the frame size.
	 */
	private boolean fixedSize = false;
	
	public AnimatedSprite(ImageLoader image, int frameWidth, int frameHeight) {
		this.image = image;
		this.frameWidth = frameWidth;
		this.frameHeight = frameHeight;
		// Single vertical strip: a 32x128 sheet with frameHeight 32 gives 4 frames, and setting
		// columns to frameCount keeps every frame in strip 0.
		this.frameCount = ImageLoader.heightOf(image.bitmap) / frameHeight;
		this.columns = this.frameCount;
	}
	
	public AnimatedSprite(ImageLoader image, int frameWidth, int frameHeight, int columns) {
		this.image = image;
		this.frameWidth = frameWidth;
		this.frameHeight = frameHeight;
		this.columns = 5;
		this.frameCount = ImageLoader.widthOf(this.image.bitmap) / frameWidth * 5;
	}
	
	public AnimatedSprite(int imageId, int frameWidth, int frameHeight) {
		this.imageId = imageId;
		this.frameWidth = frameWidth;
		this.frameHeight = frameHeight;
		this.image = this.loadImage();
		if (this.image == null || this.image.bitmap == null) {
			return;
		}
		
		this.frameCount = ImageLoader.heightOf(this.image.bitmap) / frameHeight;
		this.columns = this.frameCount;
	}
	
	public AnimatedSprite(ImageLoader image, int frameCount) {
		this.image = image;
		this.frameCount = frameCount;
		this.columns = this.frameCount;
		// Frame size follows from the count: a 24x96 sheet split into 4 frames gives frames 24
		// wide and 24 high.
		this.frameWidth = ImageLoader.widthOf(this.image.bitmap);
		this.frameHeight = ImageLoader.heightOf(this.image.bitmap) / frameCount;
	}
	
	public AnimatedSprite(int imageId, int frameCount) {
		this.imageId = imageId;
		this.frameCount = frameCount;
		this.columns = this.frameCount;
		this.image = this.loadImage();
		this.fixedSize = true;
		if (this.image == null || this.image.bitmap == null) {
			return;
		}
		
		this.frameWidth = ImageLoader.widthOf(this.image.bitmap);
		this.frameHeight = ImageLoader.heightOf(this.image.bitmap) / frameCount;
	}
	
	public AnimatedSprite(int imageId, int frameWidth, int frameHeight, int altFrameWidth, int altFrameHeight) {
		this.imageId = imageId;
		// The frame size pair is picked by Game.useAltFrames, and useAltSource makes loadImage
		// read the matching sheet.
		if (Game.useAltFrames) {
			this.frameWidth = altFrameWidth;
			this.frameHeight = altFrameHeight;
			this.useAltSource = true;
		} else {
			this.frameWidth = frameWidth;
			this.frameHeight = frameHeight;
		}
		
		this.image = this.loadImage();
		if (this.image == null || this.image.bitmap == null) {
			return;
		}
		
		this.frameCount = ImageLoader.heightOf(this.image.bitmap) / this.frameHeight;
		this.columns = this.frameCount;
	}
	
	public AnimatedSprite(int imageId, int frameWidth, int frameHeight, int altFrameWidth, int altFrameHeight, int columns) {
		this.imageId = imageId;
		if (Game.useAltFrames) {
			this.frameWidth = altFrameWidth;
			this.frameHeight = altFrameHeight;
			this.useAltSource = true;
		} else {
			this.frameWidth = frameWidth;
			this.frameHeight = frameHeight;
		}
		
		this.columns = columns;
		this.image = this.loadImage();
		if (this.image == null || this.image.bitmap == null) {
			return;
		}
		
		// With columns 4, frameWidth 16 and a 64-pixel-wide sheet, 64 / 16 = 4 strips of 4 give 16
		// frames.
		this.frameCount = ImageLoader.widthOf(this.image.bitmap) / this.frameWidth * columns;
	}
	
	/**
	 * Takes an already loaded image laid out as one horizontal row: with columns 1,
	 * drawIndexedFrame takes frame f from x = f * frameWidth, y = 0.
	 */
	public AnimatedSprite(ImageLoader image, int imageId, int frameWidth, int frameHeight, int columns) {
		this.imageId = imageId;
		this.frameWidth = frameWidth;
		this.frameHeight = frameHeight;
		this.columns = 1;
		this.image = image;
		if (this.image == null || this.image.bitmap == null) {
			return;
		}
		
		this.frameCount = ImageLoader.widthOf(this.image.bitmap) / frameWidth;
	}
	
	public AnimatedSprite(int imageId, int frameWidth, int frameHeight, byte columns, byte rowOffset) {
		// Stored before init so that drawOffsetFrame can skip that many strips.
		this.rowOffset = rowOffset;
		this.init(imageId, frameWidth, frameHeight, columns);
	}
	
	public AnimatedSprite(int imageId, int frameWidth, int frameHeight, int columns) {
		this.init(imageId, frameWidth, frameHeight, columns);
	}
	
	private void init(int imageId, int frameWidth, int frameHeight, int columns) {
		this.imageId = imageId;
		this.frameWidth = frameWidth;
		this.frameHeight = frameHeight;
		this.columns = columns;
		this.image = this.loadImage();
		if (this.image == null || this.image.bitmap == null) {
			return;
		}
		
		this.frameCount = ImageLoader.widthOf(this.image.bitmap) / frameWidth * columns;
	}
	
	/**
	 * Draws from a single vertical strip at y = frame * frameHeight. A call that finds image null
	 * only retries the load and recomputes the layout, drawing nothing.
	 */
	public final void drawFrame(int frame, int x, int y, int transform, int anchor, Graphics2 graphics) {
		if (this.image == null) {
			this.image = this.loadImage();
			if (this.image == null || this.image.bitmap == null) {
				return;
			}
			
			if (this.fixedSize) {
				this.frameWidth = ImageLoader.widthOf(this.image.bitmap);
				this.frameHeight = ImageLoader.heightOf(this.image.bitmap) / this.frameCount;
				return;
			}
			
			this.frameCount = ImageLoader.heightOf(this.image.bitmap) / this.frameHeight;
			this.columns = this.frameCount;
		} else {
			if (frame >= 0 && frame < this.frameCount) {
				graphics.drawRegion(this.image, 0, frame * this.frameHeight, this.frameWidth, this.frameHeight, transform, x, y, anchor);
			}
		}
	}
	
	public final void drawOffsetFrame(int frame, int x, int y, int transform, int anchor, Graphics2 graphics) {
		// Example: rowOffset 2 with columns 4 turns frame 1 into frame 9, the same position two
		// strips further right.
		int shiftedFrame = frame + this.rowOffset * this.columns;
		if (this.image == null) {
			this.image = this.loadImage();
			if (this.image == null || this.image.bitmap == null) {
				return;
			}
			
			if (this.fixedSize) {
				this.frameWidth = ImageLoader.widthOf(this.image.bitmap);
				this.frameHeight = ImageLoader.heightOf(this.image.bitmap) / this.frameCount;
				return;
			}
			
			// Unlike drawFrame, a deferred load here keeps the multi-strip layout.
			this.frameCount = ImageLoader.widthOf(this.image.bitmap) / this.frameWidth * this.columns;
		} else {
			if (shiftedFrame >= 0 && shiftedFrame < this.frameCount) {
				graphics.drawRegion(this.image, shiftedFrame / this.columns * this.frameWidth, shiftedFrame % this.columns * this.frameHeight, this.frameWidth, this.frameHeight, transform, x, y, anchor);
			}
		}
	}
	
	/**
	 * Frame f comes from strip f / columns, slot f % columns: with 16x16 frames and columns 4,
	 * frame 6 is cut from x 16, y 32.
	 */
	public final void drawIndexedFrame(int frame, int x, int y, int transform, int anchor, Graphics2 graphics) {
		if (this.image == null) {
			this.image = this.loadImage();
			if (this.image == null || this.image.bitmap == null) {
				return;
			}
			
			if (this.fixedSize) {
				this.frameWidth = ImageLoader.widthOf(this.image.bitmap);
				this.frameHeight = ImageLoader.heightOf(this.image.bitmap) / this.frameCount;
				return;
			}
			
			this.frameCount = ImageLoader.widthOf(this.image.bitmap) / this.frameWidth * this.columns;
		} else {
			if (frame >= 0 && frame < this.frameCount) {
				graphics.drawRegion(this.image, frame / this.columns * this.frameWidth, frame % this.columns * this.frameHeight, this.frameWidth, this.frameHeight, transform, x, y, anchor);
			}
		}
	}
	
	/**
	 * Unlike loadImage, stores the loaded image in the field, so later calls and draws reuse it.
	 */
	public final ImageLoader getImage() {
		if (this.image != null) {
			return this.image;
		} else {
			if (this.useAltSource) {
				this.image = Animator.load((short) this.imageId, Animator.altSheet, (short) 25000).image;
			} else {
				this.image = Animator.load((short) this.imageId, Animator.mainSheet, (short) 24000).image;
			}
			
			return this.image;
		}
	}
	
	/**
	 * Returns the image without storing it; the caller assigns the result.
	 */
	private ImageLoader loadImage() {
		if (this.useAltSource) {
			return Animator.load((short) this.imageId, Animator.altSheet, (short) 25000).image;
		} else {
			return Animator.load((short) this.imageId, Animator.mainSheet, (short) 24000).image;
		}
	}
}
