package game8;

/**
 * Loads the login-screen and battle images from the JAR. These files are the project's own
 * blank placeholders (src/main/resources/interface): the originals are unknown.
 */
public final class ErrorHandler {

    /** Login background, its buttons and markers (Effects). */
    public static void loadResources() {
        // The background is null after applySettings until this runs again.
        Widget.background = Bitmap.load("/interface/login_bg.png");
        // loadSprite returns null for a missing file, so any sprite field set here can be null
        // afterwards.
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
        // Option windows (OptionsScreen, SkillMenu, ToggleMenu) and the icon shown while one loads.
        Cursor.volumeIcons = Bitmap.load("/interface/volume_icons.png");
        Widget.checkBoxImage = Bitmap.load("/interface/checkbox.png");
        Widget.checkMarkSprite = loadSprite("/interface/check_mark.png", 12, 12);
        Widget.disabledMarkSprite = loadSprite("/interface/disabled_mark.png", 24, 24);
        Widget.selectionMark = Bitmap.load("/interface/select_mark.png");
        Widget.placeholderIcons = loadSprite("/interface/icon_wait.png", 24, 24);
        // loadResources can run more than once; the flag keeps the rest of the art from loading
        // again.
        if (!screenArtLoaded) {
            loadScreenArt();
        }
    }

    private static boolean screenArtLoaded;

