/*
 * Defines a shop item whose constructors copy the given fields and build the shown name. Its list
 * methods return different sets of shared menu buttons depending on mode, grade and item id.
 */
package game5;

public final class ShopItem extends Item {

    /**
     * The shown name gains " +" and enhanceLevel only when enhanceLevel is positive. The
     * description comes from gradeNames when grade is a valid index, otherwise from the default
     * grade name.
     */
    public ShopItem(byte id, String name, byte grade, byte typeId, int extraSlots, short weight, byte subType) {
        this.itemId = (short)id;
        this.baseName = name;
        this.grade = grade;
        this.typeId = typeId;
        this.extraSlots = extraSlots;
        this.weight = weight;
        this.subType = subType;
        if (this.enhanceLevel > 0) {
            this.displayName = new StringBuffer(String.valueOf(name)).append(" +").append(this.enhanceLevel).toString();
        } else {
            this.displayName = name;
        }

        Item item = this;
        if (this.grade >= 0 && item.grade < Strings.gradeNames.length) {
            item.description = Strings.gradeNames[item.grade];
        } else {
            item.description = Strings.defaultGradeName;
        }

    }

    /**
     * Unlike the other constructor, this one sets category 7, rank 1 and quality, and sets no
     * description; tag is ignored.
     */
    public ShopItem(byte tag, byte id, String name, byte grade, byte typeId, short quality, int extraSlots, short weight, byte subType) {
        this.category = 7;
        this.itemId = (short)id;
        this.baseName = name;
        this.grade = grade;
        this.typeId = typeId;
        this.quality = quality;
        this.extraSlots = extraSlots;
        this.weight = weight;
        this.subType = subType;
        this.rank = 1;
        if (this.enhanceLevel > 0) {
            this.displayName = new StringBuffer(String.valueOf(name)).append(" +").append(this.enhanceLevel).toString();
        } else {
            this.displayName = name;
        }

    }

    public final IconRef getImage() {
        return ItemFactory.getIcon(typeId, ItemFactory.iconSet, (short)6500);
    }

    /**
     * Mode 0 gives use, 1 store, and 2 sell plus sell-all. Mode 5 gives the key button for item
     * ids 4 and 10 or ids listed in keyItemIds. Any other mode yields an empty list.
     */
    public final ObjectList getSubItems(byte mode) {
        ObjectList list = new ObjectList();
        if (mode == 0) {
            list.add(Game.itemPanel.useButton);
        } else if (mode == 1) {
            list.add(Game.itemPanel.storeButton);
        } else if (mode == 2) {
            list.add(Game.itemPanel.sellButton);
            list.add(Game.itemPanel.sellAllButton);
        } else if (mode == 5) {
            if (itemId != 4 && itemId != 10) {
                // other items get the button only when listed as key items
                boolean isKey = false;
                if (Item.keyItemIds != null) {
                    for (int i = 0; i < Item.keyItemIds.length; i++) {
                        if (this.itemId == Item.keyItemIds[i]) {
                            isKey = true;
                            break;
                        }
                    }
                }
                if (!isKey) {
                    return list;
                }
            }
            list.add(Game.keyPanel.useKeyButton);
        }

        return list;
    }

    public final ObjectList getGems() {
        // Returns null unless the item is usable or has grade 3 or 7. The list is empty when no
        // character is current.
        if (this.canUse() || this.grade == 3 || this.grade == 7) {
            ObjectList list = new ObjectList();
            if (Character.current != null) {
                list.add(Character.current.gemButton);
            }

            return list;
        } else {
            return null;
        }
    }

    public final ObjectList getSubItemsCopy(byte mode) {
        ObjectList list = new ObjectList();
        list.add(ItemActionMenu.infoButton);
        return list;
    }

    public final ObjectList getSockets() {
        ObjectList list = new ObjectList();
        list.add(ActionMenu.infoButton);
        list.add(ActionMenu.detailButton);
        return list;
    }

    public final void draw(Painter g, int x, int y, int size) {
        super.draw(g, x, y, size);
        this.drawIcon(g, x, y, size);
    }

    public final boolean canUse() {
        // Only grades 2 and 4 count as usable.
        return this.grade == 2 || this.grade == 4;
    }
}
