package game8;

/**
 * Base of every character on the map (players, monsters, NPCs, pets, labels): position (x,y in
 * pixels; posX/posY the logical position), motion (dx,dy, dest, path), hp/mp, state, direction.
 * Units live in GameScreen2's lists; find() looks them up by id and unit type.
 */
public class Unit {
	public Unit owner;
	public FloatingLabel popup;
	public MonsterAi activeAi;
	public MonsterAi skillAction;
	public ActorData actor;
	public MainItem badge;
	public Pet companion;
	public Object currentEvent;
	public Object goal;
	public Pet mount;
	public Object overlay;
	public Object pendingAction;
	public String pendingText;
	public Unit talkTarget;
	public Unit target;
	public ObjectList actionQueue = new ObjectList();
	public ObjectList activeDrops = new ObjectList();
	public ObjectList aiQueue = new ObjectList();
	public ObjectList buffs = new ObjectList();
	public ObjectList effects = new ObjectList();
	public ObjectList items = new ObjectList();
	public String bonusBase;
	public int bonusPercent;
	public int chancePercent;
	public int jobId;
	public String playerName;
	public String message;
	public String name = "";
	public boolean done;
	public boolean hidden;
	public boolean highlighted;
	public short id;
	public boolean markerHidden;
	public boolean moving;
	public short playerId;
	public boolean positionDirty;
	public boolean pushed;
	public boolean removed;
	public boolean reported;
	public boolean showBubble;
	public byte team;
	public boolean untargetable;
	/** Set once the server has sent the unit's data (PacketHandler updateEntity, spawnEntity). */
	public boolean visible;
	public byte hasExtra;
	public byte headType;
	public int entryIconId;
	public short headId;
	public int bodyType;
	public int faceType;
	public int paletteId;
	public short bodyId;
	public int extraPartsId;
	public int accessory;
	public int aggro;
	public int styleId;
	public int altitude;
	public int anchorX;
	public int anchorY;
	public int animRow;
	public int animStep;
	public int animTick;
	public int arriveRange;
	public int attackMode;
	public int lookFacing;
	public int badgeLevel;
	public int baseHeading;
	public int bodyPart;
	public int cameraTicks;
	public ActorData clanInfo;
	public int classType;
	public int lookFrame;
	public int lookFrameTick;
	public int colorIndex;
	public int combatTimer;
	public int cooldownSeconds;
	public int corpseOffset;
	public int corpseX;
	public int corpseY;
	public int curHp;
	public int curMp;
	public int currentFrame;
	public int dd;
	public int deathTicks;
	public byte defaultState;
	public int defenseMode;
	public String description;
	public int destX;
	public int destY;
	public int dialogState;
	public int direction;
	public int drawDirection;
	public int drawOffsetX;
	public int drawPhase;
	public int drawX;
	public int drawY;
	public int dx;
	public int dy;
	public int effectIndex;
	public HashTable equipment = new HashTable();
	public int exitX;
	public int exitY;
	public int exp;
	public int extraValue;
	public int eyePart;
	public short facing;
	public int flash;
	public int flashTimer;
	public int flashing;
	/** Set while a skill effect makes the unit blink (SkillEffect aerial combos). */
	public boolean blinking;
	public int foodHp;
	public int footOffset;
	public int frame;
	public int frameDivisor;
	public int frameH;
	public int frameIndex;
	public int frameW;
	public int frames;
	public int ghostTicks;
	public long gold;
	public int hatPart;
	public int headPart;
	public int heading;
	public int height;
	public int homeX;
	public int homeY;
	public int hover;
	public int hp;
	public int hpBarTimer;
	public int iconId;
	public int idleTicks;
	/** Updates in a row off screen (GameScreen2 drops an other player after 1000). */
	public int offscreenTicks;
	public int karma;
	public byte kind;
	public int labelOffset;
	public long lastPingTime;
	public int lastSentX;
	public int lastSentY;
	public long lastUpdate;
	public short level;
	public int markTimer;
	public int maxHp;
	public int maxMp;
	public byte mode;
	/** Ramped up and back down by some skill effects (SkillEffect updateStageTwo/updateStageThree); nothing reads it yet. */
	public int effectLevel;
	public int money;
	public int mouthPart;
	public int moveSpeed;
	public int mp;
	public int objectId;
	public int offsetY;
	public int outfitHidden;
	public int ownerId;
	public int party;
	public int partyMode;
	public int pathDx;
	public int pathDy;
	public int pathIndex;
	public int pathStall;
	public int pathStep;
	public int pathTick;
	public int pathTurns;
	public int pendingId;
	public int petHidden;
	public int phase;
	public int points;
	public int posX;
	public int posY;
	public int pose;
	public int prevFrame;
	public int rangeBase;
	public int rangeMax;
	public int repathFlag;
	public int role;
	public int score;
	public int sentTick;
	public int serverX;
	public int serverY;
	public int sfMaxHp;
	public int shadowMode;
	public int shadowOffset;
	public int shadowX;
	public int shadowY;
	public int shotCount;
	public int skinId;
	public int sortKey;
	public int spawnX;
	public int spawnY;
	public int speed;
	public int sprite;
	public int spriteHeight;
	public int spriteId;
	public int spriteIndex;
	public int spriteSet;
	public int statA;
	public int statB;
	public int statC;
	public int state;
	public int stateCode;
	public int stateFlag;
	public int subType;
	public int syncDistance;
	public int syncTimer;
	public int targetId;
	public int targetX;
	public int targetY;
	public int tradeState;
	public int transitMode;
	public int typeId;
	public byte unitType;
	public int upgradeCap;
	public int verticalSpeed;
	public int waitTicks;
	public int wanderTimer;
	public int width;
	public int x;
	public int y;
	public int[] frameCycle = AnimationTable.fiveFrames[0]; // frame order of the default five-frame mode
	public int[] frameTable;
	public short[] wornIds;
	public short[] path;
	public int[][] animTable;
	public short[] parts;
	public static Bitmap backdropImage;
	public static Bitmap corpseImage;
	public static int talkPage;
	public static Bitmap ring;
	public static int scrollOffset;
	public static Bitmap shadowImage;
	public static String[] talkPages; // talk text pages (PacketHandler handleDialogOpen)
	public static int[][] waypoints;
	public boolean isDead() {
		return hp <= 0 && maxHp > 0 || removed;
	}
	public boolean isDying() { return false; }
	public boolean isInCombat() { return false; }
	public boolean isPeaceful() { return false; }
	public boolean isSpecial() { return false; }
	public boolean isTarget(PlayerShip a0) { return false; }
	public int advance() { return 0; }
	public void draw(GfxContext g) { }
	public Button getMenuLabel() { return null; }
	/**
	 * The unit with this id among the lists of unit type type (0 players, 1 monsters, 2 NPCs, else all). A unit marked
	 * removed is passed over while it waits for the update loop to drop it, so one that is sent again (a map change, a
	 * respawn) is made and asked for anew.
	 */
	public static Unit find(int id, byte type) {
		if (GameScreen2.game != null && GameScreen2.game.id == id && type == 0) {
			return GameScreen2.game;
		}
		ObjectList list = GameScreen2.players;
		if (list == null) {
			return null;
		}
		for (int i = 0; i < list.size(); i++) {
			Unit u = (Unit) list.get(i);
			if (u != null && !u.removed && u.id == id && (u.unitType == type || type < 0)) {
				return u;
			}
		}
		return null;
	}
	public static boolean isBlocked(Monster2 a0) { return false; }
	public static boolean isBlocked(PlayerShip a0) { return false; }
	/** Whether the unit is within the screen (plus a 48-pixel margin) at the current camera. */
	public static boolean isOnScreen(Unit u) {
		Camera cam = GameScreen.currentScreen;
		int cx = cam == null ? 0 : cam.x;
		int cy = cam == null ? 0 : cam.y;
		int sx = u.x - cx;
		int sy = u.y - cy;
		return sx > -48 && sy > -48 && sx < GameCanvas.canvasWidth + 48 && sy < GameCanvas.canvasHeight + 48;
	}
	/** Straight-line length of the offset (dx, dy). */
	public static int distance(int dx, int dy) {
		return MathUtils.sqrt(dx * dx + dy * dy);
	}
	public static Unit findUnit(int id, byte type) {
		return find(id, type);
	}
	public void renderAt(GfxContext g, int a1, int a2) { }
	public void drawPreview(GfxContext g, int a1, int a2, boolean a3) { }
	public void setHeadLook(short a0) { }
	public void advance(int a0) { }
	public void rebuildLook() { }
	public void attackWith(int slot) { }
	public void setBodyLook(short a0) { }
	public void drawPreviewShadow(GfxContext g, int a1, int a2) { }
	public void applyParts(short[] a0) { }
	public void clampPosition() { }
	public void dismiss() { }
	/** Draws the figure with its feet at (x, y) (dialog previews): the unit is moved there for one paint. */
	public void drawAt(GfxContext g, int x, int y, boolean flag) {
		int oldX = this.x;
		int oldY = this.y;
		this.x = x;
		this.y = y;
		paint(g);
		this.x = oldX;
		this.y = oldY;
	}
	public void drawAt(GfxContext g, int x, int y, int frame, int transform, boolean flag) { }
	public void drawBase(GfxContext g, int a1) { }
	public void drawBody(GfxContext g, int a1) { }
	public void drawEffects(GfxContext g) { }
	/**
	 * Name above the figure in the label style, and over it the mark of mode (0 PK, 3 to 8 emotes;
	 * icon frames mode * 3 onward in Widget.iconSprites, three frames in turn; -1 none).
	 */
	public void drawName(GfxContext g, byte style, int flag) {
		int top = y - altitude - 52 - GameState.lineHeight;
		Widget.drawText(g, name, x, top, Fonts.CENTER, style);
		if (mode >= 0) {
			Widget.iconSprites.drawFrame(mode * 3 + GameState.tick / 3 % 3, x, top - 9, 0, 3, g);
		}
		drawName(g);
	}
	/** Draws the unit's name centred on x at y. */
	public void drawName(GfxContext g, int x, int y, boolean flag) {
		if (name != null) {
			Fonts.textRenderer.drawString(g, name, x, y, Fonts.CENTER);
		}
	}
	public void drawOverlayBody(GfxContext g, int a1) { }
	public void drawWeapon(GfxContext g) { }
	/** Steers toward destX,destY (the path's current tile) by at most speed per step. */
	public void followPath() {
		int ex = destX - posX;
		int ey = destY - posY;
		dx = ex > speed ? speed : ex < -speed ? -speed : ex;
		dy = ey > speed ? speed : ey < -speed ? -speed : ey;
		if (dx != 0 || dy != 0) {
			state = 1;
		}
		if (dx != 0) {
			heading = dx < 0 ? 0 : 2;
		}
	}
	public void handleTeam() { }
	public void interact() { }
	/** Checks the step dx,dy against the map before it is taken (PartyActor.updateMovement). */
	public void move() {
		updateMovement(false);
	}
	/** Fire on a unit with no action of its own selects it (select). */
	public void onAction() { select(); }
	/** Death after the dying frames: the unit lies as a corpse where it stands (state 4). */
	public void onKilled(Unit killer) {
		target = killer;
		state = 4;
		corpseX = posX;
		corpseY = posY;
	}
	public void paint(GfxContext g) { }
	public void paintFar(GfxContext g) { }
	/** Over the target: its hp bar where a player's name ends, and a monster's name (players draw their own, drawName) above it. */
	public void paintHpBar(GfxContext g) {
		int top = y - altitude - 50;
		if (unitType == 1) {
			Widget.drawText(g, name, x, top - GameState.lineHeight - 2, Fonts.CENTER, (byte) 0);
		}
		Cursor.paintBar(g, (byte) 1, hp, maxHp, x - 20, top, 0, 4, 40, -1, false, 0, false, 0);
	}
	public void paintSimple(GfxContext g) { }
	/** Starts a cast: the unit plays the skill's frame sequence, whose trigger frame spawns the skill effect (PartyActor, Monster2). */
	public void startPath(ItemStack stack, ObjectList targets) { }
	public void resetPath() { }
	public void resetState() { }
	public void setFollowing(boolean a0) { }
	public void setMode(int a0, int a1) { }
	public void setRadius(int a0, int a1) { }
	public void setSize(int a0, int a1) { }
	public void setSlots(short[] slots) { }
	public void setSpeed(int speed, int maxSpeed) {
		this.speed = speed;
	}
	public void setX(short x) {
		this.x = this.posX = x;
	}
	public void setY(short y) {
		this.y = this.posY = y;
	}
	/** Position last copied between x,y and posX,posY by update(). */
	private int syncX, syncY;
	/**
	 * One step. x,y and posX,posY are one position under two names:
	 * the pair that changed since the last step is copied to the other, move() checks the step
	 * and the unit moves by dx,dy.
	 */
	public void update() {
		if (posX != syncX || posY != syncY) {
			x = posX;
			y = posY;
		}
		stepAnimator();
		move();
		posX = x += dx;
		posY = y += dy;
		syncX = posX;
		syncY = posY;
	}
	/** Walking (state 1) ends when the unit stands still; the frame counter runs on. */
	public void updateAnimation(boolean a0) {
		if (state == 1 && dx == 0 && dy == 0) {
			state = 0;
		}
		frame++;
		stepAnimator();
	}
	/** One frame of a running cast (startPath); the cast state 2 ends with its sequence. */
	private void stepAnimator() {
		if (animator != null) {
			int f = animator.nextFrame();
			if (f < 0) {
				animator = null;
				if (state == 2) {
					state = 0;
				}
			} else {
				currentFrame = f;
			}
		}
	}
	public void updateCommands() { }
	public void updateEffects() { }
	public void updateOverlay() { }
	public void updateShadow() { }
	public void updateStatus() { }
	public void updateTransit() { }
	public ActorData actorData;
	public ItemStack equip;
	public ActionBar attachedView;
	/** Look of a battle opponent shown in the waiting dialog: layout and its two icon frames. */
	public byte layout;
	public int iconA, iconB;
	public boolean dead;
	public boolean handled;
	public boolean interactive;
	public boolean pendingRemoval;
	public boolean statsKnown;
	public byte actionState;
	public byte seatIndex;
	public int action;
	public int actionTimer;
	public int amount;
	public int animFrame;
	public int animLength;
	public int animType;
	public int bonus;
	public Actor buff;
	public int cash;
	public int category;
	public String chatText;
	public int classId;
	public int cooldown;
	public int damageKind;
	public int deathType;
	public String displayName;
	public int effectCount;
	public int experience;
	public int expireTime;
	public int extraByte;
	public int extraId;
	public int extraValue2;
	public int fallbackIcon;
	public int frameHeight;
	public int headSprite;
	public int hitValue;
	public int hp2;
	public int intellect;
	public int kindId;
	public String label1;
	public String label2;
	public Unit lastAttacker;
	public int lastHit;
	public int levelTime;
	public int mainValue;
	public int maxExp;
	public int modelId;
	public int monsterType;
	public int moveType;
	public int pathTries;
	public int setBonus;
	public int shield;
	public int sizeClass;
	public short skillIndex;
	public int stage;
	public int stance;
	public int stat;
	public int stateValue;
	public int status;
	public int statusType;
	public int subMode;
	public int subState;
	public int subTimer;
	public String tag;
	public int tick;
	public int unitId;
	public int variant;
	public int[] skills;
	public int[] stats = new int[2];
	public long statusEnd;
	public short accessorySprite;
	// set by PacketHandler (character look, stats, last hp/mp change, stat bonus)
	public short bodySprite, weaponSprite, armorSprite, extraSprite;
	public short agility, stamina;
	public int damage, mpDamage;
	public byte effectType;
	public short effectValue, effectTime;

