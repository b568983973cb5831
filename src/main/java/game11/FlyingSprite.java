/*
 * An item or icon sprite that flies across the map and is then steered home. It is placed at least
 * 48 px inside the map edges. It either launches in a random arc under gravity (mode 0) or moves
 * straight toward a given point (mode 1). When those launch steps run out, update() aims it at its
 * target's centre or at a screen spot chosen by the parent's side, and moves it for a counted
 * number of steps before marking it done. render() looks up the icon by category, turns a tall
 * image into a frame animation, and draws the name or hit counter. The sprite also expires after
 * 60 seconds.
 */
package game11;

public final class FlyingSprite extends Enemy {
	/**
	 * Engine.now in milliseconds at construction; update() divides the age by 1000 and compares it
	 * with lifetime.
	 */
	private long startTime;
	private int lifetime;
	/**
	 * Set when the sprite heads for the parent's screen spot; render() then draws through renderAt
	 * with CharCreateScreen's offset added back to x.
	 */
	private boolean returning;
	public static IconImage specialIcon;
	private SpriteSheet animation;
	/**
	 * Makes loadIcon inspect the image only once, on the first render that finds it.
	 */
	private boolean iconLoaded;
	public byte slot;
	public int tag;
	/**
	 * elapsed counts homing steps up to totalSteps; done is set when it reaches that count.
	 */
	private int elapsed;
	private int totalSteps;
	private boolean flying;
	/**
	 * 0 adds gravity to the launch (stepY += 2 per tick); 1 moves in a straight line.
	 */
	private byte mode;
	/**
	 * Launch steps left; update() starts the homing phase only once this is 0 or below.
	 */
	private int flyTicks;
	/**
	 * Counts ticks while flash is on; it is cleared after 41 ticks.
	 */
	private int pulseTicks;

	/**
	 * Arc launch: a random small horizontal step and a random negative (upward) vertical step,
	 * over a random number of ticks. Positions are clamped 48 px inside the map, e.g. x 10 becomes
	 * 48 and, on an 800 px map, x 790 becomes 752.
	 */
	public FlyingSprite(short type, byte kind, String label, int x, int y, short item, byte fontId) {
		animation = null;
		iconLoaded = false;
		returning = false;
		typeId = type;
		category = kind;
		name = label;
		if (x < 48) {
			x = 48;
		}
		if (x > Engine.map.width - 48) {
			x = Engine.map.width - 48;
		}
		if (y < 48) {
			y = 48;
		}
		if (y > Engine.map.height - 48) {
			y = Engine.map.height - 48;
		}
		this.x = x;
		this.y = y;
		itemId = item;
		this.fontId = fontId;
		iconW = -1;
		iconH = -1;
		stepX = MathUtil.randomInt(1, 5);
		stepY = -MathUtil.randomRange(3, 10);
		flyTicks = MathUtil.randomRange(5, 12);
		speedDiv = 16;
		wobbleSpeed = 4;
		labelOffset = 0;
		// These two item ids in category 4 get their coin icon drawn 20 px lower, and render()
		// skips their name label.
		if (category == 4 && (item == 10 || item == 286)) {
			labelOffset = 20;
		}
		startTime = Engine.now;
		lifetime = 60;
		flash = false;
		mode = 0;
	}

