package pl.ctsms.tower;

import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import unnamed.*;

/**
 * The MIDlet: starts the canvas, the fonts and the main menu, carries the game's progress and the
 * flow between screens, and holds the image and drawing helpers the screens share.
 */
public final class GameMidlet extends MIDlet {
    public static GameMidlet instance;
    public static GameCanvas canvas;
    private static GameCanvasThread loop;

    public static BitmapFont smallFont, largeFont;
    public static int smallFontHeight, largeFontHeight;
    public static Random random = new Random();
    /** Percent of red, green and blue kept by tintImage: the dark blue of a regenerating slot. */
    public static int[] angleTable = {35, 45, 100};

    /** The waves of the current board: {row, type, time in 0.1 s, speed}. */
    public static short[][] mapData;

    /** The saved position: mission (world) and board (stage). */
    public static int savedStage, savedBoard;
    public static boolean hasSavedGame;
    public static int[][] stars = new int[4][10];
    public static int[] starsRequired = {30, 30, 30};
    public static int dropsCount, dropsSpent, slotsAdded;
    public static boolean gameOrdered, landBought, flagC, flagD, shownOnce, demoMode;

    protected void startApp() {
        if (canvas == null) {
            instance = this;
            canvas = new GameCanvas();
            smallFont = new BitmapFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL), 0xffffff);
            largeFont = new BitmapFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM), 0xffe080);
            smallFontHeight = smallFont.image.getHeight();
            largeFontHeight = largeFont.image.getHeight();
            readRecord();
            canvas.setScreen(new MainMenuScreen());
            Display.getDisplay(this).setCurrent(canvas);
        }
        loop = new GameCanvasThread(canvas);
        new Thread(loop).start();
    }

    /**
     * Stops the frame loop; startApp starts it again.
     */
    protected void pauseApp() {
        loop.running = false;
    }

    public void destroyApp(boolean unconditional) {
        loop.running = false;
        saveRecord(0);
        notifyDestroyed();
    }

    public void handleCommand(int cmd, int resultCode) {
        canvas.closeDialog();
        switch (resultCode) {
            case 13:
                if (cmd == 1000) {
                    startRequest(5);
                }
                break;
        }
    }

    public void startRequest(int item) {
    }

    public void startBoard(boolean replay) {
        demoMode = replay;
        if (canvas.screen != null) {
            canvas.screen.release();
        }
        canvas.setScreen(new GameBoard());
    }

    public void showRulesScreen(boolean fromGame) {
    }

    public void openOrderScreen() {
    }

    public void showReport() {
    }

    public void showLevelDialog() {
    }

    public static void advanceTurn() {
    }

    public static boolean isBonusTurn() {
        return false;
    }

    public static boolean isSpecialTurn() {
        return false;
    }

    public static String getSlotLabel() {
        return "";
    }

    public static int sumStars(int world) {
        int sum = 0;
        for (int i = 0; i < 9; i++) {
            sum += stars[world][i];
        }
        return sum;
    }

    public static void saveRecord(int id) {
    }

    static void readRecord() {
    }

    /**
     * Reads the waves of one board from /waves.txt: "board W S" starts a board, then each line is
     * "row type time speed". Blank lines and lines starting with '#' are skipped.
     */
    public void loadMap(int world, int stage) {
        Vector rows = new Vector();
        boolean inBoard = false;
        String text = readText("/waves.txt");
        int start = 0;
        while (start < text.length()) {
            int end = text.indexOf('\n', start);
            if (end < 0) {
                end = text.length();
            }
            String line = text.substring(start, end).trim();
            start = end + 1;
            if (line.length() == 0 || line.charAt(0) == '#') {
                continue;
            }
            if (line.startsWith("board")) {
                if (inBoard) {
                    break;
                }
                int[] n = parseInts(line.substring(5));
                inBoard = n[0] == world && n[1] == stage;
            } else if (inBoard) {
                int[] n = parseInts(line);
                rows.addElement(new short[]{(short) n[0], (short) n[1], (short) n[2], (short) n[3]});
            }
        }
        mapData = new short[rows.size()][];
        rows.copyInto(mapData);
    }

    private static int[] parseInts(String s) {
        int[] n = new int[4];
        int count = 0, i = 0;
        while (i < s.length() && count < n.length) {
            while (i < s.length() && s.charAt(i) == ' ') {
                i++;
            }
            int j = i;
            while (j < s.length() && s.charAt(j) != ' ') {
                j++;
            }
            if (j > i) {
                n[count++] = Integer.parseInt(s.substring(i, j));
            }
            i = j;
        }
        return n;
    }

    private static String readText(String name) {
        try {
            InputStream in = GameMidlet.class.getResourceAsStream(name);
            StringBuffer sb = new StringBuffer();
            int c;
            while ((c = in.read()) != -1) {
                sb.append((char) c);
            }
            in.close();
            return sb.toString();
        } catch (IOException e) {
            throw new RuntimeException(name + ": " + e);
        }
    }

    public static Image loadImage(String name) {
        try {
            return Image.createImage("/" + name + ".png");
        } catch (IOException e) {
            throw new RuntimeException(name + ": " + e);
        }
    }

    public static Image[] splitFrames(Image strip, int count, int frameWidth) {
        Image[] frames = new Image[count];
        for (int i = 0; i < count; i++) {
            frames[i] = Image.createImage(strip, i * frameWidth, 0, frameWidth, strip.getHeight(), 0);
        }
        return frames;
    }

    /**
     * A copy of img with each colour channel scaled by its percent in scale; alpha is kept.
     */
    private static Image recolour(Image img, int[] scale, boolean gray) {
        int w = img.getWidth(), h = img.getHeight();
        int[] rgb = new int[w * h];
        img.getRGB(rgb, 0, w, 0, 0, w, h);
        for (int i = 0; i < rgb.length; i++) {
            int p = rgb[i];
            int r = (p >> 16) & 0xff, g = (p >> 8) & 0xff, b = p & 0xff;
            if (gray) {
                r = g = b = (r * 30 + g * 59 + b * 11) / 100;
            }
            rgb[i] = (p & 0xff000000) | (r * scale[0] / 100) << 16 | (g * scale[1] / 100) << 8 | b * scale[2] / 100;
        }
        return Image.createRGBImage(rgb, w, h, true);
    }

    public static Image halveBrightness(Image img) {
        return recolour(img, new int[]{50, 50, 50}, false);
    }

    public static Image toGrayscale(Image img) {
        return recolour(img, new int[]{100, 100, 100}, true);
    }

    public static Image tintImage(Image img, int[] table) {
        return recolour(img, table, false);
    }

    /**
     * A copy of src with a framed, darkened panel at (x, y, w, h).
     */
    public static Image drawMessageFrame(Image src, int x, int y, int w, int h) {
        Image copy = Image.createImage(src.getWidth(), src.getHeight());
        Graphics g = copy.getGraphics();
        g.drawImage(src, 0, 0, 20);
        int[] rgb = new int[w * h];
        copy.getRGB(rgb, 0, w, x, y, w, h);
        for (int i = 0; i < rgb.length; i++) {
            rgb[i] = (rgb[i] >> 2) & 0x3f3f3f;
        }
        g.drawRGB(rgb, 0, w, x, y, w, h, false);
        g.setColor(0x1a7401);
        g.drawRoundRect(x + 2, y + 2, w - 5, h - 5, 10, 10);
        g.drawRoundRect(x + 3, y + 3, w - 7, h - 7, 8, 8);
        return copy;
    }

    public static Image drawButton(int style, String label, BitmapFont font, boolean pressed) {
        int w = font.width(label) + 16, h = font.image.getHeight() + 6;
        Image button = Image.createImage(w, h);
        Graphics g = button.getGraphics();
        g.setColor(0x1a7401);
        g.fillRect(0, 0, w, h);
        font.drawString(g, label, 8, 3, -1);
        return button;
    }

    public static void fillRoundRect(Graphics g, int x, int y, int w, int h, int arcW, int arcH) {
        g.fillRoundRect(x, y, w, h, arcW, arcH);
    }

    public static void drawFrame(Graphics g, int x, int y, int w, int h) {
        g.fillRect(x, y, w, h);
    }

    /**
     * A track viewHeight high at (x, y) with a thumb for the part of the content in view; offset
     * is 0 at the top and negative further down.
     */
    public static void drawScrollBar(Graphics g, int contentHeight, int viewHeight, int offset, int x, int y, int trackColor, int thumbColor) {
        g.setColor(trackColor);
        g.fillRect(x + 3, y, 4, viewHeight);
        g.setColor(thumbColor);
        g.fillRect(x + 3, y - offset * viewHeight / contentHeight, 4, viewHeight * viewHeight / contentHeight);
    }

    /**
     * A working bar: a block that runs along a track of width w.
     */
    public static void drawProgressBar(Graphics g, int x, int y, int w) {
        g.setColor(0xffd7ad);
        g.drawRect(x, y + 4, w, 8);
        g.setColor(0x1a7401);
        g.fillRect(x + 1 + (int) (GameCanvas.currentTime / 20 % (w - 16)), y + 5, 15, 7);
    }

    public static int randomBelow(int n) {
        return random.nextInt(n);
    }

    public static long now() {
        return System.currentTimeMillis();
    }
}
