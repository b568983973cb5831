/*
 * An item model on GameItem that adds durability, upgrade level and info-text building. The first
 * constructor passes kind 3 to super. The second stores a durability that is scaled by 60 when
 * positive. applyData later fills the remaining stats and builds displayName. writeLines emits the
 * description, requirement, upgrade and effect lines through addInfoLine and addInfoLineColored.
 * drawIcon2 draws the tile, or an animated fallback, plus a durability, broken or time label. The
 * static timedItems list is created by cinitclone, pruned by removeExpired and dropped by clears.
 */
package game.ui;

public final class ItemData extends GameItem {
    private InventoryEntry[] lines = null;

    static {
        Static.regClass(44);
        cinitclone();
    }

    public static void cinitclone() {
        timedItems = new ObjectList("Item.vecItemKichAnCheckInfo");
    }

    /**
     * The kind argument is not used here: super always receives 3, and sortOrder is fixed at 3.
     */
    public ItemData(byte kind, short itemId, short subId, String name, byte level) {
        super((byte) 3, itemId, subId, name, level);
        this.sortOrder = 3;
    }

    public ItemData(byte kind, short itemId, short subId, String name, short durability, short speed, short max) {
        super(kind, itemId, subId, name, (byte) 0);
        this.durability = durability;

        // setDurability overwrites the raw value just stored with durability times 60, so 5
        // becomes 300, and updates durabilityState. Zero or negative values stay raw, and
        // durabilityState is left untouched.
        if (durability > 0) {
            setDurability(durability * 60);
        }

        speedBonus = speed;
        maxLevel = max;
    }

    public final void applyData(short reqLevel, byte requiredClass, byte slotGroup, int durability, byte baseId, byte plusLevel, byte hasSubtitle, short[] equipIds, short descId, byte isNew, byte ownerId) {
        this.reqLevel = reqLevel;
        this.requiredClass = requiredClass;
        this.slotGroup = slotGroup;
        this.durability = durability;

        // Unlike the second constructor, applyData passes durability through unscaled.
        if (durability > 0) {
            setDurability(durability);
        }
        this.baseId = baseId;
        this.plusLevel = plusLevel;

        // For example, name "Sword" with plusLevel 12 gives "Sword +12". A plusLevel of zero or
        // less keeps the bare name.
        if (this.plusLevel > 0) {
            displayName = new StringBuffer(String.valueOf(name)).append(" +").append(this.plusLevel).toString();
        } else {
            displayName = name;
        }

        this.hasSubtitle = hasSubtitle;
        this.equipIds = equipIds;
        this.descId = descId;
        this.isNew = isNew;
        this.ownerId = ownerId;

        // For subId 242 with group 0, the group is taken from the tens digit of plusLevel, so 27
        // gives 2. plusDigitsLeft = 1 then suppresses the required-level and upgrade sections in
        // writeLines.
        if ((subId == 242) && (slotGroup == 0)) {
            this.slotGroup = (byte) (this.plusLevel / 10);
            plusDigitsLeft = 1;
        }
    }

    /**
     * index marks where moreLabel goes. It is inserted after entry index-1, and only while later
     * entries remain. For example, 5 entries with index 3 put it after the third entry, while
     * index 5 adds nothing.
     */
    public final void writeLines(InventoryEntry[] entries, int index) {
        ItemListScreen.clear();

        // The description is shown only for a non-negative ownerId. It is wrapped to wrapWidth,
        // and each piece becomes its own line with colour 2.
        if (ownerId >= 0) {
            String description = GameItem.getDescription(this);
            String[] wrapped = Fonts.wrapper.wrap(description, wrapWidth);

            for (int i = 0; i < wrapped.length; i++) {
                addInfoLine(wrapped[i], (byte) 2);
            }
        }

        addInfoLineColored(Strings.infoHeader, (byte) 5, ChatMessage.KIND_MID);

        if ((baseId != 10) && (plusDigitsLeft != 1)) {
            // Colour 4 is used when the player's level meets the requirement, and colour 3 when it
            // does not.
            addInfoLineColored(new StringBuffer(String.valueOf(Strings.reqLevelLabel)).append(": ").append(reqLevel).toString(),
                    reqLevel <= GameScreen.gameState.level ? (byte) 4 : (byte) 3, ChatMessage.KIND_LOW);
        }

        addInfoLine(new StringBuffer(String.valueOf(Strings.idLabel)).append(descId).toString(), (byte) 0);

        if (infoColor == 2) {
            addInfoLine(Strings.classNote, (byte) 3);
        }

        // This section appears only for plusLevel 11 to 15 and adds one note per level above 10.
        // For example, plusLevel 13 adds notes 0 to 2 with colours 101 to 103. At i == 4, which is
        // plusLevel 15, note 5 is added as well, so upgradeNotes needs six entries for that case.
        if ((plusLevel >= 11) && (plusLevel <= 15) && (plusDigitsLeft != 1)) {
            addInfoLineColored(Strings.upgradeHeader, (byte) 5, ChatMessage.KIND_MID);
            addInfoLineColored(new StringBuffer(String.valueOf(Strings.upgradeLabel)).append(plusLevel).toString(), (byte) 7, (byte) (90 + plusLevel));

            for (int i = 0; i < (plusLevel - 10); i++) {
                byte color;

                if ((color = (byte) (i + 101)) > 105) {
                    color = 105;
                }

                addInfoLineColored(Strings.upgradeNotes[i], (byte) 7, color);

                if (i == 4) {
                    addInfoLineColored(Strings.upgradeNotes[(i + 1)], (byte) 7, color);
                }
            }
        }

        addInfoLineColored(Strings.effectsHeader, (byte) 5, ChatMessage.KIND_HIGH);

        for (int i = 0; i < entries.length; i++) {
            addInfoLineColored(entries[i].type, entries[i].amount, entries[i].color);

            if ((i == (index - 1)) && (index < entries.length)) {
                addInfoLineColored(Strings.moreLabel, (byte) 5, ChatMessage.KIND_MID);
            }
        }

        lines = null;
    }

