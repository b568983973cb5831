/*
 * Shows Player.items as a scrollable list of Actor entries through one shared instance. Selecting
 * or cancelling on an entry opens a popup. Its buttons depend on the view-only flag and on the
 * rank of the current character's own entry. The commands those buttons raise come back through
 * onResize, which sends network requests, opens text input or shows an info alert. Every 100th
 * frame onLoad copies hp, max hp and map from matching players into the entries.
 */
package game.ui;

public final class ItemMenu extends ScrollMenu2
{
	private Button 		useButton;
	private Button 		buyButton, sellButton;
	private Button 		dropButton, infoButton;
	
	public static ItemMenu instance;
	
	/**
	 * Built lazily around whatever Player.items holds at that moment; clearStatics resets instance
	 * so the next call builds a fresh menu.
	 */
	public static ItemMenu getInstance()
	{
		if (instance == null)
			instance = new ItemMenu((byte) -1, Player.items);
		
		return instance;
	}
	
	private ItemMenu(byte type, ObjectList items)
	{
		super((byte) -1, items, Strings.menuTitle, 180, 180);
		
		// Command ids 3 and 7 to 10 given here are the cases onResize handles.
		useButton 		= new Button(Strings.useText, 3, 0, this);
		
		buyButton 	    = new Button(Strings.buyText + " " + Strings.itemText, 7, 0, this);
		sellButton 		= new Button(Strings.sellText + " " + Strings.itemText, 8, 0, this);
		dropButton 	    = new Button(Strings.dropText + " " + Strings.itemText, 9, 0, this);
		infoButton 		= new Button(Strings.infoText, 10, 0, this);
		
		backTarget = backButton;
		closeTarget = closeButton;
		firstTarget = firstButton;
	}
	
	public final void layoutItems()
	{
		//Reset the selection in keypad mode.
		if (GameState.isKeypadMode())
			selectedIndex = 0;
		
		layoutRows(0, super.children);
	}
	
	/**
	 * Receives the command ids of the constructor's buttons; any other id goes to the parent. Case
	 * 3 acts only when an entry is selected and sends its charId narrowed to short.
	 */
	public final void onResize(int id, int b)
	{
		switch (id)
		{
			case 3:
				if (selectedItem != null)
					Network2.getInstance().sendRequest((byte) 2, (short)selectedItem.charId);
			
				break;
		
			case 7:
				Network2.getInstance().sendRequest((byte) 2, ((Enemy)GameScreen.gameState).charId);
				break;
		
			case 8:
				Network2.getInstance().sendRequest((byte) 3, ((Enemy)GameScreen.gameState).charId);
				break;
		
			case 9:
				GameState.textInput.open(Strings.itemText, "", "", (byte) 0, true);
				GameState.textInput.setListener(ItemMenu.getInstance());
				break;
		
			case 10:
				Alerts alert;
				(alert = new Alerts()).setContent(((NpcActor)GameScreen.gameState).partyInfoPacket);
				GameState.showAlert(alert);
				break;
		
			default:
				super.onResize(id, b);
		}
	}
	
	public final void onSelect()
	{
		//Ensure there's something selected.
		if (entries.size() == 0)
			return;
		
		//Get the selected entry.
		selectedItem = (Actor)entries.get(selectedRow);
		
		//If it's null, or the player's own entry, bail.
		if (selectedItem == null || selectedItem.charId == ((Enemy)GameScreen.gameState).charId)
			return;
		
		ObjectList buttons = new ObjectList();
		// slot stays 1 when the current character has no entry in Player.items, otherwise it is
		// that entry's rank; only slot 1 offers the use button.
		Object object = Actor.find(((Enemy)GameScreen.gameState).charId, Player.items);
		int slot = 1;
		
		if (object != null)
			slot = ((Actor)object).rank;
		
		buttons.add(okButton);
		buttons.add(cancelButton);
		buttons.add(deleteButton);
		
		if (slot == 1)
			buttons.add(useButton);
		
		GameState.popupMenu.show(buttons, 2, selectedItem.name);
	}
	
	public final void onCancel()
	{
		if (entries.size() == 0)
			return;
		
		selectedItem = (Actor)entries.get(selectedRow);
		
		if (selectedItem == null)
			return;
	
		ObjectList buttons = new ObjectList();
		
		//Add buy/drop, and info.
		buttons.add(buyButton);
		buttons.add(dropButton);
		buttons.add(infoButton);
		
		Object object = Actor.find(((Enemy)GameScreen.gameState).charId, Player.items);
		int slot = 1;
		
		if (object != null)
			slot = ((Actor)object).rank;
		
		if (slot == 1)
		{
			buttons.add(sellButton);
			
			// View-only mode hides use and the ok, cancel and delete buttons, leaving buy, drop,
			// info and, for slot 1, sell.
			if (!GameState.viewOnly)
				buttons.add(useButton);
		}
		
		if (!GameState.viewOnly)
		{
			buttons.add(okButton);
			buttons.add(cancelButton);
			buttons.add(deleteButton);
		}
		
		GameState.popupMenu.show(buttons, 2, selectedItem.name);
	}
	
	public final void drawItem(ScreenCanvas canvas, Actor entry, int x, int y, int t, int c)
	{
		// A negative quantity is left off, while 3 would show as "name - 3"; t of 0 picks styled
		// text, any other value the plain font.
		String display = entry.name;
		
		//Append the quantity.
		if (entry.quantity >= 0)
			display += " - " + entry.quantity;
		
		if (t == 0)
			BasePacketHandler.drawText(canvas, display, x, y, 0, (byte) 0, (byte) 7);
		else
			Fonts.plainFont.drawString(canvas, display, x, y, 0);
		
		//Status bar.
		ChatBox.drawBar(canvas, (byte) 1, entry.hp, entry.maxHp, x, y + 12, 0, 6, 66, -1, false, 0, false, 0);
		
		// The map and job line sits 19 pixels below y, indented by rowPad, under the 66-pixel hp
		// bar drawn at y + 12.
		Fonts.smallFont.drawString(canvas, Collision.mapName(entry.mapId) + " " + Strings.joinText + " " + Collision.jobName((byte) entry.jobId), x + rowPad, y + 19, 0);
	}
	
	public final void onLoad()
	{
		super.onLoad();
		
		// Runs once per 100 frames and compares every player against every item; only players with
		// status 0 update their matching entries.
		if (GameState.frameCount % 100 == 0)
		{
			for (int i = 0; i < GameScreen.players.size(); i++)
			{	
				Enemy enemy = (Enemy) GameScreen.players.get(i);
				
				for (int j = 0; j < Player.items.size(); j++)
				{	
					Actor entry = (Actor)Player.items.get(j);
					
					//Refresh entries that belong to a listed character.
					if (entry.charId == enemy.charId && enemy.status == 0)
						entry.update(enemy.hp, enemy.maxHp, enemy.mapId);
				}
			}	
		}
	}

	public static void initStatics() {
	}

	public static void clearStatics() {
		instance = null;
	}

	static {
		Static.regClass(95);
		initStatics();
	}
}
