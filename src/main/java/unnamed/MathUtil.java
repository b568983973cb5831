/*
 * Integer math helpers: sine, cosine and arctangent in whole degrees from lookup tables, random
 * ranges, an integer square root, quicksorts over WidgetGroup lists, record save and load, and
 * small formatting and overlap tests. The static block registers the class and fills sinTable and
 * the Random. buildTables must then run before cos or atan2, because cosTable and tanTable are
 * derived from sinTable and stay null until then. clears drops every table and the Random, so the
 * helpers that read them fail until cinitclone and buildTables run again.
 */
package unnamed;

import com.silvershield.onepiece.GameMidlet;

import java.util.Hashtable;
import java.util.Random;

public final class MathUtil {
	
	private static short[] sinTable;
	
	private static short[] cosTable;
	
	private static int[] tanTable;
	
	private static Random random;
	
	/**
	 * Folds the angle into the first quadrant: 120 reads sinTable[60], 200 reads -sinTable[20] and
	 * 300 reads -sinTable[60].
	 */
	public static int sin(int i) {
		i = normalizeAngle(i);
		if (i >= 0 && i < 90)
			return sinTable[i];
		if (i >= 90 && i < 180)
			return sinTable[180 - i];
		if (i >= 180 && i < 270)
			return -sinTable[i - 180];
		else
			return -sinTable[360 - i];
	}

	public static int cos(int i) {
		i = normalizeAngle(i);
		if (i >= 0 && i < 90)
			return cosTable[i];
		if (i >= 90 && i < 180)
			return -cosTable[180 - i];
		if (i >= 180 && i < 270)
			return -cosTable[i - 180];
		else
			return cosTable[360 - i];
	}

	/**
	 * Takes x first and y second. It scans tanTable for the first entry at or above |y*1024/x|,
	 * then moves that angle into the quadrant set by the signs. Example (-1, 1): the ratio is
	 * 1024, entry 45 is the first to reach it, and x<0 with y>=0 gives 135. An x of 0 returns 90
	 * for positive y and 270 otherwise.
	 */
	public static int atan2(int i, int j) {
		if (i == 0) {
			if (j > 0)
				return 90;
			else
				return 270;
		}
		int i1 = 0;
		int l = abs((j << 10) / i);
		for (i1 = 0; i1 <= 90; i1++)
			if (tanTable[i1] >= l) {
				break;
			}
		// no table entry reached the ratio
		if (i1 > 90)
			i1 = 0;

		if (j >= 0 && i < 0)
			i1 = 180 - i1;
		if (j < 0 && i < 0)
			i1 += 180;
		if (j < 0 && i >= 0)
			i1 = 360 - i1;
		return i1;
	}

	/**
	 * Examples: 725 becomes 5, and -30 becomes 360 + -30 = 330.
	 */
	public static int normalizeAngle(int i) {
		if (i >= 360)
			i %= 360;
		if (i < 0)
			i = 360 + i % 360;
		return i;
	}

	public static int abs(int i) {
		if (i < 0)
			return -i;
		else
			return i;
	}

	public static int randomBelow(int i) {
		if (i <= 1)
			return 0;
		else
			return random.nextInt(i);
	}

	/**
	 * Draws from +/-(1..i-1) and never returns 0; any i up to 1 is treated as 2, giving -1 or 1.
	 */
	public static int randomNonZero(int i) {
		if (i <= 1)
			i = 2;
		int j = 0;
		while (j == 0) {
			j = random.nextInt(i);
			if (randomBelow(2) == 0)
				j = -j;
		}

		return j;
	}

	/**
	 * The magnitude is drawn from i to j-1 and the sign is flipped on a coin toss; when j is not
	 * above i the result is plus or minus i.
	 */
	public static int randomSigned(int i, int j) {
		if (j <= i)
			j = i + 1;
		int k = i + random.nextInt(j - i);
		if (randomBelow(2) == 0)
			k = -k;
		return k;
	}

