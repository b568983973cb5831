/*
 * Plays a timed frame animation for one actor and fires its skill effect on a chosen frame. The
 * constructors turn the header's skill id into a frame-sequence type and trigger frame through
 * mapFrameType, then get the frames from a static cache through loadFrames. On a cache miss,
 * loadFrames asks the network for the sequence, and readFrames later parses that kind of data into
 * the cache. The caller then calls nextFrame once per tick to get frame ids until it returns -1.
 * The static block, cinitclone and clears create, reset and drop the shared cache, which
 * loadFrames uses without a null check.
 */
package game5;

import java.io.DataInputStream;

public final class Animation {
  /**
   * Frame sequences shared by every animation, keyed by the sequence id written as a decimal
   * string, for example "111"; readFrames fills it and loadFrames reads it.
   */
  private static HashTable cache;
  
  /**
   * Source of the duration, start time, skill id and cast mode that drive this animation.
   */
  private ItemInstance header;
  
  private FrameSequence frames;
  
  /**
   * Sequence id picked by mapFrameType from the skill id; a skill id with no case leaves it
   * unchanged.
   */
  private short type;
  
  /**
   * Duration in whole seconds, copied from the header; mode 2 and cast mode 2 compare elapsed time
   * against it.
   */
  private short timeout;
  
  /**
   * Position in the frame list; it starts at -1 so that the first advance in nextFrame lands on
   * frame 0.
   */
  private int index;
  
  private int length;
  
  /**
   * Frame position at which the effect fires; nextFrame sets it to 10000 afterwards so the effect
   * fires at most once per pass.
   */
  private int triggerFrame;
  
  /**
   * Target list; the first entry is read as ItemData to find the actor the owner turns towards.
   */
  private ObjectList params;
  
  private Actor owner;
  
  /**
   * When set, nextFrame spawns a HUD effect at the owner instead of applying the skill to targets.
   */
  private boolean noTarget;
  
  /**
   * 0 advances one frame per call, 1 holds the current frame, and 2 loops until the timeout.
   */
  private byte mode;
  
  /**
   * Millisecond start time, taken from the header, or from the current game time when the header's
   * value is 0.
   */
  private long startTime;
  
  public Animation() {}
  
  /**
   * Builds an animation aimed at the targets in args, turning the owner to face the first target
   * before loading the frames.
   */
  public Animation(ItemInstance header, Actor owner, ObjectList args) {
    this.header = header;
    this.params = args;
    this.owner = owner;
    this.timeout = header.duration;
    this.mode = 0;
    if (header.startTime == 0L) {
      this.startTime = GameState3.currentTime;
    } else {
      this.startTime = header.startTime;
    } 
    if (args != null)
      if (this.params.size() > 0) {
        // Only the first target sets the facing; any other entries are used only when the effect
        // is applied.
        ItemData data = (ItemData)this.params.get(0);
        Actor actor;
        // If no actor matches the first target, the constructor stops here, before mapFrameType
        // and loadFrames run.
        if ((actor = Actor.find((int)data.itemId, data.subType)) == null)
          return; 
        // turn the owner towards the first target
        if (this.owner != actor)
          if (this.owner.posX < actor.posX) {
            // The owner faces 2 when it stands left of the target and 0 otherwise; for example,
            // owner posX 10 and target posX 40 give 2, and equal positions give 0.
            this.owner.direction = 2;
            this.owner.lastDirection = 2;
          } else {
            this.owner.direction = 0;
            this.owner.lastDirection = 0;
          }  
      }  
    // mapFrameType must run first because loadFrames is keyed by the type it sets, and it can also
    // switch mode to 2.
    mapFrameType(header.skillId);
    this.frames = loadFrames(this.type);
    this.index = -1;
    this.length = this.frames.frameIds.length;
  }
  
  /**
   * Returns the cached sequence for frameId. On a miss it sends request 97 with that id and
   * returns a new FrameSequence without storing it, so every call until readFrames stores the id
   * sends another request.
   */
  public static FrameSequence loadFrames(short frameId) {
    FrameSequence sequence;
    if ((sequence = (FrameSequence)cache.get((new StringBuffer()).append(frameId).toString())) == null) {
      Network.getInstance().requestData((byte)97, frameId);
      sequence = new FrameSequence();
    } 
    return sequence;
  }
  
