package game8;

/** HUD status entry set by the status-update packet: an id with a text or two sub values. */
public final class HudEntry {
    /**
     * Stays -1 until setIdent is called.
     */
    public short id = -1;
    public String text;
    public int state;
    public byte kind;
    public byte sub;

    public final void setIdent(short id) {
        this.id = id;
    }
}
