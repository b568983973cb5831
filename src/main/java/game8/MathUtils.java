/*
 * Integer trigonometry in degrees, with values scaled by 1024, together with random-number
 * helpers, an integer square root, two in-place quicksorts over ObjectList, and small helpers for
 * records, text and overlap. cinitclone runs from the static block: it fills the sine table for
 * 0..90 and creates the Random. initTables must run after it and before cos or atan2 are used,
 * because those read cosTable and tanTable. sin and cos fold any angle into the 0..90 table
 * through normalizeAngle. clears nulls the tables and the Random, so cinitclone and initTables
 * must run again before the math and random helpers are used.
 */
package game8;

import game8.com.silvershield.onepiece.GameMidlet;

import java.util.Hashtable;
import java.util.Random;

public final class MathUtils {
    // lookup tables and math helpers
    private static short[] sinTable;
    private static short[] cosTable;
    /**
     * tan × 1024 per degree; atan2 scans it in increasing order.
     */
    private static int[] tanTable;
    private static Random random;

    static {
        Static.regClass(98);
        cinitclone();
    }

    public static void cinitclone() {
        // sine values for 0..90 degrees, scaled by 1024
        short[] table;
        (table = new short[91])[1] = 18;
        table[2] = 36;
        table[3] = 54;
        table[4] = 71;
        table[5] = 89;
        table[6] = 107;
        table[7] = 125;
        table[8] = 143;
        table[9] = 160;
        table[10] = 178;
        table[11] = 195;
        table[12] = 213;
        table[13] = 230;
        table[14] = 248;
        table[15] = 265;
        table[16] = 282;
        table[17] = 299;
        table[18] = 316;
        table[19] = 333;
        table[20] = 350;
        table[21] = 367;
        table[22] = 384;
        table[23] = 400;
        table[24] = 416;
        table[25] = 433;
        table[26] = 449;
        table[27] = 465;
        table[28] = 481;
        table[29] = 496;
        table[30] = 512;
        table[31] = 527;
        table[32] = 543;
        table[33] = 558;
        table[34] = 573;
        table[35] = 587;
        table[36] = 602;
        table[37] = 616;
        table[38] = 630;
        table[39] = 644;
        table[40] = 658;
        table[41] = 672;
        table[42] = 685;
        table[43] = 698;
        table[44] = 711;
        table[45] = 724;
        table[46] = 737;
        table[47] = 749;
        table[48] = 761;
        table[49] = 773;
        table[50] = 784;
        table[51] = 796;
        table[52] = 807;
        table[53] = 818;
        table[54] = 828;
        table[55] = 839;
        table[56] = 849;
        table[57] = 859;
        table[58] = 868;
        table[59] = 878;
        table[60] = 887;
        table[61] = 896;
        table[62] = 904;
        table[63] = 912;
        table[64] = 920;
        table[65] = 928;
        table[66] = 935;
        table[67] = 943;
        table[68] = 949;
        table[69] = 956;
        table[70] = 962;
        table[71] = 968;
        table[72] = 974;
        table[73] = 979;
        table[74] = 984;
        table[75] = 989;
        table[76] = 994;
        table[77] = 998;
        table[78] = 1002;
        table[79] = 1005;
        table[80] = 1008;
        table[81] = 1011;
        table[82] = 1014;
        table[83] = 1016;
        table[84] = 1018;
        table[85] = 1020;
        table[86] = 1022;
        table[87] = 1023;
        table[88] = 1023;
        table[89] = 1024;
        table[90] = 1024;
        sinTable = table;
        new Hashtable();
        random = new Random();
    }

    /**
     * Derives cos(a) from sin(90 - a), and tan as (sin << 10) / cos. At 45 degrees both sine and
     * cosine are 724, so tan = 724 × 1024 / 724 = 1024. At 90 degrees the cosine is sinTable[0] =
     * 0, so tan is set to 1000000000 instead of dividing by zero.
     */
    public static void initTables() {
        int angle = 0;
        cosTable = new short[91];
        tanTable = new int[91];

        for (; angle <= 90; ++angle) {
            cosTable[angle] = sinTable[90 - angle];
            if (cosTable[angle] == 0) {
                tanTable[angle] = 1000000000;
            } else {
                tanTable[angle] = (sinTable[angle] << 10) / cosTable[angle];
            }
        }

    }

    /**
     * Maps each quadrant back to 0..90. Example: 210 → third branch → -sinTable[30] = -512.
     * Another: 270 → last branch → -sinTable[90] = -1024.
     */
    public static int sin(int angle) {
        int normalized;
        if ((normalized = normalizeAngle(angle)) >= 0 && normalized < 90) {
            angle = sinTable[normalized];
        } else if (normalized >= 90 && normalized < 180) {
            angle = sinTable[180 - normalized];
        } else if (normalized >= 180 && normalized < 270) {
            angle = -sinTable[normalized - 180];
        } else {
            angle = -sinTable[360 - normalized];
        }

        return angle;
    }

