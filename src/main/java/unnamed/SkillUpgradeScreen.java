/*
 * Upgrade screen listing the local player's skills of type 1 whose order is non-negative. It sends
 * either an upgrade request for the selected skill or a confirm request for the item in slot 0.
 * The constructor fits the panel to the canvas and sizes the scroller from the skill count, then
 * wires buttons as touch areas or soft keys and places two slots. Each frame, draw paints the
 * scrolled list with a marquee for the selected name from detailPanel, and updateState advances
 * the scroller, particles, slots and marquee. Key and touch input change selectedIndex, and
 * selectSkill clamps it and restarts the marquee.
 */
package unnamed;

public final class SkillUpgradeScreen extends ToolBar {

    static {
        Static.regClass(53);
        cinitclone();
    }

    /**
     * A filtered subset of LocalPlayer.skills, filled once in the constructor.
     */
    private ObjectList skills = new ObjectList("ScreenUpgradeSkillDevil.vecSkill");
    /**
     * Pixel height of one list row; row positions, scroll targets and touch hit tests all divide
     * or multiply by it.
     */
    private int rowHeight = 34;
    private int padding = 5;
    /**
     * Marquee state for the selected skill's name; it is rebuilt in the constructor once listWidth
     * is known.
     */
    private TextScroller detailPanel = new TextScroller(0);
    public static SkillUpgradeScreen instance;

    public SkillUpgradeScreen() {
        super();
        this.screenId = 9;
        this.title = Strings.upgradeSkillTitle;
        this.state = 0;
        this.margin = 10;
    	this.width = 290;
    	this.height = 180;
        this.slotSize = 24;
        // Touch layouts use larger slots (28 instead of 24).
        if (Game.isTouch) {
            this.slotSize = 28;
        }
        if (this.width > GameCanvas.width) {
            this.width = GameCanvas.width;
        }
        // Height is capped to the canvas minus two bar heights; list sizes below follow the caps.
        if (this.height > GameCanvas.height - (Game.barHeight << 1)) {
            this.height = GameCanvas.height - (Game.barHeight << 1);
        }
        // With the default 290x180 size and margin 10, the list is 145 wide and 150 high.
        this.listWidth = this.width / 2;
        this.listHeight = this.height - this.margin * 3;
        this.left = GameCanvas.centerX - this.width / 2;
        this.top = GameCanvas.centerY - this.height / 2 + 5;
        this.listX = this.left + 5;
        this.listY = this.top + 20;
        this.infoX = this.listX + this.listWidth + 4;
        this.skills.removeAllElements();
        for(int i = 0; i < LocalPlayer.skills.size(); ++i) {
            final Skill temp;
            if((temp = (Skill)LocalPlayer.skills.elementAt(i)).order >= 0 && temp.type == 1) {
                this.skills.addElement(temp);
            }
        }

        // Maximum scroll is the content height minus the view plus 10. For example, 6 skills give
        // 6*34 - 150 + 10 = 64.
        final int temp = this.skills.size() * this.rowHeight - this.listHeight + 10;
        this.scroller = new Scroller(this.left, this.top + 30, this.width, this.listHeight, 0, 0, temp, true);
        this.closeButton = new Button(Strings.exit, -1, this);
        this.upgradeButton = new Button(Strings.upgrade, 0, this);
        this.confirmButton = new Button(Strings.confirm, 1, this);
        if(Game.isTouch) {
            this.confirmButton.setTouchArea(this.left + this.listWidth + (this.width - this.margin * 3 - this.listWidth) / 2 + this.slotSize / 2, this.top + this.height - Button.height / 2 - 5, null, this.confirmButton.text);
            this.closeButton.setTouchArea(this.left + this.width - 15, this.top - 15 + 10 + 8, BaseScreen.closeIcon, "");
            // Soft keys are assigned only when Game.useTouchSoftKeys() allows it; the buttons stay
            // tappable through touchButtons either way.
            this.upgradeButton = BaseHandler.convertIndexType(this.upgradeButton, 1);
            this.touchButtons.addElement(this.closeButton);
            this.touchButtons.addElement(this.confirmButton);
            this.touchButtons.addElement(this.upgradeButton);
            if(Game.useTouchSoftKeys()) {
                this.touchRightKey = this.closeButton;
                this.touchLeftKey = this.upgradeButton;
                this.touchCenterKey = this.confirmButton;
            }
        } else {
            this.rightKey = this.closeButton;
            this.leftKey = this.upgradeButton;
            this.centerKey = this.confirmButton;
        }
        // The area right of the list is W = width - 3*margin - listWidth wide; the first slot sits
        // W/6 into it, both slots are vertically centred, and the second is 4*(W/6) further right.
        // Because / binds tighter than <<, W = 115 gives offsets of 19 and 76.
        final int slotX = this.left + this.listWidth + (this.width - this.margin * 3 - this.listWidth) / 6;
        final int slotY = this.top + this.height / 2 - this.slotSize / 2;
        this.slotPositions = PairGrid.create(2, 2);
        this.slotPositions[0][0] = slotX;
        this.slotPositions[0][1] = slotY;
        this.slotPositions[1][0] = slotX + ((this.width - this.margin * 3 - this.listWidth) / 6 << 2);
        this.slotPositions[1][1] = slotY;
        // The marquee width is the row width minus the icon column and 10 pixels, for example 145
        // - 34 - 10 = 101.
        this.detailPanel = new TextScroller(this.listWidth - this.rowHeight - 10);
        this.initSlots();
    }