  /**
   * Builds an animation with no targets: params stays null, no facing happens, and noTarget makes
   * the trigger frame spawn an effect at the owner.
   */
  public Animation(ItemInstance header, Actor owner, ObjectList args, boolean z) {
    this.header = header;
    this.params = null;
    this.owner = owner;
    this.timeout = header.duration;
    this.noTarget = true;
    this.mode = 0;
    if (header.startTime == 0L) {
      this.startTime = GameState3.currentTime;
    } else {
      this.startTime = header.startTime;
    } 
    mapFrameType(header.skillId);
    this.frames = loadFrames(this.type);
    this.index = -1;
    this.length = this.frames.frameIds.length;
  }
  
  // Maps an id to its frame sequence type and the frame on which the effect fires.
  public final short mapFrameType(short frameId) {
    switch (frameId) {
      case 1:
      case 37:
      case 112:
      case 270:
        this.type = 0;
        this.triggerFrame = 9;
        break;
      case 2:
        this.type = 111;
        this.triggerFrame = 0;
        break;
      case 3:
      case 229:
      case 262:
      case 263:
      case 264:
        this.type = 112;
        this.triggerFrame = 0;
        break;
      case 4:
      case 230:
      case 246:
      case 253:
        this.type = 113;
        this.triggerFrame = 4;
        break;
      case 5:
      case 231:
        this.type = 114;
        this.triggerFrame = 4;
        break;
      case 6:
      case 232:
        this.type = 115;
        this.triggerFrame = 0;
        break;
      case 7:
        this.type = 4;
        this.triggerFrame = 0;
        break;
      case 9:
      case 53:
      case 163:
        this.type = 6;
        this.triggerFrame = 6;
        break;
      case 10:
      case 234:
        this.type = 116;
        this.triggerFrame = 0;
        break;
      case 11:
        this.type = 8;
        this.triggerFrame = 0;
        break;
      case 12:
      case 188:
      case 220:
      case 293:
        this.type = 134;
        this.triggerFrame = 6;
        break;
      case 14:
      case 44:
        this.type = 12;
        this.triggerFrame = 6;
        break;
      case 15:
        this.type = 13;
        this.triggerFrame = 2;
        break;
      case 16:
      case 51:
        this.type = 14;
        this.triggerFrame = 6;
        break;
      // Uses loop mode. A sequence from readFrames holds at most 127 frames and mode 2 wraps the
      // index back to 0, so the index never reaches 1000 and nextFrame does not fire the effect
      // for this id.
      case 17:
        this.type = 133;
        this.triggerFrame = 1000;
        this.mode = 2;
        break;
      case 18:
        this.type = 118;
        this.triggerFrame = 4;
        break;
      case 19:
        this.type = 103;
        this.triggerFrame = 0;
        break;
      case 20:
        this.type = 136;
        this.triggerFrame = 0;
        break;
      case 21:
      case 33:
        this.type = 19;
        this.triggerFrame = 4;
        break;
      case 23:
        this.type = 137;
        this.triggerFrame = 5;
        break;
      case 24:
      case 80:
        this.type = 43;
        this.triggerFrame = 4;
        break;
      case 25:
      case 235:
        this.type = 138;
        this.triggerFrame = 5;
        break;
      case 26:
      case 236:
        this.type = 139;
        this.triggerFrame = 0;
        break;
      case 27:
        this.type = 140;
        this.triggerFrame = 8;
        break;
      case 28:
        this.type = 141;
        this.triggerFrame = 8;
        break;
      case 29:
        this.type = 27;
        this.triggerFrame = 10;
        break;
      case 30:
        this.type = 36;
        this.triggerFrame = 4;
        break;
      case 31:
      case 55:
        this.type = 28;
        this.triggerFrame = 4;
        break;
      case 32:
        this.type = 142;
        this.triggerFrame = 4;
        break;
      case 34:
        this.type = 20;
        this.triggerFrame = 6;
        break;
      case 35:
        this.type = 29;
        this.triggerFrame = 6;
        break;
      case 36:
        this.type = 143;
        this.triggerFrame = 3;
        break;
      case 38:
        this.type = 30;
        this.triggerFrame = 3;
        break;
      case 39:
        this.type = 144;
        this.triggerFrame = 0;
        break;
      case 40:
        this.type = 145;
        this.triggerFrame = 0;
        break;
      case 41:
        this.type = 121;
        this.triggerFrame = 4;
        break;
      case 42:
        this.type = 101;
        this.triggerFrame = 0;
        break;
      case 43:
        this.type = 102;
        this.triggerFrame = 0;
        break;
      case 45:
        this.type = 146;
        this.triggerFrame = 0;
        break;
      case 46:
        this.type = 31;
        this.triggerFrame = 0;
        break;
      case 47:
      case 48:
        this.type = 2;
        this.triggerFrame = 6;
        break;
      case 49:
      case 50:
      case 266:
      case 276:
      case 277:
      case 278:
      case 279:
        this.type = 9;
        this.triggerFrame = 6;
        break;
      case 52:
      case 189:
      case 221:
      case 311:
        this.type = 125;
        this.triggerFrame = 0;
        break;
      case 54:
        this.type = 147;
        this.triggerFrame = 5;
        break;
      case 56:
      case 191:
      case 223:
      case 313:
        this.type = 135;
        this.triggerFrame = 4;
        break;
      case 57:
      case 58:
        this.type = 33;
        this.triggerFrame = 6;
        break;
      case 59:
      case 60:
        this.type = 148;
        this.triggerFrame = 4;
        break;
      case 63:
      case 190:
      case 222:
      case 312:
        this.type = 130;
        this.triggerFrame = 0;
        break;
      case 64:
      case 66:
        this.type = 5;
        this.triggerFrame = 6;
        break;
      case 65:
      case 70:
      case 107:
        this.type = 67;
        this.triggerFrame = 6;
        break;
      case 67:
      case 68:
      case 69:
      case 194:
      case 226:
      case 303:
        this.type = 34;
        this.triggerFrame = 10;
        break;
      case 71:
        this.type = 37;
        this.triggerFrame = 4;
        break;
      case 72:
        this.type = 38;
        this.triggerFrame = 6;
        break;
      case 73:
        this.type = 120;
        this.triggerFrame = 6;
        break;
      case 74:
        this.type = 119;
        this.triggerFrame = 6;
        break;
      case 75:
      case 76:
        this.type = 39;
        this.triggerFrame = 6;
        break;
      case 77:
        this.type = 40;
        this.triggerFrame = 2;
        break;
      case 78:
        this.type = 42;
        this.triggerFrame = 4;
        break;
      case 79:
        this.type = 41;
        this.triggerFrame = 4;
        break;
      case 83:
        this.type = 122;
        this.triggerFrame = 0;
        break;
      case 84:
      case 181:
      case 213:
      case 272:
        this.type = 127;
        this.triggerFrame = 0;
        break;
      case 85:
      case 182:
        this.type = 46;
        this.triggerFrame = 0;
        break;
      case 86:
      case 183:
      case 215:
      case 281:
        this.type = 123;
        this.triggerFrame = 0;
        break;
      case 87:
      case 184:
      case 216:
        this.type = 48;
        this.triggerFrame = 0;
        break;
      case 88:
        this.type = 49;
        this.triggerFrame = 0;
        break;
      case 89:
        this.type = 50;
        this.triggerFrame = 0;
        break;
      case 90:
        this.type = 51;
        this.triggerFrame = 4;
        break;
      case 91:
        this.type = 52;
        this.triggerFrame = 4;
        break;
      case 92:
        this.type = 53;
        this.triggerFrame = 6;
        break;
      case 93:
        this.type = 54;
        this.triggerFrame = 0;
        break;
      case 94:
        this.type = 55;
        this.triggerFrame = 6;
        break;
      case 95:
        this.type = 56;
        this.triggerFrame = 6;
        break;
      case 96:
        this.type = 57;
        this.triggerFrame = 0;
        break;
      case 97:
        this.type = 58;
        this.triggerFrame = 5;
        break;
      case 98:
      case 102:
        this.type = 59;
        this.triggerFrame = 6;
        break;
      case 99:
        this.type = 60;
        this.triggerFrame = 6;
        break;
      case 100:
        this.type = 61;
        this.triggerFrame = 6;
        break;
      case 101:
        this.type = 62;
        this.triggerFrame = 6;
        break;
      case 103:
        this.type = 63;
        this.triggerFrame = 6;
        break;
      case 104:
        this.type = 64;
        this.triggerFrame = 6;
        break;
      case 105:
        this.type = 65;
        this.triggerFrame = 6;
        break;
      case 106:
        this.type = 66;
        this.triggerFrame = 0;
        break;
      case 108:
        this.type = 68;
        this.triggerFrame = 0;
        break;
      case 109:
      case 110:
        this.type = 69;
        this.triggerFrame = 4;
        break;
      case 111:
        this.type = 70;
        this.triggerFrame = 0;
        break;
      case 113:
        this.type = 71;
        this.triggerFrame = 0;
        break;
      case 114:
        this.type = 72;
        this.triggerFrame = 0;
        break;
      case 115:
        this.type = 73;
        this.triggerFrame = 0;
        break;
      case 116:
        this.type = 74;
        this.triggerFrame = 6;
        break;
      case 117:
        this.type = 75;
        this.triggerFrame = 4;
        break;
      case 118:
        this.type = 76;
        this.triggerFrame = 6;
        break;
      case 119:
        this.type = 77;
        this.triggerFrame = 4;
        break;
      case 120:
        this.type = 78;
        this.triggerFrame = 0;
        break;
      case 121:
        this.type = 79;
        this.triggerFrame = 4;
        break;
      case 122:
        this.type = 80;
        this.triggerFrame = 4;
        break;
      case 123:
      case 185:
      case 217:
      case 283:
        this.type = 81;
        this.triggerFrame = 0;
        break;
      case 124:
      case 186:
      case 218:
      case 291:
        this.type = 124;
        this.triggerFrame = 0;
        break;
      case 125:
      case 187:
        this.type = 129;
        this.triggerFrame = 0;
        break;
      case 126:
      case 192:
        this.type = 126;
        this.triggerFrame = 0;
        break;
      case 127:
      case 193:
      case 225:
      case 302:
        this.type = 91;
        this.triggerFrame = 6;
        break;
      case 128:
        this.type = 93;
        this.triggerFrame = 7;
        break;
      case 129:
        this.type = 94;
        this.triggerFrame = 7;
        break;
      case 130:
        this.type = 95;
        this.triggerFrame = 7;
        break;
      case 131:
        this.type = 96;
        this.triggerFrame = 6;
        break;
      case 132:
        this.type = 97;
        this.triggerFrame = 6;
        break;
      case 133:
        this.type = 98;
        this.triggerFrame = 0;
        break;
      case 134:
      case 135:
        this.type = 99;
        this.triggerFrame = 0;
        break;
      case 136:
        this.type = 104;
        this.triggerFrame = 0;
        break;
      case 137:
      case 138:
        this.type = 105;
        this.triggerFrame = 0;
        break;
      case 139:
        this.type = 107;
        this.triggerFrame = 0;
        break;
      case 140:
        this.type = 108;
        this.triggerFrame = 0;
        break;
      case 141:
        this.type = 109;
        this.triggerFrame = 0;
        break;
      case 142:
        this.type = 110;
        this.triggerFrame = 0;
        break;
      case 143:
        this.type = 150;
        this.triggerFrame = 0;
        break;
      case 155:
        this.type = 3;
        this.triggerFrame = 3;
        break;
      case 156:
        this.type = 44;
        this.triggerFrame = 4;
        break;
      case 157:
        this.type = 47;
        this.triggerFrame = 0;
        break;
      case 158:
        this.type = 88;
        this.triggerFrame = 0;
        break;
      case 159:
        this.type = 90;
        this.triggerFrame = 6;
        break;
      case 160:
        this.type = 45;
        this.triggerFrame = 4;
        break;
      case 161:
        this.type = 128;
        this.triggerFrame = 0;
        break;
      case 162:
        this.type = 89;
        this.triggerFrame = 0;
        break;
      case 164:
      case 227:
        this.type = 35;
        this.triggerFrame = 5;
        break;
      case 165:
        this.type = 131;
        this.triggerFrame = 0;
        break;
      case 166:
        this.type = 132;
        this.triggerFrame = 0;
        break;
      case 167:
        this.type = 149;
        this.triggerFrame = 6;
        break;
      case 168:
      case 258:
        this.type = 154;
        this.triggerFrame = 2;
        break;
      case 169:
      case 237:
        this.type = 151;
        this.triggerFrame = 2;
        break;
      case 170:
      case 238:
        this.type = 152;
        this.triggerFrame = 4;
        break;
      case 171:
      case 172:
      case 239:
      case 240:
        this.type = 153;
        this.triggerFrame = 6;
        break;
      case 173:
        this.type = 155;
        this.triggerFrame = 6;
        break;
      case 174:
        this.type = 156;
        this.triggerFrame = 2;
        break;
      case 175:
        this.type = 157;
        this.triggerFrame = 6;
        break;
      case 176:
        this.type = 159;
        this.triggerFrame = 4;
        break;
      case 177:
        this.type = 158;
        this.triggerFrame = 0;
        break;
      case 178:
        this.type = 160;
        this.triggerFrame = 4;
        break;
      case 179:
      case 241:
        this.type = 161;
        this.triggerFrame = 1;
        break;
      case 180:
      case 212:
        this.type = 162;
        this.triggerFrame = 0;
        break;
      case 195:
        this.type = 163;
        this.triggerFrame = 4;
        break;
      case 196:
        this.type = 164;
        this.triggerFrame = 0;
        break;
      case 197:
      case 267:
      case 274:
      case 275:
        this.type = 165;
        this.triggerFrame = 8;
        break;
      case 198:
        this.type = 166;
        this.triggerFrame = 4;
        break;
      case 199:
        this.type = 167;
        this.triggerFrame = 4;
        break;
      case 200:
        this.type = 168;
        this.triggerFrame = 4;
        break;
      case 201:
        this.type = 169;
        this.triggerFrame = 4;
        break;
      case 202:
        this.type = 170;
        this.triggerFrame = 4;
        break;
      case 203:
        this.type = 171;
        this.triggerFrame = 4;
        break;
      case 204:
        this.type = 172;
        this.triggerFrame = 4;
        break;
      case 205:
        this.type = 173;
        this.triggerFrame = 3;
        break;
      case 206:
      case 207:
        this.triggerFrame = 6;
        this.type = 174;
        break;
      case 208:
        this.type = 175;
        this.triggerFrame = 0;
        break;
      case 209:
      case 242:
        this.type = 176;
        this.triggerFrame = 6;
        break;
      case 210:
      case 243:
        this.type = 177;
        this.triggerFrame = 4;
        break;
      case 211:
      case 244:
        this.type = 177;
        this.triggerFrame = 4;
        break;
      case 214:
      case 273:
        this.type = 179;
        this.triggerFrame = 0;
        break;
      case 219:
      case 292:
        this.type = 180;
        this.triggerFrame = 0;
        break;
      case 224:
      case 301:
        this.type = 181;
        this.triggerFrame = 0;
        break;
      case 228:
      case 259:
      case 260:
      case 261:
        this.type = 182;
        this.triggerFrame = 0;
        break;
      case 245:
      case 249:
      case 251:
      case 252:
        this.type = 185;
        this.triggerFrame = 0;
        break;
      case 247:
      case 254:
        this.type = 183;
        this.triggerFrame = 4;
        break;
      case 248:
      case 255:
        this.type = 184;
        this.triggerFrame = 4;
        break;
      case 256:
        this.type = 186;
        this.triggerFrame = 0;
        break;
      case 257:
        this.type = 187;
        this.triggerFrame = 0;
        break;
      case 265:
        this.type = 188;
        this.triggerFrame = 0;
        break;
      case 271:
        this.type = 189;
        this.triggerFrame = 0;
        break;
      case 282:
        this.type = 190;
        this.triggerFrame = 0;
        break;
      // These ids reuse sequence 151, the same as 169 and 237, but fire on frame 0 instead of 2.
      case 400:
      case 401:
        this.type = 151;
        this.triggerFrame = 0;
        break;
      case 10002:
        this.type = 83;
        this.triggerFrame = 0;
        break;
      case 10003:
        this.type = 84;
        this.triggerFrame = 0;
        break;
      case 10004:
      case 10007:
      case 10009:
        this.type = 85;
        this.triggerFrame = 0;
        break;
      case 10006:
      case 10011:
      case 10012:
      case 10015:
      case 10023:
        this.type = 86;
        this.triggerFrame = 0;
        break;
      case 10019:
        this.type = 87;
        this.triggerFrame = 0;
        break;
      case 10025:
        this.type = 92;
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
        this.type = 82;
        this.triggerFrame = 0;
        break;
    } 
    // Returns the type just set, or the previous type when no case matched, which is 0 for a new
    // object.
    return this.type;
  }
  
