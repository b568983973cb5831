/*
 * Plays an animation for one item effect and applies the effect when a chosen frame is reached. A
 * constructor passes the item's effectId to mapSprite, which picks a sprite id and a trigger
 * frame, and then takes that sprite's frame list from the static frameCache. loadFrameSequences
 * fills that cache from a data stream, and getFrameSequence asks the network for a sequence when
 * it is missing. Each nextFrame call then advances according to mode and returns the frame id to
 * draw, or -1 once playback is over. At the trigger frame it hands the item to LoginScreen or
 * GameScreen. After clears, cinitclone has to run again before the cache is used.
 */
package game.ui;

import java.io.DataInputStream;

/**
 * Each instance handles one effect playback; the only static field is the frame cache.
 */
public final class AiBrain
{
    /**
     * Shared by every instance and keyed by the sprite id written as a decimal string, so sprite
     * 113 is stored under "113". Both loadFrameSequences and getFrameSequence build the key this
     * way. clears sets it to null.
     */
    private static ResourceCache frameCache;
    private ItemInstance item;
    private FrameSequence frames;
    /**
     * Sprite id chosen by mapSprite; it decides which frame sequence the constructors fetch.
     */
    private short sprite;
    /**
     * Copied from the item's duration and read as seconds by nextFrame. Elapsed milliseconds are
     * divided by 1000 in mode 2, and the limit is multiplied by 1000 for the castType 2 hold.
     */
    private short timeLimit;
    /**
     * Index of the frame last returned. It starts at -1, so the first mode 0 step lands on frame
     * 0.
     */
    private int frameIndex;
    /**
     * Length of the frame list taken at construction; an index at or past it ends playback outside
     * mode 2.
     */
    private int frameCount;
    /**
     * Frame index at which the effect is applied. It is set to 10000 after firing, so a looping
     * sequence cannot apply the effect twice.
     */
    private int triggerFrame;
    /**
     * Targets handed to GameScreen.applyEffectToTargets; its first entry also picks the enemy the
     * actor turns toward. It is null in the event constructor.
     */
    private ObjectList list;
    private Enemy actor;
    /**
     * When true, the trigger frame goes to LoginScreen.addEffect instead of GameScreen.
     */
    private boolean fromEvent;
    /**
     * Mode 0 steps once per call, 1 keeps returning the current frame, and 2 loops until timeLimit
     * seconds pass. mapSprite sets 2 for effect 17 only.
     */
    private byte mode;
    /**
     * Start of playback on the GameCanvas.currentTime clock in milliseconds; every elapsed-time
     * check subtracts it.
     */
    private long startTime;

    static {
        Static.regClass(82);
        // Runs once when the class loads, so the cache exists before any instance or stream record
        // needs it.
        cinitclone();
    }

    /**
     * Replaces the cache with an empty one, dropping any loaded sequences; it must run again after
     * clears before the cache is read.
     */
    public static void cinitclone() {
        AiBrain.frameCache = new ResourceCache();
    }

    /**
     * Leaves every field at its default, with item, frames and actor all null.
     */
    public AiBrain() {
    }

