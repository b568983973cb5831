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
        total = 0;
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
