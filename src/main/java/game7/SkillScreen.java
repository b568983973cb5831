/*
 * Shows the hero's skill list as a scrolling panel with a title row and two group header rows, and
 * lets the player learn skills or put them on action bar slots. rebuild sizes the scroller and
 * counts the groups; paint, updateState and handleInput all turn between list index and screen row
 * using groupOneCount and groupTwoCount. Selecting a skill goes through selectCurrent, which calls
 * setMenu to install that skill's command buttons. handleAction is the callback target of every
 * MenuButton built here, and its action codes chain: 0 leads to 2, and both lead to 1, which sends
 * the learn request to the server.
 */
package game7;

public final class SkillScreen extends BaseScreen
{
	/**
	 * Skill whose details and commands are shown; null when nothing or a locked skill is selected.
	 */
	private Item3 selected;
	/**
	 * Static handle to the assign button made in the constructor; cleared by clears.
	 */
	public static MenuButton activeMenu;
	private ScrollController scroller;
	/**
	 * Buttons drawn and updated by this screen in touch mode; setMenu either empties it or swaps
	 * in the skill's own list.
	 */
	private ObjectList pending = new ObjectList();
	/**
	 * Scrolls the selected skill's name sideways when it is wider than the text column; replaced
	 * in the constructor once the real width is known.
	 */
	private TextScroller cursor = new TextScroller(0);
	/**
	 * Scroll indicator beside the panel, fed the offset and range each tick.
	 */
	private EffectLayer effects = new EffectLayer();
	/**
	 * Amount input dialog, read back when its confirm button fires action 1 with id 0.
	 */
	private Dialog dialog;

	/**
	 * Index boundaries: groupOneCount skills of types 1, 2 and 4 come first, and groupTwoCount
	 * also includes type 3, so a header row is drawn after index groupOneCount - 1 and after index
	 * groupTwoCount - 1.
	 */
	private static int groupOneCount;
	private static int groupTwoCount;
	/**
	 * Type 3 skills with level at least 0 and tier 0, shown in the second header.
	 */
	public static int unlockedCount;
	
	static
	{
		Static.regClass(83);
		cinitclone();
	}
	
	public static void cinitclone()
	{
		groupOneCount = 0;
	}

	public SkillScreen(String image)
	{
		title = image;
		new MenuButton(Strings.ok, 0, this);
		activeMenu = new MenuButton(Strings.assign, 3, this);
		scroller = new ScrollController();
		spacing = 3;
		rowHeight = 32;

		if (largeLayout)
			rowHeight = 36;

		// The name column is the row width less the icon cell, padding on both sides and spacing.
		cursor = new TextScroller(width - (rowHeight + (padding << 1) + spacing));
	}

	public final void rebuild()
	{
		selected = null;
		// Scroll range covers every skill row plus three extra rows (title and two headers) and
		// padding, less the visible height; e.g. 10 skills, rowHeight 32, height 200, padding 4
		// gives 11*32 - 200 + 12 + 64 = 228.
		scroller = new ScrollController(left, top, width, height, 0, 0, ((Hero.skillList.size() + 1) * rowHeight - height) + padding * 3 + (rowHeight << 1), true);
		effects.setBounds(left + width + padding, top + padding / 2, height - (padding << 1), -7967666);
		groupOneCount = 0;
		groupTwoCount = 0;
		unlockedCount = 0;

		for (int skill = 0; skill < Hero.skillList.size(); skill++)
		{
			Item3 sk;

			// Types 1, 2 and 4 count in both groups, type 3 only in the second, and any other type
			// in neither.
			if ((sk = (Item3) Hero.skillList.get(skill)).type == 1 || sk.type == 4 || sk.type == 2)
				groupOneCount++;
			else if (sk.type != 3)
				continue;
			else if (sk.level >= 0 && sk.tier == 0)
				unlockedCount++;

			groupTwoCount++;
		}

		showDetails = false;

		// With key navigation the first row is selected at once so its commands appear; otherwise
		// nothing is selected until a tap.
		if (GameState.usesKeyNavigation())
		{
			selection = 0;
			selectCurrent();
		}
		else
		{
			selection = -1;
			setMenu(null);
		}
	}

