package game8;

// Registry of the classes that hold static state; each calls regClass(id) once when loaded.
public final class Static {
    private static final boolean[] registered = new boolean[128];

    public static void regClass(int id) {
        // Ids outside 0 to 127 are ignored, and a repeated id changes nothing.
        if (id >= 0 && id < registered.length && !registered[id]) {
            registered[id] = true;
        }
    }
}
