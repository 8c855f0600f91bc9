package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Splash screen shown while Balda.run() loads the game's data; drawn with the device font, as the
 * game's own fonts are not loaded yet.
 */
final class MenuScreen extends Screen {

	public final void paint() {
		Graphics g = painter.graphics;
		MainCanvas canvas = MainCanvas.getInstance();
		g.setColor(Assets.selectedColor);
		g.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
		g.setColor(0x00FFFFFF);
		g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE));
		// The anchor puts the text's baseline at the middle of the screen, centred across it.
		g.drawString("Балда", canvas.getWidth() >> 1, canvas.getHeight() >> 1, Graphics.HCENTER | Graphics.BASELINE);
	}

	/**
	 * Keys are ignored while the game's data loads.
	 */
	protected final void handleAction(int keyCode) {
	}
}
