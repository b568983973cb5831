/*
 * Shows a settings dialog with two percentage sliders and a two-way option. Its values are kept in
 * static fields, so they carry over from one panel instance to the next. The key path, which runs
 * only when GameState.isTouch() is true, moves the selected row and steps the values, while the
 * pointer path sets a slider straight from the touch position. The single confirm button, id 4,
 * marks the settings as changed, clears the main player's targets and closes the panel.
 */
package game4;

public final class ResourceSliderPanel extends Dialog2
{


	 /**
	  * Keys move a slider by 10 per step, clamped to 0..90, so 90 plus one step stays 90 and 0
	  * minus one step stays 0. Row 2 ignores the sign of the step and just toggles the option
	  * between 0 and 1.
	  */
	 private void adjustValue(int i)
	{
		if(selectedRow == 0)
			
		{
			barOneValue += i * 10;
			if(barOneValue > 90)
				
				barOneValue = 90;
			if(barOneValue < 0)
				
				barOneValue = 0;
			showMessage(Strings.sliderLabels[0] + barOneValue + "%");
		} else
		if(selectedRow == 1)
			
		{
			barTwoValue += i * 10;
			if(barTwoValue > 90)
				
				barTwoValue = 90;
			if(barTwoValue < 0)
				
				barTwoValue = 0;
			showMessage(Strings.sliderLabels[1] + barTwoValue + "%");
		} else
		if(selectedRow == 2)
			
		{
			selectedOption++;
			if(selectedOption > 1)
				selectedOption = 0;
			showMessage(Strings.sliderLabels[2 + selectedOption]);
		}
	}

	 public void onPointer(int i, int j)
	{
		switch(i)
		{
		case 4:
			// Confirm only sets closing here. updatePanel finishes the close on its next pass.
			AutoPlayer.settingsChanged = true;
			closing = true;
			GameScreen.mainPlayer.currentTarget = null;
			GameScreen.mainPlayer.nextTarget = null;
			owner.layout();
			break;

		default:
			break;
		}
	}

	 public void initLayout()
	{
		font = Fonts.normal;
		layout();
		// The confirm button is the only entry in items, and it also serves as the cancel button.
		items = new ObjectList();
		Button button = new Button(Strings.confirmLabel, 4, this);
		items.add(button);
		cancelButton = button;
		width = 160;
		boxWidth = width;
		dividerWidth = 5;
		rowHeight = 28;
		height = 160;
		// Centers the 160 by 160 panel, raised 5 pixels above the middle of the screen.
		originX = GameCanvas.halfWidth - width / 2;
		originY = GameCanvas.halfHeight - height / 2 - 5;
		setSelection(-2, false);
	}

	 public void drawPanel(ScreenGraphics c)
	{
		GameState.drawBackground(c);
		int i = originY;
		int j = originX + 30;
		// Draws a frame at the horizontal center, then clips later drawing to that strip's width,
		// which starts thin and widens to the panel while it opens.
		drawFrame(c, GameCanvas.halfWidth - dividerWidth / 2, i, dividerWidth, height, 0);
		c.setClipRect(GameCanvas.halfWidth - dividerWidth / 2, 0, dividerWidth, GameCanvas.scaledHeight);
		i += 12;
		c.setColor(-805042);
		c.fillRoundRect(originX + 10, i, width - 20, 16, 4, 4);
		i += 3;
		Widget.drawCaption(c, Strings.sliderTitle, originX + width / 2, i, 2, 6, 5);
		i += rowHeight;
		// On touch a highlight band marks the selected row, moved down by one rowHeight for each
		// step of selectedRow.
		if(GameState.isTouch())
			
		{
			int k = i - rowHeight / 4 - 1;
			int l = 100 + rowHeight;
			ResourceSliderPanel climisoption = this;
			c.setColor(-2458);
			c.fillRect(j - climisoption.rowHeight / 2 + climisoption.padding / 2, k + climisoption.selectedRow * climisoption.rowHeight, l - climisoption.padding / 2, climisoption.rowHeight);
		}
		// The 10 by 10 icon comes from y 0 of the sheet for the first slider and from y 10 for the
		// second.
		c.drawRegion(ChatManager.sliderImage, 0, 0, 10, 10, 0, j + 4, i + 6, 3);
		// The value is drawn as is against a max of 100, so 30 is drawn as 30 of 100.
		ChatManager.drawBar(c, (byte)1, barOneValue, 100, j + 10, i, 0, 12, 90, 1, false, 0, false, 0);
		i += rowHeight;
		c.drawRegion(ChatManager.sliderImage, 0, 10, 10, 10, 0, j + 4, i + 6, 3);
		ChatManager.drawBar(c, (byte)2, barTwoValue, 100, j + 10, i, 0, 12, 90, 1, false, 0, false, 0);
		i += rowHeight;
		Fonts.TextRenderer.drawText(c, Strings.sliderOptionLabel, j, i, 0);
		// The check mark sits at j+55 for option 0 or at j+85 for option 1, the same x positions
		// as the two icons drawn below.
		c.drawImage(Widget.checkIcon, j + 55 + 30 * selectedOption, i + 6, 3);
		// The icon strip loads on the first draw, so the icons appear from the second draw on.
		if(iconStrip == null)
			
			iconStrip = new TileStrip(ImageLoader.load("/interface/automphp.png"), 20, 20);
		else
		{
			iconStrip.draw(0, j + 55, i + 6, 0, 3, c);
			iconStrip.draw(1, j + 85, i + 6, 0, 3, c);
		}
		drawButtons(c);
		if(items != null)
		{
			for(int i1 = 0; i1 < items.size(); i1++)
			{
				Button button = (Button)items.get(i1);
				button.draw(c, button.posX, button.posY);
			}

		}
	}

