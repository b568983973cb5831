/*
 * Runs a combine screen. open lays out a panel with a result slot on the right and the ingredient
 * slots in a column on the left, plus yes, no and close buttons. Command 3 opens a numeric dialog
 * whose confirm button returns command 2, which sets count. Command 1 sends a request using count.
 * placeItem then stores the result, scales the ingredient stacks and sets state 1. While state is
 * 1, onShow plays an animation of effects moving from the ingredient slots to the result, then
 * switches to state 2 with confirm and close buttons.
 */
package game6;

public final class Upgrade extends BaseScreen2
{
  /**
   * Slot 0 holds the result and the other slots hold ingredients; itemPositions is indexed the
   * same way.
   */
  private Item[] items;
  private int itemSpacing;
  /**
   * Top-left x and y of each slot box.
   */
  private int[][] itemPositions;
  private MenuScreen dialog;
  /**
   * Buttons that are drawn and navigated by key. confirmButton is added only when the animation
   * ends.
   */
  private ObjectList buttons;
  /** 表现动画绘制 */
  private ObjectList effects = new ObjectList("ScreenJoinItem.vecEff");
  private ActionButton closeButton;
  private ActionButton noButton;
  private ActionButton yesButton;
  private ActionButton confirmButton;
  private int panelWidth;
  private int itemSize;
  private int panelHeight;
  private int panelX;
  private int panelY;
  /**
   * Index into buttons for the button that key 5 activates.
   */
  private int selectedIndex;
  private String[] messageLines;
  /** 商品数量 */
  private short count = 1;
  public static Upgrade instance;
  /** 状态 -- 表现状态 0 初始提示 1 开始合成 2 返回拖动*/
  private int state;
  /** 动画刻 默认每10刻一加载*/
  private int animTicks;
  /** 结束动画刻 */
  private int animEndTick;

  static
  {
    Static.regClass(39);
    initStatics();
  }

  /**
   * An empty array returns at once and leaves the previous layout in place. The panel width is
   * clamped to 190..210, and the slots are 28 px only at the full 210 width, 20 px otherwise. The
   * height is (message lines + 1) * lineHeight + (slots - 1) * 40 + button height + 40, plus
   * another button height in wide layout.
   */
  public final void open(String title, Item[] it)
  {
    if (it.length == 0) {
        return;
    }
    items = it;
    buttons = new ObjectList();
    
    yesButton = new ActionButton(Strings.yesLabel, 3, this);
    buttons.add(yesButton);
    noButton = new ActionButton(Strings.noLabel, 1, this);
    buttons.add(noButton);
    closeButton = new ActionButton(Strings.closeLabel, 0, this);
    buttons.add(closeButton);
    confirmButton  = new ActionButton(Strings.confirmLabel, 4, this);
    
    panelWidth = GameCanvas.screenWidth;
    if (panelWidth > 210) {
        panelWidth = 210;
    }
    if (panelWidth < 190) {
        panelWidth = 190;
    }
    itemSpacing = 40;
    itemSize = 28;
    if (panelWidth < 210) {
        itemSize = 20;
    }
    messageLines = Fonts.messageFont.wrap(title, panelWidth - 20);
    panelHeight = (messageLines.length + 1) * Game.lineHeight + (items.length - 1) * itemSpacing + ActionButton.DEFAULT_HEIGHT + 40;
    if (Game.isWideLayout()) {
        panelHeight += ActionButton.DEFAULT_HEIGHT;
    }
    
    panelX = GameCanvas.halfWidth - panelWidth / 2;
    panelY = GameCanvas.halfHeight - panelHeight / 2 - 5;
    
    int centerX = panelX + panelWidth / 2;
    int itemsTop = panelY + (messageLines.length + 1) * Game.lineHeight + 15;
    
    itemPositions = Grid2.newGrid(items.length, 2);
    
    // The result slot sits a quarter-width right of centre and is vertically centred on the
    // ingredient column. For example, with 3 slots and itemsTop at 100, the result is at y 140 and
    // the ingredients at 120 and 160.
    itemPositions[0][0] = centerX + panelWidth / 4 - itemSize / 2;
    itemPositions[0][1] = itemsTop + (items.length - 1) *  itemSpacing / 2;
    
    for (int i = 1; i < items.length; i++)
      {
        itemPositions[i][0] = centerX - panelWidth / 4 - itemSize / 2;
        itemPositions[i][1] = itemsTop + (i - 1) * itemSpacing + itemSpacing / 2;
      }
    
    selectedIndex = 0;
    // In narrow layout the close button is an unlabeled icon at the top right. In wide layout it
    // is a labelled button below yes and no and is stored as savedFocus, while yes starts hovered
    // to match selectedIndex 0.
    if (!Game.isWideLayout())
      {
    	yesButton.setPlacement(panelX + panelWidth / 2 - ActionButton.DEFAULT_WIDTH / 2 - 10, panelY + panelHeight - ActionButton.DEFAULT_HEIGHT / 2 - 5, null, yesButton.label);
    	noButton.setPlacement(panelX + panelWidth / 2 + ActionButton.DEFAULT_WIDTH / 2 + 10, panelY + panelHeight - ActionButton.DEFAULT_HEIGHT / 2 - 5, null, noButton.label);
    	closeButton.setPlacement(panelX + panelWidth - 10, panelY + 20, Panel4.panelBorder, "");
      }
    else
      {
    	yesButton.setPlacement(panelX + panelWidth / 2 - ActionButton.DEFAULT_WIDTH / 2 - 10, panelY + panelHeight - ActionButton.DEFAULT_HEIGHT / 2 - 10 - ActionButton.DEFAULT_HEIGHT, null, yesButton.label);
    	yesButton.hovered = true;
    	noButton.setPlacement(panelX + panelWidth / 2 + ActionButton.DEFAULT_WIDTH / 2 + 10, panelY + panelHeight - ActionButton.DEFAULT_HEIGHT / 2 - 10 - ActionButton.DEFAULT_HEIGHT, null, noButton.label);
    	closeButton.setPlacement(panelX + panelWidth / 2, panelY + panelHeight + ActionButton.DEFAULT_HEIGHT / 2 - 10 - ActionButton.DEFAULT_HEIGHT, null, closeButton.label);
    	yesButton.hovered = true;
    	savedFocus = closeButton;
      }
    state = 0;
    count = 1;
  }
  
