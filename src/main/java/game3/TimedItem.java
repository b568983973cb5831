package game3;

/**
 * Item with a limited lifetime that shows a countdown or a duration on its slot.
 */
public final class TimedItem extends Item {

	/** Items whose description has not arrived yet. */
	public static ObjectList checkInfos;
	/** Cleared once the info lines are built. */
	private ItemSlot2[] pendingItems = null;

	static {
		// Registers this class under number 44 before the statics are created.
		Static.regClass(44);
		initStatics();
	}

	public static void initStatics() {
		checkInfos = new ObjectList("Item.vecItemKichAnCheckInfo");
	}

	/**
	 * Creates a TimedItem of kind 3; the given kind is ignored.
	 */
	public TimedItem(byte kind, short id, short imageId, String itemName, byte extra) {
		// The kind argument is dropped: every item built here is kind 3 and sorts with key 3.
		super((byte) 3, id, imageId, itemName, extra);
		sortKey = 3;
	}

	/**
	 * Creates a TimedItem with a countdown in minutes, a duration in minutes and a limit value.
	 */
	public TimedItem(byte kind, short id, short imageId, String itemName, short minutes, short duration, short limit) {
		super(kind, (short) id, (short) imageId, itemName, (byte) 0);
		// exp first holds the raw minute count. Only a positive value becomes seconds through
		// setExp, for example 5 minutes gives 300. Zero or a negative value stays as given and
		// picks the expired label or the duration view in drawItemSlot.
		exp = (int) minutes;
		if (minutes > 0) {
			setExp(minutes * 60);
		}
		durationMinutes = duration;
		limitValue = limit;
	}

	/**
	 * Sets all stat values for the item.
	 */
	public final void setStats(short requiredLevel, byte classId, byte tier,
			int exp, byte category, byte plusLevel,
			byte quality, short[] options, short price,
			byte slotType, byte descriptionId) {
		this.requiredLevel = requiredLevel;
		this.classId = classId;
		this.tier = tier;
		this.exp = exp;
		this.category = category;
		this.plusLevel = plusLevel;
		// A positive plusLevel is appended to the shown name, for example "name +12". Zero or less
		// shows the bare name.
		if (this.plusLevel > 0) {
			displayName = name + " +" + this.plusLevel;
		} else {
			displayName = name;
		}
		this.quality = quality;
		this.options = options;
		this.price = price;
		this.slotType = slotType;
		this.descriptionId = descriptionId;

		// Item 242 with tier 0 takes its tier from plusLevel / 10, for example 23 gives tier 2.
		// simpleInfo 1 then hides the level line and the upgrade block.
		if (itemId == 242 && tier == 0) {
			this.tier = (byte) (this.plusLevel / 10);
			simpleInfo = 1;
		}
	}

	/**
	 * Builds the tooltip lines: description, level requirement, price, upgrade
	 * bonuses and the given stat lines. A header is inserted after the first
	 * splitIndex stat lines.
	 */
	public final void appendInfoLines(ItemSlot2[] slots, int splitIndex) {
		ItemListDialog.clear();
		// A negative descriptionId means no description lines are added.
		if (descriptionId >= 0) {
			String str = Item.getDescription(this);
			String[] lines = Fonts.descriptionFont.wrap(str, panelWidth);
			for (int i = 0; i < lines.length; ++i)
				addEntry(lines[i], (byte) 2);
		}
		addStyledEntry(Strings.infoHeader, (byte) 5, ItemLabel.LEVEL_MID);
		// The level line uses style 4 when the hero meets the requirement and style 3 otherwise.
		// It is left out for category 10 and for simple-info items.
		if (category != 10 && simpleInfo != 1) {
			addStyledEntry(Strings.levelLabel + ": " + requiredLevel,
					(requiredLevel <= GameWorldScreen.hero.level ? (byte) 4 : (byte) 3), ItemLabel.LEVEL_LOW);
		}
		addEntry(Strings.priceLabel + price, (byte) 0);
		if (state == 2) {
			addEntry(Strings.stateLabel, (byte) 3);
		}
		// Only levels 11 to 15 get an upgrade block: one bonus line per level above 10, with style
		// 101 + i capped at 105. At level 15, i == 4 also adds upgradeBonuses[5], so that array
		// needs six entries.
		if ((plusLevel >= 11) && (plusLevel <= 15) && (simpleInfo != 1)) {
			addStyledEntry(Strings.upgradeHeader, (byte) 5, ItemLabel.LEVEL_MID);
			int i = 0;
			// The level label style is 90 + plusLevel, so 101 to 105 here.
			addStyledEntry(Strings.upgradeLevelLabel + plusLevel, (byte) 7,
					(byte) (90 + plusLevel));
			for (i = 0; i < plusLevel - 10; ++i) {
				byte b = (byte) (i + 101);
				if (b > 105) {
					b = 105;
				}
				addStyledEntry(Strings.upgradeBonuses[i], (byte) 7, b);
				if (i == 4)
					addStyledEntry(Strings.upgradeBonuses[(i + 1)], (byte) 7, b);
			}
		}
		addStyledEntry(Strings.statsHeader, (byte) 5, ItemLabel.LEVEL_HIGH);
		for (int i = 0; i < slots.length; ++i) {
			addItemLine(slots[i].statId, slots[i].value,
					slots[i].style);
			// The extra header follows the splitIndex-th stat line only when more lines come after
			// it. A splitIndex of 0 or less, or one at or past the end, adds no header.
			if ((i != splitIndex - 1) || (splitIndex >= slots.length)) {
				continue;
			}
			addStyledEntry(Strings.extraStatsHeader, (byte) 5, ItemLabel.LEVEL_MID);
		}
		pendingItems = null;
	}

