/*
 * Records an id together with the x and y offsets given at construction.
 */
package game.ui;

public final class Anchor {
    public Anchor(int id, String texId, int x, int y) {
        this.id = id;
        xOffset = x;
        yOffset = y;
    }

    public int xOffset;
    public int yOffset;
    public int id;
}