	public final void handleAction(int act, int id)
	{
		switch (act)
		{
			case 0:

				if (selected != null)
				{
					// A skill whose slot value has reached Item3.maxStack2 cannot be learned
					// further; the message is shown and pending takes the skill's button list.
					if (Hero.slotCooldowns[selected.skillId] >= Item3.maxStack2)
					{
						GameState.showMessage(Strings.skillMaxed);
						pending = selected.getSkillList();
						break;
					}

					// More than one point to spend asks for an amount; exactly one goes through
					// the confirm prompt of action 2; zero does nothing.
					if (Hero.counter > 1)
					{
						dialog = GameState.showInputDialog(Strings.enterAmount, new MenuButton(Strings.confirm, 1, 0, this), true, Strings.ok);
						GameState.activeDialog = dialog;
					}
					else if (Hero.counter == 1)
						handleAction(2, 0);
				}

				break;

			case 1:

				if (selected != null)
				{
					if (id == 0)
					{
						int carry, count = 0;

						try
						{
							// Negative or unparsable input falls back to 1, e.g. "-3" or "abc"
							// send 1 while "5" sends 5; 0 is sent as 0, and the short cast keeps
							// only the low 16 bits of larger values.
							if ((count = Integer.parseInt(dialog.input.getText())) < 0)
								count = 1;
						}
						catch (Exception ex)
						{
							count = 1;
						}

						Net.getInstance().learnSkill(selected.skillId, (short) count);
						GameState.closeDialog();
					}
					else
					{
						// Reached from the confirm prompt of action 2, which always learns a
						// single point.
						Net.getInstance().learnSkill(selected.skillId, (short) 1);
						GameState.closeDialog();
					}
				}

				break;

			case 2:

				GameState.showConfirm(Strings.confirmLearn, new MenuButton(Strings.ok, 1, 1, this), true);
				break;

			case 3:

				if (selected != null)
				{
					if (selected.level > 0)
					{
						// Class type 4 may not assign type 1 skills and every other class may not
						// assign type 4 skills.
						if (selected != null && ((Config.classType == 4 && selected.type == 1) || (Config.classType != 4 && selected.type == 4)))
						{
							GameState.showMessage(Strings.cannotAssign);
							break;
						}

						ObjectList selectButtons = new ObjectList();
						selectButtons.add(new MenuButton("SAVE SKILL", 5, this));
						MenuButton button;

						// Touch mode offers six slots and other modes skip slot 5, giving five;
						// each button fires action 4 with the slot index as id.
						for (int slot = 0; slot < 6; slot++)
						{
							if (slot == 99 || (!GameState.touchMode && slot == 5))
								continue;

							button = null;

							if (GameState.touchMode)
								button = new MenuButton(new StringBuffer(String.valueOf(Strings.slot)).append(" "). append(slot + 1).toString(), 4, slot, this);
							else if (Config2.keyLabels)
								button = new MenuButton(new StringBuffer(String.valueOf(Strings.slot)).append(" ").append(Strings.slotKeys[slot]).toString(), 4, slot, this);
							else
								button = new MenuButton(new StringBuffer(String.valueOf(Strings.slot)).append(" ").append((slot << 1) + 1).toString(), 4, slot, this);

							selectButtons.add(button);
						}

						GameState.popup.open(selectButtons, 2, Strings.assign);
					}

					break;
				}

				break;

			case 4:

				if (selected != null)
				{
					Sprite skillSprite;
					(skillSprite = new Sprite(selected.iconId, (short) -1)).skillId = selected.skillId;
					skillSprite.variant = selected.variant;
					skillSprite.altForm = (selected.type == 2);
					Hero.setBarSlot(id, skillSprite, null);
					Cursor.flashTimer = 100;
				}

				break;

			case 5:

				if (selected != null)
				{
					Sprite sp;
					(sp = new Sprite(selected.iconId, (short) -1)).skillId = selected.skillId;
					sp.variant = selected.variant;
					sp.altForm = (selected.type == 2);
					// Save Skill always uses bar slot 2 and also records the skill in
					// CommandMenus.
					Hero.setBarSlot(2, sp, null);
					Cursor.flashTimer = 100;
					CommandMenus.spriteId = selected.iconId;
					CommandMenus.posX = selected.skillId;
					CommandMenus.posY = selected.variant;
					CommandMenus.flagS = (selected.type == 2);
				}

				break;
		}
	}

