/*
 * Shows a modal grid of Missile entries, four per row, with a confirm button and a close button,
 * and turns a choice into a network request. setup sizes and centres the panel and adds a
 * ScrollController when there are at least twelve entries. render and checkHover both place cells
 * from posX, posY, headerHeight and cellSize, so any layout change must be made in both. In mode 0
 * the confirm button sends sendSelect directly. In listMode the player first picks a cell by touch
 * or keys into selectedIndex and confirms in a menu; command 16 then sends sendUse for owner.
 */
package game6;

import f.com.silvershield.onepiece.GameMidlet;

public final class ItemPickerPanel extends BaseScreen3
{
    /**
     * Entries are laid out row by row: index idx sits in column idx%4 and row idx/4.
     */
    private Missile[] items;
    private int headerHeight=22;
    private Item owner;
    private static byte modeNone;
    /**
     * Set to 1 by cinitclone; in this mode cells are selectable and closing uses command -1.
     */
    private static byte listMode;

    /**
     * Width starts at 212 and is capped at the screen width, and fewer than four entries narrow it
     * to fit. The height covers the used rows plus one extra cell and is capped at 200.
     */
    public final void setup(byte mode,String title,Missile[] items,byte size,String confirmText,Item owner)
    {
        this.mode=mode;
        this.items=items;
        this.title=title;
        this.owner=owner;
        cellSize=46;
        headerHeight=22;
        width=212;
        if(width>GameCanvas.screenWidth)
            {
            width=GameCanvas.screenWidth;
        }

        // For example, three entries give 28 + 3*46 = 166.
        if(items.length<4)
            {
            width=(28+(items.length*cellSize));
        }
        // Rows in use are (n-1)/4+1, and the formula adds one more; for example nine entries give
        // 5 + (2+2)*46 = 189.
        height=(5+(((items.length-1)/4+2)*cellSize));
        if(height>200)
            {
            height=200;
        }

        cachedWidth=width;
        posX=((GameCanvas.halfWidth)-(width/2));
        posY=((GameCanvas.halfHeight)-(height/2)-5);
        // For example, twenty entries: height 281 is capped to 200, the track is 200-22-11-10 =
        // 157, and the scroll range is 46*5 - 152 = 78.
        if((items.length/4)>=3)
            {
            int trackH=(height-this.headerHeight-((this.headerHeight)/2)-10);
            scroller=new ScrollController(posX,(this.headerHeight)+10,width,trackH,0,0,(cellSize)*((items.length-1)/4+1)-(trackH-5),false);
        }

        // The confirm button sends command 14 with arg 0, and the close button sends 10, or -1 in
        // listMode.
        ActionButton btn1=new ActionButton(confirmText,14,0,this);
        controls.add(btn1);
        confirmButton=new ActionButton(Strings.closeText,10,this);
        if(mode==listMode)
            {
            confirmButton=new ActionButton(Strings.closeText,-1,this);
        }

        controls.add(confirmButton);
        if(Game.isTouchMode())
            {
            leftButton=btn1;
            rightButton=confirmButton;
            confirmButton=BaseScreen.wrap(confirmButton,2);
        }

        if(Game.debugMode)
            {
            confirmButton.setPlacement(((posX+width)-20),(posY+19),Actor3.icon,"");
        }

        BaseScreen.setFocus(btn1,0);
        baseWidth=width;
        // -1 means no cell is chosen, so command 14 then shows selectItemMessage instead of the
        // confirm menu.
        selectedIndex=-1;
    }

    /**
     * Handles only commands 14 and 16 here and returns; every other command goes to the
     * superclass.
     */
    public final void handleAction(int btnIndex,int arg)
    {
        switch(btnIndex)
        {
            case 14:
                if(this.mode==0)
                    {
                    Network.get().sendSelect((byte)arg);
                }
                else
                    {
                    if(this.mode==listMode)
                        {
                        // A valid index fills the confirm title with the entry's name and owner's
                        // baseName through formatText.
                        if(selectedIndex>=0&&selectedIndex<=items.length-1)
                            {
                            String[] args=new String[]{(items[this.selectedIndex]).name,(owner.baseName)};
                            ObjectList choices=new ObjectList();
                            // The one offered button is labelled confirm. Its command 16 is what
                            // sends the use request; the menu itself can be closed to back out.
                            choices.add(new ActionButton(Strings.confirmLabel,16,this));
                            Game.showMenu(GameMidlet.formatText(Strings.confirmTitle,args),choices,true);
                        }
                        else
                            {
                            Game.showNotice(Strings.selectItemMessage);
                        }

                    }
                }

                return;
            case 16:
                // Sends owner's kind and itemId together with the chosen index as a byte; the menu
                // closes even when owner is null.
                if(this.owner!=null)
                    {
                    Network.get().sendUse(this.owner.itemId,(owner.kind),((byte)selectedIndex));
                }

                Game.closeMenu();
                return;
        }

        super.handleAction(btnIndex,arg);
    }

