package game4;

public final class DetailDialog extends ItemLayout {
	static {
		Static.regClass(90);
		cinitclone();
	}
	private Button closeButton;
	public static DetailDialog instance;
	private Group group;
	private ObjectList buttons = new ObjectList();
	private int selectedIndex;
	private int itemPadding;
	private int listHeight; 
	private ScrollDragger scroll;
	private int scrollOffset = 0;
	private Bar bar = new Bar();
	
	public DetailDialog(byte type, Group group) {
		super(type);
		this.group = group;
		// The width is narrowed by 20 only when the parent width exceeds 180. The dialog is then
		// centred on the canvas.
		if (((ItemLayout) Game.instance).itemWidth > 180) {
			itemWidth = ((ItemLayout) Game.instance).itemWidth - 20;
		}
		else {
        	itemWidth = ((ItemLayout) Game.instance).itemWidth;
        }
        itemHeight = ((ItemLayout) Game.instance).itemHeight;
		originX = (GameCanvas.halfWidth - (itemWidth / 2));
		originY = (GameCanvas.halfHeight - (itemHeight / 2));
		selectedIndex = 0;
		scrollOffset = 0;
		extraGap = 29;
		itemPadding = 5;
		listHeight = itemHeight - 80 - Button.defaultHeight;
		closeButton = new Button(Strings.closeLabel, -1, this);
		buttons.clear();
		buttons.add(closeButton);
		layoutItems(0, buttons);
		// For example, 10 entries at 29 each is 290; with listHeight 150 and padding 5, 290 - 150
		// + 10 = 150. The result is negative when everything fits, and paint draws the bar only
		// when it is above 0.
		int maxOffset = ((group.contents.count * extraGap) - listHeight) + (itemPadding << 1);
		scroll = new ScrollDragger(originX + 10, originY + 68, (itemWidth - 20) - itemPadding, listHeight, 0, 0, maxOffset, true);
		bar.setGeometry(originX + itemWidth - 10, originY + 69, listHeight, -7967666);
		InfoTextItem item;
		// Wraps each "count name" text to itemWidth - 70. This loop uses items.size(), while
		// painting and scrolling use contents.count.
		for (int i = 0; i < group.contents.items.size(); i++) {
        	item = ((InfoTextItem) group.contents.items.get(i));
            item.lines = Fonts.listFont.wrap(new StringBuffer(String.valueOf(((Item) item).count)).append(" ").append(((Item) item).name).toString(), itemWidth - 70);
        }
	}
	
	public final void onPointer(int x, int y) {
		// The close button was built with -1, so it returns to GameState.mainListener. No button
		// shown here carries 0.
		switch (x) {
		case -1:
			Game.instance.setScreen(GameState.mainListener);
			break;
		case 0:
			Network.getInstance().sendRequest((byte)1, (byte)group.mailId);
			break;
		}
	}
	
	public final void paint(ScreenGraphics g) {
		if (layout != null) {
			layout.paint(g);
		}
		GameState.drawOverlay(g);
		int spaceX = originX + 10;
		int spaceY = originY + 38;
		drawFrame(g, originX, originY, itemWidth, itemHeight, 0);
		g.setColor(-805042);
		g.fillRoundRect(originX + 10, originY + 16, itemWidth - 20, 16, 4, 4);
		Widget.drawTitle(g, Strings.titleText, originX + (itemWidth / 2), originY + 18, 2, 6, 5);
		Fonts.textFont.drawString(g, new StringBuffer(String.valueOf(Strings.prefixLabel)).append(" ").append(Images.describe(group.contents.itemId)).append(" ").append(Strings.suffixLabel).toString(), spaceX, spaceY, 0);
		Fonts.textFont.drawString(g, Strings.hintText, spaceX, spaceY + 14, 0);
		Widget.drawPanel(g, spaceX, spaceY + 30, (itemWidth - 20) - itemPadding, listHeight, (byte) 0, 4);
		GameState.drawOverlay(g);
		g.setClipRect(originX + 10, originY + 68, (itemWidth - 20) - itemPadding, listHeight);
		// Shifts drawing up by the scroll offset inside the clip set on the previous line.
		g.translate(0, -scroll.offset);
		paintItems(g, originX + 10, originY + 73);
		GameState.drawOverlay(g);
		GameState.drawOverlay(g);
		if (scroll.maxOffset > 0) {
			bar.draw(g);
		}
		if (buttons != null) {
			Button button;
			for (int i = 0; i < buttons.size(); i++) {
				button = (Button) buttons.get(i);
				button.draw(g, button.posX, button.posY);
			}
		}
	}
	private void paintItems(ScreenGraphics g, int x, int y) {
		if (group == null) {
			return;
		}
		// Reads entries by index up to contents.count, so count must not exceed the size of items.
		for (int i = 0; i < group.contents.count; i++) {
			InfoTextItem item;
			item = (InfoTextItem) group.contents.items.get(i);
			item.drawLines(g, x + itemPadding, y);
			y = y + extraGap;
		}
	}
	
	public final void updateLayout() {
		if (layout != null) {
			layout.update();
		}
		super.updateLayout();
		scroll.animateScroll();
		bar.setScroll(scroll.offset, scroll.maxOffset);
	}
	
	public final void handleInput() {
		if (buttons != null) {
			int buttonCount = buttons.size();
	        if (GameState.hasInput() && buttonCount > 0) {
	            int oldIndex = selectedIndex;
	            if (GameState.isPressed(0)) {
	                selectedIndex--;
	                GameState.consumeKey(0);
	            }
	            else if (GameState.isPressed(2)) {
	                selectedIndex++;
	                GameState.consumeKey(2);
	            }
	            selectedIndex = Widget.clampIndex(selectedIndex, buttonCount - 1, false);
	            // Hover flags are rewritten only when the selection actually moved.
	            if (oldIndex != selectedIndex && GameState.hasInput()) {
	            	Button button;
	                for (int i = 0; i < buttonCount; i++) {
	                    button = (Button) buttons.get(i);
	                    if (i == selectedIndex) {
	                        button.hovered = true;
	                    }
	                    else {
	                        button.hovered = false;
	                    }
	                }
	            }
	        }
        }
		boolean scrolled = false;
	    if (GameState.isPressed(1)) {
	        scrollOffset--;
	        GameState.consumeKey(1);
	        scrolled = true;
	    }
	    else if (GameState.isPressed(3)) {
	        scrollOffset++;
	        GameState.consumeKey(3);
	        scrolled = true;
	    }
	    if (scrolled) {
	        // Keys 1 and 3 move an entry index capped at the last entry. The target places that
	        // entry near the middle of the list. With index 4, gap 29 and listHeight 150: 5 * 29 -
	        // 75 = 70.
	        scrollOffset = Widget.clampIndex(scrollOffset, group.contents.count - 1, false);
	        scroll.setTargetOffset(((scrollOffset + 1) * extraGap) - (listHeight / 2));
	    }
		if (GameState.keys[5]) {
			// Released before clicking so one press clicks only once.
			GameState.releaseKey(5);
			if (buttons != null) {
				if (selectedIndex < buttons.size()) {
					((Button)buttons.get(selectedIndex)).click();
				}
			}
		}
		handleTouch();
	}
	
	public final void onClose() {
		super.onClose();
		scroll.updateVerticalDrag();
		if (buttons != null) {
			Button button;
			for (int i = 0; i < buttons.size(); i++) {
				button = (Button) buttons.get(i);
				button.update();
			}
		}
	}
	public static void cinitclone() {
	}
	public static void clears() {
		instance = null;
	}
}
