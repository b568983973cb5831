/*
 * Shows the local player's skills as a scrolling panel split into three groups by header rows, and
 * routes learn and slot-assignment commands for the selected skill. rebuildList counts the group
 * boundaries and sizes the Scroller. drawList, updateLayout and processInput use those counts to
 * convert between list indices and screen rows, because each header takes one row. selectCurrent
 * fills the options through setOptions. handleAction chains its cases: learning opens an amount
 * dialog or a confirmation whose buttons return action 1, and assigning opens a slot menu whose
 * buttons return actions 4 and 5.
 */
package unnamed;

public final class SkillMenu extends BaseScreen
{

	/**
	 * The skill that options, the info panel and the actions refer to; null when nothing or a
	 * locked skill is selected.
	 */
	private Skill selected;
	/**
	 * Buttons drawn and updated on screen; setOptions fills this only in advanced mode.
	 */
	private ObjectList options = new ObjectList();
	public static Button menuWindow;
	private Dialog dialog;
	private Scroller scrollArea;
	private TextScroller cursor = new TextScroller(0);
	private HeaderBar headerBar = new HeaderBar();
	/**
	 * group1End counts skills of kind 1, 2 or 4, and group2End counts kinds 1 to 4. Header rows
	 * follow list indices group1End - 1 and group2End - 1.
	 */
	private static int group1End;
	private static int group2End;
	/**
	 * Kind-3 skills with level >= 0 and rank4 == 0, shown in the second header against
	 * LocalPlayer.autoSkill.
	 */
	public static int availableCount;

	public SkillMenu(String title)
	{
		this.title = title;
		SkillMenu self = this;
		new Button(Strings.learnLabel, 0, self);
		menuWindow = new Button(Strings.assignLabel, 3, self);
		scrollArea = new Scroller();
		super.panelType = 3;
		rowHeight = 32;
		if(compact)
			rowHeight = 36;
		// Text width beside the icon: with width 240, padding 4 and rowHeight 32, the name
		// scroller gets 240 - 43 = 197 pixels.
		cursor = new TextScroller(width - (rowHeight + (padding << 1) + 3));
	}

	public final void rebuildList()
	{
		selected = null;
		// Skill rows plus three header rows, minus the visible height, plus padding. For example,
		// 10 skills, rowHeight 32, height 200 and padding 4 give 416 - 200 + 12 = 228.
		int listHeight = (LocalPlayer.skillList.size() + 1) * rowHeight - height + padding * 3 + (rowHeight << 1);
		scrollArea = new Scroller(x, y, width, height, 0, 0, listHeight, true);
		headerBar.layout(x + width + padding, y + padding / 2, height - (padding << 1), -7967666);
		group1End = 0;
		group2End = 0;
		availableCount = 0;
		for(int index = 0; index < LocalPlayer.skillList.size(); index++)
		{
			Skill skill;
			// Kinds 1, 2 and 4 count toward both boundaries, kind 3 only toward group2End, and any
			// other kind toward neither.
			if((skill = (Skill) LocalPlayer.skillList.get(index)).kind == 1 || skill.kind == 4 || skill.kind == 2)
				group1End++;
			else
			if(skill.kind != 3)
				continue;
			else
			if(skill.level >= 0 && skill.rank4 == 0)
				availableCount++;
			group2End++;
		}

		showInfo = false;
		// In skill mode the first row is preselected; otherwise nothing is selected, and the
		// options and soft commands are cleared.
		if(game.isSkillMode())
		{
			selectedIndex = 0;
			selectCurrent();
		} else
		{
			selectedIndex = -1;
			setOptions(null);
		}
	}

