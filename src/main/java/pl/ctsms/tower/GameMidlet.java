package pl.ctsms.tower;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import unnamed.*;

/**
 * The MIDlet: starts the canvas, the fonts and the main menu, carries the game's progress and the
 * flow between screens, and holds the image and drawing helpers the screens share.
 */
public final class GameMidlet extends MIDlet {
    /**
     * Set once, on the first startApp; the canvas != null check there keeps the setup from running
     * again after a pause.
     */
    public static GameMidlet instance;
    public static GameCanvas canvas;
    private static GameCanvasThread loop;

    public static BitmapFont smallFont, largeFont;
    public static int smallFontHeight, largeFontHeight;
    public static Random random = new Random();
    /** Percent of red, green and blue kept by tintImage: the dark blue of a regenerating slot. */
    public static int[] slotTint = {35, 45, 100};

    /** The waves of the current board: {row, type, time in 0.1 s, speed}. */
    public static short[][] mapData;

    /** The saved position: mission (world) and board (stage). */
    public static int savedWorld, savedBoard;
    public static boolean hasSavedGame;
    public static int[][] stars = new int[4][10];
    public static int[] starsRequired = {27, 27, 27};
    public static int dropsCount, dropsSpent, slotsAdded;
    public static boolean gameOrdered, landBought;
    /** The King's gifts so far: the ghosts shown at plant selection, the Book key there, a random plant at start. */
    public static boolean spyDevice, bookOfFighters, randomAlly;
    /** A board played again from the mission picker or with Again: no gifts, bonus or saving. */
    public static boolean replaying;
    private static final String RECORD = "progress";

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
        // A fresh loop thread on every start, since pauseApp only stops the old one by clearing
        // its running flag.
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
        // Progress is written on exit as well as after every change that matters.
        saveRecord(0);
        notifyDestroyed();
    }

    /** Result codes of the dialogs shown here: the Book of Fighters, and notices. */
    private static final int BOOK = 40, NOTICE = 41;
    /** The dialog and the option a purchase was started from. */
    private static int requestCode = -1, requestOption;
    /** The low-star tips are shown; tipsEnded goes on once they end. */
    private static boolean tipsShown;

    /**
     * The option (cmd - 1000) chosen in a dialog with the given result code.
     */
    public void handleCommand(int cmd, int resultCode) {
        int option = cmd - 1000;
        GameBoard board = GameBoard.current;
        switch (resultCode) {
            // The tips run only once: hint 29 is marked seen, so a later low-star win goes
            // straight to nextBoard.
            case 1: // board won: OK goes on (after the tips when the stars are few), Again replays
                if (option == 1) {
                    startBoard(true);
                } else if (stars[GameBoard.world][GameBoard.stage] < 3 && !GameBoard.hintSeen[29]) {
                    canvas.closeDialog();
                    tipsShown = true;
                    // A key on a finished board ends the MIDlet: the tips run with the board waiting.
                    board.state = GameBoard.STATE_WAITING;
                    // The background is built again for the waiting state, which the tips are
                    // drawn over.
                    board.background = board.buildMapImage();
                    board.showHint(29);
                } else {
                    nextBoard();
                }
                return;
            case 2: // the mission card
                canvas.closeDialog();
                board.startLevel();
                return;
            case 3: // board lost
                // A replay offers no purchase: option 0 plays the same board again, any other
                // option opens the picker.
                if (replaying) {
                    if (option == 0) {
                        startBoard(true);
                    } else {
                        showPicker();
                    }
                } else if (option == 0) {
                    request(15, resultCode, option);
                } else {
                    retry();
                }
                return;
            case 5: // strengthen
            case 29: // drops now
                if (option < 3) {
                    request(resultCode == 5 ? 1 : 14, resultCode, option);
                    return;
                }
                break;
            case 9: // too few stars for board 10
                showPicker();
                return;
            case 13: // send to a friend
                if (option == 0) {
                    request(5, resultCode, option);
                    return;
                }
                break;
            case 14: // to the main menu; with three options the first saves the game first
                // Three options only when menuConfirm is set and this is not a replay; otherwise
                // option 0 is already "menu", so the index shifts by one.
                boolean save = GameBoard.menuConfirm && !replaying;
                if (save && option == 0) {
                    request(2, resultCode, option);
                    return;
                }
                if (option == (save ? 1 : 0)) {
                    showMenu();
                    return;
                }
                break;
            case 15: // restart: buy saving, or go back to the saved board
                if (option == 0) {
                    request(2, resultCode, option);
                    return;
                }
                if (option == 1) {
                    GameBoard.world = savedWorld;
                    GameBoard.stage = savedBoard;
                    startBoard(false);
                    return;
                }
                break;
            case 16: // more drops on every board
                if (option < 2) {
                    request(6 + option, resultCode, option);
                    return;
                }
                break;
            case 17: // faster soil
            case 18: // saving
            case 28: // one more slot
                if (option == 0) {
                    request(resultCode == 17 ? 8 : resultCode == 18 ? 2 : 12, resultCode, option);
                    return;
                }
                break;
            case 35: // the tasks from the pause menu: Skip buys the board
                if (option == 0 && !replaying) {
                    request(0, resultCode, option);
                    return;
                }
                break;
            case 38: // all missions done: the next playthrough from the first board
                startBoard(false);
                return;
            case NOTICE:
                // Code 3 is the lost-board dialog. After a failed purchase from there, OK on the
                // notice retries the board. grant clears requestCode on success, so this path only
                // runs after a failure.
                if (requestCode == 3) {
                    requestCode = -1;
                    retry();
                    return;
                }
                requestCode = -1;
                break;
        }
        // Any option not handled above just closes the dialog and resumes a paused board.
        canvas.closeDialog();
        if (board != null && board.state == GameBoard.STATE_PAUSED) {
            board.resumeGame();
        }
    }

    private void request(int item, int code, int option) {
        requestCode = code;
        requestOption = option;
        startRequest(item);
    }

    /**
     * Asks the billing service for GameStrings.itemNames[item] while a wait dialog shows; tells
     * the player when the payment did not go through, and grants the item when it did.
     */
    public void startRequest(final int item) {
        // Disabled so no key can close the wait dialog while the order is pending.
        canvas.showDialog("Sending the order...", null, NOTICE, true, false);
        canvas.dialog.enabled = false;
        // Item 4 carries the code of the game picked in the main menu, so it may only be asked for
        // while that screen is current.
        final String name = GameStrings.itemNames[item] + (item == 4 ? " " + GameStrings.gameCodes[GameStrings.gameOrder[((MainMenuScreen) canvas.screen).menuIndex]] : "");
        new Thread() {
            public void run() {
                // Blocking call, made off the frame thread so drawing goes on meanwhile.
                boolean paid = PremiumSms.request(name);
                // The answer is handled between frames, as a key would be.
                synchronized (GameCanvas.stateLock) {
                    if (paid) {
                        grant(item);
                    } else {
                        canvas.showDialog("The payment did not go through. Nothing was bought.", OptionScrollPanel.okLabels, NOTICE, false, false);
                    }
                }
            }
        }.start();
    }

    private void grant(int item) {
        GameBoard board = GameBoard.current;
        // Read before the cases below set requestCode to -1.
        int code = requestCode, option = requestOption;
        switch (item) {
            case 0:
            case 15: // the board is credited with 5 stars and left
                requestCode = -1;
                stars[GameBoard.world][GameBoard.stage] = 5;
                advanceSavedBoard();
                nextBoard();
                return;
            case 1:
                // Options 0, 1 and 2 of the strengthen dialog give 2, 5 and 12 lives.
                board.setLives(board.lives + (option == 0 ? 2 : option == 1 ? 5 : 12));
                break;
            case 2:
                hasSavedGame = true;
                savedWorld = GameBoard.world;
                savedBoard = GameBoard.stage;
                saveRecord(0);
                requestCode = -1;
                if (code == 15) {
                    startBoard(replaying);
                    return;
                }
                if (code == 14) {
                    showMenu();
                    return;
                }
                break;
            case 3:
                stars[GameBoard.world][MissionSelectScreen.selectedIndex] = 5;
                ((MissionSelectScreen) canvas.screen).updateMessage();
                break;
            case 4:
                gameOrdered = true;
                break;
            case 6:
            case 7:
                // The total is kept so it can be saved and read back, and the drops are also added
                // to the board in play.
                dropsCount += item == 6 ? 50 : 150;
                board.addDroplets(item == 6 ? 50 : 150);
                break;
            case 8:
                landBought = true;
                board.halveHarvestTimers();
                break;
            case 12:
                slotsAdded++;
                break;
            case 14:
                board.addDroplets(option == 0 ? 50 : option == 1 ? 120 : 350);
                break;
        }
        saveRecord(0);
        canvas.showDialog("Thank you! Done: " + GameStrings.itemNames[item] + ".", OptionScrollPanel.okLabels, NOTICE, false, false);
    }

    /** A lost board again: this one when it is saved, else the saved one. */
    private void retry() {
        // Without bought saving a lost board restarts from the record board, unless the lost board
        // is that one.
        if (!hasSavedGame && !isRecordBoard()) {
            GameBoard.world = savedWorld;
            GameBoard.stage = savedBoard;
        }
        startBoard(false);
    }

    /** After a won board: the next board, or the mission picker (replays, too few stars for board 10). */
    private void nextBoard() {
        int w = GameBoard.world;
        // Board 10 (stage 8 to 9) needs starsRequired[w] stars over the first nine boards of the
        // mission; otherwise the picker opens.
        if (replaying || GameBoard.stage == 8 && sumStars(w) < starsRequired[w]) {
            showPicker();
            return;
        }
        // After board 10 comes board 1 of the next mission.
        if (GameBoard.stage == 9) {
            GameBoard.world = w + 1;
            GameBoard.stage = 0;
        } else {
            GameBoard.stage++;
        }
        startBoard(false);
    }

    /** Closes the dialog and lets go of the screen, so the next one can be built. */
    private static void leaveScreen() {
        canvas.closeDialog();
        canvas.setSoftKeys(null, null);
        // The screen is detached before release so nothing draws a screen whose resources are
        // gone.
        BaseScreen old = canvas.screen;
        canvas.setScreen(null);
        if (old != null) {
            old.release();
        }
    }

    public void startBoard(boolean replay) {
        replaying = replay;
        leaveScreen();
        canvas.setScreen(new GameBoard());
    }

    private void showPicker() {
        leaveScreen();
        canvas.setScreen(new MissionSelectScreen());
    }

    public void showMenu() {
        leaveScreen();
        canvas.setScreen(new MainMenuScreen());
    }

    /**
     * The Book of Fighters: every plant and ghost with its icon, name and description. It is a
     * dialog over the screen it was opened from (main menu or plant selection); Back closes it.
     */
    public void showBook() {
        // Two items per unit: the icon with its name, then its description.
        BaseScreen[] items = new BaseScreen[2 * (GameStrings.unitNames[0].length + GameStrings.unitNames[1].length)];
        int n = 0;
        for (int k = 0; k < 2; k++) {
            for (int i = 0; i < GameStrings.unitNames[k].length; i++) {
                // Icon ids: plants from 0, ghosts from 100 up.
                items[n] = new IconItem(SpriteBank.icon(k * 100 + i, k == 0), GameStrings.unitNames[k][i]);
                // n moves on only after the alignment is set on the icon item.
                items[n++].alignment = 1;
                items[n++] = new TextBox(GameStrings.unitDescriptions[k][i] + "\n", GameCanvas.panelWidth - 27, smallFont);
            }
        }
        canvas.showBoxes(items, new String[]{"Back"}, BOOK, false, false);
    }

    /** The low-star tips ended: go on as OK on the result would. */
    public void tipsEnded() {
        if (tipsShown) {
            tipsShown = false;
            nextBoard();
        }
    }

    /**
     * Called once a board is won, before OK or Again: the next board becomes the saved one when
     * it is a record board (the 1st, 4th, 7th and 10th of a mission) or saving was bought.
     */
    public static void advanceSavedBoard() {
        // The board after the current one. Past board 10 it wraps: world 1 stage 9 gives world 2
        // stage 0.
        int w = GameBoard.world, s = GameBoard.stage + 1;
        if (s == 10) {
            w++;
            s = 0;
        }
        // Stages 0, 3, 6 and 9 are boards 1, 4, 7 and 10. With saving bought every board
        // qualifies; replays never move it.
        if (!replaying && (hasSavedGame || s % 3 == 0)) {
            savedWorld = w;
            savedBoard = s;
        }
        saveRecord(0);
    }

    /** The current board is the saved (record) board. */
    public static boolean isRecordBoard() {
        return GameBoard.world == savedWorld && GameBoard.stage == savedBoard;
    }

    /** The next record board is the next board. */
    public static boolean nextIsRecordBoard() {
        // True when the current stage is 2, 5, 8 or 9, since the board after each is a record
        // board.
        return GameBoard.world < 3 && (GameBoard.stage % 3 == 2 || GameBoard.stage == 9);
    }

    /** The number of the next record board. */
    public static String nextRecordBoard() {
        // Rounds the stage down to a multiple of 3 and adds 3: stage 4 gives 6, shown as "7";
        // stage 9 gives 12, past the last board, shown as "1".
        int next = GameBoard.stage / 3 * 3 + 3;
        return GameBoard.world == 3 || next > 9 ? "1" : "" + (next + 1);
    }

    public static int sumStars(int world) {
        int sum = 0;
        // Only the first nine boards count: these are the stars that open board 10.
        for (int i = 0; i < 9; i++) {
            sum += stars[world][i];
        }
        return sum;
    }

    /**
     * Keeps the progress in the record store: stars, the saved board, the purchases granted, the
     * King's extra drops, the playthroughs and the hints seen.
     */
    public static void saveRecord(int id) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            // Layout, read back in the same order by readRecord: 40 star bytes (i = 23 is
            // stars[2][3]), saved world and board, three flags, slotsAdded, drops bought and spent
            // as ints, then one flag per hint.
            for (int i = 0; i < 40; i++) {
                out.writeByte(stars[i / 10][i % 10]);
            }
            out.writeByte(savedWorld);
            out.writeByte(savedBoard);
            out.writeBoolean(hasSavedGame);
            out.writeBoolean(landBought);
            out.writeBoolean(gameOrdered);
            out.writeByte(slotsAdded);
            out.writeInt(dropsCount);
            out.writeInt(dropsSpent);
            for (int i = 0; i < GameBoard.hintSeen.length; i++) {
                out.writeBoolean(GameBoard.hintSeen[i]);
            }
            byte[] data = bytes.toByteArray();
            RecordStore store = RecordStore.openRecordStore(RECORD, true);
            // The first save creates record 1; every later save overwrites record id + 1, so id 0
            // keeps the single record.
            if (store.getNumRecords() == 0) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(id + 1, data, 0, data.length);
            }
            store.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Reads back what saveRecord kept, if there is a record. */
    public static void readRecord() {
        try {
            // Opened with create set, so a first run finds an empty store and keeps the defaults.
            RecordStore store = RecordStore.openRecordStore(RECORD, true);
            if (store.getNumRecords() > 0) {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
                for (int i = 0; i < 40; i++) {
                    stars[i / 10][i % 10] = in.readByte();
                }
                savedWorld = in.readByte();
                savedBoard = in.readByte();
                hasSavedGame = in.readBoolean();
                landBought = in.readBoolean();
                gameOrdered = in.readBoolean();
                slotsAdded = in.readByte();
                dropsCount = in.readInt();
                dropsSpent = in.readInt();
                for (int i = 0; i < GameBoard.hintSeen.length; i++) {
                    GameBoard.hintSeen[i] = in.readBoolean();
                }
            }
            store.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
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
                // The next header after the matching board ends it.
                if (inBoard) {
                    break;
                }
                // The numbers after "board". Missing fields read as 0.
                int[] n = parseInts(line.substring(5));
                inBoard = n[0] == world && n[1] == stage;
            } else if (inBoard) {
                int[] n = parseInts(line);
                rows.addElement(new short[]{(short) n[0], (short) n[1], (short) n[2], (short) n[3]});
            }
        }
        // With no matching board the result is an empty array, not null.
        mapData = new short[rows.size()][];
        rows.copyInto(mapData);
    }

    private static int[] parseInts(String s) {
        // Always four numbers; fields absent from the line stay 0, and any after the fourth are
        // ignored.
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
                // One byte per char, so the file is read as single-byte text.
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
                // Weights 30/59/11 add up to 100: (200, 100, 0) becomes (6000 + 5900) / 100 = 119
                // on every channel.
                r = g = b = (r * 30 + g * 59 + b * 11) / 100;
            }
            // With slotTint a red of 200 becomes 200 * 35 / 100 = 70.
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
        // Anchor 20 is TOP | LEFT.
        g.drawImage(src, 0, 0, 20);
        int[] rgb = new int[w * h];
        copy.getRGB(rgb, 0, w, x, y, w, h);
        for (int i = 0; i < rgb.length; i++) {
            // Each channel is cut to a quarter. The mask stops bits shifting in from the channel
            // above: 0xff8040 becomes 0x3f2010. Alpha is dropped, hence processAlpha false below.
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
        // Content 300 high, view 100, offset -150: the thumb starts 50 below y and is 33 high.
        // contentHeight must not be 0.
        g.fillRect(x + 3, y - offset * viewHeight / contentHeight, 4, viewHeight * viewHeight / contentHeight);
    }

    /**
     * A working bar: a block that runs along a track of width w.
     */
    public static void drawProgressBar(Graphics g, int x, int y, int w) {
        g.setColor(0xffd7ad);
        g.drawRect(x, y + 4, w, 8);
        g.setColor(0x1a7401);
        // The block steps once every 20 ms and wraps after w - 16 positions, so w must be over 16:
        // with w = 100 it takes 84 positions.
        g.fillRect(x + 1 + (int) (GameCanvas.currentTime / 20 % (w - 16)), y + 5, 15, 7);
    }

    public static int randomBelow(int n) {
        return random.nextInt(n);
    }

    public static long now() {
        return System.currentTimeMillis();
    }
}
