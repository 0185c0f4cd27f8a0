/*
 * Stores an icon and a title and sizes the entry to fit both; paintScreen puts the icon centred at
 * the top and the title under it, 4 pixels lower.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import pl.ctsms.tower.GameMidlet;

/**
 * A catalogue entry: an icon with its title centred below.
 */
public final class IconItem extends BaseScreen {
    private Image icon;
    private String title;

    public IconItem(Image icon, String title) {
        update(icon, title);
    }

    public void update(Image icon, String title) {
        this.icon = icon;
        this.title = title;
        width = Math.max(icon.getWidth(), GameMidlet.smallFont.width(title));
        // Icon height, a 4-pixel gap, one small-font line and 4 more pixels: a 30-pixel icon with
        // a 12-pixel font gives height 50.
        height = icon.getHeight() + 4 + GameMidlet.smallFontHeight + 4;
    }

    public void release() {
        icon = null;
    }

    public void paintScreen(Graphics g) {
        g.drawImage(icon, width >> 1, 0, Graphics.HCENTER | Graphics.TOP);
        GameMidlet.smallFont.drawString(g, title, (width - GameMidlet.smallFont.width(title)) >> 1, icon.getHeight() + 4, -1);
    }
}
