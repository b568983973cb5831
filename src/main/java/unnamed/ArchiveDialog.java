/*
 * Shows a centred, scrollable dialog of ArchiveItem rows and lets the player claim any row whose
 * type is TYPE_READY. Each row has an icon, a name, a current/required count and a state badge.
 * open replaces the shared static archive list, sizes the dialog and builds the scroller and
 * buttons; tick then runs scroller physics, pointer handling and key handling in that order each
 * frame. The selected row lives in selectedIndex, and refreshSelection rebuilds the button list
 * from it so that the OK button appears only for a ready row. Claims go out through
 * Messenger.sendArchiveRequest with the row index, either from the OK button (command 13) or
 * directly from a tap on a ready row.
 */
package unnamed;

/**
 * This screen lists archive goals with their progress; completed goals can be
 * claimed.
 */
public final class ArchiveDialog extends BaseScreen2
{


    /**
     * Shared by every instance and by the static methods; open, render, handleClick, handleInput
     * and refreshSelection all index into it, and clears sets it to null.
     */
    public static ObjectList archive;
    private Button okButton;


    static
    {
        Static.regClass(79);
        // Runs at class load, so archive holds an empty list before open is first called.
        cinitclone();
    }


    public static void cinitclone()
    {
        archive = new ObjectList("MsgArchiDaily.vecArchi");
    }


	/**
	 * Open the dialog with the given items.
	 *
	 * @param title dialog title
	 * @param items archive entries to list
	 */
    public final void open(final String title, final ObjectList items)
    {
        // The previous list object is emptied before the reference is replaced; when archive is
        // null, as after clears, the clear is skipped.
        if (archive != null)
        {
            archive.clear();
        }

        archive = items;

        // Starts from a fixed 260 by 180 size, and each side is then clamped to the screen; the
        // height limit keeps 26 pixels free.
        super.width = 260;
        super.height = 180;

        if (super.width > GameCanvas.screenWidth)
        {
            super.width = GameCanvas.screenWidth;
        }

        if (super.height > (GameCanvas.screenHeight - 26))
        {
            super.height = Game.canvasHeight - 26;
        }

        // Centres the box on both axes, then moves it down 13 pixels; for a 320 by 240 screen this
        // gives left 30 and top 120 - 90 + 13 = 43.
        super.left = ((GameCanvas.screenWidth / 2) - (super.width / 2));
        super.top = ((GameCanvas.screenHeight / 2) -
                                               (super.height / 2)) + 13;

        // Each row is 46 pixels tall; render, handleClick and the touch-mode centring in
        // handleInput all multiply or divide by this value.
        rowHeight = 46;
        super.title = title;
        // The scroll range is the total row height minus the visible list height of height - 60,
        // so five rows in a 180-high box give 5 * 46 - 120 = 110; the value is negative when all
        // rows fit.
        scroller = new Scroller(super.left,
                                            super.top + 38,
                                            super.width,
                                            super.height - 40,
                                            0,
                                            0,
                                            (archive.size() *
                                             rowHeight) - ((super.height) - 60),
                                            false);

        // Command 13 here and -1 on the cancel button are the two cases that onAction handles.
        okButton = new Button(Strings.okLabel, 13, this);
        okButton = BaseHandler.layout(okButton, 0);

        super.closeButton = new Button(Strings.cancelLabel, -1,
                                                  this);

        // The key layout starts on the first row and calls refreshSelection, which puts OK before
        // the close button when that row is ready.
        if (!Game.compactLayout) // laid-out close button, first row selected
        {
            super.selectedIndex = 0;
            super.previousButton = super.closeButton;

            super.closeButton = BaseHandler.layout(super.closeButton,
                                                 2);

            refreshSelection();
        }
        else // close button placed above the list
        {
            // In the compact layout a key user starts with no row selected (-1), while touch mode
            // selects row 0.
            if (Game.isTouchMode())
            {
                super.selectedIndex = 0;
            }
            else
            {
                super.selectedIndex = -1;
            }

            // The close button sits 72 pixels right of centre and 14 pixels above the box, with
            // empty text.
            super.closeButton.setBoundsAndText(super.left +
                                                           (super.width / 2) +
                                                           72, super.top -
                                                           14, BaseScreen.font,
                                                           "");

            // render draws the title 19 pixels higher when an overlay exists, so without one the
            // close button moves down by the same 19 pixels to stay level with the title.
            if (BaseHandler.overlay == null)
            {
                super.closeButton.posY += 19;
            }
        }

        // The close button takes focus and is added to buttons in both layouts.
        super.focusedButton = super.closeButton;

        super.buttons.add(super.closeButton);

    }

