/*
 * Plays an action's frame sequence for an actor and fires the action's effect once, at a chosen
 * frame. Each constructor passes the action type through mapOpcode, which yields a sequence id and
 * a trigger frame. It then takes that sequence from a static cache that readSequence fills from a
 * data stream and that getSequence asks the network about when an entry is missing. The caller
 * then calls nextOpcode repeatedly; each call yields one frame value, or -1 once playback ends,
 * and mode decides whether playback runs through once, holds one frame, or loops until a timeout.
 * The cache is shared by every instance: clears drops it and cinitclone makes a new empty one.
 */
package unnamed;

import java.io.DataInputStream;

public final class CommandCursor {

    // Register this class and create the sequence cache
    static {
        Static.regClass(82);
        cinitclone();
    }

    // Frame sequences keyed by their id
    private static SharedData sequenceCache;

    /**
     * Replaces the cache with an empty one, dropping every stored sequence. After clears has
     * nulled the cache this must run before getSequence is called, since getSequence would
     * otherwise throw NullPointerException; readSequence would swallow that exception and store
     * nothing.
     */
    public static void cinitclone() {
        sequenceCache = new SharedData();
    }

    /**
     * Source of the action type, duration, start time and state; state 2 selects the command
     * effect and lets the last frame be held until the timeout.
     */
    private UnitInfo definition;

    /**
     * Frames being played: either the cached sequence or, when the id was not cached yet, the
     * fresh object getSequence returned, which a later readSequence does not replace for this
     * cursor.
     */
    private FrameSequence sequence;

    /**
     * Sequence id chosen by mapOpcode; mapOpcode writes this field itself, so an unknown action
     * type keeps whatever value it held, which is 0 on a new cursor.
     */
    private short mappedOpcode;

    /**
     * Copied from definition.duration; compared in whole seconds when looping in mode 2 and in
     * milliseconds when holding the last frame.
     */
    private short timeoutSeconds;

    /**
     * Position in sequence.frames; starts at -1 so the first advancing call to nextOpcode moves it
     * to frame 0.
     */
    private int index;

    /**
     * Frame count taken once in the constructor; in mode 0, reaching it ends playback.
     */
    private int length;

    /**
     * Frame index at which the effect fires; set to 10000 after firing so a looping sequence that
     * passes the index again does not fire twice. Sequences read by readSequence hold at most 127
     * frames, so values of 1000 or 10000 are never reached by them.
     */
    private int triggerIndex;

    /**
     * Action arguments; the first element, when present, is read as a PositionHolder naming the
     * target actor, and the whole list is passed on to the result effect.
     */
    private ObjectList args;

    /**
     * Actor whose position and facing the effect uses, and whose facing the first constructor
     * turns toward the target.
     */
    private Actor owner;

    /**
     * Set only by the four-argument constructor; routes the effect to LoginScreen.addEffect
     * instead of the GameWorldScreen effects.
     */
    private boolean immediate;

    /**
     * Playback mode read by nextOpcode: 0 advances once through the frames, 1 repeats the current
     * frame without advancing, 2 loops until the timeout. mapOpcode sets 2 for type 17, and
     * setMode can change it later.
     */
    private byte mode;

    /**
     * Leaves every field at its default, so definition and sequence are null until set; nextOpcode
     * needs both.
     */
    public CommandCursor() {}

    /**
     * Time in milliseconds from which both timeouts are measured: definition.startTime when it is
     * non-zero, else Game.currentTime at construction.
     */
    private long startTime;

    public CommandCursor(UnitInfo definition, Actor owner, ObjectList args) {

        this.definition = definition;
        this.args = args;
        this.owner = owner;

        this.timeoutSeconds = definition.duration;
        // Mode is set to 0 before mapOpcode runs, so type 17 can still switch it to looping.
        this.mode = 0;
        if (definition.startTime == 0) this.startTime = Game.currentTime;
        else this.startTime = definition.startTime;


        // Only a non-empty argument list triggers the target lookup; with null or empty args the
        // owner's facing is left as it is.
        if (args != null && args.size() > 0) {
            PositionHolder rec = (PositionHolder) this.args.elementAt(0);
            Actor target = Actor.find((int) rec.id, rec.level);
            // If the target actor is not found the constructor returns here, skipping the sequence
            // setup: sequence stays null and index and length stay 0. The first nextOpcode call
            // then makes index 1 and enters the end branch, returning -1 unless definition.state
            // is 2 within the timeout, where the null sequence throws and 0 is returned.
            if (target == null) return;
            // Turn the owner toward the target
            if (this.owner != target) {
                // Facing 2 is used when the target lies to the right (owner x 10, target x 40) and
                // 0 otherwise, including equal x; an owner targeting itself keeps its facing.
                if (this.owner.posX < target.posX) {
                    this.owner.facing = 2;
                    this.owner.targetFacing = 2;
                } else {
                    this.owner.facing = 0;
                    this.owner.targetFacing = 0;
                }
            }

        }

        // Map the type to its sequence and reset the frame index
        this.mappedOpcode = mapOpcode(definition.type);
        this.sequence = getSequence(mappedOpcode);
        this.index = -1;
        this.length = sequence.frames.length;
    }

