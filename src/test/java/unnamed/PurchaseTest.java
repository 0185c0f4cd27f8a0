/*
 * Walks every purchase offer through the emulator and checks the result against PremiumSms.paid.
 * When paid is false, each offer ends on a failure notice and the progress string built from
 * GameMidlet and GameBoard is the same afterwards. When paid is true, each offer's grant appears
 * in that state. Private fields of GameBoard and TextBox are read through reflection. The canvas
 * and board setup come from FlowTest, so its helpers must run in the order each test uses them.
 */
package unnamed;

import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

import pl.ctsms.tower.GameMidlet;
import pl.ctsms.tower.PremiumSms;

/** Every purchase asks the billing stand-in: refused, nothing is granted; paid, each grants its offer. */
public class PurchaseTest {
    /**
     * The canvas that the notice dialog is read from. It is copied from FlowTest after each setup,
     * because that setup replaces FlowTest.c.
     */
    static GameCanvas c;

    /**
     * Reset paid first, because it is static and a paid test would otherwise make the next test's
     * purchases succeed.
     */
    @Before
    public void fresh() {
        PremiumSms.paid = false;
        new FlowTest().fresh();
        c = FlowTest.c;
    }

    /**
     * Writes value into the named private GameBoard field and then returns the field's value. A
     * null value means read only, so this helper can never set a field to null.
     */
    static Object field(GameBoard b, String name, Object value) throws Exception {
        Field f = GameBoard.class.getDeclaredField(name);
        f.setAccessible(true);
        if (value != null) {
            f.set(b, value);
        }
        return f.get(b);
    }

    /** Takes the notice that ends a purchase; true when it thanks for a payment. */
    static boolean notice() throws Exception {
        FlowTest.dialog();
        Field f = TextBox.class.getDeclaredField("lines");
        f.setAccessible(true);
        // Assumes the notice's first item is a TextBox. Its lines are joined with spaces so a
        // wrapped message can be matched as one string.
        String text = String.join(" ", (String[]) f.get(c.dialog.getItem(0)));
        Emulator.press(-5);
        // The thanks wording must appear exactly when paid is set, whichever offer led here.
        assertEquals(PremiumSms.paid, text.startsWith("Thank you"));
        // The result comes only from the absence of the failure wording, not from the thanks check
        // above.
        return !text.contains("did not go through");
    }

    static String progress() {
        // Strings together every persistent value a purchase could change. One before/after
        // comparison then catches any grant. deepToString is used because stars is
        // two-dimensional.
        return Arrays.deepToString(GameMidlet.stars) + GameMidlet.savedWorld + GameMidlet.savedBoard + GameMidlet.hasSavedGame
                + GameMidlet.landBought + GameMidlet.gameOrdered + GameMidlet.slotsAdded + GameMidlet.dropsCount + GameBoard.startingDroplets();
    }

    /** Fire on the lives-gone check: the strengthen offer, bought with its default +12. */
    static void strengthen(GameBoard b) throws Exception {
        // Sets the lives-gone flag directly, so the offer appears without playing the board down.
        field(b, "outOfLives", Boolean.TRUE);
        FlowTest.dialog();
        Emulator.press(-5);
    }

    /** With no drops left fire plants: the drops offer, bought with its default 350. */
    static void dropsNow(GameBoard b) {
        // The paid test expects drops - 1000 + 350 afterwards. For example, 200 becomes -450, so
        // the count is not clamped here.
        b.addDroplets(-1000);
        Emulator.press(-5, -5);
        assertEquals(GameBoard.STATE_PAUSED, b.state);
    }

