/*
 * Provides integer math built on degree tables scaled by 1024, plus random helpers, integer square
 * root, in-place quicksorts over ObjectList, record storage calls, duration text and a rectangle
 * overlap test. Class init fills sineTable and creates random. initTables must then run before cos
 * or atan2, because it derives cosineTable and tangentTable from sineTable. clears() nulls all
 * tables and the generator, so cinitclone and initTables must run again before reuse.
 */
package game9;

import game9.com.silvershield.onepiece.GameMidlet;

import java.util.Hashtable;
import java.util.Random;

public final class MathUtil {
   // sine of 0..90 degrees, scaled by 1024
   private static short[] sineTable;
   /**
    * cosineTable[d] is sineTable[90 - d], so cos shares the sine values mirrored.
    */
   private static short[] cosineTable;
   /**
    * Tangent per degree scaled by 1024; at 45 it is (724 << 10) / 724 = 1024. At 90, where cosine
    * is 0, it holds 1000000000 so atan2's search always ends there.
    */
   private static int[] tangentTable;
   private static Random random;

   public static void initTables() {
      cosineTable = new short[91];
      tangentTable = new int[91];

      for(int degree = 0; degree <= 90; ++degree) {
         cosineTable[degree] = sineTable[90 - degree];
         if (cosineTable[degree] == 0) {
            tangentTable[degree] = 1000000000;
         } else {
            tangentTable[degree] = (sineTable[degree] << 10) / cosineTable[degree];
         }
      }

   }

   /**
    * Mirrors the first-quadrant table into the other three quadrants; sin(210) gives
    * -sineTable[30] = -512.
    */
   public static int sin(int angle) {
      int degree;
      if ((degree = normalizeAngle(angle)) >= 0 && degree < 90) {
         return sineTable[degree];
      } else if (degree >= 90 && degree < 180) {
         return sineTable[180 - degree];
      } else {
         return degree >= 180 && degree < 270 ? -sineTable[degree - 180] : -sineTable[360 - degree];
      }
   }

   /**
    * cos(120) gives -cosineTable[60], which is -sineTable[30] = -512.
    */
   public static int cos(int angle) {
      int degree;
      if ((degree = normalizeAngle(angle)) >= 0 && degree < 90) {
         return cosineTable[degree];
      } else if (degree >= 90 && degree < 180) {
         return -cosineTable[180 - degree];
      } else {
         return degree >= 180 && degree < 270 ? -cosineTable[degree - 180] : cosineTable[360 - degree];
      }
   }

   /**
    * The dx argument comes first. The ratio |dy / dx| scaled by 1024 selects the first degree
    * whose tangent reaches it, and the quadrant is then fixed from the signs. Example: dx = -10,
    * dy = 10 gives ratio 1024, so 45, then 180 - 45 = 135. With dx = 0 the result is 90 for
    * positive dy and 270 otherwise, including dy = 0.
    */
   public static int atan2(int dx, int dy) {
      int angle;
      int result;
      if (dx != 0) {
         int ratio = abs((dy << 10) / dx);
         int index = 0;
         angle = 0;

         for(int last = 90; index <= last; ++index) {
            if (tangentTable[index] >= ratio) {
               angle = index;
               break;
            }
         }

         result = angle;
         if (dy >= 0 && dx < 0) {
            result = 180 - angle;
         }

         angle = result;
         if (dy < 0 && dx < 0) {
            angle = result + 180;
         }

         result = angle;
         if (dy < 0) {
            result = angle;
            if (dx >= 0) {
               angle = 360 - angle;
               result = angle;
            }
         }
      } else {
         angle = dy > 0 ? 90 : 270;
         result = angle;
      }

      return result;
   }

   /**
    * Brings angles into 0..359: 400 becomes 40 and -30 becomes 330. A negative multiple of 360
    * yields 360, which sin and cos read through their last branch as index 0.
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

   public static int abs(int value) {
      if (value < 0) {
         value = -value;
      }

      return value;
   }

   /**
    * Returns 0..bound-1; a bound of 1 or less returns 0 without using the generator.
    */
   public static int randomBelow(int bound) {
      if (bound <= 1) {
         return 0;
      } else {
         return random.nextInt(bound);
      }
   }

