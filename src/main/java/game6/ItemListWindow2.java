/*
 * Shows a scrollable list of Item rows with action buttons whose set depends on the mode byte h
 * and, in mode 3, on the selected item's extraFlags. The list starts empty; setItems installs it,
 * rebuilds the ScrollController from the item count and rebuilds the buttons. Key input in
 * handleInput and touch input in updateFrame move the cursor s and call selectItem, which sets
 * selectedItem and selectedInfo and, in mode 3, rebuilds the buttons through updateButtons. After
 * a selection, tick calls countDownHold, which sets h_3 and calls showInfo on its fifth call;
 * paint draws the info box only while h_3 is set. Each button carries a command number that
 * handleCommand turns into a Network.a().c request with its own leading byte code.
 */
package game6;

/**
 * Scrollable item list panel with per-mode action buttons.
 */
public final class ItemListWindow2 extends Panel4 {

	private ObjectList items;
	private ScrollController scroller;
	private TabScreen owner;
	private ObjectList firstButtons = new ObjectList();
	private ObjectList selectedInfo = new ObjectList();
	private Item selectedItem;
	private ActionButton soloButton;
	private ActionButton leftButton;
	private ActionButton rightButton;
	private ActionButton actionButton;
	private ActionButton thirdButton;
	private ActionButton sellButton;
	private ActionButton tooltipButton;

	/**
	 * @param title    panel title
	 * @param items    not used; the list starts empty until setItems is called
	 * @param owner    parent TabScreen
	 * @param mode     list mode
	 */
	public ItemListWindow2(String title, ObjectList items, TabScreen owner, byte mode) {
		this.d = title;
		// Because items is null here, itemCount below is 0 and buildButtons takes its items ==
		// null branch until setItems supplies a list.
		this.items = null;
		this.owner = owner;
		this.h = mode;

		// Modes outside 0 to 6 leave g unchanged.
		if (mode == 0) g = 9;
		else if (mode == 1) g = 10;
		else if (mode == 2) g = 11;
		else if (mode == 3) g = 7;
		else if (mode == 4) g = 0;
		else if (mode == 5) g = 12;
		else if (mode == 6) g = 13;

		t_5 = 28;
		if (i) t_5 = 32;
		C = 44;

		// Calculate scroll height
		int itemCount = (this.items != null) ? this.items.c() : 0;
		// With 10 items, C = 44, G = 200 and H = 20 this gives 440 - 200 + 60 = 300.
		int scrollHeight = itemCount * C - G + H * 3;
		scroller = new ScrollController(D, E, F_5, G, 0, 0, scrollHeight, true);

		// D is recomputed after the scroller is built; setItems later builds a new scroller that
		// uses this D.
		D = owner.originX + Panel4.v / 2 - F_5 / 2 + 10;

		// Refresh selection
		reset();
		// Create buttons
		buildButtons();
	}

	/**
	 * Create buttons based on item list state and mode.
	 */
	private void buildButtons() {
		// The button is rebuilt on every call with command 8, which handleCommand uses to switch
		// the comparison level.
		tooltipButton = new ActionButton(Strings.hC, 8, this);

		firstButtons.b();

		// With no list, a single command 2 button is the only entry; command 2 sends code 9 and
		// needs no selected item.
		if (items == null) {
			soloButton = new ActionButton(Strings.aR, 2, this);
			BaseScreen.a(soloButton, 0);
			firstButtons.a(soloButton);
			if (!Game.s) { ((BaseScreen) this).E = soloButton; }
			((BaseScreen) this).H = soloButton;
			return;
		}

		// mode 3: buttons are added per selected item in updateButtons()
		if (h == 3) {
			// These three buttons, with commands 3, 6 and 5, are not added to firstButtons here;
			// updateButtons picks among them from the selected item's extraFlags.
			actionButton = new ActionButton(Strings.fO, 3, this);
			BaseScreen.a(actionButton, 0);
			thirdButton = new ActionButton(Strings.R, 6, this);
			BaseScreen.a(thirdButton, 1);
			sellButton = new ActionButton(Strings.fP, 5, this);
			BaseScreen.a(sellButton, 1);
			return;
		}

		// Command 0 sends the selected item with code 0; command 1 sends code 8 with zero item
		// fields.
		leftButton = new ActionButton(Strings.E, 0, this);
		BaseScreen.a(leftButton, 0);
		rightButton = new ActionButton(Strings.fM, 1, this);
		BaseScreen.a(rightButton, 1);
		firstButtons.a(leftButton);
		firstButtons.a(rightButton);
		if (!Game.s) { ((BaseScreen) this).C = rightButton; ((BaseScreen) this).E = leftButton; }
		((BaseScreen) this).G = rightButton;
		((BaseScreen) this).H = leftButton;
	}

