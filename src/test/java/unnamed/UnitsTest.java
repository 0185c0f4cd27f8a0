/*
 * Runs real units on a live GameBoard. Each test opens a board, places plants through the private
 * placePlant and adds ghosts straight into enemyRows. It then lets the board's frame loop act and
 * waits for the expected state. Unit timers are advanced with shiftTime instead of being waited
 * out, so a 20- or 30-second event takes a few frames. Every read or write of board state holds
 * GameCanvas.stateLock, so the checks and changes land between frames.
 */
package unnamed;

import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

import org.junit.Test;

import pl.ctsms.tower.GameMidlet;

/**
 * The units on a running board: GameBoard's own frame loop updates, collides and shoots; the test
 * places units as GameBoard does and fast-forwards a unit's clock with shiftTime(-ms).
 */
public class UnitsTest {
    /**
     * The most recently opened board. Calling board again replaces it, which lets one test use two
     * boards.
     */
    private GameBoard board;

    /** Opens board (w, s) as the mission card's OK does, with no hints, no waves, no random plant. */
    private void board(int w, int s) throws Exception {
        Emulator.start();
        // Marking every hint as seen keeps hint dialogs from taking the keys the tests press.
        for (int i = 0; i < GameBoard.hintSeen.length; i++) {
            GameBoard.hintSeen[i] = true;
        }
        GameBoard.world = w;
        GameBoard.stage = s;
        // The lock covers the whole setup, so no frame runs on a half-built board. randomAlly and
        // mapData are set after startBoard and before startLevel reads them.
        synchronized (GameCanvas.stateLock) {
            GameMidlet.instance.startBoard(false);
            board = GameBoard.current;
            GameMidlet.randomAlly = false;
            GameMidlet.mapData = new short[][]{{0, 100, 32000, 0}};
            board.startLevel();
        }
        // Each round presses a key chosen by whether all slots are filled, then a second key.
        // Looping ends only once the board leaves item select, and the assertion below requires it
        // to be running.
        while (board.state == GameBoard.STATE_ITEM_SELECT) { // fill the slots, then Ready
            Emulator.press(board.itemPanel.allSlotsFilled() ? -7 : -5, -4);
        }
        assertEquals(GameBoard.STATE_RUNNING, board.state);
    }

    private SpriteBank plant(int type, int r, int c) throws Exception {
        return put(SpriteBank.create(type), r, c);
    }

    private SpriteBank put(SpriteBank p, int r, int c) throws Exception {
        // Looked up on every call. Invoking it under the lock places the plant between frames, as
        // the board itself does.
        Method m = GameBoard.class.getDeclaredMethod("placePlant", SpriteBank.class, int.class, int.class);
        m.setAccessible(true);
        synchronized (GameCanvas.stateLock) {
            m.invoke(board, p, r, c);
        }
        return p;
    }

    /** A ghost in lane r at x, walking at speed, its feet on the lane as GameBoard spawns it. */
    private Sprite ghost(int type, int r, double x, int speed) {
        synchronized (GameCanvas.stateLock) {
            Sprite s = (Sprite) SpriteBank.create(type);
            s.row = r;
            s.x = x;
            s.speed = speed;
            // Puts the sprite's bottom on the lane's middle. For example, with rowY 100, rowHeight
            // 40 and height 30, y = 100 + 20 - 30 = 90.
            s.y = GridLayout.rowY[r] + (GridLayout.rowHeight[r] >> 1) - s.height;
            board.enemyRows[r].addElement(s);
            return s;
        }
    }

    /** A ghost touching plant p from the right, as one that has walked into it. */
    private Sprite at(int type, SpriteBank p, int speed) {
        // Placed 10 px to the right of the plant's x, so the ghost already overlaps the plant and
        // needs no walk to reach it.
        return ghost(type, p.row, p.x + 10, speed);
    }

    /** Lets ms pass on the clocks of the given units. */
    private static void later(long ms, SpriteBank... units) {
        synchronized (GameCanvas.stateLock) {
            for (SpriteBank u : units) {
                // A negative shift moves the unit's timers back by ms, so anything due within ms
                // falls due on the next frame.
                u.shiftTime(-ms);
            }
        }
    }

