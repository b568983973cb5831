/*
 * Builds and runs a modal text-entry menu in one of two modes. initSingle lays out one prompt with
 * one field. initList lays out one labelled field per label, with an optional wrapped hint and a
 * scroll controller when the content is taller than the screen allows. Each tick runs
 * updateSelection, then updateTouch, then the field updates, and paintMenu draws the frame, title,
 * labels and fields under the scroll offset. Command 0 gathers the field texts, sends them through
 * Network2 with actionCode, then clears dialogs and shows a wait message; marginTop, headerHeight
 * and defaultButton are static, shared by every instance and overwritten by each constructor call.
 */
package game.ui;

public final class ChoiceMenu extends BaseMenu {
    /**
     * The lone field of single mode; onCommand reads it only when inputs is null.
     */
    public TextField input;
    private Button backButton;
    /**
     * One field per label in list mode; when non-null it takes precedence over input on submit,
     * and initSingle sets it to null.
     */
    public TextField[] inputs;
    /**
     * Chooses between the list and single branches of painting, ticking, touch and key handling.
     */
    private boolean listMode = false;
    private boolean focusLocked = false;
    private String title;
    private String[] wrappedLines;
    /**
     * Extra space reserved for touch buttons; static, so it is shared across instances, and the
     * constructor sets it only on touch screens, otherwise leaving its last value.
     */
    private static int marginTop;
    private static int headerHeight;
    /**
     * Sent as the first argument of sendInputValues.
     */
    private short actionCode;
    private Fonts font = Fonts.labelFont;
    /**
     * Fallback confirm button for initList; replaced by each new ChoiceMenu and set to null by
     * clears().
     */
    private static Button defaultButton;
    /**
     * Non-null only when initList found the content taller than the allowed space; its position
     * drives the paint translation, the touch offsets and the focus scrolling.
     */
    private ScrollController scrollBar;

    static {
        Static.regClass(41);
        cinitclone();
    }

    public static void cinitclone() {
        marginTop = 0;
        headerHeight = 0;
    }

    public ChoiceMenu() {
        this.backButton = new Button(Strings.closeText, -1);
        // Assigns the shared defaultButton with command 0, the submit case of onCommand.
        defaultButton = new Button(Strings.submitText, 0);
        headerHeight = 15;

        if(GameState.isTouchScreen) {
            marginTop = Button.DEFAULT_HEIGHT + 5;
        }
    }

    /**
     * Command -1 comes from backButton and 0 from a confirm button; after handling, the command is
     * passed on to BaseMenu.
     */
    public final void onCommand(int command, int arg) {
        switch(command) {
        case -1:
            // Clears the active menu if one is set, otherwise the active popup, so one command
            // closes one layer.
            if(GameState.activeMenu != null) {
                GameState.activeMenu = null;
            } else {
                GameState.activePopup = null;
            }
            break;
        case 0:
            String[] values = null;
            int index;
            if(this.inputs != null) {
                values = new String[this.inputs.length];

                for(index = 0; index < this.inputs.length; ++index) {
                    values[index] = this.inputs[index].getText();
                }
            } else {
                // In single mode with no field yet, nothing is sent and the early return also
                // skips BaseMenu's onCommand.
                if(this.input == null) {
                    return;
                }

                values = new String[1];
                values[0] = this.input.getText();
            }

            // The submit goes out with the action code from the last initList. Single mode resets
            // that code to 0.
            Network2.getInstance().sendInputValues(this.actionCode, values);
            GameState.clearDialogs();
            GameState.showMessage(Strings.pleaseWaitText, true);
            break;
        default:
            break;
        }

        super.onCommand(command, arg);
    }

