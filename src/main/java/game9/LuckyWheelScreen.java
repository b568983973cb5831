/*
 * Runs a lucky-wheel prize screen: a choice button sends a byte to the network, and a later
 * setTarget call starts a timed spin that stops on the chosen slot. After the spin the slot is
 * marked claimed. update advances a phase counter (0 idle, 1 launch effect, 2 slice animation, 3
 * speeding spin, 4 slowing spin, 5 reward reveal) with a per-phase timer. renderWheel reads the
 * same phase, timer and step to pick which sprite regions to draw. setClaimed must run before any
 * spin, because advanceSelection and the reveal read the claimed array.
 */
package game9;

public final class LuckyWheelScreen extends InventoryScreen {

	public static LuckyWheelScreen instance;
	
	private Widget firstButton;
	
	/**
	 * Slot the spin must stop on; it starts at -1 so the first setTarget with any real slot always
	 * starts a spin.
	 */
	private byte targetIndex = -1;
	
	/**
	 * Direction advanceSelection steps in; each choice command flips it, so consecutive spins
	 * alternate direction.
	 */
	private boolean clockwise = false;
		
	/**
	 * One flag per wheel slot, where 1 marks a slot already won; it is indexed by the same
	 * positions as wheelItems.
	 */
	private byte[] claimed;
	
	public String message = "";
	
	/**
	 * Number of slots still winnable; setTarget decrements it before the spin runs.
	 */
	private int unclaimedCount = 0;

	private static ResourceLoader selectorImage;
	private static ResourceLoader titleImage;
	
	private InventoryItem trackedItem;
	
	static {
		Static.regClass(105);
		initStatics();
	}

	/**
	 * Centres a 280x230 panel, with its height capped to the screen. With the full height, rowGap
	 * is (230-25)/5+5 = 46 and listTop is y+68, so the two buttons sit at listTop+76 and
	 * listTop+117 under the title image.
	 */
	public LuckyWheelScreen() {
		width = 280;
		height = 230;
		if (height > GameCanvas.screenHeight) {
			height = GameCanvas.screenHeight;
		}
		x = GameCanvas.halfWidth - (width / 2);
		y = GameCanvas.halfHeight - (height / 2);
		centerX = x + (width - 170);
		centerY = y + (height / 2) + 6;
		rowGap = ((height - 25) / 5) + 5;
		labelX = x + width - 50;
		this.listTop = y + 22 + rowGap;

		loadImages();
				
		closeButton = new Widget(Strings.closeLabel, -1, this);
		firstButton = new Widget("", 1, 4, this);
		secondButton = new Widget("", 1, 3, this);
		firstButton.setPlacement(labelX, listTop + rowGap + 30, firstSprite, "");
		secondButton.setPlacement(labelX, listTop + (rowGap << 1) + 25, secondSprite, "");

		widgets = new ObjectList();
		widgets.add(firstButton);
		widgets.add(secondButton);
		widgets.add(closeButton);
		// With touch input the close button becomes an icon in the panel's top-right corner, kept
		// at least 9 px inside the screen. Otherwise it is bound to key 2 and given initial focus.
		if (GameState.touchEnabled) {
			int markerX = x + width - 13;
			if (markerX > GameCanvas.screenWidth - 9) {
				markerX = GameCanvas.screenWidth - 9;
			}
			this.closeButton.setPlacement(markerX, y + 13, Colors.closeIcon, "");
		} else {
			BaseHandler.register(closeButton, 2);
			focusedWidget = closeButton;
			focusIndex = 1;
			secondButton.pulse = true;
		}
		initLayout();
		activeList = null;
		clockwise = false;
	}

