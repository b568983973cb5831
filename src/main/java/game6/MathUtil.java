/*
 * Static helpers: fixed-point trigonometry from a degree table, random number helpers, an integer
 * square root, in-place quicksorts of ObjectList contents by Buff.level or Actor.rank, a
 * passthrough to GameMidlet record storage, time formatting and a rectangle test. The class
 * initializer fills the sine table and creates the Random. initTables must run before cos or
 * atan2Degrees, because cosTable and tanRatioTable only exist after it. clears() nulls every table
 * and the Random, after which those methods throw NullPointerException until the tables are
 * rebuilt.
 */
package game6;

import game6.com.silvershield.onepiece.GameMidlet;

import java.util.Hashtable;
import java.util.Random;

public final class MathUtil {

    /**
     * Sine of each whole degree from 0 to 90, scaled by 1024, so sinTable[30] is 512 and
     * sinTable[90] is 1024.
     */
    private static short[] sinTable;
    private static short[] cosTable;
    /**
     * Tangent of each degree scaled by 1024, in ascending order, so atan2Degrees can scan it from
     * the start.
     */
    private static int[] tanRatioTable;
    private static Random random;

    static {
        Static.regClass(98);
        cinitclone();
    }

    public static void cinitclone() {
        sinTable = new short[91];
        sinTable[0] = 0;
        sinTable[1] = 18;
        sinTable[2] = 36;
        sinTable[3] = 54;
        sinTable[4] = 71;
        sinTable[5] = 89;
        sinTable[6] = 107;
        sinTable[7] = 125;
        sinTable[8] = 143;
        sinTable[9] = 160;
        sinTable[10] = 178;
        sinTable[11] = 195;
        sinTable[12] = 213;
        sinTable[13] = 230;
        sinTable[14] = 248;
        sinTable[15] = 265;
        sinTable[16] = 282;
        sinTable[17] = 299;
        sinTable[18] = 316;
        sinTable[19] = 333;
        sinTable[20] = 350;
        sinTable[21] = 367;
        sinTable[22] = 384;
        sinTable[23] = 400;
        sinTable[24] = 416;
        sinTable[25] = 433;
        sinTable[26] = 449;
        sinTable[27] = 465;
        sinTable[28] = 481;
        sinTable[29] = 496;
        sinTable[30] = 512;
        sinTable[31] = 527;
        sinTable[32] = 543;
        sinTable[33] = 558;
        sinTable[34] = 573;
        sinTable[35] = 587;
        sinTable[36] = 602;
        sinTable[37] = 616;
        sinTable[38] = 630;
        sinTable[39] = 644;
        sinTable[40] = 658;
        sinTable[41] = 672;
        sinTable[42] = 685;
        sinTable[43] = 698;
        sinTable[44] = 711;
        sinTable[45] = 724;
        sinTable[46] = 737;
        sinTable[47] = 749;
        sinTable[48] = 761;
        sinTable[49] = 773;
        sinTable[50] = 784;
        sinTable[51] = 796;
        sinTable[52] = 807;
        sinTable[53] = 818;
        sinTable[54] = 828;
        sinTable[55] = 839;
        sinTable[56] = 849;
        sinTable[57] = 859;
        sinTable[58] = 868;
        sinTable[59] = 878;
        sinTable[60] = 887;
        sinTable[61] = 896;
        sinTable[62] = 904;
        sinTable[63] = 912;
        sinTable[64] = 920;
        sinTable[65] = 928;
        sinTable[66] = 935;
        sinTable[67] = 943;
        sinTable[68] = 949;
        sinTable[69] = 956;
        sinTable[70] = 962;
        sinTable[71] = 968;
        sinTable[72] = 974;
        sinTable[73] = 979;
        sinTable[74] = 984;
        sinTable[75] = 989;
        sinTable[76] = 994;
        sinTable[77] = 998;
        sinTable[78] = 1002;
        sinTable[79] = 1005;
        sinTable[80] = 1008;
        sinTable[81] = 1011;
        sinTable[82] = 1014;
        sinTable[83] = 1016;
        sinTable[84] = 1018;
        sinTable[85] = 1020;
        sinTable[86] = 1022;
        sinTable[87] = 1023;
        sinTable[88] = 1023;
        sinTable[89] = 1024;
        sinTable[90] = 1024;
        new Hashtable<Object, Object>();
        random = new Random();
    }

    public static void initTables() {
        cosTable = new short[91];
        tanRatioTable = new int[91];
        for (int i = 0; i <= 90; i++) {
            // Cosine reuses the sine table mirrored, so cosTable[0] is 1024 and cosTable[90] is 0.
            cosTable[i] = sinTable[90 - i];
            // Only index 90 has a zero cosine, so it gets a large sentinel instead of a division
            // by zero.
            if (cosTable[i] == 0) {
                tanRatioTable[i] = 1000000000;
            } else {
                tanRatioTable[i] = (sinTable[i] << 10) / cosTable[i];
            }
        }
    }

