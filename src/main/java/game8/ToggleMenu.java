/*
 * Lets the player pick a mode, turn each listed skill on or off and set one flag, then writes all
 * three to Player when the confirm button sends command 9. open must run first: it sizes the
 * panel, rebuilds itemToggles from Player.skillList while keeping earlier on/off states, and loads
 * the current mode and flag. Each frame update reads keys and touches, which change only local
 * copies and show a toast. paint lays out the rows that handleTouch hit-tests, so a change to row
 * heights or icon offsets in one calls for the same change in the other. itemToggles is static, so
 * states persist between openings until clears.
 */
package game8;

public final class ToggleMenu extends MenuWindow
{
	/** One entry per listed item: [n][0] is the item id, [n][1] is 1 while the item is enabled. */
	public static short[][] itemToggles;
	/**
	 * 0, 1 or 2; stored as default mode 1, 2 or -1 on confirm.
	 */
	private int        modeIndex;
	/**
	 * Local copy of Player.flag, 0 or 1, written back only on confirm.
	 */
	private int        flagOn;
	private Button     confirmButton;
	/**
	 * Height of each row in pixels; open sets it to 28.
	 */
	private int        rowHeight;
	/** Pixel width of the first row label, measured at open time. */
	private int        labelWidth;
	/** Pixel width of the second row label, measured at open time. */
	private int        valueWidth;
	/**
	 * Index into itemToggles of the icon under the key cursor; kept within the array.
	 */
	private int        selectedIndex;

	public ToggleMenu()
	{
		this.modeIndex = 0;
		this.flagOn = 0;
		this.selectedIndex = 0;
	}
	
	public final void onCommand(int command, int arg)
	{
		switch (command)
		{
			case 9:
                // update sees this on its next call and closes the menu.
                closing = true;
                
                // Only modes 1 and 2 swap into each other; a current mode of any other value is
                // kept when choice 0 or 1 is confirmed, while choice 2 sets both values to -1.
                if (this.modeIndex == 0)
				{
					Player.defaultMode = 1;
					if (Player.mode == 2)
					{
						Player.mode = 1;
					}
				}  // end if
                else if (this.modeIndex == 1)
				{
					Player.defaultMode = 2;
					if (Player.mode == 1)
					{
						Player.mode = 2;
					}
				}  // end else if
                else
				{
					Player.defaultMode = -1;
					Player.mode = -1;
				}  // end else
                
                // kind becomes 1 when at least one listed item is enabled, else 0; with no list it
                // is left unchanged.
                if (itemToggles != null)
				{
                    Player.kind = 0;
                    for (int index = 0; index < itemToggles.length; index++)
					{
                    	if (itemToggles[index][1] == 1)
						{
							Player.kind = 1;
						}
					}
                }
                
                Player.flag = (byte) this.flagOn;
				ResourceLoader.commit();
                break;
		}
	}
	