    /**
     * Needs initTables to have run. Example: 120 → -cosTable[60] = -sinTable[30] = -512.
     */
    public static int cos(int angle) {
        int normalized;
        if ((normalized = normalizeAngle(angle)) >= 0 && normalized < 90) {
            angle = cosTable[normalized];
        } else if (normalized >= 90 && normalized < 180) {
            angle = -cosTable[180 - normalized];
        } else if (normalized >= 180 && normalized < 270) {
            angle = -cosTable[normalized - 180];
        } else {
            angle = cosTable[360 - normalized];
        }

        return angle;
    }

    // angle in degrees (0..359) of the vector (dx, dy), looked up in the tangent table
    public static int atan2(int dx, int dy) {
        int angle;
        int result;
        if (dx != 0) {
            int index = 0;

            int ratio;
            // ratio is |dy/dx| × 1024. The loop takes the first degree whose tangent is at least
            // ratio; if there is none, the angle stays 0. Example: dx = 10, dy = 10 → ratio 1024 →
            // first match at degree 45.
            for (angle = ratio = abs((dy << 10) / dx); index <= 90; ++index) {
                if (tanTable[index] >= ratio) {
                    angle = index;
                    break;
                }

                angle = 0;
            }

            result = angle;
            // Quadrant fix-up. dx < 0 gives 180 - angle when dy >= 0, and 180 + angle when dy < 0;
            // dx > 0 with dy < 0 gives 360 - angle. Example: (-10, -10) → 225, and (10, -10) →
            // 315.
            if (dy >= 0 && dx < 0) {
                result = 180 - angle;
            }

            if (dy < 0 && dx < 0) {
                result = 180 + angle;
            }

            if (dy >= 0 || dx < 0) {
                return result;
            }

            angle = 360 - angle;
        } else if (dy > 0) {
            angle = 90;
        } else {
            angle = 270;
        }

        result = angle;
        return result;
    }

    /**
     * Example: -30 → -30 % 360 + 360 = 330. A negative multiple of 360 such as -720 comes out as
     * 360; sin and cos still handle it through their last branch, because 360 - 360 gives index 0.
     */
    public static int normalizeAngle(int angle) {
        if (angle >= 360) {
            angle %= 360;
        }

        if (angle < 0) {
            angle = angle % 360 + 360;
        }

        return angle;
    }

    public static int abs(int value) {
        if (value < 0) {
            value = -value;
        }

        return value;
    }

    /**
     * Returns 0..bound-1. A bound of 1 or less returns 0 without calling nextInt, which throws on
     * a bound of 0 or less.
     */
    public static int randomBelow(int bound) {
        int result;
        if (bound <= 1) {
            result = 0;
        } else {
            result = random.nextInt(bound);
        }

        return result;
    }

    /**
     * Returns a nonzero value in -(bound-1)..bound-1; a bound of 1 or less gives 1 or -1.
     */
    public static int randomNonZero(int bound) {
        if (bound <= 1) {
            bound = 2;
        }

        int result = 0;

        while (result == 0) {
            result = random.nextInt(bound);
            // The sign comes from a separate fair draw, independent of the magnitude.
            if (randomBelow(2) == 0) {
                result = -result;
            }
        }

        return result;
    }

    /**
     * The magnitude lies in min..max-1 and the sign is flipped with a separate fair draw. Example:
     * (3, 7) gives one of ±3 to ±6. If max <= min, the magnitude is always min.
     */
    public static int randomSignedRange(int min, int max) {
        if (max <= min) {
            max = min + 1;
        }

        int result = min + random.nextInt(max - min);
        if (randomBelow(2) == 0) {
            result = -result;
        }

        return result;
    }

    /**
     * Returns min..max-1. If max <= min, the range collapses to min, so (5, 5) always gives 5.
     */
    public static int randomRange(int min, int max) {
        if (max <= min) {
            max = min + 1;
        }

        return min + random.nextInt(max - min);
    }

    /**
     * Newton-style iteration: estimate/2 + value/(2·estimate), starting from (value+1)/2. It stops
     * once successive estimates differ by at most 1. Trace for 100: 50, 26, 14, 10, 10 → 10.
     */
    public static int sqrt(int value) {
        if (value <= 0) {
            return 0;
        } else {
            int estimate = (value + 1) / 2;
            int previous;

            do {
                previous = estimate;
                estimate = estimate / 2 + value / (estimate * 2);
            } while (abs(previous - estimate) > 1);

            return estimate;
        }
    }

    public static int manhattanDistance(int x1, int y1, int x2, int y2) {
        return abs(x1 - x2) + abs(y1 - y2);
    }

    /**
     * Any exception from saving is swallowed, so the caller never learns that a save failed.
     */
    public static void saveBytes(String name, byte[] data) {
        try {
            GameMidlet.saveRecord(name, data);
        } catch (Exception ignored) {
        }

    }


    public static byte[] loadBytes(String name) {
        return GameMidlet.loadRecord(name);
    }

    /**
     * Sorts ascending by Item2.level in place. An empty list gives high = -1, and the range check
     * returns at once.
     */
    public static void sortItems(ObjectList list) {
        quickSortItems(list, 0, list.size() - 1);
    }

