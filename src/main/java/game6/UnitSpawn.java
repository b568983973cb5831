/*
 * Draws and moves a sprite that trails another actor, which it finds by id. The static tables
 * list, for each behavior row, which sprite-sheet rows to show. init picks one of these tables and
 * the sheet's row count from the spawn type. update advances motion each tick and calls chooseMove
 * to pick targets near the followed actor. paint cuts the current row from the sheet and draws the
 * actor's name above it. clears empties the tables, so cinitclone must run again before another
 * unit is set up or painted.
 */
package game6;

public final class UnitSpawn extends Actor2 {
	/**
	 * Rows of each table are indexed by behavior, and each entry is a sheet row number. Repeating
	 * an entry holds that image for more ticks.
	 */
	public static int[][] walkFrames;
	private static int[][] attackFrames;
	private static int[][] skillFrames;
	private static int[][] spellFrames;
	public static int[][] hitFrames;
	private static int[] idleFrames;
	public static int[] fleeFrames;
	static {
		Static.regClass(3);
		cinitclone();
	}

	public static void cinitclone() {
		walkFrames   = new int[][] {
			{0,0,0,0,0,0,0,0,0,1,1,1,1,1},
			{3,3,3,4,4,4,5,5,5,6,6,6},
			{7,7,7,7,7,8,8,8},
			{2,2,2,2,2,2,2,2,2,2},
			{2,2,2,2,2,2,2,2,2,2}
		};
		attackFrames = new int[][] {
			{0,0,0,0,0,0,0,0,0,1,1,1,1,1},
			{1,1,1,2,2,2,1,1,1,3,3,3},
			{1,1,4,4,4,4,4,4},
			{1,1,1,1,1,1,1,1},
			{1,1,1,1,1,1,1,1}
		};
		skillFrames  = new int[][] {
			{0,0,0,0,0,0,1,1,1,1,1,1,2,2,2,2,2,2,1,1,1,1,1,1}, // 24
			{3,3,3,3,3,3,4,4,4,4,4,4,5,5,5,5,5,5},             // 18
			{0,0,0,1,1,1,2,2,2,1,1,1},                         // 12
			{0,0,0,1,1,1,2,2,2,1,1,1},                         // 12
			{0,0,0,1,1,1,2,2,2,1,1,1}                          // 12
		};
		spellFrames  = new int[][] {
			{0,0,0,0,0,0,1,1,1,1,1,1,2,2,2,2,2,2},
			{0,0,0,1,1,1,2,2,2},
			{0,0,0,1,1,1,2,2,2},
			{0,0,0,1,1,1,2,2,2},
			{0,0,0,1,1,1,2,2,2}
		};
		hitFrames    = new int[][] {
			{0,0,0,0,0,1,1,1,1,1},
			{2,2,3,3,4,4},
			{2,2,3,3,4,4},
			{2,2,3,3,4,4},
			{2,2,3,3,4,4}
		};
		idleFrames   = new int[] {0,0,0,0,0,0,0,0,0,2,2,2,2,2};
		fleeFrames   = new int[] {
			5,5,5,5,5,5,6,6,6,6,6,6,
			5,5,5,5,5,5,6,6,6,6,6,6,
			5,5,5,5,5,5,6,6,6,6,6,6
		};
	}

	public UnitSpawn(short spawnCode, short actorId, short unitKind, byte spawnType) {
		this.actorId = actorId;
		init(spawnCode, unitKind, spawnType);
	}

