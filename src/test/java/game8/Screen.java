package game8;

import game8.com.silvershield.onepiece.GameMidlet;

import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * What a player sees: paints the game's canvas into this recorder, on the display's own thread, and keeps
 * each text that shows, even in part, inside the clip and on the screen, with its place. Images and shapes are not kept.
 */
final class Screen extends Graphics {

    /** Each visible text, and its centre: {x, y}. */
    final Vector texts = new Vector();
    /**
     * Holds the centre of each text, at the same index as in texts.
     */
    final Vector centres = new Vector();
    /**
     * tx and ty are the current translation. The clip is kept in canvas coordinates, with the
     * translation already added.
     */
    private int tx, ty, clipX, clipY, clipW, clipH, color;
    private Font font = Font.getDefaultFont();

    /**
     * The clip starts as the whole canvas.
     */
    private Screen() {
        clipW = GameCanvas.canvasWidth;
        clipH = GameCanvas.canvasHeight;
    }

    /** Paints the screen as it is now and returns what it shows. */
    static Screen now() throws InterruptedException {
        // Up to four attempts. Each uses a new recorder, so a failed paint's texts never mix with
        // the next one. After the fourth, what was recorded is returned as it is.
        for (int attempt = 0; ; attempt++) {
            final Screen s = new Screen();
            final Throwable[] failed = new Throwable[1];
            final boolean[] done = new boolean[1];
            Display.getDisplay(GameMidlet.midlet).callSerially(new Runnable() {
                public void run() {
                    try {
                        Play.canvas.paint(s);
                    } catch (Throwable t) {
                        // The failure is kept, not rethrown, so done is always set and the wait
                        // below ends.
                        failed[0] = t;
                    }
                    synchronized (done) {
                        done[0] = true;
                        done.notifyAll();
                    }
                }
            });
            synchronized (done) {
                // The wait lasts at most 5 s, in 100 ms steps.
                long end = System.currentTimeMillis() + 5000;
                while (!done[0] && System.currentTimeMillis() < end) {
                    done.wait(100);
                }
            }
            // && binds before ||. A clean paint returns at once, and the last attempt returns
            // whatever happened.
            if (done[0] && failed[0] == null || attempt == 3) {
                return s;
            }
            Thread.sleep(50);
        }
    }