    /**
     * Lays out single mode: the prompt is wrapped to menuWidth - 20, the menu is centred
     * horizontally and anchored above the command bar, and one field of up to 100 characters sits
     * at its bottom; numeric switches the field to input mode 1. Touch screens put the close icon
     * top right and confirmButton at the bottom; other devices put confirmButton in the centre
     * slot, back on the right and the field's soft command on the left.
     */
    public final void initSingle(String prompt, Button confirmButton, boolean numeric, String title) {
        this.scrollBar = null;
        this.inputs = null;
        this.actionCode = 0;
        this.listMode = false;
        this.focusLocked = false;
        this.rightCommand = null;
        this.leftCommand = null;
        this.centerCommand = null;
        // A null button clears the active menu here, and the touch branch below then places no
        // button.
        if(confirmButton == null) {
            GameState.activeMenu = null;
        }

        // Width is the screen minus 30, capped at 200: a 176-wide screen gives 146, a 240-wide one
        // gives 200.
        menuWidth = GameView.screenWidth - 30;
        if(menuWidth > 200) {
            menuWidth = 200;
        }

        menuLines = this.font.wrapText(prompt, menuWidth - 20);
        this.title = title;
        // Height sums 15 per prompt line, 10 padding, the field and the command bar, then the
        // static margins; e.g. 2 lines, field height 20, bar 20, margins 0 and 15 give 30 + 10 +
        // 20 + 20 + 15 = 95.
        super.menuHeight = 15 * menuLines.length + 10 + TextField.height() + GameState.commandBarHeight;
        super.menuHeight = super.menuHeight + marginTop + headerHeight;
        menuX = GameView.halfWidth - menuWidth / 2;
        // Puts the menu's bottom edge 15 pixels below the point two command-bar heights above the
        // screen bottom.
        menuY = GameView.screenHeight - (GameState.commandBarHeight << 1) - super.menuHeight + 15;
        // The field's top sits field height plus 8 above the menu bottom, lifted further by
        // marginTop, the space added for the touch confirm button row; x is indented 10 from the
        // menu edge.
        this.input = new TextField(menuX + 5 + 5, menuY + super.menuHeight - marginTop - (TextField.height() + 8), menuWidth - 20);
        this.input.setMaxLength(100);
        if(numeric) {
            this.input.setInputMode(1);
        }

        this.input.setText("");
        if(GameState.isTouchScreen) {
            if(confirmButton != null) {
                confirmButton.setPlacement(menuX + menuWidth / 2, menuY + super.menuHeight - Button.DEFAULT_HEIGHT / 2 - 5, null, confirmButton.label);
            }
            this.backButton.setPlacement(menuX + menuWidth - 13, menuY + 13, Counters.closeIcon, "");
            this.leftCommand = this.backButton;
            this.rightCommand = confirmButton;
            this.input.prompt = prompt;
            // With key navigation on a touch screen the field takes focus at once.
            if(GameState.isKeyNavigation()) {
                this.input.setFocused(true);
            }

            // Maps the cancel and OK keys to the close and confirm buttons.
            cancelCommand = this.leftCommand;
            super.okCommand = this.rightCommand;
        } else {
            this.centerCommand = confirmButton;
            this.rightCommand = this.backButton;
            this.input.setFocused(true);
            // The left soft key shows the field's own soft command; tick re-reads it every frame.
            this.leftCommand = this.input.softCommand;
        }

    }

