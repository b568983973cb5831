/*
 * A dialog for waiting on a battle opponent, driven by numbered states. setState rebuilds the
 * button list, status message, ready flags and countdown for the new state, then lays out one or
 * two buttons along the dialog's bottom edge. Those buttons call onCommand with ids 0–3, and each
 * id sends a one-byte battle action through Network. onUpdate slides the two portraits apart or
 * back together and counts down once per second. paint draws the parent screen first, then the
 * dialog with portraits, ready markers, wrapped status lines and buttons on top of it.
 */
package game8;

public final class BattleWaitDialog extends GameScreen {

    /**
     * Countdown in seconds, appended to the last status line while positive; state 3 sets it to 30
     * and onUpdate decrements it.
     */
    private short timeRemaining;
    /**
     * Appears only in the state-0 message, between the level prefix and suffix strings.
     */
    public short maxTime;
    private String[] statusLines;
    public Unit opponent;
    public boolean leftReady;
    public boolean rightReady;
    /**
     * True only in state 1, where paint animates trailing dots on every status line.
     */
    private boolean iconFlying;
    private int dialogTop;
    private int iconY;
    /**
     * Keyboard-selected index into buttons; every setState resets it to 0.
     */
    private int selectedIndex;
    /**
     * Each portrait's horizontal distance from the dialog centre, moving between 0 and dialogWidth
     * / 4 (45 for the constructor's width of 180).
     */
    private int iconOffsetX;
    /**
     * Pixels added to iconOffsetX per update: positive spreads the portraits, negative closes
     * them, zero holds them.
     */
    private int iconVelocity;
    private int dialogLeft;
    private int dialogHeight;
    private int dialogWidth;
    /**
     * The buttons currently shown; each setState clears and refills it.
     */
    private ObjectList buttons;
    /**
     * When non-null, entering state 0 opens this shared dialog over the current screen;
     * resetStatics clears it.
     */
    public static BattleWaitDialog instance;
    /**
     * Time base for the countdown. It advances by 1000 per decrement instead of jumping to the
     * current time, so late updates do not stretch the count.
     */
    private long lastTickTime;
    private Button startButton;
    private Button cancelButton;
    private Button stopButton;
    private Button acceptButton;

    public final void requestRedraw()
    {
        GameState.redrawMode = 2;
    }

    /**
     * Ids match the constructor's buttons (0 start, 1 cancel, 2 accept, 3 stop), and each sends
     * its own action byte.
     */
    public final void onCommand(int id, int param)
    {
        switch(id)
        {
        case 0: // '\0'
            Network.getInstance().sendBattleAction((byte)1);
            return;

        case 1: // '\001'
            Network.getInstance().sendBattleAction((byte)5);
            // Cancel also reopens the parent screen under the parent's own parent; with no parent
            // only the action is sent.
            if(parentScreen != null)
            {
                parentScreen.open(parentScreen.parentScreen);
                return;
            }
            break;

        case 2: // '\002'
            Network.getInstance().sendBattleAction((byte)4);
            return;

        case 3: // '\003'
            Network.getInstance().sendBattleAction((byte)2);
            break;

        default:
            break;
        }
    }

