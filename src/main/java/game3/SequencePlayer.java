/*
 * Plays a short list of frame codes for an actor. A packet id is mapped to a sequence code and a
 * trigger step, and the sequence is fetched from a class-wide cache. When the cache has no entry,
 * the player asks the network for it and uses an empty FrameSequence meanwhile. The caller polls
 * nextCode once per frame. It advances, holds or loops according to mode, and fires a game event
 * once when the frame index reaches triggerStep. It returns -1 when playback is over. readSequence
 * fills the cache from incoming data, and clears drops the cache until cinitclone builds a new
 * one.
 */
package game3;

import java.io.DataInputStream;

public final class SequencePlayer
{
    static 
    {
      Static.regClass(82);
      cinitclone();
    }
    /**
     * Shared by every player. Keys are the decimal string of a sequence code, the same form
     * readSequence uses when storing.
     */
    private static ResourceCache2 cache;
    public static void cinitclone()
    {
            cache = new ResourceCache2();
    }

    private Packet config;
    /**
     * 0 advances one frame per call, 1 holds the current frame and 2 loops until timeout. mapCode
     * may set 2, so constructors reset it to 0 before calling mapCode.
     */
    private byte mode;

    private FrameSequence sequence;
    /**
     * Frame index at which the event fires. It is set to 10000 once fired, so it cannot match
     * again.
     */
    private int triggerStep;
    /**
     * Taken from the sequence at construction. A sequence that reaches the cache later does not
     * change a player that already holds the empty placeholder.
     */
    private int length;
    
    /**
     * Starts at -1, so the first mode-0 call to nextCode moves to frame 0.
     */
    private int index;
    private ObjectList args;
    /**
     * Selects the spawn path in nextCode, which queues an effect through QueuedEvent instead of
     * calling GameWorldScreen.handleSequence.
     */
    private boolean fromSpawn;
    /**
     * Game-clock milliseconds. Both the 30-second cap and the per-packet timeout are measured from
     * here.
     */
    private long startTime;
    private Actor2 owner;
    
    private short code;
    private short timeout;