   /**
    * The result runs from -(bound-1) to bound-1 with zero excluded, and its sign is chosen by
    * randomBelow(2).
    */
   public static int randomNonZero(int bound) {
      if (bound <= 1) {
         bound = 2;
      }

      int value = 0;
      // Redraws until non-zero; a bound of 1 or less is taken as 2, giving -1 or 1.
      while (value == 0) {
         value = random.nextInt(bound);
         if (randomBelow(2) == 0) {
            value = -value;
         }
      }

      return value;
   }

   /**
    * The magnitude is min..max-1, negated half the time; with max <= min the result is min or
    * -min, so (3, 3) gives 3 or -3.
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
    * Returns min inclusive to max exclusive; with max <= min it can only return min.
    */
   public static int randomRange(int min, int max) {
      if (max <= min) {
         max = min + 1;
      }

      return min + random.nextInt(max - min);
   }

   /**
    * Newton-style step estimate/2 + value/(2*estimate), stopping once the change is at most 1. For
    * 100 the estimates go 50, 26, 14, 10, 10, giving 10. Zero and negative input return 0.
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
         } while(abs(previous - estimate) > 1);

         return estimate;
      }
   }

   public static int manhattanDistance(int x1, int y1, int x2, int y2) {
      return abs(x1 - x2) + abs(y1 - y2);
   }

   /**
    * Any exception from the store is swallowed, so a failed save leaves no sign to the caller.
    */
   public static void saveData(String key, byte[] data) {
      try {
         GameMidlet.saveRecord(key, data);
      } catch (Exception e) {
      }

   }

   public static byte[] loadData(String key) {
      return GameMidlet.loadRecord(key);
   }

   /**
    * Sorts the Item3 entries in place by ascending level, using the last element of each range as
    * pivot. An exception in a range is printed and that range is left as is.
    */
   public static void sortByLevel(ObjectList list) {
      quickSortByLevel(list, 0, list.size() - 1);
   }