  /**
   * Returns the next frame id to draw, or -1 when the animation is over; an exception yields 0. It
   * must be called once per tick because the index moves one step per call.
   */
  public final int nextFrame() {
    try {
      // Every 25th tick, an animation over 30 whole seconds old ends in any mode; integer division
      // makes 30999 ms count as 30 and 31000 ms as 31.
      if (GameState3.tick % 25 == 0)
        if ((GameState3.currentTime - this.startTime) / 1000L > 30L)
          return -1;  
      if (this.mode == 0) {
        this.index++;
      } else {
        // Hold mode returns the current frame without advancing or checking the trigger frame.
        if (this.mode == 1)
          return this.frames.frameIds[this.index]; 
        // Loop mode wraps to frame 0, so with 4 frames the index runs 0,1,2,3,0 and so on; only
        // the timeout ends it.
        if (this.mode == 2) {
          this.index++;
          if (this.index >= this.frames.frameIds.length)
            this.index = 0; 
          // With timeout 5, the loop ends once 6000 ms have passed, because 5999 ms divides to 5
          // seconds.
          if ((GameState3.currentTime - this.startTime) / 1000L > this.timeout)
            return -1; 
        } 
      } 
      // In mode 0 this is reached after the last frame; mode 2 never gets here because its index
      // wraps first.
      if (this.index >= this.length) {
        // Cast mode 2 holds the last frame while time remains; the elapsed milliseconds are
        // compared with timeout converted from seconds.
        if (this.header.castMode == 2 && GameState3.currentTime - this.startTime < this.timeout * 1000L)
          return this.frames.frameIds[this.length - 1]; 
        // -1 tells the caller to remove the animation.
        return -1;
      } 
      // 10000 marks the effect as already fired
      if (this.noTarget) {
        // The effect is spawned at the owner's position with the owner's direction, even though
        // params is null.
        if (this.index == this.triggerFrame) {
          Hud.spawnEffect(this.header.skillId, 0, this.owner.posX, this.owner.posY, (byte)this.owner.direction, this.owner);
          this.triggerFrame = 10000;
        } 
      } else if (this.index == this.triggerFrame) {
        // Cast mode 2 applies the skill to the owner alone; any other cast mode applies it to the
        // target list in params.
        if (this.header.castMode == 2) {
          World.applyEffect(this.header, this.owner);
        } else {
          byte gameMode = this.header.castMode;
          World.applyEffectToTargets(this.header, this.owner, this.params);
        } 
        this.triggerFrame = 10000;
      } 
      // The trigger check runs before this return, so the effect fires on the same call that shows
      // the trigger frame.
      return this.frames.frameIds[this.index];
    } catch (Exception ex) {
      (new StringBuffer()).append("typePlash=").append(this.type).toString();
      // Any failure, such as an index outside the frame array, shows frame 0 for this call instead
      // of ending the animation.
      return 0;
    } 
  }
  
