/*
 * Plays a short animation for an actor's action. The constructors map the action's effect type to
 * a frame code and a trigger frame through mapFrameCode, then fetch that code's frame list from a
 * cache shared by all instances. readSequence fills the cache from server data, and loadSequence
 * asks the server for any code not yet cached. Each nextFrame call moves one step and returns the
 * frame value to draw, or -1 once the sequence is over; at the trigger frame it applies the action
 * or spawns an effect, once. setMode switches between playing once, holding and looping.
 */
package game4;

import java.io.DataInputStream;

public final class FrameSequence
{
	/**
	 * Frame lists keyed by the decimal string of the frame code, so loadSequence and readSequence
	 * must build keys the same way. readSequence is its only writer in this class, and clears sets
	 * it to null.
	 */
	private static Codec sequenceCache;

	/**
	 * Runs once at class load; cinitclone can also be called later to start over with an empty
	 * cache, which loadSequence needs after clears.
	 */
	static
	{
		Static.regClass(82);
		cinitclone();
	}

	public static void cinitclone()
	{
		sequenceCache = new Codec();
	}

	/**
	 * Supplies duration, startTime, effectType and actionType, and is passed on when the trigger
	 * frame applies the action.
	 */
	private ActionSpec source;

	/**
	 * Returns the cached frame list for a code. The placeholder built on a miss is not stored, so
	 * each call made before the reply reaches readSequence sends another request. A sequence built
	 * during that time keeps its placeholder, since nothing reloads the sequence field later.
	 */
	public static FrameData loadSequence(short frameIndex) 
	{
		FrameData f = (FrameData)sequenceCache.get(Short.toString(frameIndex));
		
		if (f == null)
		{
			// not cached yet: ask the server for it and use an empty sequence meanwhile
			Network.getInstance().requestData((byte) 97, frameIndex);
			f = new FrameData();
		}
		return f;
	}
	
	/**
	 * Frame list that nextFrame reads; set only by the constructors.
	 */
	private FrameData sequence;
	
	/**
	 * Last value set by mapFrameCode; a type with no case keeps the previous value, which is 0 on
	 * a new object.
	 */
	private short frameCode;
	
	/**
	 * Copied from source.duration. The looping mode reads it as whole seconds, while the
	 * action-type-2 hold multiplies it to milliseconds.
	 */
	private short timeLimit;
	
	/**
	 * Position in the frame list; starts at -1 so the first nextFrame call in play-once or loop
	 * mode moves it to 0.
	 */
	private int index;
	
	/**
	 * Frame count taken once at construction; the end-of-sequence test compares index against it.
	 */
	private int length;
	
	/**
	 * Frame position at which the action or effect fires. After firing it becomes 10000 so the
	 * check cannot match again, which matters in loop mode where index returns to 0.
	 */
	private int triggerIndex;

	/**
	 * When non-empty, its first element is a SkillData whose cost and tier find the target actor;
	 * the list is passed on to applyActionWithParams.
	 */
	private ObjectList params;
	private Actor owner;

	/**
	 * Set only by the four-argument constructor; makes the trigger frame spawn an effect through
	 * LoginScreen.addEffect instead of applying the action.
	 */
	private boolean detached;

	// 0: play once, 1: hold the current frame, 2: loop until timeLimit runs out
	private byte mode;

	/**
	 * Milliseconds on the GameState.currentTime clock from which the 30-second timeout, the loop
	 * time limit and the hold are all measured.
	 */
	private long startTime;

	/**
	 * Play-once sequence that applies the action at its trigger frame; when params is non-empty it
	 * first turns the owner toward the target named by the first element.
	 */
	public FrameSequence(ActionSpec source2, Actor owner, ObjectList params)
	{
		this.source = source2;
		this.params = params;
		this.owner = owner;
		this.timeLimit = source.duration;
		// mode must be reset before mapFrameCode runs, because effect type 17 sets it to 2 there.
		mode = 0;
		// A nonzero source.startTime is reused, so every time limit counts from that moment rather
		// than from this construction.
		if (source.startTime == 0)
		{
			startTime = GameState.currentTime;
		}
		else
		{
			startTime = source.startTime;
		}
		
		if (params != null && params.size() > 0)
		{
			SkillData tspugSkill = (SkillData)this.params.get(0);
			Actor target = Actor.findActor((int) tspugSkill.cost, tspugSkill.tier);
			// Returning here skips the frame lookup below, so sequence stays null and length stays
			// 0, and the effect never fires. nextFrame then returns -1 on its first call; only for
			// action type 2 or in hold mode does it throw on the null sequence, and its catch
			// returns 0 until timeLimit or the 30-second timeout ends it.
			if ( target == null ) return;
			
			// Facing changes only when the target is another actor: direction 2 when the owner has
			// the smaller posX, otherwise 0, which includes equal positions.
			if (owner != target)
			{
				if (owner.posX < target.posX)
				{
					owner.direction = 2;
					owner.targetDirection = 2;
				}
				else
				{
					owner.direction = 0;
					owner.targetDirection = 0;
				}
			}
		}
		
		// Besides returning the code, this sets triggerIndex and possibly mode, before the frame
		// list is fetched.
		short index = mapFrameCode(source.effectType);
		sequence = loadSequence(index);
		
		this.index = -1;
		this.length = sequence.frames.length;
	}

