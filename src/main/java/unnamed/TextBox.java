package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A block of text wrapped at spaces to a width. '\u2029' and '\n' break a line. Headings (style 1)
 * and centred boxes (alignment 1) centre each line.
 */
public final class TextBox extends BaseScreen {
    private final BitmapFont font;
    private String[] lines;

    public TextBox(String text, int width, BitmapFont font) {
        this.font = font;
        setText(text, width);
    }

    public void setText(String text, int width) {
        this.width = width;
        lines = wrap(text, width, font);
        // Height is line count times glyph height; an empty text gives no lines and height 0.
        height = lines.length * font.image.getHeight();
    }

    /**
     * Splits text into lines no wider than width; a word longer than a line stands alone.
     */
    static String[] wrap(String text, int width, BitmapFont font) {
        Vector out = new Vector();
        StringBuffer line = new StringBuffer();
        int start = 0;
        // The loop runs one step past the end, so a trailing space or break still gets its last
        // line out.
        while (start <= text.length()) {
            int end = start;
            while (end < text.length() && text.charAt(end) != ' ' && text.charAt(end) != '\n' && text.charAt(end) != '\u2029') {
                end++;
            }
            String word = text.substring(start, end);
            if (word.length() > 0) {
                // A word goes to a new line only if the line already holds text, so an overlong
                // word still gets placed and overflows.
                if (line.length() > 0 && font.width(line.toString() + " " + word) > width) {
                    out.addElement(line.toString());
                    line.setLength(0);
                }
                if (line.length() > 0) {
                    line.append(' ');
                }
                line.append(word);
            }
            // A break ends the line; a break at the very end adds an empty line after it.
            if (end < text.length() ? text.charAt(end) != ' ' : line.length() > 0 || end > 0 && text.charAt(end - 1) != ' ' && word.length() == 0) {
                out.addElement(line.toString());
                line.setLength(0);
            }
            start = end + 1;
        }
        String[] result = new String[out.size()];
        out.copyInto(result);
        return result;
    }

    public void paintScreen(Graphics g) {
        int lineHeight = font.image.getHeight();
        for (int i = 0; i < lines.length; i++) {
            // Centring splits the spare width: in width 100, a 60 px line starts at x 20.
            int lx = (style == 1 || alignment == 1) ? (width - font.width(lines[i])) >> 1 : 0;
            font.drawString(g, lines[i], lx, i * lineHeight, -1);
        }
    }
}
