package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A shot flying right along a lane at 120 px/s. Kind 0 takes damage hp, kind 1 calls onHit(),
 * kind 2 (the Dandelion's missile) kills and hops on, 200 ms a hop. Kinds 0 and 1 stop at their
 * target (advance()) and GameBoard lands the hit 200 ms later.
 */
public final class Projectile {
	public int lane, kind, damage, hops;
	public Sprite target;
	public double x;
	/** Stopped at the target, about to hit. */
	public boolean homing;
	/** Kind 2: {x launched at}, drawn as a smoke line. */
	public Object trail;
	public long lastHitMillis;
	/**
	 * moveAt starts at creation, so the first update moves only by the time since then.
	 */
	private long moveAt = GameCanvas.currentTime;
	private Sprite last;

	public Projectile(int lane, double x, int kind, int damage, Sprite target) {
		this.lane = lane;
		this.x = x;
		this.kind = kind;
		this.damage = damage;
		this.target = last = target;
		if (kind == 2)
			trail = new int[] {(int) x};
	}

	public void advance() {
		homing = true;
		lastHitMillis = GameCanvas.currentTime;
	}

	public void update() {
		long now = GameCanvas.currentTime;
		// A kind 2 shot resets lastHitMillis whenever it gets a new target, which times the next
		// hop.
		if (kind == 2 && target != last) {
			last = target;
			lastHitMillis = now;
		}
		// A target shot down meanwhile sends a stopped shot on to the next one.
		if (homing && (target == null || x < target.x + 5.0))
			homing = false;
		if (!homing)
			x += (now - moveAt) * 0.12;
		moveAt = now;
	}

	public void paint(Graphics g) {
		// Drawn 6 pixels above the lane centre, radius 5 while stopped, 3 in flight.
		int y = GridLayout.rowY[lane] - 6, px = (int) x, r = homing ? 5 : 3;
		g.setColor(kind == 1 ? 0x80e0ff : kind == 2 ? 0xffe000 : damage > 10 ? 0xff4000 : 0x40a000);
		if (trail != null)
			g.drawLine(((int[]) trail)[0], y, px, y);
		g.fillArc(px - r, y - r, r << 1, r << 1, 0, 360);
	}

	public void shiftTime(long delta) {
		// Shifts both clocks so a pause advances neither the shot nor its hit timer.
		lastHitMillis += delta;
		moveAt += delta;
	}
}