	/**
	 * Maps an effect type to the frame code of its animation and the frame at which it triggers,
	 * storing both in fields and returning the code. For example, type 37 gives code 0 and trigger
	 * 9, so the effect fires on the tenth nextFrame call if the list has at least ten frames.
	 * Several types share one row, as 3, 229, 262, 263 and 264 all give code 112 with trigger 0.
	 */
	public final short mapFrameCode(short type) 
	{
		switch (type)
		{
			case 1:
			case 37:
			case 112:
			case 270:
				frameCode = 0;
				triggerIndex = 9;
				break;
			case 2:
				frameCode = 111;
				triggerIndex = 0;
				break;
			case 3:
			case 229:
			case 262:
			case 263:
			case 264:
				frameCode = 112;
				triggerIndex = 0;
				break;
			case 4:
			case 230:
			case 246:
			case 253:
				frameCode = 113;
				triggerIndex = 4;
				break;
			case 5:
			case 231:
				frameCode = 114;
				triggerIndex = 4;
				break;
			case 6:
			case 232:
				frameCode = 115;
				triggerIndex = 0;
				break;
			case 7:
				frameCode = 4;
				triggerIndex = 0;
				break;
			case 9:
			case 53:
			case 163:
				frameCode = 6;
				triggerIndex = 6;
				break;
			case 10:
			case 234:
				frameCode = 116;
				triggerIndex = 0;
				break;
			case 11:
				frameCode = 8;
				triggerIndex = 0;
				break;
			case 12:
			case 188:
			case 220:
			case 293:
				frameCode = 134;
				triggerIndex = 6;
				break;
			case 14:
			case 44:
				frameCode = 12;
				triggerIndex = 6;
				break;
			case 15:
				frameCode = 13;
				triggerIndex = 2;
				break;
			case 16:
			case 51:
				frameCode = 14;
				triggerIndex = 6;
				break;
			// This case alone switches to loop mode; trigger 1000 is reached only if the list has
			// more than 1000 frames, since looping wraps index back to 0 at the end.
			case 17:
				frameCode = 133;
				triggerIndex = 1000;
				mode = 2;
				break;
			case 18:
				frameCode = 118;
				triggerIndex = 4;
				break;
			case 19:
				frameCode = 103;
				triggerIndex = 0;
				break;
			case 20:
				frameCode = 136;
				triggerIndex = 0;
				break;
			case 21:
			case 33:
				frameCode = 19;
				triggerIndex = 4;
				break;
			case 23:
				frameCode = 137;
				triggerIndex = 5;
				break;
			case 24:
			case 80:
				frameCode = 43;
				triggerIndex = 4;
				break;
			case 25:
			case 235:
				frameCode = 138;
				triggerIndex = 5;
				break;
			case 26:
			case 236:
				frameCode = 139;
				triggerIndex = 0;
				break;
			case 27:
				frameCode = 140;
				triggerIndex = 8;
				break;
			case 28:
				frameCode = 141;
				triggerIndex = 8;
				break;
			case 29:
				frameCode = 27;
				triggerIndex = 10;
				break;
			case 30:
				frameCode = 36;
				triggerIndex = 4;
				break;
			case 31:
			case 55:
				frameCode = 28;
				triggerIndex = 4;
				break;
			case 32:
				frameCode = 142;
				triggerIndex = 4;
				break;
			case 34:
				frameCode = 20;
				triggerIndex = 6;
				break;
			case 35:
				frameCode = 29;
				triggerIndex = 6;
				break;
			case 36:
				frameCode = 143;
				triggerIndex = 3;
				break;
			case 38:
				frameCode = 30;
				triggerIndex = 3;
				break;
			case 39:
				frameCode = 144;
				triggerIndex = 0;
				break;
			case 40:
				frameCode = 145;
				triggerIndex = 0;
				break;
			case 41:
				frameCode = 121;
				triggerIndex = 4;
				break;
			case 42:
				frameCode = 101;
				triggerIndex = 0;
				break;
			case 43:
				frameCode = 102;
				triggerIndex = 0;
				break;
			case 45:
				frameCode = 146;
				triggerIndex = 0;
				break;
			case 46:
				frameCode = 31;
				triggerIndex = 0;
				break;
			case 47:
			case 48:
				frameCode = 2;
				triggerIndex = 6;
				break;
			case 49:
			case 50:
			case 266:
			case 276:
			case 277:
			case 278:
			case 279:
				frameCode = 9;
				triggerIndex = 6;
				break;
			case 52:
			case 189:
			case 221:
			case 311:
				frameCode = 125;
				triggerIndex = 0;
				break;
			case 54:
				frameCode = 147;
				triggerIndex = 5;
				break;
			case 56:
			case 191:
			case 223:
			case 313:
				frameCode = 135;
				triggerIndex = 4;
				break;
			case 57:
			case 58:
				frameCode = 33;
				triggerIndex = 6;
				break;
			case 59:
			case 60:
				frameCode = 148;
				triggerIndex = 4;
				break;
			case 63:
			case 190:
			case 222:
			case 312:
				frameCode = 130;
				triggerIndex = 0;
				break;
			case 64:
			case 66:
				frameCode = 5;
				triggerIndex = 6;
				break;
			case 65:
			case 70:
			case 107:
				frameCode = 67;
				triggerIndex = 6;
				break;
			case 67:
			case 68:
			case 69:
			case 194:
			case 226:
			case 303:
				frameCode = 34;
				triggerIndex = 10;
				break;
			case 71:
				frameCode = 37;
				triggerIndex = 4;
				break;
			case 72:
				frameCode = 38;
				triggerIndex = 6;
				break;
			case 73:
				frameCode = 120;
				triggerIndex = 6;
				break;
			case 74:
				frameCode = 119;
				triggerIndex = 6;
				break;
			case 75:
			case 76:
				frameCode = 39;
				triggerIndex = 6;
				break;
			case 77:
				frameCode = 40;
				triggerIndex = 2;
				break;
			case 78:
				frameCode = 42;
				triggerIndex = 4;
				break;
			case 79:
				frameCode = 41;
				triggerIndex = 4;
				break;
			case 83:
				frameCode = 122;
				triggerIndex = 0;
				break;
			case 84:
			case 181:
			case 213:
			case 272:
				frameCode = 127;
				triggerIndex = 0;
				break;
			case 85:
			case 182:
				frameCode = 46;
				triggerIndex = 0;
				break;
			case 86:
			case 183:
			case 215:
			case 281:
				frameCode = 123;
				triggerIndex = 0;
				break;
			case 87:
			case 184:
			case 216:
				frameCode = 48;
				triggerIndex = 0;
				break;
			case 88:
				frameCode = 49;
				triggerIndex = 0;
				break;
			case 89:
				frameCode = 50;
				triggerIndex = 0;
				break;
			case 90:
				frameCode = 51;
				triggerIndex = 4;
				break;
			case 91:
				frameCode = 52;
				triggerIndex = 4;
				break;
			case 92:
				frameCode = 53;
				triggerIndex = 6;
				break;
			case 93:
				frameCode = 54;
				triggerIndex = 0;
				break;
			case 94:
				frameCode = 55;
				triggerIndex = 6;
				break;
			case 95:
				frameCode = 56;
				triggerIndex = 6;
				break;
			case 96:
				frameCode = 57;
				triggerIndex = 0;
				break;
			case 97:
				frameCode = 58;
				triggerIndex = 5;
				break;
			case 98:
			case 102:
				frameCode = 59;
				triggerIndex = 6;
				break;
			case 99:
				frameCode = 60;
				triggerIndex = 6;
				break;
			case 100:
				frameCode = 61;
				triggerIndex = 6;
				break;
			case 101:
				frameCode = 62;
				triggerIndex = 6;
				break;
			case 103:
				frameCode = 63;
				triggerIndex = 6;
				break;
			case 104:
				frameCode = 64;
				triggerIndex = 6;
				break;
			case 105:
				frameCode = 65;
				triggerIndex = 6;
				break;
			case 106:
				frameCode = 66;
				triggerIndex = 0;
				break;
			case 108:
				frameCode = 68;
				triggerIndex = 0;
				break;
			case 109:
			case 110:
				frameCode = 69;
				triggerIndex = 4;
				break;
			case 111:
				frameCode = 70;
				triggerIndex = 0;
				break;
			case 113:
				frameCode = 71;
				triggerIndex = 0;
				break;
			case 114:
				frameCode = 72;
				triggerIndex = 0;
				break;
			case 115:
				frameCode = 73;
				triggerIndex = 0;
				break;
			case 116:
				frameCode = 74;
				triggerIndex = 6;
				break;
			case 117:
				frameCode = 75;
				triggerIndex = 4;
				break;
			case 118:
				frameCode = 76;
				triggerIndex = 6;
				break;
			case 119:
				frameCode = 77;
				triggerIndex = 4;
				break;
			case 120:
				frameCode = 78;
				triggerIndex = 0;
				break;
			case 121:
				frameCode = 79;
				triggerIndex = 4;
				break;
			case 122:
				frameCode = 80;
				triggerIndex = 4;
				break;
			case 123:
			case 185:
			case 217:
			case 283:
				frameCode = 81;
				triggerIndex = 0;
				break;
			case 124:
			case 186:
			case 218:
			case 291:
				frameCode = 124;
				triggerIndex = 0;
				break;
			case 125:
			case 187:
				frameCode = 129;
				triggerIndex = 0;
				break;
			case 126:
			case 192:
				frameCode = 126;
				triggerIndex = 0;
				break;
			case 127:
			case 193:
			case 225:
			case 302:
				frameCode = 91;
				triggerIndex = 6;
				break;
			case 128:
				frameCode = 93;
				triggerIndex = 7;
				break;
			case 129:
				frameCode = 94;
				triggerIndex = 7;
				break;
			case 130:
				frameCode = 95;
				triggerIndex = 7;
				break;
			case 131:
				frameCode = 96;
				triggerIndex = 6;
				break;
			case 132:
				frameCode = 97;
				triggerIndex = 6;
				break;
			case 133:
				frameCode = 98;
				triggerIndex = 0;
				break;
			case 134:
			case 135:
				frameCode = 99;
				triggerIndex = 0;
				break;
			case 136:
				frameCode = 104;
				triggerIndex = 0;
				break;
			case 137:
			case 138:
				frameCode = 105;
				triggerIndex = 0;
				break;
			case 139:
				frameCode = 107;
				triggerIndex = 0;
				break;
			case 140:
				frameCode = 108;
				triggerIndex = 0;
				break;
			case 141:
				frameCode = 109;
				triggerIndex = 0;
				break;
			case 142:
				frameCode = 110;
				triggerIndex = 0;
				break;
			case 143:
				frameCode = 150;
				triggerIndex = 0;
				break;
			case 155:
				frameCode = 3;
				triggerIndex = 3;
				break;
			case 156:
				frameCode = 44;
				triggerIndex = 4;
				break;
			case 157:
				frameCode = 47;
				triggerIndex = 0;
				break;
			case 158:
				frameCode = 88;
				triggerIndex = 0;
				break;
			case 159:
				frameCode = 90;
				triggerIndex = 6;
				break;
			case 160:
				frameCode = 45;
				triggerIndex = 4;
				break;
			case 161:
				frameCode = 128;
				triggerIndex = 0;
				break;
			case 162:
				frameCode = 89;
				triggerIndex = 0;
				break;
			case 164:
			case 227:
				frameCode = 35;
				triggerIndex = 5;
				break;
			case 165:
				frameCode = 131;
				triggerIndex = 0;
				break;
			case 166:
				frameCode = 132;
				triggerIndex = 0;
				break;
			case 167:
				frameCode = 149;
				triggerIndex = 6;
				break;
			case 168:
			case 258:
				frameCode = 154;
				triggerIndex = 2;
				break;
			case 169:
			case 237:
				frameCode = 151;
				triggerIndex = 2;
				break;
			case 170:
			case 238:
				frameCode = 152;
				triggerIndex = 4;
				break;
			case 171:
			case 172:
			case 239:
			case 240:
				frameCode = 153;
				triggerIndex = 6;
				break;
			case 173:
				frameCode = 155;
				triggerIndex = 6;
				break;
			case 174:
				frameCode = 156;
				triggerIndex = 2;
				break;
			case 175:
				frameCode = 157;
				triggerIndex = 6;
				break;
			case 176:
				frameCode = 159;
				triggerIndex = 4;
				break;
			case 177:
				frameCode = 158;
				triggerIndex = 0;
				break;
			case 178:
				frameCode = 160;
				triggerIndex = 4;
				break;
			case 179:
			case 241:
				frameCode = 161;
				triggerIndex = 1;
				break;
			case 180:
			case 212:
				frameCode = 162;
				triggerIndex = 0;
				break;
			case 195:
				frameCode = 163;
				triggerIndex = 4;
				break;
			case 196:
				frameCode = 164;
				triggerIndex = 0;
				break;
			case 197:
			case 267:
			case 274:
			case 275:
				frameCode = 165;
				triggerIndex = 8;
				break;
			case 198:
				frameCode = 166;
				triggerIndex = 4;
				break;
			case 199:
				frameCode = 167;
				triggerIndex = 4;
				break;
			case 200:
				frameCode = 168;
				triggerIndex = 4;
				break;
			case 201:
				frameCode = 169;
				triggerIndex = 4;
				break;
			case 202:
				frameCode = 170;
				triggerIndex = 4;
				break;
			case 203:
				frameCode = 171;
				triggerIndex = 4;
				break;
			case 204:
				frameCode = 172;
				triggerIndex = 4;
				break;
			case 205:
				frameCode = 173;
				triggerIndex = 3;
				break;
			case 206:
			case 207:
				frameCode = 174;
				triggerIndex = 6;
				break;
			case 208:
				frameCode = 175;
				triggerIndex = 0;
				break;
			case 209:
			case 242:
				frameCode = 176;
				triggerIndex = 6;
				break;
			case 210:
			case 243:
				frameCode = 177;
				triggerIndex = 4;
				break;
			case 211:
			case 244:
				frameCode = 177;
				triggerIndex = 4;
				break;
			case 214:
			case 273:
				frameCode = 179;
				triggerIndex = 0;
				break;
			case 219:
			case 292:
				frameCode = 180;
				triggerIndex = 0;
				break;
			case 224:
			case 301:
				frameCode = 181;
				triggerIndex = 0;
				break;
			case 228:
			case 259:
			case 260:
			case 261:
				frameCode = 182;
				triggerIndex = 0;
				break;
			case 245:
			case 249:
			case 251:
			case 252:
				frameCode = 185;
				triggerIndex = 0;
				break;
			case 247:
			case 254:
				frameCode = 183;
				triggerIndex = 4;
				break;
			case 248:
			case 255:
				frameCode = 184;
				triggerIndex = 4;
				break;
			case 256:
				frameCode = 186;
				triggerIndex = 0;
				break;
			case 257:
				frameCode = 187;
				triggerIndex = 0;
				break;
			case 265:
				frameCode = 188;
				triggerIndex = 0;
				break;
			case 271:
				frameCode = 189;
				triggerIndex = 0;
				break;
			case 282:
				frameCode = 190;
				triggerIndex = 0;
				break;
			case 400:
			case 401:
				frameCode = 151;
				triggerIndex = 0;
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
				frameCode = 82;
				triggerIndex = 0;
				break;
			case 10002:
				frameCode = 83;
				triggerIndex = 0;
				break;
			case 10003:
				frameCode = 84;
				triggerIndex = 0;
				break;
			case 10004:
			case 10007:
			case 10009:
				frameCode = 85;
				triggerIndex = 0;
				break;
			case 10006:
			case 10011:
			case 10012:
			case 10015:
			case 10023:
				frameCode = 86;
				triggerIndex = 0;
				break;
			case 10019:
				frameCode = 87;
				triggerIndex = 0;
				break;
			case 10025:
				frameCode = 92;
				triggerIndex = 0;
				break;
			// Unknown types leave frameCode and triggerIndex as they were, so on a new object they
			// load code 0 and fire on the first frame.
			default:
				break;
		}
		
		return frameCode;
	}

