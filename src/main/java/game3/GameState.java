/*
 * Holds the shared state that the chat commands change, and builds the popups and stat presets
 * those commands lead to. openCommandPopup lists six buttons with action ids 21, 14, 15, 7, 9 and
 * 19, and openSubPopup lists three more with ids 22 to 24. Every label, and every number the
 * applyPreset methods write into the hero, is assembled from characters of ChatCommands' strings,
 * so ChatCommands must be initialised first. sendPeriodicUpdate is meant to run once per tick, and
 * while modeEnabled is true it sends an item built from posX, posY, itemId and toggleFlag through
 * Dispatcher on every 50th tick.
 */
package game3;

public class GameState {
    /**
     * Five rows of three short ids each; no code in this file reads them.
     */
    public static short[][] frameIds;
    /**
     * Written by ChatCommands as 100 minus its clamped argument, so it stays within 0 to 100.
     */
    public static int dropRate;
    public static short posX;
    public static short posY;
    public static short itemId;
    public static boolean toggleFlag;
    /**
     * Set by ChatCommands.handleCommand when the input matched none of its prefixes.
     */
    public static boolean invalidCommand;
    /**
     * While true, sendPeriodicUpdate dispatches an item on every 50th tick.
     */
    public static boolean modeEnabled;
    public static int level;
    public static long startTime;
    public static long timeout;

    static {
        // Registers this class with Static under id 116 before initStatics runs.
        Static.regClass(116);
        initStatics();
    }

    public static void initStatics() {
        frameIds = (new short[][] {{
            271, 272, 273
        }, {
            281, 282, 283
        }, {
            291, 292, 293
        }, {
            311, 312, 313
        }, {
            301, 302, 303
        }
        });
        // level starts at 5 and timeout at 111, but clears() sets both to 0, so these starting
        // values come back only through another initStatics call.
        dropRate = 0;
        level = 5;
        timeout = 111L;
    }
    
