/*
 * Configures a Boss effect object for the value in its inherited `state` field, through the
 * private `setState` method. Each case sets some of the inherited fields: one to four sprite
 * sheets, `movementType`, `phase` (a tick budget or step count), speeds, counters and position.
 * `variant` picks between sprite or timing alternatives inside a case. Some cases call
 * `GameScreen.addEffect` to spawn a companion effect. Others hand all setup to a named helper.
 * `target`, `anchor` and `player` supply the reference positions. A state value with no case, such
 * as 43, 67, 94 or 165, falls to `default` and leaves every field as it was.
 */
package game5;

/**
 * Adds per-object working data on top of `Actor2`: random offsets, step tables and scaled launch
 * parameters. `setState` fills these in once for the chosen state.
 */
public final class Boss extends Actor2 {

	/**
	 * Selects an alternative inside many cases. Case 11 overwrites it with 14 or 16, and case 123
	 * clamps it to at most 3, so anything reading it later sees the changed value.
	 */
	private byte variant = 0;
	/**
	 * Collects the `Particle` objects created by cases 11, 95, 111 and 146.
	 */
	private ObjectList particles  = new ObjectList();
	private ObjectList projectiles   = new ObjectList();
	/**
	 * Random offset: case 13 draws it below the current sprite's `frameCount`, and case 20 draws
	 * it below 8.
	 */
	private int jitter = 0;
	private int counter = 0;
	private Actor target;
	/**
	 * Per-state step table. Cases 88, 124, 125, 139 and 142 set `phase` to its length, so `phase`
	 * equals the number of steps.
	 */
	private int[]   pattern;
	/**
	 * Jagged table of rows of differing lengths, some of them empty. Only case 136 builds it, and
	 * that case sets `phase` to its row count.
	 */
	private int[][] grid;
	private long currentTime;
	/**
	 * Set to 4 or 8 by the volley cases (30, 85, 144, 145) and passed to `launchVolley` as its
	 * last argument.
	 */
	private int extra = 0;
	private int timer;
	/**
	 * Copy of `variant`, kept by the volley cases.
	 */
	private int kind;
	/**
	 * Second `launchVolley` argument in the volley cases: 10, or 15 in case 144.
	 */
	private int spawnX;
	/**
	 * Third `launchVolley` argument in the volley cases: 20, or 15 in case 145.
	 */
	private int lastTick;