    private int drops() throws Exception {
        Field f = GameBoard.class.getDeclaredField("droplets");
        f.setAccessible(true);
        return f.getInt(board);
    }

    /** Waits for c, tested between frames. */
    private static void until(BooleanSupplier c) {
        // Each check holds the lock and has a 10000 ms limit.
        Emulator.waitFor(() -> {
            synchronized (GameCanvas.stateLock) {
                return c.getAsBoolean();
            }
        }, 10000);
    }

    @Test
    public void aDuchTakesTenCactusShotsAPhantomThirtyOneEveryOneAndAHalfSeconds() throws Exception {
        board(0, 2);
        // Recorded before planting, so the 1.5 s check below measures from the plant's first
        // frame.
        long planted = GameCanvas.currentTime;
        plant(0, 2, 0);
        plant(0, 3, 0);
        Sprite duch = ghost(100, 2, 60, 0), phantom = ghost(101, 3, 60, 0);
        until(() -> duch.hp < duch.maxHp() && phantom.hp < phantom.maxHp());
        assertTrue("no shot before 1.5 s", GameCanvas.currentTime - planted >= 1500);
        // Ten times one shot's damage equals full health: for example, maxHp 100 with hp 90 after
        // one shot.
        assertEquals(duch.maxHp(), 10 * (duch.maxHp() - duch.hp));
        assertEquals(phantom.maxHp(), 30 * (phantom.maxHp() - phantom.hp));
    }

    @Test
    public void theGeneratorFillsWith25DropsIn20SecondsHarvestedWithFire() throws Exception {
        board(0, 2);
        Pot pot = (Pot) plant(1, 0, 0); // under the cursor
        // Pushes the timer 100 ms short of 20 s. The three frames confirm the pot is not yet full,
        // and the extra 100 ms then crosses the boundary.
        later(19900, pot);
        Emulator.frames(3);
        assertFalse(pot.isFull());
        later(100, pot);
        until(pot::isFull);
        int before = drops();
        Emulator.press(-5);
        // The harvest adds exactly 25 drops.
        assertEquals(before + 25, drops());
        assertFalse("it fills again from the harvest", pot.isFull());
    }

    @Test
    public void armedMinesAndGrenadesBlastTheGhostsAroundAndMeetTheirObjectives() throws Exception {
        board(0, 3);
        SpriteBank mine = plant(3, 2, 3);
        for (int i = 0; i < 3; i++) {
            at(100, mine, 0);
        }
        Emulator.frames(3);
        // Before arming, three ghosts standing on the mine only bite it, so the mine stays in its
        // cell.
        assertSame("not armed before 5 s: only bitten", mine, board.plants[2][3]);
        assertFalse(board.unlocked[1]);
        later(5000, mine);
        until(() -> board.plants[2][3] == null && board.enemyRows[2].isEmpty());
        assertTrue("Kill 3 enemies at once with the help of mines", board.unlocked[1]);

        board(0, 7);
        SpriteBank grenade = plant(5, 2, 4);
        for (int r = 1; r < 4; r++) {
            // Puts one ghost 20 px to the left and one 40 px to the right in each of rows 1 to 3.
            // That makes six in the blast area, plus far outside it, for 7 in total.
            ghost(100, r, grenade.x - 20, 0);
            ghost(100, r, grenade.x + 40, 0);
        }
        Sprite far = ghost(100, 2, 200, 0);
        Emulator.frames(3);
        assertEquals("the fuse burns 5 s", 7, board.enemyRows[1].size() + board.enemyRows[2].size() + board.enemyRows[3].size());
        later(5000, grenade);
        until(() -> board.plants[2][4] == null);
        // Only far survives, so the blast reached rows 1 to 3 around the grenade and nothing at x
        // 200.
        assertTrue("3 x 3 cells blasted, no further", board.enemyRows[1].isEmpty() && board.enemyRows[3].isEmpty() && board.enemyRows[2].size() == 1 && board.enemyRows[2].contains(far));
        assertTrue("Destroy 6 ghosts at a time using a grenade", board.unlocked[1]);
    }

