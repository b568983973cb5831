/*
 * Integer math and utility helpers: whole-degree sin, cos and atan2 from lookup tables, random
 * numbers, integer square root, distances, storage wrappers around GameMidlet, in-place quicksorts
 * of ObjectList by Actor level or Enemy sortY, and small string and rectangle checks. Class
 * loading runs initStatics, which fills sinTable and creates the Random. cosTable and tanTable are
 * derived from sinTable only when buildTables is called, so cos and atan2 need that call first.
 * clearStatics nulls all of this state.
 */
package game.ui;

import game.ui.com.silvershield.onepiece.GameMidlet;

import java.util.Hashtable;
import java.util.Random;

public final class MathUtil
{
	//Trigonometry.
	private static short[] sinTable;
	private static short[] cosTable;
	private static int[] tanTable;
	
	private static Random random;
	
	/**
	 * Uses cos x = sin(90 - x) and stores tan as sin shifted left 10 bits divided by cos. At 90,
	 * cos is sinTable[0], which initStatics never sets, so it is zero and tan gets the large
	 * sentinel that tops atan2's scan.
	 */
	public static void buildTables()
	{
		cosTable = new short[91];
        tanTable = new int[91];
		
		for (int x = 0; x <= 90; x++)
		{
			cosTable[x] = sinTable[90 - x];
			
			if (cosTable[x] == 0)
				tanTable[x] = 1000000000;
			else
				tanTable[x] = (sinTable[x] << 10) / cosTable[x];
		}
	}
	
	/**
	 * Folds the angle into range with normalizeAngle, then mirrors it into the first quadrant:
	 * sin(200) returns -sinTable[20].
	 */
	public static int sin(int angle)
	{
		angle = normalizeAngle(angle);
		
		if (angle >= 0 && angle < 90)
			return sinTable[angle];
		
		if (angle >= 90 && angle < 180)
			return sinTable[180 - angle];
		
		if (angle >= 180 && angle < 270)
			return -sinTable[angle - 180];
		
		return -sinTable[360 - angle];
	}
	
	public static int cos(int angle)
	{
		angle = normalizeAngle(angle);
		
		if (angle >= 0 && angle < 90)
			return cosTable[angle];
		
		if (angle >= 90 && angle < 180)
			return -cosTable[180 - angle];
		
		if (angle >= 180 && angle < 270)
			return -cosTable[angle - 180];
		
		return cosTable[360 - angle];
	}
	
