/*
 * Modal prompt with two modes on one panel: showMessage builds one text input under a wrapped
 * message, and showList builds one labelled input per label, with an optional note and a scroller
 * when the rows exceed the screen. Each update call runs handleInput, then updateButtons, then the
 * input updates, and finally the base class; handleKey forwards typed keys to the active input.
 * Command 0 collects the entered text and sends it with callbackId through Messenger, then closes;
 * command -1 clears the active dialog or overlay. listMode, fields and input tell render and the
 * input methods which mode is live.
 */
package unnamed;

public final class Dialog extends BaseDialog {
    public Screen input;
    private Button okButton;
    public Screen[] fields;
    private boolean listMode = false;
    private boolean confirmed = false;
    private String title;
    private String[] wrappedLines;
    /**
     * Shared by every instance: the constructor sets padding to 15 and sets headerHeight only in
     * compact layout, and cinitclone and clears zero both.
     */
    private static int headerHeight;
    private static int padding;
    private short callbackId;
    private Fonts font = Fonts.defaultFont;
    /**
     * Fallback button for showList, rebuilt by every constructor call.
     */
    private static Button defaultCancel;
    private Scroller scrollBar;


    public Dialog() {
        // okButton carries command -1, so it only dismisses; defaultCancel carries 0, the submit
        // command.
        okButton = new Button(Strings.CLOSE_BUTTON, -1);
        defaultCancel = new Button(Strings.OK_BUTTON, 0);
        padding = 15;
        if(Game.compactLayout) {
            headerHeight = Button.defaultHeight + 5;
        }

    }

    /**
     * Every command, including these two, also reaches the superclass, except when command 0 finds
     * no input and returns early.
     */
    public final void handleCommand(int command, int arg) {
        String[] texts = null;
        switch(command) {
        case -1:
            if(Game.activeDialog != null) {
                Game.activeDialog = null;
            } else {
                Game.activeOverlay = null;
            }
            break;
        case 0:
            // List mode sends one string per field, in field order; message mode sends a
            // one-element array.
            if(this.fields != null) {
                texts = new String[this.fields.length];

                for(int i = 0; i < this.fields.length; ++i) {
                    texts[i] = this.fields[i].getText();
                }
            } else {
                if(this.input == null) {
                    return;
                }

                (texts = new String[1])[0] = this.input.getText();
            }

            Messenger.getInstance().sendInput(this.callbackId, texts);
            Game.closeDialog();
            Game.showMessage(Strings.DONE, true);
        }

        super.handleCommand(command, arg);
    }

    /**
     * Sets up a single text-input prompt. Width is the screen minus 30, capped at 200. A null
     * button clears Game.activeDialog, and the compact branch then places no button.
     */
    public final void showMessage(String message, Button button, boolean numericOnly, String title) {
        // Clears list-mode state so render, handleKey and update take the single-input path.
        this.scrollBar = null;
        this.fields = null;
        this.listMode = false;
        this.confirmed = false;
        this.defaultButton = null;
        this.focusTarget = null;
        this.alternateButton = null;
        if(button == null) {
            Game.activeDialog = null;
        }

        this.width = GameCanvas.screenWidth - 30;
        if(this.width > 200) {
            this.width = 200;
        }

        this.lines = this.font.wrap(message, this.width - 20);
        this.title = title;
        // Height is 15 px per wrapped line plus room for the input line, the header strip and
        // padding.
        this.height = 15 * this.lines.length + 10 + Screen.getLineHeight() + Game.margin;
        this.height += headerHeight + padding;

        this.dialogX = GameCanvas.halfWidth - this.width / 2;
        // The bottom edge always lands at screenHeight - 2 × margin + 15, whatever the height.
        this.dialogY = GameCanvas.screenHeight - (Game.margin << 1) - this.height + 15;
        // The input sits just above the header strip at the bottom, inset 10 px on each side.
        this.input = new Screen(this.dialogX + 10, this.dialogY + this.height - headerHeight - (Screen.getLineHeight() + 8), this.width - 20);
        this.input.setMaxLength(100);
        if(numericOnly) {
            this.input.setInputMode(1);
        }

        this.input.setText("");
        // Compact layout puts the close icon top-right with focus, puts the given button
        // bottom-centre, and reuses the message as the input's hint. Otherwise the given button
        // becomes the alternate, okButton the default, and focus goes straight into the input
        // field.
        if(Game.compactLayout) {
            if(button != null) {
                button.setBoundsAndText(this.dialogX + this.width / 2, this.dialogY + this.height - Button.defaultHeight / 2 - 5, null, button.label);
            }
            this.okButton.setBoundsAndText(this.dialogX + this.width - 13, this.dialogY + 13, BaseScreen.closeIcon, "");
            this.focusTarget = this.okButton;
            this.defaultButton = button;
            this.input.hint = message;
            if(Game.isWideLayout()) {
                this.input.setActive(true);
            }

            this.focusWidget = this.focusTarget;
            this.defaultFocus = this.defaultButton;
        } else {
            this.alternateButton = button;
            this.defaultButton = this.okButton;
            this.input.setActive(true);
            this.focusTarget = this.input.inputField;
        }

    }

