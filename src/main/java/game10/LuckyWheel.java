/*
 * Runs a lucky-wheel screen: a panel with a ring of prize items, an animated hub and buttons whose
 * picks go out through the Dispatcher. setFlags records which slots are already claimed, and
 * spinTo sets the target slot and starts the spin. update then steps a timer-driven state machine
 * (1 launch, 2 hub spin, 3 fast cycling, 4 slowing until the highlight reaches the target, 5
 * reveal, 0 idle), and drawWheel reads that state every frame. layoutSlots stores each item's
 * screen position in its bonus and cost fields. Images are cached in static fields until clears
 * drops them.
 */
package game10;

public final class LuckyWheel extends BaseScreen {
    public static LuckyWheel instance;
	
	private MenuButton cancelButton;
	
	/**
	 * Target slot from the last spinTo; -1 means none has been set yet.
	 */
	private byte selected = -1;
	/**
	 * Direction advanceSlot moves the highlight in: +1 when true, -1 when false. Each pick flips
	 * it.
	 */
	private boolean forward = false;

	private static Image slotImage;
	private static Image centerImage;
	/**
	 * One flag per wheel item. A value of 1 marks a claimed slot: it is drawn with wheelImages[3]
	 * and advanceSlot skips it.
	 */
	private byte[] slotFlags;
	public String message = "";
	/**
	 * Count of unclaimed picks. setFlags raises it and spinTo lowers it.
	 */
	private int remaining = 0;
	/**
	 * Cached inventory item whose stackCount is shown as the prize count.
	 */
	private Item prizeSlot;

	static {
		Static.regClass(105);
		cinitclone();
	}

	public LuckyWheel()
	{
		// With height 230, rowHeight is (230 - 25) / 5 + 5 = 46 and contentTop is top + 68. The
		// cancel and spin buttons are placed from these values.
		this.width = 280;
		this.height = 230;
		// The height is clamped to the screen, but the row layout below still derives from the
		// clamped value.
		if (this.height > GameCanvas.screenHeight) {
			this.height = GameCanvas.screenHeight;
		}
		this.left = GameCanvas.halfWidth - this.width / 2;
		this.top = GameCanvas.halfHeight - this.height / 2;
		
		this.centerX = this.left + 110;
		this.centerY = this.top + this.height / 2 + 6;
		this.rowHeight = (this.height - 25) / 5 + 5;
		this.labelX = this.left + this.width - 50;
		this.contentTop = this.top + 22 + this.rowHeight;
		
		this.loadImages();
		
		this.closeButton = new MenuButton(Strings.closeLabel, -1,
				this);
		
		this.cancelButton = new MenuButton("", 1, 4, this);
		this.spinButton = new MenuButton("", 1, 3, this);
		
		this.cancelButton.setBounds(this.labelX, this.contentTop + this.rowHeight + 30,
				this.cancelIcon, "");
		this.spinButton.setBounds(this.labelX, this.contentTop + (this.rowHeight << 1) + 25,
				this.spinIcon, "");
		
		this.buttons = new ObjectList();
		this.buttons.add(this.cancelButton);
		this.buttons.add(this.spinButton);
		this.buttons.add(this.closeButton);
		
		if (GameState2.touchMode) {
			// In touch mode the close button sits at the panel's top-right corner, kept at least 9
			// pixels inside the screen edge.
			int i = this.left + this.width - 13;
			
			if (i > GameCanvas.screenWidth - 9) {
				i = GameCanvas.screenWidth - 9;
			}
			
			this.closeButton.setLabel(i,
					this.top + 13, Component.width, "");
		} else {
			Assets.register(this.closeButton, 2);
			this.focusButton = this.closeButton;
			this.focusIndex = 1;
			this.spinButton.pulse = true;
		}
		
		this.initLayout();
		
		this.pendingAction = null;
		this.forward = false;
    }

