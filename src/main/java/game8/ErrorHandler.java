package game8;

/**
 * Loads the login-screen and battle images from the JAR. These files are the project's own
 * blank placeholders (src/main/resources/interface): the originals are unknown.
 */
public final class ErrorHandler {

    /** Login background, its buttons and markers (Effects). */
    public static void loadResources() {
        Widget.background = Bitmap.load("/interface/login_bg.png");
        Widget.iconBack = loadSprite("/interface/btn_back.png", 30, 30);
        Widget.iconServer = loadSprite("/interface/btn_server.png", 30, 30);
        Widget.iconLogin = loadSprite("/interface/btn_login.png", 60, 24);
        Widget.cursorIcon = Bitmap.load("/interface/dropdown.png");
        Widget.pointerSprite = loadSprite("/interface/pointer.png", 16, 16);
        // The loading screen's corner marker blinks in step with it (Effects.blinkState).
        Widget.overlay = loadSprite("/interface/pointer.png", 16, 16);
        Widget.selectorSprite = loadSprite("/interface/server_badge.png", 24, 24);
        Widget.arrowSprite = loadSprite("/interface/arrow_hint.png", 8, 8);
        // Item slot while its icon loads (MainItem), and the lucky wheel's ring dots.
        Widget.slotSprite = loadSprite("/interface/pointer.png", 16, 16);
        Widget.sparkle = loadSprite("/interface/arrow_hint.png", 8, 8);
        Cursor.cursorSprite = loadSprite("/interface/server_badge_small.png", 16, 16);
        // The arrow is also the row mark of compact lists and OptionsScreen's auto-mode mark.
        loadImages();
    }

    /** Battle queue art (BattleWaitDialog) and the auto-mode arrow (OptionsScreen). */
    public static void loadImages() {
        Widget.arrowIcon = Bitmap.load("/interface/battle_arrow.png");
        Widget.bannerIcon = Bitmap.load("/interface/battle_banner.png");
        Widget.readyIcon = Bitmap.load("/interface/battle_ready.png");
    }

    /** A sheet of width x height frames stacked down the image; null if the file is missing. */
    public static SpriteSheet loadSprite(String path, int width, int height) {
        Bitmap image = Bitmap.load(path);
        return image == null ? null : new SpriteSheet(image, width, height);
    }

    /** The low-graphics switch changed: the login art is loaded again on next paint. */
    public static void applySettings() {
        Widget.background = null;
    }
}
