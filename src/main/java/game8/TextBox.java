package game8;

import game8.com.silvershield.onepiece.GameMidlet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;

/**
 * In-game text field. Typing happens in the phone's native text box: show(box, true) opens it
 * and DialogListener hands the result back through onSubmit.
 */
public class TextBox {

    /**
     * Static, so one flag covers every field: show(box, true) sets it, show(box, false) clears it,
     * and isDone reads it.
     */
    public static boolean active;
    public static boolean initialized;
    public static boolean smoothScroll;
    public static boolean namedSlots;
    public static boolean useTierNames;

    public int x;
    public int y;
    public int width;
    public int height;
    public int itemHeight;
    public int scrollOffset;
    public int extent;
    public int menuHeight;
    public String label = "";
    private String text = "";
    private boolean focused;
    private boolean enabled = true;
    private int maxLength = 32;
    private int inputType;      // 0 any, 1 numeric
    private int inputMode;      // 2 password
    public Button enterButton;
    public Button button;
    public Button command;
    public Button inputField;
    public javax.microedition.lcdui.TextBox textField;

    public TextBox(int x, int y, int width) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = fieldHeight();
        this.itemHeight = this.height;
        // The field's button (a soft key or a dialog's focus) opens its editor, as a tap does.
        this.button = new Button("", -1, new Widget() {
            public void handleAction(int id, int param) {
                // A disabled field ignores the button. Otherwise the button focuses the field and
                // opens the editor.
                if (enabled) {
                    focused = true;
                    show(TextBox.this, true);
                }
            }
        });
        // The hit region matches the drawn field. scrollBy and refresh shift it by the scroll
        // offset.
        this.button.setRegion(x, y, width, height);
        // All four names refer to one Button, so setRegion on any of them moves all of them.
        this.enterButton = this.button;
        this.inputField = this.button;
        this.command = this.button;
    }

    /**
     * With lineHeight 14: field 22, defaultHeight 26, lineHeight() 16, getRowOffset 32 pixels.
     */
    public static int fieldHeight() {
        return GameState.lineHeight + 8;
    }

    public static int defaultHeight() {
        return fieldHeight() + 4;
    }

    public static int lineHeight() {
        return GameState.lineHeight + 2;
    }

    public static int getRowOffset() {
        return fieldHeight() + 10;
    }

    /** Opens (or, with false, releases) the native text box for this field. */
    public static void show(TextBox box, boolean open) {
        if (!open) {
            active = false;
            return;
        }
        // Numeric fields get NUMERIC, everything else ANY. Password is ORed on top, so a numeric
        // password keeps both constraints.
        int constraints = box.inputType == 1 ? javax.microedition.lcdui.TextField.NUMERIC : javax.microedition.lcdui.TextField.ANY;
        if (box.inputMode == 2) constraints |= javax.microedition.lcdui.TextField.PASSWORD;
        // MIDP's TextBox rejects initial text longer than the maximum size. setText keeps text
        // within the maxLength in force at that time.
        box.textField = new javax.microedition.lcdui.TextBox(box.label, box.text, box.maxLength, constraints);
        box.textField.addCommand(new Command("OK", Command.OK, 1));
        box.textField.addCommand(new Command("Cancel", Command.CANCEL, 2));
        box.textField.setCommandListener(new DialogListener(box));
        // Set before the native box replaces the game screen, so isDone is false for as long as it
        // is shown.
        active = true;
        Display.getDisplay(GameMidlet.midlet).setCurrent(box.textField);
    }

    public void onSubmit(String s) {
        setText(s);
    }

    public String getText() {
        return text;
    }

    public void setText(String s) {
        // A null result becomes "". Longer input is cut: 40 characters with the default 32 keep
        // the first 32.
        text = s == null ? "" : s;
        if (text.length() > maxLength) text = text.substring(0, maxLength);
    }

    public void setFocused(boolean f) { focused = f; }
    public boolean isFocused() { return focused; }
    public void setEnabled(boolean e) { enabled = e; }
    public void setMaxLength(int n) { maxLength = n; }
    public void setInputType(int t) { inputType = t; }
    public void setInputMode(int m) { inputMode = m; }

    /**
     * Sets the offset rather than adding to it: scrollBy(10) twice leaves the offset at 10.
     */
    public void scrollBy(int dy) {
        scrollOffset = dy;
        button.setRegion(x, y - dy, width, height);
    }

    public void refresh() {
        button.setRegion(x, y - scrollOffset, width, height);
    }

    /** Fire on a focused field opens the native editor. */
    public void handleKey(int key) {
        if (!enabled || !focused) return;
        if (key == 5) {
            GameState.clearKey(5);
            show(this, true);
        }
    }

    public void keyPressed(int key) { handleKey(key); }
    public void onKey(int key) { handleKey(key); }

    public void handleInput() {
        if (GameState.keys[5]) handleKey(5);
    }

    /** A tap on the field focuses it and opens the native editor. */
    public void handleTouch() {
        if (!enabled) return;
        if (GameState.wasClicked(x, y - scrollOffset, width, height)) {
            // The tap is consumed here (pendingClick cleared) before the editor opens.
            GameState.pendingClick = false;
            focused = true;
            show(this, true);
        }
    }

    public void handleClick() { handleTouch(); }

    public void update() {
        handleTouch();
    }

    public void onUpdate() { update(); }

    public void onHide() {
        focused = false;
    }

    public void paint(GfxContext g) {
        drawField(g);
    }

    public void draw(GfxContext g) { drawField(g); }

    public void drawField(GfxContext g) {
        // Same scrolled y as the hit test in handleTouch and the button region.
        int yy = y - scrollOffset;
        Widget.drawPanel(g, x, yy, width, height, (byte) (focused ? 2 : 1), 1);
        String shown = text;
        // Password mode draws one '*' per character, and the caret follows that masked width.
        if (inputMode == 2) {
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < text.length(); i++) sb.append('*');
            shown = sb.toString();
        }
        // Clipped 2 pixels in on each side so long text stays inside the panel. resetClip restores
        // the clip afterwards.
        g.setClip(x + 2, yy, width - 4, height);
        Widget.drawText(g, shown, x + 4, yy + 4, 0, (byte) 0);
        // The caret blinks: it is drawn on 5 of every 10 ticks.
        if (focused && GameState.tick % 10 < 5) {
            // Caret x is measured with the same font that draws the text, native or bitmap.
            int cx = x + 5 + (GameState.nativeText ? Fonts.nativeFont.width(shown) : Fonts.TextRenderer.width(shown));
            g.setColor(0xFFFFFFFF);
            g.fillRect(cx, yy + 3, 1, height - 6);
        }
        GameState.resetClip(g);
    }

    /** True once the field is not being edited. */
    public boolean isDone() {
        // Because active is shared, every field reports not done while any field's editor is open.
        return !active;
    }

    public void setHint(String s) { label = s; }
    public void setTitle(String s) { label = s; }

    /** Draws the field once the sliding login panel has uncovered its left edge. */
    public void draw(GfxContext g, boolean shown) {
        if (shown) drawField(g);
    }




}