    /**
     * Builds a list of labelled inputs whose submitted values are sent with callbackId; a null
     * button falls back to defaultCancel.
     */
    public final void showList(String[] labels, String title, short callbackId, Button button, String note) {
        if(button == null) {
            button = defaultCancel;
        }

        this.scrollBar = null;
        this.wrappedLines = null;
        this.callbackId = callbackId;
        this.listMode = true;
        this.confirmed = false;
        this.defaultButton = null;
        this.focusTarget = null;
        this.alternateButton = null;
        this.width = GameCanvas.screenWidth - 30;
        if(this.width > 160) {
            this.width = 160;
        }

        this.fields = new Screen[labels.length];
        this.lines = labels;
        this.title = title;
        // Each row takes 18 px plus one line height.
        this.height = (18 + Screen.getLineHeight()) * this.lines.length + 6 + Game.margin + headerHeight + padding;
        if(note != null && note.length() > 0) {
            this.wrappedLines = Fonts.headerFont.wrap(note, this.width - 10);
            this.height += Game.lineHeight * this.wrappedLines.length;
        }

        // When the panel is taller than the screen allows (screen height minus one margin in
        // compact layout, two otherwise), height is capped and fullHeight keeps the uncapped
        // value. With a 320 px screen, margin 10, non-compact layout and 400 computed, height
        // becomes 300 and the scroller ranges over 100.
        int fullHeight = 0;
        if(Game.compactLayout) {
            if(this.height > GameCanvas.screenHeight - Game.margin) {
                fullHeight = this.height;
                this.height = GameCanvas.screenHeight - Game.margin;
            }
        } else if(this.height > GameCanvas.screenHeight - (Game.margin << 1)) {
            fullHeight = this.height;
            this.height = GameCanvas.screenHeight - (Game.margin << 1);
        }

        this.dialogX = GameCanvas.halfWidth - this.width / 2;
        this.dialogY = GameCanvas.screenHeight - (Game.margin << 1) - this.height + 15;
        // After capping, both branches put the top at y = 15, because height equals the space
        // subtracted.
        if(fullHeight > 0) {
            if(Game.compactLayout) {
                this.dialogY = GameCanvas.screenHeight - Game.margin - this.height + 15;
            } else {
                this.dialogY = GameCanvas.screenHeight - (Game.margin << 1) - this.height + 15;
            }

            this.scrollBar = new Scroller(this.dialogX, this.dialogY, this.width, this.height, 0, 0, fullHeight - this.height, true);
        }

        for(int i = 0; i < this.fields.length; ++i) {
            // Fields follow the row pitch; render draws each label 13 px above its field.
            this.fields[i] = new Screen(this.dialogX + 10, this.dialogY + 8 + (18 + Screen.getLineHeight()) * i + padding + Game.margin, this.width - 20);
            this.fields[i].setText("");
        }

        if(Game.compactLayout) {
            this.okButton.setBoundsAndText(this.dialogX + this.width - 13, this.dialogY + 13, BaseScreen.closeIcon, "");
            this.focusTarget = this.okButton;
            button.setBoundsAndText(this.dialogX + this.width / 2, this.dialogY + this.height - Button.defaultHeight / 2 - 3, null, button.label);
            this.defaultButton = button;
            if(Game.isWideLayout()) {
                this.fields[0].setActive(true);
                this.focusWidget = this.focusTarget;
                this.defaultFocus = this.defaultButton;
            }
        } else {
            this.alternateButton = button;
            this.defaultButton = this.okButton;
        }

        // Outside compact layout the first field always starts active and holds focus; in compact
        // layout that happens only in wide layout.
        if(!Game.compactLayout) {
            this.fields[0].setActive(true);
            this.focusTarget = this.fields[0].inputField;
        }

    }