    /**
     * Sets up playback for an item cast by actor on the targets in list. It first turns the actor
     * toward the first target: facing 2 when the actor's x is smaller, and 0 otherwise, so an
     * equal x also gives 0. When the actor is its own target, facing is left unchanged.
     */
    public AiBrain(final ItemInstance itemInstance, final Enemy actor, final ObjectList list) {
        this.item = itemInstance;
        this.list = list;
        this.actor = actor;
        // duration is a primitive copied once, so later changes to the item do not move this
        // limit.
        this.timeLimit = itemInstance.duration;
        this.mode = 0;
        // A zero start time on the item means playback starts now. A nonzero one is kept, so
        // elapsed-time limits count from the item's own start.
        if (itemInstance.startTime == 0L) {
            this.startTime = GameCanvas.currentTime;
        }
        else {
            this.startTime = itemInstance.startTime;
        }
        if (list != null && list.size() > 0) {
            // Only the first entry picks who to face; the whole list is kept for the trigger
            // frame.
            final ItemSlotData itemSlotData = (ItemSlotData)this.list.get(0);
            final Enemy target;
            // If no enemy matches the first entry's skillId and skillLevel, the constructor
            // returns here before mapSprite runs. sprite, frames and frameCount then stay at their
            // defaults.
            if ((target = Enemy.find((int)itemSlotData.skillId, itemSlotData.skillLevel)) == null) {
                return;
            }
            if (this.actor != target) {
                if (this.actor.x < target.x) {
                    this.actor.direction = 2;
                    this.actor.facing = 2;
                }
                else {
                    this.actor.direction = 0;
                    this.actor.facing = 0;
                }
            }
        }
        // mapSprite must run first, because getFrameSequence needs the sprite it sets, and
        // triggerFrame and mode come from the same call.
        this.mapSprite(itemInstance.effectId);
        // This instance keeps the object returned here. loadFrameSequences always stores a new
        // object, so a sequence that arrives after a cache miss does not change this instance's
        // frames or frameCount.
        this.frames = getFrameSequence(this.sprite);
        this.frameIndex = -1;
        this.frameCount = this.frames.frameIds.length;
    }

    /**
     * Looks the sprite up under its decimal string. On a miss it sends byte code 97 with the
     * sprite id through Network2 and returns a new FrameSequence without storing it. Every lookup
     * therefore sends another request until loadFrameSequences puts the real sequence in the
     * cache.
     */
    public static FrameSequence getFrameSequence(final short spriteType) {
        FrameSequence value;
        if ((value = (FrameSequence)AiBrain.frameCache.get(new StringBuffer().append(spriteType).toString())) == null) {
            Network2.getInstance().requestData((byte)97, spriteType);
            value = new FrameSequence();
        }
        return value;
    }

    /**
     * Event variant: it always sets fromEvent true and list null, and it skips turning the actor.
     * At the trigger frame, nextFrame passes the effect to LoginScreen.addEffect at the actor's
     * position.
     */
    public AiBrain(final ItemInstance itemInstance, final Enemy actor, final ObjectList list, final boolean fromEvent) {
        this.item = itemInstance;
        this.list = null;
        this.actor = actor;
        this.timeLimit = itemInstance.duration;
        this.fromEvent = true;
        this.mode = 0;
        if (itemInstance.startTime == 0L) {
            this.startTime = GameCanvas.currentTime;
        }
        else {
            this.startTime = itemInstance.startTime;
        }
        this.mapSprite(itemInstance.effectId);
        this.frames = getFrameSequence(this.sprite);
        this.frameIndex = -1;
        this.frameCount = this.frames.frameIds.length;
    }