	/**
	 * Collects the item actions offered for the given action kind (0, 1, 2 or 5).
	 */
	public final ObjectList collectTargets(byte kind) {
		ObjectList targets = new ObjectList();
		if (kind == 0) {
			targets.add(Game.itemActions.actionUse);
			targets.add(Game.itemActions.actionDrop);
		} else if (kind == 1) {
			targets.add(Game.itemActions.actionEquip);
			targets.add(Game.itemActions.actionUnequip);
		} else if (kind == 2) {
			targets.add(Game.itemActions.actionSell);
		} else if (kind == 5) {
			targets.add(Game.tradeActions.actionGive);
		}
		return targets;
	}

	/**
	 * Collects a single entry, ActionMenu.cancelButton.
	 */
	public final ObjectList collectDefaultTargets(byte kind) {
		ObjectList targets = new ObjectList();
		targets.add(ActionMenu.cancelButton);
		return targets;
	}

	/**
	 * Collects ActionMenu2.rootMenu and ActionMenu2.itemMenu.
	 */
	public final ObjectList collectSpecialTargets() {
		ObjectList targets = new ObjectList();
		targets.add(ActionMenu2.rootMenu);
		targets.add(ActionMenu2.itemMenu);
		return targets;
	}

	/**
	 * Collects Account.instance.targetEntry when an instance exists.
	 */
	public final ObjectList collectPartyTargets() {
		ObjectList targets = new ObjectList();
		if (Account.instance != null) {
			targets.add(Account.instance.targetEntry);
		}
		return targets;
	}

	/**
	 * Collects CraftPanel.instance.targetEntry when an instance exists.
	 */
	public final ObjectList collectTeamTargets() {
		ObjectList targets = new ObjectList();
		if (CraftPanel.instance != null) {
			targets.add(CraftPanel.instance.targetEntry);
		}
		return targets;
	}

	/**
	 * Icon of this item from the small icon set.
	 */
	public final IconRef getIcon() {
		return Animator.loadIcon(itemId, Animator.iconSetSmall, (short) 3000);
	}

	/**
	 * Draws the base item.
	 */
	public final void drawSelf(Graphics2 graphics, int x,
			int y, int height) {
		super.drawSelf(graphics, x, y, height);
	}

	/**
	 * Draws a TimedItem slot: item icon (or a loading animation) plus the
	 * countdown, the expired label or the duration in hours and minutes.
	 */
	public final void drawItemSlot(Graphics2 graphics, int x, int y, int height) {
		// Until the large icon has loaded, an animated loading frame is drawn in its place.
		IconRef icon = Animator.loadIcon(itemId, Animator.iconSetLarge, (short) 23000);
		if ((icon == null) || (icon.image == null))
			Widget.loadingSprite.drawFrame(Game.frameCounter % Widget.loadingSprite.frameCount, x, y, 0, 3, graphics);
		else
			graphics.drawImage(icon.image, x, y, 3);
		if (!Game.lowDetail) {
			graphics.drawImage(Widget.slotIcons[3], x, y - height / 2, 3);
		}
		// A positive exp is a running countdown. The hourglass frame steps every 12 frames through
		// 4 rows of 11 pixels.
		if (exp > 0) {
			if (!Game.lowDetail)
				graphics.drawRegion(Widget.slotIcons[2], 0, Game.frameCounter / 12 % 4 * 11, 11, 11, 0, x - 22, y - height / 2, 3);
			stats.draw(graphics, Fonts.normalFont, x - 6, y - height / 2 - 5, 0);
		} else if (exp == 0) {
			Fonts.titleFont.drawString(graphics, Strings.expiredLabel, x, y - height / 2 - 5, 2);
		} else {
			// A negative exp shows durationMinutes as hours plus leftover minutes, for example 90
			// gives "1h30'" and 120 gives "2h".
			String str = durationMinutes / 60 + "h";
			if (durationMinutes % 60 != 0)
				str = str + durationMinutes % 60 + '\'';
			Fonts.labelFont.drawString(graphics, str, x, y - height / 2 - 5, 2);
		}
	}

	/**
	 * Sets the remaining time and restarts the countdown indicator.
	 */
	public final void setExp(int seconds) {
		// Keeps exp and the countdown display in step. Call this instead of assigning exp when the
		// time is in seconds.
		exp = seconds;
		stats.setSeconds(seconds);
	}

	/**
	 * Removes every item from checkInfos whose description is now available.
	 */
	public static void updateHeight() {
		// After a removal the next item shifts into index i, so --i makes sure it is checked too.
		for (int i = 0; i < checkInfos.size(); ++i) {
			TimedItem item = (TimedItem) checkInfos.get(i);
			String str = Item.getDescription(item);
			if (str.length() > 0) {
				checkInfos.remove(item);
				--i;
			}
		}
	}

    /** Clears all static references, resetting checkInfos to null. */
    public static void clearStatics() {
        checkInfos = null;
    }
}