	public final void paint(GfxContext gfx)
	{
		GameState.resetClip(gfx);
        // Rows stack down from top: a title bar, the mode row, one row per three item icons, then
        // the flag row with its check box.
        int rowY = this.top;
        int textX = left + 15;
		this.drawPanel(gfx, GameCanvas.centerX - panelWidth / 2, rowY, panelWidth, height, 0);
        gfx.setClip(GameCanvas.centerX - panelWidth / 2, 0, panelWidth, GameCanvas.canvasHeight);
        rowY += 12;
        gfx.setColor(-805042); //alpha + color
        gfx.fillRoundRect(left + 10, rowY, width - 20, 16, 4, 4);

        rowY += 3;
        Widget.drawOutlinedText(gfx, Strings.toggleMenuTitle, left + width / 2, rowY, 2, 6, 5);
        // Item rows beyond the first: 1 to 3 items need none, 4 to 6 need one, 7 need two.
        int extraRows = (itemToggles == null ? 0 : (itemToggles.length - 1) / 3);
        rowY += this.rowHeight;
		int barHeight;

        // The focus bar covers rows 0 to 2 in key mode; row 3 is the confirm button, which update
        // marks as hovered instead.
        if (GameState.isKeyMode() && focusRow < 3)
		{
			barHeight = this.rowHeight;
            int barY = rowY - this.rowHeight / 4 - 1 + focusRow * this.rowHeight;
            if (focusRow == 1)
			{
				// The item row's bar spans every icon row, and the flag row's bar moves down by
				// the extra rows.
				barHeight = this.rowHeight * (extraRows + 1);
			}

            if (focusRow == 2)
			{
                barY = rowY - this.rowHeight / 4 - 1 + (focusRow + extraRows) * this.rowHeight;
            }

            this.drawFrame(gfx, left, barY, width, barHeight);
        }
        Fonts.labelFont.drawString(gfx, Strings.modeRowLabel, textX, rowY, Fonts.LEFT);
        // The mode name is drawn just after the label, at its measured width.
        Widget.drawStyledText(gfx, " " + Strings.modeNames[this.modeIndex], (textX + this.labelWidth), rowY, 0, (byte) 0, (byte) 7);
        rowY += this.rowHeight;
        Fonts.labelFont.drawString(gfx, Strings.itemsRowLabel, textX, rowY, Fonts.LEFT);
        
        if (itemToggles != null)
		{
        	for (int index = 0; index < itemToggles.length; index++)
			{
                MainItem item = EquipItem.findById(itemToggles[index][0]);
                // Three icons per row, 32 pixels apart with iconSize 24; item 4 sits in column 1
                // of the second row, 12 + 32 pixels past the items label and one rowHeight lower.
                int iconX = textX + this.valueWidth + iconSize / 2 + (iconSize + 8) * (index % 3);
                int iconY = rowY + iconSize / 4 + index / 3 * this.rowHeight;
                // Outlines the icon under the key cursor with two rectangles one pixel apart.
                if (focusRow == 1 && this.selectedIndex == index)
				{
					gfx.setColor(-1);

                    gfx.drawRect(iconX - this.rowHeight / 2 - 1, iconY - this.rowHeight / 2 - 1, this.rowHeight + 1, this.rowHeight);
                    gfx.setColor(0);
                    gfx.drawRect(iconX - this.rowHeight / 2, iconY - this.rowHeight / 2, this.rowHeight - 2 + 1, this.rowHeight - 2);
                }
				
                EquipItem.drawIconById(gfx, iconX, iconY, item.itemId, item.iconRow);
                // A disabled item gets a mark drawn over its icon.
                if (itemToggles[index][1] == 0)
				{
                    Widget.disabledMarkSprite.drawFrame(0, iconX, iconY, 0, 3, gfx);
                }
            }
        } 
		else
		{
            Fonts.smallFont.drawString(gfx, " " + Strings.noItemsText, textX + this.valueWidth, rowY, Fonts.LEFT);
        }

        // Skips past every item row to the flag row, where a check mark shows that flagOn is 1.
        rowY += this.rowHeight * (extraRows + 1);
        gfx.drawImage(Widget.checkBoxImage, textX + 5, rowY + 5, 3);
        if (this.flagOn == 1)
		{
            Widget.checkMarkSprite.drawFrame(2, textX + 5, rowY + 5, 0, 3, gfx);
        }

        Fonts.labelFont.drawString(gfx, Strings.flagRowLabel, textX + 15, rowY, Fonts.LEFT);
		GameState.drawBackground(gfx);
        if (buttons != null)
		{
        	for (int index = 0; index < buttons.size(); index++)
			{
				Button button;
				(button = (Button) buttons.get(index)).draw(gfx, button.posX, button.posY);
			}
        }
	}
	
	public final void drawFrame(GfxContext gfx, int x, int y, int w, int h)
	{
        gfx.setColor(-2458);
		// The bar is inset on both sides, so it spans w - 2 * inset.
		gfx.fillRect(x + inset, y, w - (inset << 1), h);
	}
	
	public final void update()
	{
		this.refreshLayout();
		if (closing)
		{
			this.close();
		}  // end if
        else
		{
        	// Touch is handled each frame and keys only in key mode; the confirm button is
        	// highlighted while focus is on row 3.
        	this.updateInput();
            if (GameState.isKeyMode())
			{
				this.handleKeys();
			}
			
            this.handleTouch();
            if (GameState.isKeyMode())
			{
                if (focusRow == 3)
				{
                    this.confirmButton.hovered = true;
                }  // end if
                else
				{
					this.confirmButton.hovered = false;
				}
			}
		}
	}
	
