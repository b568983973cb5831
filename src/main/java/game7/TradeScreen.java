/*
 * Drives the trade window: the player's inventory list sits on the left, and two rows of four
 * offer slots sit on the right, the player's own offer on top and the other side's below. Keys and
 * pointer presses move a selection between the list and the offer grid, and each change rebuilds
 * the item menu and the visible buttons. Button actions are turned into Net.sendTrade calls or
 * into dialogs whose OK buttons send quantities, money or chat. initLayout builds the grids,
 * actors and buttons that painting and input rely on, so it must run before them.
 * myOffer.tradeState, 0 to 2, picks which trade buttons and frames are shown.
 */
package game7;

public final class TradeScreen extends ActionPanel {
	/**
	 * Hold the names, money, items, trade state, pending chat and speech bubbles of the two sides
	 * of the trade.
	 */
	public Actor myOffer;
	public Actor theirOffer;
	/**
	 * Four anchors, each [x, y]: own name, own money, other name, other money, all at originX and
	 * placed around the two slot rows.
	 */
	private int[][] slotPositions;
	private MenuButton cancelButton;
	private MenuButton offerButton;
	private MenuButton lockButton;
	private MenuButton messageButton;
	private MenuButton confirmButton;
	private MenuButton closeButton;
	private Dialog dialog;
	/**
	 * Top-left corner of the offer area; slot, label and frame positions are all measured from it.
	 */
	private int originX;
	private int originY;
	public static TradeScreen instance;

	static {
		Static.regClass(80);
		cinitclone();
	}
	
	/**
	 * Both arguments are ignored; the superclass always gets the fixed values 6 and 1.
	 */
	public TradeScreen(byte mode, int flags) {
		super((byte)6, 1);
   }

