/*
 * Shows a list of entries with a bar of command buttons and turns button commands into network
 * messages about the selected entry. The constructor builds every button with a command id;
 * onCommand dispatches on those ids, and most handlers send a message with the entry's id, drop
 * the entry from the list, relayout and request a redraw. onBack offers a popup of actions for the
 * selected row, and onItemSelected removes an entry, also closing its conversation for entries of
 * kind 2.
 */
package game9;

public final class PartyPanel extends ListScreen {

    private Widget             actionButton;

    public Widget             removeButton, sellButton, infoButton,
                              renameButton, deleteButton,
                              rankButton, backButton, useButton;
    public Widget             useItem1, useItem2;

    public static Widget      healButton;
    public static Sprite      iconRenderer;
    public static ResourceLoader       markerImage;
    
    /**
     * Size of the frame drawn by drawSlot; cinitclone sets 120x40 and clears sets both back to 0.
     */
    public static int             slotWidth, slotHeight;

    static
    {
        Static.regClass(112);
        cinitclone();
    }
    
    public static void cinitclone()
    {
        slotWidth  = 120;
        slotHeight = 40;
    }
    
    public PartyPanel( byte ID, ObjectList items )
    {
        super( (byte) -3, items, Strings.panelTitle, 180, 180 );
        // Leaves room for the bar and a 10-pixel margin; without touch input a row of buttons is
        // shown, so one more button height is taken off.
        this.listHeight = this.height - GameState.barHeight - 10;
        
        if( !GameState.touchMode )
            this.listHeight -= Widget.buttonHeight;
        
        layoutList();
        
        // The second argument is the command id that onCommand switches on; both use-item widgets
        // share 25 and pass 0 or 1 as the extra argument.
        this.actionButton = new Widget(Strings.actionLabel, 15, this);
        this.removeButton = new Widget(Strings.removeLabel, 16, this);
        this.sellButton = new Widget(Strings.optionLabel, 17, this);
        this.infoButton = new Widget(Strings.infoLabel, 18, this);
        healButton = new Widget(Strings.optionLabel, 19, this);
        this.renameButton = new Widget(Strings.optionLabel, 20, this);
        this.deleteButton = new Widget(Strings.optionLabel, 21, this);
        this.rankButton = new Widget(Strings.rankLabel, 22, this);
        this.backButton = new Widget(Strings.actionLabel, 23, this);
        this.useButton = new Widget(Strings.optionLabel, 24, this);
        this.useItem1 = new Widget(Strings.optionLabel, 25, 0, this);
        this.useItem2 = new Widget(Strings.useItemLabel, 25, 1, this);
        // Only the action and confirm buttons go into the bar, and only without touch input; with
        // touch input the bar stays empty and confirm becomes the default button.
        this.buttons.removeAllElements();

        if( !GameState.touchMode )
            this.buttons.addElement(this.actionButton);

        if( GameState.touchMode )
            defaultButton = confirmButton;
        else
            this.buttons.addElement(this.confirmButton);

        focusButton = this.confirmButton;
        startButton = this.actionButton;
        selectedButton = 0;
        
        confirmOnTap = true;
        
        layoutSpaced(0, this.buttons);
    }
    
    public final void onShown()
    {
        // With key input the focus returns to the first bar button each time the panel is shown.
        if( !GameState.touchMode )
            selectedButton = 0;
        
        layoutSpaced(0, this.buttons);
    }