    /**
     * Lays out list mode: one label row and field per entry of labels, each row field height plus
     * 18 tall, an optional hint wrapped in headerFont below them, and actionCode kept for the
     * later submit. A null confirmButton falls back to the shared defaultButton. labels needs at
     * least one entry whenever the first field gets focus, since inputs[0] is used without a
     * check.
     */
    public final void initList(String[] labels, String title, short actionCode, Button confirmButton, String hint) {
        if(confirmButton == null) {
            confirmButton = defaultButton;
        }

        this.scrollBar = null;
        this.wrappedLines = null;
        this.actionCode = actionCode;
        this.listMode = true;
        this.focusLocked = false;
        this.rightCommand = null;
        this.leftCommand = null;
        this.centerCommand = null;
        // Width is capped at 160 here, narrower than single mode's 200.
        menuWidth = GameView.screenWidth - 30;
        if(menuWidth > 160) {
            menuWidth = 160;
        }

        this.inputs = new TextField[labels.length];
        this.menuLines = labels;
        this.title = title;
        // E.g. three labels, field height 20, bar 20, margins 0 and 15: 38 * 3 + 6 + 20 + 15 = 155
        // before any hint lines.
        super.menuHeight = (TextField.height() + 18) * this.menuLines.length + 6 + GameState.commandBarHeight;
        super.menuHeight = super.menuHeight + marginTop + headerHeight;
        if(hint != null && hint.length() > 0) {
            this.wrappedLines = Fonts.headerFont.wrapText(hint, menuWidth - 10);
            super.menuHeight += this.wrappedLines.length * GameState.lineHeight;
        }

        // full content height when the menu has to scroll, else 0
        int contentHeight = 0;
        // The allowed height is the screen minus one bar on touch screens and minus two bars
        // otherwise; when it is exceeded, the full height is kept as contentHeight and the menu is
        // cut to the limit. E.g. 400 needed on a 320 screen with a 20 bar on touch: limit 300,
        // contentHeight 400.
        if(GameState.isTouchScreen) {
            if(super.menuHeight > GameView.screenHeight - GameState.commandBarHeight) {
                contentHeight = super.menuHeight;
                super.menuHeight = GameView.screenHeight - GameState.commandBarHeight;
            }
        } else if(super.menuHeight > GameView.screenHeight - (GameState.commandBarHeight << 1)) {
            contentHeight = super.menuHeight;
            super.menuHeight = GameView.screenHeight - (GameState.commandBarHeight << 1);
        }

        menuX = GameView.halfWidth - menuWidth / 2;
        menuY = GameView.screenHeight - (GameState.commandBarHeight << 1) - super.menuHeight + 15;
        if(contentHeight > 0) {
            if(GameState.isTouchScreen) {
                menuY = GameView.screenHeight - GameState.commandBarHeight - super.menuHeight + 15;
            } else {
                menuY = GameView.screenHeight - (GameState.commandBarHeight << 1) - super.menuHeight + 15;
            }

            // Scroll range runs from 0 to contentHeight - menuHeight, 100 in the example above.
            this.scrollBar = new ScrollController(menuX, menuY, menuWidth, super.menuHeight, 0, 0, contentHeight - super.menuHeight, true);
        }

        for(int index = 0; index < this.inputs.length; ++index) {
            // Row offsets step by field height plus 18, the same pitch that paintMenu and
            // updateSelection use, so labels, fields and scroll targets line up.
            int offset = 8 + (TextField.height() + 18) * index;
            this.inputs[index] = new TextField(menuX + 10, menuY + offset + headerHeight + GameState.commandBarHeight, menuWidth - 20);
            this.inputs[index].setText("");
        }

        if(GameState.isTouchScreen) {
            this.backButton.setPlacement(menuX + menuWidth - 13, menuY + 13, Counters.closeIcon, "");
            this.leftCommand = this.backButton;
            confirmButton.setPlacement(menuX + menuWidth / 2, menuY + super.menuHeight - Button.DEFAULT_HEIGHT / 2 - 3, null, confirmButton.label);
            this.rightCommand = confirmButton;
            // On touch screens, only key navigation focuses the first field and maps the cancel
            // and OK keys.
            if(GameState.isKeyNavigation()) {
                this.inputs[0].setFocused(true);
                cancelCommand = this.leftCommand;
                super.okCommand = this.rightCommand;
            }
        } else {
            this.centerCommand = confirmButton;
            this.rightCommand = this.backButton;
        }

        // Non-touch screens always start with the first field focused and its soft command on the
        // left key.
        if(!GameState.isTouchScreen) {
            this.inputs[0].setFocused(true);
            this.leftCommand = this.inputs[0].softCommand;
        }
    }

    /**
     * Copies values into the fields by index: extra values are ignored, fields past the end of
     * values keep their text, and in single mode nothing changes.
     */
    public final void setItems(String[] values) {
        if(this.inputs != null) {
            for(int index = 0; index < this.inputs.length; ++index) {
                if(index < values.length) {
                    this.inputs[index].setText(values[index]);
                }
            }

        } else {
            return;
        }
    }