	/**
	 * Command -1 closes the screen by returning to the parent's own parent, or pops the screen
	 * stack if there is no parent. Command 1 sends the target byte and records it in
	 * selectedChoice; phase 1 uses that value to decide which button the launch effect flies from.
	 */
	public final void handleCommand(int cmdType, int target) {
		switch (cmdType) {
		case -1:
			if (((BaseScreen)this).parentScreen != null) {
				((BaseScreen)this).parentScreen.enterFrom(((BaseScreen)((BaseScreen)this).parentScreen).parentScreen);
			} else {
				GameState.screenStack.pop();
			}
			break;
		case 1:
			Network.getInstance().sendChoice((byte)target);
			clockwise = !clockwise;
			if (target == 4) {
				selectedChoice = 4;
				break;
			}
			selectedChoice = 3;
			break;
		default:
			break;
		}
	}
	
	/**
	 * Puts the first 16 items on a ring of radius 66 around the wheel centre at angles 360*i/16
	 * (integer division, so i=1 gives 22 degrees). Any later items go on an inner ring of radius
	 * 32 (<<5) at 30+60*i degrees. The trig results are divided by 1000, so they are used as
	 * values scaled by 1000, and slot/stack then hold screen x/y.
	 */
	public final void layoutWheelItems() {
		for (int i = 0; i < InventoryScreen.wheelItems.size(); ++i) {
			InventoryItem vo = (InventoryItem) InventoryScreen.wheelItems.get(i);
			if (i < 16) {
				vo.slot = centerX + ((MathUtil.cos(MathUtil.normalizeAngle((360 * i / 16))) * 66) / 1000);								
				vo.stack = centerY + ((MathUtil.sin(MathUtil.normalizeAngle((360 * i / 16))) * 66) / 1000);
			} else {
				vo.slot = centerX + 1 + (MathUtil.cos(MathUtil.normalizeAngle((30 + i * 360 / 6))) << 5) / 1000;
				vo.stack = centerY + (MathUtil.sin(MathUtil.normalizeAngle((30 + i * 360 / 6))) << 5) / 1000;
			}						
		}		
	}

	/**
	 * Draws the parent screen first, so this panel overlays it. The message line is centred 20 px
	 * above the panel.
	 */
	public final void render(Painter g) {
		if (((BaseScreen)this).parentScreen != null) {
			((BaseScreen)this).parentScreen.drawScreen(g);
		}
		GameState.drawHud(g);
		if (!GameState.hideFrame) {
			BaseHandler.drawPanel(g, x, y, width, height, 0);
		}
		Fonts.textRenderer.drawText(g, message, GameCanvas.halfWidth, y - 20, 2);

		renderWheel(g);
		for (int i = 0; i < widgets.size(); ++i) {
			Widget icon = (Widget) widgets.get(i);
			icon.draw(g, icon.x, icon.y);
		}
		Colors.drawCorner(g, GameCanvas.screenWidth - 78, 4 + GameScreen.hudOffset, false);

		drawSelector(g, 0);
	}
	