  /**
   * Switches between advance (0), hold (1) and loop (2); hold returns frameIds[index], so it is
   * meant for use after at least one advance.
   */
  public final void setMode(byte mode) {
    this.mode = mode;
  }
  
  static {
    // The cache is created here when the class loads, before any loadFrames call can use it.
    Static.regClass(82);
    cinitclone();
  }
  
  /**
   * Replaces the cache with an empty one, dropping every stored sequence; it must run again after
   * clears before loadFrames is used.
   */
  public static void cinitclone() {
    cache = new HashTable();
  }
  
  /**
   * Reads one sequence as a short id, a byte count and then one byte per frame id. For example,
   * the bytes 00 6F 03 01 02 03 store frames [1,2,3] under "111", replacing any earlier entry.
   */
  public static void readFrames(DataInputStream stream) {
    try {
      short readShort = stream.readShort();
      byte readByte = stream.readByte();
      FrameSequence sequence;
      (sequence = new FrameSequence()).frameIds = new short[readByte];
      for (int i = 0; i < readByte; i++)
        sequence.frameIds[i] = stream.readByte(); 
      cache.put((new StringBuffer()).append(readShort).toString(), sequence);
      return;
    } catch (Exception ex) {
      return;
    } 
  }
  
  /**
   * After this call, loadFrames fails on the null cache until cinitclone runs again.
   */
  public static void clears() {
    cache = null;
  }
}
