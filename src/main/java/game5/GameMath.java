/*
 * Integer-only helpers: trigonometry in whole degrees, random numbers, square roots, in-place list
 * sorting, record storage and small text formatting. Sine and cosine come from quarter-wave tables
 * scaled so that 90 degrees gives 1024. initStatics fills the sine table and the generator.
 * initTables must run after it, because cos and atan2 read the cosine and tangent tables it
 * derives. clearStatics drops all of them, so both must run again before further use.
 */
package game5;

import game5.com.silvershield.onepiece.GameMidlet;

import java.util.Hashtable;
import java.util.Random;

public final class GameMath
{
    private static short sinTable[];
    private static short cosTable[];
    private static int tanTable[];
    private static Random rng;

    public static void initTables()
    {
        cosTable = new short[91];
        tanTable = new int[91];
        for (int i = 0; i <= 90; i++)
        {
            // Cosine is the sine table read backwards, so index 90 gets sinTable[0], which is 0.
            cosTable[i] = sinTable[90 - i];
            // Tangent keeps the 1024 scale: at 45, (724 << 10) / 724 = 1024. A zero cosine skips
            // the division and stores a very large constant, so the column still rises to its end.
            if (cosTable[i] == 0)
                tanTable[i] = 0x3b9aca00;
            else
                tanTable[i] = (sinTable[i] << 10) / cosTable[i];
        }
    }

    public static int sin(int angle)
    {
        int normalizedAngle;
        // Each quadrant folds onto an index from 0 to 90 with a sign. 200 degrees gives
        // -sinTable[20] = -350, and 300 degrees gives -sinTable[60] = -887.
        if ((normalizedAngle = normalizeAngle(angle)) >= 0 && normalizedAngle < 90)
            return sinTable[normalizedAngle];
        if (normalizedAngle >= 90 && normalizedAngle < 180)
            return sinTable[180 - normalizedAngle];
        if (normalizedAngle >= 180 && normalizedAngle < 270)
            return -sinTable[normalizedAngle - 180];
        else
            return -sinTable[360 - normalizedAngle];
    }

    public static int cos(int angle)
    {
        int normalizedAngle;
        // Same folding with cosine signs: 120 degrees gives -cosTable[60], that is -sinTable[30] =
        // -512.
        if ((normalizedAngle = normalizeAngle(angle)) >= 0 && normalizedAngle < 90)
            return cosTable[normalizedAngle];
        if (normalizedAngle >= 90 && normalizedAngle < 180)
            return -cosTable[180 - normalizedAngle];
        if (normalizedAngle >= 180 && normalizedAngle < 270)
            return -cosTable[normalizedAngle - 180];
        else
            return cosTable[360 - normalizedAngle];
    }

    public static int atan2(int x, int y)
    {
        if (x != 0)
        {
            int ratio = abs((y << 10) / x);
            // first table angle whose tangent reaches the ratio, 0 if none does
            int angle = 0;
            for (int i = 0; i <= 90; i++)
            {
                if (tanTable[i] >= ratio)
                {
                    angle = i;
                    break;
                }
            }
            // For x = -10, y = 10 the ratio 1024 first matches index 45, and this line turns it
            // into 135. For x = 10, y = -10 only the last return applies, giving 315.
            if (y >= 0 && x < 0)
                angle = 180 - angle;
            if (y < 0 && x < 0)
                angle += 180;
            if (y >= 0 || x < 0)
                return angle;
            return 360 - angle;
        }
        else
        {
            // With x at 0 only the sign of y counts, and a y of 0 also yields 270.
            return y > 0 ? 90 : 270;
        }
    }

    /**
     * Negatives wrap, so -30 becomes 330. An exact negative multiple such as -360 comes out as
     * 360, which the last branch of sin and cos reads as index 0.
     */
    public static int normalizeAngle(int angle)
    {
        if (angle >= 360)
            angle %= 360;
        if (angle < 0)
            angle = 360 + angle % 360;
        return angle;
    }

    public static int abs(int n)
    {
        if (n < 0)
            return -n;
        else
            return n;
    }

    public static int randomBelow(int upper)
    {
        // Bounds of 1 or less return 0 without reaching Random.nextInt, which rejects bounds that
        // are not positive.
        if (upper <= 1)
            return 0;
        return rng.nextInt(upper);
    }

