/*
 * Parses typed chat commands by prefix and draws an animated status label. Every command prefix
 * and label is built at run time from three character tables that cinitclone fills. handleCommand
 * tests one prefix per branch in order, updates flags and values in ConfigState, and writes a
 * confirmation into the player's status text; input that matches nothing sets
 * ConfigState.unknownCommand. drawStatusMessage keeps its dot animation in the static phase and
 * lastStepTime fields, so it depends on being called every frame. The tables must be filled before
 * either method runs; after clears nulls them, both methods fail on a null table.
 */
package unnamed;

public class ChatCommands {

    /** Character tables from which the command and label strings are assembled. */
    public static String lowerAlphabet;
    public static String upperAlphabet;
    public static String digits;
    public static String accentChar;

    /** Animation state for status message dots. */
    public static long lastStepTime;
    public static int phase;

    static {
        // Runs once when the class loads, so the tables exist before any command is parsed or
        // label drawn.
        Static.regClass(115);
        cinitclone();
    }

    /**
     * Initializes the character tables.
     */
    public static void cinitclone() {
        // The letters are in keyboard row order, not alphabetical, and every substring(i, i + 1)
        // below indexes this order, so reordering these strings changes every command prefix and
        // label.
        lowerAlphabet = "qwertyuiopasdfghjklzxcvbnm";
        upperAlphabet = "QWERTYUIOPASDFGHJKLZXCVBNM";
        digits = "1234567890";
        accentChar = "\u00e1";
    }

    /**
     * Chat command dispatcher.
     *
     * @param input the typed chat command
     */
    public static void handleCommand(String input) {
        // Reset first so the flag reflects only this call; every matching branch leaves it false.
        ConfigState.unknownCommand = false;

        // Branches are tested in order with startsWith, so an input that begins with an earlier
        // prefix goes to that branch even if a later one also fits; this branch reads no number
        // and opens the six-button list.
        if (input.startsWith(String.valueOf(lowerAlphabet.substring(25, 26)) + lowerAlphabet.substring(2, 3)
            + lowerAlphabet.substring(24, 25) + lowerAlphabet.substring(6, 7))) {
            ConfigState.queueRecipeMessages();
        } else if (input.startsWith(String.valueOf(lowerAlphabet.substring(12, 13)) + lowerAlphabet.substring(18, 19)
            + lowerAlphabet.substring(25, 26))) {
            // The number starts right after the three-character prefix; an empty or non-numeric
            // suffix makes parseInt throw NumberFormatException, which nothing here catches.
            int value = Integer.parseInt(input.substring(3));
            // Out-of-range values are replaced, not clamped to the bounds: 50 shows as 90, 400
            // shows as 345, and 200 shows unchanged; the value only goes into the status text and
            // is not stored.
            if (value < 111) { value = 90; }
            if (value > 333) { value = 345; }
            GameWorldScreen.playerData.statusText = String.valueOf(upperAlphabet.substring(9, 10)) + upperAlphabet.substring(4, 5)
                + upperAlphabet.substring(17, 18) + ": " + upperAlphabet.substring(12, 13) + upperAlphabet.substring(2, 3)
                + upperAlphabet.substring(18, 19) + upperAlphabet.substring(10, 11) + upperAlphabet.substring(5, 6) + " " + value;
        } else if (input.startsWith(String.valueOf(lowerAlphabet.substring(11, 12)) + lowerAlphabet.substring(9, 10)
            + lowerAlphabet.substring(19, 20))) {
            int value = Integer.parseInt(input.substring(3));
            // Clamped to 0..100 and stored inverted, so input 30 gives brightness 70, and input -5
            // becomes 0 and gives brightness 100.
            if (value < 0) { value = 0; }
            if (value > 100) { value = 100; }
            ConfigState.brightness = 100 - value;
            GameWorldScreen.playerData.statusText = String.valueOf(upperAlphabet.substring(9, 10)) + upperAlphabet.substring(4, 5)
                + upperAlphabet.substring(17, 18) + ": " + upperAlphabet.substring(11, 12) + upperAlphabet.substring(9, 10)
                + upperAlphabet.substring(2, 3) + upperAlphabet.substring(2, 3) + upperAlphabet.substring(12, 13) + " " + value;
        } else if (input.startsWith(String.valueOf(lowerAlphabet.substring(4, 5)) + lowerAlphabet.substring(12, 13)
            + lowerAlphabet.substring(21, 22) + lowerAlphabet.substring(19, 20))) {
            // This prefix has four characters, so parsing starts at index 4; any int is accepted
            // and stored without clamping.
            int value = Integer.parseInt(input.substring(4));
            ConfigState.rawValue = value;
            GameWorldScreen.playerData.statusText = String.valueOf(upperAlphabet.substring(9, 10)) + upperAlphabet.substring(4, 5)
                + upperAlphabet.substring(17, 18) + ": " + upperAlphabet.substring(4, 5) + upperAlphabet.substring(12, 13)
                + upperAlphabet.substring(21, 22) + " " + value;
        } else if (input.startsWith(String.valueOf(lowerAlphabet.substring(10, 11)) + lowerAlphabet.substring(11, 12)
            + lowerAlphabet.substring(17, 18) + lowerAlphabet.substring(7, 8) + lowerAlphabet.substring(18, 19)
            + lowerAlphabet.substring(18, 19))) {
            // Flips the flag that ConfigState.sendPeriodicUpdate checks; the status text ends with
            // a different suffix for each state.
            ConfigState.toggled = !ConfigState.toggled;
            GameWorldScreen.playerData.statusText = String.valueOf(upperAlphabet.substring(9, 10)) + upperAlphabet.substring(4, 5)
                + upperAlphabet.substring(17, 18) + ": " + upperAlphabet.substring(10, 11) + lowerAlphabet.substring(6, 7)
                + lowerAlphabet.substring(4, 5) + lowerAlphabet.substring(8, 9) + " " + upperAlphabet.substring(14, 15)
                + accentChar.substring(0, 1) + lowerAlphabet.substring(24, 25)
                + (ConfigState.toggled
                    ? " " + upperAlphabet.substring(8, 9) + upperAlphabet.substring(24, 25)
                    : " " + upperAlphabet.substring(8, 9) + upperAlphabet.substring(13, 14) + upperAlphabet.substring(13, 14));
        } else {
            // No prefix matched; no setting or status text is changed.
            ConfigState.unknownCommand = true;
        }
    }

