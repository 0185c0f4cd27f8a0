/*
 * Shows the level picker for the current world: a message with the world's star total, a
 * horizontal carousel of nine level cards with the selected one centred, and five stars for the
 * selected level. Left and right start an eased scroll, which paintScreen advances every 25 ms;
 * selectedIndex changes only when the scroll ends. Fire starts the selected level, and the right
 * soft key either opens the next world or requests a star. selectedIndex is static, so the chosen
 * level stays selected when the screen is built again.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import pl.ctsms.tower.GameMidlet;

public final class MissionSelectScreen extends BaseScreen {
	private int menuHeight;
	private int itemWidth;
	private int starsX;
	private int starsY;
	private Image background;
	private Image[] starImages;
	private int starSpacing;
	private int starHeight;
	private TextBox message;
	private int drawX;
	private int scrollStep;
	private long lastScrollTime;
	private int scrollTarget;
	/**
	 * 0 idle, 1 one card left, 2 one card right, 3 wrapping from the first card to the last, 4
	 * wrapping from the last card to the first.
	 */
	private int scrollDirection = 0;
	private int scrollOffset = 0;
	private int textY;
	private boolean canAdvance = false;
	public static int selectedIndex = 0;
	private static String[] levelNames = new String[] { "1", "2", "3", "4", "5", "6", "7", "8", "9" };
	private static int[] levelNameX = new int[levelNames.length];

	public MissionSelectScreen() {
		GameMidlet.replaying = false;
		GameMidlet.canvas.menuActive = true;
		this.width = GameCanvas.screenWidth;
		this.height = GameCanvas.screenHeight;
		this.background = GameMidlet.halveBrightness(GameMidlet.loadImage("map"));
		this.starImages = GameMidlet.splitFrames(GameMidlet.loadImage("stars"), 2, 15);
		this.starSpacing = 15;
		this.starHeight = this.starImages[0].getHeight();
		this.updateMessage();
		this.textY = (int) this.message.y + this.message.height + 10;
		this.menuHeight = GameCanvas.screenHeight - 52 - 40 - this.starHeight - this.message.height;
		// Card width fits three cards with 10-pixel margins and gaps, and leftover pixels fall on
		// the right; with a 240-pixel screen, cards are 66 wide at x = 10, 86 and 162.
		this.itemWidth = (GameCanvas.screenWidth - 40) / 3;
		this.starsY = this.textY + this.menuHeight + 10;
		// Centres five stars on an 18-pixel pitch; >> halves the whole difference.
		this.starsX = GameCanvas.screenWidth - 5 * this.starSpacing - (3 * 4) >> 1;
		for (int i = 0; i < levelNames.length; i++) {
			// Horizontal offset that centres each level number inside its card.
			MissionSelectScreen.levelNameX[i] = this.itemWidth - GameMidlet.largeFont.width(MissionSelectScreen.levelNames[i]) >> 1;
		}
	}

	public final void release() {
		this.background = null;
		this.starImages = null;
		if (this.message != null) {
			this.message.release();
		}
		this.message = null;
	}

	public final void updateMessage() {
		// The next world opens once the world's star sum reaches starsRequired. The message then
		// names the next mission (world + 2, since worlds count from 0); otherwise it states the
		// shortfall, for example "Need more 3" with 17 of 20 stars.
		this.canAdvance = GameMidlet.sumStars(GameBoard.world) >= GameMidlet.starsRequired[GameBoard.world];
		final int total = GameMidlet.sumStars(GameBoard.world);
		this.message = new TextBox("You have a total of " + total + " " + (this.canAdvance ? ("Stars. Select a Mission " + (GameBoard.world + 2) + ", To go to the next mission.") : ("Stars. Need more " + (GameMidlet.starsRequired[GameBoard.world] - total) + ", To go to the next mission.")), this.width - 8, GameMidlet.smallFont);
		this.message.alignment = 1;
		this.message.y = 36.0;
		this.message.x = 4.0;
		// The right soft key names the next mission when that is allowed; otherwise it reads "Buy
		// star" only if the selected level has fewer than 5 stars.
		GameMidlet.canvas.setSoftKeys("Menu", this.canAdvance ? ("Mission " + (GameBoard.world + 2)) : (GameMidlet.stars[GameBoard.world][MissionSelectScreen.selectedIndex] < 5 ? "Buy star" : null));
	}

	public final void handleKey(final int keyCode) {
		switch (keyCode) {
			case -3: { // left
				// At the first card, left wraps to the last with a full-strip scroll; at the last
				// card, right wraps to the first.
				if (selectedIndex > 0) {
					this.startScroll(false);
					this.scrollDirection = 1;
					break;
				}
				if (selectedIndex == 0) {
					this.startScroll(true);
					this.scrollDirection = 3;
					break;
				}
				break;
			}
			case -4: { // right
				if (selectedIndex < levelNames.length - 1) {
					this.startScroll(false);
					this.scrollDirection = 2;
					break;
				}
				if (selectedIndex == levelNames.length - 1) {
					this.startScroll(true);
					this.scrollDirection = 4;
					break;
				}
				break;
			}
			case -5: { // fire
				GameMidlet.canvas.setSoftKeys(null, null);
				// Starts the selected level with startBoard(true), while the right soft key starts
				// stage 9 with startBoard(false).
				GameBoard.stage = MissionSelectScreen.selectedIndex;
				GameMidlet.instance.startBoard(true);
				break;
			}
			case -7: { // right soft key
				if (this.canAdvance) {
					GameMidlet.canvas.setSoftKeys(null, null);
					GameBoard.stage = 9;
					GameMidlet.instance.startBoard(false);
					break;
				}
				// While the world is still locked, request 3 is issued only if the selected level
				// lacks a fifth star.
				if (GameMidlet.stars[GameBoard.world][MissionSelectScreen.selectedIndex] < 5) {
					GameMidlet.instance.startRequest(3);
					break;
				}
				break;
			}
			case -6: { // left soft key
				GameMidlet.instance.showMenu();
				break;
			}
		}
	}

	private void startScroll(final boolean wrap) {
		this.scrollStep = 0;
		this.scrollOffset = 0;
		// One step moves one card pitch (gap plus width), and a wrap spans the whole strip less
		// one gap; with 66-pixel cards and 9 levels, that is 76 or 76 * 8 - 10 = 598.
		this.scrollTarget = (wrap ? ((10 + this.itemWidth) * (levelNames.length - 1) - 10) : (10 + this.itemWidth));
		GameCanvas.transitioning = true;
	}

	public final void paintScreen(final Graphics g) {
		if (this.scrollDirection != 0 && GameCanvas.currentTime - this.lastScrollTime > 25L) {
			++this.scrollStep;
			// After the last easing entry the selection changes and the offset returns to zero, so
			// the centred card matches the new index.
			if (this.scrollStep > GameCanvasThread.EASING_TABLE.length - 1) {
				if (this.scrollDirection == 1) {
					--MissionSelectScreen.selectedIndex;
				}
				else if (this.scrollDirection == 2) {
					++MissionSelectScreen.selectedIndex;
				}
				else if (this.scrollDirection == 4) {
					MissionSelectScreen.selectedIndex = 0;
				}
				else {
					MissionSelectScreen.selectedIndex = levelNames.length - 1;
				}
				this.scrollDirection = 0;
				GameMidlet.canvas.setSoftKeys("", this.canAdvance ? "" : (GameMidlet.stars[GameBoard.world][MissionSelectScreen.selectedIndex] < 5 ? "Buy star" : null));
				GameCanvas.transitioning = false;
				this.scrollOffset = 0;
			}
			else {
				// Direction 1 moves the strip right and all the others move it left; direction 4
				// reads the easing table forward instead of backward, so its offsets run in the
				// reverse order.
				this.scrollOffset = (this.scrollDirection == 1 ? 1 : -1) * (this.scrollTarget * GameCanvasThread.EASING_TABLE[this.scrollDirection == 4 ? this.scrollStep : GameCanvasThread.EASING_TABLE.length - 1 - this.scrollStep]) / 100;
			}
			this.lastScrollTime = GameCanvas.currentTime;
		}
		g.drawImage(this.background, 0, 0, 20);
		g.setColor(2428160);
		GameMidlet.fillRoundRect(g, 0, (int) this.message.y - 1, this.width, this.message.height + 4, 8, 8);
		g.setColor(6504992);
		GameMidlet.fillRoundRect(g, 1, (int) this.message.y, this.width - 2, this.message.height + 2, 8, 8);
		this.message.paint(g);
		// The strip starts one card width off the left edge, so card selectedIndex - 2 is hidden,
		// selectedIndex - 1 sits at x = 10 and the selected card is centred.
		this.drawX = -this.itemWidth + this.scrollOffset;
		g.setColor(4226725);
		// Normal scrolls draw the five cards around the selection. Wraps draw the whole strip from
		// index -2, laid out as if the first card were selected, and the offset carries it toward
		// the other end.
		final int end = (this.scrollDirection == 4 || this.scrollDirection == 3) ? MissionSelectScreen.levelNames.length : (MissionSelectScreen.selectedIndex + 3);
		for (int i = (this.scrollDirection == 4 || this.scrollDirection == 3) ? -2 : (MissionSelectScreen.selectedIndex - 2); i < end; i++) {
			// Out-of-range indexes draw nothing but still take up a card slot, which keeps the
			// other cards in place.
			if (i >= 0 && i <= MissionSelectScreen.levelNames.length - 1) {
				GameMidlet.fillRoundRect(g, this.drawX, this.textY, this.itemWidth, this.menuHeight, 8, 8);
				GameMidlet.largeFont.drawString(g, MissionSelectScreen.levelNames[i], this.drawX + MissionSelectScreen.levelNameX[i], this.textY + (this.menuHeight - GameMidlet.largeFontHeight >> 1), -1);
				this.drawX += 10 + this.itemWidth;
			}
			else {
				this.drawX += 10 + this.itemWidth;
			}
		}
		this.drawX = this.starsX;
		for (int i = 0; i < 5; i++) {
			// Frame 0 marks an earned star and frame 1 an unearned one.
			g.drawImage(this.starImages[(GameMidlet.stars[GameBoard.world][MissionSelectScreen.selectedIndex] > i) ? 0 : 1], this.drawX, this.starsY, 20);
			this.drawX += 3 + this.starSpacing;
		}
	}
}
