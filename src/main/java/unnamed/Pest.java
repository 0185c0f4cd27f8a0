package unnamed;

/**
 * A shooting plant: the Cactus (0) every 1.5 s, the Moderator (6) with cold shots, Don Pedro (10)
 * with double damage. It shoots only while a ghost it can hit is in its lane.
 */
public final class Pest extends SpriteBank {
	public Pest() {
		init(0);
	}

	public void update() {
		super.update();
		GameBoard b = GameBoard.current;
		// act changes only when a shot leaves, so a plant that had no target fires as soon as one
		// enters its lane.
		if (GameCanvas.currentTime - act >= 1500) {
			Sprite t = b.findTarget((int) x, row, null);
			if (t != null) {
				act = GameCanvas.currentTime;
				// The shot starts at the plant's centre.
				b.addProjectile(new Projectile(row, x + (width >> 1), type == 6 ? 1 : 0, type == 10 ? 20 : 10, t));
			}
		}
	}
}
