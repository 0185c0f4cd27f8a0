/*
 * Plays whole board flows through the emulator from the test thread: each test starts from a reset
 * first playthrough on the main menu, then presses keys and checks the static game state the
 * MIDlet shares with it. The helpers build on each other: card starts a board and takes its card,
 * board then fills the plant slots, win marks every task done and waits for the closing dialog,
 * and picker reaches the mission picker. Tests write GameMidlet and GameBoard fields directly to
 * set up progress, so reset must run before each one.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

import pl.ctsms.tower.GameMidlet;

/** The board flow: card, plant selection, hints, pause menu, results, picker, saved progress. */
public class FlowTest {
    /**
     * One canvas serves every test, because Emulator.start starts the MIDlet only once per JVM.
     */
    static GameCanvas c;

    @Before
    public void fresh() {
        Emulator.start();
        c = GameMidlet.canvas;
        reset();
    }

    /** A first playthrough at the first board, every hint seen, nothing bought, the main menu. */
    static void reset() {
        // A dialog left open by an earlier test would otherwise take the keys meant for the menu.
        c.closeDialog();
        // With every hint marked seen, no story panel slides in to take keys; the hint tests clear
        // single entries (0 and 29) again.
        Arrays.fill(GameBoard.hintSeen, true);
        for (int[] s : GameMidlet.stars) {
            Arrays.fill(s, 0);
        }
        GameMidlet.savedWorld = GameMidlet.savedBoard = GameMidlet.dropsCount = GameMidlet.dropsSpent = GameMidlet.slotsAdded = 0;
        GameMidlet.hasSavedGame = GameMidlet.landBought = GameMidlet.gameOrdered = false;
        c.setScreen(new MainMenuScreen());
        Emulator.frames(2);
    }

    /** Waits for a dialog that takes keys, read between frames: a frame shows one, then disables it. */
    static void dialog() {
        // The dialog and its enabled flag are read under the same lock Emulator.frame takes. A
        // task list enables its dialog only after all its 300 ms marks, so this can wait several
        // steps.
        Emulator.waitFor(() -> {
            synchronized (GameCanvas.stateLock) {
                return GameMidlet.canvas.dialog != null && GameMidlet.canvas.dialog.enabled;
            }
        }, 10000);
    }

    /** Starts board s + 1 of mission w + 1 and takes its card. */
    static GameBoard card(int w, int s) {
        GameBoard.world = w;
        GameBoard.stage = s;
        GameMidlet.instance.startBoard(false);
        dialog();
        Emulator.press(-5);
        return GameBoard.current;
    }

    /** As card, then fills the slots and plays. */
    static GameBoard board(int w, int s) {
        GameBoard b = card(w, s);
        // The fifth, tenth and every further fifth press move with -2 instead of -4. The loop also
        // stops when the board leaves plant selection on its own.
        for (int i = 0; b.state == GameBoard.STATE_ITEM_SELECT && !b.itemPanel.allSlotsFilled(); i++) {
            Emulator.press(-5, i % 5 == 4 ? -2 : -4);
        }
        // -7 is the Ready key, as the plant-selection test shows; it is pressed only if the board
        // still waits in selection.
        if (b.state == GameBoard.STATE_ITEM_SELECT) {
            Emulator.press(-7);
        }
        assertEquals(GameBoard.STATE_RUNNING, b.state);
        return b;
    }

    static void win(GameBoard b) {
        // With every task done and hintPending set, the callers expect the board's closing dialog,
        // which test 591 finds to hold a LevelResult.
        Arrays.fill(b.unlocked, true);
        b.hintPending = true;
        dialog();
    }

    /** Play on board 10 with too few stars: More stars, then the picker. */
    static void picker() {
        // Board 10 with all stars reset to zero shows the More stars dialog, whose fire leads to
        // the picker.
        GameMidlet.savedBoard = 9;
        Emulator.press(-5);
        dialog();
        Emulator.press(-5);
        assertTrue(c.screen instanceof MissionSelectScreen);
    }

    @Test
    public void playGoesToTheSavedBoardThroughItsCard() {
        GameMidlet.savedBoard = 1;
        Emulator.press(-5);
        GameBoard b = GameBoard.current;
        assertEquals(1, GameBoard.stage);
        dialog();
        // Item 2 is a TextBox only if the title and the record line come before the tasks.
        assertTrue("title, record line and tasks", c.dialog.getItem(2) instanceof TextBox);
        Emulator.press(-5);
        assertNull(c.dialog);
        assertEquals(GameBoard.STATE_RUNNING, b.state);
        reset();
        picker();
    }

