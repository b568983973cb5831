/*
 * Shows Player.skillList as a scrolling panel of rows and turns selection, taps and action codes
 * into upgrade requests and slot assignments. open counts the skill groups into static counts.
 * paint, handleInput and updateLogic use these counts to place three non-skill rows: a title row,
 * a points row after the first group and a row after the grouped skills. Screen row and list index
 * therefore differ by one to three. The action codes given to ButtonWidget and the dialogs match
 * the cases in onAction, which chains confirm, amount entry, network request and slot assignment.
 * update drives scrolling, the detail popup and the name marquee each frame.
 */
package game3;

public final class SkillMenu extends BasePanel {
	private Item2 selected;
	/**
	 * Buttons drawn and hover-updated while a popup is shown; setPopupItems empties it and, in
	 * legacy layout, replaces it with the given list.
	 */
	private ObjectList popupItems = new ObjectList();
	public static ButtonWidget popup;
	/**
	 * Amount dialog opened by action 0; action 1 reads its input field.
	 */
	private InputDialog dialog;
	private DragScroller scroll;
	/**
	 * Scrolls the selected skill's name sideways when it is wider than the text column.
	 */
	private ScrollingText clipper = new ScrollingText(0);
	/**
	 * Indicator at the right of the panel, fed the scroll position by update and drawn only when
	 * the list can scroll.
	 */
	private Backdrop titleBar = new Backdrop();
	/**
	 * Number of skills of types 1, 4 and 2; the points row follows that many skills.
	 */
	private static int firstGroupCount;
	/**
	 * Number of skills of types 1 to 4; the other-skills row follows that many skills.
	 */
	private static int groupedCount;
	/**
	 * Type 3 skills with level 0 or more that are not yet learned, shown against Player.maxPoints.
	 */
	public static int learnableCount;
	
	static {
		// Registers with Static and resets firstGroupCount when the class loads.
		Static.regClass(83);
		cinitclone();
	}
	
	public static void cinitclone() {
		firstGroupCount = 0;
	}
	
	public SkillMenu(String name) {
		this.name = name;
		SkillMenu self = this;
		new ButtonWidget(Strings.confirmLabel, 0, self);
		// popup carries action 3, which opens the slot assignment menu.
		popup = new ButtonWidget(Strings.assignLabel, 3, self);
		scroll = new DragScroller();
		super.layer = 3;
		super.rowHeight = 32;
		if (BasePanel.compact) {
			super.rowHeight = 36;
		}
		
		// The name clip width leaves out the icon column, two pads and 3 px: a 240 px panel with a
		// 4 px pad and 32 px rows gives 240 - 43 = 197.
		clipper = new ScrollingText(BasePanel.width - (super.rowHeight + (BasePanel.pad << 1) + 3));
	}
	
	public final void open() {
		this.selected = null;
		// Skills plus three non-skill rows and three pads, less the visible height: 10 skills, 32
		// px rows, a 200 px panel and a 4 px pad give 13 * 32 - 200 + 12 = 228.
		int contentHeight = (Player.skillList.size() + 1) * super.rowHeight - BasePanel.height + BasePanel.pad * 3 + (super.rowHeight << 1);
		this.scroll = new DragScroller(BasePanel.x, BasePanel.y, BasePanel.width, BasePanel.height, 0, 0, contentHeight, true);
		this.titleBar.setBounds(BasePanel.x + BasePanel.width + BasePanel.pad, BasePanel.y + BasePanel.pad / 2, BasePanel.height - (BasePanel.pad << 1), -7967666);
		// paint and the input handlers use these counts until the next open.
		SkillMenu.firstGroupCount = 0;
		SkillMenu.groupedCount = 0;
		SkillMenu.learnableCount = 0;
		
		// skills of types 1, 4 and 2 come first, then type 3; other types are not counted
		for (int index = 0; index < Player.skillList.size(); index++) {
			Item2 skill;
			if ((skill = (Item2) Player.skillList.get(index)).type2 != 1 && skill.type2 != 4 && skill.type2 != 2) {
				if (skill.type2 != 3) {
					continue;
				}
				
				if (skill.level >= 0 && skill.learned == 0) {
					SkillMenu.learnableCount++;
				}
			} else {
				SkillMenu.firstGroupCount++;
			}
			
			SkillMenu.groupedCount++;
		}
		
		BasePanel.detailsShown = false;
		// When Game.hasSelection() is true the first row starts selected; otherwise no row is
		// selected and the popup buttons are cleared.
		if (Game.hasSelection()) {
			super.selectedIndex = 0;
			selectCurrent();
		} else {
			super.selectedIndex = -1;
			setPopupItems(null);
		}
	}
	