    /**
     * The angle is first folded into 0..359, then each quadrant maps back onto the 0..90 table
     * with the matching sign. For example, 210 degrees returns -sinTable[30], which is -512.
     */
    public static int sin(int angle) {
        angle = normalizeAngle(angle);
        if (angle >= 0 && angle < 90) {
            return sinTable[angle];
        }
        if (angle >= 90 && angle < 180) {
            return sinTable[180 - angle];
        }
        if (angle >= 180 && angle < 270) {
            return -sinTable[angle - 180];
        }
        return -sinTable[360 - angle];
    }

    /**
     * Uses the same quadrant folding as sin, with cosine signs: 120 degrees returns -cosTable[60],
     * which equals -sinTable[30], so -512.
     */
    public static int cos(int angle) {
        angle = normalizeAngle(angle);
        if (angle >= 0 && angle < 90) {
            return cosTable[angle];
        }
        if (angle >= 90 && angle < 180) {
            return -cosTable[180 - angle];
        }
        if (angle >= 180 && angle < 270) {
            return -cosTable[angle - 180];
        }
        return cosTable[360 - angle];
    }

    public static int atan2Degrees(int dy, int dx) {
        if (dy != 0) {
            // The ratio is dx over dy, so the angle is measured from the y axis, and the scan
            // takes the first degree whose scaled tangent reaches it. With dx = dy = 10 the ratio
            // is 1024; degree 44 holds 1005 and degree 45 holds 1024, so the result is 45.
            int ratio = abs((dx << 10) / dy);
            int result = 0;
            for (int i = 0; i <= 90; i++) {
                if (tanRatioTable[i] >= ratio) {
                    result = i;
                    break;
                }
            }
            // The base angle is then placed by the signs: dx 10 with dy -10 gives 180 - 45 = 135,
            // both negative give 225, and dx negative with dy positive gives 360 - 45 = 315.
            if (dx >= 0 && dy < 0) {
                result = 180 - result;
            }
            if (dx < 0 && dy < 0) {
                result += 180;
            }
            if (dx >= 0 || dy < 0) {
                return result;
            }
            return 360 - result;
        }
        // With dy 0 only the sign of dx decides, and dx 0 also gives 270.
        return dx > 0 ? 90 : 270;
    }

    public static int normalizeAngle(int angle) {
        if (angle >= 360) {
            angle %= 360;
        }
        // A negative angle wraps once through the remainder, so -30 becomes 330 and -390 also
        // becomes 330.
        if (angle < 0) {
            angle = 360 + angle % 360;
        }
        return angle;
    }

    public static int abs(int value) {
        if (value < 0) {
            return -value;
        }
        return value;
    }

    public static int nextInt(int bound) {
        // Bounds of 1 or less return 0 without calling Random.nextInt, which rejects non-positive
        // bounds.
        if (bound <= 1) {
            return 0;
        }
        return random.nextInt(bound);
    }

    /**
     * Returns a value in -(bound-1) to bound-1, excluding 0. A bound of 1 or less is treated as 2,
     * so the result is then 1 or -1.
     */
    public static int nextNonZero(int bound) {
        if (bound <= 1) {
            bound = 2;
        }
        int value = 0;
        while (value == 0) {
            value = random.nextInt(bound);
            if (nextInt(2) == 0) {
                value = -value;
            }
        }
        return value;
    }

    /**
     * The magnitude runs from min to max - 1 and is negated half the time. When max is not above
     * min, the result is plus or minus min.
     */
    public static int nextSignedInRange(int min, int max) {
        if (max <= min) {
            max = min + 1;
        }
        int value = min + random.nextInt(max - min);
        if (nextInt(2) == 0) {
            return -value;
        }
        return value;
    }

    public static int nextInRange(int min, int max) {
        if (max <= min) {
            max = min + 1;
        }
        return min + random.nextInt(max - min);
    }

    public static int sqrt(int value) {
        if (value <= 0) {
            return 0;
        }
        // Newton iteration that stops once two successive estimates differ by at most 1. For 100
        // the estimates run 50, 26, 14, 10, 10, giving 10.
        int estimate = (value + 1) / 2;
        int prev;
        do {
            prev = estimate;
            estimate = estimate / 2 + value / (estimate * 2);
        } while (abs(prev - estimate) > 1);
        return estimate;
    }

    public static int manhattanDistance(int x1, int y1, int x2, int y2) {
        return abs(x1 - x2) + abs(y1 - y2);
    }

    public static void saveData(String key, byte[] data) {
        // Any exception from the record store is swallowed, so the caller cannot tell that a save
        // failed.
        try {
            GameMidlet.writeRecord(key, data);
        } catch (Exception e) {
            // Ignore
        }
    }

    public static byte[] loadData(String key) {
        return GameMidlet.readRecord(key);
    }

