/*
 * Shop entry built on Item. Both constructors copy their arguments into inherited fields and build
 * displayName, adding " +N" when plusLevel is positive. The first constructor also sets
 * description from the category. The second forces kind 7 and amount 1. The menu methods each
 * return a new ObjectList of shared command buttons chosen by menu type and category. getExtraMenu
 * returns null for categories that have no extra actions.
 */
package game7;

public final class ShopItem extends Item {
    public ShopItem(final byte typeId, final String name, final byte category, final byte iconId, final int value, final short quantity, final byte requiredLevel) {
        this.typeId = typeId;
        this.baseName = name;
        this.category = category;
        this.iconId = iconId;
        this.value = value;
        this.quantity = quantity;
        this.requiredLevel = requiredLevel;
        // With plusLevel 3, the name "Sword" becomes "Sword +3".
        if (this.plusLevel > 0) {
            this.displayName = new StringBuffer(String.valueOf(name)).append(" +").append(this.plusLevel).toString();
        }
        else {
            this.displayName = name;
        }
        Item item;
        // The bounds check sends negative or out-of-range categories to defaultDescription instead
        // of indexing past categoryNames.
        if (this.category >= 0 && this.category < Strings.categoryNames.length) {
            item = this;
            item.description = Strings.categoryNames[this.category];
        }
        else {
            item = this;
            item.description = Strings.defaultDescription;
        }
    }

    public ShopItem(final byte kind, final byte typeId, final String name, final byte category, final byte iconId, final short stack, final int value, final short quantity, final byte requiredLevel) {
        // kind is set to 7 whatever kind value is passed in. This constructor sets no description.
        this.kind = 7;
        this.typeId = typeId;
        this.baseName = name;
        this.category = category;
        this.iconId = iconId;
        this.stack = stack;
        this.value = value;
        this.quantity = quantity;
        this.requiredLevel = requiredLevel;
        this.amount = 1;
        if (this.plusLevel > 0) {
            this.displayName = new StringBuffer(String.valueOf(name)).append(" +").append(this.plusLevel).toString();
        }
        else {
            this.displayName = name;
        }
    }

    @Override
    public final ItemData getIcon() {
        return ImageCache.load(this.iconId, ImageCache.itemIcons, (short)6500);
    }

    @Override
    public final ObjectList buildMenu(final byte menuType) {
        final ObjectList objectList = new ObjectList();
        if (menuType == 0) {
            objectList.add(GameState.itemCommands.useButton);
        }
        else if (menuType == 1) {
            objectList.add(GameState.itemCommands.equipButton);
        }
        else if (menuType == 2) {
            objectList.add(GameState.itemCommands.moveButton);
            objectList.add(GameState.itemCommands.splitButton);
        }
        else if (menuType == 5 && (this.typeId == 4 || this.typeId == 10 || isListedType(this))) {
            objectList.add(GameState.tradeCommands.offerButton);
        }
        return objectList;
    }

    /**
     * A linear scan of listedTypeIds; a null table means no type is listed.
     */
    private static boolean isListedType(final Item item) {
        if (Item.listedTypeIds != null) {
            for (int i = 0; i < Item.listedTypeIds.length; i++) {
                if (item.typeId == Item.listedTypeIds[i]) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public final ObjectList getExtraMenu() {
        // Equipment and categories 3 and 7 get a list that holds the active ActionPanel's action
        // button, or an empty list when no panel is active. All other categories return null,
        // which callers must handle.
        if (this.isEquipment() || this.category == 3 || this.category == 7) {
            final ObjectList objectList = new ObjectList();
            if (ActionPanel.active != null) {
                objectList.add(ActionPanel.active.actionButton);
            }
            return objectList;
        }
        return null;
    }

    @Override
    public final ObjectList getTradeMenu(final byte menuType) {
        // The same single sell button is returned for every menuType.
        final ObjectList objectList = new ObjectList();
        objectList.add(ActionMenu.sellButton);
        return objectList;
    }

    @Override
    public final ObjectList getSellMenu() {
        final ObjectList objectList = new ObjectList();
        objectList.add(CommandScreen.cancelButton);
        objectList.add(CommandScreen.sellButton);
        return objectList;
    }

    @Override
    public final void drawItem(final Painter painter, final int x, final int y, final int size) {
        super.drawItem(painter, x, y, size);
        this.drawExtras(painter, x, y, size);
    }

    @Override
    public final boolean isEquipment() {
        // Categories 2 and 4 count as equipment, which also makes getExtraMenu return a list.
        return this.category == 2 || this.category == 4;
    }
}
