package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import pl.ctsms.tower.GameMidlet;

/**
 * A board unit, and the catalogue of unit types: plants 0..14, ghosts 100..106. Plant images are
 * "u0".."u14" (30 x 30 frames), ghost images "u100".."u106" (frames of ghostSizes' size). A
 * bite takes 1 hp a second, so a plant's hp is the seconds it holds one ghost.
 */
public class SpriteBank extends BaseScreen {
	/** Frames per plant type, loaded by icon() and create(). */
	public static Image[][] frames = new Image[15][];
	/** Frames per ghost type (index type - 100), filled by create(). */
	public static Image[][] ghostFrames = new Image[7][];
	/** Size of each ghost type: {height, width}. */
	public static final int[][] ghostSizes = {{32, 24}, {36, 26}, {30, 22}, {28, 22}, {34, 22}, {32, 24}, {30, 24}};

	// Per type: plants 0..14, then ghosts 100..106. A ghost's cost is its kill reward.
	private static final int[] HP = {10, 10, 30, 10, 10, 10, 10, 1, 10, 60, 10, 1, 10, 10, 10, 100, 300, 60, 80, 100, 100, 100};
	/**
	 * HP and COST hold the 15 plants, then the 7 ghosts at type - 85.
	 */
	private static final int[] COST = {40, 50, 50, 25, 75, 150, 70, 30, 125, 100, 100, 20, 100, 60, 35, 10, 25, 15, 10, 15, 20, 0};
	/**
	 * Plants only, indexed by type, so cooldown() takes 0..14 only.
	 */
	private static final int[] COOLDOWN = {5000, 5000, 15000, 15000, 15000, 30000, 7500, 10000, 30000, 20000, 10000, 5000, 40000, 15000, 10000};
	/**
	 * 30 bites, so a shielded plant holds one ghost 30 s longer.
	 */
	static final int SHIELD = 30;

	public int row, col, hp;
	int type, max, shield, tick, dy;
	/** Placed (or spawned) at; the last action (shot, harvest, bite start ...); the last frame step. */
	long born, act, frameAt;
	boolean jump;
	Image[] anim;

	public static SpriteBank create(int type) {
		SpriteBank s;
		switch (type) {
		case 0: case 6: case 10: s = new Pest(); break;
		case 1: s = new Pot(); break;
		case 3: s = new Trap(); break;
		case 4: case 13: s = new Cannon(); break;
		case 5: case 7: case 8: case 12: s = new Bomb(); break;
		case 102: s = new Spectre(); break;
		case 103: s = new Missile(); break;
		case 104: s = new Flier(); break;
		case 105: s = new Bee(); break;
		case 106: s = new Ghost(); break;
		// Plants 2, 9, 11 and 14 are plain units; ghosts 100 and 101 are plain Sprites.
		default: s = type < 100 ? new SpriteBank() : new Sprite();
		}
		s.init(type);
		// Type 14 starts shielded.
		if (type == 14)
			s.reinforce();
		return s;
	}

	private static int index(int type) {
		// Ghost 100 maps to 15 and 106 to 21.
		return type < 100 ? type : type - 85;
	}

	public static int cost(int type) {
		return COST[index(type)];
	}

	public static int cooldown(int type) {
		return COOLDOWN[type];
	}

	/** Frames of a type; kept in frames / ghostFrames only when keep is set. */
	static Image[] images(int type, boolean keep) {
		Image[][] c = type < 100 ? frames : ghostFrames;
		// type % 100 indexes both caches: plant 4 and ghost 104 use slot 4 of different arrays.
		Image[] f = c[type % 100];
		if (f == null) {
			Image img = GameMidlet.loadImage("u" + type);
			int w = type < 100 ? 30 : ghostSizes[type - 100][1];
			// The frame count is strip width / frame width: a 120-pixel plant strip gives 4.
			f = GameMidlet.splitFrames(img, img.getWidth() / w, w);
			// Without keep the strip is loaded again on every call.
			if (keep)
				c[type % 100] = f;
		}
		return f;
	}

	/**
	 * The 30 x 30 icon of a unit type. With keep, a plant's frames stay loaded for the slots,
	 * which draw frames[type][0]; ghost icons never fill the ghost cache.
	 */
	public static Image icon(int type, boolean keep) {
		Image f = images(type, keep && type < 100)[0];
		// Plant frames are already 30 x 30; ghost frames are centred on a new 30 x 30 image.
		if (f.getWidth() == 30 && f.getHeight() == 30)
			return f;
		Image i = Image.createImage(30, 30);
		i.getGraphics().drawImage(f, 15, 15, 3);
		return i;
	}

	void init(int t) {
		type = t;
		hp = max = HP[index(t)];
		width = t < 100 ? 30 : ghostSizes[t - 100][1];
		height = t < 100 ? 30 : ghostSizes[t - 100][0];
		born = act = frameAt = GameCanvas.currentTime;
		// Placed units always keep their frames loaded.
		anim = images(t, true);
	}

	public int maxHp() {
		return max;
	}

	public int typeId() {
		return type;
	}

	public boolean isShielded() {
		return shield > 0;
	}

	public void reinforce() {
		shield = SHIELD;
	}

	public void breakShield() {
		shield = 0;
	}

	public void celebrate() {
		jump = true;
	}

	/** Steps the animation only. */
	public void advance() {
		// One frame step per 150 ms.
		if (GameCanvas.currentTime - frameAt >= 150) {
			frameAt = GameCanvas.currentTime;
			tick++;
		}
	}

	public void update() {
		advance();
	}

	Image image() {
		return anim[tick % anim.length];
	}

	public void paintScreen(Graphics g) {
		// Bobs 1 pixel on odd ticks; a celebrating unit also hops 4 pixels in every other 150 ms.
		int d = dy + (tick & 1) - (jump && (GameCanvas.currentTime / 150 & 1) != 0 ? 4 : 0);
		g.drawImage(image(), 0, d, 20);
		g.setColor(0x202020);
		g.drawRect(0, d, width - 1, height - 1);
		if (shield > 0) {
			g.setColor(0x80c0ff);
			// The shield outline lies 2 pixels outside the unit.
			g.drawRect(-2, d - 2, width + 3, height + 3);
		}
	}

	public void shiftTime(long delta) {
		// Shifts the timers so a pause does not count.
		born += delta;
		act += delta;
		frameAt += delta;
	}
}