    @Test
    public void bookListsEveryUnitAndReturnsWhereItWasOpened() {
        Emulator.press(-2, -5);
        // 15 plants and 7 ghosts, with an icon and a text each, make 44 items, so 43 is the last.
        assertTrue("15 plants and 7 ghosts, icon and text", c.dialog.getItem(43) instanceof TextBox);
        Emulator.press(-5);
        assertNull(c.dialog);
        assertTrue(c.screen instanceof MainMenuScreen);
        GameBoard b = card(2, 0);
        Emulator.press(-6);
        assertTrue(c.dialog.getItem(0) instanceof IconItem);
        Emulator.press(-5);
        assertNull(c.dialog);
        assertSame(b, c.screen);
        assertEquals(GameBoard.STATE_ITEM_SELECT, b.state);
    }

    @Test
    public void missionPickerScrollsWrapsReplaysAndGoesOn() {
        picker();
        MissionSelectScreen.selectedIndex = 0;
        Emulator.press(-4);
        assertEquals(1, MissionSelectScreen.selectedIndex);
        // From index 1, two left presses go to 0 and then wrap to 8, the last of nine entries.
        Emulator.press(-3, -3);
        assertEquals("wrapped", 8, MissionSelectScreen.selectedIndex);
        Emulator.press(-6);
        assertTrue(c.screen instanceof MainMenuScreen);
        picker();
        Emulator.press(-5);
        assertTrue("a replay", GameMidlet.replaying);
        assertEquals(8, GameBoard.stage);
        // With five stars on every board of mission 1, -7 goes on to board 10 instead of
        // replaying.
        Arrays.fill(GameMidlet.stars[0], 5);
        c.setScreen(new MissionSelectScreen());
        Emulator.press(-7);
        assertEquals("enough stars: board 10", 9, GameBoard.stage);
        assertFalse(GameMidlet.replaying);
    }

    @Test
    public void plantSelectionTakesPlantsInAndOutThenReady() {
        GameBoard b = card(1, 0);
        // This is the board's own array, so the later asserts see the selection as it changes.
        int[] slots = b.slotTypes;
        Emulator.press(-5);
        assertEquals(0, slots[0]);
        Emulator.press(-5, -7);
        assertEquals("taken out again", -1, slots[0]);
        assertEquals("Ready needs every slot", GameBoard.STATE_ITEM_SELECT, b.state);
        // Four picks, each followed by a move right, fill slots 0..3 with plants 0..3 before
        // Ready.
        Emulator.press(-5, -4, -5, -4, -5, -4, -5, -7);
        assertArrayEquals(new int[]{0, 1, 2, 3}, slots);
        assertEquals(GameBoard.STATE_RUNNING, b.state);
    }

    @Test
    public void hintSlidesInGoesOnByTimeAndKeysAndSlidesOut() {
        GameBoard.hintSeen[0] = false;
        GameBoard.world = GameBoard.stage = 0;
        GameMidlet.instance.startBoard(false);
        // State 1 means the panel has finished sliding in.
        Emulator.waitFor(() -> GameBoard.tutorialActive && GameBoard.current.tutorial.state == 1, 10000);
        GameBoard b = GameBoard.current;
        Tutorial t = b.tutorial;
        Emulator.waitFor(() -> t.substep == 1, 6000);
        // Two lines in one panel are longer than it can show, which is what lets '#' and '*'
        // scroll it.
        t.say(GameStrings.storyDialogues[0][0] + GameStrings.storyDialogues[0][1]);
        Emulator.waitFor(() -> t.panel.isReady(), 4000);
        int end = t.panel.offset;
        // Keys 35, 42 and 48 are the character codes of '#', '*' and '0'.
        Emulator.press(35);
        assertTrue("'#' scrolls up", t.panel.offset > end);
        Emulator.press(42);
        assertEquals("'*' scrolls down", end, t.panel.offset);
        while (t.substep < 9) {
            // waitStartMillis leaves -1 once the line is typed out and its delay has started, so
            // only then does '0' cut the delay short.
            Emulator.waitFor(() -> t.waitStartMillis != -1, 3000);
            int line = t.substep;
            Emulator.press(48);
            assertEquals("'0' goes on", line + 1, t.substep);
            assertEquals("line 5 points at the lives", t.substep == 5, b.blinkTimer);
        }
        Emulator.press(-5);
        assertEquals("planting off the upper row is told off", 9, t.substep);
        Emulator.press(-1, -5);
        assertEquals(10, t.substep);
        Emulator.waitFor(() -> b.tutorial == null, 15000);
        assertFalse(GameBoard.tutorialActive);
        assertEquals(GameBoard.STATE_RUNNING, b.state);
    }

