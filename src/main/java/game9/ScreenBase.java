/*
 * initHandler creates a PacketBuffer for a message id, and flush then sends it through Connection.
 */
package game9;

public class ScreenBase {
    private Connection store = Connection.getInstance();
    protected PacketBuffer handler;

    public final void flush() {
        store.send(handler);
    }

    public final void initHandler(byte msgId) {
        handler = new PacketBuffer(msgId);
    }
}
