/*
 * Modal profile panel for an Actor: a name header, clan icon and name, level icon, HP and MP bars,
 * an experience line, the equipment slots, then stats and details. The constructor lays out the
 * panel size and slot positions and adds a close button. It also adds a remove button when the
 * shared selected group belongs to this unit. Keys or taps move a slot selection; update later
 * places a tooltip for the selected item, clamped to the screen. On its first run, update copies
 * rank and title from the matching visible player and enlarges the spacing. Action 2 sends a group
 * command and removes that group from the open list dialog.
 */
package game4;

public final class UnitDialog extends Dialog2 {

	/**
	 * Actor being shown; its equipment is looked up by slot number written as a decimal string.
	 */
	private Actor unit;

	private int headerWidth = 120;

	/**
	 * Counts update calls while a tooltip is pending; at 10 the tooltip is positioned and shown.
	 */
	private int tooltipTimer;

	/**
	 * Top-left pixel of each equipment slot, indexed by slot number and computed once from the
	 * panel position.
	 */
	private int[][] slotPos;

	private Item tooltip;

	private int tipX;

	private int tipY;

	/**
	 * Height for the rank and title rows, 15 each, added up in the first update.
	 */
	private int bonus;

	/**
	 * Vertical space inserted before stats and details, taken from infoHeight, honor and later
	 * bonus.
	 */
	private int extra = 0;

	private boolean tipShown = false;

	private boolean initDone = false;

	/**
	 * Group shared with the dialog that opened this one; a remove button is offered when its owner
	 * name equals this unit's name, and actions 0, 1 and 2 clear it.
	 */
	public static Group selected;

	private Button actionButton;

	/**
	 * GameState.tick at which the clan icon last advanced a frame.
	 */
	private int lastSoundTick = 0;

	private int frame = 0;

	static {
		Static.regClass(14);
		cinitclone();
	}

	public static void cinitclone() {
		selected = null;
	}

	public UnitDialog(Actor unit) {
		this.unit = unit;
		this.actionButton = null;
		this.group.clear();
		this.secondButton = new Button(Strings.closeLabel,
				1, this);
		this.secondButton = Widget.styleButton(this.secondButton, 2);
		// compareTo returning 0 means the two names match exactly.
		if (selected != null && selected.ownerName.compareTo(this.unit.name) == 0) {
			this.actionButton = new Button(Strings.removeLabel,
					2,
					this);
			this.actionButton = Widget.styleButton(this.actionButton,
					0);
			this.actionButton = Widget.styleButton(this.actionButton,
					1);
			// When the remove button exists, it starts with focus.
			this.focused = this.actionButton;
		}

		this.defaultButton = this.secondButton;
		this.panelWidth = 160;
		this.extra = 0;
		// Example: infoHeight 60 and positive honor give extra 8+15 = 23, so panelHeight grows
		// from 140 to 148; only space beyond 15 enlarges the panel.
		if (unit.infoHeight > 52) {
			this.extra += unit.infoHeight - 52;
		}

		if (unit.honor > 0) {
			this.extra += 15;
		}

		this.panelHeight = 140;
		if (this.extra > 15) {
			this.panelHeight += this.extra - 15;
		}

		this.panelX = GameCanvas.halfWidth - this.panelWidth / 2;
		this.panelY = GameCanvas.halfHeight - this.panelHeight / 2;
		this.cellWidth = 27;
		this.slotPos = new int[ItemGridPanel.slotCount][];
		// Even slots form the left column and odd slots the right, one row per slot/2, cellWidth
		// apart. With panelWidth 160 the columns start 108 pixels apart. Slots 8 and 9 move up one
		// row, then down a quarter cell, and 33 pixels inward, so they sit between the columns.
		int top = this.panelY + this.cellWidth - 7 + 15;
		int left = this.panelX + this.panelWidth / 6 - this.cellWidth / 2;

		for (int slot = 0; slot < this.slotPos.length; ++slot) {
			this.slotPos[slot] = new int[2];
			if (slot == 8) {
				this.slotPos[slot][0] = left + slot % 2
						* ((this.panelWidth / 3 << 1) + 2)
						+ (this.cellWidth * 5) / 4;
				this.slotPos[slot][1] = top - this.cellWidth / 2 + slot / 2
						* this.cellWidth - this.cellWidth
						+ this.cellWidth / 4;
			} else if (slot == 9) {
				this.slotPos[slot][0] = left + slot % 2
						* ((this.panelWidth / 3 << 1) + 2) - (this.cellWidth * 5)
						/ 4;
				this.slotPos[slot][1] = top - this.cellWidth / 2 + slot / 2
						* this.cellWidth - this.cellWidth
						+ this.cellWidth / 4;
			} else {
				this.slotPos[slot][0] = left + slot % 2
						* ((this.panelWidth / 3 << 1) + 2);
				this.slotPos[slot][1] = top - this.cellWidth / 2 + slot / 2
						* this.cellWidth;
			}
		}

		// Touch mode starts with no selection and puts the close button beside the header. Key
		// mode adds 10 pixels of height and preloads the tooltip for the current selectedIndex.
		if (GameState.touchMode) {
			this.selectedIndex = -1;
			this.secondButton.place(this.panelX + this.contentWidth / 2
					+ this.headerWidth / 2, this.panelY - 20 + 8, ActorBase.buttonIcon, "");
			this.group.add(this.secondButton);
			if (this.actionButton != null) {
				this.actionButton = Widget.styleButton(this.actionButton,
						0);
				this.group.add(this.actionButton);
			}
		} else {
			this.panelHeight += 10;
			this.tipShown = false;
			this.tooltip = (Item) this.unit.equipment
					.get(new StringBuffer().append(this.selectedIndex)
							.toString());
		}

		this.focusButton = this.secondButton;
		this.initDone = false;
	}

