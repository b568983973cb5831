/*
 * Plays an effect animation for an actor one frame per call and spawns the effect once at a chosen
 * frame. A constructor maps ActorData.effectId to a sprite index and trigger frame through
 * mapFrameCode, then takes that sprite's FrameSequence from a static cache shared by all
 * animators. loadSequences fills the cache from stream records, and getSequence sends a request on
 * a miss. Each nextFrame call returns a frame or -1 to end; it advances by mode, fires the trigger
 * once, and ends by frame count, loopType or elapsed time.
 */
package game7;

import java.io.DataInputStream;

public final class SpriteAnimator {
	/**
	 * Replaces the shared cache with an empty one, dropping every stored sequence.
	 */
	public static void initCache() {
		cache = new Cache();
	}

	public SpriteAnimator() {
	}

	public SpriteAnimator(ActorData data, Actor actor, ObjectList params) {
		this.actorData = data;
		this.params = params;
		this.actor = actor;
		// This is in seconds. nextFrame converts between it and the millisecond clock before
		// comparing.
		this.timeoutSeconds = data.duration;
		this.mode = 0;
		// A nonzero startedAt keeps the recorded start time, so the timeouts in nextFrame count
		// from then rather than from this construction.
		if (data.startedAt == 0L) {
			this.startTime = GameState.currentTime;
		} else {
			this.startTime = data.startedAt;
		}

		// Turn the actor to face the first target
		if (params != null && params.size() > 0) {
			SpawnEntry entry = (SpawnEntry)this.params.elementAt(0);
			Actor target;
			// If the first target is not found, the constructor returns here, before the sprite
			// mapping and sequence lookup below.
			if ((target = Actor.find((int)entry.actorId, entry.actorType)) == null) {
				return;
			}

			// A self-target leaves the facing unchanged. Otherwise the actor faces 2 when its posX
			// is smaller than the target's, and 0 when it is equal or larger.
			if (this.actor != target) {
				if (this.actor.posX < target.posX) {
					this.actor.direction = 2;
					this.actor.targetDirection = 2;
				} else {
					this.actor.direction = 0;
					this.actor.targetDirection = 0;
				}
			}
		}

		// mapFrameCode must run before getSequence because it sets spriteIndex. frameIndex starts
		// at -1 so the first nextFrame call advances to frame 0.
		this.mapFrameCode(data.effectId);
		this.sequence = getSequence(this.spriteIndex);
		this.frameIndex = -1;
		this.frameCount = this.sequence.frames.length;
	}

	/**
	 * Keys are the decimal id string, the same form loadSequences stores. A miss sends request 97
	 * and returns a new FrameSequence that is not cached, so each miss sends another request until
	 * loadSequences adds the id.
	 */
	public static FrameSequence getSequence(short id) {
		FrameSequence sequence;
		if ((sequence = (FrameSequence)cache.get("" + id)) == null) {
			Network network = Network.getInstance();
			network.sendRequest((byte)97, id);
			sequence = new FrameSequence();
		}

		return sequence;
	}

	/**
	 * Sets immediate and leaves params null and the facing unchanged, so nextFrame hands the
	 * trigger to LoginScreen.addEffect instead of GameScreen2.spawnEffect.
	 */
	public SpriteAnimator(ActorData data, Actor actor, ObjectList params, boolean immediate) {
		this.actorData = data;
		this.params = null;
		this.actor = actor;
		this.timeoutSeconds = data.duration;
		this.immediate = true;
		this.mode = 0;
		if (data.startedAt == 0L) {
			this.startTime = GameState.currentTime;
		} else {
			this.startTime = data.startedAt;
		}

		this.mapFrameCode(data.effectId);
		this.sequence = getSequence(this.spriteIndex);
		this.frameIndex = -1;
		this.frameCount = this.sequence.frames.length;
	}

