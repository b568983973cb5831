/*
 * A text-entry dialog drawn as a Menu. initSingleInput builds one prompted field. initMultiChoice
 * builds a column of labelled fields with an optional description, and adds a ScrollDragger when
 * the content is taller than the screen allows. Each frame update runs handleInput for focus
 * movement, then refresh for the pointer, then each field's own update, while drawDialog paints
 * the frame, title and fields. Button id 0 collects the field texts and sends them through Network
 * with actionId, and id -1 closes the dialog. Placement differs on touch screens, where buttons
 * sit inside the frame, from key devices, where they fill the soft-key slots.
 */
package game4;

public final class Dialog extends Menu
{

    /**
     * The single field used when multiMode is false. handleDialogButton reads it only when fields
     * is null.
     */
    public Settings input;
    private Button cancelButton;
    /**
     * Null in single-input mode. initSingleInput clears it so that button 0 falls back to input.
     */
    public Settings fields[];
    /**
     * Chooses which set of fields drawDialog, handleTouch, update, handleInput and refresh act on.
     */
    private boolean multiMode;
    private boolean contentReady;
    private String title;
    private String descLines[];
    /**
     * Shared by every Dialog. The constructor sets it on touch screens to one button height plus
     * 5, to leave a row for the confirm button, and clears resets it.
     */
    private static int extraHeight;
    /**
     * Gap added above the content. Each constructor sets it to 15, and clears resets it to 0.
     */
    private static int padding;
    /**
     * Sent with the entered values. Only initMultiChoice assigns it, so a single-input dialog
     * keeps the value from before.
     */
    private short actionId;
    private Fonts font;
    /**
     * Replaced by every new Dialog. initMultiChoice uses it when no button is passed.
     */
    private static Button okButton;
    /**
     * Non-null only when initMultiChoice found the content taller than the space allowed.
     */
    private ScrollDragger scrollBar;

    static 
    {
        // Registers the class with Static under 41, then resets the shared statics.
        Static.regClass(41);
        cinitclone();
    }

    public static void cinitclone()
    {
        extraHeight = 0;
        padding = 0;
    }

    public Dialog()
    {
        multiMode = false;
        contentReady = false;
        font = Fonts.labelFont;
        cancelButton = new Button(Strings.closeLabel, -1);
        okButton = new Button(Strings.okLabel, 0);
        padding = 15;
        if(GameState.hasTouchScreen)
            extraHeight = Button.defaultHeight + 5;
    }

    /**
     * For id -1, each press closes one layer: the current dialog if there is one, otherwise the
     * current popup. For id 0, the texts are collected in field order. With neither fields nor
     * input it returns early and skips super. Otherwise it sends, hides the dialogs and shows the
     * waiting message, and every other id reaches super.handleDialogButton.
     */
    public final void handleDialogButton(int i, int j)
    {
        switch(i)
        {
        case -1: 
            if(GameState.currentDialog != null)
                GameState.currentDialog = null;
            else
                GameState.currentPopup = null;
            break;

        case 0:
            String values[] = null;
            if(fields != null)
            {
                values = new String[fields.length];
                for(int k = 0; k < fields.length; k++)
                    values[k] = fields[k].getText();

            } else
            if(input != null)
            {
                values = new String[1];
                values[0] = input.getText();
            } else
            {
                return;
            }
            Network.getInstance().sendTextInputs(actionId, values);
            GameState.hideDialogs();
            GameState.showLoading(Strings.waitingMessage, true);
            break;

        default:
            break;
        }
        super.handleDialogButton(i, j);
    }