	/**
	 * Action 0 only clears the shared selection; 1 closes the dialog first; 2 sends the group
	 * command and drops the group's row. Only unhandled actions reach Dialog2.
	 */
	public final void onAction(int action, int param) {
		switch (action) {
			case 0:
				selected = null;
				break;
			case 1:
				GameState.closeDialog();
				selected = null;
				break;
			case 2:
				if (selected != null) {
					Network.getInstance().sendGroupCommand((byte) 1, (short) selected.id,
							(byte) 0);
					// The reference is kept before selected is cleared, so the row can be matched
					// by identity.
					Group sent = selected;
					selected = null;
					// GameState.currentDialog must be a ListDialog here; only the first row that
					// is the same object is removed.
					if (((ListDialog) GameState.currentDialog).rows != null) {
						for (int i = 0; i < ((ListDialog) GameState.currentDialog).rows
								.size(); ++i) {
							Group row;
							if ((row = (Group) ((ListDialog) GameState.currentDialog).rows
									.get(i)) == sent) {
								((ListDialog) GameState.currentDialog).rows.remove(row);
								return;
							}
						}
					}
				}
				return;
		}

		super.onAction(action, param);
	}

	public final void paint(ScreenGraphics g) {
		// The frame and header are drawn unclipped; the body is then clipped to the content area,
		// and the clip is reset before buttons and tooltip so these can overlap the edges.
		GameState.resetClip(g);
		int rowY = this.panelY + 4;
		int centerX = this.panelX + this.panelWidth / 2;
		drawFrame(g, this.panelX - 5, this.panelY - 32,
				this.contentWidth + 10, this.panelHeight + 44, this.contentWidth + 10);
		g.setColor(-805042);
		g.fillRoundRect(this.panelX + this.panelWidth / 2 - this.headerWidth / 2,
				this.panelY - 20, this.headerWidth, 16, 4, 4);
		Widget.drawText(g, this.unit.name, this.panelX + this.contentWidth
				/ 2, this.panelY - 18, 2, 6, 5);
		g.setClipRect(GameCanvas.halfWidth - this.contentWidth
				/ 2, this.panelY, this.contentWidth, this.panelHeight);
		rowY += 4;
		AnimFrames clanIcon;
		if (this.unit.clan != null
				&& (clanIcon = Item3
						.getIcon(this.unit.clan.iconId)) != null
				&& clanIcon.image != null) {
			// The clan icon is shifted left by half the clan name's width; the name is drawn just
			// right of the panel centre.
			int iconOffset = -Fonts.textRenderer.stringWidth(this.unit.clan.name) / 2;
			if (clanIcon.frameCount == -1) {
				clanIcon.computeFrames();
			}

			if (clanIcon.frameCount <= 1) {
				g.drawImage(clanIcon.image, this.panelX
						+ this.panelWidth / 2 + iconOffset, rowY, 3);
			} else {
				int frameDelay;
				// An animated clan icon advances when more than 3 ticks pass, or 15 on its last
				// frame, so the animation pauses before wrapping to frame 0; abs keeps this
				// working if the tick goes backwards.
				if (this.frame >= clanIcon.frameCount - 1) {
					frameDelay = 15;
				} else {
					frameDelay = 3;
				}

				if (MathUtil.abs(GameState.tick - this.lastSoundTick) > frameDelay) {
					++this.frame;
					if (this.frame >= clanIcon.frameCount) {
						this.frame = 0;
					}

					this.lastSoundTick = GameState.tick;
				}

				g.drawRegion(clanIcon.image, 0, this.frame * clanIcon.frameSize, clanIcon.frameSize, clanIcon.frameSize, 0, this.panelX
						+ this.panelWidth / 2 + iconOffset, rowY, 3);
			}

			Fonts.textRenderer.drawString(g, this.unit.clan.name, this.panelX
					+ this.panelWidth / 2 + 9, rowY - 6, 2);
		}

		rowY += 15;
		ImageLoader levelIcon;
		// Units at level 100 get the other level icon and show masterLevel and masterExpPermille
		// in place of level and expPermille.
		if (this.unit.level == 100) {
			levelIcon = ChatManager.maxLevelIcon;
		} else {
			levelIcon = ChatManager.levelIcon;
		}

		int expFill;
		g.drawImage(levelIcon, centerX - 47
				+ 7, rowY, 0);
		ChatManager.drawBar(g, (byte) 1, this.unit.hp,
				this.unit.maxHp, centerX - 47
						+ 18, rowY, 0, 9, 66, 0, false, 0, false, this.unit.hpBonus);
		rowY += 11;
		ChatManager.drawBar(g, (byte) 2, this.unit.mp,
				this.unit.maxMp, centerX - 47
						+ 18, rowY, 0, 9, 66, 0, false, 0, false, 0);
		rowY += 9;
		// Experience is in tenths of a percent: 456 prints 45,6% and fills 45*70/100 = 31 pixels
		// of the 65-pixel bar.
		if (this.unit.level == 100) {
			Fonts.normal.drawString(g, new StringBuffer()
					.append(this.unit.masterLevel)
					.append(" + ").append(this.unit.masterExpPermille / 10)
					.append(",").append(this.unit.masterExpPermille % 10).append("%").toString(),
					centerX - 47 + 20, rowY, 0);
			rowY += 10;
			expFill = this.unit.masterExpPermille / 10 * 70 / 100;
		} else {
			Fonts.normal.drawString(g, new StringBuffer()
					.append(this.unit.level)
					.append(" + ").append(this.unit.expPermille / 10)
					.append(",").append(this.unit.expPermille % 10).append("%").toString(),
					centerX - 47 + 20, rowY, 0);
			rowY += 10;
			expFill = this.unit.expPermille / 10 * 70 / 100;
		}

		g.setColor(-15519213);
		g.fillRect(centerX - 47 + 18, rowY, 65, 2);
		if (expFill > 0) {
			g.setColor(-13263058);
			g.fillRect(centerX - 47 + 18, rowY, expFill, 2);
		}

		// Four 1-pixel marks every 13 pixels split the 65-pixel bar into fifths.
		for (int tick = 1; tick < 5; ++tick) {
			g.setColor(-1);
			g.fillRect(centerX - 47 + 18 + tick * 13, rowY, 1, 2);
		}

		Item slotItem;
		for (int slot = 0; slot < ItemGridPanel.slotCount; ++slot) {
			// Only slots 0 to 7 get an empty frame; slots 8 and 9 show only when they hold an
			// item.
			if (slot < 8) {
				Widget.drawSlotFrame(g, this.slotPos[slot][0] - 1, this.slotPos[slot][1] - 1, this.cellWidth - 2, this.cellWidth - 2, (byte) 0, 3);
			}

			if ((slotItem = (Item) this.unit.equipment.get(new StringBuffer().append(slot)
					.toString())) != null) {
				slotItem.drawFrame(g, this.slotPos[slot][0]
						+ this.cellWidth / 2 - 1, this.slotPos[slot][1] + this.cellWidth / 2 - 1, this.cellWidth - 3);
				slotItem.drawSlot(g, this.slotPos[slot][0]
						+ this.cellWidth / 2 - 1, this.slotPos[slot][1] + this.cellWidth / 2 - 1, this.cellWidth, 1);
			}

			// The selected slot gets a two-pixel white outline.
			if (this.selectedIndex == slot) {
				g.setColor(-1);
				g.drawRect(this.slotPos[slot][0], this.slotPos[slot][1], this.cellWidth - 4, this.cellWidth - 4);
				g.drawRect(this.slotPos[slot][0] + 1, this.slotPos[slot][1] + 1, this.cellWidth - 6, this.cellWidth - 6);
			}
		}

		// Stats and details follow the bars, pushed down by extra so the rank, title and honor
		// rows fit.
		this.unit.drawStats(g, rowY + 26 + this.extra, this.panelX + this.panelWidth / 2);
		int detailsY = rowY + (50 + this.extra);
		this.unit.drawDetails(g, this.panelX + this.panelWidth / 2, detailsY, true);
		GameState.resetClip(g);
		Button button;
		if (this.group != null) {
			for (int i = 0; i < this.group.size(); ++i) {
				button = (Button) this.group.get(i);
				button.draw(g, button.posX, button.posY);
			}
		}

		super.paintButtons(g);
		// The tooltip is drawn last so it lies over everything else.
		if (this.tipShown && this.tooltip != null) {
			ActorBase.drawTooltip(g, this.tooltip,
					null, (byte) 0, this.tipX, this.tipY, this.tooltip.tipWidth, this.tooltip.tipHeight, false, this.unit, 0);
		}

	}