    /** All visible texts, one a line. */
    static String text() throws InterruptedException {
        Screen s = now();
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < s.texts.size(); i++) {
            b.append(s.texts.get(i)).append('\n');
        }
        return b.toString();
    }

    static boolean shows(String part) throws InterruptedException {
        return text().indexOf(part) >= 0;
    }

    /** Waits until the screen shows the text. */
    static void await(final String part) throws InterruptedException {
        try {
            Play.await("\"" + part + "\" on the screen", new Play.Condition() {
                public boolean holds() throws InterruptedException {
                    return shows(part);
                }
            });
        } catch (AssertionError e) {
            // A timeout's message also lists what the screen shows.
            throw new AssertionError(e.getMessage() + "; the screen shows:\n" + text());
        }
    }

    /** Waits until the screen no longer shows the text. */
    static void awaitGone(final String part) throws InterruptedException {
        Play.await("\"" + part + "\" gone from the screen", new Play.Condition() {
            public boolean holds() throws InterruptedException {
                return !shows(part);
            }
        });
    }

    /**
     * Watches the screen from now on, in the background, for a text that shows only a moment (a notice
     * lasts 60 ticks); await() waits until it has been seen.
     */
    static final class Watch implements Runnable {
        private final String part;
        private volatile boolean seen;

        Watch(String part) {
            this.part = part;
            // Polling starts as soon as the watch is made, so make it before the action that shows
            // the text.
            Play.daemon(this);
        }

        public void run() {
            // Polls for up to 60 s and stops once seen. A text that shows and goes again still
            // counts.
            for (long end = System.currentTimeMillis() + 60000; !seen && System.currentTimeMillis() < end;) {
                try {
                    seen = shows(part);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }

        void await() throws InterruptedException {
            Play.await("\"" + part + "\" on the screen", new Play.Condition() {
                public boolean holds() {
                    return seen;
                }
            });
        }
    }

    /** The centre of the first visible text that holds the part, or null. */
    static int[] find(String part) throws InterruptedException {
        Screen s = now();
        for (int i = 0; i < s.texts.size(); i++) {
            // The match is on a substring, taking the first text in paint order.
            if (((String) s.texts.get(i)).indexOf(part) >= 0) {
                return (int[]) s.centres.get(i);
            }
        }
        return null;
    }

    /** Taps the text where it is drawn, as a touch player does. */
    static void tap(String part) throws InterruptedException {
        await(part);
        int[] at = find(part);
        Play.tapAt(at[0], at[1]);
    }

    /**
     * Null and empty strings are not kept.
     */
    public void drawString(String str, int x, int y, int anchor) {
        if (str == null || str.length() == 0) {
            return;
        }
        int w = font.stringWidth(str);
        int h = font.getHeight();
        int left = x + tx;
        int top = y + ty;
        // The anchor gives the text's left and top. With HCENTER, width 40 drawn at x 100 starts
        // at 80, and its centre is 100.
        if ((anchor & HCENTER) != 0) {
            left -= w / 2;
        } else if ((anchor & RIGHT) != 0) {
            left -= w;
        }
        if ((anchor & BOTTOM) != 0) {
            top -= h;
        } else if ((anchor & BASELINE) != 0) {
            top -= font.getBaselinePosition();
        }
        int cx = left + w / 2;
        int cy = top + h / 2;
        int right = Math.min(clipX + clipW, GameCanvas.canvasWidth);
        int bottom = Math.min(clipY + clipH, GameCanvas.canvasHeight);
        // Kept when any part overlaps the clip, cut down to the canvas.
        if (left + w > Math.max(clipX, 0) && left < right && top + h > Math.max(clipY, 0) && top < bottom) {
            texts.addElement(str);
            centres.addElement(new int[] {cx, cy});
        }
    }

    public void drawSubstring(String str, int offset, int len, int x, int y, int anchor) {
        // offset + len is the end index, so the characters kept are offset to offset + len - 1.
        drawString(str.substring(offset, offset + len), x, y, anchor);
    }

    public void drawChar(char c, int x, int y, int anchor) {
        drawString(String.valueOf(c), x, y, anchor);
    }

    public void drawChars(char[] data, int offset, int length, int x, int y, int anchor) {
        drawString(new String(data, offset, length), x, y, anchor);
    }

    public void translate(int x, int y) {
        tx += x;
        ty += y;
    }

    public int getTranslateX() {
        return tx;
    }

    public int getTranslateY() {
        return ty;
    }

    public void setClip(int x, int y, int w, int h) {
        // The clip is stored in canvas coordinates, with the translation added.
        clipX = x + tx;
        clipY = y + ty;
        clipW = w;
        clipH = h;
    }

    /**
     * Intersects with the current clip. When they do not overlap, the width or height is 0: clip
     * 0–100 with a rect at 150–200 gives width 0.
     */
    public void clipRect(int x, int y, int w, int h) {
        int left = Math.max(clipX, x + tx);
        int top = Math.max(clipY, y + ty);
        clipW = Math.max(0, Math.min(clipX + clipW, x + tx + w) - left);
        clipH = Math.max(0, Math.min(clipY + clipH, y + ty + h) - top);
        clipX = left;
        clipY = top;
    }

    public int getClipX() {
        // Returned in the current translated coordinates, as Graphics reports it.
        return clipX - tx;
    }

    public int getClipY() {
        return clipY - ty;
    }

    public int getClipWidth() {
        return clipW;
    }

    public int getClipHeight() {
        return clipH;
    }

    public void setColor(int rgb) {
        // The alpha byte is dropped.
        color = rgb & 0xffffff;
    }

    public void setColor(int r, int g, int b) {
        setColor(r << 16 | g << 8 | b);
    }

    public int getColor() {
        return color;
    }

    public void setFont(Font f) {
        // A null font falls back to the default one.
        font = f == null ? Font.getDefaultFont() : f;
    }

    public Font getFont() {
        return font;
    }

    public int getDisplayColor(int rgb) {
        return rgb;
    }

    /**
     * Shapes and images are not recorded.
     */
    public void drawArc(int x, int y, int w, int h, int a, int b) {
    }

    public void fillArc(int x, int y, int w, int h, int a, int b) {
    }

    public void drawImage(Image img, int x, int y, int anchor) {
    }

    public void drawRegion(Image img, int sx, int sy, int w, int h, int t, int x, int y, int anchor) {
    }

    public void drawRGB(int[] rgb, int off, int scan, int x, int y, int w, int h, boolean alpha) {
    }

    public void drawLine(int x1, int y1, int x2, int y2) {
    }

    public void drawRect(int x, int y, int w, int h) {
    }

    public void fillRect(int x, int y, int w, int h) {
    }

    public void drawRoundRect(int x, int y, int w, int h, int aw, int ah) {
    }

    public void fillRoundRect(int x, int y, int w, int h, int aw, int ah) {
    }

    public void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3) {
    }

    public void copyArea(int x, int y, int w, int h, int dx, int dy, int anchor) {
    }
}