	public final void init(short spawnCode, short unitKind, byte spawnType) {
		this.spawnCode  = spawnCode;
		this.spawnType  = spawnType;
		this.unitKind   = unitKind;
		// -1 marks the frame size as unknown, so paint measures it from the image on first draw.
		frameHeight = -1;
		frameWidth  = -1;
		labelStyle  = 5;
		// While this lookup finds nothing, update retries it once every 100 frames.
		linkedActor = Actor.findById((int) actorId, (byte) 0);
		if(linkedActor != null) attachToTarget();
		frameIndex   = 0;
		animSpeed    = 10;
		behavior     = 0;
		setSpeed(5, 5);
		shadowSize = 1;
		attachOffset = 0;
		switch (spawnType) {
			case 0: animTable    = walkFrames;
				currentFrames    = idleFrames;
				// frameRows is the number of images stacked in the sheet, and paint divides the
				// image height by it.
				frameRows = 9;
				break;
			case 1:
				animTable      = FrameTables.mountFrames;
				currentFrames  = FrameTables.mountFrames[0];
				frameRows = 9;
				break;
			case 2: animTable       = attackFrames;
				currentFrames = attackFrames[0];
				frameRows = 5;
				break;
			case 3:
			case 5:
				animTable      = skillFrames;
				currentFrames  = skillFrames[0];
				frameRows = 6;
				setSpeed(3, 3);
				spriteOffset = 10;
				// A negative shadowSize makes paint skip the shadow.
				shadowSize = -1;
				attachOffset = 10;
				break;
			case 4:
				animTable      = spellFrames;
				currentFrames  = spellFrames[0];
				frameRows = 3;
				spriteOffset = 20;
				attachOffset = 15;
				break;
			case 21: setSpeed(6, 6);
				animTable      = hitFrames;
				currentFrames  = hitFrames[0];
				// Kinds 55 and 56 use a 7-row sheet and the flee sequence instead of the hit
				// table, and kind 56 also gets shadow size 0.
				if(this.unitKind == 55 || this.unitKind == 56) {
					frameRows = 7;
					currentFrames = fleeFrames;
					if(this.unitKind == 56)
						shadowSize = 0;
				} else {
					frameRows = 5;
				}
				break;
		}
	}

	public final void paint(PaintContext ctx) {
		Object placeholder = null;
		Frame frame = Resources.loadFrame(unitKind, Resources.defaultSet, (short) 1000);
		if(Scene.renderMode != 4 && shadowSize >= 0) drawShadow(ctx, posX, -3, shadowSize);
		if(linkedActor == null) return;
		if(Scene.renderMode == 4 && linkedActor.behavior == 4) return;
		int behaviorIdx;
		// An out-of-range behavior falls back to row 0, and a frameIndex past the end of the
		// sequence wraps to 0, so indexing stays in bounds.
		if((behaviorIdx = behavior) > animTable.length - 1) behaviorIdx = 0;
		if(useIdleFrames && behavior == 0) {
			if(frameIndex > currentFrames.length - 1) frameIndex = 0;
		} else if(frameIndex > animTable[behaviorIdx].length - 1) frameIndex = 0;
		if(frame.image != null) {
			if(frameWidth < 0) {
				// Measured once: a 270-pixel sheet with frameRows 9 gives frames 30 high, so frame
				// number 7 is cut from y = 210.
				frameHeight = Resources2.imageHeight(frame.image.handle) / frameRows;
				frameWidth  = Resources2.imageWidth(frame.image.handle);
			}
			int i = 0;
			int frameNo;
			if(useIdleFrames && behavior == 0)
				frameNo = currentFrames[frameIndex];
			else
				frameNo = animTable[behaviorIdx][frameIndex];
			// Behavior 4 draws nothing. The sprite is lifted by spriteOffset plus a tenth of the
			// followed actor's spriteHeight, and transform 2 is used when facing is 2.
			if(behavior != 4)
				ctx.drawRegion(frame.image, 0, frameNo * frameHeight, frameWidth, frameHeight, facing == 2 ? 2 : 0, posX, posY - spriteOffset - (linkedActor.spriteHeight / 10), 33);
		}
		if(Scene.renderMode != 4)
			BaseScreen.drawLabel(ctx, linkedActor.displayName, posX, posY - spriteOffset - 1 - frameHeight - 10, 2, (int) labelStyle);
	}

