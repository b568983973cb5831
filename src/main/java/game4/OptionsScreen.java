/*
 * Keeps one static on/off flag per message category, shared by every instance and cleared by
 * `clears`. `isAllowed` reads these flags to decide whether a message of a category from a sender
 * passes. `refresh` creates the flags on first use and lays out a fixed 180 by 190 dialog with one
 * button. Keys and touches flip flags. `sendSpamList` hands the last flag to `MathUtil.saveData`.
 */
package game4;

/** The spam-filter options screen with a toggle per message category. */
public final class OptionsScreen extends Dialog2
{
    /**
     * 1 is on and 0 is off. It stays null until the first `refresh`, and while null `isAllowed`
     * returns false.
     */
    private static int[] flags;
    private int rowHeight;
    /**
     * Ensures the spam-filter request in `isAllowed` is sent at most once until `clears`.
     */
    public static boolean spamWarned;

    static {
        Static.regClass(21);
        cinitclone();
    }

    public static void cinitclone()
    {
        spamWarned = false;
    }

    public final void refresh()
    {
        // Sets seven categories, category 0 off and all others on, on the first refresh (and the
        // first after clears); later refreshes keep the user's choices.
        if (flags == null)
        {
            flags = new int[7];
            for (int i = 0; i < flags.length; i++)
            {
                if (i != 0)
                {
                    flags[i] = 1;
                }
            }
        }

        dialogWidth = 180;
        contentWidth = dialogWidth;
        rowHeight = 24;
        cellSize = 26;
        // `dialogWidth` was just set to 180, so `cellSize` always ends up as 20.
        if (dialogWidth < 210)
        {
            cellSize = 20;
        }
        dialogHeight = 190;
        dialogX = GameCanvas.halfWidth - dialogWidth / 2;
        dialogY = (GameCanvas.halfHeight - dialogHeight / 2) + 10;
        if (GameState.smallScreen)
        {
            // Only small screens widen the highlight by 28 pixels on each side.
            highlightPad = 28;
        }
        buttonList = new ObjectList();
        Button button = new Button(Strings.optionsLabel, 15, this);
        // Button id 15 becomes a close icon just outside the top-right corner on small screens, or
        // a styled default button elsewhere.
        if (GameState.smallScreen)
        {
            button.place((dialogX + dialogWidth) + 3, dialogY - 5, ActorBase.closeIcon, "");
            secondaryButton = button;
        } else
        {
            button = Widget.styleButton(button, 2);
            defaultButton = button;
        }
        buttonList.add(button);
    }

    public final void paint(ScreenGraphics screen)
    {
        GameState.drawBackground(screen);
        int y = dialogY + rowHeight / 2;
        int x = dialogX + 15;
        drawDialogFrame(screen, GameCanvas.halfWidth - frameWidth / 2, dialogY - 7, frameWidth, dialogHeight, 0);
        screen.setClipRect(GameCanvas.halfWidth - frameWidth / 2, 0, frameWidth, GameCanvas.scaledHeight);
        if (GameState.isTouchActive())
        {
            // Fills the selected row's band, 144 pixels wide plus padding.
            int selY = y - rowHeight / 4 - 1;
            int selW = dialogWidth - 36;
            int selX = x + 3;
            screen.setColor(-2458);
            screen.fillRect(selX - highlightPad, selY + selectedIndex * rowHeight, selW + (highlightPad << 1), rowHeight);
        }
        // Reads `flags[i]` for each name, so `optionNames` may hold at most seven entries.
        for (int i = 0; i < Strings.optionNames.length; i++)
        {
            int labelX = x + 5;
            Fonts.TextRenderer.drawText(screen, Strings.optionNames[i], labelX + 14, y, 0);
            screen.drawRegion(Widget.checkIcon, 0, 0, 20, 20, 0, labelX, y + 6, 3);
            // Checkbox frame 2 means on and frame 1 means off.
            if (flags[i] == 1)
            {
                Widget.checkBoxes.drawFrame(2, x + 5, y + 5, 0, 3, screen);
            } else
            {
                Widget.checkBoxes.drawFrame(1, x + 5, y + 5, 0, 3, screen);
            }
            y += rowHeight;
        }

        drawButtons(screen);
        GameState.drawBackground(screen);
        if (buttonList != null)
        {
            for (int i = 0; i < buttonList.size(); i++)
            {
                Button btn = (Button)buttonList.get(i);
                btn.draw(screen, btn.posX, btn.posY);
            }

        }
    }

