package game8;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A text style: a phone system font, a colour and an optional one-pixel shadow. The game's
 * bitmap fonts are lost; the system fonts draw in their place.
 * Alignment: 0 left, 1 right, 2 centred on x; y is the top of the text.
 */
public final class Fonts {
    public static final int LEFT = 0;
    public static final int RIGHT = 1;
    public static final int CENTER = 2;

    public static Fonts small, smallFont, tinyFont, numberFont, numeric, numbers, note, price, rowFont, tabFont;
    public static Fonts normal, standard, regular, regularFont, plainFont, nativeFont, defaultFont, TextRenderer,
            textRenderer, renderer, text, textFont, main, mainFont, body, bodyFont, wrapper, textWrapper, labelRenderer,
            iconRenderer, listFont, detail, detailFont, descFont, infoFont, menuFont, scrollFont, nameFont, label,
            labelFont, messageFont, NORMAL;
    public static Fonts bold, boldFont, titleFont, heading, headingFont, headerFont, bigFont, largeFont;
    public static Fonts highlight, highlightFont, bonusFont, grayFont, shadowFont, penaltyFont, warningFont, ALERT;

    public final Font font;
    public final int color;
    /** Shadow colour, or -1 for none. */
    public final int shadow;

    static {
        // Runs once when the class loads. The method is public and can be called again to rebuild
        // every alias.
        cinitclone();
    }

    public static void cinitclone() {
        Fonts plain = new Fonts(Font.SIZE_SMALL, Font.STYLE_PLAIN, 0xFFFFFF, -1);
        Fonts tiny = new Fonts(Font.SIZE_SMALL, Font.STYLE_PLAIN, 0xFFFFFF, 0x000000);
        Fonts strong = new Fonts(Font.SIZE_SMALL, Font.STYLE_BOLD, 0xFFFFFF, 0x000000);
        Fonts title = new Fonts(Font.SIZE_MEDIUM, Font.STYLE_BOLD, 0xFFE080, 0x000000);
        Fonts yellow = new Fonts(Font.SIZE_SMALL, Font.STYLE_PLAIN, 0xFFFF00, -1);
        Fonts green = new Fonts(Font.SIZE_SMALL, Font.STYLE_PLAIN, 0x60FF60, -1);
        Fonts gray = new Fonts(Font.SIZE_SMALL, Font.STYLE_PLAIN, 0xA0A0A0, -1);
        Fonts red = new Fonts(Font.SIZE_SMALL, Font.STYLE_BOLD, 0xFF4040, 0x000000);

        // Many names share one instance. Its fields are final, so no alias can restyle another.
        small = smallFont = numberFont = numeric = numbers = note = price = rowFont = tabFont = tiny;
        tinyFont = tiny;
        normal = standard = regular = regularFont = plainFont = nativeFont = defaultFont = plain;
        TextRenderer = textRenderer = renderer = text = textFont = main = mainFont = body = bodyFont = plain;
        wrapper = textWrapper = labelRenderer = iconRenderer = listFont = detail = detailFont = descFont = plain;
        infoFont = menuFont = scrollFont = nameFont = label = labelFont = messageFont = NORMAL = plain;
        bold = boldFont = strong;
        titleFont = heading = headingFont = headerFont = bigFont = largeFont = title;
        highlight = highlightFont = yellow;
        bonusFont = green;
        grayFont = gray;
        shadowFont = strong;
        penaltyFont = warningFont = ALERT = red;
    }

    public Fonts(int size, int style, int color, int shadow) {
        // Every style uses the proportional face; only size, style, colour and shadow differ.
        this.font = Font.getFont(Font.FACE_PROPORTIONAL, style, size);
        this.color = color;
        this.shadow = shadow;
    }

    public final void drawString(GfxContext g, String s, int x, int y, int align) {
        if (s == null) {
            return;
        }
        Graphics gr = g.graphics;
        // The anchor always includes TOP, so y is the top edge of the text. 1 gives RIGHT, 2
        // HCENTER and any other value LEFT.
        int anchor = Graphics.TOP | (align == RIGHT ? Graphics.RIGHT : align == CENTER ? Graphics.HCENTER : Graphics.LEFT);
        gr.setFont(this.font);
        // A shadow of -1 means none, while black (0) still draws. The shadow goes first, one pixel
        // right and down, so the text covers it.
        if (this.shadow >= 0) {
            gr.setColor(this.shadow);
            gr.drawString(s, x + 1, y + 1, anchor);
        }
        gr.setColor(this.color);
        gr.drawString(s, x, y, anchor);
    }




    public final int width(String s) {
        // Null text measures 0 wide.
        return s == null ? 0 : this.font.stringWidth(s);
    }




    /** Breaks text into lines no wider than maxWidth, at spaces where it can and at '\n'. */
    public final String[] wrap(String s, int maxWidth) {
        ObjectList lines = new ObjectList();
        // Null text wraps like empty text and gives one empty line.
        if (s == null) {
            s = "";
        }
        int start = 0;
        int n = s.length();
        // start <= n lets a trailing '\n' give a last empty line. For example, "a\n" gives ["a",
        // ""].
        while (start <= n) {
            int nl = s.indexOf('\n', start);
            String para = nl < 0 ? s.substring(start) : s.substring(start, nl);
            wrapLine(para, maxWidth, lines);
            if (nl < 0) {
                break;
            }
            start = nl + 1;
        }
        String[] out = new String[lines.size()];
        for (int i = 0; i < out.length; i++) {
            out[i] = (String) lines.get(i);
        }
        return out;
    }

    private void wrapLine(String s, int maxWidth, ObjectList lines) {
        // A single character is never split, even when it is wider than maxWidth; it is added as
        // it is.
        while (this.font.stringWidth(s) > maxWidth && s.length() > 1) {
            int cut = s.length() - 1;
            // cut never drops below 1, so each piece has at least one character and the loop
            // always shrinks s.
            while (cut > 1 && this.font.substringWidth(s, 0, cut) > maxWidth) {
                cut--;
            }
            // The last space at or before cut is preferred. A space at index 0 is ignored, and
            // trim drops the space that starts the rest.
            int space = s.lastIndexOf(' ', cut);
            if (space > 0) {
                cut = space;
            }
            lines.add(s.substring(0, cut));
            s = s.substring(cut).trim();
        }
        lines.add(s);
    }

    /** Splits s at every occurrence of sep. */
    public static String[] split(String s, String sep) {
        // Empty pieces are kept: "a;;b" split at ";" gives ["a", "", "b"], and "" gives [""].
        ObjectList parts = new ObjectList();
        int start = 0;
        int at;
        while ((at = s.indexOf(sep, start)) >= 0) {
            parts.add(s.substring(start, at));
            start = at + sep.length();
        }
        parts.add(s.substring(start));
        String[] out = new String[parts.size()];
        for (int i = 0; i < out.length; i++) {
            out[i] = (String) parts.get(i);
        }
        return out;
    }
}
