/*
 * Integer math helpers on a fixed-point scale of 1024: table-based sine, cosine and inverse
 * tangent, random-number helpers, an integer square root, level and depth sorting of object lists,
 * record save and load, and small text and rectangle checks. cinitclone builds the sine table and
 * the random generator, and initTables then derives the cosine and tangent tables from the sine
 * table, so it must run after cinitclone and before cos or atan2. clears drops all four, after
 * which the table and random methods need both setup calls again.
 */
package game7;

import g.com.silvershield.onepiece.GameMidlet;

import java.util.Hashtable;
import java.util.Random;

// Math utility
public final class MathUtil {

    // Sine table 0-90°
    private static short[] sinTable;

    // Cosine table
    private static short[] cosTable;

    // Tangent table
    private static int[] tanTable;

    // Random number generator
    private static Random random;
    static {
        Static.regClass(98);
        cinitclone();
    }

    public static void cinitclone() {
        // Sine table — 0 to 90 degrees, scaled by 1024
        int[] sineValues = {
            0, 18, 36, 54, 71, 89, 107, 125, 143, 160, // 0-9
            178, 195, 213, 230, 248, 265, 282, 299, 316, 333, //  10-19
            350, 367, 384, 400, 416, 433, 449, 465, 481, 496, // 20-29
            512, 527, 543, 558, 573, 587, 602, 616, 630, 644, // 30-39
            658, 672, 685, 698, 711, 724, 737, 749, 761, 773, // 40-49
            784, 796, 807, 818, 828, 839, 849, 859, 868, 878, // 50-59
            887, 896, 904, 912, 920, 928, 935, 943, 949, 956, // 60-69
            962, 968, 974, 979, 984, 989, 994, 998, 1002, 1005, // 70-79
            1008, 1011, 1014, 1016, 1018, 1020, 1022, 1023, 1023, 1024, // 80-89
            1024 // 90
        };
        new Hashtable();
        random = new Random();
        // Entry i is sin(i degrees) times 1024, for example entry 30 is 512, so sin and cos
        // results lie in -1024 to 1024.
        sinTable = new short[sineValues.length];
        for (int i = 0; i < sineValues.length; i++) {
            sinTable[i] = (short) sineValues[i];
        }
    }

    // Initialize lookup tables
    public static void initTables() {
        cosTable = new short[91];
        tanTable = new int[91];

        for (int i = 0; i <= 90; i++) {
            // cos(i) is read as sin(90 - i), so cosTable[90] is 0 and gets the large sentinel
            // below rather than a division by zero.
            cosTable[i] = sinTable[90 - i];
            if (cosTable[i] == 0) {
                tanTable[i] = 1000000000;
            } else {
                // The tangent is also scaled by 1024: for 45 degrees, (724 << 10) / 724 = 1024.
                tanTable[i] = (sinTable[i] << 10) / cosTable[i]; // shift by 10
            }
        }
    }

    // Sin via lookup
    public static int sin(int angleDeg) {
        // Each quadrant folds onto the 0-90 table: sin(100) reads entry 80 (1008), sin(200) reads
        // entry 20 negated (-350), sin(300) reads entry 60 negated (-887).
        int angle = normalizeAngle(angleDeg);
        if (angle >= 0 && angle < 90) {
            return sinTable[angle];
        } else if (angle >= 90 && angle < 180) {
            return sinTable[180 - angle];
        } else if (angle >= 180 && angle < 270) {
            return -sinTable[angle - 180];
        } else {
            return -sinTable[360 - angle];
        }
    }

    // Cos via lookup
    public static int cos(int angleDeg) {
        // Signs follow cosine by quadrant: cos(120) is -cosTable[60] = -sinTable[30] = -512, and
        // cos(300) is cosTable[60] = 512.
        int angle = normalizeAngle(angleDeg);
        if (angle >= 0 && angle < 90) {
            return cosTable[angle];
        } else if (angle >= 90 && angle < 180) {
            return -cosTable[180 - angle];
        } else if (angle >= 180 && angle < 270) {
            return -cosTable[angle - 180];
        } else {
            return cosTable[360 - angle];
        }
    }