    public final void handleInput()
    {
        // Up and down stop at rows 0 and 6 without wrapping, and each returns after consuming its
        // key; key 5 flips the selected flag.
        if (GameState.isKeyDown(1))
        {
            if (selectedIndex > 0)
            {
                selectedIndex--;
            }
            GameState.consumeKey(1);
            return;
        }
        if (GameState.isKeyDown(3))
        {
            if (selectedIndex < flags.length - 1)
            {
                selectedIndex++;
            }
            GameState.consumeKey(3);
            return;
        }
        if (GameState.keys[5])
        {
            GameState.clearKey(5);
            if (flags[selectedIndex] == 1)
            {
                flags[selectedIndex] = 0;
                return;
            }
            flags[selectedIndex] = 1;
        }
    }

    public final void handleTouch()
    {
        // Row i spans dialogY + 5 + i * 24 for 24 pixels; with dialogY 70, row 2 covers 123 to
        // 146. The first hit flips that flag, consumes the touch, shows its hint, selects the row
        // and returns before the base handling.
        int row = dialogY + 5;
        int rowX = dialogX;
        for (int i = 0; i < flags.length; i++)
        {
            int checkX = rowX + 5;
            if (GameState.isHovered(checkX, row, dialogWidth - 25, rowHeight))
            {
                if (flags[i] == 1)
                {
                    flags[i] = 0;
                } else
                {
                    flags[i] = 1;
                }
                GameState.touchPending = false;
                setHint(Strings.optionHints[i]);
                selectedIndex = i;
                return;
            }
            row += rowHeight;
        }

        super.handleTouch();
    }

    /**
     * Returns false when flags are unset or the category is out of range. An on flag 0 lets
     * everything through, and an on category flag blocks. With the defaults (0 off, the rest on),
     * category 3 is blocked. Category 1 with its flag off either blocks senders whose name matches
     * a friend exactly, or, when `ItemPanel.loaded` is false, sends a one-time request and allows.
     * Any other category that is off is allowed.
     */
    public static boolean isAllowed(int category, String sender)
    {
        if (flags == null)
        {
            return false;
        }
        if (category >= 0 && category < flags.length)
        {
            if (flags[0] == 1)
            {
                return true;
            }
            if (flags[category] == 1)
            {
                return false;
            }
            if (category == 1)
            {
                if (ItemPanel.loaded)
                {
                    for (int i = 0; i < AutoPlayer.friendList.size(); i++)
                    {
                        Group inv;
                        if ((inv = (Group)AutoPlayer.friendList.get(i)).name.compareTo(sender) == 0)
                        {
                            return false;
                        }
                    }

                    return true;
                }
                if (!spamWarned)
                {
                    Network.getInstance().sendSpamFilter((byte)2, 0);
                    spamWarned = true;
                }
                return true;
            }
            if (flags[category] == 0)
            {
                return true;
            }
            return false;
        }
        return false;
    }

    public static void sendSpamList()
    {
        if (flags == null)
        {
            return;
        }
        // Only the last category's flag is written, as one byte under the key "SUB_SPAM".
        byte first = (byte)flags[flags.length - 1];
        MathUtil.saveData("SUB_SPAM", new byte[] {
            first
        });
    }

    public static void clears()
    {
        // After this, the next `refresh` rebuilds the defaults and the one-time request can be
        // sent again.
        flags = null;
        spamWarned = false;
    }

}