	// Sets up sprites, timing and motion for the current state.
	private void setState() {
		// Offsets taken at entry, before any case moves `x` or `y`. Only case 23 uses them. Cases
		// 13 and 27 recompute their own offsets after refreshing `targetX` and `targetY` from
		// `target`.
		final int dx = targetX - x;
		final int dy = targetY - y;
		switch (state) {
		case 0: {
		sprite = new TiledImage(3, 30, 50);
		movementType = 2;
		phase = 6;
		break;
	}
		case 1: {
		sprite = new TiledImage(6, 38, 38);
		movementType = 1;
		phase = 4;
		break;
	}
		case 2: {
		sprite = new TiledImage(195, 40, 27, 40, 27);
		sprite2 = new TiledImage(32, 45, 45, 34, 34);
		phase = 5;
		break;
	}
		case 3: {
		sprite = new TiledImage(18, 20, 21);
		movementType = 1;
		phase = 4;
		break;
	}
		case 4: {
		sprite = new TiledImage(19, 50, 54, 35, 38);
		// Any positive `variant` swaps the sprite and adds effect 47 with `variant - 1`, so
		// variant 1 passes 0.
		if (variant > 0) {
			sprite = new TiledImage(107, 50, 54, 38, 41);
			GameScreen.addEffect((short) 47, (byte) (variant - 1), x, y, side, player);
		}
		movementType = 1;
		phase = 5;
		break;
	}
		case 5: {
		sprite = new TiledImage(21, 20, 21);
		movementType = 1;
		phase = 4;
		break;
	}
		case 6: {
		count = 100;
		sprite = new TiledImage(298, 24, 24, 6);
		// Variants 1 to 3 add `sprite2`. Variants 2 and 3 also replace the base sprite, and only
		// variant 3 adds `sprite3`.
		if (variant == 1 || variant == 2 || variant == 3) {
			if (variant == 2 || variant == 3) {
				sprite = new TiledImage(299, 26, 26, 2);
			}
			sprite2 = new TiledImage(27, 24, 24);
			if (variant == 3) {
				sprite3 = new TiledImage(326, 26, 26, 3);
			}
		}
		// The owner's texture is copied only when a player exists; otherwise `ownerTexture` keeps
		// its old value.
		if (player != null) ownerTexture = player.texture;
		movementType = 1;
		phase = GameMath.randomInRange(12, 20);
		// Position is multiplied by 100 before `initSpeed` runs, so `initSpeed` sees the scaled
		// coordinates. Case 87 follows the same order.
		x *= 100;
		y *= 100;
		initSpeed();
		break;
	}
		case 7: {
		// Attaches to the player and dereferences `anchor` at the end of the case, so this state
		// needs a non-null `player`.
		anchor = player;
		sprite = new TiledImage(12, 15, 15);
		count = 24;
		phase = 20;
		y -= 6;
		// Side 0 shifts 20 left, any other side 20 right. The vertical position is then taken from
		// the anchor's mid-height.
		if (side == 0) {
			x = x - 20;
		} else {
			x = x + 20;
		}
		y = anchor.y- anchor.height / 2;
		break;
	}
		case 8: {
		sprite = new TiledImage(30, 38, 38);
		movementType = 2;
		phase = 6;
		break;
	}
		case 9: {
		sprite = new TiledImage(34, 62, 64, 45, 46);
		movementType = 2;
		phase = 6;
		break;
	}
		case 10: {
		sprite = new TiledImage(15 + GameMath.randomBelow(3), 55, 55, 40, 40);
		movementType = 2;
		phase = 6;
		break;
	}
		case 11: {
		// The result is 14 plus twice the random draw: a draw of 0 gives 14, and a draw of 1 gives
		// 16. The branch below gives variant 14 a sheet built without the two trailing size
		// arguments.
		variant = (byte) (14 + (GameMath.randomBelow(2) << 1));
		Particle p;
		(p = new Particle()).x = x;
		p.y = y;
		p.life = 6;
		if (variant == 14)
			p.sprite = new TiledImage(variant, 55, 55);
		else p.sprite = new TiledImage(variant, 55, 55, 40, 40);
		particles.add(p);
		movementType = 2;
		phase = 6;
		// Effect 93 starts at the same spot as the particle just added.
		GameScreen.addEffect((short) 93, 0, x, y, side, player);
		break;
	}
		case 12: {
		sprite = new TiledImage(36, 28, 28);
		if (variant == 1) {
			sprite = new TiledImage(106, 28, 28);
			GameScreen.addEffect((short) 36, 0, x, y, side, player);
		}
		movementType = 2;
		phase = 6;
		break;
	}
		case 13: {
		// With a target, aims at its vertical middle. Without one, the previously stored `targetX`
		// and `targetY` are used as they are.
		if (target != null) {
			targetX = target.x;
			targetY = target.y - target.height / 2;
		}
		final int offX = targetX- x;
		final int offY = targetY- y;
		// Variants 3 to 5 share `sprite2`, `sprite3` and a base sprite. Variants 4 and 5 swap the
		// base sprite, and variant 5 also swaps `sprite2`. Other variants use one fixed base
		// sprite; variants 1 and 2 add `sprite2`, and only variant 2 adds `sprite3`.
		if(variant==3|| variant==4|| variant==5){
			sprite2 = new TiledImage(69, 14, 48);sprite3 = new TiledImage(27, 24, 32);sprite = new TiledImage(275, 35, 25);
			if(variant==4|| variant==5)
			sprite = new TiledImage(318, 35, 25);
			if(variant==5)
			sprite2 = new TiledImage(410,3);
		}
		else {
		if(variant==1|| variant==2){
			sprite2 = new TiledImage(69, 14, 48);
			if(variant==2)
			sprite3 = new TiledImage(27, 24, 32);
		}
		sprite = new TiledImage(44, 25, 15);
		}
		movementType = 1;
		count = 12;
		placeAt(offX, offY, null);
		// Must come after `sprite` is assigned, because the range is the new sprite's frame count.
		jitter = GameMath.randomBelow(sprite.frameCount);
		break;
	}
		case 14: {
		sprite = new TiledImage(42, 53, 48);
		speedY = 4;
		phase = 4;
		movementType = 2;
		break;
	}
		case 15: {
		anchor = player;
		phase = 15;
		break;
	}
		case 16: {
		phase = 3;
		// A negative `variant` picks the taller sheet. Speed is -4 unless `side` is 2, which gives
		// +4.
		if(variant<0)sprite = new TiledImage(301, 80, 32,3);else
		sprite = new TiledImage(300, 80, 25,3);
		if (player != null) ownerTexture = player.texture;
		movementType = 2;
		speedX = -4;
		if (side == 2) {
			speedX = 4;
		}
		break;
	}
		case 17: {
		sprite = new TiledImage(39, 53, 28);
		// `variant` is used directly as the step count, so variant 0 gives a `phase` of 0.
		phase = variant;
		facing = -1;
		break;
	}
		case 18: {
		sprite = new TiledImage(33, 62, 42, 40, 27);
		phase = 10;
		movementType = 2;
		speedY = -2;
		break;
	}
		case 19: {
		// Only variants 0 and 1 assign sprites. Any other variant keeps whatever sprites the
		// object already had.
		if(variant==0){
			sprite = new TiledImage(14, 55, 55);
			sprite2 = new TiledImage(15, 55, 55, 40, 40);
		}
		else
		if(variant==1){
			sprite = new TiledImage(16, 55, 55,40, 40);
			sprite2 = new TiledImage(17, 55, 55, 40, 40);
		}
		phase = 8;
		movementType = 2;
		break;
	}
		case 20: {
		sprite = new TiledImage(49, 70, 70, 50, 50);
		movementType = 2;
		phase = 6;
		jitter = GameMath.randomBelow(8);
		break;}
		case 27: {
		// Unlike case 13, this aims at the target's `y` itself, not its mid-height.
		if (target != null) {
			targetX = target.x;
			targetY = target.y;
		}
		final int offX = targetX- x;
		final int offY = targetY- y;
		sprite = new TiledImage(72, 32, 60);
			sprite2 = new TiledImage(27, 24, 32);
		movementType = 2;
		count = 12;
		placeAt(offX, offY, null);
		break;
	}
		// Cases written on one line hand all setup to a helper and set nothing here.
		case 21: spawnMinions();break;
		case 22: spawnSpread();break;
		case 23: {
		count = 14;
		initSprites();
		// The one case that uses the entry offsets `dx` and `dy`, after `count` and the sprites
		// are set.
		placeAt(dx, dy, null);
		break;
	}
		case 24: initPhase();break;
		case 25: {
		if(variant==4)
		sprite = new TiledImage(281, 29, 50);
		else{sprite = new TiledImage(68, 28, 44);
		if(variant==1||variant==2|| variant==3){
			sprite2 = new TiledImage(69, 14, 48);
			if(variant==2|| variant==3)
			sprite3 = new TiledImage(27, 24, 32);
			}
		}
		// The shot origin sits 5 units from `x`: minus 5 by default, plus 5 when `side` is 0.
		shotX = x- 5;
		if (side == 0) {
			shotX = x+ 5;
		}
		movementType = 2;
		phase = 6;
		// Variant 3 shortens `phase` from 6 to 4.
		if(variant==3)
		phase=4;
		break;
	}
		case 26: {
		if(variant==2)
		sprite = new TiledImage(278, 70, 70);
		else if(variant==3)
			sprite = new TiledImage(279, 70, 70);
			else if(variant==4)
			sprite = new TiledImage(420, 70, 70);
		else sprite = new TiledImage(70, 52, 60, 36, 41);
		movementType = 1;
		phase = 6;
		// The default table is {0, 1, 2, 0, 3}. Variant 1 replaces it with {0, 2, 0} and uses
		// `phase` 4.
		pattern = new int[5];
		pattern[1] = 1;
		pattern[2] = 2;
		pattern[4] = 3;
		if (variant == 1) {
			phase = 4;
			pattern = new int[3];
			pattern[1] = 2;
		}
		break;
	}
		case 28: {
		movementType = 1;
		sprite = new TiledImage(9, 63, 21);
		phase = 24;
		speedY = -3;
		// Snaps to the anchor's mid-height only when an anchor is set; otherwise the current
		// position stays.
		if (anchor != null) {
			x = anchor.x;
			y = anchor.y- anchor.height / 2;
		}
		GameScreen.addEffect((short) 50, 0, x, y, side, player);
		break;
	}
		case 29: {
		shotX = x;
		shotY = y;
		phase = 20;
		sprite = new TiledImage(74, 60, 74);
		sprite2 = new TiledImage(75, 82, 25);
		sprite3 = new TiledImage(18, 20, 21);
		break;
	}
		case 30: {
		kind = variant;
		// Launch coordinates are kept multiplied by 1000. For example, `x` = 12 gives `shotX` =
		// 12000. This case calls `launchVolley(5, 10, 20, 0, 4)`.
		shotX = x* 1000;
			shotY = y* 1000;
			phase = GameMath.randomInRange(4, 6);
		count = 5;
		spawnX = 10;
		lastTick = 20;
		extra = 4;
		launchVolley(count, spawnX, lastTick, 0, extra);
		break;
	}
		case 31: burstLeft();break;
		case 32: spawnDrops();break;
		case 33: {
		phase = 8;
		anchor = player;
		break;
	}
		case 34: {
		sprite = new TiledImage(104, 30, 30);
		movementType = 2;
		phase = 6;
		break;
	}
		case 35: {
		sprite = new TiledImage(89, 28, 44);
		movementType = 2;
		phase = 6;
		break;
	}
		case 36: {
		if (variant == 1) {
			sprite = new TiledImage(283, 22, 28);
		} else {
			sprite = new TiledImage(78, 22, 28);
		}
		// Random horizontal drift, with a fixed upward speed of -3.
		speedX = GameMath.randomNonZero(2);
		speedY = -3;
		phase = GameMath.randomInRange(7, 12);
		break;
	}
		case 37: {
		shotX = x;
		shotY = y;
		phase = 20;
		sprite = new TiledImage(69, 14, 48);
		if (variant == 1) {
			sprite2 = new TiledImage(103, 35, 19, 35, 19);
			sprite3 = new TiledImage(18, 20, 21);
		} else {
			sprite2 = new TiledImage(102, 35, 19);
		}
		break;
	}
		case 38: {
		phase = 5;
		if (variant == 1) {
			sprite = new TiledImage(104, 30, 30);
		}
		else if (variant == 2) {
			sprite = new TiledImage(243, 36, 36);
		}
		else {
			if(variant==3)
			sprite = new TiledImage(82, 30, 30);
			else sprite = new TiledImage(82, 30, 30);
		}
		break;
	}
		case 39: {
		phase = 8;
		if (target != null) {
			// Places the object 20 units above the top of the target; without a target the
			// position is unchanged.
			x = target.x;
			y = target.y- target.height - 20;
		}
		if(variant==3)
		sprite = new TiledImage(25, 80, 40);else
		if(variant==2)
		sprite = new TiledImage(328, 38, 27);else
		sprite = new TiledImage(95, 32, 27);
		break;
	}
		case 40: {
		phase = 6;
		if (target != null) {
			x = target.x;
			y = target.y- target.height - 20;
		}
		if(variant==2)
		sprite = new TiledImage(328, 38, 27);else
		sprite = new TiledImage(95, 32, 27);
		if(variant==2)
		sprite2 = new TiledImage(329, 56, 31);else
		sprite2 = new TiledImage(97, 56, 31);
		sprite3 = new TiledImage(96, 28, 79, 1);
		break;
	}
		case 41: {
		phase = 4;
		sprite = new TiledImage(93, 64, 48, 41, 31);
		break;
	}
		case 42: {
		phase = 4;
		sprite = new TiledImage(98, 78, 70, 56, 50);
		break;
	}
		case 44: {
		phase = 9;
		anchor = player;
		break;
	}
		case 45: {
		facing = -1;
		sprite = new TiledImage(168, 112, 69, 89, 55);
		phase = 8;
		movementType = 2;
		break;
	}
	// States 46 and 159 share the same setup.
	case 46: case 159: {
		setupWave();
		break;
	}
	case 47: {
		setupBarrage();
		break;
	}
		case 48: spawnTimedWave();break;
		case 49: aimAtPlayer();break;
		case 50: spawnRain();break;
		case 51: {
		anchor = player;
		phase = 16;
		if (side == 0) {
			x = x - 20;
		} else {
			x = x + 20;
		}
		y = anchor.y- anchor.height / 2;
		sprite2 = new TiledImage(23, 24, 24);
		sprite = new TiledImage(27, 24, 24);
		break;
	}
		case 52: {
		sprite = new TiledImage(118, 62, 64, 47, 48);
		phase = 8;
		movementType = 2;
		GameScreen.addEffect((short) 63, 0, x, y, side, player);
		break;
	}
		case 53: {
		sprite = new TiledImage(121, 32, 32);
		phase = 12;
		movementType = 2;
		break;
	}
		case 147: setupFrames();break;
		case 54: spawnMixedWaves();break;
		case 55: {
		sprite = new TiledImage(100, 15, 20);
		phase = 10;
		movementType = 2;
		if (target != null) {
			x = target.x;
			y = target.y;
		}
		break;
	}
		case 56: {
		sprite = new TiledImage(8, 40, 47, 40, 47);
		phase = 4;
		if (target != null) {
			// Flags the target for hiding unless its `stage` is already 4. A null target is
			// skipped.
			if (target.stage != 4) {
				target.pendingHide = true;
			}
		}
		break;
	}
		case 57: {
		sprite = new TiledImage(107, 50, 54, 38, 41);
		phase = 10;
		movementType = 2;
		break;
	}
		case 58: {
		sprite = new TiledImage(138, 62, 64, 47, 48);
		phase = 8;
		movementType = 2;
		GameScreen.addEffect((short) 63, 0, x, y, side, player);
		break;
	}
		case 59: spawnFlyers();break;
		case 60: spawnGroundWaves();break;
		case 61: {
		phase = 4;
		sprite = new TiledImage(143, 38, 38);
		movementType = 1;
		break;
	}
		case 62: {
		facing = -1;
		// The sprite sheet depends on the global `Config.mode`.
		if (Config.mode == 2) {
			sprite = new TiledImage(154, 20, 15);
			} else {
			sprite = new TiledImage(151, 20, 15);
			}
		// Step count grows by one per 10 units of horizontal distance, plus 20, and is then forced
		// odd. A distance of 95 gives 9 + 20 = 29, which stays. A distance of 100 gives 30, which
		// becomes 31.
		phase = (GameMath.abs(targetX- x) / 10) + 20;
		if (phase % 2 == 0) {
			++phase;
		}
		speedX = 10;
		// Moves at 10 units per step toward `targetX`.
		if (targetX < x) {
			speedX = -10;
		}
		break;
	}

		case 63: {
		facing = -1;
		// Variants 0 to 2 and negative values pick a random index. Higher variants use `variant`
		// as the index.
		if (variant <= 2) {
			variantIndex = GameMath.randomBelow(3);
		} else {
			variantIndex = variant;
		}
		sprite = new TiledImage(245, 25, 21, 3);
		phase = GameMath.randomInRange(30, 50);
		break;
	}
	case 64: {
		if(variant==1)
		sprite = new TiledImage(279, 70, 70);
		else	if(variant==2)
		sprite = new TiledImage(420, 70, 70);
			else
		sprite = new TiledImage(169, 52, 60, 40, 46);
		movementType = 1;
		phase = 4;
		break;
	}
		case 65: {
		sprite = new TiledImage(171, 153, 84, 100, 54);
		movementType = 2;
		phase = 8;
		facing = -1;
		break;
	}
		case 66: {
		facing = -1;
		sprite = new TiledImage(226, 13, 11, 3);
		phase = GameMath.randomInRange(15, 20);
		break;
	}
		case 68: {
		sprite = new TiledImage(177, 48, 56, 40, 47);
		phase = 8;
		movementType = 2;
		GameScreen.addEffect((short) 59, 0, x, y- 10, side, player);
		break;
	}
		case 69: {
		// Stores the current clock value, then sets up a placement with argument 2 and a `delay`
		// of 3000.
		soundId = Game.clock;
		placeAtDelay(2);
		delay = 3000;
		break;
	}
		case 70: {
		phase = 40;
		placeAtDelay(5);
		break;
	}
		case 71: {
		sprite = new TiledImage(190, 30, 30);
		phase = 6;
		movementType = 2;
		break;
	}
		case 72: {
		phase = 3;
		sprite = new TiledImage(191, 60, 17);
		movementType = 2;
		speedX = -3;
		if (side == 2) {
			speedX = 3;
		}
		break;
	}
		case 73: {
		count = 2;
		// Half the horizontal distance plus one. For example, a distance of 41 gives 20 + 1 = 21,
		// and a distance of 0 or 1 still gives 1.
		phase = (GameMath.abs(targetX- x) / count) + 1;
		break;
	}
		case 74: {
		count = 2;
		phase = (GameMath.abs(targetX- x) / count) + 1;
		facing = -1;
		break;
	}
		case 75: {
		count = 5;
		sprite = new TiledImage(192, 25, 25);
		sprite2 = new TiledImage(51, 9, 9);
		sprite3 = new TiledImage(52, 5, 5);
		placeAt(targetX- x, targetY- y, null);
		break;
	}
		case 76: spawnZigzag();break;
		case 77: {
		movementType = 2;
		sprite = new TiledImage(85, 34, 34, 28, 28);
		phase = 12;
		break;
	}
	case 78: {
		count = 8;
		sprite = new TiledImage(192, 25, 25);
		sprite2 = new TiledImage(51, 9, 9);
		sprite3 = new TiledImage(52, 5, 5);
		placeAt(targetX- x, targetY- y, null);
		break;
	}
		case 79: {
		// The level-up sheet is loaded once and cached in `Assets.levelUpIcon`, so later objects
		// in this state reuse it.
		if (Assets.levelUpIcon == null) {
			Assets.levelUpIcon = new TiledImage(Image.load("/interface/levelup.png"), 115, 35);
		}
		sprite = Assets.levelUpIcon;
		speedY = -3;
		// Odd variants rise more slowly (-2) than even ones (-3).
		if (variant % 2 == 1) {
			speedY = -2;
		}
		phase = 18;
		variantIndex = variant;
		break;
	}
		case 80: {
		sprite = new TiledImage(11, 40, 50);
		phase = 4;
		movementType = 2;
		break;
	}
		case 81: {
		sprite = new TiledImage(106, 28, 28);
		phase = 6;
		movementType = 2;
		break;
	}
		case 82: {
		sprite = new TiledImage(198, 40, 40);
		sprite2 = new TiledImage(85, 34, 34, 28, 28);
		phase = 6;
		movementType = 2;
		break;
	}
		case 83: spawnSideShots();break;
		case 84: spawnScatter();break;
		case 85: {
		kind = variant;
		shotX = x* 1000;
			shotY = y* 1000;
			phase = GameMath.randomInRange(4, 6);
		count = 5;
		spawnX = 10;
		lastTick = 20;
		extra = 4;
		launchVolley(count, spawnX, lastTick, 10, extra);
		sprite = new TiledImage(51, 9, 9);
		sprite2 = new TiledImage(52, 5, 5);
		break;
	}
		case 86: {
		movementType = 2;
		phase = 6;
		sprite = new TiledImage(84, 64, 40);
		break;
	}
		case 87: {
		count = 100;
		sprite = new TiledImage(80, 30, 15);
		movementType = 2;
		phase = GameMath.randomInRange(6, 12);
		x *= 100;
		y *= 100;
		initSpeed();
		break;
	}
	case 88: {
		sprite = new TiledImage(46, 70, 100, 49, 70);
		// Indices 0–2 stay 0, 3–5 are 1, 6–12 are 2, 13–15 are 3 and 16–20 are 4, so `phase`
		// becomes 21.
		pattern = new int[21];
		pattern[3]= 1;pattern[4]= 1;pattern[5]= 1;
		pattern[6]= 2;pattern[7]= 2;pattern[8]= 2;pattern[9]= 2;pattern[10]= 2;pattern[11]= 2;pattern[12]= 2;
		pattern[13]= 3;pattern[14]= 3;pattern[15]= 3;
		pattern[16]= 4;pattern[17]= 4;pattern[18]= 4;pattern[19]= 4;pattern[20]= 4;
		phase = pattern.length;
		// The second effect argument is a random value from `randomInRange(20, 30)`; case 142 does
		// the same.
		GameScreen.addEffect((short) 17,GameMath.randomInRange(20, 30), x, y, side , player);break;
	}
	case 142: {
		sprite = new TiledImage(46, 70, 100, 49, 70);
		// Variant 1 builds 15 entries: two 0s, eleven 1s and two 4s. Any other variant builds 11
		// entries: nine 0s and two 4s.
		if(variant==1){
		pattern = new int[15];
		pattern[2]= 1;pattern[3]= 1;pattern[4]= 1;pattern[5]= 1;pattern[6]= 1;pattern[7]= 1;pattern[8]= 1;pattern[9]= 1;pattern[10]= 1;pattern[11]= 1;pattern[12]= 1;
		pattern[13]= 4;pattern[14]= 4;
		}
		else {
		pattern = new int[11];
		pattern[9]= 4;pattern[10]= 4;
		}
		phase = pattern.length;
		GameScreen.addEffect((short) 17,GameMath.randomInRange(20, 30), x, y, side , player);break;
	}
		case 89: {
		sprite = new TiledImage(34, 62, 64, 45, 46);
		phase = 6;
		movementType = 2;
		break;
	}
		case 90: {
		if (variant == 1) {
			sprite = new TiledImage(195, 40, 27, 40, 27);
		} else {
			sprite = new TiledImage(26, 40, 20);
		}
		movementType = 2;
		phase = 4;
		break;
	}
		case 91: {
		phase = 4;
		pattern = new int[4];
		pattern[0]= 4;
		pattern[1]= 3;
		pattern[2]= 2;
		sprite = new TiledImage(121, 32, 32);
		break;
	}
		case 92: {
		phase = 4;
		pattern = new int[] { 4, 4, 5, 5 };
		sprite = new TiledImage(85, 34, 34, 28, 28);
		break;
	}
		case 93: spawnBurst();break;
		case 95: {
		// This local `count` hides the field of the same name, so the field is not changed here.
		// Each particle's `startY` records its initial `y`.
		final int count = GameMath.randomInRange(5, 8);
		for (int n= 0; n < count; ++n) {Particle p;
			(p = new Particle(GameMath.randomNonZero(20), GameMath.randomBelow(10))).startY = p.y;
			p.velocityY = -GameMath.randomInRange(2, 4);
			particles.add(p);
		}
		break;
	}
		case 96: spawnLine();break;
		case 97: spawnHighShot();break;
		case 98: {
		sprite = new TiledImage(92, 64, 126, 45, 89, 1);
		sprite2 = new TiledImage(99, 32, 32);
		phase = 16;
		break;
	}
		case 99: {
		sprite = new TiledImage(201, 64, 50, 45, 35);
		sprite2 = new TiledImage(202, 40, 92, 30, 69, 1);
		sprite3 = new TiledImage(99, 32, 32);
		phase = 12;
		break;
	}
	case 100: {
		sprite = new TiledImage(144, 37, 55);
		movementType = 3;
		phase = 6;
		break;
	}
		case 101: spawnSlowWave();break;
		case 102: followPlayer();break;
		case 103: spawnSwarm();break;
		case 104: spawnCentered();break;
		case 105: spawnCluster();break;
		case 106: {
		phase = 10;
		sprite = new TiledImage(101, 40,47);
		break;
	}
		case 107: {
		spawnFlyers();
		break;
	}
	case 108:
		// In low-detail mode the object is marked finished, but `spawnChosenWave` still runs;
		// cases 109, 110 and 115 behave the same way.
		if (Game.lowDetail()) finished = true;
		spawnChosenWave();break;
		case 109: {
		if (Game.lowDetail()) finished = true;
		sprite = new TiledImage(223, 19, 15);
		movementType = 2;
		// `phase` is twice the sheet's frame count. The object is raised by one frame height, and
		// on side 2 it is shifted left by one frame width.
		phase = sprite.frameCount * movementType;
		y -= sprite.frameHeight;
		if (side == 2) {
			x -= sprite.frameWidth;
		}
		break;
	}
	case 110: case 115:
		if (Game.lowDetail()) finished = true;
		spawnFlyers();break;
		case 111: {
		phase = 60;
		sprite = new TiledImage(238, 30, 73);
		sprite2 = new TiledImage(67, 3, 25, 1);
		sprite3 = new TiledImage(239, 38, 22, 38, 22);
		for (int n= 0; n < 3; ++n) {
			// Three particles, each starting at a random frame of `sprite2`, so `sprite2` must be
			// assigned before this loop.
			final Particle p = new Particle(GameMath.randomNonZero(20), -5 + GameMath.randomBelow(10));
			p.velocityY = -GameMath.randomInRange(12, 20);
			p.frame = GameMath.randomBelow(sprite2.frameCount);
			particles.add(p);
		}
		break;
	}
		case 112: {
		facing = -1;
		sprite = new TiledImage(246, 49, 21, 35, 15, 4);
		phase = 40;
		break;
	}
		case 113: {
		sprite = new TiledImage(252, 62, 64, 40, 41);
		sprite2 = new TiledImage(174, 40, 40, 4);
		count = 12;
		if (variant == 2) {
			count = 14;
		}
		phase = 10;
		// Random value below 90.
		randomValue = GameMath.randomBelow(90);
		break;
	}
		case 114: {
		speedX = 3;
		if (side == 0) {
			speedX = -3;
		}
		sprite = new TiledImage(259, 30, 14);
		phase = 4;
		movementType = 2;
		break;
	}
		case 116: {
		if(variant==1)
		facing=-1;
		sprite = new TiledImage(268, 24, 32);
		phase = 20;
		break;
	}
		case 117: {
		facing = -1;
		sprite = new TiledImage(269, 24, 10);
		if (GameMath.randomBelow(3) == 0) {
			variantIndex = 1;
		}
		phase = GameMath.randomInRange(16, 30);
		break;
	}
		case 118: {
		sprite = new TiledImage(144, 37, 55);
		movementType = 3;
		phase = 6;
		break;
	}
		case 119: spawnSegments();break;
		case 120: spawnRing();break;
		case 121: {
		pattern = new int[] { -1448732, -659216, -198408, -1, -1 };
		phase = 16;
		break;
	}
		case 122: {
		phase = 10;
		movementType = 2;
		sprite = new TiledImage(289, 60, 60, 3);
		break;
	}
		case 123: {
		phase = 8;
		movementType = 2;
		sprite = new TiledImage(290, 60, 60, 4);
		// Clamps `variant` to at most 3, so anything reading it after setup never sees a higher
		// value.
		if (variant > 3) {
			variant = 3;
		}
		break;
	}
		case 124: {
		sprite = new TiledImage(246, 49, 21, 4);
		// The table is {3, 1, 0}, then twenty-one 5s at indices 3–23, then {0, 1, 2, 3}: 28 steps
		// in all.
		pattern = new int[28];
		pattern[0]= 3;
		pattern[1]= 1;
		pattern[3]= 5;
		pattern[4]= 5;
		pattern[5]= 5;
		pattern[6]= 5;
		pattern[7]= 5;
		pattern[8]= 5;
		pattern[9]= 5;
		pattern[10]= 5;
		pattern[11]= 5;
		pattern[12]= 5;
		pattern[13]= 5;
		pattern[14]= 5;
		pattern[15]= 5;
		pattern[16]= 5;
		pattern[17]= 5;
		pattern[18]= 5;
		pattern[19]= 5;
		pattern[20]= 5;
		pattern[21]= 5;
		pattern[22]= 5;
		pattern[23]= 5;
		pattern[25]= 1;
		pattern[26]= 2;
		pattern[27]= 3;
		phase = pattern.length;
		facing = -1;
		break;
	}
		case 125: {
		// The table ramps 0, 1, 2, 3, holds ten 4s at indices 4–13, then falls 3, 2, 1, 0: 18
		// steps in all.
		pattern = new int[18];
		pattern[1] = 1;
		pattern[2] = 2;
		pattern[3] = 3;
		pattern[4] = 4;
		pattern[5] = 4;
		pattern[6] = 4;
		pattern[7] = 4;
		pattern[8] = 4;
		pattern[9] = 4;
		pattern[10] = 4;
		pattern[11] = 4;
		pattern[12] = 4;
		pattern[13] = 4;
		pattern[14] = 3;
		pattern[15] = 2;
		pattern[16] = 1;
		phase = pattern.length;
		sprite = new TiledImage(294, 57, 57, 3);
		break;
	}
		case 126: spawnBigPieces();break;
		case 127: setupChase();break;
		case 128: spawnMeteors();break;
		case 129: break;
		case 130: spawnRainWave();break;
		case 131: sprite = new TiledImage(306, 38,22, 3);break;
		case 132: {
		sprite = new TiledImage(309, 78, 70, 4);
		// Variant 0 is slow (`phase` 4, speed 6). Any other variant is fast (`phase` 16, speed
		// 16). The sign is positive only when `side` is 2.
		if(variant==0){
			phase = 4;
			movementType = 1;
			speedX = -6;
			if (side == 2) {
			speedX = 6;
		}
		}
		else{
		phase = 16;
		movementType = 1;
		speedX = -16;
		if (side == 2) speedX = 16;
		}
		break;
	}
		case 133: {
		if(variant==1)
		sprite = new TiledImage(314, 96, 39);
		else sprite = new TiledImage(312, 121, 77);
		phase = 30;facing=-1;
		break;
	}
		case 134: {
		sprite = new TiledImage(314, 96, 39);
		sprite2 = new TiledImage(315, 77, 54,3);
		phase = 30;facing=-1;
		break;
	}
		case 135: {
		sprite = new TiledImage(320, 62, 44);
		phase = 4;
		movementType = 2;
		speedX = -20;
		if (side == 2) {
			speedX = 20;
		}
		break;
	}
		case 136: {
		sprite = new TiledImage(321, 52, 70,3);
		movementType = 1;
		// Twenty rows, so `phase` becomes 20. Rows 13–15 repeat as rows 17–19, with an empty row
		// between them.
		grid = new int[][] {
			new int[]{0},
				new int[]{3},new int[]{},new int[]{},new int[]{},new int[]{1},new int[]{4},
				new int[]{},new int[]{},new int[]{},new int[]{2},new int[]{5},new int[]{},
 			new int[]{3, 2, 1},
				new int[]{0, 2, 4},
			new int[]{3, 5, 4},
			new int[]{},
			new int[]{3, 2, 1},
			new int[]{0, 2, 4},
			new int[]{3, 5, 4}
		};
		phase = grid.length;
		break;
	}
		case 137: spawnPickups();break;
		case 138: {
		phase = 5;
		sprite = new TiledImage(243, 36, 36, 4);
		break;
	}
		case 139: {
		if (variant == 1) {
			sprite = new TiledImage(407, 52, 199,1);
		} else {
			sprite = new TiledImage(327, 38, 198,1);
		}
		if (variant == 1) {
			// Variant 1 gets 10 steps, mixing -1, 0 and 1. Other variants get 9 steps that also
			// include 2 and 3.
			pattern = new int[10];
			pattern[2]= -1;
			pattern[3]= 1;
			pattern[4]= -1;
			pattern[7]= -1;
			pattern[8]= 1;
			pattern[9]= 1;
		} else {
			pattern = new int[9];
			pattern[2]= -1;
			pattern[3]= 1;
			pattern[4]= -1;
			pattern[5]= 2;
			pattern[6]= 2;
			pattern[7]= -1;
			pattern[8]= 3;
		}
		phase = pattern.length;
		break;
	}
		case 140:case 167: spawnDebris();break;
		case 141: {
		itemType = variant;
		// `itemType` takes `variant` and is also passed to the sprite sheet.
		sprite = new TiledImage(335, 80, 80,(byte)2,itemType);
		phase = 8;
		movementType = 2;
		break;
	}
		case 143: {
		// Only variants 0 to 11 are drawn, from sheet 338 + `variant`; for example, variant 11
		// uses 349. Any variant outside that range ends the object with no sprite set.
		if (variant < 0 || variant > 11) {
			finished = true;
		}
		else {
			sprite = new TiledImage(338+variant,1);phase=30;
			speedY=-9+GameMath.randomNonZero(3);
		}
		
		break;
	}
		case 144: {
		kind = variant;
		facing=-1;
		shotX = x* 1000;
			shotY = y* 1000;
			phase = GameMath.randomInRange(4, 6);
		count = 7;
		spawnX = 15;
		lastTick = 20;
		extra = 8;
		launchVolley(count, spawnX, lastTick, 0, extra);
		break;
	}
		case 145: {
		kind = variant;
		facing=-1;
		shotX = x* 1000;
			shotY = y* 1000;
			phase = GameMath.randomInRange(4, 6);
		count = 5;
		spawnX = 10;
		lastTick = 15;
		extra = 4;
		launchVolley(count, spawnX, lastTick, 0, extra);
		break;
	}
		case 146: {
		sprite = new TiledImage(85, 34, 34, 28, 28);
		// The first loop launches four particles at speed 7. The angle starts at 30, steps +120,
		// +60, +120, and so gives 30, 150, 210 and 330. Particle positions are scaled by 1000.
		int angle = 30;
		for(int n= 0; n < 4; ++n){Particle p;
			(p = new Particle(x* 1000, y* 1000)).velocityX = GameMath.cos(angle) * 7;
			p.velocityY = GameMath.sin(angle) * 7;
			particles.add(p);
			if(n==0||n==2)angle+=120;else
			angle += 60;
		}
		angle=0;
		// The second loop launches four faster particles (speed 12) at 0, 90, 180 and 270.
		for(int n= 0; n < 4; ++n){Particle p;
			(p = new Particle(x* 1000, y* 1000)).velocityX = GameMath.cos(angle) * 12;
			p.velocityY = GameMath.sin(angle) * 12;
			particles.add(p);
			angle+=90;
		}
		phase = 10;
		break;
	}
		case 148: {
		sprite = new TiledImage(312, 121, 77);
		phase = 20;
		facing = -1;
		break;
	}
		case 149: {
		sprite = new TiledImage(327, 38, 198, 1);
		phase = 4;
		movementType = 1;
		// Cases 149 to 153, 156 and 158 dereference `target` without a check, so these states need
		// `target` set beforehand.
		y = target.y;
		break;
	}
		case 150: {
		sprite = new TiledImage(367, 35, 14);
		phase = 1000;
		movementType = 2;
		y = target.y- target.height;
		break;
	}
		case 151: {
		sprite = new TiledImage(87, 35, 35, 5);
		phase = 5;
		movementType = 1;
		y = target.y- target.height / 2;
		break;
	}
		case 152: {
		sprite = new TiledImage(368, 56, 92);
		phase = 1000;
		pattern = new int[14];
		pattern[0]= -1;
		pattern[1]= -1;
		pattern[6]= 1;
		pattern[7]= 1;
		pattern[8]= 1;
		pattern[9]= 1;
		pattern[10]= 1;
		pattern[11]= 1;
		pattern[12]= 1;
		pattern[13]= 1;
		y = target.y+ 4;
		break;
	}
		case 153: {
		sprite = new TiledImage(369, 37, 59);
		sprite2 = new TiledImage(370, 14, 16);
		sprite3 = new TiledImage(221, 5, 5, 4);
		phase = 250;
		// Puts the target into stage 2 and gives it a new skill instance. The object then sits 3
		// units off the target: to its left on side 0, and to its right otherwise.
		target.stage = 2;
		SkillData skillData = new SkillData((short) 9999, (short) 256);
		target.skill = new SkillInstance(skillData, target, null);
		x = target.x+ 3;
		if (target.side == 0) {
			x = target.x- 3;
		}
		break;
	}
		case 154: case 155: setupSparks();break;
		case 156: {
		sprite = new TiledImage(381, 64, 35);
		speedY = -6;
		y = target.y- target.height;
		shotY = 0;
		phase = 1000;
		break;
	}
		case 157: {
		sprite = new TiledImage(382, 58, 80, 3);
		speedX = GameMath.randomBelow(3);
		if (side == 0) {
			speedX = -speedX;
		}
		// `%` binds tighter than `<<`, so this raises the object by twice the frame number mod 10,
		// an even value from 0 to 18. Frame 27 gives 7 << 1 = 14.
		y -= Game.frame % 10 << 1;
		phase = 15;
		super.frameOffset = GameMath.randomBelow(4);
		facing = -1;
		break;
	}
		case 158: {
		// Takes the target's side. The object is placed 25 units from the target and the shot
		// origin 14 units back toward it. `direction` is 1 unless `side` is 2.
		side = (byte) target.side;
		sprite = new TiledImage(385, 15, 27);
		sprite2 = new TiledImage(386, 12, 22);
		sprite3 = new TiledImage(221, 5, 5, 4);
		sprite4 = new TiledImage(18, 20, 21);
		phase = 130;
		target.stage = 2;
		SkillData skillData = new SkillData((short) 9999, (short) 257);
		y -= 15;
		target.skill = new SkillInstance(skillData, target, null);
		x = target.x+ 25;
		shotX = x- 14;
		if (side == 0) {
			x = target.x- 25;
			shotX = x+ 14;
		}
		shotY = y;
		direction = 1;
		if (side == 2) {
			direction = -1;
		}
		break;
	}
		case 160: setupBeam();break;
		case 161: setupOrbit();break;
		case 162: setupStorm();break;
		case 163: {
		sprite = new TiledImage(392, 101, 44);
		facing = -1;
		phase = 190;
		shotX = x;
		// Shot origin is 24 units below the object, and the current clock is stored the same way
		// as in case 69.
		shotY = y+ 24;
		soundId = Game.clock;
		break;
	}
		case 164: {
		setupTrail();
		facing = -1;
		break;
	}
		case 166: break;
		case 168: setupSpread();break;
		case 169: spawnTopRow();break;
	case 170: {
		sprite = new TiledImage(414, 8);
		phase = 16;
		facing = -1;
		break;
	}
	case 171: {
		sprite = new TiledImage(408, 4);
		phase = 8;
		movementType = 2;
		break;
	}
	case 172: {
		sprite = new TiledImage(402, 4);
		phase = 12;
		break;
	}
	case 173: {
		sprite = new TiledImage(403, 2);
		phase = 4;
		break;
	}
	case 174: {
		sprite = new TiledImage(411, 3);
		phase = 12;
		break;
	}

        case 175: {
		phase = 15;
		// Same above-target placement as cases 39 and 40, but with four sprite sheets and 15
		// steps.
		if (target != null) {
			x = target.x;
			y = target.y- target.height - 20;
		}
			sprite = new TiledImage(25, 80, 40);
				sprite2 = new TiledImage(329, 56, 31);
			sprite3 = new TiledImage(238, 30, 73);
			sprite4 = new TiledImage(195,2);
		break;
	}
        case 176:{
            sprite = new TiledImage(71,5);
            phase=5;
            break;
        }
	default:
		break;
	}}}