	public final void setSelection(int i, int j)
	{
		switch (i) {
			case -1:
				if (this.parent != null) {
					// Closing returns to the parent's own parent when there is a parent; otherwise
					// it pops this screen off the screen stack.
					this.parent.enter(this.parent.parent);
				} else {
					GameState2.screens.pop();
				}
				break;
			case 1:
				Dispatcher.getInstance().sendPick((byte)j);
				// Each pick reverses the cycling direction, so consecutive spins run opposite
				// ways.
				this.forward = this.forward ? false : true;
				// mode decides which button the launch effect in update state 1 starts from: pick
				// 4 starts at the cancel button, any other pick at the spin button.
				if (j==4){
					this.mode=4;
				} else {
					this.mode=3;
				}
				break;
		}
    }

	public final void layoutSlots()
	{
		// The first 16 items sit on an outer circle of radius 66 at steps of index*360/16 degrees
		// (integer division, e.g. index 1 gives 22). Later items sit on an inner circle of radius
		// 32 (<<5), offset by 30 degrees. The division by 1000 treats the cos and sin results as
		// thousandths. Index 4 gives angle 90, so cost is centerY + 66 when sin returns 1000.
		for (int index = 0; index < wheelItems.size(); index++) {
			Item item = (Item) wheelItems.get(index);
			
			if (index < 16) {
				item.bonus = this.centerX + GameMath.cos(
						GameMath.normalizeAngle(index * 360 /
						16)) * 66 / 1000;
				item.cost = this.centerY + GameMath.sin(
						GameMath.normalizeAngle(index * 360 /
						16)) * 66 / 1000;
			} else {
				item.bonus = this.centerX + 1 + (GameMath.cos(
						GameMath.normalizeAngle(30 + index * 360 /
						6)) << 5) / 1000;
				item.cost = this.centerY + (GameMath.sin(
						GameMath.normalizeAngle(30 + index * 360 /
						6)) << 5) / 1000;
			}
		}
    }
	public final void loadImages()
	{
		// Each image group loads only once, gated on a null check, and is shared through static
		// fields by every instance.
		if (wheelImages == null) {
			wheelImages = new Image[ 6 ];
			for (int index = 0; index < wheelImages.length; index++) {
				wheelImages[ index ] =
						Image.load(new StringBuffer().append("/interface/lucky").append(index).append(
						".png").toString());
			}
		}
		if(cancelIcon == null){
			cancelIcon = new SpriteSheet(Image.load("/interface/oc_sen.png"), 28, 27);
			spinIcon = new SpriteSheet(Image.load("/interface/lucky6.png"), 40, 42);
			altIcon = new SpriteSheet(Image.load("/interface/lucky7.png"), 40, 42);
		}
    }

	public final void draw(Painter painter)
	{
		// The parent screen is drawn first, so the wheel panel appears over it.
		if (this.parent != null) {
			this.parent.render(painter);
		}
		
		GameState2.drawHud(painter);
		
		if (!GameState2.hidePanel) {
			Assets.drawPanel(painter, this.left, this.top, this.width, this.height, 0);
		}
		
		Fonts.TextRenderer.drawText(painter, this.message, GameCanvas.halfWidth,
				this.top - 20, 2);
		
		this.drawWheel(painter);
		
		for (int index = 0; index < this.buttons.size(); index++) {
			MenuButton button;
			
			(button = (MenuButton) this.buttons.get(index)).drawAt(painter, button.x,
					button.y);
		}
		
		Component.drawBar(painter, GameCanvas.screenWidth - 78, 4 + GameScreen.hudOffsetY, false);
		
		this.drawLayer(painter, 0);
	}

