package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A font of glyphs cut from one strip image. The strip is drawn once, at start, from a device
 * font: printable ASCII, then the Polish letters the texts use.
 */
public final class BitmapFont {
    private static final String EXTRA = "\u0105\u0107\u0119\u0142\u0144\u00f3\u015b\u017a\u017c\u0104\u0106\u0118\u0141\u0143\u00d3\u015a\u0179\u017b";

    /** The glyph strip; its height is the line height. */
    public Image image;
    private int[] offsets, widths;

    public BitmapFont(Font font, int color) {
        int count = 95 + EXTRA.length();
        offsets = new int[count];
        widths = new int[count];
        int total = 0;
        for (int i = 0; i < count; i++) {
            offsets[i] = total;
            widths[i] = font.charWidth(charAt(i));
            total += widths[i];
        }
        int h = font.getHeight();
        Image strip = Image.createImage(total, h);
        Graphics g = strip.getGraphics();
        g.setColor(0);
        g.fillRect(0, 0, total, h);
        g.setColor(0xffffff);
        g.setFont(font);
        for (int i = 0; i < count; i++) {
            g.drawChar(charAt(i), offsets[i], 0, 20);
        }
        // White on black becomes the glyph colour with the brightness as its alpha.
        int[] rgb = new int[total * h];
        strip.getRGB(rgb, 0, total, 0, 0, total, h);
        for (int i = 0; i < rgb.length; i++) {
            // Drawn white on black, so the green channel equals the brightness; any pixel above
            // 100 is fully opaque in the glyph colour.
            int alpha = (rgb[i] >> 8) & 0xff;
            rgb[i] = alpha > 100 ? 0xff000000 | color : 0;
        }
        image = Image.createRGBImage(rgb, total, h, true);
    }

    private static char charAt(int i) {
        return i < 95 ? (char) (32 + i) : EXTRA.charAt(i - 95);
    }

    /** Glyph index of c, or -1 where the strip has none. */
    private static int indexOf(char c) {
        if (c >= 32 && c < 127) {
            return c - 32;
        }
        int i = EXTRA.indexOf(c);
        return i < 0 ? -1 : 95 + i;
    }

    public int width(String s) {
        int w = 0;
        for (int i = 0; i < s.length(); i++) {
            int k = indexOf(s.charAt(i));
            if (k >= 0) {
                w += widths[k];
            }
        }
        return w;
    }

    /**
     * Draws s with its top left at (x, y). The last argument is unused (always -1).
     */
    public void drawString(Graphics g, String s, int x, int y, int k) {
        int h = image.getHeight();
        for (int i = 0; i < s.length(); i++) {
            int c = indexOf(s.charAt(i));
            // Index 0 is the space: nothing is drawn, but the width still advances x. Characters
            // the strip lacks take no room at all.
            if (c > 0) {
                g.drawRegion(image, offsets[c], 0, widths[c], h, 0, x, y, 20);
            }
            if (c >= 0) {
                x += widths[c];
            }
        }
    }
}
