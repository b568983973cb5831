/*
 * Models an item that carries a time value in tier. A positive tier runs a countdown in statList
 * and is drawn as that countdown. Zero is drawn as expired. A negative tier shows initialValue as
 * a duration in hours and minutes. setStats fills in the item's fields and display name, and
 * addDetailLines builds the detail text from them. The static checkInfoList is emptied of entries
 * by purgeCheckInfo and dropped by clears.
 */
package game11;

public final class TimedItem extends GameItem {

    public static ObjectList checkInfoList;
    private ItemStack2[] listItemCheckInfo = null;

    static {
        Static.regClass(44);
        cinitclone();
    }

    public static void cinitclone() {
        TimedItem.checkInfoList = new ObjectList("Item.vecItemKichAnCheckInfo");
    }

    public TimedItem(final byte type, final short n, final short n2, final String s, final byte slotType) {
        // This constructor always passes type 3 to GameItem and sorts with key 3.
        super((byte)3, n, n2, s, slotType);
        this.sortKey = 3;
    }

    public TimedItem(final byte type, final short n, final short n2, final String s, final short n3, final short initialValue, final short rowSpan) {
        super(type, n, n2, s, (byte)0);
        this.tier = n3;
        // A positive tier restarts through setTier at 60 times the given value, so 2 becomes 120.
        // Zero or a negative value is stored unchanged.
        if (n3 > 0) {
            this.setTier(n3 * 60);
        }
        this.initialValue = initialValue;
        this.rowSpan = rowSpan;
    }

    public final void setStats(final short weight, final byte requirement, final byte iconRow, final int tier, final byte refId, final byte enchant, final byte badge, final short[] socketIds, final short extraValue, final byte extraRow, final byte slotCode) {
        this.weight = weight;
        this.requirement = requirement;
        this.iconRow = iconRow;
        this.tier = tier;
        this.refId = refId;
        this.enchant = enchant;
        // For example, enchant 3 gives "baseName +3"; enchant 0 or less shows the base name alone.
        if (this.enchant > 0) {
            this.displayName = new StringBuffer(String.valueOf(this.baseName)).append(" +").append(this.enchant).toString();
        }
        else {
            this.displayName = this.baseName;
        }
        this.badge = badge;
        this.socketIds = socketIds;
        this.extraValue = extraValue;
        this.extraRow = extraRow;
        this.slotCode = slotCode;
        // For item 242 with no icon row given, the row comes from the enchant level's tens digit,
        // so enchant 25 gives row 2. displayMode 1 then hides the requirement line and the enchant
        // section in addDetailLines.
        if (this.itemId == 242 && iconRow == 0) {
            this.iconRow = (byte)(this.enchant / 10);
            this.displayMode = 1;
        }
    }

    public final void addDetailLines(final ItemStack2[] array, final int n) {
        ListScreen.reset();
        if (this.slotCode >= 0) {
            final String compareString = compareWithBase(this);
            final String[] lines = FontSet.descriptionFont.wrapText(compareString, this.height);
            for (int i = 0; i < lines.length; ++i) {
                this.addLine(lines[i], (byte)2);
            }
        }
        this.addLineStyled(Strings.infoHeading, (byte)5, TextTag.kindWarn);
        if (this.refId != 10 && this.displayMode != 1) {
            // The requirement line uses style 4 when the world level meets the weight and style 3
            // when it does not.
            this.addLineStyled(Strings.requirementLabel + ": " + this.weight, (this.weight <= GameScreen.world.level) ? ((byte)4) : ((byte)3), TextTag.kindDebuff);
        }
        this.addLine(Strings.extraValueLabel + this.extraValue, (byte)0);
        if (this.weightType == 2) {
            this.addLine(Strings.specialTypeNote, (byte)3);
        }
        if (this.enchant >= 11 && this.enchant <= 15 && this.displayMode != 1) {
            this.addLineStyled(Strings.enchantHeading, (byte)5, TextTag.kindWarn);
            this.addLineStyled(Strings.enchantLevelLabel + this.enchant, (byte)7, (byte)(90 + this.enchant));
            for (int j = 0; j < this.enchant - 10; ++j) {
                byte b3 = (byte)(j + 101);
                if (b3 > 105) {
                    b3 = 105;
                }
                this.addLineStyled(Strings.enchantBonusLines[j], (byte)7, b3);
                if (j == 4) {
                    this.addLineStyled(Strings.enchantBonusLines[j + 1], (byte)7, b3);
                }
            }
        }
        this.addLineStyled(Strings.checkInfoHeading, (byte)5, TextTag.kindNeutral);
        for (int k = 0; k < array.length; ++k) {
            this.addStatLine(array[k].statType, array[k].value, array[k].style);
            // The divider goes after the first n entries, and only if more entries follow. For
            // example, n = 2 with four entries puts it after index 1. With n = 0 no divider is
            // drawn.
            if (k == n - 1 && n < array.length) {
                this.addLineStyled(Strings.checkInfoDivider, (byte)5, TextTag.kindWarn);
            }
        }
        this.listItemCheckInfo = null;
    }