    /**
     * Each ButtonWidget pairs an assembled label with an action id and Game.buttonStyle. The list
     * and an assembled title are then passed to Game.popup.open with the argument 2, the same
     * value openSubPopup uses.
     */
    public static void openCommandPopup() {
        ObjectList messageList = new ObjectList();
        messageList.add(new ButtonWidget((new StringBuffer(String.valueOf(ChatCommands.upperAlphabet.substring(11, 12)))).append(ChatCommands.lowerAlphabet.substring(15, 16)).append(ChatCommands.lowerAlphabet.substring(8, 9)).append(ChatCommands.lowerAlphabet.substring(9, 10)).append(" ").append(ChatCommands.upperAlphabet.substring(13, 14)).append(ChatCommands.lowerAlphabet.substring(3, 4)).append(ChatCommands.lowerAlphabet.substring(2, 3)).append(ChatCommands.lowerAlphabet.substring(2, 3)).toString(), 21, Game.buttonStyle));
        // This label and the four after it share one assembled stem and differ only in the digits
        // appended from ChatCommands.digits.
        messageList.add(new ButtonWidget((new StringBuffer(String.valueOf(ChatCommands.upperAlphabet.substring(25, 26)))).append(ChatCommands.lowerAlphabet.substring(8, 9)).append(ChatCommands.lowerAlphabet.substring(12, 13)).append(" ").append(ChatCommands.upperAlphabet.substring(11, 12)).append(ChatCommands.lowerAlphabet.substring(17, 18)).append(ChatCommands.lowerAlphabet.substring(7, 8)).append(ChatCommands.lowerAlphabet.substring(18, 19)).append(ChatCommands.lowerAlphabet.substring(18, 19)).append(" ").append(ChatCommands.digits.substring(4, 5)).toString(), 14, Game.buttonStyle));
        messageList.add(new ButtonWidget((new StringBuffer(String.valueOf(ChatCommands.upperAlphabet.substring(25, 26)))).append(ChatCommands.lowerAlphabet.substring(8, 9)).append(ChatCommands.lowerAlphabet.substring(12, 13)).append(" ").append(ChatCommands.upperAlphabet.substring(11, 12)).append(ChatCommands.lowerAlphabet.substring(17, 18)).append(ChatCommands.lowerAlphabet.substring(7, 8)).append(ChatCommands.lowerAlphabet.substring(18, 19)).append(ChatCommands.lowerAlphabet.substring(18, 19)).append(" ").append(ChatCommands.digits.substring(0, 1)).append(ChatCommands.digits.substring(9, 10)).toString(), 15, Game.buttonStyle));
        messageList.add(new ButtonWidget((new StringBuffer(String.valueOf(ChatCommands.upperAlphabet.substring(25, 26)))).append(ChatCommands.lowerAlphabet.substring(8, 9)).append(ChatCommands.lowerAlphabet.substring(12, 13)).append(" ").append(ChatCommands.upperAlphabet.substring(11, 12)).append(ChatCommands.lowerAlphabet.substring(17, 18)).append(ChatCommands.lowerAlphabet.substring(7, 8)).append(ChatCommands.lowerAlphabet.substring(18, 19)).append(ChatCommands.lowerAlphabet.substring(18, 19)).append(" ").append(ChatCommands.digits.substring(0, 1)).append(ChatCommands.digits.substring(4, 5)).toString(), 7, Game.buttonStyle));
        messageList.add(new ButtonWidget((new StringBuffer(String.valueOf(ChatCommands.upperAlphabet.substring(25, 26)))).append(ChatCommands.lowerAlphabet.substring(8, 9)).append(ChatCommands.lowerAlphabet.substring(12, 13)).append(" ").append(ChatCommands.upperAlphabet.substring(11, 12)).append(ChatCommands.lowerAlphabet.substring(17, 18)).append(ChatCommands.lowerAlphabet.substring(7, 8)).append(ChatCommands.lowerAlphabet.substring(18, 19)).append(ChatCommands.lowerAlphabet.substring(18, 19)).append(" ").append(ChatCommands.digits.substring(1, 2)).append(ChatCommands.digits.substring(9, 10)).toString(), 9, Game.buttonStyle));
        messageList.add(new ButtonWidget((new StringBuffer(String.valueOf(ChatCommands.upperAlphabet.substring(25, 26)))).append(ChatCommands.lowerAlphabet.substring(8, 9)).append(ChatCommands.lowerAlphabet.substring(12, 13)).append(" ").append(ChatCommands.upperAlphabet.substring(11, 12)).append(ChatCommands.lowerAlphabet.substring(17, 18)).append(ChatCommands.lowerAlphabet.substring(7, 8)).append(ChatCommands.lowerAlphabet.substring(18, 19)).append(ChatCommands.lowerAlphabet.substring(18, 19)).append(" ").append(ChatCommands.digits.substring(1, 2)).append(ChatCommands.digits.substring(4, 5)).toString(), 19, Game.buttonStyle));
        Game.popup.open(messageList, 2, (new StringBuffer(String.valueOf(ChatCommands.upperAlphabet.substring(25, 26)))).append(ChatCommands.upperAlphabet.substring(2, 3)).append(ChatCommands.upperAlphabet.substring(24, 25)).append(ChatCommands.upperAlphabet.substring(6, 7)).append(" ").append(ChatCommands.upperAlphabet.substring(25, 26)).append(ChatCommands.upperAlphabet.substring(8, 9)).append(ChatCommands.upperAlphabet.substring(12, 13)).append(" ").append(ChatCommands.upperAlphabet.substring(9, 10)).append(ChatCommands.upperAlphabet.substring(4, 5)).append(ChatCommands.upperAlphabet.substring(17, 18)).toString());
    }

    /**
     * Same layout as openCommandPopup but with three buttons. Its title is built from the same
     * characters as the label of action 21 in openCommandPopup.
     */
    public static void openSubPopup() {
        ObjectList messageList = new ObjectList();
        messageList.add(new ButtonWidget((new StringBuffer(String.valueOf(ChatCommands.upperAlphabet.substring(10, 11)))).append(ChatCommands.lowerAlphabet.substring(21, 22)).append(ChatCommands.lowerAlphabet.substring(2, 3)).toString(), 22, Game.buttonStyle));
        messageList.add(new ButtonWidget((new StringBuffer(String.valueOf(ChatCommands.upperAlphabet.substring(11, 12)))).append(ChatCommands.lowerAlphabet.substring(10, 11)).append(ChatCommands.lowerAlphabet.substring(7, 8)).toString(), 23, Game.buttonStyle));
        messageList.add(new ButtonWidget((new StringBuffer(String.valueOf(ChatCommands.upperAlphabet.substring(14, 15)))).append(ChatCommands.lowerAlphabet.substring(3, 4)).append(ChatCommands.lowerAlphabet.substring(10, 11)).append(ChatCommands.lowerAlphabet.substring(9, 10)).toString(), 24, Game.buttonStyle));
        Game.popup.open(messageList, 2, (new StringBuffer(String.valueOf(ChatCommands.upperAlphabet.substring(11, 12)))).append(ChatCommands.lowerAlphabet.substring(15, 16)).append(ChatCommands.lowerAlphabet.substring(8, 9)).append(ChatCommands.lowerAlphabet.substring(9, 10)).append(" ").append(ChatCommands.upperAlphabet.substring(13, 14)).append(ChatCommands.lowerAlphabet.substring(3, 4)).append(ChatCommands.lowerAlphabet.substring(2, 3)).append(ChatCommands.lowerAlphabet.substring(2, 3)).toString());
    }