    /**
     * Looks the id up by its decimal string, the same key readSequence stores under. On a miss it
     * sends a request with code 97 and the id, then returns a new FrameSequence without caching
     * it, so every miss sends another request until readSequence stores the sequence.
     */
    public static FrameSequence getSequence(short typePlash) {
        FrameSequence res = (FrameSequence) sequenceCache.get(new StringBuffer().append(typePlash).toString());
        if (res == null) {
            Network.getInstance().sendRequest((byte) 97, typePlash);
            res = new FrameSequence();
        }
        return res;
    }

    /**
     * Builds a cursor whose effect goes through LoginScreen.addEffect. Args are dropped even when
     * given, the owner is not turned toward any target, and the boolean parameter is not read.
     */
    public CommandCursor(UnitInfo definition, Actor owner, ObjectList args, boolean x) {

        this.definition = definition;
        this.args = null;
        this.owner = owner;

        this.timeoutSeconds = definition.duration;
        this.immediate = true;
        this.mode = 0;
        if (definition.startTime == 0) this.startTime = Game.currentTime;
        else this.startTime = definition.startTime;

        // Map the type to its sequence and reset the frame index
        this.mappedOpcode = mapOpcode(definition.type);
        this.sequence = getSequence(mappedOpcode);
        this.index = -1;
        this.length = sequence.frames.length;
    }

