/*
 * Prepares one actor for the action picked by its kind value. setupAction reads kind, mode, side,
 * owner, lastOwner, target and targetX/targetY, then writes the sprite layers, timer, frameTicks,
 * interval, velocities, flag and helper fields that the actor's other code works from. Many kinds
 * hand the whole setup to a private helper. Some also spawn an effect through Effects or add
 * particles to the particles list. mode must already hold its value when setupAction runs, because
 * many branches read it, and kinds 11 and 123 rewrite it here.
 */
package game.ui;

// Drives actor behaviour. setupAction() picks the sprites, timing and movement of the action
// selected by kind.
public final class ActorBrain extends Actor2 {
	/**
	 * Variant selector that many kinds read to pick a grid or a timing. Some kinds use it as a
	 * number instead: kind 17 takes it as the timer, the fan kinds copy it into cooldown, and kind
	 * 11 overwrites it with a grid index.
	 */
	private byte mode = 0;
	/**
	 * Kinds 11, 95, 111 and 146 append the particles they create during setup to this list.
	 */
	private ObjectList particles = new ObjectList();
	private ObjectList extraParticles = new ObjectList();
	/**
	 * Starting offset that kinds 13 and 20 draw at random; kind 13 bounds the draw by the sprite's
	 * frame count.
	 */
	private int delay = 0;
	private int counter = 0;
	/**
	 * Enemy this action aims at or is placed on. When it is null, kinds 13 and 27 keep the targetX
	 * and targetY already set, but kinds 149, 150, 151, 152, 153, 156 and 158 read it without a
	 * check, so it must be set before those kinds run.
	 */
	private Enemy target;
	/**
	 * Per-step table for the kinds that set it. Where timer is set to the table's length, the
	 * action lasts one step per entry, so adding or removing entries changes its duration.
	 */
	private int[] pattern;
	/**
	 * Like pattern, but each step holds a list of values, which may be empty; in this method only
	 * kind 136 fills it.
	 */
	private int[][] grid;
	private long timestamp;
	/**
	 * Shot count handed to spawnFan by kinds 30, 85, 144 and 145: 8 for kind 144 and 4 for the
	 * other three.
	 */
	private int burstCount = 0;
	private int step;
	/**
	 * The fan kinds copy mode into this field before calling spawnFan.
	 */
	private int cooldown;
	/**
	 * Passed to spawnFan as its second argument: 15 for kind 144 and 10 for the other fan kinds.
	 */
	private int cooldown2;
	/**
	 * Passed to spawnFan as its third argument: 15 for kind 145 and 20 for the other fan kinds.
	 */
	private int lives;

