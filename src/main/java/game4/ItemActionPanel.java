/*
 * Lists the groups in the party list in a single shared dialog and turns a pick into a popup menu
 * of action buttons. onChoose and onConfirm store the picked row in selected and build a menu
 * whose entries depend on the local player's rank in their own group and on the read-only flag.
 * Each button carries an id that comes back through onPointer, which sends a network action, shows
 * a message box or opens another dialog. drawItem renders one row, and onCancel also refreshes
 * group stats from the players every hundredth tick.
 */
package game4;

public final class ItemActionPanel extends ListDialog
{

	 /**
	  * The second argument of each button is the id that onPointer switches on: 3 for use, 7 for
	  * info, 8 for upgrade, 9 for sell and 10 for close.
	  */
	 private Button useButton = new Button(Strings.useLabel, 3, 0, this);
	 private Button infoButton = new Button(Strings.infoLabel + " " + Strings.currency, 7, 0, this);
	 private Button upgradeButton = new Button(Strings.upgradeLabel + " " + Strings.currency, 8, 0, this);
	 private Button sellButton = new Button(Strings.sellLabel + " " + Strings.currency, 9, 0, this);
	 private Button closeButton2 = new Button(Strings.closeLabel, 10, 0, this);
	
	 private ItemActionPanel(byte byte0, ObjectList q)
	{
		super((byte)-1, q, Strings.title, 180, 180);
		primaryButton = focusButton;
		cancelButton = defaultButton;
		confirmButton = firstButton;
	}

	 public void layoutButtons()
	{
		if(GameState.isTouch())
			
			focusIndex = 0;
		// Id 0 matches no case below, so this call goes straight to the parent's onPointer.
		onPointer(0, super.items);
	}

	 public void onPointer(int i, int j)
	{
		switch(i)
		{
		case 3: // '\003'
			// Use needs a row already picked by onChoose or onConfirm. It sends action 2 with the
			// owner of the picked group, while id 7 sends the same action with the local player's
			// own id.
			if(selected != null)
				
				Network.getInstance().sendAction((byte)2, (short)selected.ownerId);
			break;

		case 7: // '\007'
			Network.getInstance().sendAction((byte)2, ((Actor) GameScreen.mainPlayer).playerId);
			break;

		case 8: // '\b'
			Network.getInstance().sendAction((byte)3, ((Actor) GameScreen.mainPlayer).playerId);
			break;

		case 9: // '\t'
			GameState.messageBox.show(Strings.currency, "", "", (byte)0, true);
			GameState.messageBox.add(getInstance());
			break;

		case 10: // '\n'
			Dialog2 dialog2 = new Dialog2();
			dialog2.setParty(((MonsterAI) GameScreen.mainPlayer).allInfoParty);
			GameState.openDialog(dialog2);
			break;

		default:
			super.onPointer(i, j);
			break;
		}
	}

	 public void onChoose()
	{
		if(Layer.size() == 0)
			return;
		selected = (Group)Layer.get(selectedIndex);
		// Only groups owned by another player get this menu, so picking your own group here does
		// nothing.
		if(selected != null && selected.ownerId != ((Actor) GameScreen.mainPlayer).playerId)
		{
			// Rank defaults to 1 when the local player has no group, and in that case Use is
			// offered. A group of rank 2, for example, hides it.
			byte i = 1;
			ObjectList q = new ObjectList();
			Group pawn = Group.findByPlayer(((Actor) GameScreen.mainPlayer).playerId, AutoPlayer.partyList);
			if(pawn != null)
				i = pawn.rank;
			q.add(extraButton);
			q.add(thirdButton);
			q.add(fifthButton);
			if(i == 1)
				q.add(useButton);
			GameState.popupMenu.show(q, 2, selected.name);
		}
	}

	 public void onConfirm()
	{
		if(Layer.size() == 0)
			return;
		selected = (Group)Layer.get(selectedIndex);
		if(selected != null)
		{
			ObjectList q = new ObjectList();
			q.add(infoButton);
			q.add(sellButton);
			q.add(closeButton2);
			byte i = 1;
			Group pawn = Group.findByPlayer(((Actor) GameScreen.mainPlayer).playerId, AutoPlayer.partyList);
			if(pawn != null)
				i = pawn.rank;
			// Rank 1, or having no group, adds upgrade, and also use unless the panel is
			// read-only. Read-only also leaves out the last three entries, which leaves info, sell
			// and close.
			if(i == 1)
				
			{
				q.add(upgradeButton);
				if(!GameState.readOnly)
					q.add(useButton);
			}
			if(!GameState.readOnly)
			{
				q.add(extraButton);
				q.add(thirdButton);
				q.add(fifthButton);
			}
			GameState.popupMenu.show(q, 2, selected.name);
		}
	}

	 public void drawItem(ScreenGraphics c, Group pawn, int i, int j, int k, int l)
	{
		String s = pawn.name;
		// A negative bonus is left out, so a bonus of 3 shows as "name - 3" but a bonus of -1
		// shows only the name.
		if(pawn.bonus >= 0)
			s = s + " - " + pawn.bonus;
		if(k == 0)
			
			Widget.drawLabel(c, s, i, j, 0, (byte)0, (byte)7);
		else
			Fonts.small.drawText(c, s, i, j, 0);
		ChatManager.drawBar(c, (byte)1, pawn.iconId, pawn.iconFrame, i, j + 12, 0, 6, 66, -1, false, 0, false, 0);
		Fonts.normal.drawText(c, Config.formatGold(pawn.price) + " " + Strings.goldUnit + " " + Config.typeName((byte) pawn.kind), i + rowPad, j + 19, 0);
	}

	 public void onCancel()
	{
		super.onCancel();
		// The refresh runs only on ticks that are multiples of 100. Each group owned by a player
		// whose stunTicks is zero gets that player's three stats.
		if(GameState.tick % 100 == 0)
		{
			
			for(int i = 0; i < GameScreen.players.size(); i++)
			{
				Actor prop = (Actor) GameScreen.players.get(i);
				for(int k = 0; k < AutoPlayer.partyList.size(); k++)
				{
					Group pawn;
					if((pawn = (Group)AutoPlayer.partyList.get(k)).ownerId != prop.playerId || prop.stunTicks != 0)
						continue;
					pawn.refresh(prop.statA, prop.statB, prop.statC);
				}

			}
			
		}
	}
	
 ///////////////////////////////////////////

   public static ItemActionPanel getInstance()
   {
          // The panel is built over AutoPlayer.partyList on the first call and then reused.
          // clearStatics drops it, so the next call builds a new one.
          if (instance == null)
          {
                 return instance = new ItemActionPanel((byte)-1, AutoPlayer.partyList);
          }
          else
          {
                 return instance;
          }
   }

   static
   {
          Static.regClass(95);
          initStatics();
   }

   public static void initStatics()
   {
   }

   public static void clearStatics()
   {
          instance = null;
   }

 ///////////////////////////////////////////
 public static ItemActionPanel instance;
 
	
}
