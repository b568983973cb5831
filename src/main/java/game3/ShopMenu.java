/*
 * Implements a centered dialog with three rows of icons and a single button (action 6). init sets
 * the width (bp.g clamped to 190–210), a height of 160 and the icon spacing, all of which render
 * and checkClicks share. update calls h() once the button has set b_3. Otherwise it handles keys
 * (when bz.m() is true) and taps, and both write the static selections array and show the text for
 * that option from aZ.a_2. Because selections is static, the choices carry over to later dialogs
 * until clears is called.
 */
package game3;

/**
 * Dialog with three rows of icon options. One option per row is selected,
 * either with the keys (up/down to change the row, left/right to change the
 * option) or by clicking on an icon.
 */
public final class ShopMenu extends l {
   /** Icon frame ids, one array per row. */
   private int[][] iconRows;

   /** Currently selected option index for each of the 3 rows. */
   public static int[] selections;

   /** Pixel height of each row. */
   private int rowHeight;

   /**
    * Each row starts at option 0.
    */
   public static void cinitclone() {
      selections = new int[3];
   }

   /**
    * Handles menu button actions.
    *
    * @param actionId the action identifier (6 is the button created in init)
    * @param col      the associated value (unused)
    */
   public final void onAction(int actionId, int col) {
      // The action sets b_3, so the next update call runs h() instead of handling input; the
      // switch then falls into its empty default.
      switch (actionId) {
         case 6:
            N.C = true;
            b_3 = true;
            m.h();
         default:
      }
   }

   public final void init() {
      // The values are frame indices into the l.g_4 strip. The row lengths (4, 4 and 2) set the
      // upper limit for each selection.
      this.iconRows = new int[][]{{5, 7, 8, 6}, {5, 1, 2, 6}, {5, 6}};
      this.b_9 = J.j;
      this.y();
      this.e = new bg();
      ButtonWidget button = new ButtonWidget(aZ.aA, 6, this);
      this.e.a(button);
      this.H = button;
      // Example: bp.g = 240 gives a width of 210, and bp.g = 180 gives 190.
      this.n = bp.g;
      if (this.n > 210) {
         this.n = 210;
      }

      if (this.n < 190) {
         this.n = 190;
      }

      this.O = this.n;
      this.N_4 = 5;
      this.rowHeight = 28;
      this.e_4 = 26;
      // Only the full 210-pixel width uses 26-pixel spacing. Narrower dialogs use 20, so four
      // icons take 80 pixels instead of 104.
      if (this.n < 210) {
         this.e_4 = 20;
      }

      super.o = 160;
      // Centers the dialog on bp.h; bp.i - 80 - 5 places it vertically.
      this.t_5 = bp.h - this.n / 2;
      this.u = bp.i - super.o / 2 - 5;
      if (bz.s) {
         this.R = 28;
      }

      this.a(-2, false);
   }

   public final void render(bC graphics) {
      bz.a(graphics);
      int y = this.u;
      int left = this.t_5 + 15;
      this.h(graphics, bp.h - this.N_4 / 2, y, this.N_4, super.o, 0);
      graphics.d(bp.h - this.N_4 / 2, 0, this.N_4, bp.f);
      y += 12;
      graphics.a(-805042);
      graphics.a(this.t_5 + 10, y, this.n - 20, 16, 4, 4);
      y += 3;
      bk.a(graphics, aZ.aB, this.t_5 + this.n / 2, y, 2, 6, 5);
      y += this.rowHeight;
      if (bz.m()) {
         // highlight bar behind the row under the key cursor
         graphics.a(-2458);
         // The bar for row j starts at rowHeight / 4 + 1 above that row's line, and bz.s widens it
         // by R on both sides.
         graphics.c(left + 3 - this.R, y - this.rowHeight / 4 - 1 + this.j * this.rowHeight, this.n - 36 + (this.R << 1), this.rowHeight);
      }

      for (int row = 0; row < this.iconRows.length; ++row) {
         int cellX = left + 70;
         J.e_3.a(graphics, aZ.x_2[row], cellX - 14, y, 1);

         for (int col = 0; col < this.iconRows[row].length; ++col) {
            if (col == selections[row]) {
               graphics.a(bk.o_2, cellX, y + 6, 3);
            }

            // Loads the 20×20 icon strip lazily; the cell where loading happens draws no icon on
            // that frame.
            if (l.g_4 == null) {
               l.g_4 = new bQ(bE.a("/interface/automphp.png"), 20, 20);
            } else {
               l.g_4.a(this.iconRows[row][col], cellX, y + 6, 0, 3, graphics);
            }

            cellX += this.e_4;
         }

         y += this.rowHeight;
      }

      this.b(graphics);
      if (this.e != null) {
         for (int index = 0; index < this.e.c(); ++index) {
            ButtonWidget button;
            (button = (ButtonWidget) this.e.a(index)).a(graphics, button.p, button.q);
         }
      }

   }

   public final void update() {
      this.z();
      // After the button has been pressed, only h() runs from then on.
      if (this.b_3) {
         this.h();
      } else {
         this.f();
         if (bz.m()) {
            this.handleInput();
         }

         this.checkClicks();
      }
   }

   /**
    * Handles one key per tick in priority order. j stays within rows 0 to 2, and key 5 fires the
    * button at index g.
    */
   public final void handleInput() {
      if (bz.c(1)) {
         if (this.j > 0) {
            --this.j;
         }

         bz.d(1);
      } else if (bz.c(3)) {
         if (this.j < 2) {
            ++this.j;
         }

         bz.d(3);
      } else if (bz.c(0)) {
         this.changeSelection(-1);
         bz.d(0);
      } else if (bz.c(2)) {
         this.changeSelection(1);
         bz.d(2);
      } else if (bz.c[5]) {
         bz.b(5);
         if (this.e != null && g < this.e.c()) {
            ((ButtonWidget)this.e.a(g)).g();
         }
      }

   }

   private void changeSelection(int delta) {
      // Clamps the value to the row. Example: in row 2, which has 2 options, 1 + 1 becomes 1
      // again.
      selections[this.j] += delta;
      if (selections[this.j] > this.iconRows[this.j].length - 1) {
         selections[this.j] = this.iconRows[this.j].length - 1;
      }

      if (selections[this.j] < 0) {
         selections[this.j] = 0;
      }

      this.a(aZ.a_2[this.j][selections[this.j]]);
   }

   public final void checkClicks() {
      int y = this.u;
      int left = this.t_5 + 15;
      y += 15;
      // The first row's line is u + 43, the same as in render (u + 12 + 3 + 28). Each hit box is
      // e_4 wide, centered on the icon.
      int rowY = y + this.rowHeight;

      for (int row = 0; row < this.iconRows.length; ++row) {
         int cellX = left + 70;

         for (int col = 0; col < this.iconRows[row].length; ++col) {
            if (bz.b(cellX - this.e_4 / 2, rowY + 6 - this.rowHeight / 2, this.e_4, this.rowHeight)) {
               selections[row] = col;
               // Consumes the tap and returns, so super.g() is skipped on a tick when an icon was
               // hit.
               bz.k_3 = false;
               this.a(aZ.a_2[row][col]);
               return;
            }

            cellX += this.e_4;
         }

         rowY += this.rowHeight;
      }

      super.g();
   }

   public static void clears() {
      selections = null;
   }

   static {
      // Registers the class under 29, then creates selections.
      Static.regClass(29);
      cinitclone();
   }
}
