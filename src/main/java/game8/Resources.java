package game8;

import java.util.Enumeration;

/**
 * Image caches for the numbered images the server sends (PacketHandler.dispatchResource). The id
 * range picks the cache and id - base is the key. An image not yet received is an IconRef with a
 * null image, so nothing is drawn for it.
 */
public final class Resources {
    // One cache per id range, named after the base.
    public static HashTable defaultCache;   // below 1000
    public static HashTable bodyCache;      // 1000
    public static HashTable hairCache;      // 2000
    public static HashTable faceCache;      // 3000
    public static HashTable skinCache;      // 4000 (and 21000 under the full id)
    public static HashTable cursorCache;    // 4500
    public static HashTable portraitCache;  // 5000
    public static HashTable monsterCache;   // 6000
    public static HashTable uiCache;        // 6500
    public static HashTable tileCache;      // 7000
    public static HashTable effectCache;    // 8000
    public static HashTable imageCache;     // 9000
    public static HashTable itemCache;      // 10000 (and 26000 as id - 16000)
    public static HashTable petCache;       // 20000
    public static HashTable npcCache;       // 22000
    public static HashTable mobCache;       // 23000
    public static HashTable buffCache;      // 24000
    public static HashTable skillCache;     // 25000

    // Other names callers give the same caches (the base they pass picks the cache).
    public static HashTable defaultSet;     // 0
    public static HashTable unitPack;       // 1000
    public static HashTable itemIcons, typeC;                   // 2000
    public static HashTable effectGroup, equipIcons, typeA;     // 3000
    public static HashTable source, typeE;                      // 4000
    public static HashTable materialIcons;                      // 6000
    public static HashTable petItemIcons, itemSet, typeB;       // 6500
    public static HashTable defaultIconType, defaultTable, shop, typeD; // 9000
    public static HashTable store;                              // 10000
    public static HashTable specialIcons, typeF;                // 20000
    public static HashTable iconGroup, avatarIcons, pack;       // 23000
    public static HashTable defaultPack;                        // 24000
    public static HashTable largePack;                          // 25000
    // Names used only by GameScreen2.freeResources; which range each stood for is not known.
    public static HashTable bulletCache, numberCache, iconCache, textCache, headCache, legCache, mapCache;

    /** Auto-cast skill list: rows of {skill id, 1 if auto}; null when none is set. */
    public static short[][] shortcuts;

    /** Debug capture of received resources (DebugLog); off. */
    private static boolean debug;

    static {
        // Fills the caches the first time the class is used.
        cinitclone();
    }

    public static void cinitclone() {
        // Every call replaces each cache with a new empty table. Anyone still holding an old table
        // keeps a table that is no longer used here.
        defaultCache = new HashTable();
        bodyCache = new HashTable();
        hairCache = new HashTable();
        faceCache = new HashTable();
        skinCache = new HashTable();
        cursorCache = new HashTable();
        portraitCache = new HashTable();
        monsterCache = new HashTable();
        uiCache = new HashTable();
        tileCache = new HashTable();
        effectCache = new HashTable();
        imageCache = new HashTable();
        itemCache = new HashTable();
        petCache = new HashTable();
        npcCache = new HashTable();
        mobCache = new HashTable();
        buffCache = new HashTable();
        skillCache = new HashTable();

        // Aliases share tables, so clearing or trimming one name clears the others; e.g. textCache
        // and mapCache are both tileCache.
        defaultSet = defaultCache;
        unitPack = bodyCache;
        itemIcons = typeC = hairCache;
        effectGroup = equipIcons = typeA = faceCache;
        source = typeE = skinCache;
        materialIcons = monsterCache;
        petItemIcons = itemSet = typeB = uiCache;
        defaultIconType = defaultTable = shop = typeD = imageCache;
        store = itemCache;
        specialIcons = typeF = petCache;
        iconGroup = avatarIcons = pack = mobCache;
        defaultPack = buffCache;
        largePack = skillCache;

        bulletCache = cursorCache;
        numberCache = defaultCache;
        iconCache = portraitCache;
        textCache = tileCache;
        headCache = faceCache;
        legCache = skinCache;
        mapCache = tileCache;
        shortcuts = null;
    }

    /**
     * The entry for image base + id. Never null: a missing image gets an empty entry, which the
     * server's image fills in later under the same key.
     */
    public static IconRef load(int id, HashTable cache, int base) {
        // The key is the id in decimal, e.g. 42 becomes "42". base is not part of the key.
        String key = String.valueOf(id);
        IconRef ref = (IconRef) cache.get(key);
        if (ref == null) {
            ref = new IconRef(null);
            cache.put(key, ref);
        }
        // Every lookup refreshes lastUse, so an image looked up each frame never goes stale.
        ref.lastUse = System.currentTimeMillis();
        return ref;
    }

    /**
     * Drops entries not used for the given number of seconds. Images are not asked for again,
     * so only entries still waiting for their image go, unless all is set.
     */
    public static void trim(HashTable cache, int seconds, boolean all) {
        // Multiplying by 1000L keeps the arithmetic in long, e.g. 3,000,000 s is 3e9 ms, which is
        // past the int range.
        long limit = System.currentTimeMillis() - seconds * 1000L;
        ObjectList stale = new ObjectList();
        for (Enumeration e = cache.keys(); e.hasMoreElements();) {
            String key = (String) e.nextElement();
            Object value = cache.get(key);
            if (value instanceof IconRef) {
                IconRef ref = (IconRef) value;
                // An entry that has its image stays unless all is set.
                if (ref.lastUse < limit && (all || ref.image == null)) {
                    stale.add(key);
                }
            }
        }
        // Keys are removed after the enumeration finishes, so the table does not change while it
        // is being walked.
        for (int i = 0; i < stale.size(); i++) {
            cache.remove((String) stale.get(i));
        }
    }

    /** Same for a cache of skill-effect entries (CacheEntry, last access in seconds). */
    public static void trimAll(HashTable cache, int seconds, boolean all) {
        // Unlike trim, this one accepts a null cache.
        if (cache == null) {
            return;
        }
        // Time here is in whole seconds, the same unit as CacheEntry.lastAccess.
        long now = GameState.currentTime / 1000L;
        ObjectList stale = new ObjectList();
        for (Enumeration e = cache.keys(); e.hasMoreElements();) {
            String key = (String) e.nextElement();
            Object value = cache.get(key);
            if (value instanceof CacheEntry) {
                CacheEntry entry = (CacheEntry) value;
                // A negative lastAccess is never dropped. The idle time must exceed seconds: with
                // 60, an entry idle 61 s goes and one idle 60 s stays.
                if (entry.lastAccess >= 0 && now - entry.lastAccess > seconds && (all || entry.texture == null)) {
                    stale.add(key);
                }
            }
        }
        for (int i = 0; i < stale.size(); i++) {
            cache.remove((String) stale.get(i));
        }
    }

    /** True while received resources are logged for debugging. */
    public static boolean isLoaded() {
        return debug;
    }
}
