/*
 * Models a dropped item on the map: it spawns near a position, moves for a number of steps, then
 * stays put, optionally wobbling, until it is collected or expires. update advances motion and
 * timers, render draws the icon, shadow and label, and hit either finishes a local pickup or asks
 * the server for one. Once landed, setting target or homingTarget makes the next update plan a
 * straight flight of frameCount steps, after which the item marks itself dead. Icons come from
 * per-kind tables through resolveImage and are split into animation frames by loadImage on first
 * use.
 */
package game9;

public final class Bullet extends Actor {
	/**
	 * Set once the item flies toward the screen-side target; x is then in screen space, and render
	 * adds the camera offset back.
	 */
	private boolean homing;
	public byte slot;
	public int power;
	private long startTime;
	private int lifetime;
	private Sprite image;
	private boolean iconLoaded;
	/**
	 * Steps of the launch movement still to run; positive while moving, zero once landed.
	 */
	private int dy;
	/**
	 * Steps taken and total steps of the final flight, which ends with the item dead.
	 */
	private int steps;
	private int frameCount;
	private int blinkTimer;
	private boolean returning;
	/**
	 * 0 applies gravity to the launch arc, 1 moves in a straight line.
	 */
	private byte moveMode;

	public static ImageRef cachedIcon;

	static {
		Static.regClass(0x0);
		cinitclone();
	}

	/**
	 * Spawns an item that pops up and falls: speedY starts negative and update adds 2 per step for
	 * dy steps. For example speedY -6 with dy 6 moves y by -6, -4, -2, 0, 2, 4, a net rise of 6.
	 * The position is first clamped to stay 48 units inside the map.
	 */
	public Bullet(final short i, final byte s, final String string, int x, int y,
			final short id, final byte qualityLevel) {
		homing = false;
		image = null;
		iconLoaded = false;
		objectId = i;
		kind = s;
		name = string;
		if (x < 48) {
			x = 48;
		}
		if (x > GameState.map.width - 48) {
			x = GameState.map.width - 48;
		}
		if (y < 48) {
			y = 48;
		}
		if (y > GameState.map.height - 48) {
			y = GameState.map.height - 48;
		}
		this.x = x;
		this.y = y;
		itemId = id;
		level = qualityLevel;
		iconHeight = -1;
		iconWidth = -1;
		speedX = MathUtil.randomSigned(1, 5);
		speedY = -MathUtil.randomRange(3, 10);
		dy = MathUtil.randomRange(5, 12);
		moveSpeed = 16;
		wobbleSpeed = 4;
		shadowOffset = 0;
		// These two kind-4 item ids get their shadow lowered by 20 and, in render, no name label.
		if (kind == 4 && (id == 10 || id == 286)) {
			shadowOffset = 20;
		}
		// startTime and lifetime drive the expiry check in update.
		startTime = GameState.clock;
		lifetime = 60;
		flashing = false;
		moveMode = 0;
	}

	/**
	 * Spawns an item that slides in a straight line toward targetX, targetY instead of arcing; dy
	 * holds the step count and speedX, speedY the per-step delta.
	 */
	public Bullet(final short i, final byte s, final String string, int x, int y,
			final short id, final byte power, int targetX, int targetY) {
		homing = false;
		image = null;
		iconLoaded = false;
		objectId = i;
		kind = s;
		name = string;
		if (x < 48) {
			x = 48;
		}
		if (x > GameState.map.width - 48) {
			x = GameState.map.width - 48;
		}
		if (y < 48) {
			y = 48;
		}
		if (y > GameState.map.height - 48) {
			y = GameState.map.height - 48;
		}
		this.x = x;
		this.y = y;
		itemId = id;
		level = power;
		iconHeight = -1;
		iconWidth = -1;
		moveSpeed = 8;
		startTime = GameState.clock;
		lifetime = 60;
		flashing = false;
		moveMode = 1;
		// Split the path to the destination into steps of about moveSpeed pixels.
		int ady = targetY - y;
		int adx = targetX - x;
		final Bullet bullet = this;
		if (ady == 0) {
			ady = 1;
		}
		if (adx == 0) {
			adx = 1;
		}
		// The step count is the distance divided by moveSpeed, at least 1. If Actor.distance gives
		// 200 for deltas 160 and 120, that is 25 steps of 6 and 4, since integer division drops
		// the fractions, so the item covers 150 by 100 rather than the full path.
		int distance = Actor.distance(adx, ady) / bullet.moveSpeed;
		if (distance == 0) {
			distance = 1;
		}
		int n2 = adx / distance;
		int n3 = ady / distance;
		if (MathUtil.abs(n2) > MathUtil.abs(adx)) {
			n2 = adx;
		}
		if (MathUtil.abs(n3) > MathUtil.abs(ady)) {
			n3 = ady;
		}
		bullet.dy = distance;
		bullet.speedX = n2;
		bullet.speedY = n3;
	}