	/** Handle panel button commands. */
	public final void handleCommand(int command, int arg) {
		// The command number is the second ActionButton constructor argument. Every case that uses
		// selectedItem returns without sending when it is null, and command 7 has no case.
		switch (command) {
			case 0: {
				if (selectedItem == null) return;
				Network.a().c((byte) 0, h, selectedItem.luck, selectedItem.kind, (short) 1);
				break;
			}

			case 1: {
				Network.a().c((byte) 8, h, (short) 0, (byte) 0, (short) 1);
				break;
			}

			case 2: {
				Network.a().c((byte) 9, h, (short) 0, (byte) 0, (short) 1);
				break;
			}

			case 3: {
				if (selectedItem == null) return;
				Network.a().c((byte) 5, h, selectedItem.luck, selectedItem.kind, (short) 1);
				break;
			}

			case 4: {
				if (selectedItem == null) return;
				Network.a().c((byte) 7, h, selectedItem.luck, selectedItem.kind, (short) 1);
				break;
			}

			case 5: {
				if (selectedItem == null) return;
				Network.a().c((byte) 6, h, selectedItem.luck, selectedItem.kind, (short) 1);
				break;
			}

			case 6: { // only kind 3 is sent; otherwise a message is shown
				if (selectedItem == null) return;
				if (selectedItem.kind == 3) {
					Network.a().c((byte) 11, h, selectedItem.luck, selectedItem.kind, (short) 1);
				} else {
					Game.a(Strings.hF);
				}
				break;
			}

			case 8: { // Toggle item comparison tooltip
				if (selectedItem != null) {
					Item compareItem = (Item) ((Actor) GameScreen.gameData).y.a(String.valueOf(selectedItem.refId));
					// arg flips on each press. With a selected item at +5 and the stored one at
					// +3, arg 0 sets R to 3 and labels the button "  +5"; the next press (arg 1)
					// sets R to 0 and labels it "  +3".
					if (arg == 0) {
						InventoryTab.R = compareItem.enhanceLevel;
						selectedInfo = Item.compareEnhancementsAt(selectedItem, InventoryTab.R);
						tooltipButton.label = "  +" + selectedItem.enhanceLevel;
						tooltipButton.actionArg = 1;
					} else if (arg == 1) {
						InventoryTab.R = 0;
						selectedInfo = Item.compareEnhancements(selectedItem);
						tooltipButton.label = "  +" + compareItem.enhanceLevel;
						tooltipButton.actionArg = 0;
					}
				}
				break;
			}
		}
	}

	/** Rebuild buttons and reset selection. */
	public final void reset() {
		buildButtons();
		// When Game.m() is false, s becomes -1 and selectedItem is left as it was.
		if (Game.m()) {
			s = 0;
			selectItem();
		} else {
			s = -1;
		}
	}