	@Override
	public final void onAction(int action, int param) {
		// Action 0 starts an upgrade. A skill at Item2.cloneTag or above only shows a message.
		// More than one available point asks for an amount (action 1, param 0). Exactly one goes
		// through action 2's confirm dialog (action 1, param 1). Zero points do nothing.
		switch(action) {
			case 0 :
				if (selected != null) {
					if (Player.skillLevels[selected.slot] >= Item2.cloneTag) {
						Game.showMessage(Strings.maxLevelMessage);
						popupItems = selected.getEffectList();
						break;
					}
					
					if (Player.availableCount > 1) {
						dialog = Game.openInputDialog(Strings.amountPrompt, new ButtonWidget(Strings.amountConfirmLabel, 1, 0, this), true, Strings.confirmLabel);
						Game.activeDialog = dialog;
					} else {
						if (Player.availableCount == 1) {
							onAction(2, 0);
						}
					}
				}
				
				break;
			case 1 :
				if (selected != null) {
					if (param == 0) {
						int amount;
						int unusedCount = 0;
						try {
							// Negative or unparsable input becomes 1 and zero passes through; the
							// cast to short wraps values above 32767, so 40000 is sent as -25536.
							if ((amount = Integer.parseInt(this.dialog.inputField.getText())) < 0) {
								amount = 1;
							}
						} catch (Exception e) {
							amount = 1;
						}
						Network.getInstance().sendRequest(this.selected.slot, (short) amount);
						Game.closeDialog();
					} else {
						// The confirm path always requests one level.
						Network.getInstance().sendRequest(this.selected.slot, (short) 1);
						Game.closeDialog();
					}
				}
				
				break;
			case 2 :
				Game.showDialog(Strings.confirmPrompt, new ButtonWidget(Strings.confirmLabel, 1, 1, this), true);
				break;
			case 3 :
				// Only skills with level above 0 can be assigned; mode 4 rejects type 1 skills and
				// every other mode rejects type 4.
				if (selected != null && selected.level > 0) {
					if (this.selected != null && (Config.mode == 4 && this.selected.type2 == 1 || Config.mode != 4 && this.selected.type2 == 4)) {
						Game.showMessage(Strings.wrongTypeMessage);
						break;
					}
					
					ObjectList slotButtons = new ObjectList();
					// The first entry (action 5) stores the skill in slot 2 and also records it in
					// GameState; the slot entries (action 4) carry their slot index as param.
					slotButtons.add(new ButtonWidget("SAVE SKILL", 5, this));
					for (int slot = 0; slot < 6; slot++) {
						// slot never equals 99, so this keeps slots 0 to 4, plus slot 5 only in
						// legacy layout.
						if (slot != 99 && (Game.legacyLayout || slot != 5)) {
							Object placeholder = null;
							ButtonWidget slotButton;
							if (Game.legacyLayout) {
								slotButton = new ButtonWidget(Strings.slotLabel + " " + (slot + 1), 4, slot, this);
							} else if (Skin.useSlotNames) {
								slotButton = new ButtonWidget(Strings.slotLabel + " " + Strings.slotNames[slot], 4, slot, this);
							} else {
								// Without legacy layout or slot names, the labels count odd
								// numbers: slot 2 is shown as 5.
								slotButton = new ButtonWidget(Strings.slotLabel + " " + ((slot << 1) + 1), 4, slot, this);
							}
							
							slotButtons.add(slotButton);
						}
					}
					
					Game.menuHost.show(slotButtons, 2, Strings.assignLabel);
					break;
				}
				
				break;
			case 4 :
				if (selected != null) {
					Packet packet;
					(packet = new Packet(selected.kind, (short) -1)).id = selected.slot;
					packet.quantity = selected.count;
					packet.equipped = selected.type2 == 2;
					Player.setSlot(param, packet, null);
					Art.flashTime = 100;
				}
				
				break;
			case 5 :
				if (selected != null) {
					Packet packet;
					(packet = new Packet(selected.kind, (short) -1)).id = selected.slot;
					packet.quantity = selected.count;
					packet.equipped = selected.type2 == 2;
					// Same assignment as action 4, fixed to slot 2.
					Player.setSlot(2, packet, null);
					Art.flashTime = 100;
					GameState.itemId = selected.kind;
					GameState.posX = selected.slot;
					GameState.posY = selected.count;
					GameState.toggleFlag = selected.type2 == 2;
				}
		}
	}
	