	/**
	 * All fields keep their defaults, leaving source and sequence null.
	 */
	public FrameSequence()
	{
	}

	/**
	 * Returns the frame value to draw, -1 once the sequence has ended, or 0 if any step throws.
	 * The trigger test runs only while index is below length, so a trigger index at or past the
	 * end of the list never fires.
	 */
	public final int nextFrame() 
	{
		try
		{
			// give up on effects that have been running for more than 30 seconds
			if (GameState.frameCount % 25 == 0)
			{
				// Tested only on frames whose count is a multiple of 25, so the timeout is noticed
				// on those frames alone.
				if ((GameState.currentTime - startTime)/1000 > 30)
				{
					return -1;
				}
			}
			
			
			if (mode == 0)
			{
				index++;
			}
			else if (mode == 1)
			{
				// Hold mode neither advances nor reaches the trigger test; set before the first
				// call, index -1 throws and the catch returns 0.
				return sequence.frames[index];
			}
			else if (mode == 2)
			{
				index++;
				if (index >= sequence.frames.length)
				{
					// Wrapping keeps index below length in loop mode, so the end test below never
					// ends a loop; only the time limit does.
					index = 0;
				}
				// Here timeLimit is compared in seconds.
				if ((GameState.currentTime - startTime)/1000 > timeLimit)
				{
					// Integer division truncates: with timeLimit 3, 3999 ms elapsed gives 3, which
					// is not over the limit, so the loop ends only once 4000 ms have passed.
					return -1;
				}
			}
			
			if (index >= length)
			{
				// For action type 2, the last frame is held until timeLimit seconds have passed
				// since startTime.
				if (source.actionType == 2 && GameState.currentTime - startTime < timeLimit * 1000L)
				{
					// Here the limit is in milliseconds: with timeLimit 3 the last frame shows
					// until 3000 ms after startTime, a second before a loop with the same limit
					// would end.
					return sequence.frames[length - 1];
				}
				return -1;
			}
			
			if (detached)
			{
				// Fires at the owner's position and facing as they are on this frame.
				if (index == triggerIndex)
				{
					LoginScreen.addEffect(source.effectType, 0, owner.posX, owner.posY, (byte)owner.direction, owner);
					triggerIndex = 10000;
				}
			}
			else
			{
				if (index == triggerIndex)
				{
					// Action type 2 is applied without params; other types receive the params
					// list, which may be null.
					if (source.actionType == 2)
						GameScreen.applyAction(source, owner);
					else
						GameScreen.applyActionWithParams(source, owner, params);
					triggerIndex = 10000;
				}
			}
			
			return sequence.frames[index];
		}
		catch (Exception e)
		{
			new StringBuffer("typePlash=").append(frameCode).toString();
			// Any exception, such as an index outside the list or a null list, shows frame 0
			// instead of ending the sequence; only the 30-second check at the top still ends it.
			return 0;
		}
	}

