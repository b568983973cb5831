/*
 * Plays a timed animation for an ActionRequest and fires its effect once at a chosen frame.
 * setFrameType maps the request's sprite code to a frame-data key and a trigger frame, loadFrames
 * looks that key up in a static cache shared by all instances, and the owner calls nextFrame once
 * per tick to get the frame id to draw until it returns -1. Frame data arrives asynchronously: a
 * cache miss sends request 97 to the Dispatcher, and readEntry later parses the reply into the
 * cache. A sequence keeps the FrameData it got at construction, so a reply that arrives later only
 * helps sequences built afterwards. clears drops the cache and initCache builds a new empty one.
 */
package game10;

import java.io.DataInputStream;

public final class FrameSequence {
    /**
     * Keyed by the decimal string of a frame-data key, as in "112" for key 112; readEntry stores
     * into it and loadFrames reads from it.
     */
    private static Cache cache;
    /**
     * Supplies duration, startDelay, spriteCode and kind, which decide timing, frame data and the
     * kind of effect fired.
     */
    private ActionRequest source;
    /**
     * Resolved once in the constructor and never replaced, so a cache entry that arrives later
     * does not reach this instance.
     */
    private FrameData frames;
    private short frameType;
    /**
     * Copied from the request's duration; nextFrame compares it with elapsed whole seconds, and in
     * the hold branch multiplies it by 1000 to compare milliseconds.
     */
    private short timeout;
    /**
     * Starts at -1 so that the first nextFrame call advances to frame 0.
     */
    private int index;
    /**
     * Captured from the frame list's length at construction; once index reaches it, a one-pass
     * sequence either holds its last frame or ends.
     */
    private int frameCount;
    /**
     * Frame index at which the effect fires; it is set to 10000 after firing, far beyond any index
     * that reaches the check, since readEntry stores at most 127 frames.
     */
    private int triggerFrame;
    /**
     * Stored by reference; the first entry must be a SkillEntry, and the whole list is handed to
     * GameScreen.addSpriteGroup when the effect fires.
     */
    private ObjectList params;
    private Actor2 owner;
    /**
     * Set only by the four-argument constructor; when true, the trigger frame calls Flags.trigger
     * instead of spawning sprites.
     */
    private boolean instant;
    /**
     * 0 steps through the frames once, 1 freezes on the current frame, and 2 loops until timeout
     * seconds have passed; changed by setMode or by sprite code 17.
     */
    private byte mode;
    /**
     * Same units as GameState2.now, which nextFrame treats as milliseconds by dividing the
     * difference by 1000.
     */
    private long startTime;

    static {
        // Runs when the class loads, so the cache exists before any constructor, loadFrames or
        // readEntry call.
        Static.regClass(82);
        initCache();
    }

    public static void initCache() {
        cache = new Cache();
    }

    public FrameSequence() {
    }

    /**
     * Builds a sequence whose trigger frame spawns sprites. When extras is non-empty, its first
     * SkillEntry locates another actor by skill id and level; if none is found the constructor
     * returns before setFrameType and loadFrames, leaving frames null and index and frameCount at
     * 0.
     */
    public FrameSequence(ActionRequest record, Actor2 actor, ObjectList extras) {
        this.source = record;
        this.params = extras;
        this.owner = actor;
        this.timeout = record.duration;
        this.mode = (byte)0;
        // A startDelay of 0 means start at the current time; any other value is taken as the
        // absolute start time.
        if (record.startDelay == 0L) {
            this.startTime = GameState2.now;
        } else {
            this.startTime = record.startDelay;
        }

        if (extras != null && extras.size() > 0) {
            SkillEntry se = (SkillEntry)this.params.get(0);
            Actor2 testActor = Actor2.findActor((int)se.skillId, se.skillLevel);
            if (testActor == null) {
                return;
            }

            // Only a different actor changes the owner's animation: a lower owner priority selects
            // set and phase 2, an equal or higher one selects 0.
            if (this.owner != testActor) {
                if (this.owner.priority < testActor.priority) {
                    this.owner.animSet = 2;
                    this.owner.animPhase = 2;
                } else {
                    this.owner.animSet = 0;
                    this.owner.animPhase = 0;
                }
            }
        }

        // setFrameType must run first, because loadFrames reads the frameType it sets; it may also
        // switch mode to looping.
        this.setFrameType(record.spriteCode);
        this.frames = loadFrames(this.frameType);
        this.index = -1;
        this.frameCount = (this.frames.ids).length;
    }

