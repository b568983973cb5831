/*
 * Plays a unit's effect animation and fires the effect itself once, at a chosen frame. A
 * constructor copies timing from the ItemStack template and passes its effectId to mapCode, which
 * picks a sequence id and a trigger frame. It then fetches the frame list from a static cache that
 * loadSequences fills from a stream; on a cache miss it sends a network request and gets an empty
 * FrameSequence. The caller polls nextFrame, which moves frameIndex according to mode, fires the
 * effect when frameIndex reaches triggerFrame, and returns the frame to draw or -1. frameIndex
 * starts at -1, so the first mode-0 call returns frame 0.
 */
package game8;

import java.io.DataInputStream;

public final class Animator
{
  /**
   * Supplies the duration, start time, effectId and kind; nextFrame uses kind to choose how the
   * effect is spawned and whether the last frame is held.
   */
  private ItemStack        template;
  /**
   * Kept from construction, so a sequence stored in the cache later by loadSequences does not
   * replace the one already held here.
   */
  private FrameSequence    sequence;
  /**
   * Set by mapCode and used as the cache key in lookup.
   */
  private short            frameId;
  /**
   * In seconds, compared with the elapsed time (currentTime - startTime) / 1000, which bounds loop
   * mode and how long kind 2 holds its last frame.
   */
  private short            timeoutSec;
  /**
   * -1 until the first nextFrame call.
   */
  private int              frameIndex;
  /**
   * Copied once at construction; with an empty sequence it is 0, so the first mode-0 call is
   * already past the end.
   */
  private int              frameCount;
  /**
   * Frame index at which the effect fires; nextFrame sets it to 10000 after firing so the effect
   * fires only once. loadSequences reads the frame count as a signed byte, so its sequences hold
   * at most 127 frames and 1000 or 10000 is never reached.
   */
  private int              triggerFrame;
  /**
   * Its first element, when present, is a SkillData naming the target unit; the list is passed on
   * to spawnEffect.
   */
  private ObjectList       params;
  private Unit             owner;
  /**
   * True sends the effect through Effects.addEffect at the owner's position instead of through
   * GameScreen2.spawnEffect.
   */
  private boolean          immediate;
  // 0 = play once, 1 = hold the current frame, 2 = loop until the timeout
  private byte             mode;
  /**
   * Milliseconds, on the same clock as GameState.currentTime.
   */
  private long             startTime;

  /**
   * Keys are the decimal text of a sequence id, so id 112 is stored under "112".
   */
  private static HashTable cache;

  static
  {
    // Runs when the class loads: registers id 82 with Static and creates the cache that lookup and
    // loadSequences need.
    Static.regClass(82);
    cinitclone();
  }

  public static void cinitclone()
  {
    // Replaces the cache with an empty table, dropping every loaded sequence; this is also the way
    // to get a cache back after clears.
    cache = new HashTable();
  }

  public Animator()
  {
  }

  public Animator(ItemStack template, Unit unit, ObjectList params)
  {
    this.template = template;
    this.params = params;
    this.owner = unit;
    this.timeoutSec = template.duration;
    this.mode = 0;
    // A template start time of 0 means none is set, so timing starts now; otherwise the
    // elapsed-time checks count from the template's time.
    if (template.startTime == 0L)
      this.startTime = GameState.currentTime;
    else
      this.startTime = template.startTime;
    if ((params != null) && (params.size() > 0))
    {
      // The cast requires the first element to be a SkillData.
      SkillData skillData = (SkillData)this.params.get(0);
      Unit movedUnit;
      // If no unit matches, the constructor returns before mapCode and lookup run, so frameId,
      // triggerFrame and sequence keep their default values.
      if ((movedUnit = Unit.find(skillData.code, skillData.level)) == null)
        return;
      // Turn the owner towards the target
      if (this.owner != movedUnit)
        if (this.owner.posX < movedUnit.posX)
        {
          // An owner left of the target gets direction 2; an owner at the same or a greater posX
          // gets 0. Both fields are set so that logic and drawing agree.
          this.owner.direction = 2;
          this.owner.drawDirection = 2;
        }
        else
        {
          this.owner.direction = 0;
          this.owner.drawDirection = 0;
        }
    }
    // Must run before lookup, because it sets the frameId that lookup reads.
    mapCode(template.effectId);
    this.sequence = lookup(this.frameId);
    this.frameIndex = -1;
    this.frameCount = this.sequence.frames.length;
  }

