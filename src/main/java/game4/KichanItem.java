/*
 * Item with a countdown timer, gem list and upgrade level, built by one of two constructors and
 * then filled by setStats. drawDetails writes its info panel line by line from the entries passed
 * in, and the get methods return the command list for each menu context. drawIcon picks its
 * overlay by rank: a running timer, an expired label, or a duration in hours and minutes. The
 * static items list is pruned by updatePanelSize and dropped by clears.
 */
package game4;

public final class KichanItem extends Item {

	public static ObjectList items;
	private SkillEffect2[] entries = null;

	static {
		Static.regClass(44);
		cinitclone();
	}

	public static void cinitclone() {
		items = new ObjectList("Item.vecItemKichAnCheckInfo");
	}

	public KichanItem(byte categoryIndex, short tabIndex, short customIndex,
			String localDesc, byte tier) {
		// This form ignores categoryIndex, always passes category 3 and fixes sortKey at 3.
		super((byte) 3, tabIndex, customIndex, localDesc, tier);
		sortKey = 3;
	}

	public KichanItem(byte categoryIndex, short tabIndex, short customIndex,
			String localDesc, short slotCost, short baseAtk, short attackBonus) {
		super(categoryIndex, tabIndex, customIndex, localDesc, (byte) 0);
		rank = slotCost;
		// A positive slotCost replaces the plain rank with slotCost * 60 and starts the timer; for
		// example, 5 gives 300.
		if (slotCost > 0)
			setRank(slotCost * 60);
		atk = baseAtk;
		this.attackBonus = attackBonus;
	}

	public final void setStats(short defenseBonus, byte ownerId,
			byte frameIndex, int rank, byte linkedId,
			byte plusLevel, byte marked, short[] gemIds, short spd,
			byte locked, byte state) {
		this.defenseBonus = defenseBonus;
		this.ownerId = ownerId;
		this.frameIndex = frameIndex;
		this.rank = rank;
		this.linkedId = linkedId;
		this.plusLevel = plusLevel;
		// displayName carries the upgrade suffix; for example, plusLevel 7 gives the name followed
		// by " +7".
		if (this.plusLevel > 0)
			displayName = (new StringBuffer(String.valueOf(name))).append(" +")
					.append(this.plusLevel).toString();
		else
			displayName = name;
		this.marked = marked;
		this.gemIds = gemIds;
		this.spd = spd;
		this.locked = locked;
		this.state = state;
		// For level 242 with frame 0, the frame comes from plusLevel in tens (23 gives frame 2),
		// and displayMode 1 hides the requirement and upgrade sections in drawDetails.
		if (level == 242 && frameIndex == 0) {
			this.frameIndex = (byte) (this.plusLevel / 10);
			displayMode = 1;
		}
	}

	public final void drawDetails(SkillEffect2[] entries, int split) {
		ListScreen.reset();
		if (state >= 0) {
			String s = Item.lookupName(this);
			String as[] = Fonts.small.split(s, panelWidth);
			for (int i = 0; i < as.length; i++)
				addLine(as[i], (byte) 2);
		}
		addStyledLine(Strings.itemInfoTitle, (byte) 5, ItemInfo.KIND_TWO);
		// The requirement line uses style 4 when the main player's level is at least defenseBonus,
		// and style 3 otherwise.
		if (linkedId != 10 && displayMode != 1)
			addStyledLine((new StringBuffer(String.valueOf(Strings.requirementLabel)))
					.append(": ").append(defenseBonus).toString(), defenseBonus <= Player.mainPlayer.level ? (byte) 4
					: (byte) 3, ItemInfo.KIND_ONE);
		addLine((new StringBuffer(String.valueOf(Strings.spdPrefix))).append(spd)
				.toString(), (byte) 0);
		if (tier == 2)
			addLine(Strings.tierNotice, (byte) 3);
		// Levels 11 to 15 list plusLevel - 10 bonus lines, styled 101 + j and capped at 105; for
		// example, plusLevel 13 gives three lines styled 101, 102 and 103 under a header styled
		// 103.
		if (plusLevel >= 11 && plusLevel <= 15 && displayMode != 1) {
			addStyledLine(Strings.upgradeTitle, (byte) 5, ItemInfo.KIND_TWO);
			int k = plusLevel - 10;
			int l = 105;
			addStyledLine((new StringBuffer(String.valueOf(Strings.upgradeLevelPrefix)))
					.append(plusLevel).toString(), (byte) 7,
					(byte) (90 + plusLevel));
			for (int j = 0; j < k; j++) {
				byte byte0 = (byte) (101 + j);
				if (byte0 > l)
					byte0 = (byte) l;
				addStyledLine(Strings.upgradeBonuses[j], (byte) 7, byte0);
				// the fifth bonus line also shows the last one
				if (j == 4)
					addStyledLine(Strings.upgradeBonuses[j + 1], (byte) 7, byte0);
			}

		}
		addStyledLine(Strings.optionsTitle, (byte) 5, ItemInfo.KIND_THREE);
		for (int i1 = 0; i1 < entries.length; i1++) {
			addEffectLine(entries[i1].statId,
			              entries[i1].value, entries[i1].kind);
			// After entry number split, a header sets off the remaining entries; for example,
			// split 2 of 5 puts it after the second entry, while split 0 or split >= length adds
			// none.
			if (i1 == split - 1 && split < entries.length)
				addStyledLine(Strings.extraOptionsTitle, (byte) 5,
						ItemInfo.KIND_TWO);
		}

		// Only the field is cleared; the lines above were drawn from the parameter.
		this.entries = null;
	}

