package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A screen on MainCanvas's stack: its background, the Painter it draws with (painter and graphics
 * are the same object) and its answers to keys and to being shown and hidden.
 */
public abstract class Screen {

	protected Image background;

	protected final Painter painter = new Painter();

	/**
	 * Another name for painter, so drawing through either one reaches the Graphics given to
	 * setGraphics.
	 */
	protected final Painter graphics = painter;

	public abstract void paint();

	// Called for every key press.
	protected abstract void handleAction(int keyCode);

	// Called while a key is held down.
	protected void handleKey(int keyCode) {
	}

	// Called each time the screen becomes the current one.
	public void reset() {
	}

	// Called when another screen takes its place.
	public void onHide() {
	}

	// Called when a message panel is drawn over the screen.
	public void suspend() {
	}

	/**
	 * Final, so no screen can replace how the canvas's Graphics reaches its painter.
	 */
	public final void setGraphics(Graphics g) {
		painter.setGraphics(g);
	}
}