    /**
     * Copies texts into fields by index and ignores extras on either side; does nothing in message
     * mode, where fields is null.
     */
    public final void setLines(String[] texts) {
        if(this.fields != null) {
            for(int i = 0; i < this.fields.length; ++i) {
                if(i < texts.length) {
                    this.fields[i].setText(texts[i]);
                }
            }

        }
    }

    /**
     * Draws the panel, title bar and content, then the base class drawing last.
     */
    public final void render(ScreenGraphics graphics) {
        Game.resetClip(graphics);
        BaseHandler.drawPanel(graphics, this.dialogX, this.dialogY, this.width, this.height, (byte)2, 4);
        graphics.setColor(-805042);
        graphics.fillRoundRect(this.dialogX + 15, this.dialogY + 5, this.width - 25, 16, 4, 4);
        Fonts.TextRenderer.drawText(graphics, this.title, this.dialogX + this.width / 2, this.dialogY + 5 + 2, 2);
        int top = this.dialogY + padding + Game.margin;
        int i;
        // With a scroller, content is clipped to the area under the title and shifted up by the
        // scroll position.
        if(this.scrollBar != null) {
            if(Game.compactLayout) {
                graphics.setClip(this.dialogX, top - Game.margin / 2, this.width, this.height - (Game.margin << 1) - Game.margin / 2);
            } else {
                graphics.setClip(this.dialogX, top - Game.margin / 2, this.width, this.height - Game.margin - Game.margin / 2);
            }

            graphics.translate(0, -this.scrollBar.position);
        }

        if(this.listMode) {
            for(i = 0; i < this.fields.length; ++i) {
                this.font.drawText(graphics, this.lines[i], GameCanvas.screenWidth / 2, top - 5 + i * (18 + Screen.getLineHeight()), 2);
                this.fields[i].draw(graphics);
            }

            if(this.wrappedLines != null) {
                int noteY = top - 5 + this.fields.length * (18 + Screen.getLineHeight());

                for(int line = 0; line < this.wrappedLines.length; ++line) {
                    Fonts.smallFont.drawText(graphics, this.wrappedLines[line], this.dialogX + 5, noteY + line * Game.lineHeight, 0);
                }
            }
        } else {
            for(i = 0; i < this.lines.length; ++i) {
                this.font.drawText(graphics, this.lines[i], GameCanvas.screenWidth / 2, top + i * 15 - 5, 2);
            }

            this.input.render(graphics);
        }

        if(this.scrollBar != null) {
            Game.resetClip(graphics);
        }

        super.renderBase(graphics);
    }

    /**
     * In list mode the key goes to the first active field only, and it is dropped when no field is
     * active.
     */
    public final void handleKey(int key) {
        if(this.listMode) {
            for(int i = 0; i < this.fields.length; ++i) {
                if(this.fields[i].isActive()) {
                    this.fields[i].handleKey(key);
                    return;
                }
            }

        } else {
            this.input.handleKey(key);
        }
    }

