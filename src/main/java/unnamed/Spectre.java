package unnamed;

/** The Wraith: fast, and GameBoard lets it through plants; only shots stop it. */
public final class Spectre extends Sprite {
}
