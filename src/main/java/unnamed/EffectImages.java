package unnamed;

import javax.microedition.lcdui.Image;

import pl.ctsms.tower.GameMidlet;

/** The blast / puff animation ("effect": square frames, 100 ms each). */
public final class EffectImages {
	public static Image[] frames;

	static Image get(long elapsed) {
		if (frames == null) {
			Image i = GameMidlet.loadImage("effect");
			// Frames are square, so a strip h high holds width / h of them: a 400 x 40 strip gives
			// 10.
			frames = GameMidlet.splitFrames(i, i.getWidth() / i.getHeight(), i.getHeight());
		}
		// One frame per 100 ms, looping; elapsed must not be negative.
		return frames[(int) (elapsed / 100 % frames.length)];
	}
}
