package game8;

/**
 * Skill list with a title row, one row per skill, and two header rows inserted after the first and
 * second group ends. Drawing, highlighting, keypad scrolling and touch mapping must all agree on
 * those header positions.
 */
public final class SkillMenu2 extends ActionBar {

	/** Button that spends skill points on the selected skill */
	public static Button okButton;

	/** Button that opens the slot choice menu */
	public static Button slotButton;

	//=======================================================================
	// Static Variables
	//=======================================================================

	/** Cached 1st group end */
	private static int firstGroupEnd = 0;

	/** Cached 2nd group end */
	private static int secondGroupEnd;

	/** Available skill count */
	public static int availableCount;

	static {
		Static.regClass(83);
		cinitclone();
	}

	/**
	 * Reset static state
	 */
	public static void cinitclone() {
		firstGroupEnd = 0;
	}

	//=======================================================================
	// Member Variables
	//=======================================================================

	/** Drag scroller */
	private DragScroller scroller;

	/** Scroll bar banner */
	private Banner scrollBanner;

	/** Selected skill */
	private EquipItem selected;

	/** Text scroller */
	private TextScroller nameScroller;

	/** Quantity dialog */
	private Dialog prompt;

	/** Menu items */
	private ObjectList menuItems = new ObjectList();

	//=======================================================================
	// Methods
	//=======================================================================

	/**
	 * Constructor
	 * @param title Menu title
	 */
	public SkillMenu2(String title) {
		nameScroller = new TextScroller(0);
		scrollBanner = new Banner();

		this.title = title;
		okButton = new Button(Strings.okLabel, 0, this);
		slotButton = new Button(Strings.slotMenuLabel, 3, this);
		scroller = new DragScroller();
		super.layoutStyle = 3;

		rowHeight = 32;
		if (largeRows) {
			rowHeight = 36;
		}

		// The scrolling name column is the area width minus the icon column (one rowHeight), two
		// paddings and 3 pixels. For example, width 240, row 32 and padding 4 give 240 - (32 + 8 +
		// 3) = 197.
		nameScroller = new TextScroller(panelWidth - (rowHeight + (padding << 1) + 3));
	}

	/**
	 * Refresh list
	 */
	public final void activate() {
		selected = null;

		//calculate item area size
		int maxScroll = (((Player.skillList.size() + 1) * rowHeight) - panelHeight) + (padding * 3) + (rowHeight << 1);
		// Content height covers one row per skill, plus the title row, plus two header rows and
		// three paddings, minus the visible height. For example, 10 skills, row 32, area 200 and
		// padding 4 give 11*32 - 200 + 12 + 64 = 228.
		scroller = new DragScroller(panelX, panelY, panelWidth, panelHeight, 0, 0, maxScroll, true);

		//set banner parameters
		scrollBanner.setBounds(panelX + panelWidth + padding, panelY + (padding / 2), panelHeight - (padding << 1), -7967666);

		//recount the groups
		firstGroupEnd = 0;
		// Both group ends are counts of list rows. Types 1, 4 and 2 advance both counters. Type 3
		// advances only the second. Any other type advances neither, because continue skips the
		// shared increment.
		secondGroupEnd = 0;
		availableCount = 0;
		for (int i = 0; i < Player.skillList.size(); i++) {
			EquipItem item = (EquipItem)Player.skillList.get(i);

			if ((item.type == 1) || (item.type == 4) || (item.type == 2)) {
				firstGroupEnd++;
			} else if (item.type == 3) {
				if ((item.quantity >= 0 && item.rank == 0)) {
					availableCount++;
				}
			} else {
				continue;
			}
			secondGroupEnd++;
		}

		//hide detail
		detailsVisible = false;

		//keypad mode starts on the first entry
		if (GameState.isKeyMode()) {
			// Keypad mode needs a cursor, so it starts on row 0 and builds that row's commands
			// immediately.
			selectedIndex = 0;

			//select current command
			selectCurrent();
		} else {
			// In touch mode nothing is selected until a row is tapped, so the command buttons are
			// cleared.
			selectedIndex = -1;

			//clear functional menu
			setMenuItems(null);
		}
	}

