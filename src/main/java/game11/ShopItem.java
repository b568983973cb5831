/*
 * Builds shop entries as GameItems, using two constructors. One leaves itemType as inherited and
 * picks a description by tierLevel. The other sets itemType 7, a stack count and sortKey 1. Both
 * build displayName from baseName, adding " +n" when enchant is positive. Command lists depend on
 * the mode byte, the tier and the level. The icon comes from ItemFactory.
 */
package game11;

public final class ShopItem extends GameItem
{
    public ShopItem(final byte levelId, final String baseName, final byte tierLevel, final byte itemId, final int rank, final short rowSpan, final byte weightType) {
        level = (short)levelId;
        this.baseName = baseName;
        this.tierLevel = tierLevel;
        this.itemId = itemId;
        this.rank = rank;
        this.rowSpan = rowSpan;
        this.weightType = weightType;
        if (enchant > 0) {
            displayName = baseName + " +" + enchant;
        }
        else {
            displayName = baseName;
        }
        // Tiers within the descriptions table pick their text; any other tier falls back to the
        // default description.
        if (this.tierLevel >= 0 && tierLevel < Strings.descriptions.length) {
            descText = Strings.descriptions[tierLevel];
        }
        else {
            descText = Strings.defaultDescription;
        }
    }
    
    /**
     * No description is set here, so descText keeps its inherited value.
     */
    public ShopItem(final byte kind, final byte levelId, final String baseName, final byte tierLevel, final byte itemId, final short stack, final int rank, final short rowSpan, final byte weightType) {
        itemType = 7;
        level = (short)levelId;
        this.baseName = baseName;
        this.tierLevel = tierLevel;
        this.itemId = itemId;
        this.stack = stack;
        this.rank = rank;
        this.rowSpan = rowSpan;
        this.weightType = weightType;
        sortKey = 1;
        if (enchant > 0) {
            displayName = baseName + " +" + enchant;
        }
        else {
            displayName = baseName;
        }
    }
    
    @Override
    public final ImageRef currentSprite() {
        final Object none = null;
        // The image is looked up by itemId in ItemFactory.iconPack, with 6500 passed as the third
        // argument.
        return ItemFactory.getImage(itemId, ItemFactory.iconPack, (short)6500);
    }
    
    @Override
    public final ObjectList getSubItems(final byte mode) {
        final ObjectList list = new ObjectList();
        // Mode 0 offers use, 1 equip, 2 sell and discard, and 5 quick-bar assign. Any other mode
        // returns an empty list, never null.
        if (mode == 0) {
            list.add(GameState.itemCommands.useCommand);
        }
        else if (mode == 1) {
            list.add(GameState.itemCommands.equipCommand);
        }
        else if (mode == 2) {
            list.add(GameState.itemCommands.sellCommand);
            list.add(GameState.itemCommands.discardCommand);
        }
        else if (mode == 5) {
            // Levels 4 and 10 always get assign. Other levels get it only if they appear in
            // GameItem.iconRanges: level 7 with ranges {3, 7} is listed. A null iconRanges gives
            // an empty list.
            if (level != 4 && level != 10) {
                int listed;
                final GameItem gameItem = (GameItem)this;
                search: {
                    if (GameItem.iconRanges != null) {
                        for (int i = 0; i < GameItem.iconRanges.length; ++i) {
                            if (gameItem.level == GameItem.iconRanges[i]) {
                                listed = 1;
                                break search;
                            }
                        }
                    }
                    listed = 0;
                }
                if (listed == 0) {
                    return list;
                }
            }
            list.add(GameState.quickBar.assignCommand);
        }
        return list;
    }
    
    @Override
    public final ObjectList getExtras() {
        // Tiers 2 and 4 (through canUpgrade) and tiers 3 and 7 get the offer command, if a Session
        // exists. Otherwise they get an empty list. Other tiers return null, which callers must
        // handle.
        if (canUpgrade() || tierLevel == 3 || tierLevel == 7) {
            final ObjectList list = new ObjectList();
            if (Session.current != null) {
                list.add(Session.current.offerCommand);
            }
            return list;
        }
        return null;
    }
    
    @Override
    public final ObjectList getMenuItems(final byte mode) {
        final ObjectList list;
        (list = new ObjectList()).add(ColorSet.infoCommand);
        return list;
    }
    
    @Override
    public final ObjectList getChildren() {
        final ObjectList list;
        (list = new ObjectList()).add(ActionTable.confirmCommand);
        list.add(ActionTable.cancelCommand);
        return list;
    }
    
    @Override
    public final void drawIcon(final Painter painter, final int x, final int y, final int size) {
        // The base icon is drawn first, then the small overlay in the same cell.
        super.drawIcon(painter, x, y, size);
        drawSmall(painter, x, y, size);
    }
    
    public final boolean canUpgrade() {
        return tierLevel == 2 || tierLevel == 4;
    }
}