	@Override
	public final void initLayout(byte mode, int flags) {
		// Eight slots must fit within the panel width minus 30: with panelWidth 190 and slotSize
		// 24, 192 > 160, so slotSize becomes 160 / 8 = 20.
		if (super.slotSize << 3 > panelWidth - 30) {
			super.slotSize = (panelWidth - 30) / 8;
		}

		// Trims the list to whole slots: a width of 205 with 20-pixel slots becomes 200.
		listWidth -= listWidth % super.slotSize;
		// Centres the four-slot row, 4 * (slotSize + 2) wide and so half of that is (slotSize + 2)
		// << 1, in the space right of the list, then moves it 5 pixels right.
		this.originX = panelX + listWidth + (panelWidth - listWidth) / 2 - (super.slotSize + 2 << 1) + 5;
		this.originY = listY;
		this.slotPositions = GridUtil.newGrid(4, 2);
		this.slotPositions[0][0] = this.originX;
		this.slotPositions[0][1] = this.originY;
		this.slotPositions[1][0] = this.originX;
		// Own money goes just below the own slot row, which starts at originY + 15 and is slotSize
		// tall; the other name sits above the second row at originY + 45 + slotSize.
		this.slotPositions[1][1] = this.originY + 18 + super.slotSize + 1;
		this.slotPositions[2][0] = this.originX;
		this.slotPositions[2][1] = this.originY + 18 + super.slotSize + 13;
		this.slotPositions[3][0] = this.originX;
		this.slotPositions[3][1] = this.originY + 18 + super.slotSize + 15 + super.slotSize + 18;
		this.slotGrid = GridUtil.newGrid(8, 2);

		// two rows of four slots: own offer on top, the other side's below
		for(int i = 0; i < this.slotGrid.length; ++i) {
			// Indices 0 to 3 fill the top row and 4 to 7 the bottom row: with slotSize 20, index 5
			// lands at originX + 22, originY + 65.
			this.slotGrid[i][0] = this.originX + i % 4 * (super.slotSize + 2);
			this.slotGrid[i][1] = this.originY + 15 + i / 4 * (30 + super.slotSize);
		}

		this.columns = listWidth / super.slotSize;
		// Rounds Hero.maxEnergy up to whole rows of the list: 20 with 8 columns gives (19 / 8 + 1)
		// = 3 rows, so the scroll range is 3 * slotSize minus the visible height.
		int contentHeight = ((Hero.maxEnergy - 1) / this.columns + 1) * super.slotSize - listHeight;
		this.scroller = new ScrollController(listX, listY, listWidth, listHeight, 0, 0, contentHeight, true);
		this.myOffer = new Actor();
		this.myOffer.name = GameScreen2.session.name;
		// Names over 12 characters are cut to their first 8 characters plus "...".
		if (this.myOffer.name.length() > 12) {
			this.myOffer.name = new StringBuffer(GameScreen2.session.name.substring(0, 8)).append("...").toString();
		}

		this.theirOffer = new Actor();
		this.dialog = new Dialog();
		// The number passed with each button is the action code that handleAction switches on; the
		// back button uses -1.
		this.actionButton = new MenuButton(Strings.addLabel, 0, this);
		this.offerButton = new MenuButton(Strings.offerLabel, 1, this);
		this.cancelButton = new MenuButton(Strings.moneyLabel, 2, this);
		this.lockButton = new MenuButton(Strings.tradeLabel, 4, this);
		this.confirmButton = new MenuButton(Strings.confirmLabel, 5, this);
		this.messageButton = new MenuButton(Strings.chatLabel, 6, this);
		this.closeButton = new MenuButton(Strings.menuLabel, 8, this);
		this.backButton = new MenuButton(Strings.backLabel, -1, this);
		// In touch mode the buttons are placed on screen below the offer area, and the chat button
		// sits as an icon just right of the player's name.
		if (GameState.touchMode) {
			this.backButton.place(panelX + panelWidth - 15, panelY - 15 + 10 + 8, BaseScreen.backIcon, "");
			this.offerButton.place(panelX + listWidth + (panelWidth - listWidth) / 2 - 4 + MenuButton.defaultWidth / 2 + 7, panelY + super.panelHeight - MenuButton.defaultHeight / 2 - 5, null, this.offerButton.text);
			this.cancelButton.place(panelX + listWidth + (panelWidth - listWidth) / 2 - MenuButton.defaultWidth / 2 + 4 + 7, panelY + super.panelHeight - MenuButton.defaultHeight / 2 - 5, null, this.cancelButton.text);
			this.buttons.add(this.offerButton);
			this.buttons.add(this.cancelButton);
			this.confirmButton.place(panelX + listWidth + (panelWidth - listWidth) / 2 + MenuButton.defaultWidth / 2 - 4, panelY + super.panelHeight - MenuButton.defaultHeight / 2 - 5, null, this.confirmButton.text);
			this.lockButton.place(panelX + listWidth + (panelWidth - listWidth) / 2 - MenuButton.defaultWidth / 2 + 4 + 5, panelY + super.panelHeight - MenuButton.defaultHeight / 2 - 5, null, this.lockButton.text);
			this.messageButton.setTextIcon(this.originX + Fonts.titleFont.stringWidth(this.myOffer.name) + 13, this.originY + 4, Cursor.icons[1], "", 2);
			this.buttons.add(this.messageButton);
			this.refreshButtons();
		}

		// One entry per offer slot, eight in all.
		ActionPanel.slotItems = new Item[this.slotGrid.length];
		this.title = Strings.tradeLabel;
		if (!GameState.touchMode) {
			this.rightCommand = this.backButton;
			this.centerCommand = this.actionButton;
		}

		this.selectCommand = this.actionButton;
		this.menuCommand = this.closeButton;
		this.cancelCommand = this.backButton;
	}
	
	private void refreshButtons() {
		for(int i = 0; i < this.buttons.size(); ++i) {
			MenuButton button = (MenuButton)this.buttons.get(i);
			button.shrinkSteps = 1;
		}

	}

