/*
 * Shop-tab list whose behaviour depends on a numeric state code fixed at construction. The
 * constructor builds the command buttons and seeds a preview of the world actor. onCommand turns
 * button commands into confirmation dialogs, quantity menus or Dispatcher requests. createItems
 * records the highlighted item and returns its context-menu options, and refreshAll rewrites the
 * status line of each item with zero extra and zero rarity against the world actor's look, style,
 * equipment or target, then rebuilds the list through createItems. Buttons and the preview actor
 * are static, so every new instance replaces the previous one's, and updateExtra animates that
 * shared preview each tick.
 */
package game10;

public final class ActionMenu extends ShopTab
{
	public static MenuButton backButton;
	public static MenuButton dismissButton;
	public static MenuButton attackButton;
	public static MenuButton useButton;
	public static MenuButton equipButton;
	public static MenuButton removeButton;
	public static MenuButton moveButton;
	public static MenuButton dropButton;
	private static MenuButton skillButton;
	private static MenuButton tradeButton;
	/**
	 * Amounts offered by command 4's quantity menu; each becomes an "xN" button that sends command
	 * 14 with N as its id.
	 */
	private int[] quantityOptions = { 1, 5, 20 };
	/**
	 * Look id last set by setPreview(7, ...); stays -1 until then, and updateExtra starts cycling
	 * only when it equals 772.
	 */
	private short mode = -1;
	/**
	 * Counts look changes in updateExtra's cycle; only its value modulo 3 is used.
	 */
	private short animStep = 0;
	/**
	 * One actor shared by all instances, drawn by drawOverlay for state codes 103, 105, 112, 113
	 * and 114; created in cinitclone and nulled by clears.
	 */
	private static Actor2 previewPanel;
	
	/**
	 * Runs from the static initializer, so the preview exists before any constructor calls
	 * setPreview or setPreviewStatic.
	 */
	public static void cinitclone()
	{
		previewPanel = new Actor2();
	}
	
	public ActionMenu(String title, ObjectList items, byte stateCode, int position)
	{
	    super(title, items, items.size(), position);
	    super.stateCode = stateCode;
	    // Layout 1 by default and 8 only for state code 6, set before the buttons and items are
	    // built.
	    layoutMode = 1;
	    if(stateCode == 6)
	        layoutMode = 8;
	    // Seeds the preview from the world actor before any item is chosen: 103 and 112 copy
	    // style, look, tone, pose, variant and accessory, while 105, 113 and 114 also copy
	    // extraParts.
	    if(super.stateCode == 103)
	        setPreview(-1, 0);
	    else if(super.stateCode == 112)
	        setPreview(-1, 0);
	    else if(super.stateCode == 105 || super.stateCode == 113 || super.stateCode == 114)
	        setPreviewStatic(-1, null);
	    // Buttons are rebuilt on each construction into static fields, so they always refer to the
	    // newest menu. Buttons with command 3 carry an id (0, 1, 2 or 3) that picks which
	    // confirmation onCommand shows.
	    attackButton = new MenuButton(Texts.toggleOnLabel, 11, this);
	    useButton = new MenuButton(Texts.toggleOffLabel, 12, this);
	    equipButton = new MenuButton(Texts.useLabel, 13, this);
	    removeButton = new MenuButton(Texts.useAltLabel, 13, this);
	    moveButton = new MenuButton(Texts.actionLabel, 3, 1, this);
	    dismissButton = new MenuButton(Texts.altActionLabel, 4, this);
	    backButton = new MenuButton(Texts.altActionLabel, 3, 0, this);
	    dropButton = new MenuButton(Texts.actionLabel, 3, 2, this);
	    skillButton = new MenuButton(Texts.panelLabel, 15, this);
	    tradeButton = new MenuButton(Texts.menuTitle, 16, this);
	    primaryButton = new MenuButton(Texts.actionLabel, 10, this);
	    // For 113 and 114 the move button uses id 3, so its confirmation is the plain "prefix,
	    // base name, ?" prompt.
	    if(super.stateCode == 113 || super.stateCode == 114)
	        moveButton = new MenuButton(Texts.actionLabel, 3, 3, this);
	    // Items are loaded last, after the buttons and preview exist.
	    reloadItems();
	}

