/*
 * Shows a panel over its parent screen with the main player on the left and an optional `hero`
 * actor on the right. The two figures slide apart and back by `slideOffset`. `setState` rebuilds
 * the button list, message, slide direction and countdown for each state byte, and ends by calling
 * `layoutButtons`. `update` advances the slide and counts the countdown down once per second.
 * Choosing a button in `onSelect` sends one answer byte through `Network`. `leftPressed`,
 * `rightPressed` and `hero` are public and are read by `paint` and by state 4.
 */
package game4;

/** Screen pairing the main player with another actor; its buttons and message follow the state set by setState. */
public final class CaptchaScreen extends NavigableScreen
{
    private int width;
    private int height;
    private int x;
    private int y;
    /**
     * The baseline where both figures are drawn; their names sit 60 pixels above it and the gold
     * and stat lines start just below it.
     */
    private int buttonY;
    /**
     * Index into `buttons` for keyboard focus; `layoutButtons` resets it to 0 whenever the list is
     * rebuilt.
     */
    private int selected;
    /**
     * Horizontal shift of each figure away from the panel centre, the main player to the left and
     * the hero to the right. `update` keeps it between 0 and width/4 (45).
     */
    private int slideOffset;
    /**
     * Pixels added to `slideOffset` per update: positive slides out, negative slides back, and 0
     * means stopped.
     */
    private int slideSpeed;
    public Actor hero;
    private String[] messageLines;
    private Button leftButton;
    private Button confirmButton;
    private Button waitButton;
    private Button cancelButton;
    private ObjectList buttons = new ObjectList();
    public boolean leftPressed = false;
    public boolean rightPressed = false;
    /**
     * Set only by state 1; it makes `paint` append a cycling run of dots to every message line.
     */
    private boolean blinking = false;
    /**
     * The time the countdown last ticked, compared with `GameState.currentTime` in steps of 1000.
     */
    private long lastTick = 0L;
    /**
     * `countdown` is in seconds and is appended to the last message line while it is positive;
     * `level` is shown in the state-0 message.
     */
    private short countdown = 0; public short level;
    /**
     * Shared instance that state 0 reopens over the active screen when it is set; `clears` resets
     * it.
     */
    public static CaptchaScreen instance;

    static {
        Static.regClass(18);
        cinitclone();
    }

    public CaptchaScreen()
    {
        width = 180;
        height = 190;
        // Centres the panel. For example, with halfWidth 120 the panel starts at x = 120 - 90 =
        // 30; y is pushed down by half the title height.
        x = GameCanvas.halfWidth - width / 2;
        y = GameCanvas.halfHeight - height / 2 + GameState.titleHeight / 2;
        buttonY = y + 78;
        leftButton = new Button(Strings.captchaOk, 0, this);
        confirmButton = new Button(Strings.captchaSkip, 1, this);
        waitButton = new Button(Strings.captchaWait, 2, this);
        cancelButton = new Button(Strings.captchaCancel, 3, this);
        // Reports an error if any of the three icons that `paint` draws is missing; construction
        // carries on either way.
        if (Widget.arrowIcon == null || Widget.bubbleIcon == null || Widget.pressIcon == null) { ErrorHandler.reportError(); }
    }

    public final void setBusy()
    {
        GameState.screenState = 2;
    }

    /**
     * `path` is the id each button was created with (0 to 3), and each id sends a different answer
     * byte. For id 1, when there is a parent, the parent is reopened from its own parent. This
     * requires the parent to be a `NavigableScreen`, otherwise the cast throws.
     */
    public final void onSelect(int path, int type)
    {
        switch(path) {
            case 0:
                Network.getInstance().sendCaptchaAnswer((byte)1);
            return;
    
            case 1:
                Network.getInstance().sendCaptchaAnswer((byte)5);
                if (parent != null)
                {
                    parent.openFrom(((NavigableScreen)parent).parent);
                    return;
                }
            break;
    
            case 2:
                Network.getInstance().sendCaptchaAnswer((byte)4);
            return;
    
            case 3:
                Network.getInstance().sendCaptchaAnswer((byte)2);
            break;
        }
    }