	@Override
	public final void handleAction(int action, int param) {
		// Each case either sends a trade message, opens a dialog whose OK button comes back as
		// case 3 or 7, or changes screens.
		switch(action) {
			case -1:
				// Goes back two screens when there is a parent, otherwise to the main screen, and
				// then sends the same trade code 5 as case 5.
				if (((GameScreen)this).parentScreen != null) {
					((GameScreen)this).parentScreen.switchTo(((GameScreen)((GameScreen)this).parentScreen).parentScreen);
				} else {
					GameState.mainScreen.show();
				}

				Net.getInstance().sendTrade((byte)5, (short)0, (byte)0, 1, "");
				break;
			case 0:
				if (this.selectedItem != null) {
					// Items of kind 3 and items already in the offer skip the quantity prompt and
					// are sent with quantity 1; any other item opens the prompt, whose OK button
					// returns here as case 3 with param 1.
					if (this.selectedItem.kind != 3 && !this.containsItem(this.selectedItem)) {
						this.dialog.show(Strings.quantityPrompt, new MenuButton(Strings.okLabel, 3, 1, this), true, Strings.quantityTitle);
						GameState.activeDialog = this.dialog;
					} else {
						Net.getInstance().sendTrade((byte)1, this.selectedItem.typeId, this.selectedItem.kind, 1, "");
					}
				}
				break;
			case 1:
				Net.getInstance().sendTrade((byte)3, (short)0, (byte)0, 1, "");
				break;
			case 2:
				this.dialog.show(Strings.moneyPrompt, new MenuButton(Strings.okLabel, 3, 0, this), true, Strings.moneyLabel);
				GameState.activeDialog = this.dialog;
				break;
			case 3:
				int amount;
				try {
					// Input that is negative or not a number is sent as 0.
					if ((amount = Integer.parseInt(this.dialog.input.getText())) < 0) {
						amount = 0;
					}
				} catch (Exception e) {
					amount = 0;
				}

				// param 0: money amount, param 1: quantity of the selected item
				if (param == 0) {
					// Money is sent with type id 0 and kind 6 instead of an item's id and kind.
					Net.getInstance().sendTrade((byte)1, (short)0, (byte)6, amount, "");
				} else if (param == 1) {
					Net.getInstance().sendTrade((byte)1, this.selectedItem.typeId, this.selectedItem.kind, amount, "");
				}

				GameState.closeDialog();
				// A fresh Dialog is made so the next prompt starts with empty input.
				this.dialog = new Dialog();
				break;
			case 4:
				Net.getInstance().sendTrade((byte)4, (short)0, (byte)0, 1, "");
				break;
			case 5:
				Net.getInstance().sendTrade((byte)5, (short)0, (byte)0, 1, "");
				// Unlike case -1, the trade message goes out before the screen changes.
				if (((GameScreen)this).parentScreen != null) {
					((GameScreen)this).parentScreen.switchTo(((GameScreen)((GameScreen)this).parentScreen).parentScreen);
				} else {
					GameState.mainScreen.show();
				}
				break;
			case 6:
				this.dialog.show(Strings.chatPrompt, new MenuButton(Strings.sendLabel, 7, this), false, Strings.chatLabel);
				GameState.activeDialog = this.dialog;
				break;
			case 7:
				String message;
				// Empty or null input sends nothing, but the dialog is still closed.
				if ((message = this.dialog.input.getText()) != null && message.length() > 0) {
					Net.getInstance().sendTrade((byte)2, (short)0, (byte)0, 1, message);
					// updateState turns this pending text into a speech bubble over the player's
					// name.
					this.myOffer.chatMessage = message;
				}

				GameState.closeDialog();
				this.dialog = new Dialog();
				break;
			case 8:
				ObjectList menu = new ObjectList();
				// Gives the chat button back its label for the popup; updateState clears it again
				// in touch mode once the popup is hidden.
				this.messageButton.text = Strings.chatLabel;
				menu.add(this.messageButton);
				// State 0 offers money and offer, state 1 the lock and confirm buttons, and state
				// 2 only confirm.
				if (this.myOffer.tradeState == 0) {
					menu.add(this.cancelButton);
					menu.add(this.offerButton);
				} else if (this.myOffer.tradeState == 1) {
					menu.add(this.lockButton);
					menu.add(this.confirmButton);
				} else if (this.myOffer.tradeState == 2) {
					menu.add(this.confirmButton);
				}
				
				GameState.popupMenu.open(menu, 2, Strings.optionsTitle);
				break;
			default:
				break;
		}
	}

