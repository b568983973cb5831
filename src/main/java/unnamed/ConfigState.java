/*
 * Holds static settings that ChatCommands changes and the actions those commands and the frame
 * loop trigger. The two queue methods build button lists whose labels are indexed out of
 * ChatCommands' character tables and pass them to Game.messenger. The three load methods write
 * three-digit values taken from the digits table into the player's camera offset and target
 * fields. sendPeriodicUpdate reads toggled and the source fields on each call. Every label and
 * number here depends on ChatCommands.cinitclone having run first.
 */
package unnamed;

public class ConfigState {

    /**
     * Five rows of three ids each, filled by cinitclone and nulled by clears.
     */
    public static short[][] colorIds;
    /** Set to 100 minus the value of the matching chat command. */
    public static int brightness;

    /**
     * Copied into the UnitInfo that sendPeriodicUpdate builds; only clears assigns them in this
     * class, so they hold 0 and false unless set from outside.
     */
    public static short sourceX;
    public static short sourceY;
    public static short itemId;
    public static boolean wideFlag;

    /** Whether the last chat command was unrecognized. */
    public static boolean unknownCommand;
    /** Whether sendPeriodicUpdate is active; flipped by a chat command. */
    public static boolean toggled;

    /** Value parsed from the matching chat command. */
    public static int rawValue;
    /**
     * cinitclone sets threshold to 111, and clears resets both this and threshold to 0.
     */
    public static long lastUpdate;
    public static long threshold;

    static {
        // Registers under id 115 less... the number 116 is passed as given, then fills the
        // defaults so they exist on first use.
        Static.regClass(116);
        cinitclone();
    }

    /**
     * Initializes the id table and default values.
     */
    public static void cinitclone() {
        // Within each row the ids run consecutively, and each row's base is ten apart from the
        // next except that the last two rows are swapped (311 before 301).
        colorIds = new short[][] { { 271, 272, 273 }, { 281, 282, 283 }, { 291, 292, 293 }, { 311, 312, 313 }, { 301, 302, 303 } };
        brightness = 0;
        // rawValue starts at 5 until the matching chat command overwrites it, and brightness
        // starts at 0 until its command sets 100 minus the input.
        rawValue = 5;
        threshold = 111L;
    }

