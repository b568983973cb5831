package game8;

public class ViewBase {
    private Manager manager = Manager.getInstance();
    protected Packet packet;

    /**
     * Send packet to manager.
     */
    public final void release() {
        // Hands the current packet to the manager.
        manager.send(this.packet);
    }

    /**
     * Create packet with given id.
     * @param id id of the packet.
     */
    public final void initPacket(byte id) {
        // Replaces any packet built earlier.
        this.packet = new Packet(id);
    }
}