	/**
	 * Handle a menu command.
	 * @param id Command ID
	 * @param arg Command argument
	 */
	public final void onCommand(int id, int arg) {
		// Command ids: 0 = OK, 1 = accept amount (arg 0 reads the typed value, otherwise 1), 2 =
		// confirm, 3 = open slot menu, 4 = assign to slot arg, 5 = save to slot 2.
		switch (id) {
		case 0:
			//make sure we have a valid selection
			if (selected != null) {
				//make sure it's possible to put item in a slot
				if (Player.hotkeys[selected.itemId] >= EquipItem.maxStack) {
					//alert player
					GameState.showMessage(Strings.slotFullMessage);

					//get the function list again
					menuItems = selected.getSkills();

					//done
					return;
				}

				//more than one?
				if (Player.amountLimit > 1) {
					//ask for quantity
					prompt = GameState.openInputDialog(Strings.quantityPrompt, new Button(Strings.acceptLabel, 1, 0, this), true, Strings.okLabel);
					GameState.activeDialog = prompt;
				} else if (Player.amountLimit == 1) {
					// A single unit skips the quantity dialog. The confirm button sends command 1
					// with arg 1, so the default amount of 1 is used.
					onCommand(2, 0);
				}
			}
			break;

		case 1:
			//make sure we have a valid selection
			if (selected != null) {
				//confirmed with a typed amount?
				if (arg == 0) {
					//parse the typed amount
					int amount = 0;
					try {
						// Text that does not parse, and negative values, both fall back to 1. The
						// later cast to short keeps only the low 16 bits, so values above 32767
						// wrap.
						amount = Integer.parseInt(prompt.inputField.getText());
						//invalid?
						if (amount < 0) {
							amount = 1;
						}
					} catch (Exception e) {
						amount = 1;
					}

					//assign the amount
					Network.getInstance().assignAmount(selected.itemId, (short)amount);

					//close dialog
					GameState.closeDialog();
				} else {
					//default amount
					Network.getInstance().assignAmount(selected.itemId, (short)1);

					//close dialog
					GameState.closeDialog();
				}
			}
			break;
		case 2:
			//confirm
			GameState.showConfirm(Strings.confirmMessage, new Button(Strings.okLabel, 1, 1, this), true);
			break;
		case 3:
			//make sure we have a valid selection
			if (selected != null) {
				if (selected.quantity > 0) {
					//another sanity check
					if (selected != null && ((Settings.sceneType == 4 && selected.type == 1) || (Settings.sceneType != 4 && selected.type == 4))) {
						//alert player
						GameState.showMessage(Strings.typeMismatchMessage);
						return;
					}
					//make slot choice prompt
					ObjectList slotChoice = new ObjectList();
					slotChoice.add(new Button("SAVE SKILL", 5, this));
					// Slot indices run 0..5. Index 5 is offered only in touch mode.
					for (int i = 0; i < 6; i++) {
						if (i == 99) {
							continue;
						}
						if (!GameState.touchMode && i == 5) {
							continue;
						}

						Button toAdd = null;

						if (GameState.touchMode) {
							toAdd = new Button(Strings.slotLabel + " " + (i + 1), 4, i, this);
						} else {
							if (TextBox.namedSlots) {
								toAdd = new Button(Strings.slotLabel + " " + Strings.slotNames[i], 4, i, this);
							} else {
								// Without named slots, keypad labels count in odd numbers: 1, 3,
								// 5, 7, 9.
								toAdd = new Button(Strings.slotLabel + " " + ((i << 1) + 1), 4, i, this);
							}
						}

						slotChoice.add(toAdd);
					}

					//prompt the user for slot choice
					GameState.popupMenu.show(slotChoice, 2, Strings.slotMenuLabel);
				}
			}
			break;
		case 4:
			//make sure it's still valid
			if (selected != null) {
				// The slot copy carries quantity -1. altType marks type-2 skills.
				ItemStack stack = new ItemStack(selected.templateId, (short)-1);
				stack.itemId = selected.itemId;
				stack.subId = selected.variant;
				stack.altType = (selected.type == 2);
				Player.setSlot(arg, stack, null);
				Cursor.holdTimer = 100;
			}
			break;
		case 5:
			if (selected != null) {
				ItemStack stack = new ItemStack(selected.templateId, (short)-1);
				stack.itemId = selected.itemId;
				stack.subId = selected.variant;
				stack.altType = (selected.type == 2);
				// Saving always uses slot 2, then records the same ids in CommandState.
				Player.setSlot(2, stack, null);
				Cursor.holdTimer = 100;
			
				CommandState.targetId = selected.templateId;
				CommandState.targetX = selected.itemId;
				CommandState.targetY = selected.variant;
				CommandState.sendFlag = (selected.type == 2);
			}
			break;
			default:
		}
	}

