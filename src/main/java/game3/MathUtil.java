/*
 * Static math and utility helpers. They use fixed-point trigonometry on whole degrees with 1024
 * standing for 1.0, random helpers, an integer square root and record storage. There are two
 * quicksorts over ObjectList, one by Item3.level and one by Actor2.priority, plus small string,
 * time and rectangle tests. sinTable is filled in the static initializer, but cosTable and
 * tanTable exist only after initTables runs, so cos and atan2 need that call first. clears() nulls
 * every table and the Random, and later calls to these helpers throw until the tables are built
 * again.
 */
package game3;

import b.com.silvershield.onepiece.GameMidlet;

import java.util.Hashtable;
import java.util.Random;

public final class MathUtil {
    private static short[] sinTable;
    private static short[] cosTable;
    private static int[] tanTable;
    private static Random random;

    static {
        Static.regClass(98);
        cinitclone();
    }

    public static void cinitclone() {
        // 91 entries for 0 to 90 degrees; the last is 1024.
        sinTable = new short[]{
            0, 18, 36, 54, 71, 89, 107, 125, 143, 160,
            178, 195, 213, 230, 248, 265, 282, 299, 316, 333,
            350, 367, 384, 400, 416, 433, 449, 465, 481, 496,
            512, 527, 543, 558, 573, 587, 602, 616, 630, 644,
            658, 672, 685, 698, 711, 724, 737, 749, 761, 773,
            784, 796, 807, 818, 828, 839, 849, 859, 868, 878,
            887, 896, 904, 912, 920, 928, 935, 943, 949, 956,
            962, 968, 974, 979, 984, 989, 994, 998, 1002, 1005,
            1008, 1011, 1014, 1016, 1018, 1020, 1022, 1023, 1023, 1024, 1024
        };
        // Creates a Hashtable that is not stored anywhere.
        new Hashtable<>();
        random = new Random();
    }

    public static void initTables() {
        // cosTable is sinTable mirrored, so cos(i) = sin(90 - i). Each tangent is sin shifted up
        // 10 bits and divided by cos, keeping the 1024 scale. For example, tanTable[45] = (724 <<
        // 10) / 724 = 1024. At 90 degrees the cosine is 0, so a large value stands in to avoid
        // dividing by zero.
        cosTable = new short[91];
        tanTable = new int[91];
        for (int i = 0; i <= 90; i++) {
            cosTable[i] = sinTable[90 - i];
            if (cosTable[i] == 0) {
                tanTable[i] = 1000000000;
            } else {
                tanTable[i] = (sinTable[i] << 10) / cosTable[i];
            }
        }
    }

    public static int sin(int angle) {
        // Folds the angle into the first quadrant and fixes the sign. For example, sin(200) =
        // -sinTable[20] = -350.
        int a = normalizeAngle(angle);
        if (a >= 0 && a < 90) {
            return sinTable[a];
        }
        if (a >= 90 && a < 180) {
            return sinTable[180 - a];
        }
        if (a >= 180 && a < 270) {
            return -sinTable[a - 180];
        }
        return -sinTable[360 - a];
    }

    public static int cos(int angle) {
        // Needs initTables first. For example, cos(120) = -cosTable[60] = -sinTable[30] = -512.
        int a = normalizeAngle(angle);
        if (a >= 0 && a < 90) {
            return cosTable[a];
        }
        if (a >= 90 && a < 180) {
            return -cosTable[180 - a];
        }
        if (a >= 180 && a < 270) {
            return -cosTable[a - 180];
        }
        return cosTable[360 - a];
    }

