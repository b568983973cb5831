package game8;

public final class ActorData {
    public int clanId;
    public short emblemId;
    public String name;
    public int warCount = 0;
    /**
     * No constructor sets capacity, so it always starts at 20.
     */
    public int capacity = 20;
    public int rank;
    public String leaderName;
    public int level;
    public int points;
    public int memberCount;
    public int kills;
    public int losses;
    public int wins;
    public int fame;
    public int gold;
    /**
     * Stays -1 unless the three-argument constructor sets it.
     */
    public short ownerId = -1;
    public String motto;
    /** Clan notice, shown wrapped at the foot of the clan info tab. */
    public String notice;
    public byte status = 0;
    public byte region = 0;
    public byte flags = 0;
    /** Clan experience, emblem, reputation and open flag from the clan summary packet. */
    public int experience;
    public byte emblem;
    public int reputation;
    public byte openFlag;
    public ObjectList members = new ObjectList("MainClan.vecMem");
    public ObjectList chatMembers = new ObjectList("MainClan.vecChatClan");
    public ObjectList achievements = new ObjectList("MainClan.vecAchi");
    /**
     * Five skill slots; the name-taking constructor also reallocates them, so each instance always
     * starts with its own array.
     */
    public short[] skillLevels = new short[5];

    public ActorData() {
    }

    public ActorData(final short emblemId, final short ownerId, final byte clanId) {
        this.emblemId = emblemId;
        this.ownerId = ownerId;
        // The argument is a byte, so clanId set here is always in -128..127.
        this.clanId = clanId;
    }

    public ActorData(final short emblemId, final String name) {
        this.emblemId = emblemId;
        this.name = name;
        this.skillLevels = new short[5];
    }

    /**
     * True only when Player.maxClass is 0, 1 or 2; any other value, negative included, gives
     * false.
     */
    public static boolean isReady() {
        return Player.maxClass == 0 || Player.maxClass == 1 || Player.maxClass == 2;
    }
}
