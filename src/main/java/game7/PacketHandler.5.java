/*
 * Decodes three kinds of server packets from a PacketBuffer's input stream and turns them into
 * client-side effects and screens. handleEntityAction reads an action header, looks up the source
 * actor, and dispatches on the action id to spawn bullets or shells, move the actor, or affect
 * groups of players. loadNpcTemplates builds Enemy actors from a counted list of records, adding
 * each to the world before spawning it. handleSceneChange decodes a list of items whose layout
 * depends on a dialog kind, gives each a status line, then builds and enters a tabbed screen.
 * Fields are read strictly in sequence, so the order of reads must match the sender, and each
 * handler prints and swallows any exception, leaving the rest of the packet unread.
 */
package game7;

public final class PacketHandler extends Draw
{
    public PacketBuffer packet = null;

    public final void handleEntityAction(PacketBuffer buf)
    {
	try
	{
	    // The header (action byte, source id, level byte, target id) is always read first, before
	    // the actor lookup decides whether the action runs.
	    byte actionId=buf.getInput().readByte();
	    short id=buf.getInput().readShort(); //source id
	    byte targetLevel=buf.getInput().readByte();
	    short targetId=buf.getInput().readShort();
	    Actor actor;

	    // actions 16-18 work on a group and need no source actor
	    if((actor=Actor.find(id, targetLevel))==null || actor.isGone())
	    {
		// Any other action returns here before its own extra fields are read; actions 16-18 never
		// touch actor, so they can run with it null.
		if(!(actionId>=16 && actionId<=18))
		    return;
	    }

	    switch(actionId)
	    {
	    case 0:
		// Hints and tooltip changes apply only when the actor is the local session actor; the
		// bullet below is spawned for any actor.
		if(actor==GameScreen2.session)
		{
		    if(GameScreen2.selectedIndex==13)
			GameScreen2.addHint(13, 0);
		    else if(GameScreen2.session.mapId==20)
			GameScreen2.addHint(19, 0);

		    // Every kind-3 inventory item whose ownerId equals the session's mapId has each
		    // tooltip with slot KIND_FIRST set to kind 4.
		    for(int i=0; i<Hero.inventoryList.size(); i++)
		    {
			Item item=(Item) Hero.inventoryList.get(i);
			if(item.kind==3)
			{
			    if(item.ownerId==GameScreen2.session.mapId)
			    {
				for(int i2=0; i2<item.effects.size(); i2++)
				{
				    Tooltip tooltip=(Tooltip) item.effects.get(i2);
				    if(tooltip.slot==Tooltip.KIND_FIRST)
				    {
					tooltip.kind=4;
				    }
				}
			    }
			}
		    } //for
		}
		GameScreen2.spawnBullet((short)28, 0, actor.posX, actor.posY, actor.heading, actor.level, (byte)actor.team, actor);
		break;
	    case 1:
		// The timer is reset only for the local actor, and only while the state is STATE_PLAY or
		// equals the current screen.
		if(actor==GameScreen2.session && (GameState.state==GameState.STATE_PLAY || GameState.state==GameState.currentScreen))
		    GameState.timer.reset();
		actor.playEffect((byte)3, (short)165, (short)0);
		break;
	    case 2:
	    {
		// Coordinates arrive in units of 24 and are scaled: 5 becomes 120; inputs above 1365
		// exceed the short range and wrap negative after the cast.
		short x=(short) (buf.getInput().readShort()*24);
		short y=(short) (buf.getInput().readShort()*24);
		actor.posX=x;
		actor.posY=y;
		actor.playEffect((byte)3, (short)17, targetId);
		break;
	    }
	    case 3:
		if(actor==null) break;
		{
		    GameScreen2.spawnBullet((short)46, 0, actor.posX, actor.posY, actor.heading, actor.level, (byte)actor.team, actor);
		}
		break;
	    case 4:
	    {
		// Cases 4 and 5 read a short and a kind byte after the header and pass both, with
		// targetId, to spawnShell.
		short damageRadius=buf.getInput().readShort();
		byte kind=buf.getInput().readByte();
		GameScreen2.spawnShell((short)96, 0, actor.posX, actor.posY, damageRadius, kind, (byte)actor.team, actor, targetId);
	    }
	    break;
	    case 5:
	    {
		short distance=buf.getInput().readShort();
		byte kind=buf.getInput().readByte();
		GameScreen2.spawnShell((short)97, 0, actor.posX, actor.posY, distance, kind, (byte)actor.team, actor, targetId);
	    }
	    break;
	    case 6:
		// A second actor reference (short id, byte level) follows the header; the bullet is placed
		// at that target but owned by the source, and resetAnim runs even if the target is not
		// found.
		Actor target=Actor.find((int)buf.getInput().readShort(), buf.getInput().readByte());
		if(target!=null)
		    GameScreen2.spawnBullet((short)101, 0, target.posX, target.posY, target.heading, target.level, (byte)0, actor);
		actor.resetAnim();
		break;
	    case 7:
	    {
		GameScreen2.spawnBullet((short)101, 0, actor.posX, actor.posY, actor.heading, actor.level, (byte)0, actor);
		break;
	    }
	    case 8:
	    {
		// Cases 8 and 9 read one extra byte that becomes the bullet's second argument.
		byte kind=buf.getInput().readByte();
		GameScreen2.spawnBullet((short)104, kind, actor.posX, actor.posY, actor.heading, actor.level, (byte)0, actor);
		break;
	    }
	    case 9:
	    {
		byte kind=buf.getInput().readByte();
		GameScreen2.spawnBullet((short)105, kind, actor.posX, actor.posY, actor.heading, actor.level, (byte)0, actor);
		break;
	    }
	    case 10:
	    {
		GameScreen2.spawnBullet((short)106, 0, actor.posX, actor.posY, actor.heading, actor.level, (byte)0, actor);
		break;
	    }
	    case 11:
	    {
		GameScreen2.spawnBulletAt((short)115, 0, actor.posX, actor.posY, 0, (byte) 0, actor);
		break;
	    }
	    case 12:
	    {
		// The delay and range fields take the heading and level positions in spawnBullet; seven
		// effect ids map to taunt indices 0-6, and an unknown id keeps 0, the same as 180.
		short delay=buf.getInput().readShort();
		byte range=buf.getInput().readByte();
		short effectId=buf.getInput().readShort();
		int taunt=0; //index
		if(effectId==180) taunt=0;
		else if(effectId==181) taunt=1;
		else if(effectId==182) taunt=2;
		else if(effectId==193) taunt=3;
		else if(effectId==233) taunt=4;
		else if(effectId==234) taunt=5;
		else if(effectId==235) taunt=6;
		GameScreen2.spawnBullet((short)127, taunt, actor.posX, actor.posY, delay, range, (byte)0, actor);
	    }
	    break;
	    case 13:
	    {
		short delay=buf.getInput().readShort();
		byte range=buf.getInput().readByte();
		short effectId=buf.getInput().readShort();
		// Same decoding as case 12 with indices offset by 10: effectId 233 gives 14, an unknown id
		// keeps 10.
		int taunt=10; //index
		if(effectId==180)
		    taunt=10;
		else if(effectId==181)
		    taunt=11;
		else if(effectId==182)
		    taunt=12;
		else if(effectId==193)
		    taunt=13;
		else if(effectId==233)
		    taunt=14;
		else if(effectId==234)
		    taunt=15;
		else if(effectId==235)
		    taunt=16;
		GameScreen2.spawnBullet((short)127, taunt, actor.posX, actor.posY, delay, range, (byte)0, actor);
	    }
	    break;
	    case 14:
		// Cases 14 and 15 pass the header's source id and level where other cases pass heading and
		// level.
		GameScreen2.spawnShell((short)130, 0, actor.posX, actor.posY, id, targetLevel, (byte)0, actor, targetId);
		break;
	    case 15:
		GameScreen2.spawnShell((short)131, 0, actor.posX, actor.posY, id, targetLevel, (byte)0, actor, targetId);
		break;
	    case 16:
	    {
		// Every player on level 0 with no group, or in a group other than zoneId, gets effect 1
		// and shell 149.
		short zoneId=buf.getInput().readShort();
		for(int i=0; i<GameScreen2.players.size(); i++)
		{
		    Actor player=(Actor) GameScreen2.players.get(i);
		    if(player.level==0 && (player.group==null || zoneId!=player.group.id))
		    {
			player.applyEffect((short) 1, targetId);
			GameScreen2.spawnShell((short)149, 0, player.posX, player.posY, player.heading, player.level, (byte)0, player, targetId);
		    }
		}
		break;
	    }
	    case 17:
	    {
		// Same filter as case 16; the second shell gets targetId divided by 10, so 250 becomes 25.
		short zoneId=buf.getInput().readShort();
		for(int i=0; i<GameScreen2.players.size(); i++)
		{
		    Actor player=(Actor) GameScreen2.players.get(i);
		    if(player.level==0 && (player.group==null || player.group.id!=zoneId))
		    {
			GameScreen2.spawnShell((short)151, 0, player.posX, player.posY, player.heading, player.level, (byte)0, player, targetId);
			GameScreen2.spawnShell((short)150, 0, player.posX, player.posY, player.heading, player.level, (byte)0, player, targetId/10);
		    }
		}
		break;
	    }
	    case 18:
	    {
		// The opposite filter to cases 16 and 17: only level-0 players whose group id equals
		// zoneId.
		short zoneId=buf.getInput().readShort();
		for(int i=0; i<GameScreen2.players.size(); i++)
		{
		    Actor player=(Actor) GameScreen2.players.get(i);
		    if(player.level==0 && player.group!=null && player.group.id==zoneId)
		    {
			GameScreen2.spawnShell((short)151, 1, player.posX, player.posY, player.heading, player.level, (byte)0, player, targetId);
			player.applyEffect((short) 11, targetId);
		    }
		}
		break;
	    }
	    case 19:
		// The bullet starts at half the actor's height above posY: posY 200 with height 52 gives
		// 174.
		GameScreen2.createBullet((short)80, 0, actor.posX, actor.posY-actor.height/2, (byte)0, null);
		GameScreen2.spawnShell((short)152, 0, actor.posX, actor.posY, id, targetLevel, (byte)0, actor, targetId/10);
		break;
	    case 20:
		// Unlike case 1, this reset does not require the actor to be the local session actor.
		if(GameState.state==GameState.STATE_PLAY || GameState.state==GameState.currentScreen)
		    GameState.timer.reset();
		GameScreen2.spawnBullet((short)153, 0, actor.posX, actor.posY, actor.heading, actor.level, (byte)0, actor);
		break;
	    case 21:
		GameScreen2.spawnShell((short)156, 0, actor.posX, actor.posY, actor.heading, actor.level, (byte)0, actor, targetId);
		break;
	    case 22:
		GameScreen2.spawnBullet((short)159, 0, actor.posX, actor.posY, actor.heading, actor.level, (byte)actor.team, actor);
		break;
	    case 23:
		if(GameState.state==GameState.STATE_PLAY || GameState.state==GameState.currentScreen)
		    GameState.timer.reset();
		GameScreen2.spawnBullet((short)158, 0, actor.posX, actor.posY, actor.heading, actor.level, (byte)0, actor);
		break;
	    case 24:
		GameScreen2.spawnBullet((short)162, 0, actor.posX, actor.posY-2, actor.heading, actor.level, (byte)0, actor);
		break;
	    }
	} //try
	catch(Exception e)
	{
	    e.printStackTrace();
	}
    } //handleEntityAction

