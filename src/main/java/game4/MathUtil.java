package game4;

import game4.com.silvershield.onepiece.GameMidlet;

import java.util.Hashtable;
import java.util.Random;

public final class MathUtil {

    /**
     * Sine table for integer angles 0-90°, scaled by 1024.
     * Filled in initStatics().
     * cosTable is derived by symmetry: cosTable[i] = sinTable[90-i].
     */
    private static short[] sinTable;

    /** Cosine table, derived from sinTable by reversing. Filled in buildTables(). */
    private static short[] cosTable;

    /** Tangent table: tanTable[i] = (sinTable[i] << 10) / cosTable[i]. */
    private static int[] tanTable;

    private static Random random;

    // -----------------------------------------------------------------------
    // Lifecycle
    // -----------------------------------------------------------------------

    /**
     * Initializes the tangent and cosine tables from the sine table.
     * Must be called once before cos or atan2Angle are used.
     */
    public static void buildTables() {
        cosTable = new short[91];
        tanTable = new int[91];

        for (int i = 0; i <= 90; i++) {
            // Derive cos from sin by reversing the quadrant index.
            cosTable[i] = sinTable[90 - i];

            // Build tan table: tan(i°) = sin(i°) / cos(i°), scaled by 1024.
            if (cosTable[i] == 0) {
                // cos reaches 0 only at 90 degrees, and this sentinel makes the angle search stop
                // there for steep vectors.
                tanTable[i] = 1_000_000_000; // approximation for sin(90°)/cos(90°)
            } else {
                // For example at 45 degrees, (724 << 10) / 724 = 1024.
                tanTable[i] = (sinTable[i] << 10) / cosTable[i];
            }
        }
    }

    // -----------------------------------------------------------------------
    // Trigonometry
    // -----------------------------------------------------------------------

    /**
     * Returns sin(angle) for any integer angle in degrees.
     * The angle is normalized before lookup.
     * Return value is scaled by 1024 and bounded to [-1024, 1024].
     */
    public static int sin(int angle) {
        angle = normalizeAngle(angle);

        // Folding 90..179 reads sinTable[180 - angle], so 90 itself reads index 90 = 1024.
        if (angle >= 0 && angle < 90)  return  sinTable[angle];
        if (angle >= 90 && angle < 180) return  sinTable[180 - angle];
        if (angle >= 180 && angle < 270) return -sinTable[angle - 180];
        // normalizeAngle can return 360 for negative multiples of 360, which reads index 0.
        return -sinTable[360 - angle]; // angle >= 270
    }

    /**
     * Returns cos(angle) for any integer angle in degrees.
     * The angle is normalized before lookup.
     * Return value is scaled by 1024 and bounded to [-1024, 1024].
     */
    public static int cos(int angle) {
        angle = normalizeAngle(angle);

        if (angle >= 0 && angle < 90)   return  cosTable[angle];
        if (angle >= 90 && angle < 180) return -cosTable[180 - angle];
        if (angle >= 180 && angle < 270) return -cosTable[angle - 180];
        return  cosTable[360 - angle]; // angle >= 270
    }

    /**
     * Returns the angle of the vector (x, y) in degrees [0, 360).
     * Uses the precomputed tangent table; the base angle is 0 if no table entry matches.
     */
    public static int atan2Angle(int x, int y) {
        int angle = 0;

        if (x != 0) {
            int tangent = abs((y << 10) / x);

            for (int i = 0; i <= 90; i++) {
                if (tanTable[i] >= tangent) {
                    angle = i;
                    break;
                }
            }

            if (y >= 0 && x < 0) angle = 180 - angle;
            if (y <  0 && x < 0) angle += 180;
            if (y <  0 && x >= 0) angle = 360 - angle;
        } else {
            // x and y both 0 gives 270.
            angle = (y > 0) ? 90 : 270;
        }

        return angle;
    }

