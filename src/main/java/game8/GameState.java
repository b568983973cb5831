package game8;

import java.util.Calendar;
import java.util.Stack;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import game8.com.silvershield.onepiece.GameMidlet;

// The concrete canvas and the global game/UI state that the screens read.
public final class GameState extends GameCanvas {

    // ---------------- keys ----------------
    // keys[] is indexed by key code: 0..9 digits, 10 '*', 11 '#', 12 left soft key, 13 right soft
    // key, 14 clear/back. Arrow keys and fire also set the keypad codes 2/4/6/8 and 5.
    public static final int KEY_STAR = 10;
    public static final int KEY_POUND = 11;
    public static final int KEY_SOFT_LEFT = 12;
    public static final int KEY_SOFT_RIGHT = 13;
    public static final int KEY_CLEAR = 14;
    /**
     * 64 slots cover every code produced here. codeOf and the game actions give at most 14.
     */
    public static boolean[] keys = new boolean[64];
    // Held flags per key code (holdKey), cleared when the key goes up.
    public static boolean[] heldKeys = new boolean[64];
    // Directions 0 left, 1 up, 2 right, 3 down; set while an arrow key is down (digits are commands
    // in the world: 4 menu, 6 attack, 8 talk), cleared on release or when a caller consumes it.
    public static boolean[] directions = new boolean[4];
    /**
     * Keypad codes for directions 0 to 3 in order: left 4, up 2, right 6, down 8.
     */
    private static final int[] DIRECTION_CODES = {4, 2, 6, 8};
    // How many times the loop has read the keys, that count when each key went down, and the device
    // key code of a release the loop has not yet seen.
    private static int reads;
    private static int[] pressedAt = new int[64];
    private static int[] lateRelease = new int[64];

    // ---------------- pointer ----------------
    public static boolean touchMode;
    public static int pointerX;
    public static int pointerY;
    public static int pressX;
    public static int pressY;
    public static boolean pointerDown;
    public static boolean dragging;
    // One-frame events, consumed by the first caller that sets them false.
    public static boolean pointerPressed;
    public static boolean pointerReleased;
    public static boolean pendingClick;
    // Events arriving from the event thread are latched here and published at the next tick.
    private static boolean nextPressed;
    private static boolean nextReleased;
    private static boolean nextClick;
    /**
     * A press that moves more than 10 px on either axis is a drag and produces no click.
     */
    private static final int DRAG_THRESHOLD = 10;

    // ---------------- time ----------------
    public static int tick;
    public static long currentTime;
    public static long localBase;
    public static long timeOffset;
    public static int phase;

    // ---------------- layout ----------------
    public static int lineHeight = 15;
    public static int margin = 10;
    public static int padding = 8;
    public static int lineSpacing = 14;
    public static int barHeight = 20;
    public static int commandBarHeight = 20;
    public static int bottomBarHeight = 20;
    public static int softKeyHeight = 20;
    public static int bottomInset = 20;
    public static int titleBarHeight = 30;
    public static int headerHeight = 30;
    public static int titleHeight = 30;
    public static int bannerHeight = 30;
    public static int tileSize = 24;
    public static int cellSize = 24;
    public static int buttonWidth = 40;
    public static int rowOffset = 0;
    public static int scrollStep = 20;
    public static int scrollLimit;
    public static boolean compact;
    public static boolean smallScreen;
    public static boolean isWide;
    public static boolean highResolution;
    public static boolean leftBarShown;
    public static boolean thinHighlight;
    public static boolean simpleLabels;
    public static boolean nativeText;
    public static boolean hideFrame;
    public static boolean hideIndicators;
    public static int toggleIndex;
    public static int variant;

    // ---------------- settings / flags ----------------
    public static boolean lowGraphics;
    public static boolean optionEnabled;
    public static boolean taithoEnabled;
    public static boolean isWeb;
    public static boolean isOnline;
    public static boolean isLoading;
    public static boolean busy;
    public static boolean battleActive;
    public static boolean fastForward;
    public static boolean silent;
    public static boolean restrictedMode;
    public static boolean showBonus;
    public static boolean skipChatPrompt;
    public static boolean needsSelect;
    public static boolean actionPending;
    public static boolean readyToAdvance;
    public static boolean suppressExtraShots;
    public static boolean inputEnabled = true;
    // Added to skill effect stats as they are built.
    public static int statsModifier;
    // Far-away casts resolve at once when set.
    public static boolean enabled;
    public static int tutorialShown;
    public static int hintState;
    public static int chatMode;
    public static int keyMode;
    public static int uiMode;
    public static int statusMode;
    public static int screenId;
    public static int screenMode;
    public static int redrawMode;
    public static int redrawState;
    public static int refreshState;
    public static int loginType;
    public static long sessionId;
    public static String serverName;
    public static String pendingNotice = "";
    public static String pendingText = "";
    public static int statusIcon;