	public static int randomInRange(int i, int j) {
		if (j <= i)
			j = i + 1;
		return i + random.nextInt(j - i);
	}

	/**
	 * Repeats a halving guess until two guesses differ by at most 1; for 100 the guesses run 50,
	 * 26, 14, 10, 10.
	 */
	public static int sqrt(int i) {
		if (i <= 0)
			return 0;
		int j = (i + 1) / 2;
		int i1;
		do {
			i1 = j;
			j = j / 2 + i / (j * 2);
		} while (abs(i1 - j) > 1);
		return j;
	}

	public static int manhattanDistance(int i, int j, int k, int l) {
		return abs(i - k) + abs(j - l);
	}

	/**
	 * Any exception from the record store is swallowed, so the caller gets no sign that nothing
	 * was saved.
	 */
	public static void saveData(String s, byte[] data) {
		try {
			GameMidlet.saveRecord(s, data);
		} catch (Exception e) {
		}
	}

	public static byte[] loadData(String name) {

		return GameMidlet.loadRecord(name);
	}

	public static void sortItems(WidgetGroup itemList) {
		quickSortItems(itemList, 0, itemList.size() - 1);
	}

	/**
	 * Sorts ascending by sortKey with the last element as pivot. Any exception, such as an element
	 * that is not a Friend, is printed and that range is left as it is.
	 */
	private static void quickSortItems(WidgetGroup tempArray, int i, int j) {
		if (j - i <= 0)
			return;
		try {
			Friend test = (Friend) tempArray.elementAt(j);
			int wall = partitionItems(tempArray, i, j, test.sortKey);
			quickSortItems(tempArray, i, wall - 1);
			quickSortItems(tempArray, wall + 1, j);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static int partitionItems(WidgetGroup tempArray, int start, int end, int tmp) {
		int up = start - 1;
		int down = end;
		try {
			do {
				// This scan always stops at the pivot in the end slot, because the pivot's key is
				// not below itself.
				do
					up++;
				while (((Friend) tempArray.elementAt(up)).sortKey < tmp);
				do {
					if (down <= 0)
						break;
					down--;
					if (((Friend) tempArray.elementAt(down)).sortKey <= tmp)
						break;
				} while (true);
				if (up >= down)
					break;
				swapItems(tempArray, up, down);
			} while (true);
			swapItems(tempArray, up, end);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return up;
	}

	private static void swapItems(WidgetGroup tempArray, int start, int end) {
		Object temp = tempArray.elementAt(end);
		if (((Friend) tempArray.elementAt(end)).sortKey != ((Friend) tempArray.elementAt(start)).sortKey) {
			tempArray.setElementAt(tempArray.elementAt(start), end);
			tempArray.setElementAt(temp, start);
		}
	}

	public static void sortUnits(WidgetGroup tempArray) {
		quickSortUnits(tempArray, 0, tempArray.size() - 1);
	}

	/**
	 * Same scheme as quickSortItems, ordering Actors by sortY ascending.
	 */
	private static void quickSortUnits(WidgetGroup tempArray, int i, int j) {
		if (j - i <= 0)
			return;
		try {
			Actor test = (Actor) tempArray.elementAt(j);
			int wall = partitionUnits(tempArray, i, j, test.sortY);
			quickSortUnits(tempArray, i, wall - 1);
			quickSortUnits(tempArray, wall + 1, j);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static int partitionUnits(WidgetGroup tempArray, int start, int end, int tmp) {
		int up = start - 1;
		int down = end;
		try {
			do {
				do
					up++;
				while (((Actor) tempArray.elementAt(up)).sortY < tmp);
				do {
					if (down <= 0)
						break;
					down--;
					if (((Actor) tempArray.elementAt(down)).sortY <= tmp)
						break;
				} while (true);
				if (up >= down)
					break;
				swapUnits(tempArray, up, down);
			} while (true);
			swapUnits(tempArray, up, end);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return up;
	}

	private static void swapUnits(WidgetGroup tempArray, int start, int end) {
		Object temp = tempArray.elementAt(end);
		if (((Actor) tempArray.elementAt(end)).sortY != ((Actor) tempArray.elementAt(start)).sortY) {
			tempArray.setElementAt(tempArray.elementAt(start), end);
			tempArray.setElementAt(temp, start);
		}
	}

	public static boolean isImageRef(String s) {
		String s1;
		return s.length() >= 9 && (s1 = s.substring(0, 9)).compareTo("SUB_image") == 0;
	}

	/**
	 * Divisions truncate. 3000 gives "2 " plus daysUnit and 90 gives "1 " plus hoursUnit. Exactly
	 * 60 stays "60 " plus minutesUnit, since the hour branch needs more than 60.
	 */
	public static String formatDuration(int i) {

		if (i >= 1440)
			return String.valueOf(String.valueOf(i / 1440))
					.concat(String.valueOf(" ")).concat(String.valueOf(Strings.daysUnit));
		if (i > 60)
			return String.valueOf(String.valueOf(i / 60))
					.concat(String.valueOf(" ")).concat(String.valueOf(Strings.hoursUnit));
		else
			return String.valueOf(String.valueOf(i))
					.concat(String.valueOf(" ")).concat(String.valueOf(Strings.minutesUnit));
	}

	/**
	 * Tests each box's top-left corner against the other's spans, inclusive at both ends except
	 * where first's top is compared with second's vertical span, which is strict. Example:
	 * (0,0,10,10) and (5,5,10,10) overlap because second's corner (5,5) lies inside first.
	 */
	public static boolean rectsOverlap(Inventory first, Inventory second) {
		int i = first.boundsX;
		int j = first.boundsY;
		int k = first.boundsWidth;
		int l = first.boundsHeight;
		int i1 = second.boundsX;
		int j1 = second.boundsY;
		int k1 = second.boundsWidth;
		int l1 = second.boundsHeight;
		if (i >= i1 && i <= i1 + k1 && j > j1 && j < j1 + l1 || i1 >= i && i1 <= i + k
				&& j1 >= j && j1 <= j + l || i >= i1 && i <= i1 + k1 && j1 >= j
				&& j1 <= j + l || i1 >= i && i1 <= i + k && j > j1
				&& j < j1 + l1) {
			return true;
		}
		return false;
	}

	public static void cinitclone() {
		sinTable = (new short[] { 0, 18, 36, 54, 71, 89, 107, 125, 143, 160, 178, 195, 213, 230, 248, 265, 282, 299, 316, 333, 
		350, 367, 384, 400, 416, 433, 449, 465, 481, 496, 512, 527, 543, 558, 573, 587, 602, 616, 630, 
		644, 658, 672, 685, 698, 711, 724, 737, 749, 761, 773, 784, 796, 807, 818, 828, 839, 
		849, 859, 868, 878, 887, 896, 904, 912, 920, 928, 935, 943, 949, 956, 962, 968, 
		974, 979, 984, 989, 994, 998, 1002, 1005, 1008, 1011, 1014, 1016, 1018, 1020, 1022, 1023, 
		1023, 1024, 1024 });
		new Hashtable<>();
		random = new Random();
	}

	/**
	 * cosTable[i] mirrors sinTable[90-i], and tanTable[i] is sin over cos scaled by 1024. Where
	 * the cosine entry is 0, a large value stands in so the atan2 scan can still stop.
	 */
	public static void buildTables() {
		cosTable = new short[91];
		tanTable = new int[91];
		for (int i = 0; i <= 90; i++) {
			cosTable[i] = sinTable[90 - i];
			if (cosTable[i] == 0)
				tanTable[i] = 0x3b9aca00;
			else
				tanTable[i] = (sinTable[i] << 10) / cosTable[i];
		}

	}

	public static void clears() {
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
