package unnamed;

/**
 * Per-board rules of the 32 boards (world 0..2: boards 0..9, world 3: boards 0..1). The enemy
 * waves themselves are in /waves.txt, read by GameMidlet.loadMap.
 */
public final class LevelData {

    /** Ghosts that may reach the Kingdom, as the first objective of each board says. */
    public static final int[][] startLives = {
        {1, 1, 2, 1, 0, 1, 2, 5, 9, 3},
        {1, 4, 2, 3, 0, 2, 0, 0, 4, 2},
        {1, 4, 2, 3, 0, 2, 0, 0, 9, 3},
        {4, 3}
    };

    /** Holes dug at random at the start (read in world 1 only; board 4 has fixed holes). */
    public static final int[][] holeCount = {
        {0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
        {3, 6, 4, 5, 0, 4, 4, 5, 5, 4},
        {0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
        {0, 0}
    };

    /**
     * Puddles of world 2 (boards 0..9) and world 3 (boards 0..1): six rows of nine cells, 'o' is a
     * puddle. Board 2-1 starts with eight of its thirteen covered.
     */
    private static final String[] puddles = {
        ".o..o.... o....o... .o.o...o. ..o...o.. o...o.... ..oo.....",
        "..o...... ....o.o.. .o....... ...o...o. .....o... ..o...o..",
        "...o..... .o....... .....o... ..o...... ......o.. ....o....",
        ".....o... ..o...... ....o..o. .o....... ...o..... ......o..",
        ".....o... ....o.... ......o.. ....o.... .....o... ......o..",
        "..o...o.. ....o.... .o....... .....o... ..o...... ...o...o.",
        ".o...o... ...o...o. ..o...o.. o...o...o ...o...o. .o...o...",
        "...o..... .....o.o. ....o.... ......o.. ...o....o .....o...",
        "..o...o.. ....o.... ...o...o. .....o... ..o...... ....o..o.",
        "....o.... ..o...... ......o.. ...o..... .....o... .o.......",
        "...o..o.. ..o...... ......... ....o.... .o....... .....o...",
        "....o.... ...o..... ......... ...o..... ..o...... ....o...."
    };

    /** Puddle cells per world, board, row and column; all false in worlds 0 and 1. */
    public static final boolean[][][][] blocked = new boolean[4][][][];

    static {
        for (int w = 0; w < 4; w++) {
            // n comes from missionObjectives, so world 2 may have at most 10 boards and world 3 at
            // most 2 to stay inside puddles.
            int n = GameStrings.missionObjectives[w].length;
            blocked[w] = new boolean[n][6][9];
            // The w > 1 test leaves worlds 0 and 1 all false. World 2 board s reads entry s, world
            // 3 board s entry 10 + s; each row is nine cells and a space, so row r starts at
            // character r * 10.
            for (int s = 0; w > 1 && s < n; s++)
                for (int r = 0; r < 6; r++)
                    for (int c = 0; c < 9; c++)
                        blocked[w][s][r][c] = puddles[(w - 2) * 10 + s].charAt(r * 10 + c) == 'o';
        }
    }

    /**
     * Plants handed out on the collecting board (board 9) of worlds 0..2: {plant, time in tenths of
     * a second}; -1 is a random plant.
     */
    public static final int[][][] waves = {
        {{0, 20}, {0, 80}, {2, 150}, {0, 220}, {-1, 290}, {3, 360}, {0, 430}, {-1, 500}, {5, 570}, {0, 640},
            {2, 710}, {-1, 780}, {6, 850}, {0, 920}, {4, 990}, {-1, 1060}, {0, 1130}, {3, 1200}, {-1, 1270}, {0, 1340}},
        {{0, 20}, {2, 80}, {0, 150}, {8, 220}, {-1, 290}, {9, 360}, {0, 430}, {7, 500}, {10, 570}, {-1, 640},
            {3, 710}, {0, 780}, {5, 850}, {-1, 920}, {10, 990}, {4, 1060}, {-1, 1130}, {0, 1200}, {8, 1270}, {-1, 1340}},
        {{0, 20}, {11, 80}, {0, 150}, {13, 220}, {-1, 290}, {10, 360}, {11, 430}, {12, 500}, {0, 570}, {-1, 640},
            {9, 710}, {14, 780}, {8, 850}, {-1, 920}, {6, 990}, {0, 1060}, {11, 1130}, {-1, 1200}, {5, 1270}, {13, 1340}}
    };

    /** What the King gives for a board: what the next board brings; null for nothing. */
    public static final String[][] gifts = {
        {"Generator", "Blokowiec", "Mina", null, "Starveling", "Additional slot", "Grenade", "Moderator",
            "Device to spy ghosts", null},
        {"Piaskacz", "Additional slot", null, "Dandelion", null, "Blok", null, "Don Pedro",
            "The Great Book of Fighters", null},
        {"Deska", "An ally with a random plant", "Czasowstrzymywacz", "Additional slot", null, "Candle", null,
            "Shield", null, null},
        {null, null}
    };

    /** The board's objectives, numbered, one to a paragraph. */
    public static String taskText(int w, int s) {
        String[] tasks = GameStrings.missionObjectives[w][s];
        StringBuffer sb = new StringBuffer();
        // Items are joined with U+2029, the paragraph separator: {"A", "B"} gives "1. A", the
        // separator, "2. B". An empty list gives "".
        for (int i = 0; i < tasks.length; i++)
            sb.append(i > 0 ? "\u2029" : "").append(i + 1).append(". ").append(tasks[i]);
        return sb.toString();
    }

    /**
     * A finished board earns one star, and one more for each full 400 points (600 in mission 2,
     * 800 in mission 3, 1000 in the final one), five at most.
     */
    public static int stars(int w, int s, int score) {
        // For example, 850 points in world 0 is 1 + 850 / 400 = 3 stars; world 2 divides by 800.
        return Math.min(5, 1 + score / (400 + 200 * w));
    }
}