	// Maps an effect code to its sprite sequence and the frame that triggers the effect
	public final short mapFrameCode(short code) {
		// Codes not listed reach the default and leave spriteIndex and triggerFrame as they were,
		// which is 0 and 0 on a new animator. A triggerFrame of 0 fires on the first nextFrame
		// call.
		switch (code) {
			case 1:
			case 37:
			case 112:
			case 270:
				this.spriteIndex = 0;
				this.triggerFrame = 9;
				break;
			case 2:
				this.spriteIndex = 111;
				this.triggerFrame = 0;
				break;
			case 3:
			case 229:
			case 262:
			case 263:
			case 264:
				this.spriteIndex = 112;
				this.triggerFrame = 0;
				break;
			case 4:
			case 230:
			case 246:
			case 253:
				this.spriteIndex = 113;
				this.triggerFrame = 4;
				break;
			case 5:
			case 231:
				this.spriteIndex = 114;
				this.triggerFrame = 4;
				break;
			case 6:
			case 232:
				this.spriteIndex = 115;
				this.triggerFrame = 0;
				break;
			case 7:
				this.spriteIndex = 4;
				this.triggerFrame = 0;
				break;
			case 9:
			case 53:
			case 163:
				this.spriteIndex = 6;
				this.triggerFrame = 6;
				break;
			case 10:
			case 234:
				this.spriteIndex = 116;
				this.triggerFrame = 0;
				break;
			case 11:
				this.spriteIndex = 8;
				this.triggerFrame = 0;
				break;
			case 12:
			case 188:
			case 220:
			case 293:
				this.spriteIndex = 134;
				this.triggerFrame = 6;
				break;
			case 14:
			case 44:
				this.spriteIndex = 12;
				this.triggerFrame = 6;
				break;
			case 15:
				this.spriteIndex = 13;
				this.triggerFrame = 2;
				break;
			case 16:
			case 51:
				this.spriteIndex = 14;
				this.triggerFrame = 6;
				break;
			// loadSequences reads the frame count as a signed byte, so its sequences hold at most
			// 127 frames. Mode 2 wraps frameIndex below that count, so frame 1000 is never
			// reached, and this sprite loops until its timeout without firing.
			case 17:
				this.spriteIndex = 133;
				this.triggerFrame = 1000;
				this.mode = 2;
				break;
			case 18:
				this.spriteIndex = 118;
				this.triggerFrame = 4;
				break;
			case 19:
				this.spriteIndex = 103;
				this.triggerFrame = 0;
				break;
			case 20:
				this.spriteIndex = 136;
				this.triggerFrame = 0;
				break;
			case 21:
			case 33:
				this.spriteIndex = 19;
				this.triggerFrame = 4;
				break;
			case 23:
				this.spriteIndex = 137;
				this.triggerFrame = 5;
				break;
			case 24:
			case 80:
				this.spriteIndex = 43;
				this.triggerFrame = 4;
				break;
			case 25:
			case 235:
				this.spriteIndex = 138;
				this.triggerFrame = 5;
				break;
			case 26:
			case 236:
				this.spriteIndex = 139;
				this.triggerFrame = 0;
				break;
			case 27:
				this.spriteIndex = 140;
				this.triggerFrame = 8;
				break;
			case 28:
				this.spriteIndex = 141;
				this.triggerFrame = 8;
				break;
			case 29:
				this.spriteIndex = 27;
				this.triggerFrame = 10;
				break;
			case 30:
				this.spriteIndex = 36;
				this.triggerFrame = 4;
				break;
			case 31:
			case 55:
				this.spriteIndex = 28;
				this.triggerFrame = 4;
				break;
			case 32:
				this.spriteIndex = 142;
				this.triggerFrame = 4;
				break;
			case 34:
				this.spriteIndex = 20;
				this.triggerFrame = 6;
				break;
			case 35:
				this.spriteIndex = 29;
				this.triggerFrame = 6;
				break;
			case 36:
				this.spriteIndex = 143;
				this.triggerFrame = 3;
				break;
			case 38:
				this.spriteIndex = 30;
				this.triggerFrame = 3;
				break;
			case 39:
				this.spriteIndex = 144;
				this.triggerFrame = 0;
				break;
			case 40:
				this.spriteIndex = 145;
				this.triggerFrame = 0;
				break;
			case 41:
				this.spriteIndex = 121;
				this.triggerFrame = 4;
				break;
			case 42:
				this.spriteIndex = 101;
				this.triggerFrame = 0;
				break;
			case 43:
				this.spriteIndex = 102;
				this.triggerFrame = 0;
				break;
			case 45:
				this.spriteIndex = 146;
				this.triggerFrame = 0;
				break;
			case 46:
				this.spriteIndex = 31;
				this.triggerFrame = 0;
				break;
			case 47:
			case 48:
				this.spriteIndex = 2;
				this.triggerFrame = 6;
				break;
			case 49:
			case 50:
			case 266:
			case 276:
			case 277:
			case 278:
			case 279:
				this.spriteIndex = 9;
				this.triggerFrame = 6;
				break;
			case 52:
			case 189:
			case 221:
			case 311:
				this.spriteIndex = 125;
				this.triggerFrame = 0;
				break;
			case 54:
				this.spriteIndex = 147;
				this.triggerFrame = 5;
				break;
			case 56:
			case 191:
			case 223:
			case 313:
				this.spriteIndex = 135;
				this.triggerFrame = 4;
				break;
			case 57:
			case 58:
				this.spriteIndex = 33;
				this.triggerFrame = 6;
				break;
			case 59:
			case 60:
				this.spriteIndex = 148;
				this.triggerFrame = 4;
				break;
			case 63:
			case 190:
			case 222:
			case 312:
				this.spriteIndex = 130;
				this.triggerFrame = 0;
				break;
			case 64:
			case 66:
				this.spriteIndex = 5;
				this.triggerFrame = 6;
				break;
			case 65:
			case 70:
			case 107:
				this.spriteIndex = 67;
				this.triggerFrame = 6;
				break;
			case 67:
			case 68:
			case 69:
			case 194:
			case 226:
			case 303:
				this.spriteIndex = 34;
				this.triggerFrame = 10;
				break;
			case 71:
				this.spriteIndex = 37;
				this.triggerFrame = 4;
				break;
			case 72:
				this.spriteIndex = 38;
				this.triggerFrame = 6;
				break;
			case 73:
				this.spriteIndex = 120;
				this.triggerFrame = 6;
				break;
			case 74:
				this.spriteIndex = 119;
				this.triggerFrame = 6;
				break;
			case 75:
			case 76:
				this.spriteIndex = 39;
				this.triggerFrame = 6;
				break;
			case 77:
				this.spriteIndex = 40;
				this.triggerFrame = 2;
				break;
			case 78:
				this.spriteIndex = 42;
				this.triggerFrame = 4;
				break;
			case 79:
				this.spriteIndex = 41;
				this.triggerFrame = 4;
				break;
			case 83:
				this.spriteIndex = 122;
				this.triggerFrame = 0;
				break;
			case 84:
			case 181:
			case 213:
			case 272:
				this.spriteIndex = 127;
				this.triggerFrame = 0;
				break;
			case 85:
			case 182:
				this.spriteIndex = 46;
				this.triggerFrame = 0;
				break;
			case 86:
			case 183:
			case 215:
			case 281:
				this.spriteIndex = 123;
				this.triggerFrame = 0;
				break;
			case 87:
			case 184:
			case 216:
				this.spriteIndex = 48;
				this.triggerFrame = 0;
				break;
			case 88:
				this.spriteIndex = 49;
				this.triggerFrame = 0;
				break;
			case 89:
				this.spriteIndex = 50;
				this.triggerFrame = 0;
				break;
			case 90:
				this.spriteIndex = 51;
				this.triggerFrame = 4;
				break;
			case 91:
				this.spriteIndex = 52;
				this.triggerFrame = 4;
				break;
			case 92:
				this.spriteIndex = 53;
				this.triggerFrame = 6;
				break;
			case 93:
				this.spriteIndex = 54;
				this.triggerFrame = 0;
				break;
			case 94:
				this.spriteIndex = 55;
				this.triggerFrame = 6;
				break;
			case 95:
				this.spriteIndex = 56;
				this.triggerFrame = 6;
				break;
			case 96:
				this.spriteIndex = 57;
				this.triggerFrame = 0;
				break;
			case 97:
				this.spriteIndex = 58;
				this.triggerFrame = 5;
				break;
			case 98:
			case 102:
				this.spriteIndex = 59;
				this.triggerFrame = 6;
				break;
			case 99:
				this.spriteIndex = 60;
				this.triggerFrame = 6;
				break;
			case 100:
				this.spriteIndex = 61;
				this.triggerFrame = 6;
				break;
			case 101:
				this.spriteIndex = 62;
				this.triggerFrame = 6;
				break;
			case 103:
				this.spriteIndex = 63;
				this.triggerFrame = 6;
				break;
			case 104:
				this.spriteIndex = 64;
				this.triggerFrame = 6;
				break;
			case 105:
				this.spriteIndex = 65;
				this.triggerFrame = 6;
				break;
			case 106:
				this.spriteIndex = 66;
				this.triggerFrame = 0;
				break;
			case 108:
				this.spriteIndex = 68;
				this.triggerFrame = 0;
				break;
			case 109:
			case 110:
				this.spriteIndex = 69;
				this.triggerFrame = 4;
				break;
			case 111:
				this.spriteIndex = 70;
				this.triggerFrame = 0;
				break;
			case 113:
				this.spriteIndex = 71;
				this.triggerFrame = 0;
				break;
			case 114:
				this.spriteIndex = 72;
				this.triggerFrame = 0;
				break;
			case 115:
				this.spriteIndex = 73;
				this.triggerFrame = 0;
				break;
			case 116:
				this.spriteIndex = 74;
				this.triggerFrame = 6;
				break;
			case 117:
				this.spriteIndex = 75;
				this.triggerFrame = 4;
				break;
			case 118:
				this.spriteIndex = 76;
				this.triggerFrame = 6;
				break;
			case 119:
				this.spriteIndex = 77;
				this.triggerFrame = 4;
				break;
			case 120:
				this.spriteIndex = 78;
				this.triggerFrame = 0;
				break;
			case 121:
				this.spriteIndex = 79;
				this.triggerFrame = 4;
				break;
			case 122:
				this.spriteIndex = 80;
				this.triggerFrame = 4;
				break;
			case 123:
			case 185:
			case 217:
			case 283:
				this.spriteIndex = 81;
				this.triggerFrame = 0;
				break;
			case 124:
			case 186:
			case 218:
			case 291:
				this.spriteIndex = 124;
				this.triggerFrame = 0;
				break;
			case 125:
			case 187:
				this.spriteIndex = 129;
				this.triggerFrame = 0;
				break;
			case 126:
			case 192:
				this.spriteIndex = 126;
				this.triggerFrame = 0;
				break;
			case 127:
			case 193:
			case 225:
			case 302:
				this.spriteIndex = 91;
				this.triggerFrame = 6;
				break;
			case 128:
				this.spriteIndex = 93;
				this.triggerFrame = 7;
				break;
			case 129:
				this.spriteIndex = 94;
				this.triggerFrame = 7;
				break;
			case 130:
				this.spriteIndex = 95;
				this.triggerFrame = 7;
				break;
			case 131:
				this.spriteIndex = 96;
				this.triggerFrame = 6;
				break;
			case 132:
				this.spriteIndex = 97;
				this.triggerFrame = 6;
				break;
			case 133:
				this.spriteIndex = 98;
				this.triggerFrame = 0;
				break;
			case 134:
			case 135:
				this.spriteIndex = 99;
				this.triggerFrame = 0;
				break;
			case 136:
				this.spriteIndex = 104;
				this.triggerFrame = 0;
				break;
			case 137:
			case 138:
				this.spriteIndex = 105;
				this.triggerFrame = 0;
				break;
			case 139:
				this.spriteIndex = 107;
				this.triggerFrame = 0;
				break;
			case 140:
				this.spriteIndex = 108;
				this.triggerFrame = 0;
				break;
			case 141:
				this.spriteIndex = 109;
				this.triggerFrame = 0;
				break;
			case 142:
				this.spriteIndex = 110;
				this.triggerFrame = 0;
				break;
			case 143:
				this.spriteIndex = 150;
				this.triggerFrame = 0;
				break;
			case 155:
				this.spriteIndex = 3;
				this.triggerFrame = 3;
				break;
			case 156:
				this.spriteIndex = 44;
				this.triggerFrame = 4;
				break;
			case 157:
				this.spriteIndex = 47;
				this.triggerFrame = 0;
				break;
			case 158:
				this.spriteIndex = 88;
				this.triggerFrame = 0;
				break;
			case 159:
				this.spriteIndex = 90;
				this.triggerFrame = 6;
				break;
			case 160:
				this.spriteIndex = 45;
				this.triggerFrame = 4;
				break;
			case 161:
				this.spriteIndex = 128;
				this.triggerFrame = 0;
				break;
			case 162:
				this.spriteIndex = 89;
				this.triggerFrame = 0;
				break;
			case 164:
			case 227:
				this.spriteIndex = 35;
				this.triggerFrame = 5;
				break;
			case 165:
				this.spriteIndex = 131;
				this.triggerFrame = 0;
				break;
			case 166:
				this.spriteIndex = 132;
				this.triggerFrame = 0;
				break;
			case 167:
				this.spriteIndex = 149;
				this.triggerFrame = 6;
				break;
			case 168:
			case 258:
				this.spriteIndex = 154;
				this.triggerFrame = 2;
				break;
			case 169:
			case 237:
				this.spriteIndex = 151;
				this.triggerFrame = 2;
				break;
			case 170:
			case 238:
				this.spriteIndex = 152;
				this.triggerFrame = 4;
				break;
			case 171:
			case 172:
			case 239:
			case 240:
				this.spriteIndex = 153;
				this.triggerFrame = 6;
				break;
			case 173:
				this.spriteIndex = 155;
				this.triggerFrame = 6;
				break;
			case 174:
				this.spriteIndex = 156;
				this.triggerFrame = 2;
				break;
			case 175:
				this.spriteIndex = 157;
				this.triggerFrame = 6;
				break;
			case 176:
				this.spriteIndex = 159;
				this.triggerFrame = 4;
				break;
			case 177:
				this.spriteIndex = 158;
				this.triggerFrame = 0;
				break;
			case 178:
				this.spriteIndex = 160;
				this.triggerFrame = 4;
				break;
			case 179:
			case 241:
				this.spriteIndex = 161;
				this.triggerFrame = 1;
				break;
			case 180:
			case 212:
				this.spriteIndex = 162;
				this.triggerFrame = 0;
				break;
			case 195:
				this.spriteIndex = 163;
				this.triggerFrame = 4;
				break;
			case 196:
				this.spriteIndex = 164;
				this.triggerFrame = 0;
				break;
			case 197:
			case 267:
			case 274:
			case 275:
				this.spriteIndex = 165;
				this.triggerFrame = 8;
				break;
			case 198:
				this.spriteIndex = 166;
				this.triggerFrame = 4;
				break;
			case 199:
				this.spriteIndex = 167;
				this.triggerFrame = 4;
				break;
			case 200:
				this.spriteIndex = 168;
				this.triggerFrame = 4;
				break;
			case 201:
				this.spriteIndex = 169;
				this.triggerFrame = 4;
				break;
			case 202:
				this.spriteIndex = 170;
				this.triggerFrame = 4;
				break;
			case 203:
				this.spriteIndex = 171;
				this.triggerFrame = 4;
				break;
			case 204:
				this.spriteIndex = 172;
				this.triggerFrame = 4;
				break;
			case 205:
				this.spriteIndex = 173;
				this.triggerFrame = 3;
				break;
			case 206:
			case 207:
				this.triggerFrame = 6;
				this.spriteIndex = 174;
				break;
			case 208:
				this.spriteIndex = 175;
				this.triggerFrame = 0;
				break;
			case 209:
			case 242:
				this.spriteIndex = 176;
				this.triggerFrame = 6;
				break;
			case 210:
			case 243:
				this.spriteIndex = 177;
				this.triggerFrame = 4;
				break;
			case 211:
			case 244:
				this.spriteIndex = 177;
				this.triggerFrame = 4;
				break;
			case 214:
			case 273:
				this.spriteIndex = 179;
				this.triggerFrame = 0;
				break;
			case 219:
			case 292:
				this.spriteIndex = 180;
				this.triggerFrame = 0;
				break;
			case 224:
			case 301:
				this.spriteIndex = 181;
				this.triggerFrame = 0;
				break;
			case 228:
			case 259:
			case 260:
			case 261:
				this.spriteIndex = 182;
				this.triggerFrame = 0;
				break;
			case 245:
			case 249:
			case 251:
			case 252:
				this.spriteIndex = 185;
				this.triggerFrame = 0;
				break;
			case 247:
			case 254:
				this.spriteIndex = 183;
				this.triggerFrame = 4;
				break;
			case 248:
			case 255:
				this.spriteIndex = 184;
				this.triggerFrame = 4;
				break;
			case 256:
				this.spriteIndex = 186;
				this.triggerFrame = 0;
				break;
			case 257:
				this.spriteIndex = 187;
				this.triggerFrame = 0;
				break;
			case 265:
				this.spriteIndex = 188;
				this.triggerFrame = 0;
				break;
			case 271:
				this.spriteIndex = 189;
				this.triggerFrame = 0;
				break;
			case 282:
				this.spriteIndex = 190;
				this.triggerFrame = 0;
				break;
			// Sprites can be shared with different triggers: 400 and 401 use sprite 151 with
			// trigger 0, while 169 and 237 use it with trigger 2.
			case 400:
			case 401:
				this.spriteIndex = 151;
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
				this.spriteIndex = 82;
				this.triggerFrame = 0;
				break;
			case 10002:
				this.spriteIndex = 83;
				this.triggerFrame = 0;
				break;
			case 10003:
				this.spriteIndex = 84;
				this.triggerFrame = 0;
				break;
			case 10004:
			case 10007:
			case 10009:
				this.spriteIndex = 85;
				this.triggerFrame = 0;
				break;
			case 10006:
			case 10011:
			case 10012:
			case 10015:
			case 10023:
				this.spriteIndex = 86;
				this.triggerFrame = 0;
				break;
			case 10019:
				this.spriteIndex = 87;
				this.triggerFrame = 0;
				break;
			case 10025:
				this.spriteIndex = 92;
				this.triggerFrame = 0;
				break;
			default:
				break;
		}

		return this.spriteIndex;
	}

