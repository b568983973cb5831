package game3;

/**
 * Modal dialog with a scrollable list of items and standard buttons
 */
public class ListDialog extends ItemLayoutPanel {
	public String title = "";
	public int viewHeight = 0;
	public ObjectList buttons = new ObjectList();
	public DragScroller scroller;
	public Item3 selectedItem;
	private int scrollTimer = 0;
	public int padding = 5;
	public int selectedIndex = 0;
	public int focusIndex;
	public ObjectList items;
	public String heading = "";
	public ButtonWidget leftButton;
	public ButtonWidget rightButton;
	public ButtonWidget topButton;
	public ButtonWidget middleButton;
	public ButtonWidget bottomButton;
	public ButtonWidget extraButton;
	public ButtonWidget cancelButton;
	public int footerY;
	public boolean loading = false;
	public boolean multiSelect = false;

	/**
	 * Construct a ListDialog with the given items and layout
	 * @param type Dialog type identifier
	 * @param items List of Item3 objects to display
	 * @param headingText Dialog heading text
	 * @param width Desired panel width in pixels
	 * @param height Desired panel height in pixels
	 */
	public ListDialog(byte type, ObjectList items, String headingText, int width, int height) {
		super(type);
		this.items = items;
		title = Strings.defaultTitle;
		heading = headingText;
		// The panel is at most 30 px narrower than the view and at most the view height minus the
		// margin, centred on screen.
		itemWidth = GameView.viewWidth - 30;
		rowOffset =  34;
		if(itemWidth > width ){
			itemWidth = width;
		}
		itemHeight =  height;
		
		if(itemHeight > (GameView.viewHeight - Game.margin)){
			itemHeight = GameView.viewHeight - Game.margin;
		}
		posX = GameView.halfWidth - itemWidth / 2;
		posY = GameView.halfHeight - itemHeight / 2;
		// The list area excludes the header margin, 10 px and one button row.
		viewHeight = itemHeight - Game.margin - 10 - ButtonWidget.defaultHeight;
		leftButton = new ButtonWidget(Strings.leftLabel, 0, 0, this);
		rightButton = new ButtonWidget(Strings.rightLabel, 2, 0, this);
		// Id -1 on the extra button sends a friend request through handleAction.
		extraButton = new ButtonWidget(Strings.extraLabel, -1, 0, this);
		cancelButton = new ButtonWidget(Strings.cancelLabel, 100, 0, this);
		buttons.clear();
		buttons.add(leftButton);
		// With pointer UI on, the right button becomes a close icon in the title bar and is kept
		// out of the focus list.
		if(Game.uiEnabled){
			rightButton.setPositionAndText(posX + 10 + 10 + itemWidth - 20 - 20, posY + Game.margin / 2 - 2 + 8, BasePanel.closeIcon, "");
			floatingButton = rightButton;
		} else {
			buttons.add(rightButton);
		}
		
		focusIndex = 0;
		scroller = new DragScroller();
	    this.layoutItemsAt(0, buttons);
	    topButton = new ButtonWidget(Strings.topLabel, 4, 0, this);
	    middleButton = new ButtonWidget(Strings.middleLabel, 5, 0, this);
	    bottomButton = new ButtonWidget(Strings.bottomLabel, 6, 0, this);

	    rightFocus = rightButton;
	    cancelFocus = cancelButton;
	    leftFocus = leftButton;
	}
	
	/**
	 * Dispatch the action of a button by its id
	 */
	public void handleAction(int id, int param) {
		switch(id){
		case 2:
			if(parentScreen != null){
				parentScreen.openFrom(parentScreen.parentScreen);
			} else{
				Game.baseScreen.open();
			}
			break;
		case 0:
			onConfirm();
			return;
		case 1:
			onSelect();
			return;
		case -1:
			if(selectedItem != null){
				Network.instance().sendFriendRequest(selectedItem.friendId);
			}
			break;
		case 100:
			onSelect();
			return;
		case 4:
			if(selectedItem != null){
				GameWorldScreen.sendCommand(selectedItem.friendName);
			}
			break;
		case 5:
			if(selectedItem != null){
				Game.infoDialog.show(selectedItem.friendName, "", "", (byte)0, true);
				Game.infoDialog.openFrom(Game.baseScreen);
			}
			break;
		case 6:
			if(selectedItem != null){
				Network.instance().sendFriendAction((byte)0, selectedItem.friendId);
			}
			break;
		}
	}
	
