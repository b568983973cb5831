/*
 * Dialog that shows the player's world figure and an optional opponent figure side by side, with
 * gold, HP, a wrapped message and up to two buttons, painted over its parent. setState drives it:
 * each state code clears the buttons, then sets the ready flags, slide direction, countdown and
 * message, and lays out the buttons it chose. Buttons send action codes through NetSender. update
 * slides the figures apart or together until the offset reaches width/4 or 0, and counts the
 * countdown down once per second. processInput and handleTouch act only on the current buttons
 * list.
 */
package game11;

public final class PromptDialog extends BaseScreen2 {

    private int width;
    private int height;
    private int left;
    private int top;
    /**
     * Baseline for both figures; names are drawn 60 px above it and the stats and message lines
     * start below it.
     */
    private int textY;
    /**
     * Keyboard index into buttons, reset to 0 by every setState call.
     */
    private int selected;
    /**
     * How far each figure is shifted from centre, the player left and the opponent right; it
     * ranges from 0 to width/4, which is 45 for a 180 px width.
     */
    private int slideOffset;
    /**
     * 5 slides the figures apart, -5 slides them together, and 0 holds them still.
     */
    private int slideSpeed;
    public Enemy opponent;
    private String[] lines;
    private Button acceptButton;
    private Button cancelButton;
    private Button retryButton;
    private Button backButton;
    private ObjectList buttons = new ObjectList();
    /**
     * firstReady draws the ready image beside the player, secondReady beside the opponent; state 4
     * also picks its message from them.
     */
    public boolean firstReady = false;
    public boolean secondReady = false;
    /**
     * Set only by state 1; it makes paint append animated dots to each message line.
     */
    private boolean animating = false;
    private long startTime = 0;
    /**
     * Seconds shown after the last message line; state 3 starts it at 30 and update counts it down
     * from startTime.
     */
    private short countdown = 0;
    /**
     * Shown in the state 0 message between the level prefix and suffix.
     */
    public short level;
    public static PromptDialog instance;

    static
    {
        Static.regClass(18);
        cinitclone();
    }

    public PromptDialog()
    {
        this.width = 180;
        this.height = 190;
        this.left = GameCanvas.halfWidth - this.width / 2;
        this.top = GameCanvas.halfHeight - this.height / 2 + GameState.titleHeight / 2;
        this.textY = this.top + 78;
        this.acceptButton = new Button(Strings.acceptLabel, 0, this);
        this.cancelButton = new Button(Strings.cancelLabel, 1, this);
        this.retryButton = new Button(Strings.retryLabel, 2, this);
        this.backButton = new Button(Strings.backLabel, 3, this);
        // Missing images are reported, but construction still finishes.
        if(BaseHandler.marker == null || BaseHandler.hintImage == null || BaseHandler.readyImage == null)
        {
            ErrorHandler.report();
        }
    }

    public void setGameMode()
    {
        GameState.state = 2;
    }

    /**
     * Ids match the constructor: accept sends action 1, cancel sends 5, retry sends 4 and back
     * sends 2.
     */
    public void onButton(int var1, int var2)
    {
        switch(var1)
        {
        case 0:
            NetSender.getInstance().sendAction((byte)1);
            return;

        case 1:
            NetSender.getInstance().sendAction((byte)5);
            if(this.parent != null)
                this.parent.enterFrom(((BaseScreen2)this.parent).parent);
            return;

        case 2:
            NetSender.getInstance().sendAction((byte)4);
            return;

        case 3:
            NetSender.getInstance().sendAction((byte)2);
            return;
        }
    }

