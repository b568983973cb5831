/*
 * An item that draws its icon with a drawing mode chosen from its kind and offers one of two
 * action menus.
 */
package game6;

public final class Turret extends Item {
    private byte mode;

    public Turret(final short itemId, final short iconIndex, final String name, final byte kind) {
        super();
        this.mode = 0;
        this.itemId = itemId;
        this.iconIndex = iconIndex;
        this.kind = kind;
        baseName = name;
        this.displayName = name;
        // Kind 103 draws with mode 5, and every other kind with mode 0.
        if (kind == 103) {
            this.mode = 5;
            return;
        }
        this.mode = 0;
    }

    public final void drawItem(final PaintContext component, final int x, final int y, final int flags) {
        // minAgility holds the icon index to draw, with -1 drawn as icon 0.
        this.minAgility = this.iconIndex;
        if (this.iconIndex == -1) {
            this.minAgility = 0;
        }
        Actor.drawItemIcon(component, this.minAgility, this.mode, x, y, 2);
    }

    public final ObjectList getDefaultList(final byte type) {
        final ObjectList list = new ObjectList();
        // The type argument is ignored. An item with zero rate and zero rarity gets the basic
        // action only.
        if (this.rate == 0 && this.rarity == 0) {
            list.add(ActionMenu.basicAction);
        }
        else {
            list.add(ActionMenu.extendedAction);
        }
        return list;
    }
}