    /**
     * Every state starts with no blinking and an empty button list, so only the buttons added
     * below are shown. States 5 and unknown values leave no buttons at all.
     */
    public final void setState(byte state)
    {
        blinking = false;
        buttons.clear();
        switch(state) {
            case 0:
                slideSpeed = 0;
                slideOffset = 0;
                countdown = 0;
                leftPressed = false;
                rightPressed = false;
                hero = null;
                buttons.add(leftButton);
                buttons.add(confirmButton);
                // Builds the prompt as levelPrefix + " " + level + levelSuffix.
                setMessage((new StringBuffer()).append(Strings.levelPrefix).append(" ").append(level).append(Strings.levelSuffix).toString());
                if (instance != null)
                {
                    // Skipped when no shared instance has been stored.
                    instance.openFrom(GameState.activeScreen);
                }
            break;

            case 1:
                // Slides the figures apart at 5 pixels per update and offers only Cancel while the
                // message blinks.
                blinking = true;
                leftPressed = false;
                rightPressed = false;
                slideSpeed = 5;
                setMessage(Strings.checkingMessage);
                buttons.add(cancelButton);
            break;

            case 2:
                leftPressed = false;
                rightPressed = false;
                slideSpeed = -5;
                setMessage(Strings.failMessage);
                buttons.add(leftButton);
                buttons.add(confirmButton);
                countdown = 0;
            break;

            case 3:
                // Starts a 30-second countdown. Setting `lastTick` to now means the first
                // decrement comes after more than 1000 time units.
                lastTick = GameState.currentTime;
                countdown = 30;
                setMessage(Strings.waitMessage);
                buttons.add(waitButton);
                buttons.add(confirmButton);
            break;

            case 4:
                // Picks the message by which sides are pressed. Both pressed, or left only, stops
                // the countdown and leaves no buttons. Right only keeps the countdown running and
                // offers Wait and Skip. If neither side is pressed, the message is unchanged and
                // no buttons are shown.
                if (leftPressed && rightPressed) {
                    countdown = 0;
                    setMessage(Strings.bothPressedMessage);
                } else if (leftPressed) {
                    countdown = 0;
                    setMessage(Strings.leftPressedMessage);
                } else if (rightPressed) {
                    buttons.add(waitButton);
                    buttons.add(confirmButton);
                    setMessage(Strings.rightPressedMessage);
                }
            break;

            case 5:
            default:
            break;

            case 6:
                // Like state 2, but it also drops the hero and keeps the current message.
                leftPressed = false;
                rightPressed = false;
                hero = null;
                slideSpeed = -5;
                buttons.add(leftButton);
                buttons.add(confirmButton);
                countdown = 0;
            break;
        }
        layoutButtons();
    }

    public final void setMessage(String message)
    {
        // Wraps to 170 pixels so the text fits inside the panel.
        messageLines = Fonts.bodyFont.wrapText(message, width - 10);
    }

    public final void paint(ScreenGraphics screen)
    {
        // The parent is painted first so this panel overlays it.
        if (parent != null)
        {
            parent.paint(screen);
        }
        GameState.drawBackground(screen);
        Widget.drawPanelFrame(screen, x - 12, y - 20, width + 24, height + 25, 2);
        // With x 30 and an offset of 45, the main player is drawn at 75 and the hero at 165.
        GameScreen.mainPlayer.draw(screen, x + width / 2 - slideOffset, buttonY, true);
        Fonts.bodyFont.drawText(screen, GameScreen.mainPlayer.displayName, x + width / 2 - slideOffset, buttonY - 60, 2);
        if (hero != null)
        {
            hero.draw(screen, x + width / 2 + slideOffset, buttonY, true);
            Fonts.bodyFont.drawText(screen, hero.displayName, x + width / 2 + slideOffset, buttonY - 60, 2);
        } else
        if (slideOffset == width / 4 || slideSpeed != 0)
        {
            screen.drawImage(Widget.arrowIcon, x + width / 2 + slideOffset, buttonY + 2, 33);
        }
        // The bubble appears once the offset passes 12, which is after the third 5-pixel step
        // (15).
        if (slideOffset > 12)
        {
            screen.drawImage(Widget.bubbleIcon, x + width / 2, buttonY - 24, 3);
        }
        if (leftPressed)
        {
            // The press icons sit 20 pixels outside the figure on that side.
            screen.drawImage(Widget.pressIcon, (x + width / 2 - slideOffset) - 20, buttonY, 33);
        }
        if (rightPressed)
        {
            if (Widget.pressIcon == null) { ErrorHandler.reportError(); } else
            { screen.drawImage(Widget.pressIcon, (x + width / 2 + slideOffset) + 20, buttonY, 33); }
        }
        int textY = buttonY + GameState.lineSpacing / 2;
        Fonts.bodyFont.drawText(screen, (new StringBuffer()).append(Strings.goldPrefix).append(GameScreen.mainPlayer.goldAmount).toString(), x + 10, textY, 0);
        textY += GameState.lineSpacing;
        Fonts.bodyFont.drawText(screen, (new StringBuffer()).append(Strings.statPrefix).append(((Actor) (GameScreen.mainPlayer)).stats[0]).append("/").append(((Actor) (GameScreen.mainPlayer)).stats[1]).toString(), x + 10, textY, 0);
        textY += GameState.lineSpacing;
        if (messageLines != null)
        {
            for (int i = 0; i < messageLines.length; i++)
            {
                String line = messageLines[i];
                // frameTick % 20 in 0 to 4 adds one dot, 5 to 9 two dots, 10 to 14 three dots, and
                // 15 to 19 none.
                if (blinking)
                {
                    if (GameState.frameTick % 20 < 5)
                    {
                        line = (new StringBuffer()).append(line).append(".").toString();
                    } else
                    if (GameState.frameTick % 20 < 10)
                    {
                        line = (new StringBuffer()).append(line).append("..").toString();
                    } else
                    if (GameState.frameTick % 20 < 15)
                    {
                        line = (new StringBuffer()).append(line).append("...").toString();
                    }
                }
                // Only the last line gets the countdown, e.g. "<text> 30s.".
                if (countdown > 0 && i == messageLines.length - 1)
                {
                    line = (new StringBuffer()).append(line).append(" ").append(countdown).append("s.").toString();
                }
                Fonts.bodyFont.drawText(screen, line, x + width / 2, textY, 2);
                textY += GameState.lineSpacing;
            }

        }
        int footerX = 0;
        ChatManager.drawFooter(screen, GameCanvas.halfWidth - ChatManager.footerWidth / 2, footerX + GameScreen.footerY, false, 1);
        for (int i = 0; i < buttons.size(); i++)
        {
            Button btn = (Button)buttons.get(i);
            btn.draw(screen, btn.posX, btn.posY);
        }

    }

