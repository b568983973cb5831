/*
 * Shows a list or grid of items whose behaviour depends on a numeric mode, and turns button
 * presses into confirmation notices and Network requests. The constructor sets up the shared
 * static preview actor itemList through applyMode or rebuildList, creates the static action
 * buttons, then reloads the items. createItemList later resolves selectedKey into selected and
 * points the preview at that item. refreshItems relabels items as active or idle and then hands
 * createItemList's result to setItemList. handleAction receives every button command: commands 3
 * and 4 open confirmations whose buttons call back with command 5 or 14, and those send the
 * request.
 */
package game6;

public final class ActionMenu extends ShopGridPanel
{
    /**
     * These buttons are static, so each constructor call replaces them and they always belong to
     * the most recently built menu; clears sets them back to null.
     */
    public static ActionButton buyButton;
    public static ActionButton sellButton;
    public static ActionButton useButton;
    public static ActionButton infoButton;
    public static ActionButton dropButton;
    public static ActionButton sendButton;
    public static ActionButton equipButton;
    public static ActionButton unequipButton;

    /**
     * Returned by getExtraButton, A for mode 6 and B for mode 111.
     */
    private static ActionButton extraButtonA;
    private static ActionButton extraButtonB;
    /**
     * Command 4 offers one button per entry, labelled x1, x5 and x20; the chosen quantity comes
     * back to command 14 as arg.
     */
    private int quantities[]={1,5,20};
    /**
     * Set by applyMode(7, ...) and -1 until then; updateExtra compares it with 772 to decide
     * whether the preview should cycle.
     */
    private short previewId=-1;
    /**
     * Counts preview steps in updateExtra; its value modulo 3 gives the offset 0, 1 or 2 that is
     * added to previewId.
     */
    private short blinkCount=((short)0);
    /**
     * Preview actor shared by all instances and created in cinitclone; modes 103, 105, 112, 113
     * and 114 configure, draw and animate it.
     */
    private static Actor itemList;

    public ActionMenu(String tab,ObjectList items,byte mode,int indexId)
    {
        // The items list must be non-null, because its size is read as an argument before the
        // superclass constructor runs.
        super(tab,items,items.size(),indexId);
        this.mode=mode;
        // Every mode gets one column except mode 6, which gets an eight-column grid.
        columns=1;
        if(this.mode==6)
            {
            columns=8;
        }

        // Loads the preview from GameScreen.gameData before any item is chosen: modes 103 and 112
        // use applyMode(-1, ...) and modes 105, 113 and 114 use rebuildList(-1, null). Both do
        // nothing to the actor's settings when gameData is null.
        if(this.mode==103)
            {
            applyMode(-1,0);
        }
        else
            {
            if(this.mode==112)
                {
                applyMode(-1,0);
            }
            else
                {
                if(this.mode==105||this.mode==113||this.mode==114)
                    {
                    rebuildList(-1,null);
                }

            }
        }

        ActionMenu self=this;
        // Each button's command number comes back to handleAction: 11 and 12 send a mode request,
        // 13 drops, 3 with args 0 to 3 opens a confirmation, and 4 opens the quantity chooser.
        useButton=new ActionButton(Strings.useLabel,11,self);
        infoButton=new ActionButton(Strings.infoLabel,12,self);
        dropButton=new ActionButton(Strings.dropLabel,13,self);
        // sendButton has command 13 like dropButton, so both send a drop request.
        sendButton=new ActionButton(Strings.sendLabel,13,self);
        equipButton=new ActionButton(Strings.equipLabel,3,1,self);
        sellButton=new ActionButton(Strings.sellText,4,self);
        buyButton=new ActionButton(Strings.sellText,3,0,self);
        unequipButton=new ActionButton(Strings.equipLabel,3,2,self);
        extraButtonA=new ActionButton(Strings.extraALabel,15,self);
        extraButtonB=new ActionButton(Strings.menuTitle,16,self);
        actionButton=new ActionButton(Strings.equipLabel,10,self);
        // Modes 113 and 114 give equipButton arg 3, so its confirmation names the item and ends
        // with a question mark, without any count.
        if(this.mode==113||this.mode==114)
            {
            equipButton=new ActionButton(Strings.equipLabel,3,3,self);
        }

        // Runs last, after the preview and every button are in place.
        reloadItems();
    }

