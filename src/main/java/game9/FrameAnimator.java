/*
 * Plays a numbered frame sequence for a command cast by an actor, and fires the command's effect
 * once at a chosen frame. A constructor copies the timing from the command and maps its effect id
 * through mapFrame to a sequence id and a trigger frame. It then gets the sequence through
 * loadFrames, which reads a static cache shared by all instances and sends a network request on a
 * miss; readFrames fills that cache from a stream. The caller then polls nextFrame, which returns
 * the next frame value, or -1 once the animation is over. The static initializer creates the cache
 * and clears drops it, so cinitclone must run again before any lookup or store.
 */
package game9;

import java.io.DataInputStream;

public final class FrameAnimator
{
  /**
   * Sequences keyed by the decimal string of their id and shared by every instance; null after
   * clears until cinitclone rebuilds it.
   */
  private static KeyedStore frameCache;
  private Command source;
  private FrameData frames;
  /**
   * Sequence id chosen by mapFrame; an effect id with no case leaves it at its previous value,
   * which is 0 in a fresh animator.
   */
  private short frameId;
  /**
   * Taken from the command. In mode 2 it is compared to elapsed whole seconds, and the castMode
   * 2 hold after the last frame compares it, converted to milliseconds, to elapsed milliseconds.
   */
  private short timeoutSec;
  /**
   * Position in the sequence; it starts at -1 so the first advance in nextFrame lands on index 0.
   */
  private int frameIndex;
  /**
   * Sequence length captured at construction; in mode 0 nextFrame compares frameIndex with it to
   * detect the end.
   */
  private int frameCount;
  /**
   * Index at which the effect fires. nextFrame sets it to 10000 after firing, so it fires at most
   * once even when mode 2 loops back over the same index.
   */
  private int eventFrame;
  /**
   * Effect targets; when non-empty, the first element must be a SkillData whose fields locate the
   * target actor.
   */
  private ObjectList args;
  private Actor owner;
  /**
   * Set only by the four-argument constructor; it makes nextFrame add a sprite at the trigger
   * frame instead of applying the effect.
   */
  private boolean fromTrigger;
  /**
   * Mode 0 advances and ends after the last frame, mode 1 holds the current frame, and mode 2
   * loops until timeoutSec passes. mapFrame sets mode 2 for one effect id, and setMode can change
   * the mode at any time.
   */
  private byte mode;
  /**
   * Time the animation counts from, in the units of GameState3.now, which nextFrame divides by
   * 1000 to get whole seconds.
   */
  private long startTime;

  public FrameAnimator()
  {
  }
  
  /**
   * Builds an animator for a command aimed at targets, and sets the owner's direction and facing
   * from its x position relative to the first target.
   */
  public  FrameAnimator(Command paramCommand, Actor paramActor, ObjectList paramObjectList)
  {
    this.source = paramCommand;
    this.args = paramObjectList;
    this.owner = paramActor;
    this.timeoutSec = paramCommand.duration;
    this.mode = 0;
    // When the command's startedAt is 0 the current time is used; otherwise elapsed time counts
    // from the command's own start.
    if (paramCommand.startedAt == 0L) {
      this.startTime = GameState3.now;
    } else {
      this.startTime = paramCommand.startedAt;
    }
    if ((paramObjectList != null) && (paramObjectList.size() > 0))
    {
      // The first argument's skillId and skillLevel are passed to Actor.findActor to locate the
      // target.
      SkillData localSkillData = (SkillData)this.args.elementAt(0);
      Actor target = Actor.findActor((int) localSkillData.skillId, localSkillData.skillLevel);
      if (target == null) {
        // Returning here skips mapFrame and loadFrames, so frames stays null and frameCount stays
        // 0 for this instance.
        return;
      }
      if (this.owner != target) {
        // An owner left of the target gets 2, otherwise 0, so an equal x also gives 0; an owner
        // that is its own target keeps its facing.
        if (this.owner.posX < target.posX)
        {
          this.owner.direction = 2;
          this.owner.facing = 2;
        }
        else
        {
          this.owner.direction = 0;
          this.owner.facing = 0;
        }
      }
    }
    // mapFrame must run before loadFrames because it sets frameId, and for one effect id it also
    // switches mode to 2.
    mapFrame(paramCommand.effectId);
    this.frames = loadFrames(this.frameId);
    this.frameIndex = -1;
    this.frameCount = this.frames.sequence.length;
  }