    // ---------------- servers ----------------
    // serverNames[serverIndex][i] is shown on the login screen; serverAddresses holds "host:port".
    public static String[][] serverNames;
    public static String[][] serverAddresses;
    public static int serverIndex;
    public static int selectedServer;
    public static String savedAddress = "";

    // ---------------- screens and layers ----------------
    public static GameScreen currentScreen;
    public static GameScreen previousScreen;
    public static GameScreen lastScreen;
    public static Effects loginScreen;
    public static GameScreen2 mainScreen;
    public static TabScreen menuScreen;
    public static TabScreen tabScreen;
    public static ChatTabScreen chatScreen;
    // The clan panel.
    public static ItemPanel itemPanel;
    public static InventoryTab inventoryTab;
    public static GameScreen screenC;
    public static GameScreen messageScreen;
    // The bag tab of the in-game menu (MenuScreen.create).
    public static InventoryTab sidePanel;
    public static GameScreen bossScreen;
    public static Dialog textList;
    public static GameScreen backgroundOnlyState;
    public static GameScreen stateNone;
    public static GameScreen STATE_HIDDEN;
    // Modal layers, painted and updated above currentScreen.
    public static GameScreen currentDialog;
    public static GameScreen activeDialog;
    public static GameScreen lastDialog;
    public static GameScreen activePrompt;
    public static GameScreen dialogScreen;
    public static GameScreen listDialog;
    public static GameScreen popupScreen;
    public static GameScreen activePopup;
    public static GameScreen windowScreen;
    public static PopupMenu popupMenu;
    public static PopupMenu menuDialog;
    public static Stack screenStack = new Stack();
    public static ChatBubble chatBubble;
    public static Menus menus;
    public static TileMap map = new TileMap();
    public static Object optionResult;
    public static VoiceData voicePanel;
    public static GridData gridPanel;
    public static GameplayScreen gameplay;
    public static MapView mapView = new MapView();
    public static SoundPlayer soundPlayer = new SoundPlayer();
    public static EffectLayer effectLayer = new EffectLayer();
    public static Tween mapOverlay;
    public static Hud hud = new Hud();
    public static LoadState loadState = new LoadState();
    public static HudState hudState = new HudState();
    public static Timers timers = new Timers();
    public static ScrollState scrollState = new ScrollState();
    // Button sets offered in item and message menus.
    public static CommandSet itemActions;
    public static CommandSet tradeActions;
    public static CommandSet itemMenu;
    public static CommandSet upgradeMenu;
    public static CommandSet messageButtons;
    public static CommandSet defaultMenu;
    public static Item2 activeSlot;
    public static Item2 activeTarget;
    public static ChatInput chatInput;
    public static MenuState menuState;
    public static Widget menuListener;
    public static Object dialogData;

    private static GfxContext gfx = new GfxContext();
    private static boolean dialogsPainted;
    private static GameState instance;

    public GameState() {
        super();
        instance = this;
        MathUtils.initTables();
        // Starts from whether the device reports pointer events. A key press clears it and a
        // pointer press sets it again.
        touchMode = hasPointerEvents();
        // Screens under 240 px high count as small.
        smallScreen = canvasHeight < 240;
        compact = touchMode;
        isWide = canvasWidth > canvasHeight;
        currentTime = System.currentTimeMillis();
        localBase = currentTime;
        loadServerList();
        map = new TileMap();
        popupMenu = new PopupMenu();
        menuDialog = new PopupMenu();
        chatScreen = new ChatTabScreen();
        chatInput = ChatInput.getInstance();
        chatBubble = new ChatBubble("", (byte) 1);
        gameplay = new GameplayScreen();
        mainScreen = new GameScreen2();
        itemActions = new CommandSet();
        // All six command sets are the same object, so they share its buttons and handler.
        tradeActions = itemActions;
        itemMenu = itemActions;
        upgradeMenu = itemActions;
        messageButtons = itemActions;
        defaultMenu = itemActions;
        menuState = new MenuState();
        loginScreen = new Effects();
        loginScreen.enter();
    }

