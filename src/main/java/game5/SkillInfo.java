/*
 * Defines an Item subclass whose display name, description lines and icon overlay come from
 * server-sent fields. setDetails fills those fields and rebuilds the name, appendDescription turns
 * them into styled description lines, and drawItem draws the icon with either a stat value, an
 * expired label or the remaining time, depending on the sign of level. The get* methods return the
 * menu buttons or lists to offer for the item. Instances can also sit in the static timedItems
 * list, which clearExpired prunes.
 */
package game5;

public final class SkillInfo extends Item {

	private Attribute[] pendingEntries = null;

	public static ObjectList timedItems;

	static {
		Static.regClass(44);
		cinitclone();
	}

	public static void cinitclone() {
		timedItems = new ObjectList("Item.vecItemKichAnCheckInfo");
	}

	/**
	 * The typeId argument is not used: the superclass always receives type 3, and category is set
	 * to 3.
	 */
	public SkillInfo(byte typeId, short subTypeId, short c, String name, byte bindType) {
		super((byte) 3, subTypeId, c, name, bindType);
		category = 3;
	}

	/**
	 * When maxDurability is positive, setLevel overwrites level with maxDurability*60 and pushes
	 * that value into stats; for example, 2 gives 120. When it is zero or negative, the raw value
	 * stays in level.
	 */
	public SkillInfo(byte slotIndex, short inv, short typeId, String name, short maxDurability, short level, short rarity) {
		super(slotIndex, inv, typeId, name, (byte) 0);
		this.level = maxDurability;
		if (maxDurability > 0) {
			setLevel(maxDurability * 60);
		}
		this.duration = level;
		this.participants = rarity;
	}

	public final void setDetails(short price, byte _displayMode, byte code, int baseStat, byte _bindType, byte index, byte type,
			short[] rune, short rank, byte flag4, byte flag5) {
		super.price = price;
		super.displayMode = _displayMode;
		super.code = code;
		super.level = baseStat;
		super.bindType = _bindType;
		super.slotIndex = index;
		if (super.slotIndex > 0) {
			// The name is rebuilt from baseName on every call, so the suffix never piles up:
			// baseName "X" with index 7 gives "X +7", and index 0 gives "X".
			super.name = baseName + " +" + super.slotIndex;
		} else {
			super.name = baseName;
		}
		super.variant = type;
		super.attributeList = rune;
		super.rank = rank;
		super.expanded = flag4;
		super.isWildcard = flag5;
		// For type 242 with code 0, code is derived as slotIndex/10 (index 23 gives 2).
		// specialFlag 1 then hides the level line and the affix block in appendDescription.
		if (typeId == 242 && code == 0) {
			super.code = (byte) (super.slotIndex / 10);
			specialFlag = 1;
		}
	}

    public final void appendDescription(Attribute[] lines, int maxLines) {
        // The description is cleared first, so each call rebuilds it from scratch instead of
        // appending to it.
        description.clear();

        if (super.isWildcard >= 0) {
            String name = Item.getCachedName(this);

            String[] nameLines = Fonts.textWrap.wrap(name, panelWidth);

            for (int i = 0; i < nameLines.length; i++) {
                addLine(nameLines[i], (byte) 2);
            }
        }

        addLine(Strings.attrHeader, (byte) 5, ItemDescription.typeMid);

		if (super.bindType != 10 && specialFlag != 1) {
			// The requirement is drawn in colour 4 when price is no higher than the player's
			// level, and in colour 3 otherwise.
			addLine(Strings.levelLabel + ": " + super.price,
					(super.price <= GameState.gameState.level) ? (byte) 4 : (byte) 3, ItemDescription.typeLow);
		}

		addLine(Strings.statLabel + rank, (byte) 0);

		if (tradeFlag == 2) {
			addLine(Strings.tradableNote, (byte) 3);
		}

		// slotIndex 11 to 15 lists slotIndex-10 socket names with styles 101+c. For example, 13
		// gives names 0 to 2; at 15, c==4 also adds name 5, so six names appear.
		if (slotIndex >= 11 && slotIndex <= 15 && specialFlag != 1) {
			addLine(Strings.affixHeader, (byte) 5, ItemDescription.typeMid);

			byte k = 0;

			addLine(Strings.socketLabel + slotIndex, (byte) 7, (byte) (90 + slotIndex));

			for (int c = 0; c < slotIndex - 10; c++) {

				k = (byte)(c + 101);
				if (k > 105) {
					k = 105;
				}

				addLine(Strings.socketNames[c], (byte) 7, k);

				if (c == 4) {
					addLine(Strings.socketNames[c + 1], (byte) 7, k);
				}
			}
		}

        addLine(Strings.effectHeader, (byte) 5, ItemDescription.typeHigh);

        for (int i = 0; i < lines.length; i++) {
            addLine(lines[i].text, lines[i].color, lines[i].style);
            // The "more" marker goes after entry maxLines-1 only when there are more entries than
            // that. The loop still adds all the remaining entries: for example, maxLines 3 with 5
            // entries puts the marker after the third.
            if (i == maxLines - 1 && maxLines < lines.length) {
                addLine(Strings.moreText, (byte) 5, ItemDescription.typeMid);
            }
        }

        pendingEntries = null;
    }

