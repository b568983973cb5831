/*
 * Models an item that can carry a running duration, builds its detail text lines and draws its
 * icon with a timer or length label. applyValues fills the item's fields from received values, and
 * buildDetails then reads fixedFlag, bonusValue, price and weight to decide which lines appear. A
 * positive pos means a live countdown kept by the static DurationTimer, zero means no duration,
 * and a negative pos shows totalMinutes instead. The static items list is reset by initStatics and
 * thinned by purgeUnnamed.
 */
package game9;

/**
 * Item with a duration timer and a list of stat details.
 */
public final class ServerInfo extends Item2 {

    public static ObjectList items; // Vector< ServerInfo >
	private UnitEffect[] pendingParts = null;
    
	static {
		Static.regClass(44);
		items = new ObjectList("Item.vecItemKichAnCheckInfo");
	}
    
	public static void initStatics() {
		items = new ObjectList("Item.vecItemKichAnCheckInfo");
	}
    
    /** Creates an item of type 3. */
    public ServerInfo(byte elementType, short displayTarget, short bonusValue, String nameString, byte equipPart) {
        super((byte)3, displayTarget, bonusValue, nameString, equipPart);
        // The slot is fixed at 3 whatever equipPart is passed.
        equipSlot = 3;
    }
    
    /** Creates an item with a duration in minutes. */
    public ServerInfo(byte elementType, short id, short price, String name, short pos, short totalMinutes, short expiry) {
        super(elementType, id, price, name, (byte)0);
        this.pos = pos;
        // setDuration overwrites pos with pos*60, so 5 becomes 300, and restarts the timer with
        // it; zero or a negative pos is kept as given.
        if (pos > 0) 
        	setDuration(pos * 60);
        this.totalMinutes = totalMinutes;
        this.expiry = expiry;
    }
    
    /** Sets the item's values. */
    public final void applyValues(short price, byte level, byte rarity, int pos, byte classReq, byte bonusValue, byte amount, short[] stats, short totalMinutes, byte duration, byte lineLimit) {
        this.price = price;
        this.rarity = level;
        this.tier = rarity;
        this.pos = pos;
        this.classCode = classReq;
        this.bonusValue = bonusValue;
        if (this.bonusValue > 0) 
            this.displayName = new StringBuffer().append(baseName).append(" +").append(this.bonusValue).toString(); 
        else 
            this.displayName = baseName;
        this.upgradeCount = amount;
        this.stats = stats;
        this.weight = totalMinutes;
        this.durability = duration;
        this.lineLimit = lineLimit;
        // Item id 242 with a rarity argument of 0 derives its tier from the bonus, so 25 gives
        // tier 2. It also sets fixedFlag, which hides the level line and the set-bonus block in
        // buildDetails.
        if (this.itemId == 242 && rarity == 0) { 
            this.tier = (byte)(this.bonusValue / 10);
            this.fixedFlag = 1;
        } 
    }

    public final void buildDetails(UnitEffect[] items, int mode) {
        lines.clear();
        
        // A negative lineLimit leaves out the wrapped name lines.
        if (lineLimit >= 0) {
            String name = Item2.getNameFor(this);
            String[] wrapped = Fonts.bodyFont.wrap(name, itemMenuWidth);
            for (int i = 0; i < wrapped.length; ++i) addLine(wrapped[i], (byte)2);
        }
        
        addLineWithFlag(Strings.statsTitle, (byte)5, MenuItem.KIND_LOW);
        
        if (classCode != 10) {
        		// The required level is stored in price and is colored 4 once the hero has reached
        		// it, 3 otherwise; class code 10 and fixed items skip this line.
        		if (fixedFlag != 1)
                addLineWithFlag(new StringBuffer().append(Strings.levelLabel).append(": ").append(price).toString(), (price <= GameScreen.hero.level)? (byte)4 : (byte)3, MenuItem.KIND_LOWEST);
        }
        
        addLine(new StringBuffer().append(Strings.weightLabel).append(weight).toString(), (byte)0);
        
        if (equipState == 2) addLine(Strings.fixedText, (byte)3);
        
        if (bonusValue >= 11 && bonusValue <= 15) {
            if (fixedFlag != 1) {
	    		addLineWithFlag(Strings.setBonusTitle, (byte)5, MenuItem.KIND_LOW);
	    		byte color = (byte)(101 + 0);
	    		addLineWithFlag(new StringBuffer().append(Strings.setBonusLabel).append(bonusValue).toString(), (byte)7, (byte)(90+bonusValue));
	            for (int i = 0; i < bonusValue-10; ++i) {
	            		color = (byte)(101 + i);
	                if (color > 105) color = 105;
	            		addLineWithFlag(Strings.setBonusLines[i], (byte)7, color);
	            		if (i==4) addLineWithFlag(Strings.setBonusLines[i+1], (byte)7, color);
	            }
            }
        }
        addLineWithFlag(Strings.effectsTitle, (byte)5, MenuItem.KIND_MID);
        for (int i = 0; i < items.length; ++i) {
            addUnitLine(items[i].unitId, items[i].amount, items[i].flag);
            // After the mode-th effect a further header is inserted if more effects follow: mode 2
            // with four effects puts it between the second and third.
            if (i == mode-1 && mode < items.length)
            	addLineWithFlag(Strings.moreEffects, (byte)5, MenuItem.KIND_LOW);
        }
        pendingParts = null;
    }