    /**
     * Returns a value in -(range-1) to range-1 that is never 0. A range of 1 or less is treated
     * as 2, giving -1 or 1.
     */
    public static int randomNonZero(int range)
    {
        if (range <= 1)
            range = 2;
        int n;
        // Redraws until the value is non-zero and flips the sign on a coin toss, so range 3 gives
        // -2, -1, 1 or 2.
        for (n = 0; n == 0;)
        {
            n = rng.nextInt(range);
            if (randomBelow(2) == 0)
                n = -n;
        }
        return n;
    }

    public static int randomSignedInRange(int low, int high)
    {
        // The magnitude runs from low to high - 1 and is negated half the time: low 3 and high 6
        // give 3 to 5 or -3 to -5. A reversed range leaves only low or -low.
        if (high <= low)
            high = low + 1;
        int n = low + rng.nextInt(high - low);
        if (randomBelow(2) == 0)
            n = -n;
        return n;
    }

    public static int randomInRange(int low, int high)
    {
        if (high <= low)
            high = low + 1;
        return low + rng.nextInt(high - low);
    }

    public static int isqrt(int n)
    {
        if (n <= 0)
            return 0;
        int i;
        // Each step halves the guess and adds n over twice the guess, truncating both parts, until
        // two guesses differ by at most 1. For n = 100 the guesses run 50, 26, 14, 10, 10,
        // returning 10.
        int j = (n + 1) / 2;
        do
        {
            i = j;
            j = j / 2 + n / (j * 2);
        } while (abs(i - j) > 1);
        return j;
    }

    public static int manhattanDistance(int p1x, int p1y, int p2x, int p2y)
    {
        return abs(p1x - p2x) + abs(p1y - p2y);
    }

    public static void saveData(String s, byte[] data)
    {
        try
        {
            // Any exception from the write is swallowed, so a failed save gives the caller no
            // sign.
            GameMidlet.writeRecord(s, data);
        }
        catch (Exception exception) { }
    }

    public static byte[] loadData(String s)
    {
        return GameMidlet.readRecord(s);
    }

    public static void sortEntries(ObjectList list)
    {
        // Sorts ascending by Item2.sortValue. An empty list gives a high index of -1 and returns
        // at once.
        quickSortEntries(list, 0, (list.size() - 1));
    }

    private static void quickSortEntries(ObjectList list, int low, int high)
    {
        if (high - low <= 0)
            return;
        try
        {
            // The last element is the pivot. A failed cast or any other exception is printed and
            // leaves that range as it stands.
            Item2 pivot = (Item2)list.get(high);
            int i = partitionEntries(list, low, high, pivot.sortValue);
            quickSortEntries(list, low, i - 1);
            quickSortEntries(list, i + 1, high);
        }
        catch (Exception exception) { exception.printStackTrace(); }
    }

    private static int partitionEntries(ObjectList list, int i, int j, int pivot)
    {
        int k = i - 1;
        int l = j;
        try
        {
            // The upward scan always halts by j, because the pivot there passes the >= test and
            // swaps only touch indices below j. The downward scan stops at the first key not above
            // the pivot and is bounded by index 0. When the scans meet, the pivot moves to k, its
            // final place.
            while (true)
            {
                k++;
                if (((Item2)list.get(k)).sortValue >= pivot)
                {
                    while (l > 0)
                    {
                        l--;
                        if (((Item2)list.get(l)).sortValue <= pivot)
                            break;
                    }
                    if (k >= l)
                    {
                        swapEntries(list, k, j);
                        return k;
                    }
                    swapEntries(list, k, l);
                }
            }
        }
        catch (Exception exception) { exception.printStackTrace(); }
        return k;
    }

    private static void swapEntries(ObjectList list, int i, int j)
    {
        Object obj = list.get(j);
        // Elements with equal keys are left in place, since swapping them would not change the key
        // order. ObjectList.set takes the value first and the index second.
        if (((Item2)list.get(j)).sortValue != ((Item2)list.get(i)).sortValue)
        {
            list.set(list.get(i), j);
            list.set(obj, i);
        }
    }

    public static void sortObjects(ObjectList list)
    {
        quickSortObjects(list, 0, list.size() - 1);
    }

