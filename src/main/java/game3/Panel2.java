/*
 * Creates a PacketBuffer of the type chosen by setStyle; submit sends that buffer through the
 * shared Connection.
 */
package game3;

public class Panel2 {

    private Connection manager;
    protected PacketBuffer style;

    public Panel2() {
        this.manager = Connection.instance();
    }

    public final void submit() {
        this.manager.send(this.style);
    }

    public final void setStyle(byte type) {
        this.style = new PacketBuffer(type);
    }

}
