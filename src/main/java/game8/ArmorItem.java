package game8;

// Equip-able item with a timed duration, detail lines and action buttons.
public final class ArmorItem extends MainItem {

	// Items whose type name is still being fetched (MainItem.resolveName adds them); checked by removeNamedItems().
	public static ObjectList awaitingName;

	// Effect entries; cleared after the details are built.
	private ItemEffect[] entries = null;

	// Hours/minutes shown for an item without a running timer (negative shade).
	public short totalMinutes;
	// Negative: no description lines in showDetails; else the text is looked up.
	public byte typeTextId;

	// Registers the class and sets the static defaults.
	static {
		Static.regClass(44);
		cinitclone();
	}

	public static void cinitclone() {
		awaitingName = new ObjectList("Item.vecItemKichAnCheckInfo");
	}

	// Creates an item of category 3; the kind argument is not used.
	public ArmorItem(byte kind, short id, short iconId, String text, byte level) {
		super((byte) 3, id, iconId, text, level);
		this.category = 3;
	}

	// Creates a timed item; a positive duration starts the countdown.
	public ArmorItem(byte kind, short id, short iconId, String text, short timerMinutes, short shownMinutes, short initialDurability) {
		super(kind, id, iconId, text, (byte) 0);
		this.shade = timerMinutes;
		// shade is stored in minutes here; setShade gets it times 60, so 5 becomes a 300
		// countdown. Zero or negative values skip the countdown.
		if (timerMinutes > 0) {
			this.setShade(this.shade * 60);
		}
		this.totalMinutes = shownMinutes;
		this.durability = initialDurability;
	}

	// Applies the item's stats and builds its display name.
	public final void setStats(short reqLevel, byte ownerClassId, byte tierIndex, int seconds, byte slotType,
			byte upgradeLevel, byte mainStatIndex, short[] upgradeBonuses, short itemLevel, byte price, byte textId) {
		this.requiredLevel = reqLevel;
		this.ownerId = ownerClassId;
		this.iconRow = tierIndex;
		this.shade = seconds;
		if (this.shade > 0) {
			this.setShade(this.shade);
		}
		this.uid = slotType;
		this.enhance = upgradeLevel;
		// Only a positive upgrade level is appended, so level 7 on "Helm" gives "Helm +7" and
		// level 0 leaves the base name.
		if (this.enhance > 0) {
			this.label = this.baseName + " +" + this.enhance;
		} else {
			this.label = this.baseName;
		}
		this.badgeCount = mainStatIndex;
		this.effectCodes = upgradeBonuses;
		this.tag = itemLevel;
		this.extraRow = price;
		this.typeTextId = textId;
		// Item 242 with tier 0 derives its tier from the upgrade level, one tier per ten levels;
		// level 27 gives tier 2. splitEnhance 1 later hides the level line and the upgrade block in
		// showDetails.
		if (this.itemId == 242 && tierIndex == 0) {
			this.iconRow = (byte) (this.enhance / 10);
			this.splitEnhance = 1;
		}
	}

	// Shows the detailed item information used in multiple panels.
	public final void showDetails(ItemEffect[] effects, int total) {
		this.infoLines.clear();
		// A negative typeTextId suppresses the description lines.
		if (this.typeTextId >= 0) {
			String propertyText = MainItem.resolveName(this);
			String[] lines = Fonts.descFont.wrap(propertyText, wrapWidth);
			for (int i = 0; i < lines.length; i++) {
				this.addLine(lines[i], (byte) 2);
			}
		}
		this.addColoredLine(Strings.infoHeader, (byte) 5, ItemLabel.KIND_MID);
		// Slot type 10 and special items never show a required level; the color is 4 when the
		// player's level meets it and 3 when it falls short.
		if (!(this.uid == 10 || this.splitEnhance == 1)) {
			this.addColoredLine(Strings.levelLabel + ": " + this.requiredLevel,
					this.requiredLevel <= GameScreen2.game.level ? (byte) 4 : (byte) 3, ItemLabel.KIND_LOW);
		}

		this.addLine(Strings.itemLevelLabel + this.tag, (byte) 0);
		if (this.typeCode == 2) {
			this.addLine(Strings.statusNotice, (byte) 3);
		}
		if (this.enhance >= 11 && this.enhance <= 15 && this.splitEnhance != 1) {
			this.addColoredLine(Strings.upgradeHeader, (byte) 5, ItemLabel.KIND_MID);
			this.addColoredLine(Strings.upgradeLevelLabel + this.enhance, (byte) 7, (byte) (90 + this.enhance));
			// Levels 11 to 15 show one to five bonus lines, level minus 10.
			for (int i = 0; i < this.enhance - 10; i++) {
				byte color;
				// Colors run 101 to 105; the clamp caps anything past the fifth bonus at 105.
				if ((color = (byte) (i + 101)) > 105) {
					color = 105;
				}
				this.addColoredLine(Strings.upgradeBonusTexts[i], (byte) 7, color);
				// At the fifth bonus (level 15) one extra text is added, so upgradeBonusTexts
				// needs at least six entries whenever level 15 is reached.
				if (i == 4) {
					this.addColoredLine(Strings.upgradeBonusTexts[i + 1], (byte) 7, color);
				}
			}
		}

		this.addColoredLine(Strings.effectsHeader, (byte) 5, ItemLabel.KIND_HIGH);
		for (int i = 0; i < effects.length; i++) {
			this.addLabel(effects[i].kind, effects[i].value, (byte) effects[i].category);
			// The "more effects" header is inserted after the first total entries, and only when
			// further entries follow; total 3 with 5 effects puts it after the third line.
			if (i == total - 1 && total < effects.length) {
				this.addColoredLine(Strings.moreEffectsHeader, (byte) 5, ItemLabel.KIND_MID);
			}
		}
		this.entries = null;
	}