	public final void paintOffers(Painter painter) {
		Fonts.titleFont.drawString(painter, this.myOffer.name, this.slotPositions[0][0], this.slotPositions[0][1], 0);
		Draw.coinSprite.drawFrame(0, this.slotPositions[1][0] + Draw.coinSprite.width / 2, this.slotPositions[1][1] + 5, 0, 3, painter);
		Fonts.valueFont.drawString(painter, Draw.formatAmount(this.myOffer.money), this.slotPositions[1][0] + Draw.coinSprite.width + 1, this.slotPositions[1][1], 0);
		Fonts.titleFont.drawString(painter, this.theirOffer.name, this.slotPositions[2][0], this.slotPositions[2][1], 0);
		Draw.coinSprite.drawFrame(0, this.slotPositions[3][0] + Draw.coinSprite.width / 2, this.slotPositions[3][1] + 5, 0, 3, painter);
		Fonts.valueFont.drawString(painter, Draw.formatAmount(this.theirOffer.money), this.slotPositions[3][0] + Draw.coinSprite.width + 1, this.slotPositions[3][1], 0);
		// A trade state above 0 frames that side's slot row with one colour; state 2 adds a second
		// frame one pixel further out in another colour.
		if (this.myOffer.tradeState > 0) {
			painter.setColor(-65536);
			// The frame width 4 * (slotSize + 2) + 4 covers all four slots plus a 2-pixel margin
			// on each side.
			painter.drawRect(this.originX - 2, this.originY - 2 + 15, (super.slotSize + 2 << 2) + 4, super.slotSize + 4);
		}

		if (this.myOffer.tradeState == 2) {
			painter.setColor(-16776961);
			painter.drawRect(this.originX - 3, this.originY - 3 + 15, (super.slotSize + 2 << 2) + 6, super.slotSize + 6);
		}

		if (this.theirOffer.tradeState > 0) {
			painter.setColor(-65536);
			painter.drawRect(this.originX - 2, this.originY - 2 + 45 + super.slotSize, (super.slotSize + 2 << 2) + 4, super.slotSize + 4);
		}

		if (this.theirOffer.tradeState == 2) {
			painter.setColor(-16776961);
			painter.drawRect(this.originX - 3, this.originY - 3 + 45 + super.slotSize, (super.slotSize + 2 << 2) + 6, super.slotSize + 6);
		}

	}

	public final void paintSlots(Painter painter) {
		int i;
		for(i = 0; i < this.slotGrid.length; ++i) {
			Draw.drawSlot(painter, this.slotGrid[i][0], this.slotGrid[i][1], super.slotSize, super.slotSize, (byte)1, 3);
		}

		// Own items fill slots 0 to 3 in list order; kind 3 items get a background drawn under
		// their icon.
		for(i = 0; i < this.myOffer.items.size(); ++i) {
			Item item;
			if ((item = (Item)this.myOffer.items.get(i)).kind == 3) {
				item.drawBackground(painter, this.slotGrid[i][0] + super.slotSize / 2, this.slotGrid[i][1] + super.slotSize / 2, super.slotSize);
			}

			item.drawIcon(painter, this.slotGrid[i][0] + super.slotSize / 2, this.slotGrid[i][1] + super.slotSize / 2, super.slotSize);
		}

		for(i = 0; i < this.theirOffer.items.size(); ++i) {
			Item item;
			if ((item = (Item)this.theirOffer.items.get(i)).kind == 3) {
				// The other side's items go into slots 4 to 7, so its item i uses grid index i +
				// 4.
				item.drawBackground(painter, this.slotGrid[i + 4][0] + super.slotSize / 2, this.slotGrid[i + 4][1] + super.slotSize / 2, super.slotSize);
			}

			item.drawIcon(painter, this.slotGrid[i + 4][0] + super.slotSize / 2, this.slotGrid[i + 4][1] + super.slotSize / 2, super.slotSize);
		}

		if (super.focusArea == 1) {
			for(i = 0; i < this.slotGrid.length; ++i) {
				if (super.selectedIndex == i) {
					painter.setColor(-1);
					painter.drawRect(this.slotGrid[i][0] + 1, this.slotGrid[i][1] + 1, super.slotSize - 2, super.slotSize - 2);
					// The inner frame is drawn only while the blink flag is off, so the selected
					// slot flickers.
					if (!GameState.blink) {
						painter.drawRect(this.slotGrid[i][0] + 2, this.slotGrid[i][1] + 2, super.slotSize - 4, super.slotSize - 4);
					}
				}
			}
			return;
		}

	}