	/**
	 * Straight launch toward (destX, destY). If distance(300, 400) returns 500, numSteps is 500/8
	 * = 62, so stepX = 4 and stepY = 6. Truncation then ends the run at 248, 372 px rather than at
	 * the exact point.
	 */
	public FlyingSprite(short type, byte kind, String label, int x, int y, short item, byte fontId, int destX, int destY) {
		animation = null;
		iconLoaded = false;
		returning = false;
		typeId = type;
		category = kind;
		name = label;
		if (x < 48) {
			x = 48;
		}
		if (x > Engine.map.width - 48) {
			x = Engine.map.width - 48;
		}
		if (y < 48) {
			y = 48;
		}
		if (y > Engine.map.height - 48) {
			y = Engine.map.height - 48;
		}
		this.x = x;
		this.y = y;
		itemId = item;
		this.fontId = fontId;
		iconW = -1;
		iconH = -1;
		speedDiv = 8;
		startTime = Engine.now;
		lifetime = 60;
		flash = false;
		mode = 1;
		int dy = destY - y;
		int dx = destX - x;
		// Zero deltas become 1, so distance() and the step division always get a nonzero
		// direction.
		if (dy == 0) {
			dy = 1;
		}
		if (dx == 0) {
			dx = 1;
		}
		int numSteps = 0;
		int distance = 0;
		numSteps = distance(dx, dy) / speedDiv;
		// A move shorter than speedDiv still takes one step, which also keeps the divisions below
		// from dividing by zero.
		if (numSteps == 0) {
			numSteps = 1;
		}
		stepX = dx / numSteps;
		stepY = dy / numSteps;
		if (MathUtil.abs(stepX) > MathUtil.abs(dx)) {
			stepX = dx;
		}
		if (MathUtil.abs(stepY) > MathUtil.abs(dy)) {
			stepY = dy;
		}
		flyTicks = numSteps;
	}

	/**
	 * iconW and iconH start at -1, meaning not yet measured; they are read from the image handle
	 * on the first draw.
	 */
	public final void render(Painter c) {
		if (returning) {
			renderAt(c, CharCreateScreen.instance.offsetX + x, y);
		} else {
			Object obj = null;
			IconImage iconimg = findIcon();
			if (!iconLoaded) {
				loadIcon(iconimg);
			}
			if (iconimg != null && iconimg.image != null) {
				if (iconW < 0) {
					iconW = ImageLoader.getWidth(iconimg.image.handle);
				}
				if (iconH < 0) {
					iconH = ImageLoader.getHeight(iconimg.image.handle);
				}
				int baseY = y;
				if (flyTicks <= 0) {
					// Once launch steps are used up, the coin icon is drawn above the sprite,
					// lifted by wobbleOffset/10.
					c.drawImage(BaseHandler.coinIcon, x, baseY - wobbleOffset / 10 - 4 + labelOffset, 33);
				}
				if (animation != null) {
					// A new frame every 3 engine frames, e.g. frameCounter 25 with 4 frames gives
					// 8 % 4 = frame 0.
					int counter = Engine.frameCounter / 3 % animation.frameCount;
					animation.drawFrame(counter > animation.frameCount - 1 ? 0 : counter, x, y, 0, 3, c);
				} else if (wobbleOffset / 10 != 0) {
					// wobble() keeps wobbleOffset between about -54 and 4, so this crops up to
					// about 5 px off the bottom of the icon.
					c.drawRegion(iconimg.image, 0, 0, iconW, iconH + wobbleOffset / 10, 0, x, baseY, 33);
				} else {
					c.drawImage(iconimg.image, x, baseY, 33);
				}
			}
			// Label style 1 shows the name (with the hit counter in drawLabel); any other style
			// shows only the hit counter.
			if (Colors.labelStyle == 1) {
				if (!(category == 4 && (itemId == 10 || itemId == 286))) {
					byte font = 0;
					if (category == 3) {
						font = fontId;
					}
					drawLabel(c, font, 0);
				}
			} else if (hits > 0) {
				BaseHandler.drawCentered(c, new StringBuffer("( ").append(hits).append(" )").toString(), x, y - labelHeight - iconH - 18, 2, 6, 7);
			}
		}
	}

	public final void renderAt(Painter c, int drawX, int drawY) {
		Object obj = null;
		IconImage iconImage = findIcon();
		if (iconImage != null && iconImage.image != null) {
			if (!iconLoaded) {
				loadIcon(iconImage);
			}
			if (animation != null) {
				int counter = Engine.frameCounter / 3 % animation.frameCount;
				animation.drawFrame(counter > animation.frameCount - 1 ? 0 : counter, drawX, drawY, 0, 3, c);
				return;
			}
			if (iconH == 0) {
				iconH = ImageLoader.getHeight(iconImage.image.handle);
			}
			c.drawImage(iconImage.image, drawX, drawY, 3);
		}
	}

