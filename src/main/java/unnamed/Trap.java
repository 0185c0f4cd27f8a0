package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The Mine: armed 5 s after planting, it blows up under the first ghost that touches it. Until
 * then ghosts bite it like any plant.
 */
public final class Trap extends SpriteBank {
	public boolean isArmed() {
		// Arming uses the game clock, 5000 ms after born.
		return GameCanvas.currentTime - born >= 5000;
	}

	/**
	 * Called from the enemy loop, so it only puts a lit blast in its place; the blast kills in its
	 * own update on the next frame.
	 */
	public void hit(Sprite sp) {
		if (sp instanceof Ghost)
			return;
		Bomb b = new Bomb();
		b.init(3);
		// The blast takes the mine's cell and position, so it stands exactly where the mine stood.
		b.row = row;
		b.col = col;
		b.x = x;
		b.y = y;
		synchronized (GameBoard.current.boardLock) {
			GameBoard.current.plants[row][col] = b;
		}
	}

	public void paintScreen(Graphics g) {
		super.paintScreen(g);
		// The red square shows the mine is armed.
		if (isArmed()) {
			g.setColor(0xff0000);
			g.fillRect(12, 12, 6, 6);
		}
	}
}
