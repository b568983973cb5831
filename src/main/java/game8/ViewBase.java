package game8;

public class ViewBase {
    private Manager manager = Manager.getInstance();
    protected Packet handler;

    /**
     * Send handler to manager.
     */
    public final void release() {
        // Hands the current handler to the manager.
        manager.send(this.handler);
    }

    /**
     * Create handler with given id.
     * @param id id of the handler.
     */
    public final void initHandler(byte id) {
        // Replaces any handler built earlier.
        this.handler = new Packet(id);
    }
}