    public final void initSlots() {
        // slots is static on ToolBar, so each new screen replaces it with an empty array sized to
        // the two slot positions.
        ToolBar.slots = new Item[this.slotPositions.length];
    }


    public final void handleAction(final int actionIndex, final int parameIndex) {
        switch(actionIndex) {
            case -1: {
                // Closing returns to the screen this was entered from, passing that screen its own
                // previous; with none it falls back to the game screen.
                if(this.previous != null) {
                    this.previous.enterFrom(this.previous.previous);
                    return;
                }
                Game.gameScreen.show();
                return;
            }
            case 0: {
                if(this.selectedIndex >= 0 && this.selectedIndex < this.skills.size()) {
                    final Item skill = (Skill)this.skills.elementAt(this.selectedIndex);
                    // Sends the selected skill's id; with nothing selected no request is made.
                    Messenger.getInstance().sendRequest((byte)9, skill.id, (byte)104, (short)0);
                    return;
                }
                break;
            }
            case 1: {
                // Confirm sends the id and count of whatever item is in slot 0 and does nothing
                // when that slot is empty.
                if(ToolBar.slots[0] != null) {
                    Messenger.getInstance().sendRequest((byte)12, ToolBar.slots[0].id, ToolBar.slots[0].count, (short)0);
                }
                break;
            }
            default:
                break;
        }
    }