	public final void update() {
		if (this.tooltip != null && !this.tipShown) {
			++this.tooltipTimer;
			// The tooltip is anchored under the centre of the selected slot. It falls back to a
			// 100x40 size only when the item is missing.
			if (this.tooltipTimer >= 10) {
				this.tipShown = true;
				Item item = this.tooltip;
				int anchorX = this.slotPos[this.selectedIndex][0]
						+ this.cellWidth / 2;
				int anchorY = this.slotPos[this.selectedIndex][1] + this.cellWidth;
				int tipWidth = 100;
				int tipHeight = 40;
				if (item != null) {
					tipWidth = item.tipWidth;
					tipHeight = item.tipHeight;
				}

				// Keep the tooltip on screen, above the bottom bar.
				this.tipX = anchorX - tipWidth / 2;
				if (this.tipX + tipWidth > GameCanvas.scaledWidth - 8) {
					this.tipX = GameCanvas.scaledWidth - tipWidth - 8;
				}

				if (this.tipX < 8) {
					this.tipX = 8;
				}

				this.tipY = anchorY;
				if (this.tipY + tipHeight > GameCanvas.scaledHeight - GameState.bottomBarHeight
						- 8) {
					this.tipY = GameCanvas.scaledHeight - GameState.bottomBarHeight - tipHeight
							- 8;
				}

				if (this.tipY < 8) {
					this.tipY = 8;
				}
			}
		}

		// On the first update only, the first visible player of kind 0 with the same name lends
		// rankIndex and titleIndex; each index of 0 or more adds 15 to bonus. When such a match is
		// found, the method returns and super.update is skipped for that frame.
		if (!this.initDone) {
			this.initDone = true;

			for (int i = 0; i < GameScreen.players.size(); ++i) {
				Actor other;
				if ((other = (Actor) GameScreen.players
						.get(i)) != null
						&& !other.hidden
						&& other.kind == 0
						&& other.name.compareTo(this.unit.name) == 0) {
					this.unit.rankIndex = other.rankIndex;
					this.unit.titleIndex = other.titleIndex;
					if (this.unit.rankIndex >= 0) {
						this.bonus += 15;
					}

					if (this.unit.titleIndex >= 0) {
						this.bonus += 15;
					}

					if (this.bonus > this.extra) {
						this.extra = this.bonus;
					}
					return;
				}
			}
		}

		super.update();
	}

