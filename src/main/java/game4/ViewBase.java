/*
 * Takes the shared Connection at construction; subclasses call initBuffer, fill buffer, then
 * release() to send it.
 */
package game4;

public class ViewBase
{

    public final void release()
    {
        conn.send(buffer);
    }

    public ViewBase()
    {
        conn = Connection.getInstance();
    }

    public final void initBuffer(byte byte0)
    {
        buffer = new PacketBuffer(byte0);
    }

    private Connection conn;
    protected PacketBuffer buffer;
}