	public final void renderWheel(Painter g) {
		// The first frame without images only starts loading them and draws nothing else.
		if (wheelImages == null) {
			loadImages();
			return;
		}
		ImageRef item;
		if (titleImage == null && (item = IconLoader.getIcon((short)800, IconLoader.packA, (short)23000)) != null) {
			titleImage = item.image;
		}
		
		if (titleImage != null) {
			g.drawImage(titleImage, labelX, listTop, 3);
		}
		BaseHandler.drawString(g, String.valueOf(getTrackedValue()), labelX + 1, listTop + 13, 2, 5);
		
		// During both spin phases the centre shows the selected item with its neighbours 14 px
		// above and below. Indices wrap around the list, e.g. with 20 items and selectedIndex 0
		// the neighbour at i=-1 is item 19.
		if (phase == 3 || phase == 4) {
			if (InventoryScreen.wheelItems != null) {
				for (int i = -1; i < 2; ++i) {
					int idx = selectedIndex + i;
					int length = InventoryScreen.wheelItems.size();
					if (idx < 0) {
						idx = length + idx;
					} else if (idx >= length) {
						idx -= length;
					}
					InventoryItem vo = (InventoryItem) InventoryScreen.wheelItems.get(idx);
					vo.drawWithLevel(g, centerX, centerY - (i * 14), 24, 0, (byte)0);
				}

			}
		}
		
		// Outside phase 5 the wheel rim and hub use frame 0. In the reveal they follow wheelStops
		// and wheelRows at the current step.
		int facing = 0;
		int dir = 0;
		if (phase == 5) {
			facing = wheelStops[step];
			dir = wheelRows[step];
		}
		// The rim is one 95x190 half drawn twice: once as is to the left of centre and once with
		// transform 2 to the right of centre.
		g.drawRegion(wheelImages[0], facing * 95, 0, 95, 190, 0, centerX - 94 , centerY - 94, 0);		
		g.drawRegion(wheelImages[0], facing * 95, 0, 95, 190, 2, centerX, centerY - 94, 0);
		
		g.drawRegion(wheelImages[1], 0, dir * 99, 99, 99, 0, centerX, centerY, 3);
		if (phase == 1 || phase == 0) {
			g.drawRegion(wheelImages[4], 0, 33, 33, 33, 0, centerX, centerY, 3);
		} else if (phase == 2) {
			int y = centerY;
			// In phase 2 the slice animation plays while timer is at most 23, then the hub is
			// drawn as two stacked frames.
			if ((timer) <= 23) {
				
				g.drawRegion(wheelImages[2], 0, sliceFrames[step] * 33, 33, 33, 0, centerX, y, 3);
			} else {
				g.drawRegion(wheelImages[4], 0, 33, 33, 33, 0, centerX, y + 1, 3);
				g.drawRegion(wheelImages[4], 0, 0, 33, 33, 0, centerX, y, 3);
			}
		} else {
			g.drawRegion(wheelImages[4], 0, 0, 33, 33, 0, centerX, centerY, 3);
		}
		if (phase != 5) {
			for (int i = 0; i < InventoryScreen.wheelItems.size(); ++i) {
				InventoryItem vo = (InventoryItem) InventoryScreen.wheelItems.get(i);
				// Markers go only on odd slots of the outer ring.
				if (i < 16 && (i % 2) != 0) {
					BaseHandler.cursor.drawMarker(0, vo.slot, vo.stack, 0, 3, g);
				}
				if (i == selectedIndex) {
					if (selectorImage == null && (item = IconLoader.getIcon((short)801, IconLoader.packA, (short)23000)) != null) {
						selectorImage = item.image;
					}
					if (selectorImage != null) {				
						g.drawRegion(selectorImage, 0, 0, 27, 27, 0, vo.slot, vo.stack, 3);
					}
				}
				// A claimed slot shows the wheelImages[3] frame in place of its item.
				if (claimed != null && claimed[i] == 1) {
					g.drawRegion(wheelImages[3], 0, 0, 33, 33, 0, vo.slot, vo.stack, 3);
				} else {
					vo.drawWithLevel(g, vo.slot, vo.stack, 24, 0, (byte)0);
				}
			}
		}
		if (phase == 5) {
			g.drawRegion(wheelImages[2], 0, sliceFrames[step] * 33, 33, 33, 0, centerX, centerY, 3);
			// On even steps the selector is drawn behind the item, so it blinks every 4 ticks
			// while step advances.
			if ((step % 2) == 0) {
				if (selectorImage == null && (item = IconLoader.getIcon((short)801, IconLoader.packA, (short)23000)) != null) {
					selectorImage = item.image;
				}
				if (selectorImage != null) {						
					g.drawImage(selectorImage, centerX, centerY, 3);
				}
			}
			InventoryItem vo = (InventoryItem) InventoryScreen.wheelItems.get(selectedIndex);
			vo.drawWithLevel(g, centerX, centerY, 24, 0, (byte)0);
		}
	}

