package unnamed;

import javax.microedition.lcdui.Graphics;

import pl.ctsms.tower.GameMidlet;

/**
 * A plant that acts on the ghost touching it: the Starveling (4) swallows it and chews 30 s,
 * defenceless meanwhile; the Candle (13) drives it into a neighbouring lane, then burns low 5 s.
 * While busy it is bitten like any plant.
 */
public final class Cannon extends SpriteBank {
	/** The ghost that asked last (canPass); the swallowed one, eaten in update(). */
	Sprite next, prey;
	private boolean down;

	boolean accepts(Sprite s) {
		// A busy plant (until act) or a ghost not in phase 0 is never taken, and thieves never
		// are.
		if (s.phase != 0 || s instanceof Ghost || GameCanvas.currentTime < act)
			return false;
		if (type == 4)
			return true;
		boolean[] e = GameBoard.current.rowEnabled;
		boolean up = row > 0 && e[row - 1];
		// When both lanes are open, the Candle picks one at random. fire uses the lane chosen in
		// this call, so it has to follow accepts for the same ghost.
		down = row < 5 && e[row + 1] && (!up || GameMidlet.randomBelow(2) == 0);
		return up || down;
	}

	public void fire() {
		next.dismissed = true;
		if (type == 4) {
			prey = next;
			// The Starveling chews 30 s, the Candle burns low 5 s; act marks when each can take a
			// ghost again.
			act = GameCanvas.currentTime + 30000;
		} else {
			next.turn(down);
			act = GameCanvas.currentTime + 5000;
		}
		next = null;
	}

	public void stop() {
		next = null;
	}

	public void update() {
		super.update();
		if (prey != null) {
			GameBoard b = GameBoard.current;
			synchronized (b.vectorLock) {
				// The swallowed ghost counts as killed only while it is still in its lane, so it
				// is never killed twice.
				if (b.enemyRows[prey.row].contains(prey)) {
					b.onEnemyKilled(prey);
					if (GameBoard.world == 0 && GameBoard.stage == 5 && ++b.hits >= 5 && !b.unlocked[2])
						b.unlockAchievement(0, 5, 2);
				}
			}
			prey = null;
		}
	}

	public void paintScreen(Graphics g) {
		super.paintScreen(g);
		// A dark square shows the plant is busy.
		if (GameCanvas.currentTime < act) {
			g.setColor(0x404040);
			g.fillRect(8, 8, 14, 14);
		}
	}
}
