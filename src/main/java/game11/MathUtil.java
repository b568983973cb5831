/*
 * Fixed-point helpers on whole degrees with values scaled by 1024, plus random numbers, an integer
 * square root, wrappers for stored records, in-place ascending sorts by sortKey and small
 * formatting and overlap tests. The static initializer runs cinitclone, which fills sinTable and
 * creates the Random. initTables must be called after that and before sin or atan2, because it
 * derives cosTable and tanTable from sinTable. cos reads only sinTable. Both sorts run the same
 * partition scheme, one for Item3 lists and one for Enemy lists, and each keys on that type's
 * sortKey field. clears() nulls every table and the Random, so these helpers need setting up again
 * afterwards.
 */
package game11;

import java.util.Hashtable;
import java.util.Random;

import k.com.silvershield.onepiece.GameMidlet;

public final class MathUtil {
    private static short[] sinTable;
    private static short[] cosTable;
    private static int[] tanTable;
    private static Random random;

    public static void initTables() {
        // cosTable[m] is sinTable[90 - m], and tanTable[m] is sin * 1024 / cos; for example, m =
        // 45 gives (724 << 10) / 724 = 1024. At m = 90 the cosine is sinTable[0], which is 0, so a
        // large value stands in and the division is skipped.
        cosTable = new short[91];
        tanTable = new int[91];

        for (int m = 0; m <= 90; m++) {
            cosTable[m] = sinTable[90 - m];

            if (cosTable[m] == 0) {
                tanTable[m] = 1000000000;
            } else {
                tanTable[m] = (sinTable[m] << 10) / cosTable[m];
            }
        }
    }

    /**
     * The names are the other way round: cos gives the sine and sin the cosine. Callers take x
     * from sin and y from cos, which agrees with atan2 taking the x difference first.
     */
    public static int cos(int angle) {
        // Folds the angle into 0..89 by quadrant and sets the sign; for example, 30 gives 512, 120
        // gives sinTable[60] = 887, 210 gives -512 and 300 gives -887.
        int adjusted = normalizeAngle(angle);

        if (adjusted >= 0 && adjusted < 90)
            return sinTable[adjusted];
        if (adjusted >= 90 && adjusted < 180)
            return sinTable[180 - adjusted];
        if (adjusted >= 180 && adjusted < 270)
            return -sinTable[adjusted - 180];

        return -sinTable[360 - adjusted];
    }

    public static int sin(int angle) {
        // Depends on initTables having run. For example, 30 gives cosTable[30] = sinTable[60] =
        // 887, and 120 gives -cosTable[60] = -512.
        int adjusted = normalizeAngle(angle);

        if (adjusted >= 0 && adjusted < 90)
            return cosTable[adjusted];
        if (adjusted >= 90 && adjusted < 180)
            return -cosTable[180 - adjusted];
        if (adjusted >= 180 && adjusted < 270)
            return -cosTable[adjusted - 180];

        return cosTable[360 - adjusted];
    }

    /**
     * Returns whole degrees 0..359, found from the first table entry whose tangent reaches |b *
     * 1024 / a|. For example, (10, 10) gives 45, because tanTable[44] = 987 and tanTable[45] =
     * 1024. The signs then move this into a quadrant: (-10, 10) gives 135, (-10, -10) gives 225
     * and (10, -10) gives 315. When a is 0, the result is 90 if b is positive and 270 otherwise, b
     * = 0 included.
     */
    public static int atan2(int a, int b) {
        int result;

        if (a != 0) {
            int e = abs((b << 10) / a);
            int f = 0;

            for (int m = 0; m <= 90; m++) {
                if (tanTable[m] >= e) {
                    f = m;
                    break;
                }
            }

            result = f;

            if (b >= 0 && a < 0) {
                result = 180 - result;
            }
            if (b < 0 && a < 0) {
                result += 180;
            }
            if (b < 0 && a >= 0) {
                result = 360 - result;
            }
        } else {
            result = b > 0 ? 90 : 270;
        }

        return result;
    }

    /**
     * Angles of 360 and above are reduced by the remainder, and negative angles are shifted up;
     * for example, 725 gives 5 and -30 gives 330.
     */
    public static int normalizeAngle(int i) {
        int angle = i;

        if (i >= 360) {
            angle = i % 360;
        }

        if (angle < 0) {
            angle = 360 + i % 360;
        }

        return angle;
    }

