/*
 * Holds a packet buffer that subclasses fill after createData, and release hands that buffer to
 * the shared Connection for sending.
 */
package game5;

public class BaseScreen {
    private Connection manager;
    protected PacketBuffer data;
    
    public BaseScreen() {
        manager = Connection.instance();
    }
    
    public final void release() {
        manager.send(data);
    }
    
    public final void createData(byte type) {
        data = new PacketBuffer(type);
    }
    
}