    @Test
    public void pauseMenuShopTasksPlayOnRestartAndMainMenu() {
        GameBoard b = board(0, 1);
        Emulator.press(-6);
        assertEquals("the shop list first", GameBoard.STATE_DIALOG, b.state);
        Emulator.press(-1, -5, -1, -5);
        assertTrue(c.dialog.getItem(1) instanceof TaskDialog);
        // The task list enables its button only after all its marks are shown, so the keys wait
        // for that.
        dialog();
        Emulator.press(-4, -5);
        assertNull(c.dialog);
        Emulator.press(-2, -2, -2, -5);
        assertEquals("PLAY ON", GameBoard.STATE_RUNNING, b.state);
        Emulator.press(-6, -1, -5, -1, -1, -5, -4, -5);
        // With progress not saved, the restart loads the saved board, board 1, rather than b.
        assertNotSame("FROM NEW, not saving: the saved board", b, GameBoard.current);
        assertEquals(0, GameBoard.stage);
        dialog();
        Emulator.press(-5, -6, -1, -5, -2, -5, -3, -5);
        assertTrue(c.screen instanceof MainMenuScreen);
    }

    @Test
    public void wonBoardShowsStarsAndGoesOnOrReplaysAfterFewStarsTheTips() {
        win(board(0, 2));
        assertTrue(c.dialog.getItem(1) instanceof LevelResult);
        // Winning board 3 moves the saved board on to index 3, board 4.
        assertEquals("board 4 is a record board", 3, GameMidlet.savedBoard);
        Emulator.press(-4, -5);
        assertTrue("Again", GameMidlet.replaying);
        assertEquals(2, GameBoard.stage);
        reset();
        GameBoard.hintSeen[29] = false;
        GameBoard b = board(0, 2);
        // Fewer drops make the win poor enough for hint 29, the tips, to follow the result.
        b.addDroplets(-100);
        win(b);
        Emulator.press(-5);
        Emulator.waitFor(() -> b.tutorial != null && b.tutorial.step == 29 && b.tutorial.state == 1, 5000);
        while (GameBoard.current == b) {
            // '0' moves through the tips line by line until the board gives way to the next one.
            Emulator.press(48);
        }
        dialog();
        assertEquals("the tips lead to the next board, once", 3, GameBoard.stage);
    }

    @Test
    public void lostBoardShowsTheTasksThenTheSavedBoard() {
        // Negative lives end the board as lost, which shows the task list.
        board(0, 2).setLives(-1);
        dialog();
        assertTrue(c.dialog.getItem(1) instanceof TaskDialog);
        Emulator.press(-4, -5);
        assertEquals(0, GameBoard.stage);
    }

    @Test
    public void lastBoardWonStartsTheNextPlaythrough() {
        // Board 2 of mission 4 is the last one; winning it raises dropsSpent from 0 to 1 and
        // starts again at board 1 with every plant.
        win(board(3, 1));
        Emulator.press(-5);
        assertEquals(1, GameMidlet.dropsSpent);
        assertEquals(0, GameBoard.world + GameBoard.stage);
        for (boolean p : GameBoard.current.plantAvailable) {
            assertTrue("every plant", p);
        }
    }

    @Test
    public void progressIsKeptInTheRecordStore() {
        GameMidlet.stars[1][4] = 3;
        GameMidlet.savedWorld = 2;
        GameMidlet.savedBoard = 6;
        GameMidlet.hasSavedGame = GameMidlet.landBought = GameMidlet.gameOrdered = true;
        GameMidlet.slotsAdded = 2;
        GameMidlet.dropsCount = 55;
        GameMidlet.dropsSpent = 1;
        GameBoard.hintSeen[7] = false;
        GameMidlet.saveRecord(0);
        // reset marks every hint seen again, so hintSeen[7] reads false only if readRecord brought
        // it back from the store.
        reset();
        GameMidlet.readRecord();
        assertEquals(3, GameMidlet.stars[1][4]);
        // World and board are checked together: 2 * 10 + 6 = 26.
        assertEquals(26, GameMidlet.savedWorld * 10 + GameMidlet.savedBoard);
        assertTrue(GameMidlet.hasSavedGame && GameMidlet.landBought && GameMidlet.gameOrdered);
        assertEquals(2, GameMidlet.slotsAdded);
        assertEquals(55, GameMidlet.dropsCount);
        assertEquals(1, GameMidlet.dropsSpent);
        assertFalse(GameBoard.hintSeen[7]);
    }
}