  /**
   * Returns the cached sequence for an id. On a miss it sends request code 97 with the id and
   * returns a new empty FrameData that is not cached, so each later call looks the id up again
   * until readFrames stores an entry under the same key form.
   */
  public static FrameData loadFrames(short paramInt)
  {
    FrameData localFrames = (FrameData)frameCache.get(paramInt+"");
    if (localFrames == null) {
      Network.getInstance().request((byte)97, paramInt);
      localFrames = new FrameData();
    }
    return localFrames;
  }


  /**
   * Builds a trigger animator: args is always null whatever list is passed, fromTrigger is set,
   * and the owner's facing is left unchanged.
   */
  public  FrameAnimator(Command paramCommand, Actor paramActor, ObjectList paramObjectList, boolean paramBoolean)
  {
    this.source = paramCommand;
    this.args = null;
    this.owner = paramActor;
    this.timeoutSec = paramCommand.duration;
    this.fromTrigger = true;
    this.mode = 0;
    if (paramCommand.startedAt == 0L) {
      this.startTime = GameState3.now;
    } else {
      this.startTime = paramCommand.startedAt;
    }
    mapFrame(paramCommand.effectId);
    this.frames = loadFrames(this.frameId);
    this.frameIndex = -1;
    this.frameCount = this.frames.sequence.length;
  }
  
