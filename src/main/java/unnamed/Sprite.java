package unnamed;

import javax.microedition.lcdui.Image;

import pl.ctsms.tower.GameMidlet;

/**
 * A ghost. Phase 0 walks and bites, 1 acts (explodes, vaults, sinks), 2 stands guard, 3 rises
 * from a hole. Speed is in pixels per 10 seconds.
 */
public class Sprite extends SpriteBank {
	/** Grey frames of frozen ghosts, per type - 100. */
	public static Image[][] cache;

	public int speed, spawnX, phase, cellRow, cellCol;
	public boolean leaving, movingRight, dismissed;
	long moveAt, biteAt, frozenUntil, slowUntil;
	boolean blocked, wasBiting, turning;

	void init(int t) {
		super.init(t);
		moveAt = born;
	}

	boolean frozen() {
		return GameCanvas.currentTime < frozenUntil;
	}

	public void update() {
		long now = GameCanvas.currentTime, dt = now - moveAt;
		// moveAt advances even while frozen, so the frozen time is never walked afterwards.
		moveAt = now;
		// A frozen ghost neither animates nor acts, and drops its bite contact.
		if (frozen()) {
			blocked = false;
			return;
		}
		advance();
		act(now, dt);
	}

	void act(long now, long dt) {
		// A rising ghost starts walking 1 s after act.
		if (phase == 3 && now - act >= 1000)
			phase = 0;
		if (turning) {
			// Drifts to the feet line of the next lane, then GameBoard moves it there.
			int r = movingRight ? row + 1 : row - 1;
			// The target is the ghost's top when its feet are at the next row's lower edge; it
			// drifts 0.04 pixels per ms.
			double to = GridLayout.rowY[r] + (GridLayout.rowHeight[r] >> 1) - height, step = dt * 0.04;
			if (Math.abs(to - y) <= step) {
				y = to;
				turning = dismissed = false;
				leaving = true;
			} else
				y += to > y ? step : -step;
			return;
		}
		// blocked is set by attackPlant between updates; the ghost stands while the previous
		// frame's contact holds.
		wasBiting = blocked;
		blocked = false;
		// Speed is per 10 s, halved while slowed: speed 300 over 30 ms moves 0.9 pixels.
		if (phase == 0 && !dismissed && !wasBiting)
			x -= speed * dt / (now < slowUntil ? 20000.0 : 10000.0);
	}

	/** The lane change a candle forces: down (movingRight) or up. */
	void turn(boolean down) {
		movingRight = down;
		turning = dismissed = true;
	}

	/** Asked by GameBoard for the Cannon at col: whether it takes this ghost. */
	public boolean canPass(int col) {
		// The plant at (row, col) must be a Cannon.
		Cannon c = (Cannon) GameBoard.current.plants[row][col];
		c.next = this;
		return c.accepts(this);
	}

	/** Called every frame of contact; a bite a second. */
	public void attackPlant(int col, int row) {
		if (frozen())
			return;
		blocked = true;
		// The first contact frame only starts the clock; later frames take one bite per full
		// second, several if a frame was late, the shield first.
		if (!wasBiting)
			biteAt = GameCanvas.currentTime;
		else
			for (SpriteBank p = GameBoard.current.plants[row][col]; GameCanvas.currentTime - biteAt >= 1000 && p.hp > 0; biteAt += 1000)
				if (p.shield > 0)
					p.shield--;
				else if (--p.hp <= 0)
					take(col, row);
	}

	void take(int col, int row) {
		GameBoard b = GameBoard.current;
		// onPlantLost sees the plant before its cell is cleared.
		b.onPlantLost(b.plants[row][col]);
		synchronized (b.boardLock) {
			b.plants[row][col] = null;
		}
	}

	/** A cold shot: cactus damage, then half speed for 3 seconds. */
	public void onHit() {
		// Slowed for 3 s only if the hit does not kill.
		hp -= 10;
		if (hp <= 0)
			GameBoard.current.onEnemyKilled(this);
		else
			slowUntil = GameCanvas.currentTime + 3000;
	}

	Image image() {
		if (!frozen())
			return super.image();
		// Grey frames are built once per ghost type, on its first frozen frame, and kept.
		if (cache == null)
			cache = new Image[7][];
		// type must be 100..106.
		int t = type - 100;
		if (cache[t] == null) {
			cache[t] = new Image[anim.length];
			for (int i = 0; i < anim.length; i++)
				cache[t][i] = GameMidlet.toGrayscale(anim[i]);
		}
		return cache[t][tick % anim.length];
	}

	public void shiftTime(long delta) {
		// Shifts every timer so a pause counts toward no walk, bite, freeze or slow.
		super.shiftTime(delta);
		moveAt += delta;
		biteAt += delta;
		frozenUntil += delta;
		slowUntil += delta;
	}
}
