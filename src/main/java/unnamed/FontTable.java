package unnamed;

/**
 * Main-menu layout on a 240 x 320 screen: the bars (180 x 30), their clip band, the leaves that
 * mask the band edges, and the decorations on the background.
 */
public final class FontTable {
    /** x of the bars, y of the selected bar. */
    public static final int[] listOrigin = {30, 145};
    /**
     * Bars are 180 x 30; at x 30 they leave 30 pixels on each side of the 240-pixel screen.
     */
    public static final int[] optionBase = {0, 0}, optionSize = {180, 30};
    /** Top and bottom of the band in which bars show. */
    public static final int[] clipY = {96, 226};
    /** The leaf (240 x 16) at the top of the band and its turned copy at the bottom. */
    public static final int[] leafPos = {0, 96}, leafRegion = {0, 210};
    public static final int[] blinkEyePos = {40, 40}, blinkEyeSoulPos = {188, 40}, slimePos = {110, 60};
    /**
     * Six positions 20 pixels apart on the line y 280.
     */
    public static final int[][] caterpillarPositions = {{20, 280}, {40, 280}, {60, 280}, {80, 280}, {100, 280}, {120, 280}};
}