	public void setHeadSprite(short id) {
		headSprite = id;
	}

	public void setBodySprite(short id) {
		bodySprite = id;
	}
	public short[] skillIds;
	public static int pageIndex;
	public static short[] availableIds;
	public static short[] bodyIds;
	public static short[] extraIds;
	public static short[] headIds;
	public static short[] weaponIds;
	public boolean isHidden() { return false; }
	public boolean isRemoved() { return removed; }
	public boolean isVisible() { return visible; }
	/** Approximate distance (max of the axes plus half the smaller one). */
	public static int distanceBetween(int x1, int y1, int x2, int y2) {
		int dx = x1 > x2 ? x1 - x2 : x2 - x1;
		int dy = y1 > y2 ? y1 - y2 : y2 - y1;
		return dx > dy ? dx + dy / 2 : dy + dx / 2;
	}

	public static int distance(int x1, int y1, int x2, int y2) {
		return distanceBetween(x1, y1, x2, y2);
	}
	public static boolean inArea(int a0, int a1, int a2, int a3) { return false; }
	public static boolean overlaps(int a0, int a1, int a2, int a3) { return false; }
	public static Unit findById(int id) {
		return find(id, (byte) -1);
	}
	public static Unit findById(short id, byte type) {
		return find(id, type);
	}
	public static Unit findByIdAlt(short id) {
		return find(id, (byte) -1);
	}
	public static void drawParts(GfxContext g, int a1, int a2, int a3, int a4, int a5, int a6) { }
	public void animate(int step) { }
	public void applyEffect(short a0) { }
	public void applyEffect(short a0, short a1) { }
	public void applyFacing() { }
	public void applyPending() { }
	public void applySprite(short label, short sprite, byte dir) { }
	public void applyStatus(short a0, int a1, byte a2, byte a3) { }
	public void applyUpdate(short a0, byte a1, short a2) { }
	public void applyValue(short a0) { }
	public void drawEffect(GfxContext g, int a1, int a2, int a3) { }
	public void drawFollower(GfxContext g, int a1, int a2) { }
	public void drawHat(GfxContext g, int a1, int a2) { }
	public void drawHead(GfxContext g, int a1, int a2) { }
	public void drawLegs(GfxContext g, int a1, int a2) { }
	public void drawMarkerAt(GfxContext g, int a1) { }
	public void drawShadow(GfxContext g, int a1) { }
	public void drawShadow(GfxContext g, int a1, int a2) { }
	public void moveTo(int x, int y) {
		this.destX = x;
		this.destY = y;
	}
	public void onHit() { }
	public void paintFocusMarker(GfxContext g, int phase, int mode) { }
	public void receiveItem(DropItem drop) { }
	public void playAnimation(byte type, short effectId, short subId) { }
	public void refresh() { }
	public void refreshLabel() { }
	public void refreshView() { }
	public void sendMessage(ItemStack item, ObjectList list) { }
	public void setAction(int a0, int a1) { }
	public void setAnim(int a0, int a1) { }
	public void setAppearance(byte monsterType) { }
	public void setAuraId(short auraId) { }
	public void setBadgeId(short badgeId) { }
	/** Body look id from the appearance packet (ActionMenu's try-on preview and worn mark read it). */
	public void setBodyId(short id) { bodyId = id; }
	public void setDirection(byte direction) {
		this.direction = direction;
	}
	public void setEffect(short a0, short a1) { }
	public void setEffectId(short effectId) { }
	public void setEquipIds(short[] ids) { }
	public void setFirstSkill(short slot) { }
	/** Head look id from the appearance packet (read as S). */
	public void setHeadId(short id) { headId = id; }
	public void setNpcWearing(short[] ids) { }
	public void setParam1(short a0) { }
	public void setParam2(short a0) { }
	public void setParam3(short a0) { }
	public void setParts(short[] a0) { }
	public void setPosX(short x) {
		this.posX = x;
	}
	public void setPosY(short y) {
		this.posY = y;
	}
	public void setSecondSkill(short slot) { }
	public void setTarget(Unit target) {
		this.target = target;
	}
	public void setThirdSkill(short slot) { }
	/** Worn item ids per slot (read by the shop's tab 102). */
	public void setWearing(short[] ids) { wornIds = ids; }
	public void updateSlots() { }
	public void sendEffect(short a0, int a1) { }
	public Object carriedItem;
	public boolean blocked;
	public boolean frozen;
	public boolean invisible;
	public boolean locked;
	public int aimAngle;
	public int aimX;
	public int aimY;
	public int baseY;
	public int bodyHeight;
	public int element;
	public int elevation;
	public int faceDir;
	public int focusX;
	public int focusY;
	public int heightOffset;
	public int iconHeight;
	public int knockbackX;
	public int lastX;
	public int lastY;
	public int lift;
	public int offsetX;
	public int orientation;
	public int power;
	public int pushX;
	public int side;
	public int size;
	public int slot;
	public int typeCode;
	public int weight;
	public int z;
	public void applySkill(ItemStack stack, ObjectList targets) { }
	public void die(Unit attacker) { }
	public void drawSprite(GfxContext g, int a1, int a2) { }
	public void follow(short[] a0, int a1) { }
	public void showDialog(String a0, boolean a1) { }
	public Animator brain;
	public Object bottomLayer;
	public Object effectLayer;
	public boolean actionDone;
	public boolean bigBossGraden;
	public boolean bossReady;
	public boolean busy;
	public boolean flagged;
	public boolean hasShot;
	public boolean introDone;
	public boolean invulnerable;
	public boolean knockedBack;
	public boolean shielded;
	public boolean tamEffects;
	public int activeEffect;
	public int animSeed;
	public int animState;
	public Animator animator;
	public int cameraOffset;
	public int castPose;
	public int dir;
	public int facingBits;
	public int gap;
	public int goalX;
	public int goalY;
	public int halfWidth;
	public int knockbackSpeed;
	public int lastEffect;
	public int lastFacing;
	public int liftHeight;
	public int mirrorMode;
	public int mobility;
	public int moveDir;
	public int palette;
	public int restX;
	public int shake;
	public int shakeOffset;
	public int shakeX;
	public int shiftX;
	public int sideFlag;
	public int speedX;
	public int speedY;
	public String text;
	public int timer;
	public int tintColor;
	public int tone;
	public int value;
	public int velX;
	public int velY;
	public int velocityX;
	public int weaponType;
	public int yHeight;
	public int yOffset;
	public boolean isInvulnerable() { return false; }
	public boolean state2() { return false; }
	public void setAttacker(Unit attacker) { }
	public void showMessage(String a0, boolean a1) { }
	// Base steps the subclasses call (update/paint helpers; bodies not known).
	public int frameWidth;
	public long cooldownStart;
	public int[] marks;
	public int actionLock;
	public boolean hasCompanion;
	public static void drawTile(GfxContext g, int id, int variant, int x, int y, int anchor) { }
	public void drawLabel(GfxContext g) { }
	public void drawHud(GfxContext g) { }
	public void drawFigure(GfxContext g) { }
	public void updateCombat() { }
	public void tickTimer() { }
	public void updateFollow() { }
	public void updateMovement(boolean forced) { }
	public void updateRoute() { }
	public void clearQueue() { }
	public void reachTarget() { }
	public void chooseNextStep() { }
	public void moveToward(int[] step) { }
	public void drawOverlay(GfxContext g) { }
	public void updateState() { }
	public void updateAi() { }
	public void applyTile(int tile) { }
	public void updateHeight() { }
	public void updatePosition() { }
	public void updateTimers() { }
	public void attackHit() { }
	public void startAttack() { }
	public void advanceFrame() { }
	public void planRoute() { }
	public void paintPortrait(GfxContext g, int mode) { }
	public void paintHeldItem(GfxContext g, int x) { }
	public void paintFlash(GfxContext g, int x) { }
	/** A said line (chatText) becomes the speech bubble over the name until it expires; GameScreen2 paints the popups over all units. */
	public void drawName(GfxContext g) {
		if (chatText != null) {
			popup = new FloatingLabel();
			popup.setText(chatText, true);
			chatText = null;
		}
		if (popup != null) {
			popup.setOrigin(x, y - altitude - 66 - GameState.lineHeight);
			if (popup.isExpired()) {
				popup = null;
			}
		}
	}
	public void updateSpeed(int speed) { }
	/** Makes this GameScreen2.target, the unit the world commands act on; a player also gets the menu of those commands. */
	public void select() {
		GameScreen2.target = this;
		if (unitType == 0) {
			GameScreen2 s = GameState.mainScreen;
			ObjectList list = new ObjectList();
			list.add(s.menuRank);
			list.add(s.menuSwitch);
			list.add(s.menuBlock2);
			list.add(s.menuRank2);
			list.add(s.menuAddFriend);
			list.add(s.menuKick2);
			if (GameScreen2.game.actorData != null) {
				list.add(s.menuGift);
			}
			GameState.popupMenu.show(list, 2, name);
		}
	}
	public int getType() { return unitType; }
	public void startAnimator() { }
	public void reset() { }
}