    /**
     * Types 0 and 1 each give two action entries, type 2 gives the cancel entry and type 5 the
     * confirm tab; any other type gives an empty list.
     */
    public final ObjectList getSubItems(byte type) {
        ObjectList list = new ObjectList();
        if (type == 0) {
			list.add(GameState.actionSet.primary);
			list.add(GameState.actionSet.secondary);
        } else if (type == 1) {
			list.add(GameState.actionSet.tertiary);
			list.add(GameState.actionSet.extra);
        } else if (type == 2) {
			list.add(GameState.actionSet.cancel);
        } else if (type == 5) {
				list.add(GameState.tabSet.confirm);
		}
        return list;
    }

    public final ObjectList getList(byte type) {
        ObjectList items = new ObjectList();
        
			items.add(ActionScreen.tradeButton);
        return items;
    }
    
    public final ObjectList getExtra() {
        ObjectList items = new ObjectList();
        items.add(ActionMenu.primaryEntry);
        items.add(ActionMenu.rootMenu);
        return items;
    }
    
    public final ObjectList getChildren() {
        ObjectList list = new ObjectList();
        if (ActionPanel.activePanel != null) 
            list.add(ActionPanel.activePanel.entries);
        return list;
    }
    
    public final ObjectList getParts() {
        ObjectList list = new ObjectList();
		if (ItemActionPanel.instance != null) 
			list.add(ItemActionPanel.instance.entries);
        return list;
    }
    
    public final ImageRef getEffect() {
        ImageRef img = null;
        img = IconLoader.load(this.itemId, IconLoader.defaultSheet, (short)3000);
        return img;
    }
    
    public final void drawItem(Painter g, int x, int y, int w) {
        super.drawItem(g, x, y, w);
    }

	public final void paintIcon(Painter g, int x, int y, int h) {
		ImageRef icon = IconLoader.load(this.itemId, IconLoader.fallbackSheet, (short)23000);
		if (icon != null && icon.nativeImage != null) {
			g.drawImage(icon.nativeImage, x, y, 3);
		} else {
			BaseHandler.itemSheet.draw(GameState.frameCount%BaseHandler.itemSheet.frameCount , x, y, 0, 3, g);
		}
		if (GameState.skipDraw == false)
			g.drawImage(BaseHandler.frames[3], x, y-h/2, 3);
		if (pos > 0) {
			// The animated frame picks one of four 11-pixel rows of frames[2], advancing every 12
			// frames.
			if (GameState.skipDraw == false)
				g.drawRegion(BaseHandler.frames[2], 0, ((GameState.frameCount/12)%4)*11, 11, 11, 0, x-22, y-h/2, 3);
			DurationTimer.drawTimer(g, Fonts.labelFont, x-6, y-h/2-5, 0);
		}
		else if (pos == 0)
			Fonts.titleFont.drawText(g, Strings.noDuration, x, y-h/2-5, 2);
		else {
			String v = "";
			// A negative pos shows totalMinutes as hours and minutes: 150 gives "2h30'" and 120
			// gives just "2h".
			v = totalMinutes/60+"h";
			if (totalMinutes%60 != 0) v = new StringBuffer().append(v).append(totalMinutes%60).append("'").toString();
			Fonts.smallFont.drawText(g, v, x, y-h/2-5, 2);
		}
	}
    
    /**
     * The timer is set through the static DurationTimer, so every instance drives the same
     * countdown.
     */
    public final void setDuration(int time) {
        pos = time;
        DurationTimer.setTimer(time);
    }
    
    public static void purgeUnnamed() {
        // Removes each entry whose name is non-empty and steps i back, so the element shifted into
        // slot i is not skipped.
        for (int i = 0; i < items.size(); ++i) {
            ServerInfo item = (ServerInfo)items.get(i);
            String name = Item2.getNameFor(item);
            if (name.length() > 0) {
                items.remove(item);
                --i;
            }
        }
    }
	
	public static void clearStatics() {
		items = null;
	}
    
}