    /**
	 * Handle interaction.
	 *
	 * @param cmd command ID
	 * @param value command value
	 */

    public final void onAction(final int cmd, final int value)
    {
        // Command -1 comes from the cancel button; 13 comes from the OK button and claims the
        // selected row, sending its index narrowed to a byte.
        switch (cmd)
        {
            case -1:
                Game.clearInput();
                break;

            case 13:
                Messenger.getInstance().sendArchiveRequest(
                                             (byte) super.selectedIndex,
                                                   (byte) 1);
                break;
        }
    }

	/**
	 * Draw menu.
	 *
	 * @param g the graphics object for drawing the screen
	 */

    public final void render(final ScreenGraphics g)
    {
        // Draws the frame and title first, then the rows inside the clipped and scrolled list area
        // set up by renderFrame, then the buttons after the clip is reset.
        BaseHandler.drawFrame(g,
                                          super.left,
                                          super.top,
                                          super.width,
                                          super.height, 0);

        if (BaseHandler.overlay == null)
        {
            BaseHandler.drawLabel(g,
                                              super.title,
                                              super.left + (super.width / 2),
                                              super.top, 2, 0, 8);
        }
        else
        {
            BaseHandler.drawLabel(g,
                                              super.title,
                                              super.left + (super.width / 2),
                                              super.top - 19, 2, 0,
                                              8);
        }

        // Rows are inset 30 pixels on each side of the box; y starts at the list top and grows by
        // rowHeight per row, while the scroll offset comes from the translate in renderFrame
        // rather than from y.
        int x = super.left + 30;
        int y = super.top + 38;

        final int w = super.width - 60;

        renderFrame(g);

        for (int i = 0; i < archive.size(); i++)
        {
            g.setColor(0xFFA28D68);

            // The selected row gets a one-pixel border in a darker colour and a lighter fill; each
            // row card is inset 5 pixels at top and bottom, leaving 36 of the 46 pixels.
            if (super.selectedIndex == i)
            {
                g.setColor(0xFFB47D33);
                g.fillRect(x - 1, (y + 5) - 1, w + 2, (rowHeight - 10) + 2);

                g.setColor(0xFFE0CF98);
            }

            g.fillRect(x, y + 5, w, rowHeight - 10);

            g.drawImage(BaseHandler.arrowIcon,
                                    (x + 2 + 16),
                                    (y + (rowHeight / 2)), 0x03);

            final ArchiveItem item = (ArchiveItem) archive.get(i);

            short fCode = item.itemId;

            // TYPE_SPECIAL rows use icon code 19 instead of their own itemId, and they show
            // Strings.emptyLabel in place of the name and count.
            if (item.type == ArchiveItem.TYPE_SPECIAL)
            {
                fCode = 19;
            }

			// Looks the icon up in ImageCache.table with 9000 as the last argument; when the
			// result has no image, only the arrow icon drawn just before is visible.
			final ImageRef iconRef = ImageCache.find(fCode, ImageCache
			                                                 .table,
			                                                         (short) 9000);

			if (iconRef.image != null)
			{
				g.drawImage(iconRef.image,
				                        (x + 2 + 16),
				                                (y + (rowHeight / 2)),
				                                             0x03);
			}

			g.setColor(0xFFC9A978);

			if (super.selectedIndex == i)
			{
				g.setColor(0xFFF6E8B0);
			}

			g.fillRect(x + 40, y + 5 + 4, w - 44, 12);

			if (item.type == ArchiveItem.TYPE_SPECIAL)
			{
				Fonts.TextRenderer
				                               .drawText(g, Strings.emptyLabel,
				                                                   x + 42,
				                                                      y + 9, 0);
			}
			else
            {
				Fonts.TextRenderer
				                               .drawText(g, item.name, x + 42,
				                                                   y + 9, 0);

				// The progress text is "current/required", for example 3/10, drawn near the right
				// edge of the row.
				Fonts.smallFont
				                     .drawText(g, new StringBuffer(
				                                                               String
				                                                                   .valueOf(
				                                                                                    item.current
				                                                                    )
				                                                               )
				                                                   .append("/")
				                                                   .append(
				                                                            item.required
				                                                    )
				                                                   .toString(),
				                                            ((x + w) - 6),
				                                                  y + 9, 1);
			}

			// The row detail (a description or a badge) is drawn only when the row's text line at
			// y + 24, shifted by the scroll position, falls strictly between top + 36 and top + 36
			// + height - 70. For example, with top 43, height 180 and position 0, the first row's
			// line at 105 lies inside 79..189.
			if (
			                 ((-super.scroller.position + y + 12 + 12) >
			                  ((super.top + 38) - 2)) &&
			                     ((-super.scroller.position +
			                       y + 12 + 12) <
			                      ((super.top + 38) - 2) +
			                      (super.height - 70))
			)
            {
				// For type 0 rows with a positive cooldown, the description moves left by one
				// pixel per frame and jumps back every cooldown frames, since its x is 55 -
				// frameCounter % cooldown; with cooldown 200 it runs from x + 55 down to x - 144.
				if ((item.cooldown > 0) &&
				    (item.type == 0)) // show cycling description
				{
					// Narrows the clip to a 20-pixel band under the title so the moving text stays
					// inside the row; renderFrame then re-establishes the list clip for the rows
					// that follow.
					g.setClip(x + 40, y + 5 + 12, w - 44, 20);
					Fonts
					                              .smallFont
					                              .drawText(g, item.description,
					                                              x + 55 -
					                                              (Game.frameCounter %
					                                               item.cooldown),
					                                              y + 12 + 12, 0);

					renderFrame(g); // restore clip
				}
				else
				{
					// Each of the three states takes a 28 by 15 cell of buttonSheet, at y 0, 15
					// and 30, with a text label to its left; any other type shows the plain
					// description instead.
					if (item.type == ArchiveItem.TYPE_READY) // player has met goal
					{
						g.drawRegion(BaseHandler.buttonSheet, 0, 0,
						                    28, 15, 0x0, (x + w) - 20,
						                                       y + 30, 0x03);

						Fonts
						                                      .titleFont
						                                      .drawText(g, Strings
						                                                           .okLabel,
						                                                          (x +
						                                                           w) -
						                                        30, y + 25, 1);
					}
					else
                    if (item.type == ArchiveItem.TYPE_LOCKED)
					{
						g.drawRegion(BaseHandler.buttonSheet, 0, 15, 28, 15,
						                    0x0, (x + w) - 20, y + 30,
						                              0x03);

						Fonts
						                                      .normalFont
						                                      .drawText(g, Strings
						                                                           .completeLabel,
						                                                          (x +
						                                                           w) -
						                                        30, y + 25, 1);
					}
					else
                    if (item.type == ArchiveItem.TYPE_SPECIAL)
					{
						g.drawRegion(BaseHandler.buttonSheet, 0, 30, 28, 15,
						                    0x0, (x + w) - 20, y + 30,
						                              0x03);

						Fonts
						                                      .normalFont
						                                      .drawText(g, Strings
						                                                           .specialLabel,
						                                                          (x +
						                                                           w) -
						                                        30, y + 25, 1);
					}
					else
                    {
						Fonts
						                         .smallFont
						                         .drawText(g, item.description,
						                                         x + 42,
						                                              y + 12 +
						                                              12, 0);
					}
				}
			}

			// A two-pixel separator goes under every row except the last.
			y += rowHeight;

			if (i < (archive.size() - 1))
			{
				g.setColor(0xFFD8BA89);
				g.fillRect(x + 6, y - 1, w - 12, 2);
			}
		}

		// The buttons are drawn after the clip is reset, so the list area does not cut them off.
		Game.resetClip(g);

		if (super.buttons != null)
		{
			for (int i = 0; i < super.buttons.size(); i++)
			{
				final Button tmp = (Button) super.buttons
				                                                      .get(i);

				tmp.render(g, tmp.posX, tmp.posY);
			}
		}
	}