    /** Normalizes an integer angle to the range [0, 360]. */
    public static int normalizeAngle(int angle) {
        if (angle >= 360) {
            angle = angle % 360;
        }
        if (angle < 0) {
            angle = angle % 360; // ensures result is in (-360, 0]
            angle = 360 + angle; // shifts to (0, 360]
        }
        return angle;
    }

    // -----------------------------------------------------------------------
    // Utility
    // -----------------------------------------------------------------------

    public static int abs(int value) {
        // Integer.MIN_VALUE comes back negative.
        return (value < 0) ? -value : value;
    }

    // -----------------------------------------------------------------------
    // Random number generation (backed by a private Random instance)
    // -----------------------------------------------------------------------

    public static int nextInt(int range) {
        if (range <= 1) {
            return 0;
        }
        return random.nextInt(range);
    }

    /** Returns a random integer in [1, range) with a random sign. */
    public static int nextNonZero(int range) {
        // Any range of 1 or less makes nextInt return only 0, so the loop below would not end.
        if (range <= 1) {
            range = 2;
        }

        int value = 0;
        while (value == 0) {
            value = random.nextInt(range);
            if (nextInt(2) == 0) {
                value = -value;
            }
        }
        return value;
    }

    /** Returns a random integer in [min, max), with a random sign applied. */
    public static int randomSigned(int min, int max) {
        if (max <= min) {
            max = min + 1;
        }

        int value = min;
        value += random.nextInt(max - min);

        if (nextInt(2) == 0) {
            value = -value;
        }
        return value;
    }

    /** Returns a random integer in [min, max). */
    public static int randomRange(int min, int max) {
        if (max <= min) {
            max = min + 1;
        }

        int value = min;
        value += random.nextInt(max - min);
        return value;
    }

    // -----------------------------------------------------------------------
    // Math helpers
    // -----------------------------------------------------------------------

    /**
     * Returns an approximate integer square root of value.
     * Uses Newton's method; returns 0 for non-positive inputs.
     */
    public static int sqrt(int value) {
        if (value <= 0) return 0;

        // Starts at half the input so the first division never divides by zero for value 1 or
        // more. It stops once successive estimates differ by at most 1.
        int result = (value + 1) / 2;
        int prev;
        do {
            prev = result;
            // result * 2 overflows int when the input is near Integer.MAX_VALUE.
            result = result / 2 + value / (result * 2);
        } while (abs(prev - result) > 1);

        return result;
    }

    /** Returns the Manhattan distance between (x1,y1) and (x2,y2). */
    public static int manhattanDistance(int x1, int y1, int x2, int y2) {
        return abs(x1 - x2) + abs(y1 - y2);
    }

    // -----------------------------------------------------------------------
    // Data persistence
    // -----------------------------------------------------------------------

    /**
     * Saves a byte array under the given key.
     * Failures are ignored.
     */
    public static void saveData(String key, byte[] data) {
        try {
            // Exceptions are swallowed, so callers get no sign that a save failed.
            GameMidlet.saveRecord(key, data);
        } catch (Exception e) {
        }
    }

    /**
     * Loads the byte array stored under the given key.
     */
    public static byte[] loadData(String key) {
        return GameMidlet.loadRecord(key);
    }

    // -----------------------------------------------------------------------
    // Sorting — quicksort with Hoare-style partition
    // These operate directly on game object lists.
    // -----------------------------------------------------------------------

    /** Sorts party members by their level field, ascending. */
    public static void sortByLevel(ObjectList party) {
        quickSortByLevel(party, 0, party.size() - 1);
    }