	public final void handleAction(int action, int arg)
	{
		switch(action)
		{
		default:
			break;

		case 1:
			if(selected != null)
				if(arg == 0)
				{
					int parsed = 0;
					try
					{
						// Negative or unparsable input becomes 1, while 0 is sent as given. Values
						// above 32767 wrap when cast to short.
						if((parsed = Integer.parseInt(dialog.input.getText())) < 0)
							parsed = 1;
					}
					catch(Exception e)
					{
						parsed = 1;
					}
					Messenger.get().send(selected.id, (short)parsed);
					game.closeDialog();
				} else
				{
					// arg 1 comes from the confirmation opened by action 2, which always sends one
					// level.
					Messenger.get().send(selected.id, (short)1);
					game.closeDialog();
				}
			break;

		case 0:
			if(selected != null)
			{
				if(LocalPlayer.skillLevels[selected.id] >= Skill.maxCount)
				{
					game.showMessage(Strings.maxLevelMessage);
					options = selected.getTags();
					return;
				}
				// More than one pending point asks for an amount. Exactly one goes straight to the
				// confirmation in action 2, and none does nothing.
				if(LocalPlayer.pendingCount > 1)
				{
					dialog = game.openDialog(Strings.amountPrompt, new Button(Strings.acceptLabel, 1, 0, this), true, Strings.learnLabel);
					game.activeDialog = dialog;
				} else
				if(LocalPlayer.pendingCount == 1)
					handleAction(2, 0);
			}
			break;

		case 2:
			game.showConfirm(Strings.learnPrompt, new Button(Strings.learnLabel, 1, 1, this), true);
			break;

		case 3:
			if(selected != null && selected.level > 0)
			{
				// Config.mode 4 rejects kind 1 skills, and every other mode rejects kind 4.
				if(selected != null && ((Config.mode == 4 && selected.kind == 1) || (Config.mode != 4 && selected.kind == 4)))
				{
					game.showMessage(Strings.classMismatchMessage);
					return;
				}
				ObjectList menuList = new ObjectList();
				menuList.add(new Button("SAVE SKILL", 5, this));
				// Slots 0 to 5, with slot 5 offered only in advanced mode. Labels count 1 to 6 in
				// advanced mode and use Strings.slotNames when numbered. Otherwise they are odd
				// numbers, so slot 2 shows 5.
				for(int slot = 0; slot < 6; slot++)
				{
					if(slot == 99 || !game.advancedMode && slot == 5)
						continue;
					Object placeholder = null;
					Button entry;
					if(game.advancedMode)
						entry = new Button((new StringBuffer()).append(Strings.slotLabel).append(" ").append(slot + 1).toString(), 4, slot, this);
					else
					if(DisplaySettings.numbered)
						entry = new Button((new StringBuffer()).append(Strings.slotLabel).append(" ").append(Strings.slotNames[slot]).toString(), 4, slot, this);
					else
						entry = new Button((new StringBuffer()).append(Strings.slotLabel).append(" ").append((slot << 1) + 1).toString(), 4, slot, this);
					menuList.add(entry);
				}

				game.menus.open(menuList, 2, Strings.assignLabel);
			}
			break;

		case 4:
			if(selected != null)
			{
			    // The slot comes from the menu button's arg, and kind 2 skills are marked wide.
			    UnitInfo info;
                (info = new UnitInfo(selected.category, (short)-1)).skillId = selected.id;
                info.iconId = selected.iconId;
                info.wide = selected.kind == 2;
                LocalPlayer.setSkillSlot(arg, info, null);
                Cursor.animTime = 100;
            }
            break;
			
		case 5:
			if(selected != null)
			{
                // Same as action 4, but always uses slot 2 and also copies the skill into
                // ConfigState.
                UnitInfo info;
                (info = new UnitInfo(selected.category, (short)-1)).skillId = selected.id;
                info.iconId = selected.iconId;
                info.wide = selected.kind == 2;
                LocalPlayer.setSkillSlot(2, info, null);
                Cursor.animTime = 100;
			    ConfigState.itemId = selected.category;
	            ConfigState.sourceX = selected.id;
	            ConfigState.sourceY = selected.iconId;
	            ConfigState.wideFlag = selected.kind == 2;
            }
            return;

        }
	}

