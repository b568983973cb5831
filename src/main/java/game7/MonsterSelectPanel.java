/*
 * Runs a two-tab panel: tab 0 lists the stat types in the session's allInfoList with totals from
 * equipped items and party stats, and tab 1 lists Hero.skillSlots, where points from
 * Hero.warnDelay are spent, each slot up to level 80. Both tabs are drawn side by side in one
 * translated layer, stats at x near 0 and slots at x = panelWidth. slideX animates between the
 * two. layout builds one scroll controller per tab, and updateScroll advances the active one plus
 * the slide. Input handlers switch tabs, scroll and select slots. Each tab change must call
 * rebuildButtons so the soft commands match the tab.
 */
package game7;

public final class MonsterSelectPanel extends BaseScreen {

	private MenuButton upgradeButton;

	private ScrollController statsScroll;
	private ScrollController slotScroll;
	/**
	 * Saved scroll target of the stats tab, put back when layout rebuilds the controller.
	 */
	private int statsOffset = 0;

	private EffectLayer statsScrollBar = new EffectLayer();
	private EffectLayer slotScrollBar = new EffectLayer();

	/**
	 * Horizontal shift of the content layer: 0 shows the stats column, and panelWidth shows the
	 * slots column.
	 */
	private int slideX;
	private int slideTarget;
	private int slideSpeed = 20;
	private int rowHeight;
	/**
	 * Number of frames the tapped slot's cost icon shows state 1; a tap sets it to 5, and
	 * updateScroll counts it down.
	 */
	private int highlightTimer;

	/**
	 * Point increments offered in the step menu, each capped by the points left and by the room
	 * left to level 80.
	 */
	private int[] pointSteps = { 1, 2, 10 };
	/**
	 * Kept false while setMonsters swaps the slot array, so paintContent skips the slot rows
	 * during the swap.
	 */
	private static boolean slotsReady;

	public MonsterSelectPanel(String title) {
		super.title = title;
		rebuildButtons();
		statsScroll = new ScrollController();
		tabCount = 2;
	}

	public final void layout() {
		int gap = (padding << 1);

		// Largest scroll offset, which is the content height minus the visible height plus
		// padding. For example, 20 rows × 15 − 200 + 10 gives 110.
		int statsHeight = ((MonsterController) GameScreen2.session).allInfoList
				.size()
				* GameState.lineHeight
				- panelHeight + gap;

		statsScroll = new ScrollController(panelX,
				panelY, panelWidth, panelHeight, 0, 0, statsHeight,
				true);

		statsScrollBar.setBounds(panelX + panelWidth + padding, panelY + padding / 2,
				panelHeight - (padding << 1),
				-7967666);

		// Restores the saved offset so a relayout does not jump back to the top.
		statsScroll.offset = statsOffset;
		statsScroll.targetOffset = statsOffset;

		rowHeight = GameState.lineHeight << 2;

		// Each slot row is four lines tall, and 1.5 lines are added for the points header above
		// the rows.
		int slotsHeight = rowHeight * Hero.skillSlots.length
				- panelHeight + gap + GameState.lineHeight * 3 / 2;

		slotScroll = new ScrollController(panelX,
				panelY, panelWidth, panelHeight, 0, 0, slotsHeight,
				true);

		slotScrollBar.setBounds(panelX + panelWidth + padding, panelY + padding / 2,
				panelHeight - (padding << 1),
				-7967666);
	}