	/**
	 * Called once per tick; every phase timing below counts these calls.
	 */
	public final void update() {
		++timer;
		if (phase == 1) {
			// Because setTarget already decremented the count, targeting the last unclaimed slot
			// skips the launch and spin. The code jumps straight to the slowing phase at timer 20,
			// which exceeds 15, so it can stop as soon as the selector reaches the target.
			if (unclaimedCount < 1) {
				phase = 4;
				timer = 20;
				return;
			}
			// At tick 5 a flying effect runs from whichever button was chosen to just above-left
			// of the wheel centre.
			if (timer == 5) {
				if (selectedChoice == 4) {
					effects.add(GameScreen.makeEffect((short)78, 1, firstButton.x, firstButton.y, centerX - 5, centerY - 5));
				} else {
					effects.add(GameScreen.makeEffect((short)78, 2, secondButton.x, secondButton.y, centerX - 5, centerY - 5));
				}
			}
			if (timer == 33) {
				phase = 2;
				timer = -10;
				step = 0;
				effects.add(GameScreen.makeEffect((short)53, 0, centerX, centerY, centerX, centerY));
			}
			if (timer >= 100) {
				phase = 2;
				timer = -10;
				step = 0;
				effects.add(GameScreen.makeEffect((short)53, 0, centerX, centerY, centerX, centerY));
			}
		} else if (phase == 2) {
			// Phase 2 enters at timer -10, so the slice frames hold for 10 ticks before stepping.
			// The step then sticks on the last frame until timer 30 starts the spin.
			if (timer >= 0) {
				step++;				
			}
			if (step >= sliceFrames.length) {
				step = sliceFrames.length - 1;
			}
			if (timer >= 30) {
				phase = 3;
				timer = -5;
				step = 0;
			}
		} else if (phase == 3) {
			// The spin accelerates, stepping every 6 ticks before 12, every 4 before 20, then
			// every 3, until timer 100 hands over to the slowing phase.
			if (timer >= 0) {
				int delay = 0;				
				if (timer < 12) {
					if ((timer % 6) == 0) {
						advanceSelection();
					}
				} else if (timer < 20) {
					if ((timer % 4) == 0) {
						advanceSelection();
					}
				} else if ((timer % 3) == 0) {
					advanceSelection();
				}
			}
			if (timer >= 100) {
				phase = 4;				
				timer = 0;
			}
		} else if (phase == 4) {
			// The slowdown steps every 4 ticks before timer 10 and every 6 after. It stops on the
			// first step after tick 15 that lands on targetIndex.
			if (timer >= 0) {
				int delay = 0;
				if (timer < 10) {
					if ((timer % 4) == 0) {
						advanceSelection();
					}
				} else if ((timer % 6) == 0) {
					advanceSelection();
				}
			}
			if (timer > 15 && selectedIndex == targetIndex) {
				InventoryItem vo = (InventoryItem) InventoryScreen.wheelItems.get(targetIndex);
				effects.add(GameScreen.makeEffect((short)53, 0, vo.slot, vo.stack, vo.slot, vo.stack));
				phase = 5;
				effects.add(GameScreen.makeEffect((short)78, 1, vo.slot, vo.stack, centerX, centerY));
				timer = 0;
			}
			if ((step % 15) == 0) {
			}
		} else if (phase == 5) {
			// The reveal advances step every 4 ticks, holds the last wheelStops frame, and at tick
			// 34 floats the prize icon with its level as a count.
			if (timer >= 0 && (timer % 4) == 0) {
				step++;
			}
			if (step >= wheelStops.length) {
				step = wheelStops.length - 1;
			}			
			if (timer == 24) {
				effects.add(GameScreen.makeEffect((short)53, 0, centerX, centerY, centerX, centerY));
			}
			InventoryItem vo;
			ImageRef item;
			if (timer == 34 && (item = (vo = (InventoryItem) InventoryScreen.wheelItems.get(targetIndex)).getEffect()) != null && item.image != null) {
				if (item.frameCount == -1) {
					item.load();
				}
				showMessage(" x " + TextUtil.formatCount(vo.level), centerX, centerY, (byte) 3, new Sprite(item.image, item.frameCount), 0);
			}
			// At tick 70 the target slot is marked claimed and the screen returns to idle. If
			// slots remain, the selector moves off the claimed slot.
			if (timer == 70) {
				phase = 0;
				timer = 0;
				if (targetIndex >= 0 && targetIndex < claimed.length) {
					claimed[targetIndex] = 1;
				}
				if (unclaimedCount > 0) {
					advanceSelection();
				}
			}
		}
		// Wraps selectedIndex back into range in case the item list changed size.
		if (InventoryScreen.wheelItems != null) {
			if (selectedIndex >= InventoryScreen.wheelItems.size()) {
				selectedIndex = 0;
			}
			if (selectedIndex < 0) {
				selectedIndex = InventoryScreen.wheelItems.size() - 1;
			}
		}
	}
	