	public final void drawList(ScreenGraphics g)
	{
		game.drawHud(g);
		BaseHandler.drawPanel(g, x, y, width, height - padding, (byte)0, 4);
		drawFrame(g);
		int rx = padding;
		int ry = 0;
		BaseHandler.drawLabel(g, Strings.listHeader, rx, 0 + rowHeight / 2 - 2, 0);
		int rowY = 0 + rowHeight;
		if(selectedIndex >= 0 && selectedIndex < LocalPlayer.skillList.size() && InputMode.isActive((byte)1))
		{
			ScreenGraphics g1 = g;
			BaseScreen screen = this;
			// The row top skips the list header plus one row per group header already passed.
			// rowHeight 32, group1End 3 and selectedIndex 4 give 64 + 4 * 32 = 192.
			int highlightY = rowHeight;
			if(screen.selectedIndex >= group1End)
				highlightY += screen.rowHeight;
			if(screen.selectedIndex >= group2End)
				highlightY += screen.rowHeight;
			g1.setColor(-330796);
			// Four 1-pixel lines outline the row: left, right, top and bottom.
			g1.fillRect(screen.padding / 2, highlightY + screen.selectedIndex * screen.rowHeight, 1, screen.rowHeight);
			g1.fillRect(screen.width - screen.padding / 2 - 1, highlightY + screen.selectedIndex * screen.rowHeight, 1, screen.rowHeight);
			g1.fillRect(screen.padding / 2 + 1, (highlightY + screen.selectedIndex * screen.rowHeight) - 1, screen.width - screen.padding - 1, 1);
			g1.fillRect(screen.padding / 2 + 1, highlightY + screen.selectedIndex * screen.rowHeight + screen.rowHeight, screen.width - screen.padding - 1, 1);
		}
		Skill skill = null;
		int level = 0;
		int type = 0;
		String text = "";
		// Only rows within this index range are drawn. With scroll position 320, rowHeight 32 and
		// height 200, the range is 8 to 15.
		int firstVisible = scrollArea.position / rowHeight - 2;
		int lastVisible = height / rowHeight + 1 + firstVisible;
		for(int index = 0; index < LocalPlayer.skillList.size(); index++)
		{
			if(index >= firstVisible && index <= lastVisible)
			{
				text = (skill = (Skill) LocalPlayer.skillList.get(index)).name;
				if(skill.level == -1)
				{
					// Locked skills show frame 3 of the shared icon strip and a locked name.
					BaseHandler.iconStrip.draw(3, rx + rowHeight / 2, rowY + rowHeight / 2, 0, 3, g);
					text = Strings.lockedName;
				} else
				{
					skill.drawIcon(g, rx + rowHeight / 2, rowY + rowHeight / 2);
				}
				if(skill.level == Skill.maxCount)
					text = (new StringBuffer()).append(skill.name).append(Strings.maxSuffix).toString();
				if(skill.level < 0)
					Fonts.disabled.draw(g, text, rx + rowHeight + padding, rowY + padding / 2 + 1, 0);
				else
				if(selectedIndex == index && InputMode.isActive((byte)1) && cursor.overflowing)
				{
					// A selected name wider than its view is clipped to the scroller width and
					// shifted left by its scroll offset. drawFrame then sets the list clip again.
					g.setClip(rx + rowHeight + padding, rowY, cursor.viewWidth - 1, rowHeight);
					Fonts.regular.draw(g, text, (rx + rowHeight + padding) - cursor.scrollOffset, rowY + padding / 2 + 1, 0);
					drawFrame(g);
				} else
				{
					Fonts.regular.draw(g, text, rx + rowHeight + padding, rowY + padding / 2 + 1, 0);
				}
				if(skill.level == -1)
					Fonts.hint.draw(g, Strings.lockedHint, rx + rowHeight + padding, rowY + padding / 2 + game.lineOffset + 1, 0);
				else
				{
					// The second line goes by priority: rank4 status, then level and type for
					// kinds 2 and 3, then the max label. After that comes level plus cost when
					// showLevels is set, and otherwise level with a gauge of cost out of 100.
					if(skill.rank4 == 1)
					{
						Object placeholder = null;
						String label;
						if(skill.kind == 1)
							label = Strings.typeOneStatus;
						else
						if(skill.kind == 3)
							label = Strings.typeThreeStatus;
						else
							label = Strings.otherTypeStatus;
						Fonts.detail.draw(g, label, rx + rowHeight + padding, rowY + padding / 2 + game.lineOffset + 1, 0);
					} else
					if(skill.kind == 3 || skill.kind == 2)
						Fonts.detail.draw(g, (new StringBuffer()).append(Strings.levelLabel).append(": ").append(skill.level).append(" ").append(skill.getTypeName()).toString(), rx + rowHeight + padding, rowY + padding / 2 + game.lineOffset + 1, 0);
					else
					if(skill.level >= Skill.maxCount)
						Fonts.detail.draw(g, Strings.maxLevelLabel, rx + rowHeight + padding, rowY + padding / 2 + game.lineOffset + 1, 0);
					else
					if(game.showLevels)
						Fonts.detail.draw(g, (new StringBuffer()).append(Strings.levelLabel).append(": ").append(skill.level).append("+").append(Item.formatValue(skill.cost, (byte) 1)).toString(), rx + rowHeight + padding, rowY + padding / 2 + game.lineOffset + 1, 0);
					else
					{
						Fonts.detail.draw(g, (new StringBuffer()).append(Strings.levelLabel).append(": ").append(skill.level).toString(), rx + rowHeight + padding, rowY + padding / 2 + game.lineOffset + 1, 0);
						Cursor.drawGauge(g, (byte)3, skill.cost, 100, rx + (rowHeight << 1), rowY + padding / 2 + game.lineOffset + 1, 0, padding << 1, width / 2, 1, false, 0, false, 0);
					}
					if(skill.rarity > 0)
					{
						// height of the visible part of the 22px rarity overlay
						int frame;
						// Rarities 1 to 99 give heights 1 to 20, for example 37 gives 7 + 1 = 8.
						// Rarity 100 and above shows the full 22 rows, cut from the bottom of the
						// source.
						if((frame = skill.rarity / 5) < 20)
							frame++;
						else
						if(frame == 20)
							frame += 2;
						else
							frame = 22;
						g.drawRegion(BaseHandler.sprite, 0, 22 - frame, 22, frame, 0, rx + rowHeight / 2, rowY + rowHeight / 2 + 11, 33);
					}
				}
			}
			rowY += rowHeight;
			// rowY advances for every index, drawn or not, and a header row follows the last skill
			// of each group. With group1End 0 no index matches, so that header is not drawn.
			if(index == group1End - 1)
			{
				BaseHandler.drawLabel(g, (new StringBuffer()).append(Strings.secondGroupHeader).append(": ").append(availableCount).append("/").append(LocalPlayer.autoSkill).toString(), rx, rowY + rowHeight / 2 - 6, 0);
				rowY += rowHeight;
			}
			if(index == group2End - 1)
			{
				BaseHandler.drawLabel(g, Strings.thirdGroupHeader, rx, rowY + rowHeight / 2 - 6, 0);
				rowY += rowHeight;
			}
		}

		game.drawHud(g);
		if(InputMode.isActive((byte)1))
		{
			if(scrollArea.maxPosition > 0)
				headerBar.draw(g);
			// flagged is true for kinds 1 and 4.
			if(showInfo && selected != null)
			{
				boolean flagged = false;
				if(selected.kind == 1 || selected.kind == 4)
					flagged = true;
				drawSkillInfo(g, selected, null, (byte)0, infoX, super.infoY, flagged, null, 0);
			}
			if(options != null && game.isReady())
			{
				for(int index = 0; index < options.size(); index++)
				{
					Button button = (Button) options.get(index);
					button.draw(g, button.posX, button.posY);
				}

			}
			super.drawList(g);
		}
	}