    /**
     * Commands that act on the selection return early when selected is null. Every confirmation
     * built under command 3 carries a button with command 5, so accepting it sends one unit.
     */
    public final void handleAction(int command,int arg)
    {
        switch(command)
        {
            case 3:
                {
                String rateText="";
                if(selected==null)
                    {
                    return;
                }

                // Modes 116 and 118 show a plain confirmation that names displayName instead of
                // baseName, with no price text.
                if(this.mode==116||this.mode==118)
                    {
                    Game.showNotice((new StringBuffer()).append(Strings.confirmPrefix).append(selected.
                        displayName).append(".").toString(),new ActionButton(Strings.okLabel,5,1,
                            this),true);
                }
                else
                    {
                    // arg 1 shows rate when it is non-zero and otherwise the rarity count; the
                    // line is dropped when both are zero or below. Example: rate 0 and rarity 50
                    // gives the count line with 50, while rate -1 and rarity 0 gives an empty
                    // line.
                    if(arg==1)
                        {
                        rateText=(new StringBuffer()).append(Strings.countLabel).append(" ").append(((Item)selected).rate).append(" ").append(Strings.rateUnit).append(".").toString();
                        if(((Item)selected).rate==0)
                            {
                            rateText=(new StringBuffer()).append(Strings.countLabel).append(" ").append(selected.rarity).append(" ").append(Strings.countUnit).append(".").toString();
                        }

                        if(((Item)selected).rate<=0&&selected.rarity<=0)
                            {
                            rateText="";
                        }

                        Game.showNotice((new StringBuffer()).append(Strings.confirmSellPrefix).
                            append(selected.baseName).append("?\n").append(rateText).toString(),new ActionButton(Strings.sellText,
                                5,1,this),true);
                    }
                    else
                        {
                        // arg 2 appends the rarity count only when it is non-zero.
                        if(arg==2)
                            {
                            if(selected.rarity==0)
                                {
                                Game.showNotice((new StringBuffer()).append(Strings.confirmPrefix).append(selected.baseName).append(Strings.confirmSuffix).toString(),new ActionButton(Strings.equipLabel,5,1,this),true);
                            }
                            else
                                {
                                Game.showNotice((new StringBuffer()).append(Strings.confirmPrefix).append(selected.baseName).append(Strings.confirmSuffix).append(" ").append(Strings.countLabel).append(" ").append(selected.rarity).append(" ").append(Strings.countUnit).append(".").toString(),new ActionButton(Strings.equipLabel,5,1,this),true);
                            }

                        }
                        else
                            {
                            // arg 3 asks with a bare question mark. Any other arg, including the 0
                            // on buyButton, asks about a single unit.
                            if(arg==3)
                                {
                                Game.showNotice((new StringBuffer()).append(Strings.confirmPrefix).append(selected.baseName).append("?").toString(),new ActionButton(Strings.equipLabel,5,1,this),true);
                            }
                            else
                                {
                                Game.showNotice((new StringBuffer()).append(Strings.confirmSellPrefix).append("1 ").append(selected.baseName).append("?").toString(),new ActionButton(Strings.sellText,5,1,this),true);
                            }
                        }
                    }
                }

                break;
            }
            case 4:
                if(selected==null)
                    {
                    return;
                }

                if(this.mode==116||this.mode==118)
                    {
                    Game.showNotice((new StringBuffer()).append(Strings.confirmPrefix).append(selected.
                        displayName).append(".").toString(),new ActionButton(Strings.okLabel,5,1,
                            this),true);
                }
                else
                    {
                    // Quantity chooser with one command-14 button per entry of quantities, each
                    // carrying its quantity as arg.
                    ObjectList items=new ObjectList();
                    for(int idx=0;idx<quantities.length;idx++)
                        {
                        ActionButton btn=new ActionButton((new StringBuffer()).append("x").append(quantities[idx]).
                        toString(),14,quantities[idx],this);
                        if(Game.debugMode)
                            {
                            btn.shrinkLevel=3;
                        }

                        items.add(btn);
                    }

                    String msg="";
                    // The per-unit price uses rate when it is positive and otherwise rarity; for
                    // example rate 0 and rarity 8 shows 8 followed by countUnit per one unit.
                    if(((Item)selected).rate>0)
                        {
                        msg=(new StringBuffer()).append("(").append(((Item)selected).rate).append(" ").append(Strings.rateUnit).append(" / 1 ").append(Strings.perUnitText).append(")").toString();
                    }
                    else
                        {
                        msg=(new StringBuffer()).append("(").append(selected.rarity).append(" ").append(Strings.countUnit).append(" / 1 ").append(Strings.perUnitText).append(")").toString();
                    }

                    Game.showNotice((new StringBuffer()).append(Strings.quantityPrefix).append("\n").append(msg).toString(),items,true,selected.baseName);
                }

                break;
            case 5:
                if(selected==null)
                    {
                    return;
                }

                // Always sends a quantity of 1, with this menu's mode as the request type.
                Network.get().sendCommand(this.mode,selected.itemId,(short)1,
                    (selected.kind));
                Game.showNotice(Strings.successText,true);
                break;
            case 6:
                if(selected==null)
                    {
                    return;
                }

                // Text that cannot be parsed keeps the default of 1 because the exception is
                // swallowed, and negative values become 1 while 0 passes through. The short cast
                // keeps only the low 16 bits, so 40000 becomes -25536.
                int qty=1;
                try
                    {
                    String input=InputForm.textBox.getText();
                    qty=Integer.parseInt(input);
                    if(qty<0)
                        {
                        qty=1;
                    }

                }
                catch(Exception ex)
                {}

                Game.closeMenu();
                Game.showNotice(Strings.successText);
                Network.get().sendCommand(this.mode,selected.itemId,(short)qty,
                    (selected.kind));
                break;
            case 10:
                {
                ObjectList items;
                // Opens popupMenu only when selectedKey resolves to an item; as a side effect,
                // createItemList also moves the preview.
                if((items=createItemList())!=null)
                    {
                    Game.popupMenu.show(items,2,Strings.menuTitle);
                }

                break;
            }
            case 11:
                Network.get().sendMode((byte)1);
                break;
            case 12:
                Network.get().sendMode((byte)0);
                break;
            case 13:
                if(selected==null)
                    {
                    return;
                }

                Network.get().sendDrop(selected.itemId,(selected.kind));
                Game.showNotice(Strings.successText);
                break;
            case 14:
                // Sends only while cooldown is zero or below and then sets it to 5, so further
                // presses do nothing until cooldown drops again.
                if(cooldown<=0)
                    {
                    Network.get().sendCommand(this.mode,selected.itemId,(short)arg,
                        (selected.kind));
                    cooldown=5;
                }

                break;
            case 15:
                // The request form depends on Inventory.activeTab: tab 18 uses the four-argument
                // sendRequest, tab 15 uses sendTabRequest and every other tab the three-argument
                // form, all with code 7.
                if(Inventory.activeTab==18)
                    {
                    Network.get().sendRequest((byte)7,(short)0,(byte)0,(byte)0);
                }
                else
                    {
                    if(Inventory.activeTab==15)
                        {
                        Network.get().sendTabRequest((byte)7,(short)0,(byte)0,(byte)0);
                    }
                    else
                        {
                        Network.get().sendRequest((byte)7,(short)0,(byte)0);
                    }

                }

                break;
            case 16:
                {
                // Four buttons, each with command 17 and a different request code as arg (9, 12,
                // 10 and 13); command 17 passes that code to sendRequest.
                ObjectList items=new ObjectList();
                items.add(new ActionButton(Strings.enhanceLabelA,17,9,this));
                items.add(new ActionButton(Strings.enhanceLabelB,17,12,this));
                items.add(new ActionButton(Strings.enhanceLabelC,17,10,this));
                items.add(new ActionButton(Strings.enhanceLabelD,17,13,this));
                Game.listMenu.show(items,2,Strings.menuTitle);
                break;
            }
            case 17:
                Network.get().sendRequest((byte)arg,(short)0,(byte)0);
                break;
            default:
                break;
        }

    }