	public final void drawWheel(Painter painter)
	{
		// If the images aren't loaded yet, they are loaded and this frame's wheel is skipped.
		if (wheelImages == null) {
			this.loadImages();
			return;
		}
		
		LoadResult result;
		
		// The hub image is fetched from the display cache only once it becomes available; until
		// then nothing is drawn in its place.
		if (centerImage == null && (result = Display.lookup((short) 800,
				Display.cache, (short) 23000)) != null) {
			centerImage = result.image;
		}
		
		if (centerImage != null) {
			painter.drawImage(centerImage, this.labelX, this.contentTop, 3);
		}
		
		Assets.drawText(painter, new StringBuffer().append(this.getPrizeValue()).toString(),
				this.labelX + 1, this.contentTop + 13, 2, 5);
		
		// While cycling (states 3 and 4), the previous, current and next items are stacked at the
		// hub, 14 pixels apart. For example, with selectedSlot 0 of 20 items, the slot above wraps
		// to 19.
		if ((this.state == 3 || this.state == 4) && wheelItems != null) {
			for (int index = -1; index < 2; index++) {
				int slot = this.selectedSlot + index;
				int count = wheelItems.size();
				// wrap around the ends of the wheel
				if (slot < 0) {
					slot = count + slot;
				} else if (slot >= count) {
					slot -= count;
				}
				Item item;
				(item = (Item) wheelItems.get(slot)).drawDefault(painter,
						this.centerX, this.centerY - index * 14, 24, 0, (byte)
						0);
			}
		}
		
		int i = 0;
		int j = 0;
		
		// The frame columns and rows only change during the reveal (state 5); in every other state
		// frame 0 of each strip is used.
		if (this.state == 5) {
			i = this.slotColumns[ this.slotIndex ];
			j = this.slotRows[ this.slotIndex ];
		}
		
		// The left half of the wheel is drawn as is, and the right half is the same 95x190 strip
		// mirrored (transform 2) at centerX, which makes the wheel symmetric.
		painter.drawRegion(wheelImages[ 0 ], i * 95, 0, 95, 190, 0, this.centerX -
				94, this.centerY - 94, 0);
		
		painter.drawRegion(wheelImages[ 0 ], i * 95, 0, 95, 190, 2, this.centerX,
				this.centerY - 94, 0);
		
		painter.drawRegion(wheelImages[ 1 ], 0, j * 99, 99, 99, 0, this.centerX,
				this.centerY, 3);
		
		if (this.state == 1 || this.state == 0) {
			painter.drawRegion(wheelImages[ 4 ], 0, 33, 33, 33, 0, this.centerX,
					this.centerY, 3);
		} else if (this.state == 2) {
			int k = this.centerY;
			
			// During the hub spin, the spinFrames animation plays up to timer 23; after that the
			// two static hub frames are layered.
			if (this.timer <= 23) {
				painter.drawRegion(wheelImages[ 2 ], 0, spinFrames[ this.slotIndex ] *
						33, 33, 33, 0, this.centerX, k, 3);
			} else {
				painter.drawRegion(wheelImages[ 4 ], 0, 33, 33, 33, 0,
						this.centerX, this.centerY + 1, 3);
				painter.drawRegion(wheelImages[ 4 ], 0, 0, 33, 33, 0,
						this.centerX, this.centerY, 3);
			}
		} else {
			painter.drawRegion(wheelImages[ 4 ], 0, 0, 33, 33, 0, this.centerX,
					this.centerY, 3);
		}
		
		if (this.state != 5) {
			for (int index = 0; index < wheelItems.size(); index++) {
				Item item;
				
				item = (Item) wheelItems.get(index);
				// Odd slots on the outer circle get a spark marker underneath their item.
				if (index < 16 && index % 2 != 0) {
					Assets.sparkSheet.drawFrame(0, item.bonus, item.cost, 0, 3, painter);
				}
				
				if (index == this.selectedSlot) {
					if (slotImage == null && (result = Display.lookup((short) 801, Display.cache,
							(short) 23000)) != null) {
						slotImage = result.image;
					}
					
					if (slotImage != null) {
						painter.drawRegion(slotImage, 0, 0, 27, 27, 0, item.bonus,
								item.cost, 3);
					}
				}
				
				if (this.slotFlags != null && this.slotFlags[ index ] == 1)
				{
					painter.drawRegion(wheelImages[ 3 ], 0, 0, 33, 33, 0, item.bonus,
							item.cost, 3);
				} else {
					item.drawDefault(painter, item.bonus, item.cost, 24, 0, (byte) 0);
				}
			}
		}
		
		// In the reveal, the highlight image blinks on even slotIndex values over the hub, and the
		// won item is drawn at the centre.
		if (this.state == 5) {
			painter.drawRegion(wheelImages[ 2 ], 0, spinFrames[this.slotIndex] *
					33, 33, 33, 0, this.centerX, this.centerY, 3);
			if (this.slotIndex % 2 == 0) {
				if (slotImage == null && (result = Display.lookup(
						(short) 801, Display.cache, (short) 23000)) != null) {
					slotImage = result.image;
				}
				if (slotImage != null) {
					painter.drawImage(slotImage, this.centerX, this.centerY, 3);
				}
			}
			
			Item item;
			(item = (Item) wheelItems.get(this.selectedSlot)).drawDefault(
					painter, this.centerX, this.centerY, 24, 0, (byte) 0);
		}
    }