    /**
     * Width is the screen width minus 30, capped at 200. The prompt wraps at width minus 20. The
     * height stacks 15 per prompt line, 10, one field, the command bar, extraHeight and padding.
     * dialogY places the bottom edge 15 below the point two command-bar heights above the screen
     * bottom. The field sits one field height plus 8 above that edge, lifted further by
     * extraHeight to make room for the touch button row.
     */
    public final void initSingleInput(String prompt, Button button, boolean numeric, String dialogTitle)
    {
        scrollBar = null;
        fields = null;
        multiMode = false;
        contentReady = false;
        rightCommand = null;
        centerCommand = null;
        leftCommand = null;
        // Passing a null button clears the current dialog, and with a touch screen no button is
        // placed.
        if(button == null)
            GameState.currentDialog = null;
        width = GameCanvas.scaledWidth - 30;
        if(width > 200)
            width = 200;
        lines = font.splitLines(prompt, width - 20);
        title = dialogTitle;
        super.height = 15 * lines.length + 10 + Settings.fieldHeight() + GameState.commandBarHeight;
        super.height += extraHeight + padding;
        dialogX = GameCanvas.halfWidth - width / 2;
        dialogY = (GameCanvas.scaledHeight - (GameState.commandBarHeight << 1)) - super.height + 15;
        input = new Settings(dialogX + 10, (dialogY + super.height) - extraHeight - (Settings.fieldHeight() + 8), width - 20);
        input.setMaxLength(100);
        if(numeric)
            input.setInputMode(1);
        input.setText("");
        // On touch screens the confirm button is centred on the bottom edge, and the close icon
        // sits 13 pixels in from the top-right corner. The prompt is also handed to the field. On
        // key devices, the left soft key confirms, the right cancels, and the centre runs the
        // field's own command.
        if(GameState.hasTouchScreen)
        {
            if(button != null)
                button.place(dialogX + width / 2, (dialogY + super.height) - Button.defaultHeight / 2 - 5, null, button.label);
            cancelButton.place((dialogX + width) - 13, dialogY + 13, ActorBase.closeIcon, "");
            centerCommand = cancelButton;
            rightCommand = button;
            input.prompt = prompt;
            if(GameState.isKeyNavigation())
                input.setFocused(true);
            cancelCommand = centerCommand;
            super.confirmCommand = rightCommand;
        } else
        {
            leftCommand = button;
            rightCommand = cancelButton;
            input.setFocused(true);
            centerCommand = input.command;
        }
    }

    /**
     * Each row is one field height plus 18 tall, with its label drawn above the field. Width is
     * capped at 160. A description adds one lineHeight per wrapped line. The height cap leaves one
     * command bar free on touch screens and two otherwise. The excess becomes the scroll range:
     * content 400 tall capped to 300 allows offsets 0 to 100.
     */
    public final void initMultiChoice(String labels[], String dialogTitle, short action, Button button, String description)
    {
        if(button == null)
            button = okButton;
        scrollBar = null;
        descLines = null;
        actionId = action;
        multiMode = true;
        contentReady = false;
        rightCommand = null;
        centerCommand = null;
        leftCommand = null;
        width = GameCanvas.scaledWidth - 30;
        if(width > 160)
            width = 160;
        fields = new Settings[labels.length];
        lines = labels;
        title = dialogTitle;
        super.height = (Settings.fieldHeight() + 18) * lines.length + 6 + GameState.commandBarHeight;
        super.height += extraHeight + padding;
        if(description != null && description.length() > 0)
        {
            descLines = Fonts.headerFont.splitLines(description, width - 10);
            super.height += GameState.lineHeight * descLines.length;
        }
        // full content height when it does not fit on screen
        int i = 0;
        if(GameState.hasTouchScreen)
        {
            if(super.height > GameCanvas.scaledHeight - GameState.commandBarHeight)
            {
                i = super.height;
                super.height = GameCanvas.scaledHeight - GameState.commandBarHeight;
            }
        } else
        if(super.height > GameCanvas.scaledHeight - (GameState.commandBarHeight << 1))
        {
            i = super.height;
            super.height = GameCanvas.scaledHeight - (GameState.commandBarHeight << 1);
        }
        dialogX = GameCanvas.halfWidth - width / 2;
        dialogY = (GameCanvas.scaledHeight - (GameState.commandBarHeight << 1)) - super.height + 15;
        if(i > 0)
        {
            if(GameState.hasTouchScreen)
                dialogY = (GameCanvas.scaledHeight - GameState.commandBarHeight) - super.height + 15;
            else
                dialogY = (GameCanvas.scaledHeight - (GameState.commandBarHeight << 1)) - super.height + 15;
            scrollBar = new ScrollDragger(dialogX, dialogY, width, super.height, 0, 0, i - super.height, true);
        }
        // Field y uses the same row pitch that drawDialog uses for the labels, starting padding
        // plus one command bar below the top, so labels and fields stay aligned.
        for(int j = 0; j < fields.length; j++)
        {
            fields[j] = new Settings(dialogX + 10, (dialogY + 8) + (Settings.fieldHeight() + 18) * j + padding + GameState.commandBarHeight, width - 20);
            fields[j].setText("");
        }

        // Touch screens focus the first field only under key navigation. Key devices always focus
        // it and bind the centre soft key to that field's command.
        if(GameState.hasTouchScreen)
        {
            cancelButton.place((dialogX + width) - 13, dialogY + 13, ActorBase.closeIcon, "");
            centerCommand = cancelButton;
            button.place(dialogX + width / 2, ((dialogY + super.height) - Button.defaultHeight / 2) - 3, null, button.label);
            rightCommand = button;
            if(GameState.isKeyNavigation())
            {
                fields[0].setFocused(true);
                cancelCommand = centerCommand;
                super.confirmCommand = rightCommand;
            }
        } else
        {
            leftCommand = button;
            rightCommand = cancelButton;
        }
        if(!GameState.hasTouchScreen)
        {
            fields[0].setFocused(true);
            centerCommand = fields[0].command;
        }
    }

