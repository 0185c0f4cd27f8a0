package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Base of every drawable part: screens, dialog items and board units. Positions are relative to
 * the parent's origin; paint translates by them and calls the one painting hook, paintScreen.
 */
public abstract class BaseScreen {
    public double x, y;
    public int width, height;
    /** Inside an OptionScrollPanel: 0 at the left padding, 1 centred, any other value keeps x. */
    public int alignment;
    /** 1 marks a heading, drawn centred. */
    public int style;

    public void paint(Graphics g) {
        // Positions are truncated to whole pixels, and the same values are used to undo the
        // translation afterwards.
        g.translate((int) x, (int) y);
        paintScreen(g);
        g.translate(-(int) x, -(int) y);
    }

    public abstract void paintScreen(Graphics g);

    public void handleKey(int key) {
    }

    public void release() {
    }
}