    /**
     * Draws a status label at (5, 74) followed by dots that advance every 300 ms.
     *
     * @param g the screen graphics
     */
    public static void drawStatusMessage(ScreenGraphics g) {
        // The base label is drawn on every call; phases 0 to 2 draw it again at the same spot with
        // one to three dots appended.
        Fonts.FontRenderer.draw(g,
            String.valueOf(upperAlphabet.substring(9, 10)) + upperAlphabet.substring(4, 5) + upperAlphabet.substring(17, 18) + " "
                + lowerAlphabet.substring(9, 10) + lowerAlphabet.substring(3, 4) + lowerAlphabet.substring(8, 9), 5, 74, 0);

        // Animate dots every 300ms
        if (System.currentTimeMillis() - lastStepTime > 300L) {
            // When more than 300 ms have passed, the phase advances 0→1→2→3→0 and the method
            // returns before the dotted draw, so on that frame only the bare label appears; phase
            // 3 adds no dots, which gives a dotless step in the cycle.
            if (phase == 0) {
                phase = 1;
                lastStepTime = System.currentTimeMillis();
                return;
            } else if (phase == 1) {
                phase = 2;
                lastStepTime = System.currentTimeMillis();
                return;
            } else if (phase == 2) {
                phase = 3;
                lastStepTime = System.currentTimeMillis();
                return;
            } else if (phase == 3) {
                phase = 0;
                lastStepTime = System.currentTimeMillis();
                return;
            }
        }

        if (phase == 0) {
            Fonts.FontRenderer.draw(g,
                String.valueOf(upperAlphabet.substring(9, 10)) + upperAlphabet.substring(4, 5) + upperAlphabet.substring(17, 18) + " "
                    + lowerAlphabet.substring(9, 10) + lowerAlphabet.substring(3, 4) + lowerAlphabet.substring(8, 9) + ".", 5, 74, 0);
        }
        if (phase == 1) {
            Fonts.FontRenderer.draw(g,
                String.valueOf(upperAlphabet.substring(9, 10)) + upperAlphabet.substring(4, 5) + upperAlphabet.substring(17, 18) + " "
                    + lowerAlphabet.substring(9, 10) + lowerAlphabet.substring(3, 4) + lowerAlphabet.substring(8, 9) + "..", 5, 74, 0);
        }
        if (phase == 2) {
            Fonts.FontRenderer.draw(g,
                String.valueOf(upperAlphabet.substring(9, 10)) + upperAlphabet.substring(4, 5) + upperAlphabet.substring(17, 18) + " "
                    + lowerAlphabet.substring(9, 10) + lowerAlphabet.substring(3, 4) + lowerAlphabet.substring(8, 9) + "...", 5, 74, 0);
        }
    }

    /**
     * Resets static fields.
     */
    public static void clears() {
        // Until cinitclone runs again, handleCommand, drawStatusMessage and the ConfigState label
        // builders throw NullPointerException on these tables.
        lowerAlphabet = null;
        upperAlphabet = null;
        digits = null;
        accentChar = null;
        lastStepTime = 0L;
        phase = 0;
    }
}
