/*
 * update() derives the rise from age, paint draws either the rising points or the effect
 * animation, and isDone ends the popup once 600 ms have passed.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import pl.ctsms.tower.GameMidlet;

/** A puff where a ghost died (points 0), or "+points" rising, for 600 ms. */
public final class Popup {
	private final int x, y, points;
	private final long born = GameCanvas.currentTime;
	private int rise;

	public Popup(int x, int y, int points) {
		this.x = x;
		this.y = y;
		this.points = points;
	}

	public void update() {
		// One pixel per 30 ms: 300 ms gives 10, and the last frame reaches about 20.
		rise = (int) (GameCanvas.currentTime - born) / 30;
	}

	public void paint(Graphics g) {
		if (points > 0)
			GameMidlet.smallFont.drawString(g, "+" + points, x - 8, y - rise, -1);
		else
			g.drawImage(EffectImages.get(GameCanvas.currentTime - born), x, y, 3);
	}

	public boolean isDone() {
		return GameCanvas.currentTime - born > 600;
	}
}