    /**
     * Shows a list of six buttons through the messenger.
     */
    public static void queueRecipeMessages() {
        // Each Button receives a label, an int id and an image, and the list order here is the
        // order handed to the messenger; the ids run 21, 14, 15, 7, 9, 19.
        ObjectList recipes = new ObjectList();
        recipes.add(new Button(
            String.valueOf(ChatCommands.upperAlphabet.substring(11, 12)) + ChatCommands.lowerAlphabet.substring(15, 16)
                + ChatCommands.lowerAlphabet.substring(8, 9) + ChatCommands.lowerAlphabet.substring(9, 10) + " "
                + ChatCommands.upperAlphabet.substring(13, 14) + ChatCommands.lowerAlphabet.substring(3, 4)
                + ChatCommands.lowerAlphabet.substring(2, 3) + ChatCommands.lowerAlphabet.substring(2, 3),
            21, Game.buttonImage));
        // The last five labels share the same text and differ only in the one or two characters
        // from the digits table appended at the end, so a change to the shared part must be made
        // in all five.
        recipes.add(
            new Button(
                String.valueOf(ChatCommands.upperAlphabet.substring(25, 26)) + ChatCommands.lowerAlphabet.substring(8, 9)
                    + ChatCommands.lowerAlphabet.substring(12, 13) + " " + ChatCommands.upperAlphabet.substring(11, 12)
                    + ChatCommands.lowerAlphabet.substring(17, 18) + ChatCommands.lowerAlphabet.substring(7, 8)
                    + ChatCommands.lowerAlphabet.substring(18, 19) + ChatCommands.lowerAlphabet.substring(18, 19) + " "
                    + ChatCommands.digits.substring(4, 5),
                14, Game.buttonImage));
        recipes.add(
            new Button(
                String.valueOf(ChatCommands.upperAlphabet.substring(25, 26)) + ChatCommands.lowerAlphabet.substring(8, 9)
                    + ChatCommands.lowerAlphabet.substring(12, 13) + " " + ChatCommands.upperAlphabet.substring(11, 12)
                    + ChatCommands.lowerAlphabet.substring(17, 18) + ChatCommands.lowerAlphabet.substring(7, 8)
                    + ChatCommands.lowerAlphabet.substring(18, 19) + ChatCommands.lowerAlphabet.substring(18, 19) + " "
                    + ChatCommands.digits.substring(0, 1) + ChatCommands.digits.substring(9, 10),
                15, Game.buttonImage));
        recipes.add(
            new Button(
                String.valueOf(ChatCommands.upperAlphabet.substring(25, 26)) + ChatCommands.lowerAlphabet.substring(8, 9)
                    + ChatCommands.lowerAlphabet.substring(12, 13) + " " + ChatCommands.upperAlphabet.substring(11, 12)
                    + ChatCommands.lowerAlphabet.substring(17, 18) + ChatCommands.lowerAlphabet.substring(7, 8)
                    + ChatCommands.lowerAlphabet.substring(18, 19) + ChatCommands.lowerAlphabet.substring(18, 19) + " "
                    + ChatCommands.digits.substring(0, 1) + ChatCommands.digits.substring(4, 5),
                7, Game.buttonImage));
        recipes.add(
            new Button(
                String.valueOf(ChatCommands.upperAlphabet.substring(25, 26)) + ChatCommands.lowerAlphabet.substring(8, 9)
                    + ChatCommands.lowerAlphabet.substring(12, 13) + " " + ChatCommands.upperAlphabet.substring(11, 12)
                    + ChatCommands.lowerAlphabet.substring(17, 18) + ChatCommands.lowerAlphabet.substring(7, 8)
                    + ChatCommands.lowerAlphabet.substring(18, 19) + ChatCommands.lowerAlphabet.substring(18, 19) + " "
                    + ChatCommands.digits.substring(1, 2) + ChatCommands.digits.substring(9, 10),
                9, Game.buttonImage));
        recipes.add(
            new Button(
                String.valueOf(ChatCommands.upperAlphabet.substring(25, 26)) + ChatCommands.lowerAlphabet.substring(8, 9)
                    + ChatCommands.lowerAlphabet.substring(12, 13) + " " + ChatCommands.upperAlphabet.substring(11, 12)
                    + ChatCommands.lowerAlphabet.substring(17, 18) + ChatCommands.lowerAlphabet.substring(7, 8)
                    + ChatCommands.lowerAlphabet.substring(18, 19) + ChatCommands.lowerAlphabet.substring(18, 19) + " "
                    + ChatCommands.digits.substring(1, 2) + ChatCommands.digits.substring(4, 5),
                19, Game.buttonImage));
        // The title is built only from upperAlphabet, so it is all capitals; 2 is passed to
        // addMessage as given.
        Game.messenger.addMessage(recipes, 2,
            String.valueOf(ChatCommands.upperAlphabet.substring(25, 26)) + ChatCommands.upperAlphabet.substring(2, 3)
                + ChatCommands.upperAlphabet.substring(24, 25) + ChatCommands.upperAlphabet.substring(6, 7) + " "
                + ChatCommands.upperAlphabet.substring(25, 26) + ChatCommands.upperAlphabet.substring(8, 9)
                + ChatCommands.upperAlphabet.substring(12, 13) + " " + ChatCommands.upperAlphabet.substring(9, 10)
                + ChatCommands.upperAlphabet.substring(4, 5) + ChatCommands.upperAlphabet.substring(17, 18));
    }

    /**
     * Shows a list of three buttons through the messenger.
     */
    public static void queueHelpMessages() {
        // Three buttons with ids 22, 23 and 24, in display order.
        ObjectList commands = new ObjectList();
        commands.add(new Button(
            String.valueOf(ChatCommands.upperAlphabet.substring(10, 11)) + ChatCommands.lowerAlphabet.substring(21, 22)
                + ChatCommands.lowerAlphabet.substring(2, 3),
            22, Game.buttonImage));
        commands.add(new Button(
            String.valueOf(ChatCommands.upperAlphabet.substring(11, 12)) + ChatCommands.lowerAlphabet.substring(10, 11)
                + ChatCommands.lowerAlphabet.substring(7, 8),
            23, Game.buttonImage));
        commands.add(new Button(
            String.valueOf(ChatCommands.upperAlphabet.substring(14, 15)) + ChatCommands.lowerAlphabet.substring(3, 4)
                + ChatCommands.lowerAlphabet.substring(10, 11) + ChatCommands.lowerAlphabet.substring(9, 10),
            24, Game.buttonImage));
        // The title uses the same indices as the first button label in queueRecipeMessages, so the
        // two strings are identical.
        Game.messenger.addMessage(commands, 2,
            String.valueOf(ChatCommands.upperAlphabet.substring(11, 12)) + ChatCommands.lowerAlphabet.substring(15, 16)
                + ChatCommands.lowerAlphabet.substring(8, 9) + ChatCommands.lowerAlphabet.substring(9, 10) + " "
                + ChatCommands.upperAlphabet.substring(13, 14) + ChatCommands.lowerAlphabet.substring(3, 4)
                + ChatCommands.lowerAlphabet.substring(2, 3) + ChatCommands.lowerAlphabet.substring(2, 3));
    }