	/**
	 * Paint the menu
	 */
	public final void paint(GfxContext g) {
		//reset clip
		GameState.resetClip(g);
		
		//frame
		Widget.drawPanel(g, panelX, panelY, panelWidth, panelHeight - padding, (byte)0, 4);
		
		//clip and translate to the list
		drawFrame(g);
		
		//define offset values
		int itemX = padding;
		int itemY = 0;
		
		// The title occupies content row 0, so every skill row starts one rowHeight lower.
		Widget.drawHeader(g, Strings.listTitle, itemX, itemY + (rowHeight / 2) - 2, 0);
		
		//add title offset
		itemY += rowHeight;
		
		//draw selection border
		if (selectedIndex >= 0 && selectedIndex < Player.skillList.size() && GameScreen.isModeActive((byte)1)) {
			//define start y
			int highlightY = rowHeight;
			
			//past the first group?
			if (selectedIndex >= firstGroupEnd) {
				//add header offset
				highlightY += rowHeight;
			}
			
			// Each group end that the selection is past adds one header row. For example, row 32
			// with first end 3 and index 4 puts the highlight at 32 + 32 + 4*32 = 192.
			if (selectedIndex >= secondGroupEnd) {
				//add header offset
				highlightY += rowHeight;
			}
			
			//draw the borders
			g.setColor(-330796);
			// Four 1-pixel lines draw the left, right, top and bottom edges of the selected row.
			g.fillRect(padding / 2, highlightY + (selectedIndex * rowHeight), 1, rowHeight);
			g.fillRect(panelWidth - (padding / 2) - 1, highlightY + (selectedIndex * rowHeight), 1, rowHeight);
			g.fillRect((padding / 2) + 1, highlightY + (selectedIndex * rowHeight) - 1, panelWidth - padding - 1, 1);
			g.fillRect((padding / 2) + 1, highlightY + (selectedIndex * rowHeight) + rowHeight, panelWidth - padding - 1, 1);
		}
		
		// An empty group still has its header row, drawn before any skill, as the highlight,
		// touch mapping and scroll all count it.
		if (firstGroupEnd == 0) {
			Widget.drawHeader(g, Strings.availableHeader + ": " + availableCount + "/" + Player.skipFlag, itemX, itemY + (rowHeight / 2) - 6, 0);
			itemY += rowHeight;
		}
		
		if (secondGroupEnd == 0) {
			Widget.drawHeader(g, Strings.specialHeader, itemX, itemY + (rowHeight / 2) - 6, 0);
			itemY += rowHeight;
		}
		
		// Only rows near the viewport are drawn. The start is three rows early to allow for the
		// title and header rows pushing items down. For example, offset 320, row 32 and area 200
		// give rows 7..15.
		int startRow = (scroller.scrollOffset / rowHeight) - 3;
		int endRow = startRow + (panelHeight / rowHeight) + 2;
		
		//draw item list
		for (int i = 0; i < Player.skillList.size(); i++) {
			if (i >= startRow && i <= endRow) {
				//get item
				EquipItem item = (EquipItem)Player.skillList.get(i);
				
				//get item name
				String itemName = item.baseName;
				
				//empty slot?
				if (item.quantity == -1) {
					//draw empty slot
					Widget.slotIcons.drawFrame(3, itemX + (rowHeight / 2), itemY + (rowHeight / 2), 0, 3, g);
					
					//set blank name
					itemName = Strings.emptySlotName;
				} else {
					//draw item image
					item.drawIcon(g, itemX + (rowHeight / 2), itemY + (rowHeight / 2));
				}
				
				//set max item name
				if (item.quantity == EquipItem.maxStack) {
					itemName = item.baseName + Strings.maxSuffix;
				}
				
				// Negative quantities are drawn in gray instead of the name font.
				if (item.quantity < 0) {
					//draw item name
					Fonts.grayFont.drawString(g, itemName, itemX + rowHeight + padding, itemY + (padding / 2) + 1, Fonts.LEFT);
				} else if (this.selectedIndex == i && GameScreen.isModeActive((byte)1) && nameScroller.scrolling) {
					//draw the scrolling text
					g.setClip(itemX + rowHeight + padding, itemY, nameScroller.visibleWidth - 1, rowHeight);
					// The clip is narrowed to the text column and the name is shifted left by the
					// text scroller offset. drawFrame then puts the list clip back.
					Fonts.nameFont.drawString(g, itemName, itemX + rowHeight + padding - nameScroller.scrollOffset, itemY + (padding / 2) + 1, Fonts.LEFT);
					
					//restore list clip
					drawFrame(g);
				} else {
					//draw item name
					Fonts.nameFont.drawString(g, itemName, itemX + rowHeight + padding, itemY + (padding / 2) + 1, Fonts.LEFT);
				}
				
				if (item.quantity == -1) {
					//draw empty text
					Fonts.smallFont.drawString(g, Strings.emptySlotText, itemX + rowHeight + padding, itemY + (padding / 2) + GameState.lineHeight + 1, Fonts.LEFT);
				} else {
					//draw item type
					if (item.rank == 1) {
						//get type name
						String typeName = null;
						if (item.type == 1) {
							typeName = Strings.type1Label;
						} else if (item.type == 3) {
							typeName = Strings.type3Label;
						} else {
							typeName = Strings.otherTypeLabel;
						}
						
						//draw type name
						Fonts.infoFont.drawString(g, typeName, itemX + rowHeight + padding, itemY + (padding / 2) + GameState.lineHeight + 1, Fonts.LEFT);
					} else if (item.type == 3 || item.type == 2) {
						//draw quantity
						Fonts.infoFont.drawString(g, Strings.amountLabel + ": " + item.quantity + " " + item.getTypeName(), itemX + rowHeight + padding, itemY + (padding / 2) + GameState.lineHeight + 1, Fonts.LEFT);
					} else {
						if (item.quantity >= EquipItem.maxStack) {
							//draw quantity
							Fonts.infoFont.drawString(g, Strings.maxedLabel, itemX + rowHeight + padding, itemY + (padding / 2) + GameState.lineHeight + 1, Fonts.LEFT);
						} else {
							if (GameState.showBonus) {
								//draw quantity
								Fonts.infoFont.drawString(g, Strings.amountLabel + ": " + item.quantity + "+" + MainItem.formatValue(item.sellPrice, (byte)1), itemX + rowHeight + padding, itemY + (padding / 2) + GameState.lineHeight + 1, Fonts.LEFT);
							} else {
								//draw quantity
								Fonts.infoFont.drawString(g, Strings.amountLabel + ": " + item.quantity, itemX + rowHeight + padding, itemY + (padding / 2) + GameState.lineHeight + 1, Fonts.LEFT);
								
								//draw price
								Cursor.paintBar(g, (byte)3, item.sellPrice, 100, itemX + (rowHeight << 1), itemY + (padding / 2) + GameState.lineHeight + 1, 
										0, padding << 1, panelWidth / 2, 1, false, 0, false, 0);
							}
						}
					}
					
					//gauge overlay
					if (item.bonusPercent > 0) {
						// The gauge becomes a bar height of 1..22 pixels, drawn from the bottom of
						// the 22-pixel image. Values below 100 give gauge/5 + 1, and anything from
						// 100 up gives 22. For example, gauge 50 gives 11.
						int gaugeHeight = item.bonusPercent / 5;
						if (gaugeHeight < 20) {
							gaugeHeight++;
						} else if (gaugeHeight == 20) {
							gaugeHeight += 2;
						} else {
							gaugeHeight = 22;
						}
						
						//draw gauge
						g.drawRegion(Widget.gaugeImage, 0, 22 - gaugeHeight, 22, gaugeHeight, 0, itemX + (rowHeight / 2), itemY + (rowHeight / 2) + 11, 33);
					}
				}
			}
			
			//increment item y
			itemY += rowHeight;
			
			// The first header follows the last first-group row, and its row height is added so
			// that later rows shift down.
			if (i == firstGroupEnd - 1) {
				//first group header
				Widget.drawHeader(g, Strings.availableHeader + ": " + availableCount + "/" + Player.skipFlag, itemX, itemY + (rowHeight / 2) - 6, 0);
				
				//add tab y
				itemY += rowHeight;
			}
			
			// The second header follows the last second-group row, with the same shift.
			if (i == secondGroupEnd - 1) {
				//second group header
				Widget.drawHeader(g, Strings.specialHeader, itemX, itemY + (rowHeight / 2) - 6, 0);
				
				//add tab y
				itemY += rowHeight;
			}
		}

		//reset clip
		GameState.resetClip(g);
		
		//should draw?
		if (GameScreen.isModeActive((byte)1)) {
			//draw scroller
			if (scroller.maxOffset > 0) {
				// The banner is painted only when the content is taller than the view.
				scrollBanner.paint(g);
			}
			
			//draw item description
			if (detailsVisible && selected != null) {
				boolean layoutChange = false;
				// Types 1 and 4 ask drawDetail for its alternate layout.
				if (selected.type == 1 || selected.type == 4) {
					layoutChange = true;
				}
				drawDetail(g, selected, null, (byte)0, detailX, super.detailY, layoutChange, null, 0);
			}
			
			//draw buttons
			if (menuItems != null) {
				if (GameState.commandsVisible()) {
					//draw commands
					for (int i = 0; i < menuItems.size(); i++) {
						//get button
						Button button = (Button)menuItems.get(i);
						
						//draw button
						button.draw(g, button.posX, button.posY);
					}
				}
			}
			
			//draw base
			super.paint(g);
		}
	}

