/*
 * Runs a two-view screen. Mode 0 scrolls the hero's inventory values with pending changes, and
 * mode 1 lists the stats in Player.shopItems and lets the player spend gold on them. Switching
 * views sets targetY and currentY; updateScroll then slides the content by an accelerating step
 * until they meet, while paintContent shifts drawing by currentY. layoutLists builds both
 * DragScrollers and sets rowHeight, so it must run before painting or scrolling. Purchases go
 * through onCommand: command 0 offers amount buttons, command 2 sends the chosen amount and
 * command 1 sends a typed amount.
 */
package game9;

/**
 * Screen for spending points on stats, with a second view of the inventory stats.
 */
public final class StatUpgradeScreen extends Colors {
    
    /** Back button. */
    private Widget backButton;
    
    /** Upper list (inventory). */
    private DragScroller upperList;
    
    /** Lower list (stats). */
    private DragScroller lowerList;
    /**
     * Saved inventory scroll target, restored by layoutLists when the lists are rebuilt.
     */
    private int scrollPos = 0;

    /** Upper and lower progress bars. */
    private ProgressBar2 upperBar = new ProgressBar2();
    private ProgressBar2 lowerBar = new ProgressBar2();
    
    /** Target horizontal slide offset. */
    private int targetY;
    
    /** Current horizontal slide offset. */
    private int currentY;
    /**
     * Slide increment for the next frame. It is reset to 20 on each switch and grows by 10 per
     * frame, so the slide speeds up.
     */
    private int scrollStep = 20;
    
    /** Height of each list item. */
    private int rowHeight;
    
    /** Frames left to highlight the touched row. */
    private int flashTimer;
    
    /** Point amounts offered for one upgrade. */
    private int[] amounts = { 1, 2, 10 };
    
    /** Whether the stat list may be drawn. */
    private static boolean enabled = true;

	static {
		Static.regClass(46);
		initStatics();
	}
    
	public static void initStatics() {
		enabled = true;
	}
    
    public StatUpgradeScreen(String title) {
        super();
        
        super.title = title;
        
        createBackButton();
        upperList = new DragScroller();
        super.tabCount = 2;
    }
    
    /**
     * Creates the inventory list.
     */
    public final void layoutLists() {
        // Gives the content height beyond the panel: 10 lines of 12 pixels, a 100-pixel panel and
        // padding 6 give 120-100+12=32. A negative value means everything fits.
        int offset = ((PlayerCharacter)GameScreen.hero).inventoryInfo.size() * GameState.lineHeight - panelHeight + (padding << 1);
        upperList = new DragScroller(panelX, panelY, panelWidth, panelHeight, 0, 0, offset, true);
        upperBar.setBounds(panelX+panelWidth+padding, panelY+padding/2, panelHeight-(padding<<1), 0xFF866C4E);
        
        upperList.offset = scrollPos;
        upperList.targetOffset = scrollPos;
        
        // Each stat row is four lines tall, covering the name line and its part lines. The lower
        // extent also counts the 1.5-line total header above the rows.
        rowHeight = GameState.lineHeight << 2;
        offset = Player.shopItems.length * rowHeight - panelHeight + (padding << 1) + GameState.lineHeight * 3 / 2;
        lowerList = new DragScroller(panelX, panelY, panelWidth, panelHeight, 0, 0, offset, true);
        lowerBar.setBounds(panelX+panelWidth+padding, panelY+padding/2, panelHeight-(padding<<1), 0xFF866C4E);
    }
    
