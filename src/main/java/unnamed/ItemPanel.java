/*
 * Runs the plant-picking panel shown before a board starts. The constructor precomputes the slot
 * column, the panel frame and the owner's plant icons. paintScreen redraws the board, the slot
 * column and a five-per-row icon grid every frame, and handleKey moves the grid cursor and toggles
 * the selected plant in or out of the owner's slots. The panel shares state with GameBoard by
 * writing owner.plantIcons, owner.overlay and owner.slotTypes, which release nulls again. The
 * right soft key offers "Ready" only once every slot holds a plant.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import pl.ctsms.tower.GameMidlet;

public final class ItemPanel extends BaseScreen {
	/**
	 * Top y of each slot box in the left column, one per owner.slotLimit.
	 */
	private int[] slotY;
	private int originX;
	private int originY;
	private int imageWidth;
	private int imageHeight;
	/**
	 * Index into GameBoard.plantIds under the grid cursor; its row is selected / 5 and its column
	 * selected % 5.
	 */
	private int selected;
	private int cursorOffset;
	private Vector sprites;
	private int rowY, colX;
	private final GameBoard owner;
	

	public ItemPanel(final GameBoard owner) {
		this.owner = owner;
		this.selected = 0;
		this.slotY = new int[owner.slotLimit];
		// Centres the column vertically by halving the screen height left after the slots and
		// gaps; >> binds looser than -, so the whole difference is halved. With four slots on a
		// 320-pixel screen, (320 - 120 - 19) >> 1 = 90, giving slots at 90, 125, 160 and 195.
		int s = GameCanvas.screenHeight - 30 * this.slotY.length - (5 * this.slotY.length - 1) >> 1;
		for (int i = 0; i < this.slotY.length; i++) {
			this.slotY[i] = s + i * (30 + 5);
		}
		this.imageWidth = 56 + 144;
		this.imageHeight = 128;
		this.originX = 52 + 8;
		this.originY = (GameCanvas.screenHeight - this.imageHeight) >> 1;
		// Offset that centres the larger selector image over a 30-pixel icon.
		this.cursorOffset = (owner.selector.getWidth() - 30) >> 1;
		owner.plantIcons = new Image[GameBoard.plantIds.length];
		for (int i = 0; i < owner.plantIcons.length; i++) {
			owner.plantIcons[i] = SpriteBank.icon(i, false);
			// Plants that are not available get a grayscale icon; they still appear in the grid,
			// but fire ignores them.
			if (!owner.plantAvailable[i]) {
				owner.plantIcons[i] = GameMidlet.toGrayscale(owner.plantIcons[i]);
			}
		}
		// -1 marks an empty slot, and every slot starts empty.
		for (int i = 0, n = owner.slotTypes.length; i < n; i++) {
			owner.slotTypes[i] = -1;
		}
		owner.overlay = Image.createImage(this.imageWidth, this.imageHeight);
		final Graphics g = owner.overlay.getGraphics();
		// Translating by minus the panel origin makes the board land on the overlay exactly as it
		// lies under the panel on screen, so the framed overlay matches the board behind it.
		g.translate(-this.originX, -this.originY);
		owner.paintBackground(g);
		owner.paintCursor(g);
		owner.paintSelector(g);
		owner.overlay = GameMidlet.drawMessageFrame(owner.overlay, 0, 0, this.imageWidth, this.imageHeight);
		this.updateSoftKeys();
		// On spyDevice, ghost sprites are placed in the strip right of the panel, one for each map
		// entry whose ghostFrames slot is null.
		if (GameMidlet.spyDevice) {
			this.sprites = new Vector();
			for (int i = 0; i < GameMidlet.mapData.length; i++) {
				final int j = GameMidlet.mapData[i][1] - 100;
				if (SpriteBank.ghostFrames[j] == null) {
					final Sprite sprite = (Sprite) SpriteBank.create(j + 100);
					sprite.phase = 2;
					sprite.x = this.originX + this.imageWidth + SpriteBank.ghostSizes[j][1];
					// Moves the sprite from the panel's right edge to halfway across the remaining
					// width, then adds a few pixels of random jitter.
					sprite.x += (GameCanvas.screenWidth - sprite.x) / 2.0 - SpriteBank.ghostSizes[j][1];
					sprite.x += -5 + GameMidlet.randomBelow(6);
					this.sprites.addElement(sprite);
				}
			}
			// Splits the height left after a 52-pixel margin into count + 1 equal gaps; with 3
			// sprites on a 320-pixel screen the gap is 67 and the sprites are centred at y = 93,
			// 160 and 227.
			int i = (GameCanvas.screenHeight - (40 + 12)) / (this.sprites.size() + 1);
			int y = 26 + i;
			for (int j = 0; j < this.sprites.size(); j++) {
				((Sprite)this.sprites.elementAt(j)).y = y - (((Sprite)this.sprites.elementAt(j)).height >> 1);
				y += i;
			}
		}
		System.gc();
	}

	/**
	 * Drops the icons and the overlay held on the owner, along with the panel's own arrays;
	 * paintScreen must not run after this.
	 */
	public final void release() {
		this.slotY = null;
		this.owner.plantIcons = null;
		this.owner.overlay = null;
		this.sprites = null;
		System.gc();
	}

	public final void paintScreen(final Graphics g) {
		this.owner.paintBackground(g);
		// Holes are painted only in worlds 1 and 2.
		if (GameBoard.world == 1 || GameBoard.world == 2) {
			this.owner.paintHoles(g);
		}
		this.owner.paintCursor(g);
		this.owner.paintSelector(g);
		g.setColor(4270871);
		for (int i = 0; i < this.owner.slotLimit; i++) {
			// Empty slots are outlined and filled ones show their plant's icon; anchor 20 is TOP |
			// LEFT.
			if (this.owner.slotTypes[i] == -1) {
				g.drawRoundRect(15, this.slotY[i], 30, 30, 15, 15);
			}
			else {
				g.drawImage(this.owner.plantIcons[this.owner.slotTypes[i]], 15, this.slotY[i], 20);
			}
		}
		g.drawImage(this.owner.overlay, this.originX, this.originY, 20);
		this.rowY = this.originY + 10 + 3;
		this.colX = this.originX + 10 + 3;
		g.setColor(26636);
		// Grid icons start 13 pixels inside the panel, step 36 pixels across and start a new row
		// every fifth icon; for example, icon 7 sits in row 1, column 2.
		for (int i = 0; i < GameBoard.plantIds.length; i++) {
			if (i > 0) {
				if (i % 5 == 0) {
					this.colX = this.originX + 10 + 3;
					this.rowY += 30 + 6;
				}
				else {
					this.colX += 30 + 6;
				}
			}
			g.drawImage(this.owner.plantIcons[i], this.colX, this.rowY, 20);
			if (i == this.selected) {
				g.drawImage(this.owner.selector, this.colX - this.cursorOffset, this.rowY - this.cursorOffset, 20);
			}
		}
		if (GameMidlet.spyDevice) {
			for (int i = 0; i < this.sprites.size(); i++) {
				final Sprite sprite = (Sprite)this.sprites.elementAt(i);
				// Each sprite advances one animation step per painted frame.
				sprite.advance();
				sprite.paint(g);
			}
		}
	}

	public final void handleKey(final int keyCode) {
		switch (keyCode) {
			case -3: { // left
				// Left on the first column wraps to the row's last column, clamped for a short
				// final row; with 12 plants, 10 goes to min(14, 11) = 11.
				if (this.selected % 5 == 0) {
					this.selected = Math.min(this.selected + 4, GameBoard.plantIds.length - 1);
				}
				else {
					--this.selected;
				}
				break;
			}
			case -4: { // right
				// Right on column 4, or on the last plant, wraps to the start of the row.
				if (this.selected % 5 == 4 || this.selected == GameBoard.plantIds.length - 1) {
					this.selected -= this.selected % 5;
				}
				else {
					++this.selected;
				}
				break;
			}
			case -1: { // up
				if (this.selected - 5 >= 0) {
					this.selected -= 5;
				}
				else {
					// From the top row, jumps to the same column in the last row, or in the row
					// above where the last row is shorter; with 12 types, (11 / 5) * 5 = 10 is added.
					this.selected += (GameBoard.plantIds.length - 1) / 5 * 5;
					if (this.selected > GameBoard.plantIds.length - 1) {
						this.selected -= 5;
					}
				}
				break;
			}
			case -2: { // down
				// Down from the last row wraps to the same column in the top row; with 12 plants,
				// 8 goes to 3.
				if (this.selected + 5 <= GameBoard.plantIds.length - 1) {
					this.selected += 5;
				}
				else {
					this.selected %= 5;
				}
				break;
			}
			case -5: { // fire
				// Fire is ignored during these tutorial steps.
				if (GameBoard.tutorialActive && this.owner.tutorial.step == 11 && this.owner.tutorial.substep < 3) {
					return;
				}
				if (GameBoard.tutorialActive && (this.owner.tutorial.step == 7 || this.owner.tutorial.step == 8 || this.owner.tutorial.step == 9 || this.owner.tutorial.step == 14 || this.owner.tutorial.step == 16 || this.owner.tutorial.step == 17)) {
					return;
				}
				// Only an available plant with an icon can be picked; picking one that is already
				// slotted takes it out instead.
				if (this.owner.plantIcons[this.selected] != null && this.owner.plantAvailable[this.selected]) {
					boolean flag = false;
					// a plant already in a slot is taken out again
					for (int k = 0; k < this.owner.slotTypes.length; k++) {
						if (this.owner.slotTypes[k] == this.selected) {
							this.owner.slotTypes[k] = -1;
							flag = true;
							// Hints 8, 9 and 10 are shown once each, and only on world 0, stage 3.
							if (GameBoard.world == 0 && GameBoard.stage == 3 && !GameBoard.hintSeen[9]) {
								this.owner.showHint(9);
							}
							if (GameMidlet.canvas.isMenuOpen()) {
								this.updateSoftKeys();
							}
							break;
						}
					}
					if (!flag) {
						// The plant goes into the first empty slot; if no slot is empty, it is not
						// placed.
						int slot = 0;
						while (slot < this.owner.slotLimit) {
							if (this.owner.slotTypes[slot] != -1) {
								++slot;
								continue;
							}
							this.owner.slotTypes[slot] = this.selected;
							if (GameBoard.world == 0 && GameBoard.stage == 3 && !GameBoard.hintSeen[8]) {
								this.owner.showHint(8);
							}
							break;
						}
						// Once the last slot fills, the soft keys are refreshed to offer "Ready",
						// unless the canvas menu is open.
						if (this.allSlotsFilled()) {
							if (GameBoard.world == 0 && GameBoard.stage == 3 && !GameBoard.hintSeen[10]) {
								this.owner.showHint(10);
							}
							if (GameMidlet.canvas.isMenuOpen()) {
								break;
							}
							this.updateSoftKeys();
						}
					}
					break;
				}
				break;
			}
		}
	}

	public final void updateSoftKeys() {
		// The left key reads "Book" only when bookOfFighters is set, and the right key reads
		// "Ready" only when every slot is filled.
		GameMidlet.canvas.setSoftKeys(GameMidlet.bookOfFighters ? "Book" : null, this.allSlotsFilled() ? "Ready" : null);
	}

	/**
	 * Returns true when no slot holds -1, which is also the result for an empty slot array.
	 */
	public final boolean allSlotsFilled() {
		for (int i = 0; i < this.owner.slotTypes.length; i++) {
			if (this.owner.slotTypes[i] == -1) {
				return false;
			}
		}
		return true;
	}
}
