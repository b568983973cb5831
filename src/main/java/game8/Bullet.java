package game8;

public final class Bullet {
    public boolean visible = false;
    public byte kind;
    public int x;
    public int y;
    public int left;
    public int top;
    public int frames;
    public int delay;
    public int dx;
    public int dy;
    public int hits;
    public int lives;
    public int power;
    public int level;
    public int mana;
    public int gold;
    public int exp;
    // Hand-pointer state used by TutorialBubble: sprite transform and the start velocity it replays.
    public int frame;
    public int startDx;
    public int startDy;
    public Unit target = null;
    /** Hotkey slot of a queued key press (Player.useHotkey). */
    public int key;

    public Bullet(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public Bullet() {
    }

    /**
     * Advances one frame, moving by dx and dy per call.
     */
    public final void step() {
        frames++;
        x += dx;
        y += dy;
    }
}