    public final void onCommand(int type, int eventType) {
        switch(type) {
            case 0:
                // Nothing is offered without a valid selection or for a stat already at level 80.
                if (selectedIndex < 0 || selectedIndex >= Player.shopItems.length || Player.shopItems[selectedIndex].level >= 80) {
                    return;
                }
                if (Player.gold > 1) {
                    Widget button;
                    int length;
                    ObjectList choices = new ObjectList();
                    int last = 0;
                    // Each offered amount is clamped to the gold held and to the levels left below
                    // 80, and a clamp that repeats the previous button is dropped. With 5 gold at
                    // level 10 the buttons are +1, +2 and +5; at level 79 only +1 remains. The
                    // loop stops after the first amount that reaches the gold total.
                    for (int j = 0; j < amounts.length; ++j) {
                        length = amounts[j];
                        
                        if (length > Player.gold) length = Player.gold;
                        if (length > 80 - Player.shopItems[selectedIndex].level) length = 80 - Player.shopItems[selectedIndex].level;
                        // Command 2 carries the amount as its argument, which case 2 sends as the
                        // quantity.
                        button = new Widget(new StringBuffer().append("+").append(length).toString(), 2, length, this);
                        if (GameState.touchMode) button.pressDepth = 3;
                        if (last != length) {
                            last = length;
                            choices.add(button);
                        }
                        if (amounts[j] >= Player.gold) break;
                    }
                    GameState.openDialog(new StringBuffer().append(Strings.confirmPrefix).append(Strings.targetNames[selectedIndex]).append("?").toString(), choices, true, Strings.okLabel);
                }
                else if (Player.gold == 1) {
                    // With exactly one gold, the single point is bought without a dialog.
                    Network.instance().buyItem((byte)selectedIndex, (short)1);
                }
                else {
					GameState.showMessage(Strings.notEnoughGold);
                }
                break;
                
            case 1:
                int itemAmount = 0;
                OptionDialog dialog = (OptionDialog) GameState.activeDialog;
				// The open input dialog; with no such dialog, or unparsable text, the catch sends an
				// amount of 1.
				try {
                	itemAmount = Integer.parseInt(dialog.inputField.getText());
                	// A negative entry becomes 1, while 0 is sent as typed.
                	if (itemAmount < 0) itemAmount = 1;
            	} catch (Exception ex) {
                    itemAmount = 1;
                }
                Network.instance().buyItem((byte)selectedIndex, (short)itemAmount);
                GameState.refresh();
                
                break;
            
            case 2:
                // eventType is the amount stored in the chosen +N button.
                Network.instance().buyItem((byte)selectedIndex, (short)eventType);
                GameState.refresh();
                break;
        }
    }
    
    /**
     * Creates the back button.
     */
    private void createBackButton() {
        backButton = new Widget(Strings.backLabel, 0, this);
        backButton.setPlacement(GameCanvas.halfWidth, GameCanvas.screenHeight - Widget.baseHeight/2, null, backButton.text);
        
        // In the stats view the back button takes focus only while the menu is open; otherwise
        // focus is left as it was. The inventory view clears focus.
        if (mode == 1) {
			if (GameState.isMenuOpen() == false) return;
            BaseHandler.focused = backButton;
            BaseHandler.hovered = BaseHandler.focused;
        } else {
            BaseHandler.focused = null;
            BaseHandler.hovered = null;
        }
    }
    
