/*
 * Plays a skill or effect animation as a sequence of frame numbers and triggers the effect at a
 * chosen frame. Frame scripts arrive through loadScripts into a shared cache keyed by script id. A
 * constructor maps the owner's effect id to a script id and a trigger frame with mapOpcode, then
 * fetches the script with findScript, which asks the server for any script not yet cached. The
 * caller then calls nextCommand once per tick and uses the returned frame until it returns -1,
 * while setMode can switch between stepping, holding the current frame and looping.
 */
package game6;

import java.io.DataInputStream;

public final class ScriptPlayer {
    /**
     * Shared store of frame scripts, keyed by the script id written as a decimal string.
     * cinitclone creates it when the class loads. clears sets it to null, after which cinitclone
     * must run again before findScript or loadScripts use it.
     */
    private static Codec cache;
    /**
     * Supplies the duration, start time, effect id and target type that control playback and the
     * trigger.
     */
    private Owner owner;
    private FrameSequence script;
    private short command;
    /**
     * Playing time in seconds, copied from owner.duration. It is used by looping mode and by the
     * last-frame hold for target type 2.
     */
    private short timeout;
    /**
     * Index of the frame returned last. It is -1 before the first step, so the first call in
     * stepping mode returns frame 0.
     */
    private int position;
    /**
     * Frame count of the script fetched in the constructor, read once.
     */
    private int length;
    /**
     * Frame index at which the effect fires, counted from 0. After firing it is set to 10000.
     * loadScripts reads the frame count as a byte, and the trigger check runs only while position
     * is below length, so an index from a loaded script never reaches 10000 and the effect fires
     * at most once.
     */
    private int delay;
    /**
     * Targets passed to applyToTargets. Its first entry, a SkillInfo, picks the actor the caster
     * turns to. The four-argument constructor sets it to null.
     */
    private ObjectList params;
    /**
     * Actor playing the animation. Its position and direction place an effect spawned in immediate
     * mode.
     */
    private Actor map;
    /**
     * True only when the four-argument constructor is used. The trigger frame then spawns the
     * effect through LoginScreen.addEffect instead of applying it to targets.
     */
    private boolean immediate;
    /**
     * 0 steps one frame per call, 1 repeats the current frame, and 2 loops until timeout. The
     * constructors set it to 0, mapOpcode sets it to 2 for effect 17, and setMode can set any
     * value.
     */
    private byte mode;
    /**
     * Milliseconds on the GameState3.currentTime clock. It is taken from owner.startTime when that
     * is non-zero, else from the time of construction, and every elapsed-time check in nextCommand
     * measures from it.
     */
    private long startTime;

    static {
        Static.regClass(82);
        cinitclone();
    }

    public static void cinitclone() {
        ScriptPlayer.cache = new Codec();
    }

    public ScriptPlayer() {
        super();
    }

    public ScriptPlayer(final Owner owner, final Actor map, final ObjectList params) {
        super();
        this.owner = owner;
        this.params = params;
        this.map = map;
        this.timeout = this.owner.duration;
        // mode is set before mapOpcode runs, so effect 17 can still switch it to looping.
        this.mode = 0;
        if (this.owner.startTime == 0L) {
            this.startTime = GameState3.currentTime;
        }
        else {
            this.startTime = this.owner.startTime;
        }
        if (params != null && params.size() > 0) {
            final SkillInfo info;
            final Actor a;
            // The first SkillInfo's id and level identify the target actor. If no actor is found,
            // the constructor returns here, before command, delay, script, position and length are
            // set.
            if ((a = Actor.findActor((int) (info = (SkillInfo) this.params.elementAt(0)).id, info.level)) == null) {
                return;
            }
            // turn the caster towards the first target
            if (this.map != a) {
                // A target with a larger posX gives direction 2. Any other target, including one
                // at the same posX, gives direction 0. A caster that is its own first target keeps
                // its direction.
                if (this.map.posX < a.posX) {
                    this.map.direction = 2;
                    this.map.moveDirection = 2;
                }
                else {
                    this.map.direction = 0;
                    this.map.moveDirection = 0;
                }
            }
        }
        // mapOpcode sets command and delay first, because the command is the id of the script to
        // fetch.
        this.mapOpcode(this.owner.effectId);
        this.script = findScript(this.command);
        this.position = -1;
        // The player keeps the object findScript returned. A script loaded later is stored as a
        // new object, so it reaches only players created after it arrives.
        this.length = this.script.frames.length;
    }

