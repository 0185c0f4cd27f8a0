/*
 * Drives the main menu, a vertically scrolling list of five option bars over an animated
 * background, plus a sub-menu (state 5) that pages through other games with left and right.
 * handleKey changes the selection at once and starts a scroll. paintScreen then eases the list
 * over several frames and, when the easing table runs out, folds the offset into listY and returns
 * to state 0. The static state field is shared by every instance and outlives any one screen.
 * listY, the scroll fields and the blink and animation timers are advanced only from paintScreen,
 * so the animations move only while the screen is painted.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import pl.ctsms.tower.GameMidlet;

public final class MainMenuScreen extends BaseScreen {
	/**
	 * Maps list positions to entries in GameStrings.menuItems; fire switches on the mapped value,
	 * so reordering this array reorders the menu without changing what each option does.
	 */
	private static int[] optionIndexes = new int[] { 0, 1, 2, 3, 4 };
	/**
	 * For each option, the x and y offsets that centre its label inside a bar.
	 */
	private int[][] optionPositions = new int[optionIndexes.length][2];
	/**
	 * 0 idle, 1 scrolling up one bar, 2 scrolling down one bar, 3 wrapping from the first bar to
	 * the last, 4 wrapping from the last bar to the first, 5 showing the sub-menu.
	 */
	private static int state = 0;
	private Image background;
	private Image menuBar;
	private Image leaf;
	private Image blinkEye;
	private Image blinkEyeSoul;
	private Image[] slimeFrames;
	private Image[] caterpillarFrames;
	private int selected = 0;
	/**
	 * Y of the first bar; when idle, the selected bar sits at listOrigin[1].
	 */
	private int listY;
	private int barHeight;
	private int leafWidth;
	private int leafHeight;
	/**
	 * Counts the soul eye's blink phases down from 4; the eye is drawn on even values.
	 */
	private int blinkCounter;
	private int caterpillarFrame;
	private int slimeFrame;
	/**
	 * When set, leaving the sub-menu with the left soft key starts a board instead of returning to
	 * the list.
	 */
	public boolean confirming;
	private boolean caterpillarReverse;
	private long slimeBlinkTime;
	private long eyeBlinkTime;
	private long caterpillarTime;
	private long slimeFrameTime;
	private int drawY;
	private int scrollCounter;
	private int scrollDelta;
	private int scrollDistance;
	private long scrollTime;
	private OptionScrollPanel subScreen;
	private Tab[] tabs;
	/**
	 * Index into GameStrings.gameOrder of the game shown in the sub-menu.
	 */
	public int menuIndex;
	public boolean active;

	public MainMenuScreen() {
		this.listY = FontTable.listOrigin[1];
		this.blinkCounter = 4;
		this.caterpillarFrame = 0;
		this.slimeFrame = 0;
		this.confirming = false;
		this.active = false;
		this.caterpillarReverse = false;
		this.drawY = 0;
		this.scrollCounter = 0;
		this.scrollDelta = 0;
		this.background = GameMidlet.loadImage("menuBck");
		this.menuBar = GameMidlet.loadImage("menuBalk");
		this.leaf = GameMidlet.loadImage("menuLeaf");
		this.blinkEye = GameMidlet.loadImage("menuOczko");
		this.blinkEyeSoul = GameMidlet.loadImage("menuOczkoDucha");
		this.slimeFrames = GameMidlet.splitFrames(GameMidlet.loadImage("menuSlina"), 3, 21);
		this.caterpillarFrames = GameMidlet.splitFrames(GameMidlet.loadImage("menuGasienica"), 2, 10);
		this.leafWidth = this.leaf.getWidth();
		this.leafHeight = this.leaf.getHeight();
		this.barHeight = this.menuBar.getHeight();
		for (int i = 0; i < this.optionPositions.length; i++) {
			// The label's x is centred in optionSize[0]; >> applies to the whole difference.
			this.optionPositions[i][0] = FontTable.optionBase[0] + (FontTable.optionSize[0] - GameMidlet.largeFont.width(GameStrings.menuItems[MainMenuScreen.optionIndexes[i]]) >> 1);
			this.optionPositions[i][1] = FontTable.optionBase[1] + (FontTable.optionSize[1] - GameMidlet.largeFontHeight >> 1);
		}
	}

	public final void release() {
		this.blinkEyeSoul = this.blinkEye = this.leaf = this.menuBar = this.background = null;
		this.optionPositions = null;
		this.slimeFrames = this.caterpillarFrames = null;
	}

	public final void setSelected(final int selected) {
		this.selected = selected;
		// Shifts the list up by one bar pitch (bar height plus a 4-pixel gap) per index, so the
		// chosen bar lands at listOrigin[1]; with 40-pixel bars, index 2 puts listY 88 pixels
		// above the origin.
		this.listY = FontTable.listOrigin[1] - selected * (this.barHeight + 4);
	}

	public final void handleKey(final int keyCode) {
		// In state 5 keys go to the sub-menu; every other state, including the mid-scroll ones,
		// uses the list keys.
		switch (MainMenuScreen.state) {
			case 5: {
				switch (keyCode) {
					case -7: // right soft key
					case -5: { // fire
						// Fire and the right soft key both issue request 4.
						GameMidlet.instance.startRequest(4);
						break;
					}
					case -6: { // left soft key
						GameMidlet.canvas.setSoftKeys(null, null);
						// Leaving releases the panel; the list background, dropped in openSubMenu,
						// is reloaded only when no board is started.
						this.subScreen.release();
						this.subScreen = null;
						if (this.confirming) {
							this.confirming = false;
							MainMenuScreen.state = 0;
							GameMidlet.instance.startBoard(false);
						}
						else {
							this.background = GameMidlet.loadImage("menuBck");
							MainMenuScreen.state = 0;
						}
						System.gc();
						break;
					}
					case -4: { // right
						// Left and right cycle through gameOrder with wrap-around, then reload the
						// shown game's icon, title and description.
						++this.menuIndex;
						if (this.menuIndex > GameStrings.gameOrder.length - 1) {
							this.menuIndex = 0;
						}
						this.refreshSubMenu();
						break;
					}
					case -3: { // left
						--this.menuIndex;
						if (this.menuIndex < 0) {
							this.menuIndex = GameStrings.gameOrder.length - 1;
						}
						this.refreshSubMenu();
						break;
					}
					case -2:
					case -1: {
						// Up and down scroll the sub-menu panel's content.
						this.subScreen.handleKey(keyCode);
						break;
					}
				}
				break;
			}
			default: {
				switch (keyCode) {
					case -1: { // up
						// Up from the first bar wraps to the last by scrolling the whole list at
						// once; with 5 options and 40-pixel bars, the distance is 4 * 44 = 176.
						if (this.selected == 0) {
							this.startScroll((MainMenuScreen.optionIndexes.length - 1) * (this.barHeight + 4));
							MainMenuScreen.state = 3;
							this.selected = MainMenuScreen.optionIndexes.length - 1;
							break;
						}
						this.startScroll(this.barHeight + 4);
						MainMenuScreen.state = 1;
						--this.selected;
						break;
					}
					case -2: { // down
						// Down from the last bar wraps to the first over the same distance.
						if (this.selected == MainMenuScreen.optionIndexes.length - 1) {
							this.startScroll((MainMenuScreen.optionIndexes.length - 1) * (this.barHeight + 4));
							MainMenuScreen.state = 4;
							this.selected = 0;
							break;
						}
						this.startScroll(this.barHeight + 4);
						MainMenuScreen.state = 2;
						++this.selected;
						break;
					}
					case -5: { // fire
						switch (MainMenuScreen.optionIndexes[this.selected]) {
							case 0: {
								GameBoard.world = GameMidlet.savedWorld;
								GameBoard.stage = GameMidlet.savedBoard;
								// Continue resumes the saved world and board. Stage 9 is entered
								// only once the world's star total meets starsRequired; otherwise
								// dialog 9 tells how many stars are needed.
								if (GameBoard.stage == 9 && GameMidlet.sumStars(GameBoard.world) < GameMidlet.starsRequired[GameBoard.world]) {
									final String message = "Not enough stars to advance to the next mission. Get the current mission " + GameMidlet.starsRequired[GameBoard.world] + " stars, and the mission " + (GameBoard.world + 2) + " will be unlocked.";
									GameMidlet.canvas.showDialog(message, new String[] { "More stars" }, 9, false, false);
								}
								else {
									GameMidlet.instance.startBoard(false);
								}
								break;
							}
							case 1: {
								GameMidlet.instance.showBook();
								break;
							}
							case 2: {
								this.openSubMenu();
								break;
							}
							case 3: {
								MainMenuScreen.promptSendToFriend();
								break;
							}
							case 4: {
								// Exits the MIDlet.
								GameMidlet.instance.notifyDestroyed();
								break;
							}
						}
						break;
					}
				}
				break;
			}
		}
	}

	/**
	 * Opens dialog 13 with yes and no labels; being static, it can be called without a menu
	 * instance.
	 */
	public static void promptSendToFriend() {
		GameMidlet.canvas.showDialog("Send Plants vs Ghosts 2 to friend. Simply enter the phone number. Send now?", OptionScrollPanel.yesNoLabels, 13, false, false);
	}

	/**
	 * Sets the global transitioning flag, which stays set until paintScreen finishes the scroll.
	 */
	private void startScroll(final int distance) {
		GameCanvas.transitioning = true;
		this.scrollCounter = 0;
		this.scrollDistance = distance;
	}

	public final void paintScreen(final Graphics g) {
		switch (MainMenuScreen.state) {
			case 5: {
				this.subScreen.paint(g);
				this.tabs[0].paint(g);
				this.tabs[1].paint(g);
				break;
			}
			default: {
				g.drawImage(this.background, 0, 0, 20);
				g.setClip(0, FontTable.clipY[0], GameCanvas.screenWidth, FontTable.clipY[1] - FontTable.clipY[0]);
				// Steps at most once every 20 ms. The offset is the distance times a percentage
				// read from EASING_TABLE backwards, from its last entry to its first.
				if (MainMenuScreen.state != 0 && GameCanvas.currentTime - this.scrollTime > 20L) {
					this.scrollTime = GameCanvas.currentTime;
					this.scrollDelta = this.scrollDistance * GameCanvasThread.EASING_TABLE[GameCanvasThread.EASING_TABLE.length - 1 - this.scrollCounter] / 100;
					if (++this.scrollCounter > GameCanvasThread.EASING_TABLE.length - 1) {
						// On the last step the offset is committed: states 1 and 2 move listY by
						// the full distance down or up the screen, state 3 puts the last bar at
						// the origin and state 4 puts the first bar there.
						this.listY = ((MainMenuScreen.state == 1 || MainMenuScreen.state == 2) ? (this.listY + ((MainMenuScreen.state == 1) ? this.scrollDistance : (-this.scrollDistance))) : ((MainMenuScreen.state == 3) ? (FontTable.listOrigin[1] - (MainMenuScreen.optionIndexes.length - 1) * (this.barHeight + 4)) : FontTable.listOrigin[1]));
						MainMenuScreen.state = 0;
						this.scrollDelta = 0;
						GameCanvas.transitioning = false;
					}
				}
				this.drawY = this.listY;
				// Upward moves (states 1 and 4) shift the list down the screen, and downward ones
				// (states 2 and 3) shift it up.
				if (MainMenuScreen.state == 1 || MainMenuScreen.state == 4) {
					this.drawY += this.scrollDelta;
				}
				else if (MainMenuScreen.state == 2 || MainMenuScreen.state == 3) {
					this.drawY -= this.scrollDelta;
				}
				for (int i = 0; i < MainMenuScreen.optionIndexes.length; i++) {
					// Only bars overlapping the clip band from clipY[0] to clipY[1] are drawn, but
					// every bar still advances drawY.
					if (this.drawY < FontTable.clipY[1] && this.drawY + this.barHeight > FontTable.clipY[0]) {
						g.drawImage(this.menuBar, FontTable.listOrigin[0], this.drawY, 20);
						GameMidlet.largeFont.drawString(g, GameStrings.menuItems[MainMenuScreen.optionIndexes[i]], FontTable.listOrigin[0] + this.optionPositions[i][0], this.drawY + this.optionPositions[i][1], -1);
					}
					this.drawY += this.barHeight + 4;
				}
				g.drawImage(this.leaf, FontTable.leafPos[0], FontTable.leafPos[1], 20);
				// Transform 3 is Sprite.TRANS_ROT180, so the same leaf image is drawn a second
				// time, rotated half a turn.
				g.drawRegion(this.leaf, 0, 0, this.leafWidth, this.leafHeight, 3, FontTable.leafRegion[0], FontTable.leafRegion[1], 20);
				g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
				// The first eye shows for 800 ms at the end of each 12.8-second cycle, and then
				// the cycle restarts.
				if (GameCanvas.currentTime - this.slimeBlinkTime > 12000L) {
					g.drawImage(this.blinkEye, FontTable.blinkEyePos[0], FontTable.blinkEyePos[1], 20);
					if (GameCanvas.currentTime - this.slimeBlinkTime > 12800L) {
						this.slimeBlinkTime = GameCanvas.currentTime;
					}
				}
				// After a 10 s wait the soul eye blinks: the counter steps 4, 3, 2, 1 every 300
				// ms, so the eye shows, hides, shows and hides; the counter then resets to 4 and
				// the 10 s wait starts again.
				if (GameCanvas.currentTime - this.eyeBlinkTime > 10000L) {
					if (this.blinkCounter % 2 == 0) {
						g.drawImage(this.blinkEyeSoul, FontTable.blinkEyeSoulPos[0], FontTable.blinkEyeSoulPos[1], 20);
					}
					if (GameCanvas.currentTime - this.eyeBlinkTime > 10300L) {
						if (--this.blinkCounter == 0) {
							this.blinkCounter = 4;
							this.eyeBlinkTime = GameCanvas.currentTime;
						}
						else {
							this.eyeBlinkTime += 300L;
						}
					}
				}
				g.drawImage(this.slimeFrames[this.slimeFrame], FontTable.slimePos[0], FontTable.slimePos[1], 20);
				// The three slime frames cycle every 300 ms.
				if (GameCanvas.currentTime - this.slimeFrameTime > 300L) {
					this.slimeFrameTime = GameCanvas.currentTime;
					if (++this.slimeFrame > 2) {
						this.slimeFrame = 0;
					}
				}
				// caterpillarFrame indexes the position table, while its parity picks one of the
				// two images.
				g.drawImage(this.caterpillarFrames[this.caterpillarFrame % 2], FontTable.caterpillarPositions[this.caterpillarFrame][0], FontTable.caterpillarPositions[this.caterpillarFrame][1], 20);
				// Between the ends, the caterpillar steps every 350 ms in its current direction;
				// at either end it waits 8 s, then heads back toward the other end.
				if (this.caterpillarFrame > 0 && this.caterpillarFrame < FontTable.caterpillarPositions.length - 1) {
					if (GameCanvas.currentTime - this.caterpillarTime > 350L) {
						if (this.caterpillarReverse) {
							--this.caterpillarFrame;
						}
						else {
							++this.caterpillarFrame;
						}
						this.caterpillarTime = GameCanvas.currentTime;
					}
				}
				else if (GameCanvas.currentTime - this.caterpillarTime > 8000L) {
					if (this.caterpillarFrame == 0) {
						this.caterpillarReverse = false;
						this.caterpillarFrame = 1;
					}
					else {
						this.caterpillarFrame = FontTable.caterpillarPositions.length - 2;
						this.caterpillarReverse = true;
					}
					this.caterpillarTime = GameCanvas.currentTime;
				}
				break;
			}
		}
	}

	public final void openSubMenu() {
		this.menuIndex = 0;
		// The list background is dropped and garbage collected before the sub-menu is built, and
		// is reloaded on leaving it.
		this.background = null;
		System.gc();
		this.tabs = new Tab[2];
		this.tabs[0] = new Tab(1);
		// Each tab sits one tab width plus 10 pixels in from its side of the screen, centred
		// vertically.
		this.tabs[0].x = this.tabs[0].width + 10;
		this.tabs[1] = new Tab(0);
		this.tabs[1].x = GameCanvas.screenWidth - (this.tabs[0].width + 10);
		this.tabs[0].y = this.tabs[1].y = GameCanvas.screenHeight >> 1;
		// The panel width leaves room for four tab widths plus 10 pixels, and the height leaves a
		// 52-pixel margin.
		final int width = GameCanvas.screenWidth - ((this.tabs[0].width << 2) + 10), height = GameCanvas.screenHeight - 52;
		final IconItem iconItem = new IconItem(GameMidlet.loadImage("og" + GameStrings.gameOrder[0]), GameStrings.gameTitles[GameStrings.gameOrder[this.menuIndex]]);
		iconItem.alignment = 1;
		// The panel holds two items, the game's icon with its title at index 0 and its description
		// at index 1; refreshSubMenu relies on this order.
		this.subScreen = new OptionScrollPanel(height, width, new BaseScreen[] { iconItem, new TextBox(GameStrings.gameDescriptions[GameStrings.gameOrder[0]], width - 26 - 1, GameMidlet.smallFont) }, null, -1, false, GameMidlet.canvas.createBackdrop(GameCanvas.screenWidth, GameCanvas.screenHeight), true);
		GameMidlet.canvas.setSoftKeys("Back", "Play");
		MainMenuScreen.state = 5;
	}

	/**
	 * Replaces item 0's image and title and item 1's text for menuIndex, wraps the text to the
	 * panel width less 27, then lays the items out again.
	 */
	private void refreshSubMenu() {
		((IconItem)this.subScreen.getItem(0)).update(GameMidlet.loadImage("og" + GameStrings.gameOrder[menuIndex]), GameStrings.gameTitles[GameStrings.gameOrder[menuIndex]]);
		((TextBox)this.subScreen.getItem(1)).setText(GameStrings.gameDescriptions[GameStrings.gameOrder[menuIndex]], this.subScreen.width - 26 - 1);
		this.subScreen.layoutItems();
	}
}