	/** Draw the panel. */
	public final void paint(PaintContext g) {
		Game.a(g);

		// Draw panel background
		BaseScreen.a(g, D, E, F_5, G - H, (byte) 0, 4);

		// Draw buttons
		int buttonY = H;
		if (firstButtons != null && Game.a_2() && (BaseScreen2.isMode((byte) 1) || Game.s)) {
			for (int bi = 0; bi < firstButtons.c(); bi++) {
				ActionButton btn = (ActionButton) firstButtons.a(bi);
				btn.render(g, btn.posX, btn.posY);
			}
		}

		// Draw item list
		if (items != null) {
			Game.a(g);
			// The clip is inset from the panel edges so rows scrolled past the top or bottom are
			// cut off.
			g.setClip(D + 2, E + 1, F_5 - 4, G - 1 - H - 1);

			g.translate(D, E);
			// Apply scroll offset
			g.translate(0, -scroller.position);

			int scrollOffset = 0;
			int visibleTop = 0;
			// One row before the first visible row is drawn, plus three after. With position 100
			// and C = 44, firstItemIdx is 100 / 44 - 1 = 1.
			int firstItemIdx = scroller.position / C - 1;
			int lastItemIdx = firstItemIdx + G / C + 3;
			// Rows are laid out in content coordinates; the translate by -scroller.position above
			// moves them into view.
			int y_pos = buttonY + firstItemIdx * C;

			for (int idx = firstItemIdx; idx < lastItemIdx; idx++) {
				// Out-of-range indices draw nothing, but y_pos still advances so later rows keep
				// their place.
				if (idx >= 0 && idx < items.c()) {
					// Background strip
					g.setColor(-2701384);
					g.drawRect(2, y_pos + 1, F_5 - 5, C - 2);

					// Selected indicator border
					if (s == idx && BaseScreen2.isMode((byte) 1)) {
						g.setColor(0xffffff | 0xff000000);
						g.drawRect(3, y_pos + 2, F_5 - 7, C - 4);
					}

					// Draw item icon
					Item item = (Item) items.a(idx);
					item.drawItem(g, 2 + t_5 / 2, y_pos + t_5 / 2 + 1, t_5);

					// Draw item name
					if (item.kind == 3) {
						BaseScreen.b(item.iconRow)
							.a(g, item.baseName, 2 + t_5 + 2, y_pos + t_5 / 2 - 3, 0);
					} else {
						String qtyStr = String.valueOf(item.stack);
						if (item.kind == 4 && item.itemId == 0) {
							qtyStr = qtyStr + "M";
						}
						BaseScreen.b(item.iconRow)
							.a(g, qtyStr + " x " + item.baseName, 2 + t_5 + 2, y_pos + t_5 / 2 - 3, 0);
					}

					Fonts.l.a(g, Strings.m + " " + BaseScreen.a((long) item.tier), 2 + H, y_pos + t_5, 0);

					// In mode 3, rows whose extraFlags is not 1 show a Strings.M_3 entry, and only
					// if the index is in range; other rows draw item.stats.
					if (h == 3 && item.extraFlags != 1) {
						if (item.extraFlags >= 0 && item.extraFlags < Strings.M_3.length) {
							Fonts.l.a(g, Strings.M_3[item.extraFlags], 2 + F_5 - 6, y_pos + t_5, 1);
						}
					} else {
						item.stats.b(g, Fonts.k_3, 2 + F_5 - 32, y_pos + t_5, 0);
					}
				}
				y_pos += C;
			}

			// Draw selected item info tooltip
			Game.a(g);
			// The info box appears only after countDownHold has set h_3.
			if (h_3 && BaseScreen2.isMode((byte) 1) && selectedItem != null) {
				a(g, selectedItem, selectedInfo, (byte) 0, A, B, false, null, InventoryTab.R);
				if (tooltipButton != null) tooltipButton.renderAt(g, tooltipButton.posX, tooltipButton.posY);
			}
		} else {
			// No items: draw placeholder text
			Fonts.b.a(g, Strings.fN, 2 + F_5 / 2, buttonY + t_5 + 2, 2);
			Game.a(g);
		}

		ClientState.a(g, GameCanvas.halfWidth - ClientState.as / 2, 0 + GameScreen.menuOffset, false, 0);
	}

