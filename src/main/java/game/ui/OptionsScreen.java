package game.ui;

// options screen
public final class OptionsScreen extends Alerts {
	private int rowHeight;
	private int optionIndex = 0;
	private int hintEnabled = 0;
	/**
	 * Rows of {item id, enabled flag}; flag 1 means usable. Static, so it outlives the screen
	 * until clears() sets it to null.
	 */
	public static short [][]toggles;
	private int labelWidth;
	private int valueOffset;

	private int toggleIndex = 0;
	private Button backButton;

	static {
		Static.regClass(10);
		cinitclone();
	}
	
	public final void onCommand(int id, int arg) {
		switch(id) {
		case 9:
			// back button
			finished = true;

			// get the new random item option
			if (optionIndex == 0) {
				// Reward option 0 and 1 each move questStage between 1 and 2, but only when it
				// already holds the other value; any other option sets both fields to -1.
				Player.rewardState = 1;
				if (Player.questStage == 2) {
					Player.questStage = 1;
				}
			} else if (optionIndex == 1) {
				Player.rewardState = 2;
				if (Player.questStage == 1) {
					Player.questStage = 2;
				}
			} else {
				Player.rewardState = -1;
				Player.questStage = -1;
			}
			
			// get the new item toggle option

			if (toggles != null) {
				// Cleared first so anyToggle ends as 1 only if at least one toggle is still
				// enabled. If toggles is null the old value is kept.
				Player.anyToggle = 0;
				for (int i = 0; i < toggles.length; ++i) {
					// check if any item is marked as usable
					if (toggles[i][1] == 1) {
						Player.anyToggle = 1;
					}								
				}
			}
			
			// get the new hint option
			Player.hintMode = (byte) hintEnabled;
			
			// Runs only after every Player field above is set, so the save holds the final
			// choices.
			Logger.save();
			break;
		}
	}

	public final void load() {
		// use the main font
		renderer = Fonts.main;
		
		// call local loading code
		handleTouchSetup();

		components = new ObjectList();

		// back button
		backButton = new Button(Strings.back, 9, this);
		components.add(backButton);
		
				
		listWidth = Screen.screenWidth;

		if (listWidth > 180) {
			listWidth = 180;
		}
		
		contentWidth = listWidth;

		dividerWidth = 5;
		rowHeight = 28;
		cellSize = 24;
		panelHeight = 160;

		// get equipped items
		EquipItem item;
		// Holds one id per skill, so every equipped type-2 item fits.
		short []equipped = new short[Player.skillList.size()];
		int k = 0;
		for (int i = 0; i < Player.skillList.size(); ++i) {
			item = (EquipItem)Player.skillList.get(i);
			if (item.position >= 0) {
				if (item.type == 2) {
					equipped[k++] = item.id;
				}
			}
		}
		
		// With no matching items toggles is set to null, so no array from an earlier load
		// stays in use. Each new load re-enables every item.
		if (k == 0) {
			toggles = null;
		} else {
			toggles = new short[k][];
			for (int i = 0; i < toggles.length; ++i) {
				toggles[i] = new short[2];
				toggles[i][0] = equipped[i];
				toggles[i][1] = 1;				
			}			
		}
		
		// Icons sit three to a row, so a fourth item needs a second row: 160 + 28 = 188.
		if (k > 3) {
			panelHeight += rowHeight;
		}
		
		// calculate the panel's x and y
		panelX = Screen.halfWidth - listWidth / 2;
		// Centres the panel, then shifts it 5 pixels up.
		panelY = Screen.halfHeight - panelHeight / 2 - 5;
	
		// initialize the current state
		toggleIndex = 0;
		hintEnabled = Player.hintMode;
		
		// measure the widths of the static options
		labelWidth = renderer.stringWidth(Strings.rewardLabel);
		valueOffset = renderer.stringWidth(Strings.skillsLabel);
		
		initLayout(-2, false);
	}

