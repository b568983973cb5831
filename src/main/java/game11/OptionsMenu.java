/*
 * Checkbox dialog over a static flags array that persists between openings and is also read by
 * isAllowed, which other code calls with a category index and a name to get a pass or block
 * answer. init creates the defaults on its first call only, then fixes the size and builds a close
 * button placed differently for touch and keys. Keys 1 and 3 move the selection and key 5 toggles
 * it, while a tap toggles the row it lands on and shows that row's tag. saveFlags stores only the
 * last flag, and clears resets both statics.
 */
package game11;

public final class OptionsMenu extends Dialog {

    /**
     * 1 means checked and 0 unchecked; null until init, and isAllowed returns false for everything
     * while it is null.
     */
    private static int flags[];
    private int optionHeight;
    /**
     * Limits the send of message 2 to once, until cinitclone or clears resets it.
     */
    public static boolean spamWarned;

    static
    {
        Static.regClass(21);
        cinitclone();
    }

    public OptionsMenu()
    {
    }

    public static void cinitclone()
    {
        spamWarned = false;
    }

    /**
     * Filter 0 starts off and the rest start on; calling init again keeps the choices.
     */
    public void init()
    {
        if(flags == null)
        {
            flags = new int[7];
            for(int var1 = 0; var1 < flags.length; var1++)
                if(var1 != 0)
                    flags[var1] = 1;
        }

        super.width = 180;
        super.baseWidth = super.width;
        optionHeight = 24;
        super.rowHeight = 26;
        // Width was just set to 180, so rows always end up 20 px.
        if(super.width < 210)
            super.rowHeight = 20;
        super.height = 190;
        super.left = GameCanvas.halfWidth - super.width / 2;
        super.top = GameCanvas.halfHeight - super.height / 2 + 10;
        if(GameState.isTouchMode)
            super.extraWidth = 28;
        super.buttons = new ObjectList();
        Button var2 = new Button(Strings.closeLabel, 15, this);
        if(GameState.isTouchMode)
        {
            // Touch mode hangs the close button outside the panel's top-right corner and focuses
            // it; otherwise the wrapped button becomes the key default.
            var2.setLayout(super.left + super.width + 3, super.top - 5, Anchor.outsideCorner, "");
            super.focusButton = var2;
        } else
        {
            super.defaultButton = var2 = BaseHandler.wrapButton(var2, 2);
        }
        super.buttons.add(var2);
    }

    public void paint(Painter g)
    {
        GameState.drawHud(g);
        // The first label is centred half an option height below top, and later labels step down
        // optionHeight each.
        int var2 = super.top + optionHeight / 2;
        int var3 = super.left + 15;
        drawPanel(g, GameCanvas.halfWidth - super.panelWidth / 2, super.top - 7, super.panelWidth, super.height, 0);
        g.setClipRect(GameCanvas.halfWidth - super.panelWidth / 2, 0, super.panelWidth, GameCanvas.screenHeight);
        if(GameState.isPointerDown())
        {
            // Highlight bar behind the selected option
            int var7 = var2 - optionHeight / 4 - 1;
            int var8 = super.width - 36;
            int var9 = var3 + 3;
            g.setColor(-2458);
            // The bar spans the option row and reaches extraWidth further on each side, which is
            // zero unless touch mode set it.
            g.fillRect(var9 - super.extraWidth, var7 + super.selectedIndex * optionHeight, var8 + (super.extraWidth << 1), optionHeight);
        }
        // The loop count comes from Strings.optionLabels, and each label's index is also used to
        // read flags.
        for(int var4 = 0; var4 < Strings.optionLabels.length; var4++)
        {
            Fonts.textRenderer.drawText(g, Strings.optionLabels[var4], var3 + 5 + 14, var2, 0);
            g.drawRegion(BaseHandler.checkSheet, 0, 0, 20, 20, 0, var3 + 5, var2 + 6, 3);
            // Icon frame 2 marks a checked option and frame 1 an unchecked one.
            if(flags[var4] == 1)
                BaseHandler.checkIcons.draw(2, var3 + 5, var2 + 5, 0, 3, g);
            else
                BaseHandler.checkIcons.draw(1, var3 + 5, var2 + 5, 0, 3, g);
            var2 += optionHeight;
        }

        drawBackground(g);
        GameState.drawHud(g);
        if(super.buttons != null)
        {
            for(int var5 = 0; var5 < super.buttons.size(); var5++)
            {
                Button var6 = (Button)super.buttons.get(var5);
                var6.render(g, var6.posX, var6.posY);
            }

            return;
        }
    }

