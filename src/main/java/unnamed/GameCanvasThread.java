package unnamed;

/**
 * The frame loop: takes the frame time, paints the current screen and dialog, then shows the frame.
 */
public final class GameCanvasThread implements Runnable {
    /**
     * Falling percentages of a scroll step still to go: 100 at the start, 0 at the end.
     */
    public static final int[] EASING_TABLE = new int[]{100, 77, 56, 39, 25, 14, 6, 2, 0};

    private final GameCanvas canvas;
    public boolean running = true;

    public GameCanvasThread(GameCanvas canvas) {
        this.canvas = canvas;
    }

    public void run() {
        while (running) {
            // Every timer in the game reads this one value, so all of them agree within a frame.
            long start = System.currentTimeMillis();
            GameCanvas.currentTime = start;
            canvas.render();
            canvas.repaint();
            canvas.serviceRepaints();
            // Aims at one frame per 30 ms; a slow frame still sleeps 5 ms so other threads get a
            // turn.
            long wait = 30 - (System.currentTimeMillis() - start);
            try {
                Thread.sleep(wait > 5 ? wait : 5);
            } catch (InterruptedException e) {
                // An interrupt ends the loop.
                return;
            }
        }
    }
}