	public final void drawScreen(ScreenCanvas g) {
		// reset the clip first
		GameState.resetClip(g);
		
		// then call the local painting code
		int py = panelY; 
		int px = panelX + 15;
		int x, y;
		
		drawPanel(g, Screen.halfWidth - dividerWidth / 2, py, dividerWidth, panelHeight, 0);
		
		g.setClip(Screen.halfWidth - dividerWidth / 2, 0, dividerWidth, Screen.screenHeight);
		
		
		y = py + 12;
		
		// draw the heading
		g.setColor(-805042);
		g.fillRoundRect((panelX + 10), y, listWidth - 20, 16, 4, 4);

		y += 3;
		BasePacketHandler.drawTitleText(g, Strings.optionsTitle, panelX + listWidth / 2, y, 2, 6, 5);
		
		// draw the options row
		y += rowHeight;
		
		int fx, fy, w;
	
		int extraRows;
	
		if (toggles == null) {
			extraRows = 0;
		} else {
			// the number of extra rows is the number of items minus one divided by three
			extraRows = (toggles.length - 1) / 3;
		}
		
		// draw the selection
		if (GameState.isKeyMode() && focus < 3) {
			w = rowHeight;
			fx = panelX;
			// Focus 0 is the reward row and focus 1 is the first toggle row. The toggle highlight
			// becomes taller when extra rows exist.
			fy = y - rowHeight / 4 - 1 + focus * rowHeight;
			if (focus == 1) {
				w = rowHeight * (1 + extraRows);
			}
			if (focus == 2) {
				// The hint row sits below all toggle rows, so its highlight moves down by
				// extraRows as well.
				fy = y - rowHeight / 4 - 1 + (focus + extraRows) * rowHeight;
			}
			drawBackground(g, fx, fy, listWidth, w);
		}
		
		// random reward preference
		fx = px;
		fy = y;
		Fonts.label.drawString(g, Strings.rewardLabel, fx, fy, 0);
		BasePacketHandler.drawText(g, new StringBuffer(" ").append(Strings.rewardOptions[optionIndex]).toString(), fx + labelWidth, fy, 0, (byte) 0, (byte) 7);
		
		fy += rowHeight;
		
		// item toggles
		Fonts.label.drawString(g, Strings.skillsLabel, fx, fy, 0);
		if (toggles != null) {
			for (int i = 0; i < toggles.length; ++i) {
				GameItem item = EquipItem.findById(toggles[i][0]);
				// Column i % 3 spaced cellSize + 8 = 32 px apart. For example, item 4 is in column
				// 1 and row 1.
				x = fx + valueOffset + cellSize / 2 + (cellSize + 8) * (i % 3);
				y = fy + cellSize / 4 + (i / 3) * rowHeight;
				if (focus == 1 && toggleIndex == i) {
					g.setColor(-1);				
					g.fillRect(x - rowHeight / 2 - 1, y - rowHeight / 2 - 1, 1 + rowHeight, rowHeight);	
					g.setColor(0);				
					g.fillRect(x - rowHeight / 2, y - rowHeight / 2, 1 + (rowHeight - 2), rowHeight - 2);	
				}
				// draw skill icon
				EquipItem.drawIconAt(g, x, y, item.iconSet, item.iconIndex);

				// draw the X over the skill if it's set to false
				if (toggles[i][1] == 0) {
					BasePacketHandler.crossSprite.draw(0, x, y, 0, 3, g);
				}
			}			
		} else {
			Fonts.text.drawString(g, new StringBuffer(" ").append(Strings.noSkills).toString(), fx + valueOffset, fy, 0);
		}
		
		// Moves past every toggle row so the hint checkbox lines up with the focus 2 highlight.
		fy += rowHeight * (1 + extraRows);
		g.drawImage(BasePacketHandler.checkBoxImage, fx + 5, fy + 5, 3);
		if (hintEnabled == 1) {
			// draw the check box
			BasePacketHandler.checkSprite.draw(2, fx + 5, fy + 5, 0, 3, g);
		}
		Fonts.label.drawString(g, Strings.hintLabel, fx + 15, fy, 0);
				
		drawTitle(g);
		// draw all of the components
		if (components != null) {
			for (int i = 0; i < components.size(); ++i) {
				Button c = (Button)components.get(i);
				c.paint(g, c.left, c.top);
			}
		}
		
	}
	
	public final void drawBackground(ScreenCanvas g, int x, int y, int w, int h) {
		// outer stroke
		g.setColor(-2458);		
		g.drawRect(x + margin, y, w - (margin << 1), h);		
	}

	public final void update() {
		// update the timers
		clearTimers();
		
		if (finished) {
			// exit the menu
			closeDialog();
			return;
		}
		
		// handle any keys
		handleKeys();
		
		if (GameState.isKeyMode()) {
			// handle input
			handleInput();
		}
		
		// then check if any other buttons where clicked
		handleTouch();
		
		if (GameState.isKeyMode()) {
			if (focus == 3) {
				// selection can only be attached to the back button
				backButton.hovered = true;
			} else {
				backButton.hovered = false;
			}
		}			
	}