    public final void setState(byte newState)
    {
        // Both resets run before the switch, so each state lists only its own buttons; a state
        // without a case (such as 5) ends with no buttons and the old message.
        iconFlying = false;
        buttons.clear();
        switch(newState)
        {
        case 1: // '\001'
            // Portraits start spreading at 5 px per update and both ready marks are cleared; stop
            // is the only button offered.
            iconFlying = true;
            leftReady = false;
            rightReady = false;
            iconVelocity = 5;
            setMessage(Strings.searchingText);
            buttons.add(stopButton);
            break;

        case 2: // '\002'
            leftReady = false;
            rightReady = false;
            // A negative velocity slides the portraits back to the centre, and any countdown is
            // dropped.
            iconVelocity = -5;
            setMessage(Strings.searchStoppedText);
            buttons.add(startButton);
            buttons.add(cancelButton);
            timeRemaining = 0;
            break;

        case 3: // '\003'
            // Starts a 30-second countdown measured from the current time.
            lastTickTime = GameState.currentTime;
            timeRemaining = 30;
            setMessage(Strings.opponentFoundText);
            buttons.add(acceptButton);
            buttons.add(cancelButton);
            break;

        case 4: // '\004'
            // Callers set leftReady and rightReady (both public) before entering state 4. When
            // neither is set, no buttons are added and the previous message stays.
            if(leftReady && rightReady)
            {
                timeRemaining = 0;
                setMessage(Strings.bothReadyText);
            } else
            if(leftReady)
            {
                timeRemaining = 0;
                setMessage(Strings.waitingOpponentText);
            } else
            if(rightReady)
            {
                // If only the opponent is ready, accept and cancel are offered again and the
                // running countdown is left untouched.
                buttons.add(acceptButton);
                buttons.add(cancelButton);
                setMessage(Strings.opponentReadyText);
            }
            break;

        case 0: // '\0'
            // Full reset, including the opponent. With maxTime 10 the message reads the prefix, "
            // 10", then the suffix.
            iconOffsetX = 0;
            iconVelocity = 0;
            timeRemaining = 0;
            leftReady = false;
            rightReady = false;
            opponent = null;
            buttons.add(startButton);
            buttons.add(cancelButton);
            setMessage((new StringBuilder()).append(Strings.levelPrefix).append(" ").append(maxTime).append(Strings.levelSuffix).toString());
            // Opens the static instance, which need not be this object.
            if(instance != null)
                instance.open(GameState.currentScreen);
            break;

        // Same as state 2 but also drops the opponent, and the message is not changed.
        case 6: // '\006'
            leftReady = false;
            rightReady = false;
            opponent = null;
            iconVelocity = -5;
            buttons.add(startButton);
            buttons.add(cancelButton);
            timeRemaining = 0;
            break;
        }
        selectedIndex = 0;
        // a single button is centred, two buttons sit side by side
        if(buttons.size() == 1)
        {
            Button button = (Button)buttons.get(0);
            // The button's y is the dialog bottom less one default button height. Outside touch
            // mode the single button is also lit and made the default.
            button.setPlacement(GameCanvas.centerX, dialogTop + dialogHeight - Button.defaultHeight, null, button.label);
            if(!GameState.touchMode)
                button.hovered = true;
            defaultButton = button;
        }
        if(buttons.size() == 2)
        {
            Button button = (Button)buttons.get(0);
            // The two buttons straddle the centre by half a default width each: with a width of 60
            // they sit at centerX−30 and centerX+30. The first is default and lit; the second gets
            // focus and is unlit.
            button.setPlacement(GameCanvas.centerX - Button.defaultWidth / 2, dialogTop + dialogHeight - Button.defaultHeight, null, button.label);
            if(!GameState.touchMode)
                button.hovered = true;
            defaultButton = button;
            Button second = (Button)buttons.get(1);
            second.setPlacement(GameCanvas.centerX + Button.defaultWidth / 2, dialogTop + dialogHeight - Button.defaultHeight, null, second.label);
            if(!GameState.touchMode)
                second.hovered = false;
            focusButton = second;
        }
    }

    public final void setMessage(String text)
    {
        // Wraps to 10 px under the dialog width (170 px at width 180); paint draws one row per
        // array entry.
        statusLines = Fonts.standard.wrap(text, dialogWidth - 10);
    }

