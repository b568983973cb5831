/*
 * Builds one packet per createCommand call and sends it to the Connection2 singleton on flush, so
 * createCommand must come first.
 */
package game10;

/**
 * 送信パケットを生成し、接続マネージャーへ送出する基底クラス。
 */
public class BaseController {

    /** 接続マネージャーへの参照 */
    private Connection2 manager = Connection2.getInstance();
    /** 送信するパケット */
    protected Packet command;

    /**
     * 生成済みのパケットを送信する。
     */
    public final void flush() {
        manager.send(this.command);
    }

    /**
     * 指定した種別でパケットを生成する。
     *
     * @param commandType パケット種別
     */
    public final void createCommand(
			byte commandType) {
        // Overwrites any packet not yet flushed, so flush sends only the latest.
        this.command = new Packet(commandType);
    }
}
