/*
 * GameItem entries used in the shop. One constructor builds ordinary items and sets a type
 * description; the other builds itemType 7 entries with stars and sortOrder 1. The overrides
 * choose which commands each context offers, which attachment commands apply, and how the item is
 * drawn on top of the base rendering.
 */
package game.ui;

public final class ShopItem extends GameItem {

    public ShopItem(final byte b, final String name, final byte hpBonus, final byte subId, final int price, final short maxLevel, final byte infoColor) {
        this.itemId = b;
        this.name = name;
        this.hpBonus = hpBonus;
        this.subId = subId;
        this.price = price;
        this.maxLevel = maxLevel;
        this.infoColor = infoColor;
        // plusLevel is not assigned in this constructor, so it keeps the value from GameItem's own
        // initialisation. A positive value gives a display name such as "name +2".
        if (this.plusLevel > 0) {
            this.displayName = new StringBuffer(String.valueOf(name)).append(" +").append(this.plusLevel).toString();
        } else {
            this.displayName = name;
        }
        // hpBonus is used as an index into typeNames; a negative or too-large value falls back to
        // defaultTypeName.
        if (this.hpBonus >= 0 && this.hpBonus < Strings.typeNames.length) {
            this.description = Strings.typeNames[this.hpBonus];
        } else {
            this.description = Strings.defaultTypeName;
        }
    }

    /**
     * This constructor sets no description, unlike the other one.
     */
    public ShopItem(final byte b, final byte b2, final String name, final byte hpBonus, final byte subId, final short stars, final int price, final short maxLevel, final byte infoColor) {
        this.itemType = 7;
        this.itemId = b2;
        this.name = name;
        this.hpBonus = hpBonus;
        this.subId = subId;
        this.stars = stars;
        this.price = price;
        this.maxLevel = maxLevel;
        this.infoColor = infoColor;
        this.sortOrder = 1;
        if (this.plusLevel > 0) {
            this.displayName = new StringBuffer(String.valueOf(name)).append(" +").append(this.plusLevel).toString();
            return;
        }
        this.displayName = name;
    }

    public final ImageHolder findTemplate() {
        // Looks up the template in TileTable.itemTiles by subId.
        return TileTable.find(this.subId, TileTable.itemTiles, (short) 6500);
    }

    @Override
    public final ObjectList getSubItems(final byte b) {
        final ObjectList list = new ObjectList();
        // Context 0 offers view, 1 offers detail, 2 offers move and discard, and 5 may offer a
        // trade. Any other value returns an empty list.
        if (b == 0) {
            list.add(GameState.itemCommands.viewCommand);
        } else if (b == 1) {
            list.add(GameState.itemCommands.detailCommand);
        } else if (b == 2) {
            list.add(GameState.itemCommands.moveCommand);
            list.add(GameState.itemCommands.discardCommand);
        } else if (b == 5) {
            // Item ids 4 and 10 can always be offered. Any other item can be offered only if its
            // id appears in GameItem.tableB; when tableB is null, nothing else qualifies.
            if (this.itemId == 4 || this.itemId == 10) {
                list.add(GameState.tradeCommands.offerCommand);
            } else {
                final GameItem gameItem = this;
                boolean b2 = false;
                if (GameItem.tableB != null) {
                    for (int i = 0; i < GameItem.tableB.length; ++i) {
                        if (gameItem.itemId == GameItem.tableB[i]) {
                            b2 = true;
                            break;
                        }
                    }
                }
                if (b2) {
                    list.add(GameState.tradeCommands.offerCommand);
                }
            }
        }
        return list;
    }

    @Override
    public final ObjectList getAttachments() {
        // Only stackable items (hpBonus 2 or 4) and hpBonus 3 or 7 get a list. It is empty when no
        // Effect is active. Every other item returns null, which callers must handle.
        if (this.canStack() || this.hpBonus == 3 || this.hpBonus == 7) {
            final ObjectList list = new ObjectList();
            if (Effect.active != null) {
                list.add(Effect.active.useCommand);
            }
            return list;
        }
        return null;
    }

    @Override
    public final ObjectList createEmptyList(final byte b) {
        final ObjectList list;
        (list = new ObjectList()).add(ActionMenu2.examineCommand);
        return list;
    }

    @Override
    public final ObjectList getChildren() {
        final ObjectList list = new ObjectList();
        list.add(ContextMenu.cancelButton);
        list.add(ContextMenu.confirmButton);
        return list;
    }

    @Override
    public final void drawItem(final ScreenCanvas screenCanvas, final int n, final int n2, final int n3) {
        // The base item is drawn first, then the icon on top of it.
        super.drawItem(screenCanvas, n, n2, n3);
        this.drawIconOnly(screenCanvas, n, n2, n3);
    }

    @Override
    public final boolean canStack() {
        return this.hpBonus == 2 || this.hpBonus == 4;
    }
}