    private static void quickSortByLevel(ObjectList party, int lo, int hi) {
        // Zero or one element is already sorted. Exceptions are printed, and the range can be left
        // partly sorted.
        if (hi - lo <= 0) return;

        try {
            Group pivotMember = (Group) party.get(hi);
            int pivotIndex = partitionByLevel(party, lo, hi, pivotMember.level);
            quickSortByLevel(party, lo, pivotIndex - 1);
            quickSortByLevel(party, pivotIndex + 1, hi);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static int partitionByLevel(ObjectList party, int lo, int hi, int pivotLevel) {
        int i = lo - 1;
        int j = hi;

        try {
            while (true) {
                // Advance i until finding element with level >= pivot
                do {
                    i++;
                } while (((Group) party.get(i)).level < pivotLevel);

                // Back j down until finding element with level <= pivot
                do {
                    j--;
                } while (j > 0 && ((Group) party.get(j)).level > pivotLevel);

                if (i >= j) {
                    swapByLevel(party, i, hi);
                    return i;
                }

                swapByLevel(party, i, j);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return i;
    }

    private static void swapByLevel(ObjectList party, int i, int j) {
        Object temp = party.get(j);

        // Only swap if the values at the two indices differ (avoids redundant writes).
        if (((Group) party.get(j)).level != ((Group) party.get(i)).level) {
            party.set(party.get(i), j);
            party.set(temp, i);
        }
    }

    /** Sorts actors by their priority field, ascending. */
    public static void sortByPriority(ObjectList actors) {
        quickSortByPriority(actors, 0, actors.size() - 1);
    }

    private static void quickSortByPriority(ObjectList actors, int lo, int hi) {
        if (hi - lo <= 0) return;

        try {
            Actor pivotActor = (Actor) actors.get(hi);
            int pivotIndex = partitionByPriority(actors, lo, hi, pivotActor.priority);
            quickSortByPriority(actors, lo, pivotIndex - 1);
            quickSortByPriority(actors, pivotIndex + 1, hi);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static int partitionByPriority(ObjectList actors, int lo, int hi, int pivotPriority) {
        int i = lo - 1;
        int j = hi;

        try {
            while (true) {
                do {
                    i++;
                } while (((Actor) actors.get(i)).priority < pivotPriority);

                do {
                    j--;
                } while (j > 0 && ((Actor) actors.get(j)).priority > pivotPriority);

                if (i >= j) {
                    swapByPriority(actors, i, hi);
                    return i;
                }

                swapByPriority(actors, i, j);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return i;
    }

    private static void swapByPriority(ObjectList actors, int i, int j) {
        Object temp = actors.get(j);

        if (((Actor) actors.get(j)).priority != ((Actor) actors.get(i)).priority) {
            actors.set(actors.get(i), j);
            actors.set(temp, i);
        }
    }

    // -----------------------------------------------------------------------
    // String helpers
    // -----------------------------------------------------------------------

    /**
     * Returns true if the sprite name indicates a sub-image instance
     * (i.e. its prefix is the literal string "SUB_image").
     */
    public static boolean isSubImage(String spritePath) {
        // Case-sensitive prefix check, and names shorter than 9 characters are rejected before
        // substring.
        return spritePath.length() >= 9
            && spritePath.substring(0, 9).compareTo("SUB_image") == 0;
    }

    /**
     * Formats a duration given in minutes into a human-readable string.
     * Selects the largest appropriate unit (days > hours > minutes).
     */
    public static String formatMinutes(int minutes) {
        String unit = " " + Strings.minutesUnit;
        String value = "" + minutes;

        // For example 3000 gives "2" days and 90 gives "1" hour. Exactly 60 stays as "60" minutes
        // because this test is strict.
        if (minutes >= 1440) {
            value = "" + (minutes / 1440);
            unit = " " + Strings.daysUnit;
        } else if (minutes > 60) {
            value = "" + (minutes / 60);
            unit = " " + Strings.hoursUnit;
        }

        return value + unit;
    }

    // -----------------------------------------------------------------------
    // Layer overlap detection
    // -----------------------------------------------------------------------

    /**
     * Returns true if two Layers' bounding rectangles overlap.
     * Checks four corner/edge containment cases.
     */
    public static boolean rectsOverlap(Layer a, Layer b) {
        // Four corner and edge tests that treat boundaries inconsistently, strict for a's top and
        // inclusive elsewhere.
        int ax = a.x,  ay = a.y,  aw = a.width, ah = a.height;
        int bx = b.x,  by = b.y,  bw = b.width, bh = b.height;

        // Case 1: a's left edge lies within b's horizontal extent,
        //         and a's top edge lies strictly within b's vertical extent.
        if (ax >= bx && ax <= bx + bw && ay > by && ay < by + bh) return true;

        // Case 2: b's left edge lies within a's horizontal extent,
        //         and b's top edge lies within a's vertical extent.
        if (bx >= ax && bx <= ax + aw && by >= ay && by <= ay + ah) return true;

        // Case 3: a's left edge lies within b's horizontal extent,
        //         and b's top edge lies within a's vertical extent.
        if (ax >= bx && ax <= bx + bw && by >= ay && by <= ay + ah) return true;

        // Case 4: b's left edge lies within a's horizontal extent,
        //         and a's top edge lies strictly within b's vertical extent.
        if (bx >= ax && bx <= ax + aw && ay > by && ay < by + bh) return true;

        return false;
    }

    public static void initStatics()
   {
          // First-quadrant sine scaled by 1024. Index 90 must be 1024 because cos and tan are
          // derived by reversing this table.
          short are[] = new short[91];
          are[0] = 0;
          are[1] = 18;
          are[2] = 36;
          are[3] = 54;
          are[4] = 71;
          are[5] = 89;
          are[6] = 107;
          are[7] = 125;
          are[8] = 143;
          are[9] = 160;
          are[10] = 178;
          are[11] = 195;
          are[12] = 213;
          are[13] = 230;
          are[14] = 248;
          are[15] = 265;
          are[16] = 282;
          are[17] = 299;
          are[18] = 316;
          are[19] = 333;
          are[20] = 350;
          are[21] = 367;
          are[22] = 384;
          are[23] = 400;
          are[24] = 416;
          are[25] = 433;
          are[26] = 449;
          are[27] = 465;
          are[28] = 481;
          are[29] = 496;
          are[30] = 512;
          are[31] = 527;
          are[32] = 543;
          are[33] = 558;
          are[34] = 573;
          are[35] = 587;
          are[36] = 602;
          are[37] = 616;
          are[38] = 630;
          are[39] = 644;
          are[40] = 658;
          are[41] = 672;
          are[42] = 685;
          are[43] = 698;
          are[44] = 711;
          are[45] = 724;
          are[46] = 737;
          are[47] = 749;
          are[48] = 761;
          are[49] = 773;
          are[50] = 784;
          are[51] = 796;
          are[52] = 807;
          are[53] = 818;
          are[54] = 828;
          are[55] = 839;
          are[56] = 849;
          are[57] = 859;
          are[58] = 868;
          are[59] = 878;
          are[60] = 887;
          are[61] = 896;
          are[62] = 904;
          are[63] = 912;
          are[64] = 920;
          are[65] = 928;
          are[66] = 935;
          are[67] = 943;
          are[68] = 949;
          are[69] = 956;
          are[70] = 962;
          are[71] = 968;
          are[72] = 974;
          are[73] = 979;
          are[74] = 984;
          are[75] = 989;
          are[76] = 994;
          are[77] = 998;
          are[78] = 1002;
          are[79] = 1005;
          are[80] = 1008;
          are[81] = 1011;
          are[82] = 1014;
          are[83] = 1016;
          are[84] = 1018;
          are[85] = 1020;
          are[86] = 1022;
          are[87] = 1023;
          are[88] = 1023;
          are[89] = 1024;
          are[90] = 1024;
          sinTable = are;
          new Hashtable();
          // buildTables is not called here, so cos and atan2Angle still need it before use.
          MathUtil.random = new Random();
   }

   public static void clearStatics()
   {
          MathUtil.sinTable = null;
          MathUtil.cosTable = null;
          MathUtil.tanTable = null;
          MathUtil.random = null;
   }

   static
   {
          Static.regClass(98);
          initStatics();
   }
	
}