    /**
     * Clips drawing to the list area (from left + 28 and top + 36, width - 56 wide and height - 60
     * high) and shifts it up by the scroll position. render calls this before the rows and again
     * after each cycling description.
     */
    private void renderFrame(final ScreenGraphics g)
    {
        Game.resetClip(g);
        g.setClip(super.left + 30 - 2, super.top + 38 - 2,
                  super.width - 60 + 4, super.height - 60);

        g.translate(0, -super.scroller.position);
    }

	/**
	 * Update display.
	 */
    public final void tick()
    {
        // The order matters within a frame: scroller physics come first, then pointer handling,
        // which may claim a row and clear pointerPressed, then keys.
        super.scroller.applyPhysics();
        handleClick();
        handleInput();

        // In the compact layout any press drops the row selection back to -1.
        if (
            Game.compactLayout && Game.wasPressed &&
                (super.selectedIndex != -1)
        )
        {
            super.selectedIndex = -1;
        }
    }

    /**
     * Converts a press inside the list area to a row as (pointerY - listTop + scroll position) /
     * rowHeight; for example, pointerY 150, list top 81 and position 46 give 115 / 46 = 2.
     */
    public final void handleClick()
    {
        super.scroller.updateDragX();

        if (Game.pointerPressed && (archive.size() > 0))
        {
            final int x = super.left + 30;
            final int y = super.top + 38;
            final int w = super.width - 60;
            final int h = super.height - 60;

            if (Game.isInside(x, y, w, h))
            {
                final int index = (Game.pointerY -
                                                            y +
                                                            super.scroller.position) /
                                         rowHeight;

				if ((index >= 0) && (index < archive.size()))
				{
					ArchiveItem item;

					final int i = index;

					item = (ArchiveItem) archive.get(i);

					// A tap on a ready row sends the claim at once, without going through the OK
					// button.
					if (item.type == ArchiveItem.TYPE_READY)
					{
						Messenger.getInstance()
						         .sendArchiveRequest((byte) i, (byte) 1);
					}

					super.selectedIndex = index; // set selection

					// While OK is shown for a row chosen by keys, the buttons follow the tapped
					// row; where OK is not shown (the touch layout) none is added.
					if (super.buttons.indexOf(okButton) >= 0)
					{
						refreshSelection();
					}
				}

                // The press is consumed only when it lands inside the list, so presses elsewhere
                // reach super.handleClick unchanged.
                Game.pointerPressed = false;
            }
        }

        super.handleClick();
    }

