/*
 * Describes an equipment item with a timer: the constructors and setItemData fill the inherited
 * fields, and writeInfoLines builds the info panel text in a fixed order. A set of getters returns
 * small command lists chosen by id or by open windows. The draw methods show the icon together
 * with a countdown, a time-up label or a duration in hours and minutes. kichanItems is a shared
 * list created by cinitclone, pruned by pruneKichanItems and set to null by clears.
 */
package game10;

public final class EquipData extends Item {

    public static ObjectList kichanItems;

    static {
        Static.regClass(44);
        cinitclone();
    }

    public static void cinitclone() {
        kichanItems = new ObjectList("Item.vecItemKichAnCheckInfo");
    }
    /**
     * Set back to null at the end of writeInfoLines.
     */
    private SkillEntry2[] infoRows = null;

    public EquipData(byte kind, short itemId, short templateId, String itemName, byte option) {
        // The kind argument is ignored; the superclass always receives 3.
        super((byte) 3, itemId, templateId, itemName, option);
        this.sortKey = 3;
    }

    public EquipData(byte kind, short itemId, short templateId, String itemName, short duration, short totalMinutes, short rarityValue) {
        super(kind, itemId, templateId, itemName, (byte) 0);
        this.dist = duration;
        // A positive duration is multiplied by 60 and passed to setDist, which also starts the
        // pager; e.g. 5 becomes 300. Zero or a negative value keeps the raw number and starts no
        // pager.
        if (duration > 0) {
            setDist(duration * 60);
        }
        // Total minutes, shown as hours and minutes by drawItemIcon when dist is negative.
        this.intensity = totalMinutes;
        this.rarity = rarityValue;
    }

    public final void setItemData(short grade, byte bindType, byte equipSlot, int dist, byte linkedId, byte enhanceLevel, byte extraRows, short[] effectIds, short extra, byte hasSubtitle, byte ownerId) {
        this.grade = grade;
        this.bindType = bindType;
        this.equipSlot = equipSlot;
        this.dist = dist;
        this.linkedId = linkedId;
        this.enhanceLevel = enhanceLevel;
        if (this.enhanceLevel > 0) {
            // An enhance level of 7 turns the name into "<base name> +7".
            this.displayName = new StringBuffer(String.valueOf(this.baseName)).append(" +").append(this.enhanceLevel).toString();
        } else {
            this.displayName = this.baseName;
        }
        this.extraRows = extraRows;
        this.effectIds = effectIds;
        this.extra = extra;
        this.hasSubtitle = hasSubtitle;
        this.ownerId = ownerId;
        // For icon 242 in slot 0, the slot becomes the tens digit of the enhance level, e.g. 23
        // gives 2, and displayMode 1 hides the level and enhance lines in writeInfoLines.
        if (this.iconId == 242 && equipSlot == 0) {
            this.equipSlot = (byte) (this.enhanceLevel / 10);
            this.displayMode = 1;
        }
    }

    /**
     * Resets the list window and then adds lines in order: wrapped materials (only when ownerId >=
     * 0), the info header, level, extra value, the sub-type notice, enhance bonuses and the stats.
     * primaryCount divides the main stats from the extra ones.
     */
    public final void writeInfoLines(SkillEntry2[] entries, int primaryCount) {
        ItemListWindow.reset();

        if (ownerId >= 0) {
            String matList = Item.buildMaterialList(this);
            String[] lines = Fonts.smallFont.wrapText(matList, panelWidth);

            for (int index = 0; index < lines.length; index++) {
                addLine(lines[index], (byte) 2);
            }
        }

        addLineStyled(Strings.infoHeader, (byte) 5, StatusText.kindNeg99);

        if (linkedId != 10 && displayMode != 1) {
            // Style 4 when the player's level is at least the item grade, style 3 otherwise.
            addLineStyled(new StringBuffer(String.valueOf(Strings.levelLabel)).append(": ").append(grade).toString(), grade <= GameScreen.world.level ? (byte) 4 : (byte) 3, StatusText.kindNeg100);
        }
        addLine(new StringBuffer(String.valueOf(Strings.extraLabel)).append(extra).toString(), (byte) 0);

        if (subType == 2) {
            addLine(Strings.subTypeNotice, (byte) 3);
        }

        if (enhanceLevel >= 11 && enhanceLevel <= 15 && displayMode != 1) {
            addLineStyled(Strings.enhanceHeader, (byte) 5, StatusText.kindNeg99);
            addLineStyled(new StringBuffer(String.valueOf(Strings.enhanceLevelLabel)).append(enhanceLevel).toString(), (byte) 7, (byte) (90 + enhanceLevel));

            for (int step = 0; step < enhanceLevel - 10; step++) {
                byte style = (byte) (step + 101);
                if (style > 105) {
                    style = 105;
                }

                addLineStyled(Strings.enhanceBonusLines[step], (byte) 7, style);
                if (step == 4) {
                    addLineStyled(Strings.enhanceBonusLines[step + 1], (byte) 7, style);
                }
            }
        }

        addLineStyled(Strings.statsHeader, (byte) 5, StatusText.kindNeg98);

        for (int index = 0; index < entries.length; index++) {
            addStatLine(entries[index].statId, entries[index].amount, entries[index].style);
            // The extra-stats header goes after entry primaryCount - 1 only when more entries
            // follow; e.g. with 5 entries and primaryCount 3 it follows the third entry.
            if (index == primaryCount - 1 && primaryCount < entries.length) {
                addLineStyled(Strings.extraStatsHeader, (byte) 5, StatusText.kindNeg99);
            }
        }

        infoRows = null;
    }