    public final void paint(GfxContext gfxcontext)
    {
        // The parent is painted first so the dialog overlays it; the frame reaches 12 px past each
        // side and 20 px above the top.
        if(parentScreen != null)
            parentScreen.paint(gfxcontext);
        GameState.drawBackdrop(gfxcontext);
        Widget.drawBox(gfxcontext, dialogLeft - 12, dialogTop - 20, dialogWidth + 24, dialogHeight + 25, 2);
        // The own unit is drawn iconOffsetX left of centre and the opponent the same distance
        // right, each with its name 60 px above.
        GameScreen2.game.drawAt(gfxcontext, dialogLeft + dialogWidth / 2 - iconOffsetX, iconY, true);
        Fonts.standard.drawString(gfxcontext, GameScreen2.game.displayName, dialogLeft + dialogWidth / 2 - iconOffsetX, iconY - 60, Fonts.CENTER);
        // With no opponent, an arrow marks the right slot while the portraits move or once they
        // are fully spread.
        if(opponent != null)
        {
            opponent.drawAt(gfxcontext, dialogLeft + dialogWidth / 2 + iconOffsetX, iconY, true);
            Fonts.standard.drawString(gfxcontext, opponent.displayName, dialogLeft + dialogWidth / 2 + iconOffsetX, iconY - 60, Fonts.CENTER);
        } else
        if(iconOffsetX == dialogWidth / 4 || iconVelocity != 0)
            gfxcontext.drawImage(Widget.arrowIcon, dialogLeft + dialogWidth / 2 + iconOffsetX, iconY + 2, 33);
        // The banner between the portraits shows only once they are more than 12 px from the
        // centre.
        if(iconOffsetX > 12)
            gfxcontext.drawImage(Widget.bannerIcon, dialogLeft + dialogWidth / 2, iconY - 24, 3);
        if(leftReady)
            gfxcontext.drawImage(Widget.readyIcon, dialogLeft + dialogWidth / 2 - iconOffsetX - 20, iconY, 33);
        if(rightReady)
        {
            // If the ready image is missing, this frame loads images instead of drawing it.
            if(Widget.readyIcon == null)
                ErrorHandler.loadImages();
            else
                gfxcontext.drawImage(Widget.readyIcon, dialogLeft + dialogWidth / 2 + iconOffsetX + 20, iconY, 33);
        }
        // Two stat rows sit half a line under the portraits: the label with the game's tick field,
        // then stats[0] "/" stats[1], e.g. "5/10".
        int lineY = iconY + GameState.lineHeight / 2;
        Fonts.standard.drawString(gfxcontext, (new StringBuilder()).append(Strings.statLabel).append(GameScreen2.game.tick).toString(), dialogLeft + 10, lineY, Fonts.LEFT);
        lineY += GameState.lineHeight;
        Fonts.standard.drawString(gfxcontext, (new StringBuilder()).append(Strings.countLabel).append(((Unit)GameScreen2.game).stats[0]).append("/").append(((Unit)GameScreen2.game).stats[1]).toString(), dialogLeft + 10, lineY, Fonts.LEFT);
        lineY += GameState.lineHeight;
        if(statusLines != null)
        {
            for(int j = 0; j < statusLines.length; j++)
            {
                String line = statusLines[j];
                // Dots cycle over 20 ticks: remainders 0–4 add one dot, 5–9 two, 10–14 three, and
                // 15–19 none.
                if(iconFlying)
                    if(GameState.tick % 20 < 5)
                        line = (new StringBuilder()).append(line).append(".").toString();
                    else
                    if(GameState.tick % 20 < 10)
                        line = (new StringBuilder()).append(line).append("..").toString();
                    else
                    if(GameState.tick % 20 < 15)
                        line = (new StringBuilder()).append(line).append("...").toString();
                // The countdown is added to the last wrapped line only, e.g. "... 12s.".
                if(timeRemaining > 0 && j == -1 + statusLines.length)
                    line = (new StringBuilder()).append(line).append(" ").append(timeRemaining).append("s.").toString();
                Fonts.standard.drawString(gfxcontext, line, dialogLeft + dialogWidth / 2, lineY, Fonts.CENTER);
                lineY += GameState.lineHeight;
            }

        }
        Cursor.draw(gfxcontext, GameCanvas.centerX - Cursor.titleWidth / 2, 0 + GameScreen2.scrollOffset, false, 1);
        for(int k = 0; k < buttons.size(); k++)
        {
            Button button = (Button)buttons.get(k);
            button.draw(gfxcontext, button.posX, button.posY);
        }

    }