    @Test
    public void blockersHoldAGhost30And60SecondsTheStarvelingEatsOneIn30() throws Exception {
        board(0, 5);
        SpriteBank blokowiec = plant(2, 1, 4), blok = plant(9, 2, 4);
        Sprite a = at(100, blokowiec, 45), b = at(100, blok, 45);
        Emulator.frames(3);
        double ax = a.x;
        // Each clock is set one second short of its limit (30 s and 60 s). Both blockers must then
        // be at 1 hp yet still standing.
        later(29000, a);
        later(59000, b);
        until(() -> blokowiec.hp == 1 && blok.hp == 1);
        Emulator.frames(3);
        assertTrue("both still stand", board.plants[1][4] == blokowiec && board.plants[2][4] == blok && blok.hp == 1);
        assertEquals("and hold their ghost", ax, a.x, 0);
        // The final second, after which both blockers fall and ghost a walks on.
        later(1000, a, b);
        until(() -> board.plants[1][4] == null && board.plants[2][4] == null);
        until(() -> a.x < ax);

        SpriteBank starveling = plant(4, 3, 4);
        Sprite first = at(100, starveling, 45);
        until(() -> !board.enemyRows[3].contains(first));
        // A swallowed ghost adds to hits.
        assertEquals("swallowed, and counted", 1, board.hits);
        Sprite second = at(100, starveling, 45);
        Emulator.frames(3);
        // While the starveling is chewing, the second ghost bites it instead of being eaten.
        later(1000, second);
        until(() -> starveling.hp == starveling.maxHp() - 1);
        assertTrue("chewing, it is bitten instead of eating", board.enemyRows[3].contains(second));
        // Setting hits to 4 means the next ghost eaten is the fifth, which unlocks the objective.
        board.hits = 4;
        // Passes the 30 s of chewing, after which the second ghost is eaten.
        later(30000, starveling);
        until(() -> !board.enemyRows[3].contains(second));
        assertTrue("Eat 5 ghosts", board.unlocked[2]);
    }

    @Test
    public void aJumperVaultsTheFirstPlantBitesTheNextAndTheEighthVaultFailsTheTask() throws Exception {
        board(1, 7);
        SpriteBank first = plant(2, 2, 5), next = plant(2, 2, 4);
        Flier j = (Flier) at(104, first, 55);
        // Waits for the jump to begin and the jumper to be loose, before checking that it passed
        // the first plant without harming it.
        until(() -> j.isFlying() && !j.isCaught());
        assertTrue("over the plant, unhurt", j.x < first.x && first.hp == first.maxHp());
        later(1000, j);
        until(() -> next.hp < next.maxHp());
        assertTrue(board.unlocked[2]);
        // The next vault is the eighth, which raises a hint and fails the objective.
        board.hits = 7;
        at(104, plant(2, 3, 5), 55);
        until(() -> board.hintPending);
        assertFalse("Up to seven times your opponent can jump creeper", board.unlocked[2]);
    }

    @Test
    public void aThiefTakesAPlantIntoTheGroundAShieldOnlyBreaks() throws Exception {
        board(0, 2);
        plant(2, 1, 1);
        SpriteBank shielded = plant(2, 3, 1);
        shielded.reinforce();
        int lives = board.lives;
        // Starts each thief 12 px left of column 1, level with the plant it is to take.
        Ghost t1 = (Ghost) ghost(106, 1, GridLayout.cellX[1][1] - 12, 0), t2 = (Ghost) ghost(106, 3, GridLayout.cellX[3][1] - 12, 0);
        Emulator.frames(3);
        assertNotNull(board.plants[1][1]);
        later(2000, t1, t2);
        until(() -> board.plants[1][1] == null && !shielded.isShielded());
        assertSame(shielded, board.plants[3][1]);
        // A non-null label marks the thief carrying the plant it took.
        assertNotNull("it carries the plant", t1.label);
        later(1000, t1, t2);
        until(() -> board.enemyRows[1].isEmpty() && board.enemyRows[3].isEmpty());
        // The thieves leave their lanes without costing a life.
        assertEquals(lives, board.lives);
    }