	public final void update() {
		if(linkedActor == null) {
			if(Config.frameCount % 100 == 0) {
				linkedActor = Actor.findById((int) actorId, (byte) 0);
				if(linkedActor != null) attachToTarget();
			}
			return;
		}
		// At the start of each idle cycle there is a 1 in 6 chance of playing the idle sequence
		// instead of the table row.
		if(frameIndex == 0 && behavior == 0) {
			if(MathUtil.nextInt(6) == 0) {
				useIdleFrames = true;
			} else {
				useIdleFrames = false;
			}
		}
		posX += velX;
		posY += velY;
		applyMotion(true);
		clampToMap();
		if(cachedFrame == null) loadImage();
		// Idle units retarget every tick, but behavior 1 retargets only once it is within 24 of
		// its target.
		if(behavior == 0)
			chooseMove();
		else {
			int distance;
			if(behavior == 1)
				if((distance = Actor.distanceBetween(posX, posY, targetX, targetY)) <= 24)
					chooseMove();
		}
		if(behavior != 0 && useIdleFrames) useIdleFrames = false;
	}

	/**
	 * When nothing triggers a move, the target and speed are left unchanged.
	 */
	private void chooseMove() {
		if(linkedActor.frozen != 0) return;
		// In render mode 4 the unit is parked at the anchor's x + 30 when the anchor's facing is
		// 0, x - 30 otherwise, 1 below it, and takes the anchor's facing.
		if(Scene.renderMode == 4) {
			if(linkedActor.anchor != null) {
				if(linkedActor.anchor.facing == 0)
					posX = linkedActor.anchor.posX + 30;
				else
					posX = linkedActor.anchor.posX - 30;
				posY     = linkedActor.anchor.posY + 1;
				waitTicks     = 5;
				targetX       = posX;
				targetY       = posY;
				facing   = linkedActor.anchor.facing;
			}
			if(behavior == 1) behavior = 0;
			return;
		}
		int chasing = 0;
		int distance = Actor.distanceBetween(posX, posY, linkedActor.posX, linkedActor.posY);
		int roll = MathUtil.nextInt(100);
		// Farther means faster: distance 300 gives speed 14, 200 gives 8, and 120 gives normal
		// speed. Nearer than that, a move needs a roll under 2, or under 25 when beyond 48.
		if(distance > 250) {
			setSpeed(14, 14);
			chasing = 1;
		}
		if(chasing == 0 && distance > 150) {
			setSpeed(8, 8);
			chasing = 1;
		}
		if(chasing == 0 && distance > 100) {
			setSpeed(normalSpeed, normalSpeed);
			chasing = 1;
		}
		if(chasing == 0 && roll < 2) {
			setSpeed(normalSpeed, normalSpeed);
			chasing = 1;
		}
		if(chasing == 0 && distance > 48 && roll < 25) {
			setSpeed(normalSpeed, normalSpeed);
			chasing = 1;
		}
		int tries = 0;
		if(chasing != 0) {
			int tx;
			int ty;
			int blockState;
			do {
				tries++;
				tx = linkedActor.posX + MathUtil.nextSignedInRange(12, 48);
				ty = linkedActor.posY + MathUtil.nextSignedInRange(12, 24);
				if(behavior == 1) {
					if(tries < 5) ty = linkedActor.posY - 12;
					else ty = linkedActor.posY + 12;
				}
			} while((blockState = Config.terrain.blockedAt(tx, ty)) != 0 && blockState != 2 && tries < 10);
			targetX = tx;
			targetY = ty;
			return;
		}
	}

	/**
	 * Puts the unit on the followed actor, raised by attachOffset, and flags that actor as
	 * attached.
	 */
	private void attachToTarget() {
		posX   = linkedActor.posX;
		posY   = linkedActor.posY - attachOffset;
		targetX = linkedActor.posX;
		targetY = linkedActor.posY - attachOffset;
		linkedActor.attached = true;
		if(linkedActor == GameScreen.gameData) labelStyle = 0;
	}

	/**
	 * Calls made during an attack or in behavior 4 leave the running animation alone instead of
	 * restarting it.
	 */
	public final void startAttack() {
		if(behavior != 2 && behavior != 4) {
			behavior = 2;
			frameIndex   = 0;
		}
	}

	public static void clears() {
		walkFrames   = null;
		attackFrames = null;
		skillFrames  = null;
		spellFrames  = null;
		hitFrames    = null;
		idleFrames   = null;
		fleeFrames   = null;
	}
}
