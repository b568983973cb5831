package game8;

/**
 * Image board (captcha): the images of PacketHandler.handleDataLoad (PacketHandler.boards), the
 * int sent after them (total) and the tick they arrived. Mode 1 = closed, 2 = failed.
 */
public final class BoardScreen {

    public static int total;
    public static int tickAtLoad;
    /** Board image shown. */
    public static int index;
    /** Last mode given to reset: 0 loading/shown, 1 closed, 2 failed. */
    public static byte state;

    private BoardScreen() {
    }

    public static void reset(byte mode) {
        state = mode;
        index = 0;
        // Every mode starts again at the first image, with total 0.
        total = 0;
    }

    /**
     * A key pressed in the world while a board is shown (GameScreen2.onKeyPress): left and right (4, 6)
     * show the previous and next image, fire or the right soft key closes the board. The key is taken.
     */
    public static void onKeyPress(int key) {
        Bitmap[] boards = PacketHandler.boards;
        // Keys do nothing unless a board is shown and its images are loaded.
        if (state != 0 || boards == null) {
            return;
        }
        if (key == 4 || key == 6) {
            // Wraps at both ends; example: next from the last image shows the first.
            index = Widget.clamp(index + (key == 6 ? 1 : -1), boards.length - 1, true);
            // Clears the matching arrow key state, 0 for left and 2 for right.
            GameState.clearKey(key == 4 ? 0 : 2);
        } else if (key == 5 || key == GameState.KEY_SOFT_RIGHT) {
            // The images are dropped before the reset, so paint and later keys stop at once.
            PacketHandler.boards = null;
            reset((byte) 1);
            GameState.clearKey(key);
        }
    }

    /**
     * A tap in the world while a board is shown (GameScreen2.handleTouch) does what the keys do: on the
     * left or right third of the screen it shows the previous or next image, elsewhere it closes the board.
     * True when the board took the tap.
     */
    public static boolean onTap() {
        if (state != 0 || PacketHandler.boards == null || !GameState.pendingClick) {
            return false;
        }
        GameState.pendingClick = false;
        int third = GameCanvas.canvasWidth / 3;
        // Example: a width of 240 splits at 80 and 160.
        onKeyPress(GameState.pointerX < third ? 4 : GameState.pointerX >= third * 2 ? 6 : 5);
        return true;
    }

    /** Draws the current board image centred on the canvas while one is loaded. */
    public static void paint(GfxContext g) {
        Bitmap[] boards = PacketHandler.boards;
        if (state != 0 || boards == null || index < 0 || index >= boards.length || boards[index] == null) {
            return;
        }
        g.drawImage(boards[index], GameCanvas.centerX, GameCanvas.centerY, 3);
    }
}