	public final void handleKeys() {
		boolean isMove = false;
		int previous = this.selectedIndex;
		// With nothing selected, any of the four keys first selects slot 0 and calls clearKeys
		// before the step checks below.
		if (this.selectedIndex == -1
				&& (GameState.isKeyDown(0) || GameState.isKeyDown(2)
						|| GameState.isKeyDown(1) || GameState.isKeyDown(3))) {
			this.selectedIndex = 0;
			GameState.clearKeys();
			isMove = true;
		}

		// Keys 0 and 2 step by one slot; keys 1 and 3 step by two, which is one row of the
		// two-column grid, and are ignored near the top or bottom edge.
		if (GameState.isKeyDown(0)) {
			--this.selectedIndex;
			GameState.consumeKey(0);
			isMove = true;
		} else if (GameState.isKeyDown(2)) {
			++this.selectedIndex;
			GameState.consumeKey(2);
			isMove = true;
		} else if (GameState.isKeyDown(1)) {
			if (this.selectedIndex >= 2) {
				this.selectedIndex -= 2;
			}

			GameState.consumeKey(1);
			isMove = true;
		} else if (GameState.isKeyDown(3)) {
			if (this.selectedIndex < ItemGridPanel.slotCount - 2) {
				this.selectedIndex += 2;
			}

			GameState.consumeKey(3);
			isMove = true;
		}

		if (isMove) {
			// Slots 8 and 9 share a row; jump to whichever one holds an item.
			if (this.selectedIndex == 8) {
				// If neither slot 8 nor slot 9 holds an item, the move is undone and the method
				// returns before super.handleKeys.
				if (((Item) this.unit.equipment.get(new StringBuffer().append(this.selectedIndex).toString())) == null) {
					if (((Item) this.unit.equipment.get("9")) != null) {
						this.selectedIndex = 9;
					} else {
						this.selectedIndex = previous;
						return;
					}
				}
			} else if (this.selectedIndex == 9
					&& ((Item) this.unit.equipment.get(new StringBuffer().append(this.selectedIndex).toString())) == null) {
				if (((Item) this.unit.equipment.get("8")) != null) {
					this.selectedIndex = 8;
				} else {
					this.selectedIndex = previous;
					return;
				}
			}

			// Stepping below 0 or past the last slot clears the selection and tooltip, as key 0
			// from slot 0 does. A new valid slot loads its item as the tooltip and hides it until
			// update repositions it.
			if (this.selectedIndex >= 0
					&& this.selectedIndex < ItemGridPanel.slotCount) {
				if (previous != this.selectedIndex) {
					this.tipShown = false;
					this.tooltip = (Item) this.unit.equipment.get(new StringBuffer().append(this.selectedIndex).toString());
				}
			} else {
				this.selectedIndex = -1;
				this.tipShown = false;
				this.tooltip = null;
			}
		}

		super.handleKeys();
	}

