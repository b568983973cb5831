/*
 * Integer math and shared helpers for the game: fixed-point trigonometry in whole degrees where
 * 1024 stands for 1.0, random numbers, an integer square root, quicksorts that order lists of
 * Combatant by sortKey and Actor2 by sortY, and small formatting and overlap tests. Class loading
 * fills sineTable and the generator through cinitclone, but buildRatioTable has to run before cos
 * or atan2Angle, because cosineTable and ratioTable stay null until then. clears drops every table
 * and the generator, so they must be rebuilt before further use.
 */
package game10;

import game10.com.silvershield.onepiece.GameMidlet;

import java.util.Hashtable;
import java.util.Random;

public final class GameMath
{
    // sine of 0..90 degrees in fixed point, 1024 == 1.0
    private static short[] sineTable;
    private static short[] cosineTable;
    /**
     * Tangent of 0..90 degrees in the same 1024 scale, rising with the index; atan2Angle searches
     * it.
     */
    private static int[] ratioTable;
    private static Random random;
    
    /**
     * Needs sineTable already filled. For each degree i, cos(i) is read as sin(90 - i), and the
     * tangent is the sine scaled by 1024 over the cosine; at 90 the cosine is 0, so a large
     * sentinel stands in for an infinite tangent and the division by zero is avoided.
     */
    public static void buildRatioTable() {
        GameMath.cosineTable = new short[91];
        GameMath.ratioTable = new int[91];
        for (int i = 0; i <= 90; ++i) {
            GameMath.cosineTable[i] = GameMath.sineTable[90 - i];
            if (GameMath.cosineTable[i] == 0) {
                GameMath.ratioTable[i] = 1000000000;
            }
            else {
                // For i = 45, sine and cosine are both 724, giving (724 << 10) / 724 = 1024, a
                // tangent of 1.0.
                GameMath.ratioTable[i] = (GameMath.sineTable[i] << 10) / GameMath.cosineTable[i];
            }
        }
    }
    
    /**
     * Folds the angle into range and reads the first-quadrant table by symmetry: sin(150) reads
     * index 30 and gives 512, while sin(210) gives -512.
     */
    public static int sin(int angle) {
        angle = normalizeAngle(angle);
        if (angle >= 0 && angle < 90) {
            return GameMath.sineTable[angle];
        }
        if (angle >= 90 && angle < 180) {
            return GameMath.sineTable[180 - angle];
        }
        if (angle >= 180 && angle < 270) {
            return -GameMath.sineTable[angle - 180];
        }
        // Covers 270..359, and also 360, which normalizeAngle returns for -360; 360 - angle then
        // reads index 0.
        return -GameMath.sineTable[360 - angle];
    }
    
    /**
     * Same quadrant folding as sin but over cosineTable, so buildRatioTable must have run;
     * cos(120) is -cosineTable[60], which is -512.
     */
    public static int cos(int angle) {
        angle = normalizeAngle(angle);
        if (angle >= 0 && angle < 90) {
            return GameMath.cosineTable[angle];
        }
        if (angle >= 90 && angle < 180) {
            return -GameMath.cosineTable[180 - angle];
        }
        if (angle >= 180 && angle < 270) {
            return -GameMath.cosineTable[angle - 180];
        }
        return GameMath.cosineTable[360 - angle];
    }
    
    /**
     * Gives the direction of (dx, dy) in whole degrees from the positive x axis. It finds the
     * first ratioTable entry at least |dy / dx| in 1024 scale, then places that first-quadrant
     * angle by the signs of dx and dy. Needs buildRatioTable.
     */
    public static int atan2Angle(final int dx, final int dy) {
        if (dx != 0) {
            // Integer division truncates, so a very shallow slope can become 0 and match index 0.
            final int ratio = abs((dy << 10) / dx);
            int i = 0;
            while (i <= 90) {
                // For dx = 10 and dy = 10 the ratio is 1024. Index 44 holds 987 and index 45 holds
                // 1024, so base is 45. The signs then give 45, 135 when dx < 0, 225 when both are
                // negative, and 315 when only dy is negative.
                if (GameMath.ratioTable[i] >= ratio) {
                    final int base = i;
                    int angle = base;
                    if (dy >= 0 && dx < 0) {
                        angle = 180 - base;
                    }
                    if (dy < 0 && dx < 0) {
                        angle = base + 180;
                    }
                    if (dy >= 0 || dx < 0) {
                        return angle;
                    }
                    return 360 - base;
                }
                else {
                    ++i;
                }
            }
            final int base = 0;
            int angle = base;
            if (dy >= 0 && dx < 0) {
                angle = 180 - base;
            }
            if (dy < 0 && dx < 0) {
                angle = base + 180;
            }
            if (dy >= 0 || dx < 0) {
                return angle;
            }
            return 360 - base;
        }
        else {
            // A vertical vector; dy of 0 also lands here and gives 270.
            if (dy > 0) {
                return 90;
            }
            return 270;
        }
    }
    
