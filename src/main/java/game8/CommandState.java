package game8;

/**
 * Shared static state written by the command handler and read by the periodic sender. The class
 * also builds the help and sub-menu dialogs and applies the fixed presets.
 */
public class CommandState
{
    public static short[][] itemIds;
    public static int frameDelay;
    public static short targetX;
    public static short targetY;
    public static short targetId;
    public static boolean sendFlag;
    public static boolean unknownCommand;
    public static boolean toggled;
    public static int playerSpeed;
    public static long timeMark;
    public static long threshold;

    static
    {
        game8.Static.regClass(116);
        cinitclone();
    }

    public static void cinitclone()
    {
        // Five rows of three ids each.
        game8.CommandState.itemIds = new short[][] { { 271, 272, 273 }, { 281, 282, 283 }, { 291, 292, 293 }, { 311, 312, 313 }, { 301, 302, 303 } };
        game8.CommandState.frameDelay = 0;
        // clears() sets playerSpeed and threshold to 0 rather than to these values, so cinitclone
        // must run again to restore the defaults.
        game8.CommandState.playerSpeed = 5;
        game8.CommandState.threshold = 111L;
    }

    /**
     * Buttons appear in the order they are added. Each carries its action id: 21, 14, 15, 7, 9,
     * 19. The last label built becomes the dialog title.
     */
    public static void showHelp()
    {
        game8.ObjectList buttons = new game8.ObjectList();
        String label = new StringBuffer(
                String.valueOf(game8.TextConstants.upperAlphabet.substring(11, 12))).append(game8.TextConstants.lowerAlphabet.substring(15,
                16)).append(
                game8.TextConstants.lowerAlphabet.substring(8, 9)).append(game8.TextConstants.lowerAlphabet.substring(9, 10)).append(" ").append(game8.TextConstants.upperAlphabet.substring(13,
                14)).append(game8.TextConstants.lowerAlphabet.substring(3, 4)).append(game8.TextConstants.lowerAlphabet.substring(2, 3)).append(game8.TextConstants.lowerAlphabet.substring(2,
                3)).toString();
        buttons.add(new game8.Button(label, 21, game8.GameState.currentScreen));
        label = new StringBuffer(
                String.valueOf(game8.TextConstants.upperAlphabet.substring(25, 26))).append(game8.TextConstants.lowerAlphabet.substring(8,
                9)).append(
                game8.TextConstants.lowerAlphabet.substring(12, 13)).append(" ").append(game8.TextConstants.upperAlphabet.substring(11,
                12)).append(game8.TextConstants.lowerAlphabet.substring(17, 18)).append(game8.TextConstants.lowerAlphabet.substring(7,
                8)).append(game8.TextConstants.lowerAlphabet.substring(18, 19)).append(game8.TextConstants.lowerAlphabet.substring(18,
                19)).append(" ").append(game8.TextConstants.digitChars.substring(4, 5)).toString();
        // The labels below differ only in their trailing digits, picked from digitChars by index.
        buttons.add(new game8.Button(label, 14, game8.GameState.currentScreen));
        label = new StringBuffer(
                String.valueOf(game8.TextConstants.upperAlphabet.substring(25, 26))).append(game8.TextConstants.lowerAlphabet.substring(8,
                9)).append(
                game8.TextConstants.lowerAlphabet.substring(12, 13)).append(" ").append(game8.TextConstants.upperAlphabet.substring(11,
                12)).append(game8.TextConstants.lowerAlphabet.substring(17, 18)).append(game8.TextConstants.lowerAlphabet.substring(7,
                8)).append(game8.TextConstants.lowerAlphabet.substring(18, 19)).append(game8.TextConstants.lowerAlphabet.substring(18,
                19)).append(" ").append(game8.TextConstants.digitChars.substring(0, 1)).append(game8.TextConstants.digitChars.substring(9,
                10)).toString();
        buttons.add(new game8.Button(label, 15, game8.GameState.currentScreen));
        label = new StringBuffer(
                String.valueOf(game8.TextConstants.upperAlphabet.substring(25, 26))).append(game8.TextConstants.lowerAlphabet.substring(8,
                9)).append(
                game8.TextConstants.lowerAlphabet.substring(12, 13)).append(" ").append(game8.TextConstants.upperAlphabet.substring(11,
                12)).append(game8.TextConstants.lowerAlphabet.substring(17, 18)).append(game8.TextConstants.lowerAlphabet.substring(7,
                8)).append(game8.TextConstants.lowerAlphabet.substring(18, 19)).append(game8.TextConstants.lowerAlphabet.substring(18,
                19)).append(" ").append(game8.TextConstants.digitChars.substring(0, 1)).append(game8.TextConstants.digitChars.substring(4,
                5)).toString();
        buttons.add(new game8.Button(label, 7, game8.GameState.currentScreen));
        label = new StringBuffer(
                String.valueOf(game8.TextConstants.upperAlphabet.substring(25, 26))).append(game8.TextConstants.lowerAlphabet.substring(8,
                9)).append(
                game8.TextConstants.lowerAlphabet.substring(12, 13)).append(" ").append(game8.TextConstants.upperAlphabet.substring(11,
                12)).append(game8.TextConstants.lowerAlphabet.substring(17, 18)).append(game8.TextConstants.lowerAlphabet.substring(7,
                8)).append(game8.TextConstants.lowerAlphabet.substring(18, 19)).append(game8.TextConstants.lowerAlphabet.substring(18,
                19)).append(" ").append(game8.TextConstants.digitChars.substring(1, 2)).append(game8.TextConstants.digitChars.substring(9,
                10)).toString();
        buttons.add(new game8.Button(label, 9, game8.GameState.currentScreen));
        label = new StringBuffer(
                String.valueOf(game8.TextConstants.upperAlphabet.substring(25, 26))).append(game8.TextConstants.lowerAlphabet.substring(8,
                9)).append(
                game8.TextConstants.lowerAlphabet.substring(12, 13)).append(" ").append(game8.TextConstants.upperAlphabet.substring(11,
                12)).append(game8.TextConstants.lowerAlphabet.substring(17, 18)).append(game8.TextConstants.lowerAlphabet.substring(7,
                8)).append(game8.TextConstants.lowerAlphabet.substring(18, 19)).append(game8.TextConstants.lowerAlphabet.substring(18,
                19)).append(" ").append(game8.TextConstants.digitChars.substring(1, 2)).append(game8.TextConstants.digitChars.substring(4,
                5)).toString();
        buttons.add(new game8.Button(label, 19, game8.GameState.currentScreen));
        label = new StringBuffer(
                String.valueOf(game8.TextConstants.upperAlphabet.substring(25, 26))).append(game8.TextConstants.upperAlphabet.substring(2,
                3)).append(
                game8.TextConstants.upperAlphabet.substring(24, 25)).append(game8.TextConstants.upperAlphabet.substring(6, 7)).append(" ").append(game8.TextConstants.upperAlphabet.substring(25,
                26)).append(game8.TextConstants.upperAlphabet.substring(8, 9)).append(game8.TextConstants.upperAlphabet.substring(12,
                13)).append(" ").append(game8.TextConstants.upperAlphabet.substring(9, 10)).append(game8.TextConstants.upperAlphabet.substring(4,
                5)).append(game8.TextConstants.upperAlphabet.substring(17, 18)).toString();
        game8.GameState.popupMenu.show(buttons, 2, label);
    }