  /**
   * Maps a command effect id to a sequence id and a trigger frame index, and returns the sequence
   * id. Several effect ids share one sequence through fall-through cases; for example effect 37
   * falls through with 1, 112 and 270 to frameId 0, with the effect firing at index 9. Effect 17
   * is the only id that changes mode.
   */
  public final short mapFrame(short paramShort)
  {
    switch (paramShort)
    {
    case 1: 
    case 37: 
    case 112: 
    case 270: 
      this.frameId = 0;
      this.eventFrame = 9;
      break;
    case 2: 
      this.frameId = 111;
      this.eventFrame = 0;
      break;
    case 3: 
    case 229: 
    case 262: 
    case 263: 
    case 264: 
      this.frameId = 112;
      this.eventFrame = 0;
      break;
    case 4: 
    case 230: 
    case 246: 
    case 253: 
      this.frameId = 113;
      this.eventFrame = 4;
      break;
    case 5: 
    case 231: 
      this.frameId = 114;
      this.eventFrame = 4;
      break;
    case 6: 
    case 232: 
      this.frameId = 115;
      this.eventFrame = 0;
      break;
    case 7: 
      this.frameId = 4;
      this.eventFrame = 0;
      break;
    case 9: 
    case 53: 
    case 163: 
      this.frameId = 6;
      this.eventFrame = 6;
      break;
    case 10: 
    case 234: 
      this.frameId = 116;
      this.eventFrame = 0;
      break;
    case 11: 
      this.frameId = 8;
      this.eventFrame = 0;
      break;
    case 12: 
    case 188: 
    case 220: 
    case 293: 
      this.frameId = 134;
      this.eventFrame = 6;
      break;
    case 14: 
    case 44: 
      this.frameId = 12;
      this.eventFrame = 6;
      break;
    case 15: 
      this.frameId = 13;
      this.eventFrame = 2;
      break;
    case 16: 
    case 51: 
      this.frameId = 14;
      this.eventFrame = 6;
      break;
    case 17: 
      this.frameId = 133;
      // readFrames stores at most 127 frames per sequence, and mode 2 wraps frameIndex at the
      // sequence length, so the index never reaches 1000 and nextFrame fires no effect for this
      // id.
      this.eventFrame = 1000;
      this.mode = 2;
      break;
    case 18: 
      this.frameId = 118;
      this.eventFrame = 4;
      break;
    case 19: 
      this.frameId = 103;
      this.eventFrame = 0;
      break;
    case 20: 
      this.frameId = 136;
      this.eventFrame = 0;
      break;
    case 21: 
    case 33: 
      this.frameId = 19;
      this.eventFrame = 4;
      break;
    case 23: 
      this.frameId = 137;
      this.eventFrame = 5;
      break;
    case 24: 
    case 80: 
      this.frameId = 43;
      this.eventFrame = 4;
      break;
    case 25: 
    case 235: 
      this.frameId = 138;
      this.eventFrame = 5;
      break;
    case 26: 
    case 236: 
      this.frameId = 139;
      this.eventFrame = 0;
      break;
    case 27: 
      this.frameId = 140;
      this.eventFrame = 8;
      break;
    case 28: 
      this.frameId = 141;
      this.eventFrame = 8;
      break;
    case 29: 
      this.frameId = 27;
      this.eventFrame = 10;
      break;
    case 30: 
      this.frameId = 36;
      this.eventFrame = 4;
      break;
    case 31: 
    case 55: 
      this.frameId = 28;
      this.eventFrame = 4;
      break;
    case 32: 
      this.frameId = 142;
      this.eventFrame = 4;
      break;
    case 34: 
      this.frameId = 20;
      this.eventFrame = 6;
      break;
    case 35: 
      this.frameId = 29;
      this.eventFrame = 6;
      break;
    case 36: 
      this.frameId = 143;
      this.eventFrame = 3;
      break;
    case 38: 
      this.frameId = 30;
      this.eventFrame = 3;
      break;
    case 39: 
      this.frameId = 144;
      this.eventFrame = 0;
      break;
    case 40: 
      this.frameId = 145;
      this.eventFrame = 0;
      break;
    case 41: 
      this.frameId = 121;
      this.eventFrame = 4;
      break;
    case 42: 
      this.frameId = 101;
      this.eventFrame = 0;
      break;
    case 43: 
      this.frameId = 102;
      this.eventFrame = 0;
      break;
    case 45: 
      this.frameId = 146;
      this.eventFrame = 0;
      break;
    case 46: 
      this.frameId = 31;
      this.eventFrame = 0;
      break;
    case 47: 
    case 48: 
      this.frameId = 2;
      this.eventFrame = 6;
      break;
    case 49: 
    case 50: 
    case 266: 
    case 276: 
    case 277: 
    case 278: 
    case 279: 
      this.frameId = 9;
      this.eventFrame = 6;
      break;
    case 52: 
    case 189: 
    case 221: 
    case 311: 
      this.frameId = 125;
      this.eventFrame = 0;
      break;
    case 54: 
      this.frameId = 147;
      this.eventFrame = 5;
      break;
    case 56: 
    case 191: 
    case 223: 
    case 313: 
      this.frameId = 135;
      this.eventFrame = 4;
      break;
    case 57: 
    case 58: 
      this.frameId = 33;
      this.eventFrame = 6;
      break;
    case 59: 
    case 60: 
      this.frameId = 148;
      this.eventFrame = 4;
      break;
    case 63: 
    case 190: 
    case 222: 
    case 312: 
      this.frameId = 130;
      this.eventFrame = 0;
      break;
    case 64: 
    case 66: 
      this.frameId = 5;
      this.eventFrame = 6;
      break;
    case 65: 
    case 70: 
    case 107: 
      this.frameId = 67;
      this.eventFrame = 6;
      break;
    case 67: 
    case 68: 
    case 69: 
    case 194: 
    case 226: 
    case 303: 
      this.frameId = 34;
      this.eventFrame = 10;
      break;
    case 71: 
      this.frameId = 37;
      this.eventFrame = 4;
      break;
    case 72: 
      this.frameId = 38;
      this.eventFrame = 6;
      break;
    case 73: 
      this.frameId = 120;
      this.eventFrame = 6;
      break;
    case 74: 
      this.frameId = 119;
      this.eventFrame = 6;
      break;
    case 75: 
    case 76: 
      this.frameId = 39;
      this.eventFrame = 6;
      break;
    case 77: 
      this.frameId = 40;
      this.eventFrame = 2;
      break;
    case 78: 
      this.frameId = 42;
      this.eventFrame = 4;
      break;
    case 79: 
      this.frameId = 41;
      this.eventFrame = 4;
      break;
    case 83: 
      this.frameId = 122;
      this.eventFrame = 0;
      break;
    case 84: 
    case 181: 
    case 213: 
    case 272: 
      this.frameId = 127;
      this.eventFrame = 0;
      break;
    case 85: 
    case 182: 
      this.frameId = 46;
      this.eventFrame = 0;
      break;
    case 86: 
    case 183: 
    case 215: 
    case 281: 
      this.frameId = 123;
      this.eventFrame = 0;
      break;
    case 87: 
    case 184: 
    case 216: 
      this.frameId = 48;
      this.eventFrame = 0;
      break;
    case 88: 
      this.frameId = 49;
      this.eventFrame = 0;
      break;
    case 89: 
      this.frameId = 50;
      this.eventFrame = 0;
      break;
    case 90: 
      this.frameId = 51;
      this.eventFrame = 4;
      break;
    case 91: 
      this.frameId = 52;
      this.eventFrame = 4;
      break;
    case 92: 
      this.frameId = 53;
      this.eventFrame = 6;
      break;
    case 93: 
      this.frameId = 54;
      this.eventFrame = 0;
      break;
    case 94: 
      this.frameId = 55;
      this.eventFrame = 6;
      break;
    case 95: 
      this.frameId = 56;
      this.eventFrame = 6;
      break;
    case 96: 
      this.frameId = 57;
      this.eventFrame = 0;
      break;
    case 97: 
      this.frameId = 58;
      this.eventFrame = 5;
      break;
    case 98: 
    case 102: 
      this.frameId = 59;
      this.eventFrame = 6;
      break;
    case 99: 
      this.frameId = 60;
      this.eventFrame = 6;
      break;
    case 100: 
      this.frameId = 61;
      this.eventFrame = 6;
      break;
    case 101: 
      this.frameId = 62;
      this.eventFrame = 6;
      break;
    case 103: 
      this.frameId = 63;
      this.eventFrame = 6;
      break;
    case 104: 
      this.frameId = 64;
      this.eventFrame = 6;
      break;
    case 105: 
      this.frameId = 65;
      this.eventFrame = 6;
      break;
    case 106: 
      this.frameId = 66;
      this.eventFrame = 0;
      break;
    case 108: 
      this.frameId = 68;
      this.eventFrame = 0;
      break;
    case 109: 
    case 110: 
      this.frameId = 69;
      this.eventFrame = 4;
      break;
    case 111: 
      this.frameId = 70;
      this.eventFrame = 0;
      break;
    case 113: 
      this.frameId = 71;
      this.eventFrame = 0;
      break;
    case 114: 
      this.frameId = 72;
      this.eventFrame = 0;
      break;
    case 115: 
      this.frameId = 73;
      this.eventFrame = 0;
      break;
    case 116: 
      this.frameId = 74;
      this.eventFrame = 6;
      break;
    case 117: 
      this.frameId = 75;
      this.eventFrame = 4;
      break;
    case 118: 
      this.frameId = 76;
      this.eventFrame = 6;
      break;
    case 119: 
      this.frameId = 77;
      this.eventFrame = 4;
      break;
    case 120: 
      this.frameId = 78;
      this.eventFrame = 0;
      break;
    case 121: 
      this.frameId = 79;
      this.eventFrame = 4;
      break;
    case 122: 
      this.frameId = 80;
      this.eventFrame = 4;
      break;
    case 123: 
    case 185: 
    case 217: 
    case 283: 
      this.frameId = 81;
      this.eventFrame = 0;
      break;
    case 124: 
    case 186: 
    case 218: 
    case 291: 
      this.frameId = 124;
      this.eventFrame = 0;
      break;
    case 125: 
    case 187: 
      this.frameId = 129;
      this.eventFrame = 0;
      break;
    case 126: 
    case 192: 
      this.frameId = 126;
      this.eventFrame = 0;
      break;
    case 127: 
    case 193: 
    case 225: 
    case 302: 
      this.frameId = 91;
      this.eventFrame = 6;
      break;
    case 128: 
      this.frameId = 93;
      this.eventFrame = 7;
      break;
    case 129: 
      this.frameId = 94;
      this.eventFrame = 7;
      break;
    case 130: 
      this.frameId = 95;
      this.eventFrame = 7;
      break;
    case 131: 
      this.frameId = 96;
      this.eventFrame = 6;
      break;
    case 132: 
      this.frameId = 97;
      this.eventFrame = 6;
      break;
    case 133: 
      this.frameId = 98;
      this.eventFrame = 0;
      break;
    case 134: 
    case 135: 
      this.frameId = 99;
      this.eventFrame = 0;
      break;
    case 136: 
      this.frameId = 104;
      this.eventFrame = 0;
      break;
    case 137: 
    case 138: 
      this.frameId = 105;
      this.eventFrame = 0;
      break;
    case 139: 
      this.frameId = 107;
      this.eventFrame = 0;
      break;
    case 140: 
      this.frameId = 108;
      this.eventFrame = 0;
      break;
    case 141: 
      this.frameId = 109;
      this.eventFrame = 0;
      break;
    case 142: 
      this.frameId = 110;
      this.eventFrame = 0;
      break;
    case 143: 
      this.frameId = 150;
      this.eventFrame = 0;
      break;
    case 155: 
      this.frameId = 3;
      this.eventFrame = 3;
      break;
    case 156: 
      this.frameId = 44;
      this.eventFrame = 4;
      break;
    case 157: 
      this.frameId = 47;
      this.eventFrame = 0;
      break;
    case 158: 
      this.frameId = 88;
      this.eventFrame = 0;
      break;
    case 159: 
      this.frameId = 90;
      this.eventFrame = 6;
      break;
    case 160: 
      this.frameId = 45;
      this.eventFrame = 4;
      break;
    case 161: 
      this.frameId = 128;
      this.eventFrame = 0;
      break;
    case 162: 
      this.frameId = 89;
      this.eventFrame = 0;
      break;
    case 164: 
    case 227: 
      this.frameId = 35;
      this.eventFrame = 5;
      break;
    case 165: 
      this.frameId = 131;
      this.eventFrame = 0;
      break;
    case 166: 
      this.frameId = 132;
      this.eventFrame = 0;
      break;
    case 167: 
      this.frameId = 149;
      this.eventFrame = 6;
      break;
    case 168: 
    case 258: 
      this.frameId = 154;
      this.eventFrame = 2;
      break;
    case 169: 
    case 237: 
      this.frameId = 151;
      this.eventFrame = 2;
      break;
    case 170: 
    case 238: 
      this.frameId = 152;
      this.eventFrame = 4;
      break;
    case 171: 
    case 172: 
    case 239: 
    case 240: 
      this.frameId = 153;
      this.eventFrame = 6;
      break;
    case 173: 
      this.frameId = 155;
      this.eventFrame = 6;
      break;
    case 174: 
      this.frameId = 156;
      this.eventFrame = 2;
      break;
    case 175: 
      this.frameId = 157;
      this.eventFrame = 6;
      break;
    case 176: 
      this.frameId = 159;
      this.eventFrame = 4;
      break;
    case 177: 
      this.frameId = 158;
      this.eventFrame = 0;
      break;
    case 178: 
      this.frameId = 160;
      this.eventFrame = 4;
      break;
    case 179: 
    case 241: 
      this.frameId = 161;
      this.eventFrame = 1;
      break;
    case 180: 
    case 212: 
      this.frameId = 162;
      this.eventFrame = 0;
      break;
    case 195: 
      this.frameId = 163;
      this.eventFrame = 4;
      break;
    case 196: 
      this.frameId = 164;
      this.eventFrame = 0;
      break;
    case 197: 
    case 267: 
    case 274: 
    case 275: 
      this.frameId = 165;
      this.eventFrame = 8;
      break;
    case 198: 
      this.frameId = 166;
      this.eventFrame = 4;
      break;
    case 199: 
      this.frameId = 167;
      this.eventFrame = 4;
      break;
    case 200: 
      this.frameId = 168;
      this.eventFrame = 4;
      break;
    case 201: 
      this.frameId = 169;
      this.eventFrame = 4;
      break;
    case 202: 
      this.frameId = 170;
      this.eventFrame = 4;
      break;
    case 203: 
      this.frameId = 171;
      this.eventFrame = 4;
      break;
    case 204: 
      this.frameId = 172;
      this.eventFrame = 4;
      break;
    case 205: 
      this.frameId = 173;
      this.eventFrame = 3;
      break;
    case 206: 
    case 207: 
      this.eventFrame = 6;
      this.frameId = 174;
      break;
    case 208: 
      this.frameId = 175;
      this.eventFrame = 0;
      break;
    case 209: 
    case 242: 
      this.frameId = 176;
      this.eventFrame = 6;
      break;
    case 210: 
    case 243: 
      this.frameId = 177;
      this.eventFrame = 4;
      break;
    case 211: 
    case 244: 
      this.frameId = 177;
      this.eventFrame = 4;
      break;
    case 214: 
    case 273: 
      this.frameId = 179;
      this.eventFrame = 0;
      break;
    case 219: 
    case 292: 
      this.frameId = 180;
      this.eventFrame = 0;
      break;
    case 224: 
    case 301: 
      this.frameId = 181;
      this.eventFrame = 0;
      break;
    case 228: 
    case 259: 
    case 260: 
    case 261: 
      this.frameId = 182;
      this.eventFrame = 0;
      break;
    case 245: 
    case 249: 
    case 251: 
    case 252: 
      this.frameId = 185;
      this.eventFrame = 0;
      break;
    case 247: 
    case 254: 
      this.frameId = 183;
      this.eventFrame = 4;
      break;
    case 248: 
    case 255: 
      this.frameId = 184;
      this.eventFrame = 4;
      break;
    case 256: 
      this.frameId = 186;
      this.eventFrame = 0;
      break;
    case 257: 
      this.frameId = 187;
      this.eventFrame = 0;
      break;
    case 265: 
      this.frameId = 188;
      this.eventFrame = 0;
      break;
    case 271: 
      this.frameId = 189;
      this.eventFrame = 0;
      break;
    case 282: 
      this.frameId = 190;
      this.eventFrame = 0;
      break;
    case 400: 
    case 401: 
      this.frameId = 151;
      this.eventFrame = 0;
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
      this.eventFrame = 0;
      break;
    case 10002: 
      this.frameId = 83;
      this.eventFrame = 0;
      break;
    case 10003: 
      this.frameId = 84;
      this.eventFrame = 0;
      break;
    case 10004: 
    case 10007: 
    case 10009: 
      this.frameId = 85;
      this.eventFrame = 0;
      break;
    case 10006: 
    case 10011: 
    case 10012: 
    case 10015: 
    case 10023: 
      this.frameId = 86;
      this.eventFrame = 0;
      break;
    case 10019: 
      this.frameId = 87;
      this.eventFrame = 0;
      break;
    case 10025: 
      this.frameId = 92;
      this.eventFrame = 0;
      break;
    // Unknown ids keep the current frameId and eventFrame; in a new animator both are 0.
    default: 
      break;
    }
    return this.frameId;
  }