    /**
     * Maps an action type to its frame sequence id and to the frame at which its effect fires.
     */
    public short mapOpcode(short opcode) {
        // Both fields are written as side effects, and mappedOpcode is also returned. Types with
        // no case leave both fields untouched, so on a new cursor they give sequence 0 with the
        // effect at frame 0. For example, type 37 yields sequence 0 firing at frame 9, and type
        // 243 yields sequence 177 firing at frame 4. Mode changes only for type 17.
        switch (opcode) {
            case 1:
            case 37:
            case 112:
            case 270:
                mappedOpcode = 0; triggerIndex = 9; break;
            case 2:
                mappedOpcode = 111; triggerIndex = 0; break;
            case 3:
            case 229:
            case 262:
            case 263:
            case 264:
                mappedOpcode = 112; triggerIndex = 0; break;
            case 4:
            case 230:
            case 246:
            case 253:
                mappedOpcode = 113; triggerIndex = 4; break;
            case 5:
            case 231:
                mappedOpcode = 114; triggerIndex = 4; break;
            case 6:
            case 232:
                mappedOpcode = 115; triggerIndex = 0; break;
            case 7:
                mappedOpcode = 4; triggerIndex = 0; break;
            case 9:
            case 53:
            case 163:
                mappedOpcode = 6; triggerIndex = 6; break;
            case 10:
            case 234:
                mappedOpcode = 116; triggerIndex = 0; break;
            case 11:
                mappedOpcode = 8; triggerIndex = 0; break;
            case 12:
            case 188:
            case 220:
            case 293:
                mappedOpcode = 134; triggerIndex = 6; break;
            case 14:
            case 44:
                mappedOpcode = 12; triggerIndex = 6; break;
            case 15:
                mappedOpcode = 13; triggerIndex = 2; break;
            case 16:
            case 51:
                mappedOpcode = 14; triggerIndex = 6; break;
            case 17:
                // The only case that changes mode: type 17 loops its sequence until timeoutSeconds
                // pass, and its trigger frame 1000 lies beyond any sequence read by readSequence.
                mappedOpcode = 133; triggerIndex = 1000;
                mode = 2; break;
            case 18:
                mappedOpcode = 118; triggerIndex = 4; break;
            case 19:
                mappedOpcode = 103; triggerIndex = 0; break;
            case 20:
                mappedOpcode = 136; triggerIndex = 0; break;
            case 21:
            case 33:
                mappedOpcode = 19; triggerIndex = 4; break;
            case 23:
                mappedOpcode = 137; triggerIndex = 5; break;
            case 24:
            case 80:
                mappedOpcode = 43; triggerIndex = 4; break;
            case 25:
            case 235:
                mappedOpcode = 138; triggerIndex = 5; break;
            case 26:
            case 236:
                mappedOpcode = 139; triggerIndex = 0; break;
            case 27:
                mappedOpcode = 140; triggerIndex = 8; break;
            case 28:
                mappedOpcode = 141; triggerIndex = 8; break;
            case 29:
                mappedOpcode = 27; triggerIndex = 10; break;
            case 30:
                mappedOpcode = 36; triggerIndex = 4; break;
            case 31:
            case 55:
                mappedOpcode = 28; triggerIndex = 4; break;
            case 32:
                mappedOpcode = 142; triggerIndex = 4; break;
            case 34:
                mappedOpcode = 20; triggerIndex = 6; break;
            case 35:
                mappedOpcode = 29; triggerIndex = 6; break;
            case 36:
                mappedOpcode = 143; triggerIndex = 3; break;
            case 38:
                mappedOpcode = 30; triggerIndex = 3; break;
            case 39:
                mappedOpcode = 144; triggerIndex = 0; break;
            case 40:
                mappedOpcode = 145; triggerIndex = 0; break;
            case 41:
                mappedOpcode = 121; triggerIndex = 4; break;
            case 42:
                mappedOpcode = 101; triggerIndex = 0; break;
            case 43:
                mappedOpcode = 102; triggerIndex = 0; break;
            case 45:
                mappedOpcode = 146; triggerIndex = 0; break;
            case 46:
                mappedOpcode = 31; triggerIndex = 0; break;
            case 47:
            case 48:
                mappedOpcode = 2; triggerIndex = 6; break;
            case 49:
            case 50:
            case 266:
            case 276:
            case 277:
            case 278:
            case 279:
                mappedOpcode = 9; triggerIndex = 6; break;
            case 52:
            case 189:
            case 221:
            case 311:
                mappedOpcode = 125; triggerIndex = 0; break;
            case 54:
                mappedOpcode = 147; triggerIndex = 5; break;
            case 56:
            case 191:
            case 223:
            case 313:
                mappedOpcode = 135; triggerIndex = 4; break;
            case 57:
            case 58:
                mappedOpcode = 33; triggerIndex = 6; break;
            case 59:
            case 60:
                mappedOpcode = 148; triggerIndex = 4; break;
            case 63:
            case 190:
            case 222:
            case 312:
                mappedOpcode = 130; triggerIndex = 0; break;
            case 64:
            case 66:
                mappedOpcode = 5; triggerIndex = 6; break;
            case 65:
            case 70:
            case 107:
                mappedOpcode = 67; triggerIndex = 6; break;
            case 67:
            case 68:
            case 69:
            case 194:
            case 226:
            case 303:
                mappedOpcode = 34; triggerIndex = 10; break;
            case 71:
                mappedOpcode = 37; triggerIndex = 4; break;
            case 72:
                mappedOpcode = 38; triggerIndex = 6; break;
            case 73:
                mappedOpcode = 120; triggerIndex = 6; break;
            case 74:
                mappedOpcode = 119; triggerIndex = 6; break;
            case 75:
            case 76:
                mappedOpcode = 39; triggerIndex = 6; break;
            case 77:
                mappedOpcode = 40; triggerIndex = 2; break;
            case 78:
                mappedOpcode = 42; triggerIndex = 4; break;
            case 79:
                mappedOpcode = 41; triggerIndex = 4; break;
            case 83:
                mappedOpcode = 122; triggerIndex = 0; break;
            case 84:
            case 181:
            case 213:
            case 272:
                mappedOpcode = 127; triggerIndex = 0; break;
            case 85:
            case 182:
                mappedOpcode = 46; triggerIndex = 0; break;
            case 86:
            case 183:
            case 215:
            case 281:
                mappedOpcode = 123; triggerIndex = 0; break;
            case 87:
            case 184:
            case 216:
                mappedOpcode = 48; triggerIndex = 0; break;
            case 88:
                mappedOpcode = 49; triggerIndex = 0; break;
            case 89:
                mappedOpcode = 50; triggerIndex = 0; break;
            case 90:
                mappedOpcode = 51; triggerIndex = 4; break;
            case 91:
                mappedOpcode = 52; triggerIndex = 4; break;
            case 92:
                mappedOpcode = 53; triggerIndex = 6; break;
            case 93:
                mappedOpcode = 54; triggerIndex = 0; break;
            case 94:
                mappedOpcode = 55; triggerIndex = 6; break;
            case 95:
                mappedOpcode = 56; triggerIndex = 6; break;
            case 96:
                mappedOpcode = 57; triggerIndex = 0; break;
            case 97:
                mappedOpcode = 58; triggerIndex = 5; break;
            case 98:
            case 102:
                mappedOpcode = 59; triggerIndex = 6; break;
            case 99:
                mappedOpcode = 60; triggerIndex = 6; break;
            case 100:
                mappedOpcode = 61; triggerIndex = 6; break;
            case 101:
                mappedOpcode = 62; triggerIndex = 6; break;
            case 103:
                mappedOpcode = 63; triggerIndex = 6; break;
            case 104:
                mappedOpcode = 64; triggerIndex = 6; break;
            case 105:
                mappedOpcode = 65; triggerIndex = 6; break;
            case 106:
                mappedOpcode = 66; triggerIndex = 0; break;
            case 108:
                mappedOpcode = 68; triggerIndex = 0; break;
            case 109:
            case 110:
                mappedOpcode = 69; triggerIndex = 4; break;
            case 111:
                mappedOpcode = 70; triggerIndex = 0; break;
            case 113:
                mappedOpcode = 71; triggerIndex = 0; break;
            case 114:
                mappedOpcode = 72; triggerIndex = 0; break;
            case 115:
                mappedOpcode = 73; triggerIndex = 0; break;
            case 116:
                mappedOpcode = 74; triggerIndex = 6; break;
            case 117:
                mappedOpcode = 75; triggerIndex = 4; break;
            case 118:
                mappedOpcode = 76; triggerIndex = 6; break;
            case 119:
                mappedOpcode = 77; triggerIndex = 4; break;
            case 120:
                mappedOpcode = 78; triggerIndex = 0; break;
            case 121:
                mappedOpcode = 79; triggerIndex = 4; break;
            case 122:
                mappedOpcode = 80; triggerIndex = 4; break;
            case 123:
            case 185:
            case 217:
            case 283:
                mappedOpcode = 81; triggerIndex = 0; break;
            case 124:
            case 186:
            case 218:
            case 291:
                mappedOpcode = 124; triggerIndex = 0; break;
            case 125:
            case 187:
                mappedOpcode = 129; triggerIndex = 0; break;
            case 126:
            case 192:
                mappedOpcode = 126; triggerIndex = 0; break;
            case 127:
            case 193:
            case 225:
            case 302:
                mappedOpcode = 91; triggerIndex = 6; break;
            case 128:
                mappedOpcode = 93; triggerIndex = 7; break;
            case 129:
                mappedOpcode = 94; triggerIndex = 7; break;
            case 130:
                mappedOpcode = 95; triggerIndex = 7; break;
            case 131:
                mappedOpcode = 96; triggerIndex = 6; break;
            case 132:
                mappedOpcode = 97; triggerIndex = 6; break;
            case 133:
                mappedOpcode = 98; triggerIndex = 0; break;
            case 134:
            case 135:
                mappedOpcode = 99; triggerIndex = 0; break;
            case 136:
                mappedOpcode = 104; triggerIndex = 0; break;
            case 137:
            case 138:
                mappedOpcode = 105; triggerIndex = 0; break;
            case 139:
                mappedOpcode = 107; triggerIndex = 0; break;
            case 140:
                mappedOpcode = 108; triggerIndex = 0; break;
            case 141:
                mappedOpcode = 109; triggerIndex = 0; break;
            case 142:
                mappedOpcode = 110; triggerIndex = 0; break;
            case 143:
                mappedOpcode = 150; triggerIndex = 0; break;
            case 155:
                mappedOpcode = 3; triggerIndex = 3; break;
            case 156:
                mappedOpcode = 44; triggerIndex = 4; break;
            case 157:
                mappedOpcode = 47; triggerIndex = 0; break;
            case 158:
                mappedOpcode = 88; triggerIndex = 0; break;
            case 159:
                mappedOpcode = 90; triggerIndex = 6; break;
            case 160:
                mappedOpcode = 45; triggerIndex = 4; break;
            case 161:
                mappedOpcode = 128; triggerIndex = 0; break;
            case 162:
                mappedOpcode = 89; triggerIndex = 0; break;
            case 164:
            case 227:
                mappedOpcode = 35; triggerIndex = 5; break;
            case 165:
                mappedOpcode = 131; triggerIndex = 0; break;
            case 166:
                mappedOpcode = 132; triggerIndex = 0; break;
            case 167:
                mappedOpcode = 149; triggerIndex = 6; break;
            case 168:
            case 258:
                mappedOpcode = 154; triggerIndex = 2; break;
            case 169:
            case 237:
                mappedOpcode = 151; triggerIndex = 2; break;
            case 170:
            case 238:
                mappedOpcode = 152; triggerIndex = 4; break;
            case 171:
            case 172:
            case 239:
            case 240:
                mappedOpcode = 153; triggerIndex = 6; break;
            case 173:
                mappedOpcode = 155; triggerIndex = 6; break;
            case 174:
                mappedOpcode = 156; triggerIndex = 2; break;
            case 175:
                mappedOpcode = 157; triggerIndex = 6; break;
            case 176:
                mappedOpcode = 159; triggerIndex = 4; break;
            case 177:
                mappedOpcode = 158; triggerIndex = 0; break;
            case 178:
                mappedOpcode = 160; triggerIndex = 4; break;
            case 179:
            case 241:
                mappedOpcode = 161; triggerIndex = 1; break;
            case 180:
            case 212:
                mappedOpcode = 162; triggerIndex = 0; break;
            case 195:
                mappedOpcode = 163; triggerIndex = 4; break;
            case 196:
                mappedOpcode = 164; triggerIndex = 0; break;
            case 197:
            case 267:
            case 274:
            case 275:
                mappedOpcode = 165; triggerIndex = 8; break;
            case 198:
                mappedOpcode = 166; triggerIndex = 4; break;
            case 199:
                mappedOpcode = 167; triggerIndex = 4; break;
            case 200:
                mappedOpcode = 168; triggerIndex = 4; break;
            case 201:
                mappedOpcode = 169; triggerIndex = 4; break;
            case 202:
                mappedOpcode = 170; triggerIndex = 4; break;
            case 203:
                mappedOpcode = 171; triggerIndex = 4; break;
            case 204:
                mappedOpcode = 172; triggerIndex = 4; break;
            case 205:
                mappedOpcode = 173; triggerIndex = 3; break;
            case 206:
            case 207:
                triggerIndex = 6;
                mappedOpcode = 174; break;
            case 208:
                mappedOpcode = 175; triggerIndex = 0; break;
            case 209:
            case 242:
                mappedOpcode = 176; triggerIndex = 6; break;
            case 210:
            case 243:
                mappedOpcode = 177; triggerIndex = 4; break;
            // Types 211 and 244 map to the same sequence and trigger frame as 210 and 243.
            case 211:
            case 244:
                mappedOpcode = 177; triggerIndex = 4; break;
            case 214:
            case 273:
                mappedOpcode = 179; triggerIndex = 0; break;
            case 219:
            case 292:
                mappedOpcode = 180; triggerIndex = 0; break;
            case 224:
            case 301:
                mappedOpcode = 181; triggerIndex = 0; break;
            case 228:
            case 259:
            case 260:
            case 261:
                mappedOpcode = 182; triggerIndex = 0; break;
            case 245:
            case 249:
            case 251:
            case 252:
                mappedOpcode = 185; triggerIndex = 0; break;
            case 247:
            case 254:
                mappedOpcode = 183; triggerIndex = 4; break;
            case 248:
            case 255:
                mappedOpcode = 184; triggerIndex = 4; break;
            case 256:
                mappedOpcode = 186; triggerIndex = 0; break;
            case 257:
                mappedOpcode = 187; triggerIndex = 0; break;
            case 265:
                mappedOpcode = 188; triggerIndex = 0; break;
            case 271:
                mappedOpcode = 189; triggerIndex = 0; break;
            case 282:
                mappedOpcode = 190; triggerIndex = 0; break;
            // Types 400 and 401 share sequence 151 with 169 and 237 but fire at frame 0 instead of
            // 2.
            case 400:
            case 401:
                mappedOpcode = 151; triggerIndex = 0; break;
            // Every listed type from 10001 upward maps to sequence 82 to 87 or 92 and fires at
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
            case 10027:
                mappedOpcode = 82; triggerIndex = 0; break;
            case 10002:
                mappedOpcode = 83; triggerIndex = 0; break;
            case 10003:
                mappedOpcode = 84; triggerIndex = 0; break;
            case 10004:
            case 10007:
            case 10009:
                mappedOpcode = 85; triggerIndex = 0; break;
            case 10006:
            case 10011:
            case 10012:
            case 10015:
            case 10023:
                mappedOpcode = 86; triggerIndex = 0; break;
            case 10019:
                mappedOpcode = 87; triggerIndex = 0; break;
            case 10025:
                mappedOpcode = 92; triggerIndex = 0; break;
            default:
                break;
        }
        return mappedOpcode;
    }