	public final void handleInput() {
		// cursor up, down
		if (GameState.isKeyPressed(1)) {
			if (focus > 0) {
				--focus;
			}
			GameState.releaseKey(1);
		} else if (GameState.isKeyPressed(3)) {
			if (focus < 3) {
				++focus;
			}
			GameState.releaseKey(3);
		} else if (GameState.isKeyPressed(0)) {
			changeSelection(-1);
			GameState.releaseKey(0);
		} else if (GameState.isKeyPressed(2)) {
			changeSelection(1);
			GameState.releaseKey(2);
		} else if (GameState.keys[5]) {
			GameState.clearKey(5);
			
			if (focus == 1) {
				if (toggles != null) {
					// toggle the item
					if (toggles[toggleIndex][1] == 0) {
						toggles[toggleIndex][1] = 1;
					} else {
						toggles[toggleIndex][1] = 0;
					}				
				
					// get the item
					GameItem item = EquipItem.findById(toggles[toggleIndex][0]);
					if (item != null) {
						// Message index 3 or 4 depends on the new flag: 3 after disabling, 4 after
						// enabling.
						String s = Strings.messages[3 + toggles[toggleIndex][1]] + item.name;
						showTip(s);
					}
				}
			} else if (focus == 3) {
				if (components != null && selected < components.size()) {
					((Button)components.get(selected)).press();
				}
			}
		}
		
		// Runs after every key branch, including when no key was pressed.
		refreshFocus();
	}
		
	private void changeSelection(int direction) {
		if (focus == 0) {
			optionIndex += direction;
			if (optionIndex < 0) {
				optionIndex = 0;
			}
			if (optionIndex >= Strings.rewardOptions.length) {
				optionIndex = Strings.rewardOptions.length - 1;
			}
		} else {
			if (focus == 1) {				
				if (toggles != null) {
					toggleIndex += direction;
					if (toggleIndex < 0) {
						toggleIndex = 0;
					}
					if (toggleIndex >= toggles.length) {
						toggleIndex = toggles.length - 1;
						// Returns early at the upper bound, like the other toggle and hint paths,
						// so no reward tip is shown.
						return;
					}
				}
			} else if (focus == 2) {
				if (hintEnabled == 0) {
					hintEnabled = 1;
				} else {
					hintEnabled = 0;
				}
				
				showTip(Strings.hintChanged);
				return;
			}			
			
			return;
		}

		// Only the reward row reaches this point. Indexes 0..2 line up with rewardOptions.
		String s = Strings.messages[optionIndex];
		GameItem item;
		
		if (optionIndex == 1) {
			// Reads the first skill entry without a size check, so an empty skillList fails here.
			item = (EquipItem)Player.skillList.get(0);
			if (item != null) {
				s += item.name;
			}
		}
		
		showTip(s);
	}
	
	public final void handleTouch() {
		int x = panelX + 15;
		// Top of the reward row. Toggle rows start one rowHeight lower and the hint row starts
		// after those.
		int y = panelY + (15 + cellSize - cellSize / 4);
		
		if (GameState.pointerPressed) {
			// detect over options row
			if (GameState.isPointerIn(x + 10, y, listWidth, rowHeight)) {
				// A tap cycles through the options and wraps to 0. Arrow keys clamp at the ends
				// instead.
				++optionIndex;
				if (optionIndex >= Strings.rewardOptions.length) {
					optionIndex = 0;
				}
				
				String s = Strings.messages[optionIndex];
				GameState.pointerPressed = false;
				GameItem item;

				if (optionIndex == 1) {
					item = (EquipItem)Player.skillList.get(0);
					if (item != null) {
						s += item.name;
					}
				}
				
				showTip(s);
			}
	
			int extraRows;
			
			if (toggles == null) {
				extraRows = 0;
			} else {
				// the number of extra rows is the number of items minus one divided by three
				extraRows = (toggles.length - 1) / 3;
			}
			
			int h = rowHeight * (1 + extraRows);
			
			if (GameState.isPointerIn(x + 10, y + rowHeight, listWidth, h) && toggles != null) {
				// detect over item rows
				int row, index, w, fx, fy;
				
				// find the selected row
				if (toggles != null) {
					for (int i = 0; i < toggles.length; ++i) {
						row = i / 3;
						index = i % 3;
						
						w = rowHeight;
						fx = x + valueOffset + (cellSize + 8) * index;
						fy = y + (rowHeight - cellSize / 4) + (row * rowHeight);
						
						// check for overlap
						if (GameState.isPointerIn(fx - 4, fy, w + 8, rowHeight)) {
							// switch the state of the item
							if (toggles[i][1] == 0) {
								toggles[i][1] = 1;
							} else {
								toggles[i][1] = 0;
							}				
						
							// get the item
							GameItem item = EquipItem.findById(toggles[i][0]);
							if (item != null) {
								// show the name
								String s = Strings.messages[3 + toggles[i][1]] + item.name;
								showTip(s);
							}
						}
					}
				}
				
				// clear the pointer state
				GameState.pointerPressed = false;
			}
			
			// detect over hint button
			if (GameState.isPointerIn(x - 15 + 15, y + rowHeight + h, listWidth, rowHeight)) {
				if (hintEnabled == 0) {
					hintEnabled = 1;
				} else {
					hintEnabled = 0;
				}
				
				showTip(Strings.hintChanged);
		
				// clear the pointer state
				GameState.pointerPressed = false;
			}
		}
		
		// then call the base handler
		super.handleTouch();
	}

	public static void cinitclone() {}

	public static void clears() {
		toggles = null;
	}
}