  /**
   * Advances the animation one step and returns the frame value to show, or -1 when it is over;
   * the effect fires on the step whose index equals eventFrame. Any exception in the body leads to
   * the final return of 0.
   */
  public final int nextFrame()
  {
    try
    {
      // A 30-second cap for every mode, checked only when the global frame counter is a multiple
      // of 25; with 31000 ms elapsed, 31000 / 1000 = 31 > 30, so -1 is returned.
      if ((GameState3.frameCounter% 25== 0) && ((GameState3.now - this.startTime) / 1000L) > 30L) {
          return -1;
      }
      if (this.mode == 0) {
        this.frameIndex += 1;
      } else {
        // Mode 1 returns the current frame without advancing and skips the trigger check below.
        if (this.mode == 1) {
          return this.frames.sequence[this.frameIndex];
        }
        if (this.mode == 2)
        {
          this.frameIndex += 1;
          // Wrapping to 0 keeps the index inside the sequence, so the end-of-sequence check below
          // does not end mode 2.
          if (this.frameIndex >= this.frames.sequence.length) {
            this.frameIndex = 0;
          }
          // Whole seconds are compared: with timeoutSec 5, an elapsed 5999 ms gives 5 and the loop
          // continues, while 6000 ms gives 6 and the method returns -1.
          if (((GameState3.now - this.startTime) / 1000L) > this.timeoutSec)

            return -1;
        }
      }
      if (this.frameIndex >= this.frameCount)
      {
        // castMode 2 commands keep showing the last frame until the timeout instead of ending.
        // The elapsed milliseconds are compared with timeoutSec converted from seconds.
        if ((this.source.castMode == 2) && (GameState3.now - this.startTime < this.timeoutSec * 1000L)) {
          // With timeoutSec 3 and 2500 ms elapsed, 2500 < 3000, so the last frame repeats on each
          // call; from 3000 ms on the method returns -1.
          return this.frames.sequence[(this.frameCount - 1)];
        }

        return -1;
      }
      // Trigger animators add a sprite for the command's effect id at the owner's position and
      // direction, and apply no effect.
      if (this.fromTrigger)
      {
        if (this.frameIndex == this.eventFrame)
        {
        	//Show Sprite
            LoginScreen.addSprite(this.source.effectId,0,this.owner.posX, this.owner.posY, (byte) this.owner.direction,  this.owner);
          this.eventFrame = 10000;
        }
      }
      else if (this.frameIndex == this.eventFrame)
      {
        // castMode 2 applies the effect to the owner alone, and other modes apply it to the args
        // list. args is null only for trigger animators, which never reach this branch.
        if (this.source.castMode == 2) {
          GameScreen.applyEffect(this.source, this.owner);
        } else {
          byte castMode = this.source.castMode;
          GameScreen.applyEffectOnTargets(this.source, this.owner, this.args);
        }
        this.eventFrame = 10000;
      }
      return this.frames.sequence[this.frameIndex];
    }
    catch (Exception localException)
    {
    	new StringBuffer("typePlash=").append(this.frameId).toString();
    }
    return 0;
  }

