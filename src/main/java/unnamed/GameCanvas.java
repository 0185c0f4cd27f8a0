package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import pl.ctsms.tower.GameMidlet;

/**
 * The one full-screen canvas. Frames are composed in a back buffer: the current screen, then the
 * dialog over it, a short message and the soft-key labels.
 */
public final class GameCanvas extends Canvas {
    public static int screenWidth, screenHeight, panelWidth, panelHeight;
    /** Frame time, taken once per frame on the clock of GameMidlet.now(). */
    public static long currentTime = System.currentTimeMillis();
    /** Held while a frame is painted, so a paint never sees a half-done state switch. */
    public static final Object stateLock = new Object();
    /** Input busy: keys are ignored while a dialog handles a command or scrolls. */
    public static boolean handled;
    /** Keys are ignored while a screen runs a scroll animation. */
    public static boolean transitioning;

    public BaseScreen screen;
    public OptionScrollPanel dialog;
    public boolean menuActive;
    /** True: the screen is painted every frame; false: only after a key, so the frame stays. */
    public boolean paintEveryFrame = true;

    private Image buffer;
    private Graphics bufferGraphics;
    private Image backdrop;
    private boolean keyArrived;
    private String leftLabel, rightLabel;
    private String message;
    private int messageColor;
    private long messageTime;

    public GameCanvas() {
        setFullScreenMode(true);
        screenWidth = getWidth();
        screenHeight = getHeight();
        // On 240 x 320 this gives a 200 x 134 panel.
        panelWidth = screenWidth - 40;
        panelHeight = (screenHeight - 52) >> 1;
        // All drawing goes to this buffer; paint() only copies it to the screen.
        buffer = Image.createImage(screenWidth, screenHeight);
        bufferGraphics = buffer.getGraphics();
    }

    public void setScreen(BaseScreen screen) {
        synchronized (stateLock) {
            this.screen = screen;
            paintEveryFrame = true;
        }
    }

    public Graphics getBackBuffer() {
        return bufferGraphics;
    }

    /**
     * A copy of the frame as it is now.
     */
    public Image createBackdrop(int w, int h) {
        Image copy = Image.createImage(w, h);
        // Anchor 20 is TOP | LEFT, so a smaller w or h keeps the top-left part of the frame.
        copy.getGraphics().drawImage(buffer, 0, 0, 20);
        return copy;
    }

    public void showDialog(String text, String[] options, int resultCode, boolean hasSubtitle, boolean isOverlay) {
        // The text wraps 27 pixels narrower than the panel.
        showBoxes(new BaseScreen[]{new TextBox(text, panelWidth - 26 - 1, GameMidlet.smallFont)}, options, resultCode, hasSubtitle, isOverlay);
    }

    public void showBoxes(BaseScreen[] items, String[] options, int resultCode, boolean hasSubtitle, boolean isOverlay) {
        synchronized (stateLock) {
            // Only the first dialog snapshots the frame: one copy is kept to put back on close,
            // the other goes to the panel. A dialog whose content is replaced keeps that first
            // snapshot.
            if (dialog == null) {
                backdrop = createBackdrop(screenWidth, screenHeight);
                dialog = new OptionScrollPanel(screenHeight - 52, -1, items, options, resultCode, hasSubtitle, createBackdrop(screenWidth, screenHeight), isOverlay);
            } else {
                dialog.disposeAll();
                dialog.setContent(screenHeight - 52, items, options, resultCode, hasSubtitle, isOverlay);
                dialog.enabled = true;
            }
            // Input is taken again once the new content is in place.
            handled = false;
        }
    }

    /**
     * Closes the dialog and puts back the frame it covered.
     */
    public void closeDialog() {
        synchronized (stateLock) {
            if (dialog != null) {
                dialog.release();
                dialog = null;
            }
            if (backdrop != null) {
                bufferGraphics.drawImage(backdrop, 0, 0, 20);
                backdrop = null;
            }
            handled = false;
            // Forces one repaint of the screen even when paintEveryFrame is false.
            keyArrived = true;
        }
    }