    /**
     * State 0 resets everything at once without animation; states 2 and 6 slide the figures back;
     * state 1 slides them apart; state 3 starts the countdown; state 5, unknown codes, and state 4
     * with neither side ready leave no buttons.
     */
    public void setState(byte var1)
    {
        this.animating = false;
        this.buttons.clear();
        switch(var1)
        {
        case 0:
            this.slideOffset = 0;
            this.slideSpeed = 0;
            this.countdown = 0;
            this.firstReady = false;
            this.secondReady = false;
            this.opponent = null;
            this.buttons.add(this.acceptButton);
            this.buttons.add(this.cancelButton);
            setMessage((new StringBuffer(String.valueOf(Strings.levelPrefix))).append(" ").append(this.level).append(Strings.levelSuffix).toString());
            // Only state 0 enters the shared instance, coming from the pending screen.
            if(instance != null)
                instance.enterFrom(GameState.pendingScreen);
            break;

        case 1:
            this.animating = true;
            this.firstReady = false;
            this.secondReady = false;
            this.slideSpeed = 5;
            setMessage(Strings.waitingText);
            this.buttons.add(this.backButton);
            break;

        case 2:
            this.firstReady = false;
            this.secondReady = false;
            this.slideSpeed = -5;
            setMessage(Strings.cancelledText);
            this.buttons.add(this.acceptButton);
            this.buttons.add(this.cancelButton);
            this.countdown = 0;
            break;

        case 3:
            startTime = GameState.now;
            countdown = 30;
            setMessage(Strings.retryingText);
            buttons.add(retryButton);
            buttons.add(cancelButton);
            break;

        case 4:
            if(firstReady && secondReady)
            {
                countdown = 0;
                setMessage(Strings.bothReadyText);
            } else
            if(firstReady)
            {
                countdown = 0;
                setMessage(Strings.firstReadyText);
            } else
            if(secondReady)
            {
                buttons.add(retryButton);
                buttons.add(cancelButton);
                setMessage(Strings.secondReadyText);
            }
            break;

        case 5:
        default:
            break;

        case 6:
            firstReady = false;
            secondReady = false;
            opponent = null;
            slideSpeed = -5;
            buttons.add(acceptButton);
            buttons.add(cancelButton);
            countdown = 0;
            break;
        }
        this.selected = 0;
        // Lay out one centred button or two side by side along the bottom edge
        if(this.buttons.size() == 1)
        {
            Button var2;
            (var2 = (Button)this.buttons.get(0)).setLayout(GameCanvas.halfWidth, (this.top + this.height) - Button.buttonHeight, null, var2.label);
            // Without touch the first button starts hovered and the second does not, matching
            // selected = 0.
            if(!GameState.isTouchMode)
                var2.hovered = true;
            this.leftButton = var2;
        }
        if(this.buttons.size() == 2)
        {
            Button var3;
            (var3 = (Button)this.buttons.get(0)).setLayout(GameCanvas.halfWidth - Button.buttonWidth / 2, (this.top + this.height) - Button.buttonHeight, null, var3.label);
            if(!GameState.isTouchMode)
                var3.hovered = true;
            this.leftButton = var3;
            Button var4;
            (var4 = (Button)this.buttons.get(1)).setLayout(GameCanvas.halfWidth + Button.buttonWidth / 2, (this.top + this.height) - Button.buttonHeight, null, var4.label);
            if(!GameState.isTouchMode)
                var4.hovered = false;
            this.focusButton = var4;
        }
    }

    public void setMessage(String var1)
    {
        // Wraps to 10 px less than the panel width, e.g. 170 for the default 180.
        lines = Fonts.bodyFont.wrapText(var1, width - 10);
    }

