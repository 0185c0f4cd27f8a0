/*
 * Drives the main menu through the emulator, key by key, and checks it by sampled pixels and
 * screen state: the bars and their labels, scrolling that wraps at both ends, the More Games
 * catalogue, the email prompt and Exit. Each test starts on a new main menu with no dialog open.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

import pl.ctsms.tower.GameMidlet;

/** Tests run in name order, so the Exit test, which ends the MIDlet, comes last. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {
    /**
     * Colour of a menu bar.
     */
    private static final int BAR = 0x8b5a2b;

    @Before
    public void menu() {
        Emulator.start();
        GameMidlet.canvas.closeDialog();
        GameMidlet.canvas.setScreen(new MainMenuScreen());
        Emulator.frames(2);
    }

    /** Fire on the bar at the selected place, after moving there with the given keys. */
    private static void choose(int... keys) {
        Emulator.press(keys);
        Emulator.press(-5);
    }

    @Test
    public void startShowsTheMenuBarsWithTheirLabels() {
        assertTrue(GameMidlet.canvas.screen instanceof MainMenuScreen);
        // One pixel inside the top left corner of the first bar, at the list's origin.
        assertEquals(BAR, Emulator.pixel(FontTable.listOrigin[0] + 1, FontTable.listOrigin[1] + 1));
        int[] frame = Emulator.frame();
        int labelPixels = 0;
        for (int y = FontTable.listOrigin[1]; y < FontTable.listOrigin[1] + 30; y++) {
            for (int x = FontTable.listOrigin[0]; x < FontTable.listOrigin[0] + 180; x++) {
                // Label pixels are counted in a 180 by 30 area from the list's origin; more than
                // 20 counts as a drawn label.
                labelPixels += (frame[y * GameCanvas.screenWidth + x] & 0xffffff) == 0xffe080 ? 1 : 0;
            }
        }
        assertTrue("the Play label is drawn on the selected bar", labelPixels > 20);
    }

    @Test
    public void barsScrollAndWrapAtBothEnds() {
        int x = FontTable.listOrigin[0] + 1, above = FontTable.listOrigin[1] - 5;
        // Five pixels above the first bar no bar shows while Play is first; after one press up,
        // Email's bar is drawn there.
        assertNotEquals("Play is the first bar", BAR, Emulator.pixel(x, above));
        Emulator.press(-1);
        assertEquals("the list wrapped to Exit, with Email above it", BAR, Emulator.pixel(x, above));
        choose(-1, -1); // Email, More Games
        assertTrue("More Games opened after wrapping upwards", GameMidlet.canvas.isMenuOpen());
        Emulator.press(-6);
        GameMidlet.canvas.setScreen(new MainMenuScreen());
        choose(-2, -2, -2, -2, -2, -2, -2); // five down wrap back to Play, two more to More Games
        assertTrue("More Games opened after wrapping downwards", GameMidlet.canvas.isMenuOpen());
        Emulator.press(-6);
    }

    @Test
    public void moreGamesBrowsesAllGamesScrollsAndGoesBack() {
        choose(-2, -2);
        MainMenuScreen menu = (MainMenuScreen) GameMidlet.canvas.screen;
        // The catalogue opens on its first game.
        assertEquals(0, menu.menuIndex);
        Emulator.press(-3);
        assertEquals("left wraps to the last game", GameStrings.gameOrder.length - 1, menu.menuIndex);
        for (int i = 0; i < GameStrings.gameOrder.length; i++) {
            Emulator.press(-4);
        }
        assertEquals(GameStrings.gameOrder.length - 1, menu.menuIndex);
        while (GameStrings.gameOrder[menu.menuIndex] != 0) { // the longest description
            Emulator.press(-4);
        }
        int[] before = Emulator.frame();
        Emulator.press(-2);
        // Whole frames are compared, so any change from scrolling counts.
        boolean moved = !java.util.Arrays.equals(before, Emulator.frame());
        assertTrue("down scrolls the description", moved);
        Emulator.press(-6);
        assertFalse("Back closes the catalogue", GameMidlet.canvas.isMenuOpen());
        assertEquals(BAR, Emulator.pixel(FontTable.listOrigin[0] + 1, FontTable.listOrigin[1] + 1));
    }

    @Test
    public void emailPromptClosesWithNo() {
        choose(-2, -2, -2);
        assertNotNull("the send-to-friend prompt", GameMidlet.canvas.dialog);
        // Right then fire picks No.
        Emulator.press(-4, -5);
        assertNull(GameMidlet.canvas.dialog);
        assertTrue(GameMidlet.canvas.screen instanceof MainMenuScreen);
    }

    @Test
    public void theExitBarEndsTheMidlet() {
        // Before Exit the bridge's current MIDlet is this game; after it, it is no longer.
        assertSame(GameMidlet.instance, MIDletBridge.getCurrentMIDlet());
        Emulator.press(-1);
        GameMidlet.canvas.keyPressed(-5); // no frame follows: the MIDlet's threads end with it
        assertNotSame(GameMidlet.instance, MIDletBridge.getCurrentMIDlet());
    }
}
