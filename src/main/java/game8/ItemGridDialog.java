package game8;

import game8.com.silvershield.onepiece.GameMidlet;

public final class ItemGridDialog extends MenuWindow {
	private FloatingLabel2[] items;
	private int headerHeight = 22;
	private MainItem target;
	private static byte MODE_BROWSE,MODE_SELECT;

	public static void cinitclone() {
		MODE_BROWSE = 0;
		MODE_SELECT = 1;
	}

	public final void init(byte mode, String title, FloatingLabel2[] labels, byte type, String okLabel, MainItem item) {
		this.v = mode;
		this.items = labels;
		this.e_5 = title;
		this.target = item;
		
		e_4 = 46;
		this.headerHeight = 22;
		n = 212;
		if(n>GameCanvas.canvasWidth) n = GameCanvas.canvasWidth;
		// Fewer than four items shrink the width to fit them. For 3 items: 3 * 46 + 28 = 166,
		// which overrides the 212 cap set above.
		if(labels.length<4) {
			n = labels.length * e_4+28;
		}
		// Height is one header row plus one row per four items, rounded up, capped at 200. For 9
		// items: (2 + 8/4) * 46 + 5 = 189.
		o = (2+ (labels.length-1)/4) *e_4 + 5;
		if(o>200) o = 200;
		O = n;
		t_5 = GameCanvas.centerX-n/2;
		u = GameCanvas.centerY-o/2 - 5;

		// A scroller is only created once there are at least 12 items. Its range is the full grid
		// height minus the visible list height.
		if(labels.length/4 >=3) {
			int listHeight = o-headerHeight-headerHeight/2-10;
			c = new DragScroller(t_5, headerHeight+10, n, listHeight, 0, 0, ((labels.length-1)/4+1)* e_4-(listHeight-5), false);
		}
		Button okButton = new Button(okLabel, 14, 0, this);
		buttons.add(okButton);
		super.d = new Button(Strings.w, 10, this);
		// In select mode the cancel button uses command -1 instead of 10.
		if(v==MODE_SELECT) {
			super.d = new Button(Strings.w, -1, this);
		}
		buttons.add(d);

		if (GameState.isKeyMode()) {
			E = okButton;
			D_4 = d;
			// Key mode keeps the OK and cancel buttons in E and D_4 before d is replaced by the
			// wrapped widget.
			d = Widget.placeButton(d, 2);
		}
		if(GameState.touchMode) {
			d.setPlacement(t_5+n-20, u+19, ActionBar.closeIcon, "");
		}
		Widget.placeButton(okButton, 0);
		N_4 = n;
		// -1 means no cell is selected. The OK handler treats any negative value as nothing
		// chosen.
		j = -1;
	}
	public final void onCommand(int key, int extra) {
		switch (key) {
		case 14:
			if(v==MODE_BROWSE) {
				// Browse mode sends the value carried by the button (extra) as a byte, not the
				// selected cell.
				Network.getInstance().sendGridChoice((byte)extra);
			} else if(v==MODE_SELECT) {
				// The bounds check guards both the initial -1 and a selection left over after the
				// item array changed.
				if(j>=0&&j<=items.length-1) {
					String msg = items[j].text;
					ObjectList actions = new ObjectList();
					actions.add(new Button(Strings.cC, 16, this));
					GameState.showMenu(GameMidlet.a(Strings.hK, new String[]{msg,target.label}), actions, true);
					
				} else {
					GameState.showMessage(Strings.hL);
				}
			}
			break;
		case 16:
			// j is narrowed to a byte, so the selected index must stay below 128.
			if(target!=null) Network.getInstance().sendItemUse(target.templateId, target.category, (byte)j);
			GameState.closeDialog();
			break;
		default:
			super.onCommand(key, extra);
		}
	}
	public final void drawContents(GfxContext g){
		{
			Widget.drawPanel(g,GameCanvas.centerX-N_4/2, u, N_4, o,0);
			GameState.drawBackdrop(g);
			int hy = u+headerHeight+10;
			g.setColor(0xFFF3B74E);
			g.fillRoundRect(t_5+20, u+12, n-40, 16, 4, 4);
			Widget.drawText(g, e_5, t_5+n/2, u+15, 2, 6, 5);
			Widget.drawPanel(g, t_5+10, hy, n-20, o-headerHeight-headerHeight/2-10, (byte)0,4);
			g.setClip(GameCanvas.centerX-N_4/2, hy+2, N_4, o-headerHeight-headerHeight/2-14);
			if(c!=null) g.translate(0, -c.scrollOffset);
			for(int i=0;i<this.items.length;i+=1) {
				// skip rows that are scrolled out of view
				if(c!=null) {
					// Rows above the scroll position are skipped, as are rows more than four rows
					// below the first visible one. The half-cell term keeps a partly scrolled row
					// drawn.
					if(i/4 < c.scrollOffset/e_4 || i/4 >= (c.scrollOffset+e_4/2)/e_4 + 4) {
						continue;
					}
				}
				// Cell centre: column i%4 times the 46-pixel cell size, plus left padding. Item 5
				// sits in column 1, row 1.
				int ix = t_5+14+e_4/2+(i)%4*e_4+2;
				int iy = hy+e_4/2+i/4*e_4+5;
				FloatingLabel2 m = items[i];
				int type = 1;
				int color = 0xFF7C573C;
				// Slot 1 or the current selection in select mode is drawn highlighted in green.
				if(m.slot==1 || (v==MODE_SELECT) && j==i) {
					type = 2;
					color = 0xFF1FDB46;
				}

				Widget.b(g,ix-e_4/2,iy-e_4/2,e_4-4, e_4-4, type);
				// Only items with a non-negative P_4 get an icon, badge and caption.
				if(m.entryIconId>=0) {
					
					m.renderAt(g, ix+3, iy-8);
					
					if(m.slot==2) {
						g_4.drawFrame(4, ix-9, iy-8, 0, 3, g);
					} else {
						Fonts.small.drawString(g, ""+m.layer, ix-13, iy-12, 2);
					}
					
					
					g.setColor(color);
					g.fillRoundRect(ix-e_4/2+2, iy+e_4/2-15, e_4-8, 10, 4, 4);
					Fonts.labelFont.drawString(g, m.text, ix-2, iy+e_4/2-16, 2);
				}
			}
		}
		GameState.drawBackdrop(g);

		for (int i = 0; i < buttons.size(); i += 1) {
			Button w = (Button) buttons.get(i);
			w.draw(g, w.posX, w.posY);
		}
	}
	public final void tick() {
		if(c!=null) c.step();
		
		if(b_3) {
			h();
		} else {
			f();
	
			if(GameState.isKeyMode()) handleKeys();
			handlePointer();
		}
	}
	public final void handleKeys() {
		if(c!=null) {
			if(GameState.isKeyPressed(1)) {
				GameState.clearKey(1);
				c.setTarget(c.scrollTarget-GameState.scrollStep);
			} else if(GameState.isKeyPressed(3)) {
				GameState.clearKey(3);
				c.setTarget(c.scrollTarget+GameState.scrollStep);
			}
		}

		if(v==MODE_SELECT) {
			if(GameState.isKeyPressed(0)) {
				GameState.clearKey(0);
				// Moving left stops at 0. A first press with nothing selected (-1) lands on cell
				// 0.
				if(j>0) j-=1;
				if(j==-1) j = 0;
			} else if(GameState.isKeyPressed(2)) {
				GameState.clearKey(2);
				// Moving right stops at the last item.
				if(j<items.length-1) j+=1;
			} 
		}
		j();

	}
    public final void handlePointer() {
    	if(c!=null) c.updateTouchX();
	
		if(v==MODE_SELECT) {
			int hx = t_5;
	        int hy = u+headerHeight+10;
	        if(c!=null) hy -= c.scrollOffset;
	
			for(int i=0;i<items.length;i+=1) {
				// The hit boxes start at the cell's top-left corner, shifted by the scroll offset
				// like the cells drawContents draws.
				if(GameState.wasClicked(hx+14+i%4*e_4+2, hy+i/4*e_4+5, e_4, e_4)) {
					j = i;
				}
			}
		}
		
		super.handlePointer();
    }
	/**
	 * Both modes are reset to 0 here, so after this call they compare equal until cinitclone runs
	 * again.
	 */
	public static void clears(){MODE_BROWSE=0;MODE_SELECT=0;}
	static {Static.regClass(55); cinitclone();}
}