    public SequencePlayer()
    {
    }
    public SequencePlayer(Packet p, Actor2 owner, ObjectList args)
    {
       super();
       this.config = p;
       this.args = args;
       this.owner = owner;
       this.timeout = p.timeout;
       this.mode = 0;
       
       // A startMillis of 0 means the packet carries no start time, so playback is timed from now.
       if (p.startMillis == 0)this.startTime = Game.clock;
       else this.startTime = p.startMillis;
       
       if (args != null && args.size() > 0)
       {
           // The first argument names the target by type id and level. Only this first entry
           // decides the stance.
           Actor2 target = Actor2.find((int) ((AnimState)args.get(0)).typeId,
              ((AnimState)args.get(0)).level);
           // With no matching actor the constructor returns before mapCode, so code, triggerStep
           // and sequence keep their field defaults.
           if (target == null) return;
           if (this.owner != target)
           { if (this.owner.rank < target.rank)
           {
              this.owner.stance = 2;
              this.owner.pendingStance = 2;
           }
           else
           {
              this.owner.stance = 0;
              this.owner.pendingStance = 0;
           }            
           }
       }
       this.mapCode(p.id);
       this.sequence = loadSequence(this.code);
       this.index = -1;
       this.length = this.sequence.codes.length;
    }
/**
 * A cache miss sends a request and returns a fresh, empty FrameSequence. That object is not put in
 * the cache, so every load made before the reply arrives sends another request. This throws if
 * clears ran and cinitclone has not been called again.
 */
public static FrameSequence loadSequence(short code2)
{
    FrameSequence s = (FrameSequence)cache.get(""+code2);
     if (s == null)
    {
        Network.current().requestSequence((byte) 97,
           code2);
        s = new FrameSequence();        
       } 
     return s;

}
    public SequencePlayer(Packet p,Actor2 owner, ObjectList args, boolean launch)
    {
       super();
       this.config = p;
       // The args parameter is not stored here, since the spawn path of nextCode works without
       // arguments.
       this.args = null;
       this.owner = owner;
       this.timeout = p.timeout;
       this.fromSpawn = true;
       this.mode = 0;
       if (p.startMillis == 0)this.startTime = Game.clock;
       else this.startTime = p.startMillis;
       this.mapCode(p.id);
       this.sequence = loadSequence(this.code);
       this.index = -1;
       this.length = this.sequence.codes.length;
    }
    
    
    /**
     * Maps a packet id to a sequence code and the frame at which its event fires, and returns the
     * code. For example, 44 gives code 12 with trigger 6. Several ids share one sequence. An id
     * not listed leaves code and triggerStep as they were, which is 0 and 0 on a new player.
     */
    public final short mapCode(short typePlash)
    {
        switch (typePlash)
        {
            case 1:
            case 37:
            case 112:
            case 270: this.code = 0;  this.triggerStep = 9; break;
            case 2: this.code = 111;  this.triggerStep = 0; break;
            case 3:
            case 229:
            case 262:
            case 263:
            case 264: this.code = 112;  this.triggerStep = 0; break;
            case 4:
            case 230:
            case 246:
            case 253: this.code = 113;  this.triggerStep = 4; break;
            case 5:
            case 231: this.code = 114;  this.triggerStep = 4; break;
            case 6:
            case 232: this.code = 115;  this.triggerStep = 0; break;
            case 7: this.code = 4;  this.triggerStep = 0; break;
            case 9:
            case 53:
            case 163: this.code = 6;  this.triggerStep = 6; break;
            case 10:
            case 234: this.code = 116;  this.triggerStep = 0; break;
            case 11: this.code = 8;  this.triggerStep = 0; break;
            case 12:
            case 188:
            case 220:
            case 293: this.code = 134;  this.triggerStep = 6; break;
            case 14:
            case 44: this.code = 12;  this.triggerStep = 6; break;
            case 15: this.code = 13;  this.triggerStep = 2; break;
            case 16:
            case 51: this.code = 14;  this.triggerStep = 6; break;
            // Also switches to looping. readSequence stores at most 127 frames and the index wraps
            // to 0 at the end, so step 1000 is never reached for a sequence read that way.
            case 17: this.code = 133;  this.triggerStep = 1000; this.mode = 2; break;
            case 18: this.code = 118;  this.triggerStep = 4; break;
            case 19: this.code = 103;  this.triggerStep = 0; break;
            case 20: this.code = 136;  this.triggerStep = 0; break;
            case 21:
            case 33: this.code = 19;  this.triggerStep = 4; break;
            case 23: this.code = 137;  this.triggerStep = 5; break;
            case 24:
            case 80: this.code = 43;  this.triggerStep = 4; break;
            case 25:
            case 235: this.code = 138;  this.triggerStep = 5; break;
            case 26:
            case 236: this.code = 139;  this.triggerStep = 0; break;
            case 27: this.code = 140;  this.triggerStep = 8; break;
            case 28: this.code = 141;  this.triggerStep = 8; break;
            case 29: this.code = 27;  this.triggerStep = 10; break;
            case 30: this.code = 36;  this.triggerStep = 4; break;
            case 31:
            case 55: this.code = 28;  this.triggerStep = 4; break;
            case 32: this.code = 142;  this.triggerStep = 4; break;
            case 34: this.code = 20;  this.triggerStep = 6; break;
            case 35: this.code = 29;  this.triggerStep = 6; break;
            case 36: this.code = 143;  this.triggerStep = 3; break;
            case 38: this.code = 30;  this.triggerStep = 3; break;
            case 39: this.code = 144;  this.triggerStep = 0; break;
            case 40: this.code = 145;  this.triggerStep = 0; break;
            case 41: this.code = 121;  this.triggerStep = 4; break;
            case 42: this.code = 101;  this.triggerStep = 0; break;
            case 43: this.code = 102;  this.triggerStep = 0; break;
            case 45: this.code = 146;  this.triggerStep = 0; break;
            case 46: this.code = 31;  this.triggerStep = 0; break;
            case 47:
            case 48: this.code = 2;  this.triggerStep = 6; break;
            case 49:
            case 50:
            case 266:
            case 276:
            case 277:
            case 278:
            case 279: this.code = 9;  this.triggerStep = 6; break;
            case 52:
            case 189:
            case 221:
            case 311: this.code = 125;  this.triggerStep = 0; break;
            case 54: this.code = 147;  this.triggerStep = 5; break;
            case 56:
            case 191:
            case 223:
            case 313: this.code = 135;  this.triggerStep = 4; break;
            case 57:
            case 58: this.code = 33;  this.triggerStep = 6; break;
            case 59:
            case 60: this.code = 148;  this.triggerStep = 4; break;
            case 63:
            case 190:
            case 222:
            case 312: this.code = 130;  this.triggerStep = 0; break;
            case 64:
            case 66: this.code = 5;  this.triggerStep = 6; break;
            case 65:
            case 70:
            case 107: this.code = 67;  this.triggerStep = 6; break;
            case 67:
            case 68:
            case 69:
            case 194:
            case 226:
            case 303: this.code = 34;  this.triggerStep = 10; break;
            case 71: this.code = 37;  this.triggerStep = 4; break;
            case 72: this.code = 38;  this.triggerStep = 6; break;
            case 73: this.code = 120;  this.triggerStep = 6; break;
            case 74: this.code = 119;  this.triggerStep = 6; break;
            case 75:
            case 76: this.code = 39;  this.triggerStep = 6; break;
            case 77: this.code = 40;  this.triggerStep = 2; break;
            case 78: this.code = 42;  this.triggerStep = 4; break;
            case 79: this.code = 41;  this.triggerStep = 4; break;
            case 83: this.code = 122;  this.triggerStep = 0; break;
            case 84:
            case 181:
            case 213:
            case 272: this.code = 127;  this.triggerStep = 0; break;
            case 85:
            case 182: this.code = 46;  this.triggerStep = 0; break;
            case 86:
            case 183:
            case 215:
            case 281: this.code = 123;  this.triggerStep = 0; break;
            case 87:
            case 184:
            case 216: this.code = 48;  this.triggerStep = 0; break;
            case 88: this.code = 49;  this.triggerStep = 0; break;
            case 89: this.code = 50;  this.triggerStep = 0; break;
            case 90: this.code = 51;  this.triggerStep = 4; break;
            case 91: this.code = 52;  this.triggerStep = 4; break;
            case 92: this.code = 53;  this.triggerStep = 6; break;
            case 93: this.code = 54;  this.triggerStep = 0; break;
            case 94: this.code = 55;  this.triggerStep = 6; break;
            case 95: this.code = 56;  this.triggerStep = 6; break;
            case 96: this.code = 57;  this.triggerStep = 0; break;
            case 97: this.code = 58;  this.triggerStep = 5; break;
            case 98:
            case 102: this.code = 59;  this.triggerStep = 6; break;
            case 99: this.code = 60;  this.triggerStep = 6; break;
            case 100: this.code = 61;  this.triggerStep = 6; break;
            case 101: this.code = 62;  this.triggerStep = 6; break;
            case 103: this.code = 63;  this.triggerStep = 6; break;
            case 104: this.code = 64;  this.triggerStep = 6; break;
            case 105: this.code = 65;  this.triggerStep = 6; break;
            case 106: this.code = 66;  this.triggerStep = 0; break;
            case 108: this.code = 68;  this.triggerStep = 0; break;
            case 109:
            case 110: this.code = 69;  this.triggerStep = 4; break;
            case 111: this.code = 70;  this.triggerStep = 0; break;
            case 113: this.code = 71;  this.triggerStep = 0; break;
            case 114: this.code = 72;  this.triggerStep = 0; break;
            case 115: this.code = 73;  this.triggerStep = 0; break;
            case 116: this.code = 74;  this.triggerStep = 6; break;
            case 117: this.code = 75;  this.triggerStep = 4; break;
            case 118: this.code = 76;  this.triggerStep = 6; break;
            case 119: this.code = 77;  this.triggerStep = 4; break;
            case 120: this.code = 78;  this.triggerStep = 0; break;
            case 121: this.code = 79;  this.triggerStep = 4; break;
            case 122: this.code = 80;  this.triggerStep = 4; break;
            case 123:
            case 185:
            case 217:
            case 283: this.code = 81;  this.triggerStep = 0; break;
            case 124:
            case 186:
            case 218:
            case 291: this.code = 124;  this.triggerStep = 0; break;
            case 125:
            case 187: this.code = 129;  this.triggerStep = 0; break;
            case 126:
            case 192: this.code = 126;  this.triggerStep = 0; break;
            case 127:
            case 193:
            case 225:
            case 302: this.code = 91;  this.triggerStep = 6; break;
            case 128: this.code = 93;  this.triggerStep = 7; break;
            case 129: this.code = 94;  this.triggerStep = 7; break;
            case 130: this.code = 95;  this.triggerStep = 7; break;
            case 131: this.code = 96;  this.triggerStep = 6; break;
            case 132: this.code = 97;  this.triggerStep = 6; break;
            case 133: this.code = 98;  this.triggerStep = 0; break;
            case 134:
            case 135: this.code = 99;  this.triggerStep = 0; break;
            case 136: this.code = 104;  this.triggerStep = 0; break;
            case 137:
            case 138: this.code = 105;  this.triggerStep = 0; break;
            case 139: this.code = 107;  this.triggerStep = 0; break;
            case 140: this.code = 108;  this.triggerStep = 0; break;
            case 141: this.code = 109;  this.triggerStep = 0; break;
            case 142: this.code = 110;  this.triggerStep = 0; break;
            case 143: this.code = 150;  this.triggerStep = 0; break;
            case 155: this.code = 3;  this.triggerStep = 3; break;
            case 156: this.code = 44;  this.triggerStep = 4; break;
            case 157: this.code = 47;  this.triggerStep = 0; break;
            case 158: this.code = 88;  this.triggerStep = 0; break;
            case 159: this.code = 90;  this.triggerStep = 6; break;
            case 160: this.code = 45;  this.triggerStep = 4; break;
            case 161: this.code = 128;  this.triggerStep = 0; break;
            case 162: this.code = 89;  this.triggerStep = 0; break;
            case 164:
            case 227: this.code = 35;  this.triggerStep = 5; break;
            case 165: this.code = 131;  this.triggerStep = 0; break;
            case 166: this.code = 132;  this.triggerStep = 0; break;
            case 167: this.code = 149;  this.triggerStep = 6; break;
            case 168:
            case 258: this.code = 154;  this.triggerStep = 2; break;
            case 169:
            case 237: this.code = 151;  this.triggerStep = 2; break;
            case 170:
            case 238: this.code = 152;  this.triggerStep = 4; break;
            case 171:
            case 172:
            case 239:
            case 240: this.code = 153;  this.triggerStep = 6; break;
            case 173: this.code = 155;  this.triggerStep = 6; break;
            case 174: this.code = 156;  this.triggerStep = 2; break;
            case 175: this.code = 157;  this.triggerStep = 6; break;
            case 176: this.code = 159;  this.triggerStep = 4; break;
            case 177: this.code = 158;  this.triggerStep = 0; break;
            case 178: this.code = 160;  this.triggerStep = 4; break;
            case 179:
            case 241: this.code = 161;  this.triggerStep = 1; break;
            case 180:
            case 212: this.code = 162;  this.triggerStep = 0; break;
            case 195: this.code = 163;  this.triggerStep = 4; break;
            case 196: this.code = 164;  this.triggerStep = 0; break;
            case 197:
            case 267:
            case 274:
            case 275: this.code = 165;  this.triggerStep = 8; break;
            case 198: this.code = 166;  this.triggerStep = 4; break;
            case 199: this.code = 167;  this.triggerStep = 4; break;
            case 200: this.code = 168;  this.triggerStep = 4; break;
            case 201: this.code = 169;  this.triggerStep = 4; break;
            case 202: this.code = 170;  this.triggerStep = 4; break;
            case 203: this.code = 171;  this.triggerStep = 4; break;
            case 204: this.code = 172;  this.triggerStep = 4; break;
            case 205: this.code = 173;  this.triggerStep = 3; break;
            case 206:
            case 207: this.triggerStep = 6;  this.code = 174; break;
            case 208: this.code = 175;  this.triggerStep = 0; break;
            case 209:
            case 242: this.code = 176;  this.triggerStep = 6; break;
            case 210:
            case 243: this.code = 177;  this.triggerStep = 4; break;
            case 211:
            case 244: this.code = 178;  this.triggerStep = 4; break;
            case 214:
            case 273: this.code = 179;  this.triggerStep = 0; break;
            case 219:
            case 292: this.code = 180;  this.triggerStep = 0; break;
            case 224:
            case 301: this.code = 181;  this.triggerStep = 0; break;
            case 228:
            case 259:
            case 260:
            case 261: this.code = 182;  this.triggerStep = 0; break;
            case 245:
            case 249:
            case 251:
            case 252: this.code = 185;  this.triggerStep = 0; break;
            case 247:
            case 254: this.code = 183;  this.triggerStep = 4; break;
            case 248:
            case 255: this.code = 184;  this.triggerStep = 4; break;
            case 256: this.code = 186;  this.triggerStep = 0; break;
            case 257: this.code = 187;  this.triggerStep = 0; break;
            case 265: this.code = 188;  this.triggerStep = 0; break;
            case 271: this.code = 189;  this.triggerStep = 0; break;
            case 282: this.code = 190;  this.triggerStep = 0; break;
            case 400:
            case 401: this.code = 151;  this.triggerStep = 0; break;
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
            case 10027: this.code = 82;   this.triggerStep = 0; break;
            case 10002: this.code = 83;   this.triggerStep = 0; break;
            case 10003: this.code = 84;   this.triggerStep = 0; break;
            case 10004:
            case 10007:
            case 10009: this.code = 85;   this.triggerStep = 0; break;
            case 10006:
            case 10011:
            case 10012:
            case 10015:
            case 10023: this.code = 86;   this.triggerStep = 0; break;
            case 10019: this.code = 87;   this.triggerStep = 0; break;
            case 10025: this.code = 92;   this.triggerStep = 0; break;
            default: break;
        }
        
        return this.code;
    }
    
