package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The Thief: it rises on a plant, takes it into the ground after 2 s and is gone; a shield only
 * breaks. With nothing to take it leaves after 5 s. Nothing can hurt it.
 */
public final class Ghost extends Sprite {
	public boolean gone;
	/** The image of the stolen plant. */
	public Object label;

	public void attackPlant(int col, int row) {
		// No theft while frozen or within 2 s of act, which init sets at spawn and a theft resets.
		if (frozen() || GameCanvas.currentTime - act < 2000)
			return;
		SpriteBank p = GameBoard.current.plants[row][col];
		if (p.isShielded())
			p.breakShield();
		else {
			label = p.image();
			take(col, row);
		}
		phase = 1;
		act = GameCanvas.currentTime;
	}

	/**
	 * Does not call Sprite.act, so a Thief never walks, turns or bites.
	 */
	void act(long now, long dt) {
		if (phase == 1)
			dy = (int) (now - act) * height / 1000;
		// Gone 1 s after a theft, or 5 s after arriving if nothing was taken.
		gone = now - act >= (phase == 1 ? 1000 : 5000);
	}

	public void paintScreen(Graphics g) {
		super.paintScreen(g);
		if (label != null)
			g.drawImage((Image) label, width >> 1, dy, 33);
	}
}