    // Atan2 via linear search of the tangent table
    public static int atan2(int dx, int dy) {
        int result;
        if (dx != 0) {
            // |dy/dx| is scaled by 1024 to match tanTable, and the loop takes the first angle
            // whose tangent is at least that ratio. Example: dx = 1024, dy = 1024 gives 1024;
            // entry 44 is 987 and entry 45 is 1024, so the result is 45.
            int ratio = ((dy << 10) / dx); // scale by 1024
            ratio = abs(ratio);
            result = 0;
            for (int i = 0; i <= 90; i++) {
                if (tanTable[i] >= ratio) {
                    result = i;
                    break;
                }
            }
            // The first-quadrant angle is then placed by the signs: dx < 0 with dy >= 0 gives 180
            // - a, both negative gives 180 + a, dx > 0 with dy < 0 gives 360 - a. For dx = -1024,
            // dy = 1024 the result is 135.
            if (dy >= 0 && dx < 0) {
                result = 180 - result;
            }
            if (dy < 0 && dx < 0) {
                result = 180 + result;
            }
            if (dy >= 0 || dx < 0) {
                ;
            } else {
                result = 360 - result;
            }
        } else {
            // With dx zero, a dy of zero also lands on 270.
            result = (dy > 0) ? 90 : 270;
        }
        return result;
    }

    // Normalize angle to 0-359 range
    public static int normalizeAngle(int angle) {
        // Example: 725 becomes 5 and -30 becomes 330; a negative multiple of 360 such as -360
        // comes back as 360, which sin and cos take in their last branch as 0 degrees.
        if (angle >= 360) {
            angle = angle % 360;
        }
        if (angle < 0) {
            angle = 360 + (angle % 360);
        }
        return angle;
    }

    // Absolute value
    public static int abs(int x) {
        if (x < 0) {
            x = -x;
        }
        return x;
    }

    // Random int in range [0, maxExclusive)
    public static int nextIntBelow(int maxExclusive) {
        // Bounds of 1 or less return 0 without drawing, which also keeps Random.nextInt from
        // getting a zero or negative bound.
        if (maxExclusive <= 1) {
            return 0;
        }
        return random.nextInt(maxExclusive);
    }

    // Random non-zero int with random sign
    public static int nextNonZeroInt(int range) {
        if (range <= 1) {
            range = 2;
        }
        int val = 0;
        while (val == 0) {
            // Zero is drawn again until a non-zero value comes up, so the result is in -(range-1)
            // to range-1 without 0. A range of 1 or less is raised to 2, so the result is 1 or -1.
            val = random.nextInt(range);
            if (nextIntBelow(2) == 0) {
                val = -val;
            }
        }
        return val;
    }

    // Random in range [minVal, maxVal) with random sign
    public static int randomSignedInRange(int minVal, int maxVal) {
        // Example: (3, 6) gives 3, 4 or 5, each negated half the time; when maxVal is not above
        // minVal the result is minVal or -minVal.
        if (maxVal <= minVal) {
            maxVal = minVal + 1;
        }
        int val = minVal + random.nextInt(maxVal - minVal);
        if (nextIntBelow(2) == 0) {
            val = -val;
        }
        return val;
    }

    // Non-negative random in range [minVal, maxVal)
    public static int randomIntInRange(int minVal, int maxVal) {
        // Same bound repair as randomSignedInRange without the sign flip, so (3, 6) gives 3 to 5.
        if (maxVal <= minVal) {
            maxVal = minVal + 1;
        }
        return minVal + random.nextInt(maxVal - minVal);
    }

    // Newton's method square root
    public static int sqrt(int value) {
        if (value <= 0) {
            return 0;
        }
        int prev;
        // Each step adds half the guess to value over twice the guess, both in integer division.
        // Trace for 100: 50, 26, 14, 10, 10, stopping once two guesses differ by at most 1.
        int guess = (value + 1) / 2;
        do {
            prev = guess;
            guess = guess / 2 + value / (guess * 2);
        } while (abs(prev - guess) > 1);

        return guess;
    }

    // Manhattan distance
    public static int manhattanDistance(int x1, int y1, int x2, int y2) {
        return abs(x1 - x2) + abs(y1 - y2);
    }

    // Save byte array under a key, ignoring errors
    public static void saveData(String key, byte[] data) {
        // Any exception from the record store is dropped, so a failed save gives the caller no
        // sign.
        try {
            GameMidlet.saveRecord(key, data);
        } catch (Exception e) {
        }
    }

    // Load byte array stored under a key
    public static byte[] loadData(String key) {
        return GameMidlet.loadRecord(key);
    }

    // Sort by level ascending
    public static void sortPagesByLevel(ObjectList array) {
        // An empty list passes hi = -1 and a single item hi = 0, and both return at once.
        quickSortByLevel(array, 0, array.size() - 1);
    }