    /**
     * Handles button commands by number; id is the button's second number, a variant or a
     * quantity. Commands that act on an item return without effect when nothing is selected.
     */
    public final void onCommand(int cmd, int id)
    {
        switch(cmd)
        {
        case 3: // '\003'
            if(super.selectedItem == null)
                return;
            // State codes 116 and 118 skip any price and confirm with the display name; accepting
            // sends command 5.
            if(super.stateCode == 116 || super.stateCode == 118)
            {
                GameState2.showConfirm((new StringBuffer(String.valueOf(Texts.actionPrefix))).append(super.selectedItem.displayName).append(".").toString(), new MenuButton(Texts.acceptLabel, 5, 1, this), true);
                return;
            }
            if(id == 1)
            {
                // The cost line prefers extra: extra 30 gives "costPrefix 30 extraUnit."; extra 0
                // with rarity 5 switches to "costPrefix 5 rarityUnit."; when both are at most zero
                // the line is empty.
                String desc = (new StringBuffer(String.valueOf(Texts.costPrefix))).append(" ").append(((Item)super.selectedItem).extra).append(" ").append(Texts.extraUnit).append(".").toString();
                if(((Item)super.selectedItem).extra == 0)
                    desc = (new StringBuffer(String.valueOf(Texts.costPrefix))).append(" ").append(super.selectedItem.rarity).append(" ").append(Texts.rarityUnit).append(".").toString();
                if(((Item)super.selectedItem).extra <= 0 && super.selectedItem.rarity <= 0)
                    desc = "";
                GameState2.showConfirm((new StringBuffer(String.valueOf(Texts.confirmPrefix))).append(super.selectedItem.baseName).append("?\n").append(desc).toString(), new MenuButton(Texts.altActionLabel, 5, 1, this), true);
                return;
            }
            if(id == 2)
            {
                // Zero rarity gives a bare prompt; any other rarity appends it as a cost.
                if(super.selectedItem.rarity == 0)
                {
                    GameState2.showConfirm((new StringBuffer(String.valueOf(Texts.actionPrefix))).append(super.selectedItem.baseName).append(Texts.actionSuffix).toString(), new MenuButton(Texts.actionLabel, 5, 1, this), true);
                    return;
                } else
                {
                    GameState2.showConfirm((new StringBuffer(String.valueOf(Texts.actionPrefix))).append(super.selectedItem.baseName).append(Texts.actionSuffix).append(" ").
                            append(Texts.costPrefix).append(" ").append(super.selectedItem.rarity).append(" ").append(Texts.rarityUnit).append(".").toString(), new MenuButton(Texts.actionLabel, 5, 1, this), true);
                    return;
                }
            }
            if(id == 3)
            {
                GameState2.showConfirm((new StringBuffer(String.valueOf(Texts.actionPrefix))).append(super.selectedItem.baseName).append("?").toString(), new MenuButton(Texts.actionLabel, 5, 1, this), true);
                return;
            } else
            {
                // Any other id, 0 from backButton for example, asks about a single unit.
                GameState2.showConfirm((new StringBuffer(String.valueOf(Texts.confirmPrefix))).append("1 ").append(super.selectedItem.baseName).append("?").toString(), new MenuButton(Texts.altActionLabel, 5, 1, this), true);
                return;
            }

        case 4: // '\004'
            if(super.selectedItem == null)
                return;
            if(super.stateCode == 116 || super.stateCode == 118)
            {
                GameState2.showConfirm((new StringBuffer(String.valueOf(Texts.actionPrefix))).append(super.selectedItem.displayName).append(".").toString(), new MenuButton(Texts.acceptLabel, 5, 1, this), true);
                return;
            }
            // Builds a quantity menu whose prompt shows the unit price, extra when positive and
            // rarity otherwise.
            ObjectList options = new ObjectList();
            String extra;
            if(((Item)super.selectedItem).extra > 0)
                extra = (new StringBuffer("(")).append(((Item)super.selectedItem).extra).append(" ").append(Texts.extraUnit).append(" / 1 ").append(Texts.unitSuffix).append(")").toString();
            else
                extra = (new StringBuffer("(")).append(super.selectedItem.rarity).append(" ").append(Texts.rarityUnit).append(" / 1 ").append(Texts.unitSuffix).append(")").toString();
            for(int i = 0; i < quantityOptions.length; i++)
            {
                MenuButton opt = new MenuButton((new StringBuffer("x")).append(quantityOptions[i]).toString(), 14, quantityOptions[i], this);
                if(GameState2.touchScreen)
                    opt.shrink = 3;
                options.add(opt);
            }

            GameState2.showMenuTitled((new StringBuffer(String.valueOf(Texts.quantityPrompt))).append("\n").append(extra).toString(), options, true, super.selectedItem.baseName);
            return;

        case 5: // '\005'
            if(super.selectedItem == null)
            {
                return;
            } else
            {
                // Every confirmation button from commands 3 and 4 uses command 5, which always
                // sends quantity 1 for the current state code.
                Dispatcher.getInstance().sendItemAction(super.stateCode, super.selectedItem.itemId, (short)1, super.selectedItem.itemType);
                GameState2.showNotice(Texts.waitMessage, true);
                return;
            }

        case 6: // '\006'
            if(super.selectedItem == null)
                return;
            // Quantity comes from the pane's text input: a negative number or unparsable text
            // becomes 1, zero passes through, and the value is narrowed to short when sent, so
            // inputs above 32767 wrap.
            int qty = 0;
            try
            {
                if((qty = Integer.parseInt(super.pane.input.getText())) < 0)
                    qty = 1;
            }
            catch(Exception ex)
            {
                qty = 1;
            }
            GameState2.closeDialog();
            GameState2.showMessage(Texts.waitMessage);
            Dispatcher.getInstance().sendItemAction(super.stateCode, super.selectedItem.itemId, (short)qty, super.selectedItem.itemType);
            return;

        case 10: // '\n'
            ObjectList items;
            // createItems returns null when the selection holds no item, and then nothing opens.
            if((items = createItems()) != null)
            {
                GameState2.contextMenu.open(items, 2, Texts.menuTitle);
                return;
            }
            break;

        case 13: // '\r'
            if(super.selectedItem == null)
            {
                return;
            } else
            {
                Dispatcher.getInstance().sendItemUse(super.selectedItem.itemId, super.selectedItem.itemType);
                GameState2.showMessage(Texts.waitMessage);
                return;
            }

        case 11: // '\013'
            // Commands 11 and 12 send toggle values 1 and 0 and need no selected item.
            Dispatcher.getInstance().sendToggle((byte)1);
            return;

        case 12: // '\f'
            Dispatcher.getInstance().sendToggle((byte)0);
            return;

        case 15: // '\017'
            // All three branches ask for panel 7; window 18 and window 15 use variants taking one
            // more byte, any other window the plain request.
            if(BaseWindow.windowId == 18)
                Dispatcher.getInstance().requestPanelEx((byte)7, (short)0, (byte)0, (byte)0);
            else if(BaseWindow.windowId == 15)
                Dispatcher.getInstance().requestPanelAlt((byte)7, (short)0, (byte)0, (byte)0);
            else
                Dispatcher.getInstance().requestPanel((byte)7, (short)0, (byte)0);
            break;

        case 17: // '\021'
            // Here id is the panel number chosen from command 16's list: 9, 12, 10 or 13.
            Dispatcher.getInstance().requestPanel((byte)id, (short)0, (byte)0);
            return;

        case 14: // '\016'
            // After one quantity send cooldown is set to 5, and further presses are dropped until
            // it is back at zero or below.
            if(cooldown <= 0)
            {
                Dispatcher.getInstance().sendItemAction(super.stateCode, super.selectedItem.itemId, (short)id, super.selectedItem.itemType);
                cooldown = 5;
                return;
            }
            break;

        case 16: // '\020'
            ActionMenu menu = this;
            ObjectList opt = new ObjectList();
            opt.add(new MenuButton(Texts.panel9Label, 17, 9, menu));
            opt.add(new MenuButton(Texts.panel12Label, 17, 12, menu));
            opt.add(new MenuButton(Texts.panel10Label, 17, 10, menu));
            opt.add(new MenuButton(Texts.panel13Label, 17, 13, menu));
            GameState2.optionMenu.open(opt, 2, Texts.menuTitle);
            return;

        default:
            return;
        }
    }