	public final void onChoice(int choice, int value) {
		switch (choice) {
		case 0: {
			if (selected >= 0 && selected < Hero.skillSlots.length
					&& Hero.skillSlots[selected].level < 80) {
				if (Hero.warnDelay > 1) {
					ObjectList options = new ObjectList();
					int lastStep = 0;

					// Example with 5 points at level 78: step 1 is added, then 2; step 10 is cut
					// to 5 and then to 2, which equals the last step and is skipped. The loop then
					// stops because 10 ≥ 5, so the options are "+1" and "+2".
					for (int i = 0; i < pointSteps.length; i++) {
						int step;
						if ((step = pointSteps[i]) > Hero.warnDelay) {
							step = Hero.warnDelay;
						}

						if (step > 80 - Hero.skillSlots[selected].level) {
							step = 80 - Hero.skillSlots[selected].level;
						}

						MenuButton option = new MenuButton(
								new StringBuffer("+").append(step).toString(),
								2, step, this);

						if (GameState.compactMenus) {
							option.shrinkSteps = 3;
						}

						// Only skips a step equal to the one just added, so caps that repeat are
						// added once.
						if (lastStep != step) {
							lastStep = step;
							options.add(option);
						}

						if (pointSteps[i] >= Hero.warnDelay) {
							break;
						}
					}

					GameState.showOptions(new StringBuffer(String.valueOf(
							Strings.upgradeConfirmPrefix)).append(Strings.skillNames[selected]).append(
							"?").toString(), options, true,
							Strings.skillsLabel);
				} else if (Hero.warnDelay == 1) {
					// With exactly one point there is no menu, and the point is sent at once.
					Net.get().sendAddPoints((byte) selected, (short) 1);
				} else {
					GameState.showMessage(Strings.noPointsMessage);
				}
			}
			break;
		}
		case 1: {
			int level = 0;
			try {
				level = Integer.parseInt(
						((Dialog) GameState.activeDialog).inputField.getText());
				// Negative or unparsable input becomes 1, while zero is sent as it is.
				if (level < 0) {
					level = 1;
				}
			} catch (Exception ex) {
				level = 1;
			}
			Net.get().sendAddPoints((byte) selected, (short) level);
			GameState.closeDialog();
			break;
		}
		case 2: {
			// The value here is the step given to the option button built in case 0.
			Net.get().sendAddPoints((byte) selected, (short) value);
			GameState.closeDialog();
			break;
		}
		}
	}

	private void rebuildButtons() {
		upgradeButton = new MenuButton(Strings.upgradeLabel,
				0, this);
		upgradeButton.place(GameCanvas.halfWidth,
				GameCanvas.screenHeight - MenuButton.defaultHeight
						/ 2, null, upgradeButton.text);
		// On tab 1 in key mode the upgrade button is the left and center command. On tab 0 both
		// are cleared. On tab 1 without key mode they keep their earlier values.
		if (tab == 1) {
			if (GameState.isKeyMode()) {
				leftCommand = upgradeButton;
				centerCommand = leftCommand;
			}
		} else {
			leftCommand = null;
			centerCommand = null;
		}
	}