  // Puts the result item into the first slot and starts the animation.
  public final void placeItem(Item it, byte mode)
  {
	if (items != null && items.length > 0)
	{
		items[0] = it;
		items[0].selected = true;
		
		for (int i = 1; i < items.length; i ++)
		{
			if (mode == 0)
				items[i].stack *= items[0].stack;
			else 
				items[i].stack *= count;
		}
	}
    state = 1;
  }
  
  /**
   * 动作回调
   */
  public final void onCommand(int cmd, int param)
  {
	switch (cmd)
	{
		// Goes back to the parent's own parent when a parent exists, otherwise to the main screen.
		case 0:
			if (parentScreen != null) {
				parentScreen.show(((BaseScreen2) parentScreen).parentScreen);
				return;
			}
			Game.mainScreen.show();
			return;
			
		case 3:
			// The numeric dialog's confirm button carries command 2 with this screen as target, so
			// the entered amount comes back through case 2.
			dialog = Game.openDialog(Strings.promptTitle, new ActionButton(Strings.promptConfirm, 2, 0, this), true, Strings.hintText);
			Game.activeDialog = dialog;
			return;
			
		case 1:
			// A count of zero or less only shows a message and sends nothing.
			if (count <= 0)
            {
				Game.showMessage(Strings.needCountMessage);
				return;
            }
			Game.resetInput();
			Game.showMessage(Strings.waitMessage, true);
			Network.instance().send((byte)1, (byte)1, items[0].itemId, items[0].kind, count);
			return;
			
		case 2:
			if (items[0] == null) {
				return;
			}
			short num = 0;
			try
		    {
				// Non-numeric text or a value of zero or less becomes 1. The cast to short keeps
				// the low 16 bits, so 70000 becomes 4464.
				num = (short)Integer.parseInt(dialog.inputField.getText());
				if (num <= 0) {
					num = 1;
				}
			}
			catch (Exception ec)
		    {
				num = 1;
		    }
		    count = num;
		    Game.resetInput();
		    return;
		    
		case 4:
			Game.resetInput();
			// The confirm request carries zero in every field.
			Network.instance().send((byte)1, (byte)4, (short)0, (byte)0, (short)0);
			return;			
		default:
			super.onCommand(cmd, param);
			break;
	}
  }
  public final void draw(PaintContext g)
  {
    if (parentScreen != null) {
    parentScreen.draw(g);
    }
    Game.drawBackdrop(g);
    int y = panelY;
    drawPanel(g, GameCanvas.halfWidth - panelWidth / 2, y, panelWidth, panelHeight, 0);
    ClientState.drawBorder(g, -ClientState.borderLeft + 8, -ClientState.borderTop + 3);
    // Later drawing is clipped to the panel's column.
    g.setClip(GameCanvas.halfWidth - panelWidth / 2, 0, panelWidth, GameCanvas.screenHeight);
    y += 12;
    g.setColor(0xffd8ba89);
    g.fillRoundRect(panelX + 10, y, panelWidth - 20, 16, 4, 4);
    y += 3;
    Fonts.hintFont.drawText(g, Strings.hintText, panelX + panelWidth / 2, y, 2);
    int lineY = y + Game.lineHeight;
    for (int i = 0; i < messageLines.length; i++) {
      Fonts.messageFont.drawText(g, messageLines[i], GameCanvas.screenWidth / 2, lineY + 10, 2);
      lineY += Game.lineHeight;
    }
    if (state == 0)
    {
       // The arrow image is loaded on the first state-0 frame and drawn from the next frame on.
       if(Widget.arrowImage == null)
       {
    	   Widget.arrowImage = Resources2.loadImage("/interface/muiten.png");
       }
       else
       g.drawImage(Widget.arrowImage, panelX + panelWidth / 2, itemPositions[0][1] + itemSize / 2, 3);
    } 
    for (int i = 0; i < itemPositions.length; i++)
    {
      Widget.drawBox(g, itemPositions[i][0], itemPositions[i][1], itemSize, itemSize, (byte)1, 3);
      // Null slots and selected ones are skipped, which hides the result and consumed ingredients
      // during the animation. The amount shown is the stack times count.
      if ((items[i] == null) || (items[i].selected)) {
          continue;
      }
      items[i].drawIconRow(g, itemPositions[i][0] + itemSize / 2, itemPositions[i][1] + itemSize / 2, itemSize - 1);
      items[i].drawAt(g, itemPositions[i][0] + itemSize / 2, itemPositions[i][1] + itemSize / 2, itemSize, 0, items[i].iconRow, (short)(items[i].stack * count));
    }
    ActionButton button;
    if (buttons != null) {
      for (int i = 0; i < buttons.size(); i++)
      {
        button = (ActionButton)buttons.get(i);
        button.render(g, button.posX, button.posY);
      }
    }
    Game.drawBackdrop(g);
    for (int i = 0; i < this.effects.size(); i++)
    {
        Actor2 actor = (Actor2)this.effects.get(i);
        // Only effects with an active index of zero or more are drawn.
        if (actor.activeIndex > -1) 
            actor.render(g);
    }
  }
  
