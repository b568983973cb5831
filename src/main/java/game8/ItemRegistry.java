package game8;

/**
 * Icon lookups by icon id, and the text cache MainItem fills. Animated icons (square frames
 * stacked down) live with the other 9000-range images.
 */
public final class ItemRegistry {
    /** Portraits and monster sheets (images 5000+). */
    public static HashTable icons;
    /** Texts built once per key (MainItem). */
    public static HashTable stringCache;

    static {
        cinitclone();
    }

    public static void cinitclone() {
        // The same table object as Resources.portraitCache, so entries put in either show in both.
        icons = Resources.portraitCache;
        // Each call starts an empty text cache; texts built before are dropped.
        stringCache = new HashTable();
    }

    /** The icon with this id; its image stays null until the server has sent it. */
    public static IconRef find(int iconId) {
        // Searches Resources.imageCache, the table holding the 9000-range images.
        return Resources.load(iconId, Resources.imageCache, 9000);
    }
}
