/*
 * Shows a window of three rows of icon options, each row holding one chosen option whose index
 * lives in the static selections array, so the choice outlives the window. Keys move the focused
 * row and step its selection, and a tap picks a cell directly; both show that option's
 * description. The OK button sends event 6, which sets Player.autoTarget, marks the window closing
 * and saves settings, and the next update then closes it. setUp has to run before paint or input,
 * since both read optionIds and the layout it builds.
 */
package game8;

public final class SkillMenu extends MenuWindow
{
   /**
    * Per row, the iconSheet frame drawn for each option; the rows have 4, 4 and 2 options.
    */
   private int[][] optionIds;
   /**
    * Chosen option index per row, kept within each row's option count by changeSelection.
    */
   public static int[] selections;
   private int rowHeight;

   static
   {
      Static.regClass(29);
      cinitclone();
   }

   public static void cinitclone()
   {
      selections = new int[3];
   }

   public final void onCommand(int eventId, int param)
   {
      switch (eventId)
      {
      case 6:
         Player.autoTarget = true;
         this.closing = true;
         ResourceLoader.saveSettings();
      default:
      }
   }

   public final void setUp()
   {
      this.optionIds = new int[][] { { 5, 7, 8, 6 }, { 5, 1, 2, 6 }, { 5, 6 } };
      this.font = Fonts.menuFont;
      this.initLayout();
      this.buttons = new ObjectList();
      Button okButton = new Button(Strings.okLabel, 6, this);
      this.buttons.add(okButton);
      this.rightCommand = okButton;
      this.width = GameCanvas.canvasWidth;
      // Width is clamped to 190-210, so a 200-pixel canvas gives width 200 and, being under 210,
      // the narrower 20-pixel columns.
      if (this.width > 210)
         this.width = 210;

      if (this.width < 190)
         this.width = 190;

      this.baseWidth = this.width;
      this.panelWidth = 5;
      this.rowHeight = 28;
      this.columnWidth = 26;
      if (this.width < 210)
         this.columnWidth = 20;

      this.height = 160;
      this.left = GameCanvas.centerX - this.width / 2;
      this.top = GameCanvas.centerY - this.height / 2 - 5;
      if (GameState.isWide)
         this.markerPad = 28;

      this.setFocus(-2, false);
   }

   public final void paint(GfxContext gfx)
   {
      GameState.drawBackground(gfx);
      int y = this.top;
      int x = this.left + 15;
      // The panel and clip start at panelWidth 5, which refreshLayout in update presumably
      // changes.
      this.drawPanel(gfx, GameCanvas.centerX - this.panelWidth / 2, y, this.panelWidth, this.height, 0);
      gfx.setClip(GameCanvas.centerX - this.panelWidth / 2, 0, this.panelWidth, GameCanvas.canvasHeight);
      y += 12;
      gfx.setColor(-805042);
      gfx.fillRoundRect(this.left + 10, y, this.width - 20, 16, 4, 4);
      y += 3;
      Widget.drawBorderedText(gfx, Strings.skillMenuTitle, this.left + this.width / 2, y, 2, 6, 5);
      y += this.rowHeight;
      if (GameState.isKeyMode())
      {
         // highlight of the row focused by the keys
         gfx.setColor(-2458);
         // The column field is used as the focused row index here.
         gfx.fillRect(x + 3 - this.markerPad, y - this.rowHeight / 4 - 1 + this.column * this.rowHeight, this.width - 36 + (this.markerPad << 1), this.rowHeight);
      }

      for (int row = 0; row < this.optionIds.length; ++row)
      {
         // Option cells start 70 pixels in, with the row label right-aligned 14 pixels before the
         // first cell.
         int cellX = x + 70;
         Fonts.rowFont.drawString(gfx, Strings.skillRowLabels[row], cellX - 14, y, Fonts.RIGHT);

         for (int option = 0; option < this.optionIds[row].length; ++option)
         {
            if (option == selections[row])
               gfx.drawImage(Widget.selectionMark, cellX, y + 6, 3);

            if (iconSheet == null)
            {
               // The 20x20 icon sheet is created on first paint.
               iconSheet = new SpriteSheet(Bitmap.load("/interface/automphp.png"), 20, 20);
            }
            else
            {
               iconSheet.drawFrame(this.optionIds[row][option], cellX, y + 6, 0, 3, gfx);
            }

            cellX += this.columnWidth;
         }

         y += this.rowHeight;
      }

      this.drawChildren(gfx);
      if (this.buttons != null)
         for (int i = 0; i < this.buttons.size(); ++i)
         {
            Button button = (Button)this.buttons.get(i);
            button.drawAt(gfx, button.posX, button.posY);
         }

   }

   public final void update()
   {
      this.refreshLayout();
      if (this.closing)
         this.close();
      else
      {
         this.processInput();
         if (GameState.isKeyMode())
            this.handleKeys();

         this.handlePointer();
      }
   }

   public final void handleKeys()
   {
      // Keys 1 and 3 move the focus between the three rows, capped at 0 and 2.
      if (GameState.isKeyPressed(1))
      {
         if (this.column > 0)
            --this.column;

         GameState.clearKey(1);
      }
      else if (GameState.isKeyPressed(3))
      {
         if (this.column < 2)
            ++this.column;

         GameState.clearKey(3);
      }
      else if (GameState.isKeyPressed(0))
      {
         this.changeSelection(-1);
         GameState.clearKey(0);
      }
      else if (GameState.isKeyPressed(2))
      {
         this.changeSelection(1);
         GameState.clearKey(2);
      }
      else if (GameState.keys[5])
      {
         GameState.clearKey(5);
         // Key 5 activates the focused button; with only OK in the list, that sends event 6.
         if (this.buttons != null && this.focusIndex < this.buttons.size())
            ((Button)this.buttons.get(this.focusIndex)).activate();
      }

   }

   private void changeSelection(int delta)
   {
      // Example: row 2 has 2 options, so stepping up from 1 clamps back to 1.
      selections[this.column] += delta;
      if (selections[this.column] > this.optionIds[this.column].length - 1)
         selections[this.column] = this.optionIds[this.column].length - 1;

      if (selections[this.column] < 0)
         selections[this.column] = 0;

      this.showDescription(Strings.skillDescriptions[this.column][selections[this.column]]);
   }

   public final void handlePointer()
   {
      int y = this.top;
      int x = this.left + 15;
      // Rebuilds paint's layout so hit boxes line up with the drawn cells: with top 75 the first
      // row has y = 118, and its cells span y 104 to 132.
      y = y + 12 + 3 + this.rowHeight;

      for (int row = 0; row < this.optionIds.length; ++row)
      {
         int cellX = x + 70;

         for (int option = 0; option < this.optionIds[row].length; ++option)
         {
            if (GameState.pointerPressed && GameState.isPointerIn(cellX - this.columnWidth / 2, y + 6 - this.rowHeight / 2, this.columnWidth, this.rowHeight))
            {
               selections[row] = option;
               // The press is consumed and the method returns, so super.handlePointer does not see
               // this tap.
               GameState.pointerPressed = false;
               this.showDescription(Strings.skillDescriptions[row][option]);
               return;
            }

            cellX += this.columnWidth;
         }

         y += this.rowHeight;
      }

      super.handlePointer();
   }

   public static void clears()
   {
      selections = null;
   }
}