	@Override
	public final void paintOfferLabels(Painter painter) {
		if (this.myOffer.bubble != null) {
			this.myOffer.bubble.paint(painter);
		}

		if (this.theirOffer.bubble != null) {
			this.theirOffer.bubble.paint(painter);
		}

	}

	public final void drawItemOverlay(Painter painter, int x, int y, Item item) {
		if (this.containsItem(item)) {
			// The first call only loads the icon and draws nothing; later calls draw it at the
			// given point.
			if (Draw.tradeIcon == null) {
				Draw.tradeIcon = ImageLoader.load("/interface/icontrade2.png");
				return;
			}
			painter.drawImage(Draw.tradeIcon, x, y, 36);
		}
	}

	@Override
	public final void updateState() {
		super.updateState();
		this.showOfferName(this.myOffer);
		this.showOfferName(this.theirOffer);
		// The chat label set for the popup in case 8 is cleared once the popup is hidden, leaving
		// the chat button as an icon only.
		if (GameState.touchMode && !GameState.popupMenu.visible && this.messageButton.text.length() > 0) {
			this.messageButton.text = "";
		}

	}

	public final void update() {
		boolean moved = false;
		// focus area 0 is the inventory list, 1 the two offer grids
		if (super.focusArea == 0) {
			if (GameState.isKeyDown(0)) {
				--super.selectedIndex;
				GameState.releaseKey(0);
				moved = true;
			} else if (GameState.isKeyDown(2)) {
				// Moving right from the last column or the last inventory item jumps to the first
				// offer slot.
				if (super.selectedIndex % this.columns == this.columns - 1 || super.selectedIndex >= Hero.inventoryList.size() - 1) {
					super.focusArea = 1;
					super.selectedIndex = 0;
				} else {
					++super.selectedIndex;
				}

				GameState.releaseKey(2);
				moved = true;
			} else if (GameState.isKeyDown(1)) {
				if (super.selectedIndex >= this.columns) {
					super.selectedIndex -= this.columns;
				}

				GameState.releaseKey(1);
				moved = true;
			} else if (GameState.isKeyDown(3)) {
				// Moving down is blocked when no item lies a full row below.
				if (super.selectedIndex < Hero.inventoryList.size() - this.columns) {
					super.selectedIndex += this.columns;
				}

				GameState.releaseKey(3);
				moved = true;
			}
		} else if (super.focusArea == 1) {
			if (GameState.isKeyDown(0)) {
				// Moving left from the first column of either offer row returns to the first
				// inventory item.
				if (super.selectedIndex % 4 == 0) {
					super.focusArea = 0;
					super.selectedIndex = 0;
				} else {
					--super.selectedIndex;
				}

				GameState.releaseKey(0);
				moved = true;
			} else if (GameState.isKeyDown(2)) {
				// Moving right past the fourth column is ignored and does not count as a move.
				if (super.selectedIndex % 4 < 3) {
					++super.selectedIndex;
					moved = true;
				}

				GameState.releaseKey(2);
			} else if (GameState.isKeyDown(1)) {
				// Up and down switch between the two offer rows, keeping the column.
				if (super.selectedIndex >= 4) {
					super.selectedIndex -= 4;
				}

				GameState.releaseKey(1);
				moved = true;
			} else if (GameState.isKeyDown(3)) {
				if (super.selectedIndex < 4) {
					super.selectedIndex += 4;
				}

				GameState.releaseKey(3);
				moved = true;
			}
		}

		if (moved) {
			this.refreshSelection();
		}

		super.update();
		this.updateView();
	}

