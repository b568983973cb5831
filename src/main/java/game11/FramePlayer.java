/*
 * Plays a short per-item frame sequence for an Enemy owner and fires one item event partway
 * through. A constructor maps the stack's code to a frame key and trigger index through
 * mapFrameKey, then takes the frame set from a shared static cache via loadFrames; readFrames
 * fills that cache from a stream. Each call to nextFrame advances a cursor and returns the frame
 * value to show, or -1 when playback should stop. The static cache must exist, through cinitclone,
 * before loadFrames or readFrames run, and clears removes it.
 */
package game11;

import java.io.DataInputStream;

public final class FramePlayer {
  /**
   * Shared by every player and keyed by the decimal string of a frame key, so readFrames and
   * loadFrames both turn the short into a string with String.valueOf to meet on the same key.
   */
  private static FrameCache frameCache;
  private ItemStack item;
  private ObjectList params;
  private FrameSet frameSet;
  /**
   * Key chosen by mapFrameKey; it selects the cached FrameSet and is left unchanged for an item
   * code the switch does not list.
   */
  private short frameKey;
  /**
   * Index of the frame last returned; it starts at -1 so the first advance in nextFrame lands on
   * frame 0.
   */
  private int frameCursor;
  /**
   * Copied from the frame set length at construction; nextFrame treats a cursor at or past it as
   * the end of the sequence.
   */
  private int frameCount;
  /**
   * Cursor index at which nextFrame fires the item event; after firing it is set to 10000 so the
   * event happens once. A set built by readFrames has at most 127 frames because its count is read
   * as a byte, so a value of 1000 or 10000 is never reached.
   */
  private int triggerFrame;
  private Enemy owner;
  /**
   * Playback mode read by nextFrame: 0 plays once, 1 holds the current frame, 2 loops until
   * timeoutSeconds pass.
   */
  private byte mode;
  /**
   * Seconds taken from the item stack; they limit looping in mode 2 and how long the last frame is
   * held when the stack's mode is 2.
   */
  private short timeoutSeconds;
  /**
   * When true, the trigger frame adds an effect through LoginScreen instead of raising an item
   * event through GameScreen.
   */
  private boolean useSpawnEvent;
  /**
   * Start time in milliseconds on the GameState.currentTime clock; nextFrame divides elapsed time
   * by 1000 to get whole seconds.
   */
  private long startTime;

  static {
    Static.regClass(82);
    // Builds the cache at class load, so the static methods can run before any instance exists.
    cinitclone();
  }

  /**
   * Replaces the shared cache with an empty one; it also restores a cache after clears has set it
   * to null.
   */
  public static void cinitclone() {
    frameCache = new FrameCache();
  }

  /**
   * Returns the cached set for a key. On a miss it sends a request through NetSender and hands
   * back a fresh empty FrameSet that is not stored, so each later miss for the same key sends
   * another request until readFrames caches the set.
   */
  public static FrameSet loadFrames(short type) {
    FrameSet set = (FrameSet)frameCache.get(String.valueOf(type));
    if (set == null) {
      NetSender.getInstance().request((byte) 97, type);
      set = new FrameSet();
    }
    return set;
  }

  public FramePlayer() {
  }
  /**
   * Starts playback for a stack owned by enemy; objectlist, when non-empty, holds an ItemStats
   * whose code and level name a target enemy. Before frames load, the owner's stance is set from a
   * rank comparison with that target: a lower owner rank gives stance 2 for 2 ticks, an equal or
   * higher one resets both to 0, and nothing changes when the owner is the target.
   */
  public FramePlayer(ItemStack stack, Enemy enemy, ObjectList objectlist) {

    item = stack;
    params = objectlist;
    owner = enemy;
    timeoutSeconds = stack.timeout;
    // Reset before mapFrameKey, which may switch mode to 2 for a looping code, so this must come
    // first or that switch would be overwritten.
    mode = 0;
    // A stack with a recorded start keeps counting from it, so elapsed time carries over to a new
    // player for the same stack; a value of 0 means start now.
    if (stack.startTime == 0L) startTime = GameState.currentTime; else startTime = stack.startTime;


    if (objectlist != null && objectlist.size() > 0) {
      ItemStats st = (ItemStats)params.get(0);
      Enemy eVictim = Enemy.findEnemy((int)st.code, st.level);
      if (eVictim == null) return;
      if (owner != eVictim) {
        if (owner.rank < eVictim.rank) {

          owner.stance = 2;
          owner.stanceTicks = 2;
        } else {

          owner.stance = 0;
          owner.stanceTicks = 0;
        }
      }
    }

    mapFrameKey(stack.code);
    frameSet = loadFrames(frameKey);
    frameCursor = -1;
    frameCount = frameSet.frames.length;
  }
  /**
   * Variant for spawn effects: params stays null and useSpawnEvent is set, so nextFrame calls
   * LoginScreen.addEffect at the trigger frame. The owner's stance is not changed here.
   */
  public FramePlayer(ItemStack stack, Enemy pOwner, ObjectList objectlist, boolean startEvent) {
    item = stack;
    params = null;
    owner = pOwner;
    timeoutSeconds = stack.timeout;
    useSpawnEvent = true;
    mode = 0;
    if (stack.startTime == 0L) startTime = GameState.currentTime; else startTime = stack.startTime;
    mapFrameKey(stack.code);
    frameSet = loadFrames(frameKey);
    frameCursor = -1;
    frameCount = frameSet.frames.length;
  }