	/**
	 * The parameter shadows the bindType field. Values other than 0, 1, 2 and 5 return an empty
	 * list.
	 */
	public final ObjectList getSubItems(byte bindType) {
		ObjectList result = new ObjectList();

		if (bindType == 0) {
			result.add(Game.itemActionMenu.confirmButton);
			result.add(Game.itemActionMenu.dropButton);
		} else if (bindType == 1) {
			result.add(Game.itemActionMenu.splitButton);
			result.add(Game.itemActionMenu.unequipButton);
		} else if (bindType == 2) {
			result.add(Game.itemActionMenu.moveButton);
		} else if (bindType == 5) {
			result.add(Game.scrollMenu.closeButton);
		}

		return result;
	}

	/**
	 * The argument is ignored; the list always holds only the sell button.
	 */
	public final ObjectList getSubItemsCopy(byte bindType) {
		ObjectList result = new ObjectList();

		result.add(ItemActionMenu.sellButton);

		return result;
	}
	public final ObjectList getSockets() {
		ObjectList result = new ObjectList();

		result.add(ActionMenu.cmdCancel);
		result.add(ActionMenu.cmdProfile);

		return result;
	}

	public final ObjectList getGems() {
		ObjectList result = new ObjectList();

		if (Character.currentCharacter != null) {
			result.add(Character.currentCharacter.itemList);
		}

		return result;
	}
	
	public final ObjectList getEffects() {
		ObjectList result = new ObjectList();

		if (ItemUsePanel.instance != null) {
			result.add(ItemUsePanel.instance.itemList);
		}

		return result;
	}

    public final ImageData getImage() {
        ImageData icon = null;
        icon = ImageLoader.load(super.typeId, ImageLoader.iconSize, (short) 3000);

        return icon;
    }

	public final void draw(Painter g, int x, int y, int maxWidth) {
        super.draw(g, x, y, maxWidth);
	}

	public final void drawItem(Painter g, int x, int y, int itemHeight) {

		ImageData icon = null;
		icon = ImageLoader.load(super.typeId, ImageLoader.largeIconSize, (short) 23000);

		// When the image or its pixels are not loaded yet, an animated placeholder is drawn, with
		// its frame chosen by frameTick.
		if ((icon == null) || (icon.pixels == null)) {
			Assets.itemSprite.draw(Game.frameTick % Assets.itemSprite.frameCount, x, y, 0,
					3, g);
		} else {
			g.drawImage(icon.pixels, x, y, 3);
		}

		if (!Game.hideOverlay) {
			g.drawImage(Assets.iconFrames[3], x, y - itemHeight / 2, 3);
		}

		if (level > 0) {
			if (!Game.hideOverlay) {
				// The 11x11 overlay cycles through 4 vertical frames and changes every 12 ticks.
				g.drawRegion(Assets.iconFrames[2], 0, (Game.frameTick / 12) % 4 * 11, 11, 11,
						0, x - 22, y - itemHeight / 2, 3);
			}

			stats.drawStat(g, Fonts.tiny, x - 6, y - itemHeight / 2 - 5,
					0);

		} else if (level == 0) {
			Fonts.small.drawText(g, Strings.expiredLabel, x, y - itemHeight / 2 - 5,
					2);

		} else {
			// duration is in minutes: show hours, then leftover minutes
			String remaining = (duration / 60) + "h";
			// For example, 150 gives "2h30'", and 120 gives just "2h".
			if ((duration % 60) != 0) {
				remaining += (duration % 60) + "'";
			}

			Fonts.big.drawText(g, remaining, x, y - itemHeight / 2 - 5,
					2);
		}
	}

	/**
	 * Keeps the level field and the stats display in step; set the level through this method, not
	 * directly.
	 */
	public final void setLevel(int level) {
		this.level = level;

		this.stats.setValue(level);
	}

	public static void clearExpired() {
		SkillInfo item;
		String name;

		for (int i = 0; i < timedItems.size(); i++) {
			item =  (SkillInfo) timedItems.get(i);

            name = Item.getCachedName(item);

			// Entries with a non-empty cached name are removed. The i-- makes the element that
			// shifts into slot i get checked too.
			if (name.length() > 0) {
				timedItems.remove(item);
				i--;
			}
		}
	}

	/**
	 * timedItems stays null until cinitclone() recreates it.
	 */
	public static void clears() {
		timedItems = null;
	}

}
