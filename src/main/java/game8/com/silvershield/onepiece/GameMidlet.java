package game8.com.silvershield.onepiece;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import game8.GameState;
import game8.Manager;

// The MIDlet: creates the canvas, runs its loop, and offers RMS and text helpers.
public class GameMidlet extends MIDlet {
    // The server used when the MIDlet property "Server-List" is absent: this machine.
    public static final int DEFAULT_PORT = 19128;
    public static final String DEFAULT_SERVER = "localhost:" + DEFAULT_PORT;

    public static GameMidlet midlet;
    public static Displayable canvas;
    private static Thread loop;

    // Labels and values of the account menu (GameScreen2 command 56); the client ships none.
    public static String[] optionLabels = new String[0];
    public static String[] optionValues = new String[0];

    /**
     * Set here as well as in startApp, so the static helpers can reach the MIDlet as soon as it is
     * constructed.
     */
    public GameMidlet() {
        midlet = this;
    }

    protected void startApp() {
        midlet = this;
        // startApp runs again after a pause; reusing the canvas keeps a single game loop.
        // destroyApp clears canvas, so a later start builds a fresh one.
        if (canvas == null) {
            GameState state = new GameState();
            canvas = state;
            Display.getDisplay(this).setCurrent(canvas);
            // The GameState is both the screen shown and the Runnable of the loop thread.
            loop = new Thread(state);
            loop.start();
        } else {
            Display.getDisplay(this).setCurrent(canvas);
        }
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        // Disconnect comes before the state is cleared.
        Manager.getInstance().disconnect();
        GameState.clears();
        // This only drops the reference; the thread is not interrupted here.
        loop = null;
        canvas = null;
    }

    public static void exit() {
        if (midlet != null) {
            // notifyDestroyed does not call destroyApp, so the cleanup is run first.
            midlet.destroyApp(true);
            midlet.notifyDestroyed();
        }
    }

    public static void quit() {
        exit();
    }

    // Drops the image cache: every record store named SUB_image...
    public static void release() {
        // MIDP returns null, not an empty array, when the suite owns no stores.
        String[] names = RecordStore.listRecordStores();
        if (names == null) {
            return;
        }
        for (int i = 0; i < names.length; i++) {
            if (game8.MathUtils.isSubImage(names[i])) {
                // Each delete is tried on its own, so one failure skips only that store.
                try {
                    RecordStore.deleteRecordStore(names[i]);
                } catch (Exception ignore) {
                }
            }
        }
    }

    public static void openUrl(String url) {
        try {
            if (midlet != null) {
                // A failed request, such as ConnectionNotFoundException, is dropped. The boolean
                // result is not used.
                midlet.platformRequest(url);
            }
        } catch (Exception ignore) {
        }
    }

    // ---------------- RMS ----------------
    // A blank name (the login screen's saved address and an option flag) maps to a fixed store.
    private static String dataStore(String name) {
        // Blank data and blank records map to different fixed stores, so they never overwrite each
        // other.
        return name == null || name.length() == 0 ? "MAIN_blank_data" : name;
    }

    private static String recordStore(String name) {
        return name == null || name.length() == 0 ? "MAIN_blank_record" : name;
    }

    public static byte[] loadData(String name) {
        return read(dataStore(name));
    }

    public static void saveData(String name, byte[] data) {
        write(dataStore(name), data);
    }

    public static void deleteData(String name) {
        delete(dataStore(name));
    }

    public static byte[] loadRecord(String name) {
        return read(recordStore(name));
    }

    public static void saveRecord(String name, byte[] data) {
        write(recordStore(name), data);
    }

    public static void deleteRecord(String name) {
        delete(recordStore(name));
    }

    private static byte[] read(String store) {
        RecordStore rs = null;
        try {
            // false means a missing store is not created; the exception it throws yields null.
            rs = RecordStore.openRecordStore(store, false);
            if (rs.getNumRecords() == 0) {
                return null;
            }
            // The only record is id 1, the id the first addRecord gets in a new store.
            return rs.getRecord(1);
        } catch (Exception e) {
            return null;
        } finally {
            // Runs on every return path, including the early null.
            close(rs);
        }
    }

    // Each store holds one record, id 1.
    private static void write(String store, byte[] data) {
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore(store, true);
            if (data == null) {
                // A null is stored as a zero-length record, so data.length is always defined.
                data = new byte[0];
            }
            // The first write adds record 1 and later writes overwrite it, so the store never
            // holds more than one record.
            if (rs.getNumRecords() == 0) {
                rs.addRecord(data, 0, data.length);
            } else {
                rs.setRecord(1, data, 0, data.length);
            }
        } catch (Exception ignore) {
        } finally {
            close(rs);
        }
    }

    private static void delete(String store) {
        try {
            // Deleting a missing store throws; it is ignored, so the delete is a no-op.
            RecordStore.deleteRecordStore(store);
        } catch (Exception ignore) {
        }
    }

    private static void close(RecordStore rs) {
        if (rs != null) {
            try {
                rs.closeRecordStore();
            } catch (Exception ignore) {
            }
        }
    }

    // ---------------- text ----------------
    // Replaces the placeholders in order: each argument takes the next "%s", else "{i}".
    public static String format(String text, String[] args) {
        if (text == null) {
            return "";
        }
        String s = text;
        // Each search starts again from the beginning. "Hi %s, {1}" with {"A", "B"}: "%s" takes A,
        // then "{1}" takes B, giving "Hi A, B".
        for (int i = 0; args != null && i < args.length; i++) {
            // A null argument is inserted as nothing.
            String arg = args[i] == null ? "" : args[i];
            int at = s.indexOf("%s");
            int len = 2;
            if (at < 0) {
                String token = "{" + i + "}";
                at = s.indexOf(token);
                len = token.length();
            }
            if (at < 0) {
                // The first argument with no place ends the fill. "{1}" with {"a", "b"} finds no
                // "%s" or "{0}" for a, so it stays "{1}".
                break;
            }
            s = s.substring(0, at) + arg + s.substring(at + len);
        }
        return s;
    }

    public static String formatText(String text, String[] args) {
        return format(text, args);
    }

    public static String a(String text, String[] args) {
        return format(text, args);
    }

    // The helpers below stood for decoding of hidden text; they hand the text on unchanged.
    public static String formatText(String text) {
        return text;
    }

    public static String filterText(String text) {
        return text;
    }

    public static String localize(String text) {
        return text;
    }

    public static String decode(String text) {
        return text;
    }

    public static String decodeText(String text) {
        return text;
    }

    // Name and version from the JAD/manifest.
    public static String getInfo() {
        if (midlet == null) {
            return "";
        }
        String name = midlet.getAppProperty("MIDlet-Name");
        String version = midlet.getAppProperty("MIDlet-Version");
        // Missing properties become empty, so an absent name leaves a leading space.
        return (name == null ? "" : name) + " " + (version == null ? "" : version);
    }

    /**
     * Out-of-range bounds are clamped: ("abc", -1, 5) gives "abc". An empty or reversed range,
     * such as (2, 1), and null both give "".
     */
    public static String substring(String s, int begin, int end) {
        if (s == null) {
            return "";
        }
        if (begin < 0) begin = 0;
        if (end > s.length()) end = s.length();
        if (begin >= end) {
            return "";
        }
        return s.substring(begin, end);
    }
}
