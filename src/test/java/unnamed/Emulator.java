package unnamed;

import java.util.function.BooleanSupplier;

import org.microemu.app.Headless;

import pl.ctsms.tower.GameMidlet;

/**
 * Starts the game as the emulator does (MicroEmulator's Headless, 240 x 320) and plays it as a
 * player would: one key at a time, waiting for frames.
 */
public final class Emulator {
    private Emulator() {
    }

    /** Starts the MIDlet once per JVM and waits for its first frames. */
    public static void start() {
        // Headless is launched once per JVM; later calls only wait for the game that is already
        // running.
        if (GameMidlet.instance == null) {
            Headless.main(new String[]{"--usesystemclassloader", "--rms", "memory", "--resizableDevice", "240", "320", "pl.ctsms.tower.GameMidlet"});
        }
        waitFor(() -> GameMidlet.canvas != null && GameMidlet.canvas.screen != null, 10000);
        frames(3);
    }

    /** Waits for the given number of frames of the game's own loop. */
    public static void frames(int n) {
        for (int i = 0; i < n; i++) {
            long t = GameCanvas.currentTime;
            // A frame counts when currentTime changes; t is copied first because the lambda needs
            // a fixed value.
            waitFor(() -> GameCanvas.currentTime != t, 2000);
        }
    }

    /** Presses each key once a running animation has ended, then lets two frames pass. */
    public static void press(int... keys) {
        for (int key : keys) {
            // Each key waits until no transition runs and the previous key has been handled.
            waitFor(() -> !GameCanvas.transitioning && !GameCanvas.handled, 5000);
            GameMidlet.canvas.keyPressed(key);
            frames(2);
        }
        // This last wait leaves the game settled before the caller's assertions run.
        waitFor(() -> !GameCanvas.transitioning && !GameCanvas.handled, 5000);
    }

    public static void waitFor(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the game");
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The frame as the player sees it, one 0xAARRGGBB value a pixel, row after row. */
    public static int[] frame() {
        int w = GameCanvas.screenWidth, h = GameCanvas.screenHeight;
        int[] rgb = new int[w * h];
        // Holding stateLock keeps the game loop from changing state while the frame is drawn.
        synchronized (GameCanvas.stateLock) {
            GameMidlet.canvas.createBackdrop(w, h).getRGB(rgb, 0, w, 0, 0, w, h);
        }
        return rgb;
    }

    /** The colour (0xRRGGBB) of one pixel of the frame. */
    public static int pixel(int x, int y) {
        // Pixels are stored row by row, so (x, y) sits at y * screenWidth + x; the mask drops
        // alpha.
        return frame()[y * GameCanvas.screenWidth + x] & 0xffffff;
    }
}