	public final void paintContent(Painter g2) {
		g2.setColor(-2573687);

		int tabFrame = 0;

		// The active tab gets a rounded highlight and a shadowed label, and tabFrame picks the
		// matching sprite frame (2 for slots, 1 for stats). When the screen is not active, frame 0
		// and plain labels are used.
		if (GameScreen.isActive((byte) 1)) {
			if (tab == 1) {
				g2.fillRoundRect(tabBarX + 22
						+ (tabBarWidth - 22) / 2 - tabBarWidth
						/ 4 * 3 / 2, tabBarY + 7,
						tabBarWidth / 4 * 3 / 2, 16, 4, 4);
				tabFrame = 2;
				Draw.drawShadowText(g2, Strings.skillsLabel, tabBarX
						+ 22
						+ (tabBarWidth - 22) / 2 + 15, tabBarY + 9, 0,
						6, 5);
				Fonts.tabFont.drawString(g2, Strings.statsLabel, tabBarX
						+ 22
						+ (tabBarWidth - 22) / 2 - 15, tabBarY + 9,
						1);
			} else if (tab == 0) {
				g2.fillRoundRect(tabBarX + 22
						+ (tabBarWidth - 22) / 2, tabBarY + 7, tabBarWidth
						/ 4 * 3 / 2, 16, 4, 4);
				tabFrame = 1;
				Fonts.tabFont.drawString(g2, Strings.skillsLabel, tabBarX
						+ 22
						+ (tabBarWidth - 22) / 2 + 15, tabBarY + 9,
						0);
				Draw.drawShadowText(g2, Strings.statsLabel, tabBarX + 22
						+ (tabBarWidth - 22) / 2 - 15, tabBarY + 9, 1,
						6, 5);
			}
		} else {
			Fonts.tabFont.drawString(g2, Strings.skillsLabel, tabBarX + 22
					+ (tabBarWidth - 22) / 2 + 15, tabBarY + 9,
					0);
			Fonts.tabFont.drawString(g2, Strings.statsLabel, tabBarX + 22
					+ (tabBarWidth - 22) / 2 - 15, tabBarY + 9,
					1);
		}

		Draw.tabSprite.drawFrame(tabFrame, tabBarX + 22
				+ (tabBarWidth - 22) / 2, tabBarY + 9
				+ 6,
				0,
				3, g2);

		// blinking marker while unspent points remain
		if (Hero.warnDelay > 0 && GameState.frameCount % 10 < 8) {
			g2.drawImage(ItemPanel.lockIcon,
					tabBarX + 22 + (tabBarWidth - 22) / 2 + 9,
					tabBarY + 9, 3);
		}

		GameState.paintBackground(g2);

		Draw.drawFrameBox(g2, panelX, panelY, panelWidth, panelHeight - padding,
				(byte) 0, 4);

		g2.setClip(panelX - 1, panelY + 1, panelWidth + 2, panelHeight
				- 1 - padding - 1);

		// From here on, drawing is relative to the panel origin, shifted by the slide and by the
		// active tab's scroll offset.
		g2.translate(panelX, panelY);

		if (tab == 1) {
			g2.translate(-slideX, -slotScroll.offset);

			if (GameState.isKeyMode()) {
				// Draws four 1-pixel lines around the selected row, starting below the 1.5-line
				// points header.
				int selectY = padding / 2 + GameState.lineHeight * 3 / 2;
				int selectX = panelWidth;
				g2.setColor(-330796);

				g2.fillRect(
						selectX + padding / 2,
						selectY + selected * rowHeight,
						1,
						rowHeight);

				g2.fillRect(selectX
						+ panelWidth - padding
						/ 2 - 1, selectY + selected
						* rowHeight, 1, rowHeight);
				g2.fillRect(selectX
						+ padding / 2 + 1, selectY
						+ selected * rowHeight - 1,
						panelWidth - padding - 1, 1);
				g2.fillRect(selectX
						+ padding / 2 + 1, selectY
						+ selected * rowHeight
						+ rowHeight, panelWidth
						- padding - 1, 1);
			}

			int currY = padding;

			// The slots column starts at x = panelWidth, so it is in view only once slideX has
			// reached panelWidth.
			int currX = panelWidth;
			Fonts.titleFont.drawString(
					g2,
					new StringBuffer(String
							.valueOf(
									Strings.pointsLabel)).append(": ").append(
							Hero.warnDelay).toString(),
					currX + padding, currY, 0);

			currY += GameState.lineHeight
					+ GameState.lineHeight / 2;
			if (slotsReady) {
				for (int slot = 0; slot < Hero.skillSlots.length; slot++) {
					ItemDrop drop = Hero.skillSlots[slot];

					Fonts.nameFont.drawString(
							g2,
							new StringBuffer(String.valueOf(
									drop.name)).append(": ").append(drop.level).toString(),
							currX + padding, currY,
							0);

					if (drop.bonus > 0) {
						int nameWidth = Fonts.nameFont.getWidth(new StringBuffer(
								String.valueOf(drop.name)).append(
								": ").append(drop.level).append(" ").toString());

						Fonts.bonusFont.drawString(
									g2,
									new StringBuffer("+").append(
											drop.bonus).toString(),
									currX
											+ padding + nameWidth,
									currY, 0);
					}

					// Each stat line sits one (lineHeight − 2) step further below the slot name.
					for (int i = 0; i < drop.stats.length; i++) {
						String text = Item.describeType(drop.stats[i]);
						Fonts.positiveFont.drawString(g2, text, currX
								+ (padding << 1), currY
								+ (GameState.lineHeight - 2)
								* (i + 1), 0);

					}

					if (!GameState.dialogOpen && !GameState.lowDetail) {
						// Cost icon state: 0 means points can be spent, 1 means the slot was just
						// tapped, and 2 means there are no points or the slot is at level 80.
						int costState = 0;
						if (Hero.warnDelay > 0
								&& Hero.skillSlots[slot].level < 80) {
							if (highlightTimer > 0
									&& slot == selected) {
								costState = 1;
							}
						} else {
							costState = 2;
						}

						Draw.costSprite
								.drawFrame(
										costState,
										currX
												+ panelWidth
												- Draw.costSprite.frameWidth
												/ 2
												- (GameState.lineHeight
														* 3 - Draw.costSprite
														.frameHeight
														/ 2)
														/ 2,
										currY
												+ GameState.lineHeight
												* 3
												/ 2 - padding
												/ 2, 0,
										3,
										g2);
					}

					currY += rowHeight;
				}
			}

			if (GameScreen.isActive((byte) 1)) {
				super.paintContent(g2);
				if (slotScroll.maxOffset > 0) {
					slotScrollBar.paint(g2);
				}
			}

		} else if (tab == 0) {
			g2.translate(-slideX, -statsScroll.offset);
			paintItems(g2);
		}
	}

