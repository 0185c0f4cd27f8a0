package unnamed;

/**
 * The Healer (105): every delay ms it gives 20 hp back to the ghosts around it, itself not
 * counted. Flying, it hovers (the royal guards of board 4-1).
 */
public final class Bee extends Sprite {
	public boolean flying;
	private int delay = 3000;

	public Bee() {
		init(105);
	}

	public void setDelay(int ms) {
		delay = ms;
	}

	void act(long now, long dt) {
		super.act(now, dt);
		// A flying Healer is pushed up on every frame.
		if (flying)
			dy = -6;
		if (now - act >= delay) {
			act = now;
			GameBoard b = GameBoard.current;
			synchronized (b.vectorLock) {
				// Its own lane and the lanes above and below, clamped to the six lanes, within 40
				// px of it; hp never goes past max.
				for (int r = Math.max(row - 1, 0); r <= row + 1 && r < 6; r++)
					for (int i = 0; i < b.enemyRows[r].size(); i++) {
						Sprite s = (Sprite) b.enemyRows[r].elementAt(i);
						if (s != this && Math.abs(s.x - x) <= 40)
							s.hp = Math.min(s.hp + 20, s.max);
					}
			}
		}
	}
}