	/**
	 * Meant to be called once per tick. The value returned is the sequence entry at frameIndex, or
	 * -1 when the animation should stop.
	 */
	public final int nextFrame() {
		try {
			// Every 25th tick, give up on animations older than 30 seconds
			if (GameState.frameCounter % 25 == 0) {
				// Whole seconds, so the test needs at least 31000 ms. Because it runs only when
				// frameCounter is a multiple of 25, an old animation can keep returning frames for
				// up to 24 more ticks.
				long elapsedSeconds = (GameState.currentTime - this.startTime) / 1000L;
				if (elapsedSeconds > 30L) {
					return -1;
				}
			}

			// Mode 0 plays once. Mode 1 repeats frames[frameIndex] without advancing, firing or
			// checking the end. Mode 2 loops.
			if (this.mode == 0) {
				++this.frameIndex;
			} else if (this.mode == 1) {
				return this.sequence.frames[this.frameIndex];
			} else if (this.mode == 2) {
				++this.frameIndex;
				// Wrapping keeps frameIndex below frameCount, so in mode 2 the end check below
				// never applies and only the timeouts stop it.
				if (this.frameIndex >= this.sequence.frames.length) {
					this.frameIndex = 0;
				}

				// Integer division again: with timeoutSeconds 3, this returns -1 once 4000 ms have
				// passed.
				if ((GameState.currentTime - this.startTime) / 1000L > this.timeoutSeconds) {
					return -1;
				}
			}

			// Example in mode 0 with 10 frames and timeoutSeconds 3: calls 1 to 10 return entries
			// 0 to 9. Later calls return entry 9 while under 3000 ms for loopType 2, otherwise -1.
			// This test uses milliseconds, so it ends at 3000 ms, not 4000 as in mode 2.
			if (this.frameIndex >= this.frameCount) {
				// After the last frame, loopType 2 holds the final frame while the elapsed time is
				// below timeoutSeconds. Otherwise it returns -1 to end.
				return this.actorData.loopType == 2 && GameState.currentTime - this.startTime < this.timeoutSeconds * 1000L ? this.sequence.frames[this.frameCount - 1] : -1;
			} else {
				if (this.immediate) {
					// The effect is added at the actor's current position and direction at the
					// moment the trigger frame is reached.
					if (this.frameIndex == this.triggerFrame) {
						LoginScreen.addEffect(this.actorData.effectId, 0, this.actor.posX, this.actor.posY, (byte)this.actor.direction, this.actor);
						// 10000 lies past any frame index of a sequence loaded by loadSequences,
						// so the trigger fires only once. Without this reset, mode 2 would fire
						// again on every loop.
						this.triggerFrame = 10000;
					}
				} else if (this.frameIndex == this.triggerFrame) {
					// loopType 2 spawns without the target list; other loop types pass params as
					// given to the constructor.
					if (this.actorData.loopType == 2) {
						GameScreen2.spawnEffect(this.actorData, this.actor);
					} else {
						byte loopType = this.actorData.loopType;
						GameScreen2.spawnEffect(this.actorData, this.actor, this.params);
					}

					this.triggerFrame = 10000;
				}

				return this.sequence.frames[this.frameIndex];
			}
		} catch (Exception e) {
			new StringBuffer("typePlash=").append(this.spriteIndex).toString();
			return 0;
		}
	}