    /**
     * Ids 0, 1, 2 and 5 map to fixed command sets; any other id gives an empty list.
     */
    public final ObjectList getSubItems(byte id) {
        ObjectList list;
        list = new ObjectList();

        if (id == 0) {
            list.add(GameState2.itemCommands.useCommand);
            list.add(GameState2.itemCommands.dropCommand);
        } else if (id == 1) {
            list.add(GameState2.itemCommands.moveCommand);
            list.add(GameState2.itemCommands.moveAllCommand);
        } else if (id == 2) {
            list.add(GameState2.itemCommands.storeCommand);
        } else if (id == 5) {
            list.add(GameState2.storageCommands.takeCommand);
        }
        return list;

    }

    public final ObjectList getDefaultList(byte id) {
        ObjectList list;
        list = new ObjectList();
        list.add(ActionMenu.backButton);
        return list;
    }

    public final ObjectList getChildren() {
        ObjectList list;
        list = new ObjectList();
        list.add(ActionMenu2.pendingTarget);
        list.add(ActionMenu2.defaultButton);
        return list;
    }

    public final ObjectList getSocketed() {
        ObjectList list;

        list = new ObjectList();

        // The list stays empty when no window is open.
        if (BaseWindow.current != null) {
            list.add(BaseWindow.current.selectedItem);
        }

        return list;
    }

    public final ObjectList getOptions() {
        ObjectList list;
        list = new ObjectList();

        if (AlchemyPanel.instance != null) {
            list.add(AlchemyPanel.instance.selectedItem);
        }

        return list;
    }

    public final LoadResult getIcon() {
        LoadResult icon;

        return icon = Display.getImage(this.iconId, Display.smallIcons, (short) 3000);
    }

    public final void drawItem(Painter painter, int x, int y, int height) {
        super.drawItem(painter, x, y, height);
    }

    public final void drawItemIcon(Painter painter, int x, int y, int height) {
        LoadResult icon = Display.getImage(this.iconId, Display.largeIcons, (short) 23000);
        if (icon != null && icon.image != null) {
            painter.drawImage(icon.image, x, y, 3);
        } else {
            // While the large icon is not loaded, the loading sprite is drawn instead, its frame
            // stepping with the tick.
            Assets.loadingSprite.drawFrame(GameState2.tick % Assets.loadingSprite.frameCount, x, y, 0, 3, painter);
        }

        if (!GameState2.hideOverlays) {
            painter.drawImage(Assets.itemOverlays[3], x, y - height / 2, 3);
        }

        // dist above 0 shows a four-frame clock that advances every 12 ticks plus the pager
        // countdown; dist 0 shows the time-up text; a negative dist shows intensity as hours and
        // minutes, e.g. 135 becomes 2h15'.
        if (dist > 0) {
            if (!GameState2.hideOverlays) {
                painter.drawRegion(Assets.itemOverlays[2], 0, GameState2.tick / 12 % 4 * 11, 11, 11, 0, x - 22, y - height / 2, 3);
            }

            pager.draw(painter, Fonts.listFont, x - 6, y - height / 2 - 5, 0);
        } else if (dist == 0) {
            Fonts.titleFont.drawString(painter, Strings.timeUpText, x, y - height / 2 - 5, 2);
        } else {
            String timeText = new StringBuffer(String.valueOf(intensity / 60)).append("h").toString();
            if (intensity % 60 != 0) {
                timeText = new StringBuffer(String.valueOf(timeText)).append(intensity % 60).append("'").toString();
            }

            Fonts.bodyFont.drawString(painter, timeText, x, y - height / 2 - 5, 2);
        }
    }

    public final void setDist(int dist) {
        this.dist = dist;
        pager.start(dist);
    }

    public static void pruneKichanItems() {
        String materials;
        EquipData item;
        int index = 0;
        // Removes each item whose material list is not empty; the index steps back after a removal
        // so the item that moves into that slot is checked as well.
        for (; index < kichanItems.size(); ++index) {
            item = (EquipData) kichanItems.get(index);
            materials = Item.buildMaterialList(item);
            if (materials.length() > 0) {
                kichanItems.remove(item);
                --index;
            }
        }
    }

    public static void clears() {
        kichanItems = null;
    }
}