    /**
     * A fresh list is built on every call. Kinds 0, 1, 2 and 5 map to their commands, and any
     * other kind yields an empty list.
     */
    public final ObjectList getSubItems(byte kind) {
        ObjectList list = new ObjectList();

        if (kind == 0) {
            list.add(GameState.commands.useCommand);
            list.add(GameState.commands.dropCommand);
        } else if (kind == 1) {
            list.add(GameState.commands.equipCommand);
            list.add(GameState.commands.unequipCommand);
        } else if (kind == 2) {
            list.add(GameState.commands.tradeCommand);
        } else if (kind == 5) {
            list.add(GameState.menus.cancelButton);
        }

        return list;
    }

    /**
     * kind is not consulted: the list always holds only the buy command.
     */
    public final ObjectList createEmptyList(byte kind) {
        ObjectList list = new ObjectList();
        list.add(ActionMenu2.buyCommand);
        return list;
    }

    public final ObjectList getChildren() {
        ObjectList list = new ObjectList();
        list.add(ContextMenu.okButton);
        list.add(ContextMenu.backButton);
        return list;
    }

    public final ObjectList getAttachments() {
        ObjectList list = new ObjectList();

        // When Effect.active is null the result is an empty list rather than null. getLinks
        // follows the same rule for AlchemyPanel.instance.
        if (Effect.active != null) {
            list.add(Effect.active.attachment);
        }

        return list;
    }

    public final ObjectList getLinks() {
        ObjectList list = new ObjectList();

        if (AlchemyPanel.instance != null) {
            list.add(AlchemyPanel.instance.link);
        }

        return list;
    }

    public final ImageHolder findTemplate() {
        ImageHolder image = TileTable.loadTile(subId, TileTable.defaultTile, (short) 3000);
        return image;
    }

    public final void drawItem(ScreenCanvas canvas, int x, int y, int h) {
        super.drawItem(canvas, x, y, h);
    }

    public final void drawIcon2(ScreenCanvas canvas, int x, int y, int h) {
        ImageHolder image = TileTable.loadTile(this.subId, TileTable.iconTile, (short) 23000);

        // When the icon tile or its bitmap is missing, the fallback frame is picked by
        // GameState.tick modulo frameCount, so the sheet animates.
        if ((image == null) || (image.bitmap == null)) {
            BasePacketHandler.iconSheet.drawFrame(GameState.tick % BasePacketHandler.iconSheet.frameCount, x, y, 0, 3, canvas);
        } else {
            canvas.drawImage(image.bitmap, x, y, 3);
        }

        if (!GameState.paused){
            canvas.drawImage(BasePacketHandler.frames[3], x, y - (h / 2), 3);
        }

        // The sign of durability picks the label. Positive values draw an animated 11-pixel frame
        // that advances every 12 ticks through 4 rows, followed by durabilityState. Zero shows
        // brokenText. Negative values show speedBonus as a time.
        if (durability > 0) {
            if (!GameState.paused) {
                canvas.drawImage(BasePacketHandler.frames[2], 0, ((GameState.tick / 12) % 4) * 11, 11, 11, 0, x - 22, y - (h / 2), 3);
            }

            durabilityState.draw(canvas, Fonts.labelFont, x - 6, y - (h / 2) - 5, 0);
        } else if (durability == 0) {
            Fonts.titleFont.draw(canvas, Strings.brokenText, x, y - (h / 2) - 5, 2);
        } else {
            // speedBonus is split by 60. For example, 150 gives "2h30'" and 120 gives just "2h".
            String text = new StringBuffer(String.valueOf(speedBonus / 60)).append("h").toString();

            if ((speedBonus % 60) != 0) {
                text = new StringBuffer(String.valueOf(text)).append(speedBonus % 60).append("'").toString();
            }

            Fonts.bodyFont.draw(canvas, text, x, y - (h / 2) - 5, 2);
        }
    }

    /**
     * Keeps the durability field and durabilityState in step. Both constructors' scaling and
     * applyData go through here.
     */
    public final void setDurability(int durability) {
        this.durability = durability;
        durabilityState.set(durability);
    }

    /**
     * Removes each item whose description is non-empty. i is stepped back after a removal so the
     * same index is read again.
     */
    public static void removeExpired() {
        for (int i = 0; i < timedItems.size(); i++) {
            ItemData item = (ItemData) timedItems.get(i);
            String description = GameItem.getDescription(item);

            if (description.length() > 0) {
                timedItems.remove(item);
                i--;
            }
        }
    }

    /**
     * cinitclone must run again before removeExpired, which reads this list.
     */
    public static void clears() {
        timedItems = null;
    }

    public static ObjectList timedItems;
}
