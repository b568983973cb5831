/*
 * A modal list panel that draws a scrollable column of Actor rows under a title bar and routes key
 * and pointer input into row selection and button commands. The constructor sizes the panel to the
 * screen and builds buttons whose kind codes come back through fire into onAction. open() then
 * lays out the items and rebuilds the scroller. Each frame, activate2 and handleInput update the
 * selection and buttons, onLoad advances scroll momentum and the tap flash, and drawScreen draws
 * the parent and then the panel shifted by the scroll position. Subclasses supply layoutItems,
 * drawItem, onSelect, onCancel and onItemChosen.
 */
package game.ui;

public class ScrollMenu2 extends ItemLayout {

	/**
	 * The buttons that are drawn, updated and key-navigated; selectedIndex points into this list.
	 */
	public ObjectList children;

	public ScrollController scroller;

	/**
	 * listHeight is the visible list height. selectedRow is the highlighted row, or -1 when there
	 * are none.
	 */
	public int listHeight, selectedRow;

	/**
	 * Frames the row bar stays visible after a tap: activate2 sets it to 5 and onLoad counts it
	 * down.
	 */
	private int flashTimer;

	public int rowPad, selectedIndex;

	public ObjectList items;
	public Actor selectedItem;
	public String title, hint;

	public Button firstButton, backButton, okButton, cancelButton, deleteButton, helpButton, closeButton;

	/**
	 *  if true, an animation is drawn instead of the actor list
	 * 
	 * */
	public boolean expanded, multiSelect;
	/**
	 * vertical offset of the overlay clip area
	 * */
	public int overlayY;

	/**
	 * Example sizing: a 240x320 screen, a 40 px header and a requested height of 400 give
	 * itemHeight 280 and listHeight 280 - 40 - 10 - 30 = 200.
	 */
	public ScrollMenu2(byte menuType, ObjectList items, String hint, int width, int height)
	{
		super(menuType);

		this.hint = "";
		this.title = "";
		this.listHeight = 0;
		this.children = new ObjectList();

		this.flashTimer = 0;
		this.rowPad = 5;

		this.selectedRow = 0;

		this.expanded = false;
		this.multiSelect = false;

		this.items = items;

		this.title = Strings.noEntries;
		this.hint = hint;

		this.itemWidth = GameView.screenWidth - 30;
		this.itemSpacing = 34;

		if (this.itemWidth > width)
		{
			this.itemWidth = width;
		}

		this.itemHeight = height;

		if (this.itemHeight > GameView.screenHeight - GameState.headerHeight)
		{
			this.itemHeight = GameView.screenHeight - GameState.headerHeight;
		}

		this.originX = GameView.halfWidth - this.itemWidth / 2;
		this.originY = GameView.halfHeight - this.itemHeight / 2;

		this.listHeight = itemHeight - GameState.headerHeight -
				10 - Button.DEFAULT_HEIGHT;

		// Each button's kind selects the onAction case it triggers.
		this.firstButton = new Button(Strings.options, 0, 0, this);

		this.backButton = new Button(Strings.back, 2, 0, this);
		this.helpButton = new Button(Strings.details, -1, 0, this);
		this.closeButton = new Button(Strings.select, 100, 0, this);

		this.children.clear();
		this.children.add(this.firstButton);

		// On touch screens the back button becomes an icon in the header instead of joining the
		// key-navigated children.
		if (GameState.touchEnabled)
		{
			this.backButton.setPlacement(originX + 20 + itemWidth -
					40, originY + GameState.headerHeight / 2 - 2 +
					8, Counters.backIcon, "");
			headerButton = this.backButton;
		}
		else {
			this.children.add(this.backButton);
		}

		this.selectedIndex = 0;

		this.scroller = new ScrollController();

		initButtons(0, this.children);

		this.okButton = new Button(Strings.profile, 4, 0, this);
		this.cancelButton = new Button(Strings.message, 5, 0, this);
		this.deleteButton = new Button(Strings.remove, 6, 0, this);

		defaultCursor = backButton;					// default cursor
		escapeButton = closeButton;

		secondCursor = firstButton;				// second default cursor
	}