    /**
     * Reads the item at the current selection, makes it selectedItem and returns its default
     * options for this state code, while the preview switches to the item's icon or parts. If the
     * slot is empty the result is null, selectedItem keeps its old value, and the preview falls
     * back to the world actor's own look (103) or style (112), or is reset (105).
     */
    public final ObjectList createItems()
    {
        ObjectList options = null;
        Item it;
        if((it = (Item)shopItems.get(selection)) != null)
        {
            super.selectedItem = it;
            options = super.selectedItem.getDefaultList(super.stateCode);
            if(super.stateCode == 103)
                setPreview(7, super.selectedItem.iconId);
            else if(super.stateCode == 112)
                setPreview(6, super.selectedItem.iconId);
            else if(super.stateCode == 105 || super.stateCode == 113 || super.stateCode == 114)
                setPreviewStatic(7, super.selectedItem.shortName);
        } else
        if(super.stateCode == 103)
            setPreview(7, GameScreen.world.lookId);
        else
        if(super.stateCode == 112)
            setPreview(6, ((Actor2)GameScreen.world).styleId);
        else
        if(super.stateCode == 105)
            setPreviewStatic(-1, null);
        return options;
    }

    public final void drawItem(Painter g, Item it, int x, int y)
    {
        // Marks only in state code 101, and only the item matching lastSelected by both type and
        // id.
        if(ShopTab.lastSelected == null || it.itemType != ShopTab.lastSelected.itemType || it.itemId != ShopTab.lastSelected.itemId || super.stateCode != 101)
            return;
        g.drawImage(Assets.selectedMark, x, y, 40);
    }

