package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The Generator: 25 drops every 20 s, harvested with FIRE (GameBoard adds value()). A full pot
 * waits for the harvest before it fills again.
 */
public final class Pot extends SpriteBank {
	private boolean full;

	public boolean isFull() {
		return full;
	}

	public int value() {
		full = false;
		// The next 20 s count from the harvest.
		act = GameCanvas.currentTime;
		GameBoard.current.addFloatingText((int) x + (width >> 1), row, 25, height, false);
		return 25;
	}

	public void update() {
		super.update();
		// The timer runs from placement or the last harvest; a full pot stops counting.
		if (!full && GameCanvas.currentTime - act >= 20000) {
			full = true;
			// Hint 5 on board 1-2, the first time a pot fills.
			if (GameBoard.world == 0 && GameBoard.stage == 1 && !GameBoard.hintSeen[5])
				GameBoard.current.showHint(5);
		}
	}

	public void paintScreen(Graphics g) {
		super.paintScreen(g);
		if (full) {
			g.setColor(0x2060ff);
			g.fillArc(9, -6, 12, 12, 0, 360);
		}
	}
}