	public final void handleKeys()
	{
        // Only one key is acted on per call because of the else-if chain, and each is cleared once
        // used. Keys 1 and 3 move focus within rows 0 to 3; keys 0 and 2 pass -1 and +1 to
        // adjustSelection.
        if (GameState.isKeyPressed(1))
		{
            if (focusRow > 0)
			{
				focusRow--;
			}
			
            GameState.clearKey(1);
        }  // end if
        else if (GameState.isKeyPressed(3))
		{
            if (focusRow < 3)
			{
                focusRow++;
            }  // end if
            GameState.clearKey(3);
        }  // end else if
        else if (GameState.isKeyPressed(0))
		{
            this.adjustSelection(-1);
            GameState.clearKey(0);
        }  // end else if
        else if (GameState.isKeyPressed(2))
		{
            this.adjustSelection(1);
            GameState.clearKey(2);
        }  // end else if
        else if (GameState.keys[5])
		{
            GameState.clearKey(5);
        	MainItem item;
			if (focusRow == 1)
			{
                if (itemToggles != null)
				{
                    // Flips the item under the cursor; the toast is toggleMessages[3] when it is
                    // now off or [4] when now on, followed by the item label.
                    if (itemToggles[this.selectedIndex][1] == 0)
					{
                        itemToggles[this.selectedIndex][1] = 1;
                    }  // end if
                    else
					{
						itemToggles[this.selectedIndex][1] = 0;
					}

                    if ((item = EquipItem.findById(itemToggles[this.selectedIndex][0])) != null)
					{
                        this.showToast(new StringBuffer(String.valueOf(Strings.toggleMessages[3 + itemToggles[this.selectedIndex][1]])).append(item.label).toString());
                    }  // end if
                }  // end if
            }  // end if
            else if ((focusRow == 3) && (buttons != null))
			{
            	// The only button open adds is confirm, so activating it sends command 9.
            	if (super.focusedButton < buttons.size())
				{
					((Button) buttons.get(super.focusedButton)).activate();
				}  // end if
			}  // end else if
		}  // end else if
        this.updateFocus();
	}

    private void adjustSelection(int delta)
	{
        String message;
		// Row 0 steps the mode without wrapping, clamped to the mode names; a tap in handleTouch
		// wraps back to 0 instead.
		if (focusRow == 0)
		{
			this.modeIndex += delta;
            if (this.modeIndex < 0)
			{
				this.modeIndex = 0;
			}  // end if

            if (this.modeIndex >= Strings.modeNames.length)
			{
				this.modeIndex = Strings.modeNames.length - 1;
			}  // end if
            message = Strings.toggleMessages[this.modeIndex];
			MainItem item;
            // The toast for mode 1 also names the first entry of Player.skillList.
            if (this.modeIndex == 1 && (item = (EquipItem) Player.skillList.get(0)) != null)
			{
                message = message + Strings.toggleSkillJoin + item.label;
			}  // end if
            this.showToast(message);
        }  // end if
        else if (focusRow == 1)
		{
        	// Row 1 moves the cursor across item icons; a step past either end leaves it at that
        	// end.
        	if (itemToggles != null)
			{
                this.selectedIndex += delta;
                if (this.selectedIndex < 0)
				{
					this.selectedIndex = 0;
				}  // end if
                if (this.selectedIndex >= itemToggles.length)
				{
					this.selectedIndex = itemToggles.length - 1;
				}
			}
		}  // end else if
		else if (focusRow == 2)
		{
            // Row 2 flips the flag whatever the sign of delta.
            if (this.flagOn == 0)
			{
				this.flagOn = 1;
            }  // end if
            else
			{
				this.flagOn = 0;
			}  // end else
            this.showToast(Strings.flagToggledMessage);
        }  // end else if
	}