    /**
     * Returns the cached data for key, or on a miss sends request 97 with the key and returns a
     * fresh FrameData. The fresh object is not cached, so each miss before the reply arrives sends
     * another request.
     */
    public static FrameData loadFrames(short key) {
        FrameData seq = (FrameData)cache.get("" + key);
        if (seq == null) {
            Dispatcher.get().sendRequest((byte)97, key);
            seq = new FrameData();
        }

        return seq;
    }

    /**
     * One-shot form: extras is ignored and params stays null, instant is set so the trigger frame
     * calls Flags.trigger, and the priority adjustment of the other constructor is skipped.
     */
    public FrameSequence(ActionRequest record, Actor2 actor, ObjectList extras, boolean oneShot) {
        this.source = record;
        this.params = null;
        this.owner = actor;
        this.timeout = record.duration;
        this.instant = true;
        this.mode = (byte)0;
        if (record.startDelay == 0L) {
            this.startTime = GameState2.now;
        } else {
            this.startTime = record.startDelay;
        }

        this.setFrameType(record.spriteCode);
        this.frames = loadFrames(this.frameType);
        this.index = -1;
        this.frameCount = (this.frames.ids).length;
    }

    /**
     * Sets frameType and triggerFrame from a sprite code and returns frameType; for example code
     * 37 yields key 0 with the effect at frame 9, and code 4 yields key 113 at frame 4. Several
     * codes share one entry, and codes not listed leave both fields unchanged, which on a new
     * instance means key 0 and trigger 0.
     */
    public final short setFrameType(short specialCode) {
        switch(specialCode) {
        case 1:
        case 37:
        case 112:
        case 270:
            this.frameType = (short)0;
            this.triggerFrame = 9;
            break;
        // A trigger of 0 fires the effect on the very first nextFrame call, since index moves from
        // -1 to 0 before the check.
        case 2:
            this.frameType = (short)111;
            this.triggerFrame = 0;
            break;
        case 3:
        case 229:
        case 262:
        case 263:
        case 264:
            this.frameType = (short)112;
            this.triggerFrame = 0;
            break;
        case 4:
        case 230:
        case 246:
        case 253:
            this.frameType = (short)113;
            this.triggerFrame = 4;
            break;
        case 5:
        case 231:
            this.frameType = (short)114;
            this.triggerFrame = 4;
            break;
        case 6:
        case 232:
            this.frameType = (short)115;
            this.triggerFrame = 0;
            break;
        case 7:
            this.frameType = (short)4;
            this.triggerFrame = 0;
            break;
        case 9:
        case 53:
        case 163:
            this.frameType = (short)6;
            this.triggerFrame = 6;
            break;
        case 10:
        case 234:
            this.frameType = (short)116;
            this.triggerFrame = 0;
            break;
        case 11:
            this.frameType = (short)8;
            this.triggerFrame = 0;
            break;
        case 12:
        case 188:
        case 220:
        case 293:
            this.frameType = (short)134;
            this.triggerFrame = 6;
            break;
        case 14:
        case 44:
            this.frameType = (short)12;
            this.triggerFrame = 6;
            break;
        case 15:
            this.frameType = (short)13;
            this.triggerFrame = 2;
            break;
        case 16:
        case 51:
            this.frameType = (short)14;
            this.triggerFrame = 6;
            break;
        case 17:
            // Code 17 alone switches to looping mode 2, and its trigger of 1000 lies beyond any
            // frame index readEntry can produce, so this sequence plays until its timeout without
            // firing an effect.
            this.frameType = (short)133;
            this.triggerFrame = 1000;
            this.mode = (byte)2;
            break;
        case 18:
            this.frameType = (short)118;
            this.triggerFrame = 4;
            break;
        case 19:
            this.frameType = (short)103;
            this.triggerFrame = 0;
            break;
        case 20:
            this.frameType = (short)136;
            this.triggerFrame = 0;
            break;
        case 21:
        case 33:
            this.frameType = (short)19;
            this.triggerFrame = 4;
            break;
        case 23:
            this.frameType = (short)137;
            this.triggerFrame = 5;
            break;
        case 24:
        case 80:
            this.frameType = (short)43;
            this.triggerFrame = 4;
            break;
        case 25:
        case 235:
            this.frameType = (short)138;
            this.triggerFrame = 5;
            break;
        case 26:
        case 236:
            this.frameType = (short)139;
            this.triggerFrame = 0;
            break;
        case 27:
            this.frameType = (short)140;
            this.triggerFrame = 8;
            break;
        case 28:
            this.frameType = (short)141;
            this.triggerFrame = 8;
            break;
        case 29:
            this.frameType = (short)27;
            this.triggerFrame = 10;
            break;
        case 30:
            this.frameType = (short)36;
            this.triggerFrame = 4;
            break;
        case 31:
        case 55:
            this.frameType = (short)28;
            this.triggerFrame = 4;
            break;
        case 32:
            this.frameType = (short)142;
            this.triggerFrame = 4;
            break;
        case 34:
            this.frameType = (short)20;
            this.triggerFrame = 6;
            break;
        case 35:
            this.frameType = (short)29;
            this.triggerFrame = 6;
            break;
        case 36:
            this.frameType = (short)143;
            this.triggerFrame = 3;
            break;
        case 38:
            this.frameType = (short)30;
            this.triggerFrame = 3;
            break;
        case 39:
            this.frameType = (short)144;
            this.triggerFrame = 0;
            break;
        case 40:
            this.frameType = (short)145;
            this.triggerFrame = 0;
            break;
        case 41:
            this.frameType = (short)121;
            this.triggerFrame = 4;
            break;
        case 42:
            this.frameType = (short)101;
            this.triggerFrame = 0;
            break;
        case 43:
            this.frameType = (short)102;
            this.triggerFrame = 0;
            break;
        case 45:
            this.frameType = (short)146;
            this.triggerFrame = 0;
            break;
        case 46:
            this.frameType = (short)31;
            this.triggerFrame = 0;
            break;
        case 47:
        case 48:
            this.frameType = (short)2;
            this.triggerFrame = 6;
            break;
        case 49:
        case 50:
        case 266:
        case 276:
        case 277:
        case 278:
        case 279:
            this.frameType = (short)9;
            this.triggerFrame = 6;
            break;
        case 52:
        case 189:
        case 221:
        case 311:
            this.frameType = (short)125;
            this.triggerFrame = 0;
            break;
        case 54:
            this.frameType = (short)147;
            this.triggerFrame = 5;
            break;
        case 56:
        case 191:
        case 223:
        case 313:
            this.frameType = (short)135;
            this.triggerFrame = 4;
            break;
        case 57:
        case 58:
            this.frameType = (short)33;
            this.triggerFrame = 6;
            break;
        case 59:
        case 60:
            this.frameType = (short)148;
            this.triggerFrame = 4;
            break;
        case 63:
        case 190:
        case 222:
        case 312:
            this.frameType = (short)130;
            this.triggerFrame = 0;
            break;
        case 64:
        case 66:
            this.frameType = (short)5;
            this.triggerFrame = 6;
            break;
        case 65:
        case 70:
        case 107:
            this.frameType = (short)67;
            this.triggerFrame = 6;
            break;
        case 67:
        case 68:
        case 69:
        case 194:
        case 226:
        case 303:
            this.frameType = (short)34;
            this.triggerFrame = 10;
            break;
        case 71:
            this.frameType = (short)37;
            this.triggerFrame = 4;
            break;
        case 72:
            this.frameType = (short)38;
            this.triggerFrame = 6;
            break;
        case 73:
            this.frameType = (short)120;
            this.triggerFrame = 6;
            break;
        case 74:
            this.frameType = (short)119;
            this.triggerFrame = 6;
            break;
        case 75:
        case 76:
            this.frameType = (short)39;
            this.triggerFrame = 6;
            break;
        case 77:
            this.frameType = (short)40;
            this.triggerFrame = 2;
            break;
        case 78:
            this.frameType = (short)42;
            this.triggerFrame = 4;
            break;
        case 79:
            this.frameType = (short)41;
            this.triggerFrame = 4;
            break;
        case 83:
            this.frameType = (short)122;
            this.triggerFrame = 0;
            break;
        case 84:
        case 181:
        case 213:
        case 272:
            this.frameType = (short)127;
            this.triggerFrame = 0;
            break;
        case 85:
        case 182:
            this.frameType = (short)46;
            this.triggerFrame = 0;
            break;
        case 86:
        case 183:
        case 215:
        case 281:
            this.frameType = (short)123;
            this.triggerFrame = 0;
            break;
        case 87:
        case 184:
        case 216:
            this.frameType = (short)48;
            this.triggerFrame = 0;
            break;
        case 88:
            this.frameType = (short)49;
            this.triggerFrame = 0;
            break;
        case 89:
            this.frameType = (short)50;
            this.triggerFrame = 0;
            break;
        case 90:
            this.frameType = (short)51;
            this.triggerFrame = 4;
            break;
        case 91:
            this.frameType = (short)52;
            this.triggerFrame = 4;
            break;
        case 92:
            this.frameType = (short)53;
            this.triggerFrame = 6;
            break;
        case 93:
            this.frameType = (short)54;
            this.triggerFrame = 0;
            break;
        case 94:
            this.frameType = (short)55;
            this.triggerFrame = 6;
            break;
        case 95:
            this.frameType = (short)56;
            this.triggerFrame = 6;
            break;
        case 96:
            this.frameType = (short)57;
            this.triggerFrame = 0;
            break;
        case 97:
            this.frameType = (short)58;
            this.triggerFrame = 5;
            break;
        case 98:
        case 102:
            this.frameType = (short)59;
            this.triggerFrame = 6;
            break;
        case 99:
            this.frameType = (short)60;
            this.triggerFrame = 6;
            break;
        case 100:
            this.frameType = (short)61;
            this.triggerFrame = 6;
            break;
        case 101:
            this.frameType = (short)62;
            this.triggerFrame = 6;
            break;
        case 103:
            this.frameType = (short)63;
            this.triggerFrame = 6;
            break;
        case 104:
            this.frameType = (short)64;
            this.triggerFrame = 6;
            break;
        case 105:
            this.frameType = (short)65;
            this.triggerFrame = 6;
            break;
        case 106:
            this.frameType = (short)66;
            this.triggerFrame = 0;
            break;
        case 108:
            this.frameType = (short)68;
            this.triggerFrame = 0;
            break;
        case 109:
        case 110:
            this.frameType = (short)69;
            this.triggerFrame = 4;
            break;
        case 111:
            this.frameType = (short)70;
            this.triggerFrame = 0;
            break;
        case 113:
            this.frameType = (short)71;
            this.triggerFrame = 0;
            break;
        case 114:
            this.frameType = (short)72;
            this.triggerFrame = 0;
            break;
        case 115:
            this.frameType = (short)73;
            this.triggerFrame = 0;
            break;
        case 116:
            this.frameType = (short)74;
            this.triggerFrame = 6;
            break;
        case 117:
            this.frameType = (short)75;
            this.triggerFrame = 4;
            break;
        case 118:
            this.frameType = (short)76;
            this.triggerFrame = 6;
            break;
        case 119:
            this.frameType = (short)77;
            this.triggerFrame = 4;
            break;
        case 120:
            this.frameType = (short)78;
            this.triggerFrame = 0;
            break;
        case 121:
            this.frameType = (short)79;
            this.triggerFrame = 4;
            break;
        case 122:
            this.frameType = (short)80;
            this.triggerFrame = 4;
            break;
        case 123:
        case 185:
        case 217:
        case 283:
            this.frameType = (short)81;
            this.triggerFrame = 0;
            break;
        case 124:
        case 186:
        case 218:
        case 291:
            this.frameType = (short)124;
            this.triggerFrame = 0;
            break;
        case 125:
        case 187:
            this.frameType = (short)129;
            this.triggerFrame = 0;
            break;
        case 126:
        case 192:
            this.frameType = (short)126;
            this.triggerFrame = 0;
            break;
        case 127:
        case 193:
        case 225:
        case 302:
            this.frameType = (short)91;
            this.triggerFrame = 6;
            break;
        case 128:
            this.frameType = (short)93;
            this.triggerFrame = 7;
            break;
        case 129:
            this.frameType = (short)94;
            this.triggerFrame = 7;
            break;
        case 130:
            this.frameType = (short)95;
            this.triggerFrame = 7;
            break;
        case 131:
            this.frameType = (short)96;
            this.triggerFrame = 6;
            break;
        case 132:
            this.frameType = (short)97;
            this.triggerFrame = 6;
            break;
        case 133:
            this.frameType = (short)98;
            this.triggerFrame = 0;
            break;
        case 134:
        case 135:
            this.frameType = (short)99;
            this.triggerFrame = 0;
            break;
        case 136:
            this.frameType = (short)104;
            this.triggerFrame = 0;
            break;
        case 137:
        case 138:
            this.frameType = (short)105;
            this.triggerFrame = 0;
            break;
        case 139:
            this.frameType = (short)107;
            this.triggerFrame = 0;
            break;
        case 140:
            this.frameType = (short)108;
            this.triggerFrame = 0;
            break;
        case 141:
            this.frameType = (short)109;
            this.triggerFrame = 0;
            break;
        case 142:
            this.frameType = (short)110;
            this.triggerFrame = 0;
            break;
        case 143:
            this.frameType = (short)150;
            this.triggerFrame = 0;
            break;
        case 155:
            this.frameType = (short)3;
            this.triggerFrame = 3;
            break;
        case 156:
            this.frameType = (short)44;
            this.triggerFrame = 4;
            break;
        case 157:
            this.frameType = (short)47;
            this.triggerFrame = 0;
            break;
        case 158:
            this.frameType = (short)88;
            this.triggerFrame = 0;
            break;
        case 159:
            this.frameType = (short)90;
            this.triggerFrame = 6;
            break;
        case 160:
            this.frameType = (short)45;
            this.triggerFrame = 4;
            break;
        case 161:
            this.frameType = (short)128;
            this.triggerFrame = 0;
            break;
        case 162:
            this.frameType = (short)89;
            this.triggerFrame = 0;
            break;
        case 164:
        case 227:
            this.frameType = (short)35;
            this.triggerFrame = 5;
            break;
        case 165:
            this.frameType = (short)131;
            this.triggerFrame = 0;
            break;
        case 166:
            this.frameType = (short)132;
            this.triggerFrame = 0;
            break;
        case 167:
            this.frameType = (short)149;
            this.triggerFrame = 6;
            break;
        case 168:
        case 258:
            this.frameType = (short)154;
            this.triggerFrame = 2;
            break;
        case 169:
        case 237:
            this.frameType = (short)151;
            this.triggerFrame = 2;
            break;
        case 170:
        case 238:
            this.frameType = (short)152;
            this.triggerFrame = 4;
            break;
        case 171:
        case 172:
        case 239:
        case 240:
            this.frameType = (short)153;
            this.triggerFrame = 6;
            break;
        case 173:
            this.frameType = (short)155;
            this.triggerFrame = 6;
            break;
        case 174:
            this.frameType = (short)156;
            this.triggerFrame = 2;
            break;
        case 175:
            this.frameType = (short)157;
            this.triggerFrame = 6;
            break;
        case 176:
            this.frameType = (short)159;
            this.triggerFrame = 4;
            break;
        case 177:
            this.frameType = (short)158;
            this.triggerFrame = 0;
            break;
        case 178:
            this.frameType = (short)160;
            this.triggerFrame = 4;
            break;
        case 179:
        case 241:
            this.frameType = (short)161;
            this.triggerFrame = 1;
            break;
        case 180:
        case 212:
            this.frameType = (short)162;
            this.triggerFrame = 0;
            break;
        case 195:
            this.frameType = (short)163;
            this.triggerFrame = 4;
            break;
        case 196:
            this.frameType = (short)164;
            this.triggerFrame = 0;
            break;
        case 197:
        case 267:
        case 274:
        case 275:
            this.frameType = (short)165;
            this.triggerFrame = 8;
            break;
        case 198:
            this.frameType = (short)166;
            this.triggerFrame = 4;
            break;
        case 199:
            this.frameType = (short)167;
            this.triggerFrame = 4;
            break;
        case 200:
            this.frameType = (short)168;
            this.triggerFrame = 4;
            break;
        case 201:
            this.frameType = (short)169;
            this.triggerFrame = 4;
            break;
        case 202:
            this.frameType = (short)170;
            this.triggerFrame = 4;
            break;
        case 203:
            this.frameType = (short)171;
            this.triggerFrame = 4;
            break;
        case 204:
            this.frameType = (short)172;
            this.triggerFrame = 4;
            break;
        case 205:
            this.frameType = (short)173;
            this.triggerFrame = 3;
            break;
        case 206:
        case 207:
            this.triggerFrame = 6;
            this.frameType = (short)174;
            break;
        case 208:
            this.frameType = (short)175;
            this.triggerFrame = 0;
            break;
        case 209:
        case 242:
            this.frameType = (short)176;
            this.triggerFrame = 6;
            break;
        case 210:
        case 243:
            this.frameType = (short)177;
            this.triggerFrame = 4;
            break;
        case 211:
        case 244:
            this.frameType = (short)177;
            this.triggerFrame = 4;
            break;
        case 214:
        case 273:
            this.frameType = (short)179;
            this.triggerFrame = 0;
            break;
        case 219:
        case 292:
            this.frameType = (short)180;
            this.triggerFrame = 0;
            break;
        case 224:
        case 301:
            this.frameType = (short)181;
            this.triggerFrame = 0;
            break;
        case 228:
        case 259:
        case 260:
        case 261:
            this.frameType = (short)182;
            this.triggerFrame = 0;
            break;
        case 245:
        case 249:
        case 251:
        case 252:
            this.frameType = (short)185;
            this.triggerFrame = 0;
            break;
        case 247:
        case 254:
            this.frameType = (short)183;
            this.triggerFrame = 4;
            break;
        case 248:
        case 255:
            this.frameType = (short)184;
            this.triggerFrame = 4;
            break;
        case 256:
            this.frameType = (short)186;
            this.triggerFrame = 0;
            break;
        case 257:
            this.frameType = (short)187;
            this.triggerFrame = 0;
            break;
        case 265:
            this.frameType = (short)188;
            this.triggerFrame = 0;
            break;
        case 271:
            this.frameType = (short)189;
            this.triggerFrame = 0;
            break;
        case 282:
            this.frameType = (short)190;
            this.triggerFrame = 0;
            break;
        // Shares key 151 with codes 169 and 237, but fires at frame 0 instead of frame 2.
        case 400:
        case 401:
            this.frameType = (short)151;
            this.triggerFrame = 0;
            break;
        // Codes from 10001 upward map to keys 82 through 87 and 92, each firing on the first
        // frame.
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
            this.frameType = (short)82;
            this.triggerFrame = 0;
            break;
        case 10002:
            this.frameType = (short)83;
            this.triggerFrame = 0;
            break;
        case 10003:
            this.frameType = (short)84;
            this.triggerFrame = 0;
            break;
        case 10004:
        case 10007:
        case 10009:
            this.frameType = (short)85;
            this.triggerFrame = 0;
            break;
        case 10006:
        case 10011:
        case 10012:
        case 10015:
        case 10023:
            this.frameType = (short)86;
            this.triggerFrame = 0;
            break;
        case 10019:
            this.frameType = (short)87;
            this.triggerFrame = 0;
            break;
        case 10025:
            this.frameType = (short)92;
            this.triggerFrame = 0;
            break;
        // An unlisted code keeps whatever key and trigger were set before, so a FrameSequence
        // built through the no-argument constructor starts at key 0.
        default:
            break;
        }

        return this.frameType;
    }