    // ---------------- main loop ----------------
    // setKey (the key events' thread) waits for the tick, so a key lands between ticks: never after
    // the screen read the soft keys and before the world reads the same key as a hotkey.
    protected final synchronized void tick() {
        tick++;
        currentTime = System.currentTimeMillis();
        localBase = currentTime;
        // Pointer events latched since the last tick become visible for this tick only; they are
        // cleared after it.
        pointerPressed = nextPressed;
        pointerReleased = nextReleased;
        pendingClick = nextClick;
        nextPressed = false;
        nextReleased = false;
        nextClick = false;
        // An exception in a screen is printed and the tick still finishes. The one-frame flags and
        // late releases below are therefore always handled.
        try {
            // Tutorial bubbles (GameScreen2.bubbles) take their press before the screen; a finished one leaves.
            if (GameScreen2.bubbles != null) {
                // While bubbles exist, readyToAdvance mirrors this tick's click.
                readyToAdvance = pendingClick;
                for (int i = 0; i < GameScreen2.bubbles.size(); i++) {
                    TutorialBubble b = (TutorialBubble) GameScreen2.bubbles.get(i);
                    b.update();
                    if (b.finished) {
                        GameScreen2.bubbles.remove(b);
                        // Steps back after a removal so the bubble that moved into this index is
                        // not skipped.
                        i--;
                    }
                }
            }
            GameScreen top = topLayer();
            // An open menu over the screen takes the input instead of the screen. popupMenu wins
            // over menuDialog.
            if (top == currentScreen && popupMenu.isOpen) {
                popupMenu.update();
            } else if (top == currentScreen && menuDialog.isOpen) {
                menuDialog.update();
            } else if (top == currentScreen && top != null) {
                // Screens take keys in handleInput/handleKeys and the pointer in handlePointer.
                top.handleInput();
                top.handlePointer();
            } else if (top != null) {
                top.update();
            }
            // onUpdate runs every tick, even under a dialog, so the screen below keeps running.
            if (currentScreen != null) {
                currentScreen.onUpdate();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        pointerPressed = false;
        pointerReleased = false;
        pendingClick = false;
        // reads counts completed ticks. A release parked in lateRelease is replayed once a tick
        // has ended since its press.
        reads++;
        for (int i = 0; i < lateRelease.length; i++) {
            if (lateRelease[i] != 0 && pressedAt[i] < reads) {
                int keyCode = lateRelease[i];
                lateRelease[i] = 0;
                // tick holds this object's lock, and setKey locks the same object, so the call
                // re-enters without waiting. With pressedAt now below reads, the key clears.
                setKey(keyCode, false);
            }
        }
    }

    // The layer that takes input: the newest dialog, then the popup, then the screen.
    private static GameScreen topLayer() {
        // The input dialog comes first, then the message dialog, then the window; this is the
        // order closeDialog closes them in.
        if (activeDialog != null) return activeDialog;
        if (currentDialog != null) return currentDialog;
        if (windowScreen != null) return windowScreen;
        return currentScreen;
    }

    protected final void paint(Graphics g) {
        // paintDialogs sets the flag. A screen that calls it mid-paint keeps the layers from being
        // drawn twice.
        dialogsPainted = false;
        gfx.graphics = g;
        resetClip(gfx);
        g.setColor(0);
        // The whole canvas is cleared to black before the screen paints.
        g.fillRect(0, 0, canvasWidth, canvasHeight);
        try {
            if (currentScreen != null) {
                currentScreen.paint(gfx);
            }
            resetClip(gfx);
            if (!dialogsPainted) {
                paintDialogs(gfx);
            }
            // Tutorial bubbles over everything, the hand points at the HUD and menus.
            for (int i = 0; GameScreen2.bubbles != null && i < GameScreen2.bubbles.size(); i++) {
                resetClip(gfx);
                ((TutorialBubble) GameScreen2.bubbles.get(i)).draw(gfx);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Paints the modal layers above the screen; GameScreen2 calls it mid-paint, under its HUD.
    public static void paintDialogs(GfxContext g) {
        dialogsPainted = true;
        if (windowScreen != null) {
            resetClip(g);
            windowScreen.paint(g);
        }
        if (popupMenu != null && popupMenu.isOpen) {
            resetClip(g);
            popupMenu.paint(g);
        }
        if (menuDialog != null && menuDialog.isOpen) {
            resetClip(g);
            menuDialog.paint(g);
        }
        if (currentDialog != null) {
            resetClip(g);
            currentDialog.paint(g);
        }
        if (activeDialog != null) {
            resetClip(g);
            activeDialog.paint(g);
        }
        resetClip(g);
    }

    // ---------------- key input ----------------
    protected final void keyPressed(int keyCode) {
        setKey(keyCode, true);
    }

    protected final void keyRepeated(int keyCode) {
        setKey(keyCode, true);
    }

    protected final void keyReleased(int keyCode) {
        setKey(keyCode, false);
    }

    private synchronized void setKey(int keyCode, boolean down) {
        // Any key press leaves touch mode; onPress turns it back on.
        if (down && touchMode) {
            touchMode = false;
        }
        int code = codeOf(keyCode);
        int dir = -1;
        if (code < 0) {
            int action = 0;
            try {
                // getGameAction throws for a key code it does not know; action then stays 0 and
                // the key is dropped.
                action = getGameAction(keyCode);
            } catch (Exception ignore) {
            }
            switch (action) {
                case Canvas.LEFT: dir = 0; break;
                case Canvas.UP: dir = 1; break;
                case Canvas.RIGHT: dir = 2; break;
                case Canvas.DOWN: dir = 3; break;
                // Fire becomes keypad code 5, so fire and the 5 key act alike.
                case Canvas.FIRE: code = 5; break;
            }
            if (dir >= 0) {
                code = DIRECTION_CODES[dir];
            }
        }
        // A key that maps to no code and no game action is ignored.
        if (code < 0) {
            return;
        }
        // A held arrow is set before its digit code and cleared after it, so the game loop never
        // sees the code alone (the world reads a lone 4/6/8 as a command).
        if (dir >= 0 && down) {
            directions[dir] = true;
        }
        // A key released before the loop has read the keys since it went down stays down until it has.
        if (down) {
            pressedAt[code] = reads;
            lateRelease[code] = 0;
        } else if (pressedAt[code] == reads) {
            lateRelease[code] = keyCode;
            return;
        }
        keys[code] = down;
        // Going up also clears the key's held flag.
        if (!down) {
            heldKeys[code] = false;
        }
        if (dir >= 0) {
            directions[dir] = down;
        }
        // onKeyPress reaches the screen only when nothing covers it. Repeats reach it too, since
        // keyRepeated passes down as true.
        if (down && currentScreen != null && topLayer() == currentScreen && !popupMenu.isOpen && !menuDialog.isOpen) {
            currentScreen.onKeyPress(code);
        }
    }

    // Maps a device key code to the keypad code used by keys[]; -1 for a game-action key.
    private static int codeOf(int keyCode) {
        // KEY_NUM0 to KEY_NUM9 are consecutive, so the 5 key gives code 5.
        if (keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9) return keyCode - Canvas.KEY_NUM0;
        if (keyCode == Canvas.KEY_STAR) return KEY_STAR;
        if (keyCode == Canvas.KEY_POUND) return KEY_POUND;
        // Soft keys: the common values on Nokia/Sony Ericsson/MicroEmulator and Motorola.
        if (keyCode == -6 || keyCode == -21) return KEY_SOFT_LEFT;
        if (keyCode == -7 || keyCode == -22) return KEY_SOFT_RIGHT;
        if (keyCode == -8) return KEY_CLEAR;
        return -1;
    }

    /**
     * Returns the current down state, not a fresh press.
     */
    public static boolean wasPressed(int code) {
        return keys[code];
    }

    // Direction queries: 0 left, 1 up, 2 right, 3 down.
    public static boolean isKeyPressed(int dir) {
        return directions[dir];
    }

    public static boolean isKeyDown(int dir) {
        return directions[dir];
    }

    // Clears a key code; a value 0..3 also clears that direction and its keypad code.
    public static void clearKey(int code) {
        keys[code] = false;
        // Codes 0 to 3 are also read as directions. For example, clearKey(1) clears keys[1], the
        // up direction and keys[2], so clearing digit 2 also clears right and keys[6].
        if (code < 4) {
            directions[code] = false;
            keys[DIRECTION_CODES[code]] = false;
        }
    }

    public static void holdKey(int code) {
        heldKeys[code] = true;
    }

    public static void clearKeys() {
        for (int i = 0; i < keys.length; i++) {
            keys[i] = false;
            heldKeys[i] = false;
        }
        for (int i = 0; i < 4; i++) {
            directions[i] = false;
        }
    }

    // Keypad navigation: true when the game is not driven by touch.
    public static boolean isKeyMode() {
        return !touchMode;
    }

    public static boolean isTouchMode() {
        return touchMode;
    }

    // ---------------- pointer input ----------------
    protected final void onPress(int x, int y) {
        touchMode = true;
        pointerX = x;
        pointerY = y;
        pressX = x;
        pressY = y;
        pointerDown = true;
        dragging = false;
        nextPressed = true;
    }

    protected final void onDrag(int x, int y) {
        pointerX = x;
        pointerY = y;
        // The check is strictly greater than 10; exactly 10 px is still a tap.
        if (MathUtils.abs(x - pressX) > DRAG_THRESHOLD || MathUtils.abs(y - pressY) > DRAG_THRESHOLD) {
            dragging = true;
        }
    }

    protected final void onRelease(int x, int y) {
        // only a press and release on the canvas is a tap: the phone's text box's OK lifts over the canvas
        if (!pointerDown) {
            return;
        }
        pointerX = x;
        pointerY = y;
        pointerDown = false;
        nextReleased = true;
        // A click is produced only for a press and release without a drag.
        if (!dragging) {
            nextClick = true;
        }
        dragging = false;
    }

    public static boolean isPointerIn(int x, int y, int w, int h) {
        // The right and bottom edges are outside: with x 0 and w 10, pointerX 9 is inside and 10
        // is not.
        return pointerX >= x && pointerX < x + w && pointerY >= y && pointerY < y + h;
    }

    // Whether the press that started the current gesture landed in the rectangle.
    public static boolean isPressedIn(int x, int y, int w, int h) {
        return pressX >= x && pressX < x + w && pressY >= y && pressY < y + h;
    }

    public static boolean wasClicked(int x, int y, int w, int h) {
        // pendingClick holds for one tick, so a click is seen only during the tick after the
        // release.
        return pendingClick && isPointerIn(x, y, w, h);
    }

    // A tutorial step goes on with fire (the press is used up); readyToAdvance is a tap (tick).
    public static boolean canAdvance() {
        // Only fire is checked here; a tap is reported through readyToAdvance instead.
        if (keys[5]) {
            clearKey(5);
            return true;
        }
        return false;
    }

    // Whether a dialog or window covers the current screen.
    public static boolean hasOverlay() {
        // An open popup or menu dialog also counts as a cover, even though topLayer returns the
        // screen.
        return topLayer() != currentScreen || popupMenu.isOpen || menuDialog.isOpen;
    }

    // No dialog, window or menu is waiting for input.
    public static boolean isReady() {
        return !hasOverlay();
    }

    public static boolean isPaused() {
        return hasOverlay();
    }

    // The world screen is the current screen.
    public static boolean isActive() {
        return currentScreen != null && currentScreen == mainScreen;
    }

    public static boolean commandsVisible() {
        return !touchMode;
    }

    public static boolean showsOverlayButtons() {
        return touchMode;
    }

    public static boolean isShadowOn() {
        return !lowGraphics;
    }

    public static boolean isCrowded() {
        return lowGraphics;
    }

    public static boolean hideServerBadge() {
        return lowGraphics;
    }

    public static boolean hideStatusIcon() {
        return lowGraphics;
    }

    // ---------------- painting helpers ----------------
    // Resets translation and clip to the whole canvas.
    public static void resetClip(GfxContext g) {
        Graphics gr = g.graphics;
        // Translating by minus the current offset brings the origin back to 0,0.
        gr.translate(-gr.getTranslateX(), -gr.getTranslateY());
        // The clip is in scaled pixels: a 240-wide canvas at scale 2 is clipped to 480.
        gr.setClip(0, 0, canvasWidth * GfxContext.scale, canvasHeight * GfxContext.scale);
    }

    public static void drawBackground(GfxContext g) {
        resetClip(g);
    }

    // Called under a dialog (after its parent screen) and again after the dialog's own clipped
    // content, before its buttons: only the clip is reset, nothing is darkened.
    public static void drawBackdrop(GfxContext g) {
        resetClip(g);
    }

    public static void redraw() {
        if (instance != null) {
            instance.repaint();
        }
    }

    // ---------------- screens and dialogs ----------------
    // Called by GameScreen.enter/open before a screen becomes current.
    public static void clearScreens() {
        if (currentScreen != null) {
            // previousScreen keeps the last non-null screen; a null current screen leaves it
            // unchanged.
            previousScreen = currentScreen;
        }
        windowScreen = null;
        currentDialog = null;
        activeDialog = null;
        if (popupMenu != null) popupMenu.isOpen = false;
        if (menuDialog != null) menuDialog.isOpen = false;
        // Stacked windows are dropped too, so none reappears over the new screen.
        screenStack.removeAllElements();
        clearKeys();
    }

    public static void refreshUi() {
        screenMode = 2;
        clearKeys();
        pendingClick = false;
        pointerPressed = false;
    }

    public static void refreshLayout() {
        screenMode = 2;
    }

    // Shows a screen as a modal window over the current screen.
    public static void showWindow(GameScreen window) {
        if (windowScreen != null) {
            // The covered window is pushed so that closeDialog can return to it.
            screenStack.push(windowScreen);
        }
        windowScreen = window;
        clearKeys();
    }

    // Closes the newest dialog: the input dialog, the message dialog, then the window.
    public static void closeDialog() {
        if (activeDialog != null) {
            activeDialog = null;
        } else if (currentDialog != null) {
            currentDialog = null;
        } else if (windowScreen != null) {
            // Closing a window returns to the one it covered, or to none when the stack is empty.
            windowScreen = screenStack.isEmpty() ? null : (GameScreen) screenStack.pop();
        }
        // Keys are cleared so the press that closed the dialog does not act on the layer below.
        clearKeys();
    }

    // Closes the menus, and a menu window on top (another player's profile closes this way).
    public static void closeMenu() {
        if (popupMenu != null) popupMenu.isOpen = false;
        if (menuDialog != null) menuDialog.isOpen = false;
        // Any other window stays open.
        if (windowScreen instanceof MenuWindow) ((MenuWindow) windowScreen).close();
    }

    // Closes every menu, dialog and window.
    public static void clearMenus() {
        closeMenu();
        currentDialog = null;
        activeDialog = null;
        windowScreen = null;
        screenStack.removeAllElements();
        clearKeys();
    }

    public static void showMessage(String text) {
        showMessage(text, true);
    }

    public static void showMessage(String text, boolean closable) {
        Dialog6 d = new Dialog6();
        d.openMessage(text, null, closable);
        // A new message replaces the current one; there is only one currentDialog at a time.
        currentDialog = d;
        clearKeys();
    }

    // A waiting message; a non-null button is offered with it.
    public static void showPrompt(String text, boolean waiting) {
        Dialog6 d = new Dialog6();
        // A waiting message has no back button. State 9 also hides its buttons and stops its
        // input.
        d.openMessage(text, null, !waiting);
        if (waiting) {
            d.state = 9;
        }
        currentDialog = d;
        clearKeys();
    }

    public static void showPrompt(String text, Button button, boolean closable) {
        showConfirm(text, button, closable);
    }

    public static void showConfirm(String text, Button confirm, boolean closable) {
        Dialog6 d = new Dialog6();
        d.openMessage(text, confirm, closable);
        // A confirm asked from an input prompt (InventoryTab 8) takes the prompt's place.
        activeDialog = null;
        currentDialog = d;
        clearKeys();
    }

    // A message with a row of buttons (first two: left and right, as a yes/no pair).
    public static void showConfirm(String text, ObjectList buttons, boolean closable) {
        Dialog6 d = new Dialog6();
        d.openMessage(text, buttons.size() > 0 ? (Button) buttons.get(0) : null, closable);
        // The second button replaces back only when a first button exists. Buttons after the
        // second are ignored.
        if (buttons.size() > 1 && d.altButton != null) {
            int by = d.dialogY + d.height - Button.defaultHeight / 2 - 4;
            d.focusButton = (Button) buttons.get(1);
            d.altButton.setPlacement(d.dialogX + d.dialogWidth / 4, by, null, d.altButton.label);
            d.focusButton.setPlacement(d.dialogX + d.dialogWidth * 3 / 4, by, null, d.focusButton.label);
        }
        currentDialog = d;
        clearKeys();
    }

    public static void showDialog(String text, Button confirm) {
        showConfirm(text, confirm, true);
    }

    public static void showDialog(String text, Button confirm, boolean closable) {
        showConfirm(text, confirm, closable);
    }

    public static void showDialog(String text, ObjectList buttons, boolean closable) {
        showConfirm(text, buttons, closable);
    }

    public static void showDialog(String text, ObjectList items, boolean closable, String title) {
        showChoice(text, items, closable, title);
    }

    public static void showMessage(String text, ObjectList buttons, boolean closable) {
        showConfirm(text, buttons, closable);
    }

    // A message for a server notice; the id and button of the notice are not used.
    public static void showMessage(String text, boolean closable, int id, Button button) {
        showConfirm(text, button, closable);
    }

    // A server question with a time limit in ms; the countdown is not shown.
    public static void openQuestion(String title, boolean closable, int time, ObjectList options) {
        // The time limit and closable flag are not passed on; the options open in the popup menu.
        showMenu(title, options, closable);
    }

    public static void showMenu(String title, ObjectList items, boolean closable) {
        // The closable flag is not passed on; the popup opens in mode 2.
        popupMenu.show(items, 2, title);
    }

    public static void showMenu(String text, ObjectList items, boolean closable, String title) {
        showChoice(text, items, closable, title);
    }

    public static void showMenu(String title, Button item, boolean closable) {
        ObjectList list = new ObjectList();
        list.add(item);
        showMenu(title, list, closable);
    }

    // A list under the item name as title; a message dialog here would sit above the popup and take its keys.
    public static void showChoice(String text, ObjectList items, boolean closable, String title) {
        popupMenu.show(items, 2, title);
    }

    // Opens an input dialog and makes it the active dialog.
    public static Dialog openInputDialog(String text, Button confirm, boolean numericOnly, String title) {
        Dialog d = new Dialog();
        d.openInput(text, confirm, numericOnly, title);
        // Input dialogs go in activeDialog, above currentDialog, so they take input first and
        // close first.
        activeDialog = d;
        clearKeys();
        return d;
    }

    // An input dialog that the caller shows itself.
    public static Dialog createInputDialog(String text, String title, Button confirm) {
        Dialog d = new Dialog();
        // The dialog is not placed in any layer, so it is neither painted nor updated until the
        // caller does that.
        d.openInput(text, confirm, false, title);
        return d;
    }

    // A form with one field per label; confirming sends the fields with the given action id.
    public static Dialog createTextList(String[] labels, String title, short actionId) {
        Dialog d = new Dialog();
        d.openList(labels, title, actionId, null, null);
        activeDialog = d;
        clearKeys();
        return d;
    }

    public static Object openOptions(String[] labels, String title, short actionId) {
        // The returned object is the Dialog that createTextList made active.
        return createTextList(labels, title, actionId);
    }

    // The daily archive list (ArchiveItem rows) under the given title.
    public static GameScreen createItemList(String title, ObjectList items) {
        DailyArchiveDialog d = new DailyArchiveDialog();
        d.open(title, items);
        return d;
    }

    // Stand-in: the dialog that showed these MenuData choices is lost in every copy; this window
    // only lists their texts.
    public static GameScreen createEntryPanel(ObjectList entries) {
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < entries.size(); i++) {
            MenuData e = (MenuData) entries.get(i);
            if (e.items == null) continue;
            for (int j = 0; j < e.items.length; j++) {
                text.append(e.items[j]).append('\n');
            }
        }
        MenuWindow w = new MenuWindow();
        w.setup("", text.toString());
        return w;
    }

    // Accounts to choose from are listed (GameMidlet.optionLabels).
    public static boolean isAvatarMode() {
        return GameMidlet.optionLabels.length > 0;
    }

    // A numeric input for a quantity; the unit price is shown with the text.
    public static Dialog showQuantity(String text, Button confirm, boolean numericOnly, int price) {
        // The unit price goes in as the dialog's title text.
        return openInputDialog(text, confirm, numericOnly, String.valueOf(price));
    }

    public static String timeText() {
        Calendar c = Calendar.getInstance();
        int h = c.get(Calendar.HOUR_OF_DAY);
        int m = c.get(Calendar.MINUTE);
        // Hours and minutes are padded to two digits: 9:05 gives " [09:05]".
        return " [" + (h < 10 ? "0" : "") + h + ":" + (m < 10 ? "0" : "") + m + "]";
    }

    // ---------------- login / network ----------------
    // Reads the MIDlet property "Server-List" ("name,host:port;name,host:port"), defaulting to
    // this machine.
    private static void loadServerList() {
        String list = null;
        try {
            if (GameMidlet.midlet != null) {
                list = GameMidlet.midlet.getAppProperty("Server-List");
            }
        } catch (Exception ignore) {
        }
        // A missing or blank property falls back to "Local," followed by DEFAULT_SERVER.
        if (list == null || list.trim().length() == 0) {
            list = "Local," + GameMidlet.DEFAULT_SERVER;
        }
        String[] entries = Fonts.split(list.trim(), ";");
        String[] names = new String[entries.length];
        String[] addresses = new String[entries.length];
        for (int i = 0; i < entries.length; i++) {
            String e = entries[i].trim();
            int comma = e.indexOf(',');
            // An entry without a comma uses its whole text as both name and address.
            names[i] = comma < 0 ? e : e.substring(0, comma).trim();
            addresses[i] = comma < 0 ? e : e.substring(comma + 1).trim();
        }
        // All servers form one group, so serverIndex is always 0 here.
        serverNames = new String[][]{names};
        serverAddresses = new String[][]{addresses};
        serverIndex = 0;
        selectedServer = 0;
    }

    // The address to connect to: the one typed on the login screen ("host-port"), else the
    // selected server ("host:port").
    public static String serverHost() {
        String a = currentAddress();
        // The last ':' splits host and port, so a host that holds ':' keeps everything before the
        // last one.
        int i = a.lastIndexOf(':');
        return i < 0 ? a : a.substring(0, i);
    }

    public static int serverPort() {
        String a = currentAddress();
        int i = a.lastIndexOf(':');
        try {
            // No ':' or a port that is not a number falls back to DEFAULT_PORT.
            return i < 0 ? GameMidlet.DEFAULT_PORT : Integer.parseInt(a.substring(i + 1).trim());
        } catch (NumberFormatException e) {
            return GameMidlet.DEFAULT_PORT;
        }
    }

    private static String currentAddress() {
        if (savedAddress != null && savedAddress.length() > 0) {
            // Only the last '-' becomes ':': "h-x-80" gives "h-x:80", and text without '-' is used
            // as it is.
            int dash = savedAddress.lastIndexOf('-');
            return dash < 0 ? savedAddress : savedAddress.substring(0, dash) + ":" + savedAddress.substring(dash + 1);
        }
        return serverAddresses[serverIndex][selectedServer];
    }

    // Opens the connection to the chosen server.
    public static void beginNetwork() {
        Manager.getInstance().connect(serverHost(), serverPort());
        // Waits up to 5000 ms; the result is kept for the login screen in Effects.awaitingReply.
        Effects.awaitingReply = Manager.getInstance().awaitKey(5000L);
    }

    // The session stays open: the request queued just before still has to be written.
    public static void endNetwork() {
    }

    // Connects again from the login screen (register / forgot password flows).
    public static void startGame() {
        beginNetwork();
    }

    public static void onConnectionLost() {
        clearMenus();
        // The login screen is entered only when it is not already current.
        if (loginScreen != null && currentScreen != loginScreen) {
            loginScreen.enter();
        }
        // The message is shown after clearMenus, so the clearing does not close it.
        showMessage(Strings.connectFailedMessage);
    }

    public static void resetState() {
        clearMenus();
    }

    public static void clears() {
        instance = null;
        currentScreen = null;
        loginScreen = null;
        mainScreen = null;
        currentDialog = null;
        activeDialog = null;
        windowScreen = null;
        menus = null;
        map = null;
        GameCanvas.clears();
    }

    // ---------------- small holders ----------------
    // The state classes below are missing in every copy; each keeps only what callers use.

    // Map state read with each map: layer byte, overlay data and map index.
    public static final class MapView {
        public byte layer;
        public byte[] overlay;
        public byte mapIndex;

        public void reset() {
            // reset keeps mapIndex; clear zeroes it as well.
            layer = 0;
            overlay = null;
        }

        public void clear() {
            reset();
            mapIndex = 0;
        }
    }

    // Stand-in: no sound files exist, so the sound player plays nothing.
    public static final class SoundPlayer {
        public void play(int id) {
        }

        public void play(int kind, byte[] data) {
        }

        public void refresh() {
        }
    }

    // Stand-in: the effect player for map effects at a point is lost in every copy.
    public static final class EffectLayer {
        public void addEffect(int x, int y, int effectId, int param) {
        }
    }

    public static final class Hud {
        // Soft keys are not painted under popups when set; nothing sets it.
        public boolean hidden;
    }

    public static final class LoadState {
        public boolean dirty;
    }

    public static final class HudState {
        public void clear() {
        }
    }

    public static final class Timers {
        public void reset() {
        }
    }

    public static final class ScrollState {
        public int scrollPos;
        public int defaultPos;
    }

    // The item commands of the bag's menus (ArmorItem, ShopItem getSubItems) and the answers of the
    // event entries' menus (Item2.openMessage); their handler is lost in every copy.
    public static final class CommandSet extends Widget {
        public Button firstBagButton = new Button(Strings.txtUse, 0, this);
        public Button secondBagButton = new Button(Strings.dropLabel, 1, this);
        public Button firstEquipButton = new Button(Strings.equipLabel, 2, this);
        public Button secondEquipButton = new Button(Strings.txtDrop, 3, this);
        public Button storageButton = new Button(Strings.txtUse, 4, this);
        public Button tradeButton = new Button(Strings.tradeChat, 5, this);
        public Button useButton = new Button(Strings.txtUse, 6, this);
        public Button equipButton = new Button(Strings.equipLabel, 7, this);
        public Button storeButton = new Button(Strings.txtUse, 8, this);
        public Button dropButton = new Button(Strings.dropLabel, 9, this);
        public Button upgradeButton = new Button(Strings.upgradeLabel, 10, this);
        public Button acceptRequest = new Button(Strings.acceptLabel, 11, this);
        public Button acceptInvite = new Button(Strings.acceptLabel, 12, this);
        public Button acceptOffer = new Button(Strings.acceptLabel, 13, this);
        public Button openNotice = new Button(Strings.noticeTitle, 14, this);
        public Button acceptTrade = new Button(Strings.acceptLabel, 15, this);
        public Button acceptJoin = new Button(Strings.acceptLabel, 16, this);
        public Button acceptChat = new Button(Strings.chatLabel, 17, this);
        public Button confirm = new Button(Strings.confirmLabel, 18, this);
        public Button decline = new Button(Strings.declineLabel, 19, this);
        public Button cancel = new Button(Strings.cancelLabel, 20, this);
        public Button entry = new Button(Strings.ok, 21, this);

        public void handleAction(int id, int param) {
            // Menus close before the command runs, whatever the id.
            closeMenu();
            // An item command acts on the item whose menu the bag built (InventoryTab.createItemList):
            // the menu's bag, also beside a shop or the chest, or (5) the market's bag.
            if (id == 0 || id == 2 || id == 6 || id == 7) {
                sidePanel.selectedItem.use();
                return;
            } else if (id == 1 || id == 3 || id == 9) {
                Network.getInstance().sendItemDrop(sidePanel.selectedItem.templateId, sidePanel.selectedItem.category);
                return;
            } else if (id == 4 || id == 8) {
                sidePanel.onCommand(21, 0);
                return;
            } else if (id == 5) {
                inventoryTab.onCommand(27, 0);
                return;
            }
            // An accept answers the event entry chosen in the event list (command 23) and drops it.
            Item2 e = ((ListDialog) listDialog).selectedEntry;
            if (id == 11) {
                Network.getInstance().sendFriendRequest(PacketHandler.friendType, (short) e.messageId, 0);
            } else if (id == 12) {
                Network.getInstance().send((byte) 0, (short) e.messageId);
            } else if (id == 15) {
                Network.getInstance().send((byte) 6, (short) e.messageId, 0, 0, "");
            } else if (id == 16) {
                Network.getInstance().send((byte) 11, "", e.messageId, (byte) 0);
            } else if (id == 17) {
                chatScreen.appendMessage(e.playerName, "", "", (byte) 0, true);
                chatScreen.open(currentScreen);
            } else {
                // 10, 13, 14 and 18 to 21: no request of theirs is known; choosing one closes the menu.
                return;
            }
            ((ListDialog) listDialog).entries.remove(e);
        }
    }
}