    public final void draw(final ScreenGraphics g) {
        // The previous screen is painted first, so this panel overlays it.
        if(this.previous != null) {
            this.previous.draw(g);
        }
        Game.resetGraphics(g);
        this.drawList(g);
        // List rows are drawn in the clipped, scrolled space that drawDetailFrame sets up, so y
        // starts at 0 for the first row.
        this.drawDetailFrame(g);
        final int x = this.padding;
        int y = 0;
        // Only rows from one above to two below the visible window are painted. For example,
        // offset 100 with listHeight 150 gives rows 1 to 7, while y still advances for skipped
        // rows so positions stay right.
        final int first = this.scroller.offset / this.rowHeight - 1;
        final int last = this.listHeight / this.rowHeight + 2 + first;
        if(this.selectedIndex >= 0 && this.selectedIndex < this.skills.size()) {
            g.setColor(-2047864);
            g.fillRect(this.padding + 2, this.selectedIndex * this.rowHeight + 2, this.listWidth - 3, this.rowHeight - 4);
            g.fillRect(this.padding + this.listWidth - 1, this.selectedIndex * this.rowHeight + 3, 1, this.rowHeight - 5);
        }

        for(int k = 0; k < this.skills.size(); ++k) {
        	if(k >= first && k <= last){
	            final Skill skill;
	            final String name = (skill = (Skill)this.skills.elementAt(k)).name;
	            skill.drawIcon(g, x + this.rowHeight / 2, y + this.rowHeight / 2);
	            if(k == 0) {
	            	g.setColor(-2243683);
	                // Only the first row also gets a separator above it; every row gets one below.
	                g.fillRect(x + 1, y - 1, this.listWidth - 1, 2);
	                g.fillRect(x + 1 + this.listWidth - 1, y, 1, 2);
	            }
	            g.setColor(-2243683);
	            g.fillRect(x + 1, y + this.rowHeight - 1, this.listWidth - 1, 2);
	            g.fillRect(x + 1 + this.listWidth - 1, y + this.rowHeight, 1, 2);
	            if(this.selectedIndex == k && this.detailPanel.overflowing) {
	                // long names scroll inside a clipped area
	                g.setClip(x + this.rowHeight + this.padding, y, this.detailPanel.viewWidth, this.rowHeight);
	                Fonts.normal.drawString(g, name, x + this.rowHeight + this.padding - this.detailPanel.scrollOffset, y + this.padding / 2 + 1, 0);
	                // setClip above replaced the list clip, so the list frame is set up again for
	                // the following rows.
	                this.drawDetailFrame(g);
	            }else{
	            	Fonts.normal.drawString(g, name, x + this.rowHeight + this.padding, y + this.padding / 2 + 1, 0);
	            }	           
	            Fonts.small.drawString(g, new StringBuffer(String.valueOf(Strings.levelPrefix)).append(skill.level).append(" + ").append(skill.rate).append("%").toString(), x + this.rowHeight + this.padding, y + this.padding / 2 + Game.lineHeight + 1, 0);
        	}
            
        	y += this.rowHeight;
        }
        // Back to screen coordinates for the cursor, title, info, touch buttons and slots.
        Game.resetGraphics(g);
        Cursor.drawAt(g, -Cursor.width + 8, -Cursor.height + 3);
        this.drawCursor(g, -1);
        this.drawTitle(g);
        this.drawInfo(g);
        if(this.touchButtons != null && Game.showTouchButtons()) {
            for(int i=0; i<this.touchButtons.size(); ++i) {
                Button b;
                (b = (Button)this.touchButtons.elementAt(i)).paint(g, b.x, b.y);
            }
        }
        this.drawSlots(g);
        Cursor.drawHint(g, GameCanvas.centerX - Cursor.hintWidth / 2, 0 + GameWorldScreen.topOffset, true, 0);
        this.drawCursor(g, 0);
    }

    public final void drawInfo(final ScreenGraphics g) {
        Fonts.bold.drawString(g, new StringBuffer(String.valueOf(Strings.successRate)).append("50%").toString(), this.infoX, this.listY, 0);
    }

    private void drawDetailFrame(final ScreenGraphics g) {
        Game.resetGraphics(g);
        // With padding 5, the clip height works out to listHeight - 2, starting 22 pixels below
        // top, while the origin is moved to 25 below top.
        g.setClip(this.left + 2, this.top + 20 + 2, this.listWidth + 4, this.listHeight - 1 - this.padding - 1 + 5);
        g.translate(this.left, this.top + 25);
        // Shifting up by the scroller offset makes row k draw at k*rowHeight minus the offset.
        g.translate(0, -this.scroller.offset);
    }

	    public final void updateState() {
	    	if(this.previous != null) {
	            this.previous.updateState();	
	        }
	        this.scroller.update();
	        for(int i = 0; i < this.effects.size(); ++i) {
	            final Particle eff;
	            (eff = (Particle)this.effects.elementAt(i)).update();
	            if(eff.dead) {
	            	// Removing shifts later particles down one place, so i is stepped back to
	            	// avoid skipping the next one.
	            	this.effects.removeElement(eff);
	                --i;
	            }
	        }
	        this.refreshSlots();
	        this.detailPanel.updateScroll();
	    }
	    
	    public final void refreshView() {
	        this.refreshSlots();
	    }

