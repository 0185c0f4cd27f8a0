package unnamed;

/**
 * The Jumper: it vaults the first plant it meets (GameBoard calls land()), then walks and bites
 * like any ghost. On board 2-8 the eighth vault fails "Up to seven times ...".
 */
public final class Flier extends Sprite {
	private boolean vaulted;
	private double from;

	/** Whether the pole is used up. */
	public boolean isFlying() {
		return vaulted;
	}

	/** In the air now. */
	public boolean isCaught() {
		return phase == 1;
	}

	/** Starts the vault. */
	public void land() {
		vaulted = true;
		phase = 1;
		act = GameCanvas.currentTime;
		from = x;
		GameBoard b = GameBoard.current;
		// hits is counted only on board 2-8 (world 1, stage 7); the eighth vault and every later
		// one clears unlocked[2] and queues a hint.
		if (GameBoard.world == 1 && GameBoard.stage == 7 && ++b.hits > 7) {
			b.unlocked[2] = false;
			b.hintPending = true;
		}
	}

	void act(long now, long dt) {
		super.act(now, dt);
		if (phase == 1) {
			// Over 600 ms the ghost moves 30 pixels left on an arc: dy peaks at -15 at t = 300 and
			// is back to 0 at 600, when walking resumes.
			int t = (int) Math.min(now - act, 600);
			x = from - 30 * t / 600;
			dy = -t * (600 - t) / 6000;
			if (t == 600)
				phase = 0;
		}
	}
}