    public final void update() {
        handleInput();
        updateButtons();
        int i;
        if(this.listMode) {
            if(this.scrollBar != null) {
                this.scrollBar.applyPhysics();
            }

            for(i = 0; i < this.fields.length; ++i) {
                this.fields[i].update();
            }

        } else if(this.input != null) {
            this.input.update();
            // Outside compact layout, focus is pulled back to the input field on every call.
            if(!Game.compactLayout && this.focusTarget != this.input.inputField) {
                this.focusTarget = this.input.inputField;
            }

        }

        super.update();
    }

    /**
     * Keys 8 and 2 move the active field forward and back, wrapping at the ends, and scroll so the
     * new field sits a quarter of the panel height below the top. For example, with a 30 px row
     * and a 200 px panel, reaching field 3 scrolls to 90 - 50 = 40.
     */
    public final void handleInput() {
        if(this.listMode) {
            int i;
            if(Game.keysDown[8]) {
                for(i = 0; i < this.fields.length; ++i) {
                    if(this.fields[i].isActive()) {
                        this.fields[i].setActive(false);
                        if(i < this.fields.length - 1) {
                            this.fields[i + 1].setActive(true);
                            if(!Game.compactLayout) {
                                this.focusTarget = this.fields[i + 1].inputField;
                            }

                            if(this.scrollBar != null) {
                                this.scrollBar.setOffset((i + 1) * (Screen.getLineHeight() + 18) - this.height / 4);
                            }
                        } else {
                            this.fields[0].setActive(true);
                            if(!Game.compactLayout) {
                                this.focusTarget = this.fields[0].inputField;
                            }

                            if(this.scrollBar != null) {
                                this.scrollBar.setOffset(0);
                            }
                        }
                        break;
                    }
                }

                // The key is consumed even when no field was active.
                Game.consumeKey(8);
            } else if(Game.keysDown[2]) {
                for(i = 0; i < this.fields.length; ++i) {
                    if(this.fields[i].isActive()) {
                        this.fields[i].setActive(false);
                        if(i > 0) {
                            this.fields[i - 1].setActive(true);
                            if(this.scrollBar != null) {
                                this.scrollBar.setOffset((i - 1) * (Screen.getLineHeight() + 18) - this.height / 4);
                            }
                        } else {
                            this.fields[this.fields.length - 1].setActive(true);
                            if(this.scrollBar != null) {
                                this.scrollBar.setOffset(this.scrollBar.maxPosition);
                            }
                        }
                        break;
                    }
                }

                Game.consumeKey(2);
            }
        }

        super.handleInput();
        updateFocus();
    }

    /**
     * Without a scroller each field reads the pointer itself; with one, the scroller takes the
     * drag and, while the pointer is over the content area, each field is given the scroll
     * position instead.
     */
    public final void updateButtons() {
        int i;
        if(this.listMode) {
            if(this.scrollBar == null) {
                for(i = 0; i < this.fields.length; ++i) {
                    this.fields[i].handleInput();
                }
            } else {
                this.scrollBar.updateDragX();
                i = this.dialogY + padding + Game.margin / 2;
                if(Game.isPointerIn(this.dialogX, i, this.width, this.height - (Game.margin << 1))) {
                    for(int field = 0; field < this.fields.length; ++field) {
                        this.fields[field].setScrollOffset(this.scrollBar.position);
                    }
                }
            }
        } else if(this.input != null) {
            this.input.handleInput();
        }

        super.updateButtons();
    }

    static {
        Static.regClass(41);
        cinitclone();
    }

    public static void cinitclone() {
        headerHeight = 0;
        padding = 0;
    }

    /**
     * Resets the shared layout values and drops the shared fallback button.
     */
    public static void clears() {
        headerHeight = 0;
        padding = 0;
        defaultCancel = null;
    }
}