	    public final void handleInput() {
	        // Keys are ignored unless the screen is in state 0.
	        if(this.state != 0) {
	            return;
	        }
	        boolean upOrDown = false;
	        if(Game.isKeyPressed(1)) {
	            --this.selectedIndex;
	            Game.clearKey(1);
	            upOrDown = true;
	        }else if(Game.isKeyPressed(3)){
	            ++this.selectedIndex;
	            Game.clearKey(3);
	            upOrDown = true;
	        }
	        if(upOrDown) {
	            // Scrolls so the selected row sits near the middle of the view. For example, index
	            // 5 with listHeight 150 targets 170 - 75 + 17 = 112. The target uses the index
	            // before selectSkill clamps it.
	            final int midScreen = this.selectedIndex * this.rowHeight - this.listHeight / 2;
	            int bottom = 0;
	            if(this.selectedIndex > 0) {
	                bottom += this.rowHeight / 2;
	            }
	            this.scroller.scrollTo(midScreen + bottom);
	            this.selectSkill();
	        }
	        this.handleSlotInput();
	        this.updateSoftKeys();
	    }
	 
	    public final void selectSkill(){
	        // Clamps against the last valid index via BaseHandler.clampIndex, then restarts the
	        // marquee with the new name.
	        this.selectedIndex = BaseHandler.clampIndex(this.selectedIndex, this.skills.size() - 1, false);
	        if(this.selectedIndex >= 0 && this.selectedIndex < this.skills.size()) {
	            final Item skill = (Skill)this.skills.elementAt(this.selectedIndex);
	            this.detailPanel.setText(skill.name, Fonts.bold);
	        }
	    }
	    
	    public final void handleTouch() {
	        if(this.state != 0) {
	            return;
	        }
	        this.scroller.handleTouch();
	        if(Game.isTouchIn(this.left, this.top, this.listWidth, this.listHeight)) {
	            // Converts the touch position into a row index relative to listY plus the current
	            // scroll offset.
	            final int temp = (Game.touchY - this.listY + this.scroller.offset) / this.rowHeight;
	            final int skillCount = this.skills.size();
	            if(temp >= 0 && temp < skillCount) {
	                Game.touchPending = false;
	                // Tapping the row that is already selected acts as the upgrade button, and
	                // tapping another row only selects it.
	                if(temp == this.selectedIndex) {
	                    this.upgradeButton.press();
	                } else {
	                    this.dragging = false;
	                    this.selectedIndex = temp;
	                    this.selectSkill();
	                }
	            } else {
	                // A touch inside the list area but past the last row clears the selection.
	                this.dragging = false;
	                this.selectedIndex = -1;
	            }
	        }
	        
        if(this.touchButtons != null) {
        	
            for(int j = 0; j < this.touchButtons.size(); ++j) {
                    Button button;
                    (button = (Button)this.touchButtons.elementAt(j)).updateTouch();
            }
        }
	        this.handleSlotTouch();
	    }
	    
	    public final void syncSkill() {
	        // Copies the current level and rate for slot 0's skill from LocalPlayer.skills into
	        // the matching entry of this screen's list. It stops if slot 0 is empty or either
	        // lookup finds no match.
	        if(ToolBar.slots[0] == null) {
	            return;
	        }
	        Item temp = null;
	    	for(int k=0; k<LocalPlayer.skills.size(); ++k) {
	            final Item owned;
	            if((owned = (Skill)LocalPlayer.skills.elementAt(k)).id == ToolBar.slots[0].id) {
	                temp = owned;
	                break;
	            }
	        }
	        if(temp == null) {
	            return;
	        }
	        for(int j = 0; j < this.skills.size(); ++j) {
	            Item item;
	            if((item = (Skill)this.skills.elementAt(j)).id == ToolBar.slots[0].id) {
	                item.level = temp.level;
	                item.rate = temp.rate;
	                return;
	            }
	        }
	    }

	    public static void cinitclone() {
	    }
	    
	  public static void clears() {
	      SkillUpgradeScreen.instance = null;
	  }

}
