package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import pl.ctsms.tower.GameMidlet;

/**
 * The stars of a won board: five stars lit one by one up to the number earned; then the
 * dialog's button is enabled.
 */
public final class LevelResult extends BaseScreen {
    private final int stars;
    private Image[] images;
    private long shownAt = -1;

    public LevelResult(int stars) {
        this.stars = stars;
        // Two frames 15 pixels wide: 0 is lit, 1 unlit.
        images = GameMidlet.splitFrames(GameMidlet.loadImage("stars"), 2, 15);
        width = GameCanvas.panelWidth - 27;
        height = images[0].getHeight() + 10;
    }

    public void release() {
        images = null;
    }

    public void paintScreen(Graphics g) {
        if (shownAt == -1) {
            // The timer starts at the first paint, not at construction.
            shownAt = GameCanvas.currentTime;
        }
        // One more star lights every 300 ms.
        int lit = (int) (GameCanvas.currentTime - shownAt) / 300;
        // Five stars 15 pixels wide, 3 pixels apart; style 1 centres them.
        int sx = style == 1 ? (width - 5 * 15 - 4 * 3) >> 1 : 0;
        for (int i = 0; i < 5; i++) {
            // Stars sit 18 pixels apart, 15 wide plus a 3-pixel gap; on a 173-pixel row style 1
            // starts them at (173 - 87) / 2 = 43.
            g.drawImage(images[i < lit && i < stars ? 0 : 1], sx + i * 18, 5, 20);
        }
        OptionScrollPanel dialog = GameMidlet.canvas.dialog;
        // With 0 stars the button is enabled on the first paint.
        if (lit >= stars && dialog != null) {
            dialog.enabled = true;
        }
    }
}
