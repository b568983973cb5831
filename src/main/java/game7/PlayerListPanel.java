/*
 * Shows a singleton list of Friend entries from Hero.objects, with the button row set by
 * GameState.compact. Accepting or cancelling opens GameState.popupMenu for the selected entry, and
 * the use and drop buttons (ids 10 and 11) send network messages with codes 1 and 2. drawItem
 * paints each row with icon, name, optional level, status text and sprite.
 */
package game7;

public final class PlayerListPanel
    extends ListDialog
{
    public static boolean initialized = false;
    private MenuButton useButton = new MenuButton(Strings.useLabel, 10, this);
    private MenuButton dropButton = new MenuButton(Strings.dropLabel, 11, this);
    
    private PlayerListPanel(byte b, ObjectList list)
    {
        super((byte)-2, list, Strings.title, 200, 180);
        buttons.clear();
        
        // In compact layout the drop button replaces OK and cancel becomes the default action
        // instead of a listed button.
        if (!GameState.compact)
            buttons.add(okButton);
        else
            buttons.add(dropButton);
        
        if (GameState.compact)
            defaultButton = cancelButton;
        else
            buttons.add(cancelButton);
        
        initialButton = cancelButton;
        leftNeighbor = okButton;
        rightNeighbor = okButton;
        focusIndex = 0;
        
        setButtons(0, buttons);
    }

    public final void onChange(int id, int value)
    {
        switch (id)
        {
            case 10:
                // The use message carries the selected friend's id and is sent only when an entry
                // is selected; drop always sends 0.
                if (selectedItem != null)
                    Net.getInstance().send((byte)1, selectedItem.friendId);
                return;
            case 11:
                Net.getInstance().send((byte)2, 0);
                return;
        }
        
        super.onChange(id, value);
    }

    public final void onAccept()
    {
        // Empty or out-of-range selections do nothing, and the entry whose friendId matches the
        // session actor's ownerId gets no menu.
        if (Inventory.size() == 0)
            return;
        
        if (selectedIndex < 0 || selectedIndex >= Inventory.size())
            return;
        
        selectedItem = (Friend)Inventory.get(selectedIndex);
        
        if (selectedItem != null && selectedItem.friendId != ((Actor)World.session).ownerId)
        {
            ObjectList list;
            (list = new ObjectList()).add(extraButton);
            list.add(optionButton);
            list.add(useButton);
            list.add(backButton);
            GameState.popupMenu.show(list, 2, selectedItem.name);
        }
    }

    /**
     * The menu always opens with at least the drop button; entry actions and the name are added
     * only for a valid selection, otherwise the title is Strings.noTarget.
     */
    public final void onCancel()
    {
        ObjectList list = new ObjectList();
        String label = Strings.noTarget;
        
        if (selectedIndex >= 0 && selectedIndex < Inventory.size())
        {
            selectedItem = (Friend)Inventory.get(selectedIndex);
            
            if (selectedItem != null)
            {
                list.add(extraButton);
                list.add(optionButton);
                list.add(useButton);
                list.add(backButton);
                label = selectedItem.name;
            }
        }
        
        list.add(dropButton);
        GameState.popupMenu.show(list, 2, label);
    }

    public final void drawItem(Painter gfx, Friend item, int x, int y, int width, int height)
    {
        if (item == null)
            return;
        
        String label = item.name;
        
        // A level of 0 or more is appended, e.g. name, " - ", the level label, a space and 5.
        if (item.level >= 0)
            label = new StringBuffer(String.valueOf(label)).append(" - ").append(Strings.levelLabel).append(" ").append(item.level).toString();
        
        Draw.iconSet.draw(item.icon, x + 25, y + 5, 0, 3, gfx);
        Fonts.TextRenderer.draw(gfx, label, x + 30, y, 0);
        Fonts.smallFont.draw(gfx, item.statusText, x + 25, y + GameState.lineHeight, 0);
        Actor.drawSprite(gfx, item.sprite, item.frame, item.palette, x + 10, y + itemHeight / 2 + 32, 0);
    }

    /**
     * Dropping the singleton makes the next getInstance build a fresh panel.
     */
    public static void clears()
    {
        initialized = false;
        instance = null;
    }

    private static PlayerListPanel instance;

    public static PlayerListPanel getInstance()
    {
        if (instance == null)
            return instance = new PlayerListPanel((byte)-2, Hero.objects);

        return instance;
    }
    
    static
    {
        Static.regClass(99);
        cinitclone();
    }

    public static void cinitclone()
    {
        initialized = false;
    }
}