    /**
     * On a hit, the found item becomes selected, its default action list for this mode is
     * returned, and the preview is pointed at it: 103 uses applyMode 7 with iconIndex, 112 uses
     * applyMode 6, and 105, 113 and 114 use rebuildList with extraSlots. On a miss it returns
     * null, leaves selected unchanged, and resets the preview from game data for modes 103, 112
     * and 105 only.
     */
    public final ObjectList createItemList()
    {
        ObjectList items=null;
        Item slot;
        if((slot=(Item)this.items.find(selectedKey))!=null)
            {
            selected=slot;
            items=selected.getDefaultList(mode);
            if(this.mode==103)
                {
                applyMode(7,selected.iconIndex);
            }
            else
                {
                if(this.mode==112)
                    {
                    applyMode(6,selected.iconIndex);
                }
                else
                    {
                    if(this.mode==105||this.mode==113||this.mode==114)
                        {
                        rebuildList(7,selected.extraSlots);
                    }

                }
            }

        }
        else
            {
            if(this.mode==103)
                {
                applyMode(7,GameScreen.gameData.selectedId);
            }
            else
                {
                if(this.mode==112)
                    {
                    applyMode(6,((Actor)GameScreen.gameData).selectedKind);
                }
                else
                    {
                    if(this.mode==105)
                        {
                        rebuildList(-1,null);
                    }

                }
            }
        }

        return items;
    }

