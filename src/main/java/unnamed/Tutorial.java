package unnamed;

import javax.microedition.lcdui.Graphics;

import pl.ctsms.tower.GameMidlet;

/**
 * One story hint: a panel that slides in from the right, shows the hint's lines one by one and
 * slides out after the last. GameBoard runs the slide and the timing (paintTutorial) and the keys.
 * The panel stands right of x = a, so the counters at the left edge stay in view.
 */
public final class Tutorial extends BaseScreen {
    private final GameBoard board;
    /** 0 slides in, 1 shown, 2 slides out. */
    int state;
    int step, substep, offset, span, slideIndex;
    Panels panel;
    long lastStepMillis, waitStartMillis = -1, blinkMillis;
    boolean finished, blinking = true, blinkOn;

    public Tutorial(GameBoard board, int hint, int a) {
        this.board = board;
        step = hint;
        x = a - 4;
        y = 28;
        width = GameCanvas.screenWidth - a;
        height = Panels.LINES * GameMidlet.smallFontHeight + 8;
        // The panel's left edge starts at screenWidth, fully off screen: a = 40 on a 240 wide
        // screen gives x 36, width 200, offset 204, edge 240.
        span = offset = width + 4;
        panel = new Panels(GameStrings.storyDialogues[hint][0], width - 12);
    }

    /** The next line; after the last one the panel slides out. */
    void advance() {
        // After the last line, switch to sliding out instead of advancing; slideIndex restarts the
        // slide from its first step.
        if (substep == GameStrings.storyDialogues[step].length - 1) {
            slideIndex = 0;
            state = 2;
            return;
        }
        substep++;
        say(GameStrings.storyDialogues[step][substep]);
        // Hint 0 points at the lives (line 5), the drops (7) and the ghosts to come (8).
        board.blinkTimer = step == 0 && substep == 5;
        board.blinkWave = step == 0 && substep == 7;
        board.blinkDroplets = step == 0 && substep == 8;
    }

    /** Shows text in place of the current line. */
    void say(String text) {
        Panels p = new Panels(text, width - 12);
        p.startTyping(GameCanvas.currentTime);
        panel = p;
        // -1 means the new line's delay has not started yet.
        waitStartMillis = -1;
    }

    /**
     * True while a timed line waits for the paint loop: to start its delay once the text is
     * typed out, or to move on when the delay has run. While the delay runs it is false, and '0'
     * may cut the delay short.
     */
    boolean isWaiting() {
        return waitStartMillis == -1 || GameCanvas.currentTime - waitStartMillis >= GameBoard.tutorialDelays[step][substep];
    }

    public void paintScreen(Graphics g) {
        g.translate(offset, 0);
        g.setColor(0x53361d);
        GameMidlet.fillRoundRect(g, 0, 0, width, height, 8, 8);
        g.setColor(0x9e7745);
        GameMidlet.fillRoundRect(g, 2, 2, width - 4, height - 4, 8, 8);
        // Clips the text to the inner frame; the next clip resets to the whole screen, measured
        // from the translated origin.
        g.setClip(6, 4, width - 12, height - 8);
        panel.paint(g, 6, 4);
        g.setClip(-(int) x - offset, -(int) y, GameCanvas.screenWidth, GameCanvas.screenHeight);
        // The blinking mark: '0' goes on (more text below, or the next line).
        if (blinkOn && state == 1 && GameBoard.tutorialDelays[step][substep] != -1) {
            g.setColor(0xffffff);
            g.fillTriangle(width - 12, height - 7, width - 4, height - 7, width - 8, height - 3);
        }
        g.translate(-offset, 0);
    }

    public void release() {
        // All three pointers are cleared, so none stays lit after the hint goes.
        board.blinkTimer = board.blinkWave = board.blinkDroplets = false;
    }
}