    /**
     * Draws the inventory panel.
     */
    public final void paintContent(Painter g) {
		g.setColor(0xFFD8BA89);
		int y = 0;
		// Under state code 1, the active view's tab is filled and drawn in the highlight style. y
		// doubles as the icon frame: 2 in the stats view, 1 in the inventory view and 0 otherwise.
		if (BaseScreen.isStateCode((byte)1)) {
			if (mode == 1) {
				g.fillRoundRect(screenX+22+(screenWidth-22)/2-screenWidth/4*3/2, screenY+7, screenWidth/4*3/2, 16, 4, 4);
				y = 2;
				BaseHandler.drawText(g, Strings.okLabel, screenX+22+(screenWidth-22)/2+15, screenY+9, 0, 6, 5);
				Fonts.TextRenderer.drawText(g, Strings.cancelLabel, screenX+22+(screenWidth-22)/2-15, screenY+9, 1);
			} else if (mode == 0) {
				g.fillRoundRect(screenX+22+(screenWidth-22)/2, screenY+7, screenWidth/4*3/2, 16, 4, 4);
				y = 1;
				Fonts.TextRenderer.drawText(g, Strings.okLabel, screenX+22+(screenWidth-22)/2+15, screenY+9, 0);
				BaseHandler.drawText(g, Strings.cancelLabel, screenX+22+(screenWidth-22)/2-15, screenY+9, 1, 6, 5);
			}
		} else {
			Fonts.TextRenderer.drawText(g, Strings.okLabel, screenX+22+(screenWidth-22)/2+15, screenY+9, 0);
			Fonts.TextRenderer.drawText(g, Strings.cancelLabel, screenX+22+(screenWidth-22)/2-15, screenY+9, 1);
		}
		BaseHandler.iconSet.draw(y, screenX+22+(screenWidth-22)/2, screenY+9+6, 0, 3, g);
		// The marker blinks while gold is available, shown for 8 of every 10 frames.
		if (Player.gold > 0 && GameState.frameCount%10 < 8) g.drawImage(PartyPanel.markerImage, screenX+22+(screenWidth-22)/2+9, screenY+9, 3);
        GameState.drawOverlay(g);
        
        BaseHandler.drawPanel(g, panelX, panelY, panelWidth, panelHeight-padding, (byte)0, 4);
        g.setClip(panelX-1, panelY+1, panelWidth+2, panelHeight-1-padding-1);
        g.translate(panelX, panelY);
        
        // lower (stats)
        if (mode == 1) {
            // Stats content is drawn at x = panelWidth, so shifting left by currentY slides it
            // into view as currentY climbs from 0 to panelWidth.
            g.translate(-currentY, -lowerList.offset);
            
            if (GameState.isMenuOpen()) {
                // lx is the top of the first row, below the padding and the 1.5-line total header;
                // the four rectangles outline the selected row.
                int lx = padding / 2 + GameState.lineHeight * 3/2;
                int yx = panelWidth;
                g.setColor(0xFFFAF3D4);
                
                // vertical
                g.fillRect(yx + padding / 2, lx + selectedIndex * rowHeight, 1, rowHeight);
                g.fillRect(yx + panelWidth - padding / 2 - 1, lx + selectedIndex * rowHeight, 1, rowHeight);
                
                // horizontal
                g.fillRect(yx + padding / 2 + 1, lx + selectedIndex * rowHeight - 1, panelWidth - padding - 1, 1);
                g.fillRect(yx + padding / 2 + 1, lx + selectedIndex * rowHeight + rowHeight, panelWidth - padding - 1, 1);
            }
            
            y = padding;
            int x = panelWidth;
            Fonts.titleFont.drawText(g, new StringBuffer().append(Strings.totalLabel).append(": ").append(Player.gold).toString(), x+padding, y, 0);
            y += GameState.lineHeight + GameState.lineHeight/2;
            String name;
            if (enabled) {

                Slot stats;
                for (int i = 0; i < Player.shopItems.length; ++i) {
                    stats = Player.shopItems[i];
                    
                    Fonts.smallFont.drawText(g, new StringBuffer().append(stats.name).append(": ").append(stats.level).toString(), x+padding, y, 0);
                    if (stats.bonus > 0) {
                        int width = Fonts.smallFont.width(new StringBuffer().append(stats.name).append(": ").append(stats.level).append(" ").toString());
                        Fonts.boldFont.drawText(g, new StringBuffer().append("+").append(stats.bonus).toString(), x+padding+width, y, 0);
                    }
                    
                    for (int j = 0; j < stats.parts.length; ++j) {
                        name = Item2.getNameFor(stats.parts[j]);
                        Fonts.tipFont.drawText(g, name, x+(padding<<1), y+(GameState.lineHeight-2)*(j+1), 0);
                    }
                    
                    if (GameState.loading == false && !GameState.skipDraw) {
						int frame = 0;
						if (Player.gold > 0 && Player.shopItems[i].level < 80) {
							// Icon frame 0 marks an upgradable stat, 1 flashes the just-touched
							// row, and 2 marks no gold or level 80 reached.
							if (flashTimer > 0 && i == selectedIndex) frame = 1;
						} else frame = 2;
	                    BaseHandler.stateIcons.draw(frame, x+panelWidth-BaseHandler.stateIcons.frameWidth/2-(GameState.lineHeight*3-BaseHandler.stateIcons.frameHeight/2)/2, y+GameState.lineHeight*3/2-padding/2, 0, 3, g);
					}
                    
                    y += rowHeight;
                }
            }
            
            // Draw lower panel.
            if (BaseScreen.isStateCode((byte)1)) {
                super.paintContent(g);
                if (lowerList.maxOffset > 0)
                    lowerBar.draw(g);
            }
        }
        // upper (inventory)
        else if (mode == 0) {
            g.translate(-currentY, -upperList.offset);
            paintItems(g);
        }
    }
    