    /**
     * -30 gives 330 and 725 gives 5, but an exact negative multiple of 360 gives 360 rather than
     * 0.
     */
    public static int normalizeAngle(int angle) {
        if (angle >= 360) {
            angle %= 360;
        }
        if (angle < 0) {
            angle = 360 + angle % 360;
        }
        return angle;
    }
    
    public static int abs(final int value) {
        if (value < 0) {
            return -value;
        }
        return value;
    }
    
    /**
     * Bounds of 1 or less give 0 without using the generator.
     */
    public static int nextRandom(final int bound) {
        if (bound <= 1) {
            return 0;
        }
        return GameMath.random.nextInt(bound);
    }
    
    /**
     * Returns a nonzero value with a random sign. With a bound of 1 or less, the result is 1 or
     * -1.
     */
    public static int nextNonZeroRandom(final int bound) {
        int range;
        if (bound <= 1) {
            range = 2;
        }
        else {
            range = bound;
        }
        // Starts at 0 so the loop runs at least once. A drawn 0 is drawn again, so the result lies
        // in -(range-1)..range-1 excluding 0, and a coin flip picks the sign.
        int value = 0;
        while (value == 0) {
            value = GameMath.random.nextInt(range);
            if (nextRandom(2) == 0) {
                value = -value;
            }
        }
        return value;
    }
    
    /**
     * The magnitude comes from min..max-1 and is negated half the time; when max is not above min
     * the range shrinks to min alone, so (3, 3) gives 3 or -3.
     */
    public static int nextSignedRandomInRange(int min, int max) {
        if (max <= min) {
            max = min + 1;
        }
        int value = min + GameMath.random.nextInt(max - min);
        if (nextRandom(2) == 0) {
            value = -value;
        }
        return value;
    }
    
    public static int nextRandomInRange(int min, int max) {
        if (max <= min) {
            max = min + 1;
        }
        return min + GameMath.random.nextInt(max - min);
    }
    
    /**
     * Newton steps that stop once two estimates differ by at most 1; zero and negative input give
     * 0. For 100 the estimates run 50, 26, 14, 10, 10.
     */
    public static int sqrt(final int value) {
        if (value <= 0) {
            return 0;
        }
        int previous;
        int estimate = (value + 1) / 2;
        do {
            previous = estimate;
            estimate = estimate / 2 + value / (estimate * 2);
        } while (abs(previous - estimate) > 1);
        return estimate;
    }
    
    public static int manhattanDistance(final int x1, final int y1, final int x2, final int y2) {
        return abs(x1 - x2) + abs(y1 - y2);
    }
    
    /**
     * Any exception from saving is swallowed, so the caller never learns of a failed save.
     */
    public static void saveData(final String name, final byte[] data) {
        try {
            GameMidlet.saveRecord(name, data);
        }
        catch (Exception ex) {}
    }
    
    public static byte[] loadData(final String name) {
        return GameMidlet.loadRecord(name);
    }
    
    /**
     * Sorts in place by ascending sortKey, and every element must be a Combatant. For an empty
     * list high is -1, so the first check returns at once.
     */
    public static void sortPlayers(final ObjectList list) {
        quickSortPlayers(list, 0, list.size() - 1);
    }
    
