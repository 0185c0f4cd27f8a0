/*
 * Checks the 32 boards two ways: by starting them in the emulator and sampling cell pixels of the
 * drawn frame, and by reading the static tables (loadMap's wave rows, LevelData's feeds, lives,
 * stars and task texts) straight. board() repeats FlowTest's start but with its own setup, a fixed
 * plant choice and randomAlly off.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;

import pl.ctsms.tower.GameMidlet;

/** The data of the 32 boards: waves as loadMap reads them, lives, holes, puddles, plant feeds, stars, tasks. */
public class LevelDataTest {
    /**
     * Colours a cell's sample point shows for a hole, an open puddle and a puddle covered by
     * planks.
     */
    private static final int HOLE = 0x3B2412, PUDDLE = 0x2060C0, PLANKS = 0xA0703A;

    /** Starts board s + 1 of mission w + 1 from the MIDlet, takes its card and fills the slots. */
    private static GameBoard board(int w, int s) {
        Emulator.start();
        GameMidlet.canvas.closeDialog();
        Arrays.fill(GameBoard.hintSeen, true);
        GameMidlet.dropsSpent = 0;
        GameMidlet.randomAlly = false;
        GameBoard.world = w;
        GameBoard.stage = s;
        GameMidlet.instance.startBoard(false);
        FlowTest.dialog();
        Emulator.press(-5);
        GameBoard b = GameBoard.current;
        while (b.state == GameBoard.STATE_ITEM_SELECT) {
            // Each pass picks the selected plant and moves right; once every slot is filled it
            // presses Ready (-7) instead.
            Emulator.press(b.itemPanel.allSlotsFilled() ? -7 : -5, -4);
        }
        assertEquals(GameBoard.STATE_RUNNING, b.state);
        return b;
    }

    @Test
    public void holesAndPuddlesLieWhereTheBoardsPutThem() {
        GameBoard b = board(1, 1);
        assertEquals("up to four ghosts", 4, b.lives);
        int[] f = Emulator.frame();
        int holes = 0;
        for (int r = 0; r < 6; r++) {
            for (int c = 0; c < 9; c++) {
                if (b.occupied[r][c]) {
                    holes++;
                    // The sample point is the cell's x on its row's y line; 240 is the Headless
                    // screen width.
                    assertEquals(HOLE, f[GridLayout.rowY[r] * 240 + GridLayout.cellX[r][c]] & 0xffffff);
                }
            }
        }
        // Every occupied cell is drawn as a hole, and their count matches the level's hole table.
        assertEquals(LevelData.holeCount[1][1], holes);
        assertTrue("Dig 5 holes", holes >= 5);

        b = board(2, 0);
        f = Emulator.frame();
        int planks = 0, open = 0;
        for (int r = 0; r < 6; r++) {
            for (int c = 0; c < 9; c++) {
                int p = f[GridLayout.rowY[r] * 240 + GridLayout.cellX[r][c]] & 0xffffff;
                // A cell is blocked exactly when it shows water or planks; the message names the
                // failing row and column.
                assertEquals(r + "," + c, LevelData.blocked[2][0][r][c], p == PUDDLE || p == PLANKS);
                planks += p == PLANKS ? 1 : 0;
                open += p == PUDDLE ? 1 : 0;
            }
        }
        assertEquals("eight puddles come covered", 8, planks);
        assertTrue("only part of them", open > 0);
    }