	/** Update logic each tick. */
	public final void tick() {
		// Tick all item timers and mark expired ones
		if (items != null) {
			// When an item with extraFlags 1 has stats.g at zero or below, it moves to extraFlags
			// 3.
			for (int idx = 0; idx < items.c(); idx++) {
				Item item = (Item) items.a(idx);
				item.stats.a();
				if (item.stats.g <= 0 && item.extraFlags == 1) {
					item.extraFlags = 3;
				}
			}
		}

		scroller.animate();

		if (selectedItem != null) {
			countDownHold();
			// If the selected item's selected flag is set, the selection is dropped and chosen
			// again from s.
			if (selectedItem.selected) {
				selectedItem = null;
				selectItem();
			}
		}
	}

	/** Track hold state for the info popup; shows it after 5 ticks. */
	public final void countDownHold() {
		// While h_3 is false, each call adds to i_3, and the fifth sets h_3 and calls showInfo.
		// Once h_3 is true, each call resets i_3, so the count starts over after a later selection
		// clears h_3.
		if (!h_3) {
			i_3++;
			if (i_3 >= 5) {
				h_3 = true;
				showInfo();
				return;
			}
		} else {
			i_3 = 0;
		}
	}

	/** Handle key input. */
	public final void handleInput() {
		if (Game.c(0) || Game.c(2)) {
			BaseScreen2.setMode((byte) 0);
			Game.d(0);
			Game.d(2);
		}

		boolean changed = false;
		int old = s;

		// Key up - move selection up
		if (Game.c(1)) {
			// Because of the else, at most one of keys 1 and 3 moves the cursor per call.
			s--;
			Game.d(1);
			changed = true;
		}
		// Key down - move selection down
		else if (Game.c(3)) {
			s++;
			Game.d(3);
			changed = true;
		}

		if (items == null) {
			s = -1;
		} else {
			if (changed) {
				s = BaseScreen.a(s, items.c() - 1, false);
				if (old != s && s >= 0) {
					// Scroll so the selection is centered
					if (Game.m()) {
						// With s = 3, C = 44 and G = 200: 132 - 100 = 32, plus 22 for s > 0, gives
						// 54.
						int target = s * C - G / 2;
						if (s > 0) target += C / 2;
						scroller.setOffset(target);
					}
					selectItem();
					// Clearing h_3 hides the info box and restarts the hold countdown.
					h_3 = false;
				}
			}
		}

		// These run on every call, whether or not the cursor moved.
		super.e();
		O();
	}

	/** Update scroll and touch input each frame. */
	public final void updateFrame() {
		scroller.updateVertical();

		// Handle touch-to-select item
		if (Game.k_3 && items != null && items.c() > 0 && Game.c(D, E, F_5, G)) {
			// The touch point is turned into content coordinates before dividing by C. Touching
			// 100 pixels below E with position 50 gives 150 / 44 = 3.
			int itemIndex = (Game.v - E + scroller.position) / C;
			// Touching the row that is already selected does not call selectItem again.
			if (itemIndex == s) {
				s = itemIndex;
			} else {
				s = itemIndex;
				selectItem();
			}
			// Game.k_3 is cleared so one touch selects only once.
			Game.k_3 = false;
		}

		// Update buttons
		if (firstButtons != null) {
			for (int bi = 0; bi < firstButtons.c(); bi++) {
				ActionButton btn = (ActionButton) firstButtons.a(bi);
				btn.updateInput();
			}
		}
		if (h_3 && tooltipButton != null) {
			tooltipButton.updateInput();
		}

		super.g();
	}