	/**
	 * Handles a button action. Should be overridden.
	 * 
	 * @param action the button kind
	 * @param index the button value
	 */
	public void onAction(int action, int index)
	{
		switch (action)
		{
		case 0:
			onCancel();
			break;
		case 1:
		case 100:
			onSelect();
			break;

		case 2:

			// Reopens the parent, passing the parent's own parent, so parent must be a BaseScreen.
			if (parent != null)
			{
				parent.open(((BaseScreen) parent).parent);
			}
			else
			{
				GameState.mainScreen.show();
			}
			break;

		case -1:
			if (selectedItem != null)
			{
				Network2.getInstance().requestDetails(selectedItem.id);
			}
			break;
		case 4:
			if (selectedItem != null)
			{
				GameScreen.showProfile(selectedItem.name);
			}
			break;
		case 5:
			if (selectedItem != null)
			{
				GameState.messageScreen.prepare(selectedItem.name, "", "", (byte)0, true);

				GameState.messageScreen.open(GameState.mainScreen);
			}
			break;
		case 6:
			if (selectedItem != null)
			{
				Network2.getInstance().sendRequest((byte)0, selectedItem.id);
			}
			break;

		default:
			break;
		}
	}

	public void updateScroller()
	{
		// The maximum scroll is rows × spacing - listHeight + 2 × rowPad. For example, 10 rows of
		// 34 with listHeight 200 and rowPad 5 gives 150. It turns negative when all rows fit.
		int max = items.size() * itemSpacing - listHeight + (rowPad << 1);

		scroller = new ScrollController(originX, originY + GameState.headerHeight, itemWidth, listHeight, 0, 0, max, true);
	}

	public final void open(BaseScreen parent)
	{
		// Items are laid out before the scroller is rebuilt, so the scroll range uses the final
		// item count.
		super.open(parent);

		layoutItems();
		refreshScroller();
	}

	public void layoutItems() {

	}

	public void drawScreen(ScreenCanvas g)
	{
		if (parent != null) {
			parent.drawScreen(g);
		}

		// While the message screen is current, only the parent is drawn.
		if (GameState.currentScreen == GameState.messageScreen) {
			return;
		}

		GameState.resetClip(g);

		drawTitle(g);

		g.setClipRect(originX, originY + GameState.headerHeight + rowPad,
				itemWidth, listHeight - rowPad);
		// Rows are drawn in scrolled coordinates inside the clip, so anything drawn after this
		// moves with scroll position.
		g.translate(0, -scroller.position);

		final int x = originX + 30, x2 = itemWidth - 60;

		int y = originY + GameState.headerHeight + 10;

		if (expanded) {
			Alerts.loadingAnim.drawFrame(GameState.tick / 6 % Alerts.loadingAnim.count, originX + itemWidth / 2,
					y + itemSpacing, 0, 3, g);
		} else if (items.size() != 0) {
			// The selection bar appears only in key mode or during the tap flash.
			if (selectedRow >= 0 && (GameState.isKeyMode() || flashTimer > 0)) {
				drawRow(g, x, y - 2, itemWidth - 40);
			}

			for (int i = 0; i < items.size(); i ++) {
				drawItem(g, (Actor) items.get(i), x, y, i, x2);

				y += itemSpacing;
			}
		} else {
			Fonts.mediumAlt.draw(g, title, originX + itemWidth / 2,
					originY + itemHeight / 2, 2);
		}

		GameState.resetClip(g);

		if (children != null)
		{
			for (int i = 0; i < children.size(); i ++)
			{
				((Button) children.get(i)).drawAt(g,
						((Button) children.get(i)).posX, ((Button) children.get(i)).posY);
			}
		}

		if (this.headerButton != null)
		{
			headerButton.drawAt(g, headerButton.posX, headerButton.posY);
		}
	}

	public void drawTitle(ScreenCanvas g)
	{
		drawPanel(g, originX, originY, itemWidth, itemHeight, itemHeight);
		g.setColor(-805042);
		g.fillRoundRect(originX + 20, 
				originY + GameState.headerHeight / 2 - 2,
				itemWidth - 40, 16, 4, 4);

		Fonts.large.draw(g, hint, originX + itemWidth / 2,
				originY + GameState.headerHeight / 2, 2);
	}

	public void drawRow(ScreenCanvas g, int x, int y, int width)
	{
		x -= 10;

		g.setColor(-4147789);
		// The bar sits at y + selectedRow × itemSpacing, so it scrolls with the rows.
		g.fillRect(x + rowPad / 2, y + selectedRow * itemSpacing, width - rowPad / 2, itemSpacing);
	}

	public void drawItem(ScreenCanvas g, Actor actor, int x, int y, int i, int x2) {

	}