    /**
     * Only mode 101 marks an item, and only the one whose kind and itemId pair matches
     * lastSelected.
     */
    public final void paintItem(PaintContext gfx,Item item,int x,int y)
    {
        if(lastSelected!=null&&item.kind==(lastSelected.kind)&&item.itemId==lastSelected.itemId&&this.mode==(101))
            {
            gfx.drawImage(BaseScreen.selectIcon,x,y,40);
        }

    }

    /**
     * Mode 102 draws one slot per entry of gameData.slotIds, drawing the selected item's magic at
     * its own socket index in place of the stored value, then one extra slot with index 100. The
     * preview modes draw itemList 4 pixels lower.
     */
    public final void paintOverlay(PaintContext gfx,int baseX,int baseY)
    {
        int idx;
        if(this.mode==102)
            {
            if(GameScreen.gameData.slotIds!=null)
                {
                for(idx=0;idx<GameScreen.gameData.slotIds.length;idx++)
                    {
                    if(selected!=null&&idx==(selected.socket))
                        {
                        TextEntry.drawSlot(gfx,selected.magic,selected.socket,baseX,baseY,0,0);
                    }
                    else
                        {
                        TextEntry.drawSlot(gfx,GameScreen.gameData.slotIds[idx],idx,baseX,baseY,0,0);
                    }

                }

                TextEntry.drawSlot(gfx,(short)0,100,baseX,baseY,0,0);
            }

        }
        else
            {
            if(this.mode==103||this.mode==105||this.mode==112||this.mode==113||this.mode==114)
                {
                itemList.drawBorder(gfx,baseX,baseY+4);
                itemList.drawItems(gfx,baseX,baseY+4,true);
            }

        }

    }

    /**
     * Acts only on the first item whose kind and itemId both match, and changes nothing when none
     * does. That item returns to the idle look: zero price, a single idleLabel line, its
     * description appended when non-empty, and iconRow 1.
     */
    public final void resetItemState(short itemId,byte kind)
    {
        for(int idx=0;idx<items.size();idx++)
            {
            Item item;
            if((item=(Item)items.get(idx)).kind==kind&&item.itemId==itemId)
                {
                item.rate=0;
                item.rarity=0;
                item.infoLines.clear();
                item.insertLine(Strings.idleLabel,((byte)1));
                item.compact=true;
                if(item.description!=null&&item.description.length()>0)
                    {
                    item.addText(item.description);
                }

                item.iconRow=((byte)1);
                return;
            }
        }

    }

