/*
 * Shows a titled dialog of labels laid out in a grid of 4 columns, scrollable once there are 12 or
 * more labels. init must run first to compute the size, position, scroller and buttons. In browse
 * mode OK sends the grid choice. In select mode the player picks a cell by key or pointer, OK asks
 * for confirmation, and key 16 then uses target on that cell. tick drives the scroller, key input
 * and pointer input each frame.
 */
package game8;

import game8.com.silvershield.onepiece.GameMidlet;

public final class ItemGridDialog extends MenuWindow {
	private FloatingLabel2[] items;
	private int headerHeight = 22;
	private MainItem target;
	/**
	 * cinitclone sets these to 0 and 1, and clears sets both to 0.
	 */
	private static byte MODE_BROWSE,MODE_SELECT;

	public static void cinitclone() {
		MODE_BROWSE = 0;
		MODE_SELECT = 1;
	}

	/**
	 * Example with 3 labels: width is 3*46+28 = 166 and height is (2+0)*46+5 = 97. With 10 labels
	 * the width stays at 212 (or less if the canvas is narrower) and the height is (2+2)*46+5 =
	 * 189, with a cap of 200. With no labels, (0-1)/4 truncates to 0, which gives width 28 and
	 * height 97.
	 */
	public final void init(byte mode, String title, FloatingLabel2[] labels, byte type, String okLabel, MainItem item) {
		this.gridMode = mode;
		this.items = labels;
		this.gridTitle = title;
		this.target = item;
		
		gridCellSize = 46;
		this.headerHeight = 22;
		gridWidth = 212;
		if(gridWidth>GameCanvas.canvasWidth) gridWidth = GameCanvas.canvasWidth;
		if(labels.length<4) {
			gridWidth = labels.length * gridCellSize+28;
		}
		gridHeight = (2+ (labels.length-1)/4) *gridCellSize + 5;
		if(gridHeight>200) gridHeight = 200;
		gridBaseWidth = gridWidth;
		gridLeft = GameCanvas.centerX-gridWidth/2;
		gridTop = GameCanvas.centerY-gridHeight/2 - 5;

		if(labels.length/4 >=3) {
			int listHeight = gridHeight-headerHeight-headerHeight/2-10;
			// The scroll range is the full row height minus the visible list height plus 5.
			gridScroller = new DragScroller(gridLeft, headerHeight+10, gridWidth, listHeight, 0, 0, ((labels.length-1)/4+1)* gridCellSize-(listHeight-5), false);
		}
		Button okButton = new Button(okLabel, 14, 0, this);
		buttons.add(okButton);
		// Back sends key 10 in browse mode and -1 in select mode.
		super.gridBackButton = new Button(Strings.gridBackLabel, 10, this);
		if(gridMode==MODE_SELECT) {
			super.gridBackButton = new Button(Strings.gridBackLabel, -1, this);
		}
		buttons.add(gridBackButton);

		if (GameState.isKeyMode()) {
			gridOkButton = okButton;
			unwrappedBackButton = gridBackButton;
			// Key mode keeps the OK and cancel buttons in gridOkButton and unwrappedBackButton before
			// gridBackButton is replaced by the wrapped widget.
			gridBackButton = Widget.placeButton(gridBackButton, 2);
		}
		if(GameState.touchMode) {
			gridBackButton.setPlacement(gridLeft+gridWidth-20, gridTop+19, ActionBar.closeIcon, "");
		}
		Widget.placeButton(okButton, 0);
		gridPanelWidth = gridWidth;
		// A selectedCell of -1 means no cell is chosen yet.
		selectedCell = -1;
	}
	public final void onCommand(int key, int extra) {
		switch (key) {
		case 14:
			if(gridMode==MODE_BROWSE) {
				// OK carries extra 0, so browse mode always sends choice 0.
				Network.getInstance().sendGridChoice((byte)extra);
			} else if(gridMode==MODE_SELECT) {
				if(selectedCell>=0&&selectedCell<=items.length-1) {
					String msg = items[selectedCell].text;
					ObjectList actions = new ObjectList();
					actions.add(new Button(Strings.gridOkLabel, 16, this));
					GameState.showMenu(GameMidlet.a(Strings.useOnPrompt, new String[]{msg,target.label}), actions, true);
					
				} else {
					GameState.showMessage(Strings.nothingSelected);
				}
			}
			break;
		case 16:
			// Sends the chosen cell as a byte, then closes the dialog even when target is null.
			if(target!=null) Network.getInstance().sendItemUse(target.templateId, target.category, (byte)selectedCell);
			GameState.closeDialog();
			break;
		default:
			super.onCommand(key, extra);
		}
	}
	public final void drawContents(GfxContext g){
		{
			Widget.drawPanel(g,GameCanvas.centerX-gridPanelWidth/2, gridTop, gridPanelWidth, gridHeight,0);
			GameState.drawBackdrop(g);
			int hy = gridTop+headerHeight+10;
			g.setColor(0xFFF3B74E);
			g.fillRoundRect(gridLeft+20, gridTop+12, gridWidth-40, 16, 4, 4);
			Widget.drawText(g, gridTitle, gridLeft+gridWidth/2, gridTop+15, 2, 6, 5);
			Widget.drawPanel(g, gridLeft+10, hy, gridWidth-20, gridHeight-headerHeight-headerHeight/2-10, (byte)0,4);
			g.setClip(GameCanvas.centerX-gridPanelWidth/2, hy+2, gridPanelWidth, gridHeight-headerHeight-headerHeight/2-14);
			if(gridScroller!=null) g.translate(0, -gridScroller.scrollOffset);
			for(int i=0;i<this.items.length;i+=1) {
				// skip rows that are scrolled out of view
				if(gridScroller!=null) {
					// Example: with scrollOffset 92 and cell size 46, rows 2 through 5 are drawn,
					// since the last bound is (92+23)/46+4 = 6.
					if(i/4 < gridScroller.scrollOffset/gridCellSize || i/4 >= (gridScroller.scrollOffset+gridCellSize/2)/gridCellSize + 4) {
						continue;
					}
				}
				int ix = gridLeft+14+gridCellSize/2+(i)%4*gridCellSize+2;
				int iy = hy+gridCellSize/2+i/4*gridCellSize+5;
				FloatingLabel2 m = items[i];
				int type = 1;
				int color = 0xFF7C573C;
				// Because && binds tighter than ||, a slot of 1 highlights the cell in either
				// mode.
				if(m.slot==1 || (gridMode==MODE_SELECT) && selectedCell==i) {
					type = 2;
					color = 0xFF1FDB46;
				}

				Widget.drawItemCell(g,ix-gridCellSize/2,iy-gridCellSize/2,gridCellSize-4, gridCellSize-4, type);
				// Only items with a non-negative entryIconId get an icon, badge and caption.
				if(m.entryIconId>=0) {
					
					m.renderAt(g, ix+3, iy-8);
					
					if(m.slot==2) {
						gridIconSheet.drawFrame(4, ix-9, iy-8, 0, 3, g);
					} else {
						Fonts.small.drawString(g, ""+m.layer, ix-13, iy-12, 2);
					}
					
					
					g.setColor(color);
					g.fillRoundRect(ix-gridCellSize/2+2, iy+gridCellSize/2-15, gridCellSize-8, 10, 4, 4);
					Fonts.labelFont.drawString(g, m.text, ix-2, iy+gridCellSize/2-16, 2);
				}
			}
		}
		GameState.drawBackdrop(g);

		for (int i = 0; i < buttons.size(); i += 1) {
			Button w = (Button) buttons.get(i);
			w.draw(g, w.posX, w.posY);
		}
	}
	/**
	 * The scroller steps before the close check, so it still advances on the closing frame.
	 */
	public final void tick() {
		if(gridScroller!=null) gridScroller.step();
		
		if(gridClosing) {
			closeGrid();
		} else {
			refreshGrid();
	
			if(GameState.isKeyMode()) handleKeys();
			handlePointer();
		}
	}
	/**
	 * Keys 1 and 3 move the scroll target by scrollStep. In select mode, keys 0 and 2 move the
	 * selection; key 0 pressed with nothing selected selects cell 0.
	 */
	public final void handleKeys() {
		if(gridScroller!=null) {
			if(GameState.isKeyPressed(1)) {
				GameState.clearKey(1);
				gridScroller.setTarget(gridScroller.scrollTarget-GameState.scrollStep);
			} else if(GameState.isKeyPressed(3)) {
				GameState.clearKey(3);
				gridScroller.setTarget(gridScroller.scrollTarget+GameState.scrollStep);
			}
		}

		if(gridMode==MODE_SELECT) {
			if(GameState.isKeyPressed(0)) {
				GameState.clearKey(0);
				if(selectedCell>0) selectedCell-=1;
				if(selectedCell==-1) selectedCell = 0;
			} else if(GameState.isKeyPressed(2)) {
				GameState.clearKey(2);
				if(selectedCell<items.length-1) selectedCell+=1;
			} 
		}
		updateGridCursor();

	}
    public final void handlePointer() {
    	if(gridScroller!=null) gridScroller.trackPointerY();
	
		if(gridMode==MODE_SELECT) {
			int hx = gridLeft;
	        int hy = gridTop+headerHeight+10;
	        if(gridScroller!=null) hy -= gridScroller.scrollOffset;
	
			for(int i=0;i<items.length;i+=1) {
				// The hit boxes start at the cell's top-left corner, shifted by the scroll offset
				// like the cells drawContents draws.
				if(GameState.wasClicked(hx+14+i%4*gridCellSize+2, hy+i/4*gridCellSize+5, gridCellSize, gridCellSize)) {
					selectedCell = i;
				}
			}
		}
		
		super.handlePointer();
    }
	public static void clears(){MODE_BROWSE=0;MODE_SELECT=0;}
	static {Static.regClass(55); cinitclone();}
}
