/*
 * Draws a map tile that can carry a gate overlay. render first draws an optional animated strip
 * chosen by state: nothing below 0, a steady strip at 0 and a blinking strip at 1. It then draws
 * either a shared gate image or the tile's own image. The strip is created on the first render
 * that needs it and only drawn from the next call on.
 */
package unnamed;

public final class GateTile extends GameObject {
	private ImageStrip gateAnimation;

	public byte state;

	private byte blinkPhase;

	private static ImageLoader gateImage;

	static {
		Static.regClass(97);
		cinitclone();
	}

	public GateTile(short s, short s1, int i, int j, int data[][], byte kind) {
		super(s, s1, i, j, data, kind);
		state = -1;
		blinkPhase = 0;
		animFrame = 0;
	}

	public final void setPosition(int i, int j) {
		posX = i;
		posY = j;
		sortY = j;
	}

	public final void render(ScreenGraphics g) {
		ImageRef imageRef = getTileInfo();

		if (state >= 0) {
			switch (state) {
			default:
				break;
			case 0:
				if (gateAnimation == null) {
					gateAnimation = new ImageStrip(391, 28, 13);
				} else {
					gateAnimation.drawFrame(0, posX + drawOffsetX + 11,
							posY + drawOffsetY + 14, 0, 3, g);
				}
				break;

			case 1:
				if (gateAnimation == null) {
					gateAnimation = new ImageStrip(391, 28, 13);
					break;
				}

				// The strip shows steadily until tick%200 reaches 140, after that only at
				// remainders 190 and 195, and it goes steady again at 199; each remainder counts
				// only if render runs on that exact tick.
				if (blinkPhase == 0) {
					gateAnimation.drawFrame(0, posX + drawOffsetX + 11,
							posY + drawOffsetY + 14, 0, 3, g);
					if (GameCanvas.tick % 200 == 140)
						blinkPhase = 1;
				} else {

					if (GameCanvas.tick % 200 == 190 || GameCanvas.tick %
							200 == 195) {
						gateAnimation.drawFrame(0, posX + drawOffsetX + 11,
								posY + drawOffsetY + 14, 0, 3, g);
					}
					if (GameCanvas.tick % 200 == 199)
						blinkPhase = 0;
				}
				break;
			}
		}
		// While World.gatesOpen is false, tiles 259 and 263 draw the shared gate image, which is
		// loaded once and freed by clears.
		if ((tileId == 259 || tileId == 263) && !World.gatesOpen) {
			if (gateImage == null)
				gateImage = ImageLoader.load("/bg/gate.png");
			g.drawImage(gateImage, posX + drawOffsetX, posY + drawOffsetY, 0);
		} else
		if (imageRef.image != null) {
			g.drawImage(imageRef.image, posX + drawOffsetX, posY + drawOffsetY, 0);
		}
	}

	public final ImageRef getTileInfo() {
		return ItemFactory.getImage(tileId, ItemFactory.tileSet, ((short) (0)));
	}

	public static void clears() {
		gateImage = null;
	}

	public static void cinitclone() {
	}
}