  /**
   * Sets frameKey and triggerFrame from an item code and returns the key. Several codes share one
   * key; for example code 230 is grouped with 4, 246 and 253 and gives key 113 with trigger 4. A
   * code not listed leaves both fields as they were, which for a new player is key 0 and trigger
   * 0.
   */
  public final short mapFrameKey(short code) {

    switch (code) {
      case 2:
      frameKey = 111;
      triggerFrame = 0;
      break;

      case 3:
      case 229:
      case 262:
      case 263:
      case 264:
      frameKey = 112;
      triggerFrame = 0;
      break;

      case 4:
      case 230:
      case 246:
      case 253:
      frameKey = 113;
      triggerFrame = 4;
      break;

      case 5:
      case 231:
      frameKey = 114;
      triggerFrame = 4;
      break;

      case 6:
      case 232:
      frameKey = 115;
      triggerFrame = 0;
      break;

      case 7:
      frameKey = 4;
      triggerFrame = 0;
      break;

      case 9:
      case 53:
      case 163:
      frameKey = 6;
      triggerFrame = 6;
      break;

      case 1:
      case 37:
      case 112:
      case 270:
      frameKey = 0;
      triggerFrame = 9;
      break;

      case 10:
      case 234:
      frameKey = 116;
      triggerFrame = 0;
      break;

      case 11:
      frameKey = 8;
      triggerFrame = 0;
      break;

      case 12:
      case 188:
      case 220:
      case 293:
      frameKey = 134;
      triggerFrame = 6;
      break;

      case 14:
      case 44:
      frameKey = 12;
      triggerFrame = 6;
      break;

      case 15:
      frameKey = 13;
      triggerFrame = 2;
      break;

      case 16:
      case 51:
      frameKey = 14;
      triggerFrame = 6;
      break;

      case 17:
      frameKey = 133;
      // The only entry that sets a mode: with mode 2, nextFrame wraps the cursor and ends only
      // after timeoutSeconds, and a trigger of 1000 lies above any cursor a cached set allows.
      triggerFrame = 1000;
      mode = 2;
      break;

      case 18:
      frameKey = 118;
      triggerFrame = 4;
      break;

      case 19:
      frameKey = 103;
      triggerFrame = 0;
      break;

      case 20:
      frameKey = 136;
      triggerFrame = 0;
      break;

      case 21:
      case 33:
      frameKey = 19;
      triggerFrame = 4;
      break;

      case 23:
      frameKey = 137;
      triggerFrame = 5;
      break;

      case 24:
      case 80:
      frameKey = 43;
      triggerFrame = 4;
      break;

      case 25:
      case 235:
      frameKey = 138;
      triggerFrame = 5;
      break;

      case 26:
      case 236:
      frameKey = 139;
      triggerFrame = 0;
      break;

      case 27:
      frameKey = 140;
      triggerFrame = 8;
      break;

      case 28:
      frameKey = 141;
      triggerFrame = 8;
      break;

      case 29:
      frameKey = 27;
      triggerFrame = 10;
      break;

      case 30:
      frameKey = 36;
      triggerFrame = 4;
      break;

      case 31:
      case 55:
      frameKey = 28;
      triggerFrame = 4;
      break;

      case 32:
      frameKey = 142;
      triggerFrame = 4;
      break;

      case 34:
      frameKey = 20;
      triggerFrame = 6;
      break;

      case 35:
      frameKey = 29;
      triggerFrame = 6;
      break;

      case 36:
      frameKey = 143;
      triggerFrame = 3;
      break;

      case 38:
      frameKey = 30;
      triggerFrame = 3;
      break;

      case 39:
      frameKey = 144;
      triggerFrame = 0;
      break;

      case 40:
      frameKey = 145;
      triggerFrame = 0;
      break;

      case 41:
      frameKey = 121;
      triggerFrame = 4;
      break;

      case 42:
      frameKey = 101;
      triggerFrame = 0;
      break;

      case 43:
      frameKey = 102;
      triggerFrame = 0;
      break;

      case 45:
      frameKey = 146;
      triggerFrame = 0;
      break;

      case 46:
      frameKey = 31;
      triggerFrame = 0;
      break;

      case 47:
      case 48:
      frameKey = 2;
      triggerFrame = 6;
      break;

      case 49:
      case 50:
      case 266:
      case 276:
      case 277:
      case 278:
      case 279:
      frameKey = 9;
      triggerFrame = 6;
      break;

      case 52:
      case 189:
      case 221:
      case 311:
      frameKey = 125;
      triggerFrame = 0;
      break;

      case 54:
      frameKey = 147;
      triggerFrame = 5;
      break;

      case 56:
      case 191:
      case 223:
      case 313:
      frameKey = 135;
      triggerFrame = 4;
      break;

      case 57:
      case 58:
      frameKey = 33;
      triggerFrame = 6;
      break;

      case 59:
      case 60:
      frameKey = 148;
      triggerFrame = 4;
      break;

      case 63:
      case 190:
      case 222:
      case 312:
      frameKey = 130;
      triggerFrame = 0;
      break;

      case 64:
      case 66:
      frameKey = 5;
      triggerFrame = 6;
      break;

      case 65:
      case 70:
      case 107:
      frameKey = 67;
      triggerFrame = 6;
      break;

      case 67:
      case 68:
      case 69:
      case 194:
      case 226:
      case 303:
      frameKey = 34;
      triggerFrame = 10;
      break;

      case 71:
      frameKey = 37;
      triggerFrame = 4;
      break;

      case 72:
      frameKey = 38;
      triggerFrame = 6;
      break;

      case 73:
      frameKey = 120;
      triggerFrame = 6;
      break;

      case 74:
      frameKey = 119;
      triggerFrame = 6;
      break;

      case 75:
      case 76:
      frameKey = 39;
      triggerFrame = 6;
      break;

      case 77:
      frameKey = 40;
      triggerFrame = 2;
      break;

      case 78:
      frameKey = 42;
      triggerFrame = 4;
      break;

      case 79:
      frameKey = 41;
      triggerFrame = 4;
      break;

      case 83:
      frameKey = 122;
      triggerFrame = 0;
      break;

      case 84:
      case 181:
      case 213:
      case 272:
      frameKey = 127;
      triggerFrame = 0;
      break;

      case 85:
      case 182:
      frameKey = 46;
      triggerFrame = 0;
      break;

      case 86:
      case 183:
      case 215:
      case 281:
      frameKey = 123;
      triggerFrame = 0;
      break;

      case 87:
      case 184:
      case 216:
      frameKey = 48;
      triggerFrame = 0;
      break;

      case 88:
      frameKey = 49;
      triggerFrame = 0;
      break;

      case 89:
      frameKey = 50;
      triggerFrame = 0;
      break;

      case 90:
      frameKey = 51;
      triggerFrame = 4;
      break;

      case 91:
      frameKey = 52;
      triggerFrame = 4;
      break;

      case 92:
      frameKey = 53;
      triggerFrame = 6;
      break;

      case 93:
      frameKey = 54;
      triggerFrame = 0;
      break;

      case 94:
      frameKey = 55;
      triggerFrame = 6;
      break;

      case 95:
      frameKey = 56;
      triggerFrame = 6;
      break;

      case 96:
      frameKey = 57;
      triggerFrame = 0;
      break;

      case 97:
      frameKey = 58;
      triggerFrame = 5;
      break;

      case 98:
      case 102:
      frameKey = 59;
      triggerFrame = 6;
      break;

      case 99:
      frameKey = 60;
      triggerFrame = 6;
      break;

      case 100:
      frameKey = 61;
      triggerFrame = 6;
      break;

      case 101:
      frameKey = 62;
      triggerFrame = 6;
      break;

      case 103:
      frameKey = 63;
      triggerFrame = 6;
      break;

      case 104:
      frameKey = 64;
      triggerFrame = 6;
      break;

      case 105:
      frameKey = 65;
      triggerFrame = 6;
      break;

      case 106:
      frameKey = 66;
      triggerFrame = 0;
      break;

      case 108:
      frameKey = 68;
      triggerFrame = 0;
      break;

      case 109:
      case 110:
      frameKey = 69;
      triggerFrame = 4;
      break;

      case 111:
      frameKey = 70;
      triggerFrame = 0;
      break;

      case 113:
      frameKey = 71;
      triggerFrame = 0;
      break;

      case 114:
      frameKey = 72;
      triggerFrame = 0;
      break;

      case 115:
      frameKey = 73;
      triggerFrame = 0;
      break;

      case 116:
      frameKey = 74;
      triggerFrame = 6;
      break;

      case 117:
      frameKey = 75;
      triggerFrame = 4;
      break;

      case 118:
      frameKey = 76;
      triggerFrame = 6;
      break;

      case 119:
      frameKey = 77;
      triggerFrame = 4;
      break;

      case 120:
      frameKey = 78;
      triggerFrame = 0;
      break;

      case 121:
      frameKey = 79;
      triggerFrame = 4;
      break;

      case 122:
      frameKey = 80;
      triggerFrame = 4;
      break;

      case 123:
      case 185:
      case 217:
      case 283:
      frameKey = 81;
      triggerFrame = 0;
      break;

      case 124:
      case 186:
      case 218:
      case 291:
      frameKey = 124;
      triggerFrame = 0;
      break;

      case 126:
      case 192:
      frameKey = 126;
      triggerFrame = 0;
      break;

      case 125:
      case 187:
      frameKey = 129;
      triggerFrame = 0;
      break;

      case 127:
      case 193:
      case 225:
      case 302:
      frameKey = 91;
      triggerFrame = 6;
      break;

      case 128:
      frameKey = 93;
      triggerFrame = 7;
      break;

      case 129:
      frameKey = 94;
      triggerFrame = 7;
      break;

      case 130:
      frameKey = 95;
      triggerFrame = 7;
      break;

      case 131:
      frameKey = 96;
      triggerFrame = 6;
      break;

      case 132:
      frameKey = 97;
      triggerFrame = 6;
      break;

      case 133:
      frameKey = 98;
      triggerFrame = 0;
      break;

      case 134:
      case 135:
      frameKey = 99;
      triggerFrame = 0;
      break;

      case 136:
      frameKey = 104;
      triggerFrame = 0;
      break;

      case 137:
      case 138:
      frameKey = 105;
      triggerFrame = 0;
      break;

      case 139:
      frameKey = 107;
      triggerFrame = 0;
      break;

      case 140:
      frameKey = 108;
      triggerFrame = 0;
      break;

      case 141:
      frameKey = 109;
      triggerFrame = 0;
      break;

      case 142:
      frameKey = 110;
      triggerFrame = 0;
      break;

      case 143:
      frameKey = 150;
      triggerFrame = 0;
      break;

      case 155:
      frameKey = 3;
      triggerFrame = 3;
      break;

      case 156:
      frameKey = 44;
      triggerFrame = 4;
      break;

      case 157:
      frameKey = 47;
      triggerFrame = 0;
      break;

      case 158:
      frameKey = 88;
      triggerFrame = 0;
      break;

      case 159:
      frameKey = 90;
      triggerFrame = 6;
      break;

      case 160:
      frameKey = 45;
      triggerFrame = 4;
      break;

      case 161:
      frameKey = 128;
      triggerFrame = 0;
      break;

      case 162:
      frameKey = 89;
      triggerFrame = 0;
      break;

      case 164:
      case 227:
      frameKey = 35;
      triggerFrame = 5;
      break;

      case 165:
      frameKey = 131;
      triggerFrame = 0;
      break;

      case 166:
      frameKey = 132;
      triggerFrame = 0;
      break;

      case 167:
      frameKey = 149;
      triggerFrame = 6;
      break;

      case 168:
      case 258:
      frameKey = 154;
      triggerFrame = 2;
      break;

      case 169:
      case 237:
      frameKey = 151;
      triggerFrame = 2;
      break;

      case 170:
      case 238:
      frameKey = 152;
      triggerFrame = 4;
      break;

      case 171:
      case 172:
      case 239:
      case 240:
      frameKey = 153;
      triggerFrame = 6;
      break;

      case 173:
      frameKey = 155;
      triggerFrame = 6;
      break;

      case 174:
      frameKey = 156;
      triggerFrame = 2;
      break;

      case 175:
      frameKey = 157;
      triggerFrame = 6;
      break;

      case 176:
      frameKey = 159;
      triggerFrame = 4;
      break;

      case 177:
      frameKey = 158;
      triggerFrame = 0;
      break;

      case 178:
      frameKey = 160;
      triggerFrame = 4;
      break;

      case 179:
      case 241:
      frameKey = 161;
      triggerFrame = 1;
      break;

      case 180:
      case 212:
      frameKey = 162;
      triggerFrame = 0;
      break;

      case 195:
      frameKey = 163;
      triggerFrame = 4;
      break;

      case 196:
      frameKey = 164;
      triggerFrame = 0;
      break;

      case 197:
      case 267:
      case 274:
      case 275:
      frameKey = 165;
      triggerFrame = 8;
      break;

      case 198:
      frameKey = 166;
      triggerFrame = 4;
      break;

      case 199:
      frameKey = 167;
      triggerFrame = 4;
      break;

      case 200:
      frameKey = 168;
      triggerFrame = 4;
      break;

      case 201:
      frameKey = 169;
      triggerFrame = 4;
      break;

      case 202:
      frameKey = 170;
      triggerFrame = 4;
      break;

      case 203:
      frameKey = 171;
      triggerFrame = 4;
      break;

      case 204:
      frameKey = 172;
      triggerFrame = 4;
      break;

      case 205:
      frameKey = 173;
      triggerFrame = 3;
      break;

      case 206:
      case 207:
      triggerFrame = 6;
      frameKey = 174;
      break;

      case 208:
      frameKey = 175;
      triggerFrame = 0;
      break;

      case 209:
      case 242:
      frameKey = 176;
      triggerFrame = 6;
      break;

      case 210:
      case 243:
      frameKey = 177;
      triggerFrame = 4;
      break;

      case 211:
      case 244:
      frameKey = 178;
      triggerFrame = 4;
      break;

      case 214:
      case 273:
      frameKey = 179;
      triggerFrame = 0;
      break;

      case 219:
      case 292:
      frameKey = 180;
      triggerFrame = 0;
      break;

      case 224:
      case 301:
      frameKey = 181;
      triggerFrame = 0;
      break;

      case 228:
      case 259:
      case 260:
      case 261:
      frameKey = 182;
      triggerFrame = 0;
      break;

      case 245:
      case 249:
      case 251:
      case 252:
      frameKey = 185;
      triggerFrame = 0;
      break;

      case 247:
      case 254:
      frameKey = 183;
      triggerFrame = 4;
      break;

      case 248:
      case 255:
      frameKey = 184;
      triggerFrame = 4;
      break;

      case 256:
      frameKey = 186;
      triggerFrame = 0;
      break;

      case 257:
      frameKey = 187;
      triggerFrame = 0;
      break;

      case 265:
      frameKey = 188;
      triggerFrame = 0;
      break;

      case 271:
      frameKey = 189;
      triggerFrame = 0;
      break;

      case 282:
      frameKey = 190;
      triggerFrame = 0;
      break;

      case 10001:
      case 10005:
      case 10008:
      case 10010:
      case 10013:
      case 10017:
      case 10018:
      case 10020:
      case 10021:
      case 10022:
      case 10024:
      case 10026:
      case 10027:
      frameKey = 82;
      triggerFrame = 0;
      break;

      case 10002:
      frameKey = 83;
      triggerFrame = 0;
      break;

      case 10003:
      frameKey = 84;
      triggerFrame = 0;
      break;

      case 10004:
      case 10007:
      case 10009:
      frameKey = 85;
      triggerFrame = 0;
      break;

      case 10006:
      case 10011:
      case 10012:
      case 10015:
      case 10023:
      frameKey = 86;
      triggerFrame = 0;
      break;

      case 10019:
      frameKey = 87;
      triggerFrame = 0;
      break;

      case 10025:
      frameKey = 92;
      triggerFrame = 0;
      break;

      // Key 151 is also used by codes 169 and 237, but these two codes fire at frame 0 instead of
      // frame 2.
      case 400:
      case 401:
      frameKey = 151;
      triggerFrame = 0;
      break;
    }
    return frameKey;
  }
  /**
   * Advances playback one step and returns the frame value to draw, or -1 when playback is over.
   * Any exception inside is caught and the method then returns 0.
   */
  public final int nextFrame() {
    int ret = 0;
    try {

      // The 30-second cap is checked only on ticks where frameCounter is a multiple of 25 and
      // applies in every mode; for example a start of 10000 ms and a current time of 41500 ms give
      // 31 seconds, so -1 is returned on such a tick.
      if (GameState.frameCounter % 25 == 0) {
        long frameTime = (GameState.currentTime - startTime) / 1000L;
        if (frameTime > 30) {

          return -1;
        }
      }
      if (mode == 0) {
        frameCursor++;
      } else {
        if (mode == 1) {
          // Mode 1 holds: the cursor does not move and neither the trigger nor the end check runs.
          return frameSet.frames[frameCursor];
        }
        if (mode == 2) {
          // Wraps to frame 0 so a looping sequence never reaches the end branch below; only the
          // timeout stops it.
          frameCursor++;

          if (frameCursor >= frameSet.frames.length) frameCursor = 0;
          if (((GameState.currentTime - startTime) / 1000L) > timeoutSeconds) return -1;
        }
      }

      if (frameCursor >= frameCount) {
        // Past the last frame, a stack whose mode is 2 keeps showing the last frame until its
        // timeout. With frameCount 5 and timeoutSeconds 10, a cursor of 5 at 3 seconds returns
        // frames[4]; at 10 seconds the test 10 < 10 fails and -1 ends playback.
        if (item.mode == 2 && (GameState.currentTime - startTime) / 1000L < timeoutSeconds) {

          ret = frameSet.frames[frameCount-1];

        } else {

          ret = -1;

        }
      }
      else {
        if (useSpawnEvent) {
          if (frameCursor == triggerFrame) {
            // Spawn variant: adds an effect built from the item code and the owner's rank, ownerId
            // and stance.
            LoginScreen.addEffect(item.code, 0, owner.rank, owner.ownerId, (byte)owner.stance, owner);
            triggerFrame = 10000;
          }
        }
        else if (frameCursor == triggerFrame) {
          // A stack in mode 2 gets the event without params; any other stack also receives the
          // params list given to the constructor.
          if (item.mode == 2)
            GameScreen.triggerItemEvent(item, owner);
          else
            GameScreen.triggerItemEvent(item, owner, params);
          // Pushes the trigger out of reach so later frames do not raise the event again.
          triggerFrame = 10000;
        }
        ret = frameSet.frames[frameCursor];
      }
    } catch (Exception e) {
      new StringBuffer().append("typePlash=").append(frameKey).toString();
    }
    return ret;
  }

  /**
   * Lets callers switch between playing once (0), holding the current frame (1) and looping (2)
   * while a sequence runs.
   */
  public final void setMode(byte mode) {
    this.mode = mode;
  }

  /**
   * Reads one frame set from the stream: a short key, a byte count, then that many bytes, each
   * sign-extended to a short, so frame values lie in -128..127. The set is cached only after all
   * bytes are read; a read failure, or a count byte above 127 that reads as negative, is swallowed
   * and nothing is stored.
   */
  public static void readFrames(DataInputStream dataInput) {
    try {
      short code = dataInput.readShort();
      byte frameCount = dataInput.readByte();
      FrameSet frameSet = new FrameSet();
      frameSet.frames = new short[frameCount];
      for (int i = 0; i < frameCount; i++) {
        frameSet.frames[i] = (short)dataInput.readByte();
      }
      frameCache.put(String.valueOf(code), frameSet);
    }
    catch (Exception ex) {}
  }

  /**
   * Drops the cache entirely; cinitclone must run again before loadFrames or readFrames use it.
   */
  public static void clears() {
    frameCache = null;
  }
}