    public static int abs(int i) {
        return i < 0 ? -i : i;
    }

    /**
     * A limit of 1 or less gives 0; any larger limit gives a uniform value from 0 to limit - 1.
     */
    public static int randomBelow(int limit) {
        if (limit <= 1) {
            return 0;
        }

        return random.nextInt(limit);
    }

    /**
     * The loop repeats until the value is non-zero, and a limit of at least 2 lets it end. For
     * example, bound 3 gives one of -2, -1, 1 or 2, and a bound of 1 or less gives -1 or 1.
     */
    public static int randomSigned(int bound) {
        int limit = bound;

        if (limit <= 1) {
            limit = 2;
        }

        int result = 0;

        while (result == 0) {
            result = random.nextInt(limit);

            int signFlag = randomBelow(2);

            if (signFlag == 0) {
                result = -result;
            }
        }

        return result;
    }

    /**
     * The size is drawn from i to i1 - 1, or is just i when i1 is not above i, and the sign is
     * random. For example, (2, 5) gives ±2, ±3 or ±4.
     */
    public static int randomSignedRange(int i, int i1) {
        int high;
        int low;

        if (i1 <= i) {
            low = i;
            high = i + 1;
        } else {
            low = i;
            high = i1;
        }

        int rand = low + random.nextInt(high - low);

        if (randomBelow(2) == 0) {
            rand = -rand;
        }

        return rand;
    }

    /**
     * Gives i to i1 - 1, or exactly i when i1 is not above i; for example, (3, 6) gives 3, 4 or 5.
     */
    public static int randomRange(int i, int i1) {
        int high;

        if (i1 <= i) {
            int low = i;
            high = low + 1;
        } else {
            high = i1;
        }

        int rand = i + random.nextInt(high - i);

        return rand;
    }

    /**
     * Newton steps m = m/2 + i/(2m), stopping once two estimates differ by at most 1, so the
     * result may be one off. For example, with i = 100 the estimates go 50, 26, 14, 10, 10, giving
     * 10.
     */
    public static int sqrt(int i) {
        if (i <= 0)
            return 0;

        int guess = (i + 1) / 2;
        boolean converged = false;
        int m = guess;

        while (!converged) {
            guess = m;
            m = m / 2 + i / (m * 2);
            converged = abs(guess - m) <= 1;
        }

        return m;
    }

    public static int manhattanDistance(int x1, int y1, int x2, int y2) {
        return abs(x1 - x2) + abs(y1 - y2);
    }

    public static void saveData(String key, byte[] data) {
        // Any exception from the save is dropped, so a failed save goes unreported.
        try {
            GameMidlet.saveRecord(key, data);
        } catch (Exception ignored) {
        }
    }

    public static byte[] loadData(String key) {
        return GameMidlet.loadRecord(key);
    }

    public static void sortItems(ObjectList list) {
        // Sorts in place, ascending by sortKey; an empty or single-item list gives hi - lo <= 0
        // and returns at once.
        quickSortItems(list, 0, list.size() - 1);
    }

