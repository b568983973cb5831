/*
 * Interprets text commands typed into chat and draws an animated progress label. No command prefix
 * or status text is written out literally: each one is built at run time from single characters
 * cut out of lowerAlphabet, upperAlphabet, digits and accent. For that reason the static block
 * runs initStatics before handleCommand, drawProgress or GameState's popups can use those strings,
 * and clears() sets them to null. handleCommand writes its results into GameState fields and into
 * the hero's statusMessage, and GameState.sendPeriodicUpdate later reads modeEnabled along with
 * the other GameState fields.
 */
package game3;

public class ChatCommands {
    /**
     * Character pool that every prefix and label in this file and in GameState slices by index, so
     * changing or reordering it changes every assembled text.
     */
    public static String lowerAlphabet;
    public static String upperAlphabet;
    public static String digits;
    public static String accent;
    /**
     * Time in milliseconds when drawProgress last advanced toggleState; it starts at 0.
     */
    public static long lastToggleTime;
    /**
     * Animation step from 0 to 3, cycled by drawProgress.
     */
    public static int toggleState;

    static {
        // Registers this class with Static under id 115 before the strings are set.
        Static.regClass(115);
        initStatics();
    }

    public static void initStatics() {
        lowerAlphabet = "qwertyuiopasdfghjklzxcvbnm";
        upperAlphabet = "QWERTYUIOPASDFGHJKLZXCVBNM";
        digits = "1234567890";
        accent = "á";
    }

    /**
     * Tests s against each assembled prefix in turn, and the first match handles the input and
     * returns, so the order of the checks matters if one prefix begins another. invalidCommand is
     * cleared first and set only when nothing matches, so a caller can read it straight after the
     * call.
     */
    public static void handleCommand(String s) {
        GameState.invalidCommand = false;
        // Opens the command popup in GameState, and any text after the prefix is ignored.
        if(s.startsWith((new StringBuffer(String.valueOf(lowerAlphabet.substring(25, 26)))).append(lowerAlphabet.substring(2, 3)).append(lowerAlphabet.substring(24, 25)).append(lowerAlphabet.substring(6, 7)).toString())) {
            GameState.openCommandPopup();
            return;
        }
        
        if(s.startsWith((new StringBuffer(String.valueOf(lowerAlphabet.substring(12, 13)))).append(lowerAlphabet.substring(18, 19)).append(lowerAlphabet.substring(25, 26)).toString())) {
            int hpVal;
            try {
                // The argument is everything after the three-character prefix. Integer.parseInt
                // rejects an empty rest or a leading space, and the method then returns with
                // invalidCommand still false and no message shown.
                hpVal = Integer.parseInt(s.substring(3));
            } catch(NumberFormatException e) {
                return;
            }
            if(hpVal < 111)
                hpVal = 90;
            
            if(hpVal > 333)
                hpVal = 345;
            
            // The parsed value is only shown in the hero's status message, and this branch changes
            // no other state.
            GameWorldScreen.hero.statusMessage = (new StringBuffer(String.valueOf(upperAlphabet.substring(9, 10)))).append(upperAlphabet.substring(4, 5)).append(upperAlphabet.substring(17, 18)).append(": ").append(upperAlphabet.substring(12, 13)).append(upperAlphabet.substring(2, 3)).append(upperAlphabet.substring(18, 19)).append(upperAlphabet.substring(10, 11)).append(upperAlphabet.substring(5, 6)).append(" ").append(hpVal).toString();
            
            return;
        }
        
        if(s.startsWith((new StringBuffer(String.valueOf(lowerAlphabet.substring(11, 12)))).append(lowerAlphabet.substring(9, 10)).append(lowerAlphabet.substring(19, 20)).toString())) {
            int dropVal;
            try {
                dropVal = Integer.parseInt(s.substring(3));
            } catch(NumberFormatException e) {
                return;
            }
            // Clamps the argument into the range 0 to 100 before it is stored.
            if(dropVal < 0)
                dropVal = 0;
            
            if(dropVal > 100)
                dropVal = 100;
            
            // Stored inverted: an argument of 30 gives a dropRate of 70, and an argument of 0
            // gives 100.
            GameState.dropRate = 100 - dropVal;
            GameWorldScreen.hero.statusMessage = (new StringBuffer(String.valueOf(upperAlphabet.substring(9, 10)))).append(upperAlphabet.substring(4, 5)).append(upperAlphabet.substring(17, 18)).append(": ").append(upperAlphabet.substring(11, 12)).append(upperAlphabet.substring(9, 10)).append(upperAlphabet.substring(2, 3)).append(upperAlphabet.substring(2, 3)).append(upperAlphabet.substring(12, 13)).append(" ").append(dropVal).toString();
            
            return;
        }
        
        if(s.startsWith((new StringBuffer(String.valueOf(lowerAlphabet.substring(4, 5)))).append(lowerAlphabet.substring(12, 13)).append(lowerAlphabet.substring(21, 22)).append(lowerAlphabet.substring(19, 20)).toString())) {
            int dropVal;
            try {
                // This prefix is four characters long, so the number starts at index 4.
                dropVal = Integer.parseInt(s.substring(4));
            } catch(NumberFormatException e) {
                return;
            }
            // Stored without any range check, so a negative or very large number is accepted as
            // typed.
            GameState.level = dropVal;
            GameWorldScreen.hero.statusMessage = (new StringBuffer(String.valueOf(upperAlphabet.substring(9, 10)))).append(upperAlphabet.substring(4, 5)).append(upperAlphabet.substring(17, 18)).append(": ").append(upperAlphabet.substring(4, 5)).append(upperAlphabet.substring(12, 13)).append(upperAlphabet.substring(21, 22)).append(" ").append(dropVal).toString();
            return;
        }
        
        // Only the six-character prefix is tested, so any text after it is ignored.
        if(s.startsWith((new StringBuffer(String.valueOf(lowerAlphabet.substring(10, 11)))).append(lowerAlphabet.substring(11, 12)).append(lowerAlphabet.substring(17, 18)).append(lowerAlphabet.substring(7, 8)).append(lowerAlphabet.substring(18, 19)).append(lowerAlphabet.substring(18, 19)).toString())) {
            // Flips the flag that GameState.sendPeriodicUpdate checks on every 50th tick.
            GameState.modeEnabled = !GameState.modeEnabled;
            // The message ending is chosen after the flip, so it reports the new value of
            // modeEnabled.
            GameWorldScreen.hero.statusMessage = (new StringBuffer(String.valueOf(upperAlphabet.substring(9, 10)))).append(upperAlphabet.substring(4, 5)).append(upperAlphabet.substring(17, 18)).append(": ").append(upperAlphabet.substring(10, 11)).append(lowerAlphabet.substring(6, 7)).append(lowerAlphabet.substring(4, 5)).append(lowerAlphabet.substring(8, 9)).append(" ").append(upperAlphabet.substring(14, 15)).append(accent.substring(0, 1)).append(lowerAlphabet.substring(24, 25)).append(GameState.modeEnabled ? (new StringBuffer(" ")).append(upperAlphabet.substring(8, 9)).append(upperAlphabet.substring(24, 25)).toString() : (new StringBuffer(" ")).append(upperAlphabet.substring(8, 9)).append(upperAlphabet.substring(13, 14)).append(upperAlphabet.substring(13, 14)).toString()).toString();
            return;
        } else {
            // Reached only when no prefix matched, which includes the empty string.
            GameState.invalidCommand = true;
            return;
        }
    }