	/**
	 * Can change at any time. Mode 1 freezes on frames[frameIndex], and switching back to 0
	 * resumes counting from that index.
	 */
	public final void setMode(byte mode) {
		this.mode = mode;
	}

	/**
	 * Reads one record: a short id, a signed byte count, then that many signed bytes as frame
	 * values (-128 to 127). A record whose id is already cached replaces the old sequence.
	 */
	public static void loadSequences(DataInputStream stream) {
		try {
			short id = stream.readShort();
			byte count = stream.readByte();
			FrameSequence sequence = new FrameSequence();
			sequence.frames = new short[count];

			for (int i = 0; i < count; ++i) {
				sequence.frames[i] = stream.readByte();
			}

			// The sequence is stored only after all its frames are read. A stream that ends early,
			// a negative count, or a null cache after clears throws, is caught, and stores
			// nothing.
			cache.put("" + id, sequence);
		} catch (Exception e) {
		}

	}

	/**
	 * After this, initCache must run again before getSequence, which would throw, or
	 * loadSequences, which would store nothing.
	 */
	public static void clears() {
		cache = null;
	}

	static {
		// Runs once when the class loads, so the cache exists before any animator or loader uses
		// it.
		Static.regClass(82);
		initCache();
	}

	private ActorData actorData;
	private FrameSequence sequence;
	private short spriteIndex;
	private short timeoutSeconds;
	private int frameIndex;
	private int frameCount;
	/**
	 * Set by mapFrameCode and replaced by 10000 once the effect has fired.
	 */
	private int triggerFrame;
	private ObjectList params;
	private Actor actor;
	private boolean immediate;
	private byte mode;
	/**
	 * Milliseconds on GameState.currentTime's clock, taken at construction or from
	 * ActorData.startedAt.
	 */
	private long startTime;
	/**
	 * Shared by every animator and keyed by the decimal sprite id string.
	 */
	private static Cache cache;
}
