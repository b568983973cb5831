/*
 * Runs the character-creation screen. It shows a name box, a create button and a back button, a
 * column of five preview actors, and one large selected actor whose look changes by key, touch or
 * button 2. Every path that changes the look calls applyHead, which rewrites the actor's part
 * fields in place. These values come from fixed constants or from headTable. getInstance builds
 * the single instance lazily, and clears drops it along with headTable.
 */
package game7;

public final class CreateCharScreen extends GameScreen {
	
	/**
	 * Shared singleton. getInstance creates it when null, and both clears and PlayScreen.open set
	 * it back to null, so the next call builds a fresh screen.
	 */
	public static CreateCharScreen instance;
	private TextBox charPanel;
	private MenuButton leftSlot;
	private MenuButton rightSlot;
	private int panelY;
	private ShipActor selected;
	/**
	 * Five preview actors with looks 1 to 5, filled by the constructor only when the list is
	 * empty. drawScreen and onTouch treat index i as look i + 1.
	 */
	private ObjectList headList = new ObjectList("CreateChar_Screen.vecHeadShow");
	private int rowHeight = 30;
	
	static {
		Static.regClass(9);
		cinitclone();
	}
	
	public static void cinitclone() {
		// Rows come in groups of four per look group, and pickValue(g, p) reads row g * 4 + p, so
		// group 2 takes its hat from row 9. applyHead only reaches groups 0 to 3, from looks 1 to
		// 4.
		headTable = new short[][]
				{
						{1, 41},
						{-1, 2, 42},
						{3, 43},
						{44, 4},
						
						{45, 24},
						{-1, 46, 25},
						{47, 26},
						{48, 27},
						
						{49, 28},
						{-1, 29, 50},
						{30, 51},
						{31, 52},
						
						{32, 53},
						{-1, 33, 58},
						{34, 55},
						{35, 56},
						
						{36, 57},
						{-1, 37},
						{38, 59},
						{39, 60},
				};
	}
	
	public static CreateCharScreen getInstance() {
		if (instance == null) {
			return instance = new CreateCharScreen();
		}
		return instance;
	}
	
	public final void enter(GameScreen parent) {
		super.enter(parent);
		// The selected actor stands 10 pixels above the name box at the screen centre. Its look is
		// randomised, and applyHead fills in the matching parts before the name is cleared.
		selected = new ShipActor((short)0, (byte)0, "", GameCanvas.halfWidth, (panelY - 10));
		((Actor) selected).look = (byte) MathUtil.randomIntInRange(1, 6);
		selected = applyHead(selected, false);
		charPanel.setText("");
	}
	
	public final void updateState() {
		GameState.nextState = 2;
	}

	public CreateCharScreen() {
		// On a 320-pixel screen, panelY is 265, and the 80-wide box spans halfWidth - 40 to
		// halfWidth + 40.
		panelY = GameCanvas.screenHeight - 55;
		charPanel = new TextBox(GameCanvas.halfWidth - 40, panelY, 80);
		charPanel.setLabel(Strings.nameLabel);
		leftSlot = new MenuButton(Strings.create, 0, this);
		rightSlot = new MenuButton(Strings.back, 1, this);
		// In the full layout, focus starts in the name editor. leftFocus keeps the create button
		// as returned by its second attach, before the third attach replaces it. In the compact
		// layout, focus starts on the back button, cancel maps to back and confirm maps to create.
		if (!GameState.compact) {
			rightSlot = Draw.attach(rightSlot, 1);
			leftSlot = Draw.attach(leftSlot, 2);
			leftFocus = leftSlot;
			leftSlot = Draw.attach(leftSlot, 0);
			initialFocus = charPanel.editor;
			rightFocus = rightSlot;
		} else {
			rightSlot = Draw.attach(rightSlot, 2);
			leftSlot = Draw.attach(leftSlot, 1);
			rightFocus = leftSlot;
			initialFocus = rightSlot;
			cancelFocus = rightSlot;
			confirmFocus = leftSlot;
		}
		if (GameState.isTouch()) {
			charPanel.setActive(true);
		}
		if (headList.size() == 0) {
			for (int i = 1; i < 6; i++) {
				selected = new ShipActor((short)0, (byte)0, "", 0, 0);
				((Actor) selected).look = (byte) i;
				selected = applyHead(selected, false);
				headList.add(selected);
			}
		}
	}
	
	public final void onButton(int idx, int key) {
		switch (idx) {
		case 0:
			// Case 0 sends the name with the selected look, head and hair only when the name is
			// non-empty. Case 1 re-enters the parent, passing the parent's own parent, or else
			// goes back. Case 2 steps the look and wraps 5 to 1. super.onButton runs for every
			// index.
			if (charPanel.getText().length() > 0) {
				Net.getInstance().createCharacter(charPanel.getText(), ((Actor) selected).look, ((Actor) selected).head, selected.hair);
			} else {
				GameState.showMessage(Strings.emptyName);
			}
			break;
		case 1:
			if (parent != null) {
				parent.enter(((GameScreen) parent).parent);
			} else {
				GameState.screens.back();
			}
			break;
		case 2:
			((Actor) selected).look++;
			if (((Actor) selected).look > 5) {
				((Actor) selected).look = 1;
			}
			selected = applyHead(selected, false);
			break;
		}
		super.onButton(idx, key);
	}
	
