package game8;

public final class Network {
    private static Network instance;
    public static short version = -1;
    public static short questNameVersion = -1;
    public static short f = -1;
    public static boolean serverListLoaded;
    public static boolean charListLoaded;
    public static boolean textLoaded;
    public static boolean itemsLoaded;
    public static short ID_IMAGE = -1;
    public static short ID_MON = -1;
    public static short ID_POTION = -1;
    public static short ID_ATTRI = -1;
    public static short ID_NAME_MAP = -1;
    public static short ID_NAME_POTION_QUEST = -1;
    public static short ID_UPGRADE = -1;
    public static short ID_POTION_CLAN = -1;

    public static Network getInstance() {
        if (instance == null) instance = new Network();
        return instance;
    }
    public static Network instance() { return getInstance(); }
    public static Network get() { return getInstance(); }
    public static Network a() { return getInstance(); }
}