    public final int nextCode()
    {
        // Returns the next frame code, -1 when playback should end, or 0 if anything inside
        // throws.
        try
        {
            // The 30-second cap is checked only on every 25th frame, so an over-long sequence can
            // run up to 24 more frames. For example, a start at clock 1000 and a current clock of
            // 32000 gives 31 seconds, which ends playback.
            if (Game.frameCount % 25 == 0            // time out if our sequence has gone on for too long
               && (((Game.clock - this.startTime)) / 1000) > 30 )
            {
                return -1;
            }
            if (this.mode == 0) // advance one frame
            {
                ++this.index;
            }
            else if (this.mode == 1) // hold the current frame
            {
                // Holding returns the current frame without moving the index, so the event check
                // below is never reached in this mode.
                return this.sequence.codes[this.index];
            }
            else if (this.mode == 2) // loop until the timeout
            {
                ++this.index;
                if (this.index >= this.sequence.codes.length)
                {
                    this.index = 0;
                }
                // Seconds come from integer division, so 5999 ms counts as 5. With timeout 5,
                // looping stops once 6000 ms have passed.
                if ((((Game.clock - this.startTime)) / 1000) > this.timeout)
                {
                    return -1;
                }
            }
            // Reached in mode 0 once every frame has been shown.
            if (this.index >= this.length)
            {  // kind 2 keeps showing the last frame until the timeout
               // Here the same timeout is compared in whole seconds, as in mode 2.
               if (this.config.kind == 2
                  && ((Game.clock - this.startTime) / 1000) < this.timeout)
               {
                  return this.sequence.codes[this.length - 1];
               }                        
               return -1;
            }               
            else if (this.fromSpawn)
            {
               
                // Fires once, on the frame equal to triggerStep. It queues an effect built from
                // the owner's rank, facing and stance.
                if (this.index == this.triggerStep)
                {
                    QueuedEvent.addEffect(this.config.id, 0, 
                       this.owner.rank, this.owner.facing,
                       (byte) this.owner.stance,this.owner);
                    this.triggerStep = 10000;
                }

            }
            else if (this.index == this.triggerStep)
            {
               // Kind-2 packets are handled without the argument list, while other kinds pass the
               // args stored by the first constructor.
               if (this.config.kind == 2)
               {
                   GameWorldScreen.handleSequence(this.config, this.owner);                  
               }
               else
               {
                     GameWorldScreen.handleSequence(this.config, this.owner,
                        this.args);                        
               }
                // Setting the step out of reach means later frames, or a wrap in mode 2, cannot
                // fire the handler again.
                this.triggerStep = 10000;

            }
            return sequence.codes[this.index];
        }
        catch (Exception e)
        {
            new StringBuffer("typePlash=").append(code).toString();
            // Any failure yields frame 0 rather than -1, so playback goes on. For example, mode 1
            // before the first advance, with index still -1, returns 0 here.
            return 0;
        }
    }

    public final void setMode(byte mode2)
    {
        // Can be changed during playback. Switching to 1 freezes the current frame, and switching
        // back to 0 resumes from it.
        this.mode = mode2;
    }
    
   /**
    * Expected layout is a short id, a one-byte frame count, then one signed byte per frame code
    * widened to short. The result is cached under the same string key that loadSequence uses.
    */
   public static void readSequence(DataInputStream dis)
   {
      try 
      {
      short id = dis.readShort();
      byte length = dis.readByte();
      FrameSequence sequence = new FrameSequence();
      // A negative count throws here. The exception is swallowed, and nothing is cached for that
      // id.
      sequence.codes = new short[length];
      for (int i = 0; i < length; i++)
      {
         sequence.codes[i] = (short)dis.readByte();
      }
      cache.put(""+id, sequence);
      }
      catch (Exception e)
      {
      }
   }    
   
   public static void clears()
   {
      // After this, loadSequence throws and readSequence silently stores nothing until cinitclone
      // creates a new cache.
      cache = null;
   }
}