    /**
     * Only items whose rate and rarity are both zero are relabelled; priced items keep their
     * lines. Mode 103 marks the item whose iconIndex equals gameData.selectedId as active, and
     * mode 112 compares it with selectedKind instead.
     */
    public final void refreshItems()
    {
        if(this.mode==103||this.mode==112)
            {
            short selectedId=GameScreen.gameData.selectedId;
            if(this.mode==112)
                {
                selectedId=((Actor)GameScreen.gameData).selectedKind;
            }

            for(int idx=0;idx<items.size();idx++)
                {
                Item item;
                if((item=(Item)items.get(idx)).rate==0&&item.rarity==0)
                    {
                    item.infoLines.clear();
                    if(item.iconIndex==selectedId)
                        {
                        item.insertLine(Strings.activeLabel,((byte)4));
                        item.iconRow=((byte)4);
                    }
                    else
                        {
                        item.insertLine(Strings.idleLabel,((byte)1));
                        item.iconRow=((byte)1);
                    }

                }
            }

        }
        else
            {
            // An item is active when the slot at its socket index holds its magic; for example
            // socket 2 with slotIds[2] equal to magic gets activeLabel and iconRow 4. Items whose
            // socket lies outside slotIds keep their info lines unchanged.
            if(this.mode==102)
                {
                for(int idx=0;idx<items.size();idx++)
                    {
                    Item item;
                    if((item=(Item)items.get(idx)).rate==0&&item.rarity==0)
                        {
                        for(int i=0;i<GameScreen.gameData.slotIds.length;i++)
                            {
                            if(item.socket==i)
                                {
                                item.infoLines.clear();
                                if(item.magic==GameScreen.gameData.slotIds[i])
                                    {
                                    item.iconRow=((byte)4);
                                    item.insertLine(Strings.activeLabel,((byte)4));
                                }
                                else
                                    {
                                    item.iconRow=((byte)1);
                                    item.insertLine(Strings.idleLabel,((byte)1));
                                }

                            }
                        }

                    }
                }

            }
            else
                {
                // Mode 114 is not relabelled here. In 105 and 113, the item whose itemId equals
                // Player.partyState is active, and both branches mark the item compact and append
                // its description.
                if(this.mode==105||this.mode==113)
                    {
                    for(int idx=0;idx<items.size();idx++)
                        {
                        Item item;
                        if((item=(Item)items.get(idx)).rate==0&&item.rarity==0)
                            {
                            item.infoLines.clear();
                            if(item.itemId==Player.partyState)
                                {
                                item.insertLine(Strings.activeLabel,((byte)4));
                                item.iconRow=((byte)4);
                                item.compact=true;
                                // description is checked for null here, as in
                                // resetItemState.
                                if(item.description!=null&&item.description.length()>0)
                                    {
                                    item.addText(item.description);
                                }

                            }
                            else
                                {
                                item.insertLine(Strings.idleLabel,((byte)1));
                                item.iconRow=((byte)1);
                                item.compact=true;
                                if(item.description!=null&&item.description.length()>0)
                                    {
                                    item.addText(item.description);
                                }

                            }

                        }
                    }

                }

            }
        }

        // createItemList returns null when selectedKey matches no item, so setItemList can receive
        // null.
        setItemList(createItemList());
    }