    private static void quickSortItems(ObjectList list, int lo, int hi) {
        if (hi - lo <= 0) {
            return;
        }

        try {
            // The last element is the pivot; partitionItems puts it at splitIndex, and the two
            // sides are sorted on their own. An exception is printed and leaves that range as far
            // as it got.
            Item3 pivot = (Item3) list.elementAt(hi);
            int splitIndex = partitionItems(list, lo, hi, pivot.sortKey);

            quickSortItems(list, lo, splitIndex - 1);
            quickSortItems(list, splitIndex + 1, hi);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static int partitionItems(ObjectList list, int lo, int hi, int pivot) {
        int left = lo - 1;
        int right = hi;

        try {
            while (true) {
                // The left scan needs no bound, because it stops at the pivot at hi at the latest,
                // where sortKey equals pivot.
                while (((Item3) list.elementAt(++left)).sortKey < pivot) {
                }

                // The right scan goes down past every key greater than the pivot, and never below
                // index 0.
                while (right > 0) {
                    Item3 item = (Item3) list.elementAt((--right));

                    if (item.sortKey > pivot) {
                        // continue loop
                    } else {
                        break;
                    }
                }

                // Once the scans meet, the pivot is swapped into left, which then splits
                // smaller-or-equal keys from larger ones.
                if (left >= right) {
                    swapItems(list, left, hi);
                    return left;
                }

                swapItems(list, left, right);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return left;
    }

    private static void swapItems(ObjectList list, int i, int j) {
        Object temp = list.elementAt(j);

        // Swaps between equal keys are skipped, which does not change the order by sortKey.
        if (((Item3) list.elementAt(j)).sortKey != ((Item3) list.elementAt(i)).sortKey) {
            list.setElementAt(list.elementAt(i), j);
            list.setElementAt(temp, i);
        }
    }

    public static void sortMonsters(ObjectList list) {
        // Works like sortItems, but on Enemy.sortKey.
        quickSortMonsters(list, 0, list.size() - 1);
    }

    private static void quickSortMonsters(ObjectList list, int lo, int hi) {
        if (hi - lo <= 0) {
            return;
        }

        try {
            Enemy pivot = (Enemy) list.elementAt(hi);
            int splitIndex = partitionMonsters(list, lo, hi, pivot.sortKey);

            quickSortMonsters(list, lo, splitIndex - 1);
            quickSortMonsters(list, splitIndex + 1, hi);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static int partitionMonsters(ObjectList list, int lo, int hi, int pivot) {
        int left = lo - 1;
        int right = hi;

        try {
            while (true) {
                while (((Enemy) list.elementAt(++left)).sortKey < pivot) {
                }

                while (right > 0) {
                    Enemy m = (Enemy) list.elementAt((--right));

                    if (m.sortKey > pivot) {
                        // continue loop
                    } else {
                        break;
                    }
                }

                if (left >= right) {
                    swapMonsters(list, left, hi);
                    return left;
                }

                swapMonsters(list, left, right);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return left;
    }

    private static void swapMonsters(ObjectList list, int i, int j) {
        Object temp = list.elementAt(j);

        if (((Enemy) list.elementAt(j)).sortKey != ((Enemy) list.elementAt(i)).sortKey) {
            list.setElementAt(list.elementAt(i), j);
            list.setElementAt(temp, i);
        }
    }

    /**
     * True only when the string starts with "SUB_image"; strings shorter than 9 characters give
     * false.
     */
    public static boolean isSubImage(String s) {
        if (s.length() >= 9) {
            String sub = s.substring(0, 9);

            if (sub.compareTo("SUB_image") == 0) {
                return true;
            }
        }

        return false;
    }

    public static String formatMinutes(int minutes) {
        // Integer division: 3000 minutes gives "2" with the days unit, 90 gives "1" with the hours
        // unit, and exactly 60 stays as "60" with the minutes unit.
        if (minutes >= 1440) {
            return minutes / 1440 + " " + Strings.daysUnit;
        }
        if (minutes > 60) {
            return minutes / 60 + " " + Strings.hoursUnit;
        }
        return minutes + " " + Strings.minutesUnit;
    }

    public static boolean rectsOverlap(Behavior p, Behavior p1) {
        int x1 = p.x;
        int y1 = p.y;
        int w1 = p.width;
        int h1 = p.height;

        int x2 = p1.x;
        int y2 = p1.y;
        int w2 = p1.width;
        int h2 = p1.height;

        // Taken together, the four cases mean the x ranges overlap and the y ranges overlap.
        // Touching x edges count; on y, p1's top touching p's bottom counts, but p's top touching
        // p1's bottom does not, because the y1 tests are strict.
        boolean x1Inside = x1 >= x2 && x1 <= x2 + w2 && y1 > y2 && y1 < y2 + h2;
        boolean x2Inside = x2 >= x1 && x2 <= x1 + w1 && y2 >= y1 && y2 <= y1 + h1;
        boolean overlapX1Y2 = x1 >= x2 && x1 <= x2 + w2 && y2 >= y1 && y2 <= y1 + h1;
        boolean overlapX2y1 = x2 >= x1 && x2 <= x1 + w1 && y1 > y2 && y1 < y2 + h2;

        return x1Inside || x2Inside || overlapX1Y2 || overlapX2y1;
    }

    public static void cinitclone() {
        // Sine of 0..90 degrees, scaled by 1024.
        sinTable = new short[91];
        // Index 0 is never assigned, so it stays 0.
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

        new Hashtable();
        random = new Random();
    }

    public static void clears() {
        // After this, any trig or random call throws a NullPointerException until the tables and
        // Random are set up again.
        sinTable = null;
        cosTable = null;
        tanTable = null;
        random = null;
    }

    static {
        Static.regClass(98);
        cinitclone();
    }
}