	public final ObjectList getSubItems(byte byte0) {
		ObjectList objectlist = new ObjectList();
		// Contexts 0, 1, 2 and 5 each get their own commands; any other code returns an empty
		// list.
		if (byte0 == 0) {
			objectlist.add(GameState.itemMenu.useCmd);
			objectlist.add(GameState.itemMenu.dropCmd);
		} else if (byte0 == 1) {
			objectlist.add(GameState.itemMenu.unequipCmd);
			objectlist.add(GameState.itemMenu.inspectCmd);
		} else if (byte0 == 2)
			objectlist.add(GameState.itemMenu.takeCmd);
		else if (byte0 == 5)
			objectlist.add(GameState.shopMenu.sellCmd);
		return objectlist;
	}

	public final ObjectList getBaseItems(byte byte0) {
		ObjectList objectlist = new ObjectList();
		objectlist.add(ActionMenu.backButton);
		return objectlist;
	}

	public final ObjectList getAttachments() {
		ObjectList objectlist = new ObjectList();
		objectlist.add(DetailMenu.okCommand);
		objectlist.add(DetailMenu.backCommand);
		return objectlist;
	}

	public final ObjectList getChildren() {
		ObjectList objectlist = new ObjectList();
		// The upgrade and craft commands are offered only while their menu instance exists,
		// otherwise the list is empty.
		if (UpgradeMenu.instance != null)
			objectlist.add(UpgradeMenu.instance.menuCommand);
		return objectlist;
	}

	public final ObjectList getLinked() {
		ObjectList objectlist = new ObjectList();
		if (CraftMenu.instance
		    != null)
			objectlist.add(CraftMenu.instance.menuCommand);
		return objectlist;
	}

	public final AnimFrames getIcon() {
		AnimFrames image = null;
		return ImageCache
				.get(level, ImageCache.itemGroup, (short) 3000);
	}

	public final void draw(ScreenGraphics g, int posX, int posY, int posW) {
		super.draw(g, posX, posY, posW);
	}

	public final void drawIcon(ScreenGraphics g, int posX, int posY, int posW) {
		AnimFrames image = null;
		AnimFrames image1 = ImageCache.get(level, ImageCache.effectGroup,
			(short) 23000);
		AnimFrames image2 = image1;
		// Until the effect image has loaded, a loading frame chosen by tick % frameCount is drawn
		// in its place.
		if (image1 != null && image1.image != null)
			g.drawImage(image1.image, posX, posY, 3);
		else
			Widget.loadingAnim.drawFrame(
			 GameState.tick %
			 Widget.loadingAnim.frameCount,
			 posX, posY, 0, 3, g);
		if (!GameState.lowDetail)
			g.drawImage(Widget.overlays[3], posX, posY - posW / 2,
					3);

		// Positive rank means a running timer, zero means expired, and a negative rank shows atk
		// as minutes; for example, atk 135 gives "2h15'", and 120 gives just "2h".
		if (rank > 0) {
			if (!GameState.lowDetail)
				g.drawRegion(Widget.overlays[2], 0, 
				             (GameState.tick / 12) % 4 * 11, 11, 11, 0, posX - 22,
						posY - posW / 2, 3);

			game2.drawTimer(g, Fonts.normal, posX - 6, posY - posW / 2 - 5,
					0);
		} else if (rank == 0) {
			Fonts.label.drawString(g, Strings.expired, posX, posY - posW / 2 - 5, 2);
		} else {
			String s = (new StringBuffer(String.valueOf(atk / 60)))
					.append("h").toString();
			if (atk % 60 != 0)
				s = (new StringBuffer(String.valueOf(s))).append(atk % 60)
						.append("'").toString();
			Fonts.plain.drawString(g, s, posX, posY - posW / 2 - 5, 2);
		}
	}

	/**
	 * Keeps rank and the game2 timer started from the same value.
	 */
	public final void setRank(int i) {
		rank = i;
		game2.startTimer(i);
	}

	public static void updatePanelSize() {
		// Removes each item whose looked-up name is non-empty; i is stepped back after a removal
		// so the element that shifted into slot i is still checked.
		for (int i = 0; i < items.size(); i++) {
			KichanItem item = (KichanItem) items.get(i);
			String s = Item.lookupName(item);
			if (s.length() > 0) {
				items.remove(item);
				i--;
			}
		}
	}

	public static void clears() {
		items = null;
	}
}