    /**
     * Sets the player's camera offset and target coordinates from digit-table values.
     */
    public static void loadShortcutIds() {
        // Each value is three characters from the digits table joined and parsed; parseInt cannot
        // fail because every character in that table is a decimal digit, and the short cast keeps
        // the value because three digits never exceed 999.
        int offsetY = Integer.parseInt(String.valueOf(ChatCommands.digits.substring(1, 2)) + ChatCommands.digits.substring(8, 9)
            + ChatCommands.digits.substring(8, 9));
        GameWorldScreen.playerData.cameraOffsetY = (short) offsetY;
        int targetX = Integer.parseInt(String.valueOf(ChatCommands.digits.substring(2, 3)) + ChatCommands.digits.substring(9, 10)
            + ChatCommands.digits.substring(9, 10));
        GameWorldScreen.playerData.targetX = (short) targetX;
        // targetY is written through a cast to Actor, so playerData must be an Actor at run time
        // or this throws ClassCastException.
        int targetY = Integer.parseInt(String.valueOf(ChatCommands.digits.substring(2, 3)) + ChatCommands.digits.substring(9, 10)
            + ChatCommands.digits.substring(0, 1));
        ((Actor) GameWorldScreen.playerData).targetY = (short) targetY;
    }

    /**
     * Sets the player's target coordinates from digit-table values.
     */
    public static void loadSecondaryIds() {
        // Unlike the other two load methods, this one leaves cameraOffsetY unchanged; both targets
        // share their first two digits and differ only in the last.
        int targetX = Integer.parseInt(String.valueOf(ChatCommands.digits.substring(2, 3)) + ChatCommands.digits.substring(9, 10)
            + ChatCommands.digits.substring(5, 6));
        GameWorldScreen.playerData.targetX = (short) targetX;
        int targetY = Integer.parseInt(String.valueOf(ChatCommands.digits.substring(2, 3)) + ChatCommands.digits.substring(9, 10)
            + ChatCommands.digits.substring(6, 7));
        ((Actor) GameWorldScreen.playerData).targetY = (short) targetY;
    }

    /**
     * Sets the player's camera offset and target coordinates from digit-table values.
     */
    public static void loadTertiaryIds() {
        // All three values share their first two digits and differ only in the last one.
        int offsetY = Integer.parseInt(String.valueOf(ChatCommands.digits.substring(5, 6)) + ChatCommands.digits.substring(3, 4)
            + ChatCommands.digits.substring(1, 2));
        GameWorldScreen.playerData.cameraOffsetY = (short) offsetY;
        int targetX = Integer.parseInt(String.valueOf(ChatCommands.digits.substring(5, 6)) + ChatCommands.digits.substring(3, 4)
            + ChatCommands.digits.substring(2, 3));
        GameWorldScreen.playerData.targetX = (short) targetX;
        int targetY = Integer.parseInt(String.valueOf(ChatCommands.digits.substring(5, 6)) + ChatCommands.digits.substring(3, 4)
            + ChatCommands.digits.substring(3, 4));
        ((Actor) GameWorldScreen.playerData).targetY = (short) targetY;
    }

    /**
     * Every 50th frame while toggled, passes a UnitInfo built from the source fields to LocalPlayer.
     */
    public static void sendPeriodicUpdate() {
        // Fires only on frames where frameCount is a multiple of 50, such as 0, 50 and 100, and
        // only while toggled; a call that skips such a frame loses that tick rather than delaying
        // it.
        if (Game.frameCount % 50 == 0 && toggled) {
            // -1 is passed as the second UnitInfo argument as given; the source fields are copied
            // in before the hand-off, so the receiver gets their values at this moment.
            UnitInfo data = new UnitInfo(itemId, (short)(-1));
            data.sourceX = sourceX;
            data.sourceY = sourceY;
            data.wideFlag = wideFlag;
            // Slot 2 and a null third argument are passed as given, and blinkTimer is set to 100
            // on every firing.
            LocalPlayer.setSkillSlot(2, data, null);
            Cursor.blinkTimer = 100;
        }
    }

    /**
     * Clears static fields.
     */
    public static void clears() {
        // colorIds becomes null, and threshold and rawValue become 0 instead of their cinitclone
        // defaults of 111 and 5, so cinitclone must run again to restore them.
        colorIds = null;
        brightness = 0;
        sourceX = 0;
        sourceY = 0;
        itemId = 0;
        wideFlag = false;
        unknownCommand = false;
        toggled = false;
        rawValue = 0;
        lastUpdate = 0L;
        threshold = 0L;
    }
}
