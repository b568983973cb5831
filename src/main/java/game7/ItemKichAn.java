/*
 * Defines an item of type 3 whose position field also drives a countdown. A positive position
 * shows the remaining time from the countdown timer, zero shows an expired label, and a negative
 * value shows totalMinutes as hours and minutes. setStats stores the fields received from the
 * server and derives displayName, and buildInfoLines then builds the tooltip lines in a fixed
 * order from those fields. The static items list holds items waiting for info, and updateLayout
 * drops each one whose upgrade info is already non-empty.
 */
package game7;

public final class ItemKichAn extends Item {

	private ItemStat[] cachedStats = null;

	public static ObjectList items;

	static {
		Static.regClass(44);
		cinitclone();
	}

	public static void cinitclone() {
		items = new ObjectList("Item.vecItemKichAnCheckInfo");
	}

	/**
	 * Ignores the kind argument and always passes kind 3 to the superclass.
	 */
	public ItemKichAn(byte kind, short id, short templateId,
			String name, byte status) {
		super((byte) 3, id, templateId, name, status);
		type = 3;
	}

	public ItemKichAn(byte kind, short id,
			short templateId, String name, short position,
			short totalMinutes, short variant) {
		super(kind, id, templateId, name, (byte) 0);
		this.position = position;
		// The minutes value is turned into seconds and stored again by setPosition, so a positive
		// position ends up in seconds; position 5 becomes 300, and the countdown starts at 300.
		if (position > 0) {
			setPosition(position * 60);
		}
		this.totalMinutes = totalMinutes;
		this.variant = variant;
	}

	public final void setStats(short requiredLevel, byte category, byte slot,
			int position, byte subType, byte plusLevel, byte statBonus,
			short[] extraData, short weight, byte grade, byte infoFlag) {
		this.requiredLevel = requiredLevel;
		this.category = category;
		this.slot = slot;
		this.position = position;
		this.subType = subType;
		this.plusLevel = plusLevel;
		// For example, base name "Sword" with plusLevel 3 gives "Sword +3"; zero or a negative
		// value keeps the base name.
		if (this.plusLevel > 0) {
			displayName = new StringBuffer(String.valueOf(baseName)).append(" +")
					.append(this.plusLevel).toString();
		} else {
			displayName = baseName;
		}
		this.statBonus = statBonus;
		this.extraData = extraData;
		this.weight = weight;
		this.grade = grade;
		this.infoFlag = infoFlag;
		// Checks the slot argument, which is 0 here. The slot is then taken from the tens digit of
		// plusLevel (plusLevel 23 gives slot 2). specialFlag 1 hides both the level line and the
		// upgrade section in buildInfoLines.
		if (iconId == 242
				&& slot == 0) {
			this.slot = (byte) (this.plusLevel / 10);
			specialFlag = 1;
		}
	}

	public final void buildInfoLines(ItemStat[] stats, int firstGroupSize) {
		infoLines.clear();
		
		// A non-negative infoFlag adds the upgrade text first, wrapped to the item width.
		if (infoFlag >= 0) {
			String upgradeInfo = Item.buildUpgradeInfo(this);
			String[] wrapped = Fonts.smallFont.splitLines(upgradeInfo, width);
			for (int i = 0; i < wrapped.length; i++) {
				addLine(wrapped[i], (byte) 2);
			}
		}

		addTaggedLine(Strings.infoTitle, (byte) 5, Tooltip.KIND_SECOND);

		// Style 4 is used when the session level meets requiredLevel, and style 3 when it does
		// not.
		if (subType != 10 && specialFlag != 1) {
			addTaggedLine(new StringBuffer(String.valueOf(Strings.levelLabel)).append(": ")
					.append(requiredLevel).toString(),
					requiredLevel <= GameScreen2.session.level ? (byte) 4 : (byte) 3, Tooltip.KIND_FIRST);
		}
		addLine(new StringBuffer(String.valueOf(Strings.weightLabel)).append(weight).toString(),
				(byte) 0);

		if (mergeType == 2) {
			addLine(Strings.mergedNote, (byte) 3);
		}

		// For plusLevel 15 the loop runs tempLevel 0 to 4 with styles 101 to 105. At tempLevel 4
		// it also adds upgradeEffects[5], which gives six effect lines and reads indexes up to 5.
		if (plusLevel >= 11 && plusLevel <= 15
				&& specialFlag != 1) {
			addTaggedLine(Strings.upgradeTitle, (byte) 5, Tooltip.KIND_SECOND);

			addTaggedLine(new StringBuffer(String.valueOf(Strings.upgradeLevelLabel))
					.append(plusLevel).toString(), (byte) 7,
					(byte) (90 + plusLevel));

			for (int tempLevel = 0; tempLevel < plusLevel - 10; tempLevel++) {
				byte tempStyle = (byte) (tempLevel + 101);
				if (tempStyle > 105) {
					tempStyle = 105;
				}
				addTaggedLine(Strings.upgradeEffects[tempLevel], (byte) 7, tempStyle);
				// the fifth level also shows the following effect line
				if (tempLevel == 4) {
					addTaggedLine(Strings.upgradeEffects[tempLevel + 1],
							(byte) 7, tempStyle);
				}
			}
		}

		addTaggedLine(Strings.statsTitle, (byte) 5, Tooltip.KIND_THIRD);
		
		for (int i = 0; i < stats.length; i++) {
			addStatLine(stats[i].type, stats[i].value,
					stats[i].flag);
			
			// Puts the extra-stats header after the first firstGroupSize stats, but only if more
			// stats follow. With 5 stats and firstGroupSize 3 it comes after the third stat. With
			// a size of 0 or a size of at least the length, no header is added.
			if (i == firstGroupSize - 1 && firstGroupSize < stats.length) {
				addTaggedLine(Strings.extraStatsTitle, (byte) 5,
						Tooltip.KIND_SECOND);
			}
		}
		cachedStats = null;
	}

