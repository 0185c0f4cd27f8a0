/*
 * Shows a centered panel: a column of child screens, scrolled and clipped inside a viewport, above
 * one option button. Left and right keys cycle the option, and fire calls
 * GameMidlet.instance.handleCommand(1000 + selectedIndex, resultCode). The constructor fixes width
 * and x, then setContent lays out the children, shrinks the panel to its content unless it is an
 * overlay, and renders the frame and buttons. Key presses only start a scroll; paintScreen
 * advances the eased motion, so the content moves only while frames are painted. resultCode is
 * static, so the last setContent call sets it for every panel.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import pl.ctsms.tower.GameMidlet;

public final class OptionScrollPanel extends BaseScreen {
    private BaseScreen[] items;
    private Tab[] arrows = null;
    int selectedIndex = 0;
    private Image background = null;
    private Image frameImage = null;

    /**
     * Computed once at class initialization, so GameMidlet.smallFont and its image must exist
     * before this class is first used.
     */
    private static final int scrollStep = GameMidlet.smallFont.image.getHeight() * 3;
    private int scrollDelta;
    /**
     * When false, fire is ignored and the button row is not drawn, though the left and right keys
     * still move the selection.
     */
    public boolean enabled = true;

    /**
     * scrollOffset runs from 0, with the top shown, down to viewHeight - contentHeight, with the
     * bottom shown.
     */
    private int optionWidths[], scrollOffset, contentHeight, viewHeight, innerWidth, imageX, imageY, padding;
    public static final String[] okLabels = new String[]{"OK"}, yesNoLabels = new String[]{"Yes", "No"};
    private Image[] optionImages;
    private boolean hasSubtitle;
    private static int resultCode;

    /* Scroll animation: percent of one scroll step covered at each frame */
    private int scrollDirection = 0;
    /**
     * Values are percentages of scrollStep. Index 0 is never read, because the counter is
     * pre-incremented before each use.
     */
    private static int[] scrollEasing = new int[]{1, 8, 22, 44, 68, 86, 96, 100};
    private int scrollStepIndex = 0;
    private long lastScrollTime = 0;

    public final void release() {
        frameImage = null;
        disposeAll();
    }

    /**
     * Keeps frameImage, so setContent can rebuild the panel afterwards; release also drops it.
     */
    public final void disposeAll() {
        for (int i = 0; i < items.length; i++) {
            items[i].release();
        }
        items = null;
        optionImages = null;
        optionWidths = null;
        arrows = null;
        selectedIndex = 0;
        background = null;
    }

    /**
     * For example, on a screen 240 wide, width 200 gives x 20 and innerWidth 174.
     */
    public OptionScrollPanel(int height, int width, BaseScreen[] items, String[] options, int optionsResult, boolean hasSubtitle, Image frameImage, boolean isOverlay) {
        if (width == -1) {
            this.width = GameCanvas.panelWidth;
        } else {
            this.width = width;
        }
        this.x = (GameCanvas.screenWidth - this.width) >> 1;
        this.frameImage = frameImage;
        padding = 13;
        this.innerWidth = this.width - (padding << 1);
        setContent(height, items, options, optionsResult, hasSubtitle, isOverlay);
    }

    public final void setContent(int height, BaseScreen[] items, String[] options, int optionsResult, boolean hasSubtitle, boolean isOverlay) {
        synchronized (GameCanvas.stateLock) {
            this.height = height;
            this.hasSubtitle = hasSubtitle;
            resultCode = optionsResult;
            this.items = items;
            if (options != null) {
                this.optionImages = new Image[options.length];
            }
            layoutItems();
            // For example, height 200 with options and no subtitle gives viewHeight 142. Content
            // 100 high then shrinks height to 158 and viewHeight to 100.
            viewHeight = this.height - 26 - (this.optionImages == null ? 0 : 32) - (this.hasSubtitle ? 16 : 0);
            if (contentHeight < viewHeight && !isOverlay) {
                this.height -= (viewHeight - contentHeight);
                viewHeight -= (viewHeight - contentHeight);
            }
            // Must follow the shrink so that the final height is centered.
            y = (GameCanvas.screenHeight - this.height) >> 1;
            background = GameMidlet.drawMessageFrame(this.frameImage, (int) x - (((GameCanvas.screenWidth - this.frameImage.getWidth()) >> 1)), (int) y - (((GameCanvas.screenHeight - this.frameImage.getHeight()) >> 1)), width, this.height);
            // Places the screen-centered background in panel-local coordinates, which paintScreen
            // draws at.
            imageX = ((GameCanvas.screenWidth - background.getWidth()) >> 1) - (int) x;
            imageY = ((GameCanvas.screenHeight - background.getHeight()) >> 1) - (int) y;
            if (options != null) {
                optionWidths = new int[options.length];
                for (int i = 0; i < optionWidths.length; i++) {
                    optionImages[i] = GameMidlet.drawButton(2, options[i], GameMidlet.smallFont, false);
                    optionWidths[i] = optionImages[i].getWidth();
                }
                if (options.length > 1) {
                    arrows = new Tab[]{new Tab(1), new Tab(0)};
                    // Same row as the button drawn in paintScreen, centered vertically in a
                    // 26-pixel band.
                    arrows[0].y = arrows[1].y = padding + viewHeight + (this.hasSubtitle ? 16 : 0) + 3 + ((26 - arrows[0].height) >> 1);
                    updateArrows();
                }
            }
        }
    }

    /**
     * No range check is made, and paintScreen indexes optionImages with this value.
     */
    public final void setSelectedIndex(int i) {
        selectedIndex = i;
        updateArrows();
    }

    /**
     * Alignment 0 sets x to padding, and 1 centers the item within innerWidth: width 100 in 174
     * gives x 50. Other alignments keep their x. The scroll also returns to the top.
     */
    public final void layoutItems() {
        contentHeight = 0;
        for (int i = 0; i < items.length; i++) {
            contentHeight += items[i].height;
            switch (items[i].alignment) {
                case 0:
                    items[i].x = padding;
                    break;
                case 1:
                    items[i].x = padding + ((innerWidth - items[i].width) >> 1);
            }
        }
        scrollOffset = 0;
    }

    public final BaseScreen getItem(int i) {
        return items[i];
    }

    private final void updateArrows() {
        if (optionImages.length > 1) {
            arrows[0].x = (width - optionWidths[selectedIndex]) >> 1;
            arrows[0].x -= arrows[0].width;
            arrows[1].x = (width + optionWidths[selectedIndex]) >> 1;
            arrows[1].x += arrows[1].width;
        }
    }

    public final void handleKey(int keyCode) {
        switch (keyCode) {
            case -5:
                if (enabled) {
                    GameCanvas.handled = true;
                    // Choosing the second option sends 1001 together with resultCode.
                    GameMidlet.instance.handleCommand(1000 + selectedIndex, resultCode);
                }
                break;
            case -4:
                if (optionImages != null) {
                    // Wraps around: with two options, index 1 goes to 0.
                    if (++selectedIndex > optionImages.length - 1) {
                        selectedIndex = 0;
                    }
                    updateArrows();
                    break;
                }
                break;
            case -3:
                if (optionImages != null) {
                    if (--selectedIndex < 0) {
                        selectedIndex = optionImages.length - 1;
                    }
                    updateArrows();
                    break;
                }
                break;
            case -2:
                // Starts only if the content overflows and the bottom is not yet reached. handled
                // stays true until resetScroll clears it. A press during an animation restarts the
                // easing from the committed scrollOffset.
                if (contentHeight > viewHeight && scrollOffset > -contentHeight + viewHeight) {
                    scrollStepIndex = 0;
                    scrollDirection = 1;
                    GameCanvas.handled = true;
                }
                break;
            case -1:
                if (contentHeight > viewHeight && scrollOffset < 0) {
                    scrollStepIndex = 0;
                    scrollDirection = 2;
                    GameCanvas.handled = true;
                }
        }
    }

    private final void resetScroll() {
        GameCanvas.handled = false;
        scrollDelta = 0;
        scrollDirection = 0;
    }

    private int drawY = 0;
    public final void paintScreen(Graphics g) {
        g.drawImage(background, imageX, imageY, 20);

        if (scrollDirection != 0) {
            // Takes at most one easing step per paint, and only after more than 25 ms have passed.
            if (GameCanvas.currentTime - lastScrollTime > 25) {
                lastScrollTime = GameCanvas.currentTime;
                if (++scrollStepIndex > scrollEasing.length - 1) {
                    // After the last easing value the full step is committed, for example from 0
                    // to -30 with a step of 30.
                    scrollOffset += (scrollDirection == 1 ? -scrollStep : scrollStep);
                    resetScroll();
                } else {
                    scrollDelta = ((scrollDirection == 1 ? -1 : 1) * (scrollStep * scrollEasing[scrollStepIndex])) / 100;
                    // With contentHeight 200 and viewHeight 142, the limit is -58. From -30 the
                    // 96% step gives a delta of -28, which reaches -58, so the offset snaps there
                    // and the animation ends.
                    if ((scrollOffset + scrollDelta) <= -contentHeight + viewHeight) {
                        scrollOffset = -contentHeight + viewHeight;
                        resetScroll();
                    } else if ((scrollOffset + scrollDelta) >= 0) {
                        scrollOffset = 0;
                        resetScroll();
                    }
                }
            }
        }

        g.setClip(padding, padding, innerWidth, viewHeight);
        // Child y positions are recomputed on every paint from the offset plus the in-flight
        // delta.
        drawY = scrollOffset + padding + scrollDelta;
        for (int i = 0; i < items.length; i++) {
            items[i].y = drawY;
            drawY += items[i].height;

            if (items[i].y + items[i].height > 0 || items[i].y < viewHeight) {
                items[i].paint(g);
            }
        }
        // Restores a full-screen clip; the screen origin lies at (-x, -y) in panel coordinates.
        g.setClip((int) -x, (int) -y, GameCanvas.screenWidth, GameCanvas.screenHeight);
        if (contentHeight > viewHeight) {
            GameMidlet.drawScrollBar(g, contentHeight, viewHeight, scrollOffset + scrollDelta, width - 10 - 3, padding, 0xffd7ad, 0x1a7401);
        }
        if (hasSubtitle) {
            GameMidlet.drawProgressBar(g, (width - padding - (innerWidth >> 1)) >> 1, padding + viewHeight + 3, innerWidth >> 1);
        }
        if (optionImages != null && enabled) {
            // Uses the same y as the arrows set in setContent.
            g.drawImage(optionImages[selectedIndex], (width - optionWidths[selectedIndex]) >> 1, padding + viewHeight + (hasSubtitle ? 16 : 0) + 3, 20);
            if (optionImages.length > 1 && arrows.length == 2) {
                arrows[0].paint(g);
                arrows[1].paint(g);
            }
        }
    }
}