	@Override
	public final void render(final Painter c) {
		// While homing, drawAt draws only the icon, with no shadow, wobble or label.
		if (homing) {
			drawAt(c, CacheMenu.instance.offsetX + x,
					y);
		}
		else {
			final ImageRef iconRef = resolveImage();
			// loadImage is retried each frame until an icon image exists, since iconLoaded is set
			// only when one does.
			if (!iconLoaded) {
				loadImage(iconRef);
			}
			if (iconRef != null && iconRef.image != null) {
				// Sizes are measured lazily; loadImage may already have set iconHeight to a frame
				// height, which is then kept.
				if (iconWidth < 0) {
					iconWidth = ResourceLoader.getWidth(iconRef.image.handle);
				}
				if (iconHeight < 0) {
					iconHeight = ResourceLoader.getHeight(iconRef.image.handle);
				}
				final int renderY = y;
				// The shadow appears only once the launch movement is over; a negative wobble
				// lowers it by up to about 5, plus shadowOffset.
				if (dy <= 0) {
					c.drawImage(
							BaseHandler.shadowImage, x,
							y - wobble / 10 - 4 + shadowOffset, 33);
				}

				if (image != null) {
					// Frames advance every 3 ticks and loop over the sprite's frames.
					int frameIndex = GameState.tick / 3 % image.frameCount;
					if (frameIndex > image.frameCount - 1) {
						frameIndex = 0;
					}
					image.drawFrame(frameIndex, x, y, 0,
							3, c);
				}
				else if (wobble / 10 != 0) {
					// A non-zero wobble/10 is negative here and trims that many rows from the
					// icon's height, squashing it; for example wobble -34 gives -3, so 3 rows are
					// cut.
					c.drawRegion(iconRef.image, 0, 0, iconWidth, iconHeight + wobble / 10,
							0, x, renderY,
							33);
				}
				else {
					c.drawImage(iconRef.image, x, renderY,
							33);
				}
			}
			// Name mode 1 draws the name label, except for the two special kind-4 items; otherwise
			// only the stack countdown is shown, 10 lower than drawLabel places it.
			if (Images.nameMode == 1) {
				boolean dice = false;
				if (kind == 4 && (itemId == 10 || itemId == 286)) {
					dice = true;
				}
				if (!dice) {
					byte enhanceLevel = 0;
					if (kind == 3) {
						enhanceLevel = level;
					}
					drawLabel(c, enhanceLevel, 0);
				}
			}
			else if (stack > 0) {
				BaseHandler.drawText(c, new StringBuffer().append("( ").append(stack).append(" )")
						.toString(), x, y - labelHeight - iconHeight -
								18, 2,
						6, 7);
			}
		}
	}

	/**
	 * Draws only the icon or current animation frame, with no shadow, wobble or label; used for
	 * the homing flight.
	 */
	public final void drawAt(final Painter c, final int x, final int y) {
		ImageRef iconRef = null;
		if ((iconRef = resolveImage()) != null && iconRef.image != null) {
			if (!iconLoaded) {
				loadImage(iconRef);
			}
			if (image != null) {
				int i = GameState.tick / 3 % image.frameCount;
				if (i > image.frameCount - 1) {
					i = 0;
				}
				image.drawFrame(i, x, y, 0,
						3, c);
			}
			else {
				if (iconHeight == 0) {
					iconHeight = ResourceLoader.getHeight(iconRef.image.handle);
				}
				c.drawImage(iconRef.image, x, y,
						3);
			}
		}
	}