	private void paintItems(Painter g2) {
		for (int row = 0; row < ((MonsterController) GameScreen2.session).allInfoList
				.size(); row++) {
			ItemStat info = (ItemStat) ((MonsterController) GameScreen2.session).allInfoList.get(row);

			String label = Item.describeType(info);
			Fonts.normalFont.drawString(g2, label, padding, padding + row
					* GameState.lineHeight, 0);

			ObjectList sources = GameScreen2.session.equipItems;

			// Totals are only worked out when there is at least one equipped item or party stat.
			if (sources.size() > 0
					|| ((MonsterController) GameScreen2.session).partyInfoList.size() > 0) {
				byte statType = info.type;
				int currY = padding + row * GameState.lineHeight;

				int total = 0;

				// sum the matching stat over all equipped items
				for (int n = 0; n < sources.size(); n++) {
					Item2 source;
					if ((source = (Item2) sources
							.get(n)).stats.size() > 0) {
						for (int k = 0; k < source.stats
								.size(); k++) {
							ItemStat stat = (ItemStat) source.stats
									.get(k);
							if (stat.type == statType) {
								total += stat.value;
								break;
							}
						}
					}
				}

				sources = ((MonsterController) GameScreen2.session).partyInfoList;
				// As with items, only the first party entry of the matching type is added.
				for (int n = 0; n < sources.size(); n++) {
					ItemStat stat = (ItemStat) sources.get(n);
					if (stat.type == statType) {
						total += stat.value;
						break;
					}
				}

				if (total != 0) {
					int currX = Fonts.normalFont
							.getWidth(label);

					String valueText = new StringBuffer().append(
							Item.formatValue(total,
									Item.itemTypes[statType].valueFormat)).toString();

					// A positive total gets an explicit "+" and the positive font. Otherwise the
					// formatted text is drawn as it is, in the negative font.
					if (total > 0) {
						valueText = new StringBuffer("+")
								.append(
										Item.formatValue(total,
												Item.itemTypes[statType].valueFormat))
								.toString();

						Fonts.positiveFont
								.drawString(
										g2,
										valueText,
										currX
												+ (padding << 1),
										currY, 0);
					} else {
						Fonts.negativeFont
								.drawString(
										g2,
										valueText,
										currX
												+ (padding << 1),
										currY, 0);
					}
				}
			}
		}

		if (GameScreen.isActive((byte) 1)) {
			super.paintContent(g2);
			if (statsScroll.maxOffset > 0) {
				statsScrollBar.paint(g2);
			}
		}
	}

	public final void updateScroll() {
		if (tab == 0) {
			statsScroll.update();
			statsScrollBar.update(statsScroll.offset,
					statsScroll.maxOffset);
		} else if (tab == 1) {
			slotScroll.update();
			slotScrollBar.update(slotScroll.offset,
					slotScroll.maxOffset);
		}

		if (highlightTimer > 0) {
			highlightTimer--;
		}

		// accelerating slide between the two tabs
		if (slideX < slideTarget
				&& tab == 1) {
			slideX += slideSpeed;
			slideSpeed += 10;
			if (slideX > slideTarget) {
				slideX = slideTarget;
			}
		}

		// Each direction only moves while its matching tab is active, so toggling mid-slide turns
		// the motion around.
		if (slideX > slideTarget && tab == 0) {
			slideX -= slideSpeed;
			slideSpeed += 10;
			if (slideX < slideTarget) {
				slideX = slideTarget;
			}
		}
	}

