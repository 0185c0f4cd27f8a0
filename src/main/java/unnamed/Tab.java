package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A left (direction 1) or right (direction 0) arrow; x is its centre and y its top.
 */
public final class Tab extends BaseScreen {
    private final int direction;

    public Tab(int direction) {
        this.direction = direction;
        width = 8;
        height = 12;
    }

    public void paintScreen(Graphics g) {
        g.setColor(0xffd7ad);
        // With width 8 the point sits 4 px left of x for direction 1, else 4 px right; the base is
        // 4 px the other way.
        int tip = direction == 1 ? -(width >> 1) : width >> 1;
        g.fillTriangle(tip, height >> 1, -tip, 0, -tip, height);
    }
}