    /**
     * Removes leavers before decoding, so that call runs even if the read below fails.
     */
    public static void loadNpcTemplates(PacketBuffer buf)
    {
	GameScreen2.removeLeavers();
	try
	{
	    // The count is a signed byte, so a count above 127 reads as negative and the loop body
	    // never runs.
	    byte itemCount=buf.getInput().readByte();
	    boolean readClientType=false;
	    for(int i=0; i<itemCount; i++)
	    {
		short npcTemplateId=buf.getInput().readShort();
		String staticId=buf.getInput().readUTF();
		String label0=buf.getInput().readUTF();
		String shortDisplayName=buf.getInput().readUTF();
		short spriteTypeId=buf.getInput().readShort();
		short spriteId=buf.getInput().readShort();
		byte kind=buf.getInput().readByte();
		byte variant=buf.getInput().readByte();
		byte effect=buf.getInput().readByte();
		byte flag0=buf.getInput().readByte();
		byte flag1=buf.getInput().readByte();
		Enemy enemy=new Enemy(staticId, label0, npcTemplateId, spriteTypeId, spriteId, effect, flag0, flag1);
		enemy.kind=kind;
		enemy.label=shortDisplayName;
		enemy.variant=variant;
		// A nonzero flag1 means the record carries a position and a sprite list; otherwise it
		// carries two state bytes.
		if(flag1!=0) //placed at a given position with its own sprite list
		{
		    short x=buf.getInput().readShort();
		    short y=buf.getInput().readShort();
		    enemy.setTargetX(x);
		    enemy.setTargetY(y);
		    // Such enemies get a fixed 26 by 52 size, widened to 100 when quality is 4.
		    enemy.height=52;
		    enemy.width=26;
		    if(Config.quality==4)
			enemy.width=100;
		    byte countas=buf.getInput().readByte();
		    // Slots default to -1; each slot has a presence byte and only a value of 1 is followed
		    // by a short, so flags 1,0,1 give [s0, -1, s2].
		    short[] asprite=new short[countas];
		    for(int as=0; as<asprite.length; as++)
			asprite[as]=-1;
		    for(int ai=0; ai<countas; ai++)
		    {
			byte flaga=buf.getInput().readByte();
			if(flaga==1)
			    asprite[ai]=buf.getInput().readShort();
		    }
		    enemy.setSprites(asprite);
		}
		else
		{
		    // Java evaluates arguments left to right, so the first state byte in the stream is the
		    // first argument.
		    enemy.setState(buf.getInput().readByte(), buf.getInput().readByte());
		}
		// Enemies start invisible but active before being added and spawned.
		enemy.visible=false;
		enemy.active=true;
		// The enemy is added to the world, then spawned.
		GameScreen2.addActor(enemy);
		enemy.spawn();

		// A refresh is requested at most once per packet, on the first record of kind 98.
		if(kind==98 && readClientType==false)
		{
		    Net.getInstance().requestRefresh();
		    readClientType=true;
		}
	    }
	}
	catch(Exception ex)
	{
	    ex.printStackTrace();
	}
    } //loadNpcTemplates