    // Sends the stored target every 50 ticks while enabled.
    public static void sendPeriodicUpdate()
    {
        // Fires only on ticks divisible by 50, including tick 0, and only while toggled is on.
        if (((game8.GameState.tick % 50) != 0) || (!(game8.CommandState.toggled)))
            return;

        // The position and flag come from the target fields, which are all zero after clears()
        // until something sets them.
        game8.ItemStack stack = new game8.ItemStack(game8.CommandState.targetId, (short) -1);
        stack.x = game8.CommandState.targetX;
        stack.y = game8.CommandState.targetY;
        stack.flag = game8.CommandState.sendFlag;
        Player.setSlot(2, stack, null);
        // The timer is set to 100 after every send.
        game8.Cursor.timer = 100;
    }

    /**
     * Same dialog mode as showHelp, with action ids 22, 23 and 24. The title is the label built
     * last.
     */
    public static void showSubMenu()
    {
        game8.ObjectList buttons = new game8.ObjectList();
        String label = new StringBuffer(
                String.valueOf(game8.TextConstants.upperAlphabet.substring(10, 11))).append(game8.TextConstants.lowerAlphabet.substring(21,
                22)).append(
                game8.TextConstants.lowerAlphabet.substring(2, 3)).toString();
        buttons.add(new game8.Button(label, 22, game8.GameState.currentScreen));
        label = new StringBuffer(
                String.valueOf(game8.TextConstants.upperAlphabet.substring(11, 12))).append(game8.TextConstants.lowerAlphabet.substring(10,
                11)).append(
                game8.TextConstants.lowerAlphabet.substring(7, 8)).toString();
        buttons.add(new game8.Button(label, 23, game8.GameState.currentScreen));
        label = new StringBuffer(
                String.valueOf(game8.TextConstants.upperAlphabet.substring(14, 15))).append(game8.TextConstants.lowerAlphabet.substring(3,
                4)).append(
                game8.TextConstants.lowerAlphabet.substring(10, 11)).append(game8.TextConstants.lowerAlphabet.substring(9, 10)).toString();
        buttons.add(new game8.Button(label, 24, game8.GameState.currentScreen));
        label = new StringBuffer(
                String.valueOf(game8.TextConstants.upperAlphabet.substring(11, 12))).append(game8.TextConstants.lowerAlphabet.substring(15,
                16)).append(
                game8.TextConstants.lowerAlphabet.substring(8, 9)).append(game8.TextConstants.lowerAlphabet.substring(9, 10)).append(" ").append(game8.TextConstants.upperAlphabet.substring(13,
                14)).append(game8.TextConstants.lowerAlphabet.substring(3, 4)).append(game8.TextConstants.lowerAlphabet.substring(2, 3)).append(game8.TextConstants.lowerAlphabet.substring(2,
                3)).toString();
        game8.GameState.popupMenu.show(buttons, 2, label);
    }