    private static void quickSortItems(ObjectList list, int low, int high) {
        try {
            if (high - low <= 0) {
                return;
            }

            // Lomuto-style sort with the last element's level (rank) as the pivot; exceptions are
            // printed and that subrange is left as it is.
            int split = partitionItems(list, low, high, ((Item2) list.get(high)).level);
            quickSortItems(list, low, split - 1);
            quickSortItems(list, split + 1, high);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * left scans up for a level >= pivot, and is stopped at the latest by the pivot element at
     * high. right scans down for a level <= pivot, bounded by index 0 rather than by low. When the
     * two cross, the pivot moves to left, and left is returned as its final index. Trace [3, 1,
     * 2]: swap(0, 1) gives [1, 3, 2], then swap(1, 2) gives [1, 2, 3], and 1 is returned.
     */
    private static int partitionItems(ObjectList list, int low, int high, int pivot) {
        int left = low - 1;
        int right = high;

        try {
            while (true) {
                ++left;
                if (((Item2) list.get(left)).level >= pivot) {
                    while (right > 0) {
                        --right;
                        if (((Item2) list.get(right)).level <= pivot) {
                            break;
                        }
                    }

                    if (left >= right) {
                        swapItems(list, left, high);
                        return left;
                    }

                    swapItems(list, left, right);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return left;
    }

    /**
     * Elements with equal levels are left where they are, because exchanging them would not change
     * the order.
     */
    private static void swapItems(ObjectList list, int first, int second) {
        Object saved = list.get(second);
        if (((Item2) list.get(second)).level != ((Item2) list.get(first)).level) {
            list.set(list.get(first), second);
            list.set(saved, first);
        }

    }

    /**
     * Same algorithm as sortItems, keyed on Unit.sortKey.
     */
    public static void sortUnits(ObjectList list) {
        quickSortUnits(list, 0, list.size() - 1);
    }

    private static void quickSortUnits(ObjectList list, int low, int high) {
        try {
            if (high - low <= 0) {
                return;
            }

            int split = partitionUnits(list, low, high, ((Unit) list.get(high)).sortKey);
            quickSortUnits(list, low, split - 1);
            quickSortUnits(list, split + 1, high);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private static int partitionUnits(ObjectList list, int low, int high, int pivot) {
        int left = low - 1;
        int right = high;

        try {
            while (true) {
                ++left;
                if (((Unit) list.get(left)).sortKey >= pivot) {
                    while (right > 0) {
                        --right;
                        if (((Unit) list.get(right)).sortKey <= pivot) {
                            break;
                        }
                    }

                    if (left >= right) {
                        swapUnits(list, left, high);
                        return left;
                    }

                    swapUnits(list, left, right);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return left;
    }

    private static void swapUnits(ObjectList list, int first, int second) {
        Object saved = list.get(second);
        if (((Unit) list.get(second)).sortKey != ((Unit) list.get(first)).sortKey) {
            list.set(list.get(first), second);
            list.set(saved, first);
        }

    }

    /**
     * Case-sensitive match of the first nine characters against "SUB_image"; names shorter than
     * nine characters give false.
     */
    public static boolean isSubImage(String name) {
        if (name.length() >= 9) {
            String prefix = name.substring(0, 9);
            name = "SUB_image";
            if (prefix.compareTo(name) == 0) {
                return true;
            }
        }

        return false;
    }

    /**
     * Uses the largest unit and truncates. Example: 3000 → "2 " + Strings.days, and 90 → "1 " +
     * Strings.hours. The hours branch needs more than 60, so exactly 60 shows as minutes.
     */
    public static String formatMinutes(int minutes) {
        String text;
        if (minutes >= 1440) {
            text = minutes / 1440 + " " + Strings.days;
        } else if (minutes > 60) {
            text = minutes / 60 + " " + Strings.hours;
        } else {
            text = minutes + " " + Strings.minutes;
        }

        return text;
    }

    /**
     * The four terms cover every combination, so the result is: (x1 lies in [x2, x2+width2] or x2
     * lies in [x1, x1+width1]) and (y1 lies strictly inside (y2, y2+height2) or y2 lies in [y1,
     * y1+height1]). Example: (0, 0, 10, 10) and (5, 5, 10, 10) overlap, because x2 = 5 and y2 = 5
     * both fall inside the first box.
     */
    public static boolean rectsOverlap(Pet first, Pet second) {
        int x1 = first.x;
        int y1 = first.y;
        int width1 = first.width;
        int height1 = first.height;
        int x2 = second.x;
        int y2 = second.y;
        int width2 = second.width;
        int height2 = second.height;
        return x1 >= x2 && x1 <= x2 + width2 && y1 > y2 && y1 < y2 + height2
                || x2 >= x1 && x2 <= x1 + width1 && y2 >= y1 && y2 <= y1 + height1
                || x1 >= x2 && x1 <= x2 + width2 && y2 >= y1 && y2 <= y1 + height1
                || x2 >= x1 && x2 <= x1 + width1 && y1 > y2 && y1 < y2 + height2;
    }

    public static void clears() {
        sinTable = null;
        cosTable = null;
        tanTable = null;
        random = null;
    }

}