	@Override
	public final void paint(Graphics2 graphics) {
		Game.useGraphics(graphics);
		Widget.drawPanel(graphics, BasePanel.x, BasePanel.y, BasePanel.width, BasePanel.height - BasePanel.pad, (byte) 0, 4);
		applyClip(graphics);
		int left = BasePanel.pad;
		int top = 0;
		Widget.drawText(graphics, Strings.listHeader, left, top + super.rowHeight / 2 - 2, 0);
		top += super.rowHeight;
		if (super.selectedIndex >= 0 && super.selectedIndex < Player.skillList.size() && BaseScreen.isModeActive((byte) 1)) {
			// frame around the selected row, shifted down past the section headers above it
			int frameTop = super.rowHeight;
			if (super.selectedIndex >= SkillMenu.firstGroupCount) {
				frameTop += super.rowHeight;
			}
			
			if (super.selectedIndex >= SkillMenu.groupedCount) {
				frameTop += super.rowHeight;
			}
			
			// Four 1-pixel lines box the row. With firstGroupCount 2, groupedCount 5 and 32 px
			// rows, skill 3 has one header above it, so its box starts at 32 + 32 + 3 * 32 = 160.
			graphics.setColor(-330796);
			graphics.fillRect(BasePanel.pad / 2, frameTop + super.selectedIndex * super.rowHeight, 1, super.rowHeight);
			graphics.fillRect(BasePanel.width - BasePanel.pad / 2 - 1, frameTop + super.selectedIndex * super.rowHeight, 1, super.rowHeight);
			graphics.fillRect(BasePanel.pad / 2 + 1, frameTop + super.selectedIndex * super.rowHeight - 1, BasePanel.width - BasePanel.pad - 1, 1);
			graphics.fillRect(BasePanel.pad / 2 + 1, frameTop + super.selectedIndex * super.rowHeight + super.rowHeight, BasePanel.width - BasePanel.pad - 1, 1);
		}
		
		// An empty first group puts the points row straight after the title, because the in-loop
		// insertion at index firstGroupCount - 1 = -1 never fires.
		if (SkillMenu.firstGroupCount == 0) {
			Widget.drawText(graphics, Strings.pointsLabel + ": " + SkillMenu.learnableCount + "/" + Player.maxPoints, left, top + super.rowHeight / 2 - 6, 0);
			top += super.rowHeight;
		}
		
		if (SkillMenu.groupedCount == 0) {
			Widget.drawText(graphics, Strings.otherHeader, left, top + super.rowHeight / 2 - 6, 0);
			top += super.rowHeight;
		}
		
		int spareTop = 0;
		int spareLeft = 0;
		// Three rows of margin before and one after the visible window so rows partly in view are
		// still drawn; rows outside it still advance top.
		int firstVisible = scroll.position / super.rowHeight - 3;
		// Example: scrolled 320 px with 32 px rows and a 200 px high panel, skills 7 to 15 are
		// drawn.
		int lastVisible = super.height / super.rowHeight + 2 + firstVisible;
		
		for (int index = 0; index < Player.skillList.size(); index++) {
			if (index >= firstVisible && index <= lastVisible) {
				Item2 skill;
				String label = (skill = (Item2) Player.skillList.get(index)).name;
				// Locked skills (level -1) show a fixed sprite and the locked name instead of
				// their own icon and name.
				if (skill.level == -1) {
					Widget.spriteRenderer.drawSprite(3, left + super.rowHeight / 2, top + super.rowHeight / 2, 0, 3, graphics);
					label = Strings.lockedName;
				} else {
					skill.draw(graphics, left + super.rowHeight / 2, top + super.rowHeight / 2);
				}
				
				if (skill.level == Item2.cloneTag) {
					label = skill.name + Strings.maxSuffix;
				}
				
				if (skill.level < 0) {
					Fonts.headerFont.draw(graphics, label, left + super.rowHeight + BasePanel.pad, top + BasePanel.pad / 2 + 1, 0);
				} else if (super.selectedIndex == index && BaseScreen.isModeActive((byte) 1) && clipper.needsScroll) {
					graphics.clipRect(left + super.rowHeight + BasePanel.pad, top, this.clipper.viewWidth - 1, super.rowHeight);
					Fonts.selectedFont.draw(graphics, label, left + super.rowHeight + BasePanel.pad - this.clipper.scrollPos, top + BasePanel.pad / 2 + 1, 0);
					this.applyClip(graphics);
				} else {
					Fonts.selectedFont.draw(graphics, label, left + super.rowHeight + BasePanel.pad, top + BasePanel.pad / 2 + 1, 0);
				}
				
				if (skill.level == -1) {
					Fonts.hintFont.draw(graphics, Strings.lockedHint, left + super.rowHeight + BasePanel.pad, top + BasePanel.pad / 2 + Game.lineHeight + 1, 0);
				} else {
					String status;
					// The second line shows a type text for learned skills; otherwise it shows the
					// level, with extra as formatted stats or as a gauge out of 100.
					if (skill.learned == 1) {
						if (skill.type2 == 1) {
							status = Strings.learnedActiveText;
						} else if (skill.type2 == 3) {
							status = Strings.learnedPassiveText;
						} else {
							status = Strings.learnedOtherText;
						}
						
						Fonts.infoFont.draw(graphics, status, left + super.rowHeight + BasePanel.pad, top + BasePanel.pad / 2 + Game.lineHeight + 1, 0);
					} else {
						if (skill.type2 == 3 || skill.type2 == 2) {
							Fonts.infoFont.draw(graphics, Strings.levelLabel + ": " + skill.level + " " + skill.getTypeName(), left + super.rowHeight + BasePanel.pad, top + BasePanel.pad / 2 + Game.lineHeight + 1, 0);
						} else if (skill.level >= Item2.cloneTag) {
							Fonts.infoFont.draw(graphics, Strings.maxLevelText, left + super.rowHeight + BasePanel.pad, top + BasePanel.pad / 2 + Game.lineHeight + 1, 0);
						} else if (Game.showStats) {
							Fonts.infoFont.draw(graphics, Strings.levelLabel + ": " + skill.level + "+" + Item.formatValue(skill.extra, (byte) 1), left + super.rowHeight + BasePanel.pad, top + BasePanel.pad / 2 + Game.lineHeight + 1, 0);
						} else {
							Fonts.infoFont.draw(graphics, Strings.levelLabel + ": " + skill.level, left + super.rowHeight + BasePanel.pad, top + BasePanel.pad / 2 + Game.lineHeight + 1, 0);
							Art.drawGauge(graphics, (byte) 3, skill.extra, 100, left + (super.rowHeight << 1), top + BasePanel.pad / 2 + Game.lineHeight + 1, 0, BasePanel.pad << 1, BasePanel.width / 2, 1, false, 0, false, 0);
						}
					}
					
					if (skill.cooldown > 0) {
						int barHeight;
						// Cooldown maps to a bar 1 to 22 px high: 50 gives 50 / 5 + 1 = 11, and
						// 100 or more gives the full 22.
						if ((barHeight = skill.cooldown / 5) < 20) {
							++barHeight;
						} else if (barHeight == 20) {
							barHeight += 2;
						} else {
							barHeight = 22;
						}
						
						// The region is cut from the bottom of the 22 px bar image, so a longer
						// cooldown shows more of it.
						graphics.drawRegion(Widget.barImage, 0, 22 - barHeight, 22, barHeight, 0, left + super.rowHeight / 2, top + super.rowHeight / 2 + 11, 33);
					}
				}
			}
			
			top += super.rowHeight;
			// A header row goes in right after the last skill of each group, pushing the following
			// skills down one row.
			if (index == SkillMenu.firstGroupCount - 1) {
				Widget.drawText(graphics, Strings.pointsLabel + ": " + SkillMenu.learnableCount + "/" + Player.maxPoints, left, top + super.rowHeight / 2 - 6, 0);
				top += super.rowHeight;
			}
			
			if (index == SkillMenu.groupedCount - 1) {
				Widget.drawText(graphics, Strings.otherHeader, left, top + super.rowHeight / 2 - 6, 0);
				top += super.rowHeight;
			}
		}
		
		Game.useGraphics(graphics);
		if (BaseScreen.isModeActive((byte) 1)) {
			if (scroll.maxOffset > 0) {
				this.titleBar.draw(graphics);
			}
			
			if (BasePanel.detailsShown && selected != null) {
				boolean activeType = false;
				// Types 1 and 4 pass true to drawDetails.
				if (selected.type2 == 1 || selected.type2 == 4) {
					activeType = true;
				}
				
				drawDetails(graphics, selected, null, (byte) 0, super.scrollX, super.scrollY, activeType, null, 0);
			}
			
			if (popupItems != null && Game.isPopupShown()) {
				for (int index = 0; index < popupItems.size(); index++) {
					ButtonWidget button;
					(button = (ButtonWidget) popupItems.get(index)).draw(graphics, button.x, button.y);
				}
			}
			
			super.paint(graphics);
		}
	}
	