    private static void quickSortPlayers(final ObjectList list, final int low, final int high) {
        if (high - low <= 0) {
            return;
        }
        // An exception such as a failed cast is printed and ends this branch, which leaves that
        // range only partly ordered.
        try {
            final int pivotIndex = partitionPlayers(list, low, high, ((Combatant)list.elementAt(high)).sortKey);
            quickSortPlayers(list, low, pivotIndex - 1);
            quickSortPlayers(list, pivotIndex + 1, high);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Uses the key at high as the pivot. j climbs to a key at or above the pivot and k falls to
     * one not above it, and the two are swapped until they cross; j then trades with high and
     * becomes the pivot's final index. For keys 3, 1, 2 the result is 1, 2, 3 with index 1.
     */
    private static int partitionPlayers(final ObjectList list, final int low, final int high, final int pivot) {
        int j = low - 1;
        int k = high;
        try {
            while (true) {
                ++j;
                if (((Combatant)list.elementAt(j)).sortKey >= pivot) {
                    while (k > 0 && ((Combatant)list.elementAt(--k)).sortKey > pivot) {}
                    if (j >= k) {
                        swapPlayers(list, j, high);
                        return j;
                    }
                    swapPlayers(list, j, k);
                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        return j;
    }
    
    /**
     * Skips the exchange when the keys are equal, because it would not change the order by key.
     */
    private static void swapPlayers(final ObjectList list, final int first, final int second) {
        final Object held = list.elementAt(second);
        if (((Combatant)list.elementAt(second)).sortKey != ((Combatant)list.elementAt(first)).sortKey) {
            list.setElementAt(list.elementAt(first), second);
            list.setElementAt(held, first);
        }
    }
    
    /**
     * Same quicksort as sortPlayers, ordering Actor2 elements by ascending sortY.
     */
    public static void sortMonsters(final ObjectList list) {
        quickSortMonsters(list, 0, list.size() - 1);
    }
    
    private static void quickSortMonsters(final ObjectList list, final int low, final int high) {
        if (high - low <= 0) {
            return;
        }
        try {
            final int pivotIndex = partitionMonsters(list, low, high, ((Actor2)list.elementAt(high)).sortY);
            quickSortMonsters(list, low, pivotIndex - 1);
            quickSortMonsters(list, pivotIndex + 1, high);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    private static int partitionMonsters(final ObjectList list, final int low, final int high, final int pivot) {
        int j = low - 1;
        int k = high;
        try {
            while (true) {
                ++j;
                if (((Actor2)list.elementAt(j)).sortY >= pivot) {
                    while (k > 0 && ((Actor2)list.elementAt(--k)).sortY > pivot) {}
                    if (j >= k) {
                        swapMonsters(list, j, high);
                        return j;
                    }
                    swapMonsters(list, j, k);
                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        return j;
    }
    
    private static void swapMonsters(final ObjectList list, final int first, final int second) {
        final Object held = list.elementAt(second);
        if (((Actor2)list.elementAt(second)).sortY != ((Actor2)list.elementAt(first)).sortY) {
            list.setElementAt(list.elementAt(first), second);
            list.setElementAt(held, first);
        }
    }
    
    /**
     * Names shorter than nine characters are rejected before substring can fail.
     */
    public static boolean isSubImage(final String name) {
        return name.length() >= 9 && name.substring(0, 9).compareTo("SUB_image") == 0;
    }
    
    /**
     * Integer division picks the unit: 3000 gives 2 days and 90 gives 1 hour. Exactly 60 stays in
     * minutes, because the hour test is strictly above 60.
     */
    public static String formatMinutes(final int minutes) {
        if (minutes >= 1440) {
            return minutes / 1440 + " " + Strings.daysLabel;
        }
        if (minutes > 60) {
            return minutes / 60 + " " + Strings.hoursLabel;
        }
        return minutes + " " + Strings.minutesLabel;
    }
    
    /**
     * Reports overlap when a left edge of one rectangle lies within the other's horizontal span
     * and a top edge lies within the vertical span. Edges are included, except that the tests on
     * first.top are strict. Touching sides count, so (0,0,10,10) and (10,0,10,10) overlap.
     */
    public static boolean rectsOverlap(final Spawn first, final Spawn second) {
        final int x1 = first.left;
        final int y1 = first.top;
        final int w1 = first.width;
        final int h1 = first.height;
        final int x2 = second.left;
        final int y2 = second.top;
        final int w2 = second.width;
        final int h2 = second.height;
        return (x1 >= x2 && x1 <= x2 + w2 && y1 > y2 && y1 < y2 + h2) || (x2 >= x1 && x2 <= x1 + w1 && y2 >= y1 && y2 <= y1 + h1) || (x1 >= x2 && x1 <= x2 + w2 && y2 >= y1 && y2 <= y1 + h1) || (x2 >= x1 && x2 <= x1 + w1 && y1 > y2 && y1 < y2 + h2);
    }

    public static void cinitclone() {
        // Sine of 0..90 degrees, 91 entries in 1024 scale.
        GameMath.sineTable = new short[] { 0, 18, 36, 54, 71, 89, 107, 125, 143, 160, 178, 195, 213, 230, 248, 265, 282, 299, 316, 333, 350, 367, 384, 400, 416, 433, 449, 465, 481, 496, 512, 527, 543, 558, 573, 587, 602, 616, 630, 644, 658, 672, 685, 698, 711, 724, 737, 749, 761, 773, 784, 796, 807, 818, 828, 839, 849, 859, 868, 878, 887, 896, 904, 912, 920, 928, 935, 943, 949, 956, 962, 968, 974, 979, 984, 989, 994, 998, 1002, 1005, 1008, 1011, 1014, 1016, 1018, 1020, 1022, 1023, 1023, 1024, 1024 };
        new Hashtable<>();
        GameMath.random = new Random();
    }

    /**
     * After this, the trigonometry and random methods fail until cinitclone and buildRatioTable
     * run again.
     */
    public static void clears() {
        GameMath.sineTable = null;
        GameMath.cosineTable = null;
        GameMath.ratioTable = null;
        GameMath.random = null;
    }

    static {
        Static.regClass(98);
        // Runs once at class load, so only sin and the random methods work without calling
        // buildRatioTable.
        cinitclone();
    }
}