	/**
	 * Takes 0 to play once, 1 to hold the current frame or 2 to loop; any other value leaves index
	 * where it is but still runs the end and trigger tests.
	 */
	public final void setMode(byte mode2) 
	{
		mode = mode2;
	}

	/**
	 * Same setup as the three-argument constructor but always detached, so the trigger frame
	 * spawns an effect rather than applying the action. params is stored as null and the owner is
	 * not turned toward any target.
	 */
	public FrameSequence(ActionSpec source, Actor owner, ObjectList params,
			boolean detachFrameEffects) 
	{
		this.source = source;
		this.params = null;
		this.owner = owner;
		this.timeLimit = source.duration;
		this.detached = true;
		mode = 0;
		if (source.startTime == 0)
		{
			startTime = GameState.currentTime;
		}
		else
		{
			startTime = source.startTime;
		}
		short index = mapFrameCode(source.effectType);
		sequence = loadSequence(index);
		
		this.index = -1;
		this.length = sequence.frames.length;
	}

	/**
	 * Parses one server entry: a short frame code, a signed byte count, then one signed byte per
	 * frame widened to short, so frame values run from -128 to 127 and a list holds at most 127
	 * frames. The entry is cached only after every frame is read, so a cut-off stream stores
	 * nothing, and a negative count throws when the array is made.
	 */
	public static void readSequence(DataInputStream frame) {
		try {
			short frameIndex = frame.readShort();
			byte frameCount = frame.readByte();
			FrameData frameSeq = new FrameData();
			frameSeq.frames = new short[frameCount];
			for (int i = 0; i < frameCount; i++) {
				frameSeq.frames[i] = (short) frame.readByte();
			}
			sequenceCache.put(Short.toString(frameIndex), frameSeq);
		} catch (Exception e) 
		{
			// a malformed entry is skipped
		}
	}

	/**
	 * After this, loadSequence needs cinitclone to run again before its next use, and readSequence
	 * stores nothing until then.
	 */
	public static void clears() {
		sequenceCache = null;
	}
}