    /**
     * Takes dx first and returns whole degrees from 0 to 359. It scales |dy/dx| by 1024 and scans
     * for the smallest angle whose tangent reaches that ratio, then moves the angle into its
     * quadrant. For example, dx = -10 and dy = 10 give a ratio of 1024, so angle 45 becomes 135;
     * dx = 10 and dy = -10 give 315. When dx is 0, positive dy gives 90 and any other dy gives
     * 270.
     */
    public static int atan2(int dx, int dy) {
        if (dx != 0) {
            int ratio = abs((dy << 10) / dx);
            int angle = 0;
            while (true) {
                if (angle > 90) {
                    angle = 0;
                    break;
                } else if (tanTable[angle] >= ratio) {
                    break;
                } else {
                    angle++;
                }
            }
            // Quadrant fix-ups: left half-plane with dy >= 0 mirrors to 180 - angle, and
            // lower-left adds 180. Lower-right (dy < 0, dx >= 0) becomes 360 - angle on the return
            // line.
            if (dy >= 0 && dx < 0) {
                angle = 180 - angle;
            }
            if (dy < 0 && dx < 0) {
                angle += 180;
            }
            return (dy >= 0 || dx < 0) ? angle : 360 - angle;
        } else if (dy > 0) {
            return 90;
        } else {
            return 270;
        }
    }

    /**
     * Maps any angle into 0 to 359, except that a negative multiple of 360 becomes 360, which sin
     * and cos both read as table index 0. For example, -30 becomes (-30 % 360) + 360 = 330.
     */
    public static int normalizeAngle(int angle) {
        if (angle >= 360) {
            angle %= 360;
        }
        if (angle < 0) {
            angle = (angle % 360) + 360;
        }
        return angle;
    }

    public static int abs(int x) {
        return x < 0 ? -x : x;
    }

    public static int randomBelow(int max) {
        // Returns a value in [0, max), or 0 when max is 1 or less.
        if (max <= 1) {
            return 0;
        }
        return random.nextInt(max);
    }

    /**
     * Returns a value of ±1 to ±(max - 1) with a random sign, and never 0. A max below 2 is raised
     * to 2, which gives ±1.
     */
    public static int randomNonZero(int max) {
        if (max <= 1) {
            max = 2;
        }
        int r = 0;
        while (r == 0) {
            r = random.nextInt(max);
            if (randomBelow(2) == 0) {
                r = -r;
            }
        }
        return r;
    }

    /**
     * Picks from [min, max), then negates it half the time. If max is not above min, the pick is
     * always min.
     */
    public static int randomSigned(int min, int max) {
        if (max <= min) {
            max = min + 1;
        }
        int value = min + random.nextInt(max - min);
        if (randomBelow(2) == 0) {
            value = -value;
        }
        return value;
    }

    /**
     * Half-open range [min, max). An empty or inverted range returns min.
     */
    public static int randomBetween(int min, int max) {
        if (max <= min) {
            max = min + 1;
        }
        return min + random.nextInt(max - min);
    }

    /**
     * Newton-style iteration that stops once two estimates differ by at most 1. For n = 100: 50 →
     * 26 → 14 → 10 → 10, so it returns 10.
     */
    public static int sqrt(int n) {
        if (n <= 0) {
            return 0;
        }
        int guess = (n + 1) / 2;
        int next = (guess / 2) + (n / (guess * 2));
        while (abs(guess - next) > 1) {
            guess = next;
            next = (guess / 2) + (n / (guess * 2));
        }
        return next;
    }

    public static int manhattanDistance(int x1, int y1, int x2, int y2) {
        return abs(x1 - x2) + abs(y1 - y2);
    }

    /**
     * Write failures are swallowed, so callers get no sign that a save failed.
     */
    public static void saveBytes(String path, byte[] data) {
        try {
            GameMidlet.writeRecord(path, data);
        } catch (Exception e) {
        }
    }

    public static byte[] loadBytes(String path) {
        return GameMidlet.readRecord(path);
    }

    /**
     * Sorts in place in ascending level order, using the last element of each range as the pivot.
     */
    public static void sortByLevel(ObjectList list) {
        quickSortByLevel(list, 0, list.size() - 1);
    }