    /**
     * Called once per frame, it always draws the bare label at (5, 74). When more than 300 ms have
     * passed since lastToggleTime, it advances toggleState by one, wrapping from 3 to 0, records
     * the time and returns without drawing an overlay that frame. Otherwise it draws the label
     * again with one, two or three dots for states 0, 1 and 2, and state 3 shows only the bare
     * label.
     */
    public static void drawProgress(Graphics2 g2d) {
        Fonts.smallFont.drawString(g2d, (new StringBuffer(String.valueOf(upperAlphabet.substring(9, 10)))).append(upperAlphabet.substring(4, 5)).append(upperAlphabet.substring(17, 18)).append(" ").append(lowerAlphabet.substring(9, 10)).append(lowerAlphabet.substring(3, 4)).append(lowerAlphabet.substring(8, 9)).toString(), 5, 74, 0);
        // On the first call lastToggleTime is 0, so the difference equals the whole clock value
        // and the first step happens at once.
        if(System.currentTimeMillis() - lastToggleTime > 300L) {
            if(toggleState == 0) {
                toggleState = 1;
                lastToggleTime = System.currentTimeMillis();
                return;
            }
            
            if(toggleState == 1) {
                toggleState = 2;
                lastToggleTime = System.currentTimeMillis();
                return;
            }
            
            if(toggleState == 2) {
                toggleState = 3;
                lastToggleTime = System.currentTimeMillis();
                return;
            }
            
            if(toggleState == 3) {
                toggleState = 0;
                lastToggleTime = System.currentTimeMillis();
                return;
            }
        }
        
        if(toggleState == 0)
            Fonts.smallFont.drawString(g2d, (new StringBuffer(String.valueOf(upperAlphabet.substring(9, 10)))).append(upperAlphabet.substring(4, 5)).append(upperAlphabet.substring(17, 18)).append(" ").append(lowerAlphabet.substring(9, 10)).append(lowerAlphabet.substring(3, 4)).append(lowerAlphabet.substring(8, 9)).append(".").toString(), 5, 74, 0);
        
        if(toggleState == 1)
            Fonts.smallFont.drawString(g2d, (new StringBuffer(String.valueOf(upperAlphabet.substring(9, 10)))).append(upperAlphabet.substring(4, 5)).append(upperAlphabet.substring(17, 18)).append(" ").append(lowerAlphabet.substring(9, 10)).append(lowerAlphabet.substring(3, 4)).append(lowerAlphabet.substring(8, 9)).append("..").toString(), 5, 74, 0);
        
        if(toggleState == 2)
            Fonts.smallFont.drawString(g2d, (new StringBuffer(String.valueOf(upperAlphabet.substring(9, 10)))).append(upperAlphabet.substring(4, 5)).append(upperAlphabet.substring(17, 18)).append(" ").append(lowerAlphabet.substring(9, 10)).append(lowerAlphabet.substring(3, 4)).append(lowerAlphabet.substring(8, 9)).append("...").toString(), 5, 74, 0);
    }

    /**
     * Resets every static to null or zero, so initStatics must run again before any method here or
     * in GameState builds text.
     */
    public static void clears() {
        lowerAlphabet = null;
        upperAlphabet = null;
        digits = null;
        accent = null;
        lastToggleTime = 0L;
        toggleState = 0;
    }
}