	public final void paint(Painter g)
	{
		GameState.resetClip(g);
		Draw.drawPanel(g, left, top, width, height - padding, (byte) 0, 4);
		// From here on drawing is in list space: origin at the panel corner, shifted up by the
		// scroll offset.
		drawFrame(g);
		int tmp2 = padding, d = 0;
		Draw.drawHeader(g, Strings.skillsTitle, tmp2, d + rowHeight / 2 - 2, 0);
		d += rowHeight;

		// The outline's y adds one row for the title and one more for each group header passed;
		// e.g. groupOneCount 3, selection 4, rowHeight 32 gives 64 + 128 = 192.
		if (selection >= 0 && selection < Hero.skillList.size() && GameScreen.isVisible((byte) 1))
		{
			int tmp = rowHeight;

			if (selection >= groupOneCount)
				tmp += rowHeight;

			if (selection >= groupTwoCount)
				tmp += rowHeight;

			g.setColor(-330796);
			g.fillRect(padding / 2, tmp + selection * rowHeight, 1, rowHeight);
			g.fillRect(width - padding / 2 - 1, tmp + selection * rowHeight, 1, rowHeight);
			g.fillRect(padding / 2 + 1, tmp + selection * rowHeight - 1, width - padding - 1, 1);
			g.fillRect(padding / 2 + 1, tmp + selection * rowHeight + rowHeight, width - padding - 1, 1);
		}

		int w = 0, h = 0;
		// Only rows near the scroll window are drawn, starting two rows above it, but y still
		// advances for every skill so later rows keep their place.
		int frame_start = scroller.offset / rowHeight - 2;
		int frame_end = height / rowHeight + 1 + frame_start;

		for (int skill = 0; skill < Hero.skillList.size(); skill++)
		{
			int y = d;

			if (skill >= frame_start && skill <= frame_end)
			{
				Item3 sk = (Item3) Hero.skillList.get(skill);
				String name = sk.name;

				if (sk.level == -1)
				{
					Draw.skillIcons.drawTile(3, tmp2 + rowHeight / 2, y + rowHeight / 2, 0, 3, g);
					name = Strings.lockedName;
				}
				else
				{
					sk.drawIcon(g, tmp2 + rowHeight / 2, y + rowHeight / 2);
				}

				if (sk.level == Item3.maxStack2)
					name = new StringBuffer(String.valueOf(sk.name)).append(Strings.maxSuffix).toString();

				if (sk.level < 0)
				{
					Fonts.dim.drawString(g, name, tmp2 + rowHeight + padding, y + padding / 2 + 1, 0);
				}
				else if (selection == skill && GameScreen.isVisible((byte) 1) && cursor.scrolling)
				{
					g.setClip(tmp2 + rowHeight + padding, y, cursor.viewWidth - 1, rowHeight);
					Fonts.normal.drawString(g, name, tmp2 + rowHeight + padding - cursor.scrollOffset, y + padding / 2 + 1, 0);
					drawFrame(g);
				}
				else
				{
					Fonts.normal.drawString(g, name, tmp2 + rowHeight + padding, y + padding / 2 + 1, 0);
				}

				if (sk.level == -1)
				{
					Fonts.hint.drawString(g, Strings.lockedHint, tmp2 + rowHeight + padding, y + padding / 2 + GameState.lineHeight + 1, 0);
				}
				else
				{
					if (sk.tier == 1)
					{
						String text = null;

						if (sk.type == 1)
							text = Strings.tierType1;
						else if (sk.type == 3)
							text = Strings.tierType3;
						else
							text = Strings.tierOther;

						Fonts.small.drawString(g, text, tmp2 + rowHeight + padding, y + padding / 2 + GameState.lineHeight + 1, 0);
					}
					else if (sk.type == 3 || sk.type == 2)
					{
						Fonts.small.drawString(g, new StringBuffer(String.valueOf(Strings.level)).append(": ").append(sk.level).append(" ").append(sk.getLevelSuffix()).toString(), tmp2 + rowHeight + padding, y + padding / 2 + GameState.lineHeight + 1, 0);
					}
					else if (sk.level >= Item3.maxStack2)
					{
						Fonts.small.drawString(g, Strings.maxLevel, tmp2 + rowHeight + padding, y + padding / 2 + GameState.lineHeight + 1, 0);
					}
					else if (GameState.showExpNumbers)
					{
						Fonts.small.drawString(g, new StringBuffer(String.valueOf(Strings.level)).append(": ").append(sk.level).append("+").append(Item.formatValue(sk.experience, (byte) 1)).toString(), tmp2 + rowHeight + padding, y + padding / 2 + GameState.lineHeight + 1, 0);
					}
					else
					{
						Fonts.small.drawString(g, new StringBuffer(String.valueOf(Strings.level)).append(": ").append(sk.level).toString(), tmp2 + rowHeight + padding, y + padding / 2 + GameState.lineHeight + 1, 0);
						Cursor.drawBar(g, (byte) 3, sk.experience, 100, tmp2 + (rowHeight << 1), y + padding / 2 + GameState.lineHeight + 1, 0, padding << 1, width / 2, 1, false, 0, false, 0);
					}

					// The cooldown mask height, out of 22 pixels, is cooldown / 5 plus one, with
					// 20 and above giving the full 22; e.g. cooldown 50 shows 11 pixels.
					if (sk.cooldown > 0)
					{
						int a = sk.cooldown / 5;

						if (a < 20)
							a++;
						else if (a == 20)
							a += 2;
						else
							a = 22;

						g.drawRegion(Draw.cooldownMask, 0, 22 - a, 22, a, 0, tmp2 + rowHeight / 2, y + rowHeight / 2 + 11, 33);
					}
				}
			}

			y += rowHeight;

			// The header after the first group shows unlockedCount over Hero.teamMode.
			if (skill == groupOneCount - 1)
			{
				Draw.drawHeader(g, new StringBuffer(String.valueOf(Strings.groupTwoHeader)).append(": ").append(unlockedCount).append("/").append(Hero.teamMode).toString(), tmp2, y + rowHeight / 2 - 6, 0);
				y += rowHeight;
			}

			if (skill == groupTwoCount - 1)
			{
				Draw.drawHeader(g, Strings.groupThreeHeader, tmp2, y + rowHeight / 2 - 6, 0);
				y += rowHeight;
			}

			d = y;
		}

		GameState.resetClip(g);

		if (GameScreen.isVisible((byte) 1))
		{
			// The scroll indicator appears only when the list is taller than the panel.
			if (scroller.range > 0)
				effects.draw(g);

			if (showDetails && selected != null)
			{
				boolean isSE = false;

				if (selected.type == 1 || selected.type == 4)
					isSE = true;

				drawItemDetails(g, selected, null, (byte) 0, detailX, super.detailY, isSE, null, 0);
			}

			if (pending != null && GameState.showsTouchButtons())
				for (int e = 0; e < pending.size(); e++)
					((MenuButton) pending.get(e)).draw(g, ((MenuButton) pending.get(e)).posX, ((MenuButton) pending.get(e)).posY);

			super.paint(g);
		}
	}