    /**
     * Cells are drawn around a centre half a cell in from the grid origin. The clip keeps the
     * scrolled rows inside the panel body, and translate shifts them up by scroller.position.
     */
    public final void render(PaintContext gfx)
    {
        int panelX=((GameCanvas.halfWidth)-(baseWidth/2));
        int contentY=this.posY+this.headerHeight+10;
        drawBackground(gfx,panelX,this.posY,this.baseWidth,this.height,0);
        Game.drawModal(gfx);
        gfx.setColor(-805042);
        gfx.fillRoundRect((posX+20),(posY+12),(width-40),16,4,4);
        BaseScreen.drawTitle(gfx,this.title,(posX+(this.width/2)),(posY+15),2,6,5);
        BaseScreen.drawPanel(gfx,(posX+10),contentY,(width-20),((height-headerHeight)-((headerHeight)/2)-10),((byte)0),4);
        gfx.setClip((GameCanvas.halfWidth-(baseWidth/2)),contentY+2,baseWidth,(height-headerHeight-((headerHeight)/2)-14));
        if(scroller!=null)
            {
            gfx.translate(0,-scroller.position);
        }

        for(int idx=0;idx<items.length;idx++)
            {
            // only rows inside the scrolled view are drawn
            if(scroller==null||(idx/4>=scroller.position/cellSize&&idx/4<(scroller.position+((cellSize)/2))/cellSize+4))
                {
                int slotX=(posX+14+(cellSize)/2+idx%4*cellSize+2);
                int slotY=(contentY+((cellSize)/2)+idx/4*cellSize+5);
                Missile slot=items[idx];
                int iconType=1;
                int iconColor=-8628420;
                // A cell whose flag is 1, or the selected cell in listMode, uses frame style 2 and
                // the second name-bar colour.
                if(slot.flag==1||(this.mode==listMode&&selectedIndex==idx))
                    {
                    iconType=2;
                    iconColor=-14689466;
                }

                BaseScreen.drawSlot(gfx,(slotX-(cellSize)/2),(slotY-(cellSize)/2),(cellSize-4),(cellSize-4),iconType);
                // A negative itemId leaves only the empty frame.
                if(slot.itemId>=0)
                    {
                    slot.drawAt(gfx,(slotX+3),(slotY-8));
                    // Flag 2 shows an icon where the level number would otherwise go.
                    if(slot.flag==2)
                        {
                        BaseScreen3.iconSheet.drawIcon(4,(slotX-9),(slotY-8),0,3,gfx);
                    }
                    else
                        {
                        Fonts.small.drawText(gfx,String.valueOf(slot.level),(slotX-13),(slotY-12),2);
                    }

                    gfx.setColor(iconColor);
                    gfx.fillRoundRect((slotX-(cellSize)/2+2),(slotY+((cellSize)/2)-15),(cellSize-8),10,4,4);
                    Fonts.title.drawText(gfx,slot.name,(slotX-2),(slotY+((cellSize)/2)-16),2);
                }
            }
        }

        Game.drawModal(gfx);
        for(int idx=0;idx<this.controls.size();idx++)
            {
            ActionButton ctrl=(ActionButton)this.controls.get(idx);
            ctrl.render(gfx,ctrl.posX,ctrl.posY);
        }

    }

    /**
     * Each frame the scroller animates first, then the panel closes if closing is set; otherwise
     * it updates its state, reads keys only in touch mode, and hit-tests touches.
     */
    public final void update()
    {
        if(scroller!=null)
            {
            scroller.animate();
        }

        if(closing)
            {
            close();
            return;
        }

        updateState();
        if(Game.isTouchMode())
            {
            processInput();
        }

        checkHover();
    }

    /**
     * Keys 1 and 3 scroll by Game.scrollStep. In listMode key 0 moves back and key 2 moves
     * forward, each stopping at the ends, and from -1 either key selects entry 0. refreshSelection
     * runs on every call.
     */
    public final void processInput()
    {
        if(scroller!=null)
            {
            if(Game.isKeyPressed(1))
                {
                Game.consumeKey(1);
                scroller.setOffset(scroller.offset-Game.scrollStep);
            }
            else
                {
                if(Game.isKeyPressed(3))
                    {
                    Game.consumeKey(3);
                    scroller.setOffset(scroller.offset+Game.scrollStep);
                }
            }
        }

        if(this.mode==listMode)
            {
            if(Game.isKeyPressed(0))
                {
                Game.consumeKey(0);
                if(selectedIndex>0)
                    {
                    selectedIndex--;
                }

                if(selectedIndex==-1)
                    {
                    selectedIndex=0;
                }

            }
            else
                {
                if(Game.isKeyPressed(2))
                    {
                    Game.consumeKey(2);
                    if(selectedIndex<items.length-1)
                        {
                        selectedIndex++;
                    }

                }
            }

        }

        refreshSelection();
    }

    /**
     * The scroller updates before the hit test, and in listMode a touch inside a cell box makes
     * that cell selected.
     */
    public final void checkHover()
    {
        if(scroller!=null)
            {
            scroller.update();
        }

        if(this.mode==listMode)
            {
            int contentY=this.posY+this.headerHeight+10;
            for(int idx=0;idx<items.length;idx++)
                {
                // Hit boxes use the top-left cell corner without the half-cell offset that render
                // adds. They are shifted by the scroll position, like the drawn cells.
                int cellX=(posX+14+idx%4*cellSize+2);
                int cellY=(contentY+idx/4*cellSize+5);
                if(scroller!=null)
                    {
                    cellY-=scroller.position;
                }

                if(Game.isTouchIn(cellX,cellY,cellSize,cellSize))
                    {
                    selectedIndex=idx;
                }
            }

        }

        super.checkHover();
    }

    /**
     * After clears, listMode becomes 0 and so equals mode 0 until cinitclone runs again.
     */
    public static void clears() { modeNone=0; listMode=0; }

    static { Static.regClass(55); cinitclone();
    }

    public static void cinitclone(){modeNone=((byte)0);listMode=((byte)1);}
}