    private void paintItems(Painter g) {
        UnitEffect info;
        int j;
        // For each inventory value, the pending change is summed from the first matching unit in
        // every drop list and the first match in the party inventory. For example, 3 from drops
        // plus -1 from the party shows "+2" after the name; negative totals use noteFont.
        for (int u = 0; u < ((PlayerCharacter)GameScreen.hero).inventoryInfo.size(); ++u) {
            info = (UnitEffect)((PlayerCharacter)GameScreen.hero).inventoryInfo.get(u);
            
            String name = Item2.describeInfo(info);
            Fonts.labelFont.drawText(g, name, padding, padding+u*GameState.lineHeight, 0);
            
            // Changes are only computed while the hero has at least one drop list.
            if (GameScreen.hero.dropList.size() > 0) {
                byte type = info.unitId;
                int y = padding+u*GameState.lineHeight;
                
                byte target = type;
                int trigger;
                DropItem temp;
                UnitEffect item;
                
                int change = 0;
                for (j = 0; j < GameScreen.hero.dropList.size(); ++j) {
                    temp = (DropItem)GameScreen.hero.dropList.get(j);
                    if (temp.drops.size() > 0) {
                        for (int k = 0; k < temp.drops.size(); ++k) {
                            item = (UnitEffect)temp.drops.get(k);
                            if (item.unitId == target) {
                                change += item.amount;
                                break;
                            }
                        }
                    }
                }
                
                for (j = 0; j < ((PlayerCharacter)GameScreen.hero).partyInventoryInfo.size(); ++j) {
                    // info is reused here; the outer loop re-reads it on its next pass.
                    info = (UnitEffect)((PlayerCharacter)GameScreen.hero).partyInventoryInfo.get(j);
                    
                    if (info.unitId == target) {
                        
                        change += info.amount;
                        break;
                    }
                }
                
                if (change != 0) {
                    trigger = Fonts.labelFont.width(name);
                    // The change is formatted with the value's own format from Item2.infos,
                    // indexed by unit id.
                    name = new StringBuffer().append(Item2.formatValue(change, Item2.infos[target].format)).toString();
                    if (change > 0) {
                        name = new StringBuffer().append("+").append(Item2.formatValue(change, Item2.infos[target].format)).toString();
                        Fonts.tipFont.drawText(g, name, padding*2+trigger, y, 0);
                    } else {
                        Fonts.noteFont.drawText(g, name, padding*2+trigger, y, 0);
                    }
                }
            }
        }
        
        if (BaseScreen.isStateCode((byte)1)) {
            super.paintContent(g);
            if (upperList.maxOffset > 0)
                upperBar.draw(g);
        }
    }
    
    /**
     * Runs once per frame: it animates only the active list and its bar, counts down the row
     * flash, and moves currentY toward targetY.
     */
    public final void updateScroll() {
        if (mode == 0) {
            upperList.animate();
            upperBar.setProgress(upperList.offset, upperList.maxOffset);
        } else if (mode == 1) {
            lowerList.animate();
            lowerBar.setProgress(lowerList.offset, lowerList.maxOffset);
        }
        
        if (flashTimer > 0) --flashTimer;
        
        // The step grows by 10 each frame and the last move is clamped, so sliding to 100 goes 0,
        // 20, 50, 90, 100.
        if (currentY < targetY && mode == 1) {
			currentY += scrollStep;
			scrollStep += 10;
			if (currentY > targetY) currentY = targetY;
		}
		if (currentY > targetY && mode == 0) {
			currentY -= scrollStep;
			scrollStep += 10;
			if (currentY < targetY) currentY = targetY;
		}
    }
    