	/**
	 * Clips to the panel interior and translates so that row coordinates start at the panel
	 * corner, moved up by the scroll position.
	 */
	private void applyClip(Graphics2 graphics) {
		Game.useGraphics(graphics);
		graphics.clipRect(BasePanel.x + 2, BasePanel.y + 1, BasePanel.width - 4, BasePanel.height - 1 - BasePanel.pad - 1);
		graphics.translate(BasePanel.x, BasePanel.y);
		graphics.translate(0, -scroll.position);
	}
	
	@Override
	public final void update() {
		int previousPosition = scroll.position;
		scroll.stepScroll();
		this.titleBar.setScroll(scroll.position, scroll.maxOffset);
		// Details are hidden while the list moves or is dragged, and scheduled again once it stops
		// with a skill selected.
		if (scroll.position != previousPosition || scroll.dragging) {
			BasePanel.detailsShown = false;
		} else {
			if (this.selected != null) {
				scheduleDetails();
			}
		}
		
		this.clipper.step();
	}
	
	@Override
	public final void handleInput() {
		boolean moved = false;
		// Keys 1 and 3 move the selection up and down; keys 0 and 2 switch back to mode 0.
		if (Game.isHeld(1)) {
			--super.selectedIndex;
			Game.consume(1);
			moved = true;
		} else if (Game.isHeld(3)) {
			++super.selectedIndex;
			Game.consume(3);
			moved = true;
		}
		
		if (Game.isHeld(0) || Game.isHeld(2)) {
			BaseScreen.setMode((byte) 0);
			Game.consume(0);
			Game.consume(2);
		}
		
		if (moved) {
			super.selectedIndex = Widget.clampIndex(super.selectedIndex, Player.skillList.size() - 1, false);
			// A negative index after clamping clears the selection.
			if (super.selectedIndex >= 0) {
				int offset;
				if (Game.hasSelection()) {
					// Centres the selected row: index 4 with 32 px rows in a 200 px panel gives 6
					// * 32 - 100 = 92, plus one row for each header passed.
					offset = (super.selectedIndex + 2) * super.rowHeight - BasePanel.height / 2;
					if (super.selectedIndex >= SkillMenu.firstGroupCount) {
						offset += super.rowHeight;
					}
					
					if (super.selectedIndex >= SkillMenu.groupedCount) {
						offset += super.rowHeight;
					}
					
					scroll.setOffset(offset);
				}
				
				selectCurrent();
				BasePanel.detailsShown = false;
			} else {
				selected = null;
			}
		}
		
		super.handleInput();
		postInput();
	}
	