    /**
     * Each value is a three-character string built from ChatCommands.digits, parsed with
     * Integer.parseInt and narrowed to short. The values go into the hero's hp and mp and into sp,
     * which is reached through an Actor2 cast that throws ClassCastException if hero is not an
     * Actor2.
     */
    public static void applyPresetOne() {
        int val = Integer.parseInt((new StringBuffer(String.valueOf(ChatCommands.digits.substring(1, 2)))).append(ChatCommands.digits.substring(8, 9)).append(ChatCommands.digits.substring(8, 9)).toString());
        GameWorldScreen.hero.hp = (short)val;
        val = Integer.parseInt((new StringBuffer(String.valueOf(ChatCommands.digits.substring(2, 3)))).append(ChatCommands.digits.substring(9, 10)).append(ChatCommands.digits.substring(9, 10)).toString());
        GameWorldScreen.hero.mp = (short)val;
        val = Integer.parseInt((new StringBuffer(String.valueOf(ChatCommands.digits.substring(2, 3)))).append(ChatCommands.digits.substring(9, 10)).append(ChatCommands.digits.substring(0, 1)).toString());
        ((Actor2) (GameWorldScreen.hero)).sp = (short)val;
    }

    /**
     * Sets only mp and sp, leaving hp unchanged.
     */
    public static void applyPresetTwo() {
        int val = Integer.parseInt((new StringBuffer(String.valueOf(ChatCommands.digits.substring(2, 3)))).append(ChatCommands.digits.substring(9, 10)).append(ChatCommands.digits.substring(5, 6)).toString());
        GameWorldScreen.hero.mp = (short)val;
        val = Integer.parseInt((new StringBuffer(String.valueOf(ChatCommands.digits.substring(2, 3)))).append(ChatCommands.digits.substring(9, 10)).append(ChatCommands.digits.substring(6, 7)).toString());
        ((Actor2) (GameWorldScreen.hero)).sp = (short)val;
    }

    /**
     * Sets hp, mp and sp in the same way as applyPresetOne, each from its own digit string.
     */
    public static void applyPresetThree() {
        int val = Integer.parseInt((new StringBuffer(String.valueOf(ChatCommands.digits.substring(5, 6)))).append(ChatCommands.digits.substring(3, 4)).append(ChatCommands.digits.substring(1, 2)).toString());
        GameWorldScreen.hero.hp = (short)val;
        val = Integer.parseInt((new StringBuffer(String.valueOf(ChatCommands.digits.substring(5, 6)))).append(ChatCommands.digits.substring(3, 4)).append(ChatCommands.digits.substring(2, 3)).toString());
        GameWorldScreen.hero.mp = (short)val;
        val = Integer.parseInt((new StringBuffer(String.valueOf(ChatCommands.digits.substring(5, 6)))).append(ChatCommands.digits.substring(3, 4)).append(ChatCommands.digits.substring(3, 4)).toString());
        ((Actor2) (GameWorldScreen.hero)).sp = (short)val;
    }

    public static void sendPeriodicUpdate() {
        // Both conditions must hold: with tick 100 and modeEnabled true it dispatches, but with
        // tick 101 it does not.
        if(Game.tick % 50 == 0 && modeEnabled) {
            // The second constructor argument is -1, and the position and flag are copied from the
            // static fields before the item is dispatched.
            ItemInstance placeholder = new ItemInstance(itemId, (short)-1);
            placeholder.x = posX;
            placeholder.y = posY;
            placeholder.flag = toggleFlag;
            Dispatcher.dispatch(2, placeholder, null);
            // Resets Art.alertTimer to 100 on each send.
            Art.alertTimer = 100;
        }
    }

    /**
     * Unlike initStatics, this leaves every field at zero, false or null, including a null
     * frameIds.
     */
    public static void clears() {
        frameIds = null;
        dropRate = 0;
        posX = 0;
        posY = 0;
        itemId = 0;
        toggleFlag = false;
        invalidCommand = false;
        modeEnabled = false;
        level = 0;
        startTime = 0L;
        timeout = 0L;
    }
}
