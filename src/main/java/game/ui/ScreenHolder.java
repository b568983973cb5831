package game.ui;

/**
 * Builds a PacketBuffer with createScreen, then show sends the buffer createScreen last built
 * through the shared Connection.
 */
public class ScreenHolder {
    private Connection manager;
    protected PacketBuffer screen;

    public ScreenHolder() { manager = Connection.getInstance(); }

    public final void show() {
        manager.send(screen);
    }

    public final void createScreen(byte id) {
        screen = new PacketBuffer(id);
    }
}