	 public void updatePanel()
	{
		updateFrame();
		// Once closing is set, the frame keeps updating but no more input is read.
		if(closing)
		{
			finishClose();
			return;
		}
		updateHover();
		if(GameState.isTouch())
			
			handleKeys();
		handleTouch();
	}

	 public void handleKeys()
	{
		if(GameState.isKeyPressed(1))
			
		{
			// Rows run from 0 to 2: the two sliders first, then the option row.
			if(selectedRow > 0)
				
				selectedRow--;
			GameState.consumeKey(1);
		} else
		if(GameState.isKeyPressed(3))
			
		{
			if(selectedRow < 2)
				
				selectedRow++;
			GameState.consumeKey(3);
		} else
		if(GameState.isKeyPressed(0))
			
		{
			adjustValue(-1);
			GameState.consumeKey(0);
		} else
		if(GameState.isKeyPressed(2))
			
		{
			adjustValue(1);
			GameState.consumeKey(2);
		} else
		if(GameState.keyStates[5])
			
		{
			GameState.clearKey(5);
			// The fire key clicks the focused button only when focusIndex is in range.
			if(items != null && focusIndex < items.size())
				
				((Button)items.get(focusIndex)).click();
		}
		refreshLayout();
	}

	 public void handleTouch()
	{
		int j = originY;
		int k = originX + 30;
		// i is the top of the first slider's hit row. The second slider's row is one rowHeight
		// lower and the option row two rowHeights lower.
		int i = j + (15 + rowHeight - rowHeight / 4);
		if(GameState.inRect(k + 10, i, 90, rowHeight))
			
		{
			if(GameState.pointerDown || GameState.dragging)
				
			{
				int l;
				// The pointer x is turned into tens. A pointer 48 px past the bar start gives
				// (48+5)/9 = 5, times 10 gives 50, which is then passed to Widget.sliderValue with
				// 90.
				barOneValue = Widget.sliderValue(l = (GameState.pointerX - (k + 10) + 5) / 9 * 10, 90, false);
				showMessage(Strings.sliderLabels[0] + barOneValue + "%");
			}
		} else
		if(GameState.inRect(k + 10, i + rowHeight, 90, rowHeight))
			
		{
			if(GameState.pointerDown || GameState.dragging)
				
			{
				int l;
				barTwoValue = Widget.sliderValue(l = (GameState.pointerX - (k + 10) + 5) / 9 * 10, 90, false);
				showMessage(Strings.sliderLabels[1] + barTwoValue + "%");
			}
		} else
		if(GameState.hovering(k + 55 - 15, i + (rowHeight << 1), 60, rowHeight) && GameState.tapPending)
			
		{
			if(GameState.pointerX < k + 55 + 15)
				
				selectedOption = 0;
			else
				selectedOption = 1;
			GameState.tapPending = false;
			showMessage(Strings.sliderLabels[2 + selectedOption]);
		}
		// The parent's touch handling still runs after the checks above.
		super.handleTouch();
	}

///////////////////////////////////////////

   public static void initStatics()
   {
          // Each slider starts at 30 and the option at 0.
          barTwoValue = 30;
          barOneValue = 30;
          selectedOption = 0;
   }

   static
   {
          Static.regClass(96);
          initStatics();
   }
   
   public static void clearStatics()
   {
          // clearStatics sets the sliders to 0, not to 30, so the defaults come back only through
          // initStatics.
          barTwoValue = 0;
          barOneValue = 0;
          selectedOption = 0;
   }

/////////////////////////////////////////////


 public static int barTwoValue;
 public static int barOneValue;
 public static int selectedOption;
}