    /**
     * On a cache miss this sends request 97 with the id and returns a fresh FrameSequence that is
     * not cached. Each miss for the same id therefore sends the request again until loadScripts
     * stores the script.
     */
    public static FrameSequence findScript(final short n) {
        Object o;
        if ((o = ScriptPlayer.cache.get(new StringBuffer().append(n).toString())) == null) {
            Network.getInstance().sendRequest((byte) 97, n);
            o = new FrameSequence();
        }
        return (FrameSequence)o;
    }

    /**
     * Ignores list and b, keeps no targets and does not turn the caster. Setting immediate makes
     * the trigger frame spawn the effect at the caster instead of applying it to targets.
     */
    public ScriptPlayer(final Owner owner, final Actor map, final ObjectList list, final boolean b) {
        super();
        this.owner = owner;
        this.params = null;
        this.map = map;
        this.timeout = owner.duration;
        this.immediate = true;
        this.mode = 0;
        if (owner.startTime == 0L) {
            this.startTime = GameState3.currentTime;
        }
        else {
            this.startTime = owner.startTime;
        }
        this.mapOpcode(owner.effectId);
        this.script = findScript(this.command);
        this.position = -1;
        this.length = this.script.frames.length;
    }

    // Maps an effect id to its frame script id and the frame at which the effect is applied.
    public final short mapOpcode(final short n) {
        // Unlisted ids leave command, delay and mode as they were. On a new player that is command
        // 0 and delay 0, so script 0 plays and the effect fires on the first frame. Several effect
        // ids share one script and may differ only in trigger frame. The return value is the
        // chosen command; the constructors ignore it and read the field instead.
        switch (n) {
            default: {
                return this.command;
            }

            // Example: effect 37 plays script 0 and fires on frame 9, the tenth frame returned.
            // The trigger is reached only if script 0 has at least ten frames.
            case 1:
            case 37:
            case 112:
            case 270: {
                this.command = 0;
                this.delay = 9;
                break;
            }

            case 2: {
                this.command = 111;
                this.delay = 0;
                break;
            }

            case 3:
            case 229:
            case 262:
            case 263:
            case 264: {
                this.command = 112;
                this.delay = 0;
                break;
            }

            case 4:
            case 230:
            case 246:
            case 253: {
                this.command = 113;
                this.delay = 4;
                break;
            }

            case 5:
            case 231: {
                this.command = 114;
                this.delay = 4;
                break;
            }

            case 6:
            case 232: {
                this.command = 115;
                this.delay = 0;
                break;
            }

            case 7: {
                this.command = 4;
                this.delay = 0;
                break;
            }

            case 9:
            case 53:
            case 163: {
                this.command = 6;
                this.delay = 6;
                break;
            }

            case 10:
            case 234: {
                this.command = 116;
                this.delay = 0;
                break;
            }

            case 11: {
                this.command = 8;
                this.delay = 0;
                break;
            }

            case 12:
            case 188:
            case 220:
            case 293: {
                this.command = 134;
                this.delay = 6;
                break;
            }

            case 14:
            case 44: {
                this.command = 12;
                this.delay = 6;
                break;
            }

            case 15: {
                this.command = 13;
                this.delay = 2;
                break;
            }

            case 16:
            case 51: {
                this.command = 14;
                this.delay = 6;
                break;
            }

            // This is the only id that switches to looping. Its trigger frame 1000 lies beyond any
            // script loadScripts can build. Such a script holds at most 127 frames, and looping
            // wraps at its end, so this effect plays until its timeout without reaching the
            // trigger.
            case 17: {
                this.command = 133;
                this.delay = 1000;
                this.mode = 2;
                break;
            }

            case 18: {
                this.command = 118;
                this.delay = 4;
                break;
            }

            case 19: {
                this.command = 103;
                this.delay = 0;
                break;
            }

            case 20: {
                this.command = 136;
                this.delay = 0;
                break;
            }

            case 21:
            case 33: {
                this.command = 19;
                this.delay = 4;
                break;
            }

            case 23: {
                this.command = 137;
                this.delay = 5;
                break;
            }

            case 24:
            case 80: {
                this.command = 43;
                this.delay = 4;
                break;
            }

            case 25:
            case 235: {
                this.command = 138;
                this.delay = 5;
                break;
            }

            case 26:
            case 236: {
                this.command = 139;
                this.delay = 0;
                break;
            }

            case 27: {
                this.command = 140;
                this.delay = 8;
                break;
            }

            case 28: {
                this.command = 141;
                this.delay = 8;
                break;
            }

            case 29: {
                this.command = 27;
                this.delay = 10;
                break;
            }

            case 30: {
                this.command = 36;
                this.delay = 4;
                break;
            }

            case 31:
            case 55: {
                this.command = 28;
                this.delay = 4;
                break;
            }

            case 32: {
                this.command = 142;
                this.delay = 4;
                break;
            }

            case 34: {
                this.command = 20;
                this.delay = 6;
                break;
            }

            case 35: {
                this.command = 29;
                this.delay = 6;
                break;
            }

            case 36: {
                this.command = 143;
                this.delay = 3;
                break;
            }

            case 38: {
                this.command = 30;
                this.delay = 3;
                break;
            }

            case 39: {
                this.command = 144;
                this.delay = 0;
                break;
            }

            case 40: {
                this.command = 145;
                this.delay = 0;
                break;
            }

            case 41: {
                this.command = 121;
                this.delay = 4;
                break;
            }

            case 42: {
                this.command = 101;
                this.delay = 0;
                break;
            }

            case 43: {
                this.command = 102;
                this.delay = 0;
                break;
            }

            case 45: {
                this.command = 146;
                this.delay = 0;
                break;
            }

            case 46: {
                this.command = 31;
                this.delay = 0;
                break;
            }

            case 47:
            case 48: {
                this.command = 2;
                this.delay = 6;
                break;
            }

            case 49:
            case 50:
            case 266:
            case 276:
            case 277:
            case 278:
            case 279: {
                this.command = 9;
                this.delay = 6;
                break;
            }

            case 52:
            case 189:
            case 221:
            case 311: {
                this.command = 125;
                this.delay = 0;
                break;
            }

            case 54: {
                this.command = 147;
                this.delay = 5;
                break;
            }

            case 56:
            case 191:
            case 223:
            case 313: {
                this.command = 135;
                this.delay = 4;
                break;
            }

            case 57:
            case 58: {
                this.command = 33;
                this.delay = 6;
                break;
            }

            case 59:
            case 60: {
                this.command = 148;
                this.delay = 4;
                break;
            }

            case 63:
            case 190:
            case 222:
            case 312: {
                this.command = 130;
                this.delay = 0;
                break;
            }

            case 64:
            case 66: {
                this.command = 5;
                this.delay = 6;
                break;
            }

            case 65:
            case 70:
            case 107: {
                this.command = 67;
                this.delay = 6;
                break;
            }

            case 67:
            case 68:
            case 69:
            case 194:
            case 226:
            case 303: {
                this.command = 34;
                this.delay = 10;
                break;
            }

            case 71: {
                this.command = 37;
                this.delay = 4;
                break;
            }

            case 72: {
                this.command = 38;
                this.delay = 6;
                break;
            }

            case 73: {
                this.command = 120;
                this.delay = 6;
                break;
            }

            case 74: {
                this.command = 119;
                this.delay = 6;
                break;
            }

            case 75:
            case 76: {
                this.command = 39;
                this.delay = 6;
                break;
            }

            case 77: {
                this.command = 40;
                this.delay = 2;
                break;
            }

            case 78: {
                this.command = 42;
                this.delay = 4;
                break;
            }

            case 79: {
                this.command = 41;
                this.delay = 4;
                break;
            }

            case 83: {
                this.command = 122;
                this.delay = 0;
                break;
            }

            case 84:
            case 181:
            case 213:
            case 272: {
                this.command = 127;
                this.delay = 0;
                break;
            }

            case 85:
            case 182: {
                this.command = 46;
                this.delay = 0;
                break;
            }

            case 86:
            case 183:
            case 215:
            case 281: {
                this.command = 123;
                this.delay = 0;
                break;
            }

            case 87:
            case 184:
            case 216: {
                this.command = 48;
                this.delay = 0;
                break;
            }

            case 88: {
                this.command = 49;
                this.delay = 0;
                break;
            }

            case 89: {
                this.command = 50;
                this.delay = 0;
                break;
            }

            case 90: {
                this.command = 51;
                this.delay = 4;
                break;
            }

            case 91: {
                this.command = 52;
                this.delay = 4;
                break;
            }

            case 92: {
                this.command = 53;
                this.delay = 6;
                break;
            }

            case 93: {
                this.command = 54;
                this.delay = 0;
                break;
            }

            case 94: {
                this.command = 55;
                this.delay = 6;
                break;
            }

            case 95: {
                this.command = 56;
                this.delay = 6;
                break;
            }

            case 96: {
                this.command = 57;
                this.delay = 0;
                break;
            }

            case 97: {
                this.command = 58;
                this.delay = 5;
                break;
            }

            case 98:
            case 102: {
                this.command = 59;
                this.delay = 6;
                break;
            }

            case 99: {
                this.command = 60;
                this.delay = 6;
                break;
            }

            case 100: {
                this.command = 61;
                this.delay = 6;
                break;
            }

            case 101: {
                this.command = 62;
                this.delay = 6;
                break;
            }

            case 103: {
                this.command = 63;
                this.delay = 6;
                break;
            }

            case 104: {
                this.command = 64;
                this.delay = 6;
                break;
            }

            case 105: {
                this.command = 65;
                this.delay = 6;
                break;
            }

            case 106: {
                this.command = 66;
                this.delay = 0;
                break;
            }

            case 108: {
                this.command = 68;
                this.delay = 0;
                break;
            }

            case 109:
            case 110: {
                this.command = 69;
                this.delay = 4;
                break;
            }

            case 111: {
                this.command = 70;
                this.delay = 0;
                break;
            }

            case 113: {
                this.command = 71;
                this.delay = 0;
                break;
            }

            case 114: {
                this.command = 72;
                this.delay = 0;
                break;
            }

            case 115: {
                this.command = 73;
                this.delay = 0;
                break;
            }

            case 116: {
                this.command = 74;
                this.delay = 6;
                break;
            }

            case 117: {
                this.command = 75;
                this.delay = 4;
                break;
            }

            case 118: {
                this.command = 76;
                this.delay = 6;
                break;
            }

            case 119: {
                this.command = 77;
                this.delay = 4;
                break;
            }

            case 120: {
                this.command = 78;
                this.delay = 0;
                break;
            }

            case 121: {
                this.command = 79;
                this.delay = 4;
                break;
            }

            case 122: {
                this.command = 80;
                this.delay = 4;
                break;
            }

            case 123:
            case 185:
            case 217:
            case 283: {
                this.command = 81;
                this.delay = 0;
                break;
            }

            case 124:
            case 186:
            case 218:
            case 291: {
                this.command = 124;
                this.delay = 0;
                break;
            }

            case 125:
            case 187: {
                this.command = 129;
                this.delay = 0;
                break;
            }

            case 126:
            case 192: {
                this.command = 126;
                this.delay = 0;
                break;
            }

            case 127:
            case 193:
            case 225:
            case 302: {
                this.command = 91;
                this.delay = 6;
                break;
            }

            case 128: {
                this.command = 93;
                this.delay = 7;
                break;
            }

            case 129: {
                this.command = 94;
                this.delay = 7;
                break;
            }

            case 130: {
                this.command = 95;
                this.delay = 7;
                break;
            }

            case 131: {
                this.command = 96;
                this.delay = 6;
                break;
            }

            case 132: {
                this.command = 97;
                this.delay = 6;
                break;
            }

            case 133: {
                this.command = 98;
                this.delay = 0;
                break;
            }

            case 134:
            case 135: {
                this.command = 99;
                this.delay = 0;
                break;
            }

            case 136: {
                this.command = 104;
                this.delay = 0;
                break;
            }

            case 137:
            case 138: {
                this.command = 105;
                this.delay = 0;
                break;
            }

            case 139: {
                this.command = 107;
                this.delay = 0;
                break;
            }

            case 140: {
                this.command = 108;
                this.delay = 0;
                break;
            }

            case 141: {
                this.command = 109;
                this.delay = 0;
                break;
            }

            case 142: {
                this.command = 110;
                this.delay = 0;
                break;
            }

            case 143: {
                this.command = 150;
                this.delay = 0;
                break;
            }

            case 155: {
                this.command = 3;
                this.delay = 3;
                break;
            }

            case 156: {
                this.command = 44;
                this.delay = 4;
                break;
            }

            case 157: {
                this.command = 47;
                this.delay = 0;
                break;
            }

            case 158: {
                this.command = 88;
                this.delay = 0;
                break;
            }

            case 159: {
                this.command = 90;
                this.delay = 6;
                break;
            }

            case 160: {
                this.command = 45;
                this.delay = 4;
                break;
            }

            case 161: {
                this.command = 128;
                this.delay = 0;
                break;
            }

            case 162: {
                this.command = 89;
                this.delay = 0;
                break;
            }

            case 164:
            case 227: {
                this.command = 35;
                this.delay = 5;
                break;
            }

            case 165: {
                this.command = 131;
                this.delay = 0;
                break;
            }

            case 166: {
                this.command = 132;
                this.delay = 0;
                break;
            }

            case 167: {
                this.command = 149;
                this.delay = 6;
                break;
            }

            case 168:
            case 258: {
                this.command = 154;
                this.delay = 2;
                break;
            }

            case 169:
            case 237: {
                this.command = 151;
                this.delay = 2;
                break;
            }

            case 170:
            case 238: {
                this.command = 152;
                this.delay = 4;
                break;
            }

            case 171:
            case 172:
            case 239:
            case 240: {
                this.command = 153;
                this.delay = 6;
                break;
            }

            case 173: {
                this.command = 155;
                this.delay = 6;
                break;
            }

            case 174: {
                this.command = 156;
                this.delay = 2;
                break;
            }

            case 175: {
                this.command = 157;
                this.delay = 6;
                break;
            }

            case 176: {
                this.command = 159;
                this.delay = 4;
                break;
            }

            case 177: {
                this.command = 158;
                this.delay = 0;
                break;
            }

            case 178: {
                this.command = 160;
                this.delay = 4;
                break;
            }

            case 179:
            case 241: {
                this.command = 161;
                this.delay = 1;
                break;
            }

            case 180:
            case 212: {
                this.command = 162;
                this.delay = 0;
                break;
            }

            case 195: {
                this.command = 163;
                this.delay = 4;
                break;
            }

            case 196: {
                this.command = 164;
                this.delay = 0;
                break;
            }

            case 197:
            case 267:
            case 274:
            case 275: {
                this.command = 165;
                this.delay = 8;
                break;
            }

            case 198: {
                this.command = 166;
                this.delay = 4;
                break;
            }

            case 199: {
                this.command = 167;
                this.delay = 4;
                break;
            }

            case 200: {
                this.command = 168;
                this.delay = 4;
                break;
            }

            case 201: {
                this.command = 169;
                this.delay = 4;
                break;
            }

            case 202: {
                this.command = 170;
                this.delay = 4;
                break;
            }

            case 203: {
                this.command = 171;
                this.delay = 4;
                break;
            }

            case 204: {
                this.command = 172;
                this.delay = 4;
                break;
            }

            case 205: {
                this.command = 173;
                this.delay = 3;
                break;
            }

            case 206:
            case 207: {
                this.delay = 6;
                this.command = 174;
                break;
            }

            case 208: {
                this.command = 175;
                this.delay = 0;
                break;
            }

            case 209:
            case 242: {
                this.command = 176;
                this.delay = 6;
                break;
            }

            case 210:
            case 243: {
                this.command = 177;
                this.delay = 4;
                break;
            }

            case 211:
            case 244: {
                this.command = 177;
                this.delay = 4;
                break;
            }

            case 214:
            case 273: {
                this.command = 179;
                this.delay = 0;
                break;
            }

            case 219:
            case 292: {
                this.command = 180;
                this.delay = 0;
                break;
            }

            case 224:
            case 301: {
                this.command = 181;
                this.delay = 0;
                break;
            }

            case 228:
            case 259:
            case 260:
            case 261: {
                this.command = 182;
                this.delay = 0;
                break;
            }

            case 245:
            case 249:
            case 251:
            case 252: {
                this.command = 185;
                this.delay = 0;
                break;
            }

            case 247:
            case 254: {
                this.command = 183;
                this.delay = 4;
                break;
            }

            case 248:
            case 255: {
                this.command = 184;
                this.delay = 4;
                break;
            }

            case 256: {
                this.command = 186;
                this.delay = 0;
                break;
            }

            case 257: {
                this.command = 187;
                this.delay = 0;
                break;
            }

            case 265: {
                this.command = 188;
                this.delay = 0;
                break;
            }

            case 271: {
                this.command = 189;
                this.delay = 0;
                break;
            }

            case 282: {
                this.command = 190;
                this.delay = 0;
                break;
            }

            // The ids from 10001 up map to scripts 82 to 87 or 92, and all of them fire on the
            // first frame.
            case 10005: {
                this.command = 82;
                this.delay = 0;
                break;
            }

            case 10003: {
                this.command = 84;
                this.delay = 0;
                break;
            }

            case 10017: {
                this.command = 82;
                this.delay = 0;
                break;
            }

            case 10013: {
                this.command = 82;
                this.delay = 0;
                break;
            }

            case 10010: {
                this.command = 82;
                this.delay = 0;
                break;
            }

            case 10021: {
                this.command = 82;
                this.delay = 0;
                break;
            }

            case 10024: {
                this.command = 82;
                this.delay = 0;
                break;
            }

            case 10020: {
                this.command = 82;
                this.delay = 0;
                break;
            }

            case 10027: {
                this.command = 82;
                this.delay = 0;
                break;
            }

            case 10018: {
                this.command = 82;
                this.delay = 0;
                break;
            }

            case 10022: {
                this.command = 82;
                this.delay = 0;
                break;
            }

            case 10001: {
                this.command = 82;
                this.delay = 0;
                break;
            }

            case 10008: {
                this.command = 82;
                this.delay = 0;
                break;
            }

            case 10026: {
                this.command = 82;
                this.delay = 0;
                break;
            }

            case 10019: {
                this.command = 87;
                this.delay = 0;
                break;
            }

            case 10006: {
                this.command = 86;
                this.delay = 0;
                break;
            }

            case 10011: {
                this.command = 86;
                this.delay = 0;
                break;
            }

            case 10004: {
                this.command = 85;
                this.delay = 0;
                break;
            }

            case 10009: {
                this.command = 85;
                this.delay = 0;
                break;
            }

            case 10023: {
                this.command = 86;
                this.delay = 0;
                break;
            }

            case 10012: {
                this.command = 86;
                this.delay = 0;
                break;
            }

            case 10007: {
                this.command = 85;
                this.delay = 0;
                break;
            }

            case 10025: {
                this.command = 92;
                this.delay = 0;
                break;
            }

            case 10002: {
                this.command = 83;
                this.delay = 0;
                break;
            }

            case 10015: {
                this.command = 86;
                this.delay = 0;
                break;
            }

            // Ids 400 and 401 share script 151 with effects 169 and 237, but fire on frame 0
            // instead of frame 2.
            case 400:
            case 401: {
                this.command = 151;
                this.delay = 0;
                break;
            }
        }
        return this.command;
    }