    /**
     * Maps an effect id to a sprite id and the frame index that triggers the effect; many effect
     * ids share one sprite, sometimes with different trigger frames. An id with no case changes
     * nothing, so a fresh instance keeps sprite 0 and triggerFrame 0 from the field defaults. Only
     * the constructors fetch frames. Calling this later changes sprite and triggerFrame, and mode
     * for effect 17, but not the frames being played.
     */
    public final short mapSprite(final short n) {
        switch (n) {
            // Trigger frame 9 fires on the tenth nextFrame call in mode 0, because frameIndex
            // starts at -1 and the first call moves it to 0.
            case 1:
            case 37:
            case 112:
            case 270: {
                this.sprite = 0;
                this.triggerFrame = 9;
                break;
            }
            case 4:
            case 230:
            case 246:
            case 253: {
                this.sprite = 113;
                this.triggerFrame = 4;
                break;
            }
            case 5:
            case 231: {
                this.sprite = 114;
                this.triggerFrame = 4;
                break;
            }
            case 9:
            case 53:
            case 163: {
                this.sprite = 6;
                this.triggerFrame = 6;
                break;
            }
            case 14:
            case 44: {
                this.sprite = 12;
                this.triggerFrame = 6;
                break;
            }
            // Trigger frame 0 fires on the very first nextFrame call, before any later frame is
            // shown.
            case 2: {
                this.sprite = 111;
                this.triggerFrame = 0;
                break;
            }
            case 3:
            case 229:
            case 262:
            case 263:
            case 264: {
                this.sprite = 112;
                this.triggerFrame = 0;
                break;
            }
            case 6:
            case 232: {
                this.sprite = 115;
                this.triggerFrame = 0;
                break;
            }
            case 7: {
                this.sprite = 4;
                this.triggerFrame = 0;
                break;
            }
            case 10:
            case 234: {
                this.sprite = 116;
                this.triggerFrame = 0;
                break;
            }
            case 11: {
                this.sprite = 8;
                this.triggerFrame = 0;
                break;
            }
            case 15: {
                this.sprite = 13;
                this.triggerFrame = 2;
                break;
            }
            case 16:
            case 51: {
                this.sprite = 14;
                this.triggerFrame = 6;
                break;
            }
            // Effect 17 is the only case that switches to looping mode 2. That mode wraps
            // frameIndex to 0 at the sequence length, so trigger frame 1000 is reached only by a
            // sequence longer than 1000 frames. Playback then ends through a time check rather
            // than at the last frame.
            case 17: {
                this.sprite = 133;
                this.triggerFrame = 1000;
                this.mode = 2;
                break;
            }
            case 18: {
                this.sprite = 118;
                this.triggerFrame = 4;
                break;
            }
            case 19: {
                this.sprite = 103;
                this.triggerFrame = 0;
                break;
            }
            case 20: {
                this.sprite = 136;
                this.triggerFrame = 0;
                break;
            }
            case 21:
            case 33: {
                this.sprite = 19;
                this.triggerFrame = 4;
                break;
            }
            case 23: {
                this.sprite = 137;
                this.triggerFrame = 5;
                break;
            }
            case 24:
            case 80: {
                this.sprite = 43;
                this.triggerFrame = 4;
                break;
            }
            case 25:
            case 235: {
                this.sprite = 138;
                this.triggerFrame = 5;
                break;
            }
            case 26:
            case 236: {
                this.sprite = 139;
                this.triggerFrame = 0;
                break;
            }
            case 27: {
                this.sprite = 140;
                this.triggerFrame = 8;
                break;
            }
            case 28: {
                this.sprite = 141;
                this.triggerFrame = 8;
                break;
            }
            case 29: {
                this.sprite = 27;
                this.triggerFrame = 10;
                break;
            }
            case 30: {
                this.sprite = 36;
                this.triggerFrame = 4;
                break;
            }
            case 31:
            case 55: {
                this.sprite = 28;
                this.triggerFrame = 4;
                break;
            }
            case 32: {
                this.sprite = 142;
                this.triggerFrame = 4;
                break;
            }
            case 34: {
                this.sprite = 20;
                this.triggerFrame = 6;
                break;
            }
            case 35: {
                this.sprite = 29;
                this.triggerFrame = 6;
                break;
            }
            case 36: {
                this.sprite = 143;
                this.triggerFrame = 3;
                break;
            }
            case 38: {
                this.sprite = 30;
                this.triggerFrame = 3;
                break;
            }
            case 39: {
                this.sprite = 144;
                this.triggerFrame = 0;
                break;
            }
            case 40: {
                this.sprite = 145;
                this.triggerFrame = 0;
                break;
            }
            case 41: {
                this.sprite = 121;
                this.triggerFrame = 4;
                break;
            }
            case 42: {
                this.sprite = 101;
                this.triggerFrame = 0;
                break;
            }
            case 43: {
                this.sprite = 102;
                this.triggerFrame = 0;
                break;
            }
            case 45: {
                this.sprite = 146;
                this.triggerFrame = 0;
                break;
            }
            case 46: {
                this.sprite = 31;
                this.triggerFrame = 0;
                break;
            }
            case 47:
            case 48: {
                this.sprite = 2;
                this.triggerFrame = 6;
                break;
            }
            case 49:
            case 50:
            case 266:
            case 276:
            case 277:
            case 278:
            case 279: {
                this.sprite = 9;
                this.triggerFrame = 6;
                break;
            }
            case 54: {
                this.sprite = 147;
                this.triggerFrame = 5;
                break;
            }
            case 56:
            case 191:
            case 223:
            case 313: {
                this.sprite = 135;
                this.triggerFrame = 4;
                break;
            }
            case 57:
            case 58: {
                this.sprite = 33;
                this.triggerFrame = 6;
                break;
            }
            case 59:
            case 60: {
                this.sprite = 148;
                this.triggerFrame = 4;
                break;
            }
            case 52:
            case 189:
            case 221:
            case 311: {
                this.sprite = 125;
                this.triggerFrame = 0;
                break;
            }
            case 63:
            case 190:
            case 222:
            case 312: {
                this.sprite = 130;
                this.triggerFrame = 0;
                break;
            }
            case 64:
            case 66: {
                this.sprite = 5;
                this.triggerFrame = 6;
                break;
            }
            case 65:
            case 70:
            case 107: {
                this.sprite = 67;
                this.triggerFrame = 6;
                break;
            }
            case 67:
            case 68:
            case 69:
            case 194:
            case 226:
            case 303: {
                this.sprite = 34;
                this.triggerFrame = 10;
                break;
            }
            case 71: {
                this.sprite = 37;
                this.triggerFrame = 4;
                break;
            }
            case 72: {
                this.sprite = 38;
                this.triggerFrame = 6;
                break;
            }
            case 73: {
                this.sprite = 120;
                this.triggerFrame = 6;
                break;
            }
            case 74: {
                this.sprite = 119;
                this.triggerFrame = 6;
                break;
            }
            case 75:
            case 76: {
                this.sprite = 39;
                this.triggerFrame = 6;
                break;
            }
            case 77: {
                this.sprite = 40;
                this.triggerFrame = 2;
                break;
            }
            case 78: {
                this.sprite = 42;
                this.triggerFrame = 4;
                break;
            }
            case 79: {
                this.sprite = 41;
                this.triggerFrame = 4;
                break;
            }
            case 83: {
                this.sprite = 122;
                this.triggerFrame = 0;
                break;
            }
            case 86:
            case 183:
            case 215:
            case 281: {
                this.sprite = 123;
                this.triggerFrame = 0;
                break;
            }
            case 85:
            case 182: {
                this.sprite = 46;
                this.triggerFrame = 0;
                break;
            }
            case 84:
            case 181:
            case 213:
            case 272: {
                this.sprite = 127;
                this.triggerFrame = 0;
                break;
            }
            case 87:
            case 184:
            case 216: {
                this.sprite = 48;
                this.triggerFrame = 0;
                break;
            }
            case 88: {
                this.sprite = 49;
                this.triggerFrame = 0;
                break;
            }
            case 89: {
                this.sprite = 50;
                this.triggerFrame = 0;
                break;
            }
            case 90: {
                this.sprite = 51;
                this.triggerFrame = 4;
                break;
            }
            case 91: {
                this.sprite = 52;
                this.triggerFrame = 4;
                break;
            }
            case 92: {
                this.sprite = 53;
                this.triggerFrame = 6;
                break;
            }
            case 93: {
                this.sprite = 54;
                this.triggerFrame = 0;
                break;
            }
            case 94: {
                this.sprite = 55;
                this.triggerFrame = 6;
                break;
            }
            case 95: {
                this.sprite = 56;
                this.triggerFrame = 6;
                break;
            }
            case 96: {
                this.sprite = 57;
                this.triggerFrame = 0;
                break;
            }
            case 97: {
                this.sprite = 58;
                this.triggerFrame = 5;
                break;
            }
            case 98:
            case 102: {
                this.sprite = 59;
                this.triggerFrame = 6;
                break;
            }
            case 99: {
                this.sprite = 60;
                this.triggerFrame = 6;
                break;
            }
            case 100: {
                this.sprite = 61;
                this.triggerFrame = 6;
                break;
            }
            case 101: {
                this.sprite = 62;
                this.triggerFrame = 6;
                break;
            }
            case 103: {
                this.sprite = 63;
                this.triggerFrame = 6;
                break;
            }
            case 104: {
                this.sprite = 64;
                this.triggerFrame = 6;
                break;
            }
            case 105: {
                this.sprite = 65;
                this.triggerFrame = 6;
                break;
            }
            case 106: {
                this.sprite = 66;
                this.triggerFrame = 0;
                break;
            }
            case 161: {
                this.sprite = 128;
                this.triggerFrame = 0;
                break;
            }
            case 125:
            case 187: {
                this.sprite = 129;
                this.triggerFrame = 0;
                break;
            }
            case 108: {
                this.sprite = 68;
                this.triggerFrame = 0;
                break;
            }
            case 109:
            case 110: {
                this.sprite = 69;
                this.triggerFrame = 4;
                break;
            }
            case 111: {
                this.sprite = 70;
                this.triggerFrame = 0;
                break;
            }
            case 113: {
                this.sprite = 71;
                this.triggerFrame = 0;
                break;
            }
            case 114: {
                this.sprite = 72;
                this.triggerFrame = 0;
                break;
            }
            case 115: {
                this.sprite = 73;
                this.triggerFrame = 0;
                break;
            }
            case 116: {
                this.sprite = 74;
                this.triggerFrame = 6;
                break;
            }
            case 117: {
                this.sprite = 75;
                this.triggerFrame = 4;
                break;
            }
            case 118: {
                this.sprite = 76;
                this.triggerFrame = 6;
                break;
            }
            case 119: {
                this.sprite = 77;
                this.triggerFrame = 4;
                break;
            }
            case 120: {
                this.sprite = 78;
                this.triggerFrame = 0;
                break;
            }
            case 121: {
                this.sprite = 79;
                this.triggerFrame = 4;
                break;
            }
            case 122: {
                this.sprite = 80;
                this.triggerFrame = 4;
                break;
            }
            case 123:
            case 185:
            case 217:
            case 283: {
                this.sprite = 81;
                this.triggerFrame = 0;
                break;
            }
            case 124:
            case 186:
            case 218:
            case 291: {
                this.sprite = 124;
                this.triggerFrame = 0;
                break;
            }
            case 126:
            case 192: {
                this.sprite = 126;
                this.triggerFrame = 0;
                break;
            }
            case 128: {
                this.sprite = 93;
                this.triggerFrame = 7;
                break;
            }
            case 129: {
                this.sprite = 94;
                this.triggerFrame = 7;
                break;
            }
            case 130: {
                this.sprite = 95;
                this.triggerFrame = 7;
                break;
            }
            case 131: {
                this.sprite = 96;
                this.triggerFrame = 6;
                break;
            }
            case 132: {
                this.sprite = 97;
                this.triggerFrame = 6;
                break;
            }
            case 133: {
                this.sprite = 98;
                this.triggerFrame = 0;
                break;
            }
            case 134:
            case 135: {
                this.sprite = 99;
                this.triggerFrame = 0;
                break;
            }
            case 136: {
                this.sprite = 104;
                this.triggerFrame = 0;
                break;
            }
            case 137:
            case 138: {
                this.sprite = 105;
                this.triggerFrame = 0;
                break;
            }
            case 139: {
                this.sprite = 107;
                this.triggerFrame = 0;
                break;
            }
            case 140: {
                this.sprite = 108;
                this.triggerFrame = 0;
                break;
            }
            case 195: {
                this.sprite = 163;
                this.triggerFrame = 4;
                break;
            }
            case 196: {
                this.sprite = 164;
                this.triggerFrame = 0;
                break;
            }
            case 197:
            case 267:
            case 274:
            case 275: {
                this.sprite = 165;
                this.triggerFrame = 8;
                break;
            }
            case 198: {
                this.sprite = 166;
                this.triggerFrame = 4;
                break;
            }
            case 199: {
                this.sprite = 167;
                this.triggerFrame = 4;
                break;
            }
            case 200: {
                this.sprite = 168;
                this.triggerFrame = 4;
                break;
            }
            case 201: {
                this.sprite = 169;
                this.triggerFrame = 4;
                break;
            }
            case 202: {
                this.sprite = 170;
                this.triggerFrame = 4;
                break;
            }
            case 203: {
                this.sprite = 171;
                this.triggerFrame = 4;
                break;
            }
            case 204: {
                this.sprite = 172;
                this.triggerFrame = 4;
                break;
            }
            case 205: {
                this.sprite = 173;
                this.triggerFrame = 3;
                break;
            }
            case 206:
            case 207: {
                this.sprite = 174;
                this.triggerFrame = 6;
                break;
            }
            case 208: {
                this.sprite = 175;
                this.triggerFrame = 0;
                break;
            }
            case 209:
            case 242: {
                this.sprite = 176;
                this.triggerFrame = 6;
                break;
            }
            case 164:
            case 227: {
                this.sprite = 35;
                this.triggerFrame = 5;
                break;
            }
            case 165: {
                this.sprite = 131;
                this.triggerFrame = 0;
                break;
            }
            case 166: {
                this.sprite = 132;
                this.triggerFrame = 0;
                break;
            }
            case 167: {
                this.sprite = 149;
                this.triggerFrame = 6;
                break;
            }
            case 141: {
                this.sprite = 109;
                this.triggerFrame = 0;
                break;
            }
            case 142: {
                this.sprite = 110;
                this.triggerFrame = 0;
                break;
            }
            case 143: {
                this.sprite = 150;
                this.triggerFrame = 0;
                break;
            }
            case 155: {
                this.sprite = 3;
                this.triggerFrame = 3;
                break;
            }
            case 156: {
                this.sprite = 44;
                this.triggerFrame = 4;
                break;
            }
            case 157: {
                this.sprite = 47;
                this.triggerFrame = 0;
                break;
            }
            case 158: {
                this.sprite = 88;
                this.triggerFrame = 0;
                break;
            }
            case 159: {
                this.sprite = 90;
                this.triggerFrame = 6;
                break;
            }
            case 160: {
                this.sprite = 45;
                this.triggerFrame = 4;
                break;
            }
            case 162: {
                this.sprite = 89;
                this.triggerFrame = 0;
                break;
            }
            case 239:
            case 240:
            case 171:
            case 172: {
                this.sprite = 153;
                this.triggerFrame = 6;
                break;
            }
            case 173: {
                this.sprite = 155;
                this.triggerFrame = 6;
                break;
            }
            case 241:
            case 179: {
                this.sprite = 161;
                this.triggerFrame = 1;
                break;
            }
            case 212:
            case 180: {
                this.sprite = 162;
                this.triggerFrame = 0;
                break;
            }
            case 174: {
                this.sprite = 156;
                this.triggerFrame = 2;
                break;
            }
            case 175: {
                this.sprite = 157;
                this.triggerFrame = 6;
                break;
            }
            case 238:
            case 170: {
                this.sprite = 152;
                this.triggerFrame = 4;
                break;
            }
            case 243:
            case 210: {
                this.sprite = 177;
                this.triggerFrame = 4;
                break;
            }
            case 244:
            case 211: {
                this.sprite = 178;
                this.triggerFrame = 4;
                break;
            }
            case 168:
            case 258: {
                this.sprite = 154;
                this.triggerFrame = 2;
                break;
            }
            // These share sprite 151 with 400 and 401 further down, but trigger at frame 2 instead
            // of 0.
            case 169:
            case 237: {
                this.sprite = 151;
                this.triggerFrame = 2;
                break;
            }
            case 178: {
                this.sprite = 160;
                this.triggerFrame = 4;
                break;
            }
            case 177: {
                this.sprite = 158;
                this.triggerFrame = 0;
                break;
            }
            case 176: {
                this.sprite = 159;
                this.triggerFrame = 4;
                break;
            }
            case 214:
            case 273: {
                this.sprite = 179;
                this.triggerFrame = 0;
                break;
            }
            case 220:
            case 188:
            case 12:
            case 293: {
                this.sprite = 134;
                this.triggerFrame = 6;
                break;
            }
            case 219:
            case 292: {
                this.sprite = 180;
                this.triggerFrame = 0;
                break;
            }
            case 225:
            case 193:
            case 127:
            case 302: {
                this.sprite = 91;
                this.triggerFrame = 6;
                break;
            }
            case 224:
            case 301: {
                this.sprite = 181;
                this.triggerFrame = 0;
                break;
            }
            case 228:
            case 259:
            case 260:
            case 261: {
                this.sprite = 182;
                this.triggerFrame = 0;
                break;
            }
            case 245:
            case 249:
            case 251:
            case 252: {
                this.sprite = 185;
                this.triggerFrame = 0;
                break;
            }
            case 247:
            case 254: {
                this.sprite = 183;
                this.triggerFrame = 4;
                break;
            }
            case 248:
            case 255: {
                this.sprite = 184;
                this.triggerFrame = 4;
                break;
            }
            case 256: {
                this.sprite = 186;
                this.triggerFrame = 0;
                break;
            }
            case 257: {
                this.sprite = 187;
                this.triggerFrame = 0;
                break;
            }
            case 265: {
                this.sprite = 188;
                this.triggerFrame = 0;
                break;
            }
            case 271: {
                this.sprite = 189;
                this.triggerFrame = 0;
                break;
            }
            case 282: {
                this.sprite = 190;
                this.triggerFrame = 0;
                break;
            }
            case 400:
            case 401: {
                this.sprite = 151;
                this.triggerFrame = 0;
                break;
            }
            // Effect ids from 10001 upward map onto a small set of sprites, each with trigger
            // frame 0.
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
            case 10027: {
                this.sprite = 82;
                this.triggerFrame = 0;
                break;
            }
            case 10002: {
                this.sprite = 83;
                this.triggerFrame = 0;
                break;
            }
            case 10003: {
                this.sprite = 84;
                this.triggerFrame = 0;
                break;
            }
            case 10007:
            case 10009:
            case 10004: {
                this.sprite = 85;
                this.triggerFrame = 0;
                break;
            }
            case 10006:
            case 10011:
            case 10012:
            case 10023:
            case 10015: {
                this.sprite = 86;
                this.triggerFrame = 0;
                break;
            }
            case 10019: {
                this.sprite = 87;
                this.triggerFrame = 0;
                break;
            }
            case 10025: {
                this.sprite = 92;
                this.triggerFrame = 0;
                break;
            }
        }
        return this.sprite;
    }