	public final void update()
	{
		++this.timer;
		
		if (this.state == 1) {
			// remaining has already been lowered by spinTo, so when the last pick is in flight the
			// launch and fast spin are skipped: the timer jumps to 20 in state 4, which uses the
			// slow cadence.
			if (this.remaining < 1) {
				this.state = 4;
				this.timer = 20;
				return;
			} else {
				if (this.timer == 5) {
				if (mode==4){
					effects.add(GameScreen.addShot((short) 78, 1,
						this.cancelButton.x, this.cancelButton.y,
						this.centerX - 5, this.centerY - 5));
				} else {
					effects.add(GameScreen.addShot((short) 78, 2,
						this.spinButton.x, this.spinButton.y,
						this.centerX - 5, this.centerY - 5));
				}
				}
				
				if (this.timer == 33) {
					this.state = 2;
					// Negative timers act as delays. Here the hub waits 10 ticks before its frames
					// start advancing.
					this.timer = -10;
					this.slotIndex = 0;
					
					effects.add(GameScreen.addShot((short) 53, 0, this.centerX, this.centerY,
							this.centerX, this.centerY));
				}
				
				if (this.timer >= 100) {
					this.state = 2;
					this.timer = -10;
					this.slotIndex = 0;
					effects.add(GameScreen.addShot((short) 53, 0, this.centerX, this.centerY,
							this.centerX, this.centerY));
				}
			}
		} else if (this.state == 2) {
			if (this.timer >= 0) {
				++this.slotIndex;
			}
			
			if (this.slotIndex >= spinFrames.length) {
				this.slotIndex = spinFrames.length - 1;
			}
			
			if (this.timer >= 30) {
				this.state = 3;
				this.timer = -5;
				this.slotIndex = 0;
			}
		} else if (this.state == 3) {
			if (this.timer >= 0) {
				int i = 0;
				// The highlight advances every 6 ticks, then every 4, then every 3, so the cycling
				// speeds up until timer 100.
				if (this.timer < 12) {
					if (this.timer % 6 == 0) {
						this.advanceSlot();
					}
				} else if (this.timer < 20) {
					if (this.timer % 4 == 0) {
						this.advanceSlot();
					}
				} else if (this.timer % 3 == 0) {
					this.advanceSlot();
				}
			}
			
			if (this.timer >= 100) {
				this.state = 4;
				this.timer = 0;
			}
		} else if (this.state == 4) {
			if (this.timer >= 0) {
				int i = 0;
				// It slows again here, every 4 ticks and then every 6. The wheel stops only after
				// timer 15, the first time the highlight lands on the target slot.
				if (this.timer < 10) {
					if (this.timer % 4 == 0) {
						this.advanceSlot();
					}
				} else if (this.timer % 6 == 0) {
					this.advanceSlot();
				}
			}
			
			if (this.timer > 15 && this.selectedSlot == this.selected) {
				Item item = (Item) wheelItems.get(this.selected);
				effects.add(GameScreen.addShot((short) 53, 0, item.bonus, item.cost, item.bonus,
						item.cost));
				this.state = 5;
				effects.add(GameScreen.addShot((short) 78, 1, item.bonus, item.cost, this.centerX,
						this.centerY));
				this.timer = 0;
			}
			if (this.slotIndex % 15 == 0) {}
		} else if (this.state == 5) {
			LoadResult result;
			
			// The reveal frame advances every 4 ticks, clamped to the last entry of slotColumns.
			if (this.timer >= 0 && this.timer % 4 == 0) {
				++this.slotIndex;
			}
			
			if (this.slotIndex >= this.slotColumns.length) {
				this.slotIndex = this.slotColumns.length - 1;
			}
			
			if (this.timer == 24) {
				effects.add(GameScreen.addShot((short) 53, 0, this.centerX, this.centerY,
						this.centerX, this.centerY));
			} else {
				// At tick 34 a floating " x amount" label with the won item's icon is added. The
				// icon is loaded first if its loadState is -1.
				if (this.timer == 34) {
					Item item = (Item) wheelItems.get(this.selected);
					
					if ((result = item.getIcon()) != null && result.image != null) {
						if (result.loadState == -1) {
							result.load();
						}
						
						this.addMessage(new StringBuffer()
								.append(" x ").append(Images.format(item.amount)).toString(), this.centerX, this.centerY,
								(byte) 3, new SpriteSheet(result.image,
										result.loadState), 0);
					}
				}
				
				// At tick 70 the target slot is marked claimed. If picks remain, the highlight
				// moves on to the next unclaimed slot.
				if (this.timer == 70) {
					this.state = 0;
					this.timer = 0;
					
					if (this.selected >= 0 && this.selected < this.slotFlags.length) {
						this.slotFlags[ this.selected ] = 1;
					}
					
					if (this.remaining > 0) {
						this.advanceSlot();
					}
				}
			}
		}
		
		// The selectedSlot index is kept inside the item list, wrapping past either end.
		if (wheelItems != null) {
			if (this.selectedSlot >= wheelItems.size()) {
				this.selectedSlot = 0;
			}
			
			if (this.selectedSlot < 0) {
				this.selectedSlot = wheelItems.size() - 1;
			}
		}
    }
	public final void setFlags(byte[] flags)
	{
		this.slotFlags = flags;
		
		// This adds the number of zero flags to remaining rather than resetting it. For example,
		// flags {1,0,0} add 2.
		for (int index = 0; index < this.slotFlags.length; index++) {
			if (this.slotFlags[ index ] == 0) {
				++this.remaining;
			}
		}
    }