	private void drawFrame(ScreenGraphics g)
	{
		game.drawHud(g);
		// Clips inside the panel border and translates so row 0 sits at the panel top, shifted up
		// by the scroll position.
		g.setClip(x + 2, y + 1, width - 4, (height - 1 - padding) - 1);
		g.translate(x, y);
		g.translate(0, -scrollArea.position);
	}

	public final void tick()
	{
		int previous = scrollArea.position;
		scrollArea.applyPhysics();
		headerBar.setScroll(scrollArea.position, scrollArea.maxPosition);
		// The info panel refreshes only while the list is at rest and not dragged; any movement
		// hides it.
		if(scrollArea.position == previous && !scrollArea.dragging)
		{
			if(selected != null)
				refreshInfo();
		} else
		{
			showInfo = false;
		}
		cursor.updateScroll();
	}

	public final void processInput()
	{
		boolean moved = false;
		if(game.isPressed(1))
		{
			selectedIndex--;
			game.consume(1);
			moved = true;
		} else
		if(game.isPressed(3))
		{
			selectedIndex++;
			game.consume(3);
			moved = true;
		}
		// Keys 0 and 2 switch InputMode to 0 and are consumed.
		if(game.isPressed(0) || game.isPressed(2))
		{
			InputMode.select((byte)0);
			game.consume(0);
			game.consume(2);
		}
		if(moved)
		{
			// A negative result from wrapIndex clears the selection.
			selectedIndex = BaseHandler.wrapIndex(selectedIndex, LocalPlayer.skillList.size() - 1, false);
			if(selectedIndex >= 0)
			{
				if(game.isSkillMode())
				{
					// Centres the row: index 5 with rowHeight 32 and height 200 gives 7 * 32 - 100
					// = 124, plus one row per group header passed.
					int offset = (selectedIndex + 2) * rowHeight - height / 2;
					if(selectedIndex >= group1End)
						offset += rowHeight;
					if(selectedIndex >= group2End)
						offset += rowHeight;
					scrollArea.setOffset(offset);
				}
				selectCurrent();
				showInfo = false;
			} else
			{
				selected = null;
			}
		}
		super.processInput();
		afterInput();
	}