    public static void applyPresetA()
    {
        // Each preset value is three digits picked from digitChars and parsed. At most 999, it
        // fits in a short, so the casts below never wrap.
        String digits = new StringBuffer(
                String.valueOf(game8.TextConstants.digitChars.substring(1, 2))).append(game8.TextConstants.digitChars.substring(8,
                9)).append(game8.TextConstants.digitChars.substring(8, 9)).toString();
        int value = java.lang.Integer.parseInt(digits);
        game8.GameScreen2.game.foodHp = ((short)value);
        digits = new StringBuffer(
                String.valueOf(game8.TextConstants.digitChars.substring(2, 3))).append(game8.TextConstants.digitChars.substring(9,
                10)).append(game8.TextConstants.digitChars.substring(9, 10)).toString();
        value = java.lang.Integer.parseInt(digits);
        game8.GameScreen2.game.sfMaxHp = ((short)value);
        digits = new StringBuffer(
                String.valueOf(game8.TextConstants.digitChars.substring(2, 3))).append(game8.TextConstants.digitChars.substring(9,
                10)).append(game8.TextConstants.digitChars.substring(0, 1)).toString();
        value = java.lang.Integer.parseInt(digits);
        game8.GameScreen2.game.hp = ((short)value);
    }

    /**
     * Leaves foodHp unchanged, unlike the other two presets.
     */
    public static void applyPresetB()
    {
        String digits = new StringBuffer(
                String.valueOf(game8.TextConstants.digitChars.substring(2, 3))).append(game8.TextConstants.digitChars.substring(9,
                10)).append(game8.TextConstants.digitChars.substring(5, 6)).toString();
        int value = java.lang.Integer.parseInt(digits);
        game8.GameScreen2.game.sfMaxHp = ((short)value);
        digits = new StringBuffer(
                String.valueOf(game8.TextConstants.digitChars.substring(2, 3))).append(game8.TextConstants.digitChars.substring(9,
                10)).append(game8.TextConstants.digitChars.substring(6, 7)).toString();
        value = java.lang.Integer.parseInt(digits);
        game8.GameScreen2.game.hp = ((short)value);
    }

    public static void applyPresetC()
    {
        String digits = new StringBuffer(
                String.valueOf(game8.TextConstants.digitChars.substring(5, 6))).append(game8.TextConstants.digitChars.substring(3,
                4)).append(game8.TextConstants.digitChars.substring(1, 2)).toString();
        int value = java.lang.Integer.parseInt(digits);
        game8.GameScreen2.game.foodHp = ((short)value);
        digits = new StringBuffer(
                String.valueOf(game8.TextConstants.digitChars.substring(5, 6))).append(game8.TextConstants.digitChars.substring(3,
                4)).append(game8.TextConstants.digitChars.substring(2, 3)).toString();
        value = java.lang.Integer.parseInt(digits);
        game8.GameScreen2.game.sfMaxHp = ((short)value);
        digits = new StringBuffer(
                String.valueOf(game8.TextConstants.digitChars.substring(5, 6))).append(game8.TextConstants.digitChars.substring(3,
                4)).append(game8.TextConstants.digitChars.substring(3, 4)).toString();
        value = java.lang.Integer.parseInt(digits);
        game8.GameScreen2.game.hp = ((short)value);
    }

    public static void clears()
    {
        // Leaves every field at its zero value, not at the defaults set in cinitclone.
        game8.CommandState.itemIds = null;
        game8.CommandState.frameDelay = 0;
        game8.CommandState.targetX = 0;
        game8.CommandState.targetY = 0;
        game8.CommandState.targetId = 0;
        game8.CommandState.sendFlag = false;
        game8.CommandState.unknownCommand = false;
        game8.CommandState.toggled = false;
        game8.CommandState.playerSpeed = 0;
        game8.CommandState.timeMark = 0L;
        game8.CommandState.threshold = 0L;
    }


}