	private void loadIcon(IconImage iconimg) {
		if (iconimg != null && iconimg.image != null) {
			int size = ImageLoader.getWidth(iconimg.image.handle);
			int height = ImageLoader.getHeight(iconimg.image.handle);
			// a strip of square frames becomes an animation
			if (height / 2 >= size) {
				animation = new SpriteSheet(iconimg.image, size, size);
			}
			iconLoaded = true;
			iconH = animation != null ? size : height;
		}
	}

	/**
	 * Nothing is drawn while GameScreen reports flag 0 disabled. The name sits 18 px above icon
	 * and label height, and the hit counter sits 10 px above that.
	 */
	public final void drawLabel(Painter c, byte font, int variant) {
		if (GameScreen.isDisabled((byte) 0)) {
			return;
		}
		if (variant == 0) {
			BaseHandler.forFlag(fontId).drawString(c, name, x, y - labelHeight - iconH - 18, 2);
		}
		if (hits > 0) {
			BaseHandler.drawCentered(c, new StringBuffer("( ").append(hits).append(" )").toString(), x, y - labelHeight - iconH - 28, 2, 6, 7);
		}
	}

	/**
	 * A negative itemId gives no icon; category 99 shares one static icon; the listed categories
	 * look up their own cache with a per-category number; any other category gives null.
	 */
	private IconImage findIcon() {
		if (itemId < 0) {
			return null;
		}
		if (category == 99) {
			return specialIcon;
		}
		if (category == 3) {
			return Flags.get(itemId, Flags.category3Cache, (short) 3000);
		}
		if (category == 4) {
			return Flags.get(itemId, Flags.category4Cache, (short) 2000);
		}
		if (category == 5) {
			return Flags.get(itemId, Flags.category5Cache, (short) 6000);
		}
		if (category == 7) {
			return Flags.get(itemId, Flags.category7Cache, (short) 6500);
		}
		if (category == 109) {
			return Flags.get(itemId, Flags.category109Cache, (short) 23000);
		}
		if (category == 105) {
			return Flags.get(itemId, Flags.category105Cache, (short) 20000);
		}
		return null;
	}

	@Override
	public final void drawName(Painter c, int x, int y) {
		BaseHandler.drawText(c, name, x + 48, y, 1, fontId);
	}