    public final void onCommand(int cmd, int arg0)
    {
        // Cases that return skip the superclass handler; cases 22, 24, 25 and any other id fall
        // through to super.onCommand.
        switch( cmd )
        {
            case 2:
                // Goes back to the parent screen, handing it its own parent so the chain of
                // screens is kept; with no parent the screen stack is entered instead.
                GameScreen.countReadyPlayers();
                
                if( parentScreen != null )
                    ((BaseScreen)parentScreen).enterFrom(((BaseScreen)parentScreen).parentScreen);
                else
                    GameState.screenStack.enter();
                return;
            case 15:
                
                // The selection is taken from the row only if the row is in range; otherwise the
                // previously selected entry is activated.
                if( selectedRow >= 0 && selectedRow < items.size() )
                    selectedItem = ((Item3)items.elementAt(selectedRow));
                
                if( selectedItem != null )
                    selectedItem.activate();
                
                return;
            case 16:
                
                if( selectedItem != null )
                {
                    // Cases 16, 17, 19, 20 and 21 follow one pattern: send a message carrying the
                    // entry id, remove the entry locally, relayout and redraw; with no selection
                    // nothing happens.
                    Network.getInstance().send((byte)3, selectedItem.id);
                    items.removeElement(selectedItem);
                    refreshLayout();
                    GameState.requestRedraw();
                }
                return;
            case 17:
                
                if( selectedItem != null )
                {
                    Network.getInstance().sendItem((byte)4, (short)selectedItem.id);
                    items.removeElement(selectedItem);
                    refreshLayout();
                    GameState.requestRedraw();
                }
                return;
            case 18:
                onItemSelected(selectedItem);
                GameState.requestRedraw();
                return;
            case 19:
                
                if( selectedItem != null )
                {
                    Network.getInstance().send((byte)1, (short)selectedItem.id, selectedItem.tag);
                    items.removeElement(selectedItem);
                    refreshLayout();
                    GameState.requestRedraw();
                }
                return;
            case 20:
                
                if( selectedItem != null )
                {
                    Network.getInstance().send((byte)6, (short)selectedItem.id, (byte)0, 1, "");
                    items.removeElement(selectedItem);
                    refreshLayout();
                    GameState.requestRedraw();
                }
                return;
            case 21:
                
                if( selectedItem != null )
                {
                    Network.getInstance().sendItem((byte)6, (short)selectedItem.id);
                    items.removeElement(selectedItem);
                    refreshLayout();
                    GameState.requestRedraw();
                }
                return;
            case 22:

                if( selectedItem != null )
                {
                    GameScreen.requestDetails(selectedItem.name);
                    TradeWindow.selected = selectedItem;
                }
                break;
            case 23:
                
                // Chat opens only when it is not already current; enterFrom records this screen as
                // its parent so leaving the chat returns here.
                if( selectedItem != null && GameState.currentScreen != GameState.chatScreen )
                {
                    GameState.chatScreen.startChat(selectedItem.name, "", "", (byte)0, true);
                    GameState.chatScreen.enterFrom(GameState.currentScreen);
                }
                return;
            case 24:
                if( selectedItem != null )
                    Network.getInstance().send((byte)12, "", (short)selectedItem.id, (byte)0);
                break;
            case 25:
                
                if( selectedItem != null )
                {
                    // An extra argument of 0 sends message type 1, any other value sends type 2;
                    // the entry stays in the list.
                    Network.getInstance().sendItem((( arg0 == 0 )
                            ? ((byte)1)
                            : ((byte)2)), (short)selectedItem.id, selectedItem.tag);
                    GameState.requestRedraw();
                }
                break;
        }
        
        super.onCommand(cmd, arg0);
    }
    
    public final void onSelect()
    {
        this.actionButton.press();
    }

    public final void onBack()
    {
        // An empty list shows no popup; the hero's own row never gets one, and the info action is
        // offered only for rows after the first.
        if( items.size() == 0 )
            return;
        
        if( selectedRow >= 0 && selectedRow < items.size() )
        {
            selectedItem = ((Item3)items.elementAt(selectedRow));
        
            if( selectedItem != null && selectedItem.id != ((Player)GameScreen.hero).playerId )
            {
                ObjectList actions = new ObjectList();
                actions.addElement(this.actionButton);
                
                if( selectedRow != 0 )
                    actions.addElement(this.infoButton);
                
                GameState.popupMenu.show(actions, 2, selectedItem.name);
            }
        }
    }