    /** The other screens' art, loaded once: blank placeholders sized to what each draw reads. */
    private static void loadScreenArt() {
        // The flag is set before any loading, so the method is not entered a second time even if a
        // load below throws.
        screenArtLoaded = true;
        // Two-state (normal, focused) 30x30 button sprites.
        SpriteSheet button = loadSprite("/interface/btn_back.png", 30, 30);
        ActionBar.backIcon = button;
        ActionBar.backStyle = button;
        ActionBar.buttonIcon = button;
        ActionBar.buttonImage = button;
        ActionBar.buttonSprite = button;
        ActionBar.closeIcon = button;
        ActionBar.iconSheet = button;
        ActionBar.spinStyle = button;
        ActionBar.style = button;
        Widget.defaultIcon = button;
        Widget.alignDefault = button;
        Widget.defaultFont = button;
        // Sheets whose frame is picked by the server or cycled by frameCount: one 16x16 frame.
        SpriteSheet single = loadSprite("/interface/lol11.png", 16, 16);
        Widget.coinSprite = single;
        Widget.valueIconSprite = single;
        Widget.overlayIcons = single;
        Widget.placeholderSprite = single;
        Widget.ghostSprite = single;
        Widget.barSprite = single;
        Widget.iconRenderer = single;
        Widget.iconSprite = single;
        Widget.TYPE_ICON = single;
        MenuWindow.animation = single;
        MenuWindow.loadingSprite = single;
        MenuWindow.spinner = single;
        // This wraps its own load of the file, separate from the sheet above.
        FloatingLabel2.sharedImage = new IconRef(Bitmap.load("/interface/lol11.png"));
        // The quality frames behind market items, one 32-px row per quality (MainItem.drawIcon).
        MainItem.itemIcons = Bitmap.load("/interface/cell.png");
        // ScrollMenu rows take images[itemTypes[i][1]]: 0, 2, 3, 5-13.
        ScrollMenu.images = new SpriteSheet[14];
        int[] menuIcons = {0, 2, 3, 5, 6, 7, 8, 9, 10, 11, 12, 13};
        for (int i = 0; i < menuIcons.length; i++) {
            ScrollMenu.images[menuIcons[i]] = single;
        }
        // Frames 0 and 1.
        SpriteSheet pair = loadSprite("/interface/pointer.png", 16, 16);
        Widget.arrowBtns = pair;
        Widget.sideArrows = pair;
        Widget.effectSheetA = pair;
        Widget.effectSheetB = pair;
        // Frames 0 to 2.
        SpriteSheet marks = loadSprite("/interface/marks.png", 16, 16);
        Widget.badgeSheet = marks;
        Widget.checkIcons = marks;
        Widget.dungeonStateSprite = marks;
        Widget.rowStateSprite = marks;
        Widget.tabSprite = marks;
        Widget.statusIcons = loadSprite("/interface/server_badge_small.png", 16, 16); // 0-3
        Widget.hitSprites = loadSprite("/interface/hits.png", 16, 16);              // style*3+frame, 0-5
        Widget.statIcons = loadSprite("/interface/stat_icons.png", 16, 16);         // 2-6
        Widget.icon = loadSprite("/interface/tab_icons.png", 16, 16);               // 4 tabs x 2
        Widget.avatarSprites = loadSprite("/interface/tab_icons.png", 16, 16);      // 7
        Widget.slotIcons = loadSprite("/interface/slot_icons.png", 16, 16);         // 10 equipment slots
        Widget.DEFAULT_STYLE = loadSprite("/interface/slot_icons.png", 16, 16);     // 0-9
        Widget.markers = loadSprite("/interface/markers.png", 16, 16);              // 0-14
        Widget.iconSprites = loadSprite("/interface/emotes.png", 16, 16);           // 0-26
        Widget.icons = loadSprite("/interface/bubble_corners.png", 4, 4);           // 11 colours x 4
        // Images drawn whole.
        Bitmap blank = Bitmap.load("/interface/blank.png");
        Widget.bubbleImage = blank;
        Widget.bubbleTail = blank;
        Widget.countBadge = blank;
        Widget.dungeonIcon = blank;
        Widget.iconFrame = blank;
        Widget.markerImage = blank;
        Widget.nameSprite = blank;
        Widget.selectionImage = blank;
        Widget.shadowImage = blank;
        Widget.shadowSprite = blank;
        Widget.socketIcon = blank;
        Widget.tooltipBackground = blank;
        // Only index 8 is filled; the other slots of cornerIcons stay null.
        Widget.cornerIcons = new Bitmap[9];
        Widget.cornerIcons[8] = blank;
        Unit.backdropImage = blank;
        Unit.corpseImage = blank;
        Unit.ring = blank;
        Unit.shadowImage = blank;
        Cursor.normalIcon = blank;
        Cursor.ultimateIcon = blank;
        ScrollMenu.lineTexture = blank;
        // FloatingLabel.frames is FloatingLabel's own array; only its slots 0 and 1 are set here.
        FloatingLabel.frames[1] = blank;
        // Images cut with drawRegion: at least the largest region read.
        Widget.bar = Bitmap.load("/interface/bar.png");                   // 51x15
        Widget.buttonSheet = Bitmap.load("/interface/button_sheet.png");  // 51x60
        Widget.checkboxImage = Bitmap.load("/interface/battle_ready.png"); // 20x20
        Widget.upgradeIcon = Bitmap.load("/interface/battle_ready.png");   // 20x20
        Widget.cursorImage = Bitmap.load("/interface/hand.png");          // 12x16
        Widget.frame = Bitmap.load("/interface/frame_corner.png");        // 7x14
        Widget.gaugeImage = Bitmap.load("/interface/gauge.png");          // 22x22
        Widget.iconSheet = Bitmap.load("/interface/clan_icons.png");      // 12x24
        Widget.tabA = Bitmap.load("/interface/tab.png");                  // 25x38
        // CraftPanel and ItemChoiceDialog load it on first use; the world's hint arrows don't.
        Widget.arrowImage = Bitmap.load("/interface/muiten.png");          // 53x14 and 12x16
        Widget.emptyCellImage = Bitmap.load("/interface/cell.png");       // cell size, up to 32
        Widget.badgeImage = Bitmap.load("/interface/cell.png");
        // Only slots 2 and 3 are filled; slots 0 and 1 stay null.
        Widget.overlayImages = new Bitmap[4];
        Widget.overlayImages[2] = Bitmap.load("/interface/overlay_fx.png"); // 11x44
        Widget.overlayImages[3] = blank;
        Widget.rollImages = new Bitmap[8];
        // Loads roll0.png to roll7.png, one file per slot.
        for (int i = 0; i < Widget.rollImages.length; i++) {
            Widget.rollImages[i] = Bitmap.load("/interface/roll" + i + ".png");
        }
        Cursor.badgeImage = Bitmap.load("/interface/level_badge.png");    // 10x33
        // Only slot 3 is filled here.
        Cursor.iconSheets = new Bitmap[4];
        Cursor.iconSheets[3] = Bitmap.load("/interface/status_marks.png"); // 7x21
        // Only slot 1 is filled here.
        Cursor.icons = new Bitmap[2];
        Cursor.icons[1] = Bitmap.load("/interface/pointer.png");          // two rows
        ScrollMenu.lineEdgeTexture = Bitmap.load("/interface/menu_edge.png"); // 13x48
        FloatingLabel.frames[0] = Bitmap.load("/interface/label_corners.png"); // 3x12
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
        // A missing file gives null rather than a sheet built on a null image.
        return image == null ? null : new SpriteSheet(image, width, height);
    }

    /** The low-graphics switch changed: the login art is loaded again on next paint. */
    public static void applySettings() {
        // Only the background is dropped; every other piece of login and screen art stays loaded.
        Widget.background = null;
    }
}