	/**
	 * Per tick, in this order: launch step, tutorial hook, homing set-up or movement, flash timer,
	 * lifetime check, wobble, and hit-counter decay.
	 */
	@Override
	public final void update() {
		if (done) {
			return;
		}
		if (flyTicks > 0) {
			x += stepX;
			y += stepY;
			if (mode == 0) {
				// With stepY starting at -8, the vertical steps run -8, -6, -4 … so the sprite
				// rises and then falls.
				stepY += 2;
			}
			flyTicks--;
		}
		// flyTicks stays 0 after homing starts, so while roundState is 8 this fires on every later
		// tick too.
		if (flyTicks == 0 && GameScreen.roundState == 8) {
			TutorialStep.handleAction(false);
		}
		if (flying) {
			elapsed += 1;
			x += stepX;
			y += stepY;
			if (elapsed >= totalSteps) {
				done = true;
			}
		} else if (flyTicks <= 0) {
			if (flyTicks == 0) {
				// If distance() returns 400, this gives 50 homing steps of about 8 px each.
				speedDiv = 8;
			}
			if (target != null) {
				targetX = target.x;
				// Aims at the vertical middle of the target's icon rather than at its base.
				targetY = target.y - target.iconH / 2;
				int targDist = targetX - x;
				int flightDist = targetY - y;
				if (flightDist == 0) {
					flightDist = 1;
				}
				if (targDist == 0) {
					targDist = 1;
				}
				int dist = 0;
				dist = distance(targDist, flightDist) / speedDiv;
				if (dist == 0) {
					dist = 1;
				}
				stepX = targDist / dist;
				stepY = flightDist / dist;
				if (MathUtil.abs(stepX) > MathUtil.abs(targDist)) {
					stepX = targDist;
				}
				if (MathUtil.abs(stepY) > MathUtil.abs(flightDist)) {
					stepY = flightDist;
				}
				elapsed = 0;
				// One extra step beyond the computed count before done is set.
				totalSteps = dist + 1;
				flyTicks = 0;
				flying = true;
			}
			// If both target and parent are set, this block runs second, so its steps and the
			// returning flag win.
			if (parent != null) {
				if (parent.side == 0) {
					targetX = Screen.halfWidth - 40;
				} else {
					targetX = Screen.halfWidth + 100;
				}
				targetY = 60;
				// Turns x into screen coordinates; render() adds offsetX back while returning is
				// set.
				x -= CharCreateScreen.instance.offsetX;
				int targDist = targetX - x;
				int flightDist = targetY - y;
				int dist = 0;
				if (flightDist == 0) {
					flightDist = 1;
				}
				if (targDist == 0) {
					targDist = 1;
				}
				dist = distance(targDist, flightDist) / speedDiv;
				if (dist == 0) {
					dist = 1;
				}
				stepX = targDist / dist;
				stepY = flightDist / dist;
				if (MathUtil.abs(stepX) > MathUtil.abs(targDist)) {
					stepX = targDist;
				}
				if (MathUtil.abs(stepY) > MathUtil.abs(flightDist)) {
					stepY = flightDist;
				}
				elapsed = 0;
				totalSteps = dist + 1;
				flyTicks = 0;
				flying = true;
				returning = true;
			}
		}
		if (flash) {
			pulseTicks += 1;
			if (pulseTicks > 40) {
				flash = false;
				pulseTicks = 0;
			}
		}
		long elapsedSeconds = (Engine.now - startTime) / 1000L;
		if (elapsedSeconds >= lifetime) {
			done = true;
		}
		if (Format.mode == 4) {
			wobble();
		}
		// lastHitTime moves forward by exactly one second, so after a long gap hits drops by one
		// each tick until the two times catch up.
		if (hits > 0 && Engine.now - lastHitTime > 1000L) {
			hits -= 1;
			lastHitTime += 1000L;
		}
	}

	/**
	 * A 1-in-40 chance each call to pick a random direction. The direction reverses above 0 or
	 * below -50, and the offset moves 4 per call.
	 */
	public final void wobble() {
		if (MathUtil.randomBelow(40) == 0) {
			if (MathUtil.randomBelow(2) == 0) {
				wobbleSpeed = 4;
			} else {
				wobbleSpeed = -4;
			}
		}
		if (wobbleOffset > 0 && wobbleSpeed > 0) {
			wobbleSpeed = -4;
		} else if (wobbleOffset < -50 && wobbleSpeed < 0) {
			wobbleSpeed = 4;
		}
		wobbleOffset += wobbleSpeed;
	}

	public final void onHit() {
		die(2);
	}

	/**
	 * Ignored once done. With an owner, it shows a confirmation popup and ends the sprite. Without
	 * one, it sends typeId and category over the network and only starts the flash.
	 */
	public final void die(int i) {
		if (!done) {
			if (super.owner != null) {
				MenuState menu = new MenuState();
				menu.setup((byte) 1, name, Strings.confirmText, super.owner, (short) -1);
				Engine.showPopup(menu);
				done = true;
			} else {
				NetSender.getInstance().send(typeId, category);
				flash = true;
			}
		}
	}

	public static void clears() {
		specialIcon = null;
	}

	static {
		Static.regClass(0);
		cinitclone();
	}

	public static void cinitclone() {
	}
}