	private void drawFrame(Painter g)
	{
		GameState.resetClip(g);
		// Clips to the panel inside its border and bottom padding before shifting the origin.
		g.setClip(left + 2, top + 1, width - 4, height - 1 - padding - 1);
		g.translate(left, top);
		g.translate(0, -scroller.offset);
	}

	public final void tickAnimation()
	{
		int oy = scroller.offset;
		scroller.update();
		effects.setValues(scroller.offset, scroller.range);

		// Details are hidden while the list moves or is dragged and refreshed once it is still.
		if (scroller.offset != oy || scroller.dragging)
		{
			showDetails = false;
		}
		else if (selected != null)
		{
			updateDetails();
		}

		cursor.tick();
	}

	public final void handleInput()
	{
		boolean change = false;

		if (GameState.isKeyPressed(1))
		{
			selection--;
			GameState.clearKey(1);
			change = true;
		}
		else if (GameState.isKeyPressed(3))
		{
			selection++;
			GameState.clearKey(3);
			change = true;
		}

		// Keys 0 and 2 leave this screen for tab 0.
		if (GameState.isKeyPressed(0) || GameState.isKeyPressed(2))
		{
			GameScreen.switchTab((byte) 0);
			GameState.clearKey(0);
			GameState.clearKey(2);
		}

		if (change)
		{
			// Keeps selection within the list indices 0 to size - 1.
			selection = Draw.wrapIndex(selection, Hero.skillList.size() - 1, false);

			if (selection >= 0)
			{
				if (GameState.usesKeyNavigation())
				{
					// Scrolls to bring the row near mid panel, adding a row for each header
					// passed; e.g. selection 0, rowHeight 32, height 200 gives 64 - 100 = -36.
					int y = (selection + 2) * rowHeight - height / 2;

					if (selection >= groupOneCount)
						y += rowHeight;

					if (selection >= groupTwoCount)
						y += rowHeight;

					scroller.scrollTo(y);
				}

				selectCurrent();
				showDetails = false;
			}
			else
			{
				selected = null;
			}
		}

		super.handleInput();
		processCommands();
	}