	/**
	 * Finds the smallest table angle whose tangent is at least |y / x| in the same fixed point,
	 * then places it by the signs of x and y. Example x = -5, y = 5: the ratio is 1024, first
	 * reached at 45, and the y >= 0, x < 0 case gives 135. When x is 0 the result is 90 for
	 * positive y and 270 otherwise, including y = 0.
	 */
	public static int atan2(int x, int y)
	{
		int angle = 0;
		
		if (x != 0)
		{
			int val = abs((y << 10) / x);
			angle = 0;
			int i = 0;
			
			while (i <= 90)
			{
				if (tanTable[i] >= val)
				{
					angle = i;
					break;
				}
				
				i++;
			}
			
			//Map the angle to its quadrant.
			if (y >= 0 && x < 0)
				angle = 180 - angle;
			
			if (y < 0 && x < 0)
				angle += 180;
			
			// Quadrants II and III return here; only x > 0 with y < 0 is mirrored to 360 - angle.
			if (y >= 0 || x < 0)
				return angle;
			
			angle = 360 - angle;
		}
		else
			angle = y > 0 ? 90 : 270;
		
		return angle;
	}
	//End-trig.
	
	
	public static int normalizeAngle(int angle)
	{
		// Examples: -30 gives 360 + (-30) = 330, 725 gives 5, and -360 gives 360, which the last
		// branches of sin and cos handle.
		if (angle >= 360)
			angle %= 360;
		
		if (angle < 0)
			angle = 360 + angle % 360;
		
		return angle;
	}
	
	
	public static int abs(int x)
	{
		if (x < 0)
			return -x;
		else
			return x;
	}
	
	
	//Random stuff.
	public static int randomBelow(int value)
	{
		// A bound of 1 or less returns 0 before reaching nextInt, which rejects bounds that are
		// not positive.
		if (value <= 1)
			return 0;
		
		return random.nextInt(value);
	}
	
	
	/**
	 * Draws a magnitude below m, flips its sign with even odds and retries on zero, so the result
	 * lies in ±1..m-1; an m of 1 or less becomes 2, giving only ±1.
	 */
	public static int randomNonZero(int m)
	{
		int sign;
		
		//A bound of 1 could only ever produce zero.
		if (m <= 1)
			m = 2;
		
		int result = 0;
		
		do
		{
			result = random.nextInt(m);
		
			if ((sign = randomBelow(2)) == 0)
				result = -result;
		}
		while (result == 0);
		
		return result;
	}
	
	
	public static int randomSignedRange(int min, int max)
	{
		// When max <= min it is widened to min + 1, so the magnitude is then exactly min.
		if (max <= min)
			max = min + 1;
		
		int result = min + random.nextInt(max - min);
		int sign;
		
		if ((sign = randomBelow(2)) == 0)
			result = -result;
		
		return result;
	}
	
	
	public static int randomRange(int min, int max)
	{
		if (max <= min)
			max = min + 1;
		
		return min + random.nextInt(max - min);
	}
	
	
	/**
	 * Newton's iteration from (x + 1) / 2, stopping once two successive guesses differ by at most
	 * 1; for 100 the guesses are 50, 26, 14, 10, 10.
	 */
	public static int sqrt(int x)
	{
		if (x <= 0)
			return 0;
		
		int guess;
		int old = guess = (x + 1) / 2;
		
		do
		{
			old = guess;
			guess = guess / 2 + x / (2 * guess);
		}
		while (abs(old - guess) > 1);
		
		return guess;
	}
	
	
	public static int manhattanDistance(int x1, int y1, int x2, int y2)
	{
		return abs(x1 - x2) + abs(y1 - y2);
	}
	
	
	public static void saveData(String name, byte[] data)
	{
		// Any exception from the write is swallowed, so saveData never reports a failed save.
		try
		{
			GameMidlet.writeData(name, data);
		}
		catch (Exception e)
		{
			//Resume operation.
		}
	}
	
	
	public static byte[] loadData(String name)
	{
		return GameMidlet.readData(name);
	}
	
	
	//Quicksort stuff.
	public static void sortByLevel(ObjectList list) {
		quickSortByLevel(list, 0, list.size() - 1);
	}
	
	
	/**
	 * Sorts ascending by level with the rightmost element as pivot; an empty list gives right = -1
	 * and returns at once. An exception is printed and the rest of that range's sort is skipped.
	 */
	private static void quickSortByLevel(ObjectList list, int left, int right) {
		
		//See if it's time to exit.
		if (right - left <= 0)
			return;
		
		else {
			
			try {
				
				int partition;
				
				int level = ((Actor)list.get(right)).level;
				
				partition = partitionByLevel(list, left, right, level);
				
				quickSortByLevel(list, left, partition - 1);
				quickSortByLevel(list, partition + 1, right);
			}
			
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	
	/**
	 * leftPtr stops at the first level >= pivot, at the latest the pivot itself; rightPtr stops at
	 * a level <= pivot or at 0. Example levels 3, 1, 2: pivot 2, swap 3 and 1, the pointers cross
	 * at 1, and the pivot moves there, giving 1, 2, 3 and returning 1.
	 */
	private static int partitionByLevel(ObjectList list, int left, int right, int pivotLevel) {
		int leftPtr = left - 1;
		int rightPtr = right;
		
		try
		{
			while (true) {
				
				//Find bigger item.
				while (((Actor)list.get(++leftPtr)).level < pivotLevel) 
					;
										
				//Find smaller item.
				while (rightPtr > 0 && ((Actor)list.get(--rightPtr)).level > pivotLevel) 
					;
					
				//Check if pointers cross.
				if (leftPtr >= rightPtr)
					//Exit while loop.
					break;
				//Not crossed, so swap elements.
				else
					swapLevel(list, leftPtr, rightPtr);
			}
				
			//Restore pivot.
			swapLevel(list, leftPtr, right);
			
		}
		
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		//Return pivot location.
		return leftPtr;
	}
	
	
	/**
	 * The swap is skipped when both levels are equal, which leaves the order by level unchanged.
	 */
	private static void swapLevel(ObjectList list, int left, int right) {
		
		Object temp = list.get(right);
		
		if (((Actor)list.get(right)).level != ((Actor)list.get(left)).level) {
			
			list.set(list.get(left), right);
			list.set(temp, left);
		}
	}
	
	
	public static void sortCharacters(ObjectList list) {
		quickSortCharacters(list, 0, list.size() - 1);
	}
	
	
	private static void quickSortCharacters(ObjectList list, int left, int right) {
		
		//See if it's time to exit.
		if (right - left <= 0)
			return;
		
		else {
			
			try {
				
				int partition;
				
				int y = ((Enemy)list.get(right)).sortY;
				
				partition = partitionCharacters(list, left, right, y);
				
				quickSortCharacters(list, left, partition - 1);
				quickSortCharacters(list, partition + 1, right);
			}
			
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	
	private static int partitionCharacters(ObjectList list, int left, int right, int pivotLevel) {
		
		int leftPtr = left - 1;
		int rightPtr = right;
		
		try
		{
			while (true) {
				
				//Find bigger item.
				while (((Enemy)list.get(++leftPtr)).sortY < pivotLevel) 
					;
				
				//Find smaller item.
				while (rightPtr > 0 && ((Enemy)list.get(--rightPtr)).sortY > pivotLevel) 
					;
				
				//Check if pointers cross.
				if (leftPtr >= rightPtr)
					//Exit while loop.
					break;
				//Not crossed, so swap elements.
				else
					swapCharacters(list, leftPtr, rightPtr);
			}
			
			//Restore pivot.
			swapCharacters(list, leftPtr, right);
		}
		
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		//Return pivot location.
		return leftPtr;
	}
	
	
	private static void swapCharacters(ObjectList list, int left, int right) {
	
		Object object;
		
		object = list.get(right);
		
		if (((Enemy)list.get(right)).sortY != ((Enemy)list.get(left)).sortY) {
			
			list.set(list.get(left), right);
			list.set(object, left);
		}
	}
	
	
	//Checks whether the file name starts with "SUB_image".
	public static boolean isSubImage(String filename) {
		
		String filter;
		
		// Names under nine characters can't carry the prefix; the match is case-sensitive.
		if (filename.length() >= 9) {
			
			filter = filename.substring(0, 9);
			
			if (filter.compareTo("SUB_image") == 0)
				return true;
		}
		
		return false;
	}
	
	
	/**
	 * Whole units, rounded down: 1500 gives 1 day, 90 gives 1 hour, and exactly 60 gives 60
	 * minutes, since the hour branch needs more than 60.
	 */
	public static String formatDuration(int length) {
		
		//Returns a formatted buffer, based on the length in minutes.
		//>= 1 day.
		if (length >= 24 * 60)
			return (length / (24 * 60)) + " " + Strings.daysText;
		//More than an hour.
		else if (length > 60)
			return (length / 60) + " " + Strings.hoursText;
		//Some # minutes.
		else
			return length + " " + Strings.minutesText;
	}
	
	
	/**
	 * Tests four corner and edge containments with mostly inclusive bounds, so rectangles that
	 * only share an edge can count: (0,0,10,10) and (10,0,10,10) pass the second test.
	 */
	public static boolean rectsOverlap(Bounds rect1, Bounds rect2) {
		
		int x1, y1, w1, h1, x2, y2, w2, h2;
		
		x1 = rect1.x; y1 = rect1.y; w1 = rect1.width; h1 = rect1.height;
		x2 = rect2.x; y2 = rect2.y; w2 = rect2.width; h2 = rect2.height;
				
		//Check for overlap.
		if ((x1 >= x2 && x1 <= x2 + w2 && y1 > y2 && y1 < y2 + h2) 	//Top-left corner of rect1 inside rect2.
			 || (x2 >= x1 && x2 <= x1 + w1 && y2 >= y1 && y2 <= y1 + h1) 	//Top-left corner of rect2 inside rect1.
			 || (x1 >= x2 && x1 <= x2 + w2 && y2 >= y1 && y2 <= y1 + h1) 	//Left edge of rect1 crosses top edge of rect2.
			 || (x2 >= x1 && x2 <= x1 + w1 && y1 > y2 && y1 < y2 + h2))	//Left edge of rect2 crosses top edge of rect1.
		{
			return true;
		}
		
		return false;
	}

	public static void clearStatics() {
		sinTable = null;
		cosTable = null;
		tanTable = null;
		random = null;
	}

	static {
		Static.regClass(98);
		initStatics();
	}

	/**
	 * Fills sinTable from literal values, with index 0 left at zero, and creates the shared
	 * Random; buildTables must run afterwards for cos and atan2.
	 */
	public static void initStatics() {
		short[] shorts = new short[91];
		shorts[1] = 18;
		shorts[2] = 36;
		shorts[3] = 54;
		shorts[4] = 71;
		shorts[5] = 89;
		shorts[6] = 107;
		shorts[7] = 125;
		shorts[8] = 143;
		shorts[9] = 160;
		shorts[10] = 178;
		shorts[11] = 195;
		shorts[12] = 213;
		shorts[13] = 230;
		shorts[14] = 248;
		shorts[15] = 265;
		shorts[16] = 282;
		shorts[17] = 299;
		shorts[18] = 316;
		shorts[19] = 333;
		shorts[20] = 350;
		shorts[21] = 367;
		shorts[22] = 384;
		shorts[23] = 400;
		shorts[24] = 416;
		shorts[25] = 433;
		shorts[26] = 449;
		shorts[27] = 465;
		shorts[28] = 481;
		shorts[29] = 496;
		shorts[30] = 512;
		shorts[31] = 527;
		shorts[32] = 543;
		shorts[33] = 558;
		shorts[34] = 573;
		shorts[35] = 587;
		shorts[36] = 602;
		shorts[37] = 616;
		shorts[38] = 630;
		shorts[39] = 644;
		shorts[40] = 658;
		shorts[41] = 672;
		shorts[42] = 685;
		shorts[43] = 698;
		shorts[44] = 711;
		shorts[45] = 724;
		shorts[46] = 737;
		shorts[47] = 749;
		shorts[48] = 761;
		shorts[49] = 773;
		shorts[50] = 784;
		shorts[51] = 796;
		shorts[52] = 807;
		shorts[53] = 818;
		shorts[54] = 828;
		shorts[55] = 839;
		shorts[56] = 849;
		shorts[57] = 859;
		shorts[58] = 868;
		shorts[59] = 878;
		shorts[60] = 887;
		shorts[61] = 896;
		shorts[62] = 904;
		shorts[63] = 912;
		shorts[64] = 920;
		shorts[65] = 928;
		shorts[66] = 935;
		shorts[67] = 943;
		shorts[68] = 949;
		shorts[69] = 956;
		shorts[70] = 962;
		shorts[71] = 968;
		shorts[72] = 974;
		shorts[73] = 979;
		shorts[74] = 984;
		shorts[75] = 989;
		shorts[76] = 994;
		shorts[77] = 998;
		shorts[78] = 1002;
		shorts[79] = 1005;
		shorts[80] = 1008;
		shorts[81] = 1011;
		shorts[82] = 1014;
		shorts[83] = 1016;
		shorts[84] = 1018;
		shorts[85] = 1020;
		shorts[86] = 1022;
		shorts[87] = 1023;
		shorts[88] = 1023;
		shorts[89] = 1024;
		shorts[90] = 1024;
		sinTable = shorts;

		new Hashtable();
		random = new Random();
	}
}
