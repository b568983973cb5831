/*
 * Shows the entries of Hero.questList as rows with a state icon, a name and a note, scrollable by
 * keys or touch. The constructor sets the row height and the marquee widths, and layoutItems must
 * run once the screen bounds are known to build the scroller and scrollbar. Key and touch input
 * change the selection through selectItem, which restarts the marquees for the chosen row. Picking
 * the selected row again, or command 0, pushes an Options detail screen. updateScrolls advances
 * the scroll momentum and both marquees each frame.
 */
package game7;

public final class ItemListScreen2 extends BaseScreen
{
	private ScrollController scroller;

	private Quest selectedItem;

	public static MenuButton panel;

	private TextScroller titleScroll = new TextScroller(0);

	private TextScroller priceScroll = new TextScroller(0);

	private EffectLayer gradient = new EffectLayer();

	private int visibleRows = 0;

	public static boolean initialized;

	/**
	 * Resets the static state that all instances share.
	 */
	public static void clears()
	{
		panel = null;

		initialized = false;
	}

	public ItemListScreen2(String params)
	{
		super.params = params;

		scroller = new ScrollController();

		frameStyle = 4;

		rowHeight = 32;

		if (largeLayout)
		{
			rowHeight = 36;
		}
		panel = new MenuButton(Strings.menuLabel, 0, this);

		// Marquee view widths are the screen width less the left indent (margin+16) and the text
		// offsets of 14 for the name and 20 for the note.
		titleScroll = new TextScroller(width - (margin + 16 + 14));

		priceScroll = new TextScroller(width - (margin + 16 + 20));

		// One extra row covers the partly visible rows at the top and bottom edges.
		visibleRows = height / rowHeight + 1;
	}

	public void layoutItems()
	{
		// Maximum scroll, for example 10 quests at row height 32 with height 200 and margin 4
		// gives 320-200+12 = 132; a short list makes it negative.
		int totalHeight = Hero.questList.size() * rowHeight - height + (margin * 3);

		scroller = new ScrollController(x, y, width, height, 0, 0, (totalHeight), true);

		gradient.setBounds(x + width + margin, y + margin / 2, height - (margin << 1), -7967666);

		// Key mode preselects row 0, while touch mode starts with no selection (-1).
		if (GameState.isKeyMode())
		{
			selectedIndex = 0;

			if (Hero.questList.size() > 0)
			{
				selectItem(selectedIndex);

				if (selectedItem != null)
				{
					activeCommand = selectedItem.getCloseCommand();
				}
			}
			else
			{
				activeCommand = null;
			}
			// With an empty list both commands end up null.
			defaultCommand = activeCommand;
		}
		else
		{
			selectedIndex = -1;
		}
	}

	public void onAction(int command, int command_index)
	{
		switch (command)
		{
		case 0:
			// Command 0 opens the detail screen only when a row is selected.
			if (selectedItem == null)
				return;
			openDetail();
			break;
		}
	}

	public void paintItems(Painter g)
	{
		GameState.resetGraphics(g);

		Draw.drawPanel(g, x, y, width, (height - margin), (byte) 0, 4);

		paintFrame(g);

		int left = margin + 16;

		int row_h = rowHeight;

		// Only visible rows are drawn; for example an offset of 70 with rows of 32 starts at row
		// 2, with yPos = 2*margin+64 in list space, since paintFrame has already shifted by the
		// offset.
		int index_start = (scroller.offset / row_h);

		int index_end = index_start + visibleRows;

		int yPos = ((margin << 1) + (row_h * index_start));

		for (int i = index_start; i < index_end; i++)
		{
			if ((i >= 0 && i < Hero.questList.size()))
			{
				Quest q = (Quest) Hero.questList.get(i);

				Draw.icons.draw(q.state + 1, left + 6, yPos + row_h / 4, 0, 3, g);

				// Text is drawn plainly unless this is the selected row, a marquee is running, the
				// screen is active and the scroller has settled; otherwise it is clipped and
				// shifted by the marquee offsets.
				if ((!titleScroll.scrolling && !priceScroll.scrolling) || selectedIndex != i || !GameScreen.isActive((byte) 1) || scroller.offset != scroller.targetOffset)
				{
					if (q.state == 0)
					{
						// Locked quests hide their name, and the type name is appended only for
						// type 0.
						Fonts.lockedFont.drawString(g,  Strings.lockedName + (q.type == 0 ? q.getTypeName() : ""), left + 14, yPos - 2, 0);
					}
					else
					{
						Fonts.nameFont.drawString(g, q.name + q.getTypeName(), left + 14, yPos - 2, 0);
					}
					Fonts.noteFont.drawString(g, q.note, left + 20, yPos + GameState.lineHeight - 2 - 2, 0);
				}
				else
				{
					g.setClip(left + 14, yPos - 2, titleScroll.viewWidth, row_h);

					if (q.state == 0)
					{
						Fonts.lockedFont.drawString(g, Strings.lockedName + (q.type == 0 ? q.getTypeName() : ""), left + 14 - titleScroll.scrollOffset, yPos - 2, 0);
					}
					else
					{
						Fonts.nameFont.drawString(g, q.name + q.getTypeName(), left + 14 - titleScroll.scrollOffset, yPos - 2, 0);
					}

					Fonts.noteFont.drawString(g, q.note, left + 20 - priceScroll.scrollOffset, yPos + GameState.lineHeight - 2 - 2, 0);

					// Restores the list-wide clip after the narrower marquee clip.
					paintFrame(g);
				}

				if (selectedIndex == i && GameScreen.isActive((byte) 1))
				{
					// frameCounter/2 % 3 nudges the arrow left by 0, 1 or 2 pixels so it bobs.
					g.drawRegion(Draw.arrowImage, 0, 0, 12, 16, 4, left - GameState.frameCounter / 2 % 3, yPos + 4, 10);
				}
			}
			yPos += row_h;
		}
		if (GameScreen.isActive((byte) 1))
		{
			super.paintItems(g);

			// The scrollbar appears only when the content overflows.
			if (scroller.maxOffset > 0)
			{
				gradient.paint(g);
			}
		}
	}