    public final ObjectList getSubItems(final byte b) {
        final ObjectList list = new ObjectList();
        // Commands depend on context b: 0 gives use and detail, 1 gives equip and remove, 2 gives
        // sell, and 5 gives trade offer. Any other value gives an empty list.
        if (b == 0) {
            list.add(GameState.itemCommands.useCommand);
            list.add(GameState.itemCommands.detailCommand);
        }
        else if (b == 1) {
            list.add(GameState.itemCommands.equipCommand);
            list.add(GameState.itemCommands.removeCommand);
        }
        else if (b == 2) {
            list.add(GameState.itemCommands.sellCommand);
        }
        else if (b == 5) {
            list.add(GameState.tradeCommands.offerCommand);
        }
        return list;
    }

    public final ObjectList getMenuItems(final byte b) {
        final ObjectList objectList;
        (objectList = new ObjectList()).add(ActionMenu.sellButton);
        return objectList;
    }

    public final ObjectList getChildren() {
        final ObjectList objectList = new ObjectList();
        objectList.add(PlayerMenu.cmdOk);
        objectList.add(PlayerMenu.cmdReply);
        return objectList;
    }

    public final ObjectList getExtras() {
        final ObjectList list = new ObjectList();
        // The list is empty when no screen is current; getBonusList below does the same when there
        // is no trade dialog.
        if (BaseScreen.current != null) {
            list.add(BaseScreen.current.backCommand);
        }
        return list;
    }

    public final ObjectList getBonusList() {
        final ObjectList list = new ObjectList();
        if (TradeDialog.instance != null) {
            list.add(TradeDialog.instance.backCommand);
        }
        return list;
    }

    public final IconImage getIcon() {
        return Flags.getImage(this.itemId, Flags.iconSet, (short)3000);
    }

    public final void drawIcon(final Painter painter, final int n, final int n2, final int n3) {
        super.drawIcon(painter, n, n2, n3);
    }

    public final void renderItem(final Painter painter, final int n, final int n2, final int n3) {
        final IconImage icon = Flags.getImage(this.itemId, Flags.itemSet, (short)23000);
        // Until the item image has loaded, an animated loading frame is drawn in its place.
        if (icon != null && icon.image != null) {
            painter.drawImage(icon.image, n, n2, 3);
        }
        else {
            BaseHandler.loadingSprite.drawFrame(GameState.tick % BaseHandler.loadingSprite.frameCount, n, n2, 0, 3, painter);
        }
        if (!GameState.reducedGraphics) {
            painter.drawImage(BaseHandler.iconImages[3], n, n2 - n3 / 2, 3);
        }
        if (this.tier > 0) {
            if (!GameState.reducedGraphics) {
                // The overlay steps through four 11 px rows of the strip, changing every 12 ticks.
                painter.drawRegion(BaseHandler.iconImages[2], 0, GameState.tick / 12 % 4 * 11, 11, 11, 0, n - 22, n2 - n3 / 2, 3);
            }
            this.statList.draw(painter, FontSet.plainFont, n - 6, n2 - n3 / 2 - 5, 0);
        }
        else if (this.tier == 0) {
            FontSet.titleFont.drawString(painter, Strings.expiredLabel, n, n2 - n3 / 2 - 5, 2);
        }
        else {
            // A negative tier shows initialValue as hours, then any remaining minutes followed by
            // an apostrophe: 150 gives "2h30'", and 120 gives "2h".
            String s = new StringBuffer(String.valueOf(this.initialValue / 60)).append("h").toString();
            if (this.initialValue % 60 != 0) {
                s = new StringBuffer(String.valueOf(s)).append(this.initialValue % 60).append("'").toString();
            }
            FontSet.labelFont.drawString(painter, s, n, n2 - n3 / 2 - 5, 2);
        }
    }

    public final void setTier(final int tier) {
        this.tier = tier;
        // The countdown in statList restarts from the new value; renderItem draws it while tier is
        // positive.
        this.statList.start(tier);
    }

    public static void purgeCheckInfo() {
        for (int i = 0; i < TimedItem.checkInfoList.size(); ++i) {
            final TimedItem timedItem;
            String compareString;
            // Entries whose comparison text is not empty are removed. The index is stepped back so
            // that the entry moved into the freed position is not skipped.
            if ((compareString = compareWithBase(timedItem = (TimedItem)TimedItem.checkInfoList.get(i))).length() > 0) {
                TimedItem.checkInfoList.remove(timedItem);
                --i;
            }
        }
    }

    public static void clears() {
        TimedItem.checkInfoList = null;
    }
}