	// Buttons offered for the given view.
	public final ObjectList getSubItems(byte view) {
		ObjectList buttons = new ObjectList();
		if (view == 0) {
			buttons.add(GameState.itemActions.firstBagButton);
			buttons.add(GameState.itemActions.secondBagButton);
		} else if (view == 1) {
			buttons.add(GameState.itemActions.firstEquipButton);
			buttons.add(GameState.itemActions.secondEquipButton);
		} else if (view == 2) {
			buttons.add(GameState.itemActions.storageButton);
		} else if (view == 5) {
			buttons.add(GameState.tradeActions.tradeButton);
		}
		return buttons;
	}

	// Offers only the close button.
	public final ObjectList getOptions(byte view) {
		ObjectList buttons = new ObjectList();
		buttons.add(ActionMenu.closeButton);
		return buttons;
	}

	// Offers the cancel and chat buttons.
	public final ObjectList getSocketList() {
		ObjectList buttons = new ObjectList();
		buttons.add(FriendMenu.cancelButton);
		buttons.add(FriendMenu.chatButton);
		return buttons;
	}

	// Offers the skill table's action button while that table is open.
	public final ObjectList getAltList() {
		ObjectList buttons = new ObjectList();
		if (SkillTable.instance != null) {
			buttons.add(SkillTable.instance.actionButton);
		}
		return buttons;
	}

	// Offers the craft panel's action button while that panel is open.
	public final ObjectList getStoredList() {
		ObjectList buttons = new ObjectList();
		if (CraftPanel.instance != null) {
			buttons.add(CraftPanel.instance.actionButton);
		}
		return buttons;
	}

	// Loads the item's effect resource.
	public final IconRef getIcon() {
		return Resources.load(this.itemId, Resources.effectGroup, (short) 3000);
	}

	// Draws the item cell using the base layout.
	public final void draw(GfxContext g, int x, int y, int cellH) {
		super.draw(g, x, y, cellH);
	}

	// Draws the item icon and its remaining-time indicator.
	public final void drawItemIcon(GfxContext g, int x, int y, int cellH) {
		IconRef icon = null;
		icon = Resources.load(this.itemId, Resources.iconGroup, (short) 23000);
		// A missing icon or one without an image falls back to the animated placeholder.
		if (icon == null || icon.image == null) {
			Widget.placeholderSprite.drawFrame(GameState.tick % Widget.placeholderSprite.frameCount, x, y, 0, 3, g);
		} else {
			g.drawImage(icon.image, x, y, 3);
		}
		if (!GameState.lowGraphics) {
			g.drawImage(Widget.overlayImages[3], x, y - cellH / 2, 3);
		}
		// shade above zero is a running timer; exactly zero shows the time-up text; a negative
		// value shows totalMinutes as hours and minutes.
		if (this.shade > 0) {
			if (!GameState.lowGraphics) {
				// The frame cycles through four 11-pixel rows, changing every 12 frames.
				g.drawRegion(Widget.overlayImages[2], 0, GameState.tick / 12 % 4 * 11, 11, 11, 0, x - 22, y - cellH / 2, 3);
			}
			marquee.drawCountdown(g, Fonts.listFont, x - 6, y - cellH / 2 - 5, 0);
		} else if (this.shade == 0) {
			Fonts.labelFont.drawString(g, Strings.timeUpText, x, y - cellH / 2 - 5, 2);
		} else {
			// 135 minutes gives "2h15'", and 120 gives just "2h".
			String time = this.totalMinutes / 60 + "h";
			if (this.totalMinutes % 60 != 0) {
				time = time + this.totalMinutes % 60 + "'";
			}
			Fonts.infoFont.drawString(g, time, x, y - cellH / 2 - 5, 2);
		}
	}

	// Stores the duration and starts the countdown.
	public final void setShade(int value) {
		this.shade = value;
		marquee.setSeconds(value);
	}

	// Removes items that have description text from the shared list.
	public static void removeNamedItems() {
		for (int i = 0; i < awaitingName.size(); i++) {
			ArmorItem item;
			// Stepping the index back after a removal keeps the next item from being skipped as
			// the list shifts.
			if (MainItem.resolveName(item = (ArmorItem) awaitingName.get(i)).length() > 0) {
				awaitingName.remove(item);
				i--;
			}
		}
	}

	// Releases static state.
	public static void clears() {
		awaitingName = null;
	}

}