    @Test
    public void everyPurchaseIsRefusedAndGrantsNothing() throws Exception {
        // Snapshot taken before any offer is tried, for the comparison at the end.
        String before = progress();
        Emulator.press(-2, -2, -5, -7);
        assertFalse("order a game", notice());
        Emulator.press(-6, -2, -5, -5);
        assertFalse("send to a friend", notice());
        FlowTest.reset();
        FlowTest.picker();
        Emulator.press(-7);
        assertFalse("buy star", notice());
        GameMidlet.savedBoard = 0; // set to reach the picker
        GameBoard b = FlowTest.board(0, 6);
        // Kept to show that a refused strengthen leaves the drops untouched.
        Object drops = field(b, "droplets", null);
        Emulator.press(-6);
        // Tries four shop items in turn, moving one step down after each refusal.
        for (int i = 0; i < 4; i++) {
            Emulator.press(-5, -5);
            assertFalse("shop item " + i, notice());
            Emulator.press(-2);
        }
        Emulator.press(-5, -1, -5);
        FlowTest.dialog();
        Emulator.press(-5);
        assertFalse("skip the board", notice());
        Emulator.press(-2, -2, -2, -5);
        strengthen(b);
        assertFalse("strengthen", notice());
        assertEquals("resumed as it stood", GameBoard.STATE_RUNNING, b.state);
        assertEquals(LevelData.startLives[0][6], b.lives);
        assertEquals(drops, field(b, "droplets", null));
        dropsNow(b);
        Emulator.press(-5);
        assertFalse("drops now", notice());
        assertEquals("resumed choosing a slot", GameBoard.STATE_SELECTING, b.state);
        // Dropping the lives below zero ends the board and raises the skip offer for a lost board.
        b.setLives(-1);
        FlowTest.dialog();
        Emulator.press(-5);
        assertFalse("skip the lost board", notice());
        // A refused skip still replaces the board, so play restarts on the same mission.
        assertNotSame("refused: the board again", b, GameBoard.current);
        assertEquals(before, progress());
    }

    @Test
    public void paidPurchasesGrantWhatTheyOffer() throws Exception {
        // Set before the board opens, so every purchase in this test succeeds.
        PremiumSms.paid = true;
        GameBoard b = FlowTest.board(0, 6);
        int start = GameBoard.startingDroplets();
        Emulator.press(-6, -5, -3, -5);
        assertTrue(notice());
        // startingDroplets is static, so the bonus holds on every later board: 300 becomes 350.
        assertEquals("50 more on every board", start + 50, GameBoard.startingDroplets());
        Emulator.press(-2, -5, -5);
        assertTrue(notice());
        assertTrue("faster soil", GameMidlet.landBought);
        Emulator.press(-2, -2, -5, -5);
        assertTrue(notice());
        assertEquals("one more slot", 1, GameMidlet.slotsAdded);
        // Buying the save restarts the mission on a new board, recorded as board 6.
        Emulator.press(-2, -5, -1, -1, -5, -5);
        FlowTest.dialog();
        assertTrue("saving", GameMidlet.hasSavedGame);
        assertEquals(6, GameMidlet.savedBoard);
        assertNotSame("the board again", b, GameBoard.current);
        b = FlowTest.board(0, 6);
        Emulator.press(-6, -2, -2, -5);
        Emulator.press(-5);
        // Once the save is bought, choosing it again opens no dialog.
        assertNull("saving: already bought", c.dialog);
        Emulator.press(-2, -2, -5, -2, -2, -5);
        strengthen(b);
        assertTrue(notice());
        // The default strengthen adds 12 to the mission's starting lives.
        assertEquals(LevelData.startLives[0][6] + 12, b.lives);
        int drops = ((Integer) field(b, "droplets", null)).intValue();
        dropsNow(b);
        Emulator.press(-5);
        assertTrue(notice());
        assertEquals(drops - 1000 + 350, field(b, "droplets", null));
        Emulator.press(-6, -1, -5, -1, -5);
        FlowTest.dialog();
        Emulator.press(-5);
        // Waits up to 5000 ms for the skipped board to give way to stage 7.
        Emulator.waitFor(() -> GameBoard.stage == 7, 5000);
        assertEquals("skipped with 5 stars", 5, GameMidlet.stars[0][6]);
        FlowTest.reset();
        Emulator.press(-2, -2, -5, -7);
        assertTrue(notice());
        assertTrue("game ordered", GameMidlet.gameOrdered);
        Emulator.press(-6, -2, -5, -5);
        assertTrue("sent to a friend", notice());
        FlowTest.reset();
        FlowTest.picker();
        Emulator.press(-7);
        assertTrue(notice());
        // The star is granted to the mission that was selected in the picker.
        assertEquals("star bought", 5, GameMidlet.stars[0][MissionSelectScreen.selectedIndex]);
    }
}
