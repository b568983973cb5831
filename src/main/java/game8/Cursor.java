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
	public static int instance;
	public static int nameMode;
	public static Bitmap normalIcon;
	public static int offsetX;
	public static int offsetY;
	public static int panelWidth;
	public static int posX;
	public static int posY;
	public static int selectedX;
	public static int selectedY;
	public static int size;
	public static int state;
	public static int statusIcons;
	public static int timer;
	public static int titleWidth;
	public static int touchType;
	public static Bitmap ultimateIcon;
	public static Bitmap volumeIcons;
	public static Bitmap[] iconSheets;
	public static Bitmap[] icons;
	public static int[][] anchors;
	public static int[][] targetAnchors;
	/** A plain bar of width x 8 at (x, y), filled to value/max; lighter while pressed. */
	public static void drawBar(GfxContext g, int x, int y, int width, int value, int max, boolean pressed) {
		int fill = 0;
		if (max > 0 && value > 0) {
			fill = (value >= max ? width : width * value / max);
		}
		g.fillRectColor(x, y, width, 8, 0x202020);
		g.fillRectColor(x, y, fill, 8, pressed ? 0x40c0ff : 0x2080d0);
		g.setColor(pressed ? 0xffffff : 0x808080);
		g.drawRect(x, y, width, 8);
	}
	/** Shows a buff icon; an icon its buff's renewal marked expired gives way to the new one. */
	public static void addIcon(MainItem icon) {
		for (int i = buffIcons.size() - 1; i >= 0; i--) {
			if (((MainItem) buffIcons.get(i)).expired) {
				buffIcons.removeAt(i);
			}
		}
		buffIcons.add(icon);
	}
	public static void applyTouchType() { }
	public static void beginOffset(GfxContext a0, int a1, int a2) { }
	public static void describe(byte a0) { }
	public static void describe(int a0) { }
	public static void drawAt(GfxContext a0, int a1, int a2) { }
	public static void drawSprite(GfxContext a0, byte a1, int a2, int a3, int a4, int a5, int a6, int a7, int a8, int a9, boolean a10, int a11, boolean a12, int a13) { }
	public static void endOffset(GfxContext a0) { }
	public static void loadIcons() { }
	public static void openMenu() { }
	public static void paintMarkers(GfxContext a0) { }
	public static void paintMiniMap(GfxContext a0) { }
	public static void paintNotices(GfxContext a0) { }
	public static void paintSpectator(GfxContext a0) { }
	public static void paintStatus(GfxContext a0) { }
	public static void paintTexts(GfxContext a0, boolean a1) { }
	public static void paintVersus(GfxContext a0, Player a1, Unit a2) { }
	public static void refresh() { }
	public static void relayout() { }
	public static void showNotice(Item2 a0) { }
	public static void updateAlert() { }
	public static void updateMessages() { }
	public static void updateNotices() { }
	public static void updateTexts() { }
	public void handleKeys() { }
	public void handleSpectatorKeys() { }
	public void paint(GfxContext a0) { }
	public void paintOverlay(GfxContext a0) { }
	public void paintTop(GfxContext a0) { }
	public static Object dragSource;
	public static Object dragTarget;
	public static Object heldObject;
	public static Object selection;
	public static ObjectList friendList = new ObjectList();
	public static ObjectList history = new ObjectList();
	public static ObjectList pendingItems = new ObjectList();
	public static String mapTitle;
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
	public static int targetId;
	public static int thirdStat;
	public static Effect[] effects;
	public static short[][] slotValues;
	public static void add(Actor a0) { }
	public static void draw(GfxContext a0, int a1, int a2) { }
	public static void draw(GfxContext a0, int a1, int a2, boolean a3, int a4) { }
	public static void drawGauge(GfxContext a0, byte a1, int a2, int a3, int a4, int a5, int a6, int a7, int a8, int a9, boolean a10, int a11, boolean a12, int a13) { }
	public static void offsetView(GfxContext a0, int a1, int a2) { }
	public static void paintBar(GfxContext a0, byte a1, int a2, int a3, int a4, int a5, int a6, int a7, int a8, int a9, boolean a10, int a11, boolean a12, int a13) { }
	public static void paintInfo(GfxContext a0, int a1, int a2, boolean a3, Fonts a4) { }
	public static void paintProgress(GfxContext a0, int a1, int a2, int a3, int a4, int a5, int a6, int a7) { }
	public static void reset() { }
	public static void select(MainItem a0) { }
	public static void setFlags(byte a0) { }
	public static void show(ChatLine a0) { }
	public static void show(String a0, Fonts a1) { }
	public static void showChat(ChatLine a0) { }
	public static void drawNumber(GfxContext a0, byte a1, short a2, int a3, int a4, int a5, int a6, int a7, int a8, int a9, boolean a10, int a11, boolean a12, int a13) { }
	public static void showMessage(String a0, Fonts a1) { }

	/** Scroll state of a HUD panel (offsets x/y, step z); GameplayScreen zeroes it on map entry. */
	public static final class Box {
		public int x;
		public int y;
		public byte z;
	}
}