	public final void handleTouch()
	{
		int rowY = this.top;
        int textX = left + 15;
        // Mode row hit area starts at top + 15 + 24 - 6 = top + 33 with iconSize 24; item rows
        // start one rowHeight lower, and the flag row below all of them.
        rowY += 15 + iconSize - iconSize / 4;
        if (GameState.pointerPressed)
		{
            if (GameState.isPointerIn(textX + 10, rowY, width, this.rowHeight))
			{
        		String message;
            	// Each tap on the mode row cycles 0, 1, 2, then back to 0.
            	this.modeIndex++;
                if (this.modeIndex >= Strings.modeNames.length)
				{
					this.modeIndex = 0;
				}  // end if
                message = Strings.toggleMessages[this.modeIndex];
                // A handled tap clears pointerPressed so code reading it later this frame finds
                // the press used.
                GameState.pointerPressed = false;
				MainItem firstItem;
                if (this.modeIndex == 1 && (firstItem = (EquipItem) Player.skillList.get(0)) != null)
				{
                    message = message + Strings.toggleSkillJoin + firstItem.label;
				}  // end if
                this.showToast(message);
            }  // end if
            int extraRows = (itemToggles == null ? 0 : (itemToggles.length - 1) / 3);
            int itemsHeight = (extraRows + 1) * this.rowHeight;
            if (GameState.isPointerIn(textX + 10, rowY + this.rowHeight, width, itemsHeight) && itemToggles != null)
			{
				if (itemToggles != null)
				{
					for (int index = 0; index < itemToggles.length; index++)
					{
						// Each icon's hit box starts 4 pixels left of its column and is rowHeight
						// + 8 wide and rowHeight high, with three icons per row as in paint.
						if (GameState.isPointerIn(textX + this.valueWidth + (iconSize + 8) * (index % 3) - 4, rowY + this.rowHeight - iconSize / 4 + index / 3 * this.rowHeight, this.rowHeight + 8, this.rowHeight))
						{
							if (itemToggles[index][1] == 0)
							{
								itemToggles[index][1] = 1;
							}  // end if
							else
							{
								itemToggles[index][1] = 0;
							}

							MainItem item;
							if ((item = EquipItem.findById(itemToggles[index][0])) != null)
							{
								this.showToast(new StringBuffer(String.valueOf(Strings.toggleMessages[3 + itemToggles[index][1]])).append(item.label).toString());
							}
						}
					}
				}
				GameState.pointerPressed = false;
            }  // end if
            // The flag row lies below all item rows, so more items move it down.
            if (GameState.isPointerIn(textX, rowY + this.rowHeight + itemsHeight, width, this.rowHeight))
			{
				if (this.flagOn == 0)
				{
					this.flagOn = 1;
				}  // end if
				else
				{
					this.flagOn = 0;
				}  // end else
                this.showToast(Strings.flagToggledMessage);
                GameState.pointerPressed = false;
            }  // end if
        }  // end if
        // Parent touch handling runs last, after this menu's own rows.
        super.handleTouch();
	}
	
	public final void open()
	{
		int count = 0; 

		// The font must be set before labelWidth and valueWidth are measured at the end.
		super.font = Fonts.mainFont;
		this.initLayout();
		super.buttons = new ObjectList();
		// Confirm sends command 9 to onCommand.
		this.confirmButton = new Button(Strings.confirmLabel, 9, this);
		super.buttons.add(this.confirmButton);
		width = GameCanvas.canvasWidth;
		// Panel width follows the canvas but stops at 180.
		if (width > 180)
		{
			width = 180;
		}
		baseWidth = width;
		panelWidth = 5;
		this.rowHeight = 28;
		iconSize = 24;
		height = 160;
		// One id per skill fits, so no matching skill overflows this array.
		short[] ids = new short[Player.skillList.size()];

		for (int index = 0; index < Player.skillList.size(); index++)
		{
			EquipItem item;
			// Only skills with a slot of 0 or more and category 2 are listed; each keeps the state it
			// had, and a new one starts enabled.
			if ((item = (EquipItem) Player.skillList.get(index)).quantity >= 0 && item.category == 2)
			{
				ids[count] = item.itemId;
				count++;
			}
		}
		// With no matching skill the list becomes null, and paint shows the no-items text.
		if (count == 0)
		{
			itemToggles = null;
		}
		else
		{
			// States are matched by item id: old {[5,0],[9,1]} and new ids {9,12} give
			// {[9,1],[12,1]}; ids no longer listed are dropped.
			short[][] kept = itemToggles;
			itemToggles = new short[count][];

			for (int index = 0; index < itemToggles.length; index++)
			{
				itemToggles[index] = new short[2];
				itemToggles[index][0] = ids[index];
				itemToggles[index][1] = 1;
				for (int k = 0; kept != null && k < kept.length; k++)
				{
					if (kept[k][0] == ids[index])
					{
						itemToggles[index][1] = kept[k][1];
					}
				}
			}
		}
		// More than three items need a second icon row, so the panel grows by one rowHeight.
		if (count > 3)
		{
			height += this.rowHeight;			
		}
		// Centres the panel on the canvas, 5 pixels above the vertical centre.
		left = GameCanvas.centerX - width / 2;
		this.top = GameCanvas.centerY - height / 2 - 5;
		this.selectedIndex = 0;
		this.flagOn = Player.flag;
		// the mode row starts from the stored mode: 1 Attack, 2 Defend, -1 Off
		this.modeIndex = Player.defaultMode > 0 ? Player.defaultMode - 1 : 2;
		// These widths place the mode name after its label and the icons after the items label.
		this.labelWidth = super.font.width(Strings.modeRowLabel);
		this.valueWidth = super.font.width(Strings.itemsRowLabel);
		this.setFocus(-2, false);
	}

	public static void cinitclone() {}
	public static void clears()
	{
		// Drops remembered states, so the next open starts every item enabled.
		itemToggles = null;
	}

	static
	{
		// Registers the class under id 10 when it loads.
		Static.regClass(10);
		cinitclone();
	}
}