    /**
     * Reads source type, source name, dialog kind and item count, then decodes items by dialog
     * kind; an unmatched kind leaves the list empty and the screen is still built.
     */
    public final void handleSceneChange(PacketBuffer buf)
    {
	try
	{
	    byte sourceEntityType=buf.getInput().readByte();
	    String sourceEntityName=buf.getInput().readUTF();
	    byte dialogKind=buf.getInput().readByte();
	    short arraySize=buf.getInput().readShort();

	    ObjectList dialogItemList=new ObjectList();
	    // Null items are skipped; amount above zero gives an added line, otherwise count above
	    // zero gives a removed line, and both zero gives none.
	    if(dialogKind==4 || dialogKind==8)
	    {
		for(int i=0; i<arraySize; i++)
		{
		    Item item=readEntity(buf, true, dialogKind);
		    if(item!=null)
		    {
			if(item.amount>0)
			    item.addLine(Strings.prefix+" "+item.amount+" "+Strings.addedSuffix, (byte)5);
			else if(item.count>0)
			    item.addLine(Strings.prefix+" "+item.count+" "+Strings.removedSuffix, (byte)5);
			dialogItemList.add(item);
		    }
		}
	    }
	    else if(dialogKind==3)
	    {
		for(int i=0; i<arraySize; i++)
		{
		    Item item=readSimpleItemSlot(buf);
		    // Slot and amount are read even when the item is null, keeping the stream aligned for
		    // the next entry; slot 0 means added, any other means removed.
		    byte slot=buf.getInput().readByte();
		    int amount=buf.getInput().readInt();
		    if(item!=null)
		    {
			item.amount=amount;
			item.addLine(Strings.prefix+" "+item.amount+" "+(slot==0 ? Strings.addedSuffix : Strings.removedSuffix), (byte)5);
			dialogItemList.add(item);
		    }
		}
	    }
	    else if(dialogKind==7)
	    {
		for(int i=0; i<arraySize; i++)
		{
		    Item item=readSimpleItem(buf, true);
		    if(item!=null)
		    {
			// Unlike kinds 4 and 8, a removed line is added whenever amount is not positive, even
			// if count is zero.
			if(item.amount>0)
			    item.addLine(Strings.prefix+" "+item.amount+" "+Strings.addedSuffix, (byte)5);
			else
			    item.addLine(Strings.prefix+" "+item.count+" "+Strings.removedSuffix, (byte)5);
			dialogItemList.add(item);
		    }
		}
	    }
	    else if(dialogKind==102)
	    {
		for(int i=0; i<arraySize; i++)
		{
		    Item item;
		    item=readStaticInfo(buf);
		    // Amount and count follow each static-info record in the stream.
		    item.amount=buf.getInput().readInt();
		    item.count=buf.getInput().readShort();
		    if(item!=null)
		    {
			if(item.amount>0)
			    item.addLine(Strings.prefix+" "+item.amount+" "+Strings.addedSuffix, (byte)5);
			else if(item.count>0)
			    item.addLine(Strings.prefix+" "+item.count+" "+Strings.removedSuffix, (byte)5);
			else //0
			{
			    // With both zero, the item counts as equipped only if the session sprite at index
			    // slotIndex equals its playerId; either outcome sets slot 1.
			    boolean isEquipped=false;
			    if(GameScreen2.session.sprite!=null)
			    {
				for(int i2=0; i2<GameScreen2.session.sprite.length; i2++)
				{
				    if(i2==item.slotIndex)
				    {
					if(item.playerId==GameScreen2.session.sprite[i2])
					{
					    item.addLine(Strings.msgEquipped, (byte)4);
					    item.slot=1;
					    isEquipped=true;
					}
				    }
				}
			    }
			    if(isEquipped==false)
			    {
				item.addLine(Strings.msgNotUsable, (byte)1);
				item.slot=1;
			    }
			}
			dialogItemList.add(item);
		    }
		}
		// Items are refreshed once after the whole list is read.
		Net.getInstance().refreshItems();
	    }
	    else if(dialogKind==103 || dialogKind==108)
	    {
		for(int i=0; i<arraySize; i++)
		{
		    // The id compared for the equipped check is the session's targetId, or its stance for
		    // kind 108; type 772 is also flagged as unlocked.
		    short targetId=GameScreen2.session.targetId;

		    if(dialogKind==108)
		    {
			targetId=((Actor)GameScreen2.session).stance;
		    }
		    Item item=readNamedInfo(buf, dialogKind);
		    if(item.typeId==772)
		    {
			item.flagged=true;
			item.addDescription(Strings.msgUnlocked);
		    }
		    item.amount=buf.getInput().readInt();
		    item.count=buf.getInput().readShort();
		    if(item!=null)
		    {
			if(item.amount>0)
			{
			    item.addLine(Strings.prefix+" "+item.amount+" "+Strings.addedSuffix, (byte)5);
			}
			else if(item.count>0)
			{
			    item.addLine(Strings.prefix+" "+item.count+" "+Strings.removedSuffix, (byte)5);
			}
			else //0
			{
			    // With amount and count both zero, a matching typeId is marked equipped in slot 4,
			    // any other is marked not usable in slot 1.
			    if(item.typeId==targetId)
			    {
				item.addLine(Strings.msgEquipped, (byte)4);
				item.slot=4;
			    }
			    else
			    {
				item.addLine(Strings.msgNotUsable, (byte)1);
				item.slot=1;
			    }
			}
			dialogItemList.add(item);
		    }
		}
	    }
	    else if(dialogKind==105)
	    {
		for(int i=0; i<arraySize; i++)
		{
		    Item item=readDialogInfo(buf);
		    item.amount=buf.getInput().readInt();
		    item.count=buf.getInput().readShort();
		    if(item!=null)
		    {
			if(item.amount>0)
			{
			    item.addLine(Strings.prefix+" "+item.amount+" "+Strings.addedSuffix, (byte)5);
			}
			else if(item.count>0)
			{
			    item.addLine(Strings.prefix+" "+item.count+" "+Strings.removedSuffix, (byte)5);
			}
			else
			{
			    // Negative amounts reach this branch: -2 means full, -1 broken in slot 6; itemId
			    // equal to Hero.targetIdNoop is equipped unless the source type is 114.
			    if(item.amount==-2)
			    {
				item.addLine(Strings.msgFull, (byte)5);
			    }
			    else if(item.amount==-1)
			    {
				item.addLine(Strings.msgBroken, (byte)6);
				item.slot=6;
			    }
			    else if(item.itemId==Hero.targetIdNoop && sourceEntityType!=114)
			    {
				item.addLine(Strings.msgEquipped, (byte)4);
				item.slot=4;
			    }
			    else
			    {
				item.addLine(Strings.msgNotUsable, (byte)1);
				item.slot=1;
			    }
			}
			dialogItemList.add(item);
		    }
		}
	    }
	    else if(dialogKind==107)
	    {
		for(int i=0; i<arraySize; i++)
		{
		    // Kind 107 entries build an Item3 from five fields with no separate amount read.
		    short x1=buf.getInput().readShort();
		    short x2=buf.getInput().readShort();
		    String label23=buf.getInput().readUTF();
		    String label28=buf.getInput().readUTF();
		    short count=buf.getInput().readShort();
		    Item item=new Item3(x1, x2, label23, label28, count);
		    if(item.amount>0)
			item.addLine(Strings.prefix+" "+item.amount+" "+Strings.addedSuffix, (byte)5);
		    else if(item.count>0)
			item.addLine(Strings.prefix+" "+item.count+" "+Strings.removedSuffix, (byte)5);
		    dialogItemList.add(item);
		}
	    }
	    else if(dialogKind==11)
	    {
		for(int i=0; i<arraySize; i++)
		{
		    // Kind 11 entries carry a description and are flagged, with no added or removed line.
		    Item item=new Item();
		    item.itemId=buf.getInput().readShort();
		    item.kind=buf.getInput().readByte();
		    item.displayName=buf.getInput().readUTF();
		    item.typeId=buf.getInput().readShort();
		    String description=buf.getInput().readUTF();
		    item.flagged=true;
		    item.addDescription(description);
		    dialogItemList.add(item);
		}
	    }

	    Tab actionTab=null;
	    // A new TabScreen replaces the current screen before tabs are chosen.
	    GameState.currentScreen=new TabScreen(BaseScreen.root, (byte)0);
	    ObjectList tabs=new ObjectList();
	    // The first tab is the inventory for source type 110, none for dialog kind 107, otherwise
	    // the menu panel.
	    if(sourceEntityType==110)
	    {
		GameState.currentScreen.scrolling=true;
		GameState.inventoryScreen=new InventoryTab(Strings.title, Hero.clanList, (byte)4, BaseScreen.root);
		GameState.inventoryScreen.buildButtons();
		tabs.add(GameState.inventoryScreen);
	    }
	    else if(dialogKind==107)
	    {
		GameState.currentScreen.scrolling=true;
	    }
	    else
	    {
		tabs.add(GameState.menuPanel);
	    }
	    // Source type 99 opens a shop tab with its buttons; any other type opens an action menu
	    // over the decoded items.
	    if(sourceEntityType==99)
	    {
		GameState.menuPanel.setMode((byte)2);

		ShopPanel shopPanel;
		Tab shopTab=shopPanel=new ShopPanel(sourceEntityName, Hero.chestList, BaseScreen.root);
		// Each MenuButton is built with shopTab; this first button is not kept in a field.
		new MenuButton(Strings.labelOk, 2, shopTab);
		ShopPanel.okButton=new MenuButton(Strings.labelCancel, 4, shopTab);
		ShopPanel.cancelButton=new MenuButton(Strings.labelCancel, 11, shopTab);
		ShopPanel.infoButton=new MenuButton(Strings.labelInfo, 7, shopTab);
		ShopPanel.sellButton=new MenuButton(Strings.labelSell, 9, shopTab);
		shopTab.widget=new MenuButton(Strings.labelWidget, 10, shopTab);
		ShopPanel.useButton=new MenuButton(Strings.labelBuy, 13, shopTab);

		tabs.add(shopPanel);
	    }
	    else
	    {
		GameState.menuPanel.setMode((byte)1);
		actionTab=new ActionMenu(sourceEntityName, dialogItemList, sourceEntityType,
			BaseScreen.root);
		tabs.add(actionTab);
	    }
	    GameState.currentScreen.setTabs(tabs);
	    // The second tab is selected by default, the first for kind 107.
	    if(dialogKind!=107)
		GameState.currentScreen.selectedIndex=1;
	    else
		GameState.currentScreen.selectedIndex=0;
	    // The screen is entered after tabs and selection are set, and before tabMode and
	    // selectTab.
	    GameState.currentScreen.enter(GameState.timer);
	    if(sourceEntityType==99)
		GameState.currentScreen.tabMode=0;
	    else
		GameState.currentScreen.tabMode=1;
	    GameState.currentScreen.selectTab();

	    // Only source type 101 refreshes the action menu's list, and only when an action menu was
	    // built.
	    if(sourceEntityType==101 && actionTab!=null)
		actionTab.refreshList();
	} //try
	catch(Exception e)
	{
	    e.printStackTrace();
	}
    } //handleSceneChange
}
