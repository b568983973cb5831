/*
 * A single shared shop list over Player.partyList, built on the first getInstance and dropped by
 * clearStatics. Choosing an entry opens a popup whose actions depend on who owns the entry, the
 * current player's tier and Game.locked. onAction answers each action id, mostly by sending a
 * packet or opening another screen. Every 100 frame ticks, the entries are moved to the positions
 * of the players that own them.
 */
package game5;

public final class ShopScreen extends ScrollMenu2
{
    private MenuItem sellButton;
    private MenuItem buyButton;
    private MenuItem equipButton;
    private MenuItem useButton;
    private MenuItem closeButton3;
    public static ShopScreen instance;

    public static ShopScreen getInstance()
    {
        if (instance == null)
            instance = new ShopScreen((byte)-1, Player.partyList);
        return instance;
    }

    private ShopScreen(byte b, ObjectList itemList)
    {
        super((byte)-1, itemList, Strings.shopTitle, 180, 180);
        sellButton = new MenuItem(Strings.sellLabel, 3, 0, this);
        buyButton = new MenuItem(Strings.buyVerb + " " + Strings.itemNoun, 7, 0, this);
        equipButton = new MenuItem(Strings.equipVerb + " " + Strings.itemNoun, 8, 0, this);
        useButton = new MenuItem(Strings.useVerb + " " + Strings.itemNoun, 9, 0, this);
        closeButton3 = new MenuItem(Strings.closeLabel, 10, 0, this);
        closeButton = closeSlot;
        helpButton = helpSlot;
        confirmButton = confirmSlot;
    }

    public final void onLayout()
    {
        if (Game.isTouched())
            focusIndex = 0;
        layoutRow(0, super.buttons);
    }

    public final void onAction(int action, int param)
    {
        switch(action)
        {
        case 10:
            MessageBox messagebox = new MessageBox();
            messagebox.setPacket(((Monster3)GameScreen.gameState).partyInfoPacket);
            Game.showDialog(messagebox);
            break;
        // Action 9 pushes a navigation entry and shows this same shop instance again.
        case 9: 
            Game.screens.addEntry(Strings.itemNoun, "", "", (byte)0, true);
            Game.screens.setScreen(getInstance());
            break;
        case 7: 
            // Actions 7 and 3 send the same packet type 2: action 7 with the current player's id,
            // action 3 with the owner of the selected entry.
            Network.instance().send((byte)2, ((Actor)GameScreen.gameState).id);
            break;
        case 8: 
            Network.instance().send((byte)3, ((Actor)GameScreen.gameState).id);
            break;
        case 3:
            if (selected != null)
                Network.instance().send((byte)2, (short)selected.ownerId);
            break;
        default:
            super.onAction(action, param);
            break;
        }
    }

    public final void onChoose()
    {
        ObjectList menuItems;
        if (Inventory.size() == 0)
            return;
        selected = (Item2)Inventory.get(selectedIndex);
        // No popup opens for an empty list or for the current player's own entry.
        if (selected == null || selected.ownerId == ((Actor)GameScreen.gameState).id)
            return;
        menuItems = new ObjectList();
        Item2 item = Item2.findByOwner(((Actor)GameScreen.gameState).id, Player.partyList);
        // The tier comes from the current player's own party entry and defaults to 1 when there is
        // none; only tier 1 adds the sell action.
        byte tier = item != null ? item.tier : (byte)1;
        menuItems.add(actionButton);
        menuItems.add(cancelButton);
        menuItems.add(deleteButton);
        if (tier == 1)
            menuItems.add(sellButton);
        Game.popupMenu.show(menuItems, 2, selected.name);
    }

    public final void onCancel()
    {
        ObjectList menuItems;
        if (Inventory.size() == 0)
            return;
        selected = (Item2)Inventory.get(selectedIndex);
        if (selected == null)
            return;
        menuItems = new ObjectList();
        // Buy, use and close are always offered. Equip needs tier 1, and sell plus the three
        // parent actions are hidden while Game.locked is set.
        menuItems.add(buyButton);
        menuItems.add(useButton);
        menuItems.add(closeButton3);
        Item2 item = Item2.findByOwner(((Actor)GameScreen.gameState).id, Player.partyList);
        byte tier = item != null ? item.tier : (byte)1;
        if (tier == 1)
        {
            menuItems.add(equipButton);
            if (!Game.locked)
                menuItems.add(sellButton);
        }
        if (!Game.locked)
        {
            menuItems.add(actionButton);
            menuItems.add(cancelButton);
            menuItems.add(deleteButton);
        }
        Game.popupMenu.show(menuItems, 2, selected.name);
    }

    public final void renderItem(Painter painter, Item2 item, int x, int y, int state, int param1)
    {
        String name = item.name;
        // A negative count hides the quantity: a count of 3 shows as name - 3, while -1 shows the
        // bare name.
        if (item.count >= 0)
            name = name + " - " + item.count;
        // State 0 draws the name in the normal style and any other state in the title font. The
        // icon goes 12 pixels lower, and price, currency and type go 19 pixels lower.
        if (state == 0)
            Assets.drawText(painter, name, x, y, 0, (byte)0, (byte)7);
        else
            Fonts.titleFont.drawText(painter, name, x, y, 0);
        ClientState.drawSlider(painter, (byte)1, item.iconId, item.iconFrame, x, y + 12, 0, 6, 66, -1, false, 0, false, 0);
        Fonts.font.drawText(painter, Config.formatPrice(item.price) + " " + Strings.goldUnit + " " + Config.describeType((byte)item.type), x + super.padding, y + 19, 0);
    }

    public final void onUpdate()
    {
        super.onUpdate();
        // The position sync runs once every 100 ticks. It pairs each party entry with every listed
        // player of matching id whose state is 0.
        if (Game.frameTick % 100 != 0)
            return;
        for (int i = 0; i < GameScreen.vecPlayers.size(); i++)
        {
            Actor actor = (Actor)GameScreen.vecPlayers.get(i);
            for (int j = 0; j < Player.partyList.size(); j++)
            {
                Item2 item;
                if ((item = (Item2)Player.partyList.get(j)).ownerId == actor.id && actor.state == 0)
                    item.setPosition(actor.posX, actor.posY, actor.posZ);
            }

        }
    }

    public static void initStatics()
    {
    }

    public static void clearStatics()
    {
        instance = null;
    }

    static 
    {
        Static.regClass(95);
        initStatics();
    }
}