	/** Show info for the selected item and place the comparison button. */
	public final void showInfo() {
		a(selectedItem, D + Panel4.v + 24, E + 2);

		if (Game.s) {
			InventoryTab.R = 0;
			// The comparison button is hidden off-screen unless the item is kind 3 and its
			// reqLevel is either 0 or less, or equal to the actor's ak.
			if (selectedItem == null || selectedItem.kind != 3
					|| (selectedItem.reqLevel != ((Actor)GameScreen.gameData).ak && selectedItem.reqLevel > 0)) {
				if (tooltipButton != null) {
					tooltipButton.setPlacement(-50, -50, BaseScreen.aC, "");
				}
				return;
			}
			Item compareItem = (Item)((Actor)GameScreen.gameData).y.a(String.valueOf(selectedItem.refId));
			// The button is placed near the lower right of the info box only when the two
			// enhancement levels differ.
			if (selectedItem.enhanceLevel != compareItem.enhanceLevel) {
				tooltipButton = new ActionButton(Strings.hC, 8, 0, this);
				int maxY = selectedItem.height - selectedItem.overflow;
				tooltipButton.setPlacement(
					A + selectedItem.maxWidth - 10,
					B + maxY - 10,
					BaseScreen.aC,
					"  +" + compareItem.enhanceLevel
				);
			} else {
				tooltipButton.setPlacement(-50, -50, BaseScreen.aC, "");
			}
		}
	}

	/** Sync selection after external changes. */
	public final void syncSelection() {
		if (items == null) return;

		// Only the reference changes: selectedInfo and the mode 3 buttons stay as they were until
		// selectItem runs.
		Item current = (Item) items.a(s);
		if (current != null && selectedItem != null && current != selectedItem) {
			selectedItem = current;
			h_3 = false;
		}
	}

	/** Select the item at the current cursor position. */
	private void selectItem() {
		if (items == null) return;

		h_3 = false;
		s = BaseScreen.a(s, items.c() - 1, false);
		selectedItem = (Item) items.a(s);

		if (h == 3) {
			updateButtons();
		}

		// selectedInfo is recomputed on each selection, which undoes any level chosen earlier
		// through command 8.
		selectedInfo = Item.compareEnhancements(selectedItem);
	}

	/** Update buttons based on the selected item's state (mode 3 only). */
	private void updateButtons() {
		if (h != 3) return;

		firstButtons.b();
		// Earlier bindings are cleared first so buttons for the previous item are not left in
		// place.
		if (!Game.s) {
			((BaseScreen) this).E = null;
			((BaseScreen) this).C = null;
			D_4 = null;
		}

		if (selectedItem == null) return;

		// extraFlags 1 gives the sell button, 0, 3 and 4 give the action button (plus the third
		// button for kind 3), and 2 gives the action button alone; other values leave no buttons.
		if (selectedItem.extraFlags == 1) {
			firstButtons.a(sellButton);
			if (!Game.s) { ((BaseScreen) this).C = sellButton; }
			((BaseScreen) this).G = sellButton;
		}
		if (selectedItem.extraFlags == 0 || selectedItem.extraFlags == 3 || selectedItem.extraFlags == 4) {
			firstButtons.a(actionButton);
			if (selectedItem.kind == 3) {
				firstButtons.a(thirdButton);
			}
			if (!Game.s) {
				if (selectedItem.kind == 3) { ((BaseScreen) this).C = thirdButton; }
				((BaseScreen) this).E = actionButton;
			}
			if (selectedItem.kind == 3) { ((BaseScreen) this).G = thirdButton; }
			((BaseScreen) this).H = actionButton;
		}

		if (selectedItem.extraFlags == 2) {
			firstButtons.a(actionButton);
			if (!Game.s) { ((BaseScreen) this).E = actionButton; }
			((BaseScreen) this).H = actionButton;
		}
	}

	/** Set the item list. */
	public final void setItems(ObjectList newItems) {
		items = newItems;

		int itemCount = (items != null) ? items.c() : 0;
		// The scroller is rebuilt because its height depends on the item count.
		int scrollHeight = itemCount * C - G + H * 3;
		scroller = new ScrollController(D, E, F_5, G, 0, 0, scrollHeight, true);

		buildButtons();

		// Selection and mode 3 buttons are refreshed only when owner.a refers to this panel.
		if (this == owner.a) {
			reset();
			updateButtons();
		}
	}
}
