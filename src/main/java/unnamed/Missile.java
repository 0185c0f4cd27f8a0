package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The Kamikaze: it detonates on the first plant it touches; GameBoard then destroys that plant
 * (or only its shield) and drops the Kamikaze.
 */
public final class Missile extends Sprite {
	public boolean exploded;

	public void attackPlant(int col, int row) {
		if (frozen())
			return;
		// Keeps the cell so GameBoard knows which plant the blast hits.
		cellRow = row;
		cellCol = col;
		phase = 1;
		act = GameCanvas.currentTime;
	}

	void act(long now, long dt) {
		super.act(now, dt);
		// Explodes 300 ms after contact; contact while frozen is ignored.
		if (phase == 1 && now - act >= 300)
			exploded = true;
	}

	public void paintScreen(Graphics g) {
		super.paintScreen(g);
		if (phase == 1)
			g.drawImage(EffectImages.get(GameCanvas.currentTime - act), width >> 1, height >> 1, 3);
	}
}