	/**
	 * Rebuild the list scroller for the current item count
	 */
	public void layoutList(){
		int listHeight = viewHeight;
		// Scroll range is all rows plus padding on both ends, minus the visible height. For
		// example, 10 rows of 34 with padding 5 give 350 - viewHeight.
		int maxScroll = (items.size() * rowOffset) - listHeight
				+ (padding << 1);
		scroller = new DragScroller(posX, posY + Game.margin, itemWidth, viewHeight, 0, 0, maxScroll, true);
	}

	/**
	 * Open this dialog from a parent screen with layout
	 * @param screen The parent screen that triggered this dialog
	 */
	public final void openFrom(BaseScreen screen){
		super.openFrom(screen);
		this.onLayout();
		this.refreshLayout();		
	}
		
	
	/**
	 * Hook for subclasses, called when the dialog is opened
	 */
	public void onLayout() {
	}

	/**
	 * Draw the dialog including header, list items, and buttons
	 * @param g Graphics context for drawing
	 */
	public void draw(Graphics2 g){
		if(parentScreen != null){
			parentScreen.draw(g);
		}
		if(Game.currentScreen == Game.infoDialog){
			return;
		}
		Game.drawOverlay(g);
		drawHeader(g);
		// The clip plus translate makes rows scroll; Game.drawOverlay below is drawn after the
		// list content.
		g.clipRect(posX, posY + Game.margin + padding, itemWidth, viewHeight - padding);
		g.translate(0, -scroller.position);
		int startX = posX + 30;
		int startY = posY + Game.margin + 10;
		if(loading){
			Screen.spinner.drawFrame(Game.frameCounter / 6 % Screen.spinner.frameCount, posX + itemWidth / 2, startY + rowOffset, 0, 3, g);
		} else if(items.size() != 0){
			// The selection bar shows only during key navigation or for 5 updates after a tap.
			if(selectedIndex >= 0 && (Game.navigationActive() || scrollTimer > 0)){
				drawRow(g, startX, startY - 2, itemWidth - 40);
			}
			for(int i = 0 ;i < items.size();i ++){
				Item3 i3 = (Item3) items.get(i);
				drawItem(g, i3, startX, startY, i, itemWidth - 60);
					
				startY += rowOffset;
			}					
		} else {
			Fonts.shadowFont.drawString(g, title, posX + itemWidth / 2, posY + itemHeight / 2, 2);
		}

		Game.drawOverlay(g);
		
		if(buttons != null){
			for(int i = 0;i < buttons.size();i++){
				ButtonWidget btn = (ButtonWidget)buttons.get(i);
				btn.draw(g, btn.x, btn.y);
			}
		}
	    if (floatingButton != null) {
	        floatingButton.draw(g, floatingButton.x, floatingButton.y);
	    }
		
	}
	
	/**
	 * Draw the dialog header/title bar
	 * @param g Graphics context for drawing
	 */
	public void drawHeader(Graphics2 g){
		drawPanelBackground(g, posX, posY, itemWidth, itemHeight, itemHeight);
		g.setColor(-805042);
		g.fillRoundRect(posX + 10 + 10, posY + Game.margin / 2 - 2, 
				itemWidth - 20 - 20 , 16, 4, 4);				
		Fonts.outlineFont.drawString(g, heading, posX + itemWidth / 2, 
				posY + Game.margin / 2, 2);
	}

	public void drawRow(Graphics2 g, int x, int y, int width) {
		x -= 10;
		
		g.setColor(-4147789);
		g.fillRect(x + padding / 2, y + (selectedIndex * rowOffset), width - padding / 2, rowOffset);
	}


	public void drawItem(Graphics2 g, Item3 i3, int x, int y, int index, int i) {
	}


	/**
	 * Step the scroller and count down the selection highlight timer
	 */
	public void update() {
		scroller.stepScroll();
		if(parentScreen != null){
			parentScreen.update();
		}
	    // The highlight timer pauses while play is suspended or a dialog is active.
	    if (Game.playState.suspended == false && Game.activeDialog == null) {
	    	if(scrollTimer > 0){ 
	    		scrollTimer--;
	    	}
	    }

	}