	/**
	 * Set the list clip and translation
	 */
	private void drawFrame(GfxContext g) {
		//set clip size
		GameState.resetClip(g);
		// The clip is inset 2 pixels at the sides and 1 at the top, and stops above the bottom
		// padding, matching the panel drawn with panelHeight - padding.
		g.setClip(panelX + 2, panelY + 1, panelWidth - 4, (panelHeight - 1) - padding - 1);
		
		//set translation
		g.translate(panelX, panelY);
		// After this translation, row y values are content coordinates, and the scroll offset
		// moves the whole list.
		g.translate(0, (-scroller.scrollOffset));
	}

	/**
	 * Update scroller positions
	 */
	public final void update() {
		//get old offset
		int oldOffset = scroller.scrollOffset;
		
		//update scrolling
		scroller.step();
		
		//update banner
		scrollBanner.setScroll(scroller.scrollOffset, scroller.maxOffset);
		
		//has it scrolled
		if (scroller.scrollOffset != oldOffset || scroller.dragging) {
			//stop drawing
			detailsVisible = false;
		} else {
			//update item description
			if (selected != null) {
				// Details are refreshed only while the list is still. Any scroll or drag hides
				// them.
				showDetails();
			}
		}
		
		//update text scroller
		nameScroller.advanceScroll();
	}