    /**
     * State 102 draws each equipment slot of the world actor, putting the selected item's defense
     * value in the slot given by its quality instead of the world's value; slot 100 is drawn last
     * with value 0.
     */
    public final void drawOverlay(Painter g, int x, int y)
    {
        if(super.stateCode == 102)
        {
            if(GameScreen.world.equipment != null)
            {
                for(int k = 0; k < GameScreen.world.equipment.length; k++)
                    if(super.selectedItem != null && k == super.selectedItem.quality)
                        DataRecord.drawEquip(g, super.selectedItem.defense, k, x, y, 0, 0);
                    else
                        DataRecord.drawEquip(g, GameScreen.world.equipment[k], k, x, y, 0, 0);

                DataRecord.drawEquip(g, (short)0, 100, x, y, 0, 0);
            }
        }
        else if(super.stateCode == 103 || super.stateCode == 105 || super.stateCode == 112 || super.stateCode == 113 || super.stateCode == 114)
        {
            // Background first, then the actor, both 4 pixels below y.
            previewPanel.drawBack(g, x, y + 4);
            previewPanel.draw(g, x, y + 4, true);
        }
    }

    /**
     * Changes only the first item matching both type and id: prices are zeroed, effect lines
     * replaced by the inactive text and description, and equipSlot set to 1.
     */
    public final void resetItem(short itemId, byte itemType)
    {
        for(int i = 0; i < shopItems.size(); i++)
        {
            Item item;
            if((item = (Item)shopItems.get(i)).itemType == itemType && item.itemId == itemId)
            {
                item.extra = 0;
                item.rarity = 0;
                item.effects.clear();
                item.insertLine(Texts.inactiveText, (byte)1);
                item.isPreview = true;
                if(item.description != null && item.description.length() > 0)
                    item.addWrappedText(item.description);
                item.equipSlot = 1;
                return;
            }
        }
    }

    public final void refreshAll()
    {
        // Only items with zero extra and zero rarity are rewritten; priced items keep their lines.
        if(super.stateCode == 103 || super.stateCode == 112)
        {
            // State 103 compares icons with the world's look id, state 112 with the actor's style
            // id.
            short lookId = GameScreen.world.lookId;
            if(super.stateCode == 112)
                lookId = ((Actor2)GameScreen.world).styleId;
            for(int i = 0; i < shopItems.size(); i++)
            {
                Item it;
                if((it = (Item)shopItems.get(i)).extra == 0 && it.rarity == 0)
                {
                    it.effects.clear();
                    if(it.iconId == lookId)
                    {
                        it.insertLine(Texts.activeText, (byte)4);
                        it.equipSlot = 4;
                    } else
                    {
                        it.insertLine(Texts.inactiveText, (byte)1);
                        it.equipSlot = 1;
                    }
                }
            }

        } else
        if(super.stateCode == 102)
        {
            for(int i = 0; i < shopItems.size(); i++)
            {
                Item it;
                if((it = (Item)shopItems.get(i)).extra == 0 && it.rarity == 0)
                {
                    // An item's quality picks the equipment slot; it is active when its defense
                    // equals the world's value there, and a quality outside the array leaves the
                    // item unchanged.
                    for(int j = 0; j < GameScreen.world.equipment.length; j++)
                        if(it.quality == j)
                        {
                            it.effects.clear();
                            if(it.defense == GameScreen.world.equipment[j])
                            {
                                it.equipSlot = 4;
                                it.insertLine(Texts.activeText, (byte)4);
                            } else
                            {
                                it.equipSlot = 1;
                                it.insertLine(Texts.inactiveText, (byte)1);
                            }
                        }

                }
            }

        } else
        if(super.stateCode == 105 || super.stateCode == 113)
        {
            for(int i = 0; i < shopItems.size(); i++)
            {
                Item it;
                if((it = (Item)shopItems.get(i)).extra == 0 && it.rarity == 0)
                {
                    it.effects.clear();
                    // For 105 and 113 the active item is the one whose id equals Player.targetId.
                    if(it.itemId == Player.targetId)
                    {
                        it.insertLine(Texts.activeText, (byte)4);
                        it.equipSlot = 4;
                        it.isPreview = true;
                        // description is checked for null here, as in resetItem.
                        if(it.description != null && it.description.length() > 0)
                            it.addWrappedText(it.description);
                    } else
                    {
                        it.insertLine(Texts.inactiveText, (byte)1);
                        it.equipSlot = 1;
                        it.isPreview = true;
                        if(it.description != null && it.description.length() > 0)
                            it.addWrappedText(it.description);
                    }
                }
            }

        }
        // Rebuilding through createItems also re-reads the selection and updates the preview.
        setItems(createItems());
    }