	public final void onPointerPressed() {
		// A press inside the list selects list focus; a press on an offer slot selects that slot;
		// a press elsewhere leaves focus unchanged.
		if (!GameState.isPointerInside(this.listX, this.listY, this.listWidth, this.listHeight)) {
			for(int i = 0; i < this.slotGrid.length; ++i) {
				if (GameState.isPointerInside(this.slotGrid[i][0], this.slotGrid[i][1], super.slotSize, super.slotSize)) {
					super.focusArea = 1;
					super.selectedIndex = i;
					this.refreshSelection();
					break;
				}
			}
		} else {
			super.focusArea = 0;
		}

		super.onPointerPressed();
	}

	public final void refreshSelection() {
		super.menuValid = false;
		if (super.focusArea == 0) {
			super.selectedIndex = Draw.wrapIndex(super.selectedIndex, Hero.inventoryList.size() - 1, false);
			if (!GameState.touchMode) {
				// Scrolls so the selected row sits near mid-panel: index 17 with 8 columns is row
				// 2, so the target is 3 * slotSize - panelHeight / 2.
				this.scroller.scrollTo((super.selectedIndex / this.columns + 1) * super.slotSize - super.panelHeight / 2);
			}
		}

		if (super.selectedIndex >= 0) {
			this.setButtons(this.currentMenu());
		}

	}

	public final ObjectList currentMenu() {
		ObjectList menu = null;
		Item item;
		if (super.focusArea == 0) {
			// If the list returns null, the previously selected item is kept.
			if ((item = (Item)Hero.inventoryList.get(super.selectedIndex)) != null) {
				this.selectedItem = item;
			}

			if (this.selectedItem != null) {
				this.actionButton.text = Strings.addLabel;
				if (this.containsItem(this.selectedItem)) {
					this.actionButton.text = Strings.addedLabel;
				}

				menu = Item.createMenu();
			}
		} else if (super.focusArea == 1) {
			// Offer slots never yield an item menu, only a selectedItem; indices 0 to 3 read own
			// items, 4 to 7 the other side's, and empty slots leave it null.
			this.selectedItem = null;
			if (super.selectedIndex < 4) {
				if (super.selectedIndex < this.myOffer.items.size() && (item = (Item)this.myOffer.items.get(super.selectedIndex)) != null) {
					this.selectedItem = item;
				}
			} else if (super.selectedIndex < 8 && super.selectedIndex - 4 < this.theirOffer.items.size() && (item = (Item)this.theirOffer.items.get(super.selectedIndex - 4)) != null) {
				this.selectedItem = item;
			}
		}

		return menu;
	}

	public final void setButtons(ObjectList menu) {
		// Item commands are cleared first so a null menu leaves none behind.
		this.centerCommand = null;
		this.leftCommand = null;
		this.buttons.clear();
		if (menu != null) {
			if (GameState.touchMode) {
				// The menu list itself becomes the button list, so the buttons added below are
				// appended to it.
				this.buttons = menu;

				for(int i = 0; i < this.buttons.size(); ++i) {
					MenuButton button = (MenuButton)this.buttons.get(i);
					if (i == 0) {
						button = Draw.styleButton(button, 1);
					}

					if (i == 1) {
						Draw.styleButton(button, 2);
					}
				}
			} else {
				for(int i = 0; i < menu.size(); ++i) {
					MenuButton button = (MenuButton)menu.get(i);
					if (i == 0) {
						this.leftCommand = button;
					}

					if (i == 1) {
						this.centerCommand = button;
					}
				}
			}
		}

		// Touch mode always adds back and chat, then the trade buttons that match
		// myOffer.tradeState; otherwise the soft keys are back and the options menu.
		if (GameState.touchMode) {
			this.buttons.add(this.backButton);
			this.buttons.add(this.messageButton);
			if (this.myOffer.tradeState == 0) {
				this.buttons.add(this.offerButton);
				this.buttons.add(this.cancelButton);
			} else if (this.myOffer.tradeState == 1) {
				this.buttons.add(this.lockButton);
				this.buttons.add(this.confirmButton);
			} else if (this.myOffer.tradeState == 2) {
				this.buttons.add(this.confirmButton);
			}
		} else {
			this.rightCommand = this.backButton;
			this.centerCommand = this.closeButton;
		}

		this.refreshButtons();
	}