	// Icons at least twice as tall as wide are treated as square animation frames.
	private void loadImage(final ImageRef iconRef) {
		if (iconRef != null && iconRef.image != null) {
			final int w = ResourceLoader.getWidth(iconRef.image.handle);
			final int h = ResourceLoader.getHeight(iconRef.image.handle);
			if (h / 2 >= w) {
				// For example a 20 by 60 icon gives 30 >= 20, so it becomes 20 by 20 frames and
				// iconHeight is set to 20.
				image = new Sprite(iconRef.image, w, w);
			}
			iconLoaded = true;
			iconHeight = image != null ? w : h;
		}
	}

	public final void drawLabel(final Painter c, final byte enhanceLevel,
			final int xOffset) {
		// Nothing is drawn while that overlay is open. The name is drawn only for a zero xOffset,
		// and the stack count sits 10 above the name.
		if (GameScreen.isOverlayOpen((byte) 0)) {
			return;
		}
		if (xOffset == 0) {
			BaseHandler.fontFor(level).drawString(c, name, x,
					y - labelHeight - iconHeight - 18,
					2);
		}
		if (stack > 0) {
			BaseHandler.drawText(c, new StringBuffer().append("( ").append(stack).append(" )")
					.toString(), x, y - labelHeight - iconHeight -
							28, 2,
					6, 7);
		}
	}

	/**
	 * Picks the icon table and base number by kind; negative item ids and unlisted kinds have no
	 * icon, and kind 99 shares the static cachedIcon.
	 */
	private ImageRef resolveImage() {
		if (itemId < 0) {
			return null;
		}
		if (kind == 99) {
			return Bullet.cachedIcon;
		}
		if (kind == 3) {
			return ItemFactory.getIcon(itemId,
					ItemFactory.equipIcons, (short) 3000);
		}
		if (kind == 4) {
			return ItemFactory.getIcon(itemId,
					ItemFactory.itemIcons,
					(short) 2000);
		}
		if (kind == 5) {
			return ItemFactory.getIcon(itemId,
					ItemFactory.materialIcons,
					(short) 6000);
		}
		if (kind == 7) {
			return ItemFactory.getIcon(itemId,
					ItemFactory.gemIcons,
					(short) 6500);
		}
		if (kind == 109) {
			return ItemFactory.getIcon(itemId,
					ItemFactory.petIcons, (short) 23000);
		}
		if (kind == 105) {
			return ItemFactory.getIcon(itemId,
					ItemFactory.mountIcons,
					(short) 20000);
		}
		return null;
	}

	@Override
	public final void drawName(final Painter c, final int x, final int y) {
		BaseHandler.drawTextColored(c, name, x + 48, y,
				1, level);
	}

