package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A one-use plant that ghosts walk past, gone after its effect: the Grenade (5) blasts the 3 x 3
 * cells around it 5 s after planting, a fired Mine (3) blasts its own cell, the sand bag (7)
 * fills its hole, the Dandelion (8) fires one hopping missile once a ghost is in its lane, the
 * time stopper (12) freezes every ghost for 10 s.
 */
public final class Bomb extends SpriteBank {
	public boolean removed;

	public void update() {
		super.update();
		GameBoard b = GameBoard.current;
		long now = GameCanvas.currentTime;
		if (type == 8) {
			// The Dandelion stays planted until its lane has a target, then fires once and is
			// gone.
			Sprite t = b.findTarget((int) x, row, null);
			if (t == null)
				return;
			b.addProjectile(new Projectile(row, x + (width >> 1), 2, 0, t));
		} else if (type == 7) {
			synchronized (b.mapLock) {
				// The sand bag only frees its cell again.
				b.occupied[row][col] = false;
			}
		} else if (type == 12) {
			// Counts every ghost frozen; on world 2 stage 3, ten across the board unlock an
			// achievement.
			int n = 0;
			synchronized (b.vectorLock) {
				for (int r = 0; r < 6; r++)
					for (int i = 0; i < b.enemyRows[r].size(); i++, n++)
						((Sprite) b.enemyRows[r].elementAt(i)).frozenUntil = now + 10000;
			}
			if (GameBoard.world == 2 && GameBoard.stage == 3 && (b.hits += n) >= 10 && !b.unlocked[1])
				b.unlockAchievement(2, 3, 1);
		} else if (type == 5 && now - born < 5000)
			return;
		else
			blast(b, type == 5 ? 1 : 0);
		removed = true;
	}

	/** Kills every ghost but thieves within reach cells around this one. */
	private void blast(GameBoard b, int reach) {
		// 26 px per cell: with reach 1, x = 100 and width 26, ghosts overlapping 74 to 152 are
		// hit.
		int n = 0, drops = 0, left = (int) x - 26 * reach, right = (int) x + width + 26 * reach;
		boolean spectre = false;
		synchronized (b.vectorLock) {
			for (int r = Math.max(row - reach, 0); r <= row + reach && r < 6; r++)
				for (int i = b.enemyRows[r].size() - 1; i >= 0; i--) {
					Sprite s = (Sprite) b.enemyRows[r].elementAt(i);
					if (s.x < right && s.x + s.width > left && !(s instanceof Ghost)) {
						b.onEnemyKilled(s);
						n++;
						drops += cost(s.type);
						spectre |= s instanceof Spectre;
					}
				}
		}
		b.addFloatingText((int) x + (width >> 1), row, 0, height, false);
		int w = GameBoard.world, st = GameBoard.stage;
		if (w == 0 && st == 3 && type == 3 && n >= 3 && !b.unlocked[1])
			b.unlockAchievement(0, 3, 1);
		if (w == 0 && st == 7 && type == 5 && n >= 6 && !b.unlocked[1])
			b.unlockAchievement(0, 7, 1);
		if (w == 1 && st == 2 && drops >= 20 && !b.unlocked[2])
			b.unlockAchievement(1, 2, 2);
		if (w == 2 && st == 5 && n >= 4 && !b.unlocked[2])
			b.unlockAchievement(2, 5, 2);
		if (w == 2 && st == 7 && spectre && !b.unlocked[1])
			b.unlockAchievement(2, 7, 1);
	}

	public void paintScreen(Graphics g) {
		super.paintScreen(g);
		// The Grenade blinks a red mark while it counts down.
		if (type == 5 && (tick & 2) != 0) {
			g.setColor(0xff0000);
			g.fillRect(12, 12, 6, 6);
		}
	}
}