    // QuickSort by level
    private static void quickSortByLevel(ObjectList array, int lo, int hi) {
        if (hi - lo <= 0) {
            return;
        }
        try {
            Friend pivot = (Friend) array.get(hi);
            // The last element of the range is the pivot; any exception, such as an element that
            // is not a Friend, is printed and that range is left as it is.
            int splitPos = partitionByLevel(array, lo, hi, pivot.level);
            quickSortByLevel(array, lo, splitPos - 1);
            quickSortByLevel(array, splitPos + 1, hi);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // Partition by level
    private static int partitionByLevel(ObjectList array, int lo, int hi,
                                        int pivotLevel) {
        int i = lo - 1;
        int j = hi;
        try {
            do {
                // The i scan stops at hi at the latest, because the pivot's own level is not below
                // pivotLevel; the j scan is kept from going below index 0.
                while (((Friend) array.get(++i)).level < pivotLevel) {}
                while (j > 0 && ((Friend) array.get(--j)).level > pivotLevel) {}
                if (i >= j) {
                    break;
                }
                swapByLevel(array, i, j);
            } while (true);
            // The pivot moves into slot i, which is returned as its final position.
            swapByLevel(array, i, hi);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return i;
    }

    // Swap elements when their levels differ
    private static void swapByLevel(ObjectList array, int left, int right) {
        Object temp = array.get(right);
        // Swaps between equal levels are skipped, as they would not change the order by level.
        if (((Friend) array.get(right)).level !=
                ((Friend) array.get(left)).level) {
            array.set(array.get(left), right);
            array.set(temp, left);
        }
    }

    // Sort actors by depth ascending
    public static void sortByPriority(ObjectList list) {
        // Same scheme as sortPagesByLevel keyed on Actor.depth, so lower depth values end up
        // first.
        quickSortByPriority(list, 0, list.size() - 1);
    }

    // QuickSort by actor depth
    private static void quickSortByPriority(ObjectList list, int lo, int hi) {
        if (hi - lo <= 0) {
            return;
        }
        try {
            Actor entity = (Actor) list.get(hi);
            int partPos = partitionByPriority(list, lo, hi, entity.depth);
            quickSortByPriority(list, lo, partPos - 1);
            quickSortByPriority(list, partPos + 1, hi);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // Partition by actor depth
    private static int partitionByPriority(ObjectList list, int lo, int hi,
                                           int priority) {
        int i = lo - 1;
        int j = hi;
        try {
            do {
                while (((Actor) list.get(++i)).depth < priority) {}
                while (j > 0 && ((Actor) list.get(--j)).depth > priority) {}
                if (i >= j) {
                    break;
                }
                swapByPriority(list, i, j);
            } while (true);
            swapByPriority(list, i, hi);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return i;
    }

    // Swap elements when their depths differ
    private static void swapByPriority(ObjectList list, int left, int right) {
        Object temp = list.get(right);
        if (((Actor) list.get(right)).depth != ((Actor) list.get(left)).depth) {
            list.set(list.get(left), right);
            list.set(temp, left);
        }
    }

    // Check if file is a sub-image variant
    public static boolean isSubImageName(String name) {
        if (name.length() >= 9) {
            String prefix = name.substring(0, 9);
            // Case-sensitive match on the first nine characters; names shorter than nine never
            // match.
            if (prefix.compareTo("SUB_image") == 0) {
                return true;
            }
        }
        return false;
    }

    // Format duration as days/hours/minutes
    public static String formatDuration(int totalMinutes) {
        // Example: 3000 gives "2 " plus Texts.days, 90 gives "1 " plus Texts.hours, and exactly 60
        // gives "60 " plus Texts.minutes, because the hour case needs more than 60.
        if (totalMinutes >= 1440) {
            return (totalMinutes / 1440) + " " + Texts.days;
        }
        if (totalMinutes > 60) {
            return (totalMinutes / 60) + " " + Texts.hours;
        }
        return totalMinutes + " " + Texts.minutes;
    }

    // Check overlap between two rectangles
    public static boolean rectsOverlap(Inventory rect1, Inventory rect2) {
        int x1 = rect1.x;
        int y1 = rect1.y;
        int w1 = rect1.w;
        int h1 = rect1.h;
        int x2 = rect2.x;
        int y2 = rect2.y;
        int w2 = rect2.w;
        int h2 = rect2.h;

        // The four clauses pair each x test (x1 inside the second x span, or x2 inside the first)
        // with each y test, so for non-negative sizes the result is whether both the x spans and
        // the y spans meet. Touching edges count, except when y1 equals y2 + h2, where the y1 test
        // is strict; (0,0,10,10) and (10,0,5,5) overlap.
        if ((x1 >= x2 && x1 <= x2 + w2 && y1 > y2 &&
                y1 < y2 + h2) ||
                (x2 >= x1 && x2 <= x1 + w1 && y2 >= y1 &&
                        y2 <= y1 + h1) ||
                (x1 >= x2 && x1 <= x2 + w2 && y2 >= y1 &&
                        y2 <= y1 + h1) ||
                (x2 >= x1 && x2 <= x1 + w1 && y1 > y2 &&
                        y1 < y2 + h2)) {
            return true;
        }
        return false;
    }

    public static void clears() {
        sinTable = null;
        cosTable = null;
        tanTable = null;
        random = null;
    }
}