    /**
     * Call once per displayed step. It returns the frame id to draw, -1 when playback is over, or
     * 0 if anything throws. The effect is applied at most once, on the call where frameIndex
     * equals triggerFrame, and that frame's id is still returned.
     */
    public final int nextFrame() {
        try {
            // This check runs only on ticks that are multiples of 25, and then ends any mode once
            // whole elapsed seconds exceed 30. Integer division counts 30999 ms as 30 and 31000 ms
            // as 31.
            if (GameCanvas.tick % 25 == 0 && (GameCanvas.currentTime - this.startTime) / 1000L > 30L) {
                return -1;
            }
            // A mode other than 0, 1 or 2 leaves frameIndex where it is.
            if (this.mode == 0) {
                ++this.frameIndex;
            }
            else if (this.mode == 1) {
                // Mode 1 skips the trigger and end checks. Before any frame has been shown the
                // index is -1, so the access throws and the catch returns 0.
                return this.frames.frameIds[this.frameIndex];
            }
            // Mode 2 advances and wraps, so the end-of-sequence branch below is not reached.
            // Playback ends when whole elapsed seconds exceed timeLimit: with timeLimit 5 it ends
            // at 6000 ms, since 5999/1000 is still 5.
            if (this.mode == 2) {
                if (++this.frameIndex >= this.frames.frameIds.length) {
                    // With 8 frames the index runs 0 to 7 and then comes back to 0.
                    this.frameIndex = 0;
                }
                if ((GameCanvas.currentTime - this.startTime) / 1000L > this.timeLimit) {
                    return -1;
                }
            }
            // Past the last frame, castType 2 keeps showing the final frame. The comparison here
            // converts timeLimit from seconds to milliseconds. With timeLimit 5, the hold lasts
            // while under 5 seconds have passed.
            if (this.frameIndex >= this.frameCount) {
                if (this.item.castType == 2 && GameCanvas.currentTime - this.startTime < this.timeLimit * 1000L) {
                    return this.frames.frameIds[this.frameCount - 1];
                }
                // Any castType other than 2, or a hold whose time has run out, ends playback here.
                return -1;
            }
            else {
                // Event playback does not apply the item; it adds the effect at the actor's own x,
                // y and direction.
                if (this.fromEvent) {
                    if (this.frameIndex == this.triggerFrame) {
                        LoginScreen.addEffect(this.item.effectId, 0, this.actor.x, this.actor.y, (byte)this.actor.direction, this.actor);
                        this.triggerFrame = 10000;
                    }
                }
                else if (this.frameIndex == this.triggerFrame) {
                    // castType 2 applies the item to the actor alone. Any other castType applies
                    // it across the stored target list.
                    if (this.item.castType == 2) {
                        GameScreen.applyEffect(this.item, this.actor);
                    }
                    else {
                        final byte castType = this.item.castType;
                        GameScreen.applyEffectToTargets(this.item, this.actor, this.list);
                    }
                    // Moving the trigger out of reach stops the effect from firing again when mode
                    // 2 loops back to this index.
                    this.triggerFrame = 10000;
                }
                return this.frames.frameIds[this.frameIndex];
            }
        }
        catch (Exception ex) {
            // Any exception from the array accesses or the calls above makes this step return
            // frame id 0 instead of ending playback.
            new StringBuffer("typePlash=").append(this.sprite).toString();
            return 0;
        }
    }

    /**
     * Changes how later nextFrame calls advance; mode 1 freezes on whatever frame was last
     * returned.
     */
    public final void setMode(final byte mode) {
        this.mode = mode;
    }

    /**
     * Reads one record per call: a short sprite key, a signed byte count, and then that many
     * bytes, each sign-extended into a short frame id, so a stored byte of 200 reads as -56. A
     * negative count throws, and any read failure is caught, so that record is dropped silently
     * and nothing is stored.
     */
    public static void loadFrameSequences(final DataInputStream dataInputStream) {
        try {
            final short key = dataInputStream.readShort();
            final byte length = dataInputStream.readByte();
            final FrameSequence frameSequence = new FrameSequence();
            frameSequence.frameIds = new short[length];
            for (int i = 0; i < length; ++i) {
                frameSequence.frameIds[i] = dataInputStream.readByte();
            }
            AiBrain.frameCache.put(new StringBuffer().append(key).toString(), frameSequence);
        }
        catch (Exception ex) {
            return;
        }
    }

    /**
     * Drops the whole cache. Until cinitclone runs again, getFrameSequence throws on its lookup,
     * and loadFrameSequences catches the failure and stores nothing.
     */
    public static void clears() {
        AiBrain.frameCache = null;
    }
}
