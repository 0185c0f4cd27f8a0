package unnamed;

/**
 * Board geometry for the 240 x 320 screen: HUD icons at the top (y 3..23), six rows of 40 pixels
 * from y 28 to 268, the slots and their labels below.
 */
public final class GridLayout {

    /** Size of the five HUD icons of "icons" (drops, menu, selecting, lives, waves). */
    public static final int[] iconSize = {20, 20, 20, 20, 20};

    /** Top-left corners of the overlays "mapRow1", "mapRow2", "mapRow5" and "mapRow6" (rows 0, 1, 4, 5). */
    public static final int[][] mapRowPos = {{0, 28}, {0, 68}, {0, 188}, {0, 228}};

    /** Centre line of each row; holes and puddles are centred on it, walkers stand at rowY + rowHeight / 2. */
    public static final int[] rowY = {48, 88, 128, 168, 208, 248};

    /**
     * Rows span rowY - 20 to rowY + 20: row 0 is y 28..68, row 5 is y 228..268.
     */
    public static final int[] rowHeight = {40, 40, 40, 40, 40, 40};

    /** x centre of each cell: nine columns of 26 pixels. */
    public static final int[][] cellX = new int[6][9];

    /** Offset of the 30 x 30 slot icon inside frame 0 of each plant. */
    public static final int[][] iconOffsets = new int[15][2];

    static {
        // Column 0 is centred at 13 and column 8 at 221; every row uses the same centres.
        for (int r = 0; r < 6; r++)
            for (int c = 0; c < 9; c++)
                cellX[r][c] = 13 + 26 * c;
    }
}
