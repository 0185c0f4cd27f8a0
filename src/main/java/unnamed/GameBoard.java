/*
 * Runs one board of a lane defence game on a grid of 6 rows by 9 columns. The constructor loads
 * the map and picks the board kind from the static world and stage. initRows then sets the
 * unlocked plants, slots and terrain, and startLevel pre-places plants and shows hints. Each
 * frame, paintScreen switches on state to draw a menu, the item picker, a title slide or
 * paintFrame. paintFrame spawns enemies from GameMidlet.mapData on a timer, updates and draws
 * plants, enemies, projectiles and popups, and calls finishMission once lives, the enemy count or
 * hintPending say the board is over. handleKey drives the cursor, slot picking, the dig prompt and
 * the menus by the same state, while several lock objects guard the shared grid and per-row
 * vectors.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import pl.ctsms.tower.GameMidlet;

public final class GameBoard extends BaseScreen
{
	/**
	 * Values for kind. The constructor picks one from world and stage, and it also stores 6 on the
	 * world 3 boards other than stage 0, which has no named constant.
	 */
	protected static final int BOARD_NORMAL = 0;
	protected static final int BOARD_COLLECT = 1;
	protected static final int BOARD_FINAL = 2;
	protected static final int BOARD_STICKY = 3;
	protected static final int BOARD_MISSILE_ELITE = 4;
	protected static final int BOARD_MISSILE = 5;

	/**
	 * Values for state. paintScreen and handleKey both switch on it, and pauseGame and
	 * resumeTimers save and restore it under GameCanvas.stateLock.
	 */
	public static final int STATE_WAITING = 0;
	protected static final int STATE_RUNNING = 1;
	protected static final int STATE_SELECTING = 2;
	protected static final int STATE_CONFIRM = 3;
	public static final int STATE_PAUSED = 4;
	protected static final int STATE_GAME_OVER = 5;
	protected static final int STATE_ITEM_SELECT = 6;
	protected static final int STATE_TRANSITION = 7;
	protected static final int STATE_TRANSITION_OUT = 8;
	protected static final int STATE_TRANSITION_COMPLETE = 9;
	public static final int STATE_MENU = 10;
	protected static final int STATE_DIALOG = 11;

	private static final int ACHIEVEMENT_COLOR = 0x6e00ff;
	/**
	 * placePlant and Ghost spawning set a sprite's bottom edge this many pixels below the row's
	 * top.
	 */
	private static final int STAND_Y_OFFSET = 5;
	private static final int DEFAULT_SLOT_COUNT = 3;
	private static final int FRAME_DELAY = 30; // Animation frame delay (ms).
	/**
	 * paintCursor moves to the next cursor frame at most once per this many milliseconds.
	 */
	private static final int SELECTOR_FRAME_DELAY = 120;
	/**
	 * Time between two steps of the tutorial panel's slide in paintTutorial.
	 */
	private static final int SLIDE_STEP_DELAY = 30;
	private static final int HIT_MARGIN = 10; // Hit-detection padding for plant bounds.
	/**
	 * Slots are 30x30 with a 5 px gap, so n slots span 35n - 5 px. slotsX centres that span on the
	 * screen.
	 */
	private static final int SLOT_W = 30;
	private static final int SLOT_H = 30;
	private static final int SLOT_GAP = 5;
	/**
	 * With fewer than 5 stars, the bonus paid at the next startLevel is this many droplets per
	 * star, e.g. 3 stars give 30.
	 */
	private static final int BONUS_PER_STAR = 10;

	/**
	 * Capacity of the firework arrays: 15 rockets plus 40 burst particles for each, 15 + 15 * 40 =
	 * 615.
	 */
	private static final int MAX_FLY_COUNT = 615;
	private static final int FLY_EXPLOSION_PARTICLES = 40;
	/**
	 * Downward acceleration term in paintFlies' height formula, in the same fixed-point scale as
	 * the fly velocities.
	 */
	private static final int FLY_GRAVITY = 10036;
	private static final int FLY_SPEED = 300;
	private static final int FLY_LIFETIME = 3000;
	/**
	 * A rocket bursts once its height falls more than this many fixed-point units below its
	 * recorded peak, i.e. just after the top of its arc.
	 */
	private static final int FLY_RISE_THRESHOLD = 26;

	/**
	 * Indices of the board being played. They are static so that levelTitle, maxSlots and
	 * startingDroplets can read them without an instance, and finishMission resets both to 0 after
	 * the final board.
	 */
	public static int world = 0;
	public static int stage = 0;
	/**
	 * Set by the constructor and cleared by release. showLoseWarning reads the lost-plant count
	 * through it.
	 */
	public static GameBoard current = null;

	private int kind = BOARD_NORMAL;

	/**
	 * The first state, so the first paintScreen slides the board title in from the right.
	 */
	public int state = STATE_TRANSITION_OUT;

	/**
	 * Plants indexed [row][column]. Every write here goes through placePlant or a block holding
	 * boardLock, and paintFrame updates and paints them under the same lock.
	 */
	public SpriteBank[][] plants = new SpriteBank[6][9];
	/**
	 * Hole cells. paintHoles draws a hole on them in worlds 1 and 3, spawn mode -2 starts enemies
	 * from them, and selecting one on those worlds uses the slot holding type 7.
	 */
	public boolean[][] occupied = new boolean[6][9];
	/**
	 * Blocked puddle cells that have planks over them. A type 11 placement sets the flag, and
	 * paintHoles then draws the planks over the puddle.
	 */
	private boolean[][] coveredPuddles = new boolean[6][9];
	/**
	 * The cursor skips disabled rows and placeRandomPlant avoids them. Only the first two boards
	 * of world 0 disable any.
	 */
	public boolean[] rowEnabled = new boolean[6];
	/**
	 * Enemies of each row in a Vector of Sprite. vectorLock guards iteration, spawning and
	 * cross-row moves.
	 */
	public Vector[] enemyRows = new Vector[6];
	/**
	 * Projectiles per lane, guarded by projLock. Each projectile sits in the vector of its lane.
	 */
	private Vector[] projectileRows = new Vector[6];
	/**
	 * One flag per mission objective. Index 0 starts true, and finishMission counts the board as
	 * won only when every flag is true.
	 */
	public boolean[] unlocked;

	/**
	 * Time base for wave spawn times, the collect-board delivery schedule and the 180 s countdown.
	 * resumeTimers moves it forward by the pause length.
	 */
	private long lastTickMillis = -1;
	/**
	 * Shared by the title slide and the cursor animation as the time of their last frame step.
	 */
	private long animStartMillis = 0;

	/**
	 * Set once the spawn list is exhausted and every row is empty, or when the tutorial steps 27
	 * and 28 finish. paintFrame then calls finishMission.
	 */
	private boolean noEnemies;
	/**
	 * Set when lives reach exactly 0. paintFrame then pauses the game and offers the strengthen
	 * dialog instead of ending the board.
	 */
	private boolean outOfLives;
	/**
	 * More plants are available than slotLimit allows. startLevel then opens ItemPanel so the
	 * player can pick the slots first.
	 */
	private boolean tooManySlots;
	/**
	 * Turns on paintFlies. It is set only after the final board's last enemy is gone.
	 */
	private boolean bugsActive;

	/**
	 * Despite its name, it ends the board: once set, paintFrame calls finishMission when no popup
	 * is left. It is set when an objective is won or lost for good.
	 */
	public boolean hintPending = false;

	/**
	 * Droplet currency. addDroplets keeps dropletCountText in step with it and tests the droplet
	 * objectives.
	 */
	private int droplets;
	private int score = 0;

	private int cursorCol = 0;
	private int cursorRow = 0;
	private int selFrame = 0;

	/**
	 * setLives mirrors this into dropletText, which is drawn beside icons[3]. It may reach -1,
	 * which finishMission treats as a failed objective 0.
	 */
	public int lives = 10;
	/**
	 * Only onPlantLost increments this, so it counts destroyed plants. It is compared with the
	 * per-board loss limits, and finishMission takes 200 points off for each.
	 */
	private int plantsPlaced = 0;
	/**
	 * Index of the next row of GameMidlet.mapData to spawn. updateLabels shows how many rows are
	 * left.
	 */
	public int spawnIndex = 0;
	/**
	 * The counters from here down feed per-board objective checks in tryPlantAtCursor,
	 * onEnemyKilled, paintFrame and removeProjectile.
	 */
	private int cropsHarvested = 0;
	public int hits = 0;
	private int pairCount = 0;
	private int tapCount = 0;
	private int gatherCount = 0;
	private int spectraKilled = 0;
	private int kills = 0;
	private int stoneCount = 0;
	private int waitCount = 0;
	private int cropDropCount = 0;
	public int bonusCount = 0;
	private int ravenCount = 0;
	private int plantsOnCovers = 0;
	private int edgeCount = 0;
	private int ladderCount = 0;
	private int spiritMoves = 0;
	private int shieldUses = 0;

	/**
	 * Set by initRows from maxSlots. It fixes the length of every per-slot array on boards other
	 * than the collect board.
	 */
	int slotLimit = DEFAULT_SLOT_COUNT;

	/**
	 * Number of slots drawn. On the collect board it is recounted as the non-empty entries of
	 * slotTypes whenever the queue changes.
	 */
	private int filledSlots;

	/**
	 * On the collect board it is instead a 4-entry queue, with -1 marking an empty entry.
	 */
	int[] slotTypes; // SpriteBank ID of each active slot.
	private int[] labelX; // X position of labels centered under slots.
	private int[] cooldowns; // Regeneration time per slot (ms).
	private long[] lastPlantedMillis; // Last placement time per slot.

	/**
	 * Five HUD icons. icons[0] sits beside the droplet count, icons[3] beside lives, icons[4]
	 * beside the wave counter, icons[2] shows while selecting and icons[1] sits in the
	 * bottom-right corner.
	 */
	private Image[] icons = new Image[5];
	Image[] plantIcons;

	/**
	 * Tinted icons that paintSlots draws over a slot while it regenerates. On the collect board
	 * this array is indexed by plant index instead of by slot.
	 */
	private Image[] slotImages;
	/**
	 * Six frames: 0-2 form the cursor animation drawn under the row's sprites, and 3-5 form the
	 * selector drawn over them.
	 */
	private Image[] selFrames;
	public Image[] holeFrames;
	public Image background;
	public Image selector;
	public Image spareImage;

	private Image puddle;
	private Image planks;
	private Image dropletIcon;

	public Image overlay = null;
	public Image extraImage;

	private String[] slotLabels;

	/**
	 * Maps each plant index to its SpriteBank type. As it is the identity for 0-14, indices into
	 * plantAvailable and slotTypes values agree.
	 */
	public static int[] plantIds = new int[]
	{
		0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14
	};

	public boolean[] plantAvailable = new boolean[plantIds.length];

	private String title;

	public ItemPanel itemPanel;

	/**
	 * Time the pause started. resumeTimers subtracts it from now to shift every timer, and
	 * showHint sets it too so a tutorial's duration is also skipped.
	 */
	public long pausedAt;

	/**
	 * State to return to after the pause, or after the shop opened during a tutorial.
	 */
	private int savedState;

	/**
	 * boardLock guards plants, vectorLock enemyRows, projLock projectileRows, floatLock
	 * floatingTexts, slotLock the slot queue and mapLock the occupied grid while spawning and
	 * drawing holes.
	 */
	public Object boardLock = new Object();
	public Object vectorLock = new Object();
	private Object projLock = new Object();
	private Object floatLock = new Object();
	private Object slotLock = new Object();
	public Object mapLock = new Object();

	/**
	 * Scratch values of findTarget, reset on every call.
	 */
	private int nearestX;
	private int nearestIndex;

	/**
	 * Set before the main-menu dialog 14 is shown. It selects the three-button form and its
	 * default button.
	 */
	public static boolean menuConfirm = false;

	/**
	 * Menu panel layout, computed by setMenuItems and read when paintScreen draws STATE_MENU and
	 * STATE_DIALOG.
	 */
	private int menuIndex = 0;
	private int panelX;
	private int panelY;
	private int labelWidth;
	private int itemX;
	private int itemSpacing;
	private String[] menuItems;
	private int[] labelOffsets;
	/**
	 * Offsets of the title slide, as percent of screen width, for nine steps. Stepping forward
	 * slides the title in from the right, and stepping backward and negated slides it out to the
	 * left.
	 */
	private static final int[] slideSteps = new int[]
	{
		100, 77, 56, 39, 25, 14, 6, 2, 0
	};
	private int slideStep = 0;
	/**
	 * Starts at the full screen width, so the title is off screen before the first slide step.
	 */
	private int slideOffset = GameCanvas.screenWidth * slideSteps[slideStep] / 100;
	private int menuY;

	/**
	 * Number of live entries at the front of the fly arrays. paintFlies compacts the arrays so
	 * live entries stay contiguous.
	 */
	private int flyCount;
	private boolean[] flyDead;
	private int[] flyX;
	private int[] flyY;
	private int[] flyPeak;
	private int[] flyVx;
	private int[] flyVy;
	private int[] flyColor;
	private long[] flyStart;
	/**
	 * 33 colours. Rockets use entries 0-10, and burst particles add 0, 11 or 22 to such a base
	 * index.
	 */
	private static int[] flyPalette =
	{
		16711680, 16766976, 11992832, 5046016, 65424, 65535, 38143, 9983, 4718847, 16711900,
		16711790, 8323072, 8350208, 5996288, 2522880, 32582, 32639, 19071, 4991, 2162815, 8323182, 8323127,
		16744319, 16771455, 14352255, 10878847, 8388549, 8388607, 8374783, 8360703, 10584063, 16744429, 16744374
	};

	private int titleX;
	private int titleY;

	/**
	 * Popup objects drawn and aged by paintFloatingTexts. finishMission is held back until this
	 * list is empty.
	 */
	private Vector floatingTexts = new Vector();

	/**
	 * Index into LevelData.waves[world], the collect board's delivery schedule.
	 */
	private int taskStep = 0;

	/**
	 * Static so that a star bonus earned in finishMission survives into the next board's
	 * startLevel.
	 */
	private static boolean bonusPending;
	private static int bonusStars;

	/**
	 * Left edge of the centred slot row. It is recomputed whenever filledSlots changes.
	 */
	private int slotsX;

	private int selectedSlot = 0;

	/**
	 * dropletText actually holds the lives count (see setLives), dropletCountText the droplets and
	 * waveText the number of spawns left.
	 */
	private String dropletText;
	private String dropletCountText;
	private String waveText;

	private int waveTextX;
	private int textY;

	/**
	 * While any flag is set, blinkOn stays on for 1000 ms and off for 300 ms. blinkWave gates the
	 * droplet counter, blinkTimer the lives counter and blinkDroplets the wave or countdown label.
	 */
	boolean blinkTimer = false;
	boolean blinkWave = false;
	boolean blinkDroplets = false;

	private boolean blinkOn = false;
	private long blinkAt;

	/**
	 * Layout of the dig prompt. handleKey computes the x positions each time the prompt opens.
	 */
	private int questionX;
	private int questionY;
	private int yesX;
	private int noX;
	private int shieldX;
	private int yesWidth;
	private int noWidth;
	private int shieldWidth;
	/**
	 * Selected answer of the dig prompt: 0 digs, 1 keeps the plant, 2 adds a shield. The prompt
	 * opens on 1.
	 */
	private int choice = 0;
	private boolean hasShield;

	/**
	 * Static and saved through GameMidlet.saveRecord in showHint, so each hint shows once across
	 * sessions. The 30 entries match the 30 rows of tutorialDelays.
	 */
	public static boolean[] hintSeen = new boolean[30];
	public static boolean tutorialActive = false;
	Tutorial tutorial = null;

	/**
	 * Eased percent curve with 13 entries for the tutorial panel slide. paintTutorial reads it
	 * backward for slide-in and forward for slide-out.
	 */
	public static final int[] easeTable = new int[]
	{
		0, 1, 3, 6, 11, 17, 25, 34, 44, 56, 69, 84, 100
	};
	/**
	 * Milliseconds before a tutorial substep advances by itself, indexed [step][substep]. -1
	 * disables both that timer and the 0 key, so such a substep advances only when the game calls
	 * tutorial.advance, e.g. step 0 substep 9 after a plant is placed in row 2.
	 */
	public static final short[][] tutorialDelays =
	{
		{ 3000, 3000, 3000, 3000, 3000, 3000, 3000, 3000, 3000, -1, 3000, 3000 },
		{ 3000, 3000 },
		{ 3000, -1, 3000 },
		{ 3000, 3000, 3000, 2500 },
		{ 3000, 2000, 3000, 3000, 3000 },
		{ 3000, -1 },
		{ 3000, 3000 },
		{ 3000, 3000, 3000, 3000, 3000, 1500 },
		{ 1500 },
		{ 1500 },
		{ 1500 },
		{ 3000, 3000, 3000, 3000 },
		{ 3000, 3000, 3000 },
		{ 3000, 3000, 3000 },
		{ 3000, 3000, 3000, 3000 },
		{ 3000, 3000, 3000, 3000 },
		{ 3000, 3000, 3000, 3000 },
		{ 3000, 3000, 3000, 2500 },
		{ 3000, 3000, 3000, 2500 },
		{ 3000, 3000, 2500 },
		{ 3000, 2500 },
		{ 3000, 3000, 3000, 2500 },
		{ 3000, 3000, 3000, 2500 },
		{ 3000, 3000, 3000, 3000, 3000, 3000, 3000, 3000, 3000, -1, 3000 },
		{ 3000, 3000, 2500 },
		{ 3000 },
		{ 3000, 3000, 3000, 2500 },
		{ 3000, 3000, 3000, 3000, 3000, 2500 },
		{ 3000, 3000, 3000 },
		{ 3000, 3000, 3000, 3000, 3000, 3000 }
	};

	public static Object staticLock = new Object();

	/**
	 * Screens created by finishMission and showTaskDialog. release calls their own release.
	 */
	private LevelResult levelResult = null;
	private TaskDialog taskDialog = null;

	/**
	 * Builds the board for the current static world and stage. The canvas reset and map load come
	 * first, as updateLabels and the spawner read GameMidlet.mapData.
	 */
	public GameBoard()
	{
		GameMidlet.canvas.reset();

		current = this;
		width = GameCanvas.screenWidth;
		height = GameCanvas.screenHeight;

		tutorialActive = false;

		GameMidlet.instance.loadMap(world, stage);

		// stage 9 is tested first, so it becomes the collect board on any world. Then stage 4 of
		// worlds 0-2 picks sticky, missile-elite or final, and world 3 gives missile on stage 0
		// and kind 6 otherwise. Example: world 1 stage 4 becomes BOARD_MISSILE_ELITE.
		if (stage == 9)
			kind = BOARD_COLLECT;
		else if (stage == 4)
		{
			switch (world)
			{
			case 0:
				kind = BOARD_STICKY;
				break;
			case 1:
				kind = BOARD_MISSILE_ELITE;
				break;
			case 2:
				kind = BOARD_FINAL;
				break;
			default:
				break;
			}
		}
		else if (world == 3)
		{
			if (stage == 0)
				kind = BOARD_MISSILE;
			else
				kind = 6;
		}
		else
			kind = BOARD_NORMAL;

		// The row vectors must exist before startLevel, which on world 3 stage 0 adds bees
		// straight into rows 2 and 3.
		for (int i = 0; i < enemyRows.length; i++)
		{
			enemyRows[i] = new Vector();
			projectileRows[i] = new Vector();
		}

		// The dig prompt takes two small-font lines, ending 6 px above the bottom edge.
		questionX = (width - GameMidlet.smallFont.width("Dig a creeper?") >> 1);
		questionY = height - (GameMidlet.smallFontHeight << 1) - 6;
		yesWidth = GameMidlet.smallFont.width("Yes");
		noWidth = GameMidlet.smallFont.width("No");
		shieldWidth = GameMidlet.smallFont.width("Add shield");

		background = buildMapImage();

		selector = GameMidlet.loadImage("unitSelector");
		icons = GameMidlet.splitFrames(GameMidlet.loadImage("icons"), 5, GridLayout.iconSize[0]);

		// Centres large-font text vertically against the icon height.
		textY = (icons[0].getHeight() - GameMidlet.largeFontHeight >> 1) + 1;

		updateLabels();

		// initRows sets filledSlots, which the slot-row centring below depends on.
		initRows();

		selFrames = GameMidlet.splitFrames(GameMidlet.loadImage("sel"), 6, 39);

		title = levelTitle(true);

		titleX = (GameCanvas.screenWidth - GameMidlet.largeFont.width(title)) >> 1;
		titleY = (GameCanvas.screenHeight - GameMidlet.largeFontHeight) >> 1;

		// Since - binds tighter than >>, this is (width - span) / 2. Example: 3 slots span 100 px,
		// so on a 240 px screen slotsX is 70. The collect board sets slotsX only when the queue
		// fills.
		if (kind != BOARD_COLLECT)
			slotsX = width - (filledSlots * SLOT_W + (filledSlots - 1) * SLOT_GAP) >> 1;
	}

	/**
	 * World 3 boards get a fixed title, stage 9 gets "Mission" with world + 2, and other boards
	 * get "world - stage" counted from 1, or the stage number alone. Example: world 1 stage 2 with
	 * includeBoard gives "2 - 3".
	 */
	private static String levelTitle(boolean includeBoard)
	{
		if (world == 3)
			return "The final clash" + (stage == 0 ? " I" : " II");

		switch (stage)
		{
		case 9:
			return "Mission " + (world + 2);
		default:
			return (includeBoard ? (world + 1) + " - " : "") + (stage + 1) + "";
		}
	}

	/**
	 * For world 0 stages 0 and 1, it draws the map onto a new mutable screen-sized image and lays
	 * four or two row strips over it at GridLayout.mapRowPos. Other boards return the loaded map
	 * as is. Anchor 20 is TOP|LEFT. It is called again whenever background was dropped to free
	 * memory.
	 */
	public final Image buildMapImage()
	{
		if (world == 0 && (stage == 0 || stage == 1))
		{
			Image map = Image.createImage(width, height);
			Graphics mg = map.getGraphics();

			mg.drawImage(GameMidlet.loadImage("map"), 0, 0, 20);

			if (stage == 0)
			{
				mg.drawImage(GameMidlet.loadImage("mapRow1"), GridLayout.mapRowPos[0][0], GridLayout.mapRowPos[0][1], 20);
				mg.drawImage(GameMidlet.loadImage("mapRow2"), GridLayout.mapRowPos[1][0], GridLayout.mapRowPos[1][1], 20);
				mg.drawImage(GameMidlet.loadImage("mapRow6"), GridLayout.mapRowPos[3][0], GridLayout.mapRowPos[3][1], 20);
				mg.drawImage(GameMidlet.loadImage("mapRow5"), GridLayout.mapRowPos[2][0], GridLayout.mapRowPos[2][1], 20);
			}

			else if (stage == 1)
			{
				mg.drawImage(GameMidlet.loadImage("mapRow1"), GridLayout.mapRowPos[0][0], GridLayout.mapRowPos[0][1], 20);
				mg.drawImage(GameMidlet.loadImage("mapRow6"), GridLayout.mapRowPos[3][0], GridLayout.mapRowPos[3][1], 20);
			}

			return map;
		}

		return GameMidlet.loadImage("map");
	}

	/**
	 * Drops the board's arrays, images, locks and the static frame caches of SpriteBank, Sprite,
	 * Wall and EffectImages so the memory can be reclaimed. The paint and key paths dereference
	 * these fields, so the board must not be used afterwards.
	 */
	public final void release()
	{
		flyStart = null;
		flyDead = null;
		current = null;
		plants = null;
		unlocked = null;
		rowEnabled = null;
		projectileRows = null;
		enemyRows = null;
		flyColor = null;
		flyVy = null;
		flyVx = null;
		flyPeak = null;
		flyY = null;
		flyX = null;
		cooldowns = null;
		labelX = null;
		slotTypes = null;
		selFrames = null;
		Wall.frames = null;
		EffectImages.frames = null;
		holeFrames = null;
		slotImages = null;
		icons = null;
		slotLabels = null;
		lastPlantedMillis = null;
		extraImage = null;
		overlay = null;
		planks = null;
		puddle = null;
		selector = null;
		background = null;
		dropletIcon = null;
		slotLock = null;
		boardLock = null;
		vectorLock = null;
		projLock = null;
		waveText = null;
		dropletCountText = null;
		dropletText = null;
		title = null;
		floatingTexts = null;

		// Each frame array's entries are cleared before the outer reference, so the images go even
		// if another reference to the inner array remains.
		for (int i = 0; i < SpriteBank.frames.length; i++)
		{
			if (SpriteBank.frames[i] != null)
			{
				for (int j = 0; j < SpriteBank.frames[i].length; j++)
					SpriteBank.frames[i][j] = null;
				SpriteBank.frames[i] = null;
			}
		}

		for (int i = 0; i < SpriteBank.ghostFrames.length; i++)
		{
			if (SpriteBank.ghostFrames[i] != null)
			{
				for (int j = 0; j < SpriteBank.ghostFrames[i].length; j++)
					SpriteBank.ghostFrames[i][j] = null;
				SpriteBank.ghostFrames[i] = null;
			}
		}

		Sprite.cache = null;

		if (levelResult != null)
		{
			levelResult.release();
			levelResult = null;
		}

		if (taskDialog != null)
		{
			taskDialog.release();
			taskDialog = null;
		}
	}

	/**
	 * Base of 100 droplets, 130 on later boards or after a completed run, plus 30 on world 2 stage
	 * 7 when gameOrdered is set, plus the purchased dropsCount. Example: world 2 stage 7 with
	 * gameOrdered and dropsCount 5 gives 5 + 130 + 30 = 165.
	 */
	public static int startingDroplets()
	{
		return GameMidlet.dropsCount + ((world == 1 && stage > 2
				|| world == 2
				|| world == 3
				|| GameMidlet.dropsSpent > 0) ? 130 : 100) + (world == 2 && stage == 7 && GameMidlet.gameOrdered ? 30 : 0);
	}

	/**
	 * Sets which plants, slots, objectives, rows and terrain the board starts with. It must run
	 * before filledSlots, slotTypes or the terrain grids are read.
	 */
	private void initRows()
	{
		GameMidlet.canvas.paintEveryFrame = true;
		for (int i = 0; i < rowEnabled.length; i++)
			rowEnabled[i] = true;

		// Objective 0 always starts won. The switch below presets the objectives that the player
		// keeps unless a later failure clears them.
		unlocked = new boolean[GameStrings.missionObjectives[world][stage].length];
		unlocked[0] = true;
		slotLimit = maxSlots();

		// finishMission increments dropsSpent after the final board, so on every later run all
		// plants and the three extras are available.
		if (GameMidlet.dropsSpent > 0)
		{
			for (int i = 0; i < plantAvailable.length; i++)
				plantAvailable[i] = true;

			GameMidlet.spyDevice = true;
			GameMidlet.randomAlly = true;
			GameMidlet.bookOfFighters = true;
		}
		else
		{
			// Each plant index unlocks once the player is past a given board. Example: world 0
			// stage 3 makes plants 0-3 available and world 1 stage 0 makes 0-7 available.
			plantAvailable[0] = true;
			if (world > 0 || world == 0 && stage > 0)
				plantAvailable[1] = true;
			if (world > 0 || world == 0 && stage > 1)
				plantAvailable[2] = true;
			if (world > 0 || world == 0 && stage > 2)
				plantAvailable[3] = true;

			if (world > 0 || world == 0 && stage > 4)
				plantAvailable[4] = true;

			if (world > 0 || world == 0 && stage > 6)
				plantAvailable[5] = true;

			if (world > 0 || world == 0 && stage > 7)
				plantAvailable[6] = true;

			if (world > 0 || world == 0 && stage > 8)
				GameMidlet.spyDevice = true;

			if (world > 1 || world == 1 && stage > 0)
				plantAvailable[7] = true;

			if (world > 1 || world == 1 && stage > 3)
				plantAvailable[8] = true;

			if (world > 1 || world == 1 && stage > 5)
				plantAvailable[9] = true;

			if (world > 1 || world == 1 && stage > 7)
				plantAvailable[10] = true;

			if (world > 1 || world == 1 && stage > 8)
				GameMidlet.bookOfFighters = true;

			if (world > 2 || world == 2 && stage > 0)
				plantAvailable[11] = true;

			if (world > 2 || world == 2 && stage > 1)
				GameMidlet.randomAlly = true;

			if (world > 2 || world == 2 && stage > 2)
				plantAvailable[12] = true;

			if (world > 2 || world == 2 && stage > 5)
				plantAvailable[13] = true;

			if (world > 2 || world == 2 && stage > 7)
				plantAvailable[14] = true;
		}

		// The collect board has no costs or cooldowns. It keeps a four-entry queue and one tinted
		// image per plant index.
		if (kind != BOARD_COLLECT)
		{
			droplets = startingDroplets();
			slotTypes = new int[slotLimit];
			slotImages = new Image[slotLimit];
			slotLabels = new String[slotLimit];
			labelX = new int[slotLimit];
			cooldowns = new int[slotLimit];
			lastPlantedMillis = new long[slotLimit];
		}

		else
		{
			slotTypes = new int[4];
			slotImages = new Image[plantIds.length];
		}

		// Presets the keep-unless-failed objectives. Example: world 0 stage 5 starts with
		// objective 1 won, and paintFrame clears it once 8 plants are lost.
		switch (world)
		{
		case 0:
		{
			switch (stage)
			{
			// Stage 0 leaves only rows 2 and 3 open and stage 1 rows 1-4, so the cursor starts on
			// an open row.
			case 0:
				rowEnabled[0] = false;
				rowEnabled[1] = false;
				rowEnabled[4] = false;
				rowEnabled[5] = false;

				cursorCol = 0;
				cursorRow = 3;
				break;

			case 1:
				rowEnabled[0] = false;
				rowEnabled[5] = false;

				cursorCol = 0;

				cursorRow = 1;

				break;
			case 5:
				unlocked[1] = true;
				break;
			case 8:
				unlocked[2] = true;
				break;
			default:
				break;
			}
			break;
		}
		case 1:
		{
			switch (stage)
			{
			case 0:
			case 2:
			case 3:
			case 6:
				unlocked[1] = true;
				break;
			case 7:
			case 8:
				unlocked[2] = true;
				break;

			default:
				break;
			}
			break;
		}
		case 2:
		{
			switch (stage)
			{
			case 0:
				unlocked[2] = true;
				break;

			case 5:
				unlocked[1] = true;
				break;

			case 6:
				unlocked[2] = true;
				break;
			default:
				break;
			}
			break;
		}

		default:
			break;
		}

		setLives(LevelData.startLives[world][stage]);

		dropletCountText = droplets + "";

		// Slots take the first available plants in index order, while slotIndex counts every
		// available plant. Example: limit 3 with plants 0-4 available gives slotTypes {0,1,2} and
		// slotIndex 5, so tooManySlots is set and ItemPanel fills the slots later.
		int slotIndex = 0;
		for (int i = 0; i < plantAvailable.length; i++)
		{
			if (plantAvailable[i])
			{
				if (slotIndex < slotLimit && kind != BOARD_COLLECT)
					slotTypes[slotIndex] = plantIds[i];

				if (kind == BOARD_COLLECT)
					slotImages[i] = GameMidlet.tintImage(SpriteBank.icon(plantIds[i], true), GameMidlet.slotTint);

				slotIndex++;
			}
		}

		if (kind != BOARD_COLLECT)
		{
			filledSlots = Math.min(slotIndex, slotLimit);

			// On overflow, images, labels and cooldowns are built in handleKey after the player
			// has chosen in ItemPanel.
			if (slotIndex > slotLimit)
				tooManySlots = true;

			else
			{
				for (int i = 0; i < filledSlots; i++)
				{
					slotImages[i] = GameMidlet.tintImage(SpriteBank.icon(slotTypes[i], true), GameMidlet.slotTint);
					slotLabels[i] = SpriteBank.cost(slotTypes[i]) + "";
					// Centres the cost text under the 30 px slot, e.g. a 14 px label starts at 8.
					labelX[i] = SLOT_W - GameMidlet.smallFont.width(slotLabels[i]) >> 1;
					// Bought soil halves every cooldown, e.g. 6000 ms becomes 3000.
					cooldowns[i] = SpriteBank.cooldown(slotTypes[i]) / (GameMidlet.landBought ? 2 : 1);
				}
			}
		}

		else
		{
			// The collect board starts empty. paintFrame delivers plants into the queue on the
			// LevelData.waves schedule.
			filledSlots = 0;
			for (int i = 0; i < slotTypes.length; i++)
				slotTypes[i] = -1;
		}

		// On world 1 the missile-elite board has seven fixed holes and the others place holeCount
		// random ones. A taken cell moves right, then to the next row, wrapping from (5,8) to
		// (0,0), so a free cell must remain for the scan to end.
		if (world == 1)
		{
			if (kind == BOARD_MISSILE_ELITE)
				occupied[0][5] = occupied[1][6] = occupied[2][8] = occupied[3][7] = occupied[4][7] = occupied[5][4] = occupied[5][6] = true;

			else
				for (int i = 0; i < LevelData.holeCount[world][stage]; i++)
				{
					int row, column;

					row = GameMidlet.randomBelow(6);
					column = GameMidlet.randomBelow(9);

					while (occupied[row][column])
					{
						column++;
						if (column > 8)
						{
							column = 0;
							row++;
							if (row > 5)
								row = 0;
						}
					}
					occupied[row][column] = true;
				}

			holeFrames = GameMidlet.splitFrames(GameMidlet.loadImage("dziura"), 3, 36);
		}

		else if (world == 2)
		{
			puddle = GameMidlet.loadImage("puddle");
			planks = GameMidlet.loadImage("deska");
			if (stage == 0)
			{
				coveredPuddles[0][1] = coveredPuddles[1][0] = coveredPuddles[2][1] = coveredPuddles[2][3] = coveredPuddles[3][2] = coveredPuddles[4][0] = coveredPuddles[5][2] = coveredPuddles[5][3] = true;
			}
		}

		else if (world == 3 && (stage == 0 || stage == 1))
		{
			holeFrames = GameMidlet.splitFrames(GameMidlet.loadImage("dziura"), 3, 36);
			puddle = GameMidlet.loadImage("puddle");
			planks = GameMidlet.loadImage("deska");
			occupied[1][7] = occupied[1][6] = occupied[2][6] = occupied[3][6] = occupied[4][7] = occupied[4][6] = true;
		}

		System.gc();
	}

	/**
	 * Counts available plants, the same count initRows compares with slotLimit.
	 */
	public final int countEnabledSlots()
	{
		int n = 0;
		for (int i = 0; i < plantAvailable.length; i++)
			if (plantAvailable[i])
				n++;

		return n;
	}

	/**
	 * Starts from 3 plus the bought slots, then raises the floor to 4, 5 or 6 by progress and caps
	 * the result at 6. A completed run gives 6 outright. Example: world 1 stage 2 with none bought
	 * gives 3, raised to 4 and then 5.
	 */
	public static int maxSlots()
	{
		int res = DEFAULT_SLOT_COUNT + GameMidlet.slotsAdded;

		if (GameMidlet.dropsSpent > 0)
			res = 6;

		else
		{
			if (world > 0 || world == 0 && stage > 5)
			{
				if (res < 4)
					res = 4;
			}

			if (world > 1 || world == 1 && stage > 1)
			{
				if (res < 5)
					res = 5;
			}

			if (world > 2 || world == 2 && stage > 3)
			{
				if (res < 6)
					res = 6;
			}
		}

		if (res > 6)
			res = 6;

		return res;
	}

	/**
	 * Halves each slot's cooldown by a right shift, so odd values round down, e.g. 7001 becomes
	 * 3500. The collect board has no cooldowns, hence the null check.
	 */
	public final void halveHarvestTimers()
	{
		if (cooldowns != null)
		{
			for (int i = 0; i < cooldowns.length; i++)
				cooldowns[i] >>= 1;
		}
	}

	/**
	 * With first set it places type 0, the 5-star bonus. Otherwise it draws random available
	 * types, skipping 5, 7, 8, 11, 12 and, on the collect board, 1. After 100 draws it falls back
	 * to type 0.
	 */
	private void placeRandomPlant(boolean first)
	{
		int attempts = 0;
		int plantType;

		if (first)
			plantType = 0;

		else
		{
			do
			{
				plantType = GameMidlet.randomBelow(plantIds.length);
			} while ((!plantAvailable[plantType] || plantType == 11 || plantType == 8 || plantType == 7 || plantType == 5 || plantType == 12 || kind == BOARD_COLLECT && plantType == 1) && ++attempts != 100);

			if (attempts == 100)
				plantType = 0;
		}

		int tries = 0;
		int row, column;

		// Draws cells in columns 0-3 until one is free and on an enabled row, counting up to 100
		// tries. On worlds 2 and 3 it also redraws blocked puddle cells, without counting those
		// draws.
		do
		{
			row = GameMidlet.randomBelow(6);
			column = GameMidlet.randomBelow(4);
		} while ((occupied[row][column] || !rowEnabled[row]) && ++tries != 100 || world > 1 && LevelData.blocked[world][stage][row][column]);

		// After 100 tries it scans row by row for the first free, unblocked cell. If none exists,
		// the last drawn cell is used.
		if (tries == 100)
		{
			search:
			for (int r = 0; r < 6; r++)
			{
				if (rowEnabled[r])
				{
					for (int c = 0; c < 9; c++)
					{
						if (!occupied[r][c] && !LevelData.blocked[world][stage][r][c])
						{
							row = r;
							column = c;
							break search;
						}
					}
				}
			}
		}

		placePlant(SpriteBank.create(plantType), row, column);
	}

	/**
	 * Lives shown are clamped at 0, so a count of -1 still reads "0".
	 */
	public final void setLives(int count)
	{
		lives = count;
		dropletText = Math.max(0, lives) + "";
	}

	/**
	 * With too many plants for the slots, it opens ItemPanel and returns. handleKey calls it again
	 * once the slots are chosen. Otherwise it starts the clock, places any preset plants and shows
	 * the board's hints. showHint sets tutorialActive, which freezes updates until the hint ends.
	 */
	public final void startLevel()
	{
		if (tooManySlots)
		{
			state = STATE_ITEM_SELECT;
			itemPanel = new ItemPanel(this);

			if (world == 0)
			{
				if (stage == 3 && !hintSeen[7])
					showHint(7);

				if (stage == 5 && !hintSeen[11])
				{
					showHint(11);
					return;
				}
			}

			else if (world == 1)
			{
				if (stage == 0 && !hintSeen[14])
					showHint(14);

				if (stage == 1 && !hintSeen[16])
				{
					showHint(16);
					return;
				}
			}

			else if (world == 2 && stage == 0 && !hintSeen[17])
				showHint(17);

			return;
		}

		state = STATE_RUNNING;

		// Wave times in mapData count from this moment.
		lastTickMillis = GameCanvas.currentTime;

		if (kind != BOARD_COLLECT)
			dropletIcon = GameMidlet.loadImage("droplet");

		if (GameMidlet.randomAlly)
			placeRandomPlant(false);

		if (world == 0)
		{
			if (stage == 1 && !hintSeen[4])
				showHint(4);

			if (stage == 2 && !hintSeen[6])
				showHint(6);

			if (stage == 8 && !hintSeen[12])
				showHint(12);
			if (stage == 9 && !hintSeen[13])
				showHint(13);

			// The sticky board opens with a fixed set of plants in the two leftmost columns.
			if (stage == 4 && kind == BOARD_STICKY)
			{
				placePlant(SpriteBank.create(0), 0, 0);
				placePlant(SpriteBank.create(3), 0, 2);
				placePlant(SpriteBank.create(0), 1, 0);
				placePlant(SpriteBank.create(2), 1, 1);
				placePlant(SpriteBank.create(0), 2, 0);
				placePlant(SpriteBank.create(1), 2, 1);
				placePlant(SpriteBank.create(2), 3, 0);

				placePlant(SpriteBank.create(2), 3, 1);
				placePlant(SpriteBank.create(0), 4, 0);

				placePlant(SpriteBank.create(0), 5, 0);
				placePlant(SpriteBank.create(0), 5, 1);

				if (!hintSeen[21])
					showHint(21);
			}
		}

		else if (world == 1)
		{
			if (stage == 0 && !hintSeen[15])
				showHint(15);

			// The missile-elite board starts with a fixed defence that includes two walls.
			// onPlantLost fails objective 0 and ends the board if either wall is destroyed.
			if (kind == BOARD_MISSILE_ELITE)
			{
				placePlant(SpriteBank.create(0), 1, 2);
				placePlant(SpriteBank.create(0), 1, 1);

				placePlant(SpriteBank.create(0), 2, 2);
				placePlant(SpriteBank.create(0), 3, 2);

				placePlant(SpriteBank.create(0), 4, 2);
				placePlant(SpriteBank.create(0), 4, 1);

				placePlant(SpriteBank.create(2), 1, 3);
				placePlant(SpriteBank.create(2), 2, 3);
				placePlant(SpriteBank.create(2), 3, 3);
				placePlant(SpriteBank.create(2), 4, 3);

				placePlant(SpriteBank.create(1), 2, 0);
				placePlant(SpriteBank.create(1), 3, 0);

				placePlant(new Wall(false, false), 2, 1);
				placePlant(new Wall(true, false), 3, 1);

				if (!hintSeen[22])
					showHint(22);
			}

		}

		else if (world == 2)
		{
			if (stage == 0 && !hintSeen[18])
				showHint(18);
			else if (stage == 2 && !hintSeen[19])
				showHint(19);
			else if (stage == 8 && !hintSeen[23])
				showHint(23);

			if (stage == 4)
			{
				if (kind == BOARD_FINAL)
				{
					placePlant(SpriteBank.create(0), 0, 1);
					placePlant(SpriteBank.create(2), 0, 2);
					placePlant(SpriteBank.create(1), 1, 0);
					placePlant(SpriteBank.create(3), 1, 2);
					placePlant(SpriteBank.create(6), 2, 0);
					placePlant(SpriteBank.create(9), 2, 2);
					placePlant(SpriteBank.create(10), 3, 1);

					placePlant(SpriteBank.create(0), 4, 2);
					placePlant(SpriteBank.create(4), 5, 2);
					placePlant(SpriteBank.create(0), 5, 0);
				}

				if (!hintSeen[20])
					showHint(20);
			}
		}

		else if (world == 3)
		{
			if (stage == 0)
			{
				// Walls stand in column 8 of rows 2 and 3. Two bees start in column 7 of those
				// rows in phase 2, flying with a 5000 delay. onEnemyKilled wins objective 1 once
				// no phase-2 enemy is left in rows 2-3.
				placePlant(new Wall(false, true), 2, 8);
				placePlant(new Wall(true, true), 3, 8);

				Bee[] bee = new Bee[2];
				for (int i = 0; i < bee.length; i++)
				{
					bee[i] = new Bee();
					bee[i].row = i + 2;

					bee[i].x = GridLayout.cellX[i + 2][7] - (bee[i].width >> 1);
					bee[i].y = GridLayout.rowY[i + 2] + (GridLayout.rowHeight[i + 2] >> 1) - bee[i].height;
					bee[i].phase = 2;
					bee[i].flying = true;
					bee[i].setDelay(5000);
				}

				enemyRows[2].addElement(bee[0]);
				enemyRows[3].addElement(bee[1]);

				if (!hintSeen[24])
					showHint(24);
			}

			else if (stage == 1)
			{
				// The second final board adds four hole cells and pre-places reinforced pests and
				// other plants in columns 0 and 1.
				occupied[0][7] = occupied[2][5] = occupied[4][6] = occupied[5][5] = true;

				Pest pest = new Pest();
				pest.reinforce();
				placePlant(pest, 0, 1);

				pest = new Pest();
				pest.reinforce();
				placePlant(pest, 2, 1);

				pest = new Pest();
				pest.reinforce();
				placePlant(pest, 4, 1);

				placePlant(SpriteBank.create(10), 1, 1);
				placePlant(SpriteBank.create(10), 3, 1);
				placePlant(SpriteBank.create(10), 5, 1);

				placePlant(SpriteBank.create(1), 2, 0);
				placePlant(SpriteBank.create(6), 0, 0);

				placePlant(SpriteBank.create(6), 5, 0);
				placePlant(SpriteBank.create(3), 3, 0);

				if (!hintSeen[26])
					showHint(26);
			}
		}

		// Star bonus earned on the previous board.
		if (bonusPending && !GameMidlet.replaying)
		{
			// The bonus waits while replaying. Under 5 stars it pays droplets, e.g. 4 stars give
			// 40, and 5 stars place a free type 0 plant.
			bonusPending = false;

			if (bonusStars < 5)
			{
				addDroplets(bonusStars * BONUS_PER_STAR);

				return;
			}

			placeRandomPlant(true);
		}
	}

	/**
	 * Called when a plant is destroyed. It counts the loss and warns how many more may go on
	 * boards with a limit. Example: world 1 stage 0 allows 6, so the fourth loss shows "You can
	 * still lose 2 plants". At the limit paintFrame fails the objective.
	 */
	public final void onPlantLost(SpriteBank plant)
	{
		plantsPlaced++;
		if (world == 0)
		{
			if (stage == 5)
			{
				if (plantsPlaced < 8)
					showLoseWarning(8);

			}
			else if (stage == 8 && plantsPlaced < 10)
				showLoseWarning(10);

		}
		else if (world == 1)
		{
			if (stage == 0)
			{
				if (plantsPlaced < 6)
					showLoseWarning(6);
			}
			else if (stage == 3)
			{
				if (plantsPlaced < 12)
					showLoseWarning(12);
			}
			else if (stage == 8 && plantsPlaced < 25)
				showLoseWarning(25);
		}

		else if (world == 2)
		{
			if (stage == 5 && plantsPlaced < 18)
				showLoseWarning(18);
		}

		// On the missile-elite board, losing a Wall fails objective 0 and ends the board.
		if (kind == BOARD_MISSILE_ELITE && plant instanceof Wall)
		{
			unlocked[0] = false;
			hintPending = true;
		}
	}

	private static final void showLoseWarning(int limit)
	{
		GameMidlet.canvas.showMessage("You can still lose " + (limit - current.plantsPlaced) + " plants", 0xCCA600);
	}

	private void addScore(int n)
	{
		// Score is clamped at 0 after every change, so large penalties cannot push it negative.
		score = Math.max(score + n, 0);
	}

	/**
	 * Records when and from which state the game paused. The state write is under
	 * GameCanvas.stateLock, the same lock paintTutorial holds while ending a tutorial.
	 */
	public final void pauseGame()
	{
		pausedAt = GameCanvas.currentTime;
		savedState = state;
		synchronized (GameCanvas.stateLock)
		{
			state = STATE_PAUSED;
		}
	}

	/**
	 * Moves every stored timestamp forward by the pause length, so elapsed-time checks resume
	 * where they stopped. Example: paused at 10000 and resumed at 14000 shifts each by 4000. After
	 * a tutorial (fromTutorial), slot cooldowns are not shifted and state is left as is, since
	 * showHint never changed it.
	 */
	public final void resumeTimers(boolean fromTutorial)
	{
		long delta = GameMidlet.now() - pausedAt;
		lastTickMillis += delta;

		for (int i = 0; i < 6; i++)
		{
			for (int j = 0; j < 9; j++)
			{
				if (plants[i][j] != null)
					plants[i][j].shiftTime(delta);
			}
		}

		for (int i = 0; i < projectileRows.length; i++)
		{
			if (projectileRows[i].size() > 0)
			{
				for (int j = 0; j < projectileRows[i].size(); j++)
					((Projectile) projectileRows[i].elementAt(j)).shiftTime(delta);
			}
		}

		for (int i = 0; i < enemyRows.length; i++)
		{
			if (enemyRows[i].size() > 0)
			{
				for (int j = 0; j < enemyRows[i].size(); j++)
					((Sprite) enemyRows[i].elementAt(j)).shiftTime(delta);
			}
		}

		if (!fromTutorial)
		{
			// The collect board has no lastPlantedMillis array.
			if (kind != BOARD_COLLECT)
			{
				for (int i = 0; i < lastPlantedMillis.length; i++)
					lastPlantedMillis[i] += delta;
			}

			synchronized (GameCanvas.stateLock)
			{
				state = savedState;
			}
		}
	}

	/**
	 * Also takes negative amounts for spending. Reaching a board's droplet target wins an
	 * objective, e.g. 500 droplets on world 1 stage 7 wins objective 1.
	 */
	public final void addDroplets(int n)
	{
		droplets += n;

		dropletCountText = droplets + "";

		if (world == 0)
		{
			if (stage == 3 && droplets >= 200 && !unlocked[2])
				unlockAchievement(0, 3, 2);

			else if (stage == 6 && droplets >= 300 && !unlocked[2])
				unlockAchievement(0, 6, 2);
		}

		else if (world == 1)
		{
			if (stage == 1 && droplets >= 250 && !unlocked[2])
				unlockAchievement(1, 1, 2);

			else if (stage == 7 && droplets >= 500 && !unlocked[1])
				unlockAchievement(1, 7, 1);
		}

		else if (world == 2 && stage == 3 && droplets >= 600 && !unlocked[2])
			unlockAchievement(2, 3, 2);
	}

	/**
	 * Centres the sprite on the cell's centre x and puts its bottom STAND_Y_OFFSET below the row
	 * top. Any plant already in the cell is replaced.
	 */
	private void placePlant(SpriteBank plant, int row, int column)
	{
		plant.row = row;
		plant.col = column;

		plant.x = GridLayout.cellX[row][column] - (plant.width >> 1);
		plant.y = GridLayout.rowY[row] + STAND_Y_OFFSET - plant.height;

		synchronized (boardLock)
		{
			plants[row][column] = plant;
		}
	}

	/**
	 * Returns the enemy in the row with the smallest x whose x + 5 is at least posX; the exclude
	 * sprite is accepted even when it lies behind. Ghosts never qualify, and null means no match.
	 * Example: posX 100 with enemies at 90, 120 and 150 picks 120, as 95 < 100.
	 */
	public final Sprite findTarget(int posX, int row, Sprite exclude)
	{
		synchronized (vectorLock)
		{
			boolean hasEnemy = enemyRows[row].size() != 0;

			if (!hasEnemy)
				return null;

			nearestX = Integer.MAX_VALUE;
			nearestIndex = -1;

			for (int i = 0; i < enemyRows[row].size(); i++)
			{
				Sprite candidate = (Sprite) enemyRows[row].elementAt(i);

				if ((candidate.x + 5.0 >= posX || exclude == candidate) && !(candidate instanceof Ghost) && nearestX > candidate.x)
				{
					nearestIndex = i;
					nearestX = (int) candidate.x;
				}
			}

			return nearestIndex == -1 ? null : (Sprite) enemyRows[row].elementAt(nearestIndex);
		}
	}

	public final void addProjectile(Projectile p)
	{
		synchronized (projLock)
		{
			projectileRows[p.lane].addElement(p);
		}
	}

	/**
	 * When a tutorial panel is showing (tutorial.state 1), # and * scroll it and 0 advances it.
	 * The key then still reaches the board handling below, except while paused.
	 */
	public final void handleKey(int key)
	{
		if (tutorialActive && tutorial.state == 1)
		{
			switch (key)
			{
			case Canvas.KEY_POUND:
			{
				// # scrolls back one line, stopping at offset 0.
				if (tutorial.panel.items.length > 4 && tutorial.panel.offset < 0)
				{
					tutorial.panel.offset += GameMidlet.smallFontHeight;

					if (tutorial.panel.offset >= 0)
						tutorial.panel.offset = 0;
				}

				break;
			}

			case Canvas.KEY_STAR:
			{
				if (tutorial.panel.items.length > 4)
				{
					// * scrolls forward, stopping when the last line reaches the bottom of the
					// view. Example: 7 lines of 12 px in a panel 60 high give a floor of 52 - 84 =
					// -32.
					tutorial.panel.offset -= GameMidlet.smallFontHeight;

					int viewHeight = tutorial.height - 8;
					int contentHeight = tutorial.panel.items.length * GameMidlet.smallFontHeight;

					if (tutorial.panel.offset <= -contentHeight + viewHeight)
						tutorial.panel.offset = -contentHeight + viewHeight;

				}

				break;
			}

			case Canvas.KEY_NUM0:
			{
				// 0 scrolls through the text first. At the end it advances only if the substep has
				// a timed delay and the tutorial is waiting.
				if (tutorial.panel.isAtEnd())
				{
					if (tutorialDelays[tutorial.step][tutorial.substep] != -1 && !tutorial.isWaiting())
						tutorial.advance();
				}

				else
					tutorial.panel.scrollNext();

				break;
			}

			default:
				break;
			}
		}

		if (state == STATE_PAUSED)
			return;

		// -6 opens the shop from play, selection or the dig prompt. The screen is dimmed by
		// blackening every third pixel in a diagonal pattern, and large images are dropped to make
		// room. A tutorial has already frozen time, so only the state is saved then.
		if (key == -6 && (state == STATE_RUNNING || state == STATE_SELECTING || state == STATE_CONFIRM))
		{
			GameMidlet.canvas.paintEveryFrame = false;

			// Darken the screen behind the menu.
			Graphics buffer = GameMidlet.canvas.getBackBuffer();
			buffer.setColor(0);
			for (int i = 0; i < GameCanvas.screenHeight; i++)
				for (int j = i % 3; j < GameCanvas.screenWidth; j += 3)
					buffer.drawLine(j, i, j, i);

			clearBoardImages();

			if (!tutorialActive)
				pauseGame();
			else
				savedState = state;

			setMenuItems(GameStrings.shopLabels);
			state = STATE_DIALOG;
			menuIndex = 0;
			return;
		}

		switch (state)
		{
		case STATE_RUNNING:

			switch (key)
			{

			case -3:
				// -3 and -4 move the cursor one column left or right, wrapping between 0 and 8.
				if (cursorCol-- == 0)
					cursorCol = 8;
				break;

			case -4:
				if (++cursorCol > 8)
					cursorCol = 0;
				break;

			case -1:
				// -1 and -2 move the cursor up or down, wrapping and skipping disabled rows. At
				// least one row must be enabled or the loop never ends.
				do
				{
					if (cursorRow-- == 0)
						cursorRow = 5;
				} while (!rowEnabled[cursorRow]);

				break;

			case -2:
				do
				{
					if (++cursorRow > 5)
						cursorRow = 0;
				} while (!rowEnabled[cursorRow]);

				break;

			case -5:
			{
				// During these tutorial steps select is ignored, except on step 23 substep 9.
				if (tutorialActive && (tutorial.step == 3
						|| tutorial.step == 12 || tutorial.step == 15 || tutorial.step == 18 || tutorial.step == 19 || tutorial.step == 20 || tutorial.step == 21 || tutorial.step == 22 || tutorial.step == 24
						|| tutorial.step == 25 || tutorial.step == 26 || tutorial.step == 27 || tutorial.step == 4 || (tutorial.step == 23 && tutorial.substep != 9)))
				{
					return;
				}

				// On worlds 1 and 3 selecting a hole cell uses the slot with type 7 directly,
				// without the selection strip. Nothing happens if no slot holds it.
				if ((world == 1 || world == 3) && occupied[cursorRow][cursorCol])
				{
					int spot = 0;
					for (int i = 0; i < slotTypes.length; i++)
					{
						if (slotTypes[i] == 7)
						{
							spot = 1;
							selectedSlot = i;
							break;
						}
					}
					if (spot != 0)
						placeSelectedPlant();
					return;
				}

				// Likewise an uncovered puddle cell uses the slot with type 11.
				if ((world == 2 || world == 3) && LevelData.blocked[world][stage][cursorRow][cursorCol] && !coveredPuddles[cursorRow][cursorCol])
				{
					int spot = 0;
					for (int i = 0; i < slotTypes.length; i++)
					{
						if (slotTypes[i] == 11)
						{
							spot = 1;
							selectedSlot = i;
							break;
						}
					}
					if (spot != 0)
						placeSelectedPlant();
					return;
				}

				boolean taken = false;

				selectedSlot = 0;

				if (plants[cursorRow][cursorCol] == null)
				{
					// With a single slot the plant is placed at once, without the selection strip.
					// In tutorial step 0, substep 9 insists on row 2 and earlier substeps ignore
					// the key.
					if (filledSlots == 1 && kind != BOARD_COLLECT)
					{
						if (tutorialActive && tutorial.step == 0)
						{
							if (tutorial.substep == 9)
							{
								if (cursorRow != 2)
									tutorial.say("Ehhh...\u2029What did I say? On the upper box!");

								else
								{
									tryPlantAtCursor();
									tutorial.advance();
								}
								return;
							}
							else if (tutorial.substep >= 9)
							{
								tryPlantAtCursor();
								return;
							}

							break;
						}

						tryPlantAtCursor();

						return;
					}

					// On the collect board, an empty queue means there is nothing to place.
					if (kind == BOARD_COLLECT)
					{
						boolean empty = true;

						for (int i = 0; i < slotTypes.length; i++)
						{
							if (slotTypes[i] != -1)
							{
								empty = false;
								break;
							}
						}
						if (empty)
							break;
					}

					state = STATE_SELECTING;
					break;
				}

				else if (plants[cursorRow][cursorCol] instanceof Pot && ((Pot) plants[cursorRow][cursorCol]).isFull())
				{
					// A full Pot is harvested for its value instead of opening the prompt. The
					// tutorial's step 5 blocks this until its first substep has passed.
					Pot p = (Pot) plants[cursorRow][cursorCol];

					if (tutorialActive && tutorial.step == 5)
					{
						if (tutorial.substep == 0)
							break;

						tutorial.advance();
					}

					taken = true;
					addDroplets(p.value());
				}

				// Any other occupied cell opens the dig prompt, with selectedSlot pointing at the
				// slot holding type 14 when a shield can be added.
				if (!taken)
				{
					hasShield = false;

					if (!plants[cursorRow][cursorCol].isShielded())
					{
						for (int i = 0; i < slotTypes.length; i++)
						{
							if (slotTypes[i] == 14)
							{
								selectedSlot = i;
								hasShield = true;
								break;
							}
						}
					}
					if (hasShield)
					{
						// With three answers, Yes and No are one Yes-width apart and Add shield
						// follows after a further gap.
						yesX = (width - (yesWidth + noWidth + shieldWidth + (2 * yesWidth))) >> 1;
						noX = yesX + (yesWidth << 1);
						shieldX = noX + yesWidth + noWidth;
					}

					else
					{
						// With two answers the gap is one Yes-width around the centre. Example:
						// width 240 and Yes 20 px wide give yesX 90 and noX 130.
						yesX = (width - yesWidth >> 1) - yesWidth;
						noX = width + yesWidth >> 1;
					}

					choice = 1;
					state = STATE_CONFIRM;
				}

				break;
			}

			default:
				break;
			}

			break;

		case STATE_SELECTING:

			switch (key)
			{
			case -3:
				// Slot choice wraps across the filled slots only.
				if (--selectedSlot < 0)
					selectedSlot = filledSlots - 1;

				break;

			case -4:
				if (++selectedSlot > filledSlots - 1)
					selectedSlot = 0;

				break;

			case -5:
			{
				if (tutorialActive && tutorial.step == 25)
					return;

				// Types 7 and 11 cannot be placed from the strip; they go only through selecting a
				// hole or a puddle.
				if (slotTypes[selectedSlot] == 7 || slotTypes[selectedSlot] == 11)
					return;

				placeSelectedPlant();
				break;
			}

			case -7:
				state = STATE_RUNNING;
				break;

			default:
				break;
			}
			break;

		case STATE_CONFIRM:

			switch (key)
			{

			case -3:
				if (--choice < 0)
				{
					if (hasShield)
						choice = 2;

					else
						choice = 1;
				}

				break;

			case -4:
				// The answer wraps over 0-1, or 0-2 when a shield is offered.
				if (++choice > (hasShield ? 2 : 1))
					choice = 0;

				break;

			case -5:
				// The plant may have gone while the prompt was open, and walls cannot be dug up.
				if (plants[cursorRow][cursorCol] == null || plants[cursorRow][cursorCol] instanceof Wall)
				{
					state = STATE_RUNNING;
					break;
				}

				if (choice == 0)
				{
					if (tutorialActive && tutorial.step == 2 && tutorial.substep == 1)
					{
						if (cursorRow != 2)
						{
							tutorial.say("Ehhh...\u2029What did I say? On the upper box!");
							return;
						}

						else
							tutorial.advance();
					}

					// Digging refunds half the plant's cost, rounded down, e.g. 75 returns 37. It
					// does not count as a lost plant.
					addDroplets(SpriteBank.cost(plants[cursorRow][cursorCol].typeId()) >> 1);
					synchronized (boardLock)
					{
						plants[cursorRow][cursorCol] = null;
					}
				}
				else if (choice == 2)
					placeSelectedPlant();

				state = STATE_RUNNING;
				break;

			default:
				break;
			}
			break;

		case STATE_GAME_OVER:
			GameMidlet.instance.destroyApp(true);
			return;

		case STATE_ITEM_SELECT:

			// -7 confirms the pick only when every slot is filled, and world 2 stage 8 also
			// demands a shield. The slot arrays are built here because initRows skipped them on
			// overflow. Any other key, or -7 with slots still empty, goes to the panel.
			if (key == -7)
			{
				if (itemPanel.allSlotsFilled())
				{
					if (world == 2 && stage == 8)
					{
						boolean shield = false;
						for (int i = 0; i < filledSlots; i++)
						{
							if (slotTypes[i] == 14)
								shield = true;
						}
						if (!shield)
						{
							GameMidlet.canvas.showDialog("This board is extremely difficult. Better to choose a shield!", OptionScrollPanel.okLabels, 0, false, false);
							return;
						}
					}
					itemPanel.release();
					itemPanel = null;

					for (int i = 0; i < filledSlots; i++)
					{
						slotLabels[i] = SpriteBank.cost(slotTypes[i]) + "";
						labelX[i] = SLOT_W - GameMidlet.smallFont.width(slotLabels[i]) >> 1;
						cooldowns[i] = SpriteBank.cooldown(slotTypes[i]) / (GameMidlet.landBought ? 2 : 1);
						slotImages[i] = GameMidlet.tintImage(SpriteBank.icon(slotTypes[i], true), GameMidlet.slotTint);
					}

					tooManySlots = false;
					GameMidlet.canvas.setSoftKeys(null, null);
					System.gc();
					startLevel();

					return;
				}
			}

			else if (key == -6 && GameMidlet.bookOfFighters && !tutorialActive)
			{
				background = null;
				System.gc();
				GameMidlet.instance.showBook();
				return;
			}

			itemPanel.handleKey(key);

			break;

		case STATE_MENU:
		case STATE_DIALOG:

			switch (key)
			{
			case -2:
				// Up and down wrap through the items of the menu or the shop.
				if (++menuIndex > menuItems.length - 1)
					menuIndex = 0;
				break;

			case -1:
				if (--menuIndex < 0)
					menuIndex = menuItems.length - 1;
				break;

			case -5:
				// Main menu: 0 restarts or offers saving, 1 shows the tasks, 2 opens the shop, 3
				// goes to the main menu after confirmation and 4 resumes. The integers passed to
				// showDialog identify the dialog whose answer is awaited.
				if (state == STATE_MENU)
				{
					switch (menuIndex)
					{

					case 0:

						if (GameMidlet.isRecordBoard() || GameMidlet.hasSavedGame)
						{
							GameMidlet.canvas.paintEveryFrame = true;
							GameMidlet.instance.startBoard(GameMidlet.replaying);
						}

						else
						{
							GameMidlet.canvas.showDialog("Turn on the option to save the game? This will be repeated any number of times " + boardOrdinal(GameMidlet.savedBoard) + " board.", new String[]
							{
								"Yes", "No, I will start " + (GameMidlet.savedBoard + 1) + " board", "Anuluj"
							}, 15, false, false);
						}
						return;

					case 1:

						showTaskDialog(false);

						return;

					case 2:
					{
						setMenuItems(GameStrings.shopLabels);
						state = STATE_DIALOG;
						menuIndex = 0;

						return;
					}
					case 3:

						menuConfirm =
								!GameMidlet.hasSavedGame && !GameMidlet.isRecordBoard();

						GameMidlet.canvas.showDialog(GameMidlet.replaying ? "Do you really want to go to the main menu?"

								: menuConfirm ? "Turning to the main menu you will lose your progress and start from " + boardOrdinal(GameMidlet.savedBoard) + " board this mission! Save the game?"

								: "Do you really want to go to the main menu? You will have to start again.",

									menuConfirm && !GameMidlet.replaying ? new String[]
									{
										"Yes",
										"No",
										"Anuluj"
									} : OptionScrollPanel.yesNoLabels, 14, false, false);

						GameMidlet.canvas.dialog.setSelectedIndex(menuConfirm ? 0 : 1);
						return;

					case 4:
					{
						resumeGame();
						break;
					}

					default:
						break;
					}

					return;
				}

				else
				{
					// Shop: 0 extra drops, 1 faster soil, 2 saving, 3 an extra slot when fewer
					// than 6 and the board is past world 0 stage 3, 4 back to the main menu with
					// the cursor on the shop item.
					switch (menuIndex)
					{
					case 0:
					{
						GameMidlet.canvas.showDialog("On each level you get " + startingDroplets() + " drops of water. Do you want to get a 50 or 150 more?", GameStrings.extraDropsOptions, 16, false, false);
						GameMidlet.canvas.dialog.setSelectedIndex(1);

						return;
					}
					case 1:
					{
						if (GameMidlet.landBought)
						{
							GameMidlet.canvas.showDialog("This afterburner has already bought", OptionScrollPanel.okLabels, 0, false, false);
							return;
						}

						GameMidlet.canvas.showDialog("Appropriate soil and plants will be 2x faster to regenerate. Want the ground?", OptionScrollPanel.yesNoLabels, 17, false, false);
						return;
					}
					case 2:
					{
						if (GameMidlet.hasSavedGame)
						{
							GameMidlet.canvas.showDialog("This afterburner has already bought", OptionScrollPanel.okLabels, 0, false, false);
							return;
						}

						GameMidlet.canvas.showDialog("Tired " + boardOrdinal(GameMidlet.savedBoard) + " board? Another record game" + (GameMidlet.nextIsRecordBoard() ? "" : " only") + " on board " + GameMidlet.nextRecordBoard() + ". Why bother, save your game now?", OptionScrollPanel.yesNoLabels, 18, false, false);
						return;
					}
					case 3:
					{
						int spots = maxSlots();
						if (spots < 6 && (world != 0 || stage >= 4))
						{
							GameMidlet.canvas.showDialog("Have " + spots + " " + (spots == 5 ? "slot\u00f3w" : "sloty") + " for development. You want to have one more?", OptionScrollPanel.yesNoLabels, 28, false, false);
							return;
						}

						GameMidlet.canvas.showDialog(spots >= 6 ? "Do you have a maximum quantity of slots." : "With this boost, you can use only the 5 board.", OptionScrollPanel.okLabels, 0, false, false);
						return;
					}
					case 4:
					{
						setMenuItems(GameStrings.screenLabels);
						state = STATE_MENU;
						menuIndex = 2;

						break;
					}
					default:
						break;
					}
				}

				break;

			default:
				break;
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Restores play after the menu. The background dropped on opening is rebuilt, and timers shift
	 * by the pause length unless a tutorial already has time frozen.
	 */
	public final void resumeGame()
	{
		background = buildMapImage();

		menuItems = null;
		labelOffsets = null;

		GameMidlet.canvas.paintEveryFrame = true;

		if (!tutorialActive)
			resumeTimers(false);

		else
			state = savedState;
	}

	/**
	 * Lays out the menu panel. Labels get a common width of the widest label plus 32, at least
	 * half the panel, and the free height is split evenly around them. Example: panel 200 high
	 * with 5 labels of 12 px gives spacing (200 - 60 - 14) / 6 = 21.
	 */
	private void setMenuItems(String[] labels)
	{
		menuItems = labels;
		labelOffsets = new int[menuItems.length];
		labelWidth = 0;

		for (int i = 0; i < labels.length; i++)
		{
			if (GameMidlet.smallFont.width(labels[i]) > labelWidth)
				labelWidth = GameMidlet.smallFont.width(labels[i]);

		}

		labelWidth += 32;

		if (labelWidth < GameCanvas.panelWidth >> 1)
			labelWidth = GameCanvas.panelWidth >> 1;

		for (int i = 0; i < labels.length; i++)
		{
			labelOffsets[i] = labelWidth - GameMidlet.smallFont.width(menuItems[i]) >> 1;
		}

		itemX = (GameCanvas.panelWidth - labelWidth) >> 1;
		itemSpacing = (GameCanvas.panelHeight - (labels.length * GameMidlet.smallFontHeight) - 14) / (labels.length + 1);

		panelX = GameCanvas.screenWidth - GameCanvas.panelWidth >> 1;
		panelY = GameCanvas.screenHeight - GameCanvas.panelHeight >> 1;
	}

	/**
	 * On normal boards it delegates to tryPlantAtCursor, which checks cost and cooldown. On the
	 * collect board placement is free. The used entry leaves the queue, which shifts left and
	 * recentres, e.g. {3,5,9,-1} with slot 1 used becomes {3,9,-1,-1}.
	 */
	private void placeSelectedPlant()
	{
		if (kind != BOARD_COLLECT)
		{
			tryPlantAtCursor();
			return;
		}

		synchronized (slotLock)
		{
			if (slotTypes[selectedSlot] == 11)
				coveredPuddles[cursorRow][cursorCol] = true;
			else
			{
				if (slotTypes[selectedSlot] == 14)
				{
					// A shield on an empty cell returns before any queue change, so the entry is
					// kept.
					if (plants[cursorRow][cursorCol] == null)
						return;

					plants[cursorRow][cursorCol].reinforce();
				}

				else
					placePlant(SpriteBank.create(slotTypes[selectedSlot]), cursorRow, cursorCol);
			}
			if (selectedSlot < 3)
			{
				for (int i = selectedSlot; i < 3; i++)
					slotTypes[i] = slotTypes[i + 1];
			}
			slotTypes[3] = -1;

			filledSlots--;

			slotsX = width - (filledSlots * SLOT_W + (filledSlots - 1) * SLOT_GAP) >> 1;

			state = STATE_RUNNING;
		}
	}

	/**
	 * Places the selected slot's plant at the cursor if the cell is free (or holds a plant for a
	 * shield), the droplets cover the cost and the cooldown has passed. It then charges the cost,
	 * restarts the cooldown and updates the board's objective counters.
	 */
	private void tryPlantAtCursor()
	{
		int slot = slotTypes[selectedSlot];

		int cost = SpriteBank.cost(slot);
		boolean ready = GameCanvas.currentTime - lastPlantedMillis[selectedSlot] >= cooldowns[selectedSlot];

		// On the first final board, types 3, 4 and 5 may not go in rows 1-4 right of column 4;
		// hint 25 explains this.
		if (world == 3 && stage == 0 && (slot == 5 || slot == 3 || slot == 4) && (cursorRow > 0 && cursorRow < 5) && cursorCol > 4)
		{
			showHint(25);
			return;
		}

		if ((plants[cursorRow][cursorCol] != null && slot != 14) || droplets < cost || !ready)
		{
			// A cooldown refusal without bought soil pauses and offers soil. If soil is owned, a
			// refusal for lack of droplets offers drops instead, and any other refusal does
			// nothing.
			if (!ready && !GameMidlet.landBought)
			{
				clearBoardImages();
				if (!tutorialActive)
					pauseGame();
				GameMidlet.canvas.showDialog("The herb is not regenerated yet! Appropriate soil and plant will be 2x faster?", OptionScrollPanel.yesNoLabels, 17, false, false);
				return;
			}

			if (droplets < cost)
			{
				clearBoardImages();
				if (!tutorialActive)
					pauseGame();

				GameMidlet.canvas.showDialog("You no longer have drop! Buy 50, 120 or 350 drops?", GameStrings.buyDropsOptions, 29, false, false);
				GameMidlet.canvas.dialog.setSelectedIndex(2);
			}

			return;
		}

		// A ladder on worlds 2 and 3 covers the puddle instead of placing a sprite. It still costs
		// and counts toward the ladder objectives.
		if (((world == 2 || world == 3) && slot == 11))
		{
			ladderCount++;
			if (world == 2 && stage == 1 && ladderCount >= 8 && !unlocked[1])
				unlockAchievement(2, 1, 1);
			if (world == 2 && stage == 6 && ladderCount >= 10 && !unlocked[2])
			{
				unlocked[2] = false;
				hintPending = true;
			}

			else if (world == 2 && stage == 8 && !unlocked[2] && ladderCount >= 7)
				unlockAchievement(2, 8, 2);

			coveredPuddles[cursorRow][cursorCol] = true;
		}

		else
		{
			if (slot == 14)
			{
				// A shield on an empty cell returns before charging.
				if (plants[cursorRow][cursorCol] == null)
					return;

				plants[cursorRow][cursorCol].reinforce();
			}

			else
				placePlant(SpriteBank.create(slot), cursorRow, cursorCol);
		}

		addDroplets(-cost);

		lastPlantedMillis[selectedSlot] = GameCanvas.currentTime;

		state = STATE_RUNNING;

		if (world == 0)
		{
			if (stage == 0)
			{
				if (slot == 0 || slot == 10)
					cropsHarvested++;
				if (cropsHarvested >= 3 && !unlocked[1])
					unlockAchievement(0, 0, 1);
			}

			else if (stage == 1 && slot == 1 && !unlocked[1])
				unlockAchievement(0, 1, 1);

			else if (stage == 2 && slot == 2)
			{
				pairCount++;
				if (pairCount >= 2 && !unlocked[1])
					unlockAchievement(0, 2, 1);
			}
			else if (stage == 7 && slot == 1)
			{
				gatherCount++;
				if (gatherCount >= 5 && !unlocked[2])
					unlockAchievement(0, 7, 2);
			}

			// This tutorial check runs after the plant is already placed and paid for.
			if (filledSlots > 1 && tutorialActive && tutorial.step == 0 && tutorial.substep == 9)
			{
				if (cursorRow != 2)
				{
					tutorial.say("Ehhh...\u2029What did I say? On the upper box!");
					return;
				}

				else
					tutorial.advance();
			}
		}

		else if (world == 1)
		{
			if (slot == 7)
				stoneCount++;

			// On these boards an objective needs repeated placements, e.g. world 1 stage 0 wins
			// objective 2 after three plants in column 3.
			if (stage == 0 && !unlocked[2])
			{
				if (cursorCol == 3)
				{
					if (++tapCount >= 3)
						unlockAchievement(1, 0, 2);
				}
			}

			else if (stage == 1 && stoneCount >= 5 && !unlocked[1])
				unlockAchievement(1, 1, 1);

			else if (stage == 2 && cursorRow == 1)
			{
				if (++waitCount > 3 && !unlocked[1])
				{
					unlocked[1] = false;
					hintPending = true;
				}
			}

			else if (stage == 3 && stoneCount >= 4 && !unlocked[2])
				unlockAchievement(1, 3, 2);

			else if (stage == 5)
			{
				if (cursorCol == 5 && !unlocked[2])
					unlockAchievement(1, 5, 2);
			}
			else if (stage == 6)
			{
				if (slot == 9)
					cropDropCount++;
				if (cropDropCount >= 5 && !unlocked[2])
					unlockAchievement(1, 6, 2);
			}
			else if (stage == 8)
			{
				if (slot == 10)
					ravenCount++;
				if (ravenCount >= 5 && !unlocked[1])
					unlockAchievement(1, 8, 1);
			}

		} else if (world == 2)
		{

			if (stage == 0)
			{
				if (coveredPuddles[cursorRow][cursorCol])
				{
					plantsOnCovers++;
					if (plantsOnCovers > 10 && !unlocked[1])
						unlockAchievement(2, 0, 1);
				}
				if (cursorRow == 3)
				{
					edgeCount++;
					if (edgeCount > 3 && !unlocked[2])
					{
						unlocked[2] = false;
						hintPending = true;
					}
				}

			}

			else if (stage == 1)
			{
				if (!unlocked[2] && slot != 11)
				{
					if (cursorCol == 3)
					{
						if (++tapCount >= 3)
							unlockAchievement(2, 1, 2);
					}
				}

			}
			else if (stage == 2 && !unlocked[2]
					&& slot == 11)
			{
				// World 2 stage 2 wins objective 2 once every blocked cell of the board is
				// covered.
				boolean allCovered = true;
				for (int i = 0; i < LevelData.blocked[world][stage].length; i++)
					for (int j = 0; j < LevelData.blocked[world][stage][i].length; j++)
						if (LevelData.blocked[world][stage][i][j] && !coveredPuddles[i][j])
							allCovered = false;

				if (allCovered)
					unlockAchievement(2, 2, 2);

			}

			else if (stage == 7
					&& !unlocked[2])
			{
				// World 2 stage 7 wins objective 2 once columns 0 and 1 are filled in all six
				// rows.
				boolean filled = true;
				for (int i = 0; i < 6; i++)
					if (plants[i][0] == null || plants[i][1] == null)
						filled = false;

				if (filled)
					unlockAchievement(2, 7, 2);
			}

			else if (stage == 8 && slot == 14)
			{
				if (!unlocked[1])
				{
					shieldUses++;
					if (shieldUses >= 8)
					{
						unlockAchievement(2, 8, 1);
					}
				}

				if (tutorialActive && tutorial.step == 23 && tutorial.substep == 9)
				{
					tutorial.advance();
					return;
				}
			}
		}
	}

	/**
	 * Shows the title, a line about the record board when saving is off, and the task list.
	 * STATE_WAITING stops the spawner and the slot strip while the boxes are shown.
	 */
	private void showMissionMenu()
	{
		background = null;
		System.gc();

		state = STATE_WAITING;

		TextBox titleBox = new TextBox((stage != 9 && world != 3 ? "Mission " + (world + 1) + " - Board " : "") + levelTitle(false), GameCanvas.panelWidth - 26, GameMidlet.largeFont);
		titleBox.style = 1;

		BaseScreen[] boxes;

		TextBox taskBox = new TextBox("Tasks: \u2029" + LevelData.taskText(world, stage), GameCanvas.panelWidth - 26 - 1, GameMidlet.smallFont);

		if (!GameMidlet.hasSavedGame && (world != 3 || stage != 1) && !GameMidlet.replaying)
		{
			TextBox recordBox = new TextBox((GameMidlet.isRecordBoard() ? "Board of record games" : "Another board game with a record of: " + GameMidlet.nextRecordBoard()) + "\n", GameCanvas.panelWidth - 26, GameMidlet.smallFont);
			recordBox.style = 1;

			boxes = new BaseScreen[]
			{
				titleBox, recordBox, taskBox
			};
		}

		else
			boxes = new BaseScreen[]
			{
				titleBox, taskBox
			};

		GameMidlet.canvas.showBoxes(boxes, OptionScrollPanel.okLabels, 2, false, true);
	}

	/**
	 * Marks the objective in this board's flags but looks up its text by the given world and
	 * stage.
	 */
	public final void unlockAchievement(int w, int s, int objective)
	{
		unlocked[objective] = true;
		GameMidlet.canvas.showMessage(GameStrings.missionObjectives[w][s][objective] + " - CLASSIFIED!", ACHIEVEMENT_COLOR);
	}

	/**
	 * Draws one frame according to state. Menus and the item picker replace the board entirely,
	 * and the title slide runs before play.
	 */
	public final void paintScreen(Graphics g)
	{
		if (state == STATE_PAUSED)
			return;

		if (state == STATE_MENU || state == STATE_DIALOG)
		{
			// The menu is drawn in panel coordinates, with two nested rounded rectangles as border
			// and fill.
			g.translate(panelX, panelY);

			g.setColor(0x53361d);
			GameMidlet.fillRoundRect(g, 0, 0, GameCanvas.panelWidth, GameCanvas.panelHeight, 8, 8);

			g.setColor(0x9e7745);
			GameMidlet.fillRoundRect(g, 2, 2, GameCanvas.panelWidth - 4, GameCanvas.panelHeight - 4, 8, 8);

			menuY = 7 + itemSpacing;

			for (int i = 0; i < menuItems.length; i++)
			{
				if (menuIndex == i)
				{
					g.setColor(0xdfb470);

					GameMidlet.drawFrame(g, 7, menuY, GameCanvas.panelWidth - 14, GameMidlet.smallFontHeight);
				}

				g.setColor(0x53361d);
				GameMidlet.drawFrame(g, itemX, menuY, labelWidth, GameMidlet.smallFontHeight);

				GameMidlet.smallFont.drawString(g, menuItems[i], itemX + labelOffsets[i], menuY, -1);

				menuY += itemSpacing + GameMidlet.smallFontHeight;
			}

			g.translate(-panelX, -panelY);
			return;
		}

		if (state == STATE_ITEM_SELECT)
		{
			itemPanel.paint(g);

			paintTutorial(g);

			return;
		}

		if (state == STATE_TRANSITION)
		{
			paintTransition(g, 0);
			return;
		}

		// Title slide: TRANSITION_OUT slides the title in over nine 30 ms steps, then TRANSITION
		// holds it for 3 s and COMPLETE slides it out to the left over the board. Example: width
		// 240 at step 1 gives 240 * 77 / 100 = 184 px.
		if (state == STATE_TRANSITION_OUT || state == STATE_TRANSITION_COMPLETE)
		{
			if (state == STATE_TRANSITION_COMPLETE)
				paintFrame(g);

			if (GameCanvas.currentTime - animStartMillis > FRAME_DELAY)
			{
				if (slideStep > slideSteps.length - 1)
				{
					// After the slide-out the board opens with the first tutorial, hint 3 or the
					// mission menu.
					if (state != STATE_TRANSITION_OUT)
					{
						title = null;

						if (world == 0 && stage == 0 && !hintSeen[0])
						{
							startLevel();
							return;
						}

						if (world == 0 && stage == 1 && !hintSeen[3])
						{
							state = STATE_RUNNING;
							showHint(3);
							return;
						}

						showMissionMenu();
						return;
					}

					else
					{
						lastTickMillis = GameCanvas.currentTime;
						state = STATE_TRANSITION;
						slideStep = 0;
					}
				}

				slideOffset = state == STATE_TRANSITION_OUT ? width * slideSteps[slideStep] / 100 : -(width * slideSteps[slideSteps.length - slideStep - 1]) / 100;

				slideStep++;
				animStartMillis = GameCanvas.currentTime;
			}

			paintTransition(g, slideOffset);

			return;
		}

		paintFrame(g);

		paintTutorial(g);
	}

	/**
	 * Runs the tutorial panel. Every 30 ms it takes one eased step in (state 0) or out (state 2),
	 * about 390 ms for 13 steps. After slide-in the text starts typing, and a timed substep
	 * advances once its delay has passed since the text was fully shown.
	 */
	private void paintTutorial(Graphics g)
	{
		if (tutorial != null)
		{
			animate:
			{
				if (GameCanvas.currentTime - tutorial.lastStepMillis >= SLIDE_STEP_DELAY && tutorial.state != 1)
				{
					tutorial.offset = tutorial.span * easeTable[tutorial.state == 2 ? tutorial.slideIndex : easeTable.length - tutorial.slideIndex - 1] / 100;

					if (++tutorial.slideIndex > easeTable.length - 1)
					{
						if (tutorial.state != 0)
						{
							tutorial.finished = true;
							break animate;
						}

						tutorial.offset = 0;
						tutorial.slideIndex = 0;

						tutorial.panel.startTyping(GameCanvas.currentTime);

						tutorial.state = 1;
					}

					tutorial.lastStepMillis = GameCanvas.currentTime;
				}

				// The delay clock starts only when the panel text is ready, so a long text gets
				// its full reading time.
				if (tutorial.state == 1 && tutorialDelays[tutorial.step][tutorial.substep] != -1 && tutorial.isWaiting())
				{
					if (tutorial.panel.isReady() && tutorial.waitStartMillis == -1)
						tutorial.waitStartMillis = GameCanvas.currentTime;

					if (tutorial.waitStartMillis != -1)
					{
						if (GameCanvas.currentTime - tutorial.waitStartMillis >= tutorialDelays[tutorial.step][tutorial.substep])
							tutorial.advance();
					}

				}

				if (tutorial.blinking)
				{
					if (GameCanvas.currentTime - tutorial.blinkMillis > 150)
					{
						tutorial.blinkOn = !tutorial.blinkOn;
						tutorial.blinkMillis = GameCanvas.currentTime;
					}
				}
			}

			tutorial.paint(g);

			// When the slide-out ends, the tutorial is dropped under stateLock and its step
			// decides what follows: steps 27 and 28 end the board, 3 opens the mission menu, 29
			// ends the tips, and the others except 7 shift the timers.
			if (tutorial.finished)
			{
				if (tutorial.step == 27 || tutorial.step == 28)
					noEnemies = true;

				synchronized (GameCanvas.stateLock)
				{
					final int tutStep = tutorial.step;

					if (tutorial != null)
						tutorial.release();

					tutorial = null;
					tutorialActive = false;

					if (tutStep == 3)
						showMissionMenu();

					else if (tutStep == 29)
						GameMidlet.instance.tipsEnded();

					else if (!(tutStep == 7 || tutStep == 29))
						resumeTimers(true);
				}

				return;
			}

		}
	}

	/**
	 * Advances the board one frame and draws it. It spawns enemies, checks loss limits, updates
	 * plants, enemies and projectiles row by row, draws the HUD and finally ends the board if a
	 * condition is met.
	 */
	private void paintFrame(Graphics g)
	{
		if (tutorialActive && tutorial.step == 29)
		{
			g.drawImage(background, 0, 0, 20);
			return;
		}

		if (state != STATE_GAME_OVER && state != STATE_WAITING && state != STATE_TRANSITION_COMPLETE && !tutorialActive)
		{
			// A wave row holds the row mode, the type, the spawn time in tenths of a second after
			// lastTickMillis, and the speed. Speed is divided by completed runs + 1, so 60 becomes
			// 30 on a second run.
			if (spawnIndex < GameMidlet.mapData.length)
			{
				long elapsed = GameCanvas.currentTime - lastTickMillis;
				short[] wave = GameMidlet.mapData[spawnIndex];

				if (wave[2] * 100 <= elapsed)
				{
					Sprite sp = (Sprite) SpriteBank.create(wave[1]);
					sp.speed = wave[3] / (GameMidlet.dropsSpent + 1);

					spawn:
					switch (wave[0])
					{
					case -2:

						// Spawn from one of the holes, more likely the further right it is.
						synchronized (mapLock)
						{
							// Mode -2 spawns from a hole when the board has any. The scan starts
							// at a random row and column 0-5 and walks forward up to 200 cells,
							// and each hole met is accepted with a chance that grows with its
							// column: 5% in column 0, 60% in column 4, 100% past column 5.
							int nonEmpty = 0;
							for (int i = 0; i < 6; i++)
							{
								for (int j = 0; j < 9; j++)
								{
									if (occupied[i][j])
									{
										nonEmpty++;
									}
								}
							}

							if (nonEmpty <= 0)
								sp.row = randomEnemyRow();

							else
							{
								int r = GameMidlet.randomBelow(6);
								int column = GameMidlet.randomBelow(6);
								int counter = 0;

								do
								{
									if (occupied[r][column])
									{
										int percent = GameMidlet.randomBelow(100);
										int spawnLimit = (column > 5 ? 100 : column > 4 ? 80 : column == 4 ? 60 : column == 3 ? 40 : column == 2 ? 30 : column == 1 ? 15 : 5);

										if (percent < spawnLimit)
										{
											sp.row = r;
											sp.x = sp.spawnX = GridLayout.cellX[r][column] - (sp.width >> 1);
											sp.phase = 3;
											break spawn;
										}
									}

									if (++column > 8)
									{
										column = 0;
										if (++r > 5)
											r = 0;
									}
								} while (++counter < 200);

								// No hole accepted within 200 cells falls back to a random row.
								sp.row = randomEnemyRow();
							}
						}

						break;

					case -1:
						sp.row = randomEnemyRow();
						break;

					default:
						sp.row = wave[0];
						break;
					}

					int row = sp.row;

					sp.y = GridLayout.rowY[row] + (GridLayout.rowHeight[row] >> 1) - sp.height;

					if (sp instanceof Ghost)
					{
						// Ghosts stand on a random column 0-3 like a plant, rather than entering
						// from the right edge.
						sp.col = GameMidlet.randomBelow(4); // Start at random column

						sp.x = GridLayout.cellX[sp.row][sp.col] - (sp.width >> 1);
						sp.y = GridLayout.rowY[row] + STAND_Y_OFFSET - sp.height;
					}

					else if (sp.phase != 3)
						sp.x = sp.spawnX = width;

					synchronized (vectorLock)
					{
						enemyRows[row].addElement(sp);
					}

					// Projectiles in the row re-aim, so they can pick the new enemy if it is
					// nearer.
					retargetRow(sp.row);

					spawnIndex++;
					updateLabels();
				}
			}

			else if (kind != BOARD_MISSILE)
			{
				// Once the list is spent, the board ends when every row is empty. The first board
				// shows hint 27 instead, and the last board starts the fireworks and hint 28.
				noEnemies = true;

				for (int i = 0; i < enemyRows.length; i++)
				{
					if (enemyRows[i].size() > 0)
					{
						noEnemies = false;
						break;
					}
				}

				if (world == 0 && stage == 0 && noEnemies && !hintSeen[27])
				{
					noEnemies = false;
					showHint(27);
				}

				else if (world == 3 && stage == 1 && noEnemies && !hintSeen[28])
				{
					noEnemies = false;

					bugsActive = true;
					flyDead = new boolean[MAX_FLY_COUNT];
					flyX = new int[MAX_FLY_COUNT];
					flyY = new int[MAX_FLY_COUNT];
					flyPeak = new int[MAX_FLY_COUNT];
					flyVx = new int[MAX_FLY_COUNT];
					flyVy = new int[MAX_FLY_COUNT];
					flyColor = new int[MAX_FLY_COUNT];
					flyStart = new long[MAX_FLY_COUNT];

					for (int i = 0; i < plants.length; i++)
					{
						for (int j = 0; j < plants[i].length; j++)
						{
							if (plants[i][j] != null)
								plants[i][j].celebrate();
						}
					}

					showHint(28);
				}

			}

			else
			{
				// The missile board restarts its spawn list from row 72. The clock is backdated so
				// row 71's time has passed and later rows keep their spacing. This branch never
				// sets noEnemies.
				spawnIndex = 72;
				lastTickMillis = GameCanvas.currentTime - GameMidlet.mapData[71][2] * 100;
			}

			// Collect-board delivery: each schedule row is a plant index (or -1 for random) and a
			// time in tenths of a second. A random index from 0-8 moves forward to the first
			// usable plant, so at least one must be usable.
			if (kind == BOARD_COLLECT && taskStep < LevelData.waves[world].length)
			{
				long elapsed = GameCanvas.currentTime - lastTickMillis;
				if (LevelData.waves[world][taskStep][1] * 100 <= elapsed)
				{
					int p = LevelData.waves[world][taskStep][0];

					if (p == -1)
					{
						p = GameMidlet.randomBelow(9);

						if (!isPlantSlotUsable(p))
						{
							do
							{
								p++;

								if (p > plantAvailable.length - 1)
									p = 0;
							} while (!isPlantSlotUsable(p));
						}
					}

					// The plant fills the first empty entry and filledSlots is recounted. With a
					// full queue the delivery is lost, but taskStep still advances.
					synchronized (slotLock)
					{
						filledSlots = 0;

						boolean placed = false;
						for (int j = 0; j < slotTypes.length; j++)
						{
							if (slotTypes[j] == -1)
							{
								if (!placed)
								{
									slotTypes[j] = p;
									placed = true;
								}
								else
									continue;
							}
							filledSlots++;
						}

						slotsX = width - (filledSlots * SLOT_W + (filledSlots - 1) * SLOT_GAP) >> 1;
					}

					taskStep++;
				}
			}

		}

		// Too many lost plants ends the mission.
		switch (world)
		{
		// Loss limits per board: at the limit the objective is failed and the board ends, e.g. the
		// 18th lost plant on world 2 stage 5.
		case 0:
			if (stage == 5)
			{
				if (plantsPlaced >= 8)
				{
					unlocked[1] = false;
					hintPending = true;
				}

			}

			else if (stage == 8 && plantsPlaced >= 10)
			{
				unlocked[2] = false;
				hintPending = true;
			}

			break;

		case 1:
			if (stage == 0)
			{
				if (plantsPlaced >= 6)
				{
					unlocked[1] = false;
					hintPending = true;
				}
			}

			else if (stage == 3)
			{
				if (plantsPlaced >= 12)
				{
					unlocked[1] = false;
					hintPending = true;
				}
			}

			else if (stage == 8 && plantsPlaced >= 25)
			{
				unlocked[2] = false;
				hintPending = true;
			}

			break;

		case 2:
			if (stage == 5 && plantsPlaced >= 18)
			{
				unlocked[1] = false;
				hintPending = true;
			}
			break;

		default:
			break;
		}

		paintBackground(g);

		if (world == 1 || world == 2 || world == 3)
			paintHoles(g);

		// In each row the cursor is drawn before the row's sprites and the selector after them, so
		// it frames the cell above and below its contents.
		for (int i = 0; i < 6; i++)
		{
			if (i == cursorRow)
				paintCursor(g);

			synchronized (boardLock)
			{
				for (int j = 0; j < 9; j++)
				{
					if (plants[i][j] != null)
					{
						if (!tutorialActive)
						{
							// Plants update only outside tutorials, and a removed Bomb is cleared
							// from the grid in the same pass.
							plants[i][j].update();

							if (plants[i][j] instanceof Bomb && ((Bomb) plants[i][j]).removed)
							{
								plants[i][j] = null;
								continue;
							}
						}

						plants[i][j].paint(g);
					}
				}
			}

			synchronized (vectorLock)
			{
				for (int j = 0; j < enemyRows[i].size(); j++)
				{
					Sprite sp = (Sprite) enemyRows[i].elementAt(j);

					if (!tutorialActive)
						sp.update();

					// A leaving enemy moves to the row below when movingRight, else to the row
					// above. Both rows re-aim. On world 2 stage 6, the first 20 moves count down
					// in a message and the 20th wins objective 1.
					if (sp.leaving)
					{
						enemyRows[i].removeElementAt(j);
						j--;

						sp.row = (sp.movingRight ? i + 1 : i - 1);
						enemyRows[sp.row].addElement(sp);
						sp.leaving = false;

						retargetRow(i);
						retargetRow(sp.row);

						spiritMoves++;

						if (world == 2 && stage == 6)
						{
							if (spiritMoves >= 20 && !unlocked[1])
								unlockAchievement(2, 6, 1);

							else
							{
								int left = 20 - spiritMoves;
								if (left >= 0)
									GameMidlet.canvas.showMessage("Spirits to change the track: " + left, 0xCCA600);
							}
						}

					}

					else
					{
						// On world 1 stage 6, any enemy not spawned from a hole that passes column
						// 2's centre fails objective 1 and ends the board.
						if (world == 1 && stage == 6 && unlocked[1] && sp.phase != 3 && sp.x < GridLayout.cellX[sp.row][2])
						{
							unlocked[1] = false;
							hintPending = true;
						}

						sp.paint(g);

						if (sp instanceof Missile)
						{
							// An exploded missile breaks the shield of the plant in its cell, or
							// else destroys it, and then leaves the row.
							if (((Missile) sp).exploded)
							{
								if (plants[sp.cellRow][sp.cellCol] != null)
								{
									if (plants[sp.cellRow][sp.cellCol].isShielded())
										plants[sp.cellRow][sp.cellCol].breakShield();

									else
									{
										onPlantLost(plants[sp.cellRow][sp.cellCol]);
										synchronized (boardLock)
										{
											plants[sp.cellRow][sp.cellCol] = null;
										}
									}
								}

								enemyRows[i].removeElementAt(j);
								retargetRow(i);
								j--; // Repeat current index.
								continue;
							}
						}

						else if (sp instanceof Ghost && ((Ghost) sp).gone)
						{
							((Ghost) sp).label = null;
							// A gone Ghost leaves its row without any reward.
							enemyRows[i].removeElementAt(j);
							j--;
							continue;
						}

						if (!tutorialActive)
						{
							// An enemy past the left edge costs a life except on the missile-elite
							// board. Two boards win an objective the first time this happens.
							// Exactly 0 lives opens the strengthen dialog, and a further loss
							// gives -1, which ends the board.
							if (sp.x + sp.width <= 0)
							{
								enemyRows[i].removeElementAt(j);
								j--;

								if (world == 0 && stage == 6 && !unlocked[1])
									unlockAchievement(0, 6, 1);

								if (world == 2 && stage == 2 && !unlocked[1])
									unlockAchievement(2, 2, 1);

								if (kind != BOARD_MISSILE_ELITE)
								{
									setLives(lives - 1);

									if (lives == 0)
										outOfLives = true;
								}

							}

							else if (!(sp instanceof Spectre))
								collideEnemy(sp, i);
						}

					}
				}
			}

			if (i == cursorRow)
				paintSelector(g);
		}

		paintProjectiles(g);
		paintFloatingTexts(g);

		if (state == STATE_CONFIRM)
		{
			// The prompt answers are drawn one line below the question, with a red box around the
			// current choice.
			GameMidlet.smallFont.drawString(g, "Dig a creeper?", questionX, questionY, -1);
			GameMidlet.smallFont.drawString(g, "Yes", yesX, questionY + GameMidlet.smallFontHeight + 3, -1);
			GameMidlet.smallFont.drawString(g, "No", noX, questionY + GameMidlet.smallFontHeight + 3, -1);
			if (hasShield)
				GameMidlet.smallFont.drawString(g, "Add shield", shieldX, questionY + GameMidlet.smallFontHeight + 3, -1);

			g.setColor(0xff0000);

			if (choice == 0)
				g.drawRect(yesX, questionY + GameMidlet.smallFontHeight + 3 - 1, yesWidth + 2, GameMidlet.smallFontHeight + 2);

			else if (choice == 1)
				g.drawRect(noX - 1, questionY + GameMidlet.smallFontHeight - 1 + 3, noWidth + 2, GameMidlet.smallFontHeight + 2);

			else
				g.drawRect(shieldX - 1, questionY + GameMidlet.smallFontHeight + 3 - 1, shieldWidth + 2, GameMidlet.smallFontHeight + 2);
		}

		else if (state != STATE_WAITING && state != STATE_TRANSITION_COMPLETE)
		{
			// Slots are hidden while the prompt shows. When selecting, the selector image marks
			// the chosen slot 35 px per step from slotsX.
			paintSlots(g);

			if (state == STATE_SELECTING)
			{
				g.drawImage(icons[2], GameCanvas.screenWidth - 3, 3, 24);
				g.drawImage(selector, slotsX + selectedSlot * (SLOT_W + SLOT_GAP) - 1, height - SLOT_H - GameMidlet.smallFontHeight - 1, 20);
			}
		}

		// Toggles blinkOn, keeping it on for 1000 ms and off for 300 ms.
		if ((blinkTimer || blinkDroplets || blinkWave) && GameCanvas.currentTime - blinkAt > (blinkOn ? 1000 : 300))
		{
			blinkAt = GameCanvas.currentTime;
			blinkOn = !blinkOn;
		}

		if (kind != BOARD_COLLECT && (!blinkWave || (blinkWave && blinkOn)))
		{
			g.drawImage(icons[0], 3, 3, 20);
			GameMidlet.largeFont.drawString(g, dropletCountText, 3 + GridLayout.iconSize[0] + 1, 3 + textY, -1);
		}

		if (kind != BOARD_MISSILE_ELITE && (!blinkTimer || (blinkTimer && blinkOn)))
		{
			g.drawImage(icons[3], 3, height - 3 - GridLayout.iconSize[3], 20);
			GameMidlet.largeFont.drawString(g, dropletText, 3 + GridLayout.iconSize[3] + 1, height - GridLayout.iconSize[3] - 3 + textY, -1);
		}

		if (kind != BOARD_MISSILE && (!blinkDroplets || (blinkDroplets && blinkOn)))
		{
			BitmapFont font = GameMidlet.largeFont;

			String label;

			if (kind != BOARD_FINAL)
				label = waveText;

			else
			{
				if (tutorialActive)
					label = "";

				else
				{
					// Timed board: three minutes to survive.
					int left = 180 - (int) (GameCanvas.currentTime - lastTickMillis) / 1000;

					// The final board counts down 180 s from lastTickMillis, and at zero it wins
					// objective 1 and ends. Example: 125 s left shows "2:05", and 45 s shows "45
					// ".
					if (left <= 0)
					{
						unlocked[1] = true;
						hintPending = true;
						label = "0 ";
					}

					else
					{
						int m = left / 60;
						int s = left % 60;
						label = (m == 0 ? s + " " : m + (s < 10 ? ":0" : ":") + s);
					}
				}

			}

			font.drawString(g, label, waveTextX + 1 + GridLayout.iconSize[3], 3 + textY, -1);

			if (kind != BOARD_FINAL)
				g.drawImage(icons[4], waveTextX, 3, 20);
		}

		// Anchor 40 is BOTTOM|RIGHT, pinning the icon to the bottom-right corner.
		g.drawImage(icons[1], GameCanvas.screenWidth - 3, GameCanvas.screenHeight - 3, 40);

		if (bugsActive)
			paintFlies(g);

		// Lives at exactly 0 pause the game and offer the strengthen dialog first. Otherwise the
		// board ends on lives below 0, no enemies or hintPending, once popups have finished and no
		// tutorial runs.
		if (outOfLives && !tutorialActive)
		{
			clearBoardImages();

			outOfLives = false;
			pauseGame();

			GameMidlet.canvas.showDialog("Your Kingdom barely languished. Another enemy and you will need "
					+ (!GameMidlet.hasSavedGame && !GameMidlet.isRecordBoard() ? "start from " + (GameMidlet.savedBoard + 1) + " board." : "play on the board from the beginning.")
					+ "Stop the attack the next ghost! While strengthening the spirits?", GameStrings.strengthenOptions, 5, false, false);
			GameMidlet.canvas.dialog.setSelectedIndex(2);
		}

		else if ((lives < 0 || noEnemies || hintPending) && floatingTexts.size() == 0 && !tutorialActive)
			finishMission();

		if (state == STATE_RUNNING && world == 0 && stage == 0 && !hintSeen[0])
		{
			showHint(0);
		}
	}

	/**
	 * Drops the largest images to free memory before a dialog. paintBackground, paintCursor and
	 * paintHoles reload them when they are next drawn.
	 */
	private void clearBoardImages()
	{
		holeFrames = null;

		selFrames = null;
		background = null;

		System.gc();
	}

	/**
	 * Fireworks after the last board. Up to 15 rockets rise, each burst into 40 particles, and the
	 * arrays are compacted each frame. Positions and velocities are fixed point with 1024 units
	 * per pixel, and y is measured up from the bottom edge.
	 */
	private void paintFlies(Graphics g)
	{
		if (flyCount < 15 && GameMidlet.randomBelow(100) < 25)
		{
			// Rockets start 15 px or more from either side. Those in the outer quarters get their
			// x velocity turned inward.
			flyX[flyCount] = GameMidlet.randomBelow(width - 30) + 15 << 10;
			flyY[flyCount] = 0;

			flyPeak[flyCount] = 0;

			flyVx[flyCount] = GameMidlet.randomBelow(30) - 15 << 10;

			if ((flyX[flyCount] < width >> 2 << 10 && flyVx[flyCount] < 0) || (flyX[flyCount] > (width >> 1) + (width >> 2) << 10 && flyVx[flyCount] > 0))
				flyVx[flyCount] = -flyVx[flyCount];

			flyVy[flyCount] = 64 - GameMidlet.randomBelow(15) << 10;

			flyColor[flyCount] = GameMidlet.randomBelow(11);
			flyStart[flyCount] = GameMidlet.now();

			flyCount++;
		}

		for (int fly = 0; fly < flyCount; fly++)
		{
			// Time runs three times faster than the clock, and dividing by 1000 makes the formula
			// x0 + vx t, y0 + vy t - g t^2 / 2 with t in scaled seconds.
			long t = (GameMidlet.now() - flyStart[fly]) * FLY_SPEED / 100;
			int x = (int) ((flyVx[fly] * t + flyX[fly] * 1000) / 1000);
			int y = (int) (((-FLY_GRAVITY * t * t) / 1000 / 2 + flyVy[fly] * t + flyY[fly] * 1000) / 1000);

			if (y > flyPeak[fly])
				flyPeak[fly] = y;

			else if (flyPeak[fly] == Integer.MAX_VALUE)
			{
				// Particles carry Integer.MAX_VALUE as their peak, so they never take the rocket
				// branches and die after about 3000 scaled time, give or take 500.
				if (t > FLY_LIFETIME + GameMidlet.randomBelow(1000) - 500)
					flyDead[fly] = true;
			}

			else if (flyPeak[fly] - y > FLY_RISE_THRESHOLD)
			{
				// Burst into particles once past the top.
				flyDead[fly] = true;

				// Each particle starts at the burst point with the rocket's current velocity (vy -
				// g t) plus a random spread, and its own clock starts now.
				for (int particle = 0; particle < FLY_EXPLOSION_PARTICLES; particle++)
				{
					flyX[flyCount] = x;
					flyY[flyCount] = y;

					flyPeak[flyCount] = Integer.MAX_VALUE;

					flyVx[flyCount] = flyVx[fly] + (GameMidlet.randomBelow(42) - 21 << 10);
					flyVy[flyCount] = (int) ((-FLY_GRAVITY * t + flyVy[fly] * 1000) / 1000) + (GameMidlet.randomBelow(60) - 21 << 10);

					flyColor[flyCount] = GameMidlet.randomBelow(11);
					flyColor[flyCount] = flyColor[flyCount] + GameMidlet.randomBelow(3) * 11;

					flyStart[flyCount] = GameMidlet.now();
					flyCount++;
				}
			}

			if (x >= 0 && x <= width << 10 && y >= 0)
			{
				g.setColor(flyPalette[flyColor[fly]]);

				GameMidlet.drawFrame(g, (x >> 10) - 1, height - 1 - (y >> 10) - 1, 3, 3);
			}

			else
				flyDead[fly] = true;

		}

		// Compact the particle arrays, dropping dead entries.
		int live = 0;

		// Compaction drops dead entries and moves live ones forward in order, decrementing
		// flyCount for each dead one.
		for (int i = 0; i < MAX_FLY_COUNT; i++)
		{
			if (flyDead[i])
			{
				flyCount--;
				flyDead[i] = false;
			}

			else
			{
				flyX[live] = flyX[i];
				flyY[live] = flyY[i];

				flyPeak[live] = flyPeak[i];

				flyVx[live] = flyVx[i];
				flyVy[live] = flyVy[i];

				flyColor[live] = flyColor[i];

				flyStart[live] = flyStart[i];

				live++;
			}
		}
	}

	/**
	 * Fills the screen in black and draws the title, both shifted by offset. After 3 s of
	 * TRANSITION it switches to TRANSITION_COMPLETE to start the slide-out.
	 */
	private void paintTransition(Graphics g, int offset)
	{
		g.setColor(0);
		GameMidlet.drawFrame(g, offset, 0, width, height);

		GameMidlet.largeFont.drawString(g, title, titleX + offset, titleY, -1);

		if (GameCanvas.currentTime - lastTickMillis > 3000 && state == STATE_TRANSITION)
			state = STATE_TRANSITION_COMPLETE;
	}

	public final void addFloatingText(int x, int row, int points, int drop, boolean centered)
	{
		synchronized (floatLock)
		{
			// Starts at the row centre, or STAND_Y_OFFSET below the row top, raised by half of
			// drop. onEnemyKilled passes the sprite height, so text starts half a sprite above the
			// row centre.
			Popup text = new Popup(x, GridLayout.rowY[row] + (centered ? GridLayout.rowHeight[row] >> 1 : STAND_Y_OFFSET) - (drop >> 1), points);
			floatingTexts.addElement(text);
		}
	}

	/**
	 * Popups age only outside tutorials, and finished ones are removed with the index stepped
	 * back.
	 */
	private void paintFloatingTexts(Graphics g)
	{
		if (floatingTexts.size() <= 0)
			return;

		synchronized (floatLock)
		{
			for (int i = 0; i < floatingTexts.size(); i++)
			{
				Popup text = (Popup) floatingTexts.elementAt(i);
				if (!tutorialActive)
					text.update();
				text.paint(g);

				if (text.isDone() && !tutorialActive)
				{
					floatingTexts.removeElementAt(i);
					i--;
				}
			}
		}
	}

	/**
	 * Holes show on occupied cells in worlds 1 and 3, and puddles on blocked cells in worlds 2 and
	 * 3, with planks 7 px higher when covered. Anchor 0x03 centres each image on the cell point.
	 */
	public final void paintHoles(Graphics g)
	{
		synchronized (mapLock)
		{
			for (int i = 0; i < 6; i++)
			{
				for (int j = 0; j < 9; j++)
				{
					if ((world == 1 || world == 3) && occupied[i][j])
					{
						if (holeFrames == null)
							holeFrames = GameMidlet.splitFrames(GameMidlet.loadImage("dziura"), 3, 36);

						g.drawImage(holeFrames[0], GridLayout.cellX[i][j], GridLayout.rowY[i], 0x03);
					}

					if ((world == 2 || world == 3) && LevelData.blocked[world][stage][i][j])
					{
						g.drawImage(puddle, GridLayout.cellX[i][j], GridLayout.rowY[i], 0x03);

						if (coveredPuddles[i][j])
							g.drawImage(planks, GridLayout.cellX[i][j], GridLayout.rowY[i] - 7, 0x03);
					}
				}
			}
		}
	}

	/**
	 * A plant may be delivered on the collect board if it is available and not type 1. Type 7 is
	 * allowed only on world 1 and type 11 only on world 2, e.g. world 3 excludes both.
	 */
	private boolean isPlantSlotUsable(int pos)
	{
		if (plantAvailable[pos] && plantIds[pos] != 1 && (world == 1 || pos != 7) && (world == 2 || pos != 11))
			return true;

		return false;
	}

	/**
	 * onEnemyKilled removes each enemy from its row, so taking element 0 until a row is empty
	 * clears it. Each kill still pays droplets and score.
	 */
	public final void removeAllEnemies()
	{
		for (int i = 0; i < enemyRows.length; i++)
		{
			while (0 < enemyRows[i].size())
			{
				onEnemyKilled((Sprite) enemyRows[i].elementAt(0));
			}
		}
	}

	/**
	 * The first mission's early boards spawn only in their open rows: rows 2..3 on stage 0 and
	 * rows 1..4 on stage 1.
	 */
	private static int randomEnemyRow()
	{
		// Other boards draw uniformly from rows 0-5.
		if (world == 0 && stage == 0)
			return GameMidlet.random.nextInt(2) + 2;
		else if (world == 0 && stage == 1)
			return GameMidlet.random.nextInt(4) + 1;
		else
			return GameMidlet.random.nextInt(6);
	}

	/**
	 * Ends the board: lives below 0 fail objective 0, and only a board with every objective won
	 * scores and gets stars. Otherwise the task dialog offers a retry.
	 */
	private void finishMission()
	{
		if (lives < 0)
			unlocked[0] = false;

		boolean allUnlocked = true;
		for (int i = 0; i < unlocked.length; i++)
			if (!unlocked[i])
				allUnlocked = false;

		state = STATE_GAME_OVER;

		holeFrames = null;
		slotImages = null;
		selector = null;
		puddle = null;
		background = null;
		extraImage = null;
		overlay = null;

		System.gc();

		int stars;

		if (allUnlocked)
		{
			// The lives term adds 300 per life above start - 1: no life lost with 10 to start
			// gives +300, and losing two gives -300. Each lost plant costs 200, surviving plants
			// cost their missing hp, and each droplet left adds 10.
			int comparedLives = lives + 1;
			addScore(-((LevelData.startLives[world][stage] - comparedLives) * 300));
			addScore(-(plantsPlaced * 200));

			for (int i = 0; i < 6; i++)
			{
				for (int j = 0; j < 9; j++)
				{
					if (plants[i][j] != null)
					{
						addScore(-(plants[i][j].maxHp() - plants[i][j].hp));
					}
				}
			}

			addScore(droplets * 10);

			// Only a better star count replaces the stored best.
			if ((stars = LevelData.stars(world, stage, score)) > GameMidlet.stars[world][stage])
				GameMidlet.stars[world][stage] = stars;

			// The final board counts a completed run, returns to the first board, saves and shows
			// the closing dialog 38.
			if (world == 3 && stage == 1)
			{
				GameMidlet.dropsSpent++;

				world = 0;
				GameMidlet.savedWorld = 0;
				stage = 0;
				GameMidlet.savedBoard = 0;
				GameMidlet.saveRecord(0);

				GameMidlet.canvas.showDialog("Well done, you managed to complete all the missions. Want more? Play Again", OptionScrollPanel.okLabels, 38, false, false);

				return;
			}

			levelResult = new LevelResult(stars);
			levelResult.style = 1;

			BaseScreen[] boxes = new BaseScreen[3];

			boxes[0] = new TextBox("Mission completed!", GameCanvas.panelWidth - 26 - 1, GameMidlet.smallFont);

			boxes[1] = levelResult;

			StringBuffer sb = new StringBuffer();

			String gift = "";
			String bonusMessage = "";

			if (!GameMidlet.replaying && LevelData.gifts[world][stage] != null && GameMidlet.dropsSpent <= 0)
			{
				int spots = maxSlots();

				// On three boards the king's gift is 5 extra startup droplets if maxSlots has
				// reached 4, 5 or 6. Otherwise the gift text from LevelData is shown.
				if (world == 0 && stage == 5)
				{
					if (spots >= 4)
					{
						GameMidlet.dropsCount += 5;
						gift = "Gift of the King: Additional 5 droplets on startup\u2029";
					}
				}
				else if (world == 1 && stage == 1)
				{
					if (spots >= 5)
					{
						GameMidlet.dropsCount += 5;
						gift = "Gift of the King: Additional 5 droplets on startup\u2029";
					}
				}
				else if (world == 2 && stage == 3)
				{
					if (spots >= 6)
					{
						GameMidlet.dropsCount += 5;
						gift = "Gift of the King: Additional 5 droplets on startup\u2029";
					}
				}

				if (gift.length() == 0)
					gift = "A gift from the king: " + LevelData.gifts[world][stage] + "\n";
			}

			sb.append(gift);

			// The star bonus is kept for the next board when stars exceed 1 and the player is not
			// replaying. On stage 8 only 5 stars qualify.
			if (stars > 1)
			{
				if (!GameMidlet.replaying && (stage != 8 || stars >= 5))
				{
					bonusStars = stars;
					bonusPending = true;

					bonusMessage = stars < 5 ? "Bonus for stars: " + (stars * BONUS_PER_STAR) + " droplets" : "Bonus for stars: Cactus";
				}
			}

			boxes[2] = new TextBox(sb.append(bonusMessage).toString(), GameCanvas.panelWidth - 26 - 1, GameMidlet.smallFont);

			// Under 5 stars the result also offers "Again".
			GameMidlet.canvas.showBoxes(boxes, stars < 5 ? new String[]
			{
				"OK",
				"Again"
			} : OptionScrollPanel.okLabels, 1, false, false);

			GameMidlet.advanceSavedBoard();

			GameMidlet.canvas.dialog.enabled = false;

			return;
		}

		showTaskDialog(true);

	}

	/**
	 * Shows the task list with either a retry question (dialog 3) or an offer to skip the board
	 * (dialog 35). When replaying, only OK is offered.
	 */
	private void showTaskDialog(boolean failed)
	{
		TextBox taskBox = new TextBox("Tasks: \u2029", GameCanvas.panelWidth - 26, GameMidlet.smallFont);
		taskBox.style = 1;

		taskDialog = new TaskDialog(this, world, stage);

		GameMidlet.canvas.showBoxes(new BaseScreen[]
		{
			taskBox,
			taskDialog,
			new TextBox(failed ? (GameMidlet.replaying ? "Will you try again?"
					: "Avoid tasks and imprest board of 5 Stars!" + (!GameMidlet.hasSavedGame && !GameMidlet.isRecordBoard()
							? "Otherwise you go back to " + boardOrdinal(GameMidlet.savedBoard) + " the board, save the game is only on board " + GameMidlet.nextRecordBoard() + "." : ""))
					: (GameMidlet.replaying ? "" : "Bypass the task (the board will be credited 5) and move to the next?"), GameCanvas.panelWidth - 26 - 1, GameMidlet.smallFont)
		}, failed ? OptionScrollPanel.yesNoLabels : GameMidlet.replaying ? OptionScrollPanel.okLabels : new String[]
		{
			"Skip", "Back"
		}, failed ? 3 : 35, false, false);

		GameMidlet.canvas.dialog.enabled = false;
	}

	/**
	 * Board 3 takes the second ordinal word, board 6 the third, and every other board the first.
	 */
	public static String boardOrdinal(int board)
	{
		switch (board)
		{
		case 3:
			return GameStrings.ordinalWords[1];
		case 6:
			return GameStrings.ordinalWords[2];
		default:
			return GameStrings.ordinalWords[0];
		}
	}

	/**
	 * Rebuilds the map image if a memory cleanup dropped it. Anchor 0 is taken as TOP|LEFT.
	 */
	void paintBackground(Graphics g)
	{
		if (background == null)
			background = buildMapImage();

		g.drawImage(background, 0, 0, 0);
	}

	/**
	 * Cycles cursor frames 0-2 every 120 ms but freezes them while selecting. Anchor 0x21 puts the
	 * frame's bottom-centre at the cell centre, half a row down.
	 */
	void paintCursor(Graphics g)
	{
		if (state != STATE_SELECTING && GameCanvas.currentTime - animStartMillis > SELECTOR_FRAME_DELAY)
		{
			if (++selFrame > 2)
				selFrame = 0;

			animStartMillis = GameCanvas.currentTime;
		}

		if (selFrames == null)
			selFrames = GameMidlet.splitFrames(GameMidlet.loadImage("sel"), 6, 39);

		g.drawImage(selFrames[selFrame], GridLayout.cellX[cursorRow][cursorCol], GridLayout.rowY[cursorRow] + (GridLayout.rowHeight[cursorRow] >> 1), 0x21);
	}

	/**
	 * Uses frames 3-5 with the cursor's current frame index, so both animate together.
	 */
	public final void paintSelector(Graphics g)
	{
		if (selFrames == null)
			selFrames = GameMidlet.splitFrames(GameMidlet.loadImage("sel"), 6, 39);

		g.drawImage(selFrames[3 + selFrame], GridLayout.cellX[cursorRow][cursorCol], GridLayout.rowY[cursorRow] + (GridLayout.rowHeight[cursorRow] >> 1), 0x21);
	}

	/**
	 * For each plant whose span from x to x + width - 10 contains the enemy's x, it runs a single
	 * chain of type checks and then lets a walking enemy attack. A Flier meets the Flier branch,
	 * not the Cannon branch.
	 */
	private void collideEnemy(Sprite sp, int row)
	{
		for (int column = 0; column < plants[row].length; column++)
		{
			if (plants[row][column] == null || plants[row][column] instanceof Bomb)
				continue;

			if (sp.x < plants[row][column].x || sp.x >= plants[row][column].x + plants[row][column].width - HIT_MARGIN)
				continue;

			if (plants[row][column] instanceof Wall)
			{
				// A Wall whose blocks() is true is passed over for this enemy.
				if (((Wall) plants[row][column]).blocks())
					continue;
			}

			else if (plants[row][column] instanceof Trap)
			{
				Trap t = (Trap) plants[row][column];
				// An armed Trap takes the enemy and the attack is skipped.
				if (t.isArmed())
				{
					t.hit(sp);
					continue;
				}
			}

			else if (sp instanceof Flier)
			{
				if (!((Flier) sp).isFlying())
				{
					((Flier) sp).land();
					// A Flier still on the ground lands here instead of attacking, and a caught
					// one does nothing.
					continue;
				}

				else if (((Flier) sp).isCaught())
					continue;
			}

			else if (plants[row][column] instanceof Cannon)
			{
				// A cannon fires when the enemy can pass its column and stops otherwise. A
				// dismissed enemy leaves it untouched.
				if (sp.dismissed)
					continue;

				if (sp.canPass(plants[row][column].col))
					((Cannon) plants[row][column]).fire();

				else
					((Cannon) plants[row][column]).stop();
			}

			if (sp.phase == 0 && !sp.dismissed)
			{
				sp.attackPlant(column, row);
			}
		}
	}

	/**
	 * Projectiles update only outside tutorials. updateProjectile returns true when it removed
	 * one, and the index steps back so the next one is not skipped.
	 */
	private void paintProjectiles(Graphics g)
	{
		synchronized (projLock)
		{
			for (int laneIndex = 0; laneIndex < projectileRows.length; laneIndex++)
			{
				for (int pi = 0; pi < projectileRows[laneIndex].size(); pi++)
				{
					Projectile p = (Projectile) projectileRows[laneIndex].elementAt(pi);

					if (!tutorialActive)
						p.update();

					p.paint(g);

					if (!tutorialActive)
					{
						if (updateProjectile(p, laneIndex))
							pi--;
					}

				}
			}
		}
	}

	/**
	 * A projectile whose target is still in its lane acts once its x reaches the target's x + 5.
	 * Homing and chain projectiles hit at most once per 200 ms, and plain ones keep advancing. A
	 * target gone from the lane is dropped, and projectiles past the right edge are removed.
	 */
	private boolean updateProjectile(Projectile p, int laneIndex)
	{
		synchronized (vectorLock)
		{
			if (p.target != null)
			{

				if (enemyRows[laneIndex].contains(p.target))
				{
					if (p.x >= p.target.x + 5.0)
					{

						if (!p.homing && p.kind != 2)
							p.advance();

						else if (GameCanvas.currentTime - p.lastHitMillis > 200)
						{
							// Kind 0 deals damage and kills at hp 0 or below.
							if (p.kind == 0)
							{
								p.target.hp -= p.damage;
								if (p.target.hp <= 0)
									onEnemyKilled(p.target);
							}

							else
							{
								if (p.kind == 2)
								{
									// Hops to the next enemy in the lane.
									int pos = (int) p.target.x;

									// A chain projectile kills a target not in phase 2, jumps to
									// the next enemy found from that position and counts a hop. A
									// phase-2 target ends the chain.
									if (p.target.phase != 2)
									{
										onEnemyKilled(p.target);
										p.target = findTarget(pos, p.lane, p.target);
										if (p.target != null)
											p.x = p.target.x;

										p.hops++;

										return false;
									}

									removeProjectile(p, laneIndex);
									return true;
								}

								p.target.onHit();
							}

							removeProjectile(p, laneIndex);

							return true;
						}
					}

					return false;
				}

				p.target = null; // Stop tracking dead enemy.
			}
		}

		if (p.x >= width)
		{
			removeProjectile(p, laneIndex);
			return true;
		}

		return false;
	}

	/**
	 * A chain projectile that ends after at least 6 hops wins objective 1 on world 1 stage 5.
	 */
	private final void removeProjectile(Projectile p, int laneIndex)
	{
		projectileRows[laneIndex].removeElement(p);
		if (p.kind == 2)
		{
			if (world == 1 && stage == 5 && p.hops >= 6 && !unlocked[1])
				unlockAchievement(1, 5, 1);
			p.trail = null;

		}

		p.target = null;
	}

	/**
	 * Pays the enemy's cost in droplets and 10 points for each cell centre it has passed from the
	 * right. Example: an enemy left of column 3's centre gives 30. It then removes the enemy from
	 * its row, shows a popup, re-aims the row and checks kill objectives and hints.
	 */
	public final void onEnemyKilled(Sprite sp)
	{
		kills++;
		addDroplets(SpriteBank.cost(sp.typeId()));

		for (int i = 0; i < GridLayout.cellX[sp.row].length; i++)
		{
			if (sp.x < GridLayout.cellX[sp.row][i])
			{
				addScore(i * 10);
				break;
			}
		}

		if (stage == 8 && world == 0 && sp instanceof Spectre)
		{
			// World 0 stage 8 needs 9 Spectres killed, showing the remaining count after each
			// kill.
			spectraKilled++;
			if (spectraKilled >= 9 && !unlocked[1])
				unlockAchievement(0, 8, 1);

			else if (!unlocked[1])
				GameMidlet.canvas.showMessage("Remaining spectra to kill: " + (9 - spectraKilled), 0xCCA600);
		}

		enemyRows[sp.row].removeElement(sp);

		addFloatingText((int) sp.x + (sp.width >> 1), sp.row, 0, sp.height, true);

		retargetRow(sp.row);

		sp.release();
		System.gc();

		// On the first final board, objective 1 is won once no phase-2 enemy remains in rows 2-3,
		// where the two bees start.
		if (world == 3 && stage == 0 && !unlocked[1])
		{
			boolean allDead = true;

			for (int row = 2; row < 4; row++)
			{
				for (int i = 0; i < enemyRows[row].size(); i++)
				{
					if (((Sprite) enemyRows[row].elementAt(i)).phase == 2)
					{
						allDead = false;
						break;
					}

				}

				if (!allDead)
					break;

			}

			if (allDead)
			{
				unlocked[1] = true;
				hintPending = true;
			}
		}

		if (stage == 0 && world == 0)
		{
			if (!hintSeen[1])
				showHint(1);

			if (!hintSeen[2] && kills >= 12)
				showHint(2);
		}
	}

	/**
	 * Each projectile in the row re-picks the nearest enemy ahead, with its current target kept as
	 * a candidate. An empty lane returns before locking.
	 */
	public final void retargetRow(int row)
	{
		if (projectileRows[row].size() == 0)
			return;

		synchronized (projLock)
		{
			for (int i = 0; i < projectileRows[row].size(); i++)
			{
				Projectile p = (Projectile) projectileRows[row].elementAt(i);
				p.target = findTarget((int) p.x, row, p.target); // Retarget after list change.
			}
		}
	}

	/**
	 * Each slot shows its type's first frame region from GridLayout.iconOffsets. A regenerating
	 * slot keeps its tint on the lower part only, which shrinks as time passes. Example: 2000 ms
	 * into a 6000 ms cooldown, 10 px are clear and the lower 20 px tinted.
	 */
	private void paintSlots(Graphics g)
	{
		if (filledSlots <= 0)
			return;

		synchronized (slotLock)
		{
			int slotX = slotsX;
			int labelY = height - GameMidlet.smallFontHeight;

			for (int i = 0; i < filledSlots; i++)
			{
				if (slotTypes[i] != -1)
				{
					int type = slotTypes[i];
					int iconY = labelY - SLOT_H;

					if (SpriteBank.frames[type] != null && SpriteBank.frames[type].length != 0)
						g.drawRegion(SpriteBank.frames[type][0], GridLayout.iconOffsets[type][0], GridLayout.iconOffsets[type][1], SLOT_W, SLOT_H, 0, slotX, iconY, 20);

					if (kind != BOARD_COLLECT)
					{
						long elapsed = GameCanvas.currentTime - lastPlantedMillis[i];

						// Regenerating slots fill up from the bottom.
						if (elapsed < cooldowns[i])
						{
							int covered = (int) (SLOT_H * elapsed / cooldowns[i]);
							g.setClip(slotX, iconY + covered, SLOT_W, SLOT_H - covered);
							g.drawImage(slotImages[i], slotX, iconY, 20);
							// The clip goes back to the whole screen, undoing the BaseScreen
							// offset.
							g.setClip((int) -x, (int) -y, width, height);
						}

						// The droplet icon marks a slot the current droplets cannot pay for.
						if (droplets < SpriteBank.cost(slotTypes[i]) && dropletIcon != null)
							g.drawImage(dropletIcon, slotX, iconY, 20);

						GameMidlet.smallFont.drawString(g, slotLabels[i], slotX + labelX[i], labelY, -1);
					}

					slotX += SLOT_W + SLOT_GAP;
				}
			}
		}
	}

	/**
	 * Counts the remaining spawn rows and centres them with their icon. On the final board the
	 * position fits a "3:00" countdown instead.
	 */
	private void updateLabels()
	{
		waveText = (GameMidlet.mapData.length - spawnIndex) + "";

		waveTextX = (kind != BOARD_FINAL ? width - GameMidlet.smallFont.width(waveText) - 1 - GridLayout.iconSize[4] >> 1 : (GameCanvas.screenWidth - GameMidlet.largeFont.width("3:00") >> 1) - 1 - GridLayout.iconSize[3]);
	}

	/**
	 * Marks the hint seen and saves it at once. pausedAt is recorded so resumeTimers(true) later
	 * skips the tutorial's time. tutorialActive freezes updates and spawning until the tutorial
	 * finishes.
	 */
	public final void showHint(int i)
	{
		hintSeen[i] = true;
		GameMidlet.saveRecord(0);

		pausedAt = GameCanvas.currentTime;

		tutorial = new Tutorial(this, i, GameCanvas.screenWidth - 160);
		tutorialActive = true;
	}
}