    /**
     * null hides a label, "" keeps the one shown.
     */
    public void setSoftKeys(String left, String right) {
        // Calling equals on the literal lets null through, so null clears the label.
        if (!"".equals(left)) {
            leftLabel = left;
        }
        if (!"".equals(right)) {
            rightLabel = right;
        }
    }

    public boolean isMenuOpen() {
        // True whenever a right label is shown.
        return rightLabel != null;
    }

    public void showMessage(String text, int color) {
        message = text;
        messageColor = color;
        messageTime = currentTime;
    }

    /**
     * Clears what one screen left on the canvas before the next one starts.
     */
    public void reset() {
        // Closes the dialog first, so its backdrop is drawn back before the buffer is cleared to
        // black.
        closeDialog();
        leftLabel = rightLabel = message = null;
        handled = transitioning = menuActive = false;
        paintEveryFrame = true;
        bufferGraphics.setColor(0);
        bufferGraphics.fillRect(0, 0, screenWidth, screenHeight);
    }

    public void keyPressed(int keyCode) {
        int key = keyCode;
        // Negative codes and the #, * and 0 keys keep their own codes; other keys become -1..-5
        // for up, down, left, right and fire, or keep their code if they map to none of these.
        if (keyCode > -1 && keyCode != KEY_POUND && keyCode != KEY_STAR && keyCode != KEY_NUM0) {
            switch (getGameAction(keyCode)) {
                case UP:
                    key = -1;
                    break;
                case DOWN:
                    key = -2;
                    break;
                case LEFT:
                    key = -3;
                    break;
                case RIGHT:
                    key = -4;
                    break;
                case FIRE:
                    key = -5;
                    break;
            }
        }
        // Keys are dropped, not queued, while busy.
        if (transitioning || handled) {
            return;
        }
        // Keys and frames take turns, as on a handset's event thread.
        synchronized (stateLock) {
            keyArrived = true;
            if (dialog != null) {
                dialog.handleKey(key);
            } else if (screen != null) {
                screen.handleKey(key);
            }
        }
    }

    /**
     * Composes one frame in the back buffer.
     */
    void render() {
        synchronized (stateLock) {
            Graphics g = bufferGraphics;
            g.setClip(0, 0, screenWidth, screenHeight);
            // While a dialog is open the screen is not painted at all.
            if (dialog != null) {
                dialog.paint(g);
            } else if (screen != null && (paintEveryFrame || keyArrived)) {
                keyArrived = false;
                screen.paint(g);
            }
            // Reset because the screen or dialog may leave a narrower clip, which would cut the
            // message and labels.
            g.setClip(0, 0, screenWidth, screenHeight);
            if (message != null) {
                // A message lasts 3 s from showMessage, measured on frame time.
                if (currentTime - messageTime > 3000) {
                    message = null;
                } else {
                    int w = GameMidlet.smallFont.width(message) + 8;
                    // The box is the text width plus 4 pixels on each side, no wider than the
                    // screen.
                    if (w > screenWidth) {
                        w = screenWidth;
                    }
                    g.setColor(messageColor);
                    GameMidlet.fillRoundRect(g, (screenWidth - w) >> 1, 40, w, GameMidlet.smallFontHeight + 4, 6, 6);
                    GameMidlet.smallFont.drawString(g, message, (screenWidth - w >> 1) + 4, 42, -1);
                }
            }
            // Labels are drawn last, over the dialog too.
            if (leftLabel != null) {
                GameMidlet.smallFont.drawString(g, leftLabel, 2, screenHeight - GameMidlet.smallFontHeight - 2, -1);
            }
            if (rightLabel != null) {
                GameMidlet.smallFont.drawString(g, rightLabel, screenWidth - GameMidlet.smallFont.width(rightLabel) - 2, screenHeight - GameMidlet.smallFontHeight - 2, -1);
            }
        }
    }

    protected void paint(Graphics g) {
        g.drawImage(buffer, 0, 0, 20);
    }
}