  /**
   * Can be called at any point. Setting 1 before the first advance leaves frameIndex at -1, so the
   * array access throws and nextFrame returns 0.
   */
  public final void setMode(byte paramByte)
  {
    this.mode = paramByte;
  }

  /**
   * Reads one sequence record, made of a short id, a byte count, then count signed bytes widened
   * to short, and caches it under the id's decimal string. Because the count is a byte, a record
   * holds at most 127 frames. A negative count makes the array allocation throw; the catch absorbs
   * this, as it does any read error, and nothing is stored.
   */
  public static void readFrames(DataInputStream paramDataInputStream)
  {
    try
    {
      short id = paramDataInputStream.readShort();
      byte count = paramDataInputStream.readByte();
      FrameData localFrames = new FrameData();
      localFrames.sequence = new short[count];
      for (int i = 0; i < count; i++) {
        localFrames.sequence[i] = paramDataInputStream.readByte();
      }
      frameCache.put(id+"", localFrames);
    }
    catch (Exception localException)
    {
    }
  }

  /**
   * Runs once when the class loads, so the cache exists before the first lookup.
   */
  static
  {
    Static.regClass(82);
    cinitclone();
  }

  /**
   * After this, loadFrames throws a NullPointerException and readFrames stores nothing, until
   * cinitclone creates a new cache.
   */
  public static void clears() {
    frameCache = null;
  }

  public static void cinitclone()
  {
    frameCache = new KeyedStore();
  }
}