    public void paint(Painter g)
    {
        if(parent != null)
            parent.paint(g);
        GameState.drawHud(g);
        BaseHandler.drawPanel(g, left - 12, top - 20, width + 24, height + 25, 2);
        GameScreen.world.draw(g, (left + width / 2) - slideOffset, textY, true);
        Fonts.bodyFont.drawText(g, GameScreen.world.displayName, (left + width / 2) - slideOffset, textY - 60, 2);
        if(opponent != null)
        {
            opponent.draw(g, left + width / 2 + slideOffset, textY, true);
            Fonts.bodyFont.drawText(g, opponent.displayName, left + width / 2 + slideOffset, textY - 60, 2);
        } else
        if(slideOffset == width / 4 || slideSpeed != 0)
            g.drawImage(BaseHandler.marker, left + width / 2 + slideOffset, textY + 2, 33);
        // The hint appears once the figures are more than 12 px apart from centre.
        if(slideOffset > 12)
            g.drawImage(BaseHandler.hintImage, left + width / 2, textY - 24, 3);
        if(firstReady)
            g.drawImage(BaseHandler.readyImage, ((left + width / 2) - slideOffset) - 20, textY, 33);
        if(secondReady)
            if(BaseHandler.readyImage == null)
            {
                ErrorHandler.report();
            } else
            {
                g.drawImage(BaseHandler.readyImage, left + width / 2 + slideOffset + 20, textY, 33);
            }
        int var2 = textY + GameState.lineHeight / 2;
        Fonts.bodyFont.drawText(g, (new StringBuffer(String.valueOf(Strings.goldLabel))).append(GameScreen.world.gold).toString(), left + 10, var2, 0);
        var2 += GameState.lineHeight;
        // HP reads index 0 over index 1, which needs GameScreen.world to be an Enemy.
        Fonts.bodyFont.drawText(g, (new StringBuffer(String.valueOf(Strings.hpLabel))).append(((Enemy)GameScreen.world).hp[0]).append("/").append(((Enemy)GameScreen.world).hp[1]).toString(), left + 10, var2, 0);
        var2 += GameState.lineHeight;
        if(lines != null)
        {
            for(int var3 = 0; var3 < lines.length; var3++)
            {
                String var4 = lines[var3];
                // The dots cycle every 20 ticks: ticks 0-4 add one, 5-9 two, 10-14 three, and
                // 15-19 none.
                if(animating)
                    if(GameState.tick % 20 < 5)
                        var4 = (new StringBuffer(String.valueOf(var4))).append(".").toString();
                    else
                    if(GameState.tick % 20 < 10)
                        var4 = (new StringBuffer(String.valueOf(var4))).append("..").toString();
                    else
                    if(GameState.tick % 20 < 15)
                        var4 = (new StringBuffer(String.valueOf(var4))).append("...").toString();
                // The countdown goes after the last line only, e.g. " 30s.".
                if(countdown > 0 && var3 == lines.length - 1)
                    var4 = (new StringBuffer(String.valueOf(var4))).append(" ").append(countdown).append("s.").toString();
                Fonts.bodyFont.drawText(g, var4, left + width / 2, var2, 2);
                var2 += GameState.lineHeight;
            }

        }
        Images.drawBanner(g, GameCanvas.halfWidth - Images.bannerHeight / 2, 0 + GameScreen.bannerOffset, false, 1);
        for(int var3 = 0; var3 < buttons.size(); var3++)
        {
            Button var5 = (Button)buttons.get(var3);
            var5.render(g, var5.posX, var5.posY);
        }

    }

    public void update()
    {
        if(parent != null)
            parent.update();
        // With width 180, speed 5 reaches 45 after 9 frames, and the next frame pins the offset at
        // 45 and stops; an offset that passes 0 on the way back, such as 3 becoming -2, is set to
        // 0 on the following frame.
        if(slideSpeed > 0)
        {
            if(slideOffset < width / 4)
                slideOffset += slideSpeed;
            else
            {
                slideSpeed = 0;
                slideOffset = width / 4;
            }
        } else
        if(slideSpeed < 0)
            if(slideOffset > 0)
                slideOffset += slideSpeed;
            else
            {
                slideOffset = 0;
                slideSpeed = 0;
            }
        // Adding 1000 to startTime, rather than resetting it to now, keeps the ticks in step; at
        // most one second is counted per update call.
        if(countdown > 0 && GameState.now - startTime > 1000L)
        {
            countdown--;
            startTime += 1000L;
        }
    }

    public void processInput()
    {
        int var1 = buttons.size();
        if(!GameState.isTouchMode && var1 > 0)
        {
            int var2 = selected;
            if(GameState.isKeyDown(0))
            {
                selected--;
                GameState.consumeKey(0);
            } else
            if(GameState.isKeyDown(2))
            {
                selected++;
                GameState.consumeKey(2);
            }
            selected = BaseHandler.clampIndex(selected, var1 - 1, false);
            // Hover marks are refreshed only when the selection moved and the pointer is down.
            if(var2 != selected && GameState.isPointerDown())
                for(int var3 = 0; var3 < var1; var3++)
                {
                    Button var4 = (Button)buttons.get(var3);
                    if(var3 == selected)
                        var4.hovered = true;
                    else
                        var4.hovered = false;
                }

        }
        // The size check keeps selected valid after setState has shrunk the button list.
        if(GameState.keys[5] && selected < buttons.size())
        {
            ((Button)buttons.get(selected)).press();
            GameState.clearKey(5);
        }
        updateFocus();
    }

    public void handleTouch()
    {
        // Each button checks its own click first, then the base screen handles the touch.
        for(int var1 = 0; var1 < buttons.size(); var1++)
        {
            Button var2 = (Button)buttons.get(var1);
            var2.updateClick();
        }

        super.handleTouch();
    }

    public static void cinitclone()
    {
    }

    public static void clears()
    {
        instance = null;
    }
}