	public final void handleTouch() {
		Button button;
		if (this.group != null) {
			// Buttons update first; then a pending tap is tested against each slot box, shifted 2
			// pixels up and left.
			for (int idx = 0; idx < this.group.size(); ++idx) {
				button = (Button) this.group.get(idx);
				button.update();
			}
		}

		if (GameState.pendingTap) {
			boolean missed = true;
			int slot = 0;
			while (slot < ItemGridPanel.slotCount) {
				// Reaching slot 8 or 9 while that slot of GameScreen.player's equipment is empty
				// ends the scan and consumes the tap; missed is still true then, so the selection
				// is cleared.
				if ((slot == 8 || slot == 9)
						&& ((Item) ((Actor) GameScreen.player).equipment
								.get(new StringBuffer().append(slot).toString())) == null) {
					GameState.pendingTap = false;
					break;
				}

				if (!GameState.isTappedInside(this.slotPos[slot][0] - 2,
						this.slotPos[slot][1] - 2, this.cellWidth, this.cellWidth)) {
					++slot;
					continue;
				}

				missed = false;
				// Tapping the already selected slot keeps its tooltip state and only consumes the
				// tap.
				if (slot != this.selectedIndex) {
					this.selectedIndex = slot;
					this.tooltip = (Item) this.unit.equipment.get(new StringBuffer().append(this.selectedIndex).toString());
					this.tipShown = false;
				}

				GameState.pendingTap = false;
				break;
			}

			if (missed) {
				this.tooltip = null;
				this.tipShown = false;
				this.selectedIndex = -1;
			}
		}

		super.handleTouch();
	}

	public static void clears() {
		// Resets the shared selection, the same as the static initializer.
		selected = null;
	}
}