  /**
   * Serves as the per-frame step. Input is handled only while no dialog is active. In state 1,
   * animTicks counts frames, and the buttons are cleared and count reset to 1 every frame until
   * the effects spawn.
   */
  public final void onShow()
  {
    if (parentScreen != null) {
    	parentScreen.onShow();
    }
    if ( Game.activeDialog == null)
    {
    	this.handleInput();
    	this.resetButtons();
    }
    
    if (state == 1)
    {
    	// 动画用，加载动画粒子
    	animTicks += 1;
        if (animEndTick == 0)
        {
        	buttons.clear();
            count = 1;
            // Effects spawn on the first tick that is a multiple of 10, and the ingredients are
            // hidden. The end tick is later by 11 + panelWidth/16, so with a width of 210, effects
            // spawned at tick 10 end at tick 34.
            if (animTicks % 10 == 0)
            {
	            for (int i = 1; i < itemPositions.length; i ++)
	            {
	            	effects.add(World.createEffect((short)78, 0, itemPositions[i][0] + itemSize / 2, itemPositions[i][1] + itemSize / 2, 
	            			itemPositions[0][0] + itemSize / 2, itemPositions[0][1] + itemSize / 2));
	            	items[i].selected = true;
	            }
	            animEndTick = animTicks + 11 + panelWidth / 2 / 8;
            }
        }
        else if (animTicks >= animEndTick)
        {        	
        	// A final effect plays on the result slot. The result becomes visible, and the buttons
        	// are replaced by confirm and close.
        	effects.add(World.createEffect((short)53, 0, itemPositions[0][0] + itemSize / 2, itemPositions[0][1] + itemSize / 2, 
        			itemPositions[0][0] + itemSize / 2, itemPositions[0][1] + itemSize / 2));
        	
        	state = 2;
        	animTicks = 0;
            animEndTick = 0;
            count = 1;
            
            if (items != null && items.length > 0)
        	{
        		items[0].selected = false;
        	}
            buttons.clear();           
            selectedIndex = 0;
          
            buttons.add(confirmButton);
            buttons.add(closeButton);
            if (!Game.isWideLayout())
	        {
            	confirmButton.setPlacement(panelX + panelWidth / 2, panelY + panelHeight - ActionButton.DEFAULT_HEIGHT / 2 - 5, null, confirmButton.label);
	        }
            else
        	{
            	confirmButton.setPlacement(panelX + panelWidth / 2 - ActionButton.DEFAULT_WIDTH / 2 - 10, panelY + panelHeight - 10 - ActionButton.DEFAULT_HEIGHT, null, confirmButton.label);
            	confirmButton.hovered = true;
            	closeButton.setPlacement(panelX + panelWidth / 2 + ActionButton.DEFAULT_WIDTH / 2 +10, panelY + panelHeight - 10 - ActionButton.DEFAULT_HEIGHT, null, closeButton.label);
        	}
        }
    }
    
    for (int i = 0; i < this.effects.size(); i++)
    {
      Actor2 actor = (Actor2)this.effects.get(i);
      actor.update();
      if (actor.finished)
      {
        this.effects.remove(actor);
        // Stepping back after a removal keeps the next effect from being skipped.
        i--;
      }
    }
  }
  