    public static void sortPlayers(ObjectList list) {
        // Sorts in place by ascending level. An exception is printed, and the rest of that
        // subrange is left unsorted.
        quickSortByLevel(list, 0, list.size() - 1);
    }

    private static void quickSortByLevel(ObjectList list, int start, int end) {
        if (end - start <= 0) {
            return;
        }
        try {
            Buff pivot = (Buff) list.get(end);
            int index = partitionByLevel(list, start, end, pivot.level);
            quickSortByLevel(list, start, index - 1);
            quickSortByLevel(list, index + 1, end);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static int partitionByLevel(ObjectList list, int start, int end, int pivot) {
        // The pivot is the last element's level. left advances to the first level at or above it,
        // and right steps back to the first level at or below it, never below index 0. Once they
        // meet, the pivot element moves to left, whose index is returned as the pivot's final
        // place.
        int left = start - 1;
        int right = end;
        try {
            while (true) {
                if (((Buff) list.get(++left)).level >= pivot) {
                    while (right > 0) {
                        if (((Buff) list.get(--right)).level <= pivot) {
                            break;
                        }
                    }
                    if (left >= right) {
                        break;
                    }
                    swapByLevel(list, left, right);
                }
            }
            swapByLevel(list, left, end);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return left;
    }

    private static void swapByLevel(ObjectList list, int i, int j) {
        Object temp = list.get(j);
        // Elements with equal levels are left in place, since swapping them would not change the
        // order by level.
        if (((Buff) list.get(j)).level != ((Buff) list.get(i)).level) {
            list.set(list.get(i), j);
            list.set(temp, i);
        }
    }

    /**
     * Same quicksort as sortPlayers, keyed on Actor.rank, so the list must hold Actor objects.
     */
    public static void sortByRank(ObjectList list) {
        quickSortByRank(list, 0, list.size() - 1);
    }

    private static void quickSortByRank(ObjectList list, int start, int end) {
        if (end - start <= 0) {
            return;
        }
        try {
            Actor pivot = (Actor) list.get(end);
            int index = partitionByRank(list, start, end, pivot.rank);
            quickSortByRank(list, start, index - 1);
            quickSortByRank(list, index + 1, end);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static int partitionByRank(ObjectList list, int start, int end, int pivot) {
        int left = start - 1;
        int right = end;
        try {
            while (true) {
                if (((Actor) list.get(++left)).rank >= pivot) {
                    while (right > 0) {
                        if (((Actor) list.get(--right)).rank <= pivot) {
                            break;
                        }
                    }
                    if (left >= right) {
                        break;
                    }
                    swapByRank(list, left, right);
                }
            }
            swapByRank(list, left, end);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return left;
    }

    private static void swapByRank(ObjectList list, int i, int j) {
        Object temp = list.get(j);
        if (((Actor) list.get(j)).rank != ((Actor) list.get(i)).rank) {
            list.set(list.get(i), j);
            list.set(temp, i);
        }
    }

    /**
     * A case-sensitive prefix test against SUB_image. Names shorter than nine characters give
     * false, and a null name throws.
     */
    public static boolean isSubImage(String name) {
        if (name.length() >= 9) {
            String substring = name.substring(0, 9);
            if (substring.compareTo("SUB_image") == 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Counts are whole units rounded down: 1500 gives 1 day unit, 61 to 1439 give hours, and 60
     * stays as 60 minutes.
     */
    public static String formatTime(int totalMinutes) {
        if (totalMinutes >= 1440) {
            return (totalMinutes / 1440) + " " + Strings.daysUnit;
        }
        if (totalMinutes > 60) {
            return (totalMinutes / 60) + " " + Strings.hoursUnit;
        }
        return totalMinutes + " " + Strings.minutesUnit;
    }

    public static boolean collides(Inventory a, Inventory b) {
        int x1 = a.x;
        int y1 = a.y;
        int w1 = a.width;
        int h1 = a.height;
        int x2 = b.x;
        int y2 = b.y;
        int w2 = b.width;
        int h2 = b.height;
        // True when one box's x lies in the other's horizontal span and one box's y lies in the
        // other's vertical span. Edges count except where a's y is tested against b. Touching
        // corners count: a at 0,0 sized 10 and b at 10,10 give x2 = 10 and y2 = 10, so the result
        // is true.
        if ((x1 >= x2 && x1 <= x2 + w2 && y1 > y2 && y1 < y2 + h2)
                || (x2 >= x1 && x2 <= x1 + w1 && y2 >= y1 && y2 <= y1 + h1)
                || (x1 >= x2 && x1 <= x2 + w2 && y2 >= y1 && y2 <= y1 + h1)
                || (x2 >= x1 && x2 <= x1 + w1 && y1 > y2 && y1 < y2 + h2)) {
            return true;
        }
        return false;
    }

    public static void clears() {
        sinTable = null;
        cosTable = null;
        tanRatioTable = null;
        random = null;
    }
}
