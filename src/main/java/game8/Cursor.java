package game8;

public class Cursor {
	public static Object activePopup;
	public static Object combatOverlay;
	public static Bitmap markerImage;
	public static ObjectList animations = new ObjectList();
	public static ObjectList buffIcons = new ObjectList();
	public static ObjectList chatLog = new ObjectList();
	public static ObjectList touches = new ObjectList();
	public static String displayText;
	public static boolean attacking;
	public static boolean autoEnabled;
	public static boolean redrawPending;
	public static int actionId;
	public static int actionTick;
	public static int alertTimer;
	public static Bitmap badgeImage;
	public static int bubbleX;
	public static int bubbleY;
	public static Box cursorBox = new Box();
	public static SpriteSheet cursorSprite;
	public static int eventMapMode;
	public static int flashFrame;
	public static int flashTicks;
	public static int holdDuration;
	public static int holdTimer;
	public static int hotX;
	public static int hotY;
	public static Box hoverBox = new Box();
	public static int imageOffset;
	public static Fonts infoStyle;
	public static int infoWidth;
	public static int nameMode;
	public static Bitmap normalIcon;
	public static int offsetX;
	public static int offsetY;
	public static int posX;
	public static int posY;
	public static int selectedX;
	public static int selectedY;
	public static int state;
	public static int timer;
	public static int titleWidth;
	public static int touchType;
	public static Bitmap ultimateIcon;
	public static Bitmap volumeIcons;
	public static Bitmap[] iconSheets;
	public static Bitmap[] icons;
	/** The touch player's HUD buttons along the bottom, each {centre x, centre y, key code} (relayout). */
	public static int[][] anchors;
	/** Where the tutorial's hints point, by hint (TutorialBubble): rows of anchors. */
	public static int[][] targetAnchors;
	/** The touch buttons' labels: the commands their codes run in Player.handleInput. */
	private static String[] touchLabels;
	public Cursor() {
		// anchors stay null until a Cursor is built or refresh runs, and handleKeys and
		// paintOverlay read them.
		relayout();
	}
	/** A plain bar of width x 8 at (x, y), filled to value/max; lighter while pressed. */
	public static void drawBar(GfxContext g, int x, int y, int width, int value, int max, boolean pressed) {
		int fill = 0;
		if (max > 0 && value > 0) {
			// With width 60, value 30 and max 120 the fill is 15. A value over max fills the whole
			// bar.
			fill = (value >= max ? width : width * value / max);
		}
		g.fillRectColor(x, y, width, 8, 0x202020);
		g.fillRectColor(x, y, fill, 8, pressed ? 0x40c0ff : 0x2080d0);
		g.setColor(pressed ? 0xffffff : 0x808080);
		g.drawRect(x, y, width, 8);
	}
	/** Shows a buff icon; an icon its buff's renewal marked expired gives way to the new one. */
	public static void addIcon(MainItem icon) {
		// Walking backwards keeps removeAt from skipping the entry after a removed one.
		for (int i = buffIcons.size() - 1; i >= 0; i--) {
			if (((MainItem) buffIcons.get(i)).expired) {
				buffIcons.removeAt(i);
			}
		}
		buffIcons.add(icon);
	}
	public static void applyTouchType() { }
	/** Moves the origin by (x, y) for the HUD painted until endOffset. */
	public static void beginOffset(GfxContext g, int x, int y) {
		g.translate(x, y);
		// The offset is kept for endOffset, so calls must pair. A second beginOffset before
		// endOffset loses the first offset.
		hudX = x;
		hudY = y;
	}
	public static void drawAt(GfxContext g, int a1, int a2) { }
	public static void drawGauge(GfxContext g, byte kind, int value, int max, int x, int y, int a6, int height, int width, int a9, boolean a10, int a11, boolean a12, int a13) {
		paintBar(g, kind, value, max, x, y, a6, height, width, a9, a10, a11, a12, a13);
	}
	public static void endOffset(GfxContext g) {
		g.translate(-hudX, -hudY);
		hudX = hudY = 0;
	}
	private static int hudX, hudY;
	/** The touch player's main menu: the side menu slides in over the world. */
	public static void openMenu() {
		ScrollMenu.getInstance().initialize();
	}
	/** Map coordinates: a frame under each unit the hero's attack has just marked (markTimer, MonsterAi), for its ticks. */
	public static void paintMarkers(GfxContext g) {
		for (int i = 0; i < GameScreen2.players.size(); i++) {
			Unit u = (Unit) GameScreen2.players.get(i);
			if (u.markTimer > 0) {
				// The count is made while painting, so the mark lasts that many painted frames.
				u.markTimer--;
				g.setColor(0xff4040);
				g.drawRect(u.x - 12, u.y - 4, 24, 8);
			}
		}
	}
	/** The map in a 40 x 40 box at the right, under the title row: a dot per unit (the hero yellow), and the hero's tile under it. */
	public static void paintMiniMap(GfxContext g) {
		GameState.resetClip(g); // the world before it is painted in map coordinates
		TileMap map = GameState.map;
		// A floor of 1 keeps an empty map from dividing by zero below.
		int cols = map.columns > 0 ? map.columns : 1;
		int rows = map.rows > 0 ? map.rows : 1;
		int left = GameCanvas.canvasWidth - 43;
		int top = 19 + GameScreen2.scrollOffset;
		Widget.drawPanel(g, left, top, 40, 40);
		for (int i = 0; i < GameScreen2.players.size(); i++) {
			Unit u = (Unit) GameScreen2.players.get(i);
			// With tileSize 16, x 320 is tile 20, and with 80 columns the dot sits 20 * 40 / 80 =
			// 10 px into the box.
			g.fillRectColor(left + u.x / Settings.tileSize * 40 / cols, top + u.y / Settings.tileSize * 40 / rows, 2, 2,
					u == GameScreen2.game ? 0xffff00 : u.unitType == 0 ? 0xffffff : 0xff6060);
		}
		Player p = GameScreen2.game;
		Fonts.small.drawString(g, p.x / Settings.tileSize + "," + p.y / Settings.tileSize, left + 20, top + 42, Fonts.CENTER);
	}
	/** The newest chat line above the soft keys and, while its time lasts, the notice above it. */
	public static void paintNotices(GfxContext g) {
		if (chatLog.size() > 0) {
			// Index 0 is the newest line, since showChat inserts at the front.
			ChatLine line = (ChatLine) chatLog.get(0);
			(line.font != null ? line.font : Fonts.small).drawString(g, line.text, 3, GameCanvas.canvasHeight - 44, Fonts.LEFT);
		}
		if (noticeTicks > 0) {
			Widget.drawPanel(g, 4, GameCanvas.canvasHeight - 64, GameCanvas.canvasWidth - 8, 16);
			noticeFont.drawString(g, noticeText, GameCanvas.centerX, GameCanvas.canvasHeight - 62, Fonts.CENTER);
		}
	}
	/**
	 * Spectator view: the watched unit's name and hp (or the watch title while none is), and the two
	 * teams down the sides in seat order (PacketHandler.updateEntity counts the seats).
	 */
	public static void paintSpectator(GfxContext g) {
		Unit w = GameScreen2.hoverUnit;
		int y = 3 + GameScreen2.scrollOffset;
		Widget.drawPanel(g, GameCanvas.centerX - 50, y, 100, 24);
		Fonts.boldFont.drawString(g, w != null ? w.name : Strings.watchTitle, GameCanvas.centerX, y + 2, Fonts.CENTER);
		if (w != null) {
			paintBar(g, (byte) 1, w.hp, w.maxHp, GameCanvas.centerX - 40, y + 17, 0, 4, 80, -1, false, 0, false, 0);
		}
		for (int i = 0; i < GameScreen2.players.size(); i++) {
			Unit u = (Unit) GameScreen2.players.get(i);
			if (u.team == 1 || u.team == 2) {
				// Team 2's column starts 63 px from the right edge: a 60 px bar plus a 3 px
				// margin.
				int x = u.team == 1 ? 3 : GameCanvas.canvasWidth - 63;
				int row = y + 30 + u.seatIndex * 16;
				Fonts.small.drawString(g, u.name, x, row, Fonts.LEFT);
				paintBar(g, (byte) 1, u.hp, u.maxHp, x, row + 11, 0, 3, 60, -1, false, 0, false, 0);
			}
		}
	}
	/** The hero's level above the bars that paint() draws, and the hp and mp values right of them. */
	public static void paintStatus(GfxContext g) {
		Player p = GameScreen2.game;
		int y = 3 + GameScreen2.scrollOffset;
		Fonts.small.drawString(g, Strings.levelPrefix + " " + p.level, 3, y, Fonts.LEFT);
		Fonts.small.drawString(g, p.hp + "/" + p.maxHp, 66, y + 14, Fonts.LEFT);
		Fonts.small.drawString(g, p.mp + "/" + p.maxMp, 66, y + 24, Fonts.LEFT);
	}
	public static void paintTexts(GfxContext g, boolean a1) { }
	/** In battle: the hero's name and hp at the left, the opponent's at the right. */
	public static void paintVersus(GfxContext g, Player hero, Unit opponent) {
		int y = 3 + GameScreen2.scrollOffset;
		Fonts.small.drawString(g, hero.name, 3, y, Fonts.LEFT);
		paintBar(g, (byte) 1, hero.hp, hero.maxHp, 3, y + 12, 0, 4, 60, -1, false, 0, false, 0);
		if (opponent != null) {
			Fonts.small.drawString(g, opponent.name, GameCanvas.canvasWidth - 3, y, Fonts.RIGHT);
			paintBar(g, (byte) 1, opponent.hp, opponent.maxHp, GameCanvas.canvasWidth - 63, y + 12, 0, 4, 60, -1, false, 0, false, 0);
		}
	}
	public static void refresh() {
		relayout();
	}
	/**
	 * The touch buttons in the soft-key places: Options (code 12, the key player's left soft key),
	 * Menu (key 4, the side menu) and Chat (code 13, the right soft key). The tutorial's hints 1 and 2
	 * (bubble right, left of them) go to the left and right buttons, 3 and 4 (the menu) to Menu.
	 */
	public static void relayout() {
		// This is the buttons' centre row, 2 px above the bottom edge.
		int y = GameCanvas.canvasHeight - Button.defaultHeight / 2 - 2;
		anchors = new int[][] { { Button.defaultWidth / 2 + 2, y, 12 }, { GameCanvas.centerX, y, 4 },
				{ GameCanvas.canvasWidth - Button.defaultWidth / 2 - 2, y, 13 } };
		touchLabels = new String[] { Strings.options, Strings.menu, Strings.chat };
		// Row i serves hint i. The rows are the same arrays as in anchors, so a change to one
		// shows in the other.
		targetAnchors = new int[][] { anchors[0], anchors[0], anchors[2], anchors[1], anchors[1] };
	}
	/**
	 * A living touch player has the touch buttons; a dead one and scene 3 have soft keys there
	 * (Player.refreshSoftKeys), and so has the spectator view (GameScreen2.setScreenState). A menu, dialog or
	 * window over the world hides them.
	 */
	private static boolean showsTouchButtons() {
		// state 4 is the dead hero.
		return GameState.touchMode && GameScreen2.game.state != 4 && Settings.sceneType != 3 && GameScreen2.screenState == 0 && !GameState.hasOverlay();
	}
	public static void showNotice(Item2 item) {
		showMessage(item.playerName + ": " + item.message, Fonts.highlightFont);
	}
	public static void updateAlert() { }
	public static void updateMessages() { }
	public static void updateNotices() {
		if (noticeTicks > 0) {
			noticeTicks--;
		}
	}
	public static void updateTexts() { }
	/** The world's pointer hook: a tap on a touch button sends its key code, which Player.handleInput takes. */
	public void handleKeys() {
		if (!showsTouchButtons()) {
			return;
		}
		for (int i = 0; i < anchors.length; i++) {
			// The hit box is a default-sized button centred on the anchor.
			if (GameState.wasClicked(anchors[i][0] - Button.defaultWidth / 2, anchors[i][1] - Button.defaultHeight / 2, Button.defaultWidth, Button.defaultHeight)) {
				// The tap is used up here, so it is not also taken as a click on the world.
				GameState.pendingClick = false;
				// This presses the button's key code for this frame, as a real key would.
				GameState.keys[anchors[i][2]] = true;
			}
		}
	}
	/** The spectator view's pointer hook: a drag pans the camera, as the arrow keys pan it there (GameScreen2.updateInput). */
	public void handleSpectatorKeys() {
		if (!GameState.pointerDown || !GameState.dragging) {
			// Between drags the press point is kept, so the first drag step is measured from where
			// the pointer went down.
			panX = GameState.pressX;
			panY = GameState.pressY;
			return;
		}
		if (!GameScreen2.dragging) {
			GameScreen2.startDrag();
		}
		GameScreen2.dragOffsetX += GameState.pointerX - panX;
		GameScreen2.dragOffsetY += GameState.pointerY - panY;
		// The pan is clamped after each step, so dragging past the edge does not build up an
		// offset.
		GameScreen2.keepDragOnMap();
		panX = GameState.pointerX;
		panY = GameState.pointerY;
	}
	/** Where the pointer stood when the spectator view was last panned by a drag. */
	private static int panX, panY;
	/** Screen coordinates: the map title, the player's hp/mp/exp bars and buff icons, a frame round the target. */
	public void paint(GfxContext g) {
		draw(g, GameCanvas.centerX - titleWidth / 2, GameScreen2.scrollOffset, false, 1);
		Player p = GameScreen2.game;
		int y = 19 + GameScreen2.scrollOffset;
		paintBar(g, (byte) 1, p.hp, p.maxHp, 3, y, 0, 4, 60, -1, false, 0, false, 0);
		paintBar(g, (byte) 2, p.mp, p.maxMp, 3, y + 6, 0, 4, 60, -1, false, 0, false, 0);
		// The exp bar is 2 px high against 4 for hp and mp; the bars are stacked 6 px apart.
		paintBar(g, (byte) 3, p.exp, p.maxExp, 3, y + 12, 0, 2, 60, -1, false, 0, false, 0);
		for (int i = 0; i < buffIcons.size(); i++) {
			Widget.drawPanel(g, 3 + i * 18, y + 17, 16, 16);
			((MainItem) buffIcons.get(i)).draw(g, 11 + i * 18, y + 25, 16);
		}
		Unit t = GameScreen2.focus;
		if (t != null) {
			g.setColor(0xffff00);
			// Map coordinates become screen ones by subtracting the screen origin. The frame runs
			// from 32 px above the unit's position to 2 px below it.
			g.drawRect(t.x - GameScreen.currentScreen.x - 12, t.y - GameScreen.currentScreen.y - 32, 24, 34);
		}
		// The image board the server sent is shown over the world while it is loaded.
		BoardScreen.paint(g);
	}
	/** The touch buttons as plain panels with their labels. */
	public void paintOverlay(GfxContext g) {
		if (!showsTouchButtons()) {
			return;
		}
		for (int i = 0; i < anchors.length; i++) {
			Widget.drawPanel(g, anchors[i][0] - Button.defaultWidth / 2, anchors[i][1] - Button.defaultHeight / 2, Button.defaultWidth, Button.defaultHeight);
			// The label is drawn 6 px above the button's centre.
			Fonts.boldFont.drawString(g, touchLabels[i], anchors[i][0], anchors[i][1] - 6, Fonts.CENTER);
		}
	}
	public void paintTop(GfxContext g) { }
	public static Object dragSource;
	public static Object dragTarget;
	public static Object heldObject;
	public static Object selection;
	public static ObjectList friendList = new ObjectList();
	public static ObjectList history = new ObjectList();
	public static ObjectList pendingItems = new ObjectList();
	public static boolean listVisible;
	public static int cursorMode;
	public static int cursorX;
	public static int cursorY;
	public static int delay;
	public static int firstStat;
	public static int fourthStat;
	public static HudEntry pointer = new HudEntry();
	public static HudEntry pointerAlt = new HudEntry();
	public static int secondStat;
	public static int selectedIndex;
	public static int shakeIndex;
	public static int shakeTimer;
	public static int stateFlag;
	public static int thirdStat;
	public static Effect[] effects;
	public static short[][] slotValues;
	public static void draw(GfxContext g, int a1, int a2) { }
	/** The map title box, titleWidth wide at (x, y), with the map's name. */
	public static void draw(GfxContext g, int x, int y, boolean a3, int a4) {
		Widget.drawPanel(g, x, y, titleWidth, 16);
		// This needs a loaded map; GameState.map is read without a null check.
		Fonts.boldFont.drawString(g, Settings.mapName(GameState.map.mapId), x + titleWidth / 2, y + 2, Fonts.CENTER);
	}
	public static void offsetView(GfxContext g, int a1, int a2) { }
	/** A plain bar width x height at (x, y) filled to value/max: kind 1 red (hp), 2 blue (mp), others gold. */
	public static void paintBar(GfxContext g, byte kind, int value, int max, int x, int y, int a6, int height, int width, int a9, boolean a10, int a11, boolean a12, int a13) {
		// The product is taken in long, so a large value times the width cannot overflow. With
		// width 60, value 50 and max 200 the fill is 15.
		int fill = max > 0 && value > 0 ? (value >= max ? width : (int) ((long) width * value / max)) : 0;
		g.fillRectColor(x, y, width, height, 0x202020);
		g.fillRectColor(x, y, fill, height, kind == 1 ? 0xd03030 : kind == 2 ? 0x3060e0 : 0xe0c040);
	}
	public static void paintInfo(GfxContext g, int a1, int a2, boolean a3, Fonts a4) { }
	public static void paintProgress(GfxContext g, int a1, int a2, int a3, int a4, int a5, int a6, int a7) { }
	public static void reset() { }
	public static void select(MainItem a0) { }
	public static void setFlags(byte a0) { }
	public static void showChat(ChatLine line) {
		// The newest line goes first; paintNotices shows only index 0.
		chatLog.insertAt(line, 0);
	}
	/** A one-line notice shown for 60 ticks. */
	public static void showMessage(String text, Fonts font) {
		noticeText = text;
		noticeFont = font;
		// A new notice replaces the one showing and restarts the 60 ticks that updateNotices
		// counts down.
		noticeTicks = 60;
	}
	private static String noticeText;
	private static Fonts noticeFont;
	private static int noticeTicks;

	/** Scroll state of a HUD panel (offsets x/y, step z); GameplayScreen zeroes it on map entry. */
	public static final class Box {
		public int x;
		public int y;
		public byte z;
	}
}