	public final void handleKeys() {
		if (tab == 0) {
			// On the stats tab, keys 1 and 3 scroll by one step and save the target in statsOffset
			// for the next layout.
			if (GameState.isKeyPressed(1)) {
				GameState.releaseKey(1);
				statsScroll
						.setOffset(statsScroll.targetOffset - BaseScreen.scrollStep);
				statsOffset = statsScroll.targetOffset;
			} else if (GameState.isKeyPressed(3)) {
				statsScroll
						.setOffset(statsScroll.targetOffset + BaseScreen.scrollStep);
				statsOffset = statsScroll.targetOffset;
				GameState.releaseKey(3);
			} else if (GameState.isKeyPressed(0)) {
				// Key 0 leaves the panel through GameScreen.setStateAll, and key 2 slides over to
				// the slots tab.
				GameScreen.setStateAll((byte) 0);
				GameState.releaseKey(0);
			} else if (GameState.isKeyPressed(2)) {
				GameState.releaseKey(2);
				tab = 1;
				slideTarget = panelWidth;
				slideSpeed = 20;
				slideX = 0;
				rebuildButtons();
			}
		} else if (tab == 1) {
			boolean moved = false;
			if (GameState.isKeyPressed(1)) {
				GameState.releaseKey(1);
				selected--;
				moved = true;
			} else if (GameState.isKeyPressed(3)) {
				GameState.releaseKey(3);
				selected++;
				moved = true;
			} else if (GameState.isKeyPressed(0)) {
				GameState.releaseKey(0);
				slideTarget = 0;
				slideSpeed = 20;
				slideX = panelWidth;
				tab = 0;
				rebuildButtons();
			}
			if (moved) {
				// The new index is passed through Draw.wrap with the last slot index as the bound.
				selected = Draw.wrap(selected,
						Hero.skillSlots.length - 1, true);
				if (GameState.isKeyMode()) {
					// In key mode the view scrolls so the selected row sits near the middle of the
					// panel.
					slotScroll
							.setOffset((selected + 1) * rowHeight - panelHeight / 2);
				}
			}
		}

		super.handleKeys();
		// Runs after the superclass key handling so the commands reflect the tab chosen in this
		// call.
		refreshCommands();
	}

	public final void handleTouch() {
		if (GameState.isPointerPressedIn(tabBarX + 22
				+ (tabBarWidth - 22) / 2 - tabBarWidth / 4
				* 3 / 2 - 6, tabBarY + 7, tabBarWidth / 4 * 3
				- 20, 28)) {
			// Clears the click so the tap that switched tabs is not read again as a slot tap
			// below.
			GameState.pointerClicked = false;
			if (tab == 0) {
				tab = 1;
				slideTarget = panelWidth;
				slideX = 0;
			} else if (tab == 1) {
				tab = 0;
				slideTarget = 0;
				slideX = panelWidth;
			}
			slideSpeed = 20;
			rebuildButtons();
		}

		if (tab == 0) {
			statsScroll.handlePointer();
		} else if (tab == 1) {
			slotScroll.handlePointer();
			if (GameState.pointerClicked
					&& GameState.isPointerIn(panelX, panelY, panelWidth, panelHeight)) {
				// Measures pointer y from below the points header and adds the scroll offset. For
				// example, with the header ending 68 pixels down, a tap at y 150 with offset 0 and
				// rowHeight 64 gives 82 / 64 = 1.
				int selectIndex = (GameState.pointerY - (panelY + padding
						+ GameState.lineHeight * 3 / 2) + slotScroll.offset);
				// Negative distances are mapped to −1 on purpose, because integer division would
				// round small negatives toward 0 and select the first slot.
				selectIndex = selectIndex < 0 ? -1 : selectIndex / rowHeight;

				if (selectIndex >= 0 && selectIndex < Hero.skillSlots.length) {
					selected = selectIndex;
					highlightTimer = 5;
					if (Hero.warnDelay > 0) {
						// When points are available, a tap both selects the slot and fires the
						// upgrade button.
						upgradeButton.fire();
					}
				}

				GameState.pointerClicked = false;
			}
		}

		super.handleTouch();
	}

	public static void setMonsters(ItemDrop[] magics) {
		// Rows are hidden while the shared array is replaced, then shown again.
		slotsReady = false;
		Hero.skillSlots = magics;
		slotsReady = true;
	}

	public final void toggleMode() {
		if (tab == 0) {
			tab = 1;
		} else {
			tab = 0;
		}
		// Whichever tab becomes active, the slide restarts from 0 toward panelWidth.
		slideTarget = panelWidth;
		slideSpeed = 20;
		slideX = 0;
		rebuildButtons();
	}

	public static void clears() {
		slotsReady = false;
	}

	public static void cinitclone() {
		slotsReady = true;
	}

	static {
		Static.regClass(46);
		cinitclone();
	}
}
