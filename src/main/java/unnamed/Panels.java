package unnamed;

import javax.microedition.lcdui.Graphics;

import pl.ctsms.tower.GameMidlet;

/**
 * The text of one tutorial line: wrapped like a TextBox, typed out a character at a time once
 * startTyping is called, and scrolled by offset (pixels, 0 or less) in a view of LINES lines.
 */
public final class Panels {
    static final int LINES = 4;
    private static final int CHAR_MILLIS = 15;

    public String[] items;
    public int offset;
    private int length;
    private long started = -1;

    public Panels(String text, int width) {
        items = TextBox.wrap(text, width, GameMidlet.smallFont);
        for (int i = 0; i < items.length; i++) {
            // Counts only the characters of the wrapped lines, which is what typing runs through.
            length += items[i].length();
        }
    }

    public void startTyping(long now) {
        started = now;
    }

    private int shown() {
        // One character per 15 ms from started, capped at length; 0 before startTyping.
        return started == -1 ? 0 : (int) Math.min(length, (GameCanvas.currentTime - started) / CHAR_MILLIS);
    }

    /** The offset that shows the last page. */
    private int bottom() {
        // 0 if the text fits in LINES lines; 6 lines at 12 pixels give (4 - 6) * 12 = -24.
        return Math.min(0, (LINES - items.length) * GameMidlet.smallFontHeight);
    }

    /** All the text is typed out. */
    public boolean isReady() {
        return started != -1 && shown() >= length;
    }

    /** All the text is typed out and the last page is in view. */
    public boolean isAtEnd() {
        return isReady() && offset <= bottom();
    }

    /** Types out the rest at once, or shows the next page. */
    public void scrollNext() {
        if (!isReady()) {
            // Moves started back so every character counts as typed.
            started = GameCanvas.currentTime - length * CHAR_MILLIS;
            offset = bottom();
        } else {
            // One page of LINES lines, never past the last page.
            offset = Math.max(bottom(), offset - LINES * GameMidlet.smallFontHeight);
        }
    }

    /** Draws the typed part at (x, y); the view follows the line being typed. */
    void paint(Graphics g, int x, int y) {
        int left = shown(), fh = GameMidlet.smallFontHeight;
        for (int i = 0; i < items.length && left > 0; i++) {
            // When the line being typed falls below the view, offset puts it on the last visible
            // row; painting changes offset.
            if (left <= items[i].length() && !isReady() && (i + 1 - LINES) * fh > -offset) {
                offset = (LINES - 1 - i) * fh;
            }
            GameMidlet.smallFont.drawString(g, left < items[i].length() ? items[i].substring(0, left) : items[i], x, y + offset + i * fh, -1);
            // The loop stops at the first line not yet reached.
            left -= items[i].length();
        }
    }
}