	@Override
	public final void updateLogic() {
		scroll.updateDragX();
		if (Game.tapped && Player.skillList.size() > 0 && Game.isTapInside(BasePanel.x, BasePanel.y, BasePanel.width, BasePanel.height)) {
			int row;
			// rows 0 and the two section header rows are not skills
			if ((row = (Game.touchY - BasePanel.y + scroll.position) / super.rowHeight) != 0 && row != SkillMenu.firstGroupCount + 1 && row != SkillMenu.groupedCount + 2) {
				// Removes the header rows above the tapped row. With firstGroupCount 2 and
				// groupedCount 5, rows 0, 3 and 7 are headers, row 5 becomes skill 3 and row 8
				// becomes skill 5.
				if (row > SkillMenu.groupedCount + 1) {
					row -= 3;
				} else if (row > SkillMenu.firstGroupCount) {
					row -= 2;
				} else {
					--row;
				}
				
				if (row != super.selectedIndex && row >= 0 && row < Player.skillList.size()) {
					super.selectedIndex = row;
					selectCurrent();
				}
			}
			
			// The tap is consumed whether or not it hit a skill.
			Game.tapped = false;
		}
		
		if (popupItems != null) {
			for (int index = 0; index < popupItems.size(); index++) {
				ButtonWidget button;
				(button = (ButtonWidget) popupItems.get(index)).updateHover();
			}
		}
		
		super.updateLogic();
	}
	