	/**
	 * Allow keypad scrolling
	 */
	public final void handleKeys() {
		//buttons pressed?
		boolean isButtonPressed = false;
		
		//check for key scroll
		if (GameState.isKeyDown(1)) {
			//move up
			selectedIndex--;
			
			//key pressed.
			GameState.clearKey(1);
			isButtonPressed = true;
			
		} else if (GameState.isKeyDown(3)) {
			//move down
			selectedIndex++;
			
			//key pressed.
			GameState.clearKey(3);
			isButtonPressed = true;
		}
		
		// Keys 0 and 2 both fire the primary action, and both are consumed so that neither fires
		// twice.
		if (GameState.isKeyDown(0) || GameState.isKeyDown(2)) {
			//fire click
			GameScreen.setModeStatus((byte)0);
			
			//key pressed.
			GameState.clearKey(0);
			GameState.clearKey(2);
		}
		
		// The index is clamped to the last row. An empty list leaves it negative, which clears the
		// selection.
		if (isButtonPressed) {
			//get the selected index
			selectedIndex = Widget.clamp(selectedIndex, Player.skillList.size() - 1, false);
			
			//select the new index
			if (selectedIndex >= 0) {
				//should scroll?
				if (GameState.isKeyMode()) {
					//update scrolling
					int scrollValue = ((selectedIndex + 2) * rowHeight) - (panelHeight / 2);
					// The scroll target centres the selected row, counting the title row and one
					// extra row, plus one header per group end passed. For example, index 5, row
					// 32, area 200 and first end 3 give 7*32 - 100 + 32 = 156.
					if (selectedIndex >= firstGroupEnd) {
						scrollValue += rowHeight;
					}
					
					if (selectedIndex >= secondGroupEnd) {
						scrollValue += rowHeight;
					}
					
					scroller.setTarget(scrollValue);
				}
				
				//change selected
				selectCurrent();
				
				//clear draw flag
				detailsVisible = false;
			} else {
				//clear selected
				selected = null;
			}
		}
		
		//update commands
		super.handleKeys();
		
		//update drag state
		updateDrag();
	}