	/**
	 * Modes other than 0, 1, 2 and 5 return an empty list.
	 */
	public final ObjectList getTargetList(byte mode) {
		ObjectList list = new ObjectList();
		if (mode == 0) {
			list.add(GameState.itemCommands.useCommand);
			list.add(GameState.itemCommands.dropCommand);
		} else if (mode == 1) {
			list.add(GameState.itemCommands.unequipCommand);
			list.add(GameState.itemCommands.infoCommand);
		} else if (mode == 2) {
			list.add(GameState.itemCommands.sellCommand);
		} else if (mode == 5) {
			list.add(GameState.guideMenu.closeCommand);
		}
		return list;
	}

	public final ObjectList getEquipList(byte mode) {
		ObjectList list = new ObjectList();
		list.add(ActionMenu.buyButton);
		return list;
	}

	public final ObjectList getShopList() {
		ObjectList list = new ObjectList();
		list.add(CommandScreen.okButton);
		list.add(CommandScreen.menuButton);
		return list;
	}

	public final ObjectList getPrimaryItems() {
		ObjectList list = new ObjectList();
		if (ActionPanel.instance != null) {
			list.add(ActionPanel.instance.backCommand);
		}
		return list;
	}

	public final ObjectList getSecondaryItems() {
		ObjectList list = new ObjectList();
		if (ItemActionPanel.instance != null) {
			list.add(ItemActionPanel.instance.backCommand);
		}
		return list;
	}

	public final ItemData getIcon() {
		ItemData icon = null;
		icon = ImageCache.get(iconId, ImageCache.iconSet,
				(short) 3000);
		return icon;
	}

	public final void paint(Painter g2, int currX, int currY, int tempState) {
		super.paint(g2, currX, currY, tempState);
	}

	public final void paintIcon(Painter g2, int currX, int currY, int tileSize) {
		Item item = this;
		ItemData icon = ImageCache.get(
				item.iconId, ImageCache.itemSet,
				(short) 23000);
		// While the icon image has not loaded, an animated placeholder sprite is drawn, with its
		// frame picked by the global frame counter.
		if (icon != null && icon.image != null) {
			g2.drawImage(icon.image, currX, currY, 3);
		} else {
			Draw.itemSprite.drawFrame(GameState.frameCount % Draw.itemSprite.frameCount, currX, currY, 0,
					3, g2);
		}
		if (!GameState.lowDetail) {
			g2.drawImage(Draw.markImages[3],
					currX, currY - tileSize / 2, 3);
		}
		if (position > 0) {
			if (!GameState.lowDetail) {
				// Steps through four 11-pixel frames stacked vertically, moving to the next frame
				// every 12 game frames.
				g2.drawRegion(Draw.markImages[2],
						0, GameState.frameCount / 12 % 4 * 11,
						11, 11, 0, currX - 22,
						currY - tileSize / 2,
						3);
			}
			countdown.drawHms(g2, Fonts.normalFont, currX - 6,
					currY - tileSize / 2 - 5, 0);
		} else if (position == 0) {
			Fonts.titleFont.drawString(g2, Strings.expiredLabel, currX, currY - tileSize / 2
					- 5, 2);
		} else {
			// totalMinutes 90 gives "1h30'", and 120 gives just "2h".
			String text = new StringBuffer(String.valueOf(totalMinutes / 60))
					.append("h").toString();
			if (totalMinutes % 60 != 0) {
				text = new StringBuffer(String.valueOf(text)).append(
						totalMinutes % 60).append("'").toString();
			}

			Fonts.nameFont.drawString(g2, text, currX, currY - tileSize / 2
					- 5, 2);
		}
	}

	/**
	 * Keeps position and the countdown timer in step, since paintIcon branches on position while
	 * it draws the countdown.
	 */
	public final void setPosition(int seconds) {
		position = seconds;
		countdown.setSeconds(seconds);
	}

	public static void updateLayout() {
		for (int i = 0; i < items.size(); i++) {
			ItemKichAn item = (ItemKichAn) items
					.get(i);
			String info = Item.buildUpgradeInfo(item);
			if (info.length() > 0) {
				// Lowers i after each removal so that the element moved into this index is still
				// checked.
				items.remove(item);
				i--;
			}
		}
	}

	public static void clears() {
		items = null;
	}
}