	@Override
	public final void update() {
		// Order matters: launch movement first, then the final flight or its setup, then flashing,
		// expiry, wobble and the stack countdown.
		if (dead) {
			return;
		}
		if (dy > 0) {
			x += speedX;
			y += speedY;
			if (moveMode == 0) {
				speedY += 2;
			}
			--dy;
		}
		// This runs on every update while dy is 0, not only at landing, because dy stays 0
		// afterwards.
		if (dy == 0 && GameScreen.state == 8) {
			ActionBar.setEnabled(false);
		}
		// A flight set up below starts moving on the next update and kills the item after
		// frameCount steps; for example distance 10 gives 11 steps.
		if (returning) {
			++steps;
			x += speedX;
			y += speedY;
			if (steps >= frameCount) {
				dead = true;
			}
		}
		else if (dy <= 0) {

			// Final flights use moveSpeed 8, replacing the 16 set by the arcing constructor.
			if (dy == 0) {
				moveSpeed = 8;
			}
			// Once landed, fly toward the collecting actor or the screen-side target.
			if (target != null) {
				final Bullet bullet = this;
				bullet.targetX = target.x;
				// Aims at the vertical middle of the collecting actor's icon.
				bullet.targetY = target.y - target.iconHeight / 2;
				int adx = bullet.targetX - bullet.x;
				int ady = bullet.targetY - bullet.y;
				if (ady == 0) {
					ady = 1;
				}
				if (adx == 0) {
					adx = 1;
				}
				int distance = Actor.distance(adx, ady) / bullet.moveSpeed;
				if (distance == 0) {
					distance = 1;
				}
				bullet.speedX = adx / distance;
				bullet.speedY = ady / distance;
				if (MathUtil.abs(bullet.speedX) > MathUtil.abs(adx)) {
					bullet.speedX = adx;
				}
				if (MathUtil.abs(bullet.speedY) > MathUtil.abs(ady)) {
					bullet.speedY = ady;
				}
				bullet.steps = 0;
				bullet.frameCount = distance + 1;
				// Setting returning keeps this branch from running again, so the target position
				// is captured once and not tracked.
				bullet.dy = 0;
				bullet.returning = true;
			}
			// If both targets are set, this branch runs second and its values win.
			if (homingTarget != null) {
				final Bullet bullet = this;
				if (homingTarget.side == 0) {
					bullet.targetX = GameCanvas.centerX - 40;
				}
				else {
					bullet.targetX = GameCanvas.centerX + 100;
				}
				bullet.targetY = 60;
				// Moves x into the same space as the screen-fixed target; render adds the offset
				// back while homing.
				bullet.x -= CacheMenu.instance.offsetX;
				int adx = bullet.targetX - bullet.x;
				int ady = bullet.targetY - bullet.y;
				if (ady == 0) {
					ady = 1;
				}
				if (adx == 0) {
					adx = 1;
				}
				int distance = Actor.distance(adx, ady) / bullet.moveSpeed;
				if (distance == 0) {
					distance = 1;
				}
				bullet.speedX = adx / distance;
				bullet.speedY = ady / distance;
				if (MathUtil.abs(bullet.speedX) > MathUtil.abs(adx)) {
					bullet.speedX = adx;
				}
				if (MathUtil.abs(bullet.speedY) > MathUtil.abs(ady)) {
					bullet.speedY = ady;
				}
				bullet.steps = 0;
				bullet.frameCount = distance + 1;
				bullet.dy = 0;
				bullet.returning = true;
				bullet.homing = true;
			}
		}
		// The flash started by hit lasts 41 updates.
		if (flashing) {
			++blinkTimer;
			if (blinkTimer > 40) {
				flashing = false;
				blinkTimer = 0;
			}
		}
		// Expires once lifetime (60) whole thousands of clock units have passed since
		// construction, whatever the motion.
		if ((GameState.clock - startTime) / 1000L >= lifetime) {
			dead = true;
		}
		if (Scene.mode == 4) {
			wobbleStep();
		}
		// Counts stack down by one per 1000 clock units; adding to lastTick rather than resetting
		// it lets a late update catch up one step at a time.
		if (stack > 0 && GameState.clock - lastTick > 1000L) {
			--stack;
			lastTick += 1000L;
		}
	}

	/**
	 * A random walk: about one call in 40 picks a new direction and the bounds flip it, so a
	 * wobble starting at a multiple of 4 in range stays between -52 and 4.
	 */
	public final void wobbleStep() {
		if (MathUtil.randomBelow(40) == 0) {
			if (MathUtil.randomBelow(2) == 0) {
				wobbleSpeed = 4;
			}
			else {
				wobbleSpeed = -4;
			}
		}
		if (wobble > 0 && wobbleSpeed > 0) {
			wobbleSpeed = -4;
		}
		else if (wobble < -50 && wobbleSpeed < 0) {
			wobbleSpeed = 4;
		}
		wobble += wobbleSpeed;
	}

	@Override
	public final void onHit() {
		hit(2);
	}

	@Override
	public final void hit(final int damage) {
		// An owned item finishes locally with a pickup chat message; otherwise the server is asked
		// for the pickup and the item flashes.
		if (!dead) {
			if (owner != null) {
				final Bullet bullet = this;
				final ChatMessage msg = new ChatMessage();
				msg.set((byte) 1, bullet.name,
						Strings.pickupText, bullet.owner,
						(short) -1);
				GameState.addMessage(msg);
				bullet.dead = true;
			}
			else {
				Network.getInstance().requestPickup(objectId, kind);
				flashing = true;
			}
		}
	}

	public static void cinitclone() {
	}

	/**
	 * Drops the shared kind-99 icon; it must be assigned again before such items show one.
	 */
	public static void clears() {
		Bullet.cachedIcon = null;
	}
}