    @Test
    public void everyBoardLoadsItsWavesInTimeOrderWithValidRowsTypesAndSpeeds() {
        Emulator.start();
        for (int w = 0; w < 4; w++) {
            for (int s = 0; s < GameStrings.missionObjectives[w].length; s++) {
                String b = "board " + w + " " + s;
                GameMidlet.instance.loadMap(w, s);
                short[][] m = GameMidlet.mapData;
                int[] types = new int[7];
                // The first two boards open rows 2..3 and 1..4 only; holes are in missions 2 and 4.
                int low = w == 0 && s < 2 ? 2 - s : 0, high = w == 0 && s < 2 ? 3 + s : 5;
                for (int i = 0; i < m.length; i++) {
                    // Each wave row holds the ghost row, the type plus 100, the time, and a value
                    // that is zero only for type 6.
                    int row = m[i][0], type = m[i][1] - 100;
                    // Row -1 is always allowed; row -2 only on odd w, missions 2 and 4.
                    assertTrue(b + " row " + row, row == -1 || row >= low && row <= high || row == -2 && w % 2 == 1);
                    assertTrue(b + " type", type >= 0 && type < 7);
                    // Times must rise strictly from one wave to the next.
                    assertTrue(b + " time order", i == 0 || m[i][2] > m[i - 1][2]);
                    assertEquals(b + " only the thief stands", type == 6, m[i][3] == 0);
                    types[type]++;
                }
                assertTrue(b, m.length >= 12);
                if (w == 0 && s == 0) {
                    assertTrue("12 kills for the tutorial", types[0] >= 12);
                } else if (w == 0 && s == 8) {
                    assertTrue("Destroy 9 Wraith", types[2] >= 9);
                } else if (w == 1 && s == 7) {
                    assertTrue("seven jumps allowed, so more jumpers", types[4] >= 8);
                } else if (w == 2 && s == 4) {
                    assertTrue("Hold for 3 min", m[m.length - 1][2] >= 1800);
                } else if (w == 3 && s == 0) {
                    assertTrue("the endless part starts at 72", m.length > 72);
                } else if (w == 3 && s == 1) {
                    for (int t = 0; t < 7; t++) {
                        assertTrue("They will attack all units", types[t] > 0);
                    }
                }
            }
        }
    }

    @Test
    public void collectingBoardsHandOutPlantsOfTheirMissionInTimeOrder() {
        int[] last = {6, 10, 14};
        for (int w = 0; w < 3; w++) {
            int[][] feed = LevelData.waves[w];
            for (int i = 0; i < feed.length; i++) {
                int p = feed[i][0];
                // Each feed entry is a plant and a time; -1 is allowed, plant 1 never, plant 7
                // only in mission 2 and plant 11 only in mission 3, up to the mission's last
                // plant.
                assertTrue(w + ": " + p, p == -1 || p >= 0 && p <= last[w] && p != 1 && (p != 7 || w == 1) && (p != 11 || w == 2));
                assertTrue(i == 0 || feed[i][1] > feed[i - 1][1]);
            }
        }
    }

    @Test
    public void startLivesAreTheGhostsTheFirstObjectiveLetsThrough() {
        // A word's index is its number, so a first task naming 'three' must start the board with 3
        // lives.
        String[] counts = {"No ghost", "Only one", "two", "three", "four", "five", "six", "seven", "eight", "nine"};
        int stated = 0;
        for (int w = 0; w < 4; w++) {
            for (int s = 0; s < GameStrings.missionObjectives[w].length; s++) {
                String t = GameStrings.missionObjectives[w][s][0];
                for (int n = 0; n < counts.length; n++) {
                    if (t.indexOf(counts[n]) >= 0) {
                        assertEquals(t, n, LevelData.startLives[w][s]);
                        stated++;
                    }
                }
            }
        }
        // Each match counts once, so 30 of the 32 boards state their lives in words.
        assertEquals("all but the royals' board and the final one", 30, stated);
    }

    @Test
    public void starsGrowWithTheScoreStepByMissionAndTasksAreNumbered() {
        assertEquals("a won board has a star", 1, LevelData.stars(0, 0, 0));
        // Mission 1 gives one more star each 400 points: 399 keeps 1, 400 gives 2, 1600 gives 5.
        assertEquals(1, LevelData.stars(0, 3, 399));
        assertEquals(2, LevelData.stars(0, 3, 400));
        assertEquals(5, LevelData.stars(0, 3, 1600));
        assertEquals("five at most", 5, LevelData.stars(0, 8, 1000000));
        assertEquals("600 a star in mission 2", 3, LevelData.stars(1, 5, 1200));
        assertEquals(1, LevelData.stars(3, 1, 999));
        assertEquals("1. Only one ghost can get to the Kingdom\u20292. Kill 3 enemies at once with the help of mines"
                + "\u20293. Get at least 200 drops of water", LevelData.taskText(0, 3));
        assertEquals("1. Survive the final attack!", LevelData.taskText(3, 1));
    }
}