    @Test
    public void aKamikazeDestroysThePlantItTouchesOrOnlyItsShield() throws Exception {
        board(0, 2);
        SpriteBank bare = plant(2, 1, 3), shielded = plant(2, 2, 3);
        shielded.reinforce();
        int drops = drops();
        at(103, bare, 60);
        at(103, shielded, 60);
        until(() -> board.enemyRows[1].isEmpty() && board.enemyRows[2].isEmpty());
        assertNull(board.plants[1][3]);
        // The shielded plant keeps its place and full health; only the shield is gone.
        assertTrue(board.plants[2][3] == shielded && !shielded.isShielded() && shielded.hp == shielded.maxHp());
        // Destroying the kamikazes gives no drops.
        assertEquals("no reward", drops, drops());
    }

    @Test
    public void theTimeStopperFreezesEveryGhostFor10Seconds() throws Exception {
        board(2, 3);
        Sprite[] g = new Sprite[10];
        for (int i = 0; i < 10; i++) {
            // Two ghosts in each of lanes 0 to 4 at x 150 to 195, walking at speed 450, so
            // movement would show within five frames.
            g[i] = ghost(100, i % 5, 150 + 5 * i, 450);
        }
        plant(12, 5, 0);
        // The time stopper is used up as soon as it acts, which empties its cell.
        until(() -> board.plants[5][0] == null);
        double[] x = new double[10];
        for (int i = 0; i < 10; i++) {
            x[i] = g[i].x;
        }
        Emulator.frames(5);
        for (int i = 0; i < 10; i++) {
            assertEquals(x[i], g[i].x, 0);
        }
        assertTrue("Pause 10 ghosts", board.unlocked[1]);
        // Frozen state runs on the ghosts' own clocks, so moving those clocks on releases them.
        later(10000, g);
        until(() -> g[9].x < x[9]);
    }

    @Test
    public void theCandleDrivesAGhostIntoAnOpenLaneThenBurnsLow() throws Exception {
        board(0, 1); // lanes 0 and 5 closed
        SpriteBank candle = plant(13, 1, 4);
        Sprite d = at(100, candle, 45);
        // The candle moves the ghost one lane down into lane 2. Its y is recomputed with the same
        // feet-on-lane formula used for spawning.
        until(() -> board.enemyRows[2].contains(d));
        assertEquals(2, d.row);
        assertEquals(GridLayout.rowY[2] + (GridLayout.rowHeight[2] >> 1) - d.height, d.y, 0);
        Sprite next = at(100, candle, 45);
        Emulator.frames(3);
        later(1000, next);
        // Once the candle has burned low, the next ghost stays in lane 1 and bites it.
        until(() -> candle.hp < candle.maxHp());
        assertTrue(board.enemyRows[1].contains(next));
    }

    @Test
    public void fireOnTheKingAsksToDigThenPlayGoesOnWithTheKingInPlace() throws Exception {
        board(1, 4); // the king at (2, 1), the cursor at (0, 1) after Ready and right
        // Confirming fire on the king ends back in running, with a Wall standing in the king's
        // cell.
        Emulator.press(-2, -2, -5);
        assertEquals(GameBoard.STATE_CONFIRM, board.state);
        Emulator.press(-5);
        assertEquals(GameBoard.STATE_RUNNING, board.state);
        assertTrue(board.plants[2][1] instanceof Wall);
    }

    @Test
    public void randomRowGhostsUseEveryLaneAfterTheFirstMission() throws Exception {
        board(1, 0);
        // Thirty wave entries, each with a lane of -1, which the board resolves to a chosen lane.
        short[][] waves = new short[30][];
        for (int i = 0; i < waves.length; i++) {
            waves[i] = new short[]{-1, 100, 0, 0};
        }
        synchronized (GameCanvas.stateLock) {
            // Swapped in under the lock while the board runs, so spawning continues from the new
            // data.
            GameMidlet.mapData = waves;
        }
        until(() -> board.spawnIndex == waves.length);
        // If every ghost went to lanes 2 and 3, those two lanes would hold all thirty.
        assertTrue("not only the middle lanes", board.enemyRows[2].size() + board.enemyRows[3].size() < waves.length);
    }
}
