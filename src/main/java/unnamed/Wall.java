package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import pl.ctsms.tower.GameMidlet;

/**
 * The king or the queen. Free they can be bitten; captive (behind bars) ghosts pass them by.
 */
public final class Wall extends SpriteBank {
	public static Image[] frames;
	private final boolean captive;

	public Wall(boolean queen, boolean captive) {
		this.captive = captive;
		// The frames load once and every Wall shares them: frame 0 is the king, frame 1 the queen,
		// each 30 px wide.
		if (frames == null)
			frames = GameMidlet.splitFrames(GameMidlet.loadImage("royal"), 2, 30);
		anim = new Image[] {frames[queen ? 1 : 0]};
		width = 30;
		height = 36;
		hp = max = 30;
		type = -1;
		born = act = frameAt = GameCanvas.currentTime;
	}

	public boolean blocks() {
		return captive;
	}

	public void paintScreen(Graphics g) {
		super.paintScreen(g);
		if (captive) {
			g.setColor(0x303030);
			// Four bars at x 4, 11, 18 and 25, each 2 px wide and the full 36 px tall.
			for (int i = 4; i < 30; i += 7)
				g.fillRect(i, 0, 2, 36);
		}
	}
}
