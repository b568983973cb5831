/*
 * Holds one map's layout bytes, point bytes and point list, plus a class-wide Cache that is
 * created when the class loads and released by clears.
 */
package game10;

/**
 * マップデータ。マップ配列と点データ、点の一覧、番号・種別・ラベルを保持する。
 */
public final class DataMap {

    /** 共有キャッシュ */
    public static Cache registry;
    /** マップ配列 */
    public byte[] mapData;
    /** 点データ */
    public byte[] pointData;

    /** 点の一覧 */
    public ObjectList vecPointMap = new ObjectList("DataMap.vecPointMap");
    public short index;
    public byte kind;
    public String label;

    static {
        Static.regClass(84);
        cinitclone();
    }

    /** 静的フィールドを初期化する */
    public static void cinitclone() {
        registry = new Cache();
    }

    /**
     * 点データを設定する。
     *
     * @param mapping 点データ
     */
    public final void setPointData(byte[] mapping) {
        // Stores the array reference as passed, without copying it.
        this.pointData = mapping;
    }

    /**
     * マップ配列を設定する。
     *
     * @param pathMap マップ配列
     */
    public final void setMapData(byte[] pathMap) {
        this.mapData = pathMap;
    }

    /** 静的フィールドを解放する */
    public static void clears() {
        // After this, registry stays null until cinitclone runs again, because the static
        // initializer does not rerun.
        registry = null;
    }
}