    public static void drawSlot(Painter g, int x, int y, Item3 item)
    {
        if( item == null )
            return;

        // x is the slot's horizontal centre; x=100 with width 120 puts the frame at 40..160 and
        // the icon centre at 55.
        x -= slotWidth / 2;
        
        BaseHandler.drawFrame(g, x, y, slotWidth, slotHeight, (byte)1, 2);
        
        iconRenderer.drawIcon(item.icon, x + 15, y + slotHeight / 2, 0, 3, g);
        
        Fonts.TextRenderer.drawString(g, item.name, x + 30, y + GameState.lineHeight / 2, 0);
        // The detail line sits at three half line heights, using integer division: lineHeight 13
        // gives 6*3=18 pixels below y.
        Fonts.numberFont.drawString(g, item.detail, x + 35, y + (GameState.lineHeight / 2 * 3), 0);
    }
    
    public final void drawItem(Painter g, Item3 data, int x, int y, int selected, int strLen)
    {
        if( data == null )
            return;

        String name = data.name;
        
        Fonts.TextRenderer.drawString(g, name, x + 25, y, 0);
        Fonts.numberFont.drawString(g, data.detail, x + 30, y + GameState.lineHeight, 0);
        
        // padding is the row height, so half of it centres the icon vertically; the marker is
        // offset 8 pixels right and up from that centre.
        iconRenderer.drawIcon(data.icon, x + 10, y + this.padding / 2, 0, 3, g);
        
        if( data.marked )
            g.drawImage(markerImage, x + 10 + 8, y + this.padding / 2 - 8, 3);
        
        // separator line below every row except the last
        if( selected < this.items.size() - 1 )
        {
            // Two overlapping fills form a 4-pixel band whose corners are cut: a 2-pixel strip of
            // full width and a 4-pixel strip one pixel narrower on each side.
            g.setColor(BaseHandler.palette[4]);
            g.fillRect(x + 4, y - 6 + 3 + this.padding - 1, strLen - 8, 2);
            g.fillRect(x + 4 + 1, y - 6 + 3 + this.padding - 2, strLen - 8 - 2, 4);
        }
        
        // selected is the row index here, so the arrow appears on every row except the first, and
        // only with touch input.
        if( selected != 0 && GameState.touchMode )
            g.drawImage(BaseHandler.arrowImage, x + strLen, y + this.padding / 2, 3);
    }

    public final void onItemSelected(Item3 pObj)
    {
        if( pObj != null )
        {
            if( pObj.marked )
                pObj.marked = false;
            
            // Only the first conversation whose partner name equals the entry name is removed,
            // then the chat selection is clamped to the new last index.
            if( pObj.kind == 2 )
            {
                // drop the open conversation with this entry
                ChatScreen chat = GameState.chatScreen;
                String name = pObj.name;

                for( int i = 0; i < chat.conversations.size(); i++ )
                {
                    Conversation conversation;

                    if( (conversation = (Conversation)chat.conversations.elementAt(i)).partnerName.compareTo(name) == 0 )
                    {
                        chat.conversations.removeElementAt(i);
                        break;
                    }
                }

                chat.selectedIndex = BaseHandler.clampIndex(chat.selectedIndex, chat.conversations.size() - 1, false);
            }

            items.removeElement(pObj);
            refreshLayout();
            
            // The row cursor is clamped only when cursor navigation is in use, so removing the
            // last row moves the cursor up one.
            if( GameState.usesCursor() )
                selectedRow = BaseHandler.clampIndex(selectedRow, items.size() - 1, false);

            GameScreen.countReadyPlayers();
        }
    }

    public static void clears()
    {
        healButton        = null;
        iconRenderer      = null;
        markerImage       = null;
        slotWidth         = 0;
        slotHeight        = 0;
    }
}