  /**
   * Ignores input during the animation. In wide layout, keys 0 and 2 move selectedIndex within the
   * button count. An empty-labelled button, such as the icon-style close, sends the selection back
   * to 0. Hover states are rewritten only when the index changes. The local count shadows the
   * quantity field.
   */
  public final void handleInput()
  {
	  if (state == 1) return;
		
		if (buttons != null)
		{		
			ActionButton button;
			int count = buttons.size();
			if (Game.isWideLayout() && count > 0)
			{
				int temp = selectedIndex;
	            if (Game.isPressed(0))
	            {
	            	selectedIndex --;
	            	Game.consumePress(0);
	            }
	            else if (Game.isPressed(2))
	            {
	            	selectedIndex ++;
	            	Game.consumePress(2);
	            }
	            
	            selectedIndex = Widget.clampIndex(selectedIndex, count - 1, false);
	            button = (ActionButton)buttons.get(selectedIndex);
	            if (button.label.length() == 0)
	            {
	            	selectedIndex = 0;
	            }
				 	
	            if (temp != selectedIndex && Game.isWideLayout())
	            {      	
	            	ActionButton temp_button;
	            	for (int i = 0; i < count; i ++)
	            	{
	            		temp_button = (ActionButton)buttons.get(i);
	            		if (i == selectedIndex)
	            		{
	            			temp_button.hovered = true;
	            			
	            		}
	            		else
	            		{
	            			temp_button.hovered = false;
	            		}
	            	}	     
	            }
			}				
		}
		// key 5 activates the selected button
		if (Game.pressed[5])
        {
          Game.clearPress(5);
          // Key 5 activates the selected button only if the index is still inside the list.
          if ((buttons != null)  && (selectedIndex < buttons.size()))
          {
            ActionButton button = (ActionButton)buttons.get(selectedIndex);
            button.activate();
          }
        }
		
		flushPending();
  }
  
  /**
   * Lets each button process its own input, except during the animation.
   */
  public final void resetButtons()
  {	
	 
	  if (state == 1) return;
		
		if (buttons != null)
		{		
			ActionButton button;
			int count = buttons.size();
			
			for (int i = 0; i < count; i ++)
			{
				button = (ActionButton)buttons.get(i);
				button.updateInput();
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
}
