package game8;

/** The world view: top-left corner in map pixels, eased toward a target and kept inside max. */
public class Camera {

    public static Camera current;

    public int x;
    public int y;
    public int targetX;
    public int targetY;
    public int maxX;
    public int maxY;
    public int viewX;
    public int viewY;
    public int cameraX;
    public int scrollX;
    public int scrollY;
    private boolean snap;

    public Camera() {
        current = this;
    }

    /** Sets the target; with snap (used while a big boss is shown) the view jumps there. */
    public void moveTo(int tx, int ty, boolean snap) {
        // The view stays on the loaded map.
        if (GameState.map != null) {
            maxX = GameState.map.mapWidth - GameCanvas.canvasWidth;
            maxY = GameState.map.mapHeight - GameCanvas.canvasHeight;
        }
        // Upper bounds are applied before zero, so on a map smaller than the screen (negative max)
        // the target ends at 0.
        if (tx > maxX) tx = maxX;
        if (ty > maxY) ty = maxY;
        if (tx < 0) tx = 0;
        if (ty < 0) ty = 0;
        targetX = tx;
        targetY = ty;
        this.snap = snap;
    }

    public void update() {
        if (snap) {
            x = targetX;
            y = targetY;
        } else {
            // Each update closes a third of the gap, and integer division stalls at gaps under 3.
            // From 0 to 100 it goes 33, 55, 70, 80 … 97, 98, and then snaps to 100.
            x += (targetX - x) / 3;
            y += (targetY - y) / 3;
            if (Math.abs(targetX - x) < 3) x = targetX;
            if (Math.abs(targetY - y) < 3) y = targetY;
        }
        viewX = x;
        viewY = y;
        cameraX = x;
        scrollX = x;
        scrollY = y;
    }

    public void scrollTo(int tx, int ty) {
        moveTo(tx, ty, false);
    }

    public void jumpTo(int tx, int ty) {
        moveTo(tx, ty, true);
        // Updating at once puts the view on the target before the next frame.
        update();
    }




}
