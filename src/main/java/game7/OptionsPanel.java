/*
 * Shows an options panel with four selectable rows: an action mode choice, a set of toggleable
 * combat skills, a checkbox, and an apply button. initPanel fills the static options array from
 * PlayerData.skillList and sizes the panel. updatePanel runs each frame and routes keys through
 * handleKeys and moveSelection, and taps through handleTouch; these change only choiceIndex, the
 * options flags and toggleState. PlayerData is written only when applyCommand gets command 9 from
 * the button, which then calls Settings.save. paintPanel and handleTouch derive row positions from
 * the same rowHeight arithmetic, so layout changes must be made in both.
 */
package game7;

public final class OptionsPanel
    extends Options
{
    // Combat skill options: {skill id, enabled flag}
    public static short[][] options;
    // selected entry of the first row
    private int choiceIndex = 0;
    // state of the checkbox row
    private int toggleState = 0;
    
    /**
     * Pixel widths of the first and second row labels, measured in initPanel; values are drawn at
     * x plus these widths so they follow the label.
     */
    private int labelWidth;
    private int valueWidth;
    
    private int selectedOption = 0; // index of the selected combat skill
    
    private MenuButton actionButton;
        
    /**
     * Vertical step between rows, 28 after initPanel; paintPanel draws and handleTouch hit-tests
     * with it.
     */
    private int rowHeight;

    public static void cinitclone(){
        
    }   
    
    /**
     * Command 9 sets closing, so updatePanel switches to updateClosing. choiceIndex 0 sets
     * defaultMode 1 and turns stance 2 into 1. Index 1 sets defaultMode 2 and turns stance 1 into
     * 2. Any other index sets both to -1. In the first two cases other stance values are kept.
     * Other command types do nothing.
     */
    public final void applyCommand(int type, int index)
    {
        int i;
        
        switch(type)
        {
        case 9: // apply the options
        
            this.closing = true;
            
            if (this.choiceIndex == 0)
            {
                PlayerData.defaultMode = 1;
                
                if (PlayerData.stance == 2)
                {
                    PlayerData.stance = 1;
                }
            }
            else if(this.choiceIndex == 1)
            {
                PlayerData.defaultMode = 2;
                
                if (PlayerData.stance == 1)
                {
                    PlayerData.stance = 2;
                }
            }
            else
            {
                PlayerData.defaultMode = -1;
                PlayerData.stance = -1;
            }
            
            // set skill mode
            if (this.options != null)
            {
                // skillMode is reset to 0 and set to 1 if any flag is 1; when options is null,
                // skillMode keeps its earlier value.
                PlayerData.skillMode = 0;
                // skill mode is on if any skill is enabled
                for (i = 0; i < this.options.length; i++)
                {
                    if (this.options[i][1] == 1)
                    {
                        PlayerData.skillMode = 1;
                    }
                }
                
            }
             
            // The checkbox is stored as a byte before saving, so the save sees every field set
            // above.
            PlayerData.inCombat = (byte) this.toggleState;
            Settings.save();
            
            break;
        }        
    }
    
    /**
     * Runs each time the panel opens and rebuilds options with every matching skill enabled, so
     * toggles from an earlier opening are not carried over.
     */
    public final void initPanel()
    {
        super.font = Fonts.TextRenderer;
        this.initBase(); // do base initialization of elements
        
        this.elements = new ObjectList(); // gui elements of menu
        
        this.actionButton = new MenuButton(Strings.optionsButtonLabel,9,this);
        this.elements.add(this.actionButton);
        
        // Width follows the screen but is capped at 180; baseWidth copies the result.
        this.panelWidth = GameCanvas.screenWidth;
        if(this.panelWidth > 180)
        {
            this.panelWidth=180;
        }
        this.baseWidth = this.panelWidth;
        
        this.stripeWidth = 5;
        this.rowHeight = 28;
        this.iconSize = 24;
        this.panelHeight = 160;
        
        int optionCount = 0;
        
        // temp array
        short[] tempArray = new short[PlayerData.skillList.size()];
        
        // tempArray holds one id per skill, so every matching skill fits.
        Item3 item;
        
        // collect the skills that have a level and are of type 2
        for(int i = 0; i < PlayerData.skillList.size(); i++)
        {
            item = (Item3)PlayerData.skillList.get(i);
            
            // Only skills with level >= 0 and type 2 become options, in skillList order.
            if(item.level >= 0 && item.type == 2)
            {
                tempArray[optionCount] = item.id;
                optionCount++;
            }
        }
        
       // With no matching skill, options is set to null, so no list from an earlier opening
       // stays. The paint and input code then treat the skill row as empty.
       if (optionCount == 0)
       {
            this.options = null;
       }
       else
       {
        
            // now allocate
            this.options = new short[optionCount][];
            
            for(int i = 0; i < this.options.length; i++)
            {
                this.options[i] = new short[2];
                this.options[i][0] = tempArray[i];
                this.options[i][1] = 1;
            }
       }
       
       // taller panel for a second row of skills
       if(optionCount > 3)
       {
           // More than three skills need a second icon row, so the panel grows by one rowHeight;
           // five skills, for example, fill rows of 3 and 2.
           this.panelHeight += this.rowHeight;
       }
       // get panel position
        this.panelX = GameCanvas.halfWidth - this.panelWidth/2;
        this.panelY = GameCanvas.halfHeight - this.panelHeight/2 - 5;
                
        this.selectedOption = 0;
        // The checkbox starts from the saved inCombat value.
        this.toggleState = (int) PlayerData.inCombat;
        
        this.labelWidth = super.font.stringWidth(Strings.actionModeLabel);
        this.valueWidth = super.font.stringWidth(Strings.combatSkillsLabel);
        
        this.relayout(-2,false);
    }
    
    public final void paintPanel(Painter painter)
    {
        int i, x,y;
        
        MenuButton button;
        
        Gui.resetClip(painter);
        
        x = this.panelX;
        y = this.panelY;
        
        x += 15;
        
        // draw background
        this.drawBackground(painter,GameCanvas.halfWidth - this.stripeWidth/2 ,y, this.stripeWidth, this.panelHeight, 0);
        // From here drawing is clipped to a stripeWidth-wide column at screen centre, full screen
        // height.
        painter.setClip(GameCanvas.halfWidth - this.stripeWidth/2,0, this.stripeWidth, GameCanvas.screenHeight);
        
        // draw label
        y += 12;
        painter.setColor(-805042);
        painter.fillRoundRect(this.panelX+10,y,this.panelWidth - 20,16,4,4);
    
        y += 3;
        Draw.drawTitle(painter,Strings.optionsTitle,this.panelX+ this.panelWidth/2,y,2,6,5);
            
        int combatOptionRows = 0;
        
        if (this.options == null)
        {
            combatOptionRows = 0;
        }
        else
        {
            // Extra icon rows beyond the first, at three icons per row: 1 to 3 skills give 0, 4 to
            // 6 give 1, 7 gives 2.
            combatOptionRows = (this.options.length - 1) /3;
            
        }
        
        y += this.rowHeight;
                
        // Row 3 is the apply button, which is marked by its hovered flag rather than a box.
        if(Gui.isFocused() && this.selectedRow < 3) // selector box
        {
            
            int boxHeight = this.rowHeight;
            
            // The box starts a quarter row plus one pixel above the row. Row 2 also skips the
            // extra skill rows: with 5 skills and rowHeight 28, it starts 28/4 + 1 = 8 above y + 3
            // * 28 = y + 84.
            int boxY = y - this.rowHeight /4 - 1 + this.selectedRow * this.rowHeight;
            
            if (this.selectedRow == 1) // combat option box
            {
                boxHeight = this.rowHeight * (combatOptionRows + 1);
             }      
            
            if (this.selectedRow == 2) // checkbox row
            {
                // fix y
                boxY = y - this.rowHeight /4 - 1 + (this.selectedRow + combatOptionRows) * this.rowHeight ;
            }
                    
            this.paintBox(painter,this.panelX,boxY,this.panelWidth,boxHeight);
        }
        
         // first row
        Fonts.labelFont.drawString(painter,Strings.actionModeLabel,x,y,0);
        
        // choiceIndex is kept inside actionModeNames by moveSelection and handleTouch.
        Draw.drawText(painter," " + Strings.actionModeNames[this.choiceIndex],x + this.labelWidth,y,0,(byte)0,(byte)7);
        
         y += this.rowHeight;
         
         // second row, combat skills
        Fonts.labelFont.drawString(painter,Strings.combatSkillsLabel,x,y,0);
      
        if (this.options != null)
        {
            int cx,cy;
            Item item;
            
            for (i = 0; i < this.options.length; i++)
            {    
                item = Item3.findById(this.options[i][0]);
                
                // Each icon moves iconSize + 8 pixels per column (i % 3) and rowHeight per row (i
                // / 3). With iconSize 24, skill 4 is column 1, row 1: cx = x + valueWidth + 12 +
                // 32 and cy = y + 6 + 28.
                cx = x  + this.valueWidth + this.iconSize/2 + (this.iconSize + 8) * (i % 3);
                cy = y + this.iconSize/4 + i/3*this.rowHeight;
                
                if(this.selectedRow == 1 && this.selectedOption == i) // draw selector box
                {
                     painter.setColor(0xffffffff); // white border
                     painter.drawRect(cx - this.rowHeight/2 - 1, cy - this.rowHeight/2 -1, this.rowHeight +1, this.rowHeight);
                     painter.setColor(0x0); // black inner border
                     painter.drawRect(cx - this.rowHeight/2 , cy - this.rowHeight/2 , this.rowHeight -2+1, this.rowHeight -2);
                                     
                }

                
                Item3.drawIcon(painter,cx,cy,item.iconId,item.iconFrame);
                
                // mark disabled skills
                if (this.options[i][1] == 0)
                {
                    // A flag of 0 gets the disabled overlay on top of the icon.
                    Draw.disabledOverlay.paint(0,cx,cy,0,3,painter);
                }
            }
        }
        else // display none
        {
            Fonts.smallFont.drawString(painter," " + Strings.noneLabel,x + this.valueWidth,y,0);
        }
        
        // third row, checkbox
        y += this.rowHeight * (combatOptionRows + 1);
        
        // draw checkbox
        painter.drawImage(Draw.checkBox, x + 5,y + 5, 3);
        
        // The box always draws; the checkmark only when toggleState is 1.
        if (this.toggleState == 1)
        {
            Draw.checkMark.paint(2, x + 5, y + 5, 0, 3, painter);
        }
        
        Fonts.labelFont.drawString(painter,Strings.autoAttackLabel,x + 15,y,0);
        
      
        // The frame is painted after the rows and before the buttons, so the buttons end up on
        // top.
        this.paintFrame(painter); 
        
        if(this.elements != null)
        {
            for(i = 0; i < this.elements.size(); i++)
            {
                button = (MenuButton) this.elements.get(i);
                button.drawAt(painter, button.posX, button.posY );
            }
        
        }
    }
    
    /**
     * The fill is inset by boxInset on both sides, so its width is w - 2 * boxInset.
     */
    public final void paintBox(Painter painter, int x, int y, int w, int h)
    {
        painter.setColor(-2458);
        painter.fillRect(x+boxInset,y,w- (boxInset << 1),h);
    }
 
    /**
     * While closing, only updateClosing runs. Otherwise keys are read only under focus, taps every
     * frame. The apply button is hovered when row 3 is selected under focus.
     */
    public final void updatePanel()
    {   
        this.preUpdate();
    
        if (this.closing)
        {
            this.updateClosing();
        }        
        else
        {
            this.updateState();
            
            if (Gui.isFocused()) // if focused
            {
                this.handleKeys();
            }
            
            this.handleTouch();
            
            if(Gui.isFocused()) // if focused
            {
                if(this.selectedRow == 3)
                {
                    this.actionButton.hovered = true;
                }
                else
                {
                    this.actionButton.hovered = false;
                }
            }
            
        }
    }
    
    /**
     * At most one key is handled per call, in order up, down, left, right, fire. Each handled key
     * is released or cleared. selectedRow stays between 0 and 3.
     */
    public final void handleKeys()
    {     
        // move to next selector
        if (Gui.isKeyPressed(1))  // UP
        {
            if(this.selectedRow > 0)
            {
                this.selectedRow--;
            }
            
            Gui.releaseKey(1);
        }
        else if(Gui.isKeyPressed(3)) // DOWN
        {
            if(this.selectedRow < 3)
            {
                this.selectedRow++;
            }
           
            Gui.releaseKey(3);
        }
        
        else if(Gui.isKeyPressed(0)) // LEFT
        {
            this.moveSelection(-1);
            Gui.releaseKey(0);
        }
        else if(Gui.isKeyPressed(2)) // RIGHT
        {
            this.moveSelection(1);
            Gui.releaseKey(2);
        }
        else if(Gui.keys[5]) // FIRE
        {
            Gui.clearKey(5);
            
            // Row 1 flips the selected skill's flag. The status text comes from optionMessages[3 +
            // new flag]: index 3 after disabling, index 4 after enabling.
            if (this.selectedRow == 1) // toggle combat skill
            {
                
                if (this.options != null)
                {
                    // toggle
                    if(this.options[this.selectedOption][1] == 0)
                    {
                        this.options[this.selectedOption][1] = 1;
                    }
                    else
                    {
                        this.options[this.selectedOption][1] = 0;
                    }
                    
                    Item item = Item3.findById(this.options[this.selectedOption][0]);  
                    
                    if (item != null)
                    {
                        this.setStatus(Strings.optionMessages[3+this.options[this.selectedOption][1]] + item.baseName);
                    }
                }
                           
            }
             else if(this.selectedRow == 3) // go
            {
                // fire off the button
                if(this.elements != null && this.focusedButton < this.elements.size())
                {
                    MenuButton button = (MenuButton) this.elements.get(this.focusedButton);
                    
                    button.fire();
                }
            } 
            
        }
        
        // Focus is updated on every call, even when no key was handled.
        this.updateFocus();
    }
    
     // move selection in given direction
    private void moveSelection(int move)
    {
        String str;
        Item item;
        
        if (this.selectedRow == 0)
        {
            
            this.choiceIndex += move;
            
            
            if(this.choiceIndex < 0)
            {
                this.choiceIndex = 0;
            }
                
            if(this.choiceIndex >= Strings.actionModeNames.length)
            {
                this.choiceIndex = Strings.actionModeNames.length - 1;
            }
            
            str = Strings.optionMessages[this.choiceIndex];
            
            if(this.choiceIndex == 1)
            {
                item = (Item3) PlayerData.skillList.get(0);
                
                if (item != null)
                {
                    str += item.baseName;    
                }
            }
            
            this.setStatus(str);
            
        } // cycle through combat skill options
        else if(this.selectedRow == 1)
        {
            
            if (this.options != null)
            {
                this.selectedOption += move;
                
                if(this.selectedOption < 0)
                {
                    this.selectedOption = 0;
                }
            
                if(this.selectedOption >= this.options.length)
                {
                    this.selectedOption = this.options.length - 1;
                    
                    return;
                } 
                
                
            }
        
        }
        else if(this.selectedRow == 2)
        {
            if (this.toggleState == 0)
            {
                this.toggleState = 1;   
            }
            else
            {
                this.toggleState = 0;
            }
            this.setStatus(Strings.autoAttackChanged);
            
        }
    }
    
    
    
    /**
     * Hit boxes follow paintPanel's geometry. dy is the first row's top. The skill box starts one
     * rowHeight lower and is rowHeight * (combatOptionRows + 1) tall. The checkbox row follows it.
     * Each region that handles the tap sets Gui.tapped false before super.handleTouch runs.
     */
    public final void handleTouch()
    {
        int i;
        
        int x = this.panelX;
        int y = this.panelY;
        x += 15;
        // With iconSize 24, dy = panelY + 15 + 24 - 6 = panelY + 33.
        int dy = y + 15 + this.iconSize - this.iconSize/4;
    
        if (Gui.tapped)
        {
            // tap on the first row
            if (Gui.isTapInside(x + 10,dy,this.panelWidth,this.rowHeight))
            {
                // A tap cycles choiceIndex forward and wraps to 0 after the last name, while keys
                // clamp.
                this.choiceIndex++;
                
                if(this.choiceIndex >= Strings.actionModeNames.length)
                {
                    this.choiceIndex = 0;
                }
                
                String str = Strings.optionMessages[this.choiceIndex];
                
                Gui.tapped = false;
                
                if(this.choiceIndex == 1)
                {
                    Item item = (Item3) PlayerData.skillList.get(0);
                    
                    if (item != null)
                    {
                        str += item.baseName;    
                    }
                }
                
                this.setStatus(str);
                
            }
            
            int combatOptionRows = 0;
            
            if (this.options == null)
            {
                combatOptionRows = 0;
            }
            else
            {
                combatOptionRows = (this.options.length - 1) /3;
               
            }
            
            int boxHeight = this.rowHeight * (combatOptionRows + 1);
            
            // Each icon's hit box is rowHeight + 8 wide, starting 4 pixels left of its column x,
            // and rowHeight tall. Every icon whose box holds the tap is toggled.
            if (Gui.isTapInside(x + 10,dy + this.rowHeight, this.panelWidth, boxHeight) && this.options != null)
            {
                if (this.options != null)
                {
                    for (i = 0; i < this.options.length; i++)
                    {    
                        // check if taps on toggle
                        if (Gui.isTapInside(x + this.valueWidth + (this.iconSize + 8) * (i % 3) - 4,
                            dy + this.rowHeight-this.iconSize/4 +i/3*this.rowHeight, this.rowHeight+8, this.rowHeight))
                        {
                            // toggle
                            if(this.options[i][1] == 0)
                            {
                                this.options[i][1] = 1;
                            }
                            else
                            {
                                this.options[i][1] = 0;
                            }
                            
                            Item item = Item3.findById(this.options[i][0]);
                    
                            if (item != null)
                            {
                                this.setStatus(Strings.optionMessages[ 3+this.options[i][1]] +item.baseName);
                            }
                        }
                    }

                }
                Gui.tapped = false;
            }
            
            
            // tap on the checkbox row
            if (Gui.isTapInside(x ,dy + this.rowHeight + boxHeight, this.panelWidth, this.rowHeight))
            {
                if (this.toggleState == 0)
                {
                    this.toggleState = 1;   
                }
                else
                {
                    this.toggleState = 0;
                }
                this.setStatus(Strings.autoAttackChanged);
            
                Gui.tapped = false;
               
            }
            
        }
        super.handleTouch();
    }
    
    
    
    /**
     * Sets the static skill list back to null.
     */
    public static void clears()
    {
        options = null;
    }
    
    /**
     * Registers id 10 with Static when the class loads.
     */
    static
    {
        Static.regClass(10);
        cinitclone();
    }
}
