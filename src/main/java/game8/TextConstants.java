package game8;

/**
 * Holds the character tables from which command prefixes and on-screen labels are assembled by
 * substring index, plus the state of the loading-dot animation.
 */
public class TextConstants
{
    public static String lowerAlphabet;
    public static String upperAlphabet;
    public static String digitChars;
    public static String accentChar;
    public static long lastTickTime;
    public static int dotPhase;

    static
    {
        game8.Static.regClass(115);
        cinitclone();
    }

    /**
     * Every substring index in the program depends on the exact order and length of these tables.
     * The two alphabets have 26 characters in the same key order, so one index gives the same
     * letter in either case. digitChars has 10 characters and accentChar has 1.
     */
    public static void cinitclone()
    {
        lowerAlphabet = "qwertyuiopasdfghjklzxcvbnm";
        upperAlphabet = "QWERTYUIOPASDFGHJKLZXCVBNM";
        digitChars = "1234567890";
        accentChar = "\u00e1";
    }

    // Each branch matches a command prefix assembled from the alphabet tables.
    public static void handleCommand(String command)
    {
        // Reset first so that only the final else leaves it set. A matched branch counts as known
        // even if parsing its argument then throws.
        game8.CommandState.unknownCommand = false;
        // Prefixes are tested in order with startsWith, so a prefix that also begins a later one
        // would shadow it. A null command throws here.
        if (command.startsWith(new StringBuffer(
                String.valueOf(
                game8.TextConstants.lowerAlphabet.substring(25, 26))).append(
                game8.TextConstants.lowerAlphabet.substring(2, 3)).append(
                game8.TextConstants.lowerAlphabet.substring(24, 25)).append(
                game8.TextConstants.lowerAlphabet.substring(6, 7)).toString()))
        {
            game8.CommandState.showHelp();
        }
        else if (command.startsWith(new StringBuffer(
                String.valueOf(
                game8.TextConstants.lowerAlphabet.substring(12, 13))).append(
                game8.TextConstants.lowerAlphabet.substring(18, 19)).append(
                game8.TextConstants.lowerAlphabet.substring(25, 26)).toString()))
        {
            // The number must follow the three-character prefix directly. A missing or non-numeric
            // tail throws NumberFormatException, which this method does not catch.
            int value = java.lang.Integer.parseInt(command.substring(3));
            // The shown value ends up as 90, anything from 111 to 333, or 345. For example, 50
            // shows as 90 and 400 shows as 345.
            if (value < 111)
            {
                value = 90;
            }

            if (value > 333)
            {
                value = 345;
            }

            game8.GameScreen2.game.message = new StringBuffer(
                    String.valueOf(game8.TextConstants.upperAlphabet.substring(9, 10))).append(
                    game8.TextConstants.upperAlphabet.substring(4, 5)).append(
                    game8.TextConstants.upperAlphabet.substring(17, 18)).append(": ").append(
                    game8.TextConstants.upperAlphabet.substring(12, 13)).append(
                    game8.TextConstants.upperAlphabet.substring(2, 3)).append(
                    game8.TextConstants.upperAlphabet.substring(18, 19)).append(
                    game8.TextConstants.upperAlphabet.substring(10, 11)).append(
                    game8.TextConstants.upperAlphabet.substring(5, 6)).append(" ").append(value).toString();
        }
        else if (command.startsWith(new StringBuffer(
                String.valueOf(
                game8.TextConstants.lowerAlphabet.substring(11, 12))).append(
                game8.TextConstants.lowerAlphabet.substring(9, 10)).append(
                game8.TextConstants.lowerAlphabet.substring(19, 20)).toString()))
        {
            // The input is clamped to 0..100 and frameDelay stores its complement. For example, 30
            // gives frameDelay 70 and 120 gives 0.
            int value = java.lang.Integer.parseInt(command.substring(3));
            if (value < 0)
            {
                value = 0;
            }

            if (value > 100)
            {
                value = 100;
            }

            game8.CommandState.frameDelay = 100 - value;
            game8.GameScreen2.game.message = new StringBuffer(
                    String.valueOf(game8.TextConstants.upperAlphabet.substring(9, 10))).append(
                    game8.TextConstants.upperAlphabet.substring(4, 5)).append(
                    game8.TextConstants.upperAlphabet.substring(17, 18)).append(": ").append(
                    game8.TextConstants.upperAlphabet.substring(11, 12)).append(
                    game8.TextConstants.upperAlphabet.substring(9, 10)).append(
                    game8.TextConstants.upperAlphabet.substring(2, 3)).append(
                    game8.TextConstants.upperAlphabet.substring(2, 3)).append(
                    game8.TextConstants.upperAlphabet.substring(12, 13)).append(" ").append(value).toString();
        }
        else if (command.startsWith(new StringBuffer(
                String.valueOf(
                game8.TextConstants.lowerAlphabet.substring(4, 5))).append(
                game8.TextConstants.lowerAlphabet.substring(12, 13)).append(
                game8.TextConstants.lowerAlphabet.substring(21, 22)).append(
                game8.TextConstants.lowerAlphabet.substring(19, 20)).toString()))
        {
            // The argument starts after the four-character prefix and is stored without any range
            // check, so negative values are kept.
            int value = java.lang.Integer.parseInt(command.substring(4));
            game8.CommandState.playerSpeed = value;
            game8.GameScreen2.game.message = new StringBuffer(
                    String.valueOf(game8.TextConstants.upperAlphabet.substring(9, 10))).append(
                    game8.TextConstants.upperAlphabet.substring(4, 5)).append(
                    game8.TextConstants.upperAlphabet.substring(17, 18)).append(": ").append(
                    game8.TextConstants.upperAlphabet.substring(4, 5)).append(
                    game8.TextConstants.upperAlphabet.substring(12, 13)).append(
                    game8.TextConstants.upperAlphabet.substring(21, 22)).append(" ").append(value).toString();
        }
        else if (command.startsWith(new StringBuffer(
                String.valueOf(
                game8.TextConstants.lowerAlphabet.substring(10, 11))).append(
                game8.TextConstants.lowerAlphabet.substring(11, 12)).append(
                game8.TextConstants.lowerAlphabet.substring(17, 18)).append(
                game8.TextConstants.lowerAlphabet.substring(7, 8)).append(
                game8.TextConstants.lowerAlphabet.substring(18, 19)).append(
                game8.TextConstants.lowerAlphabet.substring(18, 19)).toString()))
        {
            // Each match flips the flag, and sendPeriodicUpdate reads it. The suffix of the
            // message reflects the new state.
            game8.CommandState.toggled = !game8.CommandState.toggled;
            game8.GameScreen2.game.message = new StringBuffer(
                    String.valueOf(game8.TextConstants.upperAlphabet.substring(9, 10))).append(
                    game8.TextConstants.upperAlphabet.substring(4, 5)).append(
                    game8.TextConstants.upperAlphabet.substring(17, 18)).append(": ").append(
                    game8.TextConstants.upperAlphabet.substring(10, 11)).append(
                    game8.TextConstants.lowerAlphabet.substring(6, 7)).append(
                    game8.TextConstants.lowerAlphabet.substring(4, 5)).append(
                    game8.TextConstants.lowerAlphabet.substring(8, 9)).append(" ").append(
                    game8.TextConstants.upperAlphabet.substring(14, 15)).append(
                    game8.TextConstants.accentChar.substring(0, 1)).append(
                    game8.TextConstants.lowerAlphabet.substring(24, 25)).append(
                    game8.CommandState.toggled
                    ? new StringBuffer(" ").append(game8.TextConstants.upperAlphabet.substring(8, 9)).append(
                    game8.TextConstants.upperAlphabet.substring(24, 25)).toString()
                    : new StringBuffer(" ").append(game8.TextConstants.upperAlphabet.substring(8, 9)).append(
                    game8.TextConstants.upperAlphabet.substring(13, 14)).append(
                    game8.TextConstants.upperAlphabet.substring(13, 14)).toString()).toString();
        }
        else
        {
            game8.CommandState.unknownCommand = true;
        }
    }

