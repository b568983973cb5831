/*
 * Item built from a kind, image index, name and category; it draws its icon with variant 5 for
 * category 103 and 0 otherwise, and offers one action chosen by its extra and flagF values.
 */
package unnamed;

public final class TileObject extends Item {

    private byte variantId = 0;

    public TileObject(short attr, short imageId, String name, byte code) {
        this.kind = attr;
        this.index = imageId;
        this.category = code;
        this.name = name;
        this.displayName = name;
        if (code == 103) {
            this.variantId = 5;
        } else {
            this.variantId = 0;
        }
    }

    public void draw(ScreenGraphics g, int size, int double_, int pointX) {
        hitsU = this.index;
        // An image index of -1 draws icon 0 instead.
        if (this.index == -1) {
            hitsU = 0;
        }
        Actor.drawItemIcon(g, hitsU, variantId, size, double_, 2);
    }

    public ObjectList createList(byte displayMode) {
        ObjectList actionList = new ObjectList();
        if ((this.extra == 0) && (this.flagF == 0)) {
            actionList.add(UnitActionMenu.primaryAction);
        } else {
            actionList.add(UnitActionMenu.secondaryAction);
        }
        return actionList;
    }
}