    public final void handleInput() {
		int item=0;
        if (mode == 0) {
			if (GameState.keyDown(1)) { 
				GameState.consumeKey(1); 
				// Keys 1 and 3 scroll by a fixed amount; scrollPos keeps the target so a rebuilt
				// list resumes there.
				upperList.setOffset(upperList.targetOffset - Colors.scrollAmount);
				scrollPos = upperList.targetOffset;
			}
			else if (GameState.keyDown(3)) {
				upperList.setOffset(upperList.targetOffset + Colors.scrollAmount);
				scrollPos = upperList.targetOffset;
				GameState.consumeKey(3);
			}
            else if (GameState.keyDown(0)) {
                // Key 0 in the inventory view sets state code 0, and key 2 starts the slide into
                // the stats view.
                BaseScreen.setStateCode((byte)0);
                GameState.consumeKey(0);
            } else if (GameState.keyDown(2)) {
                GameState.consumeKey(2);
                mode = 1;
                targetY = panelWidth;
                scrollStep = 20;
                currentY = 0;
                createBackButton();
            }
        }
        else if (mode == 1) {
			if (GameState.keyDown(1)) { 
				GameState.consumeKey(1); 
				--selectedIndex;
				item=1;
			}
			else if (GameState.keyDown(3)) {
				GameState.consumeKey(3);
				++selectedIndex;
				item=1;
			} 
            else if (GameState.keyDown(0)) {
                // Key 0 in the stats view slides back to the inventory view, from panelWidth to 0.
                GameState.consumeKey(0);
                targetY = 0;
                scrollStep = 20;
                currentY = panelWidth;
                mode = 0;
                createBackButton();
            }
			if (item == 1) {
				// After a move the index is clamped to the stat rows. While the menu is open, the
				// list scrolls so the bottom of the selected row sits mid-panel: index 2, rows of
				// 40 and a 120-pixel panel give offset 60.
				selectedIndex = BaseHandler.clampIndex(selectedIndex, Player.shopItems.length-1, true);
				if (GameState.isMenuOpen())
					lowerList.setOffset((selectedIndex+1) * rowHeight - panelHeight/2);
			}
        }
        super.handleInput();
        updateSelection();
    }
    
    public final void handleTouch() {
    	// A tap across the tab strip switches views and starts the slide in the matching
    	// direction.
    	if (GameState.wasTapped(screenX+22+(screenWidth-22)/2-screenWidth/4*3/2-6, screenY+7, screenWidth/4*3-20, 28)) { 
			GameState.touchActive = false;
			if (mode == 0) {
                mode = 1;
                targetY = panelWidth;
                currentY = 0; 
            } else if (mode == 1) { 
                mode = 0;
                targetY = 0;
                currentY = panelWidth;
            }
            scrollStep = 20;
			
			createBackButton();
		} 
        if (mode == 0) {
            upperList.updateY();
        } else if (mode == 1) {
            lowerList.updateY();
            if (GameState.touchActive && GameState.isTouchedIn(panelX, panelY, panelWidth, panelHeight)) {
                // The touch y becomes a row index: subtract the top of the rows, add the scroll
                // offset and divide by rowHeight. A touch 95 pixels into the rows at offset 0 with
                // 40-pixel rows picks row 2.
                int index = GameState.touchY - (panelY+padding+GameState.lineHeight*3/2) + lowerList.offset;
                if (index >= 0 && (index /= rowHeight) < Player.shopItems.length) {
                    selectedIndex = index;
                    flashTimer = 5;
                    // backButton was created with command id 0, the id onCommand treats as a
                    // purchase request.
                    if (Player.gold > 0)
                        backButton.activate();
                }
                // The touch is consumed even when it falls outside the rows.
                GameState.touchActive = false;
            }
        }
        super.handleTouch();
    }
    
    /**
     * enabled gates the drawing of the stat rows in paintContent.
     */
    public static void setStats(Slot[] stats) {
        enabled = false;
        Player.shopItems = stats;
        enabled = true;
    }
    
    /**
     * Flips the view and restarts the slide from 0 toward panelWidth, then refreshes focus for the
     * new view.
     */
    public final void toggleMode() {
        if (mode == 0) mode = 1;
        else mode = 0;
		targetY = panelWidth;
		scrollStep = 20;
		currentY = 0;
    	createBackButton();
    }
    
	public static void clearStatics() {
		// The stat rows are not drawn until initStatics or setStats runs again.
		enabled = false;
	}
    
}