    /**
     * World-screen overlay (GameScreen2.paint, last step): the running label while the command
     * toggle (CommandState.toggled, the periodic sender) is on. No copy keeps the original body.
     */
    public static void paintAll(game8.GfxContext gfx)
    {
        if (game8.CommandState.toggled)
        {
            drawLoading(gfx);
        }
    }

    /**
     * The base label is drawn at (5, 74) on every call. A dotted copy is then drawn over it at the
     * same spot. Phase 0 adds one dot, 1 adds two, 2 adds three and 3 adds none.
     */
    public static void drawLoading(game8.GfxContext gfx)
    {
        game8.Fonts.renderer.drawString(gfx,
                new StringBuffer(
                String.valueOf(game8.TextConstants.upperAlphabet.substring(9, 10))).append(game8.TextConstants.upperAlphabet.substring(4,
                5)).append(game8.TextConstants.upperAlphabet.substring(17, 18)).append(" ").append(game8.TextConstants.lowerAlphabet.substring(9,
                10)).append(game8.TextConstants.lowerAlphabet.substring(3, 4)).append(game8.TextConstants.lowerAlphabet.substring(8,
                9)).toString(), 5, 74, 0);
        // advance the trailing-dot animation every 300 ms
        long now = java.lang.System.currentTimeMillis();
        // lastTickTime starts at 0, so the first call always advances. A call that advances the
        // phase returns before the dotted draw, so that frame shows only the base label.
        if (now - game8.TextConstants.lastTickTime > 300L)
        {
            if (game8.TextConstants.dotPhase == 0)
            {
                game8.TextConstants.dotPhase = 1;
                game8.TextConstants.lastTickTime = java.lang.System.currentTimeMillis();
                return;
            }

            if (game8.TextConstants.dotPhase == 1)
            {
                game8.TextConstants.dotPhase = 2;
                game8.TextConstants.lastTickTime = java.lang.System.currentTimeMillis();
                return;
            }

            if (game8.TextConstants.dotPhase == 2)
            {
                game8.TextConstants.dotPhase = 3;
                game8.TextConstants.lastTickTime = java.lang.System.currentTimeMillis();
                return;
            }

            if (game8.TextConstants.dotPhase == 3)
            {
                game8.TextConstants.dotPhase = 0;
                game8.TextConstants.lastTickTime = java.lang.System.currentTimeMillis();
                return;
            }
        }

        // Phase 3 matches none of these, so for one step the label appears without dots.
        if (game8.TextConstants.dotPhase == 0)
            game8.Fonts.renderer.drawString(gfx,
                    new StringBuffer(
                    String.valueOf(
                    new StringBuffer(
                    String.valueOf(
                    new StringBuffer(
                    String.valueOf(game8.TextConstants.upperAlphabet.substring(9, 10))).append(game8.TextConstants.upperAlphabet.substring(4,
                    5)).append(game8.TextConstants.upperAlphabet.substring(17, 18)).append(" ").append(game8.TextConstants.lowerAlphabet.substring(9,
                    10)).append(game8.TextConstants.lowerAlphabet.substring(3, 4)).append(game8.TextConstants.lowerAlphabet.substring(8,
                    9)).toString())).append(".").toString())).toString(), 5, 74, 0);

        if (game8.TextConstants.dotPhase == 1)
            game8.Fonts.renderer.drawString(gfx,
                    new StringBuffer(
                    String.valueOf(
                    new StringBuffer(
                    String.valueOf(
                    new StringBuffer(
                    String.valueOf(game8.TextConstants.upperAlphabet.substring(9, 10))).append(game8.TextConstants.upperAlphabet.substring(4,
                    5)).append(game8.TextConstants.upperAlphabet.substring(17, 18)).append(" ").append(game8.TextConstants.lowerAlphabet.substring(9,
                    10)).append(game8.TextConstants.lowerAlphabet.substring(3, 4)).append(game8.TextConstants.lowerAlphabet.substring(8,
                    9)).toString())).append("..").toString())).toString(), 5, 74, 0);

        if (game8.TextConstants.dotPhase == 2)
            game8.Fonts.renderer.drawString(gfx,
                    new StringBuffer(
                    String.valueOf(
                    new StringBuffer(
                    String.valueOf(
                    new StringBuffer(
                    String.valueOf(game8.TextConstants.upperAlphabet.substring(9, 10))).append(game8.TextConstants.upperAlphabet.substring(4,
                    5)).append(game8.TextConstants.upperAlphabet.substring(17, 18)).append(" ").append(game8.TextConstants.lowerAlphabet.substring(9,
                    10)).append(game8.TextConstants.lowerAlphabet.substring(3, 4)).append(game8.TextConstants.lowerAlphabet.substring(8,
                    9)).toString())).append("...").toString())).toString(), 5, 74, 0);

    }

    public static void clears()
    {
        // After this, any method that indexes the tables throws NullPointerException until
        // cinitclone runs again.
        game8.TextConstants.lowerAlphabet = null;
        game8.TextConstants.upperAlphabet = null;
        game8.TextConstants.digitChars = null;
        game8.TextConstants.accentChar = null;
        game8.TextConstants.lastTickTime = 0L;
        game8.TextConstants.dotPhase = 0;
    }


}