	/**
	 * Kinds with no case here, such as 43, 67, 94, 165, any value above 176 or any negative value,
	 * fall to default and change nothing. Kinds 129 and 166 also leave every field untouched.
	 */
	private void setupAction() {
		// dx and dy are computed before any case moves x or refreshes targetX, so they describe
		// the starting offset. Only kind 23 uses them; the kinds that refresh the target work out
		// their own vector afterwards.
		int dx = this.targetX - this.x;
		int dy = this.targetY - this.y;
		switch(this.kind) {
		case 0:
			// Plain single-layer setup: a grid, a tick count and a timer. Many later cases repeat
			// this shape with different numbers.
			this.frameTicks = 2;
			this.timer = 6;
			this.sprite = new SkillGrid(0x3, 0x1E, 0x32);
			break;
		case 1:
			this.frameTicks = 1;
			this.timer = 4;
			this.sprite = new SkillGrid(0x6, 0x26, 0x26);
			break;
		case 2:
			// Kind 2 sets two layers and a timer but leaves frameTicks at whatever value it
			// already held.
			this.sprite = new SkillGrid(0xC3, 0x28, 0x1B, 0x28, 0x1B);
			this.sprite2 = new SkillGrid(0x20, 0x2D, 0x2D, 0x22, 0x22);
			this.timer = 5;
			break;
		case 3:
			this.sprite = new SkillGrid(0x12, 0x14, 0x15);
			this.frameTicks = 1;
			this.timer = 4;
			break;
		case 4:
			this.sprite = new SkillGrid(0x13, 0x32, 0x36, 0x23, 0x26);
			// Any mode above 0 swaps the grid and spawns effect 47 with mode - 1 as its variant,
			// so mode 1 passes 0 to the effect.
			if(this.mode > 0) {
				this.sprite = new SkillGrid(0x6B, 0x32, 0x36, 0x26, 0x29);
				Effects.spawnEffect((short)47, (byte)(this.mode - 1), this.x, this.y, this.side, this.owner);
			}

			this.frameTicks = 1;
			this.timer = 5;
			break;
		case 5:
			this.sprite = new SkillGrid(0x15, 0x14, 0x15);
			this.frameTicks = 1;
			this.timer = 4;
			break;
		case 6:
			// Kind 6 and kind 87 are the two kinds here that move the actor onto coordinates a
			// hundred times larger before calling initSpeed.
			this.interval = 100;
			this.sprite = new SkillGrid(0x12A, 0x18, 0x18, 0x6);
			// Modes 1 to 3 add a second layer; modes 2 and 3 also swap the base grid, and only
			// mode 3 adds a third layer. Mode 0 and every other value keep just the base grid.
			if(this.mode == 1 || this.mode == 2 || this.mode == 3) {
				if(this.mode == 2 || this.mode == 3) {
					this.sprite = new SkillGrid(0x12B, 0x1A, 0x1A, 0x2);
				}

				this.sprite2 = new SkillGrid(0x1B, 0x18, 0x18);
				if(this.mode == 3) {
					this.sprite3 = new SkillGrid(0x146, 0x1A, 0x1A, 0x3);
				}
			}

			// The owner's palette is copied only when an owner exists; otherwise the palette keeps
			// its current value.
			if(this.owner != null) {
				super.palette = this.owner.palette;
			}

			this.frameTicks = 1;
			this.timer = MathUtil.randomRange(0xC, 20);
			// x and y are multiplied by 100 before initSpeed runs, so initSpeed sees the scaled
			// position. For example, an actor at x 37 ends up with x 3700.
			this.x *= 100;
			this.y *= 100;
			this.initSpeed();
			break;
		case 7:
			// lastOwner is copied from owner and read at once for y, so kind 7 needs a non-null
			// owner.
			this.lastOwner = this.owner;
			this.sprite = new SkillGrid(0xC, 0xF, 0xF);
			this.interval = 0x18;
			this.timer = 20;
			this.y -= 6;
			// Shifts the actor 20 units horizontally: left when side is 0, right for any other
			// side.
			if(this.side == 0) {
				this.x -= 20;
			} else {
				this.x += 20;
			}

			// The final y comes from the owner's y minus half the owner's height, measured from
			// the owner and not from the actor's current y.
			this.y = this.lastOwner.y - this.lastOwner.height / 2;
			break;
		case 8:
			this.sprite = new SkillGrid(0x1E, 0x26, 0x26);
			this.frameTicks = 2;
			this.timer = 6;
			break;
		case 9:
			this.sprite = new SkillGrid(0x22, 0x3E, 0x40, 0x2D, 0x2E);
			this.frameTicks = 2;
			this.timer = 6;
			break;
		case 10:
			// The grid index is 0xF plus a random draw, so the image varies from one spawn to the
			// next.
			this.sprite = new SkillGrid(0xF + MathUtil.random(3), 0x37, 0x37, 0x28, 0x28);
			this.frameTicks = 2;
			this.timer = 6;
			break;
		case 11:
			// mode becomes 14 plus twice the random draw, an even value from 14 upward. Only 14
			// builds the spark's grid from three arguments; any other value uses the five-argument
			// form. For example, a draw of 1 gives mode 16 and the five-argument form.
			this.mode = (byte)(14 + (MathUtil.random(2) << 1));
			// The spark starts at the actor's position with life 6 and goes into particles, and
			// effect 93 is spawned alongside it.
			Particle spark;
			(spark = new Particle()).x = this.x;
			spark.y = this.y;
			spark.life = 6;
			if(this.mode == 14) {
				spark.sprite = new SkillGrid(this.mode, 0x37, 0x37);
			} else {
				spark.sprite = new SkillGrid(this.mode, 0x37, 0x37, 0x28, 0x28);
			}

			this.particles.add(spark);
			this.frameTicks = 2;
			this.timer = 6;
			Effects.spawnEffect((short)93, 0, this.x, this.y, this.side, this.owner);
			break;
		case 12:
			this.sprite = new SkillGrid(0x24, 0x1C, 0x1C);
			// Mode 1 swaps the grid and spawns effect 36 at the actor's position.
			if(this.mode == 1) {
				this.sprite = new SkillGrid(0x6A, 0x1C, 0x1C);
				Effects.spawnEffect((short)36, 0, this.x, this.y, this.side, this.owner);
			}

			this.frameTicks = 2;
			this.timer = 6;
			break;
		case 13:
			// The target's current x, and its y raised by half its height, replace targetX and
			// targetY. Without a target, the earlier values stay.
			if(this.target != null) {
				this.targetX = this.target.x;
				this.targetY = this.target.y - this.target.height / 2;
			}

			// This aim vector is computed after the refresh above, unlike dx and dy at the top, so
			// it points at the target's present position.
			int aimDx = this.targetX - this.x;
			int aimDy = this.targetY - this.y;
			// Modes outside 3 to 5 use the 0x2C base: mode 1 adds a second layer, and mode 2 adds
			// a second and a third. Modes 3 to 5 always get both extra layers on a different base,
			// and mode 5 then replaces the second layer.
			if(this.mode != 3 && this.mode != 4 && this.mode != 5) {
				if(this.mode == 1 || this.mode == 2) {
					this.sprite2 = new SkillGrid(0x45, 0xE, 0x30);
					if(this.mode == 2) {
						this.sprite3 = new SkillGrid(0x1B, 0x18, 0x20);
					}
				}

				this.sprite = new SkillGrid(0x2C, 0x19, 0xF);
			} else {
				this.sprite2 = new SkillGrid(0x45, 0xE, 0x30);
				this.sprite3 = new SkillGrid(0x1B, 0x18, 0x20);
				this.sprite = new SkillGrid(0x113, 0x23, 0x19);
				if(this.mode == 4 || this.mode == 5) {
					this.sprite = new SkillGrid(0x13E, 0x23, 0x19);
				}

				if(this.mode == 5) {
					this.sprite2 = new SkillGrid(0x19A, 0x3);
				}
			}

			this.frameTicks = 1;
			this.interval = 12;
			// spawnAt receives the aim vector. delay then draws a random start bounded by
			// sprite.count, which needs sprite set first, as every branch above does.
			this.spawnAt(aimDx, aimDy, null);
			this.delay = MathUtil.random(this.sprite.count);
			break;
		case 14:
			this.sprite = new SkillGrid(0x2A, 0x35, 0x30);
			super.vy = 4;
			this.timer = 4;
			this.frameTicks = 2;
			break;
		case 15:
			// Kind 15 only records the owner as lastOwner and sets a 15-step timer; no sprite is
			// chosen here.
			this.lastOwner = this.owner;
			this.timer = 15;
			break;
		case 16:
			this.timer = 3;
			// A negative mode picks the first grid; zero or a positive mode picks the second.
			if(this.mode < 0) {
				this.sprite = new SkillGrid(0x12D, 0x50, 0x20, 0x3);
			} else {
				this.sprite = new SkillGrid(0x12C, 0x50, 0x19, 0x3);
			}

			if(this.owner != null) {
				super.palette = this.owner.palette;
			}

			this.frameTicks = 2;
			// The actor moves left at 4 by default and right only when side is 2, so side 0 and
			// side 1 both move left.
			this.vx = -4;
			if(this.side == 2) {
				this.vx = 4;
			}
			break;
		case 17:
			this.sprite = new SkillGrid(0x27, 0x35, 0x1C);
			// The timer comes straight from mode, so mode 0 gives a zero timer and a negative mode
			// gives a negative one; flag is also set to -1.
			this.timer = this.mode;
			this.flag = -1;
			break;
		case 18:
			this.sprite = new SkillGrid(0x21, 0x3E, 0x2A, 0x28, 0x1B);
			this.timer = 10;
			this.frameTicks = 2;
			super.vy = -2;
			break;
		case 19:
			// Modes 0 and 1 each pick a pair of layers; any other mode leaves sprite and sprite2
			// as they were.
			if(this.mode == 0) {
				this.sprite = new SkillGrid(0xE, 0x37, 0x37);
				this.sprite2 = new SkillGrid(0xF, 0x37, 0x37, 0x28, 0x28);
			} else if(this.mode == 1) {
				this.sprite = new SkillGrid(0x10, 0x37, 0x37, 0x28, 0x28);
				this.sprite2 = new SkillGrid(0x11, 0x37, 0x37, 0x28, 0x28);
			}

			this.timer = 8;
			this.frameTicks = 2;
			break;
		case 20:
			this.sprite = new SkillGrid(0x31, 0x46, 0x46, 0x32, 0x32);
			this.frameTicks = 2;
			this.timer = 6;
			// delay gets a random starting value.
			this.delay = MathUtil.random(8);
			break;
		case 21:
			// Kinds 21, 22, 24 and many later ones delegate their entire setup to a helper and set
			// nothing else in this method.
			this.spawnBurst();
			break;
		case 22:
			this.spawnSpread();
			break;
		case 23:
			// The order is interval 14, then initSprites, then spawnAt with the dx and dy taken at
			// the start of the call.
			this.interval = 14;
			this.initSprites();
			this.spawnAt(dx, dy, null);
			break;
		case 24:
			this.setupSprites();
			break;
		case 25:
			// Mode 4 uses a single grid of its own. Modes 1 to 3 layer extras onto the 0x44 grid
			// in the same way as kind 13's lower modes.
			if(this.mode == 4) {
				this.sprite = new SkillGrid(0x119, 0x1D, 0x32);
			} else {
				this.sprite = new SkillGrid(0x44, 0x1C, 0x2C);
				if(this.mode == 1 || this.mode == 2 || this.mode == 3) {
					this.sprite2 = new SkillGrid(0x45, 0xE, 0x30);
					if(this.mode == 2 || this.mode == 3) {
						this.sprite3 = new SkillGrid(0x1B, 0x18, 0x20);
					}
				}
			}

			// ox sits 5 units off the actor's x: x + 5 for side 0 and x - 5 for any other side.
			this.ox = this.x - 5;
			if(this.side == 0) {
				this.ox = this.x + 5;
			}

			this.frameTicks = 2;
			this.timer = 6;
			// Mode 3 shortens the timer from 6 to 4.
			if(this.mode == 3) {
				this.timer = 4;
			}
			break;
		case 26:
			// Modes 2, 3 and 4 each pick a square grid; every other mode, including 1, uses the
			// five-argument grid.
			if(this.mode == 2) {
				this.sprite = new SkillGrid(0x116, 0x46, 0x46);
			} else if(this.mode == 3) {
				this.sprite = new SkillGrid(0x117, 0x46, 0x46);
			} else if(this.mode == 4) {
				this.sprite = new SkillGrid(0x1A4, 0x46, 0x46);
			} else {
				this.sprite = new SkillGrid(0x46, 0x34, 0x3C, 0x24, 0x29);
			}

			this.frameTicks = 1;
			this.timer = 6;
			// The default pattern has five entries against a timer of 6. Mode 1 switches to a
			// three-entry pattern and a timer of 4.
			this.pattern = new int[]{0, 1, 2, 0, 3};
			if(this.mode == 1) {
				this.timer = 4;
				this.pattern = new int[]{0, 2, 0};
			}
			break;
		case 27:
			// Unlike kind 13, this chase aims at the target's y itself, with no half-height
			// offset.
			if(this.target != null) {
				this.targetX = this.target.x;
				this.targetY = this.target.y;
			}

			int chaseDx = this.targetX - this.x;
			int chaseDy = this.targetY - this.y;
			this.sprite = new SkillGrid(0x48, 0x20, 0x3C);
			this.sprite2 = new SkillGrid(0x1B, 0x18, 0x20);
			this.frameTicks = 2;
			this.interval = 12;
			this.spawnAt(chaseDx, chaseDy, null);
			break;
		case 28:
			this.frameTicks = 1;
			this.sprite = new SkillGrid(0x9, 0x3F, 0x15);
			this.timer = 24;
			super.vy = -3;
			// The actor starts at lastOwner's mid-height when lastOwner is set; in this method
			// kinds 7, 15, 33, 44 and 51 set it. Otherwise the current x and y are kept.
			if(this.lastOwner != null) {
				this.x = this.lastOwner.x;
				this.y = this.lastOwner.y - this.lastOwner.height / 2;
			}

			Effects.spawnEffect((short)50, 0, this.x, this.y, this.side, this.owner);
			break;
		case 29:
			// ox and oy keep the starting position for later steps.
			this.ox = this.x;
			this.oy = this.y;
			this.timer = 20;
			this.sprite = new SkillGrid(0x4A, 0x3C, 0x4A);
			this.sprite2 = new SkillGrid(0x4B, 0x52, 0x19);
			this.sprite3 = new SkillGrid(0x12, 0x14, 0x15);
			break;
		case 30:
			// Fan setup shared with kinds 85, 144 and 145. cooldown copies mode, and ox and oy
			// hold the position scaled by a thousand, so x 12 becomes 12000. interval, cooldown2,
			// lives and burstCount are stored and also passed to spawnFan, whose fourth argument
			// is 0 here and 10 in kind 85.
			this.cooldown = this.mode;
			this.ox = this.x * 1000;
			this.oy = this.y * 1000;
			this.timer = MathUtil.randomRange(4, 6);
			this.interval = 5;
			this.cooldown2 = 10;
			this.lives = 20;
			this.burstCount = 4;
			this.spawnFan(this.interval, this.cooldown2, this.lives, 0, this.burstCount);
			break;
		case 31:
			this.spawnHover();
			break;
		case 32:
			this.spawnDrop();
			break;
		case 33:
			this.timer = 8;
			this.lastOwner = this.owner;
			break;
		case 34:
			this.sprite = new SkillGrid(0x68, 0x1E, 0x1E);
			this.frameTicks = 2;
			this.timer = 6;
			break;
		case 35:
			this.sprite = new SkillGrid(0x59, 0x1C, 0x2C);
			this.frameTicks = 2;
			this.timer = 6;
			break;
		case 36:
			// Mode 1 picks the alternate grid; every other mode picks the default one.
			if(this.mode == 1) {
				this.sprite = new SkillGrid(0x11B, 0x16, 0x1C);
			} else {
				this.sprite = new SkillGrid(0x4E, 0x16, 0x1C);
			}

			// The actor gets a random sideways drift, an upward start speed of 3 and a random
			// timer of 7 to 12.
			this.vx = MathUtil.randomSigned(2);
			super.vy = -3;
			this.timer = MathUtil.randomRange(7, 12);
			break;
		case 37:
			this.ox = this.x;
			this.oy = this.y;
			this.timer = 20;
			this.sprite = new SkillGrid(0x45, 0xE, 0x30);
			// Mode 1 adds a two-size second layer and a third layer; other modes add only a
			// smaller second layer.
			if(this.mode == 1) {
				this.sprite2 = new SkillGrid(0x67, 0x23, 0x13, 0x23, 0x13);
				this.sprite3 = new SkillGrid(0x12, 0x14, 0x15);
			} else {
				this.sprite2 = new SkillGrid(0x66, 0x23, 0x13);
			}
			break;
		case 38:
			this.timer = 5;
			// Mode 3 and the final else branch build the same grid, so mode 0 and mode 3 look
			// alike.
			if(this.mode == 1) {
				this.sprite = new SkillGrid(0x68, 0x1E, 0x1E);
			} else if(this.mode == 2) {
				this.sprite = new SkillGrid(0xF3, 0x24, 0x24);
			} else if(this.mode == 3) {
				this.sprite = new SkillGrid(0x52, 0x1E, 0x1E);
			} else {
				this.sprite = new SkillGrid(0x52, 0x1E, 0x1E);
			}
			break;
		case 39:
			this.timer = 8;
			// The actor is placed 20 units above the target's top, which is the target's y minus
			// its full height. Without a target, the position is left unchanged.
			if(this.target != null) {
				this.x = this.target.x;
				this.y = this.target.y - this.target.height - 20;
			}

			if(this.mode == 3) {
				this.sprite = new SkillGrid(0x19, 0x50, 0x28);
			} else if(this.mode == 2) {
				this.sprite = new SkillGrid(0x148, 0x26, 0x1B);
			} else {
				this.sprite = new SkillGrid(0x5F, 0x20, 0x1B);
			}
			break;
		case 40:
			this.timer = 6;
			if(this.target != null) {
				this.x = this.target.x;
				this.y = this.target.y - this.target.height - 20;
			}

			// Mode 2 swaps both the first and second layers; the third layer is the same for every
			// mode.
			if(this.mode == 2) {
				this.sprite = new SkillGrid(0x148, 0x26, 0x1B);
				this.sprite2 = new SkillGrid(0x149, 0x38, 0x1F);
			} else {
				this.sprite = new SkillGrid(0x5F, 0x20, 0x1B);
				this.sprite2 = new SkillGrid(0x61, 0x38, 0x1F);
			}

			this.sprite3 = new SkillGrid(0x60, 0x1C, 0x4F, 0x1);
			break;
		case 41:
			this.timer = 4;
			this.sprite = new SkillGrid(0x5D, 0x40, 0x30, 0x29, 0x1F);
			break;
		case 42:
			this.timer = 4;
			this.sprite = new SkillGrid(0x62, 0x4E, 0x46, 0x38, 0x32);
			break;
		case 44:
			this.timer = 9;
			this.lastOwner = this.owner;
			break;
		case 45:
			this.flag = -1;
			this.sprite = new SkillGrid(0xA8, 0x70, 0x45, 0x59, 0x37);
			this.timer = 8;
			this.frameTicks = 2;
			break;
		case 46:
		case 159:
			// Kinds 46 and 159 share the playFanfare setup.
			this.playFanfare();
			break;
		case 47:
			this.spawnTriple();
			break;
		case 48:
			this.spawnChasers();
			break;
		case 49:
			this.aimAtTarget();
			break;
		case 50:
			this.spawnRain();
			break;
		case 51:
			// Same placement as kind 7: it needs an owner, shifts 20 units by side and puts y at
			// the owner's mid-height, then adds two layers.
			this.lastOwner = this.owner;
			this.timer = 16;
			if(this.side == 0) {
				this.x -= 20;
			} else {
				this.x += 20;
			}

			this.y = this.lastOwner.y - this.lastOwner.height / 2;
			this.sprite2 = new SkillGrid(0x17, 0x18, 0x18);
			this.sprite = new SkillGrid(0x1B, 0x18, 0x18);
			break;
		case 52:
			this.sprite = new SkillGrid(0x76, 0x3E, 0x40, 0x2F, 0x30);
			this.timer = 8;
			this.frameTicks = 2;
			// Kind 58 spawns the same effect 63 with a different grid.
			Effects.spawnEffect((short)63, 0, this.x, this.y, this.side, this.owner);
			break;
		case 53:
			this.sprite = new SkillGrid(0x79, 0x20, 0x20);
			this.timer = 12;
			this.frameTicks = 2;
			break;
		case 54:
			this.spawnHorde();
			break;
		case 55:
			this.sprite = new SkillGrid(0x64, 0xF, 0x14);
			this.timer = 10;
			this.frameTicks = 2;
			if(this.target != null) {
				this.x = this.target.x;
				this.y = this.target.y;
			}
			break;
		case 56:
			this.sprite = new SkillGrid(0x8, 0x28, 0x2F, 0x28, 0x2F);
			this.timer = 4;
			// The target's hit is marked pending only when a target exists and its state is not 4.
			if(this.target != null && this.target.state != 4) {
				this.target.hitPending = true;
			}
			break;
		case 57:
			this.sprite = new SkillGrid(0x6B, 0x32, 0x36, 0x26, 0x29);
			this.timer = 10;
			this.frameTicks = 2;
			break;
		case 58:
			this.sprite = new SkillGrid(0x8A, 0x3E, 0x40, 0x2F, 0x30);
			this.timer = 8;
			this.frameTicks = 2;
			Effects.spawnEffect((short)63, 0, this.x, this.y, this.side, this.owner);
			break;
		case 59:
			this.spawnBossWaves();
			break;
		case 60:
			this.spawnSmallWaves();
			break;
		case 61:
			this.frameTicks = 1;
			this.timer = 4;
			this.sprite = new SkillGrid(0x8F, 0x26, 0x26);
			break;
		case 62:
			this.flag = -1;
			// The grid is chosen by the global Config.mode, not by this actor's mode.
			if(Config.mode == 2) {
				this.sprite = new SkillGrid(0x9A, 0x14, 0xF);
			} else {
				this.sprite = new SkillGrid(0x97, 0x14, 0xF);
			}

			// The timer grows with horizontal distance and is forced odd. A distance of 85 gives
			// 85 / 10 + 20 = 28, which is bumped to 29; a distance of 95 gives 29, which is
			// already odd.
			this.timer = MathUtil.abs(this.targetX - this.x) / 10 + 20;
			if(this.timer % 2 == 0) {
				++this.timer;
			}

			// The actor moves at 10 per step toward targetX; when targetX equals x it counts as
			// moving right.
			this.vx = 10;
			if(this.targetX < this.x) {
				this.vx = -10;
			}
			break;
		case 63:
			this.flag = -1;
			// Modes up to 2, negatives included, draw a random dir; higher modes use the mode
			// value itself as dir.
			if(this.mode <= 2) {
				this.dir = MathUtil.random(3);
			} else {
				this.dir = this.mode;
			}

			this.sprite = new SkillGrid(0xF5, 0x19, 0x15, 0x3);
			this.timer = MathUtil.randomRange(30, 50);
			break;
		case 64:
			// Same grids as kind 26, but keyed one mode lower: mode 1 here matches mode 3 there,
			// and mode 2 matches mode 4.
			if(this.mode == 1) {
				this.sprite = new SkillGrid(0x117, 0x46, 0x46);
			} else if(this.mode == 2) {
				this.sprite = new SkillGrid(0x1A4, 0x46, 0x46);
			} else {
				this.sprite = new SkillGrid(0xA9, 0x34, 0x3C, 0x28, 0x2E);
			}

			this.frameTicks = 1;
			this.timer = 4;
			break;
		case 65:
			this.sprite = new SkillGrid(0xAB, 0x99, 0x54, 0x64, 0x36);
			this.frameTicks = 2;
			this.timer = 8;
			this.flag = -1;
			break;
		case 66:
			this.flag = -1;
			this.sprite = new SkillGrid(0xE2, 0xD, 0xB, 0x3);
			this.timer = MathUtil.randomRange(15, 20);
			break;
		case 68:
			this.sprite = new SkillGrid(0xB1, 0x30, 0x38, 0x28, 0x2F);
			this.timer = 8;
			this.frameTicks = 2;
			Effects.spawnEffect((short)59, 0, this.x, this.y - 10, this.side, this.owner);
			break;
		case 69:
			// duration is written after spawnSwarm returns, so spawnSwarm still sees the previous
			// duration; startTime, however, is set before the call.
			this.startTime = GameState.time;
			this.spawnSwarm(2);
			this.duration = 3000;
			break;
		case 70:
			// Kind 70 uses a fixed 40-step timer and a five-count swarm, with no start time or
			// duration.
			this.timer = 40;
			this.spawnSwarm(5);
			break;
		case 71:
			this.sprite = new SkillGrid(0xBE, 0x1E, 0x1E);
			this.timer = 6;
			this.frameTicks = 2;
			break;
		case 72:
			this.timer = 3;
			this.sprite = new SkillGrid(0xBF, 0x3C, 0x11);
			this.frameTicks = 2;
			this.vx = -3;
			if(this.side == 2) {
				this.vx = 3;
			}
			break;
		case 73:
			this.interval = 2;
			// With interval 2, the timer is distance / 2 + 1: a distance of 7 gives 3 + 1 = 4. The
			// + 1 keeps the timer at 1 or more when targetX equals x. Kind 74 repeats this and
			// also sets flag.
			this.timer = MathUtil.abs(this.targetX - this.x) / this.interval + 1;
			break;
		case 74:
			this.interval = 2;
			this.timer = MathUtil.abs(this.targetX - this.x) / this.interval + 1;
			this.flag = -1;
			break;
		case 75:
			// Kinds 75 and 78 differ only in interval, 5 against 8, before spawnAt aims at the
			// target.
			this.interval = 5;
			this.sprite = new SkillGrid(0xC0, 0x19, 0x19);
			this.sprite2 = new SkillGrid(0x33, 0x9, 0x9);
			this.sprite3 = new SkillGrid(0x34, 0x5, 0x5);
			this.spawnAt(this.targetX - this.x, this.targetY - this.y, null);
			break;
		case 76:
			this.spawnDebris();
			break;
		case 77:
			this.frameTicks = 2;
			this.sprite = new SkillGrid(0x55, 0x22, 0x22, 0x1C, 0x1C);
			this.timer = 12;
			break;
		case 78:
			this.interval = 8;
			this.sprite = new SkillGrid(0xC0, 0x19, 0x19);
			this.sprite2 = new SkillGrid(0x33, 0x9, 0x9);
			this.sprite3 = new SkillGrid(0x34, 0x5, 0x5);
			this.spawnAt(this.targetX - this.x, this.targetY - this.y, null);
			break;
		case 79:
			// The level-up grid is loaded once into the static Widget.levelUpSprite and from then
			// on shared by every actor of this kind.
			if(Widget.levelUpSprite == null) {
				Widget.levelUpSprite = new SkillGrid(ImageLoader.loadImage("/interface/levelup.png"), 0x73, 0x23);
			}

			this.sprite = Widget.levelUpSprite;
			super.vy = -3;
			// Odd positive modes rise at 2 and the others at 3. Java's % keeps the sign, so mode
			// -1 gives -1 and keeps the speed of 3. mode also becomes dir.
			if(this.mode % 2 == 1) {
				super.vy = -2;
			}

			this.timer = 18;
			this.dir = this.mode;
			break;
		case 80:
			this.sprite = new SkillGrid(0xB, 0x28, 0x32);
			this.timer = 4;
			this.frameTicks = 2;
			break;
		case 81:
			this.sprite = new SkillGrid(0x6A, 0x1C, 0x1C);
			this.timer = 6;
			this.frameTicks = 2;
			break;
		case 82:
			this.sprite = new SkillGrid(0xC6, 0x28, 0x28);
			this.sprite2 = new SkillGrid(0x55, 0x22, 0x22, 0x1C, 0x1C);
			this.timer = 6;
			this.frameTicks = 2;
			break;
		case 83:
			this.spawnSpinners();
			break;
		case 84:
			this.spawnBurst2();
			break;
		case 85:
			// Same as kind 30, except that it passes 10 as spawnFan's fourth argument and then
			// sets two small layers.
			this.cooldown = this.mode;
			this.ox = this.x * 1000;
			this.oy = this.y * 1000;
			this.timer = MathUtil.randomRange(4, 6);
			this.interval = 5;
			this.cooldown2 = 10;
			this.lives = 20;
			this.burstCount = 4;
			this.spawnFan(this.interval, this.cooldown2, this.lives, 10, this.burstCount);
			this.sprite = new SkillGrid(0x33, 0x9, 0x9);
			this.sprite2 = new SkillGrid(0x34, 0x5, 0x5);
			break;
		case 86:
			this.frameTicks = 2;
			this.timer = 6;
			this.sprite = new SkillGrid(0x54, 0x40, 0x28);
			break;
		case 87:
			this.interval = 100;
			this.sprite = new SkillGrid(0x50, 0x1E, 0xF);
			this.frameTicks = 2;
			this.timer = MathUtil.randomRange(0x6, 0xC);
			// Same hundredfold scaling before initSpeed as kind 6.
			this.x *= 100;
			this.y *= 100;
			this.initSpeed();
			break;
		case 88:
			this.sprite = new SkillGrid(0x2E, 0x46, 0x64, 0x31, 0x46);
			// The 21 entries hold three 0s, three 1s, seven 2s, three 3s and five 4s, so the timer
			// is 21. Effect 17 receives a random variant from 20 to 30.
			this.pattern = new int[]{0, 0, 0, 1, 1, 1, 2, 2, 2, 2, 2, 2, 2, 3, 3, 3, 4, 4, 4, 4, 4};
			this.timer = this.pattern.length;
			Effects.spawnEffect((short)17, MathUtil.randomRange(20, 30), this.x, this.y, this.side, this.owner);
			break;
		case 89:
			this.sprite = new SkillGrid(0x22, 0x3E, 0x40, 0x2D, 0x2E);
			this.timer = 6;
			this.frameTicks = 2;
			break;
		case 90:
			// Mode 1 picks the two-size grid; other modes pick the single-size one.
			if(this.mode == 1) {
				this.sprite = new SkillGrid(0xC3, 0x28, 0x1B, 0x28, 0x1B);
			} else {
				this.sprite = new SkillGrid(0x1A, 0x28, 0x14);
			}

			this.frameTicks = 2;
			this.timer = 4;
			break;
		case 91:
			this.timer = 4;
			// The pattern has four entries to match the timer of 4; kind 92 does the same.
			this.pattern = new int[]{4, 3, 2, 0};
			this.sprite = new SkillGrid(0x79, 0x20, 0x20);
			break;
		case 92:
			this.timer = 4;
			this.pattern = new int[]{4, 4, 5, 5};
			this.sprite = new SkillGrid(0x55, 0x22, 0x22, 0x1C, 0x1C);
			break;
		case 93:
			this.spawnRunners();
			break;
		case 95:
			// 5 to 8 bubbles are each placed at a random offset, record their start y in baseY and
			// rise at a random speed. The case returns instead of breaking, which ends setup the
			// same way, since nothing follows the switch.
			int bubbleCount = MathUtil.randomRange(5, 8);

			for(int n = 0; n < bubbleCount; ++n) {
				Particle bubble;
				(bubble = new Particle(MathUtil.randomSigned(20), MathUtil.random(10))).baseY = bubble.y;
				bubble.vy = -MathUtil.randomRange(2, 4);
				this.particles.add(bubble);
			}

			return;

		case 96:
			this.fireAtTarget();
			break;
		case 97:
			this.aimLeft();
			break;
		case 98:
			this.sprite = new SkillGrid(0x5C, 0x40, 0x7E, 0x2D, 0x59, 0x1);
			this.sprite2 = new SkillGrid(0x63, 0x20, 0x20);
			this.timer = 16;
			break;
		case 99:
			this.sprite = new SkillGrid(0xC9, 0x40, 0x32, 0x2D, 0x23);
			this.sprite2 = new SkillGrid(0xCA, 0x28, 0x5C, 0x1E, 0x45, 0x1);
			this.sprite3 = new SkillGrid(0x63, 0x20, 0x20);
			this.timer = 12;
			break;
		case 100:
			this.sprite = new SkillGrid(0x90, 0x25, 0x37);
			this.frameTicks = 3;
			this.timer = 6;
			break;
		case 101:
			this.spawnShots();
			break;
		case 102:
			this.followLeader();
			break;
		case 103:
			this.initHeights();
			break;
		case 104:
			this.spawnBounce();
			break;
		case 105:
			this.spawnHalfScreen();
			break;
		case 106:
			this.timer = 10;
			this.sprite = new SkillGrid(0x65, 0x28, 0x2F);
			break;
		case 107:
			this.spawnBossWaves();
			break;
		case 108:
			// When GameState.skipEffects reports true, the actor is marked done, but the setup
			// below still runs; kinds 109, 110 and 115 do the same.
			if(GameState.skipEffects()) {
				this.done = true;
			}

			this.spawnSwoopers();
			break;
		case 109:
			if(GameState.skipEffects()) {
				this.done = true;
			}

			this.sprite = new SkillGrid(0xDF, 0x13, 0xF);
			this.frameTicks = 2;
			// The timer covers every frame of the grid at two ticks each, so a count of 5 gives
			// 10.
			this.timer = this.sprite.count * this.frameTicks;
			// The actor is lifted by the grid's cellWidth and, for side 2, shifted left by its
			// cellHeight.
			this.y -= this.sprite.cellWidth;
			if(this.side == 2) {
				this.x -= this.sprite.cellHeight;
			}
			break;
		case 110:
		case 115:
			if(GameState.skipEffects()) {
				this.done = true;
			}

			this.spawnBossWaves();
			break;
		case 111:
			this.timer = 60;
			this.sprite = new SkillGrid(0xEE, 0x1E, 0x49);
			this.sprite2 = new SkillGrid(0x43, 0x3, 0x19, 0x1);
			this.sprite3 = new SkillGrid(0xEF, 0x26, 0x16, 0x26, 0x16);

			// Three drops get a random horizontal offset, an upward speed of 12 to 20 and a random
			// starting frame within sprite2's count.
			for(int n = 0; n < 3; ++n) {
				Particle drop;
				(drop = new Particle(MathUtil.randomSigned(0x14), -5 + MathUtil.random(10))).vy = -MathUtil.randomRange(0xC, 0x14);
				drop.frame = MathUtil.random(this.sprite2.count);
				this.particles.add(drop);
			}
			break;
		case 112:
			this.flag = -1;
			this.sprite = new SkillGrid(0xF6, 0x31, 0x15, 0x23, 0xF, 0x4);
			this.timer = 40;
			break;
		case 113:
			this.sprite = new SkillGrid(0xFC, 0x3E, 0x40, 0x28, 0x29);
			this.sprite2 = new SkillGrid(0xAE, 0x28, 0x28, 0x4);
			this.interval = 12;
			// Mode 2 widens the interval to 14; spin starts at a random value below 90.
			if(this.mode == 2) {
				this.interval = 14;
			}

			this.timer = 10;
			this.spin = MathUtil.random(90);
			break;
		case 114:
			this.vx = 3;
			if(this.side == 0) {
				this.vx = -3;
			}

			this.sprite = new SkillGrid(0x103, 0x1E, 0xE);
			this.timer = 4;
			this.frameTicks = 2;
			break;
		case 116:
			if(this.mode == 1) {
				this.flag = -1;
			}

			this.sprite = new SkillGrid(0x10C, 0x18, 0x20);
			this.timer = 20;
			break;
		case 117:
			this.flag = -1;
			this.sprite = new SkillGrid(0x10D, 0x18, 0xA);
			// dir is set to 1 only when the draw is 0; otherwise dir keeps its earlier value.
			if(MathUtil.random(3) == 0) {
				this.dir = 1;
			}

			this.timer = MathUtil.randomRange(16, 30);
			break;
		case 118:
			this.sprite = new SkillGrid(0x90, 0x25, 0x37);
			this.frameTicks = 3;
			this.timer = 6;
			break;
		case 119:
			this.spawnBlock();
			break;
		case 120:
			this.spawnFlyers();
			break;
		case 121:
			// Kind 121 sets only this five-value table and a timer of 16, with no sprite.
			this.pattern = new int[]{-1448732, -659216, -198408, -1, -1};
			this.timer = 16;
			break;
		case 122:
			this.timer = 10;
			this.frameTicks = 2;
			this.sprite = new SkillGrid(0x121, 0x3C, 0x3C, 0x3);
			break;
		case 123:
			this.timer = 8;
			this.frameTicks = 2;
			this.sprite = new SkillGrid(0x122, 0x3C, 0x3C, 0x4);
			// mode is capped at 3; lower values, negatives included, pass through unchanged.
			if(this.mode > 3) {
				this.mode = 3;
			}
			break;
		case 124:
			this.sprite = new SkillGrid(0xF6, 0x31, 0x15, 0x4);
			this.pattern = new int[]{3, 1, 0, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 0, 1, 2, 3};
			// The timer matches the pattern length, one step per entry: the pattern ramps through
			// 3, 1, 0, holds at 5, then ends with 0, 1, 2, 3.
			this.timer = this.pattern.length;
			this.flag = -1;
			break;
		case 125:
			// The pattern climbs from 0 to 4, holds at 4 and falls back to 0, with the timer equal
			// to its entry count.
			this.pattern = new int[]{0, 1, 2, 3, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 3, 2, 1, 0};
			this.timer = this.pattern.length;
			this.sprite = new SkillGrid(0x126, 0x39, 0x39, 0x3);
			break;
		case 126:
			this.spawnMeteors();
			break;
		case 127:
			this.setupChain();
			break;
		case 128:
			this.spawnStorm();
			break;
		case 129:
			break;
		case 130:
			this.spawnFloaters();
			break;
		case 131:
			this.sprite = new SkillGrid(0x132, 0x26, 0x16, 0x3);
			break;
		case 132:
			this.sprite = new SkillGrid(0x135, 0x4E, 0x46, 0x4);
			// Mode 0 gives a short push at 6 over 4 steps; any other mode gives a long push at 16
			// over 16 steps. Both move right only for side 2.
			if(this.mode == 0) {
				this.timer = 4;
				this.frameTicks = 1;
				this.vx = -6;
				if(this.side == 2) {
					this.vx = 6;
				}
			} else {
				this.timer = 16;
				this.frameTicks = 1;
				this.vx = -16;
				if(this.side == 2) {
					this.vx = 16;
				}
			}
			break;
		case 133:
			if(this.mode == 1) {
				this.sprite = new SkillGrid(0x13A, 0x60, 0x27);
			} else {
				this.sprite = new SkillGrid(0x138, 0x79, 0x4D);
			}

			this.timer = 30;
			this.flag = -1;
			break;
		case 134:
			this.sprite = new SkillGrid(0x13A, 0x60, 0x27);
			this.sprite2 = new SkillGrid(0x13B, 0x4D, 0x36, 0x3);
			this.timer = 30;
			this.flag = -1;
			break;
		case 135:
			this.sprite = new SkillGrid(0x140, 0x3E, 0x2C);
			this.timer = 4;
			this.frameTicks = 2;
			this.vx = -20;
			if(this.side == 2) {
				this.vx = 20;
			}
			break;
		case 136:
			// The grid has 20 rows, some of them empty, so the timer is 20; a step whose row is
			// empty carries no values.
			this.sprite = new SkillGrid(0x141, 0x34, 0x46, 0x3);
			this.frameTicks = 1;
			this.grid = new int[][]{{0}, {3}, new int[0], new int[0], new int[0], {1}, {4}, new int[0], new int[0], new int[0], {2}, {5}, new int[0], {3, 2, 1}, {0, 2, 4}, {3, 5, 4}, new int[0], {3, 2, 1}, {0, 2, 4}, {3, 5, 4}};
			this.timer = this.grid.length;
			break;
		case 137:
			this.spawnVolley();
			break;
		case 138:
			this.timer = 5;
			this.sprite = new SkillGrid(0xF3, 0x24, 0x24, 0x4);
			break;
		case 139:
			if(this.mode == 1) {
				this.sprite = new SkillGrid(0x197, 0x34, 0xC7, 0x1);
			} else {
				this.sprite = new SkillGrid(0x147, 0x26, 0xC6, 0x1);
			}

			// Both patterns mix -1 entries with other values, and the timer equals the length: 10
			// for mode 1 and 9 otherwise.
			if(this.mode == 1) {
				this.pattern = new int[]{0, 0, -1, 1, -1, 0, 0, -1, 1, 1};
			} else {
				this.pattern = new int[]{0, 0, -1, 1, -1, 2, 2, -1, 3};
			}

			this.timer = this.pattern.length;
			break;
		case 140:
		case 167:
			this.spawnPair();
			break;
		case 141:
			// subType copies mode and is passed into the grid as its last argument.
			this.subType = this.mode;
			this.sprite = new SkillGrid(0x14F, 0x50, 0x50, (byte)2, this.subType);
			this.timer = 8;
			this.frameTicks = 2;
			break;
		case 142:
			this.sprite = new SkillGrid(0x2E, 0x46, 0x64, 0x31, 0x46);
			// The timer follows the chosen pattern: 15 steps for mode 1 and 11 otherwise. Effect
			// 17 fires as in kind 88.
			if(this.mode == 1) {
				this.pattern = new int[]{0, 0, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 4, 4};
			} else {
				this.pattern = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 4, 4};
			}

			this.timer = this.pattern.length;
			Effects.spawnEffect((short)17, MathUtil.randomRange(20, 30), this.x, this.y, this.side, this.owner);
			break;
		case 143:
			// Only modes 0 to 11 get a grid, at 0x152 plus mode, so mode 11 gives 0x15D. Any other
			// mode sets done at once.
			if(this.mode >= 0 && this.mode <= 11) {
				this.sprite = new SkillGrid(0x152 + this.mode, 1);
				this.timer = 30;
				super.vy = -9 + MathUtil.randomSigned(3);
			} else {
				this.done = true;
			}
			break;
		case 144:
			// Fan variants: kind 144 uses interval 7, cooldown2 15 and burstCount 8, while kind
			// 145 uses 5, 10 and 4 with lives 15. Both also set flag to -1.
			this.cooldown = this.mode;
			this.flag = -1;
			this.ox = this.x * 1000;
			this.oy = this.y * 1000;
			this.timer = MathUtil.randomRange(4, 6);
			this.interval = 7;
			this.cooldown2 = 15;
			this.lives = 20;
			this.burstCount = 8;
			this.spawnFan(this.interval, this.cooldown2, this.lives, 0, this.burstCount);
			break;
		case 145:
			this.cooldown = this.mode;
			this.flag = -1;
			this.ox = this.x * 1000;
			this.oy = this.y * 1000;
			this.timer = MathUtil.randomRange(4, 6);
			this.interval = 5;
			this.cooldown2 = 10;
			this.lives = 15;
			this.burstCount = 4;
			this.spawnFan(this.interval, this.cooldown2, this.lives, 0, this.burstCount);
			break;
		case 146:
			this.sprite = new SkillGrid(0x55, 0x22, 0x22, 0x1C, 0x1C);
			// The first ring fires four shards at 30, 150, 210 and 330 degrees. After each shot
			// the angle steps by 120 when n is 0 or 2 and by 60 when n is 1: 30, then 150, then
			// 210, then 330. Each shard starts at the position scaled by 1000, with speed factor
			// 7.
			int angle = 30;

			for(int n = 0; n < 4; ++n) {
				Particle shard;
				(shard = new Particle(this.x * 1000, this.y * 1000)).vx = MathUtil.cos(angle) * 7;
				shard.vy = MathUtil.sin(angle) * 7;
				this.particles.add(shard);
				if(n == 0 || n == 2) {
					angle += 120;
				} else {
					angle += 60;
				}
			}

			// The second ring fires at 0, 90, 180 and 270 degrees with the larger factor of 12.
			angle = 0;

			for(int n = 0; n < 4; ++n) {
				Particle shard;
				(shard = new Particle(this.x * 1000, this.y * 1000)).vx = MathUtil.cos(angle) * 12;
				shard.vy = MathUtil.sin(angle) * 12;
				this.particles.add(shard);
				angle += 90;
			}

			this.timer = 10;
			break;
		case 147:
			this.configureLayout();
			break;
		case 148:
			this.sprite = new SkillGrid(0x138, 0x79, 0x4D);
			this.timer = 20;
			this.flag = -1;
			break;
		case 149:
			this.sprite = new SkillGrid(0x147, 0x26, 0xC6, 0x1);
			this.timer = 4;
			this.frameTicks = 1;
			// The actor lines up with the target's y and uses the same grid as kind 139's default
			// branch.
			this.y = this.target.y;
			break;
		case 150:
			this.sprite = new SkillGrid(0x16F, 0x23, 0xE);
			this.timer = 1000;
			this.frameTicks = 2;
			this.y = this.target.y - this.target.height;
			break;
		case 151:
			this.sprite = new SkillGrid(0x57, 0x23, 0x23, 0x5);
			this.timer = 5;
			this.frameTicks = 1;
			this.y = this.target.y - this.target.height / 2;
			break;
		case 152:
			this.sprite = new SkillGrid(0x170, 0x38, 0x5C);
			this.timer = 1000;
			this.pattern = new int[]{-1, -1, 0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 1, 1};
			this.y = this.target.y + 4;
			break;
		case 153:
			this.sprite = new SkillGrid(0x171, 0x25, 0x3B);
			this.sprite2 = new SkillGrid(0x172, 0xE, 0x10);
			this.sprite3 = new SkillGrid(0xDD, 0x5, 0x5, 0x4);
			this.timer = 250;
			// The target is put into state 2 and its brain is replaced by a new Anchor2 built on
			// an ItemInstance with ids 9999 and 256; kind 158 does the same with 257. The actor
			// sits 3 units to the target's right, or to its left when the target's facing is 0.
			this.target.state = 2;
			ItemInstance lockItem = new ItemInstance((short)9999, (short)256);
			this.target.brain = new Anchor2(lockItem, this.target, null);
			this.x = this.target.x + 3;
			if(this.target.facing == 0) {
				this.x = this.target.x - 3;
			}
			break;
		case 154:
		case 155:
			this.spawnRing2();
			break;
		case 156:
			this.sprite = new SkillGrid(0x17D, 0x40, 0x23);
			super.vy = -6;
			this.y = this.target.y - this.target.height;
			this.oy = 0;
			this.timer = 1000;
			break;
		case 157:
			this.sprite = new SkillGrid(0x17E, 0x3A, 0x50, 0x3);
			// vx is a random draw, negated for side 0. y is lifted by twice GameState.frame modulo
			// 10, because % binds tighter than <<, so frame 37 gives 7 << 1 = 14.
			this.vx = MathUtil.random(3);
			if(this.side == 0) {
				this.vx = -this.vx;
			}

			this.y -= GameState.frame % 10 << 1;
			this.timer = 15;
			super.frameOffset = MathUtil.random(4);
			this.flag = -1;
			break;
		case 158:
			// side is taken from the target's facing first, so the side checks below follow the
			// target's direction.
			this.side = (byte)this.target.facing;
			this.sprite = new SkillGrid(0x181, 0xF, 0x1B);
			this.sprite2 = new SkillGrid(0x182, 0xC, 0x16);
			this.sprite3 = new SkillGrid(0xDD, 0x5, 0x5, 0x4);
			this.sprite4 = new SkillGrid(0x12, 0x14, 0x15);
			this.timer = 130;
			this.target.state = 2;
			ItemInstance grabItem = new ItemInstance((short)9999, (short)257);
			this.y -= 15;
			this.target.brain = new Anchor2(grabItem, this.target, null);
			// The actor sits 25 units from the target, with ox 14 units back toward the target. y
			// is lifted by 15 and copied to oy, and heading is -1 for side 2 and 1 otherwise.
			this.x = this.target.x + 25;
			this.ox = this.x - 14;
			if(this.side == 0) {
				this.x = this.target.x - 25;
				this.ox = this.x + 14;
			}

			this.oy = this.y;
			this.heading = 1;
			if(this.side == 2) {
				this.heading = -1;
			}
			break;
		case 160:
			this.spawnParticles();
			break;
		case 161:
			this.randomizeShape();
			break;
		case 162:
			this.setUp();
			break;
		case 163:
			this.sprite = new SkillGrid(0x188, 0x65, 0x2C);
			this.flag = -1;
			// The case records the start time, keeps an anchor 24 units below the start position
			// and runs for 190 steps.
			this.timer = 190;
			this.ox = this.x;
			this.oy = this.y + 24;
			this.startTime = GameState.time;
			break;
		case 164:
			this.spawnRing();
			// flag is set after spawnRing returns, so any value spawnRing gives it is replaced.
			this.flag = -1;
			break;
		case 166:
			break;
		case 168:
			this.spawnDivers();
			break;
		case 169:
			this.spawnCrawlers();
			break;
		case 170:
			this.sprite = new SkillGrid(0x19E, 0x8);
			this.timer = 16;
			this.flag = -1;
			break;
		case 171:
			this.sprite = new SkillGrid(0x198, 0x4);
			this.timer = 8;
			this.frameTicks = 2;
			break;
		case 172:
			this.sprite = new SkillGrid(0x192, 0x4);
			this.timer = 12;
			break;
		case 173:
			this.sprite = new SkillGrid(0x193, 0x2);
			this.timer = 4;
			break;
		case 174:
			this.sprite = new SkillGrid(0x19B, 0x3);
			this.timer = 12;
			break;
		case 175:
			this.timer = 15;
			// Placed above the target like kind 39, but with four layers and a 15-step timer.
			if(this.target != null) {
				this.x = this.target.x;
				this.y = this.target.y - this.target.height - 20;
			}

			this.sprite = new SkillGrid(0x19, 0x50, 0x28);
			this.sprite2 = new SkillGrid(0x149, 0x38, 0x1F);
			this.sprite3 = new SkillGrid(0xEE, 0x1E, 0x49);
			this.sprite4 = new SkillGrid(0xC3, 0x2);
			break;
		case 176:
			this.sprite = new SkillGrid(0x47, 0x5);
			this.timer = 5;
			break;
		default:
			break;
		}
	}
}
