/*
 * Lists a board's tasks, each stacked under the last and marked with a tick or a cross taken from
 * the board's unlocked flags when the dialog is built. Marks appear one per 300 ms from the first
 * paint, and once every mark is shown the canvas's open dialog is enabled so it takes keys.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import pl.ctsms.tower.GameMidlet;

/**
 * The board's tasks, each marked done (green tick) or not (red cross) as the board stands. The
 * marks appear one by one; then the dialog's button is enabled.
 */
public final class TaskDialog extends BaseScreen {
    private TextBox[] tasks;
    private boolean[] done;
    private long shownAt = -1;

    /**
     * The board's unlocked array must have at least as many entries as the stage has objectives.
     */
    public TaskDialog(GameBoard board, int world, int stage) {
        String[] texts = GameStrings.missionObjectives[world][stage];
        width = GameCanvas.panelWidth - 27;
        tasks = new TextBox[texts.length];
        done = new boolean[texts.length];
        for (int i = 0; i < texts.length; i++) {
            // Each box is 16 pixels narrower than the dialog and sits at x = 16, which leaves the
            // strip at x 2..11 free for the mark.
            tasks[i] = new TextBox(texts[i], width - 16, GameMidlet.smallFont);
            tasks[i].x = 16;
            tasks[i].y = height;
            height += tasks[i].height + 4;
            // A snapshot: later changes to board.unlocked do not change the marks.
            done[i] = board.unlocked[i];
        }
    }

    public void paintScreen(Graphics g) {
        if (shownAt == -1) {
            shownAt = GameCanvas.currentTime;
        }
        // The elapsed time is divided in whole steps, e.g. 700 ms after the first paint gives 2
        // marks; with no tasks the dialog is enabled on the first paint.
        int marks = (int) (GameCanvas.currentTime - shownAt) / 300;
        for (int i = 0; i < tasks.length; i++) {
            tasks[i].paint(g);
            if (i < marks) {
                int my = (int) tasks[i].y + 2;
                g.setColor(done[i] ? 0x40ff40 : 0xff4040);
                // Each line is drawn twice, one pixel apart, so the tick and the cross are two
                // pixels thick.
                for (int d = 0; d < 2; d++) {
                    if (done[i]) {
                        g.drawLine(2 + d, my + 5, 5 + d, my + 8);
                        g.drawLine(5 + d, my + 8, 10 + d, my);
                    } else {
                        g.drawLine(2 + d, my, 10 + d, my + 8);
                        g.drawLine(10 + d, my, 2 + d, my + 8);
                    }
                }
            }
        }
        OptionScrollPanel dialog = GameMidlet.canvas.dialog;
        if (marks >= tasks.length && dialog != null) {
            dialog.enabled = true;
        }
    }
}