    /**
     * Draws the frame and title bar, then the content from top down. When scrolling, it clips to
     * the visible band and shifts the content up by the scroll position, then resets the clip
     * before the commands are drawn.
     */
    public final void paintMenu(ScreenCanvas canvas) {
        GameState.resetClip(canvas);
        BasePacketHandler.drawFrame(canvas, menuX, menuY, menuWidth, super.menuHeight, (byte)2, 4);
        canvas.setColor(-805042);
        canvas.fillRoundRect(menuX + 5 + 10, menuY + 5, menuWidth - 25, 16, 4, 4);
        Fonts.titleFont.drawString(canvas, this.title, menuX + menuWidth / 2, menuY + 5 + 2, 2);
        int top = menuY + headerHeight + GameState.commandBarHeight;
        if(this.scrollBar != null) {
            if(GameState.isTouchScreen) {
                // The clip starts half a bar above top; on touch screens it is one bar shorter
                // than on other devices.
                canvas.setClip(menuX, top - GameState.commandBarHeight / 2, menuWidth, super.menuHeight - (GameState.commandBarHeight << 1) - GameState.commandBarHeight / 2);
            } else {
                canvas.setClip(menuX, top - GameState.commandBarHeight / 2, menuWidth, super.menuHeight - GameState.commandBarHeight - GameState.commandBarHeight / 2);
            }

            canvas.translate(0, -this.scrollBar.position);
        }

        int index;
        if(this.listMode) {
            for(index = 0; index < this.inputs.length; ++index) {
                // Labels are centred on the screen's middle, 5 above each row's start, at the same
                // pitch as the layout in initList.
                this.font.drawString(canvas, this.menuLines[index], GameView.screenWidth / 2, top - 5 + index * (TextField.height() + 18), 2);
                this.inputs[index].drawInline(canvas);
            }

            if(this.wrappedLines != null) {
                // Reuses index as the y just below the last row, where the hint lines start, one
                // lineHeight apart.
                index = top - 5 + this.inputs.length * (TextField.height() + 18);

                for(int line = 0; line < this.wrappedLines.length; ++line) {
                    Fonts.smallFont.drawString(canvas, this.wrappedLines[line], menuX + 5, index + line * GameState.lineHeight, 0);
                }
            }
        } else {
            for(index = 0; index < this.menuLines.length; ++index) {
                // Prompt lines step by 15, the per-line height that initSingle reserved.
                this.font.drawString(canvas, this.menuLines[index], GameView.screenWidth / 2, top + index * 15 - 5, 2);
            }

            this.input.draw(canvas);
        }

        if(this.scrollBar != null) {
            GameState.resetClip(canvas);
        }

        super.drawCommands(canvas);
    }

    /**
     * Forwards the value to handleKey of the first focused field in list mode, or of the single
     * field. In list mode it is dropped when no field is focused.
     */
    public final void dragBy(int amount) {
        int index;
        if(this.listMode) {
            for(index = 0; index < this.inputs.length; ++index) {
                if(this.inputs[index].isFocused()) {
                    this.inputs[index].handleKey(amount);
                    return;
                }
            }

        } else {
            this.input.handleKey(amount);
        }
    }

    /**
     * Order per frame: key focus changes, touch, the scroll controller, the field updates, then
     * BaseMenu's tick.
     */
    public final void tick() {
        this.updateSelection();
        this.updateTouch();
        int index;
        if(this.listMode) {
            if(this.scrollBar != null) {
                this.scrollBar.update();
            }

            for(index = 0; index < this.inputs.length; ++index) {
                this.inputs[index].update();
            }
        } else if(this.input != null) {
            this.input.update();
            // On non-touch screens, re-reads the field's soft command each frame so the left key
            // shows the current one.
            if(!GameState.isTouchScreen && this.leftCommand != this.input.softCommand) {
                this.leftCommand = this.input.softCommand;
            }
        }

        super.tick();
    }