	public final void updateState()
	{
		scroller.handlePointer();

		if (GameState.tapPending && Hero.skillList.size() > 0 && GameState.isPointerIn(left, top, width, height))
		{
			// Converts the tap to a row number in list space, counting header rows.
			int a = (GameState.pointerY - top + scroller.offset) / rowHeight;

			// row 0 and the rows after each group are headers
			if (!(a == 0 || a == groupOneCount + 1 || a == groupTwoCount + 2))
			{
				// Removes the header rows above the tap; e.g. groupOneCount 3 and groupTwoCount 5
				// put headers at rows 0, 4 and 7, so row 6 maps to index 4 and row 8 to index 5.
				if (a > groupTwoCount + 1)
					a -= 3;
				else if (a > groupOneCount)
					a -= 2;
				else
					a--;

				if (a != selection && a >= 0 && a < Hero.skillList.size())
				{
					selection = a;
					selectCurrent();
				}
			}

			// The tap is consumed even when it lands on a header or outside the list.
			GameState.tapPending = false;
		}

		if (pending != null)
			for (int e = 0; e < pending.size(); e++)
			{
				MenuButton b = (MenuButton) pending.get(e);
				b.update();
			}

		super.updateState();
	}

	private void selectCurrent()
	{
		if (selection >= 0 && selection < Hero.skillList.size())
		{
			Item3 sk = (Item3) Hero.skillList.get(selection);

			// Locked skills clear the selection but leave the previous command buttons in place.
			if (sk.level == -1)
			{
				selected = null;
			}
			else
			{
				// Reselecting the same skill returns early so the name scroll and menu are not
				// restarted.
				if (selected == null || selected != sk)
				{
					selected = sk;
					if (selected != null)
						setMenu(selected.getSkillList());
					cursor.startScroll(sk.name, Fonts.TextRenderer);
				}
				else
				{
					return;
				}
			}
		}
	}

	public final void drawSelection()
	{
		if (selected.level == -1)
			return;

		if (selected != null)
			selected.setInfoPage(selected.infoPage);

		// The popup's y comes from the selected row's list position, less the scroll offset, in
		// screen space.
		showItemInfo(selected, left + BaseScreen.infoOffsetX, top + (selection + 1) * rowHeight - scroller.offset + 1 + (padding << 1));
	}

	private void setMenu(ObjectList menu)
	{
		((Draw) this).rightCommand = null;
		((Draw) this).leftCommand = null;
		pending.clear();

		if (menu != null)
		{
			// touch mode keeps the list and lays its first two buttons out on screen
			if (GameState.touchMode)
			{
				pending = menu;

				for (int e = 0; e < pending.size(); e++)
				{
					MenuButton b = Draw.placeTouchButton((MenuButton) pending.get(e), e);

					if (e == 0)
						((Draw) this).firstTouchButton = b;

					if (e == 1)
						((Draw) this).secondTouchButton = b;
				}
			}
			else
			{
				// Without touch the first two buttons become the left and right soft commands and
				// pending stays empty.
				for (int e = 0; e < menu.size(); e++)
				{
					MenuButton b = (MenuButton) menu.get(e);

					if (e == 0)
						((Draw) this).leftCommand = b;

					if (e == 1)
						((Draw) this).rightCommand = b;
				}
			}
		}
	}

	/**
	 * Resets the static state shared across screens.
	 */
	public static void clears()
	{
		activeMenu = null;
		groupOneCount = 0;
		groupTwoCount = 0;
		unlockedCount = 0;
	}
}