    /**
     * i selects the change: -1 copies the world actor's whole appearance and restarts its
     * animation, 7 sets only the look and remembers it in mode, 6 sets only the style. Any other
     * value, or -1 with no world, changes nothing.
     */
    private void setPreview(int i, int k)
    {
        if(i == -1)
        {
            // copy the current look of the world actor into the preview
            if(GameScreen.world != null)
            {
                previewPanel.setStyle(((Actor2)GameScreen.world).styleId);
                previewPanel.setLook(GameScreen.world.lookId);
                previewPanel.tone = GameScreen.world.tone;
                previewPanel.pose = ((Actor2)GameScreen.world).pose;
                previewPanel.variant = GameScreen.world.variant;
                previewPanel.accessory = ((Actor2)GameScreen.world).accessory;
                previewPanel.frame = 0;
                previewPanel.frameTimer = 0;
                previewPanel.refresh();
                return;
            }
        } else
        if(i == 7)
        {
            previewPanel.setLook((short)k);
            mode = (short)k;
            previewPanel.frame = 0;
            previewPanel.frameTimer = 0;
            return;
        }
        if(i == 6)
            previewPanel.setStyle((short)k);
    }

    /**
     * Resets the preview to the world actor, extraParts included, whenever a world exists; for any
     * i other than -1 the given parts are then laid over it and the accessory copied again.
     */
    private static void setPreviewStatic(int i, short s[])
    {
        if(GameScreen.world != null)
        {
            previewPanel.setStyle(((Actor2)GameScreen.world).styleId);
            previewPanel.setLook(GameScreen.world.lookId);
            previewPanel.tone = GameScreen.world.tone;
            previewPanel.pose = ((Actor2)GameScreen.world).pose;
            previewPanel.variant = GameScreen.world.variant;
            previewPanel.extraParts = GameScreen.world.extraParts;
            previewPanel.frame = 0;
            previewPanel.frameTimer = 0;
            previewPanel.accessory = ((Actor2)GameScreen.world).accessory;
            previewPanel.refresh();
        }
        if(i != -1)
        {
            previewPanel.setParts(s);
            previewPanel.accessory = ((Actor2)GameScreen.world).accessory;
            previewPanel.refresh();
        }
    }

    /**
     * Only state codes 6 and 111 get a primary button, skillButton (command 15) and tradeButton
     * (command 16); all others get null.
     */
    public final MenuButton createPrimaryButton()
    {
        if(super.stateCode == 6)
            return skillButton;
        if(super.stateCode == 111)
            return tradeButton;
        else
            return null;
    }

    public final void updateExtra()
    {
        if((super.stateCode == 103 || super.stateCode == 105 || super.stateCode == 112 || super.stateCode == 113 || super.stateCode == 114) && previewPanel != null)
        {
            // Facing flips on every tick that is a multiple of 100.
            if(GameState2.tick % 100 == 0)
                if(previewPanel.facing == 1)
                    previewPanel.facing = 0;
                else
                    previewPanel.facing = 1;
            // look 772 cycles through three variants
            if(super.stateCode == 103 && mode == 772)
            {
                // Every 60 ticks the look advances: with mode 772, animStep 0, 1, 2, 3 gives 772,
                // 773, 774, 772.
                if(GameState2.tick % 60 == 0)
                {
                    previewPanel.setLook((short)(mode + animStep % 3));
                    previewPanel.frame = 0;
                    animStep++;
                }
                return;
            }
        }
    }

   

    /**
     * After this, cinitclone must run again before a new instance is built, since the constructor
     * and drawOverlay use the preview.
     */
    public static void clears()
    {
        backButton = null;
        dismissButton = null;
        attackButton = null;
        useButton = null;
        equipButton = null;
        removeButton = null;
        moveButton = null;
        dropButton = null;
        skillButton = null;
        tradeButton = null;
        previewPanel = null;
    }

    static 
    {
        // Registers the class under id 57, then creates the shared preview.
        Static.regClass(57);
		cinitclone();
    }
}