    /**
     * Advances one step and returns the frame id to draw, or -1 when the sequence is done. Example
     * in mode 0 with five frames and trigger 2: calls return ids[0], ids[1], ids[2] while firing
     * the effect, ids[3], ids[4], then -1, unless source.kind is 2 and timeout seconds have not
     * yet passed, in which case ids[4] repeats. Any exception inside returns frame id 0 instead of
     * propagating.
     */
    public final int nextFrame() {
        try {
            // every 25th tick, drop sequences that have been running for over 30 seconds
            if (GameState2.tick % 25 == 0) {
                long totalSec = (GameState2.now - this.startTime) / 1000L;
                if (totalSec > 30L) {
                    return -1;
                }
            }

            // Mode 1 returns the current frame without advancing, firing or checking the end; with
            // index still -1 the array access throws and the catch returns 0.
            if (this.mode == 0) {
                ++this.index;
            } else if (this.mode == 1) {
                return this.frames.ids[this.index];
            } else if (this.mode == 2) {
                // Wrapping keeps index below the list length, so the end-of-list check below does
                // not stop a looping sequence; only time does, and the trigger still fires only on
                // the first pass.
                ++this.index;
                if (this.index >= (this.frames.ids).length) {
                    this.index = 0;
                }

                // Here timeout is compared as seconds, as in the kind-2 hold below.
                long totalSec = (GameState2.now - this.startTime) / 1000L;
                // Integer division truncates, so with a timeout of 5, 5,999 ms elapsed gives 5 and
                // keeps looping, while 6,000 ms gives 6 and ends it.
                if (totalSec > (long)this.timeout) {
                    return -1;
                }
            }

            if (this.index >= this.frameCount) {
                // Kind-2 requests hold their last frame until timeout seconds have passed; e.g.
                // timeout 3 holds until 3,000 ms after startTime. index keeps growing during the
                // hold, but the early return means the trigger check is never reached.
                if (this.source.kind == 2 && GameState2.now - this.startTime < (long)this.timeout * 1000L) {
                    return this.frames.ids[this.frameCount - 1];
                }

                return -1;
            }

            if (this.instant) {
                // Flags.trigger receives the request's sprite code with the owner's priority,
                // actor id, animation set and the owner itself.
                if (this.index == this.triggerFrame) {
                    Flags.trigger(this.source.spriteCode, (byte)0, this.owner.priority, this.owner.actorId, (byte)this.owner.animSet, this.owner);
                    // the trigger fires only once
                    this.triggerFrame = 10000;
                }
            } else if (this.index == this.triggerFrame) {
                // Kind 2 spawns a single sprite from the request; any other kind spawns a group
                // built with params.
                if (this.source.kind == 2) {
                    GameScreen.addSpriteFromPacket(this.source, this.owner);
                } else {
                    byte kind = this.source.kind;
                    GameScreen.addSpriteGroup(this.source, this.owner, this.params);
                }

                // Cleared after firing so that later steps, including a looping pass through the
                // same index, do not fire the effect again.
                this.triggerFrame = 10000;
            }

            return this.frames.ids[this.index];
        } catch (Exception e) {
            String message = "typePlash=" + this.frameType;
            return 0;
        }
    }

    /**
     * Takes effect on the next nextFrame call; switching to 1 freezes the current frame, and
     * switching to 2 starts wrapping the index.
     */
    public final void setMode(byte mode) {
        this.mode = mode;
    }

    /**
     * Parses one record: a short key, a signed byte count, then count bytes each widened to a
     * short frame id, and stores it under the key's decimal string, which is what loadFrames looks
     * up. Bytes are sign-extended, so a stored byte 200 becomes id -56. A negative count or a read
     * error is swallowed and leaves the cache unchanged, because the put comes after the whole
     * record is read.
     */
    public static void readEntry(DataInputStream in) {
        try {
            short key = in.readShort();
            byte count = in.readByte();
            FrameData seq = new FrameData();
            seq.ids = new short[count];

            for(int i = 0; i < count; ++i) {
                (seq.ids)[i] = (short)in.readByte();
            }

            cache.put("" + key, seq);
        } catch (Exception e) {
        }

    }

    /**
     * After this the cache is null, so initCache must run again before loadFrames or readEntry
     * touch it.
     */
    public static void clears() {
        cache = null;
    }
}