	public final boolean acceptsKey(short key, byte state) {
		return false;
	}

	public final void resetSelection() {
		super.menuValid = false;
		this.refreshSelection();
	}

	public final void onPause() {
	}

	/**
	 * Matches on type id and kind, not on the object, so a separate instance of the same item
	 * counts as offered.
	 */
	private boolean containsItem(Item item) {
		for(int i = 0; i < this.myOffer.items.size(); ++i) {
			Item offered;
			if ((offered = (Item)this.myOffer.items.get(i)).typeId == item.typeId && offered.kind == item.kind) {
				return true;
			}
		}

		return false;
	}

	public final void showTradeButtons() {
		MenuButton button;
		for(int i = 0; i < this.buttons.size(); ++i) {
			// Removes every button except back; i is stepped back after each removal so the next
			// button, now moved into this position, is not skipped.
			if ((button = (MenuButton)this.buttons.get(i)) != this.backButton) {
				this.buttons.remove(button);
				--i;
			}
		}

		this.buttons.add(this.lockButton);
		this.buttons.add(this.confirmButton);
		if (GameState.touchMode) {
			this.buttons.add(this.messageButton);
		}

		this.refreshButtons();
	}

	public final void showConfirmButton() {
		MenuButton button;
		for(int i = 0; i < this.buttons.size(); ++i) {
			if ((button = (MenuButton)this.buttons.get(i)) != this.backButton) {
				this.buttons.remove(button);
				--i;
			}
		}

		// With only one trade button left, confirm is placed in the middle of the space right of
		// the list.
		this.confirmButton.place(panelX + listWidth + (panelWidth - listWidth) / 2, panelY + super.panelHeight - MenuButton.defaultHeight / 2 - 5, null, this.confirmButton.text);
		this.buttons.add(this.confirmButton);
		if (GameState.touchMode) {
			this.buttons.add(this.messageButton);
		}

		this.refreshButtons();
	}

	/**
	 * Turns a pending chat message into a bubble above that side's name, once, then drops the
	 * bubble when it has expired.
	 */
	private void showOfferName(Actor offer) {
		if (offer.chatMessage != null) {
			String message = offer.chatMessage;
			Actor target = offer;
			TradeScreen screen = this;
			if (target.bubble == null) {
				target.bubble = new SpeechBubble();
			}

			target.bubble.setText(message, true);
			if (target == screen.myOffer) {
				// The bubble's centre is shifted right by half its text width so its left edge
				// lines up with originX.
				target.bubble.setPosition(screen.originX + target.bubble.textWidth / 2, screen.slotPositions[0][1] - 5);
			} else {
				target.bubble.setPosition(screen.originX + target.bubble.textWidth / 2, screen.slotPositions[2][1] - 5);
			}

			offer.chatMessage = null;
		}

		if (offer.bubble != null && offer.bubble.isExpired()) {
			offer.bubble = null;
		}

	}

	public final void drawCursor() {
		if (super.focusArea == 0) {
			// For the list, the info box goes just below the selected row, corrected for the
			// current scroll offset.
			this.showItemInfo(this.selectedItem, this.listX, this.listY + (super.selectedIndex / this.columns + 1) * super.slotSize - this.scroller.offset + 4);
			return;
		}
		if (super.focusArea == 1 && this.selectedItem != null) {
			// For the offer grid, the box is right-aligned to the list and placed by the selected
			// row, 30 + slotSize pixels apart.
			this.showItemInfo(this.selectedItem, this.listX + this.listWidth - this.selectedItem.width, this.listY + 15 + super.selectedIndex / 4 * (30 + super.slotSize) + 4);
		}

	}

	public final void drawItemMarker(Painter painter, Item item, int x, int y) {
		// The marker icon is drawn only for items whose marker is not 0.
		if (item.marker != 0) {
			painter.drawRegion(Draw.markerIcon, 0, 0, super.slotSize, super.slotSize, 0, x, y, 3);
		}

	}

	public static void cinitclone() {
	}

	public static void clears() {
		// Clears the shared static instance.
		instance = null;
	}
}