	private void selectCurrent() {
		// Locked skills clear the selection. A different skill replaces the popup buttons and
		// gives the marquee its name; selecting the same skill again changes nothing.
		if (super.selectedIndex >= 0 && super.selectedIndex < Player.skillList.size()) {
			Item2 skill;
			if ((skill = (Item2) Player.skillList.get(super.selectedIndex)).level == -1) {
				selected = null;
				return;
			}
			
			if (selected == null || selected != skill) {
				this.selected = skill;
				if (this.selected != null) {
					setPopupItems(this.selected.getEffectList());
				}
				
				this.clipper.setText(skill.name, Fonts.TextRenderer);
			}
		}
	}
	
	public final void showDetails() {
		if (this.selected.level == -1) {
			return;
		}
		
		if (this.selected != null) {
			this.selected.describe(selected.panelWidth);
		}
		
		// The panel opens below the selected row: the row's content y less the scroll position,
		// plus 1 and two pads.
		this.showPanelAt(selected, BasePanel.x + BasePanel.panelInset, BasePanel.y + (super.selectedIndex + 1) * super.rowHeight - this.scroll.position + 1 + (BasePanel.pad << 1));
	}
	
	private void setPopupItems(ObjectList items) {
		// Both panel buttons and popupItems are cleared first, so a null list leaves no buttons.
		super.secondButton = null;
		super.firstButton = null;
		this.popupItems.clear();
		if (items == null) {
			return;
		}
		
		ButtonWidget button;
		// In legacy layout the given list is kept and each item is laid out by position, with the
		// first two becoming the alternate buttons. Otherwise popupItems stays empty and the first
		// two items become firstButton and secondButton.
		if (Game.legacyLayout) {
			this.popupItems = items;
			
			for (int index = 0; index < this.popupItems.size(); ++index) {
				ButtonWidget source;
				button = Widget.layoutButton(source = (ButtonWidget) this.popupItems.get(index), index);
				if (index == 0) {
					super.firstButtonAlt = button;
				}
				
				if (index == 1) {
					super.secondButtonAlt = button;
				}
			}
		} else {
			for (int index = 0; index < items.size(); ++index) {
				button = (ButtonWidget) items.get(index);
				if (index == 0) {
					super.firstButton = button;
				}
				
				if (index == 1) {
					super.secondButton = button;
				}
			}
		}
	}
	
	/**
	 * Resets the static state, so the next panel starts with no popup and zero counts.
	 */
	public static void clears() {
		SkillMenu.popup = null;
		SkillMenu.firstGroupCount = 0;
		SkillMenu.groupedCount = 0;
		SkillMenu.learnableCount = 0;
	}
}