	public void onLoad()
	{
		scroller.applyMomentum();

		if (parent != null)
		{
			parent.onLoad();
		}

		if (!GameState.game.paused && GameState.popup == null)
		{
			if (flashTimer > 0)
			{
				flashTimer --;
			}
		}
	}

	public void handleInput()
	{
		if (children != null)
		{
			int ln = children.size();

			// Keys 0 and 2 move the button cursor; keys 1 and 3 move the row. clampIndex keeps
			// both in range.
			if (GameState.isKeyMode() && ln > 0)
			{
				int cursor = selectedIndex;

				if (GameState.isKeyDown(0))
				{
					GameState.releaseKey(0);

					selectedIndex --;
				}
				else if (GameState.isKeyDown(2))
				{
					GameState.releaseKey(2);

					selectedIndex ++;
				}

				selectedIndex = BasePacketHandler.clampIndex(
						selectedIndex, ln - 1, false);

				if (cursor != selectedIndex && GameState.isKeyMode())
				{
					for (int i = 0; i < ln; i ++)
					{
						Button btn = (Button) children.get(i);

						if (i == selectedIndex)
						{
							btn.hovered = true;
						}
						else
						{
							btn.hovered = false;
						}
					}
				}
			}
		}

		boolean changed = false;

		if (GameState.isKeyDown(1))
		{
			selectedRow --;

			changed = true;

			GameState.releaseKey(1);
		}
		else if (GameState.isKeyDown(3))
		{
			selectedRow ++;

			changed = true;

			GameState.releaseKey(3);
		}

		if (changed)
		{
			selectedRow = BasePacketHandler.clampIndex(selectedRow, items.size() - 1, false);
			// Keeps the selected row near mid-list. Row 5 with spacing 34 and listHeight 200 gives
			// an offset of 6 × 34 - 100 = 104.
			scroller.setOffset((selectedRow + 1) * itemSpacing - listHeight / 2);
		}
		
		if (GameState.keys[5])
		{
			GameState.clearKey(5);
			
			if (children != null && selectedIndex < children.size()) {
				((Button) children.get(selectedIndex)).fire();
			}
		}

		checkSoftKeys();
	}

	public void activate2()
	{
		scroller.updateDragY();

		super.activate2();

		if (children != null)
		{
			for (int i = 0; i < children.size(); i ++)
			{
				((Button) children.get(i)).updateInput();
			}
		}

		if (GameState.pointerClicked && items.size() > 0 &&
				GameState.isPointerIn(originX, originY + GameState.headerHeight, itemWidth, listHeight))
		{
			GameState.pointerClicked = false;

			int r;
			// The row is (pointerY - list top + scroll position) / itemSpacing. For example, 50 px
			// below the list top, scrolled 40, with spacing 34, gives row 2.
			if ((r = (GameState.pointerY - (originY + GameState.headerHeight) +
					scroller.position) / itemSpacing) >= 0 && r < items.size())
			{
				if (multiSelect)
				{
					// In multi-select mode, a tap within 15 px of x = originX + itemWidth - 30 on
					// any row but the first calls onItemChosen. Any other tap selects the row.
					if (GameState.pointerX < originX + 30 + (itemWidth - 60) +
							15 &&
							GameState.pointerX > originX + 30 + (itemWidth - 60) -
							15 && r > 0)
					{
						onItemChosen((Actor) items.get(r));

						return;
					}
					else
					{
						selectedRow = r;

						onSelect();

						flashTimer = 5;

						return;
					}
				}

				selectedRow = r;

				onSelect();

				flashTimer = 5;
			}
		}
	}

	public final void refreshScroller()
	{
		updateScroller();

		// In key mode the selection stays valid: -1 when the list is empty, 0 when it points past
		// the end.
		if (!GameState.touchEnabled)
		{
			if (items.size() == 0)
			{
				selectedRow = -1;
			}
			if (selectedRow >= items.size())
			{
				selectedRow = 0;
			}
		}
	}

	/**
	 * Should be overwritten
	 */
	public void onSelect()
	{

	}

	/**
	 * Should be overwritten
	 */
	public void onCancel()
	{

	}

	public void onItemChosen(Actor actor)
	{

	}

	public final void drawOverlay(ScreenCanvas g)
	{
		GameState.resetClip(g);

		// Sets up the same scrolled clip as drawScreen, but starting overlayY below originY, ready
		// for the caller's overlay drawing.
		g.setClipRect(originX, originY + overlayY - 1,
				itemWidth, listHeight - rowPad);

		g.translate(0, -scroller.position);
	}
}