   private static void quickSortByLevel(ObjectList list, int low, int high) {
      if (high - low <= 0) {
         return;
      }

      try {
         Item3 pivot = (Item3)list.get(high);
         int split = partitionByLevel(list, low, high, pivot.level);
         quickSortByLevel(list, low, split - 1);
         quickSortByLevel(list, split + 1, high);
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * left climbs to the first level >= pivot and right falls to the next level <= pivot, never
    * going below index 0. When they cross, the pivot at high is swapped to left and left is
    * returned as its final place; otherwise the pair is swapped and the scan continues.
    */
   private static int partitionByLevel(ObjectList list, int low, int high, int pivot) {
      int left = low - 1;
      int right = high;

      try {
         while (true) {
            ++left;
            if (((Item3)list.get(left)).level >= pivot) {
               while (right > 0) {
                  --right;
                  if (((Item3)list.get(right)).level <= pivot) {
                     break;
                  }
               }

               if (left >= right) {
                  swapByLevel(list, left, high);
                  return left;
               }

               swapByLevel(list, left, right);
            }
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

      return left;
   }

   private static void swapByLevel(ObjectList list, int first, int second) {
      Object held = list.get(second);
      if (((Item3)list.get(second)).level != ((Item3)list.get(first)).level) {
         // ObjectList.set takes the value first and the index second. Swaps of equal levels are
         // skipped, since they would not change the order.
         list.set(list.get(first), second);
         list.set(held, first);
      }

   }

   /**
    * Same quicksort as sortByLevel, but ordering Actor entries by sortKey.
    */
   public static void sortByOrder(ObjectList list) {
      quickSortByOrder(list, 0, list.size() - 1);
   }

   private static void quickSortByOrder(ObjectList list, int low, int high) {
      if (high - low <= 0) {
         return;
      }

      try {
         Actor pivot = (Actor)list.get(high);
         int split = partitionByOrder(list, low, high, pivot.sortKey);
         quickSortByOrder(list, low, split - 1);
         quickSortByOrder(list, split + 1, high);
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   private static int partitionByOrder(ObjectList list, int low, int high, int pivot) {
      int left = low - 1;
      int right = high;

      try {
         while (true) {
            ++left;
            if (((Actor)list.get(left)).sortKey >= pivot) {
               while (right > 0) {
                  --right;
                  if (((Actor)list.get(right)).sortKey <= pivot) {
                     break;
                  }
               }

               if (left >= right) {
                  swapByOrder(list, left, high);
                  return left;
               }

               swapByOrder(list, left, right);
            }
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

      return left;
   }

   private static void swapByOrder(ObjectList list, int first, int second) {
      Object held = list.get(second);
      if (((Actor)list.get(second)).sortKey != ((Actor)list.get(first)).sortKey) {
         list.set(list.get(first), second);
         list.set(held, first);
      }

   }

   /**
    * Only names starting with "SUB_image" match; the length check keeps substring from throwing on
    * shorter names.
    */
   public static boolean isSubImage(String name) {
      return name.length() >= 9 && name.substring(0, 9).compareTo("SUB_image") == 0;
   }

   /**
    * 1440 minutes or more is shown as whole days, over 60 as whole hours, and otherwise as
    * minutes, so 3000 gives 2 days, 150 gives 2 hours and exactly 60 stays in minutes.
    */
   public static String formatDuration(int minutes) {
      if (minutes >= 1440) {
         return new StringBuffer(String.valueOf(minutes / 1440)).append(" ").append(Strings.daysUnit).toString();
      } else {
         return minutes > 60 ? new StringBuffer(String.valueOf(minutes / 60)).append(" ").append(Strings.hoursUnit).toString() : new StringBuffer(String.valueOf(minutes)).append(" ").append(Strings.minutesUnit).toString();
      }
   }

   /**
    * Tries four cases built from the two top-left corners: each corner inside the other box, and
    * two mixed cases taking x from one box and y from the other. Example: (0,0,10,10) against
    * (5,5,10,10) passes the second case. The y bounds checked against the second box are strict;
    * all other bounds are inclusive.
    */
   public static boolean rectsOverlap(Item first, Item second) {
      int x1 = first.x;
      int y1 = first.y;
      int w1 = first.w;
      int h1 = first.h;
      int x2 = second.x;
      int y2 = second.y;
      int w2 = second.w;
      int h2 = second.h;
      if (x1 >= x2 && x1 <= x2 + w2 && y1 > y2 && y1 < y2 + h2) {
         return true;
      } else if (x2 >= x1 && x2 <= x1 + w1 && y2 >= y1 && y2 <= y1 + h1) {
         return true;
      } else if (x1 >= x2 && x1 <= x2 + w2 && y2 >= y1 && y2 <= y1 + h1) {
         return true;
      } else {
         return x2 >= x1 && x2 <= x1 + w1 && y1 > y2 && y1 < y2 + h2;
      }
   }

    static
    {
        // Class load registers the class and fills sineTable, but initTables is not run here.
        Static.regClass(98);
        cinitclone();
    }

 public static void cinitclone()
 {
 MathUtil.sineTable=new short[]{0,18,36,54,71,89,107,125,143,160,178,195,213,230,248,265,
 282,299,316,333,350,367,384,400,416,433,449,465,481,496,512,527,
 543,558,573,587,602,616,630,644,658,672,685,698,711,724,737,749,
 761,773,784,796,807,818,828,839,849,859,868,878,887,896,904,912,
 920,928,935,943,949,956,962,968,974,979,984,989,994,998,1002,1005,
 1008,1011,1014,1016,1018,1020,1022,1023,1023,1024,1024};
 new Hashtable<>();
 random=new Random();}
 public static void clears()
 {
 sineTable=null;
 cosineTable=null;
 tangentTable=null;
 random=null;
 }
}