	/**
	 * Capture user touches
	 */
	public final void handleTouch() {
		//update drag
		scroller.trackPointerY();
		
		//touch inside the list?
		if (GameState.pointerPressed && Player.skillList.size() > 0 && GameState.isPointerIn(panelX, panelY, panelWidth, panelHeight)) {
			//row under the touch
			int index = (GameState.pointerY - panelY + scroller.scrollOffset) / rowHeight;
			
			//ignore the title and header rows
			if (index != 0 && index != firstGroupEnd + 1 && index != secondGroupEnd + 2) {
				//skip header rows
				if (index > secondGroupEnd + 1) {
					// Touch rows map back to list indexes by removing the title and headers above
					// them. For example, first end 3 and second end 5 put headers at rows 4 and 7.
					// Row 6 then maps to index 4 and row 8 to index 5.
					index -= 3;
				} else if (index > firstGroupEnd) {
					index -= 2;
				} else {
					index--;
				}
				
				//select and draw
				if (index != this.selectedIndex && index >= 0 && index < Player.skillList.size()) {
					this.selectedIndex = index;
					
					//change selected
					selectCurrent();
				}
			}
			
			//clear touch state
			GameState.pointerPressed = false;
		}
		
		//update buttons
		if (menuItems != null) {
			for (int i = 0; i < menuItems.size(); i++) {
				Button button = (Button)menuItems.get(i);
				button.updateInput();
			}
		}
		
		//update functions
		super.handleTouch();
	}

	/**
	 * Select something from the list
	 */
	private void selectCurrent() {
		//valid index?
		if (selectedIndex >= 0 && selectedIndex < Player.skillList.size()) {
			//get item
			EquipItem item = (EquipItem)Player.skillList.get(selectedIndex);
			
			//is it an empty slot?
			if (item.quantity == -1) {
				//clear selected
				selected = null;
			} else {
				//if new?
				if (selected == null || selected != item) {
					// Only a different item rebuilds the commands and restarts the name scroll, so
					// repeated selection keeps the current scroll position.
					selected = item;
					
					if (selected != null) {
						//set menu items
						setMenuItems(selected.getSkills());
					}
					
					//reset text scroller
					nameScroller.startScroll(item.baseName, Fonts.scrollFont);
				}
			}
		}
	}

	/**
	 * Show the selected item's details
	 */
	public final void drawSelection() {
		//make sure it's not an empty slot
		if (selected.quantity != -1) {
			//rebuild description
			if (selected != null) {
				selected.buildDescription(selected.wrapWidth);
			}
			
			//set info
			openDetail(selected, panelX + ActionBar.detailOffset, panelY + ((selectedIndex + 1) * rowHeight) - scroller.scrollOffset + 1 + (padding << 1));
		}
	}
	
	/**
	 * Set menu items
	 */
	private void setMenuItems(ObjectList items) {
		//clear menu
		this.rightCommand = null;
		this.leftCommand = null;
		// In touch mode the given list replaces menuItems itself, so the buttons are shared with
		// the caller rather than copied.
		menuItems.clear();
		
		//is there anything to add?
		if (items == null) {
			//finished!
			return;
		}
		
		//touch or buttons?
		if (GameState.touchMode) {
			//add commands
			menuItems = items;
			
			//reset all commands
			for (int i = 0; i < menuItems.size(); i++) {
				//get next command
				Button button = ((Button)menuItems.get(i));
				// The first two placed touch buttons also become the primary and secondary
				// buttons.
				Button command = Widget.placeButton(button, i);
				
				//set commands
				if (i == 0) {
					this.primaryButton = command;
				}
				
				if (i == 1) {
					this.secondaryButton = command;
				}
			}
		} else {
			//reset all commands.
			for (int i = 0; i < items.size(); i++) {
				//get next command
				Button command = ((Button)items.get(i));
				
				//set shortcuts
				if (i == 0) {
					this.leftCommand = command;
				}
				
				// With keys, the first two items become the left and right soft commands.
				if (i == 1) {
					this.rightCommand = command;
				}
			}
		}
	}

	/**
	 * Class cleaner
	 */
	public static void clears() {
		// Clears every static, including the shared ok and cancel buttons.
		okButton = null;
		slotButton = null;
		firstGroupEnd = 0;
		secondGroupEnd = 0;
		availableCount = 0;
	}
}