    /**
     * The parent is updated first, then the slide and the countdown advance.
     */
    public final void update()
    {
        if (parent != null)
        {
            parent.update();
        }
        if (slideSpeed > 0)
        {
            // Slides out in steps of 0, 5, …, 45. At 45 the condition fails, so the speed is
            // zeroed and the offset snapped to exactly width/4, which also covers speeds that
            // would overshoot.
            if (slideOffset < width / 4)
            {
                slideOffset += slideSpeed;
            } else
            {
                slideSpeed = 0;
                slideOffset = width / 4;
            }
        } else
        if (slideSpeed < 0)
        {
            // Slides back to 0 the same way; an offset that goes negative is snapped to 0 on the
            // next update.
            if (slideOffset > 0)
            {
                slideOffset += slideSpeed;
            } else
            {
                slideSpeed = 0;
                slideOffset = 0;
            }
        }
        // Advancing `lastTick` by exactly 1000 instead of to now keeps ticks from drifting. For
        // example, with lastTick 0 and a time of 1500, one second is removed and lastTick becomes
        // 1000. At most one second is removed per update.
        if (countdown > 0 && GameState.currentTime - lastTick > 1000L)
        {
            countdown--;
            lastTick += 1000L;
        }
    }

    public final void handleInput()
    {
        int count = buttons.size();
        // Left and right keys move focus only on non-small screens; hover flags are rewritten only
        // when the index actually changed.
        if (!GameState.smallScreen && count > 0)
        {
            int previous = selected;
            if (GameState.isKeyDown(0))
            {
                selected--;
                GameState.consumeKey(0);
            } else
            if (GameState.isKeyDown(2))
            {
                selected++;
                GameState.consumeKey(2);
            }
            selected = Widget.clampIndex(selected, count - 1, false);
            if (previous != selected)
            {
                for (int i = 0; i < count; i++)
                {
                    Button btn = (Button)buttons.get(i);
                    if (i == selected)
                    {
                        btn.hovered = true;
                    } else
                    {
                        btn.hovered = false;
                    }
                }

            }
        }
        // The size check guards states that leave `buttons` empty.
        if (GameState.keys[5] && selected < buttons.size())
        {
            ((Button)buttons.get(selected)).click();
            GameState.clearKey(5);
        }
        afterInput();
    }

    /**
     * Each button polls touch before the base class handles the rest.
     */
    public final void handleTouch()
    {
        for (int i = 0; i < buttons.size(); i++)
        {
            Button btn = (Button)buttons.get(i);
            btn.update();
        }

        super.handleTouch();
    }

    /**
     * Places one button centred at the panel bottom, or two side by side half a default width
     * either side of centre. The first button becomes `primaryButton` and is hovered on non-small
     * screens; the second becomes `secondaryButton`. With no buttons, the previous primary and
     * secondary references are kept.
     */
    private void layoutButtons()
    {
        selected = 0;
        if (buttons.size() == 1)
        {
            Button btn = (Button)buttons.get(0);
            btn.place(GameCanvas.halfWidth, y + height - Button.defaultHeight, null, btn.label);
            if (!GameState.smallScreen)
            {
                btn.hovered = true;
            }
            primaryButton = btn;
        }
        if (buttons.size() == 2)
        {
            Button btn = (Button)buttons.get(0);
            btn.place(GameCanvas.halfWidth - Button.defaultWidth / 2, y + height - Button.defaultHeight, null, btn.label);
            if (!GameState.smallScreen)
            {
                btn.hovered = true;
            }
            primaryButton = btn;
            btn = (Button)buttons.get(1);
            btn.place(GameCanvas.halfWidth + Button.defaultWidth / 2, y + height - Button.defaultHeight, null, btn.label);
            if (!GameState.smallScreen)
            {
                btn.hovered = false;
            }
            secondaryButton = btn;
        }
    }

    public static void cinitclone()
    {
    }

    public static void clears()
    {
        instance = null;
    }
}