	public final void drawScreen(Painter c) {
		if (GameState.menus != null) {
			GameState.menus.drawBack(c);
			GameState.menus.drawMid(c);
			GameState.menus.drawFront(c);
		}
		for (int i = 0; i < headList.size(); i++) {
			Actor obj = (ShipActor)headList.get(i);
			int frame = 0;
			if (obj.look == ((Actor) selected).look) {
				frame = 1;
			}
			// The first pass loads the border sheet and skips its tile for that frame. The
			// matching row uses frame 1.
			if (Draw.border == null) {
				Draw.border = new TileSheet(ImageLoader.load("/interface/border.png"), 26, 26);
			} else {
				Draw.border.drawTile(frame, rowHeight / 2, 
						i * rowHeight + rowHeight / 2 + GameScreen2.offsetY, 0, 3, c);
			}
			// For row 2, the border tile sits at (15, 75 + offsetY) and the head at (17, 112 +
			// offsetY), 37 pixels lower.
			Actor.drawPart(c, obj.head, obj.hair, obj.hat,  rowHeight / 2 + 2,  i * rowHeight + 37 + rowHeight / 2 + GameScreen2.offsetY, 2);
		}
		GameState.drawBackground(c);
		
		charPanel.draw(c);
		selected.drawBadgeAt(c, selected.x);
		selected.drawActorAt(c, selected.x, selected.y, true);
		if (selected.overlay != null) {
			selected.overlay.draw(c);
		}
		super.drawScreen(c);
	}
	
	public final void onTick() {
		charPanel.update();
		selected.animate(10);
		if (GameState.menus != null) {
			GameState.menus.onIdle();
		}
	}
	
	public final void onInput() {
		// num is read before super.onInput. Key 8 raises it and key 2 lowers it, and values
		// outside 1 to 5 wrap, so 6 becomes 1 and 0 becomes 5.
		int num = ((Actor) selected).look;
		super.onInput();
		if (GameState.keys[8]) {
			GameState.consumeKey(8);
			num++;
		} else if (GameState.keys[2]) {
			GameState.consumeKey(2);
			num--;
		}                                
		if (num != ((Actor) selected).look) {
			if (num > 5) {
				((Actor) selected).look = 1;
			} else if (num < 1) {
				((Actor) selected).look = 5;
			} else {
				((Actor) selected).look = (byte) num;
			}
			selected = applyHead(selected, false);
		}
	}
	
	public final void onTouch() {
		charPanel.handleTouch();
		// The hit box is the rowHeight-wide strip holding the five previews. A tap 95 pixels below
		// offsetY gives idx 95 / 30 = 3, which means look 4. The clamp keeps the bottom edge on
		// look 5.
		if (GameState.isTapped(0, 0 + GameScreen2.offsetY, rowHeight, rowHeight * 5)) {
			int idx = (GameState.pointerY - GameScreen2.offsetY) / rowHeight;
			if (idx > 4) {
				idx = 4;
			}
			((Actor) selected).look = (byte)(idx + 1);
			selected = applyHead(selected, false);
			GameState.pointerHandled = false;
		}
		super.onTouch();
	}
	
	public final void onKey(int idx) {
		charPanel.handleKey(idx);
	}
	
	/**
	 * Mutates and returns the same actor. With random set, looks 1 to 4 take hair, hat, body and
	 * legs from headTable group look - 1. Looks 5 and 6 always use fixed parts. Any other look
	 * keeps its current parts.
	 */
	public static ShipActor applyHead(ShipActor a, boolean random) {
		switch (a.look) {
		case 1:
			a.head = 0;
			a.hair = (random ? pickValue(0, 0) : (short)1);
			a.hat = (random ? pickValue(0, 1) : (short)-1);
			a.body = (random ? pickValue(0, 2) : (short)3);
			a.legs = (random ? pickValue(0, 3) : (short)4);
			a.weapon = -1;
			a.color = 33;
			break;
		case 2:
			a.head = 0;
			a.hair = (random ? pickValue(1, 0) : (short)24);
			a.hat = (random ? pickValue(1, 1) : (short)-1);
			a.body = (random ? pickValue(1, 2) : (short)26);
			a.legs = (random ? pickValue(1, 3) : (short)27);
			a.weapon = 5;
			a.color = 15;
			break;
		case 3:
			a.head = 0;
			a.hair = (random ? pickValue(2, 0) : (short)28);
			a.hat = (random ? pickValue(2, 1) : (short)-1);
			a.body = (random ? pickValue(2, 2) : (short)30);
			a.legs = (random ? pickValue(2, 3) : (short)31);
			a.weapon = 180;
			a.color = 44;
			break;
		case 4:
			a.head = 0;
			a.hair = (random ? pickValue(3, 0) : (short)32);
			a.hat = (random ? pickValue(3, 1) : (short)-1);
			a.body = (random ? pickValue(3, 2) : (short)34);
			a.legs = (random ? pickValue(3, 3) : (short)35);
			a.weapon = 6;
			a.color = 51;
			break;
		case 5:
			a.head = 0;
			a.hair = 36;
			a.hat = -1;
			a.body = 38;
			a.legs = 39;
			a.weapon = 7;
			a.color = 7;
			break;
		case 6:
			a.head = 8;
			a.hair = -1;
			a.hat = 11;
			a.body = 9;
			a.legs = 10;
			a.weapon = -1;
			a.color = 7;
			break;
		}
		if (a.look < Strings.headNames.length) {
			a.label = Strings.headNames[a.look];
		}
		return a;
	}
	
	// picks a random entry from the table row of the given look group and part
	private static short pickValue(int idx, int val) {
		return headTable[(idx << 2) + val][MathUtil.nextIntBelow(headTable[idx << 2].length)];
	}
	
	private static short[][] headTable;
	
	/**
	 * After this call, applyHead with random set needs cinitclone to rebuild headTable first.
	 */
	public static void clears() {
		instance = null;
		headTable = null;
	}
	
}