    public final void onUpdate()
    {
        if(parentScreen != null)
            parentScreen.onUpdate();
        // Parent updates keep running under the dialog. Spreading from 0 in steps of 5 reaches 45,
        // then the next update finds 45 not below the limit, snaps to it and stops.
        if(iconVelocity > 0)
        {
            if(iconOffsetX < dialogWidth / 4)
                iconOffsetX += iconVelocity;
            else
            {
                iconOffsetX = dialogWidth / 4;
                iconVelocity = 0;
            }
        } else
        if(iconVelocity < 0)
            if(iconOffsetX > 0)
                iconOffsetX += iconVelocity;
            else
            {
                // Reached once closing hits 0 or overshoots below it; the offset is snapped back
                // to exactly 0.
                iconVelocity = 0;
                iconOffsetX = 0;
            }
        // At most one second is taken per update, and exactly 1000 ms elapsed is not enough
        // because the test is strict.
        if(timeRemaining > 0 && GameState.currentTime - lastTickTime > 1000L)
        {
            timeRemaining--;
            lastTickTime += 1000L;
        }
    }

    public final void handleInput()
    {
        // Key 0 moves the selection back and key 2 forward, each consumed; Widget.clamp then
        // bounds it by the last button index.
        int count = buttons.size();
        if(!GameState.touchMode)
        {
            if(count > 0)
            {
                int previous = selectedIndex;
                if(GameState.isKeyDown(0))
                {
                    selectedIndex--;
                    GameState.clearKey(0);
                } else
                if(GameState.isKeyDown(2))
                {
                    selectedIndex++;
                    GameState.clearKey(2);
                }
                selectedIndex = Widget.clamp(selectedIndex, count - 1, false);
                // Hover follows the selection only in key mode and only when the selection
                // actually changed.
                if(previous != selectedIndex && GameState.isKeyMode())
                {
                    for(int k = 0; k < count; k++)
                    {
                        Button button = (Button)buttons.get(k);
                        if(k == selectedIndex)
                            button.hovered = true;
                        else
                            button.hovered = false;
                    }

                }
            }
        }
        // Key 5 works in touch mode too. With no buttons the index test fails, so nothing fires.
        if(GameState.keys[5] && selectedIndex < buttons.size())
        {
            ((Button)buttons.get(selectedIndex)).activate();
            GameState.clearKey(5);
        }
        finishInput();
    }

    public final void handlePointer()
    {
        // Every button handles the pointer before the base class does.
        for(int i = 0; i < buttons.size(); i++)
        {
            Button button = (Button)buttons.get(i);
            button.updateInput();
        }

        super.handlePointer();
        // updateInput clears the hover outside touch mode: the button fire runs is lit for keys
        if(GameState.isKeyMode() && selectedIndex < buttons.size())
            ((Button)buttons.get(selectedIndex)).hovered = true;
    }

    /**
     * Geometry is fixed here: a 180×190 area centred on the canvas, lowered by half the bar
     * height, with portraits 78 px below its top.
     */
    public BattleWaitDialog()
    {
        leftReady = false;
        rightReady = false;
        iconFlying = false;
        lastTickTime = 0L;
        timeRemaining = 0;
        buttons = new ObjectList();
        dialogWidth = 180;
        dialogHeight = 190;
        dialogLeft = GameCanvas.centerX - dialogWidth / 2;
        dialogTop = GameCanvas.centerY - dialogHeight / 2 + GameState.barHeight / 2;
        iconY = dialogTop + 78;
        startButton = new Button(Strings.startLabel, 0, this);
        cancelButton = new Button(Strings.cancelLabel, 1, this);
        acceptButton = new Button(Strings.acceptLabel, 2, this);
        stopButton = new Button(Strings.stopLabel, 3, this);
        // Image loading runs if any of the three marker icons is missing.
        if(Widget.arrowIcon == null || Widget.bannerIcon == null || Widget.readyIcon == null)
            ErrorHandler.loadImages();
    }

    public static void staticInit()
    {
    }

    public static void resetStatics()
    {
        // After this, state 0 no longer opens a shared dialog.
        instance = null;
    }

    static 
    {
        // Registers the class with id 18 before staticInit runs.
        Static.regClass(18);
        staticInit();
    }
}