  /**
   * Checks the cache under the id's decimal text and returns the stored FrameSequence on a hit.
   */
  public static FrameSequence lookup(short id)
  {
    FrameSequence sequence;
    if ((sequence = (FrameSequence)cache.get(new StringBuffer().append(id).toString())) == null)
    {
      // The fresh FrameSequence is not stored, so each later miss on this id sends another request
      // until loadSequences caches it.
      Network.getInstance().sendRequest((byte)97, id);
      sequence = new FrameSequence();
    }
    return sequence;
  }

  /**
   * Builds an animator whose effect fires through Effects.addEffect: immediate is set true and
   * params null. There is no target lookup, so the owner is not turned.
   */
  public Animator(ItemStack template, Unit unit, ObjectList params, boolean immediate)
  {
    this.template = template;
    this.params = null;
    this.owner = unit;
    this.timeoutSec = template.duration;
    this.immediate = true;
    this.mode = 0;
    if (template.startTime == 0L)
      this.startTime = GameState.currentTime;
    else
      this.startTime = template.startTime;
    mapCode(template.effectId);
    this.sequence = lookup(this.frameId);
    this.frameIndex = -1;
    this.frameCount = this.sequence.frames.length;
  }

  // Maps an effect code to its frame sequence id and the frame at which the effect is applied
  public final short mapCode(short effectCode)
  {
    // Codes with no case reach default and leave frameId and triggerFrame unchanged (0 and 0 on a
    // new object); only code 17 changes mode.
    switch (effectCode)
    {
    // Several codes can share a sequence: codes 1, 37, 112 and 270 all play sequence 0 and fire on
    // frame 9.
    case 1:
    case 37:
    case 112:
    case 270:
      this.frameId = 0;
      this.triggerFrame = 9;
      break;
    case 2:
      this.frameId = 111;
      this.triggerFrame = 0;
      break;
    case 3:
    case 229:
    case 262:
    case 263:
    case 264:
      this.frameId = 112;
      this.triggerFrame = 0;
      break;
    case 4:
    case 230:
    case 246:
    case 253:
      this.frameId = 113;
      this.triggerFrame = 4;
      break;
    case 5:
    case 231:
      this.frameId = 114;
      this.triggerFrame = 4;
      break;
    case 6:
    case 232:
      this.frameId = 115;
      this.triggerFrame = 0;
      break;
    case 7:
      this.frameId = 4;
      this.triggerFrame = 0;
      break;
    case 9:
    case 53:
    case 163:
      this.frameId = 6;
      this.triggerFrame = 6;
      break;
    case 10:
    case 234:
      this.frameId = 116;
      this.triggerFrame = 0;
      break;
    case 11:
      this.frameId = 8;
      this.triggerFrame = 0;
      break;
    case 12:
    case 188:
    case 220:
    case 293:
      this.frameId = 134;
      this.triggerFrame = 6;
      break;
    case 14:
    case 44:
      this.frameId = 12;
      this.triggerFrame = 6;
      break;
    case 15:
      this.frameId = 13;
      this.triggerFrame = 2;
      break;
    case 16:
    case 51:
      this.frameId = 14;
      this.triggerFrame = 6;
      break;
    // Switches to loop mode, where frameIndex wraps back to 0 before reaching the end of the
    // sequence.
    case 17:
      this.frameId = 133;
      this.triggerFrame = 1000;
      this.mode = 2;
      break;
    case 18:
      this.frameId = 118;
      this.triggerFrame = 4;
      break;
    case 19:
      this.frameId = 103;
      this.triggerFrame = 0;
      break;
    case 20:
      this.frameId = 136;
      this.triggerFrame = 0;
      break;
    case 21:
    case 33:
      this.frameId = 19;
      this.triggerFrame = 4;
      break;
    case 23:
      this.frameId = 137;
      this.triggerFrame = 5;
      break;
    case 24:
    case 80:
      this.frameId = 43;
      this.triggerFrame = 4;
      break;
    case 25:
    case 235:
      this.frameId = 138;
      this.triggerFrame = 5;
      break;
    case 26:
    case 236:
      this.frameId = 139;
      this.triggerFrame = 0;
      break;
    case 27:
      this.frameId = 140;
      this.triggerFrame = 8;
      break;
    case 28:
      this.frameId = 141;
      this.triggerFrame = 8;
      break;
    case 29:
      this.frameId = 27;
      this.triggerFrame = 10;
      break;
    case 30:
      this.frameId = 36;
      this.triggerFrame = 4;
      break;
    case 31:
    case 55:
      this.frameId = 28;
      this.triggerFrame = 4;
      break;
    case 32:
      this.frameId = 142;
      this.triggerFrame = 4;
      break;
    case 34:
      this.frameId = 20;
      this.triggerFrame = 6;
      break;
    case 35:
      this.frameId = 29;
      this.triggerFrame = 6;
      break;
    case 36:
      this.frameId = 143;
      this.triggerFrame = 3;
      break;
    case 38:
      this.frameId = 30;
      this.triggerFrame = 3;
      break;
    case 39:
      this.frameId = 144;
      this.triggerFrame = 0;
      break;
    case 40:
      this.frameId = 145;
      this.triggerFrame = 0;
      break;
    case 41:
      this.frameId = 121;
      this.triggerFrame = 4;
      break;
    case 42:
      this.frameId = 101;
      this.triggerFrame = 0;
      break;
    case 43:
      this.frameId = 102;
      this.triggerFrame = 0;
      break;
    case 45:
      this.frameId = 146;
      this.triggerFrame = 0;
      break;
    case 46:
      this.frameId = 31;
      this.triggerFrame = 0;
      break;
    case 47:
    case 48:
      this.frameId = 2;
      this.triggerFrame = 6;
      break;
    case 49:
    case 50:
    case 266:
    case 276:
    case 277:
    case 278:
    case 279:
      this.frameId = 9;
      this.triggerFrame = 6;
      break;
    case 52:
    case 189:
    case 221:
    case 311:
      this.frameId = 125;
      this.triggerFrame = 0;
      break;
    case 54:
      this.frameId = 147;
      this.triggerFrame = 5;
      break;
    case 56:
    case 191:
    case 223:
    case 313:
      this.frameId = 135;
      this.triggerFrame = 4;
      break;
    case 57:
    case 58:
      this.frameId = 33;
      this.triggerFrame = 6;
      break;
    case 59:
    case 60:
      this.frameId = 148;
      this.triggerFrame = 4;
      break;
    case 63:
    case 190:
    case 222:
    case 312:
      this.frameId = 130;
      this.triggerFrame = 0;
      break;
    case 64:
    case 66:
      this.frameId = 5;
      this.triggerFrame = 6;
      break;
    case 65:
    case 70:
    case 107:
      this.frameId = 67;
      this.triggerFrame = 6;
      break;
    case 67:
    case 68:
    case 69:
    case 194:
    case 226:
    case 303:
      this.frameId = 34;
      this.triggerFrame = 10;
      break;
    case 71:
      this.frameId = 37;
      this.triggerFrame = 4;
      break;
    case 72:
      this.frameId = 38;
      this.triggerFrame = 6;
      break;
    case 73:
      this.frameId = 120;
      this.triggerFrame = 6;
      break;
    case 74:
      this.frameId = 119;
      this.triggerFrame = 6;
      break;
    case 75:
    case 76:
      this.frameId = 39;
      this.triggerFrame = 6;
      break;
    case 77:
      this.frameId = 40;
      this.triggerFrame = 2;
      break;
    case 78:
      this.frameId = 42;
      this.triggerFrame = 4;
      break;
    case 79:
      this.frameId = 41;
      this.triggerFrame = 4;
      break;
    case 83:
      this.frameId = 122;
      this.triggerFrame = 0;
      break;
    case 84:
    case 181:
    case 213:
    case 272:
      this.frameId = 127;
      this.triggerFrame = 0;
      break;
    case 85:
    case 182:
      this.frameId = 46;
      this.triggerFrame = 0;
      break;
    case 86:
    case 183:
    case 215:
    case 281:
      this.frameId = 123;
      this.triggerFrame = 0;
      break;
    case 87:
    case 184:
    case 216:
      this.frameId = 48;
      this.triggerFrame = 0;
      break;
    case 88:
      this.frameId = 49;
      this.triggerFrame = 0;
      break;
    case 89:
      this.frameId = 50;
      this.triggerFrame = 0;
      break;
    case 90:
      this.frameId = 51;
      this.triggerFrame = 4;
      break;
    case 91:
      this.frameId = 52;
      this.triggerFrame = 4;
      break;
    case 92:
      this.frameId = 53;
      this.triggerFrame = 6;
      break;
    case 93:
      this.frameId = 54;
      this.triggerFrame = 0;
      break;
    case 94:
      this.frameId = 55;
      this.triggerFrame = 6;
      break;
    case 95:
      this.frameId = 56;
      this.triggerFrame = 6;
      break;
    case 96:
      this.frameId = 57;
      this.triggerFrame = 0;
      break;
    case 97:
      this.frameId = 58;
      this.triggerFrame = 5;
      break;
    case 98:
    case 102:
      this.frameId = 59;
      this.triggerFrame = 6;
      break;
    case 99:
      this.frameId = 60;
      this.triggerFrame = 6;
      break;
    case 100:
      this.frameId = 61;
      this.triggerFrame = 6;
      break;
    case 101:
      this.frameId = 62;
      this.triggerFrame = 6;
      break;
    case 103:
      this.frameId = 63;
      this.triggerFrame = 6;
      break;
    case 104:
      this.frameId = 64;
      this.triggerFrame = 6;
      break;
    case 105:
      this.frameId = 65;
      this.triggerFrame = 6;
      break;
    case 106:
      this.frameId = 66;
      this.triggerFrame = 0;
      break;
    case 108:
      this.frameId = 68;
      this.triggerFrame = 0;
      break;
    case 109:
    case 110:
      this.frameId = 69;
      this.triggerFrame = 4;
      break;
    case 111:
      this.frameId = 70;
      this.triggerFrame = 0;
      break;
    case 113:
      this.frameId = 71;
      this.triggerFrame = 0;
      break;
    case 114:
      this.frameId = 72;
      this.triggerFrame = 0;
      break;
    case 115:
      this.frameId = 73;
      this.triggerFrame = 0;
      break;
    case 116:
      this.frameId = 74;
      this.triggerFrame = 6;
      break;
    case 117:
      this.frameId = 75;
      this.triggerFrame = 4;
      break;
    case 118:
      this.frameId = 76;
      this.triggerFrame = 6;
      break;
    case 119:
      this.frameId = 77;
      this.triggerFrame = 4;
      break;
    case 120:
      this.frameId = 78;
      this.triggerFrame = 0;
      break;
    case 121:
      this.frameId = 79;
      this.triggerFrame = 4;
      break;
    case 122:
      this.frameId = 80;
      this.triggerFrame = 4;
      break;
    case 123:
    case 185:
    case 217:
    case 283:
      this.frameId = 81;
      this.triggerFrame = 0;
      break;
    case 124:
    case 186:
    case 218:
    case 291:
      this.frameId = 124;
      this.triggerFrame = 0;
      break;
    case 125:
    case 187:
      this.frameId = 129;
      this.triggerFrame = 0;
      break;
    case 126:
    case 192:
      this.frameId = 126;
      this.triggerFrame = 0;
      break;
    case 127:
    case 193:
    case 225:
    case 302:
      this.frameId = 91;
      this.triggerFrame = 6;
      break;
    case 128:
      this.frameId = 93;
      this.triggerFrame = 7;
      break;
    case 129:
      this.frameId = 94;
      this.triggerFrame = 7;
      break;
    case 130:
      this.frameId = 95;
      this.triggerFrame = 7;
      break;
    case 131:
      this.frameId = 96;
      this.triggerFrame = 6;
      break;
    case 132:
      this.frameId = 97;
      this.triggerFrame = 6;
      break;
    case 133:
      this.frameId = 98;
      this.triggerFrame = 0;
      break;
    case 134:
    case 135:
      this.frameId = 99;
      this.triggerFrame = 0;
      break;
    case 136:
      this.frameId = 104;
      this.triggerFrame = 0;
      break;
    case 137:
    case 138:
      this.frameId = 105;
      this.triggerFrame = 0;
      break;
    case 139:
      this.frameId = 107;
      this.triggerFrame = 0;
      break;
    case 140:
      this.frameId = 108;
      this.triggerFrame = 0;
      break;
    case 141:
      this.frameId = 109;
      this.triggerFrame = 0;
      break;
    case 142:
      this.frameId = 110;
      this.triggerFrame = 0;
      break;
    case 143:
      this.frameId = 150;
      this.triggerFrame = 0;
      break;
    case 155:
      this.frameId = 3;
      this.triggerFrame = 3;
      break;
    case 156:
      this.frameId = 44;
      this.triggerFrame = 4;
      break;
    case 157:
      this.frameId = 47;
      this.triggerFrame = 0;
      break;
    case 158:
      this.frameId = 88;
      this.triggerFrame = 0;
      break;
    case 159:
      this.frameId = 90;
      this.triggerFrame = 6;
      break;
    case 160:
      this.frameId = 45;
      this.triggerFrame = 4;
      break;
    case 161:
      this.frameId = 128;
      this.triggerFrame = 0;
      break;
    case 162:
      this.frameId = 89;
      this.triggerFrame = 0;
      break;
    case 164:
    case 227:
      this.frameId = 35;
      this.triggerFrame = 5;
      break;
    case 165:
      this.frameId = 131;
      this.triggerFrame = 0;
      break;
    case 166:
      this.frameId = 132;
      this.triggerFrame = 0;
      break;
    case 167:
      this.frameId = 149;
      this.triggerFrame = 6;
      break;
    case 168:
    case 258:
      this.frameId = 154;
      this.triggerFrame = 2;
      break;
    case 169:
    case 237:
      this.frameId = 151;
      this.triggerFrame = 2;
      break;
    case 170:
    case 238:
      this.frameId = 152;
      this.triggerFrame = 4;
      break;
    case 171:
    case 172:
    case 239:
    case 240:
      this.frameId = 153;
      this.triggerFrame = 6;
      break;
    case 173:
      this.frameId = 155;
      this.triggerFrame = 6;
      break;
    case 174:
      this.frameId = 156;
      this.triggerFrame = 2;
      break;
    case 175:
      this.frameId = 157;
      this.triggerFrame = 6;
      break;
    case 176:
      this.frameId = 159;
      this.triggerFrame = 4;
      break;
    case 177:
      this.frameId = 158;
      this.triggerFrame = 0;
      break;
    case 178:
      this.frameId = 160;
      this.triggerFrame = 4;
      break;
    case 179:
    case 241:
      this.frameId = 161;
      this.triggerFrame = 1;
      break;
    case 180:
    case 212:
      this.frameId = 162;
      this.triggerFrame = 0;
      break;
    case 195:
      this.frameId = 163;
      this.triggerFrame = 4;
      break;
    case 196:
      this.frameId = 164;
      this.triggerFrame = 0;
      break;
    case 197:
    case 267:
    case 274:
    case 275:
      this.frameId = 165;
      this.triggerFrame = 8;
      break;
    case 198:
      this.frameId = 166;
      this.triggerFrame = 4;
      break;
    case 199:
      this.frameId = 167;
      this.triggerFrame = 4;
      break;
    case 200:
      this.frameId = 168;
      this.triggerFrame = 4;
      break;
    case 201:
      this.frameId = 169;
      this.triggerFrame = 4;
      break;
    case 202:
      this.frameId = 170;
      this.triggerFrame = 4;
      break;
    case 203:
      this.frameId = 171;
      this.triggerFrame = 4;
      break;
    case 204:
      this.frameId = 172;
      this.triggerFrame = 4;
      break;
    case 205:
      this.frameId = 173;
      this.triggerFrame = 3;
      break;
    case 206:
    case 207:
      this.triggerFrame = 6;
      this.frameId = 174;
      break;
    case 208:
      this.frameId = 175;
      this.triggerFrame = 0;
      break;
    case 209:
    case 242:
      this.frameId = 176;
      this.triggerFrame = 6;
      break;
    case 210:
    case 243:
      this.frameId = 177;
      this.triggerFrame = 4;
      break;
    case 211:
    case 244:
      this.frameId = 178;
      this.triggerFrame = 4;
      break;
    case 214:
    case 273:
      this.frameId = 179;
      this.triggerFrame = 0;
      break;
    case 219:
    case 292:
      this.frameId = 180;
      this.triggerFrame = 0;
      break;
    case 224:
    case 301:
      this.frameId = 181;
      this.triggerFrame = 0;
      break;
    case 228:
    case 259:
    case 260:
    case 261:
      this.frameId = 182;
      this.triggerFrame = 0;
      break;
    case 245:
    case 249:
    case 251:
    case 252:
      this.frameId = 185;
      this.triggerFrame = 0;
      break;
    case 247:
    case 254:
      this.frameId = 183;
      this.triggerFrame = 4;
      break;
    case 248:
    case 255:
      this.frameId = 184;
      this.triggerFrame = 4;
      break;
    case 256:
      this.frameId = 186;
      this.triggerFrame = 0;
      break;
    case 257:
      this.frameId = 187;
      this.triggerFrame = 0;
      break;
    case 265:
      this.frameId = 188;
      this.triggerFrame = 0;
      break;
    case 271:
      this.frameId = 189;
      this.triggerFrame = 0;
      break;
    case 282:
      this.frameId = 190;
      this.triggerFrame = 0;
      break;
    // Shares sequence 151 with codes 169 and 237 but fires on frame 0 instead of 2.
    case 400:
    case 401:
      this.frameId = 151;
      this.triggerFrame = 0;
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
      this.frameId = 82;
      this.triggerFrame = 0;
      break;
    case 10002:
      this.frameId = 83;
      this.triggerFrame = 0;
      break;
    case 10003:
      this.frameId = 84;
      this.triggerFrame = 0;
      break;
    case 10004:
    case 10007:
    case 10009:
      this.frameId = 85;
      this.triggerFrame = 0;
      break;
    case 10006:
    case 10011:
    case 10012:
    case 10015:
    case 10023:
      this.frameId = 86;
      this.triggerFrame = 0;
      break;
    case 10019:
      this.frameId = 87;
      this.triggerFrame = 0;
      break;
    case 10025:
      this.frameId = 92;
      this.triggerFrame = 0;
      break;
    default:
      break;
    }
    return this.frameId;
  }