    /**
     * In list mode key 8 moves focus to the next field and key 2 to the previous, each wrapping at
     * the ends, and only the first focused field moves. The key is consumed even if no field was
     * focused. Commands are refreshed after BaseMenu's own selection handling.
     */
    public final void updateSelection() {
        int index;
        if(this.listMode) {
            index = 0;
            if(GameState.keyPressed[8]) {
                for(index = 0; index < this.inputs.length; ++index) {
                    if(this.inputs[index].isFocused()) {
                        this.inputs[index].setFocused(false);
                        if(index < this.inputs.length - 1) {
                            this.inputs[index + 1].setFocused(true);
                            if(!GameState.isTouchScreen) {
                                this.leftCommand = this.inputs[index + 1].softCommand;
                            }

                            if(this.scrollBar != null) {
                                // Scrolls so the newly focused row sits a quarter of the menu
                                // height below the top: row 3 with pitch 38 and height 200 targets
                                // 114 - 50 = 64.
                                this.scrollBar.scrollTo((index + 1) * (TextField.height() + 18) - super.menuHeight / 4);
                            }
                        } else {
                            // Past the last field, focus wraps to the first and the view scrolls
                            // back to 0.
                            this.inputs[0].setFocused(true);
                            if(!GameState.isTouchScreen) {
                                this.leftCommand = this.inputs[0].softCommand;
                            }

                            if(this.scrollBar != null) {
                                this.scrollBar.scrollTo(0);
                            }
                        }
                        break;
                    }
                }

                GameState.consumeKey(8);
            } else if(GameState.keyPressed[2]) {
                for(index = 0; index < this.inputs.length; ++index) {
                    if(this.inputs[index].isFocused()) {
                        this.inputs[index].setFocused(false);
                        if(index > 0) {
                            this.inputs[index - 1].setFocused(true);
                            if(!GameState.isTouchScreen) {
                                this.leftCommand = this.inputs[index - 1].softCommand;
                            }

                            if(this.scrollBar != null) {
                                this.scrollBar.scrollTo((index - 1) * (TextField.height() + 18) - super.menuHeight / 4);
                            }
                        } else {
                            // Before the first field, focus wraps to the last and the view scrolls
                            // to its end.
                            this.inputs[this.inputs.length - 1].setFocused(true);
                            if(!GameState.isTouchScreen) {
                                this.leftCommand = this.inputs[this.inputs.length - 1].softCommand;
                            }

                            if(this.scrollBar != null) {
                                this.scrollBar.scrollTo(this.scrollBar.maxOffset);
                            }
                        }
                        break;
                    }
                }

                GameState.consumeKey(2);
            }
        }

        super.updateSelection();
        refreshCommands();
    }

    /**
     * Without scrolling, each field handles touch itself. With scrolling, the controller takes the
     * touch first, and the fields see only touches inside the visible band, offset by the scroll
     * position.
     */
    public final void updateTouch() {
        if(this.listMode) {
            if(this.scrollBar == null) {
                for(int index = 0; index < this.inputs.length; ++index) {
                    this.inputs[index].updateTouch();
                }
            } else {
                int top;
                this.scrollBar.handleTouch();
                // The band starts at the same y as the clip in paintMenu: half a bar below the
                // header.
                top = menuY + headerHeight + GameState.commandBarHeight / 2;
                if(GameState.isPointerIn(menuX, top, menuWidth, super.menuHeight - (GameState.commandBarHeight << 1))) {
                    for(int index = 0; index < this.inputs.length; ++index) {
                        this.inputs[index].updateTouchScrolled(this.scrollBar.position);
                    }
                }
            }
        } else if(this.input != null) {
            this.input.updateTouch();
        }

        super.updateTouch();
    }

    /**
     * Resets the shared statics; a later constructor call sets margin and header again.
     */
    public static void clears() {
        marginTop = 0;
        headerHeight = 0;
        defaultButton = null;
    }
}