    public void processInput()
    {
        // The index is clamped to 0 through flags.length-1; this method never passes input to
        // Dialog.
        if(GameState.isKeyDown(1))
        {
            if(super.selectedIndex > 0)
                super.selectedIndex--;
            GameState.consumeKey(1);
        } else
        if(GameState.isKeyDown(3))
        {
            if(super.selectedIndex < flags.length - 1)
                super.selectedIndex++;
            GameState.consumeKey(3);
        } else
        if(GameState.keys[5])
        {
            GameState.clearKey(5);
            if(flags[super.selectedIndex] == 1)
                flags[super.selectedIndex] = 0;
            else
                flags[super.selectedIndex] = 1;
        }
    }

    public void handleTouch()
    {
        // Hit rows start 5 px below top and are optionHeight apart; the first tapped row toggles
        // and returns, so Dialog's touch handling is skipped for that tap.
        int var1 = super.top + 5;
        int var2 = super.left;
        for(int var5 = 0; var5 < flags.length; var5++)
        {
            int var3;
            int var4;
            if(GameState.wasTapped(var3 = var2 + 5, var4 = var1, super.width - 25, optionHeight))
            {
                if(flags[var5] == 1)
                    flags[var5] = 0;
                else
                    flags[var5] = 1;
                GameState.pointerPressed = false;
                setMessage(Strings.optionTags[var5]);
                super.selectedIndex = var5;
                return;
            }
            var1 += optionHeight;
        }

        super.handleTouch();
    }

    /**
     * True means allowed; e.g. flags {0,0,1,...} and isAllowed(2, "x") returns false because
     * flags[2] is 1, while flags[0] set to 1 allows every index in range.
     */
    public static boolean isAllowed(int var0, String var1)
    {
        if(flags == null)
            return false;
        if(var0 >= 0 && var0 < flags.length)
        {
            // flags[0] set lets everything through
            if(flags[0] == 1)
                return true;
            if(flags[var0] == 1)
                return false;
            // Category 1 with its flag clear blocks a name exactly matching a friend's name;
            // before Config2 is initialized it sends the one-time message and allows.
            if(var0 == 1)
            {
                if(Config2.initialized)
                {
                    for(int var3 = 0; var3 < Player.friendList.size(); var3++)
                    {
                        Friend var4;
                        if((var4 = (Friend)Player.friendList.get(var3)).name.compareTo(var1) == 0)
                            return false;
                    }

                    return true;
                }
                if(!spamWarned)
                {
                    NetSender.getInstance().send((byte)2, 0);
                    spamWarned = true;
                }
                return true;
            } else
            {
                // Reached only when flags[var0] is not 1, so a 0 flag allows.
                if(flags[var0] == 0)
                    return true;
                return false;
            }
        } else
        {
            return false;
        }
    }

    /**
     * Only the final flag, index 6 for an array made by init, is written as a single byte under
     * "SUB_SPAM".
     */
    public static void saveFlags()
    {
        if(flags == null)
        {
            return;
        } else
        {
            MathUtil.saveData("SUB_SPAM", new byte[] {
                (byte)flags[flags.length - 1]
            });
            return;
        }
    }

    public static void clears()
    {
        // The next init rebuilds the defaults.
        flags = null;
        spamWarned = false;
    }
}
