/*
 * Builds one outgoing packet and passes it to the Connection from getInstance; setContent must
 * create the buffer before release sends it.
 */
package unnamed;

public class ManagedScreen
{
    private Connection manager;
    protected PacketBuffer content;

    public ManagedScreen()
    {
        manager = Connection.getInstance();
    }

    public final void release()
    {
        manager.send(content);
    }

    public final void setContent(byte type)
    {
        content = new PacketBuffer(type);
    }
}