    private static void quickSortObjects(ObjectList list, int low, int high)
    {
        if (high - low <= 0)
            return;
        try
        {
            Actor actor = (Actor)list.get(high);
            int i = partitionObjects(list, low, high, actor.sortKey);
            quickSortObjects(list, low, i - 1);
            quickSortObjects(list, i + 1, high);
        }
        catch (Exception exception) { exception.printStackTrace(); }
    }

    private static int partitionObjects(ObjectList list, int i, int j, int pivot)
    {
        int k =  i - 1;
        int l =  j;
        try
        {
            while (true)
            {
                k++;
                if (((Actor)list.get(k)).sortKey >= pivot)
                {
                    while (l > 0)
                    {
                        l--;
                        if (((Actor)list.get(l)).sortKey <= pivot)
                            break;
                    }
                    if (k >= l)
                    {
                        swapObjects(list, k, j);
                        return k;
                    }
                    swapObjects(list, k, l);
                }
            }
        }
        catch (Exception exception) { exception.printStackTrace(); }
        return k;
    }

    private static void swapObjects(ObjectList list, int i, int j)
    {
        Object obj = list.get(j);
        if (((Actor)list.get(j)).sortKey != ((Actor)list.get(i)).sortKey)
        {
            list.set(list.get(i), j);
            list.set(obj, i);
        }
    }

    public static boolean isSubImage(String url)
    {
        if (url.length() >= 9 && url.substring(0, 9).compareTo("SUB_image") == 0)
            return true;
        return false;
    }

    public static String formatTime(int minutes)
    {
        // Units truncate: 1500 minutes gives 1 day and 90 gives 1 hour. Exactly 60 stays as 60
        // minutes, because the hour test is strictly above 60.
        if (minutes >= 1440)
            return (minutes / 1440) + " " + Strings.daysUnit;
        if (minutes > 60)
            return (minutes / 60) + " " + Strings.hoursUnit;
        else
            return minutes + " " + Strings.minutesUnit;
    }

    public static boolean overlaps(Inventory box1, Inventory box2)
    {
        int l1 = box1.x;
        int i2 = box1.y;
        int j2 = box1.w;
        int k2 = box1.h;
        int l2 = box2.x;
        int i3 = box2.y;
        int j3 = box2.w;
        int k3 = box2.h;
        // True when either box's left edge lies in the other's horizontal span, edges included,
        // and either top edge lies in the other's vertical span. That vertical test is strict for
        // box 1's top and inclusive for box 2's. Box 1 at (0, 0, 10, 10) and box 2 at (10, 5, 4,
        // 4) overlap, so touching at x = 10 counts.
        if (l1 >= l2 && l1 <= l2 + j3 && i2 > i3 && i2 < i3 + k3
                || l2 >= l1 && l2 <= l1 + j2 && i3 >= i2 && i3 <= i2 + k2
                || l1 >= l2 && l1 <= l2 + j3 && i3 >= i2 && i3 <= i2 + k2
                || l2 >= l1 && l2 <= l1 + j2 && i2 > i3 && i2 < i3 + k3)
            return true;
        return false;
    }

    public static void clearStatics()
    {
        sinTable = null;
        cosTable = null;
        tanTable = null;
        rng = null;
    }

    static 
    {
        // Registers the class with Static under 98 and fills the sine table and generator on first
        // load; initTables is not called here.
        Static.regClass(98);
        initStatics();
    }

	public static void initStatics()
	{
	    sinTable = (new short[] {
	        0, 18, 36, 54, 71, 89, 107, 125, 143, 160,
	        178, 195, 213, 230, 248, 265, 282, 299, 316, 333,
	        350, 367, 384, 400, 416, 433, 449, 465, 481, 496,
	        512, 527, 543, 558, 573, 587, 602, 616, 630, 644,
	        658, 672, 685, 698, 711, 724, 737, 749, 761, 773,
	        784, 796, 807, 818, 828, 839, 849, 859, 868, 878,
	        887, 896, 904, 912, 920, 928, 935, 943, 949, 956,
	        962, 968, 974, 979, 984, 989, 994, 998, 1002, 1005,
	        1008, 1011, 1014, 1016, 1018, 1020, 1022, 1023, 1023, 1024,
	        1024
	    });
	    new Hashtable();
	    rng = new Random();
	}
}
