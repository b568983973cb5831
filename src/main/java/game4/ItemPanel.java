/*
 * Singleton list dialog over AutoPlayer.itemList with use and drop actions. Choosing or confirming
 * an entry stores it in selected and opens GameState.popupMenu with a button set. Pressing those
 * buttons reaches onPointer, which sends item commands through Network for the stored entry.
 */
package game4;

/************************************************
 * 道具面板
 *
 */
public final class ItemPanel extends ListDialog
{		
	static
	{ Static.regClass(99); cinitclone(); }

	public static boolean loaded;
	public static void cinitclone(){loaded=false;}
	public static void clears(){loaded=false;instance = null;}
	
	private static ItemPanel instance;
	
	/**
	 * Created on first call; clears resets instance, so the next call rebuilds the dialog.
	 */
	public static ItemPanel getInstance()
	{
		if (instance == null)
			instance = new ItemPanel((byte)-2, AutoPlayer.itemList);
		return instance;
	}

	private Button useButton = new Button(Strings.useLabel, 10, this);
	private Button dropButton = new Button(Strings.dropLabel, 11, this);

	private ItemPanel(byte m_scrPos, ObjectList vtItems)
	{
		super((byte)-2, vtItems, Strings.itemsTitle, 200, 180);

		items.removeAllElements();
		// In restricted mode the drop button replaces firstButton, and focusButton is kept as
		// hiddenButton instead of being listed.
		if (!GameState.restricted)
		{
			items.addElement(this.firstButton);
		}
		else
		{
			items.addElement(this.dropButton);
		}

		if (!GameState.restricted)
		{		    	
			items.addElement(this.focusButton);
		}
		else
		{
			this.hiddenButton = this.focusButton;
		}

		this.rightButton = this.focusButton;

		this.leftButton = this.firstButton;
		this.selectButton = this.firstButton;
		
		this.focusIndex = 0;		
		setScrollPosition(0, items);
	}

	public void onPointer(int id, int arg)
	{
		switch (id)
		{
			case 10:
				// Use sends command 1 with the owner id of the entry stored by onChoose or
				// onConfirm; drop sends command 2 with 0.
				if (selected != null)
				Network.getInstance().sendItemCommand((byte)1,
							  selected.ownerId);
				break;
			case 11:
				Network.getInstance().sendItemCommand((byte)2, 0);				
				break;			
			default:
				super.onPointer(id, arg);
				break;
		}
	}

	public final void onChoose()
	{		
		if (entries.size() == 0)
		{				
			return;
		}
		
		// Out-of-range indexes, including -1, open nothing.
		if (selectedIndex < 0 || selectedIndex >= entries.size())
		{							
			return;
		}
		
		selected = (Group)(entries.elementAt(selectedIndex));

		// 不對自己開啟選單
		if (selected == null || selected.ownerId == ((Actor)(GameScreen.mainPlayer)).id)
			return;

		ObjectList list = new ObjectList();
		list.addElement(this.extraButton);
		list.addElement(this.thirdButton);
		list.addElement(this.useButton);
		list.addElement(this.closeButton);
		GameState.popupMenu.show(list, 2, selected.name);
	}

	public final void onConfirm()
	{		
		ObjectList list = new ObjectList();

		String t = Strings.noSelectionTitle;

		if (selectedIndex >= 0 && selectedIndex < entries.size())
		{			
			selected = (Group)(entries.elementAt(selectedIndex));
			if (selected != null)
			{			    				
				list.addElement(this.extraButton);
				list.addElement(this.thirdButton);
				list.addElement(this.useButton);
				list.addElement(this.closeButton);						

				t = selected.name;
			}
		}

		// Drop is appended even with no selection, so the popup always has at least one button,
		// titled noSelectionTitle in that case.
		list.addElement(this.dropButton);

		GameState.popupMenu.show(list, 2, t);
	}

	public final void drawItem(ScreenGraphics g, Group kite, int x, int y, int sx, int w)
	{	    
		if (kite == null)
			return;		
			
		String name = kite.name;
		// A negative level leaves out the level suffix.
		if (kite.level >= 0)
		{
			name = name+" - "+Strings.levelLabel + " " + kite.level;
		}

	    Widget.iconSheet.drawIcon(kite.icon,
						  x + 25,
						  y + 5,
						  0, 3, g);		
		
  	    Fonts.TextRenderer.drawString(g,
							  name,
							  x + 25 + 5,
							  y, 0);

		Fonts.smallFont.drawString(g, kite.description,
									  x + 25,
									  y + GameState.lineHeight,
									  0);

		Actor.drawAvatar(g, kite.headPart,
								  kite.bodyPart,
								  kite.legPart,
								  x + 10,
								  y + rowHeight / 2 + 32,
								  0);
	}
}