    /**
     * Fills fields in order. Extra strings are ignored, fields without a string keep their text,
     * and in single-input mode nothing happens.
     */
    public final void setChoices(String as[])
    {
        if(fields != null)
        {
            for(int i = 0; i < fields.length; i++)
                if(i < as.length)
                    fields[i].setText(as[i]);

            return;
        }
    }

    /**
     * Content starts padding plus one command bar below the top. When scrolling, it is clipped to
     * the area between the title and the command rows, and shifted up by the scroll offset. Labels
     * are centred on the screen, not the dialog. The description starts right after the last field
     * row. The commands are painted last so they sit above the content.
     */
    public final void drawDialog(ScreenGraphics c)
    {
        GameState.resetClip(c);
        Widget.paintFrame(c, dialogX, dialogY, width, super.height, (byte)2, 4);
        c.setColor(-805042);
        c.fillRoundRect(dialogX + 15, dialogY + 5, width - 25, 16, 4, 4);
        Fonts.titleFont.drawString(c, title, dialogX + width / 2, dialogY + 7, 2);
        int i = dialogY + padding + GameState.commandBarHeight;
        if(scrollBar != null)
        {
            if(GameState.hasTouchScreen)
                c.setClipRect(dialogX, i - GameState.commandBarHeight / 2, width, (super.height - (GameState.commandBarHeight << 1)) - GameState.commandBarHeight / 2);
            else
                c.setClipRect(dialogX, i - GameState.commandBarHeight / 2, width, super.height - GameState.commandBarHeight - GameState.commandBarHeight / 2);
            c.translate(0, -scrollBar.offset);
        }
        if(multiMode)
        {
            for(int j = 0; j < fields.length; j++)
            {
                font.drawString(c, lines[j], GameCanvas.scaledWidth / 2, (i - 5) + j * (Settings.fieldHeight() + 18), 2);
                fields[j].paintInList(c);
            }

            if(descLines != null)
            {
                int k = (i - 5) + fields.length * (Settings.fieldHeight() + 18);
                for(int l = 0; l < descLines.length; l++)
                    Fonts.smallFont.drawString(c, descLines[l], dialogX + 5, k + l * GameState.lineHeight, 0);

            }
        } else
        {
            for(int i1 = 0; i1 < lines.length; i1++)
                font.drawString(c, lines[i1], GameCanvas.scaledWidth / 2, (i + i1 * 15) - 5, 2);

            input.paint(c);
        }
        if(scrollBar != null)
            GameState.resetClip(c);
        super.paintCommands(c);
    }