    /**
     * The mode parameter hides the field and selects a sub-action. -1 copies every preview setting
     * from game data and refreshes, skipped when gameData is null. 7 sets the target, records
     * previewId and restarts at page offset 0. 6 sets only the slot id, and any other value does
     * nothing. Only the -1 branch calls refresh.
     */
    private void applyMode(int mode,int slotId)
    {
        if(mode==-1)
            {
            if(GameScreen.gameData!=null)
                {
                itemList.setSlotId(((Actor)GameScreen.gameData).selectedKind);
                itemList.setTargetId(GameScreen.gameData.selectedId);
                itemList.pageIndex=GameScreen.gameData.pageIndex;
                itemList.kind=((Actor)GameScreen.gameData).kind;
                itemList.tier=GameScreen.gameData.tier;
                itemList.flags=((Actor)GameScreen.gameData).flags;
                itemList.pageOffset=((short)0);
                itemList.animTick=((byte)0);
                itemList.refresh();
            }

        }
        else
            {
            if(mode==7)
                {
                itemList.setTargetId((short)slotId);
                previewId=((short)slotId);
                itemList.pageOffset=((short)0);
                itemList.animTick=((byte)0);
            }
            else
                {
                if(mode==6)
                    {
                    itemList.setSlotId((short)slotId);
                }

            }
        }

    }

    /**
     * Static, so it works only on the shared itemList. It first copies game data like
     * applyMode(-1), plus offsetY. For any mode other than -1 it then installs ids and refreshes
     * again, reading gameData without checking for null, so that path needs game data present.
     */
    private static void rebuildList(int mode,short[] ids)
    {
        if(GameScreen.gameData!=null)
            {
            itemList.setSlotId(((Actor)GameScreen.gameData).selectedKind);
            itemList.setTargetId(GameScreen.gameData.selectedId);
            itemList.pageIndex=GameScreen.gameData.pageIndex;
            itemList.kind=((Actor)GameScreen.gameData).kind;
            itemList.tier=GameScreen.gameData.tier;
            itemList.offsetY=GameScreen.gameData.offsetY;
            itemList.pageOffset=((short)0);
            itemList.animTick=((byte)0);
            itemList.flags=((Actor)GameScreen.gameData).flags;
            itemList.refresh();
        }

        if(mode!=-1)
            {
            itemList.setIds(ids);
            itemList.flags=((Actor)GameScreen.gameData).flags;
            itemList.refresh();
        }

    }

    /**
     * Every mode other than 6 and 111 returns null, so callers must handle null.
     */
    public final ActionButton getExtraButton()
    {
        if(this.mode==6)
            {
            return extraButtonA;
        }

        if(this.mode==111)
            {
            return extraButtonB;
        }

        return null;
    }

    public final void updateExtra()
    {
        if(this.mode==103||this.mode==105||this.mode==112||this.mode==113||this.mode==114)
            {
            if(itemList!=null)
                {
                // blinkPhase switches between 0 and 1 on each frame whose frameTick is a multiple
                // of 100.
                if(Game.frameTick%100==0)
                    {
                    if(itemList.blinkPhase==((byte)1))
                        {
                        itemList.blinkPhase=((byte)0);
                    }
                    else
                        {
                        itemList.blinkPhase=((byte)1);
                    }

                }

                // preview 772 cycles through three consecutive ids
                if(this.mode==103&&previewId==772)
                    {
                    // Advances on every frame that is a multiple of 60; blinkCount values 0, 1, 2
                    // and 3 give targets 772, 773, 774 and 772 again.
                    if(Game.frameTick%60==0)
                        {
                        itemList.setTargetId((short)(previewId+(blinkCount%3)));
                        itemList.pageOffset=((short)0);
                        blinkCount++;
                    }

                }

            }

        }

    }

    /**
     * Drops every static reference, including the shared preview actor, which only cinitclone
     * creates again.
     */
    public static void clears() { buyButton=null; sellButton=null; useButton=null; 
        infoButton=null; dropButton=null; sendButton=null; equipButton=null; 
        unequipButton=null; extraButtonA=null; extraButtonB=null; itemList=null;
    }

    static { Static.regClass(57); cinitclone();
    }

    /**
     * Creates the shared preview actor; the static initializer calls it right after registering
     * the class under 57.
     */
    public static void cinitclone(){itemList=(new Actor());}
}