    /**
     * Returns the next frame number to draw, -1 when playback is over, or 0 if anything throws.
     * Each call first applies the overall 30-second cap and then moves position according to mode.
     * It then ends, holds the last frame, or returns the current frame. On the trigger frame the
     * effect is fired in the same call, before that frame is returned.
     */
    public final int nextCommand() {
        try {
            // This check runs only when the frame counter is a multiple of 25, and it compares
            // whole seconds. At 30999 ms the quotient is 30 and play goes on; at 31000 ms it is 31
            // and -1 is returned. The cap applies in every mode, including the held frame of mode
            // 1.
            if (GameState3.frameCount % 25 == 0 && (GameState3.currentTime - this.startTime) / 1000L > 30L) {
                return -1;
            }
            if (this.mode == 0) {
                ++this.position;
            }
            else if (this.mode == 1) {
                // Holding mode returns the current frame without stepping, timing or triggering.
                // If it is set before any step, position is still -1, the access throws, and the
                // catch returns 0.
                return this.script.frames[this.position];
            }
            else if (this.mode == 2) {
                // looping playback until the timeout (in seconds) runs out
                ++this.position;
                // Wrapping keeps position below length, so the end-of-script branch below never
                // runs in this mode.
                if (this.position >= this.script.frames.length) {
                    this.position = 0;
                }
                final long elapsed;
                // Whole seconds are compared with >, so timeout 5 keeps looping through 5999 ms
                // and ends at 6000 ms.
                if ((elapsed = (GameState3.currentTime - this.startTime) / 1000L) > this.timeout) {
                    return -1;
                }
            }
            // Reached in stepping mode, and also with any mode value other than 0, 1 or 2, which
            // leaves position where it was.
            if (this.position >= this.length) {
                // For target type 2 the last frame is held while the time since start is below
                // timeout seconds, the same unit used in looping mode.
                if (this.owner.targetType == 2 && GameState3.currentTime - this.startTime < this.timeout * 1000L) {
                    // Example: with timeout 3 the last frame is held until 2999 ms after the
                    // start, and -1 is returned from 3000 ms on. That is a second earlier than
                    // looping mode would end with the same timeout. Other target types end as soon
                    // as the frames run out.
                    return this.script.frames[this.length - 1];
                }
                return -1;
            }
            else {
                // the effect is applied once, when playback reaches the delay frame
                if (this.immediate) {
                    if (this.position == this.delay) {
                        // Spawns a new effect with the owner's effect id at the actor's current
                        // posX, posY and direction.
                        LoginScreen.addEffect(this.owner.effectId, 0, this.map.posX, this.map.posY, (byte) this.map.direction, this.map);
                        this.delay = 10000;
                    }
                }
                else if (this.position == this.delay) {
                    // Target type 2 applies the owner's effect to the playing actor alone. Any
                    // other type passes the whole params list to applyToTargets.
                    if (this.owner.targetType == 2) {
                        GameScreen.applyToTarget(this.owner, this.map);
                    }
                    else {
                        final byte castType = this.owner.targetType;
                        GameScreen.applyToTargets(this.owner, this.map, this.params);
                    }
                    this.delay = 10000;
                }
                return this.script.frames[this.position];
            }
        }
        catch (Exception ex) {
            // Any exception ends here, such as a frame index out of range. The string built here
            // is discarded, and 0 is returned as a frame rather than -1.
            new StringBuffer().append("typePlash=").append(this.command).toString();
            return 0;
        }
    }

    /**
     * Takes effect on the next nextCommand call. Switching to 1 freezes the current frame, and
     * switching back to 0 steps on from it. Switching to 2 keeps the position and wraps from
     * there.
     */
    public final void setMode(final byte mode) {
        this.mode = mode;
    }

    /**
     * Reads one script record: a short id, a byte frame count, then that many bytes. Each byte is
     * a signed frame number widened to short. Because the count is a signed byte, a script holds
     * at most 127 frames. The record is stored only after every byte is read, replacing any script
     * with the same id. A short stream, or a count that reads as negative, throws; the exception
     * is swallowed and nothing is stored.
     */
    public static void loadScripts(final DataInputStream dataInputStream) {
        try {
            final short id = dataInputStream.readShort();
            final byte count = dataInputStream.readByte();
            final FrameSequence script;
            (script = new FrameSequence()).frames = new short[count];
            for (int i = 0; i < count; ++i) {
                script.frames[i] = dataInputStream.readByte();
            }
            ScriptPlayer.cache.put(new StringBuffer().append(id).toString(), script);
        }
        catch (Exception e) {}
    }

    /**
     * Drops every cached script at once.
     */
    public static void clears() {
        ScriptPlayer.cache = null;
    }
}