    private static void quickSortByLevel(ObjectList list, int lo, int hi) {
        if (hi - lo <= 0) {
            return;
        }
        try {
            // Any exception inside a range is printed, and that range is left partly sorted.
            int p = partitionByLevel(list, lo, hi, ((Item3) list.get(hi)).level);
            quickSortByLevel(list, lo, p - 1);
            quickSortByLevel(list, p + 1, hi);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static int partitionByLevel(ObjectList list, int lo, int hi, int pivot) {
        // The left cursor scans up to an entry at or above the pivot, and the right cursor scans
        // down to one at or below it. The two are swapped until the cursors meet. The pivot then
        // moves to the meeting index, which is returned.
        int i = lo - 1;
        int j = hi;
        try {
            while (true) {
                i++;
                if (((Item3) list.get(i)).level >= pivot) {
                    while (j > 0) {
                        j--;
                        if (((Item3) list.get(j)).level <= pivot) {
                            break;
                        }
                    }
                    if (i >= j) {
                        swapByLevel(list, i, hi);
                        return i;
                    }
                    swapByLevel(list, i, j);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return i;
        }
    }

    private static void swapByLevel(ObjectList list, int a, int b) {
        Object temp = list.get(b);
        // Entries with equal levels are left in place.
        if (((Item3) list.get(b)).level != ((Item3) list.get(a)).level) {
            list.set(list.get(a), b);
            list.set(temp, a);
        }
    }

    /**
     * Same scheme as sortByLevel, but keyed on Actor2.priority.
     */
    public static void sortByPriority(ObjectList list) {
        quickSortByPriority(list, 0, list.size() - 1);
    }

    private static void quickSortByPriority(ObjectList list, int lo, int hi) {
        if (hi - lo <= 0) {
            return;
        }
        try {
            int p = partitionByPriority(list, lo, hi, ((Actor2) list.get(hi)).priority);
            quickSortByPriority(list, lo, p - 1);
            quickSortByPriority(list, p + 1, hi);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static int partitionByPriority(ObjectList list, int lo, int hi, int pivot) {
        int i = lo - 1;
        int j = hi;
        try {
            while (true) {
                i++;
                if (((Actor2) list.get(i)).priority >= pivot) {
                    do {
                        if (j <= 0) {
                            break;
                        }
                        j--;
                    } while (((Actor2) list.get(j)).priority > pivot);
                    if (i >= j) {
                        swapByPriority(list, i, hi);
                        return i;
                    }
                    swapByPriority(list, i, j);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return i;
        }
    }

    private static void swapByPriority(ObjectList list, int a, int b) {
        Object temp = list.get(b);
        // Entries with equal priority are not swapped.
        if (((Actor2) list.get(b)).priority != ((Actor2) list.get(a)).priority) {
            list.set(list.get(a), b);
            list.set(temp, a);
        }
    }

    /**
     * True only when s starts with "SUB_image". Shorter strings return false, and s must not be
     * null.
     */
    public static boolean isSubImage(String s) {
        if (s.length() < 9) {
            return false;
        }
        int a = s.substring(0, 9).compareTo("SUB_image");
        if (a == 0) {
            return true;
        }
        return false;
    }

    /**
     * Integer division picks the biggest unit that fits. For example, 3000 gives 2 days and 150
     * gives 2 hours. Exactly 60 stays "60" minutes, because hours need more than 60.
     */
    public static String formatTime(int minutes) {
        if (minutes >= 1440) {
            return new StringBuffer(String.valueOf(minutes / 1440)).append(" ").append(Strings.unitDays).toString();
        }
        if (minutes > 60) {
            return new StringBuffer(String.valueOf(minutes / 60)).append(" ").append(Strings.unitHours).toString();
        }
        return new StringBuffer(String.valueOf(minutes)).append(" ").append(Strings.unitMinutes).toString();
    }

    public static boolean rectsOverlap(Bounds a, Bounds b) {
        int ax = a.left;
        int ay = a.top;
        int aw = a.width;
        int ah = a.height;
        int bx = b.left;

        int cx = bx;
        int cy = b.top;
        int cw = b.width;
        int ch = b.height;
        // Each test pairs one rectangle's left edge inside the other's horizontal span with one
        // top edge inside the other's vertical span. The three tests here and the one below cover
        // the four pairings. Some vertical checks are strict and others are inclusive.
        if ((ax >= cx && ax <= cx + cw && ay > cy && ay < cy + ch)
                || (cx >= ax && cx <= ax + aw && cy >= ay && cy <= ay + ah)
                || (ax >= cx && ax <= cx + cw && cy >= ay && cy <= ay + ah)) {
            return true;
        }
        if (cx >= ax && cx <= ax + aw && ay > cy && ay < cy + ch) {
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