	public final void spinTo(byte slot)
	{
		// Repeating the current target is ignored, so it doesn't lower remaining twice.
		if (this.selected == slot) {
			return;
		}
		
		this.selected = slot;
		--this.remaining;
		
		this.state = 1;
		this.timer = 0;
    }

	public final void addMessage(String text, int x, int y, byte alignment,
			SpriteSheet icon, int type)
	{
		Message entry = new Message(text, x, y, alignment, icon, type);
		int index;
		
		// If firstActiveIndex returns the list size, the entry is appended. Otherwise it is
		// inserted at that index, ahead of the later entries.
		if ((index = GameScreen.firstActiveIndex(this.effects)) == this.effects.size()) {
			this.effects.add(entry);
		} else {
			this.effects.add(entry, index);
		}
    }

	private void advanceSlot()
	{
		// The loop ends only on a slot whose flag isn't 1, so slotFlags must be set and must hold
		// at least one such slot.
		do {
			this.selectedSlot += (this.forward ? 1 : -1);
			if (this.selectedSlot >= wheelItems.size()) {
				this.selectedSlot = 0;
			}
			if (this.selectedSlot < 0) {
				this.selectedSlot = wheelItems.size() - 1;
			}
		} while (this.slotFlags[ this.selectedSlot ] == 1);
    }

public final int getPrizeValue()
	{
		// The inventory is rescanned for the item with type 4 and id 441 whenever the cache is
		// empty or the inventory is dirty. The dirty flag is cleared only when the item is found,
		// so a missing item is searched for on every call.
		if (this.prizeSlot == null || BaseScreen.inventoryDirty)
		{
			for (int index = 0; index < Player.inventory.size(); index++)
			{
				Item item;
				if ((item = (Item) Player.inventory.get(index)).itemType == 4 && item.itemId == 441)
				{
					this.prizeSlot = item;
					BaseScreen.inventoryDirty = false;
					break;
				}
			}
		}
		return (this.prizeSlot != null) ? this.prizeSlot.stackCount : 0;
    }

/**
 * clears resets the shared instance and the cached cache-lookup images, so the next screen fetches
 * them again.
 */
public static void cinitclone(){}public static void clears()
	{
		LuckyWheel.instance = null;
		LuckyWheel.slotImage = null;
		LuckyWheel.centerImage = null;
	} 

}