	public final void updateLayout()
	{
		scrollArea.animate();
		if(game.clicked && LocalPlayer.skillList.size() > 0 && game.contains(x, y, width, height))
		{
			int index;
			// rows 0, group1End + 1 and group2End + 2 hold headers, not skills
			if((index = (game.mouseY - y + scrollArea.position) / rowHeight) != 0 && index != group1End + 1 && index != group2End + 2)
			{
				// Subtracts the header rows above. With group1End 3 and group2End 6, rows 1 to 3
				// map to skills 0 to 2, rows 5 to 7 to skills 3 to 5, and row 9 to skill 6.
				if(index > group2End + 1)
					index -= 3;
				else
				if(index > group1End)
					index -= 2;
				else
					index--;
				if(index != selectedIndex && index >= 0 && index < LocalPlayer.skillList.size())
				{
					selectedIndex = index;
					selectCurrent();
				}
			}
			// Any click inside the panel is consumed, even one on a header row.
			game.clicked = false;
		}
		if(options != null)
		{
			for(int index = 0; index < options.size(); index++)
			{
				Button button = (Button) options.get(index);
				button.update();
			}

		}
		super.updateLayout();
	}

	private void selectCurrent()
	{
		if(selectedIndex >= 0 && selectedIndex < LocalPlayer.skillList.size())
		{
			Skill skill;
			if((skill = (Skill) LocalPlayer.skillList.get(selectedIndex)).level == -1)
			{
				selected = null;
				return;
			}
			// Options and the name scroller are reset only when the selection changes, so picking
			// the same row again keeps its scroll state.
			if(selected == null || selected != skill)
			{
				selected = skill;
				if(selected != null)
					setOptions(selected.getTags());
				cursor.setText(skill.name, Fonts.scrolling);
			}
		}
	}

	public final void drawSelection()
	{
		if(selected.level == -1)
			return;
		if(selected != null)
			selected.applyLineWidth(selected.lineWidth);
		updateDialog(selected, x + BaseScreen.infoOffset, y + (selectedIndex + 1) * rowHeight - scrollArea.position + 1 + (padding << 1));
	}

	/**
	 * Clears both soft commands and the button list first, so a null list leaves no options.
	 */
	private void setOptions(ObjectList list)
	{
		((BaseHandler) this).rightCommand = null;
		((BaseHandler) this).leftCommand = null;
		options.clear();
		if(list == null)
			return;
		// In advanced mode the buttons are laid out on screen, and the first two also become
		// firstAction and secondAction. Otherwise the first two become the left and right soft
		// commands, and options stays empty.
		if(game.advancedMode)
		{
			options = list;
			for(int index = 0; index < options.size(); index++)
			{
				Button button;
				Button placed = BaseHandler.layoutButton(button = (Button) options.get(index), index);
				if(index == 0)
					((BaseHandler) this).firstAction = placed;
				if(index == 1)
					((BaseHandler) this).secondAction = placed;
			}

		} else
		{
			for(int index = 0; index < list.size(); index++)
			{
				Button button = (Button) list.get(index);
				if(index == 0)
					((BaseHandler) this).leftCommand = button;
				if(index == 1)
					((BaseHandler) this).rightCommand = button;
			}

		}
	}

	/**
	 * Resets the static state, including the group boundaries that drawing and click mapping read.
	 */
	public static void clears()
	{
		menuWindow = null;
		group1End = 0;
		group2End = 0;
		availableCount = 0;
	}

	public static void cinitclone()
	{
		group1End = 0;
	}

	static 
	{
		Static.regClass(83);
		cinitclone();
	}
}