    /**
     * Passes the code i to the first focused field's handleKey in multi mode, or to input
     * otherwise. Unfocused fields never see it.
     */
    public final void handleTouch(int i)
    {
        if(multiMode)
        {
            for(int j = 0; j < fields.length; j++)
                if(fields[j].isFocused())
                {
                    fields[j].handleKey(i);
                    return;
                }

        } else
        {
            input.handleKey(i);
        }
    }

    /**
     * Key focus changes are applied before pointer handling. In single-input mode on key devices,
     * the centre soft key is re-pointed whenever input.command is no longer the same object.
     */
    public final void update()
    {
        handleInput();
        refresh();
        if(multiMode)
        {
            if(scrollBar != null)
                scrollBar.animateScroll();
            for(int i = 0; i < fields.length; i++)
                fields[i].update();

        } else
        if(input != null)
        {
            input.update();
            if(!GameState.hasTouchScreen && centerCommand != input.command)
                centerCommand = input.command;
        }
        super.update();
    }

    /**
     * Key 8 moves focus to the next field and key 2 to the previous one, wrapping at either end.
     * The scroll target is the row top minus a quarter of the dialog height, so the focused row
     * sits near the upper quarter. Wrapping to the first field scrolls to 0 and wrapping to the
     * last scrolls to maxOffset. The key is cleared so one press moves focus once.
     */
    public final void handleInput()
    {
        if(multiMode)
        {
            if(GameState.keyPressed[8])
            {
                for(int i = 0; i < fields.length; i++)
                {
                    if(!fields[i].isFocused())
                        continue;
                    fields[i].setFocused(false);
                    if(i < fields.length - 1)
                    {
                        fields[i + 1].setFocused(true);
                        if(!GameState.hasTouchScreen)
                            centerCommand = fields[i + 1].command;
                        if(scrollBar != null)
                            scrollBar.setTargetOffset((i + 1) * (Settings.fieldHeight() + 18) - super.height / 4);
                    } else
                    {
                        fields[0].setFocused(true);
                        if(!GameState.hasTouchScreen)
                            centerCommand = fields[0].command;
                        if(scrollBar != null)
                            scrollBar.setTargetOffset(0);
                    }
                    break;
                }

                GameState.clearKeyPressed(8);
            } else
            if(GameState.keyPressed[2])
            {
                for(int j = 0; j < fields.length; j++)
                {
                    if(!fields[j].isFocused())
                        continue;
                    fields[j].setFocused(false);
                    if(j > 0)
                    {
                        fields[j - 1].setFocused(true);
                        if(!GameState.hasTouchScreen)
                            centerCommand = fields[j - 1].command;
                        if(scrollBar != null)
                            scrollBar.setTargetOffset((j - 1) * (Settings.fieldHeight() + 18) - super.height / 4);
                    } else
                    {
                        fields[fields.length - 1].setFocused(true);
                        if(!GameState.hasTouchScreen)
                            centerCommand = fields[fields.length - 1].command;
                        if(scrollBar != null)
                            scrollBar.setTargetOffset(scrollBar.maxOffset);
                    }
                    break;
                }

                GameState.clearKeyPressed(2);
            }
        }
        super.handleInput();
        checkCommandKeys();
    }

    /**
     * Without scrolling, each field tracks the pointer directly. With scrolling, the drag is
     * updated first. Fields get pointer input only while the pointer is inside the visible content
     * area, and they receive the offset so hits map to the scrolled positions.
     */
    public final void refresh()
    {
        if(multiMode)
        {
            if(scrollBar == null)
            {
                for(int i = 0; i < fields.length; i++)
                    fields[i].updatePointer();

            } else
            {
                scrollBar.updateVerticalDrag();
                int j = dialogY + padding + GameState.commandBarHeight / 2;
                if(GameState.isPointerIn(dialogX, j, width, super.height - (GameState.commandBarHeight << 1)))
                {
                    for(int k = 0; k < fields.length; k++)
                        fields[k].updatePointerWithOffset(scrollBar.offset);

                }
            }
        } else
        if(input != null)
            input.updatePointer();
        super.refresh();
    }

    /**
     * Resets the shared static state. okButton stays null until the next Dialog is constructed.
     */
    public static void clears()
    {
        extraHeight = 0;
        padding = 0;
        okButton = null;
    }

}