	/**
	 * Handle keyboard navigation and button activation
	 */
	public void handleInput(){
		if(buttons != null){
			int oldSelect = focusIndex;
			int len = buttons.size();
			if(Game.navigationActive() && len > 0){
				if(Game.isKeyDown(0)){
					focusIndex--;
					Game.markKeyHandled(0);
				} else if(Game.isKeyDown(2)){
					focusIndex++;
					Game.markKeyHandled(2);
				}
				// Focus clamps to the button range; only the focused button is marked hovered.
				focusIndex = Widget.clamp(focusIndex, len - 1, false);
			
				if(oldSelect != focusIndex){
					if(Game.navigationActive()){
						for(int i = 0;i < len;i++){
							ButtonWidget f = (ButtonWidget) buttons.get(i);
							boolean matches = (i == focusIndex);
							if(matches){
								f.hovered = true;
							} else {
								f.hovered = false;
							}
						}
					}
				}
			}
		}
		boolean key = false;
		if (Game.isKeyDown(1)) {
			selectedIndex--;
			Game.markKeyHandled(1);
			key = true;
		} else if (Game.isKeyDown(3)) {
			selectedIndex++;
			Game.markKeyHandled(3);
			key = true;
		}

		if (key) {
			// An empty list clamps against -1. The scroll offset keeps the selected row near the
			// middle; with row 3 at 34 px and a viewHeight of 200, the offset is 136-100=36.
			selectedIndex = Widget.clamp(selectedIndex, items.size() - 1, false);
			scroller.setOffset(((selectedIndex + 1) * rowOffset)
					- (viewHeight / 2));
		}
		if(Game.keys[5]){
			Game.consumeKey(5);
			if(buttons != null ){
				if(focusIndex < buttons.size()){
					ButtonWidget f = (ButtonWidget) buttons.get(focusIndex);
					f.activate();
				}
			}
		}
		finishInput();
	}
	
    /**
     * Handle pointer/touch click interactions with the list
     */
    public void handleClick() {
		scroller.updateDragX();
		super.handleClick();
		if(buttons != null){
			for(int i = 0;i < buttons.size();i++){
				ButtonWidget btn = (ButtonWidget)buttons.get(i);
				btn.updateHover();
			}
		}
		if (Game.clickPending
				&& items.size() > 0
				&& Game.pointerInside(posX, posY + Game.margin,
						itemWidth, viewHeight)) {

			Game.clickPending = false;
			// Pointer y is turned into list space by adding the scroll position, then divided by
			// row height. For example, 50 px down with scroll 40 gives (50+40)/34 = row 2.
			int index = (((Game.pointerY - (posY + Game.margin + 10)) + scroller.position) / rowOffset);
			if (index >= 0 && index < items.size()) {
				if(multiSelect == true){
					// In multi-select, a tap within 15 px of the item column edge activates the
					// item instead of selecting it; row 0 is excluded.
					if(Game.pointerX < posX + 30 + (itemWidth - 60) + 15){
						if(Game.pointerX > posX + 30 + (itemWidth - 60) - 15){
							if(index > 0){
								onItemActivated((Item3) items.get(index));
							return;
							}
						}
					}
					selectedIndex = index;
					onSelect();
					scrollTimer = 5;
					return;
					
				}
				selectedIndex = index;
				onSelect();
				scrollTimer = 5;
			}
		}
    	
	}
	public final void refreshLayout(){
		this.layoutList();
		if(Game.uiEnabled == false){
			// With no pointer UI, an empty list selects -1, and an out-of-range index resets to 0.
			if(items.size() == 0){
				selectedIndex = -1;
			}
			if(selectedIndex >= items.size()){
				selectedIndex = 0;
			}
		}		

	}


	/**
	 * Called when the user selects a list item
	 */
	public void onSelect() {
	}
	
	/**
	 * Called when the confirm button is activated
	 */
	public void onConfirm() {
	}

	/**
	 * Called when an item in the list is activated
	 * @param item The Item3 that was activated
	 */
	public void onItemActivated(Item3 item) {
	}

	/**
	 * Draw the dialog footer area
	 * @param g Graphics context for drawing
	 */
	public final void drawFooter(Graphics2 g){
		Game.drawOverlay(g);
		g.clipRect(posX, posY + footerY - 1, itemWidth, viewHeight - padding);
		g.translate(0, -scroller.position);		
	}

}