    /**
     * Returns the next frame value, -1 once playback is over, or 0 if anything inside throws. The
     * effect fires inside this call when index reaches triggerIndex, before that frame's value is
     * returned.
     */
    public int nextOpcode() {
        try {

            // In every mode, on frames whose count is a multiple of 25, playback ends once more
            // than 30 whole seconds have passed since startTime. Because of integer division,
            // 30999 ms still counts as 30, so 31000 ms is the first value that ends it.
            if (Game.frameCount % 25 == 0 && ((Game.currentTime - startTime) / 1000) > 30) {
                return -1;
            }

            if (mode == 0) index++;
            else if (mode == 1) {
                return sequence.frames[index];
            } else if (mode == 2) {
                index++;
                if (index >= sequence.frames.length)
                    index = 0;

                if (((Game.currentTime - startTime) / 1000) > timeoutSeconds) {
                    return -1;
                }


            }
            // Reached when mode 0 runs past the last frame. With definition.state 2 the last frame
            // is repeated until the timeout: a timeout of 3 holds it through 2999 ms and returns
            // -1 from 3000 ms. Any other state ends at once with -1.
            if (index >= length) {
                // Here the elapsed time is in milliseconds and is compared with timeoutSeconds
                // scaled to milliseconds.
                if (definition.state == 2 && (Game.currentTime - startTime) < timeoutSeconds * 1000L)
                    return sequence.frames[this.length - 1];
                else
                    return -1;
            }

            // The effect fires when index equals triggerIndex, and triggerIndex then becomes 10000
            // so it cannot fire again. If triggerIndex is at or beyond length in mode 0, the
            // effect never fires, as with trigger 9 on a six-frame sequence.
            if (immediate) {
                if (index == triggerIndex) {
                    LoginScreen.addEffect(definition.type, 0, owner.posX, owner.posY, (byte) owner.facing, owner);
                    triggerIndex = 10000;
                }
            } else if (index == triggerIndex) {
                // Outside immediate mode, state 2 gets the command effect and any other state gets
                // the result effect, which also receives args.
                if (definition.state == 2)
                    GameWorldScreen.addCommandEffect(definition, owner);
                else
                    GameWorldScreen.addResultEffect(definition, owner, args);
                triggerIndex = 10000;
            }
            return sequence.frames[index];
        } catch (Exception ex) {
            new StringBuffer("typePlash=").append(mappedOpcode).toString();
        }
        // Any exception inside the try ends here, so the caller receives 0 rather than the -1 end
        // marker.
        return 0;
    }


    /**
     * Switches playback mode at any time; the value is read on the next nextOpcode call, with 0, 1
     * and 2 as described for the mode field.
     */
    public void setMode(byte b) {
        this.mode = b;
    }

    /**
     * Reads one sequence from the stream: a short id, a signed byte count, then count signed bytes
     * widened to shorts. Frames therefore range from -128 to 127, and a sequence holds at most 127
     * of them. The result replaces any sequence cached under the id's decimal string. A negative
     * count or an early end of stream throws, and then nothing is stored.
     */
    public static void readSequence(DataInputStream stream) {
        try {
            short id = stream.readShort();
            int count = stream.readByte();
            FrameSequence sequence = new FrameSequence();
            sequence.frames = new short[count];
            for (int op = 0; op < count; op++) {
                sequence.frames[op] = stream.readByte();
            }
            sequenceCache.put(new StringBuffer().append(id).toString(), sequence);
        } catch (Exception ex) {
        }
        return;

    }

    /**
     * Drops the whole cache; cinitclone has to run before getSequence is used again.
     */
    public static void clears() {
        sequenceCache = null;
    }
}
