package game8;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import game8.com.silvershield.onepiece.GameMidlet;

/**
 * What the client keeps in the phone's record store: the saved login, the per-character
 * settings, and the server's data tables with their versions.
 */
public final class ResourceLoader {
    /** User name of the last saved login, "" when none. */
    public static String savedUserName = "";
    /** Name of the character whose settings are in use. */
    private static String characterName = "";

    // ---- saved login (MAIN_user_pass: UTF user, UTF password; MAIN_user_last: UTF user)

    public static void save(String user, String pass) {
        // The last-user record is written only after the login record succeeds. Any exception
        // skips the rest quietly and leaves savedUserName unchanged.
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeUTF(user);
            out.writeUTF(pass);
            GameMidlet.saveRecord("MAIN_user_pass", bytes.toByteArray());
            bytes = new ByteArrayOutputStream();
            out = new DataOutputStream(bytes);
            out.writeUTF(user);
            GameMidlet.saveRecord("MAIN_user_last", bytes.toByteArray());
            savedUserName = user;
        } catch (Exception e) {
        }
    }

    /** The saved login as {user, password}, or null when none is saved. */
    public static String[] loadLogin() {
        try {
            byte[] data = GameMidlet.loadRecord("MAIN_user_pass");
            if (data != null) {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
                // Reads user, then password, in the order save wrote them. A record that is too
                // short gives null.
                return new String[] {in.readUTF(), in.readUTF()};
            }
        } catch (Exception e) {
        }
        return null;
    }

    /** Reads the last user name into savedUserName ("" when there is none). */
    public static void loadSavedUser() {
        try {
            byte[] data = GameMidlet.loadRecord("MAIN_user_last");
            if (data != null) {
                savedUserName = new DataInputStream(new ByteArrayInputStream(data)).readUTF();
            }
        } catch (Exception e) {
        }
    }

    // ---- settings of one character (record SUB_set_<name>)

    /** Switches to the settings of this character and loads them. */
    public static void prepareForName(String name) {
        // A null name becomes "", so its record is "SUB_set_".
        characterName = name == null ? "" : name;
        loadSettings();
    }

    public static void saveSettings() {
        writeSettings();
    }

    public static void commit() {
        writeSettings();
    }

    public static void saveAutoPickup() {
        writeSettings();
    }

    public static void saveAutoAttack() {
        writeSettings();
    }

    public static void saveMusic() {
        writeSettings();
    }

    public static void saveUniforms() {
        writeSettings();
    }

    public static void saveSlots() {
        writeSettings();
    }

    /** Writes the current settings again. */
    public static void reload() {
        writeSettings();
    }

    /**
     * The field order here must match loadSettings exactly; a new field goes at the end of both.
     */
    private static void writeSettings() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeBoolean(Player.autoAttack);
            out.writeBoolean(Player.autoPickup);
            out.writeBoolean(Player.autoTarget);
            out.writeBoolean(GameScreen2.musicOn);
            out.writeByte(Player.defaultMode);
            out.writeByte(Player.kind);
            out.writeByte(Player.flag);
            int[] sel = SkillMenu.selections;
            // The selection and uniform counts are single bytes and the toggle count is a short,
            // each matching its read.
            out.writeByte(sel == null ? 0 : sel.length);
            for (int i = 0; sel != null && i < sel.length; i++) {
                out.writeByte(sel[i]);
            }
            short[][] toggles = ToggleMenu.itemToggles;
            out.writeShort(toggles == null ? 0 : toggles.length);
            for (int i = 0; toggles != null && i < toggles.length; i++) {
                // Every toggle row needs at least two entries, or the write throws and nothing is
                // saved.
                out.writeShort(toggles[i][0]);
                out.writeShort(toggles[i][1]);
            }
            ObjectList groups = Player.uniforms;
            int n = groups == null ? 0 : groups.size();
            out.writeByte(n);
            for (int i = 0; i < n; i++) {
                SlotGroup group = (SlotGroup) groups.get(i);
                out.writeByte(group.category);
                int m = group.itemIds == null ? 0 : group.itemIds.length;
                out.writeByte(m);
                for (int j = 0; j < m; j++) {
                    out.writeShort(group.itemIds[j]);
                }
            }
            out.writeByte(OptionsScreen.musicVolume);
            out.writeByte(OptionsScreen.soundVolume);
            out.writeByte(OptionsScreen.autoMode);
            // One record per character: "SUB_set_" followed by the name.
            GameMidlet.saveRecord("SUB_set_" + characterName, bytes.toByteArray());
        } catch (Exception e) {
        }
    }

    private static void loadSettings() {
        // If a record ends early, reading stops at the first missing value; what was read before
        // it stays applied.
        try {
            byte[] data = GameMidlet.loadRecord("SUB_set_" + characterName);
            if (data == null) {
                // a character with no record yet starts from the defaults, not from the last one's settings
                Player.autoAttack = true;
                Player.autoPickup = false;
                Player.autoTarget = true;
                GameScreen2.musicOn = true;
                Player.defaultMode = 1;
                Player.kind = 0;
                Player.flag = 0;
                SkillMenu.cinitclone();
                ToggleMenu.itemToggles = null;
                OptionsScreen.cinitclone();
                Player.uniforms.clear();
                return;
            }
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
            Player.autoAttack = in.readBoolean();
            Player.autoPickup = in.readBoolean();
            Player.autoTarget = in.readBoolean();
            GameScreen2.musicOn = in.readBoolean();
            Player.defaultMode = in.readByte();
            Player.kind = in.readByte();
            Player.flag = in.readByte();
            int n = in.readByte();
            for (int i = 0; i < n; i++) {
                int v = in.readByte();
                // Selections beyond the current array are read and dropped, so the reads after
                // them stay in step.
                if (SkillMenu.selections != null && i < SkillMenu.selections.length) {
                    SkillMenu.selections[i] = v;
                }
            }
            n = in.readShort();
            // A zero count stores null, not an empty array, as the defaults do.
            if (n > 0) {
                short[][] toggles = new short[n][2];
                for (int i = 0; i < n; i++) {
                    toggles[i][0] = in.readShort();
                    toggles[i][1] = in.readShort();
                }
                ToggleMenu.itemToggles = toggles;
            } else {
                ToggleMenu.itemToggles = null;
            }
            n = in.readByte();
            if (Player.uniforms != null) {
                Player.uniforms.clear();
                for (int i = 0; i < n; i++) {
                    SlotGroup group = new SlotGroup();
                    group.category = in.readByte();
                    int m = in.readByte();
                    group.itemIds = new short[m];
                    for (int j = 0; j < m; j++) {
                        group.itemIds[j] = in.readShort();
                    }
                    Player.uniforms.add(group);
                }
            }
            OptionsScreen.musicVolume = in.readByte();
            OptionsScreen.soundVolume = in.readByte();
            OptionsScreen.autoMode = in.readByte();
        } catch (Exception e) {
        }
    }

    // ---- server data tables, each stored under its name, with a version record Verdata...

    public static void store(byte[] data, String name) {
        try {
            GameMidlet.saveRecord(name, data);
        } catch (Exception e) {
        }
    }

    /** The stored table, or null when there is none. */
    public static DataInputStream open(String name) {
        // Loads that read this stream close it themselves.
        byte[] data = GameMidlet.loadRecord(name);
        return data == null ? null : new DataInputStream(new ByteArrayInputStream(data));
    }

    public static void saveVersion(short version, String name) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            new DataOutputStream(bytes).writeShort(version);
            GameMidlet.saveRecord(name, bytes.toByteArray());
        } catch (Exception e) {
        }
    }

    /** The stored version, or -1 when none is stored (the table is then asked for). */
    public static short loadVersion(String name) {
        try {
            byte[] data = GameMidlet.loadRecord(name);
            // A record shorter than two bytes counts as no version.
            if (data != null && data.length >= 2) {
                return new DataInputStream(new ByteArrayInputStream(data)).readShort();
            }
        } catch (Exception e) {
        }
        // -1 means no stored version, so the table is asked for again.
        return -1;
    }
}