    public final void handleInput()
    {
		boolean updated = false;

		// Keys 1 and 3 move the selection by one; the new index then goes through
		// BaseHandler.clampIndex with size - 1 as the upper bound before the buttons are rebuilt.
		if (Game.isKeyDown(1)) // move to previous item
		{
			super.selectedIndex--;

			Game.releaseKey(1);

			updated = true;
		}
		else
        if (Game.isKeyDown(3)) // move to next item
		{
			super.selectedIndex++;

			Game.releaseKey(3);

			updated = true;
		}

		if (updated)
		{
			super.selectedIndex = BaseHandler.clampIndex(
			                                               super.selectedIndex,
			                                                  (archive.size() -
			                                                   1), false);

			refreshSelection();

			// In touch mode the list scrolls so the selected row sits mid-list, at offset (index +
			// 1) * 46 - (height - 60) / 2; index 3 in a 180-high box gives 184 - 60 = 124.
			if (Game.isTouchMode())
			{
				super.scroller.setOffset(((super.selectedIndex +
				                                    1) * rowHeight) -
				                                   ((super.height - 60) / 2));
			}
		}

		updateDialog();

		// updateState runs only outside the compact layout.
		if (!Game.compactLayout)
		{
			updateState();
		}
	}

    /**
     * Rebuilds buttons from scratch. OK comes first, with focusNext and focusPrev pointing to it,
     * only when the selected row is TYPE_READY, and the close button is always added last. A row
     * that is not ready clears both focus links, while a selection of -1 or one beyond the list
     * leaves them as they were.
     */
    private void refreshSelection()
    {
        super.buttons.clear();

        if ((super.selectedIndex >= 0) &&
            (super.selectedIndex < archive.size()))
        {
            final ArchiveItem item = (ArchiveItem) archive
                                                            .get(super.selectedIndex);

            if (item.type == ArchiveItem.TYPE_READY)
            {
                super.focusNext = okButton;
                super.focusPrev = okButton;

                super.buttons.add(okButton);
            }
            else
            {
                super.focusNext = null;
                super.focusPrev = null;
            }
        }

        super.buttons.add(super.closeButton);
    }

    /**
     * Clear archive.
     */
    public static void clears()
    {
        archive = null;
    }


}