	private void paintFrame(Painter g)
	{
		GameState.resetGraphics(g);

		// The clip leaves out the bottom margin, and the translations move the origin to the list
		// top, shifted up by the scroll offset.
		g.setClip(x - 1, y + 1, width + 2, height - 1 - margin - 1);

		g.translate(x, y);

		g.translate(0, -scroller.offset);
	}

	public void updateScrolls()
	{
		scroller.applyMomentum();

		gradient.setPosition(scroller.offset, scroller.maxOffset);

		titleScroll.updateScroll();

		// advance the note marquee, restarting it once it reaches its limit
		if (priceScroll.scrolling)
		{
			priceScroll.ticks++;

			// The note marquee stays still for its first 10 ticks.
			if (priceScroll.ticks > 10)
			{
				priceScroll.scrollOffset += priceScroll.scrollStep;
			}
			if (priceScroll.scrollOffset < priceScroll.scrollLimit)
			{
				return;
			}
		}
		// This also runs when the note is not scrolling, keeping it at zero.
		priceScroll.scrollOffset = 0;

		priceScroll.ticks = 0;
	}

	public void handleInput()
	{
		boolean changed = false;

		// Keys 1 and 3 move the selection up or down; keys 0 and 2 call setStateAll(0) and are
		// consumed.
		if (GameState.isKeyPressed(1))
		{
			selectedIndex--;

			GameState.clearKey(1);

			changed = true;
		}
		else if (GameState.isKeyPressed(3))
		{
			selectedIndex++;

			GameState.clearKey(3);

			changed = true;
		}
		if ((GameState.isKeyPressed(0) || GameState.isKeyPressed(2)))
		{
			GameScreen.setStateAll((byte) 0);

			GameState.clearKey(0);

			GameState.clearKey(2);
		}
		if (changed)
		{
			// The index is clamped to the range of the quest list.
			selectedIndex = Draw.clampIndex(selectedIndex, (Hero.questList.size() - 1), false);

			selectItem(selectedIndex);

			if (selectedItem != null)
			{
				activeCommand = selectedItem.getCloseCommand();

				defaultCommand = activeCommand;
			}
			if (GameState.isKeyMode())
			{
				// Centers the selected row; for example index 4 with rows of 32 and height 200
				// gives 160-100 = 60.
				scroller.setOffset((selectedIndex + 1) * rowHeight - height / 2);
			}
		}

		super.handleInput();
	}

	public void handleTouch()
	{
		scroller.updateVertical();

		if (GameState.pointerPressed && Hero.questList.size() > 0 && GameState.isPointerIn(x, y, width, height))
		{
			// Turns pointer y into a row index in list space; for example 50 pixels below the top
			// at offset 70 gives 120/32 = row 3.
			int index = (GameState.pointerY - y + scroller.offset) / rowHeight;

			if ((index >= 0 && index < Hero.questList.size()))
			{
				// Tapping the selected row opens its detail, and tapping another row only selects
				// it.
				if (index == selectedIndex)
				{
					openDetail();
				}
				else
				{
					selectedIndex = index;
				}
				selectItem(selectedIndex);

				activeCommand = selectedItem.getCloseCommand();
			}
			// The press is consumed even when it misses every row.
			GameState.pointerPressed = false;
		}
		super.handleTouch();
	}

	private void selectItem(int index)
	{
		// get returns null for an out-of-range index such as -1, leaving selectedItem null.
		selectedItem = (Quest) Hero.questList.get(index);
		if (selectedItem != null)
		{
			String name = selectedItem.name + selectedItem.getTypeName();
			if (selectedItem.state == 0)
			{
				name = Strings.lockedName;
			}
			// A locked quest scrolls the locked name alone, without the type name.
			titleScroll.startScroll(name, Fonts.TextRenderer);

			priceScroll.startScroll(selectedItem.note, Fonts.noteFontInfo);
		}
	}

	private void openDetail()
	{
		Options boxDetailViewOptionsScreen = new Options();

		boxDetailViewOptionsScreen.setQuest(selectedItem, false);

		GameState.pushScreen(boxDetailViewOptionsScreen);
	}

	public static void cinitclone() 
	{
		initialized = false;
	}

	/**
	 * On class load, registers the class with Static under 65 and clears the initialized flag.
	 */
	static 
	{
		Static.regClass(65);
		cinitclone();
	}
}
