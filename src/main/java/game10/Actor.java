/*
 * Item variant that draws itself as an Actor2 sprite in a pose fixed at construction, and offers
 * an equip or a move button as its default menu.
 */
package game10;

public final class Actor extends Item {
    private byte pose = (byte)0;

    public Actor(short itemId, short iconId, String name, byte type) {
        this.itemId = itemId;
        this.iconId = iconId;
        this.itemType = type;
        this.displayName = this.baseName = name;
        // Type 103 draws with pose 5; every other type uses pose 0.
        if (type == 103) {
            this.pose = (byte)5;
        } else {
            this.pose = (byte)0;
        }

    }

    public final void drawItem(Painter g, int x, int y, int anchor) {
        // soldCount holds the sprite index here; an icon id of -1 falls back to sprite 0.
        this.soldCount = this.iconId;
        if (this.iconId == -1) {
            this.soldCount = 0;
        }

        Actor2.drawSprite(g, this.soldCount, this.pose, x, y, 2);
    }

    public final ObjectList getDefaultList(byte menuType) {
        ObjectList list = new ObjectList();
        if (this.extra == 0 && this.rarity == 0) {
            list.add(ActionMenu.equipButton);
        } else {
            list.add(ActionMenu.moveButton);
        }

        return list;
    }
}