  // Returns the next frame to draw, or -1 when the animation is over
  public final int nextFrame()
  {
    // Any exception inside the try block ends at the catch, and the method then returns 0.
    try
    {
      // Checked only on every 25th tick, so any mode ends once it is more than 30 seconds old, up
      // to 24 ticks late. For example, a start at 1000 ms and a current time of 32500 ms give 31
      // seconds, which returns -1.
      if (GameState.tick % 25 == 0)
      {
        long time;
        if ((time = (GameState.currentTime - this.startTime) / 1000L) > 30L)
          return -1;
      }
      // Mode 1 returns the current frame without advancing or firing the effect.
      if (this.mode == 0)
        this.frameIndex += 1;
      else if (this.mode == 1)
        return this.sequence.frames[this.frameIndex];
      // Loop mode wraps to frame 0 and ends only on timeout. With timeoutSec 5, an elapsed time of
      // 5999 ms gives 5 and keeps playing; 6000 ms gives 6 and returns -1.
      if (this.mode == 2)
      {
        this.frameIndex += 1;
        if (this.frameIndex >= this.sequence.frames.length)
          this.frameIndex = 0;
        long time;
        if ((time = (GameState.currentTime - this.startTime) / 1000L) > this.timeoutSec)
          return -1;
      }
      // Past the last frame, a kind 2 template holds the final frame until timeoutSec has elapsed;
      // any other kind ends.
      if (this.frameIndex >= this.frameCount)
        if ((this.template.kind == 2) && ((GameState.currentTime - this.startTime) / 1000L < this.timeoutSec))
          return this.sequence.frames[(this.frameCount - 1)];
        else
          return -1;
      if (this.immediate)
      {
        if (this.frameIndex == this.triggerFrame)
        {
          // Spawns at the owner's current position and direction, not at any target.
          Effects.addEffect(this.template.effectId, 0, this.owner.posX, this.owner.posY, (byte)this.owner.direction, this.owner);
          // Moves the trigger out of reach so the effect does not fire again on a later call.
          this.triggerFrame = 10000;
        }
      }
      else if (this.frameIndex == this.triggerFrame)
      {
        // Kind 2 spawns without params; other kinds pass params on, which include the target
        // SkillData.
        if (this.template.kind == 2)
          GameScreen2.spawnEffect(this.template, this.owner);
        else
        {
          byte type = this.template.kind;
          GameScreen2.spawnEffect(this.template, this.owner, this.params);
        }
        this.triggerFrame = 10000;
      }
      return this.sequence.frames[this.frameIndex];
    }
    catch (Exception e)
    {
      new StringBuffer("typePlash=").append(this.frameId).toString();
    }
    // Reached only after an exception, and gives the caller 0, not the -1 end marker.
    return 0;
  }

  public final void setMode(byte mode)
  {
    // Overrides any mode that mapCode set; the values match the mode field's comment.
    this.mode = mode;
  }

  public static void loadSequences(DataInputStream stream)
  {
    try
    {
      FrameSequence sequence;
      // Each call reads one record: a short id, a signed byte count, then that many bytes, each
      // widened to a short frame. For example, id 112 with count 3 and bytes 1, 2, 3 stores frames
      // {1, 2, 3} under "112".
      short id = stream.readShort();
      // A negative count makes the array allocation throw, and a stream that ends early also
      // throws; in both cases nothing is stored.
      byte size = stream.readByte();
      (sequence = new FrameSequence()).frames = new short[size];
      for (int j = 0; j < size; j++)
        sequence.frames[j] = stream.readByte();
      // Replaces any sequence already stored under the same id.
      cache.put(new StringBuffer().append(id).toString(), sequence);
    }
    catch (Exception e)
    {
    }
  }

  public static void clears()
  {
    // Until cinitclone runs again, lookup throws on the null cache and loadSequences stores
    // nothing.
    cache = null;
  }
}