	/**
	 * Adds the number of zero flags to unclaimedCount without resetting it first. Slots flagged
	 * with values other than 0 or 1 are neither counted nor skipped.
	 */
	public final void setClaimed(byte[] claimed) {
		this.claimed = claimed;
		for (int i = 0; i < this.claimed.length; ++i) {
			if (this.claimed[i] == 0) {
				++unclaimedCount;
			}
		}
	}	
	
	/**
	 * Repeating the current target is ignored, so a duplicate result cannot start a second spin or
	 * decrement the count twice.
	 */
	public final void setTarget(byte idx) {
		if (targetIndex == idx) {
			return;
		}		
		targetIndex = idx;
		--unclaimedCount;
		phase = 1;
		timer = 0;
	}
	
	/**
	 * Reuses the first slot GameScreen.findFreeSlot reports, and appends only when the returned
	 * index equals the list size.
	 */
	public final void showMessage(String text, int x, int y, byte alignment, Sprite defaultIcon, int color) {
		FloatingEffect tmpEffect = new FloatingEffect(text, x, y, alignment, defaultIcon, color);
		int idx = GameScreen.findFreeSlot(effects);
		if (idx == effects.size()) {
			effects.add(tmpEffect);
		} else {
			effects.insert(tmpEffect, idx);
		}
	}
	
	/**
	 * Steps in the current direction with wraparound, and repeats until it reaches a slot whose
	 * flag is not 1. It therefore needs claimed to be set and to contain such a slot.
	 */
	private void advanceSelection() {
		do {
			selectedIndex += ((clockwise)? 1 : -1);
			if (selectedIndex >= InventoryScreen.wheelItems.size()) {
				selectedIndex = 0;
			}
			if (selectedIndex < 0) {
				selectedIndex = InventoryScreen.wheelItems.size() - 1;
			}
		} while (claimed[selectedIndex] == 1);
	}
	
	/**
	 * Rescans the inventory for the category-4, kind-441 item when nothing is cached or the
	 * inventory dirty flag is set. The flag is cleared only when a match is found; with no match
	 * the old item, if any, keeps being reported, and otherwise 0 is returned.
	 */
	public final int getTrackedValue() {
		if (trackedItem == null || InventoryScreen.dirty) {
			for (int i = 0; i < Player.inventory.size(); i++) {	
				InventoryItem item;
				if ((item = (InventoryItem) Player.inventory.get(i)).category == 4 && item.kind == 441) {
					trackedItem = item;
					InventoryScreen.dirty = false;
					break;
				}
			}
		}
		if (trackedItem != null) {
			return trackedItem.value;
		}
		return 0;
	}
	
	/**
	 * Each group loads only when its field is null. wheelImages gets six sheets, lucky0 to lucky5,
	 * and the sprites are checked only through firstSprite.
	 */
	public final void loadImages() {
		if (wheelImages == null) {
			wheelImages = new ResourceLoader[6];
			for (int i = 0; i < wheelImages.length; ++i) {
				wheelImages[i] = ResourceLoader.load("/interface/lucky" + i + ".png");
			}
		}
		if (firstSprite == null) {
			firstSprite = new Sprite(ResourceLoader.load("/interface/oc_sen.png"), 28, 27);
			secondSprite = new Sprite(ResourceLoader.load("/interface/lucky6.png"), 40, 42);
			thirdSprite = new Sprite(ResourceLoader.load("/interface/lucky7.png"), 40, 42);
		}
	}
	
	public static void initStatics() {
			
	}
	
	/**
	 * Clearing the two icon images makes renderWheel fetch them again on the next draw.
	 */
	public static void clearStatics() {
		instance = null;
		
		selectorImage = null;
		titleImage = null;
	}
}
